/*
 * Shows the group chat rooms a user manages and routes taps to the right screen. Creating the view
 * builds the list and immediately requests the room list from the server. The response handler
 * fills the adapter and reports the summed member count to the hosting activity through the
 * LongCallback obtained in onAttach. A room tap looks up the locally stored join state to choose
 * between the room and its preview. A member-list tap opens a screen whose OK result triggers a
 * fresh reload via refresh2.
 */
package norraren.app.futurepia.messenger.feed3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivity;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomMemberListActivity;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomPreviewActivity;
import norraren.app.futurepia.messenger.chatroom.adapter.GroupRoomListAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.GetManagerChatRoomListParams;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.listener.LongCallback;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class GroupRoomListFragment extends Fragment implements Refreshable{
    private Context context = null;
    private UserManager accountStore = null;
    private RecyclerView recyclerView = null;
    private GroupRoomListAdapter adapter = null;
    /**
     * Set from the "useridx" argument in onCreate; it stays -1 when no arguments were supplied,
     * and that value is still sent with the room list request.
     */
    private int userIdx = -1;
    private LinearLayoutManager layoutManager = null;
    private AlertDialog alertDialog;
    /**
     * The hosting activity, cast in onAttach; left null if the host does not implement
     * LongCallback, and cleared again in onDestroy.
     */
    private LongCallback listener = null;

    /**
     * Maps the room's status string from the local database to a JoinState ordinal. A room missing
     * from the database, or one whose status matches none of guest, join or wait, falls back to
     * wait, so the result is always one of those three ordinals.
     */
    private int getRoomStatus(int roomIdx){
        int status = FeedTypes.JoinState.wait.ordinal();

        DatabaseService dbService = DatabaseService.getInstance(context);
        RoomInfo ri = dbService.getContact(roomIdx);
        if(ri == null){
            return status;
        }

        if(FeedTypes.JoinState.guest.toString().equals(ri.getStatus())){
            status = FeedTypes.JoinState.guest.ordinal();
        } else if(FeedTypes.JoinState.join.toString().equals(ri.getStatus())){
            status = FeedTypes.JoinState.join.ordinal();
        } else if(FeedTypes.JoinState.wait.toString().equals(ri.getStatus())){
            status = FeedTypes.JoinState.wait.ordinal();
        }
        return status;
    }


    private void requestManagerChatRoomList(){
        LogUtils.logInfo("GroupRoomListFragment","getManagerChatRoomList");
        GetManagerChatRoomListParams param = new GetManagerChatRoomListParams();
        // The request is keyed by the stored account key together with the user index taken from
        // the arguments.
        param.setUserId(accountStore.getKey(getContext()));
        param.setUserIdx(this.userIdx);
        // A fresh manager is made per request, and the handler reads the request back from this
        // same instance, so both must share it.
        ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.getManagerChatRoomList(param,
                createManagerChatRoomHandler(chatRoomManager));
    }

    private ResponseListener createManagerChatRoomHandler(
            final ChatRoomManager chatRoomManager){
        return new ResponseListener(){
            @Override
            public void onResponse(JSONObject response)
            {
                try{
                    CmdParam cp = chatRoomManager.getRequest();
                    // Nothing below runs unless handleResponse reports success for this response.
                    if(cp.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // The "my_group_room" result field is parsed into room details and handed
                        // to the adapter in UPDATE mode.
                        List<ChatRoomDetails> list = AppUtils.castList(cp.getResult().getString("my_group_room"),ChatRoomDetails.class);
                        adapter.updateList(list, GroupRoomListAdapter.ListUpdateType.UPDATE);
                        // Total members across all returned rooms; for example, rooms of 3 and 5
                        // members report 8, and an empty list reports 0.
                        int mbCnt = 0;
                        for(ChatRoomDetails info : list){
                            mbCnt += info.getMemberCount();
                        }
                        listener.onLongEvent(mbCnt);
                    }
                } catch (Exception e){
                    LogUtils.logConnectError(getContext(), "GroupRoomListFragment",e, "getManagerChatRoomListHandler");
                }
            }

        };
    }

    /**
     * Guest or joined users open the room itself, with CLEAR_TOP reusing an existing room activity
     * on the back stack; waiting users get the preview screen. Since getRoomStatus only returns
     * these three states, one branch always sets the intent.
     */
    private void openChatRoom(int roomIdx){
        int status = getRoomStatus(roomIdx);
        Intent intent = null;

        if(status == FeedTypes.JoinState.guest.ordinal() ||
                status == FeedTypes.JoinState.join.ordinal()){
            intent = new Intent(context, GroupRoomActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }else if(status == FeedTypes.JoinState.wait.ordinal()){
            intent = new Intent(context, GroupRoomPreviewActivity.class);
        }
        intent.putExtra("chat_room_idx", roomIdx);
        context.startActivity(intent);
    }

    /**
     * Single entry point for loading and reloading, used both when the view is created and by
     * refresh2.
     */
    private void loadList() {
        LogUtils.logInfo("GroupRoomListFragment","loadList");
        requestManagerChatRoomList();
    }

    /**
     * Stores the user index and nickname as arguments so they survive fragment re-creation;
     * onCreate reads the index back.
     */
    public static GroupRoomListFragment newInstance(int userIdx, String userNickName) {
        LogUtils.logInfo("GroupRoomListFragment","newInstance uI : " + userIdx + ", uN : " + userNickName);

        GroupRoomListFragment fragment = new GroupRoomListFragment();
        Bundle args = new Bundle();
        args.putInt("useridx", userIdx);
        args.putString("userNickName", userNickName);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupViews(View view) {
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView = view.findViewById(R.id.groupRoomList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        // Item animations are turned off, so list replacements redraw without animating.
        recyclerView.setItemAnimator(null);

        adapter = new GroupRoomListAdapter(new GroupRoomListAdapter.GroupRoomClickListener() {
            @Override
            public void onRoomClick(int position, ChatRoomDetails info) {
                openChatRoom(info.getMaxMembers());
            }

            @Override
            public void onMemberListClick(int position, ChatRoomDetails info) {
                openMemberList(info.getMaxMembers(), info.getRoomName(), info.getMemberCount());
            }
        });
        recyclerView.setAdapter(adapter);
        // The divider is added only when a context exists and the drawable resolves; otherwise the
        // list shows no separators.
        if (getContext() != null) {
            Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.divider_ebebeb);
            if (divider != null) {
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
                dividerItemDecoration.setDrawable(divider);
                recyclerView.addItemDecoration(dividerItemDecoration);
            }
        }
    }

    /**
     * Started for result with request code 1000, which onActivityResult matches. REORDER_TO_FRONT
     * brings an existing member-list activity forward instead of stacking another one.
     */
    private void openMemberList(int roomIdx, String roomName, int memberCnt){
        Intent intent = new Intent(getContext(), GroupRoomMemberListActivity.class);
        intent.putExtra("chat_room_idx", roomIdx);
        intent.putExtra("chat_room_name", roomName);
        intent.putExtra("chat_room_member_count", memberCnt);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 1000);
    }


    /**
     * Reloads from the server; also called when the member list returns OK.
     */
    @Override
    public void refresh2(){
        LogUtils.logInfo("GroupRoomListFragment",
                "refresh");
        loadList();
    }

    /**
     * The remaining Refreshable callbacks do nothing in this fragment.
     */
    @Override
    public void onRoomSelected(int idx){}

    @Override
    public void onLoadStart(){}

    @Override
    public void onLoadEnd(){}

    @Override
    public void onListEmpty(){}

    @Override
    public void onCountUpdated(int count){}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logInfo("GroupRoomListFragment","onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Only a successful return from the member list (code 1000) triggers a reload; a cancel or
        // any other request code leaves the list unchanged.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            this.refresh2();
        }
    }


    @Override
    public void onAttach(Context activity) {
        LogUtils.logInfo("GroupRoomListFragment","onAttach");
        super.onAttach(activity);
        // If the host does not implement LongCallback, the cast fails and is only logged, so
        // listener stays null.
        try {
            listener = (LongCallback) activity;
        } catch (ClassCastException e) {
            LogUtils.logDebug("GroupRoomListFragment" ,  "ClassCastException : " + activity.toString()
                    + " must implement OnWebAPICompleteListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.logInfo("GroupRoomListFragment","onCreate");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The default of -1 applies when the arguments lack the key.
            this.userIdx = getArguments().getInt("useridx",-1);
            String userNickName = getArguments().getString("userNickName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils.logInfo("GroupRoomListFragment","onCreateView");
        // The context and account store are captured here, before setupViews and loadList use
        // them.
        this.context = getContext();
        this.accountStore = new UserManager();

        View view = inflater.inflate(R.layout.fragment_group_room_list, container, false);
        final LinearLayout notFound = view.findViewById(R.id.notFound);
        setupViews(view);
        loadList();
        return view;
    }

    @Override
    public void onDestroy() {
        LogUtils.logInfo("GroupRoomListFragment", "onDestroy");
        // Drops the references the fragment holds, so the views, adapter and host are not kept
        // alive past destruction.
        this.accountStore = null;
        this.context = null;
        this.recyclerView = null;
        this.adapter = null;
        this.listener = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        LogUtils.logInfo("GroupRoomListFragment","onDestroyView");
        // Dismisses a still-showing dialog before the view is torn down, so it is not left
        // attached to a view that no longer exists.
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        LogUtils.logInfo("GroupRoomListFragment","onResume");
        super.onResume();
    }

}
