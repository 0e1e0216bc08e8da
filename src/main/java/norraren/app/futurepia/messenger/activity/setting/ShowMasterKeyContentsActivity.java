/*
 * Fetches the user's master key from the server, shows it, and lets the user copy it to the
 * clipboard. onCreate builds the toolbar, binds the key view with a "-" placeholder and wires the
 * copy button, then calls loadMasterKey. loadMasterKey sends the stored key plus either the
 * password passed in the launching Intent or the stored password crypto. On success the response
 * callback replaces the placeholder with the returned key.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatTopic;
import norraren.app.futurepia.messenger.api.request.MasterKeyRequest;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ShowMasterKeyContentsActivity extends AppCompatActivity {

    /**
     * The response callback and the click listener reach the views through these fields; onDestroy
     * clears them.
     */
    private Toolbar toolbar = null;
    private TextView masterKeyView = null;
    private FrameLayout copyButton = null;
    private LoadingDialog loadingDialog = null;

    /**
     * Builds the private-key request and fills the key view from the response. It reads
     * loadingDialog and masterKeyView, so onCreate calls it only after both are set.
     */
    private void loadMasterKey() {
        final UserManager userManager = new UserManager();

        MasterKeyRequest request = new MasterKeyRequest();
        request.setKey(userManager.getKey(this));

        // A missing or empty "PASSWORD" extra falls back to the stored password crypto, so the
        // request carries exactly one of the two credentials.
        String pw = getIntent().getStringExtra("PASSWORD");
        if (pw == null || pw.isEmpty()) {
            String crypto = userManager.getPwCrypto(this);
            request.setPwCrypto(crypto);
        } else {
            request.setPassword(pw);
        }

        if (loadingDialog != null) {
            loadingDialog.show();
        }

        userManager.getPrivateKeys(request, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed before parsing, so it closes even when the result is a
                // failure or parsing throws.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {
                    CmdParam param = userManager.getHttpRequest();
                    boolean isSuccess = param.handleResponse(ShowMasterKeyContentsActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (isSuccess) {
                        // The "user_key" result object is cast to ChatTopic. Any exception here or
                        // earlier in the try is swallowed, and "-" stays in the view.
                        ChatTopic t = (ChatTopic) param.getResult().getObject("user_key");
                        masterKeyView.setText(t.getKey());
                    }
                } catch (Exception e) {}
            }
        });
    }

    private void bindViews() {
        masterKeyView = (TextView) findViewById(R.id.tv_master_key);
        copyButton = (FrameLayout) findViewById(R.id.btn_copy_master_key);
        // This placeholder stays until the key arrives, so a copy made before then puts "-" on the
        // clipboard.
        masterKeyView.setText("-");
    }

    private void setCopyClickListener() {
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the view currently shows rather than a separately held key
                // value.
                ClipData clip = ClipData.newPlainText("CopyMyMasterKey", masterKeyView.getText());
                clipboard.setPrimaryClip(clip);
                AppUtils.showToast(getApplicationContext(), getString(R.string.mypage_account_my_rec_code_copy_complete_msg));
            }
        });
    }

    private void setupToolbar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Swaps the default action bar content for the shared custom toolbar layout, stretched to
        // fill the bar. Its back view finishes the activity.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View view = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

        TextView myInit = (TextView) toolbar.findViewById(R.id.title);
        View back = toolbar.findViewById(R.id.back);
        myInit.setText(R.string.mypage_account_show_master_key);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_master_key_contents);

        // Created before loadMasterKey runs, because that method shows the dialog only when it is
        // non-null.
        loadingDialog = new LoadingDialog(this);

        setupToolbar();
        bindViews();
        setCopyClickListener();

        loadMasterKey();
    }

    @Override
    protected void onDestroy() {
        LogUtils.logDebug("ShowMasterKeyContentsActivity", "onDestory()");
        toolbar = null;
        masterKeyView = null;
        copyButton = null;
        super.onDestroy();
    }
}
