/*
 * Pairs a faculty member's int id and name with a feedback count. The count is a string, so any
 * caller that wants to do arithmetic on it must parse it first.
 */
package com.sellanex.nicm.dlogic;

public class FacultyDetailsData {
    private int facultyId;
    private String name;
    private String feedback_count;

    public int getFacultyId() {
        return facultyId;
    }

    public void setFacultyId(int facultyId) {
        this.facultyId = facultyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFeedback_count() {
        return feedback_count;
    }

    public void setFeedback_count(String feedback_count) {
        this.feedback_count = feedback_count;
    }
}
