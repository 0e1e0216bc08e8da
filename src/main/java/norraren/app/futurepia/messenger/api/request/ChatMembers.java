package norraren.app.futurepia.messenger.api.request;

import java.util.List;

/**
 * Values that UserManager.setMyHashTag sends: "key", and the tags together as one JSON array
 * under "hashtag".
 */
public class ChatMembers {

    private String key;
    private List<String> hashTags;

    public String getKey() {
        return key;
    }

    public List<String> getHashTags() {
        return hashTags;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUserKey(String key) {
        this.key = key;
    }

    public void setHashTags(List<String> hashTags) {
        this.hashTags = hashTags;
    }

    public void setHashTagList(List<String> hashTags) {
        this.hashTags = hashTags;
    }
}
