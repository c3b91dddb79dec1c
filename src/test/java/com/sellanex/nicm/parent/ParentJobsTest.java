/*
 * Robolectric tests that log in as a parent with two children and drive MainActivityParent through
 * each of its screens, checking what each page shows against a local test server. Each test opens
 * the activity with the intent returned by SchoolTest's login, then reaches a page through the
 * drawer, a bottom button, an intent extra or the child picker. The helpers read the current
 * ViewPager page, flatten its views into "|"-terminated text, and poll with waitUntil until that
 * text or the latest toast matches. Several expected values are fetched straight from the server
 * for today's weekday or month, so the assertions follow the current date rather than fixed
 * values.
 */
package com.sellanex.nicm.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellanex.nicm.R;
import com.sellanex.nicm.fragments.Fragment_Events;
import com.sellanex.nicm.SchoolTest;
import com.sellanex.nicm.activity.FeeDetail;
import com.sellanex.nicm.activity.Login;
import com.sellanex.nicm.activity.MainActivityParent;
import com.sellanex.nicm.databaseHandlers.DbHandler;
import com.sellanex.nicm.dlogic.NotesData;
import com.sellanex.nicm.dlogic.ParentDetails;
import com.sellanex.nicm.fragments.FragmentTimeTable;
import com.sellanex.nicm.fragments.Fragment_Calendar;
import com.sellanex.nicm.fragments.Fragment_MyRemarks;
import com.sellanex.nicm.fragments.Fragment_MyReport;
import com.sellanex.nicm.fragments.Fragment_My_Attendance;
import com.sellanex.nicm.fragments.Fragment_ParentDashboard;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

/** Issue 6: each job of MainActivityParent (ref/jobs.md A.3) from its start, as ptsharma (Aarav 101 "8 A", Diya 121 "9 A"). */
public class ParentJobsTest extends SchoolTest {
    /**
     * Base of the parent API on the test server; lectures() and the attendance check add
     * controller paths and query strings to it.
     */
    static final String PARENT = "http://localhost:18080/s/1003/parent/";

    /** Logs in as ptsharma and opens MainActivityParent with Login's intent plus the given extras (key, value, ...). */
    static MainActivityParent open(String... extras) throws Exception {
        // Extras are read as key and value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on extras[i + 1].
        Intent intent = login("1003", "ptsharma", "sharma123");
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // setup() runs create, start, resume and visible, so the first page has been requested by
        // the time the activity is returned.
        return Robolectric.buildActivity(MainActivityParent.class, intent).setup().get();
    }

    /**
     * Returns what the pager's adapter gives for the current position; callers check its class and
     * wait for its view, which stays null until the fragment is attached.
     */
    static Fragment page(MainActivityParent a) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /**
     * Collects text depth-first: each TextView (EditText and Button included) adds its text plus
     * "|", and each ViewGroup adds its children in order. Any other view adds nothing. A title, an
     * empty TextView and a name therefore read as "Mathematics||Suresh Rao|".
     */
    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Waits until the page on screen is of the given class and shows every text; fails with what it shows. */
    static Fragment shows(final MainActivityParent a, final Class<?> type, final String... texts) throws Exception {
        try {
            // Polls until the page has the wanted class and an inflated view, and every given text
            // is a substring of its flattened text; with no texts, only the class and view are
            // checked.
            waitUntil(() -> {
                Fragment f = page(a);
                if (!type.isInstance(f) || f.getView() == null) return false;
                for (String t : texts) if (!text(f.getView()).contains(t)) return false;
                return true;
            });
        } catch (AssertionError e) {
            // On timeout, replaces waitUntil's error with the page's class and flattened text, so
            // a failure reports what was actually on screen.
            Fragment f = page(a);
            throw new AssertionError(f.getClass().getSimpleName() + " shows " + (f.getView() == null ? null : text(f.getView())));
        }
        // Reads the page again rather than keeping the fragment seen inside the lambda.
        return page(a);
    }

    static void waitToast(final String toast) throws Exception {
        try {
            // Only the most recent toast is compared, so a matching toast that was replaced by a
            // later one does not count.
            waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    static void drawer(MainActivityParent a, int item) {
        // Calls the activity's listener directly with the menu item, without opening the drawer.
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    static void bottom(MainActivityParent a, int button) {
        // Moves the main looper's clock 600 ms ahead and runs whatever falls due before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        a.findViewById(button).performClick();
    }

    static String title(MainActivityParent a) {
        return ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString();
    }

    static View header(MainActivityParent a, int id) {
        // The drawer has a single header view, at index 0.
        return ((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    /** Header name -> child dialog -> the row of the child -> Done. */
    static void switchChild(MainActivityParent a, int index) {
        // Tapping the header name opens the child picker; index 0 is the first child and 1 the
        // second.
        header(a, R.id.username_tv).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = (ListView) d.findViewById(R.id.select_child_lst);
        // Builds the row through the adapter with no convertView and clicks it, so the list does
        // not need to be laid out.
        list.getAdapter().getView(index, null, list).performClick();
        d.findViewById(R.id.done_btn).performClick();
        // Runs the main-looper work posted by Done, so the reload for the new child has started
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // "\\A" only matches at the start of input, so next() returns the whole body; an empty
            // body would throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    static String post(String url, String json) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        // getInputStream throws IOException on an error status, so a rejected call fails the test
        // rather than returning text.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** The server's lectures of a class for a weekday. */
    static JSONArray lectures(int cls, int roll, String day) throws Exception {
        // optJSONArray returns null when the reply has no key for that day; callers treat null the
        // same as an empty list.
        return new JSONObject(get(PARENT + "ParentTimetable/Get?StdDivId=" + cls + "&StdDivRollId=" + roll)).optJSONArray(day);
    }

    static String loadedUrl(MainActivityParent a) throws Exception {
        // Waits for any page with a view before reading its WebView; the shadow reports the last
        // URL passed to loadUrl.
        shows(a, Fragment.class);
        return shadowOf((WebView) page(a).getView().findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** Header picture -> "Choose from Library" -> a picked PNG -> the cropper stand-in -> back to the activity. */
    static void pickPicture(MainActivityParent a) throws Exception {
        // Grants storage read permission before the tap, so the app's permission check passes in
        // the test.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        header(a, R.id.imageView_round).performClick();
        // Item 1 is the second entry of the picture dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Writes a real 40 by 30 PNG to the cache directory, so the cropper gets a file it can
        // decode.
        File picture = new File(a.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the file's URI as the gallery result; the activity then starts the crop
        // activity, which is taken next.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(a).getNextStartedActivity();
        // Running the crop activity with its intent produces a result code and result intent,
        // which are passed back to the parent activity as the crop result.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    static String today() {
        // Full English weekday name, for example "Monday", which is the key format the timetable
        // reply uses.
        return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());
    }

    @Test
    public void c1HomeShowsTodaysLecturesAndBadges() throws Exception {
        MainActivityParent a = open();
        // 3 and 101 are the class and roll of the first child, who is selected at login.
        JSONArray today = lectures(3, 101, today());
        // With no lectures today a toast is expected. Otherwise the page must show the weekday and
        // the first lecture, as subject, "|", then "start - end" from a single TextView.
        if (today == null || today.length() == 0) waitToast("No lectures today.");
        else shows(a, Fragment.class, today(), today.getJSONObject(0).getString("SubjectName") + "|"
                + today.getJSONObject(0).getString("StartTime") + " - " + today.getJSONObject(0).getString("EndTime"));
        assertEquals("Home", title(a));
        // Badge counts are padded with a space on each side; the homework badge is awaited first,
        // and the event badge is then read once.
        waitUntil(() -> ((TextView) a.findViewById(R.id.homework_badge)).getText().toString().equals(" 2 "));
        assertEquals(" 5 ", ((TextView) a.findViewById(R.id.event_badge)).getText().toString());
        // The notice count is added to the end of the drawer item's title rather than shown in a
        // badge.
        assertTrue(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(R.id.notice).getTitle().toString().endsWith(" 4 "));
        Fragment before = page(a);
        // Moves the clock 1100 ms before refresh; the page must then be a dashboard instance
        // different from the one shown before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        a.findViewById(R.id.toolbar_refresh).performClick();
        assertTrue(page(a) != before && page(a) instanceof Fragment_ParentDashboard);
    }

    @Test
    public void c2TimetableWebPageThenChildSwitchShowsTheWeek() throws Exception {
        MainActivityParent a = open();
        drawer(a, R.id.timetable);
        assertEquals("Timetable", title(a));
        // The Timetable item first shows a web page; the weekly tabs appear only after a child is
        // picked.
        assertEquals("http://localhost:18080/site/home.html", loadedUrl(a));
        switchChild(a, 1);
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // Each tab's fragment carries its weekday in the "weekdayname" argument, which is used to
        // fetch the server's lectures for that day.
        String day = shows(a, FragmentTimeTable.class).getArguments().getString("weekdayname");
        // Seven pages, one per weekday.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tab_layout).getVisibility());
        // 5 and 121 are the second child's class and roll; the subject is checked only when the
        // server has lectures that day.
        JSONArray week = lectures(5, 121, day);
        if (week != null && week.length() > 0) shows(a, Fragment.class, week.getJSONObject(0).getString("SubjectName"));
    }

    @Test
    public void c3SwitchChildReloadsHomeForTheOtherChild() throws Exception {
        MainActivityParent a = open();
        shows(a, Fragment.class, today());
        switchChild(a, 1);
        assertEquals("Diya Sharma | 9 A", ((TextView) header(a, R.id.username_tv)).getText().toString());
        final String monday = lectures(5, 121, "Monday").getJSONObject(0).getString("SubjectName");
        final DbHandler db = new DbHandler(a);
        // Waits until the local database's Monday timetable has been replaced by the second
        // child's, judged by its first subject.
        waitUntil(() -> db.getTimeTableOfDay("Monday").size() > 0 && db.getTimeTableOfDay("Monday").get(0).getSubjectName().equals(monday));
        shows(a, Fragment_ParentDashboard.class, today());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void c4NewProfilePictureFromTheGalleryIsUploaded() throws Exception {
        MainActivityParent a = open();
        pickPicture(a);
        waitToast("Profile picture updated successfully");
        // After upload, the first child's stored picture name is the cropped file's name, which
        // must also be served from the server's profile picture folder.
        String name = ParentDetails.getChildDatas().get(0).getProfile_pic();
        assertTrue(name.startsWith("cropped"));
        assertTrue(get("http://localhost:18080/s/1003/files/ProfilePic/" + name).length() > 0);
        // A fresh login reloads the children into the local database, and the stored name must
        // match there too.
        assertTrue(login("1003", "ptsharma", "sharma123") != null && new DbHandler(a).getMyChildrens().get(0).getProfile_pic().equals(name));
    }

    @Test
    public void c5DrawerProfileShowsTheChild() throws Exception {
        MainActivityParent a = open();
        drawer(a, R.id.profile);
        shows(a, Fragment.class, "Aarav Sharma", "Class: 8 A", "Father: Rajesh Sharma");
        assertEquals("My Profile", title(a));
    }

    @Test
    public void c6HomeworkListsTheChildsHomeworkAndOpensAttachments() throws Exception {
        final MainActivityParent a = open();
        // A visible badge means the counts have loaded, so opening homework can then be checked to
        // hide it.
        waitUntil(() -> a.findViewById(R.id.homework_badge).getVisibility() == View.VISIBLE);
        bottom(a, R.id.homework_icon);
        Fragment f = shows(a, Fragment.class, "Write a paragraph on your favourite book.", "Attachments: worksheet_3_2.pdf");
        assertEquals("My Homework", title(a));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.homework_badge).getVisibility());
        // Opening homework records a last-homework date for roll 101; the prefix "20" checks that
        // it begins with a four-digit year.
        assertTrue(new DbHandler(a).getStatsForStudent("101").getLast_homework_date().startsWith("20"));
        ((RecyclerView) f.getView().findViewById(R.id.list_rcv)).getChildAt(1).performClick();
        // Item 0 of the attachment dialog starts a viewer whose data is the attachment's URL on
        // the server.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("http://localhost:18080/s/1003/files/Attachments/worksheet_3_2.pdf", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void c7PlacementOpensThePlacementPage() throws Exception {
        MainActivityParent a = open();
        bottom(a, R.id.remarks_icon);
        assertEquals("Placement", title(a));
        assertEquals("http://localhost:18080/site/placement.html", loadedUrl(a));
    }

    @Test
    public void c8EventsListsTheEvents() throws Exception {
        MainActivityParent a = open();
        bottom(a, R.id.events_icon);
        shows(a, Fragment.class, "Founders' Day Celebration", "Cultural programme in the main hall at 10 AM.");
        assertEquals("Events", title(a));
        // Choosing another bottom tab sets the Home icon back to the default colour.
        assertEquals(a.getResources().getColor(R.color.pi_def_color), ((TextView) a.findViewById(R.id.home_icon)).getCurrentTextColor());
        drawer(a, R.id.notice);
        // Moving from Notices to Events through the drawer must still show the events list.
        drawer(a, R.id.events);
        shows(a, Fragment_Events.class, "Founders' Day Celebration");
    }

    @Test
    public void c9PtcTypeOpensTheInbox() throws Exception {
        // The "type" extra "ptc" makes the activity open on the PT Connect inbox instead of Home.
        MainActivityParent a = open("type", "ptc");
        shows(a, Fragment.class, "Suresh Rao (Teacher)", "Parent-teacher meeting");
        assertEquals("PT Connect", title(a));
    }

    @Test
    public void c10AssessmentTypeListsTheMessages() throws Exception {
        MainActivityParent a = open("type", "Assessment");
        shows(a, Fragment.class, "Maths unit test 1", "unit_test_1.pdf", "Dr. Asha Menon (Principal)");
        assertEquals("Assessments", title(a));
    }

    @Test
    public void c11AttendanceShowsSubjectsOfTheMonth() throws Exception {
        MainActivityParent a = open();
        drawer(a, R.id.my_attendance);
        // Calendar.MONTH is zero-based, hence +1; the first row of the reply is English, and its
        // totals must appear on the page.
        JSONObject english = new JSONArray(get(PARENT + "Attendance/MonthSubjectAttendance?sid=501&month="
                + (Calendar.getInstance().get(Calendar.MONTH) + 1))).getJSONObject(0);
        shows(a, Fragment.class, "English|Total: " + english.getInt("TotalLectures") + "|Present: " + english.getInt("Present"));
        assertEquals("My Attendance", title(a));
    }

    @Test
    public void c12ChildSwitchOnAttendanceShowsTheCalendar() throws Exception {
        MainActivityParent a = open();
        drawer(a, R.id.my_attendance);
        shows(a, Fragment.class, "English");
        switchChild(a, 1);
        String month = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(new Date());
        // After switching child, the attendance page becomes a month calendar headed with the
        // current "MMMM yyyy".
        shows(a, Fragment_My_Attendance.class, month, "Present", "Absent");
    }

    @Test
    public void c13SubjectsListSubjectsAndTeachers() throws Exception {
        MainActivityParent a = open();
        drawer(a, R.id.my_subjects);
        // The empty TextView between subject and teacher gives the double "|".
        shows(a, Fragment.class, "Mathematics||Suresh Rao|");
        assertEquals("My Subjects", title(a));
    }

    @Test
    public void c14ExamsListResults() throws Exception {
        MainActivityParent a = open();
        drawer(a, R.id.exam);
        // Result and percentage share one TextView, separated by a newline.
        shows(a, Fragment.class, "Unit Test 1", "Result: Pass\nPercentage: 79.0%");
        assertEquals("Exams and Results", title(a));
    }

    @Test
    public void c15CalendarShowsTheMonth() throws Exception {
        MainActivityParent a = open();
        drawer(a, R.id.calendar);
        shows(a, Fragment_Calendar.class,
                new SimpleDateFormat("MMMM", Locale.ENGLISH).format(new Date()));
        assertEquals("Calendar", title(a));
    }

    @Test
    public void c16HolidaysListHolidays() throws Exception {
        MainActivityParent a = open();
        drawer(a, R.id.holidays);
        shows(a, Fragment.class, "Regional Holiday", "School closed.");
    }

    @Test
    public void c17NoticesClearTheDrawerCount() throws Exception {
        final MainActivityParent a = open();
        final MenuItem notice = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(R.id.notice);
        waitUntil(() -> notice.getTitle().toString().endsWith(" 4 "));
        drawer(a, R.id.notice);
        shows(a, Fragment.class, "Revised school timings");
        // Opening notices removes the count from the drawer title.
        assertEquals("Notices / Circulars", notice.getTitle().toString());
    }

    @Test
    public void c18FeeMonthOpensTheMonthsFeeHeads() throws Exception {
        MainActivityParent a = open();
        drawer(a, R.id.fee);
        shows(a, Fragment.class, "July");
        ((ViewGroup) page(a).getView()).findViewById(R.id.july).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("July", detail.getStringExtra("month_name"));
        // The started intent is run as a real FeeDetail to check its fee heads.
        FeeDetail fee = Robolectric.buildActivity(FeeDetail.class, detail).setup().get();
        waitUntil(() -> text(fee.getWindow().getDecorView()).contains("Tuition Fee|Due: "));
        assertTrue(text(fee.getWindow().getDecorView()).contains("July Fees|"));
    }

    @Test
    public void c19FeesReportListsPayments() throws Exception {
        MainActivityParent a = open();
        // Passing request code 101 with empty arrays makes the activity show the fees report with
        // its payments.
        a.onRequestPermissionsResult(101, new String[0], new int[0]);
        shows(a, Fragment.class, "Receipt No. GV-0957", "Mode: Cheque");
    }

    @Test
    public void c20FeedbackToAFacultyIsPostedAndListed() throws Exception {
        MainActivityParent a = open();
        drawer(a, R.id.feedback);
        assertEquals("Faculty Feedback", title(a));
        final Spinner faculty = (Spinner) shows(a, Fragment.class, "Select Faculty").getView().findViewById(R.id.faculty_spinner);
        // Index 1 picks the first entry after the "Select Faculty" prompt at position 0; the page
        // then lists that faculty's feedback.
        faculty.setSelection(1);
        shows(a, Fragment.class, "Lakshmi Iyer");
        a.findViewById(R.id.addFeedback).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.desc_tv)).setText("Very clear lessons");
        // The dialog's assign button posts the text, and the list then shows it after the
        // thank-you toast.
        d.findViewById(R.id.assign_btn).performClick();
        waitToast("Thank you for the feedback");
        shows(a, Fragment.class, "Very clear lessons");
    }

    @Test
    public void c21GalleryListsAlbums() throws Exception {
        MainActivityParent a = open();
        drawer(a, R.id.gallery);
        shows(a, Fragment.class, "Sports Practice", "Annual Day");
    }

    @Test
    public void c22AboutShowsTheSchool() throws Exception {
        MainActivityParent a = open();
        drawer(a, R.id.about);
        shows(a, Fragment.class, "Green Valley High School");
        assertEquals("About College", title(a));
    }

    @Test
    public void c23AdmissionOpensTheAdmissionPage() throws Exception {
        MainActivityParent a = open();
        drawer(a, R.id.admission);
        assertEquals("Admission", title(a));
        assertEquals("http://localhost:18080/site/admission.html", loadedUrl(a));
    }

    @Test
    public void c24ChangePasswordOnTheServer() throws Exception {
        MainActivityParent a = open();
        drawer(a, R.id.change_password);
        View v = shows(a, Fragment.class).getView();
        ((EditText) v.findViewById(R.id.old_password)).setText("sharma123");
        ((EditText) v.findViewById(R.id.new_password)).setText("sharma456");
        ((EditText) v.findViewById(R.id.confirm_password)).setText("sharma456");
        v.findViewById(R.id.change_pwd_btn).performClick();
        waitToast("Password changed successfully.");
        // Changes the password back through the server, so later logins with the seeded password
        // still work; the reply is the JSON string "Success", quotes included.
        assertEquals("\"Success\"", post(PARENT + "Account/ChangePassword",
                "{\"UserName\":\"ptsharma\",\"OldPassword\":\"sharma456\",\"NewPassword\":\"sharma123\"}"));
    }

    @Test
    public void c25BugReportIsSent() throws Exception {
        MainActivityParent a = open();
        drawer(a, R.id.bugs);
        View v = shows(a, Fragment.class).getView();
        ((EditText) v.findViewById(R.id.feedback_text)).setText("The timetable tab is slow");
        v.findViewById(R.id.feedback_send_btn).performClick();
        waitToast("Thank you for the feedback");
        assertEquals("Bugs / Suggestions", title(a));
    }

    @Test
    public void c26RemindersFlagShowsTheNotes() throws Exception {
        Intent intent = login("1003", "ptsharma", "sharma123").putExtra("reminder_flag", "true");
        NotesData note = new NotesData();
        note.setTitle("Bring the lab journal");
        note.setMessage("Science on Monday");
        note.setDate("18/12/2026");
        // The note is stored in the local database before the activity starts, because the
        // reminder page reads it on open.
        new DbHandler(RuntimeEnvironment.getApplication()).addNote(note);
        // "reminder_flag" is passed as the string "true".
        MainActivityParent a = Robolectric.buildActivity(MainActivityParent.class, intent).setup().get();
        shows(a, Fragment.class, "Bring the lab journal");
        assertEquals("My Reminders", title(a));
    }

    @Test
    public void c27ChildSwitchOnMyReportAndMyRemarks() throws Exception {
        MainActivityParent a = open();
        ((TextView) a.findViewById(R.id.toolbar_title)).setText("My Report");
        switchChild(a, 1);
        shows(a, Fragment_MyReport.class, "Unit Test 1", "Marks: ");
        ((TextView) a.findViewById(R.id.toolbar_title)).setText("My Remarks");
        switchChild(a, 0);
        shows(a, Fragment_MyRemarks.class, "Lab journal not submitted.");
    }

    @Test
    public void c28LogoutReturnsToLogin() throws Exception {
        MainActivityParent a = open();
        drawer(a, R.id.logout);
        // Confirms the logout dialog; idle() runs the posted work that starts Login and finishes
        // the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Logout leaves the preference "isLogin" as the string "false".
        assertEquals("false", a.getSharedPreferences(a.getString(R.string.spref_name), 0).getString("isLogin", ""));
    }

    @Test
    public void c29ExitKeepsTheSelectedChildForTheNextStart() throws Exception {
        MainActivityParent a = open();
        switchChild(a, 1);
        // Back asks for confirmation before finishing.
        a.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want you to exit.", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // A new activity from the same intent must show the second child in the header, so the
        // selection persisted after exit.
        MainActivityParent next = Robolectric.buildActivity(MainActivityParent.class, a.getIntent()).setup().get();
        assertEquals("Diya Sharma | 9 A", ((TextView) header(next, R.id.username_tv)).getText().toString());
    }
}
