package norraren.app.futurepia.messenger.network.feed.param;

import norraren.app.futurepia.messenger.network.feed.info.DeleteFeedRequest;

/**
 * The delete request as FeedDetailActivity builds it; deleteFeed takes it as a DeleteFeedRequest.
 */
public class DeleteFeedParam extends DeleteFeedRequest {
}
