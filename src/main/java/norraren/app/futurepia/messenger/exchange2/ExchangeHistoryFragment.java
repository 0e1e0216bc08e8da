/*
 * Shows a paged list of exchange records for one request type, which comes from the fragment
 * arguments. Every load goes through loadExchangeList, which fills a DetailedRecord with page,
 * page size, a cursor and the request type and passes it to a new WalletManager, together with a
 * listener built by createExchangeListHandler. On success that listener caches the rate pair once,
 * hands the items to the adapter, and keeps the last item's count as the cursor for the next page.
 * Pull-to-refresh and onLoadStart reset the cursor and replace the list, while scrolling near the
 * end appends the next page after a delay.
 */
package norraren.app.futurepia.messenger.exchange2;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.exchange.ExchangeHistoryAdapter;
import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.model.exchange.Exchange;
import norraren.app.futurepia.messenger.model.exchange.ExchangeRate;
import norraren.app.futurepia.messenger.dto.DetailedRecord;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.wallet.WalletManager;

public class ExchangeHistoryFragment extends Fragment implements Refreshable, ExchangeHistoryAdapter.ExchangeRateProvider {
    private static final String TAG = "ExchangeHistoryFragment";
    private static final String FRAGMENT_EXCHANGE_REQUEST_TYPE = "fragment_exchange_request_type";
    /**
     * Page size sent with every request, so each call asks for five items.
     */
    private static final int LIMIT = 5;
    private View emptyView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ExchangeHistoryAdapter adapter;
    private EndlessScrollListener scrollListener;
    /**
     * Set from the first successful response only and never cleared by a refresh; the adapter
     * reads it back through getRateInfo.
     */
    private ExchangeRate exchangeKey;
    private LinearLayoutManager layoutManager;
    /**
     * Starts at 1, is incremented before each appended page and goes back to 1 on refresh.
     */
    private int page = 1;
    /**
     * Paging cursor holding the count value of the last item received; 0 asks for the start of the
     * list.
     */
    private int lastIndex = 0;

    /**
     * Stays null until onCreate reads the arguments, and while it is null loadExchangeList does
     * nothing.
     */
    private String requestType = null;

    /**
     * The listener keeps the WalletManager that sent the request so it can read that manager's
     * command and result; updateType tells the adapter whether to replace or append.
     */
    private ResponseListener createExchangeListHandler(WalletManager walletManager, ExchangeHistoryAdapter.UpdateType updateType){
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject obj) {
                CmdParam cmd = walletManager.getRequest();
                try {
                    // Nothing is updated, not even the empty view, unless handleResponse reports
                    // success for this response.
                    if(cmd.handleResponse(getContext(), obj, CmdParam.ResultTiming.WHEN_SUCESS, true)){
                        ParamMap resultMap = cmd.getResult();

                        // Only the first successful response fills the rate pair; later pages keep
                        // the cached one.
                        if(exchangeKey == null) {
                            String snac = (String) resultMap.get("snac");
                            String pia = (String) resultMap.get("pia");
                            exchangeKey = new ExchangeRate(snac, pia);
                        }

                        List<Exchange> list = AppUtils.castList(resultMap.get("exchange_list"), Exchange.class);
                        LogUtils.debug(TAG, "## getExchangeListHandler list : " + (list == null ? "null" : list.size()));

                        // A null or empty page leaves the adapter and the cursor unchanged; the
                        // empty view then follows what the adapter already holds.
                        if(list != null && !list.isEmpty() && adapter != null){
                            adapter.updateItems(list, updateType);
                            // If the last item's count is 42, the next appended page is requested
                            // with rank 42.
                            lastIndex = list.get(list.size()-1).getCount();
                        }
                        updateEmptyState();
                    }
                }catch (Exception e){
                    LogUtils.error(getContext(), TAG, e, "## getExchangeListHandler");
                }
            }
        };
    }
    private void findViews(View rootView){
        emptyView = rootView.findViewById(R.id.no_data_img);
    }

    /**
     * The request type is stored in the arguments so that onCreate can read it back.
     */
    public static ExchangeHistoryFragment newInstance(String requestType){
        ExchangeHistoryFragment fragment = new ExchangeHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FRAGMENT_EXCHANGE_REQUEST_TYPE, requestType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reloads the first page and replaces the list; unlike onLoadStart it does not reset the
     * scroll listener.
     */
    @Override
    public void refresh2() {
        page = 1;
        lastIndex = 0;
        loadExchangeList(page, LIMIT, lastIndex, ExchangeHistoryAdapter.UpdateType.UPDATE);
    }

    @Override
    public void onRoomSelected(int idx) {

    }

    /**
     * Resets the endless scroll listener first, so its paging state starts over together with page
     * and lastIndex.
     */
    @Override
    public void onLoadStart() {
        LogUtils.debug(TAG, "## onSelect");
        if(scrollListener != null)
            scrollListener.reset();
        page = 1;
        lastIndex = 0;
        loadExchangeList(page, LIMIT, lastIndex, ExchangeHistoryAdapter.UpdateType.UPDATE);
    }

    @Override
    public void onLoadEnd() {

    }

    @Override
    public void onListEmpty() {

    }

    @Override
    public void onCountUpdated(int i) {

    }

    /**
     * Maps p to level, limit to size, lastIdx to rank and the request type to label, with the user
     * key as code; a fresh WalletManager per call gives each listener its own request to read.
     */
    public void loadExchangeList(int p, int limit, int lastIdx, ExchangeHistoryAdapter.UpdateType updateType){
        if(requestType == null)
            return;
        LogUtils.debug(TAG, "## getExchangeList page : " + p + ", limit : " + limit + ", lastIdx : " + lastIdx + ", updateType : " + updateType.name());

        DetailedRecord param = new DetailedRecord();
        UserManager userManager = new UserManager();
        param.setCode(userManager.getKey(getContext()));
        param.setLevel(p);
        param.setSize(limit);
        param.setRank(lastIdx);
        param.setLabel(requestType);
        WalletManager walletManager = new WalletManager();
        walletManager.getExchangeList(param, createExchangeListHandler(walletManager, updateType));
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            requestType = bundle.getString(FRAGMENT_EXCHANGE_REQUEST_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exchange_history, container, false);
        findViews(rootView);
        setupRecyclerView(rootView);
        setupListeners(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "onDestroy");
        super.onDestroy();
        // Runs in onDestroy; once adapter is null, late responses skip both updateItems and
        // updateEmptyState.
        releaseViews();
    }

    private void releaseViews() {
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        if (recyclerView != null) {
            // Detaches the endless scroll listener before the reference is dropped.
            recyclerView.clearOnScrollListeners();
            recyclerView = null;
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout = null;
        }
        if (scrollListener != null) {
            scrollListener = null;
        }
        if (layoutManager != null) {
            layoutManager = null;
        }
        if (emptyView != null) {
            emptyView = null;
        }
    }

    private void setupRecyclerView(View rootView) {
        layoutManager = new LinearLayoutManager(getContext());

        recyclerView = rootView.findViewById(R.id.rv_exchange_history);
        recyclerView.setLayoutManager(layoutManager);


        // Tells RecyclerView that adapter changes may change its size.
        recyclerView.setHasFixedSize(false);

        // 아이템 애니메이션 비활성화
        recyclerView.setItemAnimator(null);

        // 어댑터 설정
        adapter = new ExchangeHistoryAdapter();
        adapter.setRateProvider(this);
        recyclerView.setAdapter(adapter);

        // Keeps up to eight spare holders of view type 0 for reuse.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 8);
    }
    private void setupListeners(View rootView) {
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.debug(TAG, "## onRefresh()");
                refresh2();
                // The spinner is turned off as soon as refresh2 returns, not from the response
                // listener.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount, int lastVisibleItemPosition, RecyclerView view) {
                LogUtils.debug(TAG, "## onLoadMore");
                // Uses a Handler on the current thread's looper; after 500 ms the page is
                // incremented and lastIndex is read at that moment, so the cursor comes from the
                // latest response handled before then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        loadExchangeList(page, LIMIT, lastIndex, ExchangeHistoryAdapter.UpdateType.ADD);
                    }
                }, 500);
            }

            @Override
            public void onNotLoading(int totalItemsCount, int lastVisibleItemPosition, RecyclerView view) {
                LogUtils.debug(TAG, "## onLoadStartPage");
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * recyclerView and emptyView are set in onCreateView and cleared in releaseViews along with
     * adapter, so the adapter check also covers them.
     */
    private void updateEmptyState() {
        if (adapter == null) {
            return;
        }
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        LogUtils.debug(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        LogUtils.debug(TAG, "onResume");
        super.onResume();
    }

    @Override
    public ExchangeRate getRateInfo() {
        return exchangeKey;
    }
}
