package norraren.app.futurepia.messenger.api.request;

import java.util.List;

import norraren.app.futurepia.messenger.model.misc.SortKey;

/**
 * Who viewed the user's profile, from getUserViewList: the total and today's view counts and
 * one entry per view.
 */
public class ChatListener {

    private int totalViewCount;
    private int todayViewCount;
    private List<SortKey> viewLogs;

    public int getTotalViewCount() {
        return totalViewCount;
    }

    public int getTodayViewCount() {
        return todayViewCount;
    }

    public List<SortKey> getViewLogs() {
        return viewLogs;
    }

    public void setTotalViewCount(int totalViewCount) {
        this.totalViewCount = totalViewCount;
    }

    public void setTodayViewCount(int todayViewCount) {
        this.todayViewCount = todayViewCount;
    }

    public void setViewLogs(List<SortKey> viewLogs) {
        this.viewLogs = viewLogs;
    }
}
