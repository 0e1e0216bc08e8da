/*
 * Sends form POST requests to a server and returns the response text, either on a worker thread
 * with parsed JSON delivered to a listener on the main thread, or through static calls that block
 * the caller. A static public key is fetched on demand whenever a request path finds it empty.
 * While it is non-empty, the form body is AES-encrypted with a fresh key and IV, and those two are
 * RSA-encrypted with that public key and sent alongside. For instances, execute() runs run(),
 * which picks the plain form path or the multipart path depending on whether file parts were
 * given, then hands the result string to a main-looper handler that calls the listener. Every path
 * adds device, timestamp and version fields.
 */
package norraren.app.futurepia.messenger.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

import app.crypto.AesUtil;
import app.crypto.RsaUtil;
import norraren.app.futurepia.messenger.App;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.network.info.type.ApiInfoType;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Prefs;

public class HttpRequest implements Runnable {

  /**
   * Receives the parsed response on the main thread; the argument is null whenever the request
   * failed or the body was not valid JSON.
   */
  public interface ResponseListener {
    void onResponse(JSONObject response);
  }

  /**
   * One file for a multipart upload: name is the form field, filename goes into the part header,
   * and path is read from local storage.
   */
  public static class FilePart {
    public String name;
    public String filename;
    public String path;

    public FilePart(String name, String filename, String path) {
      this.name = name;
      this.filename = filename;
      this.path = path;
    }
  }

  /**
   * A single form field; the numeric constructors store the decimal text, so 42L becomes "42".
   */
  public static class FormParam {
    public String name;
    public String value;

    public FormParam(String name, String value) {
      this.name = name;
      this.value = value;
    }

    public FormParam(String name, int value) {
      this.name = name;
      this.value = "" + value;
    }

    public FormParam(String name, long value) {
      this.name = name;
      this.value = "" + value;
    }
  }

  private ResponseListener listener;
  private Uri uri;

  /**
   * Shared by all instances and threads. Empty means not fetched yet or the last fetch failed, so
   * every request path retries the fetch while it stays empty. Encryption in sendPost happens only
   * when it is non-empty.
   */
  public static String publicKey = "";

  private final List<FormParam> params;
  private final List<FilePart> files;

  /**
   * Bound to the main looper, so the listener runs on the UI thread even though the request ran on
   * a worker thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
    @Override
    public boolean handleMessage(Message message) {
      if (listener != null) {
        JSONObject json = null;
        // Set by run(): null when sendPost failed, and "" when run() caught an exception, which
        // makes the JSONObject constructor throw.
        String response = (String) message.obj;
        try {
          if(response != null) {
            json = new JSONObject(response);
          }
          else {
            LogUtils.logDebug("http handler", "x null");
          }
        }
        catch (JSONException e) {
          e.printStackTrace();
        }
        // Called even when parsing failed, so listeners must handle a null argument.
        listener.onResponse(json);
      }
      return true;
    }
  });

  /**
   * Leaving files null makes run() take the encrypted form path rather than the multipart path.
   */
  public HttpRequest(Uri uri, List<FormParam> params) {
    this.uri = uri;
    this.params = params;
    this.files = null;
  }

  public HttpRequest(Uri uri, List<FormParam> params, List<FilePart> files) {
    this.uri = uri;
    this.params = params;
    this.files = files;
  }

  /**
   * Each call starts a new thread, and the result arrives later through the handler. Set the
   * listener before the response can arrive, because the handler reads it only at delivery time.
   */
  public void execute() {
    new Thread(this).start();
  }

  public void setListener(ResponseListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    String data = "";
    try {
      // Only null selects the form path; an empty file list still goes through postMultipart.
      if (null == files){
        data = buildRequestBody();
      } else {
        data = uploadFiles();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      // Any exception becomes "", which the handler fails to parse, so the listener gets null.
      data = "";
    }
    Message message = Message.obtain();
    message.obj = data;
    handler.sendMessage(message);
  }

  /**
   * Builds name=value pairs, then appends lang, app_device, time_stamp and ver. With a key
   * present, [key=abc] becomes
   * "session_key=abc&lang=en&app_device=Android&time_stamp=<millis>&ver=2" before sendPost
   * encrypts it.
   */
  private String buildRequestBody() throws UnsupportedEncodingException {
    // Fetched here so that the renaming below agrees with whether sendPost will encrypt; sendPost
    // checks again anyway.
    if (publicKey.isEmpty()) {
      publicKey = fetchPublicKey();
    }

    StringBuilder postData = new StringBuilder();
    for (FormParam param : params) {
      if (postData.length() > 0) {
        postData.append("&");
      }

      String Key = "";

      // Without a public key, names are sent as given; with one, only the name "key" is renamed to
      // "session_key".
      if (publicKey.isEmpty()) {
        Key = param.name;
      }
      else {
        Key = param.name;
        if(Key.equals("key") ) {
          Key = "session_key";
        }
      }

      postData.append(URLEncoder.encode(Key, "UTF-8"));
      postData.append("=");
      postData.append(URLEncoder.encode(param.value, "UTF-8"));
    }

    // The separator is added only when at least one param was written, so an empty list yields a
    // body that starts with "lang=".
    if (postData.length() > 0) {
      postData.append("&");
    }

    // The saved language preference takes precedence; the device locale's language is used when
    // the preference is empty.
    String lang = Prefs.getStringPref(App.appContext, "language_setting");
    if(lang.isEmpty()) {
      lang = Locale.getDefault().getLanguage();
    }

    postData.append(URLEncoder.encode("lang", "UTF-8"));
    postData.append("=");
    postData.append(URLEncoder.encode(lang, "UTF-8"));

    postData.append("&");
    postData.append(URLEncoder.encode("app_device", "UTF-8"));
    postData.append("=");
    postData.append(URLEncoder.encode("Android", "UTF-8"));

    String stamp = String.valueOf(System.currentTimeMillis());
    postData.append("&");
    postData.append(URLEncoder.encode("time_stamp", "UTF-8"));
    postData.append("=");
    postData.append(URLEncoder.encode(stamp, "UTF-8"));

    postData.append("&");
    postData.append(URLEncoder.encode("ver", "UTF-8"));
    postData.append("=");
    postData.append(URLEncoder.encode("2", "UTF-8"));

    String json = sendPost(uri, postData.toString());

    return json;
  }

  /**
   * Returns the response body with a "\n" after each line, or null when encryption or the
   * connection fails. With a public key, the whole form string is encrypted and the server sees
   * only the fields data, a and b; without one, the plain form is sent.
   */
  private static String sendPost(Uri uri, String data) {
    if (publicKey.isEmpty()) {
      publicKey = fetchPublicKey();
    }

    String encData = data;

    if (!publicKey.isEmpty()) {
      try {
        // A new random AES key and IV for every request, so no two requests share them.
        byte[] sha256 = AesUtil.randomSha256();
        byte[] iv = AesUtil.generateIv();

        String encryptedaes = AesUtil.encryptAes(sha256, iv, data); //요청 데이터

        // Key and IV are Base64 text before RSA, so the server recovers them as Base64 strings.
        String encKey = Base64.encodeToString(sha256, Base64.NO_WRAP);
        String encIv = Base64.encodeToString(iv, Base64.NO_WRAP);

        String publicRsaKeyKey = RsaUtil.encryptRsa(publicKey, encKey);
        String publicRsaKeyIV =  RsaUtil.encryptRsa(publicKey, encIv);

        encData =  "data=" + URLEncoder.encode(encryptedaes, "UTF-8");
        encData += "&a=" + URLEncoder.encode(publicRsaKeyKey, "UTF-8");
        encData += "&b=" + URLEncoder.encode(publicRsaKeyIV, "UTF-8");
      } catch (Exception e){
        e.printStackTrace();
        // An encryption failure returns null before any connection is opened.
        return null;
      }
    }

    LogUtils.logInfo("HttpRequest", "data = "+data);
    LogUtils.logInfo("HttpRequest", "data : "+encData);

    HttpURLConnection connection = null;
    try{
      if(Prefs.badgeEnabled) {
        LogUtils.logDebug("HttpRequest", "connect = " + uri.toString()+"?"+encData);
      }
      URL url = new URL(uri.toString());

      // The check searches the whole URI string for "https", not just the scheme.
      if(uri.toString().contains("https")) {
        // Accepts only the three listed hostnames, and for those still defers to the platform's
        // default verifier; any other host fails the handshake.
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
          @Override
          public boolean verify(String s, SSLSession sslSession) {
            if (s.equalsIgnoreCase("chat-server.example") || s.equalsIgnoreCase("messenger-api.example") || s.equalsIgnoreCase("pub.messenger-api.example")) {
              HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
              return hv.verify(s, sslSession);
            } else {
              return false;
            }
          }
        };

        connection = (HttpsURLConnection) url.openConnection();
        HttpsURLConnection conn_s = (HttpsURLConnection) connection;
        conn_s.setHostnameVerifier(hostnameVerifier);
      } else {
        connection = (HttpURLConnection) url.openConnection();
      }

      // Connect and read timeouts are 120 seconds each, so a stalled server blocks this thread for
      // up to two minutes per phase.
      connection.setConnectTimeout(120*1000);
      connection.setReadTimeout(120*1000);
      connection.setDefaultUseCaches(false);
      connection.setDoInput(true);
      connection.setDoOutput(true);

      connection.setRequestMethod("POST");
      // The writer uses the platform charset, but the body is URL-encoded and therefore plain
      // ASCII.
      OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
      writer.write(encData);
      writer.flush();
      writer.close();

      // readLine drops line terminators, so each line gets "\n" back and a non-empty result always
      // ends with a newline.
      BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
      StringBuilder builder = new StringBuilder();
      String line;
      while ((line = reader.readLine()) != null) {
        builder.append(line);
        builder.append("\n");
      }

      String response = builder.toString();

      if(Prefs.badgeEnabled) {
        LogUtils.logDebug("HttpRequest", url.toString() + ", " + response);
      }

      // The finally block still disconnects after this return.
      return response;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }

    return null;
  }

  /**
   * Synchronous counterpart of buildRequestBody, for callers already off the main thread. Unlike
   * it, lang comes only from the device locale. Returns null when sendPost fails and "" when
   * building the body throws.
   */
  public static String sendParams(Uri uri, List<FormParam> params) {
    if (publicKey.isEmpty()) {
      publicKey = fetchPublicKey();
    }

    try {
      StringBuilder postData = new StringBuilder();
      for (FormParam param : params) {
        if (postData.length() > 0) {
          postData.append("&");
        }

        if (publicKey.isEmpty()) {
          postData.append(URLEncoder.encode(param.name, "UTF-8"));
          postData.append("=");
          postData.append(URLEncoder.encode(param.value, "UTF-8"));
        }
        else {
          String Key = param.name;
          if(Key.equals("key") ) {
            Key = "session_key";
          }
          postData.append(URLEncoder.encode(Key, "UTF-8"));
          postData.append("=");
          postData.append(URLEncoder.encode(param.value, "UTF-8"));
        }
      }

      if (postData.length() > 0) {
        postData.append("&");
      }

      String lang = Locale.getDefault().getLanguage();
      postData.append(URLEncoder.encode("lang", "UTF-8"));
      postData.append("=");
      postData.append(URLEncoder.encode(lang, "UTF-8"));

      postData.append("&");
      postData.append(URLEncoder.encode("app_device", "UTF-8"));
      postData.append("=");
      postData.append(URLEncoder.encode("Android", "UTF-8"));

      String stamp = String.valueOf(System.currentTimeMillis());
      postData.append("&");
      postData.append(URLEncoder.encode("time_stamp", "UTF-8"));
      postData.append("=");
      postData.append(URLEncoder.encode(stamp, "UTF-8"));

      postData.append("&");
      postData.append(URLEncoder.encode("ver", "UTF-8"));
      postData.append("=");
      postData.append(URLEncoder.encode("2", "UTF-8"));

      return sendPost(uri, postData.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }

    return "";
  }

  /**
   * Sends params and files as multipart form data, unencrypted and without a lang field. The
   * caller's list gets app_device, time_stamp and ver added to it, so it must be modifiable, and
   * reusing it adds those fields again. Returns the body text, or "" on an I/O failure.
   */
  public static String postMultipart(Uri uri, List<FormParam> params, List<FilePart> files) {
    HttpURLConnection connection = null;
    DataOutputStream outputStream;

    // Each part starts with "--*****", and the body ends with "--*****--".
    String String_end = "--";
    String String_end_2 = "--";
    String boundary = "*****";

    String response = "";

    params.add(new FormParam("app_device", "Android"));

    String stamp = String.valueOf(System.currentTimeMillis());
    params.add(new FormParam("time_stamp", stamp));

    params.add(new FormParam("ver", "2"));

    if(Prefs.badgeEnabled) {
      StringBuilder builder = new StringBuilder();
      try {
        for (FormParam param : params) {
          if (builder.length() > 0) {
            builder.append("&");
          }
          builder.append(URLEncoder.encode(param.name, "UTF-8"));
          builder.append("=");
          builder.append(URLEncoder.encode(param.value, "UTF-8"));
        }
      }
      catch (UnsupportedEncodingException e) {
        LogUtils.logDebug("HttpRequest", e.getMessage());
      }
      LogUtils.logDebug("HttpRequest", "connect = " + uri.toString()+"?"+builder);
    }

    try{
      URL url = new URL(uri.toString());

      if(uri.toString().contains("https")) {
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
          @Override
          public boolean verify(String s, SSLSession sslSession) {
            if (s.equalsIgnoreCase("chat-server.example") || s.equalsIgnoreCase("messenger-api.example") || s.equalsIgnoreCase("pub.messenger-api.example")) {
              HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
              return hv.verify(s, sslSession);
            } else {
              return false;
            }
          }
        };

        connection = (HttpsURLConnection) url.openConnection();
        HttpsURLConnection conn_s = (HttpsURLConnection) connection;
        conn_s.setHostnameVerifier(hostnameVerifier);
      } else {
        connection = (HttpURLConnection) url.openConnection();
      }

      connection.setConnectTimeout(120*1000);
      connection.setReadTimeout(120*1000);
      connection.setDefaultUseCaches(false);
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Connection", "Keep-Alive");
      connection.setRequestProperty("Content-Type", "application/octet-stream");
      // The header sent is the multipart one with the boundary, since this call replaces the value
      // set on the line before.
      connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

      outputStream = new DataOutputStream(connection.getOutputStream());

      for (FormParam param : params) {
        outputStream.writeBytes(String_end + boundary + "\r\n");
        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + param.name + "\"\r\n");
        outputStream.writeBytes("\r\n");
        // The value's bytes in the platform charset are re-read as ISO-8859-1, one char per byte,
        // so writeBytes, which writes each char's low byte, emits those bytes unchanged. For
        // example, "é" as UTF-8 bytes C3 A9 goes out as exactly those two bytes.
        outputStream.writeBytes(new String(param.value.getBytes(), StandardCharsets.ISO_8859_1));
        outputStream.writeBytes("\r\n");
      }

      for (FilePart file : files) {
        FileInputStream fileInputStream = null;
        try {
          fileInputStream = new FileInputStream(new File(file.path));

          outputStream.writeBytes(String_end + boundary + "\r\n");
          // The filename uses the same byte-preserving trick as the field values.
          outputStream.writeBytes("Content-Disposition: form-data; name=\"" + file.name + "\";filename=\"" + new String(file.filename.getBytes(), StandardCharsets.ISO_8859_1) + "\"\r\n");
          outputStream.writeBytes("\r\n");

          // The buffer is sized by available() but capped at 1024. A 3000-byte file gives
          // 1024-byte reads of 1024, 1024 and 952 bytes, then -1 ends the loop. An empty file
          // gives a zero-length buffer, so read returns 0 and the part body stays empty.
          int bytesAvailable = fileInputStream.available();

          int maxBufferSize = 1024;
          int bufferSize = Math.min(bytesAvailable, maxBufferSize);

          byte[] buffer = new byte[bufferSize];

          // read file and write it into form...
          int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

          while (bytesRead > 0) {
            outputStream.write(buffer, 0, bytesRead);
            bytesAvailable = fileInputStream.available();
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
          }
        } catch (IOException e) {
          // A failure to open or read one file is logged, and the loop continues with the next
          // file.
          LogUtils.logDebug("HttpRequest", e.getMessage());
        } finally {
          if (fileInputStream != null) {
            fileInputStream.close();
          }
        }
        // Ends each part's content before the next boundary line.
        outputStream.writeBytes("\r\n");
      }
      // The closing delimiter has "--" after the boundary, which marks the end of the multipart
      // body.
      outputStream.writeBytes(String_end_2 + boundary + String_end + "\r\n");

      outputStream.flush();
      outputStream.close();

      BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
      StringBuilder builder = new StringBuilder();
      String line;
      while ((line = reader.readLine()) != null) {
        builder.append(line);
        builder.append("\n");
      }

      response = builder.toString();
      LogUtils.logDebug("HttpRequest", response);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    finally {
      if(connection != null) {
        connection.disconnect();
      }
    }

    return response;
  }

  /**
   * Runs on the worker thread from run(); the list given to the constructor gets the extra fields
   * added to it.
   */
  private String uploadFiles() {
    return postMultipart(uri, params, files);
  }

  /**
   * Posts lang, app_device, time_stamp and ver, unencrypted, to the URI built for the public-key
   * info API. Returns "public_key" from the reply when "status" is "success", and "" otherwise.
   * Any network, JSON or missing-field exception also yields "", so callers try again on their
   * next request.
   */
  public static String fetchPublicKey() {
    String strPublicKey = "";

    ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.INFO_API);
    apiInfo.setInfoApi(ApiInfoType.API_INFO_GET_PUBLIC_KEY);

    CmdParam cmdParam = new CmdParam(apiInfo);

    Uri uri = CmdRequest.buildUri(cmdParam);

    HttpURLConnection connection = null;
    try{
      URL url = new URL(uri.toString());

      if(uri.toString().contains("https")) {
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
          @Override
          public boolean verify(String s, SSLSession sslSession) {
            if (s.equalsIgnoreCase("chat-server.example") || s.equalsIgnoreCase("messenger-api.example") || s.equalsIgnoreCase("pub.messenger-api.example")) {
              HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
              return hv.verify(s, sslSession);
            } else {
              return false;
            }
          }
        };

        connection = (HttpsURLConnection) url.openConnection();
        HttpsURLConnection conn_s = (HttpsURLConnection) connection;
        conn_s.setHostnameVerifier(hostnameVerifier);
      } else {
        connection = (HttpURLConnection) url.openConnection();
      }

      connection.setConnectTimeout(120*1000);
      connection.setReadTimeout(120*1000);
      connection.setDefaultUseCaches(false);
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setRequestMethod("POST");

      // The output stream is opened first, but nothing is written until the full body has been
      // built below.
      OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());

      StringBuilder postData = new StringBuilder();

      if (postData.length() > 0) {
        postData.append("&");
      }

      String lang = Prefs.getStringPref(App.appContext, "language_setting");
      if(lang.isEmpty()) {
        lang = Locale.getDefault().getLanguage();
      }

      postData.append(URLEncoder.encode("lang", "UTF-8"));
      postData.append("=");
      postData.append(URLEncoder.encode(lang, "UTF-8"));

      postData.append("&");
      postData.append(URLEncoder.encode("app_device", "UTF-8"));
      postData.append("=");
      postData.append(URLEncoder.encode("Android", "UTF-8"));

      String stamp = String.valueOf(System.currentTimeMillis());
      postData.append("&");
      postData.append(URLEncoder.encode("time_stamp", "UTF-8"));
      postData.append("=");
      postData.append(URLEncoder.encode(stamp, "UTF-8"));

      postData.append("&");
      postData.append(URLEncoder.encode("ver", "UTF-8"));
      postData.append("=");
      postData.append(URLEncoder.encode("2", "UTF-8"));

      writer.write(postData.toString());
      writer.flush();
      writer.close();

      BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
      StringBuilder builder = new StringBuilder();
      String line;
      while ((line = reader.readLine()) != null) {
        builder.append(line);
        builder.append("\n");
      }

      JSONObject json = null;

      // A body that is not a JSON object, or one without "status", throws here and falls to the
      // catch, which leaves the key empty.
      json = new JSONObject(builder.toString());
      String state = json.getString("status");

      // Any status other than "success" leaves the result "", even when the request itself worked.
      if(state.equals("success")) {
        strPublicKey =  json.getString("public_key");
      }

      if(Prefs.badgeEnabled) {
        LogUtils.logDebug("HttpRequest", "connect = " + uri.toString() + "?" + postData);
        LogUtils.logDebug("HttpRequest", url.toString() + ", " + json);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }

    return strPublicKey;
  }
}
