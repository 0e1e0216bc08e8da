package norraren.app.futurepia.messenger.network.api.request;

/**
 * Recommended rooms of one category. Without a category index the category is 0.
 */
public class KindedText {
    private int categoryIdx, limit;
    private String key;

    public KindedText(int limit, String key) {
        this(0, limit, key);
    }

    public KindedText(int categoryIdx, int limit, String key) {
        this.categoryIdx = categoryIdx;
        this.limit = limit;
        this.key = key;
    }

    public int getCategoryIdx() { return categoryIdx; }
    public int getLimit() { return limit; }
    public String getKey() { return key; }
}
