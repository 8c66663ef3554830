/*
 * Defines the app's single SQLite database at version 7 and the SQL that builds its tables. A
 * fresh install runs onCreate, which creates every table at once. An existing database at a lower
 * version runs onUpgrade instead, which adds only the tables introduced after that version. The
 * tasks and items definitions are shared by both paths, so a change to either reaches new and
 * upgraded installs alike.
 */
package com.valvavo.android.model.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Uses IF NOT EXISTS, so running it again on a database that already has a tasks table does
	 * nothing instead of failing.
	 */
	private final String tasksTableSql = "CREATE TABLE IF NOT EXISTS tasks ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "name VARCHAR( 128 ) NOT NULL, "
			+ "size INTEGER, "
			+ "state INT( 3 ), "
			+ "url VARCHAR( 256 ), "
			+ "save_address VARCHAR( 256 ) ); "
			;

	public AppDatabaseHelper(Context context) {
		// Raising the version past 7 makes SQLiteOpenHelper call onUpgrade with the stored version
		// on the next open, so each new step must also be added to the switch below.
		super(context, "valvavoDB", null, 7);
	}

    @Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table shortListTable( sku text primary key,"
				+ "sample text ,"
				+ "timestamp text);");
        db.execSQL("create table recent_searches(id integer primary key autoincrement,suggestion text);");
        db.execSQL("create table social_recommendation_req_table(sku string primary key,req_id text);");
        db.execSQL("create table social_recommendation_friends_table(id_customer text primary key,email text,phone text,first_name text,last_name text,facebook_uid text,picture text);");
        db.execSQL("create table big_data_table(ts bigint, json text)");
        db.execSQL(tasksTableSql);
		createItemsTable(db);
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// cases fall through so every step after the old version is applied
		switch(oldVersion) {
			case 1:
				db.execSQL("create table social_recommendation_req_table(sku string primary key,req_id text);");
				db.execSQL("create table social_recommendation_friends_table(id_customer text primary key,email text,phone text,"
						+ "first_name text,last_name text,facebook_uid text,picture text);");
			case 2:
				db.execSQL("create table big_data_table(ts bigint, json text)");
			case 3:
			// Starting from 3 or 4 lands here directly, while lower versions reach it by
			// fall-through. For example, oldVersion 2 creates big_data_table, then items, then
			// tasks.
			case 4:
				createItemsTable(db);
                if(oldVersion == 4)
				{
					// These drops run only when upgrading from exactly 4, not for lower versions
					// that pass through this case.
					db.execSQL("DROP TABLE IF EXISTS 'render_items'");
					db.execSQL("DROP TABLE IF EXISTS 'attributes'");
				}
            case 5:
				db.execSQL(tasksTableSql);
			// oldVersion 6, or any value not listed, lands here and changes nothing.
			default:
				break;
		}
	}
	/**
	 * Plain CREATE TABLE without IF NOT EXISTS, so calling it when items already exists throws.
	 */
	private void createItemsTable(SQLiteDatabase db) {
        db.execSQL("create table items (" +
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "api_name text, " +
                "name text, " +
                "image_url text, " +
				"data text, " +
                "link text, " +
                "is_no_border integer)");
	}
}
