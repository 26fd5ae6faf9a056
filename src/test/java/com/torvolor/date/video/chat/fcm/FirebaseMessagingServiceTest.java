/*
 * Drives the app's FCM service with hand-built data messages and a new token, each test starting
 * signed in on the main screen. setUp makes a fresh user, signs in, follows the launcher through
 * to MainActivity and then clears the queue of started activities, so each test sees only what its
 * own message opens. The service is built last, with the app already running. A call push must
 * open PushVideoCallActivity and its accept button must start the call intent. A chat push must
 * post one notification whose tap reopens the launcher, and a new token must reach both the user
 * manager and the server.
 */
package com.torvolor.date.video.chat.fcm;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvirio.library.application.App;
import com.elvirio.library.manager.AppUserManager;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.activity.LauncherActivity;
import com.torvolor.date.video.chat.activity.MainActivity;
import com.torvolor.date.video.chat.activity.PushVideoCallActivity;
import com.torvolor.date.video.chat.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27: FCM data messages, the click on a push notification and a new FCM token, signed in from the start. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {

    /**
     * Static so the count carries over between tests, since JUnit makes a new instance of the
     * class for each test; it keeps nicknames apart within one run.
     */
    private static int users;
    private Application app;
    private JsonObject me;
    private FirebaseMessagingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Blocks until App.gaId has a value, so no user is made before the application has set it.
        AppHost.waitFor(() -> App.gaId != null);
        // Pre-increment: the first test names its user Pushed1, and the caller in the call test
        // reuses that same counter value, as PushCaller1.
        me = AppHost.newUser("Pushed" + ++users, 2);
        AppHost.signIn(me);
        AppHost.start(app, new Intent(app, LauncherActivity.class));
        Activity main = AppHost.followNext(app);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        // Drops the starts of the launcher and the main screen, so later followNext or
        // getNextStartedActivity calls see only what the message under test opens.
        shadowOf(app).clearNextStartedActivities();
        service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
    }

    @Test
    public void callPushShowsTheCallerAndAcceptStartsTheCall() {
        JsonObject caller = AppHost.newUser("PushCaller" + users, 1);
        String userId = caller.get("userId").getAsString();
        Bundle data = new Bundle();
        // The VideoCall key carries a deep link with the caller's age, id, nickname and avatar;
        // the prompt must show the nickname and the age as "PushCaller1, 34".
        data.putString("VideoCall", "torvolor://" + app.getPackageName() + "/VideoCall/params?age=34&userId=" + userId
                + "&nickName=PushCaller" + users + "&avatarUrl=" + caller.get("avatar").getAsString());
        service.onMessageReceived(new RemoteMessage(data));

        Activity prompt = AppHost.followNext(app);
        assertTrue(String.valueOf(prompt), prompt instanceof PushVideoCallActivity);
        assertTrue(AppHost.visibleTexts(prompt).toString(), AppHost.visibleTexts(prompt).contains("PushCaller" + users + ", 34"));

        // A new user has 200 coins, enough for a call.
        prompt.findViewById(R.id.activity_push_video_call_submit_view).performClick();
        // The call intent is started from the prompt itself and may come after the click, so the
        // wait watches the prompt's own queue.
        AppHost.waitFor(() -> shadowOf(prompt).peekNextStartedActivity() != null);
        Intent call = shadowOf(prompt).getNextStartedActivity();
        assertEquals("io.rong.intent.action.voip.SINGLEVIDEO", call.getAction());
        assertEquals(userId, call.getStringExtra("targetId"));
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void chatPushShowsANotificationWhoseClickOpensTheApp() throws Exception {
        Bundle data = new Bundle();
        data.putString("message", "Hello from Anna");
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Hello from Anna", shadowOf(shown.get(0)).getContentText().toString());
        // A chat push only posts a notification; it must not open any screen by itself.
        assertTrue(shadowOf(app).getNextStartedActivity() == null);

        // Sending the content intent stands for the user tapping the notification.
        shown.get(0).contentIntent.send();
        Activity opened = AppHost.followNext(app);
        assertTrue(String.valueOf(opened), opened instanceof LauncherActivity);
    }

    @Test
    public void newTokenIsStoredByTheServer() {
        service.onNewToken("fcm-token-" + me.get("userId").getAsString());
        String expected = "fcm-token-" + me.get("userId").getAsString();
        // The token is checked in the local user manager first. Only then is the server asked for
        // base_info with the user's own token, to confirm that it stored the same pushToken.
        assertTrue(AppHost.waitFor(() -> expected.equals(AppUserManager.Instance().getPushToken())));
        JsonObject stored = AppHost.api("api/person/center/base_info", "{}", me.get("token").getAsString()).getAsJsonObject("data");
        assertEquals(expected, stored.get("pushToken").getAsString());
    }
}
