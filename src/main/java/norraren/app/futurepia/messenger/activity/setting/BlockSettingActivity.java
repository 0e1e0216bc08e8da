/*
 * Settings screen that leads to the two block-related screens. After onCreate sets the layout,
 * initViews looks up the two row layouts and setupToolbar installs the custom title bar, whose
 * back button finishes the activity. setListeners then makes the activity itself the click handler
 * for both rows. onClick maps the clicked row's id to the screen to open and starts it, and
 * onDestroy clears the view references.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.util.LogUtils;

public class BlockSettingActivity
extends AppCompatActivity
implements View.OnClickListener {
    /**
     * Kept so setupToolbar can find the title and back views inside it; it is cleared in
     * onDestroy.
     */
    private Toolbar toolbar = null;
    private LinearLayout blockedUsersLayout = null;
    private LinearLayout notShowPostsLayout = null;
    /**
     * Must run after setContentView and before setListeners, which dereferences both fields this
     * method fills.
     */
    private void initViews() {
        this.blockedUsersLayout = (LinearLayout)this.findViewById(R.id.linear_blocked_users);
        this.notShowPostsLayout = (LinearLayout)this.findViewById(R.id.linear_setting_not_show_posts);
    }

    private void setListeners() {
        this.blockedUsersLayout.setOnClickListener(this);
        this.notShowPostsLayout.setOnClickListener(this);
    }

    private void setupToolbar() {
        this.setSupportActionBar(this.toolbar = (Toolbar)this.findViewById(R.id.toolbar));
        // Show the default custom title layout stretched across the whole bar
        this.getSupportActionBar().setDisplayOptions(16);
        this.getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        this.getSupportActionBar().setDisplayShowCustomEnabled(true);
        View toolbarLayout = this.getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = toolbarLayout.getLayoutParams();
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the custom title view fills the bar in
        // both directions.
        params.width = -1;
        params.height = -1;
        toolbarLayout.setLayoutParams(params);
        TextView titleView = (TextView)this.toolbar.findViewById(R.id.title);
        View backButton = this.toolbar.findViewById(R.id.back);
        titleView.setText(R.string.setting_menu_main_menu_name_block_setting);
        backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                BlockSettingActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each row id selects one target activity; any other id returns before an intent is built,
        // so nothing starts.
        int id = view.getId();
        Intent intent;
        if (id == R.id.linear_blocked_users) {
            intent = new Intent(this, ManageBlockedFriendsActivity.class);
        } else if (id == R.id.linear_setting_not_show_posts) {
            intent = new Intent(this, SettingArticleInvisibleActivity.class);
        } else {
            return;
        }
        // 131072 is Intent.FLAG_ACTIVITY_REORDER_TO_FRONT: if the target screen is already in the
        // task it is brought forward rather than created again.
        intent.addFlags(131072);
        this.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_block_setting);
        // Order matters: initViews fills the fields that setListeners uses, and both lookups need
        // the layout set just above.
        this.initViews();
        this.setupToolbar();
        this.setListeners();
    }

    @Override
    protected void onDestroy() {
        LogUtils.logDebug("BlockSettingActivity", "onDestory()");
        this.toolbar = null;
        this.blockedUsersLayout = null;
        this.notShowPostsLayout = null;
        super.onDestroy();
    }
}
