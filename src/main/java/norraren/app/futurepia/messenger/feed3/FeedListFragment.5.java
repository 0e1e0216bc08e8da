package norraren.app.futurepia.messenger.feed3;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.feed.WriteFeedActivity;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomIntPair;
import norraren.app.futurepia.messenger.feed.info.ChatRoomMemberList;
import norraren.app.futurepia.messenger.feed.info.FeedParams;
import norraren.app.futurepia.messenger.feed.info.MemberSettings;
import norraren.app.futurepia.messenger.feed.info.ReportCategory;
import norraren.app.futurepia.messenger.feed.list.FeedListManager;
import norraren.app.futurepia.messenger.game.data.GameInfo;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.feed.handler.ChatRoomNoticeHandler;
import norraren.app.futurepia.messenger.feed.handler.FeedActionListener;
import norraren.app.futurepia.messenger.feed.handler.FeedItemListener;
import norraren.app.futurepia.messenger.feed.handler.FeedPrivacyHandler;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model2.Deal;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.chatroom2.ReceiptNotificationSettings;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LocationHelper2;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Feed list screen: loads feed pages, reports counts through countListener and drives one
 * bottom-sheet action menu for the currently selected feed.
 */
public class FeedListFragment extends Fragment implements FeedAdapter.FeedClickListener,
        FeedAdapter.FeedLoadListener, OnDialogResultListener, LocationHelper2.LocationListener2 {

    private View headerView = null;
    private View footerView2 = null;
    private View emptyView = null;
    private View loadingView = null;
    private FeedAdapter feedAdapter = null;
    private LoadingDialog progressDialog = null;
    private InfoDialog confirmDialog = null;
    private ConfirmDialog confirmDialog2 = null;
    private RefreshListener refreshListener = null;
    private ReceiptNotificationSettings feedBundle =null;
    private ChatRoomDetails groupInfo = null;
    private int groupIdx = 0;
    /**
     * -1 means no pinned chat room notice. The notice toggle only matches when the value is above
     * zero, so neither -1 nor 0 can match a feed.
     */
    private int chatRoomNoticeIdx = -1;
    private int feedTypeFilter = -1;
    private ListType listType = ListType.FOLLOW;
    /**
     * Paging counters start at 1. popularPage is sent by requestFeeds and page by loadUserFeeds.
     */
    private int page = 1;
    private int popularPage = 1;
    private int lastBodyFeedIdx = 0;
    private IndexListener countListener = null;
    private LocationHelper2 helper;
    private BottomSheetDialog bottomSheetDialog = null;
    private BottomSheetDialog reportSheet = null;
    private View topView = null;
    private TextView countText = null;
    private View footerView = null;
    private View bottomView = null;
    private View blockButton = null;
    private View removeButton = null;
    private View deleteButton = null;
    private View invisibleUserButton = null;
    private View cancelButton = null;
    private View chatRoomNoticeButton = null;
    private View chatRoomPrivateButton = null;
    /**
     * Passed unchanged to confirmScrap from the pin action. It stays -1 until something assigns
     * it.
     */
    private int lastFeedIdx2 = -1;
    /**
     * The menu listeners read this when clicked, not when the sheet is built. The share, notice
     * and privacy actions dereference it directly, so it has to be assigned before the sheet is
     * shown.
     */
    private MessageDetail selectedFeed = null;
    private ArrayList<MessageDetail> feedList = new ArrayList<>();

    public enum FeedType {
        UPLOAD, RECOMMEND_FRIEND, FEED, BEST, BEST_DEADLINE, MINING, FORK, GAME
    }

    public enum ListType {
        FOLLOW, POPULAR, RECOMMEND, BEST, MAIN, GROUP, POP, MINING, MY, MYPIN, SEARCH, SEARCH_FEED, FOOT_PRINT, FOOT_PRINT_PRIVATE, FOOT_PRINT_USER_FEED, EXHIBIT_CATEGORY
    }

    /**
     * Does nothing once the fragment is detached, because a null context ends it here. Only an
     * UPDATE load shows the progress dialog, and only if one exists.
     */
    private void loadFeeds(FeedAdapter.LoadType loadType,
                           int level) {

        Context context = getContext();
        if(context==null) return;

        UserManager mgr = new UserManager();
        MemberSettings params = new MemberSettings();
        params.setName(mgr.getLoginUserId(context));
        params.setLevel(level);
        params.setStatus(20);
        params.setAuthority(0);

        if(loadType == FeedAdapter.LoadType.UPDATE
                && progressDialog != null) {
            progressDialog.show();
        }

        FeedListManager manager = new FeedListManager();
        manager.getRecommendFeed(params, feedListHandler(manager, loadType));
    }

    /**
     * Builds a new sheet on every call and rebinds every button field to it. updateMenuVisibility
     * writes to these fields, so it has to run after this method, or it changes the previous
     * sheet's views.
     */
    private void showFeedMenu() {
        bottomSheetDialog = new BottomSheetDialog(getActivity());
        View bottomSheetLayout =
                getLayoutInflater().inflate(R.layout.bottom_sheet_feed_list,null);
        topView = bottomSheetLayout.findViewById(R.id.bottom_pin);
        countText = bottomSheetLayout.findViewById(R.id.bottom_tv_pin);
        footerView = bottomSheetLayout.findViewById(R.id.bottom_share);
        bottomView = bottomSheetLayout.findViewById(R.id.bottom_modify);
        blockButton = bottomSheetLayout.findViewById(R.id.bottom_retry);
        removeButton = bottomSheetLayout.findViewById(R.id.bottom_delete);
        deleteButton = bottomSheetLayout.findViewById(R.id.bottom_report);
        invisibleUserButton = bottomSheetLayout.findViewById(R.id.bottom_invisible_user);
        cancelButton = bottomSheetLayout.findViewById(R.id.bottom_cancel);
        chatRoomNoticeButton = bottomSheetLayout.findViewById(R.id.bottom_chat_room_notice);
        chatRoomPrivateButton = bottomSheetLayout.findViewById(R.id.bottom_chat_room_private);

        // Touching outside does not close the sheet. Only the cancel row or one of the actions
        // does, and each action dismisses before doing its work.
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.setContentView(bottomSheetLayout);

        topView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                bottomSheetDialog.dismiss();
                confirmScrap(lastFeedIdx2, selectedFeed);
            }
        });

        footerView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                bottomSheetDialog.dismiss();
                shareFeed(selectedFeed.getFeedIdx());
            }
        });

        bottomView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                bottomSheetDialog.dismiss();
                if(selectedFeed == null) return;
                // A feed with no upvotes opens the editor and expects its result under request
                // code 110. Once it has upvotes, modification goes through reFeed instead.
                if(selectedFeed.getUpvotes() == 0) {
                    Intent intent = new Intent(getActivity(), WriteFeedActivity.class);
                    // An expanded feed is edited as a MINING reward feed. Anything else is edited
                    // as DAILY.
                    intent.putExtra("feed_type", selectedFeed.isExpanded()?
                            FeedTypes.RewardType.MINING: FeedTypes.RewardType.DAILY);
                    intent.putExtra("feed_mode", FeedTypes.EditMode.MODIFY);
                    intent.putExtra("feed_info", selectedFeed);
                    startActivityForResult(intent, 110);
                } else {
                    reFeed(selectedFeed, FeedTypes.EditMode.MODIFY);
                }
            }
        });

        deleteButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                bottomSheetDialog.dismiss();
                requestFeedList();
            }
        });

        blockButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                bottomSheetDialog.dismiss();
                confirmFeedUpload();
            }
        });

        removeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                bottomSheetDialog.dismiss();
                confirmDeleteFeed();
            }
        });

        invisibleUserButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                bottomSheetDialog.dismiss();
                showBlockUserDialog();
            }
        });

        chatRoomNoticeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                bottomSheetDialog.dismiss();

                if(getActivity() != null) {
                    // Removing or liking a notice both notify refreshListener and then reload the
                    // list. An edit callback leaves the list unchanged.
                    ChatRoomNoticeHandler noticeHandler = new ChatRoomNoticeHandler(getActivity(), new FeedItemListener() {
                        @Override
                        public void onFeedEdited(int i, int i1, Deal deal) {

                        }

                        @Override
                        public void onFeedRemoved(int i, int i1) {
                            if(refreshListener != null){
                                refreshListener.onDone();
                            }
                            refresh();
                        }

                        @Override
                        public void onFeedLiked(int i, int i1) {
                            if(refreshListener != null){
                                refreshListener.onDone();
                            }
                            refresh();
                        }
                    });
                    // if 고정 공지로 되어 있으면, 고정 공지 해제
                    if(chatRoomNoticeIdx > 0 && chatRoomNoticeIdx == selectedFeed.getFeedIdx()) {
                        noticeHandler.startUnRegister(groupIdx, selectedFeed.getFeedIdx());
                    } else { // if 아니면, 고정 공지 등록
                        noticeHandler.startRegister(groupIdx, selectedFeed.getFeedIdx());
                    }
                }
            }
        });

        chatRoomPrivateButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                bottomSheetDialog.dismiss();

                if(getActivity() != null) {
                    new FeedPrivacyHandler(getActivity(),
                            new FeedActionListener() {
                                @Override
                                public void onFeedAction(int i, int i2) {
                                    // refresh list
                                    refresh();
                                }
                            }).requestSwitch(groupIdx, selectedFeed.getFeedIdx());
                }
            }
        });

        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
    }

    private void loadUserFeeds(FeedAdapter.LoadType loadType, int category, int lastIdx) {

        FeedParams params = new FeedParams();
        params.setTag(new UserManager().getLoginUserId(getActivity()));
        params.setPage(page);
        params.setLimit(10);
        params.setCategory(String.valueOf(category));
        params.setLastIdx(lastIdx);

        FeedManager manager = new FeedManager();
        manager.getFeedByUserIdx(params, createFeedByUserIdxHandler(manager, loadType));
    }

    /**
     * Dismisses the progress dialog before parsing, so it closes even when the response fails.
     * Parse errors are logged and go no further.
     */
    private ResponseListener createBlockUserHandler2(final FeedManager feedManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    if (feedManager.getLastRequest().handleResponse(getActivity(), json, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        new InfoDialog(getActivity(), R.string.homepage_feed_register_feed_block_user_success,
                                0, null).show();

                        // GROUP lists are not reloaded after a block. The count and the empty
                        // state are still updated from the adapter's current contents.
                        if(listType != ListType.GROUP) {
                            refresh();
                        }

                        if(countListener != null) {
                            countListener.onIndexSelected(feedAdapter.getItemCount());
                        }

                        updateEmptyState();
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getRegisterFeedBlockUserHandler");
                }
            }
        };
    }

    /**
     * Chooses which menu rows the selected feed gets. UPLOAD items only offer retry and delete.
     * Other feeds split into the user's own and other users' feeds, and GROUP lists return early
     * to show the notice controls.
     */
    private void updateMenuVisibility(MessageDetail feedInfo){
        if (feedInfo.getFeedType() == FeedType.UPLOAD) {
            LogUtils.logDebug("FeedListFragment", "setBsOptionMenuVisibility isServerItem(feedInfo) : " + !AppUtils.isServerItem(feedInfo));
            topView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            blockButton.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            invisibleUserButton.setVisibility(View.GONE);
        } else {

            if (isMyFeed(feedInfo)) { // my feed

                // A like count of exactly 1 is treated as already pinned, so the row offers
                // removal. Any other value offers adding.
                if (feedInfo.getLikeCount() == 1) {
                    countText.setText(getString(R.string.homepage_feed_delete_from_my_pin));
                } else {
                    countText.setText(getString(R.string.homepage_feed_add_to_my_pin));
                }
                footerView.setVisibility(View.VISIBLE);
                blockButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                invisibleUserButton.setVisibility(View.GONE);

                String note = feedInfo.getNote2();
                // For an expanded feed, approval status decides the rows. "process" allows modify
                // and delete, "refuse" allows delete only, and any other or null status allows
                // neither.
                if (feedInfo.isExpanded()) {
                    if (note != null && note.equals(FeedTypes.ApprovalStatus.process.name())) {
                        bottomView.setVisibility(View.VISIBLE);
                        removeButton.setVisibility(View.VISIBLE);
                    } else if (note != null && note.equals(FeedTypes.ApprovalStatus.refuse.name())) {
                        bottomView.setVisibility(View.GONE);
                        removeButton.setVisibility(View.VISIBLE);
                    } else {
                        removeButton.setVisibility(View.GONE);
                        bottomView.setVisibility(View.GONE);
                    }
                } else {
                    removeButton.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.VISIBLE);
                }

                // Runs after the approval checks on purpose: an upvoted feed loses the modify row
                // even where those checks showed it, and it cannot be pinned.
                if (feedInfo.getUpvotes() > 0) {
                    bottomView.setVisibility(View.GONE);
                    topView.setVisibility(View.GONE);
                } else {
                    topView.setVisibility(View.VISIBLE);
                }

                // Returning here skips updateNoticeView(false) below, so group feeds always get
                // the notice controls.
                if(this.listType == ListType.GROUP) {
                    updateNoticeView(true, feedInfo.getFeedIdx());
                    return;
                }
            } else { // other user's feed

                LogUtils.logDebug("FeedListFragment", "setBsOptionMenuVisibility other !!");
                if (feedInfo.getLikeCount() == 1) {
                    countText.setText(getString(R.string.homepage_feed_delete_from_my_pin));
                } else {
                    countText.setText(getString(R.string.homepage_feed_add_to_my_pin));
                }
                if (feedInfo.getUpvotes() > 0) {
                    topView.setVisibility(View.GONE);
                } else {
                    topView.setVisibility(View.VISIBLE);
                }
                footerView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.GONE);
                blockButton.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                invisibleUserButton.setVisibility(View.VISIBLE);

                if(this.listType == ListType.GROUP) {
                    updateNoticeView(true, feedInfo.getFeedIdx());
                    return;
                }
            }
        }

        updateNoticeView(false, feedInfo.getFeedIdx());
    }

    /**
     * An UPDATE always requests the page after lastBodyFeedIdx. Other load types fetch that page
     * only when the adapter already has items, and fall back to loadFirstFeeds when it is empty.
     */
    private void requestFeeds(FeedAdapter.LoadType loadType,
                              int title, ArrayList<MessageDetail> feedDetails) {

        if(loadType == FeedAdapter.LoadType.UPDATE) {

            GameInfo params = new GameInfo();
            params.setCode(new UserManager().getLoginUserId(getActivity()));
            params.setMain(popularPage);
            params.setPlayCount(10);
            params.setTitle(String.valueOf(title));
            params.setSeq(lastBodyFeedIdx);
            params.setDelFlag(false);

            FeedListManager manager = new FeedListManager();
            manager.getFeedByUserIdx(params,
                    buildFeedPageHandler(manager, loadType, feedDetails));

        } else {

            if(feedAdapter.hasItems()) { // if exist list, request update

                GameInfo params = new GameInfo();
                params.setCode(new UserManager().getLoginUserId(getActivity()));
                params.setMain(popularPage);
                params.setPlayCount(10);
                params.setTitle(String.valueOf(title));
                params.setSeq(lastBodyFeedIdx);
                params.setDelFlag(false);

                FeedListManager manager = new FeedListManager();
                manager.getFeedByUserIdx(params,
                        buildFeedListHandler(manager, loadType));
            } else {
                loadFirstFeeds(loadType);
            }
        }
    }

    /**
     * Handles the reply to an upvote or scrap. silent suppresses the toast but still applies the
     * update and sends the broadcasts. Vote types other than UP and SCRAP return without a toast.
     */
    private ResponseListener createUpdateCounterHandler(final FeedManager feedManager,
        final int feedIdx, final int feedPosition, final boolean silent, final FeedAdapter.FeedVoteType voteType) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                // dismiss dialog even when error
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    CmdParam request = feedManager.getLastRequest();
                    // A reply whose status is not "success" goes to showFeedDeleteResult. A reply
                    // without a status throws and is only logged.
                    if ("success".equals(json.getString("status"))) {

                        request.setJson(json);
                        request.applySuccess();
                        ParamMap params = request.getResult();

                        String message = "";
                        switch (voteType) {
                        case UP:
                            ChatRoomMemberList vupdates = (ChatRoomMemberList)params.get("updown");

                            MessageDetail feedInfo = feedAdapter.getItem(feedIdx);
                            // The layer value is copied only on the first upvote, while the feed's
                            // upvote count is still 0. Later votes refresh only the comment count
                            // and weight.
                            if(feedInfo.getUpvotes() == 0){
                                feedInfo.setLayer(vupdates.getPage());
                            }
                            feedInfo.setCommentCount(vupdates.getLevel());
                            feedInfo.setWeight(vupdates.getSize());

                            FeedAdapter mAdapter = feedAdapter;
                            // The feed is saved locally before the adapter and the broadcasts see
                            // it, so listeners that reread the stored copy get the new counts.
                            AppUtils.saveFeedLocally(getActivity(), feedInfo);

                            mAdapter.updateItem(feedInfo);

                            sendModifyFeedBroadcast(feedPosition);
                            sendUpdateFeedBroadcast(feedInfo);

                            if(!silent) {
                                // A total above 10, for example 11, shows the over-count message
                                // instead of the plain success text.
                                if (vupdates.getTotal() > 10) {
                                    message = getString(R.string.homepage_feed_up_over_count);
                                } else {
                                    message = getString(R.string.homepage_feed_up_success);
                                }
                            } else {
                                return;
                            }
                            break;
                        case SCRAP:
                            ChatRoomIntPair iupdate = (ChatRoomIntPair) params.get("insert_scrap");
                            MessageDetail data = feedAdapter.getItem(feedIdx);
                            data.setSequence(iupdate.getFirst());
                            data.setLikeCount(iupdate.getSecond());
                            feedAdapter.updateItem(data);

                            // The scrap broadcast is sent even in silent mode. Only the toast is
                            // skipped.
                            sendInsertScrapBroadcast(feedIdx, feedPosition, true);
                            if(!silent) {
                                message = getString(R.string.homepage_feed_scrap_success);
                            } else {
                                return;
                            }
                            break;
                        default:
                            return;
                        }

                        showToast(message);
                    } else {
                        showFeedDeleteResult(json, feedIdx);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getUpdateCounterForFootPrintHandler");
                }
            }
        };
    }

    /**
     * Builds the report sheet, with one row per category and then a cancel row. An empty list
     * shows only the cancel row.
     */
    private void showReportList(List<ReportCategory> data) {
        reportSheet = new BottomSheetDialog(getActivity());
        View bottomSheetLayout =
                getLayoutInflater().inflate(R.layout.bottom_sheet_report_list,null);
        LinearLayout layout = (LinearLayout) bottomSheetLayout.findViewById(R.id.report_list_layout);
        View underline2 = new View(getActivity());
        underline2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getActivity(), 1F)));
        underline2.setBackground(getResources().getDrawable(R.drawable.a_b_underline_bg_e1e1e1));

        for(int i=0; i<data.size(); i++) {
            final TextView textView = new TextView(getActivity());
            textView.setText(data.get(i).getName());
            // The category id is stored as the row tag and unboxed to Integer when the row is
            // clicked. The id has to be an Integer, or the click throws ClassCastException.
            textView.setTag(data.get(i).getId());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.3F);
            textView.setPadding(AppUtils.dpToPx(getActivity(), 13.7F), 0, 0, 0);
            textView.setLayoutParams(new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getActivity(), 47F)));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextAppearance(getActivity(), R.style.font_02);
            layout.addView(textView);
            View underline = new View(getActivity());
            underline.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getActivity(), 1F)));
            underline.setBackground(getResources().getDrawable(R.drawable.a_b_underline_bg_e1e1e1));
            layout.addView(underline);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int which = (Integer) v.getTag();
                    showReportDialog(which);
                }
            });
        }
        // The cancel row is added after the loop, so it is always last, and it only closes the
        // sheet.
        final TextView textView = new TextView(getActivity());
        textView.setText(getResources().getText(R.string.common_cancel));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.3F);
        textView.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getActivity(), 47F)));
        textView.setPadding(AppUtils.dpToPx(getActivity(), 13.7F), 0, 0, 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextAppearance(getActivity(), R.style.font_03);
        textView.setBackgroundColor(getResources().getColor(R.color.Color_04));
        layout.addView(textView);

        // As with the feed menu, touching outside does not close the report sheet.
        reportSheet.setCanceledOnTouchOutside(false);
        reportSheet.setContentView(bottomSheetLayout);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportSheet.dismiss();
            }
        });
    }

}
