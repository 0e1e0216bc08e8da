/*
 * Backs ChatHiddenDao with Room calls against the chat_hidden_info table through one RoomDatabase.
 * Writes go through a reusable insertion adapter or a shared delete statement, and each write runs
 * in its own transaction. Reads bind the room id into a pooled RoomSQLiteQuery, walk the cursor,
 * and close the cursor and release the query in finally. Columns and MessageStats properties are
 * paired the same way for writing and reading, so a row written by insertAll comes back from
 * getByRoom with the same three numbers.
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

import norraren.app.futurepia.messenger.chat.MessageStats;

import java.util.ArrayList;
import java.util.List;

public final class ChatHiddenDaoImpl implements ChatHiddenDao {
	/**
	 * Every statement and transaction in this class runs on this database.
	 */
	private final RoomDatabase __db;

	/**
	 * Built once in the constructor and reused by every insertAll call.
	 */
	private final EntityInsertionAdapter<MessageStats> __insertionAdapterOfmessageStats;

	private final SharedSQLiteStatement __preparedStmtOfDeleteByRoom;

	/**
	 * Only builds the adapter and the statement; no SQL runs until a DAO method is called.
	 */
	public ChatHiddenDaoImpl(RoomDatabase __db) {
		this.__db = __db;
		this.__insertionAdapterOfmessageStats = new EntityInsertionAdapter<MessageStats>(__db) {
			@Override
			public String createQuery() {
				// OR REPLACE makes a row that collides on a primary key or unique constraint
				// replace the existing row instead of failing the whole batch.
				return "INSERT OR REPLACE INTO `chat_hidden_info` (`hiddenIdx`,`chatRoomIdx`,`messageIdx`) VALUES (?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, MessageStats value) {
				// hiddenIdx takes getImageCount(), chatRoomIdx takes getTextCount() and messageIdx
				// takes getMediaCount(). getByRoom reads them back with the matching setters, so
				// both places must change together.
				stmt.bindLong(1, value.getImageCount());
				stmt.bindLong(2, value.getTextCount());
				stmt.bindLong(3, value.getMediaCount());
			}
		};
		this.__preparedStmtOfDeleteByRoom = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				final String _query = "DELETE FROM chat_hidden_info WHERE chatRoomIdx = ?";
				return _query;
			}
		};
	}

	/**
	 * Returns the ids from insertAndReturnIdsArray, one per element in input order, and the whole
	 * array shares a single transaction.
	 */
	@Override
	public long[] insertAll(MessageStats[] messageStats) {
		// Room check that this blocking call is not made inside a suspending transaction; it runs
		// before any transaction is opened.
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			// setTransactionSuccessful() is reached only if the insert returns normally.
			// endTransaction() in finally runs on every path, including when the insert throws.
			long[] _result = __insertionAdapterOfmessageStats.insertAndReturnIdsArray(messageStats);
			__db.setTransactionSuccessful();
			return _result;
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public int deleteByRoom(int roomId) {
		__db.assertNotSuspendingTransaction();
		// The shared statement is taken and bound before beginTransaction(). It is released in
		// finally after endTransaction(), so it is returned even when executeUpdateDelete() throws.
		final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRoom.acquire();
		_stmt.bindLong(1, roomId);
		__db.beginTransaction();
		try {
			// Returns the number of rows removed, which is 0 when the room has no hidden rows.
			final int _result = _stmt.executeUpdateDelete();
			__db.setTransactionSuccessful();
			return _result;
		} finally {
			__db.endTransaction();
			__preparedStmtOfDeleteByRoom.release(_stmt);
		}
	}

	/**
	 * Lists every hidden row of the room in no specified order, since the query has no ORDER BY.
	 */
	@Override
	public List<MessageStats> getByRoom(int roomId) {
		final String _sql = "SELECT * FROM chat_hidden_info WHERE chatRoomIdx = ?";
		// Takes a pooled query sized for one argument. Binding starts at index 1, as SQLite
		// requires.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, roomId);
		__db.assertNotSuspendingTransaction();
		// false returns the cursor without copying it, and null means no cancellation signal.
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			// With SELECT * the column positions depend on the table definition, so each index is
			// looked up by name. A missing column throws before any row is read.
			final int _cursorIndexOfHiddenIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "hiddenIdx");
			final int _cursorIndexOfChatRoomIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "chatRoomIdx");
			final int _cursorIndexOfMessageIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "messageIdx");
			// getCount() presizes the list. A room with no rows gives an empty list, not null.
			final List<MessageStats> _result = new ArrayList<MessageStats>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final MessageStats _item;
				_item = new MessageStats();
				final int _tmpHiddenIdx;
				_tmpHiddenIdx = _cursor.getInt(_cursorIndexOfHiddenIdx);
				// The hiddenIdx column lands in imageCount here, the reverse of the insertion
				// bind.
				_item.setImageCount(_tmpHiddenIdx);
				final int _tmpChatRoomIdx;
				_tmpChatRoomIdx = _cursor.getInt(_cursorIndexOfChatRoomIdx);
				_item.setTextCount(_tmpChatRoomIdx);
				final int _tmpMessageIdx;
				_tmpMessageIdx = _cursor.getInt(_cursorIndexOfMessageIdx);
				_item.setMediaCount(_tmpMessageIdx);
				_result.add(_item);
			}
			return _result;
		} finally {
			// The cursor is closed and then the pooled query released on every path, including
			// when a column lookup throws.
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public int getMaxHiddenIdx(int roomId) {
		// Example: rows in room 2 with hiddenIdx 3, 7 and 5 give 7.
		final String _sql = "SELECT MAX(hiddenIdx) FROM chat_hidden_info WHERE chatRoomIdx = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, roomId);
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			final int _result;
			// If the cursor has no first row, the result falls back to 0.
			if(_cursor.moveToFirst()) {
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
