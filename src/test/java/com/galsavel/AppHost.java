package com.galsavel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URI;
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

    /** Starts the backend stand-in (or reloads its data) where base_url_local_dv2 points. */
    public static BackendServer backend() throws IOException {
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

    /** The activity this one started last, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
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

    /** Signs in through LoginActivity with these credentials and waits for the dashboard to be opened. */
    public static void signIn(String email, String password) {
        Activity login = launch(com.galsavel.activities.LoginActivity.class, null);
        type(login, R.id.til_email_id, email);
        type(login, R.id.til_password, password);
        click(login, R.id.button_login);
        waitFor("the dashboard after login", () -> login.isFinishing());
    }
}
