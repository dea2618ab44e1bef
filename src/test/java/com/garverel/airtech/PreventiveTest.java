/*
 * Tests the preventive-maintenance screens. The home button opens PreventiveArealistActivity,
 * which loads the section's areas from the stub server and colours each card: red and tappable
 * while open, green and disabled once done. Tapping an open area starts PreventiveUploadActivity;
 * submitting it sends a record, which the server keeps in preventiveUploads, and returns to the
 * reloaded list. "Other Area" uses OthersPreventiveUploadActivity with a typed area name and no
 * area code.
 */
package com.garverel.airtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.view.View;

import com.garverel.airtech.activities.MainActivity;
import com.garverel.airtech.activities.OthersPreventiveUploadActivity;
import com.garverel.airtech.activities.PreventiveArealistActivity;
import com.garverel.airtech.activities.PreventiveUploadActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class PreventiveTest extends AppTestSupport {
    /**
     * Exact ARGB values the cards are expected to use; they are compared with the default colour
     * of each card's background ColorStateList.
     */
    private static final int GREEN = 0xFF2E7D32;
    private static final int RED = 0xFFC62828;

    @Before
    public void home() {
        loggedIn();
    }

    /** Opens the area list from the home screen and waits for its rows. */
    private PreventiveArealistActivity areas() throws Exception {
        click(Robolectric.buildActivity(MainActivity.class).setup().get(), "Preventive Maintenance");
        final PreventiveArealistActivity list = startNext(PreventiveArealistActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The areas arrive asynchronously, so the test waits until all three sample areas
                // are laid out.
                return rows(list).getChildCount() == 3;
            }
        });
        return list;
    }

    private static View area(Activity list, int position) {
        return rows(list).getChildAt(position);
    }

    private static int colour(View area) {
        return ((CardView) area.findViewById(R.id.card)).getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void openAreasAreRedAndTappableDoneAreasGreenAndNot() throws Exception {
        PreventiveArealistActivity list = areas();
        assertEquals("Lake Road", text(area(list, 0), R.id.areaname));
        assertEquals(RED, colour(area(list, 0)));
        assertTrue(area(list, 0).isEnabled());
        assertEquals(GREEN, colour(area(list, 1)));
        assertFalse(area(list, 1).isEnabled());

        area(list, 0).performClick();
        PreventiveUploadActivity upload = startNext(PreventiveUploadActivity.class);
        // The tapped row's area code and name are passed on to the upload screen.
        assertEquals("A1", upload.getIntent().getStringExtra("areacode"));
        assertEquals("Lake Road", text(upload.getWindow().getDecorView(), R.id.areaname));
    }

    @Test
    public void uploadOfAnAreaTurnsItGreen() throws Exception {
        // The third area, A3 "Market Lane", starts out open, so tapping it opens the upload
        // screen.
        area(areas(), 2).performClick();
        PreventiveUploadActivity upload = startNext(PreventiveUploadActivity.class);
        type(upload, R.id.remarks, "Desilted all manholes");
        click(upload, "Submit");
        final PreventiveArealistActivity list = waitForStart(PreventiveArealistActivity.class);
        assertToast("Preventive Maintenance Saved Successfully");
        // The sent record is expected to carry the stored section code, the area fields and the
        // logged-in mobile number.
        JSONObject sent = server.preventiveUploads.get(0);
        assertEquals("S101", sent.getString("sectioncode"));
        assertEquals("A3", sent.getString("areacode"));
        assertEquals("Market Lane", sent.getString("areaname"));
        assertEquals("Desilted all manholes", sent.getString("remarks"));
        assertEquals("9876543210", sent.getString("usermobileno"));
        // The list reloads after the upload, so the test waits for its rows again before reading
        // the colour.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).getChildCount() == 3;
            }
        });
        assertEquals(GREEN, colour(area(list, 2)));
    }

    @Test
    public void otherAreaNeedsItsNameThenUploadsIt() throws Exception {
        click(areas(), "Other Area");
        OthersPreventiveUploadActivity other = startNext(OthersPreventiveUploadActivity.class);
        click(other, "Submit");
        assertToast("Enter Area Name");
        // An empty area name is refused locally, so nothing reaches the server.
        assertTrue(server.preventiveUploads.isEmpty());

        type(other, R.id.areaname, "Bus Stand");
        click(other, "Submit");
        waitForStart(PreventiveArealistActivity.class);
        assertEquals("Bus Stand", server.preventiveUploads.get(0).getString("areaname"));
        // A free-typed area has no code, so it is sent with an empty areacode.
        assertEquals("", server.preventiveUploads.get(0).getString("areacode"));
    }

    @Test
    public void sectionWithoutAreasSaysSo() throws Exception {
        // The sample data has no areas for S999; waitForToast is used because the message only
        // comes after the load finishes.
        savePreference("sectioncode", "S999");
        click(Robolectric.buildActivity(MainActivity.class).setup().get(), "Preventive Maintenance");
        startNext(PreventiveArealistActivity.class);
        waitForToast("No Areas found");
    }
}
