package norraren.app.futurepia.messenger.feed3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.common.GalleryTabActivity;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.chatroom2.ReceiptNotificationSettings;
import norraren.app.futurepia.messenger.dto2.ChatDetail;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.InputDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LocationHelper2;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Prefs;

/**
 * Single feed list screen whose behaviour is chosen by the ListType passed in the arguments. It
 * also handles results from the write and report screens, location updates for MINING lists, and
 * feed-change broadcasts.
 */
public class FeedListFragment extends Fragment implements FeedAdapter.FeedClickListener, FeedAdapter.FeedLoadListener, norraren.app.futurepia.messenger.feed3.OnDialogResultListener, LocationHelper2.LocationListener2 {
    private static final String TAG = "FeedListFragment";
    /**
     * Request code for the gallery/write flow started in onResult. Codes 110 and 111 are handled
     * by one shared branch in onActivityResult.
     */
    private static final int ACTION_FEED = 101;
    private static final int ACTION_FEED_REPORT = 110;
    private static final int ACTION_FEED_REPORT_BLOCK_ON = 111;

    private static final String EXTRA_LIST_TYPE = "list_type";

    private RecyclerView recyclerView = null;
    private View headerView = null;
    private View footerView2 = null;
    private View emptyView = null;
    private View loadingView = null;
    private FeedAdapter feedAdapter = null;
    private LoadingDialog progressDialog = null;
    private InfoDialog confirmDialog = null;
    private View contentView = null;
    private int groupIdx = 0;
    private int feedPosition = -1;
    private String searchKeyword = null;
    private boolean isMainFeedSearch = false;
    private int userIdx = -1;
    private int selectedFeedIdx = -1;
    private int feedTypeFilter = -1;
    private String keyword = null;

    private ArrayList<String> mineCategoryList;
    private boolean isLoading;

    private ListType listType = ListType.FOLLOW;
    private Activity activity = null;
    private DatabaseService feedDb = null;
    private IndexListener countListener = null;
    private BottomSheetDialog bottomSheetDialog = null;
    private View bottomView = null;
    private View blockButton = null;
    private View reportButton = null;
    private View invisibleUserButton = null;
    private ChatRoomDetails groupInfo;

    private FeedSelectListener authorityListener;

    private LocationHelper2 helper;
    private FeedTypes.FeedSort mineFilterType;
    private LinearLayoutManager layoutManager = null;
    private int lastVisiblePos = -1;
    private double latitude, longitude;
    private BroadcastReceiver feedListUpdateReceiver = null;
    private BroadcastReceiver footprintReceiver = null;
    private boolean followFeedRefresh = false;
    private RefreshListener refreshListener;

    public interface FeedSelectListener {
        void onFeedPicked(ReceiptNotificationSettings selected);
    }

    public interface RefreshListener {
        void onDone();
    }

    public interface IndexListener {
        void onIndexSelected(int index);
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

    public enum FeedCategory {
        FOLLOW,
        MINING
    }

    public enum FeedRequestType {
        UP,
        DOWN,
        SCRAP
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

    /**
     * Opens the gallery for up to 10 photos. Every reward type opens the same screen, and type,
     * mode and room index travel as extras. The written feed comes back under ACTION_FEED.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Context context = getContext();
        // Returns when detached, since language and refresh helpers need a Context.
        if (context == null) {
            return;
        }

        AppUtils.applyLanguageSetting(context);
        AppUtils.refreshIfNeeded(context, requestCode);

        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == ACTION_FEED) {
                LogUtils.logDebug(TAG, "[Eun] Write Feed Finish....");
                // Takes the newest stored entry as the feed just written. Only FOLLOW and GROUP
                // lists insert it at the top. If nothing is stored, the method returns before
                // updateEmptyState.
                ChatDetail emoticon = feedDb.getLatestEmoticon();
                if(emoticon == null){
                    return;
                }
                if(listType == ListType.FOLLOW || listType == ListType.GROUP)
                    addUploadedFeed(emoticon, 0, true);
                return;
            }
            else if(requestCode == ACTION_FEED_REPORT || requestCode == ACTION_FEED_REPORT_BLOCK_ON) {
                // These codes expect result data. Missing extras fall back to -1 or false, and -1
                // for FEED_IDX means no feed was affected.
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

                // Runs independently of the delete/modify handling below and with position -1, so
                // it also applies when a later branch returns early.
                if((listType == ListType.FOOT_PRINT || listType == ListType.MY) && isAddRefeed){
                    requestFootPrintFeedDelete(-1, messageIdx, true);
                }
                // Delete path needs both a feed index and a delete flag. The bottom sheet is
                // closed because the feed it acted on has changed.
                if (messageIdx != -1 && (isDeleteFeed || isDeleteFeedScrap)){
                    if (bottomSheetDialog != null)
                        bottomSheetDialog.dismiss();
                    // Footprint lists do not edit their own adapter here. Block takes precedence
                    // over delete, and delete over scrap removal. Returning skips refreshListener
                    // and updateEmptyState.
                    if (listType == ListType.FOOT_PRINT){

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

                            // A GROUP list is not reloaded on block. Any list other than FOLLOW
                            // also broadcasts to the follow list so that list reloads through its
                            // receiver. The action string must match the one that receiver
                            // registers.
                            if(listType != ListType.GROUP)
                                refresh();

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

                                    // position must index this adapter's row. With no repeat
                                    // users, the row and any other row holding the same feed idx
                                    // are removed. Otherwise only the count is updated and the row
                                    // stays.
                                    int repeatUserCount = feedAdapter.getFeed(position).getRepeatUserCount();
                                    if(repeatUserCount == 0) {
                                        feedAdapter.removeAt(position);
                                        feedAdapter.removeFeedByIdx(messageIdx);
                                    }
                                    else{
                                        feedAdapter.updateCount(position, repeatUserCount);
                                    }

                                } else {
                                    // Without an adapter there is nothing to edit locally, so the
                                    // feed is fetched again by index.
                                    requestFeedByIdx(messageIdx, position, false);
                                }
                            }
                            else if(isDeleteFeedScrap){

                                requestFeedByIdx(messageIdx, position, false);
                            }
                        }

                        if(refreshListener != null)
                            refreshListener.onDone();
                    }
                } else {
                    // Non-delete results apply only when a feed index came back. Otherwise nothing
                    // changes and the method returns.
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

                            // Blocking reloads the whole list and returns, so refreshListener and
                            // updateEmptyState are not called.
                            if(isBlockUser){
                                refresh();
                                return;
                            }
                            else if (isModifyFeed) {
                                if (feed != null && feedAdapter != null) {
                                    // Replaces the row, refreshes shared feed info, then
                                    // broadcasts so other lists holding the same feed update too.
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

                                // Any other result quietly swaps in the returned copy, without
                                // notifying refreshListener.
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
                int messageIdx = data.getIntExtra("FEED_IDX", -1);
                int position = data.getIntExtra("adapter_feed_index", -1);
                boolean isModifyFeed = data.getBooleanExtra("feed_is_modify_feed_check", false);
                boolean isAddRefeed = data.getBooleanExtra("feed_is_add_refeed_feed_check", false);
                MessageDetail feed = data.getParcelableExtra("feed_info");

                if((listType == ListType.FOOT_PRINT || listType == ListType.MY) && isAddRefeed){
                    requestFootPrintFeedDelete(-1, messageIdx, true);
                }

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
                        // This path expects the adapter to exist. The broadcast keeps other lists
                        // in step with the edited feed.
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

            // Reached only by result paths that did not return, after the adapter may have gained
            // or lost rows.
            updateEmptyState();

        }
        else if(requestCode == 20001 && helper != null){
            if(listType == ListType.MINING){
                if(progressDialog != null && !progressDialog.isShowing())
                    progressDialog.show();
            }

            helper.startLocationUpdates(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is kept as an Activity and cleared again in onDestroy.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null list type returns before the loading dialog, database and location helper below
        // are created, so those stay null.
        if (getArguments() != null){
            listType = (ListType) getArguments().getSerializable(EXTRA_LIST_TYPE);

            if (listType == null) {
                return;
            }

            switch (listType) {
                case GROUP:
                    groupIdx = getArguments().getInt("group_id");
                    loadUserAuthority(groupIdx);
                    groupInfo = loadChatRoomFromDb(groupIdx);
                    feedPosition = getArguments().getInt("use_refeed", -1);
                    break;

                case MY:
                    // The stored user idx is a string. Integer.valueOf throws
                    // NumberFormatException if it is not numeric.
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
                    // -1 defaults mean no feed, type filter or scroll position was preselected.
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
                    isLoading = getArguments().getBoolean("participate");
                    break;
            }
        }

        progressDialog = new LoadingDialog(getActivity());
        feedDb = DatabaseService.getInstance(getActivity());
        helper = new LocationHelper2(this);
        // Failure and cancel behave alike. A MINING list reloads without a fresh fix, and other
        // lists just stop the refresh indicator.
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
        showFeedMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_feed_list, container, false);
        recyclerView = contentView.findViewById(R.id.feedList);
        headerView = contentView.findViewById(R.id.notFoundSearch);
        footerView2 = contentView.findViewById(R.id.notFoundGroup);
        emptyView = contentView.findViewById(R.id.noData);
        loadingView = contentView.findViewById(R.id.layout_follow_no_data);
        setupRecyclerView();

        // Footprint listeners are attached only for FOOT_PRINT. They rely on setupRecyclerView
        // having created feedAdapter first.
        if(listType == ListType.FOOT_PRINT){
            feedAdapter.setFootprintDeleteListener(new FeedAdapter.FootprintDeleteListener() {
                @Override
                public void onDelete(int footprintPosition, MessageDetail footprintItem, boolean isBlockUser) {

                    ConfirmDialog dialog = new ConfirmDialog(getActivity(), R.string.mypage_myprofile_footprint_delete_confirm_msg, ConfirmDialog.Visibility.GONE, null, new ConfirmDialog.RightClickListener() {
                        @Override
                        public void onRightClick() {

                            // The date stamp is taken when the user confirms, not when the dialog
                            // opened.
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

                                    // trim makes whitespace-only input count as empty. The prompt
                                    // then reopens instead of sending a report.
                                    if (profile.trim().isEmpty()){
                                        AppUtils.showToast(getActivity().getApplicationContext(), getString(R.string.user_profile_empty_input_err_msg));
                                        promptForInput(footprintItem);
                                    }else {
                                        requestFeedReport(footprintItem, profile);
                                    }
                                }
                            }
                    );
                    dialog.setInputText(footprintItem.getNickname());
                    dialog.focusInputEnd();
                    dialog.setHideKeyboard(true);
                    dialog.show();
                }
            });

            feedAdapter.setFeedBodyTypeListener(new FeedAdapter.FeedBodyTypeListener() {
                @Override
                public void onBodyType(FeedAdapter.FeedBodyType type) {

                    // Comparing ordinals here matches comparing the enum constants directly.
                    if(type.ordinal() == FeedAdapter.FeedBodyType.FOOTPRINT.ordinal()){
                        requestFeedPage(FeedAdapter.LoadType.ADD);
                    }
                }
            });

            feedAdapter.setKeywordListener(new FeedAdapter.KeywordListener() {
                @Override
                public void onKeyword(String keyword) {

                    loadFeedsByKeyword(String.valueOf(keyword));
                }
            });
        }
        // MINING goes through requestFeeds so location is obtained first. Other lists reload
        // directly.
        if(listType == ListType.MINING)
            requestFeeds();
        else
            refreshCurrentList();
        setupScrollListener();

        // Receiver choice depends on list type. FOOT_PRINT, FOOT_PRINT_PRIVATE, MYPIN and MY share
        // the footprint receiver, and any other type registers none.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        contentView = null;
        activity = null;

        // Each receiver is unregistered only if it was registered in onCreateView.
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

        // The adapter is released and dropped so its resources go with the fragment.
        if(feedAdapter != null){
            feedAdapter.release();
            feedAdapter = null;
        }

        if(helper != null){
            helper = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On request 10001, a grant continues to requestFeeds. A denial mirrors the helper's
        // failure callback.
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

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logInfo(TAG, "## onResume");

        // One-shot flag: the follow list reloads on the next resume only, then the flag is
        // cleared.
        if(followFeedRefresh && listType == ListType.FOLLOW){
            refreshList();
            followFeedRefresh = false;
        }

        // Prefs.muted is shared static state. It is cleared only once a ranked list with an
        // adapter has refreshed, so it stays set until such a list resumes.
        if(Prefs.muted && isRankedType()){
            if(feedAdapter != null){
                feedAdapter.refreshAll();
                Prefs.muted = false;
            }
        }

    }

    /**
     * Kept in feedPosition as well as passed to the adapter, so the value survives when the
     * adapter does not exist yet.
     */
    public void setUseRefeed(int useRefeedPosition){
        LogUtils.logInfo(TAG, "## setUseRefeed useRefeed : " + useRefeedPosition);

        if(feedAdapter != null){
            feedAdapter.setUseRefeed(useRefeedPosition);
        }
        feedPosition = useRefeedPosition;
    }

    public void setUserIdx(int userIdx){

        this.userIdx = userIdx;
    }

    /**
     * A MINING list reloads page 1 for the new coordinates. Other lists only pass the coordinates
     * to the adapter.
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
     * Does nothing until a layout manager has been set. Otherwise it notifies every index from
     * first through last inclusive.
     */
    public void refreshVisibleRows() {
        LogUtils.logInfo(TAG, "## refreshVisibleRows" );
        if (layoutManager == null) return;

        int first = layoutManager.a2();
        int last = layoutManager.d2();

        for (int i = first; i <= last; i++) {
            if(feedAdapter != null)
                feedAdapter.notifyItemChanged(i);
        }
    }

}
