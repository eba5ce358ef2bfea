/*
 * Handles incoming push data messages for a logged-in user; the "ntype" key chooses between chat
 * and prescription. A chat message for a patient already in the local database is handled at once.
 * Otherwise the patient is first fetched on a background task and inserted. A prescription message
 * fetches the patient, updates or inserts the local row, caches the prescription file and posts a
 * notification that opens PdfActivity. The currentDate, response and responseJson fields are
 * shared between onMessageReceived and the fetch tasks, so each task keeps its own copy of the
 * date.
 */
package com.galsavel.services;

import okhttp3.Response;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galsavel.R;
import com.galsavel.activities.ChatActivity;
import com.galsavel.activities.PdfActivity;
import com.galsavel.application.GalsaVelApplication;
import com.galsavel.database.DatabaseHelper;
import com.galsavel.pojo.DBCommonModalPatient;
import com.galsavel.pojo.SearchPojo;
import com.galsavel.utility.ApiClient;
import com.galsavel.utility.Neuro_Utils;
import com.galsavel.utility.NotificationUtils;
import com.galsavel.utility.PrefUtils;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Hold the last fetched body and its parsed JSON; each fetch task writes them when it
     * completes.
     */
    JSONObject responseJson = null;
    String response = null;
    String emailId = null;
    /**
     * Time of the push being handled, in yyyy-MM-dd HH:mm:ss form. It is reset on every push and
     * read by handleIncomingMessage, which is why fetch tasks keep their own copy.
     */
    private String currentDate;
    private Context context;

    DatabaseHelper patientDb;

    static String getTag() {
        return TAG;
    }

    Neuro_Utils utils;

    /**
     * Data payloads are acted on only while a user is logged in. Messages without data are
     * dropped, and data messages for a logged-out user are logged and dropped.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        context = this;
        patientDb = new DatabaseHelper(context);
        utils = new Neuro_Utils(this);
        emailId = PrefUtils.getEmailId(context);

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            if (PrefUtils.isUserLogin(context)) {
                Map<String,String> data = remoteMessage.getData();
                try {

                    // Each value is null when its key is absent; the checks for each type below
                    // decide which values may be missing.
                    String sentTo = data.get("Type");
                    String patientID = data.get("PatientID");
                    String ntype = data.get("ntype");
                    String messageId = data.get("MessageId");
                    String message = data.get("Message");

                    // The current time is taken in dd-MM-yyyy HH:mm form and converted to
                    // yyyy-MM-dd HH:mm:ss, the form passed on as the patient's chat date.
                    currentDate = Neuro_Utils.getCurrentDateTimeInFormat();
                    currentDate = Neuro_Utils.convertStringDateToStringDate(currentDate,
                            "dd-MM-yyyy HH:mm", "yyyy-MM-dd HH:mm:ss");

                    // A message without "ntype" makes this switch on a null string throw
                    // NullPointerException, which the catch below prints. Unknown types fall to
                    // default and are ignored.
                    switch (ntype) {

                        case "chat":
                            // A chat push needs the patient id, message and message id; if any of
                            // them is missing, the push is dropped.
                            if (patientID == null || message == null || messageId == null)
                                return;

                            // A known patient is handled directly. An unknown one is first fetched
                            // by the doctor's email and the patient id, and without a network the
                            // message is dropped.
                            if (patientDb.hasPatient(patientID)) {
                                handleIncomingMessage(patientID, message, messageId);

                            } else {

                                if (Neuro_Utils.isInternetAvailable(context)) {
                                    String url = context.getResources().getString(R.string.base_url_local)
                                            + context.getResources().getString(R.string.searchID) + emailId + "/" + patientID;
                                    fetchPatientAndNotify(url, message, messageId, false);
                                } else {
                                    Log.e(TAG, "No Internet");
                                }
                            }
                            break;

                        case "prescription":

                            // Only the patient id is required here. The notification text later
                            // comes from the fetched patient's date rather than from the message.
                            if (patientID == null)
                                return;

                            if (Neuro_Utils.isInternetAvailable(context)) {
                                String url = context.getResources().getString(R.string.base_url_local)
                                        + context.getResources().getString(R.string.searchID) + emailId + "/" + patientID;
                                fetchPatientAndNotify(url, message, messageId, true);
                            } else {
                                Log.e(TAG, "No Internet");
                            }
                            break;

                        default:
                            break;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG + ":LoginFailed", "User not login");
            }

        }
    }

    /**
     * Posts a notification for a locally stored patient, with the patient serialized to JSON as
     * its payload. messageID selects the screen that opens: 0 for ChatActivity, 1 for PdfActivity.
     * Any other value, or a patient missing from the database, posts nothing, and errors are
     * printed and swallowed.
     */
    private void sendTypedNotification(String patientID, String message, int messageID) {
        try {
            switch (messageID) {

                case 0:
                    int notificationID = NotificationUtils.createNotificationID();
                    DBCommonModalPatient patientModel = patientDb.getPatient(patientID);
                    if (patientModel != null) {
                        Gson gson = new Gson();
                        String patient_json = gson.toJson(patientModel, DBCommonModalPatient.class);
                        NotificationUtils.generateNotification(
                                getApplicationContext(), patient_json, message, notificationID, ChatActivity.class);
                    }
                    break;
                case 1:
                    int notificationIDP = NotificationUtils.createNotificationID();
                    DBCommonModalPatient patientModelP = patientDb.getPatient(patientID);
                    if (patientModelP != null) {
                        Gson gson = new Gson();
                        String patient_json = gson.toJson(patientModelP, DBCommonModalPatient.class);
                        NotificationUtils.generateNotification(
                                getApplicationContext(), patient_json, message, notificationIDP, PdfActivity.class);
                    }
                    break;
                default:

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a server search result to a local patient row owned by the logged-in doctor's email.
     * Chat date and unread count start empty; handleIncomingMessage sets them through the database
     * later.
     */
    public DBCommonModalPatient toPatientModel(SearchPojo patientResponse){

        DBCommonModalPatient patientModel = new DBCommonModalPatient();

        patientModel.setDocEmail(PrefUtils.getEmailId(context));
        patientModel.setPatientId(patientResponse.getPatientID());
        patientModel.setPatientPrescribedDate(patientResponse.getDate());
        patientModel.setPatientName(patientResponse.getName());
        patientModel.setPatientChatUpdateDate("");
        patientModel.setMessageUnreadCount("");

        return patientModel;
    }

    /**
     * Stamps the patient's chat date with currentDate, so currentDate must hold this push's time
     * before the call. When isAppIsInBackground returns true for ChatActivity, the message is
     * broadcast. It goes to ChatActivity's action while GalsaVelApplication.isChatActive is set,
     * and to the dashboard action otherwise; both carry the patient id and the message. When the
     * check returns false, updateUnreadCount is called with "1" and a chat notification is posted.
     */
    public void handleIncomingMessage(String patientID, String message, String messageID) {
        patientDb.updateChatUpdateDate(patientID, currentDate);
        if (utils.isAppIsInBackground(context, ChatActivity.class)) {
            Intent pushNotification;
            if (GalsaVelApplication.isChatActive) {
                pushNotification = new Intent(ChatActivity.broadcastAction);
                pushNotification.putExtra("FROM", "CHAT");
                pushNotification.putExtra("patientID", patientID);
                pushNotification.putExtra("message", message);
                pushNotification.setAction(ChatActivity.broadcastAction);
            } else {
                pushNotification = new Intent("com.galsavel.notification.Dashboard");
                pushNotification.setAction("com.galsavel.notification.Dashboard");
                pushNotification.putExtra("FROM", "Dashboard");
                pushNotification.putExtra("patientID", patientID);
                pushNotification.putExtra("message", message);
            }
            sendBroadcast(pushNotification);

        } else {
            patientDb.updateUnreadCount(patientID, "1");
            sendTypedNotification(patientID, message, 0);
        }
    }


    /**
     * Fetches a patient by URL on an AsyncTask. doInBackground runs fetchPatient off the main
     * thread, and onPostExecute passes the result to onPatientResponse on the main thread.
     * isForPdf chooses the prescription path or the chat path; message and messageId matter only
     * on the chat path.
     */
    @SuppressLint("StaticFieldLeak")
    public void fetchPatientAndNotify(final String url, final String message, final String messageId, final boolean isForPdf) {
        Log.e(TAG, url);
        new AsyncTask<String, Void, HashMap<String, String>>() {
            // The chat date of this push, kept before a later push replaces currentDate.
            final String pushDate = currentDate;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            // Returns a map with the status code as a string under "code" and the body under
            // "response". It returns null when the request throws one of the listed exceptions or
            // yields no response. The stored base code is sent with the request.
            protected HashMap<String, String> fetchPatient(String... url1) {
                try {
                    Response httpResponse = ApiClient.fetch(url, PrefUtils.getBaseCode(context));
                    if (httpResponse != null) {
                        HashMap<String, String> response = new HashMap<>();
                        response.put("code", httpResponse.code() + "");
                        response.put("response", httpResponse.body().string());
                        return response;
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (CertificateException e1) {
                    e1.printStackTrace();
                } catch (NoSuchAlgorithmException e1) {
                    e1.printStackTrace();
                } catch (KeyStoreException e1) {
                    e1.printStackTrace();
                } catch (KeyManagementException e1) {
                    e1.printStackTrace();
                }
                return null;
            }

            // Only a 200 result is processed. Other status codes are ignored, and a null result is
            // logged as an error.
            protected void onPatientResponse(HashMap<String, String> result) {
                super.onPostExecute(result);

                if (result != null) {
                    if (result.get("code").equalsIgnoreCase("200")) {

                        response = result.get("response");
                        // The body arrives as a quoted JSON string. The first and last characters
                        // are dropped and every backslash is removed, so a body "{\"id\":1}" with
                        // its outer quotes becomes {"id":1}. A body shorter than two characters is
                        // kept as it is, and backslashes inside values are lost as well.
                        if (response.length() > 1)
                            response = response.substring(1, response.length() - 1);
                        response = response.replace("\\", "");

                        if (response != null && response.trim().length() > 0) {

                            Log.e("RESPONSEINLOGIN", response);

                            try {
                                // A body that does not parse as JSON ends handling here, with no
                                // database change and no notification.
                                responseJson = new JSONObject(response);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                return;
                            }

                            Gson gson = new Gson();

                            // The parsed JSON is turned back into a string and read by Gson into a
                            // SearchPojo.
                            SearchPojo patientResponse = gson.fromJson(responseJson.toString(), SearchPojo.class);
                            if (patientResponse != null) {
                                // Prescription path: the local row is updated if the patient
                                // exists and inserted otherwise. In both cases the prescription is
                                // written to a cache file created for the patient id.
                                if (isForPdf) {   //Pdf Case
                                    File fileName;
                                    DBCommonModalPatient patientModel = toPatientModel(patientResponse);
                                    if (patientDb.hasPatient(patientResponse.getPatientID())) {
                                        patientDb.updatePatient(patientModel);
                                        fileName = utils.createFile(patientResponse.getPatientID(), context);
                                        String filePath = utils.writeToCache(fileName, patientResponse.getPrescription());
                                        if (filePath != null && filePath.length() > 0) {
                                            Log.e(getTag(), "PDF Updated");
                                        } else {
                                            Log.e(getTag(), "PDF not updated");
                                        }

                                    } else {
                                        patientDb.insertPatient(patientModel);
                                        fileName = utils.createFile(patientResponse.getPatientID(), context);
                                        String filePath = utils.writeToCache(fileName, patientResponse.getPrescription());
                                        if (filePath != null && filePath.length() > 0) {
                                            Log.e(getTag(), "PDF Updated");
                                        } else {
                                            Log.e(getTag(), "PDF not updated");
                                        }
                                    }
                                } else {           //Chat Case
                                    // Chat path: the patient is inserted without checking for an
                                    // existing row. Only a positive row id from the insert leads
                                    // on to message handling.
                                    DBCommonModalPatient patientModel = toPatientModel(patientResponse);
                                    long isPatientInserted = patientDb.insertPatient(patientModel);
                                    if (isPatientInserted > 0) {
                                        // A later push may have reset currentDate while this task
                                        // ran. Putting back this push's own time here, before
                                        // handleIncomingMessage reads it, stamps the chat date
                                        // with the right time.
                                        currentDate = pushDate;
                                        handleIncomingMessage(patientResponse.getPatientID(), message, messageId);
                                    } else {
                                        Log.e(getTag(), "Failed to insert new patient.");
                                    }
                                }

                            } else {
                                Log.e("TAG", "Patient Id not exist in system");
                            }
                            // Prescription results only: opens PdfActivity, with the patient's
                            // date as the notification text.
                            if (isForPdf)
                                sendTypedNotification(patientResponse.getPatientID(), patientResponse.getDate(), 1);

                        } else {
                            Log.e(getTag(), "Response:_Empty");
                        }
                    }
                } else {
                    Log.e(getTag(), "Error");
                }
            }

            @Override
            protected HashMap<String, String> doInBackground(String... urls) {
                return fetchPatient(urls);
            }

            @Override
            protected void onPostExecute(HashMap<String, String> result) {
                onPatientResponse(result);
            }
        }.execute();

    }
}
