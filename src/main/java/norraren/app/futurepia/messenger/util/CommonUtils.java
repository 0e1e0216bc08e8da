package norraren.app.futurepia.messenger.util;

/**
 * The name some screens use for AppUtils; every helper is AppUtils' own.
 */
public class CommonUtils extends AppUtils {
}
