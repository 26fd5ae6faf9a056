package com.elvirio.library.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.elvirio.library.entity.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for content the app gets by Uri.
 */
public class FileUtils {

    /**
     * For a Uri with no file path of its own (a document or other provider): the content is copied
     * into a new file in the cache folder, named with the extension of its MIME type (jpg when
     * unknown), since uploads take the extension from the path. Null when it cannot be read.
     */
    public static MediaInfo getFilePath(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File file = new File(SDCard.getCachePath(), System.currentTimeMillis() + "." + (extension == null ? "jpg" : extension));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new MediaInfo(file.getAbsolutePath());
        } catch (Exception e) {
            UIHelper.log("copy " + uri + " failed: " + e.getMessage());
            file.delete();
            return null;
        }
    }
}
