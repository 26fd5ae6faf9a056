/*
 * Sends analytics events to AppsFlyer, adding a device id, language, device type and a fixed
 * version code to each event's parameters. When BuildConfig.ALLOW_APPSFLYER is false, only the
 * event name is logged and nothing is sent.
 */
package com.elvirio.library.manager;

import android.os.Build;
import android.os.LocaleList;

import com.elvirio.library.BuildConfig;
import com.elvirio.library.application.App;
import com.elvirio.library.utils.UIHelper;
import com.appsflyer.AppsFlyerLib;

import java.util.Locale;
import java.util.Map;

/**
 * AppsFlyerStatisticsManager做各个操作的统计
 */
public class AppsFlyerStatisticsManager {

    private static volatile AppsFlyerStatisticsManager instance;

    public static AppsFlyerStatisticsManager Instance() {
        if (instance == null) {
            synchronized (AppsFlyerStatisticsManager.class) {
                if (instance == null) {
                    instance = new AppsFlyerStatisticsManager();
                }
            }
        }
        return instance;
    }

    public void statisticsEvent(String eventName, Map<String, Object> eventParam) {
        // 测试输出
        if (BuildConfig.ALLOW_APPSFLYER == false) {
            UIHelper.log(eventName);
        } else {

            // From API 24, the language comes from the first entry of the user's locale list
            // rather than from the default locale.
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    LocaleList.getDefault().get(0) : Locale.getDefault();
            // The common fields are written into the caller's map, so the map must be mutable, the
            // caller sees the added entries, and any event key with the same name is overwritten.
            eventParam.put("deviceId", App.gaId);
            eventParam.put("language", locale.getLanguage());
            eventParam.put("deviceType", "Android");
            eventParam.put("versionCode", 202104070);
            AppsFlyerLib.getInstance().trackEvent(App.mContext, eventName, eventParam);
        }
    }
}
