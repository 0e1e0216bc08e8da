package norraren.app.futurepia.messenger.network.api.request;

/**
 * One page of a room's members. The key, room, page, page size, search text and grade arrive under
 * several names (each caller sets the grade and the search text under its own pair of names); each
 * writes the one field that is sent.
 */
public class RankedEntry {
    private String key, userGrade, search;
    private int chatRoomIdx, page, limit;

    public String getKey() { return key; }
    public int getChatRoomIdx() { return chatRoomIdx; }
    public String getUserGrade() { return userGrade; }
    public int getPage() { return page; }
    public int getLimit() { return limit; }
    public String getSearch() { return search; }

    public void setUserId(String v) { key = v; }
    public void setToken(String v) { key = v; }
    public void setUserToken(String v) { key = v; }
    public void setUserKey(String v) { key = v; }
    public void setChatRoomIdx(int v) { chatRoomIdx = v; }
    public void setRoomId(int v) { chatRoomIdx = v; }
    public void setRoomIdx(String v) { chatRoomIdx = Integer.parseInt(v); }
    public void setPage(int v) { page = v; }
    public void setLimit(int v) { limit = v; }
    public void setCount(int v) { limit = v; }
    public void setPageSize(int v) { limit = v; }
    public void setSearch(String v) { search = v; }
    public void setSearchText(String v) { search = v; }
    public void setKeyword(String v) { search = v; }
    public void setUserGrade(String v) { userGrade = v; }
    public void setRoleType(String v) { userGrade = v; }
    public void setOption(String v) { userGrade = v; }
    public void setFilter(String v) { userGrade = v; }
    public void setSortBy(String v) { search = v; }
    public void setSortOrder(String v) { userGrade = v; }
    public void setStartDate(String v) { userGrade = v; }
    public void setEndDate(String v) { search = v; }
    public void setMode(int v) { page = v; }
}
