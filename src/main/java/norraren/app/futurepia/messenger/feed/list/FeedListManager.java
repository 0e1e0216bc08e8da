/*
 * Builds and sends feed-list requests to the server. Each get method follows the same steps: it
 * creates an ApiInfo of type FEED_LIST_API, selects one FeedListApi endpoint, and wraps it in a
 * fresh CmdParam stored in currentRequest. It then copies fields from its argument into named
 * parameters such as "key", "page", "limit" and "last_idx", attaches the callback, and hands the
 * request to a new CmdRequest. Results arrive through the ResponseListener rather than as return
 * values. Which getter feeds which parameter is fixed only by these methods and often doesn't
 * follow the getter's name (for example getTurn is sent as page).
 */
package norraren.app.futurepia.messenger.feed.list;

import org.json.JSONArray;

import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.network.api.request.PagedQuery;
import norraren.app.futurepia.messenger.network.feedlist.data.FeedListRequest;
import norraren.app.futurepia.messenger.feed.info.ChatRoomCounter;
import norraren.app.futurepia.messenger.feed.info.MemberSettings;
import norraren.app.futurepia.messenger.game.api.FeedListApi;
import norraren.app.futurepia.messenger.game.data.GameInfo;
import norraren.app.futurepia.messenger.game.data.PageInfo;
import norraren.app.futurepia.messenger.game.data.RankInfo;
import norraren.app.futurepia.messenger.game.data.RankUser;
import norraren.app.futurepia.messenger.game.data.SessionInfo;
import norraren.app.futurepia.messenger.game.data.TurnInfo;
import norraren.app.futurepia.messenger.util.LogUtils;

// 피드 리스트 가져오기
public class FeedListManager {
    /**
     * Shared by every get method and replaced at the start of each call, so it always holds the
     * latest request built; it is null before the first call. No locking is used.
     */
    private CmdParam currentRequest = null;

    /**
     * Sends key from getName, page from getLevel and limit from getCount; no last_idx is added, so
     * paging relies on the page number alone.
     */
    public void getBestFeed(ChatRoomCounter params, ResponseListener callback) {
        LogUtils.logDebug("FeedListManager", "getBestFeed");
        if (params == null) LogUtils.logDebug("FeedListManager", "reqGetBestFeed is null");

        ApiInfo info = new ApiInfo(ApiInfo.ApiType.FEED_LIST_API);
        info.setFeedListApi(FeedListApi.API_FEED_LIST_GET_BEST_FEED);
        currentRequest = new CmdParam( info );

        currentRequest.addParam("key", params.getName());
        currentRequest.addIntParam("page", params.getLevel());
        currentRequest.addIntParam("limit", params.getCount());
        currentRequest.setListener(callback);
        new CmdRequest().execute( currentRequest );
    }
    /**
     * The only method that sends chat_room_idx. It adds five parameters in total: key,
     * chat_room_idx, page, limit and last_idx.
     */
    public void getChatRoomFeed(PagedQuery params, ResponseListener callback){
        LogUtils.logDebug( "FeedListManager", "getChatRoomFeed" );
        if (params == null) LogUtils.logDebug( "FeedListManager", "reqGetChatRoomFeed is null" );

        ApiInfo info = new ApiInfo( ApiInfo.ApiType.FEED_LIST_API );
        info.setFeedListApi( FeedListApi.API_FEED_LIST_GET_CHAT_ROOM_FEED );
        currentRequest = new CmdParam( info );

        currentRequest.addParam("key", params.getKey());
        currentRequest.addIntParam("chat_room_idx", params.getChatRoomIdx());
        currentRequest.addIntParam("page", params.getPage());
        currentRequest.addIntParam("limit", params.getLimit());
        currentRequest.addIntParam("last_idx", params.getLastIdx());
        currentRequest.setListener( callback );
        new CmdRequest().execute( currentRequest );
    }

    /**
     * Returns the same CmdParam instance that the latest get call passed to CmdRequest.execute, or
     * null if no request has been built yet.
     */
    public CmdParam getCurrentRequest(){
        return this.currentRequest;
    }

    /**
     * Sends the token as key, getUserIdx as page and getSeq as limit; there is no last_idx or
     * other filter.
     */
    public void getContestFeed(SessionInfo sessionInfo, ResponseListener callback) {
        LogUtils.logDebug( "FeedListManager", "getContestFeed" );
        if (sessionInfo == null) LogUtils.logDebug( "FeedListManager", "reqGetContestFeed is null" );
        ApiInfo info = new ApiInfo( ApiInfo.ApiType.FEED_LIST_API );
        info.setFeedListApi( FeedListApi.API_FEED_LIST_GET_CONTEST_FEED );
        currentRequest = new CmdParam( info );
        currentRequest.addParam("key", sessionInfo.getToken());
        currentRequest.addIntParam("page", sessionInfo.getUserIdx());
        currentRequest.addIntParam("limit", sessionInfo.getSeq());
        currentRequest.setListener( callback );
        new CmdRequest().execute( currentRequest );
    }
    /**
     * Sends six parameters: user_idx comes from getTitle and goes through addParam rather than
     * addIntParam, and is_mine is "Y" when isDelFlag is true and "N" otherwise.
     */
    public void getFeedByUserIdx(GameInfo gameInfo, ResponseListener callback) {
        LogUtils.logDebug( "FeedListManager", "reqGetFeedByUserIdx" );
        if (gameInfo == null) LogUtils.logDebug( "FeedListManager", "reqGetFeedByUserIdx is null" );

        ApiInfo info = new ApiInfo( ApiInfo.ApiType.FEED_LIST_API );
        info.setFeedListApi( FeedListApi.API_FEED_LIST_GET_FEED_BY_USER_IDX );
        currentRequest = new CmdParam( info );

        currentRequest.addParam("key", gameInfo.getCode());
        currentRequest.addIntParam("page", gameInfo.getMain());
        currentRequest.addIntParam("limit", gameInfo.getPlayCount());
        currentRequest.addParam("user_idx", gameInfo.getTitle());
        currentRequest.addIntParam("last_idx", gameInfo.getSeq());
        currentRequest.addParam("is_mine", gameInfo.isDelFlag() ? "Y" : "N" );
        currentRequest.setListener( callback );
        new CmdRequest().execute( currentRequest );
    }
    /**
     * The same request as getFeedByUserIdx(GameInfo), built from a FeedListRequest.
     */
    public void getFeedByUserIdx(FeedListRequest request, ResponseListener callback) {
        // Uses the same endpoint and the same six parameter names as the GameInfo overload,
        // mapping getCount to limit and isDetail to is_mine ("Y" for true, "N" for false).
        LogUtils.logDebug( "FeedListManager", "reqGetFeedByUserIdx" );
        ApiInfo info = new ApiInfo( ApiInfo.ApiType.FEED_LIST_API );
        info.setFeedListApi( FeedListApi.API_FEED_LIST_GET_FEED_BY_USER_IDX );
        currentRequest = new CmdParam( info );

        currentRequest.addParam("key", request.getKey());
        currentRequest.addIntParam("page", request.getPage());
        currentRequest.addIntParam("limit", request.getCount());
        currentRequest.addParam("user_idx", request.getUserIdx());
        currentRequest.addIntParam("last_idx", request.getLastIdx());
        currentRequest.addParam("is_mine", request.isDetail() ? "Y" : "N" );
        currentRequest.setListener( callback );
        new CmdRequest().execute( currentRequest );
    }
    /**
     * Sends getGameCode as key, getTurn as page, getStartTimestamp as limit and getEndTimestamp as
     * last_idx.
     */
    public void getFollowFeed(TurnInfo turnInfo, ResponseListener callback) {
        LogUtils.logDebug( "FeedListManager", "getFollowFeed" );
        if (turnInfo == null) LogUtils.logDebug( "FeedListManager", "reqGetFollowFeed is null" );
        ApiInfo info = new ApiInfo( ApiInfo.ApiType.FEED_LIST_API );
        info.setFeedListApi( FeedListApi.API_FEED_LIST_GET_FOLLOW_FEED );

        currentRequest = new CmdParam( info );

        currentRequest.addParam("key", turnInfo.getGameCode());
        currentRequest.addIntParam("page", turnInfo.getTurn());
        currentRequest.addIntParam("limit", turnInfo.getStartTimestamp());
        currentRequest.addIntParam("last_idx", turnInfo.getEndTimestamp());
        currentRequest.setListener( callback );
        new CmdRequest().execute( currentRequest );
    }
    /**
     * Sends the largest set of parameters of any method here: key, page, limit and last_idx
     * always, then coordinates, deadline, hotspot, an optional category list, an optional distance
     * and participate.
     */
    public void getMineFeed(RankInfo reqGetMineFeedParam, ResponseListener callback) {
        LogUtils.logDebug( "FeedListManager", "getMineFeed" );
        if (reqGetMineFeedParam == null) LogUtils.logDebug( "FeedListManager", "reqGetMineFeed is null" );
        ApiInfo info = new ApiInfo( ApiInfo.ApiType.FEED_LIST_API );
        info.setFeedListApi( FeedListApi.API_FEED_LIST_GET_MINE_FEED );

        currentRequest = new CmdParam( info );
        currentRequest.addParam("key", reqGetMineFeedParam.getGameCode());
        currentRequest.addIntParam("page", reqGetMineFeedParam.getTurn());
        currentRequest.addIntParam("limit", reqGetMineFeedParam.getRank());

        currentRequest.addIntParam("last_idx", reqGetMineFeedParam.getPlayCount());
        // A value of exactly 0.0 counts as unset. For example, lat 37.5 with lng 0.0 sends neither
        // coordinate, and any position on the equator or the prime meridian is dropped too.
        double lat = reqGetMineFeedParam.getTotalSnac();
        double lng = reqGetMineFeedParam.getTotalScore();
        // coordinates are sent only when both are set
        if ( lat != 0 && lng != 0) {
            currentRequest.addParam("lat", String.valueOf(lat));
            currentRequest.addParam("lng", String.valueOf(lng));
        }

        // Both are added unconditionally here, even when null or empty, whereas getMineFeedMap
        // adds them only when non-empty.
        currentRequest.addParam("deadline", reqGetMineFeedParam.getStartDate());
        currentRequest.addParam("hotspot", reqGetMineFeedParam.getEndDate());

        // Each element of getUsers is put into a JSONArray in list order, and the array is sent as
        // its JSON text; for example, a two-element list becomes a JSON array text with those two
        // elements. A null or empty list omits mine_category_list entirely.
        if (reqGetMineFeedParam.getUsers() != null && reqGetMineFeedParam.getUsers().size() > 0){
            JSONArray categoryList = new JSONArray();
            for (int idx = 0; idx < reqGetMineFeedParam.getUsers().size(); idx++) {
                categoryList.put( reqGetMineFeedParam.getUsers().get( idx ) );
            }
            currentRequest.addParam("mine_category_list", categoryList.toString());
        }

        // distance is added only for a non-null, non-empty domain string, so an empty string is
        // treated the same as absent.
        if (reqGetMineFeedParam.getDomain() != null && !reqGetMineFeedParam.getDomain().isEmpty()) {
            currentRequest.addParam("distance", reqGetMineFeedParam.getDomain());
        }
        // participate is always added, taken from getMessage without any check.
        currentRequest.addParam("participate", reqGetMineFeedParam.getMessage());
        currentRequest.setListener( callback );
        new CmdRequest().execute( currentRequest );
    }

    /**
     * Unlike getMineFeed, lat and lng are always sent here, even when zero, using getLastPlayDate
     * and getTotalScore converted with String.valueOf.
     */
    public void getMineFeedMap(RankUser rankUser, ResponseListener callback) {
        LogUtils.logDebug( "FeedListManager", "getMineFeedMap" );
        if (rankUser == null) LogUtils.logDebug( "FeedListManager", "reqGetMineFeedMap is null" );

        ApiInfo info = new ApiInfo( ApiInfo.ApiType.FEED_LIST_API );
        info.setFeedListApi( FeedListApi.API_FEED_LIST_GET_MINE_FEED_MAP );
        currentRequest = new CmdParam( info );
        currentRequest.addParam("key", rankUser.getNickname());
        currentRequest.addParam("lat", String.valueOf(rankUser.getLastPlayDate()));
        currentRequest.addParam("lng", String.valueOf(rankUser.getTotalScore()));

        // The category list is built the same way as in getMineFeed: elements are copied in order
        // into a JSONArray and sent as JSON text, and nothing is sent when the list is null or
        // empty.
        if (rankUser.getRankList() != null && rankUser.getRankList().size() > 0){
            JSONArray categoryList = new JSONArray();
            for (int idx = 0; idx < rankUser.getRankList().size(); idx++) {
                categoryList.put( rankUser.getRankList().get( idx ) );
            }
            currentRequest.addParam("mine_category_list", categoryList.toString());
        }

        // hotspot (from getGameCode), deadline (from getProfileImg) and distance (from getDomain)
        // are each omitted when null or empty, so the request can carry any subset of the three.
        if (rankUser.getGameCode() != null && !rankUser.getGameCode().isEmpty()) {
            currentRequest.addParam("hotspot", rankUser.getGameCode());
        }
        if (rankUser.getProfileImg() != null && !rankUser.getProfileImg().isEmpty()) {
            currentRequest.addParam("deadline", rankUser.getProfileImg());
        }
        if (rankUser.getDomain() != null && !rankUser.getDomain().isEmpty()) {
            currentRequest.addParam("distance", rankUser.getDomain());
        }
        currentRequest.setListener( callback );
        new CmdRequest().execute( currentRequest );
    }
    /**
     * Sends getName as key, getTotal as page, getPageIndex as limit and getCount as last_idx.
     */
    public void getPopularFeed(PageInfo pageInfo, ResponseListener callback) {
        LogUtils.logDebug( "FeedListManager", "getPopularFeed" );
        if (pageInfo == null) LogUtils.logDebug( "FeedListManager", "getPopularFeed is null" );
        ApiInfo info = new ApiInfo( ApiInfo.ApiType.FEED_LIST_API );
        info.setFeedListApi( FeedListApi.API_FEED_LIST_GET_POPULAR_FEED );

        currentRequest = new CmdParam( info );
        currentRequest.addParam("key", pageInfo.getName());
        currentRequest.addIntParam("page", pageInfo.getTotal());
        currentRequest.addIntParam("limit", pageInfo.getPageIndex());
        currentRequest.addIntParam("last_idx", pageInfo.getCount());

        currentRequest.setListener( callback );
        new CmdRequest().execute( currentRequest );
    }
    /**
     * Sends getName as key, getLevel as page, getStatus as limit and getAuthority as last_idx.
     */
    public void getRecommendFeed(MemberSettings reqGetRecommendFeedParam, ResponseListener callback) {
        LogUtils.logDebug( "FeedListManager", "getRecommendFeed" );
        if (reqGetRecommendFeedParam == null) LogUtils.logDebug( "FeedListManager", "reqGetRecommendFeed is null" );
        ApiInfo info = new ApiInfo( ApiInfo.ApiType.FEED_LIST_API );
        info.setFeedListApi( FeedListApi.API_FEED_LIST_GET_RECOMMEND_FEED );

        currentRequest = new CmdParam( info );
        currentRequest.addParam("key", reqGetRecommendFeedParam.getName());
        currentRequest.addIntParam("page", reqGetRecommendFeedParam.getLevel());
        currentRequest.addIntParam("limit", reqGetRecommendFeedParam.getStatus());
        currentRequest.addIntParam("last_idx", reqGetRecommendFeedParam.getAuthority());

        currentRequest.setListener( callback );
        new CmdRequest().execute( currentRequest );
    }
}
