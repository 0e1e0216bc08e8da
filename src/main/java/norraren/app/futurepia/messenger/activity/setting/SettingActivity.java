/*
 * Shows the settings menu, where each of seven rows opens its own screen: password check for
 * security, open range, blocking, hashtags, language, notices, and version info. onCreate inflates
 * activity_setting. bindViews then finds the rows and setClickListeners points every row at this
 * activity's onClick. setupToolbar last installs the custom toolbar with its title and back
 * button. onClick builds a plain intent with no flags or extras for the tapped row and starts it.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.security.CheckPasswordActivity;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 *
 * 설정 Activity 클래스
 *
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The only field that onDestroy clears.
     */
    private Toolbar             toolbar         		= null;

    private LinearLayout        securityLayout          = null;
    private LinearLayout        personalInfoLayout      = null;
    private LinearLayout        blockLayout             = null;
    private LinearLayout        tagLayout               = null;
    private LinearLayout        langLayout              = null;
    private LinearLayout        notificationLayout      = null;
    private LinearLayout        versionLayout           = null;

    /**
     * 레이아웃을 초기화한다.
     */
    private void bindViews() {
        // Each row is found in activity_setting; a missing id leaves the field null and makes
        // setClickListeners throw.
        securityLayout = (LinearLayout)findViewById(R.id.linear_security_setting);
        personalInfoLayout = (LinearLayout)findViewById(R.id.linear_personal_info_disclosure);
        blockLayout = (LinearLayout)findViewById(R.id.linear_block_setting);
        tagLayout = (LinearLayout)findViewById(R.id.linear_tag_setting);
        langLayout = (LinearLayout)findViewById(R.id.linear_lang_setting);
        notificationLayout = (LinearLayout)findViewById(R.id.linear_notification_setting);
        versionLayout = (LinearLayout)findViewById(R.id.linear_version_info);
    }

    /**
     * 클릭 이벤트를 처리하기 위한 리스너를 지정한다.
     */
    private void setClickListeners() {
        // All seven rows share one listener, and onClick tells them apart by view id.
        securityLayout.setOnClickListener(this);
        personalInfoLayout.setOnClickListener(this);
        blockLayout.setOnClickListener(this);
        tagLayout.setOnClickListener(this);
        langLayout.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
    }

    /**
     * 툴바를 설정한다.
     */
    private void setupToolbar() {
        // init toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before getSupportActionBar, which returns the bar wrapping this toolbar only
        // afterwards.
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar actionBar = getSupportActionBar();

        // Shows only the custom view, so the default title and home icon do not appear.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.toolbar_layout_default);
        actionBar.setDisplayShowCustomEnabled(true);

        View containerView   = actionBar.getCustomView();
        // Stretches the custom toolbar layout to fill the bar in both directions.
        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        layoutParams.width  = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        containerView.setLayoutParams(layoutParams);

        // The title and back views live in the custom view inside the toolbar, so they are looked
        // up through it.
        TextView title = (TextView)toolbar.findViewById(R.id.title);
        View back      = toolbar.findViewById(R.id.back);

        title.setText(R.string.setting_setting);

        back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the settings screen and returns to the previous one.
                        finish();
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        // A view id that matches no case leaves intent null and nothing is started.
        switch (v.getId()) {
            case R.id.linear_security_setting:
                // The security row opens the password check screen.
                intent = new Intent(this, CheckPasswordActivity.class);
                break;

            case R.id.linear_personal_info_disclosure:
                intent = new Intent(this, OpenRangeActivity.class);
                break;

            case R.id.linear_block_setting:
                intent = new Intent(this, BlockSettingActivity.class);
                break;

            case R.id.linear_tag_setting:
                intent = new Intent(this, HashTagMenuActivity.class);
                break;

            case R.id.linear_lang_setting:
                intent = new Intent(this, LanguageSettingActivity.class);
                break;

            case R.id.linear_notification_setting:
                intent = new Intent(this,  NoticeSettingActivity.class);
                break;

            // The version row opens the version info screen, the last of the seven targets.
            case R.id.linear_version_info:
                intent = new Intent(this, VersionInfoActivity.class);
                break;
        }

        // Guards against clicks from views that no case handles.
        if ( null != intent) {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        // bindViews has to run before setClickListeners because the listeners are attached through
        // its fields. setupToolbar does not depend on either call.
        bindViews();
        setClickListeners();
        setupToolbar();
    }

    @Override
    protected void onDestroy() {
        LogUtils.logDebug("SettingArticleInvisibleActivity", "onDestory()");
        toolbar = null;

        super.onDestroy();
    }

    /**
     * Adds nothing beyond the base lifecycle call.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
