/*
 * Declares room-keyed message storage: a batch insert returning a long array, delete-by-room and
 * unread counts returning ints, and a room listing.
 */
package norraren.app.futurepia.messenger.database;

import java.util.List;

import norraren.app.futurepia.messenger.dto2.MessageRecord;

public interface ChatMessageDao {

    long[] insertAll(MessageRecord[] messageRecords);

    int deleteByRoom(int roomId);

    List<MessageRecord> findByRoom(int roomId);

    int countUnread(int roomId, int lastReadMsgId);

}
