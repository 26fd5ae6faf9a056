package com.elvirio.library.manager;

import de.greenrobot.event.EventBus;

/**
 * Single entry to the default EventBus (2.x): subscribers are found by their public
 * onEventMainThread methods, and a subscriber may be registered only once.
 */
public class EventBusManager {

    private static volatile EventBusManager instance;

    public static EventBusManager Instance() {
        if (instance == null) {
            synchronized (EventBusManager.class) {
                if (instance == null) {
                    instance = new EventBusManager();
                }
            }
        }
        return instance;
    }

    public void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
