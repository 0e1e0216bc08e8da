/*
 * Shows the list of people connected to one user, whose index and nickname arrive as intent
 * extras. onCreate reads those extras and sets up the toolbar and views. On first creation it adds
 * a PeopleListFragment built from the same extras. onLongEvent takes a count and switches between
 * the list layout and an empty layout. onItemString starts a chain of server calls: a user lookup
 * by index, then a relation lookup if that user is active. The chain ends by opening
 * ProfileAndFootPrintActivity with a blocked flag, while the shared loadingDialog is shown at the
 * start and dismissed in the handlers.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatState;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.api.request.UserRelationRequest;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.feed3.PeopleListFragment;
import norraren.app.futurepia.messenger.listener.ItemStringListener;
import norraren.app.futurepia.messenger.listener.LongCallback;
import norraren.app.futurepia.messenger.listener.StringActionListener;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.util.LogUtils;

public class MyFriendOfFriendListActivity extends AppCompatActivity  implements View.OnClickListener, ItemStringListener, StringActionListener, LongCallback {
    final private String TAG = "MyFriendOfFriendListActivity";

    private Toolbar toolbar = null; // 툴바

    private LoadingDialog loadingDialog = null;

    private LinearLayout notHaveFriendLayout = null;
    private LinearLayout rootLayout = null;

    /**
     * 유저의 닉네임 표시하는 텍스트뷰
     */
    private TextView nickNameText = null;

    /**
     * 유저의 친구수를 표시하는 텍스트 뷰
     */
    private TextView friendNumText = null;

    /**
     * 친구의 인덱스번호
     */
    private String friendIdx = null;
    /**
     * Filled from the "friend_nickname" extra, shown in nickNameText and passed on to the list
     * fragment.
     */
    private String friendNickname = null;

    /**
     * 친구 리스트를 표시하는 프래그먼트
     */
    private PeopleListFragment friendListFragment = null;

    /**
     * 액티비티 진입 시 전달받은 친구의 정보를 읽어온다.
     **/
    private boolean readIntentExtras() {
        // Keys that are missing from an existing bundle default to an empty string. With no intent
        // or no extras, both fields stay null and false is returned.
        Intent intent = getIntent();

        if (intent != null) {
            Bundle b = intent.getExtras();

            if (b != null) {
                friendIdx = b.getString("friend_Idx", "");
                friendNickname = b.getString("friend_nickname", "");
                return true;
            }
        }

        return false;
    }

    /**
     * 친구의 친구목록에서 프로필 화면을 띄우기 위해 요청을 한다.
     */
    private void requestUserByIdx(String userIdx) {
        // The finally block of the user handler dismisses this dialog as soon as the first
        // response is handled. So a relation request that follows runs while the dialog is already
        // gone.
        loadingDialog.show();
        UserInfoRequest cmd = new UserInfoRequest();
        // The same manager goes to the handler because the handler reads the parsed response back
        // through manager.getHttpRequest().
        UserManager manager = new UserManager();
        cmd.setAuthInfo(manager.getKey(this));
        cmd.setUserIdx(userIdx);

        manager.getUserByIdx(cmd, createUserByIdxHandler(manager, userIdx));
    }

    /**
     * 친구의 친구목록에서 프로필 화면을 띄우기 위해 요청을 한 후의 핸들러
     */
    private HttpRequest.ResponseListener createUserByIdxHandler(final UserManager manager, final String userIdx) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    CmdParam param = manager.getHttpRequest();
                    // The user info is read only when handleResponse returns true. On any other
                    // result, nothing opens and only the dialog is dismissed.
                    if (true == param.handleResponse(MyFriendOfFriendListActivity.this, json, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        UserInfo userInfo = (UserInfo) param.getResult().get("user_info");
                        // An active user needs a second request to learn the blocked state. An
                        // inactive user opens the profile at once with is_user_blocked forced to
                        // true.
                        if (userInfo.isActive()) {
                            // A non-numeric index makes Integer.valueOf throw
                            // NumberFormatException, which is caught below and logged, so no
                            // profile opens.
                            requestUserRelation(Integer.valueOf(userIdx));
                        } else {
                            Intent intent = new Intent(MyFriendOfFriendListActivity.this, ProfileAndFootPrintActivity.class);
                            intent.putExtra("people_Info", String.valueOf(userIdx));
                            intent.putExtra("is_user_blocked", true);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    // Cast failures and null results also end up here and are only logged.
                    LogUtils.logConnectError(getApplicationContext(), TAG, e, "getUserByIdxHandler");
                } finally {
                    if (loadingDialog != null) loadingDialog.dismiss();
                }
            }
        };
    }

    /**
     * Takes the index as an int and does not show the loading dialog itself; it relies on the
     * caller's earlier show.
     */
    private void requestUserRelation(int userIdx) {
        UserRelationRequest cmd = new UserRelationRequest();
        UserManager manager = new UserManager();
        cmd.setAuthInfo(manager.getKey(this));
        cmd.setUserIdx(userIdx);

        manager.getUserRelation(cmd, createRelationHandler(manager, userIdx));
    }

    /**
     * 친구의 친구목록에서 프로필 화면을 띄우기 위해 요청을 한 후의 핸들러
     */
    private HttpRequest.ResponseListener createRelationHandler(final UserManager manager, final int userIdx) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                            /* 로딩 다이얼로그 사라지게 한다. */
                if (loadingDialog != null) {
                    // Dismissing before parsing clears the dialog even when the result is a
                    // failure or throws.
                    loadingDialog.dismiss();
                }
                try {
                    // 친구 관계유무를 판단한다.

                    CmdParam param = manager.getHttpRequest();

                    // 서버로 부터의 결과를 처리한다. 성공한 경우에만
                    if (true == param.handleResponse(MyFriendOfFriendListActivity.this, json, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // A missing "relation" entry gives null, and isBlocked() then throws
                        // NullPointerException, which the catch below logs.
                        ChatState chatState = (ChatState) param.getResult().get("relation");

                        Intent intent = new Intent(MyFriendOfFriendListActivity.this, ProfileAndFootPrintActivity.class);
                        // The index goes back out as a string under "people_Info", the same key
                        // the inactive-user branch uses.
                        intent.putExtra("people_Info", String.valueOf(userIdx));
                        intent.putExtra("is_user_blocked", chatState.isBlocked());
                        startActivity(intent);
                    } else {
                        if (loadingDialog != null) loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    LogUtils.logConnectError(getApplicationContext(), TAG, e, "getUserRelationHandler");
                }
            }
        };
    }

    private void openFriendProfile(final String userIdx) {
        // Every profile open goes through the user lookup first, never straight to the relation
        // request.
        requestUserByIdx(userIdx);
    }

    /**
     * UI 뷰객체를 초기화한다.
     */
    private void bindViews() {

        notHaveFriendLayout = findViewById(R.id.linear_not_have_friend);
        rootLayout = findViewById(R.id.linear_root);

        nickNameText = (TextView) findViewById(R.id.tv_my_nick_name);

        friendNumText = (TextView) findViewById(R.id.tv_my_friend_num);
    }

    private void showFriendListFragment() {
        // Passed unchanged under "showmode"; PeopleListFragment decides what this value selects.
        int mode = 5;

        friendListFragment = new PeopleListFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("showmode", mode);
        // The fragment gets the same index and nickname this activity read, so it must run after
        // readIntentExtras.
        bundle.putString("friend_Idx", friendIdx);
        bundle.putString("friend_nickname", friendNickname);

        friendListFragment.setArguments(bundle);

        FragmentTransaction mFragTransaction = getSupportFragmentManager().beginTransaction();
        mFragTransaction.add(R.id.linear_container, friendListFragment);
        mFragTransaction.commit();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar); // action bar

        // toolbar 지정
        setSupportActionBar(toolbar);

        // setDisplayOptions with a single flag replaces every display option, so the default title
        // and home views are turned off as well.
        getSupportActionBar().setDisplayOptions(16); // DISPLAY_SHOW_CUSTOM
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View view = getSupportActionBar().getCustomView();
        // The custom view is stretched to fill the whole toolbar in both directions.
        ViewGroup.LayoutParams p = view.getLayoutParams();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(p);

        // These views exist only after the custom layout has been inflated into the toolbar above.
        TextView title = toolbar.findViewById(R.id.title);
        View backBtn = toolbar.findViewById(R.id.back);

        title.setText(R.string.common_following);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onLongEvent(long longData) {
        // The count is shown as is. A value above zero shows the list and hides the empty layout;
        // zero or a negative value does the reverse, so 0 shows "0" with the empty layout.
        friendNumText.setText(String.valueOf(longData));
        if(longData > 0){
            rootLayout.setVisibility(View.VISIBLE);
            notHaveFriendLayout.setVisibility(View.GONE);
        }else{
            rootLayout.setVisibility(View.GONE);
            notHaveFriendLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStringAction(UserInfo userInfo, String action) {
    }

    @Override
    public void onItemString(UserInfo userInfo, String action) {
        // Only the user index is used; the action string is ignored.
        openFriendProfile(userInfo.getUserIdx());
    }

    @Override
    public void onClick(View v) {
        // Only the back id is handled; any other id falls through with no effect.
        switch(v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friend_of_friend_list);

        // Created first so that it exists before any profile request can call show().
        loadingDialog = new LoadingDialog(this);
        // Must run before showFriendListFragment and the nickname setText, because both read the
        // fields it fills.
        readIntentExtras();
        setupToolbar();
        bindViews();
        // After recreation the fragment manager restores the earlier fragment, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            showFriendListFragment();
        }
        // This runs on every creation, including recreation, so the nickname is set again even
        // when the fragment is not re-added.
        nickNameText.setText(friendNickname);
    }

    @Override
    protected void onDestroy() {

        LogUtils.logDebug(TAG, "onDestory()");

        // The references are cleared before super.onDestroy, after which callbacks would find
        // these fields null.
        toolbar = null; // 툴바
        loadingDialog = null;

        notHaveFriendLayout = null;
        rootLayout = null;
        nickNameText = null;
        friendNumText = null;
        friendListFragment = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
