/*
 * Holds description, label and tag strings plus numbers: long total and count, and int retryCount,
 * height, width, level, priority, sortOrder and maxRetry. Only total, count and level can be read
 * back; the rest are set but this class exposes no getter for them.
 */
package norraren.app.futurepia.messenger.model2;

public class Counter {
    private String description;
    /**
     * total and count are long, so they can exceed the int range of the other numbers; nothing
     * here keeps count within total.
     */
    private long total;
    private int retryCount;
    private int height;
    private long count;
    private int width;
    private int level;
    private int priority;
    private String label;
    private int sortOrder;
    /**
     * Setting maxRetry does not limit retryCount; the two are stored independently.
     */
    private int maxRetry;
    private String tag;

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
