/*
 * Shows the user's betting summary: a toolbar with a back button, three list fragments added in
 * one transaction, and two win percentages. The best-bet percentage comes from a server request
 * sent on every onResume through a fresh FeedManager, whose last request parses the reply. The
 * fork percentage is pushed by the fork list fragment through OnPercentChangedListener. The two go
 * buttons read the item counts of the fragments already placed in their containers, and open a
 * detail screen only when that count is nonzero.
 */
package norraren.app.futurepia.messenger.activity.betting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.fragments.betting.MyBestBettingFragment;
import norraren.app.futurepia.messenger.fork2.ForkListFragment;
import norraren.app.futurepia.messenger.lego2.LegoListFragment;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.UserNickname;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class MyBettingActivity extends AppCompatActivity implements ForkListFragment.OnPercentChangedListener {

    /**
     * Builds the listener for one getBetWinPercent call. It keeps the same FeedManager, so
     * getLastRequest returns the request that call sent. The result map's "percent" value is read
     * and shown only when handleResponse returns true. Any exception while handling, including a
     * failed cast of that value, is logged under the getBetWinPercent action and swallowed, so the
     * best-win text keeps whatever it showed before.
     */
    private HttpRequest.ResponseListener createBetWinPercentCallback(final FeedManager feedManager) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                CmdParam param = feedManager.getLastRequest();

                try {
                    if (param.handleResponse(MyBettingActivity.this, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, false)) {
                        ParamMap map = param.getResult();
                        showBestWin((int) map.get("percent"));
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "MyBettingActivity", e, "getBetWinPercent");
                }
            }
        };
    }

    /**
     * Runs from onResume, so the value reloads each time the screen returns to the foreground. The
     * request is keyed on the user's session key.
     */
    private void requestBetWinPercent() {
        // Each call gets a new FeedManager, so each callback reads its own last request rather
        // than one left over from an earlier load.
        FeedManager feedManager = new FeedManager();
        UserNickname userNickname = new UserNickname();
        UserManager userManager = new UserManager();
        userNickname.setNickname(userManager.getKey(this));
        feedManager.getBetWinPercent(userNickname, createBetWinPercentCallback(feedManager));
    }

    private void showBestWin(int betWinPercentage) {
        TextView txtBestWin = (TextView) findViewById(R.id.best_win);
        // The percent is the format argument of my_betting_best_win_loaded, so that string
        // resource decides how a value such as 75 is shown.
        String beastWinText = getResources().getString(R.string.my_betting_best_win_loaded, betWinPercentage);
        txtBestWin.setText(beastWinText);
    }

    private void bindClickListeners() {
        // Opens BestBettingActivity only if the MyBestBettingFragment in best_container reports a
        // nonzero bet count. If the container holds no fragment, holds another type, or reports 0,
        // betCount stays 0 and a no_data InfoDialog is shown instead.
        findViewById(R.id.go_best).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();
                MyBestBettingFragment fragment;
                int betCount = 0;
                if (fm != null) {
                    Fragment frag = fm.findFragmentById(R.id.best_container);
                    if (frag instanceof MyBestBettingFragment) {
                        fragment = (MyBestBettingFragment) frag;
                        betCount = fragment.getBetCount();
                    }
                }

                if (betCount == 0) {
                    new InfoDialog(MyBettingActivity.this, R.string.no_data, 0, null).show();
                } else {
                    Intent intent = new Intent(MyBettingActivity.this, BestBettingActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Same check for forks: the ForkListFragment in fork_container must report a nonzero fork
        // count before ForkBettingActivity opens; otherwise the no_data dialog appears.
        findViewById(R.id.go_fork).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();
                ForkListFragment fragment;
                int forkCount = 0;
                if (fm != null) {
                    Fragment frag = fm.findFragmentById(R.id.fork_container);
                    if (frag instanceof ForkListFragment) {
                        fragment = (ForkListFragment) frag;
                        forkCount = fragment.getForkCount();
                    }
                }

                if (forkCount == 0) {
                    new InfoDialog(MyBettingActivity.this, R.string.no_data, 0, null).show();
                } else {
                    Intent intent = new Intent(MyBettingActivity.this, ForkBettingActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Called by the fork fragment registered in setupFragments; the percent goes straight into the
     * fork-win text.
     */
    @Override
    public void onPercentChanged(int percent) {
        showForkWin(percent);
    }

    private void showForkWin(int percent) {
        TextView txtForkWin = (TextView) findViewById(R.id.fork_win);
        String forkWinText = getResources().getString(R.string.my_betting_fork_win_loaded, percent);
        txtForkWin.setText(forkWinText);
    }

    private void setupFragments() {
        // All three containers are filled in one transaction, so they are committed together, and
        // replace drops whatever fragment a container already held.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // 아래 순서로 배치되도록 한다.
        transaction.replace(R.id.best_container, MyBestBettingFragment.newInstance(FeedTypes.StatusFilter.all, FeedTypes.DividerStyle.DIVIDER_LEFT_RIGHT_SHORT, true));

        ForkListFragment forkFragment = ForkListFragment.newInstance(FeedTypes.ListType.MY_PARTICIPATION_FORK, FeedTypes.ResultFilter.all, FeedTypes.ApprovalFilter.all, ForkListFragment.OrderType.ALL, "", FeedTypes.DividerStyle.DIVIDER_LEFT_RIGHT_SHORT, true);
        // The listener is attached before commit, which only schedules the transaction, so it is
        // in place before the fragment is attached.
        forkFragment.setPercentListener(this);
        transaction.replace(R.id.fork_container, forkFragment);

        transaction.replace(R.id.lego_container, LegoListFragment.newInstance(LegoListFragment.ListType.LEGO_MY_RANK_LIST));
        transaction.commit();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the layout's own
            // title and back view stand in for the default ones.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.toolbar_layout_default);
            actionBar.setDisplayShowCustomEnabled(true);
            View customView = actionBar.getCustomView();

            ViewGroup.LayoutParams params = customView.getLayoutParams();
            // Stretch the custom view to fill the action bar in both directions.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            customView.setLayoutParams(params);

            final TextView textView = customView.findViewById(R.id.title);
            textView.setText(getString(R.string.my_betting));

            customView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_betting);

        // The click listeners look fragments up only when tapped, so the containers only need to
        // be filled by then, not at bind time.
        setupToolbar();
        setupFragments();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestBetWinPercent();
    }
}
