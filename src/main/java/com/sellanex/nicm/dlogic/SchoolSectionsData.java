/*
 * Forms the top of a nested structure: a section holds a list of SchoolStandardData, and each of
 * those holds its own list of SchoolDivisonData. The section id and the selected flag can be set
 * but not read back here.
 */
package com.sellanex.nicm.dlogic;

import java.util.ArrayList;

public class SchoolSectionsData {
    private String sectionId;
    private String sectionName;
    private boolean selected;
    /**
     * Stored by reference and null until set, so callers walking the nesting must allow for a
     * missing list.
     */
    private ArrayList<SchoolStandardData> schoolStandardDatas;

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<SchoolStandardData> getSchoolStandardDatas() {
        return schoolStandardDatas;
    }

    public void setSchoolStandardDatas(ArrayList<SchoolStandardData> schoolStandardDatas) {
        this.schoolStandardDatas = schoolStandardDatas;
    }
}
