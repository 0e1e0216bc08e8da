/*
 * Lists staking fund history for one PeriodLimit filter passed in as an argument. The server
 * request is made on the first resume and on each swipe-to-refresh. Its handler pushes the
 * returned fund records into the adapter, switches between the list and the no-data view, and
 * reports the item count to an optional listener set by the host. A loaded flag limits the
 * automatic load to the first success and enables the loading dialog only for later reloads.
 */
package norraren.app.futurepia.messenger.feed3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.adapter.StakingHistoryAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.dto.RenewalPlan;
import norraren.app.futurepia.messenger.dto.TaskRecord;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class StakingHistoryFragment extends Fragment {
    private static String TAG = "StakingHistoryFragment";
    private static String ARG_COIN_TYPE = "coin_type";
    private RecyclerView recyclerView;
    private StakingHistoryAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private View noDataView;
    private FeedTypes.PeriodLimit coinType;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingDialog progressDialog;
    /**
     * Set only after a non-null list reaches the adapter; while it is false, every onResume
     * retries the load and the loading dialog is not shown.
     */
    private boolean loaded = false;
    /**
     * Optional; set through setListener and skipped when null.
     */
    private OnCountChangedListener listener;

    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }

    /**
     * Handler for one fund request; the manager is passed in so the handler reads the request from
     * the same instance that sent it.
     */
    private ResponseListener createFundInfoHandler(final WalletManager walletManager,
                                                               final StakingHistoryAdapter.UpdateType updateType){
        return new ResponseListener(){
            @Override
            public void onResponse(JSONObject response){
                // The dialog is dismissed before success is checked, so it also closes for failed
                // responses.
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                CmdParam cp = walletManager.getRequest();
                try{
                    if(cp.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)){
                        List<TaskRecord> infoList = AppUtils.castList(cp.getResult().getString("fund_list"), TaskRecord.class);
                        LogUtils.logInfo(TAG,"## fundInfo list : " +
                                (infoList == null ? "null" : infoList.size()));
                        // A null list, or an adapter already cleared in onDestroy, skips the
                        // update and leaves loaded false, so the next resume retries.
                        if(infoList != null && adapter != null){
                            adapter.submitItems(infoList, updateType);
                            loaded = true;
                        }
                        // Runs even when nothing was submitted, so a missing result with an empty
                        // adapter shows the no-data view.
                        updateEmptyView();
                        if(listener != null && adapter != null){
                            listener.onCountChanged(adapter.getItemCount());
                        }

                    }
                } catch (Exception e){
                    LogUtils.logConnectError(getContext(), TAG,e, "## getExchangeListHandler");
                }
            }
        };
    }


    /**
     * The coin type travels as a serializable argument; onCreate falls back to ALL only when there
     * is no arguments bundle at all.
     */
    public static StakingHistoryFragment newInstance(FeedTypes.PeriodLimit coinType) {
        Bundle args = new Bundle();
        StakingHistoryFragment fragment = new StakingHistoryFragment();
        args.putSerializable(ARG_COIN_TYPE, coinType);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupSwipeRefresh(View view){
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.logInfo(TAG, "## onRefresh()");
                loadFundInfo(coinType);
                // The pull indicator is cleared right after the request is sent; completion is
                // signalled instead by the loading dialog once a previous load has succeeded.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void updateEmptyView(){
        if(adapter == null) return;
        // Exactly one of the list and the no-data image is visible, chosen by whether the adapter
        // holds any item.
        if(adapter.getItemCount() > 0){
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        } else{
            recyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    private void setupRecyclerView(View view){
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView = view.findViewById(R.id.rv_staking_history);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(null);
        adapter = new StakingHistoryAdapter();
        recyclerView.setAdapter(adapter);
        // Keeps up to 8 recycled views of view type 0 in the shared pool.
        RecyclerView.RecycledViewPool vp = recyclerView.getRecycledViewPool();
        vp.setMaxRecycledViews(0, 8);
    }


    /**
     * Public so a host can reload with a different filter; coinType must be non-null, since its
     * name is logged first.
     */
    public void loadFundInfo(FeedTypes.PeriodLimit coinType){
        LogUtils.logInfo(TAG,"## getFundInfo type : " + coinType.name());
        // Shown only for reloads after a successful load, so the first load happens without the
        // dialog.
        if(loaded && progressDialog != null){
            progressDialog.show();
        }
        WalletManager walletManager = new WalletManager();
        UserManager accountStore = new UserManager();

        walletManager.getFundInfo(new RenewalPlan(accountStore.getKey(getContext())
                                                        , coinType),
                createFundInfoHandler(walletManager, StakingHistoryAdapter.UpdateType.UPDATE));
    }

    public void setListener(OnCountChangedListener listener){
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.logDebug(TAG, "onCreate");
        // Created once per fragment and reused by every later reload.
        progressDialog = new LoadingDialog(getContext());
        Bundle args = getArguments();
        // When arguments exist but lack the key, getSerializable returns null and the ALL fallback
        // is not applied.
        this.coinType = args != null ?
                (FeedTypes.PeriodLimit)args.getSerializable(ARG_COIN_TYPE) : FeedTypes.PeriodLimit.ALL;
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.logDebug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_staking_history, container, false);
        noDataView = view.findViewById(R.id.no_data_img);
        setupRecyclerView(view);
        setupSwipeRefresh(view);
        return view;
    }

    @Override
    public void onDestroy() {
        LogUtils.logDebug(TAG, "onDestroy");
        super.onDestroy();
        // Clearing the adapter here means a response that arrives later finds adapter null and
        // skips both the update and the empty-view switch.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        if(adapter != null){
            adapter.clear();
            adapter = null;
        }
        layoutManager = null;
        if(recyclerView != null){
            recyclerView.clearOnScrollListeners();
            recyclerView.clearOnChildAttachStateChangeListeners();
            recyclerView = null;
        }
        swipeRefreshLayout = null;
    }

    @Override
    public void onResume() {
        LogUtils.logDebug(TAG, "onResume");
        super.onResume();
        // Loads on the first resume, and on later resumes until a load succeeds.
        if(!loaded){
            loadFundInfo(coinType);
        }
    }
}
