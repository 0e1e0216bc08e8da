/*
 * Holds an int index and a category string. getName, getLabel and getTitle all return the same
 * category, and getId and getCode both return the index.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ReportCategory {
    private int idx;
    private String category;

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return category;
    }

    /**
     * Boxes idx, so the result is never null.
     */
    public Integer getId() {
        return idx;
    }

    public int getCode() {
        return idx;
    }

    public String getLabel() {
        return category;
    }

    public String getTitle() {
        return category;
    }
}
