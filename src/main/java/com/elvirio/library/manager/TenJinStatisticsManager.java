/*
 * Lazily created singleton whose statisticsEvent has the same signature as in the other statistics
 * managers. That method's body is empty, so a call sends and records nothing.
 */
package com.elvirio.library.manager;

import java.util.Map;

public class TenJinStatisticsManager {

    private static volatile TenJinStatisticsManager instance;

    public static TenJinStatisticsManager Instance() {
        if (instance == null) {
            synchronized (TenJinStatisticsManager.class) {
                if (instance == null) {
                    instance = new TenJinStatisticsManager();
                }
            }
        }
        return instance;
    }


    public void statisticsEvent(String eventName, Map<String, Object> eventParam) {
    }
}
