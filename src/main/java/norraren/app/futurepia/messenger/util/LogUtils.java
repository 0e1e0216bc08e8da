/*
 * Logging helpers whose output is switched by Prefs flags: logDebug and logException(tag, e) print
 * only when Prefs.soundEnabled is set, and logInfo prints only when Prefs.vibrateEnabled is set. A
 * null tag or log is always reported at error level. logConnectError also shows a toast, and the
 * methods at the end forward to these under other names.
 */
package norraren.app.futurepia.messenger.util;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;

import norraren.app.futurepia.messenger.R;

public class LogUtils {

    private static String defaultTag = "fp_msg_debug";

    public static void logConnectError(Context context, String tag, Exception e, String msg) {
        // A null context skips both the log and the toast.
        if (context == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();

        // The JSON-error text is built first; for any other exception the buffer is cleared and
        // rebuilt with the connect-error text. The toast below shows the connect-error text in
        // both cases.
        sb.append(context.getString(R.string.common_json_error)).append("\n").append(msg).append("\n").append(e.getMessage());
        if (e instanceof JSONException) {
            LogUtils.logDebug(tag, sb.toString());
        }
        else {
            sb.delete(0, sb.length());
            sb.append(context.getString(R.string.common_connect_error)).append("\n").append(msg).append("\n").append(e.getMessage());
            LogUtils.logDebug(tag, sb.toString());
        }

        AppUtils.showToast(context, context.getString(R.string.common_connect_error));
    }

    public static void logDebug(String tag, String log) {
        String msg;

        if (tag != null) {
            if (log != null) {
                if (Prefs.soundEnabled) {
                    // Written at info level despite the method name.
                    Log.i(tag, log);
                }

                return;
            }

            msg = "log is null";
        }
        else {
            // A null tag is replaced by defaultTag so the error below still has a tag.
            tag = defaultTag;
            msg = "tag is null";
        }

        Log.e(tag, msg);
    }

    /**
     * The response-handler form of logException: logs and toasts like logConnectError.
     */
    public static void logException(Context context, String tag, Exception e, String msg) {
        logConnectError(context, tag, e, msg);
    }

    public static void logInfo(String tag, String log) {
        String msg;

        if (tag != null) {
            if (log != null) {
                if (Prefs.vibrateEnabled) {
                    Log.i(tag, log);
                }

                return;
            }

            msg = "log is null";
        }
        else {
            tag = defaultTag;
            msg = "tag is null";
        }

        Log.e(tag, msg);
    }

    public static void logException(String tag, Exception e) {
        if (Prefs.soundEnabled) {
            e.printStackTrace();
        }
        else {
            // This goes through logDebug and the same flag, so with the flag off nothing prints
            // unless the message is null, which logs "log is null" at error level.
            logDebug(tag, e.getMessage());
        }
    }

    /*
     * The names below are the forms other screens call; each hands on to the member above with the
     * same arguments.
     */

    public static void debug(String tag, String log) {
        logDebug(tag, log);
    }

    public static void info(String tag, String log) {
        logInfo(tag, log);
    }

    public static void error(String tag, String log) {
        // error(tag, log) logs through logDebug, so it appears at info level and only when
        // Prefs.soundEnabled is set.
        logDebug(tag, log);
    }

    public static void error(Context context, String tag, Exception e, String msg) {
        logConnectError(context, tag, e, msg);
    }

    public static void logError(Context context, String tag, Exception e, String msg) {
        logConnectError(context, tag, e, msg);
    }

    public static void reportException(Context context, String tag, Exception e, String msg) {
        logConnectError(context, tag, e, msg);
    }

    public static void printError(String tag, Exception e) {
        logException(tag, e);
    }

}
