/*
 * Holds one class assigned to a teacher as five strings (ids and names). DbHandler stores and
 * reads them in the classes table.
 */
package com.sellanex.nicm.dlogic;

public class ClassTeacherClassData {
    private String std_id;
    private String std_name;
    private String div_id;
    private String div_name;
    private String std_div_id;

    public String getStd_id() {
        return std_id;
    }

    public void setStd_id(String std_id) {
        this.std_id = std_id;
    }

    public String getStd_name() {
        return std_name;
    }

    public void setStd_name(String std_name) {
        this.std_name = std_name;
    }

    public String getDiv_id() {
        return div_id;
    }

    public void setDiv_id(String div_id) {
        this.div_id = div_id;
    }

    public String getDiv_name() {
        return div_name;
    }

    public void setDiv_name(String div_name) {
        this.div_name = div_name;
    }

    public String getStd_div_id() {
        return std_div_id;
    }

    public void setStd_div_id(String std_div_id) {
        this.std_div_id = std_div_id;
    }

    /**
     * Joins the standard and division names with a space, so "10" and "A" give "10 A". A null name
     * appears as "null", and adapters that render items with toString show this text.
     */
    @Override
    public String toString() {
        return std_name + " " + div_name;
    }
}
