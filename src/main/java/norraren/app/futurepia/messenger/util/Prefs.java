/*
 * Wraps SharedPreferences reads and writes and resolves storage directories under the app's files
 * area. The typed getters and setters share one private file, "FP_MESSENGER", while the
 * string-list pair uses the default preferences and stores JSON arrays, so values written through
 * one group cannot be read through the other. The path helpers resolve a base directory once into
 * cachedBaseDir and create their subdirectory on each call. The static flags are plain in-memory
 * fields that nothing here loads or saves.
 */
package norraren.app.futurepia.messenger.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**********************************************************************************
 * SharedPreferences 헬퍼
 **********************************************************************************/
public class Prefs
{
    /**
     * Process-wide in-memory settings; they start false except badgeEnabled, which starts true.
     */
    public static boolean pushEnabled;
    public static boolean muted;
    public static boolean soundEnabled;
    public static boolean vibrateEnabled;
    public static boolean badgeEnabled = true;
    public static boolean firstLaunch;
    /** When set, chat topics are the development ones ("MQTT_SNAC_DEV" + room) instead of "MQTT_SNAC" + room. */
    public static boolean publicPublish;

    public static boolean getBooleanPref(Context context, String key)
    {
        String fileName = "FP_MESSENGER";
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

        // A missing key reads as false, and a value stored under another type throws
        // ClassCastException; getBooleanPrefOrTrue differs only in defaulting to true.
        return prefs.getBoolean(key, false);
    }

    public static boolean getBooleanPrefOrTrue(Context context, String key)
    {
        String fileName = "FP_MESSENGER";
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

        return prefs.getBoolean(key, true);
    }

    public static int getIntPref(Context context, String key)
    {
        String fileName = "FP_MESSENGER";
        int value = 0;

        // Any exception, such as the key holding another type, is swallowed and 0 is returned, the
        // same as for a missing key.
        try {
            SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            value = prefs.getInt(key, 0);
        } catch (Exception e) {
        }
        return value;
    }

    public static long getLongPref(Context context, String key)
    {
        String fileName = "FP_MESSENGER";
        long value = 0;

        try {
            SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            value = prefs.getLong(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getStringPref(Context context, String key)
    {
        String fileName = "FP_MESSENGER";
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

        // A missing key gives "" rather than null.
        return prefs.getString(key, "");
    }

    public static List<String> getStringListPref(Context context, String key)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key gives an empty list; malformed JSON is logged and also gives an empty
        // list, since parsing fails before any element is added.
        String savedString = prefs.getString(key, null);
        ArrayList<String> resultList = new ArrayList<>();

        if (savedString != null) {
            try {
                JSONArray jsonArray = new JSONArray(savedString);
                for (int i = 0; i < jsonArray.length(); i++)
                    resultList.add(jsonArray.optString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultList;
    }

    public static void putIntPref(Context context, String key, int value)
    {
        String fileName = "FP_MESSENGER";
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putInt(key, value);
        // commit writes synchronously and blocks until the file is saved, unlike the apply used
        // for string lists.
        edit.commit();
    }

    public static void putLongPref(Context context, String key, long value)
    {
        String fileName = "FP_MESSENGER";
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putLong(key, value);
        edit.commit();
    }

    public static void putStringPref(Context context, String key, String value)
    {
        String fileName = "FP_MESSENGER";
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString(key, value);
        edit.commit();
    }

    public static void putBooleanPref(Context context, String key, boolean value)
    {
        String fileName = "FP_MESSENGER";
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putBoolean(key, value);
        edit.commit();
    }
    public static void putStringListPref(Context context, String key, List<String> list)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        JSONArray jsonArray = new JSONArray();

        for(int i = 0; i < list.size(); i++)
            jsonArray.put(list.get(i));

        // An empty list stores null, which SharedPreferences treats as removing the key, so it
        // reads back as an empty list; the list [a, b] is stored as the string ["a","b"].
        edit.putString(key, !list.isEmpty() ? jsonArray.toString() : null);
        edit.apply();
    }

    /**
     * Empty means not yet resolved; the first call picks external files storage when mounted, else
     * internal, and that choice holds for the rest of the process.
     */
    public static String cachedBaseDir = "";

    public static String getProfilePath(Context ctx)
    {
        if (cachedBaseDir.isEmpty()) {
            File destDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                    ctx.getExternalFilesDir(null) :
                    ctx.getFilesDir();
            cachedBaseDir = destDir.getAbsolutePath();
        }
        // File collapses the doubled separators, so a base of /x yields /x/p/me; mkdirs runs on
        // every call and does nothing once the folder exists.
        File destDir2 = new File(cachedBaseDir + File.separator + "/" + "p" + "/");
        destDir2.mkdirs();

        return destDir2.getAbsolutePath() + File.separator + "me";
    }

    public static String getTempFilePath(Context ctx, String fileName)
    {
        if (cachedBaseDir.isEmpty()) {
            File destDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                    ctx.getExternalFilesDir(null) :
                    ctx.getFilesDir();
            cachedBaseDir = destDir.getAbsolutePath();
        }
        // Same scheme with a temp folder: fileName "a.jpg" resolves to base/temp/a.jpg.
        File destDir2 = new File(cachedBaseDir + File.separator + "/" + "temp" + "/");
        destDir2.mkdirs();

        return destDir2.getAbsolutePath() + File.separator + fileName;
    }

    /*
     * The names below are the forms other classes call; each hands on to the member above.
     */

    public static boolean readBooleanPref(Context context, String key)
    {
        return getBooleanPref(context, key);
    }

    public static String getFilePath(Context ctx, String fileName)
    {
        // getFilePath and getImagePath resolve into the same temp folder as getTempFilePath, so an
        // equal fileName yields the same path from all three.
        return getTempFilePath(ctx, fileName);
    }

    public static String getImagePath(Context ctx, String fileName)
    {
        return getTempFilePath(ctx, fileName);
    }
}
