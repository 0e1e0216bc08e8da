/*
 * Asks for the account password before letting the user into SecurityActivity. Confirm reads the
 * input field, puts it with the session key into a PasswordCheckRequest and, once it passes the
 * empty check, shows a loading dialog and sends it through InfoManager. A successful response
 * opens SecurityActivity and finishes this screen. An unsuccessful one shows an error dialog and
 * leaves the user here to try again.
 */
package norraren.app.futurepia.messenger.activity.security;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.net.HttpRequest.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.password.body.PasswordCheckRequest;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Validator;
import norraren.app.futurepia.messenger.view.FPEditText;

public class CheckPasswordActivity extends AppCompatActivity
{
    private Toolbar toolbar = null;
    /**
     * Created last in onCreate and nulled in onDestroy; every use checks for null, since a
     * response can arrive after the activity is destroyed.
     */
    private LoadingDialog loadingDialog = null;
    private FPEditText passwordInpt = null;
    private View confirmBtn= null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_password);

        initToolbar();
        initViews();
        bindConfirmClick();
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy()
    {
        toolbar = null;
        // A dialog still on screen when its activity is destroyed leaks its window, so it is
        // closed first.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
        loadingDialog = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the screen directly, the same as the toolbar back button.
        finish();
    }

    private void verifyPassword(String password)
    {
        UserManager apiClient = new UserManager();
        PasswordCheckRequest params = new PasswordCheckRequest();
        InfoManager infoManager = null;
        ResponseListener responseListener = null;

        // The session key and password are set before validation. An empty password only shows an
        // error and sends nothing.
        params.setToken(apiClient.getKey(this));
        params.setPassword(password);

        if (validatePassword(params))
        {
            if (loadingDialog != null)
            {
                loadingDialog.show();
            }

            infoManager = new InfoManager();
            // The handler keeps this InfoManager so it can read the outcome from the request that
            // was sent.
            responseListener = createPasswordCheckHandler(infoManager);
            infoManager.checkPassword(params, responseListener);
        }
    }

    private ResponseListener createPasswordCheckHandler(InfoManager infoManager)
    {
        return new ResponseListener()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                LogUtils.logDebug("LoginActivity", "## getCheckPasswordHandler");

                if (loadingDialog != null)
                {
                    // The dialog is closed before the outcome is checked, so it goes away on
                    // success, failure and exceptions alike.
                    loadingDialog.dismiss();
                }

                try
                {
                    if (infoManager.getRequest().handleResponse(
                            CheckPasswordActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, false))
                    {
                        Intent intent = new Intent(CheckPasswordActivity.this, SecurityActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        // Every unsuccessful outcome gets this same message.
                        showErrorDialog(R.string.mypage_account_show_master_key_err_msg);
                    }
                }
                catch (Exception e)
                {
                    // Exceptions are only logged; the dialog was already closed above.
                    LogUtils.logConnectError(
                            getApplicationContext(), "LoginActivity", e, "getCheckPasswordHandler");
                }
            }
        };
    }

    private void initViews()
    {
        passwordInpt = (FPEditText)findViewById(R.id.password_input);
        confirmBtn = findViewById(R.id.confirm);
    }

    /**
     * Returns false and shows the empty-password error when Validator.isEmpty rejects the
     * password; no other check is applied here.
     */
    private boolean validatePassword(PasswordCheckRequest params)
    {
        if (Validator.isEmpty(params.getPassword()))
        {
            showErrorDialog(R.string.signup_empty_password);
            return false;
        }

        return true;
    }

    private void bindConfirmClick()
    {
        confirmBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The field's text is sent as typed and nothing clears the field, so a failed
                // attempt can be edited and sent again.
                verifyPassword(passwordInpt.getText());
            }
        });
    }

    private void initToolbar()
    {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View view = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(lp);

        TextView titleTxt = (TextView)toolbar.findViewById(R.id.title);
        View backBtn = toolbar.findViewById(R.id.back);

        titleTxt.setText(getString(R.string.setting_menu_main_menu_name_security));
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    private void showErrorDialog(int messageResId)
    {
        // The confirm callback does nothing, so closing the dialog leaves the user on this screen.
        InfoDialog dialog = new InfoDialog(this, messageResId, 1, new InfoDialog.ConfirmListener()
        {
            @Override
            public void onConfirm()
            {

            }
        });
        dialog.show();
    }
}
