/*
 * Routes lifecycle events to the wrapped AppLifecycleObserver: ON_START calls onForeground and
 * ON_STOP calls onBackground. Any other event does nothing. When a MethodCallsLogger is given,
 * each call runs only if logger.approveCall returns true for that method name.
 */
package norraren.app.futurepia.messenger.observer;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {

    final AppLifecycleObserver observer;

    AppLifecycleObserver_LifecycleAdapter(AppLifecycleObserver observer) {
        this.observer = observer;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {

        boolean hasLogger = logger != null;
        // The observer has no catch-all handler, so the onAny pass returns at once.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onForeground", 1)) {
                observer.onForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onBackground", 1)) {
                observer.onBackground();
            }
        }
    }
}
