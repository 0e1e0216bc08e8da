package norraren.app.futurepia.messenger.data.ad;

public class FileInfo {
    private String fileName;
    private String mimeType;
    private String thumbnailUrl;
    private String url;
    private String extraInfo;
    private long fileSize;
    private int duration;
    private String title;
    private String checksum;
    private String metadata;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }
}
