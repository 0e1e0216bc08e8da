/*
 * Turns request objects into server calls for feeds, replies, scraps, notices, block lists, bets
 * and contests. Each sending method builds an ApiInfo of type FEED_API and picks one FeedApi
 * endpoint with setFeedApi. It wraps that in a new CmdParam stored in lastRequest, copies getter
 * values into named parameters, attaches the caller's ResponseListener and passes the CmdParam to
 * a new CmdRequest's execute. Responses come back only through that listener, since no sending
 * method returns a value. lastRequest is the only shared state: each call that gets far enough to
 * build a request overwrites it, and getLastRequest reads it back.
 */
package norraren.app.futurepia.messenger.feed2;

import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.feed.info.BettingFeedRequest;
import norraren.app.futurepia.messenger.network.feed.info.CheckFeedMineDistanceRequest;
import norraren.app.futurepia.messenger.feed.info.ChatRoomCapacity;
import norraren.app.futurepia.messenger.feed.info.ChatRoomDescription;
import norraren.app.futurepia.messenger.feed.info.ChatRoomDetail;
import norraren.app.futurepia.messenger.feed.info.ChatRoomDetailFull;
import norraren.app.futurepia.messenger.feed.info.ChatRoomDisplay;
import norraren.app.futurepia.messenger.feed.info.ChatRoomEvent;
import norraren.app.futurepia.messenger.feed.info.ChatRoomFullInfo;
import norraren.app.futurepia.messenger.feed.info.ChatRoomImage;
import norraren.app.futurepia.messenger.feed.info.ChatRoomInvite;
import norraren.app.futurepia.messenger.feed.info.ChatRoomJoinInfo;
import norraren.app.futurepia.messenger.feed.info.ChatRoomKeyword;
import norraren.app.futurepia.messenger.feed.info.ChatRoomLinks;
import norraren.app.futurepia.messenger.feed.info.ChatRoomMember;
import norraren.app.futurepia.messenger.feed.info.ChatRoomMemberDetail;
import norraren.app.futurepia.messenger.feed.info.ChatRoomMessage;
import norraren.app.futurepia.messenger.feed.info.ChatRoomName;
import norraren.app.futurepia.messenger.feed.info.ChatRoomNotice;
import norraren.app.futurepia.messenger.feed.info.ChatRoomPageInfo;
import norraren.app.futurepia.messenger.feed.info.ChatRoomPair;
import norraren.app.futurepia.messenger.feed.info.ChatRoomPairInt;
import norraren.app.futurepia.messenger.feed.info.ChatRoomPairText;
import norraren.app.futurepia.messenger.feed.info.ChatRoomReadState;
import norraren.app.futurepia.messenger.feed.info.ChatRoomSettings;
import norraren.app.futurepia.messenger.feed.info.ChatRoomStats;
import norraren.app.futurepia.messenger.feed.info.ChatRoomSummary;
import norraren.app.futurepia.messenger.feed.info.ChatRoomTag;
import norraren.app.futurepia.messenger.feed.info.ChatRoomTally;
import norraren.app.futurepia.messenger.feed.info.ChatRoomTextHolder;
import norraren.app.futurepia.messenger.feed.info.ChatRoomTriple;
import norraren.app.futurepia.messenger.feed.info.ContestResultRequest;
import norraren.app.futurepia.messenger.feed.info.CountedItem;
import norraren.app.futurepia.messenger.network.feed.info.DeleteFeedRequest;
import norraren.app.futurepia.messenger.feed.info.FeedParams;
import norraren.app.futurepia.messenger.feed.info.FeedStats;
import norraren.app.futurepia.messenger.feed.info.MemberRole;
import norraren.app.futurepia.messenger.feed.info.RegisterNoticeRequest;
import norraren.app.futurepia.messenger.feed.info.UnregisterNoticeRequest;
import norraren.app.futurepia.messenger.feed.info.UserNickname;
import norraren.app.futurepia.messenger.network.feed.info.VoteFeedRequest;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.net.HttpRequest.ResponseListener;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * One instance can serve any number of calls in sequence. The sending methods differ only in the
 * endpoint constant and in which getter fills which parameter name. Adding an endpoint therefore
 * means repeating the same steps in order: build ApiInfo, wrap it in CmdParam, add parameters, set
 * the listener, execute.
 */
public class FeedManager {
    /**
     * Holds the CmdParam built by the most recent call. It stays null until some method reaches
     * the point of creating one. getFeedByIdx can return before that point, and then the earlier
     * value is left in place.
     */
    private CmdParam lastRequest = null;

    /**
     * Asks for a page of notice feeds. key comes from getName and chat_room_idx from getImageUrl.
     * The paging parameters page, limit and last_idx come from getCount, getLimit and getLevel, in
     * that order.
     */
    public void getNoticeFeed(ChatRoomJoinInfo reqNoticeFeed, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "getNoticeFeed");

        if (reqNoticeFeed == null) {
            LogUtils.logDebug("FeedManager", "reqNoticeFeed is null");
        }

        // The ApiInfo carries the endpoint choice. The FEED_API type is fixed at construction, and
        // the specific feed call is selected with setFeedApi before CmdParam wraps it.
        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_GET_NOTICE_FEED);
        // lastRequest is replaced before any parameter is added. If a getter below throws,
        // getLastRequest still returns this partly filled CmdParam rather than the previous one.
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqNoticeFeed.getName());
        lastRequest.addParam("chat_room_idx", reqNoticeFeed.getImageUrl());
        lastRequest.addParam("page", reqNoticeFeed.getCount());
        lastRequest.addParam("limit", reqNoticeFeed.getLimit());
        lastRequest.addParam("last_idx", reqNoticeFeed.getLevel());
        // The listener travels inside the CmdParam, so it is set on the same object before that
        // object is handed to CmdRequest.
        lastRequest.setListener(listener);

        // A fresh CmdRequest is created for every call and given the filled CmdParam. The outcome
        // reaches the caller only through the listener set above.
        new CmdRequest().execute(lastRequest);
    }

    /**
     * Asks for the refeeds of one feed. feed_idx comes from getMaxUsers, page from getJoinedCount,
     * limit from getWaitCount, last_idx from getStaffCount and key from getDescription.
     * getFeedUpList uses exactly the same getter-to-name layout and differs only in its endpoint.
     */
    public void getRefeedList(ChatRoomMemberDetail reqGetRefeedList, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "getFeedLink");

        if (reqGetRefeedList == null) {
            LogUtils.logDebug("FeedManager", "reqGetRefeedList is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_GET_RE_FEED_LIST);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("feed_idx", reqGetRefeedList.getMaxUsers());
        lastRequest.addParam("page", reqGetRefeedList.getJoinedCount());
        lastRequest.addParam("limit", reqGetRefeedList.getWaitCount());
        lastRequest.addParam("last_idx", reqGetRefeedList.getStaffCount());
        lastRequest.addParam("key", reqGetRefeedList.getDescription());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Adds a scrap with two parameters: key from getName and feed_idx from getCount. deleteScrap
     * sends the same two names from getFirst and getSecond of a ChatRoomPair.
     */
    public void insertFeedScrap(ChatRoomCapacity reqInsertFeedScrap, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "insertFeedScarp");

        if (reqInsertFeedScrap == null) {
            LogUtils.logDebug("FeedManager", "reqInsertFeedScrap is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_INSERT_FEED_SCRAP);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqInsertFeedScrap.getName());
        lastRequest.addParam("feed_idx", reqInsertFeedScrap.getCount());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Edits a feed. Seven parameters are added unconditionally, followed by two optional groups.
     * The place group is sent only when isPrivate is true, and address is sent whenever
     * getThumbnail is non-null.
     */
    public void modifyFeed(ChatRoomFullInfo reqModifyFeed, ResponseListener listener) {

        LogUtils.logDebug("FeedManager", "reqModifyFeed");

        if (reqModifyFeed == null) {
            LogUtils.logDebug("FeedManager", "reqModifyFeed is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_MODIFY_FEED);
        lastRequest = new CmdParam(apiInfo);

        // Mapping for the base parameters: key from getFeedId, content from getOwnerName, feed_idx
        // from getOwnerImage, unique_id from getTitle, password from getHashtag, hashtag from
        // getSubtitle and open_degree from getMaxUsers.
        lastRequest.addParam("key", reqModifyFeed.getFeedId());
        lastRequest.addParam("content", reqModifyFeed.getOwnerName());
        lastRequest.addParam("feed_idx", reqModifyFeed.getOwnerImage());
        lastRequest.addParam("unique_id", reqModifyFeed.getTitle());
        lastRequest.addParam("password", reqModifyFeed.getHashtag());
        lastRequest.addParam("hashtag", reqModifyFeed.getSubtitle());
        lastRequest.addParam("open_degree", reqModifyFeed.getMaxUsers());

        // Inside this branch, mine_category_idx from getUserCount is added without any check. Each
        // text field that follows is added only when it is both non-null and non-empty.
        if (reqModifyFeed.isPrivate()) {
            lastRequest.addParam("mine_category_idx", reqModifyFeed.getUserCount());
            String place = reqModifyFeed.getJoinCondition();
            // place is taken from getJoinCondition. An empty string counts the same as null here,
            // so no place parameter is sent at all.
            if (place != null && !place.isEmpty()) {
                lastRequest.addParam("place", reqModifyFeed.getJoinCondition());
            }
            String placeSalesStart = reqModifyFeed.getUpdatedAt();
            String placeSalesEnd = reqModifyFeed.getCreatedAt();

            // The sales period is sent as a pair or not at all. For example, a start of "10:00"
            // with an empty end adds neither place_sales_start nor place_sales_end. A start from
            // getUpdatedAt and an end from getCreatedAt are both needed.
            if (placeSalesStart != null && !placeSalesStart.isEmpty() && placeSalesEnd!= null && !placeSalesEnd.isEmpty()) {
                lastRequest.addParam("place_sales_start", placeSalesStart);
                lastRequest.addParam("place_sales_end", placeSalesEnd);
            }
            // place_tel comes from getNotice and is skipped when that value is null or empty.
            String placeTel = reqModifyFeed.getNotice();
            if (placeTel != null && !placeTel.isEmpty()) {
                lastRequest.addParam("place_tel", placeTel);
            }
            // place_etc comes from getLastMessage under the same non-null, non-empty rule.
            String placeEtc = reqModifyFeed.getLastMessage();
            if (placeEtc != null && !placeEtc.isEmpty()) {
                lastRequest.addParam("place_etc", placeEtc);
            }
        }

        // address sits outside the isPrivate branch and is tested only for null. An empty
        // thumbnail string is therefore still sent, unlike the place fields above.
        if (reqModifyFeed.getThumbnail() != null) {
            lastRequest.addParam("address", reqModifyFeed.getThumbnail());
        }

        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Updates the address tied to a feed. key comes from getSender, feed_idx from getTime and
     * address from getText, with no optional parameters.
     */
    public void modifyFeedMineAddress(ChatRoomMessage reqModifyFeedMineAddress, ResponseListener listener) {

        LogUtils.logDebug("FeedManager", "modifyFeedMineAddress");

        if (reqModifyFeedMineAddress == null) {
            LogUtils.logDebug("FeedManager", "reqModifyFeedMineAddress is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_MODIFY_FEED_MINE_ADDRESS);
        lastRequest = new CmdParam(apiInfo);

        lastRequest.addParam("key", reqModifyFeedMineAddress.getSender());
        lastRequest.addParam("feed_idx", reqModifyFeedMineAddress.getTime());
        lastRequest.addParam("address", reqModifyFeedMineAddress.getText());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Edits a refeed. key comes from getType, feed_idx from getTime, password from getActor,
     * refeed_content from getExtra, open_degree from getCount and hashtag from getTarget. There is
     * no null check on the argument before these getters run.
     */
    public void modifyReFeed(ChatRoomEvent reqModifyReFeed, ResponseListener listener) {

        LogUtils.logDebug("FeedManager", "reqModifyReFeed");

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_MODIFY_RE_FEED);
        lastRequest = new CmdParam(apiInfo);

        lastRequest.addParam("key", reqModifyReFeed.getType());
        lastRequest.addParam("feed_idx", reqModifyReFeed.getTime());
        lastRequest.addParam("password", reqModifyReFeed.getActor());
        lastRequest.addParam("refeed_content", reqModifyReFeed.getExtra());
        lastRequest.addParam("open_degree", reqModifyReFeed.getCount());
        lastRequest.addParam("hashtag", reqModifyReFeed.getTarget());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Creates a refeed. It names its source through origin_feed_idx from getUserId and
     * prev_feed_idx from getCount. It then sends the same four trailing names as modifyReFeed:
     * password from getImageUrl, refeed_content from getUrl, open_degree from getRank and hashtag
     * from getDescription.
     */
    public void refeed(ChatRoomDisplay reqRefeed, ResponseListener listener) {

        LogUtils.logDebug("FeedManager", "reqRefeed");

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_RE_FEED);
        lastRequest = new CmdParam(apiInfo);

        lastRequest.addParam("key", reqRefeed.getName());
        lastRequest.addParam("origin_feed_idx", reqRefeed.getUserId());
        lastRequest.addParam("prev_feed_idx", reqRefeed.getCount());
        lastRequest.addParam("password", reqRefeed.getImageUrl());
        lastRequest.addParam("refeed_content", reqRefeed.getUrl());
        lastRequest.addParam("open_degree", reqRefeed.getRank());
        lastRequest.addParam("hashtag", reqRefeed.getDescription());
        lastRequest.setListener(listener);
        new CmdRequest().execute(lastRequest);
    }

    /**
     * Blocks a user. key comes from getName and block_user_idx from getCount. Removal through
     * removeFeedBlockUser uses the parameter name block_idx instead.
     */
    public void registerFeedBlockUser(ChatRoomTally reqRegisterFeedBlockUser, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "registerFeedBlockUser");

        if (reqRegisterFeedBlockUser == null) {
            LogUtils.logDebug("FeedManager", "reqRegisterFeedBlockUser is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_REGISTER_FEED_BLOCK_USER);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqRegisterFeedBlockUser.getName());
        lastRequest.addParam("block_user_idx", reqRegisterFeedBlockUser.getCount());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Pins a feed as a notice in a chat room. chat_room_idx, feed_idx and key are read from the
     * getters of the same meaning. removeNotice sends the same three names to the removal
     * endpoint.
     */
    public void registerNotice(RegisterNoticeRequest reqRegisterNotice, ResponseListener listener) {

        LogUtils.logDebug("FeedManager", "registerNotice");
        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_REGISTER_NOTICE);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("chat_room_idx", reqRegisterNotice.getChatRoomIdx());
        lastRequest.addParam("feed_idx", reqRegisterNotice.getFeedIdx());
        lastRequest.addParam("key", reqRegisterNotice.getKey());
        lastRequest.setListener(listener);
        new CmdRequest().execute(lastRequest);
    }

    /**
     * Unblocks a user with key from getFirst and block_idx from getSecond of a ChatRoomPairText.
     */
    public void removeFeedBlockUser(ChatRoomPairText reqRemoveFeedBlockUser, ResponseListener listener) {

        LogUtils.logDebug("FeedManager", "removeFeedBlockUser");

        if (reqRemoveFeedBlockUser == null) {
            LogUtils.logDebug("FeedManager", "reqRemoveFeedBlockUser is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_REMOVE_FEED_BLOCK_USER);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqRemoveFeedBlockUser.getFirst());
        lastRequest.addParam("block_idx", reqRemoveFeedBlockUser.getSecond());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Counterpart of registerNotice. It differs only in the request type and in the FeedApi
     * constant selected.
     */
    public void removeNotice(UnregisterNoticeRequest reqRemoveNotice, ResponseListener listener) {

        LogUtils.logDebug("FeedManager", "removeNotice");
        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_REMOVE_NOTICE);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("chat_room_idx", reqRemoveNotice.getChatRoomIdx());
        lastRequest.addParam("feed_idx", reqRemoveNotice.getFeedIdx());
        lastRequest.addParam("key", reqRemoveNotice.getKey());
        lastRequest.setListener(listener);
        new CmdRequest().execute(lastRequest);
    }

    /**
     * Reports a feed. key comes from getText, feed_idx from getTime, report_reason from getSender
     * and report_category_idx from getPriority. reportFeedReply sends the same two report names
     * but targets reply_idx instead of feed_idx.
     */
    public void reportFeed(ChatRoomNotice reqFeedReport, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "feedReport");

        if (reqFeedReport == null) {
            LogUtils.logDebug("FeedManager", "reqFeedReport is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_REPORT);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqFeedReport.getText());
        lastRequest.addParam("feed_idx", reqFeedReport.getTime());
        lastRequest.addParam("report_reason", reqFeedReport.getSender());
        lastRequest.addParam("report_category_idx", reqFeedReport.getPriority());
        lastRequest.setListener(listener);
        new CmdRequest().execute(lastRequest);
    }

    /**
     * Fetches report categories with a single key parameter taken from getDescription.
     */
    public void getFeedReportCategory(ChatRoomDescription reqFeedReportCategory, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "feedReportCategory");

        if (reqFeedReportCategory == null) {
            LogUtils.logDebug("FeedManager", "reqFeedReportCategory is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_REPORT_CATEGORY);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqFeedReportCategory.getDescription());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Sends an up or down mark. up_down comes from getOwner, feed_idx from getLevel, key from
     * getStatus, chat_room_idx from getTitle and password from getSubtitle.
     */
    public void updateFeedUpDown(ChatRoomDetailFull reqFeedUpDown, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "reqFeedUpDown");

        if (reqFeedUpDown == null) {
            LogUtils.logDebug("FeedManager", "reqFeedUpDown is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_UP_DOWN);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("up_down", reqFeedUpDown.getOwner());
        lastRequest.addParam("feed_idx", reqFeedUpDown.getLevel());
        lastRequest.addParam("key", reqFeedUpDown.getStatus());
        lastRequest.addParam("chat_room_idx", reqFeedUpDown.getTitle());
        lastRequest.addParam("password", reqFeedUpDown.getSubtitle());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Edits a reply. key, reply_idx and content come from getFirst, getSecond and getThird, in
     * that order.
     */
    public void updateFeedReply(ChatRoomTriple reqUpdateFeedReply, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "reqUpdateFeedReply");

        if (reqUpdateFeedReply == null) {
            LogUtils.logDebug("FeedManager", "reqUpdateFeedReply is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_UPDATE_FEED_REPLY);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqUpdateFeedReply.getFirst());
        lastRequest.addParam("reply_idx", reqUpdateFeedReply.getSecond());
        lastRequest.addParam("content", reqUpdateFeedReply.getThird());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Votes on a feed with feed_idx and key from the matching VoteFeedRequest getters, and no
     * other parameters.
     */
    public void voteFeed(VoteFeedRequest reqVoteFeed, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "voteFeed");

        if (reqVoteFeed == null) {
            LogUtils.logDebug("FeedManager", "reqVoteFeed is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_VOTE_FEED);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("feed_idx", reqVoteFeed.getFeedIdx());
        lastRequest.addParam("key", reqVoteFeed.getKey());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Writes a reply. feed_idx comes from getName, content from getOwner, key from getNotice,
     * parent_idx from getLevel and unique_id from getImageUrl. A location pair is added after
     * these when it is present.
     */
    public void writeFeedReply(ChatRoomSettings reqWriteFeedReply, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "writeFeedReply");

        if (reqWriteFeedReply == null) {
            LogUtils.logDebug("FeedManager", "reqWriteFeedReply is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_WRITE_REPLY);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("feed_idx", reqWriteFeedReply.getName());
        lastRequest.addParam("content", reqWriteFeedReply.getOwner());
        lastRequest.addParam("key", reqWriteFeedReply.getNotice());
        lastRequest.addParam("parent_idx", reqWriteFeedReply.getLevel());
        lastRequest.addParam("unique_id", reqWriteFeedReply.getImageUrl());

        String lat = reqWriteFeedReply.getSubtitle();
        String lng = reqWriteFeedReply.getHashtag();

        // lat from getSubtitle and lng from getHashtag travel together. For example, a lat of
        // "37.5" with a null lng adds neither, so the server never gets half a coordinate.
        if(lat != null && !lat.isEmpty() && lng != null && !lng.isEmpty()) {
            lastRequest.addParam("lat", lat);
            lastRequest.addParam("lng", lng);
        }

        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Single-key call like getFeedMineCountInfo. It shares the ChatRoomInvite type with
     * checkDistance, but only the endpoint constant and the one key parameter go out.
     */
    public void bestFeedDeadline(ChatRoomInvite reqBestFeedDeadline, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "bestFeedDeadline");

        if (reqBestFeedDeadline == null) {
            LogUtils.logDebug("FeedManager", "reqBestFeedDeadline is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_BEST_FEED_DEADLINE);
        lastRequest = new CmdParam(apiInfo);
        // Only the key is sent, read from getMessage as checkDistance reads it.
        lastRequest.addParam("key", reqBestFeedDeadline.getMessage());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Places a bet. feed_idx, amount, password and key are copied from the matching
     * BettingFeedRequest getters, all unconditionally.
     */
    public void feedBet(BettingFeedRequest reqFeedBet, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "feedBet");

        if (reqFeedBet == null) {
            LogUtils.logDebug("FeedManager", "reqFeedBet is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_BET);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("feed_idx", reqFeedBet.getFeedIdx());
        lastRequest.addParam("amount", reqFeedBet.getAmount());
        lastRequest.addParam("password", reqFeedBet.getPassword());
        lastRequest.addParam("key", reqFeedBet.getKey());
        lastRequest.setListener(listener);
        new CmdRequest().execute(lastRequest);
    }

    /**
     * Checks distance to a feed. feed_idx comes from getId, lat from getCode, lng from getUrl and
     * key from getMessage. Unlike writeFeedReply, lat and lng are added without an emptiness
     * check.
     */
    public void checkDistance(ChatRoomInvite reqCheckDistance, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "checkDistance");

        if (reqCheckDistance == null) {
            LogUtils.logDebug("FeedManager", "reqCheckDistance is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_CHECK_DISTANCE);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("feed_idx", reqCheckDistance.getId());
        lastRequest.addParam("lat", reqCheckDistance.getCode());
        lastRequest.addParam("lng", reqCheckDistance.getUrl());
        lastRequest.addParam("key", reqCheckDistance.getMessage());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Distance check without a feed_idx. key, lat and lng come from dedicated getters on
     * CheckFeedMineDistanceRequest.
     */
    public void checkFeedMineDistance(CheckFeedMineDistanceRequest reqCheckFeedMineDistance, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "checkFeedMineDistance");

        if (reqCheckFeedMineDistance == null) {
            LogUtils.logDebug("FeedManager", "reqCheckFeedMineDistance is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_CHECK_FEED_MINE_DISTANCE);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqCheckFeedMineDistance.getKey());
        lastRequest.addParam("lat", reqCheckFeedMineDistance.getLat());
        lastRequest.addParam("lng", reqCheckFeedMineDistance.getLng());
        lastRequest.setListener(listener);
        new CmdRequest().execute(lastRequest);
    }

    /**
     * Deletes a feed using feed_idx, key and password from the matching DeleteFeedRequest getters.
     */
    public void deleteFeed(DeleteFeedRequest reqDeleteFeed, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "reqDeleteFeed");

        if (reqDeleteFeed == null) {
            LogUtils.logDebug("FeedManager", "reqDeleteFeed is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_DELETE_FEED);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("feed_idx", reqDeleteFeed.getFeedIdx());
        lastRequest.addParam("key", reqDeleteFeed.getKey());
        lastRequest.addParam("password", reqDeleteFeed.getPassword());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Deletes a reply. key comes from getUserId, feed_idx from getReadCount and reply_idx from
     * getLastReadId.
     */
    public void deleteFeedReply(ChatRoomReadState reqDeleteFeedReply, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "deleteFeedReplay");

        if (reqDeleteFeedReply == null) {
            LogUtils.logDebug("FeedManager", "reqDeleteFeedReply is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_DELETE_FEED_REPLY);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqDeleteFeedReply.getUserId());
        lastRequest.addParam("feed_idx", reqDeleteFeedReply.getReadCount());
        lastRequest.addParam("reply_idx", reqDeleteFeedReply.getLastReadId());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Removes a scrap. Its parameter names match insertFeedScrap, so key and feed_idx must
     * identify the same scrap that was added.
     */
    public void deleteScrap(ChatRoomPair reqDeleteScrap, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "deleteScrap");

        if (reqDeleteScrap == null) {
            LogUtils.logDebug("FeedManager", "reqDeleteFeedReply is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_DELETE_SCRAP);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqDeleteScrap.getFirst());
        lastRequest.addParam("feed_idx", reqDeleteScrap.getSecond());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Counts a user's feed-related items with a single key parameter read from getText.
     */
    public void getFeedMineCountInfo(ChatRoomTextHolder reqFeedMineCountInfo, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "feedMineCountInfo");

        if (reqFeedMineCountInfo == null) {
            LogUtils.logDebug("FeedManager", "reqFeedMineCountInfo is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_MINE_COUNT_INFO);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqFeedMineCountInfo.getText());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Uploads a reply attachment. key comes from getFirst, the file path from getSecond and type
     * from getThird. A second media file from getFourth is added only for the media type.
     */
    public void uploadFeedReplyFile(ChatRoomLinks reqUploadFeedReplyFile, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "feedReplyFileUpload");

        if (reqUploadFeedReplyFile == null) {
            LogUtils.logDebug("FeedManager", "reqFeedReplyFileUpload is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_REPLY_FILE_UPLOAD);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqUploadFeedReplyFile.getFirst());
        // getSecond is passed lower-cased as the second argument and unchanged as the third.
        // Because toLowerCase is called on it, getSecond must not be null.
        lastRequest.addFileParam("reply_upload_file", reqUploadFeedReplyFile.getSecond().toLowerCase(), reqUploadFeedReplyFile.getSecond());
        String type = reqUploadFeedReplyFile.getThird();
        lastRequest.addParam("type", type);

        // The null test runs before equals, so a null type skips the media file. The match is
        // case-sensitive: "Media" adds no reply_media_file.
        if (type != null && type.equals("media")) {
            lastRequest.addFileParam("reply_media_file", reqUploadFeedReplyFile.getFourth(), reqUploadFeedReplyFile.getFourth());
        }

        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Reports a reply. key comes from getName, reply_idx from getLevel, report_reason from
     * getTitle and report_category_idx from getAuthority.
     */
    public void reportFeedReply(ChatRoomMember reqFeedReplyReport, ResponseListener listener) {

        LogUtils.logDebug("FeedManager", "feedReplyReport");

        if (reqFeedReplyReport == null) {
            LogUtils.logDebug("FeedManager", "reqFeedReplyReport is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_REPLY_REPORT);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqFeedReplyReport.getName());
        lastRequest.addParam("reply_idx", reqFeedReplyReport.getLevel());
        lastRequest.addParam("report_reason", reqFeedReplyReport.getTitle());
        lastRequest.addParam("report_category_idx", reqFeedReplyReport.getAuthority());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Lists one user's bet results. proc comes from getImageUrl and key from getName. Note the
     * crossing: limit is read from getCount and page from getLimit.
     */
    public void getBetResultByUser(ChatRoomSummary reqBetResultByUser, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "getBetResultByUser");

        if (reqBetResultByUser == null) {
            LogUtils.logDebug("FeedManager", "reqBetResultByUser is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_BET_RESULT_BY_USER);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("proc", reqBetResultByUser.getImageUrl());
        lastRequest.addParam("key", reqBetResultByUser.getName());
        lastRequest.addParam("limit", reqBetResultByUser.getCount());
        lastRequest.addParam("page", reqBetResultByUser.getLimit());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Fetches a win rate with a single key parameter taken from getNickname.
     */
    public void getBetWinPercent(UserNickname reqBetWinPercent, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "getBetWinPercent");

        if (reqBetWinPercent == null) {
            LogUtils.logDebug("FeedManager", "reqBetWinPercent is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_BET_WIN_PERCENT);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqBetWinPercent.getNickname());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Lists chat room images with key from getName and chat_room_idx from getId.
     */
    public void getChatRoomImageList(ChatRoomPairInt reqGetChatRoomImageList, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "getChatRoomImageList");

        if (reqGetChatRoomImageList == null) {
            LogUtils.logDebug("FeedManager", "reqGetChatRoomImageList is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_GET_CHAT_ROOM_IMAGE_LIST);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqGetChatRoomImageList.getName());
        lastRequest.addParam("chat_room_idx", reqGetChatRoomImageList.getId());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Returns the most recently built CmdParam, or null if no call has built one. After
     * getFeedByIdx returns early, this is still the request from the previous call.
     */
    public CmdParam getLastRequest() {
        return lastRequest;
    }

    /**
     * Fetches contest results for one round, with key and turn read from ContestResultRequest.
     */
    public void getContestResult(ContestResultRequest reqContestResult, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "getContestResult");

        if (reqContestResult == null) {
            LogUtils.logDebug("FeedManager", "reqContestResult is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_CONTEST_RESULT);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqContestResult.getKey());
        lastRequest.addParam("turn", reqContestResult.getTurn());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Fetches the contest result cycle with a single key parameter from getName.
     */
    public void getContestResultCycle(ChatRoomName reqContestResultCycle, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "getContestResultCycle");

        if (reqContestResultCycle == null) {
            LogUtils.logDebug("FeedManager", "reqContestResultCycle is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_CONTEST_RESULT_CYCLE);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqContestResultCycle.getName());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Fetches the current contest cycle with a single key parameter from getTag.
     */
    public void getCurrentContestCycle(ChatRoomTag reqGetCurrentContestCycle, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "reqGetCurrentContestCycle");

        if (reqGetCurrentContestCycle == null) {
            LogUtils.logDebug("FeedManager", "reqGetCurrentContestCycle is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_GET_CURRENT_CONTEST_CYCLE);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqGetCurrentContestCycle.getTag());
        lastRequest.setListener(listener);

        new CmdRequest().execute(lastRequest);
    }

    /**
     * Lists blocked users with a single key parameter from getImage.
     */
    public void getFeedBlockUser(ChatRoomImage reqGetFeedBlockUser, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "reqGetFeedBlockUser");

        if (reqGetFeedBlockUser == null) {
            LogUtils.logDebug("FeedManager", "reqGetFeedBlockUser is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_GET_FEED_BLOCK_USER);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqGetFeedBlockUser.getImage());
        lastRequest.setListener(listener);
        new CmdRequest().execute(lastRequest);
    }

    /**
     * Only method here that validates its input and stops early. When it stops, nothing is sent,
     * the listener is never attached or called, and lastRequest is left unchanged.
     */
    public void getFeedByIdx(ChatRoomPageInfo reqGetFeedByIdx, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "reqGetFeedByIdx");

        // A null argument ends the call here, before any CmdParam is created.
        if (reqGetFeedByIdx == null) {
            LogUtils.logDebug("FeedManager", "reqGetFeedByIdx is null");
            return;
        }

        // getPage must be at least 1. For example, a page of 0 logs and returns, while a page of 1
        // passes on to be sent.
        if (reqGetFeedByIdx.getPage() < 1) {
            LogUtils.logDebug("FeedManager", "reqGetFeedByIdx.getFeedIdx is lower than 1");
            return;
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_GET_FEED_BY_IDX);
        lastRequest = new CmdParam(apiInfo);
        // feed_idx is the same getPage value checked above, so the value sent is at least 1. limit
        // comes from getSize, page from getTotal and last_idx from getOffset.
        lastRequest.addParam("feed_idx", reqGetFeedByIdx.getPage());
        lastRequest.addParam("key", reqGetFeedByIdx.getToken());
        lastRequest.addParam("limit", reqGetFeedByIdx.getSize());
        lastRequest.addParam("page", reqGetFeedByIdx.getTotal());
        lastRequest.addParam("last_idx", reqGetFeedByIdx.getOffset());
        lastRequest.setListener(listener);
        new CmdRequest().execute(lastRequest);
    }

    /**
     * Lists one user's feeds. key comes from getTag, page and limit from their matching getters,
     * user_idx from getCategory and last_idx from getLastIdx.
     */
    public void getFeedByUserIdx(FeedParams reqGetFeedByUserIdx, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "reqGetFeedByUserIdx");

        if (reqGetFeedByUserIdx == null) {
            LogUtils.logDebug("FeedManager", "reqGetFeedByUserIdx is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_GET_FEED_BY_USER_IDX);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqGetFeedByUserIdx.getTag());
        lastRequest.addParam("page", reqGetFeedByUserIdx.getPage());
        lastRequest.addParam("limit", reqGetFeedByUserIdx.getLimit());
        lastRequest.addParam("user_idx", reqGetFeedByUserIdx.getCategory());
        lastRequest.addParam("last_idx", reqGetFeedByUserIdx.getLastIdx());
        lastRequest.setListener(listener);
        new CmdRequest().execute(lastRequest);
    }

    /**
     * Fetches a shareable link for a feed. key comes from getName and feed_idx from getCount, the
     * same layout insertFeedScrap uses.
     */
    public void getFeedLink(CountedItem reqGetFeedLink, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "getFeedLink");

        if (reqGetFeedLink == null) {
            LogUtils.logDebug("FeedManager", "reqGetFeedLink is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_GET_FEED_LINK);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqGetFeedLink.getName());
        lastRequest.addParam("feed_idx", reqGetFeedLink.getCount());
        lastRequest.setListener(listener);
        new CmdRequest().execute(lastRequest);
    }

    /**
     * Pages through the replies of one feed, with reply_family and reply_order as extra
     * positioning parameters. getFeedReplyListByFamily narrows the result to one family and sends
     * no paging parameters.
     */
    public void getFeedReplyList(FeedStats reqGetFeedReplyList, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "getFeedLink");

        if (reqGetFeedReplyList == null) {
            LogUtils.logDebug("FeedManager", "reqGetFeedReplyList is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_GET_FEED_REPLY_LIST);
        lastRequest = new CmdParam(apiInfo);
        // Every key here is filled from a FeedStats getter. feed_idx comes from getLikeCount, page
        // from getReplyCount, limit from getScrapCount, key from getLabel, and reply_family and
        // reply_order from getRank and getTotal.
        lastRequest.addParam("feed_idx", reqGetFeedReplyList.getLikeCount());
        lastRequest.addParam("page", reqGetFeedReplyList.getReplyCount());
        lastRequest.addParam("limit", reqGetFeedReplyList.getScrapCount());
        lastRequest.addParam("key", reqGetFeedReplyList.getLabel());
        lastRequest.addParam("reply_family", reqGetFeedReplyList.getRank());
        lastRequest.addParam("reply_order", reqGetFeedReplyList.getTotal());
        lastRequest.setListener(listener);
        new CmdRequest().execute(lastRequest);
    }

    /**
     * Lists the replies of one family. key comes from getName, feed_idx from getCount and
     * reply_family from getLimit.
     */
    public void getFeedReplyListByFamily(ChatRoomStats reqReplyListByFamily, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "getFeedReplyListByFamily");

        if (reqReplyListByFamily == null) {
            LogUtils.logDebug("FeedManager", "getFeedReplyListByFamily is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_GET_FEED_REPLY_LIST_BY_FAMILY);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqReplyListByFamily.getName());
        lastRequest.addParam("feed_idx", reqReplyListByFamily.getCount());
        lastRequest.addParam("reply_family", reqReplyListByFamily.getLimit());
        lastRequest.setListener(listener);
        new CmdRequest().execute(lastRequest);
    }

    /**
     * Fetches the day's keywords with a single key parameter from getKeyword.
     */
    public void getFeedTodayKeyword(ChatRoomKeyword reqFeedTodayKeyword, ResponseListener listener) {

        LogUtils.logDebug("FeedManager", "getFeedTodayKeyword");

        if (reqFeedTodayKeyword == null) {
            LogUtils.logDebug("FeedManager", "reqFeedTodayKeyword is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_TODAY_KEYWORD);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqFeedTodayKeyword.getKeyword());
        lastRequest.setListener(listener);
        new CmdRequest().execute(lastRequest);
    }

    /**
     * Lists who marked a feed up. Its getter-to-name layout is identical to getRefeedList, so a
     * change to one mapping likely needs the same change in the other.
     */
    public void getFeedUpList(ChatRoomDetail reqGetFeedUpList, ResponseListener listener) {

        LogUtils.logDebug("FeedManager", "getFeedLink");

        if (reqGetFeedUpList == null) {
            LogUtils.logDebug("FeedManager", "reqGetFeedUpList is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_GET_FEED_UP_LIST);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("feed_idx", reqGetFeedUpList.getMaxUsers());
        lastRequest.addParam("page", reqGetFeedUpList.getJoinedCount());
        lastRequest.addParam("limit", reqGetFeedUpList.getWaitCount());
        lastRequest.addParam("last_idx", reqGetFeedUpList.getStaffCount());
        lastRequest.addParam("key", reqGetFeedUpList.getDescription());
        lastRequest.setListener(listener);
        new CmdRequest().execute(lastRequest);
    }

    /**
     * Pages through the user's own scraps. key comes from getName, page from getLevel, limit from
     * getStatus and last_idx from getAuthority.
     */
    public void getMyFeedScrap(MemberRole reqGetMyFeedScrap, ResponseListener listener) {
        LogUtils.logDebug("FeedManager", "getMyFeedScrap");

        if (reqGetMyFeedScrap == null) {
            LogUtils.logDebug("FeedManager", "reqGetMyFeedScarp is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.FEED_API);
        apiInfo.setFeedApi(FeedApi.API_FEED_GET_MY_FEED_SCRAP);
        lastRequest = new CmdParam(apiInfo);
        lastRequest.addParam("key", reqGetMyFeedScrap.getName());
        lastRequest.addParam("page", reqGetMyFeedScrap.getLevel());
        lastRequest.addParam("limit", reqGetMyFeedScrap.getStatus());
        lastRequest.addParam("last_idx", reqGetMyFeedScrap.getAuthority());
        lastRequest.setListener(listener);
        new CmdRequest().execute(lastRequest);
    }

}
