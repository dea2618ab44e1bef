/*
 * Builds a JSON record of one area's preventive maintenance, with the stored section, the area
 * code and name, the remarks and the user's mobile number, and posts it to the preventive upload
 * endpoint. onCreate decides whether the area comes from the list's extras or is typed, and submit
 * validates, shows the blocking dialog and sends. On success the server's reply is shown as a
 * toast and the area list is reopened; on failure the screen keeps its input for another try.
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

import com.android.volley.AuthFailureError;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Uploads the remarks of the preventive maintenance of one area. Opened from the area list with
 * areaname and areacode; without them the user types the area name and the code stays empty.
 */
public class PreventiveUploadActivity extends AppCompatActivity {
    EditText areaname, remarks;
    /**
     * Starts empty and stays so when no extras arrive, which is how an area off the list is sent.
     */
    String areacode = "";
    ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preventive_upload);
        areaname = findViewById(R.id.areaname);
        remarks = findViewById(R.id.remarks);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Uploading");
        progressDialog.setCancelable(false);

        Bundle bundle = getIntent().getExtras();
        // Any extras lock the name field, so the listed area's name can't be changed before
        // upload.
        if (bundle != null) {
            areaname.setText(bundle.getString("areaname"));
            areaname.setEnabled(false);
            areacode = bundle.getString("areacode");
        }
    }

    public void submit(View view) throws JSONException {
        String area = areaname.getText().toString().trim();
        // Connection is checked before the name, so offline users see only the connection toast.
        if (!Helper.isInternetAvailable(this)) {
            Helper.showToast(this, "No Internet Connection");
        } else if (area.isEmpty()) {
            Helper.showToast(this, "Enter Area Name");
        } else {
            JSONObject jsonObject = new JSONObject();
            // Read from the static that MainActivity fills on start.
            jsonObject.put("sectioncode", AppConstants.SECTIONVALUE);
            jsonObject.put("areacode", areacode);
            jsonObject.put("areaname", area);
            // Remarks are optional and sent untrimmed; only the area name must be non-empty.
            jsonObject.put("remarks", remarks.getText().toString());
            jsonObject.put("usermobileno", SharedPreferenceUtils.getPreference(this, "mobilenumber", ""));
            final String mRequestBody = jsonObject.toString();
            // Logs the whole request body, mobile number included, under the tag response.
            Log.d("response", mRequestBody);
            progressDialog.show();
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // As on the details screen, the JSON goes as the form field "Request".
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConstants.BASEURL + AppConstants.UPLOADPREVENTIVEMAINTAINENCE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Dismissed and the queue stopped in both callbacks, since a new queue is
                    // built for each submit.
                    progressDialog.dismiss();
                    requestQueue.stop();
                    // Whatever text the server answers is shown as it is.
                    Helper.showToast(PreventiveUploadActivity.this, response);
                    startActivity(new Intent(PreventiveUploadActivity.this, PreventiveArealistActivity.class));
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Helper.showToast(PreventiveUploadActivity.this, error.toString());
                    progressDialog.dismiss();
                    requestQueue.stop();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Request", mRequestBody);
                    return params;
                }
            };
            requestQueue.add(stringRequest);
            // Timeout of 10000 ms per attempt, twice the login's, with Volley's default retries
            // and backoff.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
    }
}
