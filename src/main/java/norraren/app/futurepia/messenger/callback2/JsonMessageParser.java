package norraren.app.futurepia.messenger.callback2;

import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;

/**
 * Json message parser interface.
 */
public interface JsonMessageParser
{
	/**
	 * Parse.
	 */
	ParamMap parse(JSONObject json, CmdParam.ResultTiming resultTiming) throws JSONException;
}
