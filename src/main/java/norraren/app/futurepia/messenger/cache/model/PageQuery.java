package norraren.app.futurepia.messenger.cache.model;

public class PageQuery {
    private String keyword;
    private int userType;
    private int searchScope;
    private int chatRoomType;
    private int feedType;
    private int pageIndex;
    private int pageSize;
    private int sortType;
    private int filterType;
    private String token;
    private String key;
    private String search;
    private int userPage;
    private int userLimit;
    private int feedPage;
    private int feedLimit;
    private int chatRoomPage;
    private int chatRoomLimit;
    private int forkPage;
    private int forkLimit;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setSearchScope(int searchScope) {
        this.searchScope = searchScope;
    }

    public void setChatRoomType(int chatRoomType) {
        this.chatRoomType = chatRoomType;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public void setToken(String token) {
        this.token = token;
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
