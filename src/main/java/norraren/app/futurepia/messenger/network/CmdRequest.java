/*
 * Turns a CmdParam into an HTTP call. The URL comes from ApiUrlBuilder, the body from getParams,
 * and multipart file parts are added when getFileParams is non-empty. execute gives the request
 * and the param's listener to HttpRequest.execute. toRequestString instead calls HttpRequest's
 * static senders and returns their string. When the CmdParam is null, execute returns without
 * sending and toRequestString returns "".
 */
package norraren.app.futurepia.messenger.network;

import android.net.Uri;

import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Sends a CmdParam over HTTP to the URL from ApiUrlBuilder.
 */
public class CmdRequest implements Command{

    /**
     * Builds the same URL that execute would use, but without sending anything. This lets callers
     * inspect or reuse the endpoint.
     */
    public static Uri buildUri(CmdParam apiRequest) {
        return ApiUrlBuilder.buildUrl(apiRequest.getApiInfo());
    }

    @Override
    public void execute(CmdParam apiRequest) {
        LogUtils.logDebug("CmdReq", "CmdReq excute()");
        if (apiRequest == null) {
            LogUtils.logDebug("CmdReq", "cmdParam is null");
            return;
        }

        ApiInfo apiInfo = apiRequest.getApiInfo();
        if (apiInfo == null) {
            LogUtils.logDebug("CmdReq", apiInfo.toString());
            return;
        }

        LogUtils.logDebug("CmdReq", "type : " + apiInfo.toString());

        // A non-empty file list selects the multipart constructor, while an empty one sends params
        // alone. getFileParams must therefore return a list, even an empty one, and never null.
        if (apiRequest.getFileParams().size() > 0) {
            HttpRequest request = new HttpRequest(ApiUrlBuilder.buildUrl(apiRequest.getApiInfo()), apiRequest.getParams(), apiRequest.getFileParams());
            request.setListener(apiRequest.getListener());
            request.execute();
        } else {
            HttpRequest request = new HttpRequest(ApiUrlBuilder.buildUrl(apiRequest.getApiInfo()), apiRequest.getParams());
            request.setListener(apiRequest.getListener());
            request.execute();
        }
    }
	
	/**
	 * Returns the string produced by the static sender that matches the file-list check, instead
	 * of setting a listener.
	 */
	public String toRequestString(CmdParam apiRequest) {
        if (apiRequest == null) {
            LogUtils.logDebug("CmdReq", "cmdParam is null");
            return "";
        }

        ApiInfo apiInfo = apiRequest.getApiInfo();
        if (apiInfo == null) {
            LogUtils.logDebug("CmdReq", apiInfo.toString());
            return "";
        }

        LogUtils.logDebug("CmdReq", "type : " + apiInfo.toString());

        if (apiRequest.getFileParams().size() > 0) {
            return HttpRequest.postMultipart(ApiUrlBuilder.buildUrl(apiRequest.getApiInfo()), apiRequest.getParams(), apiRequest.getFileParams());
        } else {
            return HttpRequest.sendParams(ApiUrlBuilder.buildUrl(apiRequest.getApiInfo()), apiRequest.getParams());
        }
    }
}
