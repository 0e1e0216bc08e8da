/*
 * Mutable request for one page of a user's feeds: page, count and last index select the page, and
 * detail is a flag; each setter overwrites only its own field.
 */
package norraren.app.futurepia.messenger.network.feedlist.data;

/**
 * One page of a user's feeds.
 */
public class FeedListRequest {
    private String key, userIdx;
    private int page, count, lastIdx;
    private boolean detail;

    public String getKey() { return key; }
    public int getPage() { return page; }
    public int getCount() { return count; }
    public String getUserIdx() { return userIdx; }
    public int getLastIdx() { return lastIdx; }
    public boolean isDetail() { return detail; }

    /**
     * The access token goes into the session key field, which getKey returns.
     */
    public void setAccessToken(String v) { key = v; }
    public void setPage(int v) { page = v; }
    public void setCount(int v) { count = v; }
    public void setUserIdx(String v) { userIdx = v; }
    public void setLastIdx(int v) { lastIdx = v; }
    public void setDetail(boolean v) { detail = v; }
}
