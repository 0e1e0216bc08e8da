/*
 * Runs a search screen with a toolbar search box, a list of stored keywords that narrows as the
 * user types, and a result area holding five fragments for users, daily feeds, mine feeds, chat
 * rooms and forks. Submitting a query, picking a stored keyword or arriving with a "keyword" extra
 * sets keyword and calls performSearch, which sends one paged request; its handler fills five
 * result lists and pushes them into the fragments. The shared state field decides what
 * updateResultVisibility shows and which colors updateStatusBarColor paints, so callers set state
 * before calling either one. Tapping a user runs one or two user requests before the profile
 * screen opens. onCreate finds the views first, because every later setup step uses them.
 */
package norraren.app.futurepia.messenger.activity.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.adapter.SearchKeywordAdapter;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.feed3.ChatRoomListFragment;
import norraren.app.futurepia.messenger.feed3.FeedListFragment;
import norraren.app.futurepia.messenger.feed3.PeopleListFragment;
import norraren.app.futurepia.messenger.fork2.ForkListFragment;
import norraren.app.futurepia.messenger.listener.ItemStringListener;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.search.SearchManager;
import norraren.app.futurepia.messenger.cache.model.PageQuery;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatState;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.api.request.UserRelationRequest;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * resultAdapter receives this instance as its listener in setupResultList; the overridden
 * callbacks onKeywordSelected, onItemString and onDataChanged come from the two implemented
 * interfaces.
 */
public class SearchActivity extends AppCompatActivity implements SearchKeywordAdapter.SearchListener, ItemStringListener {
    // request code for the feed result list screens
    private static final int REQUEST_MORE_SEARCH_RESULT = 501;

    /**
     * Set to this in onCreate and used for dialogs, intents, tokens and system services.
     */
    private Context context = null;
    private Toolbar toolbar = null;
    private View statusBarView = null;
    private View toolbarLayout = null;
    private RecyclerView searchWordList = null;

    /**
     * The query being searched; performSearch reads it, the no-result title formats it, and every
     * result list screen receives it as "search_keyword".
     */
    private String keyword;
    private View resultLayout = null;
    private LinearLayout notFoundLayout = null;

    private SearchKeywordAdapter resultAdapter = null;

    private SearchView searchView = null;

    private UserManager userService = null;
    private SearchManager searchService = null;

    private LoadingDialog loadingDialog = null;

    /**
     * The five result lists stay null until the first successful main search response assigns
     * them, which is why each result button checks for null before checking for empty.
     */
    private List<UserInfo> userResults = null;
    private List<MessageDetail> dailyFeedResults = null;
    private List<MessageDetail> mineFeedResults = null;
    private List<ChatRoomDetails> chatRoomResults = null;
    private List<norraren.app.futurepia.messenger.model.message.MessageDetail> forkResults = null;

    private View dailyFeedButton = null;
    private View mineFeedButton = null;
    private View chatRoomButton = null;
    private View userButton = null;
    private View forkButton = null;

    /**
     * Read from the "finish_flag" extra; it decides whether the back button on the no-result
     * toolbar closes the screen or goes back to the search toolbar.
     */
    private boolean finishOnBack = false;
    /**
     * setupToolbar runs again from the no-result back button, so this guard makes
     * setSupportActionBar run once while the custom view is reinstalled on every call.
     */
    private boolean toolbarInitialized = false;

    /**
     * Starts as BEFORE_SEARCH, so the first updateResultVisibility in onCreate shows the keyword
     * list or the not-found panel and never the result area.
     */
    private SearchState state = SearchState.BEFORE_SEARCH;

    /**
     * Installs the search custom view into the action bar, replacing the default title view that
     * showNoResult puts in. Each call inflates a new custom view, so searchView and toolbarLayout
     * are looked up again and every listener is attached again.
     */
    private void setupToolbar() {
        if (!toolbarInitialized) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbarInitialized = true;
        }
        ActionBar ab = getSupportActionBar();

        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.toolbar_layout_search);
        ab.setDisplayShowCustomEnabled(true);

        View customView = ab.getCustomView();
        // Forces MATCH_PARENT so the custom view fills the whole toolbar rather than taking its
        // wrapped size.
        ViewGroup.LayoutParams layoutParams = customView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        customView.setLayoutParams(layoutParams);

        // find views

        searchView = (SearchView) toolbar.findViewById(R.id.searchView);
        toolbarLayout = toolbar.findViewById(R.id.toolbar_layout);
        View cancelLayout = toolbar.findViewById(R.id.cancel);

        // R.id.search_src_text is the appcompat SearchView's inner text field, so setting its size
        // changes the query text to 13.3sp.
        TextView editText = (TextView) searchView.findViewById(R.id.search_src_text);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.3f);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {
                // Every edit filters the stored keywords and returns to BEFORE_SEARCH, so typing
                // hides any shown results and brings back the keyword list. Returning false leaves
                // the default SearchView handling in place.
                resultAdapter.getFilter().filter(query);
                state = SearchState.BEFORE_SEARCH;
                updateStatusBarColor();
                updateResultVisibility();
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The submitted text is added to the stored keywords before the search, and state
                // becomes AFTER_SEARCH first so the status bar takes the after-search color at
                // once.
                resultAdapter.addKeyword(query);

                state = SearchState.AFTER_SEARCH;
                updateStatusBarColor();
                keyword = query;

                performSearch();
                return false;
            }

        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expands the search view when it is tapped so the text field opens for input.
                searchView.setIconified(false);
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel area closes the whole screen.
                finish();
            }
        });
    }

    /**
     * Returns true whenever the intent has any extras, even without "keyword"; in that case
     * keyword is null and performSearch returns early.
     */
    private boolean readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            keyword = bundle.getString("keyword");
            finishOnBack = bundle.getBoolean("finish_flag", false);
            return true;
        }

        return false;
    }

    /**
     * Builds the callback for the main search. The loading dialog is dismissed first, so it closes
     * on success, on a failed response and on an exception.
     */
    private ResponseListener createMainSearchHandler() {
        ResponseListener h = new ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {
                    CmdParam request = searchService.getRequest();
                    // The search manager keeps the request it sent; handleResponse returning true
                    // marks success, and only then is the result map read.
                    if(request.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true) == true) {
                        // get result
                        ParamMap params = request.getResult();
                        // Each category comes from its own key in the result map ("user",
                        // "search_daily_feed", "search_mine_feed", "chat_room", "fork"), converted
                        // to a typed list by AppUtils.castList.
                        userResults = AppUtils.castList(params.get("user"), UserInfo.class);
                        dailyFeedResults = AppUtils.castList(params.get("search_daily_feed"), MessageDetail.class);
                        mineFeedResults = AppUtils.castList(params.get("search_mine_feed"), MessageDetail.class);
                        chatRoomResults = AppUtils.castList(params.get("chat_room"), ChatRoomDetails.class);

                        forkResults = AppUtils.castList(
                                params.get("fork"),
                                norraren.app.futurepia.messenger.model.message.MessageDetail.class);

                        // update view visible
                        if (userResults.isEmpty() && dailyFeedResults.isEmpty() && mineFeedResults.isEmpty() && chatRoomResults.isEmpty() && forkResults.isEmpty()) {
                            // no data
                            showNoResult();
                            // BEFORE_SEARCH is set after showNoResult, so when the no-result back
                            // button later calls updateResultVisibility, it shows the keyword list
                            // rather than an empty result area.
                            state = SearchState.BEFORE_SEARCH;
                        } else {

                            state = SearchState.AFTER_SEARCH;

                            // update fragments
                            FragmentManager fm = getSupportFragmentManager();

                            // findFragmentById can return null while the transaction committed in
                            // setupFragments has not run yet, because commit is asynchronous; each
                            // fragment is therefore updated only when it is found.
                            PeopleListFragment userListChagment = (PeopleListFragment) fm.findFragmentById(R.id.search_user_container);
                            if (userListChagment != null) {
                                userListChagment.showItems(userResults);
                            }

                            FeedListFragment dailyFeedListFragment = (FeedListFragment) fm.findFragmentById(R.id.search_daily_feed_container);
                            if (dailyFeedListFragment != null) {
                                dailyFeedListFragment.updateList(dailyFeedResults);
                            }

                            FeedListFragment mineFeedListFragment = (FeedListFragment) fm.findFragmentById(R.id.search_mine_feed_container);
                            if (mineFeedListFragment != null) {
                                mineFeedListFragment.updateList(mineFeedResults);
                            }

                            ChatRoomListFragment charRoomListFragment = (ChatRoomListFragment) fm.findFragmentById(R.id.search_chatroom_container);
                            if (charRoomListFragment != null) {
                                charRoomListFragment.updateChatRooms(chatRoomResults);
                            }

                            ForkListFragment forkListFragment = (ForkListFragment) fm.findFragmentById(R.id.search_fork_container);
                            if(forkListFragment != null) {
                                forkListFragment.setForkList(forkResults);
                            }

                            // Runs after the fragments are filled; with AFTER_SEARCH and at least
                            // one non-empty list, it hides the keyword list and shows
                            // resultLayout.
                            updateResultVisibility();
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a failed cast of a result entry, resets to
                    // BEFORE_SEARCH, empties the query without submitting it, drops focus and
                    // shows the keyword list again.
                    LogUtils.logDebug("SearchActivity", e.getMessage());
                    state = SearchState.BEFORE_SEARCH;
                    searchView.setQuery("", false);
                    searchView.clearFocus();
                    updateResultVisibility();
                    LogUtils.logConnectError(getApplicationContext(), "SearchActivity", e, "getMainSearchHandler");
                }
            }
        };
        return h;
    }

    /**
     * Shows the loading dialog and asks for one user's info. A new UserManager is used for each
     * request because the handler reads the request back from that same manager. The dialog stays
     * open until one of the two user handlers closes it.
     */
    private void fetchUserById(String userId) {
        loadingDialog.show();
        UserInfoRequest httpRequest = new UserInfoRequest();
        UserManager manager = new UserManager();
        httpRequest.setToken(manager.getKey(this));
        httpRequest.setUserIdx(userId);
        manager.getUserByIdx(httpRequest, createUserByIdHandler(manager, userId));
    }

    /**
     * On success, a user whose info has isRelationRequired set leads to a second lookup for the
     * relation. Otherwise the dialog is closed and the profile opens with the id as "people_Info".
     * Integer.valueOf throws on a non-numeric id, and the catch block then closes the dialog and
     * logs the error.
     */
    private ResponseListener createUserByIdHandler(UserManager manager, String userId) {
        ResponseListener h = new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam request = manager.getHttpRequest();
                    if(request.handleResponse(SearchActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true) == true) {
                        UserInfo userInfo = (UserInfo) request.getResult().get("user_info");
                        if (userInfo.isRelationRequired()) {
                            fetchUserRelation(Integer.valueOf(userId));
                        } else {

                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }

                            Intent intent = new Intent(SearchActivity.this, ProfileAndFootPrintActivity.class);
                            intent.putExtra("people_Info", String.valueOf(userId));
                            intent.putExtra("is_user_blocked", true);
                            startActivity(intent);
                        }
                    }else {

                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logConnectError(SearchActivity.this, "SearchActivity", e, "getUserByIdxHandler");
                }
            }
        };

        return h;
    }

    /**
     * Does not show the dialog, because it is only reached from the user info handler while the
     * dialog from fetchUserById is still open.
     */
    private void fetchUserRelation(int userIdx) {
        UserRelationRequest httpRequest = new UserRelationRequest();
        UserManager manager = new UserManager();
        httpRequest.setToken(manager.getKey(this));
        httpRequest.setUserIdx(userIdx);
        manager.getUserRelation(httpRequest, createUserRelationHandler(manager, userIdx));
    }

    /**
     * Closes the dialog, then on success opens the profile with "is_user_blocked" taken from the
     * relation result's isBlocked.
     */
    private ResponseListener createUserRelationHandler(UserManager manager, int userIdx) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    CmdParam request = manager.getHttpRequest();
                    if(request.handleResponse(SearchActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true) == true) {
                        ChatState chatState = (ChatState) request.getResult().get("relation");
                        Intent intent = new Intent(SearchActivity.this, ProfileAndFootPrintActivity.class);
                        intent.putExtra("people_Info", String.valueOf(userIdx));
                        intent.putExtra("is_user_blocked", chatState.isBlocked());
                        startActivity(intent);
                    }else {

                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logConnectError(SearchActivity.this, "SearchActivity", e, "getUserRelationHandler");
                }
            }
        };
    }

    /**
     * Entry point used by onItemString for users other than the signed-in one.
     */
    private void openUserById(String userId) {
        fetchUserById(userId);
    }

    /**
     * Must run before setupToolbar's listeners fire and before setupResultList and
     * setResultClickListeners, all of which use these views.
     */
    private void initViews() {
        statusBarView = findViewById(R.id.statusbar);
        searchWordList = (RecyclerView) findViewById(R.id.rvSearchWord);
        resultLayout = findViewById(R.id.result_layout);
        notFoundLayout = (LinearLayout) findViewById(R.id.notFound);

        dailyFeedButton = findViewById(R.id.go_daily_feed_list);
        mineFeedButton = findViewById(R.id.go_mine_feed_list);
        chatRoomButton = findViewById(R.id.go_chatroom_list);
        userButton = findViewById(R.id.go_user_list);
        forkButton = findViewById(R.id.go_fork_list);
    }

    /**
     * Does nothing, not even the loading dialog, when keyword is null or empty. Otherwise it
     * closes the keyboard and sends a single request for page 1 with page size 3. The other
     * numeric fields are fixed codes passed through unchanged. The color update reflects whatever
     * state the caller set.
     */
    private void performSearch() {
        if (keyword == null || keyword.isEmpty()) {
            LogUtils.logDebug("SearchActivity", "no searchWord");
            return;
        }

        searchView.clearFocus();

        hideKeyboard();

        loadingDialog.show();

        PageQuery pageQuery = new PageQuery();
        pageQuery.setToken(userService.getKey(context));
        pageQuery.setKeyword(keyword);
        pageQuery.setUserType(1);
        pageQuery.setSearchScope(3);
        pageQuery.setChatRoomType(1);
        pageQuery.setFeedType(2);
        pageQuery.setPageIndex(1);
        pageQuery.setPageSize(3);
        pageQuery.setSortType(1);
        pageQuery.setFilterType(3);

        updateStatusBarColor();
        searchService.requestMainSearch(pageQuery, createMainSearchHandler());
    }

    /**
     * Hides the keyword list and shows the not-found panel, then replaces the search toolbar with
     * the default toolbar whose title is the formatted keyword. Its back button either finishes
     * the screen (finishOnBack) or restores the search toolbar and clears the filter, so that
     * every stored keyword shows again.
     */
    private void showNoResult() {
        searchWordList.setVisibility(View.GONE);
        notFoundLayout.setVisibility(View.VISIBLE);

        statusBarView.setBackgroundColor(getResources().getColor(R.color.Color_99));

        ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.toolbar_layout_default);
        ab.setDisplayShowCustomEnabled(true);

        View customView = ab.getCustomView();
        ViewGroup.LayoutParams layoutParams = customView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        customView.setLayoutParams(layoutParams);

        // Looked up after the custom view swap, because the title only exists in the default
        // toolbar layout.
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getString(R.string.searchbox_result_keyword, keyword));

        // This back view belongs to the default toolbar layout installed just above, so its
        // listener is attached again each time showNoResult runs.
        View backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finishOnBack) {
                    finish();
                } else {
                    setupToolbar();
                    updateStatusBarColor();
                    updateResultVisibility();
                    resultAdapter.getFilter().filter("");
                }
            }
        });
    }

    /**
     * Each of the five category buttons shows a not-found dialog when its list is null or empty,
     * and otherwise opens that category's full result screen with the keyword. Only the two feed
     * buttons use startActivityForResult; "is_mining_feed" false or true picks daily or mine
     * feeds.
     */
    private void setResultClickListeners() {

        dailyFeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dailyFeedResults == null || dailyFeedResults.isEmpty()) {
                    InfoDialog dialog = new InfoDialog(context, R.string.searchbox_not_found, 0, null);
                    dialog.show();
                } else {
                    Intent intent = new Intent(context, FeedResultListActivity.class);
                    intent.putExtra("search_keyword", keyword);
                    intent.putExtra("is_mining_feed", false);
                    startActivityForResult(intent, REQUEST_MORE_SEARCH_RESULT);
                }
            }
        });

        mineFeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mineFeedResults == null || mineFeedResults.isEmpty()) {
                    InfoDialog dialog = new InfoDialog(context, R.string.searchbox_not_found, 0, null);
                    dialog.show();
                } else {
                    Intent intent = new Intent(context, FeedResultListActivity.class);
                    intent.putExtra("search_keyword", keyword);
                    intent.putExtra("is_mining_feed", true);
                    startActivityForResult(intent, REQUEST_MORE_SEARCH_RESULT);
                }
            }
        });

        chatRoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatRoomResults == null || chatRoomResults.isEmpty()) {
                    InfoDialog dialog = new InfoDialog(context, R.string.searchbox_not_found, 0, null);
                    dialog.show();
                } else {
                    Intent intent = new Intent(context, ChatRoomResultListActivity.class);
                    intent.putExtra("search_keyword", keyword);
                    startActivity(intent);
                }
            }
        });

        userButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userResults == null || userResults.isEmpty()) {
                    InfoDialog dialog = new InfoDialog(context, R.string.searchbox_not_found, 0, null);
                    dialog.show();
                } else {
                    Intent intent = new Intent(context, UserResultListActivity.class);
                    intent.putExtra("search_keyword", keyword);
                    startActivity(intent);
                }
            }
        });

        forkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(forkResults == null || forkResults.isEmpty()) {
                    InfoDialog dialog = new InfoDialog(context, R.string.searchbox_not_found, 0, null);
                    dialog.show();
                } else {
                    Intent intent = new Intent(context, ForkResultListActivity.class);
                    intent.putExtra("search_keyword", keyword);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Toggles the keyword list, result area and not-found panel from state. Before a search it
     * uses the adapter's item count; for example, 0 stored keywords shows not-found. After a
     * search it sums the five list sizes; for example, 2 users + 0 + 1 + 0 + 0 = 3 shows
     * resultLayout. The AFTER_SEARCH branch relies on the search handler having assigned all five
     * lists.
     */
    private void updateResultVisibility() {
        int size = 0;
        switch (state) {
            case BEFORE_SEARCH:
                size = resultAdapter.getItemCount();
                resultLayout.setVisibility(View.GONE);
                if (size == 0) {
                    searchWordList.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.VISIBLE);
                } else {

                    searchWordList.setVisibility(View.VISIBLE);
                    notFoundLayout.setVisibility(View.GONE);
                }
                break;
            case AFTER_SEARCH:
                size = userResults.size() + dailyFeedResults.size() + mineFeedResults.size() + chatRoomResults.size() + forkResults.size();

                searchWordList.setVisibility(View.GONE);
                if (size == 0) {
                    resultLayout.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.VISIBLE);
                } else {

                    resultLayout.setVisibility(View.VISIBLE);
                    notFoundLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Paints both the status bar strip and the current search toolbar layout, c_4e4b5a before a
     * search and grape_purple after one; toolbarLayout is the view from the most recent
     * setupToolbar call.
     */
    private void updateStatusBarColor() {
        if (state == SearchState.BEFORE_SEARCH) {
            statusBarView.setBackgroundColor(getResources().getColor(R.color.c_4e4b5a));
            toolbarLayout.setBackgroundColor(getResources().getColor(R.color.c_4e4b5a));
        } else {
            statusBarView.setBackgroundColor(getResources().getColor(R.color.grape_purple));
            toolbarLayout.setBackgroundColor(getResources().getColor(R.color.grape_purple));
        }
    }

    /**
     * Adds the five result fragments to their containers in one transaction; the main search
     * handler later finds them by these container ids.
     */
    private void setupFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();

        tx.add(R.id.search_user_container, PeopleListFragment.newInstance(10, null));
        tx.add(R.id.search_daily_feed_container, FeedListFragment.newInstance(FeedListFragment.ListType.SEARCH));
        tx.add(R.id.search_mine_feed_container, FeedListFragment.newInstance(FeedListFragment.ListType.SEARCH));

        ChatRoomListFragment chatRoomListFragment = ChatRoomListFragment.newInstance(ChatRoomListFragment.ListType.SEARCH, null);
        // When the chat room fragment asks for a search, the current keyword is searched again
        // with no change to state.
        chatRoomListFragment.setSearchListener(new ChatRoomListFragment.OnSearchListener() {
            @Override
            public void onSearchRequested() {
                performSearch();
            }
        });

        tx.add(R.id.search_chatroom_container, chatRoomListFragment);

        tx.add(R.id.search_fork_container,
                ForkListFragment.newInstance(FeedTypes.ListType.SEARCH_SIMPLE, FeedTypes.ResultFilter.all, FeedTypes.ApprovalFilter.all, ForkListFragment.OrderType.ALL,
                        "", FeedTypes.DividerStyle.DIVIDER_NORMAL, false));

        tx.commit();
    }

    /**
     * Vertical list of stored keywords with a custom divider drawable; the divider orientation is
     * taken from a new LinearLayoutManager, which is vertical by default.
     */
    private void setupResultList() {
        resultAdapter = new SearchKeywordAdapter(context);

        searchWordList.setLayoutManager(new LinearLayoutManager(context));
        searchWordList.setAdapter(resultAdapter);
        searchWordList.setHasFixedSize(false);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(),
                new LinearLayoutManager(this)
                        .getOrientation());

        Drawable mDivider = ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_divider);
        dividerItemDecoration.setDrawable(mDivider);

        searchWordList.addItemDecoration(dividerItemDecoration);

        resultAdapter.setListener(this);
    }

    /**
     * setQuery is called with submit set to false, so onQueryTextSubmit does not fire; keyword is
     * therefore assigned here and performSearch called directly. State is left for the search
     * handler to set from the response.
     */
    @Override
    public void onKeywordSelected(String keyWord) {
        searchView.requestFocusFromTouch();
        searchView.setQuery(keyWord, false);
        keyword = keyWord;
        performSearch();
    }

    /**
     * The signed-in user's own entry opens the profile straight away with "is_user_blocked" false;
     * any other user goes through the user info lookup chain.
     */
    @Override
    public void onItemString(UserInfo userInfo, String action) {
        if (userInfo.getIdx() != null && userInfo.getIdx().equals(userService.getUserIdx(context))) {
            Intent intent = new Intent (context, ProfileAndFootPrintActivity.class);
            intent.putExtra("people_Info", userInfo.getIdx());
            intent.putExtra("is_user_blocked", false);
            startActivity(intent);
        } else {
            openUserById(userInfo.getIdx());
        }
    }

    /**
     * Only a RESULT_OK return from the feed result screens, which are the only ones started with
     * REQUEST_MORE_SEARCH_RESULT, runs the current keyword's search again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == android.app.Activity.RESULT_OK && requestCode == REQUEST_MORE_SEARCH_RESULT) {
            // run the search again after returning from a result list
            performSearch();
        }
    }

    /**
     * The managers and the loading dialog are created before any request can be sent. The view
     * setup runs in dependency order, then updateResultVisibility shows the keyword list. When
     * extras arrive with a keyword, the after-search colors are set before the search starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // prepare
        super.onCreate(savedInstanceState);

        AppUtils.setStatusBarTransparent(this);

        context = this;

        userService = new UserManager();
        searchService = new SearchManager();
        loadingDialog = new LoadingDialog(context);

        setContentView(R.layout.activity_search);

        initViews();
        setupToolbar();
        setupResultList();
        setupFragments();
        updateResultVisibility();
        setResultClickListeners();

        if (readIntentExtras()) {
            if (keyword != null && resultAdapter != null) {
                state = SearchState.AFTER_SEARCH;
                updateStatusBarColor();
            }
            performSearch();
        }
    }

    /**
     * Closes the loading dialog so it does not outlive the window, and releases the managers, the
     * feed buttons and the result lists. Handlers that run later check loadingDialog for null
     * before using it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        userService = null;
        searchService = null;

        dailyFeedButton = null;
        mineFeedButton = null;

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (userResults != null) {
            userResults.clear();
            userResults = null;
        }

        if (dailyFeedResults != null) {
            dailyFeedResults.clear();
            dailyFeedResults = null;
        }

        if (mineFeedResults != null) {
            mineFeedResults.clear();
            mineFeedResults = null;
        }

        if (chatRoomResults != null) {
            chatRoomResults.clear();
            chatRoomResults = null;
        }
    }

    /**
     * Uses the search view's window token to close the soft keyboard, and does nothing when the
     * search view is not set up.
     */
    public void hideKeyboard() {
        if (searchView != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Called through one of the implemented listener interfaces when data changes, so the keyword
     * list and the not-found panel follow the current counts.
     */
    @Override
    public void onDataChanged() {
        updateResultVisibility();
    }

    /**
     * BEFORE_SEARCH shows the keyword list and its colors; AFTER_SEARCH shows the result area and
     * the grape_purple colors.
     */
    private enum SearchState {
        BEFORE_SEARCH, AFTER_SEARCH
    }
}
