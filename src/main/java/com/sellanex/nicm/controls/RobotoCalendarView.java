/*
 * Builds the whole month view in code: a header row, seven weekday labels and 42 day cells, each a
 * vertical cell holding the day number and two underline strips. initializeCalendar sets the shown
 * month and firstCell, the grid offset of day 1. cellOf, the mark methods and the click handler
 * all depend on those two fields, so marks must come after initializeCalendar for the same month.
 * Day taps and arrow taps only go to the listener, which chooses what to show next.
 */
package com.sellanex.nicm.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Month calendar: a header with the month name between left and right arrows, a row of day names
 * (Monday first) and a 6 x 7 grid of days. Each day can carry a selection, a current-day mark and
 * two coloured underlines.
 */
public class RobotoCalendarView extends LinearLayout {

    /**
     * Callbacks for day and arrow taps; the view itself never changes the month on an arrow tap.
     */
    public interface RobotoCalendarListener {
        void onDateSelected(Date date);

        void onRightButtonClick();

        void onLeftButtonClick();
    }

    private static final int TEXT_COLOR = 0xFF212121, CURRENT_DAY_COLOR = 0xFF1565C0, SELECTED_COLOR = 0xFFCFD8DC;
    private final float density;
    private final TextView monthTitle;
    /**
     * Six rows of seven cells are enough for any month: a 31-day month that starts on Sunday needs
     * offset 6 plus 31, or 37 cells.
     */
    private final TextView[] days = new TextView[42];
    private final View[] secondUnderlines = new View[42], thirdUnderlines = new View[42];
    private RobotoCalendarListener listener;
    /**
     * First day of the shown month at midnight; it is the base for tapped dates and for the month
     * check in cellOf.
     */
    private Calendar shownMonth;
    /**
     * Grid index of day 1, from 0 when the month starts on Monday to 6 when it starts on Sunday.
     */
    private int firstCell;
    /**
     * The only day carrying the selection background, kept so the next selection can clear it.
     */
    private TextView selectedDay;

    public RobotoCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Used by dp() to turn density-independent sizes into pixels.
        density = context.getResources().getDisplayMetrics().density;

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView left = headerText("<"), right = headerText(">");
        monthTitle = headerText("");
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onLeftButtonClick();
            }
        });
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onRightButtonClick();
            }
        });
        header.addView(left, new LayoutParams(dp(48), dp(48)));
        header.addView(monthTitle, new LayoutParams(0, dp(48), 1));
        header.addView(right, new LayoutParams(dp(48), dp(48)));
        addView(header);

        LinearLayout names = new LinearLayout(context);
        String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            // Short weekday names are indexed by Calendar constants, with SUNDAY being 1, so
            // columns 0 to 5 take MONDAY + i and column 6 takes SUNDAY, which gives a header that
            // starts on Monday in the default locale.
            name.setText(shortWeekdays[i == 6 ? Calendar.SUNDAY : Calendar.MONDAY + i]);
            names.addView(name, new LayoutParams(0, dp(32), 1));
        }
        addView(names);

        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                // Final copy for the click listener; row 2, column 3 gives index 17.
                final int index = row * 7 + col;
                LinearLayout cell = new LinearLayout(context);
                cell.setOrientation(VERTICAL);
                cell.setPadding(dp(2), dp(2), dp(2), dp(2));
                days[index] = new TextView(context);
                days[index].setGravity(Gravity.CENTER);
                cell.addView(days[index], new LayoutParams(LayoutParams.MATCH_PARENT, dp(32)));
                secondUnderlines[index] = underline(cell);
                thirdUnderlines[index] = underline(cell);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cells before day 1 or after the last day have empty text and ignore
                        // taps.
                        if (listener != null && days[index].length() > 0) {
                            // The clone keeps shownMonth unchanged; setting the day yields the
                            // tapped date at midnight.
                            Calendar day = (Calendar) shownMonth.clone();
                            // Example: with firstCell 3, index 10 gives day 8.
                            day.set(Calendar.DAY_OF_MONTH, index - firstCell + 1);
                            listener.onDateSelected(day.getTime());
                        }
                    }
                });
                week.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(week);
        }
        // Starts on the current month, so the grid is filled before any caller sets a month.
        initializeCalendar(Calendar.getInstance());
    }

    public void setRobotoCalendarListener(RobotoCalendarListener listener) {
        this.listener = listener;
    }

    /** Shows the month of the given calendar, with every mark cleared. */
    public void initializeCalendar(Calendar calendar) {
        // Cloned so later changes to the caller's Calendar do not move the shown month.
        shownMonth = (Calendar) calendar.clone();
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        shownMonth.set(Calendar.HOUR_OF_DAY, 0);
        shownMonth.set(Calendar.MINUTE, 0);
        shownMonth.set(Calendar.SECOND, 0);
        shownMonth.set(Calendar.MILLISECOND, 0);
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(shownMonth.getTime()));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and (d + 5) % 7 maps Monday to 0
        // and Sunday to 6. Example: a month that starts on Wednesday (4) gives 9 % 7 = 2.
        firstCell = (shownMonth.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int dayCount = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < 42; i++) {
            int day = i - firstCell + 1;
            days[i].setText(day >= 1 && day <= dayCount ? String.valueOf(day) : "");
            days[i].setTextColor(TEXT_COLOR);
            days[i].setTypeface(Typeface.DEFAULT);
            // Every mark is reset on all 42 cells because the same views are reused for each
            // month.
            days[i].setBackgroundColor(Color.TRANSPARENT);
            secondUnderlines[i].setVisibility(INVISIBLE);
            thirdUnderlines[i].setVisibility(INVISIBLE);
        }
        // The loop above already cleared its background, so dropping the reference is enough.
        selectedDay = null;
    }

    public void markDayAsSelectedDay(Date date) {
        int index = cellOf(date);
        // The previous selection is cleared first, so at most one day carries it; a date outside
        // the shown month clears it and selects nothing.
        if (selectedDay != null)
            selectedDay.setBackgroundColor(Color.TRANSPARENT);
        selectedDay = null;
        if (index != -1) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(SELECTED_COLOR);
            // A 16 dp radius on a cell 32 dp high gives the selection rounded ends.
            background.setCornerRadius(dp(16));
            days[index].setBackground(background);
            selectedDay = days[index];
        }
    }

    public void markDayAsCurrentDay(Date date) {
        int index = cellOf(date);
        if (index != -1) {
            // Nothing here clears an earlier current-day mark; only initializeCalendar resets it,
            // so marking a second day leaves both marked.
            days[index].setTextColor(CURRENT_DAY_COLOR);
            days[index].setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    /** Underlines the day with the colour resource colorRes. */
    public void markSecondUnderlineWithStyle(int colorRes, Date date) {
        mark(secondUnderlines, colorRes, date);
    }

    public void markThirdUnderlineWithStyle(int colorRes, Date date) {
        mark(thirdUnderlines, colorRes, date);
    }

    private void mark(View[] underlines, int colorRes, Date date) {
        int index = cellOf(date);
        if (index != -1) {
            // colorRes is a resource id and is resolved to a colour on each call.
            underlines[index].setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
            underlines[index].setVisibility(VISIBLE);
        }
    }

    /** Grid index of the date, or -1 when it is not in the shown month. */
    private int cellOf(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        if (day.get(Calendar.YEAR) != shownMonth.get(Calendar.YEAR) || day.get(Calendar.MONTH) != shownMonth.get(Calendar.MONTH))
            return -1;
        // Example: with firstCell 2, the 15th maps to index 16.
        return firstCell + day.get(Calendar.DAY_OF_MONTH) - 1;
    }

    private TextView headerText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(18);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        return view;
    }

    /**
     * A 3 dp strip with 4 dp side margins below the number; initializeCalendar makes it INVISIBLE
     * rather than GONE, so every cell keeps the same height.
     */
    private View underline(LinearLayout cell) {
        View view = new View(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dp(3));
        params.setMargins(dp(4), dp(1), dp(4), 0);
        cell.addView(view, params);
        return view;
    }

    private int dp(int value) {
        // Example: a density of 2.0 turns 48 into 96 pixels.
        return Math.round(value * density);
    }
}
