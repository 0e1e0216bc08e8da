// Stand-in for the messenger's backend (the real one can't be had): HTTPS on loopback, JDK only.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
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
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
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
 * Serves https://&lt;host&gt;/api/&lt;group&gt;/&lt;method&gt;_crypto for the app's host names
 * (see {@link #HOSTS} and stubs/server/hosts), /api/info/get_public_key and /info/check_inspection.
 * It makes an RSA key pair and a self-signed TLS certificate at start; request bodies encrypted
 * as the app's HttpRequest does (AES-256-CBC body in "data", key and IV RSA-wrapped in "a" and
 * "b") are decrypted, plain forms and multipart uploads are read as they are. Answers come from
 * {@link Api}, which keeps everything in memory.
 *
 * Start: {@code java -cp <classes> backend.BackendServer [port]} (default 443), or in a test
 * {@code BackendServer s = BackendServer.start(443); s.trustForClients(); ... s.stop();}.
 */
public final class BackendServer {

    /** The host names that the app's URLs name; the certificate carries all of them. */
    public static final String[] HOSTS = {
            "messenger-api.example", "pub.messenger-api.example", "service.example", "chat-server.example"
    };

    private static final String STORE_PASSWORD = "backend-stand-in";

    // Keys and certificate are made once per JVM, so a restarted server keeps the public key that
    // the app's HttpRequest has already fetched and cached in a static field.
    private static KeyPair rsa;
    private static Path keyStore;
    private static Path trustStore;

    private final SSLContext serverContext;
    private final Api api;
    private HttpsServer server;

    private BackendServer() throws Exception {
        synchronized (BackendServer.class) {
            if (rsa == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                Path dir = Files.createTempDirectory("backend-stand-in");
                keyStore = dir.resolve("server.p12");
                trustStore = dir.resolve("trust.p12");
                dir.toFile().deleteOnExit();
                keyStore.toFile().deleteOnExit();
                trustStore.toFile().deleteOnExit();
                makeCertificate();
                rsa = generator.generateKeyPair();
            }
        }
        serverContext = SSLContext.getInstance("TLS", "SunJSSE");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(load(keyStore), STORE_PASSWORD.toCharArray());
        serverContext.init(kmf.getKeyManagers(), null, null);

        api = new Api("https://" + HOSTS[0] + "/files/", publicKeyBase64());
    }

    /** Runs keytool for a self-signed certificate with every host name as SAN, then keeps its certificate alone as the trust store. */
    private static void makeCertificate() throws Exception {
        StringBuilder san = new StringBuilder("SAN=");
        for (int i = 0; i < HOSTS.length; i++) {
            san.append(i == 0 ? "" : ",").append("dns:").append(HOSTS[i]);
        }
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + HOSTS[0],
                "-ext", san.toString(), "-storetype", "PKCS12", "-keystore", keyStore.toString(),
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        Certificate cert = load(keyStore).getCertificate("backend");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("backend", cert);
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

    /** Makes keys and certificate and listens on 127.0.0.1:port. */
    public static BackendServer start(int port) throws Exception {
        BackendServer s = new BackendServer();
        s.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.setHttpsConfigurator(new HttpsConfigurator(s.serverContext));
        s.server.createContext("/", s::handle);
        s.server.setExecutor(Executors.newCachedThreadPool());
        s.server.start();
        return s;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    /** PKCS12 file holding the server certificate as a trusted entry. */
    public String trustStorePath() {
        return trustStore.toString();
    }

    public String trustStorePassword() {
        return STORE_PASSWORD;
    }

    /** A client SSLContext that trusts this server's certificate. */
    public SSLContext clientContext() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(load(trustStore));
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(null, tmf.getTrustManagers(), null);
        return ctx;
    }

    /**
     * Makes this JVM trust the certificate: sets javax.net.ssl.trustStore* for contexts made later
     * and installs {@link #clientContext()} as HttpsURLConnection's default socket factory.
     */
    public void trustForClients() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", trustStorePath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext().getSocketFactory());
    }

    /** The in-memory state, for tests that need a code the server "sent" by SMS or e-mail. */
    public Api api() {
        return api;
    }

    public String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded());
    }

    /** Undoes RsaUtil.encryptRsa: Base64 RSA/ECB/PKCS1Padding of UTF-8 text. */
    String decryptRsa(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, Object> reply;
        int httpStatus = 200;
        byte[] raw = null;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                raw = api.file(path.substring("/files/".length()));
                if (raw == null) httpStatus = 404;
                reply = null;
            } else {
                Api.Req req = read(ex);
                reply = path.equals("/api/info/get_public_key") ? publicKeyReply() : api.dispatch(path, req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Api.fail(2, "server error: " + e);
        }
        byte[] body = raw != null ? raw : reply != null ? Json.write(reply).getBytes(StandardCharsets.UTF_8) : new byte[0];
        ex.getResponseHeaders().set("Content-Type", raw != null ? "application/octet-stream" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(httpStatus, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> publicKeyReply() {
        Map<String, Object> reply = Api.ok();
        reply.put("public_key", publicKeyBase64());
        return reply;
    }

    private Api.Req read(HttpExchange ex) throws Exception {
        byte[] body = ex.getRequestBody().readAllBytes();
        Api.Req req = new Api.Req();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()).trim(), req);
            return req;
        }
        Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
        if (form.containsKey("data") && form.containsKey("a") && form.containsKey("b")) {
            byte[] key = Base64.getMimeDecoder().decode(decryptRsa(form.get("a")));
            byte[] iv = Base64.getMimeDecoder().decode(decryptRsa(form.get("b")));
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            String plain = new String(aes.doFinal(Base64.getMimeDecoder().decode(form.get("data"))), StandardCharsets.UTF_8);
            form = parseForm(plain);
        }
        req.params.putAll(form);
        req.server = this;
        return req;
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.put(name, value);
        }
        return form;
    }

    /** Reads parts separated by "--boundary"; a part with a filename is a file, the rest are UTF-8 fields. */
    private void readMultipart(byte[] body, String boundary, Api.Req req) {
        req.server = this;
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, marker, 0);
        while (pos >= 0) {
            int start = pos + marker.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, marker, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // the CRLF before the next boundary
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, contentStart, Math.max(0, contentEnd - contentStart));
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (name != null) {
                if (filename != null) {
                    req.files.put(name, content.toByteArray());
                    req.fileNames.put(name, filename);
                } else {
                    req.params.put(name, new String(content.toByteArray(), StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String attr) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        BackendServer s = start(port);
        System.out.println("backend stand-in on https://127.0.0.1:" + port + " for " + String.join(", ", HOSTS));
        System.out.println("trust store " + s.trustStorePath() + " (PKCS12, password " + s.trustStorePassword() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }
}
