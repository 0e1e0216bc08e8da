/*
 * Enumerates twelve feed-list request kinds as bare constants with no fields or methods; ordinals
 * follow declaration order, so inserting a constant shifts every later ordinal.
 */
package norraren.app.futurepia.messenger.game.api;

public enum FeedListApi {

    API_FEED_LIST_GET_BEST_FEED,
    API_FEED_LIST_GET_CHAT_ROOM_FEED,
    API_FEED_LIST_GET_CONTEST_FEED,
    API_FEED_LIST_GET_FEED_BY_USER_IDX,
    API_FEED_LIST_GET_FOLLOW_FEED,
    API_FEED_LIST_GET_MINE_FEED,
    API_FEED_LIST_GET_MINE_FEED_MAP,
    API_FEED_LIST_GET_MINE_FEED_PARTICIPATE_MAP,
    API_FEED_LIST_GET_MY_FEED_SCRAP,
    API_FEED_LIST_GET_NOTICE_FEED,
    API_FEED_LIST_GET_POPULAR_FEED,
    API_FEED_LIST_GET_RECOMMEND_FEED
}
