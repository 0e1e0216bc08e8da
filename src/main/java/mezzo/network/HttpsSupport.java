package mezzo.network;

import android.os.Build;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HTTPS settings for the ad requests: the platform's trust store and host name check.
 */
class HttpsSupport {

	/** Checks the host name with the verifier HttpsURLConnection has at the time of the call. */
	static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/** Before Froyo a reused keep-alive connection could hand back a broken stream, so reuse is turned off there. */
	static void prepare() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}
}
