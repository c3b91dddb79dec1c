/*
 * Drives the Login screen under Robolectric against the test school server and checks what each
 * role's login leaves behind: preferences, rows in DbHandler's database, the user's FTP folder and
 * the intent for that role's home screen. Other tests check the toasts for missing fields, a wrong
 * code, user or password, a connection lost midway, and forgot password. Screens are built with
 * typeIn and read with tap or SchoolTest.login, both of which poll the main looper until the
 * result appears.
 */
package com.sellanex.nicm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.sellanex.nicm.R;
import com.sellanex.nicm.SchoolTest;
import com.sellanex.nicm.activity.Login;
import com.sellanex.nicm.activity.MainActivityParent;
import com.sellanex.nicm.activity.MainActivityPrincipal;
import com.sellanex.nicm.activity.MainActivityTeacher;
import com.sellanex.nicm.databaseHandlers.DbHandler;
import com.sellanex.nicm.dlogic.ChildData;
import com.sellanex.nicm.dlogic.TimeTableData;
import com.sellanex.nicm.support.SchoolHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Issue 4, jobs A4-A8: logging in per role, the errors Login checks, forgot password. */
public class LoginTest extends SchoolTest {

    static SharedPreferences prefs() {
        // Reads the app's preference file by its literal name; mode 0 is private.
        return RuntimeEnvironment.getApplication().getSharedPreferences("nicm_prefs", 0);
    }

    private static String user(DbHandler db) {
        // Only the first row is returned, as user_name|name|role, or null when the table is empty;
        // the cursor is closed either way.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT user_name, name, role FROM users", null);
        String row = c.moveToFirst() ? c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) : null;
        c.close();
        return row;
    }

    @Test
    public void teacherLoginStoresProfileClassesAndTimetableAndOpensTeacherHome() throws Exception {
        Intent intent = login("1003", "tchrao", "rao123");
        assertEquals(MainActivityTeacher.class.getName(), intent.getComponent().getClassName());
        assertEquals("false", intent.getStringExtra("reminder_flag"));
        SharedPreferences p = prefs();
        // Eight preference values joined with | so a single failure message shows every mismatch.
        assertEquals("Teacher|Suresh Rao|11|true|1003|localhost|Green Valley High School|2", p.getString("role_name", "")
                + "|" + p.getString("teacher_name", "") + "|" + p.getString("teacher_id", "") + "|" + p.getString("isLogin", "")
                + "|" + p.getString("school_code", "") + "|" + p.getString("ftp_host_name", "")
                + "|" + p.getString("school_name", "") + "|" + p.getString("class_teacher_count", ""));
        // Checks only that the plain password is absent, not the exact stored form.
        assertFalse(p.getString("password", "").contains("rao123"));  // kept as a hash (issue 16, find 1)
        DbHandler db = new DbHandler(RuntimeEnvironment.getApplication());
        assertEquals("tchrao|Suresh Rao|Teacher", user(db));
        // The teacher API path is the server on port 18080 plus /s/<school code>/teacher/.
        assertEquals("http://localhost:18080/s/1003/teacher/", db.getTeacherApiPath());
        assertEquals(2, db.getMyClasses().size());
        // Standard and division are separate preferences, joined here to read 8 B.
        assertEquals("8 B", p.getString("ClsTchrStandard", "") + " " + p.getString("ClsTchrDivision", ""));
        int lectures = 0, free = 0;
        // Sunday is not checked.
        for (String day : new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"})
            for (TimeTableData t : db.getTimeTableOfDay(day)) {
                // Free periods carry empty teacher, class and subject ids, so the joined string is
                // just the two separators; every other period belongs to teacher 11.
                if (t.getSubjectName().equals("Free Period"))
                    assertEquals("||", t.getTeacherId() + "|" + t.getStdDivId() + "|" + t.getSubjectId());
                else
                    assertEquals("11", t.getTeacherId());
                lectures++;
                free += t.getSubjectName().equals("Free Period") ? 1 : 0;
            }
        // The week needs at least one free period and at least one real lecture.
        assertTrue(lectures > free && free > 0);
        // The folder is made on a background thread, so the test polls until folder_created turns
        // true.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return prefs().getString("folder_created", "").equals("true");
            }
        });
        // The server keeps school 1003's FTP root under target/school-files, so the user's folder
        // appears there.
        assertTrue(new File("target/school-files/1003/tchrao").isDirectory());

        // The intent Login produced is replayed to open the home screen, whose toolbar title reads
        // Home.
        MainActivityTeacher home = Robolectric.buildActivity(MainActivityTeacher.class, intent).setup().get();
        assertEquals("Home", ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void parentLoginStoresChildrenAndOpensParentHome() throws Exception {
        Intent intent = login("1003", "ptsharma", "sharma123");
        assertEquals(MainActivityParent.class.getName(), intent.getComponent().getClassName());
        assertEquals("false", intent.getStringExtra("reminder_flag"));
        assertEquals("Parents", prefs().getString("role_name", ""));
        DbHandler db = new DbHandler(RuntimeEnvironment.getApplication());
        // A parent's user row stores the name parent and the role Parents.
        assertEquals("ptsharma|parent|Parents", user(db));
        ArrayList<ChildData> children = db.getMyChildrens();
        assertEquals(2, children.size());
        // Children come back in stored order; the first is checked field by field.
        ChildData aarav = children.get(0);
        assertEquals("Aarav Sharma|101|3|8 A|Pune", aarav.getStudent_name() + "|" + aarav.getStd_div_roll_id() + "|"
                + aarav.getStd_div_id() + "|" + aarav.getStd_div_name() + "|" + aarav.getCity_name());
        assertEquals("Diya Sharma", children.get(1).getStudent_name());
        // standardid holds the standard of the second child, Diya.
        assertEquals(children.get(1).getStd_id(), prefs().getString("standardid", ""));

        MainActivityParent home = Robolectric.buildActivity(MainActivityParent.class, intent).setup().get();
        assertEquals("Home", ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void principalLoginStoresPrincipalAndOpensPrincipalHome() throws Exception {
        Intent intent = login("1003", "prmenon", "menon123");
        assertEquals(MainActivityPrincipal.class.getName(), intent.getComponent().getClassName());
        assertEquals("Principal|Dr. Asha Menon|1", prefs().getString("role_name", "") + "|"
                + prefs().getString("teacher_name", "") + "|" + prefs().getString("teacher_id", ""));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return prefs().getString("folder_created", "").equals("true");
            }
        });
        // The principal gets an FTP folder too, named after the user.
        assertTrue(new File("target/school-files/1003/prmenon").isDirectory());
        // Only checks that the principal's home opens without throwing.
        Robolectric.buildActivity(MainActivityPrincipal.class, intent).setup();
    }

    static Login typeIn(String schoolCode, String user, String password) {
        // A fresh Login with its three fields filled but nothing tapped.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.school_code)).setText(schoolCode);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        return login;
    }

    /** Taps the button and waits for a toast; returns its text with the login still on screen. */
    static String tap(Activity login, int button) throws Exception {
        // Reset first, so a toast from an earlier tap cannot end the wait.
        ShadowToast.reset();
        login.findViewById(button).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        // No started activity means the login screen stayed put.
        assertNull(shadowOf(login).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginRefusesMissingFieldsAndWrongCodeUserOrPrefix() throws Exception {
        assertEquals("Please provide the school code", tap(typeIn("", "tchrao", "rao123"), R.id.login_btn));
        assertEquals("Please provide the username.", tap(typeIn("1003", "", "rao123"), R.id.login_btn));
        assertEquals("Please provide the password.", tap(typeIn("1003", "tchrao", ""), R.id.login_btn));
        // Code 999 is not a school the server knows.
        assertEquals("Invalid School Code", tap(typeIn("999", "tchrao", "rao123"), R.id.login_btn));
        Login wrong = typeIn("1003", "tchrao", "wrong");
        assertEquals("Invalid username or password", tap(wrong, R.id.login_btn));
        // A wrong password leaves isLogin false and empties the password field for a retry.
        assertEquals("false", prefs().getString("isLogin", ""));
        assertEquals("", ((EditText) wrong.findViewById(R.id.password)).getText().toString());
        // User names with no known role prefix (raouser) or only a prefix (pt) are refused with
        // the same toast.
        assertEquals("Please enter valid username", tap(typeIn("1003", "raouser", "rao123"), R.id.login_btn));
        // The progress dialog from the refused attempt has been closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Please enter valid username", tap(typeIn("1003", "pt", "rao123"), R.id.login_btn));
    }

    /** Issue 16, finds 8, 17, 18: a request that fails during login or forgot password says so and frees the screen. */
    @Test
    public void aConnectionLostDuringLoginOrForgotPasswordIsShown() throws Exception {
        // finally restarts the server even when an assertion fails, so later tests find it
        // running.
        try {
            // The server stops at the first reply, so the login's first request fails.
            assertEquals("Connection refused", tapAndLoseConnectionAt(1, typeIn("1003", "tchrao", "rao123").findViewById(R.id.login_btn)));
            startServer();
            Login teacher = typeIn("1003", "tchrao", "rao123");
            // Stopping at the second reply: login got past its first request yet still opens no
            // home screen.
            assertEquals("Connection refused", tapAndLoseConnectionAt(2, teacher.findViewById(R.id.login_btn)));
            assertNull(shadowOf(teacher).getNextStartedActivity());
            // the server is still down
            assertEquals(teacher.getString(R.string.no_working_internet_msg), tap(typeIn("1003", "tchrao", ""), R.id.forgot_btn));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            startServer();
        }
    }

    @Test
    public void forgotPasswordAsksTheSchoolsServerToSendIt() throws Exception {
        // Clears the static teacher path so forgot password has to find the school's server
        // without it.
        SchoolHelper.teacher_api_path = null;  // as in a fresh start: only the main screens fill it
        assertEquals("Your password has been sent to your registered mobile number and email id",
                tap(typeIn("1003", "ptsharma", ""), R.id.forgot_btn));
        // An unknown user name gets its own toast.
        assertEquals("Invalid username", tap(typeIn("1003", "ptnobody", ""), R.id.forgot_btn));
    }
}
