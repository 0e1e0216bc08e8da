/*
 * Asks the user for a password, sends it with the stored user key for a server check, and on
 * success moves to the next step chosen by the action type in the launching intent. onCreate
 * copies that action type and the matching amount, balance, receiver, memo and staking extras into
 * fields. onClick stores the typed password and calls requestPasswordCheck, which hands
 * InfoManager a listener from createCheckPasswordHandler. On a successful response the listener
 * opens the OTP input screen (directly or after a phone confirmation dialog), opens the OTP
 * certification screen, or returns the staking data as this activity's result.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.password.body.PasswordCheckRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.dialog.PhoneCertDialog;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.LogUtils;

public class PasswordInputActivity extends AppCompatActivity implements View.OnClickListener{

    private final static String TAG = "PasswordInputActivity";
    private Toolbar toolbar = null;
    private LoadingDialog loadingDialog = null;

    /**
     * Selects both which extras onCreate reads and which branch the response listener takes. The
     * listener acts only on "remittance", "remittance_from_my_wallet", "exchange_from_my_wallet",
     * "OTP" and "staking"; any other value passes the check and then does nothing.
     */
    public String actionType = null;
    public String amount = null;
    public String expectedAmount = null;
    public String balanceType = null;
    /**
     * May be filled from the intent in onCreate, but onClick overwrites it with the typed text
     * before any check is sent, so the listener always forwards what the user typed.
     */
    public String password = null;
    public String receiveId = null;
    public String memo = null;

    public String stakingBalance = null;
    /**
     * Stays 0 when the launching intent carries no "staking_type" extra.
     */
    public int stakingType = 0;
    public String stakingMemo = null;



    /**
     * Builds the check request from the stored user key and the given password, shows the loading
     * dialog, and starts the asynchronous check; the outcome is handled only in the listener.
     */
    private void requestPasswordCheck(String password) {
        UserManager userManager = new UserManager();
        PasswordCheckRequest checkRequest = new PasswordCheckRequest();
        checkRequest.setUserId(userManager.getKey(this));
        checkRequest.setPassword(password);

        if (loadingDialog != null)
            loadingDialog.show();

        InfoManager infoManager = new InfoManager();
        // The same InfoManager instance goes to the listener, which later calls its getRequest()
        // to interpret the response.
        infoManager.checkPassword(checkRequest, createCheckPasswordHandler(infoManager));

    }

    /**
     * Builds the listener that turns the password check response into navigation, reading the
     * fields filled in onCreate and onClick.
     */
    private ResponseListener createCheckPasswordHandler(final InfoManager infoManager) {
        ResponseListener mResponseHandler = new ResponseListener() {
            @Override
            public void onResponse(JSONObject response_data) {
                LogUtils.logInfo(TAG, "## getCheckPasswordHandler");
                // Dismissed before the response is examined, so the dialog closes on failure and
                // on exceptions as well.
                if (loadingDialog != null)
                    loadingDialog.dismiss();

                try {
                    // Routing happens only when handleResponse returns true; otherwise nothing
                    // follows and the user stays on this screen.
                    if (infoManager.getRequest().handleResponse(PasswordInputActivity.this, response_data, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        if ("remittance".equals(actionType)) {
                            // A remittance proceeds only after the user confirms the TRANSFER-mode
                            // dialog; cancelling leaves this screen open with nothing sent on.
                            final PhoneCertDialog dialog = new PhoneCertDialog(PasswordInputActivity.this, PhoneCertDialog.CertMode.TRANSFER, new PhoneCertDialog.CertListener() {
                                @Override
                                public void onConfirmed() {
                                    Intent intent = new Intent(PasswordInputActivity.this, OTPInputActivity.class);
                                    // If an OTPInputActivity is already in the task, the
                                    // activities above it are cleared rather than stacking a
                                    // second one.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("action_type", actionType);
                                    intent.putExtra("remittance_send_money", amount);
                                    intent.putExtra("remittance_balance_type", balanceType);
                                    intent.putExtra("remittance_password", password);
                                    intent.putExtra("remittance_receive_id", receiveId);
                                    intent.putExtra("remittance_memo", memo);
                                    startActivity(intent);
                                    // Finishing removes the password screen, so going back from
                                    // the OTP screen does not return here.
                                    finish();
                                }

                                @Override
                                public void onCancelled() {

                                }
                            });
                            dialog.show();

                        } else if ("remittance_from_my_wallet".equals(actionType)) {
                            final PhoneCertDialog dialog = new PhoneCertDialog(PasswordInputActivity.this, PhoneCertDialog.CertMode.TRANSFER, new PhoneCertDialog.CertListener() {
                                @Override
                                public void onConfirmed() {
                                    Intent intent = new Intent(PasswordInputActivity.this, OTPInputActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("action_type", actionType);
                                    intent.putExtra("remittance_send_money", amount);
                                    intent.putExtra("remittance_balance_type", balanceType);
                                    intent.putExtra("remittance_password", password);
                                    intent.putExtra("remittance_receive_id", receiveId);
                                    intent.putExtra("remittance_memo", memo);
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void onCancelled() {

                                }
                            });
                            dialog.show();

                        } else if ("exchange_from_my_wallet".equals(actionType)) {
                            Intent intent = new Intent(PasswordInputActivity.this, OTPInputActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("action_type", actionType);
                            intent.putExtra("exchange_money", amount);
                            intent.putExtra("expected_amount_after_exchange_money", expectedAmount);
                            intent.putExtra("exchange_balance_type", balanceType);
                            intent.putExtra("exchange_password", password);
                            startActivity(intent);

                            finish();

                        } else if ("OTP".equals(actionType)) {
                            Intent intent = new Intent();
                            intent.setClass(PasswordInputActivity.this, OTPCertificationActivity.class);
                            // CLEAR_TOP with SINGLE_TOP reuses an OTPCertificationActivity already
                            // on top, delivering this intent to it instead of creating a new
                            // instance.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);

                            finish();
                        } else if ("staking".equals(actionType)) {
                            Intent intent = new Intent();
                            intent.putExtra("staking_balance",stakingBalance);
                            intent.putExtra("staking_type",stakingType);
                            intent.putExtra("staking_memo",stakingMemo);
                            intent.putExtra("staking_password", password);
                            setResult(RESULT_OK,intent);
                            finish();

                        }


                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), TAG, e, "getCheckPasswordHandler");
                }
            }
        };
        return mResponseHandler;
    }


    /**
     * AppBar의 타이틀을  Setting
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // 16 = DISPLAY_SHOW_CUSTOM
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View view = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Stretches the custom toolbar view to the full width and height of the action bar.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

        final TextView title = (TextView) toolbar.findViewById(R.id.title);


        View view1 = toolbar.findViewById(R.id.back);
        title.setText(R.string.check_password_input_password);
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing here sets no result, so a caller waiting for a staking result receives
                // RESULT_CANCELED.
                finish();
            }
        });
    }

    /**
     * init Views
     */
    public void initViews() {
        TextView msg = (TextView) findViewById(R.id.tv_body);
        msg.setText(getResources().getString(R.string.mypage_account_show_master_key_description));

        EditText editText = (EditText) findViewById(R.id.ed_input);
        // The sum equals a bitwise OR because the flags share no bits: TYPE_CLASS_TEXT 0x01 plus
        // TYPE_TEXT_VARIATION_PASSWORD 0x80 gives 0x81.
        editText.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setSingleLine();
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Caps the password at 100 characters; longer pasted text is cut to that length.
        InputFilter filterA = new InputFilter.LengthFilter(100);
        editText.setFilters(new InputFilter[]{filterA});
        editText.setText("");

        TextView tvConFirm = (TextView) findViewById(R.id.tv_confirm);
        tvConFirm.setText(getResources().getString(R.string.common_confirm));

        tvConFirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                EditText edPassword = (EditText) findViewById(R.id.ed_input);
                String inputedPassword = edPassword.getText().toString();
                // Empty input sends no request; the field is only made focusable.
                if (inputedPassword == null || inputedPassword == "" || inputedPassword.isEmpty()) {
                    edPassword.setFocusable(true);
                } else {
                    // Stored before the request so the response listener can forward the same
                    // value.
                    password = inputedPassword;
                    requestPasswordCheck(inputedPassword);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionType = getIntent().getStringExtra("action_type");
        // The "action_type" extra must be present, since equals is called on it; missing string
        // extras read below are null.
        if (actionType.equals("exchange_from_my_wallet")) {
            amount = getIntent().getStringExtra("exchange_money");
            expectedAmount = getIntent().getStringExtra("expected_amount_after_exchange_money");
            balanceType = getIntent().getStringExtra("exchange_balance_type");
        } else {
            // Remittance from the wallet reads only amount and balance type here; the receiver and
            // memo are read after this if.
            if (actionType.equals("remittance_from_my_wallet")) {
                amount = getIntent().getStringExtra("remittance_send_money");
                balanceType = getIntent().getStringExtra("remittance_balance_type");
            } else {
                // The result is ignored; the remittance extras are read either way
                actionType.equals("remittance_balance_type");
                // Every other action type, including "OTP", "staking" and "remittance", reads the
                // remittance extras and an initial password.
                amount = getIntent().getStringExtra("remittance_send_money");
                balanceType = getIntent().getStringExtra("remittance_balance_type");
                password = getIntent().getStringExtra("remittance_password");
            }
            // Read for all action types except exchange, so the remittance branches of the
            // listener can forward them.
            receiveId = getIntent().getStringExtra("remittance_receive_id");
            memo = getIntent().getStringExtra("remittance_memo");
        }
        // Staking extras are read whatever the action type; absent ones stay null, or 0 for the
        // type.
        stakingBalance = getIntent().getStringExtra("staking_balance");
        stakingType = getIntent().getIntExtra("staking_type",0);
        stakingMemo = getIntent().getStringExtra("staking_memo");

        // The layout must be set before setupToolbar and initViews, which look up its views by id.
        setContentView(R.layout.activity_input_password);
        setupToolbar();
        initViews();
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        // After these are cleared, a late response finds loadingDialog null and skips the dismiss
        // call.
        toolbar = null;
        loadingDialog = null;

        super.onDestroy();
    }
}
