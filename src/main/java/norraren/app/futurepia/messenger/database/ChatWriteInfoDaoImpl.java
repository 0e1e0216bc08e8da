/*
 * Stores and reads chat_write_info rows through Room as ChatRoomSettings objects, pairing each
 * getter and setter with one of twenty named columns. The constructor builds an insert adapter, an
 * update adapter and two shared delete statements once, and the DAO methods reuse them on each
 * call. Insert, update and both deletes each run in their own transaction and return a row id or a
 * changed-row count; the three finders run plain queries and rebuild objects through the same
 * column-to-property pairing. Every method asserts it is not inside a suspending transaction
 * before it touches the database.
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

import norraren.app.futurepia.messenger.chat.ChatRoomSettings;

import java.util.ArrayList;
import java.util.List;

public final class ChatWriteInfoDaoImpl implements ChatRoomDao2 {
  /**
   * The database that every statement, query and transaction in this class runs on.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter whose column list and bind order decide which getter fills which column; the
   * finders read columns back through the matching setters, so all three must change together.
   */
  private final EntityInsertionAdapter<ChatRoomSettings> __insertionAdapterOfChatSendMessage;

  /**
   * Update adapter that finds its target row by id, taking getLastReadTime() both as the new id
   * and as the WHERE key.
   */
  private final EntityDeletionOrUpdateAdapter<ChatRoomSettings> __updateAdapterOfChatSendMessage;

  /**
   * Shared DELETE keyed on the id column; deleteByTimestamp is the method that uses it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Shared DELETE keyed on chatRoomIdx; deleteById is the method that uses it, so one call can
   * remove many rows.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRoomIdx;

  /**
   * No SQL runs here: each adapter and shared statement compiles its createQuery string only when
   * a DAO method first acquires it.
   */
  public ChatWriteInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatSendMessage = new EntityInsertionAdapter<ChatRoomSettings>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict, such as a duplicate key, throw and undo the
        // statement. nullif(?, 0) turns a bound 0 into NULL: a getLastReadTime() of 0 writes NULL
        // for id and leaves the value to the table's key definition, while 42 is written as 42.
        return "INSERT OR ABORT INTO `chat_write_info` (`id`,`message`,`chatRoomIdx`,`messageType`,`chatRoomType`,`chatUploadFile`,`chatUploadFileWidth`,`chatUploadFileHeight`,`chatMediaFile`,`stickerId`,`originImageHeight`,`originUserNickname`,`originMessageType`,`originUserIdx`,`originChatImage`,`originImageWidth`,`originMessage`,`originChatMediaFile`,`originMessageIdx`,`sendStatus`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRoomSettings value) {
        // Parameter numbers must follow the column list: 1 is id from getLastReadTime, 2 is
        // message from getRoomName, 3 is chatRoomIdx from getMemberCount, 4 is messageType from
        // getRoomImage, and so on up to 20, which is sendStatus from getFlags. Swapping two lines
        // stores values under the wrong columns.
        stmt.bindLong(1, value.getLastReadTime());
        // Nullable strings go through bindNull because the framework's bindString rejects null;
        // numeric properties are bound with no null check.
        if (value.getRoomName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRoomName());
        }
        // getMemberCount fills chatRoomIdx, the room key that the finders and deleteById match on,
        // so this value decides which room the row belongs to.
        stmt.bindLong(3, value.getMemberCount());
        if (value.getRoomImage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRoomImage());
        }
        stmt.bindLong(5, value.getMaxMembers());
        if (value.getOwnerId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOwnerId());
        }
        stmt.bindLong(7, value.getRole());
        stmt.bindLong(8, value.getVisibility());
        if (value.getDescription() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDescription());
        }
        if (value.getNotice() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getNotice());
        }
        stmt.bindLong(11, value.getType());
        if (value.getGreeting() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGreeting());
        }
        if (value.getTopic() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTopic());
        }
        stmt.bindLong(14, value.getSortOrder());
        if (value.getAccessCode() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getAccessCode());
        }
        stmt.bindLong(16, value.getMemberLimit());
        if (value.getTag() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getTag());
        }
        if (value.getLastMessage() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getLastMessage());
        }
        // getLevel fills originMessageIdx, and getFlags fills sendStatus, the column that
        // findAllByIds and findByIds filter on, so the flags value decides which status queries
        // return this row.
        stmt.bindLong(19, value.getLevel());
        stmt.bindLong(20, value.getFlags());
      }
    };
    this.__updateAdapterOfChatSendMessage = new EntityDeletionOrUpdateAdapter<ChatRoomSettings>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice, in SET and in WHERE id = ?. A row changes only if its current id
        // equals getLastReadTime(); when none does, zero rows change and nothing is inserted. OR
        // ABORT throws on a constraint conflict.
        return "UPDATE OR ABORT `chat_write_info` SET `id` = ?,`message` = ?,`chatRoomIdx` = ?,`messageType` = ?,`chatRoomType` = ?,`chatUploadFile` = ?,`chatUploadFileWidth` = ?,`chatUploadFileHeight` = ?,`chatMediaFile` = ?,`stickerId` = ?,`originImageHeight` = ?,`originUserNickname` = ?,`originMessageType` = ?,`originUserIdx` = ?,`originChatImage` = ?,`originImageWidth` = ?,`originMessage` = ?,`originChatMediaFile` = ?,`originMessageIdx` = ?,`sendStatus` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRoomSettings value) {
        // Parameters 1 to 20 repeat the insert binding exactly; a column that is added or moved
        // must be changed in both bind methods and both SQL strings.
        stmt.bindLong(1, value.getLastReadTime());
        if (value.getRoomName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRoomName());
        }
        stmt.bindLong(3, value.getMemberCount());
        if (value.getRoomImage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRoomImage());
        }
        stmt.bindLong(5, value.getMaxMembers());
        if (value.getOwnerId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOwnerId());
        }
        stmt.bindLong(7, value.getRole());
        stmt.bindLong(8, value.getVisibility());
        if (value.getDescription() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDescription());
        }
        if (value.getNotice() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getNotice());
        }
        stmt.bindLong(11, value.getType());
        if (value.getGreeting() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGreeting());
        }
        if (value.getTopic() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTopic());
        }
        stmt.bindLong(14, value.getSortOrder());
        if (value.getAccessCode() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getAccessCode());
        }
        stmt.bindLong(16, value.getMemberLimit());
        if (value.getTag() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getTag());
        }
        if (value.getLastMessage() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getLastMessage());
        }
        stmt.bindLong(19, value.getLevel());
        stmt.bindLong(20, value.getFlags());
        // Parameter 21 feeds WHERE id = ? with the same getLastReadTime() used for SET id, so the
        // id written always equals the id matched and an update cannot move a row to a new id.
        stmt.bindLong(21, value.getLastReadTime());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chat_write_info WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRoomIdx = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chat_write_info WHERE chatRoomIdx = ?";
        return _query;
      }
    };
  }

  /**
   * Binds roomIdx to the chatRoomIdx delete, so it removes every row whose chatRoomIdx equals
   * roomIdx and returns how many went. With three rows stored for room 7, deleteById(7) returns 3,
   * and a second call returns 0.
   */
  @Override
  public int deleteById(final int roomIdx) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, or a fresh one while the shared one is held
    // elsewhere; it must be released in the finally block so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRoomIdx.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, roomIdx);
    // The transaction opens after binding. If executeUpdateDelete throws, setTransactionSuccessful
    // is skipped, so endTransaction rolls the delete back before the exception leaves the method.
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns how many rows the DELETE removed; that count is returned only
      // after the transaction is marked successful.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction and release run on every path, so a failed delete leaves neither a
      // transaction open nor the shared statement held.
      __db.endTransaction();
      __preparedStmtOfDeleteByRoomIdx.release(_stmt);
    }
  }

  /**
   * Deletes by the id column and binds the full long timestamp; passing an object's
   * getLastReadTime() removes the row the insert wrote for it. Returns the number of rows removed,
   * 0 when no id matches.
   */
  @Override
  public int deleteByTimestamp(final long timestamp) {
    __db.assertNotSuspendingTransaction();
    // Follows the same acquire, bind, transaction and release sequence as deleteById, on the id
    // statement instead.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Runs the update adapter in its own transaction and returns the number of rows whose id
   * equalled getLastReadTime(), 0 when none did; a miss inserts nothing and raises no error.
   */
  @Override
  public int update(final ChatRoomSettings chatRoomSettings) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle binds the object, executes the UPDATE and returns its changed-row count, and this
      // single count is the whole total. A thrown constraint error skips setTransactionSuccessful
      // and rolls back.
      _total +=__updateAdapterOfChatSendMessage.handle(chatRoomSettings);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every row with chatRoomIdx equal to roomIdx and sendStatus equal to status, lowest id
   * first, as a new list that is empty, not null, when nothing matches. It only reads, so no
   * transaction is opened.
   */
  @Override
  public List<ChatRoomSettings> findAllByIds(final int roomIdx, final int status) {
    final String _sql = "SELECT * FROM chat_write_info WHERE chatRoomIdx = ? AND sendStatus = ? ORDER BY id ASC";
    // Takes a pooled query sized for two arguments, bound by position: 1 is roomIdx and 2 is
    // status. It goes back to the pool in finally, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roomIdx);
    _argIndex = 2;
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    // false tells DBUtil not to copy the cursor into memory, and null passes no cancellation
    // signal, so rows are read from the live cursor, which must be closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before any row is read; getColumnIndexOrThrow
      // throws if a name is absent, so a result lacking one of these twenty columns fails here
      // instead of reading the wrong column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfChatRoomIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "chatRoomIdx");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfChatRoomType = CursorUtil.getColumnIndexOrThrow(_cursor, "chatRoomType");
      final int _cursorIndexOfChatUploadFile = CursorUtil.getColumnIndexOrThrow(_cursor, "chatUploadFile");
      final int _cursorIndexOfChatUploadFileWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "chatUploadFileWidth");
      final int _cursorIndexOfChatUploadFileHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "chatUploadFileHeight");
      final int _cursorIndexOfChatMediaFile = CursorUtil.getColumnIndexOrThrow(_cursor, "chatMediaFile");
      final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
      final int _cursorIndexOfOriginImageHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "originImageHeight");
      final int _cursorIndexOfOriginUserNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "originUserNickname");
      final int _cursorIndexOfOriginMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "originMessageType");
      final int _cursorIndexOfOriginUserIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "originUserIdx");
      final int _cursorIndexOfOriginChatImage = CursorUtil.getColumnIndexOrThrow(_cursor, "originChatImage");
      final int _cursorIndexOfOriginImageWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "originImageWidth");
      final int _cursorIndexOfOriginMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "originMessage");
      final int _cursorIndexOfOriginChatMediaFile = CursorUtil.getColumnIndexOrThrow(_cursor, "originChatMediaFile");
      final int _cursorIndexOfOriginMessageIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "originMessageIdx");
      final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus");
      // Sized to the row count so the list never has to grow while it fills.
      final List<ChatRoomSettings> _result = new ArrayList<ChatRoomSettings>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatRoomSettings _item;
        // Each row is rebuilt through the setters paired with the insert's getters: column id goes
        // to setLastReadTime, message to setRoomName, sendStatus to setFlags, and so on. Because
        // the pairing matches, values written by insert come back in the same properties, and a
        // nonzero id comes back unchanged.
        _item = new ChatRoomSettings();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setLastReadTime(_tmpId);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setRoomName(_tmpMessage);
        final int _tmpChatRoomIdx;
        _tmpChatRoomIdx = _cursor.getInt(_cursorIndexOfChatRoomIdx);
        _item.setMemberCount(_tmpChatRoomIdx);
        final String _tmpMessageType;
        _tmpMessageType = _cursor.getString(_cursorIndexOfMessageType);
        _item.setRoomImage(_tmpMessageType);
        final int _tmpChatRoomType;
        _tmpChatRoomType = _cursor.getInt(_cursorIndexOfChatRoomType);
        _item.setMaxMembers(_tmpChatRoomType);
        final String _tmpChatUploadFile;
        _tmpChatUploadFile = _cursor.getString(_cursorIndexOfChatUploadFile);
        _item.setOwnerId(_tmpChatUploadFile);
        final int _tmpChatUploadFileWidth;
        _tmpChatUploadFileWidth = _cursor.getInt(_cursorIndexOfChatUploadFileWidth);
        _item.setRole(_tmpChatUploadFileWidth);
        final int _tmpChatUploadFileHeight;
        _tmpChatUploadFileHeight = _cursor.getInt(_cursorIndexOfChatUploadFileHeight);
        _item.setVisibility(_tmpChatUploadFileHeight);
        final String _tmpChatMediaFile;
        _tmpChatMediaFile = _cursor.getString(_cursorIndexOfChatMediaFile);
        _item.setDescription(_tmpChatMediaFile);
        final String _tmpStickerId;
        _tmpStickerId = _cursor.getString(_cursorIndexOfStickerId);
        _item.setNotice(_tmpStickerId);
        final int _tmpOriginImageHeight;
        _tmpOriginImageHeight = _cursor.getInt(_cursorIndexOfOriginImageHeight);
        _item.setType(_tmpOriginImageHeight);
        final String _tmpOriginUserNickname;
        _tmpOriginUserNickname = _cursor.getString(_cursorIndexOfOriginUserNickname);
        _item.setGreeting(_tmpOriginUserNickname);
        final String _tmpOriginMessageType;
        _tmpOriginMessageType = _cursor.getString(_cursorIndexOfOriginMessageType);
        _item.setTopic(_tmpOriginMessageType);
        final int _tmpOriginUserIdx;
        _tmpOriginUserIdx = _cursor.getInt(_cursorIndexOfOriginUserIdx);
        _item.setSortOrder(_tmpOriginUserIdx);
        final String _tmpOriginChatImage;
        _tmpOriginChatImage = _cursor.getString(_cursorIndexOfOriginChatImage);
        _item.setAccessCode(_tmpOriginChatImage);
        final int _tmpOriginImageWidth;
        _tmpOriginImageWidth = _cursor.getInt(_cursorIndexOfOriginImageWidth);
        _item.setMemberLimit(_tmpOriginImageWidth);
        final String _tmpOriginMessage;
        _tmpOriginMessage = _cursor.getString(_cursorIndexOfOriginMessage);
        _item.setTag(_tmpOriginMessage);
        final String _tmpOriginChatMediaFile;
        _tmpOriginChatMediaFile = _cursor.getString(_cursorIndexOfOriginChatMediaFile);
        _item.setLastMessage(_tmpOriginChatMediaFile);
        final int _tmpOriginMessageIdx;
        _tmpOriginMessageIdx = _cursor.getInt(_cursorIndexOfOriginMessageIdx);
        _item.setLevel(_tmpOriginMessageIdx);
        final int _tmpSendStatus;
        _tmpSendStatus = _cursor.getInt(_cursorIndexOfSendStatus);
        _item.setFlags(_tmpSendStatus);
        _result.add(_item);
      }
      // Rows are added in cursor order, so the list keeps the query's ascending id order.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Inserts one row in its own transaction and returns the row id that insertAndReturnId reports
   * for it. An OR ABORT conflict throws out of insertAndReturnId and skips
   * setTransactionSuccessful, so endTransaction rolls the insert back.
   */
  @Override
  public long insert(final ChatRoomSettings chatRoomSettings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfChatSendMessage.insertAndReturnId(chatRoomSettings);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Uses the same filter as findAllByIds, but ORDER BY id DESC LIMIT 1 keeps only the matching row
   * with the highest id, or null if there is none. With ids 5, 9 and 12 matching, it returns the
   * row with id 12, the last entry findAllByIds would list.
   */
  @Override
  public ChatRoomSettings findByIds(final int roomIdx, final int status) {
    final String _sql = "SELECT * FROM chat_write_info WHERE chatRoomIdx = ? AND sendStatus = ? ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roomIdx);
    _argIndex = 2;
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    // Follows the same query flow as findAllByIds; LIMIT 1 means at most one row reaches the
    // cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfChatRoomIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "chatRoomIdx");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfChatRoomType = CursorUtil.getColumnIndexOrThrow(_cursor, "chatRoomType");
      final int _cursorIndexOfChatUploadFile = CursorUtil.getColumnIndexOrThrow(_cursor, "chatUploadFile");
      final int _cursorIndexOfChatUploadFileWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "chatUploadFileWidth");
      final int _cursorIndexOfChatUploadFileHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "chatUploadFileHeight");
      final int _cursorIndexOfChatMediaFile = CursorUtil.getColumnIndexOrThrow(_cursor, "chatMediaFile");
      final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
      final int _cursorIndexOfOriginImageHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "originImageHeight");
      final int _cursorIndexOfOriginUserNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "originUserNickname");
      final int _cursorIndexOfOriginMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "originMessageType");
      final int _cursorIndexOfOriginUserIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "originUserIdx");
      final int _cursorIndexOfOriginChatImage = CursorUtil.getColumnIndexOrThrow(_cursor, "originChatImage");
      final int _cursorIndexOfOriginImageWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "originImageWidth");
      final int _cursorIndexOfOriginMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "originMessage");
      final int _cursorIndexOfOriginChatMediaFile = CursorUtil.getColumnIndexOrThrow(_cursor, "originChatMediaFile");
      final int _cursorIndexOfOriginMessageIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "originMessageIdx");
      final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus");
      final ChatRoomSettings _result;
      // moveToFirst is false for an empty result, which selects the null branch; otherwise the one
      // row is mapped with the same setter pairing as findAllByIds.
      if(_cursor.moveToFirst()) {
        _result = new ChatRoomSettings();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setLastReadTime(_tmpId);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _result.setRoomName(_tmpMessage);
        final int _tmpChatRoomIdx;
        _tmpChatRoomIdx = _cursor.getInt(_cursorIndexOfChatRoomIdx);
        _result.setMemberCount(_tmpChatRoomIdx);
        final String _tmpMessageType;
        _tmpMessageType = _cursor.getString(_cursorIndexOfMessageType);
        _result.setRoomImage(_tmpMessageType);
        final int _tmpChatRoomType;
        _tmpChatRoomType = _cursor.getInt(_cursorIndexOfChatRoomType);
        _result.setMaxMembers(_tmpChatRoomType);
        final String _tmpChatUploadFile;
        _tmpChatUploadFile = _cursor.getString(_cursorIndexOfChatUploadFile);
        _result.setOwnerId(_tmpChatUploadFile);
        final int _tmpChatUploadFileWidth;
        _tmpChatUploadFileWidth = _cursor.getInt(_cursorIndexOfChatUploadFileWidth);
        _result.setRole(_tmpChatUploadFileWidth);
        final int _tmpChatUploadFileHeight;
        _tmpChatUploadFileHeight = _cursor.getInt(_cursorIndexOfChatUploadFileHeight);
        _result.setVisibility(_tmpChatUploadFileHeight);
        final String _tmpChatMediaFile;
        _tmpChatMediaFile = _cursor.getString(_cursorIndexOfChatMediaFile);
        _result.setDescription(_tmpChatMediaFile);
        final String _tmpStickerId;
        _tmpStickerId = _cursor.getString(_cursorIndexOfStickerId);
        _result.setNotice(_tmpStickerId);
        final int _tmpOriginImageHeight;
        _tmpOriginImageHeight = _cursor.getInt(_cursorIndexOfOriginImageHeight);
        _result.setType(_tmpOriginImageHeight);
        final String _tmpOriginUserNickname;
        _tmpOriginUserNickname = _cursor.getString(_cursorIndexOfOriginUserNickname);
        _result.setGreeting(_tmpOriginUserNickname);
        final String _tmpOriginMessageType;
        _tmpOriginMessageType = _cursor.getString(_cursorIndexOfOriginMessageType);
        _result.setTopic(_tmpOriginMessageType);
        final int _tmpOriginUserIdx;
        _tmpOriginUserIdx = _cursor.getInt(_cursorIndexOfOriginUserIdx);
        _result.setSortOrder(_tmpOriginUserIdx);
        final String _tmpOriginChatImage;
        _tmpOriginChatImage = _cursor.getString(_cursorIndexOfOriginChatImage);
        _result.setAccessCode(_tmpOriginChatImage);
        final int _tmpOriginImageWidth;
        _tmpOriginImageWidth = _cursor.getInt(_cursorIndexOfOriginImageWidth);
        _result.setMemberLimit(_tmpOriginImageWidth);
        final String _tmpOriginMessage;
        _tmpOriginMessage = _cursor.getString(_cursorIndexOfOriginMessage);
        _result.setTag(_tmpOriginMessage);
        final String _tmpOriginChatMediaFile;
        _tmpOriginChatMediaFile = _cursor.getString(_cursorIndexOfOriginChatMediaFile);
        _result.setLastMessage(_tmpOriginChatMediaFile);
        final int _tmpOriginMessageIdx;
        _tmpOriginMessageIdx = _cursor.getInt(_cursorIndexOfOriginMessageIdx);
        _result.setLevel(_tmpOriginMessageIdx);
        final int _tmpSendStatus;
        _tmpSendStatus = _cursor.getInt(_cursorIndexOfSendStatus);
        _result.setFlags(_tmpSendStatus);
      } else {
        // No row in that room and status yields null, so callers must check the result before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up the row whose id equals timestamp, the column the insert fills from
   * getLastReadTime(), and returns it, or null when no row has that id.
   */
  @Override
  public ChatRoomSettings findByTimestamp(final long timestamp) {
    final String _sql = "SELECT * FROM chat_write_info WHERE id = ?";
    // Takes one argument, bound with bindLong so the full long value reaches the query, unlike the
    // int room and status arguments of the other finders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfChatRoomIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "chatRoomIdx");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfChatRoomType = CursorUtil.getColumnIndexOrThrow(_cursor, "chatRoomType");
      final int _cursorIndexOfChatUploadFile = CursorUtil.getColumnIndexOrThrow(_cursor, "chatUploadFile");
      final int _cursorIndexOfChatUploadFileWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "chatUploadFileWidth");
      final int _cursorIndexOfChatUploadFileHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "chatUploadFileHeight");
      final int _cursorIndexOfChatMediaFile = CursorUtil.getColumnIndexOrThrow(_cursor, "chatMediaFile");
      final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
      final int _cursorIndexOfOriginImageHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "originImageHeight");
      final int _cursorIndexOfOriginUserNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "originUserNickname");
      final int _cursorIndexOfOriginMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "originMessageType");
      final int _cursorIndexOfOriginUserIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "originUserIdx");
      final int _cursorIndexOfOriginChatImage = CursorUtil.getColumnIndexOrThrow(_cursor, "originChatImage");
      final int _cursorIndexOfOriginImageWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "originImageWidth");
      final int _cursorIndexOfOriginMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "originMessage");
      final int _cursorIndexOfOriginChatMediaFile = CursorUtil.getColumnIndexOrThrow(_cursor, "originChatMediaFile");
      final int _cursorIndexOfOriginMessageIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "originMessageIdx");
      final int _cursorIndexOfSendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus");
      final ChatRoomSettings _result;
      // Only the first row of the result is read and mapped.
      if(_cursor.moveToFirst()) {
        _result = new ChatRoomSettings();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setLastReadTime(_tmpId);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _result.setRoomName(_tmpMessage);
        final int _tmpChatRoomIdx;
        _tmpChatRoomIdx = _cursor.getInt(_cursorIndexOfChatRoomIdx);
        _result.setMemberCount(_tmpChatRoomIdx);
        final String _tmpMessageType;
        _tmpMessageType = _cursor.getString(_cursorIndexOfMessageType);
        _result.setRoomImage(_tmpMessageType);
        final int _tmpChatRoomType;
        _tmpChatRoomType = _cursor.getInt(_cursorIndexOfChatRoomType);
        _result.setMaxMembers(_tmpChatRoomType);
        final String _tmpChatUploadFile;
        _tmpChatUploadFile = _cursor.getString(_cursorIndexOfChatUploadFile);
        _result.setOwnerId(_tmpChatUploadFile);
        final int _tmpChatUploadFileWidth;
        _tmpChatUploadFileWidth = _cursor.getInt(_cursorIndexOfChatUploadFileWidth);
        _result.setRole(_tmpChatUploadFileWidth);
        final int _tmpChatUploadFileHeight;
        _tmpChatUploadFileHeight = _cursor.getInt(_cursorIndexOfChatUploadFileHeight);
        _result.setVisibility(_tmpChatUploadFileHeight);
        final String _tmpChatMediaFile;
        _tmpChatMediaFile = _cursor.getString(_cursorIndexOfChatMediaFile);
        _result.setDescription(_tmpChatMediaFile);
        final String _tmpStickerId;
        _tmpStickerId = _cursor.getString(_cursorIndexOfStickerId);
        _result.setNotice(_tmpStickerId);
        final int _tmpOriginImageHeight;
        _tmpOriginImageHeight = _cursor.getInt(_cursorIndexOfOriginImageHeight);
        _result.setType(_tmpOriginImageHeight);
        final String _tmpOriginUserNickname;
        _tmpOriginUserNickname = _cursor.getString(_cursorIndexOfOriginUserNickname);
        _result.setGreeting(_tmpOriginUserNickname);
        final String _tmpOriginMessageType;
        _tmpOriginMessageType = _cursor.getString(_cursorIndexOfOriginMessageType);
        _result.setTopic(_tmpOriginMessageType);
        final int _tmpOriginUserIdx;
        _tmpOriginUserIdx = _cursor.getInt(_cursorIndexOfOriginUserIdx);
        _result.setSortOrder(_tmpOriginUserIdx);
        final String _tmpOriginChatImage;
        _tmpOriginChatImage = _cursor.getString(_cursorIndexOfOriginChatImage);
        _result.setAccessCode(_tmpOriginChatImage);
        final int _tmpOriginImageWidth;
        _tmpOriginImageWidth = _cursor.getInt(_cursorIndexOfOriginImageWidth);
        _result.setMemberLimit(_tmpOriginImageWidth);
        final String _tmpOriginMessage;
        _tmpOriginMessage = _cursor.getString(_cursorIndexOfOriginMessage);
        _result.setTag(_tmpOriginMessage);
        final String _tmpOriginChatMediaFile;
        _tmpOriginChatMediaFile = _cursor.getString(_cursorIndexOfOriginChatMediaFile);
        _result.setLastMessage(_tmpOriginChatMediaFile);
        final int _tmpOriginMessageIdx;
        _tmpOriginMessageIdx = _cursor.getInt(_cursorIndexOfOriginMessageIdx);
        _result.setLevel(_tmpOriginMessageIdx);
        final int _tmpSendStatus;
        _tmpSendStatus = _cursor.getInt(_cursorIndexOfSendStatus);
        _result.setFlags(_tmpSendStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor closes before the pooled query is released, on every path, including an
      // exception from getColumnIndexOrThrow.
      _cursor.close();
      _statement.release();
    }
  }
}
