/*
 * Mutable bean holding per-item counters for likes, scraps and replies, plus a rank, a total and a
 * text label. Each field has one getter and one setter, and nothing is derived or validated. The
 * ints default to 0 and the label to null until set, so a reader cannot tell an unset counter from
 * a real zero.
 */
package norraren.app.futurepia.messenger.feed.info;

public class FeedStats {
    private int likeCount;
    private String label;
    private int scrapCount;
    private int replyCount;
    private int rank;
    private int total;

    public int getLikeCount() {
        return likeCount;
    }

    public String getLabel() {
        return label;
    }

    public int getScrapCount() {
        return scrapCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getRank() {
        return rank;
    }

    public int getTotal() {
        return total;
    }


    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setScrapCount(int scrapCount) {
        this.scrapCount = scrapCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
