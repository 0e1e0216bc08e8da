/*
 * Runs the login screen: a login tap reads the ID and password fields and, once both are
 * non-empty, starts a chain of asynchronous requests in which each callback starts the next. The
 * login response saves the key, user record, tags and domain, and a detailed account request then
 * fills and saves the stored user record. Next, if the refresh-token flag is set, a
 * push-registration request runs; unless the referral flag is set, a reward check runs; and the
 * chain ends by opening the tag screen or the main screen. A login response with no user record
 * but a webuser flag of "1" goes to the account-link terms screen instead. The handlers share
 * responseData, webUserFlag and hashtags, plus one progress dialog that is shown before the first
 * request and dismissed by any step that fails.
 */
package norraren.app.futurepia.messenger.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.signup.AccountLinkTermsActivity;
import norraren.app.futurepia.messenger.activity.signup.CellPhoneCertificationActivity;
import norraren.app.futurepia.messenger.activity.signup.SignUpActivity;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.model2.LogEntry;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatEmoji;
import norraren.app.futurepia.messenger.api.request.ChatFeed;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.notify.NotificationManager2;
import norraren.app.futurepia.messenger.network.notify.body.ReqSetFcmInfo;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Validator;
import norraren.app.futurepia.messenger.view.FPEditText;

public class LoginActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and cleared in onDestroy; the navigation helpers check it
     * for null before building an intent, so a late response starts no screen.
     */
    private Context context = null;

    private Toolbar toolbar = null; // android toolbar
    private FPEditText idEdit = null;
    private FPEditText passwordEdit = null;
    private View loginButton = null;
    private View signUpButton = null;
    private View findIdButton = null;
    private View findPasswordButton = null;
    private InfoDialog messageDialog = null;
    private LoadingDialog progressDialog = null;

    private UserManager accountManager = null;
    private InfoManager rewardRequester = null;
    private NotificationManager2 fcmRequester = null;

    /**
     * Result map of the most recent handled response; each handler overwrites it, and onDestroy
     * clears it.
     */
    private ParamMap responseData = null;
    /**
     * Filled from the login response's "hashtag" entry; goToMain reads it later to choose between
     * the tag screen and the main screen.
     */
    private List<String> hashtags = null;

    /**
     * The "webuser" value from the login response, kept so the later reward handler can test it
     * against "1".
     */
    private String webUserFlag = null;
    private String userId = null;
    /**
     * userInfo and webUsers come only from the launching intent and are passed on unchanged to the
     * find-ID and find-password screens.
     */
    private UserDetail userInfo = null;
    private List<LogEntry> webUsers = null;

    /**
     * Closes this screen when the "norraren.app.futurepia.exit.login" broadcast arrives; onCreate
     * registers it and onDestroy unregisters it.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Replaces the standard action bar content with the shared custom toolbar layout, then
        // stretches that view to fill the whole bar.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View customNav = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams layoutParams = customNav.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        customNav.setLayoutParams(layoutParams);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        View backButton = toolbar.findViewById(R.id.back);

        title.setText(getString(R.string.intro_login));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // if 본인 인증된 사용자라면...으로 처리
                if (accountManager.hasUserTel(context)) {
                    finishAffinity();
                } else {
                    finish();
                }
            }
        });
    }

    private void showErrorDialog(int messageId) {
        // Shows the given string resource with a confirm listener that does nothing, so the only
        // effect of confirming is closing the dialog.
        messageDialog = new InfoDialog(context, messageId, 1,
                new InfoDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() { }
                });
        messageDialog.show();
    }

    private void sendLoginRequest(ChatFeed feedRequest) {
        // The password is passed to the account manager before the request goes out, so this
        // happens whether or not the login succeeds.
        accountManager.setPwCryptoEncrypted(context, feedRequest.getPassword());
        accountManager.loginProcess(feedRequest, createLoginHandler());
    }

    private void attemptLogin() {
        ChatFeed feedRequest = new ChatFeed();
        feedRequest.setUserId(idEdit.getText());
        feedRequest.setPassword(passwordEdit.getText());
        // Besides the typed credentials, the request carries the stored phone number and its
        // country, a fixed "Android" device type and the device's Android ID.
        feedRequest.setUserTel(accountManager.getUserTel(context));
        feedRequest.setUserTelCountry(accountManager.getUserTelCountry(context));
        feedRequest.setDeviceType("Android");
        feedRequest.setAndroidId(AppUtils.getAndroidId(context));

        // If validation fails, the method shows an error dialog and returns without showing the
        // progress dialog or sending anything.
        if (validateLoginInput(feedRequest)) {
            progressDialog.show();
            sendLoginRequest(feedRequest);
        }
    }

    private void requestRewardInfo() {
        rewardRequester.checkRewardInfo(createRewardInfoHandler());
    }

    /**
     * Deletes all local database data only when an earlier account differs from the one logging
     * in: stored "alice" with new "bob" clears everything, while stored "alice" with new "alice",
     * an empty stored ID or a null new record keeps it.
     */
    private void clearPreviousAccount(UserDetail newUserDetail) {
        if (newUserDetail == null)
            return;

        String lastLoginId = accountManager.getUserId(context);

        if (lastLoginId == null || lastLoginId.isEmpty())
            return;

        if (!lastLoginId.equals(newUserDetail.getUserId())) {
            DatabaseService.getInstance(context).clearAll();
        }
    }

    private ResponseListener createMyInfoHandler(final List<?> hashTagList) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmdParam = accountManager.getHttpRequest();
                    // The result map is read only when handleResponse returns true; otherwise the
                    // progress dialog is dismissed and the chain stops at this step.
                    if (cmdParam.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        responseData = cmdParam.getResult();
                        UserInfo userInfoResponse = (UserInfo) responseData.get("user_info");

                        String userId = userInfoResponse.getUserId();
                        // If the response carries no user ID, the ID already in the stored record
                        // is kept, so the saved record never gets an empty ID from this response.
                        if (userId == null || userId.isEmpty()) {
                            userId = accountManager.loadUserInfo(context).getUserId();
                        }

                        // 서버에서 받은 데이터를 UserDetail 객체에 채움
                        UserDetail userDetail = accountManager.loadUserInfo(context);
                        // Each boolean from the response becomes a "Y" or "N" string, the form the
                        // stored record uses; for example, isAgreeTerms() true gives "Y".
                        String strAgreeTerms = userInfoResponse.isAgreeTerms() ? "Y" : "N";
                        String strAgreePersonalInfo = userInfoResponse.isAgreePersonalInfo() ? "Y" : "N";
                        String strAgreeLocation = userInfoResponse.isAgreeLocation() ? "Y" : "N";
                        String strAgreeAge = userInfoResponse.isAgreeAge() ? "Y" : "N";
                        String strSubscribe = userInfoResponse.isSubscribe() ? "Y" : "N";
                        String strEmailFlag = userInfoResponse.isEmailFlag() ? "Y" : "N";
                        String strChatFlag = userInfoResponse.isChatFlag() ? "Y" : "N";
                        String strFeedFlag = userInfoResponse.isFeedFlag() ? "Y" : "N";
                        String strMarketingFlag = userInfoResponse.isMarketingFlag() ? "Y" : "N";
                        String strEventFlag = userInfoResponse.isEventFlag() ? "Y" : "N";
                        String strAgreeOlder = userInfoResponse.isAgreeOlder() ? "Y" : "N";
                        String strWebUserFlag = userInfoResponse.isWebUser() ? "Y" : "N";
                        String strOptionFlag = userInfoResponse.isOptionFlag() ? "Y" : "N";

                        try {
                            userDetail.setUserId(userId);
                            userDetail.setReferrer(userInfoResponse.getReferrer());
                            userDetail.setLastLogin(userInfoResponse.getLastLogin());
                            userDetail.setAgreeTerms(strAgreeTerms);
                            userDetail.setCompany(userInfoResponse.getCompany());
                            userDetail.setZipCode(userInfoResponse.getZipCode());
                            userDetail.setCountry(userInfoResponse.getCountry());
                            userDetail.setCity(userInfoResponse.getCity());
                            userDetail.setUserId(userId);
                            userDetail.setAgreePersonalInfo(strAgreePersonalInfo);
                            userDetail.setAgreeLocation(strAgreeLocation);
                            userDetail.setAgreeAge(strAgreeAge);
                            userDetail.setUserIdx(String.valueOf(userInfoResponse.getUserIdx()));
                            userDetail.setNickname(userInfoResponse.getNickname());
                            userDetail.setPhotoUrl(userInfoResponse.getPhotoUrl());
                            userDetail.setSubscribe(strSubscribe);
                            userDetail.setEmailFlag(strEmailFlag);
                            userDetail.setUpdatedAt(userInfoResponse.getUpdatedAt());
                            userDetail.setChatFlag(strChatFlag);
                            userDetail.setExtra(userInfoResponse.getExtra());
                            userDetail.setFeedFlag(strFeedFlag);
                            userDetail.setPhone(userInfoResponse.getPhone());
                            userDetail.setMarketingFlag(strMarketingFlag);
                            userDetail.setTag(userInfoResponse.getTag());
                            userDetail.setEventFlag(strEventFlag);
                            userDetail.setOver14(strAgreeOlder);
                            userDetail.setWebUser(strWebUserFlag);
                            userDetail.setLastAccess(userInfoResponse.getLastAccess());
                            userDetail.setToken(userInfoResponse.getToken());
                            userDetail.setOptionFlag(strOptionFlag);
                            userDetail.setEmail(userInfoResponse.getEmail());
                            userDetail.setAddress(userInfoResponse.getRecCode());
                            userDetail.setEmailSearch(userInfoResponse.isEmailSearch() ? "Y" : "N");
                            userDetail.setIdSearch(userInfoResponse.isIdSearch() ? "Y" : "N");
                            userDetail.setFriendListOpen(userInfoResponse.isFollowingPublic() ? "Y" : "N");
                            userDetail.setProfileOpen(userInfoResponse.isProfilePublic() ? "Y" : "N");
                            userDetail.setGroupMemberOpen(userInfoResponse.isMemberPublic() ? "Y" : "N");
                            userDetail.setFeedNotification(userInfoResponse.isFeedNotification() ? "Y" : "N");
                            userDetail.setReplyNotification(userInfoResponse.isReplyNotification() ? "Y" : "N");
                            userDetail.setChatNotification(userInfoResponse.isChatNotification() ? "Y" : "N");
                            userDetail.setBetNotification(userInfoResponse.isBetNotification() ? "Y" : "N");
                            userDetail.setRewardNotification(userInfoResponse.isRewardNotification() ? "Y" : "N");
                            userDetail.setAddFriendNotification(userInfoResponse.isAddFriendNotification() ? "Y" : "N");
                            userDetail.setTotalNotification(userInfoResponse.isTotalNotification() ? "Y" : "N");

                        } catch (Exception e) {
                            // If any setter throws, the record is not saved, the dialog closes,
                            // the error is logged and the chain stops.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            LogUtils.logConnectError(getApplicationContext(), "LoginActivity", e, "detailedMyInfoHandler");
                            return;
                        }

                        // The record must be saved before the next step, because the steps that
                        // follow read their state from the account manager rather than from this
                        // callback.
                        accountManager.saveUserInfo(context, userDetail);

                        // When the refresh-token flag is set, push registration runs first and its
                        // handler makes the same reward-or-main choice; when the flag is clear,
                        // that choice is made here.
                        if (accountManager.isRefreshToken(getApplicationContext())) {
                            requestFcmInfo();
                        } else {
                            if(!accountManager.isRecCodePia(context)) {
                                requestRewardInfo();
                            } else {
                                proceedToMain();
                            }
                        }

                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                    }

                } catch (Exception e) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    LogUtils.logConnectError(getApplicationContext(), "LoginActivity", e, "detailedMyInfoHandler");
                }
            }
        };
    }

    // intent에 담기진 정보를 읽어들이는 메서드
    private void readIntentExtras() {
        // Reads the optional "user_id" prefill, the serialized user record and the parcelable
        // web-user list; with no extras, all three stay null.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            userId = extras.getString("user_id");
            userInfo = (UserDetail) extras.getSerializable("user_info");
            webUsers = getIntent().getParcelableArrayListExtra("web_user");
        }
    }

    private ResponseListener createRewardInfoHandler() {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed before the response is parsed, so it is gone whether the
                // check succeeds, fails or throws.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam cmdParam = rewardRequester.getRequest();
                    if (cmdParam.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        responseData = cmdParam.getResult();

                        // This is an unboxing cast, so a value that is not an Integer throws; that
                        // exception is caught below and only logged, and no screen is opened.
                        int recommendEvent = (int) responseData.get("recommend_event");

                        // Only a recommend_event of 1 together with a webuser flag of "1" sets the
                        // referral flag, which makes later logins skip this reward check.
                        if (recommendEvent == 1 && "1".equals(webUserFlag)) {
                            accountManager.setRecCodePia(context, true);

                            goToMain();
                            return;
                        }

                        proceedToMain();
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "LoginActivity", e, "getCheckRewardInfoHandler");
                }
            }
        };
    }

    private ResponseListener createFcmHandler() {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmdParam = fcmRequester.getCall();
                    if (cmdParam.handleResponse(LoginActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // Clearing the flag means later logins skip push registration until
                        // something sets the flag again.
                        accountManager.setRefreshToken(getApplicationContext(), false);
                        // Turns the news subscription on right after registration succeeds, then
                        // continues with the same reward-or-main choice the account handler uses.
                        AppUtils.updateNewsSubscription(getApplicationContext(), true);

                        if(!accountManager.isRecCodePia(context)) {
                            requestRewardInfo();
                        } else {
                            proceedToMain();
                        }
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                } catch (Exception e) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    LogUtils.logConnectError(getApplicationContext(), "LoginActivity", e, "getSetFcmInfoHandler");
                }
            }
        };
    }

    private ResponseListener createLoginHandler() {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    CmdParam cmdParam = accountManager.getHttpRequest();
                    if (cmdParam.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        responseData = cmdParam.getResult();
                        // webUserFlag is kept in the field because the reward handler runs later,
                        // in a separate callback.
                        webUserFlag = (String)responseData.get("webuser");
                        UserDetail userDetail = (UserDetail)responseData.get("user_info");

                        // userDetail이 null이면서 webUserFlag가 1로 돌아오면 AccountLinkTermsActivity로 넘어갑니다.
                        if (userDetail == null && webUserFlag.equals("1")) {
                            // 프로그레스 다이얼로그가 떠있으면 사라지게 합니다.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            // The typed ID and password are forwarded so the link-terms screen can
                            // continue with the same credentials; this screen stays open under it.
                            Intent intent = new Intent(context, AccountLinkTermsActivity.class);
                            intent.putExtra("user_id", idEdit.getText());
                            intent.putExtra("password", passwordEdit.getText());
                            startActivity(intent);
                            return;
                        }
                        String key = (String)responseData.get("key");
                        hashtags = AppUtils.castList(responseData.get("hashtag"), String.class);

                        // Must run before saveUserInfo, because it compares the new user with the
                        // ID already stored; after the save, both IDs would match and no clear
                        // would happen.
                        clearPreviousAccount(userDetail);
                        // The key is stored first, because the detailed account request below
                        // reads it back through getKey.
                        accountManager.setKey(context, key);
                        accountManager.setUserTel(context, accountManager.getUserTel(context));
                        accountManager.saveUserInfo(context, userDetail);
                        accountManager.setMyHashTagList(context, hashtags);
                        accountManager.setDomain(context, userDetail.getDomain());

                        ChatEmoji chatEmoji = new ChatEmoji();
                        chatEmoji.setKey(accountManager.getKey(context));

                        // The next request is the detailed account fetch; its handler continues
                        // the chain.
                        accountManager.getMyAccount(chatEmoji, createMyInfoHandler(hashtags));

                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                    }

                } catch (Exception e) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    LogUtils.logConnectError(getApplicationContext(), "LoginActivity", e, "getUserLoginHandler");
                }
            }
        };
    }

    private void bindViews() {
        idEdit = (FPEditText) findViewById(R.id.edit_id);
        passwordEdit = (FPEditText) findViewById(R.id.edit_password);
        loginButton = findViewById(R.id.btn_login);
        signUpButton = findViewById(R.id.btn_sign_up);
        findIdButton = findViewById(R.id.btn_find_id);
        findPasswordButton = findViewById(R.id.btn_find_password);
    }

    private boolean validateLoginInput(ChatFeed feedRequest) {
        // The ID is checked before the password, so when both are empty only the empty-ID message
        // appears.
        if (Validator.isEmpty(feedRequest.getUserId())) {
            showErrorDialog(R.string.signup_empty_id);
            return false;
        }

        if (Validator.isEmpty(feedRequest.getPassword())) {
            showErrorDialog(R.string.signup_empty_password);
            return false;
        }

        return true;
    }

    private void goToCellPhoneCertification() {
        // finish() runs even when no certification screen was started, so this screen always
        // closes.
        if(context != null){
            Intent intent = new Intent(context, CellPhoneCertificationActivity.class);
            startActivity(intent);
        }
        finish();
    }

    private void goToFindId() {
        if(context != null){

            Intent intent = new Intent(context, FindIdActivity.class);
            intent.putExtra("user_info", userInfo);
            // The list came from getParcelableArrayListExtra, which returns an ArrayList, so this
            // cast holds; when the launching intent had no extras, null is passed on.
            intent.putParcelableArrayListExtra("web_user", (ArrayList<? extends Parcelable>) webUsers);
            startActivity(intent);
        }
    }

    private void goToFindPassword() {
        if(context != null){

            Intent intent = new Intent(context, FindPasswordActivity.class);
            intent.putExtra("user_info", userInfo);
            intent.putParcelableArrayListExtra("web_user", (ArrayList<? extends Parcelable>) webUsers);

            startActivity(intent);
        }
    }

    // A user with no tags goes to the tag screen first; it opens the main screen once they are saved.
    private void goToMain() {
        if(context != null){
            // The login handler fills hashtags before any path reaches here, so an empty list
            // sends the user to the tag screen and a non-empty one to the main screen.
            Intent intent = new Intent(context, hashtags.isEmpty() ? HashTagInputActivity.class : MainActivity.class);
            // NEW_TASK together with CLEAR_TASK starts the chosen screen as the root of a fresh
            // task, removing this login screen and everything beneath it from the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Forwards to goToMain; the reward handler calls goToMain directly in one branch and this
     * method in the other, and both reach the same screen.
     */
    private void proceedToMain() {
        goToMain();
    }

    private void goToSignUp() {
        if (context != null) {
            Intent intent = new Intent(context, SignUpActivity.class);
            startActivity(intent);
        }
    }

    private void setClickListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSignUp();
            }
        });

        findIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToFindId();
            }
        });

        findPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToFindPassword();
            }
        });
    }

    private void requestFcmInfo() {
        ReqSetFcmInfo userProfile = new ReqSetFcmInfo();
        // The request's email field is filled with the stored key, its nickname with the stored
        // token, and its avatar URL with a fixed "Android".
        userProfile.setEmail(accountManager.getKey(getApplicationContext()));
        userProfile.setNickname(accountManager.getToken(getApplicationContext()));
        userProfile.setAvatarUrl("Android");

        fcmRequester.sendNotification(userProfile, createFcmHandler());
    }

    @Override
    public void onBackPressed() {
        // 본인인증한 사용자라면 finishAffinity로 처리
        if (accountManager.hasUserTel(context)) {
            finishAffinity();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before the managers and dialogs below use it, and before the
        // certification check reads the stored phone number.
        context = this;
        accountManager = new UserManager();
        rewardRequester = new InfoManager();
        fcmRequester = new NotificationManager2();
        DatabaseService.getInstance(this);

        setContentView(R.layout.activity_login);

        readIntentExtras();
        setupToolbar();
        bindViews();
        setClickListeners();

        progressDialog = new LoadingDialog(context);

        // 로그인 vs 본인인증 선택 해야되는 시점
        if (!accountManager.hasUserTel(context)) {
            // finish() only schedules the close, so the rest of onCreate still runs, including
            // registering the receiver that onDestroy unregisters.
            goToCellPhoneCertification();
        }

        // Prefills the ID field only when the launching intent supplied "user_id".
        if (userId != null) {
            idEdit.setText(userId);
        }


        // The receiver is registered here and unregistered in onDestroy, so each onCreate is
        // matched by exactly one unregister.
        registerReceiver(exitReceiver,new IntentFilter("norraren.app.futurepia.exit.login"));
    }

    @Override
    protected void onDestroy() {
        context = null;
        toolbar = null;
        messageDialog = null;

        accountManager = null;
        rewardRequester = null;
        fcmRequester = null;

        // Clearing the shared result map drops any response objects it still holds.
        if(responseData != null) {
            responseData.clear();
            responseData = null;
        }

        idEdit = null;
        passwordEdit = null;
        loginButton = null;
        signUpButton = null;
        findIdButton = null;
        findPasswordButton = null;

        userInfo = null;
        webUsers = null;

        // Must come before super.onDestroy(); a receiver left registered would keep a reference to
        // this destroyed activity.
        unregisterReceiver(exitReceiver);

        super.onDestroy();
    }
}
