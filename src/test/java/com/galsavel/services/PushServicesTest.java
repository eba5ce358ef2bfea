/*
 * Robolectric tests for the push services. A push is delivered by starting the messaging service
 * with a MESSAGING_EVENT intent whose extras form the data payload. Chat pushes for a signed-in
 * user update the stored patient and then broadcast to the dashboard or chat screen in the
 * foreground, or post a tagged notification in the background. Prescription pushes store the
 * patient and a PDF and post a notification that opens it. The token tests cover storing a
 * refreshed token and uploading it through the CallApi job. The last test covers the plain
 * notification service.
 */
package com.galsavel.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.galsavel.AppHost;
import com.galsavel.activities.ChatActivity;
import com.galsavel.activities.PdfActivity;
import com.galsavel.activities.SplashActivity;
import com.galsavel.application.GalsaVelApplication;
import com.galsavel.database.DatabaseHelper;
import com.galsavel.pojo.DBCommonModalPatient;
import com.galsavel.utility.PrefUtils;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {
    private BackendServer backend;
    private Context context;
    private DatabaseHelper database;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.backend();
        context = AppHost.context();
        database = new DatabaseHelper(context);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A static flag shared by all tests, so it is reset here before each one.
        GalsaVelApplication.isChatActive = false;
    }

    /** Delivers a push as the push host does: the messaging event with the data payload. */
    private void push(String ntype, String patientId, String message) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("Type", "Doctor")
                .putExtra("PatientID", patientId).putExtra("ntype", ntype).putExtra("MessageId", "9")
                .putExtra("Message", message);
        // Create, then a single start command with flags 0 and start id 1, as the system would
        // deliver the event.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private void storePatient(String id) {
        DBCommonModalPatient patient = new DBCommonModalPatient();
        patient.setPatientId(id);
        patient.setPatientName("Stored");
        database.insertPatient(patient);
    }

    /** The app in the foreground (true) or in the background (false). */
    private void appInForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = context.getPackageName();
        process.pkgList = new String[]{context.getPackageName()};
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private List<Intent> broadcasts() {
        // Every broadcast the app has sent so far, in order; tests read the last entry.
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void aChatPushForAStoredPatientBroadcastsOrNotifies() {
        AppHost.signIn();
        storePatient("P1002");
        appInForeground(true);
        // Foreground with no chat open: the push records a chat date and tells the dashboard which
        // patient it came from.
        push("chat", "P1002", "Can I skip a day?");
        assertNotNull(database.getChatUpdateDate("P1002"));
        Intent toDashboard = broadcasts().get(broadcasts().size() - 1);
        assertEquals("com.galsavel.notification.Dashboard", toDashboard.getAction());
        assertEquals("P1002", toDashboard.getStringExtra("patientID"));

        GalsaVelApplication.isChatActive = true;
        // With the chat screen marked active, the broadcast goes to the chat screen instead.
        push("chat", "P1002", "Hello?");
        assertEquals(ChatActivity.broadcastAction, broadcasts().get(broadcasts().size() - 1).getAction());

        appInForeground(false);
        // In the background a notification is posted instead, tagged with the patient id, grouped
        // under a key ending ":100", and the unread count goes to "1".
        push("chat", "P1002", "Anyone there?");
        assertEquals("1", database.getPatient("P1002").getMessageUnreadCount());
        StatusBarNotification posted = shadowOf(notifications).getActiveNotifications()[0];
        assertEquals("P1002", posted.getTag());
        assertTrue(posted.getGroupKey().endsWith(":100"));
        assertEquals("Anyone there?", posted.getNotification().extras.getString(Notification.EXTRA_TEXT));

        // Opening the chat from the notification clears it and the unread mark.
        AppHost.launch(ChatActivity.class, shadowOf(posted.getNotification().contentIntent).getSavedIntent());
        assertEquals(0, shadowOf(notifications).getActiveNotifications().length);
        assertEquals("0", database.getPatient("P1002").getMessageUnreadCount());
    }

    @Test
    public void aChatPushForAnUnknownPatientFetchesAndStoresItFirst() {
        AppHost.signIn();
        appInForeground(false);
        // An unstored patient is fetched from the backend and stored before the notification is
        // posted.
        push("chat", "P1005", "New here");
        AppHost.waitFor("the patient", () -> database.hasPatient("P1005"));
        assertEquals("Rohan Gupta", database.getPatient("P1005").getPatientName());
        AppHost.waitFor("the notification", () -> shadowOf(notifications).getActiveNotifications().length > 0);
        assertEquals("P1005", shadowOf(notifications).getActiveNotifications()[0].getTag());
    }

    @Test
    public void aPrescriptionPushStoresThePatientAndTheFileAndNotifies() throws Exception {
        AppHost.signIn();
        push("prescription", "P1003", null);
        AppHost.waitFor("the notification", () -> shadowOf(notifications).getActiveNotifications().length > 0);
        assertEquals("06-12-2026", database.getPatient("P1003").getPatientPrescribedDate());
        // The PDF is written under the cache directory as NeuroDoc/<patient id>.pdf.
        assertTrue(new File(context.getCacheDir(), "NeuroDoc/P1003.pdf").length() > 0);
        StatusBarNotification posted = shadowOf(notifications).getActiveNotifications()[0];
        // Prescription notifications use a group key ending ":101", apart from chat's ":100".
        assertTrue(posted.getGroupKey().endsWith(":101"));
        Intent opens = shadowOf(posted.getNotification().contentIntent).getSavedIntent();
        assertEquals(PdfActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("P1003", opens.getStringExtra("patientID"));

        // Opening the PDF screen from the notification clears it.
        AppHost.launch(PdfActivity.class, opens);
        assertEquals(0, shadowOf(notifications).getActiveNotifications().length);
    }

    @Test
    public void aLoggedOutAppIgnoresPushes() {
        // No signIn here, so neither push stores a patient or posts anything.
        push("prescription", "P1003", null);
        push("chat", "P1003", "Hi");
        AppHost.waitFor("nothing", () -> true);
        assertFalse(database.hasPatient("P1003"));
        assertEquals(0, shadowOf(notifications).getActiveNotifications().length);
    }

    @Test
    public void aRefreshedTokenIsStoredAndUploadedThroughCallApi() throws Exception {
        AppHost.signIn();
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token is stored as JSON with "updated" false until an upload succeeds.
        JSONObject stored = new JSONObject(PrefUtils.getFcmToken(context));
        assertEquals(token, stored.getString("token"));
        assertFalse(stored.getBoolean("updated"));
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(CallApi.class.getName(), jobs.getPendingJob(CallApi.JOB_ID).getService().getClassName());

        // The job host hands CallApi the work; an expired session is refreshed once.
        backend.expireTokens();
        Intent work = new Intent(context, CallApi.class).putExtra("api_name", "update_token").putExtra("token", token);
        Robolectric.buildService(CallApi.class).create().get().onHandleWork(work);
        assertEquals(token, backend.fcmToken(AppHost.EMAIL));
        assertTrue(new JSONObject(PrefUtils.getFcmToken(context)).getBoolean("updated"));
    }

    @Test
    public void callApiSendsNothingWithoutASession() {
        // No signIn, so the backend records no token.
        Intent work = new Intent(context, CallApi.class).putExtra("api_name", "update_token").putExtra("token", "abc");
        Robolectric.buildService(CallApi.class).create().get().onHandleWork(work);
        assertNull(backend.fcmToken(AppHost.EMAIL));
    }

    @Test
    public void neuroNotificationServicePostsANotificationThatOpensTheApp() {
        Robolectric.buildService(NeuroNotificationService.class, new Intent()).create().startCommand(0, 1);
        // Read back by notification id 0.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Neuro App Notification", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }
}
