/*
 * Keeps a recent-search history in the recent_searches table, newest first. The constructor opens
 * one writable database that every method shares until close. Adding a search deletes any earlier
 * identical entry and inserts it again, so a repeat moves to the top with a new id. Reading trims
 * the table to the ten highest ids and returns them in that order.
 */
package com.valvavo.android.model.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvavo.android.model.response.SearchSuggestion;
import com.valvavo.android.util.StringHelper;

import java.util.LinkedHashSet;

public class RecentSearchesStore {
    private AppDatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Highest id first, since ids grow with each insert.
     */
    private final String sortOrder = "id desc";

    public RecentSearchesStore(Context context) {
        dbHelper = new AppDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    public long addRecentSearch(String suggestion) {
        // Blank or whitespace-only input is not stored and returns -1.
        if (StringHelper.isBlank(suggestion)) {
            return -1;
        }

        long insertedId = -1;
        // Trimming before the delete lets " shoes " match an earlier "shoes".
        suggestion = suggestion.trim();
        try {
            database.delete("recent_searches", "suggestion = ?", new String[]{suggestion});
        } catch (Exception e) {
            e.printStackTrace();
        }
        ContentValues values = new ContentValues();
        values.put("suggestion", suggestion);
        insertedId = database.insert("recent_searches", null, values);
        return insertedId;
    }

    public LinkedHashSet<SearchSuggestion> getRecentSearches() {
        // LinkedHashSet keeps the descending id order in which the cursor returns rows.
        LinkedHashSet<SearchSuggestion> suggestions = new LinkedHashSet<SearchSuggestion>();
        Cursor cursor = null;
        try {
            // keep only the 10 newest searches
            database.execSQL("delete from recent_searches where id NOT IN (Select id from recent_searches ORDER BY id desc LIMIT 10 )");

            cursor = database.query("recent_searches", new String[]{"id", "suggestion"}, null, null, null, null,
                    sortOrder, "10");
            if (cursor.moveToFirst()) {
                do {
                    SearchSuggestion suggestion = new SearchSuggestion();
                    // Column 1 is suggestion, per the projection above, and its text is placed in
                    // the sku field.
                    suggestion.setSku(cursor.getString(1));
                    suggestion.setHasIdentity(true);
                    suggestions.add(suggestion);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return suggestions;
    }

    public void close() {
        database.close();
        // After close both fields are null, so this store cannot be used again and a new instance
        // is needed.
        database = null;
        dbHelper.close();
        dbHelper = null;
    }
}
