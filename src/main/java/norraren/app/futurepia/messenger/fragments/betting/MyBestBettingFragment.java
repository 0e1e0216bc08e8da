/*
 * Shows one user's bet results as a paged list and swaps in a no-data view when the list is empty.
 * newInstance stores the filter, divider style and no-scroll flag in the arguments, and onCreate
 * reads them back. onCreateView then builds the list, attaches paging and asks for page 1. Every
 * request, first page or later page, goes through loadBetResults with a response handler. That
 * handler hands the returned "bet_result" list to the adapter and then refreshes the empty view.
 * setupRecyclerView must run before setupScrollListener, because the scroll listener is built from
 * the layoutManager that setupRecyclerView creates.
 */
package norraren.app.futurepia.messenger.fragments.betting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.betting.DividerItemDecoration;
import norraren.app.futurepia.messenger.activity.betting.MyBettingActivity;
import norraren.app.futurepia.messenger.adapter.contest.MyBettingAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomSummary;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.link.LinkNavigator;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.model2.ChatState;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class MyBestBettingFragment extends Fragment implements MyBettingAdapter.MyBettingListener {
    private View noDataView;

    private RecyclerView bettingList;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener endlessScrollListener;
    private MyBettingAdapter adapter;

    private FeedTypes.StatusFilter betType;

    private boolean noScroll;
    private boolean noNeedBottomDivider = false;

    private FeedTypes.DividerStyle dividerType;

    /**
     * The handler reads its result from feedManager.getLastRequest(), so it only works when paired
     * with the same FeedManager that sent the request. When handleResponse returns false, the list
     * is left unchanged; exceptions are only logged.
     */
    private HttpRequest.ResponseListener createResponseHandler(FeedManager feedManager, MyBettingAdapter.BettingUpdateMode bettingUpdateMode) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                CmdParam request = feedManager.getLastRequest();
                try {
                    if (request.handleResponse(getContext(),
                            response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        List<ChatState> list = AppUtils.castList(
                                request.getResult().getList("bet_result"), ChatState.class);
                        LogUtils.logInfo("MyBestBettingFragment", "## getBetResultByUserHandler list : " + (list == null ? "null" : list.size()));
                        if (adapter != null) {
                            adapter.updateItems(list, bettingUpdateMode);
                        }
                        updateEmptyView();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), "MyBestBettingFragment", e, "## getBetResultByUser");
                }
            }
        };
    }

    /**
     * The enums are stored as ordinals and decoded with fromOrdinal in onCreate, so reordering
     * their constants changes what stored arguments mean.
     */
    public static MyBestBettingFragment newInstance(FeedTypes.StatusFilter bettingType, FeedTypes.DividerStyle dividerType, boolean noScroll) {
        MyBestBettingFragment fragment = new MyBestBettingFragment();

        Bundle args = new Bundle();
        args.putInt("proc", bettingType.ordinal());
        args.putInt("divider_type", dividerType.ordinal());
        args.putBoolean("no_scroll", noScroll);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Exactly one of the list and the no-data view is visible; the adapter and both views must
     * already exist, so this only works after onCreateView.
     */
    private void updateEmptyView() {
        if(adapter.getItemCount() == 0) {
            bettingList.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            bettingList.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }

    private void setupScrollListener() {
        // The listener is always created but is only attached when noScroll is false, so
        // resetScrollListener still has an instance to reset in no-scroll mode.
        endlessScrollListener = new EndlessScrollListener(layoutManager, 0, true) {
            @Override
            public void onLoadMore(final int currentPage, int totalItemsCount, RecyclerView view) {
                LogUtils.logDebug("MyBestBettingFragment", "## onLoadMore()");
                // This is the last adapter position, used only for the log line; with 10 items
                // loaded it is 9. The log and the load share one try block, so if getBettingAt
                // throws, the next page is not requested.
                int positionStart = totalItemsCount - 1;
                try {
                    LogUtils.logDebug("MyBestBettingFragment", "## onLoadMore page = " + currentPage +
                            ", lastPosition = " + positionStart +
                            ", lastForkIdx = " + adapter.getBettingAt(positionStart).getUnreadCount());
                    // Appends the next page in ADD mode, using the same 10-row page size as the
                    // first full load in onCreateView.
                    loadBetResults(betType, MyBettingAdapter.BettingUpdateMode.ADD, currentPage, 10);
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), "MyBestBettingFragment", e, "## onLoadMore exception");
                }
            }

            @Override
            public void onNotLoading(int firstVisibleItemPosition, int visibleItemCount, RecyclerView view) {
                LogUtils.logDebug("MyBestBettingFragment", "## onLoadStartPage() p : " + firstVisibleItemPosition + ", tIC : " + visibleItemCount);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LogUtils.logDebug("MyBestBettingFragment", "## onScrollStateChanged() newState : " + newState);
                super.onScrollStateChanged(recyclerView, newState);
            }
        };

        if(!noScroll) {
            bettingList.addOnScrollListener(endlessScrollListener);
        }
    }

    private void setupRecyclerView(View view) {
        layoutManager = new LinearLayoutManager(getContext());

        bettingList = view.findViewById(R.id.rv_my_best_betting);

        // The bottom divider is dropped only when the host is MyBettingActivity; otherwise the
        // field keeps its false default.
        if(getActivity() instanceof MyBettingActivity) {
            noNeedBottomDivider = true;
        }

        LogUtils.logInfo("MyBestBettingFragment", "### noNeedBottomDivider : " + noNeedBottomDivider);

        DividerItemDecoration divider = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        divider.setNoNeedBottomDivider(noNeedBottomDivider);
        // dividerType is set in onCreate, which runs before this. Any other DividerStyle value
        // leaves the decoration's drawable unset by this switch.
        switch (this.dividerType) {
            case DIVIDER_NORMAL:
                divider.setDivider(getContext().getResources().getDrawable(R.drawable.divider_normal));
                break;
            case DIVIDER_LEFT_RIGHT_SHORT:
                divider.setDivider(getContext().getResources().getDrawable(R.drawable.divider_short));
                break;
            case DIVIDER_VERTICAL_SPACING:
                divider.setDivider(getContext().getResources().getDrawable(R.drawable.divider_thick));
                break;
        }

        bettingList.addItemDecoration(divider);

        bettingList.setLayoutManager(layoutManager);
        bettingList.setHasFixedSize(false);
        bettingList.setItemAnimator(null);

        // Registering this fragment as listener routes row taps to onItemClick.
        adapter = new MyBettingAdapter();
        adapter.bindStatusObserver(this.dividerType);
        bettingList.setAdapter(adapter);
        adapter.setListener(this);
    }

    /**
     * The query travels in ChatRoomSummary fields. The name holds the user's key, and the image
     * URL holds the filter's enum name (an empty string for all). The page size goes into setCount
     * and the page number into setLimit. For example, the first load in no-scroll mode sends count
     * 2, limit 1.
     */
    public void loadBetResults(FeedTypes.StatusFilter proc, MyBettingAdapter.BettingUpdateMode updateType, int page, int row) {
        LogUtils.logInfo("MyBestBettingFragment", "## getBetResultByUser t : " + proc + ", uT : " + updateType + ", limit : " + row);

        ChatRoomSummary info = new ChatRoomSummary();
        info.setName(new UserManager().getKey(getContext()));
        info.setImageUrl(proc == FeedTypes.StatusFilter.all ? "" : proc.name());
        info.setCount(row);
        info.setLimit(page);

        FeedManager feedManager = new FeedManager();
        feedManager.getBetResultByUser(info, createResponseHandler(feedManager, updateType));
    }

    /**
     * Returns 0 before onCreateView has created the adapter.
     */
    public int getBetCount() {
        return adapter != null ? adapter.getItemCount() : 0;
    }

    @Override
    public void onItemClick(View view, int position, ChatState item) {
        // The item's getHeight() value is passed as the feed identifier; the other arguments are
        // fixed.
        new LinkNavigator().openFeed(getContext(), -1, item.getHeight(), FeedTypes.RewardType.DAILY);
    }

    public void resetScrollListener() {
        // Does nothing before onCreateView has built the listener.
        if(endlessScrollListener != null) endlessScrollListener.reset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null) {
            this.betType = FeedTypes.StatusFilter.fromOrdinal(args.getInt("proc"));
            this.dividerType = FeedTypes.DividerStyle.fromOrdinal(args.getInt("divider_type"));
            this.noScroll = args.getBoolean("no_scroll");
        } else {
            // Without arguments, the fragment falls back to the all filter, normal dividers and
            // scrolling enabled.
            this.betType = FeedTypes.StatusFilter.all;
            this.dividerType = FeedTypes.DividerStyle.DIVIDER_NORMAL;
            this.noScroll = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_best_betting_list, container, false);

        this.noDataView = view.findViewById(R.id.linear_no_data);

        setupRecyclerView(view);
        setupScrollListener();

        // In no-scroll mode only two rows are fetched and no further pages follow; otherwise the
        // first page matches onLoadMore's 10-row pages.
        int limit = noScroll ? 2 : 10;
        loadBetResults(this.betType, MyBettingAdapter.BettingUpdateMode.UPDATE, 1, limit);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
