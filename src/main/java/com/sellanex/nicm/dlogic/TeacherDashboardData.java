/*
 * Bundles what a teacher dashboard shows: three counts as text, attendance bar lists, a map of bar
 * lists keyed by Integer, gallery items, and the current and next lecture. Every field is null
 * until set, and collections are stored by reference, so a caller that mutates a list after
 * setting it changes what the getters return.
 */
package com.sellanex.nicm.dlogic;

import java.util.ArrayList;
import java.util.HashMap;

public class TeacherDashboardData {
    /**
     * The counts stay as Strings and are never parsed here, so a non-numeric value passes through
     * unchanged.
     */
    private String hwCount;
    private String remarksCount;
    private String messageCount;
    private ArrayList<ReportAttendanceBarData> monthAttendanceData;
    private ArrayList<ReportAttendanceBarData> dateAttendanceData;
    /**
     * Keys are whatever Integer the caller chose. get on a missing key returns null, following
     * HashMap.
     */
    private HashMap<Integer, ArrayList<ReportAttendanceBarData>> dateAttendanceHash;
    private ArrayList<GalleryData> galleryDatas;
    /**
     * Either lecture may be null, for example when no one has set it.
     */
    private TimeTableData currentLecture;
    private TimeTableData nextLecture;

    public String getHwCount() {
        return hwCount;
    }

    public void setHwCount(String hwCount) {
        this.hwCount = hwCount;
    }

    public String getRemarksCount() {
        return remarksCount;
    }

    public void setRemarksCount(String remarksCount) {
        this.remarksCount = remarksCount;
    }

    public String getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(String messageCount) {
        this.messageCount = messageCount;
    }

    public ArrayList<ReportAttendanceBarData> getMonthAttendanceData() {
        return monthAttendanceData;
    }

    public void setMonthAttendanceData(ArrayList<ReportAttendanceBarData> monthAttendanceData) {
        this.monthAttendanceData = monthAttendanceData;
    }

    public ArrayList<ReportAttendanceBarData> getDateAttendanceData() {
        return dateAttendanceData;
    }

    public void setDateAttendanceData(ArrayList<ReportAttendanceBarData> dateAttendanceData) {
        this.dateAttendanceData = dateAttendanceData;
    }

    public HashMap<Integer, ArrayList<ReportAttendanceBarData>> getDateAttendanceHash() {
        return dateAttendanceHash;
    }

    public void setDateAttendanceHash(HashMap<Integer, ArrayList<ReportAttendanceBarData>> dateAttendanceHash) {
        this.dateAttendanceHash = dateAttendanceHash;
    }

    public ArrayList<GalleryData> getGalleryDatas() {
        return galleryDatas;
    }

    public void setGalleryDatas(ArrayList<GalleryData> galleryDatas) {
        this.galleryDatas = galleryDatas;
    }

    public TimeTableData getCurrentLecture() {
        return currentLecture;
    }

    public void setCurrentLecture(TimeTableData currentLecture) {
        this.currentLecture = currentLecture;
    }

    public TimeTableData getNextLecture() {
        return nextLecture;
    }

    public void setNextLecture(TimeTableData nextLecture) {
        this.nextLecture = nextLecture;
    }
}
