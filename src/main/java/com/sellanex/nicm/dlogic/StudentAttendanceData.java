/*
 * One student's identity (name and roll number as text) with that student's list of
 * AttendanceRecord entries. The roll id has only a setter.
 */
package com.sellanex.nicm.dlogic;

import java.util.ArrayList;

public class StudentAttendanceData {
    private String std_div_roll_id;
    private String stud_name;
    private String roll_no;
    /**
     * Stored by reference and null until set; no order of records is imposed here.
     */
    private ArrayList<AttendanceRecord> attendanceRecords;

    public void setStd_div_roll_id(String std_div_roll_id) {
        this.std_div_roll_id = std_div_roll_id;
    }

    public String getStud_name() {
        return stud_name;
    }

    public void setStud_name(String stud_name) {
        this.stud_name = stud_name;
    }

    public String getRoll_no() {
        return roll_no;
    }

    public void setRoll_no(String roll_no) {
        this.roll_no = roll_no;
    }

    public ArrayList<AttendanceRecord> getAttendanceRecords() {
        return attendanceRecords;
    }

    public void setAttendanceRecords(ArrayList<AttendanceRecord> attendanceRecords) {
        this.attendanceRecords = attendanceRecords;
    }
}
