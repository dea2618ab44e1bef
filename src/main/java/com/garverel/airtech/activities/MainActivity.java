/*
 * Acts as the gate and menu of the app: on start it needs the login preference to be "true" and a
 * stored section code, and forwards to LoginActivity or FirstTimeActivity otherwise. Each menu
 * action records in AppConstants.CURRENTSTATE which list is opened and passes a reasonid, 7 for
 * sewerage and 21 for ccp, then finishes itself. The date-range list also puts both dates into
 * AppConstants statics so they last through the trip to the details screen.
 */
package com.garverel.airtech.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.garverel.airtech.R;
import com.garverel.airtech.utils.AppConstants;
import com.garverel.airtech.utils.Helper;
import com.garverel.airtech.utils.SharedPreferenceUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Home: opens the grievance lists of the stored section, and the preventive maintenance areas.
 * Without a login it opens LoginActivity, and without a section FirstTimeActivity.
 */
public class MainActivity extends AppCompatActivity {
    EditText startdate, enddate;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Compared case-insensitively with "true"; a missing key reads as "", so a fresh install
        // goes to login.
        if (!SharedPreferenceUtils.getPreference(this, "login", "").equalsIgnoreCase("true")) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            // Returning before setContentView leaves startdate and enddate null, which does no
            // harm because this instance is finishing.
            return;
        }
        // Kept in a static so later screens, such as the preventive upload, read the section
        // without the preferences.
        AppConstants.SECTIONVALUE = SharedPreferenceUtils.getPreference(this, "sectioncode", "");
        if (AppConstants.SECTIONVALUE.isEmpty()) {
            startActivity(new Intent(this, FirstTimeActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        startdate = findViewById(R.id.startdate);
        enddate = findViewById(R.id.enddate);
    }

    public void totalsewerage(View view) {
        openList(Totalpendinggrievences.class, "7", "sewerage");
    }

    public void totalccp(View view) {
        openList(Totalpendinggrievences.class, "21", "ccp");
    }

    public void todaysewerage(View view) {
        openList(TodayMccActivity.class, "7", "todaysewerage");
    }

    public void todayccp(View view) {
        openList(TodayMccActivity.class, "21", "todayccp");
    }

    public void applysewerage(View view) {
        openDateList("7", "applysewerage");
    }

    public void applyccp(View view) {
        openDateList("21", "applyccp");
    }

    public void preventive(View view) {
        // Opened without a reasonid or CURRENTSTATE; home finishes here as it does for the lists.
        startActivity(new Intent(this, PreventiveArealistActivity.class));
        finish();
    }

    /**
     * The dates are sent as typed, dd-MMM-yyyy, and kept for the return from the details screen.
     */
    private void openDateList(String reasonid, String state) {
        String start = startdate.getText().toString().trim();
        String end = enddate.getText().toString().trim();
        // The dates are not parsed or ordered here; any non-empty text passes.
        if (start.isEmpty() || end.isEmpty()) {
            Helper.showToast(this, "Enter Start and End Date");
            return;
        }
        AppConstants.STARTDATE = start;
        AppConstants.ENDDATE = end;
        Intent intent = new Intent(this, ApplyActivity.class);
        intent.putExtra("startdate", start);
        intent.putExtra("enddate", end);
        openList(intent, reasonid, state);
    }

    private void openList(Class<?> list, String reasonid, String state) {
        // Shortcut for a list that needs no extras beyond reasonid.
        openList(new Intent(this, list), reasonid, state);
    }

    /**
     * CURRENTSTATE tells the details screen which list to go back to after an upload. Home
     * finishes, as each list opens it anew on back.
     */
    private void openList(Intent intent, String reasonid, String state) {
        AppConstants.CURRENTSTATE = state;
        intent.putExtra("reasonid", reasonid);
        startActivity(intent);
        finish();
    }
}
