/*
 * Shows the areas of a fixed section, fetched from the server, in a RecyclerView, and lets the
 * user go on to OthersPreventiveUploadActivity. onCreate attaches PreventivelistAdapter to
 * samplelist before any data arrives. getAreaStatus then fills that same list from the response
 * and notifies the adapter. Both the go button and back finish this activity after starting the
 * next screen, so it never stays underneath.
 */
package com.garverel.airtech.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garverel.airtech.R;
import com.garverel.airtech.adapters.PreventivelistAdapter;
import com.garverel.airtech.model.Areastatus;
import com.garverel.airtech.utils.AppConstants;
import com.garverel.airtech.utils.Helper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PreventiveArealistActivity extends AppCompatActivity {
    /**
     * The adapter is given this very list, so rows appear by adding to it and then notifying the
     * adapter.
     */
    List<Areastatus> samplelist = new ArrayList<>();
    RecyclerView recyclerView;
    Button go;
    PreventivelistAdapter customAdapter;
    ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preventive_arealist);

        recyclerView = findViewById(R.id.recyclerView);
        go=findViewById(R.id.go);

        progressDialog=new ProgressDialog(PreventiveArealistActivity.this);
        progressDialog.setMessage("Please Wait Loading");
        progressDialog.setCancelable(false);
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        // The adapter starts with an empty list. It is updated only through notifyDataSetChanged
        // after the response has been parsed.
        customAdapter = new PreventivelistAdapter(this, samplelist);
        recyclerView.setAdapter(customAdapter);

        // Without a connection no request is sent. The list stays empty, but the go button still
        // works.
        if (Helper.isInternetAvailable(PreventiveArealistActivity.this)) {

            getAreaStatus();
        } else {
            Helper.showToast(PreventiveArealistActivity.this, "No Internet Connection");
        }

        go.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finish after startActivity removes this screen from the back stack, so
                        // going back from the upload screen does not return here.
                        Intent i=new Intent(PreventiveArealistActivity.this,OthersPreventiveUploadActivity.class);
                        startActivity(i);
                        finish();

                    }
                }
        );
    }

    /**
     * Sends a GET to BASEURL + GETAREALIST + SECTIONVALUE. Each array element becomes an
     * Areastatus built from Code, Area and Status. A missing key or the literal string "null"
     * gives an empty string. For example, {"Code":"A1","Area":"null"} gives code "A1", name "" and
     * status "".
     */
    private void getAreaStatus() {
        progressDialog.show();
        RequestQueue queue = Volley.newRequestQueue(PreventiveArealistActivity.this);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, AppConstants.BASEURL + AppConstants.GETAREALIST + AppConstants.SECTIONVALUE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("resampleresponse", "onResponse: " + response);
                progressDialog.dismiss();
                // The queue exists for this one request, so it is stopped as soon as either
                // callback runs.
                queue.stop();
                // A body of exactly "null" means there are no areas. A toast is shown and the list
                // is left unchanged.
                if (response.equals("null")) {
                    Helper.showToast(PreventiveArealistActivity.this, "No Areas found");
                } else {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsn = jsonArray.getJSONObject(i);
                                Areastatus area = new Areastatus();
                                // The three fields are reset for every element, so a key missing
                                // in one row never carries over a value from the previous row.
                                String code="",areaname="",status="";

                                if (jsn.has("Code")) {

                                    if (jsn.getString("Code").equalsIgnoreCase("null")) {

                                        code="";

                                    } else {
                                        code = jsn.getString("Code");

                                    }
                                }
                                if (jsn.has("Area")) {

                                    if (jsn.getString("Area").equalsIgnoreCase("null")) {

                                        areaname="";

                                    } else {
                                        areaname = jsn.getString("Area");

                                    }
                                }
                                if (jsn.has("Status")) {

                                    if (jsn.getString("Status").equalsIgnoreCase("null")) {
                                        status="";

                                    } else {
                                        status = jsn.getString("Status");

                                    }
                                }
                                area.setAreacode(code);
                                area.setAreaname(areaname);
                                area.setStatus(status);
                                samplelist.add(area);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }


                        }

                    } catch (JSONException e) {
                        // If the whole body fails to parse, the exception text is shown and
                        // nothing is added. The adapter is still notified below.
                        e.printStackTrace();
                        Helper.showToast(PreventiveArealistActivity.this, e.toString());
                    }
                    // One notification after the loop redraws all the added rows at once, instead
                    // of once per element.
                    customAdapter.notifyDataSetChanged();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.showToast(PreventiveArealistActivity.this, error.toString());
                Log.d("error", "onErrorResponse: " + error.toString());

                // hide the progress dialog
                progressDialog.dismiss();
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

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and closes this screen, whatever screen came before it.
        startActivity(new Intent(PreventiveArealistActivity.this,MainActivity.class));
        finish();
    }
}
