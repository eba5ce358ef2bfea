/*
 * Wraps one private SharedPreferences file behind typed getters and setters, one per fixed key.
 * Each setter writes with apply, which updates the in-memory values at once and saves to disk in
 * the background. Each getter returns its default when nothing is stored.
 */
package com.galsavel.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session and settings, in the SharedPreferences named Neuro_Utils.PrefName.
 */
public class PrefUtils {
    /**
     * LOGIN_MODE is stored as a boolean and SORT_ORDER as an int. Reading either with getString
     * would throw ClassCastException, so only the other, string keys go through put.
     */
    private static final String LOGIN_MODE = "login_mode";
    private static final String EMAIL_ID = "email_id";
    private static final String PASSWORD = "password";
    private static final String BASE_CODE = "base_code";
    private static final String USER_DATA = "user_data";
    private static final String FCM_TOKEN = "fcm_token";
    private static final String MOBILE_NUMBER = "mobile_number";
    private static final String SORT_ORDER = "sort_order";
    private static final String LAST_LOADING_DATE = "last_loading_date";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Neuro_Utils.PrefName, Context.MODE_PRIVATE);
    }

    /**
     * Shared by the string setters, so each call opens its own editor and applies one key.
     */
    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean isUserLogin(Context context) {
        // False until setUserLoginMode(true) runs, and false again after clearPreferences.
        return prefs(context).getBoolean(LOGIN_MODE, false);
    }

    public static void setUserLoginMode(boolean loggedIn, Context context) {
        prefs(context).edit().putBoolean(LOGIN_MODE, loggedIn).apply();
    }

    public static String getEmailId(Context context) {
        // Email, password, mobile number and last loading date default to "". Base code, user data
        // and FCM token default to null, so callers test those for null.
        return prefs(context).getString(EMAIL_ID, "");
    }

    public static void setEmailId(Context context, String email) {
        put(context, EMAIL_ID, email);
    }

    public static String getPassword(Context context) {
        return prefs(context).getString(PASSWORD, "");
    }

    public static void setPassword(Context context, String password) {
        put(context, PASSWORD, password);
    }

    public static String getBaseCode(Context context) {
        return prefs(context).getString(BASE_CODE, null);
    }

    public static void setBaseCode(Context context, String baseCode) {
        put(context, BASE_CODE, baseCode);
    }

    public static String getUserdata(Context context) {
        return prefs(context).getString(USER_DATA, null);
    }

    public static void setUserdata(Context context, String userData) {
        put(context, USER_DATA, userData);
    }

    public static String getFcmToken(Context context) {
        return prefs(context).getString(FCM_TOKEN, null);
    }

    public static void setFcmToken(Context context, String token) {
        put(context, FCM_TOKEN, token);
    }

    public static String getPrefMobileNumber(Context context) {
        return prefs(context).getString(MOBILE_NUMBER, "");
    }

    public static void setPrefMobileNumber(Context context, String number) {
        put(context, MOBILE_NUMBER, number);
    }

    public static int getSortOrder(Context context) {
        // Defaults to 0 when no order was saved.
        return prefs(context).getInt(SORT_ORDER, 0);
    }

    public static void setSortOrder(Context context, int sortOrder) {
        prefs(context).edit().putInt(SORT_ORDER, sortOrder).apply();
    }

    public static String getLastLoadingDate(Context context) {
        return prefs(context).getString(LAST_LOADING_DATE, "");
    }

    public static void setLastLoadingDate(Context context, String date) {
        put(context, LAST_LOADING_DATE, date);
    }

    /**
     * Removes every key at once, including the login flag and the FCM token.
     */
    public static void clearPreferences(Context context) {
        prefs(context).edit().clear().apply();
    }
}
