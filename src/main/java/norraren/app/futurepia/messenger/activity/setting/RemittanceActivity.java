/*
 * Lets the user send a chosen coin to another account ID: it shows the balance, collects amount,
 * receiver ID, memo and password, and passes a checked transfer on to OTPInputActivity. The
 * coin_type extra, read into coinType, picks the balance source: an account block for the
 * my_wallet_exchange_pia coin, or the balance list otherwise, and both write into holdingPiaView.
 * Field edits arrive in onReplyText, which sets one validity flag per field so
 * updateSendButtonState enables sending only when all four hold. A click runs local checks, then a
 * server account check, a password check and a phone-cert dialog; a refresh broadcast clears the
 * form and reloads the balance.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.password.body.PasswordCheckRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatAccounts;
import norraren.app.futurepia.messenger.api.request.ChatBadge;
import norraren.app.futurepia.messenger.api.request.CheckAccountRequest;
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.dto.Catalog;
import norraren.app.futurepia.messenger.dto.KeyHolder;
import norraren.app.futurepia.messenger.callback.ReplyActionListener;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.dialog.PhoneCertDialog;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.view.FPEditTextForRemittance;

/**
 * Registered as the change handler of all four FPEditTextForRemittance fields in bindViews, so
 * their edits reach onReplyText tagged with the resId each field was given.
 */
public class RemittanceActivity extends AppCompatActivity implements ReplyActionListener {
    private Toolbar toolbar = null;
    private LoadingDialog loadingDialog = null;

    private TextView holdingPiaView = null;
    private FPEditTextForRemittance amountInput = null;
    private FPEditTextForRemittance receiverIdInput = null;
    private FPEditTextForRemittance memoInput = null;
    private FPEditTextForRemittance passwordInput = null;

    private TextView amount50ManView = null;
    private TextView amount10ManView = null;
    private TextView amount5ManView = null;
    private TextView amount1ManView = null;
    private TextView amountAllView = null;

    private FrameLayout sendButton = null;
    private TextView sendDisabledText = null;
    private TextView sendEnabledText = null;

    /**
     * One flag per input, set by onReplyText and cleared by resetForm; the send button is enabled
     * only while all four are true.
     */
    private boolean amountValid = false;
    private boolean receiverIdValid = false;
    private boolean memoValid = false;
    private boolean passwordValid = false;

    /**
     * Coin identifier from the coin_type extra. It is compared with the my_wallet_exchange_pia
     * string to choose the balance request, and matched against each Catalog's getIsbn in the
     * balance list. It stays null when the intent has no extras.
     */
    private String coinType = null;

    /**
     * Set when the refresh receiver is registered and cleared when it is unregistered, which lets
     * both helpers guard against running twice.
     */
    private BroadcastReceiver refreshReceiver = null;

    /**
     * First server step: asks whether receiverId is an existing account. Only the handler built
     * below carries the other values on to the password check; the password is not used here and
     * is simply forwarded so later steps can pass it on.
     */
    private void requestTransfer(final String amountToSend, final String sendPiaType, final String receiverId, final String memo, final String password) {
        UserManager userMgr = new UserManager();
        CheckAccountRequest checkAccountRequest = new CheckAccountRequest();
        checkAccountRequest.setUserKey(userMgr.getKey(this));
        checkAccountRequest.setAccountId(receiverId);

        userMgr.checkAccount(checkAccountRequest, createCheckAccountHandler(userMgr, amountToSend, sendPiaType, receiverId, memo, password));
    }

    /**
     * Moves on to showPasswordCheck only when handleResponse returns true for the account check.
     * An exception while handling is logged and the flow stops there; this handler dismisses no
     * dialog.
     */
    private ResponseListener createCheckAccountHandler(final UserManager userMgr, final String amountToSend, final String sendPiaType, final String receiverId, final String memo, final String password) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject root) {
                try {
                    boolean ret = userMgr.getHttpRequest().handleResponse(RemittanceActivity.this, root, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (ret) {
                        showPasswordCheck(amountToSend, sendPiaType, receiverId, memo, password);
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "RemittanceActivity", e, "checkAccountHandler");
                }
            }
        };
    }

    /**
     * Second step: verifies the entered password against the user key. All transfer values are
     * threaded into the response handler so the final step can hand them to OTPInputActivity.
     */
    private void showPasswordCheck(final String amountToSend, final String sendPiaType, final String receiverId, final String memo, final String password) {

        PasswordCheckRequest passwordCheckRequest = new PasswordCheckRequest();
        passwordCheckRequest.setUserKey(new UserManager().getKey(this));
        passwordCheckRequest.setPassword(password);

        InfoManager infoMgr = new InfoManager();
        infoMgr.checkPassword(passwordCheckRequest,
                createCheckPasswordHandler(infoMgr, amountToSend, sendPiaType, receiverId, memo, password));
    }

    /**
     * Runs on the refresh broadcast. It disables the send button, empties all four fields, resets
     * the flags, and shows the user_profile_private_sign placeholder until the reloaded balance
     * replaces it. While the placeholder is shown, the send click returns at once.
     */
    private void resetForm() {
        sendButton.setEnabled(false);
        sendDisabledText.setVisibility(View.VISIBLE);
        sendEnabledText.setVisibility(View.GONE);

        amountInput.getEditText().setText("");
        receiverIdInput.getEditText().setText("");
        memoInput.getEditText().setText("");
        passwordInput.getEditText().setText("");

        amountValid = false;
        receiverIdValid = false;
        memoValid = false;
        passwordValid = false;

        holdingPiaView.setText(getString(R.string.user_profile_private_sign));

        // Same choice of balance source as in bindViews.
        if(coinType.equals(getString(R.string.my_wallet_exchange_pia))){
            loadMyWalletBalance();
        } else {
            loadBalanceList();
        }
    }

    /**
     * Adds a preset amount using a MathContext of 8 significant digits rounded down, so large
     * values lose fraction digits: 123456.789 + 500000 = 623456.789, which becomes 623456.78.
     */
    private BigDecimal addAmount(BigDecimal orgValue, String strValue) {
        return orgValue.add(new BigDecimal(strValue), new MathContext(8, RoundingMode.DOWN));
    }

    /**
     * Must run before bindViews, which reads coinType.
     */
    private void readIntentExtras() {
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            coinType = extras.getString("coin_type");
        }
    }

    /**
     * Final server step. It dismisses the loading dialog and, if the password check succeeds,
     * shows a PhoneCertDialog in TRANSFER mode. Only that dialog's onConfirmed starts
     * OTPInputActivity, passing every transfer value as an extra under the remittance_ keys;
     * cancelling does nothing and leaves the form as it was.
     */
    private ResponseListener createCheckPasswordHandler(final InfoManager infoMgr,final String amountToSend, final String sendPiaType, final String receiverId, final String memo, final String password) {
        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject root) {
                LogUtils.logInfo("RemittanceActivity", "## getCheckPasswordHandler");

                if (loadingDialog != null) loadingDialog.dismiss();

                try {
                    boolean ret = infoMgr.getRequest().handleResponse(RemittanceActivity.this, root, CmdParam.ResultTiming.WHEN_SUCESS,true);
                    if(ret) {
                        PhoneCertDialog phoneCertDialog = new PhoneCertDialog(RemittanceActivity.this, PhoneCertDialog.CertMode.TRANSFER, new PhoneCertDialog.CertListener() {
                            @Override
                            public void onConfirmed() {
                                Intent intent = new Intent(RemittanceActivity.this, OTPInputActivity.class);
                                // With FLAG_ACTIVITY_CLEAR_TOP, if an OTPInputActivity is already
                                // in the task, the activities above it are closed rather than a
                                // second copy being stacked.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("action_type", "remittance_from_my_wallet");
                                intent.putExtra("remittance_send_money", amountToSend);
                                intent.putExtra("remittance_balance_type", sendPiaType);
                                intent.putExtra("remittance_password", password);
                                intent.putExtra("remittance_receive_id", receiverId);
                                intent.putExtra("remittance_memo", memo);
                                startActivity(intent);
                            }

                            @Override
                            public void onCancelled() {

                            }
                        });
                        phoneCertDialog.show();
                    }
                }
                catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "RemittanceActivity", e, "getCheckPasswordHandler");
                }
            }
        };
    }

    /**
     * Turns the displayed balance text back into a plain decimal string for BigDecimal. It drops
     * everything from the last "(" (the suffix the balance handlers append) and then removes
     * grouping separators. When AppUtils.isVietnamese is true, "." is read as grouping and "," as
     * the decimal mark, so "1.234,5 (10)" gives "1234.5"; otherwise "1,234.5 (10)" gives "1234.5".
     */
    private String parseHoldingPia(String initalHoldingPia) {

        LogUtils.logDebug("RemittanceActivity", "## initalHoldingPia(init) = " + initalHoldingPia);

        if (initalHoldingPia.contains("(")) initalHoldingPia = initalHoldingPia.substring(0, initalHoldingPia.lastIndexOf("(")).trim();

        LogUtils.logDebug("RemittanceActivity", "## initalHoldingPia(2) = " + initalHoldingPia);

        String holdingPIA;

        if (AppUtils.isVietnamese(RemittanceActivity.this)) {
            LogUtils.logDebug("RemittanceActivity", "## initalHoldingPia(replace - vietnam) = " + initalHoldingPia.replace(".", ""));
            holdingPIA = initalHoldingPia.replace(".", "").replace(",", ".");
        } else {
            LogUtils.logDebug("RemittanceActivity", "## initalHoldingPia(replace) = " + initalHoldingPia.replaceAll(",", ""));
            holdingPIA = initalHoldingPia.replaceAll(",", "");
        }

        LogUtils.logDebug("RemittanceActivity", "## initalHoldingPia(3) = " + holdingPIA);

        return holdingPIA;
    }

    /**
     * Balance source for the my_wallet_exchange_pia coin: requests the user's account block, and
     * the handler fills holdingPiaView.
     */
    private void loadMyWalletBalance() {
        UserManager userMgr = new UserManager();

        ChatBadge request = new ChatBadge();
        request.setUserKey(userMgr.getKey(this));

        userMgr.getMyAccountBlock(request, createMyAccountBlockHandler(userMgr));
    }

    /**
     * Shows the balance with grouping and up to 8 fraction digits. The savings balance is appended
     * in parentheses only when it is nonzero; for example, balance 1234.5 and savings 10 give
     * "1,234.5 (10)" where those are the locale's separators. The loading dialog is dismissed
     * before parsing, so it closes even when the response fails.
     */
    private ResponseListener createMyAccountBlockHandler(final UserManager userMgr) {
        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject root) {

                if (loadingDialog != null) loadingDialog.dismiss();

                try {
                    CmdParam param = userMgr.getHttpRequest();
                    boolean ret = param.handleResponse(RemittanceActivity.this, root, CmdParam.ResultTiming.WHEN_SUCESS,true);
                    if(ret){
                        ChatAccounts chatAccounts = (ChatAccounts) param.getResult().getValue("user_block_info");
                        java.math.BigDecimal pia = new java.math.BigDecimal(chatAccounts.getBalance());

                        String krwAmount = new DecimalFormat("#,###.########").format(pia);

                        krwAmount += (new java.math.BigDecimal(chatAccounts.getSavingsBalance()).compareTo(java.math.BigDecimal.ZERO) == 0) ?
                                "" : " (" + new DecimalFormat("#,###.########").format(new java.math.BigDecimal(chatAccounts.getSavingsBalance())) + ")";

                        holdingPiaView.setText(krwAmount);
                    }
                }
                catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "RemittanceActivity", e, "getMyAccountBlockHandler");
                }
            }
        };
    }

    /**
     * Balance source for every other coin: shows the loading dialog if it is not already up, then
     * requests the full balance list, whose handler picks out coinType.
     */
    private void loadBalanceList() {

        UserManager userMgr = new UserManager();
        KeyHolder userParam = new KeyHolder(userMgr.getKey(this));

        WalletManager walletMgr = new WalletManager();
        if(loadingDialog != null && !loadingDialog.isShowing()) loadingDialog.show();
        walletMgr.getMyBalanceList(userParam, createBalanceListHandler(walletMgr));
    }

    /**
     * Scans balance_list for entries whose getIsbn equals coinType. For a match, getLanguage is
     * the shown balance and getAuthor is the amount shown in parentheses, unless it equals the
     * common_num_zero string. If several entries match, the text from the last one remains.
     */
    private ResponseListener createBalanceListHandler(final WalletManager walletMgr) {
        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject root) {

                try {
                    CmdParam param = walletMgr.getRequest();
                    boolean ret = param.handleResponse(RemittanceActivity.this, root, CmdParam.ResultTiming.WHEN_SUCESS,true);
                    if(ret){
                        ArrayList<Catalog> balances = AppUtils.castList(param.getResult().getValue("balance_list"), Catalog.class);

                        ArrayList<Catalog> catalogBalance = new ArrayList<>();
                        if(balances != null) {
                            for(int i = 0; i < balances.size(); i++ ) {
                                Catalog catalog = balances.get(i);
                                if (catalog != null) {
                                    String walletId = catalog.getIsbn();
                                    if (walletId != null && walletId.equals(coinType)) {
                                        BigDecimal amountOfAuth = new BigDecimal(catalog.getLanguage());
                                        BigDecimal amountOfLock = new BigDecimal(catalog.getAuthor());
                                        // The parenthesised amount uses BigDecimal.toString rather
                                        // than the grouped format, so 1500 appears as "(1500)".
                                        String balance = new DecimalFormat("#,###.########").format(amountOfAuth)
                                                + (catalog.getAuthor().equals(getString(R.string.common_num_zero)) ?
                                                "" : " (" + amountOfLock.toString() + ")");
                                        holdingPiaView.setText(balance);
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "RemittanceActivity", e, "getMyBalanceListHandler");
                }

                // Outside the try, so the dialog also closes when the response could not be
                // handled.
                if (loadingDialog != null) loadingDialog.dismiss();
            }
        };
    }

    /**
     * Finds the views and configures the four custom fields: each gets a max length, this activity
     * as change handler, and its own view id as resId so onReplyText can tell them apart. It ends
     * by showing the remittance_holding_pia text for coinType and starting the balance request, so
     * coinType must already be set.
     */
    private void bindViews(){
        holdingPiaView = (TextView)findViewById(R.id.tv_holding_pia);
        amountInput = (FPEditTextForRemittance) findViewById(R.id.etxt_amount_of_send_coin);
        amountInput.setNeedBigDecimal(true);
        amountInput.setMaxLength(100);
        amountInput.setEditTextChangeHandler(RemittanceActivity.this);
        amountInput.setResId(R.id.etxt_amount_of_send_coin);

        amount50ManView = (TextView) findViewById(R.id.add_send_amount_50man);
        amount10ManView= (TextView) findViewById(R.id.add_send_amount_10man);
        amount5ManView= (TextView) findViewById(R.id.add_send_amount_5man);
        amount1ManView= (TextView) findViewById(R.id.add_send_amount_1man);
        amountAllView= (TextView) findViewById(R.id.add_send_amount_all);

        receiverIdInput = (FPEditTextForRemittance) findViewById(R.id.etxt_remittance_receive_id);
        receiverIdInput.setEditTextChangeHandler(RemittanceActivity.this);
        // 16 matches the upper bound that onReplyText enforces for a receiver ID.
        receiverIdInput.setMaxLength(16);
        receiverIdInput.setResId(R.id.etxt_remittance_receive_id);

        memoInput = (FPEditTextForRemittance) findViewById(R.id.etxt_remittance_memo);
        memoInput.setEditTextChangeHandler(RemittanceActivity.this);
        memoInput.setMaxLength(100);
        memoInput.setResId(R.id.etxt_remittance_memo);

        passwordInput = (FPEditTextForRemittance) findViewById(R.id.etxt_remittance_password);
        passwordInput.setEditTextChangeHandler(RemittanceActivity.this);
        passwordInput.setMaxLength(50);
        passwordInput.setResId(R.id.etxt_remittance_password);

        sendButton = (FrameLayout) findViewById(R.id.btn_send_pia);
        // Starts disabled; only updateSendButtonState and resetForm change it afterwards.
        sendButton.setEnabled(false);

        // Keyboard focus order runs amount, then receiver ID, then memo.
        amountInput.getEditText().setNextFocusDownId(receiverIdInput.getEditText().getId());
        receiverIdInput.getEditText().setNextFocusDownId(memoInput.getEditText().getId());

        sendDisabledText = (TextView) findViewById(R.id.tv_send_pia_disabled);
        sendEnabledText = (TextView) findViewById(R.id.tv_send_pia_enabled);

        // Created before the balance request below, because loadBalanceList shows it and both
        // balance handlers dismiss it.
        loadingDialog = new LoadingDialog(this);
        new UserManager().loadUserInfo(this);

        holdingPiaView.setText(getString(R.string.remittance_holding_pia, coinType));

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(coinType.equals(getString(R.string.my_wallet_exchange_pia))) loadMyWalletBalance();
        else loadBalanceList();
    }

    /**
     * Listens for the refresh action and resets the form; the early return stops a second call
     * from registering another receiver.
     */
    private void registerRefreshReceiver() {
        if (refreshReceiver != null) return;

        IntentFilter filter = new IntentFilter();
        filter.addAction("norraren.app.futurepia.messenger.activity.setting.remittanceactivity.refresh");
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("norraren.app.futurepia.messenger.activity.setting.remittanceactivity.refresh")) {
                    resetForm();
                }
            }
        };
        registerReceiver(refreshReceiver, filter);
    }

    /**
     * Raises the send button above the system navigation bar by that bar's height, read from the
     * platform navigation_bar_height dimen; if the resource is not found, the margin is set to 0.
     * The cast requires the button's parent to be a LinearLayout.
     */
    private void applyNavigationBarMargin() {
        if (!AppUtils.hasNavigationBar(getResources())) return;
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int navigationBarHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sendButton.getLayoutParams();
        params.bottomMargin = navigationBarHeight;
        sendButton.setLayoutParams(params);
    }

    /**
     * Wires the send button, two editor actions and five preset buttons, so the views must already
     * be bound.
     */
    private void setListeners(){
        sendButton.setOnClickListener(new norraren.app.futurepia.messenger.listener.DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Local checks run in this order: a loaded balance, a non-blank receiver ID, a
                // parsable nonzero amount, enough balance, a receiver other than the user, and a
                // non-empty password. Each failure shows a toast or simply returns; only full
                // success calls requestTransfer.
                String amountFromMyPIA = holdingPiaView.getText().toString();
                // The placeholder means the balance is still reloading after a reset, so there is
                // nothing to compare against yet.
                if(amountFromMyPIA.equals(getString(R.string.user_profile_private_sign))) return;

                String recieverId = receiverIdInput.getText();
                if(recieverId == null || recieverId.trim().isEmpty()) {
                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.remittance_id_input_err_msg));
                    return;
                }

                String amountToSend = amountInput.getText();
                String amountInputByRule = null;
                try {
                    // The amount is reformatted with at most 8 fraction digits using
                    // DecimalFormat's default HALF_EVEN rounding, so "1234.123456789" becomes
                    // "1,234.12345679". This rounded value, not the raw text, is what gets checked
                    // and sent. A non-numeric amount returns here without a toast.
                    BigDecimal bg = new BigDecimal(amountToSend);
                    amountInputByRule = new DecimalFormat("#,###.########").format(bg);
                } catch (Exception e) {
                    LogUtils.logDebug("RemittanceActivity", "## inputAmountToSend(err) = " + amountToSend);
                    return;
                }

                if(amountInputByRule == null) {
                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.remittance_sending_pia_err_msg, coinType));
                    return;
                }

                // Also catches amounts that round to zero at 8 decimals; for example,
                // "0.000000001" formats as "0".
                if(amountToSend == null || amountToSend.isEmpty() || amountToSend.trim().length() == 0 || amountInputByRule.equals("0")){
                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.remittance_input_to_send_pia_err_msg, coinType));
                    return;
                }

                // Strips the parenthesised suffix so that only the main balance is compared.
                amountFromMyPIA = parseHoldingPia(amountFromMyPIA);

                BigDecimal holdingPIA = null;
                try {
                    holdingPIA = new BigDecimal(amountFromMyPIA);
                } catch (Exception e) {
                    holdingPIA = null;
                    LogUtils.logDebug("RemittanceActivity", "## holdingPIA(err) = " + holdingPIA);
                    LogUtils.logDebug("RemittanceActivity", "## initalHoldingPia(err) = " + amountFromMyPIA);
                    return;
                }

                LogUtils.logDebug("RemittanceActivity", "## holdingPIA = " + holdingPIA);

                BigDecimal sendPIA = null;
                try {
                    LogUtils.logDebug("RemittanceActivity", "## sendToAmount(before) = " + amountInputByRule);

                    // Removes the grouping added above, using the same separator rule as
                    // parseHoldingPia, which leaves a plain decimal such as "1234.12345679".
                    if (AppUtils.isVietnamese(RemittanceActivity.this)) {
                        amountInputByRule = amountInputByRule.replace(".", "");
                        amountInputByRule = amountInputByRule.replace(",", ".");
                    } else {
                        String temp = amountInputByRule.replaceAll(",","");
                        amountInputByRule = temp;
                    }

                    sendPIA = new BigDecimal(amountInputByRule);
                } catch (Exception e) {
                    sendPIA = null;
                    LogUtils.logDebug("RemittanceActivity", "## sendToAmount(err) = " + amountInputByRule);
                    LogUtils.logDebug("RemittanceActivity", "## sendPIA(err) = " + sendPIA);
                    return;
                }

                LogUtils.logDebug("RemittanceActivity", "## sendPIA = " + sendPIA);

                // compareTo returns -1 only when the balance is smaller, so sending exactly the
                // whole balance is allowed.
                if(holdingPIA.compareTo(sendPIA) == -1){
                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.remittance_not_enough_holding_pia_err_msg, coinType));
                    return;
                }

                UserManager userMgr = new UserManager();
                // Compared after trimming, so a receiver ID with surrounding spaces still matches
                // the user's own ID.
                if (recieverId.trim().equals(userMgr.getUserId(RemittanceActivity.this))) {
                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.remittance_receiver_id_is_mine_err_msg));
                    return;
                }

                // Trimmed before the emptiness check and before being forwarded, so surrounding
                // spaces are not part of the password that is sent.
                String password = passwordInput.getEditText().getText().toString().trim();

                if(password == null || password.isEmpty()){
                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.remittance_password_input_err_msg));
                    return;
                }

                // The memo may be empty at this point; only the rule for enabling the button
                // requires one.
                String memo = memoInput.getText().trim();

                requestTransfer(amountInputByRule, coinType, recieverId, memo, password);
            }
        });

        // On the Next action the keyboard is hidden. Returning true for every action consumes it,
        // so the editor's default action handling is skipped.
        amountInput.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(amountInput.getEditText().getWindowToken(), 0);
                }
                return true;
            }
        });

        // Same handling for the receiver ID field.
        receiverIdInput.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(receiverIdInput.getEditText().getWindowToken(), 0);
                }
                return true;
            }
        });

        // Each preset adds its amount to the current value through setAmountPreset, while the all
        // button fills in the whole-number part of the balance instead.
        amount50ManView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (this) {
                    setAmountPreset("500000");
                }
            }
        });

        amount10ManView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (this) {
                    setAmountPreset("100000");
                }
            }
        });

        amount5ManView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (this) {
                    setAmountPreset("50000");
                }
            }
        });

        amount1ManView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (this) {
                    setAmountPreset("10000");
                }
            }
        });

        amountAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (this) {
                    setAmountPreset("all");
                }
            }
        });
    }

    /**
     * The one place that maps the four flags onto the button's enabled state and on which of the
     * two labels is visible.
     */
    private void updateSendButtonState(){
        if (amountValid && receiverIdValid && memoValid && passwordValid) {
            sendButton.setEnabled(true);
            sendEnabledText.setVisibility(View.VISIBLE);
            sendDisabledText.setVisibility(View.GONE);
        } else {
            sendButton.setEnabled(false);
            sendDisabledText.setVisibility(View.VISIBLE);
            sendEnabledText.setVisibility(View.GONE);
        }
    }

    /**
     * For "all", replaces the amount with the integer part of the parsed balance, so "1,234.56
     * (10)" gives "1234". For a preset, an empty field takes the preset, and a nonzero existing
     * value has the preset added through addAmount; otherwise the preset replaces the text.
     */
    private void setAmountPreset(String strValue) {
        String amount = amountInput.getEditText().getText().toString();

        if(strValue.equals("all")) {
            String allCoinAmount = parseHoldingPia(holdingPiaView.getText().toString());
            int dotIndex = allCoinAmount.indexOf(".");

            if (dotIndex != -1) allCoinAmount = allCoinAmount.substring(0,dotIndex);

            if (allCoinAmount == null) allCoinAmount = getString(R.string.common_num_zero);

            amountInput.getEditText().setText(allCoinAmount);
        }
        else {
            BigDecimal orgValue = null;
            if (amount == null || amount.isEmpty()) amountInput.getEditText().setText(strValue);
            else orgValue = new BigDecimal(amount);

            // BigDecimal.equals also compares scale, so "0" falls to the else branch, while "0.0"
            // is added to and gives "500000.0".
            if (orgValue != null && !orgValue.equals(BigDecimal.ZERO)){
                String totalAmount = addAmount(orgValue, strValue).toString();
                amountInput.getEditText().setText(totalAmount);
            }
            else amountInput.getEditText().setText(strValue);
        }
    }

    /**
     * Installs the toolbar as the action bar with the default custom layout stretched to full
     * size, sets the title, and makes the back view finish the activity.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // 16: show custom view display option
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View viewActionBar = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = viewActionBar.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        viewActionBar.setLayoutParams(params);
        TextView textviewTitle = (TextView) toolbar.findViewById(R.id.title);
        View view = toolbar.findViewById(R.id.back);
        textviewTitle.setText(R.string.my_coin_transfer);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    /**
     * Receives every text change from the four fields, identified by resId, and recomputes that
     * field's flag from the trimmed length. Amount, memo and password need at least one character;
     * the receiver ID needs 3 to 16. A null message changes nothing and does not refresh the
     * button.
     */
    @Override
    public void onReplyText(String message, int resId) {

        if(message == null) return;
        int len = message.trim().length();

        if(resId == R.id.etxt_amount_of_send_coin) {
            if (len == 0) amountValid = false;
            else amountValid = true;
        }
        else if(resId == R.id.etxt_remittance_receive_id) {
            // For example, " ab " trims to 2 characters and stays invalid.
            if (len < 3 || len > 16) receiverIdValid = false;
            else receiverIdValid = true;
        }
        else if(resId == R.id.etxt_remittance_memo) {
            if (len > 0) memoValid = true;
            else memoValid = false;
        }
        else if(resId == R.id.etxt_remittance_password) {
            if (len > 0) passwordValid = true;
            else passwordValid = false;
        }

        updateSendButtonState();
    }

    @Override
    public void onReplyCountChanged(int resId, int count) {
    }

    @Override
    public void onReplyError(String error) {
    }

    /**
     * Order matters: coinType is read before bindViews, views are bound before the listeners and
     * the navigation-bar margin, and the receiver comes last so that resetForm cannot run on
     * unbound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remittance);

        readIntentExtras();
        setupToolbar();
        bindViews();
        setListeners();
        applyNavigationBarMargin();
        registerRefreshReceiver();
    }

    @Override
    protected void onDestroy() {
        LogUtils.logDebug("RemittanceActivity", "onDestory()");
        // Unregistered before the view references are dropped, so a late refresh broadcast cannot
        // reach resetForm with null fields.
        unregisterRefreshReceiver();
        toolbar = null;
        loadingDialog = null;
        holdingPiaView = null;
        amountInput = null;
        amount50ManView = null;
        amount10ManView = null;
        amount5ManView = null;
        amount1ManView = null;
        amountAllView = null;
        receiverIdInput = null;
        memoInput = null;
        sendButton = null;
        sendDisabledText = null;
        sendEnabledText = null;
        super.onDestroy();
    }
}
