/*
 * Tests PdfActivity for prescriptions and reports against the test backend, signing in first and
 * launching the activity with FROM, patientID and Date extras. Each test waits for the PDF view to
 * report its single page. Tests check the files cached under the app's cache folder, the
 * expandable video list, the question about a newer prescription, sharing through a content URI,
 * the offline and refused cases, and a refresh that renews an expired token.
 */
package com.galsavel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galsavel.AppHost;
import com.galsavel.R;
import com.galsavel.database.DatabaseHelper;
import com.galsavel.pojo.DBCommonModalPatient;
import com.galsavel.utility.PrefUtils;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PdfActivityTest {
    /**
     * Used to expire tokens for the refresh test.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.backend();
        // Signs in so that the stored session and base code exist before any PDF request.
        AppHost.signIn();
    }

    /**
     * The three extras pick the document type, the patient and the date; the date may be null.
     */
    private static PdfActivity open(String from, String patientId, String date) {
        return AppHost.launch(PdfActivity.class, new Intent().putExtra("FROM", from)
                .putExtra("patientID", patientId).putExtra("Date", date));
    }

    private static void waitForPages(PdfActivity pdf) {
        // The served documents have one page each, so a page count of 1 means the PDF has loaded
        // and rendered.
        AppHost.waitFor("the PDF", () -> ((PDFView) pdf.findViewById(R.id.pdfView)).getPageCount() == 1);
    }

    /**
     * Files are cached in a subfolder of the app's cache directory, named after the patient id.
     */
    private static File cached(String name) {
        return new File(AppHost.context().getCacheDir(), "NeuroDoc/" + name);
    }

    @Test
    public void fetchesCachesAndShowsThePrescriptionWithItsVideos() {
        PdfActivity pdf = open("GET_PRESCRIPTION", "P1001", "10-12-2026");
        waitForPages(pdf);
        // The prescription PDF is written non-empty, next to a text file with the same base name.
        assertTrue(cached("P1001_PrescriptionData.pdf").length() > 0);
        assertTrue(cached("P1001_PrescriptionData.txt").exists());
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            // The video names in the prescription data must not appear in any log message.
            assertFalse(String.valueOf(log.msg).contains("Neck stretch"));
        }

        RecyclerView videos = pdf.findViewById(R.id.recyclerVideo);
        // The video list starts collapsed. A click on the header expands it and turns the arrow to
        // 180 degrees, and a second click collapses it and turns the arrow back to 0.
        assertEquals(View.GONE, videos.getVisibility());
        AppHost.click(pdf, R.id.relativePriscriptionVideo);
        assertEquals(View.VISIBLE, videos.getVisibility());
        assertEquals(180f, pdf.findViewById(R.id.imgBtnExpended).getRotation(), 0f);
        assertEquals(Arrays.asList("Neck stretch", "Chin tuck"), AppHost.rows(videos, R.id.txtVideoName));
        // Clicking the first video starts VideoPlayActivity with that video's address from the
        // backend in the "url" extra.
        videos.getChildAt(0).findViewById(R.id.prescriptionAdapterLinear).performClick();
        Intent video = AppHost.nextStarted(pdf);
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/videos/neck-stretch.mp4", video.getStringExtra("url"));
        AppHost.click(pdf, R.id.relativePriscriptionVideo);
        assertEquals(View.GONE, videos.getVisibility());
        assertEquals(0f, pdf.findViewById(R.id.imgBtnExpended).getRotation(), 0f);
    }

    @Test
    public void aCachedPrescriptionShowsWithNoRequest() {
        // The first open caches the prescription. Offline, the second open shows it from the cache
        // with no "No Internet Connection" snackbar.
        waitForPages(open("GET_PRESCRIPTION", "P1001", "10-12-2026"));
        AppHost.goOffline();
        PdfActivity again = open("GET_PRESCRIPTION", "P1001", "10-12-2026");
        waitForPages(again);
        assertEquals(null, AppHost.snackbarText(again));
    }

    @Test
    public void aNewerPrescriptionIsStoredOnlyOnYes() {
        // The stored patient has a prescribed date older than the server's, so opening with that
        // older date makes the activity ask about the newer file.
        DBCommonModalPatient patient = new DBCommonModalPatient();
        patient.setPatientId("P1001");
        patient.setPatientPrescribedDate("01-12-2026");
        DatabaseHelper database = new DatabaseHelper(AppHost.context());
        database.insertPatient(patient);

        open("GET_PRESCRIPTION", "P1001", "01-12-2026");
        AppHost.waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("We found an updated prescription file,Want to view ?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the pending main-thread work so that the effects of the No click are complete
        // before the checks.
        ShadowLooper.idleMainLooper();
        // Answering No keeps the old date and caches no PDF.
        assertEquals("01-12-2026", database.getPatient("P1001").getPatientPrescribedDate());
        assertFalse(cached("P1001_PrescriptionData.pdf").exists());

        // Without the reset, getLatestAlertDialog would still return the first dialog and the wait
        // below would end at once.
        ShadowAlertDialog.reset();
        PdfActivity pdf = open("GET_PRESCRIPTION", "P1001", "01-12-2026");
        AppHost.waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForPages(pdf);
        // Answering Yes stores the server's newer date and caches the PDF.
        assertEquals("10-12-2026", database.getPatient("P1001").getPatientPrescribedDate());
        assertTrue(cached("P1001_PrescriptionData.pdf").length() > 0);
    }

    @Test
    public void fetchesShowsAndSharesTheReport() {
        PdfActivity pdf = open("GET_REPORT", "P1002", "08-12-2026");
        waitForPages(pdf);
        assertTrue(cached("P1002_Report.pdf").length() > 0);
        // The heading used for prescriptions is hidden for a report.
        assertEquals(View.GONE, pdf.findViewById(R.id.relativeHeading).getVisibility());

        // Sharing sends ACTION_SEND with a PDF type and a content URI from the app's file provider
        // that points at the cached report.
        shadowOf(pdf).clickMenuItem(R.id.action_share);
        Intent share = AppHost.nextStarted(pdf);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.galsavel.fileprovider/reports/P1002_Report.pdf", uri.toString());
    }

    @Test
    public void withNoReportFileShareSaysSoAndOfflineShowsTheSnackbar() {
        AppHost.goOffline();
        // Offline with no cached report, the activity shows the snackbar at once.
        PdfActivity pdf = open("GET_REPORT", "P1002", "08-12-2026");
        assertEquals("No Internet Connection", AppHost.snackbarText(pdf));
        shadowOf(pdf).clickMenuItem(R.id.action_share);
        // Sharing with no file shows its snackbar only after the main looper has run for a second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("No pdf data to share.", AppHost.snackbarText(pdf));
    }

    @Test
    public void refreshFetchesAgainRefreshingAnExpiredToken() {
        PdfActivity pdf = open("GET_REPORT", "P1002", "08-12-2026");
        waitForPages(pdf);
        // Snapshot of the session before the tokens expire; the refresh menu fetches again and
        // must store new user data.
        String userData = PrefUtils.getUserdata(pdf);
        backend.expireTokens();
        shadowOf(pdf).clickMenuItem(R.id.action_refresh);
        AppHost.waitFor("the new token", () -> !userData.equals(PrefUtils.getUserdata(pdf)));
        assertNotEquals(userData, PrefUtils.getUserdata(pdf));
    }

    @Test
    public void aRefusalWithNothingShownToastsAndCloses() {
        // An unknown patient with no date is refused by the server; with nothing shown, the
        // activity toasts the server's message and finishes.
        PdfActivity pdf = open("GET_PRESCRIPTION", "P9999", null);
        AppHost.waitFor("the refusal", pdf::isFinishing);
        assertEquals("No prescription found for this patient", ShadowToast.getTextOfLatestToast());
    }
}
