/*
 * Runs phone-number verification inside a dialog that cannot be cancelled by touching outside it.
 * At construction it reads the stored phone number and country code. The request button opens a
 * confirmation and sends an SMS-auth request; on success it keeps the returned unique id and phone
 * number, enables confirm, relabels the button and starts a three-minute countdown whose ticks
 * allow code entry. Confirm sends the typed code with that id. On success it saves id, code, phone
 * and country through UserManager and opens an info dialog whose confirm calls onConfirmed and
 * closes this dialog. Back calls onCancelled; dismiss also stops loading and the timer.
 */
package norraren.app.futurepia.messenger.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatSettings;
import norraren.app.futurepia.messenger.api.request.ChatUser;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.view.FPEditTextFoPhoneCert;

/**
 * 전화번호 인증 다이얼로그
 */
public class PhoneCertDialog extends Dialog implements View.OnClickListener {


    /**
     * onConfirmed follows a successful code check and a confirmed info dialog; onCancelled follows
     * the back key.
     */
    public interface CertListener {

        /** 확인후 리스너 */
        void onConfirmed();

        /** 취소후 혹은 종료 후 리스너 */
        void onCancelled();
    }

    /** 전화번호 인증 모드 */
    public enum CertMode {

        /** 비밀번호 변경시 */
        PASSWORD,

        /** 전송시 */
        TRANSFER
    }


    /**
     * Code-entry countdown, created once in the constructor and set to null by dismiss.
     */
    private CountDownTimer authTimer;

    private LoadingDialog loadingDialog = null;
    /** 이벤트 리스너 */
    private CertListener listener = null;
    /** 본인 전화번호 뷰 */
    private TextView phoneNumberView = null;
    /** 전송받은 인증번호 정답 입력란 */
    private FPEditTextFoPhoneCert certNumberInput = null;
    /** 남은 시간 텍스트 */
    private TextView remainTimeView = null;

    /** 계정의 유니크 아이디 */
    private String uniqueId = null;
    /** 계정의 유저 전화번호 */
    private String userTel = null;
    /** 계정의 국가코드 */
    private String countryCode = null;


    /**
     * 생성자
     * @param context 컨텍스트
     * @param mode 모드
     * @param listener 이벤트 리스너
     */
    public PhoneCertDialog(Context context, CertMode mode, CertListener listener) {
        super(context);
        // initView must run before initPhoneInfo, which writes into phoneNumberView looked up by
        // initView; the timer is created last.
        initView(context, mode,listener);
        initPhoneInfo();
        createCountDownTimer();
    }

    /**
     * Called only after the server accepted the SMS request, via onAuthNumberSent.
     */
    private void startAuthTimer(){
        // 인증번호 전송 완료 메시지
        AppUtils.showToast(getContext(), getContext().getString(R.string.find_id_finish_send_auth));
        //인증번호 전송받고 나서 타이머 시작
        authTimer.start();
    }

    private void requestAuthNumber(ChatSettings setting){
        final UserManager userManager = new UserManager();

        // The same UserManager instance is passed to the handler, which reads the parsed result
        // from it through getHttpRequest.
        userManager.userSmsAuth(setting, createAuthRequestHandler( userManager, setting ) );
    }

    /**
     * 확인 버튼 클릭 이벤트 처리
     */
    private void onConfirmClick(){
        String authNumber = certNumberInput.getText().toString();

        // An empty code shows an info dialog with a no-op confirm and returns without showing
        // loading or contacting the server.
        if( authNumber == null || authNumber.isEmpty() ) {
            // 인증번호가 입력되지 않은경우.

            // 안내 문구를 표시한다.
            InfoDialog dialog = new InfoDialog(getContext(), getContext().getString(R.string.auth_not_input_number), 0, new InfoDialog.ConfirmListener() {
                @Override
                public void onConfirm() {

                }
            });
            dialog.show();

            return;
        }

        // 인증번호를 전달받은 경우, 서버 요청 시작
        // 로딩 다이얼로그를 표시
        if( loadingDialog != null ) loadingDialog.show();

        ChatUser chatUser = new ChatUser();

        // uniqueId is filled by the SMS request response; if no code was requested it stays null
        // and the check is sent without it.
        if( uniqueId != null ) {
            chatUser.setUniqueId( uniqueId );
        }

        chatUser.setAuthNumber( authNumber );

        // 서버 요청전송
        final UserManager userManager = new UserManager();

        userManager.userAuthCheck( chatUser, createCheckHandler( userManager, authNumber ) );
    }

    /**
     * View 초기화
     */
    private void initView(Context context, CertMode mode, CertListener listener){
        // Not cancelable, so the only closing paths are onKeyDown for back, the success confirm,
        // and dismiss calls.
        setCancelable(false);

        this.listener = listener;

        loadingDialog = new LoadingDialog(getContext());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_phone_certification);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);

        // The title depends on mode; a null mode leaves the layout's own title text.
        if( mode == CertMode.PASSWORD ) {

            tvTitle.setText(getContext().getString(R.string.mypage_account_password_change));
        }else if( mode == CertMode.TRANSFER ){

            tvTitle.setText(getContext().getString(R.string.phone_cert_dialog_title));
        }

        phoneNumberView = (TextView) findViewById(R.id.tv_my_phone_num);

        certNumberInput = (FPEditTextFoPhoneCert)findViewById(R.id.etxt_input_certification_num);
        // Code entry and confirm start disabled; they are enabled once a code has been sent.
        certNumberInput.setEnable(false);

        remainTimeView = (TextView) findViewById(R.id.tv_remain_time);

        findViewById(R.id.tv_request_cert_btn).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);

        setConfirmEnabled(false);
    }

    /**
     * Builds the callback for the SMS request; it always dismisses loading first, whatever the
     * result.
     */
    private ResponseListener createAuthRequestHandler( final UserManager userManager, final ChatSettings setting ){
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject resultJson) {

                // 로딩 다이얼로그 종료
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                try {

                    final CmdParam cmdParam = userManager.getHttpRequest();

                    // Only when handleResponse reports success are unique_id and user_tel taken
                    // from the result; user_tel replaces the locally loaded number used by later
                    // requests and the save step.
                    if (cmdParam.handleResponse(getContext(), resultJson, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        ParamMap resultMap = cmdParam.getResult();

                        uniqueId = (String) resultMap.get("unique_id");

                        userTel = (String) resultMap.get("user_tel");

                        onAuthNumberSent();
                    }

                }catch(Exception e){

                    // A failure in handling is logged; the dialog stays open with loading already
                    // dismissed.
                    LogUtils.logConnectError(getContext().getApplicationContext(), "NoticeDialog", e, "createUserAuthHandler");
                }
            }
        };
    }

    private void onAuthNumberSent(){
        TextView tvRequestAuthNumBtn = (TextView)findViewById(R.id.tv_request_cert_btn);

        // Confirm is enabled at once instead of waiting for the first timer tick.
        setConfirmEnabled(true);

        // 새로 인증번호 요청시, 다시 인증번호 받기로 변경
        if (remainTimeView != null) {
            // The request button is relabeled so the user can ask for a new code.
            tvRequestAuthNumBtn.setText(getContext().getString(R.string.phone_cert_dialog_request_cert_re));
        }

        startAuthTimer();
    }

    private ResponseListener createCheckHandler( final UserManager userManager, final String authNumber ){
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject resultJson) {

                // 로딩 다이얼로그 종료
                if( loadingDialog != null ) loadingDialog.dismiss();

                try {

                    // Reads the parsed result from the same UserManager that sent the check.
                    CmdParam cmdParam = userManager.getHttpRequest();

                    if (cmdParam.handleResponse( getContext(), resultJson, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        // 기본값 설정
                        userManager.setUniqueId(getContext(), uniqueId);
                        // Stores the code and the unique id and phone number from the SMS
                        // response, not values re-read from storage.
                        userManager.setCode(getContext(), authNumber);
                        userManager.setUserTel(getContext(), userTel);
                        userManager.setUserTelCountry(getContext(), countryCode);

                        // A country code of "+82" marks the user as Korean; any other code clears
                        // that flag.
                        if( countryCode.equals("+82") ){
                            userManager.setUserTelCountryIsKorea(getContext(), true);
                        }else{
                            userManager.setUserTelCountryIsKorea(getContext(), false);
                        }

                        // 안내 문구를 표시한다.
                        showMessageDialog( R.string.auth_match_auth_number );
                    }

                }catch(Exception e){

                    LogUtils.logConnectError(getContext().getApplicationContext(), "NoticeDialog", e, "getUserAuthCheckHandler");
                }
            }
        };

    }


    /**
     * 전화번호 얻기
     * @return  전화번호 정보 텍스트
     */
    private String getPhoneNumberText() {
        // Joins country code and number with a space; for example "+82" and "010-1234-5678" give
        // "+82 010-1234-5678", and initPhoneInfo later strips the hyphens.
        return new UserManager().getContryCode(getContext()) + " " + new UserManager().getUserTel(getContext());
    }

    /**
     * 인증번호 요청을 위한 정보를 구성하고 요청 확인창을 표시한다.
     */
    private void onRequestClick() {
        // Without a phone number, an info dialog is shown and no request or confirmation follows.
        if (userTel == null || userTel.isEmpty()) {
            InfoDialog infoDialog = new InfoDialog(getContext(), R.string.auth_empty_phone_number, 0, null);
            infoDialog.show();
            return;
        }

        final ChatSettings newSetting = new ChatSettings();
        newSetting.setUserTel(userTel);
        newSetting.setCountryCode( countryCode );
        // The country code is saved before the user confirms, so it is kept even if the request is
        // declined.
        newSetting.setRequestFlag("Y");
        // 선택된 국가를 저장한다.
        new UserManager().setContryCode( getContext(), countryCode);

        // 사용자 확인창 출력
        showRequestDialog(newSetting);
    }


    /**
     * Both the confirm container and its text view are toggled so the label's look follows the
     * clickable state.
     */
    private void setConfirmEnabled(boolean enabled) {
        findViewById(R.id.confirm).setEnabled(enabled);
        findViewById(R.id.tv_confirm).setEnabled(enabled);
    }

    private void initPhoneInfo() {

        UserManager saveDataManager = new UserManager();
        // User info is loaded first; the following reads each use a fresh UserManager that reads
        // from the context.
        saveDataManager.loadUserInfo(getContext());
        String phoneNumber = getPhoneNumberText();
        phoneNumberView.setText( phoneNumber.replace("-","") );

        userTel = new UserManager().getUserTel(getContext()).replace("-","");
        countryCode = new UserManager().getContryCode(getContext());
    }


    /**
     * 남은시간 업데이트
     *
     * @param millisUntilFinished  남은 밀리세컨드
     */
    private void updateRemainTime(long millisUntilFinished) {

        // Splits the remaining time into minutes and seconds; for example 125000 ms gives minute 2
        // and second 5.
        final long minute = ((millisUntilFinished / 60000) % 60);
        final long second = ((millisUntilFinished / 1000) % 60);
        final int remainMinute = (int)minute;
        final int remainSecond = (int)second;

        if( remainTimeView == null ){
            return;
        }

        String remainTimeText = String.format(getContext().getString(R.string.phone_cert_dialog_remain_time_format), remainMinute, remainSecond);

        // 1초 이상 남은 경우 인증번호 입력 유지
        if (remainMinute > 0 || remainSecond > 0) {
            if( certNumberInput != null ) certNumberInput.setEnable( true );
            setConfirmEnabled(true);
            remainTimeView.setText(remainTimeText);
            remainTimeView.setTextColor(getContext().getResources().getColor(R.color.c_5a33d3));
        // 0:00 까지 남은 경우 인증번호 입력 중지
        }else {
            if( certNumberInput != null ) certNumberInput.setEnable( false );
            setConfirmEnabled(false);
            remainTimeView.setText(remainTimeText);
            remainTimeView.setTextColor(getContext().getResources().getColor(R.color.c_bab3dd));
        }

        remainTimeView.setVisibility(View.VISIBLE);
    }

    /**
     * 인증번호 입력 제한시간 카운트 다운 타이머를 생성한다.
     */
    private void createCountDownTimer() {
        // 180000 ms total with 1000 ms ticks gives a three-minute window updated once per second.
        authTimer = new CountDownTimer(180000, 1000) {
            @Override
            public void onFinish() {
                // 카운트 다운 종료후, 남은시간 텍스트 0:00 초기화
                String remainTimeText = String.format(getContext().getString(R.string.phone_cert_dialog_remain_time_format), 0, 0);

                if( certNumberInput != null ) {
                    certNumberInput.setEnable( false );
                    // On expiry the typed code is cleared as well as disabled, so a new code must
                    // be requested.
                    certNumberInput.setText("");
                }

                setConfirmEnabled(false);

                // 안내 텍스트
                if( remainTimeView != null ) {

                    remainTimeView.setText(remainTimeText);
                    remainTimeView.setTextColor(getContext().getResources().getColor(R.color.c_bab3dd));
                    remainTimeView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTick(long l) {
                if( certNumberInput != null ) {
                    // Each tick re-enables input before updateRemainTime decides the final enabled
                    // state.
                    certNumberInput.setEnable( true );
                }
                updateRemainTime(l);
            }
        };
    }

    /**
     * 인증번호 요청 확인창을 표시한다.
     */
    private void showRequestDialog( final ChatSettings setting) {

        String message = getContext().getString(R.string.auth_request_auth_number);
        ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), message,
                ConfirmDialog.Visibility.VISIBLE,
                new ConfirmDialog.LeftClickListener() {
                    @Override
                    public void onLeftClick() {
                        // 처리 없음
                    }
                },
                new ConfirmDialog.RightClickListener() {
                    @Override
                    public void onRightClick() {
                        // 인증번호 요청

                        // 로딩 다이얼로그 표시
                        if( loadingDialog != null ) loadingDialog.show();
                        requestAuthNumber(setting);
                    }
                });

        // The confirmation shows the phone number the code will be sent to.
        confirmDialog.setTelNumTextWithMargin( setting.getPhoneNumber() );

        // 사용자확인 창을 화면에 출력한다.
        confirmDialog.show();
    }

    private void showMessageDialog( int messageId ){

        // 안내 문구를 표시한다.
        InfoDialog dialog = new InfoDialog(getContext(), messageId, 0, new InfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {

                UserManager saveDataManager = new UserManager();
                // The dialog closes only when a phone number is stored; otherwise only the info
                // dialog closes and this one stays open.
                if( saveDataManager.hasUserTel(getContext()) ){
                    // 리스너가 정의된 경우 이벤트 처리
                    if( listener != null ) {
                        listener.onConfirmed();
                    }

                    dismiss();

                    // 인증 텍스트 칸을 지운다.
                    certNumberInput.setText("");
                }
            }
        });
        dialog.show();
    }


    @Override
    public void dismiss() {

        Context context = getContext();

        // Stopping loading and cancelling the timer keeps ticks and onFinish from touching views
        // after closing.
        if( loadingDialog != null ){ loadingDialog.dismiss(); }
        if( authTimer != null ){
            authTimer.cancel();
            authTimer = null;
        }

        if( context instanceof Activity){
            // Same guard as show: an Activity-owned dialog is dismissed only while the Activity is
            // alive and the dialog is shown.
            if(!((Activity)context).isFinishing()
                    && isShowing())
                super.dismiss();
        }else{
            super.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on other views are ignored.
        switch (v.getId()) {
            case R.id.confirm:
                // 인증하기 버튼
                onConfirmClick();
                break;
            case R.id.tv_request_cert_btn:
                // 인증요청하기 버튼
                onRequestClick();
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed: onCancelled runs, then dismiss; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 리스너가 정의된 경우 이벤트 처리
            if( listener != null ) {
                listener.onCancelled();
            }

            dismiss();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {

        Context context = getContext();

        // Shows only if the owning Activity is not finishing and the dialog is not already shown;
        // any other context shows directly.
        if( context instanceof Activity) {
            if(!((Activity)context).isFinishing()
                    && !isShowing())
                super.show();
        }else{
            super.show();
        }
    }
}
