/*
 * Runs one HttpRequest per AsyncTask execution. onPreExecute checks connectivity on the UI thread
 * and fires the optional start callback. doInBackground opens the connection and hands either the
 * response stream or a failure kind to HttpRequest.handleResponse, and onPostExecute or
 * onCancelled then fires the finish callback. The URL scheme picks the method: https requests go
 * out as POST with the request body, and every other scheme as GET. Failure paths call
 * cancel(true), so those runs end in onCancelled rather than onPostExecute.
 */
package mezzo.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import mezzo.util.CommonUtils;
import mezzo.util.AdLog;
import adsdk.common.core.network.request.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class HttpRequestTask extends AsyncTask<HttpRequest, Integer, HttpRequest> {

	private Context						context;
	private Handler						callbackHandler;
	private RequestCallback				callback;
	
	/**
	 * Defaults to true, but onPreExecute overwrites it with the live connectivity state, so
	 * doInBackground acts on what was measured just before the background work started.
	 */
	private boolean						networkAvailable	= true;
	
	/**
	 * Gates both onStart and onFinish. Even when true, nothing fires until setCallback supplies a
	 * listener, because the constructor does not take one.
	 */
	private boolean						notifyCallback		= false;
	/**
	 * Passed unchanged as the retain argument of every handleResponse call; this class does not
	 * otherwise read it.
	 */
	private boolean						retainResult		= false;
	
	/**
	 * Start and finish hooks, invoked on the UI thread from onPreExecute and from onPostExecute or
	 * onCancelled.
	 */
	static public interface RequestCallback
	{
		public void onStart();
		public void onFinish();
	}
	
	/**
	 * Read once when the class loads and shared by every instance; both values feed the User-Agent
	 * header.
	 */
	static public String osVersion = android.os.Build.VERSION.RELEASE;
	static public String deviceModel = android.os.Build.MODEL;
	
	/**
	 * 통신 모듈 인스턴스
	 * @param context 본 앱에서 참조하는 adsdk 통신 인스턴스 context
	 * @param callbackHandler HttpRequestTask Handler
	 * @param notifyCallback RequestCallBack에 의한 정지/종료 유무 
	 * @param retainResult HttpRequest 객체에 전달되는 플래그
	 */
	public HttpRequestTask(Context context, Handler callbackHandler, boolean notifyCallback, boolean retainResult) {
		setContext(context);
		setCallbackHandler(callbackHandler);
		setNotifyCallback(notifyCallback);
		setRetainResult(retainResult);
	}
	
	/**
	 * Sends the body in the platform default charset and flushes it; a null or empty body writes
	 * nothing. It needs doOutput, which only configurePost sets, so it must run after that method.
	 */
	private void writeBody(HttpRequest req, OutputStream output) throws IOException {
		
		if (req.getBody() == null || req.getBody().equals("")) return;
		
		output.write(req.getBody().getBytes());
		output.flush();
	}
	
	private void configureGet(HttpURLConnection conn, HttpRequest req) throws ProtocolException 
	{
		// Produces "<model> <release> Android OS SampleSDKVer=2.0" from the static device fields.
		String userAgent = String.format("%s %s %s SampleSDKVer=2.0", deviceModel, osVersion, "Android OS");
		
		conn.setConnectTimeout(req.getConnectTimeout());
		conn.setReadTimeout(req.getReadTimeout());
		conn.setRequestMethod("GET");
		
		conn.setDoInput(true);
		// Redirects are not followed, so a 301 or 302 reply keeps its own status, and
		// doInBackground's 200 to 302 range check treats it as success.
		conn.setInstanceFollowRedirects(false);
		
		conn.setRequestProperty("User-Agent",		userAgent);
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		conn.setRequestProperty("Content-Type",	"application/json");
		conn.setRequestProperty("Cache-Control",	"no-cache");
		
		AdLog.trace("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");
		AdLog.trace("★ ConnectTimeout : " + req.getConnectTimeout());
		AdLog.trace("★ ReadTimeout : " + req.getReadTimeout());
		AdLog.trace("★ RequestMethod : GET");
		AdLog.trace("★ User-Agent : " + userAgent);
		AdLog.trace("★ Accept-Charset : " + "UTF-8");
		AdLog.trace("★ Content-Type : " + "application/json");
		AdLog.trace("★ Cache-Control : " + "no-cache");
		AdLog.trace("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");
	}
	
	/**
	 * Uses the same timeouts and headers as configureGet, but also sets doOutput so that writeBody
	 * can obtain the output stream afterwards.
	 */
	private void configurePost(HttpURLConnection conn, HttpRequest req) throws ProtocolException {
		String userAgent = String.format("%s %s %s SampleSDKVer=2.0", deviceModel, osVersion, "Android OS");
		
		conn.setConnectTimeout(req.getConnectTimeout());
		conn.setReadTimeout(req.getReadTimeout());
		conn.setRequestMethod("POST");	
		
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setInstanceFollowRedirects(false);
		
		conn.setRequestProperty("User-Agent",		userAgent);
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		conn.setRequestProperty("Content-Type",	"application/json");
		conn.setRequestProperty("Cache-Control",	"no-cache");
		
		AdLog.trace("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");
		AdLog.trace("★ ConnectTimeout : " + req.getConnectTimeout());
		AdLog.trace("★ ReadTimeout : " + req.getReadTimeout());
		AdLog.trace("★ RequestMethod : POST");
		AdLog.trace("★ User-Agent : " + userAgent);
		AdLog.trace("★ Accept-Charset : " + "UTF-8");
		AdLog.trace("★ Content-Type : " + "application/json");
		AdLog.trace("★ Cache-Control : " + "no-cache");
		AdLog.trace("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");
	}

	/**
	 * Calls onFinish only when notifyCallback is true and a callback has been set. Both
	 * onPostExecute and onCancelled use it, and only one of them runs per task, so a run ends with
	 * a single finish call.
	 */
	private void finishCallback() {
		if (isNotifyCallback()) {
			if (getCallback() != null) {
				getCallback().onFinish();
			}
		}
	}
	
	private void startCallback() {
		if (isNotifyCallback()) {
			if (getCallback() != null) {
				getCallback().onStart();
			}
		}
	}
	
	//-----------------------------------------------------
	
	@Override
	protected HttpRequest doInBackground(HttpRequest... params) {
		
		// Only the first request is processed; extra params are ignored, and an empty array
		// throws.
		HttpRequest req			= params[0];
		
		// Check network
		if (isNetworkAvailable()) {
		
			// A task cancelled before the network work starts returns without any handleResponse
			// call.
			if (isCancelled()) return req;
			
			HttpsURLConnection		httpsConnection	= null;
			HttpURLConnection		conn			= null;
			OutputStream			output			= null;
			
			try {
				
				// The lower-cased scheme chooses the path: https goes through HttpsSupport and
				// POST, and every other scheme through plain GET.
				if (req.getUrl().getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
					
					HttpsSupport.prepare();
					httpsConnection	= (HttpsURLConnection) req.getUrl().openConnection();
					conn = httpsConnection;
					httpsConnection.setHostnameVerifier(HttpsSupport.hostnameVerifier);
					configurePost(httpsConnection, req);
					
					// getOutputStream opens the connection itself, so the body is sent here and
					// the later connect() has no further effect on this path.
					output = httpsConnection.getOutputStream();
					writeBody(req, output);
					
				} else {
					
					conn = (HttpURLConnection) req.getUrl().openConnection();
					configureGet(conn,  req);
				}
				
				if(conn != null) {
					conn.connect();
					
					// getResponseCode blocks until the status line arrives, so a read timeout
					// surfaces here as SocketTimeoutException.
					int status =  conn.getResponseCode();
					
					AdLog.trace("URL : " + req.getUrlString());
					AdLog.trace("HTTP statusCode : " + status);
					
					// Accepts 200 through 302 inclusive, so 204 and 301 both count as
					// NETWORK_SUCCESS. Anything else, such as 404 or 500, is reported as
					// SERVER_FAIL with a null stream.
					if (status >= HttpURLConnection.HTTP_OK && status <= HttpURLConnection.HTTP_MOVED_TEMP) {
						
						// handleResponse consumes the stream before it is closed on the next
						// lines. A task cancelled in the meantime skips delivery entirely.
						if (!isCancelled()) {
							AdLog.trace("HTTP_OK");
							InputStream input =  conn.getInputStream();
							req.handleResponse(getContext(), input, getCallbackHandler(), isRetainResult(), HttpRequest.ResultType.NETWORK_SUCCESS);
							input.close();
						}
						
					} else {
						if (!isCancelled()) {
							AdLog.trace("HTTP_FAIL");
							req.handleResponse(getContext(), null, getCallbackHandler(), isRetainResult(), HttpRequest.ResultType.SERVER_FAIL);
						}
					}
					
					conn.disconnect();
				} else {
					if (!isCancelled()) { 
						AdLog.trace("HTTP_FAIL");
						req.handleResponse(getContext(), null, getCallbackHandler(), isRetainResult(), HttpRequest.ResultType.SERVER_FAIL);
					}
				}
				
			} catch (SocketTimeoutException e) {
				// SocketTimeoutException extends IOException, so this catch must stay before the
				// IOException one, or timeouts would be reported as SERVER_FAIL. A task that is
				// not yet cancelled is cancelled first, so onCancelled ends it, and then it gets
				// TIMEOUT.
				AdLog.trace("SOCKETTIMEOUTEXCEPTION");
				if (!isCancelled()) {
					cancel(true);
					req.handleResponse(getContext(), null, getCallbackHandler(), isRetainResult(), HttpRequest.ResultType.TIMEOUT);
					e.printStackTrace();
				}
				return req;
				
			} catch (IOException e) {
				// Covers connect, write and read failures other than timeouts, all reported as
				// SERVER_FAIL, again after cancel(true).
				AdLog.trace("HTTP_FAIL");
				if (!isCancelled()) {
					cancel(true);
					req.handleResponse(getContext(), null, getCallbackHandler(), isRetainResult(), HttpRequest.ResultType.SERVER_FAIL);
					e.printStackTrace();
				}
				return req;
				
			} finally {
				
				// Only the POST output stream is closed here; disconnect() runs only on the normal
				// path.
				try {
					if (output != null) {
						output.close();
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			
		} else {
			// With no connectivity the URL is never opened. The request gets onNetworkUnavailable
			// instead of handleResponse, and cancel(true) makes onCancelled fire the finish
			// callback.
			if (!isCancelled()) {
				cancel(true);
				req.onNetworkUnavailable();
				AdLog.trace("INTERNET NOT SUPPORT!");
			}
		}
		
		// The returned request reaches onPostExecute only if the task was not cancelled; the
		// result itself was already delivered through handleResponse.
		return req;
	}

	public Context getContext() {
		return context;
	}

	public Handler getCallbackHandler() {
		return callbackHandler;
	}

	public RequestCallback getCallback() {
		return callback;
	}
	
	public boolean isRetainResult() {
		return retainResult;
	}

	/**
	 * RequestCallBack에 의한 정지/종료 유무
	 * @return true - 실행
	 */
	public boolean isNotifyCallback() {
		return notifyCallback;
	}

	public boolean isNetworkAvailable() {
		return networkAvailable;
	}

	@Override
	protected void onPostExecute(HttpRequest result) {
		// The result is not inspected here, because delivery already happened in doInBackground;
		// only the finish callback remains.
		finishCallback();
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	/** HttpRequestTask 외부에서 참조하는 adsdk 통신 인스턴스 context
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * cancel(boolean) 메소드를 통해 스레드 수행이 취소된 후에 호출된다. doInBackground(Object[])가 종료된 후에 onPostExecute() 대신에 호출된다.
	 */
	@Override
	protected void onCancelled() {
		// The failure paths in doInBackground call cancel(true), so this is where onFinish fires
		// for timeouts, I/O errors and missing connectivity.
		finishCallback();
		super.onCancelled();
	}

	/** doInBackground(Object[])가 호출되기 전에 호출된다. UI스레드에서 호출됨으로 로딩바 등의 애니메이션 처리를 할 수 있다.
	 */
	@Override
	protected void onPreExecute() {
		// Connectivity is sampled on the UI thread just before the background work, and onStart
		// fires after that check.
		setNetworkAvailable(CommonUtils.isNetworkAvailable(getContext()));
		startCallback();
		super.onPreExecute();
	}

	public void setRetainResult(boolean retainResult) {
		this.retainResult = retainResult;
	}

	public void setCallbackHandler(Handler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	public void setNotifyCallback(boolean notifyCallback) {
		this.notifyCallback = notifyCallback;
	}

	public void setCallback(RequestCallback callback) {
		this.callback = callback;
	}

	public void setNetworkAvailable(boolean networkAvailable) {
		this.networkAvailable = networkAvailable;
	}

}
