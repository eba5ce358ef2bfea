/*
 * Collects an email, phone number and, when registering, a registration number, validates them,
 * and posts them AES-encrypted to one of two endpoints so that an OTP is sent. onCreate binds the
 * views, installs the listeners and, as its last step, picks the flow from the "myKey" extra. The
 * submit listener validates the input and calls sendRequest, whose AsyncTask encrypts and posts
 * the JSON. On HTTP 200 it saves the email and phone to preferences and opens OTPActivity with the
 * flow type and registration number. The static email and phoneNumber fields carry the entered
 * values from the click handler to onPostExecute.
 */
package com.galsavel.activities;

import okhttp3.Response;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galsavel.R;
import com.galsavel.utility.ApiClient;
import com.galsavel.utility.Neuro_Utils;
import com.galsavel.utility.PrefUtils;
import com.galsavel.utility.StaticData;
import com.galsavel.utility.ValidateFields;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private TextInputLayout tilEmailId, tilPhoneNumber;
    private TextView backToLoginText;
    private Button submitButton;
    Toolbar toolbar;
    TextView toolbarTitle;
    LinearLayout bottomTagLayout;
    /**
     * Stays empty until submit. In the reset flow the registration field is hidden, but its text
     * is still read and passed on as the REGNO extra.
     */
    String registrationId = "";
    @BindView(R.id.edittext_registration_id)
    EditText edittextRegistrationId;
    @BindView(R.id.til_registration_id)
    TextInputLayout tilRegistrationId;

    /**
     * These are static, so all instances share them. onCreate resets email to null, the submit
     * click writes both, and onPostExecute reads them to save them on success.
     */
    public static String email, phoneNumber;

    CoordinatorLayout coordinatorLayout;
    Context activityContext;
    Neuro_Utils neuroUtils;

    /**
     * 0 is registration and 1 is password reset. The value is set from the "myKey" extra at the
     * end of onCreate and stays 0 if that extra is missing or unrecognised. It picks the URL and
     * payload and is forwarded to OTPActivity as the "FROM" extra.
     */
    public int flowType = 0;

    /**
     * The anonymous AsyncTask keeps an implicit reference to the activity, which is what the lint
     * suppression covers.
     */
    @SuppressLint("StaticFieldLeak")
    public void sendRequest(final String url, final JSONObject params) {

        new AsyncTask<String, Void, HashMap<String, String>>() {

            protected void onPreExecute() {
                super.onPreExecute();
                // neuroUtils is created in onCreate, so this must not run before onCreate has
                // finished.
                neuroUtils.showDialog();
            }

            @Override
            protected HashMap<String, String> doInBackground(String... strings) {

                try {
                    // The serialized JSON is encrypted with a key held in a string resource, and
                    // the ciphertext becomes the whole request body.
                    String encryptedString = Neuro_Utils.encryptAES(params.toString().trim(),
                            getString(R.string.app_specific_AES_key));

                    Response response = ApiClient.post(url, encryptedString);
                    // A null Response yields a null map, which onPostExecute handles as a failure
                    // with no server message.
                    if (response != null) {
                        HashMap<String, String> message = new HashMap<>();
                        // The status code is stored as text so that onPostExecute can switch on
                        // strings such as "200".
                        message.put("code", "" + response.code());
                        // The body can only be read once; it is copied into the map here so the UI
                        // thread never touches the stream.
                        message.put("response", (response.body().string()));
                        return message;
                    } else
                        return null;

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

            @Override
            protected void onPostExecute(HashMap<String, String> response) {
                super.onPostExecute(response);
                // The dialog is hidden before branching so that it is dismissed on every outcome,
                // including failure.
                neuroUtils.hideDialog();

                if (response != null) {

                    // Whenever the map is non-null, "code" is set, so the switch value exists. For
                    // example, a 409 whose body is "\"Already registered\"" shows Already
                    // registered without the quotes.
                    switch (response.get("code")) {
                        case "200":
                            if (email != null && phoneNumber != null) {
                                PrefUtils.setEmailId(RegisterActivity.this, email);
                                PrefUtils.setPrefMobileNumber(RegisterActivity.this, phoneNumber);
                            }
                            Neuro_Utils.displayToast(RegisterActivity.this, "OTP has been sent successfully");

                            // finish() removes this screen, so pressing back in OTPActivity does
                            // not return here.
                            startActivity(new Intent(RegisterActivity.this, OTPActivity.class)
                                    .putExtra("FROM", flowType).putExtra(StaticData.REGNO, registrationId));
                            finish();
                            break;
                        // The 409, 400 and default cases behave the same. Each re-enables submit
                        // and shows the server text with double quotes removed, or OOPS_STRING if
                        // there is no body, in an indefinite snackbar.
                        case "409":
                            submitButton.setEnabled(true);
                            Neuro_Utils.showSnackBar(coordinatorLayout,
                                    response.get("response") != null ? Neuro_Utils.removeDoubleQuotes(response.get("response")) : StaticData.OOPS_STRING,
                                    Snackbar.LENGTH_INDEFINITE);
                            break;
                        case "400":
                            submitButton.setEnabled(true);
                            Neuro_Utils.showSnackBar(coordinatorLayout,
                                    response.get("response") != null ? Neuro_Utils.removeDoubleQuotes(response.get("response")) : StaticData.OOPS_STRING,
                                    Snackbar.LENGTH_INDEFINITE);
                            break;
                        default:
                            submitButton.setEnabled(true);
                            Neuro_Utils.showSnackBar(coordinatorLayout,
                                    response.get("response") != null ? Neuro_Utils.removeDoubleQuotes(response.get("response")) : StaticData.OOPS_STRING,
                                    Snackbar.LENGTH_INDEFINITE);
                            break;
                    }
                } else {
                    // A null map means no response or an exception in the background step.
                    // Re-enabling the button lets the user retry.
                    submitButton.setEnabled(true);
                    Neuro_Utils.showSnackBar(coordinatorLayout, Snackbar.LENGTH_INDEFINITE, 7);
                }
            }
        }.execute();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the layout inflates with it.
        setTheme(R.style.AppTheme_ForTransparent_status);
        setContentView(R.layout.activity_register);
        // ButterKnife fills only the registration-ID pair, and bindViews finds the other views.
        // Both must run before any of those fields is used below.
        ButterKnife.bind(this);
        neuroUtils = new Neuro_Utils(this);

        bindViews();
        setupToolbar();
        activityContext = this;

        Typeface myTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/OpenSansRegular.ttf");
        tilPhoneNumber.setTypeface(myTypeface);
        tilEmailId.setTypeface(myTypeface);
        tilPhoneNumber.getEditText().setTypeface(myTypeface);
        tilEmailId.getEditText().setTypeface(myTypeface);

        // Clears any email left in the static field by an earlier instance, then prefills it from
        // the "patientID" extra if one was passed.
        email = null;
        tilEmailId.getEditText().setText("");
        Bundle bundle0 = getIntent().getExtras();
        if (bundle0 != null) {
            email = bundle0.getString("patientID");
        }

        // Apply the typeface to the floating hint text via the private collapsing text helper
        try {
            // Reflection reaches the private paint that draws each floating hint. If the support
            // library names these fields differently, the exception is caught and the hints keep
            // their default font.
            Field typefaceField_tilemail = tilEmailId.getClass().getDeclaredField("mCollapsingTextHelper");
            Field typefaceField_contact = tilPhoneNumber.getClass().getDeclaredField("mCollapsingTextHelper");
            Field typefaceField_regId = tilRegistrationId.getClass().getDeclaredField("mCollapsingTextHelper");

            typefaceField_tilemail.setAccessible(true);
            typefaceField_contact.setAccessible(true);
            typefaceField_regId.setAccessible(true);
            Object object = typefaceField_tilemail.get(tilPhoneNumber);
            Object object_phone = typefaceField_contact.get(tilEmailId);
            Object object_regId = typefaceField_regId.get(tilRegistrationId);

            Field typeface_tilemail = object.getClass().getDeclaredField("mTextPaint");
            Field typeface_contact = object_phone.getClass().getDeclaredField("mTextPaint");
            Field typeface_regId = object_regId.getClass().getDeclaredField("mTextPaint");

            typeface_tilemail.setAccessible(true);
            typeface_contact.setAccessible(true);
            typeface_regId.setAccessible(true);
            TextPaint textPaint = (TextPaint) typeface_tilemail.get(object);
            textPaint.setTypeface(myTypeface);

            textPaint = (TextPaint) typeface_contact.get(object_phone);
            textPaint.setTypeface(myTypeface);

            textPaint = (TextPaint) typeface_regId.get(object_regId);
            textPaint.setTypeface(myTypeface);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both this link and the toolbar arrow open LoginActivity and finish this screen.
        backToLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                finish();
            }
        });

        // The field is prefilled only when the passed email is non-blank.
        tilEmailId.getEditText().setText(email != null && email.trim().length() > 0 ? email : "");

        EditText edittextEmail = tilEmailId.getEditText();
        if (edittextEmail != null) {
            edittextEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // The error is cleared as soon as non-blank text is typed. The format is
                    // checked again only on submit.
                    if (s != null && s.toString().trim().length() > 0) {
                        tilEmailId.setError(null);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }

        EditText edittextPhone = tilPhoneNumber.getEditText();
        if (edittextPhone != null) {
            edittextPhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    if (s != null && s.toString().trim().length() > 0) {
                        tilPhoneNumber.setError(null);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The values are stored in the static fields so that onPostExecute can persist
                // them once the server returns 200.
                RegisterActivity.email = tilEmailId.getEditText().getText().toString().trim();
                RegisterActivity.phoneNumber = tilPhoneNumber.getEditText().getText().toString().trim();
                registrationId = tilRegistrationId.getEditText().getText().toString().trim();

                // Checks run in order: email blank, email format, phone blank, phone format. Only
                // the first failure is shown. A non-null setError message turns error display back
                // on after setErrorEnabled(false).
                if (email.isEmpty()) {
                    tilEmailId.setErrorEnabled(false);
                    tilEmailId.setError("Can't be blank");
                }else if(!Neuro_Utils.isValidEmail(email)){
                    tilEmailId.setErrorEnabled(false);
                    tilEmailId.setError("Email should be in proper format");
                } else if (!phoneNumber.isEmpty()) {
                    if (ValidateFields.validMobileNumber(phoneNumber)) {
                        tilPhoneNumber.setError(null);
                        tilEmailId.setError(null);

                        try {
                            if (Neuro_Utils.isInternetAvailable(RegisterActivity.this)) {
                                // Disabling submit blocks duplicate requests. Every non-200
                                // outcome in onPostExecute enables it again.
                                submitButton.setEnabled(false);
                                String url;
                                JSONObject jsonObject = new JSONObject();

                                // Registration posts email, phone and regno to register_forgot.
                                // Reset posts only email and phone to set_change_password. Both
                                // use the same base URL.
                                if (flowType == 0) {
                                    url = getResources().getString(R.string.base_url_local_dv2)
                                            + getResources().getString(R.string.register_forgot);
                                    try {
                                        jsonObject.put("email", email);
                                        jsonObject.put("phone", phoneNumber);
                                        jsonObject.put("regno", registrationId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    url = getResources().getString(R.string.base_url_local_dv2)
                                            + getResources().getString(R.string.set_change_password);
                                    try {
                                        jsonObject.put("email", email);
                                        jsonObject.put("phone", phoneNumber);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                RegisterActivity.this.sendRequest(url, jsonObject);
                            } else {
                                // When there is no connection, no request is made and the button
                                // stays enabled.
                                Neuro_Utils.showSnackBar(coordinatorLayout, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        tilPhoneNumber.setErrorEnabled(false);
                        tilPhoneNumber.setError("Should be in proper format");
                    }
                } else {
                    tilPhoneNumber.setErrorEnabled(false);
                    tilPhoneNumber.setError("Can't be blank");
                }
            }
        });

        // This runs after the listeners are installed. That works because the submit handler reads
        // flowType only when it is clicked.
        Bundle bundle1 = this.getIntent().getExtras();
        if (bundle1 != null) {
            String strtext = bundle1.getString("myKey");
            if (strtext != null) {
                if (strtext.equals("Register")) {
                    flowType = 0;
                    toolbarTitle.setText("Register");
                    submitButton.setText("Generate OTP");
                    bottomTagLayout.setVisibility(View.VISIBLE);
                    tilRegistrationId.setVisibility(View.VISIBLE);
                } else if (strtext.equals("Forgot")) {
                    // Reset hides the registration field, and its value is not put in that flow's
                    // payload.
                    flowType = 1;
                    toolbarTitle.setText("Reset Password");
                    submitButton.setText("Generate OTP");
                    bottomTagLayout.setVisibility(View.VISIBLE);
                    tilRegistrationId.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The navigation arrow behaves like the back-to-login link instead of finishing back to the
     * previous activity.
     */
    public void setupToolbar() {

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    /**
     * Must run after setContentView. It looks up the views that are not annotated for ButterKnife.
     */
    public void bindViews() {
        tilEmailId = findViewById(R.id.til_email_id);
        tilPhoneNumber = findViewById(R.id.til_phonenumber);
        backToLoginText = findViewById(R.id.textview_backtologin);
        submitButton = findViewById(R.id.button_registersubmit);
        toolbarTitle = findViewById(R.id.toolbar_title);
        bottomTagLayout = findViewById(R.id.linear_bottom_tag);
        coordinatorLayout = findViewById(R.id.coordinator_register);
    }
}
