/*
 * Shows a list of recommended friends in a PeopleListFragment and reacts to its callbacks in one
 * of two modes, chosen by the "sign_up" extra. In normal mode, tapping a user fetches that user's
 * info and, for an active user, the relation, then opens ProfileAndFootPrintActivity with a
 * blocked flag. In sign-up mode the toolbar shows a next button that asks for confirmation until
 * enough favorite events have been counted. Marking a user through onItemInt updates the list,
 * fetches the user again, stores it in the local database and sends update broadcasts. The
 * toolbar's invite button builds a message from the local invite code, asks the server for an
 * invite link and opens the system share chooser. onCreate must read isSignUp before it sets up
 * views, toolbar and fragment, because all three depend on it.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.feed3.PeopleListFragment;
import norraren.app.futurepia.messenger.handler.BackPressExitHandler;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.listener.ItemIntListener;
import norraren.app.futurepia.messenger.listener.ItemStringListener;
import norraren.app.futurepia.messenger.listener.LongCallback;
import norraren.app.futurepia.messenger.listener.StringActionListener;
import norraren.app.futurepia.messenger.listener.VoidCallback;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatHandle;
import norraren.app.futurepia.messenger.api.request.ChatState;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.api.request.UserRelationRequest;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

// 추천 친구 리스트를 출력 하는 액티비티 클래스.
public class RecFriendActivity
        extends
        AppCompatActivity
        implements
        ItemStringListener,
        StringActionListener,
        LongCallback,
        VoidCallback,
        ItemIntListener
{
    private static final String TAG = "RecFriendActivity";

    private Toolbar toolbar = null;
    // 프로그레스 다이얼로그.
    private LoadingDialog progressDialog = null;

    // 친구 리스트가 없을 경우.
    private LinearLayout notHaveFriendLayout = null;

    // 검색 결과가 없을 경우.
    private LinearLayout notHaveSearchResultLayout = null;

    private LinearLayout rootLayout = null;

    /**
     * Holds the search-result or recommendation views; initViews hides it in sign-up mode.
     */
    private LinearLayout recFragmentPart = null;

    /**
     * Host of the PeopleListFragment added in initFragment, so it must exist before that
     * transaction commits.
     */
    private LinearLayout recFriendContainer = null;

    // 추천 친구 수.
    private TextView recommendFriendNumView = null;

    private TextView titleView = null;

    private View backView = null;

    private ImageView inviteFriendButton = null;

    /**
     * Holds the next button, which initToolbar shows only in sign-up mode.
     */
    private LinearLayout nextIconLayout = null;
    private ImageView nextButton = null;

    /**
     * Set in initFragment and cleared in onDestroy; onItemInt recovers it from the FragmentManager
     * when it is null.
     */
    private PeopleListFragment recFriendFragment = null;

    // 초대 코드.
    private String inviteLink = null;

    /**
     * Read from the launching intent; it switches toolbar, layout, fragment mode, back handling
     * and which list callbacks act.
     */
    private boolean isSignUp = false;

    /**
     * onItemInt compares an int mode against these ordinals, so the declaration order is part of
     * the contract: 0, 1 and 2 in this order.
     */
    public enum FriendSource
    {
        FROM_MARK_RECOMMENDED_FRIEND,
        FROM_MARK_SIGN_UP_RECOMMENDED_FRIEND,
        FROM_MARK_FIND_USER_FOR_ADD_FRIEND
    }

    /**
     * 백버튼 종료
     */
    private BackPressExitHandler backPressHandler = null;

    /**
     * Counts onEvent calls in sign-up mode; the next button compares it with FAVORITE_COUNT.
     */
    private int clickCount = 0;

    /**
     * Non-null only while registered; registerUpdateReceiver and unregisterUpdateReceiver use this
     * to avoid registering or unregistering twice.
     */
    private BroadcastReceiver updateReceiver = null;

    /*
    기본 함수.
     */

    // 외부로 부터 받은 변수를 멤버 변수에 할당
    private void readSignUpExtra()
    {
        // Without extras isSignUp stays false, so the activity runs in normal mode.
        if (getIntent().getExtras() != null) {
            this.isSignUp = getIntent().getBooleanExtra("sign_up", false);
        }
    }

    // 친구를 초대하기 위해 초대 링크를 요청한다.
    private void shareInviteLink(final StringBuilder sb)
    {
        // The request carries only the auth key; the server returns the link for that logged-in
        // user.
        final ChatHandle chatHandle = new ChatHandle();
        final UserManager manager = new UserManager();
        // 로그인 인증 키.
        String authKey = manager.getKey(RecFriendActivity.this);
        // 요청 정보에 설정.
        chatHandle.setAuthKey(authKey);

        // The StringBuilder goes on to the response handler, which appends the server link to the
        // message already built by the invite button.
        manager.getInviteLink(chatHandle, makeShareHandler(manager, sb));
    }

    private ResponseListener makeShareHandler(final UserManager manager, final StringBuilder sb)
    {
        return new ResponseListener()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try {

                    // The manager keeps the request parameters of the call it just sent, so the
                    // same manager instance passed in must be used here.
                    CmdParam param = manager.getHttpRequest();

                    if (param.handleResponse(RecFriendActivity.this,
                                             response,
                                             CmdParam.ResultTiming.WHEN_SUCESS,
                                             false) == true) {

                        // A null or empty link leads to an error toast instead of the share sheet.
                        String inviteLink = (String) param.getResult().get("invite_link");

                        if (inviteLink != null && !inviteLink.isEmpty()) {
                            // 전달받은 문자열 삽입
                            showFriendInviteActivity(inviteLink, sb);
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    R.string.mypage_friend_list_invite_link_msg_error,
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                } catch (Exception cause) {

                    // Any exception while reading the response, such as a failed cast, is logged
                    // only; the user sees no share sheet.
                    LogUtils.logConnectError(getApplicationContext(),
                            TAG,
                            cause,
                            "deleteFeedScrap");
                }
            }
        };
    }

    // 친구 초대를 보여 주는 액티비티를 보여 준다.
    private void showFriendInviteActivity(String url, StringBuilder sb)
    {
        // Because append changes sb itself, the chooser title below also gets the full message
        // plus link. Example: message "Join me" and url "u" give text "Join me\nu".
        String text = sb.append("\n" + url).toString();
        // 플랫폼에 공유하기 위한 기본 액티비티 설정.
        // 전송 아이템.
        Intent intent = new Intent();
        // 전송하려는 아이템의 액션 타입 설정.
        intent.setAction(Intent.ACTION_SEND);
        // A plain-text ACTION_SEND lets any app that accepts shared text appear in the chooser.
        intent.setType("text/plain");
        // 전송할 텍스트 인텐트에 삽입.
        intent.putExtra(Intent.EXTRA_TEXT, text);

        // The check below resolves the inner send intent, not the chooser; if no app accepts
        // text/plain, nothing is started and no message is shown.
        Intent shareIntent = Intent.createChooser(intent, sb);

        // 공유 플랫폼 리스트를 출력하기 위한 액티비티 실행.
        if (intent.resolveActivity(getPackageManager()) != null) {

            // 액티비티 시작.
            startActivity(shareIntent);
        }
    }

    // 추천 친구의 정보를 보기 위한 요청을 보낸다.
    private void requestUserInfo(final String userIdx)
    {
        // The dialog stays open through both the user-info and relation requests; the relation
        // handler or an error path here dismisses it.
        progressDialog.show();
        // 유저 정보 요청하기 위한 아이템 생성.
        UserInfoRequest userInfoRequest = new UserInfoRequest();
        // 매니저 생성.
        UserManager userManager = new UserManager();
        // 로그인 인증 키.
        String authKey = userManager.getKey(RecFriendActivity.this);
        // 인증 키 설정.
        userInfoRequest.setAuthKey(authKey);
        // 요청 아이템 설정.
        userInfoRequest.setTargetIdx(userIdx);
        // 서버에 요청.
        userManager.getUserByIdx(userInfoRequest, makeUserInfoHandler(userManager, userIdx));
    }

    // 유저 정보 응답을 받아 관계 정보를 요청하거나 프로필 화면을 띄우는 리스너를 생성해 반환한다.
    private ResponseListener makeUserInfoHandler(final UserManager userManager, final String userIdx)
    {
        return new ResponseListener()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try {
                    CmdParam param = userManager.getHttpRequest();

                    // Only a response that handleResponse accepts is read. When it rejects one,
                    // the else branch closes the dialog.
                    if (param.handleResponse(RecFriendActivity.this,
                                             response,
                                             CmdParam.ResultTiming.WHEN_SUCESS,
                                             true)) {

                        // Active users need a second request for the relation, to learn the
                        // blocked state; inactive users skip it and are opened as blocked at once.
                        if (((UserInfo) param.getResult().get("user_info")).isActive()) {
                            // 유저 관계 정보 요청.
                            requestUserRelation(Integer.valueOf(userIdx));
                        } else {
                            // Closed here because no relation request follows on this path.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            // 차단된 유저로 프로필 액티비티 시작.
                            Intent intent = new Intent(RecFriendActivity.this, ProfileAndFootPrintActivity.class);
                            // The profile screen takes the index as a String under "people_Info",
                            // even though the relation path starts from an int.
                            intent.putExtra("people_Info", String.valueOf(userIdx));
                            intent.putExtra("is_user_blocked", true);
                            startActivity(intent);
                        }
                    } else if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception cause) {
                    // Integer.valueOf on a non-numeric userIdx lands here, so the dialog is closed
                    // and the error is logged instead of a crash.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    LogUtils.logConnectError(getApplicationContext(),
                                             TAG,
                                             cause,
                                             "getUserByIdxHandler");
                }
            }
        };
    }

    // 즐겨찾기
    // 즐겨 찾기 한 유저의 정보를 서버에 요청한다.
    private void requestFollowUser(final UserInfo user)
    {

        // 유저 정보 요청하기 위한 아이템 생성.
        UserInfoRequest userInfoRequest = new UserInfoRequest();

        // 매니저 생성.
        UserManager userManager = new UserManager();

        // 로그인 인증 키.
        String authKey = userManager.getKey(RecFriendActivity.this);

        // 인증 키 설정.
        userInfoRequest.setAuthKey(authKey);

        // 요청 아이템 설정.
        userInfoRequest.setTargetIdx(user.getIdx());

        // 서버에 요청.
        userManager.getUserByIdx(userInfoRequest, makeFollowHandler(userManager, user));
    }

    // 즐겨찾기를 위한 리스너를 생성해 반환한다.
    private ResponseListener makeFollowHandler(final UserManager userManager,
                                               final UserInfo userInfo)
    {

        // Unlike the profile flow, this path shows no progress dialog and gives no user-visible
        // feedback on failure.
        ResponseListener userInfoListener = new ResponseListener()
        {
            // 서버에 유저 정보를 요청해서 받은 응답 핸들러.
            @Override
            public void onResponse(JSONObject response)
            {
                try {

                    // 파라메터 받기.
                    CmdParam param = userManager.getHttpRequest();

                    // 응답 결과 처리.
                    if (param.handleResponse(RecFriendActivity.this,
                                             response,
                                             CmdParam.ResultTiming.WHEN_SUCESS,
                                             true) == true) {

                        // 받은 아이템에서 유저 아이템 한개 추출.
                        UserInfo userInfoFromServer = (UserInfo) param.getResult().get("user_info");
                        // The index from the tapped list item overwrites the server copy's index,
                        // so saveUserToDb keys the row by the selected user's index.
                        userInfoFromServer.setIdx(userInfo.getIdx());
                        //유저 디비 저장
                        saveUserToDb(userInfoFromServer);

                        // 친구 리스트 갱신 브로드 캐스트 전송.
                        Intent intent1 = new Intent("norraren.app.futurepia.messenger.activity.setting.myfriendandfavoriteslist.friendlist.update");
                        // Sent after the database write, so receivers that reload the friend list
                        // see the new row.
                        sendBroadcast(intent1);

                        // 푸른 발자국 카운트 업데이트를 위해
                        Intent mPlusMyFollowingCountIntent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.plusmyfollowingcount");
                        // The logged-in user's own index goes with the broadcast. If it is not
                        // numeric, Integer.valueOf throws into the catch below after the first
                        // broadcast has already been sent.
                        mPlusMyFollowingCountIntent.putExtra("foot_print_plus_my_following_count_user_idx", Integer.valueOf(new UserManager().getUserIdx(RecFriendActivity.this)));
                        sendBroadcast(mPlusMyFollowingCountIntent);

                    }
                } catch (Exception cause) {
                    LogUtils.logConnectError(getApplicationContext(),
                                             TAG,
                                             cause,
                                             "getUserByIdxHandler");
                }
            }
        };

        return userInfoListener;
    }

    // 서버에 유저 관계 정보 요청하기.
    private void requestUserRelation(int userIdx)
    {

        // 어떤 정보가 들어 왔는지는 추출하지 않는다.
        // 서버에서 보내준 정보만 보고 상태를 갱신한다.

        // 유저 관계 정보를 요청하기 위한 아이템 생성.
        UserRelationRequest request = new UserRelationRequest();

        // 인증 매니저 생성.
        UserManager userManager = new UserManager();

        // 인증 키 설정.
        request.setAuthKey(userManager.getKey(RecFriendActivity.this));

        // 타켓 유저 아이디 설정.
        request.setTargetIdx(userIdx);

        // 서버에 유저 관계 정보 요청.
        userManager.getUserRelation(request, makeRelationHandler(userManager, userIdx));
    }

    // 서버에 유저 관계 정보를 요청하기 위한 리스너를 생성해 반환하는 함수.
    private ResponseListener makeRelationHandler(final UserManager userManager, final int userIdx)
    {

        // 유저 관계 정보 응답 리스너.
        final ResponseListener responseListener = new ResponseListener()
        {
            // 서버에서 전송해준 유저 관계 정보를 받은 응답 핸들러.
            @Override
            public void onResponse(JSONObject response)
            {

                // 프로그레스 다이얼로그 활성화 상태면 비활성화.
                if (progressDialog != null) {
                    // Dismissed before the response is handled, so every outcome of the relation
                    // request closes the dialog.
                    progressDialog.dismiss();
                }

                try {
                    // 명령 파라메터 얻기.
                    CmdParam param = userManager.getHttpRequest();

                    // 응답 처리.
                    if (param.handleResponse(
                            RecFriendActivity.this,
                            response,
                            CmdParam.ResultTiming.WHEN_SUCESS,
                            true)) {

                        // 응답 정보 추출.
                        ChatState relation = (ChatState) param.getResult().get("relation");

                        // 유저 프로필 정보 액티비티 시작.
                        Intent intent = new Intent(RecFriendActivity.this, ProfileAndFootPrintActivity.class);
                        // The same extras as the inactive-user path, but here the blocked flag
                        // comes from the server's relation.
                        intent.putExtra("people_Info", String.valueOf(userIdx));
                        intent.putExtra("is_user_blocked", relation.isBlocked());
                        startActivity(intent);
                    } else {
                        // 프로그레스 다이얼로그 활성화 상태면 비활성화.
                        if (progressDialog != null) {
                            // Reached when handleResponse rejects the response; no profile is
                            // opened.
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception cause) {
                    // 프로그레스 다이얼로그 활성화 상태면 비활성화.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // 로그 출력.
                    LogUtils.logConnectError(getApplicationContext(),
                                             TAG,
                                             cause,
                                             "getUserRelationHandler");
                }
            }
        };

        return responseListener;
    }

    // 추천 친구 리스트에서 친구를 선택 했을 경우
    private void onRecommendedUserSelected(final String userIdx)
    {
        // 추천 친구에 대한 정보 요청.
        requestUserInfo(userIdx);
    }

    /*
    Life cycle 함수.
     */

    private void initViews()
    {
        // 친구 리스트가 없을 경우.
        this.notHaveFriendLayout = (LinearLayout) findViewById(R.id.linear_not_have_friend);

        // 검색 결과 없을 경우.
        this.notHaveSearchResultLayout = (LinearLayout) findViewById(R.id.linear_not_have_search_result);

        // 루트 레이아웃.
        this.rootLayout = (LinearLayout) findViewById(R.id.linear_root);

        // 검색결과 or 추천친구 views
        this.recFragmentPart = (LinearLayout) findViewById(R.id.linear_rec_fragment_part);
        // Stays hidden in normal mode unless other code shows it, and is made visible here only
        // for sign-up.
        this.recFriendContainer = (LinearLayout) findViewById(R.id.linear_rec_friend_container);

        // 추천 친구 수.
        this.recommendFriendNumView = (TextView) findViewById(R.id.tv_recommend_friend_num);

        // 회원가입 시 사용
        if (isSignUp) {
            // In sign-up mode the list is shown at once and the search part is hidden.
            rootLayout.setVisibility(View.VISIBLE);
            recFragmentPart.setVisibility(View.GONE);
            recFriendContainer.setVisibility(View.VISIBLE);
        }


        // 로컬의 유저 정보에서 초대 코드 설정.
        this.inviteLink = (new UserManager()).loadUserInfo(this).getInviteCode();

    }

    /**
     * Starts the main screen and finishes this one, so back does not return to the recommendation
     * step.
     */
    private void goToMain()
    {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void registerUpdateReceiver()
    {
        // Guard that keeps a second call from registering another receiver.
        if (updateReceiver != null) {
            return;
        }


        IntentFilter filter = new IntentFilter();
        filter.addAction("norraren.app.futurepia.messenger.activity.setting.recommendfriendlist.update");

        updateReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // 액션 값 추출.
                String action = intent.getAction();
                // 추천 친구 리스트 갱신 요청에 대한 액션일 경우.
                if (action.equals("norraren.app.futurepia.messenger.activity.setting.recommendfriendlist.update")) {
                    // 처리 할 태스크.
                    recFriendFragment.loadData();


                    // Reloads the fragment's data when the broadcast arrives; the empty or count
                    // layouts change later, through onLongEvent.
                    return;
                }
            }
        };

        registerReceiver(updateReceiver, filter);

    }

    /**
     * Called through onLongEvent with the total count. Example: 5 shows the list and hides both
     * empty layouts; 0 hides the list and shows the no-friend layout without touching the
     * no-search-result layout.
     */
    private void updateRecommendCount(long count)
    {
        // 추천 친구수 갱신
        recommendFriendNumView.setText(getString(R.string.rec_friend_list_rec_friend_num,
                                                 String.valueOf(count)));

        /*
        추천 친구가 없을 경우 추천 친구 레이아웃을 숨기고
        '친구 추천' 항목이 없습니다. 메시지를 보여 준다.
         */
        if (count > 0) {
            rootLayout.setVisibility(View.VISIBLE);
            notHaveFriendLayout.setVisibility(View.GONE);
            notHaveSearchResultLayout.setVisibility(View.GONE);
        } else {
            rootLayout.setVisibility(View.GONE);
            notHaveFriendLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initEmptyState()
    {
    }

    private void initFragment()
    {
        // Created anew on every onCreate; the "showmode" argument is the only thing that differs
        // between sign-up and normal mode.
        recFriendFragment = new PeopleListFragment();

        Bundle bundle = new Bundle();

        int mode = isSignUp ? 16 : 4;

        bundle.putInt("showmode", mode);

        recFriendFragment.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Added to the container found in initViews; onItemInt later depends on this being the
        // first fragment in the manager.
        ft.add(R.id.linear_rec_friend_container, recFriendFragment);
        ft.commit();
    }

    // 툴바 설정
    private void initToolbar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // 커스텀 뷰 표시 옵션.
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_rec_friend);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The inflated custom view is stretched to the full toolbar size so that its title and
        // buttons span the bar.
        View actionbarView = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams lp = actionbarView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        actionbarView.setLayoutParams(lp);


        // Child views are looked up through the toolbar because they belong to the custom layout
        // set above, not to the activity's content view.
        this.titleView = (TextView) toolbar.findViewById(R.id.title);
        this.backView = toolbar.findViewById(R.id.back);
        inviteFriendButton = (ImageView) toolbar.findViewById(R.id.btn_invite_friend);

        nextIconLayout = (LinearLayout) toolbar.findViewById(R.id.linear_next_icon);
        nextButton = (ImageView) toolbar.findViewById(R.id.btn_next);

        // 제목 설정.
        titleView.setText(getString(R.string.mypage_friend_list_add_friend_by_recommended));

        // 백버튼 이벤트.
        backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });


        inviteFriendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // 로그 출력.
                LogUtils.logDebug(TAG, "btn invite friend clicked");

                // inviteLink holds the invite code from the locally stored user info; without it
                // the server is never asked for a link.
                if (inviteLink == null || inviteLink.isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            R.string.mypage_friend_list_make_invite_friend_msg_error,
                            Toast.LENGTH_LONG).show();
                } else {
                    // 초대 문구 만들기.
                    StringBuilder sb = new StringBuilder();

                    // The message string resource takes the user's display name and the invite
                    // code. shareInviteLink then adds the server link on a new line.
                    sb.append(getString(R.string.mypage_friend_list_invite_friend_msg,
                            (new UserManager()).loadUserInfo(getApplicationContext()).getDisplayName(),
                            inviteLink));

                    shareInviteLink(sb);
                }
            }
        });

        // INVISIBLE keeps the back control's space, so the title does not shift when the next icon
        // appears.
        if (isSignUp) {
            backView.setVisibility(View.INVISIBLE);
            nextIconLayout.setVisibility(View.VISIBLE);

            nextButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Until onEvent has counted FAVORITE_COUNT events, the user must confirm
                    // before leaving. Example: clickCount 2 is below 3 and shows the dialog;
                    // clickCount 3 goes straight to main.
                    if (clickCount < FAVORITE_COUNT) {
                        String info = RecFriendActivity.this.getString(R.string.sign_up_rec_friend_confirm_msg);
                        ConfirmDialog confirmDialog = new ConfirmDialog(
                                RecFriendActivity.this
                                , info
                                , ConfirmDialog.Visibility.GONE
                                , null, new ConfirmDialog.RightClickListener()
                        {
                            @Override
                            public void onRightClick()
                            {
                                RecFriendActivity.this.goToMain();
                            }
                        });
                        // Not cancelable, so the dialog closes only through its buttons; only the
                        // right button's listener moves on to main.
                        confirmDialog.setCancelable(false);
                        confirmDialog.show();
                    } else {
                        RecFriendActivity.this.goToMain();
                    }

                }
            });

        }
    }

    private void unregisterUpdateReceiver()
    {
        if (updateReceiver != null) {
            // 브로드 캐스트 해제.
            unregisterReceiver(updateReceiver);
            // Cleared so that a later register call is not blocked by the guard.
            updateReceiver = null;
        }
    }

    // 유저 정보를 디비에 저장하기 위한 함수.
    private void saveUserToDb(UserInfo userInfo)
    {
        // 친구 아이템 생성.
        norraren.app.futurepia.messenger.dto2.UserInfo friend = new norraren.app.futurepia.messenger.dto2.UserInfo();

        // 프로필 이미지 도메인.
        friend.setNickname(userInfo.getDomain());
        // 프로필 이미지.
        friend.setEmail(userInfo.getProfileImage());
        // 아이디.
        friend.setAddress(userInfo.getUserId());
        // 나이.
        friend.setAge(1);

        // 성별 설정.
        friend.setGender(0);

        // 닉네임 설정.
        friend.setPhone(userInfo.getNickname());
        // 계급.
        friend.setRank(0);
        // 인덱스 값 추출.
        String userIdxStr = userInfo.getIdx();
        // null or empty 체크.
        if (userIdxStr != null && userIdxStr.isEmpty() == false) {
            // A missing or non-numeric index leaves seq unset. The upsert below then looks up
            // whatever seq the new object already holds.
            try {
                int seq = Integer.valueOf(userIdxStr);
                // seq.
                friend.setSeq(seq);
            } catch (NumberFormatException e) {
                LogUtils.logDebug(TAG, e.getMessage());
            }
        }

        // 언어에 따라 포인트 값 결정.
        String pointStr;
        // The language is judged from the nickname, which sits in the phone field a few lines
        // above. Korean gives the "zero" resource, English the "one" resource and any other
        // language the "two" resource.
        if (AppUtils.getLanguageType(this,
                friend.getPhone()) == FeedTypes.Language.ko) {
            pointStr = getString(R.string.common_num_zero);
        } else if (AppUtils.getLanguageType(this,
                friend.getPhone()) == FeedTypes.Language.en) {
            pointStr = getString(R.string.common_num_one);
        } else {
            pointStr = getString(R.string.common_num_two);
        }

        // 포인트 설정.
        friend.setPoints(Integer.valueOf(pointStr));

        // 디비에 존재 할 경우 업데이트.
        // 디비에 존재하지 않을 경우 등록.
        DatabaseService databaseService = DatabaseService.getInstance(RecFriendActivity.this);
        // Upsert keyed by seq: an existing row is updated, otherwise a new row is inserted, so
        // marking the same user twice does not add a duplicate.
        if (databaseService.getMessage(friend.getSeq()) != null) {
            // 아이템 디비에 업데이트.
            databaseService.updateMessage(friend);
        } else {
            // 아이템 디비 삽입.
            databaseService.insertMessage(friend);
        }
    }

    /**
     * The number of counted events after which the sign-up next button skips its confirmation
     * dialog.
     */
    private static final int FAVORITE_COUNT = 3;

    // 회원가입 모드에서 이벤트 횟수를 센다.
    @Override
    public void onEvent()
    {
        // Events in normal mode are ignored, so clickCount stays 0 there.
        if(isSignUp){
            clickCount++;
        }
    }

    @Override
    public void onLongEvent(long param)
    {
        // The fragment reports the recommendation total through this callback; it drives both the
        // count text and the empty state.
        updateRecommendCount(param);
    }

    @Override
    public void onStringAction(UserInfo userInfo, String data) {
    }

    @Override
    public void onItemString(UserInfo param, String itemString)
    {
        // Only normal mode opens a profile on tap; in sign-up mode a tap does nothing here.
        if (!isSignUp) {
            onRecommendedUserSelected(param.getIdx());
        }

    }

    /*
   회원가입 모드 즐겨찾기 or 일반모드 친구 추가
    */
    @Override
    public void onItemInt(UserInfo userInfo, int mode){

        // Modes 0 and 1 update the list in place, favoriting in sign-up mode and adding a friend
        // otherwise. Mode 2 skips that step, but every mode still runs requestFollowUser below.
        if (mode == FriendSource.FROM_MARK_RECOMMENDED_FRIEND.ordinal() || mode == FriendSource.FROM_MARK_SIGN_UP_RECOMMENDED_FRIEND.ordinal()) {
            if(recFriendFragment == null) {
                FragmentManager fm = getSupportFragmentManager();
                // Takes the first attached fragment; on an empty list get(0) throws
                // IndexOutOfBoundsException.
                this.recFriendFragment = (PeopleListFragment) fm.getFragments().get(0);
            }
            if(isSignUp) {
                recFriendFragment.favoriteUser(userInfo);
            }else {
                recFriendFragment.addFriend(userInfo, false);
            }
        }

        requestFollowUser(userInfo);
    }

    @Override
    public void onBackPressed()
    {
        // Sign-up mode hands back presses to the exit handler, and does nothing if that handler is
        // missing. Normal mode simply finishes; super is never called.
        if (isSignUp) {
            if(backPressHandler != null) {
                backPressHandler.onBackPressed();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any callback can reach requestUserInfo, which calls show() on it without
        // a null check.
        this.progressDialog = new LoadingDialog(this);
        this.backPressHandler = new BackPressExitHandler(this);

        // Must come before readSignUpExtra's consumers, initViews and initToolbar, so that
        // findViewById can find the layout's views.
        setContentView(R.layout.activity_rec_friend);

        // Must run before initViews, initToolbar and initFragment, all of which branch on
        // isSignUp.
        readSignUpExtra();

        // 변수 초기화
        initViews();

        // 툴바 설정하기
        initToolbar();

        // 텅빈 상태 설정
        initEmptyState();

        initFragment();

        // Registered last, once recFriendFragment exists, because the receiver calls loadData on
        // it.
        registerUpdateReceiver();
    }

    @Override
    protected void onDestroy()
    {
        LogUtils.logDebug(TAG, "onDestory()");

        // 뷰 해제
        this.toolbar = null;
        // Response handlers that arrive after destroy check progressDialog for null before
        // dismissing.
        this.progressDialog = null;
        notHaveFriendLayout = null;
        notHaveSearchResultLayout = null;
        rootLayout = null;
        recFragmentPart = null;
        recFriendContainer = null;
        recommendFriendNumView = null;

        titleView = null;
        backView = null;
        inviteFriendButton = null;

        nextIconLayout = null;
        nextButton = null;

        // Cleared before the receiver is unregistered.
        recFriendFragment = null;

        // Balances the registration made in onCreate, so the receiver does not outlive the
        // activity.
        unregisterUpdateReceiver();
        // 부모 함수 호출
        super.onDestroy();
    }

}
