/*
 * Sends a bet on one feed in a chat room and hands the returned feed to the Listener given at
 * construction. requestBettingFeed shows a loading dialog and sends the request through a new
 * FeedManager. When the response handler reports success, it passes the "feed_info" result to
 * onFeedLoaded; errors end in a toast.
 */
package norraren.app.futurepia.messenger.feed.handler;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.BettingFeedRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class BettingFeedHandler {
    private String tag = "BettingFeedHandler";
    private Context context;
    private Listener listener;

    public BettingFeedHandler(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void requestBettingFeed(int chatIdx, int feedIdx) {
        UserManager userManager = new UserManager();

        // The request carries the stored session key and the stored pw crypto value together with the
        // feed index and the amount (the caller passes them in that order).
        BettingFeedRequest bettingFeedRequest = new BettingFeedRequest(
                userManager.getKey(context),
                chatIdx,
                feedIdx,
                userManager.getPwCrypto(context)
        );

        // The dialog opens before the request and is dismissed first thing in the response,
        // whatever the outcome.
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();

        final FeedManager feedManager = new FeedManager();
        feedManager.feedBet(bettingFeedRequest, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if(dialog.isShowing())
                    dialog.dismiss();

                try {
                    // The outcome is read from the same FeedManager instance that sent this bet.
                    CmdParam cmd = feedManager.getLastRequest();
                    if(cmd.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // The result is cast to MessageDetail. A different type throws
                        // ClassCastException, and a null listener throws here too; both end in the
                        // catch below instead of a listener call.
                        MessageDetail item = (MessageDetail) cmd.getResult().get("feed_info");
                        listener.onFeedLoaded(item);
                    }
                } catch (Exception e) {
                    LogUtils.logDebug(tag, e.getMessage());
                    // JSON failures show a debug toast with the exception text, and any other
                    // exception shows the general connect-error toast. Both cases log the message
                    // first.
                    if(e instanceof JSONException) {
                        String msg = context.getString(R.string.common_json_error) + "\nBettingFeedHandler\n" + e.getMessage();
                        AppUtils.showDebugToast(context, msg);
                    } else
                        AppUtils.showToast(context, context.getString(R.string.common_connect_error) + "\nBettingFeedHandler");
                }
            }
        });
    }

    public interface Listener {
        void onFeedLoaded(MessageDetail item);
    }
}
