/*
 * Turns JSON replies from the server's info requests into ParamMap results. parse rejects a null
 * reply, then switches on the request kind reported by the ApiInfo given at construction and calls
 * one private parser for that kind. Each parser reads fields with org.json getters, so a required
 * key that is missing throws JSONException out of parse, while keys guarded by has/isNull checks
 * are optional. Records are copied into model objects such as MediaGroup, ImageItem, Wallet,
 * KeyRecord and SelectionSet, whose setter names often differ from the JSON keys. The results go
 * into a fresh ParamMap under keys that mostly repeat the JSON key names. The only state kept
 * between calls is the ApiInfo, which is read again on every parse.
 */
package norraren.app.futurepia.messenger.info;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.network.password.body.MessageDetailRecord;
import norraren.app.futurepia.messenger.network.CmdParam.ResultTiming;
import norraren.app.futurepia.messenger.model2.CountryInfo;
import norraren.app.futurepia.messenger.model2.Wallet;
import norraren.app.futurepia.messenger.model.misc.Conversation;
import norraren.app.futurepia.messenger.model.misc.KeyRecord;
import norraren.app.futurepia.messenger.model.misc.LabeledStrings;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.MessageInfo;
import norraren.app.futurepia.messenger.model2.NoticeAlertItem;
import norraren.app.futurepia.messenger.model2.SelectionSet;
import norraren.app.futurepia.messenger.model2.MediaGroup;
import norraren.app.futurepia.messenger.callback2.JsonMessageParser;
import norraren.app.futurepia.messenger.util.LogUtils;

public class JsonResponseParser implements JsonMessageParser {

	/**
	 * Selects the reply format parse expects: its getInfoApi() value picks the branch in the
	 * switch, and it is read at the moment of each parse call rather than once at construction.
	 */
	private ApiInfo api;
	
	/**
	 * Keeps the given ApiInfo by reference; nothing is parsed until parse is called.
	 */
	public JsonResponseParser(ApiInfo api) {
		this.api = api;
	}
	
	/**
	 * Reads the two event flags as ints; both keys are required, so a reply missing either throws
	 * JSONException and no partial map is returned. For example
	 * {"recommend_event":1,"hashtag_event":0} yields a map with recommend_event=1 and
	 * hashtag_event=0.
	 */
	private ParamMap parseCheckRewardInfo(JSONObject json) throws JSONException {
		LogUtils.logDebug("JsonParserInfo", "parseCheckRewardInfo");
		ParamMap parsedData = new ParamMap();
		
		
		int recommendEvent = json.getInt("recommend_event");
		int hashtagEvent = json.getInt("hashtag_event");
		
		parsedData.put("recommend_event", recommendEvent);
		parsedData.put("hashtag_event", hashtagEvent);
		
		return parsedData;
	}
	
	/**
	 * The reply body is not read; an empty map is returned, so parse gives a non-null, empty
	 * result for this kind, unlike the null it returns for a null reply.
	 */
	private ParamMap parseDeleteShortCut(JSONObject json) {
		LogUtils.logDebug("JsonParserInfo", "parseDeleteShortCut");
		ParamMap parsedData = new ParamMap();
		return parsedData;
	}
	
	/**
	 * Only unique_id is taken from the reply; it is required and read with getString.
	 */
	private ParamMap parseEventReplyFileUpload(JSONObject json) throws JSONException {
		LogUtils.logDebug("JsonParserInfo", "parseEventReplyFileUpload");
		ParamMap parsedData = new ParamMap();
		
		String uniqueId = json.getString("unique_id");
		parsedData.put("unique_id", uniqueId);
		
		return parsedData;
	}
	
	/**
	 * Builds one MediaGroup per entry in event_reply_list, in array order, and also stores the
	 * top-level reply_count. domain is read once and copied into every reply and every image, so a
	 * reply with three images carries the same domain four times.
	 */
	private ParamMap parseEventReplyList(JSONObject json) throws JSONException {
		LogUtils.logDebug("JsonParserInfo", "parseEventReplyList");
		ParamMap parsedData = new ParamMap();
		
		
		// domain is not stored under a key of its own; callers only get it through the name of
		// each MediaGroup and the domain of each ImageItem.
		String domain = json.getString("domain");				
		int replyCount = json.getInt("reply_count");
		
		parsedData.put("reply_count", replyCount);
		
		JSONArray replyListArray = json.getJSONArray("event_reply_list");
		// Sized to the array length because exactly one MediaGroup is added per entry.
		List<MediaGroup> replyListWrap = new ArrayList<MediaGroup>(replyListArray.length());
		for (int i = 0; i < replyListArray.length(); i++) {
			JSONObject obj = replyListArray.getJSONObject(i);
			MediaGroup replyInfo = new MediaGroup();
			// Reply fields go into MediaGroup setters that do not match the JSON keys, such as
			// reply_idx into description, reply_depth into startIndex, reply_family into endIndex
			// and user_nickname into modifiedAt; code reading these lists must follow this
			// mapping, not the setter names.
			replyInfo.setName(domain);
			replyInfo.setDescription(obj.getString("reply_idx"));
			replyInfo.setContent(obj.getString("content"));
			replyInfo.setParentIdx(obj.getInt("parent_idx"));
			replyInfo.setSortOrder(obj.getInt("reply_order"));
			replyInfo.setEndIndex(obj.getInt("reply_family"));
			replyInfo.setStartIndex(obj.getInt("reply_depth"));
			// Both the reply date text and its numeric timestamp are kept, the first through
			// setShareCode and the second as a long through setTimestamp.
			replyInfo.setShareCode(obj.getString("reply_reg_date"));
			replyInfo.setTimestamp(obj.getLong("reply_reg_timestamp"));
			replyInfo.setCreatedAt(obj.getString("user_id"));
			replyInfo.setOwnerId(obj.getString("user_idx"));
			replyInfo.setModifiedAt(obj.getString("user_nickname"));
			replyInfo.setToken(obj.getString("user_profile_img"));
			// up, delete, is_public, my_up_count, my_report_count and reply_family_count are all
			// read with getInt, so each must be present and convertible to int, or the whole reply
			// list fails.
			replyInfo.setStatus(obj.getInt("up"));
			replyInfo.setTotalCount(obj.getInt("delete"));
			replyInfo.setPosition(obj.getInt("is_public"));
			replyInfo.setVersion(obj.getInt("my_up_count"));
			replyInfo.setMode(obj.getInt("my_report_count"));
			replyInfo.setFlags(obj.getInt("reply_family_count"));
			
			// image is optional: when the key is missing or JSON null, setItems is not called;
			// when it is an empty array, an empty list is set.
			if(obj.has("image") && obj.isNull("image") == false) {
				JSONArray fileListArray = obj.getJSONArray("image");
				List<ImageItem> fileListWrap = new ArrayList<ImageItem>(fileListArray.length());
				for (int j = 0; j < fileListArray.length(); j++) {
					JSONObject fileObj = fileListArray.getJSONObject(j);
					ImageItem fileInfo = new ImageItem();
					fileInfo.setDomain(domain);
					fileInfo.setThumbnail(fileObj.getString("thumbnail"));
					fileInfo.setUniqueId(fileObj.getString("unique_id"));
					fileInfo.setImageHeight(fileObj.getInt("image_height"));
					fileInfo.setOrigin(fileObj.getString("origin"));
					fileInfo.setImageWidth(fileObj.getInt("image_width"));
					// type is required for every image in a reply, while media below is optional
					// and left unset when missing or null.
					fileInfo.setType(fileObj.getString("type"));
					
					if(fileObj.has("media") && fileObj.isNull("media") == false) {
						fileInfo.setMedia(fileObj.getString("media"));
					}
					
					fileListWrap.add(fileInfo);
				}
				replyInfo.setItems(fileListWrap);
			}
			
			replyListWrap.add(replyInfo);
		}
		parsedData.put("event_reply_list", replyListWrap);
		
		return parsedData;
	}
	
	private ParamMap parseEventReplyReport(JSONObject json) {
		LogUtils.logDebug("JsonParserInfo", "parseEventReplyReport");
		ParamMap parsedData = new ParamMap();
		return parsedData;
	}
	
	/**
	 * Maps each exhibit_category entry to a Conversation and stores the list under
	 * exhibit_category. The images here read no type or media, and the domain is given to each
	 * Conversation through reserveText as well as to each of its images.
	 */
	private ParamMap parseExhibitCategory(JSONObject json) throws JSONException {
		LogUtils.logDebug("JsonParserInfo", "parseExhibitCategory");
		ParamMap parsedData = new ParamMap();
		
		JSONArray exhibitArray = json.getJSONArray("exhibit_category");
		String domain = json.getString("domain");
		
		List<Conversation> exhibitCategoryWrap = new ArrayList<Conversation>();		
		for (int i = 0; i < exhibitArray.length(); i++) {
			JSONObject obj = exhibitArray.getJSONObject(i);	
			Conversation exhibitCategoryInfo = new Conversation();
			exhibitCategoryInfo.setLabel(obj.getString("search_content"));
			exhibitCategoryInfo.setOwner(obj.getString("type"));
			// event_idx goes through setCount, so the count of each Conversation holds an event
			// index.
			exhibitCategoryInfo.setCount(obj.getInt("event_idx"));
			exhibitCategoryInfo.setPreview(obj.getString("hashtag"));
			exhibitCategoryInfo.reserveText(domain);
			
			
			// An entry with a missing or null image key gets no members set; an entry with an
			// empty array gets an empty list.
			if(obj.has("image") && obj.isNull("image") == false) {
				ArrayList<ImageItem> fileListWrap = new ArrayList<ImageItem>();
				JSONArray fileListArray = obj.getJSONArray("image");
				for (int j = 0; j < fileListArray.length(); j++) {
					JSONObject fileObj = fileListArray.getJSONObject(j);
					ImageItem fileInfo = new ImageItem();		
					fileInfo.setDomain(domain);
					fileInfo.setThumbnail(fileObj.getString("thumbnail"));
					fileInfo.setUniqueId(fileObj.getString("unique_id"));
					fileInfo.setImageHeight(fileObj.getInt("image_height"));
					fileInfo.setOrigin(fileObj.getString("origin"));
					fileInfo.setImageWidth(fileObj.getInt("image_width"));		
					fileListWrap.add(fileInfo);						
				}
				exhibitCategoryInfo.setMembers(fileListWrap);
			}
			
			exhibitCategoryWrap.add(exhibitCategoryInfo);
		}
		
		parsedData.put("exhibit_category", exhibitCategoryWrap);
		
		return parsedData;
	}
	
	/**
	 * Builds one KeyRecord per alarm_log_list entry. Every top-level field is checked with
	 * has/isNull before reading, so an entry with no known fields still yields a record, with only
	 * its variant set.
	 */
	private ParamMap parseGetAlarmList(JSONObject json) throws JSONException {
		LogUtils.logDebug("JsonParserInfo", "parseGetAlarmList");
		ParamMap parsedData = new ParamMap();
		
		
		List<KeyRecord> alarmLogWrap = new ArrayList<KeyRecord>();
		JSONArray alarmLogList = json.getJSONArray("alarm_log_list");
		for (int i = 0; i < alarmLogList.length(); i++) {
			JSONObject obj = alarmLogList.getJSONObject(i);
			KeyRecord alarmLogInfo = new KeyRecord();
			
			// Top-level idx is read in this method and not in parseGetAlarmLogList.
			if(obj.has("idx") && obj.isNull("idx") == false) {				
				alarmLogInfo.reserveIndex(obj.getInt("idx"));
			}
			
			if(obj.has("log_idx") && obj.isNull("log_idx") == false) {				
				alarmLogInfo.setPrimaryId(obj.getInt("log_idx"));
			}
			
			if(obj.has("user_idx") && obj.isNull("user_idx") == false) {				
				alarmLogInfo.setRank(obj.getInt("user_idx"));
			}
			
			if(obj.has("reg_timestamp") && obj.isNull("reg_timestamp") == false) {				
				alarmLogInfo.setRevision(obj.getLong("reg_timestamp"));
			}
			
			if(obj.has("content") && obj.isNull("content") == false) {								
				String content = obj.getString("content");
				// The content field holds a JSON object sent as a string. Each of its keys is read
				// with its value as text. For example {"command":"chat","from_user_idx":12} sets
				// name to "chat" and score to 12.
				JSONObject contentObj = new JSONObject(content);
				// names() gives null for an object with no keys, which the loop condition checks,
				// so a content of "{}" adds no fields.
				JSONArray contentKeys = contentObj.names();
				for(int j=0; contentKeys != null && j < contentKeys.length(); j++) {
					// Every value is read back as text with optString, and the numeric keys below
					// are then converted with Integer.valueOf or Long.valueOf; a value that is not
					// a plain decimal number there throws NumberFormatException, not
					// JSONException.
					String[] keyValue = {contentKeys.getString(j), contentObj.optString(contentKeys.getString(j))};
					
					// Keys not matched below are ignored, and key order inside content has no
					// effect because each key sets a different field.
					if(keyValue[0].equals("command")) {	
						alarmLogInfo.setName(keyValue[1]);
					}else if(keyValue[0].equals("from_user_idx")) {
						alarmLogInfo.setScore(Integer.valueOf(keyValue[1]));
					}else if(keyValue[0].equals("from_name")) {
						alarmLogInfo.setLabel(keyValue[1]);
					}else if(keyValue[0].equals("launch")) {
						alarmLogInfo.setNote(keyValue[1]);
					}else if(keyValue[0].equals("idx")) {
						alarmLogInfo.setCount(Integer.valueOf(keyValue[1]));
					}else if(keyValue[0].equals("chat_room_title")) {
						alarmLogInfo.setTitle(keyValue[1]);
					}else if(keyValue[0].equals("amount")) {
						// amount is kept as a long through setExpiry; for example "amount":1500
						// gives an expiry of 1500.
						alarmLogInfo.setExpiry(Long.valueOf(keyValue[1]));
					}else if(keyValue[0].equals("turn")) {
						alarmLogInfo.reserveSlot(Integer.valueOf(keyValue[1]));
					}else if(keyValue[0].equals("rank")) {
						alarmLogInfo.setDepth(Integer.valueOf(keyValue[1]));
					}else if(keyValue[0].equals("message")) {
						alarmLogInfo.setSlug(keyValue[1]);					
					}
				}
			}
			
			// Both alarm parsers store their lists under the same key alarm_log_list, so the
			// variant, 0 here and 1 in parseGetAlarmLogList, marks which method built a record.
			alarmLogInfo.setVariant(0);
			alarmLogWrap.add(alarmLogInfo);
		}

		parsedData.put("alarm_log_list", alarmLogWrap);
		
		return parsedData;
	}
	
	/**
	 * Reads the same entry shape as parseGetAlarmList, except that top-level idx is not read and
	 * each record gets variant 1.
	 */
	private ParamMap parseGetAlarmLogList(JSONObject json) throws JSONException {
		LogUtils.logDebug("JsonParserInfo", "parseGetAlarmLogList");
		ParamMap parsedData = new ParamMap();
		
		List<KeyRecord> alarmLogWrap = new ArrayList<KeyRecord>();
		JSONArray alarmLogList = json.getJSONArray("alarm_log_list");
		for (int i = 0; i < alarmLogList.length(); i++) {
			JSONObject obj = alarmLogList.getJSONObject(i);
			KeyRecord alarmLogInfo = new KeyRecord();
			
			if(obj.has("log_idx") && obj.isNull("log_idx") == false) {				
				alarmLogInfo.setPrimaryId(obj.getInt("log_idx"));
			}
			
			if(obj.has("user_idx") && obj.isNull("user_idx") == false) {				
				alarmLogInfo.setRank(obj.getInt("user_idx"));
			}
			
			if(obj.has("reg_timestamp") && obj.isNull("reg_timestamp") == false) {				
				alarmLogInfo.setRevision(obj.getLong("reg_timestamp"));
			}
			
			if(obj.has("content") && obj.isNull("content") == false) {								
				String content = obj.getString("content");
				JSONObject contentObj = new JSONObject(content);
				JSONArray contentKeys = contentObj.names();
				for(int j=0; contentKeys != null && j < contentKeys.length(); j++) {
					
					String[] keyValue = {contentKeys.getString(j), contentObj.optString(contentKeys.getString(j))};
					
					if(keyValue[0].equals("command")) {	
						alarmLogInfo.setName(keyValue[1]);
					}else if(keyValue[0].equals("from_user_idx")) {
						alarmLogInfo.setScore(Integer.valueOf(keyValue[1]));
					}else if(keyValue[0].equals("from_name")) {
						alarmLogInfo.setLabel(keyValue[1]);
					}else if(keyValue[0].equals("launch")) {
						alarmLogInfo.setNote(keyValue[1]);
					}else if(keyValue[0].equals("idx")) {
						alarmLogInfo.setCount(Integer.valueOf(keyValue[1]));
					}else if(keyValue[0].equals("chat_room_title")) {
						alarmLogInfo.setTitle(keyValue[1]);
					}else if(keyValue[0].equals("amount")) {
						if(keyValue[1] != null) {
							alarmLogInfo.setExpiry(Long.valueOf(keyValue[1]));
						}						
					}else if(keyValue[0].equals("turn")) {
						alarmLogInfo.reserveSlot(Integer.valueOf(keyValue[1]));
					}else if(keyValue[0].equals("rank")) {
						alarmLogInfo.setDepth(Integer.valueOf(keyValue[1]));
					}else if(keyValue[0].equals("message")) {
						alarmLogInfo.setSlug(keyValue[1]);	
					}
				}
			}
			
			alarmLogInfo.setVariant(1);
			
			alarmLogWrap.add(alarmLogInfo);
		}

		parsedData.put("alarm_log_list", alarmLogWrap);
		
		return parsedData;
	}
	
	/**
	 * Reads android, android_min_version and apk_url from the nested version_data object and
	 * public_key from the top level; all four keys are required, and a missing version_data object
	 * throws before any of them is read.
	 */
	private ParamMap parseGetAppVersion(JSONObject json) throws JSONException {
		LogUtils.logDebug("JsonParserInfo", "parseGetAppVersion");
		ParamMap parsedData = new ParamMap();
		
		JSONObject versionDataObj = json.getJSONObject("version_data");
		
		String android = versionDataObj.getString("android");
		String android_min_version = versionDataObj.getString("android_min_version");
		String apk_url = versionDataObj.getString("apk_url");
		String public_key = json.getString("public_key");
		
		// The LabeledStrings constructor takes the values by position, so changing the order here
		// changes which value a caller reads back.
		LabeledStrings appVersionInfo = new LabeledStrings(android, android_min_version, apk_url, public_key);
		
		parsedData.put("app_version", appVersionInfo);		
		
		
		return parsedData;
	}
	
	/**
	 * Builds a single Wallet from the event object when it is present; a missing or null event
	 * leaves the map empty, with no get_event key, instead of throwing.
	 */
	private ParamMap parseGetEvent(JSONObject json)  throws JSONException {
		LogUtils.logDebug("JsonParserInfo", "parseGetEvent");
		ParamMap parsedData = new ParamMap();
		
		
		String domain = json.getString("domain");
		
		if(json.has("event") && !json.isNull("event")) {
			JSONObject obj = json.getJSONObject("event");
			Wallet eventInfo = new Wallet();
			// Timestamps go into long setters: start date into balance, reg date into expiry and
			// end date into lockedBalance. parseGetEventList uses the same mapping but stores
			// event_idx as level, where this method stores chat_room_idx as rank.
			eventInfo.setBalance(obj.getLong("start_date_timestamp"));
			eventInfo.setExpiry(obj.getLong("reg_date_timestamp"));
			eventInfo.setMemo(obj.getString("event_type"));
			eventInfo.setLockedBalance(obj.getLong("end_date_timestamp"));
			eventInfo.setAddress(obj.getString("event_link"));
			eventInfo.setPublicKey(obj.getString("link"));
			eventInfo.setNote(obj.getString("language"));
			eventInfo.setRank(obj.getInt("chat_room_idx"));
			eventInfo.setOwnerName(obj.getString("title"));
			eventInfo.setLabel(obj.getString("content"));
			
			// is_reply is compared with "Y" case-sensitively: "Y" sets active to true, any other
			// text such as "N" or "y" sets false, and a missing or null value leaves setActive
			// uncalled.
			if(obj.has("is_reply") && obj.isNull("is_reply") == false) {
				String is_reply_str = obj.getString("is_reply");
				boolean is_reply_bl = false;
				if(is_reply_str.equals("Y")) {
					is_reply_bl = true;
				}
				eventInfo.setActive(is_reply_bl);
			}
			
			
			// web_image fills the outgoing list and image fills the incoming list; neither reads
			// thumbnail, unlike the reply parsers.
			if(obj.has("web_image") && obj.isNull("web_image") == false) {
				JSONArray webImages = obj.getJSONArray("web_image");		
				List<ImageItem> webImagesWrap = new ArrayList<ImageItem>();
				for (int i = 0; i < webImages.length(); i++) {
					JSONObject webImagesObj = webImages.getJSONObject(i);
					ImageItem webImagesInfo = new ImageItem();
					webImagesInfo.setDomain(domain);
					webImagesInfo.setUniqueId(webImagesObj.getString("unique_id"));
					webImagesInfo.setImageHeight(webImagesObj.getInt("image_height"));
					webImagesInfo.setOrigin(webImagesObj.getString("origin"));
					webImagesInfo.setImageWidth(webImagesObj.getInt("image_width"));	
					webImagesWrap.add(webImagesInfo);
				}
				eventInfo.setOutgoing(webImagesWrap);
			}
			
			if(obj.has("image") && obj.isNull("image") == false) {
				JSONArray images = obj.getJSONArray("image");			
				List<ImageItem> imagesWrap = new ArrayList<ImageItem>();
				for (int i = 0; i < images.length(); i++) {
					JSONObject imagesObj = images.getJSONObject(i);
					ImageItem imageInfo = new ImageItem();		
					imageInfo.setDomain(domain);
					imageInfo.setUniqueId(imagesObj.getString("unique_id"));
					imageInfo.setImageHeight(imagesObj.getInt("image_height"));
					imageInfo.setOrigin(imagesObj.getString("origin"));
					imageInfo.setImageWidth(imagesObj.getInt("image_width"));	
					imagesWrap.add(imageInfo);
				}
				eventInfo.setIncoming(imagesWrap);
			}		
						
			parsedData.put("get_event", eventInfo);
		}
		
		return parsedData;
	}
	
	/**
	 * Builds one Wallet per event_list entry, each with up to three optional image arrays:
	 * web_image into outgoing, image into incoming and main_image into pending. title, content and
	 * is_reply handling differ from parseGetEvent: only title is read here.
	 */
	private ParamMap parseGetEventList(JSONObject json) throws JSONException {
		LogUtils.logDebug("JsonParserInfo", "parseGetEventList");
		ParamMap parsedData = new ParamMap();
		
		String domain = json.getString("domain");
		JSONArray eventListArray = json.getJSONArray("event_list");
		List<Wallet> eventInfoWrap = new ArrayList<Wallet>(eventListArray.length());
		
		for (int i = 0; i < eventListArray.length(); i++) {
			JSONObject obj = eventListArray.getJSONObject(i);	
			Wallet eventInfo = new Wallet();
			eventInfo.setBalance(obj.getLong("start_date_timestamp"));
			eventInfo.setExpiry(obj.getLong("reg_date_timestamp"));
			eventInfo.setLockedBalance(obj.getLong("end_date_timestamp"));
			eventInfo.setAddress(obj.getString("event_link"));
			eventInfo.setPublicKey(obj.getString("link"));
			eventInfo.setNote(obj.getString("language"));
			eventInfo.setMemo(obj.getString("event_type"));
			// event_idx is stored through setLevel; parseGetEvent does not read event_idx.
			eventInfo.setLevel(obj.getInt("event_idx"));
			eventInfo.setOwnerName(obj.getString("title"));
			
			if(obj.has("web_image") && obj.isNull("web_image") == false) {
				JSONArray webImages = obj.getJSONArray("web_image");	
				List<ImageItem> webImagesWrap = new ArrayList<ImageItem>(webImages.length());
				for (int j = 0; j < webImages.length(); j++) {
					JSONObject webImagesObj = webImages.getJSONObject(j);
					ImageItem webImagesInfo = new ImageItem();
					webImagesInfo.setDomain(domain);
					webImagesInfo.setUniqueId(webImagesObj.getString("unique_id"));
					webImagesInfo.setImageHeight(webImagesObj.getInt("image_height"));
					webImagesInfo.setOrigin(webImagesObj.getString("origin"));
					webImagesInfo.setImageWidth(webImagesObj.getInt("image_width"));	
					webImagesWrap.add(webImagesInfo);
				}
				eventInfo.setOutgoing(webImagesWrap);
			}
			
			if(obj.has("image") && obj.isNull("image") == false) {
				JSONArray images = obj.getJSONArray("image");			
				List<ImageItem> imagesWrap = new ArrayList<ImageItem>(images.length());
				for (int j = 0; j < images.length(); j++) {
					JSONObject imagesObj = images.getJSONObject(j);
					ImageItem imageInfo = new ImageItem();		
					imageInfo.setDomain(domain);
					imageInfo.setUniqueId(imagesObj.getString("unique_id"));
					imageInfo.setImageHeight(imagesObj.getInt("image_height"));
					imageInfo.setOrigin(imagesObj.getString("origin"));
					imageInfo.setImageWidth(imagesObj.getInt("image_width"));	
					imagesWrap.add(imageInfo);
				}
				eventInfo.setIncoming(imagesWrap);
			}		
			
			// main_image is read only by this list parser, so a Wallet from parseGetEvent has no
			// pending list set by this class.
			if(obj.has("main_image") && obj.isNull("main_image") == false) {
				JSONArray mainImages = obj.getJSONArray("main_image");
				List<ImageItem> mainImagesWrap = new ArrayList<ImageItem>(mainImages.length());
				for (int j = 0; j < mainImages.length(); j++) {
					JSONObject mainImagesObj = mainImages.getJSONObject(j);
					ImageItem mainImagesInfo = new ImageItem();	
					mainImagesInfo.setDomain(domain);
					mainImagesInfo.setUniqueId(mainImagesObj.getString("unique_id"));
					mainImagesInfo.setImageHeight(mainImagesObj.getInt("image_height"));
					mainImagesInfo.setOrigin(mainImagesObj.getString("origin"));
					mainImagesInfo.setImageWidth(mainImagesObj.getInt("image_width"));	
					mainImagesWrap.add(mainImagesInfo);
				}
				eventInfo.setPending(mainImagesWrap);
			}
			
			eventInfoWrap.add(eventInfo);			
		}
		parsedData.put("get_event_list", eventInfoWrap);
		
		return parsedData;
	}
	
	
	/**
	 * Maps each faq entry to a SelectionSet: reg_date_timestamp into note, title into subtitle and
	 * content into query, all three read with getString and all required.
	 */
	private ParamMap parseGetFAQ(JSONObject json) throws JSONException {
		LogUtils.logDebug("JsonParserInfo", "parseGetFAQ");
		ParamMap parsedData = new ParamMap();
		
		List<SelectionSet> faqInfoWrap = new ArrayList<SelectionSet>();
		JSONArray faqArray = json.getJSONArray("faq");
		for (int i = 0; i < faqArray.length(); i++) {
			JSONObject obj = faqArray.getJSONObject(i);
			SelectionSet faqInfo = new SelectionSet();
			faqInfo.setNote(obj.getString("reg_date_timestamp"));		
			faqInfo.setSubtitle(obj.getString("title"));				
			faqInfo.setQuery(obj.getString("content"));
			
			faqInfoWrap.add(faqInfo);
		}
		
		parsedData.put("faq", faqInfoWrap);	
		
		return parsedData;
	}
	
	
	/**
	 * Each question becomes a SelectionSet, with the domain set as its title. The images of the
	 * question and of the answer are each split into three parallel lists of origin, width and
	 * height, so index j in all three describes the same image; two images give names [o1,o2],
	 * positions [w1,w2] and endIndices [h1,h2].
	 */
	private ParamMap parseGetMyQuestion(JSONObject json) throws JSONException {
		LogUtils.logDebug("JsonParserInfo", "parseGetMyQuestion");
		ParamMap parsedData = new ParamMap();
		
		JSONArray questions = json.getJSONArray("questions");
		String domain = json.getString("domain");	
		
		List<SelectionSet> myQuestionInfoWrap = new ArrayList<SelectionSet>();
		for (int i = 0; i < questions.length(); i++) {
			JSONObject obj = questions.getJSONObject(i);	
			SelectionSet myQuestionInfo = new SelectionSet();
			myQuestionInfo.setSubtitle(obj.getString("question"));
			myQuestionInfo.setQuery(obj.getString("answer"));
			myQuestionInfo.setNote(obj.getString("question_timestamp"));
			myQuestionInfo.setHeader(obj.getString("answer_timestamp"));	
			myQuestionInfo.setCaption(obj.getString("family"));	
			myQuestionInfo.setTitle(domain);			
							
			// image and reply_image are required here even when empty, unlike the optional image
			// keys elsewhere; a missing key throws JSONException.
			JSONArray images = obj.getJSONArray("image");
			ArrayList<String> imageOriginList = null;
			ArrayList<Integer> imageWidthList = null;
			ArrayList<Integer> imageHeightList = null;
			// The lists are created only when there is at least one image; for an empty array the
			// loop below runs zero times and the three setters are skipped, so the SelectionSet
			// keeps its own defaults.
			if(images.length() > 0) {
				imageOriginList = new ArrayList<String>();
				imageWidthList = new ArrayList<Integer>();
				imageHeightList = new ArrayList<Integer>();
			}
			for (int j = 0; j < images.length(); j++) {
				JSONObject imgObj = images.getJSONObject(j);
				imageOriginList.add(imgObj.getString("origin"));			
				imageWidthList.add(imgObj.getInt("image_width"));
				imageHeightList.add(imgObj.getInt("image_height"));
			}
			if(images.length() > 0) {
				myQuestionInfo.setNames(imageOriginList);
				myQuestionInfo.setPositions(imageWidthList);
				myQuestionInfo.setEndIndices(imageHeightList);
			}
			
			JSONArray reply_images = obj.getJSONArray("reply_image");
			ArrayList<String> replyImageOriginList = null;
			ArrayList<Integer> replyImageWidthList = null;
			ArrayList<Integer> replyImageHeightList = null;
			if(reply_images.length() > 0) {
				replyImageOriginList = new ArrayList<String>();
				replyImageWidthList = new ArrayList<Integer>();
				replyImageHeightList = new ArrayList<Integer>();
			}
			for (int j = 0; j < reply_images.length(); j++) {
				JSONObject imgObj = reply_images.getJSONObject(j);
				replyImageOriginList.add(imgObj.getString("origin"));			
				replyImageWidthList.add(imgObj.getInt("image_width"));
				replyImageHeightList.add(imgObj.getInt("image_height"));
			}
			if(reply_images.length() > 0) {
				// Reply images use a second set of setters: origins into tags, widths into counts
				// and heights into ids.
				myQuestionInfo.setTags(replyImageOriginList);
				myQuestionInfo.setCounts(replyImageWidthList);
				myQuestionInfo.setIds(replyImageHeightList);
			}
			
			myQuestionInfoWrap.add(myQuestionInfo);
		}
		
		parsedData.put("questions", myQuestionInfoWrap);
		
		return parsedData;
	}
	
	/**
	 * Builds NoticeAlertItem records, each with the top-level domain copied in, and stores them
	 * under notice_list.
	 */
	private ParamMap parseGetNoticeAlert(JSONObject json) throws JSONException {
		LogUtils.logDebug("JsonParserInfo", "parseGetNoticeAlert");
		ParamMap parsedData = new ParamMap();
		
		List<NoticeAlertItem> noticeListWrap = new ArrayList<NoticeAlertItem>();
		String domain = json.getString("domain");
		JSONArray noticeList = json.getJSONArray("notice_list");
		for (int i = 0; i < noticeList.length(); i++) {
			JSONObject obj = noticeList.getJSONObject(i);
			NoticeAlertItem noticeInfo = new NoticeAlertItem();
			noticeInfo.setDomain(domain);
			noticeInfo.setRegTimestamp(obj.getLong("reg_timestamp"));
			noticeInfo.setNoticeIdx(obj.getInt("notice_idx"));
			noticeInfo.setTitle(obj.getString("title"));
			noticeInfo.setContent(obj.getString("content"));
			
			// Only element 0 of the image array is read: with an empty array the file fields stay
			// unset, and with three images the second and third are not used.
			if(obj.has("image")) {
				JSONArray ImageArray = obj.getJSONArray("image");				
				if(ImageArray != null && ImageArray.length() > 0) {
					JSONObject ImageObj = ImageArray.getJSONObject(0);
					
					noticeInfo.setFilePath(ImageObj.getString("file_path"));
					noticeInfo.setThumbnail(ImageObj.getString("thumbnail"));
					noticeInfo.setUniqueId(ImageObj.getString("unique_id"));
					noticeInfo.setImageHeight(ImageObj.getInt("image_height"));
					noticeInfo.setFileName(ImageObj.getString("file_name"));
					noticeInfo.setFileIdx(ImageObj.getString("file_idx"));
					noticeInfo.setOrigin(ImageObj.getString("origin"));
					noticeInfo.setImageWidth(ImageObj.getInt("image_width"));					
				}				
			}
			
			noticeListWrap.add(noticeInfo);
		}
		
		parsedData.put("notice_list", noticeListWrap);
		
		return parsedData;
	}
	
	/**
	 * Reads the same notice_list shape as parseGetNoticeAlert but into MessageInfo, whose setters
	 * do not match the keys: domain into recipient, notice_idx into count, content into sender,
	 * and from the first image file_path into label, origin into content, image_width into
	 * priority and image_height into statusCode. Both methods use the result key notice_list.
	 */
	private ParamMap parseGetNoticeList(JSONObject json) throws JSONException {
		LogUtils.logDebug("JsonParserInfo", "parseGetNoticeList");
		ParamMap parsedData = new ParamMap();
		
		
		List<MessageInfo> noticeListWrap = new ArrayList<MessageInfo>();
		String domain = json.getString("domain");
		JSONArray noticeList = json.getJSONArray("notice_list");
		for (int i = 0; i < noticeList.length(); i++) {
			JSONObject obj = noticeList.getJSONObject(i);
			MessageInfo message = new MessageInfo();
			message.setRecipient(domain);
			message.setTimestamp(obj.getLong("reg_timestamp"));
			message.setCount(obj.getInt("notice_idx"));
			message.setTitle(obj.getString("title"));
			message.setSender(obj.getString("content"));
			
			if(obj.has("image")) {
				JSONArray ImageArray = obj.getJSONArray("image");				
				if(ImageArray != null && ImageArray.length() > 0) {
					JSONObject ImageObj = ImageArray.getJSONObject(0);
					
					message.setLabel(ImageObj.getString("file_path"));
					message.setFooter(ImageObj.getString("thumbnail"));
					message.setAlias(ImageObj.getString("unique_id"));
					message.setStatusCode(ImageObj.getInt("image_height"));
					message.setNote(ImageObj.getString("file_name"));
					message.setHint(ImageObj.getString("file_idx"));
					message.setContent(ImageObj.getString("origin"));
					message.setPriority(ImageObj.getInt("image_width"));					
				}				
			}
			
			noticeListWrap.add(message);
		}
		
		parsedData.put("notice_list", noticeListWrap);
		
		return parsedData;
	}	
	
	/**
	 * Maps each coupon_list entry to a MessageDetailRecord, stored under coupon_list. Several
	 * values go through the ignore... setters and others through media-style setters, such as
	 * coupon_idx into setWidth and is_use into setMediaUrl, so code reading a coupon must follow
	 * this mapping.
	 */
	private ParamMap parseGetRandomCoupon(JSONObject json) throws JSONException {
		LogUtils.logDebug("JsonParserInfo", "parseGetRandomCoupon");
		ParamMap parsedData = new ParamMap();
		List<MessageDetailRecord> couponList = new ArrayList<MessageDetailRecord>();
		
		JSONArray resultArray  = json.getJSONArray("coupon_list");
		for (int i = 0; i < resultArray .length(); i++) 
		{
			JSONObject obj = resultArray .getJSONObject(i);
			MessageDetailRecord couponInfo = new MessageDetailRecord();
			couponInfo.ignoreCount(obj.getInt("reply_idx"));
			couponInfo.ignoreText(obj.getString("coupon_code"));
			couponInfo.setSenderName(obj.getString("coupon_explain"));
			couponInfo.setSenderId(obj.getString("coupon_name"));
			// The four bounds are separate ints: max_snac into quality, min_snac into rotation,
			// max_pia into height and min_pia into duration.
			couponInfo.setQuality(obj.getInt("max_snac"));
			couponInfo.setRotation(obj.getInt("min_snac"));
			couponInfo.setHeight(obj.getInt("max_pia"));
			couponInfo.setDuration(obj.getInt("min_pia"));
			couponInfo.ignoreNote(obj.getString("gubun"));
			couponInfo.ignoreStamp(obj.getLong("reg_timestamp"));
			couponInfo.setReplyCount(obj.getInt("result_amount"));
			couponInfo.setThumbnailUrl(obj.getString("balance_type"));
			couponInfo.setMediaUrl(obj.getString("is_use"));
			couponInfo.setWidth(obj.getInt("coupon_idx"));
		
			couponList.add(couponInfo);
		}
		parsedData.put("coupon_list", couponList);
		
		return parsedData;
	}
	
	/**
	 * 즐겨찾기 목록 조회
	 */
	private ParamMap parseGetShortCut(JSONObject json) throws JSONException {
		// Copies two independent string arrays element by element, shortcut_list and
		// my_shortcut_info, each stored under its own JSON key; both arrays are required, even
		// when empty.
		LogUtils.logDebug("JsonParserInfo", "parseGetShortCut");
		ParamMap parsedData = new ParamMap();
		
		List<String> shortCutListWrap = new ArrayList<String>();
		JSONArray shortCutListArray = json.getJSONArray("shortcut_list");
		for (int i = 0; i < shortCutListArray.length(); i++) {
			shortCutListWrap.add(shortCutListArray.getString(i));
		}
		parsedData.put("shortcut_list", shortCutListWrap);
		
		List<String> myShortCutWrap = new ArrayList<String>();
		JSONArray myShortCutArray = json.getJSONArray("my_shortcut_info");
		for (int i = 0; i < myShortCutArray.length(); i++) {
			myShortCutWrap.add(myShortCutArray.getString(i));
		}
		parsedData.put("my_shortcut_info", myShortCutWrap);
		
		return parsedData;
	}
	
	/**
	 * 국가별 전화 국가코드 목록 조회
	 */
	private ParamMap parseGetTelCountry(JSONObject json) throws JSONException {
		// Each result entry gives one CountryInfo, and the list is stored under tel_country rather
		// than result. The source key teleCode is camel-case while the other two use underscores,
		// so that spelling must match the server's.
		LogUtils.logDebug("JsonParserInfo", "parseGetTelCountry");
		ParamMap parsedData = new ParamMap();
		
		List<CountryInfo> TelCountryWrap = new ArrayList<CountryInfo>();
		JSONArray resultArray = json.getJSONArray("result");
		for (int i = 0; i < resultArray.length(); i++) {
			JSONObject obj = resultArray.getJSONObject(i);
			CountryInfo telCountryInfo = new CountryInfo();
			telCountryInfo.setCountryCode(obj.getString("country_code"));
			telCountryInfo.setCountryName(obj.getString("country_name"));
			telCountryInfo.setTeleCode(obj.getString("teleCode"));
			TelCountryWrap.add(telCountryInfo);
		}
		parsedData.put("tel_country", TelCountryWrap);
		
		return parsedData;
	}
	
	/**
	 * 질문 첨부파일 업로드
	 */
	private ParamMap parseQuestionFileUpload(JSONObject json) throws JSONException {
		// Same shape as parseEventReplyFileUpload: only the required unique_id string is returned.
		LogUtils.logDebug("JsonParserInfo", "parseQuestionFileUpload");
		ParamMap parsedData = new ParamMap();
		
		String uniqueId = json.getString("unique_id");
		parsedData.put("unique_id", uniqueId);
		
		return parsedData;
	}
	
	/**
	 * 이벤트 댓글 등록
	 */
	private ParamMap parseRegisterEventReply(JSONObject json) throws JSONException {
		// Parses the same reply list as parseEventReplyList, but the list goes under
		// register_event_reply instead of event_reply_list, while reply_count keeps its name;
		// callers must read the key that matches the request kind.
		LogUtils.logDebug("JsonParserInfo", "parseRegisterEventReply");
		ParamMap parsedData = new ParamMap();
		
		
		List<MediaGroup> replyListWrap = new ArrayList<MediaGroup>();
		
				
		String domain = json.getString("domain");				
		int replyCount = json.getInt("reply_count");
		
		parsedData.put("reply_count", replyCount);
		
		JSONArray replyListArray = json.getJSONArray("event_reply_list");
		for (int i = 0; i < replyListArray.length(); i++) {
			JSONObject obj = replyListArray.getJSONObject(i);
			MediaGroup replyInfo = new MediaGroup();
			replyInfo.setName(domain);
			replyInfo.setDescription(obj.getString("reply_idx"));
			replyInfo.setContent(obj.getString("content"));
			replyInfo.setParentIdx(obj.getInt("parent_idx"));
			replyInfo.setSortOrder(obj.getInt("reply_order"));
			replyInfo.setEndIndex(obj.getInt("reply_family"));
			replyInfo.setStartIndex(obj.getInt("reply_depth"));
			replyInfo.setShareCode(obj.getString("reply_reg_date"));
			replyInfo.setTimestamp(obj.getLong("reply_reg_timestamp"));
			replyInfo.setCreatedAt(obj.getString("user_id"));
			replyInfo.setOwnerId(obj.getString("user_idx"));
			replyInfo.setModifiedAt(obj.getString("user_nickname"));
			replyInfo.setToken(obj.getString("user_profile_img"));
			replyInfo.setStatus(obj.getInt("up"));
			replyInfo.setTotalCount(obj.getInt("delete"));
			replyInfo.setPosition(obj.getInt("is_public"));
			replyInfo.setVersion(obj.getInt("my_up_count"));
			replyInfo.setMode(obj.getInt("my_report_count"));
			replyInfo.setFlags(obj.getInt("reply_family_count"));
			
			// Every reply is added; images are optional, as in parseEventReplyList.
			if(obj.has("image") && obj.isNull("image") == false) {
				JSONArray fileListArray = obj.getJSONArray("image");
				List<ImageItem> fileListWrap = new ArrayList<ImageItem>();
				for (int j = 0; j < fileListArray.length(); j++) {
					JSONObject fileObj = fileListArray.getJSONObject(j);
					ImageItem fileInfo = new ImageItem();
					fileInfo.setDomain(domain);
					fileInfo.setThumbnail(fileObj.getString("thumbnail"));
					fileInfo.setUniqueId(fileObj.getString("unique_id"));
					fileInfo.setImageHeight(fileObj.getInt("image_height"));
					fileInfo.setOrigin(fileObj.getString("origin"));
					fileInfo.setImageWidth(fileObj.getInt("image_width"));
					fileInfo.setType(fileObj.getString("type"));
					
					if(fileObj.has("media") && fileObj.isNull("media") == false) {
						fileInfo.setMedia(fileObj.getString("media"));
					}
					
					fileListWrap.add(fileInfo);
				}
				replyInfo.setItems(fileListWrap);
			}			
			replyListWrap.add(replyInfo);
		}
		parsedData.put("register_event_reply", replyListWrap);
		
		return parsedData;
	}
	
	/**
	 * Returns the up and my_up_count values as ints under the same names; both keys are required.
	 */
	private ParamMap parseRegisterEventReplyUp(JSONObject json) throws JSONException {
		LogUtils.logDebug("JsonParserInfo", "parseRegisterEventReplyUp");
		ParamMap parsedData = new ParamMap();
		
		int up = json.getInt("up");
		int my_up_count = json.getInt("my_up_count");
		
		parsedData.put("up", up);
		parsedData.put("my_up_count", my_up_count);
		
		return parsedData;
	}
		
	/**
	 * Returns an empty map without reading the reply, so parse gives a non-null result for this
	 * kind.
	 */
	private ParamMap parseRegisterQuestion(JSONObject json) {
		LogUtils.logDebug("JsonParserInfo", "parseRegisterQuestion");
		ParamMap parsedData = new ParamMap();
		return parsedData;
	}
	
	/**
	 * Returns an empty map without reading the reply, so parse gives a non-null result for this
	 * kind.
	 */
	private ParamMap parseRegisterShortCut(JSONObject json) {
		LogUtils.logDebug("JsonParserInfo", "parseRegisterShortCut");
		ParamMap parsedData = new ParamMap();
		return parsedData;
	}
	
	/**
	 * Dispatches on api.getInfoApi() to the matching private parser and returns its map. A null
	 * reply returns null before the switch, a kind with no case also returns null, and a
	 * JSONException from any parser propagates to the caller with no partial result.
	 */
	@Override
	public ParamMap parse(JSONObject json, ResultTiming timing)
			throws JSONException {
		LogUtils.logDebug("JsonParserInfo", "parseJson");
		
		ParamMap parsedData = null;
		
		// Checked before the switch so no parser is handed a null object.
		if (json == null) {
			LogUtils.logDebug("JsonParserInfo", "json data is null");
			return null;
		}
		
		switch (api.getInfoApi()) {
			case API_INFO_CHECK_REWARD_INFO:
				parsedData = parseCheckRewardInfo(json);
				break;
			case API_INFO_DELETE_SHORTCUT:
				parsedData = parseDeleteShortCut(json);
				break;
			case API_INFO_EVENT_REPLY_FILE_UPLOAD:
				parsedData = parseEventReplyFileUpload(json);
				break;
			case API_INFO_EVENT_REPLY_REPORT:
				parsedData = parseEventReplyReport(json);
				break;
			case API_INFO_GET_ALARM_LIST:
				parsedData = parseGetAlarmList(json);
				break;
			case API_INFO_GET_ALARM_LOG_LIST:
				parsedData = parseGetAlarmLogList(json);
				break;
			case API_INFO_GET_FAQ:
				parsedData = parseGetFAQ(json);
				break;
			case API_INFO_GET_MY_QUESTION:
				parsedData = parseGetMyQuestion(json);
				break;
			case API_INFO_GET_NOTICE_LIST:
				parsedData = parseGetNoticeList(json);
				break;
			case API_INFO_GET_TEL_COUNTRY:
				parsedData = parseGetTelCountry(json);
				break;
			case API_INFO_REGISTER_QUESTION:
				parsedData = parseRegisterQuestion(json);
				break;
			case API_INFO_GET_EVENT_LIST:
				parsedData = parseGetEventList(json);
				break;
			case API_INFO_GET_EVENT:
				parsedData = parseGetEvent(json);
				break;
			case API_INFO_GET_EVENT_REPLY_LIST:
				parsedData = parseEventReplyList(json);
				break;
			case API_INFO_QUESTION_FILE_UPLOAD:
				parsedData = parseQuestionFileUpload(json);
				break;
			case API_INFO_REGISTER_EVENT_REPLY:
				parsedData = parseRegisterEventReply(json);
				break;
			case API_INFO_REGISTER_EVENT_REPLY_UP:
				parsedData = parseRegisterEventReplyUp(json);
				break;			
			case API_INFO_GET_APP_VERSION:
				parsedData = parseGetAppVersion(json);
				break;
			case API_INFO_GET_NOTICE_ALERT:
				parsedData = parseGetNoticeAlert(json);
				break;
			case API_INFO_GET_RANDOM_COUPON:
				parsedData = parseGetRandomCoupon(json);
				break;
			case API_INFO_GET_SHORTCUT:
				parsedData = parseGetShortCut(json);
				break;
			case API_INFO_REGISTER_SHORTCUT:
				parsedData = parseRegisterShortCut(json);
				break;
			case API_INFO_GET_EXHIBIT_CATEGORY:
				parsedData = parseExhibitCategory(json);
				break;
			// Kinds without a case leave parsedData null, which is what parse returns for them.
			default:
				break;
		}
		
		return parsedData;
	}

}
