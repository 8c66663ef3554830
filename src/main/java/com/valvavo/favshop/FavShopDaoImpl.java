/*
 * Runs each FavShopDao call as SQL against the fav_shop table, whose rows are keyed by articleType
 * together with count. The constructor sets up SharedSQLiteStatement objects that all use the one
 * RoomDatabase. Each write method acquires its statement, binds arguments in placeholder order and
 * executes it inside a transaction. It then ends the transaction and releases the statement in a
 * finally block, so the statement can be handed out again. countExplicit instead reads through a
 * pooled RoomSQLiteQuery and a cursor.
 */
package com.valvavo.favshop;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

@SuppressWarnings("unchecked")
public class FavShopDaoImpl implements FavShopDao {
  /**
   * Database that every statement, transaction and query here runs against.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfFSEntity;

  /**
   * Each SharedSQLiteStatement compiles its query when first needed and is shared between an
   * acquire and its release.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkExplicit;

  private final SharedSQLiteStatement __preparedStmtOfUpdateItems;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOldData;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastUsed;

  public FavShopDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Writes a whole FSEntity; OR REPLACE means a second insert with the same articleType and
    // count overwrites the earlier row instead of failing.
    this.__insertionAdapterOfFSEntity = new EntityInsertionAdapter<FSEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `fav_shop`(`Date`,`articleType`,`jsonString`,`implicit`,`count`,`lastUsed`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FSEntity value) {
        if (value.getDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDate());
        }
        if (value.getArticleType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getArticleType());
        }
        if (value.getJsonString() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getJsonString());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0 because the implicit column is INTEGER.
        _tmp = value.isImplicit() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getCount());
        stmt.bindLong(6, value.getLastUsed());
      }
    };
    this.__preparedStmtOfMarkExplicit = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE fav_shop SET implicit ='false' where  articleType = ? and count = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateItems = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only the placeholder row with count 0 for an article type is touched, and it moves to
        // the given count.
        final String _query = "UPDATE fav_shop SET count = ? where articleType = ? and count = 0 ";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from fav_shop where articleType =? and count =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery picks the implicit row with the smallest lastUsed (ascending is SQLite's
        // default order), and that article type's count 0 row is removed; with no implicit row the
        // subquery yields NULL and nothing matches.
        final String _query = "DELETE from fav_shop where articleType = (SELECT articleType FROM fav_shop where implicit = 1 order by lastUsed limit 1) and count = 0";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastUsed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE fav_shop SET date =? ,lastUsed =? where articleType =? and count =?";
        return _query;
      }
    };
  }



  @Override
  public void markExplicit(String articleType, int count) {
    // acquire hands out the shared compiled statement and must be paired with the release in the
    // finally block below.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkExplicit.acquire();
    __db.beginTransaction();
    try {
      if (articleType == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, articleType);
      }
      _stmt.bindLong(2, count);
      _stmt.executeUpdateDelete();
      // Without this mark, endTransaction rolls the update back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkExplicit.release(_stmt);
    }
  }

  @Override
  public void delete(String articleType, int count) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      if (articleType == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, articleType);
      }
      _stmt.bindLong(2, count);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void updateLastUsed(String articleType, int count,String Date, long lastUsedDate) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastUsed.acquire();
    __db.beginTransaction();
    try {
      // Placeholders follow the SQL text, not the parameter list: Date is 1, lastUsedDate 2,
      // articleType 3 and count 4.
      if (Date == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, Date);
      }
      _stmt.bindLong(2, lastUsedDate);
      if (articleType == null) {
        _stmt.bindNull(3);
      } else {
        _stmt.bindString(3, articleType);
      }

      _stmt.bindLong(4, count);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastUsed.release(_stmt);
    }
  }

  @Override
  public int countExplicit() {
    // Matches rows whose implicit value equals the text 'false', as written by markExplicit, and
    // rows stored with 0 by the insert adapter.
    final String _sql = "SELECT COUNT(implicit) from fav_shop where implicit = 'false' or implicit = 0";
    // No arguments are bound; acquire takes the query object from Room's pool, and the release in
    // finally returns it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT yields one row even for an empty table, so the else branch is only a guard.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
