/*
 * Mutable holder of a page's name, total, index, path, active flag and size; each field has a
 * plain getter and setter, with no validation or derived values.
 */
package norraren.app.futurepia.messenger.cache.model;

public class PageInfo {
    private String name;
    private int total;
    private int index;
    private String path;
    /**
     * Stays false until setActive is called, as boolean fields default to false.
     */
    private boolean active;
    private int size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
