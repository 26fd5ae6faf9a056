package com.torvolor.date.video.chat.application;

import com.torvolor.date.video.chat.host.AppHost;

/**
 * Robolectric takes this Test-prefixed subclass in place of the manifest's MatureApp. Before the
 * app starts it does what a device and the app's build would have done: see AppHost.prepare.
 */
public class TestMatureApp extends MatureApp {

    @Override
    public void onCreate() {
        AppHost.prepare(this);
        super.onCreate();
    }
}
