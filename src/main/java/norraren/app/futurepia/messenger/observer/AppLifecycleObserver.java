package norraren.app.futurepia.messenger.observer;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Marks that a PIN check is needed whenever the app is stopped; nothing here clears that flag.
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
    }
}
