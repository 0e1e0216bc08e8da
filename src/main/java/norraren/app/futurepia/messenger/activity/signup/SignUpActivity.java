/*
 * Collects sign-up input (id, email, password twice) plus device and stored phone data into a
 * ChatProfile, validates it, requires the master agreement box, then sends a registration request
 * through UserManager. The registration response handler stores the returned key, user detail and
 * password, sets joinCompleted and shows a completion dialog. Confirming that dialog goes to
 * OnProcSignupActivity when the server's auth_type is "email" and to SignUpResultActivity
 * otherwise. A tel_problem of 1 instead opens a dialog that can send a call-back request to the
 * customer center. Each post-resume also requests reward info behind the shared loading dialog.
 */
package norraren.app.futurepia.messenger.activity.signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.login.OnProcSignupActivity;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.password.body.GroupRecord;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatProfile;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Validator;
import norraren.app.futurepia.messenger.view.FPEditText;

/**
 * This activity is used to register a user
 */
public class SignUpActivity extends AppCompatActivity {

    private Toolbar toolbar = null;
    private FPEditText idEditText = null;
    private FPEditText emailEditText = null;
    private FPEditText passwordEditText = null;
    private FPEditText passwordConfirmEditText = null;

    /**
     * Master agreement box: checking it checks all four detail boxes, and the subscribe button
     * only sends the request while it is checked.
     */
    private CheckBox agreementCheckBox = null;
    private TextView showTermsButton = null;
    private CheckBox termsCheckBox = null;
    private CheckBox personalInfoCheckBox = null;
    private CheckBox locationTermsCheckBox = null;
    private CheckBox ageCheckBox = null;

    private TextView termsTextView = null;
    private TextView personalInfoTextView = null;
    private TextView locationTermsTextView = null;
    private TextView ageTextView = null;

    private FrameLayout subscribeButton = null;

    /**
     * Created in onCreate and shared by every request: shown before a request is sent and
     * dismissed at the top of each response handler.
     */
    private LoadingDialog progressDialog = null;
    /**
     * Set only after a successful registration response. showMessage's confirm listener reads it,
     * so validation and error dialogs just close, while the completion dialog moves on to the next
     * screen.
     */
    private boolean joinCompleted = false;
    /**
     * Filled from the registration response. onSignupSuccess compares it with "email" to pick the
     * next screen.
     */
    private String authType = null;

    /**
     * 회원의 참여수익금 현황조회
     */
    private void requestRewardInfo() {
        if (progressDialog != null) {
            progressDialog.show();
        }

        // The handler captures this same manager, because it reads the request's CmdParam back
        // from it with getRequest.
        final InfoManager infoManager = new InfoManager();
        infoManager.checkRewardInfo(getCheckRewardInfoHandler(infoManager));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before setContentView and the listeners, so requestRewardInfo from onPostResume
        // and requestSignup can show it.
        progressDialog = new LoadingDialog(this);
        setContentView(R.layout.activity_sign_up);

        bindViews();
        setupToolbar();
        // Must run after bindViews, because it attaches listeners to the fields bindViews fills.
        setClickListeners();
        readIntentExtras();
    }

    @Override
    protected void onDestroy() {
        LogUtils.debug("SignUpActivity", "onDestory()");
        toolbar = null;
        idEditText = null;
        emailEditText = null;
        passwordEditText = null;
        passwordConfirmEditText = null;
        subscribeButton = null;

        super.onDestroy();
    }

    private void readIntentExtras() {
        getIntent().getExtras();
    }

    /**
     * 회원의 참여수익금 현황조회
     * http request handler
     */
    private ResponseListener getCheckRewardInfoHandler(final InfoManager infoManager) {
        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject json) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    CmdParam cmdParam = infoManager.getRequest();
                    // The result map is only read when checkResult accepts the response. Any
                    // exception from the casts below is caught and logged.
                    if (cmdParam.checkResult(
                            SignUpActivity.this, json, CmdParam.ResultTiming.WHEN_SUCESS, false)) {

                        ParamMap map = cmdParam.getResult();
                        int eventCode = (int) map.get("recommend_event");
                    }
                } catch (Exception e) {
                    LogUtils.logException(getApplicationContext(), "SignUpActivity", e, "getCheckRewardInfoHandler");
                }
            }
        };
    }

    /**
     * 회원의 접속에 필요한 기본키를 발급합니다.
     * http request handler
     */
    private ResponseListener createUserRegisterHandler(final UserManager userManager) {
        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject json) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    // Reads the CmdParam of the request that this same userManager sent in
                    // requestSignup.
                    CmdParam cmdParam = userManager.getHttpRequest();
                    if (cmdParam.checkResult(
                            SignUpActivity.this, json, CmdParam.ResultTiming.ALL, false)) {
                        ParamMap map = cmdParam.getResult();
                        String userKey = (String) map.get("key");
                        authType = (String) map.get("auth_type");
                        UserDetail userInfo = (UserDetail) map.get("user_info");

                        // Persists the server key and user detail, then the confirm-password text.
                        // Validation has already made it equal to the password.
                        userManager.setKey(SignUpActivity.this, userKey);
                        userManager.saveUserInfo(SignUpActivity.this, userInfo);
                        userManager.setPwCryptoEncrypted(SignUpActivity.this, passwordConfirmEditText.getText());

                        // Set before showMessage, so confirming the completion dialog triggers
                        // onSignupSuccess.
                        joinCompleted = true;
                        userManager.setJoined(SignUpActivity.this, true);

                        showMessage(R.string.auth_join_complete);
                        return;
                    }

                    // Reached only when checkResult rejects the response. A missing tel_problem
                    // entry fails unboxing, which is caught and logged without a toast. Any value
                    // other than 1 falls through to the server error toast.
                    int telProblem = (int) cmdParam.getResult().get("tel_problem"); // 1: duplicate tel number
                    if (telProblem == 1) {
                        showDuplicateTelDialog();
                        return;
                    }

                    String errMsg = cmdParam.getErrorMessage(json);
                    AppUtils.showToast(SignUpActivity.this,
                            errMsg);
                } catch (Exception e) {
                    LogUtils.logException(
                            getApplicationContext(), "SignUpActivity", e, "createUserRegisterHandler");
                }
            }
        };
    }

    private void bindViews() {
        idEditText = (FPEditText) findViewById(R.id.etxt_signup_id);
        emailEditText = (FPEditText) findViewById(R.id.etxt_signup_email);
        passwordEditText = (FPEditText) findViewById(R.id.etxt_signup_password);
        passwordConfirmEditText = (FPEditText) findViewById(R.id.etxt_signup_password_confirm);
        subscribeButton = (FrameLayout) findViewById(R.id.btn_signup_subscribe);
        agreementCheckBox = (CheckBox) findViewById(R.id.chk_agreement);
        TextView mEmailSignupAgreeSummaryText = (TextView) findViewById(R.id.tvAgreement);

        showTermsButton = (TextView) findViewById(R.id.btn_show_terms);
        termsCheckBox = (CheckBox) findViewById(R.id.chk_signup_agree_terms);
        personalInfoCheckBox = (CheckBox) findViewById(R.id.chk_signup_agree_personal_info);
        locationTermsCheckBox = (CheckBox) findViewById(R.id.chk_signup_agree_location_based_terms);
        ageCheckBox = (CheckBox) findViewById(R.id.chk_signup_agree_14_years_older);

        termsTextView = (TextView) findViewById(R.id.tv_signup_agree_terms);
        personalInfoTextView = (TextView) findViewById(R.id.tv_signup_agree_personal_info);
        locationTermsTextView = (TextView) findViewById(R.id.tv_signup_agree_location_based_terms);
        ageTextView = (TextView) findViewById(R.id.tv_signup_agree_14_years_older);

    }

    /**
     * Validate user input
     * Check id, email, password and confirm password
     */
    private boolean validateInput(ChatProfile profile) {
        // Checks run in a fixed order and only the first failure's message is shown. For example,
        // an empty id and an empty email report only signup_empty_id. Mismatched passwords such as
        // "abc"/"abd" report signup_not_same_password before password format is checked. Returns
        // true without showing a dialog.
        int messageId;

        if (Validator.isEmpty(profile.getUserId())) {
            messageId = R.string.signup_empty_id;
        } else if (!Validator.isValidId(profile.getUserId())) {
            messageId = R.string.signup_id_input_explanation;
        } else if (Validator.isEmpty(profile.getEmail())) {
            messageId = R.string.signup_empty_email;
        } else if (!Validator.isValidEmail(profile.getEmail())) {
            messageId = R.string.signup_email_input_explanation;
        } else if (Validator.isEmpty(profile.getPassword())) {
            messageId = R.string.signup_empty_password;
        } else if (Validator.isEmpty(profile.getPasswordConfirm())) {
            messageId = R.string.signup_empty_password_confirm;
        } else if (!Validator.isSame(profile.getPassword(), profile.getPasswordConfirm())) {
            messageId = R.string.signup_not_same_password;
        } else if (!Validator.isValidPassword(profile.getPassword())) {
            messageId = R.string.signup_password_input_explanation;
        } else {
            return true;
        }

        showMessage(messageId);
        return false;
    }

    /**
     * On sign up success after dismiss result message
    **/
    private void onSignupSuccess() {
        // A null authType (no type in the response) is not "email", so it goes to the result
        // screen.
        if ("email".equals(authType)) {
            goToOnProcSignup();
        } else {
            goToResultActivity();
        }
    }


    private void goToOnProcSignup() {
        Intent intent = new Intent(SignUpActivity.this, OnProcSignupActivity.class);
        // CLEAR_TOP removes activities above an existing OnProcSignupActivity in the task. Unlike
        // goToResultActivity, this screen is not finished here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Marks each unchecked detail box with the alert drawable and red text. Checked boxes are left
     * as they are. Each box's own click listener restores the normal drawable and colour once it
     * is checked.
     */
    private void highlightUncheckedTerms() {

        if (!termsCheckBox.isChecked()) {
            termsCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.chk_signup_custom_radio));
            termsTextView.setTextColor(getResources().getColor(R.color.c_ff5555));
        }

        if (!personalInfoCheckBox.isChecked()) {
            personalInfoCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.chk_signup_custom_radio));
            personalInfoTextView.setTextColor(getResources().getColor(R.color.c_ff5555));
        }

        if (!locationTermsCheckBox.isChecked()) {
            locationTermsCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.chk_signup_custom_radio));
            locationTermsTextView.setTextColor(getResources().getColor(R.color.c_ff5555));
        }

        if (!ageCheckBox.isChecked()) {
            ageCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.chk_signup_custom_radio));
            ageTextView.setTextColor(getResources().getColor(R.color.c_ff5555));
        }
    }

    /**
     * Sends a call request to the customer center
     * about the duplicate tel number.
     */
    private void sendCustomCenter() {

        //1. Make request data
        GroupRecord groupRecord = new GroupRecord();
        // The service name is sent as a fixed string on every request.
        groupRecord.setService("norraren");

        UserManager userManager = new UserManager();
        String sendMessage;
        // The message is the stored country code, then the stored number, then " Call". For
        // example, a country code and number stored as "82" and "1012345678" give "821012345678
        // Call".
        sendMessage = userManager.getUserTelCountry(this) + userManager.getUserTel(this) + " Call";
        LogUtils.debug("SignUpActivity", "sendCustomCenter : " + sendMessage);
        groupRecord.setMessage(sendMessage);
        // Sent as an empty JSON array string because no files are attached.
        groupRecord.setAttachments("[]");

        //2. service set
        final InfoManager infoManager = new InfoManager();
        infoManager.registerQuestion(groupRecord, new ResponseListener() {

            @Override
            public void onResponse(JSONObject json) {
                try {
                    CmdParam cmdParam = infoManager.getRequest();
                    String errMsg;
                    // Either outcome ends in a toast: a contact-you message on success, or the
                    // connect error with the method name appended.
                    if (cmdParam.checkResult(SignUpActivity.this, json, CmdParam.ResultTiming.WHEN_SUCESS, false)) {
                        errMsg = getString(R.string.signup_custom_center_contact_you);
                    } else {
                        errMsg = getString(R.string.common_connect_error) + "\nsendCustomCenter";
                    }
                    AppUtils.showToast(
                            SignUpActivity.this,
                            errMsg);

                } catch (Exception e) {
                    LogUtils.logException(
                            getApplicationContext(), "SignUpActivity", e, "sendCustomCenter");
                }
            }
        });
    }

    private void setClickListeners() {

        // CLEAR_TOP with SINGLE_TOP reuses a SnackTermsActivity already at the top of the task
        // rather than stacking a new one.
        showTermsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignUpActivity.this, SnackTermsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        // setChecked does not fire the detail boxes' OnClickListeners, so their master-box logic
        // does not run here. Checking restores normal styling on all four boxes; unchecking clears
        // them but leaves their current styling.
        agreementCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (agreementCheckBox.isChecked()) {
                    termsCheckBox.setChecked(true);
                    personalInfoCheckBox.setChecked(true);
                    locationTermsCheckBox.setChecked(true);
                    ageCheckBox.setChecked(true);

                    termsCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox));
                    personalInfoCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox));
                    locationTermsCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox));
                    ageCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox));

                    termsTextView.setTextColor(getResources().getColor(R.color.Color_11));
                    personalInfoTextView.setTextColor(getResources().getColor(R.color.Color_11));
                    locationTermsTextView.setTextColor(getResources().getColor(R.color.Color_11));
                    ageTextView.setTextColor(getResources().getColor(R.color.Color_11));

                } else {
                    termsCheckBox.setChecked(false);
                    personalInfoCheckBox.setChecked(false);
                    locationTermsCheckBox.setChecked(false);
                    ageCheckBox.setChecked(false);
                }
            }
        });

        // A detail box checks the master box only when the other three are already checked. For
        // example, with terms, personal info and location checked, the master box stays unchecked
        // until age is checked too. Unchecking any detail box always clears the master box.
        termsCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (termsCheckBox.isChecked()) {
                    if (personalInfoCheckBox.isChecked() && locationTermsCheckBox.isChecked() && ageCheckBox.isChecked()) {
                        agreementCheckBox.setChecked(true);
                    }
                    termsCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox));
                    termsTextView.setTextColor(getResources().getColor(R.color.Color_11));

                } else {
                    agreementCheckBox.setChecked(false);
                }
            }
        });


        // Same rule as the terms box, applied to personal info.
        personalInfoCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (personalInfoCheckBox.isChecked()) {
                    if (termsCheckBox.isChecked() && locationTermsCheckBox.isChecked() && ageCheckBox.isChecked()) {
                        agreementCheckBox.setChecked(true);
                    }
                    personalInfoCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox));
                    personalInfoTextView.setTextColor(getResources().getColor(R.color.Color_11));

                } else {
                    agreementCheckBox.setChecked(false);
                }
            }
        });

        // Same rule as the terms box, applied to location terms.
        locationTermsCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (locationTermsCheckBox.isChecked()) {
                    if (termsCheckBox.isChecked() && personalInfoCheckBox.isChecked() && ageCheckBox.isChecked()) {
                        agreementCheckBox.setChecked(true);
                    }
                    locationTermsCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox));
                    locationTermsTextView.setTextColor(getResources().getColor(R.color.Color_11));

                } else {
                    agreementCheckBox.setChecked(false);
                }
            }
        });


        // Same rule as the terms box, applied to the age confirmation.
        ageCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ageCheckBox.isChecked()) {
                    if (termsCheckBox.isChecked() && personalInfoCheckBox.isChecked() && locationTermsCheckBox.isChecked()) {
                        agreementCheckBox.setChecked(true);
                    }
                    ageCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox));
                    ageTextView.setTextColor(getResources().getColor(R.color.Color_11));

                } else {
                    agreementCheckBox.setChecked(false);
                }
            }
        });

        //
        // Handle subscribe button
        //
        subscribeButton.setOnClickListener(new View.OnClickListener() {

            // Input is validated before the agreement check, so a validation dialog wins over the
            // agreement message. Unchecked terms are highlighted in both failure paths.
            @Override
            public void onClick(View v) {

                // Create user info
                UserManager userManager = new UserManager();
                ChatProfile profile = new ChatProfile();
                // Device id, push token, phone number, country code, unique id and code come from
                // the device and UserManager storage, not from the form.
                profile.setDeviceId(AppUtils.getAndroidId(SignUpActivity.this));
                profile.setPushToken(userManager.getToken(SignUpActivity.this));
                profile.setUserId(idEditText.getText());
                profile.setEmail(emailEditText.getText());
                profile.setPassword(passwordEditText.getText());
                profile.setPasswordConfirm(passwordConfirmEditText.getText());
                profile.setTelNumber(userManager.getUserTel(SignUpActivity.this));
                profile.setCountryCode(userManager.getUserTelCountry(SignUpActivity.this));
                profile.setOsType("Android");
                profile.setAppVersion(AppUtils.getAppVersion(SignUpActivity.this));
                profile.setUniqueId(userManager.getUniqueId(SignUpActivity.this));
                profile.setCode(userManager.getCode(SignUpActivity.this));

                // Validate user input
                if (validateInput(profile)) {

                    //세부항목 약관에 모두 체크되었는지 확인
                    if (agreementCheckBox.isChecked()) {
                        //회원가입 요청
                        requestSignup(userManager, profile);
                    } else {
                        // 미체크된 약관 항목 안내
                        highlightUncheckedTerms();
                        // Shown after the highlighting, so the red items are visible behind the
                        // dialog.
                        showMessage(R.string.signup_join_argeement_img_content_description);
                    }

                } else {
                    // 미체크된 약관 항목 안내
                    highlightUncheckedTerms();
                }
            }
        });
    }

    /**
     * Stretches the custom toolbar view to MATCH_PARENT in both directions, sets the sign-up
     * title, and makes the back view close this screen.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View view = getSupportActionBar().getCustomView();
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);

        TextView titleTextView = (TextView) toolbar.findViewById(R.id.title);
        View backImageButton = toolbar.findViewById(R.id.back);

        titleTextView.setText(R.string.signup_title);
        backImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Show duplicate tel number dialog
     */
    private void showDuplicateTelDialog() {
        // Only the right button has a listener. It sends the customer-center request, and its
        // label is set below to the question menu string.
        ConfirmDialog duplicateTelDialog = new ConfirmDialog(
                this,
                R.string.signup_duplcate_tel_num,
                ConfirmDialog.Visibility.GONE,
                null,
                new ConfirmDialog.RightClickListener() {

                    @Override
                    public void onRightClick() {
                        // CallCenter 문의 Service 호출
                        sendCustomCenter();
                    }
                });

        // Labels are set before show so the dialog appears with them.
        duplicateTelDialog.setButtonLabels(R.string.common_close, R.string.setting_menu_question);
        duplicateTelDialog.show();
    }

    /**
     * Instant show message dialog
     */
    private void showMessage(int resId) {
        // Used both for validation errors and for the completion message. Confirming navigates
        // only when joinCompleted is true.
        InfoDialog dialog = new InfoDialog(
                this,
                resId,
                1,
                new InfoDialog.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        if (joinCompleted) {
                            onSignupSuccess();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Go to sign up result screen
     */
    private void goToResultActivity() {
        Intent intent = new Intent(this, SignUpResultActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from the result screen does
        // not return to the sign-up form.
        finish();
    }

    /**
     * Request sign up
     *
     * @param profile sign up input
     */
    private void requestSignup(final UserManager userManager, final ChatProfile profile) {
        if (progressDialog != null) {
            progressDialog.show();
        }

        if (userManager == null) {
            return;
        }

        if (profile == null) {
            return;
        }

        // The handler gets the same userManager so it can read this request's CmdParam.
        userManager.userRegister(
                profile,
                createUserRegisterHandler(userManager));
    }

    /**
     * Runs after every resume, including a return from the terms screen, so the reward request is
     * sent again each time.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        // 회원의 참여수익금 현황조회 호출
        requestRewardInfo();
    }
}
