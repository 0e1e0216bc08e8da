/*
 * Builds chat-room server calls and sends them off. Each public method except getRequest takes one
 * request-holder object and turns it into a CmdParam tagged with the CHAT_ROOM_API type and a
 * ChatRoomApiCode. It copies the holder's getters into named form fields, attaches the caller's
 * ResponseListener and passes the param to a new CmdRequest. The methods return nothing, so
 * replies reach the caller only through that listener. The only shared state is the request field:
 * every builder overwrites it before sending, so getRequest exposes whichever call ran last. Three
 * methods also add an image file part when a path is given.
 */
package norraren.app.futurepia.messenger.chatroom;

import android.view.animation.AnimationUtils;

import norraren.app.futurepia.messenger.net.HttpRequest.ResponseListener;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.api.chatroom.code.ChatRoomApiCode;
import norraren.app.futurepia.messenger.network.api.request.ChatFlags;
import norraren.app.futurepia.messenger.network.api.request.ChatRoomInfoRequest;
import norraren.app.futurepia.messenger.network.api.request.CodedMessage;
import norraren.app.futurepia.messenger.network.api.request.CodedText;
import norraren.app.futurepia.messenger.network.api.request.CountedIdList;
import norraren.app.futurepia.messenger.network.api.request.CoverImageUpdateRequest;
import norraren.app.futurepia.messenger.network.api.request.CreateChatRequest;
import norraren.app.futurepia.messenger.network.api.request.DelegateRequest;
import norraren.app.futurepia.messenger.network.api.request.FavoriteRequest;
import norraren.app.futurepia.messenger.network.api.request.FavoriteRequest2;
import norraren.app.futurepia.messenger.network.api.request.GetFriendListRequest;
import norraren.app.futurepia.messenger.network.api.request.GetManagerChatRoomListParams;
import norraren.app.futurepia.messenger.network.api.request.IdListRecord;
import norraren.app.futurepia.messenger.network.api.request.IdListSummary;
import norraren.app.futurepia.messenger.network.api.request.ImageLayout;
import norraren.app.futurepia.messenger.network.api.request.IndexedEntry;
import norraren.app.futurepia.messenger.network.api.request.IndexedIdList;
import norraren.app.futurepia.messenger.network.api.request.JoinChatRoomParams;
import norraren.app.futurepia.messenger.network.api.request.KindedText;
import norraren.app.futurepia.messenger.network.api.request.LabeledCode;
import norraren.app.futurepia.messenger.network.api.request.LabeledValue;
import norraren.app.futurepia.messenger.network.api.request.MailEnvelope;
import norraren.app.futurepia.messenger.network.api.request.NameAliasNote;
import norraren.app.futurepia.messenger.network.api.request.NameHolder;
import norraren.app.futurepia.messenger.network.api.request.NumberedLabel;
import norraren.app.futurepia.messenger.network.api.request.NumberedNote;
import norraren.app.futurepia.messenger.network.api.request.NumberedTitle;
import norraren.app.futurepia.messenger.network.api.request.OrderedLabel;
import norraren.app.futurepia.messenger.network.api.request.OrderedText;
import norraren.app.futurepia.messenger.network.api.request.PrioritizedTags;
import norraren.app.futurepia.messenger.network.api.request.RankedEntry;
import norraren.app.futurepia.messenger.network.api.request.RankedIdList;
import norraren.app.futurepia.messenger.network.api.request.RemoveStaffParams;
import norraren.app.futurepia.messenger.network.api.request.ScoredTitle;
import norraren.app.futurepia.messenger.network.api.request.SetChatRoomTitleParams;
import norraren.app.futurepia.messenger.network.api.request.SlotDetail;
import norraren.app.futurepia.messenger.network.api.request.SlotState;
import norraren.app.futurepia.messenger.network.api.request.TagSet;
import norraren.app.futurepia.messenger.network.api.request.TaggedIdList;
import norraren.app.futurepia.messenger.network.api.request.TitleHolder;
import norraren.app.futurepia.messenger.network.api.request.UpdateFirstViewRequest;
import norraren.app.futurepia.messenger.network.api.request.UpdateJoinConditionParams;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * An instance holds nothing but the last-built param, so two calls on one instance leave
 * getRequest pointing at the second. Every builder calls getters on its argument without a null
 * test, so a null holder ends in a NullPointerException before CmdRequest is reached.
 */
public class ChatRoomManager {
    // Last request built by this manager
    private CmdParam request = null;

    /**
     * Declines a manager offer by sending the key plus the room and message indexes from the
     * SlotDetail. Both indexes go as int fields and the key as a plain field.
     */
    public void refuseManager(SlotDetail req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "refuseManager");
        // Each call makes its own ApiInfo, so setting the API code here never changes the code of
        // another call's param.
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_REFUSE_MANAGER);

        // The field is replaced before any field is added. From here on getRequest returns this
        // call's param, even while it is still being filled.
        request = new CmdParam(api);
        request.addParam("key", req.getKey());
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addIntParam("message_idx", req.getMessageIdx());
        // The listener has to be on the param before execute, because the param is the only object
        // handed to CmdRequest.
        request.setListener(listener);
        // Each call gets its own CmdRequest. The method has no return value, so any outcome can
        // reach the caller only through the listener set above.
        new CmdRequest().execute(request);
    }

    /**
     * Uploads a chat-room background. The room index and key are always sent. The image part is
     * added only when a path is present, so a null or empty path sends a request with no file.
     */
    public void registerBackgroundImage(CoverImageUpdateRequest req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "registerProfileImage");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_REGISTER_BACKGROUND_IMAGE);

        request = new CmdParam(api);
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("key", req.getKey());

        // Both tests are needed: the null test keeps isEmpty from being called on null, and the
        // empty test keeps a blank path from reaching getFileExtension and addFileParam.
        if (req.getImagePath() != null && !req.getImagePath().isEmpty()) {
            final String ex = AppUtils.getFileExtension(req.getImagePath());
            // The upload name is the animation-clock reading in milliseconds, a dot and the
            // extension AppUtils takes from the path. For example, a reading of 5123400 and a path
            // ending in jpg give 5123400.jpg.
            request.addFileParam("chatroom_background_image",
                            AnimationUtils.currentAnimationTimeMillis() + "." + ex,
                            req.getImagePath());
        }

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Blocks users in a room. block_user_idx goes through addParam with whatever value
     * IndexedIdList returns, while the room index goes as an int.
     */
    public void registerBlockUser(IndexedIdList req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "registerBlockUser");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_REGISTER_BLOCK_USER);

        request = new CmdParam(api);
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("block_user_idx", req.getBlockUserIdx());
        request.addParam("key", req.getKey());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Uploads a room profile image under the field chatroom_profile_image. It follows the same
     * steps as registerBackgroundImage, only with a different API code and part name.
     */
    public void registerProfileImage(CodedText req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "registerProfileImage");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_REGISTER_PROFILE_IMAGE);

        request = new CmdParam(api);
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("key", req.getKey());

        // Same null-then-empty guard as the background upload. Without an image path, only
        // chat_room_idx and key are sent.
        if (req.getProfileImagePath() != null && !req.getProfileImagePath().isEmpty()) {
            final String ex = AppUtils.getFileExtension(req.getProfileImagePath());
            // Builds the part name from the animation-clock milliseconds plus the path's
            // extension, the same pattern createChatRoom uses.
            request.addFileParam("chatroom_profile_image",
                            AnimationUtils.currentAnimationTimeMillis() + "." + ex,
                            req.getProfileImagePath());
        }

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Counterpart of registerBlockUser. It sends the same three fields, the room index,
     * block_user_idx and key, taken from a TaggedIdList under API_REMOVE_BLOCK_USER.
     */
    public void removeBlockUser(TaggedIdList req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "removeBlockUser");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_REMOVE_BLOCK_USER);

        request = new CmdParam(api);
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("block_user_idx", req.getBlockUserIdx());
        request.addParam("key", req.getKey());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Removes one staff member. chat_room_idx and staff_user_idx both go as int fields next to the
     * key.
     */
    public void removeStaff(RemoveStaffParams req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "removeStaff");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_REMOVE_STAFF);

        request = new CmdParam(api);
        request.addParam("key", req.getKey());
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addIntParam("staff_user_idx", req.getStaffUserIdx());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Sends five permission switches. Each ChatFlags boolean becomes 1 when true and 0 when false.
     * For example, only room management on gives chatroom_manage=1 and the other four as 0.
     */
    public void setChatRoomStaffAuthority(ChatFlags req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "setChatRoomStaffAuthority");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_SET_CHAT_ROOM_STAFF_AUTHORITY);

        request = new CmdParam(api);
        request.addParam("key", req.getKey());
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        // All five flags are always added, so a permission that is off is sent as 0 rather than
        // left out of the request.
        request.addIntParam("chatroom_manage", req.isChatRoomManage() ? 1 : 0);
        request.addIntParam("feed_delete_manage", req.isFeedDeleteManage() ? 1 : 0);
        request.addIntParam("user_off_manage", req.isUserOffManage() ? 1 : 0);
        request.addIntParam("wallet_manage", req.isWalletManage() ? 1 : 0);
        request.addIntParam("user_approve_manage", req.isUserApproveManage() ? 1 : 0);
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Marks or unmarks a favourite room. isFavorite true gives favorite=1 and false gives
     * favorite=0.
     */
    public void setFavoriteChatRoom(FavoriteRequest req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "setFavoriteChatRoom");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_SET_FAVORITE_CHAT_ROOM);

        request = new CmdParam(api);
        request.addParam("key", req.getKey());
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addIntParam("favorite", req.isFavorite() ? 1 : 0);
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Sends hashtag, room index and key all through addParam. This includes chat_room_idx, which
     * most methods here send with addIntParam.
     */
    public void setHashTag(NameAliasNote req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "setHashTag");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_SET_HASHTAG);

        request = new CmdParam(api);
        request.addParam("hashtag", req.getHashTag());
        request.addParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("key", req.getKey());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Encodes the notification switch as the string Y or N, not the 1/0 ints of
     * setFavoriteChatRoom. For example, isNotification true gives notification=Y.
     */
    public void setNotification(FavoriteRequest2 req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "setNotification");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_SET_NOTIFICATION);

        request = new CmdParam(api);
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("key", req.getKey());
        request.addParam("notification", req.isNotification() ? "Y" : "N");
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Sets who may write feeds. auth_group and user_idx go through addParam as CountedIdList
     * supplies them, next to the int room index.
     */
    public void setWriteFeedAuthority(CountedIdList req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "setWriteFeedAuthority");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_SET_WRITE_FEED_AUTHORITY);

        request = new CmdParam(api);
        request.addParam("key", req.getKey());
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("auth_group", req.getAuthGroup());
        request.addParam("user_idx", req.getUserIdx());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Renames a room. No check is made on the title here, so an empty or null title goes straight
     * to addParam.
     */
    public void setChatRoomTitle(SetChatRoomTitleParams req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "setUpdateChatRoomTitle");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_UPDATE_CHAT_ROOM_TITLE);

        request = new CmdParam(api);
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("title", req.getTitle());
        request.addParam("key", req.getKey());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Changes a feed's visibility, taking values from ImageLayout getters. Position fills
     * chat_room_idx, width fills feed_idx, height fills is_public, caption fills private_reason
     * and alt fills key.
     */
    public void updateFeedPrivate(ImageLayout req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "setUpdateChatRoomTitle");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_UPDATE_FEED_PRIVATE);

        request = new CmdParam(api);
        request.addIntParam("chat_room_idx", req.getPosition());
        request.addIntParam("feed_idx", req.getWidth());
        request.addIntParam("is_public", req.getHeight());
        request.addParam("private_reason", req.getCaption());
        request.addParam("key", req.getAlt());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Sets the room's initial view. init_view goes through addParam as given, and the room index
     * goes as an int.
     */
    public void updateInitView(UpdateFirstViewRequest req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "updateInitView");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_UPDATE_INIT_VIEW);

        request = new CmdParam(api);
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("init_view", req.getInitView());
        request.addParam("key", req.getKey());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Sends join_condition as an int. createChatRoom sends a field of the same name through
     * addParam.
     */
    public void updateJoinCondition(UpdateJoinConditionParams req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "updateJoinCondition");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_UPDATE_JOIN_CONDITION);

        request = new CmdParam(api);
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addIntParam("join_condition", req.getJoinCondition());
        request.addParam("key", req.getKey());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Sends use_refeed as the int from IndexedEntry, with no mapping, next to the key and the int
     * room index.
     */
    public void updateUseRefeed(IndexedEntry req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "updateUseRefeed");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_UPDATE_USE_REFEED);

        request = new CmdParam(api);
        request.addParam("key", req.getKey());
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addIntParam("use_refeed", req.getUseRefeed());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Approves waiting users. wait_user_idx goes through addParam as RankedIdList supplies it.
     * deleteWaitUser sends the same three fields for the opposite action.
     */
    public void waitUserApprove(RankedIdList req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "waitUserApprove");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_WAIT_USER_APPROVE);

        request = new CmdParam(api);
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("wait_user_idx", req.getWaitUserIdx());
        request.addParam("key", req.getKey());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Accepts a manager offer. The SlotState's slot fills chat_room_idx, its rank fills
     * message_idx and its tag fills key. These are the fields refuseManager sends from SlotDetail.
     */
    public void acceptManager(SlotState req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "acceptManager");
        if (req == null)
            LogUtils.logDebug("ChatRoomManager", "reqAcceptManager is null");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_ACCEPT_MANAGER);

        request = new CmdParam(api);
        request.addIntParam("chat_room_idx", req.getSlot());
        request.addIntParam("message_idx", req.getRank());
        request.addParam("key", req.getTag());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Adds users to a room. user_idx goes through addParam and the room index as an int.
     */
    public void addChatUser(TagSet req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "addChatUser");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_ADD_CHAT_USER);

        request = new CmdParam(api);
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("user_idx", req.getUserIdx());
        request.addParam("key", req.getKey());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Appoints staff by sending the target user under the field name to, through addParam.
     * mandateManager uses the same field name but sends it as an int.
     */
    public void appointStaff(IdListRecord req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "appointStaff");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_APPOINT_STAFF);

        request = new CmdParam(api);
        request.addParam("key", req.getKey());
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("to", req.getTargetUserIdx());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Withdraws a manager handover. Only the key and the int room index are sent, so no target
     * user is named.
     */
    public void cancelMandateManager(CodedMessage req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "appointStaff");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_CANCEL_MANDATE_MANGER);

        request = new CmdParam(api);
        request.addParam("key", req.getKey());
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Asks for the caller's authority in one room. Only the int room index and key are sent, and
     * the listener reads the reply.
     */
    public void checkUserAuthority(NumberedNote req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "checkUserAuthority");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_CHECK_USER_AUTHORITY);

        request = new CmdParam(api);
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("key", req.getKey());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Creates a room. No room index is sent. join_condition, open_degree, hashtag, content, title
     * and key all go through addParam.
     */
    public void createChatRoom(MailEnvelope req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "create");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_CREATE);

        request = new CmdParam(api);
        request.addParam("join_condition", req.getJoinCondition());
        request.addParam("open_degree", req.getOpenDegree());
        request.addParam("hashtag", req.getHashTag());
        request.addParam("content", req.getContent());
        request.addParam("title", req.getTitle());
        request.addParam("key", req.getKey());

        // Attaches a profile image under the same null-then-empty rule as registerProfileImage.
        // When no path is given, the room is requested with text fields only.
        if (req.getProfileImagePath() != null && !req.getProfileImagePath().isEmpty()) {
            final String ex = AppUtils.getFileExtension(req.getProfileImagePath());
            // The part name again joins the animation-clock milliseconds and the path's extension
            // with a dot, for example 88000 and png give 88000.png.
            request.addFileParam("chatroom_profile_image",
                            AnimationUtils.currentAnimationTimeMillis() + "." + ex,
                            req.getProfileImagePath());
        }

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Starts a chat with user_idx and key only. Like the other calls without a room yet, it sends
     * no chat_room_idx.
     */
    public void createChat(CreateChatRequest req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "createChat");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_CREATE_CHAT);

        request = new CmdParam(api);
        request.addParam("key", req.getKey());
        request.addParam("user_idx", req.getUserIdx());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Removes entries from the waiting list. It sends the same key, int room index and
     * wait_user_idx as waitUserApprove, under API_DELETE_WAIT_USER.
     */
    public void deleteWaitUser(IdListSummary req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "createChat");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_DELETE_WAIT_USER);

        request = new CmdParam(api);
        request.addParam("key", req.getKey());
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("wait_user_idx", req.getWaitUserIdx());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Requests the room's blocked-user list. The listing comes back through the listener.
     */
    public void getBlockUser(NumberedTitle req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "getBlockUser");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_GET_BLOCK_USER);

        request = new CmdParam(api);
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("key", req.getKey());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Requests a room's details with just the key and the int room index.
     */
    public void getChatRoomInfo(ChatRoomInfoRequest req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "getChatRoomInfo");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_GET_CHAT_ROOM_INFO);

        request = new CmdParam(api);
        request.addParam("key", req.getKey());
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Read counterpart of setChatRoomStaffAuthority. It sends only the key and the room index, no
     * flags.
     */
    public void getChatRoomStaffAuthority(NumberedLabel req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "getChatRoomStaffAuthority");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_GET_CHAT_ROOM_STAFF_AUTHORITY);

        request = new CmdParam(api);
        request.addParam("key", req.getKey());
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Pages through a room's users. page and limit go as ints, while user_grade and search go
     * through addParam with no check, so an empty search is added like any other value.
     */
    public void getChatRoomUserList(RankedEntry req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "getChatRoomUserList");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_GET_CHAT_ROOM_USER_LIST);

        request = new CmdParam(api);
        request.addParam("key", req.getKey());
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("user_grade", req.getUserGrade());
        request.addIntParam("page", req.getPage());
        request.addIntParam("limit", req.getLimit());
        request.addParam("search", req.getSearch());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Returns the param built by the most recent call on this instance, or null before any call.
     * It is the same object that was passed to CmdRequest.execute.
     */
    public CmdParam getRequest() {
        return request;
    }

    /**
     * Requests the room's hashtags with the int room index and key.
     */
    public void getHashTag(OrderedText req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "getHashTag");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_GET_HASHTAG);

        request = new CmdParam(api);
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("key", req.getKey());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Requests an invite link for one room, sending the int room index and key.
     */
    public void getInviteLink(OrderedLabel req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "getInviteLink");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_GET_INVITE_LINK);

        request = new CmdParam(api);
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("key", req.getKey());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Lists rooms the given user manages. user_idx goes as an int here, while createChat,
     * addChatUser and inviteChatRoomUser pass theirs through addParam.
     */
    public void getManagerChatRoomList(GetManagerChatRoomListParams req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "getManagerChatRoomList");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_GET_MANAGER_CHAT_ROOM_LIST);

        request = new CmdParam(api);
        request.addParam("key", req.getKey());
        request.addIntParam("user_idx", req.getUserIdx());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Lists the caller's own rooms. Only the key is sent, so the server decides whose rooms these
     * are from it.
     */
    public void getMyChatRoomList(TitleHolder req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "getMyChatRoomList");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_GET_MY_CHAT_ROOM_LIST);

        request = new CmdParam(api);
        request.addParam("key", req.getKey());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Fetches the caller's friends page by page for one room. page and limit go as ints, so a
     * caller moves on by increasing page.
     */
    public void getMyFriends(GetFriendListRequest req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "getMyFriends");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_GET_MY_FRIENDS);

        request = new CmdParam(api);
        request.addParam("key", req.getKey());
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addIntParam("page", req.getPage());
        request.addIntParam("limit", req.getLimit());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Requests recommended rooms. limit and category_idx both go as ints next to the key.
     */
    public void getRecommendChatRoom(KindedText req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "getRecommendChatRoom");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_GET_RECOMMEND_CHAT_ROOM);

        request = new CmdParam(api);
        request.addParam("key", req.getKey());
        request.addIntParam("limit", req.getLimit());
        request.addIntParam("category_idx", req.getCategoryIdx());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Requests recommendation categories. Only the key is sent, with no room or paging fields.
     */
    public void getRecommendChatRoomCategory(NameHolder req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "getRecommendChatRoomCategory");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_GET_RECOMMEND_CHAT_ROOM_CATEGORY);

        request = new CmdParam(api);
        request.addParam("key", req.getKey());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Lists users waiting for approval in one room. The results feed waitUserApprove and
     * deleteWaitUser.
     */
    public void getWaitUserList(LabeledCode req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "getWaitUserList");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_GET_WAIT_USER_LIST);

        request = new CmdParam(api);
        request.addParam("key", req.getKey());
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Reads the current feed-writing rules for a room. It is the read side of
     * setWriteFeedAuthority, sending only the room index and key.
     */
    public void getWriteFeedAuthority(LabeledValue req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "getWriteFeedAuthority");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_GET_WRITE_FEED_AUTHORITY);

        request = new CmdParam(api);
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("key", req.getKey());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Uses the same three fields as addChatUser, the int room index, user_idx and key, but sends
     * them under API_INVITE_CHAT_ROOM.
     */
    public void inviteChatRoomUser(PrioritizedTags req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "join");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_INVITE_CHAT_ROOM);

        request = new CmdParam(api);
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("user_idx", req.getUserIdx());
        request.addParam("key", req.getKey());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Joins a room. Here the room index goes through addParam instead of addIntParam.
     */
    public void joinChatRoom(JoinChatRoomParams req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "join");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_JOIN);

        request = new CmdParam(api);
        request.addParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("key", req.getKey());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Leaves a room, sending the int room index and key.
     */
    public void leaveChatRoom(ScoredTitle req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "leaveChatRoom");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_LEAVE_CHAT_ROOM);

        request = new CmdParam(api);
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addParam("key", req.getKey());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Hands management to another user. The target goes as the int field to, and
     * cancelMandateManager later withdraws the handover with only the room index.
     */
    public void mandateManager(DelegateRequest req, ResponseListener listener) {
        LogUtils.logDebug("ChatRoomManager", "leaveChatRoom");
        final ApiInfo api = new ApiInfo(ApiInfo.ApiType.CHAT_ROOM_API);
        api.setApiCode(ChatRoomApiCode.API_MANDATE_MANAGER);

        request = new CmdParam(api);
        request.addIntParam("chat_room_idx", req.getChatRoomIdx());
        request.addIntParam("to", req.getTargetUserIdx());
        request.addParam("key", req.getKey());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }
}
