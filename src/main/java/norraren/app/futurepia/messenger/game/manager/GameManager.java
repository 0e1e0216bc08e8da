/*
 * Builds and sends game-server requests: each request method creates an ApiInfo of type GAME_API,
 * tags it with one GameApi constant, wraps it in a CmdParam, adds string or numeric parameters
 * from the given params object, attaches the caller's listener and hands the CmdParam to a new
 * CmdRequest. Results come back only through that listener, never as a return value. Every call
 * replaces the shared request field, so getRequest reflects the most recently started call, not
 * any earlier one still pending.
 */
package norraren.app.futurepia.messenger.game.manager;

import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.game.api2.GameApi;
import norraren.app.futurepia.messenger.game.params.EventReplyParams;
import norraren.app.futurepia.messenger.game.params.KeyLogParams;
import norraren.app.futurepia.messenger.game.params.KeyParams;
import norraren.app.futurepia.messenger.game.params.KeyPasswordParams;
import norraren.app.futurepia.messenger.game.params.KeyReplyReportParams;
import norraren.app.futurepia.messenger.game.params.KeyShortcutParams;
import norraren.app.futurepia.messenger.util.LogUtils;

public class GameManager {

    /**
     * Overwritten by each request method before sending; null until the first call, and with
     * overlapping calls it holds only the latest.
     */
    private CmdParam request = null;

    /**
     * Sends the game-info request with key and game_code and returns nothing; the reply reaches
     * the caller through the attached listener.
     */
    public void requestAppGameInfo(KeyPasswordParams param, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("GameManager", "## appGameInfo");

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.GAME_API);
        apiInfo.setGameApi(GameApi.API_APP_GAME_INFO);

        request = new CmdParam(apiInfo);

        request.addParam("key", param.getKey());
        request.addParam("game_code", param.getGameCode());

        request.setListener(listener);

        new CmdRequest().execute(request);
    }

    /**
     * Unlike the info request, this one also sends the password from the params object.
     */
    public void requestAppGameKey(KeyShortcutParams param, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("GameManager", "## appGameKey");

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.GAME_API);
        apiInfo.setGameApi(GameApi.API_APP_GAME_KEY);

        request = new CmdParam(apiInfo);

        request.addParam("key", param.getKey());
        request.addParam("password", param.getPassword());
        request.addParam("game_code", param.getGameCode());

        request.setListener(listener);

        new CmdRequest().execute(request);
    }

    /**
     * Sends only the key parameter, with no game_code.
     */
    public void requestAppGameList(KeyParams param, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("GameManager", "## appGameRankList");

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.GAME_API);
        apiInfo.setGameApi(GameApi.API_APP_GAME_LIST);

        request = new CmdParam(apiInfo);

        request.addParam("key", param.getKey());

        request.setListener(listener);

        new CmdRequest().execute(request);
    }

    /**
     * turn goes through addNumberParam rather than addParam, so it is added as a number alongside
     * the string key and game_code.
     */
    public void requestAppGameRankInfo(EventReplyParams param, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("GameManager", "## appGameRankList");

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.GAME_API);
        apiInfo.setGameApi(GameApi.API_APP_GAME_RANK_LIST);

        request = new CmdParam(apiInfo);

        request.addParam("key", param.getKey());
        request.addParam("game_code", param.getGameCode());
        request.addNumberParam("turn", param.getTurn());

        request.setListener(listener);

        new CmdRequest().execute(request);
    }

    /**
     * Sends key and game_code, the same pair as the info requests, under the turn-list API
     * constant.
     */
    public void requestAppGameTurnList(KeyReplyReportParams param, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("GameManager", "## appGameTurnList");

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.GAME_API);
        apiInfo.setGameApi(GameApi.API_APP_GAME_TURN_LIST);

        request = new CmdParam(apiInfo);

        request.addParam("key", param.getKey());
        request.addParam("game_code", param.getGameCode());

        request.setListener(listener);

        new CmdRequest().execute(request);
    }

    /**
     * Same parameters as requestAppGameInfo; only the GameApi constant differs, and JsonParserGame
     * handles both constants in the same branch.
     */
    public void requestAppMyGameInfo(KeyPasswordParams param, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("GameManager", "## appMyGameInfo");

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.GAME_API);
        apiInfo.setGameApi(GameApi.API_APP_MY_GAME_INFO);

        request = new CmdParam(apiInfo);

        request.addParam("key", param.getKey());
        request.addParam("game_code", param.getGameCode());

        request.setListener(listener);

        new CmdRequest().execute(request);
    }

    /**
     * Returns the CmdParam of the latest call, or null if no request method has run yet.
     */
    public CmdParam getRequest() {
        return request;
    }

    /**
     * The "key" parameter carries the user id from the params object, and the OTP code is sent as
     * otpCode.
     */
    public void requestGameLink(KeyLogParams param, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug("GameManager", "getGameLink");

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.GAME_API);
        apiInfo.setGameApi(GameApi.API_GET_GAME_LINK);

        request = new CmdParam(apiInfo);

        request.addParam("key", param.getUserId());
        request.addParam("game_code", param.getGameCode());
        request.addParam("otpCode", param.getOtpCode());

        request.setListener(listener);

        new CmdRequest().execute(request);
    }

}
