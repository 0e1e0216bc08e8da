/*
 * Shows the comment list of one feed item and lets the user write comments, reply to a comment,
 * and edit, delete, copy or report comments, including location-bound "mining" comments.
 * newInstance stores the feed and its index in the arguments; onCreate reads them back, and
 * onCreateView builds the reply presenter, message bar, list and listeners before loading page 1.
 * The list and the report flow call FeedManager directly, with handlers that update the adapter
 * and pass the changed feed to the listener. Writes, edits and deletes go through
 * FeedReplyHandler, whose callbacks merge the returned rows into the adapter. A mining send is
 * split in two: a location fix from LocationHelper2 arrives in onLocation, a distance check runs,
 * and only its success handler sends the comment. sendMode and locationSent carry that state
 * between the calls.
 */
package norraren.app.futurepia.messenger.feed.comment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.feed.ImageViewPagerActivity;
import norraren.app.futurepia.messenger.activity.setting.CouponsActivity;
import norraren.app.futurepia.messenger.feed.FeedReplyAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomDescription;
import norraren.app.futurepia.messenger.feed.info.ChatRoomInvite;
import norraren.app.futurepia.messenger.feed.info.ChatRoomMember;
import norraren.app.futurepia.messenger.feed.info.FeedStats;
import norraren.app.futurepia.messenger.feed.info.ReportCategory;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.InputDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.dialog.MenuBottomSheetDialog;
import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.feed.handler.FeedReplyHandler;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.model2.ClickableItem;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.MediaGroup;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LocationHelper2;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.view.MessageBarLayout;

/**
 * One instance takes the callbacks of the adapter rows, the message bar, the reply presenter and
 * the location helper. All of these share the fields below and run on the same fragment state.
 */
public class FeedCommentFragment extends Fragment implements FeedReplyAdapter.ReplyActionListener, Refreshable, MessageBarLayout.OnMessageBarListener, FeedReplyHandler.FeedReplyListener, LocationHelper2.LocationListener2 {

    private String TAG = "FeedCommentFragment";
    /**
     * Passed with every listener.onFeedUpdated call, so the receiver knows the change came from
     * the comment screen.
     */
    private static final FeedTypes.ActivityType commentType = FeedTypes.ActivityType.COMMENT;

    /**
     * Set only in onCreate, from the "feed_info" argument. The reply callbacks change its reply
     * total, section count, offset and comment list and then pass it to the listener.
     */
    private MessageDetail feed;

    /**
     * Stays -1 until onCreate reads "feed_index". It is sent as the feed id in every list,
     * distance, write, edit and delete request.
     */
    private int feedIndex = -1;

    private FeedReplyAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Assigned only by newInstance and never put in the arguments bundle, so an instance built any
     * other way has none; every use checks for null.
     */
    private FeedMemberListener listener;
    private View rootView = null;

    private MessageBarLayout messageBar;

    private RecyclerView commentList;
    private LinearLayoutManager layoutManager;
    /**
     * Reset after a refresh and after a written reply, so page counting starts again from the new
     * first page.
     */
    private EndlessScrollListener loadMoreListener;

    /**
     * Adapter position of the comment being replied to, set by the RE_REPLY action. onReplyWritten
     * inserts the returned rows there outside section 0. It is set to -1 after each write, edit or
     * delete result.
     */
    private int replyIndex;
    /**
     * Rebuilt by showReportCategories for each report, shown by the category handler and dismissed
     * by the cancel row or by a successful report.
     */
    private BottomSheetDialog reportSheet;
    private FeedReplyHandler commentPresenter;

    /**
     * NORMAL sends at once. CHECK only verifies the location after the mining toggle changes.
     * MINING waits for the location check and then sends from the check's success handler.
     */
    public enum SendMode {
        NORMAL,
        CHECK,
        MINING
    }

    /**
     * Read in onLocation and passed into the distance request, so the handler acts on the mode
     * that was current when the check started.
     */
    private SendMode sendMode = SendMode.NORMAL;
    private LocationHelper2 pullHelper;
    /**
     * Set to true when onLocation starts a distance check and back to false when its response
     * arrives. Location fixes that arrive in between start no second request.
     */
    private boolean locationSent = false;

    /**
     * Turns each coordinate into text once, so the same strings go to the server and onto the
     * message bar. For example, 37.5 becomes "37.5". sendReply later reads these strings back from
     * the bar.
     */
    private void requestMiningArea(final double latitude, final double longitude, SendMode sendMode) {
        String latitude2 = String.valueOf(latitude);
        String longitude2 = String.valueOf(longitude);
        // The invite object carries the request: id is the feed index, code is the latitude text,
        // url is the longitude text and message is the session key.
        ChatRoomInvite param = new ChatRoomInvite();
        param.setId(feedIndex);
        param.setCode(latitude2);
        param.setUrl(longitude2);

        UserManager userManager = new UserManager();
        param.setMessage(userManager.getKey(getContext()));

        // Each request gets its own FeedManager, and the handler receives that same instance, so
        // getLastRequest reads this request's parameters and result.
        FeedManager manager = new FeedManager();
        manager.checkDistance(param, createMiningAreaHandler(manager, latitude2, longitude2, sendMode));

    }

    /**
     * Handles the area check. On success with "check" true, it stops location updates, puts the
     * coordinates on the message bar, turns mining mode on and, only in MINING mode, sends the
     * pending comment. A false check, a failed request or any exception shows a toast or logs,
     * then undoes the pending send.
     */
    private HttpRequest.ResponseListener createMiningAreaHandler(final FeedManager manager, final String latitude, final String longitude,
                                                                 final SendMode sendMode) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                // A response that arrives after the fragment has detached is ignored.
                if (getContext() == null)
                    return;
                // Clearing the flag lets the next location fix start a new check.
                locationSent = false;
                try {
                    CmdParam request = manager.getLastRequest();
                    boolean success = request.handleResponse(getContext(), result, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (success) {
                        ParamMap resultMap = request.getResult();
                        // The server's "check" value is cast straight to boolean. A missing or
                        // non-Boolean value throws, and the catch below then resets the send
                        // state.
                        boolean check = (boolean)resultMap.get("check");
                        if (check) {
                            if (messageBar == null || commentPresenter == null)
                                return;
                            // Stopping updates here keeps later fixes from reaching onLocation
                            // once the area is confirmed.
                            if (pullHelper != null)
                                pullHelper.stopLocationUpdates();
                            messageBar.setLatitude(String.valueOf(latitude));
                            messageBar.setLongitude(String.valueOf(longitude));
                            messageBar.setMiningMode(true);

                            // In CHECK mode the bar is only switched to mining mode, and the user
                            // sends later. In MINING mode the comment that onSendReply held back
                            // is sent now.
                            if (sendMode == SendMode.MINING) {
                                sendReply();
                            }
                        } else {
                            AppUtils.showToast(getContext(), getString(R.string.homepage_feed_disable_mining_area));
                            resetSendState();
                        }
                    } else {
                        AppUtils.showToast(getContext(), getString(R.string.homepage_feed_disable_mining_area));
                        resetSendState();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), TAG, e, "getEventReplyListHandler");
                    resetSendState();
                }
            }
        };
    }





    /**
     * Decides whether onSendReply takes the mining path. It returns true only when mining is
     * selected on the bar, the text is not empty, and a mining comment also has an image attached.
     * Example: mining selected, text "hi", mining comment, no image gives a toast and false.
     * Mining not selected gives false with no toast, and the comment is sent normally.
     */
    private boolean canSendComment() {
        boolean canSendComment = false;
        if (messageBar.isMiningSelected()) {
            String message = messageBar.getMessageText();
            boolean isMiningComment = messageBar.getIsMiningComment();
            ImageItem imageItem = messageBar.getImageInfo();
            // Unlike sendReply, this check does not trim, so text made only of spaces passes here.
            if(message != null && !message.isEmpty()) {
                if (isMiningComment && imageItem == null) {
                    Toast.makeText(getContext(), getString(R.string.event_reply_add_no_file_error), Toast.LENGTH_SHORT).show();
                } else {
                    canSendComment = true;
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.homepage_feed_no_write_reply), Toast.LENGTH_SHORT).show();
            }
        }
        return canSendComment;
    }

    /**
     * Sends the reason typed in the report dialog, with the chosen category and the reply id. The
     * handler gets the id and the list position so it can mark the row afterwards.
     */
    private void reportReply(String reportReason, int reportCategory, int reportID, int position) {
        // The member object carries the report: name is the session key, level the reply id, title
        // the reason text and authority the category id.
        ChatRoomMember feedInfo = new ChatRoomMember();

        UserManager userManager = new UserManager();
        feedInfo.setName(userManager.getKey(getContext()));
        feedInfo.setLevel(reportID);
        feedInfo.setTitle(reportReason);
        feedInfo.setAuthority(reportCategory);

        FeedManager manager = new FeedManager();
        manager.reportFeedReply(feedInfo, createReportHandler(manager, reportID, position));
    }

    /**
     * Handles a page of the comment list. `empty` starts true only for page 1 and becomes false
     * when the page is later than 1 or holds rows. Example: page 1 with no rows shows the no-data
     * text, while page 3 with no rows keeps the list visible. On success it also takes the
     * server's reply count as the feed total and notifies the listener.
     */
    private HttpRequest.ResponseListener createFeedReplyListHandler(final FeedManager manager, final int page, final FeedReplyAdapter.ReplyUpdateMode action) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                // Dismisses the dialog that loadReplies created for this load, if one is still
                // held.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                boolean empty = page <= 1;
                try {
                    CmdParam request = manager.getLastRequest();
                    boolean success = request.handleResponse(getContext(), result, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (success) {
                        ParamMap resultMap = request.getResult();
                        List<MediaGroup> replies = AppUtils.castList(resultMap.get("feed_reply_list"), MediaGroup.class);
                        if (page > 1 || !replies.isEmpty()) {
                            empty = false;
                        }
                        // The mode comes from the caller: UPDATE for the first page from
                        // onCreateView and refresh2, and ADD for later pages from the scroll
                        // listener.
                        adapter.updateItems(replies, action);

                        // The server's reply_count replaces the feed's total, so the count the
                        // listener sees matches the list just loaded.
                        int replyCount = (int)resultMap.get("reply_count");
                        feed.setReplyTotal(replyCount);
                        if (listener != null) {
                            listener.onFeedUpdated(commentType, feed);
                        }
                    }
                }  catch (Exception e) {
                    LogUtils.logConnectError(getContext(), TAG, e, "getFeedReplyListHandler");
                }
                // Runs on failure too. A failed or thrown request for page 1 leaves empty true and
                // shows the empty view; later pages keep the list.
                showEmptyState(empty);
            }
        };
    }

    /**
     * Fixes are delivered to onLocation, because the fragment passes itself as the listener.
     * Nothing happens if no helper was created (no activity when initListeners ran) or if it was
     * released in onDestroy.
     */
    private void requestLocationUpdate() {
        if (pullHelper == null)
            return;
        pullHelper.startLocationUpdates(this);
    }


    /**
     * Handles the category list for a report. On success it builds a new bottom sheet from the
     * categories and shows it; the reply id and position are passed on to the reason dialog.
     */
    private HttpRequest.ResponseListener createReportCategoryHandler(final FeedManager manager, final int replyID,
                                                                     final int position) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    CmdParam request = manager.getLastRequest();
                    boolean success = request.handleResponse(getContext(), result, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (success) {
                        ParamMap resultMap = request.getResult();
                        ArrayList<ReportCategory> reportCategories = AppUtils.castList(resultMap.get("report_category"), ReportCategory.class);
                        showReportCategories(reportCategories, replyID, position);
                        reportSheet.show();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), TAG, e, "getReportCategoryHandler");
                }
            }
        };
    }




    /**
     * On success it closes the sheet and marks the row at the saved position as reported (mode 1),
     * but only if that row still carries the reported id. A reload between menu and report could
     * have put another reply there. Example: replyID 42 and a row description of "42" mark the
     * row; any other description leaves it as it is.
     */
    private HttpRequest.ResponseListener createReportHandler(final FeedManager manager, final int replyID, final int position) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    CmdParam request = manager.getLastRequest();
                    boolean success = request.handleResponse(getContext(), result, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (success) {
                        reportSheet.dismiss();
                        MediaGroup reply = adapter.getItemAt(position);
                        if (String.valueOf(replyID).equals(reply.getDescription())) {
                            // Mode 1 makes showReplyMenu show the "already reported" notice
                            // instead of starting another report.
                            reply.setMode(1);
                            adapter.setItemAt(reply, position);
                        }
                        new InfoDialog(getContext(), R.string.homepage_feed_report_success,
                                1, null).show();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), TAG, e, "getReportHandler");
                }
            }
        };
    }

    /**
     * The reply's text is kept in coverUrl; showModifyReplyDialog fills its input from the same
     * field. Any failure, such as a detached fragment with no context, is only logged.
     */
    private void copyReply(MediaGroup reply) {
        // Gets a handle to the clipboard service.
        try {
            ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("reply", reply.getCoverUrl());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(), R.string.clipboard_copy, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtils.logDebug(TAG, e.toString());
        }
    }

    /**
     * The reply's end index is sent as the parent and its description as the target id. The
     * presenter reports the result through onReplyDeleted with this position.
     */
    private void deleteReply(MediaGroup reply, int position) {
        if (messageBar != null) {
            messageBar.hideSoftInput();
        }
        int parent = reply.getEndIndex();
        String target = reply.getDescription();
        commentPresenter.deleteReply(feedIndex, parent, target, position);
    }

    /**
     * Takes the same parent and target fields as deleteReply, but the presenter call takes the
     * target before the parent. The result comes back through onReplyModified.
     */
    private void modifyReply(MediaGroup reply, String msg, int position) {
        if (messageBar != null) {
            messageBar.hideSoftInput();
        }
        int parent = reply.getEndIndex();
        String target = reply.getDescription();
        commentPresenter.modifyReply(feedIndex, target, parent, msg, position);
    }

    /**
     * Chooses how to send the comment on the bar. Text is trimmed and must not be blank. With
     * mining selected, the bar's coordinates go to the presenter first. A reply to a comment is
     * posted as text. Otherwise an attached image or video is uploaded with the text, and plain
     * text is posted only when this is not a mining comment.
     */
    private void sendReply() {
        if (messageBar == null || commentPresenter == null)
            return;
        String message = messageBar.getMessageText();
        if(message == null || message.trim().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.homepage_feed_no_write_reply), Toast.LENGTH_SHORT).show();
            return;
        }
        message = message.trim();

        if (messageBar.isMiningSelected()) {
            String latitude = messageBar.getLatitude();
            String longitude = messageBar.getLongitude();
            // The coordinates here are the strings that the area-check handler put on the bar.
            commentPresenter.setLocation(latitude, longitude);
        }

        boolean isReComment = messageBar.getIsReComment();
        ImageItem imageInfo = messageBar.getImageInfo();
        MediaGroup replyInfo = messageBar.getReplyInfo();

        int targetID = 0;
        // A value of 0 means no target. For a reply with a target, postReply replaces this value
        // with the id parsed from the target's description.
        if (isReComment && replyInfo != null) {
            targetID = replyInfo.getCount();
        }

        if (isReComment) {
            postReply(message, targetID);
        } else {
            boolean isMiningComment = messageBar.getIsMiningComment();
            if (isMiningComment && imageInfo == null) {
                Toast.makeText(getContext(), getString(R.string.event_reply_add_no_file_error), Toast.LENGTH_SHORT).show();
            }
            String coverUrl = null;
            String description = null;
            if (imageInfo != null) {
                coverUrl = imageInfo.getOrigin();
                description = imageInfo.getType();
            }
            // No file means either a plain post or, for a mining comment that needs a file, only
            // the error toast.
            if (coverUrl == null || coverUrl.isEmpty() || description == null) {
                if (!isMiningComment) {
                    postReply(message, targetID);
                } else {
                    Toast.makeText(getContext(), getString(R.string.event_reply_add_no_file_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                // The attachment type decides the upload. For "image", the original file is sent
                // with no second path. For "media", the thumbnail is sent with the original as the
                // second path. Any other type sends nothing.
                if (description.equals("image")) {
                    commentPresenter.uploadFile(feedIndex, message, coverUrl, null, description, 0);
                } else if (description.equals("media")) {
                    String media = imageInfo.getThumbnail();
                    commentPresenter.uploadFile(feedIndex, message, media, coverUrl, description, 0);
                }
            }
        }
    }


    /**
     * Attaches the fragment as the bar's listener and sets up the attachment options. The mining
     * button starts hidden and is turned on only by updateMiningState when the feed allows it. The
     * feed is non-null here only when onCreate found arguments.
     */
    private void initMessageBar(final View view) {
        messageBar = view.findViewById(R.id.message_bar_layout);
        messageBar.setParentObject(this);
        messageBar.setAttachOptions(true, true, true);
        messageBar.setEmoticonEnabled(false);
        messageBar.setOnMessageBarListener(this);
        messageBar.setHintText(getString(R.string.homepage_feed_reply_input),
                getResources().getColor(R.color.cool_grey));
        messageBar.setMiningButtonVisible(false);
        messageBar.setIsMiningFeed(false);
        if (feed != null) {
            updateMiningState(feed);
        }
    }

    /**
     * Requests one page of 20 comments. For the first page, family and order are 0. Later pages
     * pass the end index and sort order of the last loaded row, so the server continues after that
     * row.
     */
    private void loadReplies(FeedReplyAdapter.ReplyUpdateMode action, int replyPage, int replyFamily, int replyOrder) {
        // The FeedStats fields carry the request: like count is the feed index, reply count the
        // page, scrap count the page size, label the session key, rank the reply family and total
        // the sort order.
        FeedStats replyListParameter = new FeedStats();
        replyListParameter.setLikeCount(feedIndex);
        replyListParameter.setReplyCount(replyPage);
        // The page size of 20 matches the threshold in onLoadMore, which asks for more only once
        // at least one full page is loaded.
        replyListParameter.setScrapCount(20);

        UserManager userManager = new UserManager();
        replyListParameter.setLabel(userManager.getKey(getContext()));

        replyListParameter.setRank(replyFamily);
        replyListParameter.setTotal(replyOrder);

        LogUtils.logDebug(TAG,"[Alex] feedIdx = " + feedIndex + ", family = " + replyFamily + ", order = " + replyOrder);

        // A new dialog replaces the old reference on each load; the response handler dismisses
        // whichever one is current.
        loadingDialog = new LoadingDialog(getContext());

        FeedManager manager = new FeedManager();
        manager.getFeedReplyList(replyListParameter, createFeedReplyListHandler(manager, replyPage, action));
    }





    /**
     * The feed and its index go into the arguments bundle, so they survive the fragment being
     * rebuilt. The listener is only set on this instance.
     */
    public static FeedCommentFragment newInstance(MessageDetail feed, int index, FeedMemberListener listener) {
        FeedCommentFragment f = new FeedCommentFragment();

        Bundle args = new Bundle();
        args.putInt("feed_index", index);
        args.putParcelable("feed_info", feed);
        f.setArguments(args);
        f.listener = listener;

        return f;
    }

    /**
     * Returns the bar to an empty state after each presenter result or a new reply target. It
     * clears the preview, keyboard, reply target, text, location and open panels. It does not
     * change sendMode; callers set it.
     */
    private void resetMessageBar() {
        onReplyCleared();
        messageBar.hideSoftInput();
        messageBar.clearReplyState();
        messageBar.clearMessageText();
        messageBar.clearLocation();
        messageBar.hideAllPanels();
    }


    /**
     * On the mining path, the comment is not sent here. Progress is shown, location toasts are
     * turned off, the mode becomes MINING and a location fix is requested. The area-check handler
     * then sends. Otherwise the comment is sent at once in NORMAL mode.
     */
    @Override
    public void onSendReply() {
        boolean canSendComment = canSendComment();
        if (canSendComment) {
            if (commentPresenter != null) {
                commentPresenter.showProgress(true);
            }
            if (pullHelper != null) {
                pullHelper.setShowToast(false);
            }
            sendMode = SendMode.MINING;
            requestLocationUpdate();
        } else {
            sendMode = SendMode.NORMAL;
            sendReply();
        }
    }




    /**
     * Fetches the report categories; the reply id and position are carried through to the sheet
     * and the report call.
     */
    private void requestReportCategories(int replyID, int position) {
        // Only the session key is sent, in the description field.
        ChatRoomDescription feedInfo = new ChatRoomDescription();

        UserManager userManager = new UserManager();
        feedInfo.setDescription(userManager.getKey(getContext()));

        FeedManager manager = new FeedManager();
        manager.getFeedReportCategory(feedInfo, createReportCategoryHandler(manager, replyID, position));
    }

    /**
     * Builds a new sheet for each report. Each category is a row tagged with its id, followed by a
     * divider, and a cancel row comes last. Tapping a category opens the reason dialog for that
     * category. Sizes are given in dp and turned into pixels for the current screen.
     */
    private void showReportCategories(List<ReportCategory> reportCategories, final int replyID, final int position) {
        if (getContext() == null)
            return;
        reportSheet = new BottomSheetDialog(getContext());
        View list = getLayoutInflater().inflate(R.layout.bottom_sheet_report_list, null);
        final LinearLayout reportList = list.findViewById(R.id.report_list_layout);

        View v = new View(getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getContext(), 1f)));
        v.setBackground(getResources().getDrawable(R.drawable.a_b_underline_bg_e1e1e1));

        for (int i = 0;i < reportCategories.size();i ++) {
            final TextView tv = new TextView(getContext());
            tv.setText(reportCategories.get(i).getTitle());
            // The tag is stored as an Integer, and the click listener casts it back to get the
            // category id.
            tv.setTag(Integer.valueOf(reportCategories.get(i).getId()));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,13.3f);
            tv.setPadding(AppUtils.dpToPx(getContext(), 13.7f), 0, 0, 0);
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getContext(), 47f)));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextAppearance(getContext(), R.style.font_02);
            reportList.addView(tv);

            View v1 = new View(getContext());
            v1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getContext(), 1f)));
            v1.setBackground(getResources().getDrawable(R.drawable.a_b_underline_bg_e1e1e1));
            reportList.addView(v1);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReportReasonDialog((Integer) v.getTag(), replyID, position);
                }
            });
        }
        final TextView tv = new TextView(getContext());
        tv.setText(getResources().getText(R.string.common_cancel));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,13.3f);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getContext(), 47f)));
        tv.setPadding(AppUtils.dpToPx(getContext(), 13.7f), 0, 0, 0);
        tv.setGravity(Gravity.CENTER);
        tv.setTextAppearance(getContext(), R.style.font_03);
        tv.setBackgroundColor(getResources().getColor(R.color.Color_04));
        reportList.addView(tv);

        // A touch outside does not close the sheet; only the cancel row or a successful report
        // dismisses it.
        reportSheet.setCanceledOnTouchOutside(false);
        reportSheet.setContentView(list);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportSheet.dismiss();
            }
        });
    }





    /**
     * Undoes a pending mining send. It hides progress, returns to NORMAL, turns mining mode off
     * and drops the stored coordinates. It runs when the area check fails or throws and when the
     * location helper reports a failure or a cancel.
     */
    private void resetSendState() {
        if (commentPresenter != null) {
            commentPresenter.showProgress(false);
        }
        sendMode = SendMode.NORMAL;
        messageBar.setMiningMode(false);
        messageBar.clearLocation();
    }

    /**
     * Needs layoutManager and commentList, so it must run after initRecyclerView.
     */
    private void initListeners() {
        SwipeRefreshLayout refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads page 1. The spinner is stopped after a fixed 1000 ms whatever the
                // response; it is looked up again through getView because the view may be gone by
                // then.
                refresh2();

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            SwipeRefreshLayout srl = getView().findViewById(R.id.swipe_refresh);
                            if (srl != null)
                                srl.setRefreshing(false);
                        }
                    }
                }, 1000);
            }
        });

        loadMoreListener = new EndlessScrollListener(layoutManager, 0, true) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.logDebug(TAG,"[Alex] onLoadMore()");

                // With fewer than 20 rows, the first page of 20 was not full, so no request is
                // made. Example: 20 rows give lastIndex 19, and that row's end index and sort
                // order become the cursor for the next page.
                if (totalItemsCount >= 20) {
                    int lastIndex = totalItemsCount -1;
                    try {
                        MediaGroup reply = adapter.getItemAt(lastIndex);
                        int replyFamily = reply.getEndIndex();
                        int replyOrder = reply.getSortOrder();

                        LogUtils.logDebug(TAG,"[Alex] addNextPageList page = " + page + ", replyFamily = " + replyFamily + ", replyOrder = " + replyOrder);
                        loadReplies(FeedReplyAdapter.ReplyUpdateMode.ADD, page, replyFamily, replyOrder);
                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, e.toString());
                    }
                }
            }

            @Override
            public void onNotLoading(int page, int totalItemsCount, RecyclerView view) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
            }
        };
        commentList.addOnScrollListener(loadMoreListener);

        // The close button on the preview drops the attached media and the reply target together.
        rootView.findViewById(R.id.btn_close_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReplyCleared();
                if (messageBar != null) messageBar.clearReplyState();
            }
        });

        // The helper is created only while attached to an activity. Both its failure and its
        // cancel callbacks undo a pending mining send through resetSendState.
        if (getActivity() != null) {

            pullHelper = new LocationHelper2(this);
            pullHelper.setShowToast(true);
            pullHelper.setFailureCallback(new LocationHelper2.FailureCallback() {
                @Override
                public void onFailure() {
                    resetSendState();
                }
            });
            pullHelper.setCancelCallback(new LocationHelper2.CancelCallback() {
                @Override
                public void onCancel() {
                    resetSendState();
                }
            });
        }
    }

    /**
     * The item animator is turned off, and up to 20 recycled views of view type 0 are kept. The
     * fragment is registered for row actions, which reach onReplyAction.
     */
    private void initRecyclerView(View view) {
        layoutManager = new LinearLayoutManager(getContext());
        commentList = view.findViewById(R.id.rv_comment);
        commentList.setLayoutManager(layoutManager);
        commentList.setHasFixedSize(false);
        commentList.setItemAnimator(null);

        adapter = new FeedReplyAdapter(getContext());
        commentList.setAdapter(adapter);
        commentList.getRecycledViewPool().setMaxRecycledViews(0, 20);

        adapter.setReplyActionListener(this);
    }

    /**
     * The mining button is hidden first and then shown only when the feed is locked2, the viewer
     * is not the author, and offset2 is 0. Example: the author's own locked feed keeps the button
     * hidden.
     */
    private void updateMiningState(MessageDetail item) {
        messageBar.setMiningButtonVisible(false);
        messageBar.setIsMiningFeed(false);
        if (item == null)
            return;
        UserManager manager = new UserManager();
        int currentID = Integer.valueOf(manager.getUserIdx(getContext()));
        if (item.isLocked2() && item.getUserIdx() != currentID && item.getOffset2() == 0) {
            messageBar.setMiningButtonVisible(true);
            messageBar.setIsMiningFeed(true);
        }
    }


    /**
     * Only the right button deletes; closing the dialog any other way does nothing.
     */
    private void confirmDeleteReply(final MediaGroup reply, final int position) {
        new ConfirmDialog(getContext(), R.string.homepage_feed_reply_is_delete, ConfirmDialog.Visibility.VISIBLE,
                null, new ConfirmDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                deleteReply(reply, position);
            }
        }).show();
    }

    /**
     * The typed reason is sent with the category chosen in the sheet and the reply id.
     */
    private void showReportReasonDialog(final int reportCategory, final int replyID, final int position) {
        new InputDialog(getContext(), R.string.homepage_feed_report_reason,
                R.string.homepage_feed_report_reason, null, new InputDialog.InputListener() {
            @Override
            public void onInput(String reason) {
                reportReply(reason, reportCategory, replyID, position);
            }
        }).show();
    }

    /**
     * Only the first attached item decides what opens. Type "media" opens the video player at the
     * item's size, if a video address is present. Anything else opens the image pager with the
     * whole list, the viewer's id and SHOW_MODE -1. An exception, such as a null type, is only
     * logged.
     */
    private void showMedia2(MediaGroup reply) {
        try {
            List<ImageItem> images = reply.getItems();
            if (images == null || images.size() == 0)
                return;
            ImageItem info = images.get(0);
            if (info.getType().equals("media")) {
                String video = info.getMedia();
                if (video == null || video.isEmpty())
                    return;
                int imageWidth = info.getImageWidth();
                int imageHeight = info.getImageHeight();
                AppUtils.openVideoPlayer(getContext(), video, imageWidth, imageHeight, false, -1, -1);
            } else {
                String ori = info.getOrigin();
                if (ori != null && !ori.isEmpty() && images.size() > 0) {
                    // -- Single Image 이든 Multi Image 이든 ImageViewPagerActivity 형태로 실행해야 한다.
                    Intent intent = new Intent(getContext(), ImageViewPagerActivity.class);
                    intent.putExtra("IMGLIST", (Serializable)images);

                    UserManager manager = new UserManager();
                    Integer userID = Integer.valueOf(manager.getUserIdx(getContext()));
                    intent.putExtra("SHOW_USER_IDX", userID);

                    intent.putExtra("SHOW_MODE", -1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "showMedia() : " + e.getMessage());
        }
    }

    /**
     * The left button opens the coupons screen; the right button only closes the dialog.
     */
    private void showMiningCouponDialog() {
        if (getContext() == null)
            return;
        new ConfirmDialog(getContext(), ConfirmDialog.DialogStyle.MINING, new ConfirmDialog.LeftClickListener() {
            @Override
            public void onLeftClick() {
                startActivity(new Intent(getContext(), CouponsActivity.class));
            }
        }, new ConfirmDialog.RightClickListener() {
            @Override
            public void onRightClick() {
            }
        }).show();
    }

    /**
     * The dialog opens filled with the reply's current text, with the cursor at the end. It is
     * shown only when that text is not empty. The input is trimmed, and blank input gives a toast
     * instead of an edit request.
     */
    private void showModifyReplyDialog(final MediaGroup reply, final int position) {
        final InputDialog dialog = new InputDialog(getContext(), R.string.homepage_feed_reply_modify_title,
                R.string.homepage_feed_reply_modify_hint, true,
                false, null, new InputDialog.InputListener() {
            @Override
            public void onInput(String message) {
                if (messageBar != null) {
                    messageBar.hideSoftInput();
                }
                if(message != null && message.trim().length() > 0) {
                    modifyReply(reply, message.trim(), position);
                } else {
                    Toast.makeText(getContext(), getString(R.string.homepage_feed_no_write_reply), Toast.LENGTH_SHORT).show();
                }
            }
        });
        if (reply != null && !reply.getCoverUrl().isEmpty()) {
            dialog.setInputText(reply.getCoverUrl());
            dialog.placeCursorAtEnd();
            dialog.show();
        }
    }

    /**
     * Switches between the list and the no-data text. It does nothing once the fragment's view is
     * gone.
     */
    private void showEmptyState(boolean isEmpty) {
        if (getView() == null)
            return;
        TextView tv = getView().findViewById(R.id.tv_no_data);
        commentList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        tv.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Copy is always offered. Modify and delete appear only for the viewer's own reply whose
     * loaded count is 0, and report appears only for other users' replies. Example: the viewer's
     * own reply with a loaded count of 2 offers only copy.
     */
    private void showReplyMenu(final int position, final MediaGroup reply) {
        if (messageBar != null) {
            messageBar.hideSoftInput();
        }
        if (reply == null) {
            LogUtils.logDebug(TAG, "user data is null");
            return;
        }
        UserManager manager = new UserManager();
        String currentID = manager.getUserIdx(getContext());

        ArrayList<ClickableItem> items = new ArrayList<>();
        items.add(new ClickableItem(R.drawable.ico_list_copy, R.string.homepage_feed_reply_copy,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyReply(reply);
                    }
                }));

        boolean isRecommend = reply.getOwnerId().equals(currentID) && reply.getLoadedCount() == 0;
        if (isRecommend) {
            items.add(new ClickableItem(R.drawable.ico_list_modification, R.string.homepage_feed_reply_modify,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showModifyReplyDialog(reply, position);
                        }
                    }));

            items.add(new ClickableItem(R.drawable.ico_list_delete, R.string.homepage_feed_reply_delete,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDeleteReply(reply, position);
                        }
                    }));
        }

        if (!reply.getOwnerId().equals(currentID)) {
            items.add(new ClickableItem(R.drawable.ico_list_report, R.string.homepage_feed_reply_report,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Mode 0 starts a report. For any other mode, this reply has already
                            // been reported from this screen or by the server, so only a notice is
                            // shown. The description is parsed as the numeric reply id.
                            if (reply.getMode() == 0) {
                                int replyID = Integer.valueOf(reply.getDescription());
                                requestReportCategories(replyID, position);
                            } else {
                                new InfoDialog(getContext(),
                                        getResources().getString(R.string.event_reply_already_report),
                                        1, null).show();
                            }
                        }
                    }));
        }

        new MenuBottomSheetDialog(getContext(), items).show();
    }


    /**
     * Shows the preview frame and loads the media into it with Glide, caching all versions,
     * cropping to the center and using the loading picture as placeholder and error image. The
     * video icon is shown only for video. GIFs loop 3 times. A failed load gives a toast and hides
     * the icon. Returning false lets Glide set the drawable or the error image itself. An empty
     * uri shows the frame with nothing loaded.
     */
    private void showPreview(String uri, final boolean isVideo) {
        if (rootView == null)
            return;

        LogUtils.logDebug(TAG,"[Alex] path = "+uri);
        LogUtils.logDebug(TAG,"[Alex] isVideo = "+isVideo);

        rootView.findViewById(R.id.preview_layout).setVisibility(View.VISIBLE);
        final ImageView previewImg = rootView.findViewById(R.id.iv_preview);
        final ImageView videoIcon = rootView.findViewById(R.id.iv_preview_video);
        if (uri != null && !uri.isEmpty()) {
            com.bumptech.glide.Glide.with(this)
                    .load(uri)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_loading_pic)
                    .error(R.drawable.img_loading_pic)
                    .centerCrop()
                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target,
                                         com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            if (isVideo) {
                                videoIcon.setVisibility(View.VISIBLE);
                            } else {
                                videoIcon.setVisibility(View.GONE);
                            }
                            if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                                ((com.bumptech.glide.load.resource.gif.GifDrawable)resource).setLoopCount(3);
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model,
                                         com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            AppUtils.showToast(getContext(), getResources().getString(R.string.gallery_damaged_file));
                            rootView.findViewById(R.id.iv_preview_video).setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(previewImg);
        }
    }

    /**
     * For a reply to a comment, the target becomes the id in the target's description. Otherwise
     * the caller's value is used, which is 0 from sendReply. The presenter's result arrives in
     * onReplyWritten.
     */
    private void postReply(String message, int targetID) {
        MediaGroup replyInfo = messageBar.getReplyInfo();
        if (messageBar.getIsReComment() && replyInfo != null) {
            targetID = Integer.valueOf(replyInfo.getDescription());
        }
        if (messageBar != null) {
            messageBar.hideSoftInput();
        }
        commentPresenter.writeReply(feedIndex, targetID, null, message);
    }

    @Override
    public void onListEmpty() {
    }

    /**
     * In section 0, a loaded count above 0 on the first returned row is stored as the feed offset
     * and hides mining. The coupon dialog appears only for a mining send, and the whole list
     * reloads. In other sections, the rows are inserted at the reply target's position and the
     * mining state is rechecked. Then paging restarts, the first row's revision becomes the reply
     * total, and the listener gets the updated feed.
     */
    @Override
    public void onReplyWritten(List<MediaGroup> replies, int section) {
        if (replies != null && replies.size() > 0) {
            if (section == 0 && feed != null) {
                int offset = replies.get(0).getLoadedCount();
                if (offset > 0) {
                    messageBar.clearLocation();
                    messageBar.setMiningButtonVisible(false);
                    messageBar.setIsMiningFeed(false);
                    feed.setOffset(offset);
                    if (sendMode == SendMode.MINING) {
                        showMiningCouponDialog();
                    }
                }
                refresh2();
            } else {
                if (feed != null) {
                    messageBar.clearLocation();
                    updateMiningState(feed);
                }
                adapter.insertReplies(replyIndex, replies);
            }
            loadMoreListener.reset();

            int revision = replies.get(0).getRevision();
            feed.setReplyTotal(revision);
            feed.setComments(adapter.getItems());
            if (listener != null) {
                listener.onFeedUpdated(commentType, feed);
            }
            // The first comment on an empty feed has to bring the list back from the no-data
            // state.
            if (commentList.getVisibility() == View.GONE) {
                showEmptyState(false);
            }
        }
        // Runs even for a null or empty result, so a send always ends with the bar cleared and
        // NORMAL mode.
        sendMode = SendMode.NORMAL;
        messageBar.setMiningMode(false);
        resetMessageBar();
        replyIndex = -1;
    }

    @Override
    public void onCountUpdated(int count) {

    }

    @Override
    public void onEmoticonInserted(String emojiUrl) {
        if (emojiUrl == null || emojiUrl.isEmpty() || rootView == null)
            return;
        rootView.findViewById(R.id.iv_preview_video).setVisibility(View.GONE);
        FrameLayout previewLayout = rootView.findViewById(R.id.preview_layout);
        ImageView previewImg = rootView.findViewById(R.id.iv_preview);
        if (previewImg != null)
            previewImg.setImageURI(AppUtils.getDrawableUri(emojiUrl));
        if (previewLayout != null)
            previewLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onReplyAction(int position, MediaGroup reply, FeedReplyAdapter.ReplyAction action) {
        if (messageBar == null)
            return;

        if (action == FeedReplyAdapter.ReplyAction.LONG) {
            messageBar.hideSoftInput();
            adapter.notifyDataSetChanged();
            showReplyMenu(position, reply);
        } else if (action == FeedReplyAdapter.ReplyAction.RE_REPLY) {
            if (pullHelper != null) {
                pullHelper.stopLocationUpdates();
            }
            sendMode = SendMode.NORMAL;
            messageBar.setMiningMode(false);
            messageBar.setMiningButtonVisible(false);
            resetMessageBar();
            replyIndex = position;
            messageBar.setReplyTarget(reply, position);
        } else if (action == FeedReplyAdapter.ReplyAction.FILE) {
            showMedia2(reply);
        }
    }

    /**
     * Puts the returned rows in at the edited row's index. Unlike a delete, the first row's
     * revision is stored as the feed's section count.
     */
    @Override
    public void onReplyModified(List<MediaGroup> replies, int section, int index) {

        if (replies != null) {
            adapter.insertReplies(index, replies);
            int revision = replies.get(0).getRevision();
            feed.setSectionCount(revision);
            feed.setComments(adapter.getItems());
            if (listener != null) {
                listener.onFeedUpdated(commentType, feed);
            }
        }
        resetMessageBar();
        replyIndex = -1;
    }

    /**
     * Puts the returned rows in at the deleted row's index. The first row's revision becomes the
     * feed's reply total, as it does after a write.
     */
    @Override
    public void onReplyDeleted(List<MediaGroup> replies, int section, int index) {
        if (replies != null) {
            adapter.insertReplies(index, replies);
            int revision = replies.get(0).getRevision();
            feed.setReplyTotal(revision);
            feed.setComments(adapter.getItems());
            if (listener != null) {
                listener.onFeedUpdated(commentType, feed);
            }
        }
        resetMessageBar();
        replyIndex = -1;
    }

    @Override
    public void onMediaSelected(String media, boolean isVideo) {
        showPreview(media, isVideo);
    }
    @Override
    public void onRoomSelected(int roomID) {
    }

    @Override
    public void onRequestFailed() {
        // Do Nothing
    }

    @Override
    public void onLoadStart() {
        // Do Nothing
    }

    /**
     * The keyboard is hidden only while the fragment is added and visible.
     */
    @Override
    public void onLoadEnd() {
        if (isAdded() && !isHidden() && messageBar != null) {
            messageBar.hideSoftInput();
        }
    }

    /**
     * Clears the preview image and hides its frame. resetMessageBar, the close button and each
     * successful activity result call it.
     */
    @Override
    public void onReplyCleared() {
        if (rootView == null)
            return;
        FrameLayout previewLayout = rootView.findViewById(R.id.preview_layout);
        ImageView previewImg = rootView.findViewById(R.id.iv_preview);
        if (previewImg != null)
            previewImg.setImageResource(0);
        if (previewLayout != null)
            previewLayout.setVisibility(View.GONE);
    }


    /**
     * A false isChecked starts a location check in CHECK mode, with toasts on, so the area is
     * verified before mining can be used. True returns to NORMAL, turns mining mode off and drops
     * the coordinates.
     */
    @Override
    public void onMiningChanged(boolean isChecked) {
        if (getContext() == null || messageBar == null || pullHelper == null)
            return;
        if (!isChecked) {
            sendMode = SendMode.CHECK;
            pullHelper.setShowToast(true);
            requestLocationUpdate();
        } else {
            sendMode = SendMode.NORMAL;
            messageBar.setMiningMode(false);
            messageBar.clearLocation();
        }
    }

    /**
     * Returns true when the back press was used to close an open bar panel; false lets the caller
     * handle it.
     */
    public boolean handleBackPressed() {
        if (messageBar != null && messageBar.hasOpenPanel()) {
            messageBar.hideAllPanels();
            return true;
        }
        return false;
    }

    /**
     * Page counting restarts before the first page is requested again, so later scrolls do not
     * continue from the old page number.
     */
    @Override
    public void refresh2() {
        if (loadMoreListener != null) {
            loadMoreListener.reset();
        }
        loadReplies(FeedReplyAdapter.ReplyUpdateMode.UPDATE, 1, 0, 0);
        commentList.smoothScrollToPosition(0);
    }

    /**
     * Applies the language setting on every result. On RESULT_OK it clears any preview and reply
     * target, then passes the result to the matching message bar step for the request code. Code
     * 20001 restarts location updates.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (getContext()==null) return;
        AppUtils.applyLanguageSetting(getContext());
        AppUtils.refreshIfNeeded (getContext(), requestCode);

        if (resultCode == Activity.RESULT_OK) {
            onReplyCleared();
            messageBar.clearReplyState();

            switch (requestCode) {
                case 3:
                    messageBar.addCameraPicture();
                    break;
                case 7:
                    messageBar.addCapturedVideo();
                    break;
                case 2:
                case 6:
                    messageBar.handleActivityResult(intent, requestCode);
                    break;
                case 20001:
                    if (pullHelper != null)
                        pullHelper.startLocationUpdates(this);
                default:
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }





    /**
     * Runs before onCreateView, so feedIndex and feed are set before the bar and the first load
     * use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logInfo(TAG, "## onCreate()");
        if (getArguments() != null) {
            feedIndex = getArguments().getInt("feed_index");
            feed = getArguments().getParcelable("feed_info");
        }
    }

    /**
     * The presenter is created before anything can send. initRecyclerView must come before
     * initListeners. The first load comes last, because its handler writes to the adapter and the
     * list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feed_comment, container, false);
        commentPresenter = new FeedReplyHandler(getContext(), this);

        initMessageBar(rootView);
        initRecyclerView(rootView);
        initListeners();

        loadReplies(FeedReplyAdapter.ReplyUpdateMode.UPDATE, 1, 0, 0);

        return rootView;
    }

    /**
     * Stops location updates, releases the adapter's data and clears the bar's reply target before
     * dropping the references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        rootView = null;
        if (adapter != null) {adapter.releaseData(); adapter = null;}
        if (commentList != null) commentList = null;
        if (pullHelper != null) {pullHelper.stopLocationUpdates(); pullHelper = null;}
        if (messageBar != null) {messageBar.clearReplyState(); messageBar = null;}
        if (commentPresenter != null) commentPresenter = null;
        loadingDialog = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (messageBar != null) {
            messageBar.hideSoftInput();
        }
    }

    /**
     * For request codes 210 and 220, any denied permission gives a toast and no capture. When all
     * are granted, 210 starts camera capture and 220 starts video capture.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getContext() == null)
            return;
        if (requestCode == 210 || requestCode == 220) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(), getResources().getString(R.string.gallery_not_permission), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        if (messageBar == null)
            return;

        if (requestCode == 210) {
            messageBar.startCameraCapture();
        } else if (requestCode == 220) {
            messageBar.startVideoCapture();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A check starts only when no reply target is shown on the bar and no check is already
     * running. A second fix that arrives before the response is ignored, because locationSent is
     * still true.
     */
    @Override
    public void onLocation(double latitude, double longitude) {
        LogUtils.logDebug(TAG,"[Alex] latitude = "+latitude+", longitude = "+longitude);
        if (messageBar.getReplyTargetVisibility() == View.GONE && !locationSent) {
            requestMiningArea(latitude, longitude, sendMode);
            locationSent = true;
        }
    }
}
