/*
 * Collects consent to four terms, with one master checkbox kept in step with them, and then links
 * an account through a chain of server calls. The chain confirms the web user with stored device
 * data and the id and password from the intent, logs in, fetches the full profile, registers push
 * info when a refresh flag is set, checks reward status when needed, and finally opens the next
 * screen. Each step's reply goes to a ResponseListener built by a create...Handler method, and on
 * success that listener starts the next request. The loading dialog is shown once before the first
 * request and dismissed on failure, on an exception or just before leaving. The userId and
 * password fields come from the intent, and hashtags is filled by the login step and read when
 * choosing the next screen.
 */
package norraren.app.futurepia.messenger.activity.signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.common.SyncDataActivity;
import norraren.app.futurepia.messenger.activity.login.HashTagInputActivity;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.notify.NotificationManager2;
import norraren.app.futurepia.messenger.network.notify.body.ReqSetFcmInfo;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatEmoji;
import norraren.app.futurepia.messenger.api.request.ChatFeed;
import norraren.app.futurepia.messenger.api.request.WebUserConfirmRequest;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Validator;

/**
 * The screen is reached with "user_id" and "password" extras. It ends either by the user backing
 * out or by starting the tag-input or sync screen and finishing itself.
 */
public class AccountLinkTermsActivity extends AppCompatActivity {

    private Toolbar toolbar = null;
    /**
     * Master checkbox. It is checked by the individual listeners when all four boxes are ticked
     * and cleared when any one is unticked, and it alone gates the confirm button.
     */
    private CheckBox chkAgreement = null;
    private FrameLayout btnAgreementConfirm = null;
    private TextView btnShowTerms = null;
    /**
     * The four individual consents. Each has a matching TextView below whose colour turns red by
     * highlightUncheckedTerms and back to normal when its box is ticked.
     */
    private CheckBox chkSignupAgreeTerms = null;
    private CheckBox chkSignupAgreePersonalInfo = null;
    private CheckBox chkSignupAgreeLocationBasedTerms = null;
    private CheckBox chkSignupAgreeOlder14Years = null;
    private TextView tvSignupAgreeTerms = null;
    private TextView tvSignupAgreePersonalInfo = null;
    private TextView tvSignupAgreeLocationBasedTerms = null;
    private TextView tvSignupAgreeOlder14Years = null;

    /**
     * Created in onCreate and set to null in onDestroy. Every handler checks it for null, so a
     * reply that arrives after destroy skips the dismissal.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Set from the login reply and read by startSyncDataActivity to choose the next screen.
     */
    private List<String> hashtags = null;
    /**
     * Read from the intent extras and stay null when the intent carries no extras. They are sent
     * in the confirm request as they are, and only checked for emptiness after that request
     * succeeds.
     */
    private String userId = null;
    private String password = null;

    /**
     * Order matters here: the layout must be set before bindViews and setupToolbar call
     * findViewById, and the extras are read last because nothing before needs them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        loadingDialog = new LoadingDialog(this);

        setContentView(R.layout.activity_account_linked_consent_terms);
        AppUtils.applyLanguageSetting(this);


        bindViews();

        setupToolbar();
        setClickListeners();

        readIntentExtras();

    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Back ends the screen without starting any request; whatever a reply handler is waiting on
     * then finds loadingDialog cleared by onDestroy.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Drops view and dialog references and empties the tag list. Replies still in flight see
     * loadingDialog as null and skip dismissing it.
     */
    @Override
    protected void onDestroy() {
        LogUtils.logDebug("AccountLinkTermsActivity", "onDestory()");

        toolbar = null;
        chkAgreement = null;
        btnAgreementConfirm = null;
        loadingDialog = null;

        if(hashtags != null) {
            hashtags.clear();
            hashtags = null;
        }
        hashtags = null;

        super.onDestroy();
    }

    /**
     * Must run after setContentView, otherwise every lookup returns null and the listeners set
     * later would fail. The toolbar is bound separately in setupToolbar.
     */
    private void bindViews() {
        chkAgreement = findViewById(R.id.chk_agreement);
        btnAgreementConfirm = findViewById(R.id.btn_agreement_confirm);
        btnShowTerms = findViewById(R.id.btn_show_terms);
        chkSignupAgreeTerms = findViewById(R.id.chk_signup_agree_terms);
        chkSignupAgreePersonalInfo = findViewById(R.id.chk_signup_agree_personal_info);
        chkSignupAgreeLocationBasedTerms = findViewById(R.id.chk_signup_agree_location_based_terms);
        chkSignupAgreeOlder14Years = findViewById(R.id.chk_signup_agree_14_years_older);
        tvSignupAgreeTerms = findViewById(R.id.tv_signup_agree_terms);
        tvSignupAgreePersonalInfo = findViewById(R.id.tv_signup_agree_personal_info);
        tvSignupAgreeLocationBasedTerms = findViewById(R.id.tv_signup_agree_location_based_terms);
        tvSignupAgreeOlder14Years = findViewById(R.id.tv_signup_agree_14_years_older);
    }

    /**
     * Replaces the default action bar content with a custom layout. The title and back views are
     * looked up inside the toolbar because the custom view is attached there.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // display options: show custom view
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View viewActionBar = getSupportActionBar().getCustomView();
        // Stretching the custom view to MATCH_PARENT in both directions lets it fill the whole bar
        // rather than wrapping its content.
        ViewGroup.LayoutParams params = viewActionBar.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        viewActionBar.setLayoutParams(params);

        TextView titleView = toolbar.findViewById(R.id.title);
        View backButton = toolbar.findViewById(R.id.back);
        titleView.setText(R.string.account_link_terms_title);

        // The toolbar back button reports RESULT_CANCELED, so a caller that started this screen
        // for a result sees a cancel.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);

                finish();
            }
        });

    }


    /**
     * Wires the terms link, the master and individual checkboxes, and the confirm button. Calling
     * setChecked from code does not fire these click listeners, so the boxes update each other
     * without looping.
     */
    private void setClickListeners() {

        btnShowTerms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AccountLinkTermsActivity.this, SnackTermsActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a SnackTermsActivity already on top of the
                // stack instead of stacking a second copy each time the link is tapped.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        // Ticking the master box ticks all four and also restores their normal drawable and text
        // colour, undoing any red highlight. Unticking it clears all four but leaves their styling
        // as it is.
        chkAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkAgreement.isChecked()) {
                    chkSignupAgreeTerms.setChecked(true);
                    chkSignupAgreePersonalInfo.setChecked(true);
                    chkSignupAgreeLocationBasedTerms.setChecked(true);
                    chkSignupAgreeOlder14Years.setChecked(true);
                    chkSignupAgreeTerms.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox));
                    chkSignupAgreePersonalInfo.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox));
                    chkSignupAgreeLocationBasedTerms.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox));
                    chkSignupAgreeOlder14Years.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox));
                    tvSignupAgreeTerms.setTextColor(getResources().getColor(R.color.Color_11));
                    tvSignupAgreePersonalInfo.setTextColor(getResources().getColor(R.color.Color_11));
                    tvSignupAgreeLocationBasedTerms.setTextColor(getResources().getColor(R.color.Color_11));
                    tvSignupAgreeOlder14Years.setTextColor(getResources().getColor(R.color.Color_11));
                } else {
                    chkSignupAgreeTerms.setChecked(false);
                    chkSignupAgreePersonalInfo.setChecked(false);
                    chkSignupAgreeLocationBasedTerms.setChecked(false);
                    chkSignupAgreeOlder14Years.setChecked(false);
                }
            }
        });

        // Each individual box ticks the master only when the other three are already ticked. For
        // example, with terms, personal info and location ticked, ticking the age box here sets
        // the master. Ticking also resets this row's red highlight, while unticking any box always
        // clears the master.
        chkSignupAgreeTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkSignupAgreeTerms.isChecked()) {
                    if (chkSignupAgreePersonalInfo.isChecked() && chkSignupAgreeLocationBasedTerms.isChecked() && chkSignupAgreeOlder14Years.isChecked())
                        chkAgreement.setChecked(true);
                    chkSignupAgreeTerms.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox));
                    tvSignupAgreeTerms.setTextColor(getResources().getColor(R.color.Color_11));
                } else {
                    chkAgreement.setChecked(false);
                }
            }
        });

        // Same rule as the terms box, with personal info as the row being changed.
        chkSignupAgreePersonalInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkSignupAgreePersonalInfo.isChecked()) {
                    if (chkSignupAgreeTerms.isChecked() && chkSignupAgreeLocationBasedTerms.isChecked() && chkSignupAgreeOlder14Years.isChecked())
                        chkAgreement.setChecked(true);
                    chkSignupAgreePersonalInfo.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox));
                    tvSignupAgreePersonalInfo.setTextColor(getResources().getColor(R.color.Color_11));
                } else {
                    chkAgreement.setChecked(false);
                }
            }
        });

        // Same rule, for the location-based terms row.
        chkSignupAgreeLocationBasedTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkSignupAgreeLocationBasedTerms.isChecked()) {
                    if (chkSignupAgreeTerms.isChecked() && chkSignupAgreePersonalInfo.isChecked() && chkSignupAgreeOlder14Years.isChecked())
                        chkAgreement.setChecked(true);
                    chkSignupAgreeLocationBasedTerms.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox));
                    tvSignupAgreeLocationBasedTerms.setTextColor(getResources().getColor(R.color.Color_11));
                } else {
                    chkAgreement.setChecked(false);
                }
            }
        });

        // Same rule, for the age row.
        chkSignupAgreeOlder14Years.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkSignupAgreeOlder14Years.isChecked()) {
                    if (chkSignupAgreeTerms.isChecked() && chkSignupAgreePersonalInfo.isChecked() && chkSignupAgreeLocationBasedTerms.isChecked())
                        chkAgreement.setChecked(true);
                    chkSignupAgreeOlder14Years.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox));
                    tvSignupAgreeOlder14Years.setTextColor(getResources().getColor(R.color.Color_11));
                } else {
                    chkAgreement.setChecked(false);
                }
            }
        });

        // The master state stands for all four consents. When it is off, only the missing rows are
        // marked red and an error dialog is shown; no request is sent.
        btnAgreementConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkAgreement.isChecked()) {
                    requestWebUserConfirm();
                } else {
                    highlightUncheckedTerms();
                    showErrorMessage(getString(R.string.account_link_terms_confirm_error_msg));
                }
            }
        });

    }

    /**
     * Keys "user_id" and "password". A missing extras bundle leaves both fields null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle args = intent.getExtras();

        if(args != null) {
            userId = args.getString("user_id");
            password = args.getString("password");
        }

    }

    /**
     * Only unticked rows change here. Rows already ticked keep their normal look, and each row
     * returns to normal through its own listener once it is ticked.
     */
    private void highlightUncheckedTerms()
    {
        if (!chkSignupAgreeTerms.isChecked()) {
            chkSignupAgreeTerms.setButtonDrawable(getResources().getDrawable(R.drawable.chk_signup_custom_radio));
            tvSignupAgreeTerms.setTextColor(getResources().getColor(R.color.c_ff5555));
        }
        if(!chkSignupAgreePersonalInfo.isChecked())
        {
            chkSignupAgreePersonalInfo.setButtonDrawable(getResources().getDrawable(R.drawable.chk_signup_custom_radio));
            tvSignupAgreePersonalInfo.setTextColor(getResources().getColor(R.color.c_ff5555));
        }
        if(!chkSignupAgreeLocationBasedTerms.isChecked())
        {
            chkSignupAgreeLocationBasedTerms.setButtonDrawable(getResources().getDrawable(R.drawable.chk_signup_custom_radio));
            tvSignupAgreeLocationBasedTerms.setTextColor(getResources().getColor(R.color.c_ff5555));
        }
        if(!chkSignupAgreeOlder14Years.isChecked())
        {
            chkSignupAgreeOlder14Years.setButtonDrawable(getResources().getDrawable(R.drawable.chk_signup_custom_radio));
            tvSignupAgreeOlder14Years.setTextColor(getResources().getColor(R.color.c_ff5555));
        }

    }

    /**
     * Builds the confirm request from values stored by UserManager (unique id, code, phone and
     * phone country) plus the intent credentials. The dialog shown here stays up across every
     * later step until one of them dismisses it.
     */
    private void requestWebUserConfirm() {

        UserManager userManager = new UserManager();
        WebUserConfirmRequest request = new WebUserConfirmRequest();

        request.setUniqueId(userManager.getUniqueId(this));
        request.setCode(userManager.getCode(this));
        request.setUserId(userId);
        request.setPassword(password);
        request.setUserTel(userManager.getUserTel(this));
        request.setUserTelCountry(userManager.getUserTelCountry(this));

        if(loadingDialog != null)
            loadingDialog.show();

        // The same UserManager instance is handed to the handler, because the handler reads the
        // parsed reply back through userManager.getHttpRequest().
        userManager.webUserConfirm(request, createWebUserConfirmHandler(userManager));

    }

    /**
     * On success, builds the login payload with os type "Android" and the device id, checks that
     * the id and password are not empty, and moves on to submitAccountLink. Any other outcome ends
     * the chain with the dialog dismissed.
     */
    private ResponseListener createWebUserConfirmHandler(UserManager userManager) {
        ResponseListener handler = new ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    CmdParam cmd = userManager.getHttpRequest();

                    // Only a true result from handleResponse moves the chain on; a false one just
                    // dismisses the dialog, leaving the user on this screen to retry.
                    if(cmd.handleResponse(AccountLinkTermsActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        ChatFeed country_info = new ChatFeed();
                        country_info.setUserId(userId);
                        country_info.setPassword(password);
                        country_info.setUserTel(userManager.getUserTel(AccountLinkTermsActivity.this));
                        country_info.setUserTelCountry(userManager.getUserTelCountry(AccountLinkTermsActivity.this));
                        country_info.setOsType("Android");
                        country_info.setAndroidId(AppUtils.getAndroidId(AccountLinkTermsActivity.this));

                        // A failed check has already shown its error dialog inside
                        // validateSignupInput, so only the loading dialog is left to close.
                        if(validateSignupInput(country_info)) {
                            submitAccountLink(userManager, country_info);
                        } else {
                            if(loadingDialog == null)
                                return;
                            loadingDialog.dismiss();
                        }

                    } else {

                        if(loadingDialog == null)
                            return;
                        loadingDialog.dismiss();
                    }

                } catch (Exception e) {
                    // Any exception in parsing or in building the next request stops the chain
                    // here: the dialog is closed and the error is logged with this handler's name.
                    if(loadingDialog != null)
                        loadingDialog.dismiss();

                    LogUtils.logConnectError(getApplicationContext(), "AccountLinkTermsActivity", e, "webUserConfirmHandler");

                }

            }
        };

        return handler;

    }

    /**
     * Hands the password to userManager.setPwCryptoEncrypted before the login request is sent, and
     * routes the login reply to createUserLoginHandler.
     */
    private void submitAccountLink(UserManager userManager, ChatFeed info) {


        userManager.setPwCryptoEncrypted(this, info.getPassword());
        userManager.loginProcess(info, createUserLoginHandler(userManager));
    }


    /**
     * Reads the session key, the user profile and the tag list from the login reply, stores them,
     * and then asks for the detailed account info using the key it just stored.
     */
    private ResponseListener createUserLoginHandler(UserManager userManager) {

        ResponseListener handler = new ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    CmdParam cmd = userManager.getHttpRequest();

                    if (cmd.handleResponse(AccountLinkTermsActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {


                        ParamMap result = cmd.getResult();


                        String key = (String) result.get("key");
                        UserDetail info = (UserDetail) result.get("user_info");
                        // Kept in the field so startSyncDataActivity can later choose between the
                        // tag screen and the sync screen.
                        hashtags  = AppUtils.castList(result.get("hashtag"), String.class);


                        // Runs before anything from this reply is saved, so the stored id it
                        // compares against still belongs to the previous session.
                        clearDatabaseIfUserChanged(userManager, info);


                        userManager.setKey(AccountLinkTermsActivity.this, key);

                        userManager.setUserTel(AccountLinkTermsActivity.this, userManager.getUserTel(AccountLinkTermsActivity.this));

                        userManager.saveUserInfo(AccountLinkTermsActivity.this, info);

                        userManager.setMyHashTagList(AccountLinkTermsActivity.this, hashtags);

                        ChatEmoji request = new ChatEmoji();
                        // The account request carries only the key saved two steps above, so
                        // setKey must come before this line.
                        request.setKey(userManager.getKey(AccountLinkTermsActivity.this));
                        userManager.getMyAccount(request, createDetailedMyInfoHandler(userManager, hashtags) );


                    } else {

                        if(loadingDialog == null)
                            return;
                        loadingDialog.dismiss();
                    }

                } catch (Exception e) {
                    if(loadingDialog != null)
                        loadingDialog.dismiss();

                    LogUtils.logConnectError(getApplicationContext(), "AccountLinkTermsActivity", e, "getUserLoginHandler");
                }

            }
        };

        return handler;

    }

    /**
     * Merges the server's UserInfo into the profile saved by the login step, then decides which of
     * the remaining steps to run. Boolean flags are stored as strings: for example, isAppLock()
     * true becomes "Y" and false becomes "N".
     */
    private ResponseListener createDetailedMyInfoHandler(UserManager userManager, List<?> hastags) {

        ResponseListener handler = new ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    CmdParam cmd = userManager.getHttpRequest();

                    if(cmd.handleResponse(AccountLinkTermsActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        ParamMap result = cmd.getResult();

                        UserInfo info = (UserInfo)result.get("user_info");

                        String user_id = info.getUserId();

                        // An empty id in the reply falls back to the id of the profile saved
                        // during login.
                        if(user_id == null || user_id.isEmpty()) {
                            user_id = userManager.loadUserInfo(AccountLinkTermsActivity.this).getUserId();
                        }

                        // Starting from the saved profile means any field not set below keeps its
                        // stored value.
                        UserDetail saveUserInfo = userManager.loadUserInfo(AccountLinkTermsActivity.this);

                        String country_info = info.isCountryInfo() ? "Y" : "N";
                        String discover_me = info.isDiscoverMe() ? "Y" : "N";
                        String find_friends = info.isFindFriends() ? "Y" : "N";
                        String show_on_diff_suggestion = info.isShowOnDiffSuggestion() ? "Y" : "N";
                        String email_condition = info.isEmailCondition() ? "Y" : "N";
                        String show_presence = info.isShowPresence() ? "Y" : "N";
                        String default_privacy = info.isDefaultPrivacy() ? "Y" : "N";
                        String chat_privacy = info.isChatPrivacy() ? "Y" : "N";
                        String invisible_mode = info.isInvisibleMode() ? "Y" : "N";
                        String notify_msg_status = info.isNotifyMsgStatus() ? "Y" : "N";
                        String app_lock = info.isAppLock() ? "Y" : "N";
                        String onBackupMessage = info.isBackupMessage() ? "Y" : "N";
                        String mfa_active = info.isMfaActive() ? "Y" : "N";

                        try {

                            saveUserInfo.setUserId(user_id);
                            saveUserInfo.setNickname(info.getNickname());
                            saveUserInfo.setProfileImage(info.getProfileImage());
                            saveUserInfo.setCountryInfo(country_info);
                            saveUserInfo.setStatusMessage(info.getStatusMessage());
                            saveUserInfo.setEmail(info.getEmail());
                            saveUserInfo.setTel(info.getTel());
                            saveUserInfo.setTelCountry(info.getTelCountry());

                            saveUserInfo.setDiscoverMe(discover_me);
                            saveUserInfo.setFindFriends(find_friends);
                            saveUserInfo.setShowOnDiffSuggestion(show_on_diff_suggestion);
                            saveUserInfo.setUserType(String.valueOf(info.getUserType()));
                            saveUserInfo.setBirthday(info.getBirthday());
                            saveUserInfo.setLanguage(info.getLanguage());
                            saveUserInfo.setEmailCondition(email_condition);
                            saveUserInfo.setShowPresence(show_presence);
                            saveUserInfo.setCountryCode(info.getCountryCode());
                            saveUserInfo.setDefaultPrivacy(default_privacy);
                            saveUserInfo.setRegDate(info.getRegDate());
                            saveUserInfo.setChatPrivacy(chat_privacy);
                            saveUserInfo.setBackgroundImage(info.getBackgroundImage());
                            saveUserInfo.setInvisibleMode(invisible_mode);
                            saveUserInfo.setRegion(info.getRegion());
                            saveUserInfo.setNotifyMsgStatus(notify_msg_status);
                            saveUserInfo.setAppLock(app_lock);
                            saveUserInfo.setBackupMessage(onBackupMessage);
                            saveUserInfo.setUpdateTime(Long.valueOf(info.getUpdateTime()));
                            saveUserInfo.setPlatform(info.getPlatform());
                            saveUserInfo.setMfaActive(mfa_active);
                            // The stored address field receives the reply's rec code value.
                            saveUserInfo.setAddress(info.getRecCode());
                            saveUserInfo.setEmailSearch(info.isEmailSearch() ? "Y" : "N");
                            saveUserInfo.setIdSearch(info.isIdSearch() ? "Y" : "N");
                            saveUserInfo.setFriendListOpen(info.isFollowingPublic() ? "Y" : "N");
                            saveUserInfo.setProfileOpen(info.isProfilePublic() ? "Y" : "N");
                            saveUserInfo.setGroupMemberOpen(info.isMemberPublic() ? "Y" : "N");
                            saveUserInfo.setFeedNotification(info.isFeedNotification() ? "Y" : "N");
                            saveUserInfo.setReplyNotification(info.isReplyNotification() ? "Y" : "N");
                            saveUserInfo.setChatNotification(info.isChatNotification() ? "Y" : "N");
                            saveUserInfo.setBetNotification(info.isBetNotification() ? "Y" : "N");
                            saveUserInfo.setRewardNotification(info.isRewardNotification() ? "Y" : "N");
                            saveUserInfo.setAddFriendNotification(info.isAddFriendNotification() ? "Y" : "N");
                            saveUserInfo.setTotalNotification(info.isTotalNotification() ? "Y" : "N");
                        } catch (Exception e) {
                            throw e;
                        }
                        // The merged profile is saved before branching, so every path below works
                        // with the updated data.
                        userManager.saveUserInfo(AccountLinkTermsActivity.this, saveUserInfo);

                        // With the refresh flag set, push info is registered first and its handler
                        // continues the chain. Otherwise, the reward check runs unless the rec
                        // code flag is already set, in which case the chain goes straight to the
                        // next screen.
                        if(userManager.isRefreshToken(getApplicationContext())) {
                            requestSetFcmInfo(userManager);
                        } else {

                            if (!userManager.isRecCodePia(AccountLinkTermsActivity.this)) {
                                requestCheckRewardInfo(userManager);
                            } else {

                                if (loadingDialog != null)
                                    loadingDialog.dismiss();

                                proceedToSync();
                            }
                        }

                    } else {

                        if(loadingDialog == null)
                            return;
                        loadingDialog.dismiss();
                    }

                } catch (Exception e) {
                    if(loadingDialog != null)
                        loadingDialog.dismiss();

                    LogUtils.logConnectError(getApplicationContext(), "AccountLinkTermsActivity", e, "detailedMyInfoHandler");
                }

            }
        };

        return handler;

    }


    private void requestSetFcmInfo(UserManager userManager) {
        // These fields carry the FCM payload as they stand here: email holds the session
        // key, nickname holds the token, and avatarUrl holds the OS type.
        ReqSetFcmInfo fcm_info = new ReqSetFcmInfo();
        fcm_info.setEmail(userManager.getKey(getApplicationContext()));
        fcm_info.setNickname(userManager.getToken(getApplicationContext()));
        fcm_info.setAvatarUrl("Android");

        // The reply is read through manager.getCall() inside the handler, so the same
        // NotificationManager2 instance must be passed along.
        NotificationManager2 manager = new NotificationManager2();
        manager.sendNotification(fcm_info, createSetFcmInfoHandler(manager, userManager));
    }

    /**
     * On success, clears the refresh flag so later logins skip this step, turns on the news
     * subscription, and then branches exactly as the detailed-info handler does.
     */
    private ResponseListener createSetFcmInfoHandler(NotificationManager2 manager, UserManager userManager) {

        ResponseListener handler = new ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    CmdParam cmd = manager.getCall();

                    if(cmd.handleResponse(getApplicationContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        userManager.setRefreshToken(getApplicationContext(), false);
                        AppUtils.updateNewsSubscription(getApplicationContext(), true);

                        if (!userManager.isRecCodePia(AccountLinkTermsActivity.this)) {
                            requestCheckRewardInfo(userManager);
                        } else {

                            if (loadingDialog != null)
                                loadingDialog.dismiss();

                            proceedToSync();
                        }

                    } else {

                        // A failed registration only closes the dialog; the user stays on this
                        // screen and can press confirm to run the whole chain again.
                        if (loadingDialog != null)
                            loadingDialog.dismiss();

                    }

                } catch (Exception e) {
                    if(loadingDialog != null)
                        loadingDialog.dismiss();

                    LogUtils.logConnectError(getApplicationContext(), "AccountLinkTermsActivity", e, "getSetFcmInfoHandler");
                }

            }
        };

        return handler;

    }

    /**
     * Its reply is read back through the same InfoManager instance, which is why both are passed
     * to the handler.
     */
    private void requestCheckRewardInfo(UserManager userManager) {

        InfoManager infoManager = new InfoManager();
        infoManager.checkRewardInfo(createCheckRewardInfoHandler(userManager, infoManager));
    }


    /**
     * Unlike the other handlers, this one closes the dialog before parsing, so on failure or an
     * exception the dialog is already gone and only the log entry remains. A "recommend_event"
     * value of 1 sets the rec code flag, which makes later runs skip this call. Any successful
     * reply moves on: for example, a value of 0 leaves the flag untouched but still proceeds to
     * the next screen.
     */
    private ResponseListener createCheckRewardInfoHandler(UserManager userManager, InfoManager infoManager) {

        ResponseListener handler = new ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {

                if(loadingDialog != null)
                    loadingDialog.dismiss();

                try {

                    CmdParam cmd = infoManager.getRequest();

                    if(cmd.handleResponse(AccountLinkTermsActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        ParamMap result = cmd.getResult();

                        Integer f_Check_Value = (Integer)result.get("recommend_event");

                        if(f_Check_Value == 1)
                            userManager.setRecCodePia(AccountLinkTermsActivity.this, true);


                        proceedToSync();

                    }

                } catch (Exception e) {

                    LogUtils.logConnectError(getApplicationContext(), "AccountLinkTermsActivity", e, "getCheckRewardInfoHandler");

                }

            }
        };

        return handler;

    }

    /**
     * Checks the id first and then the password, and the first empty one picks the message. For
     * example, id "abc" with password "" selects signup_empty_password, shows the dialog and
     * returns false; both filled returns true with no dialog.
     */
    private boolean validateSignupInput(ChatFeed info) {

        int strId = R.string.signup_empty_id;

        if(Validator.isEmpty(info.getUserId()))
            strId = R.string.signup_empty_id;
        else if(Validator.isEmpty(info.getPassword()))
            strId = R.string.signup_empty_password;
        else
            return true;

        showErrorDialog(strId);

        return false;

    }


    /**
     * The single exit point of the success paths, reached from the detailed-info,
     * push-registration and reward-check handlers.
     */
    private void proceedToSync() {

       startSyncDataActivity();
    }

    private void startSyncDataActivity() {
        // An account with no tags goes to the tag screen instead, which opens the main screen.
        Intent syncIntent = new Intent(this, hashtags.isEmpty() ? HashTagInputActivity.class : SyncDataActivity.class);
        // This relies on hashtags having been set by the login handler earlier in the same chain.
        startActivity(syncIntent);

        // Finishing removes the terms screen, so back from the next screen does not return here.
        finish();
    }


    /**
     * Nothing is cleared when the reply has no profile or when no id is stored yet, as on a first
     * login. Local data is wiped only when the stored id differs from the incoming one: for
     * example, stored "id1" against incoming "id2" clears everything, and "id1" against "id1"
     * keeps it.
     */
    private void clearDatabaseIfUserChanged(UserManager userManager, UserDetail info) {
        if (info == null) {
            return;
        }

        String saveUserId = userManager.getUserId(this);
        if (saveUserId == null || saveUserId.isEmpty()) {
            return;
        }

        if (!saveUserId.equals(info.getUserId())) {
            DatabaseService.getInstance(this).clearAll();
        }

    }


    /**
     * Shows a one-button notice from a string resource. Its confirm listener does nothing, so
     * confirming only closes the dialog.
     */
    private void showErrorDialog(int strId) {
        new InfoDialog(AccountLinkTermsActivity.this,  strId, 1, new InfoDialog.ConfirmListener() {

            @Override
            public void onConfirm() {

            }
        }).show();
    }

    /**
     * Same notice as showErrorDialog, but for a string that is already resolved, as used by the
     * confirm button.
     */
    private void showErrorMessage(String msg) {
        new InfoDialog(AccountLinkTermsActivity.this,  msg, 1, new InfoDialog.ConfirmListener() {

            @Override
            public void onConfirm() {

            }
        }).show();
    }

}
