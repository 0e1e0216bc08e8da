/*
 * Shows a swap application summary built from intent extras and submits it to the wallet service.
 * loadIntentData reads and checks the extras, formats the two amounts for display and fills the
 * labels. onWindowFocusChanged then limits how wide the amount texts may grow. The confirm button
 * runs submitApplication, which turns the displayed exchange amount back into a plain number,
 * packs the values into an OrderDetails and calls WalletManager.registerExchangeCoin. The handler
 * from createSwapHandler closes the loading dialog and, on success, shows a completion dialog that
 * finishes the activity.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.dto.OrderDetails;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class SwapApplicationActivity extends AppCompatActivity {

    /**
     * Holds the exchange amount as formatted by formatAmount, grouping separators included;
     * submitApplication strips them again before sending.
     */
    private String exchangeAmount;
    private String receiveAmount;
    private String walletAddress;
    private String walletName;
    private String walletEmail;
    /**
     * Password from the extras; it is only checked for blank, placed into the order and cleared in
     * onDestroy.
     */
    private String password;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap_application);
        AppUtils.applyDefaultLocale(this);

        // Created before any request can start; submitApplication shows it and the response
        // handler dismisses it.
        loadingDialog = new LoadingDialog(this);

        // Fills the fields that the confirm button later reads; the layout must already be set
        // because it writes into views found by id.
        loadIntentData();
        showTitle();
        setupButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog = null;
        }
        // Drops the password and the other request values together with the activity.
        password = null;
        exchangeAmount = null;
        receiveAmount = null;
        walletAddress = null;
        walletName = null;
        walletEmail = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        int windowWidth = (int) AppUtils.getScreenWidth(this);

        TextView tvExchange = (TextView) findViewById(R.id.tv_exchange);
        TextView tvExchangeCoin = (TextView) findViewById(R.id.tv_exchange_coin);
        TextView tvExchangeAmount = (TextView) findViewById(R.id.tv_exchange_amount);
        // Caps the amount so label, coin and amount share one row: screen width minus both
        // neighbours' measured widths minus 32dp of padding, e.g. 1080 - 200 - 150 - 96 (32dp at
        // density 3) = 634 px. Widths are read here because the views have been laid out once the
        // window has focus, and this reruns on every focus change.
        tvExchangeAmount.setMaxWidth(windowWidth - tvExchange.getWidth() - tvExchangeCoin.getWidth() - AppUtils.dpToPx(this, 32.0F));

        TextView tvReceive = (TextView) findViewById(R.id.tv_receive);
        TextView tvReceiveCoin = (TextView) findViewById(R.id.tv_receive_coin);
        TextView tvReceiveAmount = (TextView) findViewById(R.id.tv_receive_amount);
        // Same limit for the receive row.
        tvReceiveAmount.setMaxWidth(windowWidth - tvReceive.getWidth() - tvReceiveCoin.getWidth() - AppUtils.dpToPx(this, 32.0F));
    }

    private void loadIntentData() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            exchangeAmount = bundle.getString("SWAP_ORIGINAL_AMOUNT");
            receiveAmount = bundle.getString("SWAP_TARGET_AMOUNT");
            walletAddress = bundle.getString("ALADIN_ADDRESS");
            walletName = bundle.getString("ALADIN_NAME");
            walletEmail = bundle.getString("ALADIN_EMAIL");
            password = bundle.getString("PASSWORD");

            // The wallet fields and the password must be non-blank, while the two amounts only
            // need to be non-empty; on failure an error dialog is shown and finish() is requested.
            if (exchangeAmount == null || exchangeAmount.isEmpty()
                    || receiveAmount == null || receiveAmount.isEmpty()
                    || walletAddress == null || walletAddress.trim().isEmpty()
                    || walletName == null || walletName.trim().isEmpty()
                    || walletEmail == null || walletEmail.trim().isEmpty()
                    || password == null || password.trim().isEmpty()) {
                showError(getString(R.string.swap_application_error));
                finish();
            }

            LogUtils.logDebug("SwapApplicationActivity", "[Eun] mExchangeAmount = " + exchangeAmount
                    + ", mReceiveAmount = " + receiveAmount
                    + ", mWalletAddress = " + walletAddress
                    + ", mWalletName = " + walletName
                    + ", mWalletEmail = " + walletEmail);

            // The exchange amount is truncated, not rounded, to 8 decimals, and the field keeps
            // this grouped text for submitApplication.
            exchangeAmount = formatAmount(exchangeAmount, 8);
            ((TextView) findViewById(R.id.tv_exchange_amount)).setText(exchangeAmount);

            // The receive amount is truncated to 2 decimals, so "12.999" shows as "12.99".
            receiveAmount = formatAmount(receiveAmount, 2);
            ((TextView) findViewById(R.id.tv_receive_amount)).setText(receiveAmount);

            ((TextView) findViewById(R.id.tv_address)).setText(walletAddress);
            ((TextView) findViewById(R.id.tv_name)).setText(walletName);
            ((TextView) findViewById(R.id.tv_email)).setText(walletEmail);

            // The coin labels keep their layout text when the unit extras are absent.
            String fpt = bundle.getString("SWAP_ORIGINAL_UNIT");

            if (fpt != null)
                ((TextView) findViewById(R.id.tv_exchange_coin)).setText(fpt);

            String resultAmount = bundle.getString("SWAP_TARGET_UNIT");

            if (resultAmount != null)
                ((TextView) findViewById(R.id.tv_receive_coin)).setText(resultAmount);

            // This local shadows the walletName field: the three caption labels use the
            // WALLET_NAME extra, or an empty string, while the field still holds ALADIN_NAME for
            // the order.
            String walletName = bundle.getString("WALLET_NAME");
            walletName = walletName == null ? "" : walletName;

            TextView tvAddress = (TextView) findViewById(R.id.tv_wallet_address);
            // trim() drops any whitespace left at the edges when the substituted name is empty.
            tvAddress.setText(String.format(getString(R.string.my_wallet_swap_address), walletName).trim());
            tvAddress.setVisibility(View.VISIBLE);

            TextView tvName = (TextView) findViewById(R.id.tv_wallet_name);
            tvName.setText(String.format(getString(R.string.my_wallet_swap_name), walletName).trim());
            tvName.setVisibility(View.VISIBLE);

            TextView tvEmail = (TextView) findViewById(R.id.tv_wallet_email);
            tvEmail.setText(String.format(getString(R.string.my_wallet_swap_email), walletName).trim());
            tvEmail.setVisibility(View.VISIBLE);
        }
    }

    private void showTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.swap_application));
    }

    private void setupButtons() {
        View btnCancel = findViewById(R.id.btn_cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        View btnConfirm = findViewById(R.id.btn_confirm);

        // Confirm goes through DebouncedClickListener, whose onSafeClick starts the submission.
        btnConfirm.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                submitApplication();
            }
        });
    }

    private void submitApplication() {
        // Returns without any message if a value needed for the request is blank; receiveAmount is
        // shown but not sent, so it is not checked here.
        if (password == null || password.trim().isEmpty()
                || exchangeAmount == null || exchangeAmount.trim().isEmpty()
                || walletAddress == null || walletAddress.trim().isEmpty()
                || walletName == null || walletName.trim().isEmpty()
                || walletEmail == null || walletEmail.trim().isEmpty())
            return;

        // Undoes the display formatting so the request carries a plain number.
        String amount = normalizeAmountInput(exchangeAmount.trim());
        if (amount == null)
            return;

        // The order carries the key from UserManager plus the trimmed password, the normalized
        // amount, the address and the wallet name and email.
        OrderDetails orderDetails = new OrderDetails();
        orderDetails.setOrderId(new UserManager().getKey(this));
        orderDetails.setBuyer(password.trim());
        orderDetails.setSeller(amount);
        orderDetails.setAmount(walletAddress.trim());
        orderDetails.setCurrency(walletName);
        orderDetails.setNote(walletEmail);

        LogUtils.logDebug("SwapApplicationActivity", "[Eun] mExchangeAmount = " + amount);

        // Shown here and dismissed at the start of the response handler, whatever the outcome.
        if (loadingDialog != null)
            loadingDialog.show();

        WalletManager walletManager = new WalletManager();
        // The same manager is handed to the handler so it can read back the CmdParam of this
        // request.
        walletManager.registerExchangeCoin(orderDetails, createSwapHandler(walletManager));
    }

    private ResponseListener createSwapHandler(WalletManager walletManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before parsing, so a failed or throwing response does not leave the
                // dialog on screen.
                if (loadingDialog != null)
                    loadingDialog.dismiss();

                try {
                    CmdParam param = walletManager.getRequest();

                    // handleResponse decides whether this request succeeded; only then is the
                    // completion dialog shown, and confirming it closes the screen.
                    if (param.handleResponse(SwapApplicationActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, false)) {
                        InfoDialog exchangeComplete =
                                new InfoDialog(SwapApplicationActivity.this, R.string.swap_application_complete, 1, new InfoDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        finish();
                                    }
                                });
                        exchangeComplete.show();
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply is logged as a connection error and
                    // the activity stays open.
                    LogUtils.logConnectError(SwapApplicationActivity.this, "SwapApplicationActivity", e, "registerExchangeCoinHandler");
                }
            }
        };
    }

    /**
     * Removes grouping and makes '.' the decimal point. The Vietnamese branch treats '.' as the
     * group mark and ',' as the decimal, so "1.234,5" becomes "1234.5"; otherwise commas are
     * dropped, so "1,234.5" becomes "1234.5". The result is not checked to be a number.
     */
    private String normalizeAmountInput(String amount) {
        try {
            if (AppUtils.isVietnamese(this)) {
                amount = amount.replace(".", "").replace(",", ".");
            } else {
                amount = amount.replaceAll(",", "");
            }
        } catch (Exception e) {
            amount = null;
            LogUtils.logDebug("SwapApplicationActivity", e.toString());
        }

        return amount;
    }

    /**
     * Truncates to decimalCount places with RoundingMode.DOWN, then formats with grouping and at
     * most 8 fraction digits, trailing zeros removed: "1234.500" with 2 gives "1,234.5".
     * Separators follow DecimalFormat's default locale, and text that is not a number is returned
     * unchanged.
     */
    private String formatAmount(String amount, int decimalCount) {
        String formattedAmount = amount;

        try {
            BigDecimal numD = new BigDecimal(amount).setScale(decimalCount, RoundingMode.DOWN);
            DecimalFormat df = new DecimalFormat("#,###.########");
            formattedAmount = df.format(numD);
        } catch (Exception ignored) {}

        return formattedAmount;
    }

    /**
     * Uses the same InfoDialog as the success path, with no confirm listener.
     */
    private void showError(String msg) {
        InfoDialog errorDialog = new InfoDialog(this, msg, 1, null);
        errorDialog.show();
    }
}
