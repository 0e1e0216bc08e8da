package norraren.app.futurepia.messenger.network.api.request;

/**
 * updateFeedPrivate's values: position is the room index, width the feed index, height the
 * public flag, caption the reason and alt the session key.
 */
public class ImageLayout {
    private int position, width, height;
    private String caption, alt;

    public int getPosition() { return position; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public String getCaption() { return caption; }
    public String getAlt() { return alt; }

    public void setPosition(int v) { position = v; }
    public void setWidth(int v) { width = v; }
    public void setHeight(int v) { height = v; }
    public void setCaption(String v) { caption = v; }
    public void setAlt(String v) { alt = v; }
}
