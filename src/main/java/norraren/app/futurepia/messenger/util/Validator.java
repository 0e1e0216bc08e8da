package norraren.app.futurepia.messenger.util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Input checks for sign-up, login, account settings and hash tags. Every check treats a null
 * value as invalid.
 */
public class Validator {

    /** 4 to 20 letters and numbers (signup_id_input_explanation). */
    private static final Pattern ID_PATTERN = Pattern.compile("^[A-Za-z0-9]{4,20}$");

    /** 8 to 20 letters, numbers and symbols (signup_password_input_explanation). */
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^[\\x21-\\x7E]{8,20}$");

    /** A '#' followed only by letters and numbers of any script, no spaces or symbols. */
    private static final Pattern TAG_PATTERN = Pattern.compile("^#[\\p{L}\\p{N}_]+$");

    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isSame(String first, String second) {
        return first != null && first.equals(second);
    }

    public static boolean isPasswordMatch(String password, String confirm) {
        return isSame(password, confirm);
    }

    public static boolean isValidId(String id) {
        return id != null && ID_PATTERN.matcher(id).matches();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD_PATTERN.matcher(password).matches();
    }

    public static boolean isValidTag(String tag) {
        return tag != null && TAG_PATTERN.matcher(tag.trim()).matches();
    }

    public static boolean isValid(String tag) {
        return isValidTag(tag);
    }
}
