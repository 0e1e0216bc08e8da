/*
 * Groups one MediaItem, one FileStats and one ChannelInfo into a single holder. Each slot starts
 * null and changes only through its setter, so callers must null-check what every getter returns.
 */
package norraren.app.futurepia.messenger.model3;

public class ItemBundle {

    private MediaItem item;
    private FileStats info;
    private ChannelInfo detail;

    public ItemBundle() {

    }

    public MediaItem getItem() {
        return item;
    }

    public FileStats getInfo() {
        return info;
    }

    public ChannelInfo getDetail() {
        return detail;
    }

    public void setItem(MediaItem item) {
        this.item = item;
    }

    public void setInfo(FileStats info) {
        this.info = info;
    }

    public void setDetail(ChannelInfo detail) {
        this.detail = detail;
    }
}
