/*
 * Stores and reads rows of the SQLite table feedupload_info through Room, mapping each row to and
 * from a ChatDetail object. A ChatDetail's getters and setters are tied to the table's columns by
 * position, so getTitle feeds unique_key, getEmail feeds chat_room_idx, getWebsite feeds is_mine
 * and getFavoriteCount feeds final_upload_result. Every write runs in its own transaction, and the
 * cursor readers build objects with the same column map. Rows move through an upload cycle kept in
 * final_upload_result: a row is excluded from the next and latest lookups only while that value is
 * -1, which the retry step sets and the reset step clears.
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

import norraren.app.futurepia.messenger.dto2.ChatDetail;

/**
 * Implements ChatWriteDao over one RoomDatabase that is passed in at construction. Each statement
 * is compiled once per database, and each method that uses a shared statement acquires it and
 * releases it again before returning.
 */
public final class FeedUploadDaoImpl implements ChatWriteDao {
    /**
     * Database used to begin and end transactions and to run the cursor queries. Every method
     * first checks through it that it is not being called from inside a suspending Room
     * transaction.
     */
    private final RoomDatabase database;

    /**
     * Writes a whole ChatDetail as a new row and returns the new row id. Used only by
     * insertChatWriteInfo.
     */
    private final EntityInsertionAdapter<ChatDetail> insertionAdapter;

    /**
     * Rewrites every column of the row whose id matches a ChatDetail's chat id. Used only by
     * deleteChatWriteInfo.
     */
    private final EntityDeletionOrUpdateAdapter<ChatDetail> updateAdapter;

    /**
     * Sets final_upload_result back to 0 for one id, which makes the row visible again to the
     * lookups that skip -1.
     */
    private final SharedSQLiteStatement resetUploadResultStatement;

    /**
     * Marks one row as uploaded by setting final_upload_result to 1, and stores the two result
     * strings for that row.
     */
    private final SharedSQLiteStatement setUploadResultStatement;

    /**
     * Marks one row as failed by setting final_upload_result to -1, and raises its retry_count by
     * one in the same statement.
     */
    private final SharedSQLiteStatement incrementRetryStatement;

    /**
     * Removes the single row whose id is bound at position 1.
     */
    private final SharedSQLiteStatement deleteByIdStatement;

    /**
     * Builds the two entity adapters and the shared statements against the given database. Room
     * compiles each statement lazily on first acquire, so constructing this object does not touch
     * the database file.
     */
    public FeedUploadDaoImpl(RoomDatabase __db) {
        this.database = __db;
        // Insert adapter: createQuery gives the SQL text, and bind fills its 23 placeholders from
        // one ChatDetail in column order.
        this.insertionAdapter = new EntityInsertionAdapter<ChatDetail>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a bound chat id of 0 into NULL, so a new ChatDetail with id 0
                // has its key left for the database to assign instead of being stored as 0. With
                // OR ABORT, a constraint conflict throws and the surrounding transaction is rolled
                // back.
                return "INSERT OR ABORT INTO `feedupload_info` (`id`,`unique_key`,`reg_time_stamp`,`content`,`chat_room_idx`,`image_info_list`,`hash_tag_list`,`latitude`,`longitude`,`address`,`place`,`open_degree`,`is_mine`,`category_idx`,`sales_start`,`sales_end`,`place_tel`,`place_etc`,`final_upload_result`,`final_image_upload_result`,`retry_count`,`feed_upload_result_idx`,`feed_upload_result_link`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChatDetail value) {
                // Position 1 is the id column. For example, a chat id of 7 is stored as 7, and a
                // chat id of 0 reaches the nullif above.
                stmt.bindLong(1, value.getChatId());
                // Each nullable string follows the same pattern: bind SQL NULL when the getter
                // returns null, otherwise bind the text. Here getTitle fills unique_key.
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getPhone() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPhone());
                }
                // getEmail fills chat_room_idx as text. The room queries below compare this column
                // against numbers.
                if (value.getEmail() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getEmail());
                }
                if (value.getAddress() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getAddress());
                }
                if (value.getZipCode() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getZipCode());
                }
                if (value.getCompany() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getCompany());
                }
                if (value.getDepartment() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDepartment());
                }
                if (value.getJob() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getJob());
                }
                if (value.getMemo() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getMemo());
                }
                // getAge fills open_degree through bindLong, with no null branch, unlike the
                // string columns around it.
                stmt.bindLong(12, value.getAge());
                // getWebsite fills is_mine as text. The list queries below match this column
                // against the literal strings 'true' and 'false'.
                if (value.getWebsite() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getWebsite());
                }
                stmt.bindLong(14, value.getGender());
                if (value.getNickname() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getNickname());
                }
                if (value.getBirthday() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getBirthday());
                }
                if (value.getAvatarUrl() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getAvatarUrl());
                }
                if (value.getSignature() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getSignature());
                }
                // Three counters follow in order: getFavoriteCount goes to final_upload_result,
                // getBlockCount to final_image_upload_result and getReadStatus to retry_count.
                // These are the values that the status statements change later.
                stmt.bindLong(19, value.getFavoriteCount());
                stmt.bindLong(20, value.getBlockCount());
                stmt.bindLong(21, value.getReadStatus());
                // getPendingTag and getLastSeen fill feed_upload_result_idx and
                // feed_upload_result_link, the same two columns that updateChatWriteInfoFields
                // sets.
                if (value.getPendingTag() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getPendingTag());
                }
                if (value.getLastSeen() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getLastSeen());
                }
            }
        };
        // Update adapter: it binds the same 23 columns as the insert adapter, then binds the row
        // key at position 24 for the WHERE clause.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ChatDetail>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict, such as changing id to a value another row
                // already uses, throw instead of writing a partial row.
                return "UPDATE OR ABORT `feedupload_info` SET `id` = ?,`unique_key` = ?,`reg_time_stamp` = ?,`content` = ?,`chat_room_idx` = ?,`image_info_list` = ?,`hash_tag_list` = ?,`latitude` = ?,`longitude` = ?,`address` = ?,`place` = ?,`open_degree` = ?,`is_mine` = ?,`category_idx` = ?,`sales_start` = ?,`sales_end` = ?,`place_tel` = ?,`place_etc` = ?,`final_upload_result` = ?,`final_image_upload_result` = ?,`retry_count` = ?,`feed_upload_result_idx` = ?,`feed_upload_result_link` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChatDetail value) {
                // The id is set to its own current value, because position 24 below uses the same
                // getChatId for the WHERE clause.
                stmt.bindLong(1, value.getChatId());
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getPhone() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPhone());
                }
                if (value.getEmail() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getEmail());
                }
                if (value.getAddress() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getAddress());
                }
                if (value.getZipCode() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getZipCode());
                }
                if (value.getCompany() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getCompany());
                }
                if (value.getDepartment() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDepartment());
                }
                if (value.getJob() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getJob());
                }
                if (value.getMemo() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getMemo());
                }
                stmt.bindLong(12, value.getAge());
                if (value.getWebsite() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getWebsite());
                }
                stmt.bindLong(14, value.getGender());
                if (value.getNickname() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getNickname());
                }
                if (value.getBirthday() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getBirthday());
                }
                if (value.getAvatarUrl() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getAvatarUrl());
                }
                if (value.getSignature() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getSignature());
                }
                stmt.bindLong(19, value.getFavoriteCount());
                stmt.bindLong(20, value.getBlockCount());
                stmt.bindLong(21, value.getReadStatus());
                if (value.getPendingTag() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getPendingTag());
                }
                if (value.getLastSeen() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getLastSeen());
                }
                // The WHERE key comes from getChatId. If no row has that id, nothing changes and
                // handle returns 0.
                stmt.bindLong(24, value.getChatId());
            }
        };
        // Resets final_upload_result to 0 for the id bound at position 1.
        this.resetUploadResultStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE feedupload_info SET final_upload_result = 0 WHERE id = ?";
            }
        };
        // Created but never kept or used by this DAO.
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE feedupload_info SET final_image_upload_result = 1 WHERE id = ?";
            }
        };
        // Parameter order is result idx, then result link, then row id. updateChatWriteInfoFields
        // binds them in that order.
        this.setUploadResultStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE feedupload_info SET final_upload_result = 1, feed_upload_result_idx = ?, feed_upload_result_link = ? WHERE id = ?";
            }
        };
        // retry_count + 1 is computed inside SQLite, so the count rises in one statement without
        // first reading the row. A row whose retry_count is NULL stays NULL.
        this.incrementRetryStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE feedupload_info SET final_upload_result = -1, retry_count = retry_count + 1 WHERE id = ?";
            }
        };
        // Deletes by primary key, so it affects at most one row when id is unique.
        this.deleteByIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM feedupload_info WHERE id = ?";
            }
        };
        // Created but never kept or used by this DAO.
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM feedupload_info";
            }
        };
    }

    /**
     * Inserts item as a new row in its own transaction and returns the row id that the insert
     * adapter reports.
     */
    @Override
    public long insertChatWriteInfo(ChatDetail item) {
        // Room throws here if the caller is inside a suspending transaction, because this method
        // blocks the thread.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            long _result = this.insertionAdapter.insertAndReturnId(item);
            // This must run before endTransaction in the finally block. If the insert throws, this
            // line is skipped and endTransaction rolls the insert back.
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Sets final_upload_result to 0 for the row with id chatId and returns the number of rows
     * changed: 1 when the row exists, 0 when it does not.
     */
    @Override
    public int updateSendStatus(int chatId) {
        this.database.assertNotSuspendingTransaction();
        // acquire hands out the cached compiled statement, and the statement's single argument is
        // rebound on every call.
        SupportSQLiteStatement _stmt = this.resetUploadResultStatement.acquire();
        _stmt.bindLong(1, chatId);
        this.database.beginTransaction();
        try {
            int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            // The statement is released only after the transaction has ended, so it is not handed
            // to another caller while its update is still in progress.
            this.resetUploadResultStatement.release(_stmt);
        }
    }

    /**
     * Despite the method name, this method changes one row. It sets final_upload_result to -1 and
     * increments retry_count for the row whose id is num, then returns how many rows changed.
     */
    @Override
    public int countChatWriteInfosByRoom(int num) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.incrementRetryStatement.acquire();
        _stmt.bindLong(1, num);
        this.database.beginTransaction();
        try {
            // For example, a row with final_upload_result 0 and retry_count 2 becomes -1 and 3. It
            // then drops out of getFirstChatWriteInfo and getLatestChatWriteInfo until
            // updateSendStatus sets it back to 0 or updateChatWriteInfoFields sets it to 1.
            int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.incrementRetryStatement.release(_stmt);
        }
    }

    /**
     * Returns the row with the lowest id whose final_upload_result is not -1 or lower, or null
     * when no row qualifies.
     */
    @Override
    public ChatDetail getFirstChatWriteInfo() {
        // The > -1 test keeps rows at 0 and also rows already marked 1 by
        // updateChatWriteInfoFields. For example, with ids 3 (result -1), 5 (result 1) and 8
        // (result 0), this query returns id 5.
        final String _sql = "SELECT * FROM feedupload_info WHERE final_upload_result > -1 ORDER BY id asc LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        // The cursor is read directly, with no copy and no cancellation signal. It is closed in
        // the finally block below.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are looked up by name before any row is read, so a missing column
            // throws at once instead of partway through filling the object.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_key");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "reg_time_stamp");
            final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_room_idx");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "image_info_list");
            final int _cursorIndexOfZipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "hash_tag_list");
            final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfDepartment = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfJob = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "place");
            final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "open_degree");
            final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_mine");
            final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "category_idx");
            final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "sales_start");
            final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "sales_end");
            final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "place_tel");
            final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "place_etc");
            final int _cursorIndexOfFavoriteCount = CursorUtil.getColumnIndexOrThrow(_cursor, "final_upload_result");
            final int _cursorIndexOfBlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "final_image_upload_result");
            final int _cursorIndexOfReadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
            final int _cursorIndexOfPendingTag = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_upload_result_idx");
            final int _cursorIndexOfLastSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_upload_result_link");
            final ChatDetail _result;
            // moveToFirst returns false on an empty result, and that case leads to the null return
            // below.
            if (_cursor.moveToFirst()) {
                _result = new ChatDetail();
                // id is read as an int while it is written with bindLong. An id outside the int
                // range would not come back as the same value.
                _result.setChatId(_cursor.getInt(_cursorIndexOfId));
                _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
                _result.setName(_cursor.getString(_cursorIndexOfName));
                _result.setPhone(_cursor.getString(_cursorIndexOfPhone));
                // chat_room_idx is read back as a string into setEmail, matching how getEmail
                // wrote it.
                _result.setEmail(_cursor.getString(_cursorIndexOfEmail));
                _result.setAddress(_cursor.getString(_cursorIndexOfAddress));
                _result.setZipCode(_cursor.getString(_cursorIndexOfZipCode));
                _result.setCompany(_cursor.getString(_cursorIndexOfCompany));
                _result.setDepartment(_cursor.getString(_cursorIndexOfDepartment));
                _result.setJob(_cursor.getString(_cursorIndexOfJob));
                _result.setMemo(_cursor.getString(_cursorIndexOfMemo));
                _result.setAge(_cursor.getInt(_cursorIndexOfAge));
                // is_mine is read back as text, so the object carries the same 'true' or 'false'
                // string the list queries filter on.
                _result.setWebsite(_cursor.getString(_cursorIndexOfWebsite));
                _result.setGender(_cursor.getInt(_cursorIndexOfGender));
                _result.setNickname(_cursor.getString(_cursorIndexOfNickname));
                // sales_end is read back through setBirthday, as it is written from getBirthday
                // at position 16.
                _result.setBirthday(_cursor.getString(_cursorIndexOfBirthday));
                _result.setAvatarUrl(_cursor.getString(_cursorIndexOfAvatarUrl));
                _result.setSignature(_cursor.getString(_cursorIndexOfSignature));
                // The three counters are read as ints into the setters that mirror the getters
                // that wrote them.
                _result.setFavoriteCount(_cursor.getInt(_cursorIndexOfFavoriteCount));
                _result.setBlockCount(_cursor.getInt(_cursorIndexOfBlockCount));
                _result.setReadStatus(_cursor.getInt(_cursorIndexOfReadStatus));
                _result.setPendingTag(_cursor.getString(_cursorIndexOfPendingTag));
                _result.setLastSeen(_cursor.getString(_cursorIndexOfLastSeen));
            } else {
                // No row qualified, so the caller must handle null.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query is released even when reading a column
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Marks the row with id uid as uploaded (final_upload_result = 1) and stores the result idx
     * and link. It returns the number of rows changed, which is 0 if uid does not exist.
     */
    @Override
    public int updateChatWriteInfoFields(int uid, String feedUploadResultIdx,
            String feedUploadResultLink) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.setUploadResultStatement.acquire();
        // A null argument is bound as SQL NULL, so passing null clears a value stored there
        // earlier.
        if (feedUploadResultIdx == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, feedUploadResultIdx);
        }
        if (feedUploadResultLink == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, feedUploadResultLink);
        }
        // The row id goes last because it fills the WHERE placeholder at position 3.
        _stmt.bindLong(3, uid);
        this.database.beginTransaction();
        try {
            int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.setUploadResultStatement.release(_stmt);
        }
    }

    /**
     * Runs the update adapter on item. The row whose id equals item's chat id is rewritten with
     * all of item's fields, and the number of rows changed is returned.
     */
    @Override
    public int deleteChatWriteInfo(ChatDetail item) {
        int result = 0;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle binds item and executes the UPDATE, returning 1 for a matching row and 0
            // otherwise. The count starts at 0, so the result equals that count.
            result = result + this.updateAdapter.handle(item);
            this.database.setTransactionSuccessful();
            return result;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes the row whose id equals id, inside a transaction, and returns the number of rows
     * removed: 0 when the id is absent.
     */
    @Override
    public int deleteChatWriteInfoById(int id) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.deleteByIdStatement.acquire();
        _stmt.bindLong(1, id);
        this.database.beginTransaction();
        try {
            int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.deleteByIdStatement.release(_stmt);
        }
    }

    /**
     * Returns every row with chat_room_idx 0 whose is_mine text is 'false', newest id first. It
     * returns an empty list when none match, never null.
     */
    @Override
    public List<ChatDetail> getAllChatWriteInfos() {
        // The is_mine test is a plain string comparison, so only rows whose stored text is exactly
        // 'false' qualify. For example, with ids 2 and 9 both matching, the list is [9, 2].
        final String _sql = "SELECT * FROM feedupload_info WHERE chat_room_idx = 0 AND is_mine = 'false' ORDER BY id desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_key");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "reg_time_stamp");
            final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_room_idx");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "image_info_list");
            final int _cursorIndexOfZipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "hash_tag_list");
            final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfDepartment = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfJob = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "place");
            final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "open_degree");
            final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_mine");
            final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "category_idx");
            final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "sales_start");
            final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "sales_end");
            final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "place_tel");
            final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "place_etc");
            final int _cursorIndexOfFavoriteCount = CursorUtil.getColumnIndexOrThrow(_cursor, "final_upload_result");
            final int _cursorIndexOfBlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "final_image_upload_result");
            final int _cursorIndexOfReadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
            final int _cursorIndexOfPendingTag = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_upload_result_idx");
            final int _cursorIndexOfLastSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_upload_result_link");
            // getCount makes the cursor count its rows first, so the list is sized to the final
            // number of items.
            final List<ChatDetail> _result = new ArrayList<ChatDetail>(_cursor.getCount());
            // moveToNext starts before the first row, so each row is visited once and an empty
            // cursor skips the loop.
            while(_cursor.moveToNext()) {
                final ChatDetail _item;
                _item = new ChatDetail();
                _item.setChatId(_cursor.getInt(_cursorIndexOfId));
                _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setPhone(_cursor.getString(_cursorIndexOfPhone));
                _item.setEmail(_cursor.getString(_cursorIndexOfEmail));
                _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
                _item.setZipCode(_cursor.getString(_cursorIndexOfZipCode));
                _item.setCompany(_cursor.getString(_cursorIndexOfCompany));
                _item.setDepartment(_cursor.getString(_cursorIndexOfDepartment));
                _item.setJob(_cursor.getString(_cursorIndexOfJob));
                _item.setMemo(_cursor.getString(_cursorIndexOfMemo));
                _item.setAge(_cursor.getInt(_cursorIndexOfAge));
                _item.setWebsite(_cursor.getString(_cursorIndexOfWebsite));
                _item.setGender(_cursor.getInt(_cursorIndexOfGender));
                _item.setNickname(_cursor.getString(_cursorIndexOfNickname));
                _item.setBirthday(_cursor.getString(_cursorIndexOfBirthday));
                _item.setAvatarUrl(_cursor.getString(_cursorIndexOfAvatarUrl));
                _item.setSignature(_cursor.getString(_cursorIndexOfSignature));
                _item.setFavoriteCount(_cursor.getInt(_cursorIndexOfFavoriteCount));
                _item.setBlockCount(_cursor.getInt(_cursorIndexOfBlockCount));
                _item.setReadStatus(_cursor.getInt(_cursorIndexOfReadStatus));
                _item.setPendingTag(_cursor.getString(_cursorIndexOfPendingTag));
                _item.setLastSeen(_cursor.getString(_cursorIndexOfLastSeen));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row whose chat_room_idx equals num, newest id first, or an empty list.
     */
    @Override
    public List<ChatDetail> getChatWriteInfosByRoom(int num) {
        final String _sql = "SELECT * FROM feedupload_info WHERE chat_room_idx = ? ORDER BY id desc";
        // The query is acquired with one argument slot, which the next line fills with num before
        // the query runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, num);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_key");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "reg_time_stamp");
            final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_room_idx");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "image_info_list");
            final int _cursorIndexOfZipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "hash_tag_list");
            final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfDepartment = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfJob = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "place");
            final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "open_degree");
            final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_mine");
            final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "category_idx");
            final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "sales_start");
            final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "sales_end");
            final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "place_tel");
            final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "place_etc");
            final int _cursorIndexOfFavoriteCount = CursorUtil.getColumnIndexOrThrow(_cursor, "final_upload_result");
            final int _cursorIndexOfBlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "final_image_upload_result");
            final int _cursorIndexOfReadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
            final int _cursorIndexOfPendingTag = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_upload_result_idx");
            final int _cursorIndexOfLastSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_upload_result_link");
            final List<ChatDetail> _result = new ArrayList<ChatDetail>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ChatDetail _item;
                _item = new ChatDetail();
                _item.setChatId(_cursor.getInt(_cursorIndexOfId));
                _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setPhone(_cursor.getString(_cursorIndexOfPhone));
                _item.setEmail(_cursor.getString(_cursorIndexOfEmail));
                _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
                _item.setZipCode(_cursor.getString(_cursorIndexOfZipCode));
                _item.setCompany(_cursor.getString(_cursorIndexOfCompany));
                _item.setDepartment(_cursor.getString(_cursorIndexOfDepartment));
                _item.setJob(_cursor.getString(_cursorIndexOfJob));
                _item.setMemo(_cursor.getString(_cursorIndexOfMemo));
                _item.setAge(_cursor.getInt(_cursorIndexOfAge));
                _item.setWebsite(_cursor.getString(_cursorIndexOfWebsite));
                _item.setGender(_cursor.getInt(_cursorIndexOfGender));
                _item.setNickname(_cursor.getString(_cursorIndexOfNickname));
                _item.setBirthday(_cursor.getString(_cursorIndexOfBirthday));
                _item.setAvatarUrl(_cursor.getString(_cursorIndexOfAvatarUrl));
                _item.setSignature(_cursor.getString(_cursorIndexOfSignature));
                _item.setFavoriteCount(_cursor.getInt(_cursorIndexOfFavoriteCount));
                _item.setBlockCount(_cursor.getInt(_cursorIndexOfBlockCount));
                _item.setReadStatus(_cursor.getInt(_cursorIndexOfReadStatus));
                _item.setPendingTag(_cursor.getString(_cursorIndexOfPendingTag));
                _item.setLastSeen(_cursor.getString(_cursorIndexOfLastSeen));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row with chat_room_idx 0 whose is_mine text is 'true', newest id first. This
     * is the counterpart of getAllChatWriteInfos, which takes 'false'.
     */
    @Override
    public List<ChatDetail> getPendingChatWriteInfos() {
        // Only rows whose is_mine is exactly 'true' match. A row holding NULL or any other text
        // appears in neither this list nor the 'false' list.
        final String _sql = "SELECT * FROM feedupload_info WHERE chat_room_idx = 0 AND is_mine = 'true' ORDER BY id desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_key");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "reg_time_stamp");
            final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_room_idx");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "image_info_list");
            final int _cursorIndexOfZipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "hash_tag_list");
            final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfDepartment = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfJob = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "place");
            final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "open_degree");
            final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_mine");
            final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "category_idx");
            final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "sales_start");
            final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "sales_end");
            final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "place_tel");
            final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "place_etc");
            final int _cursorIndexOfFavoriteCount = CursorUtil.getColumnIndexOrThrow(_cursor, "final_upload_result");
            final int _cursorIndexOfBlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "final_image_upload_result");
            final int _cursorIndexOfReadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
            final int _cursorIndexOfPendingTag = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_upload_result_idx");
            final int _cursorIndexOfLastSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_upload_result_link");
            final List<ChatDetail> _result = new ArrayList<ChatDetail>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ChatDetail _item;
                _item = new ChatDetail();
                _item.setChatId(_cursor.getInt(_cursorIndexOfId));
                _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setPhone(_cursor.getString(_cursorIndexOfPhone));
                _item.setEmail(_cursor.getString(_cursorIndexOfEmail));
                _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
                _item.setZipCode(_cursor.getString(_cursorIndexOfZipCode));
                _item.setCompany(_cursor.getString(_cursorIndexOfCompany));
                _item.setDepartment(_cursor.getString(_cursorIndexOfDepartment));
                _item.setJob(_cursor.getString(_cursorIndexOfJob));
                _item.setMemo(_cursor.getString(_cursorIndexOfMemo));
                _item.setAge(_cursor.getInt(_cursorIndexOfAge));
                _item.setWebsite(_cursor.getString(_cursorIndexOfWebsite));
                _item.setGender(_cursor.getInt(_cursorIndexOfGender));
                _item.setNickname(_cursor.getString(_cursorIndexOfNickname));
                _item.setBirthday(_cursor.getString(_cursorIndexOfBirthday));
                _item.setAvatarUrl(_cursor.getString(_cursorIndexOfAvatarUrl));
                _item.setSignature(_cursor.getString(_cursorIndexOfSignature));
                _item.setFavoriteCount(_cursor.getInt(_cursorIndexOfFavoriteCount));
                _item.setBlockCount(_cursor.getInt(_cursorIndexOfBlockCount));
                _item.setReadStatus(_cursor.getInt(_cursorIndexOfReadStatus));
                _item.setPendingTag(_cursor.getString(_cursorIndexOfPendingTag));
                _item.setLastSeen(_cursor.getString(_cursorIndexOfLastSeen));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the row with the highest id whose final_upload_result is above -1, or null when
     * every row is at -1 or the table is empty.
     */
    @Override
    public ChatDetail getLatestChatWriteInfo() {
        // Same filter as getFirstChatWriteInfo with the order reversed. For example, with ids 3
        // (result -1), 5 (result 1) and 8 (result 0), this returns id 8.
        final String _sql = "SELECT * FROM feedupload_info WHERE final_upload_result > -1 ORDER BY id desc LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_key");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "reg_time_stamp");
            final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_room_idx");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "image_info_list");
            final int _cursorIndexOfZipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "hash_tag_list");
            final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfDepartment = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfJob = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "place");
            final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "open_degree");
            final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_mine");
            final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "category_idx");
            final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "sales_start");
            final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "sales_end");
            final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "place_tel");
            final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "place_etc");
            final int _cursorIndexOfFavoriteCount = CursorUtil.getColumnIndexOrThrow(_cursor, "final_upload_result");
            final int _cursorIndexOfBlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "final_image_upload_result");
            final int _cursorIndexOfReadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
            final int _cursorIndexOfPendingTag = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_upload_result_idx");
            final int _cursorIndexOfLastSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_upload_result_link");
            final ChatDetail _result;
            if (_cursor.moveToFirst()) {
                _result = new ChatDetail();
                _result.setChatId(_cursor.getInt(_cursorIndexOfId));
                _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
                _result.setName(_cursor.getString(_cursorIndexOfName));
                _result.setPhone(_cursor.getString(_cursorIndexOfPhone));
                _result.setEmail(_cursor.getString(_cursorIndexOfEmail));
                _result.setAddress(_cursor.getString(_cursorIndexOfAddress));
                _result.setZipCode(_cursor.getString(_cursorIndexOfZipCode));
                _result.setCompany(_cursor.getString(_cursorIndexOfCompany));
                _result.setDepartment(_cursor.getString(_cursorIndexOfDepartment));
                _result.setJob(_cursor.getString(_cursorIndexOfJob));
                _result.setMemo(_cursor.getString(_cursorIndexOfMemo));
                _result.setAge(_cursor.getInt(_cursorIndexOfAge));
                _result.setWebsite(_cursor.getString(_cursorIndexOfWebsite));
                _result.setGender(_cursor.getInt(_cursorIndexOfGender));
                _result.setNickname(_cursor.getString(_cursorIndexOfNickname));
                _result.setBirthday(_cursor.getString(_cursorIndexOfBirthday));
                _result.setAvatarUrl(_cursor.getString(_cursorIndexOfAvatarUrl));
                _result.setSignature(_cursor.getString(_cursorIndexOfSignature));
                _result.setFavoriteCount(_cursor.getInt(_cursorIndexOfFavoriteCount));
                _result.setBlockCount(_cursor.getInt(_cursorIndexOfBlockCount));
                _result.setReadStatus(_cursor.getInt(_cursorIndexOfReadStatus));
                _result.setPendingTag(_cursor.getString(_cursorIndexOfPendingTag));
                _result.setLastSeen(_cursor.getString(_cursorIndexOfLastSeen));
            } else {
                // Null signals that no row qualified, as in getFirstChatWriteInfo.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
