/*
 * Hosts the exchange request form and the exchange history as two fragments that sit side by side
 * in separate containers. Switching tabs only toggles which container is visible, so both
 * fragments stay added and keep their state. Intent extras choose the request fragment class and
 * the history label, and can also open the history tab first. Fragments are found by tags equal to
 * the ExchangeTab names, and tab positions map to ExchangeTab by ordinal. A registered broadcast
 * receiver and the reply-error callback both reach the request fragment, whichever of its two
 * classes is in use.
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
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.exchange2.ExchangeHistoryFragment;
import norraren.app.futurepia.messenger.exchange2.ExchangeRequestFragment;
import norraren.app.futurepia.messenger.exchange2.ExchangeRequestFragment2;
import norraren.app.futurepia.messenger.callback.ReplyActionListener;
import norraren.app.futurepia.messenger.callback.ViewToggleListener;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ExchangeActivity extends AppCompatActivity
        implements ReplyActionListener, ViewToggleListener {

    // exchange request
    // exchange history

    public enum ExchangeTab {

        EXCHANGE_REQUEST,
        EXCHANGE_HISTORY;

        /**
         * Maps a tab position to its tab. An unknown position falls back to EXCHANGE_REQUEST, so 1
         * gives EXCHANGE_HISTORY and 7 gives EXCHANGE_REQUEST.
         */
        public static ExchangeTab fromOrdinal(int ordinal) {

            for (ExchangeTab category : values()) {
                if (category.ordinal() == ordinal)
                    return category;
            }

            return EXCHANGE_REQUEST;
        }
    }

    /**
     * Created in onCreate and dismissed in onDestroy. It is not shown anywhere in this class.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Set only by readIntent, and used once in onCreate to pick the first tab.
     */
    private boolean openHistory = false;
    /**
     * Defaults to true, so an intent without the extra shows the first request fragment class and
     * the first history label.
     */
    private boolean isPiaExchange = true;
    private BroadcastReceiver refreshReceiver = null;

    /**
     * Must run before addFragments and selectTab, because both read the flags set here.
     */
    private void readIntent() {

        Intent intent = getIntent();
        if (intent != null) {
            String fromActivity = intent.getStringExtra("from_activity");
            isPiaExchange = intent.getBooleanExtra("fragment_exchange_request_type", true);
            // Only this exact from_activity value opens the history tab, and any other value or a
            // missing extra leaves the request tab first.
            if ("FCMM".equals(fromActivity))
                openHistory = true;
        }
    }

    private Fragment findFragmentByTab(ExchangeTab tab) {

        if (tab == null)
            return null;

        Fragment fragment;

        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            // Tags here must match the ones given in addFragments, which use the ExchangeTab
            // names.
            fragment = fm.findFragmentByTag(tab.name());
            return fragment;
        }

        return null;
    }

    @Override
    public void onReplyText(String text, int replyId) {
    }

    @Override
    public void onReplyError(String errTxt) {

        // A null error text is ignored. For non-null text, the text itself is not passed on, and
        // the request fragment is only told to re-check its amount input.
        if (errTxt == null)
            return;

        Fragment fragment = findFragmentByTab(ExchangeTab.EXCHANGE_REQUEST);
        if (fragment != null) {
            // Exactly one of the two request fragment classes is added, so the instanceof checks
            // pick the matching callback.
            if (fragment instanceof ExchangeRequestFragment) {
                ExchangeRequestFragment fragment2 = (ExchangeRequestFragment) fragment;
                fragment2.onAmountInputChanged();
            }
            else if (fragment instanceof ExchangeRequestFragment2) {
                ExchangeRequestFragment2 fragment2 = (ExchangeRequestFragment2) fragment;
                fragment2.onAmountTextChanged();
            }
        }
    }

    @Override
    public void onViewToggled(View view, boolean hidden) {
    }

    @Override
    public void onReplyCountChanged(int position, int count) {
    }

    private void setupTabListener() {

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        TabLayout.OnTabSelectedListener tabSelectionListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

                // A reselection only shows the tab's container again and does not call
                // onLoadStart.
                int pos = tab.getPosition();
                LogUtils.logInfo("ExchangeActivity","## onTabReselected pos : " + pos);

                ExchangeTab tabIdx = ExchangeTab.fromOrdinal(pos);
                selectContainer(tabIdx);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                LogUtils.logInfo("ExchangeActivity","## onTabUnselected");
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int pos = tab.getPosition();
                LogUtils.logInfo("ExchangeActivity", "## onTabSelected pos : " + pos);

                ExchangeTab tabIdx = ExchangeTab.fromOrdinal(pos);
                selectContainer(tabIdx);

                // After the container is shown, a fragment that implements Refreshable is told to
                // start loading. Fragments that do not implement it are left alone.
                Fragment fragment = findFragmentByTab(tabIdx);

                // Call onLoadStart()
                // only when current fragment is Refreshable.
                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).onLoadStart();
                }
            }
        };

        // Before API 22, the single-listener setter is used. From API 22 on,
        // addOnTabSelectedListener is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            tabLayout.setOnTabSelectedListener(tabSelectionListener);
        } else {
            tabLayout.addOnTabSelectedListener(tabSelectionListener);
        }
    }

    private void addFragments() {

        ExchangeRequestFragment fragment = null;
        ExchangeRequestFragment2 fragment2 = null;
        ExchangeHistoryFragment fragment3;

        // The flag picks one of two pairs: either the first request class with the first history
        // label, or the second request class with the second label. Only one of fragment and
        // fragment2 is set.
        if (isPiaExchange) {
            fragment = ExchangeRequestFragment.newInstance();
            fragment3 = ExchangeHistoryFragment.newInstance(getString(R.string.my_wallet_exchange_pia));
        } else {
            fragment2 = ExchangeRequestFragment2.newInstance();
            fragment3 = ExchangeHistoryFragment.newInstance(getString(R.string.my_wallet_exchange_snac));

        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (fragment != null)
            transaction.replace(R.id.request_container, fragment, ExchangeTab.EXCHANGE_REQUEST.name());
        else if (fragment2 != null)
            transaction.replace(R.id.request_container, fragment2, ExchangeTab.EXCHANGE_REQUEST.name());

        // The history fragment is always placed, whichever request fragment was chosen.
        transaction.replace(R.id.history_container, fragment3, ExchangeTab.EXCHANGE_HISTORY.name());

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // commit schedules the transaction rather than running it at once, so fragments may not be
        // found by tag until it has executed.
        transaction.commit();
    }

    /**
     * Selects the tab by ordinal, and the tab listener then shows the right container. If the tab
     * is already selected, TabLayout reports a reselection, and the container is still shown
     * through onTabReselected.
     */
    private void selectTab(ExchangeTab tabIdx) {

        String selTag = "## selectTab ";
        if (tabIdx == null) {
            LogUtils.logInfo("ExchangeActivity", selTag + "tabIdx null");
            return;
        }

        LogUtils.logInfo("ExchangeActivity", selTag + "tabIdx : " + tabIdx.name());

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        if (tabLayout == null) {
            LogUtils.logInfo("ExchangeActivity", selTag + "tabLayout null");
            return;
        }

        TabLayout.Tab tab = tabLayout.getTabAt(tabIdx.ordinal());
        if (tab != null)
            tab.select();
    }

    /**
     * Hidden containers are made INVISIBLE rather than GONE, and any value other than
     * EXCHANGE_REQUEST shows the history container.
     */
    private void selectContainer(ExchangeTab tabIdx) {

        String tab = "## selectContainer ";

        if (tabIdx == null) {
            LogUtils.logInfo("ExchangeActivity", tab + "null");
            return;
        }

        if (tabIdx == ExchangeTab.EXCHANGE_REQUEST) {
            LogUtils.logInfo("ExchangeActivity", tab + "exchange request");
            findViewById(R.id.request_container).setVisibility(View.VISIBLE);
            findViewById(R.id.history_container).setVisibility(View.INVISIBLE);
        } else {
            LogUtils.logInfo("ExchangeActivity", tab + "exchange history");
            findViewById(R.id.request_container).setVisibility(View.INVISIBLE);
            findViewById(R.id.history_container).setVisibility(View.VISIBLE);
        }
    }

    private void registerRefreshReceiver() {

        // This guard stops the receiver from being registered twice.
        if (refreshReceiver != null)
            return;

        IntentFilter filter = new IntentFilter();
        // The action string must match the one ExchangeResultActivity broadcasts when it closes.
        filter.addAction("norraren.app.futurepia.messenger.activity.setting.exchangeactivity.refresh");
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("norraren.app.futurepia.messenger.activity.setting.exchangeactivity.refresh")) {
                    // On refresh, the request form is reset whichever request fragment class is in
                    // place. If no fragment is tagged yet, nothing happens.
                    Fragment fragment = findFragmentByTab(ExchangeTab.EXCHANGE_REQUEST);
                    if (fragment != null) {
                        if (fragment instanceof ExchangeRequestFragment) {
                            ((ExchangeRequestFragment) fragment).resetForm();
                        } else if (fragment instanceof ExchangeRequestFragment2) {
                            ((ExchangeRequestFragment2) fragment).resetForm();
                        }
                    }
                }
            }
        };
        registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {

        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
            // Clearing the field makes a second call a no-op and lets registerRefreshReceiver
            // register again.
            refreshReceiver = null;
        }
    }

    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.toolbar_layout_default);
            actionBar.setDisplayShowCustomEnabled(true);
            View view = actionBar.getCustomView();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(params);

            TextView title = (TextView) view.findViewById(R.id.title);

            title.setText(getString(R.string.my_wallet_exchange_exchange));

            view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exchange);

        loadingDialog = new LoadingDialog(this);

        setupToolbar();
        // Order matters: the intent flags are read before fragments are added, and the listener is
        // attached before selectTab, so the initial selection reaches selectContainer.
        readIntent();
        addFragments();
        setupTabListener();
        registerRefreshReceiver();

        selectTab(openHistory ?
                ExchangeTab.EXCHANGE_HISTORY : ExchangeTab.EXCHANGE_REQUEST);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Unregisters the receiver so no refresh broadcast reaches this destroyed activity. Any
        // open loading dialog is dismissed after that.
        unregisterRefreshReceiver();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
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
}
