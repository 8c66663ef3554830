package com.valvavo.favshop;

import android.arch.b.b.g;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class ValvavoRoomDB_Impl extends ValvavoRoomDB {
  private volatile FavShopDao _favShopDao;

  @Override
  protected android.arch.b.a.c_2 b(android.arch.b.b.a_2 configuration) {
    // Schema version 1; the hash passed here must match the one written into room_master_table, or
    // the open is rejected.
    final g _openCallback = new g(configuration, new g.a_2(1) {
      @Override
      public void b(android.arch.b.a.b_2 _db) {
        // The primary key is (articleType, count), so one article type may have several rows that
        // differ only by count.
        _db.c("CREATE TABLE IF NOT EXISTS `fav_shop` (`Date` TEXT, `articleType` TEXT NOT NULL, `jsonString` TEXT, `implicit` INTEGER NOT NULL, `count` INTEGER NOT NULL, `lastUsed` INTEGER NOT NULL, PRIMARY KEY(`articleType`, `count`))");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 stores the identity hash that is compared against the compiled schema on every
        // open.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8cf250f2c69d4009bd8815fa0d4b3195\")");
      }

      @Override
      public void a(android.arch.b.a.b_2 _db) {
        // Drops only fav_shop; room_master_table is rewritten on the next create.
        _db.c("DROP TABLE IF EXISTS `fav_shop`");
      }

      @Override
      protected void d(android.arch.b.a.b_2 _db) {
        if (ValvavoRoomDB_Impl.this.b != null) {
          for (int _i = 0, _size = ValvavoRoomDB_Impl.this.b.size(); _i < _size; _i++) {
            ValvavoRoomDB_Impl.this.b.get(_i).a(_db);
          }
        }
      }

      @Override
      public void c(android.arch.b.a.b_2 _db) {
        // The open database is stored before the callbacks run, so callbacks can already use it.
        ValvavoRoomDB_Impl.this.a = _db;
        ValvavoRoomDB_Impl.this.a(_db);
        if (ValvavoRoomDB_Impl.this.b != null) {
          for (int _i = 0, _size = ValvavoRoomDB_Impl.this.b.size(); _i < _size; _i++) {
            ValvavoRoomDB_Impl.this.b.get(_i).b(_db);
          }
        }
      }

      // Validates the table on disk against the expected schema; any difference in columns,
      // nullability or primary-key positions throws instead of running with a mismatched table.
      @Override
      protected void e(android.arch.b.a.b_2 _db) {
        final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsFavShop = new HashMap<String, android.arch.b.b.b.a_2.a_3>(6);
        _columnsFavShop.put("Date", new android.arch.b.b.b.a_2.a_3("Date", "TEXT", false, 0));
        // The last argument is the position in the primary key: articleType is 1 and count is 2,
        // and 0 means the column is not in the key.
        _columnsFavShop.put("articleType", new android.arch.b.b.b.a_2.a_3("articleType", "TEXT", true, 1));
        _columnsFavShop.put("jsonString", new android.arch.b.b.b.a_2.a_3("jsonString", "TEXT", false, 0));
        _columnsFavShop.put("implicit", new android.arch.b.b.b.a_2.a_3("implicit", "INTEGER", true, 0));
        _columnsFavShop.put("count", new android.arch.b.b.b.a_2.a_3("count", "INTEGER", true, 2));
        _columnsFavShop.put("lastUsed", new android.arch.b.b.b.a_2.a_3("lastUsed", "INTEGER", true, 0));
        final HashSet<android.arch.b.b.b.a_2.b_2> _foreignKeysFavShop = new HashSet<android.arch.b.b.b.a_2.b_2>(0);
        final HashSet<android.arch.b.b.b.a_2.d_2> _indicesFavShop = new HashSet<android.arch.b.b.b.a_2.d_2>(0);
        final android.arch.b.b.b.a_2 _infoFavShop = new android.arch.b.b.b.a_2("fav_shop", _columnsFavShop, _foreignKeysFavShop, _indicesFavShop);
        final android.arch.b.b.b.a_2 _existingFavShop = android.arch.b.b.b.a_2.a(_db, "fav_shop");
        if (! _infoFavShop.equals(_existingFavShop)) {
          throw new IllegalStateException("Migration didn't properly handle fav_shop(com.valvavo.favshop.FSEntity).\n"
                  + " Expected:\n" + _infoFavShop + "\n"
                  + " Found:\n" + _existingFavShop);
        }
      }
    }, "8cf250f2c69d4009bd8815fa0d4b3195");
    final android.arch.b.a.c_2.b_2 _sqliteConfig = android.arch.b.a.c_2.b_2.a(configuration.b).a(configuration.c).a(_openCallback).a();
    final android.arch.b.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected android.arch.b.b.c_2 c() {
    // Observed tables: only changes to fav_shop are tracked for invalidation.
    return new android.arch.b.b.c_2(this, "fav_shop");
  }

  /**
   * Double-checked lazy creation; the volatile field lets the unlocked first read see a fully
   * built DAO.
   */
  @Override
  public FavShopDao favShopDao() {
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
