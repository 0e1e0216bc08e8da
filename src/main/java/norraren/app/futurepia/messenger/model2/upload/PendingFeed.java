/*
 * Seven string values readable only through getters. There is no setter or constructor here, so
 * the class never assigns any of them itself.
 */
package norraren.app.futurepia.messenger.model2.upload;

public class PendingFeed {
    private String uploaded;
    private String content;
    private String regDate;
    /**
     * imageJson and tagJson are stored as plain text, and nothing here parses them as JSON.
     */
    private String imageJson;
    private String tagJson;
    private String uploadKey;
    private String location;

    public String getUploaded() {
        return uploaded;
    }

    public String getContent() {
        return content;
    }

    public String getRegDate() {
        return regDate;
    }

    public String getImageJson() {
        return imageJson;
    }

    public String getTagJson() {
        return tagJson;
    }

    public String getUploadKey() {
        return uploadKey;
    }

    public String getLocation() {
        return location;
    }
}
