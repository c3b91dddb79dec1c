/*
 * Describes one subject taught in one class division: the subject and standard-division ids as
 * ints, plus names for display. Implementing Serializable lets an instance go through Java
 * serialization, such as an Android Intent extra. All its fields are Strings or ints, which
 * serialize directly.
 */
package com.sellanex.nicm.dlogic;

import java.io.Serializable;

public class ClassSubjectData implements Serializable {
    private int subjectId;
    private String subjectName;
    private int standardDivId;
    private String standardName;
    private String divisionName;

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getStandardDivId() {
        return standardDivId;
    }

    public void setStandardDivId(int standardDivId) {
        this.standardDivId = standardDivId;
    }

    public String getStandardName() {
        return standardName;
    }

    public void setStandardName(String standardName) {
        this.standardName = standardName;
    }

    public String getDivisionName() {
        return divisionName;
    }

    public void setDivisionName(String divisionName) {
        this.divisionName = divisionName;
    }
}
