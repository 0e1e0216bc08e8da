package norraren.app.futurepia.messenger.search;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.callback2.JsonMessageParser;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.model2.FlaggedText;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.model.media.RecentCriteria;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Turns search API responses into ParamMap results. The API is read from the ApiInfo given at
 * construction, so an instance decodes responses only for that one request type.
 */
public class SearchJsonParser implements JsonMessageParser {
    private ApiInfo request;

    public SearchJsonParser(ApiInfo request) {
        this.request = request;
    }

    /**
     * Builds one MessageDetail from a feed object. It returns null only when json is null. Scalar
     * fields are optional: a key that is missing or JSON null leaves its setter uncalled, so the
     * model keeps its own default. A present value of the wrong type throws JSONException. Nothing
     * here catches that, so one bad feed fails the whole response. The domain becomes the title
     * and is also copied onto every image.
     */
    private MessageDetail parseFeed(JSONObject json, String domain) throws JSONException {

        LogUtils.logDebug("JsonParserSearch", "parseFeedList");

        if (json == null) return null;

        MessageDetail item;
        item = new MessageDetail();
        item.setTitle(domain);

        if (json.has("feed_idx") && !json.isNull("feed_idx"))
            item.setFeedIdx(json.getInt("feed_idx"));
        if (json.has("origin_feed_idx") && !json.isNull("origin_feed_idx"))
            item.setOriginFeedIdx(json.getInt("origin_feed_idx"));
        if (json.has("prev_feed_idx") && !json.isNull("prev_feed_idx"))
            item.setPrevFeedIdx(json.getInt("prev_feed_idx"));
        if (json.has("turn") && !json.isNull("turn"))
            item.setTurn(json.getInt("turn"));
        if (json.has("rank") && !json.isNull("rank"))
            item.setRank(json.getInt("rank"));
        if (json.has("chat_room_idx") && !json.isNull("chat_room_idx"))
            item.setChatRoomIdx(json.getInt("chat_room_idx"));
        if (json.has("origin_chat_room_idx") && !json.isNull("origin_chat_room_idx"))
            item.setOriginChatRoomIdx(json.getInt("origin_chat_room_idx"));
        // Only content is converted from HTML to text. content_pure and refeed_content are stored
        // as received.
        if (json.has("content") && !json.isNull("content"))
            item.setContent(AppUtils.convertHtmlToText(json.getString("content")));
        if (json.has("content_pure") && !json.isNull("content_pure"))
            item.setContentPure(json.getString("content_pure"));
        if (json.has("refeed_content") && !json.isNull("refeed_content"))
            item.setRefeedContent(json.getString("refeed_content"));
        if (json.has("amount") && !json.isNull("amount"))
            item.setAmount(json.getInt("amount"));
        if (json.has("reg_date") && !json.isNull("reg_date"))
            item.setRegDate(json.getString("reg_date"));
        if (json.has("feed_link") && !json.isNull("feed_link"))
            item.setFeedLink(json.getString("feed_link"));
        if (json.has("feed_reg_timestamp") && !json.isNull("feed_reg_timestamp"))
            item.setFeedRegTimestamp(json.getLong("feed_reg_timestamp"));
        if (json.has("origin_reg_timestamp") && !json.isNull("origin_reg_timestamp"))
            item.setOriginRegTimestamp(json.getLong("origin_reg_timestamp"));
        if (json.has("user_idx") && !json.isNull("user_idx"))
            item.setUserIdx(json.getInt("user_idx"));
        if (json.has("origin_user_idx") && !json.isNull("origin_user_idx"))
            item.setOriginUserIdx(json.getInt("origin_user_idx"));

        if (json.has("prev_user_idx") && !json.isNull("prev_user_idx"))
            item.setPrevUserIdx(json.getInt("prev_user_idx"));
        if (json.has("user_profile_img") && !json.isNull("user_profile_img"))
            item.setUserProfileImg(json.getString("user_profile_img"));
        if (json.has("user_nickname") && !json.isNull("user_nickname"))
            item.setUserNickname(json.getString("user_nickname"));
        if (json.has("user_id") && !json.isNull("user_id"))
            item.setUserId(json.getString("user_id"));
        if (json.has("prev_user_nickname") && !json.isNull("prev_user_nickname"))
            item.setPrevUserNickname(json.getString("prev_user_nickname"));
        if (json.has("origin_user_nickname") && !json.isNull("origin_user_nickname"))
            item.setOriginUserNickname(json.getString("origin_user_nickname"));
        if (json.has("origin_user_profile_img") && !json.isNull("origin_user_profile_img"))
            item.setOriginUserProfileImg(json.getString("origin_user_profile_img"));
        // Flag fields are true only for the exact string "Y". "N", "y" and "" all give false.
        if (json.has("bet_enable") && !json.isNull("bet_enable")) {
            item.setBetEnable(json.getString("bet_enable").equals("Y"));
        }
        if (json.has("origin_my_up_count") && !json.isNull("origin_my_up_count"))
            item.setOriginMyUpCount(json.getInt("origin_my_up_count"));
        if (json.has("my_up_count") && !json.isNull("my_up_count"))
            item.setMyUpCount(json.getInt("my_up_count"));
        if (json.has("my_best_count") && !json.isNull("my_best_count"))
            item.setMyBestCount(json.getInt("my_best_count"));
        if (json.has("my_bet_count") && !json.isNull("my_bet_count"))
            item.setMyBetCount(json.getInt("my_bet_count"));
        if (json.has("my_scrap_count") && !json.isNull("my_scrap_count"))
            item.setMyScrapCount(json.getInt("my_scrap_count"));
        if (json.has("my_vote_count") && !json.isNull("my_vote_count"))
            item.setMyVoteCount(json.getInt("my_vote_count"));
        if (json.has("my_refeed_count") && !json.isNull("my_refeed_count"))
            item.setMyRefeedCount(json.getInt("my_refeed_count"));
        if (json.has("refeed_count") && !json.isNull("refeed_count"))
            item.setRefeedCount(json.getInt("refeed_count"));
        if (json.has("hit_count") && !json.isNull("hit_count"))
            item.setHitCount(json.getInt("hit_count"));
        if (json.has("up") && !json.isNull("up"))
            item.setUpCount(json.getInt("up"));
        if (json.has("scrap_count") && !json.isNull("scrap_count"))
            item.setScrapCount(json.getInt("scrap_count"));
        if (json.has("reply_count") && !json.isNull("reply_count"))
            item.setReplyTotal(json.getInt("reply_count"));
        if (json.has("popular") && !json.isNull("popular"))
            item.setPopular(json.getInt("popular"));
        if (json.has("is_delete") && !json.isNull("is_delete")) {
            item.setDeleted(json.getString("is_delete").equals("Y"));
        }
        if (json.has("chat_room_title") && !json.isNull("chat_room_title")) {
            item.setChatRoomTitle(json.getString("chat_room_title"));
        }
        if (json.has("supporter") && !json.isNull("supporter")) {
            item.setSupporter(json.getInt("supporter"));
        }
        if (json.has("origin_supporter") && !json.isNull("origin_supporter")) {
            item.setOriginSupporter(json.getInt("origin_supporter"));
        }
        // This can still be forced back to false further down when mine_info is absent. A feed
        // with mine_feed "Y" but no mine_info therefore ends up not mined.
        if (json.has("mine_feed") && !json.isNull("mine_feed")) {
            item.setMineFeed(json.getString("mine_feed").equals("Y"));
        }
        if (json.has("address") && !json.isNull("address")) {
            item.setAddress(json.getString("address"));
        }
        if (json.has("open_degree") && !json.isNull("open_degree")) {
            item.setOpenDegree(json.getInt("open_degree"));
        }
        if (json.has("origin_open") && !json.isNull("origin_open")) {
            item.setOriginOpen(json.getString("origin_open").equals("Y"));
        }

        // Within each image element, thumbnail, unique_id, image_height, origin, image_width and
        // type are all required. A missing one throws and aborts the parse. An empty array still
        // sets an empty list.
        if (json.has("image") && !json.isNull("image")) {

            ArrayList<ImageItem> items = new ArrayList<>();

            JSONArray image = json.getJSONArray("image");

            for (int i = 0; i < image.length(); i++) {
                JSONObject str = image.getJSONObject(i);

                ImageItem imageItem = new ImageItem();

                imageItem.setDomain(domain);
                imageItem.setThumbnail(str.getString("thumbnail"));
                imageItem.setUniqueId(str.getString("unique_id"));
                imageItem.setImageHeight(str.getInt("image_height"));
                imageItem.setOrigin(str.getString("origin"));
                imageItem.setImageWidth(str.getInt("image_width"));
                String type = str.getString("type");
                imageItem.setType(type);
                if (type != null) {
                    // media is read only for types "media" and "ad", and ad_file_idx only for
                    // "ad". Any other type leaves both unset, and for those two types the extra
                    // keys are required.
                    if (type.equals("media")) {
                        imageItem.setMedia(str.getString("media"));
                    } else if (type.equals("ad")) {
                        imageItem.setMedia(str.getString("media"));
                        imageItem.setAdFileIdx(str.getString("ad_file_idx"));
                    }
                }
                items.add(imageItem);
            }
            item.setImages(items);
        }


        // Each entry becomes a RecentCriteria with every field optional. The resulting list is set
        // as attachments even when the array is empty.
        if (json.has("feed_up_list") && !json.isNull("feed_up_list")) {
            ArrayList<RecentCriteria> p_l_items = new ArrayList<>();
            JSONArray feed_up_list = json.getJSONArray("feed_up_list");
            for (int i = 0; i < feed_up_list.length(); i++) {
                JSONObject listStr = feed_up_list.getJSONObject(i);

                RecentCriteria recentCriteria = new RecentCriteria();
                if (listStr.has("log_idx") && !listStr.isNull("log_idx")) {
                    recentCriteria.setRank(listStr.getInt("log_idx"));
                }
                if (listStr.has("user_id") && !listStr.isNull("user_id"))
                    recentCriteria.setUserId(listStr.getString("user_id"));
                if (listStr.has("user_idx") && !listStr.isNull("user_idx"))
                    recentCriteria.setUserIdx(listStr.getInt("user_idx"));
                if (listStr.has("user_nickname") && !listStr.isNull("user_nickname"))
                    recentCriteria.setUserNickname(listStr.getString("user_nickname"));
                if (listStr.has("user_profile_img") && !listStr.isNull("user_profile_img"))
                    recentCriteria.setUserProfileImg(listStr.getString("user_profile_img"));
                if (listStr.has("is_friend") && !listStr.isNull("is_friend"))
                    recentCriteria.setFriend(listStr.getString("is_friend").equals("Y"));
                if (listStr.has("reg_timestamp") && !listStr.isNull("reg_timestamp"))
                    recentCriteria.setSavedAt(listStr.getLong("reg_timestamp"));
                p_l_items.add(recentCriteria);
            }
            item.setAttachments(p_l_items);

        }

        // Hashtags here are HTML-unescaped before they are stored. The fork and chat room hashtag
        // lists below keep the raw strings.
        if (json.has("hashtag") && !json.isNull("hashtag")) {
            ArrayList<String> list = new ArrayList<>();
            JSONArray arr = json.getJSONArray("hashtag");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    String hashTag = arr.getString(i);
                    list.add(AppUtils.unescapeHtml(hashTag));
                }
                item.setHashtags(list);
            }
        }

        // Most mine_info values stay strings, including lat, lng and distance, so no numeric
        // parsing happens here. Only coupon_publish, publish_count, use_count, mined_count and
        // mine_category_idx are read as ints.
        if (json.has("mine_info") && !json.isNull("mine_info")) {
            final JSONObject mineInfo = json.getJSONObject("mine_info");
            if (mineInfo.has("approve_timestamp") && !mineInfo.isNull("approve_timestamp"))
                item.setApproveTimestamp(mineInfo.getString("approve_timestamp"));
            if (mineInfo.has("lng") && !mineInfo.isNull("lng"))
                item.setLng(mineInfo.getString("lng"));
            if (mineInfo.has("distance") && !mineInfo.isNull("distance"))
                item.setDistance(mineInfo.getString("distance"));
            if (mineInfo.has("mine_status") && !mineInfo.isNull("mine_status"))
                item.setMineStatus(mineInfo.getString("mine_status"));
            if (mineInfo.has("memo") && !mineInfo.isNull("memo"))
                item.setMemo(mineInfo.getString("memo"));
            if (mineInfo.has("place_etc") && !mineInfo.isNull("place_etc"))
                item.setPlaceEtc(mineInfo.getString("place_etc"));
            if (mineInfo.has("mine_enable") && !mineInfo.isNull("mine_enable"))
                item.setMineEnable(mineInfo.getString("mine_enable").equals("Y"));
            if (mineInfo.has("hot") && !mineInfo.isNull("hot"))
                item.setHot(mineInfo.getString("hot"));
            if (mineInfo.has("coupon_publish") && !mineInfo.isNull("coupon_publish"))
                item.setCouponPublish(mineInfo.getInt("coupon_publish"));
            if (mineInfo.has("place_sales_start") && !mineInfo.isNull("place_sales_start"))
                item.setPlaceSalesStart(mineInfo.getString("place_sales_start"));
            // 해당 마켓 혹은 쿠폰 발행 수
            if (mineInfo.has("publish_count") && !mineInfo.isNull("publish_count"))
                item.setPublishCount(mineInfo.getInt("publish_count"));
            // 해당 마켓 혹은 쿠폰 사용자 수
            if (mineInfo.has("use_count") && !mineInfo.isNull("use_count"))
                item.setUseCount(mineInfo.getInt("use_count"));
            if (mineInfo.has("mined_count") && !mineInfo.isNull("mined_count"))
                item.setMinedCount(mineInfo.getInt("mined_count"));
            if (mineInfo.has("mine_category_idx") && !mineInfo.isNull("mine_category_idx"))
                item.setMineCategoryIdx(mineInfo.getInt("mine_category_idx"));
            if (mineInfo.has("place_tel") && !mineInfo.isNull("place_tel"))
                item.setPlaceTel(mineInfo.getString("place_tel"));
            if (mineInfo.has("place") && !mineInfo.isNull("place"))
                item.setPlace(mineInfo.getString("place"));
            if (mineInfo.has("lat") && !mineInfo.isNull("lat"))
                item.setLat(mineInfo.getString("lat"));
            if (mineInfo.has("place_sales_end") && !mineInfo.isNull("place_sales_end"))
                item.setPlaceSalesEnd(mineInfo.getString("place_sales_end"));
        } else {
            // This forces the mined flag off when mine_info is absent and overrides a "Y" read
            // from mine_feed above. It must stay after that read, or a stale "Y" would survive.
            item.setMineFeed(false);
        }

        return item;
    }

    /**
     * Decodes json.fork_list into fork MessageDetails, filled as JsonParserPark fills a fork list,
     * and stores them under "fork" in the caller's result map. With a null json or result it
     * returns without adding the key. fork_list itself is required, and a missing one throws.
     * Every field inside a fork entry is optional.
     */
    private void parseFork(JSONObject json, ParamMap result) throws JSONException {

        LogUtils.logDebug("JsonParserSearch", "parseFork");

        if (json == null || result == null) {
            return;
        }
        ArrayList<norraren.app.futurepia.messenger.model.message.MessageDetail> items;
        items = new ArrayList<>();
        JSONArray fork_list = json.getJSONArray("fork_list");
        for (int i = 0; i < fork_list.length(); i++) {
            JSONObject fork_item = fork_list.getJSONObject(i);
            norraren.app.futurepia.messenger.model.message.MessageDetail forkItem = new norraren.app.futurepia.messenger.model.message.MessageDetail();

            if (fork_item.has("total_bet_amount") && !fork_item.isNull("total_bet_amount")) {
                // total_bet_amount is kept as a string, while apply_amount is read as an int.
                forkItem.setDetail(fork_item.getString("total_bet_amount"));
            }
            if (fork_item.has("fork_idx") && !fork_item.isNull("fork_idx")) {
                forkItem.setKind(fork_item.getInt("fork_idx"));
            }
            if (fork_item.has("start_timestamp") && !fork_item.isNull("start_timestamp")) {
                forkItem.setUpdated(fork_item.getLong("start_timestamp"));
            }
            if (fork_item.has("subject") && !fork_item.isNull("subject")) {
                forkItem.setIcon(fork_item.getString("subject"));
            }
            if (fork_item.has("total_bet_count") && !fork_item.isNull("total_bet_count")) {
                forkItem.setViewCount(fork_item.getInt("total_bet_count"));
            }
            if (fork_item.has("yes_count") && !fork_item.isNull("yes_count")) {
                forkItem.setSortOrder(fork_item.getInt("yes_count"));
            }
            if (fork_item.has("proc") && !fork_item.isNull("proc")) {
                forkItem.setPreview(fork_item.getString("proc"));
            }
            if (fork_item.has("total_reply_count") && !fork_item.isNull("total_reply_count")) {
                forkItem.setLimit(fork_item.getInt("total_reply_count"));
            }
            if (fork_item.has("no_count") && !fork_item.isNull("no_count")) {
                forkItem.setMode(fork_item.getInt("no_count"));
            }
            if (fork_item.has("user_idx") && !fork_item.isNull("user_idx")) {
                forkItem.setIndex(fork_item.getInt("user_idx"));
            }
            if (fork_item.has("content") && !fork_item.isNull("content")) {
                forkItem.setHeadline(fork_item.getString("content"));
            }
            if (fork_item.has("end_timestamp") && !fork_item.isNull("end_timestamp")) {
                forkItem.setExpires(fork_item.getLong("end_timestamp"));
            }
            if (fork_item.has("user_id") && !fork_item.isNull("user_id")) {
                forkItem.setLabel(fork_item.getString("user_id"));
            }
            if (fork_item.has("reg_timestamp") && !fork_item.isNull("reg_timestamp")) {
                forkItem.setCreated(fork_item.getLong("reg_timestamp"));
            }
            if (fork_item.has("user_nickname") && !fork_item.isNull("user_nickname")) {
                forkItem.setSubtitle(fork_item.getString("user_nickname"));
            }
            if (fork_item.has("apply_amount") && !fork_item.isNull("apply_amount")) {
                forkItem.setCode(fork_item.getInt("apply_amount"));
            }

            ArrayList<String> h_list = new ArrayList<>();
            // Hashtags are set only when the key is present. Otherwise the fork keeps its
            // default rather than receiving an empty list.
            if (fork_item.has("hashtag") && !fork_item.isNull("hashtag")) {
                JSONArray hash_list = fork_item.getJSONArray("hashtag");
                for (int h = 0; h < hash_list.length(); h++) {
                    h_list.add(hash_list.getString(h));
                }
                forkItem.setRecipients(h_list);
            }
            items.add(forkItem);
        }
        result.put("fork", items);
    }

    /**
     * Wraps each string of the required hashtag array in a FlaggedText with only its text set. The
     * list goes under "hashtag". The recommend parser has the same shape but uses the key
     * "hashtagList".
     */
    private ParamMap parseRealTimeHashTag(JSONObject json) throws JSONException {

        LogUtils.logDebug("JsonParserSearch", "getRealTimeHashTag");

        ParamMap result = new ParamMap();

        JSONArray hash_list = json.getJSONArray("hashtag");
        ArrayList<FlaggedText> hashtag_list = new ArrayList<>();

        for (int i = 0; i < hash_list.length(); i++) {
            FlaggedText item = new FlaggedText();
            item.setText(hash_list.getString(i));
            hashtag_list.add(item);
        }
        result.put("hashtag", hashtag_list);

        return result;
    }

    /**
     * Same decoding as the real-time parser. Only the result key differs.
     */
    private ParamMap parseRecommendHashTag(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserSearch", "parseGetRecommendHashTag");

        ParamMap result = new ParamMap();

        JSONArray hash_list = json.getJSONArray("hashtag");
        ArrayList<FlaggedText> hashtag_list = new ArrayList<>();

        for (int i = 0; i < hash_list.length(); i++) {
            FlaggedText item = new FlaggedText();
            item.setText(hash_list.getString(i));
            hashtag_list.add(item);
        }
        result.put("hashtagList", hashtag_list);

        return result;
    }

    /**
     * Unlike feed parsing, almost every chat room field is required here. A missing key throws
     * JSONException. An enum name that valueOf does not know throws IllegalArgumentException, and
     * that exception escapes parse despite the declared JSONException. Only
     * chat_room_background_img and image are optional. The hashtag array is required but may be
     * empty. The rooms go under "chat_room".
     */
    private ParamMap parseMainChatRoomSearch(JSONObject src) throws JSONException {

        LogUtils.logDebug("JsonParserSearch", "parseMainChatRoomSearch");

        ParamMap dest = new ParamMap();
        List<ChatRoomDetails> data = new ArrayList<>();
        JSONArray list = src.getJSONArray("chat_room_list");
        String req_domain = src.getString("domain");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            ChatRoomDetails room = new ChatRoomDetails();
            room.setDomain(req_domain);
            // open_degree and join_condition go through fromOrdinal and join_status through
            // fromCode. chat_room_type, user_grade, invite_authority and write_feed_authority must
            // equal an enum constant name exactly, case included.
            room.setOpenDegree(FeedTypes.RoomType.fromOrdinal(item.getInt("open_degree")));
            room.setChatRoomType(FeedTypes.ChatMode.valueOf(item.getString("chat_room_type")));
            room.setUserGrade(FeedTypes.RoomRole.valueOf(item.getString("user_grade")));
            room.setTitle(item.getString("title"));
            room.setContent(item.getString("content"));
            room.setInviteAuthority(FeedTypes.MemberRole.valueOf(item.getString("invite_authority")));
            room.setWriteFeedAuthority(FeedTypes.MemberFilter.valueOf(item.getString("write_feed_authority")));
            room.setRegDate(item.getString("reg_date"));
            // Any positive count means true: 3 gives true, while 0 or -1 gives false. favorite is
            // read the same way.
            room.setWriteFeed(item.getInt("write_feed") > 0 ? true : false);
            room.setRegDateTimestamp(item.getLong("reg_date_timestamp"));
            room.setJoinCondition(FeedTypes.PublishTiming.fromOrdinal(item.getInt("join_condition")));
            room.setInviteCount(item.getInt("invite_count"));
            room.setChatRoomIdx(item.getInt("chat_room_idx"));
            room.setUpCount(item.getInt("up"));
            room.setMemberCount(item.getInt("member_count"));
            room.setChatRoomProfileImg(item.getString("chat_room_profile_img"));
            room.setFavorite(item.getInt("favorite") > 0 ? true : false);
            room.setJoinStatus(FeedTypes.JoinState.fromCode(item.getInt("join_status")));
            if (item.has("chat_room_background_img") && !item.isNull("chat_room_background_img")) {
                room.setChatRoomBackgroundImg(item.getString("chat_room_background_img"));
            }
            if (item.has("image") && !item.isNull("image")) {
                JSONArray img_list = item.getJSONArray("image");
                ArrayList<ImageItem> img_items = new ArrayList<>();
                // These images get no domain, unlike feed images. The room itself carries the
                // domain.
                for (int im = 0; im < img_list.length(); im++) {
                    ImageItem imgItem = new ImageItem();
                    JSONObject img_item = img_list.getJSONObject(im);
                    imgItem.setThumbnail(img_item.getString("thumbnail"));
                    imgItem.setUniqueId(img_item.getString("unique_id"));
                    imgItem.setImageHeight(img_item.getInt("image_height"));
                    imgItem.setOrigin(img_item.getString("origin"));
                    imgItem.setImageWidth(img_item.getInt("image_width"));
                    img_items.add(imgItem);
                }
                room.setImages(img_items);
            }

            ArrayList<String> h_list = new ArrayList<>();

            JSONArray hash_list = item.getJSONArray("hashtag");
            for (int h = 0; h < hash_list.length(); h++) {
                h_list.add(hash_list.getString(h));
            }
            room.setHashtags(h_list);

            data.add(room);
        }
        dest.put("chat_room", data);
        return dest;
    }

    /**
     * Both feed_list and domain are required. Every element goes through parseFeed with the
     * response-level domain, and the list is stored under "main_feed_search".
     */
    private ParamMap parseMainFeedSearch(JSONObject json) throws JSONException {

        LogUtils.logDebug("JsonParserSearch", "parseMainFeedSearch");

        ParamMap result = new ParamMap();
        MessageDetail item;
        List<MessageDetail> feed_list = new ArrayList<>();
        JSONArray feed = json.getJSONArray("feed_list");
        String req_domain = json.getString("domain");
        for (int i = 0; i < feed.length(); i++) {
            JSONObject str = feed.getJSONObject(i);
            if (str == null) {
                continue;
            }
            item = parseFeed(str, req_domain);
            feed_list.add(item);
        }
        result.put("main_feed_search", feed_list);
        return result;
    }

    /**
     * Combined search. It stores five lists under "user", "search_daily_feed", "search_mine_feed",
     * "chat_room" and "fork". domain, user_list, feed_list, chat_room_list and fork_list are
     * required. mine_feed_list is optional, and when it is absent an empty list is still stored,
     * so the key is always present.
     */
    private ParamMap parseMainSearch(JSONObject json) throws JSONException {

        LogUtils.logDebug("JsonParserSearch", "parseMainSearch");

        ParamMap result = new ParamMap();

        String req_domain = json.getString("domain");

        UserInfo item;
        List<UserInfo> list = new ArrayList<>();
        JSONArray user_list = json.getJSONArray("user_list");
        for (int i = 0; i < user_list.length(); i++) {
            JSONObject str = user_list.getJSONObject(i);
            item = new UserInfo();
            // Most user fields are required. Only the three tel parts and the update date and
            // timestamp are optional. All timestamps and user_idx are kept as strings.
            item.setUserBackgroundImg(str.getString("user_background_img"));
            item.setLastLoginTimestamp(str.getString("last_login_timestamp"));
            item.setGroupMemberOpen(AppUtils.isYes(str.getString("group_member_open")));
            item.setUserState(str.getString("user_state"));
            if (str.has("user_tel3") && !str.isNull("user_tel3"))
                item.setUserTel3(str.getString("user_tel3"));
            if (str.has("user_tel1") && !str.isNull("user_tel1"))
                item.setUserTel1(str.getString("user_tel1"));
            if (str.has("user_tel2") && !str.isNull("user_tel2"))
                item.setUserTel2(str.getString("user_tel2"));
            item.setUserNickname(str.getString("user_nickname"));
            item.setBetNotification(AppUtils.isYes(str.getString("bet_notification")));
            item.setFriendListOpen(AppUtils.isYes(str.getString("friend_list_open")));
            item.setChatNotification(AppUtils.isYes(str.getString("chat_notification")));
            item.setUserTelCountry(str.getString("user_tel_country"));
            item.setRewardNotification(AppUtils.isYes(str.getString("reward_notification")));
            //json/user_list/image
            if (!str.isNull("image")) {
                ArrayList<ImageItem> imageItems = new ArrayList<>();
                JSONArray imageArr = str.getJSONArray("image");
                for (int j = 0; j < imageArr.length(); j++) {
                    JSONObject sub_str = imageArr.getJSONObject(j);
                    ImageItem imageItem = new ImageItem();
                    imageItem.setDomain(req_domain);
                    imageItem.setThumbnail(sub_str.getString("thumbnail"));
                    imageItem.setUniqueId(sub_str.getString("unique_id"));
                    imageItem.setImageHeight(sub_str.getInt("image_height"));
                    imageItem.setOrigin(sub_str.getString("origin"));
                    imageItem.setImageWidth(sub_str.getInt("image_width"));
                    imageItems.add(imageItem);
                }
                item.setImages(imageItems);
            } //json/user_list/image
            item.setAddFriendNotification(AppUtils.isYes(str.getString("add_friend_notification")));
            item.setUserProfileImg(str.getString("user_profile_img"));
            item.setFeedNotification(AppUtils.isYes(str.getString("feed_notification")));
            item.setUserRegDate(str.getString("user_reg_date"));
            item.setUserIdx(str.getString("user_idx"));
            item.setReplyNotification(AppUtils.isYes(str.getString("reply_notification")));
            item.setLastLoginDate(str.getString("last_login_date"));
            item.setTotalNotification(AppUtils.isYes(str.getString("total_notification")));
            item.setEmailSearch(AppUtils.isYes(str.getString("email_search")));
            item.setUserRegTimestamp(str.getString("user_reg_timestamp"));
            item.setIdSearch(AppUtils.isYes(str.getString("id_search")));
            if (str.has("user_update_date") && !str.isNull("user_update_date"))
                item.setUserUpdateDate(str.getString("user_update_date"));
            if (str.has("user_update_timestamp") && !str.isNull("user_update_timestamp"))
                item.setUserUpdateTimestamp(str.getString("user_update_timestamp"));
            list.add(item);
        }
        result.put("user", list);

        {
            List<MessageDetail> feed_list = new ArrayList<>();
            JSONArray main_feed_list = json.getJSONArray("feed_list");
            for (int i = 0; i < main_feed_list.length(); i++) {
                JSONObject str = main_feed_list.getJSONObject(i);
                if (str == null) {
                    continue;
                }
                MessageDetail mainFeedItem = parseFeed(str, req_domain);
                feed_list.add(mainFeedItem);
            }
            result.put("search_daily_feed", feed_list);
        }

        {
            List<MessageDetail> mine_feed_list = new ArrayList<>();
            // When this list is absent, the empty list below is still stored under its key.
            if (json.has("mine_feed_list") && !json.isNull("mine_feed_list")) {
                JSONArray mineFeedList = json.getJSONArray("mine_feed_list");
                for (int i = 0; i < mineFeedList.length(); i++) {
                    JSONObject str = mineFeedList.getJSONObject(i);
                    if (str == null) {
                        continue;
                    }
                    MessageDetail mineFeedItem = parseFeed(str, req_domain);
                    mine_feed_list.add(mineFeedItem);
                }
            }
            result.put("search_mine_feed", mine_feed_list);
        }

        {
            List<ChatRoomDetails> chat_room_list = new ArrayList<>();
            // Chat rooms follow the same required-field and enum rules as the chat room search.
            JSONArray chatRoomList = json.getJSONArray("chat_room_list");
            for (int i = 0; i < chatRoomList.length(); i++) {
                JSONObject str = chatRoomList.getJSONObject(i);
                ChatRoomDetails room = new ChatRoomDetails();
                room.setDomain(req_domain);
                room.setOpenDegree(FeedTypes.RoomType.fromOrdinal(str.getInt("open_degree")));
                if (str.has("image") && !str.isNull("image")) {
                    JSONArray img_list = str.getJSONArray("image");
                    ArrayList<ImageItem> img_items = new ArrayList<>();
                    for (int im = 0; im < img_list.length(); im++) {
                        ImageItem imgItem = new ImageItem();
                        JSONObject img_item = img_list.getJSONObject(im);
                        imgItem.setThumbnail(img_item.getString("thumbnail"));
                        imgItem.setUniqueId(img_item.getString("unique_id"));
                        imgItem.setImageHeight(img_item.getInt("image_height"));
                        imgItem.setOrigin(img_item.getString("origin"));
                        imgItem.setImageWidth(img_item.getInt("image_width"));
                        img_items.add(imgItem);
                    }
                    room.setImages(img_items);
                }
                room.setChatRoomType(FeedTypes.ChatMode.valueOf(str.getString("chat_room_type")));
                room.setUserGrade(FeedTypes.RoomRole.valueOf(str.getString("user_grade")));
                room.setTitle(str.getString("title"));
                room.setContent(str.getString("content"));
                room.setInviteAuthority(FeedTypes.MemberRole.valueOf(str.getString("invite_authority")));
                room.setWriteFeedAuthority(FeedTypes.MemberFilter.valueOf(str.getString("write_feed_authority")));
                room.setRegDate(str.getString("reg_date"));
                room.setWriteFeed(str.getInt("write_feed") > 0 ? true : false);
                room.setRegDateTimestamp(str.getLong("reg_date_timestamp"));
                room.setJoinCondition(FeedTypes.PublishTiming.fromOrdinal(str.getInt("join_condition")));
                room.setInviteCount(str.getInt("invite_count"));
                room.setChatRoomIdx(str.getInt("chat_room_idx"));
                if (str.has("chat_room_background_img") && !str.isNull("chat_room_background_img")) {
                    room.setChatRoomBackgroundImg(str.getString("chat_room_background_img"));
                }
                room.setUpCount(str.getInt("up"));
                room.setMemberCount(str.getInt("member_count"));
                room.setChatRoomProfileImg(str.getString("chat_room_profile_img"));
                room.setFavorite(str.getInt("favorite") > 0 ? true : false);
                room.setJoinStatus(FeedTypes.JoinState.fromCode(str.getInt("join_status")));

                ArrayList<String> h_list = new ArrayList<>();

                JSONArray hash_list = str.getJSONArray("hashtag");
                for (int h = 0; h < hash_list.length(); h++) {
                    h_list.add(hash_list.getString(h));
                }
                room.setHashtags(h_list);

                chat_room_list.add(room);
            }
            result.put("chat_room", chat_room_list);
        }
        // fork_list is read last. If it is missing, the exception discards the four lists already
        // built.
        parseFork(json, result);
        return result;
    }

    /**
     * Reads the same user fields as the combined search, with two differences: it stamps the
     * response domain on each UserInfo, and it stores the list under "user_list" rather than
     * "user".
     */
    private ParamMap parseMainUserSearch(JSONObject json) throws JSONException {

        LogUtils.logDebug("JsonParserSearch", "parseMainUserSearch");

        ParamMap result = new ParamMap();

        String req_domain = json.getString("domain");

        UserInfo item;
        List<UserInfo> list = new ArrayList<>();
        JSONArray user_list = json.getJSONArray("user_list");
        for (int i = 0; i < user_list.length(); i++) {
            JSONObject str = user_list.getJSONObject(i);
            item = new UserInfo();
            item.setDomain(req_domain);
            item.setRewardNotification(AppUtils.isYes(str.getString("reward_notification")));
            item.setUserBackgroundImg(str.getString("user_background_img"));
            item.setLastLoginTimestamp(str.getString("last_login_timestamp"));
            item.setAddFriendNotification(AppUtils.isYes(str.getString("add_friend_notification")));
            item.setUserProfileImg(str.getString("user_profile_img"));
            item.setFeedNotification(AppUtils.isYes(str.getString("feed_notification")));
            item.setUserRegDate(str.getString("user_reg_date"));
            item.setGroupMemberOpen(AppUtils.isYes(str.getString("group_member_open")));
            item.setUserIdx(str.getString("user_idx"));
            item.setFriendIdx(str.getString("user_idx"));
            item.setReplyNotification(AppUtils.isYes(str.getString("reply_notification")));
            item.setLastLoginDate(str.getString("last_login_date"));
            item.setTotalNotification(AppUtils.isYes(str.getString("total_notification")));
            item.setEmailSearch(AppUtils.isYes(str.getString("email_search")));
            item.setUserState(str.getString("user_state"));
            if (str.has("user_tel3") && !str.isNull("user_tel3"))
                item.setUserTel3(str.getString("user_tel3"));
            item.setUserRegTimestamp(str.getString("user_reg_timestamp"));
            if (str.has("user_tel1") && !str.isNull("user_tel1"))
                item.setUserTel1(str.getString("user_tel1"));
            if (str.has("user_tel2") && !str.isNull("user_tel2"))
                item.setUserTel2(str.getString("user_tel2"));
            item.setUserNickname(str.getString("user_nickname"));
            item.setBetNotification(AppUtils.isYes(str.getString("bet_notification")));
            item.setFriendListOpen(AppUtils.isYes(str.getString("friend_list_open")));
            item.setChatNotification(AppUtils.isYes(str.getString("chat_notification")));
            item.setIdSearch(AppUtils.isYes(str.getString("id_search")));
            item.setUserTelCountry(str.getString("user_tel_country"));
            list.add(item);
        }
        result.put("user_list", list);
        return result;
    }


    /**
     * Same required fields and enum rules as the chat room search. The rooms go under
     * "chatRoomByHashTag".
     */
    private ParamMap parseSearchRoomByHashTag(JSONObject json) throws JSONException {

        LogUtils.logDebug("JsonParserSearch", "parseSearchRoomByHashTag");

        ParamMap result = new ParamMap();
        List<ChatRoomDetails> chat_room_list = new ArrayList<>();
        String req_domain = json.getString("domain");
        JSONArray chatRoomList = json.getJSONArray("chat_room_list");
        for (int i = 0; i < chatRoomList.length(); i++) {
            JSONObject str = chatRoomList.getJSONObject(i);
            ChatRoomDetails room = new ChatRoomDetails();
            room.setDomain(req_domain);
            room.setOpenDegree(FeedTypes.RoomType.fromOrdinal(str.getInt("open_degree")));
            room.setChatRoomType(FeedTypes.ChatMode.valueOf(str.getString("chat_room_type")));
            room.setUserGrade(FeedTypes.RoomRole.valueOf(str.getString("user_grade")));
            room.setTitle(str.getString("title"));
            room.setContent(str.getString("content"));
            room.setInviteAuthority(FeedTypes.MemberRole.valueOf(str.getString("invite_authority")));
            room.setWriteFeedAuthority(FeedTypes.MemberFilter.valueOf(str.getString("write_feed_authority")));
            room.setRegDate(str.getString("reg_date"));
            room.setWriteFeed(str.getInt("write_feed") > 0 ? true : false);
            room.setRegDateTimestamp(str.getLong("reg_date_timestamp"));
            room.setJoinCondition(FeedTypes.PublishTiming.fromOrdinal(str.getInt("join_condition")));
            room.setInviteCount(str.getInt("invite_count"));
            room.setChatRoomIdx(str.getInt("chat_room_idx"));
            room.setUpCount(str.getInt("up"));
            room.setMemberCount(str.getInt("member_count"));
            room.setChatRoomProfileImg(str.getString("chat_room_profile_img"));
            room.setFavorite(str.getInt("favorite") > 0 ? true : false);
            room.setJoinStatus(FeedTypes.JoinState.fromCode(str.getInt("join_status")));
            if (str.has("chat_room_background_img") && !str.isNull("chat_room_background_img")) {
                room.setChatRoomBackgroundImg(str.getString("chat_room_background_img"));
            }

            if (str.has("image") && !str.isNull("image")) {
                JSONArray img_list = str.getJSONArray("image");
                ArrayList<ImageItem> img_items = new ArrayList<>();
                for (int im = 0; im < img_list.length(); im++) {
                    ImageItem imgItem = new ImageItem();
                    JSONObject img_item = img_list.getJSONObject(im);
                    imgItem.setThumbnail(img_item.getString("thumbnail"));
                    imgItem.setUniqueId(img_item.getString("unique_id"));
                    imgItem.setImageHeight(img_item.getInt("image_height"));
                    imgItem.setOrigin(img_item.getString("origin"));
                    imgItem.setImageWidth(img_item.getInt("image_width"));
                    img_items.add(imgItem);
                }
                room.setImages(img_items);
            }

            ArrayList<String> h_list = new ArrayList<>();

            JSONArray hash_list = str.getJSONArray("hashtag");
            for (int h = 0; h < hash_list.length(); h++) {
                h_list.add(hash_list.getString(h));
            }
            room.setHashtags(h_list);
            chat_room_list.add(room);
        }
        result.put("chatRoomByHashTag", chat_room_list);
        return result;
    }

    /**
     * Same feed rules as the main feed search. The list goes under "search_feed_by_hashtag".
     */
    private ParamMap parseSearchFeedByHashTag(JSONObject json) throws JSONException {

        LogUtils.logDebug("JsonParserSearch", "parseSearchFeedByHashTag");

        ParamMap result = new ParamMap();
        MessageDetail item;
        {
            List<MessageDetail> feed_list = new ArrayList<>();
            JSONArray feed = json.getJSONArray("feed_list");
            String req_domain = json.getString("domain");
            for (int i = 0; i < feed.length(); i++) {
                JSONObject str = feed.getJSONObject(i);
                if (str == null) {
                    continue;
                }
                item = parseFeed(str, req_domain);
                feed_list.add(item);
            }
            result.put("search_feed_by_hashtag", feed_list);
        }

        return result;
    }

    /**
     * The result holds only the "fork" list. json is never null here, because parse returns early
     * on null.
     */
    private ParamMap parseSearchFork(JSONObject json) throws JSONException {

        LogUtils.logDebug("JsonParserSearch", "parseSearchFork");

        ParamMap result = new ParamMap();
        parseFork(json, result);
        return result;
    }

    private ParamMap parseTotalHashTagSearch(JSONObject json) {

        LogUtils.logDebug("JsonParserSearch", "parseTotalHashTagSearch");

        ParamMap result = new ParamMap();
        return result;
    }

    /**
     * Returns null for a null json and for any search API without a case below. timing is not
     * used. A missing required key throws JSONException, and an unknown enum name throws
     * IllegalArgumentException.
     */
    @Override
    public ParamMap parse(JSONObject json, CmdParam.ResultTiming timing) throws JSONException {
        LogUtils.logDebug("JsonParserSearch", "parseJson");

        ParamMap result = null;

        if (json == null) {
            LogUtils.logDebug("JsonParserSearch", "json data is null");
            return null;
        }

        // A null search API throws NullPointerException from this switch.
        switch (request.getSearchApi()) {
            case API_GET_REALTIME_HASHTAG: // 실시간 해시 태그 검색.
                result = parseRealTimeHashTag(json);
                break;
            case API_GET_RECOMMEND_HASHTAG: // 추천 해시 태그 검색.
                result = parseRecommendHashTag(json);
                break;
            case API_MAIN_CHAT_ROOM_SEARCH: // 채팅방 검색
                result = parseMainChatRoomSearch(json);
                break;
            case API_MAIN_FEED_SEARCH: // 피드 검색
                result = parseMainFeedSearch(json);
                break;
            case API_MAIN_SEARCH:
                result = parseMainSearch(json);
                break;
            case API_MAIN_USER_SEARCH: // 사용자 검색.
                result = parseMainUserSearch(json);
                break;
            case API_SEARCH_CHAT_ROOM_BY_HASHTAG: // 해시 태그 채팅방 검색.
                result = parseSearchRoomByHashTag(json);
                break;
            case API_SEARCH_FEED_BY_HASHTAG: // 해시 태그 피드 검색
                result = parseSearchFeedByHashTag(json);
                break;
            case API_SEARCH_FORK: // 포크 검색.
                result = parseSearchFork(json);
                break;
            case API_TOTAL_HASHTAG_SEARCH: // 전체 해시 태그 검색.
                result = parseTotalHashTagSearch(json);
                break;
            default:
                break;
        }
        return result;
    }
}
