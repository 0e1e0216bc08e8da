/*
 * Shows the users waiting to join one chat room and lets an operator approve or delete the checked
 * ones. onCreate reads the room index from the intent, wires the toolbar, the checkable member
 * list and the two buttons, then loads the waiting list into the adapter. Each button sends the
 * selected entries to ChatRoomManager, and on success closes the screen with result 2103 when
 * every listed user was selected. Tapping a row starts a chain of two lookups, user info and then
 * relation, that ends on the profile screen. The shared progressDialog spans that chain. A
 * BlockMemberReceiver is registered in onCreate and unregistered in onDestroy.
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
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.chatroom.adapter.ChatRoomMemberAdapter2;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.handler.MqttPushService;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.chatroom2.ChatMessage;
import norraren.app.futurepia.messenger.chatroom2.ExtendedMessage;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.DeleteWaitUserRequest;
import norraren.app.futurepia.messenger.network.api.request.IdListSummary;
import norraren.app.futurepia.messenger.network.api.request.LabeledCode;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatState;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.api.request.UserRelationRequest;
import norraren.app.futurepia.messenger.receiver.BlockMemberReceiver;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * 관리자(운영자) 에게 채팅방 가입 승인을 해쥬는 화면
 */
public class ApproveForMemberActivity extends AppCompatActivity {
    /**
     * Room index, assigned once in onCreate from the "chat_room_idx" extra and reused by both
     * button handlers and the receiver.
     */
    private int chatRoomIdx;
    /**
     * Stays null when onCreate finishes early on bad intent data, which is why onDestroy and
     * onResume null-check it.
     */
    private BlockMemberReceiver receiver;
    /**
     * Shared across the profile lookup chain: shown in requestUserByIdx and dismissed by whichever
     * handler ends the chain. Each approve or delete call uses its own LoadingDialog instead.
     */
    private LoadingDialog progressDialog = null;

    /**
     * Collects the ids of the selected entries and sends them in one approve request. Callers are
     * only the approve button, which rejects a null or empty selection, so members always has at
     * least one entry here.
     */
    private void approveMembers(final int roomIdx, final ArrayList<ChatMessage> members) {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();

        ArrayList<Integer> memberIds = new ArrayList<>();
        for (ChatMessage member : members)
            memberIds.add(member.getMessageId());
        // Computed before the request, from the list as it is now. With 3 waiting users and 3
        // checked, isAllChecked is true; with 2 of 3 checked it is false.
        final boolean isAllChecked = getMemberCount() == memberIds.size();
        final IdListSummary request = new IdListSummary(roomIdx, memberIds, new UserManager().getKey(this));

        final ChatRoomManager manager = new ChatRoomManager();
        manager.waitUserApprove(request, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before the response is parsed, so the dialog closes even if
                // handleResponse throws.
                if (dialog.isShowing()) dialog.dismiss();
                try {
                    // Reads the request object from the same manager that issued waitUserApprove,
                    // so the result belongs to this call.
                    final CmdParam request = manager.getRequest();
                    if (request.handleResponse(ApproveForMemberActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        AppUtils.showToast(ApproveForMemberActivity.this, getString(R.string.common_approved));
                        MqttPushService.sendPushCommand(ApproveForMemberActivity.this, 11, roomIdx);
                        // When only some users are approved, the screen still finishes but sets no
                        // result, leaving the platform default of RESULT_CANCELED.
                        if (isAllChecked)
                            setResult(2103);
                        finish();
                    }
                } catch (Exception e) {
                    // A parse or handling failure is only logged; the dialog is already gone and
                    // the screen stays open.
                    LogUtils.logConnectError(getApplicationContext(), "MemberManageActivity", e, "chatRoomUser");
                }
            }
        });
    }

    /**
     * Same flow as approveMembers, but calls deleteWaitUser and shows the "deleted" toast. It is
     * reached only from the delete button after its empty-selection check.
     */
    private void deleteMembers(final int roomIdx, final ArrayList<ChatMessage> members) {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        ArrayList<Integer> memberIds = new ArrayList<>();
        for (ChatMessage member : members)
            memberIds.add(member.getMessageId());
        // Same all-selected rule as approval: deleting every waiting user sets result 2103 before
        // finishing.
        final boolean isAllChecked = getMemberCount() == memberIds.size();
        final DeleteWaitUserRequest request = new DeleteWaitUserRequest(roomIdx, memberIds, new UserManager().getKey(this));

        final ChatRoomManager manager = new ChatRoomManager();
        manager.deleteWaitUser(request, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (dialog.isShowing()) dialog.dismiss();
                try {
                    final CmdParam request = manager.getRequest();
                    if (request.handleResponse(ApproveForMemberActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        AppUtils.showToast(ApproveForMemberActivity.this, getString(R.string.common_deleted));
                        MqttPushService.sendPushCommand(ApproveForMemberActivity.this, 11, roomIdx);
                        if (isAllChecked)
                            setResult(2103);
                        finish();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "MemberManageActivity", e, "chatRoomUser");

                }
            }
        });
    }

    /** 전체 멤버 수 반환 **/
    private int getMemberCount() {
        ChatRoomMemberAdapter2 adapter;
        RecyclerView recyclerMembers = findViewById(R.id.rv_member_list);
        // With no adapter this returns 0. isAllChecked then cannot be true, because callers always
        // pass at least one selected member.
        if ((adapter = ((ChatRoomMemberAdapter2) recyclerMembers.getAdapter())) == null) return 0;
        return adapter.getMembers().size();
    }

    /** 체크된 멤버 리스트 반환 for API **/
    private ArrayList<ChatMessage> getSelectedMembers() {
        ChatRoomMemberAdapter2 adapter;
        RecyclerView recyclerMembers = findViewById(R.id.rv_member_list);
        // Returns null when the list has no adapter; both button handlers treat null the same as
        // an empty selection.
        if ((adapter = ((ChatRoomMemberAdapter2) recyclerMembers.getAdapter())) == null)
            return null;
        return adapter.getSelectedMembers();
    }

    /** 1. 사용자 정보로 사용자의 차단 여부 판단 2. 사용자의 차단 상태를 이용해서 프로파일 화면으로 전환 **/
    private void requestUserByIdx(String userIdx) {
        // progressDialog is non-null here, because onCreate creates it before any row can be
        // clicked.
        progressDialog.show();
        UserInfoRequest request = new UserInfoRequest();
        UserManager manager = new UserManager();
        request.setAuthToken(manager.getKey(this));
        request.setUserIdx(userIdx);

        // The handler is given this same UserManager so it can read back the request state of this
        // call through getHttpRequest.
        HttpRequest.ResponseListener listener = createUserByIdxHandler(manager, userIdx);
        manager.getUserByIdx(request, listener);
    }

    private HttpRequest.ResponseListener createUserByIdxHandler(final UserManager manager, final String userIdx) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam param = manager.getHttpRequest();
                    if (param.handleResponse(ApproveForMemberActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        final UserInfo profile = (UserInfo) param.getResult().get("user_info");
                        // For another user, the dialog is left showing and the chain continues to
                        // the relation lookup, whose handler dismisses it.
                        if (profile.isOtherUser()) {
                            requestUserRelation(Integer.valueOf(userIdx));
                            return;
                        }
                        // Otherwise the profile opens directly with the blocked flag set to true,
                        // without a relation lookup.
                        if (progressDialog != null) progressDialog.dismiss();
                        Intent intent = new Intent(ApproveForMemberActivity.this, ProfileAndFootPrintActivity.class);
                        intent.putExtra("people_Info", String.valueOf(userIdx));
                        intent.putExtra("is_user_blocked", true);
                        startActivity(intent);
                        return;
                    }
                    // Reached when handleResponse reports failure, so the dialog does not stay on
                    // screen.
                    if (progressDialog != null) progressDialog.dismiss();
                } catch (Exception e) {
                    if (progressDialog != null) progressDialog.dismiss();
                    LogUtils.logConnectError(ApproveForMemberActivity.this, "MemberManageActivity", e, "getUserByIdxHandler");
                }
            }
        };
    }

    /**
     * Shows no dialog of its own; it relies on the one still showing from requestUserByIdx.
     */
    private void requestUserRelation(final int targetIdx) {
        UserRelationRequest request = new UserRelationRequest();
        UserManager manager = new UserManager();

        request.setAuthToken(manager.getKey(this));
        request.setUserIdx(targetIdx);
        manager.getUserRelation(request, createUserRelationHandler(manager, targetIdx));
    }

    /** 사용자 관계 조회 API 핸들러 **/
    private HttpRequest.ResponseListener createUserRelationHandler(final UserManager manager, final int targetIdx) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed first, so every outcome of the relation lookup, including success,
                // ends the progress dialog.
                if (progressDialog != null) progressDialog.dismiss();
                try {
                    CmdParam param = manager.getHttpRequest();
                    if (param.handleResponse(ApproveForMemberActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        final ChatState relation = (ChatState) param.getResult().get("relation");
                        final Intent intent = new Intent(ApproveForMemberActivity.this, ProfileAndFootPrintActivity.class);
                        intent.putExtra("people_Info", String.valueOf(targetIdx));
                        // The blocked flag passed to the profile screen comes from the relation
                        // result, unlike the direct path, which always passes true.
                        intent.putExtra("is_user_blocked", relation.isBlocked());
                        startActivity(intent);
                        return;
                    }
                    if (progressDialog != null) progressDialog.dismiss();
                } catch (Exception e) {
                    if (progressDialog != null) progressDialog.dismiss();
                    LogUtils.logConnectError(ApproveForMemberActivity.this, "MemberManageActivity", e, "getUserRelationHandler");
                }
            }
        };
    }

    /** 멤버가 선택되었을 때 **/
    private void onMemberSelected(String userIdx) {
        // userIdx is the clicked entry's getMessageId value as a string, and is later parsed back
        // with Integer.valueOf.
        requestUserByIdx(userIdx);
    }

    /** 참여 대기 유저 리스트 조회 **/
    private void loadWaitUserList(int roomIdx) {
        final LabeledCode request = new LabeledCode(roomIdx, new UserManager().getKey(getApplicationContext()));
        final ChatRoomManager manager = new ChatRoomManager();
        manager.getWaitUserList(request, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Starts true, so a failed response, a null or empty list, or an exception all
                // show the empty view.
                boolean isEmpty = true;
                try {
                    final CmdParam request = manager.getRequest();
                    if (request.handleResponse(ApproveForMemberActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        final ArrayList<ExtendedMessage> waitUserList = (ArrayList<ExtendedMessage>) request.getResult().get("wait_user_list");
                        // The list is handed to the adapter even when it is null; only the
                        // emptiness check below guards against null.
                        showWaitUserList(waitUserList);
                        if (waitUserList != null && !waitUserList.isEmpty())
                            isEmpty = false;
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "MemberManageActivity", e, "chatRoomUser");
                }
                // Placed after the try/catch so the empty-view or list toggle runs on every path.
                showEmptyView(isEmpty);
            }
        });
    }

    private void showWaitUserList(ArrayList<ExtendedMessage> list) {
        ChatRoomMemberAdapter2 adapter;
        RecyclerView recyclerMembers = findViewById(R.id.rv_member_list);
        // Returns silently when the adapter is not set yet; setupRecyclerView runs before the load
        // in onCreate.
        if ((adapter = ((ChatRoomMemberAdapter2) recyclerMembers.getAdapter())) == null) return;
        adapter.setMembers(list, true);
    }

    private void setupButtons() {
        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read at click time, so it reflects the checkboxes as they are
                // when the button is pressed.
                final ArrayList<ChatMessage> members = getSelectedMembers();
                if (members == null || members.isEmpty()) {
                    AppUtils.showToast(getApplicationContext(), getString(R.string.common_no_selected_data));/** 데이터가 없습니다. **/
                    return;
                }
                deleteMembers(chatRoomIdx, members);
            }
        });

        findViewById(R.id.btn_approve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<ChatMessage> members = getSelectedMembers();
                if (members == null || members.isEmpty()) {
                    AppUtils.showToast(getApplicationContext(), getString(R.string.common_no_selected_data));
                    return;
                }
                approveMembers(chatRoomIdx, members);
            }
        });
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.rv_member_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setHasFixedSize(false);
        // Check-list mode for join requests. The listener only acts on row clicks; delegate and
        // add-block callbacks do nothing on this screen.
        recyclerView.setAdapter(new ChatRoomMemberAdapter2(ChatRoomMemberAdapter2.ListMode.check_list_for_member_join, 0, new ChatRoomMemberAdapter2.MemberActionListener() {
            @Override
            public void onMemberClick(int position, ChatMessage u) {
                // Starts the profile lookup chain for the clicked user.
                onMemberSelected(String.valueOf(u.getMessageId()));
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
        if (getSupportActionBar() == null) return;
        // 16: display option for a custom view
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View view = getSupportActionBar().getCustomView();
        view.setBackgroundColor(getResources().getColor(R.color.grape_purple));
        ViewGroup.LayoutParams para = view.getLayoutParams();
        para.width = ViewGroup.LayoutParams.MATCH_PARENT;
        para.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(para);
        ((TextView) toolbar.findViewById(R.id.title)).setText(R.string.apply_for_member);
        // The custom toolbar's back view simply finishes, with no result set.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void showEmptyView(boolean show) {
        // The two groups are mutually exclusive: exactly one of the no-data group and the list
        // group is visible.
        findViewById(R.id.g_no_data).setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.g_list).setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 참여 대기 멤버, 삭제 및 승인 하는 화면 **/
        setContentView(R.layout.activity_approve_for_member);

        progressDialog = new LoadingDialog(this);

        // A missing extra yields the default 0, which fails the check, as does any negative index.
        // The screen then toasts, logs and closes before any view is wired.
        if (getIntent() == null || (chatRoomIdx = getIntent().getIntExtra("chat_room_idx", 0)) <= 0) {
            AppUtils.showToast(getApplicationContext(), getString(R.string.common_unknown_error));
            LogUtils.logDebug("MemberManageActivity", "Intent data error");
            finish();
            return;
        }
        // The order matters: the RecyclerView adapter must exist before loadWaitUserList, because
        // showWaitUserList drops the data when there is no adapter.
        setupToolbar();
        setupRecyclerView();
        setupButtons();
        loadWaitUserList(chatRoomIdx);
        /** 차단 유저 정보 변경 시 발생 이벤의 broadcast receiver 설정 **/
        receiver = new BlockMemberReceiver(chatRoomIdx);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("norraren.app.futurepia.CHAT_ROOM_BLOCK_MEMBER");
        // Registered only on the valid-intent path; the same instance is unregistered in
        // onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {/** 차단 유저 변경 시 호출되는 리시버를 해제한다. **/
        try {
            // The null check covers the early-finish path where no receiver was created. The catch
            // absorbs the IllegalArgumentException that unregisterReceiver throws for a receiver
            // that is not registered.
            if (receiver != null)
                unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            LogUtils.logException("MemberManageActivity", e);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hands the receiver this activity on every resume, so it holds the current screen.
        if (receiver != null)
            receiver.setActivity(this);
    }
}
