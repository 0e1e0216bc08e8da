/*
 * Lets the user pick members of one chat room from a server-loaded, paged list, then either
 * returns the choice to the caller or submits it, depending on the select type read from the
 * launching intent. onCreate reads the room index, any preselected member ids and the select type,
 * then builds the toolbar (normal or search variant) and the RecyclerView with an endless scroll
 * listener. Each page is fetched by loadChatRoomUsers, filtered by removeSelfAndManager and merged
 * into the adapter by applyMemberList. The normal toolbar can open a second copy of this activity
 * in search mode, and onActivityResult folds that search result back into the adapter.
 */
package norraren.app.futurepia.messenger.activity.chatroom;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.chatroom.adapter.ChatRoomMemberAdapter2;
import norraren.app.futurepia.messenger.chatroom.action.BlockMemberHandler;
import norraren.app.futurepia.messenger.chatroom.action.MandateManagerHandler;
import norraren.app.futurepia.messenger.chatroom.action.RoomIdCallback;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.chatroom2.ChatMessage;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.RankedEntry;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.receiver.BlockMemberReceiver;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class SelectMemberListActivity extends AppCompatActivity {

    private static final String TAG = "SelectMemberListActivity";
    /**
     * Created in setupList and reset whenever page 1 is requested, so its page count starts over
     * after a new search or first load.
     */
    private EndlessScrollListener endlessScrollListener;
    /**
     * Read from the "chat_room_idx" extra; any value of 0 or below makes onCreate finish at once.
     */
    private int chatRoomIdx;
    /**
     * Last query submitted in search mode; null until the first loadChatRoomUsers call turns it
     * into "".
     */
    private String searchText;
    /**
     * Grade filter sent with every page request: "" for most types, the member role name for
     * staff_manage, and the caller's "user_grade" extra for search_member.
     */
    private String userGrade;
    /**
     * Member ids the caller had already selected; may be null, in which case no selection is
     * restored after a page loads.
     */
    private ArrayList<Integer> memberIndexList;
    private BlockMemberReceiver receiver;
    /**
     * Decides the list mode, toolbar title, grade filter and what the confirm button does.
     */
    private SelectType selectType;

    /**
     * Constants travel by name in the "member_select_type" extra and are parsed with valueOf, so a
     * renamed constant makes callers' strings fail to parse.
     */
    public enum SelectType {
        write_feed_auth,
        staff_manage,
        delegate_manager,
        add_block_member,
        search_member,
        remittance,
    }

    /**
     * Page 1 replaces the adapter's members and later pages append. The flag is false exactly when
     * a preselection list exists, and only then are those ids reapplied after the merge; for
     * example memberIndexList [5, 9] on page 2 runs addMembers(list, false) then
     * setSelectedIds([5, 9]).
     */
    private void applyMemberList(ArrayList<ChatMessage> arrayList, int pageNum) {

        RecyclerView rv_list = findViewById(R.id.rv_member_list);
        // Without an adapter setupList has not run, so the page is dropped.
        if (rv_list.getAdapter() == null) {
            return;
        }

        ChatRoomMemberAdapter2 adapter = (ChatRoomMemberAdapter2) rv_list.getAdapter();
        if (pageNum == 1) {
            if (memberIndexList != null && memberIndexList.size() > 0) {
                adapter.setMembers(arrayList, false);
            } else {
                adapter.setMembers(arrayList, true);
                return;
            }
        } else {
            if (memberIndexList != null && memberIndexList.size() > 0) {
                adapter.addMembers(arrayList, false);
            } else {
                adapter.addMembers(arrayList, true);
                return;
            }
        }

        // restore the members that were already selected before
        adapter.setSelectedIds(memberIndexList);

    }

    private void setupList() {

        RecyclerView rv_list = findViewById(R.id.rv_member_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rv_list.setLayoutManager(layoutManager);

        rv_list.setHasFixedSize(false);

        // delegate_manager and remittance get a radio list so only one member can be chosen,
        // search_member gets the search check list, and every other type keeps the plain check
        // list.
        ChatRoomMemberAdapter2.ListMode listType = ChatRoomMemberAdapter2.ListMode.check_list;
        if(selectType != SelectType.delegate_manager) {
            if(selectType == SelectType.search_member) {
                listType = ChatRoomMemberAdapter2.ListMode.check_search_list;
            } else if(selectType == SelectType.remittance) {
                listType = ChatRoomMemberAdapter2.ListMode.radio_list;
            }
        } else {
            listType = ChatRoomMemberAdapter2.ListMode.radio_list;
        }


        LogUtils.logInfo(TAG,"setupList : selectType = " + selectType.name() + ", listType = " + listType.name());

        ChatRoomMemberAdapter2 adapter = new ChatRoomMemberAdapter2(listType,
                0, null);

        rv_list.setAdapter(adapter);

        // The adapter's header count is passed so the listener can account for header rows; each
        // onLoadMore fetches the requested page with the current search text, sending a null grade
        // as "".
        endlessScrollListener = new EndlessScrollListener(layoutManager, adapter.getHeaderCount()) {
            @Override
            public void onLoadMore(final int page, int totalItemsCount, RecyclerView view) {
                LogUtils.logInfo(TAG, "onLoadMore : page = " + page + ", totalItemsCount = " + totalItemsCount);
                loadChatRoomUsers(chatRoomIdx, page, userGrade == null ? "" : userGrade, searchText);
            }

            @Override
            public void onNotLoading(final int page, int totalItemsCount, RecyclerView view) {
                LogUtils.logInfo(TAG, "onLoadStartPage : page = " + page + ", totalItemsCount = " + totalItemsCount);
            }
        };
        // Reset before attaching so the first scroll starts from a clean page count.
        endlessScrollListener.reset();
        rv_list.addOnScrollListener(endlessScrollListener);


    }

    private void setupNormalToolbar(Toolbar toolbar, @StringRes int resTitle) {

        final TextView textView = toolbar.findViewById(R.id.title);
        textView.setText(resTitle);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        View rightButton1 = findViewById(R.id.right_button_1);
        rightButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selected members' getMessageId values are the ids this class compares with
                // the user index and sends onward as member ids.
                ArrayList<ChatMessage> selectedMember = getSelectedMembers();

                ArrayList<Integer> memberList = new ArrayList<>(selectedMember.size());
                for(ChatMessage member : selectedMember) {
                    memberList.add(member.getMessageId());
                }

                // Opens this same activity in search_member mode, carrying the current selection
                // and grade; its answer comes back through onActivityResult under request code
                // 1110.
                Intent memberIntent = new Intent(SelectMemberListActivity.this, SelectMemberListActivity.class);
                memberIntent.putExtra("chat_room_idx", chatRoomIdx);
                memberIntent.putIntegerArrayListExtra("chat_room_member_index_list", memberList);
                memberIntent.putExtra("user_grade", userGrade);
                memberIntent.putExtra("member_select_type", SelectType.search_member.name());

                startActivityForResult(memberIntent, 1110);

            }
        });

        View rightButton2 = findViewById(R.id.right_button_2);
        rightButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // delegate_manager, add_block_member and remittance submit directly; the other
                // types just return the selection to the caller.
                if(selectType == SelectType.delegate_manager) {

                    submitDelegateManager();

                } else if(selectType == SelectType.add_block_member) {

                    submitAddBlockMembers();

                } else if(selectType == SelectType.remittance) {

                    submitRemittance();

                } else {

                    sendSelectResult();

                }
            }
        });
    }

    private void setupSearchToolbar(Toolbar toolbar) {

        final SearchView searchView = toolbar.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                LogUtils.logInfo(TAG, "onQueryTextChange : " + newText);
                // Returning false keeps SearchView's default handling; typing alone loads nothing,
                // only a submit does.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                LogUtils.logInfo(TAG, "onQueryTextSubmit : " + query);
                searchText = query;
                // A submitted query always reloads from page 1, which resets the scroll listener
                // and replaces the list instead of appending.
                loadChatRoomUsers(chatRoomIdx, 1, userGrade, searchText);
                return false;
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                     ((SearchView)v).setIconified(false);
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the search screen returns both the selection and the unselect list to
                // the screen that opened it.
                sendSelectResult();
            }
        });
    }

    private void setupToolbar(@StringRes int resTitle) {

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Without an action bar the method stops here, so neither toolbar variant gets its button
        // listeners.
        if (getSupportActionBar() ==null) {
            return;
        }

        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM; setting only this option hides the default title
        // and home views and shows the custom layout below.
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_search_confirm_button);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View view = getSupportActionBar().getCustomView();
        view.setBackgroundColor(getResources().getColor(R.color.grape_purple));
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The custom view is stretched to fill the whole bar so its own layout controls placement.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);

        // Both toolbar variants live in one layout; exactly one is shown and wired up.
        if(selectType == SelectType.search_member) {
            toolbar.findViewById(R.id.normal_toolbar).setVisibility(View.GONE);
            toolbar.findViewById(R.id.search_toolbar).setVisibility(View.VISIBLE);
            setupSearchToolbar(toolbar);
        } else {
            toolbar.findViewById(R.id.normal_toolbar).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.search_toolbar).setVisibility(View.GONE);
            setupNormalToolbar(toolbar, resTitle);
        }
    }

    /**
     * Uses only the first selected member, which fits the radio list set up for this type; with
     * nothing selected the tap does nothing and the screen stays open.
     */
    private void submitDelegateManager() {

        MandateManagerHandler mandateManagerHandler = new MandateManagerHandler(this, new RoomIdCallback() {
            @Override
            public void onComplete(int chatRoomIdx) {
                LogUtils.logInfo(TAG, "complete to delegate manager");
                // The screen closes only once the handler reports completion, so a failed or
                // declined delegation leaves it open.
                setResult(RESULT_OK);
                finish();
            }
        });

        ArrayList<ChatMessage> selectedMembers =  getSelectedMembers();
        if(selectedMembers != null && !selectedMembers.isEmpty()) {
            mandateManagerHandler.startDelegate(chatRoomIdx, selectedMembers.get(0).getMessageId(), selectedMembers.get(0).getRecipient());
        }
    }

    /**
     * Always removes the current user from each page, and for add_block_member also removes a
     * manager entry. Because the loop overwrites its matches, only the last matching entry of each
     * kind is removed, so at most two entries leave the list.
     */
    private void removeSelfAndManager(ArrayList<ChatMessage> arrayList) {

        // A stored user index that is not numeric throws NumberFormatException here; since this
        // runs inside onResponse's try block it is logged instead of crashing.
        int userIdx = Integer.valueOf(new UserManager().getUserIdx(this));

        ChatMessage managerChatUser = null;
        ChatMessage selfChatUser = null;
        for (ChatMessage chatUser : arrayList) {
            if (selectType == SelectType.add_block_member) {
                if (chatUser.getType() == FeedTypes.RoomRole.manager) {
                    managerChatUser = chatUser;
                }
            }
            if (chatUser.getMessageId()== userIdx) {
                selfChatUser = chatUser;
            }
        }

        if (managerChatUser != null) {
            arrayList.remove(managerChatUser);
        }

        if(selfChatUser != null) {
            arrayList.remove(selfChatUser);
        }
    }

    private void loadChatRoomUsers(int chatRoomIdx, final int pageNum, final String userGrade, String searchText) {

        // Only the field is normalised; the request below uses the parameter, which gets its own
        // null check.
        if (this.searchText == null) {
            this.searchText = "";
        }
        LogUtils.logInfo(TAG, "getChatRoomUserList : chatRoomIdx = " + chatRoomIdx + ", page = " + pageNum + ", search = " + searchText);

        // A page 1 request means a fresh list, so the scroll listener's page counter starts over.
        if (pageNum == 1) {
            if (endlessScrollListener != null) {
                endlessScrollListener.reset();
            }
        }

        final ChatRoomManager manager;

        RankedEntry params = new RankedEntry();
        params.setUserId(new UserManager().getKey(getApplicationContext()));
        params.setChatRoomIdx(chatRoomIdx);
        params.setPage(pageNum);
        // Ten members per page; the listener's onLoadMore asks for the next page number as the
        // user scrolls.
        params.setPageSize(10);
        params.setUserGrade(userGrade);
        params.setSearchText(searchText==null ? "" : searchText);

        manager = new ChatRoomManager();
        manager.getChatRoomUserList(params, new ResponseListener() {
            @Override
            public void onResponse(JSONObject res) {

                try {
                    CmdParam request = manager.getRequest();
                    // Continues only when handleResponse reports success; the member list is then
                    // read from the result map under "chat_room_user_list".
                    if (request.handleResponse(SelectMemberListActivity.this, res, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ArrayList<ChatMessage> arrayList = (ArrayList<ChatMessage>) request.getResult().get("chat_room_user_list");

                        // Filtering happens before merging, so the current user never appears in
                        // any page.
                        removeSelfAndManager(arrayList);

                        applyMemberList(arrayList, pageNum);

                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), TAG, e, "chatRoomUser");
                    e.printStackTrace();
                }
                // Runs after success, failure or exception alike, so the empty view always matches
                // what the adapter currently holds.
                showNoUserView(getMemberCount() == 0);
            }
        });
    }

    /**
     * Shows either the list or the empty-state group, never both.
     */
    private void showNoUserView(boolean isShow) {
        LogUtils.logInfo(TAG, "showNoUser : isShow = " + isShow);
        findViewById(R.id.rv_member_list).setVisibility(isShow ? View.GONE : View.VISIBLE);
        findViewById(R.id.g_no_data).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The handler receives every selected member; the screen closes only from its completion
     * callback.
     */
    private void submitAddBlockMembers() {

        BlockMemberHandler handler = new BlockMemberHandler(this, new RoomIdCallback() {
            @Override
            public void onComplete(int chatRoomIdx) {
                setResult(RESULT_OK);
                finish();
            }
        });

        handler.confirmBlock(chatRoomIdx, getSelectedMembers());
    }

    /**
     * Returns a new empty list when no adapter is set, otherwise whatever the adapter reports as
     * selected.
     */
    private ArrayList<ChatMessage> getSelectedMembers() {

        final RecyclerView rv_list = findViewById(R.id.rv_member_list);

        ArrayList<ChatMessage> selectedMembers = new ArrayList<>();
        if (rv_list.getAdapter() != null) {
            ChatRoomMemberAdapter2 adapter = (ChatRoomMemberAdapter2) rv_list.getAdapter();
            selectedMembers = adapter.getSelectedMembers();
        }

        return selectedMembers;
    }

    /**
     * Counts the adapter's members, or 0 without an adapter, which shows the empty view.
     */
    private int getMemberCount() {

        final RecyclerView rv_list = findViewById(R.id.rv_member_list);

        int memberCount = 0;
        if (rv_list.getAdapter() != null) {
            ChatRoomMemberAdapter2 adapter = (ChatRoomMemberAdapter2) rv_list.getAdapter();
            memberCount = adapter.getMembers().size();
        }

        return memberCount;
    }

    /**
     * With no adapter the result is RESULT_CANCELED; with no selection nothing happens and the
     * screen stays open; otherwise the first selected member's id is returned under
     * "chat_room_remittance".
     */
    private void submitRemittance() {
        final RecyclerView rv_list = findViewById(R.id.rv_member_list);
        if(rv_list.getAdapter() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        ChatRoomMemberAdapter2 adapter = (ChatRoomMemberAdapter2) rv_list.getAdapter();
        ArrayList<ChatMessage> selectedList = adapter.getSelectedMembers();
        if (selectedList != null && selectedList.size() > 0) {
            Intent intent = new Intent();
            int userIdx = selectedList.get(0).getMessageId();
            intent.putExtra("chat_room_remittance", userIdx);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Returns the adapter's getSearchSelectedMembers list, which sendSelectResult sends as the
     * unselect list, or an empty list without an adapter.
     */
    private ArrayList<ChatMessage> getUnselectedMembers() {

        final RecyclerView rv_list = findViewById(R.id.rv_member_list);

        ArrayList<ChatMessage> unSelectedUsers = new ArrayList<>();
        if (rv_list.getAdapter() != null) {
            ChatRoomMemberAdapter2 adapter = (ChatRoomMemberAdapter2) rv_list.getAdapter();
            unSelectedUsers = adapter.getSearchSelectedMembers();
        }
        return unSelectedUsers;
    }

    /**
     * The unselect list is added only in search_member mode; the selected list is always added and
     * the result is always RESULT_OK.
     */
    private void sendSelectResult() {

        Intent intent = new Intent();

        if(selectType == SelectType.search_member) {
            ArrayList<ChatMessage> unSelectedList = getUnselectedMembers();
            LogUtils.logInfo(TAG, "sendSelectResultList unselect : " + unSelectedList.size());
            intent.putParcelableArrayListExtra("chat_room_member_unselect_list", unSelectedList);
        }

        ArrayList<ChatMessage> selectedList = getSelectedMembers();
        LogUtils.logInfo(TAG, "sendSelectResultList select : " + selectedList.size());
        intent.putParcelableArrayListExtra("chat_room_member_list", selectedList);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1110 is the request code used when opening the search screen from the normal toolbar.
        if(requestCode == 1110) {

            if(resultCode == RESULT_OK) {

                if(data != null) {


                    ArrayList<ChatMessage> selectList = data.getParcelableArrayListExtra("chat_room_member_list");
                    ArrayList<ChatMessage> unSelectList = data.getParcelableArrayListExtra("chat_room_member_unselect_list");

                    RecyclerView rv_list = findViewById(R.id.rv_member_list);
                    ChatRoomMemberAdapter2 adapter = (ChatRoomMemberAdapter2) rv_list.getAdapter();
                    if(adapter != null) {
                        // Merges the search screen's selections and unselections into this list; a
                        // cancelled result or missing data leaves the current selection as it was.
                        adapter.updateSelection(selectList, unSelectList);
                    } else {
                        LogUtils.logInfo(TAG, "onActivityResult : adapter is null");
                    }


                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_member_list_chat_room);

        if (getIntent() == null) {
            AppUtils.showToast(getApplicationContext(), getString(R.string.common_unknown_error));
            LogUtils.logDebug(TAG, "Intent data error");
            finish();
            return;
        }

        chatRoomIdx = getIntent().getIntExtra("chat_room_idx", 0);
        // A missing extra reads as 0 and is rejected the same way as a non-positive index.
        if (chatRoomIdx <= 0) {
            AppUtils.showToast(getApplicationContext(), getString(R.string.common_unknown_error));
            LogUtils.logDebug(TAG, "Intent data error");
            finish();
            return;
        }

        userGrade = "";

        // May be null when the caller sent no preselection.
        memberIndexList = getIntent().getIntegerArrayListExtra("chat_room_member_index_list");

        try {
            // A missing type makes valueOf throw NullPointerException and an unknown name throws
            // IllegalArgumentException; both land in the catch below and close the screen.
            String selectTypeName = getIntent().getStringExtra("member_select_type");
            selectType = SelectType.valueOf(selectTypeName);

            // write_feed_auth and search_member keep this default title.
            int titleRes = R.string.add_member;

            switch (selectType) {
                case staff_manage:
                    titleRes = R.string.add_staff;
                    // staff_manage requests only users whose grade is the member role name.
                    userGrade = FeedTypes.RoomRole.member.name();
                    break;
                case delegate_manager:
                    titleRes = R.string.delegate_owner;
                    break;
                case add_block_member:
                    titleRes = R.string.member_prohibited_to_rejoin;
                    break;
                case search_member:
                    userGrade = getIntent().getStringExtra("user_grade");
                    if (userGrade == null) {
                        userGrade = "";
                    }
                    break;
                case remittance:
                    titleRes = R.string.my_coin_transfer;
                    break;
            }

            setupToolbar(titleRes);

            setupList();

            // Search mode shows nothing until the first query is submitted.
            if (selectType != SelectType.search_member) {
                loadChatRoomUsers(chatRoomIdx, 1, userGrade, searchText);
            }

            // Registered only after setup succeeds, so an early finish leaves receiver null and
            // onDestroy skips unregistering.
            receiver = new BlockMemberReceiver(chatRoomIdx);
            IntentFilter filter = new IntentFilter();
            filter.addAction("norraren.app.futurepia.CHAT_ROOM_BLOCK_MEMBER");
            registerReceiver(receiver, filter);

        } catch (NullPointerException | IllegalArgumentException e) {
            LogUtils.logException(TAG, e);
            AppUtils.showToast(getApplicationContext(), getString(R.string.common_unknown_error));
            LogUtils.logDebug(TAG, "Intent data error");
            finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so that case is logged instead of crashing.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logException(TAG, e);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hands the receiver this activity on every resume so it can act on the screen after a
        // pause.
        if (receiver != null) {
            receiver.setActivity(this);
        }
    }
}
