/*
 * Shows a list of chat rooms in one of four modes, chosen by the "list_type" argument, and keeps
 * that list in step with a local database, the server, broadcasts and the results of the
 * activities it opens. In MY_CHAT mode the rooms for the selected tab are first read from
 * DatabaseService. The server list is then fetched and written into the database by saveChatRooms,
 * and the tab is reread from the database, so the lists built here come from database rows.
 * SEARCH_CHATROOM pages through server search results for the keyword argument, while SHARE_CHAT
 * shows the stored rooms once and tracks one selected room. Setup order matters: onCreate reads
 * the arguments before subscribing to database counts, and onCreateView builds the RecyclerView
 * and adapter before the scroll listener and the first refreshList, which both read them.
 */
package norraren.app.futurepia.messenger.feed3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.chatroom.CreateChatRoomActivity;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivity;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomPreviewActivity;
import norraren.app.futurepia.messenger.activity.chatroom.InviteMemberListActivity;
import norraren.app.futurepia.messenger.activity.chatroom.SelectMemberListActivity;
import norraren.app.futurepia.messenger.cache.model.PageEntry;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.chatroom.action.FavoriteHandler;
import norraren.app.futurepia.messenger.chatroom.action.RoomIdCallback;
import norraren.app.futurepia.messenger.chatroom.action.LeaveHandler;
import norraren.app.futurepia.messenger.chatroom.action.LeaveListener;
import norraren.app.futurepia.messenger.chatroom.adapter.ChatRoomListAdapter;
import norraren.app.futurepia.messenger.chatroom2.ChatMessage;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.chatroom2.ParticipantMessage;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.MenuBottomSheetDialog;
import norraren.app.futurepia.messenger.dto2.MessageRecord;
import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.model2.ClickableItem;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.api.request.TitleHolder;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.search.SearchManager;
import norraren.app.futurepia.messenger.util.FeedTypes.ChatMode;
import norraren.app.futurepia.messenger.util.FeedTypes.JoinState;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ChatRoomListFragment extends Fragment implements Refreshable {

    /**
     * Captured in onCreateView and used as the Intent context by openCreateChatRoom and
     * openInviteMembers; onDestroy clears it.
     */
    private Context context = null;
    /**
     * Supplies the user key sent with both the my-rooms request and the search request. It is only
     * created in onCreateView, so neither request can run before the view exists.
     */
    private UserManager sessionManager = null;
    private RecyclerView recyclerView = null;
    private ChatRoomListAdapter adapter = null;
    private LinearLayout emptyView = null;
    /**
     * Read from the arguments only when listType is SEARCH_CHATROOM; for every other type it stays
     * null. requestSearchChatRooms sends it as the search term.
     */
    private String keyword = null;
    private LinearLayoutManager layoutManager = null;

    /**
     * Holds the create-room dialog so that its own buttons can close it and onDestroyView can
     * dismiss it if it is still showing.
     */
    private AlertDialog dialog;
    private OnSearchListener searchListener;
    /**
     * Public, and also settable through setPositionListener; it receives the room index each time
     * a SHARE_CHAT row is selected.
     */
    public OnPositionListener positionListener;
    private EndlessScrollListener endlessScrollListener;

    /**
     * True until the first refreshList completes. On that first pass MY_CHAT and SHARE_CHAT fill
     * the adapter from the database; later passes skip this database preload.
     */
    private boolean initialLoad = true;
    /**
     * Defaults to MY_CHAT and is replaced in onCreate when arguments exist. It decides loading,
     * click handling, tab handling, dividers and whether the empty view is ever shown.
     */
    private ListType listType = ListType.MY_CHAT;
    /**
     * Set by the list-refresh broadcast when it arrives while the fragment is not resumed.
     * onResume then runs refresh2, which clears the flag.
     */
    private boolean pendingRefresh = false;
    /**
     * The room value selected last in SHARE_CHAT mode, starting at 0. setSelectedPosition hands it
     * to the adapter as the previous selection.
     */
    private int selectedPosition;

    /**
     * Called from the scroll listener's onLoadMore. Only SEARCH_CHATROOM fetches another page,
     * with UpdateType.ADD; for the other types this does nothing, so scrolling never loads more
     * rows for them.
     */
    private void loadMoreForType(ListType type, int page) {
        switch (type) {
            case SEARCH_CHATROOM:
                requestSearchChatRooms(ChatRoomListAdapter.UpdateType.ADD, page);
                break;
        }
    }

    /**
     * Travels through newInstance as a serializable argument. SEARCH has no branch in refreshList
     * or loadMoreForType; it differs from the other types mainly in how onActivityResult handles
     * request 1111.
     */
    public enum ListType {
        MY_CHAT,
        SEARCH,
        SEARCH_CHATROOM,
        SHARE_CHAT
    }


    /**
     * Builds the long-press bottom sheet with a favorite entry and a leave entry. roomIdx is the
     * adapter position of the pressed row, and toggleFavorite later uses it to find that row
     * again. No menu appears if the room is null or the fragment has no context.
     */
    private void showItemMenu(int roomIdx, final ChatRoomDetails chatRoom) {

        if (chatRoom == null || getContext() == null) {
            return;
        }

        ArrayList<ClickableItem> itemList = new ArrayList<>();

        // The room's isMuted flag serves as the favorite state here. When it is set, the entry
        // offers removing from favorites; otherwise it offers adding. toggleFavorite sends the
        // opposite of this same flag.
        itemList.add(new ClickableItem(R.drawable.ico_list_favorite, chatRoom.isMuted() ? R.string.mypage_friend_list_delete_favorites : R.string.mypage_friend_list_favorites, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite(roomIdx, chatRoom);
            }
        }));

        itemList.add(new ClickableItem(R.drawable.ico_list_out, R.string.mypage_group_room_info_leave, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveDialog(roomIdx, chatRoom);
            }
        }));

        MenuBottomSheetDialog bottomSheetDialog = new MenuBottomSheetDialog(getContext(), itemList);
        bottomSheetDialog.show();
    }


    /**
     * The four action checks are separate ifs, but each compares against a different action
     * string, so at most one branch runs for any intent.
     */
    private BroadcastReceiver chatRoomReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.logInfo(ChatRoomListFragment.class.getSimpleName(), "onReceive : " + (action == null ? "action is null" : action));
            if (action == null) {
                return;
            }

            // A list refresh fetches from the server at once only while the fragment is resumed.
            // Otherwise it is remembered, and onResume runs a full refresh2 instead.
            // reloadMyChatRooms itself does nothing outside MY_CHAT.
            if (action.equals("norraren.app.futurepia.CHAT_ROOM_LIST_REFRESH")) {
                if (isResumed()) {
                    reloadMyChatRooms();
                } else {
                    pendingRefresh = true;
                }
            }

            if (action.equals("norraren.app.futurepia.UPDATE_LAST_CHAT_IN_LIST")) {
                // The room index defaults to 0 when the extra is missing, and
                // updateChatRoomLastChat ignores indexes of 0 or less, so such a broadcast changes
                // nothing. The latest chat is read from the database when the broadcast arrives.
                int chatRoomIdx = intent.getIntExtra("chat_room_idx", 0);
                if (listType == ListType.MY_CHAT) {
                    updateChatRoomLastChat(chatRoomIdx, DatabaseService.getInstance(getContext()).getChatInfo(chatRoomIdx));
                }
            }

            // Database updates and member blocks rebuild the selected tab from the database. On
            // the CHAT_LIST tab the list is also passed through filterVisibleChatRooms. The scroll
            // listener is reset so that its page counting restarts with the new list.
            if (action.equals("norraren.app.futurepia.CHAT_ROOM_UPDATE_IN_DB") || action.equals("norraren.app.futurepia.CHAT_ROOM_BLOCK_MEMBER")) {
                if (listType == ListType.MY_CHAT) {
                    // onDestroy sets adapter to null, so a broadcast that arrives after that stops
                    // here.
                    if (adapter == null) {
                        return;
                    }

                    ChatRoomListAdapter.ChatListTab tab = adapter.getSelectedTab();
                    List<ChatRoomDetails> chatRoomList = getChatRoomsForTab(tab);
                    if (tab == ChatRoomListAdapter.ChatListTab.CHAT_LIST) {
                        chatRoomList = filterVisibleChatRooms(chatRoomList);
                    }
                    adapter.updateChatRoomList(ChatRoomListAdapter.ViewType.CHAT_ROOM, chatRoomList, getChatRoomIdsForTab(tab), ChatRoomListAdapter.UpdateType.UPDATE);

                    if (endlessScrollListener != null) {
                        endlessScrollListener.reset();
                    }
                }
            }
        }
    };

    /**
     * Reads the type and keyword from the arguments before observeChatRoomResults runs, because
     * that method returns early for any type other than MY_CHAT.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            listType = (ListType) getArguments().getSerializable("list_type");
            // The keyword is only taken for SEARCH_CHATROOM, although newInstance stores it for
            // every type.
            if (listType != null && listType == ListType.SEARCH_CHATROOM) {
                keyword = getArguments().getString("keyword");
            }
        }
        observeChatRoomResults();
    }

    /**
     * Order matters here. setupRecyclerView creates layoutManager, recyclerView and adapter;
     * setupEndlessScroll passes layoutManager and the adapter's prefix count to the scroll
     * listener; and refreshList needs the adapter. Swapping any of these calls would dereference a
     * null field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = getContext();
        sessionManager = new UserManager();

        View rootView = inflater.inflate(R.layout.fragment_chat_room_list, container, false);

        emptyView = (LinearLayout) rootView.findViewById(R.id.notFoundSearch);


        setupRecyclerView(rootView);
        setupEndlessScroll();

        // This first refresh runs with initialLoad still true, so MY_CHAT and SHARE_CHAT show
        // stored rooms before any server reply arrives.
        refreshList();

        if (getContext() != null) {
            // Registration is paired with unregisterReceiver in onDestroyView, so the receiver
            // only lives as long as the view.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("norraren.app.futurepia.CHAT_ROOM_LIST_REFRESH");
            intentFilter.addAction("norraren.app.futurepia.UPDATE_LAST_CHAT_IN_LIST");
            intentFilter.addAction("norraren.app.futurepia.CHAT_ROOM_UPDATE_IN_DB");
            intentFilter.addAction("norraren.app.futurepia.CHAT_ROOM_BLOCK_MEMBER");
            getContext().registerReceiver(chatRoomReceiver, intentFilter);
        }

        return rootView;
    }

    /**
     * Drops the view, adapter and helper references. Some callbacks that can run later, such as
     * the broadcast receiver and setNewChatMark, check adapter or recyclerView for null.
     */
    @Override
    public void onDestroy() {

        sessionManager = null;
        context = null;
        recyclerView = null;
        adapter = null;

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // Closes the create-room dialog so it does not stay open after the view is gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (getContext() != null) {
            getContext().unregisterReceiver(chatRoomReceiver);
        }

        super.onDestroyView();
    }

    /**
     * Runs a refresh that a broadcast deferred while the fragment was not resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            refresh2();
        }
    }

    /**
     * Creates the layout manager, the adapter with its click listener, and, for MY_CHAT only, a
     * divider decoration. setItemAnimator(null) turns off item animations for the many whole-list
     * replacements this fragment makes.
     */
    private void setupRecyclerView(View rootView) {
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.chatRoomList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(null);

        ChatRoomListAdapter.OnChatRoomClickListener listener = new ChatRoomListAdapter.OnChatRoomClickListener() {
            @Override
            public void onChatRoomClick(int position, ChatRoomDetails item) {
                if (listType == ListType.MY_CHAT) {
                    openChatRoom(item.getMaxMembers());
                } else if (listType == ListType.SHARE_CHAT) {
                    setSelectedPosition(item.getMaxMembers());
                } else {
                    if (item.getSenderKind() == JoinState.join) {
                        openChatRoom(item.getMaxMembers());
                    } else {
                        Intent intent = new Intent(getContext(), GroupRoomPreviewActivity.class);
                        intent.putExtra("chat_room_idx", item.getMaxMembers());
                        startActivityForResult(intent, 1111);
                    }
                }
            }

            @Override
            public void onTabSelected(ChatRoomListAdapter.ChatListTab tab) {

                if (listType != ListType.MY_CHAT) {
                    return;
                }

                LogUtils.logInfo(ChatRoomListFragment.class.getSimpleName(), "onSelectTab : " + tab.name());
                List<ChatRoomDetails> chatRoomList = getChatRoomsForTab(tab);
                if (tab == ChatRoomListAdapter.ChatListTab.CHAT_LIST) {
                    chatRoomList = filterVisibleChatRooms(chatRoomList);
                }
                adapter.updateChatRoomList(ChatRoomListAdapter.ViewType.CHAT_ROOM, chatRoomList, getChatRoomIdsForTab(tab), ChatRoomListAdapter.UpdateType.UPDATE);
            }

            @Override
            public void onCreateGroupClick() {
                // The CHAT_LIST tab opens the invite-member picker and any other tab opens room
                // creation. Both use request 1002, which refreshes the list only on RESULT_OK.
                if (adapter.getSelectedTab() == ChatRoomListAdapter.ChatListTab.CHAT_LIST) {
                    openInviteMembers();
                } else {
                    openCreateChatRoom();
                }
            }

            @Override
            public void onChatRoomLongClick(int position, ChatRoomDetails chatRoom) {
                if (listType == ListType.MY_CHAT) {
                    LogUtils.logInfo(ChatRoomListFragment.class.getSimpleName(), "onLongClick : " + position);
                    if (position < adapter.getPrefixCount()) {
                        return;
                    }
                    showItemMenu(position, chatRoom);
                } else {
                    LogUtils.logInfo(ChatRoomListFragment.class.getSimpleName(), "onLongClick : list type error");
                }
            }
        };

        // The adapter starts on the GROUP_LIST tab, so the first MY_CHAT load shows the rooms that
        // getChatRoomsForTab returns for that tab.
        adapter = new ChatRoomListAdapter(listType, listener);
        adapter.setSelectedTab(ChatRoomListAdapter.ChatListTab.GROUP_LIST);
        recyclerView.setAdapter(adapter);

        if (getContext() != null) {
            // The divider is added only in MY_CHAT mode and only when the drawable resolves.
            final Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.divider_ebebeb);
            if (drawable != null && listType == ListType.MY_CHAT) {
                DividerItemDecoration itemDecortaion = new DividerItemDecoration(getContext(), layoutManager.getOrientation()) {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        LogUtils.logInfo("DividerItemDecoration", "child = " + parent.getChildAdapterPosition(view) + ", header = " + adapter.getPrefixCount());
                        // no divider for header rows
                        if (parent.getChildAdapterPosition(view) < adapter.getPrefixCount()) {
                            outRect.setEmpty();
                        } else {
                            super.getItemOffsets(outRect, view, parent, state);
                        }

                        LogUtils.logInfo("DividerItemDecoration", "getItemOffsets : bound = " + outRect.left + "/" + outRect.top + "/" + outRect.right + "/" + outRect.bottom);


                    }
                };
                itemDecortaion.setDrawable(drawable);
                recyclerView.addItemDecoration(itemDecortaion);
            }
        }

    }

    /**
     * Reloads the list according to listType. It returns early when the fragment is not added,
     * since getContext, which the database and requests use, would then be null; in that case
     * initialLoad stays true.
     */
    private void refreshList() {
        if (!isAdded()) {
            LogUtils.logDebug("ChatRoomListFragment", "Fragment is not attached");
            return;
        }

        switch (listType) {
            case MY_CHAT:
                // The first call shows the selected tab from the database at once. Here both tabs
                // are filtered, while other paths filter only CHAT_LIST. For GROUP_LIST this
                // changes nothing, because filterVisibleChatRooms only drops single and alone
                // rooms and that tab holds only group-mode rooms.
                if (initialLoad) {
                    ChatRoomListAdapter.ChatListTab tab = adapter.getSelectedTab();
                    List<ChatRoomDetails> chatRoomList = filterVisibleChatRooms(getChatRoomsForTab(tab));
                    adapter.updateChatRoomList(ChatRoomListAdapter.ViewType.CHAT_ROOM,
                            chatRoomList,
                            getChatRoomIdsForTab(tab),
                            ChatRoomListAdapter.UpdateType.UPDATE);
                }
                // MY_CHAT asks the server on every refresh; the handler then saves the reply and
                // redraws the tab.
                requestMyChatRooms();

                if (endlessScrollListener != null) {
                    endlessScrollListener.reset();
                }
                break;
            // SHARE_CHAT only reads the database on the first pass; later refreshes just reset the
            // scroll listener.
            case SHARE_CHAT:
                if (initialLoad) {
                    List<ChatRoomDetails> chatRoomList = filterVisibleChatRooms(getAllChatRooms());
                    adapter.updateChatRoomList(ChatRoomListAdapter.ViewType.CHAT_ROOM,
                            chatRoomList,
                            getAllChatRoomIds(),
                            ChatRoomListAdapter.UpdateType.UPDATE);
                }

                if (endlessScrollListener != null) {
                    endlessScrollListener.reset();
                }
                break;
            case SEARCH_CHATROOM:
                // Page 1 with UPDATE starts a new search result set; later pages come from
                // loadMoreForType with ADD.
                requestSearchChatRooms(ChatRoomListAdapter.UpdateType.UPDATE, 1);
                if (endlessScrollListener != null) {
                    endlessScrollListener.reset();
                }
                break;
        }

        // Cleared after the first completed pass of any type, so the database preload happens at
        // most once per fragment instance.
        initialLoad = false;
    }

    /**
     * Stores the type and keyword as arguments for onCreate to read; the keyword is only used when
     * the type is SEARCH_CHATROOM.
     */
    public static ChatRoomListFragment newInstance(ListType type, String keyword) {
        ChatRoomListFragment fragment = new ChatRoomListFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("list_type", type);
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fetches the MY_CHAT list from the server without the database preload and resets paging. Any
     * other type does nothing.
     */
    private void reloadMyChatRooms() {
        if (listType == ListType.MY_CHAT) {
            requestMyChatRooms();
            if (endlessScrollListener != null) {
                endlessScrollListener.reset();
            }
        }
    }

    /**
     * Subscribes, for MY_CHAT only, to two database LiveData counts tied to this fragment's
     * lifecycle. An unread count above 0 flags CHAT_LIST and a room count above 0 flags
     * GROUP_LIST; for example, 3 sets the flag and 0 clears it. Null values are ignored, and so is
     * a null LiveData.
     */
    private void observeChatRoomResults() {
        if (listType != ListType.MY_CHAT) {
            return;
        }

        DatabaseService dbService = DatabaseService.getInstance(getContext());
        LiveData<Integer> resultLive = dbService.observeUnreadCount();

        if (resultLive != null) {
            resultLive.observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(Integer result) {
                    LogUtils.logInfo("ChatRoomListFragment", "## observer chatRoomResult onChanged");
                    if (result != null) {
                        setNewChatMark(ChatRoomListAdapter.ChatListTab.CHAT_LIST, result.intValue() > 0);
                    }
                }
            });
        }

        LiveData<Integer> groupResultLive = dbService.observeRoomCount();
        if (groupResultLive != null) {
            groupResultLive.observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(Integer result) {
                    LogUtils.logInfo("ChatRoomListFragment", "## observer groupRoomResult onChanged : " + result);
                    if (result != null) {
                        setNewChatMark(ChatRoomListAdapter.ChatListTab.GROUP_LIST, result.intValue() > 0);
                    }
                }
            });
        }
    }

    /**
     * Each call uses a new ChatRoomManager, because the response handler reads its parsed result
     * back through that same manager's getRequest.
     */
    private void requestMyChatRooms() {
        TitleHolder th = new TitleHolder();
        th.setUserId(sessionManager.getKey(getContext()));

        ChatRoomManager mngr = new ChatRoomManager();

        mngr.getMyChatRoomList(th, createMyChatRoomHandler(mngr));
    }

    /**
     * On success, saves the server list into the database and then rebuilds the tab that is
     * selected when the reply arrives, filtering CHAT_LIST. updateEmptyView returns at once for
     * MY_CHAT, so the empty view stays unchanged. Any exception in this path is logged rather than
     * thrown.
     */
    private HttpRequest.ResponseListener createMyChatRoomHandler(final ChatRoomManager mngr) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam req = mngr.getRequest();
                    if (req.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        List<ChatRoomDetails> chatRoomList = (List<ChatRoomDetails>) req.getResult().getValue("my_chat_room");

                        saveChatRooms(chatRoomList);

                        ChatRoomListAdapter.ChatListTab tab = adapter.getSelectedTab();
                        List<ChatRoomDetails> filteredList = getChatRoomsForTab(tab);
                        if (tab == ChatRoomListAdapter.ChatListTab.CHAT_LIST) {
                            filteredList = filterVisibleChatRooms(filteredList);
                        }
                        adapter.updateChatRoomList(ChatRoomListAdapter.ViewType.CHAT_ROOM, filteredList, getChatRoomIdsForTab(tab), ChatRoomListAdapter.UpdateType.UPDATE);
                        updateEmptyView();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), ChatRoomListFragment.class.getSimpleName(), e, "getMyChatRoomListHandler");
                }
            }
        };
    }

    /**
     * A null tab means every stored room.
     */
    private List<Integer> getAllChatRoomIds() {
        return getChatRoomIdsForTab(null);
    }

    /**
     * Supplies the room id list passed with every list update: null gives all rooms, CHAT_LIST
     * gives getChatRoomIds, and any other tab gives getUnreadRoomIds.
     */
    private List<Integer> getChatRoomIdsForTab(ChatRoomListAdapter.ChatListTab tab) {

        DatabaseService dbService = DatabaseService.getInstance(getContext());

        List<Integer> roomIds;

        if (tab == null) {
            roomIds = dbService.getRoomIdsAll();
        } else if (tab == ChatRoomListAdapter.ChatListTab.CHAT_LIST) {
            roomIds = dbService.getChatRoomIds();
        } else {
            roomIds = dbService.getUnreadRoomIds();
        }
        return roomIds;
    }

    private List<ChatRoomDetails> getAllChatRooms() {
        return getChatRoomsForTab(null);
    }

    /**
     * Builds displayable rooms from database rows. A null tab reads all rooms, GROUP_LIST reads
     * group-mode rooms, and any other tab concatenates every other mode in ChatMode declaration
     * order. Each row is wrapped as a ParticipantMessage carrying its stored reactions, and
     * attachChatRoomDetails then adds the last chat and count.
     */
    private List<ChatRoomDetails> getChatRoomsForTab(ChatRoomListAdapter.ChatListTab tab) {

        DatabaseService dbService = DatabaseService.getInstance(getContext());
        // Starts as an empty list so the concatenating branch has somewhere to add; the other two
        // branches replace it.
        List<RoomInfo> dbRoomInfoList = new ArrayList<>();
        if (tab == null) {
            dbRoomInfoList = dbService.getContactList();
        } else if (tab == ChatRoomListAdapter.ChatListTab.GROUP_LIST) {
            dbRoomInfoList = dbService.getContacts(ChatMode.group.name());

        } else {    // group 을 제외한 나머지
            for (ChatMode mode : ChatMode.values()) {
                if (mode != ChatMode.group) {
                    List<RoomInfo> temp = dbService.getContacts(mode.name());
                    if (temp != null && !temp.isEmpty()) {
                        dbRoomInfoList.addAll(temp);
                        temp.clear();
                    }
                }
            }
            LogUtils.logInfo("ChatRoomListFragment", "[JKL] getMyChatRoomsFromDB : chatroom size =" + dbRoomInfoList.size());
        }

        List<ChatRoomDetails> roomList = new ArrayList<>(dbRoomInfoList.size());

        for (RoomInfo roomInfo : dbRoomInfoList) {
            ParticipantMessage base = new ParticipantMessage(roomInfo);
            // Makes one reactions query per room and converts each MessageRecord into a
            // ChatMessage for setSendStatuses.
            List<MessageRecord> chatStatuses = dbService.getReactions(base.getMaxMembers());
            ArrayList<ChatMessage> list = new ArrayList<>(chatStatuses.size());
            for (MessageRecord status : chatStatuses) {
                list.add(new ChatMessage(status));
            }

            base.setSendStatuses(list);
            roomList.add(base);
        }

        attachChatRoomDetails(roomList);

        return roomList;
    }

    /**
     * Only rooms that have stored chat info and are ParticipantMessage instances get a last chat
     * and a count; all other rooms are left unchanged. A null or empty list returns at once.
     */
    private void attachChatRoomDetails(List<ChatRoomDetails> chatRoomList) {

        if (chatRoomList == null || chatRoomList.isEmpty()) {
            return;
        }

        DatabaseService dbService = DatabaseService.getInstance(getContext());

        Iterator<ChatRoomDetails> iterator = chatRoomList.iterator();
        while (iterator.hasNext()) {
            ChatRoomDetails chatRoom = iterator.next();

            int chatRoomIdx = chatRoom.getMaxMembers();
            norraren.app.futurepia.messenger.chat.ChatMessage chatInfo = dbService.getChatInfo(chatRoomIdx);
            if (chatInfo != null) {
                if (chatRoom instanceof ParticipantMessage) {
                    ((ParticipantMessage) chatRoom).setParticipant(chatInfo);
                    int unreadCount = getChatRoomCount(chatRoomIdx);
                    ((ParticipantMessage) chatRoom).setUnread(unreadCount);
                }
            }
        }
    }

    /**
     * The count is getLatestIndex for the room, the same value filterVisibleChatRooms tests.
     */
    private int getChatRoomCount(int chatRoomIdx) {
        DatabaseService dbService = DatabaseService.getInstance(getContext());
        int unreadCount = 0;
        unreadCount = dbService.getLatestIndex(chatRoomIdx);
        return unreadCount;
    }

    /**
     * Passes the updateType through to the adapter, which receives the list without reordering.
     * Unlike the MY_CHAT handler, updateEmptyView here shows the empty view when the adapter ends
     * up with no items. Exceptions are logged.
     */
    private norraren.app.futurepia.messenger.net.ResponseListener createSearchHandler(final SearchManager mngr, final ChatRoomListAdapter.UpdateType updateType) {
        return new norraren.app.futurepia.messenger.net.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam req = mngr.getRequest();
                    if (req.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        List<ChatRoomDetails> chatRoomList = (List<ChatRoomDetails>) req.getResult().getValue("chat_room");

                        adapter.updateChatRoomListWithoutOrder(ChatRoomListAdapter.ViewType.CHAT_ROOM, chatRoomList, updateType);
                        updateEmptyView();

                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), ChatRoomListFragment.class.getSimpleName(), e, "getMainChatRoomSearchHandler");
                }
            }
        };
    }

    /**
     * Sends the user key as the title, the page as the offset, a page size of 10 and the keyword
     * as the url. For example, page 3 asks for offset 3 with count 10.
     */
    private void requestSearchChatRooms(ChatRoomListAdapter.UpdateType updateType, int page) {

        PageEntry info = new PageEntry();

        info.setTitle(sessionManager.getKey(getContext()));
        info.setOffset(page);
        info.setCount(10);
        info.setUrl(keyword);

        SearchManager mngr = new SearchManager();

        mngr.requestMainChatRoomSearch(info, createSearchHandler(mngr, updateType));

    }

    /**
     * Uses request 1002, which onActivityResult refreshes on only when the result is RESULT_OK.
     */
    private void openCreateChatRoom() {
        Intent intent = new Intent(context, CreateChatRoomActivity.class);
        startActivityForResult(intent, 1002);
    }

    /**
     * Shares request 1002 with openCreateChatRoom, so both flows refresh the list the same way.
     */
    private void openInviteMembers() {
        Intent intent = new Intent(context, InviteMemberListActivity.class);
        startActivityForResult(intent, 1002);
    }

    /**
     * Opens the room with FLAG_ACTIVITY_CLEAR_TOP under request 1102; whatever that activity
     * returns, the list is refreshed.
     */
    private void openChatRoom(int chatRoomIdx) {
        Intent intent = new Intent(getContext(), GroupRoomActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("chat_room_idx", chatRoomIdx);
        startActivityForResult(intent, 1102);
    }

    /**
     * roomIdx is the adapter position from the long press; onLeft removes the left room's row by
     * its room index. When the leaving user owns the room, a manager must first be delegated
     * through the member picker.
     */
    private void showLeaveDialog(final int roomIdx, final ChatRoomDetails chatRoom) {
        LeaveHandler leaveHandler = new LeaveHandler(getActivity(), new LeaveListener() {
            @Override
            public void onLeft(int leftRoomIdx) {
                removeChatRoomFromAdapter(leftRoomIdx);
            }

            @Override
            public void onOwnerConfirmed(int ownerRoomIdx) {
                Intent intent = new Intent(getActivity(), SelectMemberListActivity.class);
                intent.putExtra("chat_room_idx", ownerRoomIdx);
                intent.putExtra("member_select_type", SelectMemberListActivity.SelectType.delegate_manager.name());
                startActivityForResult(intent, 1105);
            }
        });
        leaveHandler.showLeaveDialog(chatRoom);
    }

    /**
     * Removes the row for a room that was left, using the index LeaveHandler reports. It does
     * nothing if no ChatRoomListAdapter is attached.
     */
    private void removeChatRoomFromAdapter(final int chatRoomIdx) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (recyclerView.getAdapter() == null || !(adapter instanceof ChatRoomListAdapter)) {
            return;
        }

        ((ChatRoomListAdapter) adapter).removeChatRoom(chatRoomIdx);
    }

    /**
     * Returns a new list. Single and alone rooms stay only when their latest index is above 0, and
     * rooms of other modes always stay without a query. For example, a single room whose count is
     * 0 is dropped, one with 4 is kept, and a group room is kept unchecked. Null or empty input
     * gives an empty list.
     */
    private ArrayList<ChatRoomDetails> filterVisibleChatRooms(List<ChatRoomDetails> source) {
        if (source == null || source.isEmpty()) {
            return new ArrayList<>();
        }

        DatabaseService dbService = DatabaseService.getInstance(getContext());
        ArrayList<ChatRoomDetails> visibleRooms = new ArrayList<>(source.size());
        for (ChatRoomDetails item : source) {
            if ((item.getRoomType() == ChatMode.single || item.getRoomType() == ChatMode.alone)) {
                int chatRoomIdx = item.getMaxMembers();
                int unread = dbService.getLatestIndex(chatRoomIdx);

                LogUtils.logInfo("ChatRoomListFragment", "[JKL] chatRoomIdx = " + chatRoomIdx + ", count = " + unread);

                if (unread <= 0) {
                    continue;
                }
            }
            visibleRooms.add(item);
        }
        return visibleRooms;
    }

    /**
     * A snapshot of all stored rooms is taken before any insert. Each server room is then inserted
     * with its send statuses, each tagged with the room index, and its first match by index is
     * struck from the snapshot. Whatever remains is deleted. A null list returns before deleting
     * anything, but an empty list deletes every stored room.
     */
    private void saveChatRooms(List<ChatRoomDetails> roomList) {

        if (roomList == null) {
            return;
        }

        DatabaseService dbService = DatabaseService.getInstance(getContext());

        List<ChatRoomDetails> dbRoomList = getAllChatRooms();
        for (final ChatRoomDetails item : roomList) {
            RoomInfo roomEntity = new RoomInfo(item);

            // insert
            dbService.insertContact(roomEntity);

            ArrayList<ChatMessage> chatStatuses = item.getSendStatuses();
            if (chatStatuses != null && !chatStatuses.isEmpty()) {
                ArrayList<MessageRecord> chatStatusList = new ArrayList<>();
                for (ChatMessage chatStatus : chatStatuses) {
                    chatStatusList.add(new MessageRecord(chatStatus, item.getMaxMembers()));
                }
                dbService.insertReactions(chatStatusList);
            }

            ChatRoomDetails target = null;
            // A linear search per server room, so the cost grows with server rooms times stored
            // rooms.
            for (ChatRoomDetails dbItem : dbRoomList) {
                if (dbItem.getMaxMembers() == item.getMaxMembers()) {
                    target = dbItem;
                    break;
                }
            }

            if (target != null) {
                dbRoomList.remove(target);
            }
        }

        // rooms stored locally but missing from the server response
        for (ChatRoomDetails willDelete : dbRoomList) {
            dbService.countContacts(willDelete.getMaxMembers());
            dbService.deleteContact(willDelete.getMaxMembers());

        }
    }

    /**
     * The adapter receives the new value and then the previous one, and afterwards the previous
     * one is replaced. For example, if the previous value is 3 and room 7 is tapped, the adapter
     * gets (7, 3) and selectedPosition becomes 7.
     */
    private void setSelectedPosition(int selectedItem) {
        adapter.setSelectedChatRoom(selectedItem, selectedPosition);
        selectedPosition = selectedItem;
        if (positionListener != null) {
            positionListener.onPositionChanged(selectedItem);
        }
    }

    /**
     * A public entry point for the create-room choice dialog. rb_normal opens the invite picker
     * and rb_open_group opens room creation; with neither checked, the dialog just closes.
     */
    public void showCreateChatRoomDialog() {
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_create_chat_room, null);
        final RadioGroup group = (RadioGroup) dialogLayout.findViewById(R.id.rg_select_chat);

        dialogLayout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialogLayout.findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedId = group.getCheckedRadioButtonId();
                switch (checkedId) {
                    case R.id.rb_normal:
                        openInviteMembers();
                        break;
                    case R.id.rb_open_group:
                        openCreateChatRoom();
                        break;
                }
                dialog.dismiss();
            }
        });

        // The click handlers read the dialog field when they are clicked, so it is assigned here
        // before the dialog is shown.
        dialog = new AlertDialog.Builder(getActivity()).setView(dialogLayout).create();
        dialog.show();
    }

    /**
     * The adapter's prefix count is handed to the scroll listener along with the layout manager.
     * onNotLoading only logs, and onLoadMore delegates to loadMoreForType with the page number the
     * listener reports.
     */
    private void setupEndlessScroll() {
        endlessScrollListener = new EndlessScrollListener(layoutManager, adapter.getPrefixCount()) {
            @Override
            public void onNotLoading(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.logInfo("ChatRoomListFragment", "[Endless] onLoadStartPage page = " + page + ", totalItemsCount = " + totalItemsCount);
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.logInfo("ChatRoomListFragment", "[Endless] onLoadMore page = " + page + ", totalItemsCount = " + totalItemsCount);
                loadMoreForType(listType, page);
            }
        };

        recyclerView.addOnScrollListener(endlessScrollListener);

    }

    /**
     * The new favorite state is the opposite of isMuted. When FavoriteHandler reports completion,
     * the row at the captured adapter position is updated; for example, a room with isMuted false
     * is sent true and its row then shows true.
     */
    private void toggleFavorite(final int position, ChatRoomDetails chatRoom) {
        final boolean markFavorite = !chatRoom.isMuted();

        RoomIdCallback favoriteListener = new RoomIdCallback() {
            @Override
            public void onComplete(int favoriteRoomIdx) {
                updateFavoriteState(position, markFavorite);
            }
        };

        FavoriteHandler favoriteHandler = new FavoriteHandler(getActivity(), favoriteListener);
        favoriteHandler.toggleFavorite(chatRoom.getMaxMembers(), markFavorite);
    }

    /**
     * The first argument is the adapter position passed from toggleFavorite and is used with
     * getChatRoom. The row is copied, keeping the ParticipantMessage subtype when it has it, and
     * the flag is set on the copy before the adapter replaces the row.
     */
    private void updateFavoriteState(final int chatRoomIdx, final boolean markFavorite) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (recyclerView.getAdapter() == null || !(adapter instanceof ChatRoomListAdapter)) {
            return;
        }

        ChatRoomListAdapter listAdapter = (ChatRoomListAdapter) adapter;
        ChatRoomDetails item = listAdapter.getChatRoom(chatRoomIdx);

        ChatRoomDetails updateItem;
        if (item instanceof ParticipantMessage) {
            updateItem = new ParticipantMessage((ParticipantMessage) item);
        } else {
            updateItem = new ChatRoomDetails(item);
        }
        updateItem.setMuted(markFavorite);

        listAdapter.updateChatRoom(chatRoomIdx, updateItem, getChatRoomIdsForTab(listAdapter.getSelectedTab()));
    }

    /**
     * MY_CHAT never changes the empty view. Every other type shows it exactly when the adapter has
     * no items.
     */
    private void updateEmptyView() {
        int adapterCount = adapter.getItemCount();
        if (listType == ListType.MY_CHAT) {
            return;
        }

        showEmptyView(adapterCount == 0);
    }

    /**
     * Flags a tab as having new chats. It is ignored for other list types, and also before the
     * RecyclerView exists or after onDestroy clears it, because the LiveData observers can fire at
     * those times.
     */
    private void setNewChatMark(ChatRoomListAdapter.ChatListTab type, boolean isNew) {
        LogUtils.logInfo("ChatRoomListFragment", "## setNewChatMark type : " + type + ", isNew : " + isNew);
        if (listType != ListType.MY_CHAT) {
            return;
        }

        if (recyclerView == null) {
            return;
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (recyclerView.getAdapter() == null || !(adapter instanceof ChatRoomListAdapter)) {
            return;
        }

        ChatRoomListAdapter listAdapter = (ChatRoomListAdapter) adapter;
        listAdapter.setNewChatFlag(type, isNew);
    }

    /**
     * Refreshes one room's row after a new chat. If the row is shown, it is replaced with a copy
     * that has the new last chat and count. If not, the tab is rebuilt, and a full server reload
     * runs when the room is still absent.
     */
    private void updateChatRoomLastChat(int chatRoomIdx, norraren.app.futurepia.messenger.chat.ChatMessage newLastChat) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (recyclerView.getAdapter() == null || !(adapter instanceof ChatRoomListAdapter)) {
            return;
        }

        // 0 is the value the receiver uses when the broadcast carries no room index.
        if (chatRoomIdx <= 0) {
            LogUtils.logInfo(ChatRoomListFragment.class.getSimpleName(), "chat room idx is error : " + chatRoomIdx);
            return;
        }

        int chatRoomCount = getChatRoomCount(chatRoomIdx);
        LogUtils.logInfo(ChatRoomListFragment.class.getSimpleName(), "updateChat : " + chatRoomIdx + ", " + chatRoomCount);
        ChatRoomListAdapter listAdapter = (ChatRoomListAdapter) adapter;
        ChatRoomListAdapter.ChatListTab tab = listAdapter.getSelectedTab();
        int index = listAdapter.getPositionOfChatRoom(chatRoomIdx);

        // getPositionOfChatRoom returns -1 when the room has no row; otherwise the row is replaced
        // by a copy, so the adapter's own item is not modified in place.
        if (index > -1) {
            ChatRoomDetails item = listAdapter.getChatRoom(index);

            if (item instanceof ParticipantMessage) {
                ParticipantMessage newItem = new ParticipantMessage((ParticipantMessage) item);
                newItem.setParticipant(newLastChat);
                newItem.setUnread(chatRoomCount);

                listAdapter.updateChatRoom(index, newItem, getChatRoomIdsForTab(tab));
            }
        } else {

            // The room can appear in the rebuilt list without having had a row. For example, a
            // single room whose latest index just rose above 0 now passes the filter.
            List<ChatRoomDetails> chatRoomList = getChatRoomsForTab(tab);
            if (tab == ChatRoomListAdapter.ChatListTab.CHAT_LIST) {
                chatRoomList = filterVisibleChatRooms(chatRoomList);
            }

            boolean isExist = false;
            for (ChatRoomDetails item : chatRoomList) {
                if (item.getMaxMembers() == chatRoomIdx) {
                    isExist = true;
                    break;
                }
            }

            if (isExist) {
                listAdapter.updateChatRoomList(ChatRoomListAdapter.ViewType.CHAT_ROOM, chatRoomList, getChatRoomIdsForTab(tab), ChatRoomListAdapter.UpdateType.UPDATE);
                if (endlessScrollListener != null) {
                    endlessScrollListener.reset();
                }
            } else {
                // A room that is not stored locally at all is fetched through the server list
                // request.
                reloadMyChatRooms();
            }
        }
    }

    /**
     * Shows exactly one of the empty view and the list.
     */
    private void showEmptyView(boolean empty) {
        if (empty) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Of the Refreshable callbacks, this one and the next three only log; refresh2 and
     * onCountUpdated take action.
     */
    @Override
    public void onLoadStart() {
        LogUtils.logInfo("ChatRoomListFragment", "onSelect");
    }

    @Override
    public void onLoadEnd() {
        LogUtils.logInfo("ChatRoomListFragment", "onUnSelect");
    }

    @Override
    public void onListEmpty() {
        LogUtils.logInfo("ChatRoomListFragment", "onReSelect");
    }

    @Override
    public void onRoomSelected(int idx) {
        LogUtils.logInfo("ChatRoomListFragment", "onSelect idx : " + idx);
    }

    /**
     * Clears any deferred refresh before reloading, so onResume does not repeat it.
     */
    @Override
    public void refresh2() {
        LogUtils.logDebug("ChatRoomListFragment", "refresh");
        pendingRefresh = false;
        refreshList();
    }

    /**
     * Despite the log text, this scrolls the list back to the top.
     */
    @Override
    public void onCountUpdated(int count) {
        LogUtils.logInfo("ChatRoomListFragment", "onReSelect");
        scrollToTop();
    }

    /**
     * Scrolls only when rows have been laid out.
     */
    public void scrollToTop() {
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * A public way to replace the list with rooms supplied by the caller, without reordering. The
     * empty view is shown when the result is empty, except in MY_CHAT mode.
     */
    public void updateChatRooms(List<ChatRoomDetails> chatRoomList) {

        adapter.updateChatRoomListWithoutOrder(ChatRoomListAdapter.ViewType.CHAT_ROOM, chatRoomList, ChatRoomListAdapter.UpdateType.UPDATE);
        updateEmptyView();
    }

    /**
     * Called after a room is joined from a preview while the list type is SEARCH, instead of
     * refreshing this list.
     */
    public interface OnSearchListener {
        void onSearchRequested();
    }

    /**
     * Receives the room value chosen in SHARE_CHAT mode.
     */
    public interface OnPositionListener {
        void onPositionChanged(int position);
    }

    public void setSearchListener(OnSearchListener listener) {
        this.searchListener = listener;
    }

    public void setPositionListener(OnPositionListener positionListener) {
        this.positionListener = positionListener;
    }

    /**
     * Cases fall through. A 1002 result other than RESULT_OK breaks out, while RESULT_OK falls
     * into 1102, 1108 and 1109, which all end in refresh2. So returning from a room always
     * refreshes, but a cancelled creation does not.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logInfo(ChatRoomListFragment.class.getSimpleName(), "onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
        switch (requestCode) {
            case 1002: // 채팅방 개설
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
            case 1102: {
            }
            case 1108: {
            }
            case 1109: {
                refresh2();
                break;
            }
            case 1111: {  // 채팅방 참여
                // Missing data or a room index of 0 or less does nothing. A positive index re-runs
                // the search through searchListener for SEARCH and refreshes the list for the
                // other types.
                int chatRoomIdx = data != null ? data.getIntExtra("chat_room_idx", 0) : 0;
                if (chatRoomIdx > 0) {
                    if (listType == ListType.SEARCH) {
                        if (searchListener != null) {
                            searchListener.onSearchRequested();
                        }
                    } else {
                        refresh2();
                    }
                }
                break;
            }
        }
    }
}
