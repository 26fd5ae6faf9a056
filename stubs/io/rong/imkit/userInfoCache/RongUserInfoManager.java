/*
 * Stand-in for RongCloud IMKit's RongUserInfoManager: the cache of chat users' info, filled by
 * RongIM.refreshUserInfoCache/setCurrentUserInfo and by the app's user info provider. Each info
 * set is posted on the app's EventBus, so that a screen waiting for it (the call screen) shows it.
 */
package io.rong.imkit.userInfoCache;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RongUserInfoManager {

    private static final RongUserInfoManager instance = new RongUserInfoManager();

    private final Map<String, UserInfo> cache = new HashMap<>();
    /**
     * Ids the provider was already asked for; it is asked once per id.
     */
    private final Set<String> asked = new HashSet<>();
    private RongIM.UserInfoProvider provider;
    private boolean cacheProvided;

    public static RongUserInfoManager getInstance() {
        return instance;
    }

    /**
     * The cached info, else what the provider answers the first time an id is asked for (null
     * while the app is still loading it).
     */
    public UserInfo getUserInfo(String userId) {
        RongIM.UserInfoProvider provider;
        synchronized (this) {
            UserInfo info = cache.get(userId);
            if (info != null || this.provider == null || !asked.add(userId)) {
                return info;
            }
            provider = this.provider;
        }
        UserInfo info = provider.getUserInfo(userId);
        if (info != null && cacheProvided) {
            setUserInfo(info);
        }
        return info;
    }

    public void setUserInfo(UserInfo info) {
        synchronized (this) {
            cache.put(info.getUserId(), info);
        }
        EventBus.getDefault().post(info);
    }

    public synchronized void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean cacheProvided) {
        this.provider = provider;
        this.cacheProvided = cacheProvided;
    }
}
