/*
 * Keeps one shared manager that loads, caches and hands out the ad id, reads and writes
 * SharedPreferences, and decides whether an ad request may run. fetchAdId runs AdIdLoadTask, saves
 * the id under "ad_id" in a KeyValueStore on a worker thread, then posts it back through the
 * caller's Handler; loadAdId reads it back later. requestAd stores publisher, media and section in
 * public fields and calls requestPackageTargets. That method reads stored periods on a worker
 * thread and, through Handlers bound to the caller's Looper, fetches the configuration, queries
 * the package target list, or reports failure. Only the failure path runs canRunByInterval, whose
 * boolean reaches ResultListener.onResult; the other paths end in onError.
 */
package app.ad.id;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import analytics.device.DeviceParamBuilder;

import mezzo.util.AdLog;
import app.common.adid.AdIdClient.AdResponse;
import app.common.adid.KeyValueStore;
import app.common.listener.AdIdLoadListener;
import app.common.net.model.ServerResponse.HttpError;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AdIdManager {
    /**
     * Created lazily on the first getInstance call; AdRequestBuilder and ServerConfig reach the
     * cached ad id and adStringHelper through this instance.
     */
    private static AdIdManager instance = null;
    
    public static AdIdManager getInstance() {
        if (instance == null) {
            instance = new AdIdManager();
        }
        return instance;
    }
    
    public AdIdManager() {
        new Handler(Looper.getMainLooper());
    }
    
    /**
     * onResult carries the interval check from requestAd's failure path; onError carries the
     * HttpError from the package target success path.
     */
    public interface ResultListener {
        void onResult(boolean param);

        void onError(HttpError error);
    }

    /**
     * onSuccess forwards the HttpError given by PrefsHelper's TargetListener; onFailure also comes
     * straight from requestPackageTargets when no fetch or query is due.
     */
    public interface PackageTargetCallback {
        void onSuccess(HttpError error);

        void onFailure();
    }

    public interface AdIdCallback {
        void onAdId(String adId);
    }

    /**
     * Shares one lazily built DeviceParamBuilder with getIndexedValue and returns whatever
     * collectParams builds for the given type.
     */
    public String resolveAdString(Context context, String type) {
        if (adStringHelper == null) {
            adStringHelper = new DeviceParamBuilder();
        }
        return adStringHelper.collectParams(context, type);
    }

    /**
     * readPref returns "" for a missing key, so any stored value other than exactly "1", or no
     * value at all, gives "0".
     */
    public String getLocationFlag(Context context) {
        String str = readPref(context, "Loaction", "Loaction");
        if (str != null) {
            if (str.equals("1"))
                return "1";
        }
        return "0";
    }

    public String getIndexedValue(int index) {

        if (adStringHelper == null) {
            adStringHelper = new DeviceParamBuilder();
        }

        return adStringHelper.getResponseFormatParam(index);
    }

    /**
     * AsyncTask.execute is a main-thread call, so this is expected there. If the task yields null,
     * adIdCallback is never called. Otherwise the field is set, the id is written on a new thread,
     * and only after that write is the callback posted through mHandler, so it runs on mHandler's
     * thread with the id already stored.
     */
    public void fetchAdId(Handler mHandler, Context context, AdIdCallback adIdCallback) {
        AdIdLoadTask adIdLoadTask = new AdIdLoadTask(context, new AdIdLoadListener() {
            @Override
            public void onResult(AdResponse result) {
                storage = new KeyValueStore(context);

                if (result == null)
                    return;

                // Set before the store write so that loadAdId, which falls back to this field when
                // the key is absent, already sees the new id.
                adId = result.getAdId();

                if (storage == null)
                    return;

                new Thread(new Runnable() {
                    public void run() {
                        storage.put("ad_id", adId);

                        mHandler.post(new Runnable() {
                            public void run() {
                                adIdCallback.onAdId(adId);
                            }
                        });
                    }
                }).start();
            }
        });
        adIdLoadTask.execute();
    }

    /**
     * Prefers the stored "ad_id" and overwrites the field with it. Otherwise it returns the field
     * as it is: "" at first, or the last id fetchAdId received.
     */
    public String loadAdId(Context context) {
        storage = new KeyValueStore(context);

        if (storage != null && storage.contains("ad_id")) {
            this.adId = storage.get("ad_id");
        }

        return this.adId;
    }

    public void writePref(Context context, String prefName, String key, String value) {
        SharedPreferences pref;
        // MODE_PRIVATE keeps the file to this app. commit writes synchronously and its boolean
        // result is ignored here.
        pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String readPref(Context context, String prefName, String key) {
        String str = "";
        SharedPreferences pref;
        pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // A missing key yields "" rather than null.
        str = pref.getString(key, "");

        return str;
    }

    /**
     * For positive number, returns the largest multiple of it that is at most max, or 0 when
     * number alone exceeds max. Example: number 30, max 100 tries 30, 60 and 90 (all fit) and
     * stops at 120, returning 90.
     */
    public int largestMultipleWithin(int number, float max) {

        int index = 1;
        int temp = 0;

        while (number * index <= max) {
            temp = number * index;
            index++;
        }
        return temp;
    }

    // "HH:mm:ss" 문자열을 초 단위로 변환, 실패 시 -1

    public long parseTimeSeconds(String timeStr) {

        // Whitespace-only input also returns -1, since it is trimmed before the check.
        if ("".equals(timeStr.trim()))
            return -1;

        // Midnight and the input are parsed by the same formatter in the default time zone, so
        // subtracting them cancels the date and zone offset. Example: "01:02:03" gives 3723000 ms,
        // which is 3723 s.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        Date initTime = null;
        Date endTime = null;
        try {
            initTime = dateFormat.parse("00:00:00");
            endTime = dateFormat.parse(timeStr);

        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }

        long diff = endTime.getTime() - initTime.getTime();

        long diffSeconds = diff / 1000;

        return diffSeconds;
    }

    /**
     * Throttles requests per key built from publisher, media, section, adType and adString. It
     * returns false only when a positive interval has not yet passed since the stored timestamp.
     * Example: stored 10:00:00, interval 60, now 10:00:40 gives diffSec 40, which is at most 60,
     * so false; at 10:01:10 diffSec is 70, so true and the stamp moves to now.
     */
    private boolean canRunByInterval(Context context, String publisher, String media, String section, int adType,
            String adString) {
        PrefsHelper pf = new PrefsHelper();
        try {
            // The same instance formats and parses the stamp, so the 12-hour clock with its AM/PM
            // marker in the default locale round-trips. Elapsed time is truncated to whole
            // seconds.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd a hh:mm:ss", Locale.getDefault());
            
            String currentTimeStr = dateFormat.format(new Date());

            String identifier = "ad_time" + publisher + media + section + "_" + adType + "_" + adString;
            // An empty stored value skips the check and goes straight to stamping now and
            // returning true; the inner test covers a null value.
            if (!"".equals(pf.getString(context, identifier))) {
                String saveTime = pf.getString(context, identifier);
                if (saveTime == null || "".equals(saveTime)) {
                    pf.putString(context, identifier, currentTimeStr);
                    return true;
                }
                
                Date convertedSaveTime = dateFormat.parse(saveTime, new ParsePosition(0));
                Calendar cal = Calendar.getInstance();
                
                long saveTimeMillis = convertedSaveTime.getTime();
                long currentTimeMillis = cal.getTime().getTime();
                
                long diffSec = (currentTimeMillis - saveTimeMillis) / 1000l;

                AdLog.debug("interval_sec : " + publisher + ", " + media + ", " + section + ", " + adType + ", "
                        + adString);
                // A non-numeric interval throws here. The catch then returns true without updating
                // the stamp; a stored time that does not parse ends the same way.
                int interval_sec = Integer.valueOf(pf.getIntervalString(context, publisher, media, section, adType,
                        adString));

                AdLog.debug("interval_sec : " + interval_sec);
                
                if (interval_sec > 0) {
                    if (diffSec <= interval_sec) {
                        AdLog.info("It need interval Time (" + (interval_sec - diffSec) + ")sec");
                        return false;
                    }
                    AdLog.info("sectime : " + diffSec);
                } else {
                    AdLog.info("interval pass");
                }
            }

            // Reached only when the run is allowed, so a blocked call does not push back the next
            // allowed time.
            pf.putString(context, identifier, currentTimeStr);
            
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public void logVersion() {
        Log.d("ADS", "version : 105");
        Log.d("ADS", "release Date : 20190920");
    }

    /**
     * The fields must be set first, because requestPackageTargets reads these fields rather than
     * parameters. new Handler() binds to the calling thread's Looper, so the
     * caller needs one.
     */
    public void requestAd(Context context, String publisher, String media, String section, int adType, String adString,
            final ResultListener cb) {

        this.publisher = publisher;
        this.media = media;
        this.section = section;

        // Only the onFailure path below sends messages here, always with a Boolean in obj, which
        // is unboxed before calling onResult on this Handler's thread.
        final Handler mainHandler = new Handler() {
            public void dispatchMessage(Message msg) {

                boolean ret = (boolean) msg.obj;
                cb.onResult(ret);
                super.dispatchMessage(msg);
            }
        };
        // adType and adString become requestPackageTargets' adType_cd and adType parameters.
        requestPackageTargets(context, adType, adString, new PackageTargetCallback() {

            @Override
            public void onSuccess(HttpError error) {
                // This path ends in onError only; onResult is not called and no interval check
                // runs.
                cb.onError(error);
            }

            @Override
            public void onFailure() {
                // The interval check reads and writes preferences, so it runs on its own thread,
                // and its result goes back through mainHandler.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        Message msg = new Message();
                        msg.obj = canRunByInterval(context, publisher, media, section, adType, adString);
                        mainHandler.sendMessage(msg);
                    }
                }).start();

            }
        });

    }

    /**
     * Copies the public fields into finals at call time, so a later requestAd cannot change what
     * this request sends. The three Handlers bind to the calling thread's Looper, so the caller
     * needs one. The worker thread sends one empty message to exactly one of them, except when
     * publisher or media is empty, in which case nothing is sent and cb is never called.
     */
    public void requestPackageTargets(Context context, int adType_cd, String adType, final PackageTargetCallback cb) {

        final PrefsHelper pf = new PrefsHelper();
        final Context f_context = context;
        final int f_adType_cd = adType_cd;
        final String f_adType = adType;
        final String f_publisher = publisher;
        final String f_media = media;
        final String f_section = section;
        final Handler successHandler = new Handler() {
            public void dispatchMessage(Message msg) {

                pf.fetchPackageTargets(
                    f_context,
                    f_publisher,
                    f_media,
                    f_section,
                    f_adType_cd,
                    f_adType,
                    new PrefsHelper.TargetListener() {

                        @Override
                        public void onSuccess(HttpError error) {
                            cb.onSuccess(error);

                        }

                        @Override
                        public void onFailure() {
                            cb.onFailure();
                        }
                    }
                );
                super.dispatchMessage(msg);
            }
        };

        final Handler queryHandler = new Handler() {
            public void dispatchMessage(Message msg) {

                pf.queryPackageTargets(f_context, f_publisher, f_media, f_adType, new PrefsHelper.TargetListener() {

                    @Override
                    public void onSuccess(HttpError error) {
                        cb.onSuccess(error);
                    }

                    @Override
                    public void onFailure() {
                        cb.onFailure();
                    }

                });
                super.dispatchMessage(msg);
            }
        };

        final Handler failureHandler = new Handler() {
            public void dispatchMessage(Message msg) {
                cb.onFailure();
                super.dispatchMessage(msg);
            }
        };

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    long currentTimeSumPeriod = currentTime;

                    // "conf_period" is read as epoch millis. When it is absent,
                    // currentTimeSumPeriod equals currentTime, so the full fetch below is chosen.
                    if (pf.getString(f_context, "conf_period") != null
                            && !"".equals(pf.getString(f_context, "conf_period"))
                            && pf.getString(f_context, "conf_period").length() > 0) {
                        currentTimeSumPeriod = Long.parseLong(pf.getString(f_context, "conf_period"));
                    }

                    AdLog.info("config : currentTime : " + currentTime);
                    AdLog.info("config : currentTimeSumPeriod : " + currentTimeSumPeriod);

                    if (!"".equals(f_publisher) && !"".equals(f_media)) {
                        // Example: conf_period 5000 ms ahead of now skips the fetch and goes on to
                        // the package target rules; once now reaches it, fetchPackageTargets runs.
                        if (currentTime >= currentTimeSumPeriod) {

                            successHandler.sendEmptyMessage(0);
                        } else {
                            boolean pkg_flag = false;

                            AdLog.debug("pkg_target_period : " + pf.getString(f_context, "pkg_target_period"));
                            
                            // pkg_flag counts only when "pkg_target_period" holds a value;
                            // otherwise it stays false and the result is failure.
                            if (pf.getString(f_context, "pkg_target_period") != null
                                    && !"".equals(pf.getString(f_context, "pkg_target_period"))) {
                                AdLog.debug("pkg_flag : " + pf.getBoolean(f_context, "pkg_flag"));
                                
                                pkg_flag = pf.getBoolean(f_context, "pkg_flag");
                            }
                            
                            if (pkg_flag) {
                                AdLog.info("패키지 타겟 리스트사용");
                                Calendar calendar = Calendar.getInstance();
                                if (pf.getString(f_context, "pkg_target_period") != null
                                        && !"".equals(pf.getString(f_context, "pkg_target_period"))) {
                                    
                                    long currentMillie = calendar.getTimeInMillis();
                                    long saveMillie = Long.valueOf(pf.getString(f_context, "pkg_target_period"));

                                    AdLog.info("currentMille : " + currentMillie);
                                    AdLog.info("saveMille : " + saveMillie);

                                    // The list is queried only once now is strictly past the
                                    // stored period; before that, failure leads requestAd to its
                                    // interval check.
                                    if (currentMillie > saveMillie) {
                                            
                                        AdLog.info("패키지 타겟 리스트 요청");
                                        queryHandler.sendEmptyMessage(0);
                                    } else {
                                        AdLog.info("패키지 타겟 리스트 요청할 시간이 아님");
                                        failureHandler.sendEmptyMessage(0);
                                    }
                                } else {
                                    AdLog.info("아무값도 없어 패키지 타겟 리스트 요청");
                                    queryHandler.sendEmptyMessage(0);
                                }
                            } else {
                                AdLog.info("패키지 타겟 리스트 미사용");
                                failureHandler.sendEmptyMessage(0);

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AdLog.info("Exception :"+"패키지 타겟 리스트 요청");
                    // Any exception, such as a non-numeric stored period, falls back to querying
                    // the package target list.
                    queryHandler.sendEmptyMessage(0);
                }
            }
        });
        thread.start();
    }


    //광고 서버에 요청할 publisher 
    public String publisher = "";
    //광고 서버에 요청할 media 
    public String media = "";
    //광고 서버에 요청할 section
    public String section = "";
    /**
     * "" until fetchAdId or loadAdId sets it; loadAdId returns it when nothing is stored.
     */
    public String adId = "";

    /**
     * Replaced by a new KeyValueStore on each fetchAdId result and each loadAdId call.
     */
    public KeyValueStore storage = null;

    /**
     * Built lazily by resolveAdString or getIndexedValue, whichever runs first.
     */
    public DeviceParamBuilder adStringHelper = null;
}
