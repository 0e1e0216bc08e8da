/*
 * Shows the user's best bets alongside a win percentage. onCreate sets up the toolbar and a
 * result-type spinner, commits a MyBestBettingFragment filtered to all statuses, and requests the
 * win percent from a new FeedManager using the UserManager key. Spinner selections reload bet
 * results inside the fragment. The win-percent response fills txt_win_percent. The two paths are
 * independent: the percent is loaded once and is not refreshed when the filter changes.
 */
package norraren.app.futurepia.messenger.activity.betting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.adapter.contest.MyBettingAdapter;
import norraren.app.futurepia.messenger.fragments.betting.MyBestBettingFragment;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.UserNickname;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class BestBettingActivity extends AppCompatActivity {

    /**
     * The listener reads the request back through feedManager.getLastRequest(), so it must be
     * given the same FeedManager that sent getBetWinPercent. handleResponse receives false as its
     * last argument here.
     */
    private ResponseListener createBetWinPercentHandler(FeedManager feedManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                CmdParam cmdParam = feedManager.getLastRequest();
                try {
                    boolean success = cmdParam.handleResponse(BestBettingActivity.this, response,
                            CmdParam.ResultTiming.WHEN_SUCESS, false);
                    if (success) {
                        ParamMap params = cmdParam.getResult();
                        // The cast is unboxed to int for showWinPercent. A missing percent entry
                        // yields null and a NullPointerException, and a non-Integer value yields a
                        // ClassCastException. Both are caught below, so the text view keeps its
                        // previous content.
                        showWinPercent((Integer) params.get("percent"));
                    }
                } catch (Exception e) {
                    // Failures are only logged, and this logging call receives the application
                    // context rather than the activity.
                    LogUtils.logConnectError(BestBettingActivity.this.getApplicationContext(), "BestBettingActivity", e, "getBetWinPercent");
                }
            }
        };
    }

    private void loadBetWinPercent() {
        FeedManager feedManager = new FeedManager();
        UserNickname userNickname = new UserNickname();
        // The UserManager key is stored in the nickname field of UserNickname, which is the
        // request object getBetWinPercent receives.
        userNickname.setNickname(new UserManager().getKey(this));
        feedManager.getBetWinPercent(userNickname, createBetWinPercentHandler(feedManager));
    }

    private void setupResultTypeSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.type_selector);
        String[] items = getResources().getStringArray(R.array.betting_result_type);
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.view_spinner_dropdown_default,
                R.id.txt_turn_info, items);
        adapter.setDropDownViewResource(R.layout.view_spinner_dropdown_with_bound_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                LogUtils.logDebug("BestBettingActivity", "spinner select : pos = " + pos);
                // The selected position is mapped with StatusFilter.fromOrdinal, so the order of
                // betting_result_type decides which status filter each entry selects.
                FeedTypes.StatusFilter statusFilter = FeedTypes.StatusFilter.fromOrdinal(pos);

                FragmentManager fm = getSupportFragmentManager();
                if (fm != null) {
                    Fragment fragment = fm.findFragmentById(R.id.my_best_bet_container);

                    if (fragment instanceof MyBestBettingFragment) {
                        MyBestBettingFragment bestBettingFragment = (MyBestBettingFragment) fragment;
                        // Every selection first calls resetScrollListener and then loadBetResults
                        // with the new filter, UPDATE mode, and the fixed arguments 1 and 10. The
                        // fragment itself is not replaced.
                        bestBettingFragment.resetScrollListener();
                        bestBettingFragment.loadBetResults(statusFilter, MyBettingAdapter.BettingUpdateMode.UPDATE, 1, 10);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * String.valueOf shows the bare number with no formatting or percent sign; for example, 57 is
     * displayed as "57".
     */
    private void showWinPercent(int percent) {
        TextView winPercentTextView = findViewById(R.id.txt_win_percent);
        winPercentTextView.setText(String.valueOf(percent));
    }

    private void showBestBetFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The fragment starts with the all status filter, DIVIDER_VERTICAL_SPACING, and false as
        // its third argument. Later spinner selections change only the status filter through
        // loadBetResults.
        MyBestBettingFragment fragment = MyBestBettingFragment.newInstance(FeedTypes.StatusFilter.all,
                FeedTypes.DividerStyle.DIVIDER_VERTICAL_SPACING, false);
        transaction.replace(R.id.my_best_bet_container, fragment);
        transaction.commit();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.toolbar_layout_default);
            actionBar.setDisplayShowCustomEnabled(true);

            View layout = actionBar.getCustomView();
            ViewGroup.LayoutParams lp = layout.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layout.setLayoutParams(lp);
            TextView titleText = layout.findViewById(R.id.title);
            titleText.setText(getString(R.string.my_betting_best));

            layout.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_best_betting);

        setupToolbar();
        // The spinner is wired before the fragment is committed. A selection arriving before the
        // commit executes finds no MyBestBettingFragment and is ignored.
        setupResultTypeSpinner();
        showBestBetFragment();
        loadBetWinPercent();
    }

}
