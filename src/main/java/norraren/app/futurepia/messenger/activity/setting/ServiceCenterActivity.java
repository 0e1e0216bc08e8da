/*
 * Shows the service center menu, where each of four rows opens its own screen: the help list, the
 * questions list, the terms of service, or the privacy policy. onCreate inflates
 * activity_service_center, finds the rows with bindViews, installs the custom toolbar, and routes
 * every row tap to this activity's onClick. onClick picks the target screen by the tapped view's
 * id. The context field holds the activity from onCreate until onDestroy clears it, and onClick
 * uses it to build each intent.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.Context;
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
import norraren.app.futurepia.messenger.activity.signup.PrivacyPolicyActivity;
import norraren.app.futurepia.messenger.activity.signup.TermsActivity;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 *
 * 고객센터를 담당하는 Activity 클래스
 *
 */
public class ServiceCenterActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Set to this activity in onCreate and used only by onClick as the intent source.
	 */
	private Context						context						= null;
	private Toolbar 					toolbar						= null;

	private LinearLayout				helpLayout					= null;
	private LinearLayout				contactUsLayout				= null;
	private LinearLayout				termsLayout					= null;
    private LinearLayout				privacyPolicyLayout			= null;


	/**
	 * 레이아웃을 초기화하는 메소드
	 */
	private void bindViews() {
		// findViewById returns null for an id that is absent from activity_service_center, and
		// setClickListeners would then throw when it dereferences the field.
		helpLayout			= (LinearLayout)findViewById(R.id.linear_service_center_help);
		contactUsLayout		= (LinearLayout)findViewById(R.id.linear_service_center_contact_us);
		termsLayout			= (LinearLayout)findViewById(R.id.linear_service_center_terms_of_service);
		privacyPolicyLayout	= (LinearLayout)findViewById(R.id.linear_service_center_privacy_policy);
	}

	/**
	 * 클릭 리스너를 초기화하는 메소드
	 */
	private void setClickListeners() {
		helpLayout.setOnClickListener(this);
		contactUsLayout.setOnClickListener(this);
		termsLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
	}

	/**
	 * 툴바를 초기화하는 메소드
	 */
	private void setupToolbar() {
		// init toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// getSupportActionBar below returns the bar that wraps this toolbar only after this call.
		setSupportActionBar(toolbar);

		// Get a support ActionBar corresponding to this toolbar
		ActionBar actionBar = getSupportActionBar();

		// With DISPLAY_SHOW_CUSTOM as the only option, the default title and home icon are hidden
		// and only the custom view is drawn.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.toolbar_layout_default);
		actionBar.setDisplayShowCustomEnabled(true);

		View containerView   = actionBar.getCustomView();
		// The custom view's layout params are widened to MATCH_PARENT in both directions so that
		// toolbar_layout_default fills the whole bar.
		ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
		layoutParams.width  = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		containerView.setLayoutParams(layoutParams);

		// The title and back views belong to the custom view that now sits inside the toolbar, so
		// they are looked up through the toolbar.
		TextView title = (TextView)toolbar.findViewById(R.id.title);
		View back      = toolbar.findViewById(R.id.back);

		title.setText(R.string.setting_menu_main_menu_name_service_center);

		back.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}
		);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;

		// A view id that matches no case leaves intent null, and the guard below ignores that
		// click.
		switch (v.getId()) {
			case R.id.linear_service_center_help:
				intent = new Intent(context, HelpListActivity.class);
				// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target screen
				// to the front of the task instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				break;

			case R.id.linear_service_center_contact_us:
				intent = new Intent(context, QuestionsListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				break;

			case R.id.linear_service_center_terms_of_service:
				intent = new Intent(context, TermsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// The terms and privacy screens both receive is_from_service_center_menu set to
				// true.
				intent.putExtra("is_from_service_center_menu", true);
				break;

            case R.id.linear_service_center_privacy_policy:
                intent = new Intent(context, PrivacyPolicyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("is_from_service_center_menu", true);
                break;
		}

		if (null == intent) return;

		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before any listener exists, so onClick never sees it unset while the activity
		// is alive.
		context		= this;

		setContentView(R.layout.activity_service_center);

		// bindViews must run before setClickListeners, because the listeners are attached through
		// the fields that bindViews fills.
		bindViews();
		setupToolbar();
		setClickListeners();
	}

	@Override
	protected void onDestroy() {
		LogUtils.logDebug("ServiceCenterActivity", "onDestory()");

		// Drops the activity's references to its views and to itself when the activity is
		// destroyed.
		toolbar					= null;
		context					= null;
		helpLayout				= null;
		contactUsLayout			= null;
		termsLayout				= null;
		privacyPolicyLayout		= null;

		super.onDestroy();
	}
}
