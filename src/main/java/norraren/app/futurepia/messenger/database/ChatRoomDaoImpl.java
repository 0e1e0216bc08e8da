/*
 * Maps RoomInfo objects to and from the chat_room table through Room's runtime classes,
 * implementing ChatRoomDao with a single-room lookup, an upsert, an update, a delete, a
 * type-filtered list, a full list and three ordered id lists. The constructor builds the insert
 * and update adapters and the delete statement once, and the write methods reuse them against the
 * same RoomDatabase. Each write runs in its own transaction. Each read acquires a pooled query,
 * walks a cursor and releases both in a finally block. The 26 RoomInfo properties map by position
 * onto columns whose names differ from the property names, and the bind and read code use the same
 * mapping so values round-trip.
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

import norraren.app.futurepia.messenger.dto2.RoomInfo;

public final class ChatRoomDaoImpl implements ChatRoomDao {
  /**
   * Database handle shared by every method for transactions, query execution and the
   * suspending-transaction check.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole RoomInfo with INSERT OR REPLACE, so a row that conflicts on a unique key is
   * deleted and replaced instead of the insert failing.
   */
  private final EntityInsertionAdapter<RoomInfo> __insertionAdapterOfRoomInfo;

  /**
   * Rewrites all 26 columns of the row whose chat_room_idx equals the object's room code; only
   * update uses it.
   */
  private final EntityDeletionOrUpdateAdapter<RoomInfo> __updateAdapterOfRoomInfo;

  /**
   * Reusable DELETE by chat_room_idx; every acquire must be paired with a release so the shared
   * statement can be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Only prepares the adapters and statements; the SQL text comes from createQuery overrides that
   * Room calls when a statement is acquired.
   */
  public ChatRoomDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRoomInfo = new EntityInsertionAdapter<RoomInfo>(__db) {
      @Override
      public String createQuery() {
        // The placeholder order fixes the column order that bind below must follow; a new column
        // needs a matching placeholder and bind index, or values land in the wrong columns.
        return "INSERT OR REPLACE INTO `chat_room` (`chat_room_idx`,`chat_room_type`,`title`,`content`,`member_count`,`open_degree`,`join_condition`,`invite_authority`,`write_feed_authority`,`reg_date_timestamp`,`profile_domain`,`profile_image`,`favorite`,`user_grade`,`join_status`,`invite_count`,`feed_up_count`,`feed_down_count`,`available_write`,`notification`,`hash_tag`,`block_user_count`,`wait_user_count`,`init_view`,`chat_room_background_img`,`refeed_authority`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RoomInfo value) {
        // Index 1 is chat_room_idx, and the room code is bound as a number, so this adapter never
        // writes a NULL key.
        statement.bindLong(1, value.getRoomCode());
        // Nullable string properties bind SQL NULL explicitly, because bindString does not accept
        // a null value.
        if (value.getRoomTypeName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getRoomTypeName());
        }
        if (value.getRoomName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getRoomName());
        }
        if (value.getOwnerName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getOwnerName());
        }
        statement.bindLong(5, value.getMemberCount());
        if (value.getLevel() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getLevel());
        }
        if (value.getGrade() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getGrade());
        }
        if (value.getRegion() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getRegion());
        }
        if (value.getLanguage() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getLanguage());
        }
        // The creation time goes into reg_date_timestamp as a long, and the readers use getLong,
        // so the full 64-bit value survives.
        statement.bindLong(10, value.getCreatedAt());
        if (value.getNotice() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getNotice());
        }
        if (value.getThumbnail() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getThumbnail());
        }
        // Booleans are stored as 1 or 0; isMuted goes into the favorite column, which the three id
        // queries sort on descending, so rooms with isMuted true come first in those lists.
        final int _tmp;
        _tmp = value.isMuted() ? 1 : 0;
        statement.bindLong(13, _tmp);
        if (value.getCategory() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, value.getCategory());
        }
        if (value.getStatus() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, value.getStatus());
        }
        // Positions 16 to 18 hold max members, unread count and pin order in invite_count,
        // feed_up_count and feed_down_count; the readers must use the same columns.
        statement.bindLong(16, value.getMaxMembers());
        statement.bindLong(17, value.getUnreadCount());
        statement.bindLong(18, value.getPinOrder());
        // isLocked and isHidden land in available_write and notification as 1 or 0.
        final int _tmp_1;
        _tmp_1 = value.isLocked() ? 1 : 0;
        statement.bindLong(19, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isHidden() ? 1 : 0;
        statement.bindLong(20, _tmp_2);
        if (value.getDescription() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, value.getDescription());
        }
        statement.bindLong(22, value.getCapacity());
        statement.bindLong(23, value.getVersion());
        if (value.getMode() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, value.getMode());
        }
        if (value.getImageUrl() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, value.getImageUrl());
        }
        // The last index, 26, matches the 26 columns listed in createQuery.
        statement.bindLong(26, value.getScore());
      }
    };
    // UPDATE OR ABORT makes a constraint violation throw, which skips setTransactionSuccessful in
    // update so its transaction rolls back.
    this.__updateAdapterOfRoomInfo = new EntityDeletionOrUpdateAdapter<RoomInfo>(__db) {
      @Override
      public String createQuery() {
        // Has 27 placeholders: 26 SET values in the same order as the insert, plus the WHERE key
        // at position 27.
        return "UPDATE OR ABORT `chat_room` SET `chat_room_idx` = ?,`chat_room_type` = ?,`title` = ?,`content` = ?,`member_count` = ?,`open_degree` = ?,`join_condition` = ?,`invite_authority` = ?,`write_feed_authority` = ?,`reg_date_timestamp` = ?,`profile_domain` = ?,`profile_image` = ?,`favorite` = ?,`user_grade` = ?,`join_status` = ?,`invite_count` = ?,`feed_up_count` = ?,`feed_down_count` = ?,`available_write` = ?,`notification` = ?,`hash_tag` = ?,`block_user_count` = ?,`wait_user_count` = ?,`init_view` = ?,`chat_room_background_img` = ?,`refeed_authority` = ? WHERE `chat_room_idx` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RoomInfo value) {
        // Positions 1 to 26 repeat the insert binding exactly, so any column change has to be made
        // in both adapters.
        statement.bindLong(1, value.getRoomCode());
        if (value.getRoomTypeName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getRoomTypeName());
        }
        if (value.getRoomName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getRoomName());
        }
        if (value.getOwnerName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getOwnerName());
        }
        statement.bindLong(5, value.getMemberCount());
        if (value.getLevel() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getLevel());
        }
        if (value.getGrade() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getGrade());
        }
        if (value.getRegion() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getRegion());
        }
        if (value.getLanguage() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getLanguage());
        }
        statement.bindLong(10, value.getCreatedAt());
        if (value.getNotice() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getNotice());
        }
        if (value.getThumbnail() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getThumbnail());
        }
        final int _tmp;
        _tmp = value.isMuted() ? 1 : 0;
        statement.bindLong(13, _tmp);
        if (value.getCategory() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, value.getCategory());
        }
        if (value.getStatus() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, value.getStatus());
        }
        statement.bindLong(16, value.getMaxMembers());
        statement.bindLong(17, value.getUnreadCount());
        statement.bindLong(18, value.getPinOrder());
        final int _tmp_1;
        _tmp_1 = value.isLocked() ? 1 : 0;
        statement.bindLong(19, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isHidden() ? 1 : 0;
        statement.bindLong(20, _tmp_2);
        if (value.getDescription() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, value.getDescription());
        }
        statement.bindLong(22, value.getCapacity());
        statement.bindLong(23, value.getVersion());
        if (value.getMode() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, value.getMode());
        }
        if (value.getImageUrl() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, value.getImageUrl());
        }
        statement.bindLong(26, value.getScore());
        // The WHERE key is the same room code as position 1, so the key column is rewritten with
        // its own value. A room code with no matching row changes nothing, and handle returns 0.
        statement.bindLong(27, value.getRoomCode());
      }
    };
    // Kept in a field and reused by deleteById, which binds the id at placeholder 1.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chat_room WHERE chat_room_idx = ?";
        return _query;
      }
    };
    // Clear-all statement is created but never kept
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chat_room";
        return _query;
      }
    };
  }

  /**
   * Returns the room whose chat_room_idx equals id, or null when no row matches; only the first
   * matching row is read.
   */
  @Override
  public RoomInfo findById(int id) {
    final String _sql = "SELECT * FROM chat_room WHERE chat_room_idx = ?";
    // The pooled query is sized for one argument. release in the finally block returns it to the
    // pool on every exit path, including when getColumnIndexOrThrow throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Room's check that rejects this blocking read when it is made inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    // Runs the query; false takes the cursor as returned rather than a copied one, and null passes
    // no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name before any row is read, so a missing column throws
      // IllegalArgumentException even when the result is empty.
      final int _cursorIndexOfRoomCode = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_room_idx");
      final int _cursorIndexOfRoomTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_room_type");
      final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfMemberCount = CursorUtil.getColumnIndexOrThrow(_cursor, "member_count");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "open_degree");
      final int _cursorIndexOfGrade = CursorUtil.getColumnIndexOrThrow(_cursor, "join_condition");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "invite_authority");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "write_feed_authority");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "reg_date_timestamp");
      final int _cursorIndexOfNotice = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_domain");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_image");
      final int _cursorIndexOfMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "user_grade");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "join_status");
      final int _cursorIndexOfMaxMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "invite_count");
      final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_up_count");
      final int _cursorIndexOfPinOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_down_count");
      final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "available_write");
      final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "notification");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "hash_tag");
      final int _cursorIndexOfCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "block_user_count");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wait_user_count");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "init_view");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_room_background_img");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "refeed_authority");
      final RoomInfo _result;
      // moveToFirst is false on an empty result, which yields null rather than a blank RoomInfo.
      if (_cursor.moveToFirst()) {
        _result = new RoomInfo();
        _result.setRoomCode(_cursor.getInt(_cursorIndexOfRoomCode));
        _result.setRoomTypeName(_cursor.getString(_cursorIndexOfRoomTypeName));
        _result.setRoomName(_cursor.getString(_cursorIndexOfRoomName));
        _result.setOwnerName(_cursor.getString(_cursorIndexOfOwnerName));
        _result.setMemberCount(_cursor.getInt(_cursorIndexOfMemberCount));
        _result.setLevel(_cursor.getString(_cursorIndexOfLevel));
        _result.setGrade(_cursor.getString(_cursorIndexOfGrade));
        _result.setRegion(_cursor.getString(_cursorIndexOfRegion));
        _result.setLanguage(_cursor.getString(_cursorIndexOfLanguage));
        _result.setCreatedAt(_cursor.getLong(_cursorIndexOfCreatedAt));
        _result.setNotice(_cursor.getString(_cursorIndexOfNotice));
        _result.setThumbnail(_cursor.getString(_cursorIndexOfThumbnail));
        // Any nonzero stored value reads as true, so 1 and also 2 or -1 set muted; only 0 sets
        // false.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMuted);
        _result.setMuted(_tmp != 0);
        _result.setCategory(_cursor.getString(_cursorIndexOfCategory));
        _result.setStatus(_cursor.getString(_cursorIndexOfStatus));
        _result.setMaxMembers(_cursor.getInt(_cursorIndexOfMaxMembers));
        _result.setUnreadCount(_cursor.getInt(_cursorIndexOfUnreadCount));
        _result.setPinOrder(_cursor.getInt(_cursorIndexOfPinOrder));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
        _result.setLocked(_tmp_1 != 0);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHidden);
        _result.setHidden(_tmp_2 != 0);
        _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _result.setCapacity(_cursor.getInt(_cursorIndexOfCapacity));
        _result.setVersion(_cursor.getInt(_cursorIndexOfVersion));
        _result.setMode(_cursor.getString(_cursorIndexOfMode));
        _result.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        _result.setScore(_cursor.getInt(_cursorIndexOfScore));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both run on the return path and the exception path; without the release, the pooled query
      // would stay out of the pool.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Upserts one room inside its own transaction and returns the SQLite row id of the row written.
   */
  @Override
  public long insert(RoomInfo room) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfRoomInfo.insertAndReturnId(room);
      // Marking success before endTransaction is what commits; if insertAndReturnId throws, this
      // line is skipped and endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the rows whose chat_room_idx equals id and returns how many were removed; 0 means no
   * such room.
   */
  @Override
  public int deleteById(int id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction starts, and the release in
    // finally returns it even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Reports the number of rows removed, for example 1 for an existing room and 0 for an
      // unknown id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Writes every column of room over the row with the same room code and returns the number of
   * rows changed.
   */
  @Override
  public int update(RoomInfo room) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the affected-row count for this one entity, so _total holds just that
      // single value.
      _total += __updateAdapterOfRoomInfo.handle(room);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Filters on chat_room_type, the column that holds getRoomTypeName, and returns every room whose
   * type equals name as full RoomInfo objects.
   */
  @Override
  public List<RoomInfo> findByName(String name) {
    final String _sql = "SELECT * FROM chat_room WHERE chat_room_type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and chat_room_type = NULL is never true in SQL, so null yields an
    // empty list rather than the rooms with a NULL type.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRoomCode = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_room_idx");
      final int _cursorIndexOfRoomTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_room_type");
      final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfMemberCount = CursorUtil.getColumnIndexOrThrow(_cursor, "member_count");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "open_degree");
      final int _cursorIndexOfGrade = CursorUtil.getColumnIndexOrThrow(_cursor, "join_condition");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "invite_authority");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "write_feed_authority");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "reg_date_timestamp");
      final int _cursorIndexOfNotice = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_domain");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_image");
      final int _cursorIndexOfMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "user_grade");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "join_status");
      final int _cursorIndexOfMaxMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "invite_count");
      final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_up_count");
      final int _cursorIndexOfPinOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_down_count");
      final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "available_write");
      final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "notification");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "hash_tag");
      final int _cursorIndexOfCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "block_user_count");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wait_user_count");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "init_view");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_room_background_img");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "refeed_authority");
      // The list is presized from getCount; an empty result gives an empty list, never null.
      final List<RoomInfo> _result = new ArrayList<RoomInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RoomInfo _item;
        _item = new RoomInfo();
        _item.setRoomCode(_cursor.getInt(_cursorIndexOfRoomCode));
        _item.setRoomTypeName(_cursor.getString(_cursorIndexOfRoomTypeName));
        _item.setRoomName(_cursor.getString(_cursorIndexOfRoomName));
        _item.setOwnerName(_cursor.getString(_cursorIndexOfOwnerName));
        _item.setMemberCount(_cursor.getInt(_cursorIndexOfMemberCount));
        _item.setLevel(_cursor.getString(_cursorIndexOfLevel));
        _item.setGrade(_cursor.getString(_cursorIndexOfGrade));
        _item.setRegion(_cursor.getString(_cursorIndexOfRegion));
        _item.setLanguage(_cursor.getString(_cursorIndexOfLanguage));
        _item.setCreatedAt(_cursor.getLong(_cursorIndexOfCreatedAt));
        _item.setNotice(_cursor.getString(_cursorIndexOfNotice));
        _item.setThumbnail(_cursor.getString(_cursorIndexOfThumbnail));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMuted);
        _item.setMuted(_tmp != 0);
        _item.setCategory(_cursor.getString(_cursorIndexOfCategory));
        _item.setStatus(_cursor.getString(_cursorIndexOfStatus));
        _item.setMaxMembers(_cursor.getInt(_cursorIndexOfMaxMembers));
        _item.setUnreadCount(_cursor.getInt(_cursorIndexOfUnreadCount));
        _item.setPinOrder(_cursor.getInt(_cursorIndexOfPinOrder));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
        _item.setLocked(_tmp_1 != 0);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHidden);
        _item.setHidden(_tmp_2 != 0);
        _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _item.setCapacity(_cursor.getInt(_cursorIndexOfCapacity));
        _item.setVersion(_cursor.getInt(_cursorIndexOfVersion));
        _item.setMode(_cursor.getString(_cursorIndexOfMode));
        _item.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        _item.setScore(_cursor.getInt(_cursorIndexOfScore));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists the ids of rooms whose type is not 'group', ordered by the favorite column and then by
   * the joined message timestamp, both descending.
   */
  @Override
  public List<Integer> getIds() {
    // The LEFT JOIN keeps rooms with no visible chat_info row (isDeleted 0 and isShowInList above
    // 0); their timestamp is NULL, which SQLite sorts last in a descending order. GROUP BY
    // collapses several matching messages back to one row per room. A room with a NULL type also
    // drops out, because NULL <> 'group' is not true. For example, a room with favorite 1 and no
    // messages still precedes a room with favorite 0 and a fresh message.
    final String _sql = "SELECT T1.chat_room_idx FROM chat_room AS T1 LEFT OUTER JOIN (SELECT * FROM chat_info WHERE isDeleted = 0 AND isShowInList > 0) AS T2 ON T1.chat_room_idx = T2.chatRoomIdx WHERE T1.chat_room_type <> 'group' GROUP BY T1.chat_room_idx ORDER BY T1.favorite desc, T2.msgRegTimestamp desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Integer _item;
        // A NULL id becomes a null Integer rather than 0, so callers that unbox the list must
        // handle null.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same join and ordering as getIds but has no type filter, so it returns the id of
   * every room, group and non-group alike.
   */
  @Override
  public List<Integer> getPinnedIds() {
    // With no WHERE clause, the result has one entry per chat_room row, since GROUP BY folds the
    // join back to one row per room.
    final String _sql = "SELECT T1.chat_room_idx FROM chat_room AS T1 LEFT OUTER JOIN (SELECT * FROM chat_info WHERE isDeleted = 0 AND isShowInList > 0) AS T2 ON T1.chat_room_idx = T2.chatRoomIdx GROUP BY T1.chat_room_idx ORDER BY T1.favorite desc, T2.msgRegTimestamp desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Integer _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads every chat_room row into RoomInfo objects in the order SQLite returns them, because the
   * query has no ORDER BY.
   */
  @Override
  public List<RoomInfo> getAll() {
    final String _sql = "SELECT * FROM chat_room ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRoomCode = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_room_idx");
      final int _cursorIndexOfRoomTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_room_type");
      final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfMemberCount = CursorUtil.getColumnIndexOrThrow(_cursor, "member_count");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "open_degree");
      final int _cursorIndexOfGrade = CursorUtil.getColumnIndexOrThrow(_cursor, "join_condition");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "invite_authority");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "write_feed_authority");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "reg_date_timestamp");
      final int _cursorIndexOfNotice = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_domain");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_image");
      final int _cursorIndexOfMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "user_grade");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "join_status");
      final int _cursorIndexOfMaxMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "invite_count");
      final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_up_count");
      final int _cursorIndexOfPinOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_down_count");
      final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "available_write");
      final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "notification");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "hash_tag");
      final int _cursorIndexOfCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "block_user_count");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wait_user_count");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "init_view");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_room_background_img");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "refeed_authority");
      // Uses the same positional mapping as findById; a field added to RoomInfo has to be read
      // here, in findById and in findByName.
      final List<RoomInfo> _result = new ArrayList<RoomInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RoomInfo _item;
        _item = new RoomInfo();
        _item.setRoomCode(_cursor.getInt(_cursorIndexOfRoomCode));
        _item.setRoomTypeName(_cursor.getString(_cursorIndexOfRoomTypeName));
        _item.setRoomName(_cursor.getString(_cursorIndexOfRoomName));
        _item.setOwnerName(_cursor.getString(_cursorIndexOfOwnerName));
        _item.setMemberCount(_cursor.getInt(_cursorIndexOfMemberCount));
        _item.setLevel(_cursor.getString(_cursorIndexOfLevel));
        _item.setGrade(_cursor.getString(_cursorIndexOfGrade));
        _item.setRegion(_cursor.getString(_cursorIndexOfRegion));
        _item.setLanguage(_cursor.getString(_cursorIndexOfLanguage));
        _item.setCreatedAt(_cursor.getLong(_cursorIndexOfCreatedAt));
        _item.setNotice(_cursor.getString(_cursorIndexOfNotice));
        _item.setThumbnail(_cursor.getString(_cursorIndexOfThumbnail));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMuted);
        _item.setMuted(_tmp != 0);
        _item.setCategory(_cursor.getString(_cursorIndexOfCategory));
        _item.setStatus(_cursor.getString(_cursorIndexOfStatus));
        _item.setMaxMembers(_cursor.getInt(_cursorIndexOfMaxMembers));
        _item.setUnreadCount(_cursor.getInt(_cursorIndexOfUnreadCount));
        _item.setPinOrder(_cursor.getInt(_cursorIndexOfPinOrder));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
        _item.setLocked(_tmp_1 != 0);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHidden);
        _item.setHidden(_tmp_2 != 0);
        _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
        _item.setCapacity(_cursor.getInt(_cursorIndexOfCapacity));
        _item.setVersion(_cursor.getInt(_cursorIndexOfVersion));
        _item.setMode(_cursor.getString(_cursorIndexOfMode));
        _item.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        _item.setScore(_cursor.getInt(_cursorIndexOfScore));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the ids of rooms whose type is exactly 'group', with the same
   * favorite-then-latest-message ordering as getIds; together the two lists cover every room with
   * a non-NULL type.
   */
  @Override
  public List<Integer> getHiddenIds() {
    // Differs from getIds only in using = 'group' instead of <> 'group'. The three id queries each
    // carry their own copy of the join and ORDER BY text, so a change to one has to be repeated in
    // the others.
    final String _sql = "SELECT T1.chat_room_idx FROM chat_room AS T1 LEFT OUTER JOIN (SELECT * FROM chat_info WHERE isDeleted = 0 AND isShowInList > 0) AS T2 ON T1.chat_room_idx = T2.chatRoomIdx WHERE T1.chat_room_type = 'group' GROUP BY T1.chat_room_idx ORDER BY T1.favorite desc, T2.msgRegTimestamp desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Integer _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
