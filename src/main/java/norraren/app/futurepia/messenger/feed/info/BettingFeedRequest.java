/*
 * Holds a bet as values fixed at construction: the constructor takes the key first, then the feed
 * index, the amount and the password, and there are only getters after that, no setters.
 */
package norraren.app.futurepia.messenger.feed.info;

public class BettingFeedRequest {
    private int feedIdx;
    private int amount;
    private String password;
    private String key;

    public BettingFeedRequest(String key, int feedIdx, int amount, String password) {
        this.key = key;
        this.feedIdx = feedIdx;
        this.amount = amount;
        this.password = password;
    }

    public int getFeedIdx() {
        return feedIdx;
    }

    public int getAmount() {
        return amount;
    }

    public String getPassword() {
        return password;
    }

    public String getKey() {
        return key;
    }
}
