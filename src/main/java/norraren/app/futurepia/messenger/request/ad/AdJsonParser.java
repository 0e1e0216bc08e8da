/*
 * Turns ad API JSON responses into ParamMaps, and the ApiInfo given at construction decides which
 * private parser parse runs, through getAdApi. A null json, or an API with no case, yields null.
 * Results hold FileInfo objects, either single or in a list, whose setters receive the response
 * fields shown. A missing required field or list throws JSONException to the caller.
 */
package norraren.app.futurepia.messenger.request.ad;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.callback2.JsonMessageParser;
import norraren.app.futurepia.messenger.file.FileInfo;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.util.LogUtils;

public class AdJsonParser implements JsonMessageParser {
	private ApiInfo request;
	
	public AdJsonParser(ApiInfo request) {
		this.request = request;
	}
	
	private ParamMap parseGetMyAdInfo(JSONObject json) throws JSONException{
		LogUtils.logDebug("JsonParserAd", "parseGetMyAdInfo");
		
		ParamMap paramMap = new ParamMap();
		
		// do-while(false) lets either check break straight to the return, so an absent or
		// JSON-null ad_info gives an empty map without that key.
		do{
			if(!json.has("ad_info"))
				break;
			if(json.isNull("ad_info"))
				break;
				
			JSONObject info = json.getJSONObject("ad_info");
			FileInfo fileInfo = new FileInfo();
			// All four fields inside ad_info are required; getString throws JSONException if one
			// is missing.
			fileInfo.setFileName(info.getString("total_ad_count"));
			fileInfo.setMimeType(info.getString("total_snac"));
			fileInfo.setThumbnailUrl(info.getString("total_view_count"));
			fileInfo.setUrl(info.getString("total_my_ad_view_count"));
			
			paramMap.put("ad_info", fileInfo);
		}while(false);
		
		return paramMap;
	}
	
	private ParamMap parseGetMyAdInfoList(JSONObject json) throws JSONException{
		LogUtils.logDebug("JsonParserAd", "parseGetMyAdInfoList");
		
		ParamMap paramMap = new ParamMap();
		
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		// ad_info_list is required; an empty array yields an empty list under the key, not a
		// missing key.
		JSONArray infoArray = json.getJSONArray("ad_info_list");
		for(int i = 0; i < infoArray.length(); i++){
			JSONObject info = infoArray.getJSONObject(i);
			
			FileInfo fileInfo = new FileInfo();
			fileInfo.setExtraInfo(info.getString("reg_date"));
			// reg_timestamp is read as a long and feed_idx as an int; a value that cannot be read
			// as a number throws JSONException.
			fileInfo.setFileSize(info.getLong("reg_timestamp"));
			fileInfo.setDuration(info.getInt("feed_idx"));
			fileInfo.setTitle(info.getString("content_pure"));
			fileInfo.setChecksum(info.getString("view_count"));
			fileInfo.setMetadata(info.getString("content"));
			
			list.add(fileInfo);
		}
		
		paramMap.put("ad_info_list", list);
		
		return paramMap;
	}
	
	private ParamMap parseRegisterVideoView(JSONObject json) {
		LogUtils.logDebug("JsonParserAd", "parseRegisterVideoView");
		// No fields are read; callers get an empty map as the result.
		ParamMap paramMap = new ParamMap();
		return paramMap;
	}

	@Override
	public ParamMap parse(JSONObject json, CmdParam.ResultTiming timing) throws JSONException{
		LogUtils.logDebug("JsonParserAd", "parseJson");
		
		ParamMap paramMap = null;
		
		if(json == null){
			LogUtils.logDebug("JsonParserAd", "json data is null");
			return paramMap;
		}
		
		switch(request.getAdApi()){
		case API_GET_MY_AD_INFO:
			paramMap = parseGetMyAdInfo(json);
			break;
			
		case API_GET_MY_AD_INFO_LIST:
			paramMap = parseGetMyAdInfoList(json);
			break;
		case API_REGISTER_VIDEO_VIEW:
			paramMap = parseRegisterVideoView(json);
			break;
		default:
			break;
		}
		
		return paramMap;
	}
}
