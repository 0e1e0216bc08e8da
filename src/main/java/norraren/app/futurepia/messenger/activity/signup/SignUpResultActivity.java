/*
 * Shows the master key after sign-up. bindViews puts "-" in the key text, shows the loading dialog
 * and requests the private keys with values read from UserManager. The response handler dismisses
 * the dialog and, on an accepted result, writes the returned master key into the text view. The
 * copy button puts whatever the text view currently shows on the clipboard. Confirm records the
 * completion press in UserManager, opens SyncDataActivity and finishes this screen.
 */
package norraren.app.futurepia.messenger.activity.signup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.common.SyncDataActivity;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatTopic;
import norraren.app.futurepia.messenger.api.request.MasterKeyRequest;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * This activity is used to display sign up result
 */
public class SignUpResultActivity extends AppCompatActivity {

    private Toolbar toolbar = null;
    private LoadingDialog progressDialog = null;

    private TextView masterKeyTextView = null;
    private FrameLayout copyButton = null;
    private FrameLayout confirmButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before bindViews, which shows it while the key request is pending.
        progressDialog = new LoadingDialog(this);
        setContentView(R.layout.activity_sign_up_result);

        // bindViews also starts the key request, so it runs right after the layout is set.
        // setClickListeners needs the buttons it binds.
        bindViews();
        setClickListeners();
        setupToolbar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        toolbar = null;
        progressDialog = null;
        masterKeyTextView = null;
        copyButton = null;
        confirmButton = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Authorization_key key 요청.
     * http request response handler
     */
    private ResponseListener createPrivateKeysHandler(final UserManager userManager) {
        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject json) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    // Reads the CmdParam of the request sent by this same userManager in
                    // bindViews.
                    CmdParam cmdParam = userManager.getHttpRequest();

                    if (cmdParam.checkResult(
                            SignUpResultActivity.this, json, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        // If user_key is missing, the null dereference is caught and logged, and
                        // the text keeps its "-" placeholder.
                        ChatTopic myMessageKey = (ChatTopic) cmdParam.getResult().get("user_key");
                        masterKeyTextView.setText(myMessageKey.getMasterKey());
                    }
                } catch (Exception e) {
                    LogUtils.logException(getApplicationContext(), "SignUpResultActivity", e, "getPrivateKeysHandler");
                }
            }
        };
    }

    private void bindViews() {
        masterKeyTextView = (TextView) findViewById(R.id.tv_master_key);
        confirmButton = (FrameLayout) findViewById(R.id.btn_confirm);
        copyButton = (FrameLayout) findViewById(R.id.btn_copy_master_key);
        // Placeholder until the response arrives. Copying before then puts "-" on the clipboard.
        masterKeyTextView.setText("-");

        // show loading dialog
        if (progressDialog != null) {
            progressDialog.show();
        }

        final UserManager userManager = new UserManager();

        // Authorization_key key setup
        MasterKeyRequest reqBody = new MasterKeyRequest();
        // Both values are read from UserManager storage on this device, not from user input.
        reqBody.setPwCrypto(userManager.getPwCrypto(this));
        reqBody.setUserKey(userManager.getKey(this));

        userManager.getPrivateKeys(reqBody, createPrivateKeysHandler(userManager));
    }

    private void setClickListeners() {

        copyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ClipboardManager clipboard =
                        (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The label is only a description for the clip; the copied content is the text
                // view's current text.
                ClipData clip =
                        ClipData.newPlainText(
                                "CopyMyMasterKey", masterKeyTextView.getText());
                clipboard.setPrimaryClip(clip);
                AppUtils.showToast(
                        getApplicationContext(),
                        getString(R.string.mypage_account_my_rec_code_copy_complete_msg));
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserManager userManager = new UserManager();
                // Stored before leaving, so it is recorded before SyncDataActivity starts.
                userManager.setPressCompletionBtn(SignUpResultActivity.this, true);

                Intent intent = new Intent(SignUpResultActivity.this, SyncDataActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Same toolbar setup as the sign-up screen, with the completion title. Back finishes the
     * screen without recording the completion press.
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

        titleTextView.setText(R.string.signup_complete);
        backImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
