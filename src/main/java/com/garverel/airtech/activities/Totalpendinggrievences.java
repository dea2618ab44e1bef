/*
 * Shows the pending grievances for one section, fetched from a SOAP service and narrowed on the
 * device. onCreate reads the optional "reasonid" extra and loads the text of every stored Note
 * into list. It then binds an adapter to contactList and, when online, starts DownloadData. The
 * task sends the section code and reason id, skips records whose GrievId is already in list or
 * whose status is 3 or 4, and turns the rest into ApplyMccmodel rows. onPostExecute appends those
 * rows on the main thread and shows either the count or the error. The menu's search view filters
 * the adapter, and back closes the search before leaving for MainActivity.
 */
package com.garverel.airtech.activities;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the adapter's ContactsAdapterListener, so the adapter can report a tapped row to
 * onContactSelected.
 */
public class Totalpendinggrievences extends AppCompatActivity implements ApplyMccAdapter.ContactsAdapterListener {
    /**
     * Backing list shared with customAdapter. It is appended to only in onPostExecute, so the
     * adapter never sees it change off the main thread.
     */
    private List<ApplyMccmodel> contactList = new ArrayList<>();
    RecyclerView recyclerView;
    ApplyMccAdapter customAdapter;
    public static String NAMESPACE = "http://tempuri.org/";
    public static String METHODNAME = "PendingGrievanceInfoBySectionCodeForMiniAirtech";
    /**
     * Built by joining NAMESPACE, "IMiniAirtechUC/" and METHODNAME; it is passed as the action
     * header in httpTransport.call.
     */
    public static String SOAPACTION = NAMESPACE + "IMiniAirtechUC/" + METHODNAME;
    /**
     * Raw reply text copied from the transport after a successful call; it is filled only because
     * debug is switched on first.
     */
    String responseDump;
    TextView count;
    SearchView searchView;
    /**
     * The result element under the response body; its child objects are the grievance records
     * walked in doInBackground.
     */
    SoapObject root;
    ProgressDialog progressDialog;
    HttpTransportSE httpTransport;
    /**
     * Holds envelope.getResponse(), while the parsing itself reads envelope.bodyIn.
     */
    Object response;
    /**
     * Stays empty when the intent has no extras. It is sent as the reasonId property and decides
     * each row's reason label: "7" gives "sewerage" and any other value gives "ccp".
     */
    String reasonid = "";
    private List<Note> notesList = new ArrayList<>();
    DatabaseHelper db;
    /**
     * Texts of the stored notes; any downloaded grievance whose GrievId equals one of them is left
     * out of the list.
     */
    List<String> list = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to views inflated later; it
        // has to be in place before setContentView runs.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_totalpendinggrievences);
        recyclerView = findViewById(R.id.recyclerView);
        count = findViewById(R.id.count);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait Loading");
        // Not cancelable, so the user cannot close it while loading. It is closed by
        // onPostExecute, by the catch blocks in doInBackground, or by onDestroy.
        progressDialog.setCancelable(false);

        // On any API level above Gingerbread, this policy lets the main thread do disk and network
        // work without StrictMode complaining.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            try {
                // Replaces the empty default with the extra's value; Bundle.getString returns null
                // when the key is absent.
                reasonid = extras.getString("reasonid");


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        db = new DatabaseHelper(this);
        // The notes are read before the task starts, so list is already complete when the
        // background thread checks ids against it.
        notesList.addAll(db.getAllNotes());

        // Copies the text of each note into list; the id filter compares these strings exactly,
        // with case counting.
        for (int i = 0; i < notesList.size(); i++) {
            Note note = notesList.get(i);
            list.add(note.getNote());
        }

        Log.d("dbdata", "onCreate: " + list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built over contactList. The download task parses its rows apart, and
        // onPostExecute appends them on the main thread and calls notifyDataSetChanged.
        customAdapter = new ApplyMccAdapter(Totalpendinggrievences.this, contactList, Totalpendinggrievences.this);
        recyclerView.setAdapter(customAdapter);

        // Without a connection only a toast is shown; contactList stays empty and the count text
        // is never set.
        if (Helper.isInternetAvailable(this)) {
            // The "" argument is not read by doInBackground; every request value comes from fields
            // and AppConstants.
            new DownloadData().execute("");
        } else {
            Helper.showToast(this, "No Internet Connection");
        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the dialog if it is still showing when the activity is destroyed, so its window
        // does not outlive the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs the SOAP call and the parsing on a worker thread. Results go into the task's own rows
     * list and are handed to the UI only in onPostExecute, which also receives an error string, or
     * null on success.
     */
    class DownloadData extends AsyncTask<String, String, String> {
        /**
         * Filled only by doInBackground and read only by onPostExecute, so contactList is never
         * touched from the worker thread.
         */
        List<ApplyMccmodel> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is showing for the
            // whole request.
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            SoapObject request = new SoapObject(NAMESPACE, METHODNAME);

            // The section is taken from AppConstants.SECTIONVALUE, so the list covers whatever
            // section is stored there at the time.
            request.addProperty("sectionCode", AppConstants.SECTIONVALUE);
            Log.d("", "doInBackground: " + AppConstants.SECTIONVALUE);

            request.addProperty("reasonId", reasonid);
            Log.d("reasonid", "doInBackground: " + reasonid);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // ksoap2 options: implicitTypes leaves out xsi:type attributes, no id/root adornments
            // are added, and dotNet selects the namespace handling that .NET services expect.
            envelope.implicitTypes = true;
            envelope.setAddAdornments(false);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // A new transport is built for each run, aimed at AppConstants.AirtechURL.
            httpTransport = new HttpTransportSE(AppConstants.AirtechURL);

            try {
                // debug must be on for responseDump below to be populated.
                httpTransport.debug = true;
                try {


                    httpTransport.call(SOAPACTION, envelope);
                    response = envelope.getResponse();
                } catch (IOException e) {
                    // On a transport or parse failure, the dialog is closed and the error is
                    // handed to onPostExecute. Whatever the parsing below throws lands in the
                    // outer catch, and the rows already parsed stay as they are.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    return e.toString();
                } catch (XmlPullParserException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    return e.toString();
                }

                responseDump = httpTransport.responseDump;


                // bodyIn is the parsed response body. A cast failure or a missing property 0 is
                // caught by the outer catch and returned as the error.
                SoapObject obj = (SoapObject) envelope.bodyIn;
                root = (SoapObject) obj.getProperty(0);
                // Each SoapObject child is one grievance; children of any other type are skipped
                // without a row.
                for (int j = 0; j < root.getPropertyCount(); j++) {
                    System.out.println("Enter for");
                    Object property = root.getProperty(j);
                    System.out.println("property" + property);
                    if (property instanceof SoapObject) {
                        SoapObject child = (SoapObject) property;
                        String grivenceid = "";

                        // A missing or empty GrievId leaves grivenceid as "". Example: if list
                        // holds "1001" and the record's GrievId is 1001, the whole record is
                        // skipped.
                        if (child.hasProperty("GrievId") && !"".equals(child.getProperty("GrievId")) && child.getProperty("GrievId") != null) {
                            grivenceid = child.getProperty("GrievId").toString();
                        }
                        // skip grievances already stored locally
                        if (!list.contains(grivenceid)) {

                            String status = "";
                            // A missing GrievStatus leaves status as "", while an empty one
                            // becomes "NA". Both pass the filter below and map to "Others".
                            if (child.hasProperty("GrievStatus")) {
                                if (!"".equals(String.valueOf(child.getProperty("GrievStatus"))) && child.getProperty("GrievStatus") != null) {
                                    status = child.getProperty("GrievStatus").toString();
                                } else {
                                    status = "NA";
                                }
                            }

                            // Statuses "3" and "4" are dropped; for example, "3" makes no row,
                            // while "2" goes on and is shown as Pending.
                            if (!status.equalsIgnoreCase("3") && !status.equalsIgnoreCase("4")) {

                                String address = "";
                                // Each field below follows one pattern: it is copied as text when
                                // present and not empty, and otherwise stays "".
                                if (child.hasProperty("Address")) {
                                    if (!"".equals(child.getProperty("Address")) && child.getProperty("Address") != null) {
                                        address = child.getProperty("Address").toString();
                                    } else {
                                        address = "";
                                    }
                                }


                                String tokenNo = "";
                                if (child.hasProperty("TokenNo")) {
                                    if (!"".equals(child.getProperty("TokenNo")) && child.getProperty("TokenNo") != null) {
                                        tokenNo = child.getProperty("TokenNo").toString();
                                    } else {
                                        tokenNo = "";
                                    }
                                }

                                String mobileNo = "";
                                if (child.hasProperty("MobileNo")) {
                                    if (!"".equals(child.getProperty("MobileNo")) && child.getProperty("MobileNo") != null) {
                                        mobileNo = child.getProperty("MobileNo").toString();
                                    } else {
                                        mobileNo = "";
                                    }
                                }

                                String applicationDate = "";
                                if (child.hasProperty("RecvdDate")) {
                                    if (!"".equals(child.getProperty("RecvdDate")) && child.getProperty("RecvdDate") != null) {
                                        applicationDate = child.getProperty("RecvdDate").toString();
                                    } else {
                                        applicationDate = "";
                                    }
                                }


                                String can = "";
                                if (child.hasProperty("Can")) {
                                    if (!"".equals(child.getProperty("Can")) && child.getProperty("Can") != null) {
                                        can = child.getProperty("Can").toString();
                                    } else {
                                        can = "";
                                    }
                                }

                                String sectionCode = "";
                                if (child.hasProperty("SectionCode")) {
                                    if (!"".equals(child.getProperty("SectionCode")) && child.getProperty("SectionCode") != null) {
                                        sectionCode = child.getProperty("SectionCode").toString();
                                    } else {
                                        sectionCode = "";
                                    }
                                }


                                String lattitude = "";
                                if (child.hasProperty("Latitude")) {
                                    if (!"".equals(child.getProperty("Latitude")) && child.getProperty("Latitude") != null) {
                                        lattitude = child.getProperty("Latitude").toString();
                                    } else {
                                        lattitude = "";
                                    }
                                }


                                String longitude = "";
                                if (child.hasProperty("Longitude")) {
                                    if (!"".equals(child.getProperty("Longitude")) && child.getProperty("Longitude") != null) {
                                        longitude = child.getProperty("Longitude").toString();
                                    } else {
                                        longitude = "";
                                    }
                                }

                                String complaindesc = "";
                                if (child.hasProperty("ComplaintDesc")) {
                                    if (!"".equals(child.getProperty("ComplaintDesc")) && child.getProperty("ComplaintDesc") != null) {
                                        complaindesc = child.getProperty("ComplaintDesc").toString();
                                    } else {
                                        complaindesc = "";
                                    }
                                }

                                String grevence = "";
                                // Goes through the same checks on GrievId as grivenceid above, so
                                // grevence ends with the same value.
                                if (child.hasProperty("GrievId")) {
                                    if (!"".equals(child.getProperty("GrievId")) && child.getProperty("GrievId") != null) {
                                        grevence = child.getProperty("GrievId").toString();
                                    } else {
                                        grevence = "";
                                    }
                                }

                                String mstatus = "";


                                // Turns the status code into a label: "1" Registered, "2" Pending,
                                // "6" ReOpened, "7" Escalated, and anything else, such as "5" or
                                // "NA", Others.
                                if (status.equalsIgnoreCase("1")) {
                                    mstatus = "Registered";
                                } else if (status.equalsIgnoreCase("2")) {
                                    mstatus = "Pending";
                                } else if (status.equalsIgnoreCase("6")) {
                                    mstatus = "ReOpened";
                                } else if (status.equalsIgnoreCase("7")) {
                                    mstatus = "Escalated";
                                } else {
                                    mstatus = "Others";
                                }


                                ApplyMccmodel applyMccmodel = new ApplyMccmodel();

                                applyMccmodel.setAddress(address);
                                applyMccmodel.setMobileno(mobileNo);
                                applyMccmodel.setTokenno(tokenNo);
                                applyMccmodel.setCanno(can);
                                applyMccmodel.setDate(applicationDate);
                                applyMccmodel.setSectioncode(sectionCode);
                                applyMccmodel.setLatitude(lattitude);
                                applyMccmodel.setLongitude(longitude);
                                applyMccmodel.setComplaintdesc(complaindesc);
                                applyMccmodel.setGrievence(grevence);

                                applyMccmodel.setGrievstatus(mstatus);

                                // The reason comes from the intent extra rather than from the
                                // record, so every row in one load carries the same label.
                                if (reasonid.equalsIgnoreCase("7")) {
                                    applyMccmodel.setReason("sewerage");
                                } else {
                                    applyMccmodel.setReason("ccp");
                                }


                                // Rows are only collected here; they reach the adapter when
                                // onPostExecute runs on the main thread.
                                rows.add(applyMccmodel);
                            }
                        }

                    }
                }

            } catch (Exception ex) {
                // Any exception, including a failed cast on the response shape, ends the parse and
                // is returned as the toast text.
                System.out.println("error" + ex);
                progressDialog.dismiss();
                return ex.toString();
            }
            // null when the call and the parsing went through. onPostExecute then shows the count
            // of whatever was parsed, which is zero when nothing came back.
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            // Appends instead of replacing; in the shown code the task is started only once, from
            // onCreate, so the list is filled once.
            contactList.addAll(rows);
            customAdapter.notifyDataSetChanged();
            // The count is read from the adapter, so it reflects the rows handed to it after
            // filtering by stored ids and status. A failed call shows its error instead.
            if (error != null) {
                Helper.showToast(Totalpendinggrievences.this, error);
            } else {
                count.setText("Pending Count is : " + recyclerView.getAdapter().getItemCount());
            }
            // Closes the dialog on both paths. On the error paths doInBackground has already
            // called dismiss.
            progressDialog.dismiss();


        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Links the search view to this activity's searchable configuration through SearchManager.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Lets the expanded search view stretch across the whole toolbar rather than a narrow
        // default width.
        searchView.setMaxWidth(Integer.MAX_VALUE);


        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                customAdapter.getFilter().filter(query);
                // Returning false leaves the default submit handling in place; the filter has
                // already been applied.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                customAdapter.getFilter().filter(query);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Selecting the search item returns true, so it is not passed to the superclass; the
        // item's action view handles its own expansion.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onContactSelected(ApplyMccmodel contact) {

    }

    @Override
    public void onBackPressed() {
        // close search view on back button pressed
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            return;
        }
        // After the default back handling, MainActivity is started and this activity is finished,
        // so back always lands on MainActivity.
        super.onBackPressed();

        startActivity(new Intent(this, MainActivity.class));

        finish();
    }
}
