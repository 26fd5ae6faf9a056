/*
 * Reads, adds and deletes rows of the EmailCache table through the database that AppDataManager
 * hands out. Each method fetches the database, does one operation and closes it before returning,
 * so no connection is kept between calls. When no database is available, the query returns an
 * empty list, insert returns -1 and delete does nothing.
 */
package com.elvirio.library.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvirio.library.entity.EmailInfo;
import com.elvirio.library.manager.AppDataManager;

import java.util.ArrayList;
import java.util.List;

public class EmailHelper {

    public List<EmailInfo> queryAllEmailCache() {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        List<EmailInfo> result = new ArrayList<>();
        if (db != null) {
            // Columns are read by position, so the select order id, subject, content must match
            // the indexes 0, 1 and 2 used below.
            Cursor cursor = db.rawQuery("select id,subject,content from EmailCache", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    String subjectValue = cursor.getString(1);
                    String contentValue = cursor.getString(2);
                    EmailInfo item = new EmailInfo(id, subjectValue, contentValue);
                    result.add(item);
                }
                cursor.close();
            }
            // Closed after every query. The next call fetches the database again from
            // AppDataManager.
            db.close();
        }
        return result;
    }


    /**
     * Returns the new row id, or -1 if SQLite rejects the insert or no database is available. The
     * id column is not set, so the table assigns it.
     */
    public long insertEmailCache(EmailInfo info) {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        if (db == null) {
            return -1;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("subject", info.getSubject());
            values.put("content", info.getContent());
            return db.insert("EmailCache", null, values);
        } finally {
            // finally closes the database even when insert throws, so the early return of the row
            // id never skips the close.
            db.close();
        }
    }


    public void deleteEmailCache(int id) {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        if (db == null) {
            return;
        }
        try {
            // The id is bound as a string argument. An id with no matching row deletes nothing,
            // and the affected-row count is discarded.
            db.delete("EmailCache", "id = ?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }


}
