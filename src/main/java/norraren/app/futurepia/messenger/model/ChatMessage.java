/*
 * Collects content, subject, timestamp, status and type for a message through setters only. This
 * class declares no getters, so values written here are not read back within it.
 */
package norraren.app.futurepia.messenger.model;

public class ChatMessage {
    private String content;
    private String subject;
    private String timestamp;
    private int status;
    private int type;

    public void setContent(String content) {
        this.content = content;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }
}
