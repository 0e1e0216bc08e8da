/*
 * Shows the security settings screen with a PIN login row and a fingerprint login row, each
 * labelled in use or not in use from UserManager. Tapping the PIN row opens PinSettingActivity.
 * Tapping the fingerprint row or its toggle flips the stored fingerprint setting if it is already
 * on or the device reports support, and otherwise shows an info dialog. refreshStatus rereads
 * everything on each resume and after each change. Within it, updateFingerprintAvailability
 * disables the fingerprint controls when the hardware is missing or PIN use is off, and turns the
 * stored setting off once no fingerprint is enrolled.
 */
package norraren.app.futurepia.messenger.activity.security;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.biometric.FingerprintSupport;
import norraren.app.futurepia.messenger.util.LogUtils;

public class SecurityActivity extends AppCompatActivity {
    /*===============================================
     * private method
     *===============================================*/
    /**
     * 뷰 객체 초기화
     */
    private void findViews() {
        // Needs setContentView to have run first, and must precede setListeners, which attaches to
        // these views; onCreate keeps that order.
        pinLoginLayout = findViewById(R.id.pin_login_layout);
        pinLoginUse = findViewById(R.id.pin_login_use);

        fingerprintLoginLayout = findViewById(R.id.fingerprint_login_layout);
        fingerprintLoginUse = findViewById(R.id.fingerprint_login_use);
        fingerprintToggle = findViewById(R.id.tb_fingerprint);

    }

    /**
     * 이벤트 리스너 설정
     */
    private void setListeners() {
        /**
         * Pin 설정 클릭
         */
        pinLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SecurityActivity.this, PinSettingActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 지문 인식 설정 클릭
         */
        fingerprintLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager um = new UserManager();
                boolean use = um.isFingerprintUse(SecurityActivity.this);

                /**
                 * 지문인식 설치 확인
                 */
                if (use || FingerprintSupport.isDeviceSupported(SecurityActivity.this)) {
                    setFingerprintUse(!use);
                } else {
                    showMessageDialog(R.string.security_fingerprint_not_register);
                }
            }
        });

        /** 
         * 지문 인식 버튼 변경시
         */
        fingerprintToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only logs; the stored setting is changed solely by the click listeners.
                LogUtils.logInfo(TAG, "## tbFingerprint setOnCheckedChangeListener isChecked : " + isChecked);
            }
        });

        /** 지문 인식 버튼 클릭
         */
        fingerprintToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UserManager um = new UserManager();
                boolean use = um.isFingerprintUse(SecurityActivity.this);

                LogUtils.logInfo(TAG, "## tbFingerprint.setOnClickListener fingerprintUse : " + use);

                // Same rule as the row click: turning off is always allowed, while turning on
                // needs device support. After a change, refreshStatus sets the toggle back to
                // match the stored value.
                if (use || FingerprintSupport.isDeviceSupported(SecurityActivity.this)) {
                    setFingerprintUse(!use);
                } else {
                    showMessageDialog(R.string.security_fingerprint_not_register);
                    // A toggle click has already flipped the button to checked, so it is set back
                    // to off when fingerprint cannot be enabled.
                    fingerprintToggle.setChecked(false);
                }
            }
        });
    }

    // 지문 가능 상태
    private void updateFingerprintAvailability() {
        // Without fingerprint hardware, both the row and the toggle are disabled.
        if (!FingerprintSupport.isHardwareAvailable(this)) {
            fingerprintLoginLayout.setEnabled(false);
            fingerprintToggle.setChecked(false);
            fingerprintToggle.setEnabled(false);
        } else {
            UserManager um = new UserManager();

            // 지문인식을 설정한 후에 다시 해제하는 경우 처리
            if (!FingerprintSupport.isEnrolled(this)) {
                fingerprintToggle.setChecked(false);
                um.setFingerprintUse(this, false);
                um.setFingerprintUsePopup(this, true);
            }

            // pin 사용 안 할 경우 비활성화
            if (!um.isPinNumberUse(this)) {
                fingerprintLoginLayout.setEnabled(false);
                fingerprintToggle.setEnabled(false);
            } else {
                fingerprintLoginLayout.setEnabled(true);
                fingerprintToggle.setEnabled(true);
            }
        }

    }

    /**
     * 지문 사용 설정
     *
     * @param use
     */
    private void setFingerprintUse(boolean use) {
        UserManager um = new UserManager();
        um.setFingerprintUse(this, use);

        // Turning fingerprint off re-arms the offer popup shown on the PIN unlock screen.
        if (!use) {
            um.setFingerprintUsePopup(this, true);
        }

        /**
         * 상태표시줄 업데이트
         */
        refreshStatus();
    }

    /**
     * 툴바 셋업
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Replaces the default action bar content with a custom layout stretched to the full
        // toolbar size, then fills in its title and back button.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View view = getSupportActionBar().getCustomView();

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

        TextView textView = toolbar.findViewById(R.id.title);
        View btnBack = toolbar.findViewById(R.id.back);

        textView.setText(getString(R.string.setting_menu_main_menu_name_security));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 메시지 다이얼로그 생성
     */
    private void showMessageDialog(int resId) {
        // The confirm handler is empty, so the dialog only informs and has no effect when closed.
        new InfoDialog(this, getText(resId), 0, new InfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
            }
        }).show();
    }


    // 지문 인식 상태 업데이트
    private void updateFingerprintStatus() {
        UserManager um = new UserManager();

        boolean use = um.isFingerprintUse(SecurityActivity.this);
        fingerprintToggle.setChecked(use);
        fingerprintLoginUse.setText(getString(use ? R.string.security_use : R.string.security_not_use));
    }

    /**
     * Pin 상태 업데이트
     */
    private void updatePinStatus() {
        UserManager um = new UserManager();

        boolean pinUse = um.isPinNumberUse(SecurityActivity.this);
        pinLoginUse.setText(getString(pinUse ? R.string.security_use : R.string.security_not_use));
    }

    // 상태표시줄 업데이트
    private void refreshStatus() {
        updatePinStatus();
        // Runs before updateFingerprintStatus, so a setting it resets is already stored when the
        // toggle and label are read.
        updateFingerprintAvailability();
        updateFingerprintStatus();
    }

    /*===============================================
     * override method
     *===============================================*/
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new LoadingDialog(this);
        setContentView(R.layout.activity_security);

        setupToolbar();
        findViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        toolbar = null;

        // Dismisses the loading dialog if it is still showing before the reference is dropped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on resume picks up a PIN change made in PinSettingActivity, as well as
        // fingerprints enrolled or removed while the screen was away.
        refreshStatus();
    }

    /*===============================================
     * private field, property
     *===============================================*/
    private static final String TAG = "SecurityActivity";

    private Toolbar toolbar = null;

    private LoadingDialog progressDialog = null;

    private View pinLoginLayout = null;
    private TextView pinLoginUse = null;
    private View fingerprintLoginLayout = null;
    private TextView fingerprintLoginUse = null;
    private ToggleButton fingerprintToggle = null;
    ///////////////////////////////////////////////////////////////////////////////////
}
