/*
 * Loads a doctor's patient list from an encrypted web API, stores the rows in the local database
 * through DatabaseHelper, and shows the database contents in a paginated RecyclerView. onCreate
 * logs in with stored credentials through callApi(..., 0). Its onPostExecute saves the returned
 * user data, seeds the lastDate cursor, merges the first patients into the database and installs
 * the adapter. Scrolling triggers onLoadMore, then loadNextPage, then hitAgainToServer, which
 * advances lastDate before callApi(..., 1) posts it. Notification broadcasts, ChatNotifier
 * updates, onResume and the sort dialog all call refreshList, which rebuilds the list from the
 * database in the saved sort order. Page requests read the AES key and token from the user data
 * that login saved, so a login must have succeeded first.
 */
package com.galsavel.activities;

import okhttp3.Response;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.Group;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.galsavel.R;
import com.galsavel.adapter.PaginatedAdapter;
import com.galsavel.database.DatabaseHelper;
import com.galsavel.listener.EndlessScrollListener;
import com.galsavel.listener.StringCallback;
import com.galsavel.pojo.DBCommonModalPatient;
import com.galsavel.pojo.PrescriptionListData;
import com.galsavel.pojo.UserDataModel;
import com.galsavel.receivers.ChatNotifier;
import com.galsavel.utility.ApiClient;
import com.galsavel.utility.Neuro_Utils;
import com.galsavel.utility.NotificationUtils;
import com.galsavel.utility.PrefUtils;
import com.galsavel.utility.StaticData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements StringCallback so the EndlessScrollListener set up in onCreate can call onLoadMore,
 * and Observer so ChatNotifier changes reload the list.
 */
public class DashboardActivity extends BaseActivity implements StringCallback, Observer {
    public static int pageCount = 1;
    public static String sortName = "Name";
    /**
     * Static sort choice shared by all instances. showSortDialog maps 1 to radioButtonPatientId, 2
     * to radioButtonName, 3 to radioButtonRecentChat and any other value to radioButtonDate. It is
     * read from prefs in onCreate and written back when the sort dialog closes.
     */
    public static int sortOrder;
    LinearLayout linSortDate;
    RadioButton radioButtonName;
    RadioButton radioButtonPatientId;
    RadioButton radioButtonDate;
    RadioButton radioButtonRecentChat;
    private Context context;
    /**
     * Created in onCreate, and replaced by a new helper each time the notification receiver fires.
     */
    private DatabaseHelper databaseHelper;
    private BroadcastReceiver notificationReceiver;
    private PaginatedAdapter patientAdapter;
    /**
     * Added to the RecyclerView at the end of onCreate. It is removed once lastDate reaches "-1",
     * which stops further onLoadMore calls.
     */
    private EndlessScrollListener scrollListener;
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.group_empty_view)
    Group groupEmptyView;
    @BindView(R.id.iv_empty_view)
    ImageView ivEmptyView;
    Neuro_Utils neuroUtils;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.relativeLayout)
    RelativeLayout relativeLayout;
    @BindView(R.id.srl_progress)
    SwipeRefreshLayout srlProgress;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_textView_title)
    TextView toolbarTextViewTitle;
    @BindView(R.id.tv_empty_message)
    TextView tvEmptyMessage;
    LinearLayout linSortPatientId;
    LinearLayout linSortName;
    LinearLayout linSortRecentChat;
    /**
     * Credentials come from prefs in onCreate and stay null until then, so getBaseCode and the
     * login request body depend on onCreate having run.
     */
    String emailId = null;
    String password = null;
    String responseData = null;
    /**
     * Written both in doInBackground and in onPostExecute; each request overwrites it.
     */
    JSONObject responseJson = null;
    BottomSheetDialog sortDialog = null;
    /**
     * Pagination cursor. It is posted, encrypted, as the body of page requests. It is only
     * advanced by hitAgainToServer and by the login response, and the value "-1" means there are
     * no more pages.
     */
    String lastDate = "";
    LinearLayoutManager layoutManager = null;
    /**
     * Collects newly parsed rows, then is replaced by the whole merged database list, so later
     * appends land on top of rows already stored.
     */
    ArrayList<DBCommonModalPatient> patientList = new ArrayList<>();
    /**
     * Holds at most one request in flight: callApi cancels the previous task before starting
     * another.
     */
    private AsyncTask<String, Void, HashMap<String, String>> patientTask = null;

    /**
     * Listens for the Dashboard notification action while the activity is alive. onDestroy
     * unregisters the receiver.
     */
    private void registerNotificationReceiver(Context context) {
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                databaseHelper = new DatabaseHelper(context);
                // Intents lacking the patientID extra are ignored entirely, including the list
                // refresh.
                if (intent != null && intent.getAction().equalsIgnoreCase("com.galsavel.notification.Dashboard")
                        && intent.hasExtra("patientID")) {
                    String patientId = intent.getStringExtra("patientID");
                    String message = intent.getStringExtra("message");
                    try {
                        // Only patients already in the local database get a notification; unknown
                        // ids are silently skipped.
                        DBCommonModalPatient patient = databaseHelper.getPatient(patientId);
                        if (patient != null) {
                            int notificationId = NotificationUtils.createNotificationID();
                            // Passes "1" as the unread count, then builds a notification that
                            // carries the patient serialized with Gson and names ChatActivity as
                            // its target class.
                            databaseHelper.updateUnreadCount(patientId, "1");
                            NotificationUtils.generateNotification(context,
                                    new Gson().toJson(patient, DBCommonModalPatient.class), message, notificationId,
                                    ChatActivity.class);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs for every matching intent, even when the patient was not found, so the
                    // visible list always reflects the database afterwards.
                    refreshList(PrefUtils.getSortOrder(context));
                }
            }
        };
        // Registered with the action string only, so the action check inside onReceive repeats the
        // filter.
        context.registerReceiver(notificationReceiver, new IntentFilter("com.galsavel.notification.Dashboard"));
    }

    /**
     * Starts the next page request unless the saved cursor or the newly advanced cursor says every
     * record is loaded.
     */
    private void loadNextPage() {
        String lastLoadingDate = PrefUtils.getLastLoadingDate(context);
        // "-1" marks that every record has already been loaded
        if (!TextUtils.isEmpty(lastLoadingDate) && lastLoadingDate.equals("-1")) {
            // Removing the listener stops the scroll listener from calling onLoadMore again.
            recyclerView.removeOnScrollListener(scrollListener);
            return;
        }
        // Also overwrites the lastDate field as a side effect. The check below therefore sees the
        // cursor for the next page, not the one just used.
        String url = hitAgainToServer(lastDate);
        if (lastDate.equals("-1")) {
            return;
        }
        // Request type 1 sends the cursor with the stored token; the adapter shows its loading row
        // until hideLoading runs.
        callApi(url, 1);
        patientAdapter.showLoading();
    }

    /**
     * Upserts fetched rows by patient id: a row whose id exists among storedPatients is updated,
     * any other row is inserted. Example: stored A,B and fetched B,C updates B and inserts C. With
     * null or empty input nothing is written. In every case the result is the full database list
     * re-read in the sort order saved in prefs, not the order the caller passed in.
     */
    public ArrayList<DBCommonModalPatient> mergePatients(ArrayList<DBCommonModalPatient> storedPatients,
            ArrayList<DBCommonModalPatient> fetchedPatients) {
        if (fetchedPatients != null && storedPatients != null && fetchedPatients.size() > 0) {
            for (DBCommonModalPatient patient : fetchedPatients) {
                boolean exists = false;
                if (storedPatients.size() > 0) {
                    for (DBCommonModalPatient storedPatient : storedPatients) {
                        // Linear scan per fetched row, so cost grows with stored times fetched.
                        if (patient.getPatientId().equals(storedPatient.getPatientId())) {
                            exists = true;
                            break;
                        }
                    }
                    if (exists) {
                        databaseHelper.updatePatient(patient);
                        continue;
                    }
                }
                databaseHelper.insertPatient(patient);
            }
        }
        return databaseHelper.getPatientsSorted(PrefUtils.getSortOrder(context));
    }

    /**
     * Parses each JSON element into a PrescriptionListData and appends a patient row. It then
     * swaps patientList for the merged database list. An empty array returns patientList untouched
     * and writes nothing.
     */
    public ArrayList<DBCommonModalPatient> addPatients(JSONArray array) {
        if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    PrescriptionListData data = new Gson()
                            .fromJson(array.getJSONObject(i).toString(), PrescriptionListData.class);
                    DBCommonModalPatient patient = new DBCommonModalPatient();
                    // The doctor email comes from prefs here, whereas the login path takes it from
                    // the login response.
                    patient.setDocEmail(PrefUtils.getEmailId(context));
                    patient.setPatientId(data.getPatientID());
                    patient.setPatientPrescribedDate(data.getDate());
                    patient.setPatientName(data.getName());
                    patientList.add(patient);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            patientList = mergePatients(databaseHelper.getPatientsSorted(sortOrder), patientList);
        }
        return patientList;
    }

    @Override
    public void onLoadMore(String s) {
        if (Neuro_Utils.isInternetAvailable(context)) {
            loadNextPage();
        } else {
            Neuro_Utils.showSnackBar(coordinatorLayout, 0);
        }
    }

    /**
     * requestType 0 is the login call, posting "email:password" encrypted with the app key; 1 is a
     * page call, posting lastDate encrypted with the user's AES key along with the token.
     * doInBackground returns a map with "code" and usually "response", or null on failure.
     * onPostExecute branches on both the code and requestType.
     */
    @SuppressLint("StaticFieldLeak")
    public void callApi(final String url, final int requestType) {
        if (patientTask != null) {
            patientTask.cancel(true);
        }
        patientTask = new AsyncTask<String, Void, HashMap<String, String>>() {
            // Set only when a response page held more than one row. onPostExecute uses it to
            // choose between the toast path and the plain redraw.
            boolean recordsLoaded = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Only the login call shows the blocking dialog; page loads rely on the adapter's
                // loading row.
                if (requestType == 0) {
                    neuroUtils.showDialog();
                }
            }

            @Override
            protected HashMap<String, String> doInBackground(String... params) {
                // Reads the user data JSON that the last successful login saved. The AES key and
                // token used for page calls come from it.
                UserDataModel model = new Gson().fromJson(PrefUtils.getUserdata(DashboardActivity.this),
                        UserDataModel.class);
                String aesKey = model.getAeskey();
                String token = model.getToken();
                try {
                    // getBaseCode is non-empty only when both stored credentials are non-empty;
                    // otherwise the task returns null and onPostExecute shows the generic error.
                    if (getBaseCode() != null && getBaseCode().length() > 0) {
                        HashMap<String, String> map = new HashMap<>();
                        PrefUtils.setBaseCode(context, getBaseCode());
                        Response response;
                        if (requestType == 0) {
                            response = ApiClient.post(url,
                                    Neuro_Utils.encryptAES(emailId.trim() + ":" + password.trim(),
                                            getString(R.string.app_specific_AES_key)));
                        } else {
                            // Page requests send only the trimmed cursor as the encrypted body.
                            response = ApiClient.post(url,
                                    Neuro_Utils.encryptAES(lastDate.trim(), aesKey), token);
                        }
                        if (response != null) {
                            map.put("code", "" + response.code());
                            // The body is read once here; later branches reuse map.get("response")
                            // rather than reading the stream again.
                            map.put("response", response.body().string());
                            if (requestType == 1 && response.code() == 200) {
                                try {
                                    // Page responses are decrypted with the per-user key from the
                                    // saved user data, not the app key.
                                    String decrypted = Neuro_Utils.decryptAES(map.get("response"), aesKey);
                                    responseJson = new JSONObject(decrypted);
                                    // Starts a fresh list for this request, so addPatients merges
                                    // only the rows fetched now.
                                    patientList = new ArrayList<>();
                                    JSONArray array = responseJson.optJSONArray("Latest-Prescription");
                                    if (array != null) {
                                        // A page of zero or one rows makes the loop below keep
                                        // fetching. For example, one row followed by pages of 1, 1
                                        // and 3 rows gives three extra requests; the loop stops on
                                        // the third, with recordsLoaded set.
                                        if (array.length() <= 1) {
                                            addPatients(array);
                                            Response nextResponse;
                                            // Keep requesting the following pages until the server runs out
                                            do {
                                                Log.d("DashboardActivity", "doInBackground: " + lastDate);
                                                String nextUrl = hitAgainToServer(lastDate);
                                                // Saving the cursor to prefs lets loadNextPage, and
                                                // the next login, resume from here, or stop when it
                                                // is "-1".
                                                PrefUtils.setLastLoadingDate(context, lastDate);
                                                // hitAgainToServer has already set lastDate, so "-1"
                                                // ends paging before any request is sent.
                                                if (lastDate.equals("-1")) {
                                                    break;
                                                }
                                                Log.d("DashboardActivity", "doInBackground: " + nextUrl);
                                                nextResponse = ApiClient.post(nextUrl,
                                                        Neuro_Utils.encryptAES(lastDate.trim(), aesKey), token);
                                                String nextBody = nextResponse.body().string();
                                                Log.d("DashboardActivity", "doInBackground: " + nextBody);
                                                String nextDecrypted = Neuro_Utils.decryptAES(nextBody, aesKey);
                                                responseJson = new JSONObject(nextDecrypted);
                                                JSONArray nextArray = responseJson.optJSONArray("Latest-Prescription");
                                                // Each page is merged into the database as it
                                                // arrives, so rows fetched before a later failure
                                                // are kept.
                                                addPatients(nextArray);
                                                if (nextArray.length() > 1) {
                                                    recordsLoaded = true;
                                                    break;
                                                }
                                            } while (nextResponse.code() == 200);
                                            // map still holds the first response body under
                                            // "response", which onPostExecute decrypts but does
                                            // not use for type 1.
                                            map.put("code", "200");
                                            return map;
                                        }
                                        // More than one row: merge them and report success without
                                        // further requests.
                                        addPatients(array);
                                        map.put("code", "200");
                                        recordsLoaded = true;
                                    }
                                    // With no "Latest-Prescription" array the original code and
                                    // body are returned and recordsLoaded stays false.
                                    return map;
                                } catch (Exception e) {
                                    // A decrypt or parse failure still returns the map filled in
                                    // above, so onPostExecute takes the 200 path without new rows.
                                    e.printStackTrace();
                                }
                                return map;
                            } else if (requestType == 1 && response.code() == 403) {
                                // The token has expired: refresh it and repeat the request
                                map = new HashMap<>();
                                // Fetches a new token. If none comes back, an empty map is
                                // returned.
                                String newToken = Neuro_Utils.refreshToken(DashboardActivity.this);
                                if (newToken == null) {
                                    return map;
                                }
                                model.setToken(newToken);
                                // The new token is stored in the user data, so later page calls
                                // read it from prefs.
                                PrefUtils.setUserdata(DashboardActivity.this, new Gson().toJson(model));
                                // Repeats the same URL and cursor once with the new token; a
                                // non-200 retry is handed to onPostExecute as is.
                                Response retryResponse = ApiClient.post(url,
                                        Neuro_Utils.encryptAES(lastDate.trim(), aesKey), newToken);
                                if (retryResponse == null) {
                                    return map;
                                }
                                map.put("code", "" + retryResponse.code());
                                map.put("response", retryResponse.body().string());
                                if (retryResponse.code() != 200) {
                                    return map;
                                }
                                try {
                                    // Same paging handling as the 200 branch above, but every
                                    // request now carries newToken.
                                    String decrypted = Neuro_Utils.decryptAES(map.get("response"), aesKey);
                                    responseJson = new JSONObject(decrypted);
                                    patientList = new ArrayList<>();
                                    JSONArray array = responseJson.optJSONArray("Latest-Prescription");
                                    if (array != null) {
                                        if (array.length() <= 1) {
                                            addPatients(array);
                                            Response nextResponse;
                                            do {
                                                Log.d("DashboardActivity", "doInBackground: " + lastDate);
                                                String nextUrl = hitAgainToServer(lastDate);
                                                PrefUtils.setLastLoadingDate(context, lastDate);
                                                if (lastDate.equals("-1")) {
                                                    break;
                                                }
                                                Log.d("DashboardActivity", "doInBackground: " + nextUrl);
                                                nextResponse = ApiClient.post(nextUrl,
                                                        Neuro_Utils.encryptAES(lastDate.trim(), aesKey), newToken);
                                                String nextBody = nextResponse.body().string();
                                                Log.d("DashboardActivity", "doInBackground: " + nextBody);
                                                String nextDecrypted = Neuro_Utils.decryptAES(nextBody, aesKey);
                                                responseJson = new JSONObject(nextDecrypted);
                                                JSONArray nextArray = responseJson.optJSONArray("Latest-Prescription");
                                                addPatients(nextArray);
                                                if (nextArray.length() > 1) {
                                                    recordsLoaded = true;
                                                    break;
                                                }
                                            } while (nextResponse.code() == 200);
                                            map.put("code", "200");
                                            return map;
                                        }
                                        addPatients(array);
                                        map.put("code", "200");
                                        recordsLoaded = true;
                                    }
                                    return map;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return map;
                            }
                            // Any other status, such as 400, 409 or 420, or a 200 reply to the
                            // login call, is returned raw for onPostExecute.
                            return map;
                        }
                    }
                    // Reached when the base code is empty; onPostExecute then shows the generic
                    // error snackbar.
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (CertificateException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception from the network, TLS setup or encryption ends the task with null.
                return null;
            }

            @Override
            protected void onPostExecute(HashMap<String, String> map) {
                super.onPostExecute(map);
                // Closes the dialog that onPreExecute opened for the login call.
                if (requestType == 0) {
                    neuroUtils.hideDialog();
                }
                if (map != null) {
                    String code = map.get("code");
                    switch (code) {
                        case "200":
                            responseData = map.get("response");
                            if (responseData != null) {
                                responseJson = null;
                                try {
                                    // Always decrypts with the app key, which suits the login
                                    // reply. The page branch below does not read responseJson.
                                    String decrypted = Neuro_Utils.decryptAES(responseData.trim(),
                                            getString(R.string.app_specific_AES_key));
                                    responseJson = new JSONObject(decrypted);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                switch (requestType) {
                                    case 0: {
                                        // A login reply that could not be decrypted or parsed
                                        // stops here with the generic error and saves no user
                                        // data.
                                        if (responseJson == null) {
                                            Neuro_Utils.showSnackBar(coordinatorLayout, StaticData.OOPS_STRING, -2);
                                            return;
                                        }
                                        UserDataModel model = new Gson()
                                                .fromJson(responseJson.toString(), UserDataModel.class);
                                        if (model != null) {
                                            if (model.getLatestPrescription() != null) {
                                                if (model.getLatestPrescription().size() > 0) {
                                                    for (int i = 0; i < model.getLatestPrescription().size(); i++) {
                                                        PrescriptionListData data = (PrescriptionListData) model
                                                                .getLatestPrescription().get(i);
                                                        DBCommonModalPatient patient = new DBCommonModalPatient();
                                                        // Login rows take the doctor email from the response
                                                        // model.
                                                        patient.setDocEmail(model.getEmail());
                                                        patient.setPatientId(data.getPatientID());
                                                        patient.setPatientPrescribedDate(data.getDate());
                                                        patient.setPatientName(data.getName());
                                                        patientList.add(patient);
                                                    }
                                                    // The cursor resumes from a saved position when one
                                                    // exists. Example: with no saved date and a last row
                                                    // dated D, lastDate becomes D; with a saved date S,
                                                    // lastDate becomes S.
                                                    if (patientList.size() > 0) {
                                                        DBCommonModalPatient lastPatient = patientList
                                                                .get(patientList.size() - 1);
                                                        String lastLoadingDate = PrefUtils.getLastLoadingDate(context);
                                                        if (TextUtils.isEmpty(lastLoadingDate)) {
                                                            lastDate = lastPatient.getPatientPrescribedDate();
                                                        } else {
                                                            lastDate = lastLoadingDate;
                                                        }
                                                    }
                                                }
                                                // Merges login rows into the database. The adapter
                                                // below then shows the whole stored list, not only
                                                // this response.
                                                patientList = mergePatients(databaseHelper.getPatientsSorted(sortOrder),
                                                        patientList);
                                                neuroUtils.hideDialog();
                                                if (patientList != null) {
                                                    if (patientList.size() > 0) {
                                                        patientAdapter = new PaginatedAdapter(patientList, context);
                                                        recyclerView.setAdapter(patientAdapter);
                                                    } else {
                                                        // An empty database after login shows the empty
                                                        // view; the adapter from onCreate stays in place.
                                                        groupEmptyView.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }
                                            // Persisting the model stores the AES key and token
                                            // that every later page request reads, so this must
                                            // succeed before paging works.
                                            PrefUtils.setUserdata(context, new Gson().toJson(model));
                                        }
                                        return;
                                    }
                                    case 1: {
                                        if (recordsLoaded) {
                                            // After the merge the adapter is rebuilt from the
                                            // database. refreshList then rebuilds it again in the
                                            // saved sort order and clears the loading row.
                                            patientList = mergePatients(databaseHelper.getPatientsSorted(sortOrder),
                                                    patientList);
                                            patientAdapter = new PaginatedAdapter(patientList, context);
                                            recyclerView.setAdapter(patientAdapter);
                                            patientAdapter.notifyDataSetChanged();
                                            hideLoading();
                                            refreshList(PrefUtils.getSortOrder(context));
                                            // The scroll to the second-to-last row is posted 200
                                            // ms later instead of running at once.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    recyclerView.scrollToPosition(patientList.size() - 2);
                                                }
                                            }, 200L);
                                            Neuro_Utils.displayToast(DashboardActivity.this,
                                                    "Record loaded successfully");
                                            return;
                                        }
                                        // No multi-row page arrived. The list is still rebuilt
                                        // from the database and scrolled to its last row, but the
                                        // loading row is not hidden here.
                                        patientList = mergePatients(databaseHelper.getPatientsSorted(sortOrder),
                                                patientList);
                                        patientAdapter = new PaginatedAdapter(patientList, context);
                                        recyclerView.setAdapter(patientAdapter);
                                        patientAdapter.notifyDataSetChanged();
                                        recyclerView.scrollToPosition(patientList.size() - 1);
                                        return;
                                    }
                                    default:
                                        return;
                                }
                            }
                            return;
                        // Code 420 is only logged; the loading row is left as it is.
                        case "420":
                            Log.e("DashboardActivity", "Nothing to Do");
                            return;
                        // Codes 400 and 409 show the server's message with double quotes removed,
                        // or the generic text when there is no body.
                        case "400":
                            Neuro_Utils.showSnackBar(coordinatorLayout,
                                    map.get("response") != null ? Neuro_Utils.removeDoubleQuotes(map.get("response"))
                                            : StaticData.OOPS_STRING, -2);
                            break;
                        case "409":
                            Neuro_Utils.showSnackBar(coordinatorLayout,
                                    map.get("response") != null ? Neuro_Utils.removeDoubleQuotes(map.get("response"))
                                            : StaticData.OOPS_STRING, -2);
                            break;
                        default:
                            Neuro_Utils.showSnackBar(coordinatorLayout, StaticData.OOPS_STRING, -2);
                            break;
                    }
                    // Only the error codes get here, because the 200 and 420 cases return earlier;
                    // this clears the loading row so a later scroll can retry.
                    if (requestType == 1) {
                        hideLoading();
                    }
                } else {
                    // A null map, from an empty base code or an exception, gives the generic
                    // error.
                    Neuro_Utils.showSnackBar(coordinatorLayout, StaticData.OOPS_STRING, -2);
                }
            }
        }.execute();
    }

    /**
     * Advances lastDate through Neuro_Utils.returnDate and returns the endpoint URL. The URL is
     * the same for every page, because the cursor travels in the request body.
     */
    public String hitAgainToServer(String date) {
        lastDate = Neuro_Utils.returnDate(date);
        String url = getResources().getString(R.string.base_url_local_dv2)
                + getResources().getString(R.string.getPatient);
        Log.e("DashboardActivity", "hitAgainToServer:URL : " + url);
        if (lastDate.equals("-1")) {
            // Called from doInBackground as well as from the UI thread, so the view updates are
            // posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    // Once the cursor is "-1", removing the scroll listener ends pagination for
                    // this screen.
                    recyclerView.removeOnScrollListener(scrollListener);
                    patientAdapter.notifyDataSetChanged();
                }
            });
        }
        return url;
    }

    /**
     * Does nothing until an adapter exists. A non-empty database list replaces the adapter and
     * clears the loading row; an empty list keeps the current adapter, which is only notified.
     */
    public void refreshList(int order) {
        if (patientAdapter != null) {
            ArrayList<DBCommonModalPatient> list = databaseHelper.getPatientsSorted(order);
            if (list.size() > 0) {
                patientAdapter = new PaginatedAdapter(list, context);
                recyclerView.setAdapter(patientAdapter);
                hideLoading();
            }
            patientAdapter.notifyDataSetChanged();
        }
    }

    public void showLogoutDialog() {
        // Cannot be dismissed by tapping outside; "No" just closes it.
        new AlertDialog.Builder(this).setTitle("Logout").setCancelable(false)
                .setIcon(getResources().getDrawable(R.mipmap.ic_launcher))
                .setMessage("Are you sure you want to logout?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the database, prefs and notifications before opening LoginActivity, so
                // the next session starts with no stored patients or credentials.
                databaseHelper.clearAll();
                PrefUtils.clearPreferences(context);
                Neuro_Utils.clearNotifications(context);
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        }).show();
    }

    /**
     * Returns the Base64 of the UTF-8 "email:password", or an empty string when either part is
     * empty. callApi treats an empty result as not logged in.
     */
    public String getBaseCode() {
        String baseCode = "";
        if (emailId.length() > 0 && password.length() > 0) {
            String credentials = emailId + ":" + password;
            byte[] bytes;
            try {
                bytes = credentials.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                bytes = null;
            }
            // Base64.DEFAULT appends a line break, which trim removes before the value is stored
            // in prefs.
            baseCode = Base64.encodeToString(bytes, Base64.DEFAULT).trim();
        }
        return baseCode;
    }

    /**
     * Builds a new bottom sheet on every call. Taps change the static sortOrder at once, but the
     * list and prefs change only when the sheet is dismissed.
     */
    public void showSortDialog() {
        if (sortDialog != null) {
            sortDialog = null;
        }
        sortDialog = new BottomSheetDialog(context);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialog_view, null);
        sortDialog.setContentView(view);
        linSortPatientId = view.findViewById(R.id.lin_sort_patient_id);
        linSortName = view.findViewById(R.id.lin_sort_name);
        linSortDate = view.findViewById(R.id.lin_sort_date);
        linSortRecentChat = view.findViewById(R.id.lin_sort_recent_chat);
        radioButtonName = view.findViewById(R.id.radioButton_name);
        radioButtonPatientId = view.findViewById(R.id.radioButton_patient_id);
        radioButtonDate = view.findViewById(R.id.radioButton_date);
        radioButtonRecentChat = view.findViewById(R.id.radioButton_recent_chat);
        RadioButton checkedButton;
        // Pre-checks the button matching the current sortOrder; any value outside 1 to 3 checks
        // radioButtonDate.
        switch (sortOrder) {
            case 1:
                checkedButton = radioButtonPatientId;
                break;
            case 2:
                checkedButton = radioButtonName;
                break;
            case 3:
                checkedButton = radioButtonRecentChat;
                break;
            default:
                checkedButton = radioButtonDate;
                break;
        }
        checkedButton.setChecked(true);
        // Tapping a row checks its button, clears the other three and sets sortOrder. The row and
        // button handlers keep the choice exclusive by clearing the others themselves.
        linSortPatientId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioButtonPatientId.setChecked(true);
                radioButtonName.setChecked(false);
                radioButtonDate.setChecked(false);
                radioButtonRecentChat.setChecked(false);
                DashboardActivity.sortOrder = 1;
            }
        });
        linSortName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioButtonPatientId.setChecked(false);
                radioButtonName.setChecked(true);
                radioButtonDate.setChecked(false);
                radioButtonRecentChat.setChecked(false);
                DashboardActivity.sortOrder = 2;
            }
        });
        linSortDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioButtonPatientId.setChecked(false);
                radioButtonName.setChecked(false);
                radioButtonDate.setChecked(true);
                radioButtonRecentChat.setChecked(false);
                DashboardActivity.sortOrder = 0;
            }
        });
        linSortRecentChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioButtonPatientId.setChecked(false);
                radioButtonName.setChecked(false);
                radioButtonDate.setChecked(false);
                radioButtonRecentChat.setChecked(true);
                DashboardActivity.sortOrder = 3;
            }
        });
        // Unchecking the other buttons fires their listeners with isChecked false, which return
        // without changing anything, so there is no loop.
        radioButtonName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    radioButtonPatientId.setChecked(false);
                    radioButtonName.setChecked(true);
                    radioButtonDate.setChecked(false);
                    radioButtonRecentChat.setChecked(false);
                    DashboardActivity.sortOrder = 2;
                }
            }
        });
        radioButtonPatientId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    radioButtonPatientId.setChecked(true);
                    radioButtonName.setChecked(false);
                    radioButtonDate.setChecked(false);
                    radioButtonRecentChat.setChecked(false);
                    DashboardActivity.sortOrder = 1;
                }
            }
        });
        radioButtonDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    radioButtonPatientId.setChecked(false);
                    radioButtonName.setChecked(false);
                    radioButtonDate.setChecked(true);
                    radioButtonRecentChat.setChecked(false);
                    DashboardActivity.sortOrder = 0;
                }
            }
        });
        radioButtonRecentChat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    radioButtonPatientId.setChecked(false);
                    radioButtonName.setChecked(false);
                    radioButtonDate.setChecked(false);
                    radioButtonRecentChat.setChecked(true);
                    DashboardActivity.sortOrder = 3;
                }
            }
        });
        sortDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Persists the choice so refreshList calls that read prefs, in onResume, update
                // and the receiver, use the same order.
                PrefUtils.setSortOrder(context, DashboardActivity.sortOrder);
                // Values 0 to 3 reload the list in that order. Any other value is saved but causes
                // no reload.
                switch (DashboardActivity.sortOrder) {
                    case 0:
                        refreshList(0);
                        break;
                    case 1:
                        refreshList(1);
                        break;
                    case 2:
                        refreshList(2);
                        break;
                    case 3:
                        refreshList(3);
                        break;
                    default:
                        break;
                }
                sortDialog.dismiss();
            }
        });
        sortDialog.show();
    }

    /**
     * Removes the adapter's loading row and resets the scroll listener so the next scroll to the
     * end can fire onLoadMore again.
     */
    public void hideLoading() {
        if (patientAdapter != null) {
            patientAdapter.hideLoading();
            patientAdapter.notifyDataSetChanged();
            scrollListener.resetLoading();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_dashboard);
        // Receives this directly because the context field is assigned only on the next line.
        registerNotificationReceiver(this);
        context = this;
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        FirebaseInstanceId.getInstance().getToken();
        neuroUtils = new Neuro_Utils(context);
        databaseHelper = new DatabaseHelper(context);
        toolbarTextViewTitle.setText(getResources().getString(R.string.my_patients));
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Seeds the static sortOrder from prefs so the sort dialog opens with the saved choice.
        sortOrder = PrefUtils.getSortOrder(context);
        // Paired with deleteObserver in onDestroy; each ChatNotifier change calls update.
        ChatNotifier.getInstance().addObserver(this);
        emailId = PrefUtils.getEmailId(context);
        password = PrefUtils.getPassword(context);
        String loginUrl = getResources().getString(R.string.base_url_local_dv2)
                + getResources().getString(R.string.login);
        try {
            if (Neuro_Utils.isInternetAvailable(context)) {
                // Online, the list is filled only when the login task finishes. Until then the
                // adapter below is built on an empty list.
                callApi(loginUrl, 0);
            } else {
                Neuro_Utils.showSnackBar(coordinatorLayout, 0);
                // Offline, the cached database rows are shown, or the empty view when there are
                // none.
                if (databaseHelper.getPatientsSorted(sortOrder).size() > 0) {
                    patientList = databaseHelper.getPatientsSorted(sortOrder);
                } else {
                    groupEmptyView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The async login later replaces this adapter with one built from the merged database
        // list.
        patientAdapter = new PaginatedAdapter(patientList, context);
        recyclerView.setAdapter(patientAdapter);
        // Pull-to-refresh only shows a toast and stops the spinner; it does not reload data.
        srlProgress.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Toast.makeText(context, "Refreshing List", Toast.LENGTH_SHORT).show();
                srlProgress.setRefreshing(false);
            }
        });
        scrollListener = new EndlessScrollListener(layoutManager);
        scrollListener.setLoadMoreListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Provides the logout, search and sort items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_doc, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters everything onCreate set up, and cancels any running request so its callbacks
        // stop touching views.
        ChatNotifier.getInstance().deleteObserver(this);
        if (patientTask != null) {
            patientTask.cancel(true);
        }
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_logout:
                showLogoutDialog();
                break;
            case R.id.menu_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.menu_sort:
                showSortDialog();
                break;
            default:
                break;
        }
        // Returns true for every item, including ones not handled.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (patientAdapter != null) {
            refreshList(PrefUtils.getSortOrder(context));
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        // ChatNotifier's argument is ignored; every change triggers a full reload in the saved
        // sort order.
        refreshList(PrefUtils.getSortOrder(context));
    }
}
