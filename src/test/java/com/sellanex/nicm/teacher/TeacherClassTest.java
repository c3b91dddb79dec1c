/*
 * Tests a teacher's class work through the screens: attendance lists, student leaves, homework and
 * remarks sent to parents, PT Connect messages, and monthly attendance reports. Expected values
 * come either from replies fetched with get() or from what a parent account then sees. attach
 * writes a cache file and returns its URI as the picker's result, removeAttachment clicks the
 * remove button on one rendered attachment row, and parentPage logs in as the parent and returns
 * the texts of a list. The tests move between screens with tap, drawer and pick, and follow each
 * started activity with next().
 */
package com.sellanex.nicm.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sellanex.nicm.R;
import com.sellanex.nicm.activity.AttendanceCalendar;
import com.sellanex.nicm.activity.AttendanceList;
import com.sellanex.nicm.activity.AttendanceMonth;
import com.sellanex.nicm.activity.Leave;
import com.sellanex.nicm.activity.MainActivityParent;
import com.sellanex.nicm.activity.MainActivityTeacher;
import com.sellanex.nicm.fragments.Fragment_Class_Report;
import com.sellanex.nicm.fragments.Fragment_Class_Student_Report;
import com.sellanex.nicm.fragments.Fragment_Leave;
import com.sellanex.nicm.fragments.Fragment_PTC_ClassTeacher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/** Teacher jobs D2-D5, D8, D9, D18-D20 of ref/jobs.md A.4: attendance, leaves, homework, remarks, PT Connect, reports. */
public class TeacherClassTest extends TeacherScreens {

    /** Picks a file in the composing screen (the user has granted reading files). */
    static void attach(Activity a, String name) throws Exception {
        // The file's text is "content of <name>", which is what the homework test later expects to
        // read back from the server, for example "content of poem.txt".
        File f = new File(a.getCacheDir(), name);
        FileWriter w = new FileWriter(f);
        w.write("content of " + name);
        w.close();
        // Permission is granted before the click, so the attach button goes straight to the file
        // picker.
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(R.id.attach_btn).performClick();
        // Answers the activity the attach button started for a result with RESULT_OK and the
        // file's URI, the way a file picker would.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(f)));
    }

    static void removeAttachment(Activity attachments, int position) {
        ListView lv = (ListView) attachments.findViewById(R.id.attachment_rcv);
        // getView with no view to reuse builds a fresh row for that position; clicking its remove
        // button removes the attachment at that position.
        lv.getAdapter().getView(position, null, lv).findViewById(R.id.attachment_remove).performClick();
    }

    /** The rows of a list on the parent ptsharma's screen (child Aarav of 8 A), opened from the bottom bar or by type. */
    static String parentPage(int icon, String type, int listId) throws Exception {
        Intent intent = login("1003", "ptsharma", "sharma123");
        // Logging in with this account must lead to the parent's main screen, or the page read
        // below would be wrong.
        assertEquals(MainActivityParent.class.getName(), intent.getComponent().getClassName());
        // A type extra chooses the page the parent screen opens on, for example "ptc" for the
        // message inbox.
        if (type != null) intent.putExtra("type", type);
        MainActivityParent p = Robolectric.buildActivity(MainActivityParent.class, intent).setup().get();
        settle();
        // An icon of 0 means staying on the page the screen opened on.
        if (icon != 0) tap(p, icon);

        return texts(list(p, listId));
    }

    @Test
    public void attendanceFromTheBottomBarAndTheClassTileListsPastLectures() throws Exception {
        MainActivityTeacher a = open("tchrao", "rao123");
        tap(a, R.id.attendance_icon);
        assertEquals("Attendance", text(a, R.id.toolbar_title));
        // The attendance page must list exactly as many class-subject rows as the server returns
        // for teacher 11.
        assertEquals(new JSONArray(get("teacher/ClassSubject/List?teacherId=11")).length(), list(a, R.id.class_subject_rcv).getAdapter().getItemCount());
        // The second row (index 1) is expected to be class 8 B.
        assertTrue(texts(row(a, R.id.class_subject_rcv, 1)).contains("8 B"));

        tap(a, R.id.home_icon);
        // The date-attendance tile on the home page opens the subject list for the dashboard's
        // class, 8 A.
        tap(a, R.id.date_attendance_ll);
        Activity subjects = next(a);
        assertEquals("8 A", text(subjects, R.id.att_class_title));
        assertEquals(1, list(subjects, R.id.class_subject_rcv).getAdapter().getItemCount());
        row(subjects, R.id.class_subject_rcv, 0).performClick();
        Activity lectures = next(subjects);
        assertTrue(lectures instanceof AttendanceList);
        assertEquals("8 A - Mathematics", text(lectures, R.id.att_class_title));
        // The lecture total must equal the number of past attendance entries the server returns
        // for subject 2 of division 3.
        int held = new JSONArray(get("teacher/Attendance/PastAttendance?Teacher_RegistrationID=11&SubjectID=2&StandardDivId=3")).length();
        assertEquals("Total Lectures : " + held, text(lectures, R.id.total_lec_tv));
        // Each lecture row is a dd/MM/yyyy date on one line and a 12-hour start-to-end time range
        // on the next.
        assertTrue(texts(row(lectures, R.id.lectures_rcv, 0)).matches("(?s)\\d\\d/\\d\\d/\\d{4}\n\\d\\d:\\d\\d [AP]M - \\d\\d:\\d\\d [AP]M\n"));
    }

    @Test
    public void studentLeavesOpenTheClassLeaveCalendar() throws Exception {
        MainActivityTeacher a = open("tchrao", "rao123");
        drawer(a, R.id.leave_app);
        assertEquals("Student Leaves", text(a, R.id.toolbar_title));
        ListView classes = (ListView) a.findViewById(R.id.list_lv);
        // This teacher has two classes to choose from on the leave page.
        assertEquals(2, classes.getAdapter().getCount());
        pick(classes, 0);
        Activity leave = next(a);
        assertEquals("8 A", text(leave, R.id.std_div_class));
        String today = texts(row(leave, R.id.leave_rcv, 0));
        // The first leave row must name the student, the reason and the "Not acknowledged" status.
        assertTrue(today, today.contains("Aarav") && today.contains("Fever") && today.contains("Not acknowledged"));

        // Opened offline, the month arrows load once the network is back.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The same class is opened again with no network, to check that the calendar can load
        // later.
        shadowOf(cm).setActiveNetworkInfo(null);
        pick(classes, 0);
        Activity offline = next(a);
        assertEquals(a.getString(R.string.no_working_internet_msg), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);
        // The calendar picker's first child holds the month controls; children 2 and 0 are
        // clicked, with settle after each.
        ViewGroup arrows = (ViewGroup) ((ViewGroup) offline.findViewById(R.id.robotoCalendarPicker)).getChildAt(0);
        arrows.getChildAt(2).performClick();
        settle();
        arrows.getChildAt(0).performClick();
        settle();
        // After the two arrow clicks, the offline-opened screen must show the same first row seen
        // online, proving it loaded once the network returned.
        assertEquals(today, texts(row(offline, R.id.leave_rcv, 0)));

        MainActivityTeacher das = open("tchdas", "das123");
        drawer(das, R.id.leave_app);
        // For the second teacher, the leave drawer item opens Fragment_Leave.
        assertTrue(das.getSupportFragmentManager().getFragments().get(0) instanceof Fragment_Leave);
        pick((ListView) das.findViewById(R.id.list_lv), 0);
        Intent opened = shadowOf(das).getNextStartedActivity();
        assertEquals(Leave.class.getName(), opened.getComponent().getClassName());
        // Picking the first class starts the Leave screen for division id "5", passed as a string
        // extra.
        assertEquals("5", opened.getStringExtra("std_div_id"));
    }

    @Test
    public void homeworkWithAttachmentsReachesTheParent() throws Exception {
        MainActivityTeacher a = open("tchrao", "rao123");
        tap(a, R.id.hw_stats_ll);
        assertEquals("Homework", text(a, R.id.toolbar_title));
        pick((ListView) a.findViewById(R.id.list_lv), 0);
        Activity hw = next(a);
        assertEquals("8 A", text(hw, R.id.to_title));
        hw.findViewById(R.id.view_btn).performClick();
        // Viewing before anything is attached only toasts.
        assertEquals("No files attached", ShadowToast.getTextOfLatestToast());
        attach(hw, "map.txt");
        attach(hw, "poem.txt");
        hw.findViewById(R.id.view_btn).performClick();
        Activity files = next(hw);
        assertEquals("8 A", text(files, R.id.hw_class));
        removeAttachment(files, 0);
        // Removing row 0 (map.txt) leaves one attachment, poem.txt.
        assertEquals(1, ((ListView) files.findViewById(R.id.attachment_rcv)).getAdapter().getCount());

        hw.findViewById(R.id.send_btn).performClick();
        // Sending with subject and message still blank is refused.
        assertEquals("Please fill in all the fields", ShadowToast.getTextOfLatestToast());
        type(hw, R.id.subject_et, "Geography");
        type(hw, R.id.message_et, "Learn the poem by heart.");
        hw.findViewById(R.id.send_btn).performClick();
        settle();
        assertEquals("Sent successfully", ShadowToast.getTextOfLatestToast());
        // A successful send finishes the composing screen and uploads poem.txt with the content
        // attach wrote.
        assertTrue(hw.isFinishing());
        assertEquals("content of poem.txt", get("files/Attachments/poem.txt"));

        String parent = parentPage(R.id.homework_icon, null, R.id.list_rcv);
        assertTrue(parent, parent.contains("Geography") && parent.contains("Learn the poem by heart.\nAttachments: poem.txt"));
        // The parent sees the homework with poem.txt only; the removed map.txt never reaches them.
        assertFalse(parent.contains("map.txt"));
    }

    @Test
    public void homeworkIsNotPostedWhenAnAttachmentCannotBeUploaded() throws Exception {
        MainActivityTeacher a = open("tchrao", "rao123");
        tap(a, R.id.homework_icon);
        pick((ListView) a.findViewById(R.id.list_lv), 1);
        Activity hw = next(a);
        attach(hw, "gone.txt");
        // Deleting the picked file after attaching makes its upload fail at send time.
        new File(hw.getCacheDir(), "gone.txt").delete();
        type(hw, R.id.subject_et, "Computer");
        type(hw, R.id.message_et, "Bring a pen drive.");
        hw.findViewById(R.id.send_btn).performClick();
        settle();
        // A failed upload shows the no-internet toast, keeps the screen open and posts no homework
        // for division 4, roll 111.
        assertEquals(hw.getString(R.string.no_working_internet_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(hw.isFinishing());
        assertFalse(get("parent/Homework/List?StdDivId=4&StdDivRollId=111").contains("Bring a pen drive."));
    }

    @Test
    public void remarkReachesTheParentsRemarks() throws Exception {
        MainActivityTeacher a = open("tchrao", "rao123");
        tap(a, R.id.remarks_stats_ll);
        assertEquals("Remarks", text(a, R.id.toolbar_title));
        pick((ListView) a.findViewById(R.id.list_lv), 0);
        Activity remark = next(a);
        // Remarks have no attachments, so the attach button is hidden.
        assertEquals(View.GONE, remark.findViewById(R.id.attach_btn).getVisibility());
        type(remark, R.id.subject_et, "Conduct");
        type(remark, R.id.message_et, "Helped a classmate today.");
        remark.findViewById(R.id.send_btn).performClick();
        settle();
        assertEquals("Sent successfully", ShadowToast.getTextOfLatestToast());
        // The remark reaches division 3, roll 101 and not division 4, roll 111, so only the picked
        // class receives it.
        assertTrue(get("parent/Homework/Remarks?StdDivId=3&StdDivRollId=101").contains("Helped a classmate today."));
        assertFalse(get("parent/Homework/Remarks?StdDivId=4&StdDivRollId=111").contains("Helped a classmate today."));
    }

    @Test
    public void ptConnectMessageReachesTheParentsAndThePastMessages() throws Exception {
        MainActivityTeacher a = open("tchrao", "rao123");
        tap(a, R.id.message_stats_ll);
        assertEquals("PT Connect", text(a, R.id.toolbar_title));
        assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof Fragment_PTC_ClassTeacher);
        // The first recipient in the list is checked before the user chooses one.
        assertEquals(0, ((ListView) a.findViewById(R.id.to_lv)).getCheckedItemPosition());
        attach(a, "old.txt");
        a.findViewById(R.id.view_btn).performClick();
        Activity files = next(a);
        removeAttachment(files, 0);
        // Removing the only attachment toasts and closes the attachment screen.
        assertEquals("All files are removed", ShadowToast.getTextOfLatestToast());
        assertTrue(files.isFinishing());

        attach(a, "menu.txt");
        type(a, R.id.subject_et, "Picnic");
        type(a, R.id.message_et, "Bring lunch and a cap.");
        a.findViewById(R.id.send_btn).performClick();
        settle();
        assertEquals("Sent successfully", ShadowToast.getTextOfLatestToast());
        // After sending, the screen stays open with the subject field cleared.
        assertEquals("", text(a, R.id.subject_et));

        a.findViewById(R.id.past_btn).performClick();
        Activity past = next(a);
        assertEquals("PT Connect", text(past, R.id.toolbar_title));
        // The past-messages screen opens with the teachers tab shown in the enabled colour, yet
        // lists a message not sent by this teacher.
        assertEquals(past.getResources().getColor(R.color.enabled_tab_text_color), ((android.widget.Button) past.findViewById(R.id.teachers_btn)).getCurrentTextColor());
        assertTrue(texts(list(past, R.id.messages_rcv)).contains("Maths unit test 1"));
        tap(past, R.id.teachers_btn);
        // Switching tabs changes the list; the message just sent appears under the teachers tab.
        assertTrue(texts(list(past, R.id.messages_rcv)).contains("Bring lunch and a cap."));
        tap(past, R.id.students_btn);
        assertTrue(texts(list(past, R.id.messages_rcv)).contains("Annual Sports Day"));

        String inbox = parentPage(0, "ptc", R.id.messages_rcv);
        assertTrue(inbox, inbox.contains("Picnic") && inbox.contains("menu.txt"));
        // The parent's inbox shows the message with menu.txt but not old.txt, which was removed
        // before sending.
        assertFalse(inbox.contains("old.txt"));
    }

    @Test
    public void reportsShowTheClassMonthsAndTheStudentsOfAMonth() throws Exception {
        MainActivityTeacher a = open("tchrao", "rao123");
        tap(a, R.id.month_attendance_ll);
        assertEquals("Reports", text(a, R.id.toolbar_title));
        assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof Fragment_Class_Report);
        assertEquals("Class 8 A Attendance", text(a, R.id.list_title));
        JSONArray months = new JSONArray(get("teacher/Report/ClassMonths?stanDivId=3"));
        // One bar per month in the server's reply for division 3.
        assertEquals(months.length(), ((android.view.ViewGroup) a.findViewById(R.id.bars_ll)).getChildCount());
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // The students menu item must be visible for a class teacher.
        assertTrue(menu.findItem(R.id.students).isVisible());

        a.onOptionsItemSelected(menu.findItem(R.id.students));
        settle();
        assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof Fragment_Class_Student_Report);
        a.findViewById(R.id.list_title).performClick();
        // List position 10 selects November, month 11, because the month list starts at 0 while
        // months are numbered from 1.
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.month_lv), 10);
        assertEquals(11, AttendanceMonth.month);
        assertTrue(text(a, R.id.list_title).startsWith("Class 8 A - November "));
        // The year is read from the last four characters of the list title.
        String year = text(a, R.id.list_title).substring(text(a, R.id.list_title).length() - 4);
        JSONObject first = new JSONArray(get("teacher/Report/StudentMonth?stanDivId=3&month=11&year=" + year)).getJSONObject(0);
        ListView students = (ListView) a.findViewById(R.id.list_lv);
        // Each student row is a numbered name followed by P, A, L and HD counts separated by three
        // spaces, taken from the first entry of the server's reply.
        assertEquals("1. Aarav Sharma\nP " + first.getInt("P") + "   A " + first.getInt("A") + "   L " + first.getInt("L")
                + "   HD " + first.getInt("HD"), students.getAdapter().getItem(0));
        pick(students, 0);
        Intent calendar = shadowOf(a).getNextStartedActivity();
        assertEquals(AttendanceCalendar.class.getName(), calendar.getComponent().getClassName());
        // The calendar is opened with the student's roll id and present count as string extras.
        assertEquals("101", calendar.getStringExtra("std_div_roll_id"));
        assertEquals(String.valueOf(first.getInt("P")), calendar.getStringExtra("p"));

        a.onOptionsItemSelected(menu.findItem(R.id.my_class));
        settle();
        // The my_class item switches back to the class report page.
        assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof Fragment_Class_Report);
    }
}
