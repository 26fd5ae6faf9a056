package com.torvolor.date.video.chat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;



import com.elvirio.library.application.App;
import com.torvolor.date.video.chat.activity.LauncherActivity;
import com.torvolor.date.video.chat.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app under Robolectric (its host) against the server replacement. Robolectric
 * creates the application the manifest declares, this launches LauncherActivity as the launcher
 * would, waits out its delay, follows each screen it opens and prints the screen with its visible
 * texts. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("server: " + AppHost.server().baseUrl());
        // The advertising id arrives from the (stand-in) Play services connection on the main looper.
        AppHost.waitFor(() -> App.gaId != null);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class);
        Activity activity = AppHost.start(app, launch);
        print(activity);
        for (int i = 0; i < 5; i++) {
            Activity next = AppHost.followNext(app);
            if (next == null) {
                break;
            }
            activity = next;
            print(activity);
        }
    }

    private static void print(Activity activity) {
        System.out.println("screen: " + activity.getClass().getName());
        for (String text : AppHost.visibleTexts(activity)) {
            System.out.println("  " + text);
        }
    }
}
