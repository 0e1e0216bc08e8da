/*
 * Describes one server call as an ApiType group plus a single method value for that group. The
 * constructor fixes the group. The caller then invokes the one setter that matches it, such as
 * setFeedApi for FEED_API, before the object reaches ApiUrlBuilder or toString. Both of those read
 * only the field that matches apiType, so the other twelve method fields may stay null, but the
 * matching one must be set. toString builds the text that CmdRequest logs before sending.
 */
package norraren.app.futurepia.messenger.network;

import norraren.app.futurepia.messenger.request.ad.api.AdApiMethod;
import norraren.app.futurepia.messenger.chat.parser.operation.ApiOperation;
import norraren.app.futurepia.messenger.api.chatroom.code.ChatRoomApiCode;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.game.api.FeedListApi;
import norraren.app.futurepia.messenger.game.api2.GameApi;
import norraren.app.futurepia.messenger.network.info.type.ApiInfoType;
import norraren.app.futurepia.messenger.notification.NotificationApi;
import norraren.app.futurepia.messenger.fork.api.ForkApi;
import norraren.app.futurepia.messenger.cache.request.SearchApi;
import norraren.app.futurepia.messenger.api.method.ApiMethod;
import norraren.app.futurepia.messenger.useraddress.api.UserAddressApi;

public class ApiInfo {
    /**
     * Each constant needs a case in toString, ApiUrlBuilder.appendApiPath, appendMethodPath and
     * CmdParam.createProcessor. A constant without one gets no group segment, an empty method
     * name and a null cmdProcessor.
     */
    public enum ApiType {
        USER_API, FEED_API, FEED_LIST_API, CHAT_ROOM_API,
        CHAT_API, SEARCH_API, INFO_API, USERADDRESS_API, NOTIFICATION_API, WALLET_API,
        PARK_API, GAME_API, AD_API
    }

    /**
     * Set only by the constructor and never changed, since there is no setter, so an instance
     * cannot be moved to another group. It may be null: toString allows that, but ApiUrlBuilder's
     * switch on it does not.
     */
    private ApiType apiType;
    /**
     * Each method field holds a value whose ordinal() ApiUrlBuilder uses as an index into the name
     * table for the same group. For example, a userApi with ordinal 0 resolves to check_account.
     */
    private ApiMethod userApi;
    private FeedApi feedApi;
    private FeedListApi feedListApi;
    private ChatRoomApiCode chatRoomApi;
    private ApiOperation chatApi;
    private SearchApi searchApi;
    private ApiInfoType infoApi;
    private UserAddressApi userAddressApi;
    private NotificationApi notificationApi;
    /**
     * Written fully qualified because the imported name ApiMethod already belongs to userApi's
     * type. This value indexes the wallet name table instead.
     */
    private norraren.app.futurepia.messenger.network.wallet.api.ApiMethod walletApi;
    private ForkApi parkApi;
    private GameApi gameApi;
    private AdApiMethod adApi;

    public ApiInfo(ApiType apiType) {
        this.apiType = apiType;
    }

    public void setUserAddressApi(UserAddressApi userAddressApi) {
        this.userAddressApi = userAddressApi;
    }

    public void setNotificationApi(NotificationApi notificationApi) {
        this.notificationApi = notificationApi;
    }

    public void setWalletApi(norraren.app.futurepia.messenger.network.wallet.api.ApiMethod method) {
        this.walletApi = method;
    }

    public void setParkApi(ForkApi api) {
        this.parkApi = api;
    }

    public void setGameApi(GameApi api) {
        this.gameApi = api;
    }

    public void setAdApi(AdApiMethod api) {
        this.adApi = api;
    }

    public void setUserApi(ApiMethod userApi) {
        this.userApi = userApi;
    }

    public void setFeedApi(FeedApi feedApi) {
        this.feedApi = feedApi;
    }

    public void setFeedListApi(FeedListApi feedListApi) {
        this.feedListApi = feedListApi;
    }

    /**
     * The setter name differs from the field and the getter, but it fills chatRoomApi, the value
     * read for CHAT_ROOM_API.
     */
    public void setApiCode(ChatRoomApiCode chatRoomApi) {
        this.chatRoomApi = chatRoomApi;
    }

    public void setChatApi(ApiOperation chatApi) {
        this.chatApi = chatApi;
    }

    public void setSearchApi(SearchApi searchApi) {
        this.searchApi = searchApi;
    }

    /**
     * Stores the value read for INFO_API, whatever the parameter is called.
     */
    public void setInfoApi(ApiInfoType infoAddressApi) {
        this.infoApi = infoAddressApi;
    }

    public ApiInfoType getInfoApi() {
        return infoApi;
    }

    public ApiType getApiType() {
        return this.apiType;
    }

    public ApiMethod getUserApi() {
        return userApi;
    }

    public FeedApi getFeedApi() {
        return feedApi;
    }

    public ChatRoomApiCode getChatRoomApi() {
        return chatRoomApi;
    }

    public ApiOperation getChatApi() {
        return chatApi;
    }

    public SearchApi getSearchApi() {
        return searchApi;
    }

    public FeedListApi getFeedListApi() {
        return feedListApi;
    }

    public UserAddressApi getUserAddressApi() {
        return userAddressApi;
    }

    public NotificationApi getNotificationApi() {
        return notificationApi;
    }

    public norraren.app.futurepia.messenger.network.wallet.api.ApiMethod getWalletApi() {
        return walletApi;
    }

    public ForkApi getParkApi() {
        return parkApi;
    }

    public GameApi getGameApi() {
        return gameApi;
    }

    public AdApiMethod getAdApi() {
        return adApi;
    }

    @Override
    public String toString() {
        // A null type returns an empty string before the switch, where switching on a null enum
        // would throw NullPointerException.
        if (apiType == null)
            return "";

        String type = apiType.toString();
        String api = "";
        // Only the getter that matches apiType is called, so a missing matching value throws
        // NullPointerException here. For example, new ApiInfo(FEED_API) with no setFeedApi call
        // fails at getFeedApi().toString().
        switch (apiType) {
            case USER_API:
                api = getUserApi().toString();
                break;
            case FEED_API:
                api = getFeedApi().toString();
                break;
            case FEED_LIST_API:
                api = getFeedListApi().toString();
                break;
            case CHAT_ROOM_API:
                api = getChatRoomApi().toString();
                break;
            case CHAT_API:
                api = getChatApi().toString();
                break;
            case SEARCH_API:
                api = getSearchApi().toString();
                break;
            case INFO_API:
                api = getInfoApi().toString();
                break;
            case USERADDRESS_API:
                api = getUserAddressApi().toString();
                break;
            case NOTIFICATION_API:
                api = getNotificationApi().toString();
                break;
            case WALLET_API:
                api = getWalletApi().toString();
                break;
            case PARK_API:
                api = getParkApi().toString();
                break;
            case GAME_API:
                api = getGameApi().toString();
                break;
            case AD_API:
                api = getAdApi().toString();
                break;
        }
        // For CHAT_API the result is "type : CHAT_API, api : " followed by whatever the chat
        // value's toString returns.
        return "type : " + type + ", api : " + api;
    }
}
