/*
 * Lets the user edit their chat nickname and saves it both on the server and in the locally stored
 * profile. initViews prefills the field from UserManager's stored UserDetail. The save click
 * validates the text and calls updateNickname, which shows the loading dialog and sends a
 * ModifyNicknameRequest whose reply goes to the listener from createNicknameHandler. On success
 * that listener writes the nickname into the stored profile and returns it as the "myNickname"
 * extra with RESULT_OK; a rejected reply or an exception gives RESULT_CANCELED. In every outcome
 * the dialog is dismissed and the screen finishes, so one save attempt ends the activity.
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

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ModifyNicknameRequest;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.view.FPEditText;

public class ChangeChatNameActivity
extends AppCompatActivity {
    private Toolbar toolbar = null;
    /**
     * Created in initViews and shown while a request is pending; the listener checks it for null
     * because onDestroy clears it.
     */
    private LoadingDialog progressDialog = null;
    private FPEditText chatNameEdit = null;
    private FrameLayout saveButton = null;

    private void initViews() {
        this.chatNameEdit = (FPEditText)this.findViewById(R.id.edit_chat_name);
        // The 20-character limit is left to FPEditText; the save handler does no length check of
        // its own.
        this.chatNameEdit.setMaxLength(20);
        this.saveButton = (FrameLayout)this.findViewById(R.id.save);
        this.progressDialog = new LoadingDialog(this);
        UserManager userManager = new UserManager();
        // The prefill comes from the locally stored profile, not from a server call.
        UserDetail userDetail = userManager.loadUserInfo(this);
        this.chatNameEdit.setText(userDetail.getNickname());
    }

    /**
     * The same UserManager instance is handed to the listener so that it can read this request's
     * CmdParam when the reply arrives.
     */
    private void updateNickname(final String newNickname) {
        ModifyNicknameRequest modifyMyNicknameRequest = new ModifyNicknameRequest();
        UserManager userManager = new UserManager();
        modifyMyNicknameRequest.setKey(userManager.getKey(this));
        modifyMyNicknameRequest.setNickname(newNickname);
        this.progressDialog.show();
        userManager.modifyMyNickname(modifyMyNicknameRequest, this.createNicknameHandler(newNickname, userManager));
    }

    private ResponseListener createNicknameHandler(final String newNickname, final UserManager userManager) {
        return new ResponseListener(){

            @Override
            public void onResponse(JSONObject response) {
                Intent resultIntent = new Intent();
                try {
                    CmdParam httpRequest = userManager.getHttpRequest();
                    // Only a true result from handleResponse touches the stored profile; false
                    // falls through to RESULT_CANCELED.
                    if (httpRequest.handleResponse(ChangeChatNameActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        UserDetail userDetail = userManager.loadUserInfo(ChangeChatNameActivity.this);
                        // The saved nickname is re-read from the field rather than taken from
                        // newNickname. For example, a field holding " bob" stores " bob", while
                        // the extra carries the trimmed "bob" that was sent.
                        String nickname = ChangeChatNameActivity.this.chatNameEdit.getText().toString();
                        if (nickname == null || nickname.isEmpty()) {
                            nickname = "";
                        }
                        userDetail.setNickname(nickname);
                        userManager.saveUserInfo(ChangeChatNameActivity.this, userDetail);
                        httpRequest.getResult();
                        resultIntent.putExtra("myNickname", newNickname);
                        // -1 is Activity.RESULT_OK; the caller reads the new name from the
                        // "myNickname" extra.
                        ChangeChatNameActivity.this.setResult(-1, resultIntent);
                    } else {
                        ChangeChatNameActivity.this.setResult(0);
                    }
                }
                catch (Exception e) {
                    LogUtils.logConnectError(ChangeChatNameActivity.this.getApplicationContext(), "ChangeChatNameActivity", e, "modifyMyNicknameHandler");
                    ChangeChatNameActivity.this.setResult(0);
                }
                finally {
                    // This runs after success, rejection and exceptions alike; the null check
                    // matters when onDestroy has already cleared the dialog.
                    if (ChangeChatNameActivity.this.progressDialog != null) {
                        ChangeChatNameActivity.this.progressDialog.dismiss();
                    }
                    ChangeChatNameActivity.this.finish();
                }
            }

        };
    }

    private void setupSaveListener() {
        this.saveButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The text is trimmed first, so only a space inside the name triggers the first
                // error: " ab " passes as "ab", but "a b" is rejected.
                String nickname = ChangeChatNameActivity.this.chatNameEdit.getText().trim();
                if (nickname.indexOf(" ") > -1) {
                    // 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(ChangeChatNameActivity.this.getApplicationContext(), R.string.mypage_change_chat_name_input_error_msg0, 0).show();
                    return;
                }
                // An entry made only of spaces trims to empty and is rejected here, before any
                // request is made.
                if (nickname == null || nickname.isEmpty()) {
                    Toast.makeText(ChangeChatNameActivity.this.getApplicationContext(), R.string.mypage_change_chat_name_input_error_msg1, 0).show();
                    return;
                }
                ChangeChatNameActivity.this.updateNickname(nickname);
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
        // MATCH_PARENT in both directions, as on the other settings screens.
        params.width = -1;
        params.height = -1;
        toolbarLayout.setLayoutParams(params);
        TextView titleView = (TextView)this.toolbar.findViewById(R.id.title);
        View backButton = this.toolbar.findViewById(R.id.back);
        titleView.setText(R.string.mypage_change_chat_name);
        backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ChangeChatNameActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_change_chat_name);
        // Both helpers need setContentView first; the save listener is attached last because it
        // dereferences saveButton, which initViews sets.
        this.setupToolbar();
        this.initViews();
        this.setupSaveListener();
    }

    @Override
    protected void onDestroy() {
        LogUtils.logDebug("ChangeChatNameActivity", "onDestory()");
        this.toolbar = null;
        // Nulling the dialog makes the listener skip dismiss if a reply arrives after destruction.
        this.progressDialog = null;
        this.chatNameEdit = null;
        this.saveButton = null;
        super.onDestroy();
    }

}
