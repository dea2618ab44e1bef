/*
 * Shows one grievance passed in through intent extras, reads its token aloud, and lets the worker
 * dial the stored number or open a maps route to the grievance's coordinates. The worker picks a
 * count from one to five in a spinner, which shows that many numbered badges. Tapping a badge
 * opens the camera, and the returned photo is previewed, Base64-encoded and stored in a numbered
 * slot with the latest fused-location fix. Location updates run from onResume to onPause and keep
 * latitude and longitude current, so each photo is tagged with the last fix received before it
 * came back. submitdetails checks that every needed slot is filled, sums the distances between
 * consecutive photo positions and hands the JSON to submitDetails, which adds form data, posts it
 * with Volley and on success records the grievance id locally and opens a screen chosen by
 * AppConstants.CURRENTSTATE.
 */
package com.garverel.airtech.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.maps.android.SphericalUtil;
import com.garverel.airtech.R;
import com.garverel.airtech.database.DatabaseHelper;
import com.garverel.airtech.database.Note;
import com.garverel.airtech.utils.AppConstants;
import com.garverel.airtech.utils.Helper;
import com.garverel.airtech.utils.SharedPreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Serves as the click listener for all fifteen badge views and as the TextToSpeech init listener,
 * so onClick and onInit below are reached through the framework rather than called directly.
 */
public class FullDetailsActivity extends AppCompatActivity implements View.OnClickListener, TextToSpeech.OnInitListener {
    /**
     * Badge views grouped by the count picked in manholespinner: the fiveN views belong to the
     * five-photo layout, fourN to the four-photo one, and so on, with "one" alone for a count of
     * one. In every group the Nth badge fills photo slot N.
     */
    ImageView five1,five2,five3,five4,five5,four1,four2,four3,four4,three1,three2,three3,two1,two2,one;
    /**
     * Preview views for slots one to five, shared by every badge group. dealTakePhoto sizes every
     * decode by pic1's dimensions, whatever slot is being filled.
     */
    ImageView pic1,pic2,pic3,pic4,pic5;
    /**
     * Grievance data copied from the intent extras. lat and lng are the grievance's own
     * coordinates, used only for navigation, while latitude and longitude hold the device's latest
     * fix as strings.
     */
    String mno="",desc="",token="",date="",lat="",lng="",latitude="",longitude="",canno="",address="",greivid="",
            picCncoded = "",reason="",grievstatus="";
    /**
     * Fix stored with each slot's photo, copied from latitude and longitude when the photo
     * returns. It stays "" if no fix had arrived yet, and submitdetails then sends "0.0" as the
     * distance.
     */
    String im1lat ="",im1lon="",im2lat="",im2lon="",im3lat="",im3lon="",im4lat="",im4lon="",im5lat="",im5lon="";
    /**
     * Base64 JPEG text for each slot. "" means empty, submitdetails treats 10 characters or fewer
     * as not captured, and every spinner selection clears all five.
     */
    String picCncoded1 ="",picCncoded2="",picCncoded3="",picCncoded4="",picCncoded5="";
    LinearLayout picholder;
    /**
     * Badge containers, one per count. The spinner listener keeps exactly one of them visible.
     */
    RelativeLayout type1,type2,type3,type4,type5;
    /**
     * Containers around the previews. For a count of N the spinner listener shows the first N and
     * hides the rest.
     */
    RelativeLayout rel1,rel2,rel3,rel4,rel5;
    Button call,navigate;
    TextView tokenvalue,mnovalue,descvalue,datevalue;
    Spinner manholespinner,time;
    /**
     * Request code for the location and storage prompt in onCreate. onRequestPermissionsResult
     * only acts on REQUEST_CAMERA, so answers to this prompt take no further action.
     */
    private static final int REQUEST = 112;
    TextToSpeech tts;
    private DatabaseHelper db;
    RadioGroup ppgroup;
    /**
     * selecteditem holds the spinner text; any value other than "1" to "5" makes submitdetails ask
     * for a type. workingtime is the minutes value sent as workminutes.
     */
    String selecteditem = "",workingtime = "0";
    /**
     * One dialog serves two waits: the GPS wait started in startLocationUpdates and the upload
     * started in submitDetails.
     */
    ProgressDialog progressDialog;
    /**
     * True while the POST is in flight, so that a location fix arriving meanwhile does not dismiss
     * the dialog through updateLocationUI.
     */
    boolean uploading = false;
    EditText workhours,remarks;
    /**
     * With the pattern "#.00" every distance gets exactly two decimals, and no leading zero is
     * forced: 20.0 becomes "20.00" and 0.5 becomes ".50".
     */
    DecimalFormat numberFormat;
    /*
     * Change the value in this to update at a fixed interval
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    /**
     * The fused provider will not call back more often than every 3 s, even when other clients ask
     * for faster updates.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 3000;
    /**
     * Ties the camera result to dealTakePhoto in onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 100;
    /**
     * Provides access to the Fused Location Provider API.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Provides access to the Location Settings API.
     */
    private SettingsClient mSettingsClient;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    private LocationRequest mLocationRequest;

    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    private LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Callback for Location events.
     */
    private LocationCallback mLocationCallback;

    /**
     * Represents a geographical location.
     */
    private Location mCurrentLocation;
    /**
     * Set true in startLocationUpdates, so onPause removes updates only after they were requested.
     */
    private Boolean mRequestingLocationUpdates;

    /**
     * Notes read back after each successful upload, newest first.
     */
    private List<Note> notesList = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_details);
        // Engine setup is asynchronous; onInit is called later with the outcome.
        tts = new TextToSpeech(this, this);
        db = new DatabaseHelper(FullDetailsActivity.this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Without extras every field stays "". A key that is absent from a present bundle makes
        // getString return null, which replaces the "" default.
        Bundle bundle = getIntent().getExtras();
        if(bundle!= null)
        {
            try {
                mno = bundle.getString("mobileno");
                canno = bundle.getString("canno");
                desc = bundle.getString("complaint");
                token = bundle.getString("tokenno");
                date = bundle.getString("date");
                lat = bundle.getString("lat");
                lng = bundle.getString("lng");
                address = bundle.getString("address");
                greivid = bundle.getString("grievid");
                reason = bundle.getString("reason");
                grievstatus = bundle.getString("status");

                Log.d("reasoncode", "onCreate: "+reason);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Must run before the header views and listeners below are touched, since it fills every
        // view field.
        intialiseids();
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Prompts only when at least one permission is missing. Below API 23 hasPermissions
        // returns true, so no prompt appears.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST);
        }
        numberFormat = new DecimalFormat("#.00");
        progressDialog = new ProgressDialog(FullDetailsActivity.this);
        progressDialog.setMessage("Uploading");
        progressDialog.setCancelable(false);
        // Fills the header from the extras read above.
        tokenvalue.setText(token);
        mnovalue.setText(mno);
        descvalue.setText(desc);
        datevalue.setText(date);


        // This can run before onInit has set up the engine. onInit speaks the token again once the
        // language is set, and any exception here is only logged.
        try {
            speakOut();
        }
        catch(Exception e){
            e.printStackTrace();
        }

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves the call to
                // the user, so no calling permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mno));
                startActivity(callIntent);
            }
        });

        navigate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // A length over 3 rejects "" and very short values before the maps URL is built;
                // for example lat "12.97" and lng "77.59" give daddr=12.97,77.59.
                if(lat.length() > 3 && lng.length() >3 ){
                    Intent navigation = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr=" +lat+ ","+lng));
                    startActivity(navigation);
                }
                else {
                    Helper.showToast(FullDetailsActivity.this,"No LAT LNG Found");
                }

            }
        });

        manholespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each branch below clears all five encodings, so changing the count discards
                // photos already taken. It also clears the previews of the slots being shown and
                // resets the badges to their number drawables, while the stored fixes im1lat to
                // im5lon are left as they were.
                selecteditem = adapterView.getItemAtPosition(i).toString();
                // A count of one shows only the single badge "one" and preview slot 1.
                if(selecteditem.equalsIgnoreCase("1")){
                    type1.setVisibility(View.VISIBLE);
                    type2.setVisibility(View.GONE);
                    type3.setVisibility(View.GONE);
                    type4.setVisibility(View.GONE);
                    type5.setVisibility(View.GONE);
                    picCncoded1 = "";
                    picCncoded2 = "";
                    picCncoded3 = "";
                    picCncoded4 = "";
                    picCncoded5 = "";
                    rel1.setVisibility(View.VISIBLE);
                    rel2.setVisibility(View.GONE);
                    rel3.setVisibility(View.GONE);
                    rel4.setVisibility(View.GONE);
                    rel5.setVisibility(View.GONE);
                    pic1.setImageDrawable(null);
                    one.setBackgroundResource(R.drawable.number1);
                }
                // A count of two uses badges two1 and two2 with slots 1 and 2.
                if(selecteditem.equalsIgnoreCase("2")){
                    type1.setVisibility(View.GONE);
                    type2.setVisibility(View.VISIBLE);
                    type3.setVisibility(View.GONE);
                    type4.setVisibility(View.GONE);
                    type5.setVisibility(View.GONE);
                    picCncoded1 = "";
                    picCncoded2 = "";
                    picCncoded3 = "";
                    picCncoded4 = "";
                    picCncoded5 = "";
                    rel1.setVisibility(View.VISIBLE);
                    rel2.setVisibility(View.VISIBLE);
                    rel3.setVisibility(View.GONE);
                    rel4.setVisibility(View.GONE);
                    rel5.setVisibility(View.GONE);
                    pic1.setImageDrawable(null);
                    pic2.setImageDrawable(null);
                    two1.setBackgroundResource(R.drawable.number1);
                    two2.setBackgroundResource(R.drawable.number2);
                }
                // A count of three uses three1 to three3 with slots 1 to 3.
                if(selecteditem.equalsIgnoreCase("3")){
                    type1.setVisibility(View.GONE);
                    type2.setVisibility(View.GONE);
                    type3.setVisibility(View.VISIBLE);
                    type4.setVisibility(View.GONE);
                    type5.setVisibility(View.GONE);
                    picCncoded1 = "";
                    picCncoded2 = "";
                    picCncoded3 = "";
                    picCncoded4 = "";
                    picCncoded5 = "";
                    rel1.setVisibility(View.VISIBLE);
                    rel2.setVisibility(View.VISIBLE);
                    rel3.setVisibility(View .VISIBLE);
                    rel4.setVisibility(View.GONE);
                    rel5.setVisibility(View.GONE);
                    pic1.setImageDrawable(null);
                    pic2.setImageDrawable(null);
                    pic3.setImageDrawable(null);
                    three1.setBackgroundResource(R.drawable.number1);
                    three2.setBackgroundResource(R.drawable.number2);
                    three3.setBackgroundResource(R.drawable.number3);
                }
                // A count of four uses four1 to four4 with slots 1 to 4.
                if(selecteditem.equalsIgnoreCase("4")){
                    type1.setVisibility(View.GONE);
                    type2.setVisibility(View.GONE);
                    type3.setVisibility(View.GONE);
                    type4.setVisibility(View.VISIBLE);
                    type5.setVisibility(View.GONE);
                    picCncoded1 = "";
                    picCncoded2 = "";
                    picCncoded3 = "";
                    picCncoded4 = "";
                    picCncoded5 = "";
                    rel1.setVisibility(View.VISIBLE);
                    rel2.setVisibility(View.VISIBLE);
                    rel3.setVisibility(View.VISIBLE);
                    rel4.setVisibility(View.VISIBLE);
                    rel5.setVisibility(View.GONE);
                    pic1.setImageDrawable(null);
                    pic2.setImageDrawable(null);
                    pic3.setImageDrawable(null);
                    pic4.setImageDrawable(null);
                    four1.setBackgroundResource(R.drawable.number1);
                    four2.setBackgroundResource(R.drawable.number2);
                    four3.setBackgroundResource(R.drawable.number3);
                    four4.setBackgroundResource(R.drawable.number4);
                }
                // A count of five shows every preview and uses five1 to five5.
                if(selecteditem.equalsIgnoreCase("5")){
                    type1.setVisibility(View.GONE);
                    type2.setVisibility(View.GONE);
                    type3.setVisibility(View.GONE);
                    type4.setVisibility(View.GONE);
                    type5.setVisibility(View.VISIBLE);
                    picCncoded1 = "";
                    picCncoded2 = "";
                    picCncoded3 = "";
                    picCncoded4 = "";
                    picCncoded5 = "";
                    rel1.setVisibility(View.VISIBLE);
                    rel2.setVisibility(View.VISIBLE);
                    rel3.setVisibility(View.VISIBLE);
                    rel4.setVisibility(View.VISIBLE);
                    rel5.setVisibility(View.VISIBLE);
                    pic1.setImageDrawable(null);
                    pic2.setImageDrawable(null);
                    pic3.setImageDrawable(null);
                    pic4.setImageDrawable(null);
                    pic5.setImageDrawable(null);

                    five1.setBackgroundResource(R.drawable.number1);
                    five2.setBackgroundResource(R.drawable.number2);
                    five3.setBackgroundResource(R.drawable.number3);
                    five4.setBackgroundResource(R.drawable.number4);
                    five5.setBackgroundResource(R.drawable.number5);

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Holds the unit text; submitDetails multiplies the entered work time by 60 only
                // when this equals "Hours".
                selectedtime = adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // The client and callback built here are used by startLocationUpdates and
        // stopLocationUpdates.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        mSettingsClient = LocationServices.getSettingsClient(this);

        // Build the LocationCallback, LocationRequest, and LocationSettingsRequest objects.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // The last location in the batch is the newest. updateLocationUI copies it into
                // latitude and longitude for the next photo.
                mCurrentLocation = locationResult.getLastLocation();
                updateLocationUI();
            }
        };
        // Stays false until startLocationUpdates runs in onResume.
        mRequestingLocationUpdates = false;
        // Asks for high-accuracy fixes every 5 s, using the interval constants above.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Built from the same request so it describes these exact update settings.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    private void intialiseids() {
        tokenvalue = findViewById(R.id.token);
        ppgroup = findViewById(R.id.ppgroup);
        remarks = findViewById(R.id.remarks);
        workhours = findViewById(R.id.workhours);
        mnovalue = findViewById(R.id.mnovalue);
        descvalue = findViewById(R.id.descvalue);
        datevalue = findViewById(R.id.datevalue);
        picholder = findViewById(R.id.picholder);
        type1 = findViewById(R.id.type1);
        type2 = findViewById(R.id.type2);
        type3 = findViewById(R.id.type3);
        type4 = findViewById(R.id.type4);
        type5 = findViewById(R.id.type5);
        manholespinner = findViewById(R.id.manholespinner);
        time = findViewById(R.id.time);

        five1 = findViewById(R.id.five1);
        five2 = findViewById(R.id.five2);
        five3 = findViewById(R.id.five3);
        five4 = findViewById(R.id.five4);
        five5 = findViewById(R.id.five5);

        four1 = findViewById(R.id.four1);
        four2 = findViewById(R.id.four2);
        four3 = findViewById(R.id.four3);
        four4 = findViewById(R.id.four4);

        three1 = findViewById(R.id.three1);
        three2 = findViewById(R.id.three2);
        three3 = findViewById(R.id.three3);

        two1 = findViewById(R.id.two1);
        two2 = findViewById(R.id.two2);

        one = findViewById(R.id.one);

        pic1 = findViewById(R.id.pic1);
        pic2 = findViewById(R.id.pic2);
        pic3 = findViewById(R.id.pic3);
        pic4 = findViewById(R.id.pic4);
        pic5 = findViewById(R.id.pic5);

        rel1 = findViewById(R.id.rel1);
        rel2 = findViewById(R.id.rel2);
        rel3 = findViewById(R.id.rel3);
        rel4 = findViewById(R.id.rel4);
        rel5 = findViewById(R.id.rel5);

        call = findViewById(R.id.call);
        navigate = findViewById(R.id.navigate);

        // All fifteen badges route to onClick below, which tells them apart by view id.
        five1.setOnClickListener(this);
        five2.setOnClickListener(this);
        five3.setOnClickListener(this);
        five4.setOnClickListener(this);
        five5.setOnClickListener(this);

        four1.setOnClickListener(this);
        four2.setOnClickListener(this);
        four3.setOnClickListener(this);
        four4.setOnClickListener(this);

        three1.setOnClickListener(this);
        three2.setOnClickListener(this);
        three3.setOnClickListener(this);

        two1.setOnClickListener(this);
        two2.setOnClickListener(this);

        one.setOnClickListener(this);

    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Tries UK English. When the language data is missing or unsupported the problem is
            // only logged and the token is not spoken.
            int result = tts.setLanguage(Locale.UK);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            } else {
                speakOut();
            }
        } else {
            Log.e("TTS", "Initilization Failed!");
        }
    }

    private void speakOut() {
        // Reads the text from the view, so it speaks whatever onCreate put into tokenvalue.
        String text = tokenvalue.getText().toString();
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);

    }

    /**
     * Stores the fix as decimal strings and dismisses the progress dialog, unless an upload is
     * under way. Before the first fix, mCurrentLocation is null and nothing happens.
     */
    private void updateLocationUI() {
        if (mCurrentLocation != null) {
            if (!uploading) {
                progressDialog.dismiss();
            }
            // String.valueOf writes the full double, for example "12.9716", which easily passes
            // the length-over-3 checks in submitdetails.
            latitude = String.valueOf(mCurrentLocation.getLatitude());
            longitude = String.valueOf(mCurrentLocation.getLongitude());
            Log.d("Inputfields", "updateLocationUI: "+latitude+ ","+longitude);
        }
    }
    /**
     * The lint check is suppressed because the permission test is done by hand inside the method.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        // Replaces the "Uploading" message. The dialog stays up until the first fix reaches
        // updateLocationUI.
        progressDialog.setMessage("Getting Gps CoOrdinates");
        progressDialog.show();
        mRequestingLocationUpdates = true;
        // Continues if either fine or coarse location is granted. With neither, it dismisses the
        // dialog and requests nothing, so latitude and longitude keep their last values.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            progressDialog.dismiss();
            return;
        }
        // Called from onResume, Looper.myLooper is the main looper, so the callback runs on the UI
        // thread and can dismiss the dialog.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                mLocationCallback, Looper.myLooper());
        // If a fix was already stored, this dismisses the dialog at once instead of waiting for
        // the next update.
        updateLocationUI();
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    public void stopLocationUpdates() {
        // Removal runs asynchronously and its outcome is ignored; the listener only completes the
        // task chain.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates restart on every resume and are removed in onPause, so the fix only changes
        // while the screen is in front.
        startLocationUpdates();
        updateLocationUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Shuts down the engine on every pause.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        // Removes updates only when they were requested, and clears the flag first so a second
        // pause does nothing.
        if (mRequestingLocationUpdates) {
            // Pausing location updates
            mRequestingLocationUpdates = false;
            stopLocationUpdates();
        }
    }

    @Override
    public void onClick(View view) {
        // Each case opens the camera and stores the badge name in AppConstants.currentplace. The
        // photo arrives later through onActivityResult, so the name is set before dealTakePhoto
        // reads it even though it is written after openCamera.
        switch (view.getId()) {
            case R.id.five1:
                openCamera();
                AppConstants.currentplace = "five1";
                break;
            case R.id.five2:
                openCamera();
                AppConstants.currentplace = "five2";
                break;
            case R.id.five3:
                openCamera();
                AppConstants.currentplace = "five3";
                break;
            case R.id.five4:
                openCamera();
                AppConstants.currentplace = "five4";
                break;
            case R.id.five5:
                openCamera();
                AppConstants.currentplace = "five5";
                break;
            case R.id.four1:
                openCamera();
                AppConstants.currentplace = "four1";
                break;
            case R.id.four2:
                openCamera();
                AppConstants.currentplace = "four2";
                break;
            case R.id.four3:
                openCamera();
                AppConstants.currentplace = "four3";
                break;
            case R.id.four4:
                openCamera();
                AppConstants.currentplace = "four4";
                break;
            case R.id.three1:
                openCamera();
                AppConstants.currentplace = "three1";
                break;
            case R.id.three2:
                openCamera();
                AppConstants.currentplace = "three2";
                break;
            case R.id.three3:
                openCamera();
                AppConstants.currentplace = "three3";
                break;
            case R.id.two1:
                openCamera();
                AppConstants.currentplace = "two1";
                break;
            case R.id.two2:
                openCamera();
                AppConstants.currentplace = "two2";
                break;
            case R.id.one:
                openCamera();
                AppConstants.currentplace = "one";
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean hasPermissions(@Nullable Context context, @Nullable String... permissions) {
        // Below API 23 permissions are granted at install, so it returns true. A null context or
        // null array also yields true; otherwise the first missing permission returns false.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the camera request code is handled: a single granted result reopens the camera, and
        // anything else shows a toast.
        if (requestCode == REQUEST_CAMERA) {
            Log.i("CAM", "Received response for Camera permission request.");

            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
                return;
            }
            Toast.makeText(getApplicationContext(), "You need to grant camera permission to use camera", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Request code checked in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 0;
    /**
     * Path of the temp file made for the latest capture. createImageFile overwrites it before each
     * launch, and dealTakePhoto and getStringImage both read it.
     */
    String mCurrentPhotoPath;
    private void dealTakePhoto() {
        int targetW, targetH, height, width;
        BitmapFactory.Options bmOptions;
        // pic1's size is the decode target for every slot.
        targetW = pic1.getWidth();
        targetH = pic1.getHeight();
        bmOptions = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating the pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

        width = bmOptions.outWidth;
        height = bmOptions.outHeight;
        // A width of 0 means the file could not be decoded, for example an empty file after a
        // cancelled write, and then no slot or badge changes.
        if (width != 0) {
            // Example: a 4000x3000 photo and a 500x250 pic1 give min(8, 12) = 8. The decoder
            // rounds inSampleSize down to a power of two, so 8 stays 8 and the preview decodes at
            // 500x375.
            int scaleFactor = Math.min(width / targetW, height / targetH);


            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;

            Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

            // The encoding comes from the full file, not from this scaled bitmap, so only the
            // preview is downsampled.
            String decoded = getStringImage(bitmap);
            // The slot is chosen by the last digit of the badge name: five1 fills picCncoded1 and
            // pic1 and copies the current fix into im1lat and im1lon. The badge then switches to
            // the alarm drawable.
            if (AppConstants.currentplace.equalsIgnoreCase("five1")) {
                picCncoded1 = decoded;
                im1lat = latitude;
                im1lon = longitude;
                pic1.setImageBitmap(bitmap);
                five1.setBackgroundResource(R.drawable.alarm);
            }
            if (AppConstants.currentplace.equalsIgnoreCase("five2")) {
                picCncoded2 = decoded;
                im2lat = latitude;
                im2lon = longitude;
                pic2.setImageBitmap(bitmap);
                five2.setBackgroundResource(R.drawable.alarm);
            }
            if (AppConstants.currentplace.equalsIgnoreCase("five3")) {
                picCncoded3 = decoded;
                im3lat = latitude;
                im3lon = longitude;
                pic3.setImageBitmap(bitmap);
                five3.setBackgroundResource(R.drawable.alarm);
            }
            if (AppConstants.currentplace.equalsIgnoreCase("five4")) {
                im4lat = latitude;
                im4lon = longitude;
                picCncoded4 = decoded;
                pic4.setImageBitmap(bitmap);
                five4.setBackgroundResource(R.drawable.alarm);
            }
            if (AppConstants.currentplace.equalsIgnoreCase("five5")) {
                im5lat = latitude;
                im5lon = longitude;
                picCncoded5 = decoded;
                pic5.setImageBitmap(bitmap);
                five5.setBackgroundResource(R.drawable.alarm);
            }
            // The four-photo badges write into the same slots as the five-photo ones; only one
            // group is visible at a time.
            if (AppConstants.currentplace.equalsIgnoreCase("four1")) {
                picCncoded1 = decoded;
                im1lat = latitude;
                im1lon = longitude;
                pic1.setImageBitmap(bitmap);
                four1.setBackgroundResource(R.drawable.alarm);
            }
            if (AppConstants.currentplace.equalsIgnoreCase("four2")) {
                picCncoded2 = decoded;
                im2lat = latitude;
                im2lon = longitude;
                pic2.setImageBitmap(bitmap);
                four2.setBackgroundResource(R.drawable.alarm);
            }
            if (AppConstants.currentplace.equalsIgnoreCase("four3")) {
                picCncoded3 = decoded;
                im3lat = latitude;
                im3lon = longitude;
                pic3.setImageBitmap(bitmap);
                four3.setBackgroundResource(R.drawable.alarm);
            }
            if (AppConstants.currentplace.equalsIgnoreCase("four4")) {
                picCncoded4 = decoded;
                im4lat = latitude;
                im4lon = longitude;
                pic4.setImageBitmap(bitmap);
                four4.setBackgroundResource(R.drawable.alarm);
            }
            // The three-photo badges map onto slots 1 to 3 in the same way.
            if (AppConstants.currentplace.equalsIgnoreCase("three1")) {
                picCncoded1 = decoded;
                im1lat = latitude;
                im1lon = longitude;
                pic1.setImageBitmap(bitmap);
                three1.setBackgroundResource(R.drawable.alarm);
            }
            if (AppConstants.currentplace.equalsIgnoreCase("three2")) {
                picCncoded2 = decoded;
                im2lat = latitude;
                im2lon = longitude;
                pic2.setImageBitmap(bitmap);
                three2.setBackgroundResource(R.drawable.alarm);
            }
            if (AppConstants.currentplace.equalsIgnoreCase("three3")) {
                picCncoded3 = decoded;
                im3lat = latitude;
                im3lon = longitude;
                pic3.setImageBitmap(bitmap);
                three3.setBackgroundResource(R.drawable.alarm);
            }
            // The two-photo badges use slots 1 and 2.
            if (AppConstants.currentplace.equalsIgnoreCase("two1")) {
                picCncoded1 = decoded;
                im1lat = latitude;
                im1lon = longitude;
                pic1.setImageBitmap(bitmap);
                two1.setBackgroundResource(R.drawable.alarm);
            }
            if (AppConstants.currentplace.equalsIgnoreCase("two2")) {
                picCncoded2 = decoded;
                im2lat = latitude;
                im2lon = longitude;
                pic2.setImageBitmap(bitmap);
                two2.setBackgroundResource(R.drawable.alarm);
            }
            // The single badge "one" fills slot 1.
            if (AppConstants.currentplace.equalsIgnoreCase("one")) {
                picCncoded1 = decoded;
                im1lat = latitude;
                im1lon = longitude;
                pic1.setImageBitmap(bitmap);
                one.setBackgroundResource(R.drawable.alarm);
            }

            Log.d("DEBUG", "dealTakePhoto: " + decoded + "end");
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled capture, only shows a toast and leaves the slots
        // unchanged.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            dealTakePhoto();
        } else {
            Toast.makeText(getApplicationContext(), "Unable to take picture", Toast.LENGTH_SHORT).show();
        }
    }

    private void openCamera() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // It goes ahead only if some installed app handles image capture; otherwise the tap does
        // nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // As a side effect this sets mCurrentPhotoPath before the camera is launched.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // With EXTRA_OUTPUT set, the camera writes the full-size image to this file
                // instead of returning a thumbnail in the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                // onActivityResult treats a result with this code as a finished photo.
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }

        }


    }
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "Airtech" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";

        // This is the public Pictures directory on external storage, which needs the storage
        // permission requested in onCreate.
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // If the directory still cannot be created, the failure is only logged. createTempFile
        // below then throws IOException, which openCamera catches, and no camera is launched.
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                storageDir.mkdirs();
                storageDir.createNewFile();
                Log.d("App", "failed to create directory");
            }
        }

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)     /* directory */
        );

        // Stored here because the camera's result intent carries no path when EXTRA_OUTPUT is
        // used.
        mCurrentPhotoPath = image.getAbsolutePath();
        Log.e("Getpath", "ACME" + mCurrentPhotoPath);

        return image;
    }

    public String getStringImage(Bitmap bmp) {
        // Decodes the full-resolution file again, so the upload keeps the camera's resolution and
        // only its JPEG quality changes.
        Bitmap image = BitmapFactory.decodeFile(mCurrentPhotoPath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encodes the image as JPEG at quality 60 out of 100.
        image.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] b = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks in the output; any real photo yields far more than
        // the 10 characters submitdetails requires.
        return Base64.encodeToString(b, Base64.DEFAULT);

    }



    public Drawable getDrawbleImage(int resId) {
        // Loads a drawable resource with no theme applied.
        return ResourcesCompat.getDrawable(getResources(), resId, null);
    }

    /**
     * Unit text set by the time spinner and read in submitDetails.
     */
    String selectedtime;
    public void submitdetails(View view) throws JSONException {

        // Without a connection nothing is validated or sent; only a toast appears.
        if(Helper.isInternetAvailable(FullDetailsActivity.this))
        {
            // One branch per count. The JSON always carries all five image, imglat and imglong
            // keys, with "" for unused slots.
            if(selecteditem.equalsIgnoreCase("1")){
                // A slot counts as captured when its encoding is longer than 10 characters.
                if (picCncoded1.length() > 10){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("image1", picCncoded1);
                    jsonObject.put("imglat1",im1lat );
                    jsonObject.put("imglong1",im1lon );

                    jsonObject.put("image2", "");
                    jsonObject.put("imglat2","" );
                    jsonObject.put("imglong2","" );

                    jsonObject.put("image3", "");
                    jsonObject.put("imglat3","" );
                    jsonObject.put("imglong3","" );

                    jsonObject.put("image4", "");
                    jsonObject.put("imglat4", "");
                    jsonObject.put("imglong4","" );

                    jsonObject.put("image5", "");
                    jsonObject.put("imglat5","" );
                    jsonObject.put("imglong5", "");


                    // A single point has no path between photos, so the distance is always "0.0".
                    jsonObject.put("imgdistance","0.0");
                    Helper.showToast(FullDetailsActivity.this,"Distance = "+0.0);
                    submitDetails(jsonObject);

                }else {
                    Toast toast = Toast.makeText(FullDetailsActivity.this ,"Capture all Manholes", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }


            }
            else if(selecteditem.equalsIgnoreCase("2")){
                if (picCncoded1.length() > 10 && picCncoded2.length() > 10 ){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("image1", picCncoded1);
                    jsonObject.put("imglat1",im1lat );
                    jsonObject.put("imglong1",im1lon );

                    jsonObject.put("image2", picCncoded2);
                    jsonObject.put("imglat2",im2lat );
                    jsonObject.put("imglong2",im2lon );

                    jsonObject.put("image3", "");
                    jsonObject.put("imglat3","" );
                    jsonObject.put("imglong3","" );

                    jsonObject.put("image4", "");
                    jsonObject.put("imglat4", "");
                    jsonObject.put("imglong4","" );

                    jsonObject.put("image5", "");
                    jsonObject.put("imglat5","" );
                    jsonObject.put("imglong5", "");

                    // The non-short-circuit & evaluates every check. Each latitude must be longer
                    // than 3 characters, meaning a fix was stored; otherwise the distance sent is
                    // "0.0".
                    if (im1lat.length() > 3 & im2lat.length() > 3 ){
                        LatLng latLng = new LatLng(Double.parseDouble(im1lat), Double.parseDouble(im1lon));
                        LatLng latLng1 = new LatLng(Double.parseDouble(im2lat), Double.parseDouble(im2lon));
                        // SphericalUtil returns the great-circle distance in metres.
                        Double d = (SphericalUtil.computeDistanceBetween(latLng, latLng1));
                        System.out.println(numberFormat.format(d));

                        jsonObject.put("imgdistance",numberFormat.format(d));
                        Helper.showToast(FullDetailsActivity.this,"Distance = "+numberFormat.format(d));

                    }else {
                        jsonObject.put("imgdistance","0.0");
                    }

                    submitDetails(jsonObject);

                }else {
                    Toast toast = Toast.makeText(FullDetailsActivity.this ,"Capture all Manholes", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }


            }
            else if(selecteditem.equalsIgnoreCase("3")){
                if(picCncoded1.length() > 10 && picCncoded2.length() > 10 && picCncoded3.length() > 10)
                {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("image1", picCncoded1);
                    jsonObject.put("imglat1",im1lat );
                    jsonObject.put("imglong1",im1lon );

                    jsonObject.put("image2", picCncoded2);
                    jsonObject.put("imglat2",im2lat );
                    jsonObject.put("imglong2",im2lon );

                    jsonObject.put("image3", picCncoded3);
                    jsonObject.put("imglat3",im3lat );
                    jsonObject.put("imglong3",im3lon );

                    jsonObject.put("image4", "");
                    jsonObject.put("imglat4", "");
                    jsonObject.put("imglong4","" );

                    jsonObject.put("image5", "");
                    jsonObject.put("imglat5","" );
                    jsonObject.put("imglong5", "");

                    // All three photos need a stored fix before any coordinate is parsed.
                    if (im1lat.length() > 3 & im2lat.length() > 3 & im3lat.length() > 3 ){
                        LatLng latLng = new LatLng(Double.parseDouble(im1lat), Double.parseDouble(im1lon));
                        LatLng latLng1 = new LatLng(Double.parseDouble(im2lat), Double.parseDouble(im2lon));
                        Double d1 = (SphericalUtil.computeDistanceBetween(latLng, latLng1));
                        Log.d("3type", "3type: "+d1);
                        LatLng latLng3 = new LatLng(Double.parseDouble(im2lat), Double.parseDouble(im2lon));
                        LatLng latLng4 = new LatLng(Double.parseDouble(im3lat), Double.parseDouble(im3lon));
                        Double d2 = (SphericalUtil.computeDistanceBetween(latLng3, latLng4));

                        Log.d("3type", "3type: "+d2);
                        // The path length is leg 1→2 plus leg 2→3; for example 12.3 m + 7.7 m =
                        // 20.0, which is sent as "20.00".
                        Double d = (d1+d2);
                        System.out.println(numberFormat.format(d));

                        jsonObject.put("imgdistance",numberFormat.format(d));
                        Helper.showToast(FullDetailsActivity.this,"Distance = "+numberFormat.format(d));

                    }else {
                        jsonObject.put("imgdistance","0.0");
                    }

                    submitDetails(jsonObject);

                }else {
                    Toast toast = Toast.makeText(FullDetailsActivity.this ,"Capture all Manholes", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }
            else if(selecteditem.equalsIgnoreCase("4")){
                if(picCncoded1.length() > 10 && picCncoded2.length() > 10 && picCncoded3.length() > 10 && picCncoded4.length() > 10)
                {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("image1", picCncoded1);
                    jsonObject.put("imglat1",im1lat );
                    jsonObject.put("imglong1",im1lon );

                    jsonObject.put("image2", picCncoded2);
                    jsonObject.put("imglat2",im2lat );
                    jsonObject.put("imglong2",im2lon );

                    jsonObject.put("image3", picCncoded3);
                    jsonObject.put("imglat3",im3lat );
                    jsonObject.put("imglong3",im3lon );

                    jsonObject.put("image4", picCncoded4);
                    jsonObject.put("imglat4", im4lat);
                    jsonObject.put("imglong4",im4lon );

                    jsonObject.put("image5", "");
                    jsonObject.put("imglat5","" );
                    jsonObject.put("imglong5", "");

                    // All four latitudes must be set before the three legs are summed.
                    if (im1lat.length() > 3 & im2lat.length() > 3 & im3lat.length() > 3 & im4lat.length() > 3 ){
                        LatLng latLng = new LatLng(Double.parseDouble(im1lat), Double.parseDouble(im1lon));
                        LatLng latLng1 = new LatLng(Double.parseDouble(im2lat), Double.parseDouble(im2lon));
                        Double d1 = (SphericalUtil.computeDistanceBetween(latLng, latLng1));
                        Log.d("3type", "3type: "+d1);
                        LatLng latLng3 = new LatLng(Double.parseDouble(im2lat), Double.parseDouble(im2lon));
                        LatLng latLng4 = new LatLng(Double.parseDouble(im3lat), Double.parseDouble(im3lon));
                        Double d2 = (SphericalUtil.computeDistanceBetween(latLng3, latLng4));
                        Log.d("3type", "3type: "+d2);
                        LatLng latLng5 = new LatLng(Double.parseDouble(im3lat), Double.parseDouble(im3lon));
                        LatLng latLng6 = new LatLng(Double.parseDouble(im4lat), Double.parseDouble(im4lon));
                        Double d3 = (SphericalUtil.computeDistanceBetween(latLng5, latLng6));
                        Log.d("3type", "3type: "+d3);
                        // Sum of legs 1→2, 2→3 and 3→4 in capture order.
                        Double d = (d1+d2+d3);
                        System.out.println(numberFormat.format(d));

                        jsonObject.put("imgdistance",numberFormat.format(d));
                        Helper.showToast(FullDetailsActivity.this,"Distance = "+numberFormat.format(d));

                    }else {
                        jsonObject.put("imgdistance","0.0");
                    }

                    submitDetails(jsonObject);
                }else {
                    Toast toast = Toast.makeText(FullDetailsActivity.this ,"Capture all Manholes", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }
            else if(selecteditem.equalsIgnoreCase("5")){
                if(picCncoded1.length() > 10 && picCncoded2.length() > 10 && picCncoded3.length() > 10 && picCncoded4.length() > 10 && picCncoded5.length() > 10)
                {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("image1", picCncoded1);
                    jsonObject.put("imglat1",im1lat );
                    jsonObject.put("imglong1",im1lon );

                    jsonObject.put("image2", picCncoded2);
                    jsonObject.put("imglat2",im2lat );
                    jsonObject.put("imglong2",im2lon );

                    jsonObject.put("image3", picCncoded3);
                    jsonObject.put("imglat3",im3lat );
                    jsonObject.put("imglong3",im3lon );

                    jsonObject.put("image4", picCncoded4);
                    jsonObject.put("imglat4", im4lat);
                    jsonObject.put("imglong4",im4lon );

                    jsonObject.put("image5", picCncoded5);
                    jsonObject.put("imglat5",im5lat );
                    jsonObject.put("imglong5", im5lon);

                    // All five latitudes must be set before the four legs are summed.
                    if (im1lat.length() > 3 & im2lat.length() > 3 & im3lat.length() > 3 & im4lat.length() > 3 & im5lat.length() > 3  ){
                        LatLng latLng = new LatLng(Double.parseDouble(im1lat), Double.parseDouble(im1lon));
                        LatLng latLng1 = new LatLng(Double.parseDouble(im2lat), Double.parseDouble(im2lon));
                        Double d1 = (SphericalUtil.computeDistanceBetween(latLng, latLng1));
                        Log.d("3type", "3type: "+d1);
                        LatLng latLng3 = new LatLng(Double.parseDouble(im2lat), Double.parseDouble(im2lon));
                        LatLng latLng4 = new LatLng(Double.parseDouble(im3lat), Double.parseDouble(im3lon));
                        Double d2 = (SphericalUtil.computeDistanceBetween(latLng3, latLng4));
                        Log.d("3type", "3type: "+d2);
                        LatLng latLng5 = new LatLng(Double.parseDouble(im3lat), Double.parseDouble(im3lon));
                        LatLng latLng6 = new LatLng(Double.parseDouble(im4lat), Double.parseDouble(im4lon));
                        Double d3 = (SphericalUtil.computeDistanceBetween(latLng5, latLng6));
                        Log.d("3type", "3type: "+d3);
                        LatLng latLng7 = new LatLng(Double.parseDouble(im4lat), Double.parseDouble(im4lon));
                        LatLng latLng8 = new LatLng(Double.parseDouble(im5lat), Double.parseDouble(im5lon));
                        Double d4 = (SphericalUtil.computeDistanceBetween(latLng7, latLng8));
                        Log.d("3type", "3type: "+d4);
                        // Sum of legs 1→2 through 4→5, formatted to two decimals below.
                        Double d = (d1+d2+d3+d4);
                        System.out.println(numberFormat.format(d));
                        jsonObject.put("imgdistance",numberFormat.format(d));
                        Helper.showToast(FullDetailsActivity.this,"Distance = "+numberFormat.format(d));

                    }else {
                        jsonObject.put("imgdistance","0.0");
                    }

                    submitDetails(jsonObject);
                }else {
                    Toast toast = Toast.makeText(FullDetailsActivity.this ,"Capture all Manholes", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            else {
                // Reached when selecteditem is not "1" to "5".
                Helper.showToast(FullDetailsActivity.this,"Select Type of Manhole");
            }
        }
        else {
            Helper.showToast(FullDetailsActivity.this,"No Internet Connection");
        }


    }

    private void submitDetails(final JSONObject jsonObject) throws JSONException {
        // An empty work time stops everything here, before the dialog or any request.
        if (workhours.getText().toString().length() >= 1){

            // For example "2" with "Hours" becomes "120". Any other unit sends the text unchanged
            // as minutes.
            if(selectedtime.equalsIgnoreCase("Hours")){
                workingtime = String.valueOf(Integer.parseInt(workhours.getText().toString()) * 60);
            }else {
                workingtime = workhours.getText().toString();
            }
            jsonObject.put("appversion", "1.0");
            jsonObject.put("sectioncode", AppConstants.SECTIONVALUE);
            jsonObject.put("grievid", greivid);
            jsonObject.put("address", address);
            jsonObject.put("manholetype", selecteditem);
            jsonObject.put("complainttype", reason);
            jsonObject.put("date", date);
            jsonObject.put("tokenno", token);
            jsonObject.put("canno", canno);
            jsonObject.put("workminutes", workingtime);
            jsonObject.put("remarks", remarks.getText().toString());
            // This is the checked button's position in the group, or -1 when no button is checked.
            int index = ppgroup.indexOfChild(findViewById(ppgroup.getCheckedRadioButtonId()));
            jsonObject.put("silt", index);
            jsonObject.put("mobileno", mno);

            // The mobile number stored in preferences, or "" if none is stored.
            jsonObject.put("usermobileno",SharedPreferenceUtils.getPreference(FullDetailsActivity.this,"mobilenumber",""));

            Log.d("response",jsonObject.toString());
            // The flag is set before the dialog is shown, so a location fix arriving during the
            // upload cannot dismiss it.
            uploading = true;
            progressDialog.show();
            final String mRequestBody = jsonObject.toString();
            // A new queue is made for each submission and stopped in both callbacks.
            RequestQueue requestQueue = Volley.newRequestQueue(FullDetailsActivity.this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST,AppConstants.BASEURL + AppConstants.UPLOADSEWERAGE,new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("responsed", "onResponse: " + response);
                    requestQueue.stop();
                    // The grievance id is recorded locally only after the server replies, and the
                    // reply text is shown as a toast.
                    createNote(greivid);
                    Helper.showToast(FullDetailsActivity.this,  response);

                    // The next screen depends on CURRENTSTATE: the sewerage states pass reasonid
                    // "7" and the ccp states "21". The apply states also forward the saved start
                    // and end dates, and an unmatched state keeps this screen open.
                    if(AppConstants.CURRENTSTATE.equalsIgnoreCase("sewerage"))
                    {
                        Intent intent = new Intent(FullDetailsActivity.this,Totalpendinggrievences.class);
                        intent.putExtra("reasonid","7");
                        startActivity(intent);
                    }
                    else if(AppConstants.CURRENTSTATE.equalsIgnoreCase("ccp")  )
                    {
                        Intent intent = new Intent(FullDetailsActivity.this,Totalpendinggrievences.class);
                        intent.putExtra("reasonid","21");
                        startActivity(intent);
                    }
                    else if(AppConstants.CURRENTSTATE.equalsIgnoreCase("todaysewerage") )
                    {
                        Intent intent = new Intent(FullDetailsActivity.this,TodayMccActivity.class);
                        intent.putExtra("reasonid","7");
                        startActivity(intent);
                    }
                    else if(AppConstants.CURRENTSTATE.equalsIgnoreCase("todayccp")  )
                    {
                        Intent intent = new Intent(FullDetailsActivity.this,TodayMccActivity.class);
                        intent.putExtra("reasonid","21");
                        startActivity(intent);
                    }
                    else if(AppConstants.CURRENTSTATE.equalsIgnoreCase("applyccp")  )
                    {
                        Intent intent = new Intent(FullDetailsActivity.this,ApplyActivity.class);
                        intent.putExtra("startdate",AppConstants.STARTDATE);
                        intent.putExtra("enddate",AppConstants.ENDDATE);
                        intent.putExtra("reasonid","21");
                        startActivity(intent);
                    }
                    else if(AppConstants.CURRENTSTATE.equalsIgnoreCase("applysewerage")  )
                    {
                        Intent intent = new Intent(FullDetailsActivity.this,ApplyActivity.class);
                        intent.putExtra("startdate",AppConstants.STARTDATE);
                        intent.putExtra("enddate",AppConstants.ENDDATE);
                        intent.putExtra("reasonid","7");
                        startActivity(intent);
                    }
                    // Clears the flag and the dialog after any navigation starts.
                    uploading = false;
                    progressDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure only the error text is shown; the collected photos and fields
                    // stay in place for another try.
                    Helper.showToast(FullDetailsActivity.this, error.toString());
                    requestQueue.stop();
                    uploading = false;
                    progressDialog.dismiss();

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String>params = new HashMap<>();
                    // For a POST, Volley form-encodes these params as the body, so the whole JSON
                    // travels as the single field "Request".
                    params.put("Request",mRequestBody);
                    return params;
                }
            };
            requestQueue.add(stringRequest);
            // Allows 10 s per attempt, with Volley's default retry count and backoff.
            stringRequest.setRetryPolicy(
                    new DefaultRetryPolicy(
                            10000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            );
        }else {
            Helper.showToast(FullDetailsActivity.this, "Enter Working Time");

        }

    }
    private void createNote(String note) {
        // insertNote returns the new row id, which is used to read the note back; it is put at the
        // front of notesList only when found.
        long id = db.insertNote(note);
        Note n = db.getNote(id);

        if (n != null) {
            notesList.add(0, n);
        }
    }
}
