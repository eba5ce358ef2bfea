/*
 * Drives ChatActivity under Robolectric against the test backend. Before each test it signs in,
 * opens the dashboard, waits for eight patient rows and opens the first patient's chat by clicking
 * that row's chat button. Helpers read the text of each message row, type into the message box and
 * press send. Tests then compare the screen with what the backend and the local database hold.
 * They also cover a token refresh on an expired session, removing the ChatNotifier observer on
 * destroy, the prescription links, and how a broadcast is handled for the open patient versus
 * another patient.
 */
package com.galsavel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galsavel.AppHost;
import com.galsavel.R;
import com.galsavel.application.GalsaVelApplication;
import com.galsavel.database.DatabaseHelper;
import com.galsavel.receivers.ChatNotifier;
import com.galsavel.utility.ApiClient;
import com.galsavel.utility.PrefUtils;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Backend from AppHost.backend(); tests read the messages it received and expire its tokens
     * through it.
     */
    private BackendServer backend;
    /**
     * Kept so that openChat can click the dashboard's rows; the chat under test is started from
     * this activity.
     */
    private DashboardActivity dashboard;
    private ChatActivity chat;

    /** Signs in and opens the chat of the first patient from the dashboard's row. */
    @Before
    public void setUp() throws Exception {
        backend = AppHost.backend();
        dashboard = AppHost.launch(DashboardActivity.class, AppHost.signIn());
        RecyclerView patients = dashboard.findViewById(R.id.recycler_view);
        // The rows are touched only after the adapter holds eight patients, the size of the first
        // page in these tests.
        AppHost.waitFor("the patients", () -> patients.getAdapter().getItemCount() == 8);
        dashboard.refreshList(1);
        chat = openChat(0);
    }

    /** Opens the chat of the dashboard's row (patients by id). */
    private ChatActivity openChat(int row) {
        RecyclerView patients = dashboard.findViewById(R.id.recycler_view);
        // The result is ignored; the call is made for its effect on the list, so that getChildAt
        // finds a bound row view.
        AppHost.rows(patients, R.id.textView_patient_id);
        patients.getChildAt(row).findViewById(R.id.imagebutton_chat_view).performClick();
        // The click only records a started intent; launching ChatActivity from that intent gives
        // the chat the extras the dashboard row put in it.
        return AppHost.launch(ChatActivity.class, AppHost.nextStarted(dashboard));
    }

    /**
     * Waits until the message list has at least one item, then returns the message text of each
     * row in order. A date header row gives null.
     */
    private List<String> shown() {
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        AppHost.waitFor("the messages", () -> list.getAdapter().getItemCount() > 0);
        return AppHost.rows(list, R.id.textView_message);
    }

    /**
     * Does not wait for the send to finish, so callers wait on the screen or the backend
     * themselves.
     */
    private void send(String text) {
        ((EditText) chat.findViewById(R.id.editText_message)).setText(text);
        AppHost.click(chat, R.id.imagebutton_send);
    }

    @Test
    public void loadsTheMessagesUnderDateHeadersAndStoresThem() {
        assertEquals("Aarav Sharma", ((TextView) chat.findViewById(R.id.toolbar_textView_title)).getText().toString());
        // The toolbar's date view uses the day-month-year form, while the date header inside the
        // list uses a day, abbreviated month and year form.
        assertEquals("10-12-2026", ((TextView) chat.findViewById(R.id.textView_date)).getText().toString());
        // Static flag on the application class that must be true while a chat is open.
        assertTrue(GalsaVelApplication.isChatActive);
        List<String> rows = shown();
        // A null is a date header, which has no message text.
        assertEquals(Arrays.asList(null, "Your prescription is ready.", "Do the neck stretch twice a day.",
                null, "Patient: the pain is less today."), rows);
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        assertEquals("10 Dec 2026", ((TextView) list.getChildAt(0).findViewById(R.id.textView_date)).getText().toString());
        // After the load, the database keeps the id of the last message for the patient (3 for
        // these three messages) and the chat's update time.
        assertEquals(3, new DatabaseHelper(chat).getLastMessageId("P1001"));
        assertEquals("2026-12-11 18:20:00", new DatabaseHelper(chat).getChatUpdateDate("P1001"));
    }

    @Test
    public void aPatientWithNoMessagesShowsTheEmptyView() {
        ChatActivity empty = openChat(2);
        AppHost.waitFor("the empty view", () -> empty.findViewById(R.id.tv_empty_message).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sendingPostsStoresAndShowsTheMessageAsTyped() {
        shown();
        send("नमस्ते, see you Monday");
        // Seven rows: the five loaded rows (two headers and three messages) plus a new date header
        // and the sent message, which is the last row at index 6.
        AppHost.waitFor("the sent message", () -> shown().size() == 7);
        // The non-Latin text must come back unchanged, which proves that the message is stored and
        // shown as typed.
        assertEquals("नमस्ते, see you Monday", shown().get(6));
        assertEquals("", ((EditText) chat.findViewById(R.id.editText_message)).getText().toString());
        // The backend already held three messages for this patient, so four means the send reached
        // it exactly once.
        assertEquals(4, backend.messages("P1001").size());

        // A message of only spaces counts as empty and is refused with a toast.
        send("   ");
        assertEquals("Write something to send", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheMessageSent() {
        // Lets the first load finish before the tokens expire, so that only the send meets the
        // expired token.
        shown();
        // Snapshot of the stored user data; a successful refresh replaces it, so it must differ
        // afterwards.
        String userData = PrefUtils.getUserdata(chat);
        backend.expireTokens();
        send("After the refresh");
        // The wait is on the backend's count rather than the screen, because the send has to go
        // through the refresh first.
        AppHost.waitFor("the sent message", () -> backend.messages("P1001").size() == 4);
        assertNotEquals(userData, PrefUtils.getUserdata(chat));
    }

    @Test
    public void aClosedChatStopsObservingTheChatNotifier() {
        // A second ChatActivity with the same intent is created and then destroyed; an equal
        // observer count before and after means destroy removes the observer that creation added.
        int observers = ChatNotifier.getInstance().countObservers();
        Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup().destroy();
        assertEquals(observers, ChatNotifier.getInstance().countObservers());
    }

    @Test
    public void theDateAndViewPrescriptionOpenThePrescription() {
        // Both links start PdfActivity through the dashboard's prescription route; the date link
        // also carries the date in the "Date" extra.
        AppHost.click(chat, R.id.textView_view_prescription);
        Intent prescription = AppHost.nextStarted(chat);
        assertEquals(PdfActivity.class.getName(), prescription.getComponent().getClassName());
        assertEquals("GET_PRESCRIPTION", prescription.getStringExtra("FROM"));
        assertEquals("P1001", prescription.getStringExtra("patientID"));
        AppHost.click(chat, R.id.textView_date);
        assertEquals("10-12-2026", AppHost.nextStarted(chat).getStringExtra("Date"));
    }

    @Test
    public void aBroadcastReloadsThisChatOrNotifiesForAnother() throws Exception {
        shown();
        // A message that reached the server from elsewhere, as a notification reply does.
        ApiClient.postJson(chat.getString(R.string.base_url_local) + chat.getString(R.string.add_message) + AppHost.EMAIL
                + "/P1001", new JSONObject().put("patientID", "P1001").put("message", "Sent from the notification")
                .put("timestamp", "11-12-2026 19:00"), PrefUtils.getBaseCode(chat));
        // The broadcast names the open patient, so the chat reloads from the server. The "hi" in
        // the broadcast is not what appears; the server's message is.
        chat.sendBroadcast(new Intent(ChatActivity.broadcastAction).putExtra("patientID", "P1001").putExtra("message", "hi"));
        AppHost.waitFor("the reload", () -> shown().size() >= 6);
        // The extra second lets any load still running finish before the exact list is compared.
        Thread.sleep(1000);
        assertEquals(Arrays.asList(null, "Your prescription is ready.", "Do the neck stretch twice a day.",
                null, "Patient: the pain is less today.", "Sent from the notification"), shown());

        // For a patient other than the open one, the chat posts a notification tagged with that
        // patient's id and stores an unread count of "1" instead of reloading.
        chat.sendBroadcast(new Intent(ChatActivity.broadcastAction).putExtra("patientID", "P1002").putExtra("message", "Can I skip a day?"));
        // The condition is always true, so the call only runs AppHost's waiting step once before
        // the checks.
        AppHost.waitFor("the notification", () -> true);
        NotificationManager manager = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("P1002", shadowOf(manager).getActiveNotifications()[0].getTag());
        assertEquals("1", new DatabaseHelper(chat).getPatient("P1002").getMessageUnreadCount());
        assertEquals(View.GONE, chat.findViewById(R.id.tv_empty_message).getVisibility());
    }
}
