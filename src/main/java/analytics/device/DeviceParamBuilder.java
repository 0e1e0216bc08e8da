/*
 * Builds the device and app part of an ad request query string. collectParams fills each blank
 * public field from Android sources (package manager, display, telephony and connectivity
 * services, locale, Build constants) and keeps any value a caller already set, then passes the
 * fields to buildQueryParams, which joins them as "&key=value" pairs. Fields stay on the instance,
 * so a later call reuses earlier values, while gpsFlag and orientation are recomputed on every
 * call. Location values go into deviceId, deviceSerial and deviceAlias only when the ad-id manager
 * reports location flag "1".
 */
package analytics.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import app.ad.id.AdIdManager;
import mezzo.util.CommonUtils;
import mezzo.util.LocationHelper;
import mezzo.util.AdLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Class Query String for Request URL
 * 
 */
public class DeviceParamBuilder {

	// 광고 정보, AppInfo
	public String appName = "";
	public String appVersion = "";
	public String appId = "";

	public String extraParam = "";

	// params
	public String requestType = "";
	public String requestSource = "";
	public String videoFormat = "";
	public String adSlot = "";
	public String adSpace = "";
	public String adExtra = "";
	public String videoWidth = "";
	public String videoHeight = "";
	public String pageId = "";
	public String channelId = "";
	public String sectionId = "";
	public String deviceId = "";
	public String deviceSerial = "";
	public String deviceAlias = "";
	public String gpsFlag = "";

	public String screenType = "";
	public String maker = "";
	public String model = "";
	public String networkName = "";
	public String networkIndex = "";
	public String carrier = "";

	public String osName = "Android";
	public String osVersion = "";
	public String screenWidth = "";
	public String screenHeight = "";
	/**
	 * Zero means unset; collectParams then replaces it with the display's densityDpi.
	 */
	public int density = 0;
	public String orientation = "";
	public String language = "";
	public String mcc = "";
	public String mnc = "";

	private List<String> extraList;

	/**
	 * Indexed by getResponseFormatParam, so position 0 gives "json" and 3 gives "js".
	 */
	public String[] responseFormats = new String[] { "json", "xml", "html", "js" };

	/**
	 * The first entry is the default for videoFormat when a caller leaves it blank.
	 */
	public String[] videoMimeTypes = new String[] { "video/mp4", "video/x-ms-wmv", "video/x-flv" };

	public DeviceParamBuilder() {

		if (extraList == null) {
			extraList = new ArrayList<String>();
		}
	}
	
	/**
	 * Every pair starts with '&'; video size is sent only when query is "4". Screen type, maker,
	 * model, network name and carrier are URL-encoded here; other values go in as stored.
	 */
	private String buildQueryParams(Context context, String query) {
		StringBuffer query_params = new StringBuffer();

		query_params.append("&d_app_name=").append(appName);
		query_params.append("&d_app_id=").append(appId);
		query_params.append("&d_app_ver=").append(appVersion);
		// query is the requestSource argument of collectParams, the same value that makes
		// requestType "2" there.
		if ("4".equals(query)) {
			query_params.append("&i_video_w=").append(videoWidth);
			query_params.append("&i_video_h=").append(videoHeight);
		}

		// String.valueOf is applied before encoding, so a field set to null goes out as the text
		// "null".
		query_params.append("&d_screen=").append(urlEncode(String.valueOf(screenType)));
		query_params.append("&d_maker=").append(urlEncode(String.valueOf(maker)));
		query_params.append("&d_model=").append(urlEncode(String.valueOf(model)));

		query_params.append("&d_network_index=").append(networkIndex);
		query_params.append("&d_network=").append(urlEncode(String.valueOf(networkName)));
		query_params.append("&d_carrier=").append(urlEncode(String.valueOf(carrier)));
		query_params.append("&d_os=").append(osName);
		query_params.append("&d_osv=").append(osVersion);
		query_params.append("&d_w=").append(screenWidth);
		query_params.append("&d_h=").append(screenHeight);
		query_params.append("&d_densty=").append(density);
		query_params.append("&d_orientation=").append(orientation);
		query_params.append("&d_language=").append(language);
		query_params.append("&d_mcc=").append(mcc);
		query_params.append("&d_mnc=").append(mnc);
		query_params.append("&d_sdk_v=").append("105");
		query_params.append("&d_used_type=and_sdk");
		query_params.append("&u_gps_flag=").append(gpsFlag);

		// trim only removes outer whitespace; the result keeps its leading '&'.
		String query_param = query_params.toString().trim();

		return query_param;
	}
	
	/**
	 * Reads the label of the running package; if the package is not found the label stays "" and
	 * the result is "". The value comes back already encoded, which is why buildQueryParams
	 * appends appName without encoding it again.
	 */
	public String getEncodedAppName(Context context) {
		String name = "";
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);

			name = (String) context.getPackageManager().getApplicationLabel(ai);

		} catch (PackageManager.NameNotFoundException e) {

		}
		return urlEncode(name.trim());
	}

	/**
	 * Trims, then applies UTF-8 form encoding, so spaces become '+'; returns "" only if UTF-8 is
	 * reported as unsupported.
	 */
	public String urlEncode(String s) {

		try {
			return URLEncoder.encode(s.trim(), "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
		}
		return "";
	}


	/**
	 * Strips spaces and upper-cases in the default locale, e.g. "my net" becomes "MYNET"; a
	 * missing service, an empty name or any exception yields "".
	 */
	public String getOperatorName(Context context) {

		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null) {
				String name = manager.getNetworkOperatorName();
				if (name != null && name.length() > 0) {
					return name.replaceAll(" ", "").toUpperCase(Locale.getDefault());
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	
	/**
	 * Each "if blank" step fills a field only when the caller has not set it, so preset values
	 * always win over detected ones.
	 */
	public String collectParams(Context context, String requestSource) {

		if (CommonUtils.isBlank(appName))
			appName = getEncodedAppName(context).trim();
		if (CommonUtils.isBlank(appVersion))
			appVersion = getAppInfo(context, 0);
		if (CommonUtils.isBlank(appId))
			appId = getAppInfo(context, 1);
		if (CommonUtils.isBlank(extraParam))
			extraParam = "";

		// Source "4" maps to request type "2"; every other source, including null, maps to "1".
		if (CommonUtils.isBlank(requestType)) {
			if ("4".equals(requestSource)) {
				requestType = "2";
			} else {
				requestType = "1";
			}
		}

		// The field is set only when blank, but the final build uses the argument, so whether
		// video size is sent follows the argument, not this field.
		if (CommonUtils.isBlank(this.requestSource))
			this.requestSource = requestSource;
		if (CommonUtils.isBlank(videoFormat))
			videoFormat = videoMimeTypes[0];
		if (CommonUtils.isBlank(adSlot))
			adSlot = "";
		if (CommonUtils.isBlank(adSpace))
			adSpace = "";
		if (CommonUtils.isBlank(adExtra))
			adExtra = "";

		// Screen size is copied from the display only in this branch, so if a caller presets both
		// video sizes, screenWidth and screenHeight keep their own values. Example: a 1080 by 1920
		// display gives videoWidth and screenWidth "1080", videoHeight and screenHeight "1920".
		if (CommonUtils.isBlank(videoWidth) || CommonUtils.isBlank(videoHeight)) {
			WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display d = w.getDefaultDisplay();
			if (d != null) {
				int displaywidth = d.getWidth();
				int displayheight = d.getHeight();
				videoWidth = Integer.toString(displaywidth);
				videoHeight = Integer.toString(displayheight);
				screenWidth = Integer.toString(displaywidth);
				screenHeight = Integer.toString(displayheight);
				AdLog.trace("i_video_w : " + videoWidth);
				AdLog.trace("i_video_h : " + videoHeight);
			}
		}

		// page id, channel id, section id
		if (CommonUtils.isBlank(pageId))
			pageId = "";
		if (CommonUtils.isBlank(channelId))
			channelId = "";
		if (CommonUtils.isBlank(sectionId))
			sectionId = "";

		// gpsFlag is reset on every call, so it follows the current location flag even though the
		// location fields keep any earlier value.
		if ("1".equals(AdIdManager.getInstance().getLocationFlag(context))) {
			if (CommonUtils.isBlank(deviceId))
				deviceId = LocationHelper.postalCode;
			if (CommonUtils.isBlank(deviceSerial))
				deviceSerial = LocationHelper.latitude;
			if (CommonUtils.isBlank(deviceAlias))
				deviceAlias = LocationHelper.longitude;
			gpsFlag = "1";
		} else {
			gpsFlag = "0";
		}

		if (CommonUtils.isBlank(screenType))
			screenType = "1";
		// Spaces are removed from maker and model before buildQueryParams URL-encodes them.
		if (CommonUtils.isBlank(maker))
			maker = android.os.Build.MANUFACTURER.replaceAll(" ", "");
		if (CommonUtils.isBlank(model))
			model = android.os.Build.MODEL.replaceAll(" ", "");

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {

			// networkName is overwritten on each call: "-" when the operator is unknown or the SDK
			// is N or older, otherwise a numeric data network type.
			networkName = getOperatorInfo(context, 2);

			NetworkInfo.State wifi = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();

			// Wi-Fi gives index "2", and a "-" name is replaced with the Wi-Fi type name.
			if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
				networkIndex = "2";
				if ("-".equals(networkName))
					networkName = connectivityManager.getNetworkInfo(
							ConnectivityManager.TYPE_WIFI).getTypeName();
			}

			// The mobile check runs after Wi-Fi, so when both are up the mobile type code replaces
			// "2"; the name is already replaced by then, so the subtype name is used only if it
			// was still "-". When neither is up, networkIndex keeps its previous value.
			try {

				NetworkInfo.State tele = connectivityManager.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE).getState();

				if (tele == NetworkInfo.State.CONNECTED || tele == NetworkInfo.State.CONNECTING) {
					networkIndex = getNetworkType2(context);
					if ("-".equals(networkName))
						networkName = connectivityManager.getNetworkInfo(
								ConnectivityManager.TYPE_MOBILE).getSubtypeName();
				}
			} catch (Exception e) {
			}
		}

		if (CommonUtils.isBlank(carrier))
			carrier = getOperatorName(context);
		if (CommonUtils.isBlank(language))
			language = context.getResources().getConfiguration().locale.getLanguage();
		if (CommonUtils.isBlank(osVersion))
			osVersion = android.os.Build.VERSION.RELEASE;

		// Both come from the operator string and are "-" when it is empty or unreadable.
		if (CommonUtils.isBlank(mcc))
			mcc = getOperatorInfo(context, 0);
		if (CommonUtils.isBlank(mnc))
			mnc = getOperatorInfo(context, 1);

		if (density == 0)
			density = context.getResources().getDisplayMetrics().densityDpi;
		// Recomputed every call because the device can rotate between requests.
		orientation = getScreenOrientation(context);

		return buildQueryParams(context, requestSource);
	}

	// Get Network type code
	public String getNetworkType2(Context context) {
		// "0" is returned when the telephony service or its call throws.
		String type = "0";
		try {
			TelephonyManager m = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The telephony network type constant is sent as its decimal string.
			type = String.valueOf(m.getNetworkType());
		} catch (Exception e) {
			AdLog.error("getNetworkClass : " + e);
		}
		return type;
	}

	// Get Device Orientation
	public String getScreenOrientation(Context context) {
		WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		int rotation = d.getOrientation();

		// Rotations 0 and 180 give "1", 90 and 270 give "2"; rotation is relative to the device's
		// natural orientation.
		if ((rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_270)) {
			return "1";
		} else {
			return "2";
		}
	}

	/**
	 * pos 0 returns versionName and any other value returns the package name; "" when the package
	 * is not found.
	 */
	public String getAppInfo(Context context, int pos) {
		String result = "";
		try {
			PackageInfo info = null;
			/*
			 * pos 0 : appVersion 0 others : appId
			 */
			if (pos == 0) {
				info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				result = info.versionName;
			} else {
				info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				result = info.packageName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return result;
	}

	public String getResponseFormatParam(int pos) {
		// pos must be 0 to 3, or the array access throws; unlike buildQueryParams pairs, this one
		// has no leading '&'.
		return "i_response_format=" + responseFormats[pos];
	}

	/**
	 * The operator string is MCC digits followed by MNC digits: for "12345", pos 0 gives "123" and
	 * pos 1 gives "45". Any other pos, an empty operator or any exception gives "-".
	 */
	public String getOperatorInfo(Context context, int pos) {
		String re = "-";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperator = telephonyManager.getNetworkOperator();

			if (!TextUtils.isEmpty(networkOperator)) {
				if (pos == 0) {
					// MCC
					return networkOperator.substring(0, 3);
				} else if (pos == 1) {
					// MNC

					return networkOperator.substring(3);
				} else if (pos == 2) {
					// Network Type 
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
						// On N and older no data network type is read, so "-" is returned.
						return re;
					} else {
						return String.valueOf(telephonyManager.getDataNetworkType());
					}
				}
			}
		} catch (Exception e) {
			AdLog.error("getTeleInfo : " + e);
		}
		return re;
	}

}
