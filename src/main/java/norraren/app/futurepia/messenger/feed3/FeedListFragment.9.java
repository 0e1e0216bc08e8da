package norraren.app.futurepia.messenger.feed3;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdParam.ResultTiming;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.api.feed.request.FeedDeleteRequest;
import norraren.app.futurepia.messenger.feed.list.FeedListManager;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatTimestamps;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.InputDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.dialog.ReFeedDialog;
import norraren.app.futurepia.messenger.feed.handler.BettingFeedHandler;
import norraren.app.futurepia.messenger.feed.handler.ReFeedHandler;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.dto2.ChatDetail;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.chatroom2.ReceiptNotificationSettings;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LocationHelper2;
import norraren.app.futurepia.messenger.util.LogUtils;

public class FeedListFragment extends Fragment
        implements FeedAdapter.FeedClickListener,
        FeedAdapter.FeedLoadListener,
        OnDialogResultListener, LocationHelper2.LocationListener2 {
    private RefreshListener refreshListener;
    private ReFeedDialog activeDialog;
    private LocationHelper2 helper;
    private ReceiptNotificationSettings feedBundle;
    private double latitude;
    private ChatRoomDetails groupInfo;
    private boolean isLoading;

    private RecyclerView recyclerView = null;
    private View headerView = null;
    private View footerView2 = null;
    private View emptyView = null;
    private View loadingView = null;

    private FeedAdapter feedAdapter = null;
    private LoadingDialog progressDialog = null;
    private InfoDialog confirmDialog = null;
    private ConfirmDialog confirmDialog2 = null;

    private int groupIdx = 0;
    /**
     * -1 until set. It is compared with a feed idx to choose the register or unregister notice
     * label.
     */
    private int chatRoomNoticeIdx = -1;
    private String feedAction = null;

    private int userIdx = -1;

    private ListType listType = ListType.FOLLOW;

    //페이지 정보
    private int page = 1;

    //발자국 페이지 정보
    private int followPage = 1;
    private int followOffset = 0;

    private DatabaseService feedDb = null;
    private IndexListener countListener = null;

    private com.google.android.material.bottomsheet.a reportSheet = null;
    private View topView = null;
    private View moreButton = null;
    private View cancelButton = null;
    private View chatRoomNoticeButton = null;
    private View chatRoomPrivateButton = null;

    //액션을 위한 임시변수
    private int lastFeedIdx2 = -1;
    private MessageDetail selectedFeed = null;
    private LinearLayoutManager layoutManager = null;
    /**
     * Also serves as the post count for the MY list, decremented after each successful delete.
     */
    private int lastScrollY = 0;

    public interface RefreshListener {
        void onDone();
    }

    public interface FeedSelectListener {
        void onFeedPicked(ReceiptNotificationSettings receiptNotificationSettings);
    }

    /**
     * Receives the number of posts shown in the list after loads and deletes.
     */
    public interface IndexListener {
        /**
         * 해당 리스트에 몇개의 포스트가 보여지는지 알려준다.
         */
        void onIndexSelected(int index);
    }

    /**
     * 피드 정렬 방식.
     */
    public enum FeedCategory {
        FOLLOW,
        /**
         * 마이닝
         */
        MINING
    }

    public enum FeedType {
        UPLOAD, RECOMMEND_FRIEND, FEED , BEST, BEST_DEADLINE, MINING, FORK, GAME
    }

    public enum ListType {
        /**
         * 팔로우
         */
        FOLLOW,
        POPULAR,
        RECOMMEND,
        BEST,
        /**
         * 메인
         */
        MAIN,

        /**
         * 채팅방 그룹홈
         */
        GROUP,
        POP,
        /**
         * 마이닝
         */
        MINING,
        MY,
        MYPIN,
        /**
         * 검색
         */
        SEARCH,
        /**
         * 검색 피드
         */
        SEARCH_FEED,
        FOOT_PRINT,
        FOOT_PRINT_PRIVATE,
        FOOT_PRINT_USER_FEED,
        EXHIBIT_CATEGORY;
    }

    /**
     * A null feed opens no dialog and does not show the progress dialog.
     */
    private void showFeedOptions(final MessageDetail feedInfo) {
        if (feedInfo == null) {
            return;
        }

        ReFeedHandler handler = new ReFeedHandler(getActivity(), new ReFeedHandler.ReFeedListener() {
            @Override
            public void onReFeedDone(int feedIdx, int cIdx, String search) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if(FeedListFragment.this.activeDialog != null) {
                    FeedListFragment.this.activeDialog.release();
                    FeedListFragment.this.activeDialog = null;
                }

                // After a re-feed on FOOT_PRINT, the change is only broadcast. Other lists reload
                // the edited feed by idx at position lastFeedIdx2.
                if(listType == ListType.FOOT_PRINT){
                    broadcastAddFeed(feedIdx, FeedListFragment.this.userIdx, false);
                    sendModifyFeedBroadcast(cIdx);
                }else{
                    if (FeedListFragment.this.feedAdapter != null) {
                        requestFeedByIdx(feedIdx, FeedListFragment.this.lastFeedIdx2, false);
                    }
                }
            }
        });
        // The progress dialog shows before the modify dialog opens and is dismissed in
        // onReFeedDone.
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
        final Context context = getActivity();
        int betCoin = feed.getBetCoin();
        // Accepted bets are 100 to 10000 inclusive. 99 is rejected as too low and 10001 as too
        // high, before any confirmation is shown.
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
                requestBet(feed, position);
            }
        });
        confirmDialog2.show();
    }

    private void addNextPageList(ListType listType, int userIdx, int feedIdx) {
        // For GROUP, the page only advances while the user has joined, so a non-member keeps page
        // 1 and no request is made. Every other list type advances the page first, even types with
        // no case below.
        if (listType == ListType.GROUP) {
            if(groupInfo!=null&&groupInfo.getSenderKind()==FeedTypes.JoinState.join){
                page++;
            }
        } else {
            page++;
        }
        LogUtils.logInfo("FeedListFragment", "[PMJ] addNextPageList "+page+", listType "+listType.name());
        switch (listType) {
            case FOLLOW:
                requestFeedList2(FeedAdapter.LoadType.ADD, userIdx, feedIdx);
                break;
            case POPULAR:
                requestFeedList(FeedAdapter.LoadType.ADD, userIdx, feedIdx);
                break;
            case MY:
                // MY always passes 0 as the user idx.
                loadUserFeeds(FeedAdapter.LoadType.ADD, 0, feedIdx);
                break;
            case MINING:
                loadMiningFeeds(FeedAdapter.LoadType.ADD, isLoading, userIdx);
                break;
            case BEST:
                requestTodaysFeedList(FeedAdapter.LoadType.ADD, userIdx);
                break;
            case FOOT_PRINT:
                // FOOT_PRINT uses the fragment's own userIdx field, not the userIdx argument.
                requestFeeds(FeedAdapter.LoadType.ADD, this.userIdx,null);
                break;
            case GROUP:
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
                        // A missing "top" key throws on unboxing. The catch below logs it, the
                        // adapter is not updated, and the finally block still refreshes the empty
                        // state.
                        boolean includes_feed = (Boolean) resultMap.get("top");
                        List<MessageDetail> feeds =
                                AppUtils.castList(resultMap.get("feed_list"),
                                        MessageDetail.class);
                        if (feeds == null) {
                            feeds = new ArrayList<>();
                        }
                        // The recommend-friend placeholder is only put in on a FOLLOW full reload,
                        // always at position 0. Appended pages never get one.
                        if(listType == ListType.FOLLOW && loadType == FeedAdapter.LoadType.UPDATE) {
                            if(includes_feed) {
                                MessageDetail feedInfo = new MessageDetail();
                                feedInfo.setFeedType(FeedType.RECOMMEND_FRIEND);
                                feeds.add(0, feedInfo);
                            }
                            feedAdapter.setHasRecommend(includes_feed);
                        }

                        insertRecommendSections(feeds, loadType, includes_feed);

                        // The adapter takes the list with any placeholder already in place, so
                        // positions reported to countListener include it.
                        feedAdapter.updateFeeds(feeds, loadType, listType);
                        if(loadType == FeedAdapter.LoadType.UPDATE){
                            if (recyclerView != null && recyclerView.getChildCount() > 0) {
                                recyclerView.l1(0);
                            }
                        }
                        if(countListener != null){
                            countListener.onIndexSelected(feedAdapter.getItemCount());
                        }

                        //팔로리스트 갱신시 업로드 된 피드를 추가.
                        if (loadType == FeedAdapter.LoadType.UPDATE && listType == ListType.FOLLOW) {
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
                    // Runs on success, on an unsuccessful result and on an exception, so the empty
                    // view always matches the adapter.
                    updateEmptyState();
                }
            }
        };
        return handler;
    }

    /**
     * The fragment reads its list type from the "list_type" argument. The other factories add
     * group, search or order arguments under their own keys.
     */
    public static FeedListFragment newInstance(ListType listType) {
        FeedListFragment fragment = new FeedListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("list_type", listType);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void updateNoticeView(boolean visible, int feedIdx) {
        // When hidden, both buttons are hidden whatever the user's room role.
        if (!visible) {
            int visibility = View.GONE;
            this.chatRoomNoticeButton.setVisibility(visibility);
            int visibility1 = visibility;
            this.chatRoomPrivateButton.setVisibility(visibility1);
            return;
        }
        // The notice button shows only for a room manager. Its label offers unregistering when
        // this feed is already the notice, otherwise registering.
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
        // The private button shows only when feedBundle is set and isSound() returns true.
        boolean enabled = this.feedBundle != null && this.feedBundle.isSound();
        view.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void requestBet(final MessageDetail feed, int position) {
        final Context context = getActivity();
        BettingFeedHandler.Listener listener = new BettingFeedHandler.Listener() {

            @Override
            public void onFeedLoaded(MessageDetail feedInfo) {
                new InfoDialog(context, R.string.bet_complete,
                        1, null).show();
                feed.setRank2(feedInfo.getRank2());
                feed.setSticky(feedInfo.isSticky());
                // feedInfo's bet coin is cleared before it is copied, so the listed feed takes the
                // cleared value, not the one from the response.
                feedInfo.setBetCoin(0);
                feed.setBetCoin(feedInfo.getBetCoin());
                feedAdapter.updateFeed(feed);
                context.sendBroadcast(new Intent("norraren.app.futurepia.messenger.fragment.bestFeedUpdate"));
            }
        };
        BettingFeedHandler handler = new BettingFeedHandler(context, listener);
        // Betting targets the upvotes value when it is non-zero, otherwise the feed's own idx. For
        // example, upvotes 0 and feedIdx 57 gives 57; upvotes 12 gives 12.
        int betIdx = feed.getUpvotes() == 0
                ? feed.getFeedIdx() : feed.getUpvotes();
        handler.requestBettingFeed(betIdx, feed.getBetCoin());
    }

    /**
     * 발자국 리스트를 요청.
     */
    private void requestFeedPage(FeedAdapter.LoadType loadType) {
        ChatTimestamps request = new ChatTimestamps();
        UserManager userManager = new UserManager();
        request.setUserId(userManager.getUserId(getActivity()));
        request.setPage(followPage);
        request.setUserIdx(userIdx);
        request.setCount(4L);

        // A full reload (UPDATE) restarts at offset 0. Appending continues from the offset saved
        // by the last footprint response.
        if(loadType==FeedAdapter.LoadType.UPDATE){
            request.setOffset(0);
        }else{
            request.setOffset(followOffset);
        }

        UserManager apiManager = new UserManager();
        apiManager.getFootPrintList(request, createFootPrintListHandler(apiManager, loadType));

    }

    /**
     * useRefeed is stored as an int under "use_refeed".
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
                // UPLOAD feeds are deleted from the local database and the adapter right away,
                // with no server call. All other feeds go through requestDeleteFeed.
                if (selectedFeed.getFeedType() == FeedType.UPLOAD) {
                    feedDb.deleteEmoticon(selectedFeed.getFeedIdx());
                    if(listType == ListType.FOOT_PRINT){
                        feedAdapter.removeFeed(lastFeedIdx2, selectedFeed);
                        // -1 is sent as the position for a footprint upload deletion.
                        sendFeedDeleteFromDetailBroadcast(-1, selectedFeed.getFeedIdx());
                    }else{
                        feedAdapter.removeItem(lastFeedIdx2);
                        updateEmptyState();
                    }
                } else {
                    requestDeleteFeed(lastFeedIdx2, selectedFeed);
                    // The feed is marked deleted and broadcast as soon as the request is sent,
                    // before the server responds.
                    selectedFeed.setDeleted(true);
                    sendUpdateFeedBroadcast(selectedFeed);
                }

            }
        });
        confirmDialog2.show();
    }

    private int findFeedPosition(MessageDetail feedInfo,
                                 int startPosition) {
        try {
            int feedIdx = feedInfo.getFeedIdx();
            int itemCount = feedAdapter.getItemCount();
            // Only a window of 5 rows, startPosition to startPosition+4, is checked. For example,
            // startPosition 10 with a match at 12 returns 12. No match, or any exception while
            // reading rows, returns -1.
            for (int i = 0; i < 5; i++) {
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
        ChatTimestamps request = new ChatTimestamps();
        UserManager userManager = new UserManager();
        request.setUserId(userManager.getUserId(getActivity()));
        request.setPage(followPage);
        request.setUserIdx(userIdx);
        // Refresh always restarts from offset 0 but keeps the current followPage. It asks for 4 so
        // a full page can be told apart from a short one.
        request.setCount(4L);
        request.setOffset(0L);

        UserManager apiManager = new UserManager();
        apiManager.getFootPrintList(request, createFootPrintRefreshHandler(apiManager));
    }

    public static FeedListFragment newSearchInstance(ListType listType, String keyword, boolean isMyFeed){
        FeedListFragment fragment = new FeedListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("list_type", listType);
        arguments.putString("keyword", keyword);
        arguments.putBoolean("is_mine_feed", isMyFeed);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void showToast(String message) {
        confirmDialog = new InfoDialog(getActivity(), message, 1, null);
        confirmDialog.show();
    }

    private void requestDeleteFeed(final int position,
                                   final MessageDetail feedInfo) {
        progressDialog.show();
        UserManager userManager = new UserManager();
        FeedDeleteRequest request = new FeedDeleteRequest();
        request.setUserId(userManager.getUserId(getActivity()));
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

                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setAudience(FeedAdapter
                                    .FeedBodyType.FOOTPRINT);
                            // Each entry's index comes from its server offset, narrowed to int.
                            list.get(i).setIndex((int)list.get(i).getOffset());
                        }

                        //첫 페이지에 발자국이 없을 때의 처리.
                        if(followPage == 1 && list.size() == 0){
                            sendNotHaveFootPrintBroadcast();
                        }

                        listAll.addAll(list);

                        if(listAll.size() > 0){
                            // A full page is 4 entries, but the 4th is swapped for a "more" item
                            // below, so paging resumes from the 3rd entry's offset. With fewer
                            // than 4 entries, it resumes after the last one. For example, offsets
                            // 10, 11, 12, 13 give followOffset 12.
                            if(listAll.size() == 4){
                                followOffset = ( int ) listAll
                                        .get(listAll.size()-2).getOffset();
                            }else{
                                followOffset = ( int ) listAll
                                        .get(listAll.size()-1).getOffset();
                            }

                            // followPage only advances when this response had entries, so an empty
                            // reply keeps the same page for the next request.
                            followPage++;
                        }

                        // With 1 to 3 entries, the last real entry is starred. With exactly 4, the
                        // 4th is dropped and a FOOTPRINT "more" item takes its place, so at most 3
                        // footprints show. With 0 entries, nothing is marked.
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
                                listAll.remove(3);
                                MessageDetail fourthFoot =
                                        createMoreFeedItem(
                                                FeedAdapter.FeedBodyType
                                                        .FOOTPRINT);
                                listAll.add(fourthFoot);
                                break;
                        }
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
        InputDialog dialog = new InputDialog(getActivity(),
                R.string.homepage_feed_report_reason,
                R.string.homepage_feed_report_reason,
                null,
                new InputDialog.InputListener() {
                    @Override
                    public void onInput(String text) {
                        // The text entered in the report dialog is passed to modifyFeedText along
                        // with the row position.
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
                                if(listType == ListType.FOOT_PRINT){
                                    // The feed idx is read before removeItem. After removal, this
                                    // position points at a different row.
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
                                    // The MY list reports its count by decrementing lastScrollY.
                                    // Other lists report the adapter's item count after the
                                    // removal.
                                    if(countListener != null && listType == ListType.MY){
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

}
