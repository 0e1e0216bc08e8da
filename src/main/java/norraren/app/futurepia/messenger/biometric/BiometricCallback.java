/*
 * Receives the outcome of FingerprintAuthenticator.authenticate: either why no prompt was shown,
 * or what happened in the prompt.
 */
package norraren.app.futurepia.messenger.biometric;

/**
 * Results of a fingerprint prompt started by FingerprintAuthenticator.
 */
public interface BiometricCallback {

    void onBiometricAuthenticationNotAvailable();

    void onAuthenticationHelp(int helpCode, CharSequence helpString);

    void onAuthenticationError(int errorCode, CharSequence errString);

    void onAuthenticationCancelled();

    void onAuthenticationSuccessful();

    /**
     * May arrive several times during one prompt before it ends.
     */
    void onAuthenticationFailed();

    void onBiometricAuthenticationPermissionNotGranted();

    void onBiometricAuthenticationNotSupported();

    void onSdkVersionNotSupported();
}
