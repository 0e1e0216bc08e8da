/*
 * Builds an OkHttpClient whose TLS uses the platform's default X509 trust manager and whose
 * hostname check accepts only four fixed host names, each of which must also pass default HTTPS
 * hostname verification. The method gets the default TrustManagerFactory, picks the first
 * X509TrustManager, installs it in a new SSLContext, and hands both the socket factory and that
 * trust manager to OkHttp. Any exception during setup is rethrown as a RuntimeException.
 */
package norraren.app.futurepia.messenger.net;

import okhttp3.OkHttpClient;

import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import norraren.app.futurepia.messenger.util.LogUtils;

public class CustomOkHttpClient {
    public static OkHttpClient createUnsafeClient() {
        try {
            LogUtils.logDebug("CustomOkHttpClient", "[Dana] getUnsafeOkHttpClient 111");
            // Use the platform's default trust manager to validate certificate chains
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            X509TrustManager x509TrustManager = null;
            for (TrustManager trustManager : trustManagers) {
                if (trustManager instanceof X509TrustManager) {
                    x509TrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
            // OkHttp's sslSocketFactory call needs an X509TrustManager alongside the factory, so
            // the build stops here if none exists.
            if (x509TrustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }

            // Install the trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[] { x509TrustManager }, new java.security.SecureRandom());

            // Create an ssl socket factory with the trust manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // The trust manager given to the SSLContext is passed here too, so OkHttp checks
            // chains against the same one it installed.
            clientBuilder.sslSocketFactory(sslSocketFactory, x509TrustManager);
            // Accept only the listed host names
            clientBuilder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Names must match exactly, ignoring case, so a subdomain of a listed name is
                    // rejected; a listed name must also pass the default certificate-name check.
                    return (hostname.equalsIgnoreCase("messenger-host.example") ||
                            hostname.equalsIgnoreCase("naver.com") ||
                            hostname.equalsIgnoreCase("img.youtube.com") ||
                            hostname.equalsIgnoreCase("google.com")) &&
                            HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
            return clientBuilder.build();
        } catch (Exception e) {
            // A missing algorithm or a failed init reaches callers as an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
