/*
 * Shows a four-digit PIN lock screen that closes itself when the typed digits match the stored PIN
 * or when fingerprint authentication succeeds. Keypad clicks go through onClick to appendDigit or
 * deleteDigit, which keep enteredPin and the four indicator images in step. The fourth digit
 * triggers checkPin against savedPin, and onResume reloads savedPin from UserManager every time
 * the screen comes back. onResume also starts the fingerprint prompt when the user has turned it
 * on, or offers a dialog to turn it on, while onPause cancels any running prompt. Back launches
 * the home screen and then finishes this activity.
 */
package norraren.app.futurepia.messenger.activity.security;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.biometric.BiometricCallback;
import norraren.app.futurepia.messenger.biometric.FingerprintAuthenticator;
import norraren.app.futurepia.messenger.biometric.FingerprintSupport;
import norraren.app.futurepia.messenger.util.LogUtils;

public class PinUnlockActivity extends AppCompatActivity implements View.OnClickListener, BiometricCallback {
    /*===============================================
     * private method
     *===============================================*/
    // append pin number
    private void appendDigit(int num) {
        // Any new digit hides the mismatch message left by a failed attempt.
        guideText.setVisibility(View.GONE);

        // Input is capped at four digits, so presses made while four are held are ignored. This
        // includes the 200 ms after a mismatch, until checkPin's delayed task clears the entry.
        if (enteredPin.length() > 3) {
            return;
        }

        enteredPin += num;

        // Marks the first enteredPin.length() indicators as filled and the rest as empty; for
        // example, after the third digit indicators 0 to 2 are selected and 3 is not.
        for (int i = 0; i < 4; i++) {
            if (i < enteredPin.length()) {
                pinViews[i].setSelected(true);
            } else {
                pinViews[i].setSelected(false);
            }
            pinViews[i].invalidate();
        }

        // A PIN is judged only on the keypress that brings the length to exactly four.
        if (enteredPin.length() == 4) {
            checkPin();
        }
    }

    // reset pin indicator
    private void resetPinIndicators() {
        // Clears the indicators 200 ms later. pinViews is tested because onDestroy nulls it and
        // this delayed task can run after that.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pinViews != null) {
                    for (ImageView pinImage : pinViews) {
                        pinImage.setSelected(false);
                    }
                }
            }
        }, 200);
    }

    // delete entered pin number
    private void deleteDigit() {
        // On an empty entry the delete key does nothing. Otherwise it drops the last digit and
        // redraws the indicators the same way appendDigit does.
        if (enteredPin.length() > 0) {
            enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
            for (int i = 0; i < 4; i++) {
                if (i < enteredPin.length()) {
                    pinViews[i].setSelected(true);
                } else {
                    pinViews[i].setSelected(false);
                }
            }
        }
    }

    // initialize views
    private void initViews() {
        // The four indicators must be stored in index order 0 to 3, because the indicator loops
        // map digit position i to pinViews[i].
        guideText = findViewById(R.id.tv_pin_setting_guide);

        pinViews[0] = findViewById(R.id.image_pin1);
        pinViews[1] = findViewById(R.id.image_pin2);
        pinViews[2] = findViewById(R.id.image_pin3);
        pinViews[3] = findViewById(R.id.image_pin4);

        findViewById(R.id.frame_num0).setOnClickListener(this);
        findViewById(R.id.frame_num1).setOnClickListener(this);
        findViewById(R.id.frame_num2).setOnClickListener(this);
        findViewById(R.id.frame_num3).setOnClickListener(this);
        findViewById(R.id.frame_num4).setOnClickListener(this);
        findViewById(R.id.frame_num5).setOnClickListener(this);
        findViewById(R.id.frame_num6).setOnClickListener(this);
        findViewById(R.id.frame_num7).setOnClickListener(this);
        findViewById(R.id.frame_num8).setOnClickListener(this);
        findViewById(R.id.frame_num9).setOnClickListener(this);
        findViewById(R.id.frame_delete).setOnClickListener(this);
    }

    // check whether biometric authentication is in progress
    private boolean isShowingBiometric() {
        LogUtils.logInfo(TAG, "## isShowingBiometric");

        boolean isAuthenticating = false;
        // Reports false when no authenticator has been built yet, so the first onResume always
        // starts one.
        if (biometricAuthenticator != null) {
            isAuthenticating = biometricAuthenticator.isAuthenticating();
        }
        return isAuthenticating;
    }

    // check entered pin number
    private void checkPin() {
        // On a match the pin-check flag is stored as false and the screen closes. On a mismatch it
        // waits 200 ms so the fourth indicator is seen filled, then vibrates, shows the mismatch
        // text, clears the entry and resets the indicators after a further 200 ms.
        if (enteredPin.equals(savedPin)) {
            UserManager um = new UserManager();
            um.setPinCheckNeed(PinUnlockActivity.this, false);

            finish();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable can fire after onDestroy has nulled guideText.
                    if (guideText == null) {
                        return;
                    }
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrate for 300 milliseconds
                    v.vibrate(300);

                    guideText.setText(getText(R.string.security_pin_mismatch2));
                    guideText.setVisibility(View.VISIBLE);
                    enteredPin = "";
                    resetPinIndicators();
                }
            }, 200);
        }
    }

    // start biometric authentication
    private void showBiometric() {
        LogUtils.logInfo(TAG, "## showBiometric");

        // The authenticator is built once and reused on later resumes.
        if (biometricAuthenticator == null) {
            biometricAuthenticator = new FingerprintAuthenticator.Builder(PinUnlockActivity.this)
                .build();
        }

        biometricAuthenticator.authenticate(PinUnlockActivity.this);
    }

    // ask whether to use fingerprint unlock
    private void showFingerprintGuide() {
        String message = getString(R.string.security_fingerprint_guide);
        // The left button stops this offer from appearing again; the right button stores
        // fingerprint use as on and starts the prompt at once.
        new ConfirmDialog(PinUnlockActivity.this, message, ConfirmDialog.Visibility.VISIBLE,
            new ConfirmDialog.LeftClickListener() {
                @Override
                public void onLeftClick() {
                    new UserManager().setFingerprintUsePopup(PinUnlockActivity.this, false);
                }
            },

            new ConfirmDialog.RightClickListener() {
                @Override
                public void onRightClick() {
                    new UserManager().setFingerprintUse(PinUnlockActivity.this, true);
                    showBiometric();
                }
            }).show();
    }

    /*===============================================
     * override method
     *===============================================*/
    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        LogUtils.logInfo(TAG, "## onAuthenticationHelp");
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        LogUtils.logInfo(TAG, "## onAuthenticationError");
    }

    @Override
    public void onAuthenticationCancelled() {
        LogUtils.logInfo(TAG, "## onAuthenticationCancelled");
        biometricAuthenticator.cancel();
    }

    // close pin screen
    @Override
    public void onAuthenticationSuccessful() {
        LogUtils.logInfo(TAG, "## onAuthenticationSuccessful");
        // Success only closes the screen; unlike checkPin it does not change the pin-check flag.
        finish();
    }

    @Override
    public void onBiometricAuthenticationNotAvailable() {
        LogUtils.logInfo(TAG, "## onBiometricAuthenticationNotAvailable");
    }

    // navigate to home
    @Override
    public void onBackPressed() {
        LogUtils.logInfo(TAG, "## onBackPressed");

        // NEW_TASK is needed to bring the home screen forward as a separate task from this
        // activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }


    // click event listener
    @Override
    public void onClick(View v) {
        // Maps each keypad frame to its digit; clicks from any other view fall through and are
        // ignored.
        switch (v.getId()) {
        case R.id.frame_delete:
            deleteDigit();
            break;

        case R.id.frame_num0:
            appendDigit(0);
            break;

        case R.id.frame_num1:
            appendDigit(1);
            break;

        case R.id.frame_num2:
            appendDigit(2);
            break;

        case R.id.frame_num3:
            appendDigit(3);
            break;

        case R.id.frame_num4:
            appendDigit(4);
            break;

        case R.id.frame_num5:
            appendDigit(5);
            break;

        case R.id.frame_num6:
            appendDigit(6);
            break;

        case R.id.frame_num7:
            appendDigit(7);
            break;

        case R.id.frame_num8:
            appendDigit(8);
            break;

        case R.id.frame_num9:
            appendDigit(9);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_unlock);

        initViews();
    }

    @Override
    protected void onDestroy() {
        LogUtils.logInfo(TAG, "## onDestroy");

        // Clears the view references and the entry. The delayed tasks in checkPin and
        // resetPinIndicators check for null before touching them.
        guideText = null;
        pinViews = null;
        enteredPin = null;

        super.onDestroy();
    }

    /*===============================================
     * Activity Life Cycle
     *===============================================*/
    @Override
    protected void onPause() {
        LogUtils.logInfo(TAG, "## onPause");

        // Stops a running fingerprint prompt while the screen is hidden; onResume starts a new one
        // if fingerprint use is still on.
        if (biometricAuthenticator != null) {
            biometricAuthenticator.cancel();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtils.logInfo(TAG, "## onResume");

        super.onResume();

        UserManager um = new UserManager();
        // Reloaded on every resume, so a PIN changed elsewhere while this screen was in the
        // background is used for the next check.
        savedPin = um.getPinNumber(this);

        // With device support and fingerprint use on, a prompt starts unless one is already
        // running. With support, use off and the popup flag on, the offer dialog is shown. In
        // every other case only the PIN keypad is available.
        if (FingerprintSupport.isDeviceSupported(this)) {
            if (um.isFingerprintUse(this)) {
                if (!isShowingBiometric()) {
                    showBiometric();
                }
            } else if (!um.isFingerprintUse(this) && um.isFingerprintUsePopup(this)) {
                showFingerprintGuide();
            }
        }
    }

    @Override
    public void onAuthenticationFailed() {
        LogUtils.logInfo(TAG, "## onAuthenticationFailed");
    }

    @Override
    public void onBiometricAuthenticationPermissionNotGranted() {
        LogUtils.logInfo(TAG, "## onBiometricAuthenticationPermissionNotGranted");
    }

    @Override
    public void onBiometricAuthenticationNotSupported() {
        LogUtils.logInfo(TAG, "## onBiometricAuthenticationNotSupported");
    }

    @Override
    public void onSdkVersionNotSupported() {
        LogUtils.logInfo(TAG, "## onSdkVersionNotSupported");
    }

    /*===============================================
     * private field, property
     *===============================================*/
    private static final String TAG = "PinUnlockActivity";

    /**
     * Displays the mismatch message; checkPin's delayed task also uses it to detect that onDestroy
     * has already run.
     */
    private TextView guideText = null;

    /**
     * One indicator per PIN digit; selected means that digit has been entered.
     */
    private ImageView[] pinViews = new ImageView[4];

    private String savedPin = "";
    /**
     * Digits typed so far, 0 to 4 characters; appendDigit, deleteDigit and checkPin keep it in
     * step with pinViews.
     */
    private String enteredPin = "";

    private FingerprintAuthenticator biometricAuthenticator = null;
    ///////////////////////////////////////////////////////////////////////////////////
}
