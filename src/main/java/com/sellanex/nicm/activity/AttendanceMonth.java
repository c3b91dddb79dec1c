package com.sellanex.nicm.activity;

import java.util.Calendar;

/**
 * The month (1-12) whose attendance the student report shows; AttendanceCalendar opens on it.
 */
public class AttendanceMonth {
    public static int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
}
