/*
 * Carries search request values that the setters store under fields with other names, so the
 * getters return what was set under a different name. keyword comes back through getSearch, token
 * through getKey, and the eight int setters fill the user, feed, chat room and fork page and limit
 * fields in declaration order.
 */
package norraren.app.futurepia.messenger.cache.model;

public class PageQuery {
    private String key;
    private String search;
    /**
     * The ints stay 0 and the strings null until their setters run.
     */
    private int userPage;
    private int userLimit;
    private int feedPage;
    private int feedLimit;
    private int chatRoomPage;
    private int chatRoomLimit;
    private int forkPage;
    private int forkLimit;

    public void setKeyword(String keyword) {
        this.search = keyword;
    }

    /**
     * Read back through getUserPage. In the same way, setSearchScope is read through getUserLimit,
     * and so on pairwise down to setFilterType and getForkLimit.
     */
    public void setUserType(int userType) {
        this.userPage = userType;
    }

    public void setSearchScope(int searchScope) {
        this.userLimit = searchScope;
    }

    public void setChatRoomType(int chatRoomType) {
        this.feedPage = chatRoomType;
    }

    public void setFeedType(int feedType) {
        this.feedLimit = feedType;
    }

    public void setPageIndex(int pageIndex) {
        this.chatRoomPage = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.chatRoomLimit = pageSize;
    }

    public void setSortType(int sortType) {
        this.forkPage = sortType;
    }

    public void setFilterType(int filterType) {
        this.forkLimit = filterType;
    }

    public void setToken(String token) {
        this.key = token;
    }

    public String getKey() {
        return key;
    }

    public String getSearch() {
        return search;
    }

    public int getUserPage() {
        return userPage;
    }

    public int getUserLimit() {
        return userLimit;
    }

    public int getFeedPage() {
        return feedPage;
    }

    public int getFeedLimit() {
        return feedLimit;
    }

    public int getChatRoomPage() {
        return chatRoomPage;
    }

    public int getChatRoomLimit() {
        return chatRoomLimit;
    }

    public int getForkPage() {
        return forkPage;
    }

    public int getForkLimit() {
        return forkLimit;
    }
}
