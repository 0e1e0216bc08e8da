package norraren.app.futurepia.messenger.biometric;

import android.content.Context;

import androidx.biometric.BiometricManager;

/**
 * Whether the device can unlock the app with a fingerprint.
 */
public class FingerprintSupport {

    private static int check(Context context) {
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
    }

    /** The device has a usable fingerprint sensor, whether or not a finger is enrolled. */
    public static boolean isHardwareAvailable(Context context) {
        int result = check(context);
        return result != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                && result != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE
                && result != BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED;
    }

    /** At least one fingerprint is enrolled. */
    public static boolean isEnrolled(Context context) {
        return check(context) != BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
    }

    /** The sensor is there and a fingerprint is enrolled, so a prompt can be shown now. */
    public static boolean isDeviceSupported(Context context) {
        return check(context) == BiometricManager.BIOMETRIC_SUCCESS;
    }
}
