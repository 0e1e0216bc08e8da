/*
 * Builds and sends search requests through eight request methods. Each one logs its name, creates
 * an ApiInfo of type SEARCH_API tagged with one SearchApi constant, and wraps it in a new
 * CmdParam. It then copies fields from its argument into named parameters, attaches the caller's
 * listener and passes the CmdParam to a freshly created CmdRequest. The most recent CmdParam is
 * kept in the request field, so getRequest reflects whichever method ran last on this instance.
 * Every request method returns void.
 */
package norraren.app.futurepia.messenger.search;

import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.cache.request.SearchApi;
import norraren.app.futurepia.messenger.cache.model.PageEntry;
import norraren.app.futurepia.messenger.cache.model.PageInfo;
import norraren.app.futurepia.messenger.cache.model.PageKey;
import norraren.app.futurepia.messenger.cache.model.PageLinks;
import norraren.app.futurepia.messenger.cache.model.PageMeta;
import norraren.app.futurepia.messenger.cache.model.PageQuery;
import norraren.app.futurepia.messenger.cache.model.PageStats;
import norraren.app.futurepia.messenger.cache.model.PageTags;
import norraren.app.futurepia.messenger.util.LogUtils;

public class SearchManager {

    /**
     * Null until the first request method runs. Each call replaces it with the CmdParam it builds,
     * and nothing here resets it.
     */
    private CmdParam request = null;

    /**
     * Returns the CmdParam from the latest request call on this instance, or null if none has run.
     * A later call replaces it, so read it right after the call whose parameters you need.
     */
    public CmdParam getRequest() {
        return this.request;
    }

    /**
     * Sends a single parameter, key, taken from PageKey.getKey.
     */
    public void requestRecommendHashTag(PageKey reqGetRecommendHashTag, ResponseListener listener) {
        LogUtils.logDebug("SearchManager", "getRecommendHashTag");
        // Only logs: there is no return, so a null argument goes on to the getKey call below and
        // throws NullPointerException before execute is reached. Every request method here opens
        // with the same check and behaves the same way.
        if (reqGetRecommendHashTag == null) {
            LogUtils.logDebug("SearchManager", "reqGetRecommendHashTag is null");
        }
        // Every method here uses SEARCH_API as the type and differs only in the SearchApi constant
        // chosen and the parameters added.
        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.SEARCH_API);
        apiInfo.setSearchApi(SearchApi.API_GET_RECOMMEND_HASHTAG);

        // Stored in the shared field before any getter on the argument runs. With a null argument,
        // getRequest afterwards returns this parameter-less CmdParam even though the exception
        // stops the send. The same ordering holds in every request method.
        request = new CmdParam(apiInfo);
        request.addParam("key", reqGetRecommendHashTag.getKey());
        // The listener is attached before execute, and a new CmdRequest is created for each call
        // rather than reused.
        request.setListener(listener);
        (new CmdRequest()).execute(request);
    }

    /**
     * Maps PageEntry getters to parameter names that differ from them: title goes to key, offset
     * to page, count to limit and url to search. For an entry with offset 2 and count 20, the
     * request carries page=2 and limit=20.
     */
    public void requestMainChatRoomSearch(PageEntry reqMainChatRoomSearch, ResponseListener listener) {
        LogUtils.logDebug("SearchManager", "mainChatRoomSearch");
        if (reqMainChatRoomSearch == null) {
            LogUtils.logDebug("SearchManager", "reqMainChatRoomSearch is null");
        }
        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.SEARCH_API);
        apiInfo.setSearchApi(SearchApi.API_MAIN_CHAT_ROOM_SEARCH);

        request = new CmdParam(apiInfo);
        request.addParam("key", reqMainChatRoomSearch.getTitle());
        request.addIntParam("page", reqMainChatRoomSearch.getOffset());
        request.addIntParam("limit", reqMainChatRoomSearch.getCount());
        request.addParam("search", reqMainChatRoomSearch.getUrl());
        request.setListener(listener);
        (new CmdRequest()).execute(request);
    }

    /**
     * Sends six parameters from PageInfo under different names: name as key, total as page, index
     * as limit, path as search, size as last_idx and the active flag as is_mine.
     */
    public void requestMainFeedSearch(PageInfo reqMainFeedSearch, ResponseListener listener) {
        LogUtils.logDebug("SearchManager", "mainFeedSearch");
        if (reqMainFeedSearch == null) {
            LogUtils.logDebug("SearchManager", "reqMainFeedSearch is null");
        }
        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.SEARCH_API);
        apiInfo.setSearchApi(SearchApi.API_MAIN_FEED_SEARCH);

        request = new CmdParam(apiInfo);
        request.addParam("key", reqMainFeedSearch.getName());
        request.addIntParam("page", reqMainFeedSearch.getTotal());
        request.addIntParam("limit", reqMainFeedSearch.getIndex());
        request.addParam("search", reqMainFeedSearch.getPath());
        request.addIntParam("last_idx", reqMainFeedSearch.getSize());
        // The flag is sent as a string, not a boolean: an active PageInfo gives is_mine=Y, and any
        // other gives is_mine=N.
        request.addParam("is_mine", reqMainFeedSearch.isActive() ? "Y" : "N");
        request.setListener(listener);
        (new CmdRequest()).execute(request);
    }

    /**
     * Sends one combined query with ten parameters: key and search as strings, plus a page and
     * limit pair for each of four sections (user, feed, chat room, fork). Each getter feeds the
     * snake_case name matching it, for example getFeedLimit to feed_limit.
     */
    public void requestMainSearch(PageQuery reqMainSearch, ResponseListener listener) {
        LogUtils.logDebug("SearchManager", "mainSearch");
        if (reqMainSearch == null) {
            LogUtils.logDebug("SearchManager", "reqMainSearch is null");
        }
        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.SEARCH_API);
        apiInfo.setSearchApi(SearchApi.API_MAIN_SEARCH);

        request = new CmdParam(apiInfo);
        request.addParam("key", reqMainSearch.getKey());
        request.addParam("search", reqMainSearch.getSearch());
        request.addIntParam("user_page", reqMainSearch.getUserPage());
        request.addIntParam("user_limit", reqMainSearch.getUserLimit());
        request.addIntParam("feed_page", reqMainSearch.getFeedPage());
        request.addIntParam("feed_limit", reqMainSearch.getFeedLimit());
        request.addIntParam("chat_room_page", reqMainSearch.getChatRoomPage());
        request.addIntParam("chat_room_limit", reqMainSearch.getChatRoomLimit());
        request.addIntParam("fork_page", reqMainSearch.getForkPage());
        request.addIntParam("fork_limit", reqMainSearch.getForkLimit());
        request.setListener(listener);
        (new CmdRequest()).execute(request);
    }

    /**
     * Sends key, search, page and limit from PageMeta under their own names, with page and limit
     * added as int parameters.
     */
    public void requestMainUserSearch(PageMeta reqMainUserSearch, ResponseListener listener) {
        LogUtils.logDebug("SearchManager", "mainUserSearch");
        if (reqMainUserSearch == null) {
            LogUtils.logDebug("SearchManager", "reqMainUserSearch is null");
        }
        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.SEARCH_API);
        apiInfo.setSearchApi(SearchApi.API_MAIN_USER_SEARCH);

        request = new CmdParam(apiInfo);
        request.addParam("key", reqMainUserSearch.getKey());
        request.addParam("search", reqMainUserSearch.getSearch());
        request.addIntParam("page", reqMainUserSearch.getPage());
        request.addIntParam("limit", reqMainUserSearch.getLimit());
        request.setListener(listener);
        (new CmdRequest()).execute(request);
    }

    /**
     * Sends limit, search, key and page from PageLinks, all four added with addParam. No last_idx
     * is included, which sets it apart from requestFeedByHashTag.
     */
    public void requestChatRoomByHashTag(PageLinks reqSearchChatRoomByHashTag, ResponseListener listener) {
        LogUtils.logDebug("SearchManager", "searchChatRoomByHashTag");
        if (reqSearchChatRoomByHashTag == null) {
            LogUtils.logDebug("SearchManager", "reqSearchChatRoomByHashTag is null");
        }
        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.SEARCH_API);
        apiInfo.setSearchApi(SearchApi.API_SEARCH_CHAT_ROOM_BY_HASHTAG);

        request = new CmdParam(apiInfo);
        request.addParam("limit", reqSearchChatRoomByHashTag.getLimit());
        request.addParam("search", reqSearchChatRoomByHashTag.getSearch());
        request.addParam("key", reqSearchChatRoomByHashTag.getKey());
        request.addParam("page", reqSearchChatRoomByHashTag.getPage());
        request.setListener(listener);
        (new CmdRequest()).execute(request);
    }

    /**
     * Sends the same four parameters as requestChatRoomByHashTag, also through addParam, plus
     * last_idx added as an int from PageTags.getLastIdx.
     */
    public void requestFeedByHashTag(PageTags reqSearchFeedByHashTag, ResponseListener listener) {
        LogUtils.logDebug("SearchManager", "searchFeedByHashTag");
        if (reqSearchFeedByHashTag == null) {
            LogUtils.logDebug("SearchManager", "reqSearchFeedByHashTag is null");
        }
        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.SEARCH_API);
        apiInfo.setSearchApi(SearchApi.API_SEARCH_FEED_BY_HASHTAG);

        request = new CmdParam(apiInfo);
        request.addParam("limit", reqSearchFeedByHashTag.getLimit());
        request.addParam("search", reqSearchFeedByHashTag.getSearch());
        request.addParam("key", reqSearchFeedByHashTag.getKey());
        request.addParam("page", reqSearchFeedByHashTag.getPage());
        request.addIntParam("last_idx", reqSearchFeedByHashTag.getLastIdx());
        request.setListener(listener);
        (new CmdRequest()).execute(request);
    }

    /**
     * Sends page, limit and last_idx as int parameters and key and search as strings, each read
     * from the PageStats getter of the same name. The order of the add calls differs from the
     * other methods, but each value still goes under its own name.
     */
    public void requestFork(PageStats reqSearchFork, ResponseListener listener) {
        LogUtils.logDebug("SearchManager", "searchFork");
        if (reqSearchFork == null) {
            LogUtils.logDebug("SearchManager", "reqSearchFork is null");
        }
        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.SEARCH_API);
        apiInfo.setSearchApi(SearchApi.API_SEARCH_FORK);

        request = new CmdParam(apiInfo);
        request.addIntParam("last_idx", reqSearchFork.getLastIdx());
        request.addIntParam("limit", reqSearchFork.getLimit());
        request.addIntParam("page", reqSearchFork.getPage());
        request.addParam("key", reqSearchFork.getKey());
        request.addParam("search", reqSearchFork.getSearch());
        request.setListener(listener);
        (new CmdRequest()).execute(request);
    }

}
