/*
 * Builds the calendar screen from two lists fetched in sequence: events first, then holidays from
 * inside the events callback. The month is drawn at once with empty lists, again when holidays
 * arrive, and again on every arrow press, which moves currentMonthIndex. Each row is a String
 * array whose index 1 is a dd/MM/yyyy date. Marking parses that text; picking a day matches it as
 * exact text.
 */
package com.sellanex.nicm.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sellanex.nicm.R;
import com.sellanex.nicm.adapter.ListItemAdapter;
import com.sellanex.nicm.controls.RobotoCalendarView;
import com.sellanex.nicm.ga.GoogleAnalytics;
import com.sellanex.nicm.support.Helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

/**
 * The month with the days of events (second underline) and holidays (third underline) marked; the
 * arrows change month and a tap lists that day's events and holidays below the calendar.
 */
public class Fragment_Calendar extends Fragment implements RobotoCalendarView.RobotoCalendarListener {

    private RobotoCalendarView robotoCalendarView;
    private RecyclerView list_rcv;
    /**
     * Serves both directions: parsing row dates for marking, and formatting a tapped date to
     * compare against row text.
     */
    private SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
    /** Month offset from the current month. */
    private int currentMonthIndex = 0;
    /**
     * Both lists start empty so the first showMonth and any early tap work before replies arrive.
     * Each is replaced as a whole when its reply is parsed.
     */
    private ArrayList<String[]> events = new ArrayList<>();
    private ArrayList<String[]> holidays = new ArrayList<>();

    public Fragment_Calendar() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calendar, container, false);
        GoogleAnalytics.sendScreenView(getResources().getString(R.string.sc_calendar));
        TextView toolbar_title = (TextView) getActivity().findViewById(R.id.toolbar_title);
        toolbar_title.setText(Helper.getPri_title());

        list_rcv = (RecyclerView) v.findViewById(R.id.list_rcv);
        list_rcv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        robotoCalendarView = (RobotoCalendarView) v.findViewById(R.id.robotoCalendarPicker);
        robotoCalendarView.setRobotoCalendarListener(this);
        // Drawn before any data arrives, so the calendar appears at once with only today marked.
        showMonth();

        new RoleRequest(getActivity()) {
            @Override
            protected void onReply(String reply) {
                try {
                    // If parsing the events reply throws, the toast shows and loadHolidays is
                    // never reached, so holidays are not fetched either.
                    events = rows(reply);
                    // Chained here rather than sent alongside, so showMonth after holidays always
                    // sees the events list already filled.
                    loadHolidays();
                } catch (JSONException e) {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
                }
            }
        }.send(RoleRequest.listUrl(getContext(), R.string.api_events_url, R.string.events_get_url));
        return v;
    }

    /**
     * Runs only after events have been parsed. Its reply triggers the redraw that makes both kinds
     * of marks visible.
     */
    private void loadHolidays() {
        new RoleRequest(getActivity()) {
            @Override
            protected void onReply(String reply) {
                try {
                    holidays = rows(reply);
                    showMonth();
                } catch (JSONException e) {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_working_internet_msg), Toast.LENGTH_SHORT).show();
                }
            }
        }.send(RoleRequest.listUrl(getContext(), R.string.api_holiday_url, R.string.holiday_get_url));
    }

    /** Shows the month at currentMonthIndex with today, event and holiday days marked. */
    private void showMonth() {
        // Example: currentMonthIndex of -2 moves today's calendar back two months, and Calendar
        // rolls the year over when needed.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, currentMonthIndex);
        robotoCalendarView.initializeCalendar(month);
        robotoCalendarView.markDayAsCurrentDay(new Date());
        // Clears the day list, because its rows belonged to a day of the previously drawn month.
        list_rcv.setAdapter(null);
        // Events use the second underline and holidays the third, so a day with both carries two
        // marks.
        mark(events, R.color.pi_events, true);
        mark(holidays, R.color.color_atten_present, false);
    }

    /** Days outside the shown month are left alone by the calendar. */
    private void mark(ArrayList<String[]> rows, int color, boolean second) {
        // Rows for any month are passed in; the calendar view decides what happens for dates
        // outside the shown month.
        for (String[] row : rows) {
            try {
                // Parsing uses the shared format, so the text must be dd/MM/yyyy. A row that fails
                // is printed and skipped while the rest are still marked.
                Date date = format.parse(row[1]);
                if (second)
                    robotoCalendarView.markSecondUnderlineWithStyle(color, date);
                else
                    robotoCalendarView.markThirdUnderlineWithStyle(color, date);
            } catch (ParseException e) {
                System.out.println(e.getMessage());
            }
        }
    }

    @Override
    public void onDateSelected(Date date) {
        robotoCalendarView.markDayAsSelectedDay(date);
        // Formatting gives zero-padded two-digit day and month. Rows whose date text is written
        // any other way can still be marked, since parsing accepts them, but they never match
        // here.
        String d = format.format(date);
        ArrayList<String[]> dayRows = new ArrayList<>();
        // Events are added before holidays, so in the list a day's events come first.
        for (String[] row : events)
            if (row[1].equals(d)) dayRows.add(row);
        for (String[] row : holidays)
            if (row[1].equals(d)) dayRows.add(row);
        // A day with no rows gets an adapter over an empty list, which shows nothing below the
        // calendar.
        list_rcv.setAdapter(new ListItemAdapter(getContext(), dayRows));
    }

    @Override
    public void onRightButtonClick() {
        // There is no limit either way; the offset can move any number of months from today.
        currentMonthIndex++;
        showMonth();
    }

    @Override
    public void onLeftButtonClick() {
        currentMonthIndex--;
        showMonth();
    }
}
