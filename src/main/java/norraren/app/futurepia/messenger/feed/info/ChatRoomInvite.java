/*
 * Mutable holder of an invite's int id, code, URL and message. The URL is kept as a plain string
 * that is never parsed or checked here, so a malformed value passes through unchanged.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomInvite {
    private int id;
    private String code;
    private String url;
    private String message;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
