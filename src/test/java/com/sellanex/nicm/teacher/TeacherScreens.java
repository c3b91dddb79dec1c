package com.sellanex.nicm.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellanex.nicm.R;
import com.sellanex.nicm.SchoolTest;
import com.sellanex.nicm.activity.MainActivityTeacher;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

/** Steps a teacher takes on the screens, run against the school server stand-in. */
abstract class TeacherScreens extends SchoolTest {

    /** Waits until no request of the app is still loading, then lets the counters run up. */
    static void settle() throws Exception {
        Thread.sleep(200);
        waitLoaded();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    static MainActivityTeacher open(String user, String password) throws Exception {
        MainActivityTeacher a = loginAndOpen(MainActivityTeacher.class, user, password);
        settle();
        return a;
    }

    /** A tap, a while after the last one (the bottom bar ignores taps within 500 ms). */
    static void tap(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        settle();
    }

    static void drawer(MainActivityTeacher a, int id) throws Exception {
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(id));
        settle();
    }

    static void pick(ListView list, int position) throws Exception {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The activity the given one started, opened as the system would. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(c, intent).setup().get();
        settle();
        return a;
    }

    static RecyclerView list(Activity a, int id) {
        RecyclerView rv = (RecyclerView) a.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    static View row(Activity a, int id, int position) {
        return list(a, id).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts shown in a view and its children, one a line. */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** What the school server answers to GET base + path (base http://localhost:18080/s/1003/). */
    static String get(String path) throws Exception {
        InputStream in = new URL("http://localhost:18080/s/1003/" + path).openStream();
        try {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }
}
