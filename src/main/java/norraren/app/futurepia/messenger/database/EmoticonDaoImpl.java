/*
 * Implements EmoticonDao directly against a RoomDatabase. Each read takes a pooled
 * RoomSQLiteQuery, runs it through DBUtil.query and copies cursor columns into Conversation or
 * Message2 objects. Each write runs in its own transaction through an insertion adapter or a
 * shared delete statement, built once in the constructor and reused by later calls. Columns map
 * onto accessors as follows: for Conversation, id↔unread, isDefault↔position and
 * emoticonRes↔title; for Message2, infoId↔type, id↔text, orderIdx↔status, emoticonRes↔sender and
 * timestamp↔timestamp.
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

import norraren.app.futurepia.messenger.data.emoticon.Conversation;
import norraren.app.futurepia.messenger.data.emoticon.Message2;

import java.util.ArrayList;
import java.util.List;

public final class EmoticonDaoImpl implements EmoticonDao {

  /**
   * Every query and statement runs against this database, and its transaction calls wrap each
   * write.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Conversation> __insertionAdapterOfConversation;

  private final EntityInsertionAdapter<Message2> __insertionAdapterOfMessage2;

  /**
   * Handed out through acquire and release, so repeated calls reuse one compiled DELETE instead of
   * preparing it each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEmoticonSets;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOldestEmoticonSet;

  /**
   * Builds every adapter and shared statement up front; the SQL is compiled only when a DAO method
   * first acquires or uses one.
   */
  public EmoticonDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConversation = new EntityInsertionAdapter<Conversation>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means an emoticon_info row with an existing id is deleted and inserted again,
        // so the insert yields a rowid instead of a constraint error.
        return "INSERT OR REPLACE INTO `emoticon_info` (`id`,`isDefault`,`emoticonRes`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Conversation value) {
        // Indices 1–3 follow the column list in createQuery: getUnread fills id, getPosition fills
        // isDefault and getTitle fills emoticonRes, with a null title written as SQL NULL.
        stmt.bindLong(1, value.getUnread());
        stmt.bindLong(2, value.getPosition());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
      }
    };
    this.__insertionAdapterOfMessage2 = new EntityInsertionAdapter<Message2>(__db) {
      @Override
      public String createQuery() {
        // This column list runs infoId, id, orderIdx, unlike the table's declared order, so the
        // bind indices below follow this string and not the CREATE TABLE.
        return "INSERT OR REPLACE INTO `emoticon_set` (`infoId`,`id`,`orderIdx`,`emoticonRes`,`timestamp`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message2 value) {
        // For example, a Message2 with type 3, text "a" and status 5 binds infoId 3, id "a" and
        // orderIdx 5. It then binds sender as emoticonRes and the timestamp.
        stmt.bindLong(1, value.getType());
        if (value.getText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getText());
        }
        stmt.bindLong(3, value.getStatus());
        if (value.getSender() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSender());
        }
        stmt.bindLong(5, value.getTimestamp());
      }
    };
    new EntityDeletionOrUpdateAdapter<Conversation>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `emoticon_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Conversation value) {
        stmt.bindLong(1, value.getUnread());
      }
    };
    this.__preparedStmtOfDeleteAllEmoticonSets = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM emoticon_set";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM emoticon_set WHERE infoId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldestEmoticonSet = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM emoticon_set WHERE infoId = 0 AND timestamp = (SELECT MIN(timestamp) FROM emoticon_set WHERE infoId = 0)";
        return _query;
      }
    };
  }

  @Override
  public List<Conversation> getEmoticonInfoList() {
    final String _sql = "SELECT * FROM emoticon_info ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Refuses to run inside a Room suspending transaction, where this blocking query is not
    // allowed.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws if a column is missing from the result, so a table without
      // emoticonRes fails here instead of filling wrong fields.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
      final int _cursorIndexOfEmoticonRes = CursorUtil.getColumnIndexOrThrow(_cursor, "emoticonRes");
      // Sized to the row count so the list need not grow while filling; an empty table gives an
      // empty list, never null.
      final List<Conversation> _result = new ArrayList<Conversation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Conversation _item;
        _item = new Conversation();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setUnread(_tmpId);
        final int _tmpIsDefault;
        _tmpIsDefault = _cursor.getInt(_cursorIndexOfIsDefault);
        _item.setPosition(_tmpIsDefault);
        final String _tmpEmoticonRes;
        _tmpEmoticonRes = _cursor.getString(_cursorIndexOfEmoticonRes);
        _item.setTitle(_tmpEmoticonRes);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Inserts all given infos in one transaction, so if one insert throws, endTransaction rolls
   * every one back. The returned array holds one rowid per argument, in argument order.
   */
  @Override
  public long[] insertEmoticonInfos(Conversation... infos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfConversation.insertAndReturnIdsArray(infos);
      // Marking success before endTransaction is what commits; without it endTransaction rolls
      // back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties emoticon_set in one statement and returns how many rows were removed, 0 on an empty
   * table.
   */
  @Override
  public int deleteAllEmoticonSets() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEmoticonSets.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released only after endTransaction, so the next caller can reuse the same compiled
      // statement.
      __preparedStmtOfDeleteAllEmoticonSets.release(_stmt);
    }
  }

  /**
   * The same all-or-nothing batch as insertEmoticonInfos, for emoticon_set; rows keyed by an
   * existing (infoId, orderIdx) replace the old ones.
   */
  @Override
  public long[] insertEmoticonSets(Message2... infos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfMessage2.insertAndReturnIdsArray(infos);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Binds infoId as the only argument, at index 1 because SQLite arguments count from 1, and
   * returns that group's sets in orderIdx order; a group with no rows gives an empty list.
   */
  @Override
  public List<Message2> getEmoticonSetsByInfoId(int infoId) {
    final String _sql = "SELECT * FROM emoticon_set WHERE infoId = ? ORDER BY orderIdx ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, infoId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "infoId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOrderIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "orderIdx");
      final int _cursorIndexOfEmoticonRes = CursorUtil.getColumnIndexOrThrow(_cursor, "emoticonRes");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final List<Message2> _result = new ArrayList<Message2>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message2 _item;
        _item = new Message2();
        final int _tmpInfoId;
        _tmpInfoId = _cursor.getInt(_cursorIndexOfInfoId);
        _item.setType(_tmpInfoId);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setText(_tmpId);
        final int _tmpOrderIdx;
        _tmpOrderIdx = _cursor.getInt(_cursorIndexOfOrderIdx);
        _item.setStatus(_tmpOrderIdx);
        final String _tmpEmoticonRes;
        _tmpEmoticonRes = _cursor.getString(_cursorIndexOfEmoticonRes);
        _item.setSender(_tmpEmoticonRes);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * COUNT(*) yields one row even on an empty table, so the else branch returning 0 covers only a
   * cursor with no rows at all.
   */
  @Override
  public int countDefaultEmoticonSets() {
    final String _sql = "SELECT COUNT(*) FROM emoticon_set WHERE infoId = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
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

  /**
   * Maps columns the same way as getEmoticonSetsByInfoId but lists the newest timestamp first; the
   * order among equal timestamps is not fixed.
   */
  @Override
  public List<Message2> getEmoticonSetsByInfoIdOrderedByTime(int infoId) {
    final String _sql = "SELECT * FROM emoticon_set WHERE infoId = ? ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, infoId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "infoId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOrderIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "orderIdx");
      final int _cursorIndexOfEmoticonRes = CursorUtil.getColumnIndexOrThrow(_cursor, "emoticonRes");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final List<Message2> _result = new ArrayList<Message2>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message2 _item;
        _item = new Message2();
        final int _tmpInfoId;
        _tmpInfoId = _cursor.getInt(_cursorIndexOfInfoId);
        _item.setType(_tmpInfoId);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setText(_tmpId);
        final int _tmpOrderIdx;
        _tmpOrderIdx = _cursor.getInt(_cursorIndexOfOrderIdx);
        _item.setStatus(_tmpOrderIdx);
        final String _tmpEmoticonRes;
        _tmpEmoticonRes = _cursor.getString(_cursorIndexOfEmoticonRes);
        _item.setSender(_tmpEmoticonRes);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * A null id is bound as SQL NULL, and id = NULL is never true, so a null id returns null.
   */
  @Override
  public Message2 getEmoticonSetById(String id) {
    final String _sql = "SELECT * FROM emoticon_set WHERE id = ? AND NOT infoId = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "infoId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOrderIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "orderIdx");
      final int _cursorIndexOfEmoticonRes = CursorUtil.getColumnIndexOrThrow(_cursor, "emoticonRes");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final Message2 _result;
      // A false moveToFirst means no match, and the method returns null rather than an empty
      // object.
      if (_cursor.moveToFirst()) {
        _result = new Message2();
        final int _tmpInfoId;
        _tmpInfoId = _cursor.getInt(_cursorIndexOfInfoId);
        _result.setType(_tmpInfoId);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setText(_tmpId);
        final int _tmpOrderIdx;
        _tmpOrderIdx = _cursor.getInt(_cursorIndexOfOrderIdx);
        _result.setStatus(_tmpOrderIdx);
        final String _tmpEmoticonRes;
        _tmpEmoticonRes = _cursor.getString(_cursorIndexOfEmoticonRes);
        _result.setSender(_tmpEmoticonRes);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Single-row form of insertEmoticonSets, in its own transaction, returning the inserted row's
   * rowid.
   */
  @Override
  public long insertEmoticonSet(Message2 info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfMessage2.insertAndReturnId(info);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The subquery finds the smallest timestamp among infoId 0 rows, and every row holding it is
   * deleted, so ties all go. With timestamps 5, 5 and 9, both rows at 5 are removed and 2 is
   * returned. An empty group deletes nothing and returns 0.
   */
  @Override
  public int deleteOldestEmoticonSet() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldestEmoticonSet.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOldestEmoticonSet.release(_stmt);
    }
  }

  /**
   * Same single-row COUNT handling as countDefaultEmoticonSets, over emoticon_info.
   */
  @Override
  public int countEmoticonInfos() {
    final String _sql = "SELECT COUNT(*) FROM emoticon_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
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
