package norraren.app.futurepia.messenger.feed3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import org.json.JSONObject;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomCounter;
import norraren.app.futurepia.messenger.feed.info.ChatRoomDescription;
import norraren.app.futurepia.messenger.feed.info.ChatRoomNotice;
import norraren.app.futurepia.messenger.feed.info.ChatRoomTally;
import norraren.app.futurepia.messenger.feed.list.FeedListManager;
import norraren.app.futurepia.messenger.search.SearchManager;
import norraren.app.futurepia.messenger.cache.model.PageInfo;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.DeleteFootPrintRequest;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.dialog.ReFeedDialog;
import norraren.app.futurepia.messenger.chattab.HomeFragment;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.model.misc.Conversation;
import norraren.app.futurepia.messenger.chatroom2.ReceiptNotificationSettings;
import norraren.app.futurepia.messenger.model2.settings.SettingsInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.service.FeedWriteService;
import norraren.app.futurepia.messenger.support.FeedSupport;
import norraren.app.futurepia.messenger.support.ListSupport;
import norraren.app.futurepia.messenger.util.CommonUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LocationHelper2;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * 피드 목록 프래그먼트
 * - 친구 피드 (메인피드), 인기 피드, 추천 피드, 그룹 피드, 마이 핀 피드 등...
 * - 탭 타입에 따라서 다른 API 들을 사용하게 되어 있다.
 *
 */
public class FeedListFragment extends Fragment implements FeedAdapter.FeedClickListener
        , FeedAdapter.FeedLoadListener, OnDialogResultListener
        , LocationHelper2.LocationListener {

    /**
     * Constant names are matched as strings against the feed_list_type broadcast extra, so
     * renaming one changes which broadcasts a list accepts.
     */
    public enum ListType {FOLLOW, POPULAR, RECOMMEND, BEST, MAIN, GROUP,
        POP, MINING, MY, MYPIN, SEARCH, SEARCH_FEED, FOOT_PRINT, FOOT_PRINT_PRIVATE, FOOT_PRINT_USER_FEED, EXHIBIT_CATEGORY}


    public interface IndexListener {
        void onIndexSelected(int index);
    }

    public interface FeedSelectListener {
        void onFeedPicked(ReceiptNotificationSettings item);
    }

    public interface RefreshListener {
        void onDone();
    }

    private RecyclerView recyclerView = null; // 피드 목록 리스트뷰
    private View headerView = null;
    private View footerView2 = null;
    private View emptyView = null;
    private View loadingView = null;
    private FeedAdapter feedAdapter = null;
    private LoadingDialog progressDialog = null;
    private InfoDialog confirmDialog = null;
    private ConfirmDialog confirmDialog2 = null;
    private View contentView = null;
    private int groupIdx = 0;
    private int feedPosition = -1;
    private int chatRoomNoticeIdx = -1;
    private String searchKeyword = null;
    private boolean isMainFeedSearch = false;
    private Conversation hashTagInfo = null;
    private String feedAction = null;
    private int userIdx = -1;
    private int selectedFeedIdx = -1;
    private int feedTypeFilter = -1;
    private ReceiptNotificationSettings feedBundle;
    private SettingsInfo settingsInfo;
    private String keyword = null;
    private ListType listType = ListType.FOLLOW;
    private FeedSelectListener authorityListener;
    private Activity activity = null;
    private int page = 1;
    private int followPage = 1;
    private int popularPage = 1;
    private int bestPage = 1;
    private int followOffset = 0;
    private int lastBodyFeedIdx = 0;
    private int lastFeedIdx = 0;
    private DatabaseService feedDb = null;
    private IndexListener countListener = null;
    private RefreshListener refreshListener;
    private com.google.android.material.bottomsheet.a bottomSheetDialog = null;
    private com.google.android.material.bottomsheet.a reportSheet = null;
    private View topView = null;
    private TextView countText = null;
    private View footerView = null;
    private View bottomView = null;
    private View blockButton = null;
    private View reportButton = null;
    private View deleteButton = null;
    private View invisibleUserButton = null;
    private View cancelButton = null;
    private View chatRoomNoticeButton = null;
    private View chatRoomPrivateButton = null;
    private int lastFeedIdx2 = -1;
    private MessageDetail selectedFeed = null;
    private LinearLayoutManager layoutManager = null;
    private int feedCount = 0;
    private int lastScrollY = 0;
    private int lastVisiblePos = -1;
    private ArrayList<MessageDetail> feedList = new ArrayList<>();
    private ReFeedDialog activeDialog;
    private ArrayList<String> mineCategoryList;
    private FeedTypes.FeedSort mineFilterType;
    private FeedSupport feedSupport;
    private ListSupport listSupport = null;

    private BroadcastReceiver feedListUpdateReceiver = null; //피드 업데이트 브로드캐스트
    private BroadcastReceiver footprintReceiver = null;
    private boolean isLoading;
    private boolean followFeedRefresh = false;

    private LocationHelper2 helper;
    private double latitude, longitude;

    private long lastClickTime = 0;

    private void deleteFootPrint(int action, MessageDetail feedInfo, boolean isPrivate, String selectedDate) {
        UserManager userManager = new UserManager();
        DeleteFootPrintRequest request = new DeleteFootPrintRequest();
        request.setUserId(userManager.getUserName(getActivity()));
        request.setFeedIdx(String.valueOf(feedInfo.getOffset()));
        userManager.deleteFootPrint(request, createDeleteFootPrintHandler(userManager, feedInfo, isPrivate, selectedDate));
    }
    private void blockUser(int action) {
        ChatRoomTally countParam = new ChatRoomTally();
        countParam.setName(new UserManager().getUserName(getActivity()));
        countParam.setCount(action);
        // progressDialog must already exist here, because this call has no null check, unlike the
        // response handlers.
        progressDialog.show();
        FeedManager feedManager = new FeedManager();
        feedManager.registerFeedBlockUser(countParam, createBlockUserHandler2(feedManager));
    }

    private void confirmBlockUser(String nickName, int position, String userId) {
        String message = getString(R.string.homepage_feed_register_feed_block_user_confirm, nickName);
        confirmDialog2 = new ConfirmDialog(getActivity(), message, ConfirmDialog.Visibility.VISIBLE, new ConfirmDialog.LeftClickListener() {
            @Override
            public void onLeftClick() {
                confirmDialog2.dismiss();
            }
        }, new ConfirmDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                // In footprint lists the block is sent as a broadcast with the user id. In other
                // lists position goes to blockUser and is sent as the count.
                if (listType == ListType.FOOT_PRINT) {
                    broadcastBlockFeed(userId, position);
                } else {
                    blockUser(position);
                }
            }
        });
        confirmDialog2.show();
    }

    private ResponseListener createDeleteFootPrintHandler(UserManager userManager, MessageDetail feedInfo, boolean isPrivate, String selectedDate) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed before the response is checked, so it closes on failure
                // and on exceptions too.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    CmdParam request = userManager.getHttpRequest();
                    if (request.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        boolean isDelete = true;
                        // 삭제한 기록이 선택된 날짜의 기록인지 확인
                        String _selectedDate = CommonUtils.formatDateDash(feedInfo.getTimestamp() * 1000L);
                        // selectedDate must be non-null. When the deleted record falls on another
                        // day, both broadcasts still go out, but isDelete is false.
                        if (!selectedDate.equals(_selectedDate)) {
                            isDelete = false;
                        }
                        sendRefreshFootPrintListBroadcast();
                        sendMinusFootPrintCountBroadcast(isDelete);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "deleteFootPrintHandler");
                }
            }
        };
    }

    /**
     * The int parameter listType shadows the field of the same name, so setSize gets the caller's
     * value and not this fragment's ListType.
     */
    private void searchMainFeed(FeedAdapter.LoadType type, int listType) {
        PageInfo param = new PageInfo();
        String userName    = new UserManager().getUserName(getActivity());
        param.setName(userName);
        param.setTotal(page);
        // Search pages hold 10 items, while requestFeedPage asks for 20.
        param.setIndex(10);
        param.setPath(searchKeyword);
        param.setActive(isMainFeedSearch);
        param.setSize(listType);
        SearchManager searchManager = new SearchManager();
        searchManager.requestMainFeedSearch(param, createMainFeedSearchHandler(searchManager, type));
    }
    private void blockUserInFootPrint(int position) {
        ChatRoomTally countParam = new ChatRoomTally();
        countParam.setName(new UserManager().getUserName(getActivity()));
        countParam.setCount(position);
        progressDialog.show();

        FeedManager feedManager = new FeedManager();
        feedManager.registerFeedBlockUser(countParam, createBlockUserHandler(feedManager));
    }

    private void confirmFeedUpload() {
        String message = getString(R.string.homepage_feed_upload_confirm);
        confirmDialog2 = new ConfirmDialog(getActivity(), message, ConfirmDialog.Visibility.VISIBLE, new ConfirmDialog.LeftClickListener() {
            @Override
            public void onLeftClick() {
                confirmDialog2.dismiss();
            }
        }, new ConfirmDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                // The local record is removed and the write service is started before the feed is
                // inserted at lastFeedIdx2. selectedFeed must be set before the dialog is
                // confirmed.
                feedDb.removeEmoticon(selectedFeed.getFeedIdx());
                activity.startService(new Intent(getActivity(), FeedWriteService.class));
                feedAdapter.insertUploadedFeed(selectedFeed, lastFeedIdx2);
            }
        });
        confirmDialog2.show();
    }
    private void modifyFeedText(String outgoingText, int position) {
        ChatRoomNotice param = new ChatRoomNotice();
        // The user name goes into text, the feed index into time and the entered text into sender.
        param.setText(new UserManager().getUserName(getActivity()));
        param.setTime(selectedFeed.getFeedIdx());
        param.setSender(outgoingText);
        param.setPriority(position);
        FeedManager feedManager = new FeedManager();
        feedManager.reportFeed(param, reportHandler(feedManager));
    }
    private ResponseListener createMainFeedSearchHandler(SearchManager searchManager, FeedAdapter.LoadType type ) {
        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    CmdParam request = searchManager.getRequest();
                    if (request.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // This local feedList shadows the field. Results go only into the adapter,
                        // so the field is left unchanged.
                        ArrayList<MessageDetail> feedList = CommonUtils.castList(request.getResult().getValue("main_feed_search"), MessageDetail.class);
                        feedAdapter.addFeedList(feedList, type);
                        if (countListener != null) {
                            // The listener gets the adapter's total after the append, not the size
                            // of this page.
                            countListener.onIndexSelected(feedAdapter.getItemCount());
                        }
                        updateEmptyState();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getMainFeedSearchHandler");
                }
            }
        };
    }

    private ResponseListener createBlockUserHandler(FeedManager feedManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    CmdParam request = feedManager.getLastRequest();
                    if (request.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // Blocked feeds are removed from the adapter before the success dialog is
                        // shown.
                        feedAdapter.removeBlockedFeeds();
                        new InfoDialog(getActivity(), R.string.homepage_feed_register_feed_block_user_success, 0, null).show();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "registerFeedBlockUserInFootPrintHandler");
                }
            }
        };
    }
    private void confirmScrap(int position, MessageDetail feedInfo) {
        // A like count of exactly 1 leads to the delete-scrap prompt. Any other value, including 0
        // or more than 1, leads to the scrap prompt.
        if (feedInfo.getLikeCount() == 1) {
            String message = getString(R.string.homepage_feed_delete_scrap);
            confirmDialog2 = new ConfirmDialog(getActivity(), message, ConfirmDialog.Visibility.VISIBLE, new ConfirmDialog.LeftClickListener() {
                @Override
                public void onLeftClick() {
                    confirmDialog2.dismiss();
                }
            }, new ConfirmDialog.RightClickListener() {
                @Override
                public void onRightClick() {
                    int feedIdx = feedInfo.getFeedIdx();
                    deleteFeedScrap(position, feedIdx);
                }
            });
        } else {
            String message = getString(R.string.homepage_feed_scrap_confirm);
            confirmDialog2 = new ConfirmDialog(getActivity(), message, ConfirmDialog.Visibility.VISIBLE, new ConfirmDialog.LeftClickListener() {
                @Override
                public void onLeftClick() {
                    confirmDialog2.dismiss();
                }
            }, new ConfirmDialog.RightClickListener() {
                @Override
                public void onRightClick() {
                    int feedIdx = feedInfo.getFeedIdx();
                    // Footprint lists scrap through requestUserFeedCount with false instead of
                    // scrapFeed.
                    if (listType == ListType.FOOT_PRINT) {
                        requestUserFeedCount(position, feedIdx, false);
                    } else {
                        scrapFeed(position, feedIdx);
                    }
                }
            });
        }
        confirmDialog2.show();
    }

    // 피드 카테고리 목록 가져오기
    private void requestFeedList() {
        ChatRoomDescription roomInfo = new ChatRoomDescription();
        roomInfo.setDescription(new UserManager().getUserName(getActivity()));
        FeedManager feedManager = new FeedManager();
        feedManager.getFeedReportCategory(roomInfo, reportCategoryHandler(feedManager));
    }

    /**
     * Position -1 and the MARGIN body type mark a spacer row rather than a real feed.
     */
    private MessageDetail createEmptyFeed() {
        MessageDetail emptyFeed = new MessageDetail();
        emptyFeed.setPosition(-1);
        emptyFeed.setAudience(FeedAdapter.FeedBodyType.MARGIN);
        return emptyFeed;
    }

    private void registerFeedReceivers() {

        IntentFilter feedFilter = new IntentFilter();
        feedFilter.addAction("norraren.app.futurepia.messenger.fragment.feedListUpdate");
        feedFilter.addAction("norraren.app.futurepia.feed.write.end");
        feedFilter.addAction("norraren.app.futurepia.feed.write.fail");
        feedFilter.addAction("norraren.app.futurepia.messenger.fragment.followFeed.refresh");
        feedFilter.addAction("norraren.app.futurepia.messenger.fragment.update.feed");

        // Ranked lists also listen for the mining refresh. onReceive checks isRankedType() again
        // before reloading.
        if (isRankedType()) {
            feedFilter.addAction("norraren.app.futurepia.messenger.fragment.feedcontent.mining.refresh");
        }

        feedListUpdateReceiver = new BroadcastReceiver() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                // Broadcasts without an action are ignored.
                if (action == null) {
                    return;
                }

                switch (action) {

                    case "norraren.app.futurepia.messenger.fragment.followFeed.refresh":

                        if (listType == ListType.FOLLOW) {

                            // The flag is only set here. Nothing else changes, and the app bar is
                            // expanded only when the parent is a HomeFragment.
                            followFeedRefresh = true;

                            final Fragment parent = getParentFragment();

                            if (parent instanceof HomeFragment) {
                                ((HomeFragment)parent).expandAppBar();
                            }
                        }

                        break;

                    // 피드 작성이 완료되었을 때
                    case "norraren.app.futurepia.feed.write.end":

                        final int chatRoomIdx = intent.getIntExtra("chat_room_idx", -1);
                        final int feedIdx     = intent.getIntExtra("FEED_IDX", -1);
                        final String timestamp = intent.getStringExtra("feed_reg_timestamp");
                        final boolean isMining = intent.getBooleanExtra("is_mining_feed", false);

                        // && binds tighter than ||. A group list takes writes with chatRoomIdx
                        // above 0 and a follow list takes those with exactly 0. A missing extra
                        // defaults to -1 and matches neither.
                        if (listType == ListType.GROUP && chatRoomIdx > 0 || listType == ListType.FOLLOW && chatRoomIdx == 0) {
                            LogUtils.logDebug("FeedListFragment", "[Dev] registerFeedWriteReceiver() chatRoomIdxWriteEnd : " + chatRoomIdx + ", feedIdx : " + feedIdx);
                            refreshFeedItem(chatRoomIdx, feedIdx, isMining, timestamp);
                        }
                        break;

                    case "norraren.app.futurepia.feed.write.fail":
                        if ((listType == ListType.GROUP || listType == ListType.FOLLOW)) {
                            final String timeStamp = intent.getStringExtra("feed_reg_timestamp");
                            // The timestamp extra is parsed as a decimal long. A null or empty
                            // value skips the removal.
                            if (timeStamp != null && !timeStamp.isEmpty()) feedAdapter.removeFeedByTimestamp(Long.valueOf(timeStamp));
                        }
                        break;
                    case "norraren.app.futurepia.messenger.fragment.feedListUpdate": {

                        final String feedListType = intent.getStringExtra("feed_list_type");
                        final boolean isListBackScroll = intent.getBooleanExtra("is_list_back_scroll", false);

                        // Only the list whose ListType name equals feed_list_type reloads. A
                        // missing extra is ignored. Returning here ends onReceive just as break
                        // would, since nothing follows the switch.
                        if (feedListType == null || !feedListType.equals(listType.name())) {
                            return;
                        }

                        if (isListBackScroll) {
                            refreshList();
                        } else {
                            refresh();
                        }

                    }
                    break;

                    case "norraren.app.futurepia.messenger.fragment.update.feed": {
                        final MessageDetail feedInfo = intent.getParcelableExtra("feed_info");
                        // The update is applied only when feed_list_type is null, blank or names
                        // another list, so the list that sent the change skips its own copy. It is
                        // also skipped while feedAdapter is null.
                        final String feedListType = intent.getStringExtra("feed_list_type");

                        // 어댑터가 초기화되었을 때만 실행
                        if (feedInfo != null && feedAdapter != null && (
                                (feedListType != null && !feedListType.equals(listType.name())) ||
                                (feedListType == null || feedListType.trim().isEmpty())
                        ))
                            feedAdapter.updateFeed(feedInfo);
                        break;
                    }
                    case "norraren.app.futurepia.messenger.fragment.feedcontent.mining.refresh":
                        if (isRankedType()) {
                            requestFeeds();
                        }
                        break;
                }
            }
        };

        // The receiver is registered only while attached to an activity. RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts from this app, and ContextCompat applies that flag across
        // API levels.
        if (getActivity() != null) {
            ContextCompat.registerReceiver(getActivity(), feedListUpdateReceiver, feedFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private void shareFeed(int position) {
        final UserManager userManager = new UserManager();
        final String nickname = userManager.getUserNickname(getActivity());
        final String userName = userManager.getUserId(getActivity());
        String shareText;

        // With no nickname, the share text falls back to the user id.
        if (nickname == null || nickname.isEmpty()) {

            shareText = getString(R.string.home_main_feed_option_share_text, userName);

        } else {

            shareText = getString(R.string.home_main_feed_option_share_text, nickname);

        }

        shareText += "\n";

        shareFeedLink(position, new StringBuilder(String.valueOf(shareText)));

    }

    private void requestFeedPage(final FeedAdapter.LoadType type, final int page) {

        // Nothing is requested once the fragment is detached.
        if (getContext() == null) return;

        final ChatRoomCounter param = new ChatRoomCounter();
        param.setName(new UserManager().getUserName(getContext()));
        param.setLevel(page);
        param.setCount(20);

        // Only UPDATE loads show the blocking progress dialog, so other load types fetch without
        // it.
        if (type == FeedAdapter.LoadType.UPDATE && progressDialog != null) {
            progressDialog.show();
        }

        FeedListManager feedManager = new FeedListManager();
        // The page parameter shadows the field, so the caller chooses the page.
        feedManager.getBestFeed(param, feedListHandler(feedManager, type));
    }

}
