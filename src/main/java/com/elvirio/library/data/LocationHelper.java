/*
 * Loads country, state and city lists as id/name pairs from the local database supplied by
 * AppDataManager. The three queries form a cascade: a country id picks its states and a state id
 * picks its cities, each matched on the parent column and sorted by name. Every method opens,
 * reads and closes the database itself. Each one returns an empty list when no database is
 * available or nothing matches.
 */
package com.elvirio.library.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvirio.library.entity.KeyValue;
import com.elvirio.library.manager.AppDataManager;

import java.util.ArrayList;
import java.util.List;

public class LocationHelper {

    public List<KeyValue> queryAllCountry() {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        List<KeyValue> result = new ArrayList<>();
        if (db != null) {
            // There is no order by here, so countries come back in whatever order SQLite yields,
            // unlike states and cities.
            Cursor cursor = db.rawQuery("select id,name from country", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);//原存储id
                    String name = cursor.getString(1);
                    KeyValue item = new KeyValue(id, name);
                    result.add(item);
                }
                cursor.close();
            }
            db.close();
        }
        return result;
    }

    public List<KeyValue> queryStatesByCountryID(String countryId) {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        List<KeyValue> result = new ArrayList<>();
        if (db != null) {
            // The country id is bound as a parameter, so quotes in it cannot alter the query. An
            // unknown id gives an empty list rather than an error.
            Cursor cursor = db.rawQuery("select id,name from state where parent= ? order by name", new String[]{countryId});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);//原存储id
                    String name = cursor.getString(1);
                    KeyValue item = new KeyValue(id, name);
                    result.add(item);
                }
                cursor.close();
            }
            db.close();
        }
        return result;
    }

    public List<KeyValue> queryCitiesByStateID(String stateId) {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        List<KeyValue> result = new ArrayList<>();
        if (db != null) {
            Cursor cursor = db.rawQuery("select id,name from city where parent= ? order by name", new String[]{stateId});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Ids are read as strings in all three queries, so an id from one list can be
                    // passed straight back as the parent argument of the next.
                    String id = cursor.getString(0);
                    String name = cursor.getString(1);
                    KeyValue item = new KeyValue(id, name);
                    result.add(item);
                }
                cursor.close();
            }
            db.close();
        }
        return result;
    }

}
