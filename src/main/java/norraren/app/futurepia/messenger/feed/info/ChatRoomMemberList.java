/*
 * Mutable page of RecentCriteria members with a tag, a level and paging counts. tag has only a
 * setter, while myUpState and downCount have only getters, so within this class they stay null and
 * 0.
 */
package norraren.app.futurepia.messenger.feed.info;

import java.util.*;
import norraren.app.futurepia.messenger.model.media.RecentCriteria;

public class ChatRoomMemberList {
    private String tag;
    private int total;
    private int page;
    private int level;
    private int size;
    private List<RecentCriteria> members;
    private String myUpState;
    private int downCount;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public List<RecentCriteria> getMembers() {
        return members;
    }

    public void setMembers(List<RecentCriteria> members) {
        this.members = members;
    }

    public String getMyUpState() {
        return myUpState;
    }

    /**
     * Reads page, so setPage(2) makes both getPage and getUpCount return 2; getDailyUpCount below
     * tracks setTotal in the same way.
     */
    public int getUpCount() {
        return page;
    }

    public int getDownCount() {
        return downCount;
    }

    public int getDailyUpCount() {
        return total;
    }
}
