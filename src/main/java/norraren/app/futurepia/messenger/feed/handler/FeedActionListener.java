/*
 * Callback told a feed index and parent index once an action finishes.
 */
package norraren.app.futurepia.messenger.feed.handler;

public interface FeedActionListener {
    void onFeedAction(int feedIndex, int parentIndex);
}
