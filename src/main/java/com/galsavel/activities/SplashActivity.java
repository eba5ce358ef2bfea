/*
 * Shows a full-screen splash for two seconds, then opens the dashboard when the stored preferences
 * say a user is logged in, or the login screen otherwise.
 */
package com.galsavel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.galsavel.R;
import com.galsavel.utility.Neuro_Utils;
import com.galsavel.utility.PrefUtils;

public class SplashActivity extends BaseActivity {
    PrefUtils prefUtils;
    Neuro_Utils utils;
    Context context;
    public String className = this.getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title request must come before setContentView; Android throws if a window feature
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        context = this;
        prefUtils = new PrefUtils();
        utils = new Neuro_Utils(this);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run()
            {
                /* Open the dashboard when logged in, otherwise the login screen. */
                if(PrefUtils.isUserLogin(SplashActivity.this)) {
                    startActivity(new Intent(SplashActivity.this, DashboardActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                }
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        }, 2000);
    }
}
