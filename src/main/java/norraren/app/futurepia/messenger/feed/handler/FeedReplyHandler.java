/*
 * Writes, edits and deletes replies on a feed and hands refreshed reply lists back through
 * FeedReplyListener. A reply with a file goes from uploadFile to a background rotation and upload,
 * then to writeReply. writeReply posts the text with the uploaded file's id and the optional
 * location set through setLocation. modifyReply and deleteReply each send their change and, on
 * success, call getReplyFamily, which fetches the reply list and routes it to onReplyModified or
 * onReplyDeleted. One LoadingDialog created in the constructor is shared by all requests: the step
 * that starts a chain shows it and the last response dismisses it.
 */
package norraren.app.futurepia.messenger.feed.handler;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.model2.MediaGroup;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomLinks;
import norraren.app.futurepia.messenger.feed.info.ChatRoomReadState;
import norraren.app.futurepia.messenger.feed.info.ChatRoomSettings;
import norraren.app.futurepia.messenger.feed.info.ChatRoomStats;
import norraren.app.futurepia.messenger.feed.info.ChatRoomTriple;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class FeedReplyHandler {
    private Context context;
    private FeedReplyListener listener;
    /**
     * Shared across every request of this handler; the isShowing checks skip showing it again
     * while it is already visible.
     */
    private LoadingDialog progressDialog;

    private String tag = "BettingFeedHandler";
    /**
     * Location for the next written reply; null means none is sent, and writeReply's response
     * resets both to null so they apply to one reply only.
     */
    private String latitude = null;
    private String longitude = null;

    public FeedReplyHandler(Context context, FeedReplyListener listener) {
        this.context = context;
        this.listener = listener;
        this.progressDialog = new LoadingDialog(context);
    }

    public interface FeedReplyListener {
        void onReplyWritten(List<MediaGroup> replyList, int parent);
        void onReplyDeleted(List<MediaGroup> replyList, int replyIdx, int adapterPosition);
        void onReplyModified(List<MediaGroup> replyList, int replyIdx, int adapterPosition);
        void onRequestFailed();
    }

    private enum ReplyAction {
        WRITE, MODIFY, DELETE
    }

    public void setLocation(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * On success takes the server's unique_id for the uploaded file and chains into writeReply,
     * leaving the dialog up for that second request. On a refused response or any exception it
     * dismisses the dialog and calls onRequestFailed. JSON errors go to a debug toast with the
     * exception message, other errors to a normal connection-error toast.
     */
    private ResponseListener createUploadCallback(FeedManager feedManager, int feedIdx, String replyMsg, String imagePath, int replyIdx) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmdParam = feedManager.getLastRequest();
                    if (cmdParam.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap map = cmdParam.getResult();
                        String uniqueId = (String) map.get("unique_id");

                        // Only a path containing the app's package name is deleted after upload; a
                        // path without it is left in place.
                        if (imagePath.contains(context.getPackageName()))
                            AppUtils.deleteLocalFile(imagePath);

                        writeReply(feedIdx, replyIdx, uniqueId, replyMsg);
                    } else {
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        listener.onRequestFailed();
                    }
                } catch (Exception e) {
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    if (e instanceof JSONException) {
                        String text = context.getString(R.string.common_json_error) + "\nuploadReplyFile\n" + e.getMessage();
                        AppUtils.showDebugToast(context, text);
                    } else {
                        String text = context.getString(R.string.common_connect_error) + "\nuploadReplyFile";
                        AppUtils.showToast(context, text);
                    }

                    listener.onRequestFailed();
                }
            }
        };
    }

    /**
     * Does nothing when filePath is null or empty, so no reply is written from here; writeReply
     * itself accepts a null or empty uniqueId and then sends an empty array.
     */
    public void uploadFile(int feedIdx, String replyMsg, String filePath, String uri, String replyType, int replyIdx) {
        if (filePath != null && !filePath.isEmpty()) {
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();

            // Rotation and upload run off the calling thread; the callback later continues the
            // chain.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String imagePath = AppUtils.rotateImage(context, filePath);

                    // An empty result from rotateImage ends the attempt after closing the dialog,
                    // without notifying the listener.
                    if (imagePath.isEmpty()) {
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        return;
                    }

                    String userId = new UserManager().getKey(context);
                    ChatRoomLinks fileInfo = new ChatRoomLinks();
                    fileInfo.setFirst(userId);
                    fileInfo.setThird(replyType);

                    // Both branches store the rotated path; only non-image types also carry the
                    // uri as the fourth field.
                    if (replyType.equals("image")) {
                        fileInfo.setSecond(imagePath); // image path
                    } else {
                        fileInfo.setSecond(imagePath); // image path
                        fileInfo.setFourth(uri);
                    }

                    FeedManager feedManager = new FeedManager();
                    feedManager.uploadFeedReplyFile(fileInfo, createUploadCallback(feedManager, feedIdx, replyMsg, imagePath, replyIdx));
                }
            }).start();
        }
    }

    /**
     * Builds the reply in a ChatRoomSettings: name holds the feed index as text, owner the
     * message, notice the user key, and level the replyIdx, which onReplyWritten later receives as
     * its parent argument.
     */
    public void writeReply(int feedIdx, int replyIdx, String uniqueId, String replyMsg) {
        ChatRoomSettings settings = new ChatRoomSettings();
        settings.setName(String.valueOf(feedIdx));
        settings.setOwner(replyMsg);
        settings.setNotice(new UserManager().getKey(context));
        settings.setLevel(replyIdx);

        try {
            // The uniqueId is wrapped in brackets and parsed, so a value like 12 becomes the array
            // text [12]; a null or empty id, or text that does not parse, yields [].
            if (uniqueId != null && !uniqueId.isEmpty()) {
                String jsonStr = "[" + uniqueId + "]";
                JSONArray jsonArray = new JSONArray(jsonStr);
                settings.setImageUrl(jsonArray.toString()); // json string
            } else {
                settings.setImageUrl("[]");
            }
        } catch (Exception e) {
            settings.setImageUrl("[]");
        }

        settings.setSubtitle(latitude); // location = latitude
        settings.setHashtag(longitude); // location = longitude

        LogUtils.logDebug(tag, "[Kai] writeReply feedIdx = " + feedIdx + ", parent = " + replyIdx + ", uniqueId = " + uniqueId + ", msg = " + replyMsg);
        LogUtils.logDebug(tag, "[Kai] writeReply latitude = " + latitude + ", longitude = " + longitude);

        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();

        FeedManager feedManager = new FeedManager();
        feedManager.writeFeedReply(settings, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Location is cleared as soon as any response arrives, so a later reply does not
                // reuse it unless setLocation is called again.
                latitude = null;
                longitude = null;

                if (progressDialog != null)
                    progressDialog.dismiss();

                try {
                    CmdParam cmdParam = feedManager.getLastRequest();
                    // Only a successful response reaches the listener; a refused one ends here
                    // without any callback.
                    if (cmdParam.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap params = cmdParam.getResult();
                        // castList turns the feed_reply_list value into MediaGroup items for the
                        // listener.
                        List<MediaGroup> replies = AppUtils.castList(params.get("feed_reply_list"), MediaGroup.class);
                        listener.onReplyWritten(replies, replyIdx);
                    }
                } catch (Exception e) {
                    if (e instanceof JSONException) {
                        String text = context.getString(R.string.common_json_error) + "\nwriteReplyHandler\n" + e.getMessage();
                        AppUtils.showDebugToast(context, text);
                    } else {
                        String text = context.getString(R.string.common_connect_error) + "\nwriteReplyHandler";
                        AppUtils.showToast(context, text);
                    }
                }
            }
        });
    }

    /**
     * Fetches the reply list for one feed and reply index and dispatches it by action. It
     * dismisses the shared dialog first, closing the one shown by modifyReply or deleteReply.
     * WRITE has no case, so that action fetches the list but calls no listener.
     */
    public void getReplyFamily(int feedIdx, int replyIdx, ReplyAction action, int adapterPosition) {
        // Request fields: name is the user key, count the feed index, limit the reply index.
        ChatRoomStats chatRoomStats = new ChatRoomStats();
        chatRoomStats.setName(new UserManager().getKey(context));
        chatRoomStats.setCount(feedIdx);
        chatRoomStats.setLimit(replyIdx);

        FeedManager feedManager = new FeedManager();
        feedManager.getFeedReplyListByFamily(chatRoomStats, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null)
                    progressDialog.dismiss();

                try {
                    CmdParam cmdParam = feedManager.getLastRequest();
                    if (cmdParam.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap params = cmdParam.getResult();
                        List<MediaGroup> replies = AppUtils.castList(params.get("feed_reply_list"), MediaGroup.class);

                        switch (action) {
                            case MODIFY:
                                listener.onReplyModified(replies, replyIdx, adapterPosition);
                                break;
                            case DELETE:
                                listener.onReplyDeleted(replies, replyIdx, adapterPosition);
                                break;
                        }
                    }
                } catch (Exception e) {
                    if (e instanceof JSONException) {
                        String text = context.getString(R.string.common_json_error) + "\ngetReplyFamilyHandler\n" + e.getMessage();
                        AppUtils.showDebugToast(context, text);
                    } else {
                        String text = context.getString(R.string.common_connect_error) + "\ngetReplyFamilyHandler";
                        AppUtils.showToast(context, text);
                    }
                }
            }
        });
    }

    /**
     * Updates the reply identified by uniqueId, then on success refreshes through getReplyFamily
     * with MODIFY, keeping the dialog visible until that fetch answers; a refused response or an
     * exception dismisses it here.
     */
    public void modifyReply(int feedIdx, String uniqueId, int replyIdx, String modifyMsg, int adapterPosition) {
        ChatRoomTriple request = new ChatRoomTriple();
        request.setFirst(new UserManager().getKey(context));
        request.setSecond(uniqueId);
        request.setThird(modifyMsg);

        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();

        FeedManager feedManager = new FeedManager();
        feedManager.updateFeedReply(request, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmdParam = feedManager.getLastRequest();
                    if (cmdParam.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        getReplyFamily(feedIdx, replyIdx, ReplyAction.MODIFY, adapterPosition);
                    } else if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    if (e instanceof JSONException) {
                        String text = context.getString(R.string.common_json_error) + "\nmodifyReplyHandler\n" + e.getMessage();
                        AppUtils.showDebugToast(context, text);
                    } else {
                        String text = context.getString(R.string.common_connect_error) + "\nmodifyReplyHandler";
                        AppUtils.showToast(context, text);
                    }
                }
            }
        });
    }

    /**
     * Mirrors modifyReply for deletion: readCount carries the feed index and lastReadId the
     * reply's uniqueId, and success chains into getReplyFamily with DELETE.
     */
    public void deleteReply(int feedIdx, int replyIdx, String uniqueId, int adapterPosition) {
        ChatRoomReadState chatRoomReadState = new ChatRoomReadState();
        chatRoomReadState.setUserId(new UserManager().getKey(context));
        chatRoomReadState.setReadCount(feedIdx);
        chatRoomReadState.setLastReadId(uniqueId);

        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();

        FeedManager feedManager = new FeedManager();
        feedManager.deleteFeedReply(chatRoomReadState, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmdParam = feedManager.getLastRequest();
                    if (cmdParam.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        cmdParam.getResult();
                        getReplyFamily(feedIdx, replyIdx, ReplyAction.DELETE, adapterPosition);
                    } else if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    if (e instanceof JSONException) {
                        String text = context.getString(R.string.common_json_error) + "\ndeleteReplyHandler\n" + e.getMessage();
                        AppUtils.showDebugToast(context, text);
                    } else {
                        String text = context.getString(R.string.common_connect_error) + "\ndeleteReplyHandler";
                        AppUtils.showToast(context, text);
                    }
                }
            }
        });
    }

    /**
     * Lets callers drive the shared dialog directly; hiding calls dismiss without checking whether
     * it is showing.
     */
    public void showProgress(boolean show) {
        if (progressDialog == null)
            return;

        if (show) {
            if (!progressDialog.isShowing())
                progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }
}
