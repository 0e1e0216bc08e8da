/*
 * Lets a user look up their account ID from an email address. A tap on the confirm button runs
 * submitFindId, which checks the address, asks for confirmation and then calls requestFindId.
 * requestFindId shows the loading dialog and sends an AuthCodeRequest of type "email" through a
 * new UserManager. The listener built by createFindIdHandler reads the reply from that same
 * UserManager's CmdParam, so the manager is made once per request and handed to both calls.
 * onCreate must set up the toolbar and views before any tap, because the request path reads
 * emailEdit and progressDialog without null checks.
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
import norraren.app.futurepia.messenger.api.request.AuthCodeRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Validator;
import norraren.app.futurepia.messenger.view.FPEditText;

/**
 * Finds the account ID that belongs to an email address. After the user confirms, the email is
 * sent with UserManager.findUserId and the ID of the account found is shown.
 */
public class FindIdActivity
extends AppCompatActivity
implements View.OnClickListener {
    private Toolbar toolbar;
    private FPEditText emailEdit;
    private TextView resultText;
    /**
     * Created in initViews and set to null in onDestroy; the response handler checks it for null
     * because a reply may arrive after the screen is destroyed.
     */
    private LoadingDialog progressDialog = null;

    private void submitFindId() {
        // The email is trimmed, so an address typed with surrounding spaces is checked and sent
        // without them, and input of only spaces becomes empty and meets the first check.
        final String email = this.emailEdit.getText().trim();
        // Checks stop at the first failure: empty, then format. Nothing is sent in either case.
        if (Validator.isEmpty(email)) {
            // No dialog is shown on an activity that is already finishing, since the window it
            // would attach to is going away.
            if (!this.isFinishing()) {
                new InfoDialog(this, R.string.find_id_empty_email, 0, null).show();
            }
            return;
        }
        if (!Validator.isValidEmail(email)) {
            if (!this.isFinishing()) {
                new InfoDialog(this, R.string.find_id_validate_email, 0, null).show();
            }
            return;
        }
        // Nothing is sent until the user taps the dialog's right button; email is final so that
        // the listener can capture it.
        new ConfirmDialog(this, R.string.find_id_request_auth_number, null, new ConfirmDialog.RightClickListener() {

            @Override
            public void onRightClick() {
                AuthCodeRequest request = new AuthCodeRequest();
                request.setEmail(email);
                request.setType("email");
                FindIdActivity.this.requestFindId(request);
            }
        }).show();
    }

    private void requestFindId(AuthCodeRequest request) {
        // The loading dialog stays up until the handler's finally block dismisses it, whether the
        // reply succeeded, failed or threw.
        this.progressDialog.show();
        UserManager userManager = new UserManager();
        // The same UserManager goes to the handler, because the handler reads the result from the
        // CmdParam that this call leaves in it.
        userManager.findUserId(request, this.createFindIdHandler(userManager));
    }

    private ResponseListener createFindIdHandler(final UserManager userManager) {
        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam httpRequest = userManager.getHttpRequest();
                    // A failed lookup shows the server's message and leaves the email for another
                    // try.
                    if (httpRequest.handleResponse(FindIdActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // The account comes from the "user_info" entry of the parsed result; a
                        // null there makes getUserId throw, and the catch below logs that instead
                        // of showing a result.
                        UserDetail user = (UserDetail) httpRequest.getResult().getValue("user_info");
                        Toast.makeText(FindIdActivity.this.getApplicationContext(), R.string.find_id_finish_send_auth, Toast.LENGTH_SHORT).show();
                        // resultText is null after onDestroy, so a late reply updates nothing on
                        // screen but still shows the toast.
                        if (FindIdActivity.this.resultText != null) {
                            FindIdActivity.this.resultText.setText(FindIdActivity.this.getString(R.string.find_id_result, user.getUserId()));
                            FindIdActivity.this.resultText.setVisibility(View.VISIBLE);
                        }
                    }
                }
                catch (Exception e) {
                    // Any exception from parsing or display is logged under this screen's and
                    // handler's names; the user sees no message for it.
                    LogUtils.logConnectError(FindIdActivity.this.getApplicationContext(), "FindIdActivity", e, "findUserIdHandler");
                }
                finally {
                    if (FindIdActivity.this.progressDialog != null) {
                        FindIdActivity.this.progressDialog.dismiss();
                    }
                }
            }
        };
    }

    private void initViews() {
        this.emailEdit = (FPEditText) this.findViewById(R.id.edit_find_id_email);
        this.resultText = (TextView) this.findViewById(R.id.tv_find_id_result);
        // Stays hidden until a lookup succeeds.
        this.resultText.setVisibility(View.GONE);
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
        titleView.setText(R.string.find_id_title);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FindIdActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.confirm) {
            this.submitFindId();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_find_id);
        this.setupToolbar();
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // References are dropped here; code that can still run later, such as the response
        // handler, checks resultText and progressDialog for null.
        this.toolbar = null;
        this.emailEdit = null;
        this.resultText = null;
        this.progressDialog = null;
    }
}
