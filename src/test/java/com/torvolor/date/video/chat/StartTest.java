/*
 * Launches the app from a launcher intent under Robolectric and checks where LauncherActivity
 * leads: to SplashActivity with no signed-in user, or to MainActivity with a stored token. AppHost
 * supplies the server, signs users in and picks up each activity the app starts. The last case
 * also uses the server's request log to check that a push token received before sign-in is
 * uploaded during the first start and not again on a second start.
 */
package com.torvolor.date.video.chat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elvirio.library.application.App;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.sign.activity.SplashActivity;
import com.google.gson.JsonObject;
import com.torvolor.date.video.chat.activity.LauncherActivity;
import com.torvolor.date.video.chat.application.MatureApp;
import com.torvolor.date.video.chat.fcm.FirebaseMessagingService;
import com.torvolor.date.video.chat.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the app starts and the launcher opens the splash screen, or with a stored token the main screen (J27: and uploads a push token that came before sign-in). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensSplashWithoutAToken() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class the manifest declares, and that must be
        // MatureApp.
        assertTrue(app instanceof MatureApp);
        // waitFor returns whether the condition came true, so the test fails here if App.gaId
        // stays null.
        assertTrue(AppHost.waitFor(() -> App.gaId != null));
        // The result is discarded; the call is made only for its effect of having the server in
        // place before the launch.
        AppHost.server();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class);
        AppHost.start(app, launch);
        Activity splash = AppHost.followNext(app);
        assertNotNull(splash);
        assertTrue(splash instanceof SplashActivity);
        // The visitor button's text shows that the splash layout was drawn, not just that the
        // activity started.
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

    @Test
    public void pushTokenFromBeforeSignInIsUploadedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject me = AppHost.newUser("EarlyPush", 2);
        String token = "fcm-early-" + me.get("userId").getAsString();
        // The service gets the token before signIn, so the app has to keep it and upload it once a
        // user is signed in.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onNewToken(token);
        AppHost.signIn(me);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class);
        AppHost.start(app, launch);
        AppHost.followNext(app);
        assertTrue(AppHost.waitFor(() -> token.equals(AppUserManager.Instance().getPushToken())));
        // Reads the profile back with her token to confirm the server also holds the uploaded
        // token, not only the app.
        JsonObject stored = AppHost.api("api/person/center/base_info", "{}", me.get("token").getAsString()).getAsJsonObject("data");
        assertEquals(token, stored.get("pushToken").getAsString());

        // Counts the upload requests so far as a baseline for the second start.
        long uploads = AppHost.server().log().stream().filter(l -> l.startsWith("POST api/push/token/update")).count();
        // Drops activities still queued from the first launch, so followNext returns what the
        // second launch starts.
        shadowOf(app).clearNextStartedActivities();
        AppHost.start(app, launch);
        Activity main = AppHost.followNext(app);
        assertTrue(String.valueOf(main), main instanceof com.torvolor.date.video.chat.activity.MainActivity);
        long end = System.currentTimeMillis() + 1000;
        // waitFor is used here as a one-second pause, giving any late upload time to reach the
        // log.
        AppHost.waitFor(() -> System.currentTimeMillis() > end);
        // An unchanged count means the second start sent no further upload.
        assertEquals(uploads, AppHost.server().log().stream().filter(l -> l.startsWith("POST api/push/token/update")).count());
    }
}
