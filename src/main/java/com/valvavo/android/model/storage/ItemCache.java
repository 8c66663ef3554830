/*
 * Caches catalog nodes in the items table, grouped by the API name they came from. A process-wide
 * instance owns one AppDatabaseHelper. Its save, delete and query methods are synchronized on that
 * instance, so those operations run one at a time. Saving writes every node inside a single
 * transaction, and reading returns a live cursor over the rows for one API name.
 */
package com.valvavo.android.model.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.valvavo.android.model.response.catalog2.CatalogNode;

import java.util.ArrayList;

public class ItemCache {

    private static final Object instanceLock = new Object();

    private static ItemCache instance = null;

    public static final Uri ITEMS_URI = Uri.parse("sqlite://com.valvavo.android/items");


    /**
     * Locks both the class and instanceLock, so only the first call creates the instance and later
     * calls return it.
     */
    public static synchronized ItemCache getInstance(Context context) {
        synchronized(instanceLock) {
            if (instance == null) {
                instance = new ItemCache(context.getApplicationContext());
            }

            return instance;
        }
    }

    private AppDatabaseHelper dbHelper;

    private ItemCache(Context context) {
        synchronized (this) {
            dbHelper = new AppDatabaseHelper(context.getApplicationContext());
        }
    }

    public synchronized void saveItems(String apiName, ArrayList<CatalogNode> items) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            // If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls
            // back every row of this batch.
            db.beginTransaction();
            insertItems(db, apiName, items);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private long insertItems(SQLiteDatabase db, String apiName, ArrayList<CatalogNode> items) {
        for (CatalogNode item : items) {
            this.insertItem(db, apiName, item);
        }
        return -1;
    }

    private long insertItem(SQLiteDatabase db, String apiName, CatalogNode item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("api_name", apiName);
        contentValues.put("name", item.getName());
        contentValues.put("image_url", item.getImageUrl());
        contentValues.put("link",  item.getLink());
        // Stored as 1 or 0 because the column is an integer.
        contentValues.put("is_no_border",  item.isNoBorder() ? 1: 0);

        // the node keeps its attributes as one text, stored as it is
        String json = item.getAttributes() == null ? "" : item.getAttributes();
        contentValues.put("data",  json);
        // db.insert returns the new row id, or -1 on failure rather than throwing.
        return db.insert("items", null, contentValues);
    }

    public synchronized void deleteItems(String apiName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.beginTransaction();
            // Removes every row for that API name inside a transaction. When no rows match, it
            // deletes nothing.
            db.delete("items", "api_name = ?", new String[] { apiName });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized Cursor queryItems(String apiName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // The caller owns the returned cursor and must close it. A null column list selects all
        // columns, including _id.
        return db.query("items", null, "api_name = ?", new String[] { apiName }, null, null, null);
    }

    public boolean isDatabaseOpen() {
        // getReadableDatabase opens the database if needed before the open check is made.
        return this.isDbOpen(this.dbHelper.getReadableDatabase());
    }

    private boolean isDbOpen(SQLiteDatabase db) {
        return db != null && db.isOpen();
    }


}
