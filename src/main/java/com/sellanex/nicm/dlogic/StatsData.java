/*
 * Holds, as unparsed Strings, the last date of each of six kinds of activity, together with the
 * roll id they belong to. No date format is enforced here, so comparing or ordering these values
 * is up to the caller.
 */
package com.sellanex.nicm.dlogic;

public class StatsData {
    private String last_homework_date;
    private String last_notice_date;
    private String last_leave_date;
    private String last_event_date;
    private String last_ptc_date;
    private String last_remark_date;
    /**
     * Kept as text like the dates; any field never set reads back as null.
     */
    private String std_div_roll_id;

    public String getLast_homework_date() {
        return last_homework_date;
    }

    public void setLast_homework_date(String last_homework_date) {
        this.last_homework_date = last_homework_date;
    }

    public String getLast_notice_date() {
        return last_notice_date;
    }

    public void setLast_notice_date(String last_notice_date) {
        this.last_notice_date = last_notice_date;
    }

    public String getLast_leave_date() {
        return last_leave_date;
    }

    public void setLast_leave_date(String last_leave_date) {
        this.last_leave_date = last_leave_date;
    }

    public String getLast_event_date() {
        return last_event_date;
    }

    public void setLast_event_date(String last_event_date) {
        this.last_event_date = last_event_date;
    }

    public String getLast_ptc_date() {
        return last_ptc_date;
    }

    public void setLast_ptc_date(String last_ptc_date) {
        this.last_ptc_date = last_ptc_date;
    }

    public String getLast_remark_date() {
        return last_remark_date;
    }

    public void setLast_remark_date(String last_remark_date) {
        this.last_remark_date = last_remark_date;
    }

    public String getStd_div_roll_id() {
        return std_div_roll_id;
    }

    public void setStd_div_roll_id(String std_div_roll_id) {
        this.std_div_roll_id = std_div_roll_id;
    }
}
