package norraren.app.futurepia.messenger.api.request;

/**
 * Values for UserManager.registerProfileImage: "key", and the file at filePath, uploaded as
 * the "user_profile_img" part.
 */
public class ProfileImageUploadRequest {

    private String key;
    private String filePath;

    public String getKey() {
        return key;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setToken(String key) {
        this.key = key;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
