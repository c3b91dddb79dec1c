/*
 * Attendance figures for one subject, all held as text. The subject id has only a setter.
 */
package com.sellanex.nicm.dlogic;

public class SubjectAttendanceData {
    private String subjectId;
    private String subjectName;
    private String present;
    private String absent;
    private String totalLect;
    /**
     * The percentages are stored as given and never computed from present, absent or totalLect.
     * Nothing keeps them consistent with those counts, and nothing requires the two percentages to
     * add up to 100.
     */
    private String absentPercentage;
    private String presentPercentage;

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getPresent() {
        return present;
    }

    public void setPresent(String present) {
        this.present = present;
    }

    public String getAbsent() {
        return absent;
    }

    public void setAbsent(String absent) {
        this.absent = absent;
    }

    public String getTotalLect() {
        return totalLect;
    }

    public void setTotalLect(String totalLect) {
        this.totalLect = totalLect;
    }

    public String getAbsentPercentage() {
        return absentPercentage;
    }

    public void setAbsentPercentage(String absentPercentage) {
        this.absentPercentage = absentPercentage;
    }

    public String getPresentPercentage() {
        return presentPercentage;
    }

    public void setPresentPercentage(String presentPercentage) {
        this.presentPercentage = presentPercentage;
    }
}
