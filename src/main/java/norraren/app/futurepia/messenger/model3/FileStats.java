package norraren.app.futurepia.messenger.model3;

/**
 * Only count and timestamp can be read back. Both stay 0 until set.
 */
public class FileStats {
    private int count;
    private long timestamp;

    public FileStats() {

    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCount() {
        return count;
    }

    /**
     * The other setters here take values but keep none of them in a field the getters return.
     */
    public void setOwner(String owner) {

    }

    public void setPath(String path) {

    }

    public void setMimeType(String mimeType) {

    }

    public void setOffset(long offset) {

    }

    public void setSize(long size) {

    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The turn, which the rank info parser keeps in count; the lego list hands it on to the
     * history screen under this name.
     */
    public int getCreateTime() {
        return count;
    }
}
