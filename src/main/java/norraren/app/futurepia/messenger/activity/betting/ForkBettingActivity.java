/*
 * Hosts two fork lists, the user's own forks and the forks the user takes part in, each in its own
 * ForkListFragment, committed together in one transaction. Two buttons lead to the full list
 * activities for each list. Before opening, each button asks its matching fragment for
 * getForkCount(), and if the count is zero it shows a no-data InfoDialog instead. The count is
 * whatever the fragment reports at the moment of the tap.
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

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.fork2.ForkListFragment;
import norraren.app.futurepia.messenger.util.FeedTypes;

public class ForkBettingActivity extends AppCompatActivity {

    /**
     * Both handlers follow the same rule. count starts at 0 and stays 0 when the fragment manager
     * or fragment is missing or of another type, so a missing list is treated like an empty one.
     */
    private void setupMyForkButtons() {
        View view = findViewById(R.id.go_my_fork);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment;
                int count = 0;
                if (fm != null) {
                    fragment = fm.findFragmentById(R.id.my_fork_container);
                    if (fragment instanceof ForkListFragment) {
                        ForkListFragment list = (ForkListFragment) fragment;
                        count = list.getForkCount();
                    }
                }

                // For example, a fragment reporting 3 opens MyForkListActivity, while a report of
                // 0, or no fragment found, shows the R.string.no_data dialog.
                if(count == 0) {
                    new InfoDialog(ForkBettingActivity.this, R.string.no_data, 0, null).show();
                } else {
                    Intent intent = new Intent(ForkBettingActivity.this, MyForkListActivity.class);
                    startActivity(intent);
                }

            }
        });

        View participationView = findViewById(R.id.go_my_participant_fork);
        participationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment;
                int count = 0;
                if (fm != null) {
                    // This handler reads my_participation_fork_container, so each button checks
                    // only the list it opens.
                    fragment = fm.findFragmentById(R.id.my_participation_fork_container);
                    if (fragment instanceof ForkListFragment) {
                        ForkListFragment list = (ForkListFragment) fragment;
                        count = list.getForkCount();
                    }
                }

                if(count == 0) {
                    new InfoDialog(ForkBettingActivity.this, R.string.no_data, 0, null).show();
                } else {
                    Intent intent = new Intent(ForkBettingActivity.this, MyParticipantForkListActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Both fragments use all for the result and approval filters, order ALL, and an empty string
     * argument. They differ only in list type and divider style. Both replaces go into one
     * transaction, so they are applied together on commit.
     */
    private void showForkFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // 내 포크
        ForkListFragment myFork = ForkListFragment.newInstance(FeedTypes.ListType.MY_FORK, FeedTypes.ResultFilter.all,
                FeedTypes.ApprovalFilter.all, ForkListFragment.OrderType.ALL, "", FeedTypes.DividerStyle.DIVIDER_NORMAL, true);
        transaction.replace(R.id.my_fork_container, myFork);

        // 내 참여 포크
        ForkListFragment myPForkList = ForkListFragment.newInstance(FeedTypes.ListType.MY_PARTICIPATION_FORK, FeedTypes.ResultFilter.all,
                FeedTypes.ApprovalFilter.all, ForkListFragment.OrderType.ALL, "", FeedTypes.DividerStyle.DIVIDER_VERTICAL_SPACING, true);
        transaction.replace(R.id.my_participation_fork_container, myPForkList);

        transaction.commit();
    }

    /**
     * Same custom toolbar setup as the other activities here, titled my_betting_fork_win.
     */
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
            titleText.setText(getString(R.string.my_betting_fork_win));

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

        setContentView(R.layout.activity_my_fork_betting);

        setupToolbar();
        showForkFragments();
        // The buttons are wired after the commit call, but the commit executes later. A very early
        // tap may therefore find no fragment and show the no-data dialog.
        setupMyForkButtons();
    }
}
