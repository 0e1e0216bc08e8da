package norraren.app.futurepia.messenger.useraddress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.callback2.JsonMessageParser;
import norraren.app.futurepia.messenger.model2.AccountKey;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Turns a server JSON reply into a ParamMap, picking the parse routine from the UserAddressApi
 * stored in the ApiInfo given at construction. One parser instance therefore serves one request
 * type. An init reply becomes a list of AccountKey under user_address. A recommend reply becomes a
 * list of UserInfo under recommend_friend. A register-friend reply gives an empty map. A missing
 * or mistyped field makes JSONException propagate out of parse.
 */
public class UserAddressParser implements JsonMessageParser {
    private ApiInfo request;

    public UserAddressParser(ApiInfo req) {
        this.request = req;
    }

    /**
     * Reads the recommend_friend array. For each item, domain is taken from the top-level reply
     * rather than from the item, so every UserInfo gets the same domain. For a reply with domain
     * "d" and two entries, the list holds two UserInfo, both with domain "d" and both marked as
     * recommended. getString throws JSONException when an item lacks one of the five fields.
     */
    private ParamMap parseRecommendFriend(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserUserAddress", "parseRecommendFriend");
        ParamMap map = new ParamMap();

        List<UserInfo> userList = new ArrayList<>();
        JSONArray recommendFriendArray = json.getJSONArray("recommend_friend");
        for( int i=0; i<recommendFriendArray.length(); i++)
        {
            JSONObject item = recommendFriendArray.getJSONObject(i);

            UserInfo userInfo = new UserInfo();
            userInfo.setDomain( (String)json.get("domain") );
            userInfo.setFriendExist(item.getString("friend_exist"));
            userInfo.setUserProfileImg(item.getString("user_profile_img"));
            userInfo.setName(item.getString("name"));
            userInfo.setUserIdx(item.getString("user_idx"));
            userInfo.setFriendIdx(item.getString("friend_idx"));
            userInfo.setRecommend(true);

            userList.add(userInfo);
        }
        map.put("recommend_friend", userList);

        return map;
    }

    /**
     * The reply body is not read, and an empty map is returned.
     */
    private ParamMap parseRegisterFriend(JSONObject json) {
        LogUtils.logDebug("JsonParserUserAddress", "parseRegisterFriend");
        ParamMap map = new ParamMap();
        return map;
    }

    private ParamMap parseUserAddressInfo(JSONObject json) {
        LogUtils.logDebug("JsonParserUserAddress", "parseUserAddressInfo");
        ParamMap map = new ParamMap();

        return map;
    }

    /**
     * Reverses makeJsonUserAddress: each item's tel_idx, name and tel go back into key, label and
     * compact key. The list keeps the array order and is stored under user_address.
     */
    private ParamMap parseUserAddressInit(JSONObject json) throws JSONException {
        LogUtils.logDebug("JsonParserUserAddress", "parseUserAddressInit");
        ParamMap map = new ParamMap();

        JSONArray userAddressArray = json.getJSONArray("user_address");

        List<AccountKey> userAddressList = new ArrayList<>();
        for (int i=0; i<userAddressArray.length(); i++) {
            JSONObject item = userAddressArray.getJSONObject(i);

            AccountKey addressItem = new AccountKey();
            addressItem.setKey( item.getString("tel_idx"));
            addressItem.setLabel( item.getString("name"));
            addressItem.setCompactKey( item.getString("tel"));
            userAddressList.add(addressItem);
        }
        map.put("user_address", userAddressList);

        return map;
    }

    private ParamMap parseUserAddressUpdate(JSONObject json) {
        LogUtils.logDebug("JsonParserUserAddress", "parseUserAddressUpdate");
        ParamMap map = new ParamMap();
        return map;
    }

    @Override
    public ParamMap parse(JSONObject json, CmdParam.ResultTiming timing) throws JSONException {
        LogUtils.logDebug("JsonParserUserAddress", "parseJson");

        ParamMap map = null;
        if( json == null ) {
            LogUtils.logDebug( "JsonParserUserAddress", "json data is null" );
            return null;
        }

        switch( request.getUserAddressApi()) {
            case API_USER_ADDRESS_INIT:
                map = parseUserAddressInit(json);
                break;
            case API_USER_ADDRESS_UPDATE:
                parseUserAddressUpdate(json);
                break;
            case API_USER_ADDRESS_INFO:
                parseUserAddressInfo(json);
                break;
            case API_REGISTER_FRIEND:
                map = parseRegisterFriend(json);
                break;
            case API_RECOMMEND_FRIEND:
                map = parseRecommendFriend(json);
                break;
            default:
                break;
        }

        return map;
    }
}
