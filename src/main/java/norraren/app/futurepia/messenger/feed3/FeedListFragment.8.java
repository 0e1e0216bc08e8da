package norraren.app.futurepia.messenger.feed3;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.IntroActivity;
import norraren.app.futurepia.messenger.activity.feed.FeedDetailActivity;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.adapter.FeedAdapter.LoadType;
import norraren.app.futurepia.messenger.ApiRequest;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomCapacity;
import norraren.app.futurepia.messenger.feed.info.CountedItem;
import norraren.app.futurepia.messenger.feed.info.ReportCategory;
import norraren.app.futurepia.messenger.feed.list.FeedListManager;
import norraren.app.futurepia.messenger.game.data.GameInfo;
import norraren.app.futurepia.messenger.api.feedlist.request.KeyInfo;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.user.request.ChatRoomInfo;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.footprint.FootPrintData;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.chatroom2.ReceiptNotificationSettings;
import norraren.app.futurepia.messenger.model2.upload.PendingFeed;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LocationHelper2;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Feed list screen shared by every ListType; listType picks the loader, the divider style and
 * whether ranked lists get extra section rows. It receives row clicks, paging requests, dialog
 * results and location updates.
 */
public class FeedListFragment extends Fragment implements
        FeedAdapter.FeedClickListener, FeedAdapter.FeedLoadListener, OnDialogResultListener,
        LocationHelper2.LocationListener2 {

    private LocationHelper2 locationHelper;
    private ChatRoomDetails groupInfo;
    private ReceiptNotificationSettings feedBundle;
    private boolean isLoading;
    private RecyclerView recyclerView = null;
    private View topView = null;
    private View footerView = null;
    private View emptyView = null;
    private FeedAdapter feedAdapter = null;
    private LoadingDialog progressDialog = null;
    private InfoDialog confirmDialog = null;
    private ConfirmDialog confirmDialog2 = null;
    /**
     * -1 means no value was passed in; forwarded to the adapter unchanged in initRecyclerView.
     */
    private int feedPosition = -1;
    private String myUserIdx = null;
    private int userIdx = -1;
    /**
     * -1 means no feed is selected; a FOOT_PRINT refresh then loads the contest list instead of a
     * single feed.
     */
    private int selectedFeedIdx = -1;
    private String keyword = null;
    private ListType listType = ListType.FOLLOW;
    private Activity activity = null;
    private DatabaseService databaseService = null;
    private IndexListener countListener = null;
    private BottomSheetDialog reportSheet = null;
    private View reportSheetView = null;
    private View reportListView = null;
    private MessageDetail selectedFeed = null;
    private LinearLayoutManager layoutManager = null;
    private int lastVisiblePos = -1;
    private FootPrintData footPrintData = null;

    public interface RefreshListener {
        void onDone();
    }

    public enum FeedRequestType {
        UP, DOWN, SCRAP
    }

    public enum FeedType {
        UPLOAD, RECOMMEND_FRIEND, FEED, BEST, BEST_DEADLINE, MINING, FORK, GAME
    }

    /**
     * Only FOLLOW, POPULAR, RECOMMEND and BEST count as ranked (see isRankedType). MAIN, SEARCH,
     * FOOT_PRINT_PRIVATE and FOOT_PRINT_USER_FEED do nothing on refresh.
     */
    public enum ListType {
        FOLLOW, POPULAR, RECOMMEND, BEST, MAIN, GROUP, POP, MINING, MY, MYPIN, SEARCH,
        SEARCH_FEED, FOOT_PRINT, FOOT_PRINT_PRIVATE, FOOT_PRINT_USER_FEED, EXHIBIT_CATEGORY
    }

    private void requestUserFeedList(MessageDetail feed, int position, boolean justCountUpdate) {
        GameInfo info = new GameInfo();
        info.setCode(new UserManager().getUserKey(getActivity()));
        // userIdx is sent as text, so an unset index goes out as "-1".
        info.setTitle(String.valueOf(userIdx));
        info.setMain(1);
        info.setPlayCount(1);
        info.setSeq(0);
        info.setDelFlag(true);

        FeedListManager manager = new FeedListManager();
        manager.getFeedByUserIdx(info, feedCountHandler(manager, feed, position, justCountUpdate));
    }

    private void openFeedDetail(MessageDetail feed, int position) {
        // Nothing opens for an invalid or deleted feed, so a tap on a removed row is ignored.
        if (AppUtils.isValidFeed(feed) && !feed.isDeleted()) {
            Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
            intent.putExtra("adapter_feed_index", position);
            intent.putExtra("feed_info", feed);
            startActivityForResult(intent, 110);
        }
    }

    private ResponseListener feedCountHandler(
            FeedListManager manager, MessageDetail feed, int position, boolean justCountUpdate) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before parsing so the dialog closes even when parsing fails.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    ApiRequest request = manager.getCurrentRequest();
                    if (request.handleResponse(getActivity(), response, ApiRequest.ResultTiming.WHEN_SUCESS, true)) {
                        // A missing or non-Integer count throws, and this handler then drops the
                        // update without logging it.
                        int count = (Integer) request.getResult().get("feed_total_count");
                        feedAdapter.updateFeedCount(position, count, feed, justCountUpdate);
                    }
                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * scrapFeed, requestUserFeedCount and requestScrapFeedList send the same scrap request with
     * the same parameters; they differ only in the handler that processes the response.
     */
    private void scrapFeed(int position, int idx) {
        progressDialog.show();

        ChatRoomCapacity params = new ChatRoomCapacity();
        params.setName(new UserManager().getUserKey(getActivity()));
        params.setCount(idx);

        FeedManager manager = new FeedManager();
        manager.insertFeedScrap(params, buildUpdateCounterHandler(manager, FeedRequestType.SCRAP, position));
    }

    private ResponseListener userFeedCountHandler(
            FeedManager manager, int position, int idx, boolean justCountUpdate, boolean clicked) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    ApiRequest request = manager.getLastRequest();
                    if (request.handleResponse(getActivity(), response, ApiRequest.ResultTiming.WHEN_SUCESS, true)) {
                        Integer count = (Integer) request.getResult().get("feed_total_count");
                        // A successful count lookup leads into requestScrapTotal, so the scrap
                        // total is only requested after the count arrives.
                        requestScrapTotal(position, idx, justCountUpdate, count, clicked);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getFeedByUserIdxOnlyAllCountHandler");
                }
            }
        };
    }

    private void requestUserFeedCount(int position, int idx, boolean justCountUpdate) {
        progressDialog.show();

        ChatRoomCapacity params = new ChatRoomCapacity();
        params.setName(new UserManager().getUserKey(getActivity()));
        params.setCount(idx);

        FeedManager manager = new FeedManager();
        manager.insertFeedScrap(params, createUpdateCounterHandler(manager, position, idx, justCountUpdate, FeedAdapter.FeedVoteType.SCRAP));
    }

    private void shareFeedLink(int id, StringBuilder build) {
        // Does nothing unless a feed is selected, even though the id comes in as an argument.
        if (selectedFeed != null) {
            CountedItem item = new CountedItem();
            item.setName(new UserManager().getUserKey(getActivity()));
            item.setCount(id);

            FeedManager manager = new FeedManager();
            manager.getFeedLink(item, feedLinkHandler(manager, build));
        }
    }

    private void requestScrapFeedList(int position, int idx, boolean justCountUpdate, boolean clicked) {
        progressDialog.show();

        ChatRoomCapacity params = new ChatRoomCapacity();
        params.setName(new UserManager().getUserKey(getActivity()));
        params.setCount(idx);

        FeedManager manager = new FeedManager();
        manager.insertFeedScrap(params, buildUpdateCounterInFootPrintHandler(manager, FeedRequestType.SCRAP, position, idx, justCountUpdate, clicked));
    }

    private ResponseListener feedLinkHandler(FeedManager manager, StringBuilder build) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    ApiRequest request = manager.getLastRequest();
                    if (request.handleResponse(getActivity(), response, ApiRequest.ResultTiming.WHEN_SUCESS, true)) {
                        String feedLink = (String) request.getResult().get("feed_link");
                        // The link is appended to the caller's builder, so any text already in it
                        // comes before the link in the shared message.
                        build.append(feedLink);

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, build.toString());
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, null));

                        LogUtils.logInfo("FeedListFragment", "### getFeedLinkHandler");
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getFeedLinkHandler");
                }
            }
        };
    }

    private boolean isRankedType() {
        // These four list types get recommend sections inserted into each loaded page.
        return listType == ListType.FOLLOW || listType == ListType.POPULAR || listType == ListType.RECOMMEND || listType == ListType.BEST;
    }

    private void showFeedDeleteResult(JSONObject response, final int position) throws JSONException {
        String msg = null;
        if (response.has("msg") && !response.isNull("msg")) {
            msg = response.getString("msg");
        }

        // Stays -1 when the response has no code, so only an explicit 1 leads to the sign-out
        // path.
        int errorCode = -1;
        if (response.has("code") && !response.isNull("code")) {
            errorCode = response.getInt("code");
        }

        boolean deleted = false;
        if (response.has("feed_delete") && !response.isNull("feed_delete")) {
            // Only an exact "Y" counts as deleted; any other value leaves the row in place.
            deleted = response.getString("feed_delete").equals("Y") ? true : false;
        }

        InfoDialog dialog = null;
        // Code 1 clears the stored user key and returns to IntroActivity once the user confirms.
        if (errorCode == 1) {
            dialog = new InfoDialog(getActivity(), msg, 1,
                    new InfoDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            new UserManager().setKey(getActivity(), "");
                            Intent intent = new Intent(getActivity(), IntroActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            getActivity().startActivity(intent);
                        }
                    });
        } else if (deleted) {
            dialog = new InfoDialog(getActivity(), msg, 0,
                    new InfoDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The row is removed only after the user confirms the dialog, not when
                            // the response arrives.
                            feedAdapter.removeItem(position);
                            updateEmptyState();
                        }
                    });
        } else {
            dialog = new InfoDialog(getActivity(), msg, 0, null);
        }

        if (msg != null && !msg.isEmpty()) {
            LogUtils.logDebug("FeedListFragment", msg);
        }
        dialog.show();
    }

    private ResponseListener feedListHandler(final FeedListManager manager, final LoadType type) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    ApiRequest request = manager.getCurrentRequest();
                    if (request.handleResponse(getActivity(), response, ApiRequest.ResultTiming.WHEN_SUCESS, true)) {
                        List<MessageDetail> items = AppUtils.castList(request.getResult().get("feed_list"), MessageDetail.class);
                        if (items == null) {
                            items = new ArrayList<>();
                        }

                        if (isRankedType()) {
                            // The BEST header row goes at index 0 only on a full refresh, so later
                            // pages do not repeat it.
                            if ((listType == ListType.BEST) && type == LoadType.UPDATE) {
                                MessageDetail best = new MessageDetail();
                                best.setFeedType(FeedType.BEST);
                                items.add(0, best);
                                insertRecommendSections(items, type, true);
                            } else {
                                insertRecommendSections(items, type, false);
                            }
                        }

                        // Items passed here may include the header and section placeholder rows,
                        // so positions in the adapter do not match positions in the server list.
                        feedAdapter.loadItems(items, type, listType);
                        if (type == LoadType.UPDATE) {
                            if (recyclerView != null && recyclerView.getChildCount() > 0) {
                                recyclerView.l1(0);
                            }
                        }

                        if (countListener != null) {
                            // The reported count is the adapter size, which includes placeholder
                            // rows.
                            countListener.onIndexSelected(feedAdapter.getItemCount());
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getFeedListHandler");
                } finally {
                    // Runs on success, on a rejected response and on an exception, so the empty
                    // view always reflects the adapter after a load.
                    updateEmptyState();
                }
            }
        };
    }

    private boolean isMyFeed(MessageDetail laiteObject) {
        UserManager userManager = new UserManager();
        String userId = userManager.getUserIdx(getActivity());
        // Integer.valueOf throws NumberFormatException when the stored user index is null or not
        // numeric.
        return laiteObject.getUserIdx() == Integer.valueOf(userId);
    }

    private ResponseListener feedReportCategoryHandler(final FeedManager manager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    ApiRequest request = manager.getLastRequest();
                    if (request.handleResponse(getActivity(), response, ApiRequest.ResultTiming.WHEN_SUCESS, true)) {
                        List<ReportCategory> items = AppUtils.castList(request.getResult().get("report_category"), ReportCategory.class);
                        // The sheet opens only when at least one category came back; the list is
                        // filled first so the sheet never opens empty.
                        if (items != null && items.size() > 0) {
                            showReportList(items);
                            reportSheet.show();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getFeedReportCategoryHandler");
                }
            }
        };
    }

    private void refreshCurrentList() {
        switch (listType) {
            case FOLLOW:
                loadUserFeeds(LoadType.UPDATE, 1, 0);
                break;
            case POPULAR:
                loadPopularFeeds(LoadType.UPDATE, 1, 0);
                break;
            case RECOMMEND:
                requestFeedPage(LoadType.UPDATE, 1);
                break;
            case BEST:
                loadBestFeeds(LoadType.UPDATE, 1);
                break;
            case MAIN:
                break;
            case GROUP:
                loadFeedList(LoadType.UPDATE, 0, null);
                break;
            case POP:
                loadPopFeeds(LoadType.UPDATE);
                break;
            case MINING:
                // The current isLoading flag is passed on as it stands.
                loadMiningFeeds(LoadType.UPDATE, isLoading, 1);
                break;
            case MY:
                requestFeedList(LoadType.UPDATE, 0, 0);
                break;
            case MYPIN:
                loadPinnedFeeds(LoadType.UPDATE, 1);
                break;
            case SEARCH:
                break;
            case SEARCH_FEED:
                searchMainFeed(LoadType.UPDATE, 0);
                break;
            case FOOT_PRINT:
                // FOOT_PRINT reloads one feed when a feed is selected and the contest list
                // otherwise.
                if (selectedFeedIdx != -1) {
                    requestFootPrintFeed(LoadType.UPDATE);
                } else {
                    requestContestFeeds(LoadType.UPDATE);
                }
                break;
            case FOOT_PRINT_PRIVATE:
                break;
            case FOOT_PRINT_USER_FEED:
                break;
            case EXHIBIT_CATEGORY:
                loadExhibitCategoryFeeds(LoadType.UPDATE, 1, 0);
                break;
        }
    }

    // Inserts one placeholder item per type, every 5 positions
    private void insertFeedTypes(List<MessageDetail> items, List<FeedType> footers, int startPosition, int startOffset) {
        // i indexes footers, starting at startOffset so earlier types can be skipped; j is the
        // insert position in items.
        int i = startOffset;
        int j = startPosition;
        // j may equal items.size(), so a placeholder can be appended at the end. The size grows by
        // one with each insert. Example: 12 items, 3 types, startPosition 2 gives inserts at 2, 7
        // and 12, with four original items after each placeholder.
        while (j <= items.size() && i < footers.size()) {
            MessageDetail info = new MessageDetail();
            info.setFeedType(footers.get(i));
            items.add(j, info);

            i += 1;
            j += 5;
        }
    }

    private ResponseListener feedReportHandler(final FeedManager manager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    if (manager.getLastRequest().handleResponse(getActivity(), response, ApiRequest.ResultTiming.WHEN_SUCESS, true)) {
                        // The sheet closes only on success; after a failure it stays open so the
                        // user can try again.
                        reportSheet.dismiss();
                        new InfoDialog(getActivity(), R.string.homepage_feed_report_success, 0, null).show();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getFeedReportHandler");
                }
            }
        };
    }

    private void requestFeedMark(MessageDetail feed, String value) {
        UserManager userManager = new UserManager();
        ChatRoomInfo info = new ChatRoomInfo();
        info.setToken(userManager.getUserKey(getActivity()));
        info.setFeedIdx(String.valueOf(feed.getFeedIdx()));
        info.setContent(value);
        // The feed's current marked state is sent as "Y" or "N", together with the new value.
        info.setMarked(feed.isMarked() ? "Y" : "N");
        userManager.updateFeedMark(info, feedMarkHandler(userManager, feed, value));
    }

    private void initRecyclerView() {
        // recyclerView and activity must already be set before this runs.
        myUserIdx = new UserManager().getUserIdx(activity);
        feedAdapter = new FeedAdapter(this, listType, activity);
        feedAdapter.setResultListener(this);
        feedAdapter.setUserIdx(userIdx);
        // The adapter is fully configured before it is attached, so the first bind sees these
        // values.
        feedAdapter.setFeedPosition(feedPosition);
        if (keyword != null) {
            feedAdapter.setKeyword(keyword);
        }
        feedAdapter.setLastVisiblePos(lastVisiblePos);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(feedAdapter);
        recyclerView.setHasFixedSize(false);
        // Keeps up to 8 spare FEED rows for reuse. Other view types keep the pool default.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(FeedAdapter.ViewType.FEED.ordinal(), 8);

        // Foot-print lists get their own divider and are the only lists that receive
        // footPrintData.
        boolean footPrint = listType == ListType.FOOT_PRINT || listType == ListType.FOOT_PRINT_PRIVATE;
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), layoutManager.getOrientation());
        int dividerRes = footPrint
                ? R.drawable.selector_divider_foot_print
                : R.drawable.selector_divider_feed;
        divider.setDrawable(ContextCompat.getDrawable(getActivity(), dividerRes));

        if (footPrint) {
            feedAdapter.setFootPrintData(footPrintData);
        }
        recyclerView.addItemDecoration(divider);
        feedAdapter.setClickListener(this);
        feedAdapter.setLoadListener(this);
    }

    // Shows a feed that is still being uploaded at the top of the list
    private void addUploadingFeed(PendingFeed pendingFeed, int position, boolean uploading) {
        // A feed already marked uploaded ("true", any case) is not shown again.
        if (pendingFeed.getUploaded().equalsIgnoreCase("true")) {
            return;
        }
        UserManager userManager = new UserManager();
        UserDetail user = userManager.getUserDetail(getActivity());
        MessageDetail feed = new MessageDetail();
        feed.setNickname(userManager.getUserDetail(getActivity()).getNickname());
        String content = AppUtils.unescape(pendingFeed.getContent());
        if (content != null) {
            feed.setContent(content);
        }
        feed.setRegDate(Long.valueOf(pendingFeed.getRegDate()));
        try {
            JSONArray imageArray = new JSONArray(pendingFeed.getImageJson());
            ArrayList<ImageItem> images = new ArrayList<>();
            for (int i = 0; i < imageArray.length(); i++) {
                ImageItem image = ImageItem.fromJson(imageArray.getJSONObject(i));
                image.setPathPrefix("file://");
                images.add(image);
            }
            feed.setImageList(images);
            if (pendingFeed.getTagJson() != null) {
                JSONArray tagArray = new JSONArray(pendingFeed.getTagJson());
                ArrayList<String> tags = new ArrayList<>();
                for (int i = 0; i < tagArray.length(); i++) {
                    tags.add(AppUtils.unescape(tagArray.get(i).toString()));
                }
                feed.setTagList(tags);
            }
            feed.setProfileUrl(user.getProfileUrl());
            feed.setAccountId(user.getAccountId());
            feed.setUploadKey(pendingFeed.getUploadKey());
            // The upload is shown as the current user's own feed, so user-specific checks treat it
            // as that user's.
            feed.setUserIdx(Integer.valueOf(userManager.getUserIdx(getContext())));
            feed.setLocation(pendingFeed.getLocation());
            // 0 marks a row still uploading; -1 marks a pending upload that is not uploading now.
            feed.setUploadState(uploading ? 0 : -1);
            feed.setFeedType(FeedType.UPLOAD);
            if (listType == ListType.FOLLOW) {
                MessageDetail first = feedAdapter.getItem(0);
                // In FOLLOW, a recommend-friend card at index 0 stays first, and the upload goes
                // right below it.
                if (first != null && first.getFeedType() == FeedType.RECOMMEND_FRIEND) {
                    position = 1;
                }
            }
            feedAdapter.addItem(feed, position);
            updateEmptyState();
            if (recyclerView.getChildCount() > 0) {
                recyclerView.l1(0);
            }
        } catch (JSONException e) {
            LogUtils.logDebug("FeedListFragment", e.getMessage());
        }
    }

    private void loadUserFeeds(LoadType type, int page, int lastFeedIdx) {
        // Returns when the fragment is detached, because the user key needs a context.
        if (getContext() == null) {
            return;
        }
        KeyInfo keyInfo = new KeyInfo();
        keyInfo.setKey(new UserManager().getUserKey(getContext()));
        keyInfo.setLimit(20);
        // A FAIL load always restarts from page 1, whatever page was asked for.
        keyInfo.setPage(type == LoadType.FAIL ? 1 : page);
        keyInfo.setFeedIndex(lastFeedIdx);
        // Only a full refresh shows the loading dialog; paging loads run without it.
        if (type == LoadType.UPDATE) {
            LoadingDialog dialog = progressDialog;
            if (dialog != null) {
                dialog.show();
            }
        }

        FeedListManager manager = new FeedListManager();
        manager.getFollowFeedList(keyInfo, followFeedHandler(manager, type));
    }
}
