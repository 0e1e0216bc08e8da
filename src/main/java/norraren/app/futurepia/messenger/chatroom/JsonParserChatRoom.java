/*
 * Turns the JSON body of a chat-room API response into a ParamMap of model objects for the caller.
 * The ApiInfo given at construction fixes which chat-room call the reply belongs to. parse
 * switches on its getChatRoomApi value and hands the object to one private handler, which reads
 * named keys and stores its result under a key of its own. Handlers for calls whose reply carries
 * no data return an empty map. List handlers build one model per array element and copy the
 * top-level domain string into each. Handlers that read keys let JSONException from a missing or
 * mistyped required key propagate to the caller.
 */
package norraren.app.futurepia.messenger.chatroom;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.callback2.JsonMessageParser;
import norraren.app.futurepia.messenger.chatroom2.ChatMessage;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.chatroom2.ExtendedMessage;
import norraren.app.futurepia.messenger.chatroom2.FileInfo;
import norraren.app.futurepia.messenger.chatroom2.MandateInfo;
import norraren.app.futurepia.messenger.chatroom2.MentionNotificationSettings;
import norraren.app.futurepia.messenger.chatroom2.MessageList;
import norraren.app.futurepia.messenger.chatroom2.Notice;
import norraren.app.futurepia.messenger.chatroom2.ParticipantMessage;
import norraren.app.futurepia.messenger.chatroom2.PendingMessage;
import norraren.app.futurepia.messenger.chatroom2.ReceiptNotificationSettings;
import norraren.app.futurepia.messenger.chatroom2.TextMessage;
import norraren.app.futurepia.messenger.model2.FlaggedText;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.network.api.request.CountHolder;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class JsonParserChatRoom implements JsonMessageParser {

    /**
     * Tag that every handler passes to LogUtils.logDebug, so this class's trace lines can be
     * filtered together.
     */
    private static final String LABEL = "JsonParserChatRoom";

    /**
     * Request descriptor set in the constructor. parse reads its chat-room API value on each call
     * to choose a handler, so what gets parsed depends on what this request reports at parse time.
     */
    private ApiInfo mRequest;

    //============================================================================
    // JSON Parsing
    //============================================================================

    public JsonParserChatRoom(ApiInfo request) {
        // Only the reference is kept and nothing is parsed yet. request must be non-null by the
        // time parse runs, because parse dereferences it for every non-null body.
        this.mRequest = request;
    }

    /**
     * Entry point from JsonMessageParser. A null body is logged and yields null before the request
     * is consulted. Otherwise the reply is routed by getChatRoomApi. Any API value without a case
     * falls to default and also yields null, whereas every listed API yields a non-null map,
     * possibly empty. A null API value would throw NullPointerException at the switch, as Java
     * enum switches do.
     */
    @Override
    public ParamMap parse(JSONObject jsonObject, CmdParam.ResultTiming timing) throws JSONException {
        LogUtils.logDebug(LABEL, "parseJson");

        // Stays null unless a case below assigns it, which is how an unlisted API reaches the
        // caller as null.
        ParamMap result = null;

        if(jsonObject == null) {
            LogUtils.logDebug(LABEL, "json data is null");
            return null;
        }

        // Each case maps one API constant to its handler. API_SET_HASHTAG goes to
        // parseModifyHashTag, the one case whose handler name does not follow the constant's name.
        switch (mRequest.getChatRoomApi()) {
            case API_ACCEPT_MANAGER: result = parseAcceptManager(jsonObject); break;
            case API_ADD_STAFF: result = parseAddStaff(jsonObject); break;
            case API_APPOINT_STAFF: result = parseAppointStaff(jsonObject); break;
            case API_CANCEL_MANDATE_MANGER: result = parseCancelMandateManger(jsonObject); break;
            case API_CHECK_USER_AUTHORITY: result = parseCheckUserAuthority(jsonObject); break;
            case API_CHECK_WRITE_FEED_AUTHORITY: result = parseCheckWriteFeedAuthority(jsonObject); break;
            case API_CREATE: result = parseCreate(jsonObject); break;
            case API_CREATE_CHAT: result = parseCreateChat(jsonObject); break;
            case API_DELETE_WAIT_USER: result = parseDeleteWaitUser(jsonObject); break;
            case API_GET_BLOCK_USER: result = parseGetBlockUser(jsonObject); break;
            case API_GET_CHAT_ROOM_INFO: result = parseGetChatRoomInfo(jsonObject); break;
            case API_GET_CHAT_ROOM_STAFF_AUTHORITY: result = parseGetChatRoomStaffAuthority(jsonObject); break;
            case API_GET_HASHTAG: result = parseGetHashTag(jsonObject); break;
            case API_GET_INVITE_LINK: result = parseGetInviteLink(jsonObject); break;
            case API_GET_CHAT_ROOM_USER_LIST: result = parseGetChatRoomUserList(jsonObject); break;
            case API_GET_MANAGER_CHAT_ROOM_LIST: result = parseGetManagerChatRoomList(jsonObject); break;
            case API_GET_MY_CHAT_ROOM_LIST: result = parseGetMyChatRoomList(jsonObject); break;
            case API_GET_MY_FRIENDS: result = parseGetMyFriends(jsonObject); break;
            case API_GET_RECOMMEND_CHAT_ROOM: result = parseGetRecommendChatRoom(jsonObject); break;
            case API_GET_RECOMMEND_CHAT_ROOM_CATEGORY: result = parseGetRecommendChatRoomCategory(jsonObject); break;
            case API_GET_WAIT_USER_LIST: result = parseGetWaitUserList(jsonObject); break;
            case API_GET_WRITE_FEED_AUTHORITY: result = parseGetWriteFeedAuthority(jsonObject); break;
            case API_JOIN: result = parseJoin(jsonObject); break;
            case API_LEAVE_CHAT_ROOM: result = parseLeaveChatRoom(jsonObject); break;
            case API_MANDATE_MANAGER: result = parseMandateManager(jsonObject); break;
            case API_REFUSE_MANAGER: result = parseRefuseManager(jsonObject); break;
            case API_SET_HASHTAG: result = parseModifyHashTag(jsonObject); break;
            case API_REGISTER_BACKGROUND_IMAGE: result = parseRegisterBackgroundImage(jsonObject); break;
            case API_REGISTER_BLOCK_USER: result = parseRegisterBlockUser(jsonObject); break;
            case API_REGISTER_PROFILE_IMAGE: result = parseRegisterProfileImage(jsonObject); break;
            case API_REMOVE_BLOCK_USER: result = parseRemoveBlockUser(jsonObject); break;
            case API_REMOVE_PROFILE_IMAGE: result = parseRemoveProfileImage(jsonObject); break;
            case API_REMOVE_STAFF: result = parseRemoveStaff(jsonObject); break;
            case API_SET_CHAT_ROOM_STAFF_AUTHORITY: result = parseSetChatRoomStaffAuthority(jsonObject); break;
            case API_SET_FAVORITE_CHAT_ROOM: result = parseSetFavoriteChatRoom(jsonObject); break;
            case API_SET_NOTIFICATION: result = parseSetNotification(jsonObject); break;
            case API_UPDATE_CHAT_ROOM_TITLE: result = parseUpdateChatRoomTitle(jsonObject); break;
            case API_UPDATE_JOIN_CONDITION: result = parseUpdateJoinCondition(jsonObject); break;
            case API_SET_WRITE_FEED_AUTHORITY: result = parseSetWriteFeedAuthority(jsonObject); break;
            case API_WAIT_USER_APPROVE: result = parseWaitUserApprove(jsonObject); break;
            case API_UPDATE_USE_REFEED: result = parseUpdateUseRefeed(jsonObject); break;
            // Any API constant with no case above falls through here with result still null.
            default: break;
        }

        return result;
    }

    /**
     * Reads nothing from the reply and returns an empty map, so the caller gets a non-null result
     * for this API. The other handlers that only create and return a ParamMap behave the same way
     * and throw nothing.
     */
    private ParamMap parseAcceptManager(JSONObject jsonObject) {
        LogUtils.logDebug(LABEL, "parseAcceptManager");
        ParamMap result = new ParamMap();

        return result;
    }

    private ParamMap parseAddStaff(JSONObject jsonObject) {
        LogUtils.logDebug(LABEL, "parseAddStaff");
        ParamMap result = new ParamMap();

        return result;
    }

    private ParamMap parseAppointStaff(JSONObject jsonObject) {
        LogUtils.logDebug(LABEL, "parseAppointStaff");
        ParamMap result = new ParamMap();

        return result;
    }

    private ParamMap parseCancelMandateManger(JSONObject jsonObject) {
        LogUtils.logDebug(LABEL, "parseCancelMandateManger");
        ParamMap result = new ParamMap();

        return result;
    }

    /**
     * Builds a ReceiptNotificationSettings from the user_authority object and stores it under
     * user_authority. The settings object is stored even when that key is absent or JSON null, so
     * callers always find an entry, holding whatever a freshly constructed instance carries. Each
     * flag is true only for the exact value 1: 1 gives true, while 0 or 2 both give false. This
     * differs from the greater-than-zero test in parseGetChatRoomStaffAuthority.
     */
    private ParamMap parseCheckUserAuthority(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug(LABEL, "parseCheckUserAuthority");
        ParamMap result = new ParamMap();
        ReceiptNotificationSettings object = new ReceiptNotificationSettings();

        // has alone would accept an explicit JSON null, which getJSONObject would then reject with
        // JSONException, so isNull is checked as well.
        if(jsonObject.has("user_authority")
                && !jsonObject.isNull("user_authority")){

            JSONObject authObject = jsonObject.getJSONObject("user_authority");

            // All six keys are required once user_authority is present. getInt throws
            // JSONException if any is missing or not numeric, and the whole parse fails. The
            // manager key feeds setReadReceipt and invite_manage feeds setTypingIndicator.
            object.setReadReceipt(authObject.getInt("manager") == 1);
            object.setUserApproveManage(authObject.getInt("user_approve_manage") == 1);
            object.setFeedDeleteManage(authObject.getInt("feed_delete_manage") == 1);
            object.setUserOffManage(authObject.getInt("user_off_manage") == 1);
            object.setTypingIndicator(authObject.getInt("invite_manage") == 1);
            object.setChatRoomManage(authObject.getInt("chatroom_manage") == 1);
        }

        result.put("user_authority", object);

        return result;
    }

    /**
     * Like the other data-free handlers, returns an empty map without touching the reply.
     */
    private ParamMap parseCheckWriteFeedAuthority(JSONObject jsonObject) {
        LogUtils.logDebug(LABEL, "parseCheckWriteFeedAuthority");
        ParamMap result = new ParamMap();

        return result;
    }

    /**
     * Reads the reply to room creation into a CountHolder stored under create. All four keys are
     * required and none is checked with has. A reply missing any of them throws JSONException, and
     * no map is returned.
     */
    private ParamMap parseCreate(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug(LABEL, "parseCreate");
        ParamMap result = new ParamMap();
        CountHolder object = new CountHolder();

        // The domain, chatroom_profile_image and unique_id strings go to onSyncEnd, onSyncStart
        // and onSyncError respectively. chat_room_idx goes to setChatRoomIdx.
        object.onSyncEnd(jsonObject.getString("domain"));
        object.setChatRoomIdx(jsonObject.getInt("chat_room_idx"));
        object.onSyncStart(jsonObject.getString("chatroom_profile_image"));
        object.onSyncError(jsonObject.getString("unique_id"));

        result.put("create", object);

        return result;
    }

    /**
     * Only the new room's chat_room_idx is read, into a fresh CountHolder stored under
     * create_chat. A missing or non-numeric index throws JSONException.
     */
    private ParamMap parseCreateChat(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug(LABEL, "parseCreateChat");
        ParamMap result = new ParamMap();
        CountHolder object = new CountHolder();

        object.setChatRoomIdx(jsonObject.getInt("chat_room_idx"));

        result.put("create_chat", object);

        return result;
    }

    private ParamMap parseDeleteWaitUser(JSONObject jsonObject) {
        LogUtils.logDebug(LABEL, "parseDeleteWaitUser");
        ParamMap result = new ParamMap();

        return result;
    }

    /**
     * Converts block_user_list into PendingMessage entries stored under block_user. The list is
     * always stored, and is empty when the array is absent or JSON null. domain is read first and
     * unconditionally, so a reply lacking domain throws before the list is examined.
     */
    private ParamMap parseGetBlockUser(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug(LABEL, "parseGetBlockUser");
        ParamMap result = new ParamMap();
        ArrayList<PendingMessage> blockUsers = new ArrayList<>();

        String domain = jsonObject.getString("domain");

        if(jsonObject.has("block_user_list")
                && !jsonObject.isNull("block_user_list")) {

            JSONArray blockUserArray = jsonObject.getJSONArray("block_user_list");
            JSONObject blockUserObject;

            // Entries are appended in array order. Any element that is not an object, or lacks one
            // of the five keys, aborts the whole parse with JSONException; it is not skipped.
            for(int blockUserIndex = 0; blockUserIndex < blockUserArray.length(); blockUserIndex++) {
                blockUserObject = blockUserArray.getJSONObject(blockUserIndex);
                PendingMessage object = new PendingMessage();

                // Every entry gets the same top-level domain. reg_date is kept as text through
                // setPayload and reg_date_timestamp as a long through setQueuedAt, so both forms
                // of the date are carried.
                object.setDomain(domain);
                object.setPayload(blockUserObject.getString("reg_date"));
                object.setQueuedAt(blockUserObject.getLong("reg_date_timestamp"));
                object.setProfileImage(blockUserObject.getString("user_profile_img"));
                object.setNickname(blockUserObject.getString("user_nickname"));
                object.setUserIdx(blockUserObject.getInt("user_idx"));

                blockUsers.add(object);
            }
        }

        result.put("block_user", blockUsers);

        return result;
    }

    /**
     * Builds one ChatRoomDetails from chat_room_info. The result key is set only when
     * chat_room_info is present, non-null and has at least one key. For {} or a missing key the
     * returned map is empty, so callers must test for the key rather than for null.
     */
    private ParamMap parseGetChatRoomInfo(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug(LABEL, "parseGetChatRoomInfo");
        ParamMap result = new ParamMap();

        if(jsonObject.has("chat_room_info")
                && !jsonObject.isNull("chat_room_info")){

            // Created before the emptiness check, but stored only when the nested object has at
            // least one key.
            ChatRoomDetails object = new ChatRoomDetails();
            JSONObject chatRoomInfoObject = jsonObject.getJSONObject("chat_room_info");

            if(chatRoomInfoObject.length() > 0) {

                // domain is read from the outer reply, not from chat_room_info, so it is required
                // at top level even though every other room field is nested.
                object.setRoomId(jsonObject.getString("domain"));
                // Enum fields come in two styles. open_degree, join_condition and join_status are
                // numbers passed to fromOrdinal or fromCode. chat_room_type, user_grade,
                // invite_authority and write_feed_authority are strings passed to valueOf, which
                // must match a constant name exactly, case included, or throw
                // IllegalArgumentException. That exception is unchecked, so it escapes parse
                // outside the declared JSONException.
                object.setCategory(FeedTypes.RoomType.fromOrdinal(chatRoomInfoObject.getInt("open_degree")));
                object.setRoomType(FeedTypes.ChatMode.valueOf(chatRoomInfoObject.getString("chat_room_type")));
                object.setContentKind(FeedTypes.RoomRole.valueOf(chatRoomInfoObject.getString("user_grade")));
                object.setRoomName(chatRoomInfoObject.getString("title"));
                object.setCreatorId(chatRoomInfoObject.getString("content"));
                object.setJoinPolicy(FeedTypes.MemberRole.valueOf(chatRoomInfoObject.getString("invite_authority")));
                object.setPermission(FeedTypes.MemberFilter.valueOf(chatRoomInfoObject.getString("write_feed_authority")));
                object.setCreatedDate(chatRoomInfoObject.getString("reg_date"));
                // Numeric flags here test greater than zero: write_feed 3 gives true and 0 gives
                // false. notification is text and counts as on only for y or Y. Any other string,
                // such as n or yes, gives false.
                object.setHidden(chatRoomInfoObject.getInt("write_feed") > 0);
                object.setLocked(chatRoomInfoObject.getString("notification").equalsIgnoreCase("y"));
                object.setCreatedAt(chatRoomInfoObject.getLong("reg_date_timestamp"));
                object.setVisibility(FeedTypes.PublishTiming.fromOrdinal(chatRoomInfoObject.getInt("join_condition")));
                object.setRank(chatRoomInfoObject.getInt("invite_count"));
                // chat_room_idx, up and member_count are required ints. If one is missing,
                // JSONException is thrown after the earlier setters have already run on an object
                // that is then discarded.
                object.setMaxMembers(chatRoomInfoObject.getInt("chat_room_idx"));
                object.setOffset(chatRoomInfoObject.getInt("up"));
                object.setMemberCount(chatRoomInfoObject.getInt("member_count"));
                object.setImageUrl(chatRoomInfoObject.getString("chat_room_profile_img"));
                object.setMuted(chatRoomInfoObject.getInt("favorite") > 0);
                object.setSenderKind(FeedTypes.JoinState.fromCode(chatRoomInfoObject.getInt("join_status")));

                // These three counts are optional and checked only with has. When a key is present
                // it must hold a number, because an explicit JSON null there makes getInt throw.
                if(chatRoomInfoObject.has("use_refeed")) {
                    object.setLastReadIndex(chatRoomInfoObject.getInt("use_refeed"));
                }

                if(chatRoomInfoObject.has("block_user_count")) {
                    object.setParticipantCount(chatRoomInfoObject.getInt("block_user_count"));
                }

                if(chatRoomInfoObject.has("wait_user_count")) {
                    object.setLastSeq(chatRoomInfoObject.getInt("wait_user_count"));
                }

                // init_view is optional. When it is present and non-null, it must name a
                // ContentKind constant exactly or valueOf throws IllegalArgumentException.
                if(chatRoomInfoObject.has("init_view")
                        && !chatRoomInfoObject.isNull("init_view")){
                    object.setRoomMode(FeedTypes.ContentKind.valueOf(chatRoomInfoObject.getString("init_view")));
                }

                if(chatRoomInfoObject.has("chat_room_background_img")
                        && !chatRoomInfoObject.isNull("chat_room_background_img")){
                    object.setDescription(chatRoomInfoObject.getString("chat_room_background_img"));
                }

                // Optional image array. When it is present, each element must carry all five image
                // keys. The finished list reaches the room through setMembers; if the key is
                // absent or null, setMembers is not called.
                if(chatRoomInfoObject.has("image")
                        && !chatRoomInfoObject.isNull("image")){
                    JSONArray imageArray = chatRoomInfoObject.getJSONArray("image");
                    JSONObject imageObject;
                    ArrayList<ImageItem> mediaList = new ArrayList<>();

                    for(int mediaIndex = 0; mediaIndex < imageArray.length(); mediaIndex++) {
                        ImageItem media = new ImageItem();
                        imageObject = imageArray.getJSONObject(mediaIndex);
                        media.setThumbnail(imageObject.getString("thumbnail"));
                        media.setUniqueId(imageObject.getString("unique_id"));
                        media.setImageHeight(imageObject.getInt("image_height"));
                        media.setOrigin(imageObject.getString("origin"));
                        media.setImageWidth(imageObject.getInt("image_width"));
                        mediaList.add(media);
                    }

                    object.setMembers(mediaList);
                }

                // Unlike image, hashtag has no presence check. getJSONArray throws JSONException
                // when it is missing or null, so every room reply must carry at least an empty
                // array. Tags are copied in order as plain strings.
                ArrayList<String> tags = new ArrayList<>();

                JSONArray tagArray = chatRoomInfoObject.getJSONArray("hashtag");

                for(int tagIndex = 0; tagIndex < tagArray.length(); tagIndex++) {
                    tags.add(tagArray.getString(tagIndex));
                }

                object.setTags(tags);

                result.put("chat_room_info", object);
            }
        }

        return result;
    }

    /**
     * Reads the staff authority object into MentionNotificationSettings stored under authority. It
     * is stored only when authority is present and non-null; otherwise the map is empty. Flags
     * test greater than zero, so 1 or 2 both give true and 0 gives false. wallet_manage feeds
     * setMentionAlert.
     */
    private ParamMap parseGetChatRoomStaffAuthority(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug(LABEL, "parseGetChatRoomStaffAuthority");
        ParamMap result = new ParamMap();

        if(jsonObject.has("authority")
                && !jsonObject.isNull("authority")){

            MentionNotificationSettings object = new MentionNotificationSettings();
            JSONObject chatRoomStaffObject = jsonObject.getJSONObject("authority");

            object.setUserApproveManage(chatRoomStaffObject.getInt("user_approve_manage") > 0);
            object.setFeedDeleteManage(chatRoomStaffObject.getInt("feed_delete_manage") > 0);
            object.setUserOffManage(chatRoomStaffObject.getInt("user_off_manage") > 0);
            object.setMentionAlert(chatRoomStaffObject.getInt("wallet_manage") > 0);
            object.setChatRoomManage(chatRoomStaffObject.getInt("chatroom_manage") > 0);

            result.put("authority", object);
        }

        return result;
    }

    /**
     * Converts chat_room_user_list into ChatMessage entries stored under the same key. The list is
     * always stored, and is empty when the array is absent or null. domain is required either way
     * and is copied into each entry through setContent.
     */
    private ParamMap parseGetChatRoomUserList(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug(LABEL, "parseGetChatRoomUserList");
        ParamMap result = new ParamMap();
        String domain = null;
        ArrayList<ChatMessage> sendStatuses = new ArrayList<>();

        // getString throws JSONException when domain is missing, so the null initial value never
        // reaches an entry.
        domain = jsonObject.getString("domain");

        if(jsonObject.has("chat_room_user_list")
                && !jsonObject.isNull("chat_room_user_list")) {

            JSONArray chatRoomUserArray = jsonObject.getJSONArray("chat_room_user_list");
            JSONObject chatRoomUserObject;

            for(int chatRoomUserIndex = 0; chatRoomUserIndex < chatRoomUserArray.length(); chatRoomUserIndex++) {
                ChatMessage object = new ChatMessage();
                chatRoomUserObject = chatRoomUserArray.getJSONObject(chatRoomUserIndex);

                object.setContent(domain);
                // This field mapping is shared with the nested member list in
                // parseGetMyChatRoomList and, without setContent, with parseGetWriteFeedAuthority.
                // Both timestamps are longs and last_login stays text. user_grade must be an exact
                // RoomRole name. A write_feed value above zero sets setRead to true.
                object.setTimestamp(chatRoomUserObject.getLong("last_login_date_timestamp"));
                object.setSubject(chatRoomUserObject.getString("user_profile_img"));
                object.setSender(chatRoomUserObject.getString("user_id"));
                object.setDateText(chatRoomUserObject.getString("last_login"));
                object.setRecipient(chatRoomUserObject.getString("user_nickname"));
                object.setMessageId(chatRoomUserObject.getInt("user_idx"));
                object.setType(FeedTypes.RoomRole.valueOf(chatRoomUserObject.getString("user_grade")));
                object.setExpireTime(chatRoomUserObject.getLong("chat_reg_date_timestamp"));
                object.setRead(chatRoomUserObject.getInt("write_feed") > 0);

                sendStatuses.add(object);
            }
        }

        result.put("chat_room_user_list", sendStatuses);

        return result;
    }

    /**
     * Wraps each string of hashtag in a FlaggedText in array order, and always stores the list
     * under hashtag. An absent or null array yields an empty list. Only setText is called, so
     * other FlaggedText state stays as constructed.
     */
    private ParamMap parseGetHashTag(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug(LABEL, "parseGetHashTag");
        ParamMap result = new ParamMap();
        ArrayList<FlaggedText> tags = new ArrayList<>();

        if(jsonObject.has("hashtag")
                && !jsonObject.isNull("hashtag")) {

            JSONArray hashTagArray = jsonObject.getJSONArray("hashtag");

            for(int hashtagIndex = 0; hashtagIndex < hashTagArray.length(); hashtagIndex++) {
                FlaggedText hashTag = new FlaggedText();

                hashTag.setText(hashTagArray.getString(hashtagIndex));

                tags.add(hashTag);
            }
        }

        result.put("hashtag", tags);

        return result;
    }

    /**
     * Returns the invite_link string unchanged under the same key. A missing key throws
     * JSONException; the method does not return an empty map in that case.
     */
    private ParamMap parseGetInviteLink(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug(LABEL, "parseGetInviteLink");

        ParamMap result = new ParamMap();

        result.put("invite_link", jsonObject.getString("invite_link"));

        return result;
    }

    /**
     * Builds ParticipantMessage rooms from chat_room_list and stores them under my_group_room.
     * Both domain and chat_room_list are required with no has check, so a missing array throws
     * JSONException rather than yielding an empty list. Unlike parseGetMyChatRoomList, rooms here
     * skip use_refeed, the two counts, init_view, the nested member list and hashtag, so those
     * setters are not called.
     */
    private ParamMap parseGetManagerChatRoomList(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug(LABEL, "parseGetManagerChatRoomList");
        ParamMap result = new ParamMap();
        List<ParticipantMessage> myGroupRooms = new ArrayList<>();
        JSONArray groupRoomArray;
        JSONObject groupRoomObject;

        String domain = jsonObject.getString("domain");

        groupRoomArray = jsonObject.getJSONArray("chat_room_list");

        for(int groupIndex = 0; groupIndex < groupRoomArray.length(); groupIndex++) {
            ParticipantMessage groupRoom = new ParticipantMessage();
            groupRoomObject = groupRoomArray.getJSONObject(groupIndex);

            // Every room receives the same outer domain as its room id. The remaining required
            // keys match parseGetChatRoomInfo, including the exact-name valueOf rule and the
            // y-or-Y notification test.
            groupRoom.setRoomId(domain);
            groupRoom.setCategory(FeedTypes.RoomType.fromOrdinal(groupRoomObject.getInt("open_degree")));
            groupRoom.setRoomType(FeedTypes.ChatMode.valueOf(groupRoomObject.getString("chat_room_type")));
            groupRoom.setContentKind(FeedTypes.RoomRole.valueOf(groupRoomObject.getString("user_grade")));
            groupRoom.setRoomName(groupRoomObject.getString("title"));
            groupRoom.setCreatorId(groupRoomObject.getString("content"));
            groupRoom.setJoinPolicy(FeedTypes.MemberRole.valueOf(groupRoomObject.getString("invite_authority")));
            groupRoom.setPermission(FeedTypes.MemberFilter.valueOf(groupRoomObject.getString("write_feed_authority")));
            groupRoom.setCreatedDate(groupRoomObject.getString("reg_date"));
            groupRoom.setHidden(groupRoomObject.getInt("write_feed") > 0);
            groupRoom.setLocked(groupRoomObject.getString("notification").equalsIgnoreCase("y"));
            groupRoom.setCreatedAt(groupRoomObject.getLong("reg_date_timestamp"));
            groupRoom.setVisibility(FeedTypes.PublishTiming.fromOrdinal(groupRoomObject.getInt("join_condition")));
            groupRoom.setRank(groupRoomObject.getInt("invite_count"));
            groupRoom.setMaxMembers(groupRoomObject.getInt("chat_room_idx"));
            groupRoom.setOffset(groupRoomObject.getInt("up"));
            groupRoom.setMemberCount(groupRoomObject.getInt("member_count"));
            groupRoom.setImageUrl(groupRoomObject.getString("chat_room_profile_img"));
            groupRoom.setMuted(groupRoomObject.getInt("favorite") > 0);
            groupRoom.setSenderKind(FeedTypes.JoinState.fromCode(groupRoomObject.getInt("join_status")));

            // The background image and the image list are the only optional room fields here. Each
            // is read only when its key is present and non-null.
            if(groupRoomObject.has("chat_room_background_img") && !groupRoomObject.isNull("chat_room_background_img")) {
                groupRoom.setDescription(groupRoomObject.getString("chat_room_background_img"));
            }

            if(groupRoomObject.has("image") && !(groupRoomObject.isNull("image"))) {
                JSONArray mediaArray = groupRoomObject.getJSONArray("image");
                JSONObject mediaObject;

                ArrayList<ImageItem> mediaList = new ArrayList<>();


                for(int mediaIndex = 0; mediaIndex < mediaArray.length(); mediaIndex++) {
                    ImageItem media = new ImageItem();
                    mediaObject = mediaArray.getJSONObject(mediaIndex);


                    media.setThumbnail(mediaObject.getString("thumbnail"));
                    media.setUniqueId(mediaObject.getString("unique_id"));
                    media.setImageHeight(mediaObject.getInt("image_height"));
                    media.setOrigin(mediaObject.getString("origin"));
                    media.setImageWidth(mediaObject.getInt("image_width"));

                    mediaList.add(media);
                }


                groupRoom.setMembers(mediaList);
            }

            myGroupRooms.add(groupRoom);
        }

        result.put("my_group_room", myGroupRooms);

        return result;
    }

    /**
     * The most complete list parser. For each element of the required chat_room_list, it fills a
     * ParticipantMessage with the fields of parseGetChatRoomInfo plus an optional nested member
     * list. All rooms are stored in array order under my_chat_room. Nothing is caught per element,
     * so one bad room aborts the whole reply.
     */
    private ParamMap parseGetMyChatRoomList(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug(LABEL, "parseGetMyChatRoomList");

        ParamMap result = new ParamMap();
        List<ParticipantMessage> myChatRooms = new ArrayList<>();
        JSONArray myChatRoomArray;
        JSONObject myChatRoomObject;

        String domain = jsonObject.getString("domain");

        myChatRoomArray = jsonObject.getJSONArray("chat_room_list");

        for (int myChatRoomIndex = 0; myChatRoomIndex < myChatRoomArray.length(); myChatRoomIndex++) {
            ParticipantMessage myChatRoom = new ParticipantMessage();
            myChatRoomObject = myChatRoomArray.getJSONObject(myChatRoomIndex);

            // The outer domain becomes each room's id and is later copied into each nested member
            // entry as well.
            myChatRoom.setRoomId(domain);
            myChatRoom.setCategory(FeedTypes.RoomType.fromOrdinal(myChatRoomObject.getInt("open_degree")));
            myChatRoom.setRoomType(FeedTypes.ChatMode.valueOf(myChatRoomObject.getString("chat_room_type")));
            myChatRoom.setContentKind(FeedTypes.RoomRole.valueOf(myChatRoomObject.getString("user_grade")));
            myChatRoom.setRoomName(myChatRoomObject.getString("title"));
            myChatRoom.setCreatorId(myChatRoomObject.getString("content"));
            myChatRoom.setJoinPolicy(FeedTypes.MemberRole.valueOf(myChatRoomObject.getString("invite_authority")));
            myChatRoom.setPermission(FeedTypes.MemberFilter.valueOf(myChatRoomObject.getString("write_feed_authority")));

            // use_refeed is optional and checked only with has, so a key that is present must hold
            // a number.
            if(myChatRoomObject.has("use_refeed")) {
                myChatRoom.setLastReadIndex(myChatRoomObject.getInt("use_refeed"));
            }

            myChatRoom.setCreatedDate(myChatRoomObject.getString("reg_date"));
            myChatRoom.setHidden(myChatRoomObject.getInt("write_feed") > 0);
            myChatRoom.setLocked(myChatRoomObject.getString("notification").equalsIgnoreCase("y"));
            myChatRoom.setCreatedAt(myChatRoomObject.getLong("reg_date_timestamp"));
            myChatRoom.setVisibility(FeedTypes.PublishTiming.fromOrdinal(myChatRoomObject.getInt("join_condition")));
            myChatRoom.setRank(myChatRoomObject.getInt("invite_count"));
            myChatRoom.setMaxMembers(myChatRoomObject.getInt("chat_room_idx"));
            myChatRoom.setOffset(myChatRoomObject.getInt("up"));
            myChatRoom.setMemberCount(myChatRoomObject.getInt("member_count"));
            myChatRoom.setImageUrl(myChatRoomObject.getString("chat_room_profile_img"));
            myChatRoom.setMuted(myChatRoomObject.getInt("favorite") > 0);
            myChatRoom.setSenderKind(FeedTypes.JoinState.fromCode(myChatRoomObject.getInt("join_status")));

            if(myChatRoomObject.has("block_user_count")) {
                myChatRoom.setParticipantCount(myChatRoomObject.getInt("block_user_count"));
            }

            if(myChatRoomObject.has("wait_user_count")) {
                myChatRoom.setLastSeq(myChatRoomObject.getInt("wait_user_count"));
            }

            if(myChatRoomObject.has("init_view")
                    && !myChatRoomObject.isNull("init_view")){
                myChatRoom.setRoomMode(FeedTypes.ContentKind.valueOf(myChatRoomObject.getString("init_view")));
            }


            if(myChatRoomObject.has("chat_room_background_img")
                    && !myChatRoomObject.isNull("chat_room_background_img")){
                myChatRoom.setDescription(myChatRoomObject.getString("chat_room_background_img"));
            }

            if(myChatRoomObject.has("image")
                    && !myChatRoomObject.isNull("image")){
                JSONArray mediaArray = myChatRoomObject.getJSONArray("image");
                JSONObject mediaObject;
                ArrayList<ImageItem> mediaList = new ArrayList<>();

                for(int mediaIndex = 0; mediaIndex < mediaArray.length(); mediaIndex++) {
                    ImageItem media = new ImageItem();
                    mediaObject = mediaArray.getJSONObject(mediaIndex);
                    media.setThumbnail(mediaObject.getString("thumbnail"));
                    media.setUniqueId(mediaObject.getString("unique_id"));
                    media.setImageHeight(mediaObject.getInt("image_height"));
                    media.setOrigin(mediaObject.getString("origin"));
                    media.setImageWidth(mediaObject.getInt("image_width"));
                    mediaList.add(media);
                }

                myChatRoom.setMembers(mediaList);
            }

            // Nested members use the same mapping as parseGetChatRoomUserList. setSendStatuses is
            // called only when the array is present and non-null; otherwise the room's send
            // statuses stay as constructed.
            if(myChatRoomObject.has("chat_room_user_list")
                    && !myChatRoomObject.isNull("chat_room_user_list")) {

                JSONArray chatRoomUserArray = myChatRoomObject.getJSONArray("chat_room_user_list");
                JSONObject chatRoomUserObject;
                ArrayList<ChatMessage> sendStatuses = new ArrayList<>();

                for(int chatRoomUserIndex = 0; chatRoomUserIndex < chatRoomUserArray.length(); chatRoomUserIndex++) {
                    ChatMessage object = new ChatMessage();
                    chatRoomUserObject = chatRoomUserArray.getJSONObject(chatRoomUserIndex);

                    object.setContent(domain);
                    object.setTimestamp(chatRoomUserObject.getLong("last_login_date_timestamp"));
                    object.setSubject(chatRoomUserObject.getString("user_profile_img"));
                    object.setSender(chatRoomUserObject.getString("user_id"));
                    object.setDateText(chatRoomUserObject.getString("last_login"));
                    object.setRecipient(chatRoomUserObject.getString("user_nickname"));
                    object.setMessageId(chatRoomUserObject.getInt("user_idx"));
                    object.setType(FeedTypes.RoomRole.valueOf(chatRoomUserObject.getString("user_grade")));
                    object.setExpireTime(chatRoomUserObject.getLong("chat_reg_date_timestamp"));
                    object.setRead(chatRoomUserObject.getInt("write_feed") > 0);

                    sendStatuses.add(object);
                }

                myChatRoom.setSendStatuses(sendStatuses);
            }

            ArrayList<String> tags = new ArrayList<>();

            // hashtag is required on every room. One room without it makes getJSONArray throw and
            // discards all rooms parsed so far.
            JSONArray tagArray = myChatRoomObject.getJSONArray("hashtag");

            for(int tagIndex = 0; tagIndex < tagArray.length(); tagIndex++) {
                tags.add(tagArray.getString(tagIndex));
            }

            myChatRoom.setTags(tags);

            myChatRooms.add(myChatRoom);
        }

        result.put("my_chat_room", myChatRooms);

        return result;
    }

    /**
     * Turns user_list into Notice entries stored under get_my_friend. Unlike the other list
     * parsers, the key is stored only when user_list is present and non-null. A missing list
     * therefore leaves the map empty rather than holding an empty list. domain is still required
     * first.
     */
    private ParamMap parseGetMyFriends(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug(LABEL, "parseGetMyFriends");
        ParamMap result = new ParamMap();

        String domain = jsonObject.getString("domain");

        if(jsonObject.has("user_list")
                && !jsonObject.isNull("user_list")) {
            JSONArray userArray = jsonObject.getJSONArray("user_list");
            // Presized to the array length, since the loop adds exactly one Notice per element.
            ArrayList<Notice> friends = new ArrayList<>(userArray.length());
            JSONObject userObject;

            for(int userIndex = 0; userIndex < userArray.length(); userIndex++) {
                userObject = userArray.getJSONObject(userIndex);
                Notice object = new Notice();

                // domain goes into setBody and friend_idx into setCode. gubun is copied unchanged
                // as a string through setLevel.
                object.setBody(domain);
                object.setLink(userObject.getString("user_profile_img"));
                object.setTitle(userObject.getString("name"));
                object.setCode(userObject.getInt("friend_idx"));
                object.setLevel(userObject.getString("gubun"));

                friends.add(object);
            }

            result.put("get_my_friend", friends);
        }

        return result;
    }

    /**
     * Builds TextMessage entries stored under rec_chat_room from the required chat_room_list.
     * Compared with the room parsers above, it also reads category_idx into setCount and
     * room_image into setText. It reads no notification value, so setLocked is not called.
     */
    private ParamMap parseGetRecommendChatRoom(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug(LABEL, "parseGetRecommendChatRoom");
        ParamMap result = new ParamMap();
        JSONArray chatRoomArray;
        JSONObject chatRoomObject;

        String domain = jsonObject.getString("domain");

        chatRoomArray = jsonObject.getJSONArray("chat_room_list");

        ArrayList<TextMessage> recommendedRooms = new ArrayList<>();

        for(int chatRoomIndex = 0; chatRoomIndex < chatRoomArray.length(); chatRoomIndex++) {
            TextMessage recommendedRoom = new TextMessage();
            chatRoomObject = chatRoomArray.getJSONObject(chatRoomIndex);

            recommendedRoom.setRoomId(domain);
            recommendedRoom.setCategory(FeedTypes.RoomType.fromOrdinal(chatRoomObject.getInt("open_degree")));
            recommendedRoom.setRoomType(FeedTypes.ChatMode.valueOf(chatRoomObject.getString("chat_room_type")));
            recommendedRoom.setContentKind(FeedTypes.RoomRole.valueOf(chatRoomObject.getString("user_grade")));
            recommendedRoom.setRoomName(chatRoomObject.getString("title"));
            recommendedRoom.setCreatorId(chatRoomObject.getString("content"));
            recommendedRoom.setJoinPolicy(FeedTypes.MemberRole.valueOf(chatRoomObject.getString("invite_authority")));
            recommendedRoom.setPermission(FeedTypes.MemberFilter.valueOf(chatRoomObject.getString("write_feed_authority")));
            recommendedRoom.setCount(chatRoomObject.getInt("category_idx"));
            recommendedRoom.setCreatedDate(chatRoomObject.getString("reg_date"));
            recommendedRoom.setHidden(chatRoomObject.getInt("write_feed") > 0);
            recommendedRoom.setCreatedAt(chatRoomObject.getLong("reg_date_timestamp"));
            recommendedRoom.setText(chatRoomObject.getString("room_image"));
            recommendedRoom.setVisibility(FeedTypes.PublishTiming.fromOrdinal(chatRoomObject.getInt("join_condition")));
            recommendedRoom.setRank(chatRoomObject.getInt("invite_count"));
            recommendedRoom.setMaxMembers(chatRoomObject.getInt("chat_room_idx"));

            // The background image is the only optional scalar here. Every key read outside a has
            // check must be present on each room, or JSONException ends the parse.
            if(chatRoomObject.has("chat_room_background_img")
                    && !chatRoomObject.isNull("chat_room_background_img")){
                recommendedRoom.setDescription(chatRoomObject.getString("chat_room_background_img"));
            }

            recommendedRoom.setOffset(chatRoomObject.getInt("up"));
            recommendedRoom.setMemberCount(chatRoomObject.getInt("member_count"));
            recommendedRoom.setImageUrl(chatRoomObject.getString("chat_room_profile_img"));
            recommendedRoom.setMuted(chatRoomObject.getInt("favorite") > 0);
            recommendedRoom.setSenderKind(FeedTypes.JoinState.fromCode(chatRoomObject.getInt("join_status")));

            if(chatRoomObject.has("image")
                    && !chatRoomObject.isNull("image")){
                JSONArray mediaArray = chatRoomObject.getJSONArray("image");
                JSONObject mediaObject;
                ArrayList<ImageItem> mediaList = new ArrayList<>();

                for(int mediaIndex = 0; mediaIndex < mediaArray.length(); mediaIndex++) {
                    ImageItem media = new ImageItem();
                    mediaObject = mediaArray.getJSONObject(mediaIndex);
                    media.setThumbnail(mediaObject.getString("thumbnail"));
                    media.setUniqueId(mediaObject.getString("unique_id"));
                    media.setImageHeight(mediaObject.getInt("image_height"));
                    media.setOrigin(mediaObject.getString("origin"));
                    media.setImageWidth(mediaObject.getInt("image_width"));
                    mediaList.add(media);
                }

                recommendedRoom.setMembers(mediaList);
            }

            ArrayList<String> tags = new ArrayList<>();

            // hashtag is required on each recommended room, as in the other room parsers that read
            // it.
            JSONArray tagArray = chatRoomObject.getJSONArray("hashtag");

            for(int tagIndex = 0; tagIndex < tagArray.length(); tagIndex++) {
                tags.add(tagArray.getString(tagIndex));
            }

            recommendedRoom.setTags(tags);

            recommendedRooms.add(recommendedRoom);
        }

        result.put("rec_chat_room", recommendedRooms);

        return result;
    }

    /**
     * Maps each entry of the required category_list onto a FileInfo stored under
     * rec_chat_room_category. The values land in setters whose names differ from the keys: domain
     * in setName, category_idx in setIndex, category_description in setHash, category_image in
     * setPath, category_name in setMime, and the long reg_timestamp in setLength. Any missing key
     * throws JSONException.
     */
    private ParamMap parseGetRecommendChatRoomCategory(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug(LABEL, "parseGetRecommendChatRoomCategory");
        ParamMap result = new ParamMap();

        String domain = jsonObject.getString("domain");

        ArrayList<FileInfo> categories = new ArrayList<>();

        JSONArray categoryArray = jsonObject.getJSONArray("category_list");

        JSONObject categoryObject;

        for(int categoryIndex = 0; categoryIndex < categoryArray.length(); categoryIndex++) {
            FileInfo category = new FileInfo();
            categoryObject = categoryArray.getJSONObject(categoryIndex);

            category.setName(domain);
            category.setIndex(categoryObject.getInt("category_idx"));
            category.setHash(categoryObject.getString("category_description"));
            category.setPath(categoryObject.getString("category_image"));
            category.setMime(categoryObject.getString("category_name"));
            category.setLength(categoryObject.getLong("reg_timestamp"));

            categories.add(category);
        }

        result.put("rec_chat_room_category", categories);

        return result;
    }

    /**
     * Converts wait_user_list into ExtendedMessage entries stored under wait_user_list. The list
     * is always present, and is empty when the array is absent or null. domain is required first
     * and copied into each entry.
     */
    private ParamMap parseGetWaitUserList(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug(LABEL, "parseGetWaitUserList");
        ParamMap result = new ParamMap();

        ArrayList<ExtendedMessage> waitUserList = new ArrayList<>();

        String domain = jsonObject.getString("domain");

        if(jsonObject.has("wait_user_list")
                && !jsonObject.isNull("wait_user_list")){

            JSONArray waitUserArray = jsonObject.getJSONArray("wait_user_list");

            JSONObject waitUserObject;

            for(int waitUserIndex = 0; waitUserIndex < waitUserArray.length(); waitUserIndex++) {
                waitUserObject = waitUserArray.getJSONObject(waitUserIndex);
                ExtendedMessage object = new ExtendedMessage();

                object.setDomain(domain);
                // reg_date_timestamp is read as a long. The user's chat_room_idx goes to
                // setPriority, and join_reg_date, kept as text, goes to setNote.
                object.setRegTimestamp(waitUserObject.getLong("reg_date_timestamp"));
                object.setProfileImage(waitUserObject.getString("user_profile_img"));
                object.setNickname(waitUserObject.getString("user_nickname"));
                object.setUserIdx(waitUserObject.getInt("user_idx"));
                object.setPriority(waitUserObject.getInt("chat_room_idx"));
                object.setNote(waitUserObject.getString("join_reg_date"));

                waitUserList.add(object);
            }
        }
        
        result.put("wait_user_list", waitUserList);

        return result;
    }

    /**
     * Reads who may write feeds into a MessageList stored under write_feed_auth. auth_group must
     * exactly name a MemberFilter constant, or valueOf throws IllegalArgumentException. The object
     * is stored for every group, but the user list is parsed only for selected_member. For any
     * other group, setMessages is never called.
     */
    private ParamMap parseGetWriteFeedAuthority(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug(LABEL, "parseGetWriteFeedAuthority");
        ParamMap result = new ParamMap();
        MessageList object = new MessageList();

        object.setKind(FeedTypes.MemberFilter.valueOf(jsonObject.getString("auth_group")));

        if(object.getKind() == FeedTypes.MemberFilter.selected_member) {
            // For selected_member an empty list is still set when write_feed_user_list is absent
            // or null, so that group always gets a list.
            ArrayList<ChatMessage> writeFeedUsers = new ArrayList<>();

            if (jsonObject.has("write_feed_user_list")
                    && !jsonObject.isNull("write_feed_user_list")) {
                JSONArray writeFeedUserArray = jsonObject.getJSONArray("write_feed_user_list");
                JSONObject writeFeedUserObject;

                for(int writeFeedUserIndex = 0; writeFeedUserIndex < writeFeedUserArray.length(); writeFeedUserIndex++) {
                    ChatMessage writeFeedUser = new ChatMessage();

                    writeFeedUserObject = writeFeedUserArray.getJSONObject(writeFeedUserIndex);

                    // These entries get no setContent call, so unlike the chat-room user lists
                    // they carry no domain.
                    writeFeedUser.setTimestamp(writeFeedUserObject.getLong("last_login_date_timestamp"));
                    writeFeedUser.setSubject(writeFeedUserObject.getString("user_profile_img"));
                    writeFeedUser.setSender(writeFeedUserObject.getString("user_id"));
                    writeFeedUser.setDateText(writeFeedUserObject.getString("last_login"));
                    writeFeedUser.setRecipient(writeFeedUserObject.getString("user_nickname"));
                    writeFeedUser.setMessageId(writeFeedUserObject.getInt("user_idx"));
                    writeFeedUser.setType(FeedTypes.RoomRole.valueOf(writeFeedUserObject.getString("user_grade")));
                    writeFeedUser.setExpireTime(writeFeedUserObject.getLong("chat_reg_date_timestamp"));
                    writeFeedUser.setRead(writeFeedUserObject.getInt("write_feed") > 0);

                    writeFeedUsers.add(writeFeedUser);
                }
            }

            object.setMessages(writeFeedUsers);
        }

        result.put("write_feed_auth", object);

        return result;
    }

    /**
     * Passes the reply's result string through under result. The key is required, so a reply
     * without it throws JSONException.
     */
    private ParamMap parseJoin(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug(LABEL, "parseJoin");

        ParamMap result = new ParamMap();

        result.put("result", jsonObject.getString("result"));

        return result;
    }

    /**
     * Reads nothing and returns an empty map, unlike parseMandateManager below, which copies
     * mandate data.
     */
    private ParamMap parseLeaveChatRoom(JSONObject jsonObject) {
        LogUtils.logDebug(LABEL, "parseLeaveChatRoom");

        ParamMap result = new ParamMap();

        return result;
    }

    /**
     * Copies mandate_info into a MandateInfo stored under mandate_info when that object is present
     * and non-null; otherwise the map is empty. Inside it, reg_date stays text and the five index
     * fields are required ints.
     */
    private ParamMap parseMandateManager(JSONObject jsonObject) throws JSONException{
        LogUtils.logDebug(LABEL, "parseLeaveChatRoom");

        ParamMap result = new ParamMap();

        if(jsonObject.has("mandate_info")
                && !jsonObject.isNull("mandate_info")){

            JSONObject mandateInfoObject = jsonObject.getJSONObject("mandate_info");

            MandateInfo object = new MandateInfo();

            object.setRegDate(mandateInfoObject.getString("reg_date"));
            object.setManagerIdx(mandateInfoObject.getInt("manager_idx"));
            object.setChatRoomIdx(mandateInfoObject.getInt("chat_room_idx"));
            object.setUserIdx(mandateInfoObject.getInt("user_idx"));
            object.setIdx(mandateInfoObject.getInt("idx"));
            object.setMessageIdx(mandateInfoObject.getInt("message_idx"));

            result.put("mandate_info", object);
        }

        return result;
    }

    /**
     * Receives API_SET_HASHTAG replies. It reads nothing and returns an empty map, so no hashtag
     * list comes back from setting tags.
     */
    private ParamMap parseModifyHashTag(JSONObject jsonObject) {
        LogUtils.logDebug(LABEL, "parseModifyHashTag");

        ParamMap result = new ParamMap();

        return result;
    }

    private ParamMap parseRefuseManager(JSONObject jsonObject) {
        LogUtils.logDebug(LABEL, "parseRefuseManager");
        ParamMap result = new ParamMap();

        return result;
    }

    /**
     * Reads the uploaded background image reply into an ImageItem stored under
     * register_background_image. domain, file_name and unique_id are all required. file_name is
     * stored through setOrigin, and no thumbnail or size is set.
     */
    private ParamMap parseRegisterBackgroundImage(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug(LABEL, "parseRegisterBackgroundImage");
        ParamMap result = new ParamMap();

        ImageItem object = new ImageItem();

        object.setDomain(jsonObject.getString("domain"));
        object.setOrigin(jsonObject.getString("file_name"));
        object.setUniqueId(jsonObject.getString("unique_id"));

        result.put("register_background_image", object);

        return result;
    }

    private ParamMap parseRegisterBlockUser(JSONObject jsonObject) {
        LogUtils.logDebug(LABEL, "parseRegisterBlockUser");
        ParamMap result = new ParamMap();

        return result;
    }

    /**
     * Uses the same three keys and ImageItem mapping as parseRegisterBackgroundImage. Only the
     * result key, register_profile_image, differs.
     */
    private ParamMap parseRegisterProfileImage(JSONObject jsonObject) throws JSONException {
        LogUtils.logDebug(LABEL, "parseRegisterProfileImage");
        ParamMap result = new ParamMap();

        ImageItem object = new ImageItem();

        object.setDomain(jsonObject.getString("domain"));
        object.setOrigin(jsonObject.getString("file_name"));
        object.setUniqueId(jsonObject.getString("unique_id"));

        result.put("register_profile_image", object);

        return result;
    }

    private ParamMap parseRemoveBlockUser(JSONObject jsonObject) {
        LogUtils.logDebug(LABEL, "parseRemoveBlockUser");
        ParamMap result = new ParamMap();

        return result;
    }

    /**
     * Removing an image returns an empty map. Only the register handlers above return an
     * ImageItem.
     */
    private ParamMap parseRemoveProfileImage(JSONObject jsonObject) {
        LogUtils.logDebug(LABEL, "parseRemoveProfileImage");

        ParamMap result = new ParamMap();

        return result;
    }

    private ParamMap parseRemoveStaff(JSONObject jsonObject) {
        LogUtils.logDebug(LABEL, "parseRemoveStaff");
        ParamMap result = new ParamMap();

        return result;
    }

    private ParamMap parseSetChatRoomStaffAuthority(JSONObject jsonObject) {
        LogUtils.logDebug(LABEL, "parseSetChatRoomStaffAuthority");
        ParamMap result = new ParamMap();

        return result;
    }

    private ParamMap parseSetFavoriteChatRoom(JSONObject jsonObject) {
        LogUtils.logDebug(LABEL, "parseSetFavoriteChatRoom");
        ParamMap result = new ParamMap();

        return result;
    }

    private ParamMap parseSetNotification(JSONObject jsonObject) {
        LogUtils.logDebug(LABEL, "parseSetNotification");
        ParamMap result = new ParamMap();

        return result;
    }

    /**
     * Setting write-feed authority reads nothing back. Only parseGetWriteFeedAuthority builds a
     * MessageList.
     */
    private ParamMap parseSetWriteFeedAuthority(JSONObject jsonObject) {
        LogUtils.logDebug(LABEL, "parseSetWriteFeedAuthority");
        ParamMap result = new ParamMap();

        return result;
    }

    private ParamMap parseUpdateChatRoomTitle(JSONObject jsonObject) {
        LogUtils.logDebug(LABEL, "parseUpdateChatRoomTitle");
        ParamMap result = new ParamMap();

        return result;
    }

    private ParamMap parseUpdateJoinCondition(JSONObject jsonObject) {
        LogUtils.logDebug(LABEL, "parseUpdateJoinCondition");
        ParamMap result = new ParamMap();

        return result;
    }

    /**
     * Reads nothing from the reply. The use_refeed value is only parsed from room data, in
     * parseGetChatRoomInfo and parseGetMyChatRoomList.
     */
    private ParamMap parseUpdateUseRefeed(JSONObject jsonObject) {
        LogUtils.logDebug(LABEL, "parseUpdateUseRefeed");
        ParamMap result = new ParamMap();

        return result;
    }

    /**
     * Returns an empty map for an approval reply, so parse still hands back a non-null result for
     * this API.
     */
    private ParamMap parseWaitUserApprove(JSONObject jsonObject) {
        LogUtils.logDebug(LABEL, "parseWaitUserApprove");
        ParamMap result = new ParamMap();

        return result;
    }
}
