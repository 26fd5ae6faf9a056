/*
 * Route path strings for the app's screens, each a two-segment path made of a group name followed
 * by the activity name.
 */
package com.elvirio.library.utils;

public class RouteConstants {
    /**
     * Group "sign" holds only splash and forgot-password; RegisterActivity is under "app" instead,
     * so its path starts with "/app/".
     */
    public static final String SplashActivity = "/sign/SplashActivity";
    public static final String ForgotPassActivity = "/sign/ForgotPassActivity";

    public static final String MainActivity = "/app/MainActivity";
    public static final String MeDetailActivity = "/app/MeDetailActivity";
    public static final String RegisterActivity = "/app/RegisterActivity";
    public static final String EditAlbumsActivity = "/app/EditAlbumsActivity";
    public static final String UploadAvatarActivity = "/app/UploadAvatarActivity";
    public static final String EditUserActivity = "/app/EditUserActivity";
    public static final String PreferencesActivity = "/app/PreferencesActivity";

    /**
     * Settings, blocked members, feedback, password change and flash chat share the "main" group.
     */
    public static final String SettingActivity = "/main/SettingActivity";
    public static final String BlockedMembersActivity = "/main/BlockedMembersActivity";
    public static final String FeedbackActivity = "/main/FeedbackActivity";
    public static final String ChangePassActivity = "/main/ChangePassActivity";
    public static final String FlashChatActivity = "/main/FlashChatActivity";

    public static final String BoostPayActivity = "/pay/BoostPayActivity";
    public static final String CoinsPayActivity = "/pay/CoinsPayActivity";


    /**
     * In every entry here the last segment equals the field name, so a screen's route can be found
     * from its field name.
     */
    public static final String NetWorkResourceCheckActivity = "/lib/NetWorkResourceCheckActivity";

}
