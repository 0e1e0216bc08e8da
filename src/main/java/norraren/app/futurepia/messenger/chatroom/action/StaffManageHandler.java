/*
 * Appoints and removes chat room staff on the server, then tells the room through a
 * multi-notification. appointStaff and confirmRemoveStaff store the caller's RoomIdCallback in the
 * shared listener field, and removal first asks the user in a confirm dialog. Each request shows a
 * LoadingDialog and sends through a new ChatRoomManager. On success it sends the matching
 * notification and calls the listener. The notification's own response goes to
 * createNotificationHandler, which broadcasts CHAT_RECEIVED for the room once the server accepts
 * it. Because the listener is one field, a newer call replaces the callback that a still-pending
 * request will use.
 */
package norraren.app.futurepia.messenger.chatroom.action;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.IdListRecord;
import norraren.app.futurepia.messenger.network.api.request.RemoveStaffParams;
import norraren.app.futurepia.messenger.network.notify.NotificationManager2;
import norraren.app.futurepia.messenger.network.notify.body.ReqSendMultiNotification;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.chatroom2.ChatMessage;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.util.LogUtils;

public class StaffManageHandler {
    private Context context;
    /**
     * Read only inside response callbacks, so it holds whichever callback was stored last when a
     * response arrives, not necessarily the one passed with that request.
     */
    private RoomIdCallback listener;

    public StaffManageHandler(Context context) {
        this.context = context;
    }

    /**
     * A null or empty list returns at once: no dialog, no request and no listener call. Otherwise
     * it sends the room index, one id per message and the stored session key.
     */
    private void requestAppointStaff(final int chatRoomIdx, ArrayList<ChatMessage> list) {
        if(list == null || list.isEmpty()) return;

        //request server
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();

        // Ids keep the list's order, each taken from getMessageId(). For messages with ids 5, 8
        // and 12 the record holds [5, 8, 12].
        ArrayList<Integer> idList = new ArrayList<Integer>(list.size());
        for(ChatMessage msg : list) idList.add(msg.getMessageId());
        final IdListRecord record = new IdListRecord(chatRoomIdx, idList, new UserManager().getKey(context));
        final ChatRoomManager req = new ChatRoomManager();
        req.appointStaff(record, new HttpRequest.ResponseListener(){

            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed before the result is checked, so it also closes on
                // failure or an exception.
                if(dialog.isShowing()) dialog.dismiss();

                try {
                    CmdParam cmd = req.getRequest();
                    if(cmd.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // The notification and the listener run only when handleResponse reports
                        // success. On failure or an exception neither runs, and an exception is
                        // only logged.
                        sendAppointStaffNotification(chatRoomIdx, record.getIdList());
                        if(listener != null)
                            listener.onComplete(chatRoomIdx);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(context, "StaffManageHandler", e, "chatRoomUser");
                }

            }
        });
    }

    /**
     * Builds the listener for one notification send. It takes the NotificationManager2 that sent
     * the request, so getCall() returns that call's CmdParam. On success it broadcasts
     * CHAT_RECEIVED with the room index as the "idx" int extra; an exception is only logged.
     */
    private HttpRequest.ResponseListener createNotificationHandler(final int idx, final NotificationManager2 notificationManager) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo("StaffManageHandler", "## getSendNotificationHandler : " + idx);

                try {
                    CmdParam cmd = notificationManager.getCall();
                    if(cmd.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        Intent intent = new Intent("norraren.app.futurepia.CHAT_RECEIVED");
                        intent.putExtra("idx", idx);
                        LogUtils.logDebug("StaffManageHandler", "## sendBroadcast norraren.app.futurepia.CHAT_RECEIVED");
                        context.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(context, "StaffManageHandler", e, "getSendNotificationHandler");
                }

            }
        };
    }

    /**
     * Unlike the appoint path there is no input check: it always shows the dialog and sends the
     * room index, the user index and the session key.
     */
    private void requestRemoveStaff(int chatRoomIdx, int userIdx) {
        //request server
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        final RemoveStaffParams record = new RemoveStaffParams(chatRoomIdx, userIdx, new UserManager().getKey(context));
        final ChatRoomManager req = new ChatRoomManager();
        req.removeStaff(record, new HttpRequest.ResponseListener(){

            @Override
            public void onResponse(JSONObject response) {
                if(dialog.isShowing()) dialog.dismiss();

                try {
                    CmdParam cmd = req.getRequest();
                    if(cmd.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        sendRemoveStaffNotification(chatRoomIdx, userIdx);
                        // The remove path passes the removed user's index to onComplete, while the
                        // appoint path passes the room index.
                        if(listener != null)
                            listener.onComplete(userIdx);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(context, "StaffManageHandler", e, "chatRoomUser");
                }
            }
        });
    }

    private void sendAppointStaffNotification(int roomIdx, ArrayList<Integer> idList) {
        LogUtils.logInfo("StaffManageHandler", "## sendAppointStaffNotification");
        if(idList == null) return;
        UserManager userManager = new UserManager();

        ReqSendMultiNotification message = new ReqSendMultiNotification();
        message.setSender(userManager.getKey(context));
        message.setContent("");
        message.setSubject("appoint_staff");
        message.setTimestamp("room");
        message.setStatus(roomIdx);
        message.setType(roomIdx);

        // Only the last id is carried, as staff_user_idx. For ids [5, 8, 12] that is 12. Only null is
        // checked above, and an empty list makes get(-1) throw IndexOutOfBoundsException.
        int userIdx = idList.get(idList.size()-1);
        message.setStaffUserIdx(userIdx);

        NotificationManager2 notificationManager = new NotificationManager2();
        notificationManager.sendMultiNotification(message, createNotificationHandler(roomIdx, notificationManager));
    }

    private void sendRemoveStaffNotification(int roomIdx, int userIdx) {
        LogUtils.logInfo("StaffManageHandler", "## sendAppointStaffNotification");
        UserManager userManager = new UserManager();

        // Built like the appoint notice, except for the "remove_staff" subject and the single
        // given user index as the staff user idx.
        ReqSendMultiNotification message = new ReqSendMultiNotification();
        message.setSender(userManager.getKey(context));
        message.setContent("");
        message.setSubject("remove_staff");
        message.setTimestamp("room");
        message.setStatus(roomIdx);
        message.setType(roomIdx);
        message.setStaffUserIdx(userIdx);

        NotificationManager2 notificationManager = new NotificationManager2();
        notificationManager.sendMultiNotification(message, createNotificationHandler(roomIdx, notificationManager));
    }

    /**
     * The listener is stored after the request is started, and the response callback reads the
     * field when it runs.
     */
    public void appointStaff(int roomIdx, ArrayList<ChatMessage> list, RoomIdCallback listener) {
        requestAppointStaff(roomIdx, list);
        this.listener = listener;
    }

    /**
     * Stores the listener at once but sends nothing until the dialog's right button is tapped. The
     * message is remove_staff_auth_confirm_message formatted with userName, and only the right
     * button starts the removal request.
     */
    public void confirmRemoveStaff(final int roomIdx, final int userIdx, String userName, RoomIdCallback listener) {
        this.listener = listener;
        new ConfirmDialog(context, String.format(context.getString(R.string.remove_staff_auth_confirm_message), userName),
                ConfirmDialog.Visibility.GONE, null, new ConfirmDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                requestRemoveStaff(roomIdx, userIdx);
            }
        }).show();
    }
}
