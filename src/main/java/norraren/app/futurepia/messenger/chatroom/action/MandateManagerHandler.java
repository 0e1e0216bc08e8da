/*
 * Hands management of a room to another user. startDelegate records the room in targetId and asks
 * for confirmation, after which checkDelegation posts the mandate request. If that succeeds,
 * sendMandateNotification sends a "mandate_manager" notification. When the notification succeeds,
 * a completion dialog appears, and its confirm reports targetId to the RoomIdCallback. If the
 * server instead returns mandate_info, a duplicate dialog offers to cancel the existing delegation
 * through requestDelegate, which then calls checkDelegation again. targetId is shared state, so
 * startDelegate must run before any later step.
 */
package norraren.app.futurepia.messenger.chatroom.action;

import android.app.Dialog;
import android.content.Context;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.chatroom2.MandateInfo;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.chatroom.request.CancelMandateRequest;
import norraren.app.futurepia.messenger.network.api.request.DelegateRequest;
import norraren.app.futurepia.messenger.network.notify.NotificationManager2;
import norraren.app.futurepia.messenger.network.notification.message.NotificationMessage;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.LogUtils;

public class MandateManagerHandler {

    private Context context;

    /**
     * Written only by startDelegate and read later by the notification and the completion
     * callback. A second startDelegate before the first flow ends changes the id the first flow
     * reports.
     */
    private int targetId;

    /**
     * Supplies the sender key for the notification; the request-building methods create their own
     * UserManager instead.
     */
    private UserManager session;
    private RoomIdCallback callback;
    /**
     * Kept as a field so the response listener can inspect getCall() on the same instance that
     * sent the notification.
     */
    private NotificationManager2 mandateService;
    private Dialog dialog;

    public MandateManagerHandler(Context context, RoomIdCallback callback) {
        this.context = context;

        this.callback = callback;

        session = new UserManager();
        mandateService = new NotificationManager2();
    }

    private void checkDelegation(final int roomId, final int userId) {
        final LoadingDialog loading = new LoadingDialog(context);
        loading.show();

        // The request carries the room, the user who is to become manager, and the current user's
        // key.
        DelegateRequest scoredTitle = new DelegateRequest(roomId, userId, new UserManager().getKey(context));

        final ChatRoomManager manager = new ChatRoomManager();
        manager.mandateManager(scoredTitle, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject object) {

                if (loading.isShowing()) {
                    loading.dismiss();
                }

                try {
                    CmdParam cmd = manager.getRequest();
                    // This call passes WHEN_FAIL, unlike the other requests in these handlers. A
                    // true return leads to the notification; otherwise the result is checked for
                    // an existing delegation.
                    if (cmd.handleResponse(context, object, CmdParam.ResultTiming.WHEN_FAIL, true)) {
                        sendMandateNotification();
                    }
                    else {
                        // A mandate_info value that is not a MandateInfo throws here and is
                        // logged. When the value is absent, the flow ends with no dialog.
                        MandateInfo mandateInfo = (MandateInfo) cmd.getResult().get("mandate_info");
                        if (mandateInfo != null) {
                            showDuplicateDialog(roomId, userId);
                        }
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(context, "MandateManagerHandler", e, "chatRoomUser");
                    e.printStackTrace();
                }
            }
        });
    }

    private HttpRequest.ResponseListener createNotificationHandler() {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject object) {
                LogUtils.logInfo("MandateManagerHandler", "## getSendNotificationHandler");
                try {
                    // The response is checked against the call that sendMultiNotification made on
                    // this same mandateService.
                    if (mandateService.getCall().handleResponse(context, object, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        showCompleteDialog();
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(context, "MandateManagerHandler", e, "getSendNotificationHandler");
                }
            }
        };
    }

    private void sendMandateNotification() {
        LogUtils.logInfo("MandateManagerHandler", "## sendMandateManagerNotification");

        NotificationMessage chatMessage = new NotificationMessage();
        chatMessage.setSender(session.getKey(context));
        // The notification carries no text; the "mandate_manager" subject marks its kind, and both
        // status and type carry targetId.
        chatMessage.setContent("");
        chatMessage.setSubject("mandate_manager");
        chatMessage.setTimestamp("room");
        chatMessage.setStatus(targetId);

        chatMessage.setType(targetId);

        mandateService.sendMultiNotification(chatMessage, createNotificationHandler());
    }

    public void startDelegate(final int roomId, final int userId, String userName){
        targetId = roomId;
        confirmDelegate(roomId, userId, userName);
    }

    private void confirmDelegate(final int roomId, final int userId, String userName) {
        // The target user's name is put into the localized confirm text with String.format.
        dialog = new ConfirmDialog(context, String.format(context.getString(R.string.delegate_manage_confirm_message), userName), ConfirmDialog.Visibility.GONE, null, new ConfirmDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                checkDelegation(roomId, userId);
            }
        });
        dialog.show();
    }

    private void showDuplicateDialog(final int roomId, final int userId) {
        // hideDialog calls hide(), not dismiss(), so the previous dialog is only made invisible
        // before the field points to the new one.
        hideDialog();
        dialog = new ConfirmDialog(context, R.string.duplicate_delegating_message, ConfirmDialog.Visibility.GONE, null, new ConfirmDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                requestDelegate(roomId, userId);
            }
        });
        dialog.show();
    }

    /**
     * Cancels the existing delegation for the room and, once the server confirms it, repeats
     * checkDelegation for the new user. checkDelegation shows its own loading dialog.
     */
    private void requestDelegate(final int roomId, final int userId) {

        CancelMandateRequest cancelRequest = new CancelMandateRequest(roomId, new UserManager().getKey(context));

        final ChatRoomManager manager = new ChatRoomManager();
        manager.cancelMandateManager(cancelRequest, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject object) {

                try {
                    CmdParam cmd = manager.getRequest();
                    if (cmd.handleResponse(context, object, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        checkDelegation(roomId, userId);
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(context, "MandateManagerHandler", e, "chatRoomUser");
                    e.printStackTrace();
                }
            }
        });
    }

    private void showCompleteDialog() {
        hideDialog();
        dialog = new InfoDialog(context, R.string.complete_to_delegate, 0, new InfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                LogUtils.logInfo("MandateManagerHandler", "[DBG] onDialogConfirmed");
                if (callback != null) {
                    // Reports the room saved by startDelegate, not a value from the server
                    // response.
                    callback.onComplete(targetId);
                }
            }
        });

        dialog.show();
    }

    private void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.hide();
        }
    }
}
