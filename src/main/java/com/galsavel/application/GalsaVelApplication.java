package com.galsavel.application;

import android.app.Application;

import com.galsavel.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class GalsaVelApplication extends Application {
    /**
     * True while ChatActivity is in the foreground; pushes then go to the open chat.
     */
    public static boolean isChatActive;

    @Override
    public void onCreate() {
        super.onCreate();
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansRegular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }
}
