/*
 * Lists the users barred from rejoining one chat room and lets the operator check some of them for
 * removal from that list. onCreate validates the room index from the intent, sets up the toolbar,
 * the checkable list and the unblock button, then fetches the blocked users. The unblock button
 * stays hidden unless that fetch returns at least one user. Pressing it hands the room index and
 * the current selection to BlockMemberHandler, whose completion callback closes the screen with
 * RESULT_OK. A BlockMemberReceiver is registered on the block-member action for the screen's
 * lifetime.
 */
package norraren.app.futurepia.messenger.activity.chatroom;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.chatroom.adapter.ChatRoomMemberAdapter2;
import norraren.app.futurepia.messenger.chatroom.action.BlockMemberHandler;
import norraren.app.futurepia.messenger.chatroom.action.RoomIdCallback;
import norraren.app.futurepia.messenger.chatroom2.ChatMessage;
import norraren.app.futurepia.messenger.chatroom2.PendingMessage;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.NumberedTitle;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.receiver.BlockMemberReceiver;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * 해당 채팅방에서 강퇴 당한 사람들을 관리 및 재가입 허락 기능을 사용하는 화면
 */
public class BlockUserActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from the "chat_room_idx" extra; used by the fetch, the unblock action
     * and the receiver.
     */
    private int chatRoomIdx;
    /**
     * Null when onCreate finishes early, hence the null checks in onDestroy and onResume.
     */
    private BlockMemberReceiver receiver;

    private void loadBlockedUsers(int roomIdx) {
        final NumberedTitle getBlockUserRequest = new NumberedTitle(roomIdx, new UserManager().getKey(getApplicationContext()));
        final ChatRoomManager manager = new ChatRoomManager();
        manager.getBlockUser(getBlockUserRequest, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Starts true, so a failed response, an exception, or a null or empty list all
                // hide the unblock button.
                boolean isEmpty = true;
                try {
                    CmdParam request = manager.getRequest();
                    if (request.handleResponse(BlockUserActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // The result list is passed to the adapter before the emptiness check, so
                        // a null result reaches setMembers as well.
                        final ArrayList<PendingMessage> result = (ArrayList<PendingMessage>) request.getResult().get("block_user");
                        showBlockedUsers(result);
                        if (result != null && !result.isEmpty())
                            isEmpty = false;
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "BlockUserActivity", e, "getBlockUser");
                }
                // The button is shown only when at least one blocked user came back.
                showUnblockButton(!isEmpty);
            }
        });
    }

    /** 차단 해제를 위해 선택된 user list **/
    private ArrayList<ChatMessage> getSelectedUsers() {
        ChatRoomMemberAdapter2 adapter;
        final RecyclerView recyclerBlockMembers = findViewById(R.id.rv_block_member_list);
        // Returns null when the list has no adapter.
        if ((adapter = ((ChatRoomMemberAdapter2) recyclerBlockMembers.getAdapter())) == null)
            return null;
        return adapter.getSelectedMembers();
    }

    private void showBlockedUsers(ArrayList<PendingMessage> blocks) {
        ChatRoomMemberAdapter2 adapter;
        final RecyclerView recyclerBlockMembers = findViewById(R.id.rv_block_member_list);
        // Returns without storing the list if the adapter is missing; setupRecyclerView runs first
        // in onCreate, so normally it is present.
        if ((adapter = ((ChatRoomMemberAdapter2) recyclerBlockMembers.getAdapter())) == null) return;
        adapter.setMembers(blocks, true);
    }

    private void setupUnblockButton() {
        findViewById(R.id.btn_unblock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read when the button is pressed, not when the list loads.
                new BlockMemberHandler(BlockUserActivity.this, new RoomIdCallback() {
                    @Override
                    public void onComplete(int roomIdx) {
                        // RESULT_OK tells the caller the room's blocked list changed, and the
                        // screen closes only after the handler reports completion.
                        setResult(RESULT_OK);
                        finish();
                    }
                }).blockMembers(chatRoomIdx, getSelectedUsers());
            }
        });
    }

    private void setupRecyclerView() {
        RecyclerView recyclerMembers = findViewById(R.id.rv_block_member_list);
        recyclerMembers.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerMembers.setHasFixedSize(false);
        // Check-list mode for blocked members. Every listener callback is empty, so tapping a row
        // only toggles selection inside the adapter.
        recyclerMembers.setAdapter(new ChatRoomMemberAdapter2(ChatRoomMemberAdapter2.ListMode.check_list_for_block_member, 0, new ChatRoomMemberAdapter2.MemberActionListener() {
            @Override
            public void onMemberClick(int position, ChatMessage u) {
            }

            @Override
            public void onDelegateClick() {
            }

            @Override
            public void onAddBlockMember() {
            }
        }));
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() == null)
            return;
        // 16: display option for a custom view
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        final View view = getSupportActionBar().getCustomView();
        view.setBackgroundColor(getResources().getColor(R.color.grape_purple));
        final ViewGroup.LayoutParams para = view.getLayoutParams();
        para.width = ViewGroup.LayoutParams.MATCH_PARENT;
        para.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(para);
        ((TextView) toolbar.findViewById(R.id.title)).setText(R.string.member_prohibited_to_rejoin);/** 재입장 금지 멤버 **/
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Uses GONE rather than INVISIBLE, so the button takes no space when there is nothing to
     * unblock.
     */
    private void showUnblockButton(boolean show) {
        findViewById(R.id.btn_unblock).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On request code 1107 with RESULT_OK, the list is reloaded from the server, and RESULT_OK
        // is passed on to this screen's caller.
        if (requestCode == 1107 && resultCode == RESULT_OK) {
            /** 관련된 차단 유저토록 갱신 **/
            loadBlockedUsers(chatRoomIdx);
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 채팅방에서 차단된 유저 정보를 확인 **/
        setContentView(R.layout.activity_block_user);

        // A missing extra gives 0 and is rejected together with negative values. The screen then
        // closes before any view or receiver is set up.
        if (getIntent() == null || (chatRoomIdx = getIntent().getIntExtra("chat_room_idx", 0)) <= 0) {
            AppUtils.showToast(getApplicationContext(), getString(R.string.common_unknown_error));
            LogUtils.logDebug("BlockUserActivity", "Intent data error");
            finish();
            return;
        }
        // The adapter is installed before loadBlockedUsers, because showBlockedUsers discards data
        // when no adapter exists.
        setupToolbar();
        setupRecyclerView();
        setupUnblockButton();
        loadBlockedUsers(chatRoomIdx);
        /** 차단된 유저 변경에 따른 broadcast receiver **/
        receiver = new BlockMemberReceiver(chatRoomIdx);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("norraren.app.futurepia.CHAT_ROOM_BLOCK_MEMBER");
        // Registered only after the index check passes; onDestroy removes it.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        /** 차단 유저 변경 시 호출되는 리시버를 해제한다. **/
        try {
            // Guards the early-finish path where the receiver was never created. The catch covers
            // the IllegalArgumentException thrown for an unregistered receiver.
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logException("BlockUserActivity", e);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gives the receiver this activity again on every resume.
        if (receiver != null)
            receiver.setActivity(this);
    }

}
