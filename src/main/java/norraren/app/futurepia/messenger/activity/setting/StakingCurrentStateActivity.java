/*
 * Shows staking participants as a paged ranking list with two summary figures, and opens the
 * staking sign-up screen. loadStakingPage asks the wallet service for one page of fund entries. On
 * success it hands the rows to showRankList, then sums them into a participant count and a total
 * amount, each with a smaller unit suffix. It finally switches between the list and a no-data
 * view. For later pages the recycler's endless-scroll listener calls loadPage, and the sign-up
 * button fetches interest options and passes them to StakingSignupActivity as Intent extras.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.adapter.StakingRankAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.dto.KeyHolder;
import norraren.app.futurepia.messenger.dto.Message2;
import norraren.app.futurepia.messenger.dto.SessionToken;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.wallet.dto.StringList;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * 스테이킹 현황
 */
public class StakingCurrentStateActivity extends AppCompatActivity {
    /**
     * Set in setupToolbar and cleared in onDestroy.
     */
    private Toolbar toolbar = null;

    /**
     * Fetches one page of fund entries and updates the list, both totals and the no-data view. The
     * page value is passed through unchanged. onCreate passes -1, so the page-1 reset in
     * showRankList does not run for the first load.
     */
    private void loadStakingPage(final int page) {
        LogUtils.logDebug("StakingCurrentStateActivity", "getStakingLank page : " + page);
        final UserManager userManager = new UserManager();
        // The request carries the stored key, the page number and 10.
        SessionToken request = new SessionToken(userManager.getKey(StakingCurrentStateActivity.this), page, 10);
        final WalletManager walletManager = new WalletManager();
        walletManager.getFundOrderAmount(request, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Starts as true, so a failed response, or an exception thrown before any rows are
                // handled, shows the no-data view.
                boolean showNoDataLayer = true;
                try {
                    CmdParam param = walletManager.getRequest();

                    int joinCount = 0;
                    BigDecimal totalCount = new BigDecimal("0");

                    boolean isSuccess = param.handleResponse(StakingCurrentStateActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (isSuccess) {
                        ArrayList<Message2> dataList = AppUtils.castList(param.getResult().getObject("fund_list"), Message2.class);
                        if (dataList != null && dataList.size() > 0) {
                            showRankList(dataList, page);

                            // Both figures count only the rows in this response. With three rows
                            // of 1.5, 2 and 0.25, the count is 3 and the total is 3.75.
                            joinCount = dataList.size();
                            for(int i=0; i<dataList.size(); i++) {
                                totalCount = totalCount.add(dataList.get(i).getIdentifier().getAmount());
                            }
                            showNoDataLayer = false;
                        } else {
                            // An empty page after the first means paging has run out, so the rows
                            // already shown stay visible. An empty first load, with page 1 or -1,
                            // shows the no-data view instead.
                            if (page > 1) {
                                showNoDataLayer = false;
                            }
                        }
                    } else {
                        showNoDataLayer = true;
                    }

                    TextView tvJoin = (TextView) findViewById(R.id.tv_staking_current_state_total_join_people);
                    String joinMsg = String.format(getString(R.string.unit_people), joinCount);
                    tvJoin.setText(joinMsg);
                    // The suffix size is 12/16.7 of the current text size, so 33.4 px text gives
                    // 24.0 before AppUtils.scaleByDensity converts it. The span then covers only
                    // the last character of joinMsg.
                    double dp12 = tvJoin.getTextSize() * 12 / 16.7;
                    int px12 = AppUtils.scaleByDensity(getBaseContext(), dp12);
                    ((Spannable) tvJoin.getText()).setSpan(new AbsoluteSizeSpan(px12), joinMsg.length() - 1, joinMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                    TextView tvTotal = (TextView) findViewById(R.id.tv_staking_current_state_total_amount);
                    // The total is grouped by thousands with up to eight fraction digits, so
                    // 1234567.5 prints as 1,234,567.5. The smaller span set next covers the last
                    // three characters of totalMsg.
                    String totalMsg = String.format(getString(R.string.unit_pia), new DecimalFormat("#,###.########").format(totalCount));
                    tvTotal.setText(totalMsg);
                    ((Spannable) tvTotal.getText()).setSpan(new AbsoluteSizeSpan(px12), totalMsg.length() - 3, totalMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    // Any exception is logged here, including a failed Spannable cast. showNoData
                    // still runs with whatever showNoDataLayer held at that point.
                    LogUtils.logException("StakingCurrentStateActivity", e);
                }

                showNoData(showNoDataLayer);
            }
        });
    }

    /**
     * The scroll listener's only way into loading.
     */
    private void loadPage(final int page) {
        loadStakingPage(page);
    }

    /**
     * Each click sends a user-info request and opens StakingSignupActivity only when the response
     * succeeds. If "interest_list" is missing, the three lists are sent empty.
     */
    private void setupSignupButton() {
        TextView signupBtn = (TextView) findViewById(R.id.tv_btn_staking_current_state_signup);
        signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final WalletManager walletManager = new WalletManager();
                walletManager.getUserInfo(new KeyHolder(new UserManager().getKey(StakingCurrentStateActivity.this)), new HttpRequest.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            CmdParam param = walletManager.getRequest();
                            if (param.handleResponse(StakingCurrentStateActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                                // The sign-up screen reads the periods as three parallel lists.
                                ArrayList<String> month = new ArrayList<>();
                                ArrayList<String> fundName = new ArrayList<>();
                                ArrayList<String> percentInterest = new ArrayList<>();
                                ArrayList<StringList> interestList = AppUtils.castList(param.getResult().getObject("interest_list"), StringList.class);
                                if (interestList != null) {
                                    for (StringList item : interestList) {
                                        // Month numbers become strings because the extras are
                                        // string lists; all three lists gain one entry per item,
                                        // so their indexes stay aligned.
                                        month.add(String.valueOf(item.getMonth()));
                                        fundName.add(item.getFundName());
                                        percentInterest.add(item.getPercentInterest());
                                    }
                                }
                                Intent intent = new Intent(StakingCurrentStateActivity.this, StakingSignupActivity.class);
                                intent.putStringArrayListExtra("month", month);
                                intent.putStringArrayListExtra("fund_name", fundName);
                                intent.putStringArrayListExtra("percent_interest", percentInterest);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            LogUtils.logException("StakingCurrentStateActivity", e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Assigned in setupRecyclerView, which runs after the first load has been started, so
     * showRankList checks it for null.
     */
    private EndlessScrollListener scrollListener;

    /**
     * Creates the adapter on first use and reuses the attached one afterwards, then passes this
     * page's rows to setItems.
     */
    private void showRankList(ArrayList<Message2> dataList, int page) {
        RecyclerView rankList = (RecyclerView) findViewById(R.id.rv_rankList);
        StakingRankAdapter adapter = null;
        if (rankList.getAdapter() == null) {
            // Uses an empty anonymous listener implementation.
            adapter = new StakingRankAdapter(this, new StakingRankAdapter.StakingRankListener(){
            });
            rankList.setAdapter(adapter);
        } else {
            adapter = (StakingRankAdapter) rankList.getAdapter();
        }

        adapter.setItems(dataList);

        // Page 1 resets the endless-scroll state and scrolls back to the top, so paging counts
        // start over from a fresh first page.
        if (page == 1) {
            if (scrollListener != null) {
                scrollListener.reset();
            }
            if (rankList.getLayoutManager() != null) {
                rankList.getLayoutManager().scrollToPosition(0);
            }
        }
    }

    /**
     * Sets up a fixed-size vertical list whose scroll listener requests further pages as the user
     * nears the end.
     */
    private void setupRecyclerView() {
        RecyclerView rankList = (RecyclerView) findViewById(R.id.rv_rankList);
        rankList.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rankList.setLayoutManager(layoutManager);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.logDebug("StakingCurrentStateActivity", "onLoadMore page : " + page + ", totalItemsCount : " + totalItemsCount);
                // Page 1 is skipped here because onCreate starts the first load itself.
                if (page != 1) {
                    loadPage(page);
                }
                // Runs after every load-more call, whether or not a request was sent.
                layoutManager.scrollToPosition(totalItemsCount);
            }

            @Override
            public void onNotLoading(int page, int totalItemsCount, RecyclerView view) {
            }
        };
        rankList.addOnScrollListener(scrollListener);
    }

    private void setupToolbar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Same custom toolbar setup as the other setting screens; the back view finishes the
        // activity.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View view = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        View back = toolbar.findViewById(R.id.back);
        title.setText(R.string.staking_current_state);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows exactly one of the no-data container and the list.
     */
    private void showNoData(boolean show) {
        LogUtils.logDebug("StakingCurrentStateActivity", "showNoData : " + show);
        View noDataView = findViewById(R.id.no_data_container);
        View listView = findViewById(R.id.rv_rankList);

        if (show) {
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staking_current_state);

        setupToolbar();
        setupSignupButton();

        // The first load starts with page -1, before the recycler and its scroll listener are set
        // up.
        loadStakingPage(-1);
        setupRecyclerView();
    }

    @Override
    protected void onDestroy() {
        toolbar = null;
        super.onDestroy();
    }
}
