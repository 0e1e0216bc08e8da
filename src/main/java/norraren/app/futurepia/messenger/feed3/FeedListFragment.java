/*
 * Shows one feed list whose loader, placeholder views and broadcast handling are chosen by the
 * ListType read from the arguments in onCreate. onCreateView builds the RecyclerView and
 * FeedAdapter, starts the first load through refreshCurrentList (or the location path for MINING),
 * adds the endless-scroll pager and registers the receiver that fits the list. Each loader fills a
 * request object with the session key and passes it to a manager with a ResponseListener built
 * here. Those handlers dismiss progressDialog, check CmdParam.handleResponse, push rows into
 * feedAdapter and update counts and placeholders. Paging counters and the feed picked for the
 * bottom-sheet menu are shared fields that refresh resets and the OPTION action sets.
 */
package norraren.app.futurepia.messenger.feed3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import org.json.JSONObject;
import org.json.JSONArray;
import org.json.JSONException;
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
import norraren.app.futurepia.messenger.adapter.FeedAdapter.FeedBodyType;
import norraren.app.futurepia.messenger.adapter.FeedAdapter.FeedVoteType;
import norraren.app.futurepia.messenger.adapter.FeedAdapter.LoadType;
import norraren.app.futurepia.messenger.feed.info.ChatRoomDetailFull;
import norraren.app.futurepia.messenger.feed.info.MemberRole;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.dto2.ChatDetail;
import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.game.data.GameInfo;
import norraren.app.futurepia.messenger.game.data.SessionInfo;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.NumberedNote;
import norraren.app.futurepia.messenger.cache.model.PageTags;
import norraren.app.futurepia.messenger.core.FeedHelper;
import norraren.app.futurepia.messenger.model2.AccountSetting;
import norraren.app.futurepia.messenger.feed.handler.FeedVoteHandler;
import norraren.app.futurepia.messenger.feed.handler.ReFeedHandler;
import norraren.app.futurepia.messenger.feed.info.ChatRoomPageInfo;
import norraren.app.futurepia.messenger.activity.feed.WriteFeedActivity;
import norraren.app.futurepia.messenger.feed.info.ChatRoomIntPair;
import norraren.app.futurepia.messenger.feed.info.ChatRoomMemberList;
import norraren.app.futurepia.messenger.feed.info.FeedParams;
import norraren.app.futurepia.messenger.feed.info.MemberSettings;
import norraren.app.futurepia.messenger.feed.info.ReportCategory;
import norraren.app.futurepia.messenger.feed.handler.ChatRoomNoticeHandler;
import norraren.app.futurepia.messenger.feed.handler.FeedActionListener;
import norraren.app.futurepia.messenger.feed.handler.FeedItemListener;
import norraren.app.futurepia.messenger.feed.handler.FeedPrivacyHandler;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model2.Deal;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.dialog.InputDialog;
import norraren.app.futurepia.messenger.listener.MessageFlagsListener;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.network.feedlist.data.FeedListRequest;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivity;
import norraren.app.futurepia.messenger.activity.feed.map.PlaceMapActivity;
import norraren.app.futurepia.messenger.api.request.ChatState;
import norraren.app.futurepia.messenger.api.request.UserRelationRequest;
import norraren.app.futurepia.messenger.model.filter.FeedFilter;
import norraren.app.futurepia.messenger.model.filter.FilterOption;
import norraren.app.futurepia.messenger.activity.IntroActivity;
import norraren.app.futurepia.messenger.activity.feed.FeedDetailActivity;
import norraren.app.futurepia.messenger.feed.info.ChatRoomCapacity;
import norraren.app.futurepia.messenger.feed.info.CountedItem;
import norraren.app.futurepia.messenger.game.data.TurnInfo;
import norraren.app.futurepia.messenger.api.user.request.ChatRoomInfo;
import norraren.app.futurepia.messenger.footprint.FootPrintData;
import norraren.app.futurepia.messenger.model2.upload.PendingFeed;
import norraren.app.futurepia.messenger.network.CmdParam.ResultTiming;
import norraren.app.futurepia.messenger.network.feed.info.DeleteFeedRequest;
import norraren.app.futurepia.messenger.api.request.ChatTimestamps;
import norraren.app.futurepia.messenger.feed.handler.BettingFeedHandler;
import norraren.app.futurepia.messenger.activity.setting.EventDetailsActivity;
import norraren.app.futurepia.messenger.network.api.request.PagedQuery;
import norraren.app.futurepia.messenger.feed.info.ChatRoomPair;
import norraren.app.futurepia.messenger.game.data.RankInfo;
import norraren.app.futurepia.messenger.dialog.InfoDialog2;
import norraren.app.futurepia.messenger.activity.common.GalleryTabActivity;
import norraren.app.futurepia.messenger.util.Prefs;

/**
 * 피드 목록 프래그먼트
 * - 친구 피드 (메인피드), 인기 피드, 추천 피드, 그룹 피드, 마이 핀 피드 등...
 * - 탭 타입에 따라서 다른 API 들을 사용하게 되어 있다.
 *
 *
 * 이 Fragment 는 일반적인 Feed 페이지를 표시하는 것 뿐만 아니라, 여러 그룹 뿐만 아니라, FootPrint Fragment 에서도 사용되고 있습니다.
 * 이와 같은 상황에서는 상황에 따라서 서버의 API 요청을 다르게 처리할 필요가 있습니다.
 *
 * Fragment that shows a feed list whose behaviour depends on listType. Most network handlers below
 * dismiss progressDialog first, then check the response status, and log any exception through
 * LogUtils instead of propagating it.
 *
 * Feed list screen: loads feed pages, reports counts through countListener and drives one
 * bottom-sheet action menu for the currently selected feed.
 *
 * Feed list screen that loads pages of feeds into a RecyclerView, updates up and scrap counts in
 * place and opens user profiles; it also listens for feed clicks, dialog results and location
 * updates.
 *
 * Feed list screen shared by every ListType; listType picks the loader, the divider style and
 * whether ranked lists get extra section rows. It receives row clicks, paging requests, dialog
 * results and location updates.
 *
 * Single feed list screen whose behaviour is chosen by the ListType passed in the arguments. It
 * also handles results from the write and report screens, location updates for MINING lists, and
 * feed-change broadcasts.
 */
// Feed list loading: response handlers for feed lists, counts and user lookups,
// and opening the profile, feed menu and map screens.
public class FeedListFragment extends Fragment implements FeedAdapter.FeedClickListener
        , FeedAdapter.FeedLoadListener, OnDialogResultListener
        , LocationHelper2.LocationListener2 {

    /**
     * Constant names are matched as strings against the feed_list_type broadcast extra, so
     * renaming one changes which broadcasts a list accepts.
     * Feed List를 구분합니다.
     * 게시물 리스트의 종류. 작업하다 보니 너무 많네. ㄷㄷ.
     * Only FOLLOW, POPULAR, RECOMMEND and BEST count as ranked (see isRankedType). MAIN, SEARCH,
     * FOOT_PRINT_PRIVATE and FOOT_PRINT_USER_FEED do nothing on refresh.
     */
    public enum ListType {
        /**
         * 팔로우
         */
        FOLLOW,    // Followed posts (default)
        /**
         * POPULAR reloads through requestFeedList with mode 1 and page 0, pages with the scroll
         * page and the last feed idx, and its rows go through feedListHandler.
         */
        POPULAR,    // Popular posts
        /**
         * RECOMMEND reloads through loadFeeds at level 1; the scroll pager returns early for it,
         * so it asks for no second page.
         */
        RECOMMEND,
        /**
         * BEST reloads through requestFeedPage at page 1; on a full reload its handler puts a BEST
         * section row at the top before the other section rows are inserted.
         */
        BEST,
        /**
         * 메인
         */
        MAIN,

        /**
         * 채팅방 그룹홈
         */
        GROUP,
        /**
         * POP loads contest feeds through requestContestFeeds; the handler shuffles them and the
         * scroll pager returns early for it.
         */
        POP,
        /**
         * 마이닝
         */
        MINING,
        /**
         * MY sets userIdx to the signed-in user in onCreate, loads through loadUserFeeds and also
         * registers the footprint receiver.
         */
        MY,
        /**
         * MYPIN loads scraps through requestChatRoomFeeds and reports scrap_total_count to the
         * count listener rather than the row count.
         */
        MYPIN, // Scrapped posts
        /**
         * 검색
         */
        SEARCH,
        /**
         * 검색 피드
         */
        SEARCH_FEED,
        /**
         * FOOT_PRINT shows one user's footprints under an optional selected feed; most of its
         * edits travel as broadcasts so that every open list of the same owner can react.
         */
        FOOT_PRINT,
        /**
         * FOOT_PRINT_PRIVATE gets the footprint divider and the footprint receiver, but
         * refreshCurrentList does nothing for it and updateEmptyState has no case for it.
         */
        FOOT_PRINT_PRIVATE,
        /**
         * FOOT_PRINT_USER_FEED only reads user_idx in onCreate; refreshCurrentList does nothing
         * for it and updateEmptyState treats it like the search lists.
         */
        FOOT_PRINT_USER_FEED,
        /**
         * EXHIBIT_CATEGORY searches by the comma-separated tags in hashTagInfo, which
         * setListTypeAndNotice supplies.
         */
        EXHIBIT_CATEGORY
    }

    /**
     * Receives the count shown for the list: the adapter's item count for most loaders,
     * scrap_total_count for MYPIN, feed_total_count for MY loads and a decremented copy of it
     * after a delete in MY.
     */
    public interface IndexListener {
        /**
         * 해당 리스트에 몇개의 포스트가 보여지는지 알려준다.
         */
        void onIndexSelected(int index);
    }


    /**
     * Called by the loadUserAuthority handler with the group's user_authority result; the same
     * object is kept in feedBundle, whose isSound() later decides whether the privacy row of the
     * feed menu is visible.
     */
    public interface FeedSelectListener {
        void onFeedPicked(ReceiptNotificationSettings item);
    }


    /**
     * Set through setBestTapListener; onDone runs after a group notice change and after some edit
     * results come back in onActivityResult, before or beside the list's own refresh.
     */
    public interface RefreshListener {
        void onDone();
    }

    /// 게시물을 보여주는 리사이클러 뷰.
    private RecyclerView recyclerView = null; // 피드 목록 리스트뷰
    /**
     * headerView, footerView2, emptyView and loadingView are the notFoundSearch, notFoundGroup,
     * noData and layout_follow_no_data views found in onCreateView; only updateEmptyState switches
     * them, choosing by listType.
     */
    private View headerView = null;
    private View footerView2 = null;
    private View emptyView = null;
    private View loadingView = null;
    /// 어댑터 객체.
    private FeedAdapter feedAdapter = null;
    // 로딩 다이얼로그.
    private LoadingDialog progressDialog = null;
    /**
     * Reused by showToast and showVoteDialog, so each message replaces the reference to the
     * previous InfoDialog.
     */
    private InfoDialog confirmDialog = null;
    /**
     * Holds the ConfirmDialog that is open so its left button can dismiss it; every confirm method
     * overwrites it before showing.
     */
    private ConfirmDialog confirmDialog2 = null;
    private View contentView = null;
    /**
     * Read from group_id for GROUP lists; sent as the group in chat-room feed loads, as a string
     * title in vote requests (votes outside GROUP send "0"), to the notice and privacy handlers
     * and as chat_room_idx to the feed menu screen.
     */
    private int groupIdx = 0;
    /**
     * Comes from the use_refeed argument or setUseRefeed and is handed to the adapter when it is
     * created.
     */
    private int feedPosition = -1;
    /**
     * Set through setChatRoomNoticeIdx; the notice row compares it with the selected feed's idx to
     * choose between registering and unregistering the pinned notice.
     */
    private int chatRoomNoticeIdx = -1;
    /**
     * searchKeyword and isMainFeedSearch come from the keyword and is_mine_feed arguments of a
     * SEARCH_FEED list and are sent by searchMainFeed.
     */
    private String searchKeyword = null;
    private boolean isMainFeedSearch = false;
    /**
     * Set by setListTypeAndNotice; its label holds the comma-separated tags that searchByHashTag
     * turns into a JSON array.
     */
    private Conversation hashTagInfo = null;
    private String feedAction = null;
    /**
     * Owner of the list for MY and the footprint types; footprint broadcasts carry their own owner
     * idx and most cases act only when it matches this value. -1 until onCreate or setUserIdx
     * assigns it.
     */
    private int userIdx = -1;
    /**
     * -1 means no feed is selected; a FOOT_PRINT refresh then loads the footprint list alone
     * instead of a single feed first.
     */
    private int selectedFeedIdx = -1;
    /**
     * Ordinal of FeedTypes.RewardType for the selected feed; DAILY puts the selected feed into the
     * body section and drops it from the body page, MINING does the same for the mining section.
     */
    private int feedTypeFilter = -1;
    /**
     * Cached group authority from loadUserAuthority, read by updateNoticeView.
     */
    private ReceiptNotificationSettings feedBundle;
    private SettingsInfo settingsInfo;
    /**
     * user_id argument of a footprint list, passed to the adapter through setKeyword.
     */
    private String keyword = null;
    private ListType listType = ListType.FOLLOW;
    private FeedSelectListener authorityListener;
    /**
     * Set in onAttach and cleared in onDestroy; initRecyclerView, confirmFeedUpload and
     * refreshMainActivity read it.
     */
    private Activity activity = null;
    /**
     * Paging counters start at 1. popularPage is sent by requestFeeds and page by loadUserFeeds.
     */
    //페이지 정보
    private int page = 1;
    //발자국 페이지 정보
    private int followPage = 1;
    /**
     * popularPage advances by one after each non-empty page in buildFeedListHandler and
     * createFeedListHandler; bestPage advances in buildFeedListHandlerForSearch and is sent by
     * requestUserFeeds and requestUserFeedPage.
     */
    private int popularPage = 1;
    private int bestPage = 1;
    /**
     * followOffset and followPage page the footprint list: followOffset is sent on load-more and
     * set from the last kept footprint's offset.
     */
    private int followOffset = 0;
    /**
     * lastBodyFeedIdx is sent as seq by requestFeeds; lastFeedIdx is sent as the last idx by
     * requestUserFeeds and requestUserFeedPage. Both go back to 0 in resetList.
     */
    private int lastBodyFeedIdx = 0;
    private int lastFeedIdx = 0;
    /**
     * Local store of feeds waiting to upload; its rows (ChatDetail) are turned into UPLOAD feeds
     * by buildUploadFeed and removed when an upload is retried or deleted.
     */
    private DatabaseService feedDb = null;
    /**
     * Optional; every handler checks it for null before reporting a count.
     */
    private IndexListener countListener = null;
    private RefreshListener refreshListener;
    /**
     * Built once by showFeedMenu in onCreate and shown again for each OPTION action; its buttons
     * act on selectedFeed and lastFeedIdx2.
     */
    private BottomSheetDialog bottomSheetDialog = null;
    /**
     * Rebuilt by showReportList each time report categories arrive and dismissed when the report
     * succeeds.
     */
    private BottomSheetDialog reportSheet = null;
    /**
     * Menu rows found in showFeedMenu: topView is bottom_pin (scrap toggle), countText its label,
     * footerView bottom_share, bottomView bottom_modify, blockButton bottom_retry (upload retry),
     * deleteButton bottom_report, plus the hide-user, cancel, notice and privacy rows.
     */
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
    /**
     * Passed unchanged to confirmScrap from the pin action. It stays -1 until something assigns
     * it.
     */
    //액션을 위한 임시변수
    private int lastFeedIdx2 = -1;
    /**
     * Feed whose menu is open; set on OPTION before the sheet is shown, and read by the sheet's
     * actions after it closes.
     */
    private MessageDetail selectedFeed = null;
    private LinearLayoutManager layoutManager = null;
    /**
     * scrap_total_count of a MYPIN list, stored only while a count listener is set and decremented
     * when a scrap is removed from that list.
     */
    private int feedCount = 0;
    /**
     * Holds feed_total_count from createFeedByUserIdxHandler; a delete in a MY list pre-decrements
     * it and reports the new value.
     */
    private int lastScrollY = 0;
    /**
     * Unique id of the profile view that opened a footprint list; the report and hide-user
     * broadcasts are handled only by the fragment whose value equals the sender's id.
     */
    private int lastVisiblePos = -1;
    private ArrayList<MessageDetail> feedList = new ArrayList<>();
    /**
     * ReFeedDialog currently open; cleared to null once a re-feed or re-feed edit completes.
     */
    private ReFeedDialog activeDialog;
    private ArrayList<String> mineCategoryList;
    /**
     * HOTSPOT and DEADLINE set the two Y/N sort flags in loadMiningFeeds; any other value sends
     * both as N.
     */
    private FeedTypes.FeedSort mineFilterType;
    private FeedSupport feedSupport;
    private ListSupport listSupport = null;

    /**
     * Registered in onCreateView according to listType and unregistered and set to null in
     * onDestroyView, so each view creation registers a fresh receiver.
     */
    private BroadcastReceiver feedListUpdateReceiver = null; //피드 업데이트 브로드캐스트
    private BroadcastReceiver footprintReceiver = null;
    /**
     * For MINING this holds the participate argument, which loadMiningFeeds sends as Y or N.
     */
    private boolean isLoading;
    /**
     * Set by the followFeed.refresh broadcast and consumed in onResume, so the FOLLOW list reloads
     * once the screen is visible again.
     */
    private boolean followFeedRefresh = false;

    /**
     * Created in onCreate and cleared in onDestroy; requestFeeds returns at once while it is null.
     */
    private LocationHelper2 helper;
    /**
     * 0,0 counts as no location: requestFeeds then starts location updates instead of loading.
     */
    private double latitude, longitude;

    /**
     * elapsedRealtime of the last accepted feed action; onFeedAction ignores a second action
     * within 300 ms.
     */
    private long lastClickTime = 0;


    /**
     * Sends the session key and the item's offset as the print index; the handler compares the
     * deleted footprint's day with selectedDate, which the caller sets to today's date.
     */
    private void deleteFootPrint(int action, MessageDetail feedInfo, boolean isPrivate, String selectedDate) {
        UserManager userManager = new UserManager();
        DeleteFootPrintRequest request = new DeleteFootPrintRequest();
        request.setKey(userManager.getKey(getActivity()));
        request.setPrintIdx(String.valueOf(feedInfo.getOffset()));
        userManager.deleteFootPrint(request, createDeleteFootPrintHandler(userManager, feedInfo, isPrivate, selectedDate));
    }

    /**
     * Registers a block with the session key as name and the user idx to block as count, showing
     * progressDialog until createBlockUserHandler2 answers; that handler reloads the list except
     * in GROUP.
     */
    private void blockUser(int action) {
        ChatRoomTally countParam = new ChatRoomTally();
        countParam.setName(new UserManager().getKey(getActivity()));
        countParam.setCount(action);
        progressDialog.show();
        FeedManager feedManager = new FeedManager();
        feedManager.registerFeedBlockUser(countParam, createBlockUserHandler2(feedManager));
    }


    /**
     * The value passed as position is the user idx carried by the hide-user broadcast; userId is
     * only used on the FOOT_PRINT path.
     */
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
                // FOOT_PRINT hands the block to the blockfeed broadcast; the footprint receiver
                // then blocks only in a fragment whose owner is not the signed-in user and whose
                // owner idx equals the sender's.
                if (listType == ListType.FOOT_PRINT) {
                    broadcastBlockFeed(userId, position);
                } else {
                    blockUser(position);
                }
            }
        });
        confirmDialog2.show();
    }


    /**
     * On success the footprint lists are asked to refresh and the header is told to lower its
     * count; exceptions are logged and the list is left as it was.
     */
    private ResponseListener createDeleteFootPrintHandler(UserManager userManager, MessageDetail feedInfo, boolean isPrivate, String selectedDate) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    CmdParam request = userManager.getHttpRequest();
                    if (request.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        boolean isDelete = true;
                        // 삭제한 기록이 선택된 날짜의 기록인지 확인
                        String _selectedDate = CommonUtils.formatDateDash(feedInfo.getTimestamp() * 1000L);
                        // A mismatch only clears the flag; the minus-count broadcast still goes
                        // out, telling the receiver whether the deleted footprint was today's.
                        if (!selectedDate.equals(_selectedDate)) {
                            isDelete = false;
                        }
                        // The refresh broadcast also reaches this fragment's footprint receiver,
                        // which calls resetPaging when the list is FOOT_PRINT and the owner idx
                        // matches.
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
     * The int argument goes into setSize: refresh passes 0 and load-more passes the idx of the
     * last shown feed. Page size is fixed at 10 and the page counter is the page field.
     */
    private void searchMainFeed(FeedAdapter.LoadType type, int listType) {
        PageInfo param = new PageInfo();
        String userName    = new UserManager().getKey(getActivity());
        param.setName(userName);
        param.setTotal(page);
        param.setIndex(10);
        param.setPath(searchKeyword);
        param.setActive(isMainFeedSearch);
        param.setSize(listType);
        SearchManager searchManager = new SearchManager();
        searchManager.requestMainFeedSearch(param, createMainFeedSearchHandler(searchManager, type));
    }

    /**
     * Same request as blockUser, but its handler removes the blocked user's rows in place instead
     * of reloading the list.
     */
    private void blockUserInFootPrint(int position) {
        ChatRoomTally countParam = new ChatRoomTally();
        countParam.setName(new UserManager().getKey(getActivity()));
        countParam.setCount(position);
        progressDialog.show();

        FeedManager feedManager = new FeedManager();
        feedManager.registerFeedBlockUser(countParam, createBlockUserHandler(feedManager));
    }


    /**
     * Reached from the retry row, which updateMenuVisibility shows only for UPLOAD feeds; on
     * confirm the pending row is removed from the local store, the write service is started and
     * the adapter gets the feed back at lastFeedIdx2.
     */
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
                // The local row is removed before the service starts, so the service does not meet
                // the old row of this feed.
                feedDb.removeEmoticon(selectedFeed.getFeedIdx());
                activity.startService(new Intent(getActivity(), FeedWriteService.class));
                feedAdapter.insertUploadedFeed(selectedFeed, lastFeedIdx2);
            }
        });
        confirmDialog2.show();
    }

    /**
     * Sends a report for selectedFeed: the session key goes into text, the feed idx into time, the
     * entered reason into sender and the chosen report category id (passed as position) into
     * priority.
     */
    private void modifyFeedText(String outgoingText, int position) {
        ChatRoomNotice param = new ChatRoomNotice();
        // The session key goes into text, the feed index into time and the entered text into sender.
        param.setText(new UserManager().getKey(getActivity()));
        param.setTime(String.valueOf(selectedFeed.getFeedIdx()));
        param.setSender(outgoingText);
        param.setPriority(position);
        FeedManager feedManager = new FeedManager();
        feedManager.reportFeed(param, feedReportHandler(feedManager));
    }

    /**
     * Reads main_feed_search, appends it with the given load type and then reports the adapter's
     * item count.
     */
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
                        ArrayList<MessageDetail> feedList = CommonUtils.castList(request.getResult().getValue("main_feed_search"), MessageDetail.class);
                        feedAdapter.addFeedList(feedList, type);
                        if (countListener != null) {
                            countListener.onIndexSelected(feedAdapter.getItemCount());
                        }
                        // Runs after the count is reported so the placeholders match the new row
                        // count.
                        updateEmptyState();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getMainFeedSearchHandler");
                }
            }
        };
    }


    /**
     * Used by blockUserInFootPrint; removeBlockedFeeds drops the blocked rows in place and a
     * success dialog is shown.
     */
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
                        feedAdapter.removeBlockedFeeds();
                        new InfoDialog(getActivity(), R.string.homepage_feed_register_feed_block_user_success, 0, null).show();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "registerFeedBlockUserInFootPrintHandler");
                }
            }
        };
    }

    /**
     * getLikeCount() of 1 picks the remove path, matching the "delete from my pin" label that
     * updateMenuVisibility sets for that value; any other value offers to add the scrap.
     */
    private void confirmScrap(int position, MessageDetail feedInfo) {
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
                    // position is the adapter position and feedIdx the feed idx, matching
                    // deleteFeedScrap's (position, idx) order.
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
                    // FOOT_PRINT inserts the scrap through requestUserFeedCount, whose handler
                    // broadcasts insertscrap; other lists use scrapFeed, whose handler updates the
                    // row and broadcasts the changed feed.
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
        roomInfo.setDescription(new UserManager().getKey(getActivity()));
        FeedManager feedManager = new FeedManager();
        feedManager.getFeedReportCategory(roomInfo, feedReportCategoryHandler(feedManager));
    }


    /**
     * A MARGIN row with position -1; page handlers add one after each appended page and mark it
     * with setMeFlag or setStarred as the end of the loaded rows.
     */
    private MessageDetail createEmptyFeed() {
        MessageDetail emptyFeed = new MessageDetail();
        emptyFeed.setPosition(-1);
        emptyFeed.setAudience(FeedAdapter.FeedBodyType.MARGIN);
        return emptyFeed;
    }


    /**
     * Registered for ranked lists, GROUP and POP; the mining refresh action is added to the filter
     * only for ranked lists, so GROUP and POP do not receive it.
     */
    private void registerFeedReceivers() {

        IntentFilter feedFilter = new IntentFilter();
        feedFilter.addAction("norraren.app.futurepia.messenger.fragment.feedListUpdate");
        feedFilter.addAction("norraren.app.futurepia.feed.write.end");
        feedFilter.addAction("norraren.app.futurepia.feed.write.fail");
        feedFilter.addAction("norraren.app.futurepia.messenger.fragment.followFeed.refresh");
        feedFilter.addAction("norraren.app.futurepia.messenger.fragment.update.feed");

        if (isRankedType()) {
            feedFilter.addAction("norraren.app.futurepia.messenger.fragment.feedcontent.mining.refresh");
        }

        feedListUpdateReceiver = new BroadcastReceiver() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                // A broadcast with no action cannot match any case, so it is dropped before the
                // switch.
                if (action == null) {
                    return;
                }

                switch (action) {

                    // Only flags the refresh; onResume performs it, so a FOLLOW list hidden behind
                    // another screen reloads when it comes back.
                    case "norraren.app.futurepia.messenger.fragment.followFeed.refresh":

                        if (listType == ListType.FOLLOW) {

                            followFeedRefresh = true;

                            // Inside HomeFragment the app bar is expanded at once so the list top
                            // is visible when the reload happens.
                            final Fragment parent = getParentFragment();

                            if (parent instanceof HomeFragment) {
                                ((HomeFragment)parent).expandAppBar();
                            }
                        }

                        break;

                    // 피드 작성이 완료되었을 때
                    case "norraren.app.futurepia.feed.write.end":

                        // Missing extras fall back to -1, false and null; chatRoomIdx decides
                        // which list accepts the written feed.
                        final int chatRoomIdx = intent.getIntExtra("chat_room_idx", -1);
                        final int feedIdx     = intent.getIntExtra("FEED_IDX", -1);
                        final String timestamp = intent.getStringExtra("feed_reg_timestamp");
                        final boolean isMining = intent.getBooleanExtra("is_mining_feed", false);

                        // && binds tighter than ||, so this reads as (GROUP and room > 0) or
                        // (FOLLOW and room 0): a feed written in a room updates group lists and
                        // one written outside any room updates FOLLOW.
                        if (listType == ListType.GROUP && chatRoomIdx > 0 || listType == ListType.FOLLOW && chatRoomIdx == 0) {
                            LogUtils.logDebug("FeedListFragment", "[Dev] registerFeedWriteReceiver() chatRoomIdxWriteEnd : " + chatRoomIdx + ", feedIdx : " + feedIdx);
                            refreshFeedItem(chatRoomIdx, feedIdx, isMining, timestamp);
                        }
                        break;

                    // A failed write removes the upload placeholder whose timestamp equals
                    // feed_reg_timestamp, parsed as a long; an empty or missing timestamp leaves
                    // the list unchanged.
                    case "norraren.app.futurepia.feed.write.fail":
                        if ((listType == ListType.GROUP || listType == ListType.FOLLOW)) {
                            final String timeStamp = intent.getStringExtra("feed_reg_timestamp");
                            if (timeStamp != null && !timeStamp.isEmpty()) feedAdapter.removeFeedByTimestamp(Long.valueOf(timeStamp));
                        }
                        break;
                    // Only the list whose ListType name equals feed_list_type reacts; e.g. the
                    // block flow in onActivityResult sends FOLLOW so the follow list reloads.
                    case "norraren.app.futurepia.messenger.fragment.feedListUpdate": {

                        final String feedListType = intent.getStringExtra("feed_list_type");
                        final boolean isListBackScroll = intent.getBooleanExtra("is_list_back_scroll", false);

                        // return and break end this case the same way, since nothing follows the
                        // switch.
                        if (feedListType == null || !feedListType.equals(listType.name())) {
                            return;
                        }

                        // is_list_back_scroll scrolls to the top before reloading (refreshList);
                        // otherwise refresh reloads in place.
                        if (isListBackScroll) {
                            refreshList();
                        } else {
                            refresh();
                        }

                    }
                    break;

                    // The changed feed is applied unless it came from a list of the same type; a
                    // POPULAR sender skips other POPULAR lists but FOLLOW applies it. A missing or
                    // blank type applies everywhere, and nothing happens before the adapter
                    // exists.
                    case "norraren.app.futurepia.messenger.fragment.update.feed": {
                        final MessageDetail feedInfo = intent.getParcelableExtra("feed_info");
                        final String feedListType = intent.getStringExtra("feed_list_type");

                        // 어댑터가 초기화되었을 때만 실행
                        if (feedInfo != null && feedAdapter != null && (
                                (feedListType != null && !feedListType.equals(listType.name())) ||
                                (feedListType == null || feedListType.trim().isEmpty())
                        ))
                            feedAdapter.updateFeed(feedInfo);
                        break;
                    }
                    // For ranked lists requestFeeds only pushes the current location to the
                    // adapter or starts location updates; it does not reload rows.
                    case "norraren.app.futurepia.messenger.fragment.feedcontent.mining.refresh":
                        if (isRankedType()) {
                            requestFeeds();
                        }
                        break;
                }
            }
        };

        // registerReceiver needs a Context, so with no activity attached the receiver is built but
        // not registered.
        if (getActivity() != null) {
            ContextCompat.registerReceiver(getActivity(), feedListUpdateReceiver, feedFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }


    /**
     * The share text starts with the nickname, or with the user id when the nickname is null or
     * empty, then a line break; shareFeedLink appends the link when it arrives.
     */
    private void shareFeed(int position) {
        final UserManager userManager = new UserManager();
        final String nickname = userManager.getUserNickname(getActivity());
        final String userName = userManager.getUserId(getActivity());
        String shareText;

        if (nickname == null || nickname.isEmpty()) {

            shareText = getString(R.string.home_main_feed_option_share_text, userName);

        } else {

            shareText = getString(R.string.home_main_feed_option_share_text, nickname);

        }

        shareText += "\n";

        shareFeedLink(position, new StringBuilder(String.valueOf(shareText)));

    }


    /**
     * Loads BEST pages; returns when detached because the session key needs a Context.
     */
    private void requestFeedPage(final FeedAdapter.LoadType type, final int page) {

        if (getContext() == null) return;

        final ChatRoomCounter param = new ChatRoomCounter();
        param.setName(new UserManager().getKey(getContext()));
        param.setLevel(page);
        param.setCount(20);

        // Only a full reload shows the blocking dialog; load-more pages arrive without it.
        if (type == FeedAdapter.LoadType.UPDATE && progressDialog != null) {
            progressDialog.show();
        }

        FeedListManager feedManager = new FeedListManager();
        feedManager.getBestFeed(param, feedListHandler(feedManager, type));
    }
    private final static String TAG = "FeedListFragment";


    /**
     * 게시물의 리퀘스트 타입.
     */
    /**
     * Enum for Feed Request Type
     */
    public enum FeedRequestType {
        UP, DOWN, SCRAP
    }


    /**
     * Feed 의 type 구분 값입니다.
     */
    public static enum FeedType {
        /**
         * UPLOAD marks feeds still waiting in the local store; the other values are section rows
         * that getFeedSections lists and insertFeedTypes places between feeds.
         */
        UPLOAD, RECOMMEND_FRIEND, FEED, BEST, BEST_DEADLINE,
        MINING, FORK, GAME
    }

    /**
     * Loaded from the local database in onCreate for GROUP lists; a sender kind of join is needed
     * for paging and feed actions, and a content kind of manager shows the notice row.
     */
    private ChatRoomDetails groupInfo;
    /**
     * Reset by refresh and by the footprint written broadcast so paging starts again from the
     * first page.
     */
    private EndlessScrollListener endlessScrollListener;
    private View extraView = null;


    // region FOOT_PRINT 관련
    private void registerFootprintReceiver() {
        IntentFilter footPrintWrittenFilter = new IntentFilter();
        footPrintWrittenFilter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.written");
        footPrintWrittenFilter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.feedorpindeletefromdetail");
        footPrintWrittenFilter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.feedorpindelete");
        footPrintWrittenFilter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.insertscrap");
        footPrintWrittenFilter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.deletescrap");
        footPrintWrittenFilter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.modifyfeed");
        footPrintWrittenFilter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.blockfeed");
        footPrintWrittenFilter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.addrefeed");
        footPrintWrittenFilter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.reportfeed");
        footPrintWrittenFilter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.invisibleuserfeed");
        footPrintWrittenFilter.addAction("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.refreshfootprintlist");
        footPrintWrittenFilter.addAction("norraren.app.futurepia.messenger.fragment.update.feed");
        this.footprintReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (listType == ListType.FOOT_PRINT
                        || listType == ListType.MYPIN
                        || listType == ListType.MY) {

                    final String action = intent.getAction();
                    if (action == null) {
                        LogUtils.logDebug(TAG, "action of foot print is null");
                        return;
                    }

                    // Every extra is read up front with -1, false or null defaults; each case uses
                    // only the ones its sender puts in.
                    int feedIdx = intent.getIntExtra("FEED_IDX", -1);
                    int feedAdapterIndex = intent.getIntExtra("adapter_feed_index", -1);
                    boolean isFromDetail = intent.getBooleanExtra("foot_print_is_from_detail", false);
                    String blockUserId = intent.getStringExtra("feed_block_user_id");
                    int blockUserIdx = intent.getIntExtra("feed_block_user_idx", -1);
                    int fragmentIdx = intent.getIntExtra("foot_print_feed_list_fragment_idx", -1);
                    int adapterHolderAdapterPosition
                            = intent.getIntExtra("foot_print_feed_list_sender_profile_ui_unique_id", -1);
                    String invisibleUserNickname = intent
                            .getStringExtra("foot_print_feed_bottom_sheet_invisible_menu_user_nickname");
                    int invisibleUserIdx = intent
                            .getIntExtra("foot_print_feed_bottom_sheet_invisible_menu_user_idx", -1);
                    String invisibleUserId = intent.getStringExtra("foot_print_feed_bottom_sheet_invisible_menu_user_id");


                    switch (action) {
                        // A new footprint for this list's owner resets every paging counter and
                        // the scroll pager, then reloads the current list.
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.written":
                            int userIdx = intent.getIntExtra("foot_print_owner_idx", -1);
                            if (userIdx == FeedListFragment.this.userIdx) {
                                page = 1;
                                followPage = 1;
                                popularPage = 1;
                                bestPage = 1;
                                followOffset = 0;
                                lastBodyFeedIdx = 0;
                                lastFeedIdx = 0;

                                // Without this reset the pager would keep its old page count and
                                // skip pages after the reload.
                                if (endlessScrollListener != null) {
                                    endlessScrollListener.reset();
                                }

                                refreshCurrentList();
                            }
                            break;
                        // Both branches need the signed-in user to own this list; they differ only
                        // in the flags passed on, depending on whether the deleted feed is shown
                        // here.
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.feedorpindeletefromdetail":
                            // 피드나 핀이 지워졌을 때 (디테일에서 메뉴를 눌러서 피드를 지웠을 때)
                            if (feedAdapter.hasFeedIdx(feedIdx) && new UserManager().getUserIdx(context).equals(String.valueOf(FeedListFragment.this.userIdx))) {
                                // loadFeedsByIdx starts a chain of count requests that ends in the
                                // adapter's updateFeedTotalCount for this feed idx and a
                                // modifyfeed broadcast.
                                loadFeedsByIdx(FeedListFragment.this.userIdx, feedIdx, -1, true, false);
                            } else if (new UserManager().getUserIdx(context).equals(String.valueOf(FeedListFragment.this.userIdx))) {
                                loadFeedsByIdx(FeedListFragment.this.userIdx, feedIdx, -1, true, true);
                            }
                            break;
                        // Same as the detail case, but a shown feed passes false as the horizontal
                        // flag.
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.feedorpindelete":
                            if (feedAdapter.hasFeedIdx(feedIdx) && new UserManager().getUserIdx(context).equals(String.valueOf(FeedListFragment.this.userIdx))) {
                                loadFeedsByIdx(FeedListFragment.this.userIdx, feedIdx, -1, false, false);
                            } else if (new UserManager().getUserIdx(context).equals(String.valueOf(FeedListFragment.this.userIdx))) {
                                loadFeedsByIdx(FeedListFragment.this.userIdx, feedIdx, -1, true, true);
                            }
                            break;
                        // The fourth argument lands in the handler's bIsFromDetail and picks
                        // insert (true) or delete (false); isFromDetail lands in bIsUpdate.
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.insertscrap":
                            // someone insert the scrap
                            requestFeedByIdxForScrap(feedIdx, fragmentIdx, isFromDetail, true);
                            break;
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.deletescrap":
                            // someone delete the scrap
                            requestFeedByIdxForScrap(feedIdx, fragmentIdx, isFromDetail, false);
                            break;
                        // Refetches the feed by idx with position -1; the handler replaces the row
                        // in FOOT_PRINT and inserts or updates it elsewhere.
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.modifyfeed":
                            // someone modify the feed
                            requestFeedByIdx(feedIdx, -1, false);
                            break;
                        // Handled only in a list of another user whose owner idx equals the
                        // sender's list owner.
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.blockfeed":
                            // 다른 유저가 받을 때
                            if (!new UserManager().getUserIdx(context).equals(String.valueOf(FeedListFragment.this.userIdx))
                                    && fragmentIdx == FeedListFragment.this.userIdx) {
                                blockUserInFootPrint(blockUserIdx);
                            }
                            break;
                        // The owner's own list reloads the newest feed directly; another user's
                        // list reacts only when its owner matches the broadcast and asks the
                        // handler to pass startActivity true.
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.addrefeed":
                            if (listType == ListType.FOOT_PRINT || listType == ListType.MY) {
                                if (new UserManager().getUserIdx(context).equals(String.valueOf(FeedListFragment.this.userIdx))) {
                                    loadFeedsByUser(FeedListFragment.this.userIdx, feedIdx, isFromDetail, false);
                                } else {
                                    if (fragmentIdx == FeedListFragment.this.userIdx) {
                                        loadFeedsByUser(FeedListFragment.this.userIdx, feedIdx, isFromDetail, true);
                                    }
                                }
                            }
                            break;
                        // Handled only by the FOOT_PRINT list whose owner and profile view id
                        // match the sender's, so one report sheet opens.
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.reportfeed":
                            if (listType == ListType.FOOT_PRINT && fragmentIdx == FeedListFragment.this.userIdx
                                    && adapterHolderAdapterPosition == lastVisiblePos) {
                                requestFeedList();
                            }
                            break;
                        // Same matching as the report case, so one confirm dialog opens.
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.invisibleuserfeed":
                            if (listType == ListType.FOOT_PRINT && fragmentIdx == FeedListFragment.this.userIdx
                                    && adapterHolderAdapterPosition == lastVisiblePos) {
                                confirmBlockUser(invisibleUserNickname, invisibleUserIdx, invisibleUserId);
                            }
                            break;
                        // Footprint pages start over from page 1 at offset 0 and the first page is
                        // fetched again.
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.refreshfootprintlist":
                            if (listType == ListType.FOOT_PRINT && fragmentIdx == FeedListFragment.this.userIdx) {
                                resetPaging();
                            }
                            break;
                        // Unlike the feed-list receiver, a missing list type is ignored here; only
                        // a type different from this list's applies.
                        case "norraren.app.futurepia.messenger.fragment.update.feed":
                            MessageDetail feed = intent.getParcelableExtra("feed_info");
                            String feedListType = intent.getStringExtra("feed_list_type");
                            if (feed != null && feedAdapter != null && feedListType != null) {
                                if (!feedListType.equals(listType.name())) {
                                    feedAdapter.updateFeed(feed);
                                }
                            }
                            break;
                    }
                }
            }
        };
        // Not exported, so only broadcasts sent inside this app reach the receiver.
        ContextCompat.registerReceiver(getActivity(), footprintReceiver, footPrintWrittenFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * Re-feeds (upvotes above 0) are checked through weight, original feeds through commentCount;
     * outside GROUP a value above 0 means the user already took part and only a toast is shown.
     */
    private void confirmFeedVote(int feedIdx, MessageDetail feed, FeedVoteType feedVoteType) {
        String message = listType == ListType.GROUP ?
                getString(R.string.homepage_group_feed_up_confirm) :
                getString(R.string.homepage_feed_up_confirm);
        // The UP response writes commentCount and weight in createUpdateCounterHandler, so the
        // next vote on the same feed is blocked here.
        int weight = 0;        // up 추천인수
        if (feed.getUpvotes() > 0) {
            weight = feed.getWeight();
        } else {
            weight = feed.getCommentCount();
        }

        // GROUP lists skip the already-joined check and always reach the confirm dialog.
        if (listType != ListType.GROUP) {
            if (weight > 0) {
                showToast(getString(R.string.homepage_feed_already_join));
                return;
            }
        }

        confirmDialog2 = new ConfirmDialog(getActivity(), message, ConfirmDialog.Visibility.VISIBLE,
                new ConfirmDialog.LeftClickListener() {
                    @Override
                    public void onLeftClick() {
                        confirmDialog2.dismiss();
                    }
                },
                new ConfirmDialog.RightClickListener() {
                    @Override
                    public void onRightClick() {
                        // FOOT_PRINT votes go through sendVote and createUpdateCounterHandler,
                        // others through requestFeedVote and buildUpdateCounterHandler; the two
                        // handlers update different fields of the row.
                        if (listType == ListType.FOOT_PRINT) {
                            sendVote(feedIdx, false, feed, feedVoteType);
                        } else {
                            requestFeedVote(feedIdx, feed, feedVoteType);
                        }
                    }
                });
        confirmDialog2.show();
    }


    /**
     * Handler for MINING pages; a null feed_list only refreshes the placeholders, and a full
     * reload scrolls back to the top after the rows are set.
     */
    private ResponseListener createMineFeedHandler(
            FeedListManager requestManager, LoadType loadType) {
        ResponseListener handler = new ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    CmdParam param = requestManager.getCurrentRequest();
                    if (param.handleResponse(getActivity(), result, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ArrayList<MessageDetail> feedList = AppUtils.castList(param.getResult().getList("feed_list"), MessageDetail.class);
                        // castList can return null here, so the placeholders are updated before
                        // returning without touching the adapter.
                        if (feedList == null) {
                            updateEmptyState();
                            return;
                        }
                        feedAdapter.addFeeds(feedList, loadType);

                        // Scrolling only when children exist avoids scrolling an empty list.
                        if (loadType == LoadType.UPDATE) {
                            if (recyclerView != null && recyclerView.getChildCount() > 0) {
                                recyclerView.scrollToPosition(0);
                            }
                        }

                        if (countListener != null) {
                            countListener.onIndexSelected(feedAdapter.getItemCount());
                        }
                        updateEmptyState();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), TAG, e, "getMineFeedHandler");
                }
            }
        };
        return handler;
    }


    /**
     * Feed upload 정보를 이용해서 Feed 객체를 구성합니다.
     *
     * @param chatDetail
     * @param clearFlag
     * @return
     */
    private MessageDetail buildUploadFeed(ChatDetail chatDetail, boolean clearFlag) {
        // Builds an UPLOAD feed from a pending local row: phone holds the text, name the
        // timestamp, address the image JSON, zipCode the tag JSON. Returns null when either JSON
        // array cannot be parsed, and callers skip null.
        final UserManager userDetailManager = new UserManager();
        UserDetail mine = userDetailManager.loadUserInfo(getActivity());
        MessageDetail feed = new MessageDetail();
        feed.setUserId(userDetailManager.loadUserInfo(getActivity()).getUserId());
        // Text is stored HTML-escaped, so it is unescaped before display; a null result leaves the
        // subject unset.
        String title = AppUtils.unescapeHtml(chatDetail.getPhone());
        if (title != null) {
            feed.setSubject(title);
        }
        // The name column is parsed as a number into the feed timestamp; the write broadcasts
        // later look up upload placeholders by a long timestamp.
        feed.setTimestamp(Long.valueOf(chatDetail.getName()));
        try {
            JSONArray imagePaths = new JSONArray(chatDetail.getAddress());
            ArrayList<ImageItem> itemList = new ArrayList<>();
            for (int idx = 0; idx < imagePaths.length(); idx++) {
                ImageItem item = ImageItem.fromJson(imagePaths.getJSONObject(idx));
                item.setDomain("file://");
                itemList.add(item);
            }
            feed.setImages(itemList);
            // A null hash_tag_list leaves the tags unset rather than empty.
            if (chatDetail.getZipCode() != null) {
                JSONArray tagArray = new JSONArray(chatDetail.getZipCode());
                ArrayList<String> tagList = new ArrayList<>();
                for (int idx = 0; idx < tagArray.length(); idx++) {
                    String tag = AppUtils.unescapeHtml(tagArray.get(idx).toString());
                    tagList.add(tag);
                }
                feed.setTags(tagList);
            }
            feed.setNickname(mine.getNickname());
            feed.setTitle(mine.getTitle());
            feed.setThumbnail(chatDetail.getThumbnail());
            // The feed is attributed to the signed-in user so isMyFeed treats it as the user's
            // own.
            feed.setFeedUserIdx(Integer.valueOf(userDetailManager.getUserIdx(getContext())));
            feed.setChatId(chatDetail.getChatId());
            // upload 된 feed 는 depth 를 0 또는 -1 로 설정
            feed.setDepth(clearFlag ? 0 : -1);
            // FeedType.UPLOAD makes updateMenuVisibility show only the retry and delete rows for
            // it.
            feed.setFeedType(FeedType.UPLOAD);
            feed.setAudience(FeedBodyType.MYFEEDBODY);
            return feed;
        } catch (JSONException e) {
            LogUtils.logDebug(TAG, e.getMessage());
            return null;
        }
    }



    /**
     * 그룹의 최근 feed 를 요청하기 위한 handler 객체 생성 함수
     * 이 response handler 객체는 그룹 최근 feed 들을 가져와서 DB 에 있는 로컬의
     * feed 들을 추가합니다.
     *
     * @param requestManager
     * @param groupIdx
     * @param loadType
     * @return
     */
    private ResponseListener createChatRoomFeedHandler(
            FeedListManager requestManager, int groupIdx, LoadType loadType, ChatDetail uploadFeed) {

        // Handler for GROUP pages; a null feed_list only updates placeholders. On a full reload
        // pending uploads of this group are put back at the top.
        ResponseListener handler = new ResponseListener() {
            /**
             * feed_list를 받습니다.
             */
            @Override
            public void onResponse(JSONObject result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    CmdParam param = requestManager.getCurrentRequest();
                    if (param.handleResponse(getActivity(), result, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ArrayList<MessageDetail> feedList = AppUtils.castList(param.getResult().getList("feed_list"), MessageDetail.class);
                        if (feedList == null) {
                            updateEmptyState();
                            return;
                        }
                        feedAdapter.addFeeds(feedList, loadType);

                        if (countListener != null) {
                            countListener.onIndexSelected(feedAdapter.getItemCount());
                        }
                        // Pending uploads are added only on a full reload, so load-more pages do
                        // not repeat them.
                        if (loadType == LoadType.UPDATE) {
                            if (listType == ListType.GROUP) {
                                // 단말기에서 그룹 업로드 대기 중
                                List<ChatDetail> chatList = feedDb.getEmoticonsByIdx(groupIdx);
                                // Each pending row is inserted at its own index, so pending
                                // uploads take positions 0, 1, 2 and so on, in store order.
                                for (int idx = 0; idx < chatList.size(); idx++) {
                                    // A roomId of 0 passes clearFlag true, which gives the upload
                                    // feed depth 0 instead of -1.
                                    if (chatList.get(idx).getRoomId() == 0) {
                                        addUploadedFeed(chatList.get(idx), idx, true);
                                    } else {
                                        addUploadedFeed(chatList.get(idx), idx, false);
                                    }
                                }
                            }
                        }

                        updateEmptyState();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), TAG, e, "getChatRoomFeedHandler");
                }
            }
        };
        return handler;
    }



    /**
     * A MORE row with chatId -1; the body type goes into sendMode. In FOOT_PRINT the adapter's
     * body-type callback with FOOTPRINT asks for the next footprint page.
     */
    private MessageDetail createMoreFeedItem(FeedBodyType feedBodyType) {
        MessageDetail moreFeedItem = new MessageDetail();
        moreFeedItem.setChatId(-1);
        moreFeedItem.setAudience(FeedBodyType.MORE);
        moreFeedItem.setSendMode(feedBodyType);
        return moreFeedItem;
    }


    /**
     * Sends an up or down vote; the handler gets the requested type and uses feedIdx as the
     * adapter position of the row to update.
     */
    private void requestFeedVote(int feedIdx, MessageDetail feed, FeedVoteType feedVoteType) {
        progressDialog.show();

        ChatRoomDetailFull feedDetail = new ChatRoomDetailFull();

        FeedRequestType requestType = FeedRequestType.UP;


        switch (feedVoteType) {
            case UP:
                feedDetail.setOwner("up");
                break;
            case DOWN:
                feedDetail.setOwner("down");
                requestType = FeedRequestType.DOWN;
                break;
        }

        UserManager userDetailManager = new UserManager();
        feedDetail.setStatus(userDetailManager.getKey(getActivity()));
        // Re-feeds vote on the origin feed (upvotes holds its idx); originals vote on their own
        // id.
        feedDetail.setLevel(feed.getUpvotes() == 0 ? feed.getId() : feed.getUpvotes());
        // Group votes carry the group idx; every other list sends "0".
        feedDetail.setTitle(listType == ListType.GROUP ? String.valueOf(groupIdx) : "0");
        feedDetail.setSubtitle(userDetailManager.getPwCrypto(getActivity()));

        FeedManager feedManager = new FeedManager();
        feedManager.updateFeedUpDown(feedDetail, buildUpdateCounterHandler(feedManager, requestType, feedIdx));
    }


    /**
     * Returns null for an idx of 0 or less or when the room is not in the local database, which
     * leaves groupInfo null and blocks GROUP actions in onFeedAction.
     */
    private ChatRoomDetails loadChatRoomFromDb(int groupIdx) {
        if (groupIdx <= 0) {
            return null;
        }

        RoomInfo chatRoom = DatabaseService.getInstance(getActivity()).getContact(groupIdx);
        if (chatRoom == null) {
            return null;
        }

        LogUtils.logInfo(TAG, "[DEV] getFromDB  " + "chatRoom idx = " + chatRoom.getRoomCode() +
                ", getJoinStatus = " + chatRoom.getStatus());

        ChatRoomDetails chatRoomDetails = new ChatRoomDetails(chatRoom);
        return chatRoomDetails;
    }


    /**
     * 그룹 방 feed 목록을 요청합니다.
     *
     * @param loadType
     * @param groupIdx
     */
    private void requestChatRoomFeeds(LoadType loadType, int groupIdx) {
        // Loads MYPIN scraps; refresh passes 1 and load-more passes the idx of the last shown feed
        // as the level.
        MemberRole payload = new MemberRole();
        UserManager userDetailManager = new UserManager();

        payload.setName(userDetailManager.getKey(getActivity()));
        payload.setLevel(groupIdx);
        payload.setStatus(10);
        payload.setAuthority(0);
        FeedManager feedManager = new FeedManager();
        ResponseListener handler = createMyFeedScrapListHandler(feedManager, loadType);
        feedManager.getMyFeedScrap(payload, handler);
    }
    private FeedHelper feedHelper;
    private LocationHelper2 locationHelper;


    /**
     * Builds a JSON array of tags from hashTagInfo's label, adding '#' where missing:
     * "travel,#food" becomes ["#travel","#food"] and a single "a" becomes ["#a"]. Returns without
     * a request when there is no label.
     */
    private void searchByHashTag(FeedAdapter.LoadType loadType, int page, int offset) {
        if (hashTagInfo == null) {
            return;
        }

        String hashTag = hashTagInfo.getLabel();

        if (hashTag == null) {
            return;
        }

        String value = hashTag.trim();
        // Spaces around the whole label are trimmed here and around each tag inside the loop.
        String[] values = value.split(",");

        if (values == null || values.length == 0) {
            return;
        }

        // Builds a JSON array string of the tags, each prefixed with '#'
        StringBuilder builder = new StringBuilder();
        // The first tag opens the array and the last one closes it; a single tag does both in the
        // first branch.
        int lastPos = values.length - 1;
        for (int i = 0; i < values.length; ++i) {
            String tag = values[i].trim();

            if (i == 0) {
                // A tag that already starts with '#' is used as is, any other gets '#' in front.
                builder.append(tag.indexOf("#") == 0?"[\""+tag+"\"":"[\"#"+tag+"\"");

                if (values.length > 1) {
                    builder.append(",");
                } else {
                    builder.append("]");
                }
            } else {
                if (i == lastPos) {
                    builder.append(tag.indexOf("#") == 0?"\""+tag+"\"]":"\"#"+tag+"\"]");
                } else {
                    builder.append(tag.indexOf("#") == 0?"\""+tag+"\",":"\"#"+tag+"\",");
                }
            }
        }

        if (builder.length() == 0) {
            return;
        }

        SearchManager manager = new SearchManager();
        PageTags pages = new PageTags();
        pages.setLimit(String.valueOf(10));
        pages.setHashTags(builder.toString());

        UserManager user = new UserManager();
        pages.setUserId(user.getKey(getContext()));

        // A page below 1 falls back to the common_num_one string resource and a negative offset to
        // common_num_zero, so the request never carries a negative offset.
        pages.setPage(page < 1?getString(R.string.common_num_one):String.valueOf(page));

        if (offset < 0) {
            pages.setOffset(Integer.valueOf(getString(R.string.common_num_zero)));
        } else {
            pages.setOffset(offset);
        }

        // The current hashTagInfo is handed to the handler with the load type.
        manager.requestFeedByHashTag(pages, createHashTagHandler(manager, loadType, hashTagInfo));
    }


    /**
     * FOOT_PRINT vote path; isFromDetail becomes the handler's silent flag, so false shows the
     * success toast.
     */
    private void sendVote(int eventIdx, boolean isFromDetail, MessageDetail feed, FeedAdapter.FeedVoteType voteType) {
        progressDialog.show();

        ChatRoomDetailFull detail = new ChatRoomDetailFull();
        FeedRequestType requestType = FeedRequestType.UP;

        switch (voteType) {
            case UP:
                requestType = FeedRequestType.UP;

                detail.setOwner("up");
                break;
            case DOWN:
                requestType = FeedRequestType.DOWN;

                detail.setOwner("down");
                break;
            default:
                break;
        }
        UserManager user = new UserManager();
        detail.setStatus(user.getKey(getActivity()));

        // Re-feeds vote on the origin feed, originals on their own feed idx.
        int upVoteIdx = feed.getUpvotes() == 0?feed.getFeedIdx():feed.getUpvotes();

        detail.setLevel(upVoteIdx);
        detail.setTitle(listType == ListType.GROUP? String.valueOf(groupIdx):"0");
        detail.setSubtitle(user.getPwCrypto(getActivity()));

        FeedManager manager = new FeedManager();
        // The handler gets the adapter position first and the feed idx second; it reads the row by
        // position and puts the feed idx into broadcasts.
        ResponseListener responseListener = createUpdateCounterHandler(manager, eventIdx,feed.getFeedIdx(), isFromDetail,voteType);
        manager.updateFeedUpDown(detail, responseListener);
    }


    /**
     * Called from onCreate for GROUP lists; the result is cached in feedBundle and passed to
     * authorityListener only if one is already set.
     */
    private void loadUserAuthority(int groupIdx) {
        NumberedNote request = new NumberedNote(groupIdx, new UserManager().getKey(getActivity()));

        ChatRoomManager manager = new ChatRoomManager();

        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam param = manager.getRequest();

                    boolean isSuccess = param.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (isSuccess) {
                        ParamMap map = param.getResult();
                        // Cached so updateNoticeView can later decide whether the privacy row is
                        // shown.
                        feedBundle = (ReceiptNotificationSettings) map.get("user_authority");

                        if (authorityListener != null) {
                            authorityListener.onFeedPicked(feedBundle);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getCheckUserAuthority");
                }
            }
        };

        manager.checkUserAuthority(request, responseListener);
    }


    /**
     * Second step of the count chain: fetches scrap_total_count and passes it with the position,
     * feed idx and detail flag to requestFeedCount.
     */
    private void requestScrapTotal(int eventIdx, int feedIdx, boolean isFromDetail, int acceptFeedType, boolean paging) {
        MemberRole scrap = new MemberRole();
        UserManager user = new UserManager();

        scrap.setName(user.getKey(getActivity()));
        scrap.setLevel(1);
        scrap.setStatus(1);
        scrap.setAuthority(0);

        FeedManager manager = new FeedManager();
        ResponseListener responseListener = createScrapTotalHandler(manager, eventIdx,feedIdx, isFromDetail,acceptFeedType, paging);
        manager.getMyFeedScrap(scrap, responseListener);
    }


    /**
     * Handler for EXHIBIT_CATEGORY; rows come from search_feed_by_hashtag and a full reload
     * scrolls back to the top.
     */
    private ResponseListener createHashTagHandler(SearchManager manager, FeedAdapter.LoadType loadType, Conversation value) {
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam param = manager.getRequest();

                    boolean isSuccess = param.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (isSuccess) {
                        ParamMap result = param.getResult();

                        ArrayList<MessageDetail> feeds = AppUtils.castList(result.get("search_feed_by_hashtag"), MessageDetail.class);
                        // applyFeedList also receives the list type so the adapter can lay out the
                        // rows for this list.
                        feedAdapter.applyFeedList(feeds, loadType, listType);
                        if (loadType == FeedAdapter.LoadType.UPDATE) {
                            if (recyclerView != null && recyclerView.getChildCount() > 0) {
                                recyclerView.scrollToPosition(0);
                            }
                        }

                        if (countListener != null) {
                            countListener.onIndexSelected(feedAdapter.getItemCount());
                        }

                        updateEmptyState();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), "FeedListFragment", e, "searchFeedByHashTagHandler");
                }
            }
        };

        return responseListener;
    }


    private ResponseListener createUpdateFootPrintHandler(UserManager manager, MessageDetail feed, String content) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    boolean isSuccess = manager.getHttpRequest().handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (isSuccess) {
                        // A new item is built from selected fields of the feed and the new text,
                        // tagged FOOTPRINT, rather than adding the original object.
                        MessageDetail detail = new MessageDetail();
                        detail.setTitle2(feed.getTitle2());
                        detail.setCreatedAt2(feed.getOffset());
                        detail.setUserIdx(feed.getUserIdx());
                        detail.setViewCount(feed.getViewCount());
                        detail.setArchived(feed.isArchived());
                        detail.setSourceName(feed.getSourceName());
                        detail.setAttachments(feed.getAttachments());
                        detail.setTags(feed.getTagList());
                        detail.setContent(content);
                        detail.setImageUrl2(feed.getImageUrl2());
                        detail.setAudience(FeedAdapter.FeedBodyType.FOOTPRINT);
                        detail.setStarred(feed.isStarred());

                        // The rebuilt item is added through addFeedItem after the server accepted
                        // the new text.
                        feedAdapter.addFeedItem(detail);
                        // The input dialog raises the keyboard, so a broadcast asks the footprint
                        // screen to hide it.
                        sendHideKeyboardBroadcast();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "updateFootPrintHandler");
                }
            }
        };
    }


    /**
     * FOLLOW with the flag set gives [RECOMMEND_FRIEND, BEST_DEADLINE, MINING, FORK, GAME] and
     * without it puts BEST_DEADLINE first; BEST gives [BEST, BEST_DEADLINE, MINING, FORK, GAME];
     * other lists give [BEST_DEADLINE, MINING, FORK, GAME].
     */
    private List<FeedType> getFeedSections(boolean isGrouChat) {
        List<FeedType> sections = new ArrayList<>();

        if (listType == ListType.FOLLOW) {
            if (isGrouChat) {
                sections.add(FeedType.RECOMMEND_FRIEND);
                sections.add(FeedType.BEST_DEADLINE);
            } else {
                sections.add(FeedType.BEST_DEADLINE);
                sections.add(FeedType.RECOMMEND_FRIEND);
            }
        } else {
            if (listType == ListType.BEST) {
                sections.add(FeedType.BEST);
                sections.add(FeedType.BEST_DEADLINE);
            } else {
                sections.add(FeedType.BEST_DEADLINE);
            }
        }

        // These three sections close every list, whatever came before.
        sections.add(FeedType.MINING);
        sections.add(FeedType.FORK);
        sections.add(FeedType.GAME);

        return sections;
    }


    /**
     * Third step of the count chain: fetches the owner's feed_total_count with the deletion flag
     * off and passes it on to requestMyFeedScrap.
     */
    private void requestFeedCount(int eventIdx, int feedIdx, int count, boolean isFromDetail) {
        GameInfo request = new GameInfo();
        UserManager userManager = new UserManager();

        request.setCode(userManager.getKey(getActivity()));
        request.setTitle(String.valueOf(userIdx));
        request.setMain(1);
        request.setPlayCount(1);
        request.setSeq(0);
        request.setDelFlag(false);

        FeedListManager manager = new FeedListManager();
        ResponseListener responseListener = createFeedTotalHandler(manager, eventIdx,feedIdx,count, isFromDetail);
        manager.getFeedByUserIdx(request, responseListener);
    }


    /**
     * pos goes into FEED_IDX; the receivers then reload the newest feed of the list owner and
     * compare it with this idx.
     */
    private void broadcastAddFeed(int pos, int userIdx, boolean isFromDetail) {
        Intent addIntent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.addrefeed");
        addIntent.putExtra("FEED_IDX", pos);
        addIntent.putExtra("foot_print_is_from_detail", isFromDetail);
        addIntent.putExtra("foot_print_feed_list_fragment_idx", userIdx);
        getActivity().sendBroadcast(addIntent);
    }


    /**
     * Picks the pending rows by room (all of them, only non-mining ones, or one room's), then
     * finds the upload placeholder by the write timestamp and refetches the written feed into that
     * position.
     */
    private void refreshFeedItem(int roomIdx, int eventIdx, boolean isRefeedFragment, String id) {
        List<ChatDetail> emoticons = null;

        // A room idx of 0 without the mining flag reads every pending row; with the flag,
        // getEmoticons; a positive room reads that room only.
        if (roomIdx == 0 && !isRefeedFragment) {
            emoticons = feedDb.getAllEmoticons();
        } else if (roomIdx == 0) {
            emoticons = feedDb.getEmoticons();
        } else {
            emoticons = feedDb.getEmoticonsByIdx(roomIdx);
        }

        int count = emoticons.size();

        for (int i = 0; i < count; ++i) {
            ChatDetail emoticon = emoticons.get(i);
            emoticon.getFavoriteCount();
        }

        // The placeholder is found by its timestamp; -1 means it is not shown here and nothing is
        // fetched.
        int position = feedAdapter.findPosition(Long.valueOf(id));
        if (position > -1) {
            requestFeedByIdx(eventIdx, position, true);
        }
    }


    /**
     * Loads POP contest feeds; the page counter goes into setUserIdx and 10 into setSeq.
     */
    private void requestContestFeeds(FeedAdapter.LoadType loadType) {
        SessionInfo info = new SessionInfo();
        UserManager manager = new UserManager();

        info.setToken(manager.getKey(getActivity()));
        info.setUserIdx(page);
        info.setSeq(10);

        FeedListManager listManager = new FeedListManager();
        ResponseListener responseListener = createContestFeedHandler(listManager, loadType);
        listManager.getContestFeed(info, responseListener);
    }


    /**
     * Only failure paths dismiss the dialog here; on success the chain continues and a later
     * handler dismisses it.
     */
    private ResponseListener createFeedTotalHandler(FeedListManager manager, int eventIdx, int feedIdx,int count, boolean isFromDetail) {
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam param = manager.getCurrentRequest();
                    boolean isSuccess = param.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true);

                    if (isSuccess) {
                        ParamMap result = param.getResult();
                        int feedCount = (Integer) result.get("feed_total_count");

                        // Passes position, feed idx, the scrap total as count and this feed total
                        // on to the next step.
                        requestMyFeedScrap(eventIdx, feedIdx,count,feedCount, isFromDetail);
                    }
                } catch (Exception e) {
                    // Exceptions end the chain, so the dialog is dismissed here and nothing else
                    // changes.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        };

        return responseListener;
    }



    /**
     * userIdx is the user to block and this.userIdx tells the receivers which list sent the block.
     */
    private void broadcastBlockFeed(String userId, int userIdx) {
        Intent blockIntent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.blockfeed");
        blockIntent.putExtra("feed_block_user_id", userId);
        blockIntent.putExtra("feed_block_user_idx", userIdx);
        blockIntent.putExtra("foot_print_feed_list_fragment_idx", this.userIdx);
        getActivity().sendBroadcast(blockIntent);
    }


    /**
     * Checks the user's vote state before voting; a depth of 3 means the feed cannot be joined.
     * Otherwise FeedVoteHandler votes on the origin or own idx, and eventIdx is not used.
     */
    private void showVoteDialog(final MessageDetail SubFeed, int eventIdx) {
        // A vote count (my_vote_count) of 1 is an already-cast vote and blocks a second one. This
        // check wins over the depth check below.
        if (SubFeed.getReplyCount() == 1) {
            confirmDialog = new InfoDialog(getActivity(), R.string.best_already_vote, 1, null);
            confirmDialog.show();
        } else if (SubFeed.getDepth() == 3) {
            confirmDialog = new InfoDialog(getActivity(), R.string.best_not_join, 1, null);
            confirmDialog.show();
        } else {
            // Re-feeds vote on their origin feed, originals on their own idx.
            int upVoteIdx = SubFeed.getUpvotes() == 0 ? SubFeed.getFeedIdx() : SubFeed.getUpvotes();

            FeedVoteHandler handler = new FeedVoteHandler(getActivity(), new FeedVoteHandler.VoteListener() {

                @Override
                public void onVoted(MessageDetail feed, int depth, int replyCount) {
                    String msg = null;

                    int vote = feed.getReplyCount();
                    // The row's vote count and depth are updated before the message is chosen,
                    // whichever depth the server returns.
                    SubFeed.setReplyCount(vote);
                    SubFeed.setDepth(depth);

                    // Depth 1 shows the first-vote message with replyCount filled in; depths 2 and
                    // 3 use fixed messages and any other depth shows nothing.
                    switch (depth) {
                        case 1:
                            msg = String.format(getString(R.string.first_vote_complete), replyCount);

                            break;
                        case 2:
                            msg = getString(R.string.second_vote_complete);

                            break;
                        case 3:
                            msg = getString(R.string.third_vote_complete);

                            break;
                    }

                    if (msg != null) {
                        AppUtils.showToast(getActivity(), msg);
                    }

                    // The row is replaced and other best lists are told only when the response is
                    // for the feed that was voted on.
                    if (upVoteIdx == feed.getFeedIdx()) {
                        SubFeed.setSticky(feed.isSticky());
                        SubFeed.setReplyCount(feed.getReplyCount());

                        feedAdapter.replaceFeed(SubFeed);

                        Intent intent = new Intent("norraren.app.futurepia.messenger.fragment.bestFeedUpdate");
                        getActivity().sendBroadcast(intent);
                    }
                }
            });

            handler.vote(upVoteIdx);
        }
    }


    /**
     * Handler for POP lists; a missing turn_info or a key of null or "N" shows an empty list,
     * otherwise the feeds are shuffled so their order differs on each load.
     */
    private ResponseListener createContestFeedHandler(FeedListManager manager, FeedAdapter.LoadType loadType) {
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam param = manager.getCurrentRequest();
                    boolean isSuccess = param.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true);

                    if (isSuccess) {
                        ParamMap result = param.getResult();
                        ArrayList<MessageDetail> feeds = AppUtils.castList(result.get("feed_list"), MessageDetail.class);
                        AccountSetting contestInfo = (AccountSetting) result.get("turn_info");
                        // The empty branch applies the cleared list without reporting a count or
                        // updating placeholders.
                        if (contestInfo == null || contestInfo.getKey() == null || "N".equals(contestInfo.getKey())) {
                            feeds.clear();
                            feedAdapter.applyContestFeeds(feeds, loadType);
                        }
                        else {
                            // The shuffle runs before the adapter sees the list, so every reload
                            // shows a new order.
                            Collections.shuffle(feeds);
                            feedAdapter.applyContestFeeds(feeds, loadType);

                            if (countListener != null) {
                                countListener.onIndexSelected(feedAdapter.getItemCount());
                            }

                            updateEmptyState();
                        }
                    }
                } catch (Exception e) {
                    AppUtils.showDebugToast(getContext(), "2131886318\ngetContestFeedHandler\n" + e.getMessage());
                }
            }
        };

        return responseListener;
    }


    /**
     * Second step of the count chain; exceptions end it silently after the dialog was dismissed.
     */
    private ResponseListener createScrapTotalHandler(FeedManager manager, int eventIdx, int feedIdx, boolean isFromDetail, int acceptFeedType, boolean paging) {
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam param = manager.getLastRequest();
                    boolean isSuccess = param.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true);

                    if (isSuccess) {
                        ParamMap result = param.getResult();
                        int scrapCount = (Integer) result.get("scrap_total_count");

                        // Forwards the position, feed idx and detail flag with the scrap total.
                        requestFeedCount(eventIdx,feedIdx,scrapCount, isFromDetail);
                    }
                } catch (Exception e) {}
            }
        };

        return responseListener;
    }


    /**
     * pos goes into adapter_feed_index and feedIdx into FEED_IDX; this.userIdx names the sending
     * list.
     */
    private void broadcastDeleteScrap(int pos, int feedIdx, boolean isFromDetail) {
        Intent deleteIntent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.deletescrap");
        deleteIntent.putExtra("adapter_feed_index", pos);
        deleteIntent.putExtra("FEED_IDX", feedIdx);
        deleteIntent.putExtra("foot_print_feed_list_fragment_idx", userIdx);
        deleteIntent.putExtra("foot_print_is_from_detail", isFromDetail);
        getActivity().sendBroadcast(deleteIntent);
    }


    /**
     * Handles a re-feed written from the WRITE dialog; sticky feeds and null feeds are ignored. On
     * completion FOOT_PRINT lists broadcast the new and old idx, other lists reload from the top.
     */
    private void showDeleteDialog(final MessageDetail feedObj) {
        // The progress dialog is shown before the handler's dialog and dismissed in its completion
        // callback.
        if (feedObj != null && !feedObj.isSticky()) {
            ReFeedHandler handler = new ReFeedHandler(getActivity(), new ReFeedHandler.ReFeedListener() {
                @Override
                public void onReFeedDone(int idx, int oldIdx, String createdAt) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    if (activeDialog != null) {
                        // Clearing the reference after dismiss() keeps a later completion from
                        // closing the same dialog again.
                        activeDialog.dismiss();
                        activeDialog = null;
                    }

                    // FOOT_PRINT lets the receivers add the new re-feed and refresh the original
                    // one; other lists reload everything.
                    if (listType == ListType.FOOT_PRINT) {
                        broadcastAddFeed(idx, userIdx, false);
                        sendModifyFeedBroadcast(oldIdx);
                    } else {
                        refreshList();
                    }
                }
            });

            // Shown only if not already showing, so a second show is avoided.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }

            handler.showRefeedDialog(feedObj);
        }
    }


    /**
     * 피드 정렬 방식.
     */
    /**
     * 마이닝
     */
    public enum FeedCategory {
        FOLLOW,
        MINING
    }


    /**
     * The first argument is the feed idx to fetch (sent as the page) and the second is the adapter
     * position the handler uses to find or remove the row.
     */
    private void requestFeedByIdx(int page, int feedIdx, boolean isUpdate){
        ChatRoomPageInfo pageInfo = new ChatRoomPageInfo();
        UserManager userManager = new UserManager();

        pageInfo.setToken(userManager.getKey(getActivity()));
        pageInfo.setPage(page);
        pageInfo.setSize(1);
        pageInfo.setTotal(1);

        norraren.app.futurepia.messenger.feed2.FeedManager feedManager = new norraren.app.futurepia.messenger.feed2.FeedManager();
        feedManager.getFeedByIdx(pageInfo,createFeedByIdxHandler(feedManager, feedIdx, isUpdate));
    }


    /**
     * Last step of the count chain: fetches feed_total_count with the deletion flag on; the
     * handler calls updateFeedTotalCount with both totals and the scrap total.
     */
    private void requestMyFeedScrap(int feedIdx, int adapterIdx,int page, int total,boolean IsUpdate) {
        norraren.app.futurepia.messenger.game.data.GameInfo gameInfo = new norraren.app.futurepia.messenger.game.data.GameInfo();
        gameInfo.setCode(new UserManager().getKey(getActivity()));
        gameInfo.setTitle(String.valueOf(userIdx));
        gameInfo.setMain(1);
        gameInfo.setPlayCount(1);
        gameInfo.setSeq(0);
        // The deletion flag is the only field that differs from requestFeedCount's request.
        gameInfo.setDelFlag(true);

        norraren.app.futurepia.messenger.feed.list.FeedListManager feedListManager = new norraren.app.futurepia.messenger.feed.list.FeedListManager();
        feedListManager.getFeedByUserIdx( gameInfo,createMyFeedScrapHandler(feedListManager, feedIdx, adapterIdx, page, total, IsUpdate));
    }


    /**
     * Tells the footprint receivers that a feed of this list was deleted; the owner's lists then
     * reload the counts.
     */
    private void sendFeedDeleteBroadcast(int adapterIdx, int feedIdx) {
        Intent intent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.feedorpindelete");
        intent.putExtra("adapter_feed_index", adapterIdx);
        intent.putExtra("FEED_IDX", feedIdx);
        getActivity().sendBroadcast(intent);
    }


    /**
     * Fetches the selected feed alone; its handler then fetches the footprint list below it.
     */
    private void requestFootPrintFeed(FeedAdapter.LoadType loadType) {
        ChatRoomPageInfo pageInfo = new ChatRoomPageInfo();
        UserManager userManager = new UserManager();

        pageInfo.setToken(userManager.getKey(getActivity()));
        // selectedFeedIdx is the feed idx, sent as the page with a size and total of 1.
        pageInfo.setPage(selectedFeedIdx);
        pageInfo.setSize(1);
        pageInfo.setTotal(1);

        norraren.app.futurepia.messenger.feed2.FeedManager feedManager = new norraren.app.futurepia.messenger.feed2.FeedManager();
        feedManager.getFeedByIdx(pageInfo,createFootPrintFeedHandler(feedManager, loadType));
    }


    /**
     * Both branches call updateFeedTotalCount with the same values and then refresh the row for
     * feedIdx.
     */
    private ResponseListener createMyFeedScrapHandler(final norraren.app.futurepia.messenger.feed.list.FeedListManager feedListManager, final int feedIdx, final int adapterIdx, final int page, final int total, final boolean isUpdate) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    norraren.app.futurepia.messenger.network.CmdParam cmdParam = feedListManager.getCurrentRequest();
                    if (cmdParam.handleResponse(getActivity(), jsonObject, norraren.app.futurepia.messenger.network.CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        int totalCount = (Integer) cmdParam.getResult().get("feed_total_count");
                        FeedAdapter adapter;
                        int targetIdx;
                        if (isUpdate) {
                            // Argument order: feed idx, adapter position, feed total without
                            // deletions, total with deletions, scrap total.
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
                    // Sent in finally, so the modifyfeed broadcast goes out even when the count
                    // update failed.
                    sendModifyFeedBroadcast(feedIdx);
                }
            }
        };
    }


    /**
     * Like sendFeedDeleteBroadcast but with the fromdetail action, which the receiver handles with
     * the detail flag set.
     */
    private void sendFeedDeleteFromDetailBroadcast(int adapterIdx, int feedIdx) {
        Intent intent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.feedorpindeletefromdetail");
        intent.putExtra("adapter_feed_index", adapterIdx);
        intent.putExtra("FEED_IDX", feedIdx);
        getActivity().sendBroadcast(intent);
    }


    /**
     * Re-feeds resolve to their origin idx. When the fetch fails the requested idx is used
     * instead, so the receivers still hear about the change.
     */
    private ResponseListener createFootPrintDetailDeleteHandler(final norraren.app.futurepia.messenger.feed2.FeedManager feedManager, final int feedIdx, final int adapterIdx, final boolean bIsFromDetail) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    norraren.app.futurepia.messenger.network.CmdParam cmdParam = feedManager.getLastRequest();
                    // This handler reads status itself instead of handleResponse, so a failure
                    // shows no server dialog and goes to the else branch.
                    final String status = jsonObject.getString("status");
                    if ("success".equals(status)) {
                        cmdParam.setJson(jsonObject);
                        cmdParam.applySuccess();
                        norraren.app.futurepia.messenger.network.ParamMap result = cmdParam.getResult();
                        final MessageDetail feed = (MessageDetail)result.get("feed");

                        if (listType == ListType.FOOT_PRINT) {
                            int targetIdx;
                            // A re-feed is reported under its origin feed idx so all lists match
                            // the same feed.
                            if (feed.getUpvotes() > 0) {
                                targetIdx = feed.getUpvotes();
                            } else {
                                targetIdx = feed.getFeedIdx();
                            }

                            // From detail the receivers are asked to add the re-feed; otherwise
                            // they are told a feed was deleted from detail.
                            if (bIsFromDetail) {
                                broadcastAddFeed(targetIdx, -1, true);
                            }
                            else {
                                sendFeedDeleteFromDetailBroadcast(adapterIdx, targetIdx);
                            }
                        }
                    }
                    else {
                        // A failed fetch uses the requested idx for the same broadcasts.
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


    /**
     * Handler for MYPIN scraps; the count comes from scrap_total_count rather than the adapter.
     */
    private ResponseListener createMyFeedScrapListHandler(final norraren.app.futurepia.messenger.feed2.FeedManager feedManager, final FeedAdapter.LoadType loadType) {
        return new ResponseListener() {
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
                        if (countListener != null) {
                            // feedCount is stored only while a listener is set; deleteFeedScrap
                            // later decrements this stored value.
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


    /**
     * Lets the footprint header know this owner has no footprints on the first page.
     */
    private void sendNotHaveFootPrintBroadcast() {
        Intent intent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprintheaderfragment.footprint.nothavefootprint");
        intent.putExtra("foot_print_not_have_foot_print_user_idx", userIdx);
        getActivity().sendBroadcast(intent);
    }


    /**
     * Runs after the selected feed was fetched; it keeps that feed as the one selected feed and
     * then asks for the footprint list.
     */
    private ResponseListener createFootPrintFeedHandler(final norraren.app.futurepia.messenger.feed2.FeedManager feedManager, final FeedAdapter.LoadType loadType) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    norraren.app.futurepia.messenger.network.CmdParam cmdParam = feedManager.getLastRequest();
                    // Status is read directly, so failures skip the footprint request and leave
                    // the list as it was.
                    final String status = jsonObject.getString("status");
                    if ("success".equals(status)) {
                        cmdParam.setJson(jsonObject);
                        cmdParam.applySuccess();
                        final norraren.app.futurepia.messenger.network.ParamMap result = cmdParam.getResult();
                        final MessageDetail feed = (MessageDetail) result.get("feed");
                        // The selected feed is shown with the same body type as the user's own
                        // feeds.
                        feed.setAudience(FeedAdapter.FeedBodyType.MYFEEDBODY);

                        // The fetched feed becomes the one selected feed, and the reward filter is
                        // set from it, only when a feed was selected (selectedFeedIdx not -1).
                        if(feed != null && selectedFeedIdx != -1) {
                            selectedFeeds.clear();
                            selectedFeeds.add(feed);

                            int nType;
                            if (feed.isExpanded()) {
                                nType = norraren.app.futurepia.messenger.util.FeedTypes.RewardType.MINING.ordinal();
                            } else {
                                nType = norraren.app.futurepia.messenger.util.FeedTypes.RewardType.DAILY.ordinal();
                            }

                            feedTypeFilter = nType;
                        }
                        // Runs whether or not a feed was selected, so the footprint list still
                        // loads.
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
     * Fetches the scrap total after a delete; its handler calls applyScrapDelete with the counts
     * and broadcasts modifyfeed.
     */
    private void requestMyScrapList(int adapterIdx, int feedIdx, int page, int total, boolean bIsFromDetail, boolean bIsRefresh) {
        norraren.app.futurepia.messenger.feed.info.MemberRole memberRole = new norraren.app.futurepia.messenger.feed.info.MemberRole();
        UserManager userManager = new UserManager();

        memberRole.setName(userManager.getKey(getActivity()));
        memberRole.setLevel(1);
        memberRole.setStatus(10);
        memberRole.setAuthority(0);

        norraren.app.futurepia.messenger.feed2.FeedManager feedManager = new norraren.app.futurepia.messenger.feed2.FeedManager();
        feedManager.getMyFeedScrap(memberRole, createScrapDeleteHandler(feedManager, adapterIdx, feedIdx, page, total, bIsFromDetail, bIsRefresh));
    }


    /**
     * Sent after input dialogs close, because the footprint screen owns the keyboard.
     */
    private void sendHideKeyboardBroadcast() {
        Intent intent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.hidekeyboard");
        getActivity().sendBroadcast(intent);
    }


    /**
     * Fetches the feed after a re-feed or delete from a detail screen; the handler turns the
     * result into the matching broadcast.
     */
    private void requestFootPrintFeedDelete(int adapterIdx, int feedIdx, boolean bIsFromDetail) {
        ChatRoomPageInfo pageInfo = new ChatRoomPageInfo();
        UserManager userManager = new UserManager();

        pageInfo.setToken(userManager.getKey(getActivity()));
        pageInfo.setPage(feedIdx);
        pageInfo.setSize(1);
        pageInfo.setTotal(1);

        norraren.app.futurepia.messenger.feed2.FeedManager feedManager = new norraren.app.futurepia.messenger.feed2.FeedManager();
        feedManager.getFeedByIdx(pageInfo,createFootPrintDetailDeleteHandler(feedManager, feedIdx, adapterIdx, bIsFromDetail));
    }


    /**
     * bIsRefresh true suppresses the success toast, which is how repeated updates from broadcasts
     * stay quiet.
     */
    private ResponseListener createScrapDeleteHandler(final norraren.app.futurepia.messenger.feed2.FeedManager feedManager, final int adapterIdx, final int feedIdx, final int page, final int total, final boolean bIsFromDetail, final boolean bIsRefresh) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    norraren.app.futurepia.messenger.network.CmdParam cmdParam = feedManager.getLastRequest();
                    if (cmdParam.handleResponse(getActivity(), jsonObject, norraren.app.futurepia.messenger.network.CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        int scrapCount = (Integer) cmdParam.getResult().get("scrap_total_count");
                        // The adapter gets position, feed idx, the scrap counts, the detail flag
                        // and the total.
                        feedAdapter.applyScrapDelete(adapterIdx, feedIdx, page, total, bIsFromDetail, scrapCount);
                        sendModifyFeedBroadcast(feedIdx);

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


    /**
     * Tells the footprint receivers a scrap was inserted; the receivers refetch the feed and
     * update scrap rows.
     */
    private void sendInsertScrapBroadcast(int adapterIdx, int feedIdx, boolean bIsFromDetail) {
        Intent intent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.insertscrap");
        intent.putExtra("adapter_feed_index", adapterIdx);
        intent.putExtra("FEED_IDX", feedIdx);
        intent.putExtra("foot_print_feed_list_fragment_idx", userIdx);
        intent.putExtra("foot_print_is_from_detail", bIsFromDetail);
        getActivity().sendBroadcast(intent);
    }


    /**
     * Refetches one feed after a footprint scrap; the handler replaces the row in FOOT_PRINT
     * lists.
     */
    private void requestFeedForScrap(int page) {
        ChatRoomPageInfo pageInfo = new ChatRoomPageInfo();
        UserManager userManager = new UserManager();

        pageInfo.setToken(userManager.getKey(getActivity()));
        pageInfo.setPage(page);
        pageInfo.setSize(1);
        pageInfo.setTotal(1);

        norraren.app.futurepia.messenger.feed2.FeedManager manager = new norraren.app.futurepia.messenger.feed2.FeedManager();
        manager.getFeedByIdx(pageInfo,createFootPrintScrapHandler(manager));
    }


    /**
     * The flag tells the header whether the deleted footprint belonged to today, from the date
     * check in the delete handler.
     */
    private void sendMinusFootPrintCountBroadcast(boolean bIsDeleteFootPrintOfToday) {
        Intent data = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.minusfootprintcount");
        data.putExtra("foot_print_minus_foot_print_count_user_idx", userIdx);
        data.putExtra("foot_print_is_delete_foot_print_of_today", bIsDeleteFootPrintOfToday);
        getActivity().sendBroadcast(data);
    }


    /**
     * bIsUpdate and bIsFromDetail are only passed on to the handler, where bIsFromDetail picks
     * insert or delete.
     */
    private void requestFeedByIdxForScrap(int feedIdx, int userIdx, boolean bIsUpdate, boolean bIsFromDetail) {
        ChatRoomPageInfo pageInfo = new ChatRoomPageInfo();
        UserManager userManager = new UserManager();

        pageInfo.setToken(userManager.getKey(getActivity()));
        pageInfo.setPage(feedIdx);
        pageInfo.setSize(1);
        pageInfo.setTotal(1);

        norraren.app.futurepia.messenger.feed2.FeedManager feedManager = new norraren.app.futurepia.messenger.feed2.FeedManager();
        feedManager.getFeedByIdx(pageInfo,createFootPrintScrapUpdateHandler(feedManager, userIdx, bIsUpdate, bIsFromDetail));
    }


    /**
     * Every footprint receiver refetches this feed by idx and updates its row.
     */
    private void sendModifyFeedBroadcast(int feedIdx) {
        Intent intent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.modifyfeed");
        intent.putExtra("FEED_IDX", feedIdx);
        getActivity().sendBroadcast(intent);
    }


    /**
     * Only FOOT_PRINT lists apply the refetched feed; others ignore the response.
     */
    private ResponseListener createFootPrintScrapHandler(final norraren.app.futurepia.messenger.feed2.FeedManager feedManager) {
        return new ResponseListener() {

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


    /**
     * Called when location fails, is cancelled or is denied: location is cleared to 0,0 and the
     * first MINING page loads without it.
     */
    public void reloadFeeds() {
        if (progressDialog != null) {
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
        this.latitude=0;
        this.longitude=0;
        loadMiningFeeds(FeedAdapter.LoadType.UPDATE,isLoading, 1);
    }


    /**
     * Tags the broadcast with this list's type name so receivers of the same type skip it.
     */
    private void sendUpdateFeedBroadcast(MessageDetail feed) {
        if (getActivity() == null || feed == null) {
            return;
        }

        Intent data = new Intent("norraren.app.futurepia.messenger.fragment.update.feed");
        data.putExtra("feed_info", feed);
        data.putExtra("feed_list_type", listType.name());
        getActivity().sendBroadcast(data);
    }


    /**
     * Decides between inserting and deleting a scrap in footprint lists. A feed already shown here
     * is handled by the owner or by the list named in the broadcast; a feed not shown is handled
     * only by the owner.
     */
    private ResponseListener createFootPrintScrapUpdateHandler(final norraren.app.futurepia.messenger.feed2.FeedManager feedManager, final int userIdx, final boolean bIsUpdate, final boolean bIsFromDetail) {
        return new ResponseListener() {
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
                            // Re-feeds resolve to the origin idx before the adapter is searched.
                            if (feed.getUpvotes() > 0) {
                                targetIdx = feed.getUpvotes();
                            } else {
                                targetIdx = feed.getFeedIdx();
                            }

                            // bIsFromDetail true is the insert path through requestScrapFeedList,
                            // false the delete path through deleteFeedScrapInFootPrint.
                            if (bIsFromDetail) {
                                // The owner's list passes true as the first flag; a list of
                                // another user passes false, and only when its owner matches the
                                // broadcast.
                                if (feedAdapter.containsFeed(targetIdx) || feedAdapter.containsScrapFeed(targetIdx)) {
                                    if (new UserManager().getUserIdx(getActivity()).equals(String.valueOf(FeedListFragment.this.userIdx))) {
                                        requestScrapFeedList(-1, targetIdx, true, bIsUpdate);
                                        return;
                                    }
                                    // userIdx here is the handler parameter, the owner idx from
                                    // the broadcast.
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
                                // Same decision as the insert path, with
                                // deleteFeedScrapInFootPrint.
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
                                // For a feed not shown here, the owner's list deletes only when
                                // containsFeed reports it.
                                if (new UserManager().getUserIdx(getActivity()).equals(String.valueOf(FeedListFragment.this.userIdx))) {
                                    if (feedAdapter.containsFeed(targetIdx)) {
                                        deleteFeedScrapInFootPrint(-1, targetIdx, true, true);
                                    }
                                    return;
                                }
                            }
                            // Reached only when no branch above returned: the list is not the
                            // owner's and does not show the feed.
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


    /**
     * Loads POPULAR pages; refresh sends mode 1 and page 0, load-more sends the scroll page and
     * the last feed idx. Needs a Context for the session key.
     */
    private void requestFeedList(FeedAdapter.LoadType loadType, int mode, int page) {
        if (getContext() == null)
            return;

        norraren.app.futurepia.messenger.game.data.PageInfo pageInfo = new norraren.app.futurepia.messenger.game.data.PageInfo();

        pageInfo.setName(new UserManager().getKey(getContext()));
        // mode goes into total and page into count; 20 goes into pageIndex.
        pageInfo.setTotal(mode);
        pageInfo.setPageIndex(20);
        pageInfo.setCount(page);

        // Only a full reload shows the blocking dialog.
        if (loadType == FeedAdapter.LoadType.UPDATE) {
            if (progressDialog != null)
                progressDialog.show();
        }

        norraren.app.futurepia.messenger.feed.list.FeedListManager feedListManager = new norraren.app.futurepia.messenger.feed.list.FeedListManager();
        feedListManager.getPopularFeed(pageInfo,feedListHandler(feedListManager,loadType));
    }


    /**
     * this.userIdx tells the receivers which footprint list should reset its paging.
     */
    private void sendRefreshFootPrintListBroadcast() {
        Intent intent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.refreshfootprintlist");
        intent.putExtra("foot_print_feed_list_fragment_idx", userIdx);
        getActivity().sendBroadcast(intent);
    }


    /**
     * isUpdate true updates a row found near the given position; false replaces the row in
     * FOOT_PRINT or inserts it elsewhere and broadcasts the change. Failures outside FOOT_PRINT
     * show the server message and may remove the row.
     */
    private ResponseListener createFeedByIdxHandler(final norraren.app.futurepia.messenger.feed2.FeedManager feedManager, final int feedIdx, final boolean isUpdate) {
        return new ResponseListener() {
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

                        // The write-end path uses isUpdate true after it found the upload
                        // placeholder.
                        if (isUpdate) {
                            if (listType == ListType.FOLLOW || listType == ListType.GROUP) {
                                // feedIdx here holds the adapter position; findFeedPosition looks
                                // at it and the next four rows.
                                int position = findFeedPosition(feed, feedIdx);
                                if (position >= 0) {
                                    // The adapter's header rows are added because findFeedPosition
                                    // counts from the first feed.
                                    feedAdapter.refreshFeedItem(position + feedAdapter.getHeaderCount());
                                }
                            }
                            feedAdapter.updateFeed(feed, feedIdx);
                        } else {
                            // FOOT_PRINT rows use the MYFEEDBODY body type and replace the
                            // existing row.
                            if (listType == ListType.FOOT_PRINT) {
                                feed.setAudience(FeedAdapter.FeedBodyType.MYFEEDBODY);
                                feedAdapter.updateFeedItem(feed);
                            } else {
                                // insertFeed runs before updateFeedItem so the row exists when it
                                // is updated.
                                feedAdapter.insertFeed(feed, false);
                                feedAdapter.updateFeedItem(feed);
                            }
                            sendUpdateFeedBroadcast(feed);
                        }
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
    private View removeButton = null;


    /**
     * Loads RECOMMEND pages at the given level; returns when detached because the session key
     * needs a Context.
     */
    private void loadFeeds(FeedAdapter.LoadType loadType,
                           int level) {

        Context context = getContext();
        if(context==null) return;

        UserManager mgr = new UserManager();
        MemberSettings params = new MemberSettings();
        params.setName(mgr.getKey(context));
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
     * Builds the option sheet once; each row dismisses the sheet first, then acts on selectedFeed
     * and lastFeedIdx2, which the OPTION action set before showing it.
     */
    private void showFeedMenu() {
        bottomSheetDialog = new BottomSheetDialog(getActivity());
        View bottomSheetLayout =
                getLayoutInflater().inflate(R.layout.bottom_sheet_feed_list,null);
        // The view ids and field names differ: bottom_retry is the upload retry, bottom_delete the
        // delete row and bottom_report the report row.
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

        // Touching outside does not close the sheet; the cancel row does.
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.setContentView(bottomSheetLayout);

        // DebouncedClickListener calls onSafeClick, so rapid double taps do not start two actions.
        topView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                bottomSheetDialog.dismiss();
                confirmScrap(lastFeedIdx2, selectedFeed);
            }
        });

        // The feed idx is passed on and ends up as the count of the link request.
        footerView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                bottomSheetDialog.dismiss();
                shareFeed(selectedFeed.getFeedIdx());
            }
        });

        // Modify opens the writer for an original feed and the re-feed dialog in MODIFY mode for a
        // re-feed.
        bottomView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                bottomSheetDialog.dismiss();
                // The sheet is already dismissed, so a missing selection just ends here.
                if(selectedFeed == null) return;
                // An upvotes value of 0 marks an original feed; mining feeds (isExpanded) open the
                // writer with the MINING reward type.
                if(selectedFeed.getUpvotes() == 0) {
                    Intent intent = new Intent(getActivity(), WriteFeedActivity.class);
                    intent.putExtra("feed_type", selectedFeed.isExpanded()?
                            FeedTypes.RewardType.MINING: FeedTypes.RewardType.DAILY);
                    intent.putExtra("feed_mode", FeedTypes.EditMode.MODIFY);
                    intent.putExtra("feed_info", selectedFeed);
                    // 110 equals ACTION_FEED_REPORT, so the writer's result is handled by that
                    // branch of onActivityResult.
                    startActivityForResult(intent, 110);
                } else {
                    // Re-feeds are edited in the re-feed dialog, which sends the edit through
                    // showFeedOptions.
                    reFeed(selectedFeed, FeedTypes.EditMode.MODIFY);
                }
            }
        });

        // The report row fetches the categories; the report sheet opens only when at least one
        // arrives.
        deleteButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                bottomSheetDialog.dismiss();
                requestFeedList();
            }
        });

        // The retry row re-sends an UPLOAD feed.
        blockButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                bottomSheetDialog.dismiss();
                confirmFeedUpload();
            }
        });

        // The delete row removes local UPLOAD feeds at once and asks the server for any other
        // feed.
        removeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                bottomSheetDialog.dismiss();
                confirmDeleteFeed();
            }
        });

        // The hide-user row blocks the feed's author.
        invisibleUserButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                bottomSheetDialog.dismiss();
                showBlockUserDialog();
            }
        });

        // Pins or unpins the selected feed as the group notice; both completion callbacks tell
        // refreshListener and reload the list.
        chatRoomNoticeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                bottomSheetDialog.dismiss();

                // The handler needs an activity, so with none attached the tap does nothing after
                // closing the sheet.
                if(getActivity() != null) {
                    ChatRoomNoticeHandler noticeHandler = new ChatRoomNoticeHandler(getActivity(), new FeedItemListener() {
                        @Override
                        public void onFeedEdited(int i, int i1, Deal deal) {

                        }

                        @Override
                        public void onFeedRemoved(int i, int i1) {
                            // Notice unregister and register completion run the same steps.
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

        // Switches the selected feed's privacy in the group and reloads when the handler reports
        // back.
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

        // Cancel only closes the sheet; selectedFeed keeps its value until the next OPTION.
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
    }


    /**
     * Loads MY pages; the owner idx goes in as category and the page counter as page, ten per
     * page.
     */
    private void loadUserFeeds(FeedAdapter.LoadType loadType, int category, int lastIdx) {

        FeedParams params = new FeedParams();
        params.setTag(new UserManager().getKey(getActivity()));
        params.setPage(page);
        params.setLimit(10);
        // category is sent as a string; refresh passes the list owner's idx.
        params.setCategory(String.valueOf(category));
        params.setLastIdx(lastIdx);

        FeedManager manager = new FeedManager();
        manager.getFeedByUserIdx(params, createFeedByUserIdxHandler(manager, loadType));
    }


    /**
     * Loads FOLLOW pages; a FAIL load type asks for page 1 again instead of the given page. Needs
     * a Context for the session key.
     */
    private void loadFollowFeeds(LoadType type, int page, int lastFeedIdx) {
        if (getContext() == null) {
            return;
        }
        TurnInfo keyInfo = new TurnInfo();
        keyInfo.setGameCode(new UserManager().getKey(getContext()));
        keyInfo.setStartTimestamp(20);
        // endTimestamp carries the last feed idx; refresh passes 0.
        keyInfo.setTurn(type == LoadType.FAIL ? 1 : page);
        keyInfo.setEndTimestamp(lastFeedIdx);
        if (type == LoadType.UPDATE) {
            LoadingDialog dialog = progressDialog;
            if (dialog != null) {
                dialog.show();
            }
        }

        FeedListManager manager = new FeedListManager();
        manager.getFollowFeed(keyInfo, createFollowFeedHandler(manager, type));
    }


    /**
     * Handler for blockUser; the list reloads except in GROUP, then the count and placeholders are
     * updated.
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

                        // GROUP keeps its rows and only the count and placeholders are updated.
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
     * UPLOAD feeds get only retry and delete. The user's own feeds get share, delete and modify by
     * approval state; others get share, report and hide-user. Re-feeds hide pin and modify. GROUP
     * lists end by showing the notice rows.
     */
    private void updateMenuVisibility(MessageDetail feedInfo){
        // Pending uploads cannot be scrapped, shared, modified or reported until they reach the
        // server.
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

            // isMyFeed compares the feed's user idx with the signed-in user's idx.
            if (isMyFeed(feedInfo)) { // my feed

                // A like count of 1 is shown as already pinned, which matches confirmScrap's
                // remove path.
                if (feedInfo.getLikeCount() == 1) {
                    countText.setText(getString(R.string.homepage_feed_delete_from_my_pin));
                } else {
                    countText.setText(getString(R.string.homepage_feed_add_to_my_pin));
                }
                footerView.setVisibility(View.VISIBLE);
                blockButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                invisibleUserButton.setVisibility(View.GONE);

                // For mining feeds the approval note decides: process allows modify and delete,
                // refuse allows delete only, any other or null note hides both.
                String note = feedInfo.getNote2();
                // Non-mining feeds of the user can always be modified and deleted; re-feeds still
                // lose modify below.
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

                // A re-feed cannot be pinned or modified here, whatever the branches above chose.
                if (feedInfo.getUpvotes() > 0) {
                    bottomView.setVisibility(View.GONE);
                    topView.setVisibility(View.GONE);
                } else {
                    topView.setVisibility(View.VISIBLE);
                }

                // GROUP returns after showing the notice rows, skipping the final hide at the end.
                if(this.listType == ListType.GROUP) {
                    updateNoticeView(true, feedInfo.getFeedIdx());
                    return;
                }
            } else { // other user's feed

                // Another user's feed can be pinned unless it is a re-feed, and never deleted or
                // modified from here.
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

        // Reached for UPLOAD feeds and for non-GROUP lists; hides the notice and privacy rows.
        updateNoticeView(false, feedInfo.getFeedIdx());
    }


    /**
     * An UPDATE always requests the page after lastBodyFeedIdx. Other load types fetch that page
     * only when the adapter already has items, and fall back to a first-page UPDATE when it is empty.
     */
    private void requestFeeds(FeedAdapter.LoadType loadType,
                              int title, ArrayList<MessageDetail> feedDetails) {

        // UPDATE goes through buildFeedPageHandler, which then asks for the mining page and
        // rebuilds the whole list; load-more goes through buildFeedListHandler.
        if(loadType == FeedAdapter.LoadType.UPDATE) {

            GameInfo params = new GameInfo();
            params.setCode(new UserManager().getKey(getActivity()));
            params.setMain(popularPage);
            params.setPlayCount(10);
            params.setTitle(String.valueOf(title));
            params.setSeq(lastBodyFeedIdx);
            params.setDelFlag(false);

            FeedListManager manager = new FeedListManager();
            manager.getFeedByUserIdx(params,
                    buildFeedPageHandler(manager, loadType, feedDetails));

        } else {

            // An empty adapter has nothing to append to, so the call repeats itself as UPDATE with
            // the same arguments.
            if(feedAdapter.hasItems()) { // if exist list, request update

                GameInfo params = new GameInfo();
                params.setCode(new UserManager().getKey(getActivity()));
                params.setMain(popularPage);
                params.setPlayCount(10);
                params.setTitle(String.valueOf(title));
                params.setSeq(lastBodyFeedIdx);
                params.setDelFlag(false);

                FeedListManager manager = new FeedListManager();
                manager.getFeedByUserIdx(params,
                        buildFeedListHandler(manager, loadType));
            } else {
                // The retry uses UPDATE, so the recursion goes at most one level deep.
                requestFeeds(FeedAdapter.LoadType.UPDATE, title, feedDetails);
            }
        }
    }


    /**
     * feedIdx is the adapter position used to read the row; feedPosition is the feed idx put into
     * broadcasts; silent true skips the toast.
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
                    // Status is read directly, so server failures go to showFeedDeleteResult
                    // instead of handleResponse's dialog.
                    if ("success".equals(json.getString("status"))) {

                        request.setJson(json);
                        request.applySuccess();
                        ParamMap params = request.getResult();

                        String message = "";
                        // Only UP and SCRAP change the row; any other vote type returns without
                        // changes.
                        switch (voteType) {
                        case UP:
                            ChatRoomMemberList vupdates = (ChatRoomMemberList)params.get("updown");

                            MessageDetail feedInfo = feedAdapter.getItem(feedIdx);
                            // Only original feeds (upvotes 0) get the layer value from the
                            // response.
                            if(feedInfo.getUpvotes() == 0){
                                feedInfo.setLayer(vupdates.getPage());
                            }
                            // commentCount and weight are the fields confirmFeedVote reads to
                            // refuse a second vote.
                            feedInfo.setCommentCount(vupdates.getLevel());
                            feedInfo.setWeight(vupdates.getSize());

                            FeedAdapter mAdapter = feedAdapter;
                            // The feed is saved locally before the adapter row and broadcasts are
                            // updated.
                            AppUtils.saveFeedLocally(getActivity(), feedInfo);

                            mAdapter.updateItem(feedInfo);

                            // modifyfeed makes footprint lists refetch this feed, and update.feed
                            // reaches the other feed lists.
                            sendModifyFeedBroadcast(feedPosition);
                            sendUpdateFeedBroadcast(feedInfo);

                            if(!silent) {
                                // A response total above 10 picks the over-count message,
                                // otherwise the success message.
                                if (vupdates.getTotal() > 10) {
                                    message = getString(R.string.homepage_feed_up_over_count);
                                } else {
                                    message = getString(R.string.homepage_feed_up_success);
                                }
                            } else {
                                return;
                            }
                            break;
                        // A scrap insert stores the scrap count in sequence and the user's scrap
                        // state in likeCount, which the menu and confirmScrap read.
                        case SCRAP:
                            ChatRoomIntPair iupdate = (ChatRoomIntPair) params.get("insert_scrap");
                            MessageDetail data = feedAdapter.getItem(feedIdx);
                            // First is the scrap count and second the user's own scrap state.
                            data.setSequence(iupdate.getFirst());
                            data.setLikeCount(iupdate.getSecond());
                            feedAdapter.updateItem(data);

                            // adapter_feed_index gets the position and FEED_IDX the feed idx; the
                            // receivers refetch the feed.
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
                        // Non-success responses show the server message; when the feed was
                        // deleted, its confirm removes the row at feedIdx.
                        showFeedDeleteResult(json, feedIdx);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getUpdateCounterForFootPrintHandler");
                }
            }
        };
    }


    /**
     * One row per category, tagged with the category id; the caller shows the sheet after it is
     * built.
     */
    private void showReportList(List<ReportCategory> data) {
        reportSheet = new BottomSheetDialog(getActivity());
        View bottomSheetLayout =
                getLayoutInflater().inflate(R.layout.bottom_sheet_report_list,null);
        LinearLayout layout = (LinearLayout) bottomSheetLayout.findViewById(R.id.report_list_layout);
        View underline2 = new View(getActivity());
        underline2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getActivity(), 1F)));
        underline2.setBackground(getResources().getDrawable(R.drawable.a_b_underline_bg_e1e1e1));

        // Rows keep the server order; an underline view follows each row.
        for(int i=0; i<data.size(); i++) {
            final TextView textView = new TextView(getActivity());
            textView.setText(data.get(i).getName());
            // The tag carries the category id, which the click reads back and passes to the reason
            // dialog.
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

            // Opens the reason dialog; the report itself is sent only after a reason is entered.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int which = (Integer) v.getTag();
                    showReportDialog(which);
                }
            });
        }
        // A cancel row closes the sheet and sends nothing.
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

        // Touching outside does not close the sheet, so only a category or cancel row leaves it.
        reportSheet.setCanceledOnTouchOutside(false);
        reportSheet.setContentView(bottomSheetLayout);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportSheet.dismiss();
            }
        });
    }

	private boolean stateFlag;


	/**
	 * 피드리스트를 처리하는 핸들러를 생성(피드리스트 새로운 페이지를 처리하는 핸들러).
	 */
	private ResponseListener buildFeedListHandler(final FeedListManager feedListManager, final FeedAdapter.LoadType loadType)
	{
		// Load-more handler for footprint body feeds: it drops the selected feed, advances
		// lastBodyFeedIdx and popularPage, and appends rows not already shown with a trailing
		// spacer. Exceptions only dismiss the dialog.
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				try
				{
					CmdParam param = feedListManager.getCurrentRequest();
					if( param.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true) ) {
						ParamMap m = param.getResult();

						ArrayList<MessageDetail> myfeeds = AppUtils.castList(m.get("feed_list"), MessageDetail.class);

						// The selected feed is shown separately above the list, so it is removed
						// from the page.
						if(selectedFeedIdx != -1) {
							for (MessageDetail feedinfo : myfeeds) {
								if (selectedFeedIdx == feedinfo.getIdx()) {
									myfeeds.remove(feedinfo);
									break;
								}

							}
						}

						// MYFEEDBODY is the body type the footprint adapter uses for these feeds.
						for (MessageDetail f : myfeeds) {
							FeedAdapter.FeedBodyType bodyType = FeedAdapter.FeedBodyType.MYFEEDBODY;
							f.setAudience(bodyType);
						}

						// applyFeeds runs for every load type; the appendFeeds step below runs
						// only for load-more.
						feedAdapter.applyFeeds(loadType, myfeeds);

						ArrayList<MessageDetail> newFeeds = new ArrayList<MessageDetail>();

						for (int i = 0; i < myfeeds.size(); i++) {
							MessageDetail f = myfeeds.get(i);
							f.setAudience(FeedAdapter.FeedBodyType.MYFEEDBODY);
						}

						// 마지막 게시물 번호를 기억하고 다음 페이지로.
						if (myfeeds.size() > 0) {
							// With idx values 50 to 41 on the page, lastBodyFeedIdx becomes 41 and
							// popularPage goes from 1 to 2, so the next request continues after
							// 41.
							lastBodyFeedIdx = myfeeds.get(myfeeds.size() - 1).getIdx();
							popularPage++;
						}


						// 업데이트 리퀘스트는 빈 element 를 추가 안 해 준다.
						// 그 외에는 추가로 넣어야 할 피드들만 새 array 에 구성하고,
						// 빈 element 를 하나 게시물 끝에 추가한 뒤 어댑터에 붙인다.
						if( loadType != FeedAdapter.LoadType.UPDATE ) {
							// this is the listener object, so the lock orders calls on this
							// handler alone.
							synchronized (this) {
								if (myfeeds.size() > 0) {
									for (MessageDetail feed : myfeeds) {

										if (feedAdapter.containsFeed(feed.getIdx()) == false) {
											newFeeds.add(feed);
										}
									}

									// The spacer row closes the appended page; an empty page
									// appends nothing, not even the spacer.
									MessageDetail emptyFeed = createEmptyFeed();
									newFeeds.add(emptyFeed);

									MessageDetail marker = newFeeds.get(newFeeds.size()-1);
									// setMeFlag marks the spacer that ends the page.
									marker.setMeFlag(true);

									// 어댑텅 APPEND.
									feedAdapter.appendFeeds(newFeeds);
								}
							}
						}
					} // end of success.
				}
				catch (Exception e)
				{
					if(progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		};
	}


	/**
	 * 어떤 게시물(idx)의 정보를 업데이트 받는 핸들러.(ex: up 버튼을 누른 경우 최신화된 up count 등 정보를 업데이트 하기 위한.)</br>
	 * 	 * up - updown 정보 받음.</br>
	 * 	 * scrap - insert_scrap 정보 받음.</br>
	 */
	private ResponseListener buildUpdateCounterHandler(final FeedManager feedManager, final FeedRequestType requestType, final int position)
	{
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				if(progressDialog != null) {
					progressDialog.dismiss();
				}

				try
				{
					CmdParam param = feedManager.getLastRequest();

					String result = response.getString("status");	// 결과 판독.
					if ("success".equals(result)) {
						// json 설정.
						param.setJson(response);

						// success 처리 예.
						param.applySuccess();

						// 파라미터 맵.
						ParamMap m = param.getResult();

						ChatRoomMemberList updown = null;
						// getFeed(position) is read before the switch, so both branches update the
						// same row object.
						MessageDetail feed = feedAdapter.getFeed(position);


						// 요청이 어떤 타입이냐에 따라 다르게 처리.
						switch (requestType) {
							// up 요청에 대한 처리.
							case UP:
							    updown = (ChatRoomMemberList) m.get("updown");
								// The user's own up state is taken from the response only while it
								// is still "0"; the counts are taken every time.
								if( "0".equals(feed.getMyUpState()) ) {
									feed.setMyUpState(updown.getMyUpState()); // 응답의 것으로 업데이트.
								}
									feed.setUpCount(updown.getUpCount()); // 응답의 것으로 업데이트.
									feed.setDownCount(updown.getDownCount());

								// 어댑터에 업데이트 정보 반영.
								AppUtils.storeFeed(getActivity(), feed);
								feedAdapter.updateFeed(feed);
								String toastMessage = null;
								sendUpdateFeedBroadcast(feed);
								// GROUP lists always get the group message; other lists get the
								// over-count message when the daily up count is above 10.
								if( listType == ListType.GROUP ) {
									toastMessage = getString(R.string.homepage_group_feed_up_success);
								} else if( updown.getDailyUpCount() > 10){
									toastMessage = getString(R.string.homepage_feed_up_over_count);
								} else {
									toastMessage = getString(R.string.homepage_feed_up_success);
								}
								showToast(toastMessage);
								break;
							// scrap 요청에 대한 처리.
							case SCRAP:
								// scrap 카운트 결과를 받아서 어댑터에 업데이트 반영.
								ChatRoomIntPair p = (ChatRoomIntPair) m.get("insert_scrap");
								// The scrap count and state come from the second and first values
								// of insert_scrap.
								feed.setScrapCount(p.getSecond()); // 응답의 것으로 업데이트.
								feed.setScrapState(p.getFirst()); // 응답의 것으로 업데이트.
								feedAdapter.updateFeed(feed);
								sendUpdateFeedBroadcast(feed);
								showToast(getString(R.string.homepage_feed_scrap_success));
								break;
							default:
								return;
						}
					} else if (listType != ListType.FOOT_PRINT) {
						// Like the other counter handlers, a failure with feed_delete set to Y
						// lets the user remove the row.
						showFeedDeleteResult(response, position);
					}
				}
				catch (Exception e)
				{
					LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getUpdateCounterHandler");
				}
			}
		};
	}


	/**
	 * Handler for requestUserFeeds: it replaces or appends owner feeds, advances lastFeedIdx and
	 * bestPage, and ignores exceptions.
	 */
	private ResponseListener buildFeedListHandlerForSearch(final FeedListManager feedListManager, final FeedAdapter.LoadType loadType)
	{
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				if(progressDialog != null) {
					progressDialog.dismiss();
				}

				try
				{
					CmdParam param = feedListManager.getCurrentRequest();
					if( param.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true) ) {
						ParamMap m = param.getResult();

						ArrayList<MessageDetail> myfeeds =  AppUtils.castList(m.get("feed_list"), MessageDetail.class);

						for (MessageDetail f : myfeeds) {
							FeedAdapter.FeedBodyType bodyType = FeedAdapter.FeedBodyType.MYFEEDBODY;
							f.setAudience(bodyType);
						}


						// applyUserFeeds runs for every load type; load-more also appends the rows
						// not yet shown.
						feedAdapter.applyUserFeeds(loadType, myfeeds);

						// 마지막 게시물 번호를 기억하고 다음 페이지로.
						if (myfeeds.size() > 0) {
							// The idx of the last feed on the page becomes the next request's last
							// idx, and bestPage moves on by one.
							lastFeedIdx = myfeeds.get(myfeeds.size() - 1).getIdx();
							bestPage++;
						}

						ArrayList<MessageDetail> newFeeds = new ArrayList<MessageDetail>();

						// 업데이트 리퀘스트는 빈 element 를 추가 안 해 준다.
						if( loadType != FeedAdapter.LoadType.UPDATE ) {
							synchronized (this) {
								if (myfeeds.size() > 0) {
									for (MessageDetail feed : myfeeds) {

										if (feedAdapter.containsFeed(feed.getIdx()) == false) {
											newFeeds.add(feed);
										}
									}

									MessageDetail emptyFeed = createEmptyFeed();
									newFeeds.add(emptyFeed);

									MessageDetail marker = newFeeds.get(newFeeds.size()-1);
									marker.setMeFlag(true);

									// 어댑텅 APPEND.
									feedAdapter.appendFeeds(newFeeds);
								}
							}
						}
					} // end of success.
				}
				catch (Exception e)
				{
				}
			}
		};
	}


    /**
     * First step of a footprint full reload: reads feed_total_count and the body page, drops the
     * selected daily feed, then asks requestUserFeedPage for the mining page.
     */
    private ResponseListener buildFeedPageHandler(final FeedListManager feedListManager, final FeedAdapter.LoadType loadType
			, final ArrayList<MessageDetail> myfeeds)
    {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try
                {
                    CmdParam param = feedListManager.getCurrentRequest();
                    if( param.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true) ) {

                        ParamMap m = param.getResult();
						int feedCount = 0;

                        ArrayList<MessageDetail> feeds = AppUtils.castList(m.get("feed_list"), MessageDetail.class);

                        // The total is read before filtering, so it counts the selected feed too;
                        // the header shows it.
                        feedCount = (Integer)m.get("feed_total_count");

                        // Only a selected DAILY feed is dropped here; a selected MINING feed is
                        // dropped from the mining page in createFeedListHandler.
                        if(selectedFeedIdx != -1 && feedTypeFilter == FeedTypes.RewardType.DAILY.ordinal()) {
                            for (MessageDetail feedinfo : feeds) {
                                if (selectedFeedIdx == feedinfo.getIdx()) {
                                    feeds.remove(feedinfo);
                                    break;
                                }

                            }
                        }

                        // Passes the caller's list, this page and the total on, so the next
                        // handler can build the header and both sections at once.
                        requestUserFeedPage(loadType, myfeeds, feeds, feedCount);
                    }
                }
                catch (Exception e)
                {
                    // On an exception the chain stops, so the dialog is dismissed here.
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        };
    }


	/**
	 * 발자취 목록에서 어떤 게시물(idx)의 scrap 결과를 받는 핸들러.</br>
	 * 	 * scrap - insert_scrap 정보 받음.</br>
	 */
	private ResponseListener buildUpdateCounterInFootPrintHandler(final FeedManager feedManager, final FeedRequestType requestType, final int position, final int feedIdx, final boolean isRefresh, final boolean silent)
	{
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				if(progressDialog != null) {
					progressDialog.dismiss();
				}

				try
				{
					CmdParam param = feedManager.getLastRequest();

					String result = response.getString("status");	// 결과 판독.
					// 성공.
					if ("success".equals(result)) {
						// json 설정.
						param.setJson(response);

						// success 처리 예.
						param.applySuccess();

						// 파라미터 맵.
						ParamMap m = param.getResult();

						// 요청이 어떤 타입이냐에 따라 다르게 처리.
						switch (requestType) {
							// scrap 요청에 대한 처리.
							case SCRAP:
								ChatRoomIntPair p = (ChatRoomIntPair) m.get("insert_scrap");
								// The row is refreshed from a fresh copy instead of being patched
								// from insert_scrap.
								requestFeedForScrap(feedIdx);
								sendModifyFeedBroadcast(feedIdx);

								// silent comes from the caller's clicked flag, so inserts
								// triggered by other lists stay quiet.
								if(!silent) {
									showToast(getString(R.string.homepage_feed_scrap_success));
								}

                                break;
							default:
								break;
						}
					} else if (listType != ListType.FOOT_PRINT) {
						// FOOT_PRINT lists show no failure message.
						showFeedDeleteResult(response, position);
					}
				}
				catch (Exception e)
				{
					LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getUpdateCounterInFootPrintHandler");
				}
			}
		};
	}


	/**
	 * Loads the owner's feeds by page and last idx for search-style lists; the handler advances
	 * bestPage and lastFeedIdx.
	 */
	private void requestUserFeeds(FeedAdapter.LoadType loadType)
	{
		FeedListRequest request = new FeedListRequest();
		request.setAccessToken(new UserManager().getKey(getActivity()));
		request.setPage(bestPage);
		request.setCount(10);
		request.setUserIdx(String.valueOf(userIdx));
		// 0 after a reset asks for the newest feeds.
		request.setLastIdx(lastFeedIdx);
		request.setDetail(true);
		FeedListManager feedListManager = new FeedListManager();
		feedListManager.getFeedByUserIdx(request, buildFeedListHandlerForSearch(feedListManager, loadType));
	}


	/**
	 * Looks up the user before opening the profile; moveFeedNum is the feed the profile should
	 * move to.
	 */
	private void requestUserByIdx(int idx, int moveFeedNum)
	{
		UserInfoRequest request = new UserInfoRequest();
		UserManager userManager = new UserManager();
		request.setAccessToken(userManager.getKey(getContext()));
		request.setUserIdx(String.valueOf(idx));
		userManager.getUserByIdx(request, buildUserByIdxHandler(userManager, idx, moveFeedNum));
	}


	/**
	 * Same request as requestUserFeeds; the results from the previous step travel on to
	 * createFeedListHandler.
	 */
	private void requestUserFeedPage(FeedAdapter.LoadType loadType, ArrayList<MessageDetail> myfeeds, ArrayList<MessageDetail> feeds, int totalCount)
	{
		FeedListRequest request = new FeedListRequest();
		request.setAccessToken(new UserManager().getKey(getActivity()));
		request.setPage(bestPage);
		request.setCount(10);
		request.setUserIdx(String.valueOf(userIdx));
		request.setLastIdx(lastFeedIdx);
		request.setDetail(true);
		FeedListManager feedListManager = new FeedListManager();
		feedListManager.getFeedByUserIdx(request, createFeedListHandler(feedListManager, loadType, myfeeds, feeds, totalCount));
	}
	private View moreButton = null;

	private MessageFlagsListener feedListener = null;


	/**
	 * Asks for report text for a feed. Blank or whitespace-only input shows an error toast and
	 * opens the dialog again. Other input is passed to requestFeedMark without trimming.
	 */
	private void promptForInput(final MessageDetail feed) {

		// Nothing to report against, so no dialog is shown.
		if( feed == null ) {
			return;
		}

		// A finishing activity cannot show a dialog, so the prompt is skipped.
		final Activity activity = getActivity();
		if (activity == null) return;
		if (activity.isFinishing()) return;

		InputDialog settingDialog = new InputDialog(activity,
				R.string.user_profile_input_title_msg,
				R.string.mypage_friend_profile_input,
				new InputDialog.CancelListener() {
					@Override
					public void onCancel() {
						sendHideKeyboardBroadcast();
					}
				},
				new InputDialog.InputListener() {
					@Override
					public void onInput(final String input) {
						if( input == null ) {
							return;
						}
						// Whitespace-only input shows a toast and reopens the dialog, so the
						// dialog stays until valid text or cancel.
						if( input.trim().isEmpty() ) {
							if( activity == null ) {
								return;
							}
							Context context = activity.getApplicationContext();
							if( context == null ) {
								return;
							}
							AppUtils.showToast(context, context.getString(R.string.user_profile_empty_input_err_msg));
							if( feed == null ) {
								return;
							}
							// 빈 입력이면 다시 입력을 받는다.
							promptForInput(feed);
						}
						else {
							if( feed == null ) {
								return;
							}
							if( input == null ) {
								return;
							}
							// The raw input, spaces included, becomes the new footprint text.
							requestFeedMark(feed, input);
						}
					}
				});


		// The dialog hides the keyboard itself when it closes.
		settingDialog.setHideKeyboard(true);
		settingDialog.show();
	}


	/**
	 * The string passed as userNickName is parsed as an int user idx when the profile is opened.
	 */
	private ResponseListener buildUserLookupHandler(final UserManager userManager, final String userNickName)
	{
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {

				try
				{
					CmdParam param = userManager.getHttpRequest();
					if( param.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true) ) {
						ParamMap m = param.getResult();
						UserInfo user = (UserInfo) m.get("user_info");
						// Active users open the profile after a relation lookup; inactive users
						// open the profile screen marked as blocked at once.
						if (user.isActive()) {
							openProfile(Integer.valueOf(userNickName));
						} else {
							// The dialog is dismissed only on paths that do not start another
							// request; the relation handler dismisses it on the other path.
							if (progressDialog != null) {
								progressDialog.dismiss();
							}


							// 차단된 회원이면 차단 확인용으로 프로필 화면을 연다.
							Intent intent = new Intent(getActivity(), ProfileAndFootPrintActivity.class);
							intent.putExtra("people_Info",String.valueOf(userNickName));
							intent.putExtra("is_user_blocked", true);
							startActivity(intent);
						}
					} else {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
					}
				catch (Exception e)
				{
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getUserByIdxHandler");
				}
            }
        };
    }


	/**
	 * Same check as buildUserByIdxHandler's sibling, but carries moveFeedNum to the profile
	 * screen.
	 */
	private ResponseListener buildUserByIdxHandler(final UserManager userManager, final int userIdx, final int moveFeedNum) {
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					CmdParam param = userManager.getHttpRequest();
					if (param.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
						ParamMap m = param.getResult();
						UserInfo user = (UserInfo) m.get("user_info");
						// Active users go through the relation lookup so the blocked flag reflects
						// the real relation.
						if (user.isActive()) {
							openProfileAndMove(userIdx, moveFeedNum);
						} else {
							// 차단된 회원이면 차단 확인용으로 프로필 화면을 연다.
							Intent intent = new Intent(getContext(), ProfileAndFootPrintActivity.class);
							intent.putExtra("people_Info",String.valueOf(userIdx));
							intent.putExtra("is_user_blocked", true);
							// move_feed_num is sent as a string, as openProfileAndMove's handler
							// does.
							intent.putExtra("move_feed_num", String.valueOf(moveFeedNum));

							startActivity(intent);
						}
					}
				}
				catch (Exception e)
				{
					LogUtils.logConnectError(getContext(), "FeedListFragment", e, "getUserByIdxHandler");
				}
			}
		};
	}


	/**
	 * 스크롤 리스너를 세팅.
	 */
	private void setupScrollListener()
	{
		endlessScrollListener = new EndlessScrollListener(layoutManager, feedAdapter.getHeaderCount(), true) {
			// 항목들을 끝에 붙여 주는 처리.
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

				// For these two the scroll page fills both the page slot and the idx slot.
				if (listType == ListType.MYPIN || listType == ListType.MINING) {
					addNextPageList(listType, page, page);
				} else if (listType == ListType.POP || listType == ListType.RECOMMEND) {
					return;
				} else {
					// 마지막 항목의 번호를 파라미터로 넘김.
					int index = totalItemsCount - feedAdapter.getHeaderCount() - 1;
					// With 25 items and 1 header the last feed is at 23; a negative index means no
					// feed rows yet.
					if (index < 0) return;

					MessageDetail lastFeed = feedAdapter.getFeedItem(index);
					// A page already loading blocks a second request for the same end of the list.
					boolean isLoading = feedAdapter.isLoading();
					if (lastFeed != null && !isLoading) {
						addNextPageList(listType, page, lastFeed.getIdx());
					}

					// The adapter's loading flag is cleared after each check, whether or not a
					// request was sent.
					feedAdapter.setLoading(false);
				}
			}

			@Override
			public void onNotLoading(int page, int totalItemsCount, RecyclerView view) {
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
		};

		// Added after the first load was started, so the pager sees the rows as they arrive.
		recyclerView.addOnScrollListener(endlessScrollListener);
	}
    private FeedFilter feedFilter;
    private FilterOption filterOption;
    private boolean locationUpdated;
    private InfoDialog infoDialog = null;
    private int currentPage = 1;
    private View rootView = null;
    private MessageDetail rowFeedInfo = null;
    private int feedTotalCount = 0;
    /**
     * Holds the selected feed fetched for FOOT_PRINT, at most one item; full footprint reloads put
     * it above the list.
     */
    private ArrayList<MessageDetail> selectedFeeds = new ArrayList<>();


    /**
     * Second step of a footprint full reload: combines the body page from step one (feedInfosBody)
     * with the mining page, local pending uploads and the selected feed, then rebuilds or appends
     * the list. Exceptions are ignored.
     */
    private ResponseListener createFeedListHandler(FeedListManager feedListManager, FeedAdapter.LoadType loadType, ArrayList<MessageDetail> feedList, ArrayList<MessageDetail> feedInfosBody, int countToday) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                if(progressDialog != null)
                    progressDialog.dismiss();
                try{
                    CmdParam cmdParam = feedListManager.getCurrentRequest();

                    if(cmdParam.handleResponse(getActivity(), json, CmdParam.ResultTiming.WHEN_SUCESS, true)){
                        ParamMap resultMap = cmdParam.getResult();
                        ArrayList<MessageDetail> newFeedList = AppUtils.castList(resultMap.get("feed_list"), MessageDetail.class);

                        // countAll is the mining total from this response; countToday is the body
                        // total from the previous one.
                        int countAll = (Integer)resultMap.get("feed_total_count");
                        for (MessageDetail feedInfo : feedInfosBody) {
                            feedInfo.setAudience(FeedAdapter.FeedBodyType.MYFEEDBODY);
                        }
                        for (MessageDetail feedInfo : newFeedList) {
                            feedInfo.setAudience(FeedAdapter.FeedBodyType.MYFEEDBODY);
                        }
                        // the selected mining feed is shown separately, so drop it from the list
                        if(selectedFeedIdx != -1 && feedTypeFilter == FeedTypes.RewardType.MINING.ordinal()) {
                            // The selected mining feed is shown at the top of the mining section,
                            // so it is removed from the page.
                            for (MessageDetail feedInfo : newFeedList) {
                                if (selectedFeedIdx == feedInfo.getFeedIdx()) {
                                    newFeedList.remove(feedInfo);
                                    break;
                                }
                            }
                        }
                        // replaceBodyFeeds gets the body page before the full list is built.
                        feedAdapter.replaceBodyFeeds(loadType, feedInfosBody);
                        ArrayList<MessageDetail> resultFeedInfos = new ArrayList<>();
                        for(int i = 0; i< feedInfosBody.size(); i++){
                            feedInfosBody.get(i).setAudience(FeedAdapter.FeedBodyType.MYFEEDBODY);
                        }
                        if(feedInfosBody.size() > 0 ){
                            // The last body feed's idx becomes lastBodyFeedIdx and followPage
                            // moves on by one.
                            lastBodyFeedIdx = feedInfosBody.get(feedInfosBody.size() - 1).getFeedIdx();
                            followPage++;
                        }
                        ArrayList<MessageDetail> resultMyFeedList = new ArrayList<>();
                        // Pending local uploads are shown among the user's mining feeds.
                        List<ChatDetail> emoticonList = feedDb.getAllEmoticons();
                        // The selected mining feed goes first in the mining section.
                        if(selectedFeedIdx != -1 && selectedFeeds != null && selectedFeeds.size() > 0) {
                            if (feedTypeFilter == FeedTypes.RewardType.MINING.ordinal()) {
                                resultMyFeedList.add(selectedFeeds.get(0));
                            }
                        }

                        // A favorite count of 0 passes clearFlag true, giving the upload feed
                        // depth 0 instead of -1; unreadable rows are skipped.
                        for(int i=0; i<emoticonList.size(); i++){
                            MessageDetail messageDetail = null;
                            if(emoticonList.get(i).getFavoriteCount() == 0)
                            {
                                messageDetail = buildUploadFeed(emoticonList.get(i), true);
                            } else {
                                messageDetail = buildUploadFeed(emoticonList.get(i), false);
                            }

                            if(messageDetail != null)
                                resultMyFeedList.add(messageDetail);
                        }
                        // Server mining feeds follow the selected feed and the pending uploads.
                        resultMyFeedList.addAll(newFeedList);

                        if(resultMyFeedList.size() > 0){
                            // The last mining feed's idx becomes lastFeedIdx and popularPage moves
                            // on by one.
                            lastFeedIdx = resultMyFeedList.get(resultMyFeedList.size() - 1).getFeedIdx();
                            popularPage++;
                        }

                        // replaceFeeds gets the combined mining section.
                        feedAdapter.replaceFeeds(loadType, resultMyFeedList);

                        int idx = 0;
                        // A full reload rebuilds the whole list: caller rows, a header row, the
                        // selected daily feed or an empty marker, then body feeds and a spacer.
                        if(loadType == FeedAdapter.LoadType.UPDATE) {
                            resultFeedInfos.addAll(feedList);

                            MessageDetail messageDetail = new MessageDetail();

                            // A comment count of -1 keeps this built row apart from real feeds.
                            messageDetail.setCommentCount(-1);
                            messageDetail.setAudience(FeedAdapter.FeedBodyType.MYFEEDHEADER);

                            // The header text holds both totals joined by a comma: the body total
                            // from step one and the mining total from this response.
                            String resultText1 = getString(R.string.profile_daily_life_feed_count, countToday);

                            resultText1 += "," + getString(R.string.profile_mining_feed_count, countAll);
                            messageDetail.setTitle(resultText1);

                            resultFeedInfos.add(messageDetail);
                            // Because followPage was advanced above when body feeds came back,
                            // this is true only when the first page brought no body feeds.
                            if(followPage == 1 && feedInfosBody.size() == 0) {
                                messageDetail = new MessageDetail();
                                messageDetail.setCommentCount(-1);
                                messageDetail.setAudience(FeedAdapter.FeedBodyType.MYFEEDNOTHINGHAVE);
                                resultFeedInfos.add(messageDetail);
                            } else {
                                // A selected daily feed goes right under the header, above the
                                // body page.
                                if(selectedFeedIdx != -1 && selectedFeeds != null && selectedFeeds.size() > 0) {
                                    if (feedTypeFilter == FeedTypes.RewardType.DAILY.ordinal()) {
                                        resultFeedInfos.add(selectedFeeds.get(0));
                                    }
                                }
                            }
                            // The body feeds follow, then a starred spacer when there were any.
                            resultFeedInfos.addAll(feedInfosBody);
                            // An empty body page gets no spacer.
                            if(feedInfosBody.size() != 0) {
                                MessageDetail footerMessage = createEmptyFeed();
                                resultFeedInfos.add(footerMessage);
                                resultFeedInfos.get(resultFeedInfos.size() - 1).setStarred(true);
                            }
                            feedAdapter.setAllItems(resultFeedInfos);
                            // A selected mining feed makes the adapter highlight the mining
                            // section.
                            if(selectedFeedIdx != -1 && selectedFeeds != null && selectedFeeds.size() > 0) {
                                if (feedTypeFilter == FeedTypes.RewardType.MINING.ordinal()) {
                                    feedAdapter.highlightType(feedTypeFilter);
                                }
                            }
                            // position of the first body feed, -1 if there is none
                            int size = resultFeedInfos.size();
                            for (; idx < size; idx++) {
                                if (resultFeedInfos.get(idx).getLevel3() == FeedAdapter.FeedBodyType.MYFEEDBODY) {
                                    break;
                                }
                            }
                            if (idx >= size) {
                                idx = -1;
                            }
                            if(selectedFeedIdx != -1 && selectedFeeds != null && selectedFeeds.size() > 0) {
                                // Scrolls one row past the first body feed, so the list opens at
                                // the selected feed's area; nothing scrolls when no body row
                                // exists.
                                if(idx != -1) {
                                    recyclerView.scrollToPosition(idx + 1);
                                }
                            }
                        } else {
                            // Load-more appends only body feeds not already shown, then a starred
                            // spacer; an empty page appends nothing.
                            synchronized (this) {
                                if (feedInfosBody.size() > 0) {
                                    for (MessageDetail info : feedInfosBody) {
                                        // containsFeedIdx skips feeds already shown, so
                                        // overlapping pages do not repeat rows.
                                        if (!feedAdapter.containsFeedIdx(info.getFeedIdx())) {
                                            resultFeedInfos.add(info);
                                        }
                                    }
                                    MessageDetail messageDetail = createEmptyFeed();
                                    resultFeedInfos.add(messageDetail);
                                    resultFeedInfos.get(resultFeedInfos.size() - 1).setStarred(true);
                                    feedAdapter.appendItems(resultFeedInfos);

                                }
                            }
                        }
                    }
                }catch (Exception er){
                }
            }
        };
    }


    /**
     * Looks up the relation first so the profile screen knows whether the user is blocked.
     */
    private void openProfile(int friendIdx){
        UserRelationRequest request = new UserRelationRequest();
        UserManager userManager = new UserManager();
        request.setKey(userManager.getKey(getActivity()));
        request.setUserIdx(friendIdx);
        userManager.getUserRelation(request, createUserRelationHandler(userManager, friendIdx, -1));
    }


    /**
     * Inserts section rows into a page before it reaches the adapter; pages under four items get
     * none. A full reload places them every 5 rows from position 4, or from 5 when the first row
     * is taken.
     */
    private void insertRecommendSections(List<MessageDetail> messageDetails, FeedAdapter.LoadType loadType, boolean sessionOneCountTwo) {
        if(feedAdapter == null || messageDetails == null) return;
        // Short pages get no sections, so the first sections appear only once a page has four or
        // more feeds.
        if(messageDetails.size() < 4) return;
        List<FeedType> sectionList = getFeedSections(sessionOneCountTwo);
        // On a full reload with the flag set, position 0 already holds the recommend or best row,
        // so insertion starts at 5 with the second section.
        if(loadType == FeedAdapter.LoadType.UPDATE){
            insertFeedTypes(messageDetails, sectionList, sessionOneCountTwo ? 5 : 4, sessionOneCountTwo ? 1 : 0);
        } else {
            // continue after the section that was inserted last
            int sectionIdx = sectionList.indexOf(feedAdapter.toFeedType(sectionList.get(sectionList.size() - 1))) + 1;
            // Load-more continues with the section after the last one placed and stops when all
            // sections are used.
            if(sectionIdx < sectionList.size()) {
                insertFeedTypes(messageDetails, sectionList, 4, sectionIdx);
            }
        }
    }


    /**
     * Handler for MY pages: rows come from feed_by_idx and the total is reported when a listener
     * is set.
     */
    private ResponseListener createFeedByUserIdxHandler(FeedManager feedManager, FeedAdapter.LoadType loadType) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                try {
                    CmdParam cmdParam = feedManager.getLastRequest();
                    if (cmdParam.handleResponse(getActivity(), json, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap resultMap = cmdParam.getResult();

                        ArrayList<MessageDetail> newFeedList = AppUtils.castList(resultMap.get("feed_by_idx"), MessageDetail.class);
                        feedAdapter.replaceByIdx(newFeedList, loadType);
                        if (countListener != null) {
                            // The total is also kept in lastScrollY so a later delete can report
                            // total minus one.
                            feedTotalCount = (Integer)resultMap.get("feed_total_count");
                            lastScrollY = feedTotalCount;
                            countListener.onIndexSelected(feedTotalCount);
                        }
                        updateEmptyState();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getFeedByUserIdxHandler");
                }
            }
        };


    }


    /**
     * Same as openProfile, but the profile screen also gets move_feed_num.
     */
    private void openProfileAndMove(int friendIdx, int moveNum){
        UserRelationRequest request = new UserRelationRequest();
        UserManager userManager = new UserManager();
        request.setKey(userManager.getKey(getActivity()));
        request.setUserIdx(friendIdx);
        userManager.getUserRelation(request, createUserRelationHandler(userManager, friendIdx, moveNum));
    }


    /**
     * Starts the count chain: this list's owner total, then the scrap total, then the totals with
     * and without deletions, ending in updateFeedTotalCount and a modifyfeed broadcast. Callers
     * pass the owner idx first, the feed idx second and -1 third.
     */
    private void loadFeedsByIdx(int feedIdx, int startPage, int feedCount, boolean isHorizontal, boolean orderLatest) {
        FeedParams params = new FeedParams();
        params.setTag(new UserManager().getKey(getActivity()));
        params.setPage(1);
        params.setLimit(1);
        // The first argument is sent as category, so callers put the list owner's idx here.
        params.setCategory(String.valueOf(feedIdx));
        params.setLastIdx(0);
        FeedManager feedManager = new FeedManager();
        feedManager.getFeedByUserIdx(params, userFeedCountHandler(feedManager, startPage, feedCount, isHorizontal, orderLatest));
    }


    /**
     * Opens the profile screen with the relation's blocked flag; moveNum -1 adds no feed to move
     * to.
     */
    private ResponseListener createUserRelationHandler(UserManager userManager, int friendInfo, int moveNum){
        return new ResponseListener(){
            @Override
            public void onResponse(JSONObject json) {
                if(progressDialog != null)
                    progressDialog.dismiss();
                try{
                    CmdParam cmdParam = userManager.getHttpRequest();
                    if(cmdParam.handleResponse(getActivity(), json, CmdParam.ResultTiming.WHEN_SUCESS, true)){
                        ParamMap resultMap = cmdParam.getResult();

                        ChatState info = (ChatState)resultMap.get("relation");
                        Intent intent = new Intent(getActivity(), ProfileAndFootPrintActivity.class);
                        // The user idx is sent as a string under people_Info.
                        intent.putExtra("people_Info", String.valueOf(friendInfo));
                        intent.putExtra("is_user_blocked", info.isBlocked());
                        // -1 means no target feed, so the extra is left out.
                        if(moveNum != -1){
                            intent.putExtra("move_feed_num", String.valueOf(moveNum));
                        }
                        startActivity(intent);
                    } else {
                        if(progressDialog != null)
                            progressDialog.dismiss();
                    }
                } catch(Exception e){
                    if(progressDialog != null)
                        progressDialog.dismiss();
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getUserRelationHandler");
                }
            }
        };
    }


    /**
     * Fetches the owner's newest feed (one per page) to check whether it is the re-feed just
     * added; the handler ignores other feeds.
     */
    private void loadFeedsByUser(int userIdx, int feedIdx, boolean matchUpvoteIdx, boolean startActivity) {
        FeedParams params = new FeedParams();
        params.setTag(new UserManager().getKey(getActivity()));
        params.setPage(1);
        params.setLimit(1);
        params.setCategory(String.valueOf(userIdx));
        params.setLastIdx(0);
        FeedManager feedManager = new FeedManager();
        // matchUpvoteIdx compares with the origin idx of a re-feed instead of its own idx.
        feedManager.getFeedByUserIdx(params, createFeedByIdxHandler(feedManager, feedIdx, matchUpvoteIdx, startActivity));
    }


    /**
     * Called by the footprint keyword callback; the keyword is sent as a user idx and the handler
     * opens that profile.
     */
    private void loadFeedsByKeyword(String keyword) {
        progressDialog.show();
        UserInfoRequest request = new UserInfoRequest();
        UserManager userManager = new UserManager();
        request.setKey(userManager.getKey(getActivity()));
        // The keyword goes into setUserIdx, so it must be a user idx string for the lookup to
        // succeed.
        request.setUserIdx(keyword);
        userManager.getUserByIdx(request, buildUserLookupHandler(userManager, keyword));
    }


    /**
     * Switches the placeholder views by listType and the adapter's item count; FOOT_PRINT and
     * FOOT_PRINT_PRIVATE have no case and keep their views as they are.
     */
    private void updateEmptyState() {
        int itemCount = feedAdapter.getItemCount();
        switch (listType) {
            // These lists keep the RecyclerView visible and show layout_follow_no_data over it.
            case FOLLOW:
            case BEST:
            case EXHIBIT_CATEGORY:
                // An item count of exactly 1 shows the follow placeholder; 0 or 2 and more hide
                // it.
                if (itemCount == 1) {
                    recyclerView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                }
                emptyView.setVisibility(View.GONE);
                footerView2.setVisibility(View.GONE);
                break;
            // These lists hide the RecyclerView and show noData when the adapter is empty.
            case RECOMMEND:
            case MY:
            case MINING:
            case POP:
            case POPULAR:
            case MYPIN:
            case MAIN:
                if (itemCount == 0) {
                    recyclerView.setVisibility(View.INVISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                footerView2.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                break;
            // The search lists show notFoundSearch instead of the RecyclerView when empty.
            case SEARCH:
            case SEARCH_FEED:
            case FOOT_PRINT_USER_FEED:
                if (itemCount == 0) {
                    headerView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    headerView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                footerView2.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                break;
            // GROUP shows notFoundGroup when empty and makes it invisible rather than gone
            // otherwise.
            case GROUP:
                if (itemCount == 0) {
                    recyclerView.setVisibility(View.INVISIBLE);
                    footerView2.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    footerView2.setVisibility(View.INVISIBLE);
                }
                emptyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Fetches the owner's feed total, then the feed list count, so the adapter can update the
     * re-feed row and counts.
     */
    private void refreshFeedCount(MessageDetail messageDetail, boolean startActivity) {
        GameInfo requestInfo = new GameInfo();
        requestInfo.setCode(new UserManager().getKey(getActivity()));
        requestInfo.setTitle(String.valueOf(userIdx));
        requestInfo.setMain(1);
        requestInfo.setPlayCount(1);
        requestInfo.setSeq(0);
        requestInfo.setDelFlag(false);
        FeedListManager feedManager = new FeedListManager();
        feedManager.getFeedByUserIdx(requestInfo, createFeedCountHandler(feedManager, messageDetail, startActivity));
    }


    /**
     * Switches the main screen to its best tab when hosted by MainActivity; other hosts ignore it.
     */
    private void refreshMainActivity(){
        if(activity instanceof MainActivity){
            ((MainActivity)activity).showBestTab();
        }
    }


    /**
     * Passes feed_total_count on as the position argument of requestUserFeedList; exceptions only
     * dismiss the dialog.
     */
    private ResponseListener createFeedCountHandler(FeedListManager feedManager, MessageDetail messageDetail, boolean startActivity) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    CmdParam cmdParam = feedManager.getCurrentRequest();
                    if (cmdParam.handleResponse(getActivity(), json, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap resultMap = cmdParam.getResult();

                        int restFeedCount = (Integer) resultMap.get("feed_total_count");
                        // startActivity arrives as justCountUpdate in the next step.
                        requestUserFeedList(messageDetail, restFeedCount, startActivity);
                    }
                } catch (Exception e) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            }
        };
    }


    /**
     * Opens the like or comment tab screen for a non-sticky feed; its result comes back under
     * request code 113.
     */
    private void openFeedMenu(MessageDetail feedInfo, int adapterIndex, FeedTypes.ActivityType tabType) {
        if(!feedInfo.isSticky()) {
            Intent intent = new Intent(getActivity(), FeedMenuTabActivity.class);
            intent.putExtra("FEED_IDX", feedInfo.getFeedIdx());
            intent.putExtra("adapter_feed_index", adapterIndex);
            intent.putExtra("chat_room_idx", groupIdx);
            // Mining feeds (isExpanded) are sent with the MINING reward type, all others with
            // DAILY.
            intent.putExtra("feed_type", feedInfo.isExpanded() ? FeedTypes.RewardType.MINING : FeedTypes.RewardType.DAILY);
            intent.putExtra("feed_tab_type", tabType);
            intent.putExtra("feed_info", feedInfo);
            // 113 has its own branch in onActivityResult, separate from the report results.
            startActivityForResult(intent, 113);
        }
    }


    /**
     * Checks the first returned feed only: against the origin idx when matchUpvoteIdx is set,
     * otherwise against its own idx. FOOT_PRINT continues with the count requests and MY replaces
     * the first row.
     */
    private ResponseListener createFeedByIdxHandler(FeedManager feedManager, int feedIdx, boolean matchUpvoteIdx, boolean startActivity) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                try {
                    CmdParam cmdParam = feedManager.getLastRequest();
                    if (cmdParam.handleResponse(getActivity(), json, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap resultMap = cmdParam.getResult();

                        ArrayList<MessageDetail> newFeedList = AppUtils.castList(resultMap.get("feed_by_idx"), MessageDetail.class);
                        Integer countAll = (Integer) resultMap.get("feed_total_count");
                        // only the first returned feed is checked
                        if(matchUpvoteIdx) {
                            if (newFeedList.isEmpty()) return;
                            MessageDetail mention = newFeedList.get(0);
                            // A re-feed whose origin differs from the expected feed is ignored.
                            if (mention.getUpvotes() != feedIdx) return;
                            if (listType == ListType.FOOT_PRINT) {
                                mention.setAudience(FeedAdapter.FeedBodyType.MYFEEDBODY);
                                refreshFeedCount(mention, startActivity);
                                return;
                            }
                            // Lists other than FOOT_PRINT and MY ignore the match.
                            if (listType != ListType.MY) return;
                            feedAdapter.updateFeed(mention, 0);
                            if (countListener != null)
                                countListener.onIndexSelected(countAll);
                        } else {
                            if (newFeedList.isEmpty()) return;
                            MessageDetail mention = newFeedList.get(0);
                            // Same check against the feed's own idx.
                            if (mention.getFeedIdx() != feedIdx) return;
                            if (listType == ListType.FOOT_PRINT) {
                                mention.setAudience(FeedAdapter.FeedBodyType.MYFEEDBODY);
                                refreshFeedCount(mention, startActivity);
                                return;
                            }
                            if (listType != ListType.MY) return;
                            feedAdapter.updateFeed(mention, 0);
                            if (countListener != null)
                                countListener.onIndexSelected(countAll);
                        }
                    }
                } catch (Exception e) {

                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getFeedByUserIdxOnlyAllCountHandler");
                }
            }
        };
    }


    /**
     * Opens the map screen for a feed; nothing happens when detached or given null.
     */
    private void openPlaceMap(MessageDetail messageDetail){
        if(messageDetail == null || getContext() == null) return;
        try{
            Intent intent = new Intent(getContext(), PlaceMapActivity.class);
            intent.putExtra("feed_info", messageDetail);
            startActivity(intent);
        } catch (NumberFormatException e){
            AppUtils.showDebugToast(getContext(), e.toString());
        }
    }
    private String myUserIdx = null;
    private DatabaseService databaseService = null;
    private View reportSheetView = null;
    private View reportListView = null;
    private FootPrintData footPrintData = null;


    /**
     * Fetches the owner's total with deletions included; the second argument travels to
     * updateFeedCount as the position.
     */
    private void requestUserFeedList(MessageDetail feed, int position, boolean justCountUpdate) {
        GameInfo info = new GameInfo();
        info.setCode(new UserManager().getKey(getActivity()));
        info.setTitle(String.valueOf(userIdx));
        info.setMain(1);
        info.setPlayCount(1);
        info.setSeq(0);
        info.setDelFlag(true);

        FeedListManager manager = new FeedListManager();
        manager.getFeedByUserIdx(info, feedCountHandler(manager, feed, position, justCountUpdate));
    }


    /**
     * Opens detail for a valid, not-deleted feed; its result arrives as 110, which is the report
     * branch value.
     */
    private void openFeedDetail(MessageDetail feed, int position) {
        if (AppUtils.isValidFeed(feed) && !feed.isDeleted()) {
            Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
            intent.putExtra("adapter_feed_index", position);
            intent.putExtra("feed_info", feed);
            // The position is returned in the result so the list can update or remove that row.
            startActivityForResult(intent, 110);
        }
    }


    /**
     * Calls updateFeedCount with the position, the fetched total, the feed and the count-only
     * flag; exceptions are ignored.
     */
    private ResponseListener feedCountHandler(
            FeedListManager manager, MessageDetail feed, int position, boolean justCountUpdate) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam request = manager.getCurrentRequest();
                    if (request.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        int count = (Integer) request.getResult().get("feed_total_count");
                        // The position value here is the feed total passed down from
                        // createFeedCountHandler.
                        feedAdapter.updateFeedCount(position, count, feed, justCountUpdate);
                    }
                } catch (Exception e) {
                }
            }
        };
    }


    /**
     * Inserts a scrap outside FOOT_PRINT; the handler updates the row at position and broadcasts
     * the feed.
     */
    private void scrapFeed(int position, int idx) {
        progressDialog.show();

        ChatRoomCapacity params = new ChatRoomCapacity();
        params.setName(new UserManager().getKey(getActivity()));
        params.setCount(idx);

        FeedManager manager = new FeedManager();
        // The feed idx is sent as count and the adapter position goes to the handler.
        manager.insertFeedScrap(params, buildUpdateCounterHandler(manager, FeedRequestType.SCRAP, position));
    }


    /**
     * First step of the count chain: passes this total on with position, idx and both flags to
     * requestScrapTotal.
     */
    private ResponseListener userFeedCountHandler(
            FeedManager manager, int position, int idx, boolean justCountUpdate, boolean clicked) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam request = manager.getLastRequest();
                    if (request.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        Integer count = (Integer) request.getResult().get("feed_total_count");
                        // justCountUpdate lands in isFromDetail and count in acceptFeedType of
                        // requestScrapTotal.
                        requestScrapTotal(position, idx, justCountUpdate, count, clicked);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getFeedByUserIdxOnlyAllCountHandler");
                }
            }
        };
    }


    /**
     * Inserts a scrap in FOOT_PRINT lists; justCountUpdate becomes the handler's silent flag.
     */
    private void requestUserFeedCount(int position, int idx, boolean justCountUpdate) {
        progressDialog.show();

        ChatRoomCapacity params = new ChatRoomCapacity();
        params.setName(new UserManager().getKey(getActivity()));
        params.setCount(idx);

        FeedManager manager = new FeedManager();
        // createUpdateCounterHandler gets the position and the feed idx in that order.
        manager.insertFeedScrap(params, createUpdateCounterHandler(manager, position, idx, justCountUpdate, FeedAdapter.FeedVoteType.SCRAP));
    }


    /**
     * Asks for the feed link only while a feed is selected, since the menu's share row is the
     * caller.
     */
    private void shareFeedLink(int id, StringBuilder build) {
        if (selectedFeed != null) {
            CountedItem item = new CountedItem();
            item.setName(new UserManager().getKey(getActivity()));
            item.setCount(id);

            FeedManager manager = new FeedManager();
            manager.getFeedLink(item, feedLinkHandler(manager, build));
        }
    }


    /**
     * Inserts a scrap for a footprint broadcast; justCountUpdate and clicked become the handler's
     * isRefresh and silent.
     */
    private void requestScrapFeedList(int position, int idx, boolean justCountUpdate, boolean clicked) {
        progressDialog.show();

        ChatRoomCapacity params = new ChatRoomCapacity();
        params.setName(new UserManager().getKey(getActivity()));
        params.setCount(idx);

        FeedManager manager = new FeedManager();
        manager.insertFeedScrap(params, buildUpdateCounterInFootPrintHandler(manager, FeedRequestType.SCRAP, position, idx, justCountUpdate, clicked));
    }


    /**
     * Appends the returned link to the prepared text and opens the system share chooser with it as
     * plain text.
     */
    private ResponseListener feedLinkHandler(FeedManager manager, StringBuilder build) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam request = manager.getLastRequest();
                    if (request.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        String feedLink = (String) request.getResult().get("feed_link");
                        // The builder already holds the sharer line and a line break, so the link
                        // follows on its own line.
                        build.append(feedLink);

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, build.toString());
                        sendIntent.setType("text/plain");
                        // A null title makes the chooser use its default title.
                        startActivity(Intent.createChooser(sendIntent, null));

                        LogUtils.logInfo("FeedListFragment", "### getFeedLinkHandler");
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getFeedLinkHandler");
                }
            }
        };
    }


    /**
     * These four lists count as ranked: they get section rows, the mining refresh action and the
     * muted refresh in onResume.
     */
    private boolean isRankedType() {
        return listType == ListType.FOLLOW || listType == ListType.POPULAR || listType == ListType.RECOMMEND || listType == ListType.BEST;
    }


    /**
     * Shows the server's message for a failed feed request. Code 1 clears the session key and
     * opens the intro screen; feed_delete Y removes the row at position on confirm; anything else
     * just shows the message.
     */
    private void showFeedDeleteResult(JSONObject response, final int position) throws JSONException {
        String msg = null;
        if (response.has("msg") && !response.isNull("msg")) {
            msg = response.getString("msg");
        }

        int errorCode = -1;
        if (response.has("code") && !response.isNull("code")) {
            errorCode = response.getInt("code");
        }

        boolean deleted = false;
        if (response.has("feed_delete") && !response.isNull("feed_delete")) {
            // Only the exact string Y counts as deleted; missing or null leaves deleted false.
            deleted = response.getString("feed_delete").equals("Y") ? true : false;
        }

        InfoDialog dialog = null;
        // Code 1 is checked before the delete flag, so it wins when both are present.
        if (errorCode == 1) {
            dialog = new InfoDialog(getActivity(), msg, 1,
                    new InfoDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The key is cleared before the intro screen starts, so the session is
                            // gone once the user confirms.
                            new UserManager().setKey(getActivity(), "");
                            Intent intent = new Intent(getActivity(), IntroActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            getActivity().startActivity(intent);
                        }
                    });
        } else if (deleted) {
            // The row is removed only after the user confirms, then placeholders are updated.
            dialog = new InfoDialog(getActivity(), msg, 0,
                    new InfoDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            feedAdapter.removeItem(position);
                            updateEmptyState();
                        }
                    });
        } else {
            // A missing msg still opens a dialog, with a null message.
            dialog = new InfoDialog(getActivity(), msg, 0, null);
        }

        if (msg != null && !msg.isEmpty()) {
            LogUtils.logDebug("FeedListFragment", msg);
        }
        dialog.show();
    }


    /**
     * Shared handler for BEST, POPULAR and RECOMMEND pages; null lists become empty lists, ranked
     * lists get section rows, and placeholders are updated in finally even after an exception.
     */
    private ResponseListener feedListHandler(final FeedListManager manager, final LoadType type) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    CmdParam request = manager.getCurrentRequest();
                    if (request.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        List<MessageDetail> items = AppUtils.castList(request.getResult().get("feed_list"), MessageDetail.class);
                        // An empty list still reaches loadItems, so a reload with no results
                        // clears the rows.
                        if (items == null) {
                            items = new ArrayList<>();
                        }

                        // All three callers are ranked lists, so sections are added to every page
                        // that has four or more rows.
                        if (isRankedType()) {
                            // BEST on a full reload puts a BEST row at 0 and passes true so
                            // sections start after it.
                            if ((listType == ListType.BEST) && type == LoadType.UPDATE) {
                                MessageDetail best = new MessageDetail();
                                best.setFeedType(FeedType.BEST);
                                items.add(0, best);
                                insertRecommendSections(items, type, true);
                            } else {
                                insertRecommendSections(items, type, false);
                            }
                        }

                        // loadItems gets the list type so the adapter lays out rows for this list.
                        feedAdapter.loadItems(items, type, listType);
                        if (type == LoadType.UPDATE) {
                            if (recyclerView != null && recyclerView.getChildCount() > 0) {
                                recyclerView.scrollToPosition(0);
                            }
                        }

                        if (countListener != null) {
                            countListener.onIndexSelected(feedAdapter.getItemCount());
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getFeedListHandler");
                } finally {
                    // Runs on success, failure and exceptions alike, while the adapter still
                    // exists.
                    if (feedAdapter != null) updateEmptyState();
                }
            }
        };
    }


    /**
     * Compares the feed's user idx with the signed-in user's idx parsed from its stored string.
     */
    private boolean isMyFeed(MessageDetail laiteObject) {
        UserManager userManager = new UserManager();
        String userId = userManager.getUserIdx(getActivity());
        return laiteObject.getUserIdx() == Integer.valueOf(userId);
    }


    /**
     * Shows the report sheet only when at least one category arrives.
     */
    private ResponseListener feedReportCategoryHandler(final FeedManager manager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam request = manager.getLastRequest();
                    if (request.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        List<ReportCategory> items = AppUtils.castList(request.getResult().get("report_category"), ReportCategory.class);
                        if (items != null && items.size() > 0) {
                            // showReportList builds the sheet and this line shows it.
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


    /**
     * Loads the first page for the current list type; MAIN, SEARCH, FOOT_PRINT_PRIVATE and
     * FOOT_PRINT_USER_FEED do nothing here.
     */
    private void refreshCurrentList() {
        switch (listType) {
            case FOLLOW:
                loadFollowFeeds(LoadType.UPDATE, 1, 0);
                break;
            case POPULAR:
                requestFeedList(LoadType.UPDATE, 1, 0);
                break;
            case RECOMMEND:
                loadFeeds(LoadType.UPDATE, 1);
                break;
            case BEST:
                requestFeedPage(LoadType.UPDATE, 1);
                break;
            // MAIN has no loader here; its rows come from elsewhere.
            case MAIN:
                break;
            case GROUP:
                loadFeedList(LoadType.UPDATE, 0, null);
                break;
            case POP:
                requestContestFeeds(LoadType.UPDATE);
                break;
            case MINING:
                loadMiningFeeds(LoadType.UPDATE, isLoading, 1);
                break;
            case MY:
                loadUserFeeds(LoadType.UPDATE, userIdx, 0);
                break;
            case MYPIN:
                requestChatRoomFeeds(LoadType.UPDATE, 1);
                break;
            case SEARCH:
                break;
            case SEARCH_FEED:
                searchMainFeed(LoadType.UPDATE, 0);
                break;
            // See the notes on FOOT_PRINT below.
            case FOOT_PRINT:
                // FOOT_PRINT reloads one feed when a feed is selected (its handler then asks for
                // the footprints) and the footprint list otherwise.
                if (selectedFeedIdx != -1) {
                    requestFootPrintFeed(LoadType.UPDATE);
                } else {
                    requestFeedPage(LoadType.UPDATE);
                }
                break;
            case FOOT_PRINT_PRIVATE:
                break;
            case FOOT_PRINT_USER_FEED:
                break;
            case EXHIBIT_CATEGORY:
                searchByHashTag(LoadType.UPDATE, 1, 0);
                break;
        }
    }


    // Inserts one placeholder item per type, every 5 positions
    private void insertFeedTypes(List<MessageDetail> items, List<FeedType> footers, int startPosition, int startOffset) {
        // With 12 items, start 4 and offset 0 the rows go in at 4, 9 and 14: each insert grows the
        // list, and insertion continues while the position does not pass the end.
        int i = startOffset;
        int j = startPosition;
        // j may equal items.size(), which appends the section at the end.
        while (j <= items.size() && i < footers.size()) {
            MessageDetail info = new MessageDetail();
            info.setFeedType(footers.get(i));
            items.add(j, info);

            i += 1;
            j += 5;
        }
    }


    /**
     * Closes the report sheet and shows a success dialog; failures leave the sheet open.
     */
    private ResponseListener feedReportHandler(final FeedManager manager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    if (manager.getLastRequest().handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // The sheet was built by showReportList, which ran before any report could
                        // be sent.
                        reportSheet.dismiss();
                        new InfoDialog(getActivity(), R.string.homepage_feed_report_success, 0, null).show();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getFeedReportHandler");
                }
            }
        };
    }


    /**
     * Updates a footprint's text; the print index is the footprint's offset and secret is Y when
     * the footprint is marked.
     */
    private void requestFeedMark(MessageDetail feed, String value) {
        UserManager userManager = new UserManager();
        ChatRoomInfo info = new ChatRoomInfo();
        info.setToken(userManager.getKey(getActivity()));
        info.setPrintIdx(String.valueOf(feed.getOffset()));
        info.setContent(value);
        // The secret flag is sent as it is, so editing the text keeps the footprint's marked
        // state.
        info.setSecret(feed.isMarked() ? "Y" : "N");
        userManager.updateFootPrint(info, createUpdateFootPrintHandler(userManager, feed, value));
    }


    /**
     * Creates the adapter with this fragment as click, load and result listener and passes on the
     * values read in onCreate.
     */
    private void initRecyclerView() {
        // Read before the adapter is created so the signed-in user's idx is ready.
        myUserIdx = new UserManager().getUserIdx(activity);
        feedAdapter = new FeedAdapter(this, listType, activity);
        feedAdapter.setResultListener(this);
        feedAdapter.setUserIdx(userIdx);
        feedAdapter.setFeedPosition(feedPosition);
        if (keyword != null) {
            feedAdapter.setKeyword(keyword);
        }
        feedAdapter.setLastVisiblePos(lastVisiblePos);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(feedAdapter);
        recyclerView.setHasFixedSize(false);
        // Keeps up to 8 recycled FEED views so fast scrolling reuses more rows.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(FeedAdapter.ViewType.FEED.ordinal(), 8);

        // Both footprint types get the footprint divider and footprint data; other lists get the
        // feed divider.
        boolean footPrint = listType == ListType.FOOT_PRINT || listType == ListType.FOOT_PRINT_PRIVATE;
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), layoutManager.getOrientation());
        int dividerRes = footPrint
                ? R.drawable.selector_divider_foot_print
                : R.drawable.selector_divider_feed;
        divider.setDrawable(ContextCompat.getDrawable(getActivity(), dividerRes));

        // footPrintData is handed over only for footprint lists.
        if (footPrint) {
            feedAdapter.setFootPrintData(footPrintData);
        }
        recyclerView.addItemDecoration(divider);
        feedAdapter.setClickListener(this);
        feedAdapter.setLoadListener(this);
    }


    // Shows a feed that is still being uploaded at the top of the list
    private void addUploadingFeed(PendingFeed pendingFeed, int position, boolean uploading) {
        // A pending feed already marked uploaded is not shown again.
        if (pendingFeed.getUploaded().equalsIgnoreCase("true")) {
            return;
        }
        UserManager userManager = new UserManager();
        UserDetail user = userManager.loadUserInfo(getActivity());
        MessageDetail feed = new MessageDetail();
        feed.setNickname(userManager.loadUserInfo(getActivity()).getNickname());
        String content = AppUtils.unescape(pendingFeed.getContent());
        if (content != null) {
            feed.setContent(content);
        }
        feed.setRegDate(pendingFeed.getRegDate());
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
            feed.setUserIdx(Integer.valueOf(userManager.getUserIdx(getContext())));
            feed.setLocation(pendingFeed.getLocation());
            feed.setUploadState(uploading ? 0 : -1);
            feed.setFeedType(FeedType.UPLOAD);
            // In FOLLOW, a recommend row at position 0 pushes the uploading feed to position 1 so
            // it appears under it.
            if (listType == ListType.FOLLOW) {
                MessageDetail first = feedAdapter.getItem(0);
                if (first != null && first.getFeedType() == FeedType.RECOMMEND_FRIEND) {
                    position = 1;
                }
            }
            feedAdapter.addItem(feed, position);
            updateEmptyState();
            if (recyclerView.getChildCount() > 0) {
                recyclerView.scrollToPosition(0);
            }
        } catch (JSONException e) {
            LogUtils.logDebug("FeedListFragment", e.getMessage());
        }
    }


    /**
     * Edits an existing re-feed; on completion FOOT_PRINT broadcasts the new and old idx, other
     * lists refetch the feed into lastFeedIdx2.
     */
    private void showFeedOptions(final MessageDetail feedInfo) {
        if (feedInfo == null) {
            return;
        }

        // The callback's first value is the new feed idx and the second the old one.
        ReFeedHandler handler = new ReFeedHandler(getActivity(), new ReFeedHandler.ReFeedListener() {
            @Override
            public void onReFeedDone(int feedIdx, int cIdx, String search) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if(FeedListFragment.this.activeDialog != null) {
                    FeedListFragment.this.activeDialog.dismiss();
                    FeedListFragment.this.activeDialog = null;
                }

                // FOOT_PRINT lets the receivers add the edited re-feed and refresh the original.
                if(listType == ListType.FOOT_PRINT){
                    broadcastAddFeed(feedIdx, FeedListFragment.this.userIdx, false);
                    sendModifyFeedBroadcast(cIdx);
                }else{
                    if (FeedListFragment.this.feedAdapter != null) {
                        // The refetch uses position lastFeedIdx2, the row whose menu started the
                        // edit.
                        requestFeedByIdx(feedIdx, FeedListFragment.this.lastFeedIdx2, false);
                    }
                }
            }
        });
        // Shown only if not showing, and dismissed in the callback above.
        if (progressDialog != null &&
                !progressDialog.isShowing()) {
            progressDialog.show();
        }

        handler.showModifyDialog(feedInfo);
    }


    /**
     * 베팅 팝업을 보여준다.
     */
    private void showBettingDialog(final MessageDetail feed, final int position) {
        // Checks the bet amount, then asks the user to confirm it before betting.
        final Context context = getActivity();
        int betCoin = feed.getBetCoin();
        // The amount must lie from 100 to 10000: 99 and 10001 are refused with a message, 100 and
        // 10000 go on.
        if (betCoin < 100) {
            new InfoDialog(context, R.string.best_low_betting_balance, 1, null).show();
            return;
        }
        if (betCoin > 10000) {
            new InfoDialog(context, R.string.best_exceed_betting, 1, null).show();
            return;
        }
        String message = String.format(context.getString(R.string.best_check_betting),
                feed.getNickName(), betCoin);
        confirmDialog2 = new ConfirmDialog(context, message,
                ConfirmDialog.Visibility.VISIBLE,
                new ConfirmDialog.LeftClickListener() {
                    @Override
                    public void onLeftClick() {
                        confirmDialog2.dismiss();
                    }
                }, new ConfirmDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                // The bet is sent only after the user confirms.
                requestBet(feed, position);
            }
        });
        confirmDialog2.show();
    }


    /**
     * Advances page, then loads the next page for the current list; userIdx and feedIdx carry the
     * scroll page and the last feed idx. GROUP moves on only when the user has joined.
     */
    private void addNextPageList(ListType listType, int userIdx, int feedIdx) {
        // A GROUP list the user has not joined keeps its page and sends nothing.
        if (listType == ListType.GROUP) {
            if(groupInfo!=null&&groupInfo.getSenderKind()==FeedTypes.JoinState.join){
                page++;
            }
        } else {
            page++;
        }
        LogUtils.logInfo("FeedListFragment", "[PMJ] addNextPageList "+page+", listType "+listType.name());
        // Each case places the two values where its loader expects a page or a last idx.
        switch (listType) {
            case FOLLOW:
                loadFollowFeeds(FeedAdapter.LoadType.ADD, userIdx, feedIdx);
                break;
            case POPULAR:
                requestFeedList(FeedAdapter.LoadType.ADD, userIdx, feedIdx);
                break;
            case MY:
                // MY uses the fragment's own userIdx field, as FOOT_PRINT does.
                loadUserFeeds(FeedAdapter.LoadType.ADD, this.userIdx, feedIdx);
                break;
            case MINING:
                // MINING pages by the scroll page, passed in the userIdx slot.
                loadMiningFeeds(FeedAdapter.LoadType.ADD, isLoading, userIdx);
                break;
            case BEST:
                requestFeedPage(FeedAdapter.LoadType.ADD, userIdx);
                break;
            case FOOT_PRINT:
                // FOOT_PRINT loads the next body page for the owner; the UPDATE fallback inside
                // requestFeeds covers an empty adapter.
                requestFeeds(FeedAdapter.LoadType.ADD, this.userIdx,null);
                break;
            case GROUP:
                // Same join check as above, so a non-member GROUP sends nothing.
                if(groupInfo!=null&&groupInfo.getSenderKind()==FeedTypes.JoinState.join){
                    loadFeedList(FeedAdapter.LoadType.ADD, feedIdx, null);
                }
                break;
            case SEARCH_FEED:
                searchMainFeed(FeedAdapter.LoadType.ADD, feedIdx);
                break;
            case EXHIBIT_CATEGORY:
                searchByHashTag(FeedAdapter.LoadType.ADD,userIdx,feedIdx);
                break;
            case MYPIN:
                requestChatRoomFeeds(FeedAdapter.LoadType.ADD,feedIdx);
                break;
            case POP:
                requestContestFeeds(FeedAdapter.LoadType.ADD);
                break;
            default:
                break;
        }
    }


    /**
     * Handler for FOLLOW pages: a true top flag puts a recommend row at 0 on a full reload;
     * sections follow, and pending local uploads are put back in. Placeholders update in finally.
     */
    private ResponseListener createFollowFeedHandler(
            final FeedListManager manager, final FeedAdapter.LoadType loadType) {
        ResponseListener handler = new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    CmdParam cmdparam = manager.getCurrentRequest();
                    if (cmdparam.handleResponse(getActivity(),
                            response, ResultTiming.WHEN_SUCESS,
                            true) == true) {

                        ParamMap resultMap = cmdparam.getResult();
                        // top tells whether a recommend row belongs above the feeds; it also
                        // decides where the sections start.
                        boolean includes_feed = (Boolean) resultMap.get("top");
                        List<MessageDetail> feeds =
                                AppUtils.castList(resultMap.get("feed_list"),
                                        MessageDetail.class);
                        if (feeds == null) {
                            feeds = new ArrayList<>();
                        }
                        // Only a FOLLOW full reload adds the recommend row and tells the adapter
                        // about it.
                        if(listType == ListType.FOLLOW && loadType == FeedAdapter.LoadType.UPDATE) {
                            if(includes_feed) {
                                MessageDetail feedInfo = new MessageDetail();
                                feedInfo.setFeedType(FeedType.RECOMMEND_FRIEND);
                                feeds.add(0, feedInfo);
                            }
                            feedAdapter.setHasRecommend(includes_feed);
                        }

                        // Runs for every load type; on load-more it continues with the sections
                        // not yet placed.
                        insertRecommendSections(feeds, loadType, includes_feed);

                        feedAdapter.updateFeeds(feeds, loadType, listType);
                        if(loadType == FeedAdapter.LoadType.UPDATE){
                            if (recyclerView != null && recyclerView.getChildCount() > 0) {
                                recyclerView.scrollToPosition(0);
                            }
                        }
                        if(countListener != null){
                            countListener.onIndexSelected(feedAdapter.getItemCount());
                        }

                        //팔로리스트 갱신시 업로드 된 피드를 추가.
                        if (loadType == FeedAdapter.LoadType.UPDATE && listType == ListType.FOLLOW) {
                            // A favorite count of 0 passes clearFlag true, giving the upload feed
                            // depth 0 instead of -1.
                            List<ChatDetail> emoticonsList = feedDb.getEmoticons();
                            for(int i = 0; i< emoticonsList.size(); i++){
                                if(emoticonsList.get(i).getFavoriteCount() == 0){
                                    addUploadedFeed(emoticonsList.get(i), i, true);
                                }else{
                                    addUploadedFeed(emoticonsList.get(i), i, false);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(),
                            "FeedListFragment", e, "getFollowFeedHandler");
                }finally {
                    if (feedAdapter != null) updateEmptyState();
                }
            }
        };
        return handler;
    }


    /**
     * Stores only the list type; onCreate reads it back under list_type.
     */
    public static FeedListFragment newInstance(ListType listType) {
        FeedListFragment fragment = new FeedListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("list_type", listType);
        fragment.setArguments(arguments);
        return fragment;
    }


    /**
     * Hides both group rows when not visible; otherwise the notice row needs a manager role and
     * the privacy row needs the cached authority with isSound() true.
     */
    private void updateNoticeView(boolean visible, int feedIdx) {
        if (!visible) {
            int visibility = View.GONE;
            this.chatRoomNoticeButton.setVisibility(visibility);
            int visibility1 = visibility;
            this.chatRoomPrivateButton.setVisibility(visibility1);
            return;
        }
        // Only managers see the notice row; its label reads unregister when this feed is the
        // current notice.
        if (groupInfo != null && groupInfo.getContentKind() == FeedTypes.RoomRole.manager) {
            this.chatRoomNoticeButton.setVisibility(View.VISIBLE);
            LogUtils.logInfo("FeedListFragment", "[PMJ] chatRoomNoticeIdx = " + this.chatRoomNoticeIdx + ", feedInfo.getFeedIdx() = " + feedIdx);
            if (this.chatRoomNoticeIdx == feedIdx) {
                ((TextView) this.chatRoomNoticeButton.findViewById(R.id.tv_notice_label)).setText(R.string.homepage_feed_unregister_notice);
            } else {
                ((TextView) this.chatRoomNoticeButton.findViewById(R.id.tv_notice_label)).setText(R.string
                        .homepage_feed_register_notice);
            }
        } else {
            this.chatRoomNoticeButton.setVisibility(View.GONE);
        }
        View view = this.chatRoomPrivateButton;
        // A missing authority hides the privacy row.
        boolean enabled = this.feedBundle != null && this.feedBundle.isSound();
        view.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }


    /**
     * Sends the bet for the feed or its origin; on success the row takes the new rank and sticky
     * state and its bet amount goes to 0, and best lists are told.
     */
    private void requestBet(final MessageDetail feed, int position) {
        final Context context = getActivity();
        BettingFeedHandler.Listener listener = new BettingFeedHandler.Listener() {

            @Override
            public void onFeedLoaded(MessageDetail feedInfo) {
                new InfoDialog(context, R.string.bet_complete,
                        1, null).show();
                feed.setRank2(feedInfo.getRank2());
                feed.setSticky(feedInfo.isSticky());
                // The response's bet amount is zeroed first, then copied into the row, so the row
                // shows 0.
                feedInfo.setBetCoin(0);
                feed.setBetCoin(feedInfo.getBetCoin());
                feedAdapter.updateFeed(feed);
                context.sendBroadcast(new Intent("norraren.app.futurepia.messenger.fragment.bestFeedUpdate"));
            }
        };
        BettingFeedHandler handler = new BettingFeedHandler(context, listener);
        // Re-feeds bet on their origin feed.
        int betIdx = feed.getUpvotes() == 0
                ? feed.getFeedIdx() : feed.getUpvotes();
        handler.requestBettingFeed(betIdx, feed.getBetCoin());
    }


    /**
     * 발자국 리스트를 요청.
     */
    private void requestFeedPage(FeedAdapter.LoadType loadType) {
        // Loads footprints for userIdx, 4 at a time; a full reload starts at offset 0 and
        // load-more continues from followOffset.
        ChatTimestamps request = new ChatTimestamps();
        UserManager userManager = new UserManager();
        request.setKey(userManager.getKey(getActivity()));
        request.setPage(followPage);
        request.setUserIdx(userIdx);
        // The handlers compare the result size with 4 to tell whether more footprints exist.
        request.setCount(4L);

        // Full reloads ignore followOffset so they start from the newest footprint.
        if(loadType==FeedAdapter.LoadType.UPDATE){
            request.setOffset(0);
        }else{
            request.setOffset(followOffset);
        }

        UserManager apiManager = new UserManager();
        apiManager.getFootPrintList(request, createFootPrintListHandler(apiManager, loadType));

    }


    /**
     * GROUP lists also carry the group idx and the re-feed position.
     */
    public static FeedListFragment newGroupInstance(ListType listType, int groupId, int useRefeed) {
        FeedListFragment fragment = new FeedListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("list_type", listType);
        arguments.putInt("group_id", groupId);
        arguments.putInt("use_refeed", useRefeed);
        fragment.setArguments(arguments);
        return fragment;
    }


    /**
     * 피드 삭제 확인 팝업.
     * */
    private void confirmDeleteFeed() {
        // Without a selected feed nothing can be deleted.
        if (selectedFeed == null) {
            return;
        }
        String message = getString(R.string.homepage_feed_delete_confirm);
        confirmDialog2 = new ConfirmDialog(getActivity(), message,
                ConfirmDialog.Visibility.VISIBLE,
                new ConfirmDialog.LeftClickListener() {
                    @Override
                    public void onLeftClick() {
                        confirmDialog2.dismiss();
                    }
                }, new ConfirmDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                // UPLOAD feeds exist only locally, so they are removed from the local store and
                // the list without a server call.
                if (selectedFeed.getFeedType() == FeedType.UPLOAD) {
                    feedDb.deleteEmoticon(selectedFeed.getFeedIdx());
                    // FOOT_PRINT also tells the other footprint lists about the removal.
                    if(listType == ListType.FOOT_PRINT){
                        feedAdapter.removeFeed(lastFeedIdx2, selectedFeed);
                        sendFeedDeleteFromDetailBroadcast(-1, selectedFeed.getFeedIdx());
                    }else{
                        feedAdapter.removeItem(lastFeedIdx2);
                        updateEmptyState();
                    }
                } else {
                    // Server feeds are marked deleted and broadcast at once, before the server
                    // answers.
                    requestDeleteFeed(lastFeedIdx2, selectedFeed);
                    selectedFeed.setDeleted(true);
                    sendUpdateFeedBroadcast(selectedFeed);
                }

            }
        });
        confirmDialog2.show();
    }


    /**
     * Looks for the feed at startPosition and the four rows after it and returns the first match;
     * -1 when none matches or a row lookup throws. With start 3 and the feed at 5 it returns 5.
     */
    private int findFeedPosition(MessageDetail feedInfo,
                                 int startPosition) {
        try {
            int feedIdx = feedInfo.getFeedIdx();
            int itemCount = feedAdapter.getItemCount();
            // Only five rows are searched, so a row that moved further away is not found.
            for (int i = 0; i < 5; i++) {
                // i is never above itemCount while itemCount is at least 4, so the guard skips
                // rows only in shorter lists.
                if (i > itemCount) {
                    continue;
                }
                MessageDetail item =
                        feedAdapter.getItem(startPosition + i);
                if (feedIdx == item.getFeedIdx()) {
                    startPosition += i;
                    return startPosition;
                }
            }
        } catch (Exception e) {
            LogUtils.logException("FeedListFragment", e);
        }
        return -1;
    }


    /**
     * 발자국 리스트를 새로고침 한다.
     */
    private void requestFootPrintRefresh(){
        // Reloads the first footprint page after resetPaging; the handler replaces the footprints
        // in place.
        ChatTimestamps request = new ChatTimestamps();
        UserManager userManager = new UserManager();
        request.setKey(userManager.getKey(getActivity()));
        request.setPage(followPage);
        request.setUserIdx(userIdx);
        request.setCount(4L);
        request.setOffset(0L);

        UserManager apiManager = new UserManager();
        apiManager.getFootPrintList(request, createFootPrintRefreshHandler(apiManager));
    }


    /**
     * SEARCH_FEED lists read keyword and is_mine_feed in onCreate.
     */
    public static FeedListFragment newSearchInstance(ListType listType, String keyword, boolean isMyFeed){
        FeedListFragment fragment = new FeedListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("list_type", listType);
        arguments.putString("keyword", keyword);
        arguments.putBoolean("is_mine_feed", isMyFeed);
        fragment.setArguments(arguments);
        return fragment;
    }


    /**
     * Shows the message in an InfoDialog rather than a toast.
     */
    private void showToast(String message) {
        confirmDialog = new InfoDialog(getActivity(), message, 1, null);
        confirmDialog.show();
    }


    /**
     * Deletes a server feed; the handler removes the row at position and updates counts.
     */
    private void requestDeleteFeed(final int position,
                                   final MessageDetail feedInfo) {
        progressDialog.show();
        UserManager userManager = new UserManager();
        DeleteFeedRequest request = new DeleteFeedRequest();
        request.setAuthToken(userManager.getKey(getActivity()));
        request.setFeedIdx(feedInfo.getFeedIdx());
        request.setPwCrypto(userManager.getPwCrypto(getActivity()));

        FeedManager apiManager = new FeedManager();
        apiManager.deleteFeed(request,
                createDeleteFeedHandler(apiManager, position));
    }


    /**
     * 새로고침되면서 풋피드 리스트 갱신.
     */
    private ResponseListener createFootPrintRefreshHandler(
            final UserManager manager) {
        // Replaces the footprints after a refresh; with a full page of 4, followOffset comes from
        // the third and the fourth becomes a MORE row, otherwise the last footprint is starred.
        ResponseListener handler = new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    CmdParam cmdparam = manager.getHttpRequest();
                    if (cmdparam.handleResponse(getActivity(),
                            response, ResultTiming.WHEN_SUCESS,
                            true) == true) {
                        ParamMap resultMap = cmdparam.getResult();
                        List<MessageDetail> list =
                                AppUtils.castList(resultMap.get("foot_print_list"),
                                        MessageDetail.class);
                        List<MessageDetail> listAll = new ArrayList<MessageDetail>();

                        // Each footprint stores its offset as its index.
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setAudience(FeedAdapter
                                    .FeedBodyType.FOOTPRINT);
                            list.get(i).setIndex((int)list.get(i).getOffset());
                        }

                        //첫 페이지에 발자국이 없을 때의 처리.
                        if(followPage == 1 && list.size() == 0){
                            // The header hears about no footprints only for an empty first page.
                            sendNotHaveFootPrintBroadcast();
                        }

                        listAll.addAll(list);

                        if(listAll.size() > 0){
                            // With offsets 40, 30, 20, 10, followOffset becomes 20, the offset of
                            // the last footprint kept.
                            if(listAll.size() == 4){
                                followOffset = ( int ) listAll
                                        .get(listAll.size()-2).getOffset();
                            }else{
                                followOffset = ( int ) listAll
                                        .get(listAll.size()-1).getOffset();
                            }

                            followPage++;
                        }

                        // The starred item marks the end of the footprints when fewer than 4 came
                        // back.
                        switch (list.size()) {
                            case 1:
                                MessageDetail firstFoot = listAll.get(0);
                                firstFoot.setStarred(true);
                                break;
                            case 2:
                                MessageDetail secondFoot = listAll.get(1);
                                secondFoot.setStarred(true);
                                break;
                            case 3:
                                MessageDetail thirdFoot = listAll.get(2);
                                thirdFoot.setStarred(true);
                                break;
                            case 4:
                                // The fourth footprint is removed and a MORE row takes its place.
                                listAll.remove(3);
                                MessageDetail fourthFoot =
                                        createMoreFeedItem(
                                                FeedAdapter.FeedBodyType
                                                        .FOOTPRINT);
                                listAll.add(fourthFoot);
                                break;
                        }
                        // setFootPrints replaces the footprints only, leaving other rows to the
                        // adapter.
                        feedAdapter.setFootPrints(listAll);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(),
                            "FeedListFragment", e, "getFootPrintListForRefreshHandler");
                }
            }
        };
        return handler;
    }


    /**
     * Stores the list type and the order type under order_type.
     */
    public static FeedListFragment newOrderInstance(ListType listType, FeedCategory type) {
        FeedListFragment fragment = new FeedListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("list_type", listType);
        arguments.putSerializable("order_type", type);
        fragment.setArguments(arguments);
        return fragment;
    }


    /**
     * 피드의 신고 팝업을 보여준다.
     */
    private void showReportDialog(final int position) {
        // The chosen category id travels as position to modifyFeedText.
        InputDialog dialog = new InputDialog(getActivity(),
                R.string.homepage_feed_report_reason,
                R.string.homepage_feed_report_reason,
                null,
                new InputDialog.InputListener() {
                    @Override
                    public void onInput(String text) {
                        modifyFeedText(text, position);
                    }
                });
        dialog.show();
    }


    /**
     * 피드 삭제 응답 핸들러
     *
     * @param page 삭제한 피드 위치
     */
    private ResponseListener createDeleteFeedHandler(
            final FeedManager manager, final int page) {
        // FOOT_PRINT broadcasts the deletion; other lists remove the row and its idx, then report
        // the count.
        ResponseListener handler =
                new ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        try {
                            CmdParam cmdparam = manager.getLastRequest();
                            if (cmdparam.handleResponse(getActivity(), response,
                                    ResultTiming.WHEN_SUCESS, true)) {
                                // FOOT_PRINT reads the row's idx before broadcasting, and the
                                // receivers reload counts.
                                if(listType == ListType.FOOT_PRINT){
                                    int feedIdx = feedAdapter.getItem(page).getFeedIdx();
                                    sendFeedDeleteBroadcast(page, feedIdx);
                                    new InfoDialog(getActivity(),
                                            R.string.homepage_feed_delete_success, 0, null).show();
                                }else{
                                    int feedIdx = feedAdapter.getItem(page).getFeedIdx();
                                    feedAdapter.removeItem(page);
                                    feedAdapter.removeFeedByIdx(feedIdx);
                                    new InfoDialog(getActivity(),
                                            R.string.homepage_feed_delete_success, 0, null).show();
                                    if(countListener != null && listType == ListType.MY){
                                        // MY reports the stored total minus one; other lists
                                        // report the adapter's item count.
                                        countListener.onIndexSelected(--lastScrollY);
                                    }else if(countListener != null){
                                        countListener.onIndexSelected(feedAdapter.getItemCount());
                                    }
                                    updateEmptyState();
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.logConnectError(getActivity(),
                                    "FeedListFragment", e,
                                    "deleteFeedHandler");
                        }
                    }
                };
        return handler;
    }
    private View actionView = null;


    /**
     * MINING lists read location, categories, filter and participate from these arguments in
     * onCreate.
     */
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
     * Handler for footprint pages: each footprint stores its offset in commentCount; a full page
     * of 4 sets followOffset from the third and replaces the fourth with a MORE row.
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
                        ArrayList<MessageDetail> feeds = AppUtils.castList(map.get("foot_print_list"), MessageDetail.class);

                        ArrayList<MessageDetail> temp = new ArrayList<>();

                        for (int i = 0; i < feeds.size(); i++){
                            feeds.get(i).setAudience(FeedAdapter.FeedBodyType.FOOTPRINT);
                            // The offset goes into commentCount for the footprint rows.
                            feeds.get(i).setCommentCount((int)feeds.get(i).getOffset());
                        }

                        // Only the first page of a full reload can report that the owner has no
                        // footprints.
                        if (loadType == FeedAdapter.LoadType.UPDATE && followPage == 1) {
                            if (feeds.size() == 0) {
                                sendNotHaveFootPrintBroadcast();
                            }
                        }

                        temp.addAll(feeds);

                        if (temp.size() > 0) {
                            // With offsets 40, 30, 20, 10, followOffset becomes 20 and the next
                            // page continues from there.
                            if (temp.size() == 4) {
                                followOffset = (int)temp.get(temp.size() - 2).getOffset();
                            } else {
                                followOffset = (int)temp.get(temp.size() - 1).getOffset();
                            }
                            followPage++;
                        }
                        // Fewer than 4 footprints mark the last one as starred; 0 marks none.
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
                                temp.remove(3);
                                MessageDetail lastFeed = createMoreFeedItem(FeedAdapter.FeedBodyType.FOOTPRINT);
                                temp.add(lastFeed);
                                break;
                        }

                        // A refresh replaces the list with the selected feed, if any, above the
                        // footprints of userIdx. A load-more appends to what is shown.
                        if (loadType == FeedAdapter.LoadType.UPDATE) {
                            temp.addAll(0, selectedFeeds);
                            feedAdapter.addFeeds(temp, loadType);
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


    /**
     * Shows the rejection reason for the user's own mining feed when its note is refuse and a
     * reason exists.
     */
    private void showMiningRejectDialog(MessageDetail detail) {
        if (detail == null)
            return;

        MessageDetail feed = detail;
        // downvotes holds the original writer of a re-feed; 0 falls back to the author idx.
        int id = feed.getDownvotes() > 0 ? feed.getDownvotes() : feed.getAuthorIdx();

        UserManager session = new UserManager();
        // Only the writer sees the rejection dialog.
        if (String.valueOf(id).equals(session.getUserIdx(getContext()))) {
            String status = feed.getNoteText();
            String reason = feed.getLabelText();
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
     * feedIdx here is the adapter position and idx the feed idx; the handler updates that row,
     * removes it from MYPIN and broadcasts the scrap deletion.
     */
    private void deleteFeedScrap(int feedIdx, int idx) {
        progressDialog.show();

        ChatRoomPair item = new ChatRoomPair();
        UserManager session = new UserManager();
        item.setFirst(session.getKey(getActivity()));
        // The feed idx is sent as a string in the second slot.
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
                    // false as the last argument is passed here, unlike most handlers in this
                    // file.
                    if (accessor.handleResponse(getActivity(), response,
                            CmdParam.ResultTiming.WHEN_SUCESS, false)) {
                        ParamMap map = accessor.getResult();

                        int scrapCount = (int) map.get("scrap_count");
                        int myScrapCount = (int) map.get("my_scrap_count");

                        // The row at the position gets the new scrap count and the user's scrap
                        // state.
                        MessageDetail detail = feedAdapter.getFeed(feedIdx);
                        detail.setSequence(scrapCount);
                        detail.setLikeCount(myScrapCount);
                        feedAdapter.updateFeed(detail);

                        // MYPIN shows only scraps, so the row is removed and the stored scrap
                        // total goes down by one.
                        if (listType == ListType.MYPIN) {
                            feedAdapter.removeFeed(idx);
                            updateEmptyState();

                            if (countListener != null) {
                                feedCount--;
                                countListener.onIndexSelected(feedCount);
                            }
                        }
                        // adapter_feed_index gets the position and FEED_IDX the feed idx.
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
     * Puts page counters back to 1 and offsets and last indexes back to 0, so the next load starts
     * from the first page.
     */
    private void resetList() {
        // page and the scroll pager are left alone; refresh resets those itself.
        followPage = 1;
        popularPage = 1;
        bestPage = 1;
        followOffset = 0;
        lastBodyFeedIdx = 0;
        lastFeedIdx = 0;
    }


    // 단말기에 남아 있는 업로드 대기 피드를 목록의 position 위치에 넣는다.
    private void addUploadedFeed(ChatDetail chatDetail, int position, boolean clearFlag) {
        MessageDetail feed = buildUploadFeed(chatDetail, clearFlag);
        // A row whose stored image list cannot be read is left out.
        if (feed != null && feedAdapter != null) {
            feedAdapter.addItem(feed, position);
        }
    }


    /**
     * Resets only the footprint counters, then reloads the first footprint page.
     */
    private void resetPaging() {
        followPage = 1;
        followOffset = 0;
        requestFootPrintRefresh();
    }


    /**
     * Opens the re-feed dialog in the given mode; sticky feeds, the user's own feeds and feeds
     * already re-fed are refused.
     */
    private void reFeed(MessageDetail feed, FeedTypes.EditMode mode) {
        if (feed == null) {
            return;
        }
        if (feed.isSticky()) {
            return ;
        }
        UserManager session = new UserManager();
        String myIdx = session.getUserIdx(getContext());
        // Originals use the author idx, re-feeds the idx in downvotes, so re-feeding one's own
        // re-feed origin is refused too.
        int authorIdx = feed.getUpvotes() == 0 ? feed.getAuthorIdx() : feed.getDownvotes();

        // A missing user idx is refused the same way as one's own feed.
        if (myIdx == null || myIdx.equals(String.valueOf(authorIdx))) {
            AppUtils.showToast(getContext(), getString(norraren.app.futurepia.messenger.R.string.refeed_own_feed_not_refeed));
            return;
        }

        // 리피드 한 상태이면, 다시 리피드 할 수 없음.
        if (feed.getRating() > 0) {
            AppUtils.showToast(getContext(), getString(norraren.app.futurepia.messenger.R.string.refeed_already_refeed));
            return;
        }

        // The submit callback writes tags, text and page index into the feed, then WRITE starts a
        // new re-feed and MODIFY edits one.
        activeDialog = new ReFeedDialog(feed, mode, new ReFeedDialog.ReFeedSubmitListener() {
            @Override
            public void submit(ArrayList<String> tags, String content, int pageIndex) {
                LogUtils.logDebug("FeedListFragment", "[Alex] reFeed content = " + content);
                feed.setTags(tags);
                feed.setContent(content);
                feed.setPageIndex(pageIndex);
                // WRITE goes to showDeleteDialog, which opens the re-feed write handler.
                if (mode == FeedTypes.EditMode.WRITE) {
                    showDeleteDialog(feed);
                } else {
                    showFeedOptions(feed);
                }
            }
        });
        // Without a fragment manager the dialog is kept but not shown.
        activeDialog.setMode(mode);
        if (getFragmentManager() != null)
            activeDialog.show(getFragmentManager(), "ReFeedBottomSheetDialog");
    }


    /**
     * Deletes a scrap from a footprint broadcast and then refetches the scrap total through
     * requestMyScrapList.
     */
    private void deleteFeedScrapInFootPrint(int feedIdx, int idx, boolean mine, boolean star) {
        progressDialog.show();

        ChatRoomPair item = new ChatRoomPair();
        UserManager session = new UserManager();
        item.setFirst(session.getKey(getActivity()));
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
                        // The two counts and both flags travel on to applyScrapDelete.
                        requestMyScrapList(feedIdx, idx, scrapCount, myScrapCount, mine, star);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "deleteFeedScrapInFootPrint");
                }
            }
        });
    }


    /**
     * Blocks the selected feed's author after confirmation.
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
                if (listType == ListType.FOOT_PRINT) {
                    // FOOT_PRINT broadcasts with category2 as the user id and the author idx.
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
     * Loads a MINING page with the location, categories, sort flags and participate flag; returns
     * when detached.
     */
    public void loadMiningFeeds(FeedAdapter.LoadType loadType, boolean participate, int page) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        RankInfo request = new RankInfo();
        UserManager session = new UserManager();
        request.setGameCode(session.getKey(context));
        request.setTurn(page);
        request.setRank(10);
        request.setPlayCount(0);
        // 0,0 is sent when no location is known, as after reloadFeeds.
        request.setTotalSnac(latitude);
        request.setTotalScore(longitude);
        request.setUsers(mineCategoryList);
        // HOTSPOT sends end Y and start N; DEADLINE sends end N and start Y; anything else, null
        // included, sends N and N.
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
        // participate decides Y or N for the message field.
        request.setMessage(participate ? "Y" : "N");

        if (loadType == FeedAdapter.LoadType.UPDATE) {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
        FeedListManager accessor = new FeedListManager();
        accessor.getMineFeed(request, createMineFeedHandler(accessor, loadType));
    }


    /**
     * Loads a GROUP page; limit goes into the offset, so refresh passes 0 and load-more the last
     * feed idx.
     */
    public void loadFeedList(FeedAdapter.LoadType loadType, int limit, ChatDetail input) {
        PagedQuery request = new PagedQuery();
        UserManager session = new UserManager();
        request.setUserIdx(session.getKey(getActivity()));
        request.setGroupIdx(groupIdx);
        request.setPage(page);
        request.setLimit(10);
        // The page counter comes from the page field, which addNextPageList advances.
        request.setOffset(limit);

        FeedListManager accessor = new FeedListManager();
        accessor.getChatRoomFeed(request, createChatRoomFeedHandler(accessor, groupIdx, loadType, input));
    }


    /**
     * Scrolls smoothly only when the list has rows and is not already at the top.
     */
    public void scrollToTop() {
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            int offset = recyclerView.computeVerticalScrollOffset();
            if (offset > 0) {
                recyclerView.smoothScrollToPosition(0);
            }
        }
    }


    /**
     * Scrolls to the top first, then reloads the list.
     */
    public void refreshList() {
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            int offset = recyclerView.computeVerticalScrollOffset();
            if (offset > 0) {
                recyclerView.smoothScrollToPosition(0);
            }
        }

        refresh();
    }


    /**
     * Opens event details for event notices with a count of 0 or more; other notices are ignored.
     */
    @Override
    public void onNoticeClick(Conversation subscription) {
        if (subscription != null) {
            int idx = subscription.getCount();
            String event = subscription.getOwner();
            // The notice's owner must be event and its count is the event idx.
            if (idx >= 0 && event.equals("event")) {
                Intent intent = new Intent(getContext(), EventDetailsActivity.class);
                intent.putExtra("event_idx", idx);
                startActivityForResult(intent, 1001);
            }
        }
    }


    /**
     * Resets paging and the scroll listener for every list type, then reloads the current list.
     * FOLLOW first clears its rows and updates the location, once the adapter exists.
     */
    public void refresh() {
        // page and the pager are reset before resetList, so every loader starts at its first page.
        page = 1;
        if (endlessScrollListener != null) {
            endlessScrollListener.reset();
        }
        resetList();

        // FOLLOW clears its rows first and refreshes the location, once the adapter exists.
        if (listType == ListType.FOLLOW) {
            if (feedAdapter != null) {
                feedAdapter.resetList();
                requestFeeds();
            }
        }
        refreshCurrentList();
    }


    public String getSearchWord() {
        return feedAction;
    }


    /**
     * With a known location MINING reloads and other lists update the adapter's location; without
     * one location updates start and onLocation continues.
     */
    public void requestFeeds() {
        if (helper == null) {
            return;
        }

        // Both values must be non-zero to count as a location.
        if (latitude != 0d && longitude != 0d) {
            if (listType == ListType.MINING) {
                loadMiningFeeds(FeedAdapter.LoadType.UPDATE, isLoading, 1);
            } else {
                if (feedAdapter != null)
                    feedAdapter.updateLocation(latitude, longitude);
            }
        } else {
            // Only MINING shows the dialog, and only where permission is already granted or not
            // needed.
            if (!AppUtils.isApiAbove22() || helper.hasLocationPermissions()) {
                if (listType == ListType.MINING) {
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }

            // Updates start whether or not permission is held; the helper's failure callback
            // covers a denial.
            helper.startLocationUpdates(this);
        }
    }


    /**
     * Routes a row action to its dialog, screen or request, after a 300 ms debounce and, in GROUP,
     * only for joined members.
     */
    @Override
    public void onFeedAction(final int feedPos, final MessageDetail feed, final FeedAdapter.FeedVoteType action) {
        // A second action within 300 ms of the last accepted one is dropped.
        if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        // GROUP actions need the room from the local database and a join state of join.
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
                // The menu needs the position and feed, which its buttons read after it closes.
                lastFeedIdx2 = feedPos;
                selectedFeed = feed;

                updateMenuVisibility(feed);
                bottomSheetDialog.show();
                break;
            case VOTE:
                // eventIdx is not used by showVoteDialog.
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
                // The writer of the feed shown, at that feed: a re-feed's origin writer at the origin.
                requestUserByIdx(feed.getUpvotes() == 0 ? feed.getUserIdx() : feed.getDownvotes(), feed.getUpvotes() == 0 ? feed.getFeedIdx() : feed.getUpvotes());
                break;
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


    public void updateList(List<MessageDetail> feeds) {
        feedAdapter.setFeeds(feeds, FeedAdapter.LoadType.UPDATE);
        if (listType == ListType.SEARCH) {
            updateEmptyState();
        }
    }


    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }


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
    private static final int ACTION_FEED = 101;
    private static final int ACTION_FEED_REPORT = 110;
    private static final int ACTION_FEED_REPORT_BLOCK_ON = 111;

    private static final String EXTRA_LIST_TYPE = "list_type";


    /**
     * Opens the gallery for writing a feed with up to 10 pictures; the result comes back as
     * ACTION_FEED.
     */
    @Override
    public void onResult(FeedTypes.RewardType type, FeedTypes.EditMode mode, int groupIdx) {
        Intent action;
        if(type == FeedTypes.RewardType.DAILY){
            action = new Intent(getContext(), GalleryTabActivity.class);
        }else{
            action = new Intent(getContext(), GalleryTabActivity.class);
        }
        action.putExtra("GALLERY_NAME", getString(R.string.homepage_write_feed_all_photos));
        // GALLERY_TYPE 2 and the reward type, mode and room are passed as the gallery expects
        // them.
        action.putExtra("GALLERY_MAX_SELECT", 10);
        action.putExtra("GALLERY_TYPE", 2);
        action.putExtra("feed_type", type);
        action.putExtra("feed_mode", mode);
        action.putExtra("chat_room_idx", groupIdx);
        startActivityForResult(action, ACTION_FEED);
    }


    public void setIndexListener(IndexListener listener) {
        countListener = listener;
    }


    public void setFeedSelectListener(FeedSelectListener listener){
        authorityListener = listener;
    }


    /**
     * Applies the language setting, then handles results: a written feed, report or detail
     * results, menu tab results, or the location settings result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Context context = getContext();
        if (context == null) {
            return;
        }

        // Language is reapplied before any result is handled.
        AppUtils.applyLanguageSetting(context);
        AppUtils.refreshIfNeeded(context, requestCode);

        if (resultCode == Activity.RESULT_OK) {
            // A finished write shows the newest pending feed at the top of FOLLOW and GROUP lists.
            if(requestCode == ACTION_FEED) {
                LogUtils.logDebug(TAG, "[Eun] Write Feed Finish....");
                ChatDetail emoticon = feedDb.getLatestEmoticon();
                if(emoticon == null){
                    return;
                }
                // Other lists ignore the new pending feed.
                if(listType == ListType.FOLLOW || listType == ListType.GROUP)
                    addUploadedFeed(emoticon, 0, true);
                return;
            }
            else if(requestCode == ACTION_FEED_REPORT || requestCode == ACTION_FEED_REPORT_BLOCK_ON) {
                // Missing extras fall back to -1, null and false.
                int messageIdx = data.getIntExtra("FEED_IDX", -1);
                String userId = data.getStringExtra("foot_print_block_user_id");
                int userIdx = data.getIntExtra("foot_print_block_user_idx", -1);
                int position = data.getIntExtra("adapter_feed_index", -1);
                position = data.getIntExtra("adapter_feed_index", -1);
                boolean isBlockUser = data.getBooleanExtra("feed_is_block_user_check", false);
                boolean isDeleteFeed = data.getBooleanExtra("feed_is_delete_feed_check", false);
                boolean isDeleteFeedScrap = data.getBooleanExtra("feed_is_delete_scrap_check", false);
                boolean isInsertFeedScrap = data.getBooleanExtra("feed_is_insert_scrap_check", false);
                boolean isModifyFeed = data.getBooleanExtra("feed_is_modify_feed_check", false);
                boolean isAddRefeed = data.getBooleanExtra("feed_is_add_refeed_feed_check", false);
                MessageDetail feed = data.getParcelableExtra("feed_info");

                // A re-feed added from detail in FOOT_PRINT or MY refetches the feed and turns the
                // result into an add broadcast.
                if((listType == ListType.FOOT_PRINT || listType == ListType.MY) && isAddRefeed){
                    requestFootPrintFeedDelete(-1, messageIdx, true);
                }
                // Delete results dismiss the menu; FOOT_PRINT broadcasts the block, delete or
                // scrap removal, other lists update themselves.
                if (messageIdx != -1 && (isDeleteFeed || isDeleteFeedScrap)){
                    if (bottomSheetDialog != null)
                        bottomSheetDialog.dismiss();
                    if (listType == ListType.FOOT_PRINT){

                        // FOOT_PRINT ends after broadcasting; block wins over delete, delete over
                        // scrap removal.
                        if(isBlockUser){
                            broadcastBlockFeed(userId, userIdx);
                        }
                        else if(isDeleteFeed){
                            requestFootPrintFeedDelete(position, messageIdx, false);
                        }else if(isDeleteFeedScrap){
                            broadcastDeleteScrap(position, messageIdx, true);
                        }
                        return;
                    }
                    else {

                        if(isBlockUser){

                            // GROUP does not reload after a block.
                            if(listType != ListType.GROUP)
                                refresh();

                            // The FOLLOW list is told to reload through the feedListUpdate
                            // broadcast when this list is not FOLLOW.
                            if(listType != ListType.FOLLOW) {
                                //팔로우 목록 갱신
                                Intent actionIntent = new Intent("norraren.app.futurepia.messenger.fragment.feedListUpdate");
                                actionIntent.putExtra("feed_list_type", ListType.FOLLOW.name());
                                getActivity().sendBroadcast(actionIntent);
                            }
                        }
                        else {

                            if (isDeleteFeed) {
                                if (feedAdapter != null) {

                                    // A repeat user count of 0 removes the row and its idx;
                                    // otherwise the row's count is updated.
                                    int repeatUserCount = feedAdapter.getFeed(position).getRepeatUserCount();
                                    if(repeatUserCount == 0) {
                                        feedAdapter.removeAt(position);
                                        feedAdapter.removeFeedByIdx(messageIdx);
                                    }
                                    else{
                                        feedAdapter.updateCount(position, repeatUserCount);
                                    }

                                } else {
                                    requestFeedByIdx(messageIdx, position, false);
                                }
                            }
                            else if(isDeleteFeedScrap){

                                requestFeedByIdx(messageIdx, position, false);
                            }
                        }

                        // refreshListener hears about every non-FOOT_PRINT delete or block result.
                        if(refreshListener != null)
                            refreshListener.onDone();
                    }
                } else {
                    // Non-delete results with a feed idx update the row; without an idx nothing
                    // happens.
                    if (messageIdx != -1){
                        if (bottomSheetDialog != null)
                            bottomSheetDialog.dismiss();
                        if (listType == ListType.FOOT_PRINT){
                            if(isBlockUser){
                                broadcastBlockFeed(userId, userIdx);
                            }
                            else if(isInsertFeedScrap){
                                sendInsertScrapBroadcast(position, messageIdx, true);
                            }
                            else if(isModifyFeed){
                                sendModifyFeedBroadcast(messageIdx);
                            }
                            return;
                        }
                        else {

                            // A block reloads the whole list and ends here.
                            if(isBlockUser){
                                refresh();
                                return;
                            }
                            else if (isModifyFeed) {
                                // A returned feed replaces the row; without one the feed is
                                // refetched at that position.
                                if (feed != null && feedAdapter != null) {
                                    feedAdapter.replaceFeed(feed, true);
                                    feedAdapter.refreshFeedInfo(feed);
                                    sendUpdateFeedBroadcast(feed);
                                } else {
                                    requestFeedByIdx(messageIdx, position, false);
                                }
                                if(refreshListener != null)
                                    refreshListener.onDone();
                            }
                            else {

                                if(feed != null && feedAdapter != null)
                                    feedAdapter.replaceFeed(feed, true);
                            }


                        }
                    } else {
                        return;
                    }
                }
            }
            else if(requestCode == 113){
                // Results from the like and comment tab screen.
                int messageIdx = data.getIntExtra("FEED_IDX", -1);
                int position = data.getIntExtra("adapter_feed_index", -1);
                boolean isModifyFeed = data.getBooleanExtra("feed_is_modify_feed_check", false);
                boolean isAddRefeed = data.getBooleanExtra("feed_is_add_refeed_feed_check", false);
                MessageDetail feed = data.getParcelableExtra("feed_info");

                // Same re-feed handling as the report branch.
                if((listType == ListType.FOOT_PRINT || listType == ListType.MY) && isAddRefeed){
                    requestFootPrintFeedDelete(-1, messageIdx, true);
                }

                // A re-feed added from the tab screen reloads the list from the top.
                if(isAddRefeed){
                    refreshList();
                    return;
                }else if(isModifyFeed){

                    if(listType == ListType.FOOT_PRINT){
                        sendModifyFeedBroadcast(messageIdx);
                        return;
                    }
                    else if(feed == null){
                        //FEED INFO 정보가 없으면 GET 요청
                        requestFeedByIdx(messageIdx, position, false);
                        if(refreshListener != null)
                            refreshListener.onDone();
                        return;
                    }else{
                        feedAdapter.replaceFeed(feed, true);
                        sendUpdateFeedBroadcast(feed);
                    }

                }else{
                    return;
                }
            }

            else {
                return;
            }

            // Reached after the report and tab branches that did not return.
            updateEmptyState();

        }
        else if(requestCode == 20001 && helper != null){
            // Returning from location settings restarts location updates, with the dialog for
            // MINING.
            if(listType == ListType.MINING){
                if(progressDialog != null && !progressDialog.isShowing())
                    progressDialog.show();
            }

            helper.startLocationUpdates(this);
        }
    }


    /**
     * The activity is kept for use before views exist and cleared in onDestroy.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is an Activity, which Fragment hosting provides.
        activity = (Activity) context;
    }


    /**
     * Reads the arguments for the list type, builds the dialog, database, location helper and feed
     * menu; a missing list type returns before any of them are built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null){
            // list_type is the key every factory method uses.
            listType = (ListType) getArguments().getSerializable(EXTRA_LIST_TYPE);

            if (listType == null) {
                return;
            }

            switch (listType) {
                case GROUP:
                    // GROUP loads the user's authority and the room from the local database.
                    groupIdx = getArguments().getInt("group_id");
                    loadUserAuthority(groupIdx);
                    groupInfo = loadChatRoomFromDb(groupIdx);
                    // use_refeed defaults to -1 when missing.
                    feedPosition = getArguments().getInt("use_refeed", -1);
                    break;

                case MY:
                    // MY always shows the signed-in user's feeds.
                    userIdx = Integer.valueOf(new UserManager().getUserIdx(getActivity()));
                    break;
                case SEARCH_FEED:
                    searchKeyword = getArguments().getString("keyword");
                    isMainFeedSearch = getArguments().getBoolean("is_mine_feed");
                    break;
                case FOOT_PRINT_USER_FEED:
                    userIdx = getArguments().getInt("user_idx");
                    break;
                case FOOT_PRINT:
                case FOOT_PRINT_PRIVATE:
                    userIdx = getArguments().getInt("user_idx");
                    // A selected feed makes FOOT_PRINT load that feed first and shape the list
                    // around it.
                    selectedFeedIdx = getArguments().getInt("profie_ui_selected_feed_idx", -1);
                    feedTypeFilter = getArguments().getInt("profie_ui_selected_feed_type", -1);
                    keyword = getArguments().getString("user_id");
                    lastVisiblePos = getArguments().getInt("profie_ui_unique_id", -1);
                    break;
                case MINING:
                    latitude = getArguments().getDouble("latitude");
                    longitude = getArguments().getDouble("longitude");
                    mineFilterType = (FeedTypes.FeedSort) getArguments().getSerializable("mine_filter_type");
                    mineCategoryList = getArguments().getStringArrayList("mine_category_list");
                    // participate is stored in isLoading and later sent as the participate flag.
                    isLoading = getArguments().getBoolean("participate");
                    break;
            }
        }

        // Created here because the loaders may show it before the view exists.
        progressDialog = new LoadingDialog(getActivity());
        feedDb = DatabaseService.getInstance(getActivity());
        // Failure and cancel both reload MINING without location or stop the refresh spinner
        // elsewhere.
        helper = new LocationHelper2(this);
        helper.setFailureCallback(new LocationHelper2.FailureCallback() {
            @Override
            public void onFailure() {
                if (listType == ListType.MINING) {
                    reloadFeeds();
                } else if (feedAdapter != null) {
                    feedAdapter.setRefreshing(false);
                }
            }
        });
        helper.setCancelCallback(new LocationHelper2.CancelCallback() {
            @Override
            public void onCancel() {
                if (listType == ListType.MINING) {
                    reloadFeeds();
                } else if (feedAdapter != null) {
                    feedAdapter.setRefreshing(false);
                }
            }
        });
        // The menu sheet is built once here; onFeedAction only shows it.
        showFeedMenu();
    }


    /**
     * Inflates the list, finds the placeholders, builds the adapter, adds footprint callbacks for
     * FOOT_PRINT, starts the first load and registers the receiver for the list type.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_feed_list, container, false);
        recyclerView = contentView.findViewById(R.id.feedList);
        headerView = contentView.findViewById(R.id.notFoundSearch);
        footerView2 = contentView.findViewById(R.id.notFoundGroup);
        emptyView = contentView.findViewById(R.id.noData);
        loadingView = contentView.findViewById(R.id.layout_follow_no_data);
        initRecyclerView();

        // Only FOOT_PRINT gets delete, text-edit, more-rows and keyword callbacks.
        if(listType == ListType.FOOT_PRINT){
            feedAdapter.setFootprintDeleteListener(new FeedAdapter.FootprintDeleteListener() {
                @Override
                public void onDelete(int footprintPosition, MessageDetail footprintItem, boolean isBlockUser) {

                    ConfirmDialog dialog = new ConfirmDialog(getActivity(), R.string.mypage_myprofile_footprint_delete_confirm_msg, ConfirmDialog.Visibility.GONE, null, new ConfirmDialog.RightClickListener() {
                        @Override
                        public void onRightClick() {

                            // Today's date is passed so the delete handler can tell whether
                            // today's footprint was removed.
                            deleteFootPrint(footprintPosition, footprintItem, isBlockUser, AppUtils.formatDateDash(System.currentTimeMillis()));
                        }
                    });
                    dialog.setButtonBackgrounds(null, getActivity().getResources().getDrawable(R.drawable.btn_common_warning_bg));
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });

            feedAdapter.setFootprintProfileListener(new FeedAdapter.FootprintProfileListener() {
                @Override
                public void onProfileEdit(MessageDetail footprintItem) {

                    InputDialog dialog = new InputDialog(getActivity(),
                            R.string.user_profile_input_title_msg,
                            R.string.mypage_friend_profile_input,
                            new InputDialog.CancelListener() {
                                @Override
                                public void onCancel() {

                                    sendHideKeyboardBroadcast();
                                }
                            },
                            new InputDialog.InputListener() {
                                @Override
                                public void onInput(String profile) {

                                    // Blank input shows a toast and reopens the prompt through
                                    // promptForInput.
                                    if (profile.trim().isEmpty()){
                                        AppUtils.showToast(getActivity().getApplicationContext(), getString(R.string.user_profile_empty_input_err_msg));
                                        promptForInput(footprintItem);
                                    }else {
                                        requestFeedMark(footprintItem, profile);
                                    }
                                }
                            }
                    );
                    // The dialog starts with the current nickname, the cursor at its end.
                    dialog.setInputText(footprintItem.getNickname());
                    dialog.focusInputEnd();
                    dialog.setHideKeyboard(true);
                    dialog.show();
                }
            });

            feedAdapter.setFeedBodyTypeListener(new FeedAdapter.FeedBodyTypeListener() {
                @Override
                public void onBodyType(FeedAdapter.FeedBodyType type) {

                    // A FOOTPRINT body type asks for the next footprint page.
                    if(type.ordinal() == FeedAdapter.FeedBodyType.FOOTPRINT.ordinal()){
                        requestFeedPage(FeedAdapter.LoadType.ADD);
                    }
                }
            });

            feedAdapter.setKeywordListener(new FeedAdapter.KeywordListener() {
                @Override
                public void onKeyword(String keyword) {

                    // The keyword is sent as a user idx to open that profile.
                    loadFeedsByKeyword(String.valueOf(keyword));
                }
            });
        }
        // MINING waits for a location before loading; other lists load at once.
        if(listType == ListType.MINING)
            requestFeeds();
        else
            refreshCurrentList();
        // The pager is added after the first load was started.
        setupScrollListener();

        // Ranked, GROUP and POP lists get the feed-list receiver; footprint, MYPIN and MY lists
        // get the footprint receiver.
        if(isRankedType() || listType == ListType.GROUP || listType == ListType.POP){
            registerFeedReceivers();
        }
        else if(listType == ListType.FOOT_PRINT || listType == ListType.FOOT_PRINT_PRIVATE || listType == ListType.MYPIN){
            registerFootprintReceiver();
        }
        else if(listType == ListType.MY){
            registerFootprintReceiver();
        }
        return contentView;
    }


    /**
     * Clears view and activity references and releases the adapter; receivers left by
     * onDestroyView are null by now.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        contentView = null;
        activity = null;

        // The receivers are still registered only if onDestroyView did not run first.
        if(getActivity() != null){
            if(feedListUpdateReceiver != null){
                getActivity().unregisterReceiver(feedListUpdateReceiver);
            }
        }

        if(getActivity() != null) {
            if (footprintReceiver != null) {
                getActivity().unregisterReceiver(footprintReceiver);
            }
        }

        // The adapter is released and cleared so later callbacks skip it.
        if(feedAdapter != null){
            feedAdapter.release();
            feedAdapter = null;
        }

        if(helper != null){
            helper = null;
        }
    }


    /**
     * Receivers are unregistered and nulled so onDestroy does not unregister them a second time.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Receivers are registered again in onCreateView when the view is recreated.
        if (getActivity() != null) {
            if (feedListUpdateReceiver != null) {
                getActivity().unregisterReceiver(feedListUpdateReceiver);
                feedListUpdateReceiver = null;
            }
            if (footprintReceiver != null) {
                getActivity().unregisterReceiver(footprintReceiver);
                footprintReceiver = null;
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Handles the location permission answer: granted continues through requestFeeds, denied
     * reloads MINING without location or stops the refresh spinner.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 10001 is the request code this fragment checks for the location permission.
        if (requestCode == 10001) {
            if (helper.hasLocationPermissions()) {
                // We have permission, proceed with location fetching
                requestFeeds();
            } else {
                // Permission denied
                if(listType == ListType.MINING){
                    reloadFeeds();
                }
                else{
                    if(feedAdapter != null)
                        feedAdapter.setRefreshing(false);
                }
            }
        }
    }


    /**
     * Runs a FOLLOW reload that a broadcast deferred, and refreshes ranked lists once when
     * Prefs.muted is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logInfo(TAG, "## onResume");

        // The flag is cleared after the reload so it runs once.
        if(followFeedRefresh && listType == ListType.FOLLOW){
            refreshList();
            followFeedRefresh = false;
        }

        // The muted flag is cleared only when the adapter exists to refresh.
        if(Prefs.muted && isRankedType()){
            if(feedAdapter != null){
                feedAdapter.refreshAll();
                Prefs.muted = false;
            }
        }

    }


    /**
     * Passed to the adapter if it exists and kept for an adapter built later.
     */
    public void setUseRefeed(int useRefeedPosition){
        LogUtils.logInfo(TAG, "## setUseRefeed useRefeed : " + useRefeedPosition);

        if(feedAdapter != null){
            feedAdapter.setUseRefeed(useRefeedPosition);
        }
        feedPosition = useRefeedPosition;
    }


    /**
     * Changing it after load only affects later requests and broadcast matching.
     */
    public void setUserIdx(int userIdx){

        this.userIdx = userIdx;
    }


    /**
     * MINING reloads its first page at the new location; other lists update the adapter's
     * location.
     */
    @Override
    public void onLocation(double latitude, double longitude) {

        // 앱에서 새 위치를 받으면 이 메소드가 호출됨.
        this.latitude = latitude;
        this.longitude = longitude;
        if(listType == ListType.MINING) {
            loadMiningFeeds(FeedAdapter.LoadType.UPDATE, isLoading, 1);
        }else{
            if(feedAdapter != null){
                feedAdapter.updateLocation(latitude, longitude);
            }
        }
    }


    public double getLatitude2(){
        return latitude;
    }


    public String getListTypeName(){
        return listType.name();
    }


    /**
     * Asks the adapter to rebind every row currently on screen.
     */
    public void refreshVisibleRows() {
        LogUtils.logInfo(TAG, "## refreshVisibleRows" );
        if (layoutManager == null) return;

        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();

        // Positions run from the first to the last visible row inclusive; a -1 from an empty list
        // skips the loop.
        for (int i = first; i <= last; i++) {
            if(feedAdapter != null)
                feedAdapter.notifyItemChanged(i);
        }
    }

}
