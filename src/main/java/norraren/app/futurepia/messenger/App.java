package norraren.app.futurepia.messenger;

import android.app.Application;
import android.content.Context;

/**
 * The application object named in the manifest. appContext is the application context, set once
 * in onCreate, for code that has no Context of its own (HttpRequest reads the language pref with
 * it).
 */
public class App extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
