/*
 * Defines string identifiers whose values match their field names exactly, grouped by comments
 * into registration names, video-call checks, upgrade successes, play successes and two names that
 * stand alone.
 */
package com.elvirio.library.utils;

/**
 * Constants only; callers read them statically. Field names keep the exact case of their values,
 * mixing capitalised and lower-case prefixes, and Java string comparison is case-sensitive, so
 * "Register_nick" and "register_nick" are two different strings.
 */
public class EventConstants {
    //注册
    public static final String Register_location = "Register_location";
    /**
     * Seven names share the "Register_" prefix, counting Register_location above and
     * Register_success below.
     */
    public static final String Register_nick = "Register_nick";
    public static final String Register_account = "Register_account";
    public static final String Register_gender = "Register_gender";
    public static final String Register_birthday = "Register_birthday";
    public static final String Register_avatar = "Register_avatar";
    public static final String Register_success = "Register_success";

    //Video call
    public static final String card_video_call_check = "card_video_call_check";
    /**
     * Every name in this group ends in "_check" or "_success"; sale_get_coins_check sits here
     * although its prefix is "sale".
     */
    public static final String video_tab_get_coins_check = "video_tab_get_coins_check";
    public static final String video_call_success = "video_call_success";
    public static final String video_call_contacts_check = "video_call_contacts_check";
    public static final String video_call_msg_check = "video_call_msg_check";
    public static final String push_video_call_check = "push_video_call_check";
    public static final String video_call_tab_check = "video_call_tab_check";
    public static final String video_call_card_check = "video_call_card_check";
    public static final String video_call_start_check = "video_call_start_check";
    public static final String sale_get_coins_check = "sale_get_coins_check";

    //升级策略 Listener of success
    public static final String Card_upgrade_success = "Card_upgrade_success";
    /**
     * Thirteen names, each ending in "_upgrade_success" and differing only in the prefix before
     * it; view_profile_upgrade_success is the one with a lower-case prefix.
     */
    public static final String Match_upgrade_success = "Match_upgrade_success";
    public static final String Message_upgrade_success = "Message_upgrade_success";
    public static final String Message_User_Card_upgrade_success = "Message_User_Card_upgrade_success";
    public static final String Contacts_likedMe_upgrade_success = "Contacts_likedMe_upgrade_success";
    public static final String LikedMe_Scroll_upgrade_success = "LikedMe_Scroll_upgrade_success";
    public static final String Me_upgrade_success = "Me_upgrade_success";
    public static final String view_profile_upgrade_success = "view_profile_upgrade_success";
    public static final String QuickChat_popup_upgrade_success = "QuickChat_popup_upgrade_success";
    public static final String QuickChat_float_upgrade_success = "QuickChat_float_upgrade_success";
    public static final String Boost_alert_upgrade_success = "Boost_alert_upgrade_success";
    public static final String Sale_upgrade_success = "Sale_upgrade_success";
    public static final String Coins_upgrade_success = "Coins_upgrade_success";

    //Play success
    public static final String play_success = "play_success";
    /**
     * Differs from play_success only by the "coins_" prefix; the two names after it are single
     * entries in their groups.
     */
    public static final String coins_play_success = "coins_play_success";

    //view profile
    public static final String view_profile_AD = "view_profile_AD";

    //Next round cards want to open loading
    public static final String NextRoundAd_Open = "NextRoundAd_Open";
}
