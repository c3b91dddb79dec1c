/*
 * Tests of the pages that parents and teachers share, plus helpers that the parent and teacher
 * test classes reuse. parent() and teacher() log in through SchoolTest; drawer() and bottom()
 * trigger navigation, and shown() settles the main looper and finds the page that was displayed.
 * rows() renders a list page's adapter into "title|date|text" strings, so the same rows fetched by
 * both roles can be compared whole. The password test changes server-side state, and bugReports()
 * reads the server's stored reports through reflection.
 */
package com.sellanex.nicm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellanex.nicm.R;
import com.sellanex.nicm.SchoolTest;
import com.sellanex.nicm.activity.MainActivityParent;
import com.sellanex.nicm.activity.MainActivityTeacher;
import com.sellanex.nicm.fragments.Fragment_Calendar;
import com.sellanex.nicm.fragments.Fragment_Change_Password;
import com.sellanex.nicm.fragments.Fragment_Events;
import com.sellanex.nicm.fragments.Fragment_Feedback;
import com.sellanex.nicm.fragments.Fragment_Gallery;
import com.sellanex.nicm.fragments.Fragment_Holidays;
import com.sellanex.nicm.fragments.Fragment_Notice;
import com.sellanex.nicm.fragments.Fragment_Web_View;
import com.sellanex.nicm.support.SchoolHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

/** Issue 5: the pages parents and teachers both open, from each one's main screen, against the stand-in server. */
public class SharedPagesTest extends SchoolTest {

    /**
     * Logs in with a fixed parent account and returns its main screen; the events, notices and
     * feedback tests rely on this account's data.
     */
    static MainActivityParent parent() throws Exception {
        return loginAndOpen(MainActivityParent.class, "ptsharma", "sharma123");
    }

    /**
     * Same for a fixed teacher account, whose lists must match the parent's.
     */
    static MainActivityTeacher teacher() throws Exception {
        return loginAndOpen(MainActivityTeacher.class, "tchrao", "rao123");
    }

    /** Taps the drawer item and returns the page it put in the pager. */
    static <F extends Fragment> F drawer(AppCompatActivity main, int item, Class<F> page) {
        ((NavigationView.OnNavigationItemSelectedListener) main).onNavigationItemSelected(
                ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        // The listener is called directly with the menu item, so the drawer does not need to be
        // opened or laid out.
        return shown(main, page);
    }

    /** Taps the bottom-bar button (well after the previous tap) and returns the page it put in the pager. */
    static <F extends Fragment> F bottom(AppCompatActivity main, int button, Class<F> page) {
        // The virtual clock is moved forward one second before each tap, so consecutive bottom()
        // calls never count as rapid repeats of one another.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        main.findViewById(button).performClick();
        return shown(main, page);
    }

    static <F extends Fragment> F shown(AppCompatActivity main, Class<F> page) {
        // Runs the pending main-looper work, so the fragment transaction started by the tap is
        // committed before the search.
        shadowOf(Looper.getMainLooper()).idle();
        // Matches the exact class, not subclasses, and skips fragments whose view is not created
        // yet; the first match wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f.getClass() == page && f.getView() != null) return page.cast(f);
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    static String title(AppCompatActivity main) {
        return ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** The rows the list shows, once loaded: "title|date|text" each. */
    static ArrayList<String> rows(Fragment page) throws Exception {
        final RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.list_rcv);
        // The adapter is set only once the server reply has been handled, so its presence marks
        // the list as loaded.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        ArrayList<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // Each position gets its own view holder, created and bound by hand, so rows the
        // RecyclerView has not laid out are read too. Every item layout must contain item_title,
        // item_date and item_text.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View v = holder.itemView;
            rows.add(((TextView) v.findViewById(R.id.item_title)).getText() + "|" + ((TextView) v.findViewById(R.id.item_date)).getText()
                    + "|" + ((TextView) v.findViewById(R.id.item_text)).getText());
        }
        return rows;
    }

    /**
     * Formats today plus days offset as dd/MM/yyyy; for example, dmy(-40) is the date forty days
     * ago. The server's sample dates must be relative to today for these asserts to hold.
     */
    static String dmy(int days) {
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    @Test
    public void eventsListTheSchoolsEventsOldestFirst() throws Exception {
        MainActivityParent parent = parent();
        ArrayList<String> rows = rows(bottom(parent, R.id.events_icon, Fragment_Events.class));
        assertEquals("Events", title(parent));
        // Five events, and row 0 is the one dated forty days back, which matches oldest first.
        assertEquals(5, rows.size());
        assertEquals("Founders' Day Celebration|" + dmy(-40) + "|Cultural programme in the main hall at 10 AM.", rows.get(0));
        // The teacher reaches Events from the drawer and must see exactly the parent's rows in the
        // same order.
        assertEquals(rows, rows(drawer(teacher(), R.id.events, Fragment_Events.class)));
    }

    @Test
    public void noticesListTheSchoolsNotices() throws Exception {
        MainActivityParent parent = parent();
        ArrayList<String> rows = rows(drawer(parent, R.id.notice, Fragment_Notice.class));
        assertEquals("Notices / Circulars", title(parent));
        assertEquals(4, rows.size());
        assertEquals("Revised school timings|" + dmy(-35) + "|School starts at 9 AM from next week.", rows.get(0));
        assertEquals(rows, rows(drawer(teacher(), R.id.notice, Fragment_Notice.class)));
    }

    @Test
    public void holidaysListTheSchoolsHolidays() throws Exception {
        MainActivityTeacher teacher = teacher();
        ArrayList<String> rows = rows(drawer(teacher, R.id.holidays, Fragment_Holidays.class));
        assertEquals("Holidays", title(teacher));
        assertEquals("Regional Holiday|" + dmy(-25) + "|School closed.", rows.get(0));
        // Row 3 lies 40 days ahead while row 0 is 25 days back, so the list is ordered by date.
        assertEquals("Winter Break|" + dmy(40) + "|School closed for a week.", rows.get(3));
        assertEquals(rows, rows(drawer(parent(), R.id.holidays, Fragment_Holidays.class)));
    }

    /** The calendar cell showing day, its children: the day, the event underline, the holiday underline. */
    static ViewGroup cell(View calendar, String day) {
        ViewGroup grid = (ViewGroup) calendar;
        // Rows from index 2 of the grid are weeks of seven cells each; the first cell whose day
        // text matches is returned.
        for (int w = 2; w < grid.getChildCount(); w++)
            for (int d = 0; d < 7; d++) {
                ViewGroup cell = (ViewGroup) ((ViewGroup) grid.getChildAt(w)).getChildAt(d);
                if (((TextView) cell.getChildAt(0)).getText().toString().equals(day)) return cell;
            }
        throw new AssertionError("no day " + day);
    }

    @Test
    public void calendarMarksEventAndHolidayDaysAndListsATappedDay() throws Exception {
        for (AppCompatActivity main : new AppCompatActivity[]{parent(), teacher()}) {
            Fragment_Calendar page = drawer(main, R.id.calendar, Fragment_Calendar.class);
            assertEquals("Calendar", title(main));
            final View calendar = page.getView().findViewById(R.id.robotoCalendarPicker);
            // The holiday underline (child 2) on the 15th appears only after the month's data
            // arrives, so it serves as the load signal.
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return cell(calendar, "15").getChildAt(2).getVisibility() == View.VISIBLE;
                }
            });
            // Child 1 is the event underline; the 20th carries an event this month.
            assertEquals(View.VISIBLE, cell(calendar, "20").getChildAt(1).getVisibility());
            cell(calendar, "15").performClick();
            // Tapping a day fills the calendar's list with that day's entries, here the holiday on
            // the 15th of the current month.
            assertTrue(rows(page).contains("Mid-term Break|" + YearMonth.now().atDay(15)
                    .format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + "|No classes; the office stays open."));
            // In the header, child 1 is the month label; the asserts show that child 2 moves to
            // another month, which drops this month's marks, and child 0 moves back and restores
            // them.
            TextView month = (TextView) ((ViewGroup) ((ViewGroup) calendar).getChildAt(0)).getChildAt(1);
            String now = month.getText().toString();
            ((ViewGroup) ((ViewGroup) calendar).getChildAt(0)).getChildAt(2).performClick();
            assertTrue(!month.getText().toString().equals(now) && cell(calendar, "20").getChildAt(1).getVisibility() != View.VISIBLE);
            ((ViewGroup) ((ViewGroup) calendar).getChildAt(0)).getChildAt(0).performClick();
            assertEquals(now, month.getText().toString());
            assertEquals(View.VISIBLE, cell(calendar, "20").getChildAt(1).getVisibility());
        }
    }

    @Test
    public void galleryShowsEachAlbumWithItsImages() throws Exception {
        // Both roles run the same checks, here with the teacher first.
        for (AppCompatActivity main : new AppCompatActivity[]{teacher(), parent()}) {
            final LinearLayout albums = (LinearLayout) drawer(main, R.id.gallery, Fragment_Gallery.class).getView().findViewById(R.id.albums_ll);
            assertEquals("Gallery", title(main));
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    // Polls until both albums are added; the first one must be the album titled
                    // Sports Practice with two images.
                    return albums.getChildCount() == 2;
                }
            });
            View newest = albums.getChildAt(0);
            assertEquals("Sports Practice", ((TextView) newest.findViewById(R.id.album_title)).getText().toString());
            final ViewGroup images = (ViewGroup) newest.findViewById(R.id.album_images_ll);
            assertEquals(2, images.getChildCount());
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {  // the server's 64 px pictures in place of the 48 px loading_image
                    return ((ImageView) images.getChildAt(1)).getDrawable().getIntrinsicWidth() == 64;
                }
            });
            // The second album holds three images.
            assertEquals(3, ((ViewGroup) albums.getChildAt(1).findViewById(R.id.album_images_ll)).getChildCount());
        }
    }

    static String submit(View button) throws Exception {
        // Resetting first stops an earlier toast from satisfying the wait; the text returned is
        // the toast that follows this click.
        ShadowToast.reset();
        button.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    static String changePassword(AppCompatActivity main, String old, String password, String confirm) throws Exception {
        // The page is reopened through the drawer on each call, so every attempt starts from a
        // freshly displayed page.
        View page = drawer(main, R.id.change_password, Fragment_Change_Password.class).getView();
        ((EditText) page.findViewById(R.id.old_password)).setText(old);
        ((EditText) page.findViewById(R.id.new_password)).setText(password);
        ((EditText) page.findViewById(R.id.confirm_password)).setText(confirm);
        return submit(page.findViewById(R.id.change_pwd_btn));
    }

    /** Other users than the other tests', as the server keeps the new passwords. */
    @Test
    public void changedPasswordIsNeededAtTheNextLogin() throws Exception {
        MainActivityParent parent = loginAndOpen(MainActivityParent.class, "ptpatel", "patel123");
        // A wrong old password and a mismatched confirmation are both rejected with their own
        // messages before a valid change succeeds.
        assertEquals("Old password is incorrect.", changePassword(parent, "wrong", "new1", "new1"));
        assertEquals("New password and confirm password do not match.", changePassword(parent, "patel123", "new1", "new2"));
        assertEquals("Change Password", title(parent));
        assertEquals("Password changed successfully.", changePassword(parent, "patel123", "new1", "new1"));
        // After a change, the stored "password" preference holds SchoolHelper's hash of the user
        // name and the new password.
        assertEquals(SchoolHelper.passwordHash("ptpatel", "new1"), LoginTest.prefs().getString("password", ""));
        MainActivityTeacher teacher = loginAndOpen(MainActivityTeacher.class, "tchdas", "das123");
        assertEquals("Password changed successfully.", changePassword(teacher, "das123", "new2", "new2"));
        // Both new passwords work at school 1003, and the parent's old password is now refused.
        assertEquals(MainActivityTeacher.class.getName(), login("1003", "tchdas", "new2").getComponent().getClassName());
        assertEquals(MainActivityParent.class.getName(), login("1003", "ptpatel", "new1").getComponent().getClassName());
        assertEquals("Invalid username or password", LoginTest.tap(LoginTest.typeIn("1003", "ptpatel", "patel123"), R.id.login_btn));
    }

    /** What the stand-in server holds as bug reports of school 1003. */
    static String bugReports() throws Exception {
        // Reads the static field current (hence get(null)), then its schools map keyed by school
        // code, then school 1003's bugReports, rendered with String.valueOf.
        Field current = SchoolServer.class.getDeclaredField("current"), schools = SchoolServer.class.getDeclaredField("schools");
        current.setAccessible(true);
        schools.setAccessible(true);
        Object school = ((Map<?, ?>) schools.get(current.get(null))).get("1003");
        Field reports = school.getClass().getDeclaredField("bugReports");
        reports.setAccessible(true);
        return String.valueOf(reports.get(school));
    }

    @Test
    public void feedbackPostsABugOrSuggestionWithTheUsersNameAndRole() throws Exception {
        MainActivityParent parent = parent();
        View page = drawer(parent, R.id.bugs, Fragment_Feedback.class).getView();
        assertEquals("Bugs / Suggestions", title(parent));
        // Sending with an empty text only prompts for feedback.
        assertEquals("Please write your feedback.", submit(page.findViewById(R.id.feedback_send_btn)));
        ((EditText) page.findViewById(R.id.feedback_text)).setText("The fee page is slow");
        assertEquals("Thank you for the feedback", submit(page.findViewById(R.id.feedback_send_btn)));

        page = drawer(teacher(), R.id.bugs, Fragment_Feedback.class).getView();
        // Picks the suggestion type; the parent's report, sent without this tap, is stored as a
        // Bug.
        page.findViewById(R.id.feedback_suggestion).performClick();
        ((EditText) page.findViewById(R.id.feedback_text)).setText("Add a dark theme");
        assertEquals("Thank you for the feedback", submit(page.findViewById(R.id.feedback_send_btn)));
        String held = bugReports();
        // Each report records the logged-in user's name and role next to the type and text.
        assertTrue(held, held.contains("UserName=ptsharma, Role=Parents, Type=Bug, Feedback=The fee page is slow"));
        assertTrue(held, held.contains("UserName=tchrao, Role=Teacher, Type=Suggestion, Feedback=Add a dark theme"));
    }

    static String url(Fragment webPage) {
        return shadowOf((WebView) webPage.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void webPagesLoadTheSchoolSitePageForTheirKey() throws Exception {
        MainActivityParent parent = parent();
        // Each page key maps to one site page: the parent's admission item loads admission.html,
        // and the remarks button loads placement.html for both roles.
        assertEquals("http://localhost:18080/site/admission.html", url(drawer(parent, R.id.admission, Fragment_Web_View.class)));
        assertEquals("Admission", title(parent));
        assertEquals("http://localhost:18080/site/placement.html", url(bottom(parent, R.id.remarks_icon, Fragment_Web_View.class)));
        MainActivityTeacher teacher = teacher();
        // The teacher's timetable item loads home.html yet is titled Timetable.
        assertEquals("http://localhost:18080/site/home.html", url(drawer(teacher, R.id.timetable, Fragment_Web_View.class)));
        assertEquals("Timetable", title(teacher));
        assertEquals("http://localhost:18080/site/placement.html", url(bottom(teacher, R.id.remarks_icon, Fragment_Web_View.class)));
        assertEquals("Placement", title(teacher));
    }
}
