/*
 * Room DAO over chat_write_info rows mapped to ChatDetail. Inserts replace a row on key conflict.
 * Reads come by room, by send status, or as a single latest or first row. Updates and deletes
 * report how many rows they touched.
 */
package norraren.app.futurepia.messenger.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import norraren.app.futurepia.messenger.dto2.ChatDetail;

import java.util.List;

@Dao
public interface ChatWriteDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)//충돌발생시 기존데이터 대체하여 등록
    long insertChatWriteInfo(ChatDetail message);

    @Query("SELECT * FROM chat_write_info ORDER BY sendStatus ASC")
    List<ChatDetail> getAllChatWriteInfos();

    /**
     * 해당 방에 저장되어 있는 chat write Info 가 있는지 여부를 반환 (0이면 없음, 1 이상이면 있음)
     */
    @Query("SELECT count(*) FROM chat_write_info WHERE chatRoomIdx = :roomIdx")
    int countChatWriteInfosByRoom(int roomIdx);

    @Query("SELECT * FROM chat_write_info WHERE chatRoomIdx = :roomIdx ORDER BY id ASC")
    List<ChatDetail> getChatWriteInfosByRoom(int roomIdx);

    /**
     * Returns rows whose sendStatus is 0 or 1, oldest id first; any other status value is left
     * out.
     */
    @Query("SELECT * FROM chat_write_info WHERE sendStatus = 0 OR sendStatus = 1 ORDER BY id ASC")
    List<ChatDetail> getPendingChatWriteInfos();

//    가장 최근 저장된 하나의 데이터를 가져옴
    @Query("SELECT * FROM chat_write_info ORDER BY id DESC LIMIT 1")
    ChatDetail getLatestChatWriteInfo();

    /**
     * With no ORDER BY, SQLite decides which row comes back; an empty table gives null.
     */
    @Query("SELECT * FROM chat_write_info LIMIT 1")
   ChatDetail getFirstChatWriteInfo();

    @Delete
    int deleteChatWriteInfo(ChatDetail message);

    /**
     * No WHERE clause, so every row gets the given status; the return value is the number of rows
     * changed.
     */
    @Query("UPDATE chat_write_info SET sendStatus = :sendStatus")
    int updateSendStatus(int sendStatus);

    @Query("DELETE FROM chat_write_info WHERE id = :id")
    int deleteChatWriteInfoById(int id);

    @Query("UPDATE chat_write_info SET originChatImage=:imgUrl, originMessage=:message WHERE id = :id")
    int updateChatWriteInfoFields(int id, String imgUrl, String message);
}
