package norraren.app.futurepia.messenger.game.params;

/**
 * Paging input of key, last index and page number, which defaults to 0 if unset.
 */
public class PagedParams {

    private String key;
    private String lastIdx;
    private int page;

    public String getKey() {
        return key;
    }

    public String getLastIdx() {
        return lastIdx;
    }

    public int getPage() {
        return page;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLastIdx(String lastIdx) {
        this.lastIdx = lastIdx;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
