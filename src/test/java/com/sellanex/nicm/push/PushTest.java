/*
 * Tests token registration, push sending and opening, and the timetable widget by driving the
 * app's real activities and services under Robolectric. The helpers read the app preferences and
 * the "firebase_messaging" topic set, run the last-started IntentService after checking its class,
 * switch the active network, and send a push through Login's hidden sender screen. After sending,
 * pushAndOpen builds a NotificationViewer from the posted notification's content intent. Each test
 * chains these steps: log in, run RegistrationIntentService, push and open, then check the screen
 * the open button starts or the text the widget shows. Call order matters because runStarted takes
 * services off a queue one at a time.
 */
package com.sellanex.nicm.push;

import static com.sellanex.nicm.principal.PrincipalTest.tapDialog;
import static com.sellanex.nicm.principal.PrincipalTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellanex.nicm.R;
import com.sellanex.nicm.SchoolTest;
import com.sellanex.nicm.activity.Login;
import com.sellanex.nicm.activity.MainActivityParent;
import com.sellanex.nicm.activity.MainActivityPrincipal;
import com.sellanex.nicm.activity.MainActivityTeacher;
import com.sellanex.nicm.activity.NotificationViewer;
import com.sellanex.nicm.activity.PushNotificationSender;
import com.sellanex.nicm.fcm.DeRegistrationIntentService;
import com.sellanex.nicm.fcm.MyInstanceIDListenerService;
import com.sellanex.nicm.fcm.RegistrationIntentService;
import com.sellanex.nicm.fragments.Fragment_MyHomework;
import com.sellanex.nicm.widgets.TimeTableWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.Callable;

/** Issue 9: token registration, push sending and receiving, NotificationViewer, reminders, the widget. */
public class PushTest extends SchoolTest {
    /**
     * Robolectric's application for the running test, shared by every helper below.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; this file holds the sentTokenToServer flag and the
        // isLogin string ("true"/"false") that the tests assert on.
        return app.getSharedPreferences(app.getString(R.string.spref_name), 0);
    }

    private HashSet<String> topics() {
        // The set is copied because the one returned by getStringSet must not be modified. The
        // default empty set makes a missing entry compare equal to an empty topic set.
        return new HashSet<>(app.getSharedPreferences("firebase_messaging", 0).getStringSet("topics", new HashSet<String>()));
    }

    /** Runs the service the app started last, which must be of the given class. */
    private <T extends IntentService> void runStarted(Class<T> service) {
        // getNextStartedService removes the service from the queue, so each start can be run only
        // once and two runStarted calls need two starts.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Checking the class name first makes the test fail here if some other service was started
        // first, instead of running the wrong one.
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so the preference writes it
        // makes are visible on the very next line.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
    }

    private void setOnline(NetworkInfo network) {
        // Changes what getActiveNetworkInfo returns to the app; passing null makes the app's
        // network check see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /** Sends a push of the given type from Login's hidden screen and opens the notification it gives. */
    private NotificationViewer pushAndOpen(int typeIndex, String message) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Sixteen taps on the logo are what make Login start the sender screen, which is then read
        // from Login's started-activity queue.
        for (int i = 0; i < 16; i++) login.findViewById(R.id.logo).performClick();
        PushNotificationSender sender = Robolectric.buildActivity(PushNotificationSender.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ((Spinner) sender.findViewById(R.id.push_type_spinner)).setSelection(typeIndex);
        ((EditText) sender.findViewById(R.id.push_message)).setText(message);
        sender.findViewById(R.id.push_send_btn).performClick();
        // The first posted notification whose content text equals the message is chosen, so
        // earlier pushes in the same test do not match unless their text repeats.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (message.equals(shadowOf(n).getContentText())) {
                // The saved intent inside the notification's PendingIntent is what tapping the
                // notification would launch, so building the viewer from it reproduces that tap.
                NotificationViewer viewer = Robolectric.buildActivity(NotificationViewer.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
                // The viewer's toolbar must show the notification's title, for example
                // "Assignment" for spinner index 3.
                assertEquals(shadowOf(n).getContentTitle(), ((TextView) viewer.findViewById(R.id.toolbar_title)).getText());
                return viewer;
            }
        // Reached when no notification carries the message text.
        throw new AssertionError("no notification " + message);
    }

    private static Intent open(NotificationViewer viewer) {
        viewer.findViewById(R.id.notification_open_btn).performClick();
        // Gives back the activity the viewer's open button started, for the caller to build or
        // inspect.
        return shadowOf(viewer).getNextStartedActivity();
    }

    /** Title, date and message of every reminder listed on the activity's reminders page. */
    private static String reminders(Activity a) {
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.my_notes_elv);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getGroupCount(); i++)
            sb.append(texts(adapter.getGroupView(i, true, null, list))).append(texts(adapter.getChildView(i, 0, true, null, list))).append("\n");
        return sb.toString();
    }

    private static String widgetText(AppWidgetManager manager, int id) {
        // Reads the widget_lectures text from the views the manager last applied to this widget
        // id, so it reflects the most recent widget update.
        return ((TextView) shadowOf(manager).getViewFor(id).findViewById(R.id.widget_lectures)).getText().toString();
    }

    @Test
    public void tokenIsRegisteredAfterLoginAndOnRefreshAndDroppedAtLogout() throws Exception {
        MainActivityPrincipal main = loginAndOpen(MainActivityPrincipal.class, "prmenon", "menon123");
        // Login starts the registration service; running it sends the token and subscribes the
        // topics checked below.
        runStarted(RegistrationIntentService.class);
        assertTrue(prefs().getBoolean("sentTokenToServer", false));
        // After this login the topics must be exactly these two, with no extra ones left behind.
        assertEquals(new HashSet<>(java.util.Arrays.asList("school1003", "school_stuff")), topics());

        // A token refresh must start RegistrationIntentService again, and runStarted checks that
        // it did.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        runStarted(RegistrationIntentService.class);
        assertTrue(prefs().getBoolean("sentTokenToServer", false));

        // The current network is saved here so it can be restored after the offline logout
        // attempt.
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setOnline(null);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.logout));
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // Offline, the confirmed logout only shows the no-internet toast and isLogin stays "true".
        assertEquals(app.getString(R.string.no_working_internet_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("true", prefs().getString("isLogin", ""));

        setOnline(network);
        // Confirms logout again now that the network is back, which this time logs out and starts
        // deregistration.
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("false", prefs().getString("isLogin", ""));
        runStarted(DeRegistrationIntentService.class);
        // A successful deregistration clears sentTokenToServer and removes every subscribed topic.
        assertTrue(!prefs().getBoolean("sentTokenToServer", true));
        assertTrue(topics().isEmpty());
        // The server no longer holds the token, so a second deregistration is refused.
        Robolectric.buildIntentService(DeRegistrationIntentService.class, new Intent()).create().handleIntent();
        // The refused run leaves the flag set to true, the opposite of the successful run above.
        assertTrue(prefs().getBoolean("sentTokenToServer", false));
    }

    @Test
    public void homeworkPushOpensTheParentsHomeworkAndIsKeptAmongTheReminders() throws Exception {
        login("1003", "ptsharma", "sharma123");
        // The registration run gives the device a token before any push is sent.
        runStarted(RegistrationIntentService.class);

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        for (int i = 0; i < 16; i++) login.findViewById(R.id.logo).performClick();
        PushNotificationSender sender = Robolectric.buildActivity(PushNotificationSender.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // Sending with the message box empty must only toast and post no notification at all.
        sender.findViewById(R.id.push_send_btn).performClick();
        assertEquals("Please enter the message.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        // Spinner index 3 is the homework type, which the viewer titles "Assignment".
        NotificationViewer viewer = pushAndOpen(3, "Finish exercise 4 by Monday.");
        assertEquals("Assignment", ((TextView) viewer.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Finish exercise 4 by Monday.", ((TextView) viewer.findViewById(R.id.notification_message)).getText().toString());
        MainActivityParent parent = Robolectric.buildActivity(MainActivityParent.class, open(viewer)).setup().get();
        // The parent screen opened from the notification must start on the homework page.
        assertTrue(parent.getSupportFragmentManager().getFragments().get(0) instanceof Fragment_MyHomework);

        // Index 5 is the "Result" type; its open button leads to the reminders page checked below.
        Intent reminders = open(pushAndOpen(5, "Term results are out."));
        parent = Robolectric.buildActivity(MainActivityParent.class, reminders).setup().get();
        assertEquals("My Reminders", ((TextView) parent.findViewById(R.id.toolbar_title)).getText().toString());
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // Both pushes are kept as reminders dated today, with the newer "Result" listed above the
        // earlier "Assignment".
        assertEquals("Result|" + today + "|Term results are out.|\nAssignment|" + today + "|Finish exercise 4 by Monday.|\n", reminders(parent));
    }

    @Test
    public void staffOpenTheirRemindersAndNobodyLoggedInGetsLogin() throws Exception {
        login("1003", "prmenon", "menon123");
        runStarted(RegistrationIntentService.class);
        // Index 8 is the "Notice" type; for a principal, opening it leads to the principal's
        // reminders.
        Intent main = open(pushAndOpen(8, "School closes at noon."));
        MainActivityPrincipal principal = Robolectric.buildActivity(MainActivityPrincipal.class, main).setup().get();
        assertEquals("Notice|" + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + "|School closes at noon.|\n", reminders(principal));

        // commit writes synchronously, so the viewer built next already sees the logged-out state.
        prefs().edit().putString("isLogin", "false").commit();
        // Builds the viewer from a hand-made intent carrying only the type and message extras,
        // with no notification behind it.
        Intent nobody = open(Robolectric.buildActivity(NotificationViewer.class,
                new Intent().putExtra("type", "Notice").putExtra("message", "School closes at noon.")).setup().get());
        assertEquals(Login.class.getName(), nobody.getComponent().getClassName());
    }

    @Test
    public void widgetListsTodaysLecturesAfterTeacherLoginAndAsksToLogInAfterLogout() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Registers a widget instance of TimeTableWidget with its layout and returns the id that
        // widgetText reads.
        int id = shadowOf(manager).createWidget(TimeTableWidget.class, R.layout.widget_timetable);
        MainActivityTeacher teacher = loginAndOpen(MainActivityTeacher.class, "tchrao", "rao123");
        // The full weekday name in the default locale decides which result is expected below.
        String day = new SimpleDateFormat("EEEE").format(new Date());
        String lectures = widgetText(manager, id);
        // On Sunday the widget must say "No lectures today"; on any other day it must list this
        // teacher's "Mathematics (8 A)" lecture. The widget text is used as the failure message.
        assertTrue(lectures, day.equals("Sunday") ? lectures.equals("No lectures today") : lectures.contains("Mathematics (8 A)"));

        teacher.onNavigationItemSelected(((NavigationView) teacher.findViewById(R.id.nav_view)).getMenu().findItem(R.id.logout));
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // After the teacher logs out, the widget must ask the user to log in.
        assertEquals("Please login", widgetText(manager, id));
    }

    @Test
    public void widgetAsksToLogInAfterParentLogout() throws Exception {
        // C-12: the parent refreshes the widget before deleting the timetable; the widget goes by isLogin.
        final AppWidgetManager manager = AppWidgetManager.getInstance(app);
        final int id = shadowOf(manager).createWidget(TimeTableWidget.class, R.layout.widget_timetable);
        MainActivityParent parent = loginAndOpen(MainActivityParent.class, "ptsharma", "sharma123");
        // Polls until the widget has left "Please login", so the final assertion cannot pass just
        // because the widget never showed the parent's timetable.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !widgetText(manager, id).equals("Please login");
            }
        });
        parent.onNavigationItemSelected(((NavigationView) parent.findViewById(R.id.nav_view)).getMenu().findItem(R.id.logout));
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // The widget must be back to "Please login" once logout is confirmed.
        assertEquals("Please login", widgetText(manager, id));
    }
}
