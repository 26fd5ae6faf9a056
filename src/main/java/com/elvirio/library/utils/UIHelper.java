/*
 * Static helpers used across the app: toasts throttled through one shared timestamp, permission
 * and location-service checks, formatting of location names, showing the soft keyboard, reading a
 * file into Base64, resource lookups, and opening screens. Screens are opened by building a
 * deep-link URI with the arguments as query parameters, then starting it as an ACTION_VIEW intent
 * with NEW_TASK from App.mContext. notifyClick turns the extras of a notification intent into
 * either an event-bus post or a view intent of the same kind. The toast, resource, keyboard and
 * launch helpers all dereference App.mContext, so it must be initialised before any of them is
 * called.
 */
package com.elvirio.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.ArrayRes;
import androidx.annotation.DimenRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;

import com.elvirio.library.application.App;
import com.elvirio.library.entity.NotifyMainTabInfo;
import com.elvirio.library.entity.PlayEventNameIndex;
import com.elvirio.library.entity.Result;
import com.elvirio.library.manager.EventBusManager;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

public class UIHelper {
    /**
     * Time of the last toast actually shown, shared by both overloads that take a message or a
     * resource id. A call within 2000 ms of it is dropped and does not update it. Because it
     * starts at 0, the first toast always shows. Example: requests at 0, 1500 and 2100 ms after a
     * shown toast show the first and the third.
     */
    private static long lastToastTime;
    private static long lastBellTime;

    /**
     * Uses the result's message when the result is non-null and the message is non-empty,
     * otherwise def. Either text still passes the 2-second throttle, so it can be dropped.
     */
    public static void showToast(Result result, String def) {
        String msg = (result != null) ? result.getMessage() : "";
        if (StringUtils.isEmpty(msg))
            msg = def;
        showToast(msg);
    }

    /**
     * Same fallback rule, but the fallback is a string resource shown through the resource-id
     * overload.
     */
    public static void showToast(Result result, int resId) {
        String msg = (result != null) ? result.getMessage() : "";
        if (!StringUtils.isEmpty(msg)) showToast(msg);
        else showToast(resId);
    }

    public static void showToast(String msg) {
        if (System.currentTimeMillis() - lastToastTime > 2_000) {
            Toast.makeText(App.mContext, msg, Toast.LENGTH_SHORT).show();
            lastToastTime = System.currentTimeMillis();
        }
    }

    public static void showToast(int resId) {
        if (System.currentTimeMillis() - lastToastTime > 2_000) {
            Toast.makeText(App.mContext, resId, Toast.LENGTH_SHORT).show();
            lastToastTime = System.currentTimeMillis();
        }
    }

    public static boolean isHasPermission(Context context, String... permissions) {
        // True only when every listed permission is granted, as EasyPermissions checks them
        // against the application context.
        return EasyPermissions.hasPermissions(context.getApplicationContext(), permissions);
    }

    /**
     * 定位服务是否已经开启
     *
     * @param context 上下文
     * @return 是否开启定位
     */
    public static boolean isLocationEnabled(Context context) {
        boolean enabled = false;
        Context appContext = context.getApplicationContext();
        // From KitKat on, the single LOCATION_MODE setting is read. Any mode other than off counts
        // as enabled, and a missing setting counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode;
            try {
                locationMode = Settings.Secure.getInt(appContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            enabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);
        } else {
            // Before KitKat, a non-empty list of allowed providers means at least one location
            // provider is on.
            String locationProviders = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            enabled = !StringUtils.isEmpty(locationProviders);
        }
        return enabled;
    }

    /**
     * Joins the non-empty parts with ", " in city, state, country order. For example ("US", "",
     * "Soho") gives "Soho, US", and all empty gives "".
     */
    public static String getLocationParallelStr(String country, String state, String city) {
        StringBuffer result = new StringBuffer("");
        if (!StringUtils.isEmpty(city)) {
            // Each part checks whether anything has been appended yet, so the separator only goes
            // between parts and never at the start.
            result.append(StringUtils.isEmpty(result.toString()) ? city : (", " + city));
        }
        if (!StringUtils.isEmpty(state)) {
            result.append(StringUtils.isEmpty(result.toString()) ? state : (", " + state));
        }
        if (!StringUtils.isEmpty(country)) {
            result.append(StringUtils.isEmpty(result.toString()) ? country : (", " + country));
        }
        return result.toString();
    }

    /**
     * 传入 国家、州、城市， 返回 city、state、country 中第一个非空的值
     */
    public static String getLocationSerialStr(String country, String state, String city) {
        // Only one branch can run, so the result holds at most one value: ("US", "CA", "") gives
        // "CA", and all empty gives "".
        StringBuffer result = new StringBuffer("");
        if (!StringUtils.isEmpty(city)) {
            result.append(StringUtils.isEmpty(result.toString()) ? city : (", " + city));
        } else if (!StringUtils.isEmpty(state)) {
            result.append(StringUtils.isEmpty(result.toString()) ? state : (", " + state));
        } else if (!StringUtils.isEmpty(country)) {
            result.append(StringUtils.isEmpty(result.toString()) ? country : (", " + country));
        }
        return result.toString();
    }

    public static void showKeyBoard(final View view) {
        // Focus is requested first so this view is the target when the input method is asked to
        // show.
        view.requestFocus();
        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the main thread. After 300 ms, view.post runs the request on the
        // view's UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) App.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Flags 0 makes this a plain request, without SHOW_IMPLICIT or
                        // SHOW_FORCED.
                        inputManager.showSoftInput(view, 0);
                    }
                });
            }
        }, 300);
    }

    public static String fileToBase64(String path) {
        String base64 = null;
        InputStream in = null;
        try {
            File file = new File(path);
            in = new FileInputStream(file);
            // The buffer is sized by available() and filled by one read, and only the length
            // actually read is encoded. Base64.DEFAULT wraps its output, so the returned string
            // contains line breaks.
            byte[] bytes = new byte[in.available()];
            int length = in.read(bytes);
            base64 = Base64.encodeToString(bytes, 0, length, Base64.DEFAULT);
        } catch (Exception e) {
            log("File to base64 error:" + e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                log("Close input stream error:" + e.getMessage());
            }
        }
        return base64;
    }

    /**
     * These lookups resolve through App.mContext, so they need no activity, but they do need the
     * application context to be set.
     */
    public static String getString(@StringRes int source) {
        return App.mContext.getString(source);
    }

    public static String getString(@StringRes int source, @Nullable Object... args) {
        return App.mContext.getString(source, args);
    }

    public static String[] getStringArray(@ArrayRes int source) {
        return App.mContext.getResources().getStringArray(source);
    }

    public static int getDimensionPixelOffset(@DimenRes int source) {
        return App.mContext.getResources().getDimensionPixelOffset(source);
    }

    public static int getInteger(@IntegerRes int source) {
        return App.mContext.getResources().getInteger(source);
    }

    /**
     * 通知展示触发
     *
     * @param intent
     * @param activity
     */
    public static void notifyClick(Intent intent, Activity activity, boolean isLogin) {
        // A null intent is ignored. Extras are checked in a fixed order and only the first match
        // is handled: contacts (only when logged in), then web, likeEachOther and CardCall. A
        // contacts extra with isLogin false falls through to the later checks.
        if (null != intent) {
            try {
                if (intent.hasExtra("contacts") && isLogin) {// 切换指定主页， 消息tab 申请tab， 进行切换
                    String tabJson = intent.getStringExtra("contacts");
                    // The contacts extra is JSON, parsed into a NotifyMainTabInfo and handed to
                    // the event bus instead of opening a screen.
                    NotifyMainTabInfo notifyMainTabInfo = new Gson().fromJson(tabJson, NotifyMainTabInfo.class);
                    EventBusManager.Instance().post(notifyMainTabInfo);
                } else if (intent.hasExtra("web")) {// 跳转 web 地址
                    String url = intent.getStringExtra("web");
                    // Each of the other three extras holds a URI, opened as an ACTION_VIEW intent
                    // from the given activity.
                    Intent intentData = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intentData);
                } else if (intent.hasExtra("likeEachOther")) {
                    String channelPage = intent.getStringExtra("likeEachOther");
                    Intent intentData = new Intent(Intent.ACTION_VIEW, Uri.parse(channelPage));
                    activity.startActivity(intentData);
                } else if (intent.hasExtra("CardCall")) {
                    String channelPage = intent.getStringExtra("CardCall");
                    Intent intentData = new Intent(Intent.ACTION_VIEW, Uri.parse(channelPage));
                    activity.startActivity(intentData);
                }
            } catch (Exception e) {
                // Bad JSON, a null activity or no app able to handle the view intent all end here.
                // The exception is logged and does not reach the caller.
                log("推送通知事件失败了:" + e.getMessage());
            }
        }
    }

    // 打开 google play 跳转页

    /**
     * @param eventName   事件名称
     * @param sourceIndex 来源页序号
     */
    public static void startPlayActivity(String eventName, int sourceIndex) {
        // 开始做google play 事件打点
        Tools.statisticsEvent(eventName.replace("success", "source"), new HashMap<>());
        // The recorded event swaps "success" for "source", so view_profile_upgrade_success is
        // counted as view_profile_upgrade_source. The URI below still carries the unchanged name.
        Uri.Builder builder = Uri.parse("torvolor://" + App.mContext.getApplicationInfo().processName).buildUpon();
        Uri uri = builder.appendPath("GooglePlay")
                .appendPath("params")
                .appendQueryParameter("sourceIndex", String.valueOf(sourceIndex))
                .appendQueryParameter("eventName", eventName)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    /**
     * start UserDetailActivity
     *
     * @param userId   用户id
     * @param manager  FragmentManager
     * @param srcIndex PlayEventNameIndex
     */
    public static void startUserDetailActivity(String userId, HashMap<String, String> params, FragmentManager manager, PlayEventNameIndex srcIndex) {
        Uri.Builder builder = Uri.parse("torvolor://" + App.mContext.getApplicationInfo().processName).buildUpon();
        //从这里给uri对象配置参数
        builder.appendPath("UserDetail")
                .appendPath("params")
                // 当前的查询参数
                .appendQueryParameter("userId", userId);
        //参数解析
        if (params != null && params.size() > 0) {
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Uri uri = builder.build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    public static void startUserDetailActivity(String userId, FragmentManager manager, PlayEventNameIndex srcIndex) {
        startUserDetailActivity(userId, null, manager, srcIndex);
    }

    /**
     * @param targetId 融云userId
     * @param iconPath
     * @param title
     * @param params
     */
    public static void startChatActivity(String targetId, String iconPath, String title, Map<String, String> params) {
        // An empty iconPath gives a null portrait. The user cache is refreshed before the chat
        // opens, with title as the display name.
        Uri icon = StringUtils.isEmpty(iconPath) ? null : Uri.parse(iconPath);
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(targetId, title, icon));
        // The overload called here takes title before targetId, the reverse of this method's
        // parameter order.
        startChatActivity(Conversation.ConversationType.PRIVATE, title, targetId, params);
    }

    /**
     * start ChatActivity
     *
     * @param conversationType
     * @param title            聊天title名称
     * @param targetId         融云userId
     * @param params
     */
    public static void startChatActivity(Conversation.ConversationType conversationType, String title, String targetId, Map<String, String> params) {
        // Unlike the other links, the host here is the package name rather than the process name.
        // The path is conversation/<type name>, lowercased with Locale.US so the device locale
        // cannot change the letters. Title, targetId and any extra params follow as query values.
        Uri.Builder builder = Uri.parse("rong://" + App.mContext.getApplicationInfo().packageName).buildUpon();
        builder.appendPath("conversation")
                .appendPath(conversationType.getName().toLowerCase(Locale.US))
                .appendQueryParameter("title", title)
                .appendQueryParameter("targetId", targetId);
        if (params != null && params.size() > 0) {
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Uri uri = builder.build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    public static void log(String msg) {
    }
}
