/*
 * Fills a home-screen widget with today's lectures as plain text. onUpdate builds one RemoteViews
 * and pushes it to every given widget id at once; lectures first checks the login flag in shared
 * preferences, then reads the day's rows from DbHandler, and returns either a message or one line
 * per lecture.
 */
package com.sellanex.nicm.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.sellanex.nicm.R;
import com.sellanex.nicm.databaseHandlers.DbHandler;
import com.sellanex.nicm.dlogic.TimeTableData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Home-screen widget listing today's lectures from the stored timetable, or asking to log in.
 */
public class TimeTableWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_timetable);
        views.setTextViewText(R.id.widget_lectures, lectures(context));
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    private String lectures(Context context) {
        SharedPreferences sPref = context.getSharedPreferences(context.getString(R.string.spref_name), Context.MODE_PRIVATE);
        // A missing isLogin defaults to false, so a fresh install shows the login message.
        if (!sPref.getString("isLogin", context.getString(R.string.bool_false)).equals(context.getString(R.string.bool_true)))
            return context.getString(R.string.widget_please_login);
        // The weekday is formatted in English so the name does not follow the device locale.
        ArrayList<TimeTableData> lectures = new DbHandler(context).getTimeTableOfDay(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date()));
        if (lectures.size() == 0)
            return context.getString(R.string.widget_no_lectures);
        StringBuilder text = new StringBuilder();
        for (TimeTableData lecture : lectures) {
            // Trim drops the space when standard or division is empty; when both are empty the
            // brackets are left out, so a line reads like "9:00 - 9:45  Maths (8 B)".
            String cls = (lecture.getStandardName() + " " + lecture.getStandardDiv()).trim();
            text.append(lecture.getStartTime()).append(" - ").append(lecture.getEndTime()).append("  ")
                    .append(lecture.getSubjectName()).append(cls.equals("") ? "" : " (" + cls + ")").append("\n");
        }
        // Trim removes the newline after the last lecture.
        return text.toString().trim();
    }
}
