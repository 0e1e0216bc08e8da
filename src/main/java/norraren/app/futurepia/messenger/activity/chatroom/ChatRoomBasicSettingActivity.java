/*
 * Lets the user switch a group chat room's join condition between immediate entry and approval,
 * then returns the chosen value to the caller. onCreate reads the room index and the current
 * condition from the launching intent, fills the radio group and registers a block-member
 * receiver. A missing or invalid extra shows an error toast and closes the screen instead. The
 * save button reads the radio group and hands the choice to updateJoinCondition, which posts it to
 * the server and, only on a successful response, sends a push command and finishes with RESULT_OK.
 */
package norraren.app.futurepia.messenger.activity.chatroom;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.handler.MqttPushService;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.UpdateJoinConditionParams;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.receiver.BlockMemberReceiver;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ChatRoomBasicSettingActivity extends AppCompatActivity {

    /**
     * Room index from the "chat_room_idx" extra; onCreate accepts only values above zero.
     */
    private int chatRoomIdx;
    /**
     * Parsed by enum name from the "join_condition" extra, and set before initApprovalSection
     * reads it.
     */
    private FeedTypes.PublishTiming joinCondition;
    /**
     * Created and registered only on the successful onCreate path, so it stays null when the
     * screen closes early; onResume and onDestroy both check for that.
     */
    private BlockMemberReceiver blockMemberReceiver;

    private void initApprovalSection() {
        RadioGroup approvalGroup = findViewById(R.id.radio_grp_approval);
        // Only immediately selects the direct button; every other condition, including
        // after_approval, shows as delegate.
        int checkedId = joinCondition == FeedTypes.PublishTiming.immediately
                ? R.id.radio_approval_direct
                : R.id.radio_approval_delegate;
        approvalGroup.check(checkedId);

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioGroup approvalGroup = findViewById(R.id.radio_grp_approval);
                int selectedId = approvalGroup.getCheckedRadioButtonId();
                // The group is read again at click time to get the user's current choice; any id
                // other than the delegate button, including -1 when nothing is checked, is saved
                // as immediately.
                FeedTypes.PublishTiming selectedCondition = selectedId == R.id.radio_approval_delegate
                        ? FeedTypes.PublishTiming.after_approval
                        : FeedTypes.PublishTiming.immediately;
                updateJoinCondition(chatRoomIdx, selectedCondition);
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() == null) return;
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View customView = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = customView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        customView.setLayoutParams(params);
        ((TextView) toolbar.findViewById(R.id.title)).setText(R.string.group_room_info_menu_basic_info_setting);
        toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void updateJoinCondition(final int roomIdx, final FeedTypes.PublishTiming condition) {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        // The condition goes to the server as its enum ordinal, so reordering PublishTiming's
        // constants changes the value sent.
        UpdateJoinConditionParams params = new UpdateJoinConditionParams(roomIdx, condition.ordinal(),
                new UserManager().getKey(getApplicationContext()));

        final ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.updateJoinCondition(params, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The dialog closes before the response is checked, so a failure leaves the screen
                // open with the user's selection intact for another try.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                try {
                    CmdParam cmdParam = chatRoomManager.getRequest();
                    if (cmdParam.handleResponse(ChatRoomBasicSettingActivity.this, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        // Sends push command 11 with this room's index through MqttPushService
                        // before the result is returned.
                        MqttPushService.sendPushCommand(ChatRoomBasicSettingActivity.this, 11, roomIdx);

                        Intent intent = new Intent();
                        // The caller gets the condition by enum name, the same form onCreate
                        // parses with valueOf.
                        intent.putExtra("join_condition", condition.name());
                        LogUtils.logInfo("ChatRoomBasicSettingActivity", "updateJoinCondition : success " + condition.name());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (Exception e) {
                    // Exceptions while handling the response are only logged; the dialog is
                    // already closed.
                    LogUtils.logConnectError(getApplicationContext(), "ChatRoomBasicSettingActivity", e, "updateJoinCondition");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room_basic_setting);

        // The toolbar is built before the intent is checked, so it is in place even when the
        // screen closes with an error.
        setupToolbar();

        if (getIntent() != null) {
            chatRoomIdx = getIntent().getIntExtra("chat_room_idx", 0);
            if (chatRoomIdx > 0) {
                try {
                    String conditionVal = getIntent().getStringExtra("join_condition");
                    // A missing extra makes valueOf throw NullPointerException and an unknown name
                    // throws IllegalArgumentException; both are caught below and lead to the error
                    // toast.
                    joinCondition = FeedTypes.PublishTiming.valueOf(conditionVal);

                    initApprovalSection();

                    blockMemberReceiver = new BlockMemberReceiver(chatRoomIdx);
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("norraren.app.futurepia.CHAT_ROOM_BLOCK_MEMBER");
                    registerReceiver(blockMemberReceiver, intentFilter);

                    // Returning here skips the toast and finish that every other path reaches;
                    // e.g. an intent with no chat_room_idx reads 0 and falls through to them.
                    return;
                } catch (IllegalArgumentException | NullPointerException e) {
                    LogUtils.logException("ChatRoomBasicSettingActivity", e);
                }
            }
        }

        AppUtils.showToast(this.getApplicationContext(), getString(R.string.common_unknown_error));
        LogUtils.logDebug("ChatRoomBasicSettingActivity", "room id error");
        finish();
    }

    @Override
    protected void onDestroy() {
        try {
            if (blockMemberReceiver != null) {
                unregisterReceiver(blockMemberReceiver);
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logException("ChatRoomBasicSettingActivity", e);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the receiver to this instance on every resume.
        if (blockMemberReceiver != null)
            blockMemberReceiver.bindActivity(this);
    }
}
