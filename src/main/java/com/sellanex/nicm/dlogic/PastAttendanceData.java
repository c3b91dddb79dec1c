/*
 * Holds one attendance entry as text: a date, raw start and end times, and the display forms of
 * those times.
 */
package com.sellanex.nicm.dlogic;

public class PastAttendanceData {
    private String attendanceDate;
    /**
     * The raw start and end times only have setters, so only the date and the display times can be
     * read back through this class.
     */
    private String startTime;
    private String endTime;
    private String displayStartTime;
    private String displayEndTime;

    public String getAttendanceDate() {
        return attendanceDate;
    }

    public void setAttendanceDate(String attendanceDate) {
        this.attendanceDate = attendanceDate;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDisplayStartTime() {
        return displayStartTime;
    }

    public void setDisplayStartTime(String displayStartTime) {
        this.displayStartTime = displayStartTime;
    }

    public String getDisplayEndTime() {
        return displayEndTime;
    }

    public void setDisplayEndTime(String displayEndTime) {
        this.displayEndTime = displayEndTime;
    }
}
