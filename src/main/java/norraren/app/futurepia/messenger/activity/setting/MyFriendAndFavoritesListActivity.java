/*
 * Shows the user's friends and favorites in a FriendListFragment and lets them act on entries
 * through three bottom sheets. Item taps come back from the fragment through onStringAction or
 * onItemString. Those methods record selectedUser and open a sheet, and the sheet's buttons land
 * in onClick, which calls the fragment's favorite, block, hide and delete methods. A broadcast
 * receiver reloads the fragment's lists while no search is active. Opening a profile chains a
 * user-info request and, for active users, a relation request before starting the profile screen
 * for result 1124, and onActivityResult passes any changed nickname back to the fragment.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.feed3.FriendListFragment;
import norraren.app.futurepia.messenger.listener.IntCallback;
import norraren.app.futurepia.messenger.listener.ItemStringListener;
import norraren.app.futurepia.messenger.listener.LongCallback;
import norraren.app.futurepia.messenger.listener.StringActionListener;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatHandle;
import norraren.app.futurepia.messenger.api.request.ChatState;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.api.request.UserRelationRequest;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Acts as the listener for the fragment's item callbacks and for every bottom-sheet button; the
 * long and int callbacks are implemented with empty bodies.
 */
public class MyFriendAndFavoritesListActivity extends AppCompatActivity implements View.OnClickListener, ItemStringListener, StringActionListener, LongCallback, IntCallback {
    private Toolbar toolbar;

    /**
     * Created first in onCreate and nulled in onDestroy, so network callbacks that finish after
     * destruction check it for null before dismissing.
     */
    private LoadingDialog loadingDialog = null;

    private TextView titleView = null;
    private FrameLayout backButton = null;
    private LinearLayout searchAndAddLayout = null;
    private ImageView searchButton = null;
    private ImageView addFriendButton = null;
    private ImageView detailButton = null;

    private LinearLayout searchLayout = null;
    private SearchView searchView = null;
    private FrameLayout cancelButton = null;

    /**
     * Label on the friend sheet's favorite button, rewritten before each show so it reads as add
     * or remove for the user being acted on.
     */
    private TextView addOrReleaseText = null;

    /**
     * Not stored when the fragment is created; it is resolved lazily from the fragment manager's
     * first fragment, so it stays null until one of those lookups succeeds.
     */
    private FriendListFragment friendListFragment = null;

    private BottomSheetDialog favoritesBottomSheet = null;
    private BottomSheetDialog friendBottomSheet = null;
    private BottomSheetDialog addFriendBottomSheet = null;

    /**
     * Set by onStringAction before a sheet opens and read by every sheet button in onClick, so
     * sheet actions always apply to the last user passed there.
     */
    private UserInfo selectedUser = null;

    private String myName = null;

    /**
     * True from the search button until cancel; while true, broadcast list updates are dropped and
     * onResume reapplies the search filter.
     */
    private boolean searching = false;

    /**
     * Defaults to 0 when the launching intent carries no extra, and is forwarded unchanged to the
     * fragment as an argument.
     */
    private long myFollowerNum = 0;

    /**
     * The stored name is needed by the invite button, which refuses to build an invite message
     * when it is null or empty.
     */
    private void loadMyInfo() {
        myName = new UserManager().loadUserInfo(this).getName();
    }

    /**
     * Nulling the field after unregistering keeps a second call from unregistering again, which
     * the platform rejects with IllegalArgumentException.
     */
    private void unregisterUpdateReceiver() {
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    private BroadcastReceiver updateReceiver = null;
    /**
     * Returns early if a receiver already exists, so calling it twice never registers two
     * receivers for the same actions.
     */
    private void registerUpdateReceiver() {
        if (updateReceiver != null)
            return;

        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("norraren.app.futurepia.messenger.activity.setting.myfriendandfavoriteslist.friendlist.update");
        actionFilter.addAction("norraren.app.futurepia.messenger.activity.setting.myfriendandfavoriteslist.favoriteslist.update");
        actionFilter.addAction("norraren.app.futurepia.messenger.activity.setting.myfriendandfavoriteslist.friendandfavoriteslist.updatefromdb");
        // Maps each action to a reload: friendlist.update appends friends, favoriteslist.update
        // reloads favorites, and updatefromdb appends friends and reloads favorites only when the
        // boolean extra is true.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // List updates are ignored while a search filter is shown
                if (searching)
                    return;

                synchronized (this) {
                    // The extra defaults to false and only the updatefromdb branch reads it, so an
                    // intent without it refreshes friends only.
                    boolean needToUpdateFavoriteList = intent.getBooleanExtra("friend_and_favorite_list_is_need_to_update_favorite_list", false);
                    if (intent.getAction().equals("norraren.app.futurepia.messenger.activity.setting.myfriendandfavoriteslist.friendlist.update")) {
                        if (getFriendListFragment() != null)
                            getFriendListFragment().appendFriendList();
                    } else if (intent.getAction().equals("norraren.app.futurepia.messenger.activity.setting.myfriendandfavoriteslist.favoriteslist.update")) {
                        if (getFriendListFragment() != null) {
                            getFriendListFragment().loadFavoriteList();
                        }
                    } else if (intent.getAction().equals("norraren.app.futurepia.messenger.activity.setting.myfriendandfavoriteslist.friendandfavoriteslist.updatefromdb")) {
                        if (getFriendListFragment() != null) {
                            getFriendListFragment().appendFriendList();

                            if (needToUpdateFavoriteList) {
                                getFriendListFragment().loadFavoriteList();
                            }
                        }
                    }
                }
            }
        };
        registerReceiver(updateReceiver, actionFilter);
    }

    /**
     * Two fragment calls are needed to add a favorite: favoriteUser for the entry and
     * addFavoriteId for the id.
     */
    private void addToFavorites(UserInfo userInfo) {
        String idx = userInfo.getIdx();
        friendListFragment.favoriteUser(userInfo);
        friendListFragment.addFavoriteId(idx, true);
    }

    private void blockUser(UserInfo userInfo) {
        friendListFragment.blockUser(userInfo, true);
    }

    /**
     * Despite the name, only the fragment's removeFavorite is called; the combined helpers below
     * run it first so the favorite entry goes before the block, delete or hide step.
     */
    private void removeUserFromLists(UserInfo userInfo) {
        friendListFragment.removeFavorite(userInfo);
    }

    /**
     * onClick uses this combined form only when the selected user is currently a favorite;
     * otherwise it calls blockUser alone.
     */
    private void removeAndBlockUser(UserInfo userInfo) {
        removeUserFromLists(userInfo);
        blockUser(userInfo);
    }

    private void deleteFriend(UserInfo userInfo) {
        friendListFragment.removeFriend(userInfo);
    }

    /**
     * Chosen by onClick for a favorite user; a non-favorite goes straight to deleteFriend.
     */
    private void removeAndDeleteFriend(UserInfo userInfo) {
        removeUserFromLists(userInfo);
        deleteFriend(userInfo);
    }

    private void hideUser(UserInfo userInfo) {
        friendListFragment.hideUser(userInfo);
    }

    /**
     * Chosen by onClick for a favorite user; a non-favorite goes straight to hideUser.
     */
    private void removeAndHideUser(UserInfo userInfo) {
        removeUserFromLists(userInfo);
        hideUser(userInfo);
    }

    /**
     * A missing intent or missing extras leave myFollowerNum at 0; onCreate calls this before
     * initFragment so the fragment's argument holds the real count.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null)
            return;

        Bundle extras = intent.getExtras();
        if (extras == null)
            return;

        myFollowerNum = extras.getLong("my_follower_num", 0);
    }

    /**
     * The transaction commits asynchronously, so the fragment is not yet in the manager when this
     * returns; later code finds it with getFragments().get(0) instead of a stored reference.
     */
    private void initFragment() {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new FriendListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("my_follower_num", myFollowerNum);
        fragment.setArguments(bundle);
        beginTransaction.replace(R.id.linear_root_container, fragment);
        beginTransaction.commit();
    }

    /**
     * Builds all three sheets once; every button is wired to this activity's onClick, which tells
     * them apart by view id.
     */
    private void initBottomSheets() {
        friendBottomSheet = new BottomSheetDialog(this);
        View friendBottomSheetView = getLayoutInflater().inflate(R.layout.view_friend_bottom_sheet, null);
        friendBottomSheetView.findViewById(R.id.btn_friend_bottom_show_profile).setOnClickListener(this);
        friendBottomSheetView.findViewById(R.id.btn_friend_bottom_add_favorites).setOnClickListener(this);
        friendBottomSheetView.findViewById(R.id.btn_friend_bottom_block).setOnClickListener(this);
        friendBottomSheetView.findViewById(R.id.btn_friend_bottom_hide).setOnClickListener(this);
        friendBottomSheetView.findViewById(R.id.btn_friend_bottom_delete).setOnClickListener(this);
        friendBottomSheetView.findViewById(R.id.btn_friend_bottom_cancle).setOnClickListener(this);

        // Captured here so onStringAction can change the label without looking the sheet view up
        // again.
        addOrReleaseText = (TextView) friendBottomSheetView.findViewById(R.id.tv_friend_list_to_add_or_release);

        friendBottomSheet.setContentView(friendBottomSheetView);

        favoritesBottomSheet = new BottomSheetDialog(this);
        View favoriteBottomSheetView = getLayoutInflater().inflate(R.layout.view_favorites_bottom_sheet, null);
        favoriteBottomSheetView.findViewById(R.id.btn_favorites_bottom_delete_favorites).setOnClickListener(this);
        favoriteBottomSheetView.findViewById(R.id.btn_favorites_bottom_cancle).setOnClickListener(this);

        favoritesBottomSheet.setContentView(favoriteBottomSheetView);

        addFriendBottomSheet = new BottomSheetDialog(this);
        View addFriendBottomSheetView = getLayoutInflater().inflate(R.layout.view_add_friend_bottom_sheet, null);
        addFriendBottomSheetView.findViewById(R.id.btn_qr_code_of_add_friend_method).setOnClickListener(this);
        addFriendBottomSheetView.findViewById(R.id.btn_add_by_id_of_add_friend_method).setOnClickListener(this);
        addFriendBottomSheetView.findViewById(R.id.btn_invite_of_add_friend_method).setOnClickListener(this);
        addFriendBottomSheetView.findViewById(R.id.btn_recommend_of_add_friend_method).setOnClickListener(this);
        addFriendBottomSheetView.findViewById(R.id.btn_add_friend_bottom_cancle).setOnClickListener(this);

        addFriendBottomSheet.setContentView(addFriendBottomSheetView);
    }

    private void initEmptyState() {
    }

    /**
     * Installs a custom action-bar layout and caches its views; the button listeners set here read
     * fields such as addFriendBottomSheet only when clicked, after onCreate has built them.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_my_friend_list);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View toolbarLayout = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams layoutParams = toolbarLayout.getLayoutParams();
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the custom view fills the toolbar in both
        // directions.
        layoutParams.width = -1;
        layoutParams.height = -1;
        toolbarLayout.setLayoutParams(layoutParams);

        titleView = (TextView) toolbar.findViewById(R.id.title);
        backButton = (FrameLayout) toolbar.findViewById(R.id.back);

        searchAndAddLayout = (LinearLayout) toolbar.findViewById(R.id.linear_search_and_add_icon);
        searchButton = (ImageView) toolbar.findViewById(R.id.btn_search_in_my_friend);
        addFriendButton = (ImageView) toolbar.findViewById(R.id.btn_add_friend);
        detailButton = (ImageView) toolbar.findViewById(R.id.btn_detail);

        searchLayout = (LinearLayout) toolbar.findViewById(R.id.toolbar_layout_search);
        searchView = (SearchView) toolbar.findViewById(R.id.searchView);
        cancelButton = (FrameLayout) toolbar.findViewById(R.id.cancel);

        // Starts in the normal, non-search state with title, back and the icon row visible; the
        // search row is shown only by the search button.
        searchAndAddLayout.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        addFriendButton.setVisibility(View.VISIBLE);
        detailButton.setVisibility(View.VISIBLE);

        titleView.setText(R.string.mypage_my_following_list);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });

        // Sets searching before anything else so list broadcasts arriving during the switch are
        // ignored, then swaps the title row for the search row.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searching = true;

                titleView.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                searchAndAddLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);

                if (friendListFragment == null) {
                    // Requires at least one attached fragment: get(0) on an empty list throws
                    // IndexOutOfBoundsException, and a non-FriendListFragment leaves the field
                    // null.
                    Fragment fragment = getSupportFragmentManager().getFragments().get(0);
                    if(fragment instanceof FriendListFragment)
                        friendListFragment = (FriendListFragment) fragment;
                }

                synchronized (this) {
                    if (friendListFragment != null) {
                        // Loads the full friend list so the adapter filter runs over all friends
                        // rather than only the entries currently shown.
                        friendListFragment.loadFriendList();
                    }
                }

                String query = searchView.getQuery().toString();
                // Reapplies any query left in the SearchView from an earlier search; an empty
                // query leaves the list unfiltered.
                if ((query != null) && (!query.isEmpty())) {
                    if (friendListFragment != null)
                        friendListFragment.getAdapter().getFilter().filter(query);
                }
            }
        });

        // Filters on each keystroke rather than on submit; both methods return false so the
        // SearchView keeps its default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (friendListFragment == null) {
                    Fragment fragment = getSupportFragmentManager().getFragments().get(0);
                    if(fragment instanceof FriendListFragment)
                        friendListFragment = (FriendListFragment) fragment;
                }
                if (friendListFragment != null)
                    friendListFragment.getAdapter().getFilter().filter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        addFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFriendBottomSheet.show();
            }
        });

        // REORDER_TO_FRONT brings an existing ManageFriendsActivity forward instead of stacking a
        // new one.
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyFriendAndFavoritesListActivity.this, ManageFriendsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        // Restores the normal toolbar and rebuilds the lists; searching is cleared only at the
        // end, so broadcasts stay ignored until the reload calls have been made.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleView.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                searchAndAddLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);

                synchronized (this) {
                    if (getFriendListFragment() != null) {
                        // Reloads favorites and then appends friends, replacing the filtered
                        // content left by the search.
                        friendListFragment.loadFavoriteList();
                        friendListFragment.appendFriendList();
                    }
                }

                if (friendListFragment != null)
                    friendListFragment.scrollToPosition(0);

                if(getFriendListFragment() != null)
                    getFriendListFragment().loadFirstPage();
                searching = false;
            }
        });
    }

    /**
     * Both the toolbar back button and the system back key end here, so the caller always receives
     * RESULT_OK.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLongEvent(long userIdx) {

    }

    /**
     * Lazily resolves and caches the fragment; returns null when the first attached fragment is
     * not a FriendListFragment, and needs at least one fragment attached.
     */
    public FriendListFragment getFriendListFragment() {
        if (friendListFragment == null) {
            Fragment fragment = getSupportFragmentManager().getFragments().get(0);
            if(fragment instanceof FriendListFragment)
                friendListFragment = (FriendListFragment) fragment;
        }

        return friendListFragment;
    }

    @Override
    public void onStringAction(UserInfo userInfo, String actionName) {
        if (friendListFragment == null) {
            Fragment fragment = getSupportFragmentManager().getFragments().get(0);
            if(fragment instanceof FriendListFragment)
                friendListFragment = (FriendListFragment) fragment;
        }

        selectedUser = userInfo;
        if (actionName.equals("favoritelist_header")) {
            if ((friendListFragment != null)) {
                friendListFragment.toggleFavorites();
            }
        } else if (actionName.equals("friendlist_header")) {
            if (friendListFragment != null) {
                friendListFragment.toggleFriends();
            }
        } else if (actionName.equals("favoriteslist")) {
            // The favorites sheet opens even when the fragment is still null; its delete button in
            // onClick then calls the fragment directly.
            favoritesBottomSheet.show();
        } else if (actionName.equals("friendlist")) {
            if (friendListFragment == null) {
                // Without the fragment, favorite status cannot be checked, so the friend sheet is
                // not shown at all.
                return;
            } else {
                // For a favorite user the label reads as remove-from-favorites; onClick repeats
                // the same isFavorite check, so the label and the action it triggers agree.
                if (friendListFragment.isFavorite(selectedUser)) {
                    addOrReleaseText.setText(getString(R.string.mypage_friend_list_delete_favorites));
                } else {
                    addOrReleaseText.setText(getString(R.string.mypage_friend_list_add_favorites));
                }
            }

            friendBottomSheet.show();
        }
    }

    @Override
    public void onItemString(UserInfo userInfo, String actionString) {
        if (friendListFragment == null) {
            Fragment fragment = getSupportFragmentManager().getFragments().get(0);
            if(fragment instanceof FriendListFragment)
                friendListFragment = (FriendListFragment) fragment;
        }

        if (actionString.equals("favoritelist_header")) {
            if ((friendListFragment != null)) {
                friendListFragment.toggleFavorites();
            }
        } else if (actionString.equals("friendlist_header")) {
            if (friendListFragment != null) {
                friendListFragment.toggleFriends();
            }
        } else
            openProfileByIdx(userInfo.getIdx());
    }

    /**
     * Shows the loading dialog before the request; the same UserManager is passed to the callback
     * because the callback reads the parsed response back through its getHttpRequest().
     */
    private void requestUserInfo(String msgIdName) {
        loadingDialog.show();
        UserInfoRequest userInfoRequest = new UserInfoRequest();
        UserManager userManager = new UserManager();
        userInfoRequest.setToken(userManager.getKey(this));
        userInfoRequest.setIdx(msgIdName);
        userManager.getUserByIdx(userInfoRequest, createUserInfoCallback(userManager, msgIdName));
    }

    private ResponseListener createUserInfoCallback(UserManager userManager, String msgIdName) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject param) {
                // The finally block dismisses the dialog on every path, including the active-user
                // path, where the relation request is still outstanding.
                try {
                    CmdParam result = userManager.getHttpRequest();

                    if (result.checkResult(MyFriendAndFavoritesListActivity.this, param, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        UserInfo userInfo = (UserInfo) result.getResult().get("user_info");
                        // Only a reachable user needs the relation lookup; others open as blocked
                        if (userInfo.isActive() == true) {
                            // Integer.valueOf throws NumberFormatException for a non-numeric id;
                            // the catch below logs it and no profile opens.
                            requestUserRelation(Integer.valueOf(msgIdName).intValue());
                        } else {
                            // Inactive users skip the relation lookup and open directly with
                            // is_user_blocked true, under the same request code the relation path
                            // uses.
                            Intent intent = new Intent(MyFriendAndFavoritesListActivity.this, ProfileAndFootPrintActivity.class);
                            intent.putExtra("people_Info", String.valueOf(msgIdName));
                            intent.putExtra("is_user_blocked", true);
                            startActivityForResult(intent, 1124);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "MyFriendAndFavoritesListActivity", e, "getUserByIdxHandler");
                } finally {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                }
            }
        };
    }

    /**
     * Second step of opening an active user's profile, reached only from the user-info callback
     * with the id parsed to an int.
     */
    private void requestUserRelation(int msgsenderIdx) {
        UserRelationRequest userRelationRequest = new UserRelationRequest();
        UserManager userManager = new UserManager();
        userRelationRequest.setToken(userManager.getKey(this));
        userRelationRequest.setIdx(msgsenderIdx);
        userManager.getUserRelation(userRelationRequest, createRelationCallback(userManager, msgsenderIdx));
    }

    private ResponseListener createRelationCallback(UserManager userManager, int msgsenderIdx) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject param) {
                // Dismissed up front so the dialog closes whether the relation check succeeds,
                // fails or throws.
                if (loadingDialog != null)
                    loadingDialog.dismiss();

                try {
                    CmdParam result = userManager.getHttpRequest();

                    if (result.checkResult(MyFriendAndFavoritesListActivity.this, param, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ChatState userChatState = (ChatState) result.getResult().get("relation");
                        Intent intent = new Intent(MyFriendAndFavoritesListActivity.this, ProfileAndFootPrintActivity.class);
                        intent.putExtra("people_Info", String.valueOf(msgsenderIdx));
                        // The blocked flag comes from the server's relation result, unlike the
                        // inactive path above, which always passes true.
                        intent.putExtra("is_user_blocked", userChatState.isBlocked());
                        startActivityForResult(intent, 1124);
                    } else {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();

                    LogUtils.logConnectError(getApplicationContext(), "MyFriendAndFavoritesListActivity", e, "getUserRelationHandler");
                }
            }
        };
    }

    /**
     * Shared entry point for a plain item tap and the friend sheet's show-profile button; both go
     * through the two-step request chain.
     */
    private void openProfileByIdx(String msgIdName) {
        requestUserInfo(msgIdName);
    }

    @Override
    public void onIntEvent(int postion) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only profile screens started with 1124 that return data; both extras must be
        // present and non-empty or nothing is updated.
        if(requestCode == 1124 && data != null){
            String updatedNick = data.getStringExtra("myFriendNickname");
            // Holds the myFriendIdx extra and is passed as updateItem's second argument, with the
            // nickname as the first.
            String updatedStatus = data.getStringExtra("myFriendIdx");
            if(updatedNick == null || updatedNick.isEmpty() || updatedStatus == null || updatedStatus.isEmpty())
                return;

            if (friendListFragment == null) {
                Fragment fragment = getSupportFragmentManager().getFragments().get(0);
                if(fragment instanceof FriendListFragment)
                    friendListFragment = (FriendListFragment) fragment;
            }
            if(friendListFragment != null)
                friendListFragment.updateItem(updatedNick, updatedStatus);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * The message text is built by the caller; this fetches the invite link, and the callback
     * appends it and opens the share chooser.
     */
    private void shareInviteLink(final StringBuilder sharedText) {
        ChatHandle getInviteHandle = new ChatHandle();

        final UserManager userManager = new UserManager();
        getInviteHandle.setToken(userManager.getKey(this));

        userManager.getInviteLink(getInviteHandle, createInviteLinkCallback(userManager, sharedText));
    }

    private ResponseListener createInviteLinkCallback(UserManager userManager, StringBuilder sharedText) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject param) {
                try {
                    CmdParam result = userManager.getHttpRequest();

                    // Passes false as the last checkResult argument, where the user-info and
                    // relation callbacks pass true.
                    if (result.checkResult(MyFriendAndFavoritesListActivity.this, param, CmdParam.ResultTiming.WHEN_SUCESS, false)) {
                        String inviteLink = (String) result.getResult().get("invite_link");

                        // A missing or empty link shows an error toast and ends without sharing;
                        // the application context is null-checked before use.
                        if (inviteLink == null || inviteLink.isEmpty()) {
                            Context applicationContext = getApplicationContext();
                            if (applicationContext != null) {
                                Toast.makeText(applicationContext, R.string.mypage_friend_list_invite_link_msg_error, Toast.LENGTH_SHORT).show();
                            }

                            return;
                        }

                        // Example: message text M and link L are shared as M, a newline, then L.
                        sharedText.append("\n" + inviteLink);
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, sharedText.toString());
                        Intent shareIntent = Intent.createChooser(sendIntent, sharedText);
                        // resolveActivity checks that some app accepts a text/plain ACTION_SEND;
                        // if none does, the chooser is not started and nothing is shown.
                        if (sendIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(shareIntent);
                        }
                    } else {
                        if(loadingDialog != null)
                            loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();

                    LogUtils.logConnectError(getApplicationContext(), "MyFriendAndFavoritesListActivity", e, "deleteFeedScrap");
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_friend_bottom_add_favorites:
                // Toggles favorite status: a favorite is removed from favorites and marked false,
                // otherwise it is added through addToFavorites.
                if (friendListFragment.isFavorite(selectedUser)) {
                    removeUserFromLists(selectedUser);
                    friendListFragment.setFavorite(selectedUser, false);
                } else {
                    addToFavorites(selectedUser);
                }

                friendBottomSheet.dismiss();
                break;
            case R.id.btn_friend_bottom_show_profile:
                // Prefers the profile id and falls back to the plain id only when getProfileIdx()
                // returns null.
                String idName = selectedUser.getProfileIdx();
                openProfileByIdx(idName != null ? idName : selectedUser.getIdx());
                friendBottomSheet.dismiss();
                break;
            case R.id.btn_friend_bottom_block:
                // Block, hide and delete share one pattern: favorites first go through the
                // combined helper, others get the single action, and the sheet closes afterwards.
                if (friendListFragment.isFavorite(selectedUser)) {
                    removeAndBlockUser(selectedUser);
                } else {
                    blockUser(selectedUser);
                }

                friendBottomSheet.dismiss();
                break;
            case R.id.btn_friend_bottom_hide:
                if (friendListFragment.isFavorite(selectedUser)) {
                    removeAndHideUser(selectedUser);
                } else {
                    hideUser(selectedUser);
                }

                friendBottomSheet.dismiss();
                break;
            case R.id.btn_friend_bottom_delete:
                if (friendListFragment.isFavorite(selectedUser)) {
                    removeAndDeleteFriend(selectedUser);
                } else {
                    deleteFriend(selectedUser);
                }

                friendBottomSheet.dismiss();
                break;
            case R.id.btn_friend_bottom_cancle:
                friendBottomSheet.dismiss();
                break;
            case R.id.btn_favorites_bottom_delete_favorites:
                // The favorites sheet removes the favorite and marks it false, leaving the
                // friendship itself untouched.
                removeUserFromLists(selectedUser);
                friendListFragment.setFavorite(selectedUser, false);
                favoritesBottomSheet.dismiss();
                break;
            case R.id.btn_favorites_bottom_cancle:
                favoritesBottomSheet.dismiss();
                break;
            case R.id.btn_qr_code_of_add_friend_method: {
                // The QR, add-by-id and recommend buttons start their screens with
                // REORDER_TO_FRONT and leave the add-friend sheet open.
                Intent intent = new Intent(this, BarcodeCaptureActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            }
            case R.id.btn_add_by_id_of_add_friend_method: {
                Intent intent = new Intent(this, AddFriendByIdActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            }
            case R.id.btn_invite_of_add_friend_method: {
                // Checked before any network call, so a missing stored name never produces a
                // request.
                if(myName == null || myName.isEmpty()) {
                    Toast.makeText(this, R.string.mypage_friend_list_make_invite_friend_msg_error, Toast.LENGTH_LONG).show();
                    return;
                }

                // The stored user info is read again here for the nickname, while the name comes
                // from loadMyInfo; the invite link is appended only later, in the callback.
                StringBuilder sharedText = new StringBuilder(getString(R.string.mypage_friend_list_invite_friend_msg, new UserManager().loadUserInfo(getApplicationContext()).getNickname(), myName));
                shareInviteLink(sharedText);
                break;
            }
            case R.id.btn_recommend_of_add_friend_method: {
                Intent intent = new Intent(this, RecFriendActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            }
            case R.id.btn_add_friend_bottom_cancle:
                addFriendBottomSheet.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the loading dialog exists before any request, extras are read before the
        // fragment's arguments are built, and the receiver is registered last, once the views
        // exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friend_and_favorites_list);

        loadingDialog = new LoadingDialog(this);
        initToolbar();
        readIntentExtras();
        loadMyInfo();
        initFragment();
        initBottomSheets();
        initEmptyState();
        registerUpdateReceiver();
    }

    @Override
    protected void onDestroy() {
        // Nulls cached views, dialogs and sheets so callbacks arriving after destruction see null,
        // then unregisters the receiver before the superclass call.
        LogUtils.logDebug("MyFriendAndFavoritesListActivity", "onDestory()");
        toolbar = null;
        loadingDialog = null;
        titleView = null;
        backButton = null;
        searchAndAddLayout = null;
        searchButton = null;
        addFriendButton = null;
        detailButton = null;

        searchLayout = null;
        searchView = null;
        cancelButton = null;

        addOrReleaseText = null;
        favoritesBottomSheet = null;
        friendBottomSheet = null;
        addFriendBottomSheet = null;
        selectedUser = null;
        friendListFragment = null;

        unregisterUpdateReceiver();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (searching) {
            if (friendListFragment == null) {
                Fragment fragment = getSupportFragmentManager().getFragments().get(0);
                if(fragment instanceof FriendListFragment)
                    friendListFragment = (FriendListFragment) fragment;
            }

            synchronized (this) {
                if (friendListFragment != null) {
                    friendListFragment.loadFriendList();
                }
            }

            String query = searchView.getQuery().toString();
            if ((query != null) && (!query.isEmpty())) {
                if (friendListFragment != null)
                    friendListFragment.getAdapter().getFilter().filter(query);
            }
        }
    }
}
