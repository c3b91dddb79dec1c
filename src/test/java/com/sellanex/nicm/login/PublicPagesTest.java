/*
 * Robolectric tests for the screens reachable without logging in: the icons on Login and
 * MainActivity, the SkippedLogin page each one opens, and the hidden logo shortcut. tap() clicks a
 * view and reads the intent that was started, either a browser address or a SkippedLogin title, so
 * each test can assert on a single string. The About tests talk to the test server that SchoolTest
 * controls and wait for its reply with waitUntil.
 */
package com.sellanex.nicm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellanex.nicm.R;
import com.sellanex.nicm.SchoolTest;
import com.sellanex.nicm.activity.Login;
import com.sellanex.nicm.activity.MainActivity;
import com.sellanex.nicm.activity.PushNotificationSender;
import com.sellanex.nicm.activity.SkippedLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Issue 4, jobs A1-A3 and A9: the public pages from Login's and MainActivity's icons, and the hidden push sender. */
public class PublicPagesTest extends SchoolTest {

    /**
     * ICONS and TITLES are parallel: ICONS[i] must open the page titled TITLES[i]. The first five
     * titles also index the pages array in otherTitlesShowTheirPageOfTheSchoolSite, so reordering
     * either array breaks that test too.
     */
    private static final int[] ICONS = {R.id.admission_icon, R.id.placement_icon, R.id.events_icon, R.id.notice_icon,
            R.id.holiday_icon, R.id.about_icon};
    private static final String[] TITLES = {"Admission", "Placement", "Events", "Notice", "Holiday", "About"};

    /** Taps the icon and returns what it started: the SkippedLogin Title, or the ACTION_VIEW address. */
    private static String tap(Activity screen, int icon) {
        screen.findViewById(icon).performClick();
        // getNextStartedActivity removes the intent from the queue, so each tap reads only its own
        // intent; if the click started nothing, next is null and the following line throws.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (Intent.ACTION_VIEW.equals(next.getAction())) return next.getDataString();
        // Any intent that is not a browser view must target SkippedLogin; only then is its "Title"
        // extra returned.
        assertEquals(SkippedLogin.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("Title");
    }

    private static void assertIconsOpenTheirTitles(Activity screen) {
        for (int i = 0; i < ICONS.length; i++) assertEquals(TITLES[i], tap(screen, ICONS[i]));
    }

    @Test
    public void loginIconsOpenThePublicPagesOrTheBrowser() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertIconsOpenTheirTitles(login);
        assertEquals("http://facebook.com/ExampleCollege/?fref=nf", tap(login, R.id.facebook_icon));
        assertEquals("https://www.instagram.com/explore/tags/examplecollege/", tap(login, R.id.instagram));
        // From here Robolectric accepts an intent only if some registered activity resolves it, so
        // no browser is found. The next taps show that the app then opens its own SkippedLogin
        // page titled after the site.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("Facebook", tap(login, R.id.facebook_icon));
        assertEquals("Instagram", tap(login, R.id.instagram));
    }

    @Test
    public void mainActivityIsALauncherWhoseButtonTogglesTheIconMenu() {
        boolean launcher = false;
        // Collects every activity that answers MAIN with the LAUNCHER category and sets the flag
        // if MainActivity is among them.
        for (ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0))
            launcher |= r.activityInfo.name.equals(MainActivity.class.getName());
        assertTrue(launcher);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View menu = home.findViewById(R.id.menu);
        // The icon menu starts hidden, and each fab click flips it between GONE and VISIBLE.
        assertEquals(View.GONE, menu.getVisibility());
        home.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertIconsOpenTheirTitles(home);
        assertEquals("Instagram", tap(home, R.id.instagram));
        assertEquals("http://facebook.com/ExampleInstitute/?fref=nf", tap(home, R.id.facebook_icon));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("Facebook", tap(home, R.id.facebook_icon));
        home.findViewById(R.id.fab).performClick();
        assertEquals(View.GONE, menu.getVisibility());

        // The menu is opened on the old instance. Because one fab tap on the new instance shows
        // it, the open state was not carried over.
        home.findViewById(R.id.fab).performClick();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();  // launched again, menu left open
        home.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.menu).getVisibility());
    }

    private static Activity open(String title) {
        return Robolectric.buildActivity(SkippedLogin.class, new Intent().putExtra("Title", title)).setup().get();
    }

    @Test
    public void aboutShowsTheSchoolDetailsFromItsServer() throws Exception {
        final Activity about = open("About");
        assertEquals("About", ((TextView) about.findViewById(R.id.toolbar_title)).getText().toString());
        // The details come from the server asynchronously, so the test polls until the school name
        // is filled in before reading the other fields.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) about.findViewById(R.id.school_name)).getText().length() > 0;
            }
        });
        // Joins the six fields with a trailing "|" each, so one assertion checks their values and
        // their order.
        String shown = "";
        for (int id : new int[]{R.id.school_name, R.id.principal_name, R.id.address, R.id.contact, R.id.email_id, R.id.web_address})
            shown += ((TextView) about.findViewById(id)).getText() + "|";
        assertEquals("Green Valley High School|Dr. Asha Menon|12 Lake Road, Kothrud, Pune 411038|0201234567|"
                + "office@greenvalley.example|www.greenvalley.example|", shown);
    }

    /** Issue 18: a failed About request frees the screen and says why; a reply reaching a left About page keeps the app. */
    @Test
    public void aboutFreesTheScreenWhenItsRequestFailsAndSurvivesBeingLeft() throws Exception {
        // With the server down, the request fails and its toast should report the refused
        // connection; finally restarts the server so later tests still have it.
        stopServer();
        try {
            open("About");
            waitLoaded();
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("refused"));
        } finally {
            startServer();
        }
        final ActivityController<SkippedLogin> about =
                Robolectric.buildActivity(SkippedLogin.class, new Intent().putExtra("Title", "About"));
        // A fresh About page is built here, and its setup runs inside leaveWhileLoading, so the
        // page is left while its request is still pending.
        leaveWhileLoading(about, () -> about.setup());
    }

    @Test
    public void otherTitlesShowTheirPageOfTheSchoolSite() throws Exception {
        String[] pages = {"admission", "placement", "events", "notice", "holiday"};
        for (int i = 0; i < pages.length; i++) {
            Activity page = open(TITLES[i]);
            assertEquals(TITLES[i], ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
            String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
            assertEquals("http://localhost:18080/site/" + pages[i] + ".html", url);
            // Fetches the loaded address directly and reads the whole body, since "\\A" matches
            // only at the input start. This proves the server really serves a page with a title
            // tag.
            InputStream in = new URL(url).openStream();
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<title>"));
            in.close();
        }
        // A "Facebook" title loads the page's address in the web view, so no browser is needed.
        assertEquals("http://facebook.com/ExampleCollege/?fref=nf",
                shadowOf((WebView) open("Facebook").findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void logoTappedPastFifteenTimesOpensThePushSender() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Fifteen taps start nothing; only the sixteenth opens PushNotificationSender.
        for (int i = 0; i < 15; i++) login.findViewById(R.id.logo).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());
        login.findViewById(R.id.logo).performClick();
        assertEquals(PushNotificationSender.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
