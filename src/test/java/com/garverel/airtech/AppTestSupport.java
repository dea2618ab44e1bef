/*
 * Base for the app's Robolectric tests: it starts a StubServer with the sample data before each
 * test and stops it after, and offers helpers that type, tap, lay out lists and start the
 * activities the app asks for. Because Robolectric does not launch started activities, startNext
 * and waitForStart take the recorded intent and build the activity from it, so extras carry over.
 * waitFor alternates idling the main looper with real sleeps so Volley's threads can answer.
 */
package com.garverel.airtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garverel.airtech.utils.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import airtechstub.StubServer;

/**
 * Runs each test against a fresh stub server with the sample data, and plays the host's part:
 * it starts the activities that the app starts and lets the main looper run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // The port comes from the stub.port system property, read as an Integer.
        server = StubServer.start(Integer.getInteger("stub.port"), "stubs/sample-data.tsv");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper run until the condition holds, while the app's threads work. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fifteen seconds in total; each pass idles 20 ms of looper time and then sleeps 20 ms of
        // real time, so results posted by other threads run before the condition is tested.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
        }
        // Reached only when the condition never held within the deadline.
        fail("Timed out");
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void assertToast(String text) {
        // Idles first so a toast posted by a click is shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    protected static void noConnection() {
        // Removes every network from the shadow connectivity manager, for tests of the offline
        // branches.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
    }

    /** Taps the view that shows that text, as the user would. */
    protected static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static View find(View view, String text) {
        // Depth-first and exact: buttons match too, being TextViews, and the first view found in
        // tree order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows that the list shows, laid out. */
    protected static RecyclerView rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Without a measure and layout the RecyclerView creates no child rows; 480 by 4000 pixels
        // leaves room for many rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The activity that the app started last, started as the host would. */
    protected static <T extends Activity> T startNext(Class<T> type) {
        // Takes the intent off the queue, so each started activity can be claimed only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens a grievance list as the home screen would, and waits until it shows its count. */
    protected static <T extends Activity> T openList(Class<T> list, Intent intent) throws Exception {
        final T activity = Robolectric.buildActivity(list,
                intent.setClass(RuntimeEnvironment.getApplication(), list)).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An empty count view means the list has not loaded its data yet.
                return ((TextView) activity.findViewById(R.id.count)).length() > 0;
            }
        });
        return activity;
    }

    /** Waits until the app starts an activity, then starts it as the host would. */
    protected static <T extends Activity> T waitForStart(Class<T> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeks without consuming, leaving the intent for startNext to take.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        return startNext(type);
    }

    protected static void savePreference(String key, String value) {
        SharedPreferenceUtils.savePreference(RuntimeEnvironment.getApplication(), key, value);
    }

    /** Logs in as the field staff of section S101, as the login and first-time screens would. */
    protected static void loggedIn() {
        // The keys MainActivity checks, so it skips the login and first-time screens.
        savePreference("login", "true");
        savePreference("mobilenumber", "9876543210");
        savePreference("sectioncode", "S101");
    }
}
