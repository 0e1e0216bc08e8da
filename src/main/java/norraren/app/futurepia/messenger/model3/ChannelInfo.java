/*
 * Holds a channel's descriptive text (title, summary, creator, image URL), four long timestamps,
 * three int counters and an enabled flag as plain mutable fields. Each field has one getter and
 * one setter, with no validation and no derived values, and ItemBundle carries an instance as its
 * detail.
 */
package norraren.app.futurepia.messenger.model3;

public class ChannelInfo {

    private String title;
    private String summary;
    private String creator;
    private String imageUrl;

    /**
     * The class attaches no unit or epoch to these four timestamps and never compares them, so a
     * caller can set startTime later than endTime and nothing here will object.
     */
    private long createTime;
    private long startTime;
    private long updateTime;
    private long endTime;

    /**
     * The three counters are independent ints with no bounds; nothing ties rank to total, and an
     * unset counter reads as 0, the same as an explicit zero.
     */
    private int level;
    private int rank;
    private int total;

    private boolean enabled;

    /**
     * Leaves every String null, every number 0 and enabled false, so all values come from the
     * setters.
     */
    public ChannelInfo() {

    }

    public String getCreator() {
        return creator;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getTotal() {
        return total;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getRank() {
        return rank;
    }

    public String getTitle() {
        return title;
    }

    public int getLevel() {
        return level;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
