/*
 * Changes the account password after phone-based identity confirmation. onCreate builds the form
 * and then shows a PhoneCertDialog in PASSWORD mode; cancelling it finishes the activity. Tapping
 * confirm runs submitPasswordChange, which checks the two fields through validatePasswords and
 * builds a ModifyPasswordRequest from UserManager's stored key, pwCrypto, unique id and code.
 * requestPasswordChange shows the loading dialog and sends the request. On an accepted reply the
 * listener stores the new password and the new key, opens ShowMasterKeyContentsActivity and
 * finishes; on any other outcome the screen stays open for another try.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.user.request.ModifyPasswordRequest;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.dialog.PhoneCertDialog;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Validator;
import norraren.app.futurepia.messenger.view.FPEditText;

public class ChangePasswordActivity
extends AppCompatActivity
implements View.OnClickListener {
    private Toolbar toolbar;
    private FPEditText passwordEdit;
    private FPEditText confirmPasswordEdit;
    /**
     * Created in initViews; the listener checks it for null because onDestroy clears it.
     */
    private LoadingDialog progressDialog = null;

    private void submitPasswordChange() {
        String newPassword = this.passwordEdit.getText();
        String confirmPassword = this.confirmPasswordEdit.getText();
        UserManager userManager = new UserManager();
        // Read before the new password is stored, so the request carries the pwCrypto value from
        // before this change.
        String pwCrypto = userManager.getPwCrypto(this);
        // Validation failures return here after their dialog has been shown, so no request is
        // built.
        if (!this.validatePasswords(newPassword, confirmPassword)) {
            return;
        }
        ModifyPasswordRequest modifyMyPasswordReq = new ModifyPasswordRequest();
        modifyMyPasswordReq.setKey(userManager.getKey(this));
        modifyMyPasswordReq.setPassword(newPassword);
        modifyMyPasswordReq.setPwCrypto(pwCrypto);
        modifyMyPasswordReq.setUniqueId(userManager.getUniqueId(this));
        modifyMyPasswordReq.setCode(userManager.getCode(this));
        this.requestPasswordChange(modifyMyPasswordReq);
    }

    /**
     * The checks stop at the first failure, each with its own dialog: spaces, emptiness, mismatch,
     * format, then a length under 6. For example, "ab cd" typed twice is reported as containing a
     * space, although it would also fail the length check.
     */
    private boolean validatePasswords(String newPassword, String confirmPassword) {
        if (newPassword.indexOf(" ") > -1 || confirmPassword.indexOf(" ") > -1) {
            // No dialog is shown once the activity is finishing, for example after the identity
            // dialog was cancelled; the method still returns false.
            if (!this.isFinishing()) {
                new InfoDialog(this, R.string.password_change_pw_can_not_include_empty_space, 0, null).show();
            }
            return false;
        }
        if (Validator.isEmpty(newPassword) || Validator.isEmpty(confirmPassword)) {
            if (!this.isFinishing()) {
                new InfoDialog(this, R.string.password_change_pw_empty, 0, null).show();
            }
            return false;
        }
        if (!Validator.isPasswordMatch(newPassword, confirmPassword)) {
            if (!this.isFinishing()) {
                new InfoDialog(this, R.string.password_change_pw_not_equal, 0, null).show();
            }
            return false;
        }
        if (!Validator.isValidPassword(newPassword) || !Validator.isValidPassword(confirmPassword)) {
            if (!this.isFinishing()) {
                new InfoDialog(this, R.string.password_change_pw_not_valid, 0, null).show();
            }
            return false;
        }
        // Runs only after the format check passes; a 5-character password fails here, and 6
        // characters is the shortest accepted.
        if (newPassword.length() < 6 || confirmPassword.length() < 6) {
            if (!this.isFinishing()) {
                new InfoDialog(this, R.string.password_change_explanation, 0, null).show();
            }
            return false;
        }
        return true;
    }

    private void initViews() {
        this.passwordEdit = (FPEditText)this.findViewById(R.id.edit_change_password);
        this.confirmPasswordEdit = (FPEditText)this.findViewById(R.id.edit_change_password_confirm);
        // The activity is the click handler, and onClick filters on R.id.confirm.
        this.findViewById(R.id.confirm).setOnClickListener(this);
        this.progressDialog = new LoadingDialog(this);
    }

    private void requestPasswordChange(ModifyPasswordRequest request) {
        this.progressDialog.show();
        UserManager userManager = new UserManager();
        // The same UserManager is passed to the listener so that it reads this request's CmdParam.
        userManager.modifyMyPassword(request, this.createPasswordHandler(request, userManager));
    }

    private ResponseListener createPasswordHandler(final ModifyPasswordRequest request, final UserManager userManager) {
        return new ResponseListener(){

            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam httpRequest = userManager.getHttpRequest();
                    if (httpRequest.handleResponse(ChangePasswordActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // The new password is stored locally only after the server accepts it, so
                        // a rejected reply leaves the local password state as it was.
                        userManager.setPwCryptoEncrypted(ChangePasswordActivity.this, request.getPassword());
                        // The reply carries a replacement key, which these screens read through
                        // getKey for their later requests.
                        String strMasterKey = (String)httpRequest.getResult().getString("key");
                        userManager.setKey(ChangePasswordActivity.this, strMasterKey);
                        Toast.makeText(ChangePasswordActivity.this.getApplicationContext(), R.string.password_change_finish, 0).show();
                        // The user is sent on to the master-key screen before this one closes.
                        Intent masterKeyIntent = new Intent(ChangePasswordActivity.this, ShowMasterKeyContentsActivity.class);
                        ChangePasswordActivity.this.startActivity(masterKeyIntent);
                        ChangePasswordActivity.this.finish();
                    }
                }
                catch (Exception e) {
                    LogUtils.logDebug("ChangePasswordActivity", e.getMessage());
                    LogUtils.logConnectError(ChangePasswordActivity.this.getApplicationContext(), "ChangePasswordActivity", e, "modifyMyPasswordHandler");
                }
                finally {
                    // Dismissed in every outcome; unlike the other settings screens, finish is
                    // called only on success.
                    if (ChangePasswordActivity.this.progressDialog != null) {
                        ChangePasswordActivity.this.progressDialog.dismiss();
                    }
                }
            }

        };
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
        titleView.setText(R.string.password_change_title);
        backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ChangePasswordActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.confirm) {
            this.submitPasswordChange();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_password_change);
        this.setupToolbar();
        this.initViews();
        // Identity has to be confirmed before the password can be changed; cancelling closes the screen
        PhoneCertDialog certDialog = new PhoneCertDialog(this, PhoneCertDialog.CertMode.PASSWORD, new PhoneCertDialog.CertListener(){

            @Override
            public void onConfirmed() {
            }

            @Override
            public void onCancelled() {
                ChangePasswordActivity.this.finish();
            }
        });
        certDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fields are cleared after super.onDestroy; a late reply then finds the dialog null and
        // skips dismiss.
        this.toolbar = null;
        this.passwordEdit = null;
        this.confirmPasswordEdit = null;
        this.progressDialog = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
