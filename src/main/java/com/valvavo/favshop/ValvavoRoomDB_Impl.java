/*
 * Supplies the concrete database. Its open helper's callback creates, drops, opens and validates
 * the fav_shop schema at version 1. It also provides an invalidation tracker over that table, a
 * bulk clear and one lazily built FavShopDao. When SQLite opens the file, onOpen publishes the
 * handle and starts tracking before user callbacks run. validateMigration compares the live table
 * with the expected shape and throws on any mismatch.
 */
package com.valvavo.favshop;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class ValvavoRoomDB_Impl extends ValvavoRoomDB {
  /**
   * volatile so that a DAO published inside the synchronized block is seen fully built by threads
   * taking the unsynchronized fast path.
   */
  private volatile FavShopDao _favShopDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; the identity hash passed after the delegate must equal the one written
    // into room_master_table, since Room compares them when opening to detect a changed schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite primary key on articleType and count is what lets the DAO address a single
        // row with those two values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `fav_shop` (`Date` TEXT, `articleType` TEXT NOT NULL, `jsonString` TEXT, `implicit` INTEGER NOT NULL, `count` INTEGER NOT NULL, `lastUsed` INTEGER NOT NULL, PRIMARY KEY(`articleType`, `count`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8cf250f2c69d4009bd8815fa0d4b3195\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only fav_shop; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `fav_shop`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (ValvavoRoomDB_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = ValvavoRoomDB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ValvavoRoomDB_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and the invalidation tracker set up before user callbacks, so those
        // callbacks can already run queries.
        ValvavoRoomDB_Impl.this.mDatabase = _db;
        ValvavoRoomDB_Impl.this.internalInitInvalidationTracker(_db);
        if (ValvavoRoomDB_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = ValvavoRoomDB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ValvavoRoomDB_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Column arguments are name, type, NOT NULL flag and primary-key position; positions 1 and
        // 2 must match the key order in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsFavShop = new HashMap<String, TableInfo.Column>(6);
        _columnsFavShop.put("Date", new TableInfo.Column("Date", "TEXT", false, 0));
        _columnsFavShop.put("articleType", new TableInfo.Column("articleType", "TEXT", true, 1));
        _columnsFavShop.put("jsonString", new TableInfo.Column("jsonString", "TEXT", false, 0));
        _columnsFavShop.put("implicit", new TableInfo.Column("implicit", "INTEGER", true, 0));
        _columnsFavShop.put("count", new TableInfo.Column("count", "INTEGER", true, 2));
        _columnsFavShop.put("lastUsed", new TableInfo.Column("lastUsed", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavShop = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavShop = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavShop = new TableInfo("fav_shop", _columnsFavShop, _foreignKeysFavShop, _indicesFavShop);
        final TableInfo _existingFavShop = TableInfo.read(_db, "fav_shop");
        // Any difference in columns, types, nullability, key positions, foreign keys or indices
        // throws, printing both shapes.
        if (! _infoFavShop.equals(_existingFavShop)) {
          throw new IllegalStateException("Migration didn't properly handle fav_shop(com.valvavo.favshop.FSEntity).\n"
                  + " Expected:\n" + _infoFavShop + "\n"
                  + " Found:\n" + _existingFavShop);
        }
      }
    }, "8cf250f2c69d4009bd8815fa0d4b3195");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only fav_shop is watched for changes.
    return new InvalidationTracker(this, "fav_shop");
  }

  @Override
  public void clearAllTables() {
    // Must be called off the main thread; the delete runs in a transaction, so it either removes
    // every row or none.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `fav_shop`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public FavShopDao favShopDao() {
    // The fast path skips locking once the DAO exists; the second null check inside the lock stops
    // two threads from each creating one.
    if (_favShopDao != null) {
      return _favShopDao;
    } else {
      synchronized(this) {
        if(_favShopDao == null) {
          _favShopDao = new FavShopDaoImpl(this);
        }
        return _favShopDao;
      }
    }
  }
}
