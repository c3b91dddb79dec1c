/*
 * Carries one leave application for a day's list: the student's roll number and three-part name,
 * the reason, the date range, the class names and an acknowledged flag. Nothing is parsed or
 * checked, and the dates stay exactly as the strings they were set to.
 */
package com.sellanex.nicm.dlogic;

public class DayLeaveData {
    private String leave_app_id;
    private String roll_no;
    /**
     * The name is kept in three separate parts, so a caller that shows the full name has to join
     * them itself.
     */
    private String first_name;
    private String fathers_name;
    private String last_name;
    private String leave_reason;
    /**
     * from_date and to_date are independent strings, and nothing here requires from_date to come
     * before to_date.
     */
    private String from_date;
    private String to_date;
    private String std_name;
    private String div_name;
    /**
     * A primitive boolean, so it is false until setAcknowledged(true) is called. Its getter uses
     * the get prefix rather than is.
     */
    private boolean acknowledged;

    public void setLeave_app_id(String leave_app_id) {
        this.leave_app_id = leave_app_id;
    }

    public String getRoll_no() {
        return roll_no;
    }

    public void setRoll_no(String roll_no) {
        this.roll_no = roll_no;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getFathers_name() {
        return fathers_name;
    }

    public void setFathers_name(String fathers_name) {
        this.fathers_name = fathers_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getLeave_reason() {
        return leave_reason;
    }

    public void setLeave_reason(String leave_reason) {
        this.leave_reason = leave_reason;
    }

    public String getFrom_date() {
        return from_date;
    }

    public void setFrom_date(String from_date) {
        this.from_date = from_date;
    }

    public String getTo_date() {
        return to_date;
    }

    public void setTo_date(String to_date) {
        this.to_date = to_date;
    }

    public String getStd_name() {
        return std_name;
    }

    public void setStd_name(String std_name) {
        this.std_name = std_name;
    }

    public String getDiv_name() {
        return div_name;
    }

    public void setDiv_name(String div_name) {
        this.div_name = div_name;
    }

    public boolean getAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }
}
