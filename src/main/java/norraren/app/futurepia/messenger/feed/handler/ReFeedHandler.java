/*
 * Refeeds a feed or edits an existing refeed after a confirmation dialog. showRefeedDialog first
 * classifies the feed by owner and refuses with a toast when it is the user's own. Otherwise it
 * names the writer in a confirm dialog whose confirm button calls sendRefeed. showModifyDialog
 * confirms and calls sendModifyFeed. Both requests send the user key, the getPwCrypto value, the
 * feed's tags as an escaped JSON array, getDescription3 and getPageIndex. On success they show a
 * toast and pass the new feed_idx and feed_link to ReFeedListener along with the original feed
 * index.
 */
package norraren.app.futurepia.messenger.feed.handler;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomDisplay;
import norraren.app.futurepia.messenger.feed.info.ChatRoomEvent;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ReFeedHandler {
    private Context context;
    private ReFeedListener listener;

    public interface ReFeedListener {
        /**
         * parentIndex is the feed_idx from the response and itemPosition the feed index of the
         * detail that was refeeded or edited.
         */
        void onReFeedDone(int parentIndex, int itemPosition, String feedUrl);
    }

    public ReFeedHandler(Context context, ReFeedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * When getUpvotes is positive, getDownvotes is taken as the owner to compare, otherwise
     * getOwnerIdx. A match with the current user gives the my ordinal, anything else success. The
     * user index is parsed with Integer.valueOf, which throws on non-numeric text.
     */
    private int resolveRefeedType(MessageDetail detail) {
        int currentUserIdx = Integer.valueOf(new UserManager().getUserIdx(context));
        int ownerIdx = (detail.getUpvotes() > 0) ? detail.getDownvotes() : detail.getOwnerIdx();
        boolean isOwnFeed = ownerIdx == currentUserIdx;
        return (isOwnFeed ? FeedTypes.OwnerType.my : FeedTypes.OwnerType.success).ordinal();
    }

    /**
     * Builds a ChatRoomEvent: type is the user key, time the feed index, actor the getPwCrypto
     * value, extra getDescription3, count getPageIndex.
     */
    private void sendModifyFeed(MessageDetail detail) {
        ChatRoomEvent event = new ChatRoomEvent();
        UserManager userManager = new UserManager();
        event.setType(userManager.getKey(context));
        event.setTime(detail.getFeedIdx());
        event.setActor(userManager.getPwCrypto(context));
        event.setExtra(detail.getDescription3());
        event.setCount(detail.getPageIndex());

        JSONArray tagArray = new JSONArray();
        List<String> tags = detail.getTags();

        // Each tag goes through escapeHtml with <BR> before entering the array; an empty tag list
        // sends [].
        for (int i = 0; i < tags.size(); i++)
            tagArray.put(AppUtils.escapeHtml(tags.get(i), "<BR>"));

        event.setTarget(tagArray.toString()); // refeed tag

        FeedManager feedManager = new FeedManager();
        // Unlike sendRefeed, this request carries getFeedIdx directly, with no getUpvotes
        // substitution.
        feedManager.modifyReFeed(event, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmdParam = feedManager.getLastRequest();
                    if (cmdParam.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap params = cmdParam.getResult();
                        AppUtils.showToast(context, context.getString(R.string.refeed_complete_modify_refeed));

                        if (listener != null) {
                            listener.onReFeedDone((Integer) params.get("feed_idx"), detail.getFeedIdx(), (String) params.get("feed_link"));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(context, "modifyReFeedHandler", e, "modifyReFeed");
                }
            }
        });
    }

    private void sendRefeed(MessageDetail detail) {
        ChatRoomDisplay feed = new ChatRoomDisplay();
        // A non-zero getUpvotes replaces the feed's own index: upvotes 0 with feedIdx 42 sends 42,
        // while upvotes 17 sends 17. The same value fills both userId and count.
        int feedIdx = (detail.getUpvotes() == 0) ? detail.getFeedIdx() : detail.getUpvotes();
        feed.setUserId(feedIdx);
        feed.setCount(feedIdx);

        UserManager userManager = new UserManager();
        feed.setImageUrl(userManager.getPwCrypto(context));

        feed.setName(userManager.getKey(context));

        JSONArray tagArray = new JSONArray();
        List<String> tags = detail.getTags();

        for (int i = 0; i < tags.size(); i++)
            tagArray.put(AppUtils.escapeHtml(tags.get(i), "<BR>"));

        feed.setDescription(tagArray.toString()); // refeed tag
        feed.setUrl(detail.getDescription3());
        feed.setRank(detail.getPageIndex());

        FeedManager feedManager = new FeedManager();
        feedManager.refeed(feed, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmdParam = feedManager.getLastRequest();
                    if (cmdParam.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap params = cmdParam.getResult();
                        AppUtils.showToast(context, context.getString(R.string.refeed_complete_to_refeed));

                        if (listener != null) {
                            listener.onReFeedDone((Integer) params.get("feed_idx"), detail.getFeedIdx(), (String) params.get("feed_link"));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(context, "ReFeedHandler", e, "reFeed");
                }
            }
        });
    }

    public void showModifyDialog(MessageDetail detail) {
        // A null detail is ignored without feedback.
        if (detail == null)
            return;

        ConfirmDialog confirmDialog = new ConfirmDialog(context, R.string.re_feed_bottom_sheet_do_modify, null, new ConfirmDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                sendModifyFeed(detail);
            }
        });
        confirmDialog.setButtonLabels(R.string.common_cancel, R.string.common_confirm);
        confirmDialog.show();
    }

    public void showRefeedDialog(final MessageDetail detail) {
        int ownerType = resolveRefeedType(detail);

        // The user's own feed cannot be refeeded; the toast explains and no dialog opens.
        if (ownerType == FeedTypes.OwnerType.my.ordinal()) {
            AppUtils.showToast(context, context.getString(R.string.refeed_own_feed_not_refeed));
            return;
        }

        if (ownerType == FeedTypes.OwnerType.other.ordinal()) {
            AppUtils.showToast(context, context.getString(R.string.refeed_own_refeed_not_refeed));
            return;
        }

        // The name shown follows the same getUpvotes test as sendRefeed: the writer name when it
        // is 0, getLocale otherwise.
        String userName = (detail.getUpvotes() == 0) ? detail.getWriterName() : detail.getLocale();
        String text = context.getString(R.string.refeed_confirm_dialog_content_1, userName);
        ConfirmDialog confirmDialog = new ConfirmDialog(context, text, null, new ConfirmDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                sendRefeed(detail);
            }
        });
        confirmDialog.setButtonLabels(R.string.common_cancel, R.string.refeed_do_refeed);
        confirmDialog.show();
    }
}
