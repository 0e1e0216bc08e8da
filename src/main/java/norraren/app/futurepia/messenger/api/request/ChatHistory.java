package norraren.app.futurepia.messenger.api.request;

import java.util.List;

/**
 * Values that UserManager.getUserByIdxs sends: "key", and the indexes together as one JSON
 * array under "user_idx".
 */
public class ChatHistory {

    private String key;
    private List<String> idxs;

    public String getKey() {
        return key;
    }

    public List<String> getIdxs() {
        return idxs;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setIdxs(List<String> idxs) {
        this.idxs = idxs;
    }

    public void setUserIdxs(List<String> idxs) {
        this.idxs = idxs;
    }
}
