/*
 * Lists the forks the user joined in a ForkListFragment, with a spinner that filters them by bet
 * result and a text that shows the win percent. The fragment starts with every filter at all. It
 * reports its percent back through OnPercentChangedListener, which writes the bare number into
 * txt_win_percent. Each spinner pick maps its position to a result filter, stores it on the
 * fragment and reloads the list.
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

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.fork.ForkAdapter;
import norraren.app.futurepia.messenger.fork2.ForkListFragment;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class MyParticipantForkListActivity extends AppCompatActivity implements ForkListFragment.OnPercentChangedListener {
    private void setupResultSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.type_selector);
        String[] approveItems = getResources().getStringArray(R.array.my_betting_fork_bet_result);

        // The collapsed view uses the default layout with its text in txt_turn_info; the open list
        // uses the bound-item row layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MyParticipantForkListActivity.this, R.layout.view_spinner_dropdown_default, R.id.txt_turn_info, approveItems);
        adapter.setDropDownViewResource(R.layout.view_spinner_dropdown_with_bound_item);
        spinner.setAdapter(adapter);

        // Position 0 is set before the listener exists, so this call itself reaches no listener
        // and the fragment keeps its initial all filter.
        spinner.setSelection(0, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.logDebug("MyForkListActivity", "spinner select : pos = " + position);
                // The position maps to ResultFilter by ordinal, so the my_betting_fork_bet_result
                // array must keep the same order as the filter's constants.
                FeedTypes.ResultFilter resultFilter = FeedTypes.ResultFilter.fromOrdinal(position);
                FragmentManager fm = getSupportFragmentManager();
                ForkListFragment fragment;
                if (fm != null) {
                    Fragment frag = fm.findFragmentById(R.id.my_participation_fork_container);
                    if (frag instanceof ForkListFragment) {
                        fragment = (ForkListFragment) frag;
                        // Scroll state is reset and the filter stored before the reload in UPDATE
                        // mode with the fixed arguments 1, 10, 0. If the container holds no
                        // ForkListFragment, nothing happens.
                        fragment.resetScrollState();
                        fragment.setBetResultType(resultFilter);
                        // Joined forks come with their bet results, which loadMyForkList asks
                        // for with the result filter.
                        fragment.loadMyForkList(ForkAdapter.ForkUpdateType.UPDATE, 1, 10, 0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void showWinPercent(int percent) {
        TextView txtWinPercent = (TextView) findViewById(R.id.txt_win_percent);
        // Only the number is written, so 42 becomes "42", with no percent sign or label added
        // here.
        txtWinPercent.setText(String.valueOf(percent));
    }

    private void loadParticipantFork() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ForkListFragment fragment = ForkListFragment.newInstance(FeedTypes.ListType.MY_PARTICIPATION_FORK, FeedTypes.ResultFilter.all, FeedTypes.ApprovalFilter.all, ForkListFragment.OrderType.ALL, "", FeedTypes.DividerStyle.DIVIDER_VERTICAL_SPACING, false);
        transaction.replace(R.id.my_participation_fork_container, fragment);
        // The listener is set after replace but before commit, which only schedules the
        // transaction, so it is in place before the fragment is attached.
        fragment.setPercentListener(this);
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
            View customView = actionBar.getCustomView();

            ViewGroup.LayoutParams params = customView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            customView.setLayoutParams(params);

            final TextView textView = customView.findViewById(R.id.title);
            textView.setText(getString(R.string.my_betting_participant_fork));

            customView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onPercentChanged(int percent) {
        showWinPercent(percent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_participant_fork_list);

        // The spinner looks the fragment up only when a pick is made, so it can be built before
        // the fragment is added.
        setupToolbar();
        setupResultSpinner();
        loadParticipantFork();
    }
}
