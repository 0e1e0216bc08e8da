/*
 * Holder for a profile image record (origin, thumbnail, unique id, file name, indexes and dates)
 * with a getter for each field. Only three fields can be set here, each through a setter whose
 * name differs from the field it writes; the others keep their defaults of null or 0.
 */
package norraren.app.futurepia.messenger.model2;

public class ProfileInfo {
    private String origin;
    private String thumbnail;
    private String uniqueId;
    private String fileName;
    private int idx;
    private String date;
    private String imageName;
    private int imageIdx;
    private String regDate;

    /**
     * Writes thumbnail, so getThumbnail returns what is passed here.
     */
    public void setNickname(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Writes uniqueId, read back by getUniqueId.
     */
    public void setAvatarUrl(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Writes origin, read back by getOrigin.
     */
    public void setStatusMessage(String origin) {
        this.origin = origin;
    }

    public String getOrigin() {
        return origin;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getFileName() {
        return fileName;
    }

    public int getIdx() {
        return idx;
    }

    public String getDate() {
        return date;
    }

    public String getImageName() {
        return imageName;
    }

    public int getImageIdx() {
        return imageIdx;
    }

    public String getRegDate() {
        return regDate;
    }
}
