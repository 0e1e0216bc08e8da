/*
 * Shows contest winners for one result cycle that the user picks. onCreate sets up the toolbar and
 * list, then requests the cycle list with the stored user key. A successful reply fills a spinner,
 * and each selection in it sends a second request for that cycle. That result is shown as a total
 * count plus a RecyclerView of items, and tapping an item opens a feed through LinkNavigator.
 * Whenever a response is not handled as a success, the no_winner_layout empty state replaces
 * content_layout.
 */
package norraren.app.futurepia.messenger.activity.betting;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.adapter.contest.ContestCycleSpinnerAdapter;
import norraren.app.futurepia.messenger.adapter.contest.ContestResultAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomName;
import norraren.app.futurepia.messenger.feed.info.ContestResultRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.link.LinkNavigator;
import norraren.app.futurepia.messenger.model2.Cart;
import norraren.app.futurepia.messenger.model2.Counter;
import norraren.app.futurepia.messenger.model2.Product;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class WinnerListActivity extends AppCompatActivity {

    // Adds a bottom margin below every item except the last one.
    public static class BottomMarginDecoration extends RecyclerView.ItemDecoration {

        /**
         * Pixel size read from R.dimen.winner_list_bottom_margin; it is set once in the
         * constructor and used as the gap under each non-final item.
         */
        private int bottomMargin;


        BottomMarginDecoration(int bottomMargin) {
            super();
            this.bottomMargin = bottomMargin;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(rect, view, parent, state);

            // With no adapter attached there is no item count to compare against, so no offset is
            // added.
            if(parent.getAdapter() == null) {
                return;
            }
            // Example with 3 items: positions 0 and 1 are below 2 and get the margin, position 2
            // does not.
            if (parent.getChildAdapterPosition(view) < parent.getAdapter().getItemCount()-1) {
                rect.bottom = bottomMargin;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first because every setup step below looks views up by id.
        setContentView(R.layout.activity_winner_list);

        setupToolbar();
        setupRecyclerView();
        // This runs last because its callbacks touch the RecyclerView and the empty-state layouts
        // prepared above. The winner list itself loads only after the cycles arrive and the
        // spinner reports a selection.
        loadResultCycles();
    }
    private void loadResultCycles() {

        FeedManager feedManager = new FeedManager();

        ChatRoomName chatRoomName = new ChatRoomName(new UserManager().getKey(getApplicationContext()));

        feedManager.getContestResultCycle(chatRoomName, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The response is read back through the same FeedManager instance that issued the
                // call, which is why the listener captures feedManager.
                CmdParam request = feedManager.getLastRequest();
                try {

                    // handleResponse returning false switches to the empty state. An exception
                    // such as a failed cast is only logged and leaves the screen as it was.
                    if (request.handleResponse(WinnerListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, false)) {
                        // This raw list goes straight into the spinner adapter, and its entries
                        // are later read back as Counter objects.
                        ArrayList resultCycle = (ArrayList)request.getResult().get("result_cycle");
                        setupTurnSpinner(resultCycle);
                    } else {
                        setEmptyStateVisible(true);
                    }
                } catch (Exception e) {
                    LogUtils.logException(getApplicationContext(), "WinnerListActivity", e, "getContestResultCycle");
                }
            }
        });
    }

    /**
     * cycleNumber is the level of the selected spinner item and is sent to the server as a string.
     */
    private void loadWinnerList(int cycleNumber) {
        FeedManager feedManager = new FeedManager();

        ContestResultRequest contestResultRequest = new ContestResultRequest(
                new UserManager().getKey(getApplicationContext()), String.valueOf(cycleNumber));

        feedManager.getContestResult(contestResultRequest, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                CmdParam request = feedManager.getLastRequest();
                try {

                    if (request.handleResponse(WinnerListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, false)) {
                        // The Cart supplies both the total shown in txt_total_voter and the items
                        // for the list.
                        Cart contestResult = (Cart)request.getResult().get("contest_result");
                        showContestResult(contestResult);
                        setEmptyStateVisible(false);
                    } else {
                        setEmptyStateVisible(true);
                    }
                } catch (Exception e) {
                    LogUtils.logException(getApplicationContext(), "WinnerListActivity", e, "getWinnerList");
                }
            }
        });
    }

    private void setupRecyclerView() {
        RecyclerView listView = (RecyclerView)findViewById(R.id.winner_list);

        // This tells RecyclerView that changes to its items do not change its own size.
        listView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);

        BottomMarginDecoration bottomMarginDecoration = new BottomMarginDecoration(getResources().getDimensionPixelSize(R.dimen.winner_list_bottom_margin));
        listView.addItemDecoration(bottomMarginDecoration);

        // The content starts out visible with the empty state hidden until a response decides
        // otherwise.
        setEmptyStateVisible(false);
    }

    private void showContestResult(Cart contestResult) {

        ((TextView)findViewById(R.id.txt_total_voter)).setText(String.valueOf(contestResult.getTotal()));

        RecyclerView listView = (RecyclerView)findViewById(R.id.winner_list);
        // The first result creates the adapter and its click listener. Later cycles reuse that
        // adapter and only swap its items, so the listener is attached once.
        if (listView.getAdapter() == null) {
            ContestResultAdapter adapter = new ContestResultAdapter(contestResult.getItems());
            adapter.setListener(new ContestResultAdapter.ContestResultListener() {
                @Override
                public void onItemClick(View view, int position, Product item) {
                    // Opens the feed with -1 as the second argument and the tapped item's price,
                    // using the DAILY reward type.
                    new LinkNavigator().openFeed(WinnerListActivity.this, -1, item.getPrice(), FeedTypes.RewardType.DAILY);
                }
            });
            listView.setAdapter(adapter);
        } else {
            ((ContestResultAdapter)listView.getAdapter()).setItems(contestResult.getItems());
        }
    }

    private void setupTurnSpinner(List items) {
        Spinner spinner = (Spinner)findViewById(R.id.turn_selector);
        ContestCycleSpinnerAdapter adapter = new ContestCycleSpinnerAdapter(R.layout.view_spinner_dropdown_default, R.layout.view_spinner_dropdown_default_item, items);
        spinner.setAdapter(adapter);
        // A Spinner reports its initial selection once it is laid out, so the first cycle's
        // winners load without any user action.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.debug("WinnerListActivity", "spinner select : pos = " + position);
                Spinner spinner = (Spinner)findViewById(R.id.turn_selector);
                // The cycle number comes from the Counter at that position through getLevel.
                Counter item = (Counter)spinner.getAdapter().getItem(position);
                loadWinnerList(item.getLevel());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing is selected, for example when the adapter has no cycles, so the empty
                // state is shown.
                setEmptyStateVisible(true);
            }
        });

    }

    private void setupToolbar() {

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // Passing only DISPLAY_SHOW_CUSTOM turns off the default title and home display, so
            // only the custom toolbar view appears.
            supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            supportActionBar.setCustomView(R.layout.toolbar_layout_default);

            supportActionBar.setDisplayShowCustomEnabled(true);

            View backIcon = supportActionBar.getCustomView();

            // The custom view is stretched to fill the whole action bar.
            ViewGroup.LayoutParams params = backIcon.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;

            backIcon.setLayoutParams(params);

            ((TextView)backIcon.findViewById(R.id.title)).setText(getString(R.string.view_winner));

            backIcon.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }

    }


    /**
     * The two layouts always get opposite visibilities: true shows no_winner_layout and hides
     * content_layout with GONE, and false does the reverse.
     */
    private void setEmptyStateVisible(boolean visible) {
        findViewById(R.id.no_winner_layout).setVisibility(visible?View.VISIBLE:View.GONE);
        findViewById(R.id.content_layout).setVisibility(visible?View.GONE:View.VISIBLE);
    }

}
