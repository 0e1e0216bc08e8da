/*
 * Runs the app's startup sequence and moves a progress bar forward as each step completes.
 * onCreate starts a background POST that asks the server whether it is under maintenance. A "fail"
 * status shows the server's message and closes the screen, while success or any error moves on to
 * the app version check. The version result can force or offer a store update; otherwise, after a
 * one-second wait, a stored phone number and key lead to a simple login, and without them the user
 * goes to phone certification. Login loads the account, merges it into the stored user info, may
 * re-send notification info, and then opens signup, tag input or the main screen.
 */
package norraren.app.futurepia.messenger.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.login.HashTagInputActivity;
import norraren.app.futurepia.messenger.activity.login.OnProcSignupActivity;
import norraren.app.futurepia.messenger.activity.signup.CellPhoneCertificationActivity;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.model.misc.LabeledStrings;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.notify.NotificationManager2;
import norraren.app.futurepia.messenger.network.notify.body.ReqSetFcmInfo;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatEmoji;
import norraren.app.futurepia.messenger.api.request.ChatTitles;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Prefs;

public class IntroActivity extends AppCompatActivity {

    /**
     * Both handlers are created in onCreate and cleared by removeHandlerCallbacks, so pending
     * delayed login steps are dropped on back press or destroy.
     */
    private Handler splashHandler = null;
    private Handler delayHandler = null;
    /**
     * Deep-link state set by readSchemeParameters; moveToMain forwards it as the "scheme_data",
     * "launch" and "idx" extras.
     */
    private boolean hasSchemeData = false;
    private String schemeLaunch = null;
    private int schemeIdx = 0;
    /**
     * Set from the simple-login result; the value "email" sends the user to signup instead of
     * onward to the main screen.
     */
    private String authType = null;
    /**
     * Assigned in initProgressBar. The startup steps raise it to 20, 35, 50, 65, 80, 90 and 95,
     * and it reaches 100 just before the screen is left.
     */
    private ProgressBar progressBar = null;

    /*
    서버 점검 여부 확인
     */
    private void checkServerInspection() {

        // The network work runs on its own thread, and every follow-up that touches the UI (the
        // dialog, the version check) goes back through runOnUiThread.
        Thread mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                URL url;
                HttpURLConnection conn = null;
                try {

                    String language = null;
                    // The language comes from preferences and falls back to the device locale when
                    // the stored value is empty. It is sent as the form field lang, for example
                    // "lang=ko".
                    language = Prefs.getStringPref(getApplicationContext(), "language_setting");
                    LogUtils.logInfo("DevTag4","lang : " + language);
                    if ( language.isEmpty()) {
                        language = Locale.getDefault().getLanguage(); //The getDefault() method of the Locale class returns the locale specified by the Java Virtual Machine.
                    }

                    Uri uri = Uri.parse("https://service.example/info/check_inspection");
                    url = new URL(uri.toString());
                    conn = (HttpURLConnection)url.openConnection();

                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDefaultUseCaches(false);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");

                    OutputStreamWriter try_stream_writer = new OutputStreamWriter(conn.getOutputStream());
                    String params_str = URLEncoder.encode("lang", "UTF-8") + "=" + URLEncoder.encode(language, "UTF-8");// It throws UnsupportedEncodingException.

                    try_stream_writer.write(params_str);
                    try_stream_writer.flush();
                    try_stream_writer.close();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Lines are joined back together with newlines, and the whole text is then
                    // parsed as one JSON object.
                    while((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    JSONObject resultJson=new JSONObject(sb.toString());
                    if (Prefs.badgeEnabled) {
                        LogUtils.logDebug("IntroActivity", url.toString() + ", " + resultJson);
                    }
                    progressBar.setProgress(35);

                    // Only the literal status "fail" blocks startup; any other status goes on to
                    // the version check.
                    if (resultJson.getString("status").equals("fail")) {
                        final String msg = resultJson.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final InfoDialog oDialog = new InfoDialog(IntroActivity.this, msg, 0, null);
                                // Closing the message dialog ends this activity, so a server in
                                // maintenance halts startup here.
                                oDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                });
                                oDialog.show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkAppVersion();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkAppVersion();
                        }
                    });
                } finally {
                    // The finally block releases the connection on every exit path once a
                    // connection has been opened.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        mThread.start();

    }
    /* 서버 점검 여부 확인 */

    private int compareVersions(String installedVersion, String newVerstionName) {
        String[] vals1 = installedVersion.split("\\.");
        String[] vals2 = newVerstionName.split("\\.");
        for (int i = 0; i < vals2.length; i++) {
            int installInt = 0;
            try {
                installInt = Integer.parseInt(vals1[i]);
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.logException("IntroActivity", e);
            }

            int upadeteInt = 0;
            try {
                upadeteInt = Integer.parseInt(vals2[i]);
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.logException("IntroActivity", e);
            }

            if (installInt > upadeteInt) {
                return 1;
            } else if (installInt < upadeteInt) {
                return -1;
            }
        }
        return 0;
    }

    /*
    심플 로그인 시작
     */
    private void checkSimpleLogin() {

        final UserManager oUserCtrl = new UserManager();
        oUserCtrl.getKey(this);

        // With a stored key, the key and phone number are sent as a simple-login request marked
        // with the device "Android"; without a key the user goes to phone certification.
        if (oUserCtrl.hasKey(this)) {
            LogUtils.logDebug("IntroActivity", "simple login");
            final ChatTitles oParam = new ChatTitles();
            final String userEmail = oUserCtrl.getKey(this);
            final String userTel = oUserCtrl.getUserTel(this);
            oParam.setKey(userEmail);
            oParam.setTel(userTel);
            oParam.setDevice("Android");
            requestSimpleLogin(oParam);
        } else {
            moveToCellPhoneCertification();
        }
    }

    private void checkLoginAfterDelay() {
        // Waits one second on the splash and then requires both a stored phone number and a stored
        // key. If both exist, login starts 400 ms later on the second handler; otherwise phone
        // certification opens at once.
        splashHandler.postDelayed(new Runnable() { // postDelayed(Runnable, long delayMillis);

            @Override
            public void run() {

                final UserManager oUserCtrl = new UserManager();
                if (oUserCtrl.hasUserTel(IntroActivity.this) && oUserCtrl.hasKey(IntroActivity.this)) {
                    delayHandler.postDelayed(new Runnable() { // postDelayed(Runnable, long delayMillis);

                        @Override
                        public void run() {
                            checkSimpleLogin();
                        }
                    }, 400);
                } else {
                    moveToCellPhoneCertification();
                }
            }
        }, 1000);
    }
    /* end 심플 로그인 */

    /*
    앱 버전 체크 시작
     */
    private void checkAppVersion() {
        // The version info arrives asynchronously in the handler from createAppVersionHandler,
        // which chooses between the update dialogs and login.
        progressBar.setProgress(50);
        final InfoManager infoCtrl = new InfoManager();
        infoCtrl.getAppVersion(createAppVersionHandler(infoCtrl));
    }

    /**
     * Returns null when the package lookup fails, which makes the version handler skip the
     * comparison and go straight to login.
     */
    private String getInstalledVersionName() {
        PackageManager pm = getApplication().getPackageManager();

        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return packageInfo.versionName;
    }

    private void goToStore(String updateUrl) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri mUri;
        // A server-supplied update URL gets the app language appended as a lang query parameter.
        // Without one, the store page for this package opens instead. In both cases the intro then
        // closes.
        if (updateUrl != null && !updateUrl.isEmpty()) {
            Uri uri = Uri.parse(updateUrl);
            String language = AppUtils.getLanguageSetting(getApplicationContext());
            mUri = uri.buildUpon().appendQueryParameter("lang", language).build();
        } else {
            mUri = Uri.parse("market://details?id=norraren.app.futurepia.messenger");
        }
        LogUtils.logInfo("IntroActivity", "goUpdate : " + mUri.toString());
        intent.setData(mUri);
        startActivity(intent);
        finish();
    }

    /**
     * Replaces the bar's drawable with the intro style; it does nothing when the layout view is
     * absent.
     */
    private void initProgressBar(View introView) {
        if (introView == null) {
            return;
        }
        LogUtils.logInfo("IntroActivity", "## vIntroLayout null");
        Drawable progressDrawable = getResources().getDrawable(R.drawable.progress_intro_horizontal);
        progressBar = introView.findViewById(R.id.progressbar_intro);
        progressBar.setProgressDrawable(progressDrawable);
    }

    private void moveToCellPhoneCertification() {
        progressBar.setProgress(100);
        startActivity(new Intent(this, CellPhoneCertificationActivity.class));
        finish();
    }

    private void moveToMain(List<?> myHashTags) {
        progressBar.setProgress(100);
        // A user with no tags chooses them first; the tag screen opens the main screen.
        Intent oMoveMainIntent = new Intent(IntroActivity.this, myHashTags.isEmpty() ? HashTagInputActivity.class : MainActivity.class);
        // Deep-link values are passed on only when a VIEW intent with data opened the intro;
        // otherwise scheme_data is false and launch and idx are left out.
        if ( hasSchemeData ) {
            LogUtils.logInfo("IntroActivity", "## moveMainActivity : " + hasSchemeData);
            oMoveMainIntent.putExtra("scheme_data", true);
            oMoveMainIntent.putExtra("launch", schemeLaunch);
            oMoveMainIntent.putExtra("idx", schemeIdx);
        } else {
            oMoveMainIntent.putExtra("scheme_data", false);
        }
        // CLEAR_TOP removes any activities above an existing instance of the target in the task,
        // and the intro then finishes itself.
        oMoveMainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(oMoveMainIntent);
        finish();
    }

    private void moveToSignup() {
        progressBar.setProgress(100);
        Intent oSignUpIntent = new Intent(IntroActivity.this, OnProcSignupActivity.class);
        startActivity(oSignUpIntent);
        finish();
    }

    /**
     * Drops every pending callback of both handlers and nulls them; because of the null checks, a
     * second call does nothing.
     */
    private void removeHandlerCallbacks() {

        if ( delayHandler != null ) {
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
        if ( splashHandler != null ) {
            splashHandler.removeCallbacksAndMessages(null);
            splashHandler = null;
        }
    }

    private void requestSimpleLogin(ChatTitles oParam) {
        progressBar.setProgress(65);
        final UserManager oUserCtrl = new UserManager();
        oUserCtrl.simpleLogin(oParam, createSimpleLoginHandler(oUserCtrl));
    }

    /**
     * The request carries the stored key in the email field, the stored token in the nickname
     * field and the literal "Android" in the avatar field. Its handler then clears the refresh
     * flag and opens the main screen.
     */
    private void sendFcmInfo(final UserManager oUserCtrl, final List<?> myHashTags) {
        final ReqSetFcmInfo oParam = new ReqSetFcmInfo();
        oParam.setEmail(oUserCtrl.getKey(getApplicationContext()));
        oParam.setNickname(oUserCtrl.getToken(getApplicationContext()));
        oParam.setAvatarUrl("Android");
        final NotificationManager2 notificationCtl = new NotificationManager2();
        notificationCtl.sendNotification(oParam, createFcmInfoHandler(notificationCtl, myHashTags));
    }


    /**
     * Only a VIEW intent carrying a data URI counts as a deep link. In that case launch may still
     * be null, and idx stays 0 when the parameter is missing.
     */
    private void readSchemeParameters() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            schemeLaunch = data.getQueryParameter("launch");
            String idxParam = data.getQueryParameter("idx");
            if (idxParam != null) {
                schemeIdx = Integer.valueOf(idxParam);
            }
            LogUtils.logInfo("IntroActivity", "## getSnacSchemeParameter");
            hasSchemeData = true;
        }
    }

    /**
     * The returned handler reads its parsed result from the same InfoManager that sent the
     * request, so it must be built from that instance.
     */
    private HttpRequest.ResponseListener createAppVersionHandler(final InfoManager infoCtrl) {

        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo("IntroActivity", "## getAppVersionHandler");
				
                try {
                    final CmdParam oReq = infoCtrl.getRequest();
                    // handleResponse with WHEN_SUCESS gates every handler in this class; the rest
                    // of the handler runs only when it returns true.
                    if (oReq.handleResponse(IntroActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        final LabeledStrings versionInfo = (LabeledStrings)oReq.getResult().get("app_version");
                        // The server's triple holds the optional version first, the required
                        // version second and the store URL third.
                        final String mustUpdateVersion = versionInfo.getSecond();
                        final String notMustUpdateVersion = versionInfo.getFirst();
                        final String installedVersionName = getInstalledVersionName();
                        
                        // If the installed version or either server value is missing, both update
                        // checks are skipped and login proceeds.
                        if (installedVersionName == null || mustUpdateVersion == null || notMustUpdateVersion == null) {
                            checkLoginAfterDelay();
                            return;
                        }

                        int installedMustUpdateVersionResult = compareVersions(installedVersionName, mustUpdateVersion);
                        int installedNotMustUpdateVersionResult = compareVersions(installedVersionName, notMustUpdateVersion);
                        // Below the required version, a dialog opens the store on confirm and
                        // closes the screen on cancel, so there is no path to login. At or above
                        // the required version but below the optional one, cancel, back or the
                        // left button continue to login, and the right button opens the store.
                        // Otherwise login starts directly. Example: installed 1.4.0, required
                        // 1.3.0 and optional 1.5.0 give 1 and -1, so the optional dialog is shown.
                        if (installedMustUpdateVersionResult < 0) {
                            InfoDialog oDialog = new InfoDialog(IntroActivity.this, getString(R.string.update_dialog_msg_no_latest_version),
                                    getString(R.string.setting_menu_main_menu_need_update), 0,
                                    new InfoDialog.ConfirmListener() {

                                        @Override
                                        public void onConfirm() {
                                            goToStore(versionInfo.getThird());
                                        }
                                    });
                            oDialog.setCancelable(true);
                            oDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            oDialog.show();
                        } else if (installedNotMustUpdateVersionResult < 0) {
                            ConfirmDialog oConfirmDialog = new ConfirmDialog(IntroActivity.this,
                                    getString(R.string.update_dialog_msg_no_latest_version),
                                    ConfirmDialog.Visibility.GONE,
                                    new ConfirmDialog.LeftClickListener() {

                                        @Override
                                        public void onLeftClick() {
                                            checkLoginAfterDelay();
                                        }
                                    },
                                    new ConfirmDialog.RightClickListener() {

                                        @Override
                                        public void onRightClick() {
                                            goToStore(versionInfo.getThird());
                                        }
                                    });
                            oConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    checkLoginAfterDelay();
                                }
                            });
                            oConfirmDialog.setButtonLabels(R.string.common_cancel, R.string.setting_menu_main_menu_need_update);
                            oConfirmDialog.show();
                        } else {
                            checkLoginAfterDelay();
                        }
                    }
                } catch (Exception e) {
                    // Errors are only logged, and no further startup step is started from this
                    // handler.
                    LogUtils.logConnectError(getApplicationContext(), "IntroActivity", e, "getAppVersionHandler");
                }
            }
        };
    }

    /**
     * The handler reads its result from the UserManager that sent simpleLogin, so it must be built
     * from that same instance.
     */
    private HttpRequest.ResponseListener createSimpleLoginHandler(final UserManager oUserCtrl) {

        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    final CmdParam oReq = oUserCtrl.getHttpRequest();
                    if (oReq.handleResponse(IntroActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                       progressBar.setProgress(80);
                        final ParamMap oResult = oReq.getResult();
                        String userKey= (String)oResult.get("key");
                        authType = (String)oResult.get("auth_type");
                        UserDetail userInfo = (UserDetail)oResult.get("user_info");
                        // This tag list travels through the later handlers and finally decides
                        // between tag input and the main screen.
                        List<String> myHashTags = (List<String>)AppUtils.castList(oResult.get("hashtag"), String.class);

                        // The key, user details, tags and domain are saved before the account
                        // request, which reads the key back from storage.
                        oUserCtrl.setKey(IntroActivity.this, userKey);
                        oUserCtrl.saveUserInfo(IntroActivity.this, userInfo);
                        oUserCtrl.setMyHashTagList(IntroActivity.this, myHashTags);
                        oUserCtrl.setDomain(IntroActivity.this, userInfo.getDomain());

                        final ChatEmoji myAccountParam = new ChatEmoji();
                        myAccountParam.setKey(oUserCtrl.getKey(IntroActivity.this));
                        oUserCtrl.getMyAccount(myAccountParam, createDetailedInfoHandler(oUserCtrl, myHashTags));
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "IntroActivity", e, "createUserSimpleLoginHandler");
                }
            }
        };
    }

    /**
     * The tag list is kept here only so moveToMain can pick the next screen once the notification
     * info is accepted.
     */
    private ResponseListener createFcmInfoHandler(final NotificationManager2 notificationCtl, final List<?> myHashTags) {

        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    final CmdParam oReq = notificationCtl.getCall();
                    if (oReq.handleResponse(IntroActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
						progressBar.setProgress(95);
                        UserManager oUserCtrl = new UserManager();
                        // Clearing the refresh flag means later startups skip this notification
                        // step and go straight to the main screen while the flag stays false.
                        oUserCtrl.setRefreshToken(getApplicationContext(), false);
                        moveToMain(myHashTags);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "IntroActivity", e, "getSetFcmInfoHandler");
                }
            }
        };
    }

    /**
     * Second login stage: receives the account details, merges them into the stored user info and
     * then chooses the next screen.
     */
    private HttpRequest.ResponseListener createDetailedInfoHandler(final UserManager oUserCtrl,  final List<?> myHashTags) {

        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    final CmdParam oReq = oUserCtrl.getHttpRequest();
                    if (oReq.handleResponse(IntroActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        progressBar.setProgress(90);
                        UserInfo mInfo = (UserInfo)oReq.getResult().get("user_info");
                        String tempId = mInfo.getUserId();
                        // The account's user id replaces the stored id only when it is non-empty;
                        // otherwise the id saved earlier is kept.
                        if ( tempId == null || tempId.isEmpty()) {
                            tempId = oUserCtrl.loadUserInfo(IntroActivity.this).getUserId();
                        }
                        UserDetail userInfo = oUserCtrl.loadUserInfo(IntroActivity.this);
                        // The account keeps its flags as booleans, while the stored user info
                        // keeps them as "Y"/"N" strings, so each flag is converted before the
                        // merge.
                        String bEmailAgree;
                        if (mInfo.isEmailAgree()) {
                            bEmailAgree = "Y";
                        } else {
                            bEmailAgree = "N";
                        }

                        String bPhonePublic;
                        if (mInfo.isPhonePublic()) {
                            bPhonePublic = "Y";
                        } else {
                            bPhonePublic = "N";
                        }

                        String bNamePublic;
                        if (mInfo.isNameVisible()) {
                            bNamePublic = "Y";
                        } else {
                            bNamePublic = "N";
                        }

                        String bAddressPublic;
                        if (mInfo.isAddressVisible()) {
                            bAddressPublic = "Y";
                        } else {
                            bAddressPublic = "N";
                        }

                        String bJobPublic;
                        if (mInfo.isJobVisible()) {
                            bJobPublic = "Y";
                        } else {
                            bJobPublic = "N";
                        }

                        String bCompanyPublic;
                        if (mInfo.isCompanyVisible()) {
                            bCompanyPublic = "Y";
                        } else {
                            bCompanyPublic = "N";
                        }

                        String bSocialPublic;
                        if (mInfo.isSocialPublic()) {
                            bSocialPublic = "Y";
                        } else {
                            bSocialPublic = "N";
                        }

                        String bBirthdayPublic;
                        if (mInfo.isBirthdayVisible()) {
                            bBirthdayPublic = "Y";
                        } else {
                            bBirthdayPublic = "N";
                        }

                        String bPhotoPublic;
                        if (mInfo.isPhotoPublic()) {
                            bPhotoPublic = "Y";
                        } else {
                            bPhotoPublic = "N";
                        }

                        String bMarketingRecv;
                        if (mInfo.isMarketingAgree()) {
                            bMarketingRecv = "Y";
                        } else {
                            bMarketingRecv = "N";
                        }

                        String bAlarmOn;
                        if (mInfo.isAlarmOn()) {
                            bAlarmOn = "Y";
                        } else {
                            bAlarmOn = "N";
                        }

                        String bPrivate;
                        if (mInfo.isPrivate()) {
                            bPrivate = "Y";
                        } else {
                            bPrivate = "N";
                        }

                        String allowMessage;
                        if (mInfo.isAllowMessage()) {
                            allowMessage = "Y";
                        } else {
                            allowMessage = "N";
                        }


                        // Values are written onto the stored record loaded above, so any field not
                        // set here keeps what the login step saved.
                        userInfo.setUserId(tempId);
                        userInfo.setDomain(mInfo.getDomain());
                        userInfo.setLastLogin(mInfo.getLastLogin());
                        userInfo.setEmailAgree(bEmailAgree);
                        userInfo.setCountry(mInfo.getCountry());
                        userInfo.setBio(mInfo.getBio());
                        userInfo.setCity(mInfo.getCity());
                        userInfo.setZipCode(mInfo.getZipCode());
                        userInfo.setUserId(tempId);

                        userInfo.setPhonePublic(bPhonePublic);
                        userInfo.setNameVisible(bNamePublic);
                        userInfo.setAddressVisible(bAddressPublic);
                        userInfo.setNumber(String.valueOf(mInfo.getNumber()));
                        userInfo.setEmail(mInfo.getEmail());
                        userInfo.setNickname(mInfo.getNickname());
                        userInfo.setJobVisible(bJobPublic);
                        userInfo.setCompanyVisible(bCompanyPublic);
                        userInfo.setPhoto(mInfo.getPhoto());
                        userInfo.setSocialPublic(bSocialPublic);
                        userInfo.setAvatar(mInfo.getAvatar());
                        userInfo.setBirthdayVisible(bBirthdayPublic);
                        userInfo.setMemo(mInfo.getMemo());
                        userInfo.setPhotoPublic(bPhotoPublic);
                        userInfo.setTag(mInfo.getTag());
                        userInfo.setMarketingAgree(bMarketingRecv);
                        userInfo.setAlarmOn(bAlarmOn);
                        userInfo.setPrivate(bPrivate);
                        userInfo.setJoinedAt(mInfo.getJoinedAt());
                        userInfo.setToken(mInfo.getToken());
                        userInfo.setAllowMessage(allowMessage);
                        userInfo.setAddress(mInfo.getRecCode());
                        userInfo.setEmailSearch(mInfo.isEmailSearch() ? "Y" : "N");
                        userInfo.setIdSearch(mInfo.isIdSearch() ? "Y" : "N");
                        userInfo.setFriendListOpen(mInfo.isFollowingPublic() ? "Y" : "N");
                        userInfo.setProfileOpen(mInfo.isProfilePublic() ? "Y" : "N");
                        userInfo.setGroupMemberOpen(mInfo.isMemberPublic() ? "Y" : "N");
                        userInfo.setFeedNotification(mInfo.isFeedNotification() ? "Y" : "N");
                        userInfo.setReplyNotification(mInfo.isReplyNotification() ? "Y" : "N");
                        userInfo.setChatNotification(mInfo.isChatNotification() ? "Y" : "N");
                        userInfo.setBetNotification(mInfo.isBetNotification() ? "Y" : "N");
                        userInfo.setRewardNotification(mInfo.isRewardNotification() ? "Y" : "N");
                        userInfo.setAddFriendNotification(mInfo.isAddFriendNotification() ? "Y" : "N");
                        userInfo.setTotalNotification(mInfo.isTotalNotification() ? "Y" : "N");
                        oUserCtrl.saveUserInfo(IntroActivity.this, userInfo);
                        // An "email" auth type goes to signup. Otherwise the refresh flag decides
                        // whether notification info is sent first (its handler then opens the main
                        // screen) or the main screen opens directly.
                        if ( "email".equals(authType)) {
                            moveToSignup();
                        } else {
                            boolean isRefresh = oUserCtrl.isRefreshToken(getApplicationContext());
                            if ( isRefresh) {
                                sendFcmInfo(oUserCtrl, myHashTags);
                            }  else {
                                moveToMain(myHashTags);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "IntroActivity", e, "detailedMyInfoHandler");
                }
            }
        };
    }

    @Override
    public void onBackPressed() {

        // Pending delayed steps are removed before finishAffinity closes this activity and the
        // ones below it with the same affinity.
        removeHandlerCallbacks();
        finishAffinity();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.logDebug("IntroActivity", "onCreate()");
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarTransparent(this);

        // Created before any startup step runs, because the version and login chain later posts
        // delayed work to both handlers.
        splashHandler = new Handler();
        delayHandler = new Handler();
        setContentView(R.layout.activity_intro);

        // Must run before the setProgress call below and before the background thread updates the
        // bar.
        initProgressBar(findViewById(R.id.intro_layout));

        progressBar.setProgress(20);
        checkServerInspection();

        final UserManager oUserCtrl = new UserManager();
        oUserCtrl.setOnUseChatRoom(getApplicationContext(), 0);

        // Runs after the network check has started; the deep-link fields are read only later, in
        // moveToMain.
        readSchemeParameters();
    }

    @Override
    protected void onDestroy() {
        LogUtils.logDebug("IntroActivity", "onDestory()");
        // Removing the callbacks here keeps a delayed login step from running after the activity
        // is gone.
        removeHandlerCallbacks();
        super.onDestroy();
    }


    @Override
    protected void onPostResume() {

        super.onPostResume();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

}
