/*
 * Shows a paged list of coin exchange history in a pull-to-refresh list. onCreateView reads the
 * wallet address from the "MY_WALLET_INFO" argument, builds the RecyclerView and adapter, then
 * wires up refresh and endless scrolling. Each load goes through requestHistory, which sends the
 * page, the count and a page size of 20 through WalletManager. The callback from
 * createHistoryCallback stops the spinner, passes parsed Exchange items to the adapter, and always
 * switches between the list and the no-data layout. refresh2 and onLoadStart reset paging and
 * reload page 1; onDestroy clears the adapter and drops view references.
 */
package norraren.app.futurepia.messenger.swap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.swaphistory.SwapHistoryAdapter;
import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.model.exchange.Exchange;
import norraren.app.futurepia.messenger.shortcut.WalletInfo;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.dto.MetricsRecord;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class SwapHistoryFragment extends Fragment implements Refreshable {
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Built from layoutManager, so setupRecyclerView must run before setupListeners, as
     * onCreateView does.
     */
    private EndlessScrollListener scrollListener;
    private LinearLayoutManager layoutManager;
    private SwapHistoryAdapter adapter;
    /**
     * Given to the adapter only when the adapter is first created.
     */
    private String walletAddress;

    private void setupListeners(View view) {
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh2();
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.rv_swap_history);
        scrollListener = new EndlessScrollListener(layoutManager, 0, true) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The adapter is null after onDestroy, so late scroll events load nothing.
                if (adapter == null)
                    return;

                // continue paging from the last loaded item
                Exchange item = adapter.getExchange(totalItemsCount - 1);
                // With 20 items loaded, the item at index 19 supplies the count sent with the next
                // page number.
                requestHistory(page, item.getCount(), SwapHistoryAdapter.UpdateMode.UPDATE);
            }

            @Override
            public void onNotLoading(int firstVisibleItemPosition, int visibleItemCount, RecyclerView view) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
    }

    private void setupRecyclerView(View view) {
        layoutManager =  new LinearLayoutManager(getContext());

        RecyclerView recyclerView = view.findViewById(R.id.rv_swap_history);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        // An existing adapter is reused, so its loaded items survive when the view is rebuilt but
        // the fragment is not destroyed.
        if (adapter == null) {
            adapter = new SwapHistoryAdapter();
            adapter.setAddress(walletAddress);
        }

        recyclerView.setAdapter(adapter);
        // Keeps up to 8 spare views of view type 0 for reuse.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0,8);
    }

    /**
     * The manager passed in must be the one that sends the request, because the result is read
     * back through its getRequest.
     */
    private HttpRequest.ResponseListener createHistoryCallback(WalletManager manager, SwapHistoryAdapter.UpdateMode mode) {

        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The spinner is hidden 500 ms after the response rather than immediately.
                if (swipeRefresh != null && swipeRefresh.isRefreshing())
                    swipeRefresh.postDelayed(() -> stopRefreshing(), 500);

                CmdParam cmdParam = manager.getRequest();

                try {
                    // On failure this returns early, but the finally block still updates the empty
                    // state.
                    if (!(cmdParam.handleResponse(getContext(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)))
                        return;

                    final List<Exchange> exchanges = AppUtils.castList(cmdParam.getResult().get("exchange_list"), Exchange.class);
                    // An empty page leaves the adapter unchanged; if it holds nothing, the no-data
                    // layout is shown.
                    if (exchanges == null || exchanges.isEmpty() || adapter == null)
                        return;

                    // Every caller in this class passes UPDATE.
                    adapter.submitExchanges(exchanges, mode);
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), "SwapHistoryFragment", e, "## getGetExchangeCoinListHandler");
                } finally {
                    // Runs on every path, including early returns and exceptions, so the visible
                    // layout always matches the adapter count.
                    updateEmptyState();
                }
            }

            private void stopRefreshing() {
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(false);
            }
        };
    }

    private void requestHistory(int page, int count, SwapHistoryAdapter.UpdateMode mode) {
        // A fragment with no context sends no request.
        if (getContext() == null)
            return;

        // The request record carries the user key as name, the page as height, the count as count
        // and the page size as width.
        MetricsRecord metricsRecord = new MetricsRecord();
        UserManager userManager = new UserManager();
        metricsRecord.setName(userManager.getKey(getContext()));
        metricsRecord.setHeight(page);
        metricsRecord.setCount(count);
        // page size
        metricsRecord.setWidth(20);

        WalletManager walletManager = new WalletManager();
        HttpRequest.ResponseListener historyCallback = createHistoryCallback(walletManager, mode);
        walletManager.getExchangeCoinList(metricsRecord, historyCallback);
    }

    public static SwapHistoryFragment newInstance() {
        return new SwapHistoryFragment();
    }

    /**
     * getView is null once the view is destroyed, so a late response changes nothing.
     */
    private void updateEmptyState() {
        if (adapter == null || getView() == null)
            return;

        RecyclerView recyclerView = getView().findViewById(R.id.rv_swap_history);
        LinearLayout noDataLayout = getView().findViewById(R.id.layout_no_data);

        // Zero items hides the list and shows the no-data layout; one or more does the reverse.
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_swap_history, container, false);

        // Without the argument, walletAddress stays null and the adapter gets a null address.
        if (getArguments() != null) {
            WalletInfo info = getArguments().getParcelable("MY_WALLET_INFO");
            if (info != null && info.getAddress() != null)
                walletAddress = info.getAddress();
        }

        if (getContext() != null) {
            AppUtils.applyDefaultLocale(getContext());
        }

        setupRecyclerView(view);
        setupListeners(view);
        return view;
    }

    /**
     * Fields are set to null so callbacks that arrive later find no adapter or spinner and skip
     * their work.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }

        if (swipeRefresh != null) {
            if (swipeRefresh.isRefreshing())
                swipeRefresh.setRefreshing(false);

            swipeRefresh = null;
        }

        scrollListener = null;
        layoutManager = null;
    }

    @Override
    public void refresh2() {
        // Resets the endless scroll state so paging starts again from the first page.
        if (scrollListener != null)
            scrollListener.reset();

        // Page 1 with count 0 starts the list from the beginning.
        requestHistory(1, 0, SwapHistoryAdapter.UpdateMode.UPDATE);
    }

    @Override
    public void onListEmpty() {

    }

    @Override
    public void onCountUpdated(int count) {

    }

    @Override
    public void onRoomSelected(int roomId) {

    }

    @Override
    public void onLoadStart() {
        if (scrollListener != null)
            scrollListener.reset();

        View v = getView();
        if (v != null) {
            RecyclerView rv = v.findViewById(R.id.rv_swap_history);
            // Scrolls to the top only when the list has items and is not already at the top.
            if (rv != null && rv.getChildCount() > 0 && rv.computeVerticalScrollOffset() > 0)
                rv.scrollToPosition(0);
        }

        requestHistory(1, 0, SwapHistoryAdapter.UpdateMode.UPDATE);
    }

    @Override
    public void onLoadEnd() {

    }
}
