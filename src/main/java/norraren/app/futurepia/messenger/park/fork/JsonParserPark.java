/*
 * Turns the JSON body of each fork API response into a ParamMap of plain values and model objects
 * for the caller. parse reads the current API from the shared ApiInfo and hands the body to one
 * private parser per endpoint. List endpoints map each JSON element onto a MessageDetail (forks)
 * or a MessageRecord (replies) and store the list under a fixed key. Write-only endpoints return
 * an empty map, and scalar endpoints copy a few fields. A JSONException from any parser stops
 * parsing and propagates out of parse, so no partial map is returned.
 */
package norraren.app.futurepia.messenger.park.fork;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.callback2.JsonMessageParser;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model.message.MessageDetail;
import norraren.app.futurepia.messenger.model.message.MessageRecord;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Parses the JSON responses of the fork API.
 */
public class JsonParserPark implements JsonMessageParser {
    /**
     * Decides which parser parse uses; it is read again on every parse call, not once at
     * construction.
     */
    private ApiInfo apiInfo;

    /**
     * The parser keeps the given ApiInfo itself, so the API it reports at parse time, not at
     * construction, picks the branch.
     */
    public JsonParserPark(ApiInfo apiInfo) {
        this.apiInfo = apiInfo;
    }

    /**
     * Reads nothing from the body; the empty map only tells parse's caller that a delete-reply
     * response arrived and was handled.
     */
    private ParamMap parseDeleteForkReply(JSONObject jsonObject) {
        LogUtils.logDebug("JsonParserPark", "parseDeleteForkReply");
        ParamMap result = new ParamMap();
        return result;
    }

    /**
     * Copies up to four upload fields as strings; a key that is missing or JSON null is left out
     * of the map rather than stored as null, so callers must test for presence.
     */
    private ParamMap parseForkFileUpload(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug("JsonParserPark", "parseForkFileUpload");
        ParamMap result = new ParamMap();

        // Both checks are needed: has alone would let a JSON null through to getString, and isNull
        // alone would not tell a missing key from a null one for this purpose.
        if (jsonObject.has("domain") && !jsonObject.isNull("domain")) {
            String p = jsonObject.getString("domain");
            result.put("domain", p);
        }
        if (jsonObject.has("file_idx") && !jsonObject.isNull("file_idx")) {
            String p = jsonObject.getString("file_idx");
            result.put("file_idx", p);
        }
        if (jsonObject.has("file_name") && !jsonObject.isNull("file_name")) {
            String p = jsonObject.getString("file_name");
            result.put("file_name", p);
        }
        if (jsonObject.has("unique_id") && !jsonObject.isNull("unique_id")) {
            String p = jsonObject.getString("unique_id");
            result.put("unique_id", p);
        }
        return result;
    }

    /**
     * Maps every element of the required fork_list array onto a MessageDetail with every field
     * mandatory, so one element lacking any key throws and the whole response yields no map.
     */
    private ParamMap parseGetForkBetResult(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug("JsonParserPark", "parseGetForkBetResult");
        ParamMap result = new ParamMap();

        // Only presence is checked here, not null, so a key that is present but null still reaches
        // getInt; an absent key gives 0.
        int p = jsonObject.has("percent") ? jsonObject.getInt("percent") : 0;
        result.put("percent", p);

        List<MessageDetail> result_array = new ArrayList<MessageDetail>();
        // getJSONArray throws when fork_list is missing or not an array, so an absent list is an
        // error rather than an empty result.
        JSONArray itemList = jsonObject.getJSONArray("fork_list");

        for (int i = 0; i < itemList.length(); i++) {
            JSONObject item = itemList.getJSONObject(i);
            MessageDetail entry = new MessageDetail();

            // Response fields land in MessageDetail setters whose names differ from the keys, for
            // example proc goes to preview and subject to icon; readers of the map must use this
            // same mapping.
            entry.setDetail(item.getString("total_bet_amount"));
            entry.setTag(item.getString("bet_reward_amount"));
            entry.setPreview(item.getString("proc"));
            entry.setSlot(item.getInt("bet_idx"));
            entry.setKind(item.getInt("fork_idx"));
            entry.setSummary(item.getString("user_profile_img"));
            entry.setUpdated(item.getLong("start_timestamp"));
            entry.setIcon(item.getString("subject"));
            entry.setExtra(item.getString("bet_result"));
            entry.setText(item.getString("bet_amount"));
            // The two links are appended in this order, first then second, so consumers can read
            // them by position.
            entry.addTag(item.getString("fork_link_first"));
            entry.addTag(item.getString("fork_link_second"));
            entry.setIndex(item.getInt("user_idx"));
            entry.setHeadline(item.getString("content"));
            entry.setAddress(item.getString("selection"));
            entry.setExpires(item.getLong("end_timestamp"));
            entry.setLabel(item.getString("user_id"));
            entry.setCreated(item.getLong("reg_timestamp"));
            entry.setSubtitle(item.getString("user_nickname"));
            entry.setCode(item.getString("apply_amount"));
            // Recipients are set only when hashtag is present and non-null; otherwise the entry
            // keeps whatever default MessageDetail has, not an empty list.
            ArrayList<String> subject = new ArrayList<String>();
            if (item.has("hashtag") && !item.isNull("hashtag")) {
                JSONArray tagList = item.getJSONArray("hashtag");
                for (int j = 0; j < tagList.length(); j++) {
                    subject.add(tagList.getString(j));
                }
                entry.setRecipients(subject);
            }

            result_array.add(entry);
        }
        // Stored under fork_list, unlike the list endpoints that use get_fork_list.
        result.put("fork_list", result_array);

        return result;
    }

    /**
     * Builds one MessageDetail for a single fork; domain is required at the top level and is
     * stamped onto every image, while most fork_data fields are required only when fork_data
     * itself is present.
     */
    private ParamMap parseGetForkByIdx(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug("JsonParserPark", "parseGetForkByIdx");
        ParamMap result = new ParamMap();

        // getString throws if domain is missing, even when fork_data is absent.
        String domain = jsonObject.getString("domain");
        MessageDetail entry = new MessageDetail();

        // Without fork_data the map still gets an entry, an empty MessageDetail, so the caller
        // cannot tell "no fork" from a null result by checking the key.
        if (jsonObject.has("fork_data") && !jsonObject.isNull("fork_data")) {
            JSONObject item = jsonObject.getJSONObject("fork_data");
            entry.setKind(item.getInt("fork_idx"));
            entry.setIndex(item.getInt("user_idx"));
            entry.setLabel(item.getString("user_id"));
            entry.setSubtitle(item.getString("user_nickname"));
            entry.setSummary(item.getString("user_profile_img"));
            entry.setIcon(item.getString("subject"));
            entry.setHeadline(item.getString("content"));
            List<ImageItem> attachments_array = null;
            // isNull is true both for a missing key and for JSON null, so in either case
            // attachments stay null instead of becoming an empty list.
            if (item.isNull("image") == false) {
                attachments_array = new ArrayList<ImageItem>();
                JSONArray attachments = item.getJSONArray("image");
                for (int i = 0; i < attachments.length(); i++) {
                    JSONObject item2 = attachments.getJSONObject(i);
                    ImageItem attachment = new ImageItem();

                    attachment.setDomain(domain);
                    attachment.setThumbnail(item2.getString("thumbnail"));
                    attachment.setUniqueId(item2.getString("unique_id"));
                    attachment.setOrigin(item2.getString("origin"));
                    attachment.setImageHeight(item2.getInt("image_height"));
                    attachment.setImageWidth(item2.getInt("image_width"));

                    attachments_array.add(attachment);
                }
            }
            // A fresh ArrayList is handed over, so the entry never shares the list built above;
            // null passes straight through.
            entry.setAttachments(attachments_array == null ? null : new ArrayList<>(attachments_array));
            // Links are appended first then second, as in the other fork parsers.
            entry.addTag(item.getString("fork_link_first"));
            entry.addTag(item.getString("fork_link_second"));

            // The four counters go to unrelated setters: total_bet_count to viewCount, yes_count
            // to sortOrder, no_count to mode and total_reply_count to limit.
            entry.setViewCount(item.getInt("total_bet_count"));
            entry.setSortOrder(item.getInt("yes_count"));
            entry.setMode(item.getInt("no_count"));
            entry.setLimit(item.getInt("total_reply_count"));
            // proc and the two timestamps are optional here, while reg_timestamp and the amounts
            // below are required.
            if (item.has("proc") && !item.isNull("proc")) {
                entry.setPreview(item.getString("proc"));
            }
            entry.setAddress(item.getString("selection"));
            entry.setCreated(item.getLong("reg_timestamp"));
            if (item.has("start_timestamp") && !item.isNull("start_timestamp")) {
                entry.setUpdated(item.getLong("start_timestamp"));
            }
            if (item.has("end_timestamp") && !item.isNull("end_timestamp")) {
                entry.setExpires(item.getLong("end_timestamp"));
            }
            entry.setText(item.getString("bet_amount"));
            entry.setDetail(item.getString("total_bet_amount"));
            entry.setCode(item.getString("apply_amount"));
            // Unlike the list parsers, recipients are always set inside fork_data, so a fork
            // without hashtags gets an empty list.
            ArrayList<String> subject = new ArrayList<String>();
            if (item.has("hashtag") && !item.isNull("hashtag")) {
                JSONArray tagList = item.getJSONArray("hashtag");
                for (int j = 0; j < tagList.length(); j++) {
                    // get(j).toString() accepts any element type and stores its string form, for
                    // example a numeric tag 12 becomes "12".
                    subject.add(tagList.get(j).toString());
                }
            }
            entry.setRecipients(subject);
        }

        // Stored under fork_data whether or not the response carried that object.
        result.put("fork_data", entry);

        return result;
    }

    /**
     * Every field is optional: a missing or null key leaves that MessageDetail field at its
     * default, so one sparse element never aborts the list; only fork_list itself is required.
     */
    private ParamMap parseGetForkList(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug("JsonParserPark", "parseGetForkList");
        ParamMap result = new ParamMap();

        List<MessageDetail> result_array = new ArrayList<MessageDetail>();
        JSONArray itemList = jsonObject.getJSONArray("fork_list");

        for (int i = 0; i < itemList.length(); i++) {
            JSONObject item = itemList.getJSONObject(i);
            MessageDetail entry = new MessageDetail();

            if (item.has("total_bet_amount") && !item.isNull("total_bet_amount")) {
                entry.setDetail(item.getString("total_bet_amount"));
            }
            if (item.has("proc") && !item.isNull("proc")) {
                entry.setPreview(item.getString("proc"));
            }
            if (item.has("fork_idx") && !item.isNull("fork_idx")) {
                entry.setKind(item.getInt("fork_idx"));
            }
            if (item.has("start_timestamp") && !item.isNull("start_timestamp")) {
                entry.setUpdated(item.getLong("start_timestamp"));
            }
            if (item.has("subject") && !item.isNull("subject")) {
                entry.setIcon(item.getString("subject"));
            }
            if (item.has("total_bet_count") && !item.isNull("total_bet_count")) {
                entry.setViewCount(item.getInt("total_bet_count"));
            }
            if (item.has("yes_count") && !item.isNull("yes_count")) {
                entry.setSortOrder(item.getInt("yes_count"));
            }
            if (item.has("total_reply_count") && !item.isNull("total_reply_count")) {
                entry.setLimit(item.getInt("total_reply_count"));
            }
            if (item.has("no_count") && !item.isNull("no_count")) {
                entry.setMode(item.getInt("no_count"));
            }
            if (item.has("user_idx") && !item.isNull("user_idx")) {
                entry.setIndex(item.getInt("user_idx"));
            }
            if (item.has("content") && !item.isNull("content")) {
                entry.setHeadline(item.getString("content"));
            }
            if (item.has("end_timestamp") && !item.isNull("end_timestamp")) {
                entry.setExpires(item.getLong("end_timestamp"));
            }
            if (item.has("user_id") && !item.isNull("user_id")) {
                entry.setLabel(item.getString("user_id"));
            }
            if (item.has("reg_timestamp") && !item.isNull("reg_timestamp")) {
                entry.setCreated(item.getLong("reg_timestamp"));
            }
            if (item.has("user_nickname") && !item.isNull("user_nickname")) {
                entry.setSubtitle(item.getString("user_nickname"));
            }
            if (item.has("apply_amount") && !item.isNull("apply_amount")) {
                // apply_amount is read with getInt here, while the other fork parsers pass
                // getString to setCode.
                entry.setCode(item.getInt("apply_amount"));
            }
            ArrayList<String> subject = new ArrayList<String>();
            // Recipients are set only when hashtag exists; elements are read with getString(j).
            if (item.has("hashtag") && !item.isNull("hashtag")) {
                JSONArray tagList = item.getJSONArray("hashtag");
                for (int j = 0; j < tagList.length(); j++) {
                    subject.add(tagList.getString(j));
                }
                entry.setRecipients(subject);
            }

            result_array.add(entry);
        }
        // Stored under get_fork_list; parseGetMainForkList uses the same key and the same field
        // mapping.
        result.put("get_fork_list", result_array);

        return result;
    }

    /**
     * Builds one MessageRecord per reply, with all per-reply fields required, so a single
     * incomplete reply makes the whole call throw.
     */
    private ParamMap parseGetForkReplyList(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug("JsonParserPark", "parseGetForkReplyList");
        ParamMap result = new ParamMap();

        List<MessageRecord> result_array = new ArrayList<MessageRecord>();
        JSONArray itemList = jsonObject.getJSONArray("fork_reply_list");
        // domain is required, and it is read once and copied into every record as its title, so
        // image paths can be formed from the record alone.
        String domain = jsonObject.getString("domain");

        for (int i = 0; i < itemList.length(); i++) {
            JSONObject item = itemList.getJSONObject(i);
            MessageRecord entry = new MessageRecord();

            entry.setTitle(domain);
            // Reply keys are spread over general-purpose MessageRecord setters, for example
            // parent_idx to count, delete to width, reply_depth to height and up to status; any
            // reader must use the same mapping.
            entry.setExtra(item.getInt("reply_family_count"));
            entry.setPath(item.getString("reply_reg_date"));
            entry.setType(item.getInt("reply_idx"));
            entry.setHash(item.getString("user_profile_img"));
            entry.setCount(item.getInt("parent_idx"));
            // user_idx is read as a string here, while the fork parsers read it with getInt.
            entry.setThumbnail(item.getString("user_idx"));
            entry.setWidth(item.getInt("delete"));
            entry.setUrl(item.getString("content"));
            entry.setHeight(item.getInt("reply_depth"));
            entry.setCaption(item.getString("selection"));
            entry.setDuration(item.getInt("reply_family"));
            entry.setMyReportCount(item.getInt("my_report_count"));
            entry.setAuthor(item.getString("user_nickname"));
            entry.setOrder(item.getInt("reply_order"));
            entry.setTimestamp(item.getLong("reply_reg_timestamp"));
            entry.setStatus(item.getInt("up"));
            entry.setPriority(item.getInt("my_up_count"));

            result_array.add(entry);
        }
        result.put("fork_reply_list", result_array);

        return result;
    }

    /**
     * Same mapping as parseGetForkReplyList except that selection and my_report_count are not
     * read, so those record fields keep their defaults for family replies.
     */
    private ParamMap parseGetForkReplyListByFamily(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug("JsonParserPark", "parseGetForkReplyListByFamily");
        ParamMap result = new ParamMap();

        List<MessageRecord> result_array = new ArrayList<MessageRecord>();
        // Both fork_reply_list and domain are required; either missing throws before any record is
        // built.
        JSONArray itemList = jsonObject.getJSONArray("fork_reply_list");
        String domain = jsonObject.getString("domain");

        for (int i = 0; i < itemList.length(); i++) {
            JSONObject item = itemList.getJSONObject(i);
            MessageRecord entry = new MessageRecord();

            entry.setTitle(domain);
            entry.setExtra(item.getInt("reply_family_count"));
            entry.setPath(item.getString("reply_reg_date"));
            entry.setType(item.getInt("reply_idx"));
            entry.setHash(item.getString("user_profile_img"));
            entry.setCount(item.getInt("parent_idx"));
            entry.setThumbnail(item.getString("user_idx"));
            entry.setWidth(item.getInt("delete"));
            entry.setUrl(item.getString("content"));
            entry.setHeight(item.getInt("reply_depth"));
            entry.setDuration(item.getInt("reply_family"));
            entry.setAuthor(item.getString("user_nickname"));
            entry.setOrder(item.getInt("reply_order"));
            entry.setTimestamp(item.getLong("reply_reg_timestamp"));
            entry.setStatus(item.getInt("up"));
            entry.setPriority(item.getInt("my_up_count"));

            result_array.add(entry);
        }
        result.put("fork_reply_list", result_array);

        return result;
    }

    /**
     * Field-for-field the same tolerant mapping as parseGetForkList, with every key optional and
     * the result under get_fork_list.
     */
    private ParamMap parseGetMainForkList(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug("JsonParserPark", "parseGetMainForkList");
        ParamMap result = new ParamMap();

        List<MessageDetail> result_array = new ArrayList<MessageDetail>();
        JSONArray itemList = jsonObject.getJSONArray("fork_list");

        for (int i = 0; i < itemList.length(); i++) {
            JSONObject item = itemList.getJSONObject(i);
            MessageDetail entry = new MessageDetail();

            if (item.has("total_bet_amount") && !item.isNull("total_bet_amount")) {
                entry.setDetail(item.getString("total_bet_amount"));
            }
            if (item.has("proc") && !item.isNull("proc")) {
                entry.setPreview(item.getString("proc"));
            }
            if (item.has("fork_idx") && !item.isNull("fork_idx")) {
                entry.setKind(item.getInt("fork_idx"));
            }
            if (item.has("start_timestamp") && !item.isNull("start_timestamp")) {
                entry.setUpdated(item.getLong("start_timestamp"));
            }
            if (item.has("subject") && !item.isNull("subject")) {
                entry.setIcon(item.getString("subject"));
            }
            if (item.has("total_bet_count") && !item.isNull("total_bet_count")) {
                entry.setViewCount(item.getInt("total_bet_count"));
            }
            if (item.has("yes_count") && !item.isNull("yes_count")) {
                entry.setSortOrder(item.getInt("yes_count"));
            }
            if (item.has("total_reply_count") && !item.isNull("total_reply_count")) {
                entry.setLimit(item.getInt("total_reply_count"));
            }
            if (item.has("no_count") && !item.isNull("no_count")) {
                entry.setMode(item.getInt("no_count"));
            }
            if (item.has("user_idx") && !item.isNull("user_idx")) {
                entry.setIndex(item.getInt("user_idx"));
            }
            if (item.has("content") && !item.isNull("content")) {
                entry.setHeadline(item.getString("content"));
            }
            if (item.has("end_timestamp") && !item.isNull("end_timestamp")) {
                entry.setExpires(item.getLong("end_timestamp"));
            }
            if (item.has("user_id") && !item.isNull("user_id")) {
                entry.setLabel(item.getString("user_id"));
            }
            if (item.has("reg_timestamp") && !item.isNull("reg_timestamp")) {
                entry.setCreated(item.getLong("reg_timestamp"));
            }
            if (item.has("user_nickname") && !item.isNull("user_nickname")) {
                entry.setSubtitle(item.getString("user_nickname"));
            }
            if (item.has("apply_amount") && !item.isNull("apply_amount")) {
                // As in parseGetForkList, apply_amount is passed to setCode as an int.
                entry.setCode(item.getInt("apply_amount"));
            }
            ArrayList<String> subject = new ArrayList<String>();
            if (item.has("hashtag") && !item.isNull("hashtag")) {
                JSONArray tagList = item.getJSONArray("hashtag");
                for (int j = 0; j < tagList.length(); j++) {
                    subject.add(tagList.getString(j));
                }
                entry.setRecipients(subject);
            }

            result_array.add(entry);
        }
        result.put("get_fork_list", result_array);

        return result;
    }

    /**
     * Like parseGetForkBetResult it returns percent plus a strictly parsed fork_list, but it reads
     * the bet counters and approve instead of the bet and reward amounts, selection and end time.
     */
    private ParamMap parseGetMyForkList(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug("JsonParserPark", "parseGetMyForkList");
        ParamMap result = new ParamMap();

        // percent falls back to 0 only when the key is absent.
        int p = jsonObject.has("percent") ? jsonObject.getInt("percent") : 0;
        result.put("percent", p);

        List<MessageDetail> result_array = new ArrayList<MessageDetail>();
        JSONArray itemList = jsonObject.getJSONArray("fork_list");

        for (int i = 0; i < itemList.length(); i++) {
            JSONObject item = itemList.getJSONObject(i);
            MessageDetail entry = new MessageDetail();

            entry.setDetail(item.getString("total_bet_amount"));
            entry.setPreview(item.getString("proc"));
            entry.setKind(item.getInt("fork_idx"));
            entry.setSummary(item.getString("user_profile_img"));
            entry.setIcon(item.getString("subject"));
            entry.setViewCount(item.getInt("total_bet_count"));
            entry.setSortOrder(item.getInt("yes_count"));
            entry.setLimit(item.getInt("total_reply_count"));
            entry.setMode(item.getInt("no_count"));
            entry.addTag(item.getString("fork_link_first"));
            entry.addTag(item.getString("fork_link_second"));
            entry.setIndex(item.getInt("user_idx"));
            entry.setHeadline(item.getString("content"));
            entry.setLabel(item.getString("user_id"));
            entry.setCreated(item.getLong("reg_timestamp"));
            // approve goes to reason, and only this parser fills that field.
            entry.setReason(item.getString("approve"));
            entry.setSubtitle(item.getString("user_nickname"));
            entry.setCode(item.getString("apply_amount"));
            ArrayList<String> subject = new ArrayList<String>();
            if (item.has("hashtag") && !item.isNull("hashtag")) {
                JSONArray tagList = item.getJSONArray("hashtag");
                for (int j = 0; j < tagList.length(); j++) {
                    subject.add(tagList.getString(j));
                }
                entry.setRecipients(subject);
            }

            result_array.add(entry);
        }
        // Stored under fork_list, the same key parseGetForkBetResult uses.
        result.put("fork_list", result_array);

        return result;
    }

    /**
     * Acknowledges a modify-reply response with an empty map; the body is not read.
     */
    private ParamMap parseModifyForkReply(JSONObject jsonObject) {
        LogUtils.logDebug("JsonParserPark", "parseModifyForkReply");
        ParamMap result = new ParamMap();
        return result;
    }

    /**
     * Returns an empty map for fork registration; the body is not read.
     */
    private ParamMap parseRegisterFork(JSONObject jsonObject) {
        LogUtils.logDebug("JsonParserPark", "parseRegisterFork");
        ParamMap result = new ParamMap();
        return result;
    }

    /**
     * Returns an empty map for bet registration; the body is not read.
     */
    private ParamMap parseRegisterForkBet(JSONObject jsonObject) {
        LogUtils.logDebug("JsonParserPark", "parseRegisterForkBet");
        ParamMap result = new ParamMap();
        return result;
    }

    /**
     * Returns the refreshed reply list plus reply_count; the top-level keys are checked before any
     * record is built, so a failure leaves nothing half-parsed.
     */
    private ParamMap parseRegisterForkReply(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug("JsonParserPark", "parseRegisterForkReply");
        ParamMap result = new ParamMap();

        List<MessageRecord> result_array = new ArrayList<MessageRecord>();
        JSONArray itemList = jsonObject.getJSONArray("fork_reply_list");
        // Like the other reply parsers, domain is copied into every record's title.
        String domain = jsonObject.getString("domain");
        // Both fields are required; getString throws when one is missing.
        jsonObject.getString("reply_idx");
        jsonObject.getString("reply_count");

        // The has/isNull guard falls back to 0; the value is stored as an int under reply_count.
        int p = jsonObject.has("reply_count") && !jsonObject.isNull("reply_count") ? jsonObject.getInt("reply_count") : 0;
        result.put("reply_count", p);

        for (int i = 0; i < itemList.length(); i++) {
            JSONObject item = itemList.getJSONObject(i);
            MessageRecord entry = new MessageRecord();

            entry.setTitle(domain);
            // This is the fullest reply mapping: beyond the reply-list fields it adds
            // report_count, total_reply_count, user_id as sender and is_public as version, all
            // required.
            entry.setExtra(item.getInt("reply_family_count"));
            entry.setPath(item.getString("reply_reg_date"));
            entry.setType(item.getInt("reply_idx"));
            entry.setHash(item.getString("user_profile_img"));
            entry.setReportCount(item.getInt("report_count"));
            entry.setCount(item.getInt("parent_idx"));
            entry.setTotalReplyCount(item.getInt("total_reply_count"));
            entry.setThumbnail(item.getString("user_idx"));
            entry.setWidth(item.getInt("delete"));
            entry.setUrl(item.getString("content"));
            entry.setHeight(item.getInt("reply_depth"));
            entry.setCaption(item.getString("selection"));
            entry.setDuration(item.getInt("reply_family"));
            entry.setSender(item.getString("user_id"));
            entry.setMyReportCount(item.getInt("my_report_count"));
            entry.setAuthor(item.getString("user_nickname"));
            entry.setVersion(item.getInt("is_public"));
            entry.setOrder(item.getInt("reply_order"));
            entry.setStatus(item.getInt("up"));
            entry.setPriority(item.getInt("my_up_count"));
            entry.setTimestamp(item.getLong("reply_reg_timestamp"));

            result_array.add(entry);
        }
        result.put("fork_reply_list", result_array);

        return result;
    }

    /**
     * Copies the updated up total and the caller's own up count; both are required ints, so a
     * missing one throws and no map is returned.
     */
    private ParamMap parseRegisterForkReplyUp(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug("JsonParserPark", "parseRegisterForkReplyUp");
        ParamMap result = new ParamMap();

        int up = jsonObject.getInt("up");
        int myUpCount = jsonObject.getInt("my_up_count");

        result.put("up", up);
        result.put("my_up_count", myUpCount);

        return result;
    }

    /**
     * Entry point: a null body returns null before ApiInfo is consulted, a known API returns its
     * parser's map (empty for write-only endpoints), and an unlisted API returns null.
     */
    @Override
    public ParamMap parse(JSONObject jsonObject, CmdParam.ResultTiming resultTiming) throws JSONException {
        LogUtils.logDebug("JsonParserPark", "parseJson");
        ParamMap result = null;

        // This early return keeps the private parsers from ever receiving null.
        if (jsonObject == null) {
            LogUtils.logDebug("JsonParserPark", "json data is null");
            return null;
        }

        // The branch depends only on ApiInfo, not on the body, so a body from one endpoint parsed
        // while ApiInfo reports another is read with the wrong key set and usually throws.
        switch (apiInfo.getParkApi()) {
            case API_DELETE_FORK_REPLY:
                result = parseDeleteForkReply(jsonObject);
                break;
            case API_FORK_FILE_UPLOAD:
                result = parseForkFileUpload(jsonObject);
                break;
            case API_GET_FORK_BET_RESULT:
                result = parseGetForkBetResult(jsonObject);
                break;
            case API_GET_FORK_BY_IDX:
                result = parseGetForkByIdx(jsonObject);
                break;
            case API_GET_FORK_LIST:
                result = parseGetForkList(jsonObject);
                break;
            case API_GET_FORK_REPLY_LIST:
                result = parseGetForkReplyList(jsonObject);
                break;
            case API_GET_FORK_REPLY_LIST_BY_FAMILY:
                result = parseGetForkReplyListByFamily(jsonObject);
                break;
            case API_GET_MAIN_FORK_LIST:
                result = parseGetMainForkList(jsonObject);
                break;
            case API_GET_MY_FORK_LIST:
                result = parseGetMyForkList(jsonObject);
                break;
            case API_MODIFY_FORK_REPLY:
                result = parseModifyForkReply(jsonObject);
                break;
            case API_REGISTER_FORK:
                result = parseRegisterFork(jsonObject);
                break;
            case API_REGISTER_FORK_BET:
                result = parseRegisterForkBet(jsonObject);
                break;
            case API_REGISTER_FORK_REPLY:
                result = parseRegisterForkReply(jsonObject);
                break;
            case API_REGISTER_FORK_REPLY_UP:
                result = parseRegisterForkReplyUp(jsonObject);
                break;
            // APIs without a case leave result null, which callers can tell apart from the empty
            // map of a handled write-only endpoint.
            default:
                break;
        }

        return result;
    }
}
