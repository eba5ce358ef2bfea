/*
 * Lets the user look up patients by id or by name and lists the matches, saving a tapped match
 * into the local patient database. A search starts from the search button or the keyboard's search
 * action and goes through performSearch. That method answers an id found in the local database at
 * once; otherwise it sends an encrypted request through searchPatients, whose background task
 * decrypts the reply and fills the patients list shown by the RecyclerView adapter. The mode rows
 * set searchType and patientIdMode together, and both are read later: searchType when a reply is
 * parsed, patientIdMode when a tapped result is saved.
 */
package com.galsavel.activities;

import okhttp3.Response;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.galsavel.R;
import com.galsavel.adapter.PatientAdapter;
import com.galsavel.database.DatabaseHelper;
import com.galsavel.pojo.DBCommonModalPatient;
import com.galsavel.pojo.SearchPojo;
import com.galsavel.pojo.UserDataModel;
import com.galsavel.utility.ApiClient;
import com.galsavel.utility.Neuro_Utils;
import com.galsavel.utility.PrefUtils;
import com.galsavel.utility.RecyclerItemClickListener;
import com.galsavel.utility.StaticData;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
    private static final String TAG = "com.galsavel.activities.SearchActivity";
    /**
     * The bound view fields stay null until ButterKnife.bind runs in onCreate. They are not
     * private because the binding class in this package assigns them directly.
     */
    @BindView(R.id.toolbar_textView_no_data)
    TextView toolbarTextViewNoData;

    @BindView(R.id.coordinatorLayout_report)
    CoordinatorLayout coordinatorLayoutReport;

    @BindView(R.id.search_recycler_view)
    RecyclerView searchRecyclerView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.toolbar_textView_title)
    TextView toolbarTextViewTitle;

    @BindView(R.id.imagebutton_search)
    ImageButton imagebuttonSearch;

    @BindView(R.id.edittext_search)
    EditText edittextSearch;

    @BindView(R.id.imagebutton_cancel)
    ImageButton imagebuttonCancel;

    @BindView(R.id.layout_search)
    RelativeLayout layoutSearch;

    @BindView(R.id.textView_by_patient_id)
    TextView textViewByPatientId;

    @BindView(R.id.lin_by_patient_id)
    LinearLayout linByPatientId;

    @BindView(R.id.textView_by_name)
    TextView textViewByName;

    @BindView(R.id.lin_by_Name)
    LinearLayout linByName;

    String userEmail = null;
    /**
     * Holds the trimmed text of the last search. The button and keyboard handlers set it before
     * performSearch runs, and it is quoted in the no-result message.
     */
    String searchText = "";
    /**
     * Holds the raw and decrypted body of the latest 200 reply. searchResult is reset to null
     * before each decrypt so that a failed parse can be detected afterwards.
     */
    String responseJson = null;
    JSONObject searchResult = null;
    Context context;
    Neuro_Utils utils;

    /**
     * Rebuilt with the current list on each successful result and null until the first one, hence
     * the null checks before notifying it.
     */
    private PatientAdapter patientAdapter;
    private DatabaseHelper patientDb;
    /**
     * Holds the results on screen. RecyclerView item positions index into this list, and every new
     * search or mode change clears it first.
     */
    private ArrayList<DBCommonModalPatient> patients = new ArrayList<>();
    /**
     * "0" searches by patient id and "1" by name; onCreate and the name row set "1", and the
     * patient-id row sets "0".
     */
    public String searchType = "1";

    /**
     * The mode handlers keep this equal to searchType being "0". Only addPatientIfNew reads it, to
     * decide whether an already stored patient is rewritten.
     */
    private boolean patientIdMode = false;

    /**
     * Stores the patient in the local database, or updates it when it is already
     * in the list and the search is by patient id.
     */
    public ArrayList<DBCommonModalPatient> addPatientIfNew( ArrayList<DBCommonModalPatient> patients,
                                                            DBCommonModalPatient patient)
    {
        // With a null patient or a null list, nothing is written to the database.
        if(patient != null && patients != null)
        {
            boolean patientPresent = false;
            // An empty list skips the scan and goes straight to insert.
            if(patients.size() > 0) {
                for (DBCommonModalPatient tempPatient : patients) {
                    // Patients match by id only, using equals on the tapped patient's id, so that
                    // id must not be null.
                    if (patient.getPatientId().equals(tempPatient.getPatientId())) {
                        patientPresent = true;
                        break;
                    }
                }
                if(patientPresent)
                {
                    // In name mode an existing patient is left as stored; in id mode the tapped
                    // result overwrites it. Either way nothing is inserted.
                    if(patientIdMode) {
                        patientDb.updatePatient(patient);
                    }
                    return null;
                }
            }
            // Example: stored ids A and B and a tapped C give no match, so C is inserted. A tapped
            // A in name mode writes nothing. The caller ignores the returned value.
            patientDb.insertPatient(patient);
        }
        return null;
    }

    /**
     * Sends the encrypted search request and shows the results.
     */
    @SuppressLint("StaticFieldLeak")
    public void searchPatients(final String searchUrl, final JSONObject params)
    {
        Log.e(TAG, searchUrl);
        // The task is an inner class that reaches the activity's views and fields from
        // onPostExecute; the annotation above silences the lint check for that.
        new AsyncTask() {
            // The user data (AES key and token) is read from preferences when the task object is
            // built on the calling thread. The same key encrypts the request and decrypts the
            // reply.
            UserDataModel userData = new Gson().fromJson(PrefUtils.getUserdata(SearchActivity.this), UserDataModel.class);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog shown here is hidden first thing in onPostExecute, whatever the
                // outcome.
                utils.showDialog();
            }

            @Override
            protected HashMap<String, String> doInBackground(Object[] objects) {
                try {
                    // The JSON params are encrypted with the user's AES key and posted together
                    // with the user's token.
                    Response response = ApiClient.post(searchUrl, Neuro_Utils.encryptAES(params.toString(),
                            userData.getAeskey()), userData.getToken());

                    // A null response or any exception leads to the null return below, which
                    // onPostExecute reports with the generic error message.
                    if (response != null) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("code", "" + response.code());
                        // The body is read here, off the main thread, because string() consumes
                        // the whole stream. The code is stored as text so the switch below can
                        // compare strings.
                        hashMap.put("response", response.body().string());
                        return hashMap;
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (CertificateException e) {
                    e.printStackTrace();
                }
                catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                catch (KeyStoreException e) {
                    e.printStackTrace();
                }
                catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                HashMap<String, String> hashMap = (HashMap<String, String>) o;
                utils.hideDialog();
                if (hashMap != null) {
                    // Any non-null result hides the no-data label before the status code picks a
                    // branch.
                    toolbarTextViewNoData.setVisibility(View.GONE);
                    // Example: a 404 reply falls to default and shows the generic message; only
                    // 200 and 400 have their own handling.
                    switch (hashMap.get("code")) {
                        case "200":
                            patients.clear();
                            responseJson = hashMap.get("response");
                            if (responseJson != null) {
                                Log.e(TAG, responseJson);
                                searchResult = null;
                                try {
                                    final String jsonResponse = Neuro_Utils.decryptAES(responseJson, userData.getAeskey());
                                    searchResult = new JSONObject(jsonResponse);
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // This break leaves the whole switch. An undecryptable or non-JSON
                                // body therefore shows only the generic message, and the list
                                // stays empty.
                                if (searchResult == null) {
                                    Neuro_Utils.showSnackBar(coordinatorLayoutReport, StaticData.OOPS_STRING, Snackbar.LENGTH_INDEFINITE);
                                    break;
                                }

                                // searchType is read when the reply arrives, not when the request
                                // was sent. The mode selected at that moment decides whether the
                                // body is parsed as one patient or as a Result array.
                                if(searchType.equals("0"))
                                {
                                    // Id mode expects a single patient object. Its id, name and
                                    // date go into one list entry tagged with the stored email id.
                                    SearchPojo searchPojo = new Gson().fromJson(searchResult.toString(),SearchPojo.class);
                                    if (searchPojo != null) {
                                        DBCommonModalPatient patientObj = new DBCommonModalPatient();
                                        patientObj.setDocEmail(PrefUtils.getEmailId(context));
                                        patientObj.setPatientId(searchPojo.getPatientID());
                                        patientObj.setPatientPrescribedDate(searchPojo.getDate());
                                        patientObj.setPatientName(searchPojo.getName());
                                        patientObj.setPatientChatUpdateDate("");
                                        patientObj.setMessageUnreadCount("");
                                        patients.add(patientObj);
                                        if (patients.size() > 0) {
                                            patientAdapter = new PatientAdapter(context, patients);
                                            searchRecyclerView.setAdapter(patientAdapter);
                                            patientAdapter.notifyDataSetChanged();
                                        } else {
                                            Neuro_Utils.showSnackBar(coordinatorLayoutReport, "No Data Found", Snackbar.LENGTH_SHORT);
                                        }
                                    }
                                }
                                else
                                {
                                    try {
                                        // Name mode expects a Result array. getJSONArray throws
                                        // when the key is absent, and the catch below then leaves
                                        // the adapter unchanged.
                                        JSONArray jsonArray = searchResult.getJSONArray("Result");
                                        if (jsonArray.length() > 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                // Each element needs PatientID and Name strings. A
                                                // missing key throws and stops the loop, which keeps
                                                // the entries added before it but skips the adapter
                                                // update.
                                                JSONObject patientAttributes = jsonArray.getJSONObject(i);
                                                DBCommonModalPatient patientObj = new DBCommonModalPatient();
                                                patientObj.setDocEmail(PrefUtils.getEmailId(context));
                                                patientObj.setPatientId(patientAttributes.getString("PatientID"));
                                                patientObj.setPatientName(patientAttributes.getString("Name"));
                                                patientObj.setPatientChatUpdateDate("");
                                                patientObj.setMessageUnreadCount("");
                                                patients.add(patientObj);
                                            }
                                        }
                                        if (patients.size() > 0) {
                                            patientAdapter = new PatientAdapter(context, patients);
                                            searchRecyclerView.setAdapter(patientAdapter);
                                            patientAdapter.notifyDataSetChanged();
                                        } else {
                                            // An empty array ends up here and shows the search
                                            // text, e.g. "No Result Found :smith" for a search of
                                            // smith.
                                            Neuro_Utils.showSnackBar(coordinatorLayoutReport, "No Result Found :" + searchText,
                                                    Snackbar.LENGTH_INDEFINITE);
                                        }
                                    }
                                    catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                            break;
                        case "400":
                            // A 400 body is shown after removeDoubleQuotes, with the generic text
                            // as fallback when the body is null.
                            Neuro_Utils.showSnackBar(coordinatorLayoutReport,
                                    (hashMap.get("response") != null ? Neuro_Utils.removeDoubleQuotes(hashMap.get("response")) : StaticData.OOPS_STRING),
                                    Snackbar.LENGTH_INDEFINITE);
                            break;
                        default:
                            Neuro_Utils.showSnackBar(coordinatorLayoutReport, StaticData.OOPS_STRING,
                                    Snackbar.LENGTH_INDEFINITE);
                            break;
                    }
                } else {
                    // Reached when the request threw or produced no response.
                    Neuro_Utils.showSnackBar(coordinatorLayoutReport, StaticData.OOPS_STRING, Snackbar.LENGTH_INDEFINITE);
                }
            }
        }.execute();
    }

    public void performSearch()
    {
        // Old results are cleared and the adapter refreshed first, so stale rows never stay beside
        // the new search.
        patients.clear();
        if (patientAdapter != null) {
            patientAdapter.notifyDataSetChanged();
        }
        Neuro_Utils.hideKeyPad(context, edittextSearch);
        // The connectivity check also wraps the local lookup, so an offline id search shows the
        // snackbar even when that id is stored locally.
        if (Neuro_Utils.isInternetAvailable(context)) {
            // The endpoint is the base URL resource joined with the search path resource, and both
            // modes use it.
            final String searchUrl = context.getResources().getString(R.string.base_url_local_dv2) + context.getResources().
                    getString(R.string.searchPatient);

            if(searchType.equals("0"))
            {
                //Search Pat from local db
                final DBCommonModalPatient patientObj = patientDb.getPatient(searchText);
                // A local hit is shown at once and returns without sending a request; example: a
                // stored id shows one row and no loading dialog.
                if (patientObj != null) {
                    patients.add(patientObj);
                    patientAdapter = new PatientAdapter(context, patients);
                    searchRecyclerView.setAdapter(patientAdapter);
                    patientAdapter.notifyDataSetChanged();
                    return;
                } else {
                    try {
                        // On a local miss the search goes to the server with type patientID and
                        // the search text.
                        JSONObject params = new JSONObject();
                        params.put("type", "patientID");
                        params.put("patientID", searchText);
                        searchPatients(searchUrl, params);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                try {
                    // Name searches always go to the server; nothing is looked up locally by name.
                    JSONObject params = new JSONObject();
                    params.put("type", "name");
                    params.put("name", searchText);
                    searchPatients(searchUrl, params);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            Neuro_Utils.showSnackBar(coordinatorLayoutReport, 0);
        }
    }

    /**
     * Handles the four views wired in the binding class; each click arrives through a debouncing
     * listener.
     */
    @OnClick({R.id.imagebutton_search,R.id.imagebutton_cancel,R.id.lin_by_Name, R.id.lin_by_patient_id})
    public void onClick(View view)
    {
        switch (view.getId()) {
            // Cancel clears the field, the snackbar and the no-data label but keeps the current
            // results.
            case R.id.imagebutton_cancel:

                Neuro_Utils.dismissSnackbar();
                edittextSearch.setText("");
                toolbarTextViewNoData.setVisibility(View.GONE);
                break;
            case R.id.imagebutton_search:

                // Same trim-and-check rule as the keyboard action in onCreate: whitespace-only
                // input counts as empty and only shows a toast.
                searchText = edittextSearch.getText().toString().trim();
                if (searchText.isEmpty())
                {
                    Neuro_Utils.displayToast(context, getResources().getString(R.string.search_empty_message));
                } else {
                    performSearch();
                }
                break;
            case R.id.lin_by_patient_id:
                Neuro_Utils.dismissSnackbar();
                // This case and the name case each set searchType and patientIdMode together, so
                // the two stay in step.
                searchType = "0";
                patientIdMode = true;
                // The chosen row is highlighted and the other reset to white. The list is emptied
                // so the other mode's results do not stay on screen.
                linByPatientId.setBackgroundColor(getResources().getColor(R.color.selected_color));
                linByName.setBackgroundColor(getResources().getColor(R.color.white));
                edittextSearch.setHint(getResources().getString(R.string.search_hint_by_patient_id));
                patients.clear();
                if (patientAdapter != null) {
                    patientAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.lin_by_Name:
                Neuro_Utils.dismissSnackbar();
                searchType = "1";
                patientIdMode = false;
                linByName.setBackgroundColor(getResources().getColor(R.color.selected_color));
                linByPatientId.setBackgroundColor(getResources().getColor(R.color.white));
                edittextSearch.setHint(getResources().getString(R.string.search_hint_by_name));
                patients.clear();
                if (patientAdapter != null) {
                    patientAdapter.notifyDataSetChanged();
                }
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        context = this;
        // Binding must follow setContentView so the ids can be found; the view fields are null
        // before this line.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        patients.clear();
        utils = new Neuro_Utils(context);
        // utils and patientDb are created here, before any search can run, because performSearch
        // and searchPatients use them without null checks.
        patientDb = new DatabaseHelper(context);
        toolbarTextViewTitle.setText(getResources().getString(R.string.search));
        searchRecyclerView.setHasFixedSize(true);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The keyboard's search action mirrors the search button. It returns true to consume the
        // event only when a search actually starts, so other actions and empty input fall through
        // to default handling.
        edittextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    searchText = edittextSearch.getText().toString().trim();
                    if (!searchText.isEmpty()) {
                        performSearch();
                        return true;
                    } else {
                        Neuro_Utils.displayToast(context, getResources().getString(R.string.search_empty_message));
                    }
                }
                return false;
            }
        });

        // Name search is the starting mode, matching the name row highlighted below; patientIdMode
        // keeps its false default.
        searchType = "1";
        userEmail = PrefUtils.getEmailId(context);

        linByName.setBackgroundColor(getResources().getColor(R.color.selected_color));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A tap saves the tapped result: stored patients are read in the user's sort order and
        // checked by id in addPatientIfNew.
        searchRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), searchRecyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Guards against taps while the list is empty, such as between searches.
                        if (patients.size() > 0) {
                            ArrayList<DBCommonModalPatient> oldPatients = patientDb.getPatientsSorted(PrefUtils.getSortOrder(context));
                            addPatientIfNew(oldPatients, patients.get(position));

                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));
    }
}
