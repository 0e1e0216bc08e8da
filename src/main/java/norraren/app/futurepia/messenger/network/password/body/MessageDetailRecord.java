package norraren.app.futurepia.messenger.network.password.body;

/**
 * Holds sender and media details for a message in four strings and six ints, with one setter and
 * getter per field; only those ten values can be read back.
 */
public class MessageDetailRecord {
    /**
     * Strings start null; mediaUrl and thumbnailUrl are stored separately, so either may be set
     * without the other.
     */
    private String senderId, senderName, mediaUrl, thumbnailUrl;
    /**
     * Ints start at 0, so an unset width, height or duration reads back as 0 rather than
     * signalling that it is absent.
     */
    private int replyCount, rotation, quality, duration, height, width;

    public String getThumbnailUrl() { return thumbnailUrl; }
    public String getSenderName() { return senderName; }
    public int getWidth() { return width; }
    public String getSenderId() { return senderId; }
    public String getMediaUrl() { return mediaUrl; }
    public int getHeight() { return height; }
    public int getQuality() { return quality; }
    public int getDuration() { return duration; }
    public int getRotation() { return rotation; }
    public int getReplyCount() { return replyCount; }

    public void setThumbnailUrl(String v) { thumbnailUrl = v; }
    /**
     * Accepts the value and discards it, as ignoreText, ignoreStamp and ignoreCount also do. No
     * field keeps it, so no getter returns it.
     */
    public void ignoreNote(String v) {}
    public void setSenderName(String v) { senderName = v; }
    public void setWidth(int v) { width = v; }
    public void setSenderId(String v) { senderId = v; }
    public void ignoreText(String v) {}
    public void setMediaUrl(String v) { mediaUrl = v; }
    public void setHeight(int v) { height = v; }
    public void setQuality(int v) { quality = v; }
    public void setDuration(int v) { duration = v; }
    public void setRotation(int v) { rotation = v; }
    public void ignoreStamp(long v) {}
    public void ignoreCount(int v) {}
    public void setReplyCount(int v) { replyCount = v; }
}
