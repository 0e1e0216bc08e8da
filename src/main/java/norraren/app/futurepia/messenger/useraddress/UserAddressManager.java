/*
 * Builds and sends the address-book requests to the server. Each public method copies a request
 * object's fields into a CmdParam, tags it with a UserAddressApi value under the USERADDRESS_API
 * type, attaches the caller's listener and hands it to a new CmdRequest. The reply goes to that
 * listener instead of returning to the caller. The last CmdParam built is kept in one shared
 * field, so each later call replaces it, whichever of the three methods made it.
 */
package norraren.app.futurepia.messenger.useraddress;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.net.HttpRequest.ResponseListener;
import norraren.app.futurepia.messenger.model2.AccountKey;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.useraddress.api.UserAddressApi;
import norraren.app.futurepia.messenger.useraddress.request.RecommendFriendRequest;
import norraren.app.futurepia.messenger.useraddress.request.RegisterFriendRequest;
import norraren.app.futurepia.messenger.useraddress.request.UserAddressInitRequest;
import norraren.app.futurepia.messenger.util.LogUtils;

public class UserAddressManager {

    /**
     * Null until one of the three request methods runs, then overwritten on every call, so it only
     * ever holds the most recent request.
     */
    private CmdParam currentRequest = null;

    public UserAddressManager() {
    }

    /**
     * Serializes contacts as JSON array text with one object per AccountKey: its key goes under
     * tel_idx, its label under name and its compact key under tel. These are the same field names
     * that UserAddressParser reads back. A null or empty list gives "[]". If a JSONException is
     * thrown, it is logged and null is returned. For example, one entry with key "3", label "Kim"
     * and compact key "0101234" yields a one-element array whose object has tel_idx "3", name
     * "Kim" and tel "0101234".
     */
    private String makeJsonUserAddress( List<AccountKey> list ) {
        if( list == null || list.isEmpty() ) {
            LogUtils.logDebug("UserAddressManager", "makeJsonUserAddress list null or empty");
            return "[]";
        }

        JSONArray jsonArray = new JSONArray();

        try {
            for( AccountKey item : list ) {
                JSONObject addressItem = new JSONObject();
                addressItem.put("tel_idx", item.getKey());
                addressItem.put("name", item.getLabel());
                addressItem.put("tel", item.getCompactKey());

                jsonArray.put(addressItem);
            }

            return jsonArray.toString();
        }
        catch ( JSONException e ) {
            LogUtils.logDebug( "UserAddressManager", e.getMessage() );
        }

        return null;
    }


    /**
     * Returns the CmdParam from the latest call of userAddressInit, recommendFriend or
     * registerFriend, or null before the first such call.
     */
    public CmdParam getCurrentRequest() {
        return currentRequest;
    }

    // 유저주소록 초기화
    public void userAddressInit( UserAddressInitRequest reqUserAddressInit, ResponseListener listener ) {
        LogUtils.logDebug("UserAddressManager", "userAddressInit");
        if( reqUserAddressInit == null ) {
            LogUtils.logDebug( "UserAddressManager", "reqUserAddressInit is null" );
        }

        ApiInfo apiInfo = new ApiInfo( ApiInfo.ApiType.USERADDRESS_API );
        apiInfo.setUserAddressApi(UserAddressApi.API_USER_ADDRESS_INIT);

        currentRequest = new CmdParam(apiInfo);
        currentRequest.addParam( "key", reqUserAddressInit.getKey() );
        // The whole contact list travels as a single string parameter. If makeJsonUserAddress
        // returns null, that null is what gets added.
        currentRequest.addParam( "user_address", makeJsonUserAddress( reqUserAddressInit.getUserAddresses() ) );
        currentRequest.setListener(listener);

        CmdRequest cmdRequest = new CmdRequest();
        cmdRequest.execute(currentRequest);
    }

    // 유저주소록에서 추천친구 가져오기
    public void recommendFriend( RecommendFriendRequest reqRecommendFriend, ResponseListener responseListener ) {
        LogUtils.logDebug("UserAddressManager", "recommendFriend");
        if( reqRecommendFriend == null ) {
            LogUtils.logDebug( "UserAddressManager", "reqRecommendFriend is null" );
        }

        ApiInfo apiInfo = new ApiInfo( ApiInfo.ApiType.USERADDRESS_API );
        apiInfo.setUserAddressApi(UserAddressApi.API_RECOMMEND_FRIEND);

        currentRequest = new CmdParam( apiInfo );
        // Only the account key is sent. The recommended users come back through the listener.
        currentRequest.addParam( "key", reqRecommendFriend.getKey() );
        currentRequest.setListener( responseListener );

        CmdRequest cmdRequest = new CmdRequest();
        cmdRequest.execute( currentRequest );
    }

    // 유저주소록에서 추천친구 등록
    public void registerFriend( RegisterFriendRequest reqRegisterFriend, ResponseListener responseListener ) {
        LogUtils.logDebug("UserAddressManager", "registerFriend");
        if( reqRegisterFriend == null ) {
            LogUtils.logDebug( "UserAddressManager", "reqRegisterFriend is null" );
        }

        ApiInfo apiInfo = new ApiInfo( ApiInfo.ApiType.USERADDRESS_API );
        apiInfo.setUserAddressApi( UserAddressApi.API_REGISTER_FRIEND );

        currentRequest = new CmdParam( apiInfo );
        // friend_idx is the same field that a recommend-friend reply carries for each user.
        currentRequest.addParam( "key", reqRegisterFriend.getKey() );
        currentRequest.addParam("name", reqRegisterFriend.getName());
        currentRequest.addParam("friend_idx", reqRegisterFriend.getFriendIdx());
        currentRequest.setListener( responseListener );

        CmdRequest cmdRequest = new CmdRequest();
        cmdRequest.execute( currentRequest );
    }
}
