/*
 * A plain mutable holder: each setter stores its value as given, with no check, and each getter
 * returns it unchanged. Numeric fields read 0 and key reads null until they are set.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.getFootPrintList sends as "key", "page", "limit", "user_idx" and
 * "last_idx".
 */
public class ChatTimestamps {

    private String key;
    private int page;
    private long limit;
    private int userIdx;
    private long lastIdx;

    public String getKey() {
        return key;
    }

    public int getPage() {
        return page;
    }

    public long getLimit() {
        return limit;
    }

    public int getUserIdx() {
        return userIdx;
    }

    public long getLastIdx() {
        return lastIdx;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    /**
     * Writes the same field as setLimit, so whichever of the two is called last decides limit.
     */
    public void setCount(long limit) {
        this.limit = limit;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public void setLastIdx(long lastIdx) {
        this.lastIdx = lastIdx;
    }

    /**
     * Writes lastIdx just as setLastIdx does; the later of the two calls wins.
     */
    public void setOffset(long lastIdx) {
        this.lastIdx = lastIdx;
    }
}
