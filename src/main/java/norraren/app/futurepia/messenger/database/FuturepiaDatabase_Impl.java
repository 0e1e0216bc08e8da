/*
 * Builds and manages a Room database with fourteen tables, from search_item to
 * relation_friends_info. createOpenHelper supplies RoomOpenHelper with a delegate at schema
 * version 16 that creates, drops, opens and validates those tables. createInvalidationTracker
 * registers the same fourteen names so that writes reach observers. clearAllTables empties every
 * table in one transaction with foreign-key checks deferred or switched off, then checkpoints and
 * vacuums the file. Thirteen accessors each create one DAO implementation on first call and cache
 * it in a volatile field, so every later call on this database returns that same instance.
 */
package norraren.app.futurepia.messenger.database;

import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete subclass of FuturepiaDatabase that the Room builder instantiates; it owns the schema
 * SQL, the validation tables and the DAO cache. The unchecked warning suppression covers the class
 * as a whole.
 */
@SuppressWarnings("unchecked")
public final class FuturepiaDatabase_Impl extends FuturepiaDatabase {
  /**
   * Cache for the RelationDao returned by relationDao(), filled with a SearchItemDaoImpl on first
   * use. It is volatile so a thread that reads it without the lock sees either null or a fully
   * built instance.
   */
  private volatile RelationDao searchItemDao;

  /**
   * Cache for the ContactDao that chatRoomDao() returns, created as ContactDaoImpl.
   */
  private volatile ContactDao contactDao;

  /**
   * Cache for the ChatWriteDao that readStateDao() returns, created as FeedUploadDaoImpl.
   */
  private volatile ChatWriteDao feedUploadDao;

  /**
   * Cache for the FeedUploadDao that noticeDao() returns, created as GroupNoticeSettingDaoImpl.
   */
  private volatile FeedUploadDao groupNoticeSettingDao;

  /**
   * Cache for the MessageDao that chatMessageDao() returns, created as ChatInfoDaoImpl.
   */
  private volatile MessageDao chatInfoDao;

  /**
   * Cache for the ChatRoomDao2 that messageDao() returns, created as ChatWriteInfoDaoImpl.
   */
  private volatile ChatRoomDao2 chatWriteInfoDao;

  /**
   * Cache for the ChatRoomDao that chatFileDao() returns, created as ChatRoomDaoImpl.
   */
  private volatile ChatRoomDao chatRoomDao;

  /**
   * Cache for the ChatMessageDao that profileDao() returns, created as ChatRoomUserDaoImpl.
   */
  private volatile ChatMessageDao chatRoomUserDao;

  /**
   * Cache for the ChatLastInputDao that contactDao() returns, created as ChatLastInputDaoImpl.
   */
  private volatile ChatLastInputDao chatLastInputDao;

  /**
   * Cache for the ChatLastReadDao that syncDao() returns, created as ChatLastReadDaoImpl.
   */
  private volatile ChatLastReadDao chatLastReadDao;

  /**
   * Cache for the EmoticonDao that memberDao() returns, created as EmoticonDaoImpl.
   */
  private volatile EmoticonDao emoticonDao;

  /**
   * Cache for the ChatHiddenDao that chatHiddenDao() returns, created as ChatHiddenDaoImpl.
   */
  private volatile ChatHiddenDao chatHiddenDao;

  /**
   * Cache for the RecordDao that friendInfoDao() returns, created as FriendInfoDaoImpl.
   */
  private volatile RecordDao friendInfoDao;

  /**
   * Room calls this once while building the database. The tracker watches the listed tables, and
   * after a write it notifies observers whose queries read a changed table. A table left off this
   * list would still work for plain queries, but observable queries on it would never refresh.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because the schema declares no full-text-search tables, so no shadow table has to be
    // mapped back to a parent table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
    // Empty because no database views are declared; a view would need its base tables listed here
    // to trigger invalidation.
    HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    // These names must match the CREATE TABLE statements exactly. The tracker resolves them when
    // internalInitInvalidationTracker runs in onOpen.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "search_item","contact_info","feedupload_info","group_notice_setting","chat_info","chat_write_info","chat_room","chat_room_user","chat_last_input","chat_last_read","emoticon_info","emoticon_set","chat_hidden_info","relation_friends_info");
  }

  /**
   * Wraps the delegate below in a RoomOpenHelper and hands it to the configured SQLite open-helper
   * factory. No connection is opened here; the callbacks run on the first getWritableDatabase or
   * getReadableDatabase.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 16 is the schema version stored in the file. For a new file RoomOpenHelper calls
    // createAllTables and then onCreate. For an older version it runs the registered migrations,
    // or dropAllTables and createAllTables when destructive fallback is allowed, and then
    // onValidateSchema. Among the two strings passed after the delegate, the first is the identity
    // hash that createAllTables writes into room_master_table; on open RoomOpenHelper compares the
    // stored hash with these values.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(16) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT gives each new row an id larger than any id ever used in this table, even
        // after deletes, because SQLite records the high-water mark in sqlite_sequence.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `search_item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `keyword` TEXT, `date` INTEGER)");
        // The key is a TEXT id rather than a rowid alias, so callers must supply it; a second
        // insert with the same id hits the primary-key constraint.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contact_info` (`id` TEXT NOT NULL, `name` TEXT, `tel` TEXT, PRIMARY KEY(`id`))");
        // Three INTEGER columns, final_upload_result, final_image_upload_result and retry_count,
        // are NOT NULL, so inserts must give them a value. latitude, longitude and chat_room_idx
        // are stored as TEXT here, not as numbers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `feedupload_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `unique_key` TEXT, `reg_time_stamp` TEXT, `content` TEXT, `chat_room_idx` TEXT, `image_info_list` TEXT, `hash_tag_list` TEXT, `latitude` TEXT, `longitude` TEXT, `address` TEXT, `place` TEXT, `open_degree` INTEGER NOT NULL, `is_mine` TEXT, `category_idx` INTEGER NOT NULL, `sales_start` TEXT, `sales_end` TEXT, `place_tel` TEXT, `place_etc` TEXT, `final_upload_result` INTEGER NOT NULL, `final_image_upload_result` INTEGER NOT NULL, `retry_count` INTEGER NOT NULL, `feed_upload_result_idx` TEXT, `feed_upload_result_link` TEXT)");
        // group_id and feed_id are NOT NULL INTEGER columns next to an auto-incremented surrogate
        // key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `group_notice_setting` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `group_id` INTEGER NOT NULL, `feed_id` INTEGER NOT NULL)");
        // UNIQUE index: the pair (group_id, feed_id) may appear only once. For example, (7, 30)
        // and (7, 31) can coexist, but a second (7, 30) violates the index, even though the id
        // column would differ.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_group_notice_setting_group_id_feed_id` ON `group_notice_setting` (`group_id`, `feed_id`)");
        // The primary key is the pair (chatRoomIdx, messageIdx), so the same messageIdx can exist
        // once in each room. For example, (5, 100) and (6, 100) are distinct rows, while a second
        // (5, 100) collides. The table declares no foreign key to chat_room.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_info` (`domain` TEXT, `msgRegTimestamp` INTEGER NOT NULL, `userProfileImg` TEXT, `messageType` TEXT, `userIdx` INTEGER NOT NULL, `imageWidth` INTEGER NOT NULL, `message` TEXT, `chatMediaFile` TEXT, `regDate` TEXT, `imageHeight` INTEGER NOT NULL, `userNickName` TEXT, `chatRoomIdx` INTEGER NOT NULL, `chatImage` TEXT, `idx` INTEGER NOT NULL, `hitCount` INTEGER NOT NULL, `messageIdx` INTEGER NOT NULL, `sendStatus` INTEGER NOT NULL, `newCnt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `isShowInList` INTEGER NOT NULL, `stickerResId` INTEGER NOT NULL, `stickerRes` TEXT, `originImageHeight` INTEGER NOT NULL, `originUserNickname` TEXT, `originMessageType` TEXT, `originUserIdx` INTEGER NOT NULL, `originChatImage` TEXT, `originImageWidth` INTEGER NOT NULL, `originMessage` TEXT, `originChatMediaFile` TEXT, `originMessageIdx` INTEGER NOT NULL, `chatWriteInfoID` INTEGER NOT NULL, PRIMARY KEY(`chatRoomIdx`, `messageIdx`))");
        // message and messageType are NOT NULL here, whereas the same-named columns in chat_info
        // accept null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_write_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message` TEXT NOT NULL, `chatRoomIdx` INTEGER NOT NULL, `messageType` TEXT NOT NULL, `chatRoomType` INTEGER NOT NULL, `chatUploadFile` TEXT, `chatUploadFileWidth` INTEGER NOT NULL, `chatUploadFileHeight` INTEGER NOT NULL, `chatMediaFile` TEXT, `stickerId` TEXT, `originImageHeight` INTEGER NOT NULL, `originUserNickname` TEXT, `originMessageType` TEXT, `originUserIdx` INTEGER NOT NULL, `originChatImage` TEXT, `originImageWidth` INTEGER NOT NULL, `originMessage` TEXT, `originChatMediaFile` TEXT, `originMessageIdx` INTEGER NOT NULL, `sendStatus` INTEGER NOT NULL)");
        // chat_room_idx is the whole primary key and the parent column for the foreign key
        // declared on chat_room_user.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_room` (`chat_room_idx` INTEGER NOT NULL, `chat_room_type` TEXT, `title` TEXT, `content` TEXT, `member_count` INTEGER NOT NULL, `open_degree` TEXT, `join_condition` TEXT, `invite_authority` TEXT, `write_feed_authority` TEXT, `reg_date_timestamp` INTEGER NOT NULL, `profile_domain` TEXT, `profile_image` TEXT, `favorite` INTEGER NOT NULL, `user_grade` TEXT, `join_status` TEXT, `invite_count` INTEGER NOT NULL, `feed_up_count` INTEGER NOT NULL, `feed_down_count` INTEGER NOT NULL, `available_write` INTEGER NOT NULL, `notification` INTEGER NOT NULL, `hash_tag` TEXT, `block_user_count` INTEGER NOT NULL, `wait_user_count` INTEGER NOT NULL, `init_view` TEXT, `chat_room_background_img` TEXT, `refeed_authority` INTEGER NOT NULL, PRIMARY KEY(`chat_room_idx`))");
        // Non-unique index on the primary-key column. Its name and uniqueness must match the Index
        // built in onValidateSchema, or validation fails.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_room_chat_room_idx` ON `chat_room` (`chat_room_idx`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_room_user` (`user_idx` INTEGER NOT NULL, `user_id` TEXT, `user_nick_name` TEXT, `user_grade` TEXT, `domain` TEXT, `user_profile_image` TEXT, `last_login_date_timestamp` INTEGER NOT NULL, `chat_reg_date_timestamp` INTEGER NOT NULL, `chat_room_idx` INTEGER NOT NULL, `write_feed` INTEGER NOT NULL, PRIMARY KEY(`chat_room_idx`, `user_idx`), FOREIGN KEY(`chat_room_idx`) REFERENCES `chat_room`(`chat_room_idx`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on (chat_room_idx, user_idx), the same columns in the same order as the primary
        // key.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_room_user_chat_room_idx_user_idx` ON `chat_room_user` (`chat_room_idx`, `user_idx`)");
        // Covers lookups by user_idx alone. The composite index above cannot serve these because
        // user_idx is its second column.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_room_user_user_idx` ON `chat_room_user` (`user_idx`)");
        // One stored text value per chat room, keyed by chatRoomIdx; writing the same room again
        // collides on the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_last_input` (`chatRoomIdx` INTEGER NOT NULL, `lastInput` TEXT, PRIMARY KEY(`chatRoomIdx`))");
        // One INTEGER lastRead value per chat room, keyed by chatRoomIdx, and it may not be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_last_read` (`chatRoomIdx` INTEGER NOT NULL, `lastRead` INTEGER NOT NULL, PRIMARY KEY(`chatRoomIdx`))");
        // id is a caller-supplied INTEGER key; it is not declared AUTOINCREMENT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `emoticon_info` (`id` INTEGER NOT NULL, `isDefault` INTEGER NOT NULL, `emoticonRes` TEXT, PRIMARY KEY(`id`))");
        // The key is (infoId, orderIdx), so each infoId can hold one row per orderIdx position.
        // The TEXT column named id is NOT NULL but is not part of the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `emoticon_set` (`infoId` INTEGER NOT NULL, `id` TEXT NOT NULL, `orderIdx` INTEGER NOT NULL, `emoticonRes` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`infoId`, `orderIdx`))");
        // The key is (chatRoomIdx, hiddenIdx). messageIdx is a plain NOT NULL column, so two
        // hidden entries may refer to the same message.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_hidden_info` (`hiddenIdx` INTEGER NOT NULL, `chatRoomIdx` INTEGER NOT NULL, `messageIdx` INTEGER NOT NULL, PRIMARY KEY(`chatRoomIdx`, `hiddenIdx`))");
        // friend_idx is the sole key. profile_img_domain and id are TEXT NOT NULL, while
        // profile_img and nick_name may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `relation_friends_info` (`friend_idx` INTEGER NOT NULL, `profile_img_domain` TEXT NOT NULL, `profile_img` TEXT, `nick_name` TEXT, `id` TEXT NOT NULL, `myself_check` INTEGER NOT NULL, `opponent_check` INTEGER NOT NULL, `myself_favorite` INTEGER NOT NULL, `fir_char_category` INTEGER NOT NULL, PRIMARY KEY(`friend_idx`))");
        // room_master_table is Room's bookkeeping table; on later opens RoomOpenHelper reads it to
        // check the identity hash.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with a fixed id keeps a single row, overwriting any earlier hash
        // instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1fdfbd85d6eb437044fcdc51aeb5a96b')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The drop order does not matter for the foreign key here, because dropping chat_room
        // while chat_room_user still exists is allowed by SQLite's DROP TABLE.
        _db.execSQL("DROP TABLE IF EXISTS `search_item`");
        _db.execSQL("DROP TABLE IF EXISTS `contact_info`");
        _db.execSQL("DROP TABLE IF EXISTS `feedupload_info`");
        _db.execSQL("DROP TABLE IF EXISTS `group_notice_setting`");
        _db.execSQL("DROP TABLE IF EXISTS `chat_info`");
        _db.execSQL("DROP TABLE IF EXISTS `chat_write_info`");
        _db.execSQL("DROP TABLE IF EXISTS `chat_room`");
        _db.execSQL("DROP TABLE IF EXISTS `chat_room_user`");
        _db.execSQL("DROP TABLE IF EXISTS `chat_last_input`");
        _db.execSQL("DROP TABLE IF EXISTS `chat_last_read`");
        _db.execSQL("DROP TABLE IF EXISTS `emoticon_info`");
        _db.execSQL("DROP TABLE IF EXISTS `emoticon_set`");
        _db.execSQL("DROP TABLE IF EXISTS `chat_hidden_info`");
        _db.execSQL("DROP TABLE IF EXISTS `relation_friends_info`");
        // mCallbacks stays null when the builder registered no callback, so the null check avoids
        // an exception on that path.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Lets each registered callback react to the data loss, for example by reseeding rows,
            // on the same connection and before the tables are recreated.
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the connection before anything else, because internalInitInvalidationTracker and
        // any callback that touches the database through this object rely on mDatabase being set.
        mDatabase = _db;
        // Foreign-key enforcement is a per-connection SQLite setting that is off by default.
        // Without this line, the cascade from chat_room to chat_room_user and the parent-row check
        // on insert would silently not happen.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Creates the tracker's temporary bookkeeping on this connection; it has to run after
        // mDatabase is set and before observers start reading.
        internalInitInvalidationTracker(_db);
        // User callbacks run last, so they see foreign keys on and invalidation active.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's full-text-search content-sync triggers that a migration may have left
        // behind. With no FTS tables in this schema, there is normally nothing to drop.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map's initial capacity equals the table's column count; it only sizes the map and
        // has no effect on the comparison.
        final HashMap<String, TableInfo.Column> _columnsSearchItem = new HashMap<String, TableInfo.Column>(3);
        // The Column arguments are name, declared type, notNull, position in the primary key (0
        // means not part of it), default value, and where the definition came from. Here id is NOT
        // NULL and the first key column, matching INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL.
        _columnsSearchItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // keyword is nullable TEXT with position 0, so it is not part of the key; changing the
        // CREATE statement without changing this entry makes validation fail.
        _columnsSearchItem.put("keyword", new TableInfo.Column("keyword", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchItem.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean the table must have no foreign keys and no indices; an extra index added
        // by a migration would make equals fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchItem = new TableInfo("search_item", _columnsSearchItem, _foreignKeysSearchItem, _indicesSearchItem);
        // Reads the actual columns, foreign keys and indices from SQLite's table metadata on this
        // connection. A missing table yields an info with no columns, which never equals the
        // expected one.
        final TableInfo _existingSearchItem = TableInfo.read(_db, "search_item");
        // equals compares the table name, every column, the foreign keys and the indices. The
        // failure message shows both sides so that the difference can be found in the log.
        if (! _infoSearchItem.equals(_existingSearchItem)) {
          return new RoomOpenHelper.ValidationResult(false, "search_item(norraren.app.futurepia.messenger.data.SearchItem).\n"
                  + " Expected:\n" + _infoSearchItem + "\n"
                  + " Found:\n" + _existingSearchItem);
        }
        final HashMap<String, TableInfo.Column> _columnsContactInfo = new HashMap<String, TableInfo.Column>(3);
        // id is a TEXT key column at position 1, matching PRIMARY KEY(`id`) on a TEXT column.
        _columnsContactInfo.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactInfo.put("tel", new TableInfo.Column("tel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContactInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContactInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContactInfo = new TableInfo("contact_info", _columnsContactInfo, _foreignKeysContactInfo, _indicesContactInfo);
        final TableInfo _existingContactInfo = TableInfo.read(_db, "contact_info");
        if (! _infoContactInfo.equals(_existingContactInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "contact_info(norraren.app.futurepia.messenger.data.ContactInfo).\n"
                  + " Expected:\n" + _infoContactInfo + "\n"
                  + " Found:\n" + _existingContactInfo);
        }
        // Sized for 23 columns. Each entry below must match the declared type and NOT NULL flag of
        // the same column in the feedupload_info CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsFeedUploadInfo = new HashMap<String, TableInfo.Column>(23);
        _columnsFeedUploadInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedUploadInfo.put("unique_key", new TableInfo.Column("unique_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedUploadInfo.put("reg_time_stamp", new TableInfo.Column("reg_time_stamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedUploadInfo.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedUploadInfo.put("chat_room_idx", new TableInfo.Column("chat_room_idx", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedUploadInfo.put("image_info_list", new TableInfo.Column("image_info_list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedUploadInfo.put("hash_tag_list", new TableInfo.Column("hash_tag_list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedUploadInfo.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedUploadInfo.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedUploadInfo.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedUploadInfo.put("place", new TableInfo.Column("place", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // open_degree is notNull true because the CREATE statement declares it INTEGER NOT NULL; a
        // migration that adds it as nullable fails here.
        _columnsFeedUploadInfo.put("open_degree", new TableInfo.Column("open_degree", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedUploadInfo.put("is_mine", new TableInfo.Column("is_mine", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedUploadInfo.put("category_idx", new TableInfo.Column("category_idx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedUploadInfo.put("sales_start", new TableInfo.Column("sales_start", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedUploadInfo.put("sales_end", new TableInfo.Column("sales_end", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedUploadInfo.put("place_tel", new TableInfo.Column("place_tel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedUploadInfo.put("place_etc", new TableInfo.Column("place_etc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedUploadInfo.put("final_upload_result", new TableInfo.Column("final_upload_result", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedUploadInfo.put("final_image_upload_result", new TableInfo.Column("final_image_upload_result", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedUploadInfo.put("retry_count", new TableInfo.Column("retry_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedUploadInfo.put("feed_upload_result_idx", new TableInfo.Column("feed_upload_result_idx", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedUploadInfo.put("feed_upload_result_link", new TableInfo.Column("feed_upload_result_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeedUploadInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeedUploadInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeedUploadInfo = new TableInfo("feedupload_info", _columnsFeedUploadInfo, _foreignKeysFeedUploadInfo, _indicesFeedUploadInfo);
        final TableInfo _existingFeedUploadInfo = TableInfo.read(_db, "feedupload_info");
        if (! _infoFeedUploadInfo.equals(_existingFeedUploadInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "feedupload_info(norraren.app.futurepia.messenger.data.db.FeedUploadInfo).\n"
                  + " Expected:\n" + _infoFeedUploadInfo + "\n"
                  + " Found:\n" + _existingFeedUploadInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsGroupNoticeSetting = new HashMap<String, TableInfo.Column>(3);
        // The surrogate id is the only key column, at position 1.
        _columnsGroupNoticeSetting.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupNoticeSetting.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupNoticeSetting.put("feed_id", new TableInfo.Column("feed_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupNoticeSetting = new HashSet<TableInfo.ForeignKey>(0);
        // Sized for the one index this table must carry.
        final HashSet<TableInfo.Index> _indicesGroupNoticeSetting = new HashSet<TableInfo.Index>(1);
        // The second argument true requires the index to be UNIQUE, and the column list must be in
        // the order (group_id, feed_id); reversing either breaks validation.
        _indicesGroupNoticeSetting.add(new TableInfo.Index("index_group_notice_setting_group_id_feed_id", true, Arrays.asList("group_id","feed_id")));
        final TableInfo _infoGroupNoticeSetting = new TableInfo("group_notice_setting", _columnsGroupNoticeSetting, _foreignKeysGroupNoticeSetting, _indicesGroupNoticeSetting);
        final TableInfo _existingGroupNoticeSetting = TableInfo.read(_db, "group_notice_setting");
        if (! _infoGroupNoticeSetting.equals(_existingGroupNoticeSetting)) {
          return new RoomOpenHelper.ValidationResult(false, "group_notice_setting(norraren.app.futurepia.messenger.data.db.GroupNoticeSetting).\n"
                  + " Expected:\n" + _infoGroupNoticeSetting + "\n"
                  + " Found:\n" + _existingGroupNoticeSetting);
        }
        // Sized for 32 columns, matching chat_info's CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsChatInfo = new HashMap<String, TableInfo.Column>(32);
        _columnsChatInfo.put("domain", new TableInfo.Column("domain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("msgRegTimestamp", new TableInfo.Column("msgRegTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("userProfileImg", new TableInfo.Column("userProfileImg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("messageType", new TableInfo.Column("messageType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("userIdx", new TableInfo.Column("userIdx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("imageWidth", new TableInfo.Column("imageWidth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("chatMediaFile", new TableInfo.Column("chatMediaFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("regDate", new TableInfo.Column("regDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("imageHeight", new TableInfo.Column("imageHeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("userNickName", new TableInfo.Column("userNickName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // chatRoomIdx is key column 1 and messageIdx (below) is key column 2. These positions
        // follow the order in PRIMARY KEY(`chatRoomIdx`, `messageIdx`), not the order in which the
        // columns are declared.
        _columnsChatInfo.put("chatRoomIdx", new TableInfo.Column("chatRoomIdx", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("chatImage", new TableInfo.Column("chatImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("idx", new TableInfo.Column("idx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("hitCount", new TableInfo.Column("hitCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Key position 2 completes the composite key that begins with chatRoomIdx.
        _columnsChatInfo.put("messageIdx", new TableInfo.Column("messageIdx", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("sendStatus", new TableInfo.Column("sendStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("newCnt", new TableInfo.Column("newCnt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("isShowInList", new TableInfo.Column("isShowInList", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("stickerResId", new TableInfo.Column("stickerResId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("stickerRes", new TableInfo.Column("stickerRes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("originImageHeight", new TableInfo.Column("originImageHeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("originUserNickname", new TableInfo.Column("originUserNickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("originMessageType", new TableInfo.Column("originMessageType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("originUserIdx", new TableInfo.Column("originUserIdx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("originChatImage", new TableInfo.Column("originChatImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("originImageWidth", new TableInfo.Column("originImageWidth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("originMessage", new TableInfo.Column("originMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("originChatMediaFile", new TableInfo.Column("originChatMediaFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("originMessageIdx", new TableInfo.Column("originMessageIdx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatInfo.put("chatWriteInfoID", new TableInfo.Column("chatWriteInfoID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign key is expected, so chat_info rows are not tied to chat_room rows and are
        // unaffected by its cascade.
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatInfo = new TableInfo("chat_info", _columnsChatInfo, _foreignKeysChatInfo, _indicesChatInfo);
        final TableInfo _existingChatInfo = TableInfo.read(_db, "chat_info");
        if (! _infoChatInfo.equals(_existingChatInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "chat_info(norraren.app.futurepia.messenger.data.chat.ChatInfo).\n"
                  + " Expected:\n" + _infoChatInfo + "\n"
                  + " Found:\n" + _existingChatInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsChatWriteInfo = new HashMap<String, TableInfo.Column>(20);
        _columnsChatWriteInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // message is notNull true here, unlike chat_info's message column, so the two tables
        // cannot share one nullable definition.
        _columnsChatWriteInfo.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatWriteInfo.put("chatRoomIdx", new TableInfo.Column("chatRoomIdx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatWriteInfo.put("messageType", new TableInfo.Column("messageType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatWriteInfo.put("chatRoomType", new TableInfo.Column("chatRoomType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatWriteInfo.put("chatUploadFile", new TableInfo.Column("chatUploadFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatWriteInfo.put("chatUploadFileWidth", new TableInfo.Column("chatUploadFileWidth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatWriteInfo.put("chatUploadFileHeight", new TableInfo.Column("chatUploadFileHeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatWriteInfo.put("chatMediaFile", new TableInfo.Column("chatMediaFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatWriteInfo.put("stickerId", new TableInfo.Column("stickerId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatWriteInfo.put("originImageHeight", new TableInfo.Column("originImageHeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatWriteInfo.put("originUserNickname", new TableInfo.Column("originUserNickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatWriteInfo.put("originMessageType", new TableInfo.Column("originMessageType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatWriteInfo.put("originUserIdx", new TableInfo.Column("originUserIdx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatWriteInfo.put("originChatImage", new TableInfo.Column("originChatImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatWriteInfo.put("originImageWidth", new TableInfo.Column("originImageWidth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatWriteInfo.put("originMessage", new TableInfo.Column("originMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatWriteInfo.put("originChatMediaFile", new TableInfo.Column("originChatMediaFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatWriteInfo.put("originMessageIdx", new TableInfo.Column("originMessageIdx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatWriteInfo.put("sendStatus", new TableInfo.Column("sendStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatWriteInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatWriteInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatWriteInfo = new TableInfo("chat_write_info", _columnsChatWriteInfo, _foreignKeysChatWriteInfo, _indicesChatWriteInfo);
        final TableInfo _existingChatWriteInfo = TableInfo.read(_db, "chat_write_info");
        if (! _infoChatWriteInfo.equals(_existingChatWriteInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "chat_write_info(norraren.app.futurepia.messenger.data.chat.ChatWriteInfo).\n"
                  + " Expected:\n" + _infoChatWriteInfo + "\n"
                  + " Found:\n" + _existingChatWriteInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsChatRoom = new HashMap<String, TableInfo.Column>(26);
        // chat_room_idx is the only key column, at position 1.
        _columnsChatRoom.put("chat_room_idx", new TableInfo.Column("chat_room_idx", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("chat_room_type", new TableInfo.Column("chat_room_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("member_count", new TableInfo.Column("member_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("open_degree", new TableInfo.Column("open_degree", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("join_condition", new TableInfo.Column("join_condition", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("invite_authority", new TableInfo.Column("invite_authority", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("write_feed_authority", new TableInfo.Column("write_feed_authority", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("reg_date_timestamp", new TableInfo.Column("reg_date_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("profile_domain", new TableInfo.Column("profile_domain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("profile_image", new TableInfo.Column("profile_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("user_grade", new TableInfo.Column("user_grade", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("join_status", new TableInfo.Column("join_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("invite_count", new TableInfo.Column("invite_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("feed_up_count", new TableInfo.Column("feed_up_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("feed_down_count", new TableInfo.Column("feed_down_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("available_write", new TableInfo.Column("available_write", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("notification", new TableInfo.Column("notification", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("hash_tag", new TableInfo.Column("hash_tag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("block_user_count", new TableInfo.Column("block_user_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("wait_user_count", new TableInfo.Column("wait_user_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("init_view", new TableInfo.Column("init_view", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("chat_room_background_img", new TableInfo.Column("chat_room_background_img", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoom.put("refeed_authority", new TableInfo.Column("refeed_authority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatRoom = new HashSet<TableInfo.ForeignKey>(0);
        // chat_room must carry exactly one index besides its primary key.
        final HashSet<TableInfo.Index> _indicesChatRoom = new HashSet<TableInfo.Index>(1);
        // false marks the index as non-unique, matching CREATE INDEX without UNIQUE; uniqueness
        // already comes from the primary key.
        _indicesChatRoom.add(new TableInfo.Index("index_chat_room_chat_room_idx", false, Arrays.asList("chat_room_idx")));
        final TableInfo _infoChatRoom = new TableInfo("chat_room", _columnsChatRoom, _foreignKeysChatRoom, _indicesChatRoom);
        final TableInfo _existingChatRoom = TableInfo.read(_db, "chat_room");
        if (! _infoChatRoom.equals(_existingChatRoom)) {
          return new RoomOpenHelper.ValidationResult(false, "chat_room(norraren.app.futurepia.messenger.data.db.ChatRoom).\n"
                  + " Expected:\n" + _infoChatRoom + "\n"
                  + " Found:\n" + _existingChatRoom);
        }
        final HashMap<String, TableInfo.Column> _columnsChatRoomUser = new HashMap<String, TableInfo.Column>(10);
        // user_idx sits at key position 2 although it is the first declared column, because
        // PRIMARY KEY lists chat_room_idx first.
        _columnsChatRoomUser.put("user_idx", new TableInfo.Column("user_idx", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoomUser.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoomUser.put("user_nick_name", new TableInfo.Column("user_nick_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoomUser.put("user_grade", new TableInfo.Column("user_grade", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoomUser.put("domain", new TableInfo.Column("domain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoomUser.put("user_profile_image", new TableInfo.Column("user_profile_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoomUser.put("last_login_date_timestamp", new TableInfo.Column("last_login_date_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoomUser.put("chat_reg_date_timestamp", new TableInfo.Column("chat_reg_date_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // chat_room_idx is key position 1 and is also the child column of the foreign key below.
        _columnsChatRoomUser.put("chat_room_idx", new TableInfo.Column("chat_room_idx", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatRoomUser.put("write_feed", new TableInfo.Column("write_feed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Exactly one foreign key is expected on this table.
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatRoomUser = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the parent table, the ON DELETE action (CASCADE), the ON UPDATE action
        // (NO ACTION), the child columns and the parent columns. All five must equal what
        // TableInfo.read reports from the live table.
        _foreignKeysChatRoomUser.add(new TableInfo.ForeignKey("chat_room", "CASCADE", "NO ACTION", Arrays.asList("chat_room_idx"), Arrays.asList("chat_room_idx")));
        // Both indices declared in createAllTables must exist with these exact names and column
        // orders.
        final HashSet<TableInfo.Index> _indicesChatRoomUser = new HashSet<TableInfo.Index>(2);
        _indicesChatRoomUser.add(new TableInfo.Index("index_chat_room_user_chat_room_idx_user_idx", false, Arrays.asList("chat_room_idx","user_idx")));
        _indicesChatRoomUser.add(new TableInfo.Index("index_chat_room_user_user_idx", false, Arrays.asList("user_idx")));
        final TableInfo _infoChatRoomUser = new TableInfo("chat_room_user", _columnsChatRoomUser, _foreignKeysChatRoomUser, _indicesChatRoomUser);
        final TableInfo _existingChatRoomUser = TableInfo.read(_db, "chat_room_user");
        if (! _infoChatRoomUser.equals(_existingChatRoomUser)) {
          return new RoomOpenHelper.ValidationResult(false, "chat_room_user(norraren.app.futurepia.messenger.data.db.ChatRoomUser).\n"
                  + " Expected:\n" + _infoChatRoomUser + "\n"
                  + " Found:\n" + _existingChatRoomUser);
        }
        final HashMap<String, TableInfo.Column> _columnsChatLastInput = new HashMap<String, TableInfo.Column>(2);
        // chatRoomIdx alone forms the key, so the table holds at most one row per room.
        _columnsChatLastInput.put("chatRoomIdx", new TableInfo.Column("chatRoomIdx", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatLastInput.put("lastInput", new TableInfo.Column("lastInput", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatLastInput = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatLastInput = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatLastInput = new TableInfo("chat_last_input", _columnsChatLastInput, _foreignKeysChatLastInput, _indicesChatLastInput);
        final TableInfo _existingChatLastInput = TableInfo.read(_db, "chat_last_input");
        if (! _infoChatLastInput.equals(_existingChatLastInput)) {
          return new RoomOpenHelper.ValidationResult(false, "chat_last_input(norraren.app.futurepia.messenger.data.chat.ChatLastInput).\n"
                  + " Expected:\n" + _infoChatLastInput + "\n"
                  + " Found:\n" + _existingChatLastInput);
        }
        final HashMap<String, TableInfo.Column> _columnsChatLastRead = new HashMap<String, TableInfo.Column>(2);
        // lastRead is notNull true, matching INTEGER NOT NULL, so a row cannot exist without a
        // read position.
        _columnsChatLastRead.put("chatRoomIdx", new TableInfo.Column("chatRoomIdx", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatLastRead.put("lastRead", new TableInfo.Column("lastRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatLastRead = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatLastRead = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatLastRead = new TableInfo("chat_last_read", _columnsChatLastRead, _foreignKeysChatLastRead, _indicesChatLastRead);
        final TableInfo _existingChatLastRead = TableInfo.read(_db, "chat_last_read");
        if (! _infoChatLastRead.equals(_existingChatLastRead)) {
          return new RoomOpenHelper.ValidationResult(false, "chat_last_read(norraren.app.futurepia.messenger.data.chat.ChatLastRead).\n"
                  + " Expected:\n" + _infoChatLastRead + "\n"
                  + " Found:\n" + _existingChatLastRead);
        }
        final HashMap<String, TableInfo.Column> _columnsEmoticonInfo = new HashMap<String, TableInfo.Column>(3);
        // id is the single key column; isDefault beside it is a NOT NULL INTEGER.
        _columnsEmoticonInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmoticonInfo.put("isDefault", new TableInfo.Column("isDefault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmoticonInfo.put("emoticonRes", new TableInfo.Column("emoticonRes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEmoticonInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEmoticonInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEmoticonInfo = new TableInfo("emoticon_info", _columnsEmoticonInfo, _foreignKeysEmoticonInfo, _indicesEmoticonInfo);
        final TableInfo _existingEmoticonInfo = TableInfo.read(_db, "emoticon_info");
        if (! _infoEmoticonInfo.equals(_existingEmoticonInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "emoticon_info(norraren.app.futurepia.messenger.data.emoticon.EmoticonInfo).\n"
                  + " Expected:\n" + _infoEmoticonInfo + "\n"
                  + " Found:\n" + _existingEmoticonInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsEmoticonSet = new HashMap<String, TableInfo.Column>(5);
        // infoId is key column 1 and orderIdx is key column 2; the TEXT column id has position 0
        // and is not part of the key.
        _columnsEmoticonSet.put("infoId", new TableInfo.Column("infoId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmoticonSet.put("id", new TableInfo.Column("id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmoticonSet.put("orderIdx", new TableInfo.Column("orderIdx", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmoticonSet.put("emoticonRes", new TableInfo.Column("emoticonRes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmoticonSet.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEmoticonSet = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEmoticonSet = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEmoticonSet = new TableInfo("emoticon_set", _columnsEmoticonSet, _foreignKeysEmoticonSet, _indicesEmoticonSet);
        final TableInfo _existingEmoticonSet = TableInfo.read(_db, "emoticon_set");
        if (! _infoEmoticonSet.equals(_existingEmoticonSet)) {
          return new RoomOpenHelper.ValidationResult(false, "emoticon_set(norraren.app.futurepia.messenger.data.emoticon.EmoticonSet).\n"
                  + " Expected:\n" + _infoEmoticonSet + "\n"
                  + " Found:\n" + _existingEmoticonSet);
        }
        final HashMap<String, TableInfo.Column> _columnsChatHiddenInfo = new HashMap<String, TableInfo.Column>(3);
        // hiddenIdx is key column 2 even though it is declared first, because PRIMARY KEY lists
        // chatRoomIdx first.
        _columnsChatHiddenInfo.put("hiddenIdx", new TableInfo.Column("hiddenIdx", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatHiddenInfo.put("chatRoomIdx", new TableInfo.Column("chatRoomIdx", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // messageIdx has position 0: required, but outside the key.
        _columnsChatHiddenInfo.put("messageIdx", new TableInfo.Column("messageIdx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatHiddenInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatHiddenInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatHiddenInfo = new TableInfo("chat_hidden_info", _columnsChatHiddenInfo, _foreignKeysChatHiddenInfo, _indicesChatHiddenInfo);
        final TableInfo _existingChatHiddenInfo = TableInfo.read(_db, "chat_hidden_info");
        if (! _infoChatHiddenInfo.equals(_existingChatHiddenInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "chat_hidden_info(norraren.app.futurepia.messenger.data.chat.ChatHiddenInfo).\n"
                  + " Expected:\n" + _infoChatHiddenInfo + "\n"
                  + " Found:\n" + _existingChatHiddenInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsRelationFriendsInfo = new HashMap<String, TableInfo.Column>(9);
        // friend_idx is the sole key column at position 1.
        _columnsRelationFriendsInfo.put("friend_idx", new TableInfo.Column("friend_idx", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // profile_img_domain is notNull true, matching TEXT NOT NULL in the CREATE statement.
        _columnsRelationFriendsInfo.put("profile_img_domain", new TableInfo.Column("profile_img_domain", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelationFriendsInfo.put("profile_img", new TableInfo.Column("profile_img", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelationFriendsInfo.put("nick_name", new TableInfo.Column("nick_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelationFriendsInfo.put("id", new TableInfo.Column("id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelationFriendsInfo.put("myself_check", new TableInfo.Column("myself_check", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelationFriendsInfo.put("opponent_check", new TableInfo.Column("opponent_check", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelationFriendsInfo.put("myself_favorite", new TableInfo.Column("myself_favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelationFriendsInfo.put("fir_char_category", new TableInfo.Column("fir_char_category", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRelationFriendsInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRelationFriendsInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRelationFriendsInfo = new TableInfo("relation_friends_info", _columnsRelationFriendsInfo, _foreignKeysRelationFriendsInfo, _indicesRelationFriendsInfo);
        final TableInfo _existingRelationFriendsInfo = TableInfo.read(_db, "relation_friends_info");
        if (! _infoRelationFriendsInfo.equals(_existingRelationFriendsInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "relation_friends_info(norraren.app.futurepia.messenger.data.db.RelationFriendsInfo).\n"
                  + " Expected:\n" + _infoRelationFriendsInfo + "\n"
                  + " Found:\n" + _existingRelationFriendsInfo);
        }
        // Reached only when all fourteen tables matched, which lets RoomOpenHelper finish opening
        // the database.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1fdfbd85d6eb437044fcdc51aeb5a96b", "ec63c9a764ccd57bde54bc15d5041404");
    // The SQLite configuration takes the context and file name from the Room configuration. A null
    // name, as used for an in-memory database, is passed through unchanged.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfig.name(configuration.name);
    // The RoomOpenHelper built above becomes the SQLite callback, so create, upgrade and open
    // events reach the delegate.
    _sqliteConfig.callback(_openCallback);
    // The factory in the Room configuration decides which SupportSQLiteOpenHelper implementation
    // backs the database.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig.build());
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Foreign keys can only be deferred from API 21 on; older versions switch them off instead.
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }

      // The transaction groups all fourteen deletes so they commit or roll back as one.
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Defers constraint checks until commit. Its effect lasts only for this transaction, so it
        // has to be issued after beginTransaction.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `search_item`");
      _db.execSQL("DELETE FROM `contact_info`");
      _db.execSQL("DELETE FROM `feedupload_info`");
      _db.execSQL("DELETE FROM `group_notice_setting`");
      _db.execSQL("DELETE FROM `chat_info`");
      _db.execSQL("DELETE FROM `chat_write_info`");
      // chat_room is emptied before chat_room_user, which is allowed because checks are deferred
      // or off. With foreign keys on, the cascade also removes the matching chat_room_user rows at
      // this step.
      _db.execSQL("DELETE FROM `chat_room`");
      // Removes any chat_room_user rows the cascade did not reach, for example all of them on the
      // pre-API-21 path where foreign keys were switched off.
      _db.execSQL("DELETE FROM `chat_room_user`");
      _db.execSQL("DELETE FROM `chat_last_input`");
      _db.execSQL("DELETE FROM `chat_last_read`");
      _db.execSQL("DELETE FROM `emoticon_info`");
      _db.execSQL("DELETE FROM `emoticon_set`");
      _db.execSQL("DELETE FROM `chat_hidden_info`");
      _db.execSQL("DELETE FROM `relation_friends_info`");
      // Without this call endTransaction would roll back, and every table would keep its rows.
      super.setTransactionSuccessful();
    } finally {
      // In finally, so the transaction ends even when a delete throws; a thrown exception then
      // rolls the deletes back.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      Cursor _cursor = _db.query("PRAGMA wal_checkpoint(FULL)");
      // The cursor is closed at once because the checkpoint's result row is not needed.
      _cursor.close();
      // VACUUM fails inside a transaction, so it is skipped when a caller's outer transaction is
      // still open after endTransaction. In that case the file is not shrunk.
      if (!_db.inTransaction()) {
        // Rebuilds the database file so that the space freed by the deletes is returned to the
        // file system.
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FeedUploadDao noticeDao() {
    if (groupNoticeSettingDao != null) {
      return groupNoticeSettingDao;
    } else {
      // Every accessor in this class locks on the same object, so building one DAO briefly blocks
      // the first-time creation of any other.
      synchronized(this) {
        if(groupNoticeSettingDao == null) {
          groupNoticeSettingDao = new GroupNoticeSettingDaoImpl(this);
        }
        return groupNoticeSettingDao;
      }
    }
  }

  @Override
  public ContactDao chatRoomDao() {
    if (contactDao != null) {
      return contactDao;
    } else {
      synchronized(this) {
        // A second thread that waited on the lock finds the field already set here and returns the
        // existing instance instead of creating another.
        if(contactDao == null) {
          contactDao = new ContactDaoImpl(this);
        }
        return contactDao;
      }
    }
  }

  @Override
  public ChatWriteDao readStateDao() {
    if (feedUploadDao != null) {
      return feedUploadDao;
    } else {
      synchronized(this) {
        if(feedUploadDao == null) {
          feedUploadDao = new FeedUploadDaoImpl(this);
        }
        return feedUploadDao;
      }
    }
  }

  @Override
  public RelationDao relationDao() {
    if (searchItemDao != null) {
      return searchItemDao;
    } else {
      synchronized(this) {
        if(searchItemDao == null) {
          // The instance receives this database, so it runs on the connection and invalidation
          // tracker set up in onOpen.
          searchItemDao = new SearchItemDaoImpl(this);
        }
        return searchItemDao;
      }
    }
  }

  @Override
  public ChatRoomDao chatFileDao() {
    if (chatRoomDao != null) {
      return chatRoomDao;
    } else {
      synchronized(this) {
        if(chatRoomDao == null) {
          chatRoomDao = new ChatRoomDaoImpl(this);
        }
        return chatRoomDao;
      }
    }
  }

  @Override
  public ChatRoomDao2 messageDao() {
    if (chatWriteInfoDao != null) {
      return chatWriteInfoDao;
    } else {
      synchronized(this) {
        if(chatWriteInfoDao == null) {
          chatWriteInfoDao = new ChatWriteInfoDaoImpl(this);
        }
        return chatWriteInfoDao;
      }
    }
  }

  @Override
  public EmoticonDao memberDao() {
    if (emoticonDao != null) {
      return emoticonDao;
    } else {
      synchronized(this) {
        if(emoticonDao == null) {
          emoticonDao = new EmoticonDaoImpl(this);
        }
        return emoticonDao;
      }
    }
  }

  @Override
  public ChatMessageDao profileDao() {
    if (chatRoomUserDao != null) {
      return chatRoomUserDao;
    } else {
      synchronized(this) {
        if(chatRoomUserDao == null) {
          chatRoomUserDao = new ChatRoomUserDaoImpl(this);
        }
        return chatRoomUserDao;
      }
    }
  }

  @Override
  public ChatHiddenDao chatHiddenDao() {
    if (chatHiddenDao != null) {
      return chatHiddenDao;
    } else {
      synchronized(this) {
        if(chatHiddenDao == null) {
          chatHiddenDao = new ChatHiddenDaoImpl(this);
        }
        return chatHiddenDao;
      }
    }
  }

  @Override
  public MessageDao chatMessageDao() {
    if (chatInfoDao != null) {
      return chatInfoDao;
    } else {
      synchronized(this) {
        if(chatInfoDao == null) {
          chatInfoDao = new ChatInfoDaoImpl(this);
        }
        return chatInfoDao;
      }
    }
  }

  @Override
  public ChatLastInputDao contactDao() {
    if (chatLastInputDao != null) {
      return chatLastInputDao;
    } else {
      synchronized(this) {
        if(chatLastInputDao == null) {
          chatLastInputDao = new ChatLastInputDaoImpl(this);
        }
        return chatLastInputDao;
      }
    }
  }

  @Override
  public ChatLastReadDao syncDao() {
    if (chatLastReadDao != null) {
      return chatLastReadDao;
    } else {
      synchronized(this) {
        if(chatLastReadDao == null) {
          chatLastReadDao = new ChatLastReadDaoImpl(this);
        }
        return chatLastReadDao;
      }
    }
  }

  @Override
  public RecordDao friendInfoDao() {
    if (friendInfoDao != null) {
      return friendInfoDao;
    } else {
      synchronized(this) {
        // The write happens under the lock, and the field is volatile, so threads that skip the
        // lock later still see a fully constructed object.
        if(friendInfoDao == null) {
          friendInfoDao = new FriendInfoDaoImpl(this);
        }
        return friendInfoDao;
      }
    }
  }
}
