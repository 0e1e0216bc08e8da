// Stand-in for the ad SDK's key-value store (the SDK is not served): strings in the app's preferences.
package app.common.adid;

import android.content.Context;
import android.content.SharedPreferences;

public class KeyValueStore {
    private final SharedPreferences prefs;

    public KeyValueStore(Context context) {
        prefs = context.getSharedPreferences("ad_sdk_store", Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public String get(String key) {
        return prefs.getString(key, "");
    }
}
