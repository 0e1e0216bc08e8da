/*
 * A mutable holder of three strings. Two of them can each be filled through two different setters
 * that write the same field.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.removeProfileImage sends as "key", "file_type" and "unique_id".
 */
public class ChatToken {

    private String key;
    private String fileType;
    private String uniqueId;

    public String getKey() {
        return key;
    }

    public String getFileType() {
        return fileType;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Writes key just as setKey does; the last call made decides the value.
     */
    public void setToken(String key) {
        this.key = key;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * Writes fileType just as setFileType does.
     */
    public void setType(String fileType) {
        this.fileType = fileType;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
