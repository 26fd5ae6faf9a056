/*
 * Sends analytics events to Firebase Analytics as a Bundle that holds the language, device type, a
 * fixed version code and the device id, followed by the event's own parameters converted to
 * strings.
 */
package com.elvirio.library.manager;

import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;

import com.elvirio.library.application.App;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseStatisticsManager {

    private static volatile FirebaseStatisticsManager instance;

    public static FirebaseStatisticsManager Instance() {
        if (instance == null) {
            synchronized (FirebaseStatisticsManager.class) {
                if (instance == null) {
                    instance = new FirebaseStatisticsManager();
                }
            }
        }
        return instance;
    }

    public void statisticsEvent(String eventName, Map<String, Object> eventParam) {
        Bundle bundle = new Bundle();
        // Iterating over a copy leaves the caller's map unchanged.
        Map<String, Object> eventParamCopy = new HashMap<>(eventParam);
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                LocaleList.getDefault().get(0) : Locale.getDefault();
        bundle.putString("language", locale.getLanguage());
        bundle.putString("deviceType", "Android");
        bundle.putInt("versionCode", 202104070);
        bundle.putString("deviceId", App.gaId);
        for (Map.Entry<String, Object> item : eventParamCopy.entrySet()) {
            // Event entries are written after the common fields, so a key such as "language"
            // replaces the common value and "versionCode" would become a string. Each value must
            // be non-null, because toString is called on it.
            bundle.putString(item.getKey(), item.getValue().toString());
        }
        FirebaseAnalytics.getInstance(App.mContext).logEvent(eventName, bundle);
    }
}
