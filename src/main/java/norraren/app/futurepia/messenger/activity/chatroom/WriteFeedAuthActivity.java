/*
 * Shows and saves who may write feeds in one chat room: only the owner, all members, or a chosen
 * list of members. onCreate reads the room index, asks the server for the current setting and
 * builds a radio list whose footer holds member chips, an add-member button and a save button. The
 * server's answer fills the feedAuth field, which then drives the radio selection and the chips.
 * Radio taps, the member picker result and chip deletions all change that same feedAuth object in
 * place. Save sends it back, sends a push command for the room and closes the screen.
 */
package norraren.app.futurepia.messenger.activity.chatroom;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.chatroom.adapter.RadioButtonListAdapter;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.handler.MqttPushService;
import norraren.app.futurepia.messenger.model2.Range;
import norraren.app.futurepia.messenger.chatroom2.ChatMessage;
import norraren.app.futurepia.messenger.chatroom2.MessageList;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.CountedIdList;
import norraren.app.futurepia.messenger.network.api.request.LabeledValue;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.receiver.BlockMemberReceiver;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.view.CustomFlowLayout;

public class WriteFeedAuthActivity extends AppCompatActivity {

    /**
     * Current setting: getKind() is the filter type and getMessages() holds the allowed members,
     * each keyed by getMessageId(). It stays null until loadFeedAuth's response arrives.
     */
    private MessageList feedAuth;
    /**
     * Footer added to the auth ListView in setupAuthList. It holds the member container, the
     * empty-state text, the add button and the save button.
     */
    private ViewGroup footerView;
    private int chatRoomIdx;
    private BlockMemberReceiver blockMemberReceiver;

    /**
     * Runs before a picker result replaces the member list, so chips and list entries from the
     * previous choice don't stay behind. It empties the current list object itself, not just the
     * field.
     */
    private void clearMembers() {
        CustomFlowLayout container = (CustomFlowLayout)footerView.findViewById(R.id.member_container);
        container.removeAllViews();
        ArrayList<ChatMessage> users = feedAuth.getMessages();
        users.clear();
    }

    /**
     * Called from a chip's delete icon with the user index stored in its tag. It removes every
     * chip tagged with that index, then the first list entry with a matching message id.
     */
    private void removeMember(int userIdx){
        CustomFlowLayout container = (CustomFlowLayout)footerView.findViewById(R.id.member_container);
        // Remove view
        int count = container.getChildCount();
        // Walks backwards so that removeViewAt(i) does not shift the children still to be checked.
        for (int i = count - 1; i >= 0; i--) {
            final View childView = container.getChildAt(i);
            ViewGroup vg = (ViewGroup)childView;
            // Each chip root's tag is the boxed Integer set in addMemberView, so the cast unboxes
            // it for an int comparison.
            if((int)vg.getTag() == userIdx){
                container.removeViewAt(i);
            }
        }
        // remove user
        ArrayList<ChatMessage> users = feedAuth.getMessages();
        ChatMessage user = null;
        for(ChatMessage u : users){
            if(u.getMessageId() == userIdx){
                user = u;
                break;
            }
        }

        // If no entry matched, user is still null and ArrayList.remove(null) leaves a list without
        // null elements unchanged.
        users.remove(user);
        LogUtils.logInfo("WriteFeedAuthActivity", "removeMember : users.size() = " + users.size());
        // Once the last member is gone, the "no member" text replaces the empty chip container.
        if(users.size() == 0){
            setEmptyMemberState(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1104 matches the startActivityForResult call made by the add-member
            // button.
            case 1104:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        clearMembers();
                        // 멤버 리스트 받기
                        ArrayList<ChatMessage> users = data.getParcelableArrayListExtra("chat_room_member_list");
                        // The picker's list replaces the old one wholesale. For example, if 3
                        // members were shown and the user picked 2, the 3 chips are cleared and 2
                        // new chips are built.
                        feedAuth.setMessages(users);
                        boolean isEmpty = users.size() == 0;
                        setEmptyMemberState(isEmpty);

                        for (ChatMessage u : users) {
                            addMemberView(u.getMessageId(), u.getRecipient());
                        }
                    }
                }
                break;
        }
    }


    /**
     * Builds one removable chip. Both the chip root and its delete icon are tagged with userIdx:
     * removeMember finds views by the root tag, and the click listener reads the icon's tag.
     */
    private void addMemberView(int userIdx, String userName) {
        CustomFlowLayout container = (CustomFlowLayout)footerView.findViewById(R.id.member_container);
        // The chip is inflated without a parent, so its layout params must be set by hand before
        // it is added to the flow layout.
        View view = LayoutInflater.from(this).inflate(R.layout.view_fp_my_hashtagtext, null);
        TextView tv = (TextView)view.findViewById(R.id.tv_myhashtagtext);
        ImageView iv = (ImageView)view.findViewById(R.id.iv_myhashtagdelbtn);
        
        ViewGroup.MarginLayoutParams lp = new CustomFlowLayout.FlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 7dp left and bottom margins, converted to pixels for this device, space the chips apart
        // horizontally and between rows.
        int m = AppUtils.dpToPx(this, 7.0F);
        int m2 = AppUtils.dpToPx(this, 7.0F);
        lp.leftMargin = m;
        lp.bottomMargin = m2;
        view.setLayoutParams(lp);
        tv.setText(userName);
        view.setLayoutParams(lp);
        view.setTag(userIdx);
        iv.setTag(userIdx);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeMember((int)view.getTag());
            }
        });
        container.addView(view);
    }

    /**
     * Shows exactly one of the two views: the "no member" text when empty is true, otherwise the
     * chip container.
     */
    private void setEmptyMemberState(boolean empty) {
        if(empty){
            footerView.findViewById(R.id.tv_no_member).setVisibility(View.VISIBLE);
            footerView.findViewById(R.id.member_container).setVisibility(View.GONE);
        }
        else{
            footerView.findViewById(R.id.tv_no_member).setVisibility(View.GONE);
            footerView.findViewById(R.id.member_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the member section and the add button together. It returns silently when the
     * footer has not been built yet.
     */
    private void setAddMemberVisible(boolean show) {
        if(footerView == null){
            LogUtils.logInfo("WriteFeedAuthActivity", "showUserList : footer view is null");
            return;
        }

        footerView.findViewById(R.id.fl_member_container).setVisibility(show ? View.VISIBLE : View.GONE);
        footerView.findViewById(R.id.btn_add_member).setVisibility(show ? View.VISIBLE : View.GONE);
}

    /**
     * Asynchronous. The request carries the room index and the stored user key. The response later
     * assigns feedAuth and applies it to the screen.
     */
    private void loadFeedAuth(int chatRoomIdx) {

        LabeledValue param = new LabeledValue(chatRoomIdx, new UserManager().getKey(this));

        ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.getWriteFeedAuthority(param, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmdParam = chatRoomManager.getRequest();
                    // handleResponse decides whether the reply counts as success. Only then is the
                    // result map read, and it is expected to hold a MessageList under
                    // "write_feed_auth".
                    if (cmdParam.handleResponse(
                            WriteFeedAuthActivity.this,
                            response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap map = cmdParam.getResult();
                        feedAuth = (MessageList)map.get("write_feed_auth");
                        applyFeedAuth(feedAuth);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "WriteFeedAuthActivity", e, "chatRoomUser");
                }
            }
        });
    }

    private void applyFeedAuth(MessageList feedAuth) {
        ListView itemList = (ListView)findViewById(R.id.lv_auth_list);
        // addFooterView in setupAuthList makes ListView wrap the adapter in a
        // HeaderViewListAdapter, so the radio adapter has to be unwrapped here.
        HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter)itemList.getAdapter();
        RadioButtonListAdapter adapter = (RadioButtonListAdapter)headerViewListAdapter.getWrappedAdapter();

        if(adapter == null){
            LogUtils.logInfo("WriteFeedAuthActivity", "adapter is null");
            return;
        }

        // The enum ordinal is used as the row position, so MemberFilter's order must match the
        // item order in setupAuthList (owner, all, specific). For example, selected_member at
        // ordinal 2 selects the third row.
        adapter.selectPosition(feedAuth.getKind().ordinal());

        setMemberList(feedAuth);
    }

    private ViewGroup createFooterView() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_write_feed_auth_footer, null);
        // 멤버 추가
        view.findViewById(R.id.btn_add_member).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The indexes already chosen are passed to the picker so it can show the current
                // selection.
                ArrayList<ChatMessage> users = feedAuth.getMessages();
                ArrayList<Integer> arrMemberIdx = new ArrayList<>(users.size());
                for(ChatMessage user : users){
                    arrMemberIdx.add(user.getMessageId());
                }

                // 멤버 선택 리스트 보이기
                Intent intent = new Intent(WriteFeedAuthActivity.this, SelectMemberListActivity.class);
                intent.putExtra("chat_room_idx", chatRoomIdx);
                intent.putIntegerArrayListExtra("chat_room_member_index_list", arrMemberIdx);
                intent.putExtra("member_select_type", SelectMemberListActivity.SelectType.write_feed_auth.name());

                startActivityForResult(intent, 1104);
            }
        });
        // 저장(확인) 버튼 
        view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 제한 멤버가 비어있으면 안내 메시지 보내고 리턴
                if(feedAuth.getKind() == FeedTypes.MemberFilter.selected_member
                        && (feedAuth.getMessages() == null || feedAuth.getMessages().isEmpty())){
                    AppUtils.showToast(WriteFeedAuthActivity.this,
                            getResources().getString(R.string.no_selected_member));
                }
                else{
                    saveFeedAuth(chatRoomIdx, feedAuth);
                }
            }
        });

        return (ViewGroup)view;
    }

    /**
     * Fills the chip area from the loaded setting. Chips are only built for selected_member. For
     * the other kinds, the member section is hidden and any stored members are left as they are.
     */
    private void setMemberList(MessageList feedAuth) {

        if(footerView == null){
            LogUtils.logInfo("WriteFeedAuthActivity", "setMember : footer view is null");
            return;
        }

        ArrayList<ChatMessage> users = feedAuth.getMessages();

        LogUtils.logInfo("WriteFeedAuthActivity", "setMember : " + users.size());

        boolean showMemberContainer = feedAuth.getKind() == FeedTypes.MemberFilter.selected_member;
        setAddMemberVisible(showMemberContainer);

        if(feedAuth.getKind() != FeedTypes.MemberFilter.selected_member){
            return;
        }

        if(users.size() > 0) {
            setEmptyMemberState(false);
            for (ChatMessage u : users) {
                addMemberView(u.getMessageId(), u.getRecipient());
            }
        } else {
            setEmptyMemberState(true);
        }

    }


    /**
     * A loading dialog blocks the screen until the reply arrives. The auth type is sent as the
     * enum constant's name.
     */
    private void saveFeedAuth(int chatRoomIdx, MessageList feedAuth) {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();

        CountedIdList param = new CountedIdList();
        param.setChatRoomIdx(chatRoomIdx);
        param.setAuthType(feedAuth.getKind().name());
        param.setUserId(new UserManager().getKey(getApplicationContext()));

        // The member index list is sent only for selected_member. For other kinds, members kept on
        // feedAuth are not sent.
        if(feedAuth.getKind() == FeedTypes.MemberFilter.selected_member) {
            ArrayList<Integer> members = new ArrayList<>();
            ArrayList<ChatMessage> users = feedAuth.getMessages();
            for(ChatMessage u : users ){
                members.add(u.getMessageId());
            }
            param.setMemberIdxList(members);
        }

        ChatRoomManager chatRoomManager = new ChatRoomManager();

        chatRoomManager.setWriteFeedAuthority(param, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before parsing, so the dialog closes whether the reply succeeds or
                // fails.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    CmdParam cmdParam = chatRoomManager.getRequest();
                    if (cmdParam.handleResponse(WriteFeedAuthActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // 서버 전송
                        MqttPushService.sendPushCommand(WriteFeedAuthActivity.this,
                                11, chatRoomIdx);

                        finish();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "WriteFeedAuthActivity", e, "chatRoomUser");
                }
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        // With only DISPLAY_SHOW_CUSTOM set, the standard title and home views give way to the
        // inflated custom layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.toolbar_layout_default);
        actionBar.setDisplayShowCustomEnabled(true);

        View view = actionBar.getCustomView();

        // The custom view is stretched to fill the toolbar in both directions.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

        TextView tvTitle = (TextView)toolbar.findViewById(R.id.title);
        tvTitle.setText(R.string.group_room_info_menu_write_auth);

        toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setupAuthList() {
        ListView lv = (ListView)findViewById(R.id.lv_auth_list);

        // The footer must exist before setAdapter and before onSelect or applyFeedAuth run,
        // because both reach into it.
        footerView = createFooterView();
        lv.addFooterView(footerView);
        setAddMemberVisible(false);

        // Row order fixes each row's position, which maps to MemberFilter ordinals in both
        // directions (see applyFeedAuth and onSelect).
        ArrayList<Range> items = new ArrayList<>();
        items.add(new Range(R.string.only_owner, R.string.only_owner_can_write));
        items.add(new Range(R.string.all_member, R.string.all_member_can_write));
        items.add(new Range(R.string.specific_member, R.string.specific_member_can_write));


        lv.setAdapter(new RadioButtonListAdapter(this, items, new RadioButtonListAdapter.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                ListView itemList = (ListView)findViewById(R.id.lv_auth_list);

                final HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter)itemList.getAdapter();
                final RadioButtonListAdapter radioButtonListAdapter = (RadioButtonListAdapter)headerViewListAdapter.getWrappedAdapter();
                LogUtils.logInfo("WriteFeedAuthActivity", "[PMJ] onSelectItem : " + position + ", count = " + radioButtonListAdapter.getCount());
                // Taps before the server reply arrives only move the radio button and change no
                // state.
                if (feedAuth == null) {
                    return;
                }
                // Only the last row (specific members) shows the member section. With 3 rows,
                // position 2 == 3 - 1.
                setAddMemberVisible(position == radioButtonListAdapter.getCount() - 1);
                feedAuth.setKind(FeedTypes.MemberFilter.fromOrdinal(position));
            }
        }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_feed_auth);

        setupToolbar();
        if(getIntent() != null) {
            // 0 is the default when the extra is missing. Any value of 0 or below falls through to
            // the error toast and finish().
            chatRoomIdx = getIntent().getIntExtra("chat_room_idx", 0);
            if (chatRoomIdx > 0) {
                try {
                    // The request is started before the list is built. This works because the
                    // reply arrives asynchronously, after setupAuthList has created the footer and
                    // adapter.
                    loadFeedAuth(chatRoomIdx);
                    setupAuthList();

                    // Listens for room member-block broadcasts. The receiver gets its activity
                    // reference in onResume.
                    blockMemberReceiver = new BlockMemberReceiver(chatRoomIdx);
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("norraren.app.futurepia.CHAT_ROOM_BLOCK_MEMBER");
                    registerReceiver(blockMemberReceiver, intentFilter);

                    // The success path returns here. Failures caught below, and a missing or
                    // invalid room index, all reach the error toast and finish().
                    return;
                } catch (IllegalArgumentException | NullPointerException e) {
                    LogUtils.logException("WriteFeedAuthActivity", e);
                }
            }
        }

        AppUtils.showToast(getApplicationContext(), getString(R.string.common_unknown_error));
        LogUtils.logDebug("WriteFeedAuthActivity", "room id error");
        finish();
    }

    @Override
    protected void onDestroy() {
        try{
            if(blockMemberReceiver!=null){
                // unregisterReceiver throws IllegalArgumentException if the receiver is not
                // registered, so that case is logged instead of crashing.
                unregisterReceiver(blockMemberReceiver);
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logException("WriteFeedAuthActivity", e);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(blockMemberReceiver!=null){
            // Sets the receiver's activity reference again on each resume; it is created only in
            // onCreate, so a failed setup leaves it null.
            blockMemberReceiver.setActivity(this);
        }
    }

}
