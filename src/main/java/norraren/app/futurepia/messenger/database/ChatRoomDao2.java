/*
 * Declares storage operations for ChatRoomSettings: insert and update, lookups by room and user
 * index or by timestamp, and deletes by room index or by timestamp.
 */
package norraren.app.futurepia.messenger.database;

import java.util.List;

import norraren.app.futurepia.messenger.chat.ChatRoomSettings;

public interface ChatRoomDao2 {

    long insert(ChatRoomSettings setting);

    int update(ChatRoomSettings setting);

    ChatRoomSettings findByIds(int roomIdx, int userIdx);

    ChatRoomSettings findByTimestamp(long regDate);

    int deleteById(int roomIdx);

    int deleteByTimestamp(long regDate);

    List<ChatRoomSettings> findAllByIds(int idRoom, int idUser);
}
