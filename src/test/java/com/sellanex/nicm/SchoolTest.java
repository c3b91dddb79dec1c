package com.sellanex.nicm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.koushikdutta.urlimageviewhelper.LruCache;
import com.koushikdutta.urlimageviewhelper.SoftReferenceHashTable;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.sellanex.nicm.activity.Login;
import com.sellanex.nicm.controls.SchoolStuffDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import schoolserver.SchoolServer;

/** Runs the app's screens under Robolectric against the school server stand-in, started fresh for each test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class SchoolTest {
    private static SchoolServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SchoolServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * UrlImageViewHelper keeps its downloads and pictures in statics, which outlive a test here: a picture whose
     * download failed as an earlier class's server stopped would stay the loading image, and one whose answer was
     * dropped with an earlier test's main looper would stay pending. Each test starts with none, as a new process.
     */
    @Before
    public void forgetImages() throws Exception {
        for (String name : new String[]{"mPendingViews", "mPendingDownloads"})
            ((Map<?, ?>) imageField(UrlImageViewHelper.class, name).get(null)).clear();
        Object live = imageField(UrlImageViewHelper.class, "mLiveCache").get(null);
        ((Map<?, ?>) imageField(SoftReferenceHashTable.class, "mTable").get(live)).clear();
        LruCache<?, ?> dead = (LruCache<?, ?>) imageField(UrlImageViewHelper.class, "mDeadCache").get(null);
        if (dead != null) dead.evictAll();
    }

    private static Field imageField(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs the main looper until the condition holds (AsyncTasks answer on real threads), at most 20 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Waits until no request of the app is still loading, as a user would before the next tap. */
    public static void waitLoaded() throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs())
                    if (d instanceof SchoolStuffDialog && d.isShowing()) return false;
                return true;
            }
        });
    }

    /**
     * Taps the view and lets the screen's requests run one at a time; once the given number of them have their
     * reply, the server stops before that last reply reaches the screen, as a lost connection would (startServer() brings it back). Returns the toast.
     */
    public static String tapAndLoseConnectionAt(int replies, View button) throws Exception {
        final AtomicInteger answered = new AtomicInteger();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(final Runnable task) {
                new Thread(new Runnable() {
                    public void run() {
                        task.run();
                        answered.incrementAndGet();
                    }
                }).start();
            }
        });
        ShadowToast.reset();
        button.performClick();
        for (int i = 1; i <= replies; i++) {
            for (long end = System.currentTimeMillis() + 20000; answered.get() < i; Thread.sleep(10))
                assertTrue(System.currentTimeMillis() < end);
            if (i == replies) stopServer();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Runs the step (a tap, or the screen's start) holding back the requests it starts, destroys the screen as
     * turning the phone does, then runs those requests and hands their replies to the left screen.
     */
    public static void leaveWhileLoading(ActivityController<?> screen, Runnable step) throws Exception {
        final List<Runnable> requests = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) {
                requests.add(task);
            }
        });
        step.run();
        ShadowPausedAsyncTask.overrideExecutor(null);
        screen.pause().stop().destroy();
        assertTrue(requests.size() > 0);
        for (Runnable task : requests) {
            Thread t = new Thread(task);
            t.start();
            t.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the Login screen and returns the intent it starts (the role's main screen). */
    public static Intent login(String schoolCode, String user, String password) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        final Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.school_code)).setText(schoolCode);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs in and opens the role's main screen as Login starts it. */
    public static <T extends Activity> T loginAndOpen(Class<T> main, String user, String password) throws Exception {
        Intent intent = login("1003", user, password);
        if (!intent.getComponent().getClassName().equals(main.getName()))
            throw new AssertionError("opened " + intent.getComponent());
        T screen = Robolectric.buildActivity(main, intent).setup().get();
        waitLoaded();
        return screen;
    }
}
