/*
 * Local event queue in an SQLite table. The set methods build a JSON payload, save stamps it with
 * a kind and the current time and inserts it, and UploadEventRunable later reads all rows through
 * getEvents and removes the sent ones by id through deleteEvent. Each operation opens the
 * database, runs one statement and closes it, so no connection is held between calls. Writes use
 * CKSDK's context; reads and deletes use the context passed in.
 */
package com.ck.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ck.sdk.CKSDK;
import com.ck.sdk.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the SDK's events (kind, values, time) in SQLite until UploadEventRunable sends them.
 */
public class CkEventTool {

    private static final String DB_NAME = "ck_event.db";
    private static final String TABLE   = "event";

    public static void setInit() {
        save("init", new JSONObject());
    }

    public static void setExit(int exitType) {
        JSONObject values = new JSONObject();
        put(values, "exitType", exitType);
        save("exit", values);
    }

    /**
     * Start and success rows carry the same three fields and differ only in kind.
     */
    public static void setPayStart(String payType, long productId, int count) {
        save("pay_start", payValues(payType, productId, count));
    }

    public static void setPaySuccess(String payType, long productId, int count) {
        save("pay_success", payValues(payType, productId, count));
    }

    private static JSONObject payValues(String payType, long productId, int count) {
        JSONObject values = new JSONObject();
        put(values, "payType", payType);
        put(values, "productId", productId);
        put(values, "count", count);
        return values;
    }

    /**
     * A JSONException is logged and that key left out, so the event is still saved with its
     * remaining values.
     */
    private static void put(JSONObject values, String key, Object value) {
        try {
            values.put(key, value);
        } catch (JSONException e) {
            LogUtil.e("CKSDK", "bad event value " + key);
        }
    }

    private static void save(String kind, JSONObject values) {
        ContentValues row = new ContentValues();
        row.put("kind", kind);
        row.put("data", values.toString());
        // time is epoch milliseconds from the device clock at insert.
        row.put("time", System.currentTimeMillis());
        SQLiteDatabase db = open(CKSDK.getInstance().getContext());
        try {
            db.insert(TABLE, null, row);
        } finally {
            // Closed in finally so the connection is released even if insert throws.
            db.close();
        }
    }

    /**
     * Every stored event, oldest first: {id, kind, data, time}.
     */
    static JSONArray getEvents(Context context) {
        JSONArray events = new JSONArray();
        SQLiteDatabase db = open(context);
        try {
            // Ordered by _id; AUTOINCREMENT never reuses ids, so they keep rising across
            // deletions.
            Cursor cursor = db.query(TABLE, new String[] {"_id", "kind", "data", "time"}, null, null, null, null, "_id");
            while (cursor.moveToNext()) {
                JSONObject event = new JSONObject();
                put(event, "id", cursor.getLong(0));
                put(event, "kind", cursor.getString(1));
                // data is put as the stored string, not parsed, so the payload travels as escaped
                // JSON text inside the array.
                put(event, "data", cursor.getString(2));
                put(event, "time", cursor.getLong(3));
                events.put(event);
            }
            cursor.close();
        } finally {
            db.close();
        }
        return events;
    }

    static void deleteEvent(Context context, long id) {
        SQLiteDatabase db = open(context);
        try {
            // One row per call; an id that is no longer present deletes nothing.
            db.delete(TABLE, "_id = ?", new String[] {String.valueOf(id)});
        } finally {
            db.close();
        }
    }

    private static SQLiteDatabase open(Context context) {
        // A new helper on each call, at version 1 with an empty onUpgrade, so raising the version
        // would run no migration and keep the old table.
        return new SQLiteOpenHelper(context, DB_NAME, null, 1) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database file does not exist yet.
                db.execSQL("CREATE TABLE " + TABLE
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, data TEXT, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }
}
