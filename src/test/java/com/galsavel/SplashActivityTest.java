/*
 * Checks where the splash screen leads by launching it twice: once with no stored login flag, and
 * once after setting it.
 */
package com.galsavel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.galsavel.activities.DashboardActivity;
import com.galsavel.activities.LoginActivity;
import com.galsavel.activities.SplashActivity;
import com.galsavel.utility.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Intent afterSplash() {
        SplashActivity splash = AppHost.launch(SplashActivity.class, null);
        // Advances simulated time on the main looper by two seconds, so delayed tasks the splash
        // posts within that window run before the started intent is read.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        return AppHost.nextStarted(splash);
    }

    @Test
    public void opensLoginWhenLoggedOutAndDashboardWhenLoggedIn() {
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());

        // Written before the second launch so that its isUserLogin read sees true.
        PrefUtils.setUserLoginMode(true, AppHost.context());
        assertEquals(DashboardActivity.class.getName(), afterSplash().getComponent().getClassName());
    }
}
