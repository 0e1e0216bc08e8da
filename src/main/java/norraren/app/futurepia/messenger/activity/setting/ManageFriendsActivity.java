/*
 * A settings menu with two rows, one opening the blocked-friends screen and one opening the
 * hidden-friends screen. onCreate finds the rows, builds the custom toolbar and then attaches this
 * activity as their click listener. onClick picks the target screen from the id of the clicked
 * view.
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

/**
 * 친구 조회 설정 관리
 */
public class ManageFriendsActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar = null;
    private LinearLayout blockedFriendsButton = null;
    private LinearLayout hiddenFriendsButton = null;

    /**
     * Must run before setClickListeners, which uses both fields found here.
     */
    private void initViews() {
        blockedFriendsButton = (LinearLayout) findViewById(R.id.linear_manage_blocked_friends);
        hiddenFriendsButton = (LinearLayout) findViewById(R.id.linear_manage_hidden_friends);
    }

    private void setClickListeners() {
        blockedFriendsButton.setOnClickListener(this);
        hiddenFriendsButton.setOnClickListener(this);
    }

    /**
     * Same custom full-size toolbar as the other setting screens; its back button closes this
     * screen.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View view = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        View backButton = toolbar.findViewById(R.id.back);
        title.setText(R.string.mypage_manage_following_title);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.linear_manage_blocked_friends:
                intent = new Intent(this, ManageBlockedFriendsActivity.class);
                break;

            case R.id.linear_manage_hidden_friends:
                intent = new Intent(this, ManageHiddenFriendsActivity.class);
                break;

            // Clicks from any other view return here, so the intent is always assigned before it
            // is used below.
            default:
                return;
        }

        // If the target screen is already in the task, it is brought to the front instead of a
        // second copy being started.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_friends);

        initViews();
        initToolbar();
        setClickListeners();
    }

    @Override
    protected void onDestroy() {
        LogUtils.logDebug("ManageFriendsActivity", "onDestory()");
        toolbar = null;
        blockedFriendsButton = null;
        hiddenFriendsButton = null;
        super.onDestroy();
    }
}
