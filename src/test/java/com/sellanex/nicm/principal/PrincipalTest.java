/*
 * Robolectric tests of MainActivityPrincipal: the home list of sections and the exit prompt, a
 * failed load after the screen is left, sending a PT Connect message with an attachment to a
 * picked section, and logout. A PT Connect message is followed to the teacher's past-messages
 * screen and the parent's Assessment inbox to check that it reached both. texts() flattens a view
 * tree, rows() binds every adapter position, and tapDialog() clicks a dialog button and runs the
 * main looper.
 */
package com.sellanex.nicm.principal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sellanex.nicm.R;
import com.sellanex.nicm.SchoolTest;
import com.sellanex.nicm.activity.Assessment_TeacherPastMsg;
import com.sellanex.nicm.activity.Attachments;
import com.sellanex.nicm.activity.Login;
import com.sellanex.nicm.activity.MainActivityParent;
import com.sellanex.nicm.activity.MainActivityPrincipal;
import com.sellanex.nicm.activity.MainActivityTeacher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Issue 8: the principal's home, My School, PT Connect to picked sections, logout. */
public class PrincipalTest extends SchoolTest {

    /** The texts of a view tree, "|"-separated. */
    public static String texts(View v) {
        // Each TextView adds its text plus "|"; ViewGroups add their children in order, and other
        // views add nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Waits for the list's adapter and returns every row's texts, one row a line. */
    @SuppressWarnings("unchecked")
    public static String rows(final RecyclerView rcv) throws Exception {
        // The adapter is set only when the data arrives, so rows waits for it before reading.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rcv.getAdapter() != null;
            }
        });
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rcv.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a fresh holder for each position instead of reading laid-out
            // children, so rows off screen are included; each row ends with "\n".
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rcv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            sb.append(texts(holder.itemView)).append("\n");
        }
        return sb.toString();
    }

    /** Taps the button of the dialog on screen (its listener runs through the main looper). */
    public static void tapDialog(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        // The button's listener posts its work, so the main looper is idled to run it before
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void select(MainActivityPrincipal a, int item) {
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void homeListsTheSchoolUnderThePrincipalsNameAndAsksBeforeExit() throws Exception {
        MainActivityPrincipal a = loginAndOpen(MainActivityPrincipal.class, "prmenon", "menon123");
        assertEquals("My School", title(a));
        assertEquals("Dr. Asha Menon|", texts(((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0)));
        // Two rows, each a section name, an empty TextView, then its grades and divisions.
        assertEquals("Middle School||8: A B|\nHigh School||9: A|\n", rows((RecyclerView) a.findViewById(R.id.class_rcv)));

        a.onBackPressed();
        // Negative keeps the activity open; the later positive tap finishes it.
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(!a.isFinishing());
        a.onBackPressed();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    /** Issue 19, find 13: My School's request fails after the principal has left the screen; nothing is shown, nothing crashes. */
    @Test
    public void mySchoolLeftBeforeItsFailedReplyArrivesDoesNotCrash() throws Exception {
        final ActivityController<MainActivityPrincipal> screen =
                Robolectric.buildActivity(MainActivityPrincipal.class, login("1003", "prmenon", "menon123"));
        // The server is stopped before setup, so the home request fails while leaveWhileLoading
        // takes the screen away.
        stopServer();
        try {
            leaveWhileLoading(screen, () -> screen.setup());
        } finally {
            // Restarted in finally, so later tests have a server even if this one fails.
            startServer();
        }
    }

    @Test
    public void ptConnectReachesTheTeachersAndParentsOfThePickedSection() throws Exception {
        MainActivityPrincipal a = loginAndOpen(MainActivityPrincipal.class, "prmenon", "menon123");
        select(a, R.id.pt_connect);
        assertEquals("PT Connect", title(a));
        final ListView to = (ListView) a.findViewById(R.id.to_lv);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return to.getAdapter() != null;
            }
        });
        // The list's items are the section names as strings.
        assertEquals("Middle School", to.getAdapter().getItem(0));
        assertEquals("High School", to.getAdapter().getItem(1));
        ((TextView) a.findViewById(R.id.subject_et)).setText("Parents meeting");
        ((TextView) a.findViewById(R.id.message_et)).setText("The meeting is on Monday at 10.");
        a.findViewById(R.id.send_btn).performClick();
        // Sending with no section checked fails at once with a toast, without waiting on the
        // server.
        assertEquals("Please select a section", ShadowToast.getTextOfLatestToast());

        File agenda = File.createTempFile("agenda", ".txt");
        Files.write(agenda.toPath(), "Agenda".getBytes());
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(R.id.attach_btn).performClick();
        // The temp file's URI is returned as the picker result, and view then opens Attachments
        // with the "ptconnect_principal" operation.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(agenda)));
        a.findViewById(R.id.view_btn).performClick();
        Intent review = shadowOf(a).getNextStartedActivity();
        assertEquals(Attachments.class.getName(), review.getComponent().getClassName());
        assertEquals("ptconnect_principal", review.getStringExtra("operation"));

        // Checking position 0 picks the first section, so this time the send goes to the server.
        to.setItemChecked(0, true);
        a.findViewById(R.id.send_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Sent successfully".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The upload is stored under the temp file's own name.
        HttpURLConnection file = (HttpURLConnection) new URL("http://localhost:18080/s/1003/files/Attachments/" + agenda.getName()).openConnection();
        assertEquals(200, file.getResponseCode());

        loginAndOpen(MainActivityTeacher.class, "tchrao", "rao123");
        Assessment_TeacherPastMsg past = Robolectric.buildActivity(Assessment_TeacherPastMsg.class).setup().get();
        // The students button shows the messages sent to students' parents; the row holds subject,
        // message, an empty field and the file name.
        past.findViewById(R.id.students_btn).performClick();
        assertTrue(rows((RecyclerView) past.findViewById(R.id.messages_rcv))
                .contains("Parents meeting|The meeting is on Monday at 10.||" + agenda.getName()));

        Intent parent = login("1003", "ptsharma", "sharma123").putExtra("type", "Assessment");
        MainActivityParent p = Robolectric.buildActivity(MainActivityParent.class, parent).setup().get();
        // The parent's Assessment inbox must list the message with the principal as sender.
        assertTrue(rows((RecyclerView) p.findViewById(R.id.messages_rcv)).contains("Dr. Asha Menon (Principal)|"));
        assertTrue(rows((RecyclerView) p.findViewById(R.id.messages_rcv)).contains("Parents meeting|The meeting is on Monday at 10."));
    }

    @Test
    public void logoutAsksThenReturnsToLogin() throws Exception {
        MainActivityPrincipal a = loginAndOpen(MainActivityPrincipal.class, "prmenon", "menon123");
        // Clears started services, so the check below sees only services started by logout.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        select(a, R.id.logout);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals("false", a.getSharedPreferences(a.getString(R.string.spref_name), 0).getString("isLogin", ""));
        assertNull("no token was sent, so nothing to deregister", shadowOf(a.getApplication()).getNextStartedService());
    }
}
