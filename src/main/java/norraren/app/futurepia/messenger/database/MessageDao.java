/*
 * Declares ChatMessage storage operations: paged listing, per-room counts and lookups, keyword
 * search, batch insert and delete, and counts over date or index ranges. Three methods return
 * LiveData, so callers can observe a count instead of polling for it.
 */
package norraren.app.futurepia.messenger.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import norraren.app.futurepia.messenger.chat.ChatMessage;

public interface MessageDao {

    List<ChatMessage> listPage(int limit, int offset);

    LiveData<Integer> observeAll();

    int countAll();

    int countByRoom(int roomIdx);

    /**
     * The arguments here are offset then limit, the reverse of listPage, which takes limit then
     * offset.
     */
    List<ChatMessage> getPage(int roomIdx, int offset, int limit);

    ChatMessage findAt(int roomIdx, int messageIdx);

    ChatMessage findById(int messageIdx);

    List<ChatMessage> findByKeyword(int roomIdx, String keyword);

    List<ChatMessage> searchInRoom(int roomIdx, String keyword);

    long[] insertMessages(ChatMessage... messages);

    int update(ChatMessage message);

    int countOlder(int decDate);

    int countSince(int decDate);

    int countFrom(int messageIdx);

    int countTo(int messageIdx);

    int countRange(int isOpponent, int start, int end, int type);

    int countBetween(int startIdx, int endIdx);

    LiveData<Integer> liveCount();

    LiveData<Integer> liveTotal();

    int deleteMessages(ChatMessage... messages);

    int deleteById(int messageIdx);

}
