package norraren.app.futurepia.messenger.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import norraren.app.futurepia.messenger.chat.ChatMessage;

/**
 * DAO for the chat_info table, stored as ChatMessage objects. The column of each ChatMessage field
 * follows the keys ChatJsonParser reads into it (message_idx into editCount, chat_room_idx into
 * priority, and so on), so a row read back gives the same object the parser built. The parser's
 * flags (1, new) go to newCnt, its deleted flag (shown in the room list) to isShowInList, and read
 * (set when a message is deleted or the room left) to isDeleted. A row is keyed by (chatRoomIdx,
 * messageIdx).
 */
public final class ChatInfoDaoImpl implements MessageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChatMessage> __insertionAdapterOfChatMessage;

  private final EntityDeletionOrUpdateAdapter<ChatMessage> __updateAdapterOfChatMessage;

  public ChatInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatMessage = new EntityInsertionAdapter<ChatMessage>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `chat_info` (`domain`,`msgRegTimestamp`,`userProfileImg`,`messageType`,`userIdx`,`imageWidth`,`message`,`chatMediaFile`,`regDate`,`imageHeight`,`userNickName`,`chatRoomIdx`,`chatImage`,`idx`,`hitCount`,`messageIdx`,`sendStatus`,`newCnt`,`isDeleted`,`isShowInList`,`stickerResId`,`stickerRes`,`originImageHeight`,`originUserNickname`,`originMessageType`,`originUserIdx`,`originChatImage`,`originImageWidth`,`originMessage`,`originChatMediaFile`,`originMessageIdx`,`chatWriteInfoID`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
        bindChatMessage(stmt, value);
      }
    };
    this.__updateAdapterOfChatMessage = new EntityDeletionOrUpdateAdapter<ChatMessage>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `chat_info` SET `domain` = ?,`msgRegTimestamp` = ?,`userProfileImg` = ?,`messageType` = ?,`userIdx` = ?,`imageWidth` = ?,`message` = ?,`chatMediaFile` = ?,`regDate` = ?,`imageHeight` = ?,`userNickName` = ?,`chatRoomIdx` = ?,`chatImage` = ?,`idx` = ?,`hitCount` = ?,`messageIdx` = ?,`sendStatus` = ?,`newCnt` = ?,`isDeleted` = ?,`isShowInList` = ?,`stickerResId` = ?,`stickerRes` = ?,`originImageHeight` = ?,`originUserNickname` = ?,`originMessageType` = ?,`originUserIdx` = ?,`originChatImage` = ?,`originImageWidth` = ?,`originMessage` = ?,`originChatMediaFile` = ?,`originMessageIdx` = ?,`chatWriteInfoID` = ? WHERE `chatRoomIdx` = ? AND `messageIdx` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
        bindChatMessage(stmt, value);
        stmt.bindLong(33, value.getPriority());
        stmt.bindLong(34, value.getEditCount());
      }
    };
  }

  /**
   * Binds the 32 columns in the order of the INSERT and UPDATE column lists above.
   */
  private static void bindChatMessage(SupportSQLiteStatement stmt, ChatMessage value) {
    if (value.getUuid() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getUuid());
    }
    stmt.bindLong(2, value.getCreatedAt());
    if (value.getNickname() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getNickname());
    }
    if (value.getSenderIcon() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getSenderIcon());
    }
    stmt.bindLong(5, value.getRetryCount());
    stmt.bindLong(6, value.getMediaType());
    if (value.getThumbnail() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getThumbnail());
    }
    if (value.getUserId() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getUserId());
    }
    if (value.getRoomId() == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, value.getRoomId());
    }
    stmt.bindLong(10, value.getLineCount());
    if (value.getMessageId() == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindString(11, value.getMessageId());
    }
    stmt.bindLong(12, value.getPriority());
    if (value.getText() == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindString(13, value.getText());
    }
    stmt.bindLong(14, value.getSendCount());
    stmt.bindLong(15, value.getReadCount());
    stmt.bindLong(16, value.getEditCount());
    stmt.bindLong(17, value.getStatus());
    stmt.bindLong(18, value.getFlags());
    stmt.bindLong(19, value.isRead() ? 1 : 0);
    stmt.bindLong(20, value.isDeleted() ? 1 : 0);
    stmt.bindLong(21, value.getType());
    if (value.getContent() == null) {
      stmt.bindNull(22);
    } else {
      stmt.bindString(22, value.getContent());
    }
    stmt.bindLong(23, value.getWidth());
    if (value.getSender() == null) {
      stmt.bindNull(24);
    } else {
      stmt.bindString(24, value.getSender());
    }
    if (value.getTitle() == null) {
      stmt.bindNull(25);
    } else {
      stmt.bindString(25, value.getTitle());
    }
    stmt.bindLong(26, value.getUnreadCount());
    if (value.getAttachmentUrl() == null) {
      stmt.bindNull(27);
    } else {
      stmt.bindString(27, value.getAttachmentUrl());
    }
    stmt.bindLong(28, value.getRanking());
    if (value.getExtra() == null) {
      stmt.bindNull(29);
    } else {
      stmt.bindString(29, value.getExtra());
    }
    if (value.getReplyTo() == null) {
      stmt.bindNull(30);
    } else {
      stmt.bindString(30, value.getReplyTo());
    }
    stmt.bindLong(31, value.getPosition());
    stmt.bindLong(32, value.getTimestamp());
  }

  private static ChatMessage readChatMessage(Cursor _cursor) {
    final ChatMessage _item = new ChatMessage();
    _item.setUuid(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "domain")));
    _item.setCreatedAt(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "msgRegTimestamp")));
    _item.setNickname(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileImg")));
    _item.setSenderIcon(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "messageType")));
    _item.setRetryCount(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "userIdx")));
    _item.setMediaType(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "imageWidth")));
    _item.setThumbnail(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "message")));
    _item.setUserId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "chatMediaFile")));
    _item.setRoomId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "regDate")));
    _item.setLineCount(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "imageHeight")));
    _item.setMessageId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "userNickName")));
    _item.setPriority(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "chatRoomIdx")));
    _item.setText(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "chatImage")));
    _item.setSendCount(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "idx")));
    _item.setReadCount(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "hitCount")));
    _item.setEditCount(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "messageIdx")));
    _item.setStatus(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sendStatus")));
    _item.setFlags(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "newCnt")));
    _item.setRead(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted")) != 0);
    _item.setDeleted(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "isShowInList")) != 0);
    _item.setType(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "stickerResId")));
    _item.setContent(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "stickerRes")));
    _item.setWidth(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "originImageHeight")));
    _item.setSender(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "originUserNickname")));
    _item.setTitle(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "originMessageType")));
    _item.setUnreadCount(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "originUserIdx")));
    _item.setAttachmentUrl(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "originChatImage")));
    _item.setRanking(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "originImageWidth")));
    _item.setExtra(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "originMessage")));
    _item.setReplyTo(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "originChatMediaFile")));
    _item.setPosition(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "originMessageIdx")));
    _item.setTimestamp(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "chatWriteInfoID")));
    return _item;
  }

  private List<ChatMessage> queryList(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readChatMessage(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private ChatMessage queryOne(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? readChatMessage(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private static Integer readCount(Cursor _cursor) {
    if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
      return _cursor.getInt(0);
    }
    return 0;
  }

  private int queryCount(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return readCount(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Count query that the invalidation tracker re-runs whenever chat_info or chat_room changes.
   */
  private LiveData<Integer> liveQuery(final String _sql) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"chat_info", "chat_room"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readCount(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private static RoomSQLiteQuery query(String _sql, Object... args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, args.length);
    for (int i = 0; i < args.length; i++) {
      if (args[i] == null) {
        _statement.bindNull(i + 1);
      } else if (args[i] instanceof String) {
        _statement.bindString(i + 1, (String) args[i]);
      } else {
        _statement.bindLong(i + 1, ((Number) args[i]).longValue());
      }
    }
    return _statement;
  }

  /**
   * Runs one UPDATE or DELETE in a transaction and returns the number of rows it changed.
   */
  private int execute(String _sql, Object... args) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    for (int i = 0; i < args.length; i++) {
      _stmt.bindLong(i + 1, ((Number) args[i]).longValue());
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Messages of room roomIdx after message index fromIdx, newest first, the order
   * ChatAdapter.addChatInfoListFront takes (getChatInfoListFromIdx).
   */
  @Override
  public List<ChatMessage> listPage(int roomIdx, int fromIdx) {
    return queryList(query("SELECT * FROM chat_info WHERE chatRoomIdx = ? AND messageIdx > ? ORDER BY messageIdx DESC", roomIdx, fromIdx));
  }

  /**
   * Number of messages still marked new in group rooms (the GROUP_LIST tab's new mark).
   */
  @Override
  public LiveData<Integer> observeAll() {
    return liveQuery("SELECT COUNT(*) FROM chat_info AS T1 JOIN chat_room AS T2 ON T1.chatRoomIdx = T2.chat_room_idx WHERE T1.newCnt > 0 AND T2.chat_room_type = 'group'");
  }

  /**
   * The highest idx (the server's number across all rooms) stored, 0 when there is none
   * (getLastChatIndex, which the start-up sync sends).
   */
  @Override
  public int countAll() {
    return queryCount(query("SELECT MAX(idx) FROM chat_info"));
  }

  @Override
  public int countByRoom(int roomIdx) {
    return queryCount(query("SELECT COUNT(*) FROM chat_info WHERE chatRoomIdx = ?", roomIdx));
  }

  /**
   * Messages of the room with a message index from offset up to but not including limit, newest
   * first (getChatInfoList(room, fromIdx, toIdx)).
   */
  @Override
  public List<ChatMessage> getPage(int roomIdx, int offset, int limit) {
    return queryList(query("SELECT * FROM chat_info WHERE chatRoomIdx = ? AND messageIdx >= ? AND messageIdx < ? ORDER BY messageIdx DESC", roomIdx, offset, limit));
  }

  @Override
  public ChatMessage findAt(int roomIdx, int messageIdx) {
    return queryOne(query("SELECT * FROM chat_info WHERE chatRoomIdx = ? AND messageIdx = ?", roomIdx, messageIdx));
  }

  /**
   * The room's newest message shown in the room list (getChatInfo(roomIdx)).
   */
  @Override
  public ChatMessage findById(int messageIdx) {
    return queryOne(query("SELECT * FROM chat_info WHERE chatRoomIdx = ? AND isDeleted = 0 AND isShowInList > 0 ORDER BY messageIdx DESC LIMIT 1", messageIdx));
  }

  /**
   * Messages of the room whose text contains the keyword, oldest first.
   */
  @Override
  public List<ChatMessage> findByKeyword(int roomIdx, String keyword) {
    return queryList(query("SELECT * FROM chat_info WHERE chatRoomIdx = ? AND message LIKE '%' || ? || '%' ORDER BY messageIdx ASC", roomIdx, keyword));
  }

  /**
   * Messages of the room, not deleted, of the given message type ("image"), newest first.
   */
  @Override
  public List<ChatMessage> searchInRoom(int roomIdx, String keyword) {
    return queryList(query("SELECT * FROM chat_info WHERE chatRoomIdx = ? AND isDeleted = 0 AND messageType = ? ORDER BY messageIdx DESC", roomIdx, keyword));
  }

  @Override
  public long[] insertMessages(ChatMessage... messages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long[] _result = __insertionAdapterOfChatMessage.insertAndReturnIdsArray(messages);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(ChatMessage message) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfChatMessage.handle(message);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The highest chat write id of the room's messages, 0 when there is none (getLatestWriteIndex).
   */
  @Override
  public int countOlder(int roomIdx) {
    return queryCount(query("SELECT MAX(chatWriteInfoID) FROM chat_info WHERE chatRoomIdx = ?", roomIdx));
  }

  @Override
  public int countSince(int decDate) {
    return queryCount(query("SELECT COUNT(*) FROM chat_info WHERE msgRegTimestamp >= ?", decDate));
  }

  /**
   * Clears the new mark of every message of the room and returns how many rows changed
   * (updateNewAll).
   */
  @Override
  public int countFrom(int roomIdx) {
    return execute("UPDATE chat_info SET newCnt = 0 WHERE chatRoomIdx = ? AND newCnt <> 0", roomIdx);
  }

  /**
   * Number of the room's messages still marked new (getLatestIndex, read as the unread count).
   */
  @Override
  public int countTo(int roomIdx) {
    return queryCount(query("SELECT COUNT(*) FROM chat_info WHERE chatRoomIdx = ? AND newCnt > 0", roomIdx));
  }

  /**
   * Sets the new mark of the room's messages with a message index from fromIdx to toIdx and
   * returns how many rows changed (updateChatIndex).
   */
  @Override
  public int countRange(int roomIdx, int fromIdx, int toIdx, int newCnt) {
    return execute("UPDATE chat_info SET newCnt = ? WHERE chatRoomIdx = ? AND messageIdx BETWEEN ? AND ?", newCnt, roomIdx, fromIdx, toIdx);
  }

  /**
   * Deletes the room's messages before message index lastIdx and returns how many were removed
   * (deleteAllChatBeforeMsgIndex).
   */
  @Override
  public int countBetween(int roomIdx, int lastIdx) {
    return execute("DELETE FROM chat_info WHERE chatRoomIdx = ? AND messageIdx < ?", roomIdx, lastIdx);
  }

  /**
   * Number of messages still marked new in rooms other than group rooms (the CHAT_LIST tab's new
   * mark).
   */
  @Override
  public LiveData<Integer> liveCount() {
    return liveQuery("SELECT COUNT(*) FROM chat_info AS T1 JOIN chat_room AS T2 ON T1.chatRoomIdx = T2.chat_room_idx WHERE T1.newCnt > 0 AND T2.chat_room_type <> 'group'");
  }

  /**
   * Number of messages still marked new (the main chat tab's new mark).
   */
  @Override
  public LiveData<Integer> liveTotal() {
    return liveQuery("SELECT COUNT(*) FROM chat_info WHERE newCnt > 0");
  }

  /**
   * Writes every given message over its stored row, keyed by room and message index, and returns
   * how many rows changed (updateChatInfos).
   */
  @Override
  public int deleteMessages(ChatMessage... messages) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfChatMessage.handleMultiple(messages);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The highest message index of the room, 0 when it holds none (getChatCountSince; its callers
   * then delete the history up to this index).
   */
  @Override
  public int deleteById(int roomIdx) {
    return queryCount(query("SELECT MAX(messageIdx) FROM chat_info WHERE chatRoomIdx = ?", roomIdx));
  }
}
