package norraren.app.futurepia.messenger;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;

import norraren.app.futurepia.messenger.observer.AppLifecycleObserver;

/**
 * The application object named in the manifest. appContext is the application context, set once
 * in onCreate, for code that has no Context of its own (HttpRequest reads the language pref with
 * it). The app lock's observer is registered here, where the process starts.
 */
public class App extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver(appContext));
    }
}
