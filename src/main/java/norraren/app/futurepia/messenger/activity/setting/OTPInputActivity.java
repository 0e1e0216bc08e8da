/*
 * Collects a numeric one-time code, checks it with the server, and on success carries out the
 * transfer that opened this screen. onCreate loads the transfer details from intent extras into
 * fields, and the "action_type" extra decides which extras are read. checkOtp stores the typed
 * code and sends it with the user id and encrypted password. On a passed check, checkOtpHandler
 * calls sendRemittance or sendRemittanceFromMyWallet according to actionType. Both pack the stored
 * fields and the code into a UserProfile and pick transfer or transferToken by currency, and their
 * handlers open RemittanceResultActivity and close this screen.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.dto.CheckOtpKeyRequest;
import norraren.app.futurepia.messenger.dto.UserProfile;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class OTPInputActivity extends AppCompatActivity {
    private Toolbar toolbar = null;
    private LoadingDialog progressDialog = null;
    /**
     * Filled from intent extras in onCreate and read later when the transfer request and the
     * result intent are built. actionType decides both which extras are loaded and which transfer
     * method runs.
     */
    public String actionType = null;
    public String sendMoney = null;
    public String balanceType = null;
    public String password = null;
    public String receiveId = null;
    public String memo = null;

    /**
     * Set in checkOtp just before the check request and reused as the code inside the transfer
     * request, so the transfer carries the code that was just checked.
     */
    private String otp = null;

    /**
     * The local otp shadows this field, and it is copied into the field only after both validation
     * checks pass.
     */
    private void checkOtp() {
        EditText ed_input = (EditText) findViewById(R.id.ed_input);
        String otp = ed_input.getText().toString();
        if (otp == null || (otp != null && otp.isEmpty())) {
            AppUtils.showToast(this, getResources().getString(R.string.otp_certification_guide_note_3));
            ed_input.setFocusable(true);
            return;
        }
        if (!AppUtils.isNumeric(otp)) {
            AppUtils.showToast(this, getResources().getString(R.string.otp_certification_guide_note_3));
            ed_input.setFocusable(true);
            return;
        }

        // Shown before the check. On the two remittance paths the check handler leaves it up, and
        // the transfer handler dismisses it.
        if (progressDialog != null) progressDialog.show();

        // The user id comes from the stored user info, while the encrypted password comes from
        // UserManager directly. Stored user info must exist here because getUserId is called on it
        // without a null check.
        UserDetail userDetail =  new UserManager().loadUserInfo(this);

        UserManager userManager = new UserManager();
        this.otp = otp;

        CheckOtpKeyRequest checkOtpKeyRequest = new CheckOtpKeyRequest();
        checkOtpKeyRequest.setOtp(otp);
        checkOtpKeyRequest.setUserId(userDetail.getUserId());
        checkOtpKeyRequest.setPwCrypto(userManager.getPwCrypto(this));
        WalletManager walletManager = new WalletManager();
        walletManager.checkOtpKey(checkOtpKeyRequest, checkOtpHandler(walletManager));
    }


    /**
     * A failed check or an exception dismisses the dialog and leaves the screen open for another
     * attempt. On a passed check with an action type outside the handled cases, the dialog is
     * dismissed and the screen closes.
     */
    private ResponseListener checkOtpHandler(WalletManager walletManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam req = walletManager.getRequest();
                    if (req.handleResponse(OTPInputActivity.this,
                            response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        req.getResult();
                        // The two remittance methods take the same values in different parameter
                        // orders, and each call follows its own method's order.
                        if ("remittance".equals(actionType)) {
                            sendRemittance(receiveId, OTPInputActivity.this.password, balanceType, sendMoney, memo);
                        } else if ("remittance_from_my_wallet".equals(actionType)) {
                            sendRemittanceFromMyWallet(OTPInputActivity.this.password, balanceType, receiveId, sendMoney, memo);
                        } else if ("exchange_from_my_wallet".equals(actionType)) {
                        } else {
                            if (progressDialog != null)progressDialog.dismiss();
                            OTPInputActivity.this.finish();
                        }
                    } else {
                        if (progressDialog != null)progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (progressDialog != null)progressDialog.dismiss();
                    LogUtils.logConnectError(getApplicationContext(), "OTPInputActivity", e, "checkOTPKeyHandler");
                }


            }
        };
    }

    /**
     * Uses the same custom toolbar setup as the certification screen, with the code-entry title,
     * and the back view closes the screen.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // show the custom toolbar layout
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View view = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

        TextView title = toolbar.findViewById(R.id.title);
        View back = toolbar.findViewById(R.id.back);

        title.setText(R.string.otp_input);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The inline notes mark what each UserProfile field carries; website and location additionally
     * carry the stored unique id and code. currency must not be null, because equals is called on
     * it.
     */
    private void sendRemittance(String recvMsg, String pinMsg, String currency,
                                String amount, String memo) {
        if (progressDialog != null) progressDialog.show();
        UserProfile userData = new UserProfile();
        UserManager userManager = new UserManager();
        userData.setFirstName(userManager.getKey(this));// session key
        userData.setLastName(pinMsg);// password
        userData.setBio(memo);//memo
        userData.setNickname(amount); //amount
        userData.setBirthDate(currency); //currency
        userData.setGender(recvMsg);//receiver
        userData.setWebsite(userManager.getUniqueId(this));
        userData.setLocation(userManager.getCode(this));
        userData.setAvatarUrl(otp);// otp code

        WalletManager walletManager = new WalletManager();
        // Matching is by enum name: a balanceType of "PIA" or "SNAC" goes through transfer, and
        // any other value, for example another token's name, goes through transferToken. Both use
        // transferHandler.
        if(currency.equals(FeedTypes.CoinType.PIA.name()) || currency.equals(FeedTypes.CoinType.SNAC.name()))
        {
            walletManager.transfer(userData, transferHandler(walletManager));
        }else{
            walletManager.transferToken(userData, transferHandler(walletManager));
        }
    }
    /**
     * Builds the same request as sendRemittance but takes the receiver after the currency, and
     * shows the dialog only after the request is built. Responses go to
     * transferFromMyWalletUIHandler.
     */
    private void sendRemittanceFromMyWallet(String pinMsg, String currency,
                                            String recvMsg, String amount, String memo ) {
        UserProfile userData = new UserProfile();
        WalletManager walletManager = new WalletManager();
        UserManager userManager = new UserManager();
        userData.setFirstName(userManager.getKey(this));// session key
        userData.setLastName(pinMsg);// password
        userData.setBirthDate(currency);//currency
        userData.setGender(recvMsg); //receiver
        userData.setNickname(amount); //amount
        userData.setBio(memo);//memo
        userData.setWebsite(userManager.getUniqueId(this));
        userData.setLocation(userManager.getCode(this));
        userData.setAvatarUrl(otp);// otp code

        if (progressDialog != null) progressDialog.show();
        if(currency.equals(FeedTypes.CoinType.PIA.name()) || currency.equals(FeedTypes.CoinType.SNAC.name()))
            walletManager.transfer(userData,transferFromMyWalletUIHandler(walletManager));
        else
            walletManager.transferToken(userData,transferFromMyWalletUIHandler(walletManager));
    }

    /**
     * Unlike transferHandler, this leaves the password out of the result intent. The dialog is
     * dismissed in finally on every outcome, and the screen stays open when the transfer fails.
     */
    private ResponseListener transferFromMyWalletUIHandler(WalletManager walletManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam req = walletManager.getRequest();
                    if (req.handleResponse(OTPInputActivity.this,
                            response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        Intent intent = new Intent(OTPInputActivity.this, RemittanceResultActivity.class);
                        intent.putExtra("action_type", OTPInputActivity.this.actionType);
                        intent.putExtra("remittance_sender_id", new UserManager().getUserId(OTPInputActivity.this));
                        intent.putExtra("remittance_send_money", OTPInputActivity.this.sendMoney);
                        intent.putExtra("remittance_balance_type", OTPInputActivity.this.balanceType);
                        // The send date is the time this device handled the response, in epoch
                        // milliseconds, not a time taken from the server.
                        intent.putExtra("remittance_send_date", System.currentTimeMillis());

                        intent.putExtra("remittance_receive_id", OTPInputActivity.this.receiveId);
                        intent.putExtra("remittance_memo" , OTPInputActivity.this.memo);

                        OTPInputActivity.this.startActivity(intent);
                        OTPInputActivity.this.finish();
                    }
                } catch (Exception err) {
                    LogUtils.logConnectError(getApplicationContext(), "OTPInputActivity", err, "transferFromMyWalletUIHandler");
                } finally {
                    if (progressDialog != null)progressDialog.dismiss();
                }
            }
        };
    }

    /**
     * On success it passes the sender id, amount, currency, password, time, receiver and memo to
     * the result screen. It then finishes this activity, so going back does not return to code
     * entry.
     */
    private ResponseListener transferHandler(WalletManager walletManager){
      return  new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam req = walletManager.getRequest();
                    if (req.handleResponse(OTPInputActivity.this,
                            response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        req.getResult();
                        UserManager userManager = new UserManager();
                        Intent intent = new Intent(OTPInputActivity.this, RemittanceResultActivity.class);
                        intent.putExtra("action_type", OTPInputActivity.this.actionType);
                        intent.putExtra("remittance_sender_id", userManager.getUserId(OTPInputActivity.this));
                        intent.putExtra("remittance_send_money", OTPInputActivity.this.sendMoney);
                        intent.putExtra("remittance_balance_type", OTPInputActivity.this.balanceType);
                        intent.putExtra("remittance_password", OTPInputActivity.this.password);
                        intent.putExtra("remittance_send_date", System.currentTimeMillis());

                        intent.putExtra("remittance_receive_id", OTPInputActivity.this.receiveId);
                        intent.putExtra("remittance_memo" , OTPInputActivity.this.memo);

                        OTPInputActivity.this.startActivity(intent);
                        OTPInputActivity.this.finish();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "OTPInputActivity", e, "transferHandler");
                } finally {
                    if (progressDialog != null)progressDialog.dismiss();
                }

            }

        };
    }
    /**
     * Sets the guide text, clears the input and sets its hint, and connects the confirm button to
     * checkOtp through DebouncedClickListener's onSafeClick.
     */
    public void setupInputView(){
        TextView tv_body = (TextView)findViewById(R.id.tv_body);
        tv_body.setText(String.valueOf(getResources().getString(R.string.otp_certification_guide_note_3)));

        EditText ed_input = (EditText)findViewById(R.id.ed_input);
        ed_input.setText("");
        ed_input.setHint(getResources().getString(R.string.mypage_account_otp_input_msg));

        TextView tv_confirm = (TextView)findViewById(R.id.tv_confirm);
        tv_confirm.setText(String.valueOf(getResources().getString(R.string.common_confirm)));
        tv_confirm.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                checkOtp();
            }
        });

    }
    /**
     * The "action_type" extra must be present, because equals is called on it directly. The
     * exchange type reads the exchange extras and leaves receiveId and memo null, while any other
     * type reads the remittance extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.actionType = getIntent().getStringExtra("action_type");

        if(this.actionType.equals("exchange_from_my_wallet")){
            this.sendMoney = getIntent().getStringExtra("exchange_money");
            getIntent().getStringExtra("expected_amount_after_exchange_money");
            this.password = getIntent().getStringExtra("exchange_password");
            this.balanceType = getIntent().getStringExtra("exchange_balance_type");
        }else{
            this.sendMoney = getIntent().getStringExtra("remittance_send_money");
            this.password = getIntent().getStringExtra("remittance_password");
            this.balanceType = getIntent().getStringExtra("remittance_balance_type");

            this.receiveId = getIntent().getStringExtra("remittance_receive_id");
            this.memo = getIntent().getStringExtra("remittance_memo");


        }
        setContentView(R.layout.activity_input_otp);
        setupToolbar();
        setupInputView();

        // The dialog is created only after the views are set up. checkOtp and the handlers
        // null-check it before use.
        progressDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        toolbar = null;
        // Clearing the dialog reference makes responses that arrive after destruction skip their
        // show and dismiss calls.
        progressDialog = null;

        super.onDestroy();
    }

}
