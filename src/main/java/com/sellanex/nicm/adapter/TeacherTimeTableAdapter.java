/*
 * Binds a teacher's lectures for one weekday and holds the static helpers that
 * ParentTimeTableAdapter also uses. Both the highlight and current_lect compare each lecture's
 * "hh:mm a" start and end, as minutes after midnight, with the device clock. They do so only when
 * the page's weekday name matches today's English weekday name.
 */
package com.sellanex.nicm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sellanex.nicm.dlogic.TimeTableData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A teacher's lectures of one weekday: subject, time and class. On today's page the running
 * lecture is highlighted, and current_lect is the last lecture that has started (-1 before the
 * first), which FragmentTimeTable scrolls to.
 */
public class TeacherTimeTableAdapter extends RecyclerView.Adapter<DetailHolder> {
    /**
     * Static and overwritten by each new instance, as in ParentTimeTableAdapter.
     */
    public static int current_lect;
    private final ArrayList<TimeTableData> lectures;
    private final String weekdayname;

    public TeacherTimeTableAdapter(Context context, ArrayList<TimeTableData> lectures, String weekdayname) {
        this.lectures = lectures;
        this.weekdayname = weekdayname;
        current_lect = lastStarted(lectures, weekdayname);
    }

    @Override
    public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailHolder(parent);
    }

    @Override
    public void onBindViewHolder(DetailHolder holder, int position) {
        TimeTableData data = lectures.get(position);
        holder.bind(data.getSubjectName(), data.getStartTime() + " - " + data.getEndTime(),
                (data.getStandardName() + " " + data.getStandardDiv()).trim());
        highlight(holder, data, weekdayname);
    }

    @Override
    public int getItemCount() {
        return lectures.size();
    }

    static int lastStarted(ArrayList<TimeTableData> lectures, String weekdayname) {
        int last = -1;
        // isToday is in the loop condition, so on any other weekday the loop does not run and -1
        // is returned.
        for (int i = 0; i < lectures.size() && isToday(weekdayname); i++)
            if (minutes(lectures.get(i).getStartTime()) <= minutesNow())
                last = i;
        return last;
    }

    static void highlight(DetailHolder holder, TimeTableData data, String weekdayname) {
        // Running means start <= now < end, so a lecture from 10:00 to 10:45 is highlighted from
        // 10:00 through 10:44 and not at 10:45.
        boolean running = isToday(weekdayname) && minutes(data.getStartTime()) <= minutesNow()
                && minutesNow() < minutes(data.getEndTime());
        // Fully transparent when not running, which clears a highlight that a recycled row
        // carried.
        holder.itemView.setBackgroundColor(running ? 0xFFE3F2FD : 0x00000000);
    }

    private static boolean isToday(String weekdayname) {
        // The English locale makes the name match whatever the device language, and the comparison
        // ignores case.
        return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date()).equalsIgnoreCase(weekdayname);
    }

    private static int minutesNow() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    /** Minutes after midnight of an "hh:mm a" time; a time that does not parse counts as not started. */
    private static int minutes(String time) {
        try {
            Calendar c = Calendar.getInstance();
            // The parse and the Calendar both use the default time zone, so the hour and minute
            // read back match the text. Example: "02:30 PM" gives 870.
            c.setTime(new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(time.trim()));
            return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        } catch (Exception e) {
            // As an end time, this value stays above the current minute, so a lecture whose end
            // does not parse stays highlighted once it has started.
            return Integer.MAX_VALUE;
        }
    }
}
