/*
 * Shows one fork, chosen by the fork_idx intent extra, with its paged comment list, and lets the
 * user bet yes or no and post, edit, copy and report comments. Loading runs from requestForkDetail
 * through createForkHandler and bindForkData to requestReplyList and createReplyListHandler. The
 * EndlessScrollListener then fetches further pages keyed on the last loaded comment. Comment
 * writes go through ForkCommentHandler and come back through the ForkReplyCallback methods, which
 * patch the adapter at replyPosition, the row last touched in onCommentAction. Reports run from
 * the long-press menu through a category sheet and a reason dialog to ForkManager.forkReplyReport.
 */
package norraren.app.futurepia.messenger.activity.fork;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.betting.MyBettingActivity;
import norraren.app.futurepia.messenger.fork.ForkDetailAdapter;
import norraren.app.futurepia.messenger.fork.comment.CommentViewHolder;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdParam.ResultTiming;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomDescription;
import norraren.app.futurepia.messenger.feed.info.ReportCategory;
import norraren.app.futurepia.messenger.park.fork.ForkManager;
import norraren.app.futurepia.messenger.fork.model.ForkRecord;
import norraren.app.futurepia.messenger.fork.model.ForkSearchQuery;
import norraren.app.futurepia.messenger.fork.model.KeywordCount;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.BettingDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.InputDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.dialog.MenuBottomSheetDialog;
import norraren.app.futurepia.messenger.fork3.ForkCommentHandler;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.model2.ClickableItem;
import norraren.app.futurepia.messenger.model.message.MessageDetail;
import norraren.app.futurepia.messenger.model.message.MessageRecord;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ForkDetailActivity extends AppCompatActivity
        implements View.OnClickListener, BettingDialog.OnCancelListener,
        BettingDialog.OnBetSuccessListener, ForkCommentHandler.ForkReplyCallback, CommentViewHolder.CommentActionListener {
    /**
     * True from onCreate until the first reply-list response arrives; that response then triggers
     * a second bindForkData instead of filling the list.
     */
    public boolean initialLoad;
    public String TAG;
    /**
     * Fork id from the intent; -1 when absent, in which case requestForkDetail sends nothing.
     */
    public int forkIdx;
    /**
     * Last fork detail received; its getAddress value is the receiver for new comments, and it
     * stays null until the first detail response.
     */
    private MessageDetail forkData;
    /**
     * Only travels from the intent back out through finish, so the caller can find its own row.
     */
    private int adapterIdx; //list adapter index
    /**
     * Set by onCommentAction and reset to -1 by resetReplyInput; the report handler and the insert
     * callbacks act on the adapter row at this position.
     */
    private int replyPosition; //selected position
    private MessageRecord selectedReply;
    private LoadingDialog loadingDialog;
    final LinearLayoutManager layoutManager;
    EndlessScrollListener scrollListener;
    /**
     * Rebuilt by each showReportCategories call; closed by its cancel row or by a successful
     * report response.
     */
    private BottomSheetDialog reportDialog;
    /**
     * Builds the long-press sheet: copy is always offered, then modify when the comment's
     * getThumbnail equals the signed-in user's idx and report otherwise, so exactly one of those
     * two appears.
     */
    private void showReplyMenu(MessageRecord reply) {
        hideKeyboard();
        if (reply == null) {
            LogUtils.logDebug(this.TAG, "user data is null");
            return;
        }
        ArrayList<ClickableItem> menuItemList = new ArrayList<ClickableItem>();
        menuItemList.add(new ClickableItem(R.drawable.ico_list_copy, R.string.homepage_feed_reply_copy, new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                ForkDetailActivity.this.copyReply(reply);
            }
        }));
        if (reply.getThumbnail().equals(new UserManager().getUserIdx(ForkDetailActivity.this))) {
            menuItemList.add(new ClickableItem(R.drawable.ico_list_modification, R.string.homepage_feed_reply_modify, new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    ForkDetailActivity.this.editReply(view, reply);
                }
            }));
        }
        if (!reply.getThumbnail().equals(new UserManager().getUserIdx(ForkDetailActivity.this))) {
            menuItemList.add(new ClickableItem(R.drawable.ico_list_report, R.string.homepage_feed_reply_report, new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {

                    // A sequence of 0 means not yet reported; createReportHandler sets it to 1 on
                    // success, after which this path shows the already-reported notice instead of
                    // fetching categories.
                    if (reply.getSequence()==0) {
                        try {
                            // The comment id is getType as text; the same string travels through
                            // the category sheet and the input dialog to sendReport and is
                            // compared again in the success handler.
                            String replyIdStr  = String.valueOf(reply.getType());
                            ForkDetailActivity.this.requestReportCategories(replyIdStr);
                        } catch (NumberFormatException ex){

                        }
                    }else {
                        new InfoDialog(ForkDetailActivity.this, ForkDetailActivity.this.getResources().getString(R.string.event_reply_already_report), 1, null).show();

                    }

                }
            }));
        }
        new MenuBottomSheetDialog(ForkDetailActivity.this, menuItemList).show();
    }
    /**
     * Returns the input to top-level mode after each reply callback: empties and unfocuses the
     * field, hides the reply-target bar and clears the selected row.
     */
    private void resetReplyInput() {
        EditText editView = (EditText) findViewById(R.id.edit_reply_msg);
        editView.setText("");
        editView.clearFocus();
        ((LinearLayout) findViewById(R.id.linear_send)).setVisibility(8);
        selectedReply = null;
        replyPosition = -1;
    }

    /**
     * Parses the report response through the same manager's request, so the manager passed in must
     * be the one that sent forkReplyReport.
     */
    private ResponseListener createReportHandler(final ForkManager manager, final String replyIDStr) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if ( ForkDetailActivity.this.loadingDialog != null) {
                    ForkDetailActivity.this.loadingDialog.dismiss();
                }
                try {
                    // Only a response that handleResponse accepts as success closes the category
                    // sheet and marks the row; otherwise the sheet stays open.
                    if (manager.getRequest().handleResponse(ForkDetailActivity.this, response, ResultTiming.WHEN_SUCESS, true)) {
                        ForkDetailActivity.this.reportDialog.dismiss();

                        RecyclerView commentRecyclerView  =  findViewById(R.id.rv_fork_detail_list);

                        if ( commentRecyclerView!=null) {

                            ForkDetailAdapter adapter = (ForkDetailAdapter) commentRecyclerView.getAdapter();

                            if (adapter!=null) {
                                MessageRecord reply  =  adapter.getComment(replyPosition);

                                // The row at replyPosition is marked only if its id still equals
                                // the reported one, so a row selected in the meantime is left
                                // unflagged.
                                if (replyIDStr.equals(String.valueOf(reply.getType()))) {
                                    reply.setSequence(1);//mark as reported
                                    adapter.updateComment(reply,    replyPosition);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        }


                        // Clearing the position means later callbacks no longer target this row.
                        replyPosition = -1;

                        new InfoDialog(ForkDetailActivity.this, ForkDetailActivity.this.getResources().getString(R.string.homepage_feed_report_success), 1, null).show();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(ForkDetailActivity.this, ForkDetailActivity.this.TAG, e, "forkReplyReportHandler");
                }

            }
        };
    }
    private void sendReport(String reportNote, int replyIndex, String replyIDStr) {
         //report 호출
        ForkRecord reply = new ForkRecord();
        reply.setName(new UserManager().getKey(this));
        reply.setCode(replyIDStr);
        // replyIndex holds the category idx chosen in the report sheet, not a list position. name
        // is the session key, code the comment id and note the typed reason.
        reply.setCount(replyIndex);
        reply.setNote(reportNote);
        // The manager goes into the handler because the response is read through
        // manager.getRequest() of this same instance; the detail and list requests below follow
        // the same pattern.
        ForkManager manager = new ForkManager();
        manager.forkReplyReport(reply, createReportHandler(manager, replyIDStr));

    }

    private ResponseListener createForkHandler(final ForkManager manager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                CmdParam req;

                try {

                    req = manager.getRequest();
                    if (req.handleResponse(ForkDetailActivity.this, response, ResultTiming.WHEN_SUCESS, true)) {
                        // The detail arrives under the fork_data key of the request result.
                        forkData = (MessageDetail) req.getResult()
                                .getValue("fork_data");

                        LinearLayout fork_layout = ForkDetailActivity.this.findViewById(R.id.linear_message);

                        // A getPreview value of "past" hides the linear_message bar; any other
                        // value, or null, leaves it as is.
                        String status = forkData.getPreview();
                        if (status!=null) {
                            if(status.equals("past")) {
                                fork_layout.setVisibility(View.GONE);
                            }
                        }

                        // Rebinding with UPDATE drops the current comments and fetches page one
                        // again.
                        bindForkData(forkData,forkIdx,ForkDetailAdapter.CommentUpdateType.UPDATE );
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(ForkDetailActivity.this, ForkDetailActivity.this.TAG, e, "getForkByIdxHandler");
                    return;
                }
            }
        };
    }

    /**
     * Called from onCreate, after a bet and when a new comment comes back with updatedReplyCount
     * 0; each call ends in a full rebind of the list.
     */
    private void requestForkDetail() {
        if (this.forkIdx < 0) {
            return;
        }

        UserManager userManager =  new UserManager();

        // The request carries the session key as keyword and the fork id as count.
        KeywordCount fork_request =  new KeywordCount();
        fork_request.setKeyword(userManager.getKey(this));
        fork_request.setCount(forkIdx);


        ForkManager forkManager =  new ForkManager();
        forkManager.getForkByIdx(fork_request,createForkHandler(forkManager));


    }

    /**
     * reloadDetail is the initialLoad value captured when the list request was made, not the value
     * at response time.
     */
    private ResponseListener createReplyListHandler(final ForkManager manager,
                                                    final ForkDetailAdapter.CommentUpdateType updateType,
                                                    final boolean reloadDetail) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                CmdParam req;

                try {
                    req = manager.getRequest();
                    if (req.handleResponse(ForkDetailActivity.this, response, ResultTiming.WHEN_SUCESS, true)) {
                        ArrayList<MessageRecord> replList = AppUtils.castList(req.getResult()
                                .getValue("fork_reply_list"), MessageRecord.class);

                        // On the first load the rows of this response are dropped: initialLoad is
                        // cleared and bindForkData sends the page-one request again, and only that
                        // second response fills the list.
                        if (reloadDetail) {
                            ForkDetailActivity.this.initialLoad = false;

                            bindForkData(forkData,forkIdx,ForkDetailAdapter.CommentUpdateType.UPDATE );

                        } else if (replList != null && replList.size() > 0) {
                            ForkDetailActivity.this.applyReplyList(replList, updateType);
                            if (updateType == ForkDetailAdapter.CommentUpdateType.UPDATE) {
                                ForkDetailActivity.this.updateEmptyView(false);
                            }
                        }
                        else if (updateType == ForkDetailAdapter.CommentUpdateType.UPDATE) {
                            ForkDetailActivity.this.updateEmptyView(true);
                        }

                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(ForkDetailActivity.this, ForkDetailActivity.this.TAG, e, "getForkReplyListHandler");
                } finally {
                    if (ForkDetailActivity.this.loadingDialog != null && ForkDetailActivity.this.loadingDialog.isShowing()) {
                        ForkDetailActivity.this.loadingDialog.dismiss();
                    }

                }
            }
        };
    }

    /**
     * Parameters map by position, not by name: checkIndex goes to page, page to limit, lastPlays
     * to lastIdx, limit to userPage and lastIdx to userLimit.
     */
    private void requestReplyList(int checkIndex, int page, int limit, int lastIdx,
                                  int lastPlays, final ForkDetailAdapter.CommentUpdateType updateType,
                                  final boolean initialLoad) {


        UserManager userManager =  new UserManager();

        ForkSearchQuery query =  new ForkSearchQuery();
        query.setKeyword(userManager.getKey(this));
        // The first-page call from bindForkData, (forkIdx, 1, 0, 0, 20), sends fork_idx=forkIdx,
        // page=1, reply_family=0, reply_order=0 and limit=20.
        query.setPage(checkIndex);
        query.setLimit(page);
        query.setLastIdx(lastPlays);
        query.setUserPage(limit);
        query.setUserLimit(lastIdx);


        if (this.loadingDialog != null && !this.loadingDialog.isShowing()) {
            this.loadingDialog.isShowing();
        }
        ForkManager manager = new ForkManager();
        manager.getForkReplyList(query, createReplyListHandler(manager, updateType, initialLoad));

    }

    /**
     * On success builds the category sheet from report_category and shows it; the response is read
     * through getLastRequest of the same FeedManager that sent it.
     */
    private ResponseListener createReportCategoryHandler(final FeedManager feedMgr, final String replyIDStr) {

        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                CmdParam req;

                if (ForkDetailActivity.this.loadingDialog != null) {
                    ForkDetailActivity.this.loadingDialog.dismiss();
                }
                try {
                    req = feedMgr.getLastRequest();
                    if (req.handleResponse(ForkDetailActivity.this, response, ResultTiming.WHEN_SUCESS, true)) {
                        List<ReportCategory> category_list = AppUtils.castList(req.getResult()
                                .getValue("report_category"), ReportCategory.class);
                        ForkDetailActivity.this.showReportCategories(category_list,replyIDStr);
                        reportDialog.show();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(ForkDetailActivity.this, ForkDetailActivity.this.TAG, e, "getReportCategoryHandler");
                    return;
                }

            }
        };
    }



    /**
     * Copies getUrl, the same value editReply pre-fills as the comment's text.
     */
    private void copyReply(MessageRecord reply) {
        AppUtils.copyToClipboard(this, reply.getUrl());
    }

    /**
     * Sends the fork id, the comment's getType and getDuration values and the new text; the result
     * arrives in onForkReplyModified.
     */
    private void modifyReply(View view, MessageRecord reply, String inputText) {
        ForkCommentHandler replyMgr = new ForkCommentHandler(this, this);
        hideKeyboard();
        replyMgr.modifyForkReply(this.forkIdx, reply.getType(), reply.getDuration(), inputText);
    }

    /**
     * replyIndex is 0 for a top-level comment or the target comment's getType taken from the send
     * bar's tag; receiver is null when the fork detail has not loaded yet. Empty input only shows
     * a toast.
     */
    private void sendReply(int replyIndex, String receiver) {
        String replyMessage = ((EditText) findViewById(R.id.edit_reply_msg)).getText().toString();
        if (!replyMessage.isEmpty()) {
            ForkCommentHandler replyMgr = new ForkCommentHandler(this, this);
            hideKeyboard();
            replyMgr.registerForkReply(this.forkIdx, replyIndex, receiver, replyMessage);
            return;
        }
        AppUtils.showToast(this, getString(R.string.homepage_feed_no_write_reply));
    }

    /**
     * ADD rows are appended and the method returns at once. UPDATE rows replace the list, reset
     * the scroll listener because the list now starts again from page one, and hide the empty
     * view; an empty UPDATE list shows it instead.
     */
    private void applyReplyList(ArrayList<MessageRecord> replList, ForkDetailAdapter.CommentUpdateType updateType) {
        boolean hasData = true;
        RecyclerView recyclerView  =   findViewById(R.id.rv_fork_detail_list);
        ForkDetailAdapter adapter =  (ForkDetailAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            if (replList != null && replList.size() > 0) {
                if (updateType != ForkDetailAdapter.CommentUpdateType.UPDATE) {
                    adapter.updateComments(replList, updateType);
                    return;
                }
                adapter.clearComments();
                adapter.updateComments(replList, updateType);
                if (this.scrollListener != null) {
                    this.scrollListener.reset();
                }

                // The flag given to updateEmptyView shows the empty view when true, so finding
                // rows sets it false.
                hasData = false;
            }
            if (updateType == ForkDetailAdapter.CommentUpdateType.UPDATE) {
                updateEmptyView(hasData);
            }
        }
    }

    /**
     * The first call creates the adapter with the fork; later UPDATE calls swap the fork in and
     * drop all comments. Either way page one is requested with UPDATE and the current initialLoad
     * flag.
     */
    private void bindForkData(MessageDetail fork, int checkIndex, ForkDetailAdapter.CommentUpdateType updateType) {
        RecyclerView recyclerView  =   findViewById(R.id.rv_fork_detail_list);

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new ForkDetailAdapter(this, fork, this,this));
        }
        else if (updateType==ForkDetailAdapter.CommentUpdateType.UPDATE){
            ForkDetailAdapter adapter = (ForkDetailAdapter) recyclerView.getAdapter();
            adapter.setFork(fork);
            adapter.clearComments();
        }

        requestReplyList(checkIndex, 1, 0, 0, 20, ForkDetailAdapter.CommentUpdateType.UPDATE, this.initialLoad);
    }

    /**
     * Asks for report categories with the session key as the description; the answer goes to
     * createReportCategoryHandler with the comment id carried along.
     */
    private void requestReportCategories(String replyIDStr) {
        //report category 받기

        ChatRoomDescription description = new ChatRoomDescription();
        description.setDescription(new UserManager().getKey(this));

        FeedManager feedMgr =  new FeedManager();
        feedMgr.getFeedReportCategory(description,createReportCategoryHandler(feedMgr,replyIDStr));

    }
    /**
     * One row per category, each tagged with its integer idx and followed by a 1dp divider, then a
     * cancel row at the end. Tapping a row passes its idx to reportReply.
     */
    private void showReportCategories(List<ReportCategory> categories, String replyIDStr){
        reportDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_report_list, null);
        LinearLayout list_layout = (LinearLayout)view.findViewById(R.id.report_list_layout);

        View seperater = new View(this);
        seperater.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  AppUtils.dpToPx(this,1.0f)));
        seperater.setBackground(  getResources().getDrawable(R.drawable.a_b_underline_bg_e1e1e1));

        for (int i=0;i<categories.size();i++){
            TextView reportMenu =  new TextView(this);
            reportMenu.setText(categories.get(i).getName());
            reportMenu.setTag(Integer.valueOf(categories.get(i).getIdx()));
            reportMenu.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 13.3);
            reportMenu.setPadding(AppUtils.dpToPx(this,13.7f),0,0,0);
            reportMenu.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  AppUtils.dpToPx(this,47.0f)));
            reportMenu.setGravity(Gravity.CENTER_VERTICAL);

            reportMenu.setTextAppearance(this,R.style.font_02);
            list_layout.addView(reportMenu);


            View seperater2 = new View(this);
            seperater2.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  AppUtils.dpToPx(this,1.0f)));
            seperater2.setBackground(  getResources().getDrawable(R.drawable.a_b_underline_bg_e1e1e1));
            list_layout.addView(seperater2);
            reportMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag was stored as an Integer, so the cast unboxes it back to the
                    // category idx.
                    int categoryIndex = (int) v.getTag();
                    reportReply(categoryIndex, replyIDStr);

                }
            });
        }
        TextView cancel =  new TextView(this);
        cancel.setText(getResources().getText(R.string.common_cancel));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 13.3);
        cancel.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  AppUtils.dpToPx(this,47.0f)));

        cancel.setPadding(AppUtils.dpToPx(this,13.7f),0,0,0);
        cancel.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
        cancel.setTextAppearance(this,R.style.font_03);
        cancel.setBackgroundColor(getResources().getColor(R.color.Color_04));
        list_layout.addView(cancel);
        // Touching outside does not close the sheet; the cancel row or a successful report does.
        reportDialog.setCanceledOnTouchOutside(false);
        reportDialog.setContentView(view);


        // Set up click listener for the cancel button
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
            }
        });

    }


    /**
     * Attaches the layoutManager and scrollListener built in the constructor, which paging depends
     * on; the recycled pool keeps up to 20 views of view type 1.
     */
    private void setupRecyclerView() {

        RecyclerView recyclerView  =  findViewById(R.id.rv_fork_detail_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(this.layoutManager);
        recyclerView.addOnScrollListener(this.scrollListener);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 20);

    }

    private void setupToolbar() {
        Toolbar toolbar  = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so only the custom view shows; the -1 width and
        // height below are MATCH_PARENT, making it fill the bar.
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_activity_betting_type);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setElevation(0.0f);
        View customView = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = customView.getLayoutParams();
        params.width = -1;
        params.height = -1;
        customView.setLayoutParams(params);


        View rBackView = toolbar.findViewById(R.id.back);
        TextView rTitleView = (TextView) toolbar.findViewById(R.id.title);
        ImageView rRightView = (ImageView) toolbar.findViewById(R.id.ico_right);

        rTitleView.setText(getResources().getString(R.string.park_tab_fork));
        rBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back goes through the finish override, so the result intent is set on this path
                // too.
                finish();
            }
        });
        rRightView.setImageResource(R.drawable.btn_titlebar_betting);
        FrameLayout frameLayout = toolbar.findViewById(R.id.btn_right);
        frameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(ForkDetailActivity.this, MyBettingActivity.class));
            }
        });
    }

    //Report
    private void reportReply(int statusIndex, String replyIdStr) {

        // statusIndex is the chosen category idx; the reason typed here goes to sendReport
        // together with it and the comment id.
        new InputDialog(this, R.string.homepage_feed_report_reason, R.string.homepage_feed_report_reason,null, new InputDialog.InputListener() {
            @Override
            public void onInput(String inputText) {
                ForkDetailActivity.this.sendReport(inputText, statusIndex,replyIdStr);
            }
        }).show();
    }

    //For user's comment
    private void showKeyboard() {
        ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(2, 1);
    }

    /**
     * The dialog opens pre-filled with the comment text and only when that text is non-empty;
     * empty input on confirm is ignored.
     */
    private void editReply(final View view, final MessageRecord status) {

        InputDialog editDialog = new InputDialog(this, R.string.homepage_feed_reply_modify_title, R.string.homepage_feed_reply_modify_hint, true, false, null, new InputDialog.InputListener() {
            @Override
            public void onInput(String inputText) {
                ForkDetailActivity.this.hideKeyboard();
                if (inputText.length() > 0) {
                    ForkDetailActivity.this.modifyReply(view, status, inputText);
                }
            }
        });
        if (status != null && !status.getUrl().isEmpty()) {
            editDialog.setInputText(status.getUrl());
            editDialog.placeCursorAtEnd();
            editDialog.show();
        }
    }

    /**
     * true shows no_data_container and false hides it; the container is looked up among the
     * RecyclerView's child views, and nothing changes while the adapter has no items.
     */
    private void updateEmptyView(boolean hasData) {
        RecyclerView recyclerView  =   findViewById(R.id.rv_fork_detail_list);
        ForkDetailAdapter adapter =  (ForkDetailAdapter) recyclerView.getAdapter();

        LinearLayout emptyLayout = (LinearLayout) recyclerView.findViewById(R.id.no_data_container);
        if (adapter != null && adapter.getItemCount() > 0) {
            emptyLayout.setVisibility(hasData ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * resultCode 0 feeds the returned list into the adapter with UPDATE; any other code inserts it
     * at replyPosition with -1. The input is reset either way.
     */
    @Override // ForkCommentHandler.ForkReplyCallback
    public void onForkReplyModified(ArrayList<MessageRecord> replList, int resultCode) {
        RecyclerView recyclerView  =   findViewById(R.id.rv_fork_detail_list);
        ForkDetailAdapter adpater  = (ForkDetailAdapter)   recyclerView.getAdapter();
        if (replList != null) {
            if (resultCode == 0) {

                adpater.updateComments(replList,ForkDetailAdapter.CommentUpdateType.UPDATE);
            } else {
                adpater.insertReplies(this.replyPosition, replList, -1);
            }
        }
        resetReplyInput();
    }

    /**
     * updatedReplyCount 0 triggers a full reload through requestForkDetail; otherwise the rows are
     * inserted at replyPosition with resultCode. When the adapter is missing nothing happens,
     * including the input reset.
     */
    @Override // ForkCommentHandler.ForkReplyCallback
    public void onForkReplyRegistered(ArrayList<MessageRecord> replList, int updatedReplyCount, int resultCode) {
        RecyclerView recyclerView  =   findViewById(R.id.rv_fork_detail_list);
        ForkDetailAdapter adapter =  (ForkDetailAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            if (replList != null) {
                if (updatedReplyCount == 0) {
                    requestForkDetail();
                } else {
                    adapter.insertReplies(this.replyPosition, replList, resultCode);
                }
                this.scrollListener.reset();
            }
            resetReplyInput();
        }
    }


    @Override // ForkCommentHandler.ForkReplyCallback
    public void onForkReplyDeleted(ArrayList<MessageRecord> replyList, int rsultCode) {
        if (replyList != null) {
            RecyclerView recyclerView  =  findViewById(R.id.rv_fork_detail_list);
            ForkDetailAdapter adapter = (ForkDetailAdapter) recyclerView.getAdapter();
        }
        resetReplyInput();
    }

    @Override
    public void onCancel() {

    }

    /**
     * Clears the comments and hides the empty view before the fork is reloaded, then shows the bet
     * confirmation.
     */
    @Override // BetListener
    public void onBetSuccess() {

        RecyclerView recyclerView  =  findViewById(R.id.rv_fork_detail_list);
        ForkDetailAdapter adapter = (ForkDetailAdapter) recyclerView.getAdapter();
        adapter.clearComments();
        View emptyLayout = recyclerView.findViewById(R.id.no_data_container);
        emptyLayout.setVisibility(View.GONE);

        requestForkDetail();

        new InfoDialog(this, R.string.fork_betting_complete, 0, null).show();

    }

    /**
     * Hands fork_idx and fork_adapter_idx back with -1, which is Activity.RESULT_OK; the result
     * must be set before super.finish for the caller to receive it.
     */
    @Override
    public void finish() {
        Intent intent = new Intent("fork_adapter_idx");
        intent.putExtra("fork_idx", this.forkIdx);
        intent.putExtra("fork_adapter_idx", this.adapterIdx);
        setResult(-1, intent);
        super.finish();
    }


    @Override //  CommentActionListener
    public void onCommentAction(View view, MessageRecord reply, CommentViewHolder.CommentAction action, int position) {

        // Recorded for every action before branching, so the report and insert callbacks later act
        // on this row.
        this.replyPosition = position;

        if (action == CommentViewHolder.CommentAction.LONG) { // long click comment to show menu
            hideKeyboard();
            showReplyMenu(reply);
        }
        else if (action == CommentViewHolder.CommentAction.REPLY) {
            String user = reply.getAuthor();
            final EditText editText = (EditText) findViewById(R.id.edit_reply_msg);
            editText.requestFocus();
            showKeyboard();
            final LinearLayout sendLayout = (LinearLayout) findViewById(R.id.linear_send);
            // The target comment's getType goes into the send bar's tag; the send button reads it
            // back as replyIndex.
            sendLayout.setTag(reply.getType());
            sendLayout.setVisibility(View.VISIBLE);
            final TextView tv_send_comment = (TextView) findViewById(R.id.tv_send_comment);
            tv_send_comment.setText(String.format(getString(R.string.homepage_feed_leave_reply), new Object[]{user}));
            ((ImageView) findViewById(R.id.btn_send_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view2) {
                    // Cancel returns to top-level mode like resetReplyInput, but leaves the field
                    // focused.
                    editText.setText("");
                    tv_send_comment.setText("");
                    sendLayout.setVisibility(View.GONE);
                    ForkDetailActivity.this.replyPosition = -1;
                    ForkDetailActivity.this.selectedReply = null;
                }
            });
        }

    }

    /**
     * Handles the yes and no views; this activity is both cancel and success listener, so a
     * completed bet lands in onBetSuccess.
     */
    @Override // View.OnClickListener
    public void onClick(View v) {
        BettingDialog beting;
        if (v.getId() == R.id.tv_fork_yes) {
            beting = new BettingDialog(this, FeedTypes.Answer.YES, this.forkIdx, this, this);
            beting.show();
        } else if (v.getId() == R.id.tv_fork_no) {
            beting = new BettingDialog(this, FeedTypes.Answer.NO, this.forkIdx, this, this);
            beting.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fork_detail);

        initialLoad = true;
        // A missing extra gives -1, which stops requestForkDetail.
        this.forkIdx = getIntent().getIntExtra("fork_idx", -1);
        this.adapterIdx = getIntent().getIntExtra("fork_adapter_idx", -1);
        setupToolbar();
        setupRecyclerView();

        ((ImageView) this.findViewById(R.id.btn_reply_send)).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                LinearLayout linearlayout = ForkDetailActivity.this.findViewById(R.id.linear_send);
                // A visible send bar means a reply to a comment, whose id sits in its tag;
                // otherwise replyIndex 0 posts a top-level comment.
                if (linearlayout.getVisibility() == View.VISIBLE) {
                    try { // replying to a comment
                        ForkDetailActivity.this.sendReply((Integer) linearlayout.getTag(),
                                ForkDetailActivity.this.forkData != null ? ForkDetailActivity.this.forkData.getAddress() : null);
                    } catch (NumberFormatException exception) {

                    }
                } else {
                    ForkDetailActivity.this.sendReply(0,
                            ForkDetailActivity.this.forkData != null ? ForkDetailActivity.this.forkData.getAddress() : null);
                }
            }
        });

        // Starts the loading chain; the list fills only after the detail and two list responses
        // have arrived.
        requestForkDetail();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //Hide Keyboard
    public void hideKeyboard() {
        // Uses edit_reply_msg's window token, so it needs the content view set by onCreate.
        InputMethodManager MethodManager = (InputMethodManager) getSystemService("input_method");
        EditText editText = (EditText) ForkDetailActivity.this.findViewById(R.id.edit_reply_msg);
        MethodManager.hideSoftInputFromWindow(
                editText.getWindowToken(), 0);
        editText.clearFocus();

    }



    /**
     * -1 is the none value for both indices and the selected row; initialLoad stays false until
     * onCreate. The layout manager and scroll listener are built here so setupRecyclerView can
     * attach them.
     */
    public ForkDetailActivity() {
        this.TAG = "ForkDetailActivity";
        this.initialLoad = false;
        this.forkIdx = -1;
        this.adapterIdx = -1;
        this.replyPosition = -1;
        this.selectedReply = null;
        this.loadingDialog = null;
        layoutManager = new LinearLayoutManager(this);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override // EndlessScrollListener
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.logDebug(ForkDetailActivity.this.TAG, "[Dana] onLoadMore()");
                // With a total of 1 nothing is requested, so getComment(0) is never used as a
                // paging key.
                if (totalItemsCount == 1) {
                    return;
                }
                try {
                    RecyclerView recyclerView  =  findViewById(R.id.rv_fork_detail_list);
                    // The last item in the adapter supplies the keys for the next page.
                    MessageRecord replyRecord =(((ForkDetailAdapter) recyclerView.getAdapter()).getComment(totalItemsCount - 1));
                    int lastRepDuration = replyRecord.getDuration();
                    int lastRepOrder = replyRecord.getOrder();
                    LogUtils.logDebug(ForkDetailActivity.this.TAG, "[Dana] addNextPageList page = " + page + ", replyFamily = " + lastRepDuration + ", replyOrder = " + lastRepOrder);
                    // The next page is keyed on the last loaded comment. For example, page 2 after
                    // a comment with duration 7 and order 3 sends page=2, reply_family=7,
                    // reply_order=3 and limit=20. These rows are appended with ADD, not replaced.
                    ForkDetailActivity.this.requestReplyList(ForkDetailActivity.this.forkIdx,
                            page, lastRepDuration, lastRepOrder, 20,
                            ForkDetailAdapter.CommentUpdateType.ADD, initialLoad);
                } catch (Exception e) {
                    LogUtils.logDebug(ForkDetailActivity.this.TAG, e.toString());
                }
                // Runs even when the request code above threw, scrolling to the position just past
                // the last counted item.
                ForkDetailActivity.this.layoutManager.scrollToPosition(totalItemsCount);
            }

            @Override // EndlessScrollListener
            public void onNotLoading(int page, int totalItemsCount, RecyclerView view) {
            }
        };
    }
}
