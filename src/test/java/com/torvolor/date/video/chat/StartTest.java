package com.torvolor.date.video.chat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elvirio.library.application.App;
import com.elvirio.sign.activity.SplashActivity;
import com.torvolor.date.video.chat.activity.LauncherActivity;
import com.torvolor.date.video.chat.application.MatureApp;
import com.torvolor.date.video.chat.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J1 without a stored token: the app starts and the launcher opens the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensSplashWithoutAToken() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MatureApp);
        assertTrue(AppHost.waitFor(() -> App.gaId != null));
        AppHost.server();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class);
        AppHost.start(app, launch);
        Activity splash = AppHost.followNext(app);
        assertNotNull(splash);
        assertTrue(splash instanceof SplashActivity);
        assertTrue(AppHost.visibleTexts(splash).contains(app.getString(com.elvirio.sign.R.string.app_continue_as_visitor)));
    }

    @Test
    public void storedTokenGoesStraightToMain() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.signIn(AppHost.newUser("Starter", 2));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class);
        AppHost.start(app, launch);
        Activity main = AppHost.followNext(app);
        assertTrue(String.valueOf(main), main instanceof com.torvolor.date.video.chat.activity.MainActivity);
    }
}
