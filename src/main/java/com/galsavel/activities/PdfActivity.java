/*
 * Shows one patient's prescription or report as a PDF. It uses a cached copy when one exists and
 * otherwise fetches it from the server. onCreate reads "FROM", "Date" and "patientID" from the
 * intent and picks a path: cached files go straight to showPrescription or showReport, and missing
 * ones go through fetchPrescription or fetchReport. Those two call requestData, which posts an
 * AES-encrypted body and decrypts the reply. For prescriptions it may ask the user about a newer
 * version, and the answer returns through onResult to onUpdateChoice. PdfData and responseJson
 * carry the latest prescription reply from the request to that later choice.
 */
package com.galsavel.activities;

import okhttp3.Response;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.google.gson.Gson;
import com.galsavel.R;
import com.galsavel.adapter.PrescriptionVideoAdapter;
import com.galsavel.database.DatabaseHelper;
import com.galsavel.listener.ResultCallback;
import com.galsavel.pojo.PdfData;
import com.galsavel.pojo.SearchPojo;
import com.galsavel.pojo.UserDataModel;
import com.galsavel.utility.ApiClient;
import com.galsavel.utility.Neuro_Utils;
import com.galsavel.utility.PrefUtils;
import com.galsavel.utility.StaticData;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PdfActivity extends AppCompatActivity implements ResultCallback {

    @BindView(R.id.frame_layout)
    FrameLayout frameLayout;
    @BindView(R.id.toolbar_textView_title)
    TextView toolbarTextViewTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.recyclerVideo)
    RecyclerView recyclerVideo;
    @BindView(R.id.relativePriscriptionVideo)
    RelativeLayout relativePriscriptionVideo;
    @BindView(R.id.relativeHeading)
    RelativeLayout relativeHeading;
    @BindView(R.id.imgBtnExpended)
    ImageView imgBtnExpended;

    /**
     * Looked up with findViewById in onCreate rather than bound, so it is null until onCreate has
     * run.
     */
    PDFView pdfView = null;

    /**
     * Cache file holding the decoded report PDF; showReport loads only when it is non-null and
     * exists.
     */
    File reportFile;
    /**
     * Cache file the PDF viewer reads for prescriptions; it must be set before showPrescription
     * runs.
     */
    File prescriptionFile;

    Neuro_Utils neuroUtils;
    public File pdfFile = null;
    public String logTag = this.getClass ().getName ();

    RecyclerView.LayoutManager layoutManager;
    PrescriptionVideoAdapter videoAdapter;
    String email = null;
    boolean expanded;
    String patientId = null;
    /**
     * Holds the latest reply body, overwritten by its decrypted form on a 200.
     */
    String responseBody = null;
    String fromSource;
    String date;
    /**
     * Last successfully parsed prescription reply; onUpdateChoice reuses it, so it must be set by
     * a 200 reply first.
     */
    JSONObject responseJson = null;
    Context context = null;
    /**
     * Set when the activity is opened with "NOTIFICATION_CLICKED", so that back navigation returns
     * to the dashboard.
     */
    boolean fromNotification = false;
    String pendingPatientId = null;
    private DatabaseHelper reportStore;

    @Override
    public void onResult(Object response) {
        // The activity is passed as the ResultCallback to Neuro_Utils.askForInput, and the user's
        // answer is forwarded here as a string.
        onUpdateChoice ((String) response);
    }

    /**
     * Uses responseBody only to build the exercise video list; the PDF itself always comes from
     * prescriptionFile. A null body does nothing.
     */
    public void showPrescription(String responseBody) {

        if (responseBody != null) {
            neuroUtils.showDialog ();
            pdfView.setEnabled (true);
            pdfView.setVisibility (View.VISIBLE);
            try {
                // Any exception while parsing or setting up the viewer, including a missing
                // exercise list, lands in the catch below.
                SearchPojo searchData = new Gson ().fromJson (responseBody, SearchPojo.class);
                if (searchData.getExercise ().size () > 0) {
                    // A non-empty exercise list feeds the adapter, and tapping a video opens
                    // VideoPlayActivity with its URL. An empty list hides both the list and its
                    // heading.
                    videoAdapter = new PrescriptionVideoAdapter (this, (ArrayList) searchData.getExercise ());
                    videoAdapter.setListener (new PrescriptionVideoAdapter.OnVideoClickListener () {
                        @Override
                        public void onVideoClick(String url) {
                            Intent videoIntent = new Intent (PdfActivity.this, VideoPlayActivity.class);
                            videoIntent.putExtra ("url", url);
                            startActivity (videoIntent);
                        }
                    });
                    recyclerVideo.setAdapter (videoAdapter);
                } else {
                    recyclerVideo.setVisibility (View.GONE);
                    relativeHeading.setVisibility (View.GONE);
                }

                if (responseBody.length () > 0) {

                    pdfView.fromFile (prescriptionFile)
                            .a (true)
                            .c (false)
                            .b (true)
                            .a (0)
                            .onLoad (new OnLoadCompleteListener () {
                                @Override
                                public void loadComplete(int nbPages) {
                                    // The progress dialog shown above is hidden on load, page
                                    // error and load error alike, so no outcome leaves it on
                                    // screen.
                                    neuroUtils.hideDialog ();
                                }
                            })
                            .onPageError (new OnPageErrorListener () {
                                @Override
                                public void onPageError(int page, Throwable t) {
                                    neuroUtils.hideDialog ();
                                }
                            })
                            .d (true)
                            .b (0)
                            .a (true)
                            .onError (new OnErrorListener () {
                                @Override
                                public void onError(Throwable t) {
                                    neuroUtils.hideDialog ();
                                    t.printStackTrace ();
                                    // frameLayout is revealed when the document cannot be loaded
                                    // at all.
                                    frameLayout.setVisibility (View.VISIBLE);
                                }
                            })
                            .load ();
                } else
                    Neuro_Utils.showSnackBar (coordinatorLayout, "No Data", Snackbar.LENGTH_SHORT);

            } catch (Exception e) {
                neuroUtils.hideDialog ();
                // On failure the cached prescription PDF is discarded and a fresh copy is
                // requested. The refetch happens only when there was a cached file to discard.
                File cachedPrescription = neuroUtils.createFile (patientId + "_PrescriptionData", context);
                if (cachedPrescription.exists ()) {
                    cachedPrescription.delete ();
                    fetchPrescription ();
                }
                e.printStackTrace ();
            }

        }
    }

    /**
     * Runs one POST off the main thread and routes the reply by status code and fromSource. The
     * dialog is shown before the request and hidden when it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    public void requestData(final String url, final JSONObject requestBody) {
        //noinspection deprecation
        new AsyncTask <String, HashMap <String, String>, HashMap <String, String>> () {
            @Override
            protected HashMap <String, String> doInBackground(String... strings) {
                try {
                    String key, token;
                    // The AES key and bearer token come from the user data JSON stored in
                    // preferences, which is parsed again on each request.
                    UserDataModel obj = new Gson ().fromJson (PrefUtils.getUserdata (PdfActivity.this), UserDataModel.class);
                    key = obj.getAeskey ();
                    token = obj.getToken ();
                    String stringData = requestBody.toString ();
                    stringData = Neuro_Utils.encryptAES (stringData, key);

                    Response httpResponse = ApiClient.post (url, stringData, token);

                    // A null response, or any exception, leads to null, which onPostExecute
                    // reports with the generic snackbar.
                    if (httpResponse != null) {
                        // Token expired: refresh it and retry the request once
                        if (httpResponse.code () == 403) {
                            // The refreshed token is saved to preferences before the retry, so
                            // later requests use it too. The retry happens once: if it returns 403
                            // again, that code goes back as an ordinary result.
                            token = Neuro_Utils.refreshToken (PdfActivity.this);
                            obj.setToken (token);
                            PrefUtils.setUserdata (PdfActivity.this, new Gson ().toJson (obj));
                            stringData = Neuro_Utils.encryptAES (requestBody.toString (), key);
                            httpResponse = ApiClient.post (url, stringData, token);

                            if (httpResponse != null) {
                                HashMap <String, String> mapData = new HashMap <> ();
                                int rescode = httpResponse.code ();
                                mapData.put ("code", rescode + "");
                                String res = httpResponse.body ().string ();
                                mapData.put ("response", res);
                                return mapData;
                            }
                        } else {
                            // The result map always has two keys: "code", the HTTP status as a
                            // string, and "response", the raw encrypted body.
                            HashMap <String, String> mapData = new HashMap <> ();
                            int rescode = httpResponse.code ();
                            mapData.put ("code", rescode + "");
                            String res = httpResponse.body ().string ();
                            mapData.put ("response", res);
                            return mapData;
                        }
                    }
                } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
                    e.printStackTrace ();
                } catch (Exception e) {
                    e.printStackTrace ();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute ();
                neuroUtils.showDialog ();
            }

            @Override
            protected void onPostExecute(HashMap <String, String> response) {
                super.onPostExecute (response);
                neuroUtils.hideDialog ();
                if (response != null) {
                    responseBody = response.get ("response");
                    String resCode = response.get ("code");
                    // Only 200, 409 and 400 return early. For example, a second 403 or a 500
                    // breaks out of the switch and reaches the snackbar at the end.
                    switch (resCode) {
                        case "200":
                            try {
                                UserDataModel obj = new Gson ().fromJson (
                                        PrefUtils.getUserdata (PdfActivity.this), UserDataModel.class
                                );
                                String tempObj = responseBody;
                                // If decryption throws, responseBody keeps the raw response text
                                // and is parsed as is below.
                                responseBody = Neuro_Utils.decryptAES (tempObj, obj.getAeskey ());
                            } catch (Exception e) {
                                e.printStackTrace ();
                            }
                            if (responseBody != null) {
                                Log.e ("RESPONSEINLOGIN", fromSource);
                                // The default branch handles every source except "GET_REPORT", so
                                // the prescription flow here also serves refreshes and any other
                                // source.
                                switch (fromSource) {
                                    default:

                                        try {
                                            responseJson = new JSONObject (responseBody);
                                        } catch (JSONException e) {
                                            e.printStackTrace ();
                                            // -2 is Snackbar.LENGTH_INDEFINITE, so the error stays
                                            // until it is dismissed.
                                            Neuro_Utils.showSnackBar (coordinatorLayout, StaticData.OOPS_STRING, -2);
                                            return;
                                        }
                                        SearchPojo searchData = new Gson ().fromJson (responseJson.toString (), SearchPojo.class);
                                        if (searchData != null) {

                                            // The newest prescription and date are kept in PdfData
                                            // even when they are not shown, so onUpdateChoice can
                                            // write them later.
                                            PdfData.setPdfData (searchData.getPrescription ());
                                            PdfData.setDate (searchData.getDate ());
                                            if (searchData.getDate () != null) {
                                                if (date != null) {
                                                    // When the server date matches the date passed in
                                                    // the intent, the reply is shown. When it differs,
                                                    // the user is asked first. When no date was passed,
                                                    // the reply is shown directly, as in the branch at
                                                    // the bottom.
                                                    if (date.equals (searchData.getDate ())) {

                                                        // If a document is already on screen, the cache is
                                                        // not rewritten and the view is not reloaded, so a
                                                        // refresh with the same date changes nothing.
                                                        if (pdfView.getPageCount () > 0) {
                                                            return;
                                                        }

                                                        // Two cache files share the name patientId +
                                                        // "_PrescriptionData". The full reply JSON goes to
                                                        // the text file, whose returned content drives the
                                                        // video list, and the "Prescription" field goes to
                                                        // the file the PDF viewer reads.
                                                        File newPrescriptionFile = neuroUtils.createTextFile (patientId + "_PrescriptionData", context);
                                                        try {
                                                            // A reply without "Prescription" throws here, and
                                                            // nothing is written or shown.
                                                            String dataStr = responseJson.getString ("Prescription");
                                                            String data = neuroUtils.writeToCacheWithoutDecode (newPrescriptionFile, responseJson.toString ());
                                                            prescriptionFile = neuroUtils.createFile (patientId + "_PrescriptionData", context);
                                                            neuroUtils.writeToCache (prescriptionFile, dataStr);
                                                            showPrescription (data);

                                                        } catch (JSONException e) {
                                                            e.printStackTrace ();
                                                        }

                                                    } else {
                                                        // The user's answer returns through onResult to
                                                        // onUpdateChoice, where only "1" replaces the cached
                                                        // prescription.
                                                        Neuro_Utils.askForInput (context, "Alert!", "We found an updated prescription file,Want to view ?", PdfActivity.this);
                                                    }
                                                } else {

                                                    if (pdfView.getPageCount () > 0) {
                                                        return;
                                                    }

                                                    File newPrescriptionFile = neuroUtils.createTextFile (patientId + "_PrescriptionData", context);
                                                    try {
                                                        String dataStr = responseJson.getString ("Prescription");
                                                        String data = neuroUtils.writeToCacheWithoutDecode (newPrescriptionFile, responseJson.toString ());
                                                        prescriptionFile = neuroUtils.createFile (patientId + "_PrescriptionData", context);
                                                        neuroUtils.writeToCache (prescriptionFile, dataStr);
                                                        showPrescription (data);

                                                    } catch (JSONException e) {
                                                        e.printStackTrace ();
                                                    }

                                                }
                                            }
                                        }
                                        break;
                                    case "GET_REPORT":

                                        if (pdfView.getPageCount () > 0) {
                                            return;
                                        }

                                        reportFile = neuroUtils.createFile (patientId + "_Report", context);
                                        // The decrypted report body is treated as Base64 without
                                        // line breaks and decoded to the raw PDF bytes before
                                        // caching.
                                        byte[] pdfByteArray = Base64.decode (responseBody, Base64.NO_WRAP);
                                        neuroUtils.writeToCache (reportFile, pdfByteArray);
                                        showReport ();
                                        break;
                                }
                            }
                            return;
                        case "409":
                            // A 409 or 400 closes the activity with the server's message only when
                            // nothing is displayed yet; otherwise the current document stays and
                            // nothing is shown.
                            if (pdfView.getPageCount () <= 0) {
                                Context ctx = context;
                                String show_msg = response.get ("response") != null ? Neuro_Utils.removeDoubleQuotes (response.get ("response")) : StaticData.OOPS_STRING;
                                Neuro_Utils.displayToast (ctx, show_msg);
                                finish ();
                            }
                            return;
                        case "400":
                            if (pdfView.getPageCount () <= 0) {
                                Context ctx = context;
                                String show_msg = response.get ("response") != null ? Neuro_Utils.removeDoubleQuotes (response.get ("response")) : StaticData.OOPS_STRING;
                                Neuro_Utils.displayToast (ctx, show_msg);
                                finish ();
                            }
                            return;
                    }
                }
                // Reached for a null result or any status code the switch does not return from.
                Neuro_Utils.showSnackBar (coordinatorLayout, StaticData.OOPS_STRING, -2);
            }
        }.execute ();
    }

    /**
     * Only "1" acts. When the patient's stored date is updated, the newer prescription replaces
     * the cached PDF and data that the viewer reads, and is shown.
     */
    public void onUpdateChoice(String call) {
        Log.e ("call", call);
        if (call.equals ("1")) {
            long id = 0;
            // The cache is rewritten only when the database update reports at least one changed
            // row. PdfData and responseJson must both already hold the reply that prompted the
            // question.
            if ((id = reportStore.updatePrescribedDate (patientId, PdfData.getDate ())) > 0) {
                prescriptionFile = neuroUtils.createFile (patientId + "_PrescriptionData", context);
                prescriptionFile.delete ();
                neuroUtils.writeToCache (prescriptionFile, PdfData.getPdfData ());
                File prescriptionDataFile = neuroUtils.createTextFile (patientId + "_PrescriptionData", context);
                prescriptionDataFile.delete ();
                // The text file's returned content goes to showPrescription for the video list,
                // while the PDF is reloaded from the rewritten prescriptionFile.
                showPrescription (neuroUtils.writeToCacheWithoutDecode (prescriptionDataFile, responseJson.toString ()));
            }
        }

    }

    /**
     * Does nothing when the report file is missing. Otherwise it reveals the viewer, which
     * onCreate hides and disables, and loads the cached PDF.
     */
    public void showReport() {

        if (reportFile != null && reportFile.exists ()) {
            neuroUtils.showDialog ();
            pdfView.setEnabled (true);
            pdfView.setVisibility (View.VISIBLE);
            pdfView.fromFile (reportFile)
                    .a (true)
                    .c (false)
                    .b (true)
                    .a (0)
                    .onLoad (new OnLoadCompleteListener () {
                        @Override
                        public void loadComplete(int nbPages) {
                            neuroUtils.hideDialog ();
                        }
                    })
                    .onPageError (new OnPageErrorListener () {
                        @Override
                        public void onPageError(int page, Throwable t) {
                            neuroUtils.hideDialog ();
                        }
                    })
                    .d (true)
                    .b (0)
                    .a (true)
                    .onError (new OnErrorListener () {
                        @Override
                        public void onError(Throwable t) {
                            neuroUtils.hideDialog ();
                            t.printStackTrace ();
                            frameLayout.setVisibility (View.VISIBLE);
                        }
                    })
                    .load ();
        }

    }

    public void fetchPrescription() {
        // Prescriptions and reports share one endpoint and are told apart by the "type" field in
        // the body.
        String url = getResources ().getString (R.string.base_url_local_dv2) + getResources ().getString (R.string.getReports);
        try {
            JSONObject bodyObject = new JSONObject ();
            bodyObject.put ("patientID", patientId);
            bodyObject.put ("type", "prescription");

            // Without a connection no request is made and only the offline snackbar appears.
            if (Neuro_Utils.isInternetAvailable (context)) {
                requestData (url, bodyObject);
                Log.e (logTag, url);
            } else
                Neuro_Utils.showSnackBar (coordinatorLayout, 0);

        } catch (JSONException e) {
            e.printStackTrace ();
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    public void fetchReport() {
        String url = getResources ().getString (R.string.base_url_local_dv2) + getResources ().getString (R.string.getReports);
        try {
            if (Neuro_Utils.isInternetAvailable (context)) {
                JSONObject bodyObject = new JSONObject ();
                bodyObject.put ("patientID", patientId);
                bodyObject.put ("type", "report");
                requestData (url, bodyObject);
                Log.e (logTag, url);
            } else
                Neuro_Utils.showSnackBar (coordinatorLayout, 0);


        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed ();

        // The dashboard is started with FLAG_ACTIVITY_CLEAR_TOP only when the screen came from a
        // notification, so a notification tap does not leave the user with no screen behind this
        // one.
        if (fromNotification) {
            startActivity (new Intent (this, DashboardActivity.class).addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        finish ();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_pdf);
        context = this;
        ButterKnife.bind (this);

        recyclerVideo.setHasFixedSize (true);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager (this);
        recyclerVideo.setLayoutManager (layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration (recyclerVideo.getContext (),
                LinearLayoutManager.VERTICAL);
        recyclerVideo.addItemDecoration (dividerItemDecoration);
        neuroUtils = new Neuro_Utils (context);
        reportStore = new DatabaseHelper (context);
        // The viewer starts hidden and disabled; it is revealed only once a prescription or report
        // is about to load.
        pdfView = findViewById (R.id.pdfView);
        email = PrefUtils.getEmailId (context);
        pdfView.setVisibility (View.GONE);
        pdfView.setEnabled (false);
        expanded = false;
        setSupportActionBar (toolbar);
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
        getSupportActionBar ().setDisplayShowHomeEnabled (true);
        toolbar.setNavigationOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                onBackPressed ();
            }
        });
        Intent intent = getIntent ();
        if (intent != null) {
            // A "FROM" extra is required, since it is compared without a null check here and in
            // the menu handlers.
            fromSource = intent.getStringExtra ("FROM");
            date = intent.getStringExtra ("Date");
            patientId = intent.getStringExtra ("patientID");

            // A notification source only sets the flag: no document is loaded on this path.
            if (fromSource.equals ("NOTIFICATION_CLICKED")) {
                fromNotification = true;

            } else {

                if (fromSource.equals ("GET_PRESCRIPTION")) {
                    relativeHeading.setVisibility (View.VISIBLE);
                    toolbarTextViewTitle.setText ("Prescription_" + patientId);
                    File prescriptionDataFile = neuroUtils.createTextFile (patientId + "_PrescriptionData", context);
                    // The returned string is treated as the cached prescription data, and a null
                    // or empty result counts as no cache.
                    String prescriptionData = neuroUtils.writeToCache (prescriptionDataFile, "");
                    prescriptionFile = neuroUtils.createFile (patientId + "_PrescriptionData", context);

                    // The server is asked only if either cache file is missing or empty; both must
                    // be present to show the prescription offline.
                    if ((prescriptionData == null || prescriptionData.length () <= 0) || (prescriptionFile == null || !prescriptionFile.exists ()))
                        fetchPrescription ();
                    else
                        showPrescription (prescriptionData);

                } else if (fromSource.equals ("GET_REPORT")) {
                    toolbarTextViewTitle.setText ("Report_" + patientId);
                    relativeHeading.setVisibility (View.GONE);
                    reportFile = neuroUtils.createFile (patientId + "_Report", context);
                    // The returned bytes are treated as the cached report, and null or zero-length
                    // bytes trigger a fetch.
                    byte[] reportByte = neuroUtils.writeToCache (reportFile, (byte[]) null);
                    if ((reportByte == null || reportByte.length <= 0) || (reportFile == null || !reportFile.exists ()))
                        fetchReport ();
                    else
                        showReport ();
                }
            }

            // Notifications for this patient are cleared whenever the intent is present, whatever
            // the source.
            Neuro_Utils.clearParticularNotifications (context, patientId, "101");
        }


        relativePriscriptionVideo.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Toggles the exercise video list; the arrow icon is turned 180 degrees while the
                // list is open and back to 0 when it closes.
                if (expanded) {
                    expanded = false;
                    recyclerVideo.setVisibility (View.GONE);
                    imgBtnExpended.setRotation (0);
                } else {
                    expanded = true;
                    recyclerVideo.setVisibility (View.VISIBLE);
                    imgBtnExpended.setRotation (180);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater ().inflate (R.menu.menu_pdf, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e ("ITEM", "MSG");
        int id = item.getItemId ();

        switch (id) {
            case R.id.action_share:
                // Sharing acts only for reports; for other sources the item does nothing.
                if (fromSource.equals ("GET_REPORT")) {
                    if (reportFile != null && reportFile.exists ()) {
                        File shareReportFile;
                        try {
                            // The shared URI is built from this cache path rather than from
                            // reportFile, which is only checked for existence above.
                            shareReportFile = new File (getCacheDir (), "NeuroDoc/" + patientId + "_Report.pdf");
                            // The authority must match the FileProvider declared in the manifest,
                            // or getUriForFile throws and the share ends in the error snackbar.
                            Uri uri = FileProvider.getUriForFile (context, StaticData.PROVIDER_AUTHORITY, shareReportFile);
                            Intent sendIntent = new Intent (Intent.ACTION_SEND);
                            sendIntent.putExtra (Intent.EXTRA_STREAM, uri);
                            sendIntent.setType ("application/pdf");
                            // The read-permission flag lets the receiving app open the content URI
                            // without access to the app's cache directory.
                            sendIntent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity (sendIntent);
                        } catch (Exception e) {
                            e.printStackTrace ();
                            Neuro_Utils.showSnackBar (coordinatorLayout, StaticData.OOPS_STRING, Snackbar.LENGTH_SHORT);
                        }
                    } else
                        Neuro_Utils.showSnackBar (coordinatorLayout, "No pdf data to share.", Snackbar.LENGTH_SHORT);
                }
                break;
            case R.id.action_refresh:
                // Refresh matches the source case-insensitively, unlike the other checks, and does
                // nothing for a notification source.
                if (fromSource.equalsIgnoreCase ("GET_PRESCRIPTION"))
                    fetchPrescription ();
                else if (fromSource.equalsIgnoreCase ("GET_REPORT"))
                    fetchReport ();
                break;

            default:
                return super.onOptionsItemSelected (item);
        }


        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The share item is made visible only for reports; for other sources it keeps whatever
        // visibility the menu resource gives it.
        if (fromSource.equals ("GET_REPORT")) {
            MenuItem shareItem = menu.findItem (R.id.action_share);
            shareItem.setVisible (true);
        }
        return super.onPrepareOptionsMenu (menu);
    }
}
