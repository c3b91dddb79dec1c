/*
 * Groups the leave entries for one date string. The setter keeps the caller's own list object, and
 * the list is null until it is set.
 */
package com.sellanex.nicm.dlogic;

import java.util.ArrayList;

public class CalendarLeaveData {
    private String date;
    private ArrayList<DayLeaveData> dayLeaveDatas;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<DayLeaveData> getDayLeaveDatas() {
        return dayLeaveDatas;
    }

    public void setDayLeaveDatas(ArrayList<DayLeaveData> dayLeaveDatas) {
        this.dayLeaveDatas = dayLeaveDatas;
    }
}
