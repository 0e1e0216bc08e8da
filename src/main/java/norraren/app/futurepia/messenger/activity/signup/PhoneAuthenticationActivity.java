/*
 * Collects a verification code of up to six digits from an on-screen keypad and sends it, with the
 * unique id from the previous screen, to the server through UserManager.userAuthCheck. onCreate
 * has to call readIntentExtras before initViews, because initViews reads telCountry, isEmailAuth,
 * userTel and authEmail. When the response succeeds, the callback saves the id, code, phone number
 * and country in UserManager. It then shows a dialog, and confirming it opens either the login
 * screen or the existing-member screen, depending on whether user data came in. Outside the "+82"
 * country code an email route is offered, and a broadcast on the exit action closes the screen.
 */
package norraren.app.futurepia.messenger.activity.signup;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.login.LoginActivity;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.request.ChatUser;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.model2.LogEntry;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.AppUtils;

public class PhoneAuthenticationActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar = null;

    private TextView numberText = null;
    private TextView guideText = null;

    private FrameLayout emailFrame = null;
    private TextView emailGuideText = null;

    /**
     * Filled only by readIntentExtras from the launching intent; stays null when the extras are
     * missing.
     */
    private String userTel = null;
    private String authEmail = null;
    private String uniqueId = null;
    private UserDetail userInfo = null;
    private List<LogEntry> webUsers = null;
    private String telCountry = null;

    /**
     * Comes from the intent. When true, initViews hides the email route and starts the guide with
     * authEmail instead of userTel.
     */
    private boolean isEmailAuth = false;

    /**
     * Created in onCreate, before any click can reach requestAuth. requestAuth shows it and the
     * response callback dismisses it.
     */
    private LoadingDialog progressDialog = null;

    private void appendDigit(int digit) {
        // Caps the code at six characters: at length 5, e.g. "12345", a press on 7 gives "123457",
        // and every press after that is ignored.
        if (numberText.length() > 5) {
            // 6 자 이상은 더 이상 입력 불가
            return;
        }
        // Appending the int to a string adds its decimal digit, so 0 adds "0".
        numberText.setText(numberText.getText().toString() +  digit);
    }

    private void deleteDigit() {
        // Removes the last character; on an empty field nothing happens.
        if (numberText.length() > 0) {
            numberText.setText(numberText.getText().toString().substring(0, numberText.getText().length() - 1));
        }
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getBoolean gives false when the key is absent, so phone authentication is the
            // default. authEmail is read only in email mode and otherwise stays null.
            isEmailAuth = bundle.getBoolean("authentication_type_email");
            if (isEmailAuth) {
                authEmail = bundle.getString("authentication_email");
            }

            userTel = bundle.getString("user_tel");
            uniqueId = bundle.getString("unique_id");
            userInfo = (UserDetail) bundle.getSerializable("user_info");
            // Read from the intent itself rather than the bundle; null when the extra is absent.
            webUsers = getIntent().getParcelableArrayListExtra("web_user");
            telCountry = bundle.getString("user_tel_country");
        }
    }

    /** 인증 확인을 위한 콜백 생성
     *
     */
    private ResponseListener createAuthCallback(final UserManager manager, final String code) {
        // The listener captures the manager and the code that was sent, so the code stored on
        // success is the one checked, even if the keypad changes in the meantime.
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before anything else so the loading dialog closes whether or not the
                // response succeeds.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    // State is saved and a dialog shown only when handleResponse reports success.
                    // Any exception in this block is logged and no dialog appears.
                    if (manager.getHttpRequest().handleResponse(PhoneAuthenticationActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        manager.setUniqueId(PhoneAuthenticationActivity.this, uniqueId);
                        manager.setCode(PhoneAuthenticationActivity.this, code);
                        manager.setUserTel(PhoneAuthenticationActivity.this, userTel);
                        manager.setUserTelCountry(PhoneAuthenticationActivity.this, telCountry);

                        // Only the exact string "+82" sets the Korea flag to true; any other code
                        // sets it to false.
                        if (telCountry.equals("+82")) {
                            manager.setUserTelCountryIsKorea(PhoneAuthenticationActivity.this, true);
                        } else {
                            manager.setUserTelCountryIsKorea(PhoneAuthenticationActivity.this, false);
                        }

                        // No user record and a missing or empty web-user list count as a new
                        // member and get the match message. Otherwise the member already exists.
                        if (userInfo == null && (webUsers == null || webUsers.size() <= 0)) {
                            showMessage(R.string.auth_match_auth_number);
                        } else {
                            // 이미 회원생성이 되어있는 경우
                            showMessage(R.string.auth_user_exist_already);
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.logConnectError(getApplicationContext(), "PhoneCertificationActivity", ex, "getUserAuthCheckHandler");
                }
            }
        };
    }

    /** 이메일 인증화면으로 이동
     *
     */
    private void openEmailAuthentication() {
        // The screen is not finished, so going back returns to code entry. User data is added only
        // when present, so absent extras stay absent on the next screen.
        Intent intent = new Intent(this, EmailAuthenticationActivity.class);
        intent.putExtra("user_tel", userTel);
        intent.putExtra("user_tel_country", telCountry);

        if (userInfo != null) {
            intent.putExtra("user_info", userInfo);
        }

        if (webUsers != null) {
            // The cast holds because getParcelableArrayListExtra in readIntentExtras returns an
            // ArrayList.
            intent.putParcelableArrayListExtra("web_user", (ArrayList<? extends Parcelable>) webUsers);
        }

        startActivity(intent);
    }

    private void initViews() {
        // All ten digit frames, the delete frame, the auth button and the email frame share
        // onClick as their listener.
        numberText = findViewById(R.id.text_auth_number);
        findViewById(R.id.frame_num0).setOnClickListener(this);
        findViewById(R.id.frame_num1).setOnClickListener(this);
        findViewById(R.id.frame_num2).setOnClickListener(this);
        findViewById(R.id.frame_num3).setOnClickListener(this);
        findViewById(R.id.frame_num4).setOnClickListener(this);
        findViewById(R.id.frame_num5).setOnClickListener(this);
        findViewById(R.id.frame_num6).setOnClickListener(this);
        findViewById(R.id.frame_num7).setOnClickListener(this);
        findViewById(R.id.frame_num8).setOnClickListener(this);
        findViewById(R.id.frame_num9).setOnClickListener(this);
        findViewById(R.id.frame_delete).setOnClickListener(this);

        guideText = findViewById(R.id.tv_input_auth_guide);

        findViewById(R.id.btn_auth).setOnClickListener(this);

        emailFrame = (FrameLayout) findViewById(R.id.frame_auth_email);
        emailFrame.setOnClickListener(this);
        emailGuideText = (TextView) findViewById(R.id.tv_auth_email_guide);

        // The email route is shown for every country code except "+82".
        if (!telCountry.equals("+82")) {
            emailFrame.setVisibility(View.VISIBLE);
            emailGuideText.setVisibility(View.VISIBLE);
        } else {
            emailFrame.setVisibility(View.GONE);
            emailGuideText.setVisibility(View.GONE);
        }

        SpannableStringBuilder builder;
        // Email mode overrides the visibility just set and hides the email route for any country.
        // In both modes the guide is the highlighted address or number followed by the same
        // instruction string.
        if (isEmailAuth) {
            emailFrame.setVisibility(View.GONE);
            emailGuideText.setVisibility(View.GONE);

            builder = AppUtils.colorText(this, authEmail, R.color.c_5a45c0);
            builder.append(" " + getString(R.string.auth_input_auth_phone_number));

            guideText.setText(builder);
        } else {
            builder = AppUtils.colorText(this, userTel, R.color.c_5a45c0);
            builder.append(" " + getString(R.string.auth_input_auth_phone_number));

            guideText.setText(builder);
        }
    }

    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // user_info and web_user are passed even when null. finish removes this screen so back
        // does not return to code entry.
        intent.putExtra("user_info", userInfo);
        intent.putParcelableArrayListExtra("web_user", (ArrayList<? extends Parcelable>) webUsers);
        startActivity(intent);

        finish();
    }

    /** 이미 회원인 화면으로 이동
     *
     */
    private void openUserExist() {
        // Same extras as openLogin; this screen also finishes after starting the next one.
        Intent intent = new Intent(this, UserExistActivity.class);
        intent.putExtra("user_info", userInfo);
        intent.putParcelableArrayListExtra("web_user", (ArrayList<? extends Parcelable>) webUsers);
        startActivity(intent);

        finish();
    }

    private void setupToolbar() {
        // Replaces the action bar with the default custom layout, stretched to fill it. The back
        // area only finishes the screen.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View view = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        View backLayout = toolbar.findViewById(R.id.back);
        title.setText(R.string.auth_number);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showMessage(int strRes) {
        new InfoDialog(this, strRes, 0, new InfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Navigation happens only if UserManager reports a stored phone number, which the
                // success callback sets before showing this dialog. Otherwise the dialog just
                // closes and the user stays here.
                UserManager userManager = new UserManager();
                if (userManager.hasUserTel(PhoneAuthenticationActivity.this)) {
                    // Uses the same new-member test as the callback: a new member goes to login,
                    // an existing one to the existing-member screen.
                    if (userInfo == null && (webUsers == null || webUsers.size() <= 0)) {
                        openLogin();
                    } else {
                        openUserExist();
                    }
                }
            }
        }).show();
    }

    /** 핸드폰 번호 인증 내역 요청
     *
     */
    private void requestAuth() {
        final String numText = numberText.getText().toString();

        // toString never returns null, so only the empty case matters here. It shows a warning,
        // sends no request and leaves the loading dialog hidden.
        if (numText == null || numText.isEmpty()) {
            new InfoDialog(this, getString(R.string.auth_not_input_number), 0, new InfoDialog.ConfirmListener() {
                @Override
                public void onConfirm() {

                }
            }).show();
            return;
        }

        progressDialog.show();

        // The request carries only the unique id from the intent and the typed code.
        ChatUser param = new ChatUser();
        param.setUniqueId(uniqueId);
        param.setCode(numText);

        UserManager manager = new UserManager();
        manager.userAuthCheck(param, createAuthCallback(manager, numText));
    }

    @Override
    public void onClick(View view) {
        // Each digit frame passes its own digit to appendDigit. Ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.frame_num0:
                appendDigit(0);
                break;
            case R.id.frame_num1:
                appendDigit(1);
                break;
            case R.id.frame_num2:
                appendDigit(2);
                break;
            case R.id.frame_num3:
                appendDigit(3);
                break;
            case R.id.frame_num4:
                appendDigit(4);
                break;
            case R.id.frame_num5:
                appendDigit(5);
                break;
            case R.id.frame_num6:
                appendDigit(6);
                break;
            case R.id.frame_num7:
                appendDigit(7);
                break;
            case R.id.frame_num8:
                appendDigit(8);
                break;
            case R.id.frame_num9:
                appendDigit(9);
                break;
            case R.id.frame_delete:
                deleteDigit();
                break;
            case R.id.btn_auth:
                requestAuth();
                break;
            case R.id.frame_auth_email:
                openEmailAuthentication();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the views are set up so requestAuth always has a dialog to show.
        progressDialog = new LoadingDialog(this);

        setContentView(R.layout.activity_phone_authentication);
        setupToolbar();
        readIntentExtras();
        initViews();

        // Paired with unregisterReceiver in onDestroy. The receiver field must not be nulled
        // before that call.
        registerReceiver(exitReceiver, new IntentFilter("norraren.app.futurepia.exit.login"));
    }

    @Override
    protected void onDestroy() {
        LogUtils.logDebug("PhoneCertificationActivity", "onDestroy");

        // Drops view and data references when the screen is destroyed. webUsers and authEmail are
        // left as they are.
        toolbar = null;
        numberText = null;
        userTel = null;
        uniqueId = null;
        guideText = null;
        emailGuideText = null;
        emailFrame = null;
        userInfo = null;
        telCountry = null;

        unregisterReceiver(exitReceiver);
        exitReceiver = null;

        super.onDestroy();
    }

    /**
     * Finishes this screen whenever the action registered in onCreate is broadcast.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }
}
