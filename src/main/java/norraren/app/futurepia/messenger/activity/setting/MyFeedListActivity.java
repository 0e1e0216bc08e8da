/*
 * Hosts the "MY" list mode of FeedListFragment and shows the total item count that the fragment
 * reports. onCreate adds the fragment only on a fresh start; after recreation the fragment manager
 * restores it. In both cases onAttachFragment registers this activity as the fragment's index
 * listener, and the fragment then calls onIndexSelected to update the count text.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.feed3.FeedListFragment;

public class MyFeedListActivity
        extends AppCompatActivity
        implements FeedListFragment.IndexListener
{
    private Toolbar toolbar;
    private TextView countText;

    public MyFeedListActivity()
    {
        toolbar = null;
        countText = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews and setupToolbar, which look up views in it, and
        // before the fragment is added into my_feed_container.
        setContentView(R.layout.activity_my_feed_list);
        new LoadingDialog(this);
        bindViews();
        setupToolbar();
        // The fragment is added only when there is no saved state, because a recreated activity
        // already gets the previous fragment back and adding it again would stack two lists.
        if(savedInstanceState == null)
        {
            showFeedFragment();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment)
    {
        super.onAttachFragment(fragment);
        // The listener is set on attach rather than at creation, so a fragment restored after
        // recreation is also wired to this new activity instance.
        if(fragment instanceof FeedListFragment)
        {
            ((FeedListFragment)fragment).setIndexListener(this);
        }
    }


    /**
     * onPostResume()은 onResume을 완료한 이후에 작업을 실행할 경우에 사용
     *
     */
    @Override
    protected void onPostResume()
    {
        super.onPostResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     *  UI 관련
     */
    private void bindViews()
    {
        countText = (TextView)findViewById(R.id.total_count);
    }

    private void showFeedFragment()
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FeedListFragment fragment = FeedListFragment.newInstance(FeedListFragment.ListType.MY);
        transaction.add(R.id.my_feed_container, fragment);
        // commit is asynchronous, so the fragment attaches after onCreate returns; countText is
        // already bound by then, which lets onIndexSelected use it safely.
        transaction.commit();
    }

    private void setupToolbar()
    {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayOptions(16);  // DISPLAY_SHOW_CUSTOM
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View actionBarView = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams param = actionBarView.getLayoutParams();
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        param.height = ViewGroup.LayoutParams.MATCH_PARENT;
        actionBarView.setLayoutParams(param);

        TextView titleText = (TextView)toolbar.findViewById(R.id.title);
        View btnBack = toolbar.findViewById(R.id.back);

        titleText.setText(R.string.setting_menu_my_feed);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * 전체게시물 숫자 세팅
     */
    @Override
    public void onIndexSelected(int total)
    {
        // The total is formatted into the count string, e.g. a total of 12 fills the resource's
        // placeholder with 12.
        countText.setText(getString(R.string.setting_menu_my_feed_count, total));
    }
}
