/*
 * Checks a four-character one-time code against the code saved in shared preferences, then moves
 * on to FirstTimeActivity. onCreate builds the progress dialog and the DatabaseHelper, then starts
 * the SMS listener. The SMSReceiver registered there calls back into onOTPReceived, which fills
 * the input field. validate runs when the user submits. On a match it sets the login flag. If the
 * local database file is missing, it first downloads the user's grievance ids by mobile number and
 * stores each one through createNote. The receiver registered in startSMSListener is unregistered
 * in onDestroy.
 */
package com.garverel.airtech.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.garverel.airtech.R;
import com.garverel.airtech.database.DatabaseHelper;
import com.garverel.airtech.database.Note;
import com.garverel.airtech.utils.AppConstants;
import com.garverel.airtech.utils.Helper;
import com.garverel.airtech.utils.SharedPreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OtpActivity extends AppCompatActivity implements SMSReceiver.OTPReceiveListener {
    EditText otpvalue;
    ProgressDialog progressDialog;
    SMSReceiver otpReceiver;
    /**
     * Holds the notes inserted by createNote, newest first, since each one is added at index 0.
     */
    private List<Note> notesList = new ArrayList<>();
    DatabaseHelper db;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        otpvalue=findViewById(R.id.otp);

        progressDialog=new ProgressDialog(OtpActivity.this);
        progressDialog.setMessage("Please Wait");
        progressDialog.setCancelable(false);

        db = new DatabaseHelper(OtpActivity.this);
        // The SMS listener starts only after the field and dialog exist, because onOTPReceived
        // writes into otpvalue.
        startSMSListener();

    }

    /**
     * Takes a View so it can serve as a click handler. The checks run in a fixed order:
     * connectivity, a length of exactly 4 after trimming, then a case-insensitive match with the
     * stored "otp" preference. Each failure shows its own toast and stops there, so "123" gives
     * "Enter OTP" even when it would also fail to match.
     */
    public void validate(View view){
        String otp=otpvalue.getText().toString().trim();
        if (Helper.isInternetAvailable(OtpActivity.this)){
            if (otp.length()==4){
                if (otp.equalsIgnoreCase(SharedPreferenceUtils.getPreference(OtpActivity.this,"otp",""))){
                    SharedPreferenceUtils.savePreference(OtpActivity.this,"login","true");
                    Helper.showToast(OtpActivity.this,"OTP Verified Successfully");
                    // Whether the local database file exists decides the path: if it exists, the
                    // download is skipped and navigation happens at once.
                    File dbFile = getDatabasePath("airtech.db");

                    if (dbFile.exists()){
                        startActivity(new Intent(OtpActivity.this,FirstTimeActivity.class));
                        finish();
                    }
                    else {
                        // The activity stays open here. getDatatodb finishes it later, once the
                        // response has been stored.
                        getDatatodb(SharedPreferenceUtils.getPreference(OtpActivity.this,"mobilenumber",""));
                    }

                }
                else {
                    Helper.showToast(OtpActivity.this,"Invalid OTP");
                }

            }else
            {
                Helper.showToast(OtpActivity.this,"Enter OTP");
            }

        }else {
            Helper.showToast(OtpActivity.this,"No Internet Connection");
        }


    }

    /**
     * The receiver is registered before startSmsRetriever is called, so it is in place for the
     * retrieved-SMS broadcast. If anything here throws, the stack trace is printed and manual
     * entry is still possible.
     */
    private void startSMSListener() {
        try {
            otpReceiver = new SMSReceiver();
            otpReceiver.setOTPListener(this);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            registerReceiver(otpReceiver, intentFilter);

            SmsRetrieverClient client = SmsRetriever.getClient(this);

            // Both task listeners are empty, so whether the retriever starts or fails makes no
            // visible difference to the user.
            Task<Void> task = client.startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // API successfully started
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Fail to start API
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOTPReceived(String otp) {
        // Reads the text between the first and second colon and keeps its characters 1 to 4. For
        // example, "Your code: 1234 valid" gives " 1234 valid", and substring(1, 5) gives "1234".
        String[] strArray = otp.split("\\:");
        otpvalue.setText(strArray[1].substring(1, 5));
    }

    @Override
    public void onOTPTimeOut() {
        Helper.showToast(OtpActivity.this,"OTP Time out");
    }

    @Override
    public void onOTPReceivedError(String error) {
        Helper.showToast(OtpActivity.this,"OTP Time out");
    }

    @Override
    protected void onDestroy() {

        // otpReceiver stays null if the SMSReceiver constructor threw inside startSMSListener, and
        // then there is nothing to unregister.
        if (otpReceiver != null) {
            unregisterReceiver(otpReceiver);
        }
        super.onDestroy();
    }

    /**
     * Sends a GET to BASEURL + GRIEVENCESDB + the mobile number. Each array element that has
     * MCC_GRIEVANCE_ID becomes one note, and the literal string "null" is stored as an empty id.
     */
    private void getDatatodb(String mobilenumber) {
        progressDialog.show();
        // A fresh queue is created for each call and stopped in both the success and error
        // callbacks.
        RequestQueue queue = Volley.newRequestQueue(OtpActivity.this);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,AppConstants.BASEURL + AppConstants.GRIEVENCESDB + mobilenumber, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("dbdata", "onResponse: "+response);
                progressDialog.dismiss();
                queue.stop();


                // A body of exactly "null" means there are no records. Parsing is skipped, but
                // navigation still happens.
                if (!response.equals("null")) {
                    try {
                        String grievanceid="";
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsn = jsonArray.getJSONObject(i);
                                if (jsn.has("MCC_GRIEVANCE_ID")) {
                                    if (jsn.getString("MCC_GRIEVANCE_ID").equalsIgnoreCase("null")) {
                                        grievanceid="";
                                    } else {
                                        grievanceid=jsn.getString("MCC_GRIEVANCE_ID");
                                    }

                                    createNote(grievanceid);

                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }
                        }

                    } catch (JSONException jsn) {
                        jsn.printStackTrace();
                        Helper.showToast(OtpActivity.this, jsn.toString());
                        return;
                    }
                }
                startActivity(new Intent(OtpActivity.this,FirstTimeActivity.class));
                finish();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.showToast(OtpActivity.this, error.toString());
                Log.d("error", "onErrorResponse: " + error.toString());

                // hide the progress dialog
                progressDialog.dismiss();
                // No navigation happens on error, so the user stays here and can submit again.
                queue.stop();
            }
        });


        queue.add(stringRequest);
        // The timeout is 5000 ms, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
    /**
     * Inserts the id through DatabaseHelper, then reads the row back by the returned row id. The
     * note is kept only when that read returns non-null.
     */
    private void createNote(String note) {
        // inserting note in db and getting
        // newly inserted note id
        long id = db.insertNote(note);
        Note n = db.getNote(id);

        if (n != null) {
            // adding new note to array list at 0 position
            notesList.add(0, n);
        }
    }
}
