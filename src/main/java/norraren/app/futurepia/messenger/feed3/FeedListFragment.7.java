package norraren.app.futurepia.messenger.feed3;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivity;
import norraren.app.futurepia.messenger.activity.feed.map.PlaceMapActivity;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.FeedParams;
import norraren.app.futurepia.messenger.feed.list.FeedListManager;
import norraren.app.futurepia.messenger.game.data.GameInfo;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatState;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.api.request.UserRelationRequest;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.dto2.ChatDetail;
import norraren.app.futurepia.messenger.model.filter.FeedFilter;
import norraren.app.futurepia.messenger.model.filter.FilterOption;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LocationHelper2;
import norraren.app.futurepia.messenger.util.LogUtils;

// Feed list loading: response handlers for feed lists, counts and user lookups,
// and opening the profile, feed menu and map screens.
public class FeedListFragment extends Fragment implements FeedAdapter.FeedClickListener, FeedAdapter.FeedLoadListener, OnDialogResultListener, LocationHelper2.LocationListener2 {

    private RefreshListener refreshListener;
    private LocationHelper2 locationHelper;
    private FeedFilter feedFilter;
    private FilterOption filterOption;
    private double longitude;
    private boolean locationUpdated;
    private RecyclerView recyclerView = null;
    private View headerView = null;
    private View footerView2 = null;
    private View emptyView = null;
    private View loadingView = null;
    private FeedAdapter feedAdapter = null;
    private LoadingDialog progressDialog = null;
    private ConfirmDialog confirmDialog = null;
    private InfoDialog infoDialog = null;
    private int groupIdx = 0;
    private int userIdx = -1;
    private int selectedFeedIdx = -1;
    private int feedTypeFilter = -1;
    private ListType listType = ListType.FOLLOW;
    private Activity activity = null;
    private int currentPage = 1;
    private int followPage = 1;
    private int popularPage = 1;
    private int lastBodyFeedIdx = 0;
    private int lastFeedIdx = 0;
    private DatabaseService feedDb = null;
    private IndexListener countListener = null;
    private View rootView = null;
    private MessageDetail rowFeedInfo = null;
    private int feedTotalCount = 0;
    private ArrayList<MessageDetail> selectedFeeds = new ArrayList<>();

    public interface IndexListener {
        void onIndexSelected(int feedTotalCount);
    }

    public enum FeedType {
        UPLOAD,
        RECOMMEND_FRIEND,
        FEED,
        BEST,
        BEST_DEADLINE,
        MINING,
        FORK,
        GAME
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
     * Handles one feed list response. Both body lists are tagged MYFEEDBODY, the body feeds go to
     * the adapter, and then the combined feed list is built and, on UPDATE, the full item list.
     */
    private ResponseListener createFeedListHandler(FeedListManager feedListManager, FeedAdapter.LoadType loadType, ArrayList<MessageDetail> feedList, ArrayList<MessageDetail> feedInfosBody, int countToday) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                // The dialog is dismissed before parsing, so it closes even when the result is an
                // error or handling throws.
                if(progressDialog != null)
                    progressDialog.dismiss();
                try{
                    CmdParam cmdParam = feedListManager.getCurrentRequest();

                    if(cmdParam.handleResponse(getActivity(), json, CmdParam.ResultTiming.WHEN_SUCESS, true)){
                        ParamMap resultMap = cmdParam.getResult();
                        ArrayList<MessageDetail> newFeedList = AppUtils.castList(resultMap.get("feed_list"), MessageDetail.class);

                        // The unboxing cast throws when "feed_total_count" is missing, and then
                        // the catch below drops the whole response with nothing updated.
                        int countAll = (Integer)resultMap.get("feed_total_count");
                        for (MessageDetail feedInfo : feedInfosBody) {
                            feedInfo.setAudience(FeedAdapter.FeedBodyType.MYFEEDBODY);
                        }
                        for (MessageDetail feedInfo : newFeedList) {
                            feedInfo.setAudience(FeedAdapter.FeedBodyType.MYFEEDBODY);
                        }
                        // the selected mining feed is shown separately, so drop it from the list
                        if(selectedFeedIdx != -1 && feedTypeFilter == FeedTypes.RewardType.MINING.ordinal()) {
                            // Breaking right after remove() is what keeps the for-each loop from
                            // throwing ConcurrentModificationException; only the first feed with a
                            // matching index is dropped.
                            for (MessageDetail feedInfo : newFeedList) {
                                if (selectedFeedIdx == feedInfo.getFeedIdx()) {
                                    newFeedList.remove(feedInfo);
                                    break;
                                }
                            }
                        }
                        feedAdapter.replaceBodyFeeds(loadType, feedInfosBody);
                        ArrayList<MessageDetail> resultFeedInfos = new ArrayList<>();
                        for(int i = 0; i< feedInfosBody.size(); i++){
                            feedInfosBody.get(i).setAudience(FeedAdapter.FeedBodyType.MYFEEDBODY);
                        }
                        // The body cursor and followPage move only when body feeds arrived, so an
                        // empty page leaves lastBodyFeedIdx on the last real item and keeps the
                        // same page number.
                        if(feedInfosBody.size() > 0 ){
                            lastBodyFeedIdx = feedInfosBody.get(feedInfosBody.size() - 1).getFeedIdx();
                            followPage++;
                        }
                        ArrayList<MessageDetail> resultMyFeedList = new ArrayList<>();
                        List<ChatDetail> emoticonList = feedDb.getAllEmoticons();
                        if(selectedFeedIdx != -1 && selectedFeeds != null && selectedFeeds.size() > 0) {
                            if (feedTypeFilter == FeedTypes.RewardType.MINING.ordinal()) {
                                resultMyFeedList.add(selectedFeeds.get(0));
                            }
                        }

                        // Order of the combined list: the selected MINING feed, then one upload
                        // entry per stored emoticon, then the server feeds. Emoticons with a
                        // favorite count of 0 pass true to buildUploadFeed, and null results are
                        // skipped.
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
                        resultMyFeedList.addAll(newFeedList);

                        // lastFeedIdx is taken from the end of the combined list. That is the last
                        // server feed when any arrived, otherwise the last upload entry or the
                        // selected feed.
                        if(resultMyFeedList.size() > 0){
                            lastFeedIdx = resultMyFeedList.get(resultMyFeedList.size() - 1).getFeedIdx();
                            popularPage++;
                        }

                        feedAdapter.replaceFeeds(loadType, resultMyFeedList);

                        int idx = 0;
                        // UPDATE rebuilds the whole list: the existing feedList, a header row, a
                        // placeholder or the selected DAILY feed, the body feeds, then a starred
                        // footer. Every other load type only appends.
                        if(loadType == FeedAdapter.LoadType.UPDATE) {
                            resultFeedInfos.addAll(feedList);

                            MessageDetail messageDetail = new MessageDetail();

                            // Header and placeholder rows carry a comment count of -1 instead of a
                            // real count.
                            messageDetail.setCommentCount(-1);
                            messageDetail.setAudience(FeedAdapter.FeedBodyType.MYFEEDHEADER);

                            // The header title is two strings joined by a comma. For example,
                            // countToday 3 and countAll 12 give the daily-count text for 3, a
                            // comma, then the mining-count text for 12.
                            String resultText1 = getString(R.string.profile_daily_life_feed_count, countToday);

                            resultText1 += "," + getString(R.string.profile_mining_feed_count, countAll);
                            messageDetail.setTitle(resultText1);

                            resultFeedInfos.add(messageDetail);
                            // followPage is still 1 here only when no earlier page brought body
                            // feeds. In that case a placeholder row replaces the selected DAILY
                            // feed.
                            if(followPage == 1 && feedInfosBody.size() == 0) {
                                messageDetail = new MessageDetail();
                                messageDetail.setCommentCount(-1);
                                messageDetail.setAudience(FeedAdapter.FeedBodyType.MYFEEDNOTHINGHAVE);
                                resultFeedInfos.add(messageDetail);
                            } else {
                                if(selectedFeedIdx != -1 && selectedFeeds != null && selectedFeeds.size() > 0) {
                                    if (feedTypeFilter == FeedTypes.RewardType.DAILY.ordinal()) {
                                        resultFeedInfos.add(selectedFeeds.get(0));
                                    }
                                }
                            }
                            resultFeedInfos.addAll(feedInfosBody);
                            // The footer is added only when body feeds exist. The starred flag is
                            // set on the last element, which is that footer.
                            if(feedInfosBody.size() != 0) {
                                MessageDetail footerMessage = createEmptyFeed();
                                resultFeedInfos.add(footerMessage);
                                resultFeedInfos.get(resultFeedInfos.size() - 1).setStarred(true);
                            }
                            feedAdapter.setAllItems(resultFeedInfos);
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
                                // idx + 1 is passed only when a selected feed exists and a body
                                // row was found.
                                if(idx != -1) {
                                    recyclerView.l1(idx + 1);
                                }
                            }
                        } else {
                            // Inside this anonymous listener, this is the listener object and not
                            // the fragment, so the lock only serialises calls made on this one
                            // handler instance.
                            synchronized (this) {
                                if (feedInfosBody.size() > 0) {
                                    for (MessageDetail info : feedInfosBody) {
                                        // Appended pages skip body feeds whose index is already in
                                        // the adapter, so overlapping pages show no duplicates.
                                        // The starred footer is still appended even when every
                                        // incoming feed was a duplicate.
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
     * The relation is fetched first so the profile screen receives the blocked flag. The -1 means
     * no feed to move to.
     */
    private void openProfile(int friendIdx){
        UserRelationRequest request = new UserRelationRequest();
        UserManager userManager = new UserManager();
        request.setUserId(userManager.getUserId(getActivity()));
        request.setUserIdx(friendIdx);
        userManager.getUserRelation(request, createUserRelationHandler(userManager, friendIdx, -1));
    }

    /**
     * Lists with fewer than four items get no recommend sections. A first load starts at section 1
     * when sessionOneCountTwo is set and at section 0 otherwise.
     */
    private void insertRecommendSections(List<MessageDetail> messageDetails, FeedAdapter.LoadType loadType, boolean sessionOneCountTwo) {
        if(feedAdapter == null || messageDetails == null) return;
        if(messageDetails.size() < 4) return;
        List<FeedType> sectionList = getFeedSections(sessionOneCountTwo);
        if(loadType == FeedAdapter.LoadType.UPDATE){
            insertFeedTypes(messageDetails, sectionList, sessionOneCountTwo ? 5 : 4, sessionOneCountTwo ? 1 : 0);
        } else {
            // continue after the section that was inserted last
            int sectionIdx = sectionList.indexOf(feedAdapter.toFeedType(sectionList.get(sectionList.size() - 1))) + 1;
            if(sectionIdx < sectionList.size()) {
                insertFeedTypes(messageDetails, sectionList, 4, sectionIdx);
            }
        }
    }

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
                            // feedTotalCount is refreshed only while a count listener is
                            // registered, so without one the field keeps its earlier value.
                            feedTotalCount = (Integer)resultMap.get("feed_total_count");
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
     * Same as openProfile, but also passes moveNum for the profile screen to move to that feed.
     */
    private void openProfileAndMove(int friendIdx, int moveNum){
        UserRelationRequest request = new UserRelationRequest();
        UserManager userManager = new UserManager();
        request.setUserId(userManager.getUserId(getActivity()));
        request.setUserIdx(friendIdx);
        userManager.getUserRelation(request, createUserRelationHandler(userManager, friendIdx, moveNum));
    }

    /**
     * Asks for a single item from page 1 with last index 0, and sends feedIdx as the category
     * string.
     */
    private void loadFeedsByIdx(int feedIdx, int startPage, int feedCount, boolean isHorizontal, boolean orderLatest) {
        FeedParams params = new FeedParams();
        params.setTag(new UserManager().getUserId(getActivity()));
        params.setPage(1);
        params.setLimit(1);
        params.setCategory(String.valueOf(feedIdx));
        params.setLastIdx(0);
        FeedManager feedManager = new FeedManager();
        feedManager.getFeedByUserIdx(params, userFeedCountHandler(feedManager, startPage, feedCount, isHorizontal, orderLatest));
    }

    /**
     * Opens the profile with the relation's blocked flag. The friend index and move number travel
     * as strings, and move_feed_num is added only when moveNum is not -1.
     */
    private ResponseListener createUserRelationHandler(UserManager userManager, int friendInfo, int moveNum){
        return new ResponseListener(){
            @Override
            public void onResponse(JSONObject json) {
                if(progressDialog != null)
                    progressDialog.dismiss();
                try{
                    CmdParam cmdParam = userManager.getCurrentRequest();
                    if(cmdParam.handleResponse(getActivity(), json, CmdParam.ResultTiming.WHEN_SUCESS, true)){
                        ParamMap resultMap = cmdParam.getResult();

                        // A missing "relation" throws at isBlocked(), and the catch then opens no
                        // profile screen.
                        ChatState info = (ChatState)resultMap.get("relation");
                        Intent intent = new Intent(getActivity(), ProfileAndFootPrintActivity.class);
                        intent.putExtra("people_Info", String.valueOf(friendInfo));
                        intent.putExtra("is_user_blocked", info.isBlocked());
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
     * Same single-item request with userIdx as the category. The handler then checks the returned
     * feed against feedIdx.
     */
    private void loadFeedsByUser(int userIdx, int feedIdx, boolean matchUpvoteIdx, boolean startActivity) {
        FeedParams params = new FeedParams();
        params.setTag(new UserManager().getUserId(getActivity()));
        params.setPage(1);
        params.setLimit(1);
        params.setCategory(String.valueOf(userIdx));
        params.setLastIdx(0);
        FeedManager feedManager = new FeedManager();
        feedManager.getFeedByUserIdx(params, createFeedByIdxHandler(feedManager, feedIdx, matchUpvoteIdx, startActivity));
    }

    /**
     * Looks up a user by nickname, with the keyword sent as the nickname.
     */
    private void loadFeedsByKeyword(String keyword) {
        progressDialog.show();
        UserInfoRequest request = new UserInfoRequest();
        UserManager userManager = new UserManager();
        request.setUserId(userManager.getUserId(getActivity()));
        request.setNickname(keyword);
        userManager.getUserByIdx(request, buildUserLookupHandler(userManager, keyword));
    }

    /**
     * FOLLOW, BEST and EXHIBIT_CATEGORY treat an item count of exactly 1, not 0, as the case for
     * showing the loading view, and keep the list visible. The other groups hide the list when the
     * count is 0. INVISIBLE keeps its layout space, while GONE, used for searches, does not.
     * FOOT_PRINT and FOOT_PRINT_PRIVATE match no case and leave all visibility unchanged.
     */
    private void updateEmptyState() {
        int itemCount = feedAdapter.getItemCount();
        switch (listType) {
            case FOLLOW:
            case BEST:
            case EXHIBIT_CATEGORY:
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
     * GameInfo carries the request: the user id goes in code, and the userIdx field, not the
     * feed's own user, goes in title as a string.
     */
    private void refreshFeedCount(MessageDetail messageDetail, boolean startActivity) {
        GameInfo requestInfo = new GameInfo();
        requestInfo.setCode(new UserManager().getUserId(getActivity()));
        requestInfo.setTitle(String.valueOf(userIdx));
        requestInfo.setMain(1);
        requestInfo.setPlayCount(1);
        requestInfo.setSeq(0);
        requestInfo.setDelFlag(false);
        FeedListManager feedManager = new FeedListManager();
        feedManager.getFeedByUserIdx(requestInfo, createFeedCountHandler(feedManager, messageDetail, startActivity));
    }

    /**
     * Switches to the best tab only when the host is MainActivity, otherwise does nothing.
     */
    private void refreshMainActivity(){
        if(activity instanceof MainActivity){
            ((MainActivity)activity).showBestTab();
        }
    }

    /**
     * On success the restFeedCount goes straight to requestUserFeedList. The progress dialog is
     * dismissed here only when handling throws.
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
     * Sticky feeds open no menu. The expanded flag picks MINING over DAILY as the feed type, and
     * the result comes back under request code 113.
     */
    private void openFeedMenu(MessageDetail feedInfo, int adapterIndex, FeedTypes.ActivityType tabType) {
        if(!feedInfo.isSticky()) {
            Intent intent = new Intent(getActivity(), FeedMenuTabActivity.class);
            intent.putExtra("FEED_IDX", feedInfo.getFeedIdx());
            intent.putExtra("adapter_feed_index", adapterIndex);
            intent.putExtra("chat_room_idx", groupIdx);
            intent.putExtra("feed_type", feedInfo.isExpanded() ? FeedTypes.RewardType.MINING : FeedTypes.RewardType.DAILY);
            intent.putExtra("feed_tab_type", tabType);
            intent.putExtra("feed_info", feedInfo);
            startActivityForResult(intent, 113);
        }
    }

    /**
     * Checks that the first returned feed is the expected one. With matchUpvoteIdx its upvote
     * value is compared to feedIdx, otherwise its feed index is. FOOT_PRINT lists go on to a count
     * request, MY lists update position 0, and all other list types ignore the result.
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
                        // The count is kept boxed, so a missing value only throws when it reaches
                        // the count listener.
                        Integer countAll = (Integer) resultMap.get("feed_total_count");
                        // only the first returned feed is checked
                        if(matchUpvoteIdx) {
                            if (newFeedList.isEmpty()) return;
                            MessageDetail mention = newFeedList.get(0);
                            if (mention.getUpvotes() != feedIdx) return;
                            if (listType == ListType.FOOT_PRINT) {
                                mention.setAudience(FeedAdapter.FeedBodyType.MYFEEDBODY);
                                refreshFeedCount(mention, startActivity);
                                return;
                            }
                            if (listType != ListType.MY) return;
                            feedAdapter.updateFeed(mention, 0);
                            if (countListener != null)
                                countListener.onIndexSelected(countAll);
                        } else {
                            if (newFeedList.isEmpty()) return;
                            MessageDetail mention = newFeedList.get(0);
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
     * A null feed or a detached fragment with no context does nothing. Only NumberFormatException
     * is caught here, as a debug toast, and any other exception propagates.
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

}
