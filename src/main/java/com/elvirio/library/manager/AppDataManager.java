/*
 * Keeps a local SQLite copy of a database bundled as a raw resource, stored under
 * SDCard.getFilePath(), and reads key-value rows from it. cacheNativeSqLite copies the resource
 * into the file. getReadableDatabase creates or refreshes that copy and stamps it with version 1.
 * getSQLiteDatabase opens the file, copying it first if it is missing, and findDataById queries
 * the dictionary table through it. getReadableDatabase and findDataById close the databases they
 * open; the one getSQLiteDatabase returns is left for its caller to close.
 */
package com.elvirio.library.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvirio.library.R;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.KeyValue;
import com.elvirio.library.utils.SDCard;
import com.elvirio.library.utils.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AppDataManager {

    public static final String DB_FILE_NAME = "app.sqlite";
    private static volatile AppDataManager instance;

    public static AppDataManager Instance() {
        if (instance == null) {
            synchronized (AppDataManager.class) {
                if (instance == null) {
                    instance = new AppDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * The schema version serves as a marker. A fresh copy gets version 1, an existing file below
     * version 1 is overwritten from the resource and stamped, and a file already at version 1 or
     * above is only opened and closed. If the copy failed, the file is absent and nothing is
     * opened.
     */
    public void getReadableDatabase() {
        boolean isFirstRegionInit = false;
        File regionFile = getRegionFile();
        if (!regionFile.exists()) {
            cacheNativeSqLite(false);
            isFirstRegionInit = true;
        }
        if (regionFile.exists()) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(regionFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            if (isFirstRegionInit && db != null) {
                db.setVersion(1);
                db.close();
            } else if (db != null && db.getVersion() < 1) {
                // The handle is closed before the file is overwritten, so no open connection still
                // points at the old contents.
                db.close();
                cacheNativeSqLite(true);
                db = SQLiteDatabase.openDatabase(regionFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                if (db != null) {
                    db.setVersion(1);
                    db.close();
                }
            } else if (db != null) {
                db.close();
            }
        }
    }

    public File getRegionFile() {
        String fileName = SDCard.getFilePath() + "/" + DB_FILE_NAME;
        return new File(fileName);
    }

    public void cacheNativeSqLite(boolean isUpdate) {
        // The class lock serializes copies, so two threads cannot write the same file at the same
        // time.
        synchronized (AppDataManager.class) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                File regionFile = getRegionFile();
                // isUpdate forces an existing file to be overwritten; without it, a file that is
                // already present is kept as it is.
                if (!regionFile.exists() || isUpdate) {
                    // 资源文件
                    is = App.mContext.getResources().openRawResource(R.raw.app);
                    // 输出文件
                    fos = new FileOutputStream(regionFile);
                    // 复制的过程的缓存
                    byte[] buffer = new byte[1024 * 1024];
                    int length = 0;
                    // read returns -1 at the end of the stream, which ends the loop, and each pass
                    // writes only the bytes actually read into the buffer.
                    while ((length = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, length);
                    }
                }
            } catch (Exception e) {
                // A part-written copy would later open as a broken database, so it is removed.
                UIHelper.log("复制数据库失败." + e.getMessage());
                getRegionFile().delete();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        UIHelper.log("关闭读取流失败了." + e.getMessage());
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        UIHelper.log("关闭写入流失败了." + e.getMessage());
                    }
                }
            }


        }
    }

    /**
     * The returned database is open in read-write mode; the caller owns it and must close it.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        File regionFile = getRegionFile();
        if (!regionFile.exists()) {
            cacheNativeSqLite(true);
        }
        return SQLiteDatabase.openDatabase(regionFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * 查询数据
     */
    public KeyValue findDataById(final int... ids) {
        // Only the first id is used and any further ids are ignored; a call with no ids throws
        // ArrayIndexOutOfBoundsException.
        String cid = String.valueOf(ids[0]);
        String[] sqlArgs = {cid};
        SQLiteDatabase db = getSQLiteDatabase();
        // 存放所有数据
        List<KeyValue> dataList = new ArrayList<>();
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from DictionaryTable where keyid = ?", sqlArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    KeyValue keyValue = new KeyValue();
                    // Columns are read by position, taking the first as the key id, the second as
                    // the key and the third as the value, so the table's column order must match.
                    int id = cursor.getInt(0);
                    String key = cursor.getString(1);
                    String value = cursor.getString(2);
                    keyValue.setKey(key);
                    keyValue.setValue(value);
                    keyValue.setKeyId(id);
                    dataList.add(keyValue);
                }
                cursor.close();
            }
            db.close();
        }
        // Every matching row is collected, but only the first is returned; no match gives null.
        return (dataList.size() > 0) ? dataList.get(0) : null;
    }
}
