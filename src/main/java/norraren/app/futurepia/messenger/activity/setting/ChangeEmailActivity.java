/*
 * Lets the user change their account email and keeps the server and the locally stored profile in
 * step. initViews prefills the field from the stored UserDetail. The save click runs the checks in
 * order and passes a valid address to updateEmail, which shows the loading dialog and sends an
 * EmailChangeRequest with the stored key. The listener from createEmailHandler saves the field's
 * text into the profile on success and returns it as the "myEmail" extra with RESULT_OK; otherwise
 * it returns RESULT_CANCELED. The dialog is dismissed and the screen finishes after any reply.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.EmailChangeRequest;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Validator;
import norraren.app.futurepia.messenger.view.FPEditText;

public class ChangeEmailActivity
extends AppCompatActivity {
    private Toolbar toolbar = null;
    /**
     * Shown only between updateEmail and the reply; the listener checks it for null because
     * onDestroy clears it.
     */
    private LoadingDialog progressDialog = null;
    private FPEditText emailEdit = null;
    private FrameLayout saveButton = null;

    private void initViews() {
        this.emailEdit = (FPEditText)this.findViewById(R.id.edit_email);
        this.saveButton = (FrameLayout)this.findViewById(R.id.save);
        this.progressDialog = new LoadingDialog(this);
        UserManager userManager = new UserManager();
        UserDetail userDetail = userManager.loadUserInfo(this);
        // The prefill comes from local storage, so it shows the last email saved on this device.
        this.emailEdit.setText(userDetail.getEmail());
    }

    private void updateEmail(final String newEmail) {
        EmailChangeRequest emailChangeRequest = new EmailChangeRequest();
        UserManager userManager = new UserManager();
        emailChangeRequest.setKey(userManager.getKey(this));
        emailChangeRequest.setEmail(newEmail);
        this.progressDialog.show();
        // The UserManager that sends the request is the one the listener later asks for
        // getHttpRequest, so both must be the same instance.
        userManager.modifyMyEmail(emailChangeRequest, this.createEmailHandler(newEmail, userManager));
    }

    private ResponseListener createEmailHandler(final String newEmail, final UserManager userManager) {
        return new ResponseListener(){

            @Override
            public void onResponse(JSONObject response) {
                Intent resultIntent = new Intent();
                try {
                    CmdParam httpRequest = userManager.getHttpRequest();
                    // Only an accepted reply updates local storage; a rejected one sets
                    // RESULT_CANCELED and leaves the stored email as it was.
                    if (httpRequest.handleResponse(ChangeEmailActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // Re-read from the field at reply time, so this is the untrimmed text,
                        // while the request carried the trimmed value.
                        String email = ChangeEmailActivity.this.emailEdit.getText().toString();
                        if (email == null || email.isEmpty()) {
                            email = "";
                        }
                        UserDetail userDetail = userManager.loadUserInfo(ChangeEmailActivity.this);
                        userDetail.setEmail(email);
                        userManager.saveUserInfo(ChangeEmailActivity.this, userDetail);
                        httpRequest.getResult();
                        // The caller receives exactly the text that was written to the stored
                        // profile.
                        resultIntent.putExtra("myEmail", email);
                        // -1 is RESULT_OK; 0 below is RESULT_CANCELED.
                        ChangeEmailActivity.this.setResult(-1, resultIntent);
                    } else {
                        ChangeEmailActivity.this.setResult(0);
                    }
                }
                catch (Exception e) {
                    LogUtils.logConnectError(ChangeEmailActivity.this.getApplicationContext(), "ChangeEmailActivity", e, "modifyMyEmailHandler");
                    ChangeEmailActivity.this.setResult(0);
                }
                finally {
                    // The finally block closes the screen in every outcome, so a failed save sends
                    // the user back rather than leaving the form open.
                    if (ChangeEmailActivity.this.progressDialog != null) {
                        ChangeEmailActivity.this.progressDialog.dismiss();
                    }
                    ChangeEmailActivity.this.finish();
                }
            }

        };
    }

    private void setupSaveListener() {
        this.saveButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                try {
                    // The checks run in order (inner space, empty, byte length, format), and the
                    // first failure shows its toast and returns with no request sent.
                    String email = ChangeEmailActivity.this.emailEdit.getText().trim();
                    if (email.indexOf(" ") > -1) {
                        Toast.makeText(ChangeEmailActivity.this.getApplicationContext(), R.string.mypage_change_email_input_error_msg0, 0).show();
                        return;
                    }
                    if (email == null || email.isEmpty()) {
                        Toast.makeText(ChangeEmailActivity.this.getApplicationContext(), R.string.mypage_change_email_input_error_msg1, 0).show();
                        return;
                    }
                    // The limit counts UTF-8 bytes, not characters: 256 ASCII characters pass, but
                    // 129 two-byte characters (258 bytes) fail. The same 256 is formatted into the
                    // message.
                    if (email.getBytes("UTF-8").length > 256) {
                        Toast.makeText(ChangeEmailActivity.this.getApplicationContext(), ChangeEmailActivity.this.getString(R.string.mypage_change_email_input_error_msg2, String.valueOf(256)), 0).show();
                        return;
                    }
                    // Format is checked last, so an over-long or spaced address reports that
                    // problem instead.
                    if (!Validator.isValidEmail(email)) {
                        Toast.makeText(ChangeEmailActivity.this.getApplicationContext(), ChangeEmailActivity.this.getString(R.string.mypage_change_email_input_error_msg3), 0).show();
                        return;
                    }
                    ChangeEmailActivity.this.updateEmail(email);
                }
                catch (UnsupportedEncodingException e) {}
            }

        });
    }

    private void setupToolbar() {
        this.setSupportActionBar(this.toolbar = (Toolbar)this.findViewById(R.id.toolbar));
        // Show the default custom title layout stretched across the whole bar
        this.getSupportActionBar().setDisplayOptions(16);
        this.getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        this.getSupportActionBar().setDisplayShowCustomEnabled(true);
        View toolbarLayout = this.getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = toolbarLayout.getLayoutParams();
        params.width = -1;
        params.height = -1;
        toolbarLayout.setLayoutParams(params);
        TextView titleView = (TextView)this.toolbar.findViewById(R.id.title);
        View backButton = this.toolbar.findViewById(R.id.back);
        titleView.setText(R.string.mypage_change_email);
        backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ChangeEmailActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_change_email);
        // setupToolbar and initViews both need the content view set; the save listener comes last
        // because it uses saveButton from initViews.
        this.setupToolbar();
        this.initViews();
        this.setupSaveListener();
    }

    @Override
    protected void onDestroy() {
        LogUtils.logDebug("ChangeEmailActivity", "onDestory()");
        this.toolbar = null;
        // With the dialog nulled, a late reply skips the dismiss call.
        this.progressDialog = null;
        this.emailEdit = null;
        this.saveButton = null;
        super.onDestroy();
    }

}
