/*
 * Holds details of one file: title, duration, size, name, URL, MIME type, thumbnail URL and
 * checksum. Each field has a getter and a setter that store values without checks.
 */
package norraren.app.futurepia.messenger.file;

public class FileInfo {
    private String title;
    private int duration;
    /**
     * fileSize is a long, so sizes past Integer.MAX_VALUE (2,147,483,647) fit, while duration is
     * an int.
     */
    private long fileSize;
    private String fileName;
    private String url;
    private String mimeType;
    private String thumbnailUrl;
    /**
     * checksum is stored as given; nothing here computes it or checks it against the file.
     */
    private String checksum;

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setMetadata(String metadata) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setExtraInfo(String extra) {
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
