/*
 * Holds three message counts (text, image and media) as plain ints starting at 0. Callers set each
 * total directly, and no method here adds them up or checks them.
 */
package norraren.app.futurepia.messenger.chat;

public class MessageStats {
    private int textCount;
    private int imageCount;
    private int mediaCount;

    public int getTextCount() {
        return textCount;
    }

    public int getImageCount() {
        return imageCount;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    public void setTextCount(int textCount) {
        this.textCount = textCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }
}
