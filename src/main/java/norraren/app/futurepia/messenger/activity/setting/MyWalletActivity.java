/*
 * Shows the user's wallet balances in a list. onCreate builds the toolbar and list and then asks
 * for exchange rates. The rate response, whether it succeeds or fails, always leads to loading
 * page 1 of the balance list. The balance response turns each Catalog entry into a WalletInfo and
 * hands the list to a lazily created adapter. That adapter receives the pia and snac rates, and
 * tapping an item opens HistoryActivity for that entry.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.wallet.adapter.MyWalletAdapter;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.shortcut.WalletInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.dto.Catalog;
import norraren.app.futurepia.messenger.dto.KeyHolder;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * This activity show Balance infos.
 */
public class MyWalletActivity extends AppCompatActivity {

    /**
     * Created in onCreate, shown before each balance request and dismissed once its response is
     * handled. onDestroy sets it to null, so the handler's null check skips dismissal after the
     * activity is gone.
     */
    private LoadingDialog progressDialog = null;

    /**
     * Set by the exchange-rate handler before the balance list is requested. They reach the
     * adapter only when it is first built, so later changes do not affect an existing adapter.
     */
    private String snacRate = null;
    private String piaRate = null;

    /**
     * The same instance is set on the recycler view and given to loadMoreListener, so the listener
     * reads positions from the list it watches.
     */
    final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

    /**
     * onLoadMore only logs and scrolls to totalItemsCount and sends no request, so in this class
     * loadBalanceList is called with page 1 alone.
     */
    EndlessScrollListener loadMoreListener = new EndlessScrollListener(layoutManager) {
        @Override
        public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
            LogUtils.logDebug("MyWalletActivity", "onLoadMore page : " + page + ", totalItemsCount : " + totalItemsCount);
            layoutManager.scrollToPosition(totalItemsCount);
        }

        @Override
        public void onNotLoading(int page, int totalItemsCount, RecyclerView view) {

        }
    };

    /**
     * Each request uses a fresh WalletManager, and the handler reads the parsed result back from
     * that same instance through getRequest.
     */
    private void requestExchangeRate() {
        final WalletManager walletManager = new WalletManager();
        walletManager.getExchangeRate(createExchangeRateHandler(walletManager));
    }

    private ResponseListener createExchangeRateHandler(final WalletManager walletManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam param = walletManager.getRequest();
                    if (param.handleResponse(MyWalletActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap map = param.getResult();
                        snacRate = (String) map.get("snac");
                        piaRate = (String) map.get("pia");
                        // If either rate is missing or empty, both fall back to the
                        // common_num_zero string, so the adapter never gets one real rate paired
                        // with a null.
                        if (snacRate == null || piaRate == null
                                || snacRate.isEmpty() || piaRate.isEmpty()) {
                            snacRate = getString(R.string.common_num_zero);
                            piaRate = getString(R.string.common_num_zero);
                        }
                    } else {
                        AppUtils.showToast(MyWalletActivity.this, getString(R.string.get_today_exchange_rates_err_msg));
                        // When handleResponse reports failure, a toast is shown and both rates
                        // become the user_profile_private_sign string. The exception path below
                        // does the same.
                        piaRate = getString(R.string.user_profile_private_sign);
                        snacRate = getString(R.string.user_profile_private_sign);
                    }
                } catch (Exception e) {
                    AppUtils.showToast(MyWalletActivity.this, getString(R.string.get_today_exchange_rates_err_msg));
                    piaRate = getString(R.string.user_profile_private_sign);
                    snacRate = getString(R.string.user_profile_private_sign);
                    LogUtils.logConnectError(getApplicationContext(), "MyWalletActivity", e, "getExchangeRateHandler");
                } finally {
                    // Because this sits in finally, page 1 of the balance list is requested
                    // whatever happened to the rate request, with both rates already set to a
                    // value or a fallback.
                    loadBalanceList(1);
                }
            }
        };
    }

    /**
     * Builds a KeyHolder from the stored user key, shows the dialog if it is not already showing,
     * and sends the request. The page number is only passed through to the handler, which uses it
     * to choose between replacing and appending.
     */
    private void loadBalanceList(final int page) {
        UserManager um = new UserManager();
        KeyHolder keyHolder = new KeyHolder(um.getKey(this));

        final WalletManager walletManager = new WalletManager();
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        walletManager.getMyBalanceList(keyHolder, createBalanceListHandler(walletManager, page));
    }

    private ResponseListener createBalanceListHandler(final WalletManager walletManager, final int page) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam param = walletManager.getRequest();
                    if (param.handleResponse(MyWalletActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // If balance_list is absent, my_balance_list may be null; HistoryList then
                        // stays empty, and on page 1 that empty list still replaces the adapter's
                        // items.
                        ArrayList<Catalog> my_balance_list = AppUtils.castList(param.getResult().get("balance_list"), Catalog.class);
                        ArrayList<WalletInfo> HistoryList = new ArrayList<>();
                        if (my_balance_list != null) {
                            for (int i = 0; i < my_balance_list.size(); i++) {
                                WalletInfo historyInfo = new WalletInfo();
                                Catalog item = my_balance_list.get(i);
                                // Null entries are skipped, so HistoryList can be shorter than the
                                // server's list.
                                if (item != null) {
                                    // The first element of getItems becomes the icon, and the icon
                                    // is null when that list is null or empty.
                                    if (item.getItems() != null && item.getItems().size() > 0) {
                                        historyInfo.setIcon(item.getItems().get(0));
                                    } else {
                                        historyInfo.setIcon(null);
                                    }
                                    historyInfo.setPublisher(item.getPublisher());
                                    historyInfo.setIsbn(item.getIsbn());
                                    historyInfo.setLanguage(item.getLanguage());
                                    historyInfo.setAuthor(item.getAuthor());
                                    historyInfo.setGenre(item.getGenre());
                                    historyInfo.setFormat(item.getFormat());
                                    historyInfo.setPages(item.getPages());
                                    historyInfo.setEdition(item.getEdition());
                                    // Cover and summary are copied only when pages equals "Y"
                                    // ignoring case: "y" or "Y" copies them, while "N" or null
                                    // leaves them unset.
                                    if (item.getPages() != null && item.getPages().toUpperCase().equals("Y")) {
                                        historyInfo.setCover(item.getCover());
                                        historyInfo.setSummary(item.getSummary());
                                    }

                                    HistoryList.add(historyInfo);
                                }
                            }
                        }
                        updateHistoryList(HistoryList, page);
                    }
                } catch (Exception e) {
                    // Failures are only logged, with no toast; the dialog is still dismissed
                    // because dismissal comes after the try/catch.
                    LogUtils.logConnectError(MyWalletActivity.this, "MyWalletActivity", e, "getMyBalanceListHandler");
                }

                if (progressDialog != null) progressDialog.dismiss();
            }
        };
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_my_wallet_history_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(loadMoreListener);
    }

    /**
     * Reuses the adapter already attached to the recycler view and creates one only on the first
     * call.
     */
    private void updateHistoryList(final ArrayList<WalletInfo> walletInfos, final int page) {
        MyWalletAdapter adapter;
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_my_wallet_history_list);
        if (recyclerView.getAdapter() == null) {
            // The click listener captures walletInfos from the call that creates the adapter.
            // Later calls reuse the adapter, so clicks keep indexing that first list.
            adapter = new MyWalletAdapter(this, piaRate, snacRate, new MyWalletAdapter.OnCoinClickListener() {
                @Override
                public void onCoinClick(int position) {
                    if (walletInfos != null) {
                        Intent intent = new Intent();
                        intent.setClass(MyWalletActivity.this, HistoryActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses a HistoryActivity already in the task
                        // instead of stacking another one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // The adapter position is offset by one, so position 1 opens walletInfos
                        // element 0. The entry is sent as a Parcelable extra under "coin_type".
                        intent.putExtra("coin_type", (Parcelable) walletInfos.get(position - 1));
                        MyWalletActivity.this.startActivity(intent);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter = (MyWalletAdapter) recyclerView.getAdapter();
        }

        // Page 1 replaces the items, resets the scroll listener's paging state and scrolls to the
        // top; any other page appends.
        if (page == 1) {
            adapter.setItems(walletInfos);
            if (loadMoreListener != null) {
                loadMoreListener.reset();
            }
            if (recyclerView.getLayoutManager() != null) recyclerView.getLayoutManager().scrollToPosition(0);
        } else {
            adapter.addItems(walletInfos);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        // Swaps the action bar content for a custom layout stretched to full width and height. The
        // title and back button are then looked up inside the toolbar.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View customView = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams layoutParams = customView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        customView.setLayoutParams(layoutParams);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        View backBtn = toolbar.findViewById(R.id.back);
        title.setText(R.string.mypage_myinfo_tab_my_wallet);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);

        setupToolbar();
        initRecyclerView();

        // Must exist before requestExchangeRate, because the chained loadBalanceList shows it only
        // when it is non-null.
        progressDialog = new LoadingDialog(this);

        requestExchangeRate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        progressDialog = null;
    }
}
