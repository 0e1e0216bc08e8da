/*
 * Holds the chain of Room Migration objects that moves the app's SQLite schema forward one version
 * at a time, from 1 up to 16. Room picks migrations by their start and end versions and runs them
 * in sequence. For example, opening a version 6 database from version 3 runs 3→4, then 4→5, then
 * 5→6. Each step only issues raw SQL through execSQL. The tables it leaves behind must match the
 * entities Room checks after migrating, or opening the database fails.
 */
package norraren.app.futurepia.messenger.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class AppDatabaseMigrations {

    /**
     * Creates the per-room table keyed by chatRoomIdx, so a room holds at most one lastInput. IF
     * NOT EXISTS lets the step run even where the table is already present. SQLite reads the
     * single-quoted names here as identifiers, so the mix of quotes and backticks still names the
     * same table and columns.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) { // version 2 업그레이드시 version1 -> version2 적용 됨( create )
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'chat_last_input' ('chatRoomIdx' INTEGER NOT NULL, `lastInput` TEXT, PRIMARY KEY('chatRoomIdx'))");
        }
    };

    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Rows already in the table read content_message as an empty string. The column stays
            // nullable because no NOT NULL is given.
            database.execSQL("ALTER TABLE 'alarm_history_info'  ADD COLUMN 'content_message' TEXT DEFAULT ''");
        }
    };

    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {

        // Stores one lastRead integer per chatRoomIdx; the primary key rules out a second row for
        // the same room.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //last read
            database.execSQL("CREATE TABLE IF NOT EXISTS 'chat_last_read' ('chatRoomIdx' INTEGER NOT NULL, " +
                    "'lastRead' INTEGER NOT NULL, PRIMARY KEY('chatRoomIdx'))");
        }
    };

    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // SQLite refuses ADD COLUMN ... NOT NULL without a non-null default, so the DEFAULT 0
            // is required and every existing chat_info row starts with stickerResId 0.
            database.execSQL("ALTER TABLE 'chat_info' ADD COLUMN 'stickerResId' INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Adds nine origin* columns to chat_write_info and the same nine, with the same types and
     * defaults, to chat_info. The integer ones are NOT NULL DEFAULT 0 and the text ones default to
     * an empty string.
     */
    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //        [chat_room params]
            database.execSQL("ALTER TABLE 'chat_room' ADD COLUMN 'block_user_count' INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE 'chat_room' ADD COLUMN 'wait_user_count' INTEGER NOT NULL DEFAULT 0");
            // init_view defaults to 'chat' rather than empty, so every chat_room row present at
            // upgrade reads 'chat'.
            database.execSQL("ALTER TABLE 'chat_room' ADD COLUMN 'init_view' TEXT DEFAULT 'chat'");

            //        [chat_write_info 하단입력창 params]
            database.execSQL("ALTER TABLE 'chat_write_info' ADD COLUMN 'originImageHeight' INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE 'chat_write_info' ADD COLUMN 'originUserNickname' TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE 'chat_write_info' ADD COLUMN 'originMessageType' TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE 'chat_write_info' ADD COLUMN 'originUserIdx' INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE 'chat_write_info' ADD COLUMN 'originChatImage' TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE 'chat_write_info' ADD COLUMN 'originImageWidth' INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE 'chat_write_info' ADD COLUMN 'originMessage' TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE 'chat_write_info' ADD COLUMN 'originChatMediaFile' TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE 'chat_write_info' ADD COLUMN 'originMessageIdx' INTEGER NOT NULL DEFAULT 0");

            //        [chat_info 대화방 params]
            database.execSQL("ALTER TABLE 'chat_info' ADD COLUMN 'originImageHeight' INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE 'chat_info' ADD COLUMN 'originUserNickname' TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE 'chat_info' ADD COLUMN 'originMessageType' TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE 'chat_info' ADD COLUMN 'originUserIdx' INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE 'chat_info' ADD COLUMN 'originChatImage' TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE 'chat_info' ADD COLUMN 'originImageWidth' INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE 'chat_info' ADD COLUMN 'originMessage' TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE 'chat_info' ADD COLUMN 'originChatMediaFile' TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE 'chat_info' ADD COLUMN 'originMessageIdx' INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Version 7 emoticon schema: emoticon_info is keyed by id and emoticon_set by the pair
            // (infoId, id), each keeping both an integer resource id and its string form.
            database.execSQL("CREATE TABLE IF NOT EXISTS 'emoticon_info' (" +
                    "'id' INTEGER NOT NULL, " +
                    "'isDefault' INTEGER NOT NULL, " +
                    "'iconImgResId' INTEGER NOT NULL, " +
                    "'iconImgResIdStr' TEXT, " +
                    "PRIMARY KEY('id')" +
                    ")");

            database.execSQL("CREATE TABLE IF NOT EXISTS 'emoticon_set' (" +
                    "'infoId' INTEGER NOT NULL, " +
                    "'id' TEXT NOT NULL, " +
                    "'resId' INTEGER NOT NULL, " +
                    "'resIdStr' TEXT, " +
                    "'timestamp' INTEGER NOT NULL, " +
                    "PRIMARY KEY('infoId', 'id')" +
                    ")");
        }
    };

    public static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Drops both emoticon tables before recreating them, so every stored emoticon row is
            // discarded. CREATE IF NOT EXISTS alone would have kept the old columns and never
            // added emoticonRes.
            database.execSQL("DROP TABLE IF EXISTS 'emoticon_info'");
            database.execSQL("DROP TABLE IF EXISTS 'emoticon_set'");

            database.execSQL("CREATE TABLE IF NOT EXISTS 'emoticon_info' (" +
                    "'id' INTEGER NOT NULL, " +
                    "'isDefault' INTEGER NOT NULL, " +
                    "'emoticonRes' TEXT, " +
                    "PRIMARY KEY('id')" +
                    ")");

            database.execSQL("CREATE TABLE IF NOT EXISTS 'emoticon_set' (" +
                    "'infoId' INTEGER NOT NULL, " +
                    "'id' TEXT NOT NULL, " +
                    "'emoticonRes' TEXT, " +
                    "'timestamp' INTEGER NOT NULL, " +
                    "PRIMARY KEY('infoId', 'id')" +
                    ")");

            // 포티콘 res id string
            database.execSQL("ALTER TABLE 'chat_info' ADD COLUMN 'stickerRes' TEXT DEFAULT ''");
        }
    };

    public static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //            채팅룸 숨김 정보 저장 table
            database.execSQL("CREATE TABLE IF NOT EXISTS 'chat_hidden_info' (" +
                    "'hiddenIdx' INTEGER NOT NULL, " +
                    "'chatRoomIdx' INTEGER NOT NULL, " +
                    "'messageIdx' INTEGER NOT NULL, " +
                    "PRIMARY KEY('chatRoomIdx', 'hiddenIdx')" +
                    ")");
            //            채팅방 배경 이미지 추가
            database.execSQL("ALTER TABLE 'chat_room' ADD COLUMN 'chat_room_background_img' TEXT DEFAULT ''");
            // Drops alarm_history_info with no replacement, so the content_message column added in
            // 2→3 goes with it.
            database.execSQL("DROP TABLE IF EXISTS 'alarm_history_info'");
        }
    };

    public static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //            sendStatus 칼럼 추가
            database.execSQL("ALTER TABLE 'chat_write_info' ADD COLUMN 'sendStatus' INTEGER NOT NULL DEFAULT 0");
            // Together with sendStatus on the line above, these columns are all NOT NULL DEFAULT
            // 0, so existing chat_write_info rows read 0 until rewritten; chatWriteInfoID on
            // chat_info likewise starts at 0.
            database.execSQL("ALTER TABLE 'chat_write_info' ADD COLUMN 'chatUploadFileWidth' INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE 'chat_write_info' ADD COLUMN 'chatUploadFileHeight' INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE 'chat_info' ADD COLUMN 'chatWriteInfoID' INTEGER NOT NULL DEFAULT 0");
            // Adds one to sendStatus on every chat_info row, with no WHERE clause: a row holding 0
            // becomes 1 and a row holding 1 becomes 2. It runs once, during this step only.
            database.execSQL("UPDATE chat_info SET sendStatus = sendStatus + 1");
        }
    };

    public static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Keyed by friend_idx. profile_img_domain and id are NOT NULL with empty-string
            // defaults, the two check flags and myself_favorite default to 0, and
            // fir_char_category defaults to 2.
            database.execSQL("CREATE TABLE IF NOT EXISTS 'relation_friends_info' (" +
                    "'friend_idx' INTEGER NOT NULL, " +
                    "'profile_img_domain' TEXT NOT NULL DEFAULT '', " +
                    "'profile_img' TEXT DEFAULT '', " +
                    "'nick_name' TEXT DEFAULT '', " +
                    "'id' TEXT NOT NULL DEFAULT '', " +
                    "'myself_check' INTEGER NOT NULL DEFAULT 0, " +
                    "'opponent_check' INTEGER NOT NULL DEFAULT 0, " +
                    "'myself_favorite' INTEGER NOT NULL DEFAULT 0, " +
                    "'fir_char_category' INTEGER NOT NULL DEFAULT 2, " +
                    "PRIMARY KEY('friend_idx')" +
                    ")");
        }
    };

    /**
     * Existing chat_room rows get refeed_authority 1, not 0, on upgrade.
     */
    public static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //            재피드 권한 추가
            database.execSQL("ALTER TABLE 'chat_room' ADD COLUMN 'refeed_authority' INTEGER NOT NULL DEFAULT 1");
        }
    };

    public static final Migration MIGRATION_12_13 = new Migration(12, 13) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Repeats the 7→8 drop-and-recreate, again discarding every emoticon row. The new
            // emoticon_set adds orderIdx and keys on (infoId, orderIdx), so the same id may now
            // appear twice under one infoId. An INSERT OR REPLACE with an existing (infoId,
            // orderIdx) pair overwrites that row.
            database.execSQL("DROP TABLE IF EXISTS 'emoticon_info'");
            database.execSQL("DROP TABLE IF EXISTS 'emoticon_set'");

            database.execSQL("CREATE TABLE IF NOT EXISTS 'emoticon_info' (" +
                    "'id' INTEGER NOT NULL, " +
                    "'isDefault' INTEGER NOT NULL, " +
                    "'emoticonRes' TEXT, " +
                    "PRIMARY KEY('id')" +
                    ")");

            database.execSQL("CREATE TABLE IF NOT EXISTS 'emoticon_set' (" +
                    "'infoId' INTEGER NOT NULL, " +
                    "'orderIdx' INTEGER NOT NULL, " +
                    "'id' TEXT NOT NULL, " +
                    "'emoticonRes' TEXT, " +
                    "'timestamp' INTEGER NOT NULL, " +
                    "PRIMARY KEY('infoId', 'orderIdx')" +
                    ")");
        }
    };

    public static final Migration MIGRATION_13_14 = new Migration(13, 14) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Location fields are kept as text, defaulting to an empty string, rather than as
            // numeric columns.
            database.execSQL("ALTER TABLE 'feedupload_info' ADD COLUMN 'latitude' TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE 'feedupload_info' ADD COLUMN 'longitude' TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE 'feedupload_info' ADD COLUMN 'address' TEXT DEFAULT ''");
        }
    };

    public static final Migration MIGRATION_14_15 = new Migration(14, 15) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Tags live in one TEXT value per row, empty by default.
            database.execSQL("ALTER TABLE 'feedupload_info' ADD COLUMN 'hash_tag_list' TEXT DEFAULT ''");
        }
    };

    public static final Migration MIGRATION_15_16 = new Migration(15 , 16) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // SQLite table names are case-insensitive, so this is the same table that 13→14 and
            // 14→15 altered as 'feedupload_info'. Dropping it discards every stored upload row.
            // The recreated table already carries latitude, longitude, address and hash_tag_list.
            database.execSQL("DROP TABLE IF EXISTS 'feedUpload_info'");
            // id is the primary key. Most text columns default to an empty string, while the
            // result, retry, open_degree and category integers are NOT NULL DEFAULT 0.
            database.execSQL("CREATE TABLE IF NOT EXISTS 'feedUpload_info' (" +
                    "'id' INTEGER NOT NULL, " +
                    "'unique_key' TEXT DEFAULT '', " +
                    "'reg_time_stamp' TEXT DEFAULT '',"+
                    "'content' TEXT DEFAULT '', " +
                    "'chat_room_idx' TEXT DEFAULT '', " +
                    "'image_info_list' TEXT DEFAULT '', " +
                    "'hash_tag_list' TEXT DEFAULT '', "+
                    "'latitude' TEXT DEFAULT '', "+
                    "'longitude' TEXT DEFAULT '', "+
                    "'address' TEXT DEFAULT '',"+
                    "'open_degree' INTEGER NOT NULL DEFAULT 0, " +
                    "'is_mine' TEXT DEFAULT '', " +
                    "'final_upload_result' INTEGER NOT NULL DEFAULT 0,"+
                    "'final_image_upload_result' INTEGER NOT NULL DEFAULT 0, " +
                    "'retry_count' INTEGER NOT NULL DEFAULT 0, " +
                    "'feed_upload_result_idx' TEXT DEFAULT '',"+
                    "'feed_upload_result_link' TEXT DEFAULT '', " +
                    "'category_idx' INTEGER NOT NULL DEFAULT 0, " +
                    "'place' TEXT DEFAULT '', " +
                    "'sales_start' TEXT DEFAULT '',"+
                    "'sales_end' TEXT DEFAULT '', "+
                    "'place_tel' TEXT DEFAULT '', "+
                    "'place_etc' TEXT DEFAULT '', "+
                    "PRIMARY KEY('id')" +
                    ")");
        }
    };
}
