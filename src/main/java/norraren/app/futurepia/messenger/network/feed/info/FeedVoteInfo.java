package norraren.app.futurepia.messenger.network.feed.info;

/**
 * The vote as FeedVoteHandler builds it; voteFeed takes it as a VoteFeedRequest.
 */
public class FeedVoteInfo extends VoteFeedRequest {
    public FeedVoteInfo(String key, int feedIdx) {
        super(key, feedIdx);
    }
}
