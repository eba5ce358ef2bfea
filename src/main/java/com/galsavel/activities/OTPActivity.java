/*
 * Collects a one-time code and a new password, sends them AES-encrypted to a password-reset
 * endpoint, and opens the login screen when the server answers 200. onCreate reads the launch
 * extras, binds the views, and then wires the submit, resend and edit-number handlers plus a live
 * password check. submitOtp and resendOtp each run one background request that returns a map of
 * status code and body. That map is then turned into a toast, a snackbar or navigation on the main
 * thread. The click handlers store email, phone and password in fields, so the result handlers
 * read the values from the latest click.
 */
package com.galsavel.activities;

import okhttp3.Response;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galsavel.R;
import com.galsavel.utility.ApiClient;
import com.galsavel.utility.Neuro_Utils;
import com.galsavel.utility.PrefUtils;
import com.galsavel.utility.StaticData;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPActivity extends BaseActivity {

    /**
     * Filled through OTPActivity_ViewBinding during ButterKnife.bind; the other views are looked
     * up in bindViews.
     */
    @BindView(R.id.textView_otp_label)
    TextView textViewOtpLabel;
    TextInputLayout tilOtp, tilPassword;
    TextView editNumberText, resendOtpText;
    Button submitButton;
    /**
     * A value of 1 sends "Forgot" to RegisterActivity; any other value, including the default 0
     * when the extra is missing, sends "Register".
     */
    int fromFlag = 0;
    CoordinatorLayout coordinatorLayout;
    Context context;
    Neuro_Utils neuroUtils;
    /**
     * Stays null when the launch intent carries no StaticData.REGNO extra, and is sent as "regno"
     * when resending the code.
     */
    String regNo;
    /**
     * Written by the click handlers and read later by the async result handlers, for example when
     * the submit success passes email and password to LoginActivity.
     */
    String email = null, password = null, phone = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_new);
        // Must run before bindViews, which writes text into the ButterKnife-bound
        // textViewOtpLabel.
        ButterKnife.bind(this);
        context = this;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("FROM"))
                fromFlag = intent.getIntExtra("FROM", 0);

            if (intent.hasExtra(StaticData.REGNO))
                regNo = intent.getStringExtra(StaticData.REGNO);
        }

        neuroUtils = new Neuro_Utils(OTPActivity.this);
        // Has to come before the listeners are attached, because submitButton, tilPassword,
        // resendOtpText and editNumberText are null until bindViews assigns them.
        bindViews();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, no field is validated and only the snackbar with code 0 is shown.
                if (Neuro_Utils.isInternetAvailable(OTPActivity.this)) {
                    email = PrefUtils.getEmailId(OTPActivity.this);
                    phone = PrefUtils.getPrefMobileNumber(OTPActivity.this);
                    String otp = tilOtp.getEditText().getText().toString().trim();
                    password = tilPassword.getEditText().getText().toString().trim();
                    // A blank message from passwordChecker means the password passes; the branch
                    // below treats any non-blank message as a failure.
                    String message = Neuro_Utils.passwordChecker(password);
                    // Only the first failing check gets an error. For example, if both OTP and
                    // password are empty, only the OTP field shows "Can't be blank".
                    if (otp.isEmpty()) {
                        tilOtp.setErrorEnabled(false);
                        tilOtp.setError("Can't be blank");
                    } else if (password.isEmpty()) {
                        tilPassword.setErrorEnabled(false);
                        tilPassword.setError("Can't be blank");
                    } else if (!message.trim().equals("")) {
                        tilPassword.setErrorEnabled(false);
                        tilPassword.setError(getResources().getString(R.string.password_length_error));
                    } else {
                        // Clears errors left by earlier attempts before the request is sent.
                        tilPassword.setError(null);
                        tilOtp.setError(null);
                        // With no stored email, nothing is sent and no message is shown.
                        if (email.trim().length() > 0) {
                            String url = getResources().getString(R.string.base_url_local_dv2) + getResources().getString(R.string.set_pass_reset_password);
                            try {
                                JSONObject params = new JSONObject();
                                // Email is already known to be non-blank here; a phone made only
                                // of spaces is sent as an empty string.
                                params.put("email", email.trim().length() > 0 ? email : "");
                                params.put("phone", phone.trim().length() > 0 ? phone : "");
                                params.put("otp", otp);
                                params.put("password", password);
                                // The JSON object is serialized and encrypted later, on the
                                // background thread, inside submitOtp.
                                submitOtp(url, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } else {
                    Neuro_Utils.showSnackBar(coordinatorLayout, 0);

                }
            }
        });

        EditText passwordEditText = tilPassword.getEditText();
        if (passwordEditText != null) {
            passwordEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only non-blank text is checked, so clearing the field leaves the last error
                    // in place.
                    if (s != null && s.toString().trim().length() > 0) {
                        String message = Neuro_Utils.passwordChecker(s.toString());
                        // For a valid password the message is blank, and an empty error string
                        // hides the error text.
                        tilPassword.setError(message.trim());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        resendOtpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = PrefUtils.getEmailId(OTPActivity.this);
                phone = PrefUtils.getPrefMobileNumber(OTPActivity.this);
                // Resending needs both a stored email and a stored phone, while submitting needs
                // only the email. When offline, nothing happens and no message is shown.
                if (email.trim().length() > 0 && phone.trim().length() > 0) {
                    String url = getResources().getString(R.string.base_url_local_dv2) + getResources().getString(R.string.register_forgot);
                    try {
                        if (Neuro_Utils.isInternetAvailable(OTPActivity.this)) {
                            resendOtp(url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        editNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = PrefUtils.getEmailId(OTPActivity.this);
                if (email.trim().length() > 0) {
                    Intent i = new Intent(OTPActivity.this, RegisterActivity.class);
                    Bundle bundle = new Bundle();
                    // fromFlag decides which flow RegisterActivity opens; the stored email goes
                    // along as "patientID".
                    String Value = (fromFlag == 1) ? "Forgot" : "Register";
                    bundle.putString("myKey", Value);
                    bundle.putString("patientID", email);
                    i.putExtras(bundle);
                    startActivity(i);
                    // Finishing removes this screen, so Back does not return to the OTP entry.
                    finish();
                }
            }
        });
    }

    /**
     * Shows a progress dialog, then posts the encrypted email, phone and regNo in the background.
     * On success it saves the sent email and phone back to preferences.
     */
    @SuppressLint("StaticFieldLeak")
    public void resendOtp(final String url) {
        AsyncTask task = new AsyncTask() {
            // Only set and used inside fetchResponse, on the background thread.
            String encryptedParams;

            @Override
            protected HashMap<String, String> doInBackground(Object[] objects) {
                return fetchResponse((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object obj) {
                HashMap<String, String> result = (HashMap<String, String>) obj;
                handleResult(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                neuroUtils.showDialog();
            }

            private HashMap<String, String> fetchResponse(String... params) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("email", email);
                    jsonObject.put("phone", phone);
                    jsonObject.put("regno", regNo);
                    // The JSON text is encrypted with the key from the app_specific_AES_key string
                    // resource, the same key submitOtp uses.
                    encryptedParams = Neuro_Utils.encryptAES(jsonObject.toString().trim(), getString(R.string.app_specific_AES_key));
                    Response response = ApiClient.post(url, encryptedParams);

                    if (response != null) {
                        HashMap<String, String> result = new HashMap<>();
                        // The numeric code becomes a string, for example 409 becomes "409", so it
                        // can match the string case labels in handleResult.
                        result.put("code", "" + response.code());
                        // The whole body is read as a string while still on the background thread.
                        result.put("response", response.body().string());
                        return result;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (CertificateException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on any exception or a null response; handleResult treats null as its own
                // failure case.
                return null;
            }

            private void handleResult(HashMap<String, String> result) {
                // The dialog is hidden first, for every outcome including a null result.
                neuroUtils.hideDialog();
                if (result != null) {
                    switch (result.get("code")) {
                        case "200":
                            // Stores the values that were just sent, so later screens read the
                            // same email and phone.
                            if (email!=null && phone!=null){
                                PrefUtils.setEmailId(OTPActivity.this,email);
                                PrefUtils.setPrefMobileNumber(OTPActivity.this,phone);
                            }
                            Neuro_Utils.displayToast(OTPActivity.this, getResources().getString(R.string.OTPSENT));
                            break;
                        case "400":
                            // Shows the server body after removeDoubleQuotes, or OOPS_STRING if
                            // the body is null, until the user dismisses it.
                            Neuro_Utils.showSnackBar(coordinatorLayout, result.get("response") != null ? Neuro_Utils.removeDoubleQuotes(result.get("response")) : StaticData.OOPS_STRING, Snackbar.LENGTH_INDEFINITE);
                            break;
                        case "409":
                            Neuro_Utils.showSnackBar(coordinatorLayout, result.get("response") != null ? Neuro_Utils.removeDoubleQuotes(result.get("response")) : StaticData.OOPS_STRING, Snackbar.LENGTH_INDEFINITE);
                            break;
                        // Any other status, such as 500, gets only the generic OOPS_STRING
                        // message.
                        default:
                            Neuro_Utils.showSnackBar(coordinatorLayout, StaticData.OOPS_STRING, Snackbar.LENGTH_INDEFINITE);
                            break;
                    }
                } else {
                    // With no result at all, the snackbar overload that takes a duration and the
                    // value 7 is used.
                    Neuro_Utils.showSnackBar(coordinatorLayout, Snackbar.LENGTH_INDEFINITE, 7);
                }
            }
        };
        // doInBackground casts its parameters to String[]
        task.execute(new String[0]);
    }

    /**
     * Sends the prepared OTP, password, email and phone to the reset URL in the background. On 200
     * it opens LoginActivity with the same email and password and closes this screen.
     */
    @SuppressLint("StaticFieldLeak")
    public void submitOtp(final String url, final JSONObject params) {
        AsyncTask task = new AsyncTask() {
            @Override
            protected HashMap<String, String> doInBackground(Object[] objects) {
                return fetchResponse((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object obj) {
                HashMap<String, String> result = (HashMap<String, String>) obj;
                handleResult(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                neuroUtils.showDialog();
            }

            private HashMap<String, String> fetchResponse(String... params1) {
                try {
                    // The JSON built in the submit click handler is captured from the enclosing
                    // method, and the task's own varargs are ignored.
                    String encryptedParams = Neuro_Utils.encryptAES(params.toString().trim(), getString(R.string.app_specific_AES_key));
                    Response response = ApiClient.post(url, encryptedParams);
                    if (response != null) {
                        HashMap<String, String> result = new HashMap<>();
                        result.put("code", "" + response.code());
                        result.put("response", response.body().string());
                        return result;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (CertificateException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            private void handleResult(HashMap<String, String> result) {
                // Runs the superclass onPostExecute with the result before the dialog is hidden
                // and the code is handled.
                super.onPostExecute(result);
                neuroUtils.hideDialog();
                if (result != null) {
                    switch (result.get("code")) {
                        case "200":
                            Neuro_Utils.displayToast(OTPActivity.this, "Success");
                            // Passes the email and password fields, which still hold the values
                            // from the submit click, to LoginActivity.
                            Intent intent = new Intent(OTPActivity.this, LoginActivity.class);
                            intent.putExtra("email", email);
                            intent.putExtra("password", password);
                            startActivity(intent);
                            // Finishing keeps the OTP screen out of the back stack after a
                            // successful reset.
                            finish();
                            break;
                        case "400":
                            Neuro_Utils.showSnackBar(coordinatorLayout, result.get("response") != null ? Neuro_Utils.removeDoubleQuotes(result.get("response")) : StaticData.OOPS_STRING, Snackbar.LENGTH_INDEFINITE);
                            break;
                        case "409":
                            Neuro_Utils.showSnackBar(coordinatorLayout, result.get("response") != null ? Neuro_Utils.removeDoubleQuotes(result.get("response")) : StaticData.OOPS_STRING, Snackbar.LENGTH_INDEFINITE);
                            break;
                        default:
                            Neuro_Utils.showSnackBar(coordinatorLayout, StaticData.OOPS_STRING, Snackbar.LENGTH_INDEFINITE);
                            break;
                    }
                } else {
                    Neuro_Utils.showSnackBar(coordinatorLayout, Snackbar.LENGTH_INDEFINITE, 7);
                }
            }
        };
        // doInBackground casts its parameters to String[]
        task.execute(new String[0]);
    }


    /**
     * Looks up the views that onCreate's listeners need, then writes the OTP label. It depends on
     * ButterKnife.bind having already set textViewOtpLabel.
     */
    public void bindViews() {
        tilOtp = findViewById(R.id.til_otp);
        tilPassword = findViewById(R.id.til_password);
        editNumberText = findViewById(R.id.textview_editnum);
        resendOtpText = findViewById(R.id.textView_resendotp);
        submitButton = findViewById(R.id.button_submit);
        coordinatorLayout = findViewById(R.id.coordinator_OTP);

        // The label becomes the otp_text resource, a space, and the stored mobile number, so the
        // user sees which number the code was sent to.
        textViewOtpLabel.setText(getResources().getString(R.string.otp_text) + " " + PrefUtils.getPrefMobileNumber(context));
    }
}
