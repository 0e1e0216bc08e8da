/*
 * Builds ad API calls the same way for each operation. It makes an ApiInfo of type AD_API with one
 * AdApiMethod and wraps it in a new CmdParam that receives the request fields and listener. A
 * fresh CmdRequest then runs it. The CmdParam built last stays in request for getRequest. No
 * method checks requestData, so each needs a non-null argument.
 */
package norraren.app.futurepia.messenger.request.ad;

import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.net.HttpRequest.ResponseListener;
import norraren.app.futurepia.messenger.request.ad.api.AdApiMethod;
import norraren.app.futurepia.messenger.request.ad.model.AdInfoListRequest;
import norraren.app.futurepia.messenger.request.ad.model.AdInfoRequest;
import norraren.app.futurepia.messenger.request.ad.model.RegisterVideoViewRequest;
import norraren.app.futurepia.messenger.util.LogUtils;

public class AdManager {
	/**
	 * getRequest returns null until one of the request methods has run; each call overwrites it.
	 */
	private CmdParam request = null;
	
	public CmdParam getRequest() {
		return request;
	}
	
	public void requestMyAdInfo(AdInfoRequest requestData, ResponseListener listener) {
		LogUtils.logDebug("AdManager", "## getMyAdInfo");
		
		ApiInfo info = new ApiInfo(ApiInfo.ApiType.AD_API);
		info.setAdApi(AdApiMethod.API_GET_MY_AD_INFO);
		this.request = new CmdParam(info);
		this.request.addParam("key", requestData.getKey());
		this.request.addParam("period", requestData.getPeriod());
		// The listener must be in the CmdParam before execute receives it.
		this.request.setListener(listener);
		
		CmdRequest req = new CmdRequest();
		req.execute(this.request);
	}
	
	public void requestMyAdInfoList(AdInfoListRequest requestData, ResponseListener listener) {
		LogUtils.logDebug("AdManager", "## getMyAdInfoList");
		
		ApiInfo info = new ApiInfo(ApiInfo.ApiType.AD_API);
		info.setAdApi(AdApiMethod.API_GET_MY_AD_INFO_LIST);
		this.request = new CmdParam(info);
		this.request.addParam("key", requestData.getKey());
		this.request.addParam("period", requestData.getPeriod());
		this.request.addParam("order", requestData.getOrder());
		// page and limit go in as ints, unlike time_stamp below, which is sent as a string.
		this.request.addParam("page", requestData.getPage());
		this.request.addParam("limit", requestData.getLimit());
		this.request.setListener(listener);
		
		CmdRequest req = new CmdRequest();
		req.execute(this.request);
	}
	
	public void requestRegisterVideoView(RegisterVideoViewRequest requestData, ResponseListener listener) {
		LogUtils.logDebug("AdManager", "## registerVideoView");
		
		ApiInfo info = new ApiInfo(ApiInfo.ApiType.AD_API);
		info.setAdApi(AdApiMethod.API_REGISTER_VIDEO_VIEW);
		this.request = new CmdParam(info);
		this.request.addParam("key", requestData.getKey());
		this.request.addParam("feed_idx", requestData.getFeedIdx());
		this.request.addParam("ad_file_idx", requestData.getAdFileIdx());
		// The long timestamp is turned into its decimal text first, so 1500 becomes "1500".
		this.request.addParam("time_stamp", String.valueOf(requestData.getTimeStamp()));
		this.request.setListener(listener);
		
		CmdRequest req = new CmdRequest();
		req.execute(this.request);
	}
}
