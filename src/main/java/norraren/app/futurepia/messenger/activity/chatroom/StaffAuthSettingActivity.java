/*
 * Shows four switches for a chat room's staff permissions and keeps them in step with the server.
 * onCreate checks the room index from the intent, fills the switch labels and starts
 * loadAuthority. A successful load reply stores the settings object in the authority field and
 * calls bindSwitches, which attaches the listeners that call saveAuthority. saveAuthority changes
 * the shared authority object before sending it; on a rejected reply it flips the one changed flag
 * back and rebinds the switches. A block-member receiver is registered in onCreate, attached on
 * every resume and unregistered in onDestroy.
 */
package norraren.app.futurepia.messenger.activity.chatroom;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.api.request.ChatFlags;
import norraren.app.futurepia.messenger.network.api.request.NumberedLabel;
import norraren.app.futurepia.messenger.chatroom2.MentionNotificationSettings;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.receiver.BlockMemberReceiver;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.handler.MqttPushService;

public class StaffAuthSettingActivity extends AppCompatActivity {
    /**
     * Stays null when onCreate finishes early on a bad room index, which is why onDestroy and
     * onResume test it before use.
     */
    private BlockMemberReceiver blockReceiver;
    /**
     * Settings object shared by load, save and bind. It is null until the first successful load
     * reply, and the save listeners are attached only by bindSwitches after that point, so
     * saveAuthority never sees it unset.
     */
    private MentionNotificationSettings authority;

    /**
     * Names which switch changed; it is used only to choose the matching setter in applyAuthority.
     */
    private enum AuthItem {
        chat_room_manage,
        feed_delete,
        user_approve,
        decline_member
    }

    /**
     * Set from the intent in onCreate and read by every switch listener; a value of zero or below
     * ends the activity before any request is sent.
     */
    private int chatRoomIdx = 0;

    /**
     * Fetches the room's current staff permissions with the user's key. Only a reply that
     * handleResponse accepts stores the result and binds the switches, so after a rejected reply
     * or an exception the switches keep their layout state and no save listener is attached.
     */
    private void loadAuthority(int chatRoomIdx){
        NumberedLabel request = new NumberedLabel(chatRoomIdx, new UserManager().getKey(getApplicationContext()));
        ChatRoomManager manager = new ChatRoomManager();
        manager.getChatRoomStaffAuthority(request, new ResponseListener() {
            @Override
            public void onResponse(JSONObject responseData) {
                try {
                    CmdParam param = manager.getRequest();
                    if (param.handleResponse(StaffAuthSettingActivity.this, responseData, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // The parsed result map holds the settings under the "authority" key, and
                        // the cast assumes that type.
                        authority = (MentionNotificationSettings) param.getResult().get("authority");
                        bindSwitches(authority);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "StaffAuthSettingActivity", e, "updateChatRoomTitle");
                }
            }
        });
    }

    /**
     * Shows a loading dialog and writes the new flag into the shared authority object before the
     * request, so the sent object already carries the change; the whole object is sent, and the
     * dialog is closed as soon as any reply arrives.
     */
    private void saveAuthority(int chatRoomIdx, AuthItem item, boolean checked){
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        applyAuthority(item, checked, authority);   //체크정보만 변경
        ChatRoomManager manager = new ChatRoomManager();
        ChatFlags request = new ChatFlags(chatRoomIdx, authority, new UserManager().getKey(getApplicationContext()));
        manager.setChatRoomStaffAuthority(request, new ResponseListener() {
            @Override
            public void onResponse(JSONObject responseData) {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                try {
                    CmdParam param = manager.getRequest();
                    if (param.handleResponse(StaffAuthSettingActivity.this, responseData, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        AppUtils.showToast(getApplicationContext(), getString(R.string.common_complete_to_change_message));
                        MqttPushService.sendPushCommand(StaffAuthSettingActivity.this, 11, chatRoomIdx);
                    } else {
                        // Only the flag named by item is flipped back. For example, turning
                        // feed_delete on and being rejected sets it to false again while the other
                        // three flags keep their values; bindSwitches then moves the switch back
                        // without firing a new save.
                        applyAuthority(item, !checked, authority);   //체크정보 온전히 복구
                        bindSwitches(authority);
                    }
                } catch (Exception e) {
                    // On this path no rollback runs, so the flag in authority stays changed and
                    // the switch stays where the user set it.
                    LogUtils.logConnectError(getApplicationContext(), "StaffAuthSettingActivity", e, "updateChatRoomTitle");
                }
            }
        });
    }

    /**
     * Finds the four switches by id on each call, so it can run again after a rollback. The flags
     * come from the passed object, which both callers give as the authority field.
     */
    private void bindSwitches(MentionNotificationSettings _authority){

        //authority binding
        Switch chk_chatroom_manage = (Switch) findViewById(R.id.switch_chatroom_manage);
        Switch chk_delete_feed = (Switch) findViewById(R.id.switch_delete_feed);
        Switch chk_join_approve = (Switch) findViewById(R.id.switch_join_approve);
        Switch chk_decline_member = (Switch) findViewById(R.id.switch_decline_member);

        // Listeners are removed and the checked state is set before the listeners are attached,
        // so binding does not send a save.
        chk_chatroom_manage.setOnCheckedChangeListener(null);
        chk_delete_feed.setOnCheckedChangeListener(null);
        chk_join_approve.setOnCheckedChangeListener(null);
        chk_decline_member.setOnCheckedChangeListener(null);
        chk_chatroom_manage.setChecked(_authority.isChatRoomManage());
        chk_delete_feed.setChecked(_authority.isFeedDelete());
        chk_join_approve.setChecked(_authority.isUserApprove());
        chk_decline_member.setChecked(_authority.isDeclineMember());

        // Each listener passes the field chatRoomIdx and its own AuthItem, so one toggle sends one
        // save for exactly that flag.
        chk_chatroom_manage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {@Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            saveAuthority(chatRoomIdx, AuthItem.chat_room_manage, isChecked);
        }
        });

        chk_delete_feed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {@Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            saveAuthority(chatRoomIdx, AuthItem.feed_delete, isChecked);
        }
        });

        chk_join_approve.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {@Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            saveAuthority(chatRoomIdx, AuthItem.user_approve, isChecked);
        }
        });

        chk_decline_member.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {@Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            saveAuthority(chatRoomIdx, AuthItem.decline_member, isChecked);
        }
        });
    }

    /**
     * Builds each switch label as title, newline, description, and styles only the part after the
     * first newline grey and smaller. For a 6-char title and a 9-char description the text is 16
     * chars long, start is 7 and end is 16, so the spans cover the description alone. The four
     * blocks differ only in string resources and switch id.
     */
    private void setDescriptions(){

        //chat_room_manage
        CharSequence str_manage = getString(R.string.staff_auth_group_management) + "\n" + getString(R.string.staff_auth_group_management_desc);

        SpannableString spannable = new SpannableString(str_manage);
        //sub-string
        int start = spannable.toString().indexOf("\n") + 1;
        // end is the full length, so the span reaches the last char; SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge outside the span.
        int end = spannable.toString().length();

        //grey
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cool_grey)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //size
        spannable.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.radio_button_desc_font_size)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Switch chk_chatroom_manage = (Switch) findViewById(R.id.switch_chatroom_manage);
        chk_chatroom_manage.setText(spannable);

        //delete_feed
        CharSequence str_delete = getString(R.string.staff_auth_delete_feed) + "\n" + getString(R.string.staff_auth_delete_feed_desc);

        spannable = new SpannableString(str_delete);
        //sub-string
        start = spannable.toString().indexOf("\n") + 1;
        end = spannable.toString().length();

        //grey
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cool_grey)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //size
        spannable.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.radio_button_desc_font_size)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Switch chk_delete = (Switch) findViewById(R.id.switch_delete_feed);
        chk_delete.setText(spannable);

        //join approve
        CharSequence str_join = getString(R.string.staff_auth_join_approve) + "\n" + getString(R.string.staff_auth_join_approve_desc);

        spannable = new SpannableString(str_join);
        //sub-string
        start = spannable.toString().indexOf("\n") + 1;
        end = spannable.toString().length();

        //grey
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cool_grey)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //size
        spannable.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.radio_button_desc_font_size)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Switch chk_chk_join_approve = (Switch) findViewById(R.id.switch_join_approve);
        chk_chk_join_approve.setText(spannable);

        //decline
        CharSequence str_decline = getString(R.string.staff_auth_decline_member) + "\n" + getString(R.string.staff_auth_decline_member_desc);

        spannable = new SpannableString(str_decline);
        //sub-string
        start = spannable.toString().indexOf("\n") + 1;
        end = spannable.toString().length();

        //grey
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cool_grey)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //size
        spannable.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.radio_button_desc_font_size)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Switch chk_auth_decline = (Switch) findViewById(R.id.switch_decline_member);
        chk_auth_decline.setText(spannable);
    }

    /**
     * Writes one flag into the passed object in place. It is called both to apply a toggle and,
     * with the value negated, to undo it.
     */
    private void applyAuthority(AuthItem item, boolean checked, MentionNotificationSettings _authority){
        switch (item){
            case chat_room_manage:
                _authority.setChatRoomManage(checked);
                break;
            case feed_delete:
                _authority.setFeedDelete(checked);
                break;
            case user_approve:
                _authority.setUserApprove(checked);
                break;
            case decline_member:
                _authority.setDeclineMember(checked);
                break;
        }
    }

    /**
     * Returns before the title and back button are set up if there is no support action bar.
     * Otherwise the custom toolbar layout replaces the default display options, is stretched to
     * fill the toolbar and gets a purple background set in code.
     */
    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() == null)
            return;

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View customView = getSupportActionBar().getCustomView();
        customView.setBackgroundColor(getResources().getColor(R.color.grape_purple));
        ViewGroup.LayoutParams toolbarParams = customView.getLayoutParams();
        toolbarParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        toolbarParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        customView.setLayoutParams(toolbarParams);

        ((TextView)toolbar.findViewById(R.id.title)).setText(R.string.staff_auth_setting);

        // Closes the screen with nothing left to save, since each toggle has already been sent on
        // its own.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_auth_setting);

        setupToolbar();

        // The room index is assigned inside the condition, and a missing extra yields 0. So
        // missing intent data and a non-positive index both show an error toast and finish before
        // any request or receiver registration.
        if (getIntent() == null || (chatRoomIdx = getIntent().getIntExtra("chat_room_idx", 0)) <= 0) {
            AppUtils.showToast(getApplicationContext(), getString(R.string.common_unknown_error));
            LogUtils.logInfo("StaffAuthSettingActivity", "Intent data error");
            finish();
            return;
        }

        // Labels are set before the load starts; the load reply sets only the checked states and
        // the listeners.
        setDescriptions();
        loadAuthority(chatRoomIdx);

        // Registered only after the index check passes, so an early finish leaves blockReceiver
        // null.
        blockReceiver = new BlockMemberReceiver(chatRoomIdx);
        IntentFilter filter = new IntentFilter();
        filter.addAction("norraren.app.futurepia.CHAT_ROOM_BLOCK_MEMBER");
        registerReceiver(blockReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // The catch covers unregisterReceiver throwing IllegalArgumentException for a receiver
        // that is not registered, so super.onDestroy is still reached.
        try {
            if (null != blockReceiver)
                unregisterReceiver(blockReceiver);
        } catch (IllegalArgumentException e) {
            LogUtils.logException("StaffAuthSettingActivity", e);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, once the receiver exists.
        if (null != blockReceiver)
            blockReceiver.attach(StaffAuthSettingActivity.this);
    }

}
