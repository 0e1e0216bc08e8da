package norraren.app.futurepia.messenger.util;

/**
 * The short name some lists use for LogUtils; d writes like LogUtils.logDebug.
 */
public class LogUtil extends LogUtils {

    public static void d(String tag, String log) {
        logDebug(tag, log);
    }
}
