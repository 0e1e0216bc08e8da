package norraren.app.futurepia.messenger.cache.request;

/**
 * Search server calls. ApiUrlBuilder reads searchMethods by ordinal(), so the declaration order
 * must match that array entry for entry.
 */
public enum SearchApi {
    API_GET_REALTIME_HASHTAG,
    API_GET_RECOMMEND_HASHTAG,
    API_MAIN_CHAT_ROOM_SEARCH,
    API_MAIN_FEED_SEARCH,
    API_MAIN_SEARCH,
    API_MAIN_USER_SEARCH,
    API_SEARCH_CHAT_ROOM_BY_HASHTAG,
    API_SEARCH_FEED_BY_HASHTAG,
    API_SEARCH_FORK,
    API_SEARCH_FORK_BY_HASHTAG,
    API_TOTAL_HASHTAG_SEARCH
}
