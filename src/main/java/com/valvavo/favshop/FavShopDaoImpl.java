package com.valvavo.favshop;

import android.arch.b.a.f;
import android.arch.b.b.e;
import android.arch.b.b.h;
import android.arch.b.b.i;
import android.database.Cursor;

@SuppressWarnings("unchecked")
public class FavShopDaoImpl implements FavShopDao {
  private final e __db;

  private final android.arch.b.b.b_2 __insertionAdapterOfFSEntity;

  private final i __preparedStmtOfMarkExplicit;

  private final i __preparedStmtOfUpdateItems;

  private final i __preparedStmtOfDelete;

  private final i __preparedStmtOfDeleteOldData;

  private final i __preparedStmtOfUpdateLastUsed;

  public FavShopDaoImpl(e __db) {
    this.__db = __db;
    // Insert adapter keyed on the composite primary key; a row with the same articleType and count
    // replaces the old one.
    this.__insertionAdapterOfFSEntity = new android.arch.b.b.b_2<FSEntity>(__db) {
      @Override
      public String a() {
        return "INSERT OR REPLACE INTO `fav_shop`(`Date`,`articleType`,`jsonString`,`implicit`,`count`,`lastUsed`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void a(f stmt, FSEntity value) {
        // Bind indexes are 1-based and follow the column order in the INSERT; a null value is
        // bound as SQL NULL.
        if (value.getDate() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.getDate());
        }
        if (value.getArticleType() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getArticleType());
        }
        if (value.getJsonString() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getJsonString());
        }
        final int _tmp;
        // Booleans are stored as 0 or 1 in the INTEGER implicit column.
        _tmp = value.isImplicit() ? 1 : 0;
        stmt.a(4, _tmp);
        stmt.a(5, value.getCount());
        stmt.a(6, value.getLastUsed());
      }
    };
    this.__preparedStmtOfMarkExplicit = new i(__db) {
      @Override
      public String a() {
        // Sets implicit to the text 'false', not to 0. countExplicit filters on the same text, so
        // the two must change together.
        final String _query = "UPDATE fav_shop SET implicit ='false' where  articleType = ? and count = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateItems = new i(__db) {
      @Override
      public String a() {
        // Only rows whose count is 0 are renumbered to the given count.
        final String _query = "UPDATE fav_shop SET count = ? where articleType = ? and count = 0 ";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new i(__db) {
      @Override
      public String a() {
        final String _query = "DELETE from fav_shop where articleType =? and count =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldData = new i(__db) {
      @Override
      public String a() {
        // Removes the count-0 row for the article type of the least recently used implicit row. If
        // the subquery finds no row, it yields NULL and nothing is deleted.
        final String _query = "DELETE from fav_shop where articleType = (SELECT articleType FROM fav_shop where implicit = 1 order by lastUsed limit 1) and count = 0";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastUsed = new i(__db) {
      @Override
      public String a() {
        // The parameter order is date, lastUsed, articleType, count, and the method binds in that
        // order.
        final String _query = "UPDATE fav_shop SET date =? ,lastUsed =? where articleType =? and count =?";
        return _query;
      }
    };
  }



  @Override
  public void markExplicit(String articleType, int count) {
    // Acquires a reusable statement that must be handed back in the finally block.
    final f _stmt = __preparedStmtOfMarkExplicit.c();
    __db.f();
    try {
      if (articleType == null) {
        _stmt.a(1);
      } else {
        _stmt.a(1, articleType);
      }
      _stmt.a(2, count);
      // Runs the update. The transaction commits only when the success mark is reached, so an
      // exception rolls it back.
      _stmt.a();
      __db.h();
    } finally {
      // End the transaction before releasing the statement, so the statement is never reused while
      // the transaction is still open.
      __db.g();
      __preparedStmtOfMarkExplicit.a(_stmt);
    }
  }

  @Override
  public void delete(String articleType, int count) {
    final f _stmt = __preparedStmtOfDelete.c();
    __db.f();
    try {
      if (articleType == null) {
        _stmt.a(1);
      } else {
        _stmt.a(1, articleType);
      }
      _stmt.a(2, count);
      _stmt.a();
      __db.h();
    } finally {
      __db.g();
      __preparedStmtOfDelete.a(_stmt);
    }
  }

  @Override
  public void updateLastUsed(String articleType, int count,String Date, long lastUsedDate) {
    final f _stmt = __preparedStmtOfUpdateLastUsed.c();
    __db.f();
    try {
      if (Date == null) {
        _stmt.a(1);
      } else {
        _stmt.a(1, Date);
      }
      _stmt.a(2, lastUsedDate);
      if (articleType == null) {
        _stmt.a(3);
      } else {
        _stmt.a(3, articleType);
      }

      _stmt.a(4, count);
      _stmt.a();
      __db.h();
    } finally {
      __db.g();
      __preparedStmtOfUpdateLastUsed.a(_stmt);
    }
  }

  @Override
  public int countExplicit() {
    // Matches only rows whose implicit value equals the text 'false', as written by markExplicit;
    // rows stored with 0 by the insert adapter are not counted.
    final String _sql = "SELECT COUNT(implicit) from fav_shop where implicit = 'false'";
    final h _statement = h.a(_sql, 0);
    final Cursor _cursor = __db.a(_statement);
    try {
      final int _result;
      // COUNT always returns one row; the else branch yields 0 if the cursor is empty anyway.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }
}
