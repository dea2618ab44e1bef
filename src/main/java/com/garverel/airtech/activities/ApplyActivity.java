/*
 * Loads pending grievance records from a SOAP service and shows them in a searchable list. The
 * date range and reason come from the launching intent. Records whose GrievId equals the text of a
 * note already stored in the local database are left out. onCreate reads the intent extras and the
 * stored note texts, binds the adapter to contactlist, and starts DownloadData only when a
 * connection is available. DownloadData parses each record into an ApplyMccmodel on a worker
 * thread and hands the batch to the UI thread, which fills the list and shows a count. The search
 * view filters the adapter, and Back closes an open search before returning to MainActivity.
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
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ApplyActivity extends AppCompatActivity implements ApplyMccAdapter.ContactsAdapterListener {
    HttpTransportSE httpTransport;
    Object response;
    SoapObject root;
    /**
     * start, end and reasonid begin as empty strings and keep those values when the intent has no
     * extras; DownloadData sends all three as request properties.
     */
    String responseDump,start ="",end ="",reasonid ="";
    ProgressDialog progressDialog;
    /**
     * The adapter is built on this list, so it is only appended to in onPostExecute, on the UI
     * thread, followed by notifyDataSetChanged.
     */
    private List<ApplyMccmodel> contactlist = new ArrayList<>();
    ApplyMccAdapter customAdapter;
    RecyclerView recyclerView;
    TextView count;
    DatabaseHelper db;
    private List<Note> notesList = new ArrayList<>();
    /**
     * Holds the text of every stored note; DownloadData treats it as the set of grievance ids to
     * exclude, using a linear contains check per record.
     */
    List<String> list = new ArrayList<>();
    SearchView searchView;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);

        recyclerView = findViewById(R.id.recyclerView);
        count = findViewById(R.id.count);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait Loading");
        progressDialog.setCancelable(false);
        // Relaxes StrictMode on the UI thread so disk or network access there is not flagged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Extras are optional; without them the empty defaults are sent to the service.
        final Bundle bundle = getIntent().getExtras();
        if(bundle !=null){
            start = bundle.getString("startdate");
            end = bundle.getString("enddate");
            reasonid = bundle.getString("reasonid");
        }

        db = new DatabaseHelper(this);
        // Notes are read once here, before the download starts, so notes added later in this
        // activity do not affect the exclusion list.
        notesList.addAll(db.getAllNotes());
        for (int i = 0; i < notesList.size(); i++) {
            Note note = notesList.get(i);
            list.add(note.getNote());
        }
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        customAdapter = new ApplyMccAdapter(this,contactlist,this);
        recyclerView.setAdapter(customAdapter);
        // Without a connection no request is made, and the list and count stay empty.
        if (Helper.isInternetAvailable(this)){
            new DownloadData().execute("");

        }else {
            Helper.showToast(this,"No Internet Connection");
        }

    }
    @Override
    public void onContactSelected(ApplyMccmodel contact) {

    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Dismisses the dialog if the activity is destroyed while a download is still showing it,
        // so the dialog's window is not left attached to a dead activity.
        if(progressDialog!=null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }
    class  DownloadData extends AsyncTask<String, String, String> {
        /**
         * Filled only inside doInBackground and read in onPostExecute after it returns, so the
         * adapter's list is never touched off the UI thread.
         */
        List<ApplyMccmodel> rows = new ArrayList<>();
        @Override
        protected void onPreExecute() {

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... aurl) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // The property names must match the parameters expected by the service operation named
            // by AppConstants.METHODNAME.
            final SoapObject request = new SoapObject(AppConstants.NAMESPACE, AppConstants.METHODNAME);
            request.addProperty("orgUnitCode", AppConstants.SECTIONVALUE);
            request.addProperty("reasonId", reasonid);
            Log.d("reasonid", "doInBackground: "+reasonid);
            request.addProperty("fromDate", start);
            request.addProperty("toDate", end);
            // This envelope uses SOAP 1.1 in ksoap2's .NET style (dotNet) with implicit types and
            // no id/ref adornments.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.implicitTypes = true;
            envelope.setAddAdornments(false);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            httpTransport = new HttpTransportSE(AppConstants.MCCURL);


            try {
                // With debug on, the transport keeps the raw exchange, which is what fills
                // responseDump below.
                httpTransport.debug = true;
                try {
                    httpTransport.call(AppConstants.SOAPACTION, envelope);
                    response = envelope.getResponse();
                } catch (IOException e) {
                    // Network or XML parse failures end the task with the exception text;
                    // onPostExecute then shows it as a toast, and rows stays empty.
                    progressDialog.dismiss();
                    e.printStackTrace();
                    return e.toString();
                }catch (XmlPullParserException e){
                    progressDialog.dismiss();
                    e.printStackTrace();
                    return e.toString();
                }
                responseDump = httpTransport.responseDump;
                // The first property of the response body is read as the container of records;
                // only children that are SoapObjects are parsed, and any other properties are
                // skipped.
                SoapObject body = (SoapObject) envelope.bodyIn;
                root = (SoapObject) body.getProperty(0);

                for (int i = 0; i < root.getPropertyCount(); i++) {
                System.out.println("Enter for");
                Object property = root.getProperty(i);
                System.out.println("property" + property);

                if (property instanceof SoapObject) {
                    SoapObject child = (SoapObject) property;
                    // When GrievId is absent the id stays empty, and the record is kept unless
                    // some stored note has empty text.
                    String grievence = "";
                    if (child.hasProperty("GrievId")){
                        if (!"".equals(child.getProperty("GrievId")) &&child.getProperty("GrievId") != null) {
                            grievence = child.getProperty("GrievId").toString();
                        }else {grievence = "";}

                    }
                    // A record whose id appears in the note list is skipped entirely, with none of
                    // its other fields read.
                    if (!list.contains(grievence)){
                    String address = "";
                    if (child.hasProperty("Address")){
                        if (!"".equals(child.getProperty("Address")) &&child.getProperty("Address") != null) {
                            address = child.getProperty("Address").toString();
                        }else {address = "";}

                    }
                    String token = "";
                    if (child.hasProperty("TokenNo")) {
                         if (!"".equals(child.getProperty("TokenNo")) &&child.getProperty("TokenNo") != null) {
                             token = child.getProperty("TokenNo").toString();
                        }else{token = "";}
                    }
                    // Unlike the other fields, status has two fallbacks: if GrievStatus is absent
                    // it stays empty, and if it is present but its string form is empty it becomes
                    // "NA".
                    String status = "";
                    if (child.hasProperty("GrievStatus")) {
                        if (!"".equals(String.valueOf(child.getProperty("GrievStatus"))) &&child.getProperty("GrievStatus") != null) {
                            status = child.getProperty("GrievStatus").toString();
                        }else {status = "NA";}
                    }
                    String mobileno = "";
                    if (child.hasProperty("MobileNumber")){
                        if (!"".equals(child.getProperty("MobileNumber")) &&child.getProperty("MobileNumber") != null) {
                            mobileno = child.getProperty("MobileNumber").toString();
                        }else {mobileno = "";}

                    }
                    String date = "";
                    if (child.hasProperty("RecvdDate")){
                        if (!"".equals(child.getProperty("RecvdDate")) &&child.getProperty("RecvdDate") != null) {
                             date = child.getProperty("RecvdDate").toString();
                        }else{ date = "";}

                    }
                    String canno = "";
                    if (child.hasProperty("Can")){
                        if (!"".equals(child.getProperty("Can")) &&child.getProperty("Can") != null) {
                            canno = child.getProperty("Can").toString();
                        }  else{
                            canno = "";
                        }
                    }
                    String scode = "";
                    if (child.hasProperty("SectionCode")){
                        if (!"".equals(child.getProperty("SectionCode")) &&child.getProperty("SectionCode") != null){
                           scode = child.getProperty("SectionCode").toString();
                        }else {scode = "";}

                    }
                    String lat = "";
                    if (child.hasProperty("Latitude")) {
                        if (!"".equals(child.getProperty("Latitude")) && child.getProperty("Latitude") != null){
                             lat = child.getProperty("Latitude").toString();

                        }else {lat = "";}
                    }
                    String lng = "";
                    if (child.hasProperty("Longitude")){
                        if (!"".equals(child.getProperty("Longitude")) &&child.getProperty("Longitude") != null) {
                            lng = child.getProperty("Longitude").toString();
                        }else{lng = "";}

                    }
                    String complaintdesc = "";
                    if (child.hasProperty("ComplaintDesc")) {
                        if (!"".equals(child.getProperty("ComplaintDesc")) &&child.getProperty("ComplaintDesc") != null) {
                            complaintdesc  = child.getProperty("ComplaintDesc").toString();
                        }  else{
                            complaintdesc = "";
                        }
                    }

                    ApplyMccmodel applyMccmodel = new ApplyMccmodel();
                    applyMccmodel.setAddress(address);
                    applyMccmodel.setMobileno(mobileno);
                    applyMccmodel.setTokenno(token);
                    applyMccmodel.setCanno(canno);
                    applyMccmodel.setDate(date);
                    applyMccmodel.setSectioncode(scode);
                    applyMccmodel.setLatitude(lat);
                    applyMccmodel.setLongitude(lng);
                    applyMccmodel.setComplaintdesc(complaintdesc);
                    applyMccmodel.setGrievstatus(status);
                    applyMccmodel.setGrievence(grievence);
                    // The reason label depends only on the request's reasonid, not on the record:
                    // "7" in any letter case gives "sewerage", and any other value gives "ccp".
                    if (reasonid.equalsIgnoreCase("7")){
                        applyMccmodel.setReason("sewerage");
                    }else {
                        applyMccmodel.setReason("ccp");
                    }
                    rows.add(applyMccmodel);
                    }
                }
                }

            } catch (Exception e) {
                System.out.println("error" + e);
                progressDialog.dismiss();
                return e.toString();
                }
            // A null result tells onPostExecute the call succeeded, so it shows the count instead
            // of a toast.
            return null;
        }
        @Override
        protected void onPostExecute(String error) {
                // Rows are parsed in the background and added to contactlist only here, once
                // parsing has finished, before the adapter is notified. A failed call shows its
                // error instead of the count.
                contactlist.addAll(rows);
                customAdapter.notifyDataSetChanged();
                if (error != null) {
                    Helper.showToast(ApplyActivity.this, error);
                } else {
                    // The count is read from the adapter after the rows are added, so it reports
                    // what the adapter holds rather than the size of rows.
                    count.setText("Pending Count is : "+ recyclerView.getAdapter().getItemCount());
                }
                // Runs on both the success and error paths, so the dialog closes even when the
                // worker thread already dismissed it.
                progressDialog.dismiss();

            }
        }
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Inflates the menu that holds the search action; searchView is only assigned here.
            getMenuInflater().inflate(R.menu.menu_main, menu);

            // Associate searchable configuration with the SearchView
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            // Ties the search view to this activity's searchable configuration through
            // SearchManager.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // A maximum width of Integer.MAX_VALUE lets the expanded search field take the whole
            // toolbar width.
            searchView.setMaxWidth(Integer.MAX_VALUE);

            // listening to search query text change
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // filter recycler view when query submitted
                    customAdapter.getFilter().filter(query);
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
            int id = item.getItemId();
            // The search item is handled by its action view, so a tap on it is consumed here.
            if (id == R.id.action_search) {
                return true;
            }

            return super.onOptionsItemSelected(item);
        }
        @Override
        public void onBackPressed(){

            // searchView is set in onCreateOptionsMenu, so this relies on the menu having been
            // created. An expanded search is collapsed first, and a second Back leaves the screen.
            if(!searchView.isIconified()){
                searchView.setIconified(true);
            }else{
                // After the default Back handling, MainActivity is started explicitly and this
                // activity finishes.
                super.onBackPressed();
                startActivity(new Intent(this,MainActivity.class));
                finish();
            }
        }
    }
