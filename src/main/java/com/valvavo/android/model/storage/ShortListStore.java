/*
 * Stores the shortlist in shortListTable, one row per sku, each with a sample text and a
 * timestamp. A single process-wide instance holds the helper. Each public method is synchronized,
 * opens the writable database itself and closes it in finally, so no connection stays open between
 * calls. Adding first deletes any row for the same sku, so a sku appears at most once.
 */
package com.valvavo.android.model.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvavo.android.util.AppHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class ShortListStore {

    private static final Object instanceLock = new Object();
    private static ShortListStore instance = null;

    /**
     * Set by each method on entry and cleared by closeDatabase. It is shared state, which is why
     * every method that touches it is synchronized.
     */
    private SQLiteDatabase database;

    private AppDatabaseHelper dbHelper;

    public static synchronized ShortListStore getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new ShortListStore(context.getApplicationContext());
            }
            return instance;
        }
    }

    private ShortListStore(Context context) {
        dbHelper = new AppDatabaseHelper(context);
    }

    //add data to the shortlist table, replacing any existing row for the sku
    public synchronized long addToShortList(String sku, String sample) {
        try {
            ContentValues values = new ContentValues();
            values.put("sku", sku);
            values.put("sample", sample);
            // Stores only the seconds field of the current time, a value from 0 to 59, as text.
            values.put("timestamp", "" + Calendar.getInstance().get(Calendar.SECOND));
            // This call closes the database in its own finally, so the next line must open it
            // again before inserting.
            removeFromShortList(sku);

            database = dbHelper.getWritableDatabase();
            // With sku as primary key, the earlier removal lets this insert succeed. If it still
            // fails, insert returns -1.
            return database.insert("shortListTable", null, values);
        } finally {
            closeDatabase();
        }
    }

    //clear the shortlist table data
    public synchronized void clearShortListForWrite() {
        try{
            database = dbHelper.getWritableDatabase();
            database.delete("shortListTable", null, null);
        } finally {
            closeDatabase();
        }
    }

    //remove data from shortlist table for the given sku
    public synchronized boolean removeFromShortList(String sku) {
        try {
            database = dbHelper.getWritableDatabase();
            // String.valueOf turns a null sku into the text "null", so the query then looks for
            // that text.
            Cursor cursor = database.rawQuery("Select * FROM shortListTable WHERE sku = ?", new String[]{String.valueOf(sku)});
            if (cursor.moveToFirst()) {
                // Column 0 is sku, the table's first column, so the delete matches the same key.
                String selectedId = cursor.getString(0);
                database.delete("shortListTable", "sku = ?", new String[]{selectedId});
                cursor.close();
                return true;
            }
            // When no row matches, the cursor is closed; the database is still closed in
            // finally.
            cursor.close();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            // The error is logged and the method then returns false after the database is closed.
            AppHelper.logException("ShortListTable : error in deleteShortListData : " + e.getMessage(), false);
        } finally {
            closeDatabase();
        }
        return false;
    }

    //clear the complete shortlist data
    public synchronized boolean clearShortList() {
        try {
            database = dbHelper.getWritableDatabase();
            // Same effect as clearShortListForWrite, but any failure is reported as false instead
            // of being thrown.
            database.execSQL("delete from shortListTable");
        } catch (Exception e) {
            return false;
        } finally {
            closeDatabase();
        }
        return true;
    }




    //return list of skus for the complete shortlist data
    public synchronized ArrayList<String> getShortListSkus() {
        ArrayList<String> skus = new ArrayList<String>();
        try {
            // The cursor is closed once read; the database is closed afterwards.
            database = dbHelper.getWritableDatabase();
            Cursor cursor = database.rawQuery("Select sku FROM shortListTable", null);

            // An empty table yields an empty list, not null.
            if (cursor.moveToFirst()) {
                do {
                    String appended = cursor.getString(0);
                    skus.add(appended);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } finally {
            closeDatabase();
        }
        return skus;
    }

    //close the database
    public synchronized void closeDatabase() {
        if (database != null && database.isOpen())
            database.close();

        // Cleared even if the database was already closed, so the next method opens a fresh
        // handle.
        database = null;
    }


}
