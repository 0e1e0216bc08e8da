/*
 * Stores and reads FeedUploadInfo rows in the group_notice_setting table through Room. The
 * constructor builds one insertion adapter on the given database. insertFeedUploadInfo runs that
 * adapter inside a transaction. getFeedUploadInfos binds a group id and a feed id into a select
 * and turns each cursor row back into a FeedUploadInfo.
 */
package norraren.app.futurepia.messenger.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.dto2.FeedUploadInfo;

public final class GroupNoticeSettingDaoImpl implements FeedUploadDao {
  private final RoomDatabase __db;

  /**
   * Compiled once per DAO and reused for every insert; createQuery supplies its SQL and bind
   * supplies its arguments.
   */
  private final EntityInsertionAdapter<FeedUploadInfo> __insertionAdapterOfGroupNoticeSetting;

  public GroupNoticeSettingDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupNoticeSetting = new EntityInsertionAdapter<FeedUploadInfo>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that breaks a table constraint instead of failing. nullif turns an
        // id of 0 into NULL, so an object with id 0 is not stored with a literal 0 key.
        return "INSERT OR IGNORE INTO `group_notice_setting` (`id`,`group_id`,`feed_id`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FeedUploadInfo value) {
        // Bind positions follow the column order of the insert: 1 is id, 2 is group_id, 3 is
        // feed_id.
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getGroupId());
        statement.bindLong(3, value.getFeedId());
      }
    };
  }

  @Override
  public void insertFeedUploadInfo(FeedUploadInfo groupNoticeSetting) {
    __db.assertNotSuspendingTransaction();
    // The insert commits only if setTransactionSuccessful is reached; if the insert throws,
    // endTransaction in the finally block rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupNoticeSetting.insert(groupNoticeSetting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FeedUploadInfo> getFeedUploadInfos(int groupId, int feedId) {
    final String _sql = "SELECT * FROM group_notice_setting WHERE group_id = ? AND feed_id = ?";
    // Takes a query object with two argument slots; release in the finally block hands it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, feedId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfFeedId = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_id");
      // Sized to the row count; when no row matches, the caller gets an empty list rather than
      // null.
      final List<FeedUploadInfo> _result = new ArrayList<FeedUploadInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FeedUploadInfo _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        final int _tmpFeedId;
        _tmpFeedId = _cursor.getInt(_cursorIndexOfFeedId);
        _item = new FeedUploadInfo(_tmpId,_tmpGroupId,_tmpFeedId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
