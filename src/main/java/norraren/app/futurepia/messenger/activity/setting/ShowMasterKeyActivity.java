/*
 * Guards the master key screen behind a password check. A confirm tap trims the typed password and
 * hands it to verifyPassword. verifyPassword sends the stored user key and the password through
 * InfoManager.checkPassword while a loading dialog is shown. On success it opens
 * ShowMasterKeyContentsActivity with the password in the "PASSWORD" extra and finishes, so this
 * screen leaves the back stack. A failed check or an exception shows an error dialog instead.
 * onCreate creates the loading dialog before the views, so it exists by the time any request is
 * made.
 */
package norraren.app.futurepia.messenger.activity.setting;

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
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.password.body.PasswordCheckRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.view.FPEditText;

/**
 *
 * 개인키 보기 메뉴를 담당하는 Activity 클래스
 *
 */
public class ShowMasterKeyActivity extends AppCompatActivity {
    private Toolbar                     toolbar                         = null;

    private FPEditText                  passwordInput                   = null;
    private FrameLayout                 confirmButton                   = null;

    /**
     * Created in onCreate. verifyPassword and its listener both test it for null before using it.
     */
    private LoadingDialog               progressDialog                  = null;

    /**
     * 패스워드 체크를 위한 메소드
     * @param currentPassword 입력한 패스워드
     */
    private void verifyPassword(final String currentPassword) {
        // A null password returns without a request. An empty string is not filtered here and is
        // still sent for checking.
        if(null == currentPassword) return;

        UserManager userManager = new UserManager();
        PasswordCheckRequest request = new PasswordCheckRequest();
        // The request pairs the locally stored user key with the entered password.
        request.setUserKey(userManager.getKey(this));
        request.setPassword(currentPassword);

        if(null != progressDialog)
            progressDialog.show();

        InfoManager infoManager = new InfoManager();

        // The listener reads the result back from this same InfoManager instance through
        // getRequest.
        infoManager.checkPassword(request, new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed first, so it closes on both success and failure.
                if(null != progressDialog)
                    progressDialog.dismiss();

                // Read outside the try, so only handleResponse and the steps after it fall under
                // the catch.
                CmdParam cmdParam = infoManager.getRequest();

                try {
                    // true means the password was accepted, and this screen hands over to the
                    // contents screen.
                    if(cmdParam.handleResponse(getApplicationContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)){
                        Intent intent = new Intent(ShowMasterKeyActivity.this, ShowMasterKeyContentsActivity.class);
                        // The entered password goes to the next screen in the "PASSWORD" extra.
                        intent.putExtra("PASSWORD", currentPassword);
                        startActivity(intent);

                        // Finishing means pressing back on the contents screen does not return to
                        // the password prompt.
                        finish();
                    } else {
                        showErrorDialog(getString(R.string.mypage_account_show_master_key_err_msg));
                    }
                } catch (Exception e) {
                    // Any exception while handling the response shows the same message as a
                    // rejected password.
                    showErrorDialog(getString(R.string.mypage_account_show_master_key_err_msg));
                }
            }
        });
    }

    /**
     * 레이아웃을 초기화한다.
     */
    private void bindViews() {
        passwordInput                   = (FPEditText)findViewById(R.id.edit_password);
        confirmButton                   = (FrameLayout)findViewById(R.id.confirm);
    }

    /**
     * 클릭 이벤트를 처리하기 위한 리스너를 지정한다.
     */
    private void setClickListeners() {
        confirmButton.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // passwordInput is null after onDestroy, so a late click does nothing.
                        if (null == passwordInput) return;

                        // Leading and trailing whitespace is dropped before the password is
                        // checked.
                        final String currentPassword = passwordInput.getText().trim();

                        verifyPassword(currentPassword);
                    }
                }
        );
    }

    /**
     * 툴바를 설정한다.
     */
    private void setupToolbar() {
        // init toolbar
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.toolbar_layout_default);
        actionBar.setDisplayShowCustomEnabled(true);

        View containerView   = actionBar.getCustomView();
        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        layoutParams.width  = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        containerView.setLayoutParams(layoutParams);

        TextView title = (TextView)toolbar.findViewById(R.id.title);
        View back      = toolbar.findViewById(R.id.back);
        title.setText(R.string.mypage_account_show_master_key);

        back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
    }

    private void showErrorDialog(String errMsg) {
        // The confirm listener is empty, so confirming only closes the dialog and the user stays
        // on the prompt to try again.
        new InfoDialog(this, errMsg, 0, new InfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {

            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_master_key);

        // Created before the views and listeners, so a confirm tap always finds the dialog.
        progressDialog = new LoadingDialog(this);

        // bindViews must run before setClickListeners, which attaches the listener through
        // confirmButton.
        setupToolbar();
        bindViews();
        setClickListeners();
    }

    @Override
    protected void onDestroy() {
        LogUtils.logDebug("ShowMasterKeyActivity", "onDestory()");
        toolbar = null;
        passwordInput = null;
        confirmButton = null;

        super.onDestroy();
    }

}
