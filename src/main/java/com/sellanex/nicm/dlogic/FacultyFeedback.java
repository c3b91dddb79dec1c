/*
 * Holds one piece of feedback text with its date, both kept as unparsed strings.
 */
package com.sellanex.nicm.dlogic;

public class FacultyFeedback {
    private String feedback;
    private String date;

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
