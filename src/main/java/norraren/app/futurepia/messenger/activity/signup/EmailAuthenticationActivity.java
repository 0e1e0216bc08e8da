/*
 * Asks for an email address, validates it, confirms it with the user, and sends an email
 * authentication request through UserManager. On success it opens PhoneAuthenticationActivity in
 * email mode. It passes the email and the server's unique_id, along with the phone, user and
 * country data this screen received in its own intent extras. An exit broadcast finishes the
 * screen, and the toolbar back control closes only this activity.
 */
package norraren.app.futurepia.messenger.activity.signup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatNotice;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.model2.LogEntry;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Validator;
import norraren.app.futurepia.messenger.view.FPEditText;

public class EmailAuthenticationActivity extends AppCompatActivity {
    private Toolbar toolbar = null;

    /* Intent info */
    private String tel = null;
    private UserDetail userInfo = null;
    private List<LogEntry> webUsers = null;
    private String telCountry = null;

    private FPEditText emailInput = null;
    private LoadingDialog loadingDialog = null;

    /**
     * Finishes the screen when the exit broadcast registered in onCreate is received.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * If the intent has no extras, all four fields stay null; user_info is read as a Serializable
     * while web_user is read as a Parcelable list.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tel = extras.getString("user_tel");
            userInfo = (UserDetail) extras.getSerializable("user_info");
            webUsers = getIntent().getParcelableArrayListExtra("web_user");
            telCountry = extras.getString("user_tel_country");
        }
    }

    /**
     * The loading dialog is shown here, before the request is sent, and closed first thing in the
     * response.
     */
    private void requestEmailAuth() {
        ChatNotice request = new ChatNotice();
        request.setEmail(emailInput.getText());

        if (loadingDialog != null) loadingDialog.show();
        UserManager userManager = new UserManager();
        userManager.userEmailAuth(request, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (loadingDialog != null) loadingDialog.dismiss();

                try {
                    // The result is read from the same UserManager instance that sent the request.
                    CmdParam req = userManager.getHttpRequest();
                    // Only a true result from handleResponse leads to the next screen; otherwise
                    // the response is dropped here.
                    if (req.handleResponse(EmailAuthenticationActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap res = req.getResult();
                        String uniqueId = (String) res.get("unique_id");

                        Intent intent = new Intent(EmailAuthenticationActivity.this, PhoneAuthenticationActivity.class);
                        // Marks the next screen as email authentication; the phone flow sends no
                        // such flag.
                        intent.putExtra("authentication_type_email", true);
                        intent.putExtra("authentication_email", emailInput.getText());
                        // Hyphens are stripped as in the phone flow, e.g. "010-1234-5678" becomes
                        // "01012345678".
                        intent.putExtra("user_tel", tel.replace("-", ""));
                        intent.putExtra("unique_id", uniqueId);
                        intent.putExtra("user_tel_country", telCountry);

                        // Optional extras are forwarded only when this screen received them.
                        if (userInfo != null) {
                            intent.putExtra("user_info", userInfo);
                        }

                        if (webUsers != null) {
                            // The cast holds because getParcelableArrayListExtra returns an
                            // ArrayList.
                            intent.putParcelableArrayListExtra("web_user", (ArrayList<? extends Parcelable>) webUsers);
                        }

                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // Errors while reading the result or building the intent are logged and not
                    // rethrown.
                    LogUtils.logConnectError(getApplicationContext(), "EmailAuthenticationActivity", e, "findUserIdHandler");
                }
            }
        });
    }

    /**
     * Checks run in order, empty first and then format, so an empty field gets its own message;
     * only a valid address reaches the confirm dialog.
     */
    private void confirmEmail() {
        final String email = emailInput.getText();
        if (email == null || email.isEmpty()) {
            new InfoDialog(this, R.string.find_id_empty_email, 0, null).show();
            return;
        }

        if (!Validator.isValidEmail(email)) {
            new InfoDialog(this, R.string.find_id_validate_email, 0, null).show();
            return;
        }

        ConfirmDialog confirmDialog;
        confirmDialog = new ConfirmDialog(this, R.string.find_id_request_auth_number,
            ConfirmDialog.Visibility.VISIBLE,
            new ConfirmDialog.LeftClickListener() {
                @Override
                public void onLeftClick() {
                }
            }, new ConfirmDialog.RightClickListener() {
            // The left button adds no action; confirming here is the only path to
            // requestEmailAuth.
            @Override
            public void onRightClick() {
                requestEmailAuth();
            }
        });

        // The dialog shows the entered email in a highlight colour.
        confirmDialog.setTelNumText(AppUtils.colorText(this, emailInput.getText(), R.color.c_5a45c0));
        confirmDialog.show();
    }

    /**
     * Called after setContentView so the lookups find the inflated views.
     */
    private void bindViews() {
        emailInput = (FPEditText) findViewById(R.id.edit_input_email);

        View btnNext = findViewById(R.id.btn_confirm);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmEmail();
            }
        });
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View viewActionBar = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = viewActionBar.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        viewActionBar.setLayoutParams(params);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        View backBtn = toolbar.findViewById(R.id.back);
        title.setText(R.string.auth_email);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes only this screen, unlike the finishAffinity used on the phone
                // screen.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the toolbar and views are looked up.
        setContentView(R.layout.activity_auth_email);
        registerReceiver(exitReceiver, new IntentFilter("norraren.app.futurepia.exit.login"));
        readIntentExtras();
        setupToolbar();
        bindViews();
        // Created last in onCreate, yet before any click can reach requestEmailAuth, which still
        // checks it for null.
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(exitReceiver);
        exitReceiver = null;
    }
}
