/*
 * Hosts the park tab: a toolbar, three sub-tab buttons (best, fork, lego list), a pull-to-refresh
 * container and a write button. The sub-tab fragments are managed by a ParkTabManager in this
 * fragment's child body container. onCreateView wires the views in a fixed order and then selects
 * the best sub-tab. The ParkTab ordinals also serve as ParkTabManager positions, and the manager's
 * selected index decides the fork filter, the refresh target and whether the write button shows.
 * As a Refreshable main tab, it hides the write button on onLoadEnd, shows it again on onLoadStart
 * when fork is selected, and passes count updates on to its body child.
 */
package norraren.app.futurepia.messenger.chattab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.betting.MyBettingActivity;
import norraren.app.futurepia.messenger.activity.fork.WriteForkActivity;
import norraren.app.futurepia.messenger.dialog.InfoDialog2;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.feed3.FeedListFragment;
import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.fork2.ForkListFragment;
import norraren.app.futurepia.messenger.lego2.LegoListFragment;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ParkFragment extends Fragment implements Refreshable, View.OnClickListener {

    /**
     * Ordinals must match ParkTabManager's key order (best 0, fork 1, lego_list 2), because
     * selectTab and the index checks pass ordinals as positions.
     */
    public enum ParkTab {
        BEST, FORK, LEGO_LIST
    }

    private View rootView = null;

    private Toolbar toolbar;

    private LinearLayout bestTab;
    private LinearLayout forkTab;
    private LinearLayout legoTab;

    private LinearLayout forkToolbar;
    private ImageView forkTypeButton;

    /**
     * Write button, visible only while the fork sub-tab is selected.
     */
    private ImageView writeFab;

    /**
     * Created in initTabButtons, so it is null until onCreateView has run.
     */
    private ParkTabManager tabManager;
    private SwipeRefreshLayout swipeRefresh;

    // Stops the refresh indicator once the delayed message arrives
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Each delayed message switches the spinner off, whatever happened to the load it
            // started. The spinner runs for a fixed time and is not tied to data arriving.
            if(swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            return false;
        }
    });

    /**
     * Created in onCreate and dismissed in onDestroy.
     */
    private LoadingDialog loadingDialog;

    /**
     * Applies the order only when the fork sub-tab is selected and its fragment is a
     * ForkListFragment. Otherwise the call does nothing, even though the button's tag and icon
     * have already moved on.
     */
    private void dispatchForkFilter(ForkListFragment.OrderType filterType) {
        int selectedIndex = tabManager.getSelectedIndex();
        if (selectedIndex == ParkTab.FORK.ordinal()) {
            Fragment f = tabManager.getFragmentByPos(selectedIndex);
            if (f instanceof ForkListFragment) {
                ((ForkListFragment)f).setOrderType(filterType);
            }
        }
    }

    private void openWriteFork() {
        startActivity(new Intent(getContext(), WriteForkActivity.class));
    }

    public static ParkFragment newInstance() {
        ParkFragment fragment = new ParkFragment();
        return fragment;
    }

    /**
     * Uses forkTypeButton from initTabButtons and rootView from onCreateView, so it must run after
     * both.
     */
    private void initListeners() {
        // The tag holds the current order and starts at ALL, the same order ParkTabManager gives
        // the fork list when it creates it.
        forkTypeButton.setTag(ForkListFragment.OrderType.ALL);
        forkTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each click moves the cycle from ALL to RECENT to PAST and back to ALL,
                    // updating the tag, the icon and the fork list together. A tag that is not an
                    // OrderType makes the cast or the switch throw; that is caught and only
                    // logged.
                    ForkListFragment.OrderType type = (ForkListFragment.OrderType)v.getTag();
                    switch (type) {
                        case ALL:
                            v.setTag(ForkListFragment.OrderType.RECENT);
                            forkTypeButton.setImageResource(R.drawable.btn_fork_recent);
                            dispatchForkFilter(ForkListFragment.OrderType.RECENT);
                            break;

                        case RECENT:
                            v.setTag(ForkListFragment.OrderType.PAST);
                            forkTypeButton.setImageResource(R.drawable.btn_fork_past);
                            dispatchForkFilter(ForkListFragment.OrderType.PAST);
                            break;

                        case PAST:
                            v.setTag(ForkListFragment.OrderType.ALL);
                            forkTypeButton.setImageResource(R.drawable.btn_fork_all);
                            dispatchForkFilter(ForkListFragment.OrderType.ALL);
                            break;
                    }

                } catch (Exception e) {
                    LogUtils.logDebug("SnacParkTap", "setListener getForkData() : " + e.getMessage());
                }
            }
        });

        swipeRefresh = rootView.findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The stop message is scheduled before any other check, so the spinner ends after
                // one second even if the fragment is detached. Pending what-0 messages are removed
                // first, so a repeated pull restarts the one-second timer instead of stopping
                // early.
                Message msg = Message.obtain();
                msg.what = 0;
                refreshHandler.removeMessages(0);
                refreshHandler.sendMessageDelayed(msg, 1000);

                if(getContext() == null) {
                    return;
                }

                // Routes the refresh by sub-tab. Best broadcasts a popular-feed list update and a
                // best-feed update, while fork and lego call refresh2 on their fragment if it has
                // been created.
                int selectedIndex = tabManager.getSelectedIndex();
                if(selectedIndex == ParkTab.BEST.ordinal()) {
                    Intent intent = new Intent("norraren.app.futurepia.messenger.fragment.feedListUpdate");
                    intent.putExtra("feed_list_type", FeedListFragment.ListType.POP.name());
                    ParkFragment.this.getContext().sendBroadcast(intent);
                    ParkFragment.this.getContext().sendBroadcast(new Intent("norraren.app.futurepia.messenger.fragment.bestFeedUpdate"));
                } else if(selectedIndex == ParkTab.FORK.ordinal()) {
                    Fragment f = tabManager.getFragmentByPos(selectedIndex);
                    if(f instanceof ForkListFragment) {
                        ((ForkListFragment) f).refresh2();
                    }
                }  else if(selectedIndex == ParkTab.LEGO_LIST.ordinal()) {
                    Fragment f = tabManager.getFragmentByPos(selectedIndex);
                    if(f instanceof LegoListFragment) {
                        ((LegoListFragment) f).refresh2();
                    }
                }
            }
        });

        writeFab.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                openWriteFork();
            }
        });
    }

    /**
     * tabManager is built here, after initToolbar has set toolbar, because the fork toolbar and
     * type button are looked up inside toolbar. The final selectTab(BEST) adds and shows the first
     * sub-tab and hides the write button.
     */
    private void initTabButtons(View v) {
        bestTab = v.findViewById(R.id.btn_best);
        bestTab.setOnClickListener(this);

        forkTab = v.findViewById(R.id.btn_fork);
        forkTab.setOnClickListener(this);

        legoTab = v.findViewById(R.id.btn_lego);
        legoTab.setOnClickListener(this);

        forkToolbar = toolbar.findViewById(R.id.linear_fork_toolbar);
        forkTypeButton = toolbar.findViewById(R.id.btn_select_fork_type);

        tabManager = new ParkTabManager(this, R.id.frame_body);

        selectTab(ParkTab.BEST);
    }

    /**
     * toolbar is assigned before the activity checks, so initTabButtons can still find its
     * children when there is no activity or action bar. The rest installs the custom bar with the
     * park title, a betting button that opens MyBettingActivity and a reward guide dialog.
     */
    private void initToolbar(View v) {
        toolbar = v.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if(activity == null) {
            return;
        }

        activity.setSupportActionBar(toolbar);
        if(activity.getSupportActionBar() == null) {
            return;
        }

        activity.getSupportActionBar().setDisplayOptions(16);
        activity.getSupportActionBar().setCustomView(R.layout.toolbar_layout_snac_park);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        activity.getSupportActionBar().setElevation(0);

        View toolbarView = activity.getSupportActionBar().getCustomView();
        // Stretches the custom view to the full bar width and to its own content height.
        ViewGroup.LayoutParams layoutParams = toolbarView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        toolbarView.setLayoutParams(layoutParams);

        TextView title = toolbar.findViewById(R.id.title);
        title.setText(R.string.park_title);

        ImageView bettingBtn = toolbar.findViewById(R.id.ico_right);
        bettingBtn.setImageResource(R.drawable.btn_titlebar_betting);

        FrameLayout bettingLayout = toolbar.findViewById(R.id.btn_right);
        bettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), MyBettingActivity.class));
            }
        });

        toolbar.findViewById(R.id.btn_fork_reward_guide).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                new InfoDialog2(getContext(), R.layout.dialog_fork_reward_info).show();
            }
        });
    }

    /**
     * Null-safe, so it can run before onCreateView sets writeFab or after onDestroy clears it.
     */
    private void setFabVisible(boolean visible) {
        if (writeFab == null) {
            return;
        }
        writeFab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters here: writeFab is found before selectTab touches it, initToolbar sets
        // toolbar for initTabButtons, and initListeners needs the fork type button found there.
        rootView = inflater.inflate(R.layout.tab_best_feed_page, container, false);

        writeFab = rootView.findViewById(R.id.fab_write_fork);

        initToolbar(rootView);
        initTabButtons(rootView);
        initListeners();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Releases the view references, dismisses the loading dialog, stops the spinner and its
     * pending stop message, and empties the sub-tab map, so later tab lookups return null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        rootView = null;
        toolbar = null;

        bestTab = null;
        forkTab = null;
        legoTab = null;

        forkToolbar = null;
        forkTypeButton = null;

        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if(swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            refreshHandler.removeMessages(0);
        }

        writeFab = null;

        if(tabManager != null) {
            tabManager.clearTabs();
        }
    }

    /**
     * Passes the ordinal to tabManager, which records it as the selected index and commits the
     * switch. It then syncs the buttons so only the chosen one is selected, and shows the write
     * button and fork toolbar only for fork. ParkTabManager uses the count of -1 only for
     * HomeFragment or ChatPageTab instances.
     */
    public void selectTab(ParkTab which) {
        switch (which) {
            case BEST:
                tabManager.tabSelected(ParkTab.BEST.ordinal(), -1);

                setFabVisible(false);

                bestTab.setSelected(true);
                forkTab.setSelected(false);
                legoTab.setSelected(false);

                forkToolbar.setVisibility(View.GONE);
                break;

            case FORK:
                tabManager.tabSelected(ParkTab.FORK.ordinal(), -1);

                setFabVisible(true);

                bestTab.setSelected(false);
                forkTab.setSelected(true);
                legoTab.setSelected(false);

                forkToolbar.setVisibility(View.VISIBLE);
                break;
            case LEGO_LIST:
                tabManager.tabSelected(ParkTab.LEGO_LIST.ordinal(), -1);

                setFabVisible(false);

                bestTab.setSelected(false);
                forkTab.setSelected(false);
                legoTab.setSelected(true);

                forkToolbar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void refresh2() {}

    @Override
    public void onListEmpty() {

    }

    /**
     * Called by MainTabManager.tabUnSelected on every created main tab, so the write button is
     * hidden each time that method runs.
     */
    @Override
    public void onLoadEnd() {
        setFabVisible(false);
    }

    @Override
    public void onRoomSelected(int idx) {}

    /**
     * Called by MainTabManager.tabSelected when this tab is shown, because it is neither a
     * HomeFragment nor a ChatPageTab. It brings the write button back, undoing onLoadEnd, only
     * when fork is the current sub-tab.
     */
    @Override
    public void onLoadStart() {
        if (tabManager != null) {
            if (tabManager.getSelectedIndex() == ParkTab.FORK.ordinal()) {
                setFabVisible(true);
            }
        }
    }

    /**
     * Reached from MainTabManager.tabReSelected. Looks up the child in the body container and
     * passes the count on if that child is Refreshable; a FeedListFragment that is not Refreshable
     * is scrolled to the top instead.
     */
    @Override
    public void onCountUpdated(int unReadChatCount) {
        Fragment f = getChildFragmentManager().findFragmentById(R.id.frame_body);
        if (f instanceof Refreshable) {
            ((Refreshable) f).onCountUpdated(unReadChatCount);
        } else if(f instanceof FeedListFragment) {
            ((FeedListFragment)f).scrollToTop();
        }
    }

    /**
     * Maps the three sub-tab buttons to ParkTab values and ignores any other id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_best:
                selectTab(ParkTab.BEST);
                break;

            case R.id.btn_fork:
                selectTab(ParkTab.FORK);
                break;

            case R.id.btn_lego:
                selectTab(ParkTab.LEGO_LIST);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(getContext());
    }
}
