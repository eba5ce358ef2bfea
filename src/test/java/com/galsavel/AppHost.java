package com.galsavel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.JobIntentService;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * What the tests share: the backend stand-in on the port the app's strings name, waiting for the
 * app's background work, and signing in through the real login screen.
 */
public final class AppHost {
    public static final String EMAIL = "doctor@galsavel.test";
    public static final String PASSWORD = "Doctor@123";

    private AppHost() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the backend stand-in (or reloads its data) where base_url_local_dv2 points. It also
     * drops the job enqueuers JobIntentService keeps statically, which hold the last test's
     * JobScheduler.
     */
    public static BackendServer backend() throws Exception {
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        URI uri = URI.create(context().getString(R.string.base_url_local_dv2));
        return BackendServer.start(uri.getPort(), context().getString(R.string.app_specific_AES_key));
    }

    /** Runs the main looper until the condition holds, while the app's background tasks work. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** The next activity started that no call here has taken yet, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity activity, int textInputLayout, String text) {
        ((TextInputLayout) activity.findViewById(textInputLayout)).getEditText().setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the snackbar on screen, or null. */
    public static String snackbarText(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    public static String error(Activity activity, int textInputLayout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(textInputLayout)).getError();
        return error == null ? null : error.toString();
    }

    /** Takes this device off the network. */
    public static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Signs in through LoginActivity and gives back the intent it opens the dashboard with. */
    public static Intent signIn() {
        Activity login = launch(com.galsavel.activities.LoginActivity.class, null);
        type(login, R.id.til_email_id, EMAIL);
        type(login, R.id.til_password, PASSWORD);
        click(login, R.id.button_login);
        waitFor("the dashboard after login", login::isFinishing);
        return nextStarted(login);
    }

    public static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
    }

    /** The rows a RecyclerView shows, laid out on a phone-sized screen, as the text of one view each. */
    public static List<String> rows(RecyclerView list, int textView) {
        layOut(list, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textView);
            rows.add(text == null ? null : text.getText().toString());
        }
        return rows;
    }
}
