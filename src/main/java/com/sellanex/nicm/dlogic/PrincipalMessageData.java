/*
 * Carries one message as text (date, subject, body, weekday name) plus three lists of related
 * records. Nothing here fills or checks them: every field stays null until its setter is called.
 */
package com.sellanex.nicm.dlogic;

import java.util.ArrayList;

public class PrincipalMessageData {
    private String date;
    private String message;
    private String subject;
    private String weekdayName;
    /**
     * The setters below store the passed list itself, not a copy. Later changes the caller makes
     * to that list show up through the getters, and the reverse.
     */
    private ArrayList<AttachmentData> attachmentDatas;
    private ArrayList<ClassTeacherClassData> classTeacherClassDatas;
    private ArrayList<StudentAttendanceData> studentAttendanceDatas;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getWeekdayName() {
        return weekdayName;
    }

    public void setWeekdayName(String weekdayName) {
        this.weekdayName = weekdayName;
    }

    public ArrayList<AttachmentData> getAttachmentDatas() {
        return attachmentDatas;
    }

    /**
     * A null argument is stored as given, so getAttachmentDatas then returns null rather than an
     * empty list.
     */
    public void setAttachmentDatas(ArrayList<AttachmentData> attachmentDatas) {
        this.attachmentDatas = attachmentDatas;
    }

    public ArrayList<ClassTeacherClassData> getClassTeacherClassDatas() {
        return classTeacherClassDatas;
    }

    public void setClassTeacherClassDatas(ArrayList<ClassTeacherClassData> classTeacherClassDatas) {
        this.classTeacherClassDatas = classTeacherClassDatas;
    }

    public ArrayList<StudentAttendanceData> getStudentAttendanceDatas() {
        return studentAttendanceDatas;
    }

    public void setStudentAttendanceDatas(ArrayList<StudentAttendanceData> studentAttendanceDatas) {
        this.studentAttendanceDatas = studentAttendanceDatas;
    }
}
