/*
 * Declares how a chat room's last saved input is saved, read and deleted, keyed by room index.
 */
package norraren.app.futurepia.messenger.database;

import norraren.app.futurepia.messenger.chat.ChatLastInput;

public interface ChatLastInputDao {
    int deleteByChatRoom(int chatRoomIdx);
    long insert(ChatLastInput chatLastInput);
    ChatLastInput findByChatRoom(int chatRoomIdx);
}
