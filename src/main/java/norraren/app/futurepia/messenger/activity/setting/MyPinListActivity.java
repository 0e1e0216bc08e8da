/*
 * Shows the user's pinned feed by adding a FeedListFragment of list type MYPIN, but only on first
 * creation. The activity registers itself as the fragment's index listener when the fragment
 * attaches. Each index value it receives then switches the screen between a count header above the
 * list and an empty-state layout.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.feed3.FeedListFragment;

public class MyPinListActivity extends AppCompatActivity  implements FeedListFragment.IndexListener {
    private Toolbar toolbar = null;
    private TextView totalCountText = null;
    private LinearLayout noDataLayout = null;
    private LinearLayout totalLayout = null;
    private View dividerView = null;
    /**
     * This is the same container id the fragment is added into, so hiding it hides the whole list.
     */
    private LinearLayout pinContainer = null;

    /**
     * onIndexSelected uses every one of these views, so they must be bound before any index
     * arrives.
     */
    private void bindViews() {
        totalCountText = findViewById(R.id.total_count);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_img);
        totalLayout = (LinearLayout) findViewById(R.id.total);
        dividerView = findViewById(R.id.v_divider_bottom);

        pinContainer = findViewById(R.id.my_pin_container);
    }

    private void showPinFragment() {
        FragmentTransaction mFragTransaction = getSupportFragmentManager().beginTransaction();
        // The MYPIN list type is what makes the fragment load pinned items rather than another
        // feed.
        mFragTransaction.add(R.id.my_pin_container, FeedListFragment.newInstance(FeedListFragment.ListType.MYPIN));
        mFragTransaction.commit();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar); // action bar

        // toolbar 지정
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayOptions(16); // DISPLAY_SHOW_CUSTOM
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View view = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams p = view.getLayoutParams();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(p);

        TextView title = toolbar.findViewById(R.id.title);
        View backBtn = toolbar.findViewById(R.id.back);

        title.setText(R.string.mypage_myinfo_tab_my_pin);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onIndexSelected(int index) {
        // Zero hides the list, header and divider and shows the empty image. Any other value is
        // treated as the total, so 7 is formatted into setting_menu_my_feed_count and the list is
        // shown.
        if(index == 0) {
            pinContainer.setVisibility(View.GONE);
            totalLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            pinContainer.setVisibility(View.VISIBLE);
            totalCountText.setText(getString(R.string.setting_menu_my_feed_count, index));
            totalLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // This also runs when the system restores the fragment after recreation. The listener is
        // therefore attached again even though showPinFragment is skipped then.
        if(fragment instanceof FeedListFragment) {
            ((FeedListFragment)fragment).setIndexListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pin_list);

        new LoadingDialog(this);

        bindViews();
        setupToolbar();
        // A restored activity already has its fragment back, so one is added only on first
        // creation.
        if (savedInstanceState == null) {
            showPinFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }
}
