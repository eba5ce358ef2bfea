/*
 * Robolectric tests drive the registration screen through AppHost: each test launches it with a
 * "myKey" extra, fills email, phone and registration number, and clicks submit. They then check
 * the intent started next, the values stored by PrefUtils, and whether the backend recorded a sent
 * OTP. "Register" mode passes the registration number on with FROM 0. "Forgot" mode retitles the
 * screen, hides that field and passes FROM 1. Invalid input or a backend refusal keeps the screen
 * open with no OTP requested.
 */
package com.galsavel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galsavel.AppHost;
import com.galsavel.R;
import com.galsavel.utility.PrefUtils;
import com.galsavel.utility.StaticData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    static final String NEW_EMAIL = "new.doctor@galsavel.test";
    static final String NEW_PHONE = "9123456780";
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Fetched before each test so assertions can read the OTPs the backend recorded.
        backend = AppHost.backend();
    }

    /**
     * The "myKey" extra alone selects register or reset-password mode, as the two tests show.
     */
    static RegisterActivity open(String myKey) {
        return AppHost.launch(RegisterActivity.class, new Intent().putExtra("myKey", myKey));
    }

    /**
     * The three fields are typed in this order, then submit is clicked; callers may call it again
     * on the same screen to resubmit.
     */
    static void submit(RegisterActivity register, String email, String phone, String regno) {
        AppHost.type(register, R.id.til_email_id, email);
        AppHost.type(register, R.id.til_phonenumber, phone);
        AppHost.type(register, R.id.til_registration_id, regno);
        AppHost.click(register, R.id.button_registersubmit);
    }

    @Test
    public void registerRequestsAnOtpAndOpensTheOtpScreen() {
        RegisterActivity register = open("Register");
        submit(register, NEW_EMAIL, NEW_PHONE, "REG1002");
        // The screen finishes once it has started the OTP screen, so finishing marks the point
        // where nextStarted has an intent to read.
        AppHost.waitFor("the OTP screen", register::isFinishing);

        Intent otp = AppHost.nextStarted(register);
        assertEquals(OTPActivity.class.getName(), otp.getComponent().getClassName());
        // -1 as the default keeps a missing extra from passing as 0.
        assertEquals(0, otp.getIntExtra("FROM", -1));
        assertEquals("REG1002", otp.getStringExtra(StaticData.REGNO));
        assertEquals(NEW_EMAIL, PrefUtils.getEmailId(register));
        assertEquals(NEW_PHONE, PrefUtils.getPrefMobileNumber(register));
        assertNotNull(backend.sentOtp(NEW_EMAIL));
    }

    @Test
    public void forgotPasswordHidesTheRegistrationIdAndRequestsAnOtp() {
        RegisterActivity forgot = open("Forgot");
        assertEquals("Reset Password", ((TextView) forgot.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.GONE, forgot.findViewById(R.id.til_registration_id).getVisibility());

        // An empty registration number still leads to an OTP here, since the field is hidden in
        // this mode.
        submit(forgot, AppHost.EMAIL, "9876543210", "");
        AppHost.waitFor("the OTP screen", forgot::isFinishing);
        assertEquals(1, AppHost.nextStarted(forgot).getIntExtra("FROM", -1));
        assertNotNull(backend.sentOtp(AppHost.EMAIL));
    }

    @Test
    public void badFieldsShowErrorsAndRefusalsReEnableTheButton() {
        RegisterActivity register = open("Register");
        // Each bad submission shows an error on its own field, and none of the three reaches the
        // backend, which the null OTP check below confirms.
        submit(register, "new.doctor", NEW_PHONE, "REG1002");
        assertEquals("Email should be in proper format", AppHost.error(register, R.id.til_email_id));
        submit(register, NEW_EMAIL, "12345", "REG1002");
        assertEquals("Should be in proper format", AppHost.error(register, R.id.til_phonenumber));
        submit(register, NEW_EMAIL, "", "REG1002");
        assertEquals("Can't be blank", AppHost.error(register, R.id.til_phonenumber));
        assertNull(backend.sentOtp(NEW_EMAIL));

        // An already registered email and number: the refusal appears as a snackbar, while the
        // button stays enabled and the screen stays open for another try.
        submit(register, AppHost.EMAIL, "9876543210", "REG1001");
        AppHost.waitFor("the 409 message", () -> AppHost.snackbarText(register) != null);
        assertEquals("This doctor is already registered. Use forgot password.", AppHost.snackbarText(register));
        assertTrue(register.findViewById(R.id.button_registersubmit).isEnabled());
        assertFalse(register.isFinishing());
    }
}
