/*
 * Static helpers for an Android app, all using the App.mContext context and most of them
 * stateless. Date helpers parse strings with SimpleDateFormat and move wall times between the
 * device zone and America/Los_Angeles. A single multi-process SharedPreferences file stores every
 * value as a string. getLongData, getBooleanData, getCompleteUrl and findCacheFlashRuleInfo all
 * read that file through getDataParam. The other helpers cover Uri-to-path resolution, age and
 * zodiac sign from a birth date, countdown text, per-user cache keys, gender-based resource lookup
 * by name, sending the same event to three statistics managers, and sending a private text
 * message.
 */
package com.elvirio.library.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.elvirio.library.R;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.FlashRuleInfo;
import com.elvirio.library.entity.MediaInfo;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.manager.AppsFlyerStatisticsManager;
import com.elvirio.library.manager.FirebaseStatisticsManager;
import com.elvirio.library.manager.TenJinStatisticsManager;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class Tools {

    /**
     * 通过字符串和格式解析成日期
     *
     * @param dateStr    字符串
     * @param formatPart 格式
     */
    public static Date getDate(String dateStr, String formatPart) {
        // Null or empty input, and any text that fails to parse with formatPart, both give null.
        // transformTime and transformLongTime rely on that null to return null and 0.
        if (!TextUtils.isEmpty(dateStr)){
            // A new SimpleDateFormat is built on each call, so no formatter state is shared
            // between threads.
            SimpleDateFormat format = new SimpleDateFormat(formatPart);
            try {
                return format.parse(dateStr);
            } catch (ParseException ignored) { }
        }
        return null;
    }

    public static String transformTime(String timestamp, String pattern){
        TimeZone timeZone = TimeZone.getDefault();
        Date parseDate = getDate(timestamp, pattern);
        TimeZone targetTimeZone = TimeZone.getTimeZone("America/Los_Angeles");
        if (parseDate != null) {
            // The offset is the Los Angeles offset minus the device offset at the parsed instant.
            // With the device on UTC and Los Angeles at -7h, the offset is -7h, and "10:00" is
            // returned as "17:00": the text is read as a Los Angeles wall time and shown as device
            // wall time.
            int offset = targetTimeZone.getOffset(parseDate.getTime()) - timeZone.getOffset(parseDate.getTime());
            return getDateStr(new Date(parseDate.getTime() - offset), pattern);
        }
        return null;
    }

    public static long transformLongTime(String timestamp, String pattern){
        TimeZone timeZone = TimeZone.getDefault();
        Date parseDate = getDate(timestamp, pattern);
        TimeZone targetTimeZone = TimeZone.getTimeZone("America/Los_Angeles");
        if (parseDate != null) {
            int offset = targetTimeZone.getOffset(parseDate.getTime()) - timeZone.getOffset(parseDate.getTime());
            // This is the same shift as transformTime, but it returns epoch milliseconds: the real
            // instant of the Los Angeles wall time. It returns 0 when the text does not parse.
            return new Date(parseDate.getTime() - offset).getTime();
        }
        return 0;
    }

    public static String getDateZoneStr(String pattern){
        TimeZone targetTimeZone = TimeZone.getTimeZone("America/Los_Angeles");
        TimeZone timeZone = TimeZone.getDefault();
        Date nowDate = new Date();
        // The sign is the reverse of transformTime: device minus Los Angeles. With the device on
        // UTC and Los Angeles at -7h, now minus 7h formatted in the device zone gives the current
        // Los Angeles wall time.
        int offset = timeZone.getOffset(nowDate.getTime()) - targetTimeZone.getOffset(nowDate.getTime());
        return getDateStr(new Date(nowDate.getTime() - offset), pattern);
    }

    public static String transformTime(String time){
        return transformTime(time,"MM-dd-yyyy HH:mm:ss");
    }

    public static String getDateStr(Date date, String format){
        return new SimpleDateFormat(format).format(date);
    }

    public static String getDateStr(String format){
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date());
    }

    public static int dip2px(float dpValue) {
        final float scale = App.mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. For
        // example, 10dp at density 2.75 gives 27.5 + 0.5, which is cast to 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getCurProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) App.mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // The current pid is matched against the running processes; null is returned when no entry
        // matches.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * SP
     */
    @SuppressWarnings("deprecation")
    public static SharedPreferences getDataSp() {
        // Every SharedPreferences helper below goes through this one file. MODE_MULTI_PROCESS is
        // deprecated, hence the suppression on this method.
        return App.mContext.getSharedPreferences("torvolor", Context.MODE_MULTI_PROCESS);
    }

    public static boolean updateDataSp(String key, String value) {
        SharedPreferences sharedPreferences = getDataSp();
        // commit writes synchronously and reports success as a boolean, which this method passes
        // back to the caller.
        return sharedPreferences.edit().putString(key, value).commit();
    }

    public static boolean updateDataSp(HashMap<String,String> data){
        // All pairs go into one editor with a single commit, so the map is written as one batch
        // and gives one success result.
        SharedPreferences.Editor edit = getDataSp().edit();
        for (String key : data.keySet()) {
            edit.putString(key,data.get(key));
        }
        return edit.commit();
    }

    public static Map<String, ?> getDataParams() {
        return getDataSp().getAll();
    }

    public static String getDataParam(String key) {
        // Returns null when the key is absent; the two-argument overload lets the caller pick
        // another default.
        return getDataSp().getString(key, null);
    }

    public static String getDataParam(String key, String defaultStr) {
        return getDataSp().getString(key, defaultStr);
    }

    public static boolean clearDataSp() {
        SharedPreferences sharedPreferences = getDataSp();
        return sharedPreferences.edit().clear().commit();
    }

    public static boolean removeDataSp(String key) {
        SharedPreferences sharedPreferences = getDataSp();
        return sharedPreferences.edit().remove(key).commit();
    }

    public static long getLongData(String key){
        String data = Tools.getDataParam(key);
        // Values are stored as strings, so a missing or empty one reads as 0. Text that is not a
        // valid long makes Long.parseLong throw NumberFormatException.
        if (StringUtils.isEmpty(data))return 0;
        return Long.parseLong(data);
    }

    public static boolean getBooleanData(String key){
        // A missing key reads as "false", and any stored text other than "true" (in any letter
        // case) also gives false.
        return  Boolean.parseBoolean(Tools.getDataParam(key, "false"));
    }

    /**
     * String转Md5
     */
    public static String md5(String input) {
        if (input != null){
            try {
                // Null input skips hashing and returns null.
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(input.getBytes(StandardCharsets.UTF_8));
                // Signum 1 makes the digest positive. toString(16) drops leading zero nibbles, so
                // the loop pads back to 32 hex characters: a digest starting with 0x0a gives 31
                // characters and gets one "0" in front.
                String md5 = new BigInteger(1, digest.digest()).toString(16);
                while (md5.length() < 32) {
                    md5 = "0".concat(md5);
                }
                return md5;
            } catch (NoSuchAlgorithmException ignored) { }
        }
        return null;
    }

    public static String getCompleteUrl(String path){
        // A domainName saved in preferences overrides the built-in base URL.
        String configUrl = Tools.getDataParam("domainName");
        String completeUrl;
        if (StringUtils.isEmpty(configUrl)){
            completeUrl = "http://app-server.example/app/"+path;
        }else {
            // The configured domain is joined to path without a separator, so it must already
            // end with one.
            completeUrl = configUrl+path;
        }
        return completeUrl;
    }

    public static String getPathForUri(Uri uri){
        String path;
        String packageName = App.mContext.getPackageName();
        // Uris from the app's own FileProvider authority (package name + ".FileProvider") are
        // mapped straight to a file path. Other Uris try the _data column first, then FileUtils,
        // and the result can still be null.
        if ((packageName + ".FileProvider").equals(uri.getAuthority())) {
            path = getFileProviderUriPath(uri);
        } else {
            path = Tools.getPath(App.mContext.getContentResolver(), uri);
            if (TextUtils.isEmpty(path)) {
                MediaInfo mediaInfo = FileUtils.getFilePath(App.mContext, uri);
                if (mediaInfo != null) {
                    path = mediaInfo.getFilePath();
                }
            }
        }
        return path;
    }

    public static String getPath(ContentResolver resolver, Uri uri) {
        if( null == uri ) return null;
        // Only content Uris are queried. Any other scheme, such as file, returns the Uri's own
        // path unchanged.
        if( ContentResolver.SCHEME_CONTENT.equals( uri.getScheme() ) ){
            Cursor cursor = null;
            try {
                cursor = resolver.query( uri, new String[]{ "_data" }, null, null, null );
                if( null == cursor || !cursor.moveToFirst() ) {
                    return null;
                }
                return cursor.getString( cursor.getColumnIndex( "_data" ) );
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uri.getPath();
    }

    private static String getFileProviderUriPath(Uri uri) {
        String uriPath = uri.getEncodedPath();
        // 截取第一段之后的路径
        uriPath = uriPath.substring(uriPath.indexOf('/', 1) + 1);
        uriPath = Uri.decode(uriPath);
        // 拼接路径
        File file = new File(File.separator, uriPath);
        return file.getAbsolutePath();
    }

    public static int getAgeByBirth(String birthDate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM-dd-yyyy");
            // The input must be "MM-dd-yyyy". On API 26+ this counts completed years, and a parse
            // failure throws. The older branch below counts them too and returns 0 for future or
            // unparsable dates.
            LocalDate localDate = LocalDate.from(formatter.parse(birthDate));
            LocalDate today = LocalDate.now();
            Period p = Period.between(localDate, today);
            return p.getYears();
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
            try {
                Date birth = simpleDateFormat.parse(birthDate);
                Calendar nowCal = Calendar.getInstance();
                Date date = new Date();
                nowCal.setTime(date);
                Calendar birthCal = Calendar.getInstance();
                birthCal.setTime(birth);
                // A birth date after today gives 0 instead of a negative age.
                if (birthCal.after(nowCal)) {
                    return 0;
                }
                // Completed years, as above: one less while this year's birthday is still ahead.
                int age = nowCal.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);
                // Calendar.MONTH is 0-based on both sides, so only the comparison matters. With
                // today in month 3, day 10 and a birthday in month 3, day 15, the birthday is
                // still ahead, so one year is taken off.
                if (nowCal.get(Calendar.MONTH) < birthCal.get(Calendar.MONTH) || nowCal.get(Calendar.MONTH) == birthCal.get(Calendar.MONTH)
                        && nowCal.get(Calendar.DAY_OF_MONTH) < birthCal.get(Calendar.DAY_OF_MONTH)) {
                    age--;
                }
                return age;
            } catch (Exception e) {
                return 0;
            }
        }
    }

    public static String formatDateTime(long sec) {
        String dateTimeStr;
        // The input is split into whole days, hours, minutes and seconds. For example, 3725 gives
        // 0 days, 1 hour, 2 minutes and 5 seconds.
        long days = sec / (60 * 60 * 24);
        long hours = (sec % (60 * 60 * 24)) / (60 * 60);
        long minutes = (sec % (60 * 60)) / 60;
        long seconds = sec % (60);
        if (days > 0) {
            // From one day up, days are folded back into total hours. For example, 90061s gives 1
            // day and 1 hour, so 25 hours and the text "25:01:01".
            days = days * 24 + hours;
            dateTimeStr =(days < 10 ? "0" + days : days) + ":"
                    + (minutes < 10 ? "0" + minutes : minutes) + ":"
                    + (seconds < 10 ? "0" + seconds : seconds);
        } else if (hours > 0) {
            // Under a day, 3725s gives "01:02:05". Under an hour the text is "MM:SS", and under a
            // minute it is "00:SS".
            dateTimeStr =(hours < 10 ? "0" + hours : hours) + ":"
                    + (minutes < 10 ? "0" + minutes : minutes) + ":"
                    + (seconds < 10 ? "0" + seconds : seconds);
        } else if (minutes > 0) {
            dateTimeStr =(minutes < 10 ? "0" + minutes : minutes) + ":"
                    + (seconds < 10 ? "0" + seconds : seconds);
        } else {
            dateTimeStr = "00:"+(seconds < 10 ? "0" + seconds : seconds);
        }
        return dateTimeStr;
    }

    public static String getCacheKey(String key){
        BasicInfo userInfo = AppUserManager.Instance().getUserInfo();
        // With no logged-in user the bare key is returned. Logged-in data uses key_userId, so each
        // user's cached values stay separate.
        if (userInfo == null){
            return key;
        }
        return key+"_"+userInfo.getUserId();
    }

    public static void statisticsEvent(String eventName, Map params){
        // The same name and params go to each of the three managers in turn. The one-argument
        // overload sends an empty map.
        AppsFlyerStatisticsManager.Instance().statisticsEvent(eventName,params);
        FirebaseStatisticsManager.Instance().statisticsEvent(eventName,params);
        TenJinStatisticsManager.Instance().statisticsEvent(eventName,params);
    }

    public static void statisticsEvent(String eventName){
        Tools.statisticsEvent(eventName,new HashMap<>());
    }

    public static int getUserGenderAvatarBigImg(int sex){
        // Resource names come from the lowercase gender name. getUserGenderAvatarBigImg(1) looks
        // up mipmap "woman_avatar". getIdentifier returns 0 when no resource has that name.
        return Tools.getResourceMipmapIDByName(getGenderAvatarName(sex) + "_avatar");
    }
    public static int getUserGenderIcon1(int sex){
        return Tools.getResourceMipmapIDByName("icon_gender_" + getGenderAvatarName(sex));
    }
    public static int getUserGenderIcon2(int sex){
        return Tools.getResourceMipmapIDByName("icon_" + getGenderAvatarName(sex));
    }

    public static int getUserGenderIconBg(int sex){
        return Tools.getResourceDrawableIDByName(getGenderAvatarName(sex)+"_bg_style");
    }

    private static int getResourceMipmapIDByName(String resName) {
        String pkgName = App.mContext.getPackageName();
        return App.mContext.getResources().getIdentifier(resName, "mipmap", pkgName);
    }

    public static int getResourceDrawableIDByName(String resName) {
        String pkgName = App.mContext.getPackageName();
        return App.mContext.getResources().getIdentifier(resName, "drawable", pkgName);
    }

    public static int getResourceColorIDByName(String resName) {
        String pkgName = App.mContext.getPackageName();
        return App.mContext.getResources().getIdentifier(resName, "color", pkgName);
    }

    public static int getUserGenderAvatarSvgCircleImg(int sex){
        return Tools.getResourceDrawableIDByName("svg_" + getGenderAvatarName(sex) + "_avatar_nor");
    }

    public static int getUserGenderAvatarSvgTransparentCircleImg(int sex){
        return Tools.getResourceDrawableIDByName("svg_" + getGenderAvatarName(sex) + "_transparent_avatar_nor");
    }

    public static String getGenderName(int sex){
        // Only 1 maps to "Woman"; every other value, including 0 and unknown codes, maps to "Man".
        return sex == 1 ? "Woman" : "Man";
    }

    private static String getGenderAvatarName(int sex){
        return getGenderName(sex).toLowerCase();
    }

    public static String getVestSerialAddress(){
        BasicInfo userInfo = AppUserManager.Instance().getUserInfo();
        if (userInfo != null){
            // The user's country, state and city are passed on; with no user,
            // StringUtils.stringFormat(null) supplies the result instead.
            return UIHelper.getLocationSerialStr(userInfo.getCountryName(),userInfo.getStateName(),userInfo.getCityName());
        }
        return StringUtils.stringFormat(null);
    }

    public static String getVestParallelAddress(){
        BasicInfo userInfo = AppUserManager.Instance().getUserInfo();
        if (userInfo != null){
            return UIHelper.getLocationParallelStr(userInfo.getCountryName(),userInfo.getStateName(),userInfo.getCityName());
        }
        return StringUtils.stringFormat(null);
    }

    public static String getConstellation(Date birthday){
        String constellation;
        // The index-to-sign table is rebuilt on each call. Indexes 0 to 11 run from Aquarius to
        // Capricorn.
        SparseArray<String> constellationList = fillConstellationList();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthday);
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // month is 1-based here
        switch (month){
            case 1:
                // Each month has a cutoff day. Up to it, the sign that ends in that month is
                // chosen; after it, the sign that starts. March 20 gives Pisces (1) and March 21
                // gives Aries (2). January wraps back to Capricorn (11). The default branch is
                // never reached, since month is always 1 to 12.
                constellation = day<= 20 ? constellationList.get(11):constellationList.get(0);
                break;
            case 2:
                constellation = day<= 19 ? constellationList.get(0):constellationList.get(1);
                break;
            case 3:
                constellation = day<= 20 ? constellationList.get(1):constellationList.get(2);
                break;
            case 4:
                constellation = day<= 20 ? constellationList.get(2):constellationList.get(3);
                break;
            case 5:
                constellation = day<= 21 ? constellationList.get(3):constellationList.get(4);
                break;
            case 6:
                constellation = day<= 21 ? constellationList.get(4):constellationList.get(5);
                break;
            case 7:
                constellation = day<= 22 ? constellationList.get(5):constellationList.get(6);
                break;
            case 8:
                constellation = day<= 23 ? constellationList.get(6):constellationList.get(7);
                break;
            case 9:
                constellation = day<= 23 ? constellationList.get(7):constellationList.get(8);
                break;
            case 10:
                constellation = day<= 23 ? constellationList.get(8):constellationList.get(9);
                break;
            case 11:
                constellation = day<= 22 ? constellationList.get(9):constellationList.get(10);
                break;
            case 12:
                constellation = day<= 21 ? constellationList.get(10):constellationList.get(11);
                break;
            default:constellation = null;
        }
        return constellation;
    }

    private static SparseArray<String> fillConstellationList(){
        SparseArray<String> constellationList = new SparseArray<>();
        constellationList.put(0,"Aquarius");
        constellationList.put(1,"Pisces");
        constellationList.put(2,"Aries");
        constellationList.put(3,"Taurus");
        constellationList.put(4,"Gemini");
        constellationList.put(5,"Cancer");
        constellationList.put(6,"Leo");
        constellationList.put(7,"Virgo");
        constellationList.put(8,"Libra");
        constellationList.put(9,"Scorpio");
        constellationList.put(10,"Sagittarius");
        constellationList.put(11,"Capricorn");
        return constellationList;
    }

    public static void sendHighestPassMsg(String content,String targetId,boolean isHighestPass){
        TextMessage textMessage = TextMessage.obtain(content);
        // When isHighestPass is set, the extra "HighestPass" is attached to the text message.
        if (isHighestPass){
            textMessage.setExtra("HighestPass");
        }
        Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, textMessage);
        // The message goes to a private conversation with targetId. The callbacks only log, so the
        // caller gets no success or failure result.
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                UIHelper.log("sendMsg -> onAttached");
            }

            @Override
            public void onSuccess(Message message) {
                UIHelper.log("sendMsg -> onSuccess");
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                UIHelper.log("sendMsg -> onError");
            }
        });
    }

    public static boolean isNotFindUserDetail(String targetId){
        // Returns true when targetId appears in the system_user_ids string-array resource.
        List<String> ids = Arrays.asList(App.mContext.getResources().getStringArray(R.array.system_user_ids));
        return ids.contains(targetId);
    }

    public static FlashRuleInfo findCacheFlashRuleInfo(String targetId){
        String key = getFlashKey(targetId);
        // With nothing cached under today's key, "{}" is parsed, so the result is a FlashRuleInfo
        // with default field values rather than null.
        String data = Tools.getDataParam(key,"{}");
        return new Gson().fromJson(data,FlashRuleInfo.class);
    }

    public static String getFlashKey(String targetId){
        // The key is targetId plus today's device-zone date, so a cached rule is only found on the
        // same calendar day.
        return targetId+"_"+ Tools.getDateStr("yyyy-MM-dd");
    }
}
