/*
 * Handles push-notification events from the io.rong push library for this app. Arrival is only
 * logged and returns false. A click brings the app forward: if the app process is running, it
 * opens MainActivity when a task is rooted at it and LauncherActivity otherwise. If the process is
 * not running, it starts the package's launch intent. isExistMainActivity provides the task check
 * by scanning the running tasks.
 */
package com.torvolor.date.video.chat.register;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elvirio.library.utils.UIHelper;
import com.torvolor.date.video.chat.activity.LauncherActivity;
import com.torvolor.date.video.chat.activity.MainActivity;

import io.rong.common.SystemUtils;
import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.List;

public class AppNotificationReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        UIHelper.log("onNotificationMessageArrived");
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        try {
            // Uses the application context when there is one, and falls back to the given context
            // when getApplicationContext returns null.
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                context = appContext;
            }
            if (SystemUtils.isAppRunning(context, "com.torvolor.date.video.chat")) {
                boolean isMainActivityInTask = isExistMainActivity(context, MainActivity.class);
                Intent intent = new Intent();
                // FLAG_ACTIVITY_NEW_TASK is required because the start comes from a context that
                // may not be an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Class<?> targetClass = MainActivity.class;
                if (!isMainActivityInTask) {
                    // MainActivity 不在任务中时从 LauncherActivity 启动
                    targetClass = LauncherActivity.class;
                }
                intent.setClass(context, targetClass);
                context.startActivity(intent);
            } else {
                String packageName = "com.torvolor.date.video.chat";
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
            }
            // Returns true once an activity has been started; any exception in the block,
            // including a failed start, returns false instead.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 检查正在运行的任务中是否有以该 Activity 为根的任务
    private boolean isExistMainActivity(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
        // If the class does not resolve to an activity through the package manager, the scan is
        // skipped and the result is false, which leads to LauncherActivity.
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first 10 tasks returned are checked; a task rooted at MainActivity beyond
            // them counts as absent.
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
