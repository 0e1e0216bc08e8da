/*
 * Shows the members of one chat room, either as a full list with admin shortcuts or as a search
 * screen. The room and its members come first from the local database. They are then refreshed
 * from the server, written back to the database and pushed into a paged RecyclerView adapter. The
 * fields chatRoomInfo, authority and searchKeyword are shared by the network callbacks, the
 * broadcast receiver, the member option menu and onActivityResult. Any of these can replace
 * chatRoomInfo with a fresh database read. onCreate must fill chatRoomInfo before the toolbar,
 * list and receivers are set up, because all of them read it.
 */
package norraren.app.futurepia.messenger.activity.chatroom;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.chatroom.adapter.ChatRoomMemberAdapter;
import norraren.app.futurepia.messenger.chatroom.adapter.ChatRoomMemberAdapter.MemberListType;
import norraren.app.futurepia.messenger.handler.MqttPushService;
import norraren.app.futurepia.messenger.chatroom.action.BlockMemberHandler;
import norraren.app.futurepia.messenger.chatroom.action.MandateManagerHandler;
import norraren.app.futurepia.messenger.chatroom.action.RoomIdCallback;
import norraren.app.futurepia.messenger.chatroom.action.StaffManageHandler;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.dialog.MenuBottomSheetDialog;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.model2.ClickableItem;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.chatroom2.ChatMessage;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.chatroom2.ReceiptNotificationSettings;
import norraren.app.futurepia.messenger.dto2.MessageRecord;
import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.ChatRoomInfoRequest;
import norraren.app.futurepia.messenger.network.api.request.CountHolder;
import norraren.app.futurepia.messenger.network.api.request.CreateChatRequest;
import norraren.app.futurepia.messenger.network.api.request.RankedEntry;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatState;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.api.request.UserRelationRequest;
import norraren.app.futurepia.messenger.receiver.BlockMemberReceiver;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes.ChatMode;
import norraren.app.futurepia.messenger.util.FeedTypes.RoomRole;
import norraren.app.futurepia.messenger.util.LogUtils;

/*채팅방에 참여한 사람리스트 화면 activity*/
public class ChatRoomMemberListActivity extends AppCompatActivity {
    /**
     * Log tag used by every LogUtils call in this activity.
     */
    private static final String TAG = "ChatRoomMemberListActivity";

    /**
     * Latest room snapshot. It is replaced after each successful member or room fetch and on each
     * matching update broadcast, so code reading it later may see a newer object than the one it
     * started with.
     */
    private ChatRoomDetails chatRoomInfo;
    /**
     * Room index taken from the launching intent. Update broadcasts are matched against this
     * value, not against chatRoomInfo.
     */
    private int chatRoomIdx;
    /**
     * Chosen by the member_list_type extra and falling back to normal. It decides the toolbar,
     * whether admin rows show and whether onCreate loads members at once.
     */
    private MemberListType memberListType = MemberListType.normal;
    /**
     * Member count taken from the intent and handed only to the adapter constructor. Server counts
     * go to the adapter later through setMemberCount.
     */
    private int memberCount;
    /**
     * Stays null until the user types in search mode. fetchChatRoomUsers turns null into an empty
     * search string.
     */
    private String searchKeyword;
    /**
     * The current user's approve/block rights, from the intent or a later broadcast. It may be
     * null, and then all admin rows and counts stay hidden and blocking is refused.
     */
    private ReceiptNotificationSettings authority;
    private BlockMemberReceiver blockMemberReceiver;
    /**
     * One intent is reused for every setResult(2102, ...) call, so extras added earlier, such as
     * show_new_approve_icon, go back with later results too.
     */
    private Intent resultIntent = new Intent();
    /**
     * Created in onCreate and set back to null in onDestroy. Callbacks check for null before
     * dismissing so a late response after destruction does nothing.
     */
    private LoadingDialog loadingDialog = null;

    // DB에서 채팅방 정보와 멤버 목록을 읽어온다.
    public ChatRoomDetails getChatRoomFromDb(int chatRoomIdx) {
        // Returns null when the room row is missing. Otherwise it wraps the row in ChatRoomDetails
        // and attaches every stored member record looked up by the room's getMaxMembers() value,
        // each turned into a ChatMessage.
        DatabaseService databaseService = DatabaseService.getInstance(this);
        RoomInfo chatRoom = databaseService.getContact(chatRoomIdx);
        if (chatRoom == null) {
            LogUtils.logInfo(TAG, "## getFromDB chatRoom null");
            return null;
        }
        LogUtils.logInfo(TAG, "[PMJ] getFromDB  chatRoom idx = " + chatRoom.getRoomCode() + ", getJoinStatus = " + chatRoom.getStatus());

        ChatRoomDetails cu = new ChatRoomDetails(chatRoom);
        List<MessageRecord> users = databaseService.getReactions(cu.getMaxMembers());
        ArrayList<ChatMessage> memberList = new ArrayList<>(users.size());
        for (MessageRecord user : users) {
            memberList.add(new ChatMessage(user));
        }
        cu.setSendStatuses(memberList);
        LogUtils.logInfo(TAG, "getFromDB  chatRoom idx = "
                + chatRoom.getRoomCode() + ", users.size = " + users.size());
        return cu;
    }

    /**
     * A null room is ignored. Otherwise the room is turned back into a RoomInfo row and handed to
     * updateContact.
     */
    public void saveChatRoomToDb(ChatRoomDetails chatRoomInfo) {
        if (chatRoomInfo == null) return;
        DatabaseService databaseService = DatabaseService.getInstance(this);
        databaseService.updateContact(new RoomInfo(chatRoomInfo));
    }

    /**
     * Writes server members into the database and then reloads the whole stored list into the
     * chatRoomInfo field. An empty or null list returns before anything else runs, so even with
     * removeExist set the stored members stay as they were.
     */
    public void saveUsersToDb(int chatRoomIdx, ArrayList<ChatMessage> users, boolean removeExist) {
        if (users == null || users.isEmpty()) {
            LogUtils.logInfo(TAG, "## saveToDB users invalid");
            return;
        }
        DatabaseService databaseService = DatabaseService.getInstance(this);
        // With removeExist, countContacts is called for the room before the new rows go in. This
        // happens only on the full refresh path.
        if (removeExist) databaseService.countContacts(chatRoomIdx);

        RoomInfo chatRoom = databaseService.getContact(chatRoomIdx);
        // Nothing is inserted unless a stored room row exists and its code equals the requested
        // index.
        if (chatRoom == null || chatRoom.getRoomCode() != chatRoomIdx) {
            LogUtils.logInfo(TAG, "## saveToDB chatRoom invalid");
            return;
        }

        ArrayList<MessageRecord> chatMessages = new ArrayList<>();
        for (ChatMessage user : users) {
            chatMessages.add(new MessageRecord(user, chatRoomIdx));
        }
        databaseService.insertReactions(chatMessages);
        ArrayList<ChatMessage> messages = new ArrayList<>();
        // Rereads every stored member for the room, not only the ones just inserted, so the list
        // attached to chatRoomInfo matches the database.
        for (MessageRecord messageRecord : databaseService.getReactions(chatRoomIdx)) {
            messages.add(new ChatMessage(messageRecord));
        }
        chatRoomInfo.setSendStatuses(messages);//데이터 가져와서 집어 넣음.
    }

    /**
     * Used for normal paging and search. It always asks for pages of ten and never clears stored
     * members first.
     */
    private void requestChatRoomUsers(int roomIdx, int pageNum, final String keyword) {
        fetchChatRoomUsers(roomIdx, pageNum, keyword, false);
    }

    /**
     * Fetches one page of members and, on success, saves them and refreshes the list and counts.
     * With useDbCount the request asks for chatRoomInfo.getMemberCount() users instead of ten. For
     * example, with 35 members one call fetches all 35, stores them after clearing, and shows only
     * the first 10.
     */
    private void fetchChatRoomUsers(final int roomIdx, final int page, String keyword, final boolean useDbCount) {
        // A null keyword is sent as an empty search.
        final String query = (keyword != null) ? keyword : "";
        LogUtils.logInfo(TAG, "getChatRoomUserList : chatRoomIdx = " + roomIdx + ", page = " + page + ", search = " + query + ", isAll = " + useDbCount);
        // A first-page request restarts the scroll listener's paging so later onLoadMore calls
        // count again from page 1. This happens for every new search term or refresh.
        if (page == 1 && endlessScrollListener != null) {
            endlessScrollListener.reset();
        }

        UserManager u = new UserManager();
        RankedEntry p = new RankedEntry();
        p.setToken(u.getKey(getApplicationContext()));
        p.setChatRoomIdx(roomIdx);
        p.setPage(page);
        //멤버리스트인 경우 모드에 따라 요청하는 아이템 갯수가 달라져야 함.
        //최초 멤버리스트 를 가져오는 경우  10명만 가져온다.
        p.setCount(useDbCount ? chatRoomInfo.getMemberCount() : 10);
        p.setOption("");
        p.setSearch(query);
        final ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.getChatRoomUserList(p, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam request = chatRoomManager.getRequest();
                    // handleResponse returns false for a failed result, and the callback then
                    // stops without touching the list.
                    if (!request.handleResponse(ChatRoomMemberListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        return;
                    }
                    // Unchecked cast: the result map is expected to hold an ArrayList of
                    // ChatMessage under chat_room_user_list.
                    ArrayList<ChatMessage> users = (ArrayList<ChatMessage>) request.getResult().get("chat_room_user_list");

                    // useDbCount doubles as removeExist, so only the full refresh replaces stored
                    // members while paging only adds to them.
                    saveUsersToDb(roomIdx, users, useDbCount);

                    // The room is reread from the database so chatRoomInfo carries the member list
                    // just stored.
                    ChatRoomDetails tempChatRoomInfo = getChatRoomFromDb(roomIdx);
                    if (tempChatRoomInfo == null) {
                        LogUtils.logInfo(TAG, "## getChatRoomUserList chatRoomInfo null");
                        return;
                    }

                    chatRoomInfo = tempChatRoomInfo;

                    // A full refresh may return every member, but the list shows at most ten of
                    // them. This matches the ten-per-page size that later scroll loads use.
                    if (useDbCount) {
                        // 최대 10명까지만 표시한다.
                        ArrayList<ChatMessage> realUserList = new ArrayList<>();
                        for (int i = 0; i < users.size() && i < 10; i++) {
                            realUserList.add(users.get(i));
                        }
                        updateMemberList(realUserList, page, chatRoomInfo.getMemberCount());
                    } else {
                        updateMemberList(users, page, chatRoomInfo.getMemberCount());
                    }
                    // Counts are redrawn from the new snapshot. This does nothing when authority
                    // is null.
                    updateCountView(chatRoomInfo);
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), TAG, e, "chatRoomUser");
                }
            }
        });
    }

    //api로 채팅방 정보 가져오는 함수.
    private void requestChatRoomInfo(int roomIdx) {
        // Loads the room's details from the server, stores them and replaces chatRoomInfo. It then
        // starts a full member refresh on page 1 with the current keyword. Several admin actions
        // call this after they change the room.
        UserManager u = new UserManager();
        ChatRoomInfoRequest p = new ChatRoomInfoRequest();
        p.setToken(u.getKey(getApplicationContext()));
        p.setChatRoomIdx(roomIdx);
        final ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.getChatRoomInfo(p, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmd = chatRoomManager.getRequest();
                    if (!cmd.handleResponse(ChatRoomMemberListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        return;
                    }
                    ChatRoomDetails chatRoom = (ChatRoomDetails) cmd.getResult().get("chat_room_info");
                    // A missing chat_room_info result leaves the stored room and the list
                    // unchanged.
                    if (chatRoom == null) return;

                    saveChatRoomToDb(chatRoom);
                    chatRoomInfo = chatRoom;
                    // useDbCount is true here, so the stored members are cleared and refetched in
                    // one request sized by the room's member count.
                    fetchChatRoomUsers(chatRoomInfo.getMaxMembers(), 1, searchKeyword, true);//최신데이터 갱신해서 가져옴
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), TAG, e, "ChatRoomInfo");
                }
            }
        });
    }

    /**
     * First step of opening a profile. The loading dialog stays up through the user-info request
     * and, for active users, through the relation request, and is dismissed in whichever callback
     * ends the chain.
     */
    private void requestUserInfo(String userIdx) {
        loadingDialog.show();
        UserInfoRequest p = new UserInfoRequest();
        UserManager u = new UserManager();
        p.setToken(u.getKey(this));
        p.setUserIdx(userIdx);
        u.getUserByIdx(p, createUserInfoHandler(u, userIdx));
    }

    /**
     * An active user leads on to the relation lookup. An inactive user opens the profile screen
     * directly with is_user_blocked set to true, and the relation request is skipped.
     */
    private ResponseListener createUserInfoHandler(final UserManager u, final String userIdx) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmd = u.getHttpRequest();
                    if (cmd.handleResponse(ChatRoomMemberListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        UserInfo userInfo = (UserInfo) cmd.getResult().get("user_info");
                        if (userInfo.isActive()) {
                            requestUserRelation(Integer.valueOf(userIdx));
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            Intent intent = new Intent(ChatRoomMemberListActivity.this, ProfileAndFootPrintActivity.class);
                            intent.putExtra("people_Info", String.valueOf(userIdx));
                            intent.putExtra("is_user_blocked", true);
                            startActivity(intent);
                        }
                    } else {
                        // A failed response only hides the dialog; no screen is opened.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logConnectError(ChatRoomMemberListActivity.this, TAG, e, "getUserByIdxHandler");
                }
            }
        };
    }

    /**
     * Second step of the profile chain, run only for active users. It fetches the current user's
     * relation to that user.
     */
    private void requestUserRelation(final int userIdx) {
        UserRelationRequest p = new UserRelationRequest();
        UserManager u = new UserManager();
        p.setToken(u.getKey(this));
        p.setUserIdx(userIdx);
        u.getUserRelation(p, createUserRelationHandler(u, userIdx));
    }

    /**
     * The dialog is hidden first so that every outcome, including an exception, ends with it
     * closed.
     */
    private ResponseListener createUserRelationHandler(final UserManager u, final int userIdx) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    CmdParam cmd = u.getHttpRequest();
                    if (cmd.handleResponse(ChatRoomMemberListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ChatState relationInfo = (ChatState) cmd.getResult().get("relation");
                        Intent intent = new Intent(ChatRoomMemberListActivity.this, ProfileAndFootPrintActivity.class);
                        intent.putExtra("people_Info", String.valueOf(userIdx));
                        // The profile screen receives the blocked flag from the relation result,
                        // so it can show the blocked state.
                        intent.putExtra("is_user_blocked", relationInfo.isBlocked());
                        startActivity(intent);
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logConnectError(ChatRoomMemberListActivity.this, TAG, e, "getUserRelationHandler");
                }
            }
        };
    }

    /**
     * Used both by row taps and by the menu item. Both pass the member's getMessageId() as a
     * string.
     */
    private void openUserProfile(String userIndex) {
        requestUserInfo(userIndex);
    }

    /**
     * Admin rows show only in normal mode and only when authority allows approving or blocking.
     * Each of the two rows shows separately. In search mode, or with null authority, the divider
     * and both rows are hidden. The method then redraws the counts.
     */
    private void updateAuthorityViews() {
        if (memberListType == MemberListType.normal
                && authority != null && (authority.canApprove() || authority.canBlock())) {
            findViewById(R.id.v_toolbar_divider).setVisibility(View.VISIBLE);
            if (authority.canApprove()) {
                findViewById(R.id.cg_apply_for_member).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.cg_apply_for_member).setVisibility(View.GONE);
            }

            if (authority.canBlock()) {
                findViewById(R.id.cg_prohibit_to_rejoin).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.cg_prohibit_to_rejoin).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.v_toolbar_divider).setVisibility(View.GONE);
            findViewById(R.id.cg_apply_for_member).setVisibility(View.GONE);
            findViewById(R.id.cg_prohibit_to_rejoin).setVisibility(View.GONE);
            findViewById(R.id.v_prohibit_to_rejoin_divider).setVisibility(View.GONE);
        }

        updateCountView(chatRoomInfo);
    }

    /**
     * Reloads the room from the database when another component reports that this room changed. It
     * then refreshes the admin rows and counts.
     */
    private BroadcastReceiver chatRoomUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            LogUtils.logInfo(TAG, "onReceive : " + (action != null ? action : "action is null"));

            if (action == null) return;
            if ("norraren.app.futurepia.CHAT_ROOM_UPDATE_IN_DB".equals(action)) {
                // A broadcast without the extra yields 0, which fails the match whenever the
                // screen's index is positive.
                int chatRoomIdx = intent.getIntExtra("chat_room_idx", 0);
                if (chatRoomIdx != ChatRoomMemberListActivity.this.chatRoomIdx) {
                    LogUtils.logInfo(TAG, "## onReceive chatRoomIdx mismatched");
                    return;
                }

                // The room is reread from the database and the broadcast's content is not used, so
                // the sender is expected to have written the room first.
                ChatRoomDetails tempChatRoomInfo = getChatRoomFromDb(chatRoomIdx);
                if (tempChatRoomInfo == null) {
                    LogUtils.logInfo(TAG, "## onReceive tempChatRoomInfo null");
                    return;
                }
                chatRoomInfo = tempChatRoomInfo;

                ReceiptNotificationSettings newAuthority
                        = intent.getParcelableExtra("chat_room_suer_authority");
                // Authority changes only when the broadcast carries one, so an update without that
                // extra keeps the previous rights.
                if (newAuthority != null) authority = newAuthority;
                updateAuthorityViews();
            }

        }
    };


    /**
     * Must run after chatRoomInfo is set, because the block receiver is built from its
     * getMaxMembers(). RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions.
     */
    private void registerReceivers() {
        IntentFilter iflt = new IntentFilter();
        iflt.addAction("norraren.app.futurepia.CHAT_ROOM_UPDATE_IN_DB");
        ContextCompat.registerReceiver(this, chatRoomUpdateReceiver, iflt, ContextCompat.RECEIVER_NOT_EXPORTED);
        blockMemberReceiver = new BlockMemberReceiver(chatRoomInfo.getMaxMembers());
        IntentFilter blockIflt = new IntentFilter();
        blockIflt.addAction("norraren.app.futurepia.CHAT_ROOM_BLOCK_MEMBER");
        ContextCompat.registerReceiver(this, blockMemberReceiver, blockIflt, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Page 1 replaces the adapter's list and any later page appends to it. The total count is set
     * each time. If no adapter is attached yet, the call does nothing.
     */
    private void updateMemberList(ArrayList<ChatMessage> memberList, int currentPage, int totalCount) {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_member_list);
        if (recyclerView.getAdapter() == null) return;
        if (currentPage == 1) { // 신규 획득
            ((ChatRoomMemberAdapter) recyclerView.getAdapter()).replaceMembers(memberList, true);
        } else { // 추가 획득
            ((ChatRoomMemberAdapter) recyclerView.getAdapter()).addMembers(memberList);
        }
        ((ChatRoomMemberAdapter) recyclerView.getAdapter()).setMemberCount(totalCount);
    }

    /**
     * Binds the approve-requests and rejoin-ban rows. Each one opens its screen for result only
     * when authority grants that right, and shows a no-permission toast otherwise.
     * onActivityResult handles the request codes 1114 and 1116.
     */
    private void setMemberActionListeners() {
        findViewById(R.id.v_apply_for_member_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authority != null && authority.canApprove()) {
                    Intent intent = new Intent(ChatRoomMemberListActivity.this, ApproveForMemberActivity.class);
                    intent.putExtra("chat_room_idx", chatRoomInfo.getMaxMembers());
                    startActivityForResult(intent, 1114);
                } else {
                    AppUtils.showToast(ChatRoomMemberListActivity.this, getString(R.string.chat_room_no_permission));
                }
            }
        });
        findViewById(R.id.v_prohibit_to_rejoin_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (authority != null && authority.canBlock()) {
                    Intent intent = new Intent(ChatRoomMemberListActivity.this, BlockUserActivity.class);
                    intent.putExtra("chat_room_idx", chatRoomInfo.getMaxMembers());
                    startActivityForResult(intent, 1116);
                } else {
                    AppUtils.showToast(ChatRoomMemberListActivity.this, getString(R.string.chat_room_no_permission));
                }
            }
        });
    }

    /**
     * Created in setupMemberList and reset by fetchChatRoomUsers for each first-page request. It
     * is null until setupMemberList runs, and fetchChatRoomUsers checks for that.
     */
    private EndlessScrollListener endlessScrollListener;

    /**
     * Builds the adapter with the list type and the intent's member count. Row taps open the
     * profile and the option button opens the member menu. The scroll listener is given the
     * adapter's header count and asks for further pages with the current keyword as the user
     * scrolls.
     */
    private void setupMemberList(int memberCount) {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_member_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        ChatRoomMemberAdapter adapter = new ChatRoomMemberAdapter(memberListType, memberCount, new ChatRoomMemberAdapter.MemberActionListener() {
            @Override
            public void onMemberClick(int position, ChatMessage cu) {
                openUserProfile(String.valueOf(cu.getMessageId()));
            }

            @Override
            public void onAddStaff() {

            }

            @Override
            public void onManagerDelegate() {

            }

            @Override
            public void onOptionClick(int position, ChatMessage cu) {
                showMemberMenu(cu);
            }

            @Override
            public void onAuthModify(int position, ChatMessage cu) {

            }
        });
        recyclerView.setAdapter(adapter);
        endlessScrollListener = new EndlessScrollListener(layoutManager,
                adapter.getHeaderCount()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.logInfo(TAG, "onLoadMore : page" + page + ", totalItemsCount = " + totalItemsCount);
                // The page number comes from the listener. Together with reset() on each page-1
                // request, this keeps paging in step with the current search.
                requestChatRoomUsers(chatRoomInfo.getMaxMembers(), page, searchKeyword);
            }

            @Override
            public void onNotLoading(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.logInfo(TAG, "onLoadStartPage : page" + page + ", totalItemsCount = " + totalItemsCount);
            }
        };
        // Starts paging from its initial state before the listener is attached.
        endlessScrollListener.reset(); // init
        recyclerView.addOnScrollListener(endlessScrollListener);
    }

    //searchMode일 때 멤버리스트에서 검색하는 부분.
    private void setupSearchToolbar(Toolbar toolbar) {
        // Every keystroke starts a fresh page-1 search. An empty text searches with an empty
        // string and so brings the full list back.
        SearchView searchView = (SearchView) toolbar.findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView; the search already ran as
                // the text changed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchKeyword = newText;
                requestChatRoomUsers(chatRoomInfo.getMaxMembers(), 1, searchKeyword);
                return false;
            }
        });

        toolbar.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 목록 유형에 따라 일반 툴바 또는 검색 툴바를 설정한다.
    private void setupToolbar() {
        // If no support action bar exists after setSupportActionBar, the method returns and
        // neither toolbar variant is configured.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() == null) return;

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_search_button);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View customView = getSupportActionBar().getCustomView();
        // The custom view is stretched to fill the toolbar so the normal and search layouts inside
        // it take its full size.
        ViewGroup.LayoutParams params = customView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        customView.setLayoutParams(params);

        View normalToolbar = toolbar.findViewById(R.id.normal_toolbar);
        View searchToolbar = toolbar.findViewById(R.id.search_toolbar);
        // The search type shows only the search bar, so the title, back, search and add buttons
        // are never bound in that mode.
        if (memberListType == MemberListType.normal) {
            normalToolbar.setVisibility(View.VISIBLE);
            searchToolbar.setVisibility(View.GONE);
            setupNormalToolbar(toolbar);
        } else {
            normalToolbar.setVisibility(View.GONE);
            searchToolbar.setVisibility(View.VISIBLE);
            setupSearchToolbar(toolbar);
        }
    }

    /**
     * Binds the title, back, search and add buttons of the normal toolbar. The add button opens
     * the invite screen for result with request code 1112.
     */
    private void setupNormalToolbar(Toolbar toolbar) {
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(R.string.group_room_info_menu_member_list);

        toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 검색 버튼을 누르면 같은 화면을 검색 모드로 새로 연다.
        toolbar.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new search screen gets only the room index and the type. With no authority
                // extra its admin rows stay hidden, and with no member_count the adapter starts
                // from 0.
                Intent intent = new Intent(ChatRoomMemberListActivity.this, ChatRoomMemberListActivity.class);
                intent.putExtra("chat_room_idx", chatRoomInfo.getMaxMembers());
                intent.putExtra("member_list_type", MemberListType.member_search.name());
                startActivity(intent);
            }
        });

        /*1:1 대화방 멤버추가 버튼 미노출*/
        if (chatRoomInfo.getMaxMembers() > 0) {
            DatabaseService databaseService = DatabaseService.getInstance(this);
            RoomInfo chatRoom = databaseService.getContact(chatRoomInfo.getMaxMembers());
            // A room whose type name equals ChatMode.alone hides the add button. Its click
            // listener is still set below, but the hidden button cannot be tapped.
            if (chatRoom.getRoomTypeName().equals(ChatMode.alone.name())) {
                findViewById(R.id.add_button).setVisibility(View.GONE);
            }
        }

        toolbar.findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChatRoomMemberListActivity.this, InviteMemberListActivity.class);
                intent.putExtra("chat_room_idx", chatRoomInfo.getMaxMembers());
                startActivityForResult(intent, 1112);
            }
        });
    }

    /**
     * Builds the bottom-sheet menu for one member from the current user's rights. Profile and
     * one-to-one chat are always offered. Staff and owner actions are added only when the current
     * user's role is manager and the target is not. Blocking is added only with block rights, for
     * a target who is neither the manager nor the current user.
     */
    private void showMemberMenu(final ChatMessage message) {
        if (message == null) {
            LogUtils.logDebug(getPackageName(), "user data is null");
            return;
        }

        ArrayList<ClickableItem> items = new ArrayList<>();
        items.add(new ClickableItem(R.drawable.ico_list_id, R.string.view_member_profile,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserProfile(String.valueOf(message.getMessageId()));
                    }
                }));
        final UserManager userManager = new UserManager();
        // The current user's index is compared with the member's getMessageId() to tell a self
        // entry apart from another member.
        final String myUserIdx = userManager.getUserIdx(this);

        items.add(
                new ClickableItem(R.drawable.ico_list_chat,
                        myUserIdx.equals(String.valueOf(message.getMessageId()))
                                ? R.string.mypage_myprofile_one_vs_one_chatting
                                : R.string.mypage_friend_profile_one_vs_one_chatting,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HashSet<String> userSet = new HashSet<>();
                                String userIdx = String.valueOf(message.getMessageId());
                                // Picking oneself leaves the set empty, so the chat request is
                                // sent with no other participants.
                                if (!myUserIdx.equals(userIdx)) userSet.add(userIdx);
                                createChatRoom(userSet);
                            }
                        }
                )
        );

        // getContentKind() on the room holds the current user's role, and getType() on the member
        // holds that member's role.
        if (chatRoomInfo != null && chatRoomInfo.getContentKind() == RoomRole.manager
                && message.getType() != RoomRole.manager) {
            items.add(
                    new ClickableItem(R.drawable.ico_list_control_staff_option,
                            message.getType() == RoomRole.staff ? R.string.dismiss_staff : R.string.appoint_staff,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Rights are checked again on click because chatRoomInfo may
                                    // have been replaced by a broadcast or a refresh since the
                                    // menu was built.
                                    if (chatRoomInfo.getContentKind() != RoomRole.manager) {
                                        AppUtils.showToast(ChatRoomMemberListActivity.this, getString(R.string.chat_room_no_permission));
                                        return;
                                    }

                                    if (message.getType() == RoomRole.manager) {
                                        AppUtils.showToast(ChatRoomMemberListActivity.this, getString(R.string.chat_room_owner_cannot_add_staff));
                                        return;
                                    }
                                    StaffManageHandler staffManageHandler = new StaffManageHandler(ChatRoomMemberListActivity.this);
                                    // A staff member gets the remove option and anyone else gets
                                    // the appoint option. This matches the label chosen when the
                                    // item was made.
                                    if (message.getType() == RoomRole.staff) {
                                        // remove staff
                                        staffManageHandler.confirmRemoveStaff(chatRoomInfo.getMaxMembers(), message.getMessageId(), message.getRecipient(),
                                                new RoomIdCallback() {
                                                    @Override
                                                    public void onComplete(int roomIdx) {
                                                        // After the change succeeds the list is reloaded
                                                        // from page 1 with the current search. Push command
                                                        // 11 is then sent for the room.
                                                        requestChatRoomUsers(chatRoomInfo.getMaxMembers(), 1, searchKeyword);
                                                        MqttPushService.sendPushCommand(ChatRoomMemberListActivity.this, 11, chatRoomInfo.getMaxMembers());
                                                    }
                                                });
                                    } else {
                                        // appoint staff
                                        ArrayList<ChatMessage> users = new ArrayList<ChatMessage>();
                                        users.add(message);

                                        staffManageHandler.appointStaff(chatRoomInfo.getMaxMembers(), users, new RoomIdCallback() {
                                            @Override
                                            public void onComplete(int roomIdx) {
                                                requestChatRoomUsers(chatRoomInfo.getMaxMembers(), 1, searchKeyword);
                                                MqttPushService.sendPushCommand(ChatRoomMemberListActivity.this, 11, chatRoomInfo.getMaxMembers());
                                            }
                                        });
                                    }
                                }
                            }
                    )
            );
            items.add(
                    new ClickableItem(R.drawable.ico_list_control_owner,
                            R.string.delegate_owner,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (chatRoomInfo.getContentKind() != RoomRole.manager) {
                                        AppUtils.showToast(ChatRoomMemberListActivity.this, getString(R.string.chat_room_no_permission));
                                        return;
                                    }

                                    // The owner cannot delegate ownership to a manager-role
                                    // member, and a toast explains this.
                                    if (message.getType() == RoomRole.manager) {
                                        AppUtils.showToast(ChatRoomMemberListActivity.this, getString(R.string.chat_room_owner_cannot_delegate_owner));
                                        return;
                                    }

                                    new MandateManagerHandler(
                                            ChatRoomMemberListActivity.this,
                                            new RoomIdCallback() {
                                                @Override
                                                public void onComplete(int roomIdx) {
                                                }
                                            })
                                            .startDelegate(chatRoomInfo.getMaxMembers(), message.getMessageId(), message.getRecipient());
                                }
                            }
                    )
            );
        }

        // The block entry follows authority, not the room role, so a staff member with block
        // rights can see it as well.
        if (authority != null && authority.canBlock()
                && message.getType() != RoomRole.manager //오너는 차단 시킬 수 없다.
                && !myUserIdx.equals(String.valueOf(message.getMessageId())) // 차단을 누른 계정이 본인 일때는 추가하지 않는다.
        ) {
            items.add(
                    new ClickableItem(R.drawable.ico_list_block_member, R.string.block_member,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Checked again on click because a broadcast can replace
                                    // authority while the menu is open.
                                    if (authority == null || !authority.canBlock()) {
                                        AppUtils.showToast(ChatRoomMemberListActivity.this, getString(R.string.chat_room_no_permission));
                                        return;
                                    }

                                    if (message.getType() == RoomRole.manager) {
                                        AppUtils.showToast(ChatRoomMemberListActivity.this, getString(R.string.chat_room_cannot_block_owner));
                                        return;
                                    }

                                    ArrayList<ChatMessage> users = new ArrayList<ChatMessage>();
                                    users.add(message);
                                    new BlockMemberHandler(ChatRoomMemberListActivity.this, new RoomIdCallback() {
                                        @Override
                                        public void onComplete(int roomIdx) {
                                            // Reports 2102 to the caller and refreshes room info,
                                            // which then refetches every member so the blocked
                                            // user leaves the list.
                                            setResult(2102, resultIntent);
                                            requestChatRoomInfo(chatRoomInfo.getMaxMembers());
                                        }
                                    }).confirmBlock(chatRoomInfo.getMaxMembers(), users);
                                }
                            }
                    )
            );
        }

        MenuBottomSheetDialog bottomSheetDialog = new MenuBottomSheetDialog(this, items);
        bottomSheetDialog.show();
    }

    /**
     * Creates a chat with the chosen users. On success it opens the new room with
     * FLAG_ACTIVITY_CLEAR_TOP, sets RESULT_OK and finishes. That result replaces any 2102 result
     * set earlier by this screen.
     */
    private void createChatRoom(HashSet<String> newUserList) {
        /*멤버리스트에서 선택한 인원에 대하여 1:1 대화방 생성.*/
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        // This dialog is a local one, separate from the field, so it is dismissed even after
        // onDestroy has cleared the field.
        loadingDialog.show();
        UserManager u = new UserManager();
        CreateChatRequest p = new CreateChatRequest(u.getKey(getApplicationContext()), newUserList);
        final ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.createChat(p, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is closed before the response is parsed, so failures and exceptions
                // leave no spinner behind.
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                try {
                    CmdParam cmd = chatRoomManager.getRequest();
                    boolean isSuccess = cmd.handleResponse(ChatRoomMemberListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (!isSuccess) {
                        return;
                    }

                    CountHolder cc = (CountHolder) cmd.getResult().get("create_chat");
                    Intent intent;
                    intent = new Intent(ChatRoomMemberListActivity.this, GroupRoomActivity.class);
                    intent.putExtra("chat_room_idx", cc.getChatRoomIdx());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    setResult(Activity.RESULT_OK);
                    finish();
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), TAG, e, "getCreateHandler");
                }
            }
        });
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered.
     * That happens when onCreate finishes early, before registerReceivers, and onDestroy still
     * runs. Each receiver is handled in its own try block so one failure does not stop the other.
     */
    private void unregisterReceivers() {
        try {
            unregisterReceiver(chatRoomUpdateReceiver);
        } catch (IllegalArgumentException e) {
            LogUtils.logException(TAG, e);
        }

        try {
            if (blockMemberReceiver != null) {
                unregisterReceiver(blockMemberReceiver);
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logException(TAG, e);
        }
    }

    /**
     * Reads the room index, authority, member count and list type from the launching intent. A
     * missing or unknown member_list_type makes valueOf throw, and the type falls back to normal.
     */
    private void getBundleData() {
        if (getIntent() == null) {    /*예외처리*/
            AppUtils.showToast(getApplicationContext(), getString(R.string.common_unknown_error));
            LogUtils.logInfo(TAG, "## getBundleData intent null");
            finish();
        }

        // An absent extra gives 0, which this check treats as invalid.
        chatRoomIdx = getIntent().getIntExtra("chat_room_idx", 0);
        if (chatRoomIdx <= 0) {  /*예외처리*/
            AppUtils.showToast(getApplicationContext(), getString(R.string.common_unknown_error));
            LogUtils.logInfo(TAG, "## getBundleData chatRoomIdx invalid");
            finish();
        }

        authority = getIntent().getParcelableExtra("chat_room_suer_authority");
        memberCount = getIntent().getIntExtra("member_count", 0);
        try {
            memberListType = MemberListType.valueOf(
                    getIntent().getStringExtra("member_list_type"));
        } catch (NullPointerException | IllegalArgumentException e) {
            memberListType = MemberListType.normal;
        }
    }

    /**
     * Draws the pending-application count and the banned count when the matching right is held. It
     * returns early if the room or authority is null.
     */
    private void updateCountView(final ChatRoomDetails chatRoom) {
        if (chatRoom == null) {
            LogUtils.logInfo(TAG, "## updateCountView chatRoomInfo null");
            return;
        }

        final ReceiptNotificationSettings userAuthority = authority;
        if (userAuthority == null) {
            LogUtils.logInfo(TAG, "## updateCountView userAuthority null");
            return;
        }

        //가입 신청 카운트
        if (userAuthority.canApprove()) {
            // The count is turned to text only to know its length. The bold span covers that many
            // leading characters, so a count of 12 bolds the first two.
            String countStr = String.valueOf(chatRoom.getLastSeq());
            SpannableString messageSp = new SpannableString(
                    getString(
                            R.string.group_member_count,
                            chatRoom.getLastSeq()
                    )
            );
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the bold from spreading to text inserted at either
            // edge of the span.
            messageSp.setSpan(
                    new StyleSpan
                            (Typeface.BOLD),
                    0,
                    countStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            TextView tvJoinCountTextView = (TextView) findViewById(R.id.tv_apply_from_member_count);
            tvJoinCountTextView.setText(messageSp);
        }
        //추방 카운트
        if (userAuthority.canBlock()) {
            // Same bolding as above, using getParticipantCount() as the banned count shown in the
            // rejoin row.
            String countStr = String.valueOf(chatRoom.getParticipantCount());
            SpannableString messageSp = new SpannableString(
                    getString(
                            R.string.group_member_count,
                            chatRoom.getParticipantCount()
                    )
            );
            messageSp.setSpan(
                    new StyleSpan
                            (Typeface.BOLD),
                    0,
                    countStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            TextView tvProhibitTextView = (TextView) findViewById(R.id.tv_prohibit_to_rejoin_count);
            tvProhibitTextView.setText(messageSp);
        }
    }

    /**
     * Handles the three screens opened here, and only in normal mode. 1112 with RESULT_OK reloads
     * page 1 of members. 1114 with 2103 clears the new-approve flag, reports 2102 and refreshes
     * room info. 1116 with RESULT_OK reports 2102 and refreshes room info.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logInfo(TAG, "## onActivityResult reqC : " + requestCode + ", resultC : " + resultCode);
        // 멤버 초대 후 목록 갱신
        if (requestCode == 1112
                && resultCode == RESULT_OK && memberListType == MemberListType.normal) {
            requestChatRoomUsers(chatRoomInfo.getMaxMembers(), 1, searchKeyword);
        }
        // 가입 신청 처리 후 채팅방 정보 갱신
        if (requestCode == 1114
                && resultCode == 2103
                && memberListType == MemberListType.normal) {
            // This extra stays in resultIntent, so later 2102 results from blocking also carry it.
            resultIntent.putExtra("show_new_approve_icon", false);
            setResult(2102, resultIntent);
            requestChatRoomInfo(chatRoomInfo.getMaxMembers());
        }

        // 차단 목록 변경 후 채팅방 정보 갱신
        if (requestCode == 1116
                && resultCode == RESULT_OK && memberListType == MemberListType.normal) {
            setResult(2102, resultIntent);
            requestChatRoomInfo(chatRoomInfo.getMaxMembers());
        }
    }

    /**
     * Order matters. Intent data and the database room must be ready before the toolbar and admin
     * rows read them. The adapter must exist before the first fetch, or updateMemberList would
     * drop the result. Receivers come last because they need chatRoomInfo. A missing database room
     * ends the screen before anything is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.logInfo(TAG, "## onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room_member_list);
        getBundleData();

        chatRoomInfo = getChatRoomFromDb(chatRoomIdx);
        if (chatRoomInfo == null) {
            AppUtils.showToast(getApplicationContext(), getString(R.string.common_unknown_error));
            LogUtils.logInfo(TAG, "## onCreate chatRoomInfo null");
            finish();
            return;
        }
        // Made before any profile request can run, because requestUserInfo calls show() on it with
        // no null check.
        loadingDialog = new LoadingDialog(this);
        setupToolbar();
        updateAuthorityViews();
        setupMemberList(memberCount);
        setMemberActionListeners();

        // Search mode waits for the first keystroke instead of loading the full list.
        if (memberListType != MemberListType.member_search) {
            requestChatRoomUsers(chatRoomIdx, 1, searchKeyword);
        }
        registerReceivers();
    }

    /**
     * The dialog field is cleared before receivers are removed, so network responses arriving
     * afterwards skip their dismiss calls.
     */
    @Override
    protected void onDestroy() {
        LogUtils.logInfo(TAG, "## onDestroy");
        loadingDialog = null;
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The block receiver gets this activity as its context again on each resume.
     */
    @Override
    protected void onResume() {
        LogUtils.logInfo(TAG, "## onResume");
        super.onResume();
        if (blockMemberReceiver != null) blockMemberReceiver.setContext(this);
    }
}
