/*
 * Stores UserInfo objects as rows of relation_friends_info and reads them back, implementing
 * RecordDao on one RoomDatabase. The nine UserInfo properties map in a fixed order onto nine
 * columns: seq to friend_idx, nickname to profile_img_domain, email to profile_img, phone to
 * nick_name, address to id, age to myself_check, gender to opponent_check, rank to myself_favorite
 * and points to fir_char_category. The same pairing is repeated in the insertion adapter, the
 * update adapter and every reader, so a column change must touch each copy. Writes run in their
 * own transaction; reads use pooled queries released in finally.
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

import norraren.app.futurepia.messenger.dto2.UserInfo;

import java.util.ArrayList;
import java.util.List;

public final class FriendInfoDaoImpl implements RecordDao {
	private final RoomDatabase __db;

	/**
	 * Reused by insert and insertAll. Its INSERT OR REPLACE replaces a row that collides on a key
	 * or unique constraint instead of failing.
	 */
	private final EntityInsertionAdapter<UserInfo> __insertionAdapterOfUserInfo;

	/**
	 * Binds ten values: the nine columns, then seq again for the WHERE match on friend_idx.
	 */
	private final EntityDeletionOrUpdateAdapter<UserInfo> __updateAdapterOfUserInfo;

	/**
	 * Shared DELETE statement, acquired and released on each deleteById call.
	 */
	private final SharedSQLiteStatement __preparedStmtOfDeleteById;

	public FriendInfoDaoImpl(RoomDatabase __db) {
		this.__db = __db;
		this.__insertionAdapterOfUserInfo = new EntityInsertionAdapter<UserInfo>(__db) {
			@Override
			public String createQuery() {
				return "INSERT OR REPLACE INTO `relation_friends_info` (`friend_idx`,`profile_img_domain`,`profile_img`,`nick_name`,`id`,`myself_check`,`opponent_check`,`myself_favorite`,`fir_char_category`) VALUES (?,?,?,?,?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, UserInfo value) {
				// Bind positions 1 to 9 follow the column list in createQuery(), so the list and
				// the binds must change together. The four strings bind NULL when the getter
				// returns null. The int values are always bound.
				stmt.bindLong(1, value.getSeq());
				if(value.getNickname() == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.getNickname());
				}
				if(value.getEmail() == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindString(3, value.getEmail());
				}
				if(value.getPhone() == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindString(4, value.getPhone());
				}
				if(value.getAddress() == null) {
					stmt.bindNull(5);
				} else {
					stmt.bindString(5, value.getAddress());
				}
				stmt.bindLong(6, value.getAge());
				stmt.bindLong(7, value.getGender());
				stmt.bindLong(8, value.getRank());
				stmt.bindLong(9, value.getPoints());
			}
		};
		this.__updateAdapterOfUserInfo = new EntityDeletionOrUpdateAdapter<UserInfo>(__db) {
			@Override
			public String createQuery() {
				// UPDATE OR ABORT makes a constraint violation abort the statement and back out
				// its changes, rather than replacing other rows.
				return "UPDATE OR ABORT `relation_friends_info` SET `friend_idx` = ?,`profile_img_domain` = ?,`profile_img` = ?,`nick_name` = ?,`id` = ?,`myself_check` = ?,`opponent_check` = ?,`myself_favorite` = ?,`fir_char_category` = ? WHERE `friend_idx` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, UserInfo value) {
				// Positions 1 to 9 mirror the insertion bind. friend_idx is written with the same
				// seq it is matched on, so the key value stays unchanged.
				stmt.bindLong(1, value.getSeq());
				if(value.getNickname() == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.getNickname());
				}
				if(value.getEmail() == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindString(3, value.getEmail());
				}
				if(value.getPhone() == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindString(4, value.getPhone());
				}
				if(value.getAddress() == null) {
					stmt.bindNull(5);
				} else {
					stmt.bindString(5, value.getAddress());
				}
				stmt.bindLong(6, value.getAge());
				stmt.bindLong(7, value.getGender());
				stmt.bindLong(8, value.getRank());
				stmt.bindLong(9, value.getPoints());
				// Position 10 feeds WHERE friend_idx = ?, so a seq with no matching row updates
				// nothing.
				stmt.bindLong(10, value.getSeq());
			}
		};
		this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				final String _query = "DELETE FROM relation_friends_info WHERE friend_idx = ?";
				return _query;
			}
		};
	}

	@Override
	public List<UserInfo> getAll() {
		// Keeps rows where both myself_check and myself_favorite are 1, sorted by lower-cased
		// nick_name with ties broken by lower-cased id. ASC is written only on the last term, but
		// SQLite's default is ascending, so both keys sort upward.
		final String _sql = "SELECT * FROM relation_friends_info WHERE myself_check = 1 AND myself_favorite = 1 ORDER BY LOWER(nick_name), LOWER(id) ASC;";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			// Each index is looked up by name because SELECT * order follows the table definition.
			// A renamed or dropped column throws here, before the loop.
			final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "friend_idx");
			final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_img_domain");
			final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_img");
			final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "nick_name");
			final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "myself_check");
			final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "opponent_check");
			final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "myself_favorite");
			final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "fir_char_category");
			final List<UserInfo> _result = new ArrayList<UserInfo>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final UserInfo _item;
				// Each row becomes a new UserInfo. String columns are read with getString and int
				// columns with getInt, in the same pairing as the binds.
				_item = new UserInfo();
				final int _tmpSeq;
				_tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
				_item.setSeq(_tmpSeq);
				final String _tmpNickname;
				_tmpNickname = _cursor.getString(_cursorIndexOfNickname);
				_item.setNickname(_tmpNickname);
				final String _tmpEmail;
				_tmpEmail = _cursor.getString(_cursorIndexOfEmail);
				_item.setEmail(_tmpEmail);
				final String _tmpPhone;
				_tmpPhone = _cursor.getString(_cursorIndexOfPhone);
				_item.setPhone(_tmpPhone);
				final String _tmpAddress;
				_tmpAddress = _cursor.getString(_cursorIndexOfAddress);
				_item.setAddress(_tmpAddress);
				final int _tmpAge;
				_tmpAge = _cursor.getInt(_cursorIndexOfAge);
				_item.setAge(_tmpAge);
				final int _tmpGender;
				_tmpGender = _cursor.getInt(_cursorIndexOfGender);
				_item.setGender(_tmpGender);
				final int _tmpRank;
				_tmpRank = _cursor.getInt(_cursorIndexOfRank);
				_item.setRank(_tmpRank);
				final int _tmpPoints;
				_tmpPoints = _cursor.getInt(_cursorIndexOfPoints);
				_item.setPoints(_tmpPoints);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public long count() {
		// Counts every row with a non-null friend_idx across the whole table. Unlike the list
		// queries, no myself_check or myself_favorite filter applies.
		final String _sql = "SELECT COUNT(friend_idx) FROM relation_friends_info";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			final long _result;
			// An empty table still yields one row holding 0. The else branch also gives 0 if no
			// row comes back.
			if(_cursor.moveToFirst()) {
				_result = _cursor.getLong(0);
			} else {
				_result = 0L;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public List<UserInfo> getActive() {
		// Unlike getAll, only myself_check = 1 is required. Rows are grouped by fir_char_category
		// before the lower-cased nick_name and id ordering.
		final String _sql = "SELECT * FROM relation_friends_info WHERE myself_check = 1 ORDER BY fir_char_category, LOWER(nick_name), LOWER(id) ASC;";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "friend_idx");
			final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_img_domain");
			final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_img");
			final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "nick_name");
			final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "myself_check");
			final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "opponent_check");
			final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "myself_favorite");
			final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "fir_char_category");
			final List<UserInfo> _result = new ArrayList<UserInfo>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final UserInfo _item;
				_item = new UserInfo();
				final int _tmpSeq;
				_tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
				_item.setSeq(_tmpSeq);
				final String _tmpNickname;
				_tmpNickname = _cursor.getString(_cursorIndexOfNickname);
				_item.setNickname(_tmpNickname);
				final String _tmpEmail;
				_tmpEmail = _cursor.getString(_cursorIndexOfEmail);
				_item.setEmail(_tmpEmail);
				final String _tmpPhone;
				_tmpPhone = _cursor.getString(_cursorIndexOfPhone);
				_item.setPhone(_tmpPhone);
				final String _tmpAddress;
				_tmpAddress = _cursor.getString(_cursorIndexOfAddress);
				_item.setAddress(_tmpAddress);
				final int _tmpAge;
				_tmpAge = _cursor.getInt(_cursorIndexOfAge);
				_item.setAge(_tmpAge);
				final int _tmpGender;
				_tmpGender = _cursor.getInt(_cursorIndexOfGender);
				_item.setGender(_tmpGender);
				final int _tmpRank;
				_tmpRank = _cursor.getInt(_cursorIndexOfRank);
				_item.setRank(_tmpRank);
				final int _tmpPoints;
				_tmpPoints = _cursor.getInt(_cursorIndexOfPoints);
				_item.setPoints(_tmpPoints);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public List<UserInfo> getInactive() {
		// Uses the same filter as getAll, with both flags equal to 1, but the same ordering as
		// getActive, with fir_char_category first.
		final String _sql = "SELECT * FROM relation_friends_info WHERE myself_check = 1 AND myself_favorite = 1 ORDER BY fir_char_category, LOWER(nick_name), LOWER(id) ASC;";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "friend_idx");
			final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_img_domain");
			final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_img");
			final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "nick_name");
			final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "myself_check");
			final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "opponent_check");
			final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "myself_favorite");
			final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "fir_char_category");
			final List<UserInfo> _result = new ArrayList<UserInfo>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final UserInfo _item;
				_item = new UserInfo();
				final int _tmpSeq;
				_tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
				_item.setSeq(_tmpSeq);
				final String _tmpNickname;
				_tmpNickname = _cursor.getString(_cursorIndexOfNickname);
				_item.setNickname(_tmpNickname);
				final String _tmpEmail;
				_tmpEmail = _cursor.getString(_cursorIndexOfEmail);
				_item.setEmail(_tmpEmail);
				final String _tmpPhone;
				_tmpPhone = _cursor.getString(_cursorIndexOfPhone);
				_item.setPhone(_tmpPhone);
				final String _tmpAddress;
				_tmpAddress = _cursor.getString(_cursorIndexOfAddress);
				_item.setAddress(_tmpAddress);
				final int _tmpAge;
				_tmpAge = _cursor.getInt(_cursorIndexOfAge);
				_item.setAge(_tmpAge);
				final int _tmpGender;
				_tmpGender = _cursor.getInt(_cursorIndexOfGender);
				_item.setGender(_tmpGender);
				final int _tmpRank;
				_tmpRank = _cursor.getInt(_cursorIndexOfRank);
				_item.setRank(_tmpRank);
				final int _tmpPoints;
				_tmpPoints = _cursor.getInt(_cursorIndexOfPoints);
				_item.setPoints(_tmpPoints);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public List<Integer> getIds() {
		// Returns only friend_idx of rows with myself_check = 1, in no specified order since there
		// is no ORDER BY.
		final String _sql = "SELECT friend_idx FROM relation_friends_info WHERE myself_check = 1";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final Integer _item;
				// A NULL friend_idx becomes a null Integer in the list; it is neither skipped nor
				// read as a number.
				if(_cursor.isNull(0)) {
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
	 * Returns the id that insertAndReturnId reports for the row just written.
	 */
	@Override
	public long insert(UserInfo frInfo) {
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			// setTransactionSuccessful() is reached only when the insert returns normally.
			// endTransaction() in finally runs on every path.
			long _result = __insertionAdapterOfUserInfo.insertAndReturnId(frInfo);
			__db.setTransactionSuccessful();
			return _result;
		} finally {
			__db.endTransaction();
		}
	}

	/**
	 * Returns one id per array element, in array order.
	 */
	@Override
	public long[] insertAll(UserInfo[] friends) {
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			// The whole array goes through one
			// beginTransaction()/setTransactionSuccessful()/endTransaction() bracket. If one
			// element throws, setTransactionSuccessful() is skipped for all of them.
			long[] _result = __insertionAdapterOfUserInfo.insertAndReturnIdsArray(friends);
			__db.setTransactionSuccessful();
			return _result;
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public int delete(UserInfo frInfo) {
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			int _total = 0;
			_total +=__updateAdapterOfUserInfo.handle(frInfo);
			__db.setTransactionSuccessful();
			return _total;
		} finally {
			__db.endTransaction();
		}
	}

	/**
	 * Deletes by friend_idx = seq and returns the count of deleted rows, which is 0 when no row
	 * has that id.
	 */
	@Override
	public int deleteById(int seq) {
		__db.assertNotSuspendingTransaction();
		// The shared statement is taken and bound before beginTransaction(). It is released in
		// finally after endTransaction(), so it is returned even when executeUpdateDelete() throws.
		final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
		_stmt.bindLong(1, seq);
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

	@Override
	public List<UserInfo> getAllSorted() {
		// Uses the same filter as getActive, myself_check = 1, but without the fir_char_category
		// grouping: lower-cased nick_name first, then lower-cased id.
		final String _sql = "SELECT * FROM relation_friends_info WHERE myself_check = 1 ORDER BY LOWER(nick_name), LOWER(id) ASC;";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "friend_idx");
			final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_img_domain");
			final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_img");
			final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "nick_name");
			final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "myself_check");
			final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "opponent_check");
			final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "myself_favorite");
			final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "fir_char_category");
			final List<UserInfo> _result = new ArrayList<UserInfo>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final UserInfo _item;
				_item = new UserInfo();
				final int _tmpSeq;
				_tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
				_item.setSeq(_tmpSeq);
				final String _tmpNickname;
				_tmpNickname = _cursor.getString(_cursorIndexOfNickname);
				_item.setNickname(_tmpNickname);
				final String _tmpEmail;
				_tmpEmail = _cursor.getString(_cursorIndexOfEmail);
				_item.setEmail(_tmpEmail);
				final String _tmpPhone;
				_tmpPhone = _cursor.getString(_cursorIndexOfPhone);
				_item.setPhone(_tmpPhone);
				final String _tmpAddress;
				_tmpAddress = _cursor.getString(_cursorIndexOfAddress);
				_item.setAddress(_tmpAddress);
				final int _tmpAge;
				_tmpAge = _cursor.getInt(_cursorIndexOfAge);
				_item.setAge(_tmpAge);
				final int _tmpGender;
				_tmpGender = _cursor.getInt(_cursorIndexOfGender);
				_item.setGender(_tmpGender);
				final int _tmpRank;
				_tmpRank = _cursor.getInt(_cursorIndexOfRank);
				_item.setRank(_tmpRank);
				final int _tmpPoints;
				_tmpPoints = _cursor.getInt(_cursorIndexOfPoints);
				_item.setPoints(_tmpPoints);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	/**
	 * Looks up one row by friend_idx and returns null when no row matches, so callers must check
	 * the result.
	 */
	@Override
	public UserInfo getById(int seq) {
		final String _sql = "SELECT * FROM relation_friends_info WHERE friend_idx = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, seq);
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "friend_idx");
			final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_img_domain");
			final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_img");
			final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "nick_name");
			final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "myself_check");
			final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "opponent_check");
			final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "myself_favorite");
			final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "fir_char_category");
			final UserInfo _result;
			// Only the first row is read. Any further matches for the same friend_idx are ignored.
			if(_cursor.moveToFirst()) {
				_result = new UserInfo();
				final int _tmpSeq;
				_tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
				_result.setSeq(_tmpSeq);
				final String _tmpNickname;
				_tmpNickname = _cursor.getString(_cursorIndexOfNickname);
				_result.setNickname(_tmpNickname);
				final String _tmpEmail;
				_tmpEmail = _cursor.getString(_cursorIndexOfEmail);
				_result.setEmail(_tmpEmail);
				final String _tmpPhone;
				_tmpPhone = _cursor.getString(_cursorIndexOfPhone);
				_result.setPhone(_tmpPhone);
				final String _tmpAddress;
				_tmpAddress = _cursor.getString(_cursorIndexOfAddress);
				_result.setAddress(_tmpAddress);
				final int _tmpAge;
				_tmpAge = _cursor.getInt(_cursorIndexOfAge);
				_result.setAge(_tmpAge);
				final int _tmpGender;
				_tmpGender = _cursor.getInt(_cursorIndexOfGender);
				_result.setGender(_tmpGender);
				final int _tmpRank;
				_tmpRank = _cursor.getInt(_cursorIndexOfRank);
				_result.setRank(_tmpRank);
				final int _tmpPoints;
				_tmpPoints = _cursor.getInt(_cursorIndexOfPoints);
				_result.setPoints(_tmpPoints);
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
}
