/*
 * Tests LoginActivity under Robolectric with the test backend running, using a helper that types
 * the email and password into their input layouts and presses login. A successful login is checked
 * through what it leaves behind: the stored session fields, the saved Firebase token, the pending
 * CallApi job and the started dashboard. The failing cases check the field errors, the server's
 * messages in a snackbar, the offline snackbar, and the register and forgot-password links.
 */
package com.galsavel.activities;

import static com.galsavel.AppHost.EMAIL;
import static com.galsavel.AppHost.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.galsavel.AppHost;
import com.galsavel.R;
import com.galsavel.services.CallApi;
import com.galsavel.utility.PrefUtils;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        // The backend is started but not kept, and there is no sign-in, because signing in is what
        // these tests exercise.
        AppHost.backend();
        // Launched with no intent, as when the screen opens on its own.
        login = AppHost.launch(LoginActivity.class, null);
    }

    private void submit(String email, String password) {
        // Each field is typed into through its TextInputLayout id; the error checks read the
        // errors from the same layouts.
        AppHost.type(login, R.id.til_email_id, email);
        AppHost.type(login, R.id.til_password, password);
        AppHost.click(login, R.id.button_login);
    }

    @Test
    public void validCredentialsStoreTheSessionAndOpenTheDashboard() {
        submit(EMAIL, PASSWORD);
        // The activity finishes itself after a successful login, so finishing marks the end of the
        // request.
        AppHost.waitFor("login", () -> login.isFinishing());

        assertEquals(DashboardActivity.class.getName(), AppHost.nextStarted(login).getComponent().getClassName());
        Context context = AppHost.context();
        assertTrue(PrefUtils.isUserLogin(context));
        assertEquals(EMAIL, PrefUtils.getEmailId(context));
        assertEquals(PASSWORD, PrefUtils.getPassword(context));
        assertNotNull(PrefUtils.getBaseCode(context));
        // The stored user data is the server's JSON answer, which must contain a "token" field.
        assertTrue(PrefUtils.getUserdata(context).contains("\"token\""));
        // The saved FCM token must equal the Firebase instance token at the time of the check.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), PrefUtils.getFcmToken(context));
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Login schedules a job under CallApi.JOB_ID that runs the CallApi service.
        assertEquals(CallApi.class.getName(), jobs.getPendingJob(CallApi.JOB_ID).getService().getClassName());
    }

    @Test
    public void eachFieldCheckShowsItsErrorAndSendsNothing() {
        // Each submit fails a different check in turn: blank email, bad email format, blank
        // password, a password with a space, and "doctor123", which fails the password length
        // rule.
        submit("", PASSWORD);
        assertEquals("Can't be blank", AppHost.error(login, R.id.til_email_id));
        submit("doctor.galsavel.test", PASSWORD);
        assertEquals("Email should be in proper format", AppHost.error(login, R.id.til_email_id));
        submit(EMAIL, "");
        assertEquals("Can't be blank", AppHost.error(login, R.id.til_password));
        submit(EMAIL, "Doc tor@123");
        assertEquals("Space is not allowed", AppHost.error(login, R.id.til_password));
        submit(EMAIL, "doctor123");
        assertEquals(login.getString(R.string.password_length_error), AppHost.error(login, R.id.til_password));
        // After all five, no activity was started and no snackbar was shown.
        assertNull(AppHost.nextStarted(login));
        assertNull(AppHost.snackbarText(login));
    }

    @Test
    public void rejectedLoginShowsTheServerMessage() {
        submit(EMAIL, "Wrong@1234");
        // The snackbar carries the server's message for a wrong password.
        AppHost.waitFor("the snackbar", () -> AppHost.snackbarText(login) != null);
        assertEquals("Invalid email or password", AppHost.snackbarText(login));

        submit("nobody@galsavel.test", PASSWORD);
        // The earlier snackbar may still be showing, so the wait is for this exact text rather
        // than for any snackbar.
        AppHost.waitFor("the 403 message", () -> "This email is not registered".equals(AppHost.snackbarText(login)));
        assertNull(AppHost.nextStarted(login));
    }

    @Test
    public void offlineShowsTheNoConnectionSnackbar() {
        AppHost.goOffline();
        submit(EMAIL, PASSWORD);
        // Offline, the snackbar is shown at once with no wait, and the user is not signed in.
        assertEquals("No Internet Connection", AppHost.snackbarText(login));
        assertTrue(!PrefUtils.isUserLogin(AppHost.context()));
    }

    @Test
    public void linksOpenRegisterAndForgotPassword() {
        // Both links start RegisterActivity; the "myKey" extra, "Register" or "Forgot", tells it
        // which form to show.
        AppHost.click(login, R.id.textView_Clickhere);
        Intent register = AppHost.nextStarted(login);
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("Register", register.getStringExtra("myKey"));

        // A fresh LoginActivity is launched for the second link.
        login = AppHost.launch(LoginActivity.class, null);
        AppHost.click(login, R.id.textview_forgotpassword);
        assertEquals("Forgot", AppHost.nextStarted(login).getStringExtra("myKey"));
    }
}
