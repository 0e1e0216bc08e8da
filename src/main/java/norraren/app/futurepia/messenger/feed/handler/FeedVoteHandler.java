/*
 * Casts a vote on a feed for the current user and reports the outcome. vote shows its own loading
 * dialog and sends the user key and feed index through FeedManager. On success it reads the feed
 * details, new vote count and reward from the result for VoteListener.
 */
package norraren.app.futurepia.messenger.feed.handler;

import android.content.Context;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.network.feed.info.FeedVoteInfo;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.LogUtils;

public class FeedVoteHandler {
    private Context context;
    private VoteListener listener;
    private String tag = "VoteFeedHandler";

    public FeedVoteHandler(Context context, VoteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public interface VoteListener {
        void onVoted(MessageDetail detail, int updatedVotes, int reward);
    }

    public void vote(int feedIdx) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();

        UserManager userManager = new UserManager();
        FeedVoteInfo voteInfo = new FeedVoteInfo(userManager.getKey(context), feedIdx);

        FeedManager feedManager = new FeedManager();
        feedManager.voteFeed(voteInfo, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Closed before parsing so the dialog goes away on every response.
                if (dialog.isShowing())
                    dialog.dismiss();

                try {
                    CmdParam cmdParam = feedManager.getLastRequest();
                    // A refused response gives no callback; only success with all three values
                    // present reaches the listener.
                    if (cmdParam.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap params = cmdParam.getResult();
                        MessageDetail detail = (MessageDetail) params.get("feed_info"); // feed info
                        // Unboxing to int throws if vote_count or reward_amount is missing, and
                        // the catch below only logs, so the listener is not called in that case.
                        int updatedVotes = (Integer) params.get("vote_count"); // vote
                        int reward = (Integer) params.get("reward_amount");

                        if (listener != null) {
                            listener.onVoted(detail, updatedVotes, reward);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(context, tag, e, "VoteFeedHandler");
                }
            }
        });
    }
}
