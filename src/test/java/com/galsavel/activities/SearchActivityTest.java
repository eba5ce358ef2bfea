/*
 * Robolectric tests for the patient search screen, run signed in against the test backend, with a
 * DatabaseHelper over the same app database. Text is entered and the search button tapped. In name
 * mode the backend's matches fill the RecyclerView, and tapping a row stores that patient locally,
 * leaving an already stored one unchanged. Patient-id mode first looks in the local database and
 * only asks the server when nothing is stored there. The tests also cover blank input, no match,
 * clearing, switching mode and being offline.
 */
package com.galsavel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galsavel.AppHost;
import com.galsavel.R;
import com.galsavel.database.DatabaseHelper;
import com.galsavel.pojo.DBCommonModalPatient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity search;
    private DatabaseHelper database;

    @Before
    public void setUp() throws Exception {
        AppHost.backend();
        AppHost.signIn();
        search = AppHost.launch(SearchActivity.class, null);
        // Built on the activity's context so it reads and writes the same database the screen
        // uses.
        database = new DatabaseHelper(search);
    }

    /**
     * Sets the text directly and taps the search button; the IME search action is exercised
     * separately below.
     */
    private void find(String text) {
        ((EditText) search.findViewById(R.id.edittext_search)).setText(text);
        AppHost.click(search, R.id.imagebutton_search);
    }

    private RecyclerView results() {
        return search.findViewById(R.id.search_recycler_view);
    }

    private void waitForResults() {
        // The adapter is null until a first result arrives, as the offline test shows, so both
        // checks are needed before counting items.
        AppHost.waitFor("the results", () -> results().getAdapter() != null && results().getAdapter().getItemCount() > 0);
    }

    /** Taps the first result as a finger would. */
    private void tapFirstResult() {
        // Called only for its effect on the list, not its return value, before reading the first
        // child view.
        AppHost.rows(results(), R.id.textView_patient_id);
        View row = results().getChildAt(0);
        // Centre of the row in list coordinates; a row at left 0 and width 400 gives x = 200.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 10 ms apart make up the touch sequence, so the row's touch
        // handling runs rather than performClick.
        results().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        results().dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Builds only the fields these tests check, for preloading the local database.
     */
    private static DBCommonModalPatient patient(String id, String name, String date) {
        DBCommonModalPatient patient = new DBCommonModalPatient();
        patient.setPatientId(id);
        patient.setPatientName(name);
        patient.setPatientPrescribedDate(date);
        return patient;
    }

    @Test
    public void findsPatientsByNameAndATapStoresTheResult() {
        assertEquals(search.getString(R.string.search_hint_by_name), ((EditText) search.findViewById(R.id.edittext_search)).getHint());
        find("sharma");
        waitForResults();
        assertEquals(Collections.singletonList("Aarav Sharma"), AppHost.rows(results(), R.id.textView_patient_name));

        tapFirstResult();
        // The tapped name result is now readable from the local database under its id.
        assertEquals("Aarav Sharma", database.getPatient("P1001").getPatientName());
    }

    @Test
    public void aNameTapLeavesAStoredPatientAsItIs() {
        // Stored beforehand with its own date, which must survive the tap below.
        database.insertPatient(patient("P1001", "Aarav Sharma", "10-12-2026"));
        find("aarav");
        waitForResults();
        tapFirstResult();
        assertEquals("10-12-2026", database.getPatient("P1001").getPatientPrescribedDate());
        assertEquals(1, database.getPatientsSorted(1).size());
    }

    @Test
    public void aResultsChatOpensBeforeThePatientIsStored() {
        find("patel");
        waitForResults();
        AppHost.rows(results(), R.id.textView_patient_id);
        // The row's chat button starts the chat screen, which the test builds from that started
        // intent and then waits for a backend message to be listed.
        results().getChildAt(0).findViewById(R.id.imagebutton_chat_view).performClick();
        ChatActivity chat = AppHost.launch(ChatActivity.class, AppHost.nextStarted(search));
        RecyclerView messages = chat.findViewById(R.id.recycler_view);
        AppHost.waitFor("the message", () -> AppHost.rows(messages, R.id.textView_message).contains("Patient: can I skip a day?"));
    }

    @Test
    public void idSearchUsesTheDatabaseFirstThenTheServer() {
        // Switched to id mode before the insert, so the lookup below can answer from the database
        // alone.
        AppHost.click(search, R.id.lin_by_patient_id);
        database.insertPatient(patient("P1003", "Stored Name", "06-12-2026"));
        find("P1003");
        // Shown at once, with no request.
        assertEquals(Collections.singletonList("Stored Name"), AppHost.rows(results(), R.id.textView_patient_name));

        // Not stored locally, so the result appears only after the server answers; the tap then
        // stores the server's prescribed date.
        find("P1004");
        AppHost.waitFor("the server's answer", () -> Arrays.asList("Ananya Iyer").equals(AppHost.rows(results(), R.id.textView_patient_name)));
        tapFirstResult();
        assertEquals("04-12-2026", database.getPatient("P1004").getPatientPrescribedDate());

        // An unknown id gives a snackbar naming the id and leaves the list empty.
        find("P9999");
        AppHost.waitFor("the refusal", () -> AppHost.snackbarText(search) != null);
        assertEquals("No patient found with id P9999", AppHost.snackbarText(search));
        assertEquals(Collections.emptyList(), AppHost.rows(results(), R.id.textView_patient_name));
    }

    @Test
    public void emptyTextNoMatchCancelAndModeSwitch() {
        // Text of only spaces counts as empty and shows a toast instead of searching.
        find("   ");
        assertEquals(search.getString(R.string.search_empty_message), ShadowToast.getTextOfLatestToast());
        find("sharma");
        waitForResults();
        assertEquals(Collections.singletonList("Aarav Sharma"), AppHost.rows(results(), R.id.textView_patient_name));
        ((EditText) search.findViewById(R.id.edittext_search)).setText("zzz");
        ((EditText) search.findViewById(R.id.edittext_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.waitFor("the no-result message", () -> AppHost.snackbarText(search) != null);
        assertEquals("No Result Found :zzz", AppHost.snackbarText(search));
        assertEquals(Collections.emptyList(), AppHost.rows(results(), R.id.textView_patient_name));

        AppHost.click(search, R.id.imagebutton_cancel);
        assertEquals("", ((EditText) search.findViewById(R.id.edittext_search)).getText().toString());

        find("a");
        waitForResults();
        // Switching to id mode empties the results and changes the hint.
        AppHost.click(search, R.id.lin_by_patient_id);
        assertEquals(0, results().getAdapter().getItemCount());
        assertEquals(search.getString(R.string.search_hint_by_patient_id), ((EditText) search.findViewById(R.id.edittext_search)).getHint());
    }

    @Test
    public void offlineShowsTheNoConnectionSnackbar() {
        // Offline, the snackbar is there at once and no adapter is ever set.
        AppHost.goOffline();
        find("sharma");
        assertEquals("No Internet Connection", AppHost.snackbarText(search));
        assertNotNull(search);
        assertTrue(results().getAdapter() == null);
    }
}
