/*
 * Callbacks reporting a feed item removed, edited with a Deal, or liked, by feed index and adapter
 * position.
 */
package norraren.app.futurepia.messenger.feed.handler;

import norraren.app.futurepia.messenger.model2.Deal;

public interface FeedItemListener {
    void onFeedRemoved(int feedIdx, int adapterPosition);
    void onFeedEdited(int feedIdx, int adapterPosition, Deal fild);
    void onFeedLiked(int adapterPosition, int feedIdx);
}
