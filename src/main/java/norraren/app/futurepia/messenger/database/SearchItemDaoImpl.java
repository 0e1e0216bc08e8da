/*
 * Keeps search keywords with timestamps in the search_item table, mapping each TimedValue's count
 * to the id column, its label to keyword and its timestamp to date. The constructor prepares the
 * insert, delete, update and clear-all statements once. Each write method runs its statement in
 * its own transaction and returns a row id or an affected-row count, while getAll and count build
 * a fresh query on each call.
 */
package norraren.app.futurepia.messenger.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.model2.TimedValue;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SearchItemDaoImpl implements RelationDao {
  private final RoomDatabase __db;

  // The id placeholder is wrapped in nullif(?, 0), so a count of 0 is stored as NULL instead of
  // the literal 0. OR ABORT makes a constraint conflict throw rather than replace the existing
  // row.
  private final EntityInsertionAdapter<TimedValue> __insertionAdapterOfSearchItem;

  private final EntityDeletionOrUpdateAdapter<TimedValue> __deletionAdapterOfSearchItem;

  private final EntityDeletionOrUpdateAdapter<TimedValue> __updateAdapterOfSearchItem;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public SearchItemDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchItem = new EntityInsertionAdapter<TimedValue>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `search_item` (`id`,`keyword`,`date`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimedValue value) {
        stmt.bindLong(1, (long) value.getCount());
        if (value.getLabel() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLabel());
        }
        // A null timestamp is bound as NULL, and getAll reads it back as a null Long.
        if (value.getTimestamp() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getTimestamp());
        }
      }
    };
    // This matches rows only by id, so the label and timestamp of the passed item play no part in
    // a delete.
    this.__deletionAdapterOfSearchItem = new EntityDeletionOrUpdateAdapter<TimedValue>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `search_item` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimedValue value) {
        stmt.bindLong(1, (long) value.getCount());
      }
    };
    this.__updateAdapterOfSearchItem = new EntityDeletionOrUpdateAdapter<TimedValue>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `search_item` SET `id` = ?,`keyword` = ?,`date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimedValue value) {
        stmt.bindLong(1, (long) value.getCount());
        if (value.getLabel() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLabel());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getTimestamp());
        }
        // The same count is bound to the new id and to the WHERE clause, so an update rewrites the
        // keyword and date of the row with that id without changing its id.
        stmt.bindLong(4, (long) value.getCount());
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM search_item";
        return _query;
      }
    };
  }

  @Override
  public long insert(TimedValue searchItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfSearchItem.insertAndReturnId(searchItem);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(TimedValue searchItem) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, which is 0 when no row has that id.
      _total +=__deletionAdapterOfSearchItem.handle(searchItem);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(TimedValue searchItem) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // This is 0 when no row has that id; in that case nothing is written and no row is inserted.
      _total +=__updateAdapterOfSearchItem.handle(searchItem);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int clearAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      // Deletes every row and returns how many were removed, which is 0 on an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public List<TimedValue> getAll() {
    // SQLite treats NULL as smaller than any value, so rows without a date come last in descending
    // order. For example, dates 300, NULL and 100 come back as 300, 100, NULL.
    final String _sql = "SELECT * FROM search_item ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      // Sizing the list to the cursor's row count up front avoids growing it while rows are
      // copied.
      final List<TimedValue> _result = new ArrayList<TimedValue>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TimedValue _item;
        _item = new TimedValue();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setCount(_tmpId);
        final String _tmpKeyword;
        _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
        _item.setLabel(_tmpKeyword);
        final Long _tmpDate;
        // isNull is checked first so that a missing date stays null rather than being read as a
        // number.
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        }
        _item.setTimestamp(_tmpDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM search_item";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields one row, so the 0 branch only covers a cursor that somehow has no row.
      if (_cursor.moveToFirst()) {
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
