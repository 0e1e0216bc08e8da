/*
 * Runs a mining tab that holds three child screens in one container, each found by a string tag:
 * "0" for the mining feed list, "1" for the participated list and "2" for the map. Header clicks
 * set tabMode, applyTabMode resizes the header and sets which buttons are selected, and
 * showModeFragment creates or shows the matching child while hiding the others. Category picks
 * arrive through onListLoaded, and place-search picks arrive through onPredictionClick; both store
 * state (selectedCategories, filterMode, lastLocation) that later lists are built from. Refreshes
 * also request the mine counts and switch the spinner off after a delay through refreshHandler.
 * onCreateView must inflate rootView before any setup method runs, and setupRefresh creates the
 * predictions list that search results need.
 */
package norraren.app.futurepia.messenger.chattab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.setting.CouponsActivity;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.mapsearch.PlaceSearchAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomTextHolder;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.CoachMarkDialog;
import norraren.app.futurepia.messenger.feed3.FeedListFragment;
import norraren.app.futurepia.messenger.fragments.mining.MiningCategoryFragment;
import norraren.app.futurepia.messenger.fragments.mining.MiningMapFragment;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.listener.ListLoadedListener;
import norraren.app.futurepia.messenger.model2.TokenInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LocationHelper2;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Implements PlaceSearchAdapter's prediction-click callback for the search result list, and
 * ListLoadedListener for category results; setupFragments passes this instance to
 * MiningCategoryFragment through setController.
 */
public class MiningTabFragment extends Fragment implements PlaceSearchAdapter.OnPredictionClickListener, ListLoadedListener {

    /**
     * Fallback coordinates of 0,0. Every method that starts from them replaces them at once with
     * getCurrentLatLng, which itself returns them when no child fragment supplies a location.
     */
    private static final Double DEFAULT_LAT = 0.0d;
    private static final Double DEFAULT_LNG = DEFAULT_LAT;
    /**
     * Only the query listeners write this: typing sets BEFORE_SEARCH, and a submit or a
     * search-icon click sets AFTER_SEARCH.
     */
    private enum SearchState {
        BEFORE_SEARCH,
        AFTER_SEARCH,
    }

    private View rootView = null;
    /**
     * The mode number is also the child fragment tag, through String.valueOf(mode), so modes 0, 1
     * and 2 map to tags "0", "1" and "2".
     */
    private int tabMode = 0; //0:Mining 1:My Mining 2:Map
    /**
     * Stays null until the first onListLoaded. It is passed as-is to every FeedListFragment
     * created afterwards.
     */
    private ArrayList<String> selectedCategories = null;
    private FeedTypes.FeedSort filterMode = FeedTypes.FeedSort.ALL;
    private SearchState searchState = SearchState.BEFORE_SEARCH;
    /**
     * Created empty in setupRefresh. It is filled only when the first search adapter is built, and
     * that adapter is constructed on this same list. onPredictionClick reads positions from it.
     */
    List<AutocompletePrediction> predictions = null;
    /**
     * Set only when a place prediction is picked. When non-null it replaces the current location
     * for feed lists and seeds a newly created map.
     */
    private LatLng lastLocation = null;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Carries what == 0 messages whose only effect is to stop the swipe spinner. refreshFragment
     * schedules them and onDestroy cancels them.
     */
    private Handler refreshHandler;

    public static MiningTabFragment newInstance() {
        MiningTabFragment fragment = new MiningTabFragment();
        return fragment;
    }

    public MiningTabFragment() {
        // Handler(Callback) attaches to the looper of the thread that builds the fragment, so the
        // spinner is switched off on that thread.
        refreshHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Checks isRefreshing so a delayed message that arrives after the spinner has
                // already stopped does nothing.
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // Returning false leaves the message to Handler.handleMessage, which does nothing
                // by default.
                return false;
            }
        });
    }
    /**
     * Sets the header heights for a mode: the active button gets three times common_dp and the
     * other gets one. For example, if common_dp resolved to 12px, mode 1 makes my-mining 36px and
     * mining 12px. Mode 2 collapses both and turns off swipe refresh. This method does not change
     * the map button's selection in mode 2; its click listener does that. Any value other than 0,
     * 1 or 2 changes nothing.
     */
    private void applyTabMode(int mode) {
        if (rootView == null) return;

        FrameLayout miningBtn = rootView.findViewById(R.id.fl_btn_mining);
        FrameLayout myMiningBtn = rootView.findViewById(R.id.fl_btn_my_mining);
        LinearLayout li_btn_mining = rootView.findViewById(R.id.li_btn_mining);
        LinearLayout li_btn_my_mining = rootView.findViewById(R.id.li_btn_my_mining);
        ImageView mapImageBtn = rootView.findViewById(R.id.iv_btn_mode_change);

        // Base pixel height from the dimension resource; each layout height below is a multiple of
        // it.
        int headerHeightBase = getResources().getDimensionPixelSize(R.dimen.common_dp);

        switch (mode) {
            case 0:
                li_btn_mining.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                li_btn_mining.getLayoutParams().height = headerHeightBase * 3;
                // The params object is changed in place, so it is set back to make the view apply
                // the new size and lay itself out again.
                li_btn_mining.setLayoutParams(li_btn_mining.getLayoutParams());

                li_btn_my_mining.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                li_btn_my_mining.getLayoutParams().height = headerHeightBase;
                li_btn_my_mining.setLayoutParams(li_btn_my_mining.getLayoutParams());

                miningBtn.setSelected(true);
                myMiningBtn.setSelected(false);

                // Leaving map mode through a list button clears the map toggle, so its selected
                // state matches tabMode again.
                mapImageBtn.setSelected(false);
                if (refreshLayout != null) refreshLayout.setEnabled(true);

                break;
            case 1:
                li_btn_mining.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                li_btn_mining.getLayoutParams().height = headerHeightBase;
                li_btn_mining.setLayoutParams(li_btn_mining.getLayoutParams());

                li_btn_my_mining.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                li_btn_my_mining.getLayoutParams().height = headerHeightBase * 3;
                li_btn_my_mining.setLayoutParams(li_btn_my_mining.getLayoutParams());

                miningBtn.setSelected(false);
                myMiningBtn.setSelected(true);

                mapImageBtn.setSelected(false);
                if (refreshLayout != null) refreshLayout.setEnabled(true);
                break;
            case 2:
                li_btn_mining.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                li_btn_mining.getLayoutParams().height = headerHeightBase;
                li_btn_mining.setLayoutParams(li_btn_mining.getLayoutParams());

                li_btn_my_mining.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                li_btn_my_mining.getLayoutParams().height = headerHeightBase;
                li_btn_my_mining.setLayoutParams(li_btn_my_mining.getLayoutParams());

                miningBtn.setSelected(false);
                myMiningBtn.setSelected(false);

                // Swipe is disabled in map mode, where refreshFragment would skip the reload
                // anyway.
                if (refreshLayout != null) refreshLayout.setEnabled(false);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The setup calls come after inflation because each one looks up views in rootView.
        // setupFragments(0) runs before setupRefresh, so the first mine-count request goes out
        // once the initial list has been queued.
        rootView = inflater.inflate(R.layout.tab_mining, container, false);

        setupClickListeners();
        setupFragments(0);
        setupSearchView();
        setupRefresh();

        AppUtils.showCoachMarkDialog(rootView.getContext(), CoachMarkDialog.miningMapKey);

        return rootView;
    }
    /**
     * Shows one mode's child. The location starts from getCurrentLatLng (the existing children's
     * coordinates) and is replaced by lastLocation when a place has been picked. A list that does
     * not exist yet is created with that location and the stored categories and sort. The other
     * tagged children are hidden rather than removed, so they keep their state. For list modes the
     * location is also written into the fragment after the commit, and then refreshFragment
     * reloads it with isReset = true.
     */
    private void showModeFragment(int mode) {
        double latitude = DEFAULT_LAT;
        double longitude = DEFAULT_LNG;

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The tags match the mode numbers used by setupFragments and the click handlers.
        Fragment mineFrag = fm.findFragmentByTag(String.valueOf(0));
        Fragment participatedFrag = fm.findFragmentByTag(String.valueOf(1));
        Fragment mapFrag = fm.findFragmentByTag(String.valueOf(2));

        LatLng current = getCurrentLatLng();
        latitude = current.latitude;
        longitude = current.longitude;

        switch (mode) {
            case 0:
                LatLng myMiningLatLng = lastLocation;
                if (mineFrag == null) {
                    if (myMiningLatLng != null) {
                        latitude = myMiningLatLng.latitude;
                        longitude = myMiningLatLng.longitude;
                    }

                    mineFrag = FeedListFragment.newInstance(FeedListFragment.ListType.MINING, false, latitude, longitude, selectedCategories, filterMode);

                    // When the manager already holds children (the category fragment, or another
                    // list), add keeps them in place so they can be hidden and shown later.
                    // replace is used only when there are none yet.
                    if (fm.getFragments().size() > 0) {
                        ft.add(R.id.mining_container, mineFrag, String.valueOf(0));
                    } else {
                        ft.replace(R.id.mining_container, mineFrag, String.valueOf(0));
                    }
                } else {
                    if (myMiningLatLng != null) {
                        latitude = myMiningLatLng.latitude;
                        longitude = myMiningLatLng.longitude;
                    }
                }

                if (participatedFrag != null) ft.hide(participatedFrag);
                if (mapFrag != null) ft.hide(mapFrag);
                ft.show(mineFrag);
                // Unlike commit, this does not throw if the host's state has already been saved,
                // but the transaction can then be lost when the state is restored.
                ft.commitAllowingStateLoss();

                // The setters act on the fragment instance directly, so they take effect even
                // though the commit is carried out later. This updates a list that already
                // existed, whose creation arguments hold an older location.
                if (mineFrag instanceof FeedListFragment) {
                    ((FeedListFragment)mineFrag).setLatitude(latitude);
                    ((FeedListFragment)mineFrag).setLongitude(longitude);
                }
                // Reset refresh: calls reloadFeeds and requests the mine counts again.
                refreshFragment(mineFrag, true);
                break;
            case 1:
                LatLng participatedMiningLatLng = lastLocation;

                if (participatedFrag == null) {
                    if (participatedMiningLatLng != null) {
                        latitude = participatedMiningLatLng.latitude;
                        longitude = participatedMiningLatLng.longitude;
                    }

                    participatedFrag = FeedListFragment.newInstance(FeedListFragment.ListType.MINING, true, latitude, longitude, selectedCategories, filterMode);

                    if (fm.getFragments().size() > 0) {
                        ft.add(R.id.mining_container, participatedFrag, String.valueOf(1));
                    } else {
                        ft.replace(R.id.mining_container, participatedFrag, String.valueOf(1));
                    }
                } else {
                    if (participatedMiningLatLng != null) {
                        latitude = participatedMiningLatLng.latitude;
                        longitude = participatedMiningLatLng.longitude;
                    }
                }

                if (mineFrag != null) ft.hide(mineFrag);
                if (mapFrag != null) ft.hide(mapFrag);
                ft.show(participatedFrag);
                ft.commitAllowingStateLoss();

                if (participatedFrag instanceof FeedListFragment) {
                    ((FeedListFragment)participatedFrag).setLatitude(latitude);
                    ((FeedListFragment)participatedFrag).setLongitude(longitude);
                }
                refreshFragment(participatedFrag, true);
                break;
            case 2:
                // The map is created once with lastLocation, which may still be null. Later visits
                // only show it again and do not trigger a refresh.
                if (mapFrag == null) {
                    mapFrag = MiningMapFragment.newInstance();
                    ((MiningMapFragment)mapFrag).setSelectedLatLng(lastLocation);

                    if (fm.getFragments().size() > 0) {
                        ft.add(R.id.mining_container, mapFrag, String.valueOf(2));
                    } else {
                        ft.replace(R.id.mining_container, mapFrag, String.valueOf(2));
                    }
                }

                if (mineFrag != null) ft.hide(mineFrag);
                if (participatedFrag != null) ft.hide(participatedFrag);
                ft.show(mapFrag);
                ft.commitAllowingStateLoss();
                break;
        }
    }

    /**
     * Wires the two list buttons, the coupon button and the map toggle. It ends by forcing mode 0,
     * so the header starts in mining mode whatever tabMode held before.
     */
    private void setupClickListeners() {
        FrameLayout miningBtn = rootView.findViewById(R.id.fl_btn_mining);
        FrameLayout myMiningBtn = rootView.findViewById(R.id.fl_btn_my_mining);
        FrameLayout myCouponBtn = rootView.findViewById(R.id.fl_btn_my_coupon);

        miningBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabMode = 0;
                applyTabMode(tabMode);
                setCategoryVisible(true);
                showModeFragment(tabMode);
                // The pressed button is made focusable in touch mode so it can take focus away
                // from the search field, along with the keyboard hide below.
                miningBtn.setFocusable(true);
                miningBtn.setFocusableInTouchMode(true);

                hideSearchKeyboard();

            }
        });
        myMiningBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabMode = 1;
                applyTabMode(tabMode);
                setCategoryVisible(true);
                showModeFragment(tabMode);
                myMiningBtn.setFocusable(true);
                myMiningBtn.setFocusableInTouchMode(true);

                hideSearchKeyboard();
            }
        });
        // Coupons open a separate activity and do not change tabMode.
        myCouponBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                Intent intent = new Intent(getActivity(), CouponsActivity.class);
                startActivity(intent);
            }
        });
        ImageView mapImageBtn = rootView.findViewById(R.id.iv_btn_mode_change);
        mapImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle uses the view's own selected flag as its state: selected means map
                // mode is active, so a click goes back to mode 0; otherwise it enters mode 2.
                if (view.isSelected()) {
                    //지도 모드 해제
                    view.setSelected(false);
                    setCategoryVisible(true);
                    tabMode = 0;
                } else {
                    //지도 모드 진입
                    view.setSelected(true);
                    setCategoryVisible(false);
                    tabMode = 2;
                }
                applyTabMode(tabMode);
                showModeFragment(tabMode);
            }
        });

        // Puts the header into mode 0 as soon as the listeners are set, before any fragment
        // transaction.
        tabMode = 0;
        applyTabMode(tabMode);
    }

    /**
     * Builds the first children with plain replace calls and commit(), so it must run while the
     * fragment state can still change, as in onCreateView. Mode 2 places only the map and hides
     * the category panel. Any other mode also installs the category fragment, which reports back
     * through onListLoaded.
     */
    private void setupFragments(int mode) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        tabMode = mode;

        if (mode == 2) {
            MiningMapFragment mapFrag = MiningMapFragment.newInstance();

            if (lastLocation != null)
                mapFrag.setSelectedLatLng(lastLocation);

            ft.replace(R.id.mining_container, mapFrag, String.valueOf(mode));

            setCategoryVisible(false);
        } else {
            MiningCategoryFragment fCategory = MiningCategoryFragment.newInstance();
            fCategory.setController(this);

            ft.replace(R.id.category_container, fCategory);
            setCategoryVisible(true);

            // The initial list uses the one-argument factory, so it gets none of this fragment's
            // coordinates, categories or sort. Later showModeFragment finds it by its tag and sets
            // the location on it.
            ft.replace(R.id.mining_container, FeedListFragment.newInstance(FeedListFragment.ListType.MINING), String.valueOf(mode));
        }

        ft.commit();
    }

    /**
     * Hides the category panel with GONE, so it takes no space in map mode.
     */
    private void setCategoryVisible(boolean show) {
        if (rootView == null) return;

        FrameLayout container = (FrameLayout)rootView.findViewById(R.id.category_container);
        if (container != null) {
            container.setVisibility(show ? View.VISIBLE : View.GONE );
        }
    }

    /**
     * The handler keeps its own FeedManager so it can read that manager's last request and let
     * that request parse and check the response. On success it shows the three counts from the
     * result map in the header. Any exception, including a missing or non-integer count, is caught
     * and logged. The UI update is skipped once onDestroy has cleared rootView.
     */
    private ResponseListener createMineCountHandler(FeedManager feedManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmdParam = feedManager.getLastRequest();
                    boolean isSuccess = cmdParam.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (isSuccess) {
                        ParamMap result = cmdParam.getResult();

                        // Each value is cast from Object and unboxed to int, so a missing key or a
                        // different numeric type throws into the catch below.
                        int mineCount = (int) result.get("feed_mine_count");
                        int participateCount = (int) result.get("feed_mine_participate_count");
                        int ticketCount = (int) result.get("feed_mine_result_count");

                        if (rootView != null) {
                            TextView miningCountTextView = rootView.findViewById(R.id.tv_btn_mining);
                            miningCountTextView.setText(String.valueOf(mineCount));

                            TextView miningParticipateTextView = rootView.findViewById(R.id.tv_btn_mining_participate_count);
                            miningParticipateTextView.setText(String.valueOf(participateCount));

                            TextView ticketCountTextView = rootView.findViewById(R.id.tv_btn_mining_tiket);
                            ticketCountTextView.setText(String.valueOf(ticketCount));
                        }
                    } else {
                        LogUtils.logInfo("MiningPageTap", "## feedMineCountInfoHandler status not OK");
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), "MiningPageTap", e, "feedMineCountInfoHandler");
                }
            }
        };
    }

    /**
     * Moves the list tagged with the given mode to new coordinates and reloads it from the first
     * page as an UPDATE. Mode 1 passes true to load the participated set. If the tag holds a map
     * or no fragment, nothing happens.
     */
    private void updateFragmentLocation(int mode, double latitude, double longitude) {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag(String.valueOf(mode));
        if (fragment instanceof FeedListFragment) {
            FeedListFragment frag = (FeedListFragment) fragment;
            frag.setLocation(latitude, longitude);
            FeedAdapter.LoadType loadType = FeedAdapter.LoadType.UPDATE;
            if (mode == 1) {
                frag.loadMiningFeeds(loadType, true, 1);
            } else {
                frag.loadMiningFeeds(loadType, false, 1);
            }
        }
    }

    /**
     * Hides the soft keyboard for the search field's window and clears its focus, so the keyboard
     * does not come back when focus returns. The call is skipped when the fragment has no
     * activity.
     */
    private void hideSearchKeyboard() {
        SearchView searchView = rootView.findViewById(R.id.sw_map_search);
        if (getActivity() != null && searchView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            searchView.clearFocus();
        }
    }

    /**
     * Besides wiring the swipe, this creates the predictions list that search results depend on
     * and sends the first mine-count request. A swipe refreshes only the list tagged with the
     * current mode, without reset (requestFeeds). Map mode does nothing here.
     */
    private void setupRefresh() {

        predictions = new ArrayList<>();

        requestMineCount();

        refreshLayout = rootView.findViewById(R.id.swipeContainer);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (tabMode == 0
                    || tabMode == 1) {
                    FragmentManager fm = getChildFragmentManager();
                    Fragment frag = fm.findFragmentByTag(String.valueOf(tabMode));
                    refreshFragment(frag, false);
                }
            }
        });
    }

    /**
     * Both typing and submitting run a place search; only searchState differs. Returning false
     * from each keeps the SearchView's default handling.
     */
    private void setupSearchView() {
        if (rootView != null) {
            SearchView searchView = rootView.findViewById(R.id.sw_map_search);

            SearchView.OnQueryTextListener queryOnEventListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    searchState = SearchState.BEFORE_SEARCH;
                    searchPlaces(query);

                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String newText) {
                    searchState = SearchState.AFTER_SEARCH;
                    searchPlaces(newText);

                    return false;
                }
            };

            searchView.setOnQueryTextListener(queryOnEventListener);
            searchView.setOnSearchClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    searchState = SearchState.AFTER_SEARCH;
                    String query = searchView.getQuery().toString();
                    searchPlaces(query);
                }
            });

            // Only the layout manager is set here. The adapter is attached when the first
            // non-empty prediction list arrives in searchPlaces.
            RecyclerView recyclerView = rootView.findViewById(R.id.rv_map_search);
            recyclerView.setHasFixedSize(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
    }


    /**
     * Asks LocationHelper2 for place predictions near the current location. Results come back in a
     * callback that can arrive after the query has changed.
     */
    private void searchPlaces(String query) {
        if (rootView != null) {
            LocationHelper2 locationHelper = new LocationHelper2(getActivity());

            double latitude = DEFAULT_LAT;
            double longitude = DEFAULT_LNG;
            LatLng current = getCurrentLatLng();
            latitude = current.latitude;
            longitude = current.longitude;

            locationHelper.searchPlaces(query, latitude, longitude, new LocationHelper2.PredictionsCallback() {
                @Override
                public void onPredictions(List<AutocompletePrediction> list) {
                    if (rootView != null) {
                        RecyclerView rv_map_search = rootView.findViewById(R.id.rv_map_search);
                        // The callback compares the text now in the search box with the query it
                        // was started for, and drops stale results. For example, if results for
                        // "ca" arrive after the user has typed "caf", they are ignored.
                        String prev_query = ((SearchView)rootView.findViewById(R.id.sw_map_search)).getQuery().toString();
                        // RecyclerView 의 visibility를 여기서 설정해준다.
                        if (prev_query.equals(query) && predictions != null) {
                            // An empty result hides the list but leaves the adapter and its old
                            // data attached.
                            if (list.isEmpty()) {
                                rv_map_search.setVisibility(View.GONE);
                            } else {
                                rv_map_search.setVisibility(View.VISIBLE);
                                // RecyclerView 의 adapter를 여기서 설정해준다.
                                PlaceSearchAdapter searchAdapter = (PlaceSearchAdapter) rv_map_search.getAdapter();
                                // Later results go through the existing adapter, with the new
                                // query and the new list.
                                if (searchAdapter != null) {
                                    searchAdapter.onQueryChanged(query);
                                    searchAdapter.setPredictions(list);
                                } else {
                                    // The first non-empty result is copied into the shared
                                    // predictions list, and the adapter is built on that same
                                    // list. This gives onPredictionClick and the adapter the same
                                    // positions for that first batch.
                                    predictions.addAll(list);
                                    searchAdapter = new PlaceSearchAdapter(getContext(), predictions, query);
                                    searchAdapter.setOnPredictionClickListener(MiningTabFragment.this);
                                    rv_map_search.setAdapter(searchAdapter);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    // category search callback
    @Override
    public void onListLoaded(FeedTypes.FeedSort sort, ArrayList<TokenInfo> cents) {
        // A null list changes nothing: the previous categories and sort stay in force.
        if ( cents == null) return;
        // Index 0 is skipped and the rest are sent as index strings. With items 0, 2 and 3
        // selected, the list is ["2", "3"]. The list is kept in the selectedCategories field, so
        // lists created later use it.
        selectedCategories = new ArrayList<>();
        // 첫 항목을 제외하고 선택된 category의 index를 전달한다.
        for (int i = 0; i < cents.size(); i++) {
            if (i != 0 && cents.get(i).isSelected()) {
                selectedCategories.add(String.valueOf(i));
            }
        }

        // Stored so that lists created later by showModeFragment get the same sort.
        filterMode = sort;
        double latitude = DEFAULT_LAT;
        double longitude = DEFAULT_LNG;
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment mineFrag = fm.findFragmentByTag(String.valueOf(0));
        Fragment participatedFrag = fm.findFragmentByTag(String.valueOf(1));
        Fragment mapFrag = fm.findFragmentByTag(String.valueOf(2));
        FeedAdapter.LoadType loadType = FeedAdapter.LoadType.UPDATE;

        // Starts from the children's current coordinates. In the branches below, lastLocation
        // replaces them when a list is newly created, and also for an existing mining list.
        LatLng current = getCurrentLatLng();
        latitude = current.latitude;
        longitude = current.longitude;

        // Only mode 1 updates the participated list. Every other tabMode value goes to the
        // mining-list branch.
        if (tabMode == 1) {
            if (participatedFrag == null) {
                LatLng myMiningLatLng = lastLocation;
                if (myMiningLatLng != null) {
                    latitude = myMiningLatLng.latitude;
                    longitude = myMiningLatLng.longitude;
                }

                participatedFrag = FeedListFragment.newInstance(FeedListFragment.ListType.MINING, true, latitude, longitude, selectedCategories, sort);
                if (fm.getFragments().size() > 0) {
                    ft.add(R.id.mining_container, participatedFrag, String.valueOf(1));
                } else {
                    ft.replace(R.id.mining_container, participatedFrag, String.valueOf(1));
                }
            } else {
                // For an existing participated list, the coordinates come from getCurrentLatLng
                // without the lastLocation override. It then gets the new categories and sort and
                // reloads from the first page as an UPDATE.
                FeedListFragment feedFrag = (FeedListFragment) participatedFrag;
                feedFrag.setLatitude(latitude);
                feedFrag.setLongitude(longitude);
                feedFrag.setMineCategoryList(selectedCategories);
                feedFrag.setMineFilterType(sort);

                // Same arguments as updateFragmentLocation uses for mode 1: UPDATE, participated =
                // true, first page.
                feedFrag.loadMiningFeeds(loadType, true, 1);
            }
            if (mapFrag != null) ft.hide(mapFrag);
            if (mineFrag != null) ft.hide(mineFrag);
            ft.show(participatedFrag);
        } else {
            LatLng myMiningLatLng = lastLocation;
            if (mineFrag == null) {
                if (myMiningLatLng != null) {
                    latitude = myMiningLatLng.latitude;
                    longitude = myMiningLatLng.longitude;
                }

                mineFrag = FeedListFragment.newInstance(FeedListFragment.ListType.MINING, false, latitude, longitude, selectedCategories, sort);

                if (fm.getFragments().size() > 0) {
                    ft.add(R.id.mining_container, mineFrag, String.valueOf(0));
                } else {
                    ft.replace(R.id.mining_container, mineFrag, String.valueOf(0));
                }
            } else {
                if (myMiningLatLng != null) {
                    latitude = myMiningLatLng.latitude;
                    longitude = myMiningLatLng.longitude;
                }

                FeedListFragment feedFrag = (FeedListFragment) mineFrag;
                feedFrag.setLatitude(latitude);
                feedFrag.setLongitude(longitude);
                feedFrag.setMineCategoryList(selectedCategories);
                feedFrag.setMineFilterType(sort);

                // Same arguments as updateFragmentLocation uses for mode 0.
                feedFrag.loadMiningFeeds(loadType, false, 1);
            }
            if (mapFrag != null) ft.hide(mapFrag);
            if (participatedFrag != null) ft.hide(participatedFrag);
            ft.show(mineFrag);
        }
        // A single commit applies the add or replace together with the hide and show calls, so the
        // visible child switches in one step.
        ft.commitAllowingStateLoss();

        hideSearchKeyboard();
    }

    //predictions 중 하나 선택
    @Override
    public void onPredictionClick(int position) {
        // The position indexes the shared predictions list, so it is valid only while that list
        // matches what the adapter shows. An empty or missing list ignores the click.
        if (rootView != null && predictions != null && !predictions.isEmpty()) {
            LocationHelper2 locationHelper  = new LocationHelper2(getActivity());
            // The prediction holds only a place id; the coordinates come from a second,
            // asynchronous fetch.
            String placeId = predictions.get(position).getPlaceId();

            locationHelper.fetchPlaceLocation(placeId, new LocationHelper2.PlaceCallback() {
                @Override
                public void onPlace(Place place) {
                    if (rootView != null && place != null) {
                        // Stored so that feed lists created later and a map created later start at
                        // the chosen place.
                        lastLocation = place.getLatLng();

                        RecyclerView view = rootView.findViewById(R.id.rv_map_search);
                        view.setVisibility(View.GONE);
                        //키보드 visibility off
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(((SearchView) rootView.findViewById(R.id.sw_map_search)).getWindowToken(), 0);
                        // In map mode the visible map is found by scanning the children by type,
                        // not by tag, and its camera is moved. If no map exists, nothing else
                        // happens.
                        if (tabMode == 2 ) {
                            FragmentManager fm = getChildFragmentManager();
                            MiningMapFragment frag = null;
                            for (int i = 0; i < fm.getFragments().size(); i++) {
                                if (fm.getFragments().get(i) instanceof MiningMapFragment) {
                                    frag = (MiningMapFragment) fm.getFragments().get(i);
                                    break;
                                }
                            }
                            if (frag == null) return;
                            frag.moveCameraToPlace(place);

                        }  else {
                            // 리스트 모드에서는 선택한 위치로 리스트를 다시 불러온다.
                            LatLng latLng = place.getLatLng();
                            // In list mode the list tagged with the current mode is reloaded at
                            // the place. A map that was already created, and is now hidden, also
                            // has its camera moved, so it shows the same place when it is shown
                            // again.
                            updateFragmentLocation(tabMode, latLng.latitude, latLng.longitude);
                            FragmentManager fm = getChildFragmentManager();
                            MiningMapFragment frag = null;
                            for (int i = 0; i < fm.getFragments().size(); i++) {
                                if (fm.getFragments().get(i) instanceof MiningMapFragment) {
                                    frag = (MiningMapFragment) fm.getFragments().get(i);
                                    break;
                                }
                            }
                            if (frag == null) return;
                            frag.moveCameraToPlace(place);

                        }
                    }
                }
           });
        }
    }

    // 생성된 mining fragment들에서 현재 위치를 가져온다. (지도 fragment가 있으면 지도 위치 우선)
    public LatLng getCurrentLatLng() {
        // Each later check overwrites the earlier one, so the map's own location wins, then the
        // participated list, then the mining list, and with none of them the result is 0,0. For
        // example, with a mining list at (37.5, 127.0), a participated list at (35.1, 129.0) and
        // no map, the result is (35.1, 129.0). The casts expect tags "0" and "1" to hold
        // FeedListFragment and tag "2" to hold MiningMapFragment.
        double latitude = DEFAULT_LAT;
        double longitude = DEFAULT_LNG;

        FragmentManager fm = getChildFragmentManager();
        Fragment mineFrag = fm.findFragmentByTag(String.valueOf(0));
        Fragment participatedFrag = fm.findFragmentByTag(String.valueOf(1));
        Fragment mapFrag = fm.findFragmentByTag(String.valueOf(2));

        if (mineFrag != null) {
            latitude = ((FeedListFragment) mineFrag).getLatitude2();
            longitude = ((FeedListFragment) mineFrag).getLongitude2();
        }
        if (participatedFrag != null) {
            latitude = ((FeedListFragment) participatedFrag).getLatitude2();
            longitude = ((FeedListFragment) participatedFrag).getLongitude2();
        }
        if (mapFrag != null) {
            MiningMapFragment fMapFrag = (MiningMapFragment) mapFrag;
            // The map overrides the lists only when it reports a location; otherwise the lists'
            // coordinates stand.
            if (fMapFrag.getMyLocation() != null) {
                latitude = fMapFrag.getMyLocation().getLatitude();
                longitude = fMapFrag.getMyLocation().getLongitude();
            }
        }
        return new LatLng(latitude, longitude);
    }

    /**
     * Clearing rootView makes late callbacks (mine counts, predictions, place fetch) skip their
     * view work. Pending spinner messages are removed only when the swipe layout was set up.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;

        if (refreshLayout != null)  {
            refreshLayout.setRefreshing(false);
            refreshHandler.removeMessages(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Logs each resume under the same tag as the count handler's log messages.
        LogUtils.logInfo("MiningPageTap", "## onResume()");
        super.onResume();
    }

    /**
     * Each call builds a new FeedManager, so the handler reads the last request of its own manager
     * rather than one shared with other calls.
     */
    public void requestMineCount() {
        // The mine-count request carries the session key as its text.
        ChatRoomTextHolder model = new ChatRoomTextHolder();
        UserManager userManager = new UserManager();
        model.setText(userManager.getKey(getContext()));

        FeedManager feedManager = new FeedManager();
        // The request is sent right away; the count views are filled in when
        // createMineCountHandler's listener receives the response.
        feedManager.getFeedMineCountInfo(model, createMineCountHandler(feedManager));
    }

    /**
     * Outside map mode and while attached, this sends a mine-count request and reloads the given
     * list: reloadFeeds when isReset is true, requestFeeds otherwise. A null fragment or the map
     * fragment gets only the count request. The spinner timer is scheduled in every case.
     */
    public void refreshFragment(Fragment fragment, boolean isReset) {
        if (getContext() != null && tabMode !=  2) {
            requestMineCount();


            if (fragment instanceof FeedListFragment) {
                FeedListFragment feedListFragment = (FeedListFragment)fragment;

                if (isReset) {
                    feedListFragment.reloadFeeds();
                } else {
                    feedListFragment.requestFeeds();
                }
            }
        }

        // 1초 뒤 새로고침 표시를 끈다.
        if (refreshHandler != null) {
            Message msg = Message.obtain();
            msg.what = 0;
            // Removing pending messages first means repeated refreshes within the delay keep only
            // the newest timer, so the spinner stops one second after the last call.
            refreshHandler.removeMessages(0);
            refreshHandler.sendMessageDelayed(msg, 1000L);
        }
    }

    /**
     * Asks whichever child FragmentManager finds in mining_container to request feeds without
     * reset. A map found there is skipped. Unlike refreshFragment, this sends no count request and
     * sets no spinner timer.
     */
    public void refreshMiningFragment() {
        FragmentManager fm = getChildFragmentManager();
        Fragment targetFragment = fm.findFragmentById(R.id.mining_container);
        if (targetFragment instanceof FeedListFragment) {
            ((FeedListFragment)targetFragment).requestFeeds();
        }
    }
}
