/*
 * Holds four strings with no checks. key has two setters, and printIdx is kept as text.
 */
package norraren.app.futurepia.messenger.api.user.request;

/**
 * Values that UserManager.updateFootPrint sends as "key", "print_idx", "content" and "secret".
 */
public class ChatRoomInfo {

    private String key;
    /**
     * Kept as text; it is never parsed here.
     */
    private String printIdx;
    private String content;
    private String secret;

    public String getKey() {
        return key;
    }

    public String getPrintIdx() {
        return printIdx;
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
     * Writes key just as setKey does; the last call wins.
     */
    public void setToken(String key) {
        this.key = key;
    }

    public void setPrintIdx(String printIdx) {
        this.printIdx = printIdx;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
