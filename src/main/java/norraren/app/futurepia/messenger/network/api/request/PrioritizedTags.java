package norraren.app.futurepia.messenger.network.api.request;

import java.util.Set;

import org.json.JSONArray;

/**
 * Users to invite into a room. The user set is sent as JSON array text under user_idx.
 */
public class PrioritizedTags {
    private String key, userIdx;
    private int chatRoomIdx;

    public PrioritizedTags(String key, Set<String> users, int chatRoomIdx) {
        this.key = key;
        this.userIdx = new JSONArray(users).toString();
        this.chatRoomIdx = chatRoomIdx;
    }

    public String getKey() { return key; }
    public String getUserIdx() { return userIdx; }
    public int getChatRoomIdx() { return chatRoomIdx; }
}
