/*
 * Turns JSON responses of the feed-list requests into ParamMap results. parse picks a branch from
 * the feed-list API of the ApiInfo given at construction, and each branch reads a different
 * top-level layout: a plain feed array, a feed array plus contest turn data, a feed array plus a
 * total count or a top flag, or a compact map list. Full feed entries go through parseFeedList and
 * parseFeed, which copy each present, non-null field onto a MessageDetail and build its image,
 * up-log and hashtag lists. A JSONException from any required key propagates out of parse, so one
 * malformed entry fails the whole response.
 */
package norraren.app.futurepia.messenger.feed.list;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.callback2.JsonMessageParser;
import norraren.app.futurepia.messenger.model.media.RecentCriteria;
import norraren.app.futurepia.messenger.model2.AccountSetting;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Holds no state but the ApiInfo, and reads its feed-list API on every parse call rather than once
 * at construction, so the branch follows whatever that object reports at parse time.
 */
public class FeedListJsonParser implements JsonMessageParser {
	/**
	 * Decides which response layout parse expects; the same JSON would be read differently under
	 * another feed-list API value.
	 */
	private ApiInfo requestContext;

	public FeedListJsonParser(ApiInfo requestContext) {
		this.requestContext = requestContext;
	}

	@Override
	public ParamMap parse(JSONObject jsonObject, CmdParam.ResultTiming timing)
			throws JSONException {
		LogUtils.logDebug("JsonParserFeedList", "parseJson");

		// A null body returns null rather than an empty map, as does an API value not listed in
		// the switch, so callers must accept a null result.
		if(jsonObject == null) {
			LogUtils.logDebug("JsonParserFeedList", "json data is null");
			return null;
		}
		ParamMap result = null;
		// The switch needs getFeedListApi to return a non-null enum constant, since switching on a
		// null enum throws NullPointerException. Six of the ten listed APIs share parseFeedList;
		// only the map, follow, contest and by-user APIs have their own parsers.
		switch (requestContext.getFeedListApi()) {
		case API_FEED_LIST_GET_POPULAR_FEED:
			result = parseFeedList(jsonObject);
			break;
		case API_FEED_LIST_GET_RECOMMEND_FEED:
			result = parseFeedList(jsonObject);
			break;
		case API_FEED_LIST_GET_MY_FEED_SCRAP:
			result = parseFeedList(jsonObject);
			break;
		case API_FEED_LIST_GET_MINE_FEED:
			result = parseFeedList(jsonObject);
			break;
		case API_FEED_LIST_GET_MINE_FEED_MAP:
			result = parseMineFeedMap(jsonObject);
			break;
		case API_FEED_LIST_GET_FOLLOW_FEED:
			result = parseFeedWithTop(jsonObject);
			break;
		case API_FEED_LIST_GET_BEST_FEED:
			result = parseFeedList(jsonObject);
			break;
		case API_FEED_LIST_GET_CHAT_ROOM_FEED:
			result = parseFeedList(jsonObject);
			break;
		case API_FEED_LIST_GET_CONTEST_FEED:
			result = parseContestFeed(jsonObject);
			break;
		case API_FEED_LIST_GET_FEED_BY_USER_IDX:
			result = parseFeedByUserIdx(jsonObject);
			break;
		default:
			break;

		}
		return result;
	}

	/**
	 * Builds the plain feed list that the other list parsers also reuse; with neither array key
	 * present it returns an empty map, never null.
	 */
	private ParamMap parseFeedList(JSONObject jsonObject)
			throws JSONException {
		LogUtils.logDebug("JsonParserFeedList", "parseFeedList");
		ParamMap paramMap = new ParamMap();
		// Either array key qualifies the response; a key holding JSON null counts as absent.
		if((jsonObject.has("feeds") && !jsonObject.isNull("feeds"))
				|| (jsonObject.has("feed_list") && !jsonObject.isNull("feed_list"))) {
			ArrayList<MessageDetail> feeds = new ArrayList<MessageDetail>();
			JSONArray array = null;
			// When both keys are present the "feeds" array wins and "feed_list" is ignored.
			if(jsonObject.has("feeds") && !jsonObject.isNull("feeds")) {
				array = jsonObject.getJSONArray("feeds");
			} else if(jsonObject.has("feed_list") && !jsonObject.isNull("feed_list"))
				array = jsonObject.getJSONArray("feed_list");

			// "domain" is read only once an array key is present, but then it is required: a
			// response with feeds and no domain throws JSONException and nothing is returned.
			String domain = jsonObject.getString("domain");
			if(array == null) return paramMap;
			for (int i = 0; i < array.length(); i++) {
				JSONObject feedJson = array.getJSONObject(i);
				if(feedJson != null){
					feeds.add(parseFeed(feedJson, domain));
				}
			}
			// The result key is always "feed_list", whichever source key held the array, e.g.
			// {"feeds":[…],"domain":…} still yields a "feed_list" entry of MessageDetail objects
			// in array order.
			paramMap.put("feed_list", feeds);
		}
		return paramMap;
	}


	/**
	 * Maps one feed entry onto a new MessageDetail. Scalar fields are optional, but inside the
	 * image array several keys are required.
	 */
	private MessageDetail parseFeed(JSONObject jsonObject, String domain) throws JSONException {
		LogUtils.logDebug("JsonParserFeedList", "parseFeedList");
		MessageDetail messageDetail = new MessageDetail();

		// The response's domain is stored on the feed and on each of its images
		messageDetail.setTitle(domain);

		// Every scalar follows the same guard: a missing key and an explicit JSON null both leave
		// the MessageDetail default untouched instead of throwing.
		if(jsonObject.has("feed_idx") && !jsonObject.isNull("feed_idx"))
			messageDetail.setFeedIdx(jsonObject.getInt("feed_idx"));
		if(jsonObject.has("origin_feed_idx") && !jsonObject.isNull("origin_feed_idx"))
			messageDetail.setUpvotes(jsonObject.getInt("origin_feed_idx"));
		if(jsonObject.has("prev_feed_idx") && !jsonObject.isNull("prev_feed_idx"))
			messageDetail.setKind(jsonObject.getInt("prev_feed_idx"));
		if(jsonObject.has("turn") && !jsonObject.isNull("turn"))
			messageDetail.setTurn(jsonObject.getInt("turn"));
		if(jsonObject.has("rank") && !jsonObject.isNull("rank"))
			messageDetail.setPosition(jsonObject.getInt("rank"));
		if(jsonObject.has("chat_room_idx") && !jsonObject.isNull("chat_room_idx"))
			messageDetail.setChatRoomIdx(jsonObject.getInt("chat_room_idx"));
		if(jsonObject.has("origin_chat_room_idx") && !jsonObject.isNull("origin_chat_room_idx"))
			messageDetail.setRetryCount(jsonObject.getInt("origin_chat_room_idx"));
		// Only "content" passes through convertHtmlToText; "content_pure" and "refeed_content" are
		// stored exactly as received.
		if(jsonObject.has("content") && !jsonObject.isNull("content"))
			messageDetail.setContentText(AppUtils.convertHtmlToText(jsonObject.getString("content")));
		if(jsonObject.has("content_pure") && !jsonObject.isNull("content_pure"))
			messageDetail.setContentPure(jsonObject.getString("content_pure"));
		if(jsonObject.has("refeed_content") && !jsonObject.isNull("refeed_content"))
			messageDetail.setContent(jsonObject.getString("refeed_content"));
		if(jsonObject.has("amount") && !jsonObject.isNull("amount"))
			messageDetail.setAmount(jsonObject.getInt("amount"));
		if(jsonObject.has("reg_date") && !jsonObject.isNull("reg_date"))
			messageDetail.setRegDate(jsonObject.getString("reg_date"));
		if(jsonObject.has("feed_link") && !jsonObject.isNull("feed_link"))
			messageDetail.setFeedLink(jsonObject.getString("feed_link"));
		if(jsonObject.has("feed_reg_timestamp") && !jsonObject.isNull("feed_reg_timestamp"))
			messageDetail.setFeedRegTimestamp(jsonObject.getLong("feed_reg_timestamp"));
		if(jsonObject.has("origin_reg_timestamp") && !jsonObject.isNull("origin_reg_timestamp"))
			messageDetail.setLastModified(jsonObject.getLong("origin_reg_timestamp"));
		if(jsonObject.has("user_idx") && !jsonObject.isNull("user_idx"))
			messageDetail.setUserIdx(jsonObject.getInt("user_idx"));
		if(jsonObject.has("origin_user_idx") && !jsonObject.isNull("origin_user_idx"))
			messageDetail.setDownvotes(jsonObject.getInt("origin_user_idx"));
		if(jsonObject.has("prev_user_idx") && !jsonObject.isNull("prev_user_idx"))
			messageDetail.setSubtype(jsonObject.getInt("prev_user_idx"));
		if(jsonObject.has("user_profile_img") && !jsonObject.isNull("user_profile_img"))
			messageDetail.setUserProfileImg(jsonObject.getString("user_profile_img"));
		if(jsonObject.has("user_nickname") && !jsonObject.isNull("user_nickname"))
			messageDetail.setUserNickname(jsonObject.getString("user_nickname"));
		if(jsonObject.has("user_id") && !jsonObject.isNull("user_id"))
			messageDetail.setCategory2(jsonObject.getString("user_id"));
		if(jsonObject.has("prev_user_nickname") && !jsonObject.isNull("prev_user_nickname"))
			messageDetail.setExtra(jsonObject.getString("prev_user_nickname"));
		if(jsonObject.has("origin_user_nickname") && !jsonObject.isNull("origin_user_nickname"))
			messageDetail.setLocale(jsonObject.getString("origin_user_nickname"));
		if(jsonObject.has("origin_user_profile_img") && !jsonObject.isNull("origin_user_profile_img"))
			messageDetail.setSummary(jsonObject.getString("origin_user_profile_img"));
		// Yes/no fields are true only for the exact string "Y"; "N", "y" or any other value gives
		// false.
		if(jsonObject.has("bet_enable") && !jsonObject.isNull("bet_enable"))
			messageDetail.setSticky(jsonObject.getString("bet_enable").equals("Y"));
		if(jsonObject.has("origin_my_up_count") && !jsonObject.isNull("origin_my_up_count"))
			messageDetail.setWeight(jsonObject.getInt("origin_my_up_count"));
		if(jsonObject.has("my_up_count") && !jsonObject.isNull("my_up_count"))
			messageDetail.setCommentCount(jsonObject.getInt("my_up_count"));
		if(jsonObject.has("my_best_count") && !jsonObject.isNull("my_best_count"))
			messageDetail.setViewCount(jsonObject.getInt("my_best_count"));
		if(jsonObject.has("my_bet_count") && !jsonObject.isNull("my_bet_count"))
			messageDetail.setRank2(jsonObject.getInt("my_bet_count"));
		if(jsonObject.has("my_scrap_count") && !jsonObject.isNull("my_scrap_count"))
			messageDetail.setLikeCount(jsonObject.getInt("my_scrap_count"));
		if(jsonObject.has("my_vote_count") && !jsonObject.isNull("my_vote_count"))
			messageDetail.setReplyCount(jsonObject.getInt("my_vote_count"));
		if(jsonObject.has("my_refeed_count") && !jsonObject.isNull("my_refeed_count"))
			messageDetail.setRating(jsonObject.getInt("my_refeed_count"));
		if(jsonObject.has("refeed_count") && !jsonObject.isNull("refeed_count"))
			messageDetail.setSectionCount(jsonObject.getInt("refeed_count"));
		if(jsonObject.has("hit_count") && !jsonObject.isNull("hit_count"))
			messageDetail.setPriority2(jsonObject.getInt("hit_count"));
		if(jsonObject.has("up") && !jsonObject.isNull("up"))
			messageDetail.setUp(jsonObject.getInt("up"));
		if(jsonObject.has("scrap_count") && !jsonObject.isNull("scrap_count"))
			messageDetail.setSequence(jsonObject.getInt("scrap_count"));
		if(jsonObject.has("reply_count") && !jsonObject.isNull("reply_count"))
			messageDetail.setReplies(jsonObject.getInt("reply_count"));
		if(jsonObject.has("popular") && !jsonObject.isNull("popular"))
			messageDetail.setShareCount(jsonObject.getInt("popular"));
		if(jsonObject.has("is_delete") && !jsonObject.isNull("is_delete"))
			messageDetail.setDeleted(jsonObject.getString("is_delete").equals("Y"));
		if(jsonObject.has("chat_room_title") && !jsonObject.isNull("chat_room_title"))
			messageDetail.setChatRoomTitle(jsonObject.getString("chat_room_title"));
		if(jsonObject.has("supporter") && !jsonObject.isNull("supporter"))
			messageDetail.setVersion2(jsonObject.getInt("supporter"));
		if(jsonObject.has("origin_supporter") && !jsonObject.isNull("origin_supporter"))
			messageDetail.setRevision(jsonObject.getInt("origin_supporter"));
		// This flag can be overwritten further down: when "mine_info" is absent,
		// setExpanded(false) runs after it and wins, so it survives only for entries that carry
		// mine_info.
		if(jsonObject.has("mine_feed") && !jsonObject.isNull("mine_feed"))
			messageDetail.setExpanded(jsonObject.getString("mine_feed").equals("Y"));
		if(jsonObject.has("address") && !jsonObject.isNull("address"))
			messageDetail.setThumbnail(jsonObject.getString("address"));
		if(jsonObject.has("open_degree") && !jsonObject.isNull("open_degree"))
			messageDetail.setPageIndex(jsonObject.getInt("open_degree"));
		if(jsonObject.has("origin_open") && !jsonObject.isNull("origin_open"))
			messageDetail.setEnabled(jsonObject.getString("origin_open").equals("Y"));

		// Each image needs thumbnail, unique_id, image_height, origin, image_width and type; one
		// missing key throws and aborts the whole feed list, not just this image.
		if(jsonObject.has("image") && !jsonObject.isNull("image")){
			ArrayList<ImageItem> images = new ArrayList<ImageItem>();
			JSONArray jsonArray = jsonObject.getJSONArray("image");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject imageJson = jsonArray.getJSONObject(i);
				ImageItem item = new ImageItem();
				item.setDomain(domain);
				item.setThumbnail(imageJson.getString("thumbnail"));
				item.setUniqueId(imageJson.getString("unique_id"));
				item.setImageHeight(imageJson.getInt("image_height"));
				item.setOrigin(imageJson.getString("origin"));
				item.setImageWidth(imageJson.getInt("image_width"));
				String type = imageJson.getString("type");
				item.setType(type);
				// Only the types "media" and "ad" read "media", and only "ad" also needs
				// "ad_file_idx"; any other type string leaves both unset.
				if(type != null){
					if(type.equals("media")){
						item.setMedia(imageJson.getString("media"));
					}else if(type.equals("ad")){
						item.setMedia(imageJson.getString("media"));
						item.setAdFileIdx(imageJson.getString("ad_file_idx"));
					}
				}
				images.add(item);
			}
			messageDetail.setImages(images);
		}

		// Unlike images, each up-log field is optional, so an empty object still adds a
		// RecentCriteria with default values to the list.
		if(jsonObject.has("feed_up_list") && !jsonObject.isNull("feed_up_list")){
			ArrayList<RecentCriteria> upList = new ArrayList<RecentCriteria>();
			JSONArray jsonArray = jsonObject.getJSONArray("feed_up_list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject upJson = jsonArray.getJSONObject(i);
				RecentCriteria item = new RecentCriteria();
				// The numeric "log_idx" is stored through setRank.
				if(upJson.has("log_idx") && !upJson.isNull("log_idx"))
					item.setRank(upJson.getInt("log_idx"));
				if(upJson.has("user_id") && !upJson.isNull("user_id"))
					item.setUserId(upJson.getString("user_id"));
				if(upJson.has("user_idx") && !upJson.isNull("user_idx"))
					item.setUserIdx(upJson.getInt("user_idx"));
				if(upJson.has("user_nickname") && !upJson.isNull("user_nickname"))
					item.setUserNickname(upJson.getString("user_nickname"));
				if(upJson.has("user_profile_img") && !upJson.isNull("user_profile_img"))
					item.setUserProfileImg(upJson.getString("user_profile_img"));
				if(upJson.has("is_friend") && !upJson.isNull("is_friend"))
					item.setFriend(upJson.getString("is_friend").equals("Y"));
				if(upJson.has("reg_timestamp") && !upJson.isNull("reg_timestamp"))
					item.setSavedAt(upJson.getLong("reg_timestamp"));
				upList.add(item);
			}
			messageDetail.setAttachments(upList);
		}

		// Each tag is HTML-unescaped before storing; an empty array still sets an empty tag list.
		if(jsonObject.has("hashtag") && !jsonObject.isNull("hashtag")){
			ArrayList<String> hashtags = new ArrayList<String>();
			JSONArray jsonArray = jsonObject.getJSONArray("hashtag");
			if(jsonArray != null){
				for (int i = 0; i < jsonArray.length(); i++) {
					hashtags.add(AppUtils.unescapeHtml(jsonArray.getString(i)));
				}
				messageDetail.setTags(hashtags);
			}
		}

		// The nested mine_info block fills place and mining fields; coordinates and distance are
		// kept as strings, not parsed into numbers.
		if(jsonObject.has("mine_info") && !jsonObject.isNull("mine_info")) {
			JSONObject jsonObjectMine = jsonObject.getJSONObject("mine_info");
			if(jsonObjectMine.has("approve_timestamp") && !jsonObjectMine.isNull("approve_timestamp"))
				messageDetail.setSubtitle(jsonObjectMine.getString("approve_timestamp"));
			if(jsonObjectMine.has("lng") && !jsonObjectMine.isNull("lng"))
				messageDetail.setHint(jsonObjectMine.getString("lng"));
			if(jsonObjectMine.has("distance") && !jsonObjectMine.isNull("distance"))
				messageDetail.setFooter(jsonObjectMine.getString("distance"));
			if(jsonObjectMine.has("mine_status") && !jsonObjectMine.isNull("mine_status"))
				messageDetail.setNote(jsonObjectMine.getString("mine_status"));
			if(jsonObjectMine.has("memo") && !jsonObjectMine.isNull("memo"))
				messageDetail.setLabel(jsonObjectMine.getString("memo"));
			if(jsonObjectMine.has("place_etc") && !jsonObjectMine.isNull("place_etc"))
				messageDetail.setQuote(jsonObjectMine.getString("place_etc"));
			if(jsonObjectMine.has("mine_enable") && !jsonObjectMine.isNull("mine_enable"))
				messageDetail.setLocked(jsonObjectMine.getString("mine_enable").equals("Y"));
			if(jsonObjectMine.has("hot") && !jsonObjectMine.isNull("hot"))
				messageDetail.setDescription2(jsonObjectMine.getString("hot"));
			if(jsonObjectMine.has("coupon_publish") && !jsonObjectMine.isNull("coupon_publish"))
				messageDetail.setOffset(jsonObjectMine.getInt("coupon_publish"));
			if(jsonObjectMine.has("place_sales_start") && !jsonObjectMine.isNull("place_sales_start"))
				messageDetail.setQuoteAuthor(jsonObjectMine.getString("place_sales_start"));
			if(jsonObjectMine.has("publish_count") && !jsonObjectMine.isNull("publish_count"))
				messageDetail.setAttempts(jsonObjectMine.getInt("publish_count"));
			if(jsonObjectMine.has("use_count") && !jsonObjectMine.isNull("use_count"))
				messageDetail.setTotal(jsonObjectMine.getInt("use_count"));
			if(jsonObjectMine.has("mined_count") && !jsonObjectMine.isNull("mined_count"))
				messageDetail.setLimit(jsonObjectMine.getInt("mined_count"));
			if(jsonObjectMine.has("mine_category_idx") && !jsonObjectMine.isNull("mine_category_idx"))
				messageDetail.setLevel2(jsonObjectMine.getInt("mine_category_idx"));
			if(jsonObjectMine.has("place_tel") && !jsonObjectMine.isNull("place_tel"))
				messageDetail.setReplyTo(jsonObjectMine.getString("place_tel"));
			if(jsonObjectMine.has("place") && !jsonObjectMine.isNull("place"))
				messageDetail.setSender(jsonObjectMine.getString("place"));
			if(jsonObjectMine.has("lat") && !jsonObjectMine.isNull("lat"))
				messageDetail.setSourceUrl(jsonObjectMine.getString("lat"));
			if(jsonObjectMine.has("place_sales_end") && !jsonObjectMine.isNull("place_sales_end"))
				messageDetail.setSignature(jsonObjectMine.getString("place_sales_end"));
		} else {
			// Must stay after the "mine_feed" read; entries without mine_info end up with expanded
			// false whatever "mine_feed" said.
			messageDetail.setExpanded(false);
		}

		return messageDetail;
	}

	/**
	 * Contest responses combine an optional feed list with an optional turn summary; with neither
	 * present the result is an empty map, not null.
	 */
	private ParamMap parseContestFeed(JSONObject jsonObject) throws JSONException {
		LogUtils.logDebug("JsonParserFeedList", "parseGetContestFeed");
		ParamMap paramMap = new ParamMap();
		// Only "feeds" triggers list parsing here; a response carrying only "feed_list" gets no
		// "feed_list" entry.
		if((jsonObject.has("feeds") && !jsonObject.isNull("feeds"))) {
			paramMap = parseFeedList(jsonObject);
		}

		if(jsonObject.has("turn_info") && !jsonObject.isNull("turn_info")){
			// The parameter is reassigned to the nested object, so any later read of a top-level
			// key must be placed before this line.
			jsonObject = jsonObject.getJSONObject("turn_info");
			// Turn data is stored on an AccountSetting; the two timestamp fields are read as longs
			// and every other field is kept as a string.
			AccountSetting accountSetting = new AccountSetting();
			if(jsonObject.has("bet") && !jsonObject.isNull("bet"))
				accountSetting.setKey(jsonObject.getString("bet"));
			if(jsonObject.has("reward") && !jsonObject.isNull("reward"))
				accountSetting.setEnabledFlag(jsonObject.getString("reward"));
			if(jsonObject.has("bet_end_timestamp") && !jsonObject.isNull("bet_end_timestamp"))
				accountSetting.setTimestamp(jsonObject.getLong("bet_end_timestamp"));
			if(jsonObject.has("vote_user_count") && !jsonObject.isNull("vote_user_count"))
				accountSetting.setExtra(jsonObject.getString("vote_user_count"));
			if(jsonObject.has("bet_my_count") && !jsonObject.isNull("bet_my_count"))
				accountSetting.setUrl(jsonObject.getString("bet_my_count"));
			if(jsonObject.has("bet_amount") && !jsonObject.isNull("bet_amount"))
				accountSetting.setIcon(jsonObject.getString("bet_amount"));
			if(jsonObject.has("best") && !jsonObject.isNull("best"))
				accountSetting.setTitle(jsonObject.getString("best"));
			if(jsonObject.has("next_bet_start_time_stamp") && !jsonObject.isNull("next_bet_start_time_stamp"))
				accountSetting.setSize(jsonObject.getLong("next_bet_start_time_stamp"));
			if(jsonObject.has("turn") && !jsonObject.isNull("turn"))
				accountSetting.setValue(jsonObject.getString("turn"));
			if(jsonObject.has("bet_total_amount") && !jsonObject.isNull("bet_total_amount"))
				accountSetting.setNote(jsonObject.getString("bet_total_amount"));
			if(jsonObject.has("best_count") && !jsonObject.isNull("best_count"))
				accountSetting.setSubtitle(jsonObject.getString("best_count"));
			// Stored under "turn_info" beside any "feed_list" entry in the same map.
			paramMap.put("turn_info", accountSetting);
		}
		return paramMap;
	}

	/**
	 * Returns null when the response has neither "feed_list" nor "feed_total_count", unlike the
	 * other branch parsers, which return an empty map.
	 */
	private ParamMap parseFeedByUserIdx(JSONObject jsonObject) throws JSONException {
		LogUtils.logDebug("JsonParserFeedList", "parseGetFeedByUserIdx");
		ParamMap paramMap = null;
		// Gated on "feed_list", but parseFeedList prefers "feeds" if both keys are present, so
		// that array is the one parsed.
		if((jsonObject.has("feed_list") && !jsonObject.isNull("feed_list"))) {
			paramMap = parseFeedList(jsonObject);
		}
		if(jsonObject.has("feed_total_count") && !jsonObject.isNull("feed_total_count")) {
			// Creates the map lazily so a count-only response still returns a map, e.g.
			// {"feed_total_count":5} gives a map holding only feed_total_count = 5.
			if(paramMap == null) paramMap = new ParamMap();
			paramMap.put("feed_total_count", jsonObject.getInt("feed_total_count"));
		}

		return paramMap;
	}

	/**
	 * Follow-feed responses add a "top" yes/no flag to the plain feed list.
	 */
	private ParamMap parseFeedWithTop(JSONObject jsonObject) throws JSONException {
		LogUtils.logDebug("JsonParserFeedList", "parseGetMineFeedMap");
		ParamMap paramMap = new ParamMap();
		if((jsonObject.has("feeds") && !jsonObject.isNull("feeds"))) {
			// Replaces the empty map, so without "feeds" the result can still carry "top" alone.
			paramMap = parseFeedList(jsonObject);
		}

		if(jsonObject.has("top") && !jsonObject.isNull("top")) {
			// Stored as a Boolean that is true only for "Y".
			paramMap.put("top",jsonObject.getString("top").equals("Y"));
		}
		return paramMap;
	}

	/**
	 * Reads a compact list of map points, each with only place, coordinate and category fields,
	 * plus a hot count.
	 */
	private ParamMap parseMineFeedMap(JSONObject jsonObject) throws JSONException{
		LogUtils.logDebug("JsonParserFeedList", "parseGetMineFeedMap");
		ParamMap paramMap = new ParamMap();
		// Read before the loop because the loop reassigns jsonObject; e.g. a missing or null
		// "hot_count" stores 10, while {"hot_count":3} stores 3.
		paramMap.put("hot_count", (jsonObject.has("hot_count") && !jsonObject.isNull("hot_count")) ? jsonObject.getInt("hot_count") : 10);
		if((jsonObject.has("feeds") && !jsonObject.isNull("feeds"))) {
			ArrayList<MessageDetail> feeds = new ArrayList<MessageDetail>();
			// With no "feeds" key the map holds only "hot_count".
			JSONArray jsonArray = jsonObject.getJSONArray("feeds");
			for (int i = 0; i < jsonArray.length(); i++) {
				MessageDetail messageDetail = new MessageDetail();
				// The parameter now points at the current entry, so the top-level object is no
				// longer reachable inside or after the loop.
				jsonObject = jsonArray.getJSONObject(i);
				// All nine fields are required in every entry; one missing key throws and discards
				// the whole list. Latitude, longitude and distance stay strings, and no domain is
				// set, unlike parseFeed.
				messageDetail.setThumbnail(jsonObject.getString("address"));
				messageDetail.setLevel2(jsonObject.getInt("mine_category_idx"));
				messageDetail.setSubtitle(jsonObject.getString("approve_timestamp"));
				messageDetail.setSourceUrl(jsonObject.getString("lat"));
				messageDetail.setHint(jsonObject.getString("lng"));
				messageDetail.setFooter(jsonObject.getString("distance"));
				messageDetail.setFeedIdx(jsonObject.getInt("feed_idx"));
				messageDetail.setSender(jsonObject.getString("place"));
				messageDetail.setDescription2(jsonObject.getString("hot"));
				feeds.add(messageDetail);
			}
			// Stored under "feeds", not "feed_list", so callers of this branch read a different
			// key than the other list branches.
			paramMap.put("feeds", feeds);
		}
		return paramMap;
	}

}
