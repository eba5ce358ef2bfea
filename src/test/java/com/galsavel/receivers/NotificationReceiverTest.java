/*
 * Robolectric test of the inline reply path from a chat notification. It stores two patients,
 * gives one an older chat date, and posts a notification through NotificationUtils. It then checks
 * that the notification opens the chat screen with patient data. Next it fills the notification's
 * first action intent with a typed reply and broadcasts it. The reply must reach the backend as
 * that patient's second message, the notification must clear, and the patient must move to the
 * front of the recent-chat order.
 */
package com.galsavel.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

import com.galsavel.AppHost;
import com.galsavel.activities.ChatActivity;
import com.galsavel.database.DatabaseHelper;
import com.galsavel.pojo.DBCommonModalPatient;
import com.galsavel.utility.NotificationUtils;
import com.galsavel.utility.StaticData;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    @Test
    public void anInlineReplyIsSentAsAMessageAndClearsTheNotification() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.signIn();
        Context context = AppHost.context();
        DBCommonModalPatient patient = new DBCommonModalPatient();
        patient.setPatientId("P1002");
        patient.setPatientName("Diya Patel");
        patient.setPatientPrescribedDate("08-12-2026");
        DatabaseHelper database = new DatabaseHelper(context);
        database.insertPatient(patient);
        // A second patient with an older chat date, so the order check at the end compares against
        // a real date.
        DBCommonModalPatient other = new DBCommonModalPatient();
        other.setPatientId("P1001");
        database.insertPatient(other);
        database.updateChatUpdateDate("P1001", "2026-01-01 10:00:00");
        NotificationUtils.generateNotification(context, new Gson().toJson(patient), "Can I skip a day?",
                NotificationUtils.createNotificationID(), ChatActivity.class);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getActiveNotifications()[0].getNotification();
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), opens.getComponent().getClassName());
        assertNotNull(opens.getStringExtra(StaticData.PATIENT_DATA));

        // A copy, so adding the reply results leaves the intent held by the pending intent
        // unchanged.
        Intent reply = new Intent(shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        Bundle typed = new Bundle();
        typed.putCharSequence(StaticData.KEY_REPLY, "Yes, rest tomorrow");
        // Packs the typed text under KEY_REPLY in the same form the system uses for an inline
        // reply, so the receiver reads it as typed.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder(StaticData.KEY_REPLY).build()}, reply, typed);
        context.sendBroadcast(reply);

        // The reply is the second message listed for this patient on the backend.
        AppHost.waitFor("the reply to reach the server", () -> backend.messages("P1002").size() == 2);
        assertEquals("Yes, rest tomorrow", backend.messages("P1002").get(1).get("Message").getAsString());
        AppHost.waitFor("the notification to clear", () -> shadowOf(manager).getActiveNotifications().length == 0);
        // The reply's chat date leads the recent-chat order.
        assertEquals("P1002", database.getPatientsSorted(3).get(0).getPatientId());
    }
}
