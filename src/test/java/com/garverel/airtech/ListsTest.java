/*
 * Exercises the three grievance list screens (Totalpendinggrievences, TodayMccActivity,
 * ApplyActivity) under Robolectric, against the stub server that the shared AppTestSupport base
 * provides as server. Before each test the user is logged in and MainActivity runs once. Each test
 * then opens a list with a reasonid extra, plus start and end dates for ApplyActivity, and reads
 * what was drawn: column collects one text per row of the RecyclerView and count reads the summary
 * label. A grievance stored with DatabaseHelper.insertNote before the list opens is expected to be
 * missing from the rows. The expected tokens, phones and coordinates all come from the server's
 * sample data.
 */
package com.garverel.airtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garverel.airtech.activities.ApplyActivity;
import com.garverel.airtech.activities.FullDetailsActivity;
import com.garverel.airtech.activities.MainActivity;
import com.garverel.airtech.activities.TodayMccActivity;
import com.garverel.airtech.activities.Totalpendinggrievences;
import com.garverel.airtech.database.DatabaseHelper;
import com.garverel.airtech.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class ListsTest extends AppTestSupport {
    /**
     * The Robolectric application, used both to build explicit intents and, through shadowOf, to
     * pop the activities a screen started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void home() {
        // Running MainActivity after loggedIn lets the home screen set the static AppConstants
        // values, such as SECTIONVALUE, that the lists are expected to use.
        loggedIn();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Reads the text of view id from each child of the list's RecyclerView, in order.
     * getChildCount only covers rows that are laid out, so a list longer than the screen would
     * give fewer entries than it holds.
     */
    private static List<String> column(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = rows(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    /**
     * Returns the label exactly as shown; assertFails relies on it being "" when the list never
     * wrote a count.
     */
    private static String count(Activity activity) {
        return ((TextView) activity.findViewById(R.id.count)).getText().toString();
    }

    @Test
    public void allPendingDropsClosedAndStoredAndLabelsStatus() throws Exception {
        // G1003 is stored locally before the list opens, so the three rows expected for reason 7
        // leave it out.
        new DatabaseHelper(app).insertNote("G1003");
        Activity list = openList(Totalpendinggrievences.class, new Intent().putExtra("reasonid", "7"));
        assertEquals("Pending Count is : 3", count(list));
        assertEquals(Arrays.asList("T1001", "T1002", "T1006"), column(list, R.id.tkno));
        // This list shows status labels, unlike the today's list, which shows raw values such as
        // "1" and "NA".
        assertEquals(Arrays.asList("Registered", "Pending", "Others"), column(list, R.id.status));
    }

    @Test
    public void todaysListHasTodaysRowsOfSectionAndReason() throws Exception {
        // With G1002 stored, the today's list for reason 7 is expected to keep only T1001 and
        // T1006, so the count drops from 3 to 2.
        new DatabaseHelper(app).insertNote("G1002");
        Activity list = openList(TodayMccActivity.class, new Intent().putExtra("reasonid", "7"));
        assertEquals(Arrays.asList("T1001", "T1006"), column(list, R.id.tkno));
        assertEquals(Arrays.asList("1", "NA"), column(list, R.id.status));
        assertEquals("Pending Count is : 2", count(list));

        // SECTIONVALUE is a static field that the list is expected to use; switching to section
        // S202 with reason 21 should give no rows at all.
        AppConstants.SECTIONVALUE = "S202";
        list = openList(TodayMccActivity.class, new Intent().putExtra("reasonid", "21"));
        assertEquals("Pending Count is : 0", count(list));
    }

    @Test
    public void todaysListAsksForTheDayInEnglishOnAPhoneInHindi() throws Exception {
        Locale locale = Locale.getDefault();
        // Under a Hindi default locale, the date the list sends must still be formatted in
        // English; otherwise the expected three rows for today would not match.
        Locale.setDefault(new Locale("hi", "IN"));
        try {
            Activity list = openList(TodayMccActivity.class, new Intent().putExtra("reasonid", "7"));
            assertEquals("Pending Count is : 3", count(list));
        } finally {
            // Restoring the locale in finally keeps a failure here from changing the locale for
            // later tests in the same JVM.
            Locale.setDefault(locale);
        }
    }

    /** Opens a list whose call fails: it shows the error, and no count. */
    private void assertFails(Class<? extends Activity> type, Intent intent, final String error) throws Exception {
        // Clears earlier toasts so that the wait below can only be satisfied by this list's error.
        ShadowToast.reset();
        // setClass fills the component into the caller's own Intent, which is then built directly
        // into the activity under test.
        Activity list = Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getTextOfLatestToast is null until a toast appears; String.valueOf turns that
                // into "null", so the check simply stays false instead of throwing.
                return String.valueOf(ShadowToast.getTextOfLatestToast()).contains(error);
            }
        });
        // An empty label shows that the list set no count after the failed call.
        assertEquals("", count(list));
    }

    @Test
    public void listsShowWhyTheServiceFailed() throws Exception {
        // These dates are in yyyy-MM-dd, while the lists take dd-MMM-yyyy such as "01-Dec-2026",
        // so parsing fails with the "Unparseable date" message of java.text.ParseException.
        assertFails(ApplyActivity.class, new Intent().putExtra("reasonid", "7")
                .putExtra("startdate", "2026-12-01").putExtra("enddate", "2026-12-04"), "Unparseable date");
        // With the stub server stopped, the connection is refused and the toast is expected to
        // name ConnectException.
        server.stop();
        assertFails(Totalpendinggrievences.class, new Intent().putExtra("reasonid", "7"), "ConnectException");
    }

    @Test
    public void dateRangeListHasRowsReceivedWithinDates() throws Exception {
        // G1004 is stored locally, so reason 21 between 01 and 04 Dec is expected to leave only
        // T1008.
        new DatabaseHelper(app).insertNote("G1004");
        Activity list = openList(ApplyActivity.class, new Intent().putExtra("reasonid", "21")
                .putExtra("startdate", "01-Dec-2026").putExtra("enddate", "04-Dec-2026"));
        assertEquals(Arrays.asList("T1008"), column(list, R.id.tkno));
        assertEquals(Arrays.asList("9000000008"), column(list, R.id.phno));
        // Reason 7 over the shorter range, 01 to 03 Dec, is expected to give just T1003, and the
        // count agrees with it.
        list = openList(ApplyActivity.class, new Intent().putExtra("reasonid", "7")
                .putExtra("startdate", "01-Dec-2026").putExtra("enddate", "03-Dec-2026"));
        assertEquals(Arrays.asList("T1003"), column(list, R.id.tkno));
        assertEquals("Pending Count is : 1", count(list));
    }

    /**
     * Depth-first search of the view tree for the first SearchView; it returns null when there is
     * none. The loop condition tests instanceof ViewGroup on every pass, so a plain view never
     * enters the loop.
     */
    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void searchFiltersByTokenOrMobileAndBackClosesItFirst() throws Exception {
        Activity list = openList(TodayMccActivity.class, new Intent().putExtra("reasonid", "7"));
        SearchView search = searchView(list.getWindow().getDecorView());
        // Expanding the search lets the query reach the list filter, and gives back a search to
        // close later.
        search.setIconified(false);
        // The lower-case query still finds T1002, so token matching is expected to ignore case.
        search.setQuery("t1002", false);
        assertEquals(Arrays.asList("T1002"), column(list, R.id.tkno));
        // A mobile number matches as well: 9000000006 belongs to T1006.
        search.setQuery("9000000006", false);
        assertEquals(Arrays.asList("T1006"), column(list, R.id.tkno));

        // Back clears the query, then closes the search, and only then goes home.
        list.onBackPressed();
        assertEquals(Arrays.asList("T1001", "T1002", "T1006"), column(list, R.id.tkno));
        list.onBackPressed();
        assertTrue(search.isIconified());
        // Nothing was started after two presses, which proves that both were used up by the search
        // rather than by leaving the screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        list.onBackPressed();
        startNext(MainActivity.class);
    }

    @Test
    public void rowOpensDetailsDialsAndNavigates() throws Exception {
        Activity list = openList(Totalpendinggrievences.class, new Intent().putExtra("reasonid", "7"));
        // The first row is T1001; the extras checked below carry that row's own fields to the
        // details screen.
        View row = rows(list).getChildAt(0);
        row.performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(FullDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("T1001", details.getStringExtra("tokenno"));
        assertEquals("G1001", details.getStringExtra("grievid"));
        assertEquals("Sewer line blocked", details.getStringExtra("complaint"));
        assertEquals("sewerage", details.getStringExtra("reason"));
        assertEquals("Registered", details.getStringExtra("status"));

        row.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        // ACTION_DIAL only opens the dialler with the number filled in, shown here as a tel: URI.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000001", dial.getDataString());
        row.findViewById(R.id.navigate).performClick();
        // Navigation opens a maps URL whose daddr is the row's latitude and longitude, joined by a
        // comma.
        assertEquals("http://maps.google.com/maps?daddr=17.3850,78.4867", shadowOf(app).getNextStartedActivity().getDataString());

        // The fourth row has no coordinates in the sample data, so navigating is expected to show
        // a toast and start nothing.
        rows(list).getChildAt(3).findViewById(R.id.navigate).performClick();
        assertToast("No LAT LNG Found");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
