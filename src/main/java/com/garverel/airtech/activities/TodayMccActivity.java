/*
 * Fetches today's pending grievances for one section and reason from a SOAP service and lists them
 * in a searchable RecyclerView, leaving out any whose GrievId already appears among the locally
 * stored notes. onCreate reads the reason id from the intent, copies each note's text into list,
 * builds today's date string and only then starts DownloadData, so the background task sees all
 * three. DownloadData parses the reply into its own rows off the main thread, and onPostExecute
 * appends them to samplelist, the list the adapter was built with, before notifying it. The search
 * field in the action bar filters the adapter as the text changes.
 */
package com.garverel.airtech.activities;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.garverel.airtech.R;
import com.garverel.airtech.adapters.ApplyMccAdapter;
import com.garverel.airtech.database.DatabaseHelper;
import com.garverel.airtech.database.Note;
import com.garverel.airtech.model.ApplyMccmodel;
import com.garverel.airtech.utils.AppConstants;
import com.garverel.airtech.utils.Helper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the adapter's listener so the activity can pass itself as the adapter's third
 * argument; the selection callback below does nothing.
 */
public class TodayMccActivity extends AppCompatActivity implements ApplyMccAdapter.ContactsAdapterListener {
    TextView count;
    ApplyMccAdapter customAdapter;
    public static String NAMESPACE = "http://tempuri.org/";
    public static String METHODNAME = "GetPendingGrievanceInfoBySectionAndReasonAndDatetimeForLineManMobileApp";
    /**
     * Computed once when the class is initialised, so assigning METHODNAME or NAMESPACE later
     * would not change SOAPACTION.
     */
    public static String SOAPACTION = NAMESPACE + "ILineManAppCodeTreeUC/" + METHODNAME;
    RecyclerView recyclerView;
    ProgressDialog progressDialog;
    String responseDump;
    Object response;
    HttpTransportSE httpTransport;
    /**
     * The adapter holds this exact list, so rows must be added to it rather than replacing it with
     * a new list.
     */
    private List<ApplyMccmodel> samplelist = new ArrayList<>();
    SoapObject root;
    DatabaseHelper db;
    /**
     * Both stay empty until onCreate sets them, and both are sent in the request.
     */
    String todaydate = "", reasonid = "";
    SearchView searchView;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Filled once from DatabaseHelper in onCreate; only the note texts are used afterwards,
     * through list.
     */
    private List<Note> notesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_mcc);

        recyclerView = findViewById(R.id.recyclerView);
        count = findViewById(R.id.count);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait Loading");
        progressDialog.setCancelable(false);


        // Allowing everything in the main thread's policy stops StrictMode from flagging disk or
        // network work done on that thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                // The extra is sent as reasonId and later decides each row's reason label.
                reasonid = bundle.getString("reasonid");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        db = new DatabaseHelper(this);
        notesList.addAll(db.getAllNotes());

        // Copies each note's text into list, which doInBackground checks every GrievId against;
        // this has to finish before the task starts at the end of onCreate.
        for (int i = 0; i < notesList.size(); i++) {
            Note note = notesList.get(i);
            list.add(note.getNote());

        }
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        // The activity is passed twice, as the context and as the listener.
        customAdapter = new ApplyMccAdapter(this, samplelist, this);
        recyclerView.setAdapter(customAdapter);

        // Day, abbreviated month name and four-digit year, sent as dateTime. The month name is
        // English whatever the device's locale, as the service reads it.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        Date date = new Date(cal.getTimeInMillis());
        todaydate = sdf.format(date);
        // Without a connection the task never runs, so the list stays empty and the count text is
        // never set.
        if (Helper.isInternetAvailable(this))
            new DownloadData().execute("");
        else
            Helper.showToast(this, "No Internet Connection");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the dialog if a download is still running when the activity goes away, so it is
        // not left on a destroyed window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Initialised when the activity is constructed, so it already exists when onCreate fills it.
     */
    List<String> list = new ArrayList<>();

    class DownloadData extends AsyncTask<String, String, String> {
        /**
         * Filled only on the background thread and handed to samplelist in onPostExecute, so the
         * adapter's list never changes while it is being drawn.
         */
        List<ApplyMccmodel> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            // The same permissive policy is set on the worker thread too.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder() .permitAll().build();
            StrictMode.setThreadPolicy(policy);

            SoapObject request = new SoapObject(NAMESPACE, METHODNAME);
            // The section code comes from AppConstants, the reason from the intent and the date
            // from todaydate.
            request.addProperty("sectionCode", AppConstants.SECTIONVALUE);
            request.addProperty("reasonId", reasonid);
            request.addProperty("dateTime", todaydate);
            Log.d("todaydate", "doInBackground: "+reasonid);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // ksoap2 settings for a .NET-style service: dotNet qualifies parameters with the
            // namespace, implicitTypes leaves out xsi:type attributes and disabled adornments
            // leave out id and root attributes.
            envelope.implicitTypes = true;
            envelope.setAddAdornments(false);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);



      httpTransport = new HttpTransportSE(AppConstants.MCCURL);
            try {
                // debug makes ksoap2 keep responseDump, read right after the call.
                httpTransport.debug = true;
                try {
                    httpTransport.call(SOAPACTION, envelope);
                    // Stored in a field, but the rows are parsed from envelope.bodyIn below.
                    response = envelope.getResponse();
                } catch (IOException e) {
                    // After a transport or parse error the dialog is closed here and the error is
                    // handed to onPostExecute; a failure reading bodyIn ends in the outer catch.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    return e.toString();
                } catch (XmlPullParserException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    return e.toString();
                }

                responseDump = httpTransport.responseDump;

                // The first property of the body is taken as the container, with one child per
                // grievance; a fault or an empty body makes the cast or getProperty throw, which
                // ends in the outer catch.
                SoapObject body = (SoapObject) envelope.bodyIn;
                root = (SoapObject) body.getProperty(0);
                for (int i = 0; i < root.getPropertyCount(); i++) {
                    System.out.println("Enter for");
                    Object obj = root.getProperty(i);
                    System.out.println("property" + obj);
                    // Children that are not complex objects are passed over.
                    if (obj instanceof SoapObject) {
                        SoapObject soapObjectmain = (SoapObject) obj;

                        String grievence="";
                        // Each field is read only when the property exists and is neither null nor
                        // empty; otherwise it keeps its empty default.
                        if (soapObjectmain.hasProperty("GrievId") && !"".equals(soapObjectmain.getProperty("GrievId")) && soapObjectmain.getProperty("GrievId") != null)
                            grievence = soapObjectmain.getProperty("GrievId").toString();

                        // skip grievances already stored in the local notes
                        if(!list.contains(grievence)) {
                        // Every field below follows the same pattern, and a GrievId that is
                        // missing leaves grievence as "", which is kept unless some note's text is
                        // also "".
                        String address = "";
                        if (soapObjectmain.hasProperty("Address") && !"".equals(soapObjectmain.getProperty("Address")) && soapObjectmain.getProperty("Address") != null)
                            address = soapObjectmain.getProperty("Address").toString();

                        String tokenno = "";
                        if (soapObjectmain.hasProperty("TokenNo") && !"".equals(soapObjectmain.getProperty("TokenNo")) && soapObjectmain.getProperty("TokenNo") != null)
                            tokenno = soapObjectmain.getProperty("TokenNo").toString();

                        String mobileno = "";
                        if (soapObjectmain.hasProperty("MobileNo") && !"".equals(soapObjectmain.getProperty("MobileNo")) && soapObjectmain.getProperty("MobileNo") != null)
                            mobileno = soapObjectmain.getProperty("MobileNo").toString();

                        String date = "";
                        // The else belongs to the inner if, so a RecvdDate that is present but
                        // empty or null sets ""; a missing one also leaves "" from the
                        // declaration.
                        if (soapObjectmain.hasProperty("RecvdDate"))
                        if (!"".equals(soapObjectmain.getProperty("RecvdDate")) && soapObjectmain.getProperty("RecvdDate") != null) {
                            date = soapObjectmain.getProperty("RecvdDate").toString();
                        }
                        else
                            date = "";

                        String canno = "";
                        if (soapObjectmain.hasProperty("Can") && !"".equals(soapObjectmain.getProperty("Can")) && soapObjectmain.getProperty("Can") != null)
                            canno = soapObjectmain.getProperty("Can").toString();

                        String grievstatus = "";
                        // Unlike the other fields, a GrievStatus that is present but empty or null
                        // becomes "NA", while a missing one stays "". String.valueOf turns null
                        // into "null", so the null check decides that case.
                        if (soapObjectmain.hasProperty("GrievStatus"))
                        if (!"".equals(String.valueOf(soapObjectmain.getProperty("GrievStatus"))) && soapObjectmain.getProperty("GrievStatus") != null)
                            grievstatus = soapObjectmain.getProperty("GrievStatus").toString();
                        else
                            grievstatus = "NA";


                        String sectioncode = "";
                        if (soapObjectmain.hasProperty("SectionCode") && !"".equals(soapObjectmain.getProperty("SectionCode")) && soapObjectmain.getProperty("SectionCode") != null)
                            sectioncode = soapObjectmain.getProperty("SectionCode").toString();

                        String latitude = "";
                        if (soapObjectmain.hasProperty("Latitude") && !"".equals(soapObjectmain.getProperty("Latitude")) && soapObjectmain.getProperty("Latitude") != null)
                            latitude = soapObjectmain.getProperty("Latitude").toString();

                        String longitude = "";
                        if (soapObjectmain.hasProperty("Longitude") && !"".equals(soapObjectmain.getProperty("Longitude")) && soapObjectmain.getProperty("Longitude") != null)
                            longitude = soapObjectmain.getProperty("Longitude").toString();

                        String complaintdesc = "";
                        if (soapObjectmain.hasProperty("ComplaintDesc") && !"".equals(soapObjectmain.getProperty("ComplaintDesc")) && soapObjectmain.getProperty("ComplaintDesc") != null)
                            complaintdesc = soapObjectmain.getProperty("ComplaintDesc").toString();

                                ApplyMccmodel sample = new ApplyMccmodel();
                                sample.setAddress(address);
                                sample.setMobileno(mobileno);
                                sample.setTokenno(tokenno);
                                sample.setCanno(canno);
                                sample.setDate(date);

                                sample.setSectioncode(sectioncode);
                                sample.setLatitude(latitude);
                                sample.setLongitude(longitude);
                                sample.setGrievstatus(grievstatus);
                                sample.setComplaintdesc(complaintdesc);
                                sample.setGrievence(grievence);
                                // Only "7", in any case, gives "sewerage"; any other id, including
                                // "", gives "ccp".
                                if(reasonid.equalsIgnoreCase("7"))
                                    sample.setReason("sewerage");
                                else
                                    sample.setReason("ccp");
                                rows.add(sample);
                            }
                    }
                }
            } catch (Exception e) {
                // Any other failure, such as a cast or a missing container, closes the dialog and
                // returns the message; rows already parsed before the failure stay in rows.
                System.out.println("error" + e);
                progressDialog.dismiss();
                return e.toString();
            }
            // Returning null tells onPostExecute that the call succeeded.
            return null;
        }

        /**
         * Runs on the main thread after doInBackground, so the parsed rows are appended to
         * samplelist and shown only here.
         */
        @Override
        protected void onPostExecute(String error) {
            // Appended before the error check, so rows parsed before a failure are still shown.
            samplelist.addAll(rows);
            // Counts what the adapter reports after this batch has been appended, also when
            // nothing came back. A failed call shows its error instead.
            if (error != null) {
                Helper.showToast(TodayMccActivity.this, error);
            } else {
                count.setText("Pending Count is : " + recyclerView.getAdapter().getItemCount());
            }

            // Notifying after addAll lets the RecyclerView draw the new rows; the dialog is closed
            // here on success, and closing it again after a failure does nothing further.
            customAdapter.notifyDataSetChanged();
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);

        // The field is set here because onBackPressed reads it.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Without this the expanded search field would stay at its default width instead of
        // filling the action bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                customAdapter.getFilter().filter(query);
                // Returning false leaves the submit to the SearchView's own default handling after
                // the filter has been applied.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                customAdapter.getFilter().filter(query);
                // The adapter is filtered again on every keystroke, so clearing the text filters
                // with an empty query.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            // The item's action view expands on its own, so the selection is consumed here.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onContactSelected(ApplyMccmodel contact) {

    }

    @Override
    public void onBackPressed() {
        // A first back press only collapses an open search field; the next one leaves the screen.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
        } else {
            super.onBackPressed();
            // After the default back handling, MainActivity is started explicitly and this
            // activity is finished.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
