/*
 * Holds the session key and the index of the voted feed, fixed by the constructor, which takes the
 * key first.
 */
package norraren.app.futurepia.messenger.network.feed.info;

/**
 * A vote for one feed.
 */
public class VoteFeedRequest {
    private int feedIdx;
    private String key;

    public VoteFeedRequest(String key, int feedIdx) {
        this.key = key;
        this.feedIdx = feedIdx;
    }

    public int getFeedIdx() { return feedIdx; }
    public String getKey() { return key; }
}
