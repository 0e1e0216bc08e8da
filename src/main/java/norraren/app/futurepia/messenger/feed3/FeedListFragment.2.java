package norraren.app.futurepia.messenger.feed3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.adapter.FeedAdapter.FeedBodyType;
import norraren.app.futurepia.messenger.adapter.FeedAdapter.FeedVoteType;
import norraren.app.futurepia.messenger.adapter.FeedAdapter.LoadType;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomDetailFull;
import norraren.app.futurepia.messenger.feed.info.MemberRole;
import norraren.app.futurepia.messenger.feed.list.FeedListManager;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.dto2.ChatDetail;
import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LocationHelper2;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * 이 Fragment 는 일반적인 Feed 페이지를 표시하는 것 뿐만 아니라, 여러 그룹 뿐만 아니라, FootPrint Fragment 에서도 사용되고 있습니다.
 * 이와 같은 상황에서는 상황에 따라서 서버의 API 요청을 다르게 처리할 필요가 있습니다.
 */
public class FeedListFragment extends Fragment
        implements FeedAdapter.FeedClickListener, FeedAdapter.FeedLoadListener,
        OnDialogResultListener, LocationHelper2.LocationListener2 {
    private final static String TAG = "FeedListFragment";

    public interface RefreshListener {
        void onDone();
    }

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
        UPLOAD, RECOMMEND_FRIEND, FEED, BEST, BEST_DEADLINE,
        MINING, FORK, GAME
    }

    /**
     * Feed List를 구분합니다.
     */
    public static enum ListType {
        FOLLOW, POPULAR, RECOMMEND, BEST, MAIN, GROUP, POP, MINING,
        MY, MYPIN, SEARCH, SEARCH_FEED, FOOT_PRINT, FOOT_PRINT_PRIVATE, FOOT_PRINT_USER_FEED, EXHIBIT_CATEGORY
    }

    private RecyclerView recyclerView = null;
    private View headerView = null;
    private View footerView2 = null;
    private View emptyView = null;
    private View loadingView = null;
    private FeedAdapter feedAdapter = null;
    private LoadingDialog progressDialog = null;
    private InfoDialog confirmDialog = null;
    private ConfirmDialog confirmDialog2 = null;

    private ChatRoomDetails groupInfo;
    private int groupIdx = 0;
    private String searchKeyword = null;
    /**
     * Starts at -1, the same value as the missing-extra default used by the receiver.
     */
    private int userIdx = -1;
    private EndlessScrollListener endlessScrollListener;
    /**
     * Lists start as FOLLOW until a type is assigned.
     */
    private ListType listType = ListType.FOLLOW;
    /**
     * Page counters start at 1 and offsets and last indexes at 0; the written broadcast resets all
     * of them together.
     */
    private int page = 1;
    private int popularPage = 1;
    private int bestPage = 1;
    private int followOffset = 0;
    private int lastBodyFeedIdx = 0;
    private int lastFeedIdx = 0;
    private RefreshListener refreshListener;
    private DatabaseService feedDb = null;
    private IndexListener countListener = null;
    private View bottomView = null;
    private ArrayList<String> mineCategoryList;
    private View blockButton = null;
    private View extraView = null;
    private LocationHelper2 helper;
    /**
     * Starts at -1 until a visible position is recorded; the report and hide broadcasts compare it
     * with the sender's id.
     */
    private int lastVisiblePos = -1;
    private BroadcastReceiver footprintReceiver = null;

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
                // The receiver acts only while this list shows FOOT_PRINT, MYPIN or MY; broadcasts
                // reaching any other list type are dropped. Some cases below narrow this further
                // with their own listType checks.
                if (listType == ListType.FOOT_PRINT
                        || listType == ListType.MYPIN
                        || listType == ListType.MY) {

                    // A broadcast without an action cannot be routed, so it is logged and ignored.
                    final String action = intent.getAction();
                    if (action == null) {
                        LogUtils.logDebug(TAG, "action of foot print is null");
                        return;
                    }

                    // All extras are read before the switch with -1 or null defaults; each case
                    // uses only the ones it needs.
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
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.written":
                            // This local shadows the field, so the field is read as
                            // FeedListFragment.this.userIdx. Both default to -1, so an intent
                            // without the owner extra still matches a fragment whose userIdx was
                            // never set.
                            int userIdx = intent.getIntExtra("foot_print_owner_idx", -1);
                            if (userIdx == FeedListFragment.this.userIdx) {
                                // Every paging counter and the scroll listener are reset before
                                // refreshing. Otherwise the next scroll load would continue from
                                // the old page or offset and skip or repeat items.
                                page = 1;
                                popularPage = 1;
                                bestPage = 1;
                                followOffset = 0;
                                lastBodyFeedIdx = 0;
                                lastFeedIdx = 0;

                                if (endlessScrollListener != null) {
                                    endlessScrollListener.reset();
                                }

                                refreshCurrentList();
                            }
                            break;
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.feedorpindeletefromdetail":
                            // 피드나 핀이 지워졌을 때 (디테일에서 메뉴를 눌러서 피드를 지웠을 때)
                            if (feedAdapter.hasFeedIdx(feedIdx) && new UserManager().getUserIdx(context).equals(String.valueOf(FeedListFragment.this.userIdx))) {
                                loadFeedsByIdx(FeedListFragment.this.userIdx, feedIdx, -1, true, false);
                            } else if (new UserManager().getUserIdx(context).equals(String.valueOf(FeedListFragment.this.userIdx))) {
                                loadFeedsByIdx(FeedListFragment.this.userIdx, feedIdx, -1, true, true);
                            }
                            break;
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.feedorpindelete":
                            // This is the same ownership check as the detail case. The one
                            // difference is the fourth argument when the feed is present: false
                            // here, true when the delete came from the detail screen.
                            if (feedAdapter.hasFeedIdx(feedIdx) && new UserManager().getUserIdx(context).equals(String.valueOf(FeedListFragment.this.userIdx))) {
                                loadFeedsByIdx(FeedListFragment.this.userIdx, feedIdx, -1, false, false);
                            } else if (new UserManager().getUserIdx(context).equals(String.valueOf(FeedListFragment.this.userIdx))) {
                                loadFeedsByIdx(FeedListFragment.this.userIdx, feedIdx, -1, true, true);
                            }
                            break;
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.insertscrap":
                            // someone insert the scrap
                            requestFeedByIdxForScrap(feedIdx, fragmentIdx, isFromDetail, true);
                            break;
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.deletescrap":
                            // someone delete the scrap
                            requestFeedByIdxForScrap(feedIdx, fragmentIdx, isFromDetail, false);
                            break;
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.modifyfeed":
                            // someone modify the feed
                            requestFeedByIdx(feedIdx, -1, false);
                            break;
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.blockfeed":
                            // 다른 유저가 받을 때
                            if (!new UserManager().getUserIdx(context).equals(String.valueOf(FeedListFragment.this.userIdx))
                                    && fragmentIdx == FeedListFragment.this.userIdx) {
                                blockUserInFootPrint(blockUserIdx);
                            }
                            break;
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.addrefeed":
                            if (listType == ListType.FOOT_PRINT || listType == ListType.MY) {
                                // The owner reloads with the last flag false. Other viewers reload
                                // with it true, and only in the fragment the sender targeted.
                                if (new UserManager().getUserIdx(context).equals(String.valueOf(FeedListFragment.this.userIdx))) {
                                    loadFeedsByUser(FeedListFragment.this.userIdx, feedIdx, isFromDetail, false);
                                } else {
                                    if (fragmentIdx == FeedListFragment.this.userIdx) {
                                        loadFeedsByUser(FeedListFragment.this.userIdx, feedIdx, isFromDetail, true);
                                    }
                                }
                            }
                            break;
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.reportfeed":
                            // Besides the target fragment, the sender's unique id must equal
                            // lastVisiblePos. Both default to -1, so an intent without that extra
                            // matches a fragment that has not recorded a position yet.
                            if (listType == ListType.FOOT_PRINT && fragmentIdx == FeedListFragment.this.userIdx
                                    && adapterHolderAdapterPosition == lastVisiblePos) {
                                requestFeedList();
                            }
                            break;
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.invisibleuserfeed":
                            // This uses the same targeting rule as the report case, so only one
                            // fragment opens the block confirmation.
                            if (listType == ListType.FOOT_PRINT && fragmentIdx == FeedListFragment.this.userIdx
                                    && adapterHolderAdapterPosition == lastVisiblePos) {
                                confirmBlockUser(invisibleUserNickname, invisibleUserIdx, invisibleUserId);
                            }
                            break;
                        case "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.refreshfootprintlist":
                            if (listType == ListType.FOOT_PRINT && fragmentIdx == FeedListFragment.this.userIdx) {
                                resetPaging();
                            }
                            break;
                        case "norraren.app.futurepia.messenger.fragment.update.feed":
                            MessageDetail feed = intent.getParcelableExtra("feed_info");
                            String feedListType = intent.getStringExtra("feed_list_type");
                            // A null feed, adapter or list type skips the update. The sender's own
                            // list, whose name equals this listType, is also skipped.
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
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The receiver is
        // registered on the hosting activity, not on the fragment.
        ContextCompat.registerReceiver(getActivity(), footprintReceiver, footPrintWrittenFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void confirmFeedVote(int feedIdx, MessageDetail feed, FeedVoteType feedVoteType) {
        String message = listType == ListType.GROUP ?
                getString(R.string.homepage_group_feed_up_confirm) :
                getString(R.string.homepage_feed_up_confirm);
        int weight = 0;        // up 추천인수
        // The participation count comes from getWeight when the feed has upvotes and from
        // getCommentCount otherwise. Outside GROUP, any value above 0 shows the already-joined
        // toast and no dialog.
        if (feed.getUpvotes() > 0) {
            weight = feed.getWeight();
        } else {
            weight = feed.getCommentCount();
        }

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
                        // FOOT_PRINT lists vote through sendVote; every other list goes through
                        // requestFeedVote.
                        if (listType == ListType.FOOT_PRINT) {
                            sendVote(feedIdx, false, feed, feedVoteType);
                        } else {
                            requestFeedVote(feedIdx, feed, feedVoteType);
                        }
                    }
                });
        confirmDialog2.show();
    }

    private HttpRequest.ResponseListener createMineFeedHandler(
            FeedListManager requestManager, LoadType loadType) {
        HttpRequest.ResponseListener handler = new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                // The progress dialog is dismissed before parsing, so it also closes when the
                // response fails or throws.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    CmdParam param = requestManager.getCurrentRequest();
                    if (param.handleResponse(getActivity(), result, CmdParam.AlertMode.WHEN_SUCESS, true)) {
                        ArrayList<MessageDetail> feedList = AppUtils.castList(param.getResult().getList("feed_list"), MessageDetail.class);
                        // A missing feed_list only refreshes the empty state. The adapter is
                        // untouched and countListener is not notified.
                        if (feedList == null) {
                            updateEmptyState();
                            return;
                        }
                        feedAdapter.addFeeds(feedList, loadType);

                        // This runs only on UPDATE and only when the list already shows children.
                        if (loadType == LoadType.UPDATE) {
                            if (recyclerView != null && recyclerView.getChildCount() > 0) {
                                recyclerView.l1(0);
                            }
                        }

                        if (countListener != null) {
                            // The listener receives the adapter's total item count after the
                            // append, not the size of this page.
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
        final UserManager userDetailManager = new UserManager();
        UserDetail mine = userDetailManager.loadUserInfo(getActivity());
        MessageDetail feed = new MessageDetail();
        feed.setUserId(userDetailManager.loadUserInfo(getActivity()).getUserId());
        String title = AppUtils.unescapeHtml(chatDetail.getPhone());
        if (title != null) {
            feed.setSubject(title);
        }
        // Long.valueOf throws NumberFormatException on a non-numeric name, and this is not caught
        // here.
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
            // A null job leaves the tags unset rather than empty.
            if (chatDetail.getJob() != null) {
                JSONArray tagArray = new JSONArray(chatDetail.getJob());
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
            // Integer.valueOf requires the stored user idx to be numeric text.
            feed.setFeedUserIdx(Integer.valueOf(userDetailManager.getUserIdx(getContext())));
            feed.setChatId(chatDetail.getChatId());
            // upload 된 feed 는 depth 를 0 또는 -1 로 설정
            feed.setDepth(clearFlag ? 0 : -1);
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
    private HttpRequest.ResponseListener createChatRoomFeedHandler(
            FeedListManager requestManager, int groupIdx, LoadType loadType, ChatDetail uploadFeed) {

        HttpRequest.ResponseListener handler = new HttpRequest.ResponseListener() {
            /**
             * feed_list를 받습니다.
             */
            @Override
            public void onResponse(JSONObject result) {
                // The dialog is dismissed first so it closes whatever the outcome.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    CmdParam param = requestManager.getCurrentRequest();
                    if (param.handleResponse(getActivity(), result, CmdParam.AlertMode.WHEN_SUCESS, true)) {
                        ArrayList<MessageDetail> feedList = AppUtils.castList(param.getResult().getList("feed_list"), MessageDetail.class);
                        if (feedList == null) {
                            updateEmptyState();
                            return;
                        }
                        feedAdapter.addFeeds(feedList, loadType);

                        if (countListener != null) {
                            // The count is reported before pending local uploads are added, so it
                            // does not include them.
                            countListener.onIndexSelected(feedAdapter.getItemCount());
                        }
                        // Only an UPDATE load of a GROUP list appends the uploads still waiting in
                        // the local DB for this group.
                        if (loadType == LoadType.UPDATE) {
                            if (listType == ListType.GROUP) {
                                // 단말기에서 그룹 업로드 대기 중
                                List<ChatDetail> chatList = feedDb.getEmoticonsByIdx(groupIdx);
                                for (int idx = 0; idx < chatList.size(); idx++) {
                                    // A pending row with roomId 0 is added with clearFlag true,
                                    // giving depth 0; any other roomId gives depth -1.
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


    private MessageDetail createMoreFeedItem(FeedBodyType feedBodyType) {
        MessageDetail moreFeedItem = new MessageDetail();
        // The placeholder has chatId -1 and body type MORE. The list it expands is carried in
        // sendMode.
        moreFeedItem.setChatId(-1);
        moreFeedItem.setAudience(FeedBodyType.MORE);
        moreFeedItem.setSendMode(feedBodyType);
        return moreFeedItem;
    }

    private void requestFeedVote(int feedIdx, MessageDetail feed, FeedVoteType feedVoteType) {
        // progressDialog must be set before this is called, since show is invoked without a null
        // check.
        progressDialog.show();

        ChatRoomDetailFull feedDetail = new ChatRoomDetailFull();

        // The request type stays UP unless the vote is DOWN, so any other vote type is sent with
        // the UP type and no owner value.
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
        feedDetail.setStatus(userDetailManager.isUserTelCountryIsKorea(getActivity()));
        // The feed's upvotes are sent when nonzero; otherwise its id is sent. For example, upvotes
        // 0 and id 57 send 57.
        feedDetail.setLevel(feed.getUpvotes() == 0 ? feed.getId() : feed.getUpvotes());
        // GROUP lists send the group idx as text, for example "12". All other lists send "0".
        feedDetail.setTitle(listType == ListType.GROUP ? String.valueOf(groupIdx) : "0");
        feedDetail.setSubtitle(userDetailManager.getPwCrypto(getActivity()));

        FeedManager feedManager = new FeedManager();
        feedManager.updateFeedUpDown(feedDetail, buildUpdateCounterHandler(feedManager, requestType, feedIdx));
    }

    private ChatRoomDetails loadChatRoomFromDb(int groupIdx) {
        // Non-positive group idx values return null without touching the database. A missing room
        // row also gives null.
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
        // The request asks for the group's feeds with status 10 and authority 0. It goes through
        // the scrap-list handler and endpoint.
        MemberRole payload = new MemberRole();
        UserManager userDetailManager = new UserManager();

        payload.setName(userDetailManager.isUserTelCountryIsKorea(getActivity()));
        payload.setLevel(groupIdx);
        payload.setStatus(10);
        payload.setAuthority(0);
        FeedManager feedManager = new FeedManager();
        HttpRequest.ResponseListener handler = createMyFeedScrapListHandler(feedManager, loadType);
        feedManager.getMyFeedScrap(payload, handler);
    }
}
