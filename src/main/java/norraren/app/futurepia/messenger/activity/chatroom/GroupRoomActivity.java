/*
 * Runs the screen for one group chat room, which has a feed tab and a chat tab, each in its own
 * container. onCreate reads the room index from the launching intent and draws a first version of
 * the screen from the local database copy, if there is one. It then asks the server for the room
 * info and, for joined rooms, the member list. Rooms the user has not joined are handed to the
 * preview screen. The fields chatRoomInfo and userAuthority are shared by the receiver, the
 * network callbacks and the click handlers, and each of them can replace those values. A broadcast
 * receiver reloads the room from the database, and a main-looper handler retries forwarding shared
 * text until the chat fragment is attached.
 */
package norraren.app.futurepia.messenger.activity.chatroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.chat.ChatRoomSettings;
import norraren.app.futurepia.messenger.chatroom2.ChatMessage;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.chatroom2.ReceiptNotificationSettings;
import norraren.app.futurepia.messenger.dto2.MessageRecord;
import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.feed3.FeedListFragment;
import norraren.app.futurepia.messenger.feed3.OnDialogResultListener;
import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.keyboard.ChatFragment;
import norraren.app.futurepia.messenger.feed4.GroupFeedFragment;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.ChatRoomInfoRequest;
import norraren.app.futurepia.messenger.network.api.request.NumberedNote;
import norraren.app.futurepia.messenger.network.api.request.RankedEntry;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.receiver.BlockMemberReceiver;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Also acts as the chat fragment's search listener (setSearching, clearSearch, setSearchNavigable,
 * setResultsVisible) and as the feed fragment's selection listener (onFeedPicked), so those
 * fragments drive the search bar and the approve icon through these callbacks.
 */
public class GroupRoomActivity extends AppCompatActivity implements ChatFragment.SearchListener, FeedListFragment.FeedSelectListener {
    /**
     * Static, so the values are shared by every instance and read through the static getters. The
     * update receiver filters broadcasts by this screen's own roomIndex.
     */
    private static int savedRoomIndex;
    /**
     * Written by loadBundleData from the intent and set back to this instance's roomIndex in
     * onResume. When several instances exist, it therefore holds the room of the instance that was
     * created or resumed most recently.
     */
    private static int chatRoomIndex;
    /**
     * A per-instance copy of the room index from the intent. Unlike the static field, no other
     * instance can overwrite it, which is why the update receiver and onActivityResult use it.
     */
    private int roomIndex;
    /**
     * Set to true only when the screen is opened in FCMM mode. It makes onBackPressed open
     * MainActivity instead of simply finishing.
     */
    boolean finishToMain = false;

    /**
     * Parsed by name from the "from_activity" extra with valueOf. The extra must match a constant
     * exactly, including case, or the mode falls back to normal.
     */
    public enum OpenMode {
        normal,
        FCMM,
        select_relay_chat,
    }

    private OpenMode openMode = OpenMode.normal;
    /**
     * Created in registerReceivers. Its room id is set from getMaxMembers once room details are
     * known, and onResume also calls its register method.
     */
    private BlockMemberReceiver chatRoomBlockReceiver;
    /**
     * Filled by the checkUserAuthority response, by onFeedPicked, or by the optional extra on the
     * update broadcast. Only isManager is read from it, to decide whether the new-approve icon is
     * managed.
     */
    private ReceiptNotificationSettings userAuthority;
    /**
     * Stays null until the database copy or the server response supplies it, which is why most
     * handlers check it first. Its getMaxMembers value is what the code passes wherever a
     * "chat_room_idx" or room id is expected.
     */
    private ChatRoomDetails chatRoomInfo;

    /**
     * Each ordinal equals the TabLayout position of its tab, and each name is the tag its fragment
     * is committed under. Both mappings are relied on by every lookup by position or tag.
     */
    public enum Tab {
        FEED,
        CHAT;

        /**
         * A linear scan over the constants. A position with no matching ordinal, such as -1 from
         * getSelectedTabPosition when nothing is selected, falls back to FEED. For example, 1
         * gives CHAT and 5 gives FEED.
         */
        public static Tab fromPosition(int position) {
            for (Tab tab : values()) {
                if (tab.ordinal() == position) {
                    return tab;
                }
            }
            return FEED;
        }
    }

    /**
     * Flipped by the search button and cleared by clearSearch. updateTabVisibility re-applies it
     * whenever the visible tab changes.
     */
    private boolean searchMode = false;

    /**
     * Created lazily by the first sendPendingChat call and shared by all later calls. onDestroy
     * drops its queued messages.
     */
    private Handler sendHandler;
    /**
     * Registered in registerReceivers and unregistered in onDestroy.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.logInfo("GroupRoomActivity", "onReceive : " + (action == null ? "action is null" : action));
            if (action == null) {
                return;
            }

            if (action.equals("norraren.app.futurepia.CHAT_ROOM_UPDATE_IN_DB")) {
                // The index defaults to 0 when the extra is missing. Broadcasts for other rooms
                // are ignored, and the check uses the instance field rather than the static index,
                // which another instance can change.
                int cRI = intent.getIntExtra("chat_room_idx", 0);
                if (roomIndex != cRI) return;
                // The new state is read back from the database rather than from the broadcast.
                // When no row is found, the current chatRoomInfo is kept unchanged.
                ChatRoomDetails tempChatRoomInfo = loadChatRoomFromDb(roomIndex);
                if (tempChatRoomInfo == null) {
                    LogUtils.logInfo("GroupRoomActivity", "## onReceive ACTION_CHAT_ROOM_UPDATE_IN_DB tempChatRoomInfo null");
                    return;
                }
                chatRoomInfo = tempChatRoomInfo;
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(Tab.FEED.name());
                if (fragment instanceof GroupFeedFragment) {
                    // The room's last-read index is passed to the feed fragment's refreshUI, so
                    // the feed is rebuilt from the updated value.
                    int useRefeed = chatRoomInfo.getLastReadIndex();
                    LogUtils.logInfo("GroupRoomActivity", "## ACTION_CHAT_ROOM_UPDATE_IN_DB useRefeed : " + useRefeed);
                    ((GroupFeedFragment) fragment).refreshUI(useRefeed);
                }
                // The authority extra is optional. When it is absent, the previous authority stays
                // in place.
                ReceiptNotificationSettings tempUserAuthority = intent.getParcelableExtra("chat_room_suer_authority");
                if (tempUserAuthority != null) {
                    userAuthority = tempUserAuthority;
                }
                // Runs after the authority update so that the approve icon inside updateTitle sees
                // the new manager state.
                updateTitle(chatRoomInfo);
            }
        }
    };

    /**
     * Reacts only to selection changes. Reselect and unselect are no-ops, so tapping the current
     * tab does nothing. The chat fragment is captured from setupFragments so the listener can act
     * on it without a tag lookup.
     */
    private void setupTabListener(final ChatFragment chatFragment) {
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final int position = tab.getPosition();
                LogUtils.logInfo("GroupRoomActivity", "## onTabSelected pos : " + position);
                Tab tabType = Tab.fromPosition(position);
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabType.name());
                // The newly selected tab's fragment restarts its load, but only once it is
                // attached; before that the call is skipped.
                if (fragment instanceof Refreshable && fragment.isAdded()) {
                    ((Refreshable) fragment).onLoadStart();
                }
                // Swaps container visibility first, so the search box state is brought in line
                // before the per-tab steps below.
                updateTabVisibility(tabType);
                switch (tabType) {
                    case FEED:
                        // Leaving the chat tab hides the keyboard and closes the emoticon panel if
                        // it is open, since clickAddEmoticon is what toggles that panel.
                        if (chatFragment != null) {
                            chatFragment.hideKeyboard();
                            if (chatFragment.isEmoticonShown())
                                chatFragment.clickAddEmoticon();
                            chatFragment.onFirstItemBound();
                        }
                        if (chatRoomInfo != null) {
                            // The write button is shown only for a joined room. With no room
                            // loaded yet, the method returns early and leaves the button as it
                            // was.
                            toggleWriteFab(chatRoomInfo.getSenderKind() == FeedTypes.JoinState.join);
                        } else {
                            return;
                        }
                        break;
                    case CHAT:
                        // The chat tab never shows the feed write button.
                        toggleWriteFab(false);
                        break;
                }
            }
        };
        // On API levels below 22 the listener is set with setOnTabSelectedListener, which replaces
        // any previously set listener. From 22 on it is added next to any existing listeners.
        if (Build.VERSION.SDK_INT < 22) {
            tabLayout.setOnTabSelectedListener(onTabSelectedListener);
        } else {
            tabLayout.addOnTabSelectedListener(onTabSelectedListener);
        }
    }

    /**
     * Picks the title by room type: the room name for group rooms, a fixed string for alone rooms,
     * and otherwise the names of the other members. Members are matched against the current user
     * by comparing the user idx string with String.valueOf(getMessageId()). The member count is
     * set for every type, and the approve icon is updated only for managers.
     */
    private void updateTitle(ChatRoomDetails chatRoomInfo) {
        if (chatRoomInfo == null) return;
        TextView title = (TextView) findViewById(R.id.title);
        TextView memberCount = (TextView) findViewById(R.id.group_member_count);
        String titleString = "";
        if (chatRoomInfo.getRoomType() == FeedTypes.ChatMode.group) {
            titleString = chatRoomInfo.getRoomName();
            title.setText(titleString);
        } else {
            if (chatRoomInfo.getRoomType() == FeedTypes.ChatMode.alone) {
                title.setText(R.string.mypage_myprofile_one_vs_one_chatting);
            } else {
                String deviceId = new UserManager().getUserIdx(this);
                StringBuilder sb = new StringBuilder();
                List<ChatMessage> sendStatuses = chatRoomInfo.getSendStatuses();

                // A room whose list is empty, or holds only the current user, shows the "no chat
                // members" text instead of an empty title.
                if (sendStatuses.isEmpty() || (sendStatuses.size() == 1 &&
                        deviceId.equals(String.valueOf(sendStatuses.get(0).getMessageId())))) {
                    title.setText(R.string.chat_room_no_chat_members);
                } else {
                    for (int i = 0; i < sendStatuses.size(); i++) {
                        ChatMessage user = sendStatuses.get(i);
                        if (!deviceId.equals(String.valueOf(user.getMessageId()))) {
                            sb.append(user.getRecipient());
                            // Adds a separator after every name except the last one that will be
                            // printed. For members [me, 7, 9], i=0 is skipped, i=1 appends 7's
                            // name plus ", " because the next entry is not me, and i=2 appends 9's
                            // name, giving "B, C". For [7, me], i=0 is size-2 and the next entry
                            // is me, so the result is just "B".
                            if (i < (sendStatuses.size() - 2) ||
                                    (i == sendStatuses.size() - 2 && !deviceId.equals(String.valueOf(sendStatuses.get(i + 1).getMessageId()))))
                                sb.append(", ");
                        }
                    }
                    titleString = sb.toString();
                    title.setText(titleString);
                }
            }
        }
        memberCount.setText(String.format(getString(R.string.group_member_count), chatRoomInfo.getMemberCount()));
        // Non-managers never have the icon touched here. For managers, the icon shows when the
        // field's getLastSeq is above 0. Every caller passes that same field, so the field and the
        // parameter agree.
        if (null != userAuthority && userAuthority.isManager()) {
            setNewApproveIconVisible(null != this.chatRoomInfo && this.chatRoomInfo.getLastSeq() > 0);
        }
    }

    /**
     * Builds both fragments from the room details and swaps them into their containers in a single
     * transaction, tagged with the Tab names that every later findFragmentByTag call uses. commit
     * only schedules the transaction, so the fragments are not attached at once. This is why the
     * isAdded checks and the retrying send handler exist.
     */
    private void setupFragments(final ChatRoomDetails chatRoomInfo) {
        GroupFeedFragment groupFeedFragment = GroupFeedFragment.newInstance(
                chatRoomInfo.getMaxMembers(),
                chatRoomInfo.getLastReadIndex(),
                chatRoomInfo.getSenderKind().name());
        groupFeedFragment.setFeedCallback(new GroupFeedFragment.FeedCallback() {
        });
        ChatFragment chatFragment = ChatFragment.newInstance(chatRoomInfo.getMaxMembers());
        chatFragment.setChatListener(new ChatFragment.ChatListener() {
        });
        // Search events from the chat fragment come back to this activity, which owns the search
        // bar.
        chatFragment.setSearchListener(this);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.fl_feed_container, groupFeedFragment, Tab.FEED.name());
        t.replace(R.id.fl_chat_container, chatFragment, Tab.CHAT.name());
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        t.commit();
        // The tab listener is wired after the commit and holds this exact chat fragment instance.
        setupTabListener(chatFragment);
    }

    /**
     * The inactive container is made INVISIBLE, not GONE, so both fragments stay in place while
     * only one shows. The search button exists only on the chat tab, and the search box is then
     * re-applied for the tab with the current searchMode.
     */
    private void updateTabVisibility(Tab tab) {
        if (tab == Tab.FEED) {
            findViewById(R.id.fl_feed_container).setVisibility(View.VISIBLE);
            findViewById(R.id.fl_chat_container).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_search).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.fl_feed_container).setVisibility(View.INVISIBLE);
            findViewById(R.id.fl_chat_container).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_search).setVisibility(View.VISIBLE);
        }
        updateSearchBox(tab, searchMode);
    }

    /**
     * Uses the button's own show and hide methods rather than setVisibility.
     */
    private void toggleWriteFab(boolean writeVisible) {
        FloatingActionButton btnWriteFeed = (FloatingActionButton) findViewById(R.id.btn_Write_feed);
        if (writeVisible) {
            btnWriteFeed.show();
        } else {
            btnWriteFeed.hide();
        }
    }

    /**
     * Does nothing if the search field is not in the layout. If the input service is unavailable,
     * the field still gets focus but no keyboard appears.
     */
    private void showSearchKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        EditText searchView = ((EditText) findViewById(R.id.search));
        if (searchView != null) {
            searchView.requestFocus();
            if (imm != null) {
                imm.showSoftInput(searchView, 0);
            }
        }
    }

    // new approve icon show/hide
    private void setNewApproveIconVisible(boolean visible) {
        findViewById(R.id.iv_new_approve).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The feed tab always hides the search box, whatever the mode. On the chat tab, search mode
     * shows the box, starts with only the close button, and disables the chat input. Leaving
     * search mode hides the box, re-enables and focuses the chat input, and turns off the
     * fragment's search mode.
     */
    private void updateSearchBox(final Tab index, boolean isSearchMode) {
        LogUtils.logInfo("GroupRoomActivity", "## showSearch index : " + index + ", isSearchMode : " + isSearchMode);
        if (index == Tab.FEED) {
            findViewById(R.id.search_box).setVisibility(View.GONE);
            return;
        }
        if (isSearchMode) {
            findViewById(R.id.search_box).setVisibility(View.VISIBLE);
            updateSearchNavigation(false);

            Fragment fragment = getSupportFragmentManager().findFragmentByTag(Tab.CHAT.name());
            if (fragment instanceof ChatFragment)
                ((ChatFragment) fragment).enableInputLayout(false);

            // Focusing the field and raising the keyboard are posted 100 ms later on the current
            // thread's looper instead of running immediately.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((EditText) findViewById(R.id.search)).requestFocus();
                    showSearchKeyboard();
                }
            }, 100);
        } else {
            findViewById(R.id.search_box).setVisibility(View.GONE);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(Tab.CHAT.name());
            if (fragment instanceof ChatFragment) {
                ((ChatFragment) fragment).enableInputLayout(true);
                ((ChatFragment) fragment).focusInput();
                ((ChatFragment) fragment).setSearchMode(false);
            }
        }
    }

    /**
     * With results, the up and down arrows replace the close button. Without results, only the
     * close button shows.
     */
    private void updateSearchNavigation(boolean hasResults) {
        if (hasResults) {
            findViewById(R.id.search_close).setVisibility(View.GONE);
            findViewById(R.id.search_up).setVisibility(View.VISIBLE);
            findViewById(R.id.search_down).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.search_close).setVisibility(View.VISIBLE);
            findViewById(R.id.search_up).setVisibility(View.GONE);
            findViewById(R.id.search_down).setVisibility(View.GONE);
        }
    }

    public static int getSavedRoomIndex() {
        return savedRoomIndex;
    }

    public static int getChatRoomIndex() {
        return chatRoomIndex;
    }

    /**
     * Requests page 1 of the member list, with the limit set to the room's member count, or 10
     * when the count is negative. For example, a count of -1 gives a limit of 10 and a count of 25
     * gives 25.
     */
    private void loadChatRoomUsers(final ChatRoomDetails roomDetails, boolean needToRefreshChat) {
        final RankedEntry requestParam = new RankedEntry();
        UserManager userManager = new UserManager();
        requestParam.setUserId(userManager.getKey(getApplicationContext()));
        requestParam.setChatRoomIdx(roomDetails.getMaxMembers());
        requestParam.setPage(1);
        requestParam.setLimit(roomDetails.getMemberCount() < 0 ? 10 : roomDetails.getMemberCount());
        requestParam.setKeyword("");
        requestParam.setSortOrder("");

        final ChatRoomManager manager = new ChatRoomManager();
        manager.getChatRoomUserList(requestParam, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmdParam = manager.getRequest();
                    boolean isSuccess = cmdParam.handleResponse(GroupRoomActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (isSuccess) {
                        // An unchecked cast of the result entry. Any exception in this block is
                        // caught below and logged, and the screen is left as it was.
                        ArrayList<ChatMessage> users = (ArrayList<ChatMessage>) cmdParam.getResult().get("chat_room_user_list");
                        roomDetails.setSendStatuses(users);
                        // No earlier copy means the database had nothing at onCreate, so this
                        // response does the full first setup: block receiver, persistence for
                        // joined rooms, title, fragments, initial tab, and any pending forwarded
                        // text.
                        if (chatRoomInfo == null) {
                            chatRoomInfo = roomDetails;
                            chatRoomBlockReceiver.setRoomId(chatRoomInfo.getMaxMembers());
                            if (chatRoomInfo.getSenderKind() == FeedTypes.JoinState.join) {
                                saveChatRoomToDb(chatRoomInfo);
                            }
                            updateTitle(chatRoomInfo);
                            setupFragments(chatRoomInfo);
                            selectInitialTab(chatRoomInfo);
                            if (null != chatRoomBlockReceiver) {
                                chatRoomBlockReceiver.setRoomId(chatRoomInfo.getMaxMembers());
                            }
                            // The forwarded text is queued only here, after the fragments exist in
                            // this path. onCreate queues it itself when the database copy was
                            // present.
                            if (openMode == OpenMode.select_relay_chat) {
                                sendPendingChat();
                            }
                        } else if (!chatRoomInfo.isEqualToDetails(roomDetails)) {
                            chatRoomInfo = roomDetails;
                            updateTitle(chatRoomInfo);
                            if (chatRoomInfo.getSenderKind() == FeedTypes.JoinState.join) {
                                saveChatRoomToDb(chatRoomInfo);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "GroupRoomActivity", e, "chatRoomUser");
                }
                // Sits outside the try, so the requested refresh happens after success, after an
                // unsuccessful response, and after an exception alike.
                if (needToRefreshChat) {
                    refreshChatFragment();
                }
            }
        });
    }

    /**
     * Asks the server for the user's rights in the given room. The parameter shadows the static
     * field of the same name. On success the authority is stored, and managers get the approve
     * icon updated from the current room's getLastSeq.
     */
    private void checkUserAuthority(int chatRoomIndex) {
        NumberedNote requestParam = new NumberedNote(chatRoomIndex, new UserManager().getKey(this));

        final ChatRoomManager manager = new ChatRoomManager();
        manager.checkUserAuthority(requestParam, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmdParam = manager.getRequest();
                    boolean isSuccess = cmdParam.handleResponse(GroupRoomActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (isSuccess) {
                        userAuthority = (ReceiptNotificationSettings) cmdParam.getResult().get("user_authority");
                        if (userAuthority.isManager()) {
                            setNewApproveIconVisible(null != chatRoomInfo && chatRoomInfo.getLastSeq() > 0);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "GroupRoomActivity", e, "getCheckUserAuthority");
                }
            }
        });
    }

    /**
     * Fetches the room info. A room the user has not joined opens the preview screen and finishes
     * this one; a joined room goes on to loadChatRoomUsers, which carries the refresh flag. Only
     * an exception triggers the refresh here; an unsuccessful response without one does not.
     */
    private void loadGroupInfo(final int groupIndex, final boolean refresh) {
        LogUtils.logInfo("GroupRoomActivity", "## getGroupInfo gI : " + groupIndex + ", nR : " + refresh);
        UserManager userManager = new UserManager();

        ChatRoomInfoRequest requestParam = new ChatRoomInfoRequest();
        requestParam.setUserId(userManager.getKey(getApplicationContext()));
        requestParam.setRoomIdx(groupIndex);

        final ChatRoomManager manager = new ChatRoomManager();
        manager.getChatRoomInfo(requestParam, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmdParam = manager.getRequest();
                    boolean isSuccess = cmdParam.handleResponse(GroupRoomActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (isSuccess) {
                        ChatRoomDetails roomDetails = (ChatRoomDetails) cmdParam.getResult().get("chat_room_info");
                        if (null != roomDetails) {
                            if (roomDetails.getSenderKind() != FeedTypes.JoinState.join) {
                                openPreview(roomDetails.getMaxMembers());
                            } else {
                                loadChatRoomUsers(roomDetails, refresh);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "GroupRoomActivity", e, "ChatRoomInfo");
                    if (refresh) {
                        refreshChatFragment();
                    }
                }
            }
        });
    }

    /**
     * SINGLE_TOP reuses a preview instance already on top. This screen finishes either way.
     */
    private void openPreview(int chatRoomIndex) {
        Intent intent = new Intent(GroupRoomActivity.this, GroupRoomPreviewActivity.class);
        intent.putExtra("chat_room_idx", chatRoomIndex);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The icon's current visibility is read straight from the view and forwarded to the settings
     * screen.
     */
    private boolean isNewApproveIconVisible() {
        return findViewById(R.id.iv_new_approve).getVisibility() == View.VISIBLE;
    }

    /**
     * CLEAR_TOP removes screens above an existing MainActivity, and the "FCMM" extra tells
     * MainActivity where the user came from.
     */
    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from_activity", "FCMM");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Restarts loading in the fragment of the currently selected tab, which may be the feed or the
     * chat. Nothing happens if that fragment is not Refreshable or not yet attached.
     */
    private void refreshChatFragment() {
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            Tab tab = Tab.fromPosition(tabLayout.getSelectedTabPosition());
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tab.name());
            if (null != fragment && fragment instanceof Refreshable && fragment.isAdded()) {
                ((Refreshable) fragment).onLoadStart();
            }
        }
    }

    /**
     * Forwards the intent's EXTRA_TEXT into the chat, doing nothing if it is null or empty.
     * Message 501 carries the text and is retried every 500 ms until the chat fragment is
     * attached. For example, if the fragment attaches at 1.2 s, tries run at 0.5 s and 1.0 s, and
     * the send happens at 1.5 s.
     */
    private void sendPendingChat() {
        if (getIntent() == null) {
            LogUtils.logDebug("GroupRoomActivity", "sendChat is failed , intent is null");
            return;
        }

        String forwardChatText = getIntent().getStringExtra(Intent.EXTRA_TEXT);

        if (forwardChatText == null || forwardChatText.isEmpty()) {
            LogUtils.logDebug("GroupRoomActivity", "sendChat is failed , data is empty");
            return;
        }

        if (sendHandler == null) {
            // Bound to the main looper, so handleMessage can touch fragments and views. It is
            // built once and reused by later calls.
            sendHandler = new Handler(this.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 501:
                            Fragment fragment = getSupportFragmentManager().findFragmentByTag(Tab.CHAT.name());
                            if (fragment != null && fragment.isAdded()) {
                                // A message with no text is dropped without retrying.
                                if (fragment instanceof ChatFragment && msg.obj != null) {
                                    ChatRoomSettings settings = new ChatRoomSettings();
                                    // The settings are filled from the room as written:
                                    // getMaxMembers goes to setMemberCount, the room type's
                                    // ordinal to setMaxMembers, "text" to setRoomImage, and the
                                    // forwarded text to setRoomName.
                                    settings.setMemberCount(chatRoomInfo.getMaxMembers());
                                    settings.setMaxMembers(chatRoomInfo.getRoomType().ordinal());
                                    settings.setRoomImage("text");
                                    settings.setRoomName((String) msg.obj);
                                    ((ChatFragment) fragment).sendMessage(settings);
                                }
                            } else { // wait data load
                                // Re-posts a fresh 501 message with the same text. The chain
                                // continues until the fragment attaches or onDestroy clears the
                                // queue.
                                sendMessageDelayed(sendHandler.obtainMessage(501, msg.obj), 500);
                            }
                            break;
                    }
                }
            };
        }
        Message msg = sendHandler.obtainMessage(501, forwardChatText);
        sendHandler.sendMessageDelayed(msg, 500);
    }

    public static void setSavedRoomIndex(int chatIdx) {
        savedRoomIndex = chatIdx;
    }

    /**
     * Both receivers are registered as not exported, so broadcasts from other apps do not reach
     * them. The block receiver gets its room id now only if the room is already known; otherwise
     * loadChatRoomUsers sets it later.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("norraren.app.futurepia.CHAT_ROOM_UPDATE_IN_DB");
        ContextCompat.registerReceiver(this, updateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        chatRoomBlockReceiver = new BlockMemberReceiver();
        if (chatRoomInfo != null)
            chatRoomBlockReceiver.setRoomId(chatRoomInfo.getMaxMembers());
        IntentFilter blockFilter = new IntentFilter();
        blockFilter.addAction("norraren.app.futurepia.CHAT_ROOM_BLOCK_MEMBER");
        ContextCompat.registerReceiver(this, chatRoomBlockReceiver, blockFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void setupClickListeners() {
        findViewById(R.id.option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until room details are loaded. Request code 1103 is the one
                // onActivityResult handles.
                if (null == chatRoomInfo) {
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), ChatRoomSettingActivity.class);

                intent.putExtra("chat_room_idx", chatRoomInfo.getMaxMembers());
                intent.putExtra("show_new_approve_icon", isNewApproveIconVisible());
                startActivityForResult(intent, 1103);
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen with RESULT_OK, which is the same result as a plain back
                // press.
                setResult(RESULT_OK);
                finish();
            }
        });

        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles search only while the chat container is showing.
                if (findViewById(R.id.fl_chat_container).getVisibility() == View.VISIBLE) {
                    searchMode = !searchMode;
                    updateSearchBox(Tab.CHAT, searchMode);
                }
            }
        });

        ((EditText) findViewById(R.id.search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed, and it returns true even when no
                // chat fragment is found.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(Tab.CHAT.name());
                    if (fragment != null && fragment instanceof ChatFragment) {
                        ((ChatFragment) fragment).searchChat(v.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.search_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(Tab.CHAT.name());
                if (fragment instanceof ChatFragment) {
                    ((ChatFragment) fragment).searchUp();
                }
            }
        });

        findViewById(R.id.search_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(Tab.CHAT.name());
                if (fragment instanceof ChatFragment) {
                    ((ChatFragment) fragment).searchDown();
                }
            }
        });

        findViewById(R.id.search_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the query text; search mode and the box stay as they are.
                EditText editText = (EditText) findViewById(R.id.search);
                if (editText != null) {
                    editText.setText("");
                }
            }
        });

        // Debounced. The guards run in order: tab layout present, room loaded, feed tab selected,
        // permission, then feed fragment present. Each failed guard logs a message or shows a
        // toast and stops.
        findViewById(R.id.btn_Write_feed).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                TabLayout tabLayout = findViewById(R.id.tab_layout);
                if (null == tabLayout) {
                    LogUtils.logInfo("GroupRoomActivity", "## onSingleClick tabLayout null");
                    return;
                }
                if (null == chatRoomInfo) {
                    LogUtils.logInfo("GroupRoomActivity", "## onSingleClick chatRoomInfo null");
                    return;
                }
                if (null != tabLayout && tabLayout.getSelectedTabPosition() != Tab.FEED.ordinal()) {
                    LogUtils.logDebug("GroupRoomActivity", "displaying isn't feed");
                    return;
                }
                // Writing continues only when isHidden() returns true; false shows the
                // no-permission toast.
                if (null != chatRoomInfo && !chatRoomInfo.isHidden()) { // can't write
                    AppUtils.showToast(getApplicationContext(), getString(R.string.chat_room_user_no_permission_to_write));
                    return;
                }

                FragmentManager ftManager = getSupportFragmentManager();
                if (ftManager == null) {
                    LogUtils.logInfo("GroupRoomActivity", "## onSingleClick ftManager null");
                    return;
                }
                Fragment fragment = ftManager.findFragmentByTag(Tab.FEED.name());
                if (null != fragment) {
                    if (fragment instanceof OnDialogResultListener) {
                        // Hands the write request to the feed fragment with the DAILY and WRITE
                        // types and the room index. A NumberFormatException from it is printed and
                        // then ignored.
                        try {
                            ((OnDialogResultListener) fragment).onResult(FeedTypes.RewardType.DAILY, FeedTypes.EditMode.WRITE, chatRoomInfo.getMaxMembers());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        LogUtils.logDebug("GroupRoomActivity", "don't have feed fragment");
                    }
                } else {
                    LogUtils.logInfo("GroupRoomActivity", "## onSingleClick fragment null");
                }
            }
        });
    }

    /**
     * Rooms in chat mode open on the chat tab with the write button hidden; all other modes open
     * on the feed. If the tab is missing, the method returns without touching the button. select()
     * on a tab that is already selected reports a reselect, which the listener ignores, so the
     * visibility is applied explicitly here.
     */
    private void selectInitialTab(final ChatRoomDetails chatRoomInfo) {
        final TabLayout tabLayout = findViewById(R.id.tab_layout);
        boolean isWriteActive;
        if (chatRoomInfo.getRoomMode() == FeedTypes.ContentKind.chat) {
            TabLayout.Tab selectTab = tabLayout.getTabAt(Tab.CHAT.ordinal());
            if (null == selectTab) {
                return;
            }
            selectTab.select();
            updateTabVisibility(Tab.CHAT);
            isWriteActive = false;
        } else {
            TabLayout.Tab selectTab = tabLayout.getTabAt(Tab.FEED.ordinal());
            if (null == selectTab) {
                return;
            }
            selectTab.select();
            updateTabVisibility(Tab.FEED);
            isWriteActive = true;
        }
        toggleWriteFab(isWriteActive);
    }

    @Override
    public void setSearching(boolean flag) {
        // Enables the up arrow; setSearchNavigable enables the down arrow.
        findViewById(R.id.search_up).setEnabled(flag);
    }

    @Override
    public void clearSearch() {
        // Search mode is reset even when the chat tab is hidden, and the box is hidden only while
        // the chat container is visible.
        searchMode = false;
        if (findViewById(R.id.fl_chat_container).getVisibility() == View.VISIBLE) {
            updateSearchBox(Tab.CHAT, false);
        }
    }

    @Override
    public void onFeedPicked(ReceiptNotificationSettings userAuthority) {
        // Adopts the authority reported by the feed fragment. For non-managers the icon is left as
        // it was rather than hidden.
        this.userAuthority = userAuthority;
        if (userAuthority.isManager()) {
            setNewApproveIconVisible(null != chatRoomInfo && chatRoomInfo.getLastSeq() > 0);
        }
    }

    @Override
    public void setSearchNavigable(boolean flag) {
        findViewById(R.id.search_down).setEnabled(flag);
    }

    @Override
    public void setResultsVisible(boolean flag) {
        updateSearchNavigation(flag);
    }

    /**
     * Closes the screen with a toast if there is no intent or the index is 0 or negative. A
     * missing "from_activity" makes valueOf throw NullPointerException, and an unknown name makes
     * it throw IllegalArgumentException; both fall back to normal.
     */
    public void loadBundleData() {
        Intent intent = getIntent();
        if (intent == null) {
            AppUtils.showToast(getApplicationContext(), getString(R.string.common_unknown_error));
            LogUtils.logInfo("GroupRoomActivity", "room id error");
            finish();
            return;
        }

        chatRoomIndex = intent.getIntExtra("chat_room_idx", 0);
        roomIndex = chatRoomIndex;
        if (chatRoomIndex > 0) {
            try {
                String fromActivityStr = intent.getStringExtra("from_activity");
                openMode = OpenMode.valueOf(fromActivityStr);
            } catch (IllegalArgumentException iae) {
                openMode = OpenMode.normal;
            } catch (NullPointerException npe) {
                openMode = OpenMode.normal;
            }
        } else {
            AppUtils.showToast(getApplicationContext(), getString(R.string.common_unknown_error));
            LogUtils.logInfo("GroupRoomActivity", "## getBundleData gCRI invalid");
            finish();
            return;
        }
    }

    /**
     * Returns -1 when the tab layout is absent, which Tab.fromPosition maps to FEED.
     */
    public int getSelectedTabPosition() {
        int position = -1;
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        if (null != tabLayout) {
            position = tabLayout.getSelectedTabPosition();
        }
        return position;
    }

    /**
     * Builds room details from the stored room row and attaches the stored member rows, converted
     * to ChatMessage entries. It returns null when the room has no row, and the callers then keep
     * or wait for other state.
     */
    public ChatRoomDetails loadChatRoomFromDb(int chatRoomId) {

        DatabaseService dbService = DatabaseService.getInstance(this);
        RoomInfo contact = dbService.getContact(chatRoomId);
        if (contact == null) {
            LogUtils.logInfo("GroupRoomActivity", "## getFromDB chatRoom null cRI : " + chatRoomId);
            return null;
        } else {
            LogUtils.logInfo("GroupRoomActivity", "[PMJ] getFromDB  chatRoom idx = " + contact.getRoomCode() + ", getJoinStatus = " + contact.getStatus() + ", useRefeed : " + contact.getScore());
        }

        ChatRoomDetails roomDetails = new ChatRoomDetails(contact);
        // Member rows are looked up by the getMaxMembers value of the details just built.
        List<MessageRecord> reactions = dbService.getReactions(roomDetails.getMaxMembers());
        ArrayList<ChatMessage> users = new ArrayList<>(reactions.size());
        for (MessageRecord reaction : reactions)
            users.add(new ChatMessage(reaction));
        roomDetails.setSendStatuses(users);
        LogUtils.logInfo("GroupRoomActivity", "getFromDB  chatRoom idx = " + contact.getRoomCode() + ", users.size = " + reactions.size());
        return roomDetails;
    }

    /**
     * Handles only request 1103. Result 2101 closes this screen with RESULT_OK. Result 2102
     * refetches the room from the server with a chat refresh and rechecks authority. Result 2104
     * rechecks authority, reloads from the database, retitles, and restarts loading in every
     * attached Refreshable fragment. Any other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1103:
                if (resultCode == 2101) {
                    setResult(RESULT_OK);
                    finish();
                } else if (resultCode == 2102) {
                    loadGroupInfo(roomIndex, true);
                    checkUserAuthority(roomIndex);
                } else if (resultCode == 2104) {
                    checkUserAuthority(roomIndex);
                    ChatRoomDetails tempChatRoomInfo = loadChatRoomFromDb(roomIndex);
                    if (tempChatRoomInfo == null) {
                        LogUtils.logInfo("GroupRoomActivity", "## onActivityResult RESULT_UPDATE_CHAT_ROOM_DETAILS_UI tempChatRoomInfo");
                        return;
                    }
                    chatRoomInfo = tempChatRoomInfo;
                    updateTitle(chatRoomInfo);
                    List<Fragment> list = getSupportFragmentManager().getFragments();
                    if (null != list) {
                        for (Fragment f : list) {
                            if (null != f && f instanceof Refreshable && f.isAdded()) {
                                ((Refreshable) f).onLoadStart();
                            }
                        }
                    }
                }
        }
    }

    /**
     * Each press undoes one layer, in this order: return to main in FCMM mode, then close the
     * emoticon panel, then close the option menu, then leave reply mode. Only when none apply does
     * the screen finish with RESULT_OK. Because FCMM is checked first, in that mode an open panel
     * does not stop the jump to main.
     */
    @Override
    public void onBackPressed() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = null;
        if (null != fragmentManager) {
            fragment = fragmentManager.findFragmentById(R.id.fl_chat_container);
        }

        if (finishToMain) {
            goToMain();
            return;
        }

        if (null != fragment) {
            ChatFragment chatFragment = (ChatFragment) fragment;
            if (chatFragment.isEmoticonShown()) {
                chatFragment.clickAddEmoticon();
                return;
            }
        }

        if (null != fragment) {
            ChatFragment chatFragment = (ChatFragment) fragment;
            if (chatFragment.isOptionMenuShown()) {
                chatFragment.clickAddContent();
                return;
            }
        }

        if (null != fragment) {
            ChatFragment chatFragment = (ChatFragment) fragment;
            if (chatFragment.isReplyMode()) {
                chatFragment.resetInputMode();
                return;
            }
        }

        setResult(RESULT_OK);
        finish();
    }

    /**
     * The order matters. The layout must exist before loadBundleData can supply the index, and the
     * database copy paints the screen before the network answers. A room not joined goes to
     * preview and returns early, skipping the fetch, listeners and receivers. FCMM mode then
     * forces the chat tab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.logInfo("GroupRoomActivity", "## onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_room);

        loadBundleData();

        chatRoomInfo = loadChatRoomFromDb(chatRoomIndex);
        if (null != chatRoomInfo) {
            updateTitle(chatRoomInfo);
            setupFragments(chatRoomInfo);
            selectInitialTab(chatRoomInfo);
            // This early return leaves the receivers unregistered, and onDestroy's catch of
            // IllegalArgumentException absorbs the failed unregister.
            if (chatRoomInfo.getSenderKind() != FeedTypes.JoinState.join) {
                openPreview(chatRoomInfo.getMaxMembers());
                return;
            }

            if (openMode == OpenMode.select_relay_chat) {
                sendPendingChat();
            }
        }
        // Always fetched, even with a database copy, so loadChatRoomUsers can compare the two and
        // persist any change. No refresh is requested on the first load.
        loadGroupInfo(chatRoomIndex, false);

        setupClickListeners();
        registerReceivers();
        if (openMode == OpenMode.FCMM) {
            finishToMain = true;
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            TabLayout.Tab tab = tabLayout.getTabAt(Tab.CHAT.ordinal());
            if (tab != null) {
                tab.select();
                updateTabVisibility(Tab.CHAT);
            }
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.logInfo("GroupRoomActivity", "## onDestroy fromActivity : " + openMode);
        super.onDestroy();

        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which is logged instead of crashing.
        try {
            if (null != chatRoomBlockReceiver) {
                unregisterReceiver(chatRoomBlockReceiver);
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logException("GroupRoomActivity", e);
        }

        // Removes any queued 501 retries, so no forward is attempted after the screen is gone.
        if (sendHandler != null)
            sendHandler.removeCallbacksAndMessages(null);

        try {
            if (null != updateReceiver) {
                unregisterReceiver(updateReceiver);
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logException("GroupRoomActivity", e);
        }
    }

    @Override
    protected void onPause() {
        LogUtils.logInfo("GroupRoomActivity", "## onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtils.logInfo("GroupRoomActivity", "## onResume");
        super.onResume();
        // Points the shared static index back at this screen's room, in case another instance
        // changed it while this one was in the background.
        chatRoomIndex = roomIndex;
        if (null != chatRoomBlockReceiver) {
            chatRoomBlockReceiver.register(this);
        }
    }

    /**
     * Does nothing for null. Otherwise it stores the room row and, if there are any, the member
     * rows keyed by the room index. It turns on the group subscription, broadcasts the MQTT topic
     * registration for the room, and asks an existing chat fragment to reload. An empty member
     * list still triggers the subscription, the broadcast and the reload.
     */
    public void saveChatRoomToDb(final ChatRoomDetails chatRoomDetails) {
        if (chatRoomDetails == null)
            return;

        DatabaseService dbService = DatabaseService.getInstance(this);

        RoomInfo contact = new RoomInfo(chatRoomDetails);
        dbService.insertContact(contact);

        ArrayList<ChatMessage> chatMessages = chatRoomDetails.getSendStatuses();
        if (chatMessages != null && !chatMessages.isEmpty()) {
            ArrayList<MessageRecord> receiptNotifications = new ArrayList<>();
            for (ChatMessage chatMessage : chatMessages)
                receiptNotifications.add(new MessageRecord(chatMessage, chatRoomDetails.getMaxMembers()));
            dbService.insertReactions(receiptNotifications);
        }

        AppUtils.updateGroupSubscription(getApplicationContext(), chatRoomDetails.getMaxMembers(), true);

        Intent intent = new Intent("norraren.app.futurepia.mqtt.topic.register");
        intent.putExtra("MQTT_TOPIC", chatRoomDetails.getMaxMembers());
        sendBroadcast(intent);

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(Tab.CHAT.name());
        if (fragment instanceof ChatFragment) {
            ((ChatFragment) fragment).reloadChatRoom();
        }
    }
}
