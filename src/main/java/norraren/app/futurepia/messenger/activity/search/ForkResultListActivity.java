/*
 * Shows the forks found for a search keyword. onCreate reads the keyword from the "search_keyword"
 * extra and puts it in the toolbar title. On a fresh start only, it adds a ForkListFragment of
 * list type SEARCH, which does the loading. The toolbar's back button closes the screen, and its
 * home button returns to MainActivity.
 */
package norraren.app.futurepia.messenger.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.fork2.ForkListFragment;
import norraren.app.futurepia.messenger.util.FeedTypes;

/**
 * Lists every fork (bet) matching the search keyword. SearchActivity opens it for the fork
 * section.
 */
public class ForkResultListActivity extends AppCompatActivity
{
    /**
     * Kept for the home button's listener, where this would refer to the listener instead of the
     * activity.
     */
    private Context context = null;
    private Toolbar toolbar = null;

    /**
     * Stays null when the intent carries no extras.
     */
    private String keyword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fork_result_list);

        this.context = this;

        // Must run before initToolbar and initFragment, which both read keyword.
        readExtras();
        initToolbar();
        // On recreation, the fragment manager restores the fragment it already had, so adding it
        // again would stack a second list.
        if (savedInstanceState == null)
        {
            initFragment();
        }
    }

    private void readExtras()
    {
        if (getIntent().getExtras() != null)
        {
            this.keyword = getIntent().getStringExtra("search_keyword");
        }
    }

    private void initFragment()
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The result and approval filters are both "all" and the order is ALL, so only the keyword
        // narrows what the fragment lists.
        transaction.add(R.id.fork_container, ForkListFragment.newInstance(FeedTypes.ListType.SEARCH, FeedTypes.ResultFilter.all, FeedTypes.ApprovalFilter.all,
                ForkListFragment.OrderType.ALL, keyword, FeedTypes.DividerStyle.DIVIDER_LEFT_RIGHT_SHORT, false));
        transaction.commit();
    }

    private void initToolbar()
    {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_user_result_list);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View view = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(lp);

        TextView titleTxt = (TextView)toolbar.findViewById(R.id.title);
        View backBtn = toolbar.findViewById(R.id.back);
        View btnHome = toolbar.findViewById(R.id.btn_home);

        titleTxt.setText(getString(R.string.searchbox_result_keyword, keyword));

        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        btnHome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, MainActivity.class);
                // CLEAR_TOP closes every activity above an existing MainActivity in the task, this
                // one included, instead of stacking another main screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
