/*
 * Lets the user pick either people or an existing chat room, then forwards content there: plain
 * text shared in through ACTION_SEND, or a message passed in for relay. onCreate reads the intent,
 * builds the toolbar, people list, tabs and chat room fragment, and starts a chain of requests
 * that fills the people list. The chain loads my account, then favorites, then friends, with each
 * handler starting the next. Picks from the adapter and from the fragment both overwrite one
 * ChatTarget. The confirm button reads it and goes through routeToRoom, creating a chat first when
 * people were picked; a relay ends in sendRelay, which stores the returned messages and opens the
 * room.
 */
package norraren.app.futurepia.messenger.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivity;
import norraren.app.futurepia.messenger.share.ShareChatPeopleAdapter;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.feed3.ChatRoomListFragment;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.chat.ChatMessage;
import norraren.app.futurepia.messenger.model.target.ChatTarget;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.CountHolder;
import norraren.app.futurepia.messenger.network.api.request.CreateChatRequest;
import norraren.app.futurepia.messenger.chat.parser.ChatManager;
import norraren.app.futurepia.messenger.network.message.request.ContactCard;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatDraft;
import norraren.app.futurepia.messenger.api.request.ChatEmoji;
import norraren.app.futurepia.messenger.api.request.ChatSticker;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class SelectRelayChatActivity extends AppCompatActivity implements ShareChatPeopleAdapter.OnSelectionChangedListener, ChatRoomListFragment.OnPositionListener {

    private Toolbar toolbar = null;
    private TabLayout tabLayout = null;

    private ShareChatPeopleAdapter personAdapter = null;
    private LinearLayoutManager layoutManager = null;

    /**
     * Empty list handed to the adapter in setupRecyclerView; rows arrive later through
     * personAdapter.addItem and addItems.
     */
    private List<UserInfo> people = null;
    private RecyclerView recyclerView = null;
    private View chatRoomContainer = null;

    /**
     * Shared by both selection callbacks, so whichever list was used last decides the target; the
     * create-chat handler also writes the new room id into it.
     */
    private ChatTarget selection;
    private String sharedText;

    /* 중계 다시 보내기 */
    private int     relayIdx = -1;
    /**
     * Filled only when the intent is not an ACTION_SEND. relayIdx stays -1 unless the extra
     * "chat_relay_idx" is present, and routeToRoom relays only when it is above -1; relayType and
     * relayMessage go out unchanged in sendRelay.
     */
    private String  relayType = null;
    private String  relayMessage = null;

    private LoadingDialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_relay_chat);

        // Built before anything else because sendToPeople, sendRelay and the response handlers
        // show and dismiss it.
        loadingDialog = new LoadingDialog(this);

        people = new ArrayList<>();
        selection = new ChatTarget();
        // Order matters: findViews must run before setupRecyclerView and setupTabs use the views.
        // setupRecyclerView must also run before loadAccount, because the response handlers add
        // rows to personAdapter.
        parseIntent();
        setupToolbar();
        findViews();
        setupRecyclerView();
        setupTabs();

        loadAccount();

        attachFragment();

        // Starts on the people list, matching what the tab listener shows for tab 0.
        recyclerView.setVisibility(View.VISIBLE);
        chatRoomContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSelectionChanged(Set<String> selection) {
        // Any change in the people list switches the target to people and replaces the member set,
        // even if a chat room was picked before.
        this.selection.setTargetType(ChatTarget.TargetType.people);
        this.selection.setMembers(selection);
    }

    @Override
    public void onPositionChanged(int pos) {
        // The fragment reports a position, which is stored as the target id; routeToRoom later
        // uses it as the chat room idx.
        this.selection.setTargetType(ChatTarget.TargetType.chatroom);
        this.selection.setTargetId(pos);
    }

    private void sendToPeople(Set<String> members) {
        loadingDialog.show();

        UserManager userManager = new UserManager();
        // The current user's idx is removed from the member set before the create request is
        // built.
        members.remove(userManager.getUserIdx(this));

        CreateChatRequest request = new CreateChatRequest(userManager.getKey(this), members);

        ChatRoomManager chatRoomManager = new ChatRoomManager();
        // The handler reads the parsed result through this same manager, so one instance is passed
        // to both calls.
        chatRoomManager.createChat(request, buildCreateChatHandler(chatRoomManager));
    }

    private void parseIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();

        // Only plain text shares are read; other share types leave sharedText null, so routeToRoom
        // just finishes. An intent with no action or any other action is treated as a relay
        // request.
        if (action != null && action.equals(Intent.ACTION_SEND)) {
            String type = intent.getType();
            if (type != null) {
                if ("text/plain".equals(type)) {
                    sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                }
            }
        } else {
            relayType = intent.getStringExtra("message_type");
            relayMessage = intent.getStringExtra("message");
            relayIdx = intent.getIntExtra("chat_relay_idx", -1);
        }
    }

    private ResponseListener buildCreateChatHandler(ChatRoomManager manager) {
        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo("SelectRelayChatActivity", "## getCreateChatHandler");

                // Dismissed before parsing, so the dialog closes even when handleResponse fails or
                // an exception is logged.
                loadingDialog.dismiss();

                try {
                    CmdParam request = manager.getRequest();
                    if (request.handleResponse(SelectRelayChatActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap result = request.getResult();
                        CountHolder res = (CountHolder)result.get("create_chat");
                        // The new room id replaces the target id, and a relay later reads it back
                        // to open this room. Example: a create_chat value of 57 leads to
                        // routeToRoom(57) and, for a relay, goGroupRoom(57).
                        selection.setTargetId(res.getValue());
                        routeToRoom(selection.getTargetId());
                    }
                }
                catch (Exception e) {
                    LogUtils.logConnectError(SelectRelayChatActivity.this, "SelectRelayChatActivity", e, "getCreateChatHandler");
                }
            }
        };
    }

    private void loadAccount() { loadMyAccount(); }

    private void loadMyAccount() {
        UserManager userManager = new UserManager();
        ChatEmoji chatUserKey = new ChatEmoji();
        chatUserKey.setUserKey(userManager.getKey(this));
        // First link of the load chain; its handler starts loadFavoriteFriends, which in turn
        // starts loadFriends.
        userManager.getMyAccount(chatUserKey, buildMyAccountHandler(userManager));
    }

    private ResponseListener buildMyAccountHandler(UserManager userManager) {
        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo("SelectRelayChatActivity", "## getMyAccountHandler");

                try {
                    CmdParam request = userManager.getHttpRequest();
                    if (request.handleResponse(SelectRelayChatActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap result = request.getResult();

                        // A row with id -1 goes ahead of the user's own entry; rows with ids -1 to
                        // -4 are markers among the real users.
                        UserInfo myCardsHeader = new UserInfo();
                        myCardsHeader.setId(-1);
                        personAdapter.addItem(myCardsHeader);

                        UserInfo user = (UserInfo)result.get("user_info");
                        personAdapter.addItem(user);

                        // Called only after a successful response, so a failed account request
                        // leaves the favorites and friends sections unloaded.
                        loadFavoriteFriends();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(SelectRelayChatActivity.this.getApplication(), "SelectRelayChatActivity", e, "getMyAccountHandler");
                }
            }
        };
    }

    private void loadFavoriteFriends() {
        UserManager userManager = new UserManager();
        ChatSticker chatStickerHolder = new ChatSticker();
        chatStickerHolder.setUserKey(userManager.getKey(this));
        userManager.getMyFavoriteFriends(chatStickerHolder, buildFavoritesHandler(userManager));
    }

    private ResponseListener buildFavoritesHandler(UserManager userManager) {
        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {

                LogUtils.logInfo("SelectRelayChatActivity", "## getMyFavoriteFriendsListHandler");

                try {
                    CmdParam request = userManager.getHttpRequest();
                    if (request.handleResponse(SelectRelayChatActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap result = request.getResult();
                        List<UserInfo> fav = AppUtils.castList(result.get("user_list"), UserInfo.class);
                        
                        UserInfo separator1 = new UserInfo();
                        // Marker -2 opens the favorites section.
                        separator1.setId(-2);

                        personAdapter.addItem(separator1);

                        // An absent or empty list adds a single -4 row in place of users. Example:
                        // zero favorites gives the rows -1, own user, -2, -4.
                        if (fav == null || fav.isEmpty()) {
                            UserInfo emptyHolder = new UserInfo();
                            emptyHolder.setId(-4);
                            personAdapter.addItem(emptyHolder);
                        } else {
                            personAdapter.addItems(fav);
                        }

                        loadFriends();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(SelectRelayChatActivity.this.getApplication(), "SelectRelayChatActivity", e, "getMyFavoriteFriendsListHandler");
                }
            }
        };
    }

    private void loadFriends() {
        UserManager userManager = new UserManager();
        ChatDraft holder = new ChatDraft();
        holder.setUserKey(userManager.getKey(this));
        userManager.getMyFriends(holder, buildFriendsHandler(userManager));
    }

    private ResponseListener buildFriendsHandler(UserManager userManager) {
        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo("SelectRelayChatActivity", "## getMyFriendsListHandler");

                try {
                    CmdParam request = userManager.getHttpRequest();
                    if (request.handleResponse(SelectRelayChatActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap result = request.getResult();
                        List<UserInfo> friends = AppUtils.castList(result.get("user_list"), UserInfo.class);

                        UserInfo separator2 = new UserInfo();
                        // Marker -3 opens the friends section; it always comes after the favorites
                        // section because loadFriends is started only from the favorites handler.
                        separator2.setId(-3);
                        personAdapter.addItem(separator2);

                        if (friends == null || friends.isEmpty()) {
                            UserInfo emptyHolder = new UserInfo();
                            emptyHolder.setId(-4);
                            personAdapter.addItem(emptyHolder);
                        } else {
                            personAdapter.addItems(friends);
                            // The following count is set only when friends exist; an empty list
                            // leaves the adapter's count untouched.
                            personAdapter.setFollowingCount(friends.size());
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(SelectRelayChatActivity.this.getApplication(), "SelectRelayChatActivity", e, "getMyFriendsListHandler");
                }
            }
        };
    }

    private ResponseListener buildRelayHandler(ChatManager chatManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo("SelectRelayChatActivity", "## getRelayHandler");
                loadingDialog.dismiss();

                try {
                    CmdParam request = chatManager.getRequest();
                    if (request.handleResponse(SelectRelayChatActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap result = request.getResult();
                        // Messages returned by the relay are stored before the room is opened.
                        insertChatInfo(result);
                        goGroupRoom(selection.getTargetId());
                    }
                }
                catch (Exception e) {
                    LogUtils.logConnectError(SelectRelayChatActivity.this,"SelectRelayChatActivity", e, "getRelayHandler");
                }
            }
        };
    }

    private void goGroupRoom(int chatRoomIdx) {
        LogUtils.logInfo("SelectRelayChatActivity","## goGroupRoom cRI : " + chatRoomIdx);
        Intent intent = new Intent(this, GroupRoomActivity.class);
        // CLEAR_TOP clears any activities above an existing GroupRoomActivity in the task, and
        // finish() then removes this picker.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("chat_room_idx", chatRoomIdx);
        intent.putExtra("force_go_to_chat", true);
        startActivity(intent);
        this.finish();
    }

    private void findViews() {
        tabLayout = findViewById(R.id.tab_layout);
        recyclerView = findViewById(R.id.rv_people);
        chatRoomContainer = findViewById(R.id.recChatRoomContainer);
    }

    private void insertChatInfo(ParamMap result) {
        // A null map skips both the database write and the broadcast.
        if (result == null) {
            LogUtils.logInfo("SelectRelayChatActivity","## insertChatInfo resultData no");
            return;
        }

        List<ChatMessage> messages = AppUtils.castList(result.get("get_msg"), ChatMessage.class);

        if (messages == null || messages.isEmpty()) {
            LogUtils.logInfo("SelectRelayChatActivity","## insertChatInfo list null or size 0");
        } else {
            LogUtils.logInfo("SelectRelayChatActivity","## insertChatInfo list size : " + messages.size());
            for (ChatMessage message : messages) {
                // Every returned message gets flags 0 before it is inserted.
                message.setFlags(0);
            }
        }

        // Runs even when the list is null or empty; the log line prints only when a row id array
        // comes back.
        long[] resultRowId = DatabaseService.getInstance(this).insertChatInfos(messages);
        if (resultRowId != null) LogUtils.logInfo("SelectRelayChatActivity","## insertChatInfo result : " + resultRowId.length);

        if (messages != null && messages.size() > 0) {
            LogUtils.logInfo("SelectRelayChatActivity","## insertChatInfo ACTION_UPDATE_LAST_CHAT_IN_LIST");
            Intent intent2 = new Intent("norraren.app.futurepia.UPDATE_LAST_CHAT_IN_LIST");
            // Sent only when at least one message came back; the first message's getPriority value
            // is passed as chat_room_idx.
            intent2.putExtra("chat_room_idx", messages.get(0).getPriority());
            this.sendBroadcast(intent2);
        }
    }

    private void routeToRoom(int chatRoomIdx) {
        // With a relay, this activity finishes later in goGroupRoom, after the relay response
        // arrives, not here.
        if (relayIdx > -1) {
            sendRelay(chatRoomIdx);
        } else {
            // Shared text opens the room with the text attached and reports RESULT_OK; with no
            // text the picker just closes.
            if (sharedText != null && !sharedText.isEmpty()) {
                Intent intent = new Intent(this, GroupRoomActivity.class);
                intent.putExtra("chat_room_idx", chatRoomIdx);
                intent.putExtra(Intent.EXTRA_TEXT, sharedText);
                intent.putExtra("from_activity", GroupRoomActivity.OpenMode.select_relay_chat.name());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                setResult(RESULT_OK);
            }

            this.finish();
        }
    }

    private void sendRelay(int chatRoomIdx) {
        LogUtils.logInfo("SelectRelayChatActivity","## relay cRI : " + chatRoomIdx);
        loadingDialog.show();
        UserManager userManager = new UserManager();

        ContactCard relayHolder = new ContactCard();
        // ContactCard fields carry the relay values: name holds the user key, id the chat room
        // idx, address the message type and email the message body.
        relayHolder.setName(userManager.getKey(this));
        relayHolder.setId(chatRoomIdx);
        relayHolder.setAddress(relayType);
        relayHolder.setEmail(relayMessage);

        ChatManager chatManager = new ChatManager();
        // As in sendToPeople, the handler reads its result through this same manager instance.
        chatManager.requestRelay(relayHolder, buildRelayHandler(chatManager));
    }

    private void setupTabs() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows the people list; every other tab shows the chat room fragment
                // container.
                if (tab.getPosition() == 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    chatRoomContainer.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    chatRoomContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void attachFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Registering this activity as position listener is what routes room picks to
        // onPositionChanged.
        ChatRoomListFragment listView = ChatRoomListFragment.newInstance(ChatRoomListFragment.ListType.SHARE_CHAT, "");
        listView.setPositionListener(this);
        // Puts the list into recChatRoomContainer, the view the tabs show and hide.
        ft.replace(R.id.recChatRoomContainer, listView);
        ft.commit();
    }

    private void setupRecyclerView() {
        personAdapter = new ShareChatPeopleAdapter();
        personAdapter.setItems(people);
        personAdapter.setListener(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(personAdapter);
        recyclerView.setHasFixedSize(false);
        // No item animator, so rows appended by each handler appear without animation.
        recyclerView.setItemAnimator(null);
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_share_chat);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View customView = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams layoutParams = customView.getLayoutParams();
        // The custom toolbar layout is stretched to fill the action bar in both directions.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        customView.setLayoutParams(layoutParams);

        TextView title = toolbar.findViewById(R.id.title);
        View back = toolbar.findViewById(R.id.back);
        View confirm = toolbar.findViewById(R.id.confirm);

        title.setText(R.string.chat_share_title);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm does nothing while the target has no type, that is, before either list
                // reported a pick.
                if (selection == null) return;
                if (selection.getTargetType() == null) return;

                switch (selection.getTargetType()) {
                    case people:
                        // People picks first create a chat, and its handler then calls routeToRoom
                        // with the new room id.
                        sendToPeople(selection.getMembers());
                        break;
                    case chatroom:
                        // A picked room goes straight to routeToRoom, using the stored position as
                        // the room idx.
                        routeToRoom(selection.getTargetId());
                        break;
                }
            }
        });
    }
}
