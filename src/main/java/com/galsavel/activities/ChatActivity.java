/*
 * Runs a doctor's chat screen for one patient. It shows that patient's messages from a local
 * database, fetches newer ones from a server using the last known message id, and posts typed
 * messages to the server. Every network call goes through sendRequest, which encrypts the JSON
 * body with the user's AES key on a background thread and retries once with a refreshed token
 * after a 403. On success it writes the results to the database, and refreshMessages then rebuilds
 * the shared list the adapter shows. Fetches start from onCreate, from ChatNotifier updates and
 * from a broadcast receiver, while broadcasts for other patients become notifications instead; the
 * static patientId and messages list are shared by every instance.
 */
package com.galsavel.activities;

import okhttp3.Response;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsavel.R;
import com.galsavel.adapter.ChatAdapter;
import com.galsavel.application.GalsaVelApplication;
import com.galsavel.database.DatabaseHelper;
import com.galsavel.pojo.DBCommonModalPatient;
import com.galsavel.pojo.MessageListModel;
import com.galsavel.pojo.MessagePojo;
import com.galsavel.pojo.UserDataModel;
import com.galsavel.receivers.ChatNotifier;
import com.galsavel.utility.ApiClient;
import com.galsavel.utility.Neuro_Utils;
import com.galsavel.utility.NotificationUtils;
import com.galsavel.utility.PrefUtils;
import com.galsavel.utility.StaticData;

import org.apache.commons.lang3.StringEscapeUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Observer so the ChatNotifier singleton can ask it to fetch new messages; it adds
 * itself as an observer in onCreate and removes itself in onDestroy.
 */
public class ChatActivity extends BaseActivity  implements Observer {


    //region <Variables used in class>

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Shows the prescribed date; tapping it opens the prescription, as the view-prescription text
     * does.
     */
    @BindView(R.id.textView_date)
    TextView textViewDate;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.relativeLayout)
    RelativeLayout relativeLayout;

    @BindView(R.id.iv_empty_view)
    ImageView ivEmptyView;

    @BindView(R.id.tv_empty_message)
    TextView tvEmptyMessage;

    /**
     * Groups the empty-state image and text; it is shown when the database holds no messages for
     * the patient, or when a call fails while the list is empty.
     */
    @BindView(R.id.group_empty_view)
    Group groupEmptyView;

    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;

    @BindView(R.id.textView_view_prescription)
    TextView textViewViewPrescription;

    @BindView(R.id.toolbar_textView_title)
    TextView toolbarTextViewTitle;

    @BindView(R.id.imagebutton_send)
    ImageButton imagebuttonSend;

    @BindView(R.id.editText_message)
    EditText editTextMessage;

    public static String logTag = ChatActivity.class.getCanonicalName();

    private ChatAdapter adapter;

    /**
     * Created in listenForMessages and registered with this activity; onDestroy unregisters it.
     */
    BroadcastReceiver receiver;
    private IntentFilter intentFilter;

    /**
     * Intent action for chat broadcasts; the receiver acts only on intents with this action that
     * also carry a patientID extra.
     */
    public static String broadcastAction = ChatActivity.class.getName();
    /**
     * Holds the body of the last 200 reply, set in onPostExecute; responseObject holds the
     * decrypted JSON of a fetch reply.
     */
    String response = null;
    JSONObject responseObject = null;
    Context context = null;

    private final int requestCode = 100;
    public String prescribedDate;

    Neuro_Utils utils;
    /**
     * Static, so the receiver and every instance compare against, and request for, the patient
     * most recently set from the PATIENT_DATA extra in onCreate.
     */
    public static String patientId;
    public static String emailId;
    /**
     * Static list handed to ChatAdapter; refreshMessages clears and refills this same instance, so
     * the adapter sees the change after notifyDataSetChanged.
     */
    static ArrayList<MessagePojo> messages = new ArrayList<>();
    /**
     * Id of the newest stored message, as a string, sent as maxID so the server returns only later
     * messages; it starts at "0" and is reloaded from the database in onCreate and
     * refreshMessages.
     */
    public String maxId = "0";
    private static int maxValue = Integer.MAX_VALUE;
    /**
     * Copied into each outgoing MessagePojo before posting; a successful post then replaces the
     * pojo's id with the one the server returns.
     */
    public String messageId = null;


    /**
     * Static helper, created in onCreate and replaced by the receiver on each broadcast; onResume
     * checks it for null before use.
     */
    private static DatabaseHelper database;


    /**
     * Called through ChatNotifier; asks for messages newer than maxId for the current patient, or
     * shows the offline snackbar. The observable and its argument are ignored.
     */
    @Override
    public void update(Observable observable, Object o) {
        String url = this.getResources().getString(R.string.base_url_local_dv2) + this.getResources().getString(R.string.get_message);

        if (Neuro_Utils.isInternetAvailable(context)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("patientID", patientId);
                jsonObject.put("maxID", maxId);
                sendRequest(url, jsonObject, 0, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e(logTag, url);
        } else {
            Neuro_Utils.showSnackBar(coordinatorLayout, 0);
        }
    }

    //endregion

    //region <All the overridden Methods in class>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout is set before ButterKnife.bind, bind runs before any view
        // field is used, and the database exists before getLastMessageId is called.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // The receiver is registered before patientId is read from the intent; it uses the passed
        // activity, because the context field is still null at this point.
        listenForMessages(this);
        context = this;
        // Marks the chat as on screen; onPause clears the flag and onResume sets it again.
        GalsaVelApplication.isChatActive = true;
        ButterKnife.bind(this);
        utils = new Neuro_Utils(context);
        database = new DatabaseHelper(context);

        intentFilter= new IntentFilter();
        intentFilter.addAction(broadcastAction);
        ChatNotifier.getInstance().addObserver(this);

        Intent intent = getIntent();
        if (intent != null) {
            // FROM equal to CHAT, in any letter case, makes onBackPressed open the dashboard after
            // this screen finishes.
            if (intent.hasExtra("FROM")&&
                    (intent.getStringExtra("FROM").equalsIgnoreCase("CHAT"))){
                fromChat = true;
            }

            if (intent.hasExtra(StaticData.PATIENT_DATA)) {
                String json = intent.getStringExtra(StaticData.PATIENT_DATA);
                // TypeToken gives Gson the target type for parsing the patient JSON extra.
                Type type = new TypeToken<DBCommonModalPatient>() {
                }.getType();
                DBCommonModalPatient dbCommonModalPatient = new Gson().fromJson(json, type);
                // If parsing gives no patient, patientId keeps its previous static value and the
                // toolbar is not set as the action bar.
                if (dbCommonModalPatient != null) {
                    toolbarTextViewTitle.setText(dbCommonModalPatient.getPatientName());
                    patientId = dbCommonModalPatient.getPatientId();
                    prescribedDate = dbCommonModalPatient.getPatientPrescribedDate();
                    textViewDate.setText(dbCommonModalPatient.getPatientPrescribedDate());
                    setSupportActionBar(toolbar);
                }
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // The adapter gets the static list itself, which refreshMessages later edits in place.
            adapter = new ChatAdapter(messages, this);
            recyclerView.setAdapter(adapter);

            // Example: if the database reports 42 as the last id, maxId becomes "42" and the
            // stored messages are shown at once; a result of "0" skips this and waits for the
            // fetch below.
            maxId =  database.getLastMessageId(patientId) + "";
            if(!maxId.equals("0")){
                refreshMessages();
            }
            // Opening the chat resets this patient's unread count to "0" and clears its
            // notification.
            database.updateUnreadCount(patientId,"0");
            Neuro_Utils.clearParticularNotifications(context,patientId,"100");
        }

        emailId = PrefUtils.getEmailId(context);
        // Initial fetch of messages newer than maxId; if the intent was null, maxId is still "0"
        // here.
        String url = this.getResources().getString(R.string.base_url_local_dv2) + this.getResources().getString(R.string.get_message);
        try {
            if (Neuro_Utils.isInternetAvailable(context)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("patientID", patientId);
                jsonObject.put("maxID", maxId);
                sendRequest(url, jsonObject, 0, null);
                Log.e(logTag, url);
            }
            else {
                Neuro_Utils.showSnackBar(coordinatorLayout, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and registers a receiver for broadcastAction. A broadcast for the open patient
     * triggers the same fetch as update. One for any other patient found in the database marks
     * that patient unread and raises a notification carrying the patient's JSON and the message
     * text.
     */
    private void listenForMessages(final Context context) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context1, Intent intent) {
                // Replaces the static helper on every broadcast, using the receiver's context.
                database = new DatabaseHelper(context1);
                if (intent.getAction().equals(broadcastAction)&& intent.hasExtra("patientID")) {
                    String temppatientID = intent.getStringExtra("patientID");
                    String message = intent.getStringExtra("message");
                    if(temppatientID.equals(patientId)){
                        if (Neuro_Utils.isInternetAvailable(context1)) {
                            String url = ChatActivity.this.getResources().getString(R.string.base_url_local_dv2) + ChatActivity.this.getResources().getString(R.string.get_message);
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("patientID", ChatActivity.patientId);
                                jsonObject.put("maxID", ChatActivity.this.maxId);
                                sendRequest(url, jsonObject, 0, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.e(logTag, url);
                        }
                        else {
                            Neuro_Utils.showSnackBar(coordinatorLayout, 0);

                        }
                    }
                    else {
                        // A message for another patient is shown as a notification instead
                        try {
                            // A patient id missing from the database produces no notification; a
                            // JSONException from the lookup or the notification step is only
                            // printed.
                            DBCommonModalPatient patient =  database.getPatient(temppatientID);
                            if(patient != null){
                                int notificationID = NotificationUtils.createNotificationID();
                                // Sets the other patient's unread count to "1"; onCreate and
                                // onResume reset it to "0" when that patient's chat is shown.
                                database.updateUnreadCount(temppatientID,"1");
                                String jsonString = new Gson().toJson(patient,DBCommonModalPatient.class);
                                NotificationUtils.generateNotification(context1,jsonString ,message,notificationID,ChatActivity.class);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        // Registered on the context passed in, which onCreate sets to this activity, so onDestroy
        // can unregister it here.
        context.registerReceiver(receiver, new IntentFilter(broadcastAction));
    }
    //endregion

    //region <On Click Listeners>
    @OnClick({R.id.textView_date, R.id.textView_view_prescription})
    public void onClick(View view) {
        // Both the date and the view-prescription text lead to openPrescription.
        switch (view.getId()) {
            case R.id.textView_date:
            case R.id.textView_view_prescription: {
                openPrescription();
                break;
            }
        }
    }

    //endregion


    //region <Custom functions>
    @OnClick(R.id.imagebutton_send)
    public void onClick() {
        // Trims the text, then escapes it with Java string rules, so a typed line break is sent as
        // a backslash followed by n; input that is only whitespace becomes empty and is refused
        // with a toast.
        String msg = StringEscapeUtils.escapeJava(editTextMessage.getText().toString().trim());
        if (msg.length() > 0) {
            sendMessage(msg);
        } else {
            Neuro_Utils.displayToast(context, "Write something to send");
        }
    }

    /**
     * Builds the local record of the outgoing message and posts it with type 1; the record is
     * stored only after the server returns its id. When offline, nothing is sent and a snackbar is
     * shown.
     */
    public void sendMessage(String message) {
        if (Neuro_Utils.isInternetAvailable(context)) {
            String timeStamp = Neuro_Utils.getCurrentDateTimeInFormat();
            MessagePojo messagePojo = new MessagePojo();
            messagePojo.setPatientID(patientId);
            messagePojo.setUser("Doctor");
            messagePojo.setTimestamp(timeStamp);
            messagePojo.setMessageID(messageId);
            messagePojo.setMessage(message);
            // Day key used to group messages: a timestamp in dd-MM-yyyy HH:mm becomes yyyy-MM-dd,
            // the same form the fetch path stores.
            String date = Neuro_Utils.convertStringDateToStringDate(timeStamp, "dd-MM-yyyy HH:mm", "yyyy-MM-dd");
            messagePojo.setDate(date);

            String url = this.getResources().getString(R.string.base_url_local_dv2) + this.getResources().getString(R.string.add_message);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("patientID", patientId);
                jsonObject.put("message", message);
                // The body carries the same timestamp as the local record, so the sent message and
                // the stored one agree.
                jsonObject.put("timestamp", timeStamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendRequest(url, jsonObject, 1, messagePojo);
        }
        else {
            Neuro_Utils.showSnackBar(coordinatorLayout, 0);
        }
    }

    /**
     * Sends an encrypted request; type 0 fetches messages, type 1 posts {@code message}.
     */
    @SuppressLint("StaticFieldLeak")
    public void sendRequest(String url, JSONObject jsonObject, int type, MessagePojo message) {
        // Runs the call in an AsyncTask. onPreExecute shows a dialog, doInBackground posts and
        // reads the body off the main thread, and onPostExecute hides the dialog and handles the
        // result on the main thread. userData is parsed from preferences when the task object is
        // built, on the calling thread.
        new AsyncTask<String, Void, HashMap<String, String>>() {
            /** Convert json string to object **/
            UserDataModel userData = new Gson().fromJson(PrefUtils.getUserdata(ChatActivity.this), UserDataModel.class);

            @Override
            protected HashMap<String, String> doInBackground(String... params) {
                try {
                    Response httpResponse = null;
                    PrefUtils.getBaseCode(context);
                    // Both types post the same way; only the url and body passed by the caller
                    // differ. Any other type leaves httpResponse null, and the task returns null.
                    switch (type) {
                        case 0: {
                            // The JSON body is AES-encrypted with the user's key and sent with the
                            // stored token.
                            httpResponse = ApiClient.post(url, Neuro_Utils.encryptAES(jsonObject.toString(), userData.getAeskey()), userData.getToken());
                            break;
                        }
                        case 1: {
                            httpResponse = ApiClient.post(url, Neuro_Utils.encryptAES(jsonObject.toString(), userData.getAeskey()), userData.getToken());
                            break;
                        }
                    }
                    if (httpResponse != null) {
                        // Token expired: refresh it and retry once
                        if (httpResponse.code() == 403) {
                            // The refreshed token is saved to preferences so later requests use
                            // it. The retry's result is returned whatever its code, so a second
                            // 403 reaches onPostExecute as an unhandled code.
                            String newToken = Neuro_Utils.refreshToken(ChatActivity.this);
                            userData.setToken(newToken);
                            PrefUtils.setUserdata(ChatActivity.this, new Gson().toJson(userData));
                            httpResponse = ApiClient.post(url, Neuro_Utils.encryptAES(jsonObject.toString(), userData.getAeskey()), newToken);

                            if (httpResponse != null) {
                                // Each result carries the status code as a string and the raw
                                // body; the body is read here, in the background, because string()
                                // consumes the response stream.
                                HashMap<String, String> map = new HashMap<>();
                                map.put("code", httpResponse.code() + "");
                                map.put("response", httpResponse.body().string());
                                return map;
                            }
                        } else {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("code", httpResponse.code() + "");
                            map.put("response", httpResponse.body().string());
                            return map;
                        }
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after any caught exception, a null response or a null retry result;
                // onPostExecute treats null as a failure.
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                utils.showDialog(ChatActivity.this);
            }

            @Override
            protected void onPostExecute(HashMap<String, String> map) {
                super.onPostExecute(map);
                utils.hideDialog();
                // Status codes are compared as strings. A 200 handles the payload and returns, and
                // 400 or 409 show the server's text without double quotes. Any other code, like a
                // null map, falls through to the generic error snackbar.
                if (map != null) {
                    switch (map.get("code")) {
                        case "200": {
                            response = map.get("response");
                            if (response != null) {
                                Log.e("Response:", response);
                                switch (type) {
                                    case 0: {
                                        ArrayList<MessagePojo> messagePojos = null;
                                        MessageListModel messageListModel = null;
                                        try {
                                            // Fetch reply: the body is decrypted, then mapped with
                                            // Gson. If decoding fails, messageListModel stays null
                                            // and nothing is stored, but the list is still rebuilt
                                            // from the database.
                                            responseObject = new JSONObject(Neuro_Utils.decryptAES(response, userData.getAeskey()));
                                            messageListModel = new Gson().fromJson(responseObject.toString(), MessageListModel.class);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if(messageListModel != null){
                                            messagePojos = messageListModel.getMessages();
                                            // The chat's last update time is kept in the database
                                            // as yyyy-MM-dd HH:mm:ss and only moves forward, to
                                            // the newest timestamp seen.
                                            String savedMessageTime = database.getChatUpdateDate(patientId);
                                            Date savedDate = null;
                                            if(savedMessageTime != null && savedMessageTime.trim().length() > 0)
                                                savedDate = Neuro_Utils.convertStringDateToDate(savedMessageTime,"yyyy-MM-dd HH:mm:ss");

                                            // Example: with a saved time of 10:10 and fetched
                                            // messages at 10:05 and 10:20, savedDate ends at 10:20
                                            // and is written back. Each message gets the open
                                            // patientId and its day key before it is stored.
                                            for (MessagePojo messagePojo : messagePojos) {
                                                messagePojo.setPatientID(patientId);
                                                Date currentDate = Neuro_Utils.convertStringDateToDate(messagePojo.getTimestamp(),"dd-MM-yyyy HH:mm");
                                                messagePojo.setDate(Neuro_Utils.convertStringDateToStringDate(messagePojo.getTimestamp(), "dd-MM-yyyy HH:mm","yyyy-MM-dd"));
                                                if(savedDate == null || savedDate.compareTo(currentDate) < 0)
                                                    savedDate = currentDate;
                                               database.insertMessage(messagePojo);
                                            }

                                            // Null here means there was no saved time and no
                                            // fetched message gave a date, so the stored update
                                            // time is left alone.
                                            if(savedDate != null){
                                                database.updateChatUpdateDate(patientId,Neuro_Utils.convertDateToStringDate(savedDate, "yyyy-MM-dd HH:mm:ss"));
                                            }
                                        }
                                        // Runs even when decoding failed, so maxId and the list
                                        // follow whatever the database now holds.
                                        refreshMessages();
                                        break;
                                    }
                                    case 1: {
                                        try {
                                            // Post reply: the decrypted body is the new message
                                            // id. Only a non-blank id clears the input, stores the
                                            // message under that id, advances the chat's update
                                            // time and rebuilds the list. A blank id leaves the
                                            // typed text in place.
                                            String messageID = Neuro_Utils.decryptAES(response, userData.getAeskey());
                                            if (messageID.trim().length() > 0) {
                                                editTextMessage.setText("");
                                                message.setMessageID(messageID.trim());
                                                database.insertMessage(message);
                                                if(message.getTimestamp() != null){
                                                    Date date = Neuro_Utils.convertStringDateToDate(message.getTimestamp(),"dd-MM-yyyy HH:mm");
                                                    database.updateChatUpdateDate(patientId,Neuro_Utils.convertDateToStringDate(date,"yyyy-MM-dd HH:mm:ss"));
                                                }
                                                refreshMessages();
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    }
                                }
                            }
                            return;
                        }
                        case "400": {
                            Neuro_Utils.showSnackBar(coordinatorLayout, (map.get("response") != null ? Neuro_Utils.removeDoubleQuotes(map.get("response")) : StaticData.OOPS_STRING), Snackbar.LENGTH_INDEFINITE);
                            return;
                        }
                        case "409": {
                            Neuro_Utils.showSnackBar(coordinatorLayout, (map.get("response") != null ? Neuro_Utils.removeDoubleQuotes(map.get("response")) : StaticData.OOPS_STRING), Snackbar.LENGTH_INDEFINITE);
                            return;
                        }
                    }
                } else if (messages.isEmpty()) {
                        // When a call fails and nothing is shown, the empty view is revealed; the
                        // generic snackbar follows either way.
                        groupEmptyView.setVisibility(View.VISIBLE);
                }
                // Reached for a null map and for any status code other than 200, 400 and 409.
                Neuro_Utils.showSnackBar(coordinatorLayout, StaticData.OOPS_STRING, Snackbar.LENGTH_INDEFINITE);
            }
        }.execute();
    }

    /**
     * Opens PdfActivity for this patient's prescribed date, marking the launch with FROM set to
     * GET_PRESCRIPTION.
     */
    public void openPrescription(){
        Intent intent = new Intent(context, PdfActivity.class);
        intent.putExtra("Date", prescribedDate);
        intent.putExtra("patientID", patientId);
        intent.putExtra("FROM", "GET_PRESCRIPTION");
        startActivity(intent);
    }

    /**
     * Rebuilds the list from the database, each date entry followed by that date's messages, and
     * moves maxId to the newest stored message so that a reload asks only for newer ones.
     */
    public void refreshMessages(){
        // Read first, so the next fetch asks only for messages after everything now stored,
        // including what a fetch or post has just inserted.
        maxId = database.getLastMessageId(patientId) + "";
        messages.clear();
        ArrayList<MessagePojo> messagePojoArrayList = database.getMessageDates(patientId);
        for(MessagePojo pojo : messagePojoArrayList){
            ArrayList<MessagePojo> list = database.getMessages(0,patientId,pojo.getDate());
            messages.add(pojo);
            messages.addAll(list);
        }
        // Scrolls to the last entry so the newest message is in view; an empty result only shows
        // the empty group and does not notify the adapter.
        if (messages.size() > 0) {
            groupEmptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(messages.size() - 1);
        } else {
            groupEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set in onCreate when the FROM extra is CHAT.
     */
    private boolean fromChat = false;
    @Override
    public void onBackPressed() {
        // super finishes this screen first; when fromChat is set, the dashboard is then started so
        // that back leads there.
        super.onBackPressed();
        if(fromChat){
            Intent intent = new Intent(this,DashboardActivity.class);
            startActivity(intent);
        }
    }

    //endregion

    //region <lifecycle methods>

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate: the ChatNotifier observer and the broadcast
        // receiver.
        ChatNotifier.getInstance().deleteObserver(this);
        if(receiver != null)
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GalsaVelApplication.isChatActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        GalsaVelApplication.isChatActive = true;
        // Coming back to the chat clears this patient's notification and resets its unread count,
        // as onCreate does.
        if(patientId != null){
            Neuro_Utils.clearParticularNotifications(context,patientId,"100");
            if(database != null)
                database.updateUnreadCount(patientId,"0");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    //endregion
}
