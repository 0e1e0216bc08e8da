/*
 * Builds a screen for converting one wallet coin into another. It loads the exchange rate when the
 * fragment is created and the user's balances when its view is built, then recomputes the fee and
 * the expected result as the amount field changes. On Apply it runs a chain: local checks in the
 * Apply listener, a balance check in requestExchange, and a password check in submitExchange and
 * its handler. After that, registerExchange sends the request, and its handler lowers the shown
 * SNAC balance and opens ExchangeResultActivity. Balances are kept as locale-formatted strings and
 * the rate in exchangeRate, and a flat 1000 fee is subtracted before dividing by the rate.
 */
package norraren.app.futurepia.messenger.exchange2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.setting.ExchangeResultActivity;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model.exchange.ExchangeRate;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.password.body.PasswordCheckRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatAccounts;
import norraren.app.futurepia.messenger.api.request.ChatBadge;
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.dto.AccountInfo;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.view.FPEditTextForExchange;

public class ExchangeRequestFragment2 extends Fragment implements View.OnClickListener, Refreshable {

    private static String TAG = "ExchangeRequestFragment";

    private View view = null;
    private LoadingDialog progressDialog = null;

    /**
     * Balances stored as display strings, grouped by DecimalFormat with up to eight fraction
     * digits, e.g. "1,234.5". They are null until the balance reply arrives and are parsed only
     * after stripThousandsSeparators removes the grouping.
     */
    private String holdingSnac = null;
    private String holdingPia = null;

    /**
     * Last amount text that onAmountTextChanged accepted and wrote back. An invalid entry is
     * replaced with it, and text equal to it is only recalculated.
     */
    private String lastInput = null;

    private TextView tvPossessionSnac = null;
    private TextView tvTotal = null;
    private TextView tvQuantityWarning1 = null;
    private TextView tvQuantityWarning2 = null;
    private TextView tvFeeWarning = null;
    private TextView tvPasswordWarning = null;
    private TextView tvPasswordWarning2 = null;
    private TextView tvCurrencyExchangeRate = null;
    private CheckBox chkAgreement = null;
    private FPEditTextForExchange etxtPasswordConfirm = null;

    private ScrollView scrollView = null;

    private TextView tvExchangeQuantityPia = null;
    private TextView tvExchangeFeeSnac = null;
    private TextView tvExchangeQuantityTotal = null;

    private FPEditTextForExchange etxtAmountOfExchange = null;

    private LinearLayout linearBtnExchangeCategoryTop = null;
    private TextView tvExchangeCategoryTop = null;
    private ImageView ivExchangeCategoryTop = null;
    private FrameLayout frameHiddenSelectCoinCategoryTop = null;
    private LinearLayout linearBtnSelectPiaCategoryTop = null;
    private LinearLayout linearBtnSelectSnacCategoryTop = null;

    private FPEditTextForExchange etxtAmountOfAfterExchange = null;

    private LinearLayout linearBtnExchangeCategoryBottom = null;
    private ImageView ivExchangeCategoryBottom = null;
    private FrameLayout frameHiddenSelectCoinCategoryBottom = null;
    private LinearLayout linearBtnSelectPiaCategoryBottom = null;
    private LinearLayout linearBtnSelectSnacCategoryBottom = null;

    private TextView tvNoticeContentsSnacToPia = null;

    private FrameLayout btnApplyExchange = null;
    private TextView tvExchangeEnabled = null;

    /**
     * Rates from the server, null until createExchangeRateHandler succeeds. The Apply listener and
     * updateExchangeAmounts check it before dividing.
     */
    private ExchangeRate exchangeRate = null;

    /**
     * Fee label built once in setupInitialState, e.g. "-1,000" where the grouping mark is a comma,
     * and reused whenever the fee row is reset.
     */
    private String feeText= null;

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static ExchangeRequestFragment2 newInstance() {
        Bundle args = new Bundle();
        ExchangeRequestFragment2 fragment = new ExchangeRequestFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView creates progressDialog, so this first rate request shows no
        // loading dialog; its handler only dismisses a dialog that is showing.
        requestExchangeRate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_exchange_request_snac_to_pia, container, false);
        progressDialog = new LoadingDialog(getActivity());
        LogUtils.logDebug(TAG,"onCreateView");

        // Order matters here: setupInitialState and setupListeners use the fields that bindViews
        // fills. The balance request is then sent without showing the loading dialog.
        readArguments();
        bindViews(view);
        setupInitialState();
        setupListeners();
        requestUserBlockInfo(false);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * quantity is the raw field text. The expected amount is (quantity - 1000 fee) / piaToSnac
     * rate; for example 2500 at a rate of 3 gives 1500 / 3 = 500. The balance check uses the coin
     * shown in the top category label.
     */
    private void requestExchange(String quantity) {
        String coinType = tvExchangeCategoryTop.getText().toString();
        BigDecimal quantityBigDec = new BigDecimal(quantity);
        BigDecimal minBigDec = new BigDecimal(1001);
        // The fee is removed first. On a Vietnamese device the grouping dots are also dropped, so
        // that convertAmount can parse the result as a plain number.
        String afterSubFee = formatAmountAfterFee(quantity);
        if (AppUtils.isVietnamese(getActivity()))
            afterSubFee = afterSubFee.replace(".", "");
        // This is the amount left after the fee, divided by the pia-to-snac rate. A null result
        // ends the request with no message.
        BigDecimal afterExchangeBigDec = convertAmount(afterSubFee, exchangeRate.getPiaToSnac());
        if (afterExchangeBigDec == null)
            return;

        // The coin is read from the top category label and compared with the enum name, so only a
        // label reading exactly SNAC takes this branch; any other label is checked against the PIA
        // balance. A shortfall shows a toast and unlocks the amount field that the Apply listener
        // locked.
        if (coinType.equals(FeedTypes.CoinType.SNAC.name())) {
            BigDecimal holdingSnacBigDec = new BigDecimal(stripThousandsSeparators(holdingSnac));
            if (holdingSnacBigDec.compareTo(new BigDecimal(quantity)) == -1) {
                AppUtils.showToast(getActivity().getApplicationContext(), getResources().getString(R.string.my_wallet_exchange_not_enough_holding_snac_err_msg));
                setInputEnabled(true);
                return;
            }
        } else {
            BigDecimal holdingPiaBigDec = new BigDecimal(stripThousandsSeparators(holdingPia));
            if (holdingPiaBigDec.compareTo(new BigDecimal(quantity)) == -1) {
                AppUtils.showToast(getActivity().getApplicationContext(), getResources().getString(R.string.my_wallet_exchange_not_enough_holding_pia_err_msg));
                setInputEnabled(true);
                return;
            }
        }

        String expectedAmount = null;
        String fromCoinType = null;
        String toCoinType = null;
        // Both branches send the same expected amount. Only the order of the two coin labels
        // differs, and that order gives the from and to coins for the request.
        if (coinType.equals(FeedTypes.CoinType.SNAC.name())) {
            expectedAmount = afterExchangeBigDec.toString();
            fromCoinType = getActivity().getString(R.string.my_wallet_exchange_snac);
            toCoinType = getActivity().getString(R.string.my_wallet_exchange_pia);
        }
        else {
            expectedAmount = afterExchangeBigDec.toString();
            fromCoinType = getActivity().getString(R.string.my_wallet_exchange_pia);
            toCoinType = getActivity().getString(R.string.my_wallet_exchange_snac);
        }

        // Continues with the password check. Nothing reaches the exchange endpoint before the
        // password passes.
        submitExchange(quantity, expectedAmount, fromCoinType, toCoinType);

    }

    /**
     * Sends the trimmed confirmation password to be checked, and the exchange itself is registered
     * only from the handler of that check. An empty password shows the empty-password warning,
     * hides the other warnings and unlocks the amount field.
     */
    private void submitExchange(String quantity, String expectedAmount, String fromCoinType, String toCoinType) {
        String confirmPassword = etxtPasswordConfirm.getText().toString().trim();
        if (confirmPassword != null && confirmPassword.isEmpty() == false) {

            if (progressDialog != null)
                progressDialog.show();
            setInputEnabled(true);

            UserManager userManager = new UserManager();
            PasswordCheckRequest req = new PasswordCheckRequest();
            req.setUserKey(userManager.getKey(getActivity()));
            req.setPassword(confirmPassword);

            InfoManager infoManager = new InfoManager();
            // The handler receives the quantity, expected amount and coin labels, so it can call
            // registerExchange without reading the form again.
            infoManager.checkPassword(req, createPasswordCheckHandler(infoManager, quantity, expectedAmount, confirmPassword, fromCoinType, toCoinType));
        } else {
            AppUtils.showToast(getActivity().getApplicationContext(), getResources().getString(R.string.password_change_pw_empty));
            tvQuantityWarning1.setVisibility(View.GONE);
            tvQuantityWarning2.setVisibility(View.GONE);
            tvPasswordWarning.setVisibility(View.GONE);
            tvPasswordWarning2.setVisibility(View.VISIBLE);
            etxtPasswordConfirm.setFocusable(true);
            setInputEnabled(true);
            return;
        }
    }

    /**
     * Fetches the snac and pia rates; the result lands in exchangeRate through
     * createExchangeRateHandler.
     */
    private void requestExchangeRate() {
        if (progressDialog != null)
            progressDialog.show();

        WalletManager walletManager = new WalletManager();
        walletManager.getExchangeRate(createExchangeRateHandler(walletManager));
    }

    /**
     * isProgress chooses whether to show the loading dialog: resetForm passes true and
     * onCreateView passes false. The reply fills holdingSnac and holdingPia.
     */
    private void requestUserBlockInfo(boolean isProgress) {
        if (isProgress) {
            if (progressDialog != null)
                progressDialog.show();
        }

        ChatBadge userBlockReq = new ChatBadge();
        UserManager userManager = new UserManager();
        userBlockReq.setUserKey(userManager.getKey(getActivity()));
        userManager.getMyAccountBlock(userBlockReq, createUserBlockHandler(userManager));
    }

    /**
     * Parses the block-info reply. On success, the ChatAccounts stored under user_block_info gives
     * both balances. A missing entry keeps the previous values, and any exception is logged and
     * swallowed, so holdingSnac can stay null; the Apply listener then does nothing.
     */
    private HttpRequest.ResponseListener createUserBlockHandler(UserManager userManager) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null)
                    progressDialog.dismiss();

                try {
                    CmdParam cmdParam = userManager.getHttpRequest();
                    boolean isSuccess = cmdParam.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (isSuccess) {
                        ParamMap resultMap = cmdParam.getResult();
                        ChatAccounts chatAccounts = (ChatAccounts) resultMap.get("user_block_info");

                        if (chatAccounts != null) {
                            // Stored grouped with up to eight fraction digits, e.g. 1234567.5
                            // becomes "1,234,567.5" in a comma-grouping locale. Only the SNAC
                            // balance is shown on screen.
                            holdingSnac = new DecimalFormat("#,###.########").format(new java.math.BigDecimal(chatAccounts.getSnacBalance()));
                            holdingPia = new DecimalFormat("#,###.########").format(new java.math.BigDecimal(chatAccounts.getBalance()));
                            tvPossessionSnac.setText(getActivity().getString(R.string.my_wallet_exchange_possesion_snac, holdingSnac));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity().getApplicationContext(), TAG, e,"getMyAccountBlockHandler");
                }
            }
        };
    }

    /**
     * Reads both rates as strings under snac and pia. exchangeRate is assigned before the strings
     * are parsed as doubles, so a rate that fails to parse still leaves exchangeRate set while the
     * catch shows the rate error toast.
     */
    private HttpRequest.ResponseListener createExchangeRateHandler(WalletManager walletManager) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                try {
                    CmdParam cmdParam = walletManager.getRequest();
                    boolean isSuccess = cmdParam.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if(isSuccess) {
                        ParamMap resultParam = cmdParam.getResult();
                        String snacRate = (String)resultParam.get("snac");
                        String piaRate = (String)resultParam.get("pia");
                        exchangeRate = new ExchangeRate(snacRate, piaRate);
                        double snacToPiaRate = Double.valueOf(snacRate);
                        double piaToSnacRate = Double.valueOf(piaRate);

                        // The label shows whole numbers only, because the (int) cast drops the
                        // fraction; e.g. a rate of "3.7" is shown as 3. Calculations use
                        // exchangeRate, not these doubles.
                        tvCurrencyExchangeRate.setText(getActivity().getString(R.string.my_wallet_exchange_modified_currency_exchange_rate, String.valueOf((int)piaToSnacRate), String.valueOf((int)snacToPiaRate)));
                    }
                } catch (Exception e) {
                    AppUtils.showToast(getActivity(), getActivity().getString(R.string.my_wallet_exchange_get_rate_err_msg));
                    LogUtils.logConnectError(getActivity().getApplicationContext(), TAG, e, "getExchangeRateHandler");
                }
            }
        };
    }

    /**
     * Handles the reply to the exchange registration. On success, the SNAC balance is lowered
     * locally by the quantity without fetching it again. ExchangeResultActivity then opens with
     * the grouped quantity and expected amount, and with exchange_money_unit set to false.
     */
    private HttpRequest.ResponseListener createRegisterHandler(WalletManager walletManager, String quantity, String expectedAmount) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo(TAG, "## registerExchangeHandler");

                if (progressDialog != null)
                    progressDialog.dismiss();

                try {
                    CmdParam cmdParam = walletManager.getRequest();
                    boolean isSuccess = cmdParam.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, false);
                    if(isSuccess) {
                        // holdingSnac is a display string, so it is unformatted first; e.g.
                        // "5,000" minus 2500 gives 2500, which is stored and shown as "2,500".
                        BigDecimal beforeExchangeBigDec = new BigDecimal(stripThousandsSeparators(holdingSnac));
                        BigDecimal exchangeQuantityBigDec = new BigDecimal(quantity);
                        BigDecimal expectedAmountBigDec = new BigDecimal(expectedAmount);
                        BigDecimal afterExchangeBigDec = beforeExchangeBigDec.subtract(exchangeQuantityBigDec);
                        holdingSnac = new DecimalFormat("#,###.########").format(afterExchangeBigDec);
                        tvPossessionSnac.setText(getActivity().getString(R.string.my_wallet_exchange_possesion_snac, holdingSnac));

                        Intent intent = new Intent(getActivity(), ExchangeResultActivity.class);
                        intent.putExtra("exchange_money", new DecimalFormat("#,###.########").format(exchangeQuantityBigDec));
                        intent.putExtra("expected_amount_after_exchange_money", new DecimalFormat("#,###.########").format(expectedAmountBigDec));
                        intent.putExtra("exchange_money_unit", false);
                        // SINGLE_TOP reuses the result activity if it is already on top instead of
                        // stacking a second copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity().getApplicationContext(), TAG, e, "registerExchangeHandler");
                }
            }
        };
    }

    /**
     * When the password matches, the warnings clear and registration proceeds with the dialog
     * still showing; the register handler dismisses it. A mismatch shows the wrong-password
     * warning and dismisses the dialog. An exception only dismisses the dialog and logs.
     */
    private HttpRequest.ResponseListener createPasswordCheckHandler(InfoManager infoManager, String quantity, String expectedAmount, String confirmPassword, String fromCoinType, String toCoinType) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo(TAG, "## getCheckPasswordHandler");

                try {
                    boolean isSuccess = infoManager.getRequest().handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, false);
                    if(isSuccess) {
                        tvPasswordWarning.setVisibility(View.GONE);
                        tvPasswordWarning2.setVisibility(View.GONE);

                        registerExchange(quantity, expectedAmount, confirmPassword, fromCoinType, toCoinType);

                    } else {
                        AppUtils.showToast(getActivity().getApplicationContext(), getResources().getString(R.string.my_wallet_exchange_pass_not_match_warning_msg));
                        tvQuantityWarning1.setVisibility(View.GONE);
                        tvQuantityWarning2.setVisibility(View.GONE);
                        tvPasswordWarning.setVisibility(View.VISIBLE);
                        tvPasswordWarning2.setVisibility(View.GONE);

                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    LogUtils.logConnectError(getActivity().getApplicationContext(), TAG, e,"getCheckPasswordHandler");
                }
            }
        };
    }

    /**
     * Packs the request into an AccountInfo: the user key as id, the confirmation password as
     * name, the from coin as email, the to coin as status and the raw quantity as token.
     * expectedAmount is not sent; it only goes to the reply handler for the result screen.
     */
    private void registerExchange(String quantity, String expectedAmount, String confirmPassword, String fromCoinType, String toCoinType) {

        AccountInfo account = new AccountInfo();
        WalletManager walletManager = new WalletManager();
        UserManager userManager = new UserManager();

        account.setId(userManager.getKey(getActivity()));
        account.setName(confirmPassword);
        account.setEmail(fromCoinType);
        account.setStatus(toCoinType);
        account.setToken(quantity);
        walletManager.registerExchange(account, createRegisterHandler(walletManager, quantity, expectedAmount));
    }

    /**
     * Toggles both the custom field wrapper and its inner EditText. The Apply listener passes
     * false before the chain starts, and the failure paths pass true.
     */
    private void setInputEnabled(boolean _enabled) {
        etxtAmountOfExchange.setEnabled(_enabled);
        etxtAmountOfExchange.getEditText().setEnabled(_enabled);
    }


    private void setupInitialState() {
        tvPossessionSnac.setText(getActivity().getString(R.string.my_wallet_exchange_possesion_snac, getActivity().getString(R.string.common_num_zero)));
        tvExchangeQuantityPia.setText(getActivity().getString(R.string.common_num_zero));
        // The fee is fixed at 1000, the same value that formatAmountAfterFee subtracts.
        feeText = "-" + new DecimalFormat("#,###.##").format(new BigDecimal(String.valueOf(1000)));
        tvExchangeFeeSnac.setText(feeText);
        tvExchangeQuantityTotal.setText(getActivity().getString(R.string.common_num_zero));

        // The amount field starts at the zero string, and onAmountTextChanged treats that text
        // like an empty field.
        etxtAmountOfExchange.setNeedBigDecimal(true);
        etxtAmountOfExchange.setMaxLength(100);
        etxtAmountOfExchange.setEditTextChangeHandler(getActivity());
        etxtAmountOfExchange.getEditText().setHint(getActivity().getString(R.string.my_wallet_exchange_quantity_txt_box_hint));
        etxtAmountOfExchange.setEditTextIsFocusedHandler(getActivity());
        etxtAmountOfExchange.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        etxtAmountOfExchange.getEditText().setText(getActivity().getString(R.string.common_num_zero));

        // The result field only displays values written by updateExchangeAmounts and cannot be
        // edited or focused.
        etxtAmountOfAfterExchange.setFocusable(false);
        etxtAmountOfAfterExchange.getEditText().setEnabled(false);
        etxtAmountOfAfterExchange.getEditText().setFocusable(false);
        etxtAmountOfAfterExchange.getEditText().setText(getActivity().getString(R.string.common_num_zero));

        // Apply stays disabled until the agreement checkbox is ticked.
        btnApplyExchange.setEnabled(false);
        tvExchangeEnabled.setEnabled(false);
        tvNoticeContentsSnacToPia.setVisibility(View.VISIBLE);

        tvQuantityWarning2.setText(getActivity().getString(R.string.my_wallet_exchange_exceed_holding_amount_msg, getActivity().getString(R.string.my_wallet_exchange_snac)));
    }

    /**
     * Looks up the views in the inflated layout; tvAgreement and tvExchangeCategoryBottom are kept
     * only as locals.
     */
    private void bindViews(View view) {
        tvPossessionSnac = (TextView) view.findViewById(R.id.tv_possesion_snac);
        tvTotal = (TextView) view.findViewById(R.id.tv_total);
        tvQuantityWarning1 = (TextView) view.findViewById(R.id.tv_quantity_warning_msg1);
        tvQuantityWarning2 = (TextView) view.findViewById(R.id.tv_quantity_warning_msg2);
        tvFeeWarning = (TextView) view.findViewById(R.id.tv_fee_warning_msg);
        tvPasswordWarning = (TextView) view.findViewById(R.id.tv_password_warning_msg);
        tvPasswordWarning2 = (TextView) view.findViewById(R.id.tv_password_warning_msg2);
        TextView tvAgreement = (TextView) view.findViewById(R.id.tv_agreement);
        tvCurrencyExchangeRate = (TextView) view.findViewById(R.id.tv_currency_exchange_rate);
        chkAgreement = (CheckBox) view.findViewById(R.id.chk_agreement);

        scrollView = (ScrollView) view.findViewById(R.id.scrollview);

        tvExchangeQuantityPia = (TextView) view.findViewById(R.id.tv_exchange_quantity_pia);
        tvExchangeFeeSnac = (TextView) view.findViewById(R.id.tv_exchange_fee_snac);
        tvExchangeQuantityTotal = (TextView) view.findViewById(R.id.tv_exchange_quantity_total);

        etxtAmountOfExchange = (FPEditTextForExchange) view.findViewById(R.id.etxt_amount_of_exchange);

        linearBtnExchangeCategoryTop = (LinearLayout) view.findViewById(R.id.linear_btn_exchange_category_top);
        tvExchangeCategoryTop = (TextView) view.findViewById(R.id.tv_exchange_category_top);
        ivExchangeCategoryTop = (ImageView) view.findViewById(R.id.iv_exchange_category_top);
        frameHiddenSelectCoinCategoryTop = (FrameLayout) view.findViewById(R.id.frame_hidden_select_coin_category_top);
        linearBtnSelectPiaCategoryTop = (LinearLayout) view.findViewById(R.id.linear_btn_select_pia_category_top);
        linearBtnSelectSnacCategoryTop = (LinearLayout) view.findViewById(R.id.linear_btn_select_snac_category_top);

        etxtAmountOfAfterExchange = (FPEditTextForExchange) view.findViewById(R.id.etxt_amount_of_after_exchange);
        etxtPasswordConfirm = (FPEditTextForExchange) view.findViewById(R.id.etxt_password_confirm);

        linearBtnExchangeCategoryBottom = (LinearLayout) view.findViewById(R.id.linear_btn_exchange_category_bottom);
        TextView tvExchangeCategoryBottom = (TextView) view.findViewById(R.id.tv_exchange_category_bottom);
        ivExchangeCategoryBottom = (ImageView) view.findViewById(R.id.iv_exchange_category_bottom);
        frameHiddenSelectCoinCategoryBottom = (FrameLayout) view.findViewById(R.id.frame_hidden_select_coin_category_bottom);
        linearBtnSelectPiaCategoryBottom = (LinearLayout) view.findViewById(R.id.linear_btn_select_pia_category_bottom);
        linearBtnSelectSnacCategoryBottom = (LinearLayout) view.findViewById(R.id.linear_btn_select_snac_category_bottom);

        tvNoticeContentsSnacToPia = (TextView) view.findViewById(R.id.tv_notice_contents_snac_to_pia);

        btnApplyExchange = (FrameLayout) view.findViewById(R.id.btn_apply_exchange);

        tvExchangeEnabled = (TextView) view.findViewById(R.id.tv_exchange_enabled);
    }

    /**
     * Routes tvTotal and the category buttons to onClick, which acts only on tv_total. The
     * checkbox enables or disables Apply, and Apply runs its local checks before calling
     * requestExchange.
     */
    private void setupListeners() {
        tvTotal.setOnClickListener(this);
        linearBtnExchangeCategoryTop.setOnClickListener(this);
        linearBtnSelectPiaCategoryTop.setOnClickListener(this);
        linearBtnSelectSnacCategoryTop.setOnClickListener(this);

        linearBtnExchangeCategoryBottom.setOnClickListener(this);
        linearBtnSelectPiaCategoryBottom.setOnClickListener(this);
        linearBtnSelectSnacCategoryBottom.setOnClickListener(this);

        if (chkAgreement != null) {
            chkAgreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (chkAgreement.isChecked()) {
                        btnApplyExchange.setEnabled(true);
                        tvExchangeEnabled.setEnabled(true);
                    } else {
                        btnApplyExchange.setEnabled(false);
                        tvExchangeEnabled.setEnabled(false);
                    }
                }
            });
        }

        if (btnApplyExchange != null) {

            // The checks run in this order and stop at the first failure: a balance is loaded and
            // is not the private sign, a rate is loaded, no fee warning is showing (amount at
            // least 1001), the amount is above zero, and the amount is not above the SNAC balance.
            btnApplyExchange.setOnClickListener(new DebouncedClickListener() {

                @Override
                public void onSafeClick(View v) {

                    // A balance equal to the private-profile sign string is not a number, so the
                    // click is ignored.
                    if (holdingSnac == null || holdingSnac.equals(getActivity().getString(R.string.user_profile_private_sign)))
                        return;

                    if (exchangeRate == null || exchangeRate.getSnacToPia() == null) {
                        AppUtils.showToast(getActivity(), getActivity().getString(R.string.my_wallet_exchange_get_rate_err_msg));
                        return;
                    }

                    if (tvFeeWarning.getVisibility() == View.VISIBLE) {
                        AppUtils.showToast(getActivity(), getActivity().getString(R.string.my_wallet_exchange_quantity_warning_msg4));
                        return;
                    }

                    String quantity = etxtAmountOfExchange.getEditText().getText().toString();
                    BigDecimal zeroBigDec = BigDecimal.ZERO;
                    // an empty field is treated as zero so the warning below is shown
                    BigDecimal quantityBigDec = quantity.trim().isEmpty() ? zeroBigDec : new BigDecimal(quantity);
                    BigDecimal holdingSnacBigDec = new BigDecimal(stripThousandsSeparators(holdingSnac));

                    // compareTo below 1 means zero or less, so both 0 and -5 show the first
                    // quantity warning.
                    if(quantity.isEmpty() || quantity.trim().length() == 0 || quantityBigDec.compareTo(zeroBigDec) < 1) {
                        tvQuantityWarning1.setVisibility(View.VISIBLE);
                        tvQuantityWarning2.setVisibility(View.GONE);
                        tvPasswordWarning.setVisibility(View.GONE);
                        tvPasswordWarning2.setVisibility(View.GONE);
                        return;
                    }

                    // This check compares against holdingSnac whichever coin the top label names;
                    // requestExchange checks the selected coin again.
                    if (holdingSnacBigDec.compareTo(quantityBigDec) < 0) {
                        tvQuantityWarning1.setVisibility(View.GONE);
                        tvQuantityWarning2.setVisibility(View.VISIBLE);
                        tvPasswordWarning.setVisibility(View.GONE);
                        tvPasswordWarning2.setVisibility(View.GONE);
                        return;
                    }
					
                    tvQuantityWarning1.setVisibility(View.GONE);
                    tvQuantityWarning2.setVisibility(View.GONE);

                    // Input is locked here and unlocked again by the failure paths in
                    // requestExchange and submitExchange.
                    setInputEnabled(false);

                    // Any open coin dropdown is closed and its arrow icon is reset before the
                    // request starts.
                    frameHiddenSelectCoinCategoryTop.setVisibility(View.GONE);
                    frameHiddenSelectCoinCategoryBottom.setVisibility(View.GONE);
                    ivExchangeCategoryTop.setImageDrawable(getResources().getDrawable(R.drawable.ico_dropdown_shape_w_for_exchange));
                    ivExchangeCategoryBottom.setImageDrawable(getResources().getDrawable(R.drawable.ico_dropdown_shape_w_for_exchange));

                    // Dropping focusability clears focus so the keyboard can be hidden.
                    // setFocusableInTouchMode(true) then makes the field focusable again for later
                    // taps.
                    etxtAmountOfExchange.getEditText().setFocusable(false);
                    hideKeyboard();
                    etxtAmountOfExchange.getEditText().setFocusableInTouchMode(true);

                    String expectedAmount = etxtAmountOfAfterExchange.getEditText().getText().toString();
                    requestExchange(etxtAmountOfExchange.getEditText().getText().toString());
                }
            });
        }
    }

    /**
     * Hides the soft keyboard using the amount field's window token. It does nothing once that
     * field has been cleared.
     */
    private void hideKeyboard()
    {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (etxtAmountOfExchange != null)
            inputManager.hideSoftInputFromWindow(etxtAmountOfExchange.getEditText().getWindowToken(), 0);
    }

    private void readArguments() {
        Bundle args = getArguments();
    }

    @Override
    public void refresh2() {

    }

    /**
     * Only the total label is handled. It copies the whole-number part of the SNAC balance into
     * the amount field, e.g. "1,234.56" becomes "1234"; a missing balance gives the zero string.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_total) {
            String possessionSnac = holdingSnac == null ? getActivity().getString(R.string.common_num_zero) : stripThousandsSeparators(holdingSnac);
            int cutIndex = possessionSnac.indexOf(".");
            if (cutIndex != -1)
                possessionSnac = possessionSnac.substring(0, cutIndex);
            if (possessionSnac == null)
                possessionSnac = getActivity().getString(R.string.common_num_zero);
            etxtAmountOfExchange.getEditText().setText(possessionSnac);
        }
    }

    /**
     * Releases the dialog and the bound view references once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        progressDialog = null;

        tvPossessionSnac = null;
        tvTotal = null;
        tvQuantityWarning1 = null;
        tvQuantityWarning2 = null;
        tvFeeWarning = null;
        tvPasswordWarning = null;
        tvPasswordWarning2 = null;
        tvCurrencyExchangeRate = null;
        chkAgreement = null;
        etxtPasswordConfirm = null;

        scrollView = null;

        tvExchangeQuantityPia = null;
        tvExchangeFeeSnac = null;
        tvExchangeQuantityTotal = null;

        etxtAmountOfExchange = null;

        linearBtnExchangeCategoryTop = null;
        tvExchangeCategoryTop = null;
        ivExchangeCategoryTop = null;
        frameHiddenSelectCoinCategoryTop = null;
        linearBtnSelectPiaCategoryTop = null;
        linearBtnSelectSnacCategoryTop = null;

        etxtAmountOfAfterExchange = null;

        linearBtnExchangeCategoryBottom = null;
        ivExchangeCategoryBottom = null;
        frameHiddenSelectCoinCategoryBottom = null;
        linearBtnSelectPiaCategoryBottom = null;
        linearBtnSelectSnacCategoryBottom = null;

        tvNoticeContentsSnacToPia = null;

        btnApplyExchange = null;
        tvExchangeEnabled = null;
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadEnd() {

    }

    @Override
    public void onCountUpdated(int count) {

    }

    @Override
    public void onListEmpty() {

    }

    @Override
    public void onRoomSelected(int pos) {

    }

    /**
     * Divides with 34-digit DECIMAL128 precision, then passes the quotient through
     * AppUtils.truncateDecimal; e.g. 1500 divided by 3 gives 500. A zero rate makes divide throw
     * ArithmeticException.
     */
    private BigDecimal convertAmount(String amount, BigDecimal exchangeRate) {
        return AppUtils.truncateDecimal(new BigDecimal(amount).divide(exchangeRate, MathContext.DECIMAL128));
    }

    /**
     * Subtracts under DECIMAL128 and truncates the same way; e.g. 2500 minus 1000 gives 1500.
     */
    private BigDecimal subtractAmount(BigDecimal value, BigDecimal subValue) {
        return AppUtils.truncateDecimal(value.subtract(subValue, MathContext.DECIMAL128));
    }

    // at most eight digits are allowed after the decimal separator
    private boolean isValidDecimal(String input) {
        // The last comma takes priority over any dot as the decimal separator. The tail starting
        // at the separator, counting the separator, may be at most 9 characters: "1.12345678"
        // passes, but "1.123456789" has a 10-character tail and fails.
        int indexDot = input.lastIndexOf(".");
        int indexComma = input.lastIndexOf(",");

        if (indexComma > -1)
            indexDot = indexComma;
        else if (indexDot > -1)
            indexDot = indexDot;
        else
            indexDot = -1;

        if (indexDot > -1 && input.substring(indexDot, input.length()).length() > 9)
            return false;
        else
            return true;
    }

    /**
     * Turns a grouped display string into BigDecimal syntax. On a Vietnamese device, "1.234,5"
     * first drops the dots and then swaps the comma, giving "1234.5"; otherwise "1,234.5" simply
     * drops the commas.
     */
    private String stripThousandsSeparators(String number) {
        return AppUtils.isVietnamese(getActivity()) ? number.replace(".", "").replace(",", ".") : number.replaceAll(",", "");
    }

    /**
     * Only swaps commas for dots, e.g. "12,5" becomes "12.5"; no grouping is removed.
     */
    private String normalizeDecimalSeparator(String number) {
        return number.lastIndexOf(",") > -1 ? number.replace(",", ".") : number;
    }

    /**
     * Subtracts the 1000 fee, formats the result as a whole number rounding half-even, then
     * removes commas; e.g. "2500" gives "1500" and "500" gives "-500". Where the grouping mark is
     * a dot, the callers remove it for Vietnamese.
     */
    private String formatAmountAfterFee(String amount) {
        BigDecimal feeBigDec = new BigDecimal(1000);
        BigDecimal afterSubFeeBigDec = subtractAmount(new BigDecimal(amount), feeBigDec);
        return new DecimalFormat("#,###").format(afterSubFeeBigDec).replace(",", "");
    }

    /**
     * Cleans a few typed prefixes. A lone separator, or a separator followed by 0, becomes "0." or
     * "0,". A two-character string made of 0 and a digit loses the zero, e.g. "07" becomes "7";
     * longer strings such as "007" are left as typed.
     */
    private String normalizeLeadingZero(String text) {
        int indexDot = text.lastIndexOf(".");
        int indexComma = text.lastIndexOf(",");

        if (indexComma > -1) {
            if (text.equals(",") || text.equals(",0"))
                text = "0,";
        } else if (indexDot > -1) {
            if (text.equals(".") || text.equals(".0"))
                text = "0.";
        }

        switch (text) {
            case "00":
                text = "0";
                break;
            case "01":
                text = "1";
                break;
            case "02":
                text = "2";
                break;
            case "03":
                text = "3";
                break;
            case "04":
                text = "4";
                break;
            case "05":
                text = "5";
                break;
            case "06":
                text = "6";
                break;
            case "07":
                text = "7";
                break;
            case "08":
                text = "8";
                break;
            case "09":
                text = "9";
                break;
        }

        return text;
    }

    /**
     * Refreshes the fee warning and the result fields for one amount. The warning shows below
     * 1001; e.g. an amount of 1000 leaves nothing after the fee. The amount label shows the amount
     * as a grouped whole number, or the raw text if it does not parse, as with a comma separator.
     */
    private void updateExchangeAmounts(String amount) {
        try {
            BigDecimal amountBigDec = new BigDecimal(amount);
            BigDecimal minBigDec = new BigDecimal(1001);

            if (minBigDec.compareTo(amountBigDec) > 0)
                tvFeeWarning.setVisibility(View.VISIBLE);
            else
                tvFeeWarning.setVisibility(View.GONE);

            String exchangedPia = new DecimalFormat("#,###").format(amountBigDec);
            tvExchangeQuantityPia.setText(exchangedPia);
        } catch (NumberFormatException e) {
            tvExchangeQuantityPia.setText(amount);
        }

        // The fee is removed from the comma-normalized amount. A string that still fails to parse
        // throws NumberFormatException up to onAmountTextChanged, which swallows it.
        String afterSubFee = formatAmountAfterFee(normalizeDecimalSeparator(amount));
        if (AppUtils.isVietnamese(getActivity()))
            afterSubFee = afterSubFee.replace(".", "");

        tvExchangeFeeSnac.setText(feeText);
        // Without a rate, the result fields keep their previous values.
        if (exchangeRate == null || exchangeRate.getPiaToSnac() == null)
            return;
        BigDecimal exchangeRateBigDec = convertAmount(afterSubFee, exchangeRate.getPiaToSnac());
        String afterExchange = new DecimalFormat("#,###.########").format(exchangeRateBigDec);
        // A negative quotient, which comes from amounts under 1000, is shown as zero. For example,
        // 2500 at rate 3 shows 500, but 500 gives -500 / 3 and shows 0.
        if (afterExchange.contains("-")) {
            etxtAmountOfAfterExchange.getEditText().setText(getActivity().getString(R.string.common_num_zero));
            tvExchangeQuantityTotal.setText(getActivity().getString(R.string.common_num_zero));
        } else {
            etxtAmountOfAfterExchange.getEditText().setText(afterExchange);
            tvExchangeQuantityTotal.setText(afterExchange);
        }
    }

    /**
     * Recomputes the form from the amount field's current text. Empty text or the zero string
     * resets the result fields and shows the fee warning.
     */
    public void onAmountTextChanged() {
        try {
            synchronized (this) {
                String amount = etxtAmountOfExchange.getEditText().getText().toString();

                if(	amount == null ||
                        etxtAmountOfAfterExchange == null ||
                        tvExchangeQuantityPia == null ||
                        tvExchangeFeeSnac == null ||
                        tvExchangeQuantityTotal == null )
                    return;

                if (amount.length() == 0 || amount.equals(getActivity().getString(R.string.common_num_zero))) {
                    etxtAmountOfAfterExchange.getEditText().setText(getActivity().getString(R.string.common_num_zero));
                    tvExchangeQuantityPia.setText(getActivity().getString(R.string.common_num_zero));
                    tvExchangeFeeSnac.setText(feeText);
                    tvExchangeQuantityTotal.setText(getActivity().getString(R.string.common_num_zero));
                    tvFeeWarning.setVisibility(View.VISIBLE);
                } else {
                    // Text equal to lastInput was already accepted, so it is only recalculated.
                    // This keeps the setText further down from rewriting the same value again.
                    if (amount != null && lastInput != null && amount.equals(lastInput)) {
                        updateExchangeAmounts(amount);
                        return;
                    }

                    // An entry with too many fraction digits is undone by restoring lastInput, and
                    // a toast explains the limit.
                    if (!isValidDecimal(amount)) {
                        etxtAmountOfExchange.getEditText().setText(lastInput);
                        AppUtils.showToast(getActivity().getApplicationContext(), getResources().getString(R.string.remittance_input_to_send_pia_dot_err_msg));
                        return;
                    }

                    // The cleaned text becomes lastInput before it is written back, so the check
                    // above treats it as already accepted.
                    String lastText = normalizeLeadingZero(amount);
                    lastInput = lastText;
                    etxtAmountOfExchange.getEditText().setText(lastText);
                    updateExchangeAmounts(lastText);
                }
            }

        } catch (NumberFormatException e) {

        }
    }

    /**
     * Returns the form to its starting state: zero amounts, an empty password, the agreement
     * unticked so Apply is disabled, and the view scrolled to the top. It then reloads balances
     * with the loading dialog showing.
     */
    public void resetForm() {
        etxtAmountOfExchange.setText(getActivity().getString(R.string.common_num_zero));
        etxtAmountOfAfterExchange.setText(getActivity().getString(R.string.common_num_zero));
        etxtPasswordConfirm.setText("");
        etxtPasswordConfirm.getEditText().clearFocus();
        tvExchangeQuantityPia.setText(getActivity().getString(R.string.common_num_zero));
        tvExchangeFeeSnac.setText(feeText);
        tvExchangeQuantityTotal.setText(getActivity().getString(R.string.common_num_zero));
        chkAgreement.setChecked(false);
        btnApplyExchange.setEnabled(false);
        tvExchangeEnabled.setEnabled(false);
        scrollView.fullScroll(View.FOCUS_UP);
        requestUserBlockInfo(true);
    }
}
