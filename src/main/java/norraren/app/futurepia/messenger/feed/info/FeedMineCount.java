/*
 * Holds three independent int tallies, mine, participate and result, each defaulting to 0 and
 * replaced whole by its setter. Nothing here sums or checks them, so negative values are kept
 * unchanged.
 */
package norraren.app.futurepia.messenger.feed.info;

public class FeedMineCount {
    private int mineCount;
    private int participateCount;
    private int resultCount;

    public int getMineCount() {
        return mineCount;
    }

    public void setMineCount(int mineCount) {
        this.mineCount = mineCount;
    }

    public int getParticipateCount() {
        return participateCount;
    }

    public void setParticipateCount(int participateCount) {
        this.participateCount = participateCount;
    }

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }
}
