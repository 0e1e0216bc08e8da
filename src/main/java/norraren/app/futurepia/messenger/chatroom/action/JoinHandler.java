/*
 * Runs the join flow for one chat room. handleJoinClick either shows an info dialog right away,
 * when the user's application is still pending, or shows a confirm dialog whose right button calls
 * joinRoom. joinRoom sends the join request through ChatRoomManager, maps the server's "result"
 * string to JoinResult, and passes it to createResultDialog. Confirming that result dialog hands
 * the room id and a result string to the JoinCallback. The dialog field always holds the latest
 * dialog, and each step returns early with a log entry when the context is not an Activity.
 */
package norraren.app.futurepia.messenger.chatroom.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.JoinChatRoomParams;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class JoinHandler {

    /**
     * The constant names must match the server's "result" strings, because joinRoom maps them with
     * valueOf. Only join and wait reach the callback as text; duplicate is set locally for a
     * pending application.
     */
    private enum JoinResult {
        join, wait, duplicate
    }

    private ChatRoomDetails chatRoom;
    private Context context;

    private Dialog dialog;

    private JoinCallback callback;

    /**
     * getMaxMembers() is the value this class sends to the server as the room id and passes to the
     * callback, so it must be positive. A null room or a value of 0 or less fails here rather than
     * later.
     */
    public JoinHandler(Context context, ChatRoomDetails chatRoom, JoinCallback callback) {
        this.context = context;
        Objects.requireNonNull(chatRoom, "chat room data is null");
        if (chatRoom.getMaxMembers() <= 0){
            throw new IllegalArgumentException("chat room idx is invalid.");
        }
        this.chatRoom = chatRoom;
        this.callback = callback;
    }

    /**
     * Public so the owner of this handler can close the current confirm or result dialog. It does
     * nothing when no dialog was created or the dialog is already hidden.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void handleJoinClick(){

        // A null context passes this check; only a context that is not an Activity aborts the
        // flow.
        if (context != null && !(context instanceof Activity)) {
            LogUtils.logInfo("JoinHandler", "## createJoinDialog invalid context");
            return;
        }

        if (chatRoom == null) {
            LogUtils.logInfo("JoinHandler", "## createJoinDialog chatRoomInfo null");
            if (context != null)
                AppUtils.showToast(context.getApplicationContext(), context.getString(R.string.common_json_error));
            return;
        }

        LogUtils.logInfo("JoinHandler", "[DBG] join : " + chatRoom.getSenderKind().name());

        JoinResult joinResult;

        // 가입신청중을 신규로 가입하려는 경우
        if (chatRoom.getSenderKind() == FeedTypes.JoinState.wait) {
            // No request is sent in this case. The info dialog tells the user approval is pending,
            // and its confirm reports an empty result string.
            joinResult = JoinResult.duplicate;
            createResultDialog(joinResult);
        }
        else {
            createJoinDialog();
        }
    }

    private void createJoinDialog() {
        boolean bError = false;

        if (context != null && !(context instanceof Activity)) {
            bError = true;
            LogUtils.logInfo("JoinHandler", "## createJoinDialog invalid context");
        }
        else if (chatRoom == null) {
            bError = true;
            LogUtils.logInfo("JoinHandler", "## createJoinDialog chatRoomInfo null");
        }

        if (bError) {
            return;
        }

        // Showing a dialog on a finishing Activity fails in Android's window manager, so the flow
        // stops quietly instead.
        if (((Activity) context).isFinishing())
            return;

        // Only the message differs between the two cases; both confirm buttons call joinRoom. Any
        // visibility other than immediately gets the after-approval text.
        int dialogMsgId = chatRoom.getVisibility() == FeedTypes.PublishTiming.immediately
                ? R.string.whether_join_group_room_immediately
                : R.string.whether_join_group_room_after_approval;

        // Only a right-button listener is passed. Everything that follows, including the network
        // call, starts from that button.
        dialog = new ConfirmDialog(context, dialogMsgId, ConfirmDialog.Visibility.GONE, null, new ConfirmDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                joinRoom();
            }
        });

        dialog.show();
    }

    private void createResultDialog(final JoinResult result) {
        boolean bError = false;

        if (context != null && !(context instanceof Activity)) {
            bError = true;
            LogUtils.logInfo("JoinHandler", "## createResultDialog invalid context");
        }
        else if (chatRoom == null) {
            bError = true;
            LogUtils.logInfo("JoinHandler", "## createResultDialog chatRoomInfo null");
        }

        if (bError) {
            return;
        }

        // Closes the confirm dialog before the field is overwritten; otherwise it would stay on
        // screen with no reference left to dismiss it.
        dismissDialog();

        int textId;
        // For example, a server result of "wait" becomes JoinResult.wait and selects
        // complete_to_join_after_approval.
        switch (result) {
            case join:
                textId = R.string.complete_to_join;
                break;
            case wait:
                textId = R.string.complete_to_join_after_approval;
                break;
            case duplicate:
                textId = R.string.wait_approval_to_join_group;
                break;
            default:
                throw new IllegalArgumentException("group type is invalid");
        }

        if (((Activity) context).isFinishing())
            return;

        dialog = new InfoDialog(context, textId, 0, new InfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                LogUtils.logInfo("JoinHandler", "[DBG] join onDialogConfirmed : " + result.name());

                // The caller receives "join" or "wait". For the duplicate case it receives the
                // empty string, which marks an application that was already pending.
                String joinResult = "";
                if (result == JoinResult.join || result == JoinResult.wait)
                    joinResult = result.name();

                if (callback != null) {
                    callback.onResult(chatRoom.getMaxMembers(), joinResult);
                }
            }
        });

        dialog.show();
    }

    private void joinRoom() {
        if (context != null && !(context instanceof Activity)) {
            LogUtils.logInfo("JoinHandler", "## join invalid context");
            return;
        }

        if (chatRoom == null) {
            LogUtils.logInfo("JoinHandler", "## join chatRoomInfo null");
            return;
        }

        // The loading dialog stays up until the response listener runs.
        final LoadingDialog loading = new LoadingDialog(context);
        loading.show();

        JoinChatRoomParams joinChatRoomParams = new JoinChatRoomParams();
        // The id goes out as a decimal string, so a value of 42 is sent as "42".
        joinChatRoomParams.setRoomId(String.valueOf(chatRoom.getMaxMembers()));
        joinChatRoomParams.setUserId(new UserManager().getKey(context));

        final ChatRoomManager manager = new ChatRoomManager();
        manager.joinChatRoom(joinChatRoomParams, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject object) {

                // Dismissed before parsing so the spinner closes even if the response later fails
                // to parse.
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }

                try {
                    CmdParam cmd = manager.getRequest();
                    if (cmd.handleResponse(context, object, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        String stateStr = (String) cmd.getResult().get("result");
                        LogUtils.logInfo("JoinHandler", "[DBG] stateStr [" + stateStr + "]");
                        // valueOf throws for null or for any string other than join, wait or
                        // duplicate. A cast failure on the line above throws too. In every such
                        // case the catch logs the error and no result dialog is shown.
                        JoinResult result = JoinResult.valueOf(stateStr);
                        createResultDialog(result);
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(context, "JoinHandler", e, "ChatRoomInfo");
                }
            }
        });
    }

}
