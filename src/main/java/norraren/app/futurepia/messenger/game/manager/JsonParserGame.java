/*
 * Turns a game-server JSON reply into a ParamMap of model objects, choosing the parse routine from
 * the GameApi constant held in the ApiInfo given at construction. Each routine reads fixed keys,
 * copies the values onto MediaItem, FileStats, ChannelInfo, ItemBundle, Snapshot or PagedParams
 * setters, and puts the result under a key named after its JSON key. An absent section gives null,
 * except game_list, which gives an empty list. Any required field that is missing raises
 * JSONException out of parse, so no partly filled map is returned.
 */
package norraren.app.futurepia.messenger.game.manager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.model3.ChannelInfo;
import norraren.app.futurepia.messenger.model3.FileStats;
import norraren.app.futurepia.messenger.model3.ItemBundle;
import norraren.app.futurepia.messenger.model3.MediaItem;
import norraren.app.futurepia.messenger.model3.Snapshot;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.game.params.PagedParams;
import norraren.app.futurepia.messenger.callback2.JsonMessageParser;
import norraren.app.futurepia.messenger.util.LogUtils;

public class JsonParserGame implements JsonMessageParser {

    /**
     * Fixed at construction and read by parse to choose the routine; if it is null, parse throws
     * NullPointerException at its first getGameApi call on a non-null reply.
     */
    private ApiInfo request = null;

    public JsonParserGame(ApiInfo request) {
        this.request = request;
    }

    /**
     * Returns null only for a null json; an API constant without a case yields an empty map rather
     * than null.
     */
    @Override
    public ParamMap parse(JSONObject json, CmdParam.ResultTiming timing) throws JSONException {
        if (json == null) {
            LogUtils.logDebug("JsonParserGame", "json data is null");
            return null;
        }

        LogUtils.logDebug("JsonParserGame", "parseJson api : " + request.getGameApi());

        // One map is shared by every routine called for this reply, which lets the info cases add
        // the rank keys alongside game_info.
        ParamMap result = new ParamMap();
        switch (request.getGameApi()) {
            // For API_APP_GAME_INFO the map ends up with four keys from one reply: game_info,
            // rank_info, my_rank and rank_user_list.
            case API_APP_GAME_INFO:
            case API_APP_MY_GAME_INFO:
                parseAppGameInfo(json, result);
                // no break: the rank data is parsed as well
            case API_APP_GAME_RANK_LIST:
                parseAppGameRankList(json, result);
                break;
            case API_APP_GAME_KEY:
                parseAppGameKey(json, result);
                break;
            case API_APP_GAME_LIST:
                parseAppGameList(json, result);
                break;
            case API_APP_GAME_TURN_LIST:
                parseAppGameTurnList(json, result);
                break;
            case API_GET_GAME_LINK:
                parseGetGameLink(json, result);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Reads the game_info object; a missing key or an empty object leaves game_info null in the
     * map, while a present object must carry every field read below or getString/getInt throws
     * JSONException.
     */
    private void parseAppGameInfo(JSONObject json, ParamMap data) throws JSONException {
        LogUtils.logDebug("JsonParserGame", "parseAppGameInfo");

        MediaItem gameInfo = null;
        if (json.has("game_info")) {
            final JSONObject jsonGame = json.getJSONObject("game_info");
            // The length check is what turns an empty {} into a null entry instead of an exception
            // on the first required key.
            if (jsonGame != null && jsonGame.length() > 0) {
                gameInfo = new MediaItem();
                // Server fields land on MediaItem setters whose names do not match them, e.g. Seq
                // goes to setStatus and Title to setUrl; code that reads the map has to use this
                // same mapping.
                gameInfo.setStatus(jsonGame.getInt("Seq"));
                gameInfo.setAuthor(jsonGame.getString("Type"));
                gameInfo.setTitle(jsonGame.getString("Code"));
                gameInfo.setVisible(jsonGame.getBoolean("DelFlag"));
                gameInfo.setUrl(jsonGame.getString("Title"));
                gameInfo.setName(jsonGame.getString("Description"));
                gameInfo.setContent(jsonGame.getString("Title_En"));
                gameInfo.setThumbnail(jsonGame.getString("Description_En"));
                gameInfo.setCategory(jsonGame.getString("Icon"));
                gameInfo.setLocale(jsonGame.getString("GameUrl"));
                gameInfo.setDepth(jsonGame.getInt("Main"));
                gameInfo.setWidth(jsonGame.getInt("New"));
                gameInfo.setPriority(jsonGame.getInt("Popular"));
                gameInfo.setOrder(jsonGame.getInt("Recommend"));
                gameInfo.setHost(jsonGame.getString("ManagerID"));
                gameInfo.setSource(jsonGame.getString("IpAddress"));
                gameInfo.setCount(jsonGame.getInt("DetailSeq"));
                gameInfo.setPath(jsonGame.getString("PlayDetail"));
                gameInfo.setDate(jsonGame.getString("AppId"));
                gameInfo.setTag(jsonGame.getString("SecretKey"));
                gameInfo.setLink(jsonGame.getString("TitleImages"));
                gameInfo.setSize(jsonGame.getInt("playSnac"));
                // ImgList is optional, and an empty array leaves keywords unset, so ImgList [] and
                // no ImgList give the same result; for ["a.png","b.png"] keywords becomes a
                // two-element array in the same order.
                if (jsonGame.has("ImgList")) {
                    final JSONArray imgArray = jsonGame.getJSONArray("ImgList");
                    final int count = imgArray.length();
                    if (count > 0) {
                        final String[] keywords = new String[count];
                        for (int i=0; i<count; i++) {
                            keywords[i] = imgArray.getString(i);
                        }
                        gameInfo.setKeywords(keywords);
                    }
                }
                // These keys come after ImgList but are still required.
                gameInfo.setDescription(jsonGame.getString("DetailUrl"));
                gameInfo.setSummary(jsonGame.getString("StartUrl"));
                gameInfo.setHeight(jsonGame.getInt("PlayCnt"));
                gameInfo.setNote(jsonGame.getString("Lobby"));
            }
        }
        // put is called on every path, passing null when nothing was parsed.
        data.put("game_info", gameInfo);
    }

    /**
     * Reads the data object into a PagedParams with user id, OTP code and user index; absent or
     * empty data puts null under "data".
     */
    private void parseAppGameKey(JSONObject json, ParamMap data) throws JSONException {
        LogUtils.logDebug("JsonParserGame", "parseAppGameKey");

        PagedParams info = null;
        if (json.has("data")) {
            final JSONObject jsonKey = json.getJSONObject("data");
            if (jsonKey != null && jsonKey.length() > 0) {
                info = new PagedParams();
                info.setUserId(jsonKey.getString("user_id"));
                info.setOtpCode(jsonKey.getString("otpCode"));
                info.setUserIdx(jsonKey.getInt("user_idx"));
            }
        }
        data.put("data", info);
    }

    /**
     * Builds one ItemBundle per game_list entry with up to three parts: rank_info as FileStats via
     * setInfo, my_rank as ChannelInfo via setDetail, and game_info as MediaItem via setItem. A
     * missing game_list still puts an empty list, never null.
     */
    private void parseAppGameList(JSONObject json, ParamMap data) throws JSONException {
        LogUtils.logDebug("JsonParserGame", "parseAppGameList");

        // domain is read once and stamped on each my_rank as its creator; without it the creator
        // stays null.
        String url = null;
        if (json.has("domain")) {
            url = json.getString("domain");
        }

        ArrayList<ItemBundle> gameList = new ArrayList<>();
        if (json.has("game_list")) {
            JSONArray array = json.getJSONArray("game_list");
            if (array != null) {
                JSONObject jsonGame;
                ItemBundle bundle;
                // Each index adds a bundle even when its entry is empty, so list positions line up
                // with the server array; an entry {} becomes a bundle with no parts.
                for (int i=0; i<array.length(); i++) {
                    bundle = new ItemBundle();
                    jsonGame = array.getJSONObject(i);
                    if (jsonGame != null && jsonGame.length() > 0) {
                        if (jsonGame.has("rank_info")) {
                            final JSONObject jsonRankInfo = jsonGame.getJSONObject("rank_info");
                            // Same FileStats mapping as parseAppGameRankList: total_snac goes to
                            // setTimestamp and the two timestamps to setOffset and setSize, all
                            // read as longs.
                            if (jsonRankInfo != null && jsonRankInfo.length() > 0) {
                                FileStats rankInfo = new FileStats();
                                rankInfo.setPath(jsonRankInfo.getString("game_code"));
                                rankInfo.setCount(jsonRankInfo.getInt("turn"));
                                rankInfo.setTimestamp(jsonRankInfo.getLong("total_snac"));
                                rankInfo.setOwner(jsonRankInfo.getString("start_date"));
                                rankInfo.setOffset(jsonRankInfo.getLong("start_timestamp"));
                                rankInfo.setMimeType(jsonRankInfo.getString("end_date"));
                                rankInfo.setSize(jsonRankInfo.getLong("end_timestamp"));
                                bundle.setInfo(rankInfo);
                            }
                        }

                        if (jsonGame.has("my_rank")) {
                            final JSONObject jsonMyRank = jsonGame.getJSONObject("my_rank");
                            if (jsonMyRank != null && jsonMyRank.length() > 0) {
                                // Besides the fields parseAppGameRankList reads for my_rank, this
                                // copy also takes turn, start_timestamp and end_timestamp, so the
                                // two routines fill different fields of ChannelInfo.
                                ChannelInfo myRank = new ChannelInfo();
                                myRank.setTitle(jsonMyRank.getString("user_id"));
                                myRank.setTotal(jsonMyRank.getInt("rank"));
                                myRank.setStartTime(jsonMyRank.getLong("last_play_date"));
                                myRank.setEndTime(jsonMyRank.getLong("total_score"));
                                myRank.setImageUrl(jsonMyRank.getString("user_profile_img"));
                                myRank.setCreator(url);
                                // setEnabled(true) is applied to each my_rank entry;
                                // rank_user_list entries never get it.
                                myRank.setEnabled(true);
                                myRank.setRank(jsonMyRank.getInt("turn"));
                                myRank.setUpdateTime(jsonMyRank.getLong("start_timestamp"));
                                myRank.setCreateTime(jsonMyRank.getLong("end_timestamp"));
                                bundle.setDetail(myRank);
                            }
                        }

                        if (jsonGame.has("game_info")) {
                            final JSONObject jsonGameInfo = jsonGame.getJSONObject("game_info");
                            // There is no length check here, so an empty game_info object fails on
                            // its first required key with JSONException, which ends the whole
                            // parse.
                            if (jsonGameInfo != null) {
                                MediaItem gameInfo = new MediaItem();
                                gameInfo.setStatus(jsonGameInfo.getInt("Seq"));
                                gameInfo.setAuthor(jsonGameInfo.getString("Type"));
                                gameInfo.setTitle(jsonGameInfo.getString("Code"));
                                gameInfo.setVisible(jsonGameInfo.getBoolean("DelFlag"));
                                gameInfo.setUrl(jsonGameInfo.getString("Title"));
                                gameInfo.setName(jsonGameInfo.getString("Description"));
                                gameInfo.setContent(jsonGameInfo.getString("Title_En"));
                                gameInfo.setThumbnail(jsonGameInfo.getString("Description_En"));
                                gameInfo.setCategory(jsonGameInfo.getString("Icon"));
                                gameInfo.setLocale(jsonGameInfo.getString("GameUrl"));
                                gameInfo.setDepth(jsonGameInfo.getInt("Main"));
                                gameInfo.setWidth(jsonGameInfo.getInt("New"));
                                gameInfo.setPriority(jsonGameInfo.getInt("Popular"));
                                gameInfo.setOrder(jsonGameInfo.getInt("Recommend"));
                                gameInfo.setHost(jsonGameInfo.getString("ManagerID"));
                                gameInfo.setSource(jsonGameInfo.getString("IpAddress"));
                                gameInfo.setCount(jsonGameInfo.getInt("DetailSeq"));
                                gameInfo.setPath(jsonGameInfo.getString("PlayDetail"));
                                gameInfo.setDate(jsonGameInfo.getString("AppId"));
                                gameInfo.setTag(jsonGameInfo.getString("SecretKey"));
                                gameInfo.setLink(jsonGameInfo.getString("TitleImages"));
                                if (jsonGameInfo.has("ImgList")) {
                                    final JSONArray imgArray = jsonGameInfo.getJSONArray("ImgList");
                                    final int count = imgArray.length();
                                    if (count > 0) {
                                        final String[] keywords = new String[count];
                                        // i2 keeps the image index separate from the outer loop's
                                        // i.
                                        for (int i2=0; i2<count; i2++) {
                                            keywords[i2] = imgArray.getString(i2);
                                        }
                                        gameInfo.setKeywords(keywords);
                                    }
                                }
                                gameInfo.setDescription(jsonGameInfo.getString("DetailUrl"));
                                gameInfo.setSummary(jsonGameInfo.getString("StartUrl"));
                                gameInfo.setHeight(jsonGameInfo.getInt("PlayCnt"));
                                gameInfo.setNote(jsonGameInfo.getString("Lobby"));
                                // playSnac is required here too; an entry without it throws
                                // JSONException after its other fields have been read.
                                gameInfo.setSize(jsonGameInfo.getInt("playSnac"));
                                bundle.setItem(gameInfo);
                            }
                        }
                    }
                    gameList.add(bundle);
                }
            }
        }
        data.put("game_list", gameList);
    }

    /**
     * Fills three keys from one reply: rank_info as FileStats, my_rank as ChannelInfo and
     * rank_user_list as a list of ChannelInfo. Each is null when its JSON key is absent, and
     * rank_info and my_rank are also null when their object is empty.
     */
    private void parseAppGameRankList(JSONObject json, ParamMap data) throws JSONException {
        LogUtils.logDebug("JsonParserGame", "parseAppGameRankList");

        // Copied into every ChannelInfo built below via setCreator; null when the reply has no
        // domain.
        String url = null;
        if (json.has("domain")) {
            url = json.getString("domain");
        }

        FileStats rankInfo = null;
        if (json.has("rank_info")) {
            final JSONObject jsonRankInfo = json.getJSONObject("rank_info");
            if (jsonRankInfo != null && jsonRankInfo.length() > 0) {
                rankInfo = new FileStats();
                rankInfo.setPath(jsonRankInfo.getString("game_code"));
                rankInfo.setCount(jsonRankInfo.getInt("turn"));
                rankInfo.setTimestamp(jsonRankInfo.getLong("total_snac"));
                rankInfo.setOwner(jsonRankInfo.getString("start_date"));
                rankInfo.setOffset(jsonRankInfo.getLong("start_timestamp"));
                rankInfo.setMimeType(jsonRankInfo.getString("end_date"));
                rankInfo.setSize(jsonRankInfo.getLong("end_timestamp"));
            }
        }
        data.put("rank_info", rankInfo);

        ChannelInfo myRank = null;
        if (json.has("my_rank")) {
            final JSONObject jsonMyRank = json.getJSONObject("my_rank");
            if (jsonMyRank != null && jsonMyRank.length() > 0) {
                myRank = new ChannelInfo();
                myRank.setTitle(jsonMyRank.getString("user_id"));
                myRank.setTotal(jsonMyRank.getInt("rank"));
                // last_play_date and total_score are read with getLong, so a fractional score such
                // as 12.5 is truncated to 12.
                myRank.setStartTime(jsonMyRank.getLong("last_play_date"));
                myRank.setEndTime(jsonMyRank.getLong("total_score"));
                myRank.setImageUrl(jsonMyRank.getString("user_profile_img"));
                myRank.setCreator(url);
                myRank.setEnabled(true);
            }
        }
        data.put("my_rank", myRank);

        // Unlike rank_info, an empty rank_user_list array gives an empty list rather than null, so
        // null here means the key was missing.
        ArrayList<ChannelInfo> rankList = null;
        if (json.has("rank_user_list")) {
            JSONArray rankArray = json.getJSONArray("rank_user_list");
            rankList = new ArrayList<>();
            JSONObject jsonUser;
            ChannelInfo user;
            // Entries have no emptiness check, and each must carry all seven keys read below or
            // the parse fails with JSONException; these entries also take user_idx into setLevel
            // and user_nickname into setSummary, which my_rank does not read.
            for (int i=0; i<rankArray.length(); i++) {
                jsonUser = rankArray.getJSONObject(i);
                user = new ChannelInfo();
                user.setTitle(jsonUser.getString("user_id"));
                user.setLevel(jsonUser.getInt("user_idx"));
                user.setSummary(jsonUser.getString("user_nickname"));
                user.setTotal(jsonUser.getInt("rank"));
                user.setStartTime(jsonUser.getLong("last_play_date"));
                user.setEndTime(jsonUser.getLong("total_score"));
                user.setImageUrl(jsonUser.getString("user_profile_img"));
                user.setCreator(url);
                rankList.add(user);
            }
        }
        data.put("rank_user_list", rankList);
    }

    /**
     * Converts turn_list into Snapshot objects in server order; a missing turn_list gives null and
     * an empty array gives an empty list.
     */
    private void parseAppGameTurnList(JSONObject json, ParamMap data) throws JSONException {
        LogUtils.logDebug("JsonParserGame", "parseAppGameTurnList");

        ArrayList<Snapshot> list = null;
        if (json.has("turn_list")) {
            JSONArray array = json.getJSONArray("turn_list");
            list = new ArrayList<>();
            if (array != null) {
                JSONObject jsonTurn;
                Snapshot turn;
                for (int i=0; i<array.length(); i++) {
                    jsonTurn = array.getJSONObject(i);
                    turn = new Snapshot();
                    // end_timestamp goes to setTimestamp and start_timestamp to setDuration, so
                    // for start 1000 and end 4600 the Snapshot holds 4600 as timestamp and 1000 as
                    // duration, not 3600.
                    turn.setTimestamp(jsonTurn.getLong("end_timestamp"));
                    turn.setDuration(jsonTurn.getLong("start_timestamp"));
                    turn.setCode(jsonTurn.getInt("turn"));
                    turn.setMessage(jsonTurn.getString("game_code"));
                    list.add(turn);
                }
            }
        }
        data.put("turn_list", list);
    }

    /**
     * Puts the game_url string, or null when the key is absent, under game_url; no other field of
     * the reply is read.
     */
    private void parseGetGameLink(JSONObject json, ParamMap data) throws JSONException {
        LogUtils.logDebug("JsonParserGame", "parseGetGameLink");

        String url = null;
        if (json.has("game_url")) {
            url = json.getString("game_url");
        }
        data.put("game_url", url);
    }
}
