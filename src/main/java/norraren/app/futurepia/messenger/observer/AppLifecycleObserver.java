package norraren.app.futurepia.messenger.observer;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import norraren.app.futurepia.messenger.activity.security.PinUnlockActivity;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Marks that a PIN check is needed whenever the app is stopped, and opens the lock screen when the
 * app comes back with that check needed and a PIN or fingerprint set. Nothing here clears the
 * flag.
 */
public class AppLifecycleObserver implements LifecycleObserver {

    private Context context;

    public AppLifecycleObserver (Context context) {
        this.context = context;
    }

    /**
     * Every ON_STOP sets the flag again, so each return from the background asks for the PIN.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {

        LogUtils.logInfo("AppLifecycleObserver", "## onBackground()");
        UserManager userManager = new UserManager();
        userManager.setPinCheckNeed(context, true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onForeground() {

        LogUtils.logInfo("AppLifecycleObserver", "## onForeground()");
        UserManager userManager = new UserManager();
        if (userManager.isPinCheckNeed(context) && (userManager.isPinNumberUse(context) || userManager.isFingerprintUse(context))) {
            context.startActivity(new Intent(context, PinUnlockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
