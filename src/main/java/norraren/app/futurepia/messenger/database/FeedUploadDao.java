/*
 * Room DAO that stores feed upload rows, replacing on key conflict, and reads them back in pages.
 */
package norraren.app.futurepia.messenger.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import norraren.app.futurepia.messenger.dto2.FeedUploadInfo;

import java.util.List;

@Dao
public interface FeedUploadDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFeedUploadInfo(FeedUploadInfo info);

    /**
     * SQLite reads LIMIT a, b as offset a then count b, so offset 20 and limit 10 return rows
     * 21–30, ordered by reg_time_stamp compared as text.
     */
    @Query("SELECT * FROM feedUpload_info ORDER BY reg_time_stamp ASC LIMIT :offset, :limit")
    List<FeedUploadInfo> getFeedUploadInfos(int offset, int limit);


}
