/*
 * Switches a feed to private after asking the user for a reason. requestSwitch stores the two
 * indices in fields, then opens an input dialog. When the user submits text, registerNotice sends
 * those stored indices, the private flag and the reason to ChatRoomManager. A loading dialog
 * covers the request, and on success a toast is shown and the FeedActionListener is told which
 * feed changed. Because the indices live in fields, a second requestSwitch before the first dialog
 * is answered replaces them.
 */
package norraren.app.futurepia.messenger.feed.handler;

import android.content.Context;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.dialog.InputDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.ImageLayout;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class FeedPrivacyHandler {
    private Context context;
    private FeedActionListener listener;
    private int feedIndex;
    private int parentIndex;
    private String tag = "ChatRoomNoticeHandler";

    private enum FeedVisibility {
        private_feed, public_feed
    }

    public FeedPrivacyHandler(Context context, FeedActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The reason is capped at 100 characters by the length filter; the indices are read from the
     * fields when input arrives, not when the dialog opens.
     */
    private void showVisibilityDialog() {
        InputDialog inputDialog = new InputDialog(context, R.string.switch_to_private_reason, R.string.max_100_character, null, new InputDialog.InputListener() {
            @Override
            public void onInput(String reason) {
                registerNotice(feedIndex, parentIndex, FeedVisibility.private_feed.ordinal(), reason);
            }
        });
        inputDialog.applyLengthFilter(100);
        inputDialog.show();
    }

    /**
     * Packs the request into an ImageLayout: position holds the feed index, width the parent
     * index, height the visibility ordinal (0 for private_feed) and alt the user's key.
     */
    private void registerNotice(int feedIdx, int parentIdx, int feedPrivate, String reason) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();

        ImageLayout imageLayout = new ImageLayout();
        imageLayout.setPosition(feedIdx);
        imageLayout.setWidth(parentIdx);
        imageLayout.setHeight(feedPrivate);
        imageLayout.setCaption(reason); // caption
        imageLayout.setAlt(new UserManager().getKey(context));

        ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.updateFeedPrivate(imageLayout, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The loading dialog is dismissed before parsing, so it closes on success, failure
                // and exceptions alike.
                if (dialog.isShowing())
                    dialog.dismiss();

                try {
                    CmdParam cmdParam = chatRoomManager.getRequest();
                    if (cmdParam.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        AppUtils.showToast(context, context.getString(R.string.switch_to_private_result));

                        if (listener != null)
                            listener.onFeedAction(feedIdx, parentIdx);
                    } else {
                        // Prefers the server's own message for the failure toast and falls back to
                        // a generic error text when there is none.
                        String message = cmdParam.getMessage(response);

                        if (message != null)
                            AppUtils.showToast(context, message);
                        else
                            AppUtils.showToast(context, context.getString(R.string.common_unknown_error));
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(context, tag, e, "registerNotice");
                }
            }
        });
    }

    public void requestSwitch(int adapterPosition, int feedIndex) {
        // The first argument is stored as feedIndex and the second as parentIndex, and that is the
        // order registerNotice sends them in.
        this.feedIndex = adapterPosition;
        this.parentIndex = feedIndex;

        showVisibilityDialog();
    }

}
