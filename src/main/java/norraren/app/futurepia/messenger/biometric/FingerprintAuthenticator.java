/*
 * Shows the system biometric prompt for weak biometrics and reports through a BiometricCallback.
 * authenticate checks in turn the SDK level, the permission, the sensor and enrollment, and the
 * first check that fails ends the call with its own callback. Otherwise it builds a new
 * BiometricPrompt, sets authenticating and shows the prompt. Errors and success end the attempt; a
 * non-matching finger does not. cancel clears the flag and cancels the most recent prompt.
 */
package norraren.app.futurepia.messenger.biometric;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import norraren.app.futurepia.messenger.R;

/**
 * Shows the system fingerprint prompt and hands its result to a BiometricCallback.
 */
public class FingerprintAuthenticator {

    private final FragmentActivity activity;
    /**
     * Replaced by each authenticate call that passes the checks; null until then.
     */
    private BiometricPrompt prompt;
    /**
     * True from showing the prompt until error, success or cancel; non-matching attempts leave it
     * true.
     */
    private boolean authenticating = false;

    private FingerprintAuthenticator(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isAuthenticating() {
        return authenticating;
    }

    public void authenticate(final BiometricCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onSdkVersionNotSupported();
            return;
        }
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? Manifest.permission.USE_BIOMETRIC : Manifest.permission.USE_FINGERPRINT;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            callback.onBiometricAuthenticationPermissionNotGranted();
            return;
        }
        if (!FingerprintSupport.isHardwareAvailable(activity)) {
            callback.onBiometricAuthenticationNotSupported();
            return;
        }
        if (!FingerprintSupport.isDeviceSupported(activity)) {
            // The sensor is there but no fingerprint is enrolled.
            callback.onBiometricAuthenticationNotAvailable();
            return;
        }

        // Results are delivered on the activity's main thread through the main executor.
        prompt = new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                authenticating = false;
                // The negative button, a user cancel and a system cancel all report
                // onAuthenticationCancelled; every other code goes to onAuthenticationError with
                // its text.
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON || errorCode == BiometricPrompt.ERROR_USER_CANCELED
                        || errorCode == BiometricPrompt.ERROR_CANCELED) {
                    callback.onAuthenticationCancelled();
                } else {
                    callback.onAuthenticationError(errorCode, errString);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger that does not match; the prompt stays up for another try.
                callback.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                authenticating = false;
                callback.onAuthenticationSuccessful();
            }
        });

        // BIOMETRIC_WEAK matches the level FingerprintSupport checks, and the library requires
        // negative button text when device credentials are not allowed.
        BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getString(R.string.security_fingerprint_title))
                .setNegativeButtonText(activity.getString(R.string.common_cancel))
                .setAllowedAuthenticators(androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK)
                .build();

        // Set before authenticate so the flag is already true whenever the prompt can deliver a
        // result.
        authenticating = true;
        prompt.authenticate(info);
    }

    public void cancel() {
        authenticating = false;
        // Before any prompt has been built, only the flag is cleared.
        if (prompt != null) {
            prompt.cancelAuthentication();
        }
    }

    /**
     * The only way to create an instance, since the constructor is private; it holds just the
     * activity.
     */
    public static class Builder {
        private final FragmentActivity activity;

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public FingerprintAuthenticator build() {
            return new FingerprintAuthenticator(activity);
        }
    }
}
