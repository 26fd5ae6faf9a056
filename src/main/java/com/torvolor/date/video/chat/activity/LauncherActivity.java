/*
 * Splash entry point that reuses the sign module's launcher, supplying the splash route and a
 * false status bar style.
 */
package com.torvolor.date.video.chat.activity;

import android.os.Bundle;

public class LauncherActivity extends com.elvirio.sign.activity.LauncherActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(false);
    }

    @Override
    protected String getSplashActivity() {
        return "/sign/SplashActivity";
    }
}
