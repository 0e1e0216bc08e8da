/*
 * Lets the user send an amount to one friend, named by the friend_Idx extra, after checking it
 * against their own holdings. onCreate sends two requests: one resolves the friend's profile and
 * stores the receiver id, the other loads the user's balances into blockInfo and the holding
 * labels. Text-length callbacks keep the send button enabled only while both the amount and memo
 * fields are non-empty. attemptSend normalises the amount, validates it against blockInfo,
 * requires a non-blank memo and asks the server to check the receiver's account. On success it
 * opens PasswordInputActivity; a later onNewIntent or an OK activity result closes this screen.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.api.request.ChatAccounts;
import norraren.app.futurepia.messenger.api.request.ChatBadge;
import norraren.app.futurepia.messenger.api.request.ChatHistory;
import norraren.app.futurepia.messenger.api.request.CheckAccountRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.callback.ReplyActionListener;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.view.FPEditText;

/**
 * 송금 페이지 액티비티
 */
public class SendCoinToFriendActivity extends AppCompatActivity implements View.OnClickListener, ReplyActionListener, FPEditText.EditorActionListener {
	private LoadingDialog loadingDialog = null;
	/**
	 * Holds the single friend index from the intent. The list form is what the user lookup takes,
	 * and the response matching reads element 0.
	 */
	ArrayList<String> friendIds = null;
	/**
	 * Filled only when the friend lookup returns a matching user. It stays null until then and is
	 * passed as-is to the account check.
	 */
	String receiveId  = null;
	/**
	 * Set by onReplyCountChanged. Both flags must be true for the send button to be enabled.
	 */
	boolean amountValid   = false;
	boolean memoValid     = false;
	/**
	 * Latest balance data from createAccountBlockHandler. attemptSend does not validate an amount
	 * while this is null.
	 */
	ChatAccounts blockInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// A missing extra still adds one null entry to the list.
		String friendIdx = getIntent().getStringExtra("friend_Idx");
		friendIds = new ArrayList<>();
		friendIds.add(friendIdx);

		amountValid = false;
		memoValid = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_coin_to_friend);
		setupToolbar();
		setupViews();
		// The two requests are independent of each other; their handlers fill receiveId and
		// blockInfo in the order the responses arrive.
		requestFriendInfo(friendIds);
		requestAccountBlock();
	}

	@Override
	protected void onDestroy() {
		LogUtils.logDebug("SendCoinToFriendActivity", "onDestory()");
		loadingDialog    = null;

		super.onDestroy();
	}

	/**
	 * Reached when this instance is relaunched with single-top, as RemittanceResultActivity does
	 * after a "remittance" result. The send screen then closes instead of staying on the stack.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		finish();
	}

	@Override
	public void onReplyText(String inputString, int inputId) {}

	@Override
	public void onReplyError(String error) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On RESULT_OK this screen closes. Any other result only dismisses the loading dialog and
		// leaves the form as it was entered.
		if (resultCode == Activity.RESULT_OK) {
			// 완료 후 액티비티 finish 한다.
			finish();

		}else{
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.frame_btn_cancle : {
				finish();
				break;
			}
			case R.id.frame_btn_send : {
				attemptSend();
				break;
			}
		}
	}

	/**
	 * Only asks the server to check the receiver's account. The transfer continues in
	 * PasswordInputActivity if that check succeeds.
	 */
	private void requestRemittance(String amount, String balance_type , final String receiveId, final String memoData) {

		final UserManager userManager = new UserManager();
		CheckAccountRequest param = new CheckAccountRequest();
		param.setUserKey(userManager.getKey(this));
		param.setReceiveId(receiveId);
		final String finalAmount = amount;
		final String finalBalance_type = balance_type;
		userManager.checkAccount(param, createCheckAccountHandler(userManager, finalAmount, finalBalance_type, receiveId, memoData));
	}

	private ResponseListener createCheckAccountHandler(final UserManager userManager, final String finalAmount, final String finalBalance_type, final String receiveId, final String memoData) {
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				try {
					CmdParam cmdParam = userManager.getHttpRequest();

					// The password screen opens only when handleResponse returns true. These extra
					// keys match the ones RemittanceResultActivity reads.
					if (cmdParam.handleResponse(SendCoinToFriendActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        Intent intent = new Intent (SendCoinToFriendActivity.this , PasswordInputActivity.class);
                        intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra ("action_type" , "remittance");
                        intent.putExtra ("remittance_send_money" , finalAmount);
                        intent.putExtra ("remittance_balance_type" , finalBalance_type);
                        intent.putExtra ("remittance_receive_id" , receiveId);
                        intent.putExtra ("remittance_memo" , memoData);
                        startActivity (intent);
					}
				} catch (Exception e) {
					// Any exception while handling the response is logged with this handler's tag,
					// and the form is left as it is.
					LogUtils.logConnectError(getApplicationContext(), "SendCoinToFriendActivity", e, "checkAccountHandler");
				}
			}
		};
	}

	private ResponseListener createFriendInfoHandler(final UserManager userManager) {
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				if (loadingDialog != null ){
					loadingDialog.dismiss();
				}
				try {
					CmdParam cmdParam = userManager.getHttpRequest();

					if (cmdParam.handleResponse(SendCoinToFriendActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

						// Example: with friendIds ["42"], the user whose index equals "42" is kept
						// and its user id becomes receiveId. With several matches the last one
						// wins. With none, an empty UserInfo is bound and receiveId is unchanged.
						ArrayList<UserInfo> userInfoList = AppUtils.castList(cmdParam.getResult().get("user_list"), UserInfo.class);

						UserInfo newUserInfo = new UserInfo();

						for (int i = 0; i < userInfoList.size(); i++) {
							if (userInfoList.get(i).getUserIdx().equals(friendIds.get(0))) {
								newUserInfo = userInfoList.get(i);
								receiveId = newUserInfo.getUserId();
							}
						}

						bindFriendProfile(newUserInfo);


					}

				} catch (Exception e) {
					LogUtils.logConnectError(getApplicationContext(), "SendCoinToFriendActivity", e, "getFriendUserByIdxsHandler");
				}

			}
		};
	}


	//친구 계정 정보
	private void requestFriendInfo(ArrayList<String> userIdxss){
		ChatHistory param = new ChatHistory();
		final UserManager userManager = new UserManager();
		param.setKey(userManager.getKey(this));
		param.setUserIdxs(userIdxss);	// 친구 idx 추가해서 전송

		userManager.getUserByIdxs(param, createFriendInfoHandler(userManager));
	}

	//내 계정 정보
	private void requestAccountBlock(){
		ChatBadge param = new ChatBadge();
		final UserManager userManager = new UserManager();
		param.setUserKey(userManager.getKey(this));

		userManager.getMyAccountBlock(param, createAccountBlockHandler(userManager));
	}


	private ResponseListener createAccountBlockHandler(final UserManager userManager){
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					CmdParam cmdParam = userManager.getHttpRequest();
					if (cmdParam.handleResponse(SendCoinToFriendActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

						ParamMap paramMap = cmdParam.getResult();

						blockInfo = (ChatAccounts)paramMap.get("user_block_info");
						// The holdings shown are balance plus savings balance, summed as
						// BigDecimal and written with toPlainString so no exponent notation
						// reaches the formatter. The snac pair is summed the same way.
						String strBalLock = new BigDecimal(blockInfo.getBalance()).add(new BigDecimal(blockInfo.getSavingsBalance())).toPlainString();
						String strFpcBalLock = new BigDecimal(blockInfo.getSnacBalance()).add(new BigDecimal(blockInfo.getSavingsSnacBalance())).toPlainString();

						BigDecimal priceBigDecimal = new BigDecimal(strBalLock);
						// Example: balance "100.5" and savings balance "20" give "120.5 (20)". The
						// savings suffix is left off only when the savings string equals "0".
						String fpcGuide = new DecimalFormat("#,###.########").format(priceBigDecimal) + ((blockInfo.getSavingsBalance().equals("0")) ? "":" ("+blockInfo.getSavingsBalance()+")");

						BigDecimal priceBigDecimal2 = new BigDecimal(strFpcBalLock);
						String piaGuide = new DecimalFormat("#,###.########").format(priceBigDecimal2) + ((blockInfo.getSavingsSnacBalance().equals("0")) ? "":" ("+blockInfo.getSavingsSnacBalance()+")");

						TextView tv_holding_fpc = (TextView)findViewById (R.id.tv_holding_fpc);
						TextView tv_holding_pia = (TextView)findViewById (R.id.tv_holding_pia);
						tv_holding_fpc.setText(fpcGuide);
						tv_holding_pia.setText(piaGuide);
						// Stores the snac balance without savings through UserManager.
						userManager.setUserSnacBalance(SendCoinToFriendActivity.this, blockInfo.getSnacBalance());
					}

				} catch (Exception e) {
					LogUtils.logConnectError(getApplicationContext(), "SendCoinToFriendActivity", e, "getMyAccountBlockHandler");
				}
			}
		};
	}

	private void setupViews() {
		FPEditText edAmountOfSendCoin = findViewById(R.id.ed_amount_of_send_coin);
		// Registers this activity for text-length callbacks with the field's own id, which
		// onReplyCountChanged compares to tell the two fields apart.
		edAmountOfSendCoin.bindTextLengthListener(this, R.id.ed_amount_of_send_coin);
		edAmountOfSendCoin.setOnEditorActionListener(this);
		// The hint shows the decimal separator that attemptSend expects in the current locale.
		edAmountOfSendCoin.setHint((AppUtils.isCommaDecimalLocale(this))? "0,00":"0.00");

		FPEditText edMemo = findViewById(R.id.ed_amount_of_send_coin_memo);
		edMemo.bindTextLengthListener(this, R.id.ed_amount_of_send_coin_memo);
		edMemo.setOnEditorActionListener(this);
		edMemo.setHint(getResources().getString(R.string.remittance_please_input_tag_memo));

		// 포커스 제거를 위해서 더미 레이아웃 요청.
		LinearLayout linearContents = findViewById(R.id.linear_contents);
		linearContents.requestFocus();

		Spinner spSelectedCategory = findViewById(R.id.sp_btn_selected_category_for_send_coin);
		// One fixed category and a disabled spinner, so the selection cannot change and the
		// listener does nothing.
		categories = new ArrayList<>();
		categories.add(getResources().getString(R.string.mypage_send_coin_to_friend_category_to_send_pia));
		ArrayAdapter<String> adapter = new ArrayAdapter<>(
				this, R.layout.view_spinner_send_coin_to_friend, R.id.tv_select_coin_category, categories);
		adapter.setDropDownViewResource(R.layout.view_spinner_send_coin_to_friend_item);
		spSelectedCategory.setAdapter(adapter);
		spSelectedCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spSelectedCategory.setEnabled(false);

		findViewById(R.id.frame_btn_cancle).setOnClickListener(this);
		findViewById(R.id.frame_btn_send).setOnClickListener(this);
		// Send starts disabled. updateSendButton enables it once both fields report a non-zero
		// length.
		findViewById(R.id.frame_btn_send).setEnabled(false);
		findViewById(R.id.tv_btn_send).setEnabled(false);

		loadingDialog = new LoadingDialog(this);

	}

	@Override
	public void onEditorAction2(TextView v, int actionId, KeyEvent event) {

		// NEXT from the amount field moves focus to the memo. DONE from either field runs the same
		// checks as the send button.
		if (actionId == EditorInfo.IME_ACTION_NEXT) {	//5
			FPEditText edMemo = findViewById(R.id.ed_amount_of_send_coin_memo);
			edMemo.requestFocus();

		} else if (actionId == EditorInfo.IME_ACTION_DONE) {
			attemptSend();
		}
	}

	ArrayList<String> categories = null;

	private void attemptSend() {
		FPEditText edAmount = findViewById(R.id.ed_amount_of_send_coin);
		boolean isVi = AppUtils.isCommaDecimalLocale(this);

		// In a comma-decimal locale "1.234,5" loses its point grouping and becomes "1234,5".
		// Otherwise "1,234.5" loses its commas and becomes "1234.5". Spaces are removed in both
		// cases.
		String amount = edAmount.getText();
		amount = (isVi)? amount.replace(".", ""):amount.replace(",", "");
		amount = amount.replace(" ", "");

		// Checked after stripping, so input made only of separators or spaces counts as empty.
		if (amount.isEmpty()) {
			AppUtils.showMessage(this, getResources().getString(R.string.mypage_send_coin_to_friend_please_input_price_description));
			return;
		}

		// In a comma-decimal locale the comma in the stripped amount is turned into a point,
		// so "12,5" becomes "12.5".
		if (isVi) {
			amount = amount.replace(",", ".");
		}

		// Without balance data the amount cannot be checked. The balance request is sent again and
		// the user has to press send once more.
		if (blockInfo == null) {
			requestAccountBlock();
			return;
		}

		try {
			BigDecimal inputAmount = new BigDecimal(amount);
			// Zero and negative amounts get the same message as an empty field.
			if (inputAmount.compareTo(BigDecimal.ZERO) <= 0) {
				AppUtils.showMessage(this, getResources().getString(R.string.mypage_send_coin_to_friend_please_input_price_description));
				return;
			} else if (inputAmount.compareTo(new BigDecimal(blockInfo.getBalance()).add(new BigDecimal(blockInfo.getSavingsBalance()))) == 1) {
				AppUtils.showMessage(this, getResources().getString(R.string.remittance_not_enough_holding_pia_err_msg, getString(R.string.my_wallet_exchange_pia)));
				return;
			}
		} catch (NumberFormatException e) {
			AppUtils.showMessage(this, getResources().getString(R.string.staking_signup_wrong_amount_input));
			return;
		}

		FPEditText edMemo = findViewById(R.id.ed_amount_of_send_coin_memo);
		String memoData = edMemo.getText();

		// The button only needs a non-zero memo length, so a memo of spaces reaches this point and
		// is rejected by the trim check.
		if (memoData != null && !memoData.trim().isEmpty()) {
			// The balance type sent is always PIA on this screen.
			String balance_type = "PIA";
			requestRemittance(amount, balance_type , receiveId, memoData);
		} else {
			AppUtils.showMessage(this,  getResources().getString(R.string.remittance_please_input_tag_memo));
			TextView tvBtnSend = findViewById(R.id.tv_btn_send);
			tvBtnSend.requestFocus();
			return;
		}
	}

	private void bindFriendProfile(UserInfo userInfo) {

		ImageView profile_img = findViewById(R.id.iv_profileImg);
		TextView tv_nicknamel = findViewById(R.id.tv_nickname);

		// Loads the base URL plus the image path, shows the account icon until the image arrives,
		// and crops it to a centred circle.
		Glide.with(this)
				.load(userInfo.getImageBaseUrl() + userInfo.getProfileImage())
				.placeholder(R.drawable.ico_myaccount)
				.transform(new CenterCrop(), new CircleCrop())
				.into(profile_img);

		tv_nicknamel.setText(userInfo.getNickname());

		// The image is enabled and clickable only when the friend has a non-blank profile image
		// path.
		if (userInfo.getProfileImage() != null && !userInfo.getProfileImage().trim().isEmpty()) {
			profile_img.setClickable(true);
			profile_img.setEnabled(true);
		} else {
			profile_img.setClickable(false);
			profile_img.setEnabled(false);
		}
	}

	//글자수가 추가되거나 지워졌을때
	@Override
	public void onReplyCountChanged(int inputCount, int inputId) {
		// Validity here is just a non-zero length. The amount's format and the memo's content are
		// checked later in attemptSend.
		if (inputId == R.id.ed_amount_of_send_coin) {
			if (inputCount > 0) {
				amountValid = true;
			}else{
				amountValid = false;
			}

		} else if (inputId == R.id.ed_amount_of_send_coin_memo) {
			if (inputCount > 0) {
				memoValid = true;
			}else{
				memoValid = false;
			}
		}

		updateSendButton();
	}

	private void updateSendButton() {
		FrameLayout frame_btn_send = findViewById(R.id.frame_btn_send);
		TextView tv_btn_send = findViewById(R.id.tv_btn_send);
		// The frame and its label are toggled together so they always share the same enabled
		// state.
		boolean status =  amountValid && memoValid;
		frame_btn_send.setEnabled(status);
		tv_btn_send.setEnabled(status);
	}

	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// 16 : 커스텀 뷰 표시
		getSupportActionBar().setDisplayOptions(16);
		getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		View v = getSupportActionBar().getCustomView();

		ViewGroup.LayoutParams params = v.getLayoutParams();

		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;

		v.setLayoutParams(params);

		TextView tv = toolbar.findViewById(R.id.title);
		View back = toolbar.findViewById(R.id.back);

		tv.setText(R.string.mypage_send_coin_to_friend);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow only closes this screen, with none of the action-type handling
				// used on the result screen.
				finish();
			}
		});
	}
}
