/*
 * Removes the user's OTP key in two steps on one screen: a password check, then entry of an OTP
 * code. onCreate starts in password mode, and the confirm button goes through onClick, which runs
 * verifyPassword or requestOtpRemoval depending on the otpInputMode flag. A successful password
 * check switches the screen to OTP mode through switchToOtpInput. The typed password is kept in a
 * field, and the removal request later sends it along with the code and the user id. A successful
 * removal shows a dialog; confirming it sets RESULT_OK and closes the activity.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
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
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.dto.OtpRemoveRequest;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * The activity is its own click listener, so the confirm button uses the same onClick in both
 * modes.
 */
public class OTPRemoveActivity extends AppCompatActivity implements View.OnClickListener
{
    private Toolbar         toolbar        = null;
    private LoadingDialog   progressDialog = null;
    /**
     * Holds the password typed in the first step so that requestOtpRemoval can send it. It is set
     * before the server answers, but the OTP step that reads it is reached only after a successful
     * check.
     */
    private String          password       = null;
    /**
     * False while the screen asks for the password and true after switchToOtpInput. onClick reads
     * this flag to decide which step the confirm button runs.
     */
    private boolean         otpInputMode   = false;


    /**
     * 비밀번호 확인 단계
     */
    private void verifyPassword() {

        EditText edInput = findViewById(R.id.ed_input);
        String orginPass = edInput.getText().toString();

        // Empty input shows a toast and returns before any request is built, so the loading dialog
        // never appears for it.
        if(orginPass == null || orginPass.isEmpty()) {
            AppUtils.showToast(this, getResources().getString(R.string.password_change_pw_empty));
            edInput.setFocusable(true);
            return;
        }

        password = orginPass;

        UserManager userManager = new UserManager();
        PasswordCheckRequest passwordChecRequest = new PasswordCheckRequest();
        // The check identifies the user by UserManager.getKey, whereas the removal request in the
        // OTP step uses getUserId.
        passwordChecRequest.setLoginId(userManager.getKey(this));
        passwordChecRequest.setPassword(orginPass);

        // The dialog shown here is dismissed first thing in the response handler, whatever the
        // outcome.
        progressDialog.show();
        InfoManager infoManager = new InfoManager();
        // The handler receives this same InfoManager so that, after the reply, it can read the
        // request's CmdParam through getRequest.
        infoManager.checkPassword(passwordChecRequest, createCheckPasswordHandler(infoManager));
    }
    /**
     * Builds the password-check callback. On success it moves the screen to OTP input. On failure
     * it reveals tv_result with an error text and leaves the screen in password mode, so the user
     * can type again and resend.
     */
    private ResponseListener createCheckPasswordHandler(final InfoManager infoManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo("OTPRemoveActivity", "## getCheckPasswordHandler");
                if(progressDialog != null)
                    progressDialog.dismiss();
                try {
                    CmdParam cmdParam = infoManager.getRequest();
                    // Only a true result from handleResponse changes the mode; any other result
                    // keeps the password step active.
                    boolean success = cmdParam.handleResponse(OTPRemoveActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, false);
                    if (success) {
                        switchToOtpInput();
                    } else {
                        TextView  tvResult = (TextView) findViewById(R.id.tv_result);
                        tvResult.setVisibility(View.VISIBLE);
                        tvResult.setText(R.string.mypage_account_show_master_key_err_msg);
                    }
                }catch (Exception e) {
                    // An exception while the reply is handled is only logged, and the screen stays
                    // in password mode.
                    LogUtils.logConnectError(getApplicationContext(),"OTPRemoveActivity", e, "getCheckPasswordHandler");
                }
            }
        };
    }

    /**
     * OTP인증키 해제 단계
     */
    private void requestOtpRemoval() {

        EditText edInput = findViewById(R.id.ed_input);
        String markCode = edInput.getText().toString();

        // Empty codes and codes that AppUtils.isNumeric rejects both show the same toast and send
        // nothing.
        if(markCode == null || markCode.isEmpty()) {
            AppUtils.showToast(this, getResources().getString(R.string.otp_certification_guide_note_3));
            edInput.setFocusable(true);
            return;
        }

        if(!AppUtils.isNumeric(markCode)) {
            AppUtils.showToast(this, getResources().getString(R.string.otp_certification_guide_note_3));
            edInput.setFocusable(true);
            return;
        }

        UserManager userManager = new UserManager();
        OtpRemoveRequest otpRemoveRequest = new OtpRemoveRequest();
        otpRemoveRequest.setOtp(markCode);
        otpRemoveRequest.setUserId(userManager.getUserId(this));
        // Within this class this method runs only in OTP mode, and only a successful password
        // check turns that mode on. So this field holds the password that passed the check.
        otpRemoveRequest.setPassword(password);

        WalletManager walletManager = new WalletManager();
        // The handler receives this WalletManager so it can fetch the request's CmdParam after the
        // reply.
        walletManager.removeOtpKey(otpRemoveRequest, createOtpRemoveHandler(walletManager));
    }

    /**
     * Builds the removal callback. On success it calls applySuccess on the request's CmdParam and
     * then shows a confirmation dialog. On failure it returns without changing the screen, so the
     * user can enter another code.
     */
    private ResponseListener createOtpRemoveHandler(final WalletManager walletManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                // The null check covers a reply that arrives after onDestroy has cleared the
                // dialog field.
                if(progressDialog != null)
                    progressDialog.dismiss();

                try {
                    CmdParam cmdParam = walletManager.getRequest();
                    if ( cmdParam.handleResponse(OTPRemoveActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        cmdParam.applySuccess();
                    } else {
                        return;
                    }

                    // The activity ends only when the user confirms this dialog, and RESULT_OK
                    // tells the caller that the removal succeeded.
                    InfoDialog dialog = new InfoDialog(OTPRemoveActivity.this, getResources().getString(R.string.mypage_account_otp_release_success_msg), 1, new InfoDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    dialog.show();

                }catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(),"OTPRemoveActivity", e, "removeOTPKeyHandler");
                }
            }
        };
    }

    /**
     * 기타 내부 메소드
     */
    private void setupToolbar() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setDisplayOptions overwrites every display flag, so only the one named in the trailing
        // comment stays on.
        getSupportActionBar().setDisplayOptions(16); // 커스텀 뷰 표시 옵션
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View view = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

        TextView tvTitle = toolbar.findViewById(R.id.title);
        View btback = toolbar.findViewById(R.id.back);
        tvTitle.setText(R.string.mypage_account_otp_release);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Puts the screen into OTP mode. It sets the new prompt, hides any earlier error, turns the
     * field into a numeric password entry of up to six digits, and shows the recommendation text.
     */
    public void switchToOtpInput(){

        otpInputMode = true;

        TextView  tvBody = findViewById(R.id.tv_body);
        tvBody.setText(getResources().getString(R.string.mypage_account_otp_input_msg));
        TextView  tvResult = findViewById(R.id.tv_result);
        tvResult.setVisibility(View.GONE);

        EditText edInput = findViewById(R.id.ed_input);
        edInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        edInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        // setFilters replaces the whole filter list, so the 100-character limit from password mode
        // no longer applies.
        edInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // Clearing the field keeps the typed password from remaining as the start of the OTP
        // entry.
        edInput.setText("");

        TextView tvConfirm = findViewById(R.id.tv_confirm);
        tvConfirm.setText(getResources().getString(R.string.common_confirm));
        tvConfirm.setOnClickListener(this);

        //권장사항
        TextView tvRecommend = findViewById(R.id.tv_recommend);
        tvRecommend.setVisibility(View.VISIBLE);
        tvRecommend.setText(getResources().getString(R.string.mypage_account_otp_release_recommend));
    }

    /**
     * This is the initial mode, set from onCreate. The field becomes single-line masked text of up
     * to 100 characters, and the error and recommendation views are hidden.
     */
    public void switchToPasswordInput(){

        otpInputMode = false;

        TextView  tvBody = findViewById(R.id.tv_body);
        tvBody.setText(getResources().getString(R.string.mypage_account_otp_unauthorized_password));

        TextView  tvResult = findViewById(R.id.tv_result);
        tvResult.setVisibility(View.GONE);

        EditText edInput = findViewById(R.id.ed_input); // 비밀번호 입력 필드
        edInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edInput.setSingleLine();
        edInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // This filter replaces the six-digit limit if the screen was in OTP mode before.
        edInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        edInput.setText("");

        TextView tvConfirm = findViewById(R.id.tv_confirm);
        tvConfirm.setText(getResources().getString(R.string.common_confirm));
        tvConfirm.setOnClickListener(this);

        TextView tvRecommend = findViewById(R.id.tv_recommend);
        tvRecommend.setVisibility(View.GONE);
    }

    /**
     * OnClickListener & Activity Life Cycle
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only tv_confirm is handled here; clicks on any other view with this listener do nothing.
        if (id == R.id.tv_confirm) {
            if(otpInputMode) {
                requestOtpRemoval();
            } else {
                verifyPassword();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_otp);
        setupToolbar();
        // The screen starts in password mode. The loading dialog is created after this call, but
        // no request can go out before a click.
        switchToPasswordInput();
        progressDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        toolbar = null;
        // Clearing this field makes replies that arrive late skip dismiss through their null
        // checks.
        progressDialog = null;
        super.onDestroy();
    }
}
