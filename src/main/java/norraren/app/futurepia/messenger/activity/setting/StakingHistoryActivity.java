/*
 * Hosts a StakingHistoryFragment under a toolbar, a duration spinner and a total-count label.
 * onCreate adds the fragment with PeriodLimit.ALL, then wires the spinner so each selection asks
 * the fragment currently in the container to reload for the chosen period. The fragment reports
 * its count back through onCountChanged, which rewrites the label, starting from 0.
 */
package norraren.app.futurepia.messenger.activity.setting;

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
import norraren.app.futurepia.messenger.feed3.StakingHistoryFragment;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class StakingHistoryActivity extends AppCompatActivity
                                    implements StakingHistoryFragment.OnCountChangedListener {
    /**
     * Fills the spinner from my_staking_select_array. Each selected position becomes a PeriodLimit
     * through fromOrdinal, so the array order has to follow the enum order.
     */
    private void setupDurationSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.duration_spinner);
        String[] items = getResources().getStringArray(R.array.my_staking_select_array);
        ArrayAdapter<String> durationAdapter = new ArrayAdapter<>(this,
                R.layout.view_spinner_staking_history,
                R.id.duration,
                items);
        durationAdapter.setDropDownViewResource(R.layout.view_spinner_dropdown_staking_history);
        spinner.setAdapter(durationAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                FeedTypes.PeriodLimit duration = FeedTypes.PeriodLimit.fromOrdinal(position);
                FragmentManager manager = getSupportFragmentManager();
                if (manager != null) {
                    // commit only schedules the replace, so the container can still be empty at
                    // this point; the instanceof check also rejects null.
                    Fragment f = manager.findFragmentById(R.id.fragment_container);
                    if (f instanceof StakingHistoryFragment) {
                        ((StakingHistoryFragment) f).loadFundInfo(duration);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupFragment() {
        // The activity registers itself as the listener, so count changes from the fragment reach
        // updateTotalCount.
        StakingHistoryFragment feedFragment = StakingHistoryFragment.newInstance(FeedTypes.PeriodLimit.ALL);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        feedFragment.setListener(this);
        transaction.replace(R.id.fragment_container, feedFragment);
        transaction.commit();
    }

    /**
     * Same custom toolbar setup as the other setting screens; the back view finishes the activity.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View view = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

        TextView myInit = (TextView) toolbar.findViewById(R.id.title);
        View back = toolbar.findViewById(R.id.back);
        myInit.setText(R.string.staking_history_title);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Does nothing if the label is absent; otherwise it formats the count into the
     * staking_history_total_cnt string.
     */
    private void updateTotalCount(int totalCount) {
        TextView tvTotalCount = (TextView) findViewById(R.id.total_count);
        if (tvTotalCount != null) {
            tvTotalCount.setText(getString(R.string.staking_history_total_cnt, totalCount));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.logInfo("StakingHistoryActivity", "## onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staking_history);

        setupToolbar();
        setupFragment();
        setupDurationSpinner();
        // The label reads 0 until the fragment first reports a count.
        updateTotalCount(0);
    }

    @Override
    protected void onDestroy() {
        LogUtils.logInfo("StakingHistoryActivity", "## onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        LogUtils.logInfo("StakingHistoryActivity", "## onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtils.logInfo("StakingHistoryActivity", "## onResume");
        super.onResume();
    }

    /**
     * Called by the fragment whenever its total changes.
     */
    @Override
    public void onCountChanged(int totalCount) {
        updateTotalCount(totalCount);
    }
}
