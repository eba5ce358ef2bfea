/*
 * Uploads the device's push-messaging token to the server in the background. Work arrives in
 * onHandleWork as an intent that names the "update_token" request. onHandleWork checks the token,
 * the stored email and the base code, builds the upload URL and calls postApiRequest.
 * postApiRequest reads the stored user data, encrypts the token with that user's AES key and posts
 * it. On a 200 the token is saved in preferences and marked as updated; on a 403 the session token
 * is refreshed and stored, and the upload is tried once more. postApiRequest reads the context
 * field, which onHandleWork sets first.
 */
package com.galsavel.services;

import okhttp3.Response;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.google.gson.Gson;
import com.galsavel.R;
import com.galsavel.pojo.UserDataModel;
import com.galsavel.utility.ApiClient;
import com.galsavel.utility.Neuro_Utils;
import com.galsavel.utility.PrefUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background service that uploads the FCM token to the server.
 */
public class CallApi extends JobIntentService {
    /**
     * Job ID under which MyFirebaseInstanceIDService enqueues work for this class;
     * JobIntentService requires one unchanging ID for all work sent to the same service.
     */
    public static final int JOB_ID = 1001;
    /**
     * Set to this service at the start of onHandleWork. postApiRequest reads preferences through
     * it, so it is null before then.
     */
    Context context;
    Neuro_Utils utils;

    /**
     * Posts the encrypted token and maps the HTTP status to a return value: 200, 400, 403, 404 and
     * 500 come back unchanged, and any other status comes back as 0. It also returns 0 without
     * sending anything when no base code is stored, and when any exception is thrown, so callers
     * cannot tell a failure from an unlisted status. Each call reads the session token fresh from
     * stored user data, which lets the 403 retry in onHandleWork pick up a refreshed token.
     */
    public int postApiRequest(String strLink, JSONObject params, String token) {
        try {
            if (PrefUtils.getBaseCode(context) != null) {
                UserDataModel userResponse = new Gson().fromJson(PrefUtils.getUserdata(context), UserDataModel.class);
                // The token is encrypted with the AES key from the stored user data, and the
                // user's session token is passed as the third argument.
                Response response = ApiClient.post(strLink, Neuro_Utils.encryptAES(token,userResponse.getAeskey()),userResponse.getToken());
                HashMap<String, String> responseData = new HashMap();
                String code = response.code() + "";
                responseData.put("response", response.body().string());

                if (code.equalsIgnoreCase("200")) {
                    Log.e("Token", "Token Updated Successfully");
                    return 200;
                } else if (code.equalsIgnoreCase("403")){
                   Log.e("RES_CODE:","403");
                   return 403;

                } else if( code.equalsIgnoreCase("404")){
                    Log.e("RES_CODE:","404");
                    return 404;

                }else if( code.equalsIgnoreCase("500")){
                    Log.e("RES_CODE:","500");
                    return 500;

                }else if( code.equalsIgnoreCase("400")){
                    Log.e("RES_CODE:","400");
                    return 400;

                }else{
                    return 0;

                }

            }

        }catch(IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException | KeyManagementException e){
            e.printStackTrace();
            Log.e("CallapiToken:","Error");
        }catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }




    // Handles the "update_token" request: uploads the FCM token, refreshing the session token once on 403.
    @Override
    protected void onHandleWork(@NonNull final Intent intent) {

        utils = new Neuro_Utils(this);
        context = this;


        // Only the "update_token" request is handled. An intent without this extra, or with
        // another name, does nothing.
        if (intent.getStringExtra("api_name") != null &&
                intent.getStringExtra("api_name").equals("update_token")) {

            String emailId = PrefUtils.getEmailId(context);
            String baseID = PrefUtils.getBaseCode(context);
            String refreshToken = intent.getStringExtra("token");

            // This check and the two below stop the work, logging which value is missing, when the
            // token, the stored email or the base code is null or only whitespace.
            if (refreshToken == null || refreshToken.trim().length() == 0) {
                Log.e("BASE", "refresh token id not available " + refreshToken);
                return;
            }

            if (emailId == null || emailId.trim().length() == 0) {
                Log.e("BASE", "patient id not available " + emailId);
                return;
            }

            if (baseID == null || baseID.trim().length() == 0) {
                Log.e("BASE", "base id not available " + baseID);
                return;
            }

            try{


                if (refreshToken != null) {

                    if (Neuro_Utils.isInternetAvailable(context)) {


                            if(baseID!=null) {
                                // The upload URL is the base URL resource followed by the
                                // token-update path resource.
                                String url = getResources().getString(R.string.base_url_local_dv2)+
                                        getResources().getString(R.string.update_fcm_token);
                                JSONObject params = new JSONObject();
                                params.put("Email", emailId);
                                params.put("FCMToken", refreshToken);

                                // postApiRequest receives the plain token and encrypts it itself.
                                int resCode = postApiRequest(url,params,refreshToken);

                                // Rewrites the stored token record with "updated" true for the
                                // same token. This replaces the "updated" false entry written by
                                // MyFirebaseInstanceIDService.
                                if(resCode==200){
                                    Log.e("tokenupdate:", "sucessfully");

                                    JSONObject mObj = new JSONObject();
                                    try {
                                        mObj.put("token", refreshToken);
                                        mObj.put("updated", true);
                                        PrefUtils.setFcmToken(context, mObj.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else if(resCode==403){
                                  // A 403 is treated as an expired session: a new session token is
                                  // fetched, written into the stored user data, and the upload is
                                  // repeated once. The retry carries the new session token because
                                  // postApiRequest rereads the user data from preferences. Any
                                  // result other than 200 on the retry leaves the stored record
                                  // marked as not updated.
                                  UserDataModel  userdata = new Gson().fromJson(PrefUtils.getUserdata(context), UserDataModel.class);
                                    String refreshTokennew =  Neuro_Utils.refreshToken(context);

                                    userdata.setToken(refreshTokennew);
                                    PrefUtils.setUserdata(context, new Gson().toJson(userdata));
                                    int resCodeNew = postApiRequest(url,params,refreshToken);
                                    if (resCodeNew==200){

                                        JSONObject mObj = new JSONObject();
                                        try {
                                            mObj.put("token", refreshToken);
                                            mObj.put("updated", true);
                                            PrefUtils.setFcmToken(context, mObj.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                }

                            }

                    } else {
                        Log.e("tokenupdate:", "internet not available ");
                    }
                }else{
                    Log.e("CallApiService", "onHandleIntent:Token not updated " + refreshToken);
                }

            }catch (Exception e){
                // Exceptions thrown while building the JSON parameters or refreshing the session
                // end the work here and leave the stored record unchanged.
                e.printStackTrace();
            }
        }
    }
}
