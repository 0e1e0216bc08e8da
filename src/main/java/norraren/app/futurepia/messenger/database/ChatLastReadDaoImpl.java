/*
 * Saves, reads and deletes a last-read message index per chat room in the chat_last_read table.
 * insert and deleteByChatRoom reuse an adapter and a shared statement that the constructor sets
 * up, and each runs in its own transaction. findByChatRoom queries afresh on each call and turns
 * the first row into a ChatLastRead.
 */
package norraren.app.futurepia.messenger.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import norraren.app.futurepia.messenger.chat.ChatLastRead;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatLastReadDaoImpl implements ChatLastReadDao {
  private final RoomDatabase __db;

  // Both values are ints widened to long for binding. OR REPLACE lets a new save overwrite a row
  // that clashes on a unique constraint instead of failing.
  private final EntityInsertionAdapter<ChatLastRead> __insertionAdapterOfChatLastRead;

  // This statement must be acquired before binding and released after the transaction, as
  // deleteByChatRoom does, so the compiled statement can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByChatRoom;

  public ChatLastReadDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatLastRead = new EntityInsertionAdapter<ChatLastRead>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `chat_last_read` (`chatRoomIdx`,`lastRead`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatLastRead value) {
        stmt.bindLong(1, (long) value.getRoomIdx());
        stmt.bindLong(2, (long) value.getLastReadIdx());
      }
    };
    this.__preparedStmtOfDeleteByChatRoom = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chat_last_read WHERE chatRoomIdx = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(ChatLastRead chatLastRead) {
    // This throws if called inside a suspending transaction. An exception before
    // setTransactionSuccessful makes endTransaction roll the insert back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfChatLastRead.insertAndReturnId(chatLastRead);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByChatRoom(int chatRoomIdx) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByChatRoom.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, (long) chatRoomIdx);
    __db.beginTransaction();
    try {
      // Returns the number of rows deleted, which is 0 when no entry exists for the room.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByChatRoom.release(_stmt);
    }
  }

  @Override
  public ChatLastRead findByChatRoom(int chatRoomIdx) {
    final String _sql = "SELECT * FROM chat_last_read WHERE chatRoomIdx = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, (long) chatRoomIdx);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfChatRoomIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "chatRoomIdx");
      final int _cursorIndexOfLastRead = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRead");
      final ChatLastRead _result;
      // With no matching row the result is null, not an object whose index is 0.
      if(_cursor.moveToFirst()) {
        _result = new ChatLastRead();
        final int _tmpChatRoomIdx;
        _tmpChatRoomIdx = _cursor.getInt(_cursorIndexOfChatRoomIdx);
        _result.setRoomIdx(_tmpChatRoomIdx);
        final int _tmpLastRead;
        // lastRead is read as an int, matching how insert binds getLastReadIdx.
        _tmpLastRead = _cursor.getInt(_cursorIndexOfLastRead);
        _result.setLastReadIdx(_tmpLastRead);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closed and released in finally so that a failure does not leak the cursor or the pooled
      // query.
      _cursor.close();
      _statement.release();
    }
  }
}
