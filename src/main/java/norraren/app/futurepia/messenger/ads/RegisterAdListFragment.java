/*
 * Shows the signed-in user's registered ads in a paged RecyclerView, and switches to an
 * empty-state view when the list has no items. onCreate takes the period and sort order from the
 * arguments, or falls back to month and date. onCreateView builds the list and the endless-scroll
 * listener, then requests page 1; later pages come from the scroll listener with ADD. Each request
 * goes through its own AdManager, and its callback checks the response, turns "ad_info_list" into
 * FileInfo items and passes them to the adapter with the change type the caller chose. The setters
 * only store new filters, and reload then fetches again from page 1.
 */
package norraren.app.futurepia.messenger.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.betting.DividerDecoration;
import norraren.app.futurepia.messenger.registerad.RegisterAdListAdapter;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.link.LinkNavigator;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.file.FileInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.request.ad.AdManager;
import norraren.app.futurepia.messenger.request.ad.model.AdInfoListRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class RegisterAdListFragment extends Fragment implements RegisterAdListAdapter.OnAdClickListener
{
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RegisterAdListAdapter adapter;
    private EndlessScrollListener scrollListener;
    private View emptyView;

    private FeedTypes.PeriodFilter period;
    private FeedTypes.SortMode order;

    /**
     * Builds each request from the current period and order fields and reads the user key again on
     * every call. Page numbers start at 1, as loadFirstPage shows. The change type is not sent; it
     * travels to the callback, which decides whether the adapter replaces or extends its items.
     */
    private void loadPage(RegisterAdListAdapter.ChangeType changeType, int page)
    {
        AdInfoListRequest request = new AdInfoListRequest();
        request.setKey(new UserManager().getKey(getContext()));
        // Only the month filter is sent by its name. Any other period goes out as an empty string,
        // so the server sees no period filter.
        request.setPeriod(period == FeedTypes.PeriodFilter.month ? period.name() : "");
        request.setOrder(order.name());
        request.setPage(page);
        // The page size of 20 must match the threshold in onLoadMore, which uses the same number
        // to decide whether another page may exist.
        request.setLimit(20);
        LogUtils.logDebug("RegisterAdListFragment", "[Eun] periodType = " + request.getPeriod() + ", order = " + request.getOrder() + ", page = " + page);

        // A new AdManager is used for each request and handed to the callback, so the callback
        // reads the CmdParam of this request and not one from another page load.
        final AdManager adManager = new AdManager();
        adManager.requestMyAdInfoList(request, createAdCallback(adManager, changeType));
    }

    private ResponseListener createAdCallback(final AdManager adManager, final RegisterAdListAdapter.ChangeType changeType)
    {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject object)
            {
                try {
                    CmdParam request = adManager.getRequest();
                    // When handleResponse returns false, the callback stops here and the adapter
                    // and visibility stay as they were.
                    if (!request.handleResponse(RegisterAdListFragment.this.getActivity(), object, CmdParam.ResultTiming.WHEN_SUCESS, true))
                        return;

                    ArrayList<FileInfo> ads = AppUtils.castList(request.getResult().get("ad_info_list"), FileInfo.class);
                    // Any exception in this block is only logged by the catch below. That includes
                    // a response that arrives after onDestroy has set adapter to null.
                    adapter.updateAds(ads, changeType);
                    updateListVisibility();
                } catch (Exception e) {
                    LogUtils.logConnectError(RegisterAdListFragment.this.getActivity(), "RegisterAdListFragment", e, "getForkListHandler");
                }
            }
        };
    }

    private void loadFirstPage() {
        loadPage(RegisterAdListAdapter.ChangeType.UPDATE, 1);
    }

    /**
     * Stores the enums by ordinal, and onCreate turns them back with fromOrdinal. Reordering the
     * enum constants therefore changes what saved arguments mean.
     */
    public static RegisterAdListFragment newInstance(FeedTypes.PeriodFilter period, FeedTypes.SortMode order)
    {
        RegisterAdListFragment fragment = new RegisterAdListFragment();
        Bundle args = new Bundle();
        args.putInt("ad_info_period", period.ordinal());
        args.putInt("ad_info_order", order.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called after every update, so an empty first page (getItemCount() == 0) shows no_data in
     * place of the list. The null check skips the work once onDestroy has released the adapter.
     */
    private void updateListVisibility()
    {
        LogUtils.logInfo("RegisterAdListFragment", "## setListVisibility");
        if (adapter == null)
        {
            LogUtils.logInfo("RegisterAdListFragment", "## setListVisibility legoAdapter null");
            return;
        }
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void setupScrollListener()
    {
        // onLoadMore supplies the next page number, and reload calls reset on this listener to
        // restart that count.
        scrollListener = new EndlessScrollListener(layoutManager, 0, true)
        {
            @Override
            public void onNotLoading(int page, int totalItemsCount, RecyclerView view)
            {
            }

            @Override public void onScrollStateChanged(RecyclerView mRecyclerView, int newState) {
                super.onScrollStateChanged(mRecyclerView, newState);
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.logDebug("RegisterAdListFragment", "## onLoadMore()");
                // A page shorter than the page size means there is nothing more to load
                if (20 > totalItemsCount) {
                    return;
                }
                loadPage(RegisterAdListAdapter.ChangeType.ADD, page);
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
    }

    private void setupRecyclerView(View view)
    {
        Context context = getContext();
        layoutManager = new LinearLayoutManager(context);
        recyclerView = view.findViewById(R.id.rv_lego);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        // With no item animator, replaced or appended rows appear without change animations.
        recyclerView.setItemAnimator(null);

        adapter = new RegisterAdListAdapter();
        // The divider is added only when a context is available, and the list still works without
        // it.
        if (getContext() != null) {
            DividerDecoration dividerDecoration = new DividerDecoration(getContext(), layoutManager.getOrientation());
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.divider_normal);
            dividerDecoration.setDrawable(drawable);
            recyclerView.addItemDecoration(dividerDecoration);
        }


        adapter.setOnAdClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sends a fresh page-1 request with UPDATE so the adapter replaces its items. It then resets
     * the scroll listener so that later scrolling counts pages from the start again.
     */
    public void reload()
    {
        loadFirstPage();
        if (scrollListener != null) {
            scrollListener.reset();
        }
    }

    /**
     * Takes effect only on the next request, so callers follow it with reload.
     */
    public void setOrder(FeedTypes.SortMode order) {
        this.order = order;
    }

    public void setPeriod(FeedTypes.PeriodFilter period)
    {
        this.period = period;
    }

    @Override
    public void onAdClick(FileInfo ad)
    {
        if (ad == null)
            return;

        // The ad's duration is used as the target for openFeed, and -1 means there is nowhere to
        // go. Any other value is passed on with -1 as the second argument and the DAILY reward
        // type.
        int rank = ad.getDuration();
        if (rank == -1) {
            return;
        }

        LinkNavigator linkNavigator = new LinkNavigator();
        linkNavigator.openFeed(getContext(), -1, rank, FeedTypes.RewardType.DAILY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtils.logInfo("RegisterAdListFragment", "## onCreate");

        Bundle bundle = getArguments();
        if (bundle != null) {
            period = FeedTypes.PeriodFilter.fromOrdinal(bundle.getInt("ad_info_period"));
            order = FeedTypes.SortMode.fromOrdinal(bundle.getInt("ad_info_order"));
        }
        else {
            // Without arguments the fragment uses the month period and date order, so loadPage
            // always has non-null filters.
            period = FeedTypes.PeriodFilter.month;
            order = FeedTypes.SortMode.date;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_register_ad, container, false);
        // emptyView must be looked up before the first request, because the response callback
        // toggles it through updateListVisibility.
        emptyView = view.findViewById(R.id.no_data);
        setupRecyclerView(view);
        // Must come after setupRecyclerView, because the listener is built on layoutManager and
        // attached to recyclerView.
        setupScrollListener();
        loadFirstPage();
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clears the adapter's items and drops every view reference, so no view outlives the
        // fragment.
        if (adapter != null) {
            adapter.clearAds();
            adapter = null;
        }
        scrollListener = null;
        recyclerView = null;
        layoutManager = null;
        emptyView = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
