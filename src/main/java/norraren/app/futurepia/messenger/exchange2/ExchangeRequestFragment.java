/*
 * Lets the user exchange PIA for SNAC: it shows a converted preview at a server-supplied rate
 * minus a fixed 1000 fee, then validates, checks the password on the server and registers the
 * exchange. onCreate fetches the rate, and onCreateView binds the views, fills defaults, wires
 * listeners and fetches the balance. Typing goes through onAmountInputChanged, which cleans the
 * text and refreshes the preview. The apply button runs checkExchangeAmount, then
 * verifyPasswordAndExchange, the password handler, registerExchange, and finally the register
 * handler, which updates the balance locally and opens ExchangeResultActivity. The shared state is
 * exchangeRate, possessionPia, lastAmountInput and loadingDialog.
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
import android.widget.EditText;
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
import norraren.app.futurepia.messenger.network.CmdParam.ResultTiming;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.password.body.PasswordCheckRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatAccounts;
import norraren.app.futurepia.messenger.api.request.ChatBadge;
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.dto.AccountInfo;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.view.FPEditTextForExchange;

public class ExchangeRequestFragment extends Fragment implements View.OnClickListener, Refreshable {
    /**
     * Log tag for every LogUtils call in this fragment.
     */
    private static String TAG = "ExchangeRequestFragment";

    private View rootView = null;
    private LoadingDialog loadingDialog = null;

    /**
     * Formatted SNAC balance, set from the account block response.
     */
    private String possessionSnac;
    /**
     * Balance as a grouped display string in the default locale's format, such as "12,345.5". It
     * is null until the account block arrives, and while null the apply button does nothing.
     * removeGroupingSeparator must turn it back into plain BigDecimal syntax before any
     * comparison.
     */
    private String possessionPia = null;
    /**
     * Last amount text that passed the decimal-place check, after leading-zero cleanup. It is
     * written back into the field when a later input has too many decimals. When the new text
     * equals it, only the preview is refreshed.
     */
    private String lastAmountInput = null;

    private TextView tvPossessionPia = null;
    private TextView tvTotal = null;
    private TextView tvQuantityWarningMsg1 = null;
    private TextView tvQuantityWarningMsg2 = null;
    private TextView tvFeeWarningMsg = null;
    private TextView tvPasswordWarningMsg = null;
    private TextView tvPasswordWarningMsg2 = null;
    private TextView tvCurrencyExchangeRate = null;

    private CheckBox chkAgreement = null;
    private FPEditTextForExchange etxtPasswordConfirm = null;
    private ScrollView scrollView = null;

    private TextView tvExchangeQuantityPia = null;
    private TextView tvAmountOfAfterExchange = null;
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
    private TextView tvNoticeContentsPiaToSnac = null;
    private TextView tvNoticeContentsSnacToPia = null;

    private FrameLayout btnApplyExchange = null;
    private TextView tvExchangeEnabled = null;

    /**
     * Null until the rate response is parsed. The apply button refuses to proceed while this or
     * its SNAC-to-PIA value is null, and the preview skips the conversion step while it is null.
     */
    private ExchangeRate exchangeRate = null;
    /**
     * Built once in initDefaultViews from 1000 with the "#,###.##" pattern, giving "-1,000" under
     * an English default locale. It is used to reset the fee and total labels.
     */
    private String defaultFeeText = null;


    /**
     * exchangeAmountPia is the normalized field text, so it must be plain BigDecimal syntax. The
     * minimum applies to the converted amount, not the input. At a rate of 3000, an input of 5
     * gives 15000, which passes, and 15000 - 1000 fee = 14000 is sent as the result amount.
     */
    private void checkExchangeAmount(String exchangeAmountPia) {
        // The top category label decides the direction; it is compared with the SNAC enum name.
        String sourceCoinType = tvExchangeCategoryTop.getText().toString();
        BigDecimal MINIMUM_AMOUNT_OF_EXCHANGE = new BigDecimal(10000);
        BigDecimal EXCHANGE_FEE = new BigDecimal(1000);

        // The rate is known to be non-null here because the apply button checks it first. A string
        // that is not plain decimal syntax would throw NumberFormatException from
        // calcExchangeAmount.
        BigDecimal exchangeAmountSnac = calcExchangeAmount(exchangeAmountPia, exchangeRate.getPiaToSnac());

        // Below the minimum, only the fee warning is shown and the amount field is re-enabled,
        // since the apply button disabled it before calling here.
        if (exchangeAmountSnac.compareTo(MINIMUM_AMOUNT_OF_EXCHANGE) < 0) {
            tvQuantityWarningMsg1.setVisibility(View.GONE);
            tvQuantityWarningMsg2.setVisibility(View.GONE);
            tvFeeWarningMsg.setVisibility(View.VISIBLE);
            tvPasswordWarningMsg.setVisibility(View.GONE);
            tvPasswordWarningMsg2.setVisibility(View.GONE);
            setInputEnabled(true);
            return;
        }

        tvFeeWarningMsg.setVisibility(View.GONE);


        BigDecimal exchangeAmountAfterFee = subtractAmount(exchangeAmountSnac, EXCHANGE_FEE);

        if (exchangeAmountAfterFee == null)
            return;

        // Only a PIA source goes on to the balance and password steps.
        if (sourceCoinType.equals(FeedTypes.CoinType.SNAC.name()))
            return;

        // compareTo != -1 means the balance is at least the input amount, compared in PIA units.
        // For example, a balance of "12,000.5" becomes 12000.5, and against an input of 5000 the
        // result is 1, so the check passes.
        boolean isValidExchangeAmount = new BigDecimal(removeGroupingSeparator(possessionPia)).compareTo(new BigDecimal(exchangeAmountPia)) != -1;

        if (isValidExchangeAmount) {
            String fromCoin;
            String toCoin;
            String resultAmount;

            if (sourceCoinType.equals(FeedTypes.CoinType.SNAC.name())) {
                // The after-fee converted amount is passed on as the expected result, in plain
                // BigDecimal toString form.
                resultAmount = exchangeAmountAfterFee.toString();
                fromCoin = getString(R.string.my_wallet_exchange_snac);
                toCoin = getString(R.string.my_wallet_exchange_pia);
            } else {
                resultAmount = exchangeAmountAfterFee.toString();
                fromCoin = getString(R.string.my_wallet_exchange_pia);
                toCoin = getString(R.string.my_wallet_exchange_snac);
            }

            verifyPasswordAndExchange(exchangeAmountPia, resultAmount, fromCoin, toCoin);
        } else {
            // When the balance is too small, a toast is shown and the field is unlocked so the
            // amount can be corrected.
            AppUtils.showToast(getActivity().getApplicationContext(), getResources().getString(R.string.my_wallet_exchange_not_enough_holding_pia_err_msg));
            setInputEnabled(true);
        }
    }

    /**
     * Uses the last comma if there is one, otherwise the last dot. The substring starts at the
     * separator itself, so a length limit of 9 allows 8 fraction digits. For example, "1.12345678"
     * leaves ".12345678" (length 9) and passes, while "1.123456789" leaves length 10 and fails.
     * Text with no separator always passes. A comma wins even when a dot comes later, so "1.000,5"
     * is measured from the comma.
     */
    private boolean isDecimalPlacesValid(String input) {
        int dotIndex = input.lastIndexOf(".");
        int commaIndex = input.lastIndexOf(",");
        int separatorIndex = commaIndex > -1 ? commaIndex : (dotIndex > -1 ? dotIndex : -1);
        return separatorIndex <= -1 || input.substring(separatorIndex, input.length()).length() <= 9;
    }

    /**
     * An empty trimmed password shows the second password warning and stops. Otherwise the loading
     * dialog is shown and the password is sent with the stored user key. The response handler
     * receives every value it needs to continue into registerExchange.
     */
    private void verifyPasswordAndExchange(String exchangeAmountPia, String resultAmount, String fromCoin, String toCoin) {
        String password = etxtPasswordConfirm.getText().toString().trim();

        if (password == null || password.isEmpty()) {
            AppUtils.showToast(getActivity().getApplicationContext(), getResources().getString(R.string.password_change_pw_empty));
            tvQuantityWarningMsg1.setVisibility(View.GONE);
            tvQuantityWarningMsg2.setVisibility(View.GONE);
            tvFeeWarningMsg.setVisibility(View.GONE);
            tvPasswordWarningMsg.setVisibility(View.GONE);
            tvPasswordWarningMsg2.setVisibility(View.VISIBLE);
            etxtPasswordConfirm.setFocusable(true);
            setInputEnabled(true);
            return;
        }

        if (loadingDialog != null)
            loadingDialog.show();

        // The field is unlocked as soon as the request is sent, not when the response arrives.
        setInputEnabled(true);
        UserManager userManager = new UserManager();
        PasswordCheckRequest passwordCheckRequest = new PasswordCheckRequest();
        passwordCheckRequest.setUserId(userManager.getKey(getActivity()));
        passwordCheckRequest.setPassword(password);
        InfoManager infoManager = new InfoManager();
        infoManager.checkPassword(passwordCheckRequest, createPasswordCheckHandler(infoManager, exchangeAmountPia, resultAmount, password, fromCoin, toCoin));
    }

    /**
     * If any comma is present, every comma becomes a dot, so "12,5" becomes "12.5"; text without a
     * comma is returned unchanged.
     */
    private String normalizeDecimalSeparator(String value) {
        int commaIndex = value.lastIndexOf(",");
        return commaIndex > -1 ? value.replace(",", ".") : value;
    }

    /**
     * Reverses the grouped display format of possessionPia. Outside Vietnamese, commas are
     * grouping marks and are dropped, so "12,345.67" becomes "12345.67".
     */
    private String removeGroupingSeparator(String value) {
        if (AppUtils.isVietnamese(getActivity())) { // 100.000,57 -> 100000.57
            value = value.replace(".", "");
            return value.replace(",", ".");
        } else
            return value.replaceAll(",","");
    }

    /**
     * Multiplies with MathContext.DECIMAL128 (34 significant digits, HALF_EVEN), then passes the
     * product through AppUtils.truncateDecimal. For example, "4" at a rate of 3000 gives 12000.
     * Text that is not plain decimal syntax throws NumberFormatException.
     */
    private BigDecimal calcExchangeAmount(String exchangeAmount, BigDecimal exchangeRate) {
        BigDecimal result = new BigDecimal(exchangeAmount).multiply(exchangeRate, MathContext.DECIMAL128);
        result = AppUtils.truncateDecimal(result);
        return result;
    }

    /**
     * Uses the same DECIMAL128 precision and truncation as calcExchangeAmount. The result can be
     * negative; for example, 500 minus the 1000 fee gives -500.
     */
    private BigDecimal subtractAmount(BigDecimal amount, BigDecimal subtractAmount) {
        BigDecimal result = amount.subtract(subtractAmount, MathContext.DECIMAL128);
        result = AppUtils.truncateDecimal(result);
        return result;
    }

    private void readArguments() {
        Bundle args = getArguments();
    }

    /**
     * On success, the password warnings are cleared and the flow chains into registerExchange with
     * the loading dialog still open; the register handler dismisses it. On a failed check, the
     * first password warning is shown and the dialog closes. Any exception also closes the dialog
     * and is logged. The exchangeAmountSnac parameter here receives the after-fee amount.
     */
    private HttpRequest.ResponseListener createPasswordCheckHandler(InfoManager infoManager, String exchangeAmountPia, String exchangeAmountSnac, String password, String fromCoin, String toCoin) {
        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo(TAG, "## getCheckPasswordHandler");
                try {
                    if (infoManager.getRequest().handleResponse(getActivity(), response, ResultTiming.WHEN_SUCESS, false)) {
                        tvPasswordWarningMsg.setVisibility(View.GONE);
                        tvPasswordWarningMsg2.setVisibility(View.GONE);
                        registerExchange(exchangeAmountPia, exchangeAmountSnac, password, fromCoin, toCoin);
                    } else {
                        tvQuantityWarningMsg1.setVisibility(View.GONE);
                        tvQuantityWarningMsg2.setVisibility(View.GONE);
                        tvFeeWarningMsg.setVisibility(View.GONE);
                        tvPasswordWarningMsg.setVisibility(View.VISIBLE);
                        tvPasswordWarningMsg2.setVisibility(View.GONE);
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    LogUtils.logConnectError(getActivity().getApplicationContext(), TAG, e, "getCheckPasswordHandler");
                }
            }
        };
    }

    /**
     * Runs from onCreate, before onCreateView has created loadingDialog, so on first creation the
     * null check skips showing any dialog.
     */
    private void loadExchangeRate() {
        if (loadingDialog != null)
            loadingDialog.show();

        WalletManager walletManager = new WalletManager();
        walletManager.getExchangeRate(createExchangeRateHandler(walletManager));
    }

    /**
     * Reads the "snac" and "pia" strings from the result and builds exchangeRate from them. The
     * label then shows both values cut to int by the cast, so "3000.7" is shown as 3000, with the
     * pia value passed before the snac value. exchangeRate is assigned before the doubles are
     * parsed, so a parse failure still keeps the rate. Any exception shows the rate error toast.
     */
    private HttpRequest.ResponseListener createExchangeRateHandler(WalletManager walletManager) {
        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();


                try {
                    CmdParam cmdParam = walletManager.getRequest();
                    if (cmdParam.handleResponse(getActivity(), response, ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap result = cmdParam.getResult();
                        String snacRate = (String) result.get("snac");
                        String piaRate = (String) result.get("pia");
                        exchangeRate = new ExchangeRate(snacRate, piaRate);

                        double snac = Double.valueOf(snacRate);
                        double pia = Double.valueOf(piaRate);

                        tvCurrencyExchangeRate.setText(getString(R.string.my_wallet_currency_exchange_rate, String.valueOf((int) pia), String.valueOf((int) snac)));
                    }

                } catch (Exception e) {
                    AppUtils.showToast(getActivity(), getString(R.string.my_wallet_exchange_get_rate_err_msg));
                    LogUtils.logConnectError(getActivity().getApplicationContext(), TAG, e, "getExchangeRateHandler");
                }
            }
        };
    }

    /**
     * isProgress is true from resetForm and false on first view creation. The request carries the
     * stored user key in a ChatBadge.
     */
    private void loadMyAccountBlock(boolean isProgress) {
        if (isProgress && loadingDialog != null)
            loadingDialog.show();

        ChatBadge chatRoomId = new ChatBadge();
        UserManager userManager = new UserManager();

        chatRoomId.setUserKey(userManager.getKey(getActivity()));
        userManager.getMyAccountBlock(chatRoomId, createMyAccountBlockHandler(userManager));
    }

    /**
     * Closes the dialog, then reads "user_block_info" as ChatAccounts. If that block is null,
     * possessionPia keeps its old value, which is still null after the first load.
     */
    private HttpRequest.ResponseListener createMyAccountBlockHandler(UserManager userManager) {
        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();


                try {
                    CmdParam cmdParam = userManager.getHttpRequest();
                    if (cmdParam.handleResponse(getActivity(), response, ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap result = cmdParam.getResult();

                        ChatAccounts accountBlock = (ChatAccounts) result.get("user_block_info");

                        if (accountBlock != null) {
                            // "#,###.########" groups thousands and keeps up to 8 fraction digits,
                            // so 12345.5 becomes "12,345.5". DecimalFormat uses the default
                            // locale's symbols, which removeGroupingSeparator later has to undo.
                            possessionSnac = new DecimalFormat("#,###.########").format(new java.math.BigDecimal(accountBlock.getSnacBalance()));
                            possessionPia = new DecimalFormat("#,###.########").format(new java.math.BigDecimal(accountBlock.getBalance()));
                            tvPossessionPia.setText(getActivity().getString(R.string.my_wallet_exchange_possesion_pia, possessionPia));
                        }
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity().getApplicationContext(), TAG, e, "getMyAccountBlockHandler");
                }
            }
        };
    }


    /**
     * Uses the amount field's window token; this does nothing if that field has already been
     * cleared.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (etxtAmountOfExchange != null) {
            imm.hideSoftInputFromWindow(etxtAmountOfExchange.getEditText().getWindowToken(), 0);
        }
    }

    /**
     * Must run before initDefaultViews and setClickListeners, because both dereference the fields
     * assigned here.
     */
    private void bindViews(View view) {
        tvPossessionPia = view.findViewById(R.id.tv_possesion_pia);
        tvTotal = view.findViewById(R.id.tv_total);
        tvQuantityWarningMsg1 = view.findViewById(R.id.tv_quantity_warning_msg1);
        tvQuantityWarningMsg2 = view.findViewById(R.id.tv_quantity_warning_msg2);
        tvFeeWarningMsg = view.findViewById(R.id.tv_fee_warning_msg);
        tvPasswordWarningMsg = view.findViewById(R.id.tv_password_warning_msg);
        tvPasswordWarningMsg2 = view.findViewById(R.id.tv_password_warning_msg2);
        TextView tvAgreement = view.findViewById(R.id.tv_agreement);
        tvCurrencyExchangeRate = view.findViewById(R.id.tv_currency_exchange_rate);
        chkAgreement = view.findViewById(R.id.chk_agreement);

        scrollView = view.findViewById(R.id.scrollview);
        tvExchangeQuantityPia = view.findViewById(R.id.tv_exchange_quantity_pia);
        tvAmountOfAfterExchange = view.findViewById(R.id.tv_amount_of_after_exchange);
        tvExchangeFeeSnac = view.findViewById(R.id.tv_exchange_fee_snac);
        tvExchangeQuantityTotal = view.findViewById(R.id.tv_exchange_quantity_total);

        etxtAmountOfExchange = view.findViewById(R.id.etxt_amount_of_exchange);
        linearBtnExchangeCategoryTop = view.findViewById(R.id.linear_btn_exchange_category_top);
        tvExchangeCategoryTop = view.findViewById(R.id.tv_exchange_category_top);
        ivExchangeCategoryTop = view.findViewById(R.id.iv_exchange_category_top);
        frameHiddenSelectCoinCategoryTop = view.findViewById(R.id.frame_hidden_select_coin_category_top);
        linearBtnSelectPiaCategoryTop = view.findViewById(R.id.linear_btn_select_pia_category_top);
        linearBtnSelectSnacCategoryTop = view.findViewById(R.id.linear_btn_select_snac_category_top);
        etxtAmountOfAfterExchange = view.findViewById(R.id.etxt_amount_of_after_exchange);

        etxtPasswordConfirm = view.findViewById(R.id.etxt_password_confirm);
        linearBtnExchangeCategoryBottom = view.findViewById(R.id.linear_btn_exchange_category_bottom);

        TextView tvExchangeCategoryBottom = view.findViewById(R.id.tv_exchange_category_bottom);
        ivExchangeCategoryBottom = view.findViewById(R.id.iv_exchange_category_bottom);
        frameHiddenSelectCoinCategoryBottom = view.findViewById(R.id.frame_hidden_select_coin_category_bottom);
        linearBtnSelectPiaCategoryBottom = view.findViewById(R.id.linear_btn_select_pia_category_bottom);
        linearBtnSelectSnacCategoryBottom = view.findViewById(R.id.linear_btn_select_snac_category_bottom);
        tvNoticeContentsPiaToSnac = view.findViewById(R.id.tv_notice_contents_pia_to_snac);
        tvNoticeContentsSnacToPia = view.findViewById(R.id.tv_notice_contents_snac_to_pia);

        btnApplyExchange = view.findViewById(R.id.btn_apply_exchange);
        tvExchangeEnabled = view.findViewById(R.id.tv_exchange_enabled);
    }

    /**
     * First shows the input in the quantity label with "#,###", which has no fraction digits and
     * rounds HALF_EVEN, so "1234.56" becomes "1,235". Input that fails to parse, such as "12,5",
     * is shown raw. If the rate is known, the input is then converted, the after-exchange field
     * and label are filled, and the total becomes the converted amount minus 1000. For example,
     * "4" at 3000 shows 12,000 and a total of 11,000. A conversion failure throws to the caller.
     */
    private void updateExchangeAmountViews(String amountStr) {
        try {
            BigDecimal exchangedAmount = new BigDecimal(amountStr);
            DecimalFormat df = new DecimalFormat("#,###");
            String formattedAmount = df.format(exchangedAmount);
            tvExchangeQuantityPia.setText(formattedAmount);
        } catch (NumberFormatException e) {
            tvExchangeQuantityPia.setText(amountStr);
        }

        if (exchangeRate == null)
            return;

        BigDecimal exchangedAmount = calcExchangeAmount(normalizeDecimalSeparator(amountStr), exchangeRate.getPiaToSnac());
        DecimalFormat df = new DecimalFormat("#,###");
        String formattedAmount = df.format(exchangedAmount);

        EditText etxtAmountOfAfterExchange = this.etxtAmountOfAfterExchange.getEditText();
        etxtAmountOfAfterExchange.setText(formattedAmount);
        tvAmountOfAfterExchange.setText(formattedAmount);

        BigDecimal exchangedFeeAmount = new BigDecimal(1000);
        // The fee label is reset to the fixed default text; the fee is not recomputed.
        tvExchangeFeeSnac.setText(defaultFeeText);

        BigDecimal exchangedTotalAmount = subtractAmount(exchangedAmount, exchangedFeeAmount);
        DecimalFormat exchangedTotal = new DecimalFormat("#,###");
        String exchangedAmountTotal = exchangedTotal.format(exchangedTotalAmount);
        tvExchangeQuantityTotal.setText(exchangedAmountTotal);
    }

    /**
     * The arguments bundle is empty; it only makes getArguments non-null.
     */
    public static ExchangeRequestFragment newInstance() {
        Bundle args = new Bundle();
        ExchangeRequestFragment fragment = new ExchangeRequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the exchange request from AccountInfo: the id holds the user key, the name holds the
     * password, the email holds the from label, the status holds the to label, and the token holds
     * the raw input amount. The handler keeps both amounts for the result screen.
     */
    private void registerExchange(String exchangeAmountPia, String exchangeAmountSnac, String password, String fromCoin, String toCoin) {
        AccountInfo accountInfo = new AccountInfo();
        WalletManager walletManager = new WalletManager();
        UserManager userManager = new UserManager();
        accountInfo.setId(userManager.getKey(getActivity()));
        accountInfo.setName(password);
        accountInfo.setEmail(fromCoin);
        accountInfo.setStatus(toCoin);
        accountInfo.setToken(exchangeAmountPia);

        walletManager.registerExchange(accountInfo, createRegisterExchangeHandler(walletManager, exchangeAmountPia, exchangeAmountSnac));
    }

    /**
     * On success, the new balance is computed locally instead of being fetched again. The
     * formatted input and after-fee amounts are then passed to ExchangeResultActivity with
     * FLAG_ACTIVITY_SINGLE_TOP. Exceptions are only logged, and the dialog has already been closed
     * at the top.
     */
    private HttpRequest.ResponseListener createRegisterExchangeHandler(WalletManager walletManager, String exchangeAmountPia, String exchangeAmountSnac) {
        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo(TAG, "## registerExchangeHandler");
                if (loadingDialog != null)
                    loadingDialog.dismiss();


                try {
                    CmdParam cmdParam = walletManager.getRequest();
                    if (cmdParam.handleResponse(getActivity(), response, ResultTiming.WHEN_SUCESS, false)) {
                        BigDecimal possession = new BigDecimal(removeGroupingSeparator(possessionPia));
                        BigDecimal exchangeAmount = new BigDecimal(exchangeAmountPia);
                        BigDecimal exchangedAmount = new BigDecimal(exchangeAmountSnac);
                        int decimal = 8;
                        // The precision of 8 counts significant digits, not decimal places. The
                        // subtraction is rounded DOWN to 8 leading digits.
                        MathContext mc = new MathContext(decimal, RoundingMode.DOWN);
                        BigDecimal resultPossession = possession.subtract(exchangeAmount, mc);

                        DecimalFormat df = new DecimalFormat("#,###.########");
                        // possessionPia is rewritten in the same grouped format as the account
                        // block, so removeGroupingSeparator still applies to it.
                        possessionPia = df.format(resultPossession);
                        tvPossessionPia.setText(getActivity().getString(R.string.my_wallet_exchange_possesion_pia, possessionPia));

                        Intent intent = new Intent(getActivity(), ExchangeResultActivity.class);
                        df = new DecimalFormat("#,###.########");
                        intent.putExtra("exchange_money", df.format(exchangeAmount));
                        intent.putExtra("expected_amount_after_exchange_money", df.format(exchangedAmount));
                        intent.putExtra("exchange_money_unit", true);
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
     * "," and ",0" become "0,", and "." and ".0" become "0."; comma forms are checked first, so
     * the dot rules apply only when there is no comma. Two-character strings "00" to "09" lose the
     * leading zero, so "07" becomes "7". Longer strings such as "007" are left as they are.
     */
    private String normalizeLeadingZero(String amountStr) {
        int dotIndex = amountStr.lastIndexOf(".");
        int commaIndex = amountStr.lastIndexOf(",");

        if (commaIndex > -1) {
            if (amountStr.equals(",") || amountStr.equals(",0")) {
                amountStr = "0,";
            }
        } else if (dotIndex > -1) {
            if (amountStr.equals(".") || amountStr.equals(".0")) {
                amountStr = "0.";
            }
        }

        switch (amountStr) {
            case "00": return "0";
            case "01": return "1";
            case "02": return "2";
            case "03": return "3";
            case "04": return "4";
            case "05": return "5";
            case "06": return "6";
            case "07": return "7";
            case "08": return "8";
            case "09": return "9";
            default: return amountStr;
        }
    }

    /**
     * Sets both the wrapper and its inner EditText. The apply button disables the field, and each
     * error path re-enables it.
     */
    private void setInputEnabled(boolean isFocus) {
        etxtAmountOfExchange.setEnabled(isFocus);
        etxtAmountOfExchange.getEditText().setEnabled(isFocus);
    }

    /**
     * Before any input, the total label shows the same "-1,000" as the fee, that is 0 minus 1000.
     * The amount field is set to BigDecimal mode with a 100-character limit and Done as its IME
     * action. The result field can be neither focused nor edited. The apply button stays disabled
     * until the agreement box is checked.
     */
    private void initDefaultViews() {
        tvPossessionPia.setText(getString(R.string.my_wallet_exchange_possesion_pia, getString(R.string.common_num_zero)));

        tvExchangeQuantityPia.setText(getString(R.string.common_num_zero));
        tvAmountOfAfterExchange.setText(getString(R.string.common_num_zero));

        BigDecimal exchangedFeeAmount = new BigDecimal(1000);
        DecimalFormat df = new DecimalFormat("#,###.##");
        String exchangedAmountFee = "-" + df.format(exchangedFeeAmount);
        defaultFeeText = exchangedAmountFee;
        tvExchangeFeeSnac.setText(exchangedAmountFee);
        tvExchangeQuantityTotal.setText(exchangedAmountFee);

        etxtAmountOfExchange.setNeedBigDecimal(true);
        etxtAmountOfExchange.setMaxLength(100);
        etxtAmountOfExchange.setEditTextChangeHandler(getActivity());
        etxtAmountOfExchange.getEditText().setHint(getString(R.string.my_wallet_exchange_quantity_txt_box_hint));
        etxtAmountOfExchange.setEditTextIsFocusedHandler(getActivity());

        etxtAmountOfExchange.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        etxtAmountOfExchange.getEditText().setText(getString(R.string.common_num_zero));
        etxtAmountOfAfterExchange.setFocusable(false);
        etxtAmountOfAfterExchange.getEditText().setEnabled(false);
        etxtAmountOfAfterExchange.getEditText().setFocusable(false);
        etxtAmountOfAfterExchange.getEditText().setText(getString(R.string.common_num_zero));

        btnApplyExchange.setEnabled(false);
        tvExchangeEnabled.setEnabled(false);
        tvNoticeContentsPiaToSnac.setVisibility(View.VISIBLE);
        tvNoticeContentsSnacToPia.setVisibility(View.GONE);

        // The over-balance warning is filled once with the PIA label.
        tvQuantityWarningMsg2.setText(getActivity().getString(R.string.my_wallet_exchange_exceed_holding_amount_msg, getActivity().getString(R.string.my_wallet_exchange_pia)));
    }

    /**
     * onClick handles only tv_total; the category views registered here have no branch there.
     */
    private void setClickListeners() {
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
                public void onClick(View v) {
                    // Ties the apply button and its label to the agreement checkbox state.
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
            btnApplyExchange.setOnClickListener(new DebouncedClickListener() {

                @Override
                public void onSafeClick(View v) {
                    // A missing balance, or one shown as the private sign, makes the tap do
                    // nothing.
                    if (possessionPia == null || possessionPia.equals(getString(R.string.user_profile_private_sign))) {
                        return;
                    }

                    if (exchangeRate == null || exchangeRate.getSnacToPia() == null) {
                        AppUtils.showToast(getActivity(), getString(R.string.my_wallet_exchange_get_rate_err_msg));
                        return;
                    }

                    // Normalizes a comma decimal to a dot, so the same string works for BigDecimal
                    // here and for checkExchangeAmount.
                    String exchangeAmountStr = normalizeDecimalSeparator(etxtAmountOfExchange.getEditText().getText().toString());
                    BigDecimal exchangeAmount0 = new BigDecimal(BigDecimal.ZERO.toString());
                    BigDecimal exchangeAmount = exchangeAmountStr.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(exchangeAmountStr);
                    BigDecimal possession = new BigDecimal(removeGroupingSeparator(possessionPia));

                    // compareTo < 1 means zero or less; for example, "0" shows the first quantity
                    // warning.
                    if (exchangeAmountStr.isEmpty() || exchangeAmountStr.trim().length() == 0 || exchangeAmount.compareTo(exchangeAmount0) < 1) {
                        tvQuantityWarningMsg1.setVisibility(View.VISIBLE);
                        tvQuantityWarningMsg2.setVisibility(View.GONE);
                        tvFeeWarningMsg.setVisibility(View.GONE);
                        tvPasswordWarningMsg.setVisibility(View.GONE);
                        tvPasswordWarningMsg2.setVisibility(View.GONE);
                        return;
                    }

                    // The balance check happens here in PIA units, before any conversion or fee is
                    // applied.
                    boolean isHoldingPIAGreaterOrEqualThanExchangeAmount = possession.compareTo(exchangeAmount) >= 0;

                    if (!isHoldingPIAGreaterOrEqualThanExchangeAmount) {
                        tvQuantityWarningMsg1.setVisibility(View.GONE);
                        tvQuantityWarningMsg2.setVisibility(View.VISIBLE);
                        tvFeeWarningMsg.setVisibility(View.GONE);
                        tvPasswordWarningMsg.setVisibility(View.GONE);
                        tvPasswordWarningMsg2.setVisibility(View.GONE);
                        return;
                    }

                    // From this point the request is in progress: the field is locked and both
                    // coin dropdowns are collapsed with their arrow icons reset.
                    tvQuantityWarningMsg1.setVisibility(View.GONE);
                    tvQuantityWarningMsg2.setVisibility(View.GONE);
                    setInputEnabled(false);
                    frameHiddenSelectCoinCategoryTop.setVisibility(View.GONE);
                    frameHiddenSelectCoinCategoryBottom.setVisibility(View.GONE);
                    ivExchangeCategoryTop.setImageDrawable(getResources().getDrawable(R.drawable.ico_dropdown_shape_w_for_exchange));
                    ivExchangeCategoryBottom.setImageDrawable(getResources().getDrawable(R.drawable.ico_dropdown_shape_w_for_exchange));

                    // Dropping focus before hiding the keyboard closes the input. Restoring
                    // focusable-in-touch-mode lets a later tap focus the field again.
                    etxtAmountOfExchange.getEditText().setFocusable(false);
                    hideKeyboard();
                    etxtAmountOfExchange.getEditText().setFocusableInTouchMode(true);
                    String exchangedAmountSnac = etxtAmountOfAfterExchange.getEditText().getText().toString();
                    // checkExchangeAmount repeats the balance check and adds the minimum and fee
                    // checks on the converted amount.
                    checkExchangeAmount(exchangeAmountStr);
                }
            });
        }
    }

    /**
     * Public entry point for amount changes. Empty text or "0" resets the preview to zeros. Text
     * equal to lastAmountInput only refreshes the preview. Text with more than 8 decimals reverts
     * to the last accepted value and shows a toast. Anything else gets leading-zero cleanup, is
     * stored and written back, and then refreshes the preview. The synchronized block serializes
     * calls on this fragment. A NumberFormatException from the conversion is swallowed, which can
     * leave the preview partly updated.
     */
    public void onAmountInputChanged() {

            try {
                synchronized (this) {
                    String amountStr = etxtAmountOfExchange.getEditText().getText().toString();


                    // The views are set to null in onDestroy, so a late change stops here.
                    if (amountStr == null || etxtAmountOfAfterExchange == null
                            || tvExchangeQuantityPia == null || tvAmountOfAfterExchange == null
                            || tvExchangeFeeSnac == null || tvExchangeQuantityTotal == null)
                        return;


                    if (amountStr.length() == 0 || amountStr.equals(getString(R.string.common_num_zero))) {
                        etxtAmountOfAfterExchange.getEditText().setText(getString(R.string.common_num_zero));
                        tvExchangeQuantityPia.setText(getString(R.string.common_num_zero));
                        tvAmountOfAfterExchange.setText(getString(R.string.common_num_zero));
                        tvExchangeFeeSnac.setText(defaultFeeText);
                        tvExchangeQuantityTotal.setText(defaultFeeText);
                    } else {
                        if (lastAmountInput != null && lastAmountInput.equals(amountStr)) {
                            updateExchangeAmountViews(amountStr);
                            return;
                        }

                        if (!isDecimalPlacesValid(amountStr)) {
                            etxtAmountOfExchange.getEditText().setText(lastAmountInput);
                            AppUtils.showToast(getActivity().getApplicationContext(), getResources().getString(R.string.remittance_input_to_send_pia_dot_err_msg));
                            return;
                        }

                        amountStr = normalizeLeadingZero(amountStr);
                        lastAmountInput = amountStr;
                        // Writing back makes the field show the cleaned form; for example, "07"
                        // becomes "7".
                        etxtAmountOfExchange.getEditText().setText(amountStr);
                        updateExchangeAmountViews(amountStr);
                    }
                }
            } catch (NumberFormatException nfe) {
            }
    }

    /**
     * The Refreshable callbacks onListEmpty, refresh2, onRoomSelected, onLoadStart, onLoadEnd and
     * onCountUpdated all have empty bodies here.
     */
    @Override
    public void onListEmpty() {
    }

    /**
     * Public reset: clears the amount and password, restores the zero and default-fee labels,
     * unchecks the agreement (which disables the button), scrolls to the top and fetches the
     * balance again with the dialog. The rate is not fetched again.
     */
    public void resetForm() {
        etxtAmountOfExchange.setText(getString(R.string.common_num_zero));
        etxtAmountOfAfterExchange.setText(getString(R.string.common_num_zero));
        etxtPasswordConfirm.setText("");
        etxtPasswordConfirm.getEditText().clearFocus();

        tvExchangeQuantityPia.setText(getString(R.string.common_num_zero));
        tvAmountOfAfterExchange.setText(getString(R.string.common_num_zero));
        tvExchangeFeeSnac.setText(defaultFeeText);
        tvExchangeQuantityTotal.setText(defaultFeeText);

        chkAgreement.setChecked(false);
        btnApplyExchange.setEnabled(false);
        tvExchangeEnabled.setEnabled(false);
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        loadMyAccountBlock(true);
    }

    @Override
    public void refresh2() {
    }

    @Override
    public void onRoomSelected(int position) {
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onClick(View v) {
        // Fills the amount field with the integer part of the balance. "12,345.67" becomes
        // "12345.67", then "12345". In Vietnamese, "12.345,67" becomes "12345.67" first, so the
        // dot search still works.
        if (v.getId() == R.id.tv_total && possessionPia != null) {
            String exchangeAmountStr = removeGroupingSeparator(possessionPia);
            int index = exchangeAmountStr.indexOf(".");
            String inputStr = exchangeAmountStr;

            if (index != -1) {
                inputStr = exchangeAmountStr.substring(0, index);
            }

            if (inputStr == null) {
                inputStr = getString(R.string.common_num_zero);
            }

            etxtAmountOfExchange.getEditText().setText(inputStr);
        }
    }

    /**
     * Starts the rate request before any view exists; the response handler then writes to the rate
     * label.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadExchangeRate();
    }

    /**
     * The loading dialog is created before the binding and data steps that can show it. Views are
     * bound before defaults and listeners, and the first balance fetch runs without a dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exchange_request, container, false);
        loadingDialog = new LoadingDialog(getActivity());
        LogUtils.logDebug(TAG, "onCreateView");

        readArguments();
        bindViews(rootView);
        initDefaultViews();
        setClickListeners();
        loadMyAccountBlock(false);

        return rootView;
    }

    /**
     * Sets the dialog and all view fields to null. Handlers that check loadingDialog for null skip
     * it when a response arrives after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        loadingDialog = null;
        tvPossessionPia = null;
        tvTotal = null;
        tvQuantityWarningMsg1 = null;
        tvQuantityWarningMsg2 = null;
        tvFeeWarningMsg = null;
        tvPasswordWarningMsg = null;
        tvPasswordWarningMsg2 = null;
        tvCurrencyExchangeRate = null;

        chkAgreement = null;
        etxtPasswordConfirm = null;
        scrollView = null;
        tvExchangeQuantityPia = null;
        tvAmountOfAfterExchange = null;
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
        tvNoticeContentsPiaToSnac = null;
        tvNoticeContentsSnacToPia = null;

        btnApplyExchange = null;
        tvExchangeEnabled = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLoadEnd() {
    }

    @Override
    public void onCountUpdated(int count) {
    }
}
