/*
 * Renders the signed-in user's account tab: a profile header, an event slider, today's two coin
 * exchange rates and four foldable menu groups whose rows open other screens. onCreateView
 * inflates the layout and wires the views in a required order, and bindViews also starts the
 * event-list request. onStart shows cached user data at once and then chains a server request for
 * account details into a profile-image request. Network results arrive in
 * HttpRequest.ResponseListener callbacks that pass the response through CmdParam.handleResponse
 * before touching views, and several of them dismiss the one shared LoadingDialog. A
 * BroadcastReceiver registered in onCreate and removed in onDestroy switches the alarm icon and
 * reloads the profile photo, while the transfer button runs an account check and then an
 * OTP-registration check before any transfer screen opens.
 */
package norraren.app.futurepia.messenger.chattab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.ad.MyAdHistoryActivity;
import norraren.app.futurepia.messenger.activity.betting.MyBettingActivity;
import norraren.app.futurepia.messenger.activity.feed.ImageViewPagerActivity;
import norraren.app.futurepia.messenger.activity.security.CheckPasswordActivity;
import norraren.app.futurepia.messenger.activity.setting.AlarmHistoryActivity;
import norraren.app.futurepia.messenger.activity.setting.BlockSettingActivity;
import norraren.app.futurepia.messenger.activity.setting.CouponsActivity;
import norraren.app.futurepia.messenger.activity.setting.EventActivity;
import norraren.app.futurepia.messenger.activity.setting.ExchangeActivity;
import norraren.app.futurepia.messenger.activity.setting.HashTagMenuActivity;
import norraren.app.futurepia.messenger.activity.setting.LanguageSettingActivity;
import norraren.app.futurepia.messenger.activity.setting.MyAccountActivity;
import norraren.app.futurepia.messenger.activity.setting.MyPinListActivity;
import norraren.app.futurepia.messenger.activity.setting.MyWalletActivity;
import norraren.app.futurepia.messenger.activity.setting.NoticeActivity;
import norraren.app.futurepia.messenger.activity.setting.NoticeSettingActivity;
import norraren.app.futurepia.messenger.activity.setting.OpenRangeActivity;
import norraren.app.futurepia.messenger.activity.setting.PasswordInputActivity;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.activity.setting.RecFriendActivity;
import norraren.app.futurepia.messenger.activity.setting.RemittanceActivity;
import norraren.app.futurepia.messenger.activity.setting.ServiceCenterActivity;
import norraren.app.futurepia.messenger.activity.setting.VersionInfoActivity;
import norraren.app.futurepia.messenger.adapter.EventSliderAdapter;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.feed3.FootPrintHeaderFragment;
import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.ProfileInfo;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.model2.Wallet;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.password.body.AlarmRecord;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatEmoji;
import norraren.app.futurepia.messenger.api.request.ChatHandle;
import norraren.app.futurepia.messenger.api.request.ChatThread;
import norraren.app.futurepia.messenger.api.request.ImageListRequest;
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.network.wallet.request.AccountCheckRequest;
import norraren.app.futurepia.messenger.network.wallet.request.ApiRequest;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.view.IndicatorView;

/**
 * Tab fragment showing the user's account info, wallet shortcuts and setting menus.
 */
public class MyAccountInfoFragment extends Fragment implements View.OnClickListener, Refreshable {

    /**
     * Part of the Refreshable contract; this tab does nothing on this call.
     */
    @Override
    public void refresh2() {

    }

    /**
     * No-op, like onListEmpty, onLoadEnd and onCountUpdated below, because this tab has no room
     * list or counter of its own to update.
     */
    @Override
    public void onRoomSelected(int position) {

    }

    @Override
    public void onListEmpty() {

    }

    /**
     * The one Refreshable hook with behaviour: each load start re-reads the stored new-alarm flag
     * to pick the toolbar icon and sends a fresh exchange-rate request.
     */
    @Override
    public void onLoadStart() {
        // The flag lives in UserManager storage, the same flag the alarm-history button clears in
        // onClick, so the icon chosen here follows whatever was last stored.
        if(new UserManager().hasNewAlarmHistory(getActivity())){
            showAlarmNewIcon();
        }else{
            showAlarmIcon();
        }
        // Only sends the request; exchangeRateHandler writes the two rate TextViews when the
        // response arrives.
        showExchangeRate();
    }

    @Override
    public void onLoadEnd() {

    }

    @Override
    public void onCountUpdated(int count) {

    }

    /**
     * Reacts only to a successful return from the profile screen that btn_my_profile starts; the
     * photo is rebuilt from the stored UserDetail, and the result Intent is not read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            // Request codes are enum ordinals, so this matches code 1, the same value
            // btn_my_profile passes to startActivityForResult.
            if(requestCode == MyAccountRequestCode.REQ_CODE_FOR_MY_PROFILE.ordinal()){
                UserDetail userDetail = new UserManager().loadUserInfo(getActivity());
                Drawable dr = this.getResources().getDrawable(R.drawable.ico_myaccount);
                // The URL is the base URL concatenated with the file index, e.g. base B and index
                // 42 give B42; the account icon is the placeholder, and centerCrop followed by
                // circleCrop shows the photo as a circle.
                Glide.with(getActivity()).load(userDetail.getPhotoBaseUrl() + userDetail.getPhotoFileIdx())
                        .apply(RequestOptions.placeholderOf(dr))
                        .apply(RequestOptions.centerCropTransform())
                        .apply(RequestOptions.circleCropTransform()).into(profileImage);
            }
        }
    }

    /**
     * Request codes for screens launched from this tab, sent as ordinal(): SETTING is 0, PROFILE
     * is 1, ACCOUNT is 2. Within this class only REQ_CODE_FOR_MY_PROFILE is used, and inserting a
     * constant before it would change the number it sends and matches.
     */
    public enum MyAccountRequestCode {

        REQ_CODE_FOR_MY_SETTING,
        REQ_CODE_FOR_MY_PROFILE,
        REQ_CODE_FOR_MY_ACCOUNT

    }

    /**
     * Shared spinner shown by checkAccount and dismissed by several response handlers; it is
     * created in bindViews and set to null in onDestroy, hence the null check before each use.
     */
    private LoadingDialog progressDialog = null;

    /**
     * These view fields are bound in bindViews (the alarm button and icon in setupToolbar) and set
     * back to null in onDestroy.
     */
    private ImageView profileImage = null;
    /**
     * Shows the cached nickname in onStart and the server's nickname once detailedMyInfoHandler
     * runs.
     */
    private TextView nickName = null;
    private FrameLayout btnMyProfile = null;
    private FrameLayout btnMyWallet = null;

    /**
     * Event slider and its page dots; hideAdvertising removes both when the event list comes back
     * empty.
     */
    private ViewPager adViewPager = null;
    private IndicatorView indicatorView = null;

    /**
     * Underline and spacer below the slider, removed together with it by hideAdvertising.
     */
    private View adUnderline = null;
    private View adMarginSpace = null;

    /**
     * Setting group: the fold button, its arrow icon and the eight rows it shows or hides.
     */
    private FrameLayout btnFoldSettingMenu = null;
    private ImageView ivFoldSettingMenu = null;
    private LinearLayout btnMyAccount = null;
    private LinearLayout btnSecuritySetting = null;
    private LinearLayout btnPrivacyScopeSetting = null;
    private LinearLayout btnLanguageSetting = null;
    private LinearLayout btnAlarmSetting = null;
    private LinearLayout btnBlockSetting = null;
    private LinearLayout btnCustomerServiceCenter = null;
    private LinearLayout btnVersionInfo = null;

    /**
     * My-info group, toggled by btn_fold_or_up_my_info.
     */
    private FrameLayout btnFoldMyInfo = null;
    private ImageView ivFoldMyInfo = null;
    private LinearLayout btnCopyRecCode = null;
    private LinearLayout btnInviteFriend = null;
    private LinearLayout btnRecommendFriend = null;
    private LinearLayout btnMyPin = null;
    private LinearLayout btnMyTag = null;
    private LinearLayout btnRandomCoupons = null;
    private LinearLayout btnMyBetting = null;
    private LinearLayout btnMyAd = null;

    /**
     * Other-service group, which holds a single row.
     */
    private FrameLayout btnFoldOtherService = null;
    private ImageView ivFoldOtherService = null;
    private LinearLayout btnPiaLink = null;

    /**
     * Notice group with its event and notice rows.
     */
    private FrameLayout btnFoldNotice = null;
    private ImageView ivFoldNotice = null;
    private LinearLayout btnEvent = null;
    private LinearLayout btnNoticeMatters = null;

    /**
     * Divider under each menu row; a fold toggle shows or hides it together with its row.
     */
    private View myAccountUnderline = null;
    private View securitySettingUnderline = null;
    private View privacyScopeUnderline = null;
    private View languageSettingUnderline = null;
    private View alarmSettingUnderline = null;
    private View blockSettingUnderline = null;
    private View customerServiceUnderline = null;
    private View versionInfoUnderline = null;
    private View copyRecCodeUnderline = null;
    private View inviteFriendUnderline = null;
    private View recommendFriendUnderline = null;
    private View myPinUnderline = null;
    private View myTagUnderline = null;
    private View randomCouponsUnderline = null;
    private View myBettingUnderline = null;
    private View myAdUnderline = null;
    private View eventUnderline = null;
    private View noticeMattersUnderline = null;
    private View piaLinkUnderline = null;

    /**
     * Toolbar alarm button and icon, found inside the toolbar by setupToolbar rather than by
     * bindViews.
     */
    private FrameLayout btnAlarmHistory = null;
    private ImageView ivAlarmHistory = null;

    /**
     * Filled by exchangeRateHandler with the rates cut to whole numbers, or with a placeholder
     * sign when the request fails.
     */
    private TextView piaExchangeRate = null;
    private TextView snacExchangeRate = null;

    /**
     * Transfer goes through the account and OTP checks first; exchange opens its screen directly.
     */
    private TextView btnTransfer = null;
    private TextView btnExchange = null;

    private View rootView = null;
    /**
     * Recommendation code used by the copy and invite rows; onStart first sets it from the stored
     * user's address, and detailedMyInfoHandler then replaces it with the server's value.
     */
    private String recCode = null;

    /**
     * Reused buffer for the image viewer: created empty in bindViews, then cleared and refilled by
     * imageListHandler on each response.
     */
    ArrayList<ImageItem> imageList = null;
    /**
     * Last event list received; an empty or null list hides the advertising block.
     */
    ArrayList<Wallet> eventList = null;

    /**
     * All fold flags start false, meaning each group starts expanded; each fold button flips its
     * own flag.
     */
    private boolean settingMenuFolded = false;
    private boolean myInfoFolded = false;
    private boolean noticeFolded = false;
    private boolean otherServiceFolded = false;

    /**
     * Non-null exactly while registered; register and unregister both test it, so neither acts
     * twice.
     */
    private BroadcastReceiver updateReceiver = null;

    /**
     * Uses GONE rather than INVISIBLE, so the layout closes the gap instead of leaving blank space
     * where the slider was.
     */
    private void hideAdvertising() {
        adViewPager.setVisibility(View.GONE);
        indicatorView.setVisibility(View.GONE);
        adUnderline.setVisibility(View.GONE);
        adMarginSpace.setVisibility(View.GONE);
    }

    /**
     * First step of the transfer flow: shows the spinner and asks the wallet service to check the
     * account named by the stored user key; the handler goes on to checkOtpRegistered only when
     * the response passes.
     */
    private void checkAccount(final String requestType) {
        AccountCheckRequest accountCheckRequest = new AccountCheckRequest(new UserManager().getKey(getActivity()));

        if (progressDialog != null) {
            progressDialog.show();
        }

        // The same WalletManager goes to the handler, because the handler reads the parsed result
        // back from it through getRequest.
        WalletManager walletManager = new WalletManager();
        walletManager.checkAccount(accountCheckRequest, checkAccountHandler(walletManager, requestType));
    }

    /**
     * The finally block dismisses the spinner on every outcome of this step, including a rejected
     * response and an exception, so the dialog does not stay up when the chain stops here.
     */
    private HttpRequest.ResponseListener checkAccountHandler(final WalletManager walletManager, final String requestType) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    CmdParam cmdParam = walletManager.getRequest();

                    // When handleResponse returns false the chain stops and no screen opens.
                    if(!cmdParam.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)){
                        return;
                    }
                    // Only starts the second request; the finally block below still dismisses the
                    // spinner right after this call returns.
                    checkOtpRegistered(requestType);

                } catch (Exception e) {
                    LogUtils.logException(getActivity().getApplicationContext(), "MyAccountInfoTap", e, "checkAccountHandler");
                }finally {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        };
    }

    /**
     * Second step: builds an ApiRequest from the stored user id and password crypto value and asks
     * whether an OTP is registered; requestType passes unchanged to the handler.
     */
    private void checkOtpRegistered(final String requestType) {
        UserManager um = new UserManager();
        UserDetail userInfo = um.loadUserInfo(getActivity());

        UserManager userManager = new UserManager();
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUserId(userInfo.getUserId());
        apiRequest.setPwCrypto(userManager.getPwCrypto(getActivity()));

        WalletManager walletManager = new WalletManager();
        walletManager.checkOtpRegister(apiRequest, checkOtpRegisterHandler(walletManager, requestType));
    }

    /**
     * Chooses the next step from the OTP count: a positive count opens the screen for requestType,
     * while zero or less shows a dialog offering OTP registration.
     */
    private HttpRequest.ResponseListener checkOtpRegisterHandler(final WalletManager walletManager, final String requestType) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    CmdParam cmdParam = walletManager.getRequest();

                    if(!cmdParam.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)){
                        return;
                    }

                    ParamMap result = cmdParam.getResult();
                    // The cast unboxes the stored value, so a missing or non-Integer count throws
                    // and lands in the catch below, which only logs it.
                    int count = (int)result.get("count");

                    if(count > 0){
                        Intent intent = null;

                        // requestType picks the target: "remittance" opens RemittanceActivity with
                        // the coin named by a string resource, "exchange" opens ExchangeActivity
                        // with the request-type extra false, and any other value leaves intent
                        // null so nothing starts; onClick passes only "remittance".
                        if (requestType.equals("remittance")) {
                            intent = new Intent(getActivity(), RemittanceActivity.class);
                            intent.putExtra("coin_type", getString(R.string.my_wallet_exchange_pia));
                        } else if (requestType.equals("exchange")) {
                            intent = new Intent(getActivity(), ExchangeActivity.class);
                            // CLEAR_TOP reuses an ExchangeActivity already in the task and closes
                            // the activities above it instead of stacking a second copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("fragment_exchange_request_type", false);
                        }
                        if(intent != null){
                            startActivity(intent);
                        }
                    }else {
                        // With no OTP registered, the left button only closes the dialog and the
                        // right button opens PasswordInputActivity with action type OTP; nothing
                        // here starts the transfer afterwards.
                        new ConfirmDialog(getActivity(), getString(R.string.mypage_account_otp_register_info), ConfirmDialog.Visibility.VISIBLE,
                                new ConfirmDialog.LeftClickListener() {
                                    @Override
                                    public void onLeftClick() {
                                    }
                                },
                                new ConfirmDialog.RightClickListener() {
                                    @Override
                                    public void onRightClick() {
                                        Intent intent = new Intent(getActivity(), PasswordInputActivity.class);
                                        intent.putExtra("action_type", "OTP");
                                        startActivity(intent);
                                    }
                                }
                        ).show();
                    }

                } catch (Exception e) {
                    LogUtils.logException(getActivity().getApplicationContext(), "MyAccountInfoTap", e, "checkOTPRegisterHandler");
                }
            }
        };
    }

    /**
     * Handles the account-details response: shows the nickname, keeps the rec code, writes the
     * nickname back to the stored user and then chains the profile-image request.
     */
    private HttpRequest.ResponseListener detailedMyInfoHandler(final UserManager userManager) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    CmdParam cmdParam = userManager.getHttpRequest();

                    if(!cmdParam.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)){
                        return;
                    }

                    ParamMap resultParamMap =  cmdParam.getResult();
                    UserInfo userInfo = (UserInfo) resultParamMap.get("user_info");

                    String nickname = userInfo.getNickname();
                    // A missing or empty nickname falls back to the stored user id, e.g. nickname
                    // "" with id "user01" shows "user01" and also saves it as the nickname.
                    if(nickname == null || nickname.isEmpty()){
                        nickname = userManager.loadUserInfo(getActivity()).getUserId();
                    }
                    nickName.setText(nickname);
                    recCode = userInfo.getRecCode();
                    // The stored user is reloaded, updated and saved, so later reads through
                    // UserManager see the same nickname as the header.
                    UserDetail user = userManager.loadUserInfo(getActivity());
                    user.setNickname(nickname);
                    userManager.saveUserInfo(getActivity(), user);

                    // request my profile image list
                    ImageListRequest imgRequest = new ImageListRequest();
                    imgRequest.setUserKey(userManager.getKey(getActivity()));
                    imgRequest.setUserIdx(userManager.getUserIdx(getActivity()));

                    // The same UserManager is passed so that myImageHandler reads this request's
                    // result from getHttpRequest.
                    userManager.getImageList(imgRequest, myImageHandler(userManager));

                } catch (Exception e) {
                    LogUtils.logException(getActivity(), "MyAccountInfoTap", e, "detailedMyInfoHandler");
                }
            }
        };

    }

    /**
     * Starts the two-step refresh: account details first, then, inside detailedMyInfoHandler, the
     * profile image list; only the user key is set on the ChatEmoji request object.
     */
    private void requestMyInfo(){

        UserManager userManager = new UserManager();
        ChatEmoji emoji = new ChatEmoji();
        emoji.setUserKey(userManager.getKey(getActivity()));
        userManager.getMyAccount(emoji, detailedMyInfoHandler(userManager));
    }

    /**
     * Takes the last profile image in the list as the current photo and stores its origin as the
     * photo file index; with an empty list the stored index is kept, and the photo is loaded in
     * both cases.
     */
    private HttpRequest.ResponseListener myImageHandler(final UserManager userManager) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before the response check, so a rejected response also closes the
                // spinner.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {

                    CmdParam cmdParam = userManager.getHttpRequest();

                    if(!cmdParam.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)){
                        return;
                    }

                    ParamMap resultParamMap =  cmdParam.getResult();
                    ChatThread chatThread = (ChatThread) resultParamMap.get("image_list");
                    UserDetail userDetail = userManager.loadUserInfo(getActivity());

                    if (chatThread.getProfileImages().size() > 0) {
                        // Uses the last element, e.g. with three profile images the one at index
                        // 2.
                        userDetail.setPhotoFileIdx(chatThread.getProfileImages().get(chatThread.getProfileImages().size() - 1).getOrigin());
                        userManager.saveUserInfo(getActivity(), userDetail);
                    }
                    // Built from the stored UserDetail, so with no images returned the previously
                    // stored photo is shown again.
                    Drawable dr = getResources().getDrawable(R.drawable.ico_myaccount);
                    Glide.with(getActivity()).load(userDetail.getPhotoBaseUrl() + userDetail.getPhotoFileIdx())
                            .apply(RequestOptions.placeholderOf(dr))
                            .apply(RequestOptions.centerCropTransform())
                            .apply(RequestOptions.circleCropTransform()).into(profileImage);

                } catch (Exception e) {
                    LogUtils.logException(getActivity(), "MyAccountInfoTap", e, "getMyImgListHandler");
                }
            }
        };

    }

    /**
     * Takes no arguments; all data comes from UserManager storage and network requests.
     */
    public static MyAccountInfoFragment newInstance() {
        MyAccountInfoFragment fragment = new MyAccountInfoFragment();
        return fragment;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public MyAccountInfoFragment() {
        // Required empty public constructor
    }

    /**
     * The receiver is registered here, before any view exists, and stays registered until
     * onDestroy, so it lives longer than a single view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerUpdateReceiver();
    }

    /**
     * Unregisters first, while getActivity still returns the activity used for registration, then
     * drops the view references held in fields.
     */
    @Override
    public void onDestroy() {
        unregisterUpdateReceiver();
        this.progressDialog = null;
        this.rootView = null;

        this.profileImage = null;
        this.nickName = null;
        this.btnMyProfile = null;
        this.btnMyWallet = null;

        this.adViewPager = null;
        this.indicatorView = null;

        this.adUnderline = null;
        this.adMarginSpace = null;

        this.btnFoldSettingMenu = null;
        this.ivFoldSettingMenu = null;
        this.btnMyAccount = null;
        this.btnSecuritySetting = null;
        this.btnPrivacyScopeSetting = null;
        this.btnLanguageSetting = null;
        this.btnAlarmSetting = null;
        this.btnBlockSetting = null;
        this.btnCustomerServiceCenter = null;
        this.btnVersionInfo = null;

        this.btnFoldMyInfo = null;
        this.ivFoldMyInfo = null;
        this.btnCopyRecCode = null;
        this.btnInviteFriend = null;
        this.btnRecommendFriend = null;
        this.btnMyPin = null;
        this.btnMyTag = null;
        this.btnRandomCoupons = null;
        this.btnMyBetting = null;
        this.btnMyAd = null;

        this.btnFoldOtherService = null;
        this.ivFoldOtherService = null;
        this.btnPiaLink = null;

        this.btnFoldNotice = null;
        this.ivFoldNotice = null;
        this.btnEvent = null;
        this.btnNoticeMatters = null;

        this.myAccountUnderline = null;
        this.securitySettingUnderline = null;
        this.privacyScopeUnderline = null;
        this.languageSettingUnderline = null;
        this.alarmSettingUnderline = null;
        this.blockSettingUnderline = null;
        this.customerServiceUnderline = null;
        this.versionInfoUnderline = null;
        this.copyRecCodeUnderline = null;
        this.inviteFriendUnderline = null;
        this.recommendFriendUnderline = null;
        this.myPinUnderline = null;
        this.randomCouponsUnderline = null;
        this.myBettingUnderline = null;
        this.myAdUnderline = null;
        this.eventUnderline = null;
        this.noticeMattersUnderline = null;
        this.piaLinkUnderline = null;

        this.btnAlarmHistory = null;
        this.ivAlarmHistory = null;

        this.piaExchangeRate = null;
        this.snacExchangeRate = null;

        this.btnTransfer = null;
        this.btnExchange = null;
        super.onDestroy();
    }

    /**
     * The three helpers must run in this order: bindViews finds the content views, setupToolbar
     * installs the toolbar and finds btnAlarmHistory, and setClickListeners then attaches
     * listeners to all of them, btnAlarmHistory included, which would still be null if the toolbar
     * were set up later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        this.rootView = inflater.inflate(R.layout.tab_my_account_info, container, false);

        bindViews(rootView);
        setupToolbar(rootView);
        setClickListeners(rootView);

        return rootView;
    }

    /**
     * Finds every content view, creates the loading dialog and the image buffer, and starts
     * loading the event list; the event handler needs adViewPager and indicatorView, which are
     * found above that call.
     */
    private void bindViews(View rootView) {

        this.profileImage = (ImageView) rootView.findViewById(R.id.iv_my_profile_img);
        this.nickName = (TextView) rootView.findViewById(R.id.tv_my_nick_name);

        this.btnMyProfile = (FrameLayout) rootView.findViewById(R.id.btn_my_profile);
        btnMyWallet = (FrameLayout) rootView.findViewById(R.id.btn_my_wallet);

        this.adViewPager = (ViewPager) rootView.findViewById(R.id.vp_advertising);
        this.indicatorView = (IndicatorView) rootView.findViewById(R.id.indicator_view);
        // The dot drawable is set before getEventListHandler gives the indicator its count.
        this.indicatorView.setIndicatorResource(R.drawable.selector_indicator_advertising);

        this.adUnderline = rootView.findViewById(R.id.linear_advertising_underline);
        this.adMarginSpace = rootView.findViewById(R.id.view_advertising_under_margin_space);

        this.btnFoldSettingMenu = (FrameLayout) rootView.findViewById(R.id.btn_fold_or_up_setting_menu);
        this.ivFoldSettingMenu = (ImageView) rootView.findViewById(R.id.iv_fold_or_up_setting_menu);
        this.btnMyAccount = (LinearLayout) rootView.findViewById(R.id.btn_my_account);
        this.btnSecuritySetting = (LinearLayout) rootView.findViewById(R.id.btn_security_setting);
        this.btnPrivacyScopeSetting = (LinearLayout) rootView.findViewById(R.id.btn_privacy_disclosure_scope_setting);
        this.btnLanguageSetting = (LinearLayout) rootView.findViewById(R.id.btn_language_setting);
        this.btnAlarmSetting = (LinearLayout) rootView.findViewById(R.id.btn_alarm_setting);
        this.btnBlockSetting = (LinearLayout) rootView.findViewById(R.id.btn_block_setting);
        this.btnCustomerServiceCenter = (LinearLayout) rootView.findViewById(R.id.btn_customer_service_center);
        this.btnVersionInfo = (LinearLayout) rootView.findViewById(R.id.btn_version_info);

        this.btnFoldMyInfo = (FrameLayout) rootView.findViewById(R.id.btn_fold_or_up_my_info);
        this.ivFoldMyInfo = (ImageView) rootView.findViewById(R.id.iv_fold_or_up_my_info);
        this.btnCopyRecCode = (LinearLayout) rootView.findViewById(R.id.btn_copy_my_rec_code);
        this.btnInviteFriend = (LinearLayout) rootView.findViewById(R.id.btn_invite_friend);
        this.btnRecommendFriend = (LinearLayout) rootView.findViewById(R.id.btn_recommend_friend);
        this.btnMyPin = (LinearLayout) rootView.findViewById(R.id.btn_my_pin);
        this.btnMyTag = (LinearLayout) rootView.findViewById(R.id.btn_my_tag);
        this.btnRandomCoupons = (LinearLayout) rootView.findViewById(R.id.btn_random_coupons);
        this.btnMyBetting = (LinearLayout) rootView.findViewById((R.id.btn_my_betting));
        this.btnMyAd = (LinearLayout) rootView.findViewById(R.id.btn_my_ad);

        this.btnFoldOtherService = (FrameLayout) rootView.findViewById(R.id.btn_fold_or_up_othe_service);
        this.ivFoldOtherService = (ImageView) rootView.findViewById(R.id.iv_fold_or_up_other_service);
        this.btnPiaLink = (LinearLayout) rootView.findViewById(R.id.btn_pia_link);

        this.btnFoldNotice = (FrameLayout) rootView.findViewById(R.id.btn_fold_or_up_notice);
        this.ivFoldNotice = (ImageView) rootView.findViewById(R.id.iv_fold_or_up_notice);
        this.btnEvent = (LinearLayout) rootView.findViewById(R.id.btn_event);
        this.btnNoticeMatters = (LinearLayout) rootView.findViewById((R.id.btn_notice_matters));

        this.myAccountUnderline = rootView.findViewById(R.id.btn_my_account_underline);
        this.securitySettingUnderline = rootView.findViewById(R.id.btn_security_setting_underline);
        this.privacyScopeUnderline = rootView.findViewById(R.id.btn_privacy_disclosure_scope_setting_underline);
        this.languageSettingUnderline = rootView.findViewById(R.id.btn_language_setting_underline);
        this.alarmSettingUnderline = rootView.findViewById(R.id.btn_alarm_setting_underline);
        this.blockSettingUnderline = rootView.findViewById(R.id.btn_block_setting_underline);
        this.customerServiceUnderline = rootView.findViewById(R.id.btn_customer_service_center_underline);
        this.versionInfoUnderline = rootView.findViewById(R.id.btn_version_info_underline);
        this.copyRecCodeUnderline = rootView.findViewById(R.id.btn_copy_my_rec_code_underline);
        this.inviteFriendUnderline = rootView.findViewById(R.id.btn_invite_friend_underline);
        this.recommendFriendUnderline  = rootView.findViewById(R.id.btn_recommend_friend_underline);
        this.myPinUnderline = rootView.findViewById(R.id.btn_my_pin_underline);
        this.myTagUnderline = rootView.findViewById(R.id.btn_my_tag_underline);
        this.randomCouponsUnderline = rootView.findViewById(R.id.btn_random_coupons_underline);
        this.myBettingUnderline = rootView.findViewById((R.id.btn_my_betting_underline));
        this.myAdUnderline  = rootView.findViewById(R.id.btn_my_ad_underline);
        this.eventUnderline = rootView.findViewById(R.id.btn_event_underline);
        this.noticeMattersUnderline = rootView.findViewById((R.id.btn_notice_matters_underline));
        this.piaLinkUnderline  = rootView.findViewById(R.id.btn_pia_link_underline);

        // One dialog per view creation, shared by every handler that shows or dismisses it.
        this.progressDialog = new LoadingDialog(getActivity());

        this.imageList = new ArrayList<>();

        piaExchangeRate = (TextView) rootView.findViewById(R.id.pia_exchange_rate);
        snacExchangeRate = (TextView) rootView.findViewById(R.id.snac_exchange_rate);

        btnTransfer = (TextView) rootView.findViewById(R.id.btn_transfer);
        btnExchange = (TextView) rootView.findViewById(R.id.btn_exchange);

        // Requests only events matching the process filter; getEventListHandler fills the slider
        // from the result.
        loadEventList(FeedTypes.ProcessFilter.process);

    }

    /**
     * Routes every clickable row to this fragment's onClick, which dispatches by view id, and adds
     * a page listener that keeps the selected dot in step with the slider.
     */
    private void setClickListeners(View rootView) {

        this.profileImage.setOnClickListener(this);
        this.btnMyProfile.setOnClickListener(this);
        btnMyWallet.setOnClickListener(this);

        this.btnFoldSettingMenu.setOnClickListener(this);
        this.btnMyAccount.setOnClickListener(this);
        this.btnSecuritySetting.setOnClickListener(this);
        this.btnPrivacyScopeSetting.setOnClickListener(this);
        this.btnLanguageSetting.setOnClickListener(this);
        this.btnAlarmSetting.setOnClickListener(this);
        this.btnBlockSetting.setOnClickListener(this);
        this.btnCustomerServiceCenter.setOnClickListener(this);
        this.btnVersionInfo.setOnClickListener(this);

        this.btnFoldMyInfo.setOnClickListener(this);
        this.btnCopyRecCode.setOnClickListener(this);
        this.btnInviteFriend.setOnClickListener(this);
        this.btnRecommendFriend.setOnClickListener(this);
        this.btnMyPin.setOnClickListener(this);
        this.btnMyTag.setOnClickListener(this);
        this.btnRandomCoupons.setOnClickListener(this);
        this.btnMyBetting.setOnClickListener(this);
        this.btnMyAd.setOnClickListener(this);

        this.btnFoldOtherService.setOnClickListener(this);
        this.btnPiaLink.setOnClickListener(this);

        this.btnFoldNotice.setOnClickListener(this);
        this.btnEvent.setOnClickListener(this);
        this.btnNoticeMatters.setOnClickListener(this);

        // btnAlarmHistory is bound by setupToolbar, which onCreateView calls before this method.
        this.btnAlarmHistory.setOnClickListener(this);

        this.btnTransfer.setOnClickListener(this);
        this.btnExchange.setOnClickListener(this);

        this.adViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                // The indicator is looked up again through getView instead of the indicatorView
                // field, and the update is skipped when the fragment has no view.
                if (MyAccountInfoFragment.this.getView() != null) {
                    LogUtils.debug("MyAccountInfoTap", "instantiateItem : position " + i);
                    View rootView = MyAccountInfoFragment.this.getView();
                    IndicatorView indicator = (IndicatorView) rootView.findViewById(R.id.indicator_view);
                    // The page index maps directly to the dot index, e.g. swiping to the third
                    // event selects dot 2.
                    indicator.setPosition(i);
                }
            }

        });
    }

    /**
     * Each start first shows cached values so the header is filled at once, then refreshes them
     * from the server through requestMyInfo.
     */
    @Override
    public void onStart() {
        super.onStart();

        UserManager userManager = new UserManager();
        UserDetail user = userManager.loadUserInfo(getActivity());

        this.nickName.setText(user.getNickname());
        // The stored address serves as the rec code until detailedMyInfoHandler replaces it with
        // the server's value.
        this.recCode = user.getAddress();

        requestMyInfo();

    }

    /**
     * Installs the tab's toolbar as the host activity's action bar with a custom view stretched to
     * full width, then finds the title and the alarm views inside the toolbar.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // The view's context must be an AppCompatActivity, otherwise this cast throws
        // ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) view.getContext();
        activity.setSupportActionBar(toolbar);

        // Without an action bar the method returns before the title and alarm views are found.
        if(activity.getSupportActionBar() == null){
            return;
        }
        activity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        activity.getSupportActionBar().setCustomView(R.layout.toolbar_layout_my_account_tab);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        View view2 = activity.getSupportActionBar().getCustomView();
        // The custom view's layout width is forced to MATCH_PARENT so that it spans the whole
        // toolbar.
        ViewGroup.LayoutParams params = view2.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view2.setLayoutParams(params);

        TextView tvTitle = (TextView) toolbar.findViewById(R.id.title);

        this.btnAlarmHistory = (FrameLayout) toolbar.findViewById(R.id.btn_alarm_history);
        this.ivAlarmHistory = (ImageView) toolbar.findViewById(R.id.iv_alarm_history);

        tvTitle.setText(R.string.my_account_info_title);
    }

    /**
     * Listens for three in-app actions: two switch the alarm icon and one reloads the profile
     * photo.
     */
    private void registerUpdateReceiver() {
        if (updateReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("norraren.app.futurepia.messenger.activity.mainactivity.myaccounttab.icon.update.havenew"); // have new
            filter.addAction("norraren.app.futurepia.messenger.activity.mainactivity.myaccounttab.icon.update.nothavenew"); // not have new
            filter.addAction("norraren.app.futurepia.messenger.tab.myaccountinfotab.refreshuserprofileimage"); // update profile image
            updateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction() == null) {
                        LogUtils.error("MyAccountInfoTap", "action of BR is null");
                        return;
                    }

                    // The extras are read before the switch; the two alarm actions ignore them.
                    boolean isNeedToSetDefaultImage = intent.getBooleanExtra("profile_image_is_need_set_default_image", false);
                    int userIdx = intent.getIntExtra("profile_image_user_idx", -1);
                    String imageUrl = intent.getStringExtra("profile_image_url");

                    switch (intent.getAction()) {
                        case "norraren.app.futurepia.messenger.activity.mainactivity.myaccounttab.icon.update.havenew": {
                            showAlarmNewIcon();
                        }
                        break;
                        case "norraren.app.futurepia.messenger.activity.mainactivity.myaccounttab.icon.update.nothavenew": {
                            showAlarmIcon();
                        }
                        break;
                        case "norraren.app.futurepia.messenger.tab.myaccountinfotab.refreshuserprofileimage": {
                            // -1 is the default when the user index extra is missing, so such an
                            // intent is ignored.
                            if (userIdx == -1) {
                                return;
                            }
                            UserManager um = new UserManager();
                            String myUserIndex = um.getUserIdx(getActivity());
                            if (myUserIndex != null) {
                                // Only the signed-in user's own photo is reloaded: the stored
                                // index string is parsed and compared, e.g. "57" matches an extra
                                // of 57, and any other index is ignored.
                                if (userIdx == Integer.valueOf(myUserIndex)) {
                                    loadProfileImage(imageUrl, isNeedToSetDefaultImage);
                                }
                            }
                        }
                        break;
                    }
                }
            };
            // Registered on the host activity with RECEIVER_NOT_EXPORTED, so broadcasts from other
            // apps do not reach it; unregisterUpdateReceiver removes it from the same activity.
            ContextCompat.registerReceiver(getActivity(), updateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Uses getActivity, so it must run while the fragment is still attached, as it does in
     * onDestroy.
     */
    private void unregisterUpdateReceiver() {
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    /**
     * Dispatches every click by view id; cases that end in break leave the switch at the end of
     * the method, so they act the same as return.
     */
    public void onClick(View view) {
        switch(view.getId()){
            // Tapping the photo fetches the user's profile images and opens them in the viewer,
            // newest first, through imageListHandler.
            case R.id.iv_my_profile_img: {
                UserManager um = new UserManager();
                String userIdx = um.getUserIdx(getActivity());
                requestImageList(userIdx, FootPrintHeaderFragment.RequestCode.REQ_CODE_FOR_PROFILE_IMG.ordinal());
            }
            return;
            case R.id.btn_my_profile: {
                Intent intent = new Intent(getActivity(), ProfileAndFootPrintActivity.class);
                UserManager um = new UserManager();
                intent.putExtra("people_Info", String.valueOf(um.getUserIdx(getActivity())));
                intent.putExtra("is_user_blocked", false);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult, which reloads the photo.
                this.startActivityForResult(intent, MyAccountRequestCode.REQ_CODE_FOR_MY_PROFILE.ordinal());
            }
            return;
            case R.id.btn_my_wallet: {
                Intent intent = new Intent(getActivity(), MyWalletActivity.class);
                startActivity(intent);
            }
            return;
            // Toggles the setting group: folding shows the down arrow and hides all eight rows
            // with their underlines, unfolding shows the up arrow and brings them back; from the
            // starting false state the first tap folds.
            case R.id.btn_fold_or_up_setting_menu:
                if(settingMenuFolded){
                    settingMenuFolded = false;

                    this.ivFoldSettingMenu.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btn_list_up_r_account_info));
                    this.btnMyAccount.setVisibility(View.VISIBLE);
                    this.btnSecuritySetting.setVisibility(View.VISIBLE);
                    this.btnPrivacyScopeSetting.setVisibility(View.VISIBLE);
                    this.btnLanguageSetting.setVisibility(View.VISIBLE);
                    this.btnAlarmSetting.setVisibility(View.VISIBLE);
                    this.btnBlockSetting.setVisibility(View.VISIBLE);
                    this.btnCustomerServiceCenter.setVisibility(View.VISIBLE);
                    this.btnVersionInfo.setVisibility(View.VISIBLE);

                    this.myAccountUnderline.setVisibility(View.VISIBLE);
                    this.securitySettingUnderline.setVisibility(View.VISIBLE);
                    this.privacyScopeUnderline.setVisibility(View.VISIBLE);
                    this.languageSettingUnderline.setVisibility(View.VISIBLE);
                    this.alarmSettingUnderline.setVisibility(View.VISIBLE);
                    this.blockSettingUnderline.setVisibility(View.VISIBLE);
                    this.customerServiceUnderline.setVisibility(View.VISIBLE);
                    this.versionInfoUnderline.setVisibility(View.VISIBLE);

                }else{
                    settingMenuFolded = true;
                    this.ivFoldSettingMenu.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btn_list_down_r_account_info));
                    this.btnMyAccount.setVisibility(View.GONE);
                    this.btnSecuritySetting.setVisibility(View.GONE);
                    this.btnPrivacyScopeSetting.setVisibility(View.GONE);
                    this.btnLanguageSetting.setVisibility(View.GONE);
                    this.btnAlarmSetting.setVisibility(View.GONE);
                    this.btnBlockSetting.setVisibility(View.GONE);
                    this.btnCustomerServiceCenter.setVisibility(View.GONE);
                    this.btnVersionInfo.setVisibility(View.GONE);

                    this.myAccountUnderline.setVisibility(View.GONE);
                    this.securitySettingUnderline.setVisibility(View.GONE);
                    this.privacyScopeUnderline.setVisibility(View.GONE);
                    this.languageSettingUnderline.setVisibility(View.GONE);
                    this.alarmSettingUnderline.setVisibility(View.GONE);
                    this.blockSettingUnderline.setVisibility(View.GONE);
                    this.customerServiceUnderline.setVisibility(View.GONE);
                    this.versionInfoUnderline.setVisibility(View.GONE);
                }
            return;
            // The remaining setting rows each open one screen with startActivity and expect no
            // result.
            case R.id.btn_my_account: {
                Intent intent2 = new Intent(getActivity(), MyAccountActivity.class);
                startActivity(intent2);
            }
            return;
            case R.id.btn_security_setting:{
                Intent intent = new Intent(getActivity(), CheckPasswordActivity.class);
                startActivity(intent);
            }
            return;
            case R.id.btn_privacy_disclosure_scope_setting: {
                Intent intent = new Intent(getActivity(), OpenRangeActivity.class);
                startActivity(intent);
            }
            return;
            case R.id.btn_language_setting: {
                Intent intent = new Intent(getActivity(), LanguageSettingActivity.class);
                startActivity(intent);
            }
            return;
            case R.id.btn_alarm_setting:
                Intent intent1= new Intent(getActivity(), NoticeSettingActivity.class);
                startActivity(intent1);
            return;
            case R.id.btn_block_setting:
                Intent intent2= new Intent(getActivity(), BlockSettingActivity.class);
                startActivity(intent2);
            return;
            case R.id.btn_customer_service_center:
                Intent intent3= new Intent(getActivity(), ServiceCenterActivity.class);
                startActivity(intent3);
            return;
            case R.id.btn_version_info:
                Intent intent4= new Intent(getActivity(), VersionInfoActivity.class);
                startActivity(intent4);
            return;

            // Same toggle pattern for the my-info group, covering seven rows and their underlines.
            case R.id.btn_fold_or_up_my_info:
                if(myInfoFolded){
                    myInfoFolded = false;

                    this.ivFoldMyInfo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btn_list_up_r_account_info));
                    this.btnCopyRecCode.setVisibility(View.VISIBLE);
                    this.btnInviteFriend.setVisibility(View.VISIBLE);
                    this.btnRecommendFriend.setVisibility(View.VISIBLE);
                    this.btnMyPin.setVisibility(View.VISIBLE);
                    this.btnRandomCoupons.setVisibility(View.VISIBLE);
                    this.btnMyBetting.setVisibility(View.VISIBLE);
                    this.btnMyAd.setVisibility(View.VISIBLE);

                    this.copyRecCodeUnderline.setVisibility(View.VISIBLE);
                    this.inviteFriendUnderline.setVisibility(View.VISIBLE);
                    this.recommendFriendUnderline.setVisibility(View.VISIBLE);
                    this.myPinUnderline.setVisibility(View.VISIBLE);
                    this.randomCouponsUnderline.setVisibility(View.VISIBLE);
                    this.myBettingUnderline.setVisibility(View.VISIBLE);
                    this.myAdUnderline.setVisibility(View.VISIBLE);

                }else{
                    myInfoFolded = true;
                    this.ivFoldMyInfo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btn_list_down_r_account_info));
                    this.btnCopyRecCode.setVisibility(View.GONE);
                    this.btnInviteFriend.setVisibility(View.GONE);
                    this.btnRecommendFriend.setVisibility(View.GONE);
                    this.btnMyPin.setVisibility(View.GONE);
                    this.btnRandomCoupons.setVisibility(View.GONE);
                    this.btnMyBetting.setVisibility(View.GONE);
                    this.btnMyAd.setVisibility(View.GONE);

                    this.copyRecCodeUnderline.setVisibility(View.GONE);
                    this.inviteFriendUnderline.setVisibility(View.GONE);
                    this.recommendFriendUnderline.setVisibility(View.GONE);
                    this.myPinUnderline.setVisibility(View.GONE);
                    this.randomCouponsUnderline.setVisibility(View.GONE);
                    this.myBettingUnderline.setVisibility(View.GONE);
                    this.myAdUnderline.setVisibility(View.GONE);

                }
            return;
            // Copies a message formatted from a string resource with recCode into the clipboard
            // and confirms with a toast; if recCode is still null, the formatting inserts the text
            // "null".
            case R.id.btn_copy_my_rec_code:

                if(getActivity().getApplicationContext() != null) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("CopyMyRecCode", getString(R.string.mypage_account_my_rec_code_copy_msg, recCode));
                    clipboard.setPrimaryClip(clip);
                    AppUtils.showToast(getActivity(), getString(R.string.mypage_account_my_rec_code_copy_complete_msg));
                }

            return;
            // Invite needs a rec code: with none, a long toast is shown and nothing is shared;
            // otherwise a message with the user id and rec code is built, and shareInviteLink
            // appends the server's invite link.
            case R.id.btn_invite_friend:

                if(recCode == null || recCode.isEmpty()) {
                    if (getActivity().getApplicationContext() != null) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.mypage_friend_list_make_invite_friend_msg_error, Toast.LENGTH_LONG).show();
                    }
                    return;
                }

                shareInviteLink(new StringBuilder().append(getString(R.string.mypage_friend_list_invite_friend_msg, new UserManager().loadUserInfo(getActivity()).getUserId(), recCode)));

            return;
            case R.id.btn_recommend_friend: {
                Intent intent5= new Intent(getActivity(), RecFriendActivity.class);
                startActivity(intent5);
            }
            return;
            case R.id.btn_my_pin:
                Intent intent6= new Intent(getActivity(), MyPinListActivity.class);
                startActivity(intent6);
            return;
            case R.id.btn_my_tag:
                Intent intent7= new Intent(getActivity(), HashTagMenuActivity.class);
                startActivity(intent7);
                break;
            case R.id.btn_random_coupons:
                Intent intent8= new Intent(getActivity(), CouponsActivity.class);
                startActivity(intent8);
                break;
            case R.id.btn_my_betting:
                Intent intentMyBetting= new Intent(getContext(), MyBettingActivity.class);
                startActivity(intentMyBetting);
                break;
            case R.id.btn_my_ad:
                Intent intent9= new Intent(getActivity(), MyAdHistoryActivity.class);
                startActivity(intent9);
            return;

            // The other-service group has one row and one underline.
            case R.id.btn_fold_or_up_othe_service:
                if(otherServiceFolded){
                    otherServiceFolded = false;

                    this.ivFoldOtherService.setImageDrawable(getResources().getDrawable(R.drawable.btn_list_up_r_account_info));
                    this.btnPiaLink.setVisibility(View.VISIBLE);
                    this.piaLinkUnderline.setVisibility(View.VISIBLE);
                }else{
                    otherServiceFolded = true;
                    this.ivFoldOtherService.setImageDrawable(getResources().getDrawable(R.drawable.btn_list_down_r_account_info));
                    this.btnPiaLink.setVisibility(View.GONE);
                    this.piaLinkUnderline.setVisibility(View.GONE);
                }
            return;
            // Opens a fixed web address with ACTION_VIEW in whichever app handles it.
            case R.id.btn_pia_link:
                Intent intent10= new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.chain-explorer.example/explorer"));
                startActivity(intent10);
            return;

            // The notice group folds its two rows and their underlines.
            case R.id.btn_fold_or_up_notice:
                if(noticeFolded){
                    noticeFolded = false;

                    this.ivFoldNotice.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btn_list_up_r_account_info));
                    this.btnEvent.setVisibility(View.VISIBLE);
                    this.btnNoticeMatters.setVisibility(View.VISIBLE);

                    this.eventUnderline.setVisibility(View.VISIBLE);
                    this.noticeMattersUnderline.setVisibility(View.VISIBLE);

                }else{
                    noticeFolded = true;
                    this.ivFoldNotice.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.btn_list_down_r_account_info));
                    this.btnEvent.setVisibility(View.GONE);
                    this.btnNoticeMatters.setVisibility(View.GONE);

                    this.eventUnderline.setVisibility(View.GONE);
                    this.noticeMattersUnderline.setVisibility(View.GONE);
                }
            return;
            // Started from the activity rather than the fragment, so the result goes to the host
            // activity's onActivityResult under MainActivity.requestCodeEvent, not to this
            // fragment.
            case R.id.btn_event: {
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent11 = new Intent(getActivity(), EventActivity.class);
                    activity.startActivityForResult(intent11, MainActivity.requestCodeEvent);
                }
            }
            return;
            case R.id.btn_notice_matters:
                Intent intent12= new Intent(getActivity(), NoticeActivity.class);
                startActivity(intent12);
            return;
            // Opening alarm history clears the stored new-alarm flag, resets this tab's icon and
            // broadcasts the not-have-new action for the alarm-history tab icon before starting
            // AlarmHistoryActivity.
            case R.id.btn_alarm_history:
                UserManager um = new UserManager();
                um.setNewAlarmHistory(getActivity(), false);
                showAlarmIcon();
                Intent brIntent = new Intent("norraren.app.futurepia.messenger.activity.mainactivity.alarmhistorytab.icon.update.nothavenew");
                getActivity().sendBroadcast(brIntent);
                Intent intent = new Intent(getActivity(), AlarmHistoryActivity.class);
                startActivity(intent);
                break;
            // Transfer is gated by the account check and then the OTP check; its screen opens from
            // checkOtpRegisterHandler.
            case R.id.btn_transfer: {
                checkAccount("remittance");
            }
            return;
            // Exchange skips those checks and passes true for the request-type extra, whereas the
            // OTP handler's "exchange" path passes false.
            case R.id.btn_exchange:
                Intent intentExchangePia = new Intent(getActivity(), ExchangeActivity.class);
                intentExchangePia.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentExchangePia.putExtra("fragment_exchange_request_type", true);
                startActivity(intentExchangePia);
                break;
            default:
            return;
        }
    }

    /**
     *
     * new 붙은 아이콘을 보여준다
     *
     */
    private void showAlarmNewIcon(){
        this.ivAlarmHistory.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ico_titlebar_alarm_new_d));
    }
    /**
     *
     * new 않붙은 아이콘을 보여준다
     *
     */
    private void showAlarmIcon(){
        this.ivAlarmHistory.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ico_titlebar_alarm_s));
        // Besides resetting this icon, it broadcasts the not-have-new action so the alarm-history
        // tab icon matches; onLoadStart, the receiver and the alarm button all reach this path.
        Intent brIntent = new Intent("norraren.app.futurepia.messenger.activity.mainactivity.alarmhistorytab.icon.update.nothavenew");
        getActivity().sendBroadcast(brIntent);
    }

    /**
     *
     * image url을 받아와서 이미지를 세팅해준다.
     *
     * @param imageUrl
     * @param isNeedToSetDefaultImage
     *
     */
    private void loadProfileImage(String imageUrl, boolean isNeedToSetDefaultImage) {
        // Both branches end with the same centerCrop and circleCrop; the default branch loads the
        // bundled icon and ignores imageUrl, the other loads imageUrl with that icon as
        // placeholder.
        RequestBuilder<Drawable> glide;
        if (isNeedToSetDefaultImage) {
            // Glide.with needs a live activity, so a detached fragment skips the load.
            if (getActivity() == null) {
                return;
            }
            glide = Glide.with(getActivity()).load(R.drawable.ico_myaccount);
        } else {
            if (getActivity() == null) {
                return;
            }
            glide = Glide.with(getActivity()).load(imageUrl).apply(RequestOptions.placeholderOf(R.drawable.ico_myaccount));
        }
        glide.apply(RequestOptions.centerCropTransform())
                .apply(RequestOptions.circleCropTransform())
                .into(profileImage);
    }


    /**
     * Picks background or profile images by requestCode, copies them in reverse order into the
     * shared imageList and opens ImageViewPagerActivity when at least one image exists.
     */
    private HttpRequest.ResponseListener imageListHandler(final int requestCode, final UserManager userManager) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {

                    CmdParam cmdParam = userManager.getHttpRequest();

                    if(!cmdParam.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)){
                        return;
                    }

                    ParamMap resultParamMap =  cmdParam.getResult();

                    ChatThread chatThread = (ChatThread) resultParamMap.get("image_list");
                    // This local shadows the field of the same name, which is why the field is
                    // reached through MyAccountInfoFragment.this; an unknown requestCode leaves it
                    // null and nothing opens.
                    List<ProfileInfo> imageList = null;

                    // requestCode is compared with FootPrintHeaderFragment's RequestCode ordinals;
                    // this tab sends only the profile code, from the photo tap.
                    if (requestCode == FootPrintHeaderFragment.RequestCode.REQ_CODE_FOR_BACKGROUND_IMG.ordinal()) {
                        imageList = chatThread.getBackgroundImages();
                    } else if (requestCode == FootPrintHeaderFragment.RequestCode.REQ_CODE_FOR_PROFILE_IMG.ordinal()) {
                        imageList = chatThread.getProfileImages();
                    }

                    if(imageList != null) {
                        // The field is null only before bindViews creates it; a response arriving
                        // then is dropped.
                        if (MyAccountInfoFragment.this.imageList != null) {
                            MyAccountInfoFragment.this.imageList.clear();
                            // The reverse copy puts the last server entry first, e.g. [a, b, c]
                            // becomes [c, b, a]; each item also gets the response's shared domain.
                            for (int i = imageList.size() - 1; i > -1; i--) {
                                ProfileInfo imageItem = imageList.get(i);
                                ImageItem addItem = new ImageItem();
                                addItem.setDomain(chatThread.getDomain());
                                addItem.setThumbnail(imageItem.getThumbnail());
                                addItem.setOrigin(imageItem.getOrigin());
                                addItem.setUniqueId(imageItem.getUniqueId());
                                MyAccountInfoFragment.this.imageList.add(addItem);
                            }
                            if (MyAccountInfoFragment.this.imageList.size() > 0) {
                                Intent intent = new Intent(getActivity(), ImageViewPagerActivity.class);
                                intent.putExtra("IMGLIST", MyAccountInfoFragment.this.imageList);
                                UserManager um = new UserManager();
                                // The stored index string is parsed; a non-numeric value throws
                                // NumberFormatException, which the catch below logs without
                                // opening the viewer.
                                Integer userIdx = Integer.valueOf(um.getUserIdx(getActivity()));
                                intent.putExtra("SHOW_USER_IDX", userIdx);
                                intent.putExtra("SHOW_MODE", 1);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }
                    }

                } catch (Exception e) {
                    LogUtils.logException(getActivity(), "MyAccountInfoTap", e, "getImageListHandler");
                }
            }
        };
    }

    /**
     * <code>imageListHandler</code>로 이미지를 요청한다
     *
     * @param userIdx 요청할 회원 index
     * @param imgType 이미지 요청 코드 (배경 또는 프로필)
     */
    private void requestImageList(String userIdx, int imgType) {
        ImageListRequest imgListRequest = new ImageListRequest();
        UserManager umgr = new UserManager();

        String userKey = umgr.getKey(getActivity());
        imgListRequest.setUserKey(userKey);
        imgListRequest.setUserIdx(userIdx);
        // imgType reaches imageListHandler as its requestCode, and the same UserManager is passed
        // so the handler reads this request's result.
        umgr.getImageList(imgListRequest, imageListHandler(imgType, umgr));
    }

    /**
     * Fetches the user's invite link; appLink is shared with inviteLinkHandler, which appends the
     * link to it before sharing.
     */
    private void shareInviteLink(final StringBuilder appLink) {
        ChatHandle chatHandle = new ChatHandle();

        UserManager um = new UserManager();
        String userKey = um.getKey(getActivity());

        chatHandle.setUserKey(userKey);

        um.getInviteLink(chatHandle, inviteLinkHandler(um, appLink));
    }

    /**
     * 초대 공유 링크를 가져오는 핸들러
     */
    private HttpRequest.ResponseListener inviteLinkHandler(final UserManager userManager, final StringBuilder appLink) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmdParam = userManager.getHttpRequest();

                    // Unlike the other handlers here, this call passes false as the last
                    // handleResponse argument.
                    if(!cmdParam.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, false)){
                        return;
                    }

                    ParamMap resultParamMap =  cmdParam.getResult();
                    String inviteLink = (String) resultParamMap.get("invite_link");

                    // With a link, the shared text is the message, a newline and the link, e.g.
                    // "Join me" and link L give "Join me\nL"; an empty or missing link shows a
                    // short toast instead.
                    if (inviteLink != null && !inviteLink.isEmpty()) {
                        appLink.append("\n" + inviteLink);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, appLink.toString());
                        // The chooser uses the same message text as its title.
                        Intent chooser = Intent.createChooser(intent, appLink);
                        // The chooser starts only if some activity resolves the text/plain
                        // ACTION_SEND intent; otherwise nothing happens.
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(chooser);
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.mypage_friend_list_invite_link_msg_error, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    LogUtils.logException(getActivity(), "MyAccountInfoTap", e, "deleteFeedScrap");
                }
            }
        };
    }

    /**
     * Builds the event-list query on an AlarmRecord: the label carries the user key, the message
     * carries the filter name or an empty string for the all filter, the priority is parsed from a
     * string resource, and the interval is fixed at 10.
     */
    private void loadEventList(FeedTypes.ProcessFilter processType) {

        AlarmRecord alarmRecord = new AlarmRecord();
        alarmRecord.setLabel(new UserManager().getKey(getContext()));
        // e.g. ProcessFilter.process is sent as "process", while ProcessFilter.all is sent as "".
        alarmRecord.setMessage(processType == FeedTypes.ProcessFilter.all ? "" : processType.name());
        // Integer.valueOf throws NumberFormatException if the resource text is not a whole number.
        alarmRecord.setPriority(Integer.valueOf(getContext().getString(R.string.common_num_one)));
        alarmRecord.setInterval(10);

        InfoManager infoManager = new InfoManager();

        infoManager.getEventList(alarmRecord, this.getEventListHandler(infoManager));
    }

    /**
     * Fills the event slider: an empty or null list hides the advertising block; otherwise a new
     * adapter is attached starting at page 0, and the indicator gets one dot per page.
     */
    private HttpRequest.ResponseListener getEventListHandler(final InfoManager infoManager) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The spinner is dismissed here too, since the dialog is shared with the other
                // requests.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    CmdParam cmdParam = infoManager.getRequest();
                    if(!cmdParam.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)){
                        return;
                    }

                    ParamMap resultParamMap =  cmdParam.getResult();

                    // AppUtils.toList turns the raw result into Wallet objects, and the list is
                    // also kept in the eventList field.
                    eventList = AppUtils.toList(resultParamMap.get("get_event_list"), Wallet.class);
                    if(eventList == null || eventList.size() == 0){
                        hideAdvertising();
                        return;
                    }

                    EventSliderAdapter evnetSliderAdapter = new EventSliderAdapter(getActivity());

                    evnetSliderAdapter.setEvents(eventList);

                    // adViewPager is null after onDestroy, and the check skips the pager in that
                    // case.
                    if (adViewPager != null) {
                        adViewPager.setAdapter(evnetSliderAdapter);
                        adViewPager.setCurrentItem(0);
                    }

                    indicatorView.clear();
                    if (eventList != null && !eventList.isEmpty()) {
                        // One dot per adapter page, e.g. four events give four dots; the page
                        // listener then moves the selected dot as the user swipes.
                        indicatorView.setIndicatorCount(evnetSliderAdapter.getCount());
                    }

                } catch (Exception e) {
                    LogUtils.logException(getActivity(), "MyAccountInfoTap", e, "getEventListHandler");
                }
            }
        };
    }

    /**
     * Shows the two coin rates as whole numbers: on success both strings are parsed as doubles and
     * cast to int, which drops the fraction, e.g. "1234.56" shows 1234.
     */
    private HttpRequest.ResponseListener exchangeRateHandler(final WalletManager walletManager) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmdParam = walletManager.getRequest();

                    if(cmdParam.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)){
                        ParamMap result = cmdParam.getResult();
                        // Both rates arrive as strings under the keys snac and pia.
                        String snacExchangeStringValue = (String)result.get("snac");
                        String piaExchangeStringValue = (String)result.get("pia");

                        // If either value is missing or empty, both are replaced by the zero
                        // string resource, so the two views fall back together rather than one
                        // alone.
                        if(snacExchangeStringValue == null || piaExchangeStringValue == null || snacExchangeStringValue.isEmpty() || piaExchangeStringValue.isEmpty()) {
                            snacExchangeStringValue = getString(R.string.common_num_zero);
                            piaExchangeStringValue = getString(R.string.common_num_zero);
                        }

                        // Double.valueOf throws NumberFormatException on non-numeric text, which
                        // lands in the catch that shows the placeholder.
                        double snacExchangeValue = Double.valueOf(snacExchangeStringValue);
                        double piaExchangeValue = Double.valueOf(piaExchangeStringValue);

                        // The rate views are null after onDestroy; then a toast is shown instead
                        // of writing the text.
                        if(piaExchangeRate == null || snacExchangeRate == null){
                            AppUtils.showToast(getActivity(), getString(R.string.get_today_exchange_rates_err_msg));
                            return;
                        }

                        piaExchangeRate.setText(String.valueOf((int) piaExchangeValue));
                        snacExchangeRate.setText(String.valueOf((int) snacExchangeValue));
                    }else{
                        AppUtils.showToast(getActivity(), getString(R.string.get_today_exchange_rates_err_msg));
                        piaExchangeRate.setText(getString(R.string.user_profile_private_sign));
                        snacExchangeRate.setText(getString(R.string.user_profile_private_sign));
                    }

                } catch (Exception e) {
                    AppUtils.showToast(getActivity(), getString(R.string.get_today_exchange_rates_err_msg));
                    piaExchangeRate.setText(getString(R.string.user_profile_private_sign));
                    snacExchangeRate.setText(getString(R.string.user_profile_private_sign));
                    LogUtils.logException(getActivity().getApplicationContext(), "MyAccountInfoTap", e, "getExchangeRateHandler");
                }
            }
        };
    }

    /**
     * Only sends the request; exchangeRateHandler updates the views when the response arrives.
     */
    private void showExchangeRate(){
        WalletManager walletManager = new WalletManager();
        walletManager.getExchangeRate(exchangeRateHandler(walletManager));
    }

}
