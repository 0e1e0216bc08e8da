/*
 * Shows the result of a completed transfer using values passed as intent extras, and decides where
 * the user goes when leaving the screen. onCreate sets up the toolbar, binds the text views, fills
 * them from the extras and then wires the confirm button. The fill step has to come after binding
 * because it writes into the bound views. The action_type extra is kept in a field and read by the
 * toolbar back arrow, the confirm button and the system back key, which all branch the same way.
 * "remittance_from_my_wallet" sends a broadcast with a fixed action, "remittance" relaunches
 * SendCoinToFriendActivity with clear-top and single-top flags, and any other value just closes
 * the screen.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.AppUtils;

public class RemittanceResultActivity extends AppCompatActivity {
	private Toolbar toolbar    = null;
	private TextView tvSendId      = null;
	private TextView tvSendMoney   = null;
	private TextView tvDate        = null;
	private TextView tvReceiveId   = null;
	private TextView tvMemo        = null;
	private TextView tvBalanceType = null;

	/**
	 * Set once in loadBundleData and read by all three exit paths. It stays null when the intent
	 * carries no extras, and those paths then only finish.
	 */
	private String actionType      = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_remittance_result);

		setupToolbar();

		bindViews();

		loadBundleData();

		setConfirmClickListener();
	}

	@Override
	protected void onDestroy() {
		LogUtils.logDebug("RemittanceActivity", "onDestory()");

		// Drops this activity's references to its views before the superclass tears the activity
		// down.
		toolbar        = null;
		tvSendId       = null;
		tvSendMoney    = null;
		tvDate         = null;
		tvReceiveId    = null;
		tvMemo         = null;
		tvBalanceType  = null;

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		if (actionType != null) {
			if (actionType.equals("remittance_from_my_wallet")) {
				Intent intent = new Intent("norraren.app.futurepia.messenger.activity.setting.remittanceactivity.refresh");
				sendBroadcast(intent);
			} else if (actionType.equals("remittance")) {
				// With clear-top and single-top, an existing SendCoinToFriendActivity in the task
				// comes forward with the activities above it removed and receives onNewIntent,
				// which in that class finishes it.
				Intent intent = new Intent(this, SendCoinToFriendActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}

		finish();
	}

	private void loadBundleData() {
		// Without extras nothing is filled and actionType stays null.
		if (getIntent().getExtras() != null) {

			actionType              = getIntent().getStringExtra("action_type");

			String send_Id          = getIntent().getStringExtra("remittance_sender_id");
			String send_money       = getIntent().getStringExtra("remittance_send_money");
			// The -1 default marks a missing date extra, and the check below then leaves the date
			// view untouched.
			long send_date          = getIntent().getLongExtra("remittance_send_date", -1);
			String receive_id       = getIntent().getStringExtra("remittance_receive_id");
			String memo             = getIntent().getStringExtra("remittance_memo");
			String balance_type     = getIntent().getStringExtra("remittance_balance_type");

			// Any exception in this block is only logged. Steps after the failing one are skipped,
			// but the receiver, memo and balance type below are still set.
			try {
				String htmlText = "<font color=\"" + getResources().getColor(R.color.c_683194) +"\">" + send_Id + "</font>";
				String format = String.format(getString(R.string.remittance_result_guide1), htmlText);
				Spanned spanned = Html.fromHtml(format);
				SpannableString spannableString = new SpannableString(spanned);
				// The bold and size spans cover the first occurrence of the sender id in the
				// rendered text, after the HTML tags are gone. This puts them on the id itself
				// even though the format string adds text around it.
				int startIndex = spannableString.toString().indexOf(send_Id);
				spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + send_Id.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.remittance_result_id_font_size)), startIndex, startIndex + send_Id.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvSendId.setText(spannableString);

				if (send_date > -1) {
					tvDate.setText(AppUtils.formatDateTimeSeconds(send_date));
				}

				BigDecimal priceBigDecimal = new BigDecimal(send_money);
				// Example: "1234567.50000000" shows as 1,234,567.5. Digits are grouped by three,
				// at most eight fraction digits are kept and trailing zeros are dropped. The
				// separators follow the default locale.
				tvSendMoney.setText(new DecimalFormat("#,###.########").format(priceBigDecimal));
			} catch(Exception e) {
				LogUtils.logDebug("RemittanceActivity", "getBundleData() : " + e.toString());
			}

			// These lines run outside the try, so they are set even when the formatting above
			// fails. A missing extra gives an empty text.
			tvReceiveId.setText(receive_id);
			tvMemo.setText(memo);
			tvBalanceType.setText(balance_type);

		}
	}

	private void bindViews() {
		tvSendId      = findViewById(R.id.tv_send_id);
		tvSendMoney   = findViewById(R.id.tv_send_money);
		tvDate        = findViewById(R.id.tv_date);
		tvReceiveId   = findViewById(R.id.tv_receive_id);
		tvMemo        = findViewById(R.id.tv_memo_content);
		tvBalanceType = findViewById(R.id.tv_balance_type);
	}

	private void setConfirmClickListener() {
		// Same branching as onBackPressed and the toolbar back arrow. Keep the three in step when
		// changing exit behaviour.
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionType != null) {
					if (actionType.equals("remittance_from_my_wallet")) {
						Intent intent = new Intent("norraren.app.futurepia.messenger.activity.setting.remittanceactivity.refresh");
						sendBroadcast(intent);
					} else if (actionType.equals("remittance")) {
						Intent intent = new Intent(RemittanceResultActivity.this, SendCoinToFriendActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				}
				finish();
			}
		});
	}

	private void setupToolbar() {
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// 16 : 커스텀 뷰 표시
		getSupportActionBar().setDisplayOptions(16);
		getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		View v = getSupportActionBar().getCustomView();

		// Makes the inflated custom toolbar view fill the action bar in both directions.
		ViewGroup.LayoutParams params = v.getLayoutParams();

		params.width  = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;

		v.setLayoutParams(params);

		// The title and back views are looked up inside the toolbar, in the custom layout set
		// above.
		TextView tv = toolbar.findViewById(R.id.title);
		View back = toolbar.findViewById(R.id.back);

		tv.setText(R.string.remittance_result_title);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionType != null) {
					if (actionType.equals("remittance_from_my_wallet")) {
						Intent intent = new Intent("norraren.app.futurepia.messenger.activity.setting.remittanceactivity.refresh");
						sendBroadcast(intent);
					} else if (actionType.equals("remittance")) {
						Intent intent = new Intent(RemittanceResultActivity.this, SendCoinToFriendActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				}
				finish();
			}
		});
	}
}
