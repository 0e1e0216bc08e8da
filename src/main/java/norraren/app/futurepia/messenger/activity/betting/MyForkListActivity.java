/*
 * Lists the user's own forks in one ForkListFragment under a toolbar, with a spinner that filters
 * them by approval state. The spinner listener finds the fragment only when a pick is made, so
 * building the spinner before the fragment works. Each pick maps the spinner position to an
 * approval filter, stores it on the fragment and reloads the list.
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

public class MyForkListActivity extends AppCompatActivity {
    private void setupApproveSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.type_selector);
        String[] approveItems = getResources().getStringArray(R.array.my_betting_fork_approve);

        // The collapsed spinner uses the default layout with its text in txt_turn_info; the opened
        // list uses the bound-item row layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MyForkListActivity.this, R.layout.view_spinner_dropdown_default, R.id.txt_turn_info, approveItems);
        adapter.setDropDownViewResource(R.layout.view_spinner_dropdown_with_bound_item);
        spinner.setAdapter(adapter);

        // Position 0 is set before the listener is attached, so this call itself reaches no
        // listener. The fragment starts with the all filter given in setupForkFragment.
        spinner.setSelection(0, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.logDebug("MyForkListActivity", "spinner select : pos = " + position);
                // The spinner position becomes the filter by ordinal, so the
                // my_betting_fork_approve array must list its items in the same order as
                // ApprovalFilter's constants.
                FeedTypes.ApprovalFilter approveFilter = FeedTypes.ApprovalFilter.fromOrdinal(position);
                FragmentManager fm = getSupportFragmentManager();
                ForkListFragment fragment;
                if (fm != null) {
                    Fragment frag = fm.findFragmentById(R.id.my_fork_container);
                    if (frag instanceof ForkListFragment) {
                        fragment = (ForkListFragment) frag;
                        // Scroll state is reset and the new filter stored on the fragment first,
                        // then the list reloads in UPDATE mode with the fixed arguments 1, 10, 0.
                        // If the container holds no ForkListFragment, the pick does nothing.
                        fragment.resetScrollState();
                        fragment.setApproveType(approveFilter);
                        fragment.loadMyParticipationForkList(ForkAdapter.ForkUpdateType.UPDATE, 1, 10, 0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupForkFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Starts as the MY_FORK list, with the result and approval filters both at all, order ALL
        // and an empty string argument.
        transaction.replace(R.id.my_fork_container, ForkListFragment.newInstance(FeedTypes.ListType.MY_FORK, FeedTypes.ResultFilter.all, FeedTypes.ApprovalFilter.all, ForkListFragment.OrderType.ALL, "", FeedTypes.DividerStyle.DIVIDER_NORMAL, false));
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
            textView.setText(getString(R.string.my_betting_my_fork));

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
        setContentView(R.layout.activity_my_fork_list);

        setupToolbar();
        setupApproveSpinner();
        setupForkFragment();
    }
}
