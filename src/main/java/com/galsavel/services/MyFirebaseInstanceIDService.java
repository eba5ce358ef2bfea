/*
 * Receives notice that the device's push-messaging token has changed and records the new token
 * locally as not yet uploaded. It then hands the upload to CallApi, which marks the stored record
 * as updated once the server accepts it. Together the two services keep a flag that shows whether
 * the current token has reached the server.
 */
package com.galsavel.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.galsavel.utility.Neuro_Utils;
import com.galsavel.utility.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG =
            MyFirebaseInstanceIDService.class.getSimpleName();
    String token = "";
    Neuro_Utils utils;
    Context context;

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // The new token may be null, in which case CallApi stops before any upload.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        utils = new Neuro_Utils(this);
        context = this;
        token = refreshedToken;

        /*
         * Store the new token as not yet uploaded, then hand it to CallApi for upload.
         */
        JSONObject mObj = new JSONObject();
        Log.e(TAG, "onTokenRefresh: token refreshed");
        try {
            // Stored as a JSON record holding the token and "updated" false, which is the state
            // CallApi later flips to true.
            mObj.put("token", refreshedToken);
            mObj.put("updated", false);
            PrefUtils.setFcmToken(context, mObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, CallApi.class);
        intent.putExtra("api_name", "update_token");
        intent.putExtra("token", refreshedToken);
        // Work is queued under CallApi.JOB_ID with "api_name" set to "update_token", the only
        // request CallApi acts on.
        CallApi.enqueueWork(this, CallApi.class, CallApi.JOB_ID, intent);
    }


}
