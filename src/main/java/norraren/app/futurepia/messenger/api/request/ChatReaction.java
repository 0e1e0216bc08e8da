/*
 * A paging request that holds key as a string and page, limit and userIdx as ints. Unset ints read
 * back as 0, so a caller that forgets setPage or setLimit sends 0. setCount is an alias of
 * setLimit, and setTargetUserIdx is an alias of setUserIdx.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.getFollowerList sends as "key", "page", "limit" and "user_idx".
 */
public class ChatReaction {

    private String key;
    /**
     * No range check is made here, so a zero or negative page passes through as given.
     */
    private int page;
    private int limit;
    private int userIdx;

    public String getKey() {
        return key;
    }

    public int getPage() {
        return page;
    }

    public int getLimit() {
        return limit;
    }

    public int getUserIdx() {
        return userIdx;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUserKey(String key) {
        this.key = key;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setCount(int limit) {
        this.limit = limit;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public void setTargetUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }
}
