/*
 * Builds and posts one notification for a patient whose data arrives as JSON. The target screen
 * decides between two kinds: a chat notification with an inline reply action, or a prescription
 * notification that opens the given screen with the patient id and prescribed date. Callers take
 * an id from createNotificationID and pass it in. That id serves as the request code of each
 * PendingIntent and as the notify id, and the patient id serves as the notify tag.
 */
package com.galsavel.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import com.galsavel.R;
import com.galsavel.activities.ChatActivity;
import com.galsavel.receivers.NotificationReceiver;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the chat and prescription notifications. Each is tagged with the patient id and grouped
 * as "100" (chat) or "101" (prescription), which Neuro_Utils.clearParticularNotifications reads.
 */
public class NotificationUtils {
    private static final String CHANNEL_ID = "galsavel_patients";
    /**
     * Shared by the whole process and reset when the process restarts. The first id handed out is
     * 1.
     */
    private static final AtomicInteger lastId = new AtomicInteger();

    public static int createNotificationID() {
        return lastId.incrementAndGet();
    }

    /**
     * patientJson is a DBCommonModalPatient as Gson writes it. ChatActivity gets a chat
     * notification with a reply action; any other screen gets the patient's prescription.
     */
    public static void generateNotification(Context context, String patientJson, String message,
                                            int notificationId, Class<?> activityClass) throws JSONException {
        // A missing patientId key throws JSONException to the caller before anything is posted.
        JSONObject patient = new JSONObject(patientJson);
        String patientId = patient.getString("patientId");
        boolean chat = activityClass == ChatActivity.class;

        Intent intent = new Intent(context, activityClass);
        if (chat) {
            intent.putExtra(StaticData.PATIENT_DATA, patientJson);
            intent.putExtra("FROM", "CHAT");
        } else {
            intent.putExtra("FROM", "GET_PRESCRIPTION");
            // When patientPrescribedDate is absent, the extra is null.
            intent.putExtra("Date", patient.optString("patientPrescribedDate", null));
            intent.putExtra("patientID", patientId);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Extras do not count when PendingIntents are matched, so a distinct request code per
        // notification keeps FLAG_UPDATE_CURRENT from rewriting the extras of another notification
        // that is already showing.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26 on. Creating the same channel again on later calls does
        // not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.my_patients), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(patient.optString("patientName", patientId))
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setGroup(chat ? "100" : "101")
                .setAutoCancel(true);
        if (chat) {
            RemoteInput remoteInput = new RemoteInput.Builder(StaticData.KEY_REPLY).setLabel("Reply").build();
            PendingIntent replyIntent = PendingIntent.getBroadcast(context, notificationId,
                    NotificationReceiver.createReplyIntent(context, notificationId, patientJson),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(new NotificationCompat.Action.Builder(R.mipmap.ic_launcher, "Reply", replyIntent)
                    .addRemoteInput(remoteInput).build());
        }
        // A later notify with the same patient tag and id replaces this notification instead of
        // adding another.
        manager.notify(patientId, notificationId, builder.build());
    }
}
