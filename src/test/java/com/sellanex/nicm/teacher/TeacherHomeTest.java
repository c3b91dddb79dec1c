/*
 * Tests the teacher's home dashboard and the screens around it: date and class pickers, the
 * counters, drawer and bottom-bar navigation, the reminders entry, profile picture upload and
 * logout. page treats the first fragment in the manager as the current page, rowsOf8A fetches the
 * dashboard reply for a date and keeps only division 3's rows, and pickDate drives the toolbar's
 * date picker. Several tests step back day by day until the server data suits the check, then pick
 * that date and compare the screen with the same rows. The profile test runs the real
 * picker-then-cropper result chain and waits for the upload toasts.
 */
package com.sellanex.nicm.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.sellanex.nicm.R;
import com.sellanex.nicm.activity.Login;
import com.sellanex.nicm.activity.MainActivityTeacher;
import com.sellanex.nicm.databaseHandlers.DbHandler;
import com.sellanex.nicm.dlogic.Teacher;
import com.sellanex.nicm.fcm.DeRegistrationIntentService;
import com.sellanex.nicm.fragments.Fragment_Class_Report;
import com.sellanex.nicm.fragments.Fragment_Events;
import com.sellanex.nicm.fragments.Fragment_My_Reminders;
import com.sellanex.nicm.fragments.Fragment_PTC_ReceivedMsg;
import com.sellanex.nicm.fragments.Fragment_TeacherDashboard;
import com.sellanex.nicm.fragments.Fragment_Web_View;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

/** Teacher jobs D1, D7, D10-D17, D21, D22 of ref/jobs.md A.4 and the dashboard slips C-10, C-11. */
public class TeacherHomeTest extends TeacherScreens {

    static Fragment page(MainActivityTeacher a) {
        // Any replacement of the page puts a new fragment instance here, which is how the tests
        // detect that a page changed.
        return a.getSupportFragmentManager().getFragments().get(0);
    }

    /** The rows of the dashboard's day attendance for class 3 ("8 A") on the day daysFromToday, one a subject. */
    static JSONArray rowsOf8A(int daysFromToday) throws Exception {
        // LocalDate prints as yyyy-MM-dd, and a negative offset selects a past day.
        JSONArray rows = new JSONObject(get("teacher/Account/Dashboard?tchrid=11&date="
                + LocalDate.now().plusDays(daysFromToday))).getJSONArray("Attendance"), of8A = new JSONArray();
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).getInt("Standard_Mapping_DivisionId") == 3) of8A.put(rows.getJSONObject(i));
        return of8A;
    }

    static void pickDate(MainActivityTeacher a, int daysFromToday) throws Exception {
        tap(a, R.id.toolbar_date);
        LocalDate d = LocalDate.now().plusDays(daysFromToday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0 while getMonthValue starts at 1, so March (3) is
        // passed as 2.
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle follows the OK click so the dashboard has reloaded for the new date before
        // callers read it.
        settle();
    }

    static int flipperImages(MainActivityTeacher a) {
        // The number of gallery images loaded into the flipper.
        return ((ViewFlipper) a.findViewById(R.id.viewFlipper)).getChildCount();
    }

    @Test
    public void dashboardShowsTodayForTheFirstClass() throws Exception {
        MainActivityTeacher a = open("tchrao", "rao123");
        assertTrue(page(a) instanceof Fragment_TeacherDashboard);
        assertEquals("Home", text(a, R.id.toolbar_title));
        // "LLL" is the short standalone month name, so the toolbar shows today like "05 Jan 2025"
        // in the default locale.
        assertEquals(new SimpleDateFormat("dd LLL yyyy").format(new Date()), text(a, R.id.toolbar_date));
        assertEquals("Class 8 A Attendance", text(a, R.id.class_name_tv));
        assertEquals("2", text(a, R.id.hw_count));
        assertEquals("Sports Practice", text(a, R.id.gallery_name));
        assertEquals(2, flipperImages(a));

        int back = 0;
        while (rowsOf8A(-back).length() < 2) back++;
        pickDate(a, -back);
        JSONArray rows = rowsOf8A(-back);
        assertEquals(rows.getJSONObject(0).getString("SubjectName"), text(a, R.id.subject_drop_tv));
        assertEquals(rows.getJSONObject(0).getString("NoOfStudent"), text(a, R.id.student_count));
        // The present percentage is rounded to a whole number, so 66.7 is shown as "67%".
        assertEquals(Math.round(rows.getJSONObject(0).getDouble("P")) + "%", text(a, R.id.total_present));
        tap(a, R.id.subject_drop_tv);
        // The subject chooser reuses the month_lv list id; position 1 picks the second subject
        // row.
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.month_lv), 1);
        assertEquals(rows.getJSONObject(1).getString("SubjectName"), text(a, R.id.subject_drop_tv));
        assertEquals(Math.round(rows.getJSONObject(1).getDouble("A")) + "%", text(a, R.id.total_absent));

        Fragment before = page(a);
        tap(a, R.id.toolbar_refresh);
        // Refresh must replace the dashboard with a new instance that loads the same counts again.
        assertTrue(page(a) != before && page(a) instanceof Fragment_TeacherDashboard);
        assertEquals("2", text(a, R.id.hw_count));

        a.findViewById(R.id.viewFlipper).performClick();
        settle();
        // Tapping the image flipper opens the gallery page.
        assertEquals("Gallery", text(a, R.id.toolbar_title));
    }

    @Test
    public void countersLateHalfDayAndGalleryFollowThePickedDateAndClass() throws Exception {
        MainActivityTeacher a = open("tchrao", "rao123");
        pickDate(a, -1);
        // Yesterday shows 0 homework and 1 remark, so the counters follow the picked date rather
        // than today.
        assertEquals("0", text(a, R.id.hw_count));
        assertEquals("1", text(a, R.id.remark_count));
        pickDate(a, -3);
        assertEquals("1", text(a, R.id.message_count));
        int back = 1;
        // Searches back from yesterday for a day whose first 8 A row has non-zero late and
        // half-day values; the assertion stops the search at day 119.
        while (rowsOf8A(-back).length() == 0 || rowsOf8A(-back).getJSONObject(0).getDouble("L") == 0
                || rowsOf8A(-back).getJSONObject(0).getDouble("HD") == 0)
            assertTrue(++back < 120);
        pickDate(a, -back);
        JSONObject row = rowsOf8A(-back).getJSONObject(0);
        // Late and half-day values are shown as rounded counts, without a percent sign.
        assertEquals(String.valueOf(Math.round(row.getDouble("L"))), text(a, R.id.total_late));
        assertEquals(String.valueOf(Math.round(row.getDouble("HD"))), text(a, R.id.total_halfday));
        assertEquals(2, flipperImages(a));

        tap(a, R.id.class_name_tv);
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.month_lv), 1);
        // Picking position 1 in the class chooser switches the dashboard to 8 B and sets the
        // shared selected index to 1.
        assertEquals("Class 8 B Attendance", text(a, R.id.class_name_tv));
        assertEquals(1, Fragment_Class_Report.selected_std_div_index);
        assertEquals(2, flipperImages(a));

        pickDate(a, 1);
        // A date after today is refused with a toast.
        assertEquals("Can't select the future dates", ShadowToast.getTextOfLatestToast());
    }

    /** Issue 18: the dashboard's reply reaching a home screen left while it loads keeps the app. */
    @Test
    public void dashboardReplyAfterLeavingKeepsTheApp() throws Exception {
        final ActivityController<MainActivityTeacher> c =
                Robolectric.buildActivity(MainActivityTeacher.class, login("1003", "tchrao", "rao123"));
        // setup is passed in as the action run while the screen is being left, so the dashboard's
        // reply arrives after the screen is gone.
        leaveWhileLoading(c, () -> c.setup());
    }

    @Test
    public void teacherWithoutAClassGetsTheInboxAndNoClassPages() throws Exception {
        MainActivityTeacher a = open("tchiyer", "iyer123");
        // A teacher with no class gets no attendance card and no student-leave drawer item.
        assertEquals(View.GONE, a.findViewById(R.id.attendance_ll).getVisibility());
        assertNull(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(R.id.leave_app));
        pickDate(a, -3);
        assertEquals("1", text(a, R.id.message_count));

        tap(a, R.id.message_stats_ll);
        assertEquals("PT Connect", text(a, R.id.toolbar_title));
        // For this teacher, PT Connect opens the received-messages page instead of the class
        // teacher's composing page.
        assertTrue(page(a) instanceof Fragment_PTC_ReceivedMsg);
        assertTrue(texts(list(a, R.id.messages_rcv)).contains("Annual Sports Day"));

        tap(a, R.id.homework_icon);
        // Class pages such as homework only toast.
        assertEquals("No class is assigned to you", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyDrawerItemOpensItsPageAndClearsItsBadge() throws Exception {
        MainActivityTeacher a = open("tchrao", "rao123");
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        // Before visiting, the Events title carries a count after the name, matching "Events",
        // spaces, digits and a space.
        assertTrue(menu.findItem(R.id.events).getTitle().toString().matches("Events +\\d+ "));
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Logout is skipped because it would end the session and the rest of the loop.
            if (item.getItemId() == R.id.logout) continue;
            Fragment before = page(a);
            a.onNavigationItemSelected(item);
            settle();
            // The part of a drawer title before the two spaces is the page title, so badges are
            // ignored.
            assertEquals(item.getTitle().toString().split("  ")[0], text(a, R.id.toolbar_title));
            assertTrue(item.getTitle().toString(), page(a) != before);
        }
        assertEquals("Events", menu.findItem(R.id.events).getTitle().toString());
        assertEquals("Student Leaves", menu.findItem(R.id.leave_app).getTitle().toString());
        // After every page has been visited, the badges are gone and the date of the last event
        // has been saved.
        assertFalse(new DbHandler(a).getStats().getLast_event_date().isEmpty());
    }

    @Test
    public void bottomBarAndTimetableCardOpenTheirPages() throws Exception {
        MainActivityTeacher a = open("tchrao", "rao123");
        tap(a, R.id.timetable_ll);
        assertEquals("Home", text(a, R.id.toolbar_title));
        // The timetable card loads the web home URL under the "Home" title.
        assertEquals(a.getString(R.string.web_home_url), shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());

        tap(a, R.id.events_icon);
        assertEquals("Events", text(a, R.id.toolbar_title));
        assertTrue(page(a) instanceof Fragment_Events);

        tap(a, R.id.remarks_icon);
        // The remarks icon in the bottom bar opens the Placement web page.
        assertEquals("Placement", text(a, R.id.toolbar_title));
        assertTrue(page(a) instanceof Fragment_Web_View);
        assertEquals(a.getString(R.string.web_placement_url), shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());

        tap(a, R.id.home_icon);
        assertTrue(page(a) instanceof Fragment_TeacherDashboard);
        // Returning home rebuilds the dashboard with its counts.
        assertEquals("2", text(a, R.id.hw_count));
    }

    /** Issue 17, find 11: a screen destroyed without the exit or logout confirmation (here by a rotation) takes its receiver along. */
    @Test
    public void reminderFlagOpensTheRemindersAndExitFinishes() throws Exception {
        // The reminder_flag extra "true" makes the screen open on the reminders page.
        Intent intent = login("1003", "tchrao", "rao123").putExtra("reminder_flag", "true");
        ActivityController<MainActivityTeacher> screen = Robolectric.buildActivity(MainActivityTeacher.class, intent).setup();
        MainActivityTeacher a = screen.recreate().get();
        settle();
        // After the rotation exactly one "reload" receiver is registered, so the destroyed
        // screen's receiver was removed.
        assertEquals(1, shadowOf(a.getApplication()).getReceiversForIntent(new Intent("reload")).size());
        assertTrue(page(a) instanceof Fragment_My_Reminders);
        assertEquals("My Reminders", text(a, R.id.toolbar_title));

        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming the exit dialog finishes the screen.
        assertTrue(a.isFinishing());
    }

    /** Issue 17, find 14: a failed upload (here the FTP login fails) says so and keeps the picture; then one that succeeds. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profilePictureIsCroppedUploadedAndRecorded() throws Exception {
        MainActivityTeacher a = open("tchrao", "rao123");
        drawer(a, R.id.profile);
        SharedPreferences pref = a.getSharedPreferences(a.getString(R.string.spref_name), 0);
        String password = pref.getString("ftp_password", ""), before = Teacher.getImage_path();
        // The real password is kept so it can be restored; a wrong one makes the first upload
        // fail.
        pref.edit().putString("ftp_password", "wrong").commit();
        cropAndUpload(a);
        waitUntil(() -> "FTP login failed".equals(ShadowToast.getTextOfLatestToast()));
        // The failed upload leaves the stored image path unchanged.
        assertEquals(before, Teacher.getImage_path());
        pref.edit().putString("ftp_password", password).commit();
        cropAndUpload(a);
        waitUntil(() -> "Profile picture updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        String name = Teacher.getImage_path();
        assertTrue(name.startsWith("cropped"));
        assertEquals(name, pref.getString("image_path", ""));
        assertTrue(get("files/ProfilePic/" + name).length() > 0);
        // On success, the new name starts with "cropped", is stored in the preferences, exists on
        // the server and appears in the login reply.
        assertTrue(get("teacher/Account/Login?UserName=tchrao&Password=rao123").contains(name));
    }

    /** Header picture -> "Choose from Library" -> a picked PNG -> the cropper stand-in -> back to the screen. */
    static void cropAndUpload(MainActivityTeacher a) throws Exception {
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.imageView_round).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the chooser is "Choose from Library".
        shadowOf(choose).clickOnItem(1);
        File photo = new File(a.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A 40x30 PNG is written so the cropper has a real image to decode.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // -1 is Activity.RESULT_OK, returned with the PNG's URI as the gallery pick.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, -1, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The cropper is run as a real activity from the intent the screen started, and its result
        // code and intent are fed back to the screen.
        shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        settle();
    }

    @Test
    public void logoutDeregistersTheSentTokenAndReturnsToLogin() throws Exception {
        MainActivityTeacher a = open("tchrao", "rao123");
        a.getSharedPreferences(a.getString(R.string.spref_name), 0).edit().putBoolean("sentTokenToServer", true).commit();
        // The token flag is set and earlier started services are cleared, so the next started
        // service can only come from logout.
        shadowOf(a).clearStartedServices();
        drawer(a, R.id.logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(a.isFinishing());
        assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("false", a.getSharedPreferences(a.getString(R.string.spref_name), 0).getString("isLogin", ""));
        // Logout also clears the stored timetable, so Monday has no lectures left.
        assertEquals(0, new DbHandler(a).getTimeTableOfDay("Monday").size());
        assertEquals(DeRegistrationIntentService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
    }
}
