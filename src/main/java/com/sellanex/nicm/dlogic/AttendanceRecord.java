/*
 * Carries one attendance entry as plain fields. The date and status id are strings, and the total,
 * present and absent counts are ints that stay 0 until set.
 */
package com.sellanex.nicm.dlogic;

public class AttendanceRecord {
    private String date;
    private String status_id;
    private int total;
    private int present;
    private int absent;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus_id() {
        return status_id;
    }

    public void setStatus_id(String status_id) {
        this.status_id = status_id;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPresent() {
        return present;
    }

    public void setPresent(int present) {
        this.present = present;
    }

    public int getAbsent() {
        return absent;
    }

    public void setAbsent(int absent) {
        this.absent = absent;
    }
}
