/*
 * Shows a list of users in a RecyclerView and fills it from one of several server queries, chosen
 * by an integer show mode read from the fragment arguments. onCreate decodes the mode and its
 * extra arguments, onCreateView builds the adapter plus the click and paging listeners, and
 * onActivityCreated calls loadData to send the request for that mode. Each request gets its own
 * ResponseListener, which dismisses the shared progressDialog, unpacks the CmdParam result, fills
 * or edits the adapter and reports counts to the host activity through callback interfaces picked
 * up in onAttach. Row actions such as adding, following, blocking and unhiding users start further
 * requests, whose handlers edit the adapter, update the stored friend count, write to the local
 * database and broadcast to other screens.
 */
package norraren.app.futurepia.messenger.feed3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.setting.RecFriendActivity;
import norraren.app.futurepia.messenger.adapter.RecommendedFriendAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.useraddress.UserAddressManager;
import norraren.app.futurepia.messenger.useraddress.request.RecommendFriendRequest;
import norraren.app.futurepia.messenger.useraddress.request.RegisterFriendRequest;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.RankedEntry;
import norraren.app.futurepia.messenger.search.SearchManager;
import norraren.app.futurepia.messenger.cache.model.PageMeta;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.BlockUserRequest;
import norraren.app.futurepia.messenger.api.request.ChatAlias;
import norraren.app.futurepia.messenger.api.request.ChatBlock;
import norraren.app.futurepia.messenger.api.request.ChatLabel;
import norraren.app.futurepia.messenger.api.request.ChatSticker;
import norraren.app.futurepia.messenger.api.request.ChatReaction;
import norraren.app.futurepia.messenger.api.request.ChatReadState;
import norraren.app.futurepia.messenger.api.user.request.HiddenUserRemoveRequest;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.listener.IntCallback;
import norraren.app.futurepia.messenger.listener.ItemClickSupport;
import norraren.app.futurepia.messenger.listener.ItemIntListener;
import norraren.app.futurepia.messenger.listener.ItemStringListener;
import norraren.app.futurepia.messenger.listener.LongCallback;
import norraren.app.futurepia.messenger.listener.StringActionListener;
import norraren.app.futurepia.messenger.listener.VoidCallback;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.chatroom2.ChatMessage;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * The lifecycle order matters here: onAttach grabs the host callbacks, onCreate decodes the mode,
 * onCreateView creates the dialog, adapter and id lists, and onActivityCreated loads data. Public
 * methods that touch adapter, progressDialog or the id lists therefore need onCreateView to have
 * run and onDestroy not yet.
 */
public class PeopleListFragment extends Fragment {

    /**
     * Created in onCreateView and shared by every request handler and by dismissRunnable;
     * onDestroy sets it to null, which is why the handlers check it before dismissing.
     */
    private LoadingDialog progressDialog = null;
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    private RecommendedFriendAdapter adapter = null;
    /**
     * The three id lists are created in setupRecyclerView and cleared and dropped in onDestroy, so
     * their getters return null outside that window.
     */
    private List<String> friendIdList = null;
    /**
     * Receives the friend index of each user whose add, follow or register request succeeded; the
     * host reads it through getAddedUserIds and empties it with clearAddedIds.
     */
    private List<String> addedUserIds = null;
    private List<String> pendingIds = null;
    /**
     * Exists only for modes where onCreate set hasArguments; other modes never page.
     */
    private EndlessScrollListener endlessScrollListener;
    /**
     * Only showItems toggles this view; the response handlers call adapter.setItems directly and
     * leave it as it is.
     */
    private View notFoundView = null; // default : null

    // 2 : Favorites
    // 3 : Chat Room Users
    // 4 : Recommend Friends
    // 5 : User List of Friend
    // 11 : Main User Search
    private int showMode = 0; // default : 0
    /**
     * onCreate sets this to true only for modes 3, 11, 12 and 15, and setupListeners attaches the
     * endless scroll listener only when it is true.
     */
    private boolean hasArguments = false; // default : false
    /**
     * Each host callback is filled in onAttach only if the activity implements that interface,
     * otherwise it stays null.
     */
    private ItemStringListener itemClickListener = null; // default :
    // null
    private StringActionListener itemLongClickListener = null; // default : null
    /**
     * Receives counts: list sizes, adapter item counts, the follower number from the arguments, or
     * -1 when a keyword search returns nothing on the first page.
     */
    private LongCallback webApiListener = null; // default : null
    /**
     * Used only in mode 2, where listHandler passes it the number of favorite users received.
     */
    private IntCallback favoritesListener = null; // default : null

    /**
     * Called after a successful registerFriendHandler response in mode 16, in place of reporting
     * the count to webApiListener.
     */
    private VoidCallback recFriendAddListener = null;

    /**
     * Handed to the adapter only if it is already non-null when setupRecyclerView runs.
     */
    private ItemIntListener decoration = null; // default : null
    private Activity activity = null;
    private String keyword = null;
    private String targetUserIdx = null; // default : null
    /**
     * -1 means the arguments gave no follower number; followerListHandler reports it only when it
     * differs from -1.
     */
    private long followerNum = -1;
    private String friendIdx = null;
    private int chatRoomIdx = -1; // default: -1
    /**
     * Current page for the paging modes: starts at 1, is raised by loadNextPage, is reset to 1 by
     * onNotLoading and can be set directly through setPage.
     */
    private int page = 1; // default : 1
    /**
     * Guards mode 15 paging in loadPage; it is written only through setLoading under the
     * fragment's lock.
     */
    private boolean loading = false; // default : false

    /**
     * Bound to the looper of the thread that constructs the fragment; it runs dismissRunnable
     * after a delay.
     */
    Handler handler = new Handler();

    /**
     * Fallback that closes the loading dialog 3000 ms after addFriend, favoriteUser or
     * unfollowUser show it; it is never removed, so it may run after a response handler has
     * already dismissed the dialog.
     */
    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Stores only the mode and keyword, so modes that need chat_room_idx, friend_Idx or the
     * follower keys get their defaults unless those are added to the bundle; for example mode 15
     * built here keeps targetUserIdx null and loadData sends nothing.
     */
    public static PeopleListFragment newInstance(int showMode, String keyword) {
        PeopleListFragment fragment = new PeopleListFragment();
        Bundle args = new Bundle();
        args.putInt("showmode", showMode);
        args.putString("keyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            // A bundle without this key gives 0, which falls into the default branch and leaves
            // hasArguments false.
            showMode = args.getInt("showmode");

            switch (showMode) {
                case 3:
                    chatRoomIdx = args.getInt("chat_room_idx", -1);
                    break;
                case 5:
                    // Mode 5 returns before hasArguments is set, so the friend's user list loads
                    // once and has no endless scrolling.
                    friendIdx = args.getString("friend_Idx");
                    return;
                case 11:
                    keyword = args.getString("keyword");
                    break;
                case 12:
                    break;
                case 15:
                    targetUserIdx = args
                            .getString("find_follower_target_user_idx");
                    // A missing count key leaves -1, which followerListHandler treats as not
                    // given.
                    followerNum = args.getLong(
                            "find_user_of_follower_num", -1);
                    break;
                // Modes such as 2, 4, 13, 14 and 16 land here; they still load through loadData
                // but never page.
                default:
                    return;
            }

            hasArguments = true;
        }
    }

    @Override
    public void onDestroy() {

        // Dropping these references lets the views and adapter be collected; a response that
        // arrives after this finds progressDialog null and skips its dismiss.
        progressDialog = null;

        recyclerView = null;

        layoutManager = null;

        adapter = null;

        // Lists are emptied before being set to null, so a caller still holding one from
        // getFriendIds or getAddedUserIds sees it empty.
        if (friendIdList != null) {
            friendIdList.clear();
        }

        friendIdList = null;

        if (addedUserIds != null) {
            addedUserIds.clear();
        }

        addedUserIds = null;

        if (pendingIds != null) {
            pendingIds.clear();
        }

        pendingIds = null;

        itemClickListener = null;

        itemLongClickListener = null;

        webApiListener = null;

        favoritesListener = null;

        recFriendAddListener = null;

        activity = null;

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The dialog is created before any request is sent, so every handler has a dialog to
        // dismiss while the view exists.
        progressDialog = new LoadingDialog(getActivity());
        View v = inflater.inflate(R.layout.fragment_people_list, container, false);

        notFoundView = v.findViewById(R.id.notFoundSearch);

        // setupListeners uses the recyclerView and layoutManager that setupRecyclerView assigns,
        // so the two must run in this order.
        setupRecyclerView(v);

        setupListeners();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first request for the current mode is sent only once the host activity exists,
        // because every loader reads the user key through getActivity().
        loadData();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context must be an Activity; this cast sits outside the try blocks, so any other
        // context throws ClassCastException from onAttach.
        this.activity = (Activity) context;

        // Each interface is cast in its own try block, so a host that lacks one interface loses
        // only that callback and gets a debug log.
        try {
            this.itemClickListener = (ItemStringListener) activity;
        } catch (ClassCastException e) {
            LogUtils.logDebug("PeopleListFragment",
                    "ClassCastException : " + activity.toString() + " must implement OnClickFragmentRecyclerViewItemListener");
        }

        try {
            this.itemLongClickListener = (StringActionListener) activity;
        } catch (ClassCastException e) {
            LogUtils.logDebug("PeopleListFragment",
                    "ClassCastException : " + activity.toString() + " must implement mOnLongClickFragmentRecyclerViewItemListener");
        }

        try {
            this.webApiListener = (LongCallback) activity;
        } catch (ClassCastException e) {
            LogUtils.logDebug("PeopleListFragment",
                    "ClassCastException : " + activity.toString() + " must implement OnWebAPICompleteListener");
        }
        
        try {
            this.favoritesListener = (IntCallback) activity;
        } catch (ClassCastException e) {
            LogUtils.logDebug("PeopleListFragment",
                    "ClassCastException : " + activity.toString() + " must implement OnWebAPIGetFavoritesCompleteListener");
        }

        try {
            this.recFriendAddListener = (VoidCallback) activity;
        } catch (ClassCastException e) {
            LogUtils.logDebug("PeopleListFragment",
                    "ClassCastException : " + activity.toString() + " must implement OnRecFriendAddCompleteListener");
        }
    }

    private void setupRecyclerView(View v) {
        recyclerView = v.findViewById(R.id.rv_people_list);

        recyclerView.setHasFixedSize(false);

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        adapter = new RecommendedFriendAdapter(getActivity());

        // The item listener is applied only when the field is already set at this point; setting
        // it later does not reach the adapter.
        if (decoration != null) {
            adapter.setListener(decoration);
        }

        // Modes 4 and 15 mark rows as recommended friends and mode 16 as sign-up recommendations;
        // every other mode keeps the adapter's own default source type.
        if (showMode == 4 || showMode == 15) {
            adapter.setSourceType(RecFriendActivity.FriendSource.FROM_MARK_RECOMMENDED_FRIEND.ordinal());
        } else if (showMode == 16) {
            adapter.setSourceType(RecFriendActivity.FriendSource.FROM_MARK_SIGN_UP_RECOMMENDED_FRIEND.ordinal());
        }

        // The adapter starts with an empty list, so click lookups and item counts work before the
        // first response arrives.
        List<UserInfo> emptyList = new ArrayList<>();

        adapter.setItems(emptyList);

        recyclerView.setAdapter(adapter);

        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setHasFixedSize(false);

        // Lets the pool keep up to 20 spare views of the type the adapter reports for position 0,
        // asked while the list is still empty.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(adapter.getItemViewType(0), 20);

        // The id lists are created here, in onCreateView, not in onCreate.
        friendIdList = new ArrayList<>();
        addedUserIds = new ArrayList<>();
        pendingIds = new ArrayList<>();
    }

    /**
     * Needs the adapter from onCreateView; calling it before then or after onDestroy throws
     * NullPointerException.
     */
    public void clearAdapterItems() {
        this.adapter.clearItems();
    }

    private void setupListeners() {
        ItemClickSupport.get(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {

                // A position with no item gives null and the click is ignored.
                UserInfo userInfo = adapter.getItem(position);

                if (userInfo == null) {
                    return;
                }

                if (PeopleListFragment.this.itemClickListener != null) {
                    // The fragment tag goes along with the user so a host showing several of these
                    // fragments can tell which list was clicked.
                    PeopleListFragment.this.itemClickListener.onItemString(
                            userInfo, PeopleListFragment.this.getTag());
                }
            }
        });

        ItemClickSupport.get(recyclerView).setOnItemLongClickListener(
                new ItemClickSupport.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(RecyclerView recyclerView,
                                                   int position, View v) {
                        UserInfo userInfo = adapter.getItem(position);

                        if (userInfo == null) {
                            return false;
                        }

                        if (PeopleListFragment.this.itemLongClickListener != null) {
                            PeopleListFragment.this.itemLongClickListener.onStringAction(
                                    userInfo, PeopleListFragment.this.getTag());
                        }

                        // Returns true, consuming the long press, whenever the row has an item,
                        // even if no long-click callback is registered.
                        return true;
                    }
                });

        // Only the modes that set hasArguments in onCreate (3, 11, 12, 15) get infinite scrolling.
        if (hasArguments) {
            endlessScrollListener = new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int current_page, int totalItemsCount, RecyclerView view) {
                    // Raises page and requests it, then scrolls to totalItemsCount, the index just
                    // past the items counted before the new page arrives.
                    loadNextPage();
                    layoutManager.scrollToPosition(totalItemsCount);
                }

                @Override
                public void onNotLoading(int current_page, int totalItemsCount, RecyclerView view) {
                    // Returns paging to its start: page goes back to 1, the adapter keeps only its
                    // first 20 rows and the listener's counters reset. For example, with 60 rows
                    // shown, 40 are dropped and the next load-more asks for page 2 again.
                    PeopleListFragment.this.page = 1;
                    getAdapter().truncateItems(20);
                    reset();
                }
            };

            recyclerView.addOnScrollListener(endlessScrollListener);
        }
    }

    private void loadNextPage() {
        // The page is raised before the request, so from page 1 this asks for page 2; a failed
        // request does not lower it again.
        page++;
        loadPage(page);
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLoading(boolean loading) {
        // Uses the fragment as lock, the same one loadPage holds for mode 15, so the flag and the
        // guarded request in loadPage see a consistent value.
        synchronized (this) { // 동기화 블록
            this.loading = loading;
        }
    }

    public void loadData() {
        // Sends the first request for the mode: mode 3 and mode 12 use the current page, mode 12
        // also the current keyword, mode 15 starts from a page taken from a resource, and the
        // other modes ask without a page or with page 1.
        switch (showMode) {
            case 2:
                loadUserList();
                break;
            case 3:
                loadChatRoomUsers(chatRoomIdx, page);
                break;
            case 4:
            case 16:
                loadRecommendFriends();
                break;
            case 5:
                loadUserListOfFriend(friendIdx);
                break;
            case 11:
                loadMainUserSearch();
                break;
            case 12:
                loadMainUserSearchForKeyword(keyword, page);
                break;
            case 13:
                loadBlockedUsers();
                break;
            case 14:
                loadHiddenUsers();
                break;
            case 15:
                if (targetUserIdx == null) {
                    return;
                }

                // The first follower page is parsed from the common_num_one string resource, so
                // that resource must hold a decimal integer or Integer.valueOf throws
                // NumberFormatException.
                loadFollowers(Integer.valueOf(getString(R.string.common_num_one)));

                break;
            default:
                break;
        }
    }

    public void loadPage(int page) {
        // Only modes 3, 11, 12 and 15 can page; for any other mode a scroll-triggered call does
        // nothing except that page has already been raised by loadNextPage.
        switch (showMode) {
            case 3:
                loadChatRoomUsers(chatRoomIdx, page);
                break;
            // Later pages of mode 11 use the keyword request even though its first page went
            // through loadMainUserSearch.
            case 11:
            case 12:
                loadMainUserSearchForKeyword(keyword, page);

                break;
            case 15: { // find follower

                // The check and the request run under the lock, so while setLoading(true) is in
                // force no further follower page is requested; a null target also stops it.
                synchronized (this) {
                    if (loading || targetUserIdx == null) {
                        return;
                    }

                    loadFollowers(page);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Appends to the existing rows with ADD instead of replacing them.
     */
    public void appendItems(List<UserInfo> list) {
        adapter.updateItems(list, RecommendedFriendAdapter.UpdateType.ADD);
    }

    public void showItems(List<UserInfo> items) {

        // The item count after setItems decides which view shows: zero rows shows notFoundView and
        // hides the list, any rows do the reverse.
        adapter.setItems(items);

        if (adapter.getItemCount() == 0) {
            notFoundView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            notFoundView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void loadMainUserSearchForKeyword(String keyword, int page) {

        // A null keyword sends nothing, so no handler runs and the host gets no count.
        if (keyword == null) {
            return;
        }

        UserManager userManager = new UserManager();
        SearchManager searchManager = new SearchManager();

        // Asks for 20 users per page, matching the 20 rows the scroll reset keeps.
        PageMeta request = new PageMeta();

        request.setUserKey(userManager.getKey(getActivity()));
        request.setPage(page);
        request.setCount(20);
        request.setKeyword(keyword);

        // The page number goes to the handler so it can choose between appending and replacing.
        searchManager.requestMainUserSearch(request,
                mainUserSearchForAddFriendHandler(searchManager, page));
    }

    private void loadChatRoomUsers(int chatRoomIdx, int page) {
        UserManager userManager = new UserManager();
        ChatRoomManager chatRoomManager = new ChatRoomManager();
        // The chat room request is sent with an empty search string and empty sort order, 20 rows
        // per page.
        RankedEntry boxSearch = new RankedEntry();

        boxSearch.setUserId(userManager.getKey(getActivity()));
        boxSearch.setChatRoomIdx(chatRoomIdx);
        boxSearch.setSearch("");
        boxSearch.setPage(page);
        boxSearch.setCount(20);
        boxSearch.setSortOrder("");

        chatRoomManager.getChatRoomUserList(boxSearch,
                chatRoomUserListHandler(chatRoomManager, page));
    }

    /**
     * Always asks for page 1 with 20 rows for the current keyword; its handler replaces all rows
     * and reports no count.
     */
    private void loadMainUserSearch() {
        UserManager userManager = new UserManager();
        SearchManager searchManager = new SearchManager();
        PageMeta pageMeta = new PageMeta();

        pageMeta.setUserKey(userManager.getKey(getActivity()));
        pageMeta.setPage(1);
        pageMeta.setCount(20);
        pageMeta.setKeyword(keyword);

        searchManager.requestMainUserSearch(pageMeta, mainUserSearchHandler(searchManager));
    }

    /**
     * Only the user key is sent; the handler sorts the returned recommendations by language group
     * before showing them.
     */
    private void loadRecommendFriends() {
        UserManager userManager = new UserManager();
        UserAddressManager userAddressManager = new UserAddressManager();
        RecommendFriendRequest request = new RecommendFriendRequest();

        request.setKey(userManager.getKey(getActivity()));

        userAddressManager.recommendFriend(request,
                recommendFriendHandler(userAddressManager));
    }

    /**
     * Mode 2 loader; the favorites come back through listHandler, which clears each user's
     * favorite flag and reports the count to favoritesListener.
     */
    private void loadUserList() {
        UserManager userManager = new UserManager();
        ChatSticker request = new ChatSticker();

        request.setUserKey(userManager.getKey(getActivity()));

        userManager.getMyFavoriteFriends(request,
                listHandler(userManager));
    }

    /**
     * Hidden users replace all rows, and their count is reported to webApiListener.
     */
    public void loadHiddenUsers() {
        UserManager userManager = new UserManager();
        ChatAlias request = new ChatAlias();

        request.setUserKey(userManager.getKey(getActivity()));

        userManager.getHiddenUserList(request,
                hiddenUserListHandler(userManager));
    }

    /**
     * Blocked users replace all rows, and their count is reported to webApiListener.
     */
    public void loadBlockedUsers() {
        UserManager userManager = new UserManager();
        ChatLabel request = new ChatLabel();

        request.setUserKey(userManager.getKey(getActivity()));

        userManager.getBlockUserList(request, blockUserListHandler(userManager));
    }

    /**
     * targetUserIdx must be a decimal integer; a null or non-numeric value throws from
     * Integer.valueOf here, before any request is sent.
     */
    public void loadFollowers(int page) {
        UserManager userManager = new UserManager();
        ChatReaction chatReaction = new ChatReaction();

        chatReaction.setUserKey(userManager.getKey(getActivity()));
        chatReaction.setPage(page);
        chatReaction.setCount(20);
        chatReaction.setTargetUserIdx(Integer.valueOf(targetUserIdx));

        userManager.getFollowerList(chatReaction,
                followerListHandler(userManager, page));
    }

    /**
     * The only loader that shows the progress dialog before sending; listHandler dismisses it on
     * every path.
     */
    private void loadUserListOfFriend(String friendIdx) {

        if (progressDialog != null) {
            progressDialog.show();
        }

        UserManager userManager = new UserManager();
        ChatBlock request = new ChatBlock();

        request.setUserKey(userManager.getKey(getActivity()));
        request.setFriendIdx(friendIdx);

        userManager.getUserFriends(request,
                listHandler(userManager));
    }

    /**
     * Handles keyword search pages: clears each user's following flag, then appends or replaces
     * rows and signals an empty first page to the host.
     */
    private ResponseListener mainUserSearchForAddFriendHandler(final SearchManager searchManager, final int page) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    // The manager keeps the CmdParam of the request it sent; handleResponse
                    // decides success, and only then is the result map read.
                    CmdParam cmdData = searchManager.getRequest();

                    if (cmdData.handleResponse(getActivity(), result,
                            CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap result_data = cmdData.getResult();

                        List<UserInfo> list = AppUtils.castList(
                                result_data.get("user_list"),
                                UserInfo.class);

                        for (UserInfo userInfo : list) {
                            userInfo.setDisplayName(userInfo.getDisplayName());

                            userInfo.setFollowing(false);

                        }

                        // The page captured at request time picks ADD for page 2 and later and
                        // UPDATE for page 1; an empty reply leaves the rows as they were.
                        if (list.size() > 0) {
                            if (page > 1) {
                                adapter.updateItems(list, RecommendedFriendAdapter.UpdateType.ADD);
                            } else {
                                adapter.updateItems(list, RecommendedFriendAdapter.UpdateType.UPDATE);
                            }
                        }

                        // Here the fragment's own page is checked, not the captured one: -1 is
                        // reported only when the list is empty and the fragment is still on page
                        // 1. For example, an empty page 3 changes nothing and reports nothing.
                        if (list.size() == 0 && PeopleListFragment.this.page == 1) {
                            webApiListener.onLongEvent(-1L);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "PeopleListFragment",
                            e, "getMainUserSearchForAddFriendHandler");
                }
            }
        };
    }

    public RecommendedFriendAdapter getAdapter() {
        return adapter;
    }

    /**
     * Unlike the paged search, this handler replaces every row with the reply and sends no count
     * to the host.
     */
    private ResponseListener mainUserSearchHandler(final SearchManager searchManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam cmdData = searchManager.getRequest();

                    if (cmdData.handleResponse(getActivity(), result,
                            CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap result_data = cmdData.getResult();

                        ArrayList<UserInfo> list = AppUtils.castList(
                                result_data.get("user_list"),
                                UserInfo.class);

                        // Rows are replaced without showItems, so notFoundView stays as it was
                        // even when the list is empty.
                        adapter.setItems(list);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "PeopleListFragment",
                            e, "getMainUserSearchHandlers");
                }
            }
        };
    }

    /**
     * Chat room members come back as ChatMessage objects and are turned into UserInfo rows before
     * being appended or used to replace the list.
     */
    private ResponseListener chatRoomUserListHandler(ChatRoomManager chatRoomManager, int page) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam cmdData = chatRoomManager.getRequest();

                    if (cmdData.handleResponse(getActivity(), result,
                            CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap result_data = cmdData.getResult();

                        List<ChatMessage> userList = AppUtils.castList(
                                result_data.get("chat_room_user_list"),
                                ChatMessage.class);

                        List<UserInfo> userInfos = new ArrayList<>();

                        // Each chat-room member arrives as a ChatMessage, and its fields are
                        // copied onto UserInfo one by one. Example: messageId 42 becomes userIdx
                        // "42" and displayName "42".
                        for (ChatMessage chatMessage : userList) {
                            UserInfo userInfo = new UserInfo();

                            int seq = chatMessage.getMessageId();

                            userInfo.setFriendIdx(chatMessage.getSender());
                            userInfo.setNickname(chatMessage.getRecipient());
                            userInfo.setDomain(chatMessage.getContent());
                            userInfo.setProfileImg(chatMessage.getSubject());
                            userInfo.setUserIdx(String.valueOf(seq));
                            userInfo.setDisplayName(String.valueOf(seq));
                            userInfo.setFollowing(false);
                            userInfo.setFavorite(false);

                            userInfos.add(userInfo);
                        }

                        // An empty reply leaves the rows untouched; otherwise the captured page
                        // chooses ADD for page 2 and later and UPDATE for page 1.
                        if (userInfos.size() > 0) {
                            if (page > 1) {
                                adapter.updateItems(userInfos, RecommendedFriendAdapter.UpdateType.ADD);
                            } else {
                                adapter.updateItems(userInfos, RecommendedFriendAdapter.UpdateType.UPDATE);
                            }
                        }

                        // The count is reported only while the fragment is on page 1, and it is
                        // the size of this reply, not the adapter total.
                        if (PeopleListFragment.this.page == 1) {
                            webApiListener.onLongEvent(userInfos.size());
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "PeopleListFragment",
                            e, "getChatRoomUserListHandler");
                }
            }
        };
    }

    /**
     * Follower pages are shown with every row checked when the list belongs to the signed-in user
     * and unchecked otherwise.
     */
    private ResponseListener followerListHandler(UserManager userManager, int page) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam cmdData = userManager.getHttpRequest();

                    if (cmdData.handleResponse(getActivity(), result,
                            CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap result_data = cmdData.getResult();

                        List<UserInfo> list = AppUtils.castList(
                                result_data.get("user_list"),
                                UserInfo.class);

                        // If the own user index or the target is unknown the handler returns
                        // without touching the adapter or reporting anything.
                        String myUserIdx = userManager.getUserIdx(getActivity());

                        if (myUserIdx == null || targetUserIdx == null) {
                            return;
                        }

                        // 내 유저이면 전부 체크해주고 아니면 false로
                        boolean isMyUser = targetUserIdx.equals(myUserIdx);

                        for (UserInfo userInfo : list) {
                            userInfo.setDisplayName(userInfo.getDisplayName());

                            if (isMyUser) {
                                userInfo.setChecked(true);
                            } else {
                                userInfo.setChecked(false);
                            }
                        }

                        if (list != null) {
                            if (page > 1) {
                                adapter.updateItems(list, RecommendedFriendAdapter.UpdateType.ADD);
                            } else {
                                adapter.updateItems(list, RecommendedFriendAdapter.UpdateType.UPDATE);
                            }

                            // The number reported is followerNum from the arguments, not the size
                            // of the reply, and it is sent again for every page received.
                            if (followerNum != -1) {

                                webApiListener.onLongEvent(followerNum);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "PeopleListFragment",
                            e, "getFollowerListHandler");
                }
            }
        };
    }

    /**
     * Sorts users by name. When the user's phone country is Korea, Korean names come first,
     * then English names, then the rest.
     */
    private ArrayList<UserInfo> sortUsers(ArrayList<UserInfo> list) {

        // An empty list is returned as the same object, not a copy.
        if (list.size() == 0) {
            return list;
        }

        ArrayList<UserInfo> result = new ArrayList<>();
        ArrayList<UserInfo> userCurrentLanguageList = new ArrayList<>();
        ArrayList<UserInfo> userEnglishList = new ArrayList<>();
        ArrayList<UserInfo> remainUserList = new ArrayList<>();

        UserManager userManager = new UserManager();

        // Users in Korea get three language groups; everyone else gets one case-insensitive sort.
        boolean isKorea = userManager.isUserTelCountryIsKorea(getActivity());

        if (isKorea) {
            // Each user's name is classified by getLanguageType: ko names go to the first group,
            // en names to the second, and all others to the third, each sorted case-insensitively.
            // For example, if "Bob" and "alice" are en and one name is ko, the result is that ko
            // name, then alice, then Bob.
            for (int i = 0; i < list.size(); i++) {
                if (AppUtils.getLanguageType(getActivity(), list.get(i).getName()) == FeedTypes.Language.ko) {
                    userCurrentLanguageList.add(list.get(i));
                }
            }

            Collections.sort(userCurrentLanguageList, nameComparator);

            for (int i = 0; i < list.size(); i++) {
                if (AppUtils.getLanguageType(getActivity(), list.get(i).getName()) == FeedTypes.Language.en) {
                    userEnglishList.add(list.get(i));
                }
            }

            Collections.sort(userEnglishList, nameComparator);

            for (int i = 0; i < list.size(); i++) {
                if (AppUtils.getLanguageType(getActivity(),
                        list.get(i).getName()) != FeedTypes.Language.ko
                        && AppUtils.getLanguageType(getActivity(), list.get(i).getName()) != FeedTypes.Language.en) {
                    remainUserList.add(list.get(i));
                }
            }
            Collections.sort(remainUserList, nameComparator);

            result.addAll(userCurrentLanguageList);
            result.addAll(userEnglishList);
            result.addAll(remainUserList);
        } else {
            // This branch sorts the caller's list in place before copying it, so the passed list
            // is reordered as well.
            Collections.sort(list, nameSortComparator);
            result.addAll(list);
        }

        return result;
    }

    /**
     * Compares names ignoring case, so getName must not return null for any user in a sorted list,
     * or compareToIgnoreCase throws.
     */
    private Comparator<UserInfo> nameComparator = new Comparator<UserInfo>() {
        @Override
        public int compare(UserInfo t1, UserInfo t2) {
            return t1.getName().compareToIgnoreCase(t2.getName());
        }
    };

    /**
     * Gives exactly the same ordering as nameComparator and is used only for the non-Korea branch.
     */
    private Comparator<UserInfo> nameSortComparator = new Comparator<UserInfo>() {
        @Override
        public int compare(UserInfo t1, UserInfo t2) {
            return t1.getName().compareToIgnoreCase(t2.getName());
        }
    };

    /**
     * Replaces all rows with the hidden users and reports how many came back.
     */
    private ResponseListener hiddenUserListHandler(final UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam cmdData = userManager.getHttpRequest();

                    if (cmdData.handleResponse(getActivity(), result,
                            CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap result_data = cmdData.getResult();

                        List<UserInfo> list = AppUtils.castList(
                                result_data.get("user_list"),
                                UserInfo.class);

                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setDisplayName(list.get(i).getDisplayName());
                        }

                        // The reported count is the number of users received, taken before
                        // setItems puts them into the adapter.
                        webApiListener.onLongEvent(list.size());

                        adapter.setItems(list);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "PeopleListFragment",
                            e, "getHiddenUserListHandler");
                }
            }
        };
    }

    /**
     * Same flow as the hidden list: the count reported is the number received, taken before
     * setItems.
     */
    private ResponseListener blockUserListHandler(final UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam cmdData = userManager.getHttpRequest();

                    if (cmdData.handleResponse(getActivity(), result,
                            CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap result_data = cmdData.getResult();

                        List<UserInfo> list = AppUtils.castList(
                                result_data.get("user_list"),
                                UserInfo.class);

                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setDisplayName(list.get(i).getDisplayName());
                        }

                        webApiListener.onLongEvent(list.size());

                        adapter.setItems(list);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "PeopleListFragment",
                            e, "getBlockUserListHandler");
                }
            }
        };
    }

    /**
     * Shows recommended friends in the order sortUsers gives and reports the adapter count, except
     * in mode 16.
     */
    private ResponseListener recommendFriendHandler(
            final UserAddressManager userAddressManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam cmdData = userAddressManager
                            .getCurrentRequest();

                    if (cmdData.handleResponse(getActivity(), result,
                            CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap result_data = cmdData.getResult();

                        ArrayList<UserInfo> list = AppUtils.castList(result_data.get("recommend_friend"), UserInfo.class);

                        // For a non-null list sortUsers returns a list, never null.
                        ArrayList<UserInfo> sortedUsers = sortUsers(list);

                        if (sortedUsers != null) {
                            adapter.setItems(sortedUsers);

                            // Mode 16 sends no count here; its host is told about additions
                            // through recFriendAddListener in registerFriendHandler.
                            if (showMode != 16) {
                                webApiListener.onLongEvent(adapter.getItemCount());
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "PeopleListFragment",
                            e, "recommendFriendHandler");
                }
            }
        };
    }

    /**
     * Shared by loadUserList and loadUserListOfFriend; it picks the list key and handling from the
     * current showMode, not from which request was sent.
     */
    private ResponseListener listHandler(final UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    CmdParam cmdData = userManager.getHttpRequest();

                    if (cmdData.handleResponse(getActivity(), result,
                            CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap result_data = cmdData.getResult();

                        List<UserInfo> list = null;

                        switch (showMode) {
                            case 2:
                                list = AppUtils.castList(result_data.get("user_list"), UserInfo.class);

                                // Mode 2 clears the favorite flag on every user and reports the
                                // number received to favoritesListener before the rows are shown.
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setFavorite(false);
                                }

                                favoritesListener.onIntEvent(list.size());

                                break;
                            case 3:
                                list = AppUtils.castList(result_data.get("user_list"), UserInfo.class);

                                break;
                            case 5:
                                ArrayList<UserInfo> userList = AppUtils.castList(
                                        result_data.get("user_list"),
                                        UserInfo.class);

                                // A missing user_list becomes an empty list, so mode 5 clears the
                                // rows and reports 0 instead of leaving old rows.
                                if (userList == null) {
                                    userList = new ArrayList<>();
                                }

                                list = sortUsers(userList);

                                break;
                            default:
                                break;
                        }

                        // Modes without a case above leave list null, so the adapter is not
                        // touched and no count is sent.
                        if (showMode != 6) {
                            if (list != null) {

                                adapter.setItems(list);

                                webApiListener.onLongEvent(adapter.getItemCount());
                            }
                        }

                        // The dialog is dismissed on success, on failure and on exception, because
                        // loadUserListOfFriend showed it before sending.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    LogUtils.logConnectError(getActivity(), "PeopleListFragment",
                            e, "getListHandler");
                }
            }
        };
    }

    /**
     * Last step of unhiding: once the user details arrive, the row is removed, the user is saved
     * locally as followed and the friend list and following count are refreshed by broadcast.
     */
    private ResponseListener userByIdxHandler(final UserManager userManager,
                                              final UserInfo targetUserInfo) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    CmdParam cmdData = userManager.getHttpRequest();

                    if (cmdData.handleResponse(getActivity(), result,
                            CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap result_data = cmdData.getResult();

                        // The row is removed before the count is taken, so the host gets the new
                        // total, one less than before.
                        adapter.removeItem(targetUserInfo);

                        webApiListener.onLongEvent(adapter.getItemCount());

                        // The result map must hold a UserInfo under user_info; anything else
                        // throws ClassCastException into the catch after the row is already gone.
                        UserInfo userInfo = (UserInfo) result_data
                                .get("user_info");

                        userInfo.setFollowState(1);
                        userInfo.setFollowingState(0);
                        userInfo.setBlockState(0);

                        // The display name is set from the friend index of the row that was
                        // removed.
                        userInfo.setDisplayName(targetUserInfo.getFriendIdx());

                        saveUserToDb(userInfo);

                        Intent friendListUpdateIntent = new Intent(
                                "norraren.app.futurepia.messenger.activity.setting.myfriendandfavoriteslist.friendlist.update");
                        getActivity().sendBroadcast(friendListUpdateIntent);

                        Intent changeFollowerCountIntent = new Intent(
                                "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.plusmyfollowingcount");
                        // The signed-in user's index is parsed to an Integer for the extra, so it
                        // must be a decimal string.
                        changeFollowerCountIntent.putExtra("foot_print_plus_my_following_count_user_idx", Integer.valueOf(new UserManager().getUserIdx(getActivity())));
                        getActivity().sendBroadcast(changeFollowerCountIntent);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "PeopleListFragment",
                            e, "getUserByIdxHandler");
                }
            }
        };
    }

    /**
     * First step of unhiding: after the server removes the hidden entry, unhideUser fetches the
     * user's details for userByIdxHandler.
     */
    private ResponseListener removeHiddenUserHandler(final UserManager userManager,
                                                     final UserInfo targetUserInfo) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam cmdData = userManager.getHttpRequest();

                    if (cmdData.handleResponse(getActivity(), result,
                            CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        unhideUser(targetUserInfo);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "PeopleListFragment",
                            e, "removeHiddenUserHandler");
                }
            }
        };
    }

    /**
     * Handles an addFriend reply by removing the added user's row, reporting the new count and
     * raising the stored friend count by one.
     */
    private ResponseListener addFriendHandler(final UserManager userManager,
                                             final UserAddressManager userAddressManager,
                                              final UserInfo targetUserInfo, final boolean follow) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam cmdData = userAddressManager.getCurrentRequest();

                    if (cmdData.handleResponse(getActivity(), result,
                            CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // 친구추가 요청 완료 시 리스트에서 해당 유저 제거

                        addedUserIds.add(targetUserInfo.getFriendIdx());

                        adapter.removeItem(targetUserInfo);

                        // Mode 16 sends no count on adding.
                        if (showMode != 16) {
                            webApiListener.onLongEvent(adapter.getItemCount());
                        }

                        UserDetail my = userManager.loadUserInfo(getActivity());

                        String friendCount = my.getFriendCount();

                        // A stored count such as "7" becomes "8"; a null or empty count is set
                        // from the common_num_one resource. A non-numeric count throws into the
                        // catch after the row has already been removed.
                        if (friendCount != null && !friendCount.isEmpty()) {
                            Integer friendCountNum = Integer.valueOf(friendCount);
                            friendCountNum += 1;
                            my.setFriendCount(String.valueOf(friendCountNum));
                        } else {
                            my.setFriendCount(getString(R.string.common_num_one));
                        }

                        userManager.saveUserInfo(getActivity(), my);

                        Intent friendCountChanged = new Intent(
                                "norraren.app.futurepia.messenger.fragment.followFeed.refresh");

                        // Asks the follow feed to refresh after the new friend count has been
                        // saved.
                        getActivity().sendBroadcast(friendCountChanged);
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    LogUtils.logConnectError(getActivity(), "PeopleListFragment",
                            e, "registerFriendHandler");
                }
            }
        };
    }

    /**
     * Handles the reply to unfollowUser: the row stays, its flags are set through updateFlags, the
     * stored friend count goes up by one and a confirm dialog is shown.
     */
    private ResponseListener followUserHandler(final UserManager userManager,
                                               final UserInfo targetUserInfo) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam cmdData = userManager.getHttpRequest();

                    if (cmdData.handleResponse(getActivity(), result,
                            CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        addedUserIds.add(targetUserInfo.getFriendIdx());

                        // Unlike the add handlers, the row is not removed; the adapter just
                        // updates the flags for this friend index.
                        adapter.updateFlags(targetUserInfo.getFriendIdx(), true, true);

                        UserDetail my = userManager.loadUserInfo(getActivity());

                        String friendCount = my.getFriendCount();

                        if (friendCount != null && !friendCount.isEmpty()) {
                            Integer friendCountNum = Integer.valueOf(friendCount);
                            friendCountNum += 1;
                            my.setFriendCount(String.valueOf(friendCountNum));
                        } else {
                            my.setFriendCount(getString(R.string.common_num_one));
                        }

                        userManager.saveUserInfo(getActivity(), my);

                        String displayName = targetUserInfo.getDisplayName();

                        if (displayName != null) {
                            targetUserInfo.setDisplayName(displayName);
                        }

                        targetUserInfo.setFollowingState(1);

                        // Saving to the database and the follow broadcasts wait for the user to
                        // confirm this dialog.
                        showConfirmDialog(getActivity().getString(R.string.user_profile_add_following), true, targetUserInfo);

                        Intent friendCountChanged = new Intent(
                                "norraren.app.futurepia.messenger.fragment.followFeed.refresh");

                        // This refresh broadcast goes out at once, before the dialog is confirmed.
                        getActivity().sendBroadcast(friendCountChanged);
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    LogUtils.logConnectError(getActivity(), "PeopleListFragment",
                            e, "registerFriendHandler");
                }
            }
        };
    }

    /**
     * Only when isFollowBtn is true does confirming set the follow and block states and run
     * notifyFollowChanged; otherwise confirming just closes the dialog.
     */
    private void showConfirmDialog(String message, final boolean isFollowBtn, final UserInfo targetUserInfo) {
        InfoDialog infoDialog = new InfoDialog(getActivity(), message, 1, new InfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (isFollowBtn) {
                    targetUserInfo.setFollowState(1);
                    targetUserInfo.setBlockState(0);

                    notifyFollowChanged(targetUserInfo);
                }
            }
        });
        infoDialog.show();
    }

    /**
     * Handles the favoriteUser reply: removes the row, tells the host, raises the stored friend
     * count and asks the follow feed to refresh.
     */
    private ResponseListener registerFriendHandler(final UserManager userManager,
                                                   final UserInfo targetUserInfo) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                
                try {
                    CmdParam cmdData = userManager.getHttpRequest();

                    if (cmdData.handleResponse(getActivity(), result,
                            CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // 친구추가 요청 완료 시 리스트에서 해당 유저 제거

                    	addedUserIds.add(targetUserInfo.getFriendIdx());
                    	
                        adapter.removeItem(targetUserInfo);

                        // In mode 16 with a listener the host gets a plain event and no count; in
                        // every other case webApiListener gets the new adapter count.
                        if (showMode == 16 && recFriendAddListener != null) {
                            recFriendAddListener.onEvent();
                        } else {
                            webApiListener.onLongEvent(adapter.getItemCount());
                        }

                        UserDetail my = userManager.loadUserInfo(getActivity());

                        String friendCount = my.getFriendCount();

                        // Same counting as the other handlers: "7" becomes "8", and a null or
                        // empty value is set from the common_num_one resource.
                        if (friendCount != null && !friendCount.isEmpty()) {
                            Integer friendCountNum = Integer.valueOf(friendCount);
                            friendCountNum += 1;
                            my.setFriendCount(String.valueOf(friendCountNum));
                        } else {
                            my.setFriendCount(getString(R.string.common_num_one));
                        }

                        userManager.saveUserInfo(getActivity(), my);

                        Intent friendCountChanged = new Intent(
                                "norraren.app.futurepia.messenger.fragment.followFeed.refresh");

                        getActivity().sendBroadcast(friendCountChanged);
                        
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    LogUtils.logConnectError(getActivity(), "PeopleListFragment",
                            e, "registerFriendHandler");
                }
            }
        };
    }

    /**
     * Removes every row whose id is in the given list; the adapter does the matching.
     */
    public void updateItems(List<String> targetUserIdxSet) {
        adapter.removeItemsById(targetUserIdxSet);
    }

    /**
     * Sends a friend registration with the friend's name and index; progressDialog must already
     * exist, since show() is called without a null check.
     */
    public void addFriend(UserInfo friend, boolean isFollowBtn) {
        UserManager userManager = new UserManager();
        UserAddressManager userAddressManager = new UserAddressManager();
        RegisterFriendRequest friendRequest = new RegisterFriendRequest();

        friendRequest.setKey(userManager.getKey(getActivity()));
        friendRequest.setName(friend.getName());
        friendRequest.setFriendIdx(friend.getFriendIdx());

        // Whichever comes first, the reply or this 3000 ms timer, closes the dialog; the timer is
        // not cancelled on reply.
        handler.postDelayed(dismissRunnable, 3000);

        progressDialog.show();

        userAddressManager.registerFriend(friendRequest, addFriendHandler(userManager, userAddressManager, friend, isFollowBtn));
    }

    /**
     * No dialog is shown for blocking, though the handler still dismisses it on reply.
     */
    public void blockUser(UserInfo friend, boolean isFollowBtn) {
        UserManager userManager = new UserManager();
        BlockUserRequest blockUserRequest = new BlockUserRequest();

        blockUserRequest.setUserKey(userManager.getKey(getActivity()));
        blockUserRequest.setBlockUserIdx(friend.getFriendIdx());

        userManager.registerBlockUser(blockUserRequest, blockUserHandler(userManager, friend, isFollowBtn));
    }

    private ResponseListener blockUserHandler(final UserManager userManager,
                                              final UserInfo targetUserInfo, final boolean isFollowBtn) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam cmdData = userManager.getHttpRequest();

                    if (cmdData.handleResponse(getActivity(), result,
                            CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        adapter.removeItem(targetUserInfo);

                        webApiListener.onLongEvent(adapter.getItemCount());

                        // Only when the block came from a follow button is the following count
                        // lowered, keyed by the signed-in user's index parsed to an Integer.
                        if (isFollowBtn) {
                            Intent changeFollowerCountIntent = new Intent(
                                    "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.minusmyfollowingcount");
                            changeFollowerCountIntent.putExtra("foot_print_minus_my_following_count_user_idx", Integer.valueOf(new UserManager().getUserIdx(getActivity())));
                            getActivity().sendBroadcast(changeFollowerCountIntent);
                        }

                        // The follow feed refresh is sent only while the fragment still has an
                        // activity.
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("norraren.app.futurepia.messenger.fragment.followFeed.refresh"));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "PeopleListFragment",
                            e, "registerBlockUserHandler");
                }
            }
        };
    }

    /**
     * Uses the same registerFriendOfUser call as unfollowUser but sets the reward field to "Y" and
     * handles the reply with registerFriendHandler, which removes the row.
     */
    public void favoriteUser(UserInfo friend) {
        ChatReadState chatReadState = new ChatReadState();
        UserManager userManager = new UserManager();

        chatReadState.setUserKey(userManager.getKey(getActivity()));
        chatReadState.setFriendIdx(friend.getFriendIdx());
        chatReadState.setReward("Y");

        handler.postDelayed(dismissRunnable, 3000);

        progressDialog.show();

        userManager.registerFriendOfUser(chatReadState,
                registerFriendHandler(userManager, friend));
    }

    /**
     * Changes the nickname shown for the row with this friend index.
     */
    public void updateUserField(String friendIdx, String name) {
        adapter.updateNickname(friendIdx, name);
    }

    /**
     * Sends registerFriendOfUser without the reward field; followUserHandler handles the reply,
     * keeps the row and asks for confirmation.
     */
    public void unfollowUser(UserInfo friend) {
        ChatReadState chatReadState = new ChatReadState();
        UserManager userManager = new UserManager();

        chatReadState.setUserKey(userManager.getKey(getActivity()));

        chatReadState.setFriendIdx(friend.getFriendIdx());

        handler.postDelayed(dismissRunnable, 3000);

        progressDialog.show();

        userManager.registerFriendOfUser(chatReadState,
                followUserHandler(userManager, friend));
    }

    /**
     * Starts the unhide chain: removeHiddenUser, then removeHiddenUserHandler calls unhideUser,
     * whose reply reaches userByIdxHandler.
     */
    public void unhideUserRequest(UserInfo userInfo) {
        UserManager userManager = new UserManager();
        HiddenUserRemoveRequest request = new HiddenUserRemoveRequest();

        request.setUserKey(userManager.getKey(getActivity()));
        request.setFriendIdx(userInfo.getFriendIdx());

        userManager.removeHiddenUser(request,
                removeHiddenUserHandler(userManager, userInfo));
    }

    /**
     * Fetches the user by friend index so userByIdxHandler can save the full details locally.
     */
    private void unhideUser(UserInfo userInfo) {
        UserInfoRequest userInfoRequest = new UserInfoRequest();
        UserManager userManager = new UserManager();

        userInfoRequest.setUserKey(userManager.getKey(getActivity()));
        userInfoRequest.setUserIdx(userInfo.getFriendIdx());

        userManager.getUserByIdx(userInfoRequest,
                userByIdxHandler(userManager, userInfo));
    }

    /**
     * Copies a UserInfo into the database record and inserts it, or updates it if a record with
     * the same seq exists.
     */
    private void saveUserToDb(UserInfo userInfo) {
        norraren.app.futurepia.messenger.dto2.UserInfo info = new norraren.app.futurepia.messenger.dto2.UserInfo();

        // Fields are copied across under these pairings as they stand, so readers of the stored
        // record must use the same mapping, for example the name is kept in the phone field.
        info.setNickname(userInfo.getDomain());
        info.setEmail(userInfo.getProfileImage());
        info.setAddress(userInfo.getUserId());
        info.setAge(userInfo.getAge());
        info.setGender(userInfo.getGender());
        info.setPhone(userInfo.getName());
        info.setRank(userInfo.getRank());

        String friendIdx = userInfo.getFriendIdx();

        // The seq is set only for a non-empty friend index, and a non-numeric one is logged and
        // skipped.
        if (friendIdx != null && !friendIdx.isEmpty()) {
            try {
                // A friend index that is not numeric is only logged, and the contact's seq stays
                // at whatever the row holds by default.
                info.setSeq(Integer.valueOf(friendIdx));
            } catch (NumberFormatException e) {
                LogUtils.logDebug("PeopleListFragment", e.getMessage());
            }
        }

        // The language is judged from info.getPhone(), which holds the user's name; ko, en and any
        // other language take the common_num_zero, common_num_one and common_num_two resources,
        // each of which must parse as an integer.
        FeedTypes.Language language = AppUtils.getLanguageType(getActivity(), info.getPhone());

        info.setPoints(Integer.valueOf(getString(language == FeedTypes.Language.ko ?
                R.string.common_num_zero :
                language == FeedTypes.Language.en ?
                        R.string.common_num_one :
                        R.string.common_num_two)));

        DatabaseService dbHandler = DatabaseService.getInstance(getActivity());

        // A record found for this seq is updated, otherwise a new one is inserted, so saving the
        // same friend twice keeps one record.
        if (dbHandler.getMessage(info.getSeq()) != null) {
            dbHandler.updateMessage(info);
        } else {
            dbHandler.insertMessage(info);
        }
    }

    /**
     * Saves the followed user and notifies the other screens.
     *
     * @param userInfo userInfo
     */
    private void notifyFollowChanged(UserInfo userInfo) {

        // The user is saved before the broadcasts so screens reloading from the database see the
        // new state.
        saveUserToDb(userInfo);
        // 즐겨찾기목록 상태 변경

        Intent updateFavoritesListIntent = new Intent(
                "norraren.app.futurepia.messenger.activity.setting.myfriendandfavoriteslist.friendandfavoriteslist.updatefromdb");
        // The favorites screen is told to reload from the database with this flag set to false.
        updateFavoritesListIntent
                .putExtra("friend_and_favorite_list_is_need_to_update_favorite_list",
                        false);
        getActivity().sendBroadcast(updateFavoritesListIntent);

        // These three broadcasts each carry the signed-in user's index parsed to an Integer, so it
        // must be a decimal string.
        Intent changeFollowerCountIntent = new Intent(
                "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.plusmyfollowingcount");
        changeFollowerCountIntent.putExtra("foot_print_plus_my_following_count_user_idx", Integer.valueOf(new UserManager().getUserIdx(getActivity())));
        getActivity().sendBroadcast(changeFollowerCountIntent);

        Intent changeAfterAddFollowingBtnIntent = new Intent(
                "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.afteraddfollowing");
        changeAfterAddFollowingBtnIntent.putExtra("foot_print_add_following_user_idx", Integer.valueOf(new UserManager().getUserIdx(getActivity())));
        getActivity().sendBroadcast(changeAfterAddFollowingBtnIntent);

        Intent getFollowerNumIntent = new Intent(
                "norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.getfollowernum");
        getFollowerNumIntent.putExtra("foot_print_get_follower_num_user_idx", Integer.valueOf(new UserManager().getUserIdx(getActivity())));
        getActivity().sendBroadcast(getFollowerNumIntent);

        Intent followAddFriendBtnInvisible = new Intent(
                "norraren.app.futurepia.messenger.activity.setting.followerlistactivity.setvisibleaddfriendbtn");
        // The follower list hides the add-friend button for this friend index.
        followAddFriendBtnInvisible.putExtra("follower_list_set_visible_add_friend_btn_friend_idx", userInfo.getFriendIdx());
        followAddFriendBtnInvisible.putExtra("follower_list_set_visible_add_friend_btn_is_visible", false);
        getActivity().sendBroadcast(followAddFriendBtnInvisible);
    }

    /**
     * The cast holds because setupRecyclerView creates an ArrayList; before onCreateView and after
     * onDestroy this returns null.
     */
    public ArrayList<String> getFriendIds() {
        return (ArrayList<String>) friendIdList;
    }

    /**
     * Returns the live list, not a copy, so the host sees ids added later and clearAddedIds
     * empties what it holds.
     */
    public ArrayList<String> getAddedUserIds() {
        return (ArrayList<String>) addedUserIds;
    }

    /**
     * Needs the list from setupRecyclerView; after onDestroy the field is null and this throws
     * NullPointerException.
     */
    public void clearAddedIds() {
        this.addedUserIds.clear();
    }

}
