/*
 * Shows the users this account has hidden and lets the user search for people from the same
 * screen. onCreate binds the views, builds the custom toolbar and attaches two PeopleListFragment
 * instances, one for the hidden list and one for search results. The search button swaps the
 * hidden list for the search results, and cancel or back brings the list back through resetView. A
 * hidden-list item event opens a bottom sheet whose buttons act on selectedUser. Opening a profile
 * chains a user-info request and, for active users, a relation request before it starts
 * ProfileAndFootPrintActivity, while isSearching decides which empty-state layout
 * updateHiddenCount shows.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.Intent;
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

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.api.request.ChatState;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.api.request.UserRelationRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.feed3.PeopleListFragment;
import norraren.app.futurepia.messenger.http.callback.ResponseCallback;
import norraren.app.futurepia.messenger.listener.ItemIntListener;
import norraren.app.futurepia.messenger.listener.ItemStringListener;
import norraren.app.futurepia.messenger.listener.LongCallback;
import norraren.app.futurepia.messenger.listener.StringActionListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ManageHiddenFriendsActivity extends AppCompatActivity implements View.OnClickListener,ItemStringListener,StringActionListener,LongCallback,ItemIntListener
{
    private Toolbar toolbar = null;
    private LoadingDialog loadingDialog = null;

    private LinearLayout noFriendLayout = null;
    private LinearLayout  noSearchResultLayout = null;
    private LinearLayout rootLayout = null;


    private LinearLayout hiddenFragmentPart = null;
    private LinearLayout hiddenFriendContainer = null;
    private LinearLayout findPeopleContainer = null;

    //count
    private TextView recommendCountView = null;

    //layout
    private TextView titleView = null;
    private View  backView = null;
    private ImageView searchButton = null;
    private LinearLayout searchAndInviteLayout = null;


    private LinearLayout toolbarSearchLayout = null;

    private SearchView searchView = null;
    private FrameLayout cancelView = null;
    PeopleListFragment hiddenUserFragment = null;
    PeopleListFragment findUserFragment = null;

    /**
     * True from a tap on the search button until cancel or back leaves search mode;
     * updateHiddenCount reads it to choose between the two empty-state layouts.
     */
    private boolean isSearching = false;
    /**
     * Set by onStringAction before the bottom sheet is shown, so every sheet button in onClick
     * acts on the user whose item opened it.
     */
    private UserInfo selectedUser = null;
    private com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet = null;


    /**
     * Leaves search mode. The hidden list is loaded again from the server, so users hidden during a
     * search carry over into it; the search fragment's keyword and page are reset before its items
     * are cleared.
     */
    private void resetView() {
        hiddenUserFragment.loadHiddenUsers();
        findUserFragment.setKeyword(null);
        findUserFragment.setPage(1);
        findUserFragment.clearAddedIds();
        // The count is whatever the hidden-list adapter holds at this moment; each later
        // onLongEvent call sets it again.
        updateHiddenCount(hiddenUserFragment.getAdapter().getItemCount());
        titleView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);
        searchAndInviteLayout.setVisibility(View.VISIBLE);
        hiddenFragmentPart.setVisibility(View.VISIBLE);
        hiddenFriendContainer.setVisibility(View.VISIBLE);

        toolbarSearchLayout.setVisibility(View.GONE);
        findPeopleContainer.setVisibility(View.GONE);

        findUserFragment.clearAdapterItems();

        // Passing false clears the text without submitting, so onQueryTextSubmit does not start an
        // empty search.
        searchView.setQuery("", false);
    }


    /**
     * The loading dialog shown here stays up across the user-info request and is dismissed by that
     * request's callback.
     */
    private void requestUserInfo(String userNo) {
        this.loadingDialog.show();


        UserInfoRequest reqValue = new UserInfoRequest();
        final UserManager mgr = new UserManager();
        reqValue.setAuthToken(mgr.getKey(this));
        reqValue.setUserIdx(userNo);

        // The callback gets the same UserManager, because the parsed result is read back from
        // mgr.getHttpRequest() rather than from the JSON argument.
        mgr.getUserByIdx(reqValue, createUserByIdxCallback(mgr,userNo));
    }

    private ResponseCallback createUserByIdxCallback(final UserManager mgr,final String userNo )
    {
        return new ResponseCallback()
        {
            @Override
            public void onResponse(JSONObject reloadJsonObj)
            {
                try {
                    CmdParam result = mgr.getHttpRequest();
                    boolean success = result.checkResult(ManageHiddenFriendsActivity.this, reloadJsonObj, CmdParam.ResultTiming.WHEN_SUCESS,true);
                    if (success) {
                        UserInfo user_info = (UserInfo) result.getData().get("user_info");

                        // an active user needs the relation lookup, otherwise the profile opens as blocked
                        if (user_info.isActive() == true) {
                            // A userNo that is not a decimal integer makes Integer.valueOf throw
                            // NumberFormatException, which the catch below logs, so no profile
                            // opens.
                            requestUserRelation(Integer.valueOf(userNo));
                        } else {
                            // Inactive users skip the relation request entirely, and the profile
                            // opens with the blocked flag forced to true.
                            Intent intent = new Intent(ManageHiddenFriendsActivity.this, ProfileAndFootPrintActivity.class);
                            intent.putExtra("people_Info", userNo + "");
                            intent.putExtra("is_user_blocked", true);
                            startActivity(intent);

                        }
                    }
                } catch (Exception ex) {
                    LogUtils.logConnectError( getApplicationContext(), "ManageHiddenFriendsActivity", ex, "getUserByIdxHandler");
                } finally {
                    // The finally block dismisses the dialog on success, failure and exception
                    // alike, including right after the relation request has been started, and the
                    // null check covers a response arriving after onDestroy has cleared the field.
                    if (loadingDialog != null) loadingDialog.dismiss();
                }
            }
        };
    }

    private void requestUserRelation(int userIdx) {

        UserRelationRequest reqValue = new UserRelationRequest();
        final UserManager mgr = new UserManager();
        reqValue.setAuthToken(mgr.getKey(this));
        reqValue.setUserIdx(userIdx);

        mgr.getUserRelation(reqValue,createUserRelationCallback(mgr,userIdx));
    }

    private ResponseCallback createUserRelationCallback(final UserManager mgr, final int userIdx )
    {
        return new ResponseCallback()
        {
            @Override
            public void onResponse(JSONObject resValue)
            {
                // The dialog is dismissed before the result is parsed, so it goes away even when
                // parsing throws.
                if ( loadingDialog != null) loadingDialog.dismiss();
                try {
                    CmdParam result = mgr.getHttpRequest();
                    boolean success = result.checkResult(ManageHiddenFriendsActivity.this, resValue,CmdParam.ResultTiming.WHEN_SUCESS,true);
                    if (success) {
                        ChatState relation =(ChatState)result.getData().get("relation");
                        Intent intent = new Intent(ManageHiddenFriendsActivity.this, ProfileAndFootPrintActivity.class);
                        intent.putExtra("people_Info", String.valueOf(userIdx));
                        // Here the blocked flag comes from the server's relation data instead of
                        // being forced, as it is for inactive users.
                        intent.putExtra("is_user_blocked",relation.isBlocked());
                        startActivity(intent);
                    } else {
                        if (loadingDialog != null) loadingDialog.dismiss();
                    }
                } catch (Exception ex) {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    LogUtils.logConnectError( getApplicationContext(), "ManageHiddenFriendsActivity",ex, "getUserRelationHandler");
                }
            }
        };
    }

    /**
     * Profiles always open through the two-step lookup: requestUserInfo, then requestUserRelation
     * for active users.
     */
    private void showUserProfile(String userNo) {
        requestUserInfo(userNo);
    }


    private void bindViews() {

        noFriendLayout = findViewById(R.id.linear_not_have_friend);
        noSearchResultLayout =  findViewById(R.id.linear_not_have_search_result);
        rootLayout =   findViewById(R.id.linear_root);
        hiddenFragmentPart = findViewById(R.id.linear_hidden_fragment_part);
        hiddenFriendContainer = findViewById(R.id.linear_hidden_friend_container);
        findPeopleContainer = findViewById(R.id.linear_find_people_container);
        recommendCountView = findViewById(R.id.tv_recommend_friend_num);
    }

    private void initBottomSheet()
    {
        bottomSheet =
                new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.view_hide_user_bottom_sheet,null);
        view.findViewById(R.id.btn_hide_user_bottom_show_profile).setOnClickListener(this);
        view.findViewById(R.id.btn_hide_user_bottom_unhide).setOnClickListener(this);
        view.findViewById(R.id.btn_hide_user_bottom_block).setOnClickListener(this);
        view.findViewById(R.id.btn_hide_user_bottom_cancle).setOnClickListener(this);
        bottomSheet.setContentView(view);


    }


    /**
     * Example: a count of 3 shows the list and hides both empty layouts; a count of 0 hides the
     * list and shows the no-search-result layout while searching, otherwise the no-friend layout.
     * In the zero case only one empty layout is turned on, and the other keeps its current
     * visibility.
     */
    private void updateHiddenCount(long size)
    {
        recommendCountView.setText(String.valueOf(size));
        if ( size > 0 )
        {
            rootLayout.setVisibility(View.VISIBLE);
            noFriendLayout.setVisibility(View.GONE);
            noSearchResultLayout.setVisibility(View.GONE);
        }
        else
        {
            rootLayout.setVisibility(View.GONE);
            if ( isSearching == true )
            {
                noSearchResultLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                noFriendLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    private void initEmptyState() {


    }
    /**
     * The tags "hideuserlist" and "finduserlist" are what onCreate uses to find the fragments
     * after a restore and what onStringAction compares against. Both fragments are added in one
     * transaction, so they sit in the fragment manager in this order, which the
     * getFragments().get(0)/get(1) fallbacks elsewhere depend on.
     */
    private void initFragments() {

        hiddenUserFragment = new PeopleListFragment();
        Bundle viewArgs = new Bundle();
        viewArgs.putInt("showmode", 14);
        hiddenUserFragment.setArguments(viewArgs);

        findUserFragment = new PeopleListFragment();
        Bundle viewArgs2 = new Bundle();
        viewArgs2.putInt("showmode", 12);
        findUserFragment.setArguments(viewArgs2);


        androidx.fragment.app.FragmentTransaction t1 = getSupportFragmentManager().beginTransaction();

        t1.add(R.id.linear_hidden_friend_container, hiddenUserFragment, "hideuserlist");
        t1.add(R.id.linear_find_people_container,findUserFragment,"finduserlist");
        t1.commit();
    }


    private void initToolbar()
    {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // 16: show the custom view
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_set_friend);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View view = getSupportActionBar().getCustomView();
        // The custom toolbar view is stretched to fill the whole action bar, so the title, back
        // button and search layout can use its full width.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();


        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        view.setLayoutParams(layoutParams);

        titleView = (TextView) toolbar.findViewById(R.id.title);

        backView    = toolbar.findViewById(R.id.back);

        searchButton = (ImageView)toolbar.findViewById(R.id.btn_search_people);
        searchAndInviteLayout = (LinearLayout)toolbar.findViewById(R.id.linear_search_and_invite_icon);
        toolbarSearchLayout =  (LinearLayout)toolbar.findViewById(R.id.toolbar_layout_search);
        searchView = (SearchView)toolbar.findViewById(R.id.searchView);
        cancelView = (FrameLayout) toolbar.findViewById(R.id.cancel);
        titleView.setText(R.string.mypage_hide_user_list_title);


        backView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });



        // Enters search mode. The fallback fills the fragment fields from the fragment manager in
        // the order they were added, index 0 for the hidden list and 1 for search results.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                isSearching = true;
                titleView.setVisibility(View.GONE);
                backView.setVisibility(View.GONE);
                searchAndInviteLayout.setVisibility(View.GONE);
                hiddenFragmentPart.setVisibility(View.GONE);
                hiddenFriendContainer.setVisibility(View.GONE);
                noFriendLayout.setVisibility(View.GONE);
                if ( hiddenUserFragment == null )
                {
                    hiddenUserFragment = ((PeopleListFragment)getSupportFragmentManager().getFragments().get(0));
                    findUserFragment =  ((PeopleListFragment)getSupportFragmentManager().getFragments().get(1));
                }
                toolbarSearchLayout.setVisibility(View.VISIBLE);
                findPeopleContainer.setVisibility(View.VISIBLE);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextChange(String query)
            {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                if ( hiddenUserFragment == null )
                {
                    hiddenUserFragment = ((PeopleListFragment)getSupportFragmentManager().getFragments().get(0));
                    findUserFragment = (PeopleListFragment)getSupportFragmentManager().getFragments().get(1);
                }
                // Each submit starts a fresh result list at page 1. The keyword is stored on the
                // fragment as well as passed to this first load.
                findUserFragment.getAdapter().clearItems();
                rootLayout.setVisibility(View.VISIBLE);
                noFriendLayout.setVisibility(View.GONE);
                noSearchResultLayout.setVisibility(View.GONE);
                findUserFragment.setPage(1);

                findUserFragment.setKeyword(query);
                findUserFragment.loadMainUserSearchForKeyword(query, 1);
                // Returning false leaves SearchView's default submit handling in place.
                return false;
            }
        });


        cancelView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // isSearching is cleared before resetView, so the updateHiddenCount call inside it
                // shows the no-friend layout if the reloaded list is empty.
                isSearching = false;
                resetView();

            }
        });
    }

    @Override
    public void onLongEvent(long hiddenUserCount)
    {
        updateHiddenCount(hiddenUserCount);

    }

    @Override
    public void onStringAction(UserInfo userInfo, String fragmentTag)
    {
        if ( hiddenUserFragment== null )
        {
            hiddenUserFragment = ((PeopleListFragment)getSupportFragmentManager().getFragments().get(0));
            findUserFragment = (PeopleListFragment)getSupportFragmentManager().getFragments().get(1);
        }
        selectedUser = userInfo;
        if ( fragmentTag.equals("hideuserlist") )
        {
            bottomSheet.show();
        }
    }

    @Override
    public void onItemString(UserInfo userInfo, String useStringrNo)
    {
            showUserProfile(userInfo.getUserIdx() );

    }

    @Override
    public void onBackPressed()
    {



        // In search mode back leaves search instead of closing the screen.
        if ( isSearching == true )
        {
            resetView();
            isSearching = false;
        }
        else
        {
            finish();
        }

    }

    @Override
    public void onClick(View v)
    {
        // The four sheet buttons fall through to the dismiss below, so cancel only closes the
        // sheet; any other view id returns and leaves the sheet open.
        switch ( v.getId())
        {
            case R.id.btn_hide_user_bottom_show_profile:
                // The sheet's profile button passes getPeopleIdx() of the selected user to the
                // same lookup chain that item taps use.
                showUserProfile(selectedUser.getPeopleIdx());
                break;
            case R.id.btn_hide_user_bottom_unhide:
                hiddenUserFragment.unhideUserRequest(selectedUser);
                break;
            case R.id.btn_hide_user_bottom_block:
                hiddenUserFragment.blockUser(selectedUser, false);
                break;

            case R.id.btn_hide_user_bottom_cancle:
                break;
            default:
                return;
        }
        bottomSheet.dismiss();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading dialog is created before anything else, because requestUserInfo shows it
        // without a null check.
        this.loadingDialog = new LoadingDialog(this);
        setContentView(R.layout.activity_manage_hidden_friends);

        bindViews();
        initToolbar();
        initEmptyState();
        // After a restore the fragment manager has already re-attached both fragments, so adding
        // them again would create duplicates; they are looked up by tag instead.
        if (savedInstanceState == null) {
            initFragments();
        } else {
            hiddenUserFragment = (PeopleListFragment) getSupportFragmentManager().findFragmentByTag("hideuserlist");
            findUserFragment = (PeopleListFragment) getSupportFragmentManager().findFragmentByTag("finduserlist");
        }
        // The bottom sheet is built last; onClick, its click listener, relies on the fragment
        // fields set just above.
        initBottomSheet();
    }

    @Override
    protected void onDestroy() {
        // The view, fragment and dialog references are dropped here. The response callbacks check
        // loadingDialog for null because a network reply can arrive after this point.
        LogUtils.logDebug("ManageHiddenFriendsActivity", "onDestory()");
        this.toolbar = null;
        this.loadingDialog = null;
        this.noFriendLayout = null;
        this.noSearchResultLayout =  null;
        this.rootLayout = null;

        this.hiddenFragmentPart = null;
        this.hiddenFriendContainer = null;
        this.findPeopleContainer = null;

        this.recommendCountView = null;
        this.titleView = null;
        this.backView = null;
        this.searchButton = null;
        this.searchAndInviteLayout = null;
        this.toolbarSearchLayout = null;
        this.searchView = null;
        this.cancelView = null;
        this.hiddenUserFragment = null;
        this.findUserFragment = null;
        this.selectedUser = null;
        this.bottomSheet = null;

        super.onDestroy();
    }

    @Override
    public void onItemInt(UserInfo user, int position)
    {

    }
}
