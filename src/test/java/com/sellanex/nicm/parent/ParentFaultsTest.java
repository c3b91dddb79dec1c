package com.sellanex.nicm.parent;

import static com.sellanex.nicm.parent.ParentJobsTest.bottom;
import static com.sellanex.nicm.parent.ParentJobsTest.drawer;
import static com.sellanex.nicm.parent.ParentJobsTest.header;
import static com.sellanex.nicm.parent.ParentJobsTest.open;
import static com.sellanex.nicm.parent.ParentJobsTest.shows;
import static com.sellanex.nicm.parent.ParentJobsTest.switchChild;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellanex.nicm.R;
import com.sellanex.nicm.SchoolTest;
import com.sellanex.nicm.activity.MainActivityParent;
import com.sellanex.nicm.databaseHandlers.DbHandler;
import com.sellanex.nicm.fragments.FragmentTimeTable;
import com.sellanex.nicm.fragments.Fragment_Student_Profile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Issue 6: the slips C-3, C-4, C-5, C-8, C-13 and the error paths the parent's jobs rest on. */
public class ParentFaultsTest extends SchoolTest {

    static void offline(Context c) {
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** C-3: the event count flags the event marker, so opening Events stores it and the next stats load shows no badge. */
    @Test
    public void openingEventsClearsTheEventsBadgeForGood() throws Exception {
        final MainActivityParent a = open();
        final TextView badge = (TextView) a.findViewById(R.id.event_badge);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        bottom(a, R.id.events_icon);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertFalse(new DbHandler(a).getStatsForStudent("101").getLast_event_date().isEmpty());
        badge.setText("");
        bottom(a, R.id.home_icon);
        waitUntil(() -> a.findViewById(R.id.homework_badge).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals("", badge.getText().toString());
    }

    /** C-3: a child switch on Events stores the new child's event marker and clears the badge likewise. */
    @Test
    public void childSwitchOnEventsClearsTheEventsBadge() throws Exception {
        MainActivityParent a = open();
        bottom(a, R.id.events_icon);
        switchChild(a, 1);
        final DbHandler db = new DbHandler(a);
        waitUntil(() -> !db.getStatsForStudent("121").getLast_event_date().isEmpty());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.event_badge).getVisibility());
    }

    /** C-4: a "reload" while the page is Timetable shows the stored week, one FragmentTimeTable a weekday. */
    @Test
    public void reloadOnTimetableShowsTheWeek() throws Exception {
        MainActivityParent a = open();
        final DbHandler db = new DbHandler(a);
        waitUntil(() -> !db.getTimeTableOfDay("Monday").isEmpty());
        drawer(a, R.id.timetable);
        a.sendBroadcast(new Intent("reload"));
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        String[] days = a.getResources().getStringArray(R.array.tab_bar);
        assertEquals(days.length, pager.getAdapter().getCount());
        for (int i = 0; i < days.length; i++) assertEquals(days[i], pager.getAdapter().getPageTitle(i));
        FragmentTimeTable page = (FragmentTimeTable) shows(a, FragmentTimeTable.class);
        String day = page.getArguments().getString("weekdayname");
        if (!db.getTimeTableOfDay(day).isEmpty())
            shows(a, FragmentTimeTable.class, db.getTimeTableOfDay(day).get(0).getSubjectName());
    }

    /** C-5: the profile opened from the bottom bar is rebuilt for the child switched to. */
    @Test
    public void childSwitchRebuildsTheBottomBarProfile() throws Exception {
        MainActivityParent a = open();
        bottom(a, R.id.attendance_icon);
        shows(a, Fragment_Student_Profile.class, "Aarav Sharma");
        switchChild(a, 1);
        shows(a, Fragment_Student_Profile.class, "Diya Sharma", "Class: 9 A");
    }

    /** C-8: a failed upload says so (here the FTP login fails) and keeps the old picture. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void failedPictureUploadShowsTheFailureToast() throws Exception {
        MainActivityParent a = open();
        a.getSharedPreferences(a.getString(R.string.spref_name), 0).edit().putString("ftp_password", "wrong").commit();
        ParentJobsTest.pickPicture(a);
        ParentJobsTest.waitToast(a.getString(R.string.no_working_internet_msg));
        assertEquals("s101.png", com.sellanex.nicm.dlogic.ParentDetails.getChildDatas().get(0).getProfile_pic());
    }

    /** C-13: Back on the child picker leaves the child as it was, without a crash. */
    @Test
    public void cancellingTheChildPickerKeepsTheChild() throws Exception {
        MainActivityParent a = open();
        header(a, R.id.arrow_down).performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Aarav Sharma | 8 A", ((TextView) header(a, R.id.username_tv)).getText().toString());
        assertEquals("2", ((TextView) header(a, R.id.child_count_tv)).getText().toString());
    }

    /** Issue 18: a faculty without feedback shows none, not the last one's; leaving while feedback posts keeps the app and the post. */
    @Test
    public void facultyFeedbackListFollowsTheFacultyAndSurvivesLeavingWhileItPosts() throws Exception {
        ActivityController<MainActivityParent> c =
                Robolectric.buildActivity(MainActivityParent.class, login("1003", "ptsharma", "sharma123")).setup();
        MainActivityParent a = c.get();
        drawer(a, R.id.feedback);
        Spinner faculty = (Spinner) shows(a, Fragment.class, "Select Faculty").getView().findViewById(R.id.faculty_spinner);
        faculty.setSelection(1);
        shows(a, Fragment.class, "Explains grammar very clearly.");
        faculty.setSelection(3);
        ParentJobsTest.waitToast("No Feedbacks");
        assertFalse(ParentJobsTest.text(a.findViewById(R.id.feedback_rcv)).contains("Explains grammar"));

        a.findViewById(R.id.addFeedback).performClick();
        final Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.desc_tv)).setText("Sent as I left");
        leaveWhileLoading(c, () -> d.findViewById(R.id.assign_btn).performClick());
        assertTrue(ParentJobsTest.get(ParentJobsTest.PARENT + "FacultyFeedback/List?Teacher_RegistrationId=13"
                + "&Student_Mapping_StandardDivisionRollNoId=3").contains("Sent as I left"));
    }

    /** A parent with one child gets no picker. */
    @Test
    public void oneChildHasNoPicker() throws Exception {
        Intent intent = login("1003", "ptpatel", "patel123");
        MainActivityParent a = org.robolectric.Robolectric.buildActivity(MainActivityParent.class, intent).setup().get();
        assertEquals(View.GONE, header(a, R.id.arrow_down).getVisibility());
        int dialogs = ShadowDialog.getShownDialogs().size();
        header(a, R.id.username_tv).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** Offline, the child's lists say so instead of loading. */
    @Test
    public void offlineListsShowTheNoInternetToast() throws Exception {
        MainActivityParent a = open();
        offline(a);
        ShadowToast.reset();
        drawer(a, R.id.my_subjects);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.no_working_internet_msg), ShadowToast.getTextOfLatestToast());
    }

    /** C28: with a token sent, logout offline stops with a toast and stays logged in. */
    @Test
    public void logoutOfflineWithATokenStaysLoggedIn() throws Exception {
        MainActivityParent a = open();
        a.getSharedPreferences(a.getString(R.string.spref_name), 0).edit().putBoolean("sentTokenToServer", true).commit();
        offline(a);
        drawer(a, R.id.logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.no_working_internet_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("true", a.getSharedPreferences(a.getString(R.string.spref_name), 0).getString("isLogin", ""));
    }
}
