/*
 * A mutable holder of four strings with no checks. key and toUserIdx each have two setters that
 * write the same field. toUserIdx is kept as text, not as a number.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.registerFootPrint sends as "key", "to_user_idx", "content" and "secret".
 */
public class ChatVote {

    private String key;
    private String toUserIdx;
    private String content;
    private String secret;

    public String getKey() {
        return key;
    }

    public String getToUserIdx() {
        return toUserIdx;
    }

    public String getContent() {
        return content;
    }

    public String getSecret() {
        return secret;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Writes key just as setKey does; the last call decides it.
     */
    public void setToken(String key) {
        this.key = key;
    }

    public void setToUserIdx(String toUserIdx) {
        this.toUserIdx = toUserIdx;
    }

    /**
     * Writes toUserIdx just as setToUserIdx does.
     */
    public void setOwnerIdx(String toUserIdx) {
        this.toUserIdx = toUserIdx;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
