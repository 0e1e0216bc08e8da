/*
 * Shows a paged RecyclerView of fork items whose source is picked by the list type read from the
 * fragment arguments in onCreate: a normal feed, a keyword search or one of two per-user lists.
 * onCreateView builds the adapter, divider and scroll listener. Each load method builds a query
 * from the user key, page, limit and cursor, sends it through ForkManager or SearchManager, and
 * attaches a ResponseListener that dismisses the loading dialog, passes the list to the adapter
 * and then switches the empty-state views. First pages go out with UPDATE, page 1 and cursor 0;
 * later pages go out with ADD from the scroll listener, using the last item's getKind value as the
 * cursor. A result from the detail screen re-fetches only the one edited row of a normal list.
 */
package norraren.app.futurepia.messenger.fork2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.betting.ForkDividerDecoration;
import norraren.app.futurepia.messenger.activity.betting.MyForkListActivity;
import norraren.app.futurepia.messenger.activity.betting.MyParticipantForkListActivity;
import norraren.app.futurepia.messenger.activity.fork.ForkDetailActivity;
import norraren.app.futurepia.messenger.activity.search.SearchActivity;
import norraren.app.futurepia.messenger.fork.ForkAdapter;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.model.message.MessageDetail;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.park.fork.ForkManager;
import norraren.app.futurepia.messenger.fork.model.ForkHashtagQuery;
import norraren.app.futurepia.messenger.fork.model.ForkListQuery;
import norraren.app.futurepia.messenger.fork.model.ForkPageQuery;
import norraren.app.futurepia.messenger.fork.model.KeywordCount;
import norraren.app.futurepia.messenger.search.SearchManager;
import norraren.app.futurepia.messenger.cache.model.PageStats;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Serves as the adapter's ForkActionListener and as a Refreshable, so both the adapter and the
 * host screen can start reloads through onRoomSelected, onLoadStart and refresh2.
 */
public class ForkListFragment extends Fragment implements ForkAdapter.ForkActionListener, Refreshable {
    /**
     * Optional. Only the handler built by createSearchForkHandler, which loadMyForkList uses,
     * reports a percent through it, and only when it is set.
     */
    private OnPercentChangedListener percentListener;
    private RecyclerView recyclerView;
    /**
     * Rebuilt in setupScrollListener on every onCreateView but attached only when noScroll is
     * false. refresh2 and resetScrollState reset its paging state.
     */
    private EndlessScrollListener scrollListener;
    private ForkAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Empty-state views switched by updateViewVisibility. noDataView is for plain empty lists, and
     * notFoundView is for empty searches and for per-user lists shown outside the my-fork screens.
     */
    private View noDataView, notFoundView;
    private TextView notFoundTextView;
    private LoadingDialog progressDialog;

    /**
     * Set once in onCreate. It selects the loader in refresh2, reloadCurrentList and onLoadMore,
     * selects the empty view, and decides whether onResume and onActivityResult do anything.
     */
    private FeedTypes.ListType listType;
    /**
     * Used only by the NORMAL list; setOrderType ignores changes for every other list type.
     */
    private OrderType orderType = OrderType.ALL;
    /**
     * Sent as the query title by loadMyForkList. The all value becomes an empty string and any
     * other value becomes its enum name.
     */
    private FeedTypes.ResultFilter betResultType;
    /**
     * Sent as the query title by loadMyParticipationForkList, with all mapped to an empty string
     * in the same way.
     */
    private FeedTypes.ApprovalFilter approveType;
    private FeedTypes.DividerStyle dividerType;
    /**
     * Null when the fragment was created without arguments.
     */
    private String searchKeyword;
    /**
     * When true, the scroll listener is never attached, so no further pages load, and
     * reloadCurrentList asks for smaller first pages.
     */
    private boolean noScroll;
    /**
     * Set in initView when the host is SearchActivity, and passed to the divider decoration.
     */
    private boolean noNeedBottomDivider = false;

    /**
     * Set in initView when the host is one of the two my-fork activities. It decides which empty
     * view the per-user lists use.
     */
    private boolean myForkList = false;

    /**
     * Runs after each successful list load and shows exactly one of the list, noDataView or
     * notFoundView, based on the adapter's item count. For example, a SEARCH list with 0 items
     * hides the list and noDataView and shows notFoundView; with 3 items only the list is shown. A
     * list type not named in the switch leaves visibility as it was.
     */
    private void updateViewVisibility() {
        int forkCount = adapter.getItemCount();

        switch (listType) {
            case NORMAL:
                if (forkCount == 0) {
                    recyclerView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                }
                notFoundView.setVisibility(View.GONE);
                break;

            case SEARCH:
            case SEARCH_SIMPLE:
                if (forkCount == 0) {
                    recyclerView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.GONE);
                    notFoundView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    notFoundView.setVisibility(View.GONE);
                }
                break;

            case MY_FORK:
            case MY_PARTICIPATION_FORK:
                if (myForkList) {
                    if (forkCount == 0) {
                        recyclerView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                    }
                    notFoundView.setVisibility(View.GONE);
                } else {
                    notFoundTextView.setText(R.string.no_data);
                    if (forkCount == 0) {
                        recyclerView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.GONE);
                        notFoundView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                        notFoundView.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Must run after initView, because the listener binds to the layoutManager and recyclerView
     * created there.
     */
    private void setupScrollListener() {
        scrollListener = new EndlessScrollListener(layoutManager, 0, true) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, final RecyclerView view) {
                LogUtils.logDebug("ForkFragment", "[Alex] onLoadMore()");
                int lastPosition = totalItemsCount - 1;
                try {
                    MessageDetail lastItem = adapter.getForkAt(lastPosition);
                    // The getKind value is the same value that goForkDetail sends as fork_idx, and
                    // it serves here as the last-fork cursor.
                    int lastForkIdx = lastItem.getKind();

                    LogUtils.logDebug("ForkFragment", "[Alex] addNextPageList page = " + page + ", lastPosition = " + lastPosition + ", lastForkIdx = " + lastForkIdx);
                    switch (listType) {
                        case NORMAL:
                            loadForkList(ForkAdapter.ForkUpdateType.ADD, page, lastForkIdx, orderType);
                            break;

                        case SEARCH:
                            searchFork(ForkAdapter.ForkUpdateType.ADD, page, lastForkIdx);
                            break;

                        case MY_FORK:
                            loadMyParticipationForkList(ForkAdapter.ForkUpdateType.ADD, page, 10, lastForkIdx);
                            break;

                        case MY_PARTICIPATION_FORK:
                            loadMyForkList(ForkAdapter.ForkUpdateType.ADD, page, 10, lastForkIdx);
                            break;
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), "ForkFragment", e, "removeBlockUserHandler");
                }
            }

            @Override
            public void onNotLoading(int page, int totalItemsCount, final RecyclerView view) {
            }

            // Delegates straight to the base class.
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
            }
        };
        // The listener is created even when noScroll is set, so the reset calls in refresh2 and
        // resetScrollState still find an object to reset.
        if (noScroll == false) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Reads the host activity first, because the decoration needs noNeedBottomDivider before it is
     * added and updateViewVisibility depends on myForkList. The divider drawable follows
     * dividerType; a style not listed gets no setDivider call.
     */
    private void initView(View v) {
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_fork);
        FragmentActivity activity = getActivity();
        if (activity instanceof SearchActivity) {
            noNeedBottomDivider = true;
        }
        if (activity instanceof MyForkListActivity || activity instanceof MyParticipantForkListActivity) {
            myForkList = true;
        }
        LogUtils.logInfo("ForkFragment", "### noNeedBottomDivider : " + noNeedBottomDivider);

        ForkDividerDecoration dividerDecoration = new ForkDividerDecoration(getContext(), layoutManager.getOrientation());
        dividerDecoration.setNoBottomDivider(noNeedBottomDivider);
        switch (dividerType) {
            case DIVIDER_NORMAL:
                dividerDecoration.setDivider(getContext().getResources().getDrawable(R.drawable.divider_normal));
                break;
            case DIVIDER_LEFT_RIGHT_SHORT:
                dividerDecoration.setDivider(getContext().getResources().getDrawable(R.drawable.divider_short));
                break;
            case DIVIDER_VERTICAL_SPACING:
                dividerDecoration.setDivider(getContext().getResources().getDrawable(R.drawable.divider_thick));
                break;
        }

        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        // Removing the item animator makes row replacements from updateItem redraw without a
        // change animation.
        recyclerView.setItemAnimator(null);
        adapter = new ForkAdapter();
        // The adapter receives the same list type that picks the loaders here.
        adapter.setViewMode(listType);

        recyclerView.setAdapter(adapter);
        // Lets the recycled view pool keep up to 20 holders of view type 0.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 20);

        // Routes the adapter's ForkActionListener callbacks to this fragment.
        adapter.setListener(this);
    }

    /**
     * Handler used by loadMyForkList. On success it reads fork_list and an Integer percent,
     * reports percent to percentListener if one is set, and then gives the list to the adapter
     * with the caller's update type. A missing percent fails the unboxing before updateItems runs,
     * so the adapter stays unchanged and the exception is logged.
     */
    private ResponseListener createSearchForkHandler(final ForkManager manager,
                                                     final ForkAdapter.ForkUpdateType uType) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam request = manager.getRequest();

                    // handleResponse decides success, and the result is read only after it returns
                    // true. A failed request therefore leaves the adapter and the views as they
                    // were.
                    if (request.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true) == true) {
                        ParamMap result = request.getResult();
                        ArrayList<MessageDetail> list = AppUtils.castList(result.get("fork_list"), MessageDetail.class);
                        int percent = (Integer) result.get("percent");

                        if (percentListener != null) {
                            percentListener.onPercentChanged(percent);
                        }

                        adapter.updateItems(list, uType);
                        updateViewVisibility();
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "ForkFragment", e, "getSearchForkHandler");
                }
            }
        };
    }

    /**
     * Re-fetches one fork by index for the row at position. KeywordCount carries the user key as
     * its keyword and the fork index as its count.
     */
    private void refreshForkItem(int forkIdx, int position) {
        KeywordCount keywordCount = new KeywordCount();
        keywordCount.setKeyword(new UserManager().getKey(getContext()));
        keywordCount.setCount(forkIdx);

        ForkManager forkManager = new ForkManager();
        forkManager.getForkByIdx(keywordCount, createForkDataHandler(forkManager, position));
    }

    /**
     * Replaces only the row at position with fork_data, and does not touch the empty-state views.
     */
    private ResponseListener createForkDataHandler(final ForkManager manager, final int position) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam request = manager.getRequest();

                    if (request.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true) == true) {
                        ParamMap result = request.getResult();
                        MessageDetail md = (MessageDetail) result.get("fork_data");
                        adapter.updateItem(md, position);
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "ForkFragment", e, "getSearchForkHandler");
                }
            }
        };
    }

    /**
     * Handler for the NORMAL list. Its result key is get_fork_list, unlike the fork_list and fork
     * keys read by the other handlers, so each handler must stay paired with the request it was
     * written for.
     */
    private ResponseListener createForkListHandler(final ForkManager manager,
                                                   final ForkAdapter.ForkUpdateType uType) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam request = manager.getRequest();

                    if (request.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true) == true) {
                        ParamMap result = request.getResult();
                        ArrayList<MessageDetail> list = AppUtils.castList(result.get("get_fork_list"), MessageDetail.class);
                        adapter.updateItems(list, uType);
                        updateViewVisibility();
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "ForkFragment", e, "getForkListHandler");
                }
            }

        };
    }

    /**
     * Handler used by loadMyParticipationForkList. It logs the list size, or null, before updating
     * the adapter.
     */
    private ResponseListener createMyForkListHandler(final ForkManager manager,
                                                     final ForkAdapter.ForkUpdateType uType) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam request = manager.getRequest();

                    if (request.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true) == true) {
                        ParamMap result = request.getResult();
                        ArrayList<MessageDetail> list = AppUtils.castList(result.get("fork_list"), MessageDetail.class);

                        LogUtils.logInfo("ForkFragment", "## getMyForkListHandler list : " + (list == null ? "null" : list.size()));
                        adapter.updateItems(list, uType);
                        updateViewVisibility();
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "ForkFragment", e, "## getMyForkListHandler");
                }
            }

        };
    }

    /**
     * Handler for keyword search through SearchManager; it reads the list under the fork key.
     */
    private ResponseListener createSearchResultHandler(final SearchManager manager,
                                                       final ForkAdapter.ForkUpdateType uType) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam request = manager.getRequest();

                    if (request.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true) == true) {
                        ParamMap result = request.getResult();
                        ArrayList<MessageDetail> list = AppUtils.castList(result.get("fork"), MessageDetail.class);
                        adapter.updateItems(list, uType);
                        updateViewVisibility();
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "ForkFragment", e, "## getSearchForkHandler");
                }
            }

        };
    }

    /**
     * Opens the detail screen with request code 201 and passes the fork index and the adapter
     * position. onActivityResult needs both back in the result intent to refresh that row. A null
     * item does nothing.
     */
    private void goForkDetail(MessageDetail forkData, int position) {
        if (forkData == null) {
            return;
        }

        LogUtils.logInfo("ForkFragment", "## goForkDetail forkIdx : " + forkData.getKind());
        if (forkData != null) {
            Intent intent;
            intent = new Intent(getContext(), ForkDetailActivity.class);
            intent.putExtra("fork_idx", forkData.getKind());
            intent.putExtra("fork_adapter_idx", position);
            startActivityForResult(intent, 201);
        }
    }

    /**
     * The enums are stored as ordinals and read back in onCreate with the matching fromOrdinal
     * calls, so reordering a constant changes what saved arguments mean. orderType is stored as a
     * Serializable instead; if it is null, onCreate keeps ALL. Every other enum argument must be
     * non-null, because ordinal() is called on it.
     */
    public static ForkListFragment newInstance(FeedTypes.ListType listType, FeedTypes.ResultFilter betType, FeedTypes.ApprovalFilter approveType,
                                               OrderType orderType, String keyword, FeedTypes.DividerStyle dividerType, boolean noScroll) {
        ForkListFragment fragment = new ForkListFragment();
        Bundle args = new Bundle();
        args.putInt("list_type", listType.ordinal());
        args.putSerializable("order_type", orderType);
        args.putInt("bet_result_type", betType.ordinal());
        args.putInt("approve_type", approveType.ordinal());
        args.putString("search_keyword", keyword);
        args.putInt("divider_type", dividerType.ordinal());
        args.putBoolean("no_scroll", noScroll);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the contents with a list from the host without sending a request. It needs
     * onCreateView to have run, since the adapter is created there.
     */
    public void setForkList(List<MessageDetail> forkList) {
        LogUtils.logInfo("ForkFragment", "## setForkList");
        adapter.updateItems(forkList, ForkAdapter.ForkUpdateType.UPDATE);
        updateViewVisibility();
    }

    public void setPercentListener(OnPercentChangedListener listener) {
        percentListener = listener;
    }

    /**
     * For example, switching a NORMAL list from ALL to RECENT resets paging and reloads page 1
     * with the name recent. Passing the current type only writes a log line.
     */
    public void setOrderType(OrderType newType) {
        if (listType != FeedTypes.ListType.NORMAL) {
            return;
        }
        LogUtils.logDebug("ForkFragment", "[Alex] ForkType orderType : " + newType);
        if (orderType != newType) {
            orderType = newType;
            refresh2();
        } else {
            LogUtils.logDebug("ForkFragment", "setOrderType : New type and previous are same." + newType);
        }
    }

    public void resetScrollState() {
        if (scrollListener != null) {
            scrollListener.reset();
        }
    }

    /**
     * Left empty, so an empty list causes no extra action here.
     */
    @Override
    public void onListEmpty() {

    }

    /**
     * Resets paging, then requests page 1 with cursor 0 and UPDATE. Unlike reloadCurrentList, it
     * always asks the per-user lists for 10 items and ignores noScroll. SEARCH_SIMPLE loads
     * nothing.
     */
    @Override
    public void refresh2() {
        if (scrollListener != null) {
            scrollListener.reset();
        }

        switch (listType) {
            case NORMAL:
                loadForkList(ForkAdapter.ForkUpdateType.UPDATE, 1, 0, orderType);
                break;

            case SEARCH:
                searchFork(ForkAdapter.ForkUpdateType.UPDATE, 1, 0);
                break;

            case MY_FORK:
                loadMyParticipationForkList(ForkAdapter.ForkUpdateType.UPDATE, 1, 10, 0);
                break;

            case MY_PARTICIPATION_FORK:
                loadMyForkList(ForkAdapter.ForkUpdateType.UPDATE, 1, 10, 0);
                break;
        }
    }

    /**
     * Any selection reloads the current list from its first page.
     */
    @Override
    public void onRoomSelected(int which) {
        reloadCurrentList();
    }

    /**
     * The four view actions open the detail screen; every other action is ignored.
     */
    @Override
    public void onItemAction(int position, MessageDetail forkData, ForkAdapter.ForkViewAction action) {
        LogUtils.logInfo("ForkFragment", "## onClickButton p: " + position + ", btn : " + action);
        switch (action) {
            case VIEW_FORK_SEARCH:
            case VIEW_FORK:
            case VIEW_MY_FORK:
            case VIEW_PARTICIPANT_FORK:
                goForkDetail(forkData, position);
                break;
        }
    }

    /**
     * Sends the user key, cursor, limit, page and the betResultType title through
     * getForkBetResult. The response goes to createSearchForkHandler, which also reports the
     * percent.
     */
    public void loadMyForkList(ForkAdapter.ForkUpdateType uType, int page, int limit, int lastForkIdx) {
        LogUtils.logInfo("ForkFragment", "## getMyForkList uT : " + uType + ", p : " + page + ", l : " + limit + ", lFI : " + lastForkIdx);
        ForkListQuery query = new ForkListQuery();
        query.setKey(new UserManager().getKey(getContext()));
        query.setLastIdx(lastForkIdx);
        query.setLimit(limit);
        query.setPage(page);
        query.setTitle(betResultType == FeedTypes.ResultFilter.all ? "" : betResultType.name());
        ForkManager manager = new ForkManager();
        manager.getForkBetResult(query, createSearchForkHandler(manager, uType));
    }

    @Override
    public void onLoadStart() {
        reloadCurrentList();
    }

    /**
     * The page size is fixed at 10 and the cursor is sent as total. orderType maps to the name:
     * ALL gives an empty string, RECENT gives recent and PAST gives past. The parameter shadows
     * the field, and the callers pass the field.
     */
    public void loadForkList(ForkAdapter.ForkUpdateType uType, int page, int lastForkIdx, OrderType orderType) {
        LogUtils.logInfo("ForkFragment", "## getForkList uT : " + uType + ", p : " + page + ", lFI : " + lastForkIdx + ", orderType = " + orderType.name());
        ForkPageQuery query = new ForkPageQuery();
        query.setKey(new UserManager().getKey(getContext()));
        query.setPage(page);
        query.setLimit(10);
        query.setTotal(lastForkIdx);

        if (orderType.equals(OrderType.ALL)) {
            query.setName("");
        } else if (orderType.equals(OrderType.RECENT)) {
            query.setName("recent");
        } else if (orderType.equals(OrderType.PAST)) {
            query.setName("past");
        }

        ForkManager manager = new ForkManager();
        manager.getForkList(query, createForkListHandler(manager, uType));
    }

    /**
     * Returns 0 before onCreateView has built the adapter and after onDestroy has dropped it.
     */
    public int getForkCount() {
        if (adapter != null) {
            return adapter.getItemCount();
        } else {
            return 0;
        }
    }


    /**
     * Same query shape as loadMyForkList, but the title comes from approveType and the request
     * goes through getMyForkList.
     */
    public void loadMyParticipationForkList(ForkAdapter.ForkUpdateType uType, int page, int limit, int lastForkIdx) {
        LogUtils.logInfo("ForkFragment", "## getMyForkList uT : " + uType + ", p : " + page + ", l : " + limit + ", lFI : " + lastForkIdx);
        ForkHashtagQuery query = new ForkHashtagQuery();
        query.setKey(new UserManager().getKey(getContext()));
        query.setLastIdx(lastForkIdx);
        query.setLimit(limit);
        query.setPage(page);
        query.setTitle(approveType == FeedTypes.ApprovalFilter.all ? "" : approveType.name());
        ForkManager manager = new ForkManager();
        manager.getMyForkList(query, createMyForkListHandler(manager, uType));
    }

    /**
     * Acts only for a NORMAL list that gets RESULT_OK back from request 201. The -1 defaults mark
     * missing extras, and both values must be present. For example, fork_idx 57 with
     * fork_adapter_idx 3 re-fetches fork 57 into row 3.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && listType == FeedTypes.ListType.NORMAL && requestCode == 201) {
            int forkIdx = data.getIntExtra("fork_idx", -1);
            int position = data.getIntExtra("fork_adapter_idx", -1);
            LogUtils.logDebug("ForkFragment", "[Alex] detail fork resut listType = " + listType.name() + ", forkIdx = " + forkIdx + ", position  = " + position);
            if (forkIdx != -1 && position != -1) {
                refreshForkItem(forkIdx, position);
            }
        }
    }

    /**
     * Restores the settings written by newInstance. A list_type of -1 means the key is absent and
     * leaves listType unset, and an absent order_type keeps ALL. Other missing int keys read as 0
     * and become whatever fromOrdinal returns for 0. With no arguments at all, the defaults give a
     * scrolling NORMAL list ordered ALL with normal dividers.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        if(args != null) {
            int typeOrdinal = args.getInt("list_type", -1);
            if (typeOrdinal != -1) {
                listType = FeedTypes.ListType.fromOrdinal(typeOrdinal);
            }
            if (getArguments().getSerializable("order_type") != null) {
                orderType = (OrderType) getArguments().getSerializable("order_type");
            }
            betResultType = FeedTypes.ResultFilter.fromOrdinal(args.getInt("bet_result_type"));
            approveType = FeedTypes.ApprovalFilter.fromOrdinal(args.getInt("approve_type"));
            searchKeyword = args.getString("search_keyword");
            dividerType = FeedTypes.DividerStyle.fromOrdinal(args.getInt("divider_type"));
            noScroll = args.getBoolean("no_scroll");
        }else{
            listType = FeedTypes.ListType.NORMAL;
            betResultType = FeedTypes.ResultFilter.all;
            approveType = FeedTypes.ApprovalFilter.all;
            orderType = OrderType.ALL;
            searchKeyword = null;
            dividerType = FeedTypes.DividerStyle.DIVIDER_NORMAL;
            noScroll = false;
        }
        // The dialog is created before any view exists, so the handlers can dismiss it whenever a
        // response arrives.
        progressDialog = new LoadingDialog(getContext());
    }

    /**
     * The empty-state views must be found before initView and updateViewVisibility use them, and
     * initView must run before setupScrollListener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fork_list, container, false);
        noDataView = view.findViewById(R.id.linear_no_data);
        notFoundView = view.findViewById(R.id.notFoundSearch);
        notFoundTextView = view.findViewById(R.id.notFoundSearchText);

        initView(view);
        setupScrollListener();
        return view;
    }

    /**
     * Drops the view, dialog and adapter references and empties the adapter, after which
     * getForkCount returns 0.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        scrollListener = null;
        recyclerView = null;
        layoutManager = null;
        noDataView = null;
        notFoundView = null;
        progressDialog = null;
        if (adapter != null) {
            adapter.clearItems();
            adapter = null;
        }
    }

    /**
     * Search and per-user lists re-fetch their first page each time the fragment resumes. NORMAL
     * lists are not reloaded here.
     */
    @Override
    public void onResume() {
        LogUtils.logInfo("ForkFragment", "onResume");
        super.onResume();
        if (listType == FeedTypes.ListType.MY_FORK || listType == FeedTypes.ListType.MY_PARTICIPATION_FORK || listType == FeedTypes.ListType.SEARCH) {
            reloadCurrentList();
        }
    }

    /**
     * Reloads the first page with UPDATE and cursor 0 without resetting the scroll listener.
     * SEARCH_SIMPLE loads nothing.
     */
    private void reloadCurrentList() {
        switch (listType) {
            case SEARCH:
                searchFork(ForkAdapter.ForkUpdateType.UPDATE, 1, 0);
                break;
            case NORMAL:
                loadForkList(ForkAdapter.ForkUpdateType.UPDATE, 1, 0, orderType);
                break;
            case MY_FORK:
                // Non-scrolling lists request fewer items
                if (noScroll) {
                    loadMyParticipationForkList(ForkAdapter.ForkUpdateType.UPDATE, 1, 5, 0);
                } else {
                    loadMyParticipationForkList(ForkAdapter.ForkUpdateType.UPDATE, 1, 10, 0);
                }
                break;
            case MY_PARTICIPATION_FORK:
                // For example, noScroll set asks for 2 items; otherwise it asks for 10, the same
                // size that load-more uses.
                if (noScroll) {
                    loadMyForkList(ForkAdapter.ForkUpdateType.UPDATE, 1, 2, 0);
                } else {
                    loadMyForkList(ForkAdapter.ForkUpdateType.UPDATE, 1, 10, 0);
                }
                break;
        }
    }

    @Override
    public void onLoadEnd() {

    }

    /**
     * Scrolls only when at least one child view is laid out, so an empty or undrawn list is left
     * alone.
     */
    public void scrollToTop() {
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Keyword search at 10 results per page, sent through SearchManager with its own handler. The
     * keyword may be null when the fragment had no arguments.
     */
    public void searchFork(ForkAdapter.ForkUpdateType uType, int page, int lastForkIdx) {
        LogUtils.logInfo("ForkFragment", "## searchFork uT : " + uType + ", p : " + page + ", lFI : " + lastForkIdx);
        PageStats pageStats = new PageStats();
        pageStats.setKey(new UserManager().getKey(getContext()));
        pageStats.setPage(page);
        pageStats.setLimit(10);
        pageStats.setLastIdx(lastForkIdx);
        pageStats.setKeyword(searchKeyword);
        SearchManager manager = new SearchManager();
        manager.requestFork(pageStats, createSearchResultHandler(manager, uType));
    }

    /**
     * Any count update scrolls back to the top, whatever the count.
     */
    @Override
    public void onCountUpdated(int forkCount) {
        scrollToTop();
    }

    /**
     * Only stores the filter. It takes effect at the next loadMyParticipationForkList call, such
     * as one from onResume or refresh2.
     */
    public void setApproveType(FeedTypes.ApprovalFilter newType) {
        approveType = newType;
    }

    /**
     * Only stores the filter; loadMyForkList reads it on its next call.
     */
    public void setBetResultType(FeedTypes.ResultFilter newType) {
        betResultType = newType;
    }

    /**
     * Passed through the arguments as a Serializable, and mapped by loadForkList to a request
     * name.
     */
    public enum OrderType {
        ALL, PAST, RECENT
    }

    /**
     * Receives the percent value from loadMyForkList responses.
     */
    public interface OnPercentChangedListener {
        void onPercentChanged(int percent);
    }
}
