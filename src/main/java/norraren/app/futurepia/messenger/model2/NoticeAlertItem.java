/*
 * Mutable holder for one notice: a registration time, a numeric notice index, title and content
 * text, and an attached image described by path, thumbnail, unique id, file name, file index,
 * origin and pixel size. Values arrive through setters on a default-constructed instance, and
 * readers get title and content directly and the image domain and origin through the two image
 * getters.
 */
package norraren.app.futurepia.messenger.model2;

public class NoticeAlertItem {
    private String domain;
    private long regTimestamp;
    private int noticeIdx;
    private String title;
    private String content;
    private String filePath;
    private String thumbnail;
    private String uniqueId;
    /**
     * Height and width are ints that stay 0 until their setters run, so an unset size reads the
     * same as an explicit zero.
     */
    private int imageHeight;
    private String fileName;
    private String fileIdx;
    private String origin;
    private int imageWidth;

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setRegTimestamp(long regTimestamp) {
        this.regTimestamp = regTimestamp;
    }

    public void setNoticeIdx(int noticeIdx) {
        this.noticeIdx = noticeIdx;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileIdx(String fileIdx) {
        this.fileIdx = fileIdx;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    /**
     * Returns the field written by setDomain under an image-specific name; no separate image
     * domain is stored.
     */
    public String getImageDomain() {
        return domain;
    }

    /**
     * Returns the value stored by setOrigin.
     */
    public String getImageOrigin() {
        return origin;
    }
}
