/*
 * Room DAO for emoticon_info rows, mapped to Conversation, and emoticon_set rows, mapped to
 * Message2; EmoticonDaoImpl carries out each query. Sets with infoId 0 form a group that
 * countDefaultEmoticonSets and deleteOldestEmoticonSet act on and that getEmoticonSetById skips.
 */
package norraren.app.futurepia.messenger.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import norraren.app.futurepia.messenger.data.emoticon.Conversation;
import norraren.app.futurepia.messenger.data.emoticon.Message2;

import java.util.List;

@Dao
public interface EmoticonDao {
    /**
     * 포티콘 정보 목록
     */
    @Query("SELECT * FROM emoticon_info ORDER BY id ASC")
    List<Conversation> getEmoticonInfoList();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertEmoticonInfos(Conversation... infos);

    @Query("DELETE FROM emoticon_set")
    int deleteAllEmoticonSets();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertEmoticonSets(Message2... infos);

    @Query("SELECT * FROM emoticon_set WHERE infoId = :infoId ORDER BY orderIdx ASC")
    List<Message2> getEmoticonSetsByInfoId(int infoId);

    @Query("SELECT COUNT(*) FROM emoticon_set WHERE infoId = 0")
    int countDefaultEmoticonSets();

    @Query("SELECT * FROM emoticon_set WHERE infoId = :infoId ORDER BY timestamp DESC")
    List<Message2> getEmoticonSetsByInfoIdOrderedByTime(int infoId);

    /**
     * Rows with infoId 0 never match. If several other rows share the id, the first one read is
     * returned, and null if none match.
     */
    @Query("SELECT * FROM emoticon_set WHERE id = :id AND NOT infoId = 0")
    Message2 getEmoticonSetById(String id);

    /**
     * REPLACE means a set with an existing (infoId, orderIdx) key overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertEmoticonSet(Message2 info);

    /**
     * 오래된 포티콘 삭제
     */
    @Query("DELETE FROM emoticon_set WHERE infoId = 0 AND timestamp = (SELECT MIN(timestamp) FROM emoticon_set WHERE infoId = 0)")
    int deleteOldestEmoticonSet();

    /**
     * 포티콘 정보 개수 반환
     */
    @Query("SELECT COUNT(*) FROM emoticon_info")
    int countEmoticonInfos();
}
