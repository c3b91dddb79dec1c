/*
 * Holds one reminder note's title, message and date as strings. DbHandler.addNote writes these
 * three to the notes table, and getAllNotes rebuilds them.
 */
package com.sellanex.nicm.dlogic;

public class NotesData {
    private String title;
    private String message;
    private String date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
