package norraren.app.futurepia.messenger.network.api.request;

import java.util.Set;

import org.json.JSONArray;

/**
 * Opens a chat with the given users. The user set is sent as JSON array text under user_idx.
 */
public class CreateChatRequest {
    private String key, userIdx;

    public CreateChatRequest(String key, Set<String> users) {
        this.key = key;
        this.userIdx = new JSONArray(users).toString();
    }

    public String getKey() { return key; }
    public String getUserIdx() { return userIdx; }
}
