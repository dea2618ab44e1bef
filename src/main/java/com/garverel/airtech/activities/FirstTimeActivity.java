/*
 * Takes a section code from the user once, stores it under the preference key sectioncode and
 * hands over to MainActivity, which reads that key on every start and sends the user back here
 * while it is empty.
 */
package com.garverel.airtech.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.garverel.airtech.R;
import com.garverel.airtech.utils.Helper;
import com.garverel.airtech.utils.SharedPreferenceUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Asks once, after the login, for the code of the user's section.
 */
public class FirstTimeActivity extends AppCompatActivity {
    EditText sectioncode;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_time);
        sectioncode = findViewById(R.id.sectioncode);
    }

    public void save(View view) {
        // Trimmed, so a code of only spaces counts as empty and gets the toast below instead of
        // being stored.
        String code = sectioncode.getText().toString().trim();
        if (code.isEmpty()) {
            Helper.showToast(FirstTimeActivity.this, "Enter Section Code");
            return;
        }
        SharedPreferenceUtils.savePreference(FirstTimeActivity.this, "sectioncode", code);
        startActivity(new Intent(FirstTimeActivity.this, MainActivity.class));
        // Finishing keeps back from home from landing on this screen again.
        finish();
    }
}
