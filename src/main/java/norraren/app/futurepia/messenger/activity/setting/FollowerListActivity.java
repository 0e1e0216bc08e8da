/*
 * Shows another user's followers in a hosted people-list fragment, with a toolbar that switches
 * between a title bar and a search bar that filters that list. Extras from the launching intent
 * are copied into the fragment's arguments, and the fragment talks back through the listener
 * interfaces this activity implements: a count arrives through onLongEvent and a tapped user
 * through onItemString. A tapped user triggers a user-info request, sometimes followed by a
 * relation request, and then opens a profile screen for a result whose returned nickname is
 * written back into the list. While the activity lives, a broadcast receiver toggles per-row
 * add-friend state.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatState;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.api.request.UserRelationRequest;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.feed3.PeopleListFragment;
import norraren.app.futurepia.messenger.listener.ItemIntListener;
import norraren.app.futurepia.messenger.listener.ItemStringListener;
import norraren.app.futurepia.messenger.listener.IntCallback;
import norraren.app.futurepia.messenger.listener.LongCallback;
import norraren.app.futurepia.messenger.listener.StringActionListener;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * The fragment reference is shared by the toolbar handlers, the receiver and the fragment
 * callbacks. Each handler fills it lazily from the fragment manager's first fragment, so all of
 * them assume the people list is the only fragment, or at least the first one, that is added.
 */
public class FollowerListActivity extends AppCompatActivity
                                    implements View.OnClickListener,
                                                ItemStringListener,
                                                StringActionListener,
                                                LongCallback,
                                                IntCallback,
                                                ItemIntListener {
    private Toolbar toolbar = null;
    private LoadingDialog progressDialog = null;
    private TextView titleView = null;
    private FrameLayout backView = null;
    private LinearLayout searchAndAddLayout = null;
    private ImageView searchButton = null;
    private ImageView addFriendButton = null;
    private ImageView detailButton = null;
    private LinearLayout searchLayout = null;
    private SearchView searchView = null;
    private FrameLayout cancelView = null;
    private TextView peopleNumView = null;
    private LinearLayout friendFragmentPart = null;

    /**
     * Stays null until a handler first needs it, because the fragment is added in an asynchronous
     * transaction and is not ready when onCreate runs.
     */
    private PeopleListFragment friendFragment = null;

    private String targetUserIdx = null;
    /**
     * Keeps -1 only when the intent carries no extras at all. A bundle that lacks the key yields 0
     * from getLong instead.
     */
    private long followerNum = -1;
    /**
     * Non-null exactly while the receiver is registered, which lets register and unregister skip
     * duplicate calls.
     */
    private BroadcastReceiver updateReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follower_list);

        progressDialog = new LoadingDialog(this);
        readIntentExtras();
        initToolbar();
        initViews();
        // On recreation the fragment manager restores the list it already holds, so adding it
        // again would stack a second copy in the container.
        if (savedInstanceState == null)
            initFragment();
        // The receiver is registered after the views exist, because its handler reaches into the
        // fragment's adapter.
        registerUpdateReceiver();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            // The same keys are passed on unchanged to the fragment in initFragment. The fragment,
            // not this activity, uses the target id and count to load the followers.
            targetUserIdx = bundle.getString("find_follower_target_user_idx");
            bundle.getString("find_follower_target_nickname");
            followerNum = bundle.getLong("find_user_of_follower_num");
        }
    }

    /**
     * peopleNumView is written by onLongEvent and read by the cancel handler. friendFragmentPart
     * is hidden while search mode is active.
     */
    private void initViews() {
        //获得布局
        peopleNumView = findViewById(R.id.tv_people_num);
        friendFragmentPart = findViewById(R.id.linear_friend_fragment_part);
        LinearLayout friendsFragmentPart = findViewById(R.id.linear_container_friend_list);
    }

    /**
     * The list is added under the tag "friend" in the container from activity_follower_list.
     * Because commit is asynchronous, later code finds the fragment through getFragments() rather
     * than keeping the local reference.
     */
    private void initFragment() {
        Bundle bundle = new Bundle();
        //显示人的列表
        int showMode = 15;
        bundle.putInt("showmode", showMode);
        bundle.putString("find_follower_target_user_idx", targetUserIdx);
        bundle.putLong("find_user_of_follower_num", followerNum);

        PeopleListFragment peopleListFragment = new PeopleListFragment();
        peopleListFragment.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.linear_container_friend_list, peopleListFragment, "friend");
        ft.commit();
    }

    /**
     * Fills the action bar with a custom layout and wires its controls. This must run after
     * setContentView, because the toolbar comes from the activity layout and every child is looked
     * up inside it.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // show the custom toolbar view
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_my_friend_list);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View view = getSupportActionBar().getCustomView();
        // Stretches the custom view to fill the action bar in both directions instead of keeping
        // the size it was inflated with.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

        titleView = toolbar.findViewById(R.id.title);
        backView = toolbar.findViewById(R.id.back);
        searchAndAddLayout = toolbar.findViewById(R.id.linear_search_and_add_icon);
        searchButton = toolbar.findViewById(R.id.btn_search_in_my_friend);
        addFriendButton = toolbar.findViewById(R.id.btn_add_friend);
        detailButton = toolbar.findViewById(R.id.btn_detail);
        searchLayout = toolbar.findViewById(R.id.toolbar_layout_search);
        searchView = toolbar.findViewById(R.id.searchView);
        cancelView = toolbar.findViewById(R.id.cancel);

        // Starting state: only the search icon is offered, and the add-friend and detail icons
        // stay hidden for the whole life of this screen.
        searchAndAddLayout.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        addFriendButton.setVisibility(View.GONE);
        detailButton.setVisibility(View.GONE);

        titleView.setText(R.string.mypage_myprofile_follower);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Enters search mode. It also resolves friendFragment here, and the cancel handler depends
        // on that, because cancel can only be clicked after this handler has shown the search
        // layout.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friendFragment == null)
                    friendFragment = (PeopleListFragment) getSupportFragmentManager().getFragments().get(0);
                synchronized (this) {
                    // Sets the fragment's loading flag for the whole search session; the cancel
                    // handler clears it again with setLoading(false).
                    friendFragment.setLoading(true);
                }

                titleView.setVisibility(View.GONE);
                backView.setVisibility(View.GONE);
                searchAndAddLayout.setVisibility(View.GONE);
                friendFragmentPart.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);

                // Marks the adapter's selection from the fragment's friend ids before any filter
                // runs.
                friendFragment.getAdapter().applySelection(friendFragment.getFriendIds());

                // SearchView keeps its text while it is hidden, so a query left over from an
                // earlier session is applied again at once. An empty query leaves the list
                // unfiltered.
                String query = searchView.getQuery().toString();
                query = query.toString();
                if (query != null && !query.isEmpty()) {
                    friendFragment.getAdapter().getFilter().filter(query);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                if (friendFragment == null)
                    friendFragment = (PeopleListFragment)getSupportFragmentManager().getFragments().get(0);
                // Filters on every keystroke, including when the text is cleared. Returning false
                // leaves SearchView's default handling in place.
                friendFragment.getAdapter().getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra, because filtering already happened while the text
                // changed.
                return false;
            }
        });

        // Leaves search mode by restoring the title-bar views, re-selecting friend ids in the
        // adapter and releasing the loading flag set on entry.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.setVisibility(View.VISIBLE);
                backView.setVisibility(View.VISIBLE);
                searchAndAddLayout.setVisibility(View.VISIBLE);
                friendFragmentPart.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);

                friendFragment.getAdapter().selectItems(friendFragment.getFriendIds());
                // Stores whatever text the counter shows, as onLongEvent formatted it. An empty
                // counter is skipped inside saveUserCount.
                saveUserCount(peopleNumView.getText().toString());

                synchronized (this) {
                    friendFragment.setLoading(false);
                }
            }
        });
    }

    /**
     * Both the toolbar back arrow and the system back button end here, so the caller always
     * receives RESULT_OK.
     */
    private void goBack() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The null check stops a second registration if this is ever called again while the receiver
     * is still active.
     */
    private void registerUpdateReceiver() {
        if (updateReceiver != null)
            return;
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("norraren.app.futurepia.messenger.activity.setting.followerlistactivity.setvisibleaddfriendbtn");
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                synchronized (this) {
                    // A missing boolean extra reads as false, so a broadcast without the flag
                    // passes false to updateStatus.
                    String friendIdx = intent.getStringExtra("follower_list_set_visible_add_friend_btn_friend_idx");
                    boolean isVisible = intent.getBooleanExtra("follower_list_set_visible_add_friend_btn_is_visible", false);
                    if (intent.getAction().equals("norraren.app.futurepia.messenger.activity.setting.followerlistactivity.setvisibleaddfriendbtn")) {
                        // A broadcast with no friend id is dropped before the fragment is
                        // resolved.
                        if (friendIdx == null) return;
                        if (friendFragment == null)
                            friendFragment = (PeopleListFragment) getSupportFragmentManager().getFragments().get(0);
                        friendFragment.getAdapter().updateStatus(friendIdx, isVisible);
                    }
                }
            }
        };
        // Registered against this activity and unregistered in onDestroy, so broadcasts are
        // handled only while the activity exists.
        registerReceiver(updateReceiver, ifilter);
    }

    private void unregisterUpdateReceiver() {
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    /**
     * Loads the stored user detail, replaces its follower count with the given string and saves it
     * back. For example, onLongEvent(1234) stores "1234". Null or empty input leaves storage
     * untouched.
     */
    private void saveUserCount(String count){

        if(count == null || count.isEmpty())
            return;

        UserManager userManager = new UserManager();
        UserDetail userInfo = userManager.loadUserInfo(this);
        userInfo.setFollowerCount(count);

        userManager.saveUserInfo(this,userInfo);

    }

    @Override
    public void onLongEvent(long num) {
        // The counter shows the formatted value, while storage gets the plain decimal string of
        // num.
        peopleNumView.setText(AppUtils.formatCount(num));
        saveUserCount(String.valueOf(num));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void onUserSelected(String userIdx) {
        requestUserInfo(userIdx);
    }

    /**
     * Shows the loading dialog, then asks for the target user's info using the stored key. The
     * dialog is closed in the callback's finally block.
     */
    private void requestUserInfo(String userId) {

        progressDialog.show();

        UserInfoRequest usrReq = new UserInfoRequest();
        UserManager userManager = new UserManager();

        usrReq.setToken(userManager.getKey(this));

        usrReq.setTargetIdx(userId);

        userManager.getUserByIdx(usrReq, createUserInfoCallback(userManager, userId));
    }

    /**
     * When handleResponse reports success, the parsed user_info decides the route. If isMyAccount
     * is true, a relation request follows; otherwise the profile opens at once with the blocked
     * flag set to true. Every exception is logged instead of being rethrown.
     */
    private ResponseListener createUserInfoCallback(UserManager userManager, String userId)
    {
        return new ResponseListener(){
            @Override
            public void onResponse(JSONObject response) {

                try {
                    CmdParam cmdParam = userManager.getHttpRequest();

                    if (cmdParam.handleResponse(FollowerListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        UserInfo userInfo = (UserInfo) cmdParam.getResult().get("user_info");

                        if (userInfo.isMyAccount()) {
                            // Integer.valueOf throws NumberFormatException for a non-numeric id.
                            // That exception is caught below and logged, and no profile opens.
                            requestUserRelation(Integer.valueOf(userId));
                        } else {
                            Intent intent = new Intent(FollowerListActivity.this, ProfileAndFootPrintActivity.class);
                            intent.putExtra("people_Info", String.valueOf(userId));
                            intent.putExtra("is_user_blocked", true);
                            // The request code 1124 matches the check in onActivityResult, which
                            // reads the returned nickname.
                            startActivityForResult(intent, 1124);
                        }
                    }
                }
                catch(Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "FollowerListActivity", e, "getUserByIdxHandler");
                }
                finally {
                    // The finally block runs as soon as this callback returns. On the relation
                    // path it therefore closes the dialog before the relation response arrives.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            }
        };
    }

    /**
     * Works like requestUserInfo but takes an int id and does not show the dialog itself.
     */
    private void requestUserRelation(int userId) {
        UserRelationRequest statireq = new UserRelationRequest();
        UserManager statiman = new UserManager();

        statireq.setToken(statiman.getKey(this));
        statireq.setTargetIdx(userId);

        statiman.getUserRelation(statireq, createRelationCallback(statiman, userId));
    }

    private ResponseListener createRelationCallback(UserManager userManager, int userId) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                // The dialog is dismissed before parsing starts, and again on the failure and
                // exception paths, so every outcome leaves it closed.
                if (progressDialog != null)
                    progressDialog.dismiss();

                try {
                    CmdParam cmdParam = userManager.getHttpRequest();

                    if (cmdParam.handleResponse(FollowerListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        ChatState statement = (ChatState) cmdParam.getResult().get("relation");
                        //显示个人主页
                        Intent intent = new Intent(FollowerListActivity.this, ProfileAndFootPrintActivity.class);
                        intent.putExtra("people_Info", String.valueOf(userId));
                        // Unlike the non-account path in the user-info callback, the blocked flag
                        // passed here comes from the relation the server returned.
                        intent.putExtra("is_user_blocked", statement.isBlocked());
                        startActivityForResult(intent, 1124);
                    } else {

                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }
                } catch (Exception error) {

                    if (progressDialog != null)
                        progressDialog.dismiss();

                    LogUtils.logConnectError(getApplicationContext(), "FollowerListActivity", error, "getUserRelationHandler");
                }

            }
        };
    }

    @Override
    public void onItemInt(UserInfo user, int intParam) {
        // Only the ordinal of FROM_MARK_RECOMMENDED_FRIEND unfollows the user. Any other value is
        // ignored.
        if (intParam == RecFriendActivity.FriendSource.FROM_MARK_RECOMMENDED_FRIEND.ordinal()) {
            if (friendFragment == null)
                friendFragment = (PeopleListFragment)getSupportFragmentManager().getFragments().get(0);
            friendFragment.unfollowUser(user);
        }
    }

    @Override
    public void onIntEvent(int num) {
    }

    @Override
    public void onItemString(UserInfo user, String text) {
        // A tapped row starts the info-then-profile flow with that row's user id. The text
        // argument is not used.
        onUserSelected(user.getUserIdx());
    }

    @Override
    public void onStringAction(UserInfo user, String text) {
        if (friendFragment == null)
            friendFragment = (PeopleListFragment)getSupportFragmentManager().getFragments().get(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The fragment is resolved before the request code is checked, so any result, even an
        // unrelated one, fills friendFragment.
        if (friendFragment == null)
            friendFragment = (PeopleListFragment)getSupportFragmentManager().getFragments().get(0);
        // data is null when the profile screen finishes without setting a result intent, and then
        // nothing in the list changes.
        if (requestCode == 1124 && data != null) {
            String friendNickName = data.getStringExtra("myFriendNickname");
            String friendIndex = data.getStringExtra("myFriendIdx");

            // Both values must be present and non-empty, which avoids overwriting a row with a
            // blank nickname.
            if (friendNickName != null && !friendNickName.isEmpty()
                    && friendIndex != null && !friendIndex.isEmpty()) {
                friendFragment.updateUserField(friendNickName, friendIndex);
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * Clears the view and fragment references and unregisters the receiver before super.onDestroy.
     * After this, broadcasts no longer reach the adapter.
     */
    @Override
    protected void onDestroy() {

        LogUtils.logDebug("FollowerListActivity", "onDestory()");
        toolbar = null;
        progressDialog = null;
        titleView = null;
        backView = null;
        searchAndAddLayout = null;
        searchButton = null;
        addFriendButton = null;
        detailButton = null;
        searchLayout = null;
        searchView = null;
        cancelView = null;
        peopleNumView = null;
        friendFragmentPart = null;
        friendFragment = null;
        unregisterUpdateReceiver();

        super.onDestroy();
    }
}
