/*
 * Hosts a two-tab swap screen made of a request form and a history list. Each is a fragment in its
 * own container, and the tab selection switches which container is visible. onCreate creates both
 * fragments once, gives them the same MY_WALLET_INFO argument and tags each with its SwapTab name;
 * findFragment finds them later by that tag. Selecting a tab shows its container and, if the
 * fragment implements Refreshable, starts its loading; reselecting a tab only shows the container.
 * A broadcast receiver registered for the activity's lifetime resets the request form when the
 * refresh action arrives, and a launch from "FCMM" opens on the history tab.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.shortcut.WalletInfo;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.swap.SwapHistoryFragment;
import norraren.app.futurepia.messenger.swap.SwapRequestFragment;
import norraren.app.futurepia.messenger.util.LogUtils;

public class SwapActivity extends AppCompatActivity {

    private LoadingDialog progressDialog = null;
    private boolean fromFcmm = false; // opened with from_activity "FCMM": start on the swap history tab

    /**
     * Wallet parcel from the launching intent, handed to both fragments as an argument; it stays
     * null if the intent has no such extra.
     */
    WalletInfo walletInfo = null;

    /**
     * Non-null exactly while registered, so a second register or unregister call does nothing.
     */
    private BroadcastReceiver refreshReceiver = null;

    /**
     * The ordinals double as tab positions in the TabLayout: 0 is the request tab and 1 the
     * history tab, which both fromIndex and selectTab rely on.
     */
    public enum SwapTab {
        SWAP_REQUEST, SWAP_HISTORY;

        /**
         * Maps a tab position to its constant; any position without one, such as -1 or 2, falls
         * back to SWAP_REQUEST.
         */
        public static SwapTab fromIndex(int index) {
            for (SwapTab idx : SwapTab.values()) {
                if (idx.ordinal() == index) {
                    return idx;
                }
            }
            return SWAP_REQUEST;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap);

        progressDialog = new LoadingDialog(this);

        setupToolbar();

        // The extras must be read before addFragments, which puts walletInfo into the fragment
        // arguments.
        readIntentExtras();

        addFragments();

        // The listener is attached before the first selectTab call, so that first selection
        // reaches onTabSelected or onTabReselected.
        setupTabListener();
        registerRefreshReceiver();

        // Runs the committed fragment transaction now, so both fragments exist under their tags
        // before the first tab selection looks them up.
        getSupportFragmentManager().executePendingTransactions();
        selectTab(fromFcmm ? SwapTab.SWAP_HISTORY : SwapTab.SWAP_REQUEST);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistered here so that the receiver does not outlive the activity.
        unregisterRefreshReceiver();

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void readIntentExtras() {
        Intent it = getIntent();

        if (it != null) {
            walletInfo = it.getParcelableExtra("MY_WALLET_INFO");

            String from = it.getStringExtra("from_activity");

            // Any other value, or none, keeps the request tab as the starting tab.
            if ("FCMM".equals(from)) {
                fromFcmm = true;
            }
        }
    }

    private void setupTabListener() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tl_wallet_swap_tab_layout);

        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                LogUtils.logInfo("SwapActivity", "## onTabSelected pos : " + pos);

                SwapTab idx = SwapTab.fromIndex(pos);
                selectContainer(idx);

                // Looks the fragment up by the tag set in addFragments and asks it to start
                // loading only if it implements Refreshable.
                Fragment f = findFragment(idx);
                if (f instanceof Refreshable) {
                    ((Refreshable) f).onLoadStart();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LogUtils.logInfo("SwapActivity", "## onTabUnselected");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int pos = tab.getPosition();

                LogUtils.logInfo("SwapActivity", "## onTabReselected pos : " + pos);

                SwapTab idx = SwapTab.fromIndex(pos);
                selectContainer(idx);
            }

        };

        // setOnTabSelectedListener is used below API 22 (LOLLIPOP_MR1), and
        // addOnTabSelectedListener is used from API 22 on.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            tabLayout.setOnTabSelectedListener(tabSelectedListener);
        } else {
            TabLayout l = tabLayout;
            l.addOnTabSelectedListener(tabSelectedListener);
        }
    }

    private void selectTab(SwapTab tabIdx) {
        if (tabIdx == null) {
            LogUtils.logInfo("SwapActivity", "## selectTab tabIdx null");
            return;
        }

        LogUtils.logInfo("SwapActivity", "## selectTab tabIdx : " + tabIdx.name());

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tl_wallet_swap_tab_layout);

        if (tabLayout != null) {
            // The tab position is the constant's ordinal, so SWAP_HISTORY selects the tab at
            // position 1; a missing tab is ignored.
            TabLayout.Tab tab = tabLayout.getTabAt(tabIdx.ordinal());
            if (tab != null) {
                tab.select();
            }
        } else {
            LogUtils.logInfo("SwapActivity", "## selectTab tabLayout null");
        }
    }

    private void selectContainer(SwapTab tabIdx) {
        if (tabIdx == null) {
            LogUtils.logInfo("SwapActivity", "## selectContainer null");
            return;
        }

        // The hidden container is made INVISIBLE rather than GONE, so it keeps its layout space
        // and its fragment stays attached.
        if (tabIdx == SwapTab.SWAP_REQUEST) {
            LogUtils.logInfo("SwapActivity", "## selectContainer swap request");
            findViewById(R.id.fl_wallet_swap_request_container).setVisibility(View.VISIBLE);
            findViewById(R.id.fl_wallet_swap_history_container).setVisibility(View.INVISIBLE);
        } else { // SWAP_HISTORY
            LogUtils.logInfo("SwapActivity", "## selectContainer swap history");
            findViewById(R.id.fl_wallet_swap_request_container).setVisibility(View.INVISIBLE);
            findViewById(R.id.fl_wallet_swap_history_container).setVisibility(View.VISIBLE);
        }
    }

    private void addFragments() {
        Fragment requestFragment = SwapRequestFragment.newInstance();
        Fragment historyFragment = SwapHistoryFragment.newInstance();

        Bundle args = new Bundle();
        // Both fragments receive this same Bundle instance.
        args.putParcelable("MY_WALLET_INFO", walletInfo);

        requestFragment.setArguments(args);
        historyFragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The tags are the SwapTab names "SWAP_REQUEST" and "SWAP_HISTORY", and both findFragment
        // and the refresh receiver depend on them.
        ft.replace(R.id.fl_wallet_swap_request_container, requestFragment, SwapTab.SWAP_REQUEST.name());
        ft.replace(R.id.fl_wallet_swap_history_container, historyFragment, SwapTab.SWAP_HISTORY.name());

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    /**
     * Returns null for a null tab, or when no fragment carries that tag yet, for example before
     * the transaction has run.
     */
    private Fragment findFragment(SwapTab tabIdx) {
        if (tabIdx == null) {
            return null;
        }

        Fragment f = null;

        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            f = fm.findFragmentByTag(tabIdx.name());
        }

        return f;
    }

    private void registerRefreshReceiver() {
        if (refreshReceiver != null) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("norraren.app.futurepia.messenger.activity.setting.swapactivity.refresh");

        // Only the refresh action is handled. It clears the request form through
        // SwapRequestFragment.resetForm and leaves the history tab as it is.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equals("norraren.app.futurepia.messenger.activity.setting.swapactivity.refresh")) {
                    Fragment f = findFragment(SwapTab.SWAP_REQUEST);
                    if (f != null && f instanceof SwapRequestFragment) {
                        ((SwapRequestFragment) f).resetForm();
                    }
                }
            }
        };

        // Registered on the activity and removed again in onDestroy through
        // unregisterRefreshReceiver.
        registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    private void setupToolbar() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        ActionBar ab = getSupportActionBar();

        // Without an action bar, the custom title and back button are not set up.
        if (ab == null) {
            return;
        }

        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.toolbar_layout_default);

        ab.setDisplayShowCustomEnabled(true);

        View customActionBar = ab.getCustomView();
        ViewGroup.LayoutParams customActionBarParams = customActionBar.getLayoutParams();
        customActionBarParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        customActionBarParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        customActionBar.setLayoutParams(customActionBarParams);

        TextView title = (TextView) customActionBar.findViewById(R.id.title);
        title.setText(getString(R.string.my_coin_swap));

        View backBtn = customActionBar.findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SwapActivity.this.finish();
            }
        });
    }


}
