/*
 * Throttles an action to at most one run per three-second window using a static flag shared across
 * the process. runIfEnabled runs the action only while enabled and then calls pauseTemporarily,
 * which clears the flag and posts a runnable that sets it again after 3000 ms.
 */
package mezzo.util;

import android.os.Handler;

import java.util.concurrent.Callable;

public class CallGuard {

    /**
     * Bound to the Looper of the thread that first loads the class, so that thread must have one.
     */
    static Handler handler = new Handler();
    static Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            CallGuard.setEnabled(true);
        }
    };
    private static boolean enabled = true;


    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        CallGuard.enabled = enabled;
    }

    /**
     * Acts only while enabled, so repeated calls during a pause post no extra reset and do not
     * extend the window.
     */
    public static void pauseTemporarily() {
        if (isEnabled()) {
            setEnabled(false);
            handler.postDelayed(resetRunnable, 3000);
        }
    }

    public static void runIfEnabled(Callable<Boolean> action) {
        if (isEnabled()) {
            try {
                action.call();
            } catch (Exception e) {
                AdLog.error(e.getMessage());
            }
        }
        // Reached even when the action was skipped or threw; during a pause this call does
        // nothing.
        pauseTemporarily();
    }

}
