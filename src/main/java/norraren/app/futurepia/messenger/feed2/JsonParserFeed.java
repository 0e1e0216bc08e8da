/*
 * Turns JSON responses from the feed API into ParamMap results. parse asks the shared ApiInfo
 * which feed API is current, hands the JSON to the private method for that API, and returns the
 * map that method builds. The ApiInfo must already name the API whose response is being passed in,
 * because the switch reads it on every call and never looks at the JSON to decide. Feed objects
 * from several responses go through the common parseFeed helper, while each method unpacks its own
 * replies, images and up lists. Required keys use the throwing getters, so one missing required
 * key aborts the whole parse with JSONException; optional keys are guarded with has and isNull and
 * otherwise keep the model default.
 */
package norraren.app.futurepia.messenger.feed2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.callback2.JsonMessageParser;
import norraren.app.futurepia.messenger.feed.info.ChatRoomIntPair;
import norraren.app.futurepia.messenger.feed.info.ChatRoomMemberList;
import norraren.app.futurepia.messenger.feed.info.FeedMineCount;
import norraren.app.futurepia.messenger.feed.info.ReportCategory;
import norraren.app.futurepia.messenger.model.media.RecentCriteria;
import norraren.app.futurepia.messenger.model.media.SavedCriteria;
import norraren.app.futurepia.messenger.model2.AccountSetting;
import norraren.app.futurepia.messenger.model2.Cart;
import norraren.app.futurepia.messenger.model2.ChatState;
import norraren.app.futurepia.messenger.model2.ContactForm;
import norraren.app.futurepia.messenger.model2.Counter;
import norraren.app.futurepia.messenger.model2.Deal;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.MediaGroup;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.model2.Product;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Keeps no per-response state. Every parse call builds fresh model objects and a fresh ParamMap,
 * and only the ApiInfo reference lasts from one call to the next.
 */
public class JsonParserFeed implements JsonMessageParser {

    /**
     * Reports the current feed API enum. parse switches on it, so this object, not the JSON,
     * decides which set of keys is expected.
     */
    private ApiInfo apiProvider;


    /**
     * The provider is stored as given and is not checked here. A null provider would only show up
     * as a NullPointerException when parse calls getFeedApi.
     */
    public JsonParserFeed(ApiInfo apiProvider){
        this.apiProvider = apiProvider;
    }


    /**
     * scrap_list, domain and scrap_total_count are all required, so a response missing any of them
     * throws before any item is parsed. parseFeed expands each array element with the shared
     * domain. The list goes under myscrap and the total under scrap_total_count. An empty
     * scrap_list still writes myscrap, as an empty list.
     */
    private ParamMap parseGetMyFeedScrap(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseGetMyFeedScrap");

        ParamMap data = new ParamMap();

        List <MessageDetail> fl = new ArrayList<MessageDetail>();
        MessageDetail c = null;

        JSONArray feed_list = json.getJSONArray("scrap_list");
        String domain = json.getString("domain");

        int scrap_total_count = json.getInt("scrap_total_count");

        data.put("scrap_total_count", scrap_total_count);

        for (int i = 0; i < feed_list.length(); i++) {
            JSONObject feed = feed_list.getJSONObject(i);
            if (feed != null) {
                c = parseFeed(feed, domain);
                fl.add(c);
            }
        }

        data.put("myscrap", fl);

        return data;

    }


    /**
     * Builds one SavedCriteria per refeed_list element, and every per-item key is required, so one
     * incomplete entry aborts the whole response. The element's feed_idx is stored through setRank
     * and reg_timestamp through setSavedAt. The top-level domain is copied into every item.
     */
    private ParamMap parseGetRefeedList(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseGetRefeedList");
        ParamMap data = new ParamMap();

        String domain = json.getString("domain");

        List<SavedCriteria> f_l = new ArrayList<SavedCriteria>();

        JSONArray feed_list = json.getJSONArray("refeed_list");

        int refeed_count = json.getInt("refeed_count");

        data.put("refeed_count", refeed_count);

        for (int i = 0; i < feed_list.length(); i++) {
            JSONObject up_data = feed_list.getJSONObject(i);

            SavedCriteria f = new SavedCriteria();
            f.setProfileImg(up_data.getString("user_profile_img"));
            f.setUserId(up_data.getString("user_id"));
            f.setSavedAt(up_data.getLong("reg_timestamp"));
            f.setRank(up_data.getInt("feed_idx"));
            f.setNickname(up_data.getString("user_nickname"));
            f.setUserIdx(up_data.getInt("user_idx"));
            // is_friend becomes true only for the exact string Y. N, a lowercase y or an empty
            // string all give false, and a missing key throws.
            f.setFriend(up_data.getString("is_friend").equals("Y") ? true : false);
            f.setDomain(domain);
            f_l.add(f);
        }

        data.put("refeed_list", f_l);

        return data;

    }

    /**
     * Puts feed_info's scrap_count in the pair's first slot and my_scrap_count in the second,
     * stored under insert_scrap. For example, scrap_count 12 and my_scrap_count 1 give first 12
     * and second 1. feed_info and both counts are required.
     */
    private ParamMap parseInsertFeedScrap(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseInsertFeedScarp");

        ParamMap data = new ParamMap();
        JSONObject feed_info = json.getJSONObject("feed_info");

        ChatRoomIntPair c = new ChatRoomIntPair();
        c.setFirst(feed_info.getInt("scrap_count"));
        c.setSecond(feed_info.getInt("my_scrap_count"));

        data.put("insert_scrap",c);
        return data;

    }

    /**
     * feed is required and its feed_idx is read directly here, so a feed without feed_idx throws
     * at this level even though parseFeed treats that key as optional. The index is stored both
     * under feed_idx and inside the parsed MessageDetail.
     */
    private ParamMap parseModifyFeed(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseModifyFeed");

        ParamMap data = new ParamMap();

        JSONObject f = json.getJSONObject("feed");
        data.put("feed_idx", f.getInt("feed_idx"));
        // Unlike most responses in this class, domain is optional here and falls back to an empty
        // string. parseFeed then copies that string into the title and into every image's domain.
        MessageDetail parsed = parseFeed(f, json.has("domain") && !json.isNull("domain") ?json.getString("domain") : "");
        data.put("feed", parsed);

        return data;
    }

    /**
     * Writes the same three keys as parseFeedMineCountInfo, read from the same top-level fields. A
     * count is copied into FeedMineCount only when present and non-null. All three getters are
     * still written to the map, so a missing count shows up as whatever FeedMineCount holds by
     * default, not as an absent key.
     */
    private ParamMap parseModifyFeedMineAddress(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseModifyFeedMineAddress");

        ParamMap data = new ParamMap();
        FeedMineCount m = new FeedMineCount();

        if (json.has("feed_mine_count") && !json.isNull("feed_mine_count"))
            m.setMineCount(json.getInt("feed_mine_count"));

        if (json.has("feed_mine_participate_count") && !json.isNull("feed_mine_participate_count"))
            m.setParticipateCount(json.getInt("feed_mine_participate_count"));

        if (json.has("feed_mine_result_count") && !json.isNull("feed_mine_result_count"))
            m.setResultCount(json.getInt("feed_mine_result_count"));

        data.put("feed_mine_count", m.getMineCount());
        data.put("feed_mine_participate_count", m.getParticipateCount());
        data.put("feed_mine_result_count", m.getResultCount());

        return data;


    }

    /**
     * When feeds is absent or null, the result is an empty map with no feeds key, and domain is
     * not read at all. When feeds is present, domain becomes required, and every per-item key
     * outside image is required as well.
     */
    private ParamMap parseGetNoticeFeed(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseNotice");
        ParamMap data = new ParamMap();

        if (json.has("feeds") && !json.isNull("feeds")) {
            String domain = json.getString("domain");

            JSONArray feeds = json.getJSONArray("feeds");

            List<Deal> f_l = new ArrayList<Deal>();
            for (int i = 0; i < feeds.length(); i++) {
                Deal c  = new Deal();

                JSONObject u = feeds.getJSONObject(i);

                // image
                if (u.has("image") && !u.isNull("image")) {
                    // Notice images carry only the five identity and size fields. Unlike the
                    // reply, chat room and parseFeed image loops, no domain, type or media is set
                    // on these ImageItem objects.
                    JSONArray jsonImages = u.getJSONArray("image");

                    List<ImageItem> images = new ArrayList<>(jsonImages.length());
                    for (int j = 0; j < jsonImages.length(); j++) {
                        JSONObject jsonImage = jsonImages.getJSONObject(j);
                        ImageItem img = new ImageItem();
                        img.setThumbnail(jsonImage.getString("thumbnail"));
                        img.setUniqueId(jsonImage.getString("unique_id"));
                        img.setImageHeight(jsonImage.getInt("image_height"));
                        img.setOrigin(jsonImage.getString("origin"));
                        img.setImageWidth(jsonImage.getInt("image_width"));
                        images.add(img);
                    }
                    c.setItems(images);
                }

                // Keys land on Deal setters with unrelated names: amount goes to setId, feed_idx
                // to setStatus, user_nickname to setCode, up to setPriority, user_idx to setRank
                // and reply_count to setQuantity. Readers must use the matching getters, not the
                // key names.
                c.setId(u.getInt("amount"));
                c.setProfileImg(u.getString("user_profile_img"));
                c.setStatus(u.getInt("feed_idx"));
                c.setCode(u.getString("user_nickname"));
                c.setPriority(u.getInt("up"));
                c.setExpiresAt(u.getLong("feed_reg_timestamp"));
                c.setRank(u.getInt("user_idx"));
                c.setQuantity(u.getInt("reply_count"));
                // content goes through AppUtils.convertHtmlToText before storage, so the Deal name
                // holds converted text, not the raw HTML the server sent.
                c.setName(AppUtils.convertHtmlToText(u.getString("content")));

                f_l.add(c);
            }

            data.put("feeds", f_l);
        }

        return data;
    }


    /**
     * Serves both API_FEED_RE_FEED and API_FEED_MODIFY_RE_FEED. feed_idx is read with getInt here,
     * while parseWriteFeed stores the same key from getString. A caller reading feed_idx from the
     * map must therefore expect a different value type depending on which API produced it.
     */
    private ParamMap parseReFeed(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseReFeed");
        ParamMap pm = new ParamMap();
        pm.put("feed_idx",json.getInt("feed_idx"));
        pm.put("feed_link",json.getString("feed_link"));
        return pm;
    }

    /**
     * An acknowledgement-only response: nothing is read from json and an empty map is returned.
     * The caller gets a non-null result with no keys, which differs from the null that parse
     * returns for a null json or an unmatched API.
     */
    private ParamMap parseRegisterFeedBlockUser(JSONObject json) {
        LogUtils.logDebug("JsonParserFeed","parseRegisterFeedBlockUser");
        return new ParamMap();
    }

    /**
     * Same empty-map result as the other acknowledgement parsers; the body of the notice
     * registration response is ignored.
     */
    private ParamMap parseRegisterNoticeFeed(JSONObject json) {
        LogUtils.logDebug("JsonParserFeed","parseRegisterNoticeFeed");
        return new ParamMap();
    }

    /**
     * Ignores the response body and returns an empty map, so removing a block gives the caller no
     * updated block list.
     */
    private ParamMap parseRemoveFeedBlockUser(JSONObject json) {
        LogUtils.logDebug("JsonParserFeed","parseRemoveFeedBlockUser");
        return new ParamMap();
    }

    /**
     * Empty map whatever the server sends; success is signalled only by reaching this method
     * without an exception.
     */
    private ParamMap parseRemoveNotice(JSONObject json) {
        LogUtils.logDebug("JsonParserFeed","parseRemoveNotice");
        return new ParamMap();
    }

    /**
     * The reply report response is not inspected; an empty map is returned.
     */
    private ParamMap parseReplyReport(JSONObject json) {
        LogUtils.logDebug("JsonParserFeed","parseReport");

        return new ParamMap();
    }

    /**
     * The feed report response is not inspected either. The caller gets an empty, non-null map.
     */
    private ParamMap parseFeedReport(JSONObject json) {
        LogUtils.logDebug("JsonParserFeed","parseReport");

        return new ParamMap();
    }

    /**
     * report_category is required twice: as the top-level array and inside each element, where it
     * holds the category text, while idx holds the numeric id. The list keeps the server's order,
     * and an empty array gives an empty list under report_category.
     */
    private ParamMap parseReportCategory(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseReportCategory");

        ParamMap data = new ParamMap();
        JSONArray reported_category_array = json.getJSONArray("report_category");
        List<ReportCategory> r_list = new ArrayList<ReportCategory>();

        for (int i = 0; i < reported_category_array.length(); i++) {
            JSONObject v = reported_category_array.getJSONObject(i);

            ReportCategory r = new ReportCategory();
            r.setIdx(v.getInt("idx"));
            r.setCategory(v.getString("report_category"));

            r_list.add(r);
        }

        data.put("report_category", r_list);

        return data;
    }


    /**
     * Collects the up/down state into one ChatRoomMemberList stored under updown. domain becomes
     * the tag, or null when absent. feed_info is required, and its up and my_up_count, both
     * required, become the page and the level.
     */
    private ParamMap parseUpDown(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseUpDown");

        ChatRoomMemberList c = new ChatRoomMemberList();
        ParamMap data = new ParamMap();

        c.setTag(json.has("domain") && !json.isNull("domain")?json.getString("domain"):null);

        // daily_up_count is optional. When it is absent, setTotal is not called and the total
        // keeps the model default.
        if (json.has("daily_up_count")) {
            c.setTotal(json.getInt("daily_up_count"));
        }

        JSONObject feed_json = json.getJSONObject("feed_info");
        c.setPage(feed_json.getInt("up"));
        c.setLevel(feed_json.getInt("my_up_count"));


        // When origin_my_up_count is missing or null, setSize is skipped, so callers cannot rely
        // on size being set for every response.
        if (feed_json.has("origin_my_up_count") && !feed_json.isNull("origin_my_up_count")) {
            c.setSize(feed_json.getInt("origin_my_up_count"));
        }

        // Unlike parseGetFeedUpList, every field of an up entry is optional here, so a partial
        // entry still becomes a RecentCriteria. log_idx goes to rank and reg_timestamp to savedAt.
        // The members list is set only when feed_up_list is present.
        if (feed_json.has("feed_up_list") && !feed_json.isNull("feed_up_list")) {
            ArrayList<RecentCriteria> f_l = new ArrayList<RecentCriteria>();
            JSONArray feed_list = feed_json.getJSONArray("feed_up_list");
            for (int i = 0; i < feed_list.length(); i++) {
                JSONObject up_data = feed_list.getJSONObject(i);

                RecentCriteria f = new RecentCriteria();
                if (up_data.has("log_idx") && !up_data.isNull("log_idx")) {
                    f.setRank(up_data.getInt("log_idx"));
                }

                if (up_data.has("user_id") && !up_data.isNull("user_id")) {
                    f.setUserId(up_data.getString("user_id"));
                }

                if (up_data.has("user_idx") && !up_data.isNull("user_idx")) {
                    f.setUserIdx(up_data.getInt("user_idx"));
                }

                if (up_data.has("user_nickname") && !up_data.isNull("user_nickname")){
                    f.setNickname(up_data.getString("user_nickname"));
                }


                if (up_data.has("user_profile_img") && !up_data.isNull("user_profile_img")) {
                    f.setProfileImg(up_data.getString("user_profile_img"));
                }

                if (up_data.has("is_friend") && !up_data.isNull("is_friend")) {
                    f.setFriend(up_data.getString("is_friend").equals("Y") ? true : false);
                }

                if (up_data.has("reg_timestamp") && !up_data.isNull("reg_timestamp")) {
                    f.setSavedAt(up_data.getLong("reg_timestamp"));
                }

                f_l.add(f);
            }


            c.setMembers(f_l);
        }

        data.put("updown", c);
        return data;

    }

    /**
     * Reply updates return an empty map; the response body is not read.
     */
    private ParamMap parseUpdateFeedReply(JSONObject json) {
        LogUtils.logDebug("JsonParserFeed","parseUpdateFeedReply");
        return new ParamMap();
    }


    /**
     * vote_count and reward_amount are required top-level ints. feed_info is optional and is also
     * skipped when it is an empty object, so the feed_info key appears only for a non-empty
     * feed_info. Inside it, my_vote_count, bet_enable and feed_idx are required and
     * my_refeed_count is optional.
     */
    private ParamMap parseVoteFeed(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseVoteFeed");
        ParamMap data = new ParamMap();
        int vote_count = json.getInt("vote_count");
        int reward_amount = json.getInt("reward_amount");

        data.put("vote_count", vote_count);
        data.put("reward_amount", reward_amount);


        if (json.has("feed_info") && !json.isNull("feed_info")) {
            JSONObject feed_info = json.getJSONObject("feed_info");

            if (feed_info.length() > 0) {
                MessageDetail f = new MessageDetail();
                // my_vote_count is stored through setReplyCount, my_refeed_count through setRating
                // and bet_enable through setSticky. This matches how parseFeed maps the same keys,
                // so the vote result can be read with the same getters as a full feed.
                f.setReplyCount(feed_info.getInt("my_vote_count"));

                if (feed_info.has("my_refeed_count") && !feed_info.isNull("my_refeed_count"))
                    f.setRating(feed_info.getInt("my_refeed_count"));

                f.setSticky(feed_info.getString("bet_enable").equals("Y")?true:false);
                f.setFeedIdx(feed_info.getInt("feed_idx"));

                data.put("feed_info", f);
            }
        }

        return data;

    }



    /**
     * Both keys are required and both are taken with getString. Code that reads feed_idx after
     * writing a feed must treat it as text, unlike the re-feed path.
     */
    private ParamMap parseWriteFeed(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseWriteFeed");
        ParamMap pm = new ParamMap();
        pm.put("feed_idx",json.getString("feed_idx"));
        pm.put("feed_link",json.getString("feed_link"));
        return pm;
    }

    /**
     * Returns the reply list after a reply is written. The top-level reply_count is optional and
     * defaults to 0, unlike parseGetFeedReplyListWithCount, where it is required. Each reply's own
     * reply_count goes into that reply's revision.
     */
    private ParamMap parseWriteReply(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseWriteReply");
        ParamMap pm = new ParamMap();

        List<MediaGroup> f_l = new ArrayList<MediaGroup>();

        JSONArray feed_list = json.getJSONArray("feed_reply_list");

        MediaGroup c = null;
        String domain = json.getString("domain");

        int reply_count = json.has("reply_count") && !json.isNull("reply_count")?json.getInt("reply_count"):0;
        pm.put("reply_count", reply_count);

        for (int i = 0; i < feed_list.length(); i++) {
            JSONObject v = feed_list.getJSONObject(i);

            // Every MediaGroup gets the response domain as its name. Most reply keys are required
            // and map onto unrelated setters: reply_reg_date into setShareCode, reply_idx into
            // setDescription, parent_idx into setCount and the delete value into setTotalCount.
            c = new MediaGroup();
            c.setName(domain);

            c.setShareCode(v.getString("reply_reg_date"));
            c.setDescription(v.getString("reply_idx"));
            c.setToken(v.getString("user_profile_img"));
            c.setCount(v.getInt("parent_idx"));
            c.setOwnerId(v.getString("user_idx"));
            c.setRevision(v.getInt("reply_count"));
            c.setTotalCount(v.getInt("delete"));

            // coupon_publish, is_public and my_report_count may each be missing for a reply. Their
            // setters are then skipped, and those fields keep the MediaGroup defaults.
            if (v.has("coupon_publish") && !v.isNull("coupon_publish"))
                c.setLoadedCount(v.getInt("coupon_publish"));

            if (v.has("is_public") && !v.isNull("is_public"))
                c.setPosition(v.getInt("is_public"));

            if (v.has("my_report_count") && !v.isNull("my_report_count"))
                c.setMode(v.getInt("my_report_count"));

            c.setCoverUrl(v.getString("content"));
            c.setStartIndex(v.getInt("reply_depth"));
            c.setEndIndex(v.getInt("reply_family"));
            // This is the only reply parser that stores user_id, in createdAt. The two reply list
            // parsers never read user_id, so createdAt stays at its default for replies from those
            // APIs.
            c.setCreatedAt(v.getString("user_id"));
            c.setModifiedAt(v.getString("user_nickname"));
            c.setSortOrder(v.getInt("reply_order"));
            c.setTimestamp(v.getLong("reply_reg_timestamp"));

            // Here the image type is required, but media is optional for every type and no
            // ad_file_idx is read. parseFeed instead requires media for media and ad images and
            // reads ad_file_idx for ad.
            if (v.has("image") && !v.isNull("image")) {

                JSONArray jsonImages = v.getJSONArray("image");

                List<ImageItem> images = new ArrayList<>();

                for (int j = 0; j < jsonImages.length(); j++) {

                    JSONObject jsonImage = jsonImages.getJSONObject(j);

                    ImageItem img = new ImageItem();

                    img.setDomain(domain);

                    img.setThumbnail(jsonImage.getString("thumbnail"));
                    img.setUniqueId(jsonImage.getString("unique_id"));
                    img.setImageHeight(jsonImage.getInt("image_height"));
                    img.setOrigin(jsonImage.getString("origin"));
                    img.setImageWidth(jsonImage.getInt("image_width"));
                    img.setType(jsonImage.getString("type"));

                    if (jsonImage.has("media") && !jsonImage.isNull("media")) {

                        img.setMedia(jsonImage.getString("media"));
                    }

                    images.add(img);
                }

                c.setItems(images);

            }

            f_l.add(c);
        }

        pm.put("feed_reply_list", f_l);

        return pm;
    }

    /**
     * Both keys are optional and independent, so the map may hold none, one or both of them.
     * deadline becomes true only for the exact string Y. end_timestamp is kept as the getString
     * text and is not converted to a long, unlike the timestamps elsewhere in this class.
     */
    private ParamMap parseCheckDeadline(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseCheckDistance");
        ParamMap data = new ParamMap();

        if (json.has("deadline") && !json.isNull("deadline"))
            data.put("deadline", json.getString("deadline").equals("Y") ? true : false);

        if (json.has("end_timestamp") && !json.isNull("end_timestamp"))
            data.put("end_timestamp", json.getString("end_timestamp"));

        return data;

    }

    /**
     * Handles the API_FEED_BET response. bet_count is required. feed_info is dropped when absent,
     * null or empty, as in parseVoteFeed, but here my_bet_count, bet_enable, feed_idx and amount
     * are all required inside it.
     */
    private ParamMap parseDeleteFeedBet(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseDeleteFeed");
        ParamMap data = new ParamMap();



        data.put("bet_count", json.getInt("bet_count"));

        if (json.has("feed_info") && !json.isNull("feed_info")) {
            JSONObject feed_info = json.getJSONObject("feed_info");

            if (feed_info.length() > 0) {
                MessageDetail f = new MessageDetail();
                // my_bet_count goes to rank2 and amount to amount, the same mapping parseFeed
                // uses. The partial MessageDetail therefore lines up with feeds parsed elsewhere.
                f.setRank2(feed_info.getInt("my_bet_count"));
                f.setSticky(feed_info.getString("bet_enable").equals("Y")?true:false);
                f.setFeedIdx(feed_info.getInt("feed_idx"));
                f.setAmount(feed_info.getInt("amount"));
                data.put("feed_info", f);
            }
        }

        return data;


    }

    /**
     * The bet_result key is written only when bet_result_list is present and non-null. Each
     * element becomes a ChatState built from required keys, with rank as the one optional value.
     */
    private ParamMap parseBetResultByUser(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseBetResultByUser");
        ParamMap data = new ParamMap();

        if (json.has("bet_result_list") && !json.isNull("bet_result_list")) {
            List<ChatState> f_l = new ArrayList<ChatState>();

            JSONArray bet_result_list = json.getJSONArray("bet_result_list");
            for (int i = 0; i < bet_result_list.length(); i++) {
                ChatState r = new ChatState();

                JSONObject v = bet_result_list.getJSONObject(i);

                r.setWidth(v.getInt("amount"));
                // proc is converted with FeedTypes.StatusFilter.valueOf, which needs an exact,
                // case-sensitive constant name. Any other text throws IllegalArgumentException,
                // which is not a JSONException and passes out of parse unchanged.
                r.setSettings(FeedTypes.StatusFilter.valueOf(v.getString("proc")));
                r.setIndex(v.getInt("reward_amount"));
                r.setHeight(v.getInt("feed_idx"));
                // A missing or null rank is stored as 0 explicitly, instead of leaving the model
                // default. Unranked entries therefore always report 0.
                if (v.has("rank") && !v.isNull("rank"))
                    r.setMode(v.getInt("rank"));
                else
                    r.setMode(0);

                r.setMaxCount(v.getInt("turn"));
                r.setOffset(v.getInt("user_idx"));
                r.setUnreadCount(v.getInt("idx"));

                f_l.add(r);
            }

            data.put("bet_result", f_l);
        }

        return data;
    }

    /**
     * percent is required and read with getInt, so a fractional number such as 66.7 is stored as
     * 66.
     */
    private ParamMap parseBetWinPercent(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseBetWinPercent");

        ParamMap data = new ParamMap();
        data.put("percent", json.getInt("percent"));

        return data;
    }

    /**
     * check is always written. It is true only when the key is present, non-null and exactly Y;
     * missing, null, N or any other text gives false.
     */
    private ParamMap parseCheckDistanceFlag(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseCheckDistance");
        ParamMap data = new ParamMap();
        data.put("check",json.has("check") && !json.isNull("check")?json.getString("check").equals("Y") ? true : false:false);

        return data;
    }

    /**
     * Like the other acknowledgement parsers, it ignores the response body and returns an empty
     * map. Unlike parseCheckDistanceFlag, no check flag is produced.
     */
    private ParamMap parseCheckFeedMineDistance(JSONObject json) {
        LogUtils.logDebug("JsonParserFeed","parseCheckFeedMineDistance");

        return new ParamMap();

    }

    /**
     * Feed deletion yields an empty map. Nothing in the response is read, so no remaining count or
     * state is reported back.
     */
    private ParamMap parseDeleteFeedStub(JSONObject json) {
        LogUtils.logDebug("JsonParserFeed","parseDeleteFeed");

        return new ParamMap();

    }

    /**
     * Reply deletion also yields an empty map, and the response json is not read.
     */
    private ParamMap parseDeleteFeedReply(JSONObject json) {
        LogUtils.logDebug("JsonParserFeed","parseDeleteFeed");

        return new ParamMap();

    }

    /**
     * feed_info and both counts inside it are required. The counts are written as two flat keys:
     * for example, scrap_count 4 and my_scrap_count 0 give scrap_count 4 and my_scrap_count 0 in
     * the map, with no wrapper object.
     */
    private ParamMap parseDeleteScrap(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseDeleteScarp");
        ParamMap data = new ParamMap();



        JSONObject feed_info = json.getJSONObject("feed_info");
        int scrap_count = feed_info.getInt("scrap_count");
        int my_scrap_count = feed_info.getInt("my_scrap_count");

        data.put("scrap_count", scrap_count);
        data.put("my_scrap_count", my_scrap_count);
        return data;

    }

    /**
     * The three totals are read before result is checked, and they are required. A response
     * without total_amount therefore throws even when it has no result list. The contest_result
     * key is written only when result is present.
     */
    private ParamMap parseFeedContestResult(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseFeedContestResult");
        ParamMap data = new ParamMap();

        int total_user_count = json.getInt("total_user_count");
        int total_amount = json.getInt("total_amount");
        long bet_end_timestamp= json.getLong("bet_end_timestamp");

        if(json.has("result") && !json.isNull("result")) {
            ArrayList<Product> cart_items = new ArrayList<>();

            JSONArray jsonCartItems = json.getJSONArray("result");

            for (int i = 0; i < jsonCartItems.length(); i++) {

                // Every item field is optional, and a missing one leaves the Product default. Keys
                // map to unrelated setters: vote_user_count to stock, reward_amount to rating,
                // user_id to productName, feed_idx to price, rank to quantity, user_idx to
                // discount and idx to productId.
                Product cartItem = new Product();

                JSONObject jsonCartItem = jsonCartItems.getJSONObject(i);

                if(jsonCartItem.has("vote_user_count") && !jsonCartItem.isNull("vote_user_count"))
                    cartItem.setStock(jsonCartItem.getInt("vote_user_count"));

                if(jsonCartItem.has("reward_amount") && !jsonCartItem.isNull("reward_amount"))
                    cartItem.setRating(jsonCartItem.getInt("reward_amount"));

                if(jsonCartItem.has("user_id") && !jsonCartItem.isNull("user_id"))
                    cartItem.setProductName(jsonCartItem.getString("user_id"));

                if(jsonCartItem.has("feed_idx") && !jsonCartItem.isNull("feed_idx"))
                    cartItem.setPrice(jsonCartItem.getInt("feed_idx"));

                if(jsonCartItem.has("rank") && !jsonCartItem.isNull("rank"))
                    cartItem.setQuantity(jsonCartItem.getInt("rank"));

                if(jsonCartItem.has("user_idx") && !jsonCartItem.isNull("user_idx"))
                    cartItem.setDiscount(jsonCartItem.getInt("user_idx"));

                if(jsonCartItem.has("idx") && !jsonCartItem.isNull("idx"))
                    cartItem.setProductId(jsonCartItem.getInt("idx"));

                cart_items.add(cartItem);


            }

            // The Cart gets the items in server order along with the totals read above. An empty
            // result array still produces a Cart, holding an empty list.
            Cart cart = new Cart(cart_items, total_user_count, total_amount, bet_end_timestamp);
            data.put("contest_result", cart);

        }


        return data;

    }


    /**
     * result_cycle is written only when cycle is present. Every per-turn key is optional, so an
     * entry with none of them still adds a default Counter. The two time stamps are read with
     * getLong, while the date fields stay strings.
     */
    private ParamMap parseFeedContestResultCycle(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseFeedContestResultCycle");

        ParamMap data = new ParamMap();

        if(json.has("cycle") && !json.isNull("cycle")) {
            List<Counter> turnItems = new ArrayList<>();

            JSONArray jsonTurnItems = json.getJSONArray("cycle");

            for (int i = 0; i < jsonTurnItems.length(); i++) {
                Counter turnItem = new Counter();

                JSONObject jsonTurnItem = jsonTurnItems.getJSONObject(i);

                if(jsonTurnItem.has("end_date") && !jsonTurnItem.isNull("end_date"))
                    turnItem.setDescription(jsonTurnItem.getString("end_date"));

                // These keys are spelled bet_end_time_stamp and start_time_stamp, unlike
                // bet_end_timestamp in parseFeedContestResult and parseGetCurrentContestCycle. A
                // key with the other spelling would be skipped silently here, not reported.
                if(jsonTurnItem.has("bet_end_time_stamp") && !jsonTurnItem.isNull("bet_end_time_stamp"))
                    turnItem.setTotal(jsonTurnItem.getLong("bet_end_time_stamp"));

                if(jsonTurnItem.has("system_amount") && !jsonTurnItem.isNull("system_amount"))
                    turnItem.setRetryCount(jsonTurnItem.getInt("system_amount"));

                if(jsonTurnItem.has("bet_amount") && !jsonTurnItem.isNull("bet_amount"))
                    turnItem.setHeight(jsonTurnItem.getInt("bet_amount"));

                if(jsonTurnItem.has("start_time_stamp") && !jsonTurnItem.isNull("start_time_stamp"))
                    turnItem.setCount(jsonTurnItem.getLong("start_time_stamp"));

                if(jsonTurnItem.has("best") && !jsonTurnItem.isNull("best"))
                    turnItem.setWidth(jsonTurnItem.getInt("best"));

                if(jsonTurnItem.has("turn") && !jsonTurnItem.isNull("turn"))
                    turnItem.setLevel(jsonTurnItem.getInt("turn"));

                if(jsonTurnItem.has("over_amount") && !jsonTurnItem.isNull("over_amount"))
                    turnItem.setPriority(jsonTurnItem.getInt("over_amount"));

                if(jsonTurnItem.has("bet_end_date") && !jsonTurnItem.isNull("bet_end_date"))
                    turnItem.setLabel(jsonTurnItem.getString("bet_end_date"));

                if(jsonTurnItem.has("idx") && !jsonTurnItem.isNull("idx"))
                    turnItem.setSortOrder(jsonTurnItem.getInt("idx"));

                if(jsonTurnItem.has("vote") && !jsonTurnItem.isNull("vote"))
                    turnItem.setMaxRetry(jsonTurnItem.getInt("vote"));

                if(jsonTurnItem.has("start_date") && !jsonTurnItem.isNull("start_date"))
                    turnItem.setTag(jsonTurnItem.getString("start_date"));


                turnItems.add(turnItem);

            }


            data.put("result_cycle", turnItems);
        }


        return data;

    }

    /**
     * Shared converter from one feed object to MessageDetail, used by the scrap list, modify feed,
     * feed by idx and feed list by user parsers. The domain is set as the title first and is
     * copied into each image. Every top-level key is optional, so an empty object still yields a
     * MessageDetail holding only the title. Required keys exist only inside image entries.
     */
    private MessageDetail parseFeed(JSONObject u, String domain) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseFeedList");
        MessageDetail c = new MessageDetail();
        c.setTitle(domain);

        if (u.has("feed_idx") && !u.isNull("feed_idx"))
            c.setFeedIdx(u.getInt("feed_idx"));

        // The origin_, prev_ and plain forms of the index, user and nickname keys go to separate
        // setters. For example, origin_feed_idx goes to setUpvotes, prev_feed_idx to
        // setPrevFeedIdx and origin_user_idx to setDownvotes, so the three never overwrite each
        // other.
        if (u.has("origin_feed_idx") && !u.isNull("origin_feed_idx"))
            c.setUpvotes(u.getInt("origin_feed_idx"));

        if (u.has("prev_feed_idx") && !u.isNull("prev_feed_idx"))
            c.setPrevFeedIdx(u.getInt("prev_feed_idx"));

        if (u.has("turn") && !u.isNull("turn"))
            c.setTurn(u.getInt("turn"));

        if (u.has("rank") && !u.isNull("rank"))
            c.setPosition(u.getInt("rank"));

        if (u.has("chat_room_idx") && !u.isNull("chat_room_idx"))
            c.setChatRoomIdx(u.getInt("chat_room_idx"));

        if (u.has("origin_chat_room_idx") && !u.isNull("origin_chat_room_idx"))
            c.setRetryCount(u.getInt("origin_chat_room_idx"));

        // Only content is converted with AppUtils.convertHtmlToText, into body. content_pure and
        // refeed_content are stored exactly as received.
        if (u.has("content") && !u.isNull("content"))
            c.setBody(AppUtils.convertHtmlToText(u.getString("content")));

        if (u.has("content_pure") && !u.isNull("content_pure"))
            c.setPureContent(u.getString("content_pure"));

        if (u.has("refeed_content") && !u.isNull("refeed_content"))
            c.setContent(u.getString("refeed_content"));

        if (u.has("amount") && !u.isNull("amount"))
            c.setAmount(u.getInt("amount"));

        if (u.has("reg_date") && !u.isNull("reg_date"))
            c.setRegDate(u.getString("reg_date"));

        if (u.has("feed_link") && !u.isNull("feed_link"))
            c.setFeedLink(u.getString("feed_link"));

        if (u.has("feed_reg_timestamp") && !u.isNull("feed_reg_timestamp"))
            c.setFeedRegTimestamp(u.getLong("feed_reg_timestamp"));

        if (u.has("origin_reg_timestamp") && !u.isNull("origin_reg_timestamp"))
            c.setLastModified(u.getLong("origin_reg_timestamp"));

        if (u.has("user_idx") && !u.isNull("user_idx"))
            c.setUserIdx(u.getInt("user_idx"));

        if (u.has("origin_user_idx") && !u.isNull("origin_user_idx"))
            c.setDownvotes(u.getInt("origin_user_idx"));

        if (u.has("prev_user_idx") && !u.isNull("prev_user_idx"))
            c.setSubtype(u.getInt("prev_user_idx"));

        if (u.has("user_profile_img") && !u.isNull("user_profile_img"))
            c.setProfileImg(u.getString("user_profile_img"));

        if (u.has("user_nickname") && !u.isNull("user_nickname"))
            c.setNickname(u.getString("user_nickname"));

        if (u.has("user_id") && !u.isNull("user_id"))
            c.setCategory2(u.getString("user_id"));

        if (u.has("prev_user_nickname") && !u.isNull("prev_user_nickname"))
            c.setExtra(u.getString("prev_user_nickname"));

        if (u.has("origin_user_nickname") && !u.isNull("origin_user_nickname"))
            c.setLocale(u.getString("origin_user_nickname"));

        if (u.has("origin_user_profile_img") && !u.isNull("origin_user_profile_img"))
            c.setSummary(u.getString("origin_user_profile_img"));

        // Each Y/N flag here (bet_enable, is_delete, mine_feed, origin_open) becomes true only for
        // the exact string Y. The flag is left untouched when its key is missing or null.
        if (u.has("bet_enable") && !u.isNull("bet_enable"))
            c.setSticky(u.getString("bet_enable").equals("Y")?true:false);

        if (u.has("origin_my_up_count") && !u.isNull("origin_my_up_count"))
            c.setWeight(u.getInt("origin_my_up_count"));

        if (u.has("my_up_count") && !u.isNull("my_up_count"))
            c.setCommentCount(u.getInt("my_up_count"));

        if (u.has("my_best_count") && !u.isNull("my_best_count"))
            c.setViewCount(u.getInt("my_best_count"));

        if (u.has("my_bet_count") && !u.isNull("my_bet_count"))
            c.setRank2(u.getInt("my_bet_count"));

        if (u.has("my_scrap_count") && !u.isNull("my_scrap_count"))
            c.setLikeCount(u.getInt("my_scrap_count"));

        if (u.has("my_vote_count") && !u.isNull("my_vote_count"))
            c.setReplyCount(u.getInt("my_vote_count"));

        if (u.has("my_refeed_count") && !u.isNull("my_refeed_count"))
            c.setRating(u.getInt("my_refeed_count"));

        if (u.has("refeed_count") && !u.isNull("refeed_count"))
            c.setSectionCount(u.getInt("refeed_count"));

        if (u.has("hit_count") && !u.isNull("hit_count"))
            c.setPriority2(u.getInt("hit_count"));

        if (u.has("up") && !u.isNull("up"))
            c.setUp(u.getInt("up"));

        if (u.has("scrap_count") && !u.isNull("scrap_count"))
            c.setSequence(u.getInt("scrap_count"));

        if (u.has("reply_count") && !u.isNull("reply_count"))
            c.setReplyTotal(u.getInt("reply_count"));

        if (u.has("popular") && !u.isNull("popular"))
            c.setShareCount(u.getInt("popular"));

        if (u.has("is_delete") && !u.isNull("is_delete"))
            c.setDeleted(u.getString("is_delete").equals("Y")?true:false);

        if (u.has("chat_room_title") && !u.isNull("chat_room_title"))
            c.setChatRoomTitle(u.getString("chat_room_title"));

        if (u.has("supporter") && !u.isNull("supporter"))
            c.setVersion2(u.getInt("supporter"));

        if (u.has("origin_supporter") && !u.isNull("origin_supporter"))
            c.setRevision(u.getInt("origin_supporter"));

        // mine_feed sets expanded here, but the branch after mine_info runs later and resets
        // expanded to false when mine_info is absent or null. A feed with mine_feed Y and no
        // mine_info therefore ends up with expanded false.
        if (u.has("mine_feed") && !u.isNull("mine_feed"))
            c.setExpanded(u.getString("mine_feed").equals("Y")?true:false);

        if (u.has("address") && !u.isNull("address"))
            c.setThumbnail(u.getString("address"));

        if (u.has("open_degree") && !u.isNull("open_degree"))
            c.setPageIndex(u.getInt("open_degree"));

        if (u.has("origin_open") && !u.isNull("origin_open"))
            c.setEnabled(u.getString("origin_open").equals("Y")?true:false);


        // image
        if (u.has("image") && !u.isNull("image")) {
            // Image entries require thumbnail, unique_id, the two sizes, origin and type. media
            // then becomes required for media and ad types, and ad_file_idx for ad only. Any other
            // type value reads neither key.
            ArrayList<ImageItem> images = new ArrayList<>();
            JSONArray jsonImages = u.getJSONArray("image");
            for (int j = 0; j < jsonImages.length(); j++) {
                JSONObject jsonImage = jsonImages.getJSONObject(j);
                ImageItem img = new ImageItem();

                img.setDomain(domain);

                img.setThumbnail(jsonImage.getString("thumbnail"));
                img.setUniqueId(jsonImage.getString("unique_id"));
                img.setImageHeight(jsonImage.getInt("image_height"));
                img.setOrigin(jsonImage.getString("origin"));
                img.setImageWidth(jsonImage.getInt("image_width"));
                String type = jsonImage.getString("type");
                img.setType(type);
                if (type != null) {
                    if (type.equals("media")) {
                        img.setMedia(jsonImage.getString("media"));
                    } else if (type.equals("ad")) {
                        img.setMedia(jsonImage.getString("media"));
                        img.setAdFileIdx(jsonImage.getString("ad_file_idx"));
                    }
                }

                images.add(img);
            }
            c.setImageItems(images);
        }

        // up list
        if (u.has("feed_up_list") && !u.isNull("feed_up_list")) {
            // Up-list entries are optional field by field, with the same key-to-setter mapping as
            // parseUpDown. The list is attached via setAttachments.
            ArrayList<RecentCriteria> up_l = new ArrayList<RecentCriteria>();

            JSONArray up_list = u.getJSONArray("feed_up_list");
            for (int j = 0; j < up_list.length(); j++) {
                JSONObject up_data = up_list.getJSONObject(j);

                RecentCriteria up = new RecentCriteria();

                if (up_data.has("log_idx") && !up_data.isNull("log_idx"))
                    up.setRank(up_data.getInt("log_idx"));

                if (up_data.has("user_id") && !up_data.isNull("user_id"))
                    up.setUserId(up_data.getString("user_id"));

                if (up_data.has("user_idx") && !up_data.isNull("user_idx"))
                    up.setUserIdx(up_data.getInt("user_idx"));

                if (up_data.has("user_nickname") && !up_data.isNull("user_nickname"))
                    up.setNickname(up_data.getString("user_nickname"));

                if (up_data.has("user_profile_img") && !up_data.isNull("user_profile_img"))
                    up.setProfileImg(up_data.getString("user_profile_img"));

                if (up_data.has("is_friend") && !up_data.isNull("is_friend"))
                    up.setFriend(up_data.getString("is_friend").equals("Y")?true:false);

                if (up_data.has("reg_timestamp") && !up_data.isNull("reg_timestamp"))
                    up.setSavedAt(up_data.getLong("reg_timestamp"));

                up_l.add(up);
            }

            c.setAttachments(up_l);
        }

        // Each hashtag string goes through AppUtils.unescapeHtml before it is stored. An empty
        // array sets an empty tag list, not null.
        if (u.has("hashtag") && !u.isNull("hashtag")) {
            ArrayList<String> tl = new ArrayList<String>();
            JSONArray hashtag_list = u.getJSONArray("hashtag");

            if (hashtag_list != null) {
                for (int i = 0; i < hashtag_list.length(); i++) {
                    tl.add(AppUtils.unescapeHtml(hashtag_list.getString(i)));
                }

                c.setTags(tl);
            }


        }

        // Every mine_info field is optional. lat, lng and distance are read with getString and
        // kept as text, while coupon_publish, publish_count, use_count, mined_count and
        // mine_category_idx are read as ints.
        if (u.has("mine_info") && !u.isNull("mine_info")) {
            JSONObject mine_info = u.getJSONObject("mine_info");

            if (mine_info.has("approve_timestamp") && !mine_info.isNull("approve_timestamp"))
                c.setSubtitle(mine_info.getString("approve_timestamp"));

            if (mine_info.has("lng") && !mine_info.isNull("lng"))
                c.setHint(mine_info.getString("lng"));


            if (mine_info.has("distance") && !mine_info.isNull("distance"))
                c.setFooter(mine_info.getString("distance"));

            if (mine_info.has("mine_status") && !mine_info.isNull("mine_status"))
                c.setNote(mine_info.getString("mine_status"));


            if (mine_info.has("memo") && !mine_info.isNull("memo"))
                c.setLabel(mine_info.getString("memo"));


            if (mine_info.has("place_etc") && !mine_info.isNull("place_etc"))
                c.setQuote(mine_info.getString("place_etc"));


            if (mine_info.has("mine_enable") && !mine_info.isNull("mine_enable"))
                c.setLocked(mine_info.getString("mine_enable").equals("Y")?true:false);


            if (mine_info.has("hot") && !mine_info.isNull("hot"))
                c.setDescription2(mine_info.getString("hot"));

            if(mine_info.has("coupon_publish") && !mine_info.isNull("coupon_publish"))
                c.setOffset(mine_info.getInt("coupon_publish"));

            if(mine_info.has("place_sales_start") && !mine_info.isNull("place_sales_start"))
                c.setQuoteAuthor(mine_info.getString("place_sales_start"));

            if(mine_info.has("publish_count") && !mine_info.isNull("publish_count"))
                c.setAttempts(mine_info.getInt("publish_count"));

            if(mine_info.has("use_count") && !mine_info.isNull("use_count"))
                c.setTotal(mine_info.getInt("use_count"));

            if(mine_info.has("mined_count") && !mine_info.isNull("mined_count"))
                c.setLimit(mine_info.getInt("mined_count"));

            if(mine_info.has("mine_category_idx") && !mine_info.isNull("mine_category_idx"))
                c.setLevel2(mine_info.getInt("mine_category_idx"));

            if(mine_info.has("place_tel") && !mine_info.isNull("place_tel"))
                c.setReplyTo(mine_info.getString("place_tel"));

            if(mine_info.has("place")  && !mine_info.isNull("place"))
                c.setSender(mine_info.getString("place"));

            if(mine_info.has("lat")  && !mine_info.isNull("lat"))
                c.setSourceUrl(mine_info.getString("lat"));

            if(mine_info.has("place_sales_end") && !mine_info.isNull("place_sales_end"))
                c.setSignature(mine_info.getString("place_sales_end"));
            }

        else {
            c.setExpanded(false);
        }

        return c;

    }

    /**
     * Used for API_FEED_MINE_COUNT_INFO. All three keys are always written to the map, with
     * FeedMineCount's current values for any count the response omits.
     */
    private ParamMap parseFeedMineCountInfo(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseFeedMineCountInfo");
        ParamMap data = new ParamMap();
        FeedMineCount m = new FeedMineCount();

        if (json.has("feed_mine_count") && !json.isNull("feed_mine_count"))
            m.setMineCount(json.getInt("feed_mine_count"));

        if (json.has("feed_mine_participate_count") && !json.isNull("feed_mine_participate_count"))
            m.setParticipateCount(json.getInt("feed_mine_participate_count"));

        if (json.has("feed_mine_result_count") && !json.isNull("feed_mine_result_count"))
            m.setResultCount(json.getInt("feed_mine_result_count"));

        data.put("feed_mine_count", m.getMineCount());
        data.put("feed_mine_participate_count", m.getParticipateCount());
        data.put("feed_mine_result_count", m.getResultCount());

        return data;

    }

    /**
     * All five keys are required strings and are copied one-to-one. Unlike parseFileUpload, no
     * media_file keys are read, whatever the type.
     */
    private ParamMap parseFileUploadReply(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseFileUpload");
        ParamMap pm = new ParamMap();
        String type = json.getString("type");
        String domain = json.getString("domain");
        String file_idx = json.getString("file_idx");
        String file_name = json.getString("file_name");
        String unique_id = json.getString("unique_id");

        pm.put("type", type);
        pm.put("domain", domain);
        pm.put("file_idx", file_idx);
        pm.put("file_name", file_name);
        pm.put("unique_id", unique_id);

        return pm;
    }

    /**
     * today_keyword is required; the map holds that single string.
     */
    private ParamMap parseFeedTodayKeyword(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseFeedTodayKeyword");

        ParamMap data = new ParamMap();

        data.put("today_keyword", json.getString("today_keyword"));

        return data;

    }

    /**
     * The five base keys are required for every upload type and are stored under their own names.
     */
    private ParamMap parseFileUpload(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseFileUpload");
        ParamMap pm = new ParamMap();
        String type = json.getString("type");
        String domain = json.getString("domain");
        String file_idx = json.getString("file_idx");
        String file_name = json.getString("file_name");
        String unique_id = json.getString("unique_id");

        pm.put("type", type);
        pm.put("domain", domain);
        pm.put("file_idx", file_idx);
        pm.put("file_name", file_name);
        pm.put("unique_id", unique_id);

        // Only media and ad uploads also carry media_file_idx and media_file_name, and for those
        // types both are required. The comparison is case-sensitive, so a type of Media would skip
        // them.
        if (type.equals("media") || type.equals("ad")) {
            String media_file_idx = json.getString("media_file_idx");
            String media_file_name = json.getString("media_file_name");
            pm.put("media_file_idx", media_file_idx);
            pm.put("media_file_name", media_file_name);
        }

        return pm;
    }

    /**
     * image_list and domain are required, and the domain is stamped into each ImageItem. The type
     * rules match parseFeed's images: media is required for media and ad types, and ad_file_idx
     * for ad.
     */
    private ParamMap parseGetChatRoomImageList(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseGetChatRoomImageList");
        ParamMap data = new ParamMap();

        JSONArray image_list_array = json.getJSONArray("image_list");
        String domain = json.getString("domain");

        List<ImageItem> i_l = new ArrayList<ImageItem>();

        for (int i = 0; i < image_list_array.length(); i++) {
            JSONObject image = image_list_array.getJSONObject(i);

            ImageItem img = new ImageItem();

            img.setDomain(domain);

            img.setThumbnail(image.getString("thumbnail"));
            img.setUniqueId(image.getString("unique_id"));
            img.setOrigin(image.getString("origin"));
            img.setImageHeight(image.getInt("image_height"));
            img.setImageWidth(image.getInt("image_width"));
            String type = image.getString("type");
            img.setType(type);
            if (type.equals("media")) {
                img.setMedia(image.getString("media"));
            } else if (type.equals("ad")) {
                img.setMedia(image.getString("media"));
                img.setAdFileIdx(image.getString("ad_file_idx"));
            }

            i_l.add(img);
        }

        data.put("image_list", i_l);

        return data;
    }

    /**
     * turn_info is required, but each field inside it is optional. Amounts and counts such as
     * bet_amount, bet_total_amount and vote_user_count are read with getString into string
     * setters, while bet_end_timestamp and next_bet_start_time_stamp use getLong.
     */
    private ParamMap parseGetCurrentContestCycle(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseGetCurrentContestCycle");
        ParamMap data = new ParamMap();

        JSONObject turn_info = json.getJSONObject("turn_info");

        AccountSetting c = new AccountSetting();

        if (turn_info.has("bet") && !turn_info.isNull("bet"))
            c.setKey(turn_info.getString("bet"));

        if (turn_info.has("reward") && !turn_info.isNull("reward"))
            c.setEnabledFlag(turn_info.getString("reward"));

        if (turn_info.has("bet_end_timestamp") && !turn_info.isNull("bet_end_timestamp"))
            c.setTimestamp(turn_info.getLong("bet_end_timestamp"));

        if (turn_info.has("bet_amount") && !turn_info.isNull("bet_amount"))
            c.setIcon(turn_info.getString("bet_amount"));

        if (turn_info.has("best") && !turn_info.isNull("best"))
            c.setTitle(turn_info.getString("best"));

        if (turn_info.has("turn") && !turn_info.isNull("turn"))
            c.setValue(turn_info.getString("turn"));

        if (turn_info.has("bet_total_amount") && !turn_info.isNull("bet_total_amount"))
            c.setNote(turn_info.getString("bet_total_amount"));

        if (turn_info.has("vote_user_count") && !turn_info.isNull("vote_user_count"))
            c.setExtra(turn_info.getString("vote_user_count"));

        if (turn_info.has("bet_my_count") && !turn_info.isNull("bet_my_count"))
            c.setUrl(turn_info.getString("bet_my_count"));

        if (turn_info.has("best_count") && !turn_info.isNull("best_count"))
            c.setSubtitle(turn_info.getString("best_count"));

        if (turn_info.has("next_bet_start_time_stamp") && !turn_info.isNull("next_bet_start_time_stamp"))
            c.setSize(turn_info.getLong("next_bet_start_time_stamp"));

        data.put("cur_contest_cycle", c);

        return data;
    }

    /**
     * block_user_list is required. For each user, the nickname and user id are optional, but
     * user_idx, block_user_idx, block_reg_timestamp and block_idx are required, and all four are
     * read as strings, the timestamp included.
     */
    private ParamMap parseGetFeedBlockUser(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseGetFeedBlockUser");
        ParamMap data = new ParamMap();

        List<ContactForm> f_l = new ArrayList<ContactForm>();

        JSONArray block_user_list_array = json.getJSONArray("block_user_list");

        for (int i = 0; i < block_user_list_array.length(); i++) {
            JSONObject user = block_user_list_array.getJSONObject(i);

            ContactForm c = new ContactForm();

            if (user.has("block_user_nickname") && !user.isNull("block_user_nickname"))
                c.setPhone(user.getString("block_user_nickname"));

            if (user.has("user_id") && !user.isNull("user_id"))
                c.setZipCode(user.getString("user_id"));


            // fall back to the user id when no nickname was sent
            if(c.getPhone() == null || c.getPhone().isEmpty())
                c.setPhone(c.getZipCode());


            // These required keys are stored through setters unrelated to their names: user_idx to
            // city, block_user_idx to address, block_reg_timestamp to email and block_idx to
            // subtitle.
            c.setCity(user.getString("user_idx"));
            c.setAddress(user.getString("block_user_idx"));
            c.setEmail(user.getString("block_reg_timestamp"));
            c.setSubtitle(user.getString("block_idx"));

            f_l.add(c);

        }


        data.put("block_user_list", f_l);


        return data;
    }

    /**
     * domain and feed are both required. The MessageDetail stored under feed is the one parseFeed
     * builds, which sets its own title from domain and replaces the placeholder created first.
     */
    private ParamMap parseFeedGetFeedByIdx(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseFeedGetFeedByIdx");
        ParamMap data = new ParamMap();

        MessageDetail f =new MessageDetail();
        String domain = json.getString("domain");
        f.setTitle(domain);

        JSONObject feed = json.getJSONObject("feed");

        if (feed !=null)
            f= parseFeed(feed,domain);
        data.put("feed", f);

        return data;
    }

    /**
     * feed_list, domain and feed_total_count are all required. Each element becomes a
     * MessageDetail through parseFeed and is stored under feed_by_idx, with the total under
     * feed_total_count. An empty feed_list gives an empty list.
     */
    private ParamMap parseFeedGetFeedListByUserIdx(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseFeedGetFeedListByUserIdx");
        ParamMap data = new ParamMap();

        List<MessageDetail> fl = new ArrayList<MessageDetail>();
        MessageDetail c = null;

        JSONArray feed_list = json.getJSONArray("feed_list");
        String domain = json.getString("domain");

        int feed_total_count = json.getInt("feed_total_count");

        data.put("feed_total_count", feed_total_count);

        for (int i = 0; i < feed_list.length(); i++) {
            JSONObject feed = feed_list.getJSONObject(i);

            c = new MessageDetail();
            c.setTitle(domain);
            if (feed != null) {
                c = parseFeed(feed, domain);
                fl.add(c);
            }
        }

        data.put("feed_by_idx", fl);

        return data;
    }

    /**
     * feed_link is required and is the only key in the result.
     */
    private ParamMap parseGetFeedLink(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseGetFeedLink");
        ParamMap data = new ParamMap();

        data.put("feed_link", json.getString("feed_link"));

        return data;
    }

    /**
     * Used for API_FEED_GET_FEED_REPLY_LIST. The top-level reply_count is required here and is
     * copied into every reply's revision, so all entries carry the top-level count instead of
     * their own. For example, reply_count 8 gives revision 8 on each item.
     */
    private ParamMap parseGetFeedReplyListWithCount(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseGetFeedReplyList");
        ParamMap pm = new ParamMap();

        List<MediaGroup> f_l = new ArrayList<MediaGroup>();

        JSONArray feed_list = json.getJSONArray("feed_reply_list");

        MediaGroup c = null;
        String domain = json.getString("domain");
        int reply_count = json.getInt("reply_count");

        pm.put("reply_count", reply_count);

        for (int i = 0; i < feed_list.length(); i++) {
            JSONObject v = feed_list.getJSONObject(i);

            c = new MediaGroup();
            c.setName(domain);
            c.setRevision(reply_count);

            c.setShareCode(v.getString("reply_reg_date"));
            c.setDescription(v.getString("reply_idx"));
            c.setToken(v.getString("user_profile_img"));
            c.setCount(v.getInt("parent_idx"));
            c.setOwnerId(v.getString("user_idx"));
            c.setTotalCount(v.getInt("delete"));

            if (v.has("coupon_publish") && !v.isNull("coupon_publish"))
                c.setLoadedCount(v.getInt("coupon_publish"));

            if (v.has("is_public") && !v.isNull("is_public"))
                c.setPosition(v.getInt("is_public"));

            if (v.has("my_report_count") && !v.isNull("my_report_count"))
                c.setMode(v.getInt("my_report_count"));

            c.setCoverUrl(v.getString("content"));
            c.setStartIndex(v.getInt("reply_depth"));
            c.setEndIndex(v.getInt("reply_family"));
            c.setModifiedAt(v.getString("user_nickname"));
            c.setSortOrder(v.getInt("reply_order"));
            c.setTimestamp(v.getLong("reply_reg_timestamp"));

            if (v.has("image") && !v.isNull("image")) {

                JSONArray jsonImages = v.getJSONArray("image");

                List<ImageItem> images = new ArrayList<>();

                for (int j = 0; j < jsonImages.length(); j++) {

                    JSONObject jsonImage = jsonImages.getJSONObject(j);

                    ImageItem img = new ImageItem();

                    img.setDomain(domain);

                    img.setThumbnail(jsonImage.getString("thumbnail"));
                    img.setUniqueId(jsonImage.getString("unique_id"));
                    img.setImageHeight(jsonImage.getInt("image_height"));
                    img.setOrigin(jsonImage.getString("origin"));
                    img.setImageWidth(jsonImage.getInt("image_width"));
                    img.setType(jsonImage.getString("type"));

                    if (jsonImage.has("media") && !jsonImage.isNull("media")) {

                        img.setMedia(jsonImage.getString("media"));
                    }

                    images.add(img);
                }

                c.setItems(images);

            }

            f_l.add(c);

        }

        pm.put("feed_reply_list", f_l);

        return pm;
    }

    /**
     * Used for API_FEED_GET_FEED_REPLY_LIST_BY_FAMILY. No top-level count is read or stored.
     * Instead, each reply's own required reply_count goes into its revision, the opposite of
     * parseGetFeedReplyListWithCount.
     */
    private ParamMap parseGetFeedReplyListByFamily(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseGetFeedReplyList");
        ParamMap pm = new ParamMap();

        List<MediaGroup> f_l = new ArrayList<MediaGroup>();

        JSONArray feed_list = json.getJSONArray("feed_reply_list");

        MediaGroup c = null;
        String domain = json.getString("domain");

        for (int i = 0; i < feed_list.length(); i++) {
            JSONObject v = feed_list.getJSONObject(i);

            c = new MediaGroup();
            c.setName(domain);
            c.setRevision(v.getInt("reply_count"));

            c.setShareCode(v.getString("reply_reg_date"));
            c.setDescription(v.getString("reply_idx"));
            c.setToken(v.getString("user_profile_img"));
            c.setCount(v.getInt("parent_idx"));
            c.setOwnerId(v.getString("user_idx"));
            c.setTotalCount(v.getInt("delete"));

            if (v.has("coupon_publish") && !v.isNull("coupon_publish"))
                c.setLoadedCount(v.getInt("coupon_publish"));

            if (v.has("is_public") && !v.isNull("is_public"))
                c.setPosition(v.getInt("is_public"));

            if (v.has("my_report_count") && !v.isNull("my_report_count"))
                c.setMode(v.getInt("my_report_count"));

            c.setCoverUrl(v.getString("content"));
            c.setStartIndex(v.getInt("reply_depth"));
            c.setEndIndex(v.getInt("reply_family"));
            c.setModifiedAt(v.getString("user_nickname"));
            c.setSortOrder(v.getInt("reply_order"));
            c.setTimestamp(v.getLong("reply_reg_timestamp"));

            if (v.has("image") && !v.isNull("image")) {

                JSONArray jsonImages = v.getJSONArray("image");

                List<ImageItem> images = new ArrayList<>();

                for (int j = 0; j < jsonImages.length(); j++) {

                    JSONObject jsonImage = jsonImages.getJSONObject(j);

                    ImageItem img = new ImageItem();

                    img.setDomain(domain);

                    img.setThumbnail(jsonImage.getString("thumbnail"));
                    img.setUniqueId(jsonImage.getString("unique_id"));
                    img.setImageHeight(jsonImage.getInt("image_height"));
                    img.setOrigin(jsonImage.getString("origin"));
                    img.setImageWidth(jsonImage.getInt("image_width"));
                    img.setType(jsonImage.getString("type"));
                    if (jsonImage.has("media") && !jsonImage.isNull("media")) {
                        img.setMedia(jsonImage.getString("media"));
                    }

                    images.add(img);
                }

                c.setItems(images);
            }

            f_l.add(c);


        }

        pm.put("feed_reply_list", f_l);

        return pm;

    }

    /**
     * The container keys are optional here. A missing domain leaves each item's domain null, a
     * missing feed_up_list still writes an empty list under feed_up_list, and up_count is written
     * only when present.
     */
    private ParamMap parseGetFeedUpList(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseGetFeedUpList");
        ParamMap data = new ParamMap();

        List<RecentCriteria> up_l = new ArrayList<RecentCriteria>();

        String domain = null;
        if (json.has("domain") && !json.isNull("domain")) {
            domain = json.getString("domain");
        }

        JSONArray feed_list = null;
        if (json.has("feed_up_list") && !json.isNull("feed_up_list")) {
            feed_list = json.getJSONArray("feed_up_list");
        }

        int up_count = 0;
        if (json.has("up_count") && !json.isNull("up_count")) {
            up_count = json.getInt("up_count");
            data.put("up_count", up_count);
        }

        if (feed_list != null) {
            for (int i = 0; i < feed_list.length(); i++) {
                JSONObject up_data = feed_list.getJSONObject(i);

                RecentCriteria up = new RecentCriteria();

                // Every entry's version gets the top-level up_count, or 0 when the response had
                // none. For example, up_count 5 with three entries gives version 5 on all three.
                // Inside each entry all seven fields are required, unlike the up lists in
                // parseUpDown and parseFeed.
                up.setVersion(up_count);
                up.setRank(up_data.getInt("log_idx"));
                up.setUserId(up_data.getString("user_id"));
                up.setUserIdx(up_data.getInt("user_idx"));
                up.setNickname(up_data.getString("user_nickname"));
                up.setProfileImg(up_data.getString("user_profile_img"));
                up.setFriend(up_data.getString("is_friend").equals("Y") ? true : false);
                up.setSavedAt(up_data.getLong("reg_timestamp"));
                up.setDomain(domain);

                up_l.add(up);
            }
        }
        data.put("feed_up_list", up_l);

        return data;
    }


    /**
     * Returns null for a null json, and also null when the current feed API has no case below,
     * because data is assigned only inside a case. Any exception from a sub-parser propagates, so
     * the caller gets either a complete map or an exception, never a partly filled map.
     */
    @Override
    public ParamMap parse(JSONObject json, CmdParam.ResultTiming timing) throws JSONException {
        LogUtils.logDebug("JsonParserFeed","parseJson");

        ParamMap data = null;

        if(json == null) {
            LogUtils.logDebug("JsonParserFeed", "json data is null");
            return null;
        }
        // The branch is chosen from the provider's current feed API, not from the response. A
        // response handed in while the provider names a different API would be read with that
        // other API's key set.
        switch(apiProvider.getFeedApi()){


            case API_FEED_BEST_FEED_DEADLINE:
                data = parseCheckDeadline(json);
                break;
            case API_FEED_CHECK_DISTANCE:
                data = parseCheckDistanceFlag(json);
                break;
            case API_FEED_CHECK_FEED_MINE_DISTANCE:
                data = parseCheckFeedMineDistance(json);
                break;
            case API_FEED_DELETE_FEED:
                data = parseDeleteFeedStub(json);
                break;
            case API_FEED_DELETE_FEED_REPLY:
                data = parseDeleteFeedReply(json);
                break;
            case API_FEED_DELETE_SCRAP:
                data = parseDeleteScrap(json);
                break;
            // This switch, not the method names, decides which parser reads which response. For
            // example, API_FEED_BET goes to parseDeleteFeedBet and API_FEED_DELETE_FEED to
            // parseDeleteFeedStub.
            case API_FEED_BET:
                data = parseDeleteFeedBet(json);
                break;
            case API_FEED_FILE_UPLOAD:
                data = parseFileUpload(json);
                break;
            case API_FEED_REPLY_FILE_UPLOAD:
                data = parseFileUploadReply(json);
                break;
            case API_FEED_REPLY_REPORT:
                data = parseReplyReport(json);
                break;
            case API_FEED_REPORT:
                data = parseFeedReport(json);
                break;
            case API_FEED_REPORT_CATEGORY:
                data = parseReportCategory(json);
                break;
            case API_FEED_UP_DOWN:
                data = parseUpDown(json);
                break;
            case API_FEED_GET_CHAT_ROOM_IMAGE_LIST:
                data = parseGetChatRoomImageList(json);
                break;
            case API_FEED_GET_CURRENT_CONTEST_CYCLE:
                data = parseGetCurrentContestCycle(json);
                break;
            case API_FEED_GET_FEED_BLOCK_USER:
                data = parseGetFeedBlockUser(json);
                break;
            case API_FEED_GET_FEED_BY_IDX:
                data = parseFeedGetFeedByIdx(json);
                break;
            case API_FEED_GET_FEED_BY_USER_IDX:
                data = parseFeedGetFeedListByUserIdx(json);
                break;
            case API_FEED_GET_FEED_LINK:
                data = parseGetFeedLink(json);
                break;
            case API_FEED_GET_FEED_REPLY_LIST:
                data = parseGetFeedReplyListWithCount(json);
                break;
            case API_FEED_GET_FEED_REPLY_LIST_BY_FAMILY:
                data = parseGetFeedReplyListByFamily(json);
                break;
            case API_FEED_GET_FEED_UP_LIST:
                data = parseGetFeedUpList(json);
                break;
            case API_FEED_GET_MY_FEED_SCRAP:
                data = parseGetMyFeedScrap(json);
                break;
            case API_FEED_GET_NOTICE_FEED:
                data = parseGetNoticeFeed(json);
                break;
            case API_FEED_GET_RE_FEED_LIST:
                data = parseGetRefeedList(json);
                break;
            case API_FEED_INSERT_FEED_SCRAP:
                data = parseInsertFeedScrap(json);
                break;
            case API_FEED_MODIFY_FEED:
                data = parseModifyFeed(json);
                break;
            case API_FEED_REGISTER_FEED_BLOCK_USER:
                data = parseRegisterFeedBlockUser(json);
                break;
            case API_FEED_REGISTER_NOTICE:
                data = parseRegisterNoticeFeed(json);
                break;
            case API_FEED_REMOVE_FEED_BLOCK_USER:
                data = parseRemoveFeedBlockUser(json);
                break;
            case API_FEED_REMOVE_NOTICE:
                data = parseRemoveNotice(json);
                break;
            // Both re-feed APIs share parseReFeed, so both responses must carry an integer
            // feed_idx and a feed_link.
            case API_FEED_RE_FEED:
            case API_FEED_MODIFY_RE_FEED:
                data = parseReFeed(json);
                break;
            case API_FEED_UPDATE_FEED_REPLY:
                data = parseUpdateFeedReply(json);
                break;
            case API_FEED_WRITE_FEED:
                data = parseWriteFeed(json);
                break;
            case API_FEED_WRITE_REPLY:
                data = parseWriteReply(json);
                break;
            case API_FEED_VOTE_FEED:
                data = parseVoteFeed(json);
                break;
            case API_FEED_BET_RESULT_BY_USER:
                data = parseBetResultByUser(json);
                break;
            case API_FEED_BET_WIN_PERCENT:
                data = parseBetWinPercent(json);
                break;
            case API_FEED_CONTEST_RESULT_CYCLE:
                data = parseFeedContestResultCycle(json);
                break;
            case API_FEED_CONTEST_RESULT:
                data = parseFeedContestResult(json);
                break;
            case API_FEED_TODAY_KEYWORD:
                data = parseFeedTodayKeyword(json);
                break;
            case API_FEED_MINE_COUNT_INFO:
                data = parseFeedMineCountInfo(json);
                break;
            case API_FEED_MODIFY_FEED_MINE_ADDRESS:
                data = parseModifyFeedMineAddress(json);
                break;
            default: break;
        }


        return data;
    }

}
