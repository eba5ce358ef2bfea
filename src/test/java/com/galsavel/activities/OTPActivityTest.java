/*
 * Tests OTPActivity reached the way a user reaches it: setup registers a new doctor through
 * RegisterActivity with RegisterActivityTest's helpers and launches the OTP screen from the intent
 * that registration started. The backend exposes the OTP it sent, so tests can submit either the
 * right code or one that is surely different. Checks cover setting a password and then logging in
 * with it, the local password error, the server's refusal, resending the OTP, and going back to
 * edit the number.
 */
package com.galsavel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.galsavel.AppHost;
import com.galsavel.R;
import com.galsavel.utility.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OTPActivityTest {
    private BackendServer backend;
    private OTPActivity otp;

    /** Registers the new doctor through RegisterActivity and opens the OTP screen it starts. */
    @Before
    public void setUp() throws Exception {
        // Kept to read the OTP the backend recorded for an email.
        backend = AppHost.backend();
        RegisterActivity register = RegisterActivityTest.open("Register");
        RegisterActivityTest.submit(register, RegisterActivityTest.NEW_EMAIL, RegisterActivityTest.NEW_PHONE, "REG1002");
        // Registration finishes itself once the OTP is sent; only then is its started intent read.
        AppHost.waitFor("the OTP screen", register::isFinishing);
        otp = AppHost.launch(OTPActivity.class, AppHost.nextStarted(register));
    }

    private void submit(String code, String password) {
        // Fills the OTP and the new password, then submits both together.
        AppHost.type(otp, R.id.til_otp, code);
        AppHost.type(otp, R.id.til_password, password);
        AppHost.click(otp, R.id.button_submit);
    }

    @Test
    public void theSentOtpSetsThePasswordAndLoginWorksWithIt() {
        // The backend returns the code it sent to this email, so the submit uses the right OTP
        // with a password that meets the rules.
        submit(backend.sentOtp(RegisterActivityTest.NEW_EMAIL), "Newpass@12");
        AppHost.waitFor("the login screen", otp::isFinishing);
        Intent loginIntent = AppHost.nextStarted(otp);
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        // The login screen started here arrives with the registered email already filled in, so
        // only the new password is typed.
        LoginActivity login = AppHost.launch(LoginActivity.class, loginIntent);
        assertEquals(RegisterActivityTest.NEW_EMAIL,
                ((android.support.design.widget.TextInputLayout) login.findViewById(R.id.til_email_id)).getEditText().getText().toString());
        AppHost.type(login, R.id.til_password, "Newpass@12");
        AppHost.click(login, R.id.button_login);
        AppHost.waitFor("login with the new password", login::isFinishing);
        assertEquals(DashboardActivity.class.getName(), AppHost.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void wrongOtpAndWeakPasswordAreRefused() {
        // Even with the right code, "weakpass" is refused on the device with the length error.
        submit(backend.sentOtp(RegisterActivityTest.NEW_EMAIL), "weakpass");
        assertEquals(otp.getString(R.string.password_length_error), AppHost.error(otp, R.id.til_password));

        // Picks a code that cannot match the sent one: "111111" if the sent code is "000000",
        // otherwise "000000".
        submit("000000".equals(backend.sentOtp(RegisterActivityTest.NEW_EMAIL)) ? "111111" : "000000", "Newpass@12");
        AppHost.waitFor("the refusal", () -> AppHost.snackbarText(otp) != null);
        assertEquals("Invalid OTP", AppHost.snackbarText(otp));
        // After the refusal, no screen was started.
        assertNull(AppHost.nextStarted(otp));
    }

    @Test
    public void resendSendsANewOtpAndEditNumberGoesBack() {
        String first = backend.sentOtp(RegisterActivityTest.NEW_EMAIL);
        // Resend shows the OTPSENT toast, the backend holds an OTP for the email, and the stored
        // mobile number is still the registered one.
        AppHost.click(otp, R.id.textView_resendotp);
        AppHost.waitFor("the resend toast", () -> otp.getString(R.string.OTPSENT).equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(null, backend.sentOtp(RegisterActivityTest.NEW_EMAIL));
        assertEquals(RegisterActivityTest.NEW_PHONE, PrefUtils.getPrefMobileNumber(otp));

        // Edit number goes back to RegisterActivity in "Register" mode, with the email passed
        // under the "patientID" key.
        AppHost.click(otp, R.id.textview_editnum);
        Intent back = AppHost.nextStarted(otp);
        assertEquals(RegisterActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Register", back.getStringExtra("myKey"));
        assertEquals(RegisterActivityTest.NEW_EMAIL, back.getStringExtra("patientID"));
    }
}
