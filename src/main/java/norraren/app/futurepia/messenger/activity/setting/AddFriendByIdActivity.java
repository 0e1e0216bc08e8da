/*
 * Lets the signed-in user look up another user by the ID typed into the search field and add that
 * user as a friend. An IME search action runs the lookup; its callback stores the result in userId
 * and foundUser and shows either the profile with the add button or the not-found panel. The add
 * button then sends a friend request for that stored userId, not for the text currently in the
 * field, so a lookup must succeed first. On success, the friend is written to the local database,
 * three refresh broadcasts go out, the saved follow count goes up by one and a result dialog is
 * shown.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatReadState;
import norraren.app.futurepia.messenger.api.request.FindUserRequest;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.view.FPEditText;

public class AddFriendByIdActivity extends AppCompatActivity {
    // MEMBER / VARIABLE
    private Toolbar toolbar = null;     // 툴바
    /**
     * Rebuilt on every successful add and kept only so onDestroy can drop the reference.
     */
    private InfoDialog resultDialog = null;
    /**
     * Created once in initViews and shared by both requests: shown before each call and dismissed
     * in that call's response listener.
     */
    private LoadingDialog loadingDialog = null;

    private FPEditText findIdEdit = null;      // id를 입력받을 에디트 텍스트
    private TextView myIdText = null;
    private FrameLayout addFriendButton = null;

    /**
     * Set only by the lookup callback, to the found user's index, not the typed ID. A failed
     * lookup resets it to null, and requestAddFriend sends this value.
     */
    private String userId = null;       // 친구로 추가할 사용자 id
    /**
     * Kept from the last successful lookup so the add callback can store that user locally without
     * a second query.
     */
    private UserInfo foundUser = null;  // 검색된 사용자

    // OVERRIDDEN / FRAMEWORK
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the three setup calls, because each of them looks up views
        // in it.
        setContentView(R.layout.activity_add_friend_by_id);

        setupToolbar();
        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        // Views and dialogs are released here. Response listeners that arrive later therefore
        // null-check loadingDialog before dismissing it.
        LogUtils.logDebug("AddFriendByIdActivity", "onDestory()");
        toolbar = null;
        resultDialog = null;
        loadingDialog = null;
        findIdEdit = null;
        myIdText = null;
        addFriendButton = null;
        super.onDestroy();
    }

    // PRIVATE
    private void findUserById(String id) {
        FindUserRequest request = new FindUserRequest();
        UserManager userManager = new UserManager();

        // The stored key is sent as the request token. The UserManager instance is handed to the
        // callback because the parsed result is read back from that same instance through
        // getHttpRequest().
        request.setToken(userManager.getKey(this));
        request.setUserId(id);

        loadingDialog.show();

        userManager.getUserById(request, createFindUserCallback(userManager, id) );
    }

    /**
     * Builds the lookup listener. A failed or empty result clears userId and shows the not-found
     * panel. A hit fills the nickname, the round profile image and the add button.
     */
    private ResponseListener createFindUserCallback(final UserManager userManager, String id) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if(loadingDialog != null)
                    loadingDialog.dismiss();

                try {
                    CmdParam cmd = userManager.getHttpRequest();
                    // handleResponse returning false covers both a server error and no match. In
                    // either case the add button is hidden, so a stale userId cannot be added.
                    if(cmd.handleResponse(AddFriendByIdActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true) == false) {
                        userId = null;
                        findViewById(R.id.linear_not_found).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_add_to_friend).setVisibility(View.GONE);
                        return;
                    }
                    // The "user_info" entry is cast straight to UserInfo. A missing entry makes
                    // getUserIdx throw, which the catch below only logs.
                    UserInfo user = (UserInfo) cmd.getResult().get("user_info");
                    foundUser = user;
                    userId = user.getUserIdx();
                    findViewById(R.id.linear_not_found).setVisibility(View.GONE);
                    findViewById(R.id.btn_add_to_friend).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_find_id_result_msg)).setText(user.getNickname());
                    AppUtils.loadCircleImage(AddFriendByIdActivity.this, (ImageView) findViewById(R.id.iv_profile_img), user.getDomain(), user.getProfileImage(), R.drawable.ico_myaccount);
                }
                catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "AddFriendByIdActivity", e, "findUserByIdHandler");
                }
            }
        };
    }

    private void initViews() {
        findIdEdit = findViewById(R.id.edit_find_id);
        // IDs are limited to 16 characters at input time. The listeners check only for spaces and
        // emptiness.
        findIdEdit.setMaxLength(16);

        LinearLayout linearNotFound = findViewById(R.id.linear_not_found);
        TextView myTvId = findViewById(R.id.tv_my_id);
        ImageView findIdProfileImage = findViewById(R.id.iv_profile_img);
        myIdText = findViewById(R.id.tv_id);
        TextView textFindIDResult = findViewById(R.id.tv_find_id_result_msg);
        addFriendButton = findViewById(R.id.btn_add_to_friend);
        FrameLayout oneVsOneChatButton = findViewById(R.id.btn_one_vs_one_chatting);

        loadingDialog = new LoadingDialog(this);

        UserManager myUserManager = new UserManager();
        UserDetail myUser = myUserManager.loadUserInfo(this);
        // The user's own ID comes from locally stored profile data and is shown through a format
        // string, so no network call is needed.
        myIdText.setText(getString(R.string.mypage_friend_list_add_friend_by_id_my_id, myUser.getUserId()));
    }

    private void requestAddFriend(String id) {
        ChatReadState request = new ChatReadState();
        final UserManager userManager = new UserManager();

        request.setToken(userManager.getKey(this));
        request.setFriendIdx(id);

        loadingDialog.show();

        userManager.registerFriendOfUser(request, createAddFriendCallback(userManager));
    }

    /**
     * Builds the add-friend listener. Its steps run in a fixed order: local save, broadcasts,
     * follow-count update, then the dialog. An exception at any step skips every later step and is
     * only logged.
     */
    private ResponseListener createAddFriendCallback(final UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // This intent is never sent.
                Intent intent = new Intent();

                if(loadingDialog != null)
                    loadingDialog.dismiss();

                try{
                    CmdParam cmd = userManager.getHttpRequest();
                    // On failure the method returns before any local state changes, so the
                    // database and the follow count stay as they were.
                    if (cmd.handleResponse(AddFriendByIdActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true) == false) {
                        return;
                    }

                    // The friend list reloads from the local table: the new friend is stored first.
                    saveFriendToDb(foundUser);

                    // Three separate broadcasts refresh the recommended list, the friend list and
                    // the follow feed, each of which may be open in another screen.
                    sendBroadcast(
                            new Intent(
                                    "norraren.app.futurepia.messenger.activity.setting.recommendfriendlist.update")
                    );

                    sendBroadcast(
                            new Intent(
                                    "norraren.app.futurepia.messenger.activity.setting.myfriendandfavoriteslist.friendlist.update")
                    );

                    sendBroadcast(
                            new Intent(
                                    "norraren.app.futurepia.messenger.fragment.followFeed.refresh"
                            )
                    );

                    // 저장된 팔로우 수를 1 증가
                    UserDetail userDetail = userManager.loadUserInfo(AddFriendByIdActivity.this);
                    String followCount = userDetail.getFollowCount();

                    // A missing or empty count becomes the string resource for one. Otherwise it
                    // is parsed and incremented, for example "41" becomes "42". A non-numeric
                    // count makes Integer.valueOf throw, so the count is not saved and no dialog
                    // appears.
                    if(followCount == null || followCount.isEmpty())
                        followCount = getString(R.string.common_num_one);
                    else
                        followCount = String.valueOf(Integer.valueOf(followCount) + 1);

                    userDetail.setFollowCount(followCount);
                    userManager.saveUserInfo(AddFriendByIdActivity.this, userDetail);
                    showResultDialog(getString(R.string.mypage_friend_profile_add_result));
                }
                catch (Exception e){
                    LogUtils.logConnectError(getApplicationContext(), "AddFriendByIdActivity", e ,
                            "registerFriendHandler");
                }
            }
        };
    }

    /**
     * Writes the found user into the local friend table, each value in its column as the other
     * add paths write it (RecFriendActivity.saveUserToDb).
     */
    private void saveFriendToDb(UserInfo user) {
        norraren.app.futurepia.messenger.dto2.UserInfo friend = new norraren.app.futurepia.messenger.dto2.UserInfo();
        // The seq column holds the user index parsed as an int. A non-numeric index throws here
        // and aborts the rest of the add callback.
        friend.setSeq(Integer.valueOf(user.getUserIdx()));
        friend.setNickname(user.getDomain());
        friend.setEmail(user.getProfileImage());
        friend.setAddress(user.getUserId());
        friend.setAge(1);
        friend.setPhone(user.getNickname());
        // The language is detected from the value just stored with setPhone, which is the user's
        // nickname.
        FeedTypes.Language language = AppUtils.getLanguageType(this, friend.getPhone());
        // Maps the detected language to a number: ko becomes 0, en becomes 1 and any other
        // language becomes 2.
        friend.setPoints(language == FeedTypes.Language.ko ? 0 : language == FeedTypes.Language.en ? 1 : 2);

        DatabaseService db = DatabaseService.getInstance(this);
        // Looks up an existing row by seq first, so adding the same user again updates that row
        // instead of inserting a duplicate.
        if (db.getMessage(friend.getSeq()) != null)
            db.updateMessage(friend);
        else
            db.insertMessage(friend);
    }

    private void setListeners() {
        findIdEdit.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search key on the soft keyboard starts a lookup. Returning false for
                // other actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    String keyword = findIdEdit.getText().trim();
                    // The check runs after trimming, so only inner spaces are rejected: " ab "
                    // passes as "ab", while "ab cd" shows a toast.
                    if (keyword.indexOf(" ") > -1) {
                        Toast.makeText(
                                    AddFriendByIdActivity.this.getApplicationContext(),
                                    R.string.mypage_change_chat_name_input_error_msg0,
                                    Toast.LENGTH_SHORT
                                )
                                .show();
                        return true;
                    }

                    if (keyword == null || keyword.isEmpty()) {
                        Toast.makeText(
                                    AddFriendByIdActivity.this.getApplicationContext(),
                                    R.string.mypage_change_chat_name_input_error_msg1,
                                    Toast.LENGTH_SHORT)
                                .show();
                        return true;
                    }

                    // 유저 아이디 검색
                    findUserById(keyword);
                    return true;
                }

                return false;
            }
        });

        addFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the ID from the last lookup with the user's own stored index, so the
                // user cannot add themselves. When no lookup has succeeded, userId is null and
                // this check is skipped.
                if(userId != null && userId.equals(new UserManager().getUserIdx(AddFriendByIdActivity.this))) {
                    Toast.makeText(
                            AddFriendByIdActivity.this.getApplicationContext(),
                            R.string.mypage_friend_list_add_friend_by_id_input_error_msg3,
                            Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // The field is checked again on click, because the text may have been edited since
                // the lookup. The request still uses userId, not this keyword.
                String keyword = findIdEdit.getText().trim();
                if (keyword.indexOf(" ") > -1)  {
                    Toast.makeText(
                                AddFriendByIdActivity.this.getApplicationContext(),
                                R.string.mypage_friend_list_add_friend_by_id_input_error_msg0,
                                Toast.LENGTH_SHORT
                            )
                            .show();
                    return;
                }

                if(keyword == null || keyword.isEmpty()) {
                    Toast.makeText(
                                AddFriendByIdActivity.this.getApplicationContext(),
                                R.string.mypage_friend_list_add_friend_by_id_input_error_msg1,
                                Toast.LENGTH_SHORT
                            )
                            .show();
                    return;
                }

                // 친구 등록 요청
                requestAddFriend(userId);
            }
        });
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // 16 = ActionBar.DISPLAY_SHOW_CUSTOM
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);

        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View actionBarView = getSupportActionBar().getCustomView();
        // The inflated custom view is stretched to MATCH_PARENT in both directions so that it
        // fills the whole toolbar.
        ViewGroup.LayoutParams layoutParam = actionBarView.getLayoutParams();
        layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
        actionBarView.setLayoutParams(layoutParam);

        // The title and back views are searched inside the toolbar, because they belong to the
        // custom layout added above.
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.title);
        View toolbarBack = toolbar.findViewById(R.id.back);

        toolbarTitle.setText(R.string.mypage_friend_list_add_friend_by_id);

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showResultDialog(String message) {
        // The confirm listener is empty, so closing the dialog leaves the user on this screen with
        // the search result still shown.
        resultDialog = new InfoDialog(AddFriendByIdActivity.this, message, 1, new InfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
            }
        });
        resultDialog.show();
    }
}
