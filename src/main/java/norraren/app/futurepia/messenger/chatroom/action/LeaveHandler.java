/*
 * Handles leaving a chat room. showLeaveDialog picks its behaviour from the user's role. Members
 * and staff confirm and then call leaveRoom. A manager whose owner flag is 1 leaves at once with
 * no dialog. Other managers see an owner warning whose confirm only calls
 * LeaveListener.onOwnerConfirmed, with no leave request. leaveRoom posts the leave request. On
 * success it turns off the room's subscription, broadcasts a topic-unregister intent and removes
 * the room's local records, then calls onLeft. On failure it shows a toast.
 */
package norraren.app.futurepia.messenger.chatroom.action;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.chat.ChatMessage;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.ScoredTitle;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class LeaveHandler {

    private Context context;
    private LeaveListener listener;
    private Dialog dialog;

    /**
     * The listener may be null; both of its callbacks are then skipped.
     */
    public LeaveHandler(Context context, LeaveListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showLeaveDialog(final ChatRoomDetails chatRoom) {

        // As in the join flow, getMaxMembers() supplies the room id used for the request and the
        // local cleanup.
        final int roomId = chatRoom.getMaxMembers();
        // Any earlier dialog is closed before the field is reassigned below.
        dismissDialog();
        switch (chatRoom.getContentKind()) {
            case member:
                dialog = new ConfirmDialog(context, R.string.leave_group_msg_for_member, ConfirmDialog.Visibility.GONE, null, new ConfirmDialog.RightClickListener() {
                    @Override
                    public void onRightClick() {
                        leaveRoom(roomId, chatRoom.getRoomType());
                    }
                });
                ((ConfirmDialog) dialog).setButtonBackgrounds(null, context.getResources().getDrawable(R.drawable.btn_common_warning_bg));
                break;
            case staff:
                dialog = new ConfirmDialog(context, R.string.leave_group_msg_for_staff, ConfirmDialog.Visibility.GONE, null, new ConfirmDialog.RightClickListener() {
                    @Override
                    public void onRightClick() {
                        leaveRoom(roomId, chatRoom.getRoomType());
                    }
                });
                ((ConfirmDialog) dialog).setButtonBackgrounds(null, context.getResources().getDrawable(R.drawable.btn_common_warning_bg));
                break;
            case manager:
                // With owner flag 1 the request goes out right away. The return skips dialog.show,
                // since no new dialog was built on this path.
                if (chatRoom.getOwnerFlag() == 1) {
                    leaveRoom(roomId, chatRoom.getRoomType());
                    return;
                } else {
                    // This confirm does not leave the room; it only hands the room id to
                    // onOwnerConfirmed for the caller to act on.
                    dialog = new ConfirmDialog(context, R.string.leave_group_msg_for_owner, ConfirmDialog.Visibility.GONE, null, new ConfirmDialog.RightClickListener() {
                        @Override
                        public void onRightClick() {
                            if (listener != null) {
                                listener.onOwnerConfirmed(roomId);
                            }
                        }
                    });
                    break;
                }
            // Any other role shows nothing and sends no request.
            default:
                return;
        }

        dialog.show();
    }

    private void leaveRoom(final int roomId, FeedTypes.ChatMode chatMode) {
        final LoadingDialog loading = new LoadingDialog(context);
        loading.show();

        // The leave request carries the current user's key and the room id.
        ScoredTitle scoredTitle = new ScoredTitle(new UserManager().getKey(context), roomId);

        final ChatRoomManager manager = new ChatRoomManager();
        manager.leaveChatRoom(scoredTitle, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject object) {

                if (loading.isShowing()) {
                    loading.dismiss();
                }

                try {
                    CmdParam cmd = manager.getRequest();
                    if (cmd.handleResponse(context, object, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // Local state changes only after the server has confirmed the leave.
                        AppUtils.updateGroupSubscription(context, roomId, false);

                        // Any receiver registered for this action is asked to unregister the
                        // room's topic. The MQTT_TOPIC extra holds the room id as an int.
                        Intent intent = new Intent("norraren.app.futurepia.mqtt.topic.unregister");
                        intent.putExtra("MQTT_TOPIC", roomId);
                        context.sendBroadcast(intent);

                        // Each cleanup helper below returns at once for a room id of 0 or less.
                        // Only after all of them have run is the listener told.
                        markRoomAsLeft(roomId);
                        deleteRoomData(roomId);
                        deleteRoomSettings(roomId);
                        deleteRoomChats(roomId);
                        deleteRoomFavorite(roomId);

                        if (listener != null) {
                            listener.onLeft(roomId);
                        }
                    } else {
                        // The server's own message is preferred; the generic error text is used
                        // only when getMessage returns null.
                        String msg = cmd.getMessage(object);
                        if (msg != null)
                            AppUtils.showToast(context, msg);
                        else
                            AppUtils.showToast(context, context.getString(R.string.common_unknown_error));
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(context, "LeaveHandler", e, "leaveChatRoom");
                }
            }
        });
    }

    private void deleteRoomData(int roomId) {

        if (roomId <= 0) {
            return;
        }

        DatabaseService database = DatabaseService.getInstance(context);

        database.deleteChatRoom(roomId);
    }

    /**
     * Finds a message index for the room, deletes every chat row before it, then marks the message
     * at that index as read, if it exists.
     */
    private void markRoomAsLeft(int roomId) {

        if (roomId <= 0) {
            return;
        }

        DatabaseService database = DatabaseService.getInstance(context);

        // The value from getChatCountSince is used as the message index for both the delete and
        // the lookup that follow.
        int index = database.getChatCountSince(roomId);

        // 지금있는 메시지 다 지우자.
        database.deleteAllChatBeforeMsgIndex(roomId, index);

        ChatMessage message = database.getChatInfoByIds(roomId, index);
        // Nothing may be stored at that index; a null result skips the read update.
        if (message != null) {
            message.setRead(true);
            database.updateChatInfo(message);
        }
    }

    private void deleteRoomChats(int roomId) {

        if (roomId <= 0) {
            return;
        }

        DatabaseService database = DatabaseService.getInstance(context);
        database.countMessages(roomId);
    }

    private void deleteRoomFavorite(int roomId) {

        if (roomId <= 0) {
            return;
        }

        DatabaseService database = DatabaseService.getInstance(context);
        // Removes the room's contact row, the same record that NotificationHandler reads with
        // getContact to store the notification flag.
        database.deleteContact(roomId);
    }

    private void deleteRoomSettings(int roomId) {

        if (roomId <= 0) {
            return;
        }

        DatabaseService database = DatabaseService.getInstance(context);

        database.deleteChatItem(roomId);
    }




}
