/*
 * Shows the users attached to one feed post in a paged, swipe-refreshable list. The LIKE tab shows
 * the feed-up list, and any other tab shows the re-feed list. refresh2 requests page 1 with last
 * index 0, and the scroll listener requests later pages using the adapter's last item index. Each
 * response goes through setFeedData, which fills the adapter, copies the count and up to three
 * members into the shared feedInfo, and reports it to the FeedMemberListener. Tapping a member
 * fetches that user (plus the relation for a public profile) before opening the profile screen,
 * and the follow buttons call the server, update the row and notify the listener. Arguments are
 * read in onCreate, so onCreateView relies on feedTabType, feedIndex and feedInfo already being
 * set.
 */
package norraren.app.futurepia.messenger.feed.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.feed.FeedMemberAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomDetail;
import norraren.app.futurepia.messenger.feed.info.ChatRoomMemberDetail;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatLink;
import norraren.app.futurepia.messenger.api.request.ChatReadState;
import norraren.app.futurepia.messenger.api.request.ChatState;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.api.request.UserRelationRequest;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.model.media.Criteria;
import norraren.app.futurepia.messenger.model.media.RecentCriteria;
import norraren.app.futurepia.messenger.model.media.SavedCriteria;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class FeedMemberFragment extends Fragment implements Refreshable {
    /**
     * Chooses which list is loaded and which preview field of feedInfo is filled; it is read from
     * the "menu_type" argument and cleared in onDestroy.
     */
    private FeedTypes.ActivityType feedTabType;
    /**
     * Sent as the feed index with every list request; it stays -1 only when there is no arguments
     * bundle, since getInt on a bundle without the key yields 0.
     */
    private int feedIndex = -1;
    /**
     * The feed passed to newInstance; list responses write their total and preview members into it
     * before it is handed to the listener.
     */
    private MessageDetail feedInfo;
    /**
     * Created in setupRecyclerView; refresh2 resets it so that page counting starts again after a
     * reload.
     */
    private EndlessScrollListener loadMoreListener;
    /**
     * Set only by newInstance and not stored in the arguments, so a fragment built through the
     * empty constructor has none; every use checks it for null.
     */
    private FeedMemberListener listener;
    /**
     * Pull-to-refresh reloads page 1 and hides the spinner after a fixed 1000 ms, whether or not
     * the response has arrived by then.
     */
    private void setupSwipeRefresh(View rootView) {
        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(){
                refresh2();
                // This runs inside the refresh callback on the main thread, so the Handler uses
                // the main looper and the runnable can touch views.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The view may be gone when the delay ends, so the layout is looked up
                        // again rather than reusing the one captured during setup.
                        if (getView() != null) {
                            SwipeRefreshLayout swipeRefreshLayout = getView().findViewById(R.id.swipe_refresh);
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * The adapter is never kept in a field; every other method reaches it through the RecyclerView
     * found in the current view.
     */
    private void setupRecyclerView(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_user_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        FeedMemberAdapter adapter = new FeedMemberAdapter(new FeedMemberAdapter.FeedMemberListener() {
            @Override
            public void onItemClick(int position, Criteria criteria, View view) {
                // The clicked member's user index is read from getDistance and passed on as a
                // string.
                String userIdx = String.valueOf(criteria.getDistance());
                requestUserByIdx(userIdx);
            }

            @Override
            public void onFollowClick(int position, Criteria criteria, View view) {
                followUser(criteria);
            }

            @Override
            public void onUnfollowClick(int position, Criteria criteria, View view) {
                unfollowUser(criteria);
            }
        });

        recyclerView.setAdapter(adapter);
        // Keeps up to 20 recycled views of view type 0, which matches one page of
        // PAGING_CRITERIA_COUNT rows.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 20);

        loadMoreListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onNotLoading(int firstVisibleItem, int visibleItemCount, RecyclerView view) {

            }

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.logInfo(TAG, "onLoadMore : page = " + page);
                // Fewer than 20 loaded items means the first page was not full, so there is
                // nothing more to fetch; with 13 members, paging stops here.
                if (totalItemsCount < 20) {
                    return;
                }

                // The adapter is taken from the scrolled view and is null only if none has been
                // attached.
                FeedMemberAdapter adapter = (FeedMemberAdapter) view.getAdapter();
                if (adapter == null) {
                    LogUtils.logInfo(TAG, "onLoadMore : adapter is null");
                    return;
                }

                // Load-more uses the same tab split as refresh2 and passes the adapter's last item
                // index as the cursor for the next page.
                if (feedTabType == FeedTypes.ActivityType.LIKE) {
                    loadFeedUpList(feedIndex, page, adapter.getLastItemIdx());
                } else {
                    loadReFeedList(feedIndex, page, adapter.getLastItemIdx());
                }
            }
        };

        recyclerView.addOnScrollListener(loadMoreListener);
    }

    /**
     * Shows either the list or the no-data text, never both; nothing happens once the view is
     * gone.
     */
    private void updateEmptyState(boolean isEmpty) {
        if (getView() == null) {
            return;
        }

        RecyclerView recyclerView = getView().findViewById(R.id.rv_user_list);
        TextView tvNoData = getView().findViewById(R.id.tv_no_data);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        tvNoData.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Changes the follow state of one row in place; a user who has no row in this list is ignored.
     */
    private void updateUserItem(int userIdx, boolean isFollowing) {
        if (getView() == null) {
            return;
        }

        LogUtils.logInfo(TAG, "changeItem : userIdx = " + userIdx);
        RecyclerView recyclerView = getView().findViewById(R.id.rv_user_list);
        FeedMemberAdapter adapter = (FeedMemberAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }

        // indexOfItem returns -1 when no row carries this user index.
        int oIdx = adapter.indexOfItem(userIdx);
        if (oIdx == -1) {
            return;
        }
        adapter.updateFollowState(userIdx, isFollowing);
    }

    /**
     * Requests one page of the LIKE list: pageNo 1 with lastIdx 0 starts over, and later pages
     * pass the adapter's last item index. The request carries the feed index, page, page size,
     * last index and auth key through the setters below.
     */
    private void loadFeedUpList(int feedIdx, final int pageNo, int lastIdx) {
        ChatRoomDetail roomInfo = new ChatRoomDetail();
        roomInfo.setMaxUsers(feedIdx);
        roomInfo.setJoinedCount(pageNo);
        roomInfo.setWaitCount(PAGING_CRITERIA_COUNT);
        roomInfo.setStaffCount(lastIdx);
        roomInfo.setDescription(new UserManager().getKey(getContext()));

        final FeedManager feedManager = new FeedManager();
        feedManager.getFeedUpList(roomInfo, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // On the first page this stays true when the request fails or throws, so the
                // no-data text is shown in that case.
                boolean isEmpty = pageNo <= 1;
                try {
                    CmdParam request = feedManager.getLastRequest();
                    // Only a successful result is read; other responses leave isEmpty at its
                    // initial value.
                    if (request.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap map = request.getResult();
                        List<RecentCriteria> list = AppUtils.castList(map.get("feed_up_list"), RecentCriteria.class);
                        // The total is stored on feedInfo before setFeedData runs, so the listener
                        // notified there already sees the new count.
                        int upCount = (int) map.get("up_count");
                        feedInfo.setUpCount(upCount);
                        // After a success a later page is never treated as empty, so an empty page
                        // 3 keeps the rows already shown; only an empty page 1 shows the no-data
                        // text.
                        isEmpty = (pageNo > 1) ? false : list.isEmpty();
                        setFeedData(list, (pageNo > 1)); //페이지가 2번째 이상이면 = 더 불러오는 것이면 더해야되니깐
                    }
                } catch (Exception e) {
                    // Exceptions, such as a failed cast of the list or the count, are only logged,
                    // and the empty state below is still applied.
                    LogUtils.logConnectError(getContext(), TAG, e, "getFeedUpList");
                }

                updateEmptyState(isEmpty);
            }
        });
    }

    /**
     * Follows the same flow as loadFeedUpList for the re-feed list, reading "refeed_list" and
     * "refeed_count" instead.
     */
    private void loadReFeedList(int feedIdx, final int pageNo, int lastIdx) {
        LogUtils.logInfo(TAG, "getReFeedList : feedIdx = "
                + feedIdx + ", pageNo = " + pageNo + ", lastIdx = "  + lastIdx);
        ChatRoomMemberDetail reFeedRoomInfo = new ChatRoomMemberDetail();
        reFeedRoomInfo.setMaxUsers(feedIdx);
        reFeedRoomInfo.setJoinedCount(pageNo);
        reFeedRoomInfo.setWaitCount(PAGING_CRITERIA_COUNT);
        reFeedRoomInfo.setStaffCount(lastIdx);
        reFeedRoomInfo.setDescription(new UserManager().getKey(getContext()));

        final FeedManager feedManager = new FeedManager();
        feedManager.getRefeedList(reFeedRoomInfo, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                boolean isEmpty = pageNo <= 1;

                try {
                    CmdParam request = feedManager.getLastRequest();
                    if (request.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap map = request.getResult();
                        List<SavedCriteria> list = AppUtils.castList(map.get("refeed_list"), SavedCriteria.class);
                        int refeedCount = (int) map.get("refeed_count");

                        // The re-feed total goes to setSectionCount, where the LIKE tab uses
                        // setUpCount.
                        feedInfo.setSectionCount(refeedCount);
                        isEmpty = (pageNo > 1) ? false : list.isEmpty();
                        setFeedData(list, (pageNo > 1));
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), TAG, e, "getReFeedList");
                }

                updateEmptyState(isEmpty);
            }
        });
    }

    /**
     * Uses the shared progress dialog, which exists only after onCreateView; when a relation
     * lookup follows, the dialog stays up across both requests.
     */
    private void requestUserByIdx(String userIdx) {
        progressDialog.show();

        final UserInfoRequest reqContactInfo = new UserInfoRequest();
        final UserManager userManager = new UserManager();
        reqContactInfo.setAuthKey(userManager.getKey(getActivity()));
        reqContactInfo.setTargetUserIdx(userIdx);

        userManager
                .getUserByIdx(reqContactInfo, createUserByIdxHandler(userManager, userIdx));
    }

    /**
     * Created once in onCreateView and used only by the profile lookup chain; follow and unfollow
     * create dialogs of their own.
     */
    private LoadingDialog progressDialog = null;

    private HttpRequest.ResponseListener createUserByIdxHandler(final UserManager userManager, final String userIdx) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam request = userManager.getHttpRequest();
                    if (request.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap paramMap = request.getResult();
                        UserInfo userInfo = (UserInfo) paramMap.get("user_info");
                        // A public profile needs the relation lookup to get the blocked flag;
                        // otherwise the dialog is dismissed and the profile opens at once with
                        // is_user_blocked set to true.
                        if (userInfo.isPublicProfile()) {
                            // The dialog is left showing here, and the relation handler dismisses
                            // it.
                            requestUserRelation(Integer.valueOf(userIdx));
                        } else {
                            if (progressDialog != null)
                                progressDialog.dismiss();

                            Intent intent = new Intent(getActivity(), ProfileAndFootPrintActivity.class);
                            intent.putExtra("people_Info", String.valueOf(userIdx));
                            intent.putExtra("is_user_blocked", true);
                            startActivity(intent);
                        }
                    } else {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    LogUtils.logConnectError(getActivity(), TAG, e, "getUserByIdxHandler");
                }
            }
        };
    }

    /**
     * Second step of opening a profile; its response supplies the is_user_blocked extra.
     */
    private void requestUserRelation(int userIdx) {
        final UserRelationRequest request = new UserRelationRequest();
        final UserManager userManager = new UserManager();
        request.setAuthKey(userManager.getKey(getActivity()));
        request.setTargetUserIdx(userIdx);

        userManager.getUserRelation(request, createUserRelationHandler(userManager, userIdx));
    }

    private HttpRequest.ResponseListener createUserRelationHandler(final UserManager userManager, final int userIdx) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before the result is read, so the dialog closes on success, failure
                // and exception alike.
                if (progressDialog != null)
                    progressDialog.dismiss();

                try {
                    CmdParam request = userManager.getHttpRequest();
                    if (request.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap paramMap = request.getResult();
                        ChatState chatState = (ChatState) paramMap.get("relation");

                        Intent intent = new Intent(getActivity(), ProfileAndFootPrintActivity.class);
                        intent.putExtra("people_Info", String.valueOf(userIdx));
                        // The blocked flag comes from the relation state returned for this user.
                        intent.putExtra("is_user_blocked", chatState.isUserBlocked());
                        startActivity(intent);
                    } else {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    LogUtils.logConnectError(getActivity(), TAG, e, "getUserRelationHandler");
                }
            }
        };
    }

    private static final String TAG = "FeedMemberFragment";

    /**
     * Page size sent with each list request, and also the item count below which load-more stops.
     */
    private static final int PAGING_CRITERIA_COUNT = 20;

    public FeedMemberFragment() {
    }

    /**
     * Tab type, feed index and feed go into the arguments bundle and are read back in onCreate;
     * the listener is only assigned to the field.
     */
    public static FeedMemberFragment newInstance(FeedTypes.ActivityType feedTabType, int feedIdx, MessageDetail feedInfo, FeedMemberListener listener) {
        FeedMemberFragment fragment = new FeedMemberFragment();
        Bundle args = new Bundle();
        args.putSerializable("menu_type", feedTabType);
        args.putInt("feed_index", feedIdx);
        args.putParcelable("feed_info", feedInfo);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Replaces the adapter's rows for page 1 or appends them for later pages, then rebuilds the
     * preview on feedInfo for the current tab and hands feedInfo to the listener. It does nothing
     * once the view or the adapter is gone.
     */
    private void setFeedData(List<? extends Criteria> list, boolean isAddPage) {
        if (getView() == null) {
            return;
        }

        LogUtils.logInfo(TAG, "setData : isAddPage = " + isAddPage
                + ", feedTabType = " + feedTabType + ", list = " + (list == null ? "is null" : list.size()));
        RecyclerView recyclerView = getView().findViewById(R.id.rv_user_list);
        FeedMemberAdapter adapter = (FeedMemberAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }

        if (isAddPage) {
            adapter.addData(list);
        } else {
            adapter.setData(list);
        }

        List<? extends Criteria> items = adapter.getItems();
        if (items == null) {
            return;
        }

        // the feed keeps at most the first three members as a preview
        if (feedTabType == FeedTypes.ActivityType.LIKE) {
            List<RecentCriteria> tmp = new ArrayList<>();
            // With five items the loop adds indices 0, 1 and 2 and then breaks; with two items it
            // ends after both.
            for(int i = 0; i < items.size(); i++) {
                // The cast matches the type loaded for this tab: RecentCriteria for LIKE and
                // SavedCriteria for RE_FEED.
                tmp.add((RecentCriteria) items.get(i));
                if (i == 2) {
                    break;
                }
            }
            feedInfo.setAttachments(tmp);
        } else if (feedTabType == FeedTypes.ActivityType.RE_FEED) {
            List<SavedCriteria> tmp = new ArrayList<>();
            for(int i = 0; i < items.size(); i++) {
                tmp.add((SavedCriteria) items.get(i));
                if (i == 2) {
                    break;
                }
            }
            feedInfo.setMediaItems(tmp);
        }

        // The listener receives the same feedInfo object this fragment keeps writing into.
        if (listener != null) {
            listener.onFeedUpdated(feedTabType, feedInfo);
        }
    }

    /**
     * Applies a follow change made in another tab, because the tab that made the change has
     * already updated its own row; a negative user index is ignored.
     */
    public void onFeedStateChanged(FeedTypes.ActivityType feedTabType, final int userIdx, boolean isFollowing) {
        if (this.feedTabType != feedTabType && userIdx >= 0) {
            LogUtils.logDebug(TAG, "[Dev] mFeedTabType = " + this.feedTabType);
            updateUserItem(userIdx, isFollowing);
        }
    }

    @Override
    public void onLoadStart() {
        // Reloads only while the fragment is added and not hidden, so hidden tabs send no request.
        if (isAdded() && !isHidden()) {
            refresh2();
        }
    }

    @Override
    public void onLoadEnd() {

    }

    @Override
    public void onCountUpdated(int count) {

    }

    @Override
    public void onListEmpty() {

    }

    /**
     * Restarts paging by resetting the scroll listener and requesting page 1 with last index 0,
     * which replaces the list in setFeedData.
     */
    @Override
    public void refresh2() {
        // feedTabType must not be null here, because name() is called on it.
        LogUtils.logInfo(TAG, "refresh : position = " + feedTabType.name());
        if (loadMoreListener != null) {
            loadMoreListener.reset();
        }

        if (feedTabType == FeedTypes.ActivityType.LIKE) {
            loadFeedUpList(feedIndex, 1, 0);
        } else {
            loadReFeedList(feedIndex, 1, 0);
        }
    }

    @Override
    public void onRoomSelected(int index) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logInfo(TAG, "## onCreate()");

        // Without arguments the fields keep their defaults: feedIndex -1, and feedTabType and
        // feedInfo null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                feedIndex = bundle.getInt("feed_index");
                feedTabType = (FeedTypes.ActivityType) bundle.getSerializable("menu_type");
                feedInfo = bundle.getParcelable("feed_info");
            } catch (IllegalArgumentException | NullPointerException e) {
                LogUtils.logException(TAG, e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter and scroll listener are attached before refresh2, so the response of the
        // first request finds an adapter to fill; progressDialog must exist before any row can be
        // tapped.
        View rootView = inflater.inflate(R.layout.fragment_feed_menu, container, false);
        setupSwipeRefresh(rootView);
        setupRecyclerView(rootView);
        progressDialog = new LoadingDialog(getActivity());

        // Every new view sends a fresh page-1 request.
        refresh2();
        return rootView;
    }



    @Override
    public void onDestroy() {
        // Clears the feed, tab type and scroll listener; the listener field is left as it is.
        super.onDestroy();
        if (feedInfo != null) {
            feedInfo = null;
        }

        feedTabType = null;
        loadMoreListener = null;

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * Sends a follow request for the row's user; on success it shows a toast, updates the row,
     * tells the listener so other tabs can update the same user, and broadcasts a refresh to other
     * screens.
     */
    public void followUser(final Criteria criteria) {
        if (criteria == null) {
            return;
        }

        // Each call gets its own dialog, so it does not affect progressDialog or a concurrent
        // profile lookup.
        final LoadingDialog l = new LoadingDialog(getActivity());
        l.show();

        final UserManager userManager = new UserManager();

        final ChatReadState state = new ChatReadState();
        state.setTargetUserIdx(String.valueOf(criteria.getDistance()));
        state.setAuthKey(userManager.getKey(getContext()));
        userManager.registerFriendOfUser(state, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (l.isShowing()) {
                    l.dismiss();
                }

                try {
                    CmdParam request = userManager.getHttpRequest();
                    if (request.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        AppUtils.showToast(getContext(),  getString(R.string.user_profile_add_following));
                        int userIdx = criteria.getDistance();
                        // The new state is the opposite of criteria.isEnabled() at click time: an
                        // enabled row yields false, and a disabled row yields true.
                        boolean isFollowing = criteria.isEnabled() ? false : true;
                        updateUserItem(userIdx, isFollowing);
                        if (listener != null) {
                            listener.onFollowChanged(feedTabType, userIdx, isFollowing);
                        }

                        Context context = getContext();
                        // The response can arrive after the fragment is detached, when getContext
                        // returns null.
                        if (context != null) {
                            context.sendBroadcast(new Intent("norraren.app.futurepia.messenger.fragment.followFeed.refresh"));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), TAG, e, "registerFriend");
                }
            }
        });
    }

    /**
     * Works like followUser but uses removeFriend with a ChatLink, and derives the reported state
     * from isEnabled in the same way.
     */
    public void unfollowUser(final Criteria criteria){
        if (criteria == null) {
            return;
        }

        final LoadingDialog l = new LoadingDialog(getActivity());
        l.show();

        final UserManager userManager = new UserManager();

        ChatLink removeFriend = new ChatLink();
        removeFriend.setAuthKey(userManager.getKey(getContext()));
        removeFriend.setTargetUserIdx(String.valueOf(criteria.getDistance()));

        userManager.removeFriend(removeFriend, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (l.isShowing()) {
                    l.dismiss();
                }

                try {
                    CmdParam request = userManager.getHttpRequest();
                    if (request.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        AppUtils.showToast(getContext(), getString(R.string.user_profile_remove_following));
                        int userIdx = criteria.getDistance();
                        boolean isFollowing = criteria.isEnabled() ? false : true;
                        updateUserItem(userIdx, isFollowing);
                        if (listener != null) {
                            listener.onFollowChanged(feedTabType, userIdx, isFollowing);
                        }
                        Context context = getContext();
                        if (context != null) {
                            context.sendBroadcast(new Intent("norraren.app.futurepia.messenger.fragment.followFeed.refresh"));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), TAG, e, "removeFriend");
                }
            }
        });
    }

}
