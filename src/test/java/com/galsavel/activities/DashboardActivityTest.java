/*
 * Exercises DashboardActivity under Robolectric against the test backend. Each test signs in first
 * and launches the dashboard with the intent that sign-in returns. Helpers find the patient list,
 * wait for an exact item count, and scroll to the end of the list to start the next page load.
 * Tests cover the first page and its storage, paging back until the server has nothing older,
 * token refresh, the offline fallback to the database, the sort sheet and its saved choice, logout
 * confirmation, the row buttons and the unread colour, rebinding of reused rows, observer cleanup,
 * broadcasts and the search menu.
 */
package com.galsavel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.galsavel.AppHost;
import com.galsavel.R;
import com.galsavel.adapter.PaginatedAdapter;
import com.galsavel.database.DatabaseHelper;
import com.galsavel.pojo.DBCommonModalPatient;
import com.galsavel.receivers.ChatNotifier;
import com.galsavel.utility.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    /**
     * Used to expire tokens in the token-refresh test.
     */
    private BackendServer backend;
    /**
     * The signed-in intent, reused for every launch within a test so each dashboard starts with
     * the same extras.
     */
    private Intent dashboardIntent;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.backend();
        dashboardIntent = AppHost.signIn();
    }

    /**
     * Launches the dashboard and returns only once the adapter holds exactly the given number of
     * patients.
     */
    private DashboardActivity openLoaded(int rows) {
        DashboardActivity dashboard = AppHost.launch(DashboardActivity.class, dashboardIntent);
        waitForRows(dashboard, rows);
        return dashboard;
    }

    /**
     * Looked up on each call rather than cached, because the dashboard can set a new adapter when
     * paging ends.
     */
    private static RecyclerView list(DashboardActivity dashboard) {
        return dashboard.findViewById(R.id.recycler_view);
    }

    private static void waitForRows(DashboardActivity dashboard, int rows) {
        // Counts adapter items rather than child views, so rows laid out off screen also count.
        AppHost.waitFor(rows + " patients", () -> list(dashboard).getAdapter().getItemCount() == rows);
    }

    /**
     * Goes to the top, lays the list out with 400 passed to AppHost.layOut, then scrolls down 3000
     * pixels, well past the last row, so the end of the list is reached and the next page is
     * requested.
     */
    private static void scrollToEnd(DashboardActivity dashboard) {
        list(dashboard).scrollToPosition(0);
        AppHost.layOut(list(dashboard), 400);
        list(dashboard).scrollBy(0, 3000);
    }

    @Test
    public void listsAndStoresTheDoctorsPatients() {
        // A patient is stored before launch with the same id as one on the server's first page.
        DBCommonModalPatient stored = new DBCommonModalPatient();
        stored.setPatientId("P1001");
        stored.setPatientName("Aarav Sharma");
        new DatabaseHelper(AppHost.context()).insertPatient(stored);
        // The stored patient shows first; the answer's patients replace it as soon as they arrive.
        DashboardActivity dashboard = openLoaded(8);
        List<String> names = AppHost.rows(list(dashboard), R.id.textView_patient_name);
        assertTrue(names.contains("Aarav Sharma"));
        // Eight stored patients rather than nine: the server's copy of P1001 takes the place of
        // the one stored earlier.
        assertEquals(8, new DatabaseHelper(dashboard).getPatientsSorted(1).size());
        assertEquals("My Patients", ((android.widget.TextView) dashboard.findViewById(R.id.toolbar_textView_title)).getText().toString());
    }

    @Test
    public void scrollingToTheEndLoadsOlderPagesUntilNoneIsLeft() {
        // Page sizes traced: 8, then 7 more for 15, then 5 more for 20, then 3 more for 23, made
        // up of a one-row page and the two-row page before it.
        DashboardActivity dashboard = openLoaded(8);
        scrollToEnd(dashboard);
        waitForRows(dashboard, 15);
        assertEquals("Record loaded successfully", ShadowToast.getTextOfLatestToast());
        scrollToEnd(dashboard);
        waitForRows(dashboard, 20);
        // The next page holds one prescription, so the one before it is fetched as well.
        scrollToEnd(dashboard);
        waitForRows(dashboard, 23);
        assertEquals(23, new DatabaseHelper(dashboard).getPatientsSorted(1).size());

        // Nothing older is left: the walk back ends, and the stored patients stay on screen.
        RecyclerView.Adapter<?> before = list(dashboard).getAdapter();
        scrollToEnd(dashboard);
        AppHost.waitFor("the end of the walk", () -> list(dashboard).getAdapter() != before);
        // A last loading date of "-1" is how the end of paging is stored.
        assertEquals("-1", PrefUtils.getLastLoadingDate(dashboard));
        assertEquals(23, AppHost.rows(list(dashboard), R.id.textView_patient_id).size());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndThePageLoaded() {
        DashboardActivity dashboard = openLoaded(8);
        // Snapshot of the stored session; the refresh during the next page load must replace it.
        String oldUserData = PrefUtils.getUserdata(dashboard);
        backend.expireTokens();
        scrollToEnd(dashboard);
        waitForRows(dashboard, 15);
        assertFalse(oldUserData.equals(PrefUtils.getUserdata(dashboard)));
    }

    @Test
    public void offlineShowsTheStoredPatientsOrTheEmptyView() {
        // The first launch stores the eight patients; finishing it leaves them in the database for
        // the offline launch.
        openLoaded(8).finish();
        AppHost.goOffline();
        DashboardActivity offline = AppHost.launch(DashboardActivity.class, dashboardIntent);
        // The snackbar appears at once offline, and the list is filled from the eight stored
        // patients with no request.
        assertEquals("No Internet Connection", AppHost.snackbarText(offline));
        assertEquals(8, list(offline).getAdapter().getItemCount());

        // With the database cleared, an offline launch has nothing to show, so the empty view
        // becomes visible.
        new DatabaseHelper(offline).clearAll();
        DashboardActivity empty = AppHost.launch(DashboardActivity.class, dashboardIntent);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_empty_message).getVisibility());
    }

    @Test
    public void sortChoiceIsKeptAndReordersTheList() {
        DashboardActivity dashboard = openLoaded(8);
        shadowOf(dashboard).clickMenuItem(R.id.menu_sort);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // With no saved choice, the sheet opens with sorting by date checked.
        assertTrue(((RadioButton) sheet.findViewById(R.id.radioButton_date)).isChecked());

        // Choosing by name saves sort order 2 and reorders the list alphabetically; the checks
        // look at the first and last name shown.
        sheet.findViewById(R.id.lin_sort_name).performClick();
        sheet.dismiss();
        // The condition is always true, so this only runs AppHost's waiting step once, letting the
        // reorder take effect.
        AppHost.waitFor("the sorted list", () -> true);
        assertEquals(2, PrefUtils.getSortOrder(dashboard));
        List<String> names = AppHost.rows(list(dashboard), R.id.textView_patient_name);
        assertEquals("Aarav Sharma", names.get(0));
        assertEquals("Vivaan Joshi", names.get(names.size() - 1));

        shadowOf(dashboard).clickMenuItem(R.id.menu_sort);
        Dialog again = ShadowDialog.getLatestDialog();
        // Reopening the sheet shows the saved name choice checked, which proves the choice is read
        // back from preferences.
        assertTrue(((RadioButton) again.findViewById(R.id.radioButton_name)).isChecked());
        // Sorting by patient id puts the lowest id first.
        again.findViewById(R.id.lin_sort_patient_id).performClick();
        again.dismiss();
        AppHost.waitFor("the list by id", () -> true);
        assertEquals("P1001", AppHost.rows(list(dashboard), R.id.textView_patient_id).get(0));
    }

    @Test
    public void logoutClearsEverythingAfterConfirming() {
        DashboardActivity dashboard = openLoaded(8);
        shadowOf(dashboard).clickMenuItem(R.id.menu_logout);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels, so the user stays signed in.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.waitFor("the dialog", () -> true);
        assertTrue(PrefUtils.isUserLogin(dashboard));

        shadowOf(dashboard).clickMenuItem(R.id.menu_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor("logout", dashboard::isFinishing);
        assertEquals(LoginActivity.class.getName(), AppHost.nextStarted(dashboard).getComponent().getClassName());
        assertFalse(PrefUtils.isUserLogin(dashboard));
        assertEquals(0, new DatabaseHelper(dashboard).getPatientsSorted(0).size());
    }

    @Test
    public void rowButtonsOpenPrescriptionReportAndChatAndUnreadTurnsChatRed() {
        DashboardActivity dashboard = openLoaded(8);
        // Two unread messages for the first patient; refreshList rebinds the rows so the unread
        // count changes its chat button.
        new DatabaseHelper(dashboard).updateUnreadCount("P1001", "2");
        dashboard.refreshList(1);
        RecyclerView list = list(dashboard);
        // Called only so the rows are bound before getChildAt reads them.
        AppHost.rows(list, R.id.textView_patient_id);
        View row = list.getChildAt(0);

        // Each click records one started intent, read in click order through nextStarted. The card
        // and the Rx button both open the prescription; the report button uses GET_REPORT.
        row.findViewById(R.id.patient_cardview).performClick();
        Intent card = AppHost.nextStarted(dashboard);
        assertEquals(PdfActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("GET_PRESCRIPTION", card.getStringExtra("FROM"));
        assertEquals("P1001", card.getStringExtra("patientID"));
        row.findViewById(R.id.imagebutton_rx_view).performClick();
        assertEquals("GET_PRESCRIPTION", AppHost.nextStarted(dashboard).getStringExtra("FROM"));
        row.findViewById(R.id.imagebutton_report_view).performClick();
        assertEquals("GET_REPORT", AppHost.nextStarted(dashboard).getStringExtra("FROM"));
        row.findViewById(R.id.imagebutton_chat_view).performClick();
        Intent chat = AppHost.nextStarted(dashboard);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the patient as a string in "patient_data" that includes the id.
        assertTrue(chat.getStringExtra("patient_data").contains("P1001"));

        // A patient with unread messages gets the red chat background; the next row, with none,
        // keeps the blue one.
        assertEquals(R.drawable.button_bg_red, shadowOf(row.findViewById(R.id.imagebutton_chat_view).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.button_bg_blue, shadowOf(list.getChildAt(1).findViewById(R.id.imagebutton_chat_view).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aRecycledRowShowsThePrescribedDateAgain() {
        DashboardActivity dashboard = openLoaded(8);
        // A patient with only an id has no prescribed date. Its id sorts it to position 0, as the
        // GONE check confirms.
        DBCommonModalPatient undated = new DBCommonModalPatient();
        undated.setPatientId("P0001");
        new DatabaseHelper(dashboard).insertPatient(undated);
        dashboard.refreshList(1);
        PaginatedAdapter adapter = (PaginatedAdapter) list(dashboard).getAdapter();
        // One holder is bound twice. The date must become visible again for the dated patient at
        // position 1, so binding has to reset the visibility set by the earlier bind.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list(dashboard), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.textView_prescribed_date).getVisibility());
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.textView_prescribed_date).getVisibility());
    }

    @Test
    public void aClosedDashboardStopsObservingTheChatNotifier() {
        int observers = ChatNotifier.getInstance().countObservers();
        // An equal observer count after creating and destroying another dashboard means destroy
        // removes the observer that creation added.
        Robolectric.buildActivity(DashboardActivity.class, dashboardIntent).setup().destroy();
        assertEquals(observers, ChatNotifier.getInstance().countObservers());
    }

    @Test
    public void aDashboardBroadcastNotifiesAndMarksThePatientUnread() {
        DashboardActivity dashboard = openLoaded(8);
        // The broadcast action the dashboard listens on; it carries the patient id and the message
        // text as extras.
        dashboard.sendBroadcast(new Intent("com.galsavel.notification.Dashboard")
                .putExtra("patientID", "P1002").putExtra("message", "Feeling dizzy"));
        AppHost.waitFor("the broadcast", () -> true);
        NotificationManager manager = (NotificationManager) dashboard.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is tagged with the patient id, and the unread count is stored as the
        // string "1".
        assertEquals("P1002", shadowOf(manager).getActiveNotifications()[0].getTag());
        DBCommonModalPatient patient = new DatabaseHelper(dashboard).getPatient("P1002");
        assertEquals("1", patient.getMessageUnreadCount());
    }

    @Test
    public void searchMenuOpensSearch() {
        DashboardActivity dashboard = openLoaded(8);
        // The search menu item starts SearchActivity.
        shadowOf(dashboard).clickMenuItem(R.id.menu_search);
        assertEquals(SearchActivity.class.getName(), AppHost.nextStarted(dashboard).getComponent().getClassName());
    }
}
