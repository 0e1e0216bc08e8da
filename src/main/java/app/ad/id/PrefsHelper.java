/*
 * Keeps ad settings in one private preferences file and refreshes them from two server calls.
 * fetchPackageTargets calls init_info and stores the refresh time, the package flag, the request
 * interval for one ad slot, and a pkg_target_period of now. queryPackageTargets calls pkg_ag_list
 * and stores the ad group numbers of each section, and the next pkg_target_period. Both build
 * their URL first, so a failure at that point calls onFailure without any request. Otherwise send
 * runs the request, passes the parsed JSON to a ResultReader, and reports the outcome through
 * onSuccess with an HttpError value.
 */
package app.ad.id;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import adsdk.common.core.network.request.ApiRequest;
import adsdk.common.core.network.request.HttpRequest;
import adsdk.common.core.network.request.RequestListener;
import app.ad.request.AdRequestBuilder;
import app.ad.request.ServerConfig;
import app.common.net.model.ServerResponse.HttpError;
import mezzo.network.HttpRequestTask;
import mezzo.util.AdLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ad settings kept in preferences, and the two calls that refresh them: init_info (config period,
 * package target flag, request interval) and pkg_ag_list (ad group numbers per section).
 */
public class PrefsHelper {

    /**
     * Every getter and setter reads and writes this one file, so keys from both server calls share
     * one namespace.
     */
    private static final String PREF_NAME = "ad_sdk_prefs";

    public interface TargetListener {
        /** The server answered (or failed to); error tells which. */
        void onSuccess(HttpError error);

        /** No call could be made. */
        void onFailure();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key) {
        // A missing key reads as "", and getIntervalString relies on that to fall back to "0".
        return prefs(context).getString(key, "");
    }

    public void putString(Context context, String key, String value) {
        // commit writes synchronously before returning; its result is not checked.
        prefs(context).edit().putString(key, value).commit();
    }

    public boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    private void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    private static String intervalKey(String publisher, String media, String section, int adType, String adString) {
        // Parts are joined with no separator between publisher, media and section. For example,
        // "p", "m", "s", 3, "b" gives "intervalpms_3_b".
        return "interval" + publisher + media + section + "_" + adType + "_" + adString;
    }

    /** Seconds between two requests of this kind as stored by init_info; "0" (no limit) until then. */
    public String getIntervalString(Context context, String publisher, String media, String section, int adType,
            String adString) {
        String value = getString(context, intervalKey(publisher, media, section, adType, adString));
        return "".equals(value) ? "0" : value;
    }

    /**
     * Asks init_info and stores conf_period (next refresh time), pkg_flag, the interval for
     * this publisher+media+section+adType+adString, and pkg_target_period as now, so the next
     * request asks pkg_ag_list for the new config.
     */
    public void fetchPackageTargets(final Context context, final String publisher, final String media,
            final String section, final int adTypeCd, final String adType, final TargetListener listener) {
        final String url;
        try {
            url = ServerConfig.getInstance().getInitInfoUrl(context)
                    + new AdRequestBuilder(context).buildInitInfoQuery();
        } catch (Exception e) {
            AdLog.error("fetchPackageTargets : " + e);
            // onFailure means no request was sent, unlike onSuccess, which also reports timeouts
            // and server errors.
            listener.onFailure();
            return;
        }
        send(context, url, listener, new ResultReader() {
            @Override
            public void read(JSONObject json) throws Exception {
                long now = System.currentTimeMillis();
                // With conf_period_sec 3600 and now 1,000 ms, the stored time is 1,000 + 3,600,000
                // = 3,601,000 ms; a missing field gives 0 and so stores now.
                putString(context, "conf_period", String.valueOf(now + json.optLong("conf_period_sec") * 1000L));
                // Only the exact string "1" sets the flag; anything else, or no field, stores
                // false.
                putBoolean(context, "pkg_flag", "1".equals(json.optString("pkg_flag")));
                putString(context, "pkg_target_period", String.valueOf(now));
                // A missing interval_sec is stored as "0", the same value getIntervalString
                // returns when nothing is stored.
                putString(context, intervalKey(publisher, media, section, adTypeCd, adType),
                        String.valueOf(json.optInt("interval_sec")));
            }
        });
    }

    /**
     * Asks pkg_ag_list and stores each section's ad group numbers under
     * "ad_group_no"+publisher+media+section, and pkg_target_period (next query time).
     */
    public void queryPackageTargets(final Context context, final String publisher, final String media,
            String adType, final TargetListener listener) {
        final String url;
        try {
            url = ServerConfig.getInstance().getPkgAgListUrl(context)
                    + new AdRequestBuilder(context).buildPkgListQuery(publisher, media);
        } catch (Exception e) {
            AdLog.error("queryPackageTargets : " + e);
            listener.onFailure();
            return;
        }
        send(context, url, listener, new ResultReader() {
            @Override
            public void read(JSONObject json) throws Exception {
                JSONArray list = json.optJSONArray("list");
                // A missing list stores no groups, but pkg_target_period is still updated.
                for (int i = 0; list != null && i < list.length(); i++) {
                    // An item without "section" throws, and send reports SERVER_FAIL; groups
                    // stored from earlier items stay.
                    JSONObject item = list.getJSONObject(i);
                    putString(context, "ad_group_no" + publisher + media + item.getString("section"),
                            item.optString("ad_group_no"));
                }
                putString(context, "pkg_target_period",
                        String.valueOf(System.currentTimeMillis() + json.optLong("pkg_target_period_sec") * 1000L));
            }
        });
    }

    private interface ResultReader {
        void read(JSONObject json) throws Exception;
    }

    private void send(final Context context, String url, final TargetListener listener, final ResultReader reader) {
        // HttpRequestTask is given a Handler on the main looper; the two booleans are passed
        // through as they stand.
        HttpRequestTask task = new HttpRequestTask(context, new Handler(Looper.getMainLooper()), false, true);
        HttpRequest request = new ApiRequest(context, url, null);
        request.setListener(new RequestListener() {
            @Override
            public void onInternetNotSupport(Context mContext, HttpRequest request, Message tu) {
                // No network support maps to onFailure, the same as a URL that could not be built.
                listener.onFailure();
            }

            @Override
            public void onResult(Context mContext, HttpRequest.ResultType rt, HttpRequest request, Message tu) {
                if (rt == HttpRequest.ResultType.TIMEOUT) {
                    listener.onSuccess(HttpError.TIMEOUT);
                    return;
                }
                // Any other result type, or a success with no body, counts as a server failure.
                if (rt != HttpRequest.ResultType.NETWORK_SUCCESS || request.getResult() == null) {
                    listener.onSuccess(HttpError.SERVER_FAIL);
                    return;
                }
                try {
                    // If parsing or the reader throws, SERVER_FAIL is reported, and any values
                    // already written before the throw are kept.
                    reader.read(new JSONObject(request.getResult()));
                    listener.onSuccess(HttpError.NONE);
                } catch (Exception e) {
                    AdLog.error("ad server reply : " + e);
                    listener.onSuccess(HttpError.SERVER_FAIL);
                }
            }
        });
        task.execute(request);
    }
}
