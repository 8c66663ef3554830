/*
 * Keeps big data events as JSON text in the SQLite table "big_data_table". Each row stores the
 * event in "json" and its insertion time in milliseconds in "ts". Events can be counted, checked
 * for catalog page types, read into a JSONArray below a cutoff and deleted below the same cutoff.
 * Since insertEvent stamps the current time, a read and a delete that share a past cutoff cover
 * the same older rows. Every access goes through one shared instance and locks on it.
 */
package com.valvavo.android.bigdata.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvavo.android.bigdata.BigDataVisit;
import com.valvavo.android.model.storage.AppDatabaseHelper;
import com.valvavo.android.util.StringHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BigDataDatabase {

    private static BigDataDatabase instance;
    private AppDatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private Context context;
    private static final Object lock = new Object();

    public static synchronized BigDataDatabase getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                // The application context is used so the singleton does not hold a shorter-lived
                // context.
                instance = new BigDataDatabase(context.getApplicationContext());
            }
            return instance;
        }
    }

    private BigDataDatabase(Context context) {
        synchronized (this) {
            this.context = context;
            dbHelper = new AppDatabaseHelper(this.context);
            // The writable database is opened once and kept for the instance's whole life.
            database = dbHelper.getWritableDatabase();
        }
    }

    public synchronized int getCount() {
        int rowCount = 0;

        // get the count
        Cursor countCursor = database.query("big_data_table", null, null, null, null, null, null);
        if (countCursor != null) {
            rowCount = countCursor.getCount();
            if (!countCursor.isClosed()) {
                countCursor.close();
            }
        }

        return rowCount;
    }

    public boolean hasCatalogEvents() {
        synchronized (this) {
            // match rows whose json carries one of the listed page types
            String selection = "";
            for (int i = 0; i < BigDataVisit.pageTypes.length; i++) {
                if (i != 0) {
                    selection += " OR ";
                }
                selection += "json LIKE '%\"pt\":\"" + BigDataVisit.pageTypes[i] + "\"%'";
            }
            boolean hasCatalogEvents = false;
            // get the json
            Cursor jsonCursor = database.query("big_data_table", new String[]{"json"}, selection, null, null, null, null);

            int count = 0;
            if (jsonCursor != null) {
                count = jsonCursor.getCount();
                if (!jsonCursor.isClosed()) {
                    jsonCursor.close();
                }
            }

            if (count > 0) {
                hasCatalogEvents = true;
            }

            return hasCatalogEvents;
        }
    }

    public void readEventsBefore(JSONArray jsonArray, long timeStamp) {
        synchronized (this) {
            // Strictly older than the cutoff; rows whose json fails to parse are skipped and the
            // rest are still appended to the caller's array.
            Cursor jsonCursor = database.query("big_data_table", null, "ts < " + timeStamp, null, null, null, null);

            if (jsonCursor != null && jsonCursor.getCount() > 0) {
                if (jsonCursor.moveToFirst()) {
                    do {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(jsonCursor.getString(jsonCursor.getColumnIndex("json")));
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (jsonCursor.moveToNext());
                }
            }

            if (jsonCursor != null && !jsonCursor.isClosed()) {
                jsonCursor.close();
            }
        }
    }

    // insert and delete with synchronized
    public synchronized void insertEvent(String jsonString) { // insert json
        if (!StringHelper.isBlank(jsonString)) {
            ContentValues values = new ContentValues();
            values.put("json", jsonString);
            values.put("ts", System.currentTimeMillis());
            database.insert("big_data_table", null, values);
        }
    }

    public synchronized void deleteEventsBefore(long timeStamp) {
        // When the current thread holds the database lock, nothing is deleted and no error is
        // reported.
        if (!database.isDbLockedByCurrentThread())
            database.delete("big_data_table", "ts < " + timeStamp, null);
    }
}
