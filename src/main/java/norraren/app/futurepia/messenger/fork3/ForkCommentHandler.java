/*
 * Sends fork reply requests (reload, edit, register, like) through a fresh ForkManager per call,
 * and turns each response into a ForkReplyCallback call or an adapter update. Each public method
 * builds a query carrying the user key from UserManager, may show the shared progress dialog, and
 * passes a ResponseListener from a matching private factory. That listener then reads the parsed
 * result from the same manager's getRequest(). One LoadingDialog serves every request, and every
 * handler dismisses it, so the first response to arrive closes it. Editing takes two steps: a
 * successful edit calls fetchForkReplies, and the reply list from that reload reaches
 * onForkReplyModified.
 */
package norraren.app.futurepia.messenger.fork3;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.fork.ForkDetailAdapter;
import norraren.app.futurepia.messenger.model.message.MessageRecord;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.park.fork.ForkManager;
import norraren.app.futurepia.messenger.fork.model.ForkFeedQuery;
import norraren.app.futurepia.messenger.fork.model.ForkSearchFilter;
import norraren.app.futurepia.messenger.fork.model.ForkKeywordQuery;
import norraren.app.futurepia.messenger.fork.model.ForkTitleQuery;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.AppUtils;

public class ForkCommentHandler {

    /**
     * Log tag, used only by the like handler's error path.
     */
    private String tag = "ForkCommentHandler";
    private Context context;
    /**
     * Created once in the constructor and shared by every request, so overlapping requests share
     * one show and dismiss state.
     */
    private LoadingDialog progressDialog;
    private ForkReplyCallback listener;

    /**
     * In each method, page is the tap page the caller supplied, not a reply page.
     */
    public interface ForkReplyCallback {
        void onForkReplyRegistered(ArrayList<MessageRecord> list, int page, int reply_count);
        void onForkReplyModified(ArrayList<MessageRecord> list, int page);
        void onForkReplyDeleted(ArrayList<MessageRecord> list, int page);
    }

    public ForkCommentHandler(Context context, ForkReplyCallback listener) {
        this.context = context;
        this.listener = listener;
        progressDialog = new LoadingDialog(context);
    }


    /**
     * Builds the handler for a reply-list reload: it dismisses the dialog, reads "fork_reply_list"
     * and routes the list by action, with page being the tap page from fetchForkReplies.
     */
    private ResponseListener createForkReplyListHandler(final ForkManager manager, final ForkAction action, final int page) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    // The manager that sent the request holds the CmdParam that parses this
                    // response, so the handler and the call must share one manager instance.
                    CmdParam param = manager.getRequest();
                    if (param.handleResponse(context, json, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ArrayList<MessageRecord> list = AppUtils.castList(param.getResult().get("fork_reply_list"), MessageRecord.class);
                        // WRITE falls through to the default branch, so a reload with WRITE fires
                        // no callback.
                        switch (action) {
                            case MODIFY:
                                listener.onForkReplyModified(list, page);
                                break;
                            case DELETE:
                                listener.onForkReplyDeleted(list, page);
                                break;
                            case WRITE:
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception lands here, including a failed cast of the result. Only
                    // JSONException gets the debug toast with its message; everything else shows
                    // the connect error toast.
                    if (e instanceof JSONException) {
                        String message = context.getString(R.string.common_json_error) + "\ngetForkReplyListByFamilyHandler\n" + e.getMessage();
                        AppUtils.showDebugToast(context, message);
                    } else {
                        AppUtils.showToast(context, context.getString(R.string.common_connect_error) + "\ngetForkReplyListByFamilyHandler");
                    }
                }
            }
        };
    }

    /**
     * Handler for an edit: on success it starts a second request to reload the list, so the
     * modified callback comes from that reload rather than from this response.
     */
    private ResponseListener createModifyReplyHandler(final ForkManager manager, final int replyPage, final int tapPage) {

        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    CmdParam param = manager.getRequest();
                    if (param.handleResponse(context, json, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // Reload the reply list so the edited reply is shown
                        fetchForkReplies(replyPage, tapPage, ForkAction.MODIFY);

                    }
                } catch (Exception e) {
                    if (e instanceof JSONException) {
                        String message = context.getString(R.string.common_json_error) + "\nmodifyForkReplyHandler\n" + e.getMessage();
                        AppUtils.showDebugToast(context, message);
                    } else {
                        AppUtils.showToast(context, context.getString(R.string.common_connect_error) + "\nmodifyForkReplyHandler");
                    }
                } finally {
                    // Dismissed in finally so the dialog closes on success and on failure alike;
                    // the reload started above does not show it again.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        };
    }


    /**
     * Handler for a new reply: passes the refreshed list, the caller's tap page and the server's
     * reply_count to onForkReplyRegistered.
     */
    private ResponseListener createRegisterReplyHandler(final ForkManager manager, final int page) {

        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    CmdParam param = manager.getRequest();
                    if (param.handleResponse(context, json, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap result = param.getResult();
                        ArrayList<MessageRecord> list = AppUtils.castList(result.get("fork_reply_list"), MessageRecord.class);
                        // The unboxing cast throws if reply_count is missing or is not an Integer.
                        // The catch then shows the connect error toast, and no callback fires.
                        int reply_count = (int) result.get("reply_count");

                        listener.onForkReplyRegistered(list, page, reply_count);
                    }
                } catch (Exception e) {
                    if (e instanceof JSONException) {
                        String message = context.getString(R.string.common_json_error) + "\nregisterForkReplyHandler\n" + e.getMessage();
                        AppUtils.showDebugToast(context, message);
                    } else {
                        AppUtils.showToast(context, context.getString(R.string.common_connect_error) + "\nregisterForkReplyHandler");
                    }
                } finally {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        };
    }


    /**
     * Handler for a like: updates the tapped row's counts through the RecyclerView's adapter and
     * confirms with an InfoDialog; failures are only logged, with no toast.
     */
    private ResponseListener createEventReplyLikeHandler(final RecyclerView recyclerView, final ForkManager manager, final int position) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    CmdParam param = manager.getRequest();
                    if (param.handleResponse(context, json, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap result = param.getResult();
                        int up = (int) result.get("up");
                        int my_up_count = (int) result.get("my_up_count");
                        // The cast requires the RecyclerView to hold a ForkDetailAdapter; any
                        // other adapter throws here, and the error is only logged.
                        ForkDetailAdapter adapter = (ForkDetailAdapter) recyclerView.getAdapter();
                        adapter.updateCounts(up, my_up_count, position);
                        InfoDialog infoDialog = new InfoDialog(context, context.getString(R.string.event_reply_like_success), 1, null);
                        infoDialog.show();
                    }
                } catch (Exception e) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    LogUtils.logConnectError(context, tag, e, "registerEventReplyHandler");
                }
            }
        };
    }

    /**
     * Reloads replies without showing the dialog; the callback receives the tap page, not the
     * reply page, as page.
     */
    public void fetchForkReplies(int replyPage, int tapPage, ForkAction action) {
        ForkFeedQuery queryParam = new ForkFeedQuery();
        queryParam.setUserName(new UserManager().getKey(context));
        queryParam.setReplyPage(replyPage);
        queryParam.setTapPage(tapPage);

        ForkManager manager = new ForkManager();
        manager.getForkReplyListByFamily(queryParam, createForkReplyListHandler(manager, action, tapPage));
    }

    /**
     * Shows the dialog only if it is not already up, then sends the edit. postID becomes the
     * reload's reply page and tapPage its tap page.
     */
    public void modifyForkReply(int postID, int memoPage, int tapPage, String memo) {

        ForkTitleQuery queryParam = new ForkTitleQuery();
        queryParam.setUserName(new UserManager().getKey(context));
        queryParam.setMemoPage(memoPage);
        queryParam.setMemo(memo);

        if (this.progressDialog != null && !this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }

        ForkManager manager = new ForkManager();
        manager.modifyForkReply(queryParam, createModifyReplyHandler(manager, postID, tapPage));
    }

    /**
     * position is the adapter row that updateCounts changes when the response arrives; the query
     * also carries the message type and the getPwCrypto value from UserManager.
     */
    public void likeEventReply(RecyclerView recyclerView, MessageRecord msg, int page, int position) {
        ForkKeywordQuery queryParam = new ForkKeywordQuery();
        queryParam.setUserName(new UserManager().getKey(context));
        queryParam.setPage(page);
        queryParam.setType(msg.getType());
        queryParam.setPwCrypto(new UserManager().getPwCrypto(context));

        // Shown with no null or isShowing check; the constructor always creates the dialog, so it
        // is non-null here.
        progressDialog.show();
        ForkManager manager = new ForkManager();
        manager.registerForkReplyUp(queryParam, createEventReplyLikeHandler(recyclerView, manager, position));
    }

    /**
     * Sends a new reply for page on site; tap_page is what onForkReplyRegistered later receives as
     * page.
     */
    public void registerForkReply(int page, int tap_page, String memo, String site) {
        ForkSearchFilter queryParam = new ForkSearchFilter();
        queryParam.setPage(page);
        queryParam.setSite(site);
        queryParam.setUserName(new UserManager().getKey(context));
        queryParam.setMemo(memo);
        queryParam.setTapPage(tap_page);

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        ForkManager manager = new ForkManager();
        manager.registerForkReply(queryParam, createRegisterReplyHandler(manager, tap_page));
    }


    /**
     * Selects which callback a reply-list reload fires; WRITE maps to none.
     */
    private enum ForkAction {
        WRITE, MODIFY, DELETE
    }

}
