/*
 * Lets the user choose whether a group chat room opens on its feed or its chat view, and returns
 * the choice to the caller. onCreate takes the room index from the intent, loads the room and its
 * records from the local database through loadChatRoomFromDb, fills the radio group from the
 * stored room mode and registers a block-member receiver. The save button maps the checked button
 * to a ContentKind and calls updateFirstView, which posts the kind by name and finishes with
 * RESULT_OK only when the server reports success. A missing room, a zero index or an exception
 * during setup shows an error toast and closes the screen.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.chatroom2.ChatMessage;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.dto2.MessageRecord;
import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.UpdateFirstViewRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.receiver.BlockMemberReceiver;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

/***
 * 그룹 채팅방 첫화면 설정 화면
 */
public class ChatRoomFirstViewSettingActivity extends AppCompatActivity {
    /**
     * Created and registered only when setup succeeds; it stays null otherwise, which onResume and
     * onDestroy check.
     */
    private BlockMemberReceiver blockMemberReceiver;

    /**
     * Room loaded in onCreate; its getMaxMembers value is what this screen passes as the room
     * index both for saving and for the receiver.
     */
    private ChatRoomDetails chatRoom;

    private void initFirstViewSection() {
        RadioGroup firstViewGroup = findViewById(R.id.radio_grp_first_view);
        // Only the feed mode checks the feed button; any other mode shows the chat button.
        int currentViewId = chatRoom.getRoomMode() == FeedTypes.ContentKind.feed
                ? R.id.radio_feed
                : R.id.radio_chat;
        firstViewGroup.check(currentViewId);

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioGroup firstViewGroup = findViewById(R.id.radio_grp_first_view);
                int selectedViewId = firstViewGroup.getCheckedRadioButtonId();
                // Chat is the default, so only the feed button changes it; an empty selection (-1)
                // is saved as chat.
                FeedTypes.ContentKind selectedViewType = FeedTypes.ContentKind.chat;

                switch (selectedViewId) {
                    case R.id.radio_feed:
                        selectedViewType = FeedTypes.ContentKind.feed;
                        break;
                }
                // The room's getMaxMembers value is passed as the roomIdx argument.
                updateFirstView(chatRoom.getMaxMembers(), selectedViewType);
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
        ((TextView) toolbar.findViewById(R.id.title)).setText(R.string.group_room_info_menu_set_first_screen);
        toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void updateFirstView(final int roomIdx, final FeedTypes.ContentKind viewType) {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        // The view kind goes to the server by enum name, so renaming a ContentKind constant
        // changes the value sent.
        UpdateFirstViewRequest params = new UpdateFirstViewRequest(roomIdx, viewType.name(),
                new UserManager().getKey(this));

        final ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.updateInitView(params, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Closed before the result is examined, so on failure the screen stays open for
                // another try.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                try {
                    CmdParam cmdParam = chatRoomManager.getRequest();
                    if (cmdParam.handleResponse(ChatRoomFirstViewSettingActivity.this, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        Intent intent = new Intent();
                        // The caller receives the kind under "init_view" as its enum name.
                        intent.putExtra("init_view", viewType.name());
                        LogUtils.logInfo("ChatRoomFirstViewSettingActivity", "updateFirstView : success " + viewType.name());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (Exception e) {
                    // Exceptions while handling the response are only logged.
                    LogUtils.logConnectError(getApplicationContext(), "ChatRoomFirstViewSettingActivity", e, "updateFirstView");
                }
            }
        });
    }

    /**
     * Returns null when the database has no RoomInfo for the index; otherwise builds
     * ChatRoomDetails from it and attaches the records from getReactions, each wrapped in a
     * ChatMessage.
     */
    public ChatRoomDetails loadChatRoomFromDb(int roomIdx) {
        DatabaseService db = DatabaseService.getInstance(this);
        RoomInfo contact = db.getContact(roomIdx);
        if (contact == null) {
            return null;
        }
        LogUtils.logInfo("ChatRoomFirstViewSettingActivity", "[XYZ] getFromDB  chatRoom idx = "+ contact.getRoomCode()+", getJoinStatus = " + contact.getStatus());
        ChatRoomDetails chatRoom = new ChatRoomDetails(contact);

        // Records are looked up with getMaxMembers of the room just built, not with the roomIdx
        // argument.
        List<MessageRecord> dbUsers = db.getReactions(chatRoom.getMaxMembers());
        // Presized to the record count; an empty result still attaches an empty list.
        ArrayList<ChatMessage> users = new ArrayList<ChatMessage>(dbUsers.size());

        for (MessageRecord dbUser : dbUsers) {
            ChatMessage u = new ChatMessage(dbUser);
            users.add(u);
        }
        chatRoom.setSendStatuses(users);
        LogUtils.logInfo("ChatRoomFirstViewSettingActivity", "getFromDB  chatRoom idx = "+ contact.getRoomCode()+", users.size = " + users.size());
        return chatRoom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room_first_view_setting);

        // The toolbar is built only when an intent is present.
        if (getIntent() != null) {
            setupToolbar();
            int chatRoomIdx = getIntent().getIntExtra("chat_room_idx", 0);
            if (chatRoomIdx > 0) {
                try {
                    // A null return makes initFirstViewSection throw NullPointerException, which
                    // the catch below turns into the error toast.
                    chatRoom = loadChatRoomFromDb(chatRoomIdx);
                    initFirstViewSection();

                    blockMemberReceiver = new BlockMemberReceiver(chatRoom.getMaxMembers());
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("norraren.app.futurepia.CHAT_ROOM_BLOCK_MEMBER");
                    registerReceiver(blockMemberReceiver, intentFilter);

                    // Skips the error path; e.g. chat_room_idx absent or 0 reaches the toast and
                    // finish below.
                    return;
                } catch (IllegalArgumentException | NullPointerException e) {
                    LogUtils.logException("ChatRoomFirstViewSettingActivity", e);
                }
            }
        }

        AppUtils.showToast(this.getApplicationContext(), getString(R.string.common_unknown_error));
        LogUtils.logDebug("ChatRoomFirstViewSettingActivity", "room id error");
        finish();
    }

    @Override
    protected void onDestroy() {
        try {
            if (blockMemberReceiver != null) {
                // Nothing was registered when setup failed, so a null receiver is skipped.
                unregisterReceiver(blockMemberReceiver);
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logException("ChatRoomFirstViewSettingActivity", e);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds on every resume so a block broadcast closes this instance. The field is null when
        // onCreate bailed out.
        if (blockMemberReceiver != null)
            blockMemberReceiver.bindActivity(this);
    }


}
