package com.sellanex.nicm.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Refreshes the home-screen timetable widgets after the stored timetable or the login changes.
 */
public class WidgetManager {

    public static void updateWidget(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        new TimeTableWidget().onUpdate(context, manager,
                manager.getAppWidgetIds(new ComponentName(context, TimeTableWidget.class)));
    }
}
