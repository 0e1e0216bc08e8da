/*
 * Declares lookup, save and delete of a chat room's last-read index, keyed by room index.
 */
package norraren.app.futurepia.messenger.database;

import norraren.app.futurepia.messenger.chat.ChatLastRead;

public interface ChatLastReadDao {
    ChatLastRead findByChatRoom(int chatRoomIdx);
    long insert(ChatLastRead chatLastRead);
    int deleteByChatRoom(int chatRoomIdx);
}
