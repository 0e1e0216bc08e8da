/*
 * Converts the JSON body of a chat API response into a ParamMap, choosing the conversion by the
 * chat API of the ApiInfo passed to the constructor. parse dispatches to a private method for each
 * API. Get, list, relay, reply and write responses all share parseMessage, which yields
 * ChatMessage lists under get_msg. Unread and read-mark responses become MessageCounter lists, and
 * hidden-message fetches become MessageStats lists. While building messages, parseMessage asks
 * ReplyOriginParser for quoted reply data and asks SystemMessageParser whether a system command is
 * a manager command.
 */
package norraren.app.futurepia.messenger.chat.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.callback2.JsonMessageParser;
import norraren.app.futurepia.messenger.chat.ChatMessage;
import norraren.app.futurepia.messenger.chat.MessageCounter;
import norraren.app.futurepia.messenger.chat.MessageStats;
import norraren.app.futurepia.messenger.chat.SendStatus;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.network.message.request.ReadReceipt;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ChatJsonParser implements JsonMessageParser
{
    private final static String TAG = "JsonParserChat";

    /**
     * Set once in the constructor; parse reads its chat API on every call to pick the row parser,
     * so one instance always parses for the same API.
     */
    private ApiInfo apiRequest;

    public ChatJsonParser(ApiInfo request)
    {
        this.apiRequest = request;
    }

    /**
     * Reads each entry of the required message_list array into a MessageStats, storing hidden_idx,
     * chat_room_idx and message_idx through the image, text and media count setters. A missing
     * array or field throws JSONException out to parse's caller. An empty array yields an empty
     * list under message_list.
     */
    private ParamMap parseHiddenMessage(JSONObject json) throws JSONException
    {
        LogUtils.logDebug(TAG, "parseGetHiddenMessage");

        ParamMap params = new ParamMap();

        JSONArray array = json.getJSONArray("message_list");

        List<MessageStats> messages = new ArrayList<>();

        for (int i = 0; i < array.length(); ++i) {
            JSONObject row = array.getJSONObject(i);

            MessageStats stats = new MessageStats();

            stats.setImageCount(row.getInt("hidden_idx"));
            stats.setTextCount(row.getInt("chat_room_idx"));
            stats.setMediaCount(row.getInt("message_idx"));

            messages.add(stats);
        }
        params.put("message_list", messages);

        return params;
    }

    private ParamMap parseHiddenMessageList(JSONObject json)
    {
        LogUtils.logDebug(TAG, "parseGetHiddenMessageList");

        ParamMap params = new ParamMap();
        return params;
    }
    /**
     * Every row of message_list becomes a ChatMessage, and the finished list is stored under
     * get_msg. All rows get the same room key from the top-level domain field, or null when it is
     * absent. Each row field read with getString or getInt is required; one missing field throws
     * JSONException and discards the whole batch.
     */
    private ParamMap parseMessage(JSONObject json) throws JSONException
    {
        LogUtils.logDebug(TAG, "parseGetMessage");

        ParamMap params = new ParamMap();

        String roomKey = json.has("domain")
                ? json.getString("domain") : null;

        JSONArray array = json.getJSONArray("message_list");
        List<ChatMessage> messages = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            JSONObject row = array.getJSONObject(i);

            ChatMessage msg = new ChatMessage();

            msg.setUuid(roomKey);
            msg.setCreatedAt(row.getLong("msg_reg_timestamp"));
            msg.setNickname(row.getString("user_profile_img"));
            msg.setSenderIcon(row.getString("message_type"));
            msg.setRetryCount(row.getInt("user_idx"));
            msg.setMediaType(row.getInt("image_width"));

            String thumbnail = row.getString("message");
            // Parsed for every row but used only for reply rows below; plain text or JSON without
            // an origin object gives null.
            ReadReceipt reply = ReplyOriginParser.parseReplyOrigin(thumbnail);

            // Reply fields are copied only for "reply" rows whose origin parsed. The thumbnail
            // then becomes the reply's own text (the outer "reply") instead of the raw JSON.
            if ("reply".equals(msg.getSenderIcon())) {
                if (reply != null) {
                    msg.setWidth(reply.getVersion());
                    msg.setSender(reply.getLabel());
                    msg.setTitle(reply.getDescription());
                    msg.setPosition(reply.getSource());
                    msg.setUnreadCount(reply.getStatus());
                    msg.setAttachmentUrl(reply.getTag());
                    msg.setRanking(reply.getCount());
                    msg.setReplyTo(reply.getTarget());
                    msg.setExtra(reply.getRank());
                    thumbnail = reply.getAlias();
                }
            }

            msg.setThumbnail(thumbnail);

            msg.setUserId(row.getString("chat_media_file"));
            msg.setRoomId(row.getString("reg_date"));
            msg.setLineCount(row.getInt("image_height"));
            msg.setMessageId(row.getString("user_nickname"));
            msg.setPriority(row.getInt("chat_room_idx"));
            msg.setText(row.getString("chat_image"));
            msg.setSendCount(row.getInt("idx"));
            msg.setReadCount(row.getInt("hit_count"));
            msg.setEditCount(row.getInt("message_idx"));
            //server successfully got the message
            msg.setStatus(SendStatus.SUCCESS.ordinal());
            msg.setFlags(1);

            // Non-system rows are always marked deleted. A system row is marked only when
            // isManagerCommand accepts its command, so join, leave, invite_chat_room and unknown
            // commands leave it unmarked.
            boolean isDeleted = true;
            if (msg.getSenderIcon().equals("system")) {
                // A system row's message_type is not reply, so the thumbnail still holds the raw
                // message text here; text that is not JSON or lacks command throws a JSONException
                // out of parseMessage.
                JSONObject system = new JSONObject(msg.getThumbnail());
                String command = system.getString("command");
                isDeleted = SystemMessageParser.isManagerCommand(command);
            }
            msg.setDeleted(isDeleted);

            messages.add(msg);
        }
        params.put("get_msg", messages);

        return params;
    }

    /**
     * Same row format as parseMessage, so the list also lands under get_msg.
     */
    private ParamMap parseMessageList(JSONObject json) throws JSONException
    {
        LogUtils.logDebug(TAG, "parseGetMessageList");
        return parseMessage(json);
    }

    /**
     * Stores message_idx and hit_count of each row as the sent and received counts of a
     * MessageCounter under get_non_read. The mapping matches parseSetReadMessage; only the key
     * differs.
     */
    private ParamMap parseNonReadMessage(JSONObject json) throws JSONException
    {
        LogUtils.logDebug(TAG, "parseGetNonReadMessasge");

        ParamMap params = new ParamMap();

        JSONArray array = json.getJSONArray("message_list");
        List<MessageCounter> messages = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            JSONObject row = array.getJSONObject(i);

            MessageCounter message = new MessageCounter();
            message.setSentCount(row.getInt("message_idx"));
            message.setReceivedCount(row.getInt("hit_count"));

            messages.add(message);
        }
        params.put("get_non_read", messages);

        return params;
    }

    /**
     * Relay, reply and write responses carry the same message_list rows as a fetch, so each of
     * them reuses parseMessage and returns its list under get_msg.
     */
    private ParamMap parseRelay(JSONObject json) throws JSONException
    {
        LogUtils.logDebug(TAG, "parseRelay");
        return parseMessage(json);
    }

    private ParamMap parseReply(JSONObject json) throws JSONException
    {
        LogUtils.logDebug(TAG, "parseReply");
        return parseMessage(json);
    }

    private ParamMap parseSetHiddenMessage(JSONObject json)
    {
        LogUtils.logDebug(TAG, "parseSetHiddenMessage");

        ParamMap params = new ParamMap();
        return params;
    }

    /**
     * Builds the same MessageCounter list as parseNonReadMessage; callers find it under set_read
     * instead.
     */
    private ParamMap parseSetReadMessage(JSONObject json) throws JSONException
    {
        LogUtils.logDebug(TAG, "parseSetReadMessasge");

        ParamMap params = new ParamMap();

        JSONArray array = json.getJSONArray("message_list");
        List<MessageCounter> messages = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            JSONObject row = array.getJSONObject(i);
            MessageCounter message = new MessageCounter();
            message.setSentCount(row.getInt("message_idx"));
            message.setReceivedCount(row.getInt("hit_count"));
            messages.add(message);
        }

        params.put("set_read", messages);

        return params;
    }

    private ParamMap parseWrite(JSONObject json) throws JSONException
    {
        LogUtils.logDebug(TAG, "parseWrite");
        return parseMessage(json);
    }

    /**
     * Returns null for null input, and also when the chat API matches no case below, because
     * params starts as null. A JSONException from the chosen parser is not caught here and reaches
     * the caller.
     */
    @Override
    public ParamMap parse(JSONObject json, CmdParam.ResultTiming resultTiming) throws JSONException
    {
        LogUtils.logDebug(TAG, "parseJson");

        if (json == null) {
            LogUtils.logDebug(TAG, "json data is null");
            return null;
        }

        ParamMap params = null;

        switch (apiRequest.getChatApi()) {
        case API_GET_MESSAGE:
            params = parseMessage(json);
            break;

        case API_GET_MESSAGE_LIST:
            params = parseMessageList(json);
            break;

        case API_GET_NON_READ_MESSAGE:
            params = parseNonReadMessage(json);
            break;

        case API_SET_READ_MESSAGE:
            params = parseSetReadMessage(json);
            break;

        case API_RELAY:
            params = parseRelay(json);
            break;

        case API_REPLY:
            params = parseReply(json);
            break;

        // File writes and text writes share one parser.
        case API_WRITE_FILE:
        case API_WRITE:
            params = parseWrite(json);
            break;

        case API_GET_HIDDEN_MESSAGE:
            params = parseHiddenMessage(json);
            break;

        case API_GET_HIDDEN_MESSAGE_LIST:
            params = parseHiddenMessageList(json);
            break;

        case API_SET_HIDDEN_MESSAGE:
            params = parseSetHiddenMessage(json);
            break;
        }

        return params;
    }
}
