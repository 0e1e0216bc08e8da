/*
 * Lets the user pick friends from a paged list and then either creates a chat room with them or
 * sends them to an existing room, choosing the request by the room index passed in and the room
 * type stored locally. onCreate reads the room index, wires the toolbar check button, and sets up
 * two lists: a vertical friend list that requests ten friends per page as it scrolls, and a
 * horizontal list of chosen members. It then requests page 1 and registers a block-member
 * receiver. The chosen set lives only in the horizontal list's adapter, and each action reads it
 * back through getSelectedFriends or getSelectedIds. The create, invite, add and follow calls show
 * a LoadingDialog and dismiss it in their callback; every server reply is judged with
 * CmdParam.handleResponse before the code navigates, shows a dialog or finishes. The group-invite
 * path shares invitedCount with fetchMessageList, which reports that number once messages are
 * refreshed.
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
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.chatroom.adapter.InviteMemberAdapter;
import norraren.app.futurepia.messenger.chatroom.adapter.InviteSelectedMemberAdapter;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.dto2.MessageRecord;
import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.chatroom2.Notice;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.CountHolder;
import norraren.app.futurepia.messenger.network.api.request.CreateChatRequest;
import norraren.app.futurepia.messenger.network.api.request.GetFriendListRequest;
import norraren.app.futurepia.messenger.network.api.request.PrioritizedTags;
import norraren.app.futurepia.messenger.network.api.request.TagSet;
import norraren.app.futurepia.messenger.chat.parser.ChatManager;
import norraren.app.futurepia.messenger.network.message.request.GetMessageListRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatReadState;
import norraren.app.futurepia.messenger.receiver.BlockMemberReceiver;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * 채팅방 멤버 초대 및 대화 대상 선택하는 액티비티
 */
public class InviteMemberListActivity extends AppCompatActivity {

    /**
     * Room this screen works on. 0 is the value when the intent has no "chat_room_idx" extra, and
     * it makes the check button start a new room; a nonzero value is looked up in the local
     * database to choose invite, add or new-room behaviour.
     */
    private int chatRoomIdx = 0;
    /**
     * Created for chatRoomIdx and registered in onCreate for the block-member action, passed this
     * activity on each onResume, and unregistered in onDestroy.
     */
    private BlockMemberReceiver blockReceiver;

    /**
     * Number of ids sent by the last group invite, kept so fetchMessageList can put it in its
     * dialog text; reset to 0 once that dialog is built or whenever the invite or the refresh
     * fails.
     */
    private int invitedCount;


    /**
     * Drives paging of the friend list: its onLoadMore calls loadFriends with the page number it
     * supplies.
     */
    private EndlessScrollListener scrollListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_member_list);

        Intent getIntent = getIntent();
        // Without an intent there is no room index, so the screen shows a generic error toast and
        // closes before any view or receiver is set up.
        if (getIntent == null) {
            AppUtils.showToast(getApplicationContext(), getString(R.string.common_unknown_error));
            LogUtils.logDebug("InviteMemberListActivity", "Intent data error");

            finish();
            return;
        }

        // A missing extra yields 0, which the rest of the class treats as the new-room case.
        chatRoomIdx = getIntent().getIntExtra("chat_room_idx", 0);

        // initViews must install the adapters before loadInitialFriends runs, because
        // showFriendList and updateSelectedCount return without doing anything while the adapters
        // are null.
        setupToolbar();
        initViews();
        loadInitialFriends();

        // The receiver hears only the block-member action; the room it concerns is fixed by
        // chatRoomIdx at construction.
        blockReceiver = new BlockMemberReceiver(chatRoomIdx);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("norraren.app.futurepia.CHAT_ROOM_BLOCK_MEMBER");
        registerReceiver(blockReceiver, intentFilter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it lets teardown finish after just logging.
        try {
            if (blockReceiver != null) {
                unregisterReceiver(blockReceiver);
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logException("InviteMemberListActivity", e);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The activity is bound again on every resume, not only the first, so the receiver is
        // given the current instance each time the screen returns.
        if (blockReceiver != null) {
            blockReceiver.bindActivity(this);
        }
    }

    /**
     * 상단 툴바 설정
     */
    private void setupToolbar() {
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Without an action bar the method returns here, which also leaves the back view and the
        // check button without click listeners.
        if (getSupportActionBar() == null) {
            return;
        }

        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_check_button);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View customView = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = customView.getLayoutParams();
        // The custom toolbar view is stretched to match_parent in both directions so its title,
        // back and check views lay out across the whole toolbar.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        customView.setLayoutParams(params);

        TextView title = toolbar.findViewById(R.id.title);
        View backBtnView = toolbar.findViewById(R.id.back);

        title.setText(R.string.select_chat_member);

        backBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //기존 채팅방이면 채팅방 멤버 초대 및 새로운 채팅방 만들기 화면으로 인식
        findViewById(R.id.btn_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Index 0 or a "single" room goes to confirmSelection to create a new room, a
                // "group" room goes to inviteMembers, and a "chat" room goes to addMembersToChat;
                // any other type name does nothing. For example, room 42 stored with type "group"
                // leads to inviteMembers(42).
                if (chatRoomIdx == 0) { //새로운 채팅방이면
                    confirmSelection(chatRoomIdx);
                } else {
                    // A room index with no local record only logs a debug line, so the button
                    // gives the user no feedback in that case.
                    RoomInfo roomType = DatabaseService.getInstance(InviteMemberListActivity.this).getContact(chatRoomIdx);
                    if (roomType != null) {
                        if (roomType.getRoomTypeName().equals(FeedTypes.ChatMode.group.name())) { //기존 그룹 채팅방이면
                            inviteMembers(chatRoomIdx);
                        } else if (roomType.getRoomTypeName().equals(FeedTypes.ChatMode.single.name())) { //1:1 채팅방이면 새 채팅방 만들기
                            confirmSelection(chatRoomIdx);
                        } else if (roomType.getRoomTypeName().equals(FeedTypes.ChatMode.chat.name())) {
                            addMembersToChat(chatRoomIdx);
                        }
                    } else {
                        LogUtils.logDebug("InviteMemberListActivity", "no have chat room info in local");
                    }
                }
            }
        });
    }

    /**
     * 화면 초기값 설정
     */
    private void initViews() {

        RecyclerView rcyFriendList = findViewById(R.id.rv_friend_list);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rcyFriendList.setLayoutManager(mLayoutManager);
        rcyFriendList.setHasFixedSize(false);

        // The friend list reports check changes here. A checked friend goes to
        // removeSelectedFriend, which adds it to the chosen list, and an unchecked one goes to
        // deselectFriend, which removes it; both then refresh the count bar.
        rcyFriendList.setAdapter(new InviteMemberAdapter(new InviteMemberAdapter.InviteMemberCheckListener() {
            @Override
            public void onMemberChecked(int position, Notice newFeed, boolean isChecked) {
                if (isChecked) {
                    removeSelectedFriend(newFeed);
                } else {
                    deselectFriend(newFeed);
                }
            }
        }));

            // Later pages are requested for the same room index, and because their page number is
            // above 1 the response is appended rather than replacing the list.
            scrollListener = new EndlessScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    loadFriends(chatRoomIdx, page);
                }

                @Override
                public void onNotLoading(int page, int totalItemsCount, RecyclerView view) {
                    // no operation
                }
            };

        rcyFriendList.addOnScrollListener(scrollListener);

        RecyclerView rcySelectedList = findViewById(R.id.rv_selected_list);
        rcySelectedList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        rcySelectedList.setHasFixedSize(false);

        // Removing a member from the chosen list also clears its check mark in the friend list,
        // keeping the two lists in step, then refreshes the count.
        rcySelectedList.setAdapter(new InviteSelectedMemberAdapter(new InviteSelectedMemberAdapter.SelectedMemberRemoveListener() {
            @Override
            public void onMemberRemoved(int position, Notice newFeed) {
                unselectFriend(newFeed);
                updateSelectedCount();
            }
        }));

        // Starts with zero chosen, which hides the count bar until something is picked.
        showInviteCount(0);
    }

    /**
     * 친구 목록 첫 페이지 불러오기
     */
    private void loadInitialFriends() {
        // Page 1 makes showFriendList replace the friend adapter's content, and it is the only
        // page for which loadFriends can show the empty view.
        int page = 1;
        loadFriends(chatRoomIdx, page);

        if (scrollListener != null) {
            scrollListener.reset();
        }
    }

    /**
     * 선택된 대화 대상 목록에서 제거
     */
    private void deselectFriend(Notice newFeed) {
        RecyclerView rcySelectedList = findViewById(R.id.rv_selected_list);
        if (rcySelectedList.getAdapter() == null) {
            return;
        }

        ((InviteSelectedMemberAdapter) rcySelectedList.getAdapter()).removeMember(newFeed);
        // The count is read from the adapter after the removal, so it reflects the new size.
        updateSelectedCount();
    }


    /**
     * 친구 목록 화면 업데이트
     */
    private void showFriendList(int page, List<?> responseList) {
        RecyclerView rcyFriendList = findViewById(R.id.rv_friend_list);
        if (rcyFriendList.getAdapter() == null) {
            return;
        }

        InviteMemberAdapter mAdapter = (InviteMemberAdapter) rcyFriendList.getAdapter();
        // Page 1 replaces the whole list, so a reload does not stack on old rows; any higher page
        // appends, e.g. page 2's rows go below page 1's.
        if (page == 1) {
            mAdapter.setMembers(responseList);
        } else {
            mAdapter.appendMembers(responseList);
        }
    }

    /**
     * 대화 대상 목록 추가
     */
    private void removeSelectedFriend(Notice newFeed) {
        RecyclerView rcySelectedList = findViewById(R.id.rv_selected_list);
        if (rcySelectedList.getAdapter() == null) {
            return;
        }

        ((InviteSelectedMemberAdapter) rcySelectedList.getAdapter()).addMember(newFeed);
        updateSelectedCount();
    }

    /**
     * 친구 목록에서 선택 해제 표시
     */
    private void unselectFriend(Notice newFeed) {
        // Only the check mark in the friend list is changed here; the caller refreshes the count.
        RecyclerView rcyFriendList = findViewById(R.id.rv_friend_list);
        if (rcyFriendList.getAdapter() == null) {
            return;
        }

        ((InviteMemberAdapter) rcyFriendList.getAdapter()).setMemberChecked(newFeed, false);
    }


    /**
     * 빈 데이터 화면 표시
     */
    private void updateEmptyState(boolean isEmpty) {
        View emptyContainer = findViewById(R.id.no_data_container);
        View rcyFriendList = findViewById(R.id.rv_friend_list);

        // The empty container and the friend list are shown alternately, never both.
        emptyContainer.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        rcyFriendList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

        // An empty first page forces the shown count to 0 and hides the count bar without clearing
        // the chosen adapter; a non-empty list shows the adapter's real count.
        if (isEmpty) {
            showInviteCount(0);

        } else {
            updateSelectedCount();
        }
    }

    /**
     * 선택된 대화 대상 수 갱신
     */
    private void updateSelectedCount() {
        RecyclerView rcySelectedList = findViewById(R.id.rv_selected_list);
        // The cast expects the adapter installed in initViews; before that the adapter is null and
        // nothing changes.
        InviteSelectedMemberAdapter mSelectedAdapter = (InviteSelectedMemberAdapter) rcySelectedList.getAdapter();

        if (mSelectedAdapter != null) {
            showInviteCount(mSelectedAdapter.getItemCount());
        }
    }


    /**
     * 선택된 대화 대상 친구 몇명인지 화면에 표시
     */
    private void showInviteCount(int count) {
        TextView countView = findViewById(R.id.tv_invite_count);
        View moveContainer = findViewById(R.id.cg_select_container);

        // The count fills the localized format; e.g. 3 chosen shows 3 and makes the container
        // visible, while 0 hides it.
        countView.setText(String.format(getString(R.string.invite_friend_count_format), count));
        moveContainer.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * 채팅방 멤버 초대를 눌렀을 때 처리하는 부분
     */
    public void inviteMembers(int chatRoomIdx) {
        // A null set means the chosen list has no adapter and an empty one means nothing is
        // chosen; both show the no-selection toast and send no request.
        HashSet<String> userIdList = getSelectedIds();
        if (userIdList == null || userIdList.isEmpty()) {
            AppUtils.showToast(getApplicationContext(), getString(R.string.common_no_selected_data));
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // Recorded before the request so fetchMessageList can report it; three chosen friends with
        // distinct codes give 3.
        invitedCount = userIdList.size();

        UserManager userManager = new UserManager();
        // The request carries the user key from UserManager, the id set and the target room index.
        PrioritizedTags inviteChatUserRequest = new PrioritizedTags(userManager.getKey(getApplicationContext()), userIdList, chatRoomIdx);
        ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.inviteChatRoomUser(inviteChatUserRequest, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                // The loading dialog is dismissed before the reply is parsed, so it closes even if
                // parsing throws.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                try {
                    CmdParam cmd = chatRoomManager.getRequest();
                    // On success the message list is refreshed and the result dialog is shown from
                    // there; on failure or exception the count is cleared and the screen stays
                    // open.
                    boolean isSuccess = cmd.handleResponse(InviteMemberListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (isSuccess == true) {
                        fetchMessageList();

                    } else {
                        invitedCount = 0;
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "InviteMemberListActivity", e, "inviteChatUser");
                    invitedCount = 0;
                }
            }
        });
    }

    /**
     * 채팅방에 멤버 추가 눌렀을 때
     */
    public void addMembersToChat(int chatRoomIdx) {
        HashSet<String> userIdList = getSelectedIds();
        if (userIdList == null || userIdList.isEmpty()) {
            AppUtils.showToast(getApplicationContext(), getString(R.string.common_no_selected_data));
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        UserManager userManager = new UserManager();
        // Same shape as the group invite but with a TagSet request sent through addChatUser;
        // invitedCount is left untouched because no result dialog follows.
        TagSet inviteChatUserRequest = new TagSet(userManager.getKey(getApplicationContext()), userIdList, chatRoomIdx);
        ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.addChatUser(inviteChatUserRequest, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                try {
                    CmdParam cmd = chatRoomManager.getRequest();
                    boolean isSuccess = cmd.handleResponse(InviteMemberListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (isSuccess == true) {
                        // On success the room screen is opened for the same index with
                        // FLAG_ACTIVITY_CLEAR_TOP, so if that room activity is already in the task
                        // the activities above it are closed; this screen also finishes itself. On
                        // failure the screen stays open.
                        Intent intent = new Intent(InviteMemberListActivity.this, GroupRoomActivity.class);
                        intent.putExtra("chat_room_idx", chatRoomIdx);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        InviteMemberListActivity.this.finish();
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "InviteMemberListActivity", e, "addChatUser");
                }
            }
        });
    }


    /**
     * 친구 목록 요청
     */
    private void loadFriends(int chatRoomIdx, final int page) {
        UserManager userManager = new UserManager();
        // Asks for ten friends on the given page for this room index, keyed by the current user.
        GetFriendListRequest getFriendListRequest = new GetFriendListRequest(chatRoomIdx, userManager.getKey(getApplicationContext()), page, 10);
        ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.getMyFriends(getFriendListRequest, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // isEmpty starts true only for page 1, so a failed first page or an exception there
                // shows the empty view.
                // Only page 1 can report an empty list; a later page counts as non-empty even with
                // zero items. For example, page 1 with 0 friends shows the empty view, but page 3
                // with 0 friends keeps the list visible.
                boolean isEmpty = page <= 1;
                try {
                    CmdParam cmd = chatRoomManager.getRequest();
                    boolean isSuccess = cmd.handleResponse(InviteMemberListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (isSuccess == true) {
                        // The result stored under "get_my_friend" is passed as is, null included,
                        // to showFriendList.
                        ArrayList friendList = (ArrayList) cmd.getResult().getValue("get_my_friend");
                        showFriendList(page, friendList);

                        if (page <= 1) {
                            isEmpty = (friendList == null || friendList.isEmpty());
                        } else {
                            isEmpty = false;
                        }
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(InviteMemberListActivity.this.getApplicationContext(), "InviteMemberListActivity", e, "getMyFriend");
                }

                // Called after the try block, so the empty view and count bar are updated for
                // every reply, including failed ones.
                updateEmptyState(isEmpty);
            }
        });

    }


    /**
     * 선택한 친구로 새 채팅방 만들기
     */
    public void confirmSelection(final int chatRoomIdx) {

        // Null means no adapter is installed; an empty list means nothing is chosen.
        List<Notice> selectedFriends = getSelectedFriends();
        if (selectedFriends == null || selectedFriends.isEmpty()) {
            AppUtils.showToast(getApplicationContext(), getString(R.string.common_no_selected_data));
            return;
        }

        //친구 추천
        if (chatRoomIdx == 0 && selectedFriends.size() == 1 && selectedFriends.get(0).getLevel() == FeedTypes.ConnectionType.recommend) {
            // This branch covers a new room with exactly one chosen friend whose level is
            // recommend, and a dialog asks first. The left button creates the room with that one
            // id right away; the right button calls addFriend, which follows the user and creates
            // the room only if the follow succeeds. The return keeps the general path from also
            // creating a room. For example, one friend with code 7 and level recommend opens the
            // dialog, while two friends or another level skip it.
            final int userId = selectedFriends.get(0).getCode();

             new ConfirmDialog(this, R.string.add_recommend_friend, ConfirmDialog.Visibility.VISIBLE,
                  new ConfirmDialog.LeftClickListener() {
                      @Override
                      public void onLeftClick() {
                           final HashSet<String> userIds = new HashSet<String>();
                            userIds.add(String.valueOf(userId));

                             createChatRoom(userIds);
                      }
                  },
                  new ConfirmDialog.RightClickListener() {
                      @Override
                      public void onRightClick() {
                          addFriend(userId);
                      }
                  }
             ).show();
            return;
        }


        // Codes become strings in a HashSet, so a code repeated in the chosen list is sent once.
        final HashSet<String> userIds = new HashSet<String>();
        for (Notice userData : selectedFriends) {
            userIds.add(String.valueOf(userData.getCode()));
        }

        //다른 채팅방에서 인원 더할 경우
        if (chatRoomIdx > 0) {

            // From the check button a nonzero index reaches here only for a "single" room. Each
            // record from getReactions for that room adds its getMessageId value, except the one
            // equal to the current user's index. For example, chosen {12, 30}, records 5, 12 and
            // 44, and own index 5 give {12, 30, 44}.
            List<MessageRecord> messageList = DatabaseService.getInstance(getApplicationContext()).getReactions(chatRoomIdx);
            UserManager userManager = new UserManager();
            // getUserIdx must return a decimal integer string, or Integer.valueOf throws
            // NumberFormatException before any request is made.
            int myIdx = Integer.valueOf(userManager.getUserIdx(getApplicationContext()));
            if ( messageList != null ) {
                for ( MessageRecord record : messageList ) {
                    if ( record.getMessageId() == myIdx ) continue;

                    userIds.add(String.valueOf(record.getMessageId()));
                }
            }
        }

        createChatRoom(userIds);
    }


    /**
     * 채팅방 만들기 눌렀을 때
     */
    private void createChatRoom(HashSet<String> userIds) {
        // The loading dialog stays up until the create reply arrives.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        UserManager userManager = new UserManager();
        // The request holds only the user key and the id set; no room index is sent.
        CreateChatRequest chatRequest = new CreateChatRequest(userManager.getKey(getApplicationContext()), userIds);

        ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.createChat(chatRequest, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                try {
                    CmdParam cmd = chatRoomManager.getRequest();
                    boolean isSuccess = cmd.handleResponse(InviteMemberListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (isSuccess == true) {

                        // The new room index comes from the CountHolder stored under
                        // "create_chat"; this local variable hides the field, which the check
                        // below reads explicitly.
                        CountHolder countHolder = (CountHolder) cmd.getResult().getValue("create_chat");
                        int chatRoomIdx = countHolder.getChatRoomIdx();

                        Intent intent = new Intent(InviteMemberListActivity.this, GroupRoomActivity.class);
                        intent.putExtra("chat_room_idx", chatRoomIdx);
                        // CLEAR_TOP is added only when this screen was opened for an existing
                        // room; a room created from index 0 opens on top of the current stack.
                        if (InviteMemberListActivity.this.chatRoomIdx > 0) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }

                        startActivity(intent);
                        // RESULT_OK is set before finish so the caller receives it.
                        InviteMemberListActivity.this.setResult(RESULT_OK);
                        InviteMemberListActivity.this.finish();
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "InviteMemberListActivity", e, "getCreateHandler");
                }
            }
        });
    }


    /**
     * 선택된 친구 목록 리턴
     */
    private List<Notice> getSelectedFriends() {
        RecyclerView rcySelectedList = findViewById(R.id.rv_selected_list);
        // Callers treat this null the same as an empty selection.
        if (rcySelectedList.getAdapter() == null) {
            return null;
        }

        return ((InviteSelectedMemberAdapter) rcySelectedList.getAdapter()).getMembers();
    }

    /**
     * selectedList(선택된 리스트) 에서 user id(주로 숫자)만 추출
     */
    private HashSet<String> getSelectedIds() {

        List<Notice> userList = getSelectedFriends();
        if (userList == null) {
            return null;
        }

        // Only the codes are kept, as strings, so duplicates collapse; e.g. codes 4, 9 and 4 give
        // {"4", "9"}.
        HashSet<String> userIds = new HashSet<String>();
        for (Notice userData : userList) {
            userIds.add(String.valueOf(userData.getCode()));
        }

        return userIds;
    }

    /**
     * 메시지 리스트 가져와서 DB에 저장
     */
    public void fetchMessageList() {
        // The last chat index stored locally is sent with the request, and the reply under
        // "get_msg" is saved to the database only when it has at least one entry.
        int getLastIdx = DatabaseService.getInstance(getApplicationContext()).getLastChatIndex();
        LogUtils.logInfo("InviteMemberListActivity", "getMessageList : lastIdx = " + getLastIdx);

        UserManager userManager = new UserManager();
        GetMessageListRequest request = new GetMessageListRequest(userManager.getKey(getApplicationContext()), getLastIdx);

        ChatManager chatManager = new ChatManager();
        chatManager.requestMessageList(request, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    CmdParam cmd = chatManager.getRequest();
                    boolean isSucess = cmd.handleResponse(InviteMemberListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (isSucess == true) {
                        ArrayList list = (ArrayList) cmd.getResult().getValue("get_msg");
                        if (list != null && !list.isEmpty()) {
                            DatabaseService.getInstance(getApplicationContext()).insertChatInfos(list);
                        }
                    }

                    //초대한 친구 수 만큼 화면에 보여주기
                    String returnText = String.format(getString(R.string.invited_friends), invitedCount);
                    // The result dialog is built whenever handleResponse returns without throwing,
                    // even when it reports failure. Its text carries invitedCount, e.g. 3 for
                    // three invited friends, and confirming it sets RESULT_OK and closes the
                    // screen.
                    InfoDialog infoDialog = new InfoDialog(InviteMemberListActivity.this, returnText, 0, new InfoDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            InviteMemberListActivity.this.setResult(RESULT_OK);
                            InviteMemberListActivity.this.finish();
                        }
                    });
                    infoDialog.show();

                    // Cleared right after the text is formatted, so a later invite starts again
                    // from 0.
                    invitedCount = 0;

                } catch (Exception e) {
                    // An exception shows no dialog, so the screen stays open.
                    LogUtils.logConnectError(getApplicationContext(), "InviteMemberListActivity",  e, "getMessageList");
                    invitedCount = 0;
                }
            }
        });
    }

    /**
     * 친구 추가
     */
    public void addFriend(final int userId) {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        UserManager userManager = new UserManager();
        // A ChatReadState object carries the follow request: the target is the chosen user's code
        // as a string and the key is the current user's.
        ChatReadState followUserRequest = new ChatReadState();
        followUserRequest.setTargetIdx(String.valueOf(userId));
        followUserRequest.setUserKey(userManager.getKey(getApplicationContext()));

        userManager.registerFriendOfUser(followUserRequest, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }


                try {
                    boolean isSuccess = userManager.getHttpRequest().handleResponse(InviteMemberListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (isSuccess == true) {

                        // On success a toast confirms the follow before the room is created; on
                        // failure nothing further happens.
                        AppUtils.showToast(getApplicationContext(), getString(R.string.user_profile_add_following));

                        HashSet<String> userIds = new HashSet<String>();
                        userIds.add(String.valueOf(userId));

                        // createChatRoom shows its own loading dialog after this one was
                        // dismissed, and the follow-feed refresh broadcast is sent right after the
                        // room request starts.
                        InviteMemberListActivity.this.createChatRoom(userIds);

                        //친구 갱신
                        sendBroadcast(new Intent("norraren.app.futurepia.messenger.fragment.followFeed.refresh"));
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(InviteMemberListActivity.this.getApplicationContext(), "InviteMemberListActivity", e, "registerFriend");
                }
            }
        });
    }
}
