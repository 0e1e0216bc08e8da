/*
 * Fetches a one-time-password key for the signed-in user when the screen opens, shows that key and
 * a barcode image, and lets the user submit a numeric code to register the key. onCreate sets up
 * the toolbar and views, creates the loading dialog and then calls requestOtpKey. Its handler
 * fills the key field, which registerOtpKey reads back later, so registration stops with a toast
 * while that field is empty. Each server call uses a fresh WalletManager, and the matching handler
 * reads that manager's request to interpret the response. A failed key fetch closes the screen,
 * while a successful registration opens MyAccountActivity and closes this one.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.dto.Address2;
import norraren.app.futurepia.messenger.dto.CredentialPair;
import norraren.app.futurepia.messenger.dto.KeyValue;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * The activity acts as its own click and long-click listener, so the ids switched on in onClick
 * and onLongClick must match the views wired in initViews.
 */
public class OTPCertificationActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener{

    private Toolbar toolbar = null;
    /**
     * Created in initViews and set to null in onDestroy. Every handler checks it for null because
     * a response can arrive after the activity has been destroyed.
     */
    private LoadingDialog progressDialog = null;

    /**
     * Sends the stored user id and encrypted password as a credential pair to request a new key,
     * and the result arrives in createOtpKeyHandler. No loading dialog is shown here, although the
     * handler dismisses one if it exists.
     */
    private void requestOtpKey() {
        UserManager userManager = new UserManager();
        CredentialPair credentialPair = new CredentialPair();
        credentialPair.setUsername(userManager.getUserId(this));
        credentialPair.setPassword(userManager.getPwCrypto(this));

        WalletManager walletManager = new WalletManager();
        // The same manager is handed to the handler so it can read back the request that produced
        // this response.
        walletManager.createOtpKey(credentialPair, createOtpKeyHandler(walletManager));
    }

    private ResponseListener createOtpKeyHandler(WalletManager walletManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Dismissing first closes the dialog on the success path, the failure path and
                    // the exception path alike.
                    if (progressDialog != null)progressDialog.dismiss();
                    CmdParam req = walletManager.getRequest();
                    if (req.handleResponse(OTPCertificationActivity.this,
                            response, CmdParam.ResultTiming.WHEN_SUCESS, false)) {
                        // The result map holds a KeyValue under "otp_data". Its key is the text
                        // for the key field and its value is the barcode image URL.
                        KeyValue data = (KeyValue) req.getResult().get("otp_data");
                        ((TextView)findViewById(R.id.ed_otp_certification_key)).setText(data.getKey());

                        ImageView iv_barcode = (ImageView)findViewById(R.id.iv_otp_certification_barcode);
                        String url = data.getValue();
                        url = url.replace("|", "%7c").replace("http", "https");  // escape '|' in the barcode url and switch to https
                        // Glide loads the image asynchronously and ties the load to this
                        // activity's lifecycle.
                        Glide.with(OTPCertificationActivity.this).load(url).into(iv_barcode);

                    } else {
                        // The server's "msg" is used only when it is present and not JSON null.
                        // Otherwise null is passed to the dialog.
                        String msg = null;
                        if (response.has("msg") && !response.isNull("msg"))
                            msg = response.getString("msg");
                        new InfoDialog(OTPCertificationActivity.this, msg,
                                1, new InfoDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        }).show();
                    }
                } catch (Exception err) {
                    // A missing or wrongly typed "otp_data" entry, or any other failure, is logged
                    // here and the screen closes without a dialog.
                    LogUtils.logConnectError(getApplicationContext(), "OTPCertificationActivity", err, "createOTPKeyHandler");
                    finish();
                }

            }
        };
    }

    /**
     * The store button and the confirm button go to onClick, and the key field goes to onLongClick
     * for copying. The loading dialog is created here so it exists before requestOtpKey's response
     * arrives.
     */
    private void initViews() {
        ((ImageView)findViewById(R.id.iv_otp_certification_go_google_play)).setOnClickListener(this);
        ((EditText)findViewById(R.id.ed_otp_certification_key)).setOnLongClickListener(this);
        ((TextView)findViewById(R.id.tv_otp_certification_confirm)).setOnClickListener(this);

        progressDialog = new LoadingDialog(this);
    }

    /**
     * On a passed check, a confirmation dialog is shown, and confirming it opens MyAccountActivity
     * and closes this screen. The finally block dismisses the loading dialog on every outcome,
     * including a failed response.
     */
    private ResponseListener registerOtpKeyHandler(WalletManager walletManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam req = walletManager.getRequest();
                    if (req.handleResponse(OTPCertificationActivity.this,
                            response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        req.getResult();

                        new InfoDialog(OTPCertificationActivity.this,
                                OTPCertificationActivity.this.getResources().getString(R.string.otp_certification_guide_register_success_msg),
                                1, new InfoDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(OTPCertificationActivity.this, MyAccountActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }).show();
                    }
                } catch (Exception err) {
                    LogUtils.logConnectError(getApplicationContext(), "OTPCertificationActivity", err, "registerOTPKeyHandler");
                } finally {
                    if (progressDialog != null)progressDialog.dismiss();
                }
            }
        };
    }

    /**
     * Validates the key field and the typed code before sending. An empty key, or an empty or
     * non-numeric code, shows a toast and returns before the loading dialog appears.
     */
    private void registerOtpKey() {
        EditText ed_key = (EditText)findViewById(R.id.ed_otp_certification_key);
        String otpKey = ed_key.getText().toString();
        if (otpKey == null || (otpKey != null && otpKey.isEmpty())) {
            AppUtils.showToast(this, getResources().getString(R.string.otp_certification_guide_get_otp_key_fail_msg));
            // setFocusable(true) only makes the field able to take focus; it does not move focus
            // to it.
            ed_key.setFocusable(true);
            return;
        }

        EditText ed_input = (EditText)findViewById(R.id.ed_otp_certification_input);
        String input = ed_input.getText().toString();
        if (input == null || (input != null && input.isEmpty())) {
            AppUtils.showToast(this, getResources().getString(R.string.otp_certification_guide_note_3));
            ed_input.setFocusable(true);
            return;
        }

        // onClick already makes this check before calling here, so the method also rejects bad
        // input when it is called on its own.
        if (!AppUtils.isNumeric(input)) {
            AppUtils.showToast(this, getResources().getString(R.string.otp_certification_guide_note_3));
            ed_input.setFocusable(true);
            return;
        }


        // The request reuses Address2's fields as carriers: street holds the user id, city the
        // encrypted password, state the key and postal code the typed code. Whatever reads this
        // request has to use the same mapping.
        UserManager userManager = new UserManager();
        Address2 address2 = new Address2();
        address2.setStreet(userManager.getUserId(this));
        address2.setCity(userManager.getPwCrypto(this));
        address2.setState(otpKey);
        address2.setPostalCode(input);

        // The dialog is shown only after validation passes, and registerOtpKeyHandler dismisses it
        // in its finally block.
        progressDialog.show();

        WalletManager walletManager = new WalletManager();
        walletManager.registerOtpKey(address2, registerOtpKeyHandler(walletManager));
    }

    /**
     * Swaps the action bar's content for the shared default toolbar layout stretched to fill its
     * parent, sets the title and makes the back view close the screen. getSupportActionBar() is
     * used only after setSupportActionBar has installed the toolbar.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // show the custom toolbar layout
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View view = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

        TextView title = toolbar.findViewById(R.id.title);
        View back = toolbar.findViewById(R.id.back);

        title.setText(R.string.otp_certification_guide_title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_otp_certification_go_google_play:
                PackageManager pm = getPackageManager();
                String packageName = "com.google.android.apps.authenticator2";
                try {
                    pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    AppUtils.showToast(this, getResources().getString(R.string.otp_certification_guide_installed_msg));
                    Intent launchAppIntent = pm.getLaunchIntentForPackage(packageName);
                    startActivity(launchAppIntent);
                } catch (PackageManager.NameNotFoundException e) {
                    AppUtils.showToast(this, getResources().getString(R.string.otp_certification_guide_go_install_msg));
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                }
                break;
            case R.id.tv_otp_certification_confirm:
                EditText et_input = (EditText)findViewById(R.id.ed_otp_certification_input);
                String input = et_input.getText().toString();
                // Empty or non-numeric input stops here with a toast, before registerOtpKey runs
                // its own checks.
                if (input == null || (input != null && input.isEmpty())
                        || !AppUtils.isNumeric(input)) {
                    AppUtils.showToast(this, getResources().getString(R.string.otp_certification_guide_note_3));
                    et_input.setFocusable(true);
                    break;
                }

                registerOtpKey();
                break;
        }
    }

    /**
     * setContentView has to run before setupToolbar and initViews because both look up views. The
     * key request starts last, so its handler finds the views and the dialog already in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_otp_certification);

        setupToolbar();
        initViews();

        requestOtpKey();
    }

    @Override
    protected void onDestroy() {
        // Clearing the dialog reference makes any later network callbacks skip their dismiss
        // calls.
        toolbar = null;
        progressDialog = null;

        super.onDestroy();
    }

    /**
     * Copies the key to the clipboard when it is non-empty. Returning false leaves the long click
     * unconsumed, so the field's own long-press handling still runs.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.ed_otp_certification_key:
                EditText ed_key = (EditText)findViewById(R.id.ed_otp_certification_key);
                String key = ed_key.getText().toString();
                if (key == null || (key != null && key.isEmpty())) break;
                AppUtils.copyToClipboard(this, key);
                break;
        }

        return false;
    }
}
