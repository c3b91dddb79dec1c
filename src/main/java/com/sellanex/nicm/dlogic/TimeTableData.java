/*
 * One timetable slot: weekday, lecture number, teacher, class, subject, start and end time, all as
 * text, plus two flags. Only the flags have non-null defaults (false); every String is null until
 * set.
 */
package com.sellanex.nicm.dlogic;

public class TimeTableData {
    private String weekdayName;
    private String lecture_no;
    private String teacherId;
    private String standardName;
    private String standardDiv;
    private String subjectName;
    private String startTime;
    private String endTime;
    private String stdDivId;
    private String subjectId;
    /**
     * Both flags start false and change only through their setters. The field name is used as it
     * stands, and the accessors follow it.
     */
    private boolean homewrok_present;
    private boolean remark_present;

    public String getWeekdayName() {
        return weekdayName;
    }

    public void setWeekdayName(String weekdayName) {
        this.weekdayName = weekdayName;
    }

    public String getLecture_no() {
        return lecture_no;
    }

    public void setLecture_no(String lecture_no) {
        this.lecture_no = lecture_no;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getStandardName() {
        return standardName;
    }

    public void setStandardName(String standardName) {
        this.standardName = standardName;
    }

    public String getStandardDiv() {
        return standardDiv;
    }

    public void setStandardDiv(String standardDiv) {
        this.standardDiv = standardDiv;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStdDivId() {
        return stdDivId;
    }

    public void setStdDivId(String stdDivId) {
        this.stdDivId = stdDivId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    /**
     * The boolean getters use the get prefix rather than is, so anything that finds properties by
     * naming convention must look for these exact names.
     */
    public boolean getHomewrok_present() {
        return homewrok_present;
    }

    public void setHomewrok_present(boolean homewrok_present) {
        this.homewrok_present = homewrok_present;
    }

    public boolean getRemark_present() {
        return remark_present;
    }

    public void setRemark_present(boolean remark_present) {
        this.remark_present = remark_present;
    }
}
