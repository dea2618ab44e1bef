/*
 * Drives the grievance details screen end to end against the StubServer: opening it from a list,
 * choosing the manhole count, taking photos through a fake camera, delivering location fixes and
 * submitting the work. Each test reads back the JSON the server received and checks that the app
 * reopened the list named by AppConstants.CURRENTSTATE with its reasonid. The setup before each
 * test logs in, fills the section static the app reads, and registers an image-capture activity
 * and a media provider so the camera path works.
 */
package com.garverel.airtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.garverel.airtech.activities.ApplyActivity;
import com.garverel.airtech.activities.FullDetailsActivity;
import com.garverel.airtech.activities.TodayMccActivity;
import com.garverel.airtech.activities.Totalpendinggrievences;
import com.garverel.airtech.database.DatabaseHelper;
import com.garverel.airtech.utils.AppConstants;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * Native graphics make Bitmap.compress produce encoded JPEG data for the photos that photo()
 * writes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTest extends AppTestSupport {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        loggedIn();
        // Set directly as well, because only MainActivity copies the preference into this static
        // and it is not run here.
        AppConstants.SECTIONVALUE = "S101";
        // The phone's camera app
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        // Without a matching filter no activity would resolve the capture intent.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        Robolectric.buildContentProvider(MediaScanner.class).create("media");
    }

    /**
     * The phone's media provider: Android has it scan the camera's output file into a content
     * address, and the camera writes the file that the address stands for.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            // The file path travels as the path query parameter, which photo() reads to know where
            // to write.
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file").buildUpon()
                    .appendQueryParameter("path", arg).build());
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private FullDetailsActivity details(String grievid) {
        return Robolectric.buildActivity(FullDetailsActivity.class, new Intent(app, FullDetailsActivity.class)
                .putExtra("grievid", grievid).putExtra("tokenno", "T1001").putExtra("reason", "sewerage")).setup().get();
    }

    private static void frames() {
        // 100 ms of looper time, enough for posted UI work such as spinner callbacks to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void choose(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // Idling lets the spinner's selection listener run, which shows or hides the manhole
        // badges.
        frames();
    }

    /** The fused location provider delivers a fix. */
    private static void fix(FullDetailsActivity activity, double latitude, double longitude) throws Exception {
        // The callback is a private field, so it is fetched by reflection and fed one fused fix,
        // as the provider would do.
        Field field = FullDetailsActivity.class.getDeclaredField("mLocationCallback");
        field.setAccessible(true);
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        ((LocationCallback) field.get(activity)).onLocationResult(LocationResult.create(Collections.singletonList(location)));
    }

    /** Taps a manhole's badge; the camera app writes its JPEG where asked and returns. */
    private static void photo(Activity activity, int badge) throws Exception {
        activity.findViewById(badge).performClick();
        // The capture intent is the next started activity; its EXTRA_OUTPUT URI carries the file
        // path.
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.DKGRAY);
        try (FileOutputStream out = new FileOutputStream(output.getQueryParameter("path"))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK for the capture request, as the camera app would on returning.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        frames();
    }

    /** Submits the work and returns what the server got, once the app has gone back to the list. */
    private JSONObject submit(Activity activity, String workTime, Class<? extends Activity> list, String reasonid)
            throws Exception {
        type(activity, R.id.workhours, workTime);
        click(activity, "Submit");
        // Waiting for the list also proves the upload finished, and the reasonid shows which list
        // was chosen.
        assertEquals(reasonid, waitForStart(list).getIntent().getStringExtra("reasonid"));
        // The newest entry in the server's record of sewerage uploads.
        return server.sewerageUploads.get(server.sewerageUploads.size() - 1);
    }

    @Test
    public void uploadSendsPhotosFixesAndDistanceThenReturnsToList() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppConstants.CURRENTSTATE = "sewerage";
        // Reasonid 7 is the sewerage id that MainActivity passes.
        Activity list = openList(Totalpendinggrievences.class, new Intent().putExtra("reasonid", "7"));
        rows(list).getChildAt(0).performClick();
        FullDetailsActivity details = startNext(FullDetailsActivity.class);
        View screen = details.getWindow().getDecorView();
        assertEquals("T1001", text(screen, R.id.token));
        assertEquals("9000000001", text(screen, R.id.mnovalue));
        assertEquals("Sewer line blocked", text(screen, R.id.descvalue));
        // The screen reads the token aloud on opening.
        assertEquals("T1001", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // Position 2 means two manholes: the rel2 group with badges two1 and two2 appears.
        choose(details, R.id.manholespinner, 2);
        assertTrue(details.findViewById(R.id.rel2).isShown());
        // Each fix comes just before a photo, and the asserted imglat values show each photo
        // keeping the fix that was current when it was taken.
        fix(details, 17.0, 78.0);
        photo(details, R.id.two1);
        assertNotNull(((ImageView) details.findViewById(R.id.pic1)).getDrawable());
        fix(details, 17.001, 78.0);
        photo(details, R.id.two2);

        // Work time 2, with the time unit left at its first position, is sent as 120 minutes.
        JSONObject upload = submit(details, "2", Totalpendinggrievences.class, "7");
        assertTrue(upload.getString("image1").length() > 10);
        assertTrue(upload.getString("image2").length() > 10);
        // With two manholes the third image slot is sent empty.
        assertEquals("", upload.getString("image3"));
        assertEquals("17.0", upload.getString("imglat1"));
        assertEquals("17.001", upload.getString("imglat2"));
        // The two fixes differ by 0.001 degrees of latitude, about 111 metres, sent with two
        // decimals.
        assertEquals("111.20", upload.getString("imgdistance"));
        assertEquals("120", upload.getString("workminutes"));
        assertEquals("9876543210", upload.getString("usermobileno"));
        // The server marks the grievance with status 3 after the upload.
        assertEquals("3", server.grievance("G1001").get("GrievStatus"));
        // Newest-first order puts the grievance just uploaded at index 0.
        assertEquals("G1001", new DatabaseHelper(app).getAllNotes().get(0).getNote());
    }

    @Test
    public void oneManholeChecksThenSendsItsPhotoInMinutes() throws Exception {
        FullDetailsActivity details = details("G1007");
        // Without the location permission no fix comes, so no dialog waits for one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowActivity.PermissionsRequest asked = shadowOf(details).getLastRequestedPermission();
        // 112 is the request code the screen uses when asking for location.
        assertEquals(112, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Drains any started intent so the later wait sees only the list's start.
        shadowOf(app).getNextStartedActivity();

        // Validation runs in a fixed order: manhole type, then every badge's photo, then working
        // time, each with its own toast.
        click(details, "Submit");
        assertToast("Select Type of Manhole");
        // Position 1 means one manhole, with the single badge one.
        choose(details, R.id.manholespinner, 1);
        click(details, "Submit");
        assertToast("Capture all Manholes");
        photo(details, R.id.one);
        click(details, "Submit");
        assertToast("Enter Working Time");

        // Time unit position 1 sends the figure as minutes unchanged, so 45 stays 45.
        choose(details, R.id.time, 1);
        // todayccp makes the screen return to TodayMccActivity with reasonid 21, whatever reason
        // it was opened with.
        AppConstants.CURRENTSTATE = "todayccp";
        JSONObject upload = submit(details, "45", TodayMccActivity.class, "21");
        assertTrue(upload.getString("image1").length() > 10);
        assertEquals("45", upload.getString("workminutes"));
        // A single photo gives no distance, so 0.0 is sent.
        assertEquals("0.0", upload.getString("imgdistance"));
    }

    @Test
    public void missingFixGivesNoDistanceAndDateListIsReopened() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FullDetailsActivity details = details("G1003");
        choose(details, R.id.manholespinner, 2);
        // This photo comes before any fix, so no distance can be measured and 0.0 is sent even
        // though the second photo has one.
        photo(details, R.id.two1);
        fix(details, 17.0, 78.0);
        photo(details, R.id.two2);
        AppConstants.CURRENTSTATE = "applysewerage";
        // The dates the date list needs to reopen, as home would store them.
        AppConstants.STARTDATE = "01-Dec-2026";
        AppConstants.ENDDATE = "04-Dec-2026";
        JSONObject upload = submit(details, "1", ApplyActivity.class, "7");
        assertEquals("0.0", upload.getString("imgdistance"));
        // One hour with the default unit is sent as 60 minutes.
        assertEquals("60", upload.getString("workminutes"));
    }
}
