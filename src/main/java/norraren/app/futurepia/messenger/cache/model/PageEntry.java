/*
 * Mutable holder of one page's offset, item count, url and title, with a plain getter and setter
 * per field and no checks.
 */
package norraren.app.futurepia.messenger.cache.model;

public class PageEntry {
    /**
     * The ints stay 0 and the strings null until their setters run.
     */
    private int offset;
    private int count;
    private String url;
    private String title;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
