/*
 * Shows the header of the best-feed screen: past contest rounds, a spinner to pick one, and that
 * round's winner list and totals. Creating the view starts a chain of server calls.
 * setupWinnerList configures the list and fetches the result rounds, a non-empty round list fills
 * the spinner, and each spinner selection fetches and shows that round's result. A broadcast
 * receiver registered in onCreateView restarts the chain through requestCurrentContestCycle.
 * onDestroy broadcasts a main feed list update and unregisters that receiver.
 */
package norraren.app.futurepia.messenger.feed3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.betting.WinnerListActivity;
import norraren.app.futurepia.messenger.adapter.contest.ContestCycleSpinnerAdapter;
import norraren.app.futurepia.messenger.adapter.contest.ContestResultAdapter;
import norraren.app.futurepia.messenger.link.LinkNavigator;
import norraren.app.futurepia.messenger.model2.AccountSetting;
import norraren.app.futurepia.messenger.model2.Cart;
import norraren.app.futurepia.messenger.model2.Counter;
import norraren.app.futurepia.messenger.model2.Product;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomName;
import norraren.app.futurepia.messenger.feed.info.ChatRoomTag;
import norraren.app.futurepia.messenger.feed.info.ContestResultRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class BestFeedHeaderFragment extends Fragment {

    /**
     * Set in onCreateView; showCurrentCycle falls back to getView while it is still null.
     */
    private View rootView = null;
    /**
     * Assigned by setupWinnerList. showContestResult relies on it already being set, which holds
     * because results are only requested from a spinner that is built after setupWinnerList.
     */
    private RecyclerView winnerRecyclerView;
    private Spinner turnSpinner;

    /**
     * Used only for the current-cycle request; the other requests create their own manager.
     */
    private FeedManager feedManager;
    /**
     * Result map of the last successful current-cycle request; it is only read inside that
     * handler.
     */
    private ParamMap contestInfo;

    /**
     * Null until registerUpdateReceiver runs. Once non-null it blocks re-registration and tells
     * onDestroy there is a receiver to unregister.
     */
    private BroadcastReceiver updateReceiver = null;

    public BestFeedHeaderFragment() {
        // Required empty public constructor
    }

    public static BestFeedHeaderFragment newInstance() {
        BestFeedHeaderFragment fragment = new BestFeedHeaderFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedManager = new FeedManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_best_feed, container, false);
        setupListeners(rootView);

        // No cycle value is needed to start loading, because setupWinnerList fetches the result
        // rounds itself.
        showCurrentCycle(null);

        // The guard inside keeps a recreated view of the same fragment from registering a second
        // receiver.
        registerUpdateReceiver();

        return rootView;
    }

    private void setupListeners(final View view) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    Intent intent = new Intent(getContext(), WinnerListActivity.class);
                    startActivity(intent);
                }
            }
        };
        view.findViewById(R.id.next_view_prev_winner).setOnClickListener(listener);
        view.findViewById(R.id.tv_betting_start).setSelected(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Tells the main feed list to refresh as this header goes away. A failure to send is only
        // logged, so the unregister below still runs.
        try {
            if (getContext() != null) {
                Intent i = new Intent("norraren.app.futurepia.messenger.fragment.feedListUpdate");
                i.putExtra("feed_list_type", FeedListFragment.ListType.MAIN.name());
                getContext().sendBroadcast(i);
            }
        } catch (Exception e) {
            LogUtils.logDebug("BestFeedHeaderFragment", e.toString());
        }

        // Unregistering needs a context, and a receiver that was never registered is skipped by
        // the null check.
        if (getContext() != null && updateReceiver != null) {
            getContext().unregisterReceiver(updateReceiver);
        }
    }


    /**
     * Keyed by the user's stored key. It uses the field manager, so the handler's getLastRequest
     * reads back from the same manager that made this call.
     */
    private void requestCurrentContestCycle() {
        UserManager userManager = new UserManager();
        ChatRoomTag tag = new ChatRoomTag();
        tag.setTag(userManager.getKey(getContext()));
        feedManager.getCurrentContestCycle(tag, currentContestCycleHandler());
    }

    private HttpRequest.ResponseListener currentContestCycleHandler() {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam command = feedManager.getLastRequest();
                    // Only a successful response is read. The cycle is cast from the
                    // "cur_contest_cycle" entry, and a wrong type throws into the catch and is
                    // logged.
                    if (command.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        contestInfo = command.getResult();
                        AccountSetting contestCycleItem = (AccountSetting) contestInfo.get("cur_contest_cycle");

                        // Re-runs the view setup, which reloads the result rounds and, through
                        // them, the spinner and winner list.
                        showCurrentCycle(contestCycleItem);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), "BestFeedHeaderFragment", e, "getCurrentContestCycleHandler");
                }
            }
        };
    }

    private void loadContestResultCycles() {
        // A local manager shadows the field, so getLastRequest in this listener reads back from
        // the manager this call used.
        final FeedManager feedManager = new FeedManager();
        feedManager.getContestResultCycle(new ChatRoomName(new UserManager().getKey(getContext())), new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                CmdParam command = feedManager.getLastRequest();
                try {
                    if (command.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, false)) {
                        ParamMap result = command.getResult();
                        // If the result has no "result_cycle" list, list.size() throws and the
                        // catch logs it, leaving the layouts unchanged.
                        List<Counter> list = (ArrayList<Counter>) result.get("result_cycle");

                        // Any round at all switches to the main layout and builds the spinner;
                        // zero rounds shows the empty layout instead.
                        if (list.size() > 0) {
                            // result
                            rootView.findViewById(R.id.layout_no_main).setVisibility(View.GONE);
                            rootView.findViewById(R.id.layout_main).setVisibility(View.VISIBLE);
                            setupTurnSpinner(list);
                        } else {
                            // no result
                            rootView.findViewById(R.id.layout_no_main).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.layout_main).setVisibility(View.GONE);
                        }
                    } else {
                        setNoWinnerVisible(true);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), "BestFeedHeaderFragment", e, "getContestResultCycle");
                }
            }
        });
    }

    private void loadWinnerList(int turn) {
        final FeedManager feedManager = new FeedManager();
        // The selected round number is sent as a string, e.g. turn 7 becomes "7".
        feedManager.getContestResult(new ContestResultRequest(new UserManager().getKey(getContext()), String.valueOf(turn)),
                new HttpRequest.ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        CmdParam command = feedManager.getLastRequest();
                        try {
                            if (command.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, false)) {
                                ParamMap result = command.getResult();
                                Cart cart = (Cart) result.get("contest_result");
                                showContestResult(cart);
                            } else {
                                setNoWinnerVisible(true);
                            }
                        } catch (Exception e) {
                            LogUtils.logConnectError(getContext(), "BestFeedHeaderFragment", e, "getWinnerList");
                        }
                    }
                });
    }

    /**
     * Works before or after the view is attached. It uses rootView when set, otherwise the
     * attached view, and returns with a log line if neither exists.
     */
    private void showCurrentCycle(AccountSetting contestCycle) {
        if (rootView == null) {
            if (getView() == null) {
                LogUtils.logDebug("BestFeedHeaderFragment", "root view is null");
                return;
            }
            rootView = getView();
        }

        // SetMode : 지난회차
        rootView.findViewById(R.id.contest_cycle).setVisibility(View.GONE);
        // Shown before the rounds arrive; loadContestResultCycles may hide layout_main again when
        // there are no rounds.
        rootView.findViewById(R.id.next_contest_cycle).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.layout_main).setVisibility(View.VISIBLE);

        setupWinnerList(contestCycle);
    }

    /**
     * Fills the participant count and the formatted total, then either updates the winner list or
     * shows the empty state. The adapter and its click listener are created only once; later
     * results only swap its items.
     */
    private void showContestResult(Cart result) {
        TextView tvTotalUser = (TextView) rootView.findViewById(R.id.tv_vote_user_count);
        TextView tvTotalAmount = (TextView) rootView.findViewById(R.id.tv_vote_total_amount);
        tvTotalUser.setText(String.valueOf(result.getTotal()));
        tvTotalAmount.setText(AppUtils.formatDecimal(String.valueOf(result.getCount())));

        if (result.getItems() != null && result.getItems().size() > 0) {
            setNoWinnerVisible(false);
            if (winnerRecyclerView.getAdapter() == null) {
                ContestResultAdapter adapter = new ContestResultAdapter(result.getItems());
                adapter.setListener(new ContestResultAdapter.ContestResultListener() {
                    @Override
                    public void onItemClick(View view, int position, Product product) {
                        // Passes the clicked product's discount and price fields with the daily
                        // reward type.
                        new LinkNavigator().openFeed(getContext(), product.getDiscount(), product.getPrice(), FeedTypes.RewardType.DAILY);
                    }
                });
                winnerRecyclerView.setAdapter(adapter);
            } else {
                ((ContestResultAdapter) winnerRecyclerView.getAdapter()).setItems(result.getItems());
            }
        } else {
            setNoWinnerVisible(true);
        }
    }

    /**
     * Called on every showCurrentCycle, so the layout manager is replaced each time while any
     * adapter already set on the view stays. The overridden manager refuses vertical scrolling and
     * nested scrolling is off.
     */
    private void setupWinnerList(AccountSetting contestCycle) {
        winnerRecyclerView = (RecyclerView) rootView.findViewById(R.id.winner_list);
        winnerRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        winnerRecyclerView.setLayoutManager(layoutManager);
        winnerRecyclerView.setNestedScrollingEnabled(false);

        loadContestResultCycles();
    }

    /**
     * Each selection loads the winners for the chosen round.
     */
    private void setupTurnSpinner(List<Counter> list) {
        turnSpinner = (Spinner) rootView.findViewById(R.id.turn_selector);

        ContestCycleSpinnerAdapter spinnerAdapter = new ContestCycleSpinnerAdapter(
                R.layout.view_spinner_dropdown_default,
                R.layout.view_spinner_dropdown_default_item,
                list);

        turnSpinner.setAdapter(spinnerAdapter);
        turnSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                LogUtils.logDebug("BestFeedHeaderFragment", "spinner select : pos = " + position);
                // Reads the item from the spinner's own adapter, so the position maps into the
                // round list passed in, and the round's level is the turn sent.
                Counter counter = (Counter) turnSpinner.getAdapter().getItem(position);
                loadWinnerList(counter.getLevel());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                setNoWinnerVisible(true);
            }
        });
    }

    /**
     * The empty-state background and the two content views are always opposite: true shows only
     * the background.
     */
    private void setNoWinnerVisible(boolean isVisible) {
        rootView.findViewById(R.id.no_winner_bg).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.group_info).setVisibility(isVisible ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.winner_list).setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    private void registerUpdateReceiver() {
        // Returns early without a context, so no receiver is created while the fragment is
        // detached.
        if (getContext() == null || updateReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("norraren.app.futurepia.messenger.fragment.bestFeedUpdate");
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast on this action restarts the load chain from the current contest
                // cycle.
                requestCurrentContestCycle();
            }
        };
        getContext().registerReceiver(updateReceiver, filter);
    }
}
