/*
 * Sends the typed mobile number to the OTP endpoint and, on any successful reply, stores the reply
 * text as otp and the number as mobilenumber before opening OtpActivity. The connection is checked
 * before the length, so offline users never see the number error. A new Volley queue is made on
 * each tap and stopped in whichever callback runs, and the blocking dialog shown before the
 * request is dismissed in both callbacks.
 */
package com.garverel.airtech.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garverel.airtech.R;
import com.garverel.airtech.utils.AppConstants;
import com.garverel.airtech.utils.Helper;
import com.garverel.airtech.utils.SharedPreferenceUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Asks the web service to send an OTP to the typed mobile number, keeps both and opens
 * OtpActivity.
 */
public class LoginActivity extends AppCompatActivity {
    EditText mobilenumber;
    ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mobilenumber = findViewById(R.id.mobilenumber);

        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage("Please Wait");
        // Not cancelable, so the user can't tap again while a request is in flight; only the
        // callbacks dismiss it.
        progressDialog.setCancelable(false);
    }

    public void sendotp(View view) {
        final String number = mobilenumber.getText().toString().trim();
        if (Helper.isInternetAvailable(LoginActivity.this)) {
            // Only the length is checked: exactly ten characters after trimming pass, so 9 or 11
            // fail but letters are not caught.
            if (number.length() == 10) {
                progressDialog.show();
                RequestQueue queue = Volley.newRequestQueue(LoginActivity.this);
                // Volley delivers both callbacks on the main thread, so they can dismiss the
                // dialog and start activities directly.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, AppConstants.BASEURL + AppConstants.SENDOTP + number, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("otp", "onResponse: " + response);
                        progressDialog.dismiss();
                        queue.stop();
                        // The trimmed reply body itself is kept as the OTP; nothing here checks
                        // its form.
                        SharedPreferenceUtils.savePreference(LoginActivity.this, "otp", response.trim());
                        SharedPreferenceUtils.savePreference(LoginActivity.this, "mobilenumber", number);
                        startActivity(new Intent(LoginActivity.this, OtpActivity.class));
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the screen stays as it is, so the user can retry with the
                        // same number.
                        Helper.showToast(LoginActivity.this, error.toString());
                        progressDialog.dismiss();
                        queue.stop();
                    }
                });
                queue.add(stringRequest);
                // Timeout of 5000 ms per attempt, with Volley's default retry count and backoff.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            } else {
                Helper.showToast(LoginActivity.this, "Enter Valid Mobile Number");
            }
        } else {
            Helper.showToast(LoginActivity.this, "No Internet Connection");
        }
    }
}
