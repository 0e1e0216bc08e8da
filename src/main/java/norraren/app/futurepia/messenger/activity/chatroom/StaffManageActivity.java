/*
 * Lists a chat room's manager and staff members and lets the user appoint staff, remove staff or
 * open the permission screen. onCreate checks the room index, sets up the adapter and calls
 * loadMembers for the manager role. That reply replaces the list and chains a second loadMembers
 * for the staff role, whose reply is appended. Adapter callbacks open the member selection screen
 * under request codes 1104 and 1105, and onActivityResult handles those codes by appointing the
 * chosen members and reloading, or by broadcasting a chat update. A block-member receiver is
 * registered in onCreate, attached in onResume and unregistered in onDestroy.
 */
package norraren.app.futurepia.messenger.activity.chatroom;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.api.request.RankedEntry;
import norraren.app.futurepia.messenger.chatroom2.ChatMessage;
import norraren.app.futurepia.messenger.chatroom.action.RoomIdCallback;
import norraren.app.futurepia.messenger.chatroom.action.StaffManageHandler;
import norraren.app.futurepia.messenger.chatroom.adapter.ChatRoomMemberAdapter;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.receiver.BlockMemberReceiver;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.handler.MqttPushService;

public class StaffManageActivity extends AppCompatActivity {
    /**
     * A value of zero or below makes onCreate finish; the adapter callbacks and result handling
     * read this field.
     */
    private int chatRoomIdx;
    /**
     * Taken from the intent extra member_count, default 0. It is sent as the page size for every
     * member load, including reloads after an appointment.
     */
    private int memberCount;
    private BlockMemberReceiver blockReceiver;

    /**
     * Requests page 1 with a page size of _memberCount. A manager-role call starts a chain: its
     * success starts the staff request and replaces the shown rows, while the staff reply is only
     * appended. A full reload therefore has to start with the manager role; starting with staff
     * would add rows onto whatever is already shown.
     */
    private void loadMembers(final int chatRoomIdx, int _memberCount, FeedTypes.RoomRole roleType){
        LogUtils.logDebug("StaffManageActivity", "getChatRoomUserList : chatRoomIdx = " + chatRoomIdx + ", memberCount = " + _memberCount);
        RankedEntry request = new RankedEntry();
        request.setUserKey(new UserManager().getKey(getApplicationContext()));
        request.setChatRoomIdx(chatRoomIdx); //  채팅방 번호 SID
        request.setPage(1);
        request.setCount(_memberCount);  //  하나의 페이지에 담을 리스트의 수
        // The role is sent as its enum constant name.
        request.setRoleType(roleType.name());
        request.setKeyword("");

        ChatRoomManager manager = new ChatRoomManager();
        manager.getChatRoomUserList(request, new ResponseListener() {
            @Override
            public void onResponse(JSONObject responseData) {
                try {
                    CmdParam param = manager.getRequest();
                    if (param.handleResponse(StaffManageActivity.this, responseData, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ArrayList<ChatMessage> datalist = (ArrayList<ChatMessage>) param.getResult().get("chat_room_user_list");
                        // Only the manager branch starts another load, so the chain stops after
                        // the staff request. That request reads the field chatRoomIdx rather than
                        // the parameter.
                        if(roleType == FeedTypes.RoomRole.manager){
                            loadMembers(StaffManageActivity.this.chatRoomIdx, _memberCount, FeedTypes.RoomRole.staff);
                            showMembers(datalist, true);
                        }else{
                            showMembers(datalist, false);
                        }
                    }
                } catch (Exception e) {
                    // A rejected reply or an exception leaves the list as it was, and after a
                    // failed manager load the staff load is never started.
                    LogUtils.logConnectError(getApplicationContext(), "StaffManageActivity", e, "chatRoomUser");
                }
            }
        });
    }

    /**
     * Passes the value from the remove callback to the adapter's removeMember; it does nothing if
     * the adapter is not yet set.
     */
    private void refreshMember(int selectedIndex){
        RecyclerView view = (RecyclerView) findViewById(R.id.rv_member_list);
        if (null == view.getAdapter())
            return;
        ((ChatRoomMemberAdapter) view.getAdapter()).removeMember(selectedIndex);
    }

    /**
     * isNotify true replaces all rows with messages, and false appends them. Both do nothing
     * before setupRecyclerView has set the adapter.
     */
    private void showMembers(ArrayList<ChatMessage> messages, boolean isNotify){
        RecyclerView view = (RecyclerView) findViewById(R.id.rv_member_list);
        if (null == view.getAdapter())
            return;
        if(isNotify)
            ((ChatRoomMemberAdapter) view.getAdapter()).replaceMembers(messages, true);
        else
            ((ChatRoomMemberAdapter) view.getAdapter()).addMembers(messages);

    }

    private void setupRecyclerView() {
        RecyclerView view = (RecyclerView) findViewById(R.id.rv_member_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        view.setLayoutManager(layoutManager);
        view.setHasFixedSize(false);

        // The request codes used here, 1104 for adding staff and 1105 for delegating the manager
        // role, must match the cases in onActivityResult.
        ChatRoomMemberAdapter adapter = new ChatRoomMemberAdapter(ChatRoomMemberAdapter.MemberListType.staff_list, 0, new ChatRoomMemberAdapter.MemberActionListener() {
            @Override
            public void onManagerDelegate() {
                Intent intent = new Intent(StaffManageActivity.this, SelectMemberListActivity.class);
                intent.putExtra("chat_room_idx", chatRoomIdx);
                intent.putExtra("member_select_type", SelectMemberListActivity.SelectType.delegate_manager.name());
                startActivityForResult(intent, 1105);
            }

            @Override
            public void onAddStaff() {
                ChatRoomMemberAdapter adpater = (ChatRoomMemberAdapter) ((RecyclerView) (findViewById(R.id.rv_member_list))).getAdapter();
                if(null == adpater){
                    LogUtils.logInfo("StaffManageActivity", "adapter is null");
                    return;
                }
                // Collects the message ids of every row now shown, managers and staff alike, and
                // passes them to the selection screen under chat_room_member_index_list.
                ArrayList<ChatMessage> members = adpater.getMembers();
                ArrayList<Integer> msgIdxList = new ArrayList<>(members.size());
                for (ChatMessage msg :
                        members) {
                    msgIdxList.add(msg.getMessageId());
                }
                Intent intent = new Intent(StaffManageActivity.this, SelectMemberListActivity.class);
                intent.putExtra("chat_room_idx", chatRoomIdx);
                intent.putIntegerArrayListExtra("chat_room_member_index_list", msgIdxList);
                intent.putExtra("member_select_type", SelectMemberListActivity.SelectType.staff_manage.name());
                startActivityForResult(intent, 1104);
            }

            @Override
            public void onMemberClick(final int index, ChatMessage message) {
                // Removal goes through StaffManageHandler's confirmation. Only its onComplete
                // removes the row locally and sends push command 11 for this room.
                new StaffManageHandler(StaffManageActivity.this).confirmRemoveStaff(chatRoomIdx,
                        message.getMessageId(),
                        message.getRecipient(),
                        new RoomIdCallback() {
                            @Override
                            public void onComplete(int argMessageId) {
                                refreshMember(argMessageId);
                                MqttPushService.sendPushCommand(StaffManageActivity.this, 11, chatRoomIdx);
                            }
                        });
            }

            @Override
            public void onAuthModify(int index, ChatMessage message) {
                // Passes only the room index, because the permission screen loads its settings by
                // room index alone; the clicked member is not sent.
                Intent intent = new Intent(StaffManageActivity.this, StaffAuthSettingActivity.class);
                intent.putExtra("chat_room_idx", chatRoomIdx);
                startActivity(intent);
            }

            @Override
            public void onOptionClick(int index, ChatMessage message){

            }
        });
        view.setAdapter(adapter);
    }

    /**
     * Built like the permission screen's toolbar, without the background colour. When there is no
     * support action bar, the title and back button are skipped.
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
        ViewGroup.LayoutParams toolbarParams = customView.getLayoutParams();
        toolbarParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        toolbarParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        customView.setLayoutParams(toolbarParams);

        ((TextView)toolbar.findViewById(R.id.title)).setText(R.string.group_room_info_menu_staff_auth);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Acts only on RESULT_OK with data. After appointStaff completes, the list is reloaded
            // from the manager role, so it is replaced rather than appended to, and push command
            // 11 is sent.
            case 1104: {
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<ChatMessage> result = data.getParcelableArrayListExtra("chat_room_member_list");
                    new StaffManageHandler(StaffManageActivity.this).appointStaff(chatRoomIdx,
                            result,
                            new RoomIdCallback() {
                                @Override
                                public void onComplete(int chatRoomIdx) {
                                    // chatRoomIdx here is the callback's parameter, which shadows
                                    // the field.
                                    loadMembers(chatRoomIdx, memberCount, FeedTypes.RoomRole.manager);
                                    MqttPushService.sendPushCommand(StaffManageActivity.this, 11, chatRoomIdx);
                                }
                            });
                }
                break;
            }
            // Runs for any result code, cancelled included, and broadcasts CHAT_RECEIVED carrying
            // this room's index. This screen's own list is not reloaded here.
            case 1105:
            {
                Intent intent = new Intent("norraren.app.futurepia.CHAT_RECEIVED");
                intent.putExtra("idx", chatRoomIdx);

                LogUtils.logInfo("StaffManageActivity", "## onActivityResult sendBroadcast norraren.app.futurepia.CHAT_RECEIVED");
                sendBroadcast(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_manage);

        setupToolbar();

        // With no intent, or an index of zero or below, it shows an error toast and finishes
        // before the adapter, the loads or the receiver are set up.
        if (getIntent() == null || (chatRoomIdx = getIntent().getIntExtra("chat_room_idx", 0)) <= 0) {
            AppUtils.showToast(getApplicationContext(), getString(R.string.common_unknown_error));
            LogUtils.logInfo("StaffManageActivity", "Intent data error");
            finish();
            return;
        }

        // The adapter must exist before the first load, or showMembers would drop the reply.
        setupRecyclerView();
        memberCount = getIntent().getIntExtra("member_count", 0);
        loadMembers(chatRoomIdx, memberCount, FeedTypes.RoomRole.manager);  //맨처음 방장먼저 불러옴

        // Registered only for a valid index; onDestroy and onResume test for null because of the
        // early-finish path.
        blockReceiver = new BlockMemberReceiver(chatRoomIdx);
        IntentFilter filter = new IntentFilter();
        filter.addAction("norraren.app.futurepia.CHAT_ROOM_BLOCK_MEMBER");
        registerReceiver(blockReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        try {
            // IllegalArgumentException from unregistering is caught, so super.onDestroy always
            // runs.
            if (null != blockReceiver)
                unregisterReceiver(blockReceiver);
        } catch (IllegalArgumentException e) {
            LogUtils.logException("StaffManageActivity", e);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != blockReceiver)
            blockReceiver.attach(StaffManageActivity.this);
    }

}
