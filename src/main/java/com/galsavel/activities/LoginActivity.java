/*
 * Runs the login screen: it checks the typed email and password, posts the AES-encrypted
 * credentials on a background thread, and on an HTTP 200 decrypts the reply into a user model. The
 * user model is stored in preferences, the push token is sent through a queued CallApi job, and
 * the dashboard opens. The email and password fields are filled by the login button handler and
 * then read by performLogin and encodeCredentials. onCreate must bind the views and create
 * neuroUtils before any of that runs. Any failed request shows a snackbar instead.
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
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.firebase.iid.FirebaseInstanceId;
import com.galsavel.R;
import com.galsavel.pojo.UserDataModel;
import com.galsavel.services.CallApi;
import com.galsavel.utility.ApiClient;
import com.galsavel.utility.Neuro_Utils;
import com.galsavel.utility.PrefUtils;
import com.galsavel.utility.StaticData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen activity; state kept in fields is shared between the click handler, the background
 * task and the token sync.
 */
public class LoginActivity extends BaseActivity {

    private TextInputLayout emailInputLayout;
    private TextInputLayout passwordInputLayout;
    private TextView registerText;
    private TextView forgotPasswordText;
    Button loginButton;
    /**
     * Set from the trimmed edit text contents on each login click; read on the background thread
     * and by encodeCredentials, which needs both to be non-null.
     */
    String email = null;
    String password = null;
    String responseData = null;
    /**
     * Holds the decrypted JSON of the most recent successful response; reset to null before each
     * parse so a failed parse is detectable.
     */
    JSONObject userData = null;
    Snackbar snackbar = null;
    Context context;
    CoordinatorLayout coordinatorLayout;
    Neuro_Utils neuroUtils;
    private String TAG = getClass().getName();
    /**
     * Captured from Firebase in onCreate; may be null, and syncFcmToken may later replace it with
     * a fresh value.
     */
    private String fcmToken;
    /**
     * Both loaded from preferences by syncFcmToken; the token update is only queued when neither
     * is null.
     */
    String emailId = null;
    String baseCode = null;


    /**
     * Starts an AsyncTask that takes no arguments, because the url comes in through the final
     * parameter. The task's result map holds "code" and "response", and a null result stands for
     * any failure.
     */
    @SuppressLint("StaticFieldLeak")
    public void performLogin(final String url) {
        new AsyncTask<String, String, HashMap<String, String>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog is hidden in both branches of onPostExecute, so every
                // outcome removes it.
                neuroUtils.showDialog();
            }

            @Override
            protected HashMap<String, String> doInBackground(String... params) {
                try {
                    if (encodeCredentials() != null && encodeCredentials().length() > 0) {
                        // The base code is written to preferences before the request, so it stays
                        // stored even when the login then fails.
                        PrefUtils.setBaseCode(LoginActivity.this, encodeCredentials());
                        // The request body is the AES-encrypted "email:password" using the key
                        // from string resources, not the Base64 form.
                        Response response = ApiClient.post(url
                                , Neuro_Utils.encryptAES(
                                        email + ":" + password,
                                        getString(R.string.app_specific_AES_key)));
                        if (response != null) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            // The status is stored as a string so the switch in onPostExecute can
                            // match literals such as "200".
                            hashMap.put("code", "" + response.code());
                            // The response body is read here on the background thread, since
                            // OkHttp lets a body be consumed only once.
                            hashMap.put("response", response.body().string());
                            return hashMap;
                        } else {
                            return null;
                        }
                    } else {
                        return null;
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
                // Every caught exception is printed and ends here, and onPostExecute then shows
                // the generic snackbar for this null.
                return null;
            }

            @Override
            protected void onPostExecute(HashMap<String, String> stringStringHashMap) {
                super.onPostExecute(stringStringHashMap);
                if (stringStringHashMap != null) {
                    neuroUtils.hideDialog();
                    // Only 200, 400 and 403 get their own handling; any other status falls to the
                    // generic message.
                    switch (stringStringHashMap.get("code")) {
                        case "200":
                            Neuro_Utils.displayToast(LoginActivity.this, "Login Successful");
                            responseData = stringStringHashMap.get("response");
                            if (responseData != null) {
                                userData = null;
                                try {
                                    // The body is decrypted with the same resource key that
                                    // encrypted the request, then parsed as JSON; any failure
                                    // leaves userData null.
                                    String responseString = Neuro_Utils.decryptAES(
                                            responseData,
                                            getString(R.string.app_specific_AES_key)
                                    );
                                    userData = new JSONObject(responseString);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (UnsupportedOperationException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (userData == null) {
                                    // Breaking out of the switch here leaves the user on this
                                    // screen with no login flag set.
                                    Neuro_Utils.showSnackBar(coordinatorLayout, StaticData.OOPS_STRING, Snackbar.LENGTH_INDEFINITE);
                                    break;
                                }

                                // Converts the JSON through its string form into the model, which
                                // is serialised back to JSON for storage below.
                                UserDataModel userDataModel = new Gson().fromJson(userData.toString(), UserDataModel.class);
                                if (userDataModel != null) {
                                    emailInputLayout.setError(null);
                                    passwordInputLayout.setError(null);
                                    // syncFcmToken reads the email and base code back from
                                    // preferences, so these writes must come before it is called.
                                    PrefUtils.setPassword(LoginActivity.this, password);
                                    PrefUtils.setEmailId(LoginActivity.this, email);
                                    PrefUtils.setUserLoginMode(true, LoginActivity.this);
                                    PrefUtils.setUserdata(LoginActivity.this, new Gson().toJson(userDataModel));
                                    syncFcmToken();
                                    startActivity(new Intent(LoginActivity.this, DashboardActivity.class));
                                    // Finishing removes the login screen from the back stack once
                                    // the dashboard starts.
                                    finish();
                                }
                            }
                            break;
                        // A 400 and a 403 are handled the same way: the body, with its double
                        // quotes removed, is shown as the message.
                        case "400":
                            if (stringStringHashMap.get("response") != null) {
                                String responseString = Neuro_Utils.removeDoubleQuotes(stringStringHashMap.get("response"));
                                Neuro_Utils.showSnackBar(coordinatorLayout, responseString, Snackbar.LENGTH_INDEFINITE);
                            } else {
                                Neuro_Utils.showSnackBar(coordinatorLayout, StaticData.OOPS_STRING, Snackbar.LENGTH_INDEFINITE);
                            }
                            break;
                        case "403":
                            if (stringStringHashMap.get("response") != null) {
                                String responseString = Neuro_Utils.removeDoubleQuotes(stringStringHashMap.get("response"));
                                Neuro_Utils.showSnackBar(coordinatorLayout, responseString, Snackbar.LENGTH_INDEFINITE);
                            } else {
                                Neuro_Utils.showSnackBar(coordinatorLayout, StaticData.OOPS_STRING, Snackbar.LENGTH_INDEFINITE);
                            }
                            break;
                        default:
                            Neuro_Utils.showSnackBar(coordinatorLayout, StaticData.OOPS_STRING, Snackbar.LENGTH_INDEFINITE);
                            break;
                    }
                } else {
                    // A null result means an error, an empty credential or no response, and all of
                    // these give the same generic snackbar.
                    neuroUtils.hideDialog();
                    Neuro_Utils.showSnackBar(coordinatorLayout, StaticData.OOPS_STRING, Snackbar.LENGTH_INDEFINITE);
                }


            }
        }.execute();
    }

    /**
     * Must run after setContentView, because every later view access in this class uses these
     * fields.
     */
    public void bindViews() {
        emailInputLayout = findViewById(R.id.til_email_id);
        passwordInputLayout = findViewById(R.id.til_password);
        registerText = findViewById(R.id.textView_Clickhere);
        forgotPasswordText = findViewById(R.id.textview_forgotpassword);
        loginButton = findViewById(R.id.button_login);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
    }


    /**
     * Requires email and password to be non-null and returns "" when either is empty.
     * Base64.DEFAULT ends the output with a newline, which trim removes, so the stored base code
     * has no trailing line break.
     */
    public String encodeCredentials() {
        byte[] data = null;
        String base64_encoded_data = "";

        if (email.length() > 0 &&
                password.length() > 0) {

            String user_password_string = email + ":" + password;
            try {
                data = user_password_string.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            base64_encoded_data = Base64.encodeToString(data, Base64.DEFAULT).trim();

        }

        return base64_encoded_data;
    }

    /**
     * Branches on whether preferences already hold a token. With none stored, the token captured
     * in onCreate is saved, or the method returns if it is null. Otherwise a fresh token is
     * fetched from Firebase and overwrites the stored one. Either path queues an update only when
     * the network is up and both the email and the base code are stored.
     */
    private void syncFcmToken() {
        emailId = PrefUtils.getEmailId(context);
        baseCode = PrefUtils.getBaseCode(context);
        if (PrefUtils.getFcmToken(context) == null) {
            if (fcmToken == null) {
                return;
            }
            PrefUtils.setFcmToken(context, fcmToken);
            try {

                if (Neuro_Utils.isInternetAvailable(context)) {
                    if (emailId != null && baseCode != null) {
                        // The update URL is the base URL resource followed by the update_fcm_token
                        // path.
                        String url = getResources().getString(R.string.base_url_local_dv2) +
                                getResources().getString(R.string.update_fcm_token);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("Email", emailId);
                        jsonObject.put("FCMToken", fcmToken);
                        startTokenUpdate(url, jsonObject);


                    }
                } else {
                    Log.e("SPLASH_INTERNET:", "internet not available");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // getToken is called again on the next line rather than reused, so the checked value
            // and the saved value come from separate calls.
            if (FirebaseInstanceId.getInstance().getToken() == null)
                return;
            else {
                fcmToken = FirebaseInstanceId.getInstance().getToken();
                PrefUtils.setFcmToken(context, fcmToken);
                try {

                    if (Neuro_Utils.isInternetAvailable(context)) {
                        if (emailId != null && baseCode != null) {
                            String url = getResources().getString(R.string.base_url_local_dv2) +
                                    getResources().getString(R.string.update_fcm_token);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("Email", emailId);
                            jsonObject.put("FCMToken", fcmToken);
                            startTokenUpdate(url, jsonObject);
                            Log.e("URL", url);
                        }
                    } else {
                        Log.e("SPLASH_INTERNET:", "internet not available");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Puts only the api name and the current fcmToken field on the intent as extras; the url and
     * jsonObject arguments are not read in this method.
     */
    private void startTokenUpdate(String url, JSONObject jsonObject) {
        Intent tokenDataIntent;
        tokenDataIntent = new Intent(LoginActivity.this, CallApi.class);
        tokenDataIntent.putExtra("api_name", "update_token");
        tokenDataIntent.putExtra("token", fcmToken);

        // Hands the work to CallApi as a JobIntentService-style job under its fixed JOB_ID.
        CallApi.enqueueWork(this, CallApi.class, CallApi.JOB_ID, tokenDataIntent);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //making status bar transparent
        setTheme(R.style.AppTheme_ForTransparent_status);
        setContentView(R.layout.activity_login);


        // context must be set before syncFcmToken runs, because that method uses it for every
        // preference and network check.
        context = this;
        bindViews();


        Bundle bundle = getIntent().getExtras();

        // A caller can prefill the email field through the "email" extra.
        if (bundle != null) {
            String emailId = bundle.getString("email").trim();
            emailInputLayout.getEditText().setText(emailId);
        }

        // This can be null until Firebase has issued a token, which makes the first branch of
        // syncFcmToken return early.
        fcmToken = FirebaseInstanceId.getInstance().getToken();
        // Created here so the dialog helper exists before any click can start performLogin.
        neuroUtils = new Neuro_Utils(LoginActivity.this);


        // The same asset font is applied to both layouts and their edit texts; the hint font is
        // handled separately below.
        Typeface quickFont = Typeface.createFromAsset(getAssets(), "fonts/OpenSansRegular.ttf");
        passwordInputLayout.setTypeface(quickFont);
        emailInputLayout.setTypeface(quickFont);
        passwordInputLayout.getEditText().setTypeface(quickFont);
        emailInputLayout.getEditText().setTypeface(quickFont);

        // reflection is used to change the hint typeface
        try {
            // The hint text is drawn by the private helper object and its private TextPaint, so
            // reflection is used to reach them. If any field lookup fails, the exception is
            // swallowed and the hints keep their default font.
            Field f_Email = emailInputLayout.getClass().getDeclaredField("mCollapsingTextHelper");
            Field f_password = passwordInputLayout.getClass().getDeclaredField("mCollapsingTextHelper");
            f_Email.setAccessible(true);
            f_password.setAccessible(true);
            Object objPassword = f_Email.get(passwordInputLayout);
            Object objEmail = f_password.get(emailInputLayout);
            Field f_tf_Password = objPassword.getClass().getDeclaredField("mTextPaint");
            Field f_tf_Email = objEmail.getClass().getDeclaredField("mTextPaint");
            f_tf_Password.setAccessible(true);
            f_tf_Email.setAccessible(true);
            ((TextPaint) f_tf_Password.get(objPassword)).setTypeface(quickFont);
            ((TextPaint) f_tf_Email.get(objEmail)).setTypeface(quickFont);
        } catch (Exception e) {
            //reflection error
        }


        EditText emailEditText = emailInputLayout.getEditText();
        if (emailEditText != null) {
            emailEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // The email error clears only once the trimmed text is non-blank, while the
                    // password error below clears on any character, spaces included.
                    if (charSequence != null && charSequence.toString().trim().length() > 0) {
                        emailInputLayout.setError(null);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        EditText passwordEditText = passwordInputLayout.getEditText();
        if (passwordEditText != null) {
            passwordEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (charSequence != null && charSequence.toString().length() > 0) {
                        passwordInputLayout.setError(null);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //Validation
                email = emailInputLayout.getEditText().getText().toString().trim();
                // The checks run in order and stop at the first failure. For example, an email
                // "abc" with an empty password shows only the email format error.
                password = passwordInputLayout.getEditText().getText().toString().trim();


                if (email.isEmpty()) {
                    emailInputLayout.setErrorEnabled(false);
                    emailInputLayout.setError("Can't be blank");
                } else if (!Neuro_Utils.isValidEmail(email)) {
                    emailInputLayout.setErrorEnabled(false);
                    emailInputLayout.setError("Email should be in proper format");
                } else if (password.isEmpty()) {
                    passwordInputLayout.setErrorEnabled(false);
                    passwordInputLayout.setError("Can't be blank");
                } else if (password.contains(" ")) {
                    passwordInputLayout.setErrorEnabled(false);
                    passwordInputLayout.setError("Space is not allowed");
                } else {

                    // This is the last check; when it fails, the password_length_error resource is
                    // shown instead of a request.
                    if (Neuro_Utils.isValidPassword(password)) {

                        passwordInputLayout.setError(null);
                        emailInputLayout.setError(null);

                        // The login URL is the base URL resource followed by the login path.
                        String url = getResources().getString(R.string.base_url_local_dv2)
                                + getResources().getString(R.string.login);

                        try {
                            // When there is no connection, the snackbar overload taking 0 is shown
                            // and no request is started.
                            if (!Neuro_Utils.isInternetAvailable(LoginActivity.this)) {
                                Neuro_Utils.showSnackBar(coordinatorLayout, 0);
                            } else {
                                performLogin(url);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {

                        passwordInputLayout.setError(getResources().getString(R.string.password_length_error));
                    }


                }

            }
        });

        // The register and forgot password links both open RegisterActivity. The "myKey" extra,
        // set to "Register" or "Forgot", tells them apart, and each link finishes this screen.
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("myKey", "Register");
                startActivity(intent);
                finish();
            }
        });


        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("myKey", "Forgot");
                startActivity(intent);
                finish();
            }
        });


    }
}
