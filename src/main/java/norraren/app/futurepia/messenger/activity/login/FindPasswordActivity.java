/*
 * Sets a new password from the account ID and master key. submitPasswordReset trims the ID and
 * key, checks that neither is empty and runs validatePasswords. It then builds a ChatMedia request
 * that also carries the unique ID and code that UserManager reads for this context.
 * requestPasswordReset shows the loading dialog and sends the request with a fresh UserManager,
 * whose CmdParam the handler from createPasswordHandler later reads. The handler stores the new
 * password and key only after handleResponse reports success, and it dismisses the dialog in every
 * outcome while the dialog still exists.
 */
package norraren.app.futurepia.messenger.activity.login;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.api.request.ChatMedia;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Validator;
import norraren.app.futurepia.messenger.view.FPEditText;

/**
 * Sets a new password for an account that can't log in, proven by its master key (owner key)
 * instead of a session. The request goes out with UserManager.modifyPasswordByKey together with
 * the unique_id/code pair of the phone certification; on success the new password crypto and the
 * "key" from the reply are stored and the screen closes back to the login.
 */
public class FindPasswordActivity
extends AppCompatActivity
implements View.OnClickListener {
    private Toolbar toolbar;
    private FPEditText idEdit;
    private FPEditText masterKeyEdit;
    private FPEditText passwordEdit;
    private FPEditText confirmPasswordEdit;
    /**
     * Created in initViews and set to null in onDestroy; the handler checks it for null before
     * dismissing, since a reply may come after destruction.
     */
    private LoadingDialog progressDialog = null;

    private void submitPasswordReset() {
        String userId = this.idEdit.getText().trim();
        String masterKey = this.masterKeyEdit.getText().trim();
        // The passwords are not trimmed, unlike the ID and key, so a space anywhere in them is
        // caught by validatePasswords instead of being cut off.
        String newPassword = this.passwordEdit.getText();
        String confirmPassword = this.confirmPasswordEdit.getText();
        // The checks run in order, and the first failure shows its message and stops; nothing is
        // sent in that case.
        if (Validator.isEmpty(userId)) {
            this.showInfo(R.string.find_password_empty_id);
            return;
        }
        if (Validator.isEmpty(masterKey)) {
            this.showInfo(R.string.find_password_empty_master_key);
            return;
        }
        if (!this.validatePasswords(newPassword, confirmPassword)) {
            return;
        }
        UserManager userManager = new UserManager();
        ChatMedia request = new ChatMedia();
        request.setUserId(userId);
        request.setOwnerKey(masterKey);
        request.setNewPassword(newPassword);
        // The unique ID and code are read from UserManager at the moment of submitting, not when
        // the screen opens.
        request.setUniqueId(userManager.getUniqueId(this));
        request.setCode(userManager.getCode(this));
        this.requestPasswordReset(request);
    }

    /**
     * The same checks, in the same order, as the password change in the settings: space, empty,
     * mismatch, format, minimum length.
     */
    private boolean validatePasswords(String newPassword, String confirmPassword) {
        // The space check comes first, so a password made only of spaces, such as "   ", is
        // reported as containing a space rather than as empty.
        if (newPassword.indexOf(" ") > -1 || confirmPassword.indexOf(" ") > -1) {
            this.showInfo(R.string.password_change_pw_can_not_include_empty_space);
            return false;
        }
        if (Validator.isEmpty(newPassword) || Validator.isEmpty(confirmPassword)) {
            this.showInfo(R.string.password_change_pw_empty);
            return false;
        }
        // At this point both values are known to be non-empty and free of spaces.
        if (!Validator.isPasswordMatch(newPassword, confirmPassword)) {
            this.showInfo(R.string.password_change_pw_not_equal);
            return false;
        }
        if (!Validator.isValidPassword(newPassword) || !Validator.isValidPassword(confirmPassword)) {
            this.showInfo(R.string.password_change_pw_not_valid);
            return false;
        }
        // Length is checked last: a five-character password such as "abc12" that got past the
        // format check is still refused here, with the explanation text.
        if (newPassword.length() < 6 || confirmPassword.length() < 6) {
            this.showInfo(R.string.password_change_explanation);
            return false;
        }
        return true;
    }

    /**
     * Every validation message goes through here, so none is shown once the activity is finishing.
     */
    private void showInfo(int strResId) {
        if (!this.isFinishing()) {
            new InfoDialog(this, strResId, 0, null).show();
        }
    }

    private void requestPasswordReset(ChatMedia request) {
        this.progressDialog.show();
        UserManager userManager = new UserManager();
        // The request object is handed to the handler too, so on success the password stored is
        // the one that was sent, not whatever the field holds by then.
        userManager.modifyPasswordByKey(request, this.createPasswordHandler(request, userManager));
    }

    private ResponseListener createPasswordHandler(final ChatMedia request, final UserManager userManager) {
        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam httpRequest = userManager.getHttpRequest();
                    // On a failure the server's message is shown and the fields stay for another
                    // try.
                    if (httpRequest.handleResponse(FindPasswordActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // The password is stored before the key is read; if reading "key" throws,
                        // the password is already saved while the key is not, and the catch only
                        // logs the error.
                        userManager.setPwCryptoEncrypted(FindPasswordActivity.this, request.getNewPassword());
                        String strKey = (String) httpRequest.getResult().getString("key");
                        userManager.setKey(FindPasswordActivity.this, strKey);
                        Toast.makeText(FindPasswordActivity.this.getApplicationContext(), R.string.password_change_finish, Toast.LENGTH_SHORT).show();
                        // The screen closes only on success, which returns to the screen that
                        // opened it.
                        FindPasswordActivity.this.finish();
                    }
                }
                catch (Exception e) {
                    LogUtils.logConnectError(FindPasswordActivity.this.getApplicationContext(), "FindPasswordActivity", e, "modifyPasswordByKeyHandler");
                }
                finally {
                    if (FindPasswordActivity.this.progressDialog != null) {
                        FindPasswordActivity.this.progressDialog.dismiss();
                    }
                }
            }
        };
    }

    private void initViews() {
        this.idEdit = (FPEditText) this.findViewById(R.id.edit_find_password_id);
        this.masterKeyEdit = (FPEditText) this.findViewById(R.id.edit_find_password_master_key);
        this.passwordEdit = (FPEditText) this.findViewById(R.id.edit_change_password);
        this.confirmPasswordEdit = (FPEditText) this.findViewById(R.id.edit_change_password_confirm);
        this.findViewById(R.id.confirm).setOnClickListener(this);
        this.progressDialog = new LoadingDialog(this);
    }

    private void setupToolbar() {
        this.setSupportActionBar(this.toolbar = (Toolbar) this.findViewById(R.id.toolbar));
        // Show the default custom title layout stretched across the whole bar
        this.getSupportActionBar().setDisplayOptions(16);
        this.getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        this.getSupportActionBar().setDisplayShowCustomEnabled(true);
        View toolbarLayout = this.getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = toolbarLayout.getLayoutParams();
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the custom layout fills the bar in both
        // directions.
        params.width = -1;
        params.height = -1;
        toolbarLayout.setLayoutParams(params);
        TextView titleView = (TextView) this.toolbar.findViewById(R.id.title);
        View backButton = this.toolbar.findViewById(R.id.back);
        titleView.setText(R.string.find_password_title);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FindPasswordActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.confirm) {
            this.submitPasswordReset();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_find_password);
        this.setupToolbar();
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // References are dropped here; the response handler checks progressDialog for null because
        // it may run after this.
        this.toolbar = null;
        this.idEdit = null;
        this.masterKeyEdit = null;
        this.passwordEdit = null;
        this.confirmPasswordEdit = null;
        this.progressDialog = null;
    }
}
