// Stand-in for the ad servers (ssp/mtag) that app/ad/request and mezzo/network call (the real ones can't be had): HTTPS on loopback, JDK only.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Answers https://&lt;host&gt;/init_info.adsvc, /pkg_ag_list.adsvc, /ssp.adsvc and /movie.adsvc
 * (see {@link #HOSTS} and stubs/server/hosts, which map them to 127.0.0.2 so the backend stand-in
 * keeps 127.0.0.1:443). The query's m_i is undone as mezzo.util.AesCrypto made it. Ads come from
 * {@link #addAd}; a video request for a publisher/media/section without one gets a VAST document
 * with only an Error URL ("out of stock"). Every other path (tracking, click and impression URLs) is recorded
 * in {@link #hits()} and answered 200.
 *
 * Start: {@code java -cp <classes> adserver.AdServer [address] [port]} (default 127.0.0.2 443),
 * or in a test {@code AdServer s = AdServer.start("127.0.0.2", 443); s.trustForClients(); ...}.
 */
public final class AdServer {

    public static final String[] HOSTS = {"ssp.adserver.example", "mtag.adtag.example", "www.adtag.example"};

    private static final String STORE_PASSWORD = "ad-server-stand-in";
    // mezzo.util.AesCrypto's key and IV, zero-padded to 32 and 16 bytes as it does.
    private static final byte[] AES_KEY = Arrays.copyOf("YOUR_AES_KEY".getBytes(StandardCharsets.UTF_8), 32);
    private static final byte[] AES_IV = Arrays.copyOf("YOUR_AES_IV".getBytes(StandardCharsets.UTF_8), 16);

    private static Path keyStore;
    private static Path trustStore;

    private final Map<String, String> ads = new ConcurrentHashMap<>();
    private final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    private HttpsServer server;
    private String base;

    private AdServer() {
    }

    /** Makes the certificate once per JVM and listens on address:port. */
    public static AdServer start(String address, int port) throws Exception {
        synchronized (AdServer.class) {
            if (keyStore == null) {
                Path dir = Files.createTempDirectory("ad-server-stand-in");
                keyStore = dir.resolve("server.p12");
                trustStore = dir.resolve("trust.p12");
                makeCertificate();
            }
        }
        SSLContext context = SSLContext.getInstance("TLS");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(load(keyStore), STORE_PASSWORD.toCharArray());
        context.init(kmf.getKeyManagers(), null, null);
        AdServer s = new AdServer();
        s.base = "https://" + HOSTS[0] + (port == 443 ? "" : ":" + port);
        s.server = HttpsServer.create(new InetSocketAddress(address, port), 0);
        s.server.setHttpsConfigurator(new HttpsConfigurator(context));
        s.server.createContext("/", s::handle);
        s.server.setExecutor(Executors.newCachedThreadPool());
        s.server.start();
        return s;
    }

    private static void makeCertificate() throws Exception {
        StringBuilder san = new StringBuilder("SAN=");
        for (int i = 0; i < HOSTS.length; i++) {
            san.append(i == 0 ? "" : ",").append("dns:").append(HOSTS[i]);
        }
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "adserver", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + HOSTS[0], "-ext", san.toString(),
                "-storetype", "PKCS12", "-keystore", keyStore.toString(),
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("adserver", load(keyStore).getCertificate("adserver"));
        try (OutputStream out = new FileOutputStream(trustStore.toFile())) {
            trust.store(out, STORE_PASSWORD.toCharArray());
        }
    }

    private static KeyStore load(Path path) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path.toFile())) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        return ks;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    /** Puts a video ad (its media file URL) in stock for publisher/media/section. */
    public void addAd(String publisher, String media, String section, String mediaUrl) {
        ads.put(publisher + "|" + media + "|" + section, mediaUrl);
    }

    /** Paths and queries of the tracking, impression and click calls received. */
    public List<String> hits() {
        return new ArrayList<>(hits);
    }

    /**
     * Makes this JVM trust the certificate, keeping the certificates of a trust store already set
     * in javax.net.ssl.trustStore (e.g. the backend stand-in's), and installs the result as
     * HttpsURLConnection's default socket factory.
     */
    public void trustForClients() throws Exception {
        KeyStore trust = load(trustStore);
        String previous = System.getProperty("javax.net.ssl.trustStore");
        if (previous != null && !previous.equals(trustStore.toString())) {
            KeyStore old = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
            String pw = System.getProperty("javax.net.ssl.trustStorePassword", "");
            try (InputStream in = new FileInputStream(previous)) {
                old.load(in, pw.toCharArray());
            }
            for (String alias : Collections.list(old.aliases())) {
                Certificate c = old.getCertificate(alias);
                if (c != null) trust.setCertificateEntry("kept-" + alias, c);
            }
        }
        Path merged = Files.createTempFile("ad-server-trust", ".p12");
        try (OutputStream out = new FileOutputStream(merged.toFile())) {
            trust.store(out, STORE_PASSWORD.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", merged.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
    }

    /** Undoes AesCrypto.encrypt: URL-decoded Base64 of AES-256-CBC, with the "&end=" it appends dropped. */
    static Map<String, String> decryptQuery(String mi) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(AES_IV));
        String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(mi)), StandardCharsets.UTF_8);
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : plain.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return params;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String raw = ex.getRequestURI().getRawQuery();
        ex.getRequestBody().readAllBytes();
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        try {
            String service = path.replaceAll("^/+|/+$", "");
            if (service.endsWith(".adsvc")) {
                Map<String, String> p = decryptQuery(query(raw).get("m_i"));
                String pub = p.getOrDefault("a_publisher", ""), med = p.getOrDefault("a_media", "");
                if (service.equals("init_info.adsvc")) {
                    body = "{\"result\":\"0000\",\"conf_period_sec\":3600,\"pkg_flag\":\"1\",\"interval_sec\":0}";
                } else if (service.equals("pkg_ag_list.adsvc")) {
                    StringBuilder list = new StringBuilder();
                    for (String key : ads.keySet()) {
                        String[] k = key.split("\\|", -1);
                        if (k[0].equals(pub) && k[1].equals(med)) {
                            list.append(list.length() == 0 ? "" : ",").append("{\"section\":\"").append(k[2])
                                    .append("\",\"ad_group_no\":\"").append(Math.abs(key.hashCode() % 10000)).append("\"}");
                        }
                    }
                    body = "{\"result\":\"0000\",\"pkg_target_period_sec\":3600,\"list\":[" + list + "]}";
                } else {
                    type = "application/xml; charset=utf-8";
                    body = vast(pub, med, p.getOrDefault("a_section", ""), p.getOrDefault("i_request_id", ""));
                }
            } else {
                hits.add(path + (raw == null ? "" : "?" + raw));
                body = "";
            }
        } catch (Exception e) {
            status = 400;
            body = "{\"result\":\"9999\",\"msg\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A VAST 3.0 document with the ad in stock for this key, or none. */
    private String vast(String pub, String med, String sec, String requestId) {
        String media = ads.get(pub + "|" + med + "|" + sec);
        if (media == null) {
            // VAST's no-ad answer: no Ad element, only an Error URL.
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"><Error>" + base
                    + "/track?event=no_ad</Error></VAST>";
        }
        String id = Integer.toString(Math.abs((pub + med + sec).hashCode()));
        String track = base + "/track?ad=" + id + "&amp;event=";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"3.0\"><Ad id=\"" + id + "\" sequence=\"1\"><InLine>"
                + "<AdTitle>ad " + id + "</AdTitle><requestID>" + requestId + "</requestID>"
                + "<Impression>" + track + "impression</Impression><Creatives><Creative id=\"" + id + "\" sequence=\"1\">"
                + "<Linear skipoffset=\"00:00:05\"><Duration>00:00:15</Duration><TrackingEvents>"
                + "<Tracking event=\"start\">" + track + "start</Tracking>"
                + "<Tracking event=\"complete\">" + track + "complete</Tracking>"
                + "<Tracking event=\"skip\">" + track + "skip</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough>" + base + "/click?ad=" + id + "</ClickThrough>"
                + "<ClickTracking>" + track + "click</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\" bitrate=\"500\">"
                + media + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    public static void main(String[] args) throws Exception {
        String address = args.length > 0 ? args[0] : "127.0.0.2";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        AdServer s = start(address, port);
        System.out.println("ad server stand-in on https://" + address + ":" + port + " for " + String.join(", ", HOSTS));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }
}
