/*
 * Callbacks through which the member list reports follow changes and the updated feed preview to
 * its host.
 */
package norraren.app.futurepia.messenger.feed.comment;

import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.util.FeedTypes;

public interface FeedMemberListener {

    void onFollowChanged(FeedTypes.ActivityType feedTabType, int userIdx, boolean isFollowing);
    void onFeedUpdated(FeedTypes.ActivityType feedTabType, MessageDetail updatedFeedInfo);
}
