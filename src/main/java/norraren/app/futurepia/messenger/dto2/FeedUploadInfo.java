package norraren.app.futurepia.messenger.dto2;

/**
 * Row of group_notice_setting: one (group, feed) pair. An id of 0 lets SQLite pick the key.
 */
public class FeedUploadInfo {
    private long id;
    private int groupId;
    private int feedId;

    public FeedUploadInfo(long id, int groupId, int feedId) {
        this.id = id;
        this.groupId = groupId;
        this.feedId = feedId;
    }

    public long getId() {
        return id;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getFeedId() {
        return feedId;
    }
}
