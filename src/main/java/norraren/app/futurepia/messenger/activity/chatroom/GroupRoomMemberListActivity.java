/*
 * Shows the members of one group chat room by hosting a PeopleListFragment for the room index
 * taken from intent extras, along with the room name and member count. The paused flag, onPause
 * and onResume work together: the first resume reads the launching intent, later resumes reuse the
 * stored fields, and each resume rebuilds the fragment and sets the texts that onPause cleared.
 * onLongEvent switches between the member layout and the empty layout based on the count it
 * receives. Tapping your own entry opens ProfileAndFootPrintActivity directly as not blocked.
 * Tapping anyone else runs a chained request: the user's info first, then their relation if the
 * user is accessible. A loading dialog stays up until one of the handlers dismisses it.
 */
package norraren.app.futurepia.messenger.activity.chatroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.api.request.ChatState;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.api.request.UserRelationRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.feed3.PeopleListFragment;
import norraren.app.futurepia.messenger.listener.ItemStringListener;
import norraren.app.futurepia.messenger.listener.LongCallback;
import norraren.app.futurepia.messenger.listener.StringActionListener;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.util.LogUtils;

public class GroupRoomMemberListActivity extends AppCompatActivity
        implements View.OnClickListener, ItemStringListener, StringActionListener, LongCallback {
    private static final String CLASS_NAME = "GroupRoomMemberListActivity";

    private Context context = null;
    private LoadingDialog loadingDialog = null;

    private Toolbar toolbar = null;
    private LinearLayout emptyView = null;
    private LinearLayout contentView = null;

    private TextView roomNameView = null;
    private TextView memberCountView = null;


    /**
     * Package-private and replaced on every resume by showMemberFragment.
     */
    PeopleListFragment memberFragment = null;

    private int chatRoomIdx = -1;
    private String chatRoomName = null;
    /**
     * Held as text so it can be reapplied after onPause clears the view. An extra of 5 becomes
     * "5", and a missing extra becomes "0".
     */
    private String memberCountText = "";

    /**
     * Set by onPause and onNewIntent. It stops onResume from reloading room data from getIntent().
     */
    private boolean paused = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_room_member_list);

        this.context = this;
        loadingDialog = new LoadingDialog(this.context);

        setupToolbar();
        bindViews();
    }


    @Override
    protected void onDestroy() {
        LogUtils.logDebug(CLASS_NAME, "onDestory()");

        this.toolbar = null;
        this.context = null;
        this.loadingDialog = null;

        this.emptyView = null;
        this.contentView = null;

        this.roomNameView = null;
        this.memberCountView = null;

        memberFragment = null;

        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without extras leaves the current room fields and the paused flag unchanged.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        // This method does not call setIntent, so getIntent() still returns the launching intent.
        // The flag stops onResume from overwriting the values read below with that older intent.
        this.paused = true;

        // The defaults are -1 for the index, "" for the name and 0 for the count when a key is
        // missing.
        this.chatRoomIdx = intent.getExtras().getInt("chat_room_idx", -1);
        this.chatRoomName = intent.getExtras().getString("chat_room_name", "");
        this.memberCountText = String.valueOf(intent.getExtras().getInt("chat_room_member_count", 0));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Empties the list and texts while paused. onResume builds a new fragment and sets the
        // room name and member count again.
        if(memberFragment != null) {
            ArrayList<UserInfo> list = new ArrayList<>();
            // Passing an empty list clears the visible rows until onResume attaches a fresh
            // fragment.
            memberFragment.showItems(list);
        }

        roomNameView.setText("");
        memberCountView.setText("");

        this.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the first resume reads extras. The count kept by loadRoomArgs is shown again on
        // every resume, since onPause clears it.
        if (!this.paused) {
            loadRoomArgs();
        }

        this.paused = false;
        showMemberFragment();

        // These texts are set again on every resume because onPause emptied both views.
        roomNameView.setText(chatRoomName);
        memberCountView.setText(memberCountText);
    }


    // StringActionListener
    @Override
    public void onStringAction(UserInfo userInfo, String action) {}

    // ItemStringListener
    @Override
    public void onItemString(UserInfo peopleInfo, String action) {
        String userIdx = peopleInfo.getUserIdx();
        UserManager repository = new UserManager();
        // Your own entry needs no server check and always opens as not blocked.
        if (userIdx.equals(repository.getUserIdx(this.context))) {
            Intent intent = new Intent(this.context, ProfileAndFootPrintActivity.class);
            intent.putExtra("people_Info", String.valueOf(userIdx));
            intent.putExtra("is_user_blocked", false);
            startActivity(intent);
        } else {
            openMemberProfile(userIdx);
        }
    }

    // LongCallback
    @Override
    public void onLongEvent(long memberCount) {
        // A count of zero or less shows the empty layout and hides the member content.
        if (memberCount > 0) {
            contentView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

        } else {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    private void loadRoomArgs() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                this.chatRoomIdx = bundle.getInt("chat_room_idx", -1);
                this.chatRoomName = bundle.getString("chat_room_name", "");
                this.memberCountText = String.valueOf(bundle.getInt("chat_room_member_count", 0));
                // Also set directly here, although onResume sets the same text again right after
                // this call returns.
                this.memberCountView.setText(memberCountText);
            }
        }
    }


    private void requestUserInfo(String userIdx) {
        // The dialog stays open across both requests. The info handler dismisses it on failure, on
        // error or when the user is inaccessible, and otherwise the relation handler dismisses it.
        loadingDialog.show();
        final UserInfoRequest param = new UserInfoRequest();
        final UserManager repository = new UserManager();

        param.setAuthToken(repository.getKey(GroupRoomMemberListActivity.this));
        param.setTargetIdx(userIdx);
        // The handler reads the parsed result through repository.getHttpRequest(), so it receives
        // the same UserManager instance that sent the request.
        repository.getUserByIdx(param, createUserInfoHandler(repository, userIdx));
    }


    private ResponseListener createUserInfoHandler(final UserManager repository, final String userIdx) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam result = repository.getHttpRequest();

                    // The user_info entry is read only when handleResponse reports success. On any
                    // other outcome, the dialog is dismissed and no screen opens.
                    if (result.handleResponse(GroupRoomMemberListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        UserInfo detailInfo = (UserInfo) result.getResult().get("user_info");
                        // An accessible user leads to a second request for the relation. An
                        // inaccessible user opens the profile as blocked without that request.
                        if (detailInfo.isAccessible()) {
                            // A userIdx that is not numeric throws NumberFormatException here, and
                            // the catch below dismisses the dialog and logs the error.
                            requestRelation(Integer.valueOf(userIdx));
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }

                            Intent intent = new Intent(context, ProfileAndFootPrintActivity.class);
                            intent.putExtra("people_Info", String.valueOf(userIdx));
                            intent.putExtra("is_user_blocked", true);
                            startActivity(intent);
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception ex) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logConnectError(GroupRoomMemberListActivity.this, CLASS_NAME, ex, "getUserByIdxHandler");
                }
            }
        };
    }

    private void requestRelation(int userIdx) {
        final UserRelationRequest param = new UserRelationRequest();
        final UserManager repository = new UserManager();

        param.setAuthToken(repository.getKey(GroupRoomMemberListActivity.this));
        param.setTargetIdx(userIdx);
        repository.getUserRelation(param, createRelationHandler(repository, userIdx));
    }

    private ResponseListener createRelationHandler(final UserManager repository, final int userIdx) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // This is the last request in the chain, so the dialog is dismissed before the
                // response is inspected, whatever the outcome.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    CmdParam result = repository.getHttpRequest();

                    if (result.handleResponse(GroupRoomMemberListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ChatState relation = (ChatState) result.getResult().get("relation");
                        Intent intent = new Intent(context, ProfileAndFootPrintActivity.class);
                        intent.putExtra("people_Info", String.valueOf(userIdx));
                        // The blocked flag comes from the relation returned for this user rather
                        // than a fixed value.
                        intent.putExtra("is_user_blocked", relation.isBlocked());
                        startActivity(intent);
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception ex) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    LogUtils.logConnectError(GroupRoomMemberListActivity.this, CLASS_NAME, ex, "getUserRelationHandler");
                }
            }
        };
    }

    /**
     * Member profiles always go through the info-then-relation request chain that starts in
     * requestUserInfo.
     */
    private void openMemberProfile(String userIdx) {
        requestUserInfo(userIdx);
    }


    // event listener
    // StringActionListener, onStringAction()에서 구현하지 않음

    @Override
    public void onClick(View view) {
        // Finishes without a result when the clicked view has the back id.
        if(view.getId() == R.id.back){
            finish();
        }
    }

    // 내부 구현 메소드
    private void bindViews() {
        emptyView = findViewById(R.id.linear_not_have_member);
        contentView = findViewById(R.id.linear_root);

        roomNameView = findViewById(R.id.tv_group_room_name);
        memberCountView = findViewById(R.id.tv_group_room_member_num);
    }

    private void showMemberFragment() {
        memberFragment = new PeopleListFragment();
        Bundle bundle = new Bundle();
        // The fragment receives a mode value and the room index. If no index extra was found, the
        // index is -1.
        bundle.putInt("showmode", 3);
        bundle.putInt("chat_room_idx", this.chatRoomIdx);
        memberFragment.setArguments(bundle);

        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replaces whatever fragment the container holds, so repeated resumes do not stack lists.
        transaction.replace(R.id.linear_container, memberFragment);
        transaction.commit();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() == null) {
            return;
        }

        // show custom view
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View v = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams layoutParams =  v.getLayoutParams();
        layoutParams.width =  ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height =  ViewGroup.LayoutParams.MATCH_PARENT;
        v.setLayoutParams(layoutParams);

        // The title and back views are kept local because nothing else in the class uses them
        // after setup.
        TextView titleView = toolbar.findViewById(R.id.title);
        View backButton = toolbar.findViewById(R.id.back);

        titleView.setText(R.string.mypage_group_room_member_title);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without setting a result, unlike the room list screen.
                finish();
            }
        });
    }
}
