/*
 * Stores MessageRecord objects as rows of the chat_room_user table through Room, and reads them
 * back. Each record field is bound to one column in a fixed order: messageId to user_idx, sender
 * to user_id, recipient to user_nick_name, type to user_grade, content to domain, subject to
 * user_profile_image, timestamp and expireTime to the two timestamp columns, position to
 * chat_room_idx, and read to write_feed as 1 or 0. Writes go through the kept insertion adapter or
 * the two shared delete statements, each inside its own transaction on the shared database. Reads
 * select by chat_room_idx and rebuild records through the same mapping in reverse.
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

import norraren.app.futurepia.messenger.dto2.MessageRecord;

public final class ChatRoomUserDaoImpl implements ChatMessageDao {
  /**
   * Database every statement and query in this class runs on; each method opens and ends its own
   * transaction on it.
   */
  private final RoomDatabase __db;

  /**
   * The only insertion adapter the class keeps, and the one insertAll uses; its SQL is INSERT OR
   * REPLACE.
   */
  private final EntityInsertionAdapter<MessageRecord> __insertionAdapterOfMessageRecord;

  /**
   * Reusable delete of one user's row in one room; countUnread runs it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteUser;

  /**
   * Reusable delete of every row in one room; deleteByRoom runs it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteRoom;

  /**
   * Each adapter and statement gives its SQL through a createQuery override and binds values
   * through bind or at the call site.
   */
  public ChatRoomUserDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Built but never kept.
    new EntityInsertionAdapter<MessageRecord>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that breaks a unique constraint and leaves the existing row in
        // place.
        return "INSERT OR IGNORE INTO `chat_room_user` (`user_idx`,`user_id`,`user_nick_name`,`user_grade`,`domain`,`user_profile_image`,`last_login_date_timestamp`,`chat_reg_date_timestamp`,`chat_room_idx`,`write_feed`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageRecord value) {
        stmt.bindLong(1, value.getMessageId());
        // bindString does not take null, so each nullable string field is bound to SQL NULL
        // explicitly.
        if (value.getSender() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSender());
        }
        if (value.getRecipient() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRecipient());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        if (value.getContent() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getContent());
        }
        if (value.getSubject() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSubject());
        }
        stmt.bindLong(7, value.getTimestamp());
        stmt.bindLong(8, value.getExpireTime());
        stmt.bindLong(9, value.getPosition());
        // SQLite has no boolean type, so read is stored as the integer 1 or 0.
        final int _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(10, _tmp);
      }
    };
    this.__insertionAdapterOfMessageRecord = new EntityInsertionAdapter<MessageRecord>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes any existing row that conflicts with the new one on a unique
        // constraint and then inserts the new row, so inserting the same key again overwrites the
        // row instead of failing.
        return "INSERT OR REPLACE INTO `chat_room_user` (`user_idx`,`user_id`,`user_nick_name`,`user_grade`,`domain`,`user_profile_image`,`last_login_date_timestamp`,`chat_reg_date_timestamp`,`chat_room_idx`,`write_feed`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageRecord value) {
        // Placeholder order follows the column list above: messageId goes to user_idx, sender to
        // user_id, and so on, up to read going to write_feed.
        stmt.bindLong(1, value.getMessageId());
        if (value.getSender() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSender());
        }
        if (value.getRecipient() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRecipient());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        if (value.getContent() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getContent());
        }
        if (value.getSubject() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSubject());
        }
        stmt.bindLong(7, value.getTimestamp());
        stmt.bindLong(8, value.getExpireTime());
        stmt.bindLong(9, value.getPosition());
        final int _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(10, _tmp);
      }
    };
    // Built but never kept.
    new EntityDeletionOrUpdateAdapter<MessageRecord>(__db) {
      @Override
      public String createQuery() {
        // The first ten placeholders set every column, and the last two select the row to change.
        return "UPDATE OR ABORT `chat_room_user` SET `user_idx` = ?,`user_id` = ?,`user_nick_name` = ?,`user_grade` = ?,`domain` = ?,`user_profile_image` = ?,`last_login_date_timestamp` = ?,`chat_reg_date_timestamp` = ?,`chat_room_idx` = ?,`write_feed` = ? WHERE `chat_room_idx` = ? AND `user_idx` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageRecord value) {
        stmt.bindLong(1, value.getMessageId());
        if (value.getSender() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSender());
        }
        if (value.getRecipient() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRecipient());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        if (value.getContent() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getContent());
        }
        if (value.getSubject() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSubject());
        }
        stmt.bindLong(7, value.getTimestamp());
        stmt.bindLong(8, value.getExpireTime());
        stmt.bindLong(9, value.getPosition());
        final int _tmp = value.isRead() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        // The row is found by the record's own values: position matches chat_room_idx and
        // messageId matches user_idx. For example, position 5 and messageId 9 update the row with
        // chat_room_idx 5 and user_idx 9.
        stmt.bindLong(11, value.getPosition());
        stmt.bindLong(12, value.getMessageId());
      }
    };
    this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chat_room_user WHERE chat_room_idx = ? AND user_idx = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRoom = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chat_room_user WHERE chat_room_idx = ?";
        return _query;
      }
    };
  }

  /**
   * Deletes the row for this room and user and returns how many rows were removed: 1 if such a row
   * existed, 0 if not, and more only if several rows share that pair.
   */
  @Override
  public int countUnread(final int room, final int user) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUser.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, room);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, user);
    // The values are bound before the transaction opens. If executeUpdateDelete throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the delete back.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Returns the shared statement for the next call to reuse; it sits in finally so a failed
      // delete still releases it.
      __preparedStmtOfDeleteUser.release(_stmt);
    }
  }

  @Override
  public List<MessageRecord> findByRoom(final int room) {
    final String _sql = "SELECT * FROM chat_room_user WHERE chat_room_idx = ?";
    // Takes a pooled query object with room for one argument; it goes back to the pool in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, room);
    __db.assertNotSuspendingTransaction();
    // Runs outside any transaction, with no cancellation signal and without copying the cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up by name once before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfUserIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "user_idx");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfUserNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_nick_name");
      final int _cursorIndexOfUserGrade = CursorUtil.getColumnIndexOrThrow(_cursor, "user_grade");
      final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
      final int _cursorIndexOfUserProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "user_profile_image");
      final int _cursorIndexOfLastLoginDateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_login_date_timestamp");
      final int _cursorIndexOfChatRegDateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_reg_date_timestamp");
      final int _cursorIndexOfChatRoomIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_room_idx");
      final int _cursorIndexOfWriteFeed = CursorUtil.getColumnIndexOrThrow(_cursor, "write_feed");
      // The list is sized to the row count up front, so it does not grow while rows are added.
      final List<MessageRecord> _result = new ArrayList<MessageRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessageRecord _item;
        _item = new MessageRecord();
        final int _tmpUserIdx;
        _tmpUserIdx = _cursor.getInt(_cursorIndexOfUserIdx);
        // Reverses the binding order: user_idx goes back to messageId, user_id to sender, and so
        // on, so a record that is inserted and read back keeps its values.
        _item.setMessageId(_tmpUserIdx);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setSender(_tmpUserId);
        final String _tmpUserNickName;
        _tmpUserNickName = _cursor.getString(_cursorIndexOfUserNickName);
        _item.setRecipient(_tmpUserNickName);
        final String _tmpUserGrade;
        _tmpUserGrade = _cursor.getString(_cursorIndexOfUserGrade);
        _item.setType(_tmpUserGrade);
        final String _tmpDomain;
        _tmpDomain = _cursor.getString(_cursorIndexOfDomain);
        _item.setContent(_tmpDomain);
        final String _tmpUserProfileImage;
        _tmpUserProfileImage = _cursor.getString(_cursorIndexOfUserProfileImage);
        _item.setSubject(_tmpUserProfileImage);
        final long _tmpLastLoginDateTimestamp;
        _tmpLastLoginDateTimestamp = _cursor.getLong(_cursorIndexOfLastLoginDateTimestamp);
        _item.setTimestamp(_tmpLastLoginDateTimestamp);
        final long _tmpChatRegDateTimestamp;
        _tmpChatRegDateTimestamp = _cursor.getLong(_cursorIndexOfChatRegDateTimestamp);
        _item.setExpireTime(_tmpChatRegDateTimestamp);
        final int _tmpChatRoomIdx;
        _tmpChatRoomIdx = _cursor.getInt(_cursorIndexOfChatRoomIdx);
        _item.setPosition(_tmpChatRoomIdx);
        final boolean _tmpWriteFeed;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfWriteFeed);
        // Any nonzero write_feed value becomes true, not just 1.
        _tmpWriteFeed = _tmp != 0;
        _item.setRead(_tmpWriteFeed);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if building a record throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long[] insertAll(final MessageRecord[] records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // With OR REPLACE, a record that conflicts with an existing row replaces it rather than
      // ending the batch.
      final long[] _result = __insertionAdapterOfMessageRecord.insertAndReturnIdsArray(records);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByRoom(final int room) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRoom.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, room);
    __db.beginTransaction();
    try {
      // Same commit and rollback pattern as countUnread: setTransactionSuccessful runs only when
      // the delete returns, and the statement is released in finally.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRoom.release(_stmt);
    }
  }
}
