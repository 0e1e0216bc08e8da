/*
 * Hosts a tabbed screen of comments, likes and, for daily feeds, re-feeds for one feed item; the
 * content is driven by TabFeedManager inside frame_body. onCreate reads the intent, builds the
 * toolbar, the content manager and the tab strip in that order, then opens the requested tab. Tab
 * positions come from FeedTypes.ActivityType ordinals, so the tab order must match the enum order.
 * Callbacks from the fragments update the tab counters and the cached feed, and every exit goes
 * through finish, which returns the feed state to the caller.
 */
package norraren.app.futurepia.messenger.activity.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.feed.tab.TabFeedManager;
import norraren.app.futurepia.messenger.feed.comment.FeedCommentFragment;
import norraren.app.futurepia.messenger.feed.comment.FeedMemberFragment;
import norraren.app.futurepia.messenger.feed.comment.FeedMemberListener;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class FeedMenuTabActivity extends AppCompatActivity implements FeedMemberListener {
    private TabLayout tabLayout;
    private TabFeedManager tabAdapter;

    /**
     * Both indexes are returned unchanged in finish so that the caller can find its item again.
     */
    private int feedIndex;
    private int adapterFeedIndex;
    private FeedTypes.RewardType feedType;
    private FeedTypes.ActivityType feedTabType;
    private MessageDetail feedInfo;

    /**
     * Set by onFeedUpdated; finish reports it so that the caller knows whether to refresh.
     */
    private boolean isModified = false;
    private boolean isRefeedAdded = false;

    /**
     * Reads the feed data from the intent extras and fills in defaults for the feed type and tab
     * type.
     */
    private void readIntent() {
        if (getIntent().getExtras() != null) {
            feedIndex = getIntent().getIntExtra("FEED_IDX", -1);
            adapterFeedIndex = getIntent().getIntExtra("adapter_feed_index", -1);
            getIntent().getIntExtra("chat_room_idx", 0);
            feedType = (FeedTypes.RewardType) getIntent().getSerializableExtra("feed_type");
            feedTabType = (FeedTypes.ActivityType) getIntent().getSerializableExtra("feed_tab_type");
            feedInfo = getIntent().getParcelableExtra("feed_info");
        }

        // Only a bundle that is present but lacks FEED_IDX gives -1; without any extras the field
        // keeps its default of 0. finish() only schedules closing, so onCreate still runs the rest
        // of its setup.
        if (feedIndex == -1) {
            Toast.makeText(this, R.string.feed_detail_no_get_idx, Toast.LENGTH_SHORT).show();
            finish();
        }

        // With no type given, the feed is treated as DAILY, which also adds the re-feed tab.
        if (feedType == null) {
            feedType = FeedTypes.RewardType.DAILY;
        }


        if (feedTabType == null) {
            feedTabType = FeedTypes.ActivityType.COMMENT;
        }

    }

    /**
     * Finds the counter text inside the custom view of the tab at this position; a missing tab or
     * view leaves things unchanged.
     */
    private void updateTabText(int position, String text) {
        if(text == null && tabLayout== null)
            return;

        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            View customView = tab.getCustomView();
            if (customView != null) {
                TextView tvTabTitle = (TextView) customView.findViewById(R.id.tv_tab_text);
                tvTabTitle.setText(text);
            }
        }
    }

    /**
     * Title order is comment, like, re-feed, matching the tab positions that setupTabs creates.
     */
    private void setupContent(){
        List<String> titles = new ArrayList<>();
        titles.add("comment");
        titles.add("like");
        titles.add("re_feed");
        LogUtils.logInfo("FeedMenuTabActivity", "## setupContent mFeedTabType : " + feedTabType.name());
        tabAdapter = new TabFeedManager(this, R.id.frame_body, feedInfo, titles, feedTabType, this);


    }

    /**
     * Every tab gets a custom icon view whose text shows the current counter: reply total, up
     * count, and for re-feed the reply-to count.
     */
    private void setupTabs(){
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // 아이콘 설정
        View view1 = LayoutInflater.from(FeedMenuTabActivity.this).inflate(R.layout.view_tab_icon_feed_menu, null);
        ImageView imageView1 = (ImageView) view1.findViewById(R.id.iv_tab_icon);
        imageView1.setImageResource(R.drawable.btn_tap_comment);
        TextView textView1 = (TextView) view1.findViewById(R.id.tv_tab_text);
        textView1.setText(String.valueOf(feedInfo.getReplyTotal()));

        View view2 = LayoutInflater.from(FeedMenuTabActivity.this).inflate(R.layout.view_tab_icon_feed_menu, null);
        ImageView imageView2 = (ImageView) view2.findViewById(R.id.iv_tab_icon);
        imageView2.setImageResource(R.drawable.btn_tap_like);
        TextView textView2 = (TextView) view2.findViewById(R.id.tv_tab_text);
        textView2.setText(String.valueOf(feedInfo.getUp()));

        tabLayout.addTab(tabLayout.newTab().setCustomView(view1));
        tabLayout.addTab(tabLayout.newTab().setCustomView(view2));

        // Non-daily feeds have only two tabs, so a requested RE_FEED tab has no matching position,
        // and onCreate's getTabAt returns null.
        if(feedType == FeedTypes.RewardType.DAILY) {
            View view3 = LayoutInflater.from(FeedMenuTabActivity.this).inflate(R.layout.view_tab_icon_feed_menu, null);
            ImageView imageView3 = (ImageView) view3.findViewById(R.id.iv_tab_icon);
            imageView3.setImageResource(R.drawable.btn_tap_refeed);
            TextView textView3 = (TextView) view3.findViewById(R.id.tv_tab_text);
            textView3.setText(String.valueOf(feedInfo.getReplyTo()));

            tabLayout.addTab(tabLayout.newTab().setCustomView(view3));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position is given to the content manager directly, so the tab index also
                // picks the fragment.
                int position = tab.getPosition();
                if (tabAdapter != null) {
                    // 해당 위치에 대한 처리
                    tabAdapter.selectTab(position);
                }
            }
        });

    }

    /**
     * Puts a custom layout in the action bar, clears its title and has the back button call finish
     * so that the result is returned.
     */
    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);


        // Makes the custom view fill the whole action bar instead of keeping its wrapped size.
        View view =getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams param = view.getLayoutParams();
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        param.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(param);

        TextView tvTopTitle = (TextView) toolbar.findViewById(R.id.title);
        View btnLeft = toolbar.findViewById(R.id.back);
        tvTopTitle.setText("");

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Every exit route, whether back press, toolbar button or a failed intent read, returns
     * RESULT_OK with the current feed and flags.
     */
    @Override  public void finish() {
        Intent result_intent = new Intent();
        result_intent.putExtra("FEED_IDX", feedIndex);
        result_intent.putExtra("adapter_feed_index", adapterFeedIndex);
        result_intent.putExtra("feed_is_modify_feed_check", isModified);
        result_intent.putExtra("feed_info", feedInfo);
        result_intent.putExtra("feed_is_add_refeed_feed_check", isRefeedAdded);
        setResult(RESULT_OK, result_intent);
        super.finish();
    }

    /**
     * A fragment reports a changed counter; the matching tab's text is updated, the newer feed is
     * kept, and the change is flagged for the result.
     */
    @Override
    public void onFeedUpdated(FeedTypes.ActivityType action, MessageDetail feed){
        String text = null;
        switch(action){
            case COMMENT:
                text = String.valueOf(feed.getReplyTotal());
                break;
            case LIKE:
                text = String.valueOf(feed.getUp());
                break;
            case RE_FEED:
                text = String.valueOf(feed.getReplyTo());
                break;


        }
        // An action outside the three cases leaves text null, so only the feed and the flag
        // change.
        updateTabText(action.ordinal(), text);
        feedInfo = feed;
        isModified = true;
    }

    /**
     * When the comment tab is shown, its fragment can handle the press first, for example to close
     * its own input; a false return lets the activity close.
     */
    @Override
    public void onBackPressed() {

        boolean isBackHandled = false;
        if (tabAdapter != null && tabAdapter.getCurrentPosition() == 0) {
            Fragment currentFragment = tabAdapter.getFragment(0);
            if (currentFragment instanceof FeedCommentFragment) {
                isBackHandled = ((FeedCommentFragment) currentFragment).handleBackPressed();
            }
        }

        if (!isBackHandled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_menu_tab);

        readIntent();
        setupToolbar();
        setupContent();
        setupTabs();


        // Opens the tab given in the intent; with COMMENT as the default this is the first tab.
        if (tabLayout != null && tabAdapter != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(feedTabType.ordinal());
            if (tab != null) {
                tab.select();
                // TabLayout already selected the first tab when it was added, so select() on it
                // fires only onTabReselected; this direct call makes sure the content is shown in
                // every case.
                tabAdapter.selectTab(feedTabType.ordinal());
            }
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.logInfo("FeedMenuTabActivity", "## onDestroy()");

        // Fragments are cleared before super.onDestroy, while the manager is still usable.
        if (tabAdapter != null) {
            tabAdapter.clearFragments();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        LogUtils.logInfo("FeedMenuTabActivity", "## onPause()");
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtils.logInfo("FeedMenuTabActivity", "## onResume()");
        super.onResume();
    }

    /**
     * Passes a follow change to every member fragment the manager holds, so that all open lists
     * show the same state.
     */
    @Override
    public void onFollowChanged(FeedTypes.ActivityType type, int feedIdx, boolean followed) {

        if(tabAdapter == null)
            return;

        int count = tabAdapter.getFragmentCount();
        for (int i = 0; i < count; i++) {
            Fragment fragment = tabAdapter.getFragment(i);
            if (fragment instanceof FeedMemberFragment) {
                FeedMemberFragment memberFragment = (FeedMemberFragment) fragment;
                memberFragment.onFeedStateChanged(type, feedIdx, followed);
            }
        }
    }
}
