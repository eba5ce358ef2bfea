/*
 * Handles a reply typed into a chat notification and posts it to the server as a doctor message.
 * onReceive stores the context and a fresh DatabaseHelper in fields, reads the reply text and the
 * patient JSON from the intent, and passes both to sendReply. sendReply builds a MessagePojo, the
 * request URL and a JSON body, then calls postMessage. postMessage sends the request on an
 * AsyncTask and afterwards, on the main thread, records the returned message ID and chat update
 * time in the database and clears the patient's notifications. sendReply and postMessage read the
 * fields set by onReceive, so they only work after onReceive has run on this instance.
 */
package com.galsavel.receivers;

import okhttp3.Response;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsavel.R;
import com.galsavel.database.DatabaseHelper;
import com.galsavel.pojo.DBCommonModalPatient;
import com.galsavel.pojo.MessagePojo;
import com.galsavel.utility.ApiClient;
import com.galsavel.utility.Neuro_Utils;
import com.galsavel.utility.PrefUtils;
import com.galsavel.utility.StaticData;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A BroadcastReceiver that handles reply intent from notification.
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Extra key shared by createReplyIntent and onReceive; both must use the same string for the
     * notification ID to come back.
     */
    private static String notificationIdKey = "key_noticiation_id";
    private static String messageIdKey = "key_message_id";
    private static String TAG = "NotificationReceiver";
    /**
     * Set by onReceive before anything else runs; sendReply and postMessage read it instead of
     * taking a context argument.
     */
    Context context;
    int notificationId;
    String response = null;
    JSONObject jsonResponse = null;
    /**
     * Created anew in each onReceive call and used in onPostExecute to record the chat update
     * time.
     */
    DatabaseHelper chatDao = null;


    /**
     * Returns an Intent that will trigger this receiver with the reply action.
     *
     * @param context        Receiver context
     * @param notificationId Unique ID of the notification
     * @param patientData    Patient data as JSON
     * @return An Intent for the reply action
     */
    public static Intent createReplyIntent(Context context, int notificationId, String patientData) {

        Intent intent = new Intent(context, NotificationReceiver.class);
        // onReceive acts only on intents with this action.
        intent.setAction(StaticData.REPLY_ACTION);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(notificationIdKey, notificationId);
        intent.putExtra(StaticData.PATIENT_DATA, patientData);
        intent.putExtra("FROM", "CHAT");

        return intent;
    }

    /**
     * Obtains and returns the reply text from the RemoteInput results in the intent.
     *
     * @param intent The intent that contains the RemoteInput
     * @return The reply text (keyed by KEY_REPLY), or null
     */
    public static CharSequence getReplyText(Intent intent) {
        // Null when the intent carries no RemoteInput results, and the method then returns null
        // too.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            return remoteInput.getCharSequence(StaticData.KEY_REPLY);
        }

        return null;
    }

    private void clearNotifications(Context context, String patientId) {
        Neuro_Utils.clearParticularNotifications(context, patientId, "100");
    }

    public void sendReply(String message, String patientId) {
        // Without a connection the reply is only logged; nothing is queued and the notification
        // stays.
        if (Neuro_Utils.isInternetAvailable(context)) {

            String timestamp = Neuro_Utils.getCurrentDateTimeInFormat();

            MessagePojo messagePojo = new MessagePojo();
            messagePojo.setPatientID(patientId);
            messagePojo.setUser("Doctor");
            messagePojo.setTimestamp(timestamp);
            // Left empty until the server returns an ID after a successful post.
            messagePojo.setMessageID("");
            messagePojo.setMessage(message);
            // The timestamp must be in dd-MM-yyyy HH:mm for this conversion; only the day part is
            // kept, reordered to yyyy-MM-dd.
            messagePojo.setDate(Neuro_Utils.convertStringDateToStringDate(timestamp, "dd-MM-yyyy HH:mm", "yyyy-MM-dd"));

            // The URL is the base URL, the add-message path, the stored email, a slash and the
            // patient ID.
            String url = context.getResources().getString(R.string.base_url_local) + context.getResources().getString(R.string.add_message) + PrefUtils.getEmailId(context) + "/" + patientId;
            JSONObject jsonObject = new JSONObject();


            try {
                jsonObject.put("patientID", patientId);
                jsonObject.put("message", message);
                jsonObject.put("timestamp", timestamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Type 1 is the only type postMessage sends; any other type leaves the response null.
            postMessage(url, jsonObject, 1,
                    messagePojo
            );
        } else {
            Log.e(TAG, "No Internet");
        }
    }

    /**
     * Create a REST call for POST Messages.
     */
    @SuppressLint("StaticFieldLeak")
    public void postMessage(final String url, final JSONObject jsonObject,
                            final int type,
                             final MessagePojo messagePojo
    ) {


        Log.e(TAG, url);
        // The request runs in doInBackground. onPostExecute runs on the main thread and does the
        // database write and the notification clearing. goAsync keeps the broadcast, called from
        // onReceive, alive until then.
        final PendingResult pendingResult = goAsync();
        new AsyncTask<String, Void, HashMap<String, String>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected HashMap<String, String> doInBackground(String... urls) {
                try {
                    Response response = null;
                    // Read from preferences and passed to ApiClient.postJson together with the URL
                    // and the body.
                    String base64 = PrefUtils.getBaseCode(context);

                    switch (type) {

                        case 1:
                            response = ApiClient.postJson(url, jsonObject,base64);
                            break;
                    }

                    if (response != null) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("code", "" + response.code());
                        // string() reads the whole body, which can be read only once. The code is
                        // stored as text, so onPostExecute compares strings.
                        map.put("response", response.body().string());
                        return map;
                    }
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
                }
                // Reached when the post throws one of the caught exceptions or the type produced
                // no response; onPostExecute then only finishes the broadcast.
                return null;
            }

            @Override
            protected void onPostExecute(HashMap<String, String> result) {
                super.onPostExecute(result);
                if (result != null) {

                    if (result.get("code").equalsIgnoreCase("200")) {
                        response = result.get("response");

                        if (response != null) {
                            Log.e("Response:", response);


                            if (type == 1) {

                                try {
                                    // A blank body gives no message ID, so nothing is stored and
                                    // the notification stays.
                                    if (response.trim().length() > 0) {
                                        messagePojo.setMessageID(response.trim());
                                        // The timestamp is reformatted to yyyy-MM-dd HH:mm:ss for
                                        // the database, and notifications are cleared only when
                                        // the update reports at least one changed row.
                                        if (chatDao.updateChatUpdateDate(messagePojo.getPatientID(), Neuro_Utils.convertStringDateToStringDate(
                                                messagePojo.getTimestamp(), "dd-MM-yyyy HH:mm", "yyyy-MM-dd HH:mm:ss")) > 0) {

                                            Log.e(TAG, "Recent Chat added successfully");
                                            clearNotifications(context,messagePojo.getPatientID());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }


                        }


                    } else if (result.get("code").equalsIgnoreCase("403")) {
                        // For 403, 404, 500 and 400 the notification is cleared and nothing is
                        // stored; any other non-200 code leaves it.
                        clearNotifications(context,messagePojo.getPatientID());
                        Log.e(TAG, "403");
                    } else if (result.get("code").equalsIgnoreCase("404")) {
                        clearNotifications(context,messagePojo.getPatientID());
                        Log.e(TAG, "404");
                    } else if (result.get("code").equalsIgnoreCase("500")) {
                        clearNotifications(context,messagePojo.getPatientID());
                        Log.e(TAG, "500");
                    } else if (result.get("code").equalsIgnoreCase("400")) {
                        clearNotifications(context,messagePojo.getPatientID());
                        Log.e(TAG, "400");
                    }
                }
                // Reached after every branch above, releasing the broadcast kept alive by goAsync.
                if (pendingResult != null) {
                    pendingResult.finish();
                }
            }

        }.execute();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored first because sendReply, postMessage and onPostExecute all depend on these
        // fields.
        this.context = context;
        chatDao = new DatabaseHelper(context);
        if (StaticData.REPLY_ACTION.equals(intent.getAction())) {
            CharSequence reply = getReplyText(intent);
            intent.getIntExtra(messageIdKey, 0);
            notificationId = intent.getIntExtra(notificationIdKey, 0);
            String patientData = intent.getStringExtra(StaticData.PATIENT_DATA);
            Type type = new TypeToken<DBCommonModalPatient>() {
            }.getType();
            // Gson returns null for a null string, so a missing patient extra skips the send
            // below.
            DBCommonModalPatient dbCommonModalPatient = new Gson().fromJson(patientData, type);


            // Both a reply text and patient data are needed; without either, nothing is sent.
            if (reply != null && dbCommonModalPatient != null) {
                sendReply(reply.toString(), dbCommonModalPatient.getPatientId());
            }

        }
    }
}
