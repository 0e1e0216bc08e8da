/*
 * Saves, reads and deletes one last-input string per chat room in the chat_last_input table. The
 * constructor prepares an insert adapter and a shared delete statement once. insert and
 * deleteByChatRoom run these inside their own transactions. findByChatRoom builds a fresh query on
 * each call and maps the first row to a ChatLastInput.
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

import norraren.app.futurepia.messenger.chat.ChatLastInput;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatLastInputDaoImpl implements ChatLastInputDao {
  private final RoomDatabase __db;

  // INSERT OR REPLACE removes any row that conflicts on a unique constraint before inserting, so
  // saving again for the same key overwrites the row instead of failing.
  private final EntityInsertionAdapter<ChatLastInput> __insertionAdapterOfChatLastInput;

  // This compiled statement is shared: each use must acquire it and later release it so that other
  // calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByChatRoom;

  public ChatLastInputDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatLastInput = new EntityInsertionAdapter<ChatLastInput>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `chat_last_input` (`chatRoomIdx`,`lastInput`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatLastInput value) {
        stmt.bindLong(1, (long) value.getRoomIdx());
        // A null input is stored as SQL NULL, and findByChatRoom reads it back as a null string.
        if (value.getInput() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getInput());
        }
      }
    };
    this.__preparedStmtOfDeleteByChatRoom = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chat_last_input WHERE chatRoomIdx = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(ChatLastInput chatLastInput) {
    // Room throws here if called inside a suspending transaction. If the insert throws,
    // endTransaction runs without setTransactionSuccessful and rolls the change back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfChatLastInput.insertAndReturnId(chatLastInput);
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
      // This is the number of rows deleted, which is 0 when the room has nothing saved.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByChatRoom.release(_stmt);
    }
  }

  @Override
  public ChatLastInput findByChatRoom(int chatRoomIdx) {
    final String _sql = "SELECT * FROM chat_last_input WHERE chatRoomIdx = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, (long) chatRoomIdx);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfChatRoomIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "chatRoomIdx");
      final int _cursorIndexOfLastInput = CursorUtil.getColumnIndexOrThrow(_cursor, "lastInput");
      final ChatLastInput _result;
      // Only the first matching row is mapped. With no row the method returns null, so callers
      // must check for it.
      if(_cursor.moveToFirst()) {
        _result = new ChatLastInput();
        final int _tmpChatRoomIdx;
        _tmpChatRoomIdx = _cursor.getInt(_cursorIndexOfChatRoomIdx);
        _result.setRoomIdx(_tmpChatRoomIdx);
        final String _tmpLastInput;
        _tmpLastInput = _cursor.getString(_cursorIndexOfLastInput);
        _result.setInput(_tmpLastInput);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The finally block releases the cursor and the query even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
