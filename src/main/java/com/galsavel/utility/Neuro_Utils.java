/*
 * Gathers app-wide helpers: snackbar, toast and progress dialog display, input and password
 * checks, date parsing and formatting, cache file handling, AES string encryption, and token
 * refresh over the network. Most helpers are static and stand alone, but all snackbars share one
 * static field, so dismissSnackbar and each Dismiss action act on whichever bar was shown last.
 * Instance state holds the progress dialog that hideDialog closes after showDialog, and the cache
 * directory path that createFile and createTextFile set before building a File. Token refresh
 * chains encryptAES, a blocking HTTP post and decryptAES, then saves the token into the stored
 * user data and opens PdfActivity.
 */
package com.galsavel.utility;

import okhttp3.Response;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.annotation.Keep;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.android.gms.common.util.Base64Utils;
import com.google.gson.JsonParser;
import com.galsavel.R;
import com.galsavel.activities.PdfActivity;
import com.galsavel.listener.ResultCallback;
import com.galsavel.pojo.UserDataModel;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class Neuro_Utils {
    /**
     * Name of the runtime class, used as the log tag in the file and cache helpers.
     */
    public String TAG = getClass().getName();
    /**
     * Cache directory path, set by createInternalStorageDirectory and read right after by
     * createFile and createTextFile to build the file path.
     */
    private String outputPath;
    /**
     * Last File built by createFile or createTextFile; only the File object is made there, nothing
     * is written to disk.
     */
    private File tempFile = null;
    /**
     * Shared by every showSnackBar variant and by dismissSnackbar; each show replaces it, so only
     * the most recent bar can be dismissed through it.
     */
    static Snackbar snackbar;
    /**
     * Progress dialog from the latest showDialog call; a second showDialog replaces the reference,
     * so hideDialog then closes only the newer one.
     */
    Dialog dialog;
    /**
     * Context given to the constructor, used by the no-argument showDialog.
     */
    Context context;
    /**
     * Static, so one value is shared by all instances; every constructor call resets it to false.
     */
    static boolean finishthisActivity;
    /**
     * displayToast checks this before showing anything; when it holds a toast, that toast is
     * cancelled instead of a new one being shown.
     */
    public static Toast toast;
    public static final String PrefName = "NEUROEQUILIBRIUMAPP";

    public Neuro_Utils(Context context1) {

        context = context1;
        // Resets the shared static flag, so building any instance affects all the others.
        finishthisActivity = false;
    }

    /**
     * It is used to close snack bar
     */
    public static void dismissSnackbar() {
        // The null check covers calls made before any snackbar has been shown.
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * It is used to display snack bar
     *
     * @param layout
     */
    public static void showSnackBar(final CoordinatorLayout layout, int duration) {
        // The duration argument is not read here; LENGTH_INDEFINITE keeps the bar up until its
        // DISMISS action or dismissSnackbar closes it.
        snackbar = Snackbar.make(layout, "No Internet Connection", Snackbar.LENGTH_INDEFINITE);
        View sbView = snackbar.getView();
        // The cast requires the layout's parent to give it FrameLayout.LayoutParams; any other
        // parent type throws ClassCastException here. Setting gravity BOTTOM and reapplying the
        // params pins the coordinator, and with it the bar, to the bottom of that parent.
        android.widget.FrameLayout.LayoutParams sbViewParams = (android.widget.FrameLayout.LayoutParams) layout.getLayoutParams();
        sbViewParams.gravity = Gravity.BOTTOM;
        layout.setLayoutParams(sbViewParams);
        // Looks up the snackbar's own message TextView by the id Snackbar uses for it, so the text
        // can be forced to white.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.setAction("DISMISS",new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads the static field at click time, so it dismisses whichever bar
                // is current then, which may not be the one it was attached to.
                if (snackbar != null) {
                    snackbar.dismiss();
                }
            }
        });
        snackbar.show();
    }

    /**
     * It is used to display snack bar
     *
     * @param layout
     */
    public static void showSnackBar(CoordinatorLayout layout, int duration, int value) {
        // This variant honours the duration and shows a fixed slow-connection message; the value
        // argument only selects this overload and is not read.
        snackbar = Snackbar.make(layout, "Oops! slow or no internet connection.", duration);
        snackbar.setAction("DISMISS", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snackbar != null) {
                    snackbar.dismiss();
                }
            }
        });
        // Red action text sets the DISMISS button apart from the white message text set below.
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        android.widget.FrameLayout.LayoutParams sbViewParams = (android.widget.FrameLayout.LayoutParams) layout.getLayoutParams();
        sbViewParams.gravity = Gravity.BOTTOM;
        layout.setLayoutParams(sbViewParams);
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * It is used to display snack bar
     *
     * @param layout
     */
    public static void showSnackBar(final CoordinatorLayout layout, String message, int duration) {
        snackbar = Snackbar.make(layout, message,duration);
        View sbView = snackbar.getView();
        android.widget.FrameLayout.LayoutParams sbViewParams = (android.widget.FrameLayout.LayoutParams) layout.getLayoutParams();
        sbViewParams.gravity = Gravity.BOTTOM;
        layout.setLayoutParams(sbViewParams);
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        // Short bars get no Dismiss action; any other duration, such as LENGTH_LONG or
        // LENGTH_INDEFINITE, gets one so the user can close the bar early.
        if (duration != Snackbar.LENGTH_SHORT) {
            snackbar.setAction("Dismiss", new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    // The static field was assigned above before the bar is shown, and nothing in
                    // this class sets it back to null, so this call has no null check.
                    snackbar.dismiss();
                }
            });
        }
        snackbar.show();
    }

    /**
     * It is used to check string is valid or not
     *
     * @param target
     * @return
     */
    public static final boolean isValidEmail(CharSequence target) {
        // Null or empty input is rejected first, so the platform email pattern only runs on
        // non-empty text and must match the whole sequence.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    /**
     * It is used to show custom toast
     *
     * @param context
     * @param message
     */
    public static void displayToast(Context context, String message) {
        // When the static field holds a toast it is only cancelled and no message appears;
        // otherwise a new short toast is shown without being stored in the field.
        if (toast != null) {
            toast.cancel();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * It is used to convert DP to PX
     *
     * @param context
     * @param dp
     * @return
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Multiplies by the screen density and rounds: 16 dp at density 2.0 gives 32 px, and at
        // density 1.5 gives 24 px.
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * It is used to convert PX to DP
     *
     * @param context
     * @param px
     * @return
     */

    public static int pxToDp(Context context, int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Divides by the float density, so the result is rounded rather than truncated: 33 px at
        // density 2.0 is 16.5, which rounds to 17 dp.
        return Math.round(px / displayMetrics.density);
    }

    /**
     * It is used to remove all app notifications
     *
     * @param context
     */
    public static void clearNotifications(Context context) {
        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, with no filtering by tag or
        // id.
        notifManager.cancelAll();
    }

    /**
     * It is used to remove particular app notification
     *
     * @param context
     */
    public static void clearParticularNotifications(Context context, String packageName, String index) {

        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The if has no braces, so the whole version check below is the body of this null test;
        // with no manager nothing happens.
        if (notifManager != null)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // getActiveNotifications needs API 23 (M); older versions take the else branch,
                // which cancels all notifications instead of filtering.
                try {
                    StatusBarNotification[] notificationList = notifManager.getActiveNotifications();
                    for (StatusBarNotification notification : notificationList) {

                        // A notification is a candidate only when its tag equals packageName
                        // ignoring case; untagged ones are skipped.
                        if (notification.getTag() != null && notification.getTag().equalsIgnoreCase(packageName)) {
                            String groupKey = notification.getGroupKey();
                            if (groupKey != null) {
                                if (groupKey.length() > 0) {
                                    // The group key is split on ':' and its second field is
                                    // compared with index, ignoring case: a key of "x:7" with
                                    // index "7" cancels the notification. A non-empty key with no
                                    // ':' makes arg[1] throw, which the catch below logs, ending
                                    // the loop for the remaining notifications.
                                    String[] arg = groupKey.split(":");
                                    if (arg[1].equalsIgnoreCase(index)) {

                                        notifManager.cancel(notification.getTag(), notification.getId());
                                    }
                                }
                            } else {
                                // A matching tag with no group key is cancelled without any index
                                // check, while an empty group key cancels nothing.
                                notifManager.cancel(notification.getTag(), notification.getId());
                            }
                        }

                    }
                } catch (Throwable e) {
                    // Catches Throwable, so any failure while reading or cancelling inside the
                    // loop is only logged.
                    Log.w("NeuroUtils:Cancel", e);
                }
            } else {
                notifManager.cancelAll();
            }
    }


    /**
     * It is used to check internet is availble or not
     *
     * @param context
     * @return
     */
    public static boolean isInternetAvailable(Context context) {
        // getActiveNetworkInfo gives null when no network is active, which counts as offline.
        NetworkInfo info = (NetworkInfo) ((ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if (info == null) {
            return false;
        } else {
            // Both checks must pass: a network that is available but not yet connected still
            // returns false.
            if (info.isAvailable()) {
                if (info.isConnected()) {
                    return true;
                } else {
                    return false;
                }
            } else {

                return false;
            }
        }

    }

    /**
     * It is used to check particular app is running at front side or not
     *
     * @param context
     * @param cls
     * @return
     */
    public Boolean isActivityRunning(Context context, Class cls) {
        // Only the first task in the list is examined, and both version branches read that task's
        // top activity.
        ActivityManager activityManager = (ActivityManager) (context.getSystemService(context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningTaskInfo> services = activityManager.getRunningTasks(Integer.MAX_VALUE);
        try {
            boolean isActivityFound = false;

            String topActivityName = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // An empty task list makes get(0) throw, and the catch below turns that into
                // false.
                topActivityName = services.get(0).topActivity.getClassName();
            } else {
                topActivityName = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
            }

            // Compares the class's canonical name with the top activity's class name, ignoring
            // case; a class with no canonical name, such as an anonymous one, gives null, and the
            // resulting NullPointerException is caught and returns false.
            if (cls.getCanonicalName().equalsIgnoreCase(topActivityName)) {
                isActivityFound = true;
            }
            return isActivityFound;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * It is used to show dialog when background service is working
     */
    public void showDialog() {
        // Built on the context given to the constructor. The dialog cannot be cancelled by the
        // user, so hideDialog is the way to close it.
        dialog = new Dialog(context, R.style.NewDialog);
        dialog.setContentView(R.layout.progressview_dialog);
        final AVLoadingIndicatorView avi = dialog.findViewById(R.id.avi);
        // The loading animation in the layout is started before the dialog appears.
        avi.show();
        dialog.setCancelable(false);
        dialog.show();
    }

    public void showDialog(Context context1) {
        // Same steps as showDialog(), but the dialog is built on the context passed in rather than
        // the stored one; the dialog field is still replaced.
        dialog = new Dialog(context1, R.style.NewDialog);
        dialog.setContentView(R.layout.progressview_dialog);
        final AVLoadingIndicatorView avi = dialog.findViewById(R.id.avi);
        avi.show();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * It is used to hide dialog of background service is working.
     */
    public void hideDialog() {
        // The null check covers a call before any showDialog; dismissing does not clear the field,
        // so a repeat call just dismisses the same dialog again.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * It is used to get current date time in milisecond
     *
     * @return
     */
    public static long getCurrentDateTimeInMili() {
        Calendar cal = Calendar.getInstance();
        // Milliseconds since the epoch for the current moment; the calendar's time zone does not
        // change this value.
        return cal.getTimeInMillis();


    }

    /**
     * It is used to get current date time in format
     *
     * @return
     */
    public static String getCurrentDateTimeInFormat() {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        // Day-month-year then 24-hour time, in the default time zone and locale; the pattern has
        // no seconds, so two calls within the same minute return the same string.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        return dateFormat.format(date);
    }

    /**
     * It is used to create internal storage directory for caching document
     *
     * @param context
     */
    private void createInternalStorageDirectory(Context context) {
        // The folder sits under the app's cache directory; the mkdirs result is not checked, so
        // outputPath is set even if creation failed.
        File file = new File(context.getCacheDir() + File.separator + "NeuroDoc");
        if (!file.exists()) {
            file.mkdirs();
        }
        // createFile and createTextFile read outputPath right after this call, so this must run
        // first.
        outputPath = file.getPath();
    }

    public File createFile(String fileName, Context context1) {
        // Must run first so outputPath points at the cache folder before the path is built.
        createInternalStorageDirectory(context1);
        // The .pdf suffix is always appended, so callers pass the bare name: "report" becomes
        // "<cache>/NeuroDoc/report.pdf".
        fileName = fileName + ".pdf";
        // Only the File object is created; the file appears on disk when something writes to it,
        // such as writeToCache.
        tempFile = new File(outputPath + '/' + fileName);
        Log.e(TAG + "FilePath: ", outputPath + '/' + fileName);
        return tempFile;
    }

    public File createTextFile(String fileName, Context context1) {
        createInternalStorageDirectory(context1);
        // Same steps as createFile, with a .txt suffix instead of .pdf.
        fileName = fileName + ".txt";
        tempFile = new File(outputPath + '/' + fileName);
        Log.e(TAG + "FilePath: ", outputPath + '/' + fileName);
        return tempFile;
    }

    /**
     * It is used to check particular package is in background or not
     *
     * @param context
     * @return
     */
    public boolean isAppIsInBackground(Context context, Class clazz) {
        // The result is true when this app's package is found in the foreground, and false
        // otherwise; clazz is not read.
        boolean isInBackground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Above KitKat Watch (API 20) the check scans running processes; earlier versions read the
        // package of the top task instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {

            for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                // Only processes with IMPORTANCE_FOREGROUND count, and the flag becomes true if
                // any of them lists this app's package.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = true;
                        }
                    }
                }
            }
        } else {

            // getRunningTasks(1) gives at most the top task, and its package is compared with this
            // app's.
            String packageName = am.getRunningTasks(1).get(0).topActivity
                    .getPackageName();
            if (packageName.equals(context.getPackageName())) {
                isInBackground = true;
            } else {
                isInBackground = false;
            }

        }

        return isInBackground;
    }


    /**
     * It is used to write a file into cache
     *
     * @param cacheFile
     * @param filedata
     */
    public String writeToCache(File cacheFile, String filedata) {
        // If the file already exists, its contents are read back and returned and filedata is
        // ignored, so this method does not overwrite an existing cache entry.
        if (cacheFile.exists()) {
            StringBuilder text = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new FileReader(cacheFile))) {
                String line;

                // readLine strips line breaks and each line gets '\n' added back, so every
                // returned line ends with a newline, even the last; a read failure returns null.
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                return text.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            if (!TextUtils.isEmpty(filedata)) {
                FileOutputStream fos = null;

                try {
                    fos = new FileOutputStream(cacheFile);
                    // filedata is Base64 text; it is decoded with NO_WRAP and the raw bytes are
                    // written, so the cached file holds the decoded content, not the Base64 text.
                    byte[] data = Base64.decode(filedata, Base64.NO_WRAP);
                    fos.write(data);
                } catch (FileNotFoundException e) {
                    System.out.println("File not found MainClass" + e);
                } catch (IOException ioe) {
                    System.out.println("Exception while writing file " + ioe);
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException ioe) {
                        System.out.println("Error while closing stream: " + ioe);
                    }
                }
                // The original Base64 string is returned even when the write failed, because the
                // errors above are only printed.
                return filedata;
            } else {
                // Null or empty data writes nothing and returns null, so no empty file is created.
                Log.e(TAG, "No Data");
                return null;
            }
        }

    }

    /**
     * It is used to write a file into cache
     *
     * @param cacheFile
     * @param filedata
     */
    public String writeToCacheWithoutDecode(File cacheFile, String filedata) {
        // Same read-or-write flow as the String writeToCache, except the text is written as it is,
        // with no Base64 decoding.
        if (cacheFile.exists()) {
            StringBuilder text = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new FileReader(cacheFile))) {
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                return text.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            if (!TextUtils.isEmpty(filedata)) {
                FileOutputStream fos = null;

                try {
                    fos = new FileOutputStream(cacheFile);
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    fos.write(filedata.getBytes());
                } catch (FileNotFoundException e) {
                    System.out.println("File not found MainClass" + e);
                } catch (IOException ioe) {
                    System.out.println("Exception while writing file " + ioe);
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException ioe) {
                        System.out.println("Error while closing stream: " + ioe);
                    }
                }
                return filedata;
            } else {
                Log.e(TAG, "No Data");
                return null;
            }
        }

    }

    /**
     * It is used to write a file into cache
     *
     * @param cacheFile
     * @param filedata
     */
    public byte[] writeToCache(File cacheFile, byte[] filedata) {
        // Byte version of the same flow: an existing file is returned as raw bytes, otherwise
        // filedata is written and returned.
        if (cacheFile.exists()) {
            StringBuilder text = new StringBuilder();
            // reading data from file
            try (FileInputStream fin = new FileInputStream(cacheFile)) {
                // The buffer is sized from available(), the bytes left to read in the file stream,
                // and then filled by one read call.
                byte fileData[] = new byte[fin.available()];
                fin.read(fileData);
                return fileData;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            // A null array writes nothing and returns null, while an empty array still creates an
            // empty file.
            if (filedata != null) {
                FileOutputStream fos = null;

                try {
                    fos = new FileOutputStream(cacheFile);
                    fos.write(filedata);
                } catch (FileNotFoundException e) {
                    System.out.println("File not found MainClass" + e);
                } catch (IOException ioe) {
                    System.out.println("Exception while writing file " + ioe);
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException ioe) {
                        System.out.println("Error while closing stream: " + ioe);
                    }
                }
                return filedata;
            } else {
                Log.e(TAG, "No Data");
                return null;
            }
        }

    }

    /**
     * It is used to detect that a character does not occur exactly once in string
     *
     * @param string
     * @param c
     * @return
     */
    private static boolean isMultipleTime(String string, char c) {
        int count = 0;
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) == c) {
                count++;
            }
        }

        // True for zero occurrences as well as for two or more: "a@b" gives false, while "ab" and
        // "a@@b" give true.
        return count != 1;
    }

    /**
     * It is used to ensure that string contains valid domain or not
     *
     * @param string
     * @return
     */
    public static boolean isValidDomain(String string) {

        // Dot-separated labels of letters and combining marks only, with the last label at least
        // two letters long: "x.yz" passes, while "x.y" and anything with digits or hyphens fail.
        if (string.matches("[\\p{L}\\p{M}]+(\\.[\\p{L}\\p{M}]+)*(\\.[\\p{L}\\p{M}]{2,})")) {
            return true;

        } else {
            return false;

        }
    }

    /**
     * It is used to ensure that string contains valid name or not.
     *
     * @param string
     * @return
     */
    public static boolean isValidName(String string) {

        // Runs of letters, marks and digits, with at most one '.' or '_' between runs: "ab_c" and
        // "a.b1" pass, while "a..b", "_ab" and "ab." fail.
        if (string.matches("[\\p{L}\\p{M}\\p{N}]+([._]?[\\p{L}\\p{M}\\p{N}]+)*")) {
            return true;

        } else {
            return false;

        }
    }

    /**
     * It is used to ensure that string contains valid email address or not
     *
     * @param string
     * @return
     */
    public static boolean isValidEmailid(String string) {
        boolean isEmailid = false;
        if (string.contains("@")) {
            // isMultipleTime is true for zero or several '@', so the check goes on only when there
            // is exactly one.
            if (!isMultipleTime(string, '@')) {
                String[] s = string.split("@");
                if (s.length == 2 && isValidName(s[0]) && isValidDomain(s[1]))
                    isEmailid = true;
            }
        }
        return isEmailid;
    }

    /**
     * It is used to ensure that string contains valid password or not.
     *
     * @param email
     * @return
     */
    public static boolean isValidPassword(final String email) {
        Pattern pattern;
        Matcher matcher;


        // Compiles the pattern on each call and requires the whole input to match
        // StaticData.PASSWORD_REGEX.
        pattern = Pattern.compile(StaticData.PASSWORD_REGEX);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * It is used to check string to valid password following all criteria of define password
     *
     * @param password
     */
    public static String passwordChecker(String password) {
        String error = "";
        // An empty password returns the empty string, the same result as a password that meets
        // every rule.
        if (!password.equals("")) {
            int counter = 0;
            // matcher needs a full match, hence the leading and trailing .* around each character
            // test.
            if (!matcher(password, ".*\\d.*")) {// at least one digit
                error += "one number";
                counter++;
            }
            if (!matcher(password, ".*[a-z].*")) {// at least one lowercase character
                if (error.isEmpty()) {
                    error += "one lowercase character";
                } else {
                    error += ", one lowercase character";
                }
                counter++;
            }
            if (!matcher(password, ".*[A-Z].*")) {// at least one uppercase character
                if (error.isEmpty()) {
                    error += "one uppercase character";
                } else {
                    error += ", one uppercase character";
                }
                counter++;
            }
            // Same full-match test against a class of punctuation characters; a password
            // containing none of them adds the special-character phrase.
            if (!matcher(password, ".*[`~!@#$%^&*()\\\\-_=+\\\\\\\\|\\\\[{\\\\]};:'\\\",<.>/?].*")) {// at least one special character
                if (error.isEmpty()) {
                    error += "one special character";
                } else {
                    error += ", one special character";
                }
                counter++;
            }

            // Lengths below 8 and above 15 each add the same length phrase, and only one of the
            // two can apply to a given password.
            if (password.length() < 8) {
                if (error.isEmpty()) {
                    error += "Password length should be between 8 to 15";
                } else {
                    error += ", Password length should be between 8 to 15";
                }
                counter++;
            }
            if (password.length() > 15) {// at most 15 characters
                if (error.isEmpty()) {
                    error += "Password length should be between 8 to 15";
                } else {
                    error += ", Password length should be between 8 to 15";
                }
                counter++;
            }
            // Each failed rule adds a comma-separated phrase, and the prefix and final period are
            // added once here. For "abc", which lacks a digit and an uppercase letter and is too
            // short, the text begins "Password must have at least one number, one uppercase
            // character" and ends ", Password length should be between 8 to 15.", with the
            // special-character phrase between them if that test also fails.
            if (counter > 0) {
                error = "Password must have at least " + error;
                error += ".";
            }
        }
        return error;
    }

    /**
     * It is used to check whether the first string fully matches the regex given as second
     *
     * @param text
     * @param regex
     * @return
     */
    public static boolean matcher(String text, String regex) {

        // Compiles the regex on every call; matches() needs the whole text to match, not just a
        // part of it.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * it is used to display dialog
     *
     * @param context1
     * @param title
     * @param message
     * @param callback
     */
    public static void askForInput(Context context1, String title, String message, final ResultCallback<String> callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context1);
        builder.setTitle(title);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(message);
        // "Yes" reports "1" to the callback, and the negative button reports "0".
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callback.onResult("1");
            }
        });
        builder.setNegativeButton("Not right now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callback.onResult("0");
            }
        });
        // The back key and outside touches cannot close the dialog, so the callback hears only
        // from one of the two buttons.
        builder.setCancelable(false);
        builder.show();

    }

    /***
     * used to convert string date to date type
     * @param date
     * @param format
     * @return Date of input format
     */
    public static Date convertStringDateToDate(String date, String format) {
        // Uses the default locale and time zone; text that does not parse logs the error and
        // returns null, so callers must check for null.
        DateFormat originalFormat = new SimpleDateFormat(format);
        Date date1 = null;
        try {
            // SimpleDateFormat parses leniently by default, so out-of-range fields roll over
            // rather than fail.
            date1 = originalFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1;
    }

    /***
     * used to convert string date from one format to another
     * @param date
     * @param currentFormat
     * @param newFormat
     * @return String date of given format.
     */
    public static String convertStringDateToStringDate(String date, String currentFormat, String newFormat) {
        SimpleDateFormat curr = null;
        String formatedDate = null;
        try {
            // Both formats use the default locale; a parse failure returns null instead of
            // throwing.
            curr = new SimpleDateFormat(currentFormat);
            Date dateStr = curr.parse(date);
            SimpleDateFormat newDate = new SimpleDateFormat(newFormat);
            formatedDate = newDate.format(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatedDate;
    }

    /***
     * used to convert date to string date
     * @param date
     * @param format
     * @return String date of given format.
     */
    public static String convertDateToStringDate(Date date, String format) {
        // No error handling here: an invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException to the caller.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }

    /***
     * used for subtracting the given number of days from a date
     * @param date
     * @param days
     * @return date
     */
    public static Date subtractDays(Date date, int days) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        // Adding negative calendar days crosses month and year bounds: 5 days before day 3 of a
        // month lands in the previous month, and a negative days value moves forward.
        cal.add(Calendar.DATE, -days);
        return cal.getTime();
    }

    public static String returnDate(String inputDate) {
        Date inputDateTime, today, previousdate;
        // The input is read as day-month-year; unparsable input gives null, and the method then
        // returns "-1".
        today = convertStringDateToDate(inputDate, "dd-MM-yyyy");
        // The fixed cutoff is parsed with the same pattern, so the comparison below uses the same
        // time of day.
        inputDateTime = convertStringDateToDate("01-01-2016", "dd-MM-yyyy");
        previousdate = today == null ? null : subtractDays(today, 15);
        // Returns the date 15 days before the input, as day-month-year, only when that date is
        // strictly after the cutoff; otherwise "-1". Example: an input on day 20 of a month later
        // than the cutoff gives day 5 of the same month.
        if (previousdate != null && inputDateTime != null && previousdate.compareTo(inputDateTime) > 0) {
            return convertDateToStringDate(previousdate, "dd-MM-yyyy");
        } else {
            return "-1";
        }
    }

    public static byte[] encrypt(byte[] text, byte[] key, byte[] initialVector)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // CBC with PKCS5 padding pads the output to a multiple of 16 bytes, so 20 bytes of input
        // encrypt to 32.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // AES takes keys of 16, 24 or 32 bytes; the IV must be 16 bytes, or init throws
        // InvalidAlgorithmParameterException.
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        AlgorithmParameterSpec parameterSpec = new IvParameterSpec(initialVector);

        cipher.init(Cipher.ENCRYPT_MODE, secretKey, parameterSpec);

        byte[] encrypted = cipher.doFinal(text);

        return encrypted;
    }

    public static byte[] getKeyBytes(String key) {
        // The result is always 16 bytes: a shorter decoded key is zero-padded on the right and a
        // longer one is cut, so 24 decoded bytes keep the first 16, and 10 bytes get 6 zeros
        // added.
        byte[] keyBytes = new byte[16];
        byte[] parameterKeyBytes = Base64Utils.decode(key);
        System.arraycopy(parameterKeyBytes, 0, keyBytes, 0,
                Math.min(parameterKeyBytes.length, keyBytes.length));
        return keyBytes;

    }

    public static String removeDotFromString(String s) {
        // Removes every '.', not only the first: "1.2.3" becomes "123".
        return s.replace(".", "");
    }

    public static String removeDoubleQuotes(String s) {
        // Logs the input and returns it unchanged.
        Log.e("resultString :", s);
        return s;
    }

    public static byte[] decrypt(byte[] text, byte[] key, byte[] initialVector) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Mirror of encrypt: the same transformation and the same key and IV bytes are needed, and
        // a wrong key or IV usually shows up as BadPaddingException from doFinal.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        AlgorithmParameterSpec parameterSpec = new IvParameterSpec(initialVector);

        cipher.init(Cipher.DECRYPT_MODE, secretKey, parameterSpec);
        return cipher.doFinal(text);
    }

    public static boolean matchString(String oldString, String newsString) {
        // Null on either side gives false; otherwise equality ignores case.
        if (oldString != null && newsString != null && oldString.equalsIgnoreCase(newsString))
            return true;
        else
            return false;
    }

    /**
     * It is used to make encription od string
     *
     * @param request
     * @param encKey
     * @return
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String encryptAES(String request, String encKey) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] plainText = request.getBytes("UTF-8");
        // Key and IV are both built from encKey by getKeyBytes, so decryptAES can rebuild the same
        // pair from the same key string.
        byte[] keyBytes = getKeyBytes(encKey);
        byte[] IV_SPEC = getKeyBytes(encKey);
        // The ciphertext is Base64-encoded and trimmed so it can travel as text, as the request
        // body in refreshToken does.
        CharSequence encoded = Base64Utils.encode(encrypt(plainText, keyBytes, IV_SPEC)).trim();

        return String.valueOf(encoded);
    }

    /**
     * It is used to make decription of the string
     *
     * @param code
     * @param encKey
     * @return
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String decryptAES(String code, String encKey) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Reverses encryptAES: trims and Base64-decodes the text, decrypts with the same
        // key-derived key and IV, and reads the bytes as UTF-8.
        byte[] plainText = Base64Utils.decode(code.trim());
        byte[] keyBytes = getKeyBytes(encKey);
        byte[] IV_SPEC = getKeyBytes(encKey);
        CharSequence decoded = new String(decrypt(plainText, keyBytes, IV_SPEC), "UTF-8").toString();

        return String.valueOf(decoded);
    }

    /**
     * It is used to hide keypad
     *
     * @param view
     * @param activity
     */
    public static void hideKeyPad(Context activity, View view) {
        try {
            InputMethodManager inputManager = null;
            try {
                inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Walks the view tree depth-first: groups recurse into every child, and only
                // EditText leaves call hideSoftInputFromWindow with their window token, while
                // other views are ignored. Passing a root view hides the keyboard for any field
                // under it.
                if (view instanceof ViewGroup) {
                    ViewGroup group = ((ViewGroup) view);
                    for (int i = 0; i < group.getChildCount(); i++) {
                        View child = group.getChildAt(i);
                        hideKeyPad(activity, child);
                    }
                } else if (view instanceof EditText) {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Exceptions are printed here and do not reach the caller.
            e.printStackTrace();
        }
    }

    public static String refreshToken(Context context) throws IOException, CertificateException, KeyStoreException, KeyManagementException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The stored email is AES-encrypted with the app key string from resources and sent as the
        // request body.
        String emailId = PrefUtils.getEmailId(context);
        String email = encryptAES(emailId, context.getString(R.string.app_specific_AES_key));
        // ApiClient.post returns the Response directly, so this call blocks and must run off the
        // main thread, as refreshTokenAsyncTask does.
        Response response = ApiClient.post(context.getString(R.string.base_url_local_dv2) + context.getString(R.string.gettoken), email);
        // On HTTP 200 the body is read once as text and decrypted to give the new token; any other
        // status falls back to the token inside the stored user JSON.
        if (response.code() == 200) {
            String body = response.body().string();
            return decryptAES(body, context.getString(R.string.app_specific_AES_key));
        } else {
            UserDataModel user = new Gson().fromJson(PrefUtils.getUserdata(context), UserDataModel.class);
            return user.getToken();
        }
    }

    public static void refreshTokenAsyncTask(Activity context1) {
        // Raw AsyncTask: doInBackground and onPostExecute forward to the typed helpers
        // refreshInBackground and onRefreshed.
        new AsyncTask() {
            Activity activity = context1;

            protected String refreshInBackground(String... strings) {
                String result = null;
                try {
                    // Calls refreshTokenFake rather than refreshToken; any exception is printed
                    // and leaves result null.
                    result = refreshTokenFake(context1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }

            protected void onRefreshed(String token) {
                // Runs on the main thread after the background step. A null token keeps the stored
                // one, the user JSON is written back either way, then PdfActivity is started and
                // the calling activity finished.
                super.onPostExecute(token);
                UserDataModel user = new Gson().fromJson(PrefUtils.getUserdata(context1), UserDataModel.class);
                if (token != null)
                    user.setToken(token);
                PrefUtils.setUserdata(context1, new Gson().toJson(user));
                context1.startActivity(new Intent(activity, PdfActivity.class));
                context1.finish();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // execute receives a String[] as its varargs array, so params is that same array
                // and the cast to String[] succeeds.
                return refreshInBackground((String[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                onRefreshed((String) o);
            }
        }.execute(new String[0]);
    }

    /**
     * Same flow as refreshToken; only the endpoint path differs, given here as a literal rather
     * than a string resource.
     */
    public static String refreshTokenFake(Context context) throws IOException, CertificateException, KeyStoreException, KeyManagementException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        String emailId = PrefUtils.getEmailId(context);
        String email = encryptAES(emailId, context.getString(R.string.app_specific_AES_key));
        Response response = ApiClient.post(context.getString(R.string.base_url_local_dv2) + "gettokenfake", email);
        if (response.code() == 200) {
            String body = response.body().string();
            return decryptAES(body, context.getString(R.string.app_specific_AES_key));
        } else {
            UserDataModel user = new Gson().fromJson(PrefUtils.getUserdata(context), UserDataModel.class);
            return user.getToken();
        }
    }


    public static JSONObject makeJsonobject(String jsonData) {
        JSONObject jsonObject = null;

        try {
            // The first attempt treats the input as a JSON string literal that holds an object: a
            // quoted string whose content is {"a":1} is unwrapped by Gson, and that content is
            // then parsed.
            jsonObject = new JSONObject(new JsonParser()
                    .parse(jsonData)
                    .getAsString());
        } catch (JSONException e) {
            e.printStackTrace();
            // If the unwrapped text is not a JSON object, the raw input is parsed directly as a
            // second try, and null is returned if that also fails.
            try {
                jsonObject = new JSONObject(jsonData);
                return jsonObject;
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } catch (UnsupportedOperationException e) {
            // A bare object such as {"a":1} makes getAsString throw UnsupportedOperationException,
            // which lands here and returns null without the second attempt.
            e.printStackTrace();
        }
        return jsonObject;
    }

}
