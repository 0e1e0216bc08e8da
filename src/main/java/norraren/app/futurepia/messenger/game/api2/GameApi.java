/*
 * Seven constants, one for each game API call; the enum has no fields or methods.
 */
package norraren.app.futurepia.messenger.game.api2;

public enum GameApi {

    API_APP_GAME_INFO,
    API_APP_GAME_KEY,
    API_APP_GAME_LIST,
    API_APP_GAME_RANK_LIST,
    API_APP_GAME_TURN_LIST,
    API_APP_MY_GAME_INFO,
    API_GET_GAME_LINK
}
