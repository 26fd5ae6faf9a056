/*
 * Application subclass that creates a MatureUserManager at startup. On exit it opens the splash
 * screen, logs out of RongIM, clears the stored app user and posts an ActivityFinish event that
 * carries the splash activity's simple name.
 */
package com.torvolor.date.video.chat.application;

import android.content.Intent;

import com.elvirio.library.application.App;
import com.elvirio.library.entity.ActivityFinish;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.manager.EventBusManager;
import com.elvirio.sign.activity.SplashActivity;
import com.torvolor.date.video.chat.manager.MatureUserManager;

import io.rong.imkit.RongIM;

public class MatureApp extends App {

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager is created only for what its constructor does; the reference is not kept.
        new MatureUserManager();
    }

    @Override
    public void exitAppStartSplash() {
        // The splash screen is started before the RongIM logout and the user clear, so a screen is
        // already on its way while the session is torn down.
        startSplashActivity();
        RongIM.getInstance().logout();
        AppUserManager.Instance().clearAppUserInfo();

        String activityName = SplashActivity.class.getSimpleName();
        ActivityFinish activityFinish = new ActivityFinish(true, activityName);
        EventBusManager.Instance().post(activityFinish);
    }

    private void startSplashActivity() {
        Intent intent = new Intent(App.mContext, SplashActivity.class);
        // An application context, not an Activity, starts this, so FLAG_ACTIVITY_NEW_TASK is
        // required.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }
}
