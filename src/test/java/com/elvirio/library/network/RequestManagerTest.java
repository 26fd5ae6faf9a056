/*
 * Feeds raw reply bodies and one real failed connection into a RequestManager and records what
 * reaches the screen's callback. The tests fix three behaviours: how a normal envelope is
 * unwrapped, which codes open a screen instead of reaching the callback, and how a plain body or a
 * network failure is turned into a Result. Replies arrive asynchronously, so each check waits
 * through AppHost.waitFor.
 */
package com.elvirio.library.network;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.library.entity.Result;
import com.elvirio.sign.activity.SplashActivity;
import com.torvolor.date.video.chat.activity.UploadAvatarActivity;
import com.torvolor.date.video.chat.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** How a reply reaches a screen: the rules every job's requests rest on. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    /**
     * Every Result passed to the screen's callback is appended here, so its size counts the
     * callbacks.
     */
    private final List<Result> results = new ArrayList<>();
    private Application app;
    private RequestManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        manager = new RequestManager("tag", activity, results::add);
    }

    @Test
    public void replyCodesReachTheScreenOrAreHandledBeforeIt() {
        // A successful envelope whose data is an object reaches the screen with that object as its
        // JSON text.
        manager.requestResult("{\"success\":true,\"code\":200,\"message\":\"\",\"data\":{\"a\":1}}");
        AppHost.waitFor(() -> results.size() == 1);
        assertTrue(results.get(0).isSuccess());
        assertEquals("{\"a\":1}", results.get(0).getData());

        // Code 8502 starts SplashActivity and does not reach the callback.
        manager.requestResult("{\"success\":false,\"code\":8502,\"message\":\"bad token\",\"data\":\"\"}");
        AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Code 9001 starts UploadAvatarActivity instead.
        manager.requestResult("{\"success\":false,\"code\":9001,\"message\":\"\",\"data\":\"\"}");
        AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent avatar = shadowOf(app).getNextStartedActivity();
        assertEquals(UploadAvatarActivity.class.getName(), avatar.getComponent().getClassName());
        // Still one result, from the first reply only, so neither handled code was passed on to
        // the screen.
        assertEquals(1, results.size());
    }

    @Test
    public void aBodyWithoutCodeOrDataPassesWhole() {
        // A body with no code and no data fields is treated as success with code 200, and the
        // whole body is passed on as data.
        manager.requestResult("{\"access_token\":\"t\"}");
        AppHost.waitFor(() -> results.size() == 1);
        assertTrue(results.get(0).isSuccess());
        assertEquals(200, results.get(0).getCode());
        assertEquals("{\"access_token\":\"t\"}", results.get(0).getData());
    }

    @Test
    public void aFailedCallGivesAFailedResult() throws Exception {
        int closedPort;
        // The port is bound and then released when the try block closes, so nothing listens on it
        // and the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        manager.postAsync("http://127.0.0.1:" + closedPort + "/torvolor/api/x", "{}");
        AppHost.waitFor(() -> results.size() == 1);
        assertFalse(results.get(0).isSuccess());
        // A call that never got a reply gives a failed result with code 0.
        assertEquals(0, results.get(0).getCode());
    }
}
