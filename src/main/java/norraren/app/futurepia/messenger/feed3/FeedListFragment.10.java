package norraren.app.futurepia.messenger.feed3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import norraren.app.futurepia.messenger.activity.setting.EventDetailsActivity;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.network.api.request.PagedQuery;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomPair;
import norraren.app.futurepia.messenger.feed.list.FeedListManager;
import norraren.app.futurepia.messenger.game.data.RankInfo;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog2;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.dialog.ReFeedDialog;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.listener.MessageFlagsListener;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.chatroom2.ReceiptNotificationSettings;
import norraren.app.futurepia.messenger.dto2.ChatDetail;
import norraren.app.futurepia.messenger.model.misc.Conversation;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LocationHelper2;
import norraren.app.futurepia.messenger.util.LogUtils;

public class FeedListFragment extends Fragment implements FeedAdapter.FeedClickListener, FeedAdapter.FeedLoadListener, OnDialogResultListener, LocationHelper2.LocationListener2 {

    public enum ListType {
        FOLLOW,    // Followed posts (default)
        POPULAR,    // Popular posts
        RECOMMEND,
        BEST,
        MAIN,
        GROUP,
        POP,
        MINING,
        MY,
        MYPIN, // Scrapped posts
        SEARCH,
        SEARCH_FEED,
        FOOT_PRINT,
        FOOT_PRINT_PRIVATE,
        FOOT_PRINT_USER_FEED,
        EXHIBIT_CATEGORY
    }

    private RecyclerView recyclerView = null;
    private View headerView = null;
    private View footerView2 = null;
    private View emptyView = null;
    private View loadingView = null;

    private FeedAdapter feedAdapter = null;
    private EndlessScrollListener endlessScrollListener;
    private LoadingDialog progressDialog = null;
    private InfoDialog confirmDialog = null;
    private ConfirmDialog confirmDialog2 = null;

    private ReceiptNotificationSettings feedBundle;
    private ChatRoomDetails groupInfo;

    private int groupIdx = 0;
    private int chatRoomNoticeIdx = -1;
    private String searchKeyword = null;
    private Conversation hashTagInfo = null;
    private String feedAction = null;
    private int userIdx = -1;

    private ListType listType = ListType.FOLLOW;

    private boolean isLoading;

    private int page = 1;
    private int followPage = 1;
    private int followOffset = 0;

    private IndexListener countListener = null;

    private BottomSheetDialog bottomSheetDialog = null;
    private BottomSheetDialog reportSheet = null;

    private ReFeedDialog activeDialog;

    private View topView = null;
    private View bottomView = null;
    private View blockButton = null;
    private View actionView = null;

    private int lastFeedIdx2 = -1;
    private MessageDetail selectedFeed = null;

    private int feedCount = 0;

    private LocationHelper2 helper;

    private double latitude;

    private double longitude;

    private ArrayList<String> mineCategoryList;

    private FeedTypes.FeedSort mineFilterType;

    private RefreshListener refreshListener;

    private BroadcastReceiver feedListUpdateReceiver = null;

    private long lastClickTime = 0;
    private MessageFlagsListener feedListener = null;

    public interface RefreshListener {
        void onDone();
    }

    public static FeedListFragment newInstance(ListType listType, boolean participate, double latitude, double longitude, ArrayList<String> category, FeedTypes.FeedSort filterType) {
        FeedListFragment feedListFragment = new FeedListFragment();

        Bundle parameters = new Bundle();
        parameters.putSerializable("list_type", listType);
        parameters.putBoolean("participate", participate);
        parameters.putDouble("latitude", latitude);
        parameters.putDouble("longitude", longitude);
        parameters.putStringArrayList("mine_category_list", category);
        parameters.putSerializable("mine_filter_type", filterType);

        feedListFragment.setArguments(parameters);
        return feedListFragment;
    }

    /**
     * Builds the response handler for footprint pages. Progress is dismissed before parsing, so it
     * also closes when the response fails or throws.
     */
    private ResponseListener createFootPrintListHandler(UserManager session, FeedAdapter.LoadType loadType) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    CmdParam accessor = session.getHttpRequest();
                    if (accessor.handleResponse(getActivity(), response,
                            CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap map = accessor.getResult();
                        // Each footprint's offset doubles as its comment count.
                        ArrayList<MessageDetail> feeds = AppUtils.castList(map.get("foot_print_list"), MessageDetail.class);

                        ArrayList<MessageDetail> temp = new ArrayList<>();

                        for (int i = 0; i < feeds.size(); i++){
                            feeds.get(i).setAudience(FeedAdapter.FeedBodyType.FOOTPRINT);
                            feeds.get(i).setCommentCount((int)feeds.get(i).getOffset());
                        }

                        // Only an empty first page on a refresh reports that there are no
                        // footprints. An empty later page just stops paging.
                        if (loadType == FeedAdapter.LoadType.UPDATE && followPage == 1) {
                            if (feeds.size() == 0) {
                                sendNotHaveFootPrintBroadcast();
                            }
                        }

                        temp.addAll(feeds);

                        // Paging advances only when something came back. With exactly 4 items the
                        // 4th is swapped for a "more" item below, so the next page starts after
                        // the 3rd shown item. Offsets 10, 20, 30, 40 give followOffset 30. With 1
                        // to 3 items it is the last item's offset.
                        if (temp.size() > 0) {
                            if (temp.size() == 4) {
                                followOffset = (int)temp.get(temp.size() - 2).getOffset();
                            } else {
                                followOffset = (int)temp.get(temp.size() - 1).getOffset();
                            }
                            followPage++;
                        }
                        // Fewer than 4 items means the list ended, so its last item is starred.
                        // Exactly 4 keeps three items plus a "more" entry. Any other size is left
                        // unchanged. feeds and temp share the same objects, so starring shows in
                        // temp too.
                        switch (feeds.size()) {
                            case 1:
                               feeds.get(0).setStarred(true);
                                break;
                            case 2:
                               feeds.get(1).setStarred(true);
                                break;
                            case 3:
                               feeds.get(2).setStarred(true);
                                break;
                            case 4:
                                // Removes the item at index 3, not the value 3.
                                temp.remove(3);
                                MessageDetail lastFeed = createMoreFeedItem(FeedAdapter.FeedBodyType.FOOTPRINT);
                                temp.add(lastFeed);
                                break;
                        }

                        // A refresh replaces the footprint list for userIdx. A load-more appends
                        // to what is shown.
                        if (loadType == FeedAdapter.LoadType.UPDATE) {
                            applyFootPrintFeeds(loadType, userIdx, temp);
                        } else {
                            feedAdapter.addFeeds(temp);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getFootPrintListHandler");
                }
            }
        };
    }

    private void showMiningRejectDialog(MessageDetail detail) {
        if (detail == null)
            return;

        // A positive downvote count is used as the owner index in place of the author index. The
        // reject reason is shown only to that owner.
        MessageDetail feed = detail;
        int id = feed.getDownvotes() > 0 ? feed.getDownvotes() : feed.getAuthorIdx();

        UserManager session = new UserManager();
        if (String.valueOf(id).equals(session.getUserIdx(getContext()))) {
            String status = feed.getNoteText();
            String reason = feed.getLabelText();
            // The dialog needs both a status and a reason, and the status must be the refuse name.
            if (status != null && reason != null && status.equals(FeedTypes.ApprovalStatus.refuse.name()))
            {
                InfoDialog2 feedRejectDialog =
                        new InfoDialog2(getContext(), reason,
                                norraren.app.futurepia.messenger.R.layout.dialog_mining_feed_reject, InfoDialog2.InfoDialogType.MINING_REFUSE);
                feedRejectDialog.show();
            }
        }
    }

    /**
     * progressDialog must already exist, since it is shown without a null check.
     */
    private void deleteFeedScrap(int feedIdx, int idx) {
        progressDialog.show();

        ChatRoomPair item = new ChatRoomPair();
        UserManager session = new UserManager();
        item.setFirst(session.getUserId(getActivity()));
        item.setSecond(String.valueOf(idx));

        FeedManager manager = new FeedManager();
        manager.deleteScrap(item, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    CmdParam accessor = manager.getLastRequest();
                    if (accessor.handleResponse(getActivity(), response,
                            CmdParam.ResultTiming.WHEN_SUCESS, false)) {
                        ParamMap map = accessor.getResult();

                        // The casts need Integer values. Any other type throws and is only logged
                        // by the catch below.
                        int scrapCount = (int) map.get("scrap_count");
                        int myScrapCount = (int) map.get("my_scrap_count");

                        MessageDetail detail = feedAdapter.getFeed(feedIdx);
                        detail.setSequence(scrapCount);
                        detail.setLikeCount(myScrapCount);
                        feedAdapter.updateFeed(detail);

                        // In the scrap list the unscrapped item leaves the list. feedCount is kept
                        // only while a count listener is attached.
                        if (listType == ListType.MYPIN) {
                            feedAdapter.removeFeed(feedIdx);
                            updateEmptyState();

                            if (countListener != null) {
                                feedCount--;
                                countListener.onIndexSelected(feedCount);
                            }
                        }
                        broadcastDeleteScrap(feedIdx, idx, true);

                        showToast(getActivity().getString(norraren.app.futurepia.messenger.R.string.homepage_feed_delete_scrap_success));
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "deleteFeedScrap");
                }
            }
        });
    }

    /**
     * Restarts footprint paging at page 1 and offset 0 before asking for fresh data. The footprint
     * handler relies on these start values.
     */
    private void resetPaging() {
        followPage = 1;
        followOffset = 0;
        requestFootPrintRefresh();
    }

    private void reFeed(MessageDetail feed, FeedTypes.EditMode mode) {
        if (feed == null) {
            return;
        }
        // Sticky feeds cannot be refed.
        if (feed.isSticky()) {
            return ;
        }
        UserManager session = new UserManager();
        String myIdx = session.getUserIdx(getContext());
        // When upvotes is non-zero, the downvote value is taken as the author to compare against.
        int authorIdx = feed.getUpvotes() == 0 ? feed.getAuthorIdx() : feed.getDownvotes();

        // An unknown current user is treated like the feed's own author, so the refeed is refused.
        if (myIdx == null || myIdx.equals(String.valueOf(authorIdx))) {
            AppUtils.showToast(getContext(), getString(norraren.app.futurepia.messenger.R.string.refeed_own_feed_not_refeed));
            return;
        }

        // 리피드 한 상태이면, 다시 리피드 할 수 없음.
        if (feed.getRating() > 0) {
            AppUtils.showToast(getContext(), getString(norraren.app.futurepia.messenger.R.string.refeed_already_refeed));
            return;
        }

        activeDialog = new ReFeedDialog(feed, mode, new ReFeedDialog.ReFeedSubmitListener() {
            @Override
            public void submit(ArrayList<String> tags, String content, int pageIndex) {
                LogUtils.logDebug("FeedListFragment", "[Alex] reFeed content = " + content);
                feed.setTags(tags);
                feed.setContent(content);
                feed.setPageIndex(pageIndex);
                // Write mode goes on to the delete dialog. Any other mode reopens the feed
                // options.
                if (mode == FeedTypes.EditMode.WRITE) {
                    showDeleteDialog(feed);
                } else {
                    showFeedOptions(feed);
                }
            }
        });
        activeDialog.setMode(mode);
        // Without a fragment manager the dialog is built but never shown.
        if (getFragmentManager() != null)
            activeDialog.show(getFragmentManager(), "ReFeedBottomSheetDialog");
    }

    /**
     * Unlike deleteFeedScrap, this leaves the list alone. The new counts are passed on to
     * requestMyScrapList with the mine and star flags.
     */
    private void deleteFeedScrapInFootPrint(int feedIdx, int idx, boolean mine, boolean star) {
        progressDialog.show();

        ChatRoomPair item = new ChatRoomPair();
        UserManager session = new UserManager();
        item.setFirst(session.getUserId(getActivity()));
        item.setSecond(String.valueOf(idx));

        FeedManager manager = new FeedManager();
        manager.deleteScrap(item, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    CmdParam accessor = manager.getLastRequest();
                    if (accessor.handleResponse(getActivity(), response,
                            CmdParam.ResultTiming.WHEN_SUCESS, false)) {
                        ParamMap map = accessor.getResult();

                        int scrapCount = (int) map.get("scrap_count");
                        int myScrapCount = (int) map.get("my_scrap_count");
                        requestMyScrapList(feedIdx, idx, scrapCount, myScrapCount, mine, star);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "deleteFeedScrapInFootPrint");
                }
            }
        });
    }

    /**
     * selectedFeed must be set, as onFeedAction's OPTION case does, before this is called.
     */
    private void showBlockUserDialog() {
        String message = getString(norraren.app.futurepia.messenger.R.string.homepage_feed_register_feed_block_user_confirm, selectedFeed.getNickname());

        confirmDialog2 = new ConfirmDialog(getActivity(), message, ConfirmDialog.Visibility.VISIBLE, new ConfirmDialog.LeftClickListener() {
            @Override
            public void onLeftClick() {
                confirmDialog2.dismiss();
            }
        }, new ConfirmDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                // The footprint list broadcasts the block with the feed's category. Other lists
                // block the author directly.
                if (listType == ListType.FOOT_PRINT) {
                    broadcastBlockFeed(selectedFeed.getCategory2(), selectedFeed.getAuthorIdx());
                } else {
                    blockUser(selectedFeed.getAuthorIdx());
                }
            }
        });
        confirmDialog2.show();
    }

    public double getLongitude2() {
        return longitude;
    }

    /**
     * Does nothing once the fragment has no context.
     */
    public void loadMiningFeeds(FeedAdapter.LoadType loadType, boolean participate, int page) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        RankInfo request = new RankInfo();
        UserManager session = new UserManager();
        request.setGameCode(session.getUserId(context));
        request.setTurn(page);
        request.setRank(10);
        request.setPlayCount(0);
        // Latitude is sent in the TotalSnac field and longitude in TotalScore.
        request.setTotalSnac(latitude);
        request.setTotalScore(longitude);
        request.setUsers(mineCategoryList);
        // HOTSPOT sends EndDate Y and StartDate N. DEADLINE sends N and Y. Any other sort, or
        // null, sends N and N.
        if (mineFilterType == FeedTypes.FeedSort.HOTSPOT) {
            request.setEndDate("Y");
            request.setStartDate("N");
        } else {
            request.setEndDate("N");
            if (mineFilterType == FeedTypes.FeedSort.DEADLINE) {
                request.setStartDate("Y");
            } else {
                request.setStartDate("N");
            }
        }
        request.setMessage(participate ? "Y" : "N");

        // Only a full refresh shows progress. Load-more requests stay silent.
        if (loadType == FeedAdapter.LoadType.UPDATE) {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
        FeedListManager accessor = new FeedListManager();
        accessor.getMineFeed(request, createMineFeedHandler(accessor, loadType));
    }

    /**
     * The limit argument is sent as the offset, and the page size is fixed at 10.
     */
    public void loadFeedList(FeedAdapter.LoadType loadType, int limit, ChatDetail input) {
        PagedQuery request = new PagedQuery();
        UserManager session = new UserManager();
        request.setUserIdx(session.getUserId(getActivity()));
        request.setGroupIdx(groupIdx);
        request.setPage(page);
        request.setLimit(10);
        request.setOffset(limit);

        FeedListManager accessor = new FeedListManager();
        accessor.getChatRoomFeed(request, createChatRoomFeedHandler(accessor, groupIdx, loadType, input));
    }

    public void scrollToTop() {
        // Nothing happens when the list is empty or already at the top.
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            int offset = recyclerView.computeVerticalScrollOffset();
            if (offset > 0) {
                recyclerView.t1(0);
            }
        }
    }

    /**
     * Moves to the top first, then reloads from page 1.
     */
    public void refreshList() {
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            int offset = recyclerView.computeVerticalScrollOffset();
            if (offset > 0) {
                recyclerView.t1(0);
            }
        }

        refresh();
    }

    @Override
    public void onNoticeClick(Conversation subscription) {
        if (subscription != null) {
            int idx = subscription.getCount();
            String event = subscription.getOwner();
            // getOwner must not be null once the index is non-negative, since equals is called on
            // it.
            if (idx >= 0 && event.equals("event")) {
                Intent intent = new Intent(getContext(), EventDetailsActivity.class);
                intent.putExtra("event_idx", idx);
                startActivityForResult(intent, 1001);
            }
        }
    }

    /**
     * Resets paging and the scroll listener for every list type. Only FOLLOW reloads here, and
     * only after the adapter exists.
     */
    public void refresh() {
        page = 1;
        if (endlessScrollListener != null) {
            endlessScrollListener.reset();
        }
        resetList();

        if (listType == ListType.FOLLOW) {
            if (feedAdapter != null) {
                feedAdapter.resetList();
                requestFeeds();
            }
        }
    }

    public String getSearchWord() {
        return feedAction;
    }

    public void requestFeeds() {
        // Does nothing until a location helper exists.
        if (helper == null) {
            return;
        }

        // A location counts as known only when both coordinates are non-zero. A fix exactly on the
        // equator or the prime meridian is treated as missing.
        if (latitude != 0d && longitude != 0d) {
            if (listType == ListType.MINING) {
                // isLoading is passed as the participate flag.
                loadMiningFeeds(FeedAdapter.LoadType.UPDATE, isLoading, 1);
            } else {
                if (feedAdapter != null)
                    feedAdapter.updateLocation(latitude, longitude);
            }
        } else {
            // Progress is shown for mining only when location can be read: before API 23, or with
            // permission granted. Location updates start either way.
            if (!AppUtils.isApiAbove22() || helper.hasLocationPermissions()) {
                if (listType == ListType.MINING) {
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }

            helper.startLocationUpdates(this);
        }
    }

    @Override
    public void onFeedAction(final int feedPos, final MessageDetail feed, final FeedAdapter.FeedVoteType action) {
        // Taps less than 300 ms after the last accepted tap are dropped. Dropped taps do not move
        // lastClickTime.
        if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        // In a group list, actions need loaded group info with the join state.
        if (listType == ListType.GROUP) {
            if (groupInfo == null) {
                return ;
            } else if (groupInfo != null && groupInfo.getSenderKind() != FeedTypes.JoinState.join) {
                return ;
            }
        }

        if (feed == null) {
            return;
        }

        FeedAdapter.FeedVoteType type;

        switch (action) {
            case UP:
                type = FeedAdapter.FeedVoteType.UP;
                confirmFeedVote(feedPos, feed, type);
                break;
            case DOWN:
                type = FeedAdapter.FeedVoteType.DOWN;
                confirmFeedVote(feedPos, feed, type);
                break;
            case REFEED:
                reFeed(feed, FeedTypes.EditMode.WRITE);
                break;
            case OPTION:
                // The position and feed are kept for the bottom sheet's handlers.
                // bottomSheetDialog must already be built.
                lastFeedIdx2 = feedPos;
                selectedFeed = feed;

                updateMenuVisibility(feed);
                bottomSheetDialog.show();
                break;
            case VOTE:
                showVoteDialog(feed, feedPos);
                break;
            case BET:
                showBettingDialog(feed, feedPos);
                break;
            case VIEW_FEED_DETAIL:
                openFeedDetail(feed, feedPos);
                break;
            case VIEW_FEED_LIKE:
                openFeedMenu(feed, feedPos, FeedTypes.ActivityType.LIKE);
                break;
            case VIEW_FEED_REFEED:
                requestUserByIdx(feed.getIdx(), feed.getUpvotes());
                break;
            // Opening replies falls through to the same comment screen as COMMENT.
            case VIEW_FEED_REPLY:
            case COMMENT:
                openFeedMenu(feed, feedPos, FeedTypes.ActivityType.COMMENT);
                break;
            case LIST_REFRESH:
                refreshList();
                break;
            case MINING_STATUS:
                showMiningRejectDialog(feed);
                break;
            case MINING_GPS:
                openPlaceMap(feed);
                break;
            case MINING_HELP:
                InfoDialog2 helpDialog = new InfoDialog2(getContext(), InfoDialog2.InfoDialogType.MINING_INFO);
                helpDialog.show();
                break;
            case VIEW_BEST_TAP:
                refreshMainActivity();
                break;
            default:
                break;
        }
    }

    public void setMineCategoryList(ArrayList<String> category) {
        mineCategoryList = category;
    }

    /**
     * Does nothing before the adapter exists. The list is always cleared, but it reloads only when
     * a conversation is given.
     */
    public void setListTypeAndNotice(ListType listType, Conversation conversation) {
        if (feedAdapter == null) {
            return;
        }
        this.listType = listType;
        this.hashTagInfo = conversation;
        feedAdapter.clearItems();
        feedAdapter.setHashTagInfo(conversation);
        if (this.hashTagInfo != null) {
            refresh();
        }
    }

    @Override
    public void onBestTap() {
        refreshMainActivity();
    }

    /**
     * Does nothing before the adapter exists. Otherwise it clears and reloads under the new type.
     */
    public void setListType(ListType listType) {
        if (feedAdapter == null) {
            return;
        }
        this.listType = listType;
        feedAdapter.clearItems();
        refresh();
    }

    public void setChatRoomNoticeIdx(int value) {
        LogUtils.logInfo("FeedListFragment", "[Sam] setChatRoomNoticeIdx " + value);
        chatRoomNoticeIdx = value;
    }

    /**
     * Only the search list updates its empty view here.
     */
    public void updateList(List<MessageDetail> feeds) {
        feedAdapter.setFeeds(feeds, FeedAdapter.LoadType.UPDATE);
        if (listType == ListType.SEARCH) {
            updateEmptyState();
        }
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * requestFeeds treats a zero in either value as "no location yet".
     */
    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMineFilterType(FeedTypes.FeedSort filterType) {
        this.mineFilterType = filterType;
    }

    public void setBestTapListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setFeedListener(MessageFlagsListener listener) {
        feedListener = listener;
    }
}
