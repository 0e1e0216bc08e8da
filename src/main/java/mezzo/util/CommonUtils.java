/*
 * Static helpers: string checks and formatting, a connectivity probe that HttpRequestTask uses
 * before each request, and a builder that turns a function name and string arguments into a
 * javascript: URL. That URL is loaded into a WebView on the given Handler's thread.
 */
package mezzo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.UUID;

public class CommonUtils {
	
	/**
	 * Trims first, then adds '#' only if none occurs anywhere. So " abc " becomes "#abc", while
	 * "a#b" stays unchanged; a null text throws.
	 */
	public static String withHashPrefix(String text) {
		text = text.trim();
		if (text.indexOf("#") == -1) {
			text = "#" + text;
		}
		return text;
	}
	
	/**
	 * 널 또는 화이트스페이스인지 검사 <br>
	 * <br>
	 * 
	 * @return true : 널or화이트스페이스 , false : 있음
	 */
	public static boolean isBlank(String data) {
		boolean isEmpty = false;

		// Whitespace-only strings count as blank, so "   " gives true.
		if (data == null || data.length() <= 0 || data.trim().length() <= 0)
			isEmpty = true;

		return isEmpty;
	}
	
	public static String toHexColor(int rgb) {
		// The mask drops the alpha byte so exactly six hex digits remain; for example, 0xFF00FF80
		// gives "#00FF80".
		return String.format("#%06X", (0xFFFFFF & rgb));
	}
	
	public static String randomUuid() {
		return UUID.randomUUID().toString();
	}
	
	public static boolean isNetworkAvailable(Context mContext) {
		// A network that is still connecting counts as available; no active network gives false.
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		
		return isConnected;
	}
	
	@JavascriptInterface
	public static void javascriptCall(Handler handler, final WebView webView, String function, String... args){
		
		//자바스크립트 함수를 호출하려면 webView.loadUrl("javascript:{StringBuffer}")로 호출할 수 있게 되므로
		//자바스크립트 함수를 iterator하는 소스를 구현해야 함.
		
		int argsCount;
		final StringBuilder buff;
		String partialUrl;
		
		argsCount = args.length;
		buff = new StringBuilder();
		partialUrl = "javascript:";
		
		// Each argument is wrapped in single quotes. Function "f" with no args gives
		// "javascript:f()", and with one arg "a" gives "javascript:f('a')".
		if(argsCount == 0){
			partialUrl += function + "()";
			buff.append(partialUrl);
		}else if(argsCount == 1){
			partialUrl += function + "('" + args[0] + "')";
			buff.append(partialUrl);
		}else{
            buff.append(partialUrl);

            // With args a, b, c, index 0 appends "f('a', '", the middle index appends "b', '", and
            // the last appends "c')", giving "javascript:f('a', 'b', 'c')".
            for(int index = 0; index < argsCount; index++){
                if(index == 0){
                    partialUrl = function + "('";
                    partialUrl += args[index];
                    partialUrl += "', '";
                }else if(index == argsCount - 1){
                    partialUrl = args[index];
                    partialUrl += "')";
                }else{
                    partialUrl = args[index];
                    partialUrl += "', '";
                }

                buff.append(partialUrl);
            }
        }

		// WebView methods must be called on its UI thread, so loadUrl is posted to the Handler
		// instead of running on the caller's thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl(buff.toString());
			}
		});
	}
}
