package norraren.app.futurepia.messenger.feed3;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import org.json.JSONObject;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.feed.info.ChatRoomPageInfo;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.util.LocationHelper2;

/**
 * Fragment that shows a feed list whose behaviour depends on listType. Most network handlers below
 * dismiss progressDialog first, then check the response status, and log any exception through
 * LogUtils instead of propagating it.
 */
public class FeedListFragment extends Fragment implements FeedAdapter.FeedClickListener, FeedAdapter.FeedLoadListener, OnDialogResultListener, LocationHelper2.LocationListener2 {
    private RefreshListener refreshListener;
    private LocationHelper2 helper;
    private norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails groupInfo;
    private double latitude;
    private norraren.app.futurepia.messenger.chatroom2.ReceiptNotificationSettings feedBundle;
    private double longitude;
    private boolean isLoading;
    private View emptyView = null;
    private View loadingView = null;
    private FeedAdapter feedAdapter = null;
    private norraren.app.futurepia.messenger.dialog.LoadingDialog progressDialog = null;
    private norraren.app.futurepia.messenger.dialog.InfoDialog confirmDialog = null;
    private norraren.app.futurepia.messenger.dialog.ConfirmDialog confirmDialog2 = null;
    private int groupIdx = 0;
    private int userIdx = -1;
    /**
     * -1 means no feed is selected; see createFootPrintFeedHandler.
     */
    private int selectedFeedIdx = -1;
    /**
     * Stays -1 until a footprint feed is loaded, then holds the ordinal of a RewardType.
     */
    private int feedTypeFilter = -1;
    private ListType listType = ListType.FOLLOW;
    private int lastVisiblePos = 0;
    private IndexListener countListener = null;
    private View topView = null;
    private View footerView = null;
    private View bottomView = null;
    private View extraView = null;
    private LinearLayoutManager layoutManager = null;
    private int feedCount = 0;
    private int lastBodyFeedIdx = -1;
    /**
     * In createFootPrintFeedHandler this is cleared and refilled with exactly the one fetched
     * feed.
     */
    private ArrayList<MessageDetail> feedList = new ArrayList<>();
    private long lastClickTime = 0L;

    public enum FeedCategory {
        FOLLOW,
        MINING
    }

    public enum ListType {
        FOLLOW,
        POPULAR,
        RECOMMEND,
        BEST,
        MAIN,
        GROUP,
        POP,
        MINING,
        MY,
        MYPIN,
        SEARCH,
        SEARCH_FEED,
        FOOT_PRINT,
        FOOT_PRINT_PRIVATE,
        FOOT_PRINT_USER_FEED,
        EXHIBIT_CATEGORY
    }

    /**
     * Fetches one feed. page is sent as the page of a one-item request, while feedIdx goes only to
     * the handler to locate the row.
     */
    private void requestFeedByIdx(int page, int feedIdx, boolean isUpdate){
        ChatRoomPageInfo pageInfo = new ChatRoomPageInfo();
        UserManager userManager = new UserManager();

        pageInfo.setToken(userManager.getSessionKey(getActivity()));
        pageInfo.setPage(page);
        pageInfo.setSize(1);
        pageInfo.setTotal(1);

        norraren.app.futurepia.messenger.feed2.FeedManager feedManager = new norraren.app.futurepia.messenger.feed2.FeedManager();
        feedManager.getFeedByIdx(pageInfo,createFeedByIdxHandler(feedManager, feedIdx, isUpdate));
    }

    /**
     * userIdx is sent as text through setTitle, so it must hold the shown profile's index at call
     * time.
     */
    private void requestMyFeedScrap(int feedIdx, int adapterIdx,int page, int total,boolean IsUpdate) {
        norraren.app.futurepia.messenger.game.data.GameInfo gameInfo = new norraren.app.futurepia.messenger.game.data.GameInfo();
        gameInfo.setCode(new UserManager().getSessionKey(getActivity()));
        gameInfo.setTitle(String.valueOf(userIdx));
        gameInfo.setMain(1);
        gameInfo.setPlayCount(1);
        gameInfo.setSeq(0);
        gameInfo.setDelFlag(true);

        norraren.app.futurepia.messenger.feed.list.FeedListManager feedListManager = new norraren.app.futurepia.messenger.feed.list.FeedListManager();
        feedListManager.getFeedByUserIdx( gameInfo,createMyFeedScrapHandler(feedListManager, feedIdx, adapterIdx, page, total, IsUpdate));
    }

    /**
     * Receivers read the adapter position and the feed index under these extra keys. Both keys
     * must match the names the receiver uses.
     */
    private void sendFeedDeleteBroadcast(int adapterIdx, int feedIdx) {
        Intent intent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.feedorpindelete");
        intent.putExtra("adapter_feed_index", adapterIdx);
        intent.putExtra("FEED_IDX", feedIdx);
        getActivity().sendBroadcast(intent);
    }

    private void requestFootPrintFeed(FeedAdapter.LoadType loadType) {
        ChatRoomPageInfo pageInfo = new ChatRoomPageInfo();
        UserManager userManager = new UserManager();

        pageInfo.setToken(userManager.getSessionKey(getActivity()));
        // selectedFeedIdx is sent as the page of a one-item request, so it must be set before this
        // call. The handler narrows the list only when it is not -1.
        pageInfo.setPage(selectedFeedIdx);
        pageInfo.setSize(1);
        pageInfo.setTotal(1);

        norraren.app.futurepia.messenger.feed2.FeedManager feedManager = new norraren.app.futurepia.messenger.feed2.FeedManager();
        feedManager.getFeedByIdx(pageInfo,createFootPrintFeedHandler(feedManager, loadType));
    }

    private norraren.app.futurepia.messenger.net.ResponseListener createMyFeedScrapHandler(final norraren.app.futurepia.messenger.feed.list.FeedListManager feedListManager, final int feedIdx, final int adapterIdx, final int page, final int total, final boolean isUpdate) {
        return new norraren.app.futurepia.messenger.net.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The dialog is dismissed before the response is parsed, so it closes even when
                // the status fails or parsing throws. The other handlers follow the same order.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    norraren.app.futurepia.messenger.network.CmdParam cmdParam = feedListManager.getCurrentRequest();
                    if (cmdParam.handleResponse(getActivity(), jsonObject, norraren.app.futurepia.messenger.network.CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // The count arrives as an Integer in the result map. A missing key makes
                        // the unboxing throw, which the catch absorbs while finally still
                        // broadcasts.
                        int totalCount = (Integer) cmdParam.getResult().get("feed_total_count");
                        FeedAdapter adapter;
                        int targetIdx;
                        if (isUpdate) {
                            feedAdapter.updateFeedTotalCount(feedIdx, adapterIdx, total, totalCount, page);
                            adapter = feedAdapter;
                            targetIdx = feedIdx;
                        } else {
                            feedAdapter.updateFeedTotalCount(feedIdx, adapterIdx, total, totalCount, page);
                            adapter = feedAdapter;
                            targetIdx = feedIdx;
                        }
                        adapter.refreshFeed(targetIdx);
                    }
                } catch (Exception e) {
                } finally {
                    // This is in finally, so the modify broadcast for feedIdx goes out even when
                    // handleResponse fails or parsing throws.
                    sendModifyFeedBroadcast(feedIdx);
                }
            }
        };
    }

    private void sendFeedDeleteFromDetailBroadcast(int adapterIdx, int feedIdx) {
        Intent intent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.feedorpindeletefromdetail");
        intent.putExtra("adapter_feed_index", adapterIdx);
        intent.putExtra("FEED_IDX", feedIdx);
        getActivity().sendBroadcast(intent);
    }

    private norraren.app.futurepia.messenger.net.ResponseListener createFootPrintDetailDeleteHandler(final norraren.app.futurepia.messenger.feed2.FeedManager feedManager, final int feedIdx, final int adapterIdx, final boolean bIsFromDetail) {
        return new norraren.app.futurepia.messenger.net.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    norraren.app.futurepia.messenger.network.CmdParam cmdParam = feedManager.getLastRequest();
                    final String status = jsonObject.getString("status");
                    if ("success".equals(status)) {
                        cmdParam.setJson(jsonObject);
                        cmdParam.applySuccess();
                        norraren.app.futurepia.messenger.network.ParamMap result = cmdParam.getResult();
                        final MessageDetail feed = (MessageDetail)result.get("feed");

                        if (listType == ListType.FOOT_PRINT) {
                            int targetIdx;
                            // Same index choice as in the scrap update handler: a positive
                            // getUpvotes wins, else getFeedIdx.
                            if (feed.getUpvotes() > 0) {
                                targetIdx = feed.getUpvotes();
                            } else {
                                targetIdx = feed.getFeedIdx();
                            }

                            // When bIsFromDetail is true the add-feed broadcast is sent; when
                            // false, the delete-from-detail broadcast.
                            if (bIsFromDetail) {
                                broadcastAddFeed(targetIdx, -1, true);
                            }
                            else {
                                sendFeedDeleteFromDetailBroadcast(adapterIdx, targetIdx);
                            }
                        }
                    }
                    else {
                        // On a non-success status the requested feedIdx is broadcast instead, so
                        // footprint listeners are still notified.
                        if (listType == ListType.FOOT_PRINT) {
                            if (bIsFromDetail) {
                                broadcastAddFeed(feedIdx, -1, true);
                            } else {
                                sendFeedDeleteFromDetailBroadcast(adapterIdx, feedIdx);
                            }
                        }
                    }
                } catch (Exception e) {
                    norraren.app.futurepia.messenger.util.LogUtils.logConnectError(getActivity(), "FeedListFragment",
                            e, "getFeedByIdxForFootPrintDetailDeleteHandler");
                }
            }
        };
    }

    private norraren.app.futurepia.messenger.net.ResponseListener createMyFeedScrapListHandler(final norraren.app.futurepia.messenger.feed2.FeedManager feedManager, final FeedAdapter.LoadType loadType) {
        return new norraren.app.futurepia.messenger.net.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    norraren.app.futurepia.messenger.network.CmdParam cmdParam = feedManager.getLastRequest();
                    if (cmdParam.handleResponse(getActivity(), jsonObject, norraren.app.futurepia.messenger.network.CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        final norraren.app.futurepia.messenger.network.ParamMap result = cmdParam.getResult();
                        final ArrayList<MessageDetail> scraps = norraren.app.futurepia.messenger.util.AppUtils.castList(result.get("myscrap"), MessageDetail.class);

                        feedAdapter.setMyFeedScraps(scraps, loadType);
                        // feedCount is refreshed from scrap_total_count only when a listener is
                        // attached. Without one it keeps its previous value.
                        if (countListener != null) {
                            feedCount = (Integer) result.get("scrap_total_count");
                            countListener.onIndexSelected(feedCount);
                        }

                        updateEmptyState();
                    }
                } catch (Exception e) {
                    norraren.app.futurepia.messenger.util.LogUtils.logConnectError(getActivity(), "FeedListFragment",
                            e, "getMyFeedScrapHandler");
                }
            }
        };
    }

    private void sendNotHaveFootPrintBroadcast() {
        Intent intent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprintheaderfragment.footprint.nothavefootprint");
        intent.putExtra("foot_print_not_have_foot_print_user_idx", userIdx);
        getActivity().sendBroadcast(intent);
    }

    private norraren.app.futurepia.messenger.net.ResponseListener createFootPrintFeedHandler(final norraren.app.futurepia.messenger.feed2.FeedManager feedManager, final FeedAdapter.LoadType loadType) {
        return new norraren.app.futurepia.messenger.net.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    norraren.app.futurepia.messenger.network.CmdParam cmdParam = feedManager.getLastRequest();
                    final String status = jsonObject.getString("status");
                    if ("success".equals(status)) {
                        cmdParam.setJson(jsonObject);
                        cmdParam.applySuccess();
                        final norraren.app.futurepia.messenger.network.ParamMap result = cmdParam.getResult();
                        final MessageDetail feed = (MessageDetail) result.get("feed");
                        feed.setAudience(FeedAdapter.FeedBodyType.MYFEEDBODY);

                        // The list is narrowed to the one fetched feed, and the reward filter set
                        // from it, only when a feed was selected (selectedFeedIdx not -1).
                        if(feed != null && selectedFeedIdx != -1) {
                            feedList.clear();
                            feedList.add(feed);

                            int nType;
                            // Expanded feeds filter by the MINING reward type, others by DAILY.
                            // The filter holds the enum ordinal, not the enum.
                            if (feed.isExpanded()) {
                                nType = norraren.app.futurepia.messenger.util.FeedTypes.RewardType.MINING.ordinal();
                            } else {
                                nType = norraren.app.futurepia.messenger.util.FeedTypes.RewardType.DAILY.ordinal();
                            }

                            feedTypeFilter = nType;
                        }
                        // Runs on every success status, whether or not the list was narrowed
                        // above. A failure status loads no page at all.
                        requestFeedPage(loadType);
                    }
                } catch (Exception e) {
                    norraren.app.futurepia.messenger.util.LogUtils.logConnectError(getActivity(), "FeedListFragment",
                            e, "getFeedByIdxForFootPrintHandler");
                }
            }
        };
    }

    /**
     * Fetches the scrap list. The handler applies the deletion at adapterIdx together with the
     * returned scrap count.
     */
    private void requestMyScrapList(int adapterIdx, int feedIdx, int page, int total, boolean bIsFromDetail, boolean bIsRefresh) {
        norraren.app.futurepia.messenger.feed.info.MemberRole memberRole = new norraren.app.futurepia.messenger.feed.info.MemberRole();
        UserManager userManager = new UserManager();

        memberRole.setName(userManager.getSessionKey(getActivity()));
        memberRole.setLevel(1);
        memberRole.setStatus(10);
        memberRole.setAuthority(0);

        norraren.app.futurepia.messenger.feed2.FeedManager feedManager = new norraren.app.futurepia.messenger.feed2.FeedManager();
        feedManager.getMyFeedScrap(memberRole, createScrapDeleteHandler(feedManager, adapterIdx, feedIdx, page, total, bIsFromDetail, bIsRefresh));
    }

    private void sendHideKeyboardBroadcast() {
        Intent intent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.hidekeyboard");
        getActivity().sendBroadcast(intent);
    }

    /**
     * The feed index is sent as the page of a one-item fetch. The handler then sends either the
     * add or the delete broadcast for the footprint screen.
     */
    private void requestFootPrintFeedDelete(int adapterIdx, int feedIdx, boolean bIsFromDetail) {
        ChatRoomPageInfo pageInfo = new ChatRoomPageInfo();
        UserManager userManager = new UserManager();

        pageInfo.setToken(userManager.getSessionKey(getActivity()));
        pageInfo.setPage(feedIdx);
        pageInfo.setSize(1);
        pageInfo.setTotal(1);

        norraren.app.futurepia.messenger.feed2.FeedManager feedManager = new norraren.app.futurepia.messenger.feed2.FeedManager();
        feedManager.getFeedByIdx(pageInfo,createFootPrintDetailDeleteHandler(feedManager, feedIdx, adapterIdx, bIsFromDetail));
    }

    private norraren.app.futurepia.messenger.net.ResponseListener createScrapDeleteHandler(final norraren.app.futurepia.messenger.feed2.FeedManager feedManager, final int adapterIdx, final int feedIdx, final int page, final int total, final boolean bIsFromDetail, final boolean bIsRefresh) {
        return new norraren.app.futurepia.messenger.net.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    norraren.app.futurepia.messenger.network.CmdParam cmdParam = feedManager.getLastRequest();
                    if (cmdParam.handleResponse(getActivity(), jsonObject, norraren.app.futurepia.messenger.network.CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        int scrapCount = (Integer) cmdParam.getResult().get("scrap_total_count");
                        // The adapter is updated before other screens hear of the change through
                        // the modify broadcast.
                        feedAdapter.applyScrapDelete(adapterIdx, feedIdx, page, total, bIsFromDetail, scrapCount);
                        sendModifyFeedBroadcast(feedIdx);

                        // The success toast is skipped when bIsRefresh is true.
                        if (!bIsRefresh) {
                            showToast(getActivity().getString(norraren.app.futurepia.messenger.R.string.homepage_feed_delete_scrap_success));
                        }
                    }
                } catch (Exception e) {
                    norraren.app.futurepia.messenger.util.LogUtils.logConnectError(getActivity(), "FeedListFragment",
                            e, "getMyFeedScrapToDeleteFootPrintHandler");
                }
            }
        };
    }

    private void sendInsertScrapBroadcast(int adapterIdx, int feedIdx, boolean bIsFromDetail) {
        Intent intent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.insertscrap");
        intent.putExtra("adapter_feed_index", adapterIdx);
        intent.putExtra("FEED_IDX", feedIdx);
        intent.putExtra("foot_print_feed_list_fragment_idx", userIdx);
        intent.putExtra("foot_print_is_from_detail", bIsFromDetail);
        getActivity().sendBroadcast(intent);
    }

    private void requestFeedForScrap(int page) {
        ChatRoomPageInfo pageInfo = new ChatRoomPageInfo();
        UserManager userManager = new UserManager();

        pageInfo.setToken(userManager.getSessionKey(getActivity()));
        pageInfo.setPage(page);
        pageInfo.setSize(1);
        pageInfo.setTotal(1);

        norraren.app.futurepia.messenger.feed2.FeedManager manager = new norraren.app.futurepia.messenger.feed2.FeedManager();
        manager.getFeedByIdx(pageInfo,createFootPrintScrapHandler(manager));
    }

    private void sendMinusFootPrintCountBroadcast(boolean bIsDeleteFootPrintOfToday) {
        Intent data = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.minusfootprintcount");
        data.putExtra("foot_print_minus_foot_print_count_user_idx", userIdx);
        data.putExtra("foot_print_is_delete_foot_print_of_today", bIsDeleteFootPrintOfToday);
        getActivity().sendBroadcast(data);
    }

    private void requestFeedByIdxForScrap(int feedIdx, int userIdx, boolean bIsUpdate, boolean bIsFromDetail) {
        ChatRoomPageInfo pageInfo = new ChatRoomPageInfo();
        UserManager userManager = new UserManager();

        pageInfo.setToken(userManager.getSessionKey(getActivity()));
        pageInfo.setPage(feedIdx);
        pageInfo.setSize(1);
        pageInfo.setTotal(1);

        norraren.app.futurepia.messenger.feed2.FeedManager feedManager = new norraren.app.futurepia.messenger.feed2.FeedManager();
        feedManager.getFeedByIdx(pageInfo,createFootPrintScrapUpdateHandler(feedManager, userIdx, bIsUpdate, bIsFromDetail));
    }

    private void sendModifyFeedBroadcast(int feedIdx) {
        Intent intent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.modifyfeed");
        intent.putExtra("FEED_IDX", feedIdx);
        getActivity().sendBroadcast(intent);
    }

    private norraren.app.futurepia.messenger.net.ResponseListener createFootPrintScrapHandler(final norraren.app.futurepia.messenger.feed2.FeedManager feedManager) {
        return new norraren.app.futurepia.messenger.net.ResponseListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    norraren.app.futurepia.messenger.network.CmdParam cmdParam = feedManager.getLastRequest();
                    final String status = jsonObject.getString("status");
                    if ("success".equals(status)) {
                        cmdParam.setJson(jsonObject);
                        cmdParam.applySuccess();
                        final norraren.app.futurepia.messenger.network.ParamMap result = cmdParam.getResult();
                        MessageDetail feed = (MessageDetail) result.get("feed");

                        if (listType == ListType.FOOT_PRINT) {
                            feedAdapter.updateFeedItem(feed);
                        }
                    }
                } catch (Exception e) {
                    norraren.app.futurepia.messenger.util.LogUtils.logConnectError(getActivity(), "FeedListFragment",
                            e, "getFeedByIdxForFootPrintScrapHandler");
                }
            }
        };
    }

    private void reloadFeeds() {
        if (progressDialog != null) {
            // Avoids calling show on a dialog that is already visible.
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
        // Location is reset to 0 before page 1 is reloaded as an UPDATE load.
        this.latitude=0;
        this.longitude=0;
        loadMiningFeeds(FeedAdapter.LoadType.UPDATE,isLoading, 1);
    }

    private void sendUpdateFeedBroadcast(MessageDetail feed) {
        // Returns silently when the fragment is detached or there is no feed to send.
        if (getActivity() == null || feed == null) {
            return;
        }

        Intent data = new Intent("norraren.app.futurepia.messenger.fragment.update.feed");
        data.putExtra("feed_info", feed);
        // The list type goes out as its enum name, so receivers compare against ListType names.
        data.putExtra("feed_list_type", listType.name());
        getActivity().sendBroadcast(data);
    }

    /**
     * Works out which feed a footprint scrap change refers to. It then re-requests the scrap list,
     * deletes the scrap in the footprint, or only broadcasts a change. The userIdx parameter
     * shadows the field, so the comparisons below use FeedListFragment.this.userIdx for the
     * profile being shown.
     */
    private norraren.app.futurepia.messenger.net.ResponseListener createFootPrintScrapUpdateHandler(final norraren.app.futurepia.messenger.feed2.FeedManager feedManager, final int userIdx, final boolean bIsUpdate, final boolean bIsFromDetail) {
        return new norraren.app.futurepia.messenger.net.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    norraren.app.futurepia.messenger.network.CmdParam cmdParam = feedManager.getLastRequest();
                    final String status = jsonObject.getString("status");
                    if ("success".equals(status)) {
                        cmdParam.setJson(jsonObject);
                        cmdParam.applySuccess();
                        MessageDetail feed = (MessageDetail) cmdParam.getResult().get("feed");

                        if (listType == ListType.FOOT_PRINT) {
                            int targetIdx;
                            // A positive getUpvotes value is used as the feed index to act on;
                            // otherwise the feed's own index is used. For example, upvotes 0 and
                            // feedIdx 512 give 512.
                            if (feed.getUpvotes() > 0) {
                                targetIdx = feed.getUpvotes();
                            } else {
                                targetIdx = feed.getFeedIdx();
                            }

                            if (bIsFromDetail) {
                                if (feedAdapter.containsFeed(targetIdx) || feedAdapter.containsScrapFeed(targetIdx)) {
                                    // The session user index is a String, so the field is
                                    // converted with String.valueOf before comparing. A match
                                    // means the footprint shown belongs to the logged-in user.
                                    if (new UserManager().getUserIdx(getActivity()).equals(String.valueOf(FeedListFragment.this.userIdx))) {
                                        requestScrapFeedList(-1, targetIdx, true, bIsUpdate);
                                        return;
                                    }
                                    // Here the profile belongs to someone else. The list is
                                    // reloaded only when the change came for this same profile,
                                    // and the owner flag is then false.
                                    if (userIdx == FeedListFragment.this.userIdx) {
                                        requestScrapFeedList(-1, targetIdx, false, bIsUpdate);
                                    }
                                    return;
                                }
                                if (new UserManager().getUserIdx(getActivity()).equals(String.valueOf(FeedListFragment.this.userIdx))) {
                                    requestScrapFeedList(-1, targetIdx, true, true);
                                    return;
                                }
                            } else {
                                if (feedAdapter.containsFeed(targetIdx) || feedAdapter.containsScrapFeed(targetIdx)) {
                                    if (new UserManager().getUserIdx(getActivity()).equals(String.valueOf(FeedListFragment.this.userIdx))) {
                                        deleteFeedScrapInFootPrint(-1, targetIdx, true, bIsUpdate);
                                        return;
                                    }
                                    if (userIdx == FeedListFragment.this.userIdx) {
                                        deleteFeedScrapInFootPrint(-1, targetIdx, false, bIsUpdate);
                                    }
                                    return;
                                }
                                if (new UserManager().getUserIdx(getActivity()).equals(String.valueOf(FeedListFragment.this.userIdx))) {
                                    if (feedAdapter.containsFeed(targetIdx)) {
                                        deleteFeedScrapInFootPrint(-1, targetIdx, true, true);
                                    }
                                    return;
                                }
                            }
                            // Reached only when the fetched feed is in neither the feed list nor
                            // the scrap list of the adapter and the shown profile is not the
                            // logged-in user's. Every other path returns earlier.
                            sendModifyFeedBroadcast(targetIdx);
                        }
                    }
                } catch (Exception e) {
                    norraren.app.futurepia.messenger.util.LogUtils.logConnectError(getActivity(), "FeedListFragment",
                            e, "getFeedByIdxForFootPrintScrapHandler");
                }
            }
        };
    }

    private void requestFeedList(FeedAdapter.LoadType loadType, int mode, int page) {
        // The session key is read from the context, so a fragment without one sends nothing.
        if (getContext() == null)
            return;

        norraren.app.futurepia.messenger.game.data.PageInfo pageInfo = new norraren.app.futurepia.messenger.game.data.PageInfo();

        pageInfo.setName(new UserManager().getSessionKey(getContext()));
        pageInfo.setTotal(mode);
        pageInfo.setPageIndex(20);
        pageInfo.setCount(page);

        // Only UPDATE loads show the progress dialog. The response handler dismisses it.
        if (loadType == FeedAdapter.LoadType.UPDATE) {
            if (progressDialog != null)
                progressDialog.show();
        }

        norraren.app.futurepia.messenger.feed.list.FeedListManager feedListManager = new norraren.app.futurepia.messenger.feed.list.FeedListManager();
        feedListManager.getPopularFeed(pageInfo,feedListHandler(feedListManager,loadType));
    }

    private void sendRefreshFootPrintListBroadcast() {
        Intent intent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.refreshfootprintlist");
        intent.putExtra("foot_print_feed_list_fragment_idx", userIdx);
        getActivity().sendBroadcast(intent);
    }

    private norraren.app.futurepia.messenger.net.ResponseListener createFeedByIdxHandler(final norraren.app.futurepia.messenger.feed2.FeedManager feedManager, final int feedIdx, final boolean isUpdate) {
        return new norraren.app.futurepia.messenger.net.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    norraren.app.futurepia.messenger.network.CmdParam cmdParam = feedManager.getLastRequest();
                    final String status = jsonObject.getString("status");
                    if ("success".equals(status)) {
                        cmdParam.setJson(jsonObject);
                        cmdParam.applySuccess();
                        final norraren.app.futurepia.messenger.network.ParamMap result = cmdParam.getResult();
                        MessageDetail feed = (MessageDetail) result.get("feed");

                        if (isUpdate) {
                            // Only FOLLOW and GROUP lists refresh the row in place. The updateFeed
                            // call below runs for every list type.
                            if (listType == ListType.FOLLOW || listType == ListType.GROUP) {
                                // Adapter positions include the header rows, so the position found
                                // here is offset by getHeaderCount before the row is refreshed.
                                int position = findFeedPosition(feed, feedIdx);
                                if (position >= 0) {
                                    feedAdapter.refreshFeedItem(position + feedAdapter.getHeaderCount());
                                }
                            }
                            feedAdapter.updateFeed(feed, feedIdx);
                        } else {
                            // Footprint lists show the feed with the MYFEEDBODY layout and replace
                            // it in place. Other lists insert it first and then update it.
                            if (listType == ListType.FOOT_PRINT) {
                                feed.setAudience(FeedAdapter.FeedBodyType.MYFEEDBODY);
                                feedAdapter.updateFeedItem(feed);
                            } else {
                                feedAdapter.insertFeed(feed, false);
                                feedAdapter.updateFeedItem(feed);
                            }
                            sendUpdateFeedBroadcast(feed);
                        }
                        // Runs after every successful change, so the empty view follows the
                        // adapter contents.
                        updateEmptyState();
                    }
                    else if (listType != ListType.FOOT_PRINT) {
                        showFeedDeleteResult(jsonObject, feedIdx);
                    }
                } catch (Exception e) {
                    norraren.app.futurepia.messenger.util.LogUtils.logConnectError(getActivity(), "FeedListFragment",
                            e, "getFeedByIdxHandler");
                }
            }
        };
    }
}
