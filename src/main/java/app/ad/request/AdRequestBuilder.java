/*
 * Builds the query strings for ad server calls. Each one starts with "d_adid=" plus the id from
 * AdIdManager.loadAdId, appends "&key=value" pairs, encrypts the whole string with AesCrypto and
 * returns "/?m_i=<cipher>&e_version=2". The init-info and package-list builders add only a few
 * fixed pairs. The video builders add category and vcode, then call buildParams for user,
 * location, request id, package group list, format, placement, store URL, extra query and keyword
 * values. The Context given at construction feeds the preference reads and ad id lookups.
 */
package app.ad.request;

import android.content.Context;

import app.ad.id.AdIdManager;
import app.ad.id.PrefsHelper;

import mezzo.util.AdLog;
import mezzo.util.AesCrypto;
import mezzo.util.CommonUtils;
import mezzo.util.LocationHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AdRequestBuilder {

    /**
     * Changes preference state as well as building the string. When pkg_flag is off, it clears the
     * stored group number for this publisher+media+section key; when it is on, it sends that
     * value. reserved is passed through without being read.
     */
    private String buildParams(StringBuilder params, String age, String email, String mlId, String gender,
            String publisher, String media, String section, String adType, String flag, String reserved,
            int formatIndex, String storeUrl, String ageLevel, String keyword, String extraQuery)
            throws UnsupportedEncodingException {
        
        PrefsHelper pf = new PrefsHelper();
        boolean pkg_flag = pf.getBoolean(getContext(), "pkg_flag");
        
        if (!pkg_flag) {
            pf.putString(getContext(), "ad_group_no" + publisher + media + section, "");
        }
        
        String ad_group_no = "";
        AdLog.trace("\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605");
        AdLog.trace("★ pub ★ " + publisher);
        AdLog.trace("★ med ★ " + media);
        AdLog.trace("★ sec ★ " + section);
        AdLog.trace("\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605");
        AdLog.trace("★ pkgflag  ★ " + pkg_flag);
        AdLog.trace("★ ad_group_no  [" + publisher + " , " + media + " , " + section + "] ★ "
                + pf.getString(getContext(), "ad_group_no" + publisher + media + section));
        AdLog.trace("\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605");
        if (pkg_flag) {
            ad_group_no = pf.getString(getContext(), "ad_group_no" + publisher + media + section);
        }
        
        // "1" only when the flag is on and a group number exists. Example: flag true with "12"
        // stored gives "1"; flag true with "" gives "0".
        String bool = pkg_flag && ad_group_no.length() > 0 ? "1" : "0";
        
        String paramAdString = AdIdManager.getInstance().resolveAdString(getContext(), adType);
        
        // Values are appended as given, without URL encoding; only the store URL below is encoded.
        params.append("&d_os_index=3");
        params.append("&u_age=" + age);
        params.append("&m2_ml_email=" + email);
        params.append("&u_ml_id=" + mlId);
        params.append("&u_gender=" + gender);
        params.append("&u_age_level=" + ageLevel);
        params.append("&d_geo_lat=" + LocationHelper.latitude);
        params.append("&d_geo_lon=" + LocationHelper.longitude);
        params.append("&i_request_id=" + CommonUtils.randomUuid());
        params.append("&i_pkg_ag_flag=" + bool);
        // The group number is concatenated directly with the resolveAdString result for adType,
        // with no separator added.
        params.append("&i_pkg_ag_list=" + ad_group_no + paramAdString);
        if (!flag.equals("")) {
            params.append("&i_rich_flag=" + flag);
        }
        // The chunk chosen by formatIndex is appended after "&" exactly as DeviceParamBuilder
        // returns it.
        params.append("&" + AdIdManager.getInstance().getIndexedValue(formatIndex));
        params.append("&a_publisher=" + publisher);
        params.append("&a_media=" + media);
        params.append("&a_section=" + section);
        
        if (!"".equals(storeUrl)) {
            String encodedStoreUrl = "";
            try {
                // Encoded as EUC-KR. If encoding throws, the key is still sent with an empty
                // value.
                encodedStoreUrl = URLEncoder.encode(storeUrl, "EUC-KR");
            } catch (Exception e) {}
            params.append("&i_app_storeurl=" + encodedStoreUrl);
        }
        
        // optional extra custom params
        if (!CommonUtils.isBlank(extraQuery)) {
            params.append("&" + extraQuery);
        }
        
        // keyword
        if (!CommonUtils.isBlank(keyword)) {
            params.append("&keyword=" + keyword);
        }
        // Everything before this point, including d_adid, is encrypted into one m_i value;
        // e_version stays outside the encryption.
        String queryStr = "/?m_i=" + encryptQuery(params.toString());
        queryStr += "&e_version=2";
        
        return queryStr;
    }

    private String getAdIdParam() {
        // loadAdId can return "", which yields a bare "d_adid=".
        return "d_adid=" + AdIdManager.getInstance().loadAdId(getContext());
    }

    public Context getContext() {
        return context;
    }

    private Context context;

    public AdRequestBuilder(Context context) {
        setContext(context);
    }

    public String buildInitInfoQuery() throws UnsupportedEncodingException {
        AdLog.trace("getParamInitInfo");
        StringBuilder params = new StringBuilder(getAdIdParam());
        params.append("&d_os_index=3");
        // Uses format chunk 0 with no user or placement values.
        params.append("&" + AdIdManager.getInstance().getIndexedValue(0));
        String url = "/?m_i=" + encryptQuery(params.toString());
        url += "&e_version=2";
        return url;
    }

    public String buildPkgListQuery(String publisher, String media) throws UnsupportedEncodingException {
        AdLog.trace("getParamPkgList");
        StringBuilder params = new StringBuilder(getAdIdParam());
        params.append("&d_os_index=3");
        params.append("&" + AdIdManager.getInstance().getIndexedValue(0));
        // Same base as buildInitInfoQuery plus publisher and media.
        params.append("&a_publisher=" + publisher);
        params.append("&a_media=" + media);
        String url = "/?m_i=" + encryptQuery(params.toString());
        url += "&e_version=2";
        return url;
    }

    public String buildVideoQuery(String age, String email, String mlId, String gender, String targetKey,
            String category, String vcode, String publisher, String media, String section, String reserved,
            String storeUrl, String ageLevel, String keyword, String extraQuery) throws UnsupportedEncodingException {
        String extTarget = "";
        // Example: targetKey "cat" with category "7" sends "&i_video_category=7&cat=7"; an empty
        // targetKey sends only the first pair.
        if (!"".equals(targetKey)) {
            extTarget = "&" + targetKey + "=" + category;
        }
        
        StringBuilder params = new StringBuilder(getAdIdParam());
        
        params.append("&i_video_category=" + category + extTarget);
        
        params.append("&m_vcode=" + vcode);
        // Fixed adType "4", no rich flag, format index 1.
        return buildParams(params, age, email, mlId, gender, publisher, media, section, "4", "", reserved, 1,
                storeUrl, ageLevel, keyword, extraQuery);
    }

    public String buildVideoQueryAlt(String age, String email, String mlId, String gender, String targetKey,
            String category, String vcode, String publisher, String media, String section, String reserved,
            String storeUrl, String ageLevel, String keyword, String extraQuery) throws UnsupportedEncodingException {
        String extTarget = "";
        if (!"".equals(targetKey)) {
            extTarget = "&" + targetKey + "=" + category;
        }
        
        StringBuilder params = new StringBuilder(getAdIdParam());
        
        params.append("&i_video_category=" + category + extTarget);
        
        params.append("&m_vcode=" + vcode);
        // Identical to buildVideoQuery except that format index 0 is used.
        return buildParams(params, age, email, mlId, gender, publisher, media, section, "4", "", reserved, 0,
                storeUrl, ageLevel, keyword, extraQuery);
    }

    public String encryptQuery(String src) throws UnsupportedEncodingException {

        // Logs the plaintext, the ciphertext and a decrypt round trip. The decrypt call runs on
        // every call, because log arguments are built before AdLog sees them.
        AdLog.trace(">>>암호화 적용 전 :" + src + "\n\n");
        String encrypt = AesCrypto.encrypt(src);

        AdLog.trace(">>>암호화 :" + encrypt + "\n\n");
        AdLog.trace(">>>복호화 :" + AesCrypto.decrypt(encrypt) + "\n\n");

        return encrypt;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
