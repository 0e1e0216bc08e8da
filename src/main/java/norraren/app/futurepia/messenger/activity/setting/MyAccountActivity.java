/*
 * Shows the signed-in user's account details and routes each edit to its own screen or dialog. On
 * create it fills the text fields from the locally stored user record and asks the wallet service
 * whether OTP is registered; the response sets otpData and the OTP labels, and the OTP button
 * later branches on that field. Nickname and email edits return through onActivityResult, where
 * the new value is saved locally and shown. A password change first checks the password with the
 * server, and only a success opens the change screen. A nickname change sets RESULT_OK with the
 * new name, so the caller can refresh.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.dialog.MessageChoiceDialog;
import norraren.app.futurepia.messenger.dialog.PasswordInputDialog;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.password.body.PasswordCheckRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.network.wallet.dto.ApiRequest;
import norraren.app.futurepia.messenger.dto.Timestamped;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Validator;

public class MyAccountActivity
        extends AppCompatActivity
        implements View.OnClickListener
{
    /**
     * The ordinal of each constant is the request code passed to startActivityForResult and
     * compared in onActivityResult (nickname 0, email 1), so reordering the constants changes the
     * codes.
     */
    public enum RequestCode
    {
        REQ_CODE_FOR_CHANGE_NICKNAME,
        REQ_CODE_FOR_CHANGE_EMAIL
    }

    /**
     *  UI 관련
     */
    private Toolbar toolbar;
    private LoadingDialog progressDialog;          // 대기용 디얼로그
    private MessageChoiceDialog choiceDialog;

    private TextView idText;
    private TextView phoneText;
    private TextView chatNameText;
    private TextView emailText;
    private TextView recCodeText;

    /**
     * Holds the OTP record from the last successful status query, or null when none is registered;
     * the OTP button uses it to choose between the remove and the register flows.
     */
    private Timestamped otpData;

    /**
     * 생성자
     */
    public MyAccountActivity()
    {
        toolbar = null;
        progressDialog = null;
        choiceDialog = null;

        idText = null;
        phoneText = null;
        chatNameText = null;
        emailText = null;
        recCodeText = null;

        otpData = null;
    }

    /**
     * OTP 상태 확인
     */
    private void checkOtpStatus()
    {
        // userId
        UserManager userManager = new UserManager();
        // The user id for the OTP query comes from the locally saved user record, and the stored
        // password crypto value is sent with it.
        UserDetail userDetail = userManager.loadUserInfo(this);
        UserManager userMgr = new UserManager();
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUserId(userDetail.getUserId());
        apiRequest.setPwCrypto(userMgr.getPwCrypto(this));
        WalletManager walletMgr = new WalletManager();
        // The handler is given the same WalletManager so it can read back the request object that
        // this call prepares and parse the response with it.
        ResponseListener handler = createOtpStatusHandler(walletMgr);
        walletMgr.checkOtpRegister(apiRequest, handler);
    }

    /**
     * OTP 상태 확인 응답받기
     */
    private ResponseListener createOtpStatusHandler(final WalletManager walletMgr)
    {
        return new ResponseListener()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    // The dialog is dismissed here if it exists, even though the OTP query itself
                    // never shows it.
                    if(progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }
                    TextView lbTitle = (TextView) findViewById(R.id.tv_my_otp);
                    TextView btnTitle = (TextView) findViewById(R.id.tv_my_account_otp);

                    // handleResponse decides success; on failure the labels fall back to the
                    // unregistered texts but otpData keeps its previous value.
                    CmdParam request = walletMgr.getRequest();
                    if(request.handleResponse(MyAccountActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true))
                    {
                        ParamMap retMap = request.getResult();

                        // If "count" holds null, the unboxing throws; the catch below logs it and
                        // leaves the labels unchanged.
                        if((Integer)retMap.get("count") > 0)
                        {
                            otpData = (Timestamped)retMap.get("otp_data");
                            // The timestamp is multiplied by 1000 to get milliseconds for
                            // formatting, e.g. 60 becomes 60000.
                            String dateTime = AppUtils.formatDate("yyyy.MM.dd", otpData.getTimestamp() * 1000L);
                            lbTitle.setText(getResources().getString(R.string.mypage_account_otp_certification) + "(" + dateTime + ")");
                            btnTitle.setText(getResources().getString(R.string.otp_certification_cancel));
                        }
                        else
                        {
                            otpData = null;
                            lbTitle.setText(getResources().getString(R.string.mypage_account_otp_unauthorized));
                            btnTitle.setText(getResources().getString(R.string.auth_certification_btn));
                        }
                    }
                    else
                    {
                        lbTitle.setText(getResources().getString(R.string.mypage_account_otp_unauthorized));
                        btnTitle.setText(getResources().getString(R.string.auth_certification_btn));
                    }
                }
                catch(Exception ex)
                {
                    LogUtils.logConnectError(getApplicationContext(), "MyAccountActivity", ex, "checkOTPRegisterHandler");
                }
            }
        };
    }

    /**
     * @param password 유저 비밀번호 검증을 한다.
     */
    private void verifyPassword(String password)
    {
        UserManager userMgr = new UserManager();
        PasswordCheckRequest passwordCheckRequest = new PasswordCheckRequest();
        // The request is keyed by the stored user key from UserManager.getKey, not by the user id
        // shown on screen.
        passwordCheckRequest.setUserId(userMgr.getKey(this));
        passwordCheckRequest.setPassword(password);

        // An empty password is rejected locally, with a message and no network call; otherwise the
        // loading dialog is shown until the handler dismisses it.
        if(validatePassword(passwordCheckRequest))
        {
            if(progressDialog != null)
            {
                progressDialog.show();
            }

            InfoManager infoMgr = new InfoManager();
            ResponseListener handler = createPasswordHandler(infoMgr);
            infoMgr.checkPassword(passwordCheckRequest, handler);
        }
    }

    /**
     * 유저 비밀번호 검증 요청후 응답을 받는다.
     */
    private ResponseListener createPasswordHandler(final InfoManager infoMgr)
    {
        return new ResponseListener()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                LogUtils.logInfo("MyAccountActivity", "## getCheckPasswordHandler");

                // The dialog is dismissed before parsing, so it closes even when parsing throws.
                if (progressDialog != null)
                    progressDialog.dismiss();

                try
                {
                    final CmdParam request = infoMgr.getRequest();
                    // Only a successful check opens ChangePasswordActivity; any other result shows
                    // the error message, and an exception is only logged.
                    if (request.handleResponse(MyAccountActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, false))
                    {
                        Intent intent = new Intent(MyAccountActivity.this, ChangePasswordActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }
                    else
                    {
                        showMessage(R.string.mypage_account_show_master_key_err_msg);
                    }
                }
                catch(Exception ex)
                {
                    LogUtils.logConnectError(getApplicationContext(), "MyAccountActivity", ex, "getCheckPasswordHandler");
                }
            }
        };
    }

    private String getNicknameOrDefault(UserDetail userDetail)
    {
        String nickName = userDetail.getNickname();
        // Both null and empty nicknames are replaced by the "no input" placeholder text.
        if(nickName == null || nickName.isEmpty())
        {
            nickName = getString(R.string.mypage_account_no_input);
        }
        return nickName;
    }

    private String getPhoneDisplay(UserDetail userDetail)
    {
        String phone = userDetail.getBirthday();
        if(phone != null && !phone.isEmpty())
        {
            if(phone.substring(0,1).equals("0"))
            {
                phone = phone.substring(1);
            }
        }
        UserManager userManager = new UserManager();
        String country_number = userManager.getContryCode(this);
        String phone_number = userManager.getUserTel(this);

        // The displayed number is the stored country code and phone number joined by one space.
        return country_number + " " + phone_number;
    }

    /**
     *  클릭 이벤트 핸들러 걸기
     */
    private void bindViews()
    {
        // 별명 변경
        findViewById(R.id.btn_chat_name).setOnClickListener(this);

        // 전화번호 변경
        findViewById(R.id.btn_phone_num).setOnClickListener(this);

        // 이메일 변경
        findViewById(R.id.btn_email).setOnClickListener(this);

        // 비밀번호 변경.
        findViewById(R.id.btn_change_password).setOnClickListener(this);

        // 마스터 보기.
        findViewById(R.id.btn_show_master_key).setOnClickListener(this);

        // 추천 코드 복사
        findViewById(R.id.btn_copy_my_rec_code).setOnClickListener(this);

        //OTP 보기
        findViewById(R.id.btn_my_account_otp).setOnClickListener(this);

        // These fields are assigned here and used later by onActivityResult and the copy handler,
        // so bindViews must run before either can fire.
        idText = (TextView)findViewById(R.id.tv_id);
        phoneText = (TextView)findViewById(R.id.tv_phone_num);
        chatNameText = (TextView)findViewById(R.id.tv_chat_name);
        emailText = (TextView)findViewById(R.id.tv_email);
        recCodeText = (TextView)findViewById(R.id.tv_my_rec_code);

        FrameLayout recCodeCopy = (FrameLayout)findViewById(R.id.btn_copy_my_rec_code);

        // The loading dialog is created here, so verifyPassword and the handlers only use it after
        // bindViews has run.
        progressDialog = new LoadingDialog(this);

        UserManager userMgr = new UserManager();
        UserDetail userDetail = userMgr.loadUserInfo(this);

        idText.setText(userDetail.getUserId());
        phoneText.setText(getPhoneDisplay(userDetail));
        chatNameText.setText(getNicknameOrDefault(userDetail));
        emailText.setText(userDetail.getEmail());
        // The recommendation-code field is filled from the user record's address value, and its
        // text is what the copy button later places on the clipboard.
        recCodeText.setText(userDetail.getAddress());
    }

    /**
     * @return 적합한 검증 절차를 거친 텍스트인지 확인한다.
     */
    private boolean validatePassword(PasswordCheckRequest passwordCheckRequest)
    {
        String password = passwordCheckRequest.getPassword();

        // Only emptiness is checked here; any other password rules are left to the server.
        if(Validator.isEmpty(password))
        {
            showMessage(R.string.signup_empty_password);
            return false;
        }

        return true;
    }


    private void setupToolbar()
    {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayOptions(16);  // DISPLAY_SHOW_CUSTOM
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View actionBarView = getSupportActionBar().getCustomView();
        // The custom title view is stretched to fill the whole toolbar.
        ViewGroup.LayoutParams param = actionBarView.getLayoutParams();
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        param.height = ViewGroup.LayoutParams.MATCH_PARENT;
        actionBarView.setLayoutParams(param);

        TextView titleText = (TextView)toolbar.findViewById(R.id.title);
        View btnBack = toolbar.findViewById(R.id.back);

        titleText.setText(R.string.mypage_account_my_account);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    //전화번호 변경 다이얼로그.
    private void showPhoneChangeDialog(String message, String leftBtnStr, String rightBtnStr)
    {
        // The left button does nothing beyond closing the dialog; the right button opens the
        // question list, because the phone number can't be edited on this screen.
        choiceDialog = new MessageChoiceDialog(this, message
                , new MessageChoiceDialog.OnLeftClickListener()
        {
            @Override
            public void onLeftClicked()
            {

            }
        }, new MessageChoiceDialog.OnRightClickListener()
        {
            @Override
            public void onRightClicked()
            {
                Intent intent = new Intent(MyAccountActivity.this, QuestionsListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        choiceDialog.show();
    }


    /**
     * @param id 메세지 날리기
     */
    private void showMessage(int id)
    {
        // The dialog's confirm callback is empty, so it only shows the message.
        new InfoDialog(MyAccountActivity.this, id, 1, new InfoDialog.ConfirmListener()
        {
            @Override
            public void onConfirm()
            {
            }
        }).show();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);  // 여기서 intent를 활용하고 싶으면, setIntent(intent) 로 입력해야 함.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before setupToolbar, bindViews and the OTP query, because all
        // three look up views in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        setupToolbar();
        bindViews();
        checkOtpStatus();
        // RESULT_CANCELED is the default result; only a successful nickname change later replaces
        // it with RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onDestroy()
    {
        // References are cleared on destroy; a network response that arrives later still reaches
        // the handlers, which check progressDialog for null but look up their views through
        // findViewById.
        toolbar = null;
        progressDialog = null;
        choiceDialog = null;

        idText = null;
        phoneText = null;
        chatNameText = null;
        emailText = null;
        recCodeText = null;

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Every branch depends on RESULT_OK, so a cancelled child screen changes nothing here.
        if(resultCode == RESULT_OK)
        {
            if(requestCode == RequestCode.REQ_CODE_FOR_CHANGE_NICKNAME.ordinal())
            {
                // The nickname is written to the local user record and the label, then returned to
                // this screen's caller under the same "myNickname" key.
                String newName = data.getStringExtra("myNickname");
                UserManager userMgr = new UserManager();
                UserDetail userDetail = userMgr.loadUserInfo(this);
                userDetail.setNickname(newName);
                userMgr.saveUserInfo(this, userDetail);

                chatNameText.setText(newName);

                this.setResult(RESULT_OK);

                Intent resultIntent = new Intent();
                resultIntent.putExtra("myNickname", newName);
                this.setResult(RESULT_OK, resultIntent);
            }
            else if(requestCode == RequestCode.REQ_CODE_FOR_CHANGE_EMAIL.ordinal())
            {
                // The email change is saved and shown, but unlike the nickname it doesn't change
                // this screen's result.
                String newEmail = data.getStringExtra("myEmail");
                UserManager userMgr = new UserManager();
                UserDetail userDetail = userMgr.loadUserInfo(this);
                userDetail.setEmail(newEmail);
                userMgr.saveUserInfo(this, userDetail);

                emailText.setText(newEmail);
            }
            else if(requestCode == 1118 || requestCode == 1119)
            {
                // Request codes 1118 and 1119 re-run the OTP status query, so the labels and
                // otpData reflect a registration or removal; 1119 is the code used when
                // OTPRemoveActivity is launched below.
                this.checkOtpStatus();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;

        switch(v.getId())
        {
            case R.id.btn_chat_name :
                intent = new Intent(this, ChangeChatNameActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, RequestCode.REQ_CODE_FOR_CHANGE_NICKNAME.ordinal());
                break;
            case R.id.btn_phone_num :
                showPhoneChangeDialog(getString(R.string.mypage_account_my_change_phone_num_msg)
                        , getString(R.string.setting_menu_question_btn), getString(R.string.common_cancel));
                break;
            case R.id.btn_email :
                intent = new Intent(this, ChangeEmailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, RequestCode.REQ_CODE_FOR_CHANGE_EMAIL.ordinal());
                break;
            case R.id.btn_change_password :
                // The entered password goes through verifyPassword, so ChangePasswordActivity
                // opens only after the server accepts it.
                new PasswordInputDialog(this, getString(R.string.mypage_account_show_master_key_description), getString(R.string.input_text)
                        , null
                        , new PasswordInputDialog.InputListener()
                {
                     @Override
                     public void onInput(String password)
                     {
                         verifyPassword(password);
                     }
                 }).show();
                break;
            case R.id.btn_show_master_key :
                intent = new Intent(this, ShowMasterKeyActivity.class); // ShowMasterKeyActivity
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.btn_copy_my_rec_code :
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard holds the code wrapped in a formatted message string, not the bare
                // code text.
                ClipData clip = ClipData.newPlainText("CopyMyRecCode", getString(R.string.mypage_account_my_rec_code_copy_msg, recCodeText.getText().toString()));
                clipboard.setPrimaryClip(clip);

                AppUtils.showToast(getApplicationContext(), getString(R.string.mypage_account_my_rec_code_copy_complete_msg));
                break;
            case R.id.btn_my_account_otp:
                // OTP 연동된 경우
                if(otpData != null && otpData.getText() != null && !otpData.getText().isEmpty())
                {
                    ConfirmDialog dialog = new ConfirmDialog(this, R.string.mypage_account_otp_unauthorized_caution, ConfirmDialog.Visibility.VISIBLE,
                            new ConfirmDialog.LeftClickListener()
                            {
                                @Override
                                public void onLeftClick()
                                {
                                }
                            }, new ConfirmDialog.RightClickListener() {
                        @Override
                        public void onRightClick()
                        {
                            Intent intent = new Intent(MyAccountActivity.this, OTPRemoveActivity.class);
                            // Removal is started for a result with code 1119, so its success
                            // triggers a fresh OTP status query.
                            startActivityForResult(intent, 1119);
                        }
                    });
                    dialog.setButtonLabels(R.string.common_cancel, R.string.unblock_member);
                    // The right button, which confirms removal, gets a distinct background colour;
                    // the null keeps the left button's default.
                    dialog.setButtonBackgrounds(null, getResources().getDrawable(R.color.c_fb2942));
                    dialog.show();
                }
                else
                {// OTP 미연동된 경우
                    // Registration starts PasswordInputActivity with action type "OTP" and isn't
                    // started for a result, so this screen gets no callback from it.
                    intent = new Intent(this, PasswordInputActivity.class);
                    intent.putExtra("action_type", "OTP");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
        }
    }

}
