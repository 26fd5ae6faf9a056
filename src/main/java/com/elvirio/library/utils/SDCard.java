/*
 * Picks storage folders for the app, preferring the external cache and files folders and falling
 * back to internal ones, and builds time-based names for image and video files.
 */
package com.elvirio.library.utils;

import android.os.Environment;

import com.elvirio.library.application.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDCard相关类
 */
public class SDCard {

    /**
     * SDCard是否安装
     */
    private static boolean SDCardExist() {
        // True when external storage is mounted, or when it is built in rather than removable,
        // whatever its current state.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable();
    }

    public static String getCachePath() {
        // The external folder is null while that storage is unavailable.
        if (SDCardExist() && App.mContext.getExternalCacheDir() != null) {
            return App.mContext.getExternalCacheDir().getAbsolutePath();
        } else {
            return App.mContext.getCacheDir().getAbsolutePath();
        }
    }

    /**
     * Same fallback rule as getCachePath, using the files folder with a null type, which gives its
     * root.
     */
    public static String getFilePath() {
        if (SDCardExist() && App.mContext.getExternalFilesDir(null) != null) {
            return App.mContext.getExternalFilesDir(null).getAbsolutePath();
        } else {
            return App.mContext.getFilesDir().getAbsolutePath();
        }
    }

  /**
   * Always the internal files folder, with no external check at all.
   */
  public static String getInteriorFilePath(){
     return   App.mContext.getFilesDir().getAbsolutePath();
  }
    public static String getImageName() {
        // The name depends only on the time to the second, so two images named within the same
        // second get the same file name.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
        String date = sDateFormat.format(new Date());
        date = Tools.md5(date);
        return date + ".jpg";
    }

    /**
     * Same scheme as getImageName but ending in ".mp4", so an image and a video named in the same
     * second share the hashed part of their names.
     */
    public static String getVideoName() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
        String date = sDateFormat.format(new Date());
        date = Tools.md5(date);
        return date + ".mp4";
    }

}
