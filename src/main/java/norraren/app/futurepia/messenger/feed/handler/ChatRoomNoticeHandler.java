/*
 * Loads, registers and unregisters a chat room's notice feed through FeedManager and reports each
 * result to the FeedItemListener given at construction. fetchNoticeFeed asks for at most one
 * notice and reports it with code 100, or code 101 with null when none comes back. startRegister
 * and startUnRegister send the change under a loading dialog and toast the outcome. On success
 * they call onFeedRemoved or onFeedLiked with the room and feed indices. Each request builds its
 * own FeedManager and reads the outcome from that instance's getLastRequest().
 */
package norraren.app.futurepia.messenger.feed.handler;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomJoinInfo;
import norraren.app.futurepia.messenger.feed.info.RegisterNoticeRequest;
import norraren.app.futurepia.messenger.feed.info.UnregisterNoticeRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.model2.Deal;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ChatRoomNoticeHandler {
    private String tag = "ChatRoomNoticeHandler";
    private Context context;
    /**
     * May be null; each callback checks it before use.
     */
    private FeedItemListener listener;

    public ChatRoomNoticeHandler(Context context, FeedItemListener feedItemListener) {
        this.context = context;
        this.listener = feedItemListener;
    }

    /**
     * A zero or negative index returns at once, with no request and no listener call, not even the
     * 101 code.
     */
    private void requestNoticeFeed(final int chatIdx) {
        if(chatIdx<=0) return;

        ChatRoomJoinInfo req = new ChatRoomJoinInfo();
        UserManager userManager = new UserManager();
        // Fields are filled as the request type names them. The session key goes into name and the
        // room index, as text, into imageUrl, so room 42 becomes "42". Count and limit are 1 and
        // level is 0.
        req.setName(userManager.getKey(context));
        req.setImageUrl(String.valueOf(chatIdx));
        req.setCount(1);
        req.setLimit(1);
        req.setLevel(0);
        final FeedManager feedManager = new FeedManager();
        feedManager.getNoticeFeed(req, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Stays false on server failure, an empty list or an exception before the flag is
                // set, so each of those ends in the 101 call below.
                boolean isDataExist = false;

                try {
                    CmdParam cmd = feedManager.getLastRequest();
                    if(cmd.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // If "feeds" is missing, the list is null and size() throws; the catch
                        // logs it and the 101 code follows.
                        List<Deal> list = (List<Deal>)cmd.getResult().get("feeds");
                        LogUtils.logDebug(tag, "[ABC] getNoticeFeed : feeds.size = " + list.size());
                        if(list.size() > 0) {
                            // a notice was found, even if the listener fails below
                            isDataExist = true;
                            if (listener != null) {
                                // Only the first feed is passed, with code 100.
                                listener.onFeedEdited(chatIdx, 100, list.get(0));
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(context, tag, e, "Notice");
                }

                if (!isDataExist ) {
                    if(listener!=null)
                        listener.onFeedEdited(chatIdx, 101, null);

                }
            }
        });
    }


    /**
     * No index checks here: the dialog always shows, and the request carries the room index, feed
     * index and session key.
     */
    private void registerNotice(int chatRoomIdx, final int feedIdx) {
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();

        RegisterNoticeRequest request = new RegisterNoticeRequest(
                chatRoomIdx,
                feedIdx,
                new UserManager().getKey(context));
        final FeedManager feedManager = new FeedManager();
        feedManager.registerNotice(request, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if(dialog.isShowing())
                    dialog.dismiss();

                try {
                    CmdParam cmd = feedManager.getLastRequest();
                    if(cmd.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        AppUtils.showToast(context, context.getString(R.string.complete_to_register_notice));
                        // A successful registration is reported through onFeedRemoved.
                        if(listener!=null)
                            listener.onFeedRemoved(chatRoomIdx,feedIdx);
                    } else {
                        // On failure the server's own message is shown, or the generic
                        // unknown-error text when getMessage returns null.
                        String msg = cmd.getMessage(response);
                        if(msg != null)
                            AppUtils.showToast(context, msg);
                        else
                            AppUtils.showToast(context, context.getString(R.string.common_unknown_error));
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(context, tag, e, "registerNotice");
                }
            }
        });
    }

    private void unregisterNotice(final int chatRoomIdx, final int feedIdx) {
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        UnregisterNoticeRequest request = new UnregisterNoticeRequest(
                chatRoomIdx,
                feedIdx,
                new UserManager().getKey(context));
        final FeedManager feedManager = new FeedManager();
        feedManager.removeNotice(request, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if(dialog.isShowing())
                    dialog.dismiss();

                try {
                    CmdParam cmd = feedManager.getLastRequest();
                    if(cmd.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        AppUtils.showToast(context, context.getString(R.string.complete_to_unregister_notice));
                        // A successful unregistration is reported through onFeedLiked; failures
                        // are toasted the same way as in registerNotice.
                        if(listener!=null)
                            listener.onFeedLiked(chatRoomIdx,feedIdx);

                    } else {
                        String msg = cmd.getMessage(response);
                        if(msg != null)
                            AppUtils.showToast(context, msg);
                        else
                            AppUtils.showToast(context, context.getString(R.string.common_unknown_error));
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(context, tag, e, "registerNotice");
                }
            }
        });
    }

    /**
     * Public entry point only; requestNoticeFeed handles the zero and negative index case.
     */
    public void fetchNoticeFeed(int chatIdx) {
        requestNoticeFeed(chatIdx);
    }

    public void startRegister(int chatRoomIdx, int feedIdx) {

        LogUtils.logDebug(tag, "[ABC] startRegister : chatRoomIdx = " + chatRoomIdx + ", feedIdx = " + feedIdx);
        registerNotice(chatRoomIdx, feedIdx);
    }

    public void startUnRegister(int chatRoomIdx, int feedIdx) {

        LogUtils.logDebug(tag, "[ABC] startUnRegister : chatRoomIdx = " + chatRoomIdx + ", feedIdx = " + feedIdx);
        unregisterNotice(chatRoomIdx, feedIdx);
    }

}
