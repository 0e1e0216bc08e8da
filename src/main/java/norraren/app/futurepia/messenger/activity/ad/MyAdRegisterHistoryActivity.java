/*
 * Lists registered ads inside a RegisterAdListFragment and lets two spinners re-query it. onCreate
 * sets the layout and toolbar, commits the fragment with a month period and date order, and then
 * wires an order spinner and a period spinner. Each selection finds the fragment in
 * register_ad_container, changes one setting on it, and calls reload(). The fragment therefore
 * keeps the other setting from earlier selections. The activity holds no filter state of its own.
 */
package norraren.app.futurepia.messenger.activity.ad;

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
import norraren.app.futurepia.messenger.ads.RegisterAdListFragment;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class MyAdRegisterHistoryActivity extends AppCompatActivity {

    /**
     * Both spinners share the same adapter setup. Items come from a string array, the closed view
     * uses view_spinner_dropdown_default with its text in txt_turn_info, and the open list uses
     * view_spinner_dropdown_with_bound_item. Position 0 is selected before the listener is
     * attached.
     */
    private void setupOrderSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.spinner_order);
        String[] items = getResources().getStringArray(R.array.ad_spinner_order);
        ArrayAdapter adapter = new ArrayAdapter(this,
                R.layout.view_spinner_dropdown_default, R.id.txt_turn_info, items);
        adapter.setDropDownViewResource(R.layout.view_spinner_dropdown_with_bound_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(0, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                LogUtils.logDebug("MyAdRegisterHistoryActivity", "spinner select : pos = " + pos);
                FragmentManager fm = getSupportFragmentManager();
                if (fm != null) {
                    // The fragment is looked up at selection time rather than kept in a field. If
                    // the replace has not executed yet, or the container holds another type,
                    // instanceof is false (it is also false for null) and the selection is
                    // ignored.
                    Fragment fragment = fm.findFragmentById(R.id.register_ad_container);
                    if (fragment instanceof RegisterAdListFragment) {
                        // The selected index goes straight to SortMode.fromOrdinal, so the entry
                        // order in ad_spinner_order decides which mode each item picks. For
                        // example, choosing the third item calls fromOrdinal(2), and reordering
                        // the array changes that mapping.
                        FeedTypes.SortMode sort = FeedTypes.SortMode.fromOrdinal(pos);
                        RegisterAdListFragment fork = (RegisterAdListFragment) fragment;
                        fork.setOrder(sort);
                        fork.reload();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupPeriodSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.spinner_period);
        String[] items = getResources().getStringArray(R.array.ad_spinner_period);
        ArrayAdapter adapter = new ArrayAdapter(this,
                R.layout.view_spinner_dropdown_default, R.id.txt_turn_info, items);
        adapter.setDropDownViewResource(R.layout.view_spinner_dropdown_with_bound_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(0, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                LogUtils.logDebug("MyAdRegisterHistoryActivity", "[Jordan] spinner select : pos = " + pos);
                // Uses the same index mapping as the order spinner, against ad_spinner_period and
                // PeriodFilter.fromOrdinal. Only the period changes, and the order already set on
                // the fragment is kept.
                FeedTypes.PeriodFilter filter = FeedTypes.PeriodFilter.fromOrdinal(pos);
                FragmentManager fm = getSupportFragmentManager();
                if (fm != null) {
                    Fragment fragment = fm.findFragmentById(R.id.register_ad_container);
                    if (fragment instanceof RegisterAdListFragment) {
                        RegisterAdListFragment fork = (RegisterAdListFragment) fragment;
                        fork.setPeriod(filter);
                        fork.reload();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Puts a new list fragment into register_ad_container with month and date as its starting
     * filters. commit() does not execute immediately, which is why both spinner listeners allow
     * for the fragment being absent.
     */
    private void showRegisterAdFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        RegisterAdListFragment fragment = RegisterAdListFragment.newInstance(
                FeedTypes.PeriodFilter.month, FeedTypes.SortMode.date);
        transaction.replace(R.id.register_ad_container, fragment);
        transaction.commit();
    }

    /**
     * Follows the same toolbar setup as MyAdHistoryActivity with a different title, and also
     * paints the custom view grape_purple.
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
            titleText.setText(getString(R.string.ad_registered_ad_video_status));

            layout.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            layout.setBackgroundColor(getResources().getColor(R.color.grape_purple));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_ad_register_history);

        setupToolbar();
        // The fragment is committed before the spinners are wired, but because the commit runs
        // later, early selections can still find no fragment and are then skipped.
        showRegisterAdFragment();
        setupOrderSpinner();
        setupPeriodSpinner();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
