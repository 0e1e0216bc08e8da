/*
 * Drives blocking and unblocking of chat room members. confirmBlock asks first and, if the right
 * button is pressed, sends the selected ids to registerBlockUser; blockMembers skips the question
 * and sends them straight to removeBlockUser. Both requests keep a loading dialog up until the
 * response arrives, then check the result through the manager's CmdParam. On success
 * showBlockResult opens an info dialog, and confirming it reports the room id to the
 * RoomIdCallback. A successful block also sends one push command per id, while errors during
 * response handling are only logged.
 */
package norraren.app.futurepia.messenger.chatroom.action;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.handler.MqttPushService;
import norraren.app.futurepia.messenger.chatroom2.ChatMessage;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.IndexedIdList;
import norraren.app.futurepia.messenger.network.api.request.TaggedIdList;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class BlockMemberHandler {

    private Context context;
    /**
     * Told the room id when the user confirms the result dialog; may be null, in which case
     * nothing is reported.
     */
    private RoomIdCallback listener;

    public BlockMemberHandler(Context context, RoomIdCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Collects getMessageId from each selected entry and sends the ids to registerBlockUser in an
     * IndexedIdList with the room id and the stored user key.
     */
    private void blockUsers(int roomId, ArrayList<ChatMessage> users) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();

        // The callback captures this same list, so the ids that were sent are the ones that get
        // push commands after success.
        ArrayList<Integer> list = new ArrayList<>();
        for (ChatMessage user : users)
            list.add(user.getMessageId());

        UserManager userManager = new UserManager();
        IndexedIdList indexedIdList = new IndexedIdList(roomId, list, userManager.getKey(context));
        ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.registerBlockUser(indexedIdList, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Closed before the result is checked, so the dialog goes away on failure and on
                // exceptions as well.
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();

                try {
                    // The result is read back from the same ChatRoomManager that sent the request,
                    // which is why each call makes its own manager.
                    CmdParam cmdParam = chatRoomManager.getRequest();
                    // Only a successful result goes on to the dialog and pushes; any other result
                    // ends here with no further action in this method.
                    if (cmdParam.handleResponse(context, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // false picks the block wording, the red highlight and the red confirm
                        // button.
                        showBlockResult(roomId, false);

                        // notify every blocked user in the room
                        for (int blockedUserId : list)
                            MqttPushService.sendPushCommandWithArg(context, 13, roomId, blockedUserId);
                    }
                } catch (Exception e) {
                    // Failures while handling the response are logged only; no dialog is shown and
                    // the listener is not called.
                    LogUtils.logConnectError(context, "BlockMemberHandler", e, "registerBlockUser");
                }
            }
        });
    }

    /**
     * Works like blockUsers but wraps the ids in a TaggedIdList, calls removeBlockUser and sends
     * no push commands.
     */
    private void unblockUsers(int roomId, ArrayList<ChatMessage> users) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();

        ArrayList<Integer> list = new ArrayList<>();
        for (ChatMessage user : users)
            list.add(user.getMessageId());

        UserManager userManager = new UserManager();
        TaggedIdList taggedIdList = new TaggedIdList(roomId, list, userManager.getKey(context));
        ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.removeBlockUser(taggedIdList, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();

                try {
                    CmdParam cmdParam = chatRoomManager.getRequest();
                    if (cmdParam.handleResponse(context, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // true picks the plain unblock message with default button styling.
                        showBlockResult(roomId, true);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(context, "BlockMemberHandler", e, "removeBlockUser");
                }
            }
        });
    }

    /**
     * For an unblock the text is a plain string. For a block it is a SpannableString with the span
     * phrase colored; for example, if the phrase starts at index 4 and is 3 characters long,
     * characters 4 to 6 are colored.
     */
    private void showBlockResult(int roomId, boolean unblock) {
        CharSequence message = null;
        if (unblock) {
            message = context.getString(R.string.unblock_member_message);
        } else {
            String text = context.getString(R.string.complete_to_block_member);
            SpannableString sp = new SpannableString(text);

            String span = context.getString(R.string.complete_to_block_member_span);
            int idx = text.indexOf(span);
            // indexOf gives -1 when the phrase is not in the text, for example in a translation
            // that lacks it; the text then stays uncolored instead of getting an invalid span
            // range.
            if (idx > -1) {
                sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.c_fb2942)), idx, idx + span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            message = sp;
        }

        // The room id is reported only when the user confirms this dialog, not as soon as the
        // request succeeds.
        InfoDialog infoDialog = new InfoDialog(context, message, 0, new InfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (listener != null)
                    listener.onComplete(roomId);
            }
        });

        // Only the block result gets the red confirm button.
        if (!unblock)
            infoDialog.setConfirmBackground(context.getResources().getDrawable(R.color.c_fb2942));

        infoDialog.show();
    }

    /**
     * A null or empty selection shows a toast and sends nothing. Otherwise the request starts only
     * from the dialog's right button, and cancelling does nothing here.
     */
    public void confirmBlock(int roomId, ArrayList<ChatMessage> users) {
        if (users == null || users.isEmpty()) {
            AppUtils.showToast(context, context.getString(R.string.common_no_selected_data));
            return;
        }

        String text = context.getString(R.string.ask_whether_block_member);
        SpannableString sp = new SpannableString(text);

        String span = context.getString(R.string.ask_whether_block_member_span);
        int idx = text.indexOf(span);
        if (idx > -1) {
            sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.c_fb2942)), idx, idx + span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The callback holds the users list object itself, so the list's contents at the moment of
        // the click are what get sent.
        ConfirmDialog confirmDialog = new ConfirmDialog(context, sp, null, new ConfirmDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                blockUsers(roomId, users);
            }
        });

        // The left button is cancel and the right button is block, matching the RightClickListener
        // above.
        confirmDialog.setButtonLabels(R.string.common_cancel, R.string.block_member);
        confirmDialog.setButtonBackgrounds(context.getResources().getDrawable(R.color.Color_04), context.getResources().getDrawable(R.color.c_fb2942));
        confirmDialog.show();
    }

    /**
     * Applies the same empty check as confirmBlock but asks no question and goes directly to
     * unblockUsers, which is the removeBlockUser request.
     */
    public void blockMembers(int roomId, ArrayList<ChatMessage> users) {
        if (users != null && !users.isEmpty())
            unblockUsers(roomId, users);
        else
            AppUtils.showToast(context, context.getString(R.string.common_no_selected_data));
    }
}
