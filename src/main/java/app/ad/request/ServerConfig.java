/*
 * Supplies server endpoint URLs. init_info, pkg_ag_list and movie paths are appended to the mtag
 * base, and the ssp path to the ssp base. useDomain picks either the host constants or the literal
 * addresses as those bases. The static host getters and getOptBridgeUrl work without the lazily
 * created instance.
 */
package app.ad.request;

import android.content.Context;

import app.ad.id.AdIdManager;

public class ServerConfig {
    private static ServerConfig instance = null;
    private static String sspHost = "https://ssp.adserver.example";
    private static String mtagHost = "https://mtag.adtag.example";

    // false이면 도메인 대신 고정 IP 주소로 요청
    private static boolean useDomain = true;

    private ServerConfig() {}

    public static ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }
        return instance;
    }

    public static String getSspHost() {
        return sspHost;
    }

    public static String getMtagHost() {
        return mtagHost;
    }

    /**
     * Appends the ad id from AdIdManager.loadAdId, which may be "" before one is fetched or
     * stored.
     */
    public static String getOptBridgeUrl(Context context) {
        return "http://www.adtag.example/Service/opt/opt_bridge?aid="
                + AdIdManager.getInstance().loadAdId(context);
    }

    private String getSspBaseUrl(Context context) {
        return useDomain ? getSspHost() : "http://203.0.113.245";
    }

    private String getBaseUrl(Context context) {
        return useDomain ? getMtagHost() : "http://203.0.113.187";
    }

    public String getInitInfoUrl(Context context) {
        return getBaseUrl(context) + "/init_info.adsvc";
    }

    public String getPkgAgListUrl(Context context) {
        return getBaseUrl(context) + "/pkg_ag_list.adsvc";
    }

    public String getSspUrl(Context context) {
        return getSspBaseUrl(context) + "/ssp.adsvc";
    }

    public String getMovieUrl(Context context) {
        return getBaseUrl(context) + "/movie.adsvc";
    }
}
