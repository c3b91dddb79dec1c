/*
 * Holds one set of attendance figures for a division, all kept as Strings. Callers that draw bars
 * or do sums must parse them, and must handle null for any field never set.
 */
package com.sellanex.nicm.dlogic;

public class ReportAttendanceBarData {
    private String std_div_id;
    /**
     * These counts are stored as the text they were given. Nothing here ties present, absent, late
     * and halfday to total_days or total_students.
     */
    private String total_days;
    private String present;
    private String absent;
    private String late;
    private String halfday;
    private String total_students;
    /**
     * subject is a free text label with no link to the numeric fields.
     */
    private String subject;

    public String getStd_div_id() {
        return std_div_id;
    }

    public void setStd_div_id(String std_div_id) {
        this.std_div_id = std_div_id;
    }

    public String getTotal_days() {
        return total_days;
    }

    public void setTotal_days(String total_days) {
        this.total_days = total_days;
    }

    public String getPresent() {
        return present;
    }

    public void setPresent(String present) {
        this.present = present;
    }

    public String getAbsent() {
        return absent;
    }

    public void setAbsent(String absent) {
        this.absent = absent;
    }

    public String getLate() {
        return late;
    }

    public void setLate(String late) {
        this.late = late;
    }

    public String getHalfday() {
        return halfday;
    }

    public void setHalfday(String halfday) {
        this.halfday = halfday;
    }

    public String getTotal_students() {
        return total_students;
    }

    public void setTotal_students(String total_students) {
        this.total_students = total_students;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
