package com.sellanex.nicm.support;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtility {
    private static final String[] WEEKDAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    /** True when newDate (a stats *Create value, yyyy-MM-dd'T'HH:mm:ss) is later than lastDate. */
    public static boolean shouldIncrement(String lastDate, String newDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        try {
            return format.parse(newDate).after(format.parse(lastDate));
        } catch (ParseException e) {
            return false;
        }
    }

    /** Position in tab_bar (Monday = 0 ... Sunday = 6). */
    public static int getDayNo(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    public static int getDayNo(String weekdayName) {
        for (int i = 0; i < WEEKDAYS.length; i++) {
            if (WEEKDAYS[i].equalsIgnoreCase(weekdayName))
                return i;
        }
        return -1;
    }

    /** The date of the given weekday in the current Monday-to-Sunday week. */
    public static Date getDateFromWeekdayName(String weekdayName) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, getDayNo(weekdayName) - getDayNo(calendar.getTime()));
        return calendar.getTime();
    }

    public static String getDateStringMMDDYYYY(Date date) {
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date);
    }

    /** Joins an MM/dd/yyyy date (parts split by separator) with an "hh:mm a" time. */
    public static Date getDateFromString(String date, String separator, String time) throws ParseException {
        return new SimpleDateFormat("MM" + separator + "dd" + separator + "yyyy hh:mm a", Locale.US)
                .parse(date + " " + time);
    }
}
