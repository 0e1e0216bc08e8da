/*
 * Shows a game's ranking list in one of three modes, chosen by the fragment arguments, and runs
 * the chains of network requests that fill it. onResume sends one request per mode. Detail mode
 * loads game info and then the turn list. MY_BETTING loads the user's own game info, moves the own
 * entry to the top and keeps the first three rows. MY_BETTING_MORE loads the turn list and then
 * the rank list for gameTurn. Each request builds a new GameManager and passes that same manager
 * to its handler, which reads the parsed result back from it. The play button runs a confirm
 * dialog, then a key request, then a link request, and opens the returned URL in a browser.
 */
package norraren.app.futurepia.messenger.lego2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.lego.LegoAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.game.manager.GameManager;
import norraren.app.futurepia.messenger.game.params.EventReplyParams;
import norraren.app.futurepia.messenger.game.params.KeyLogParams;
import norraren.app.futurepia.messenger.game.params.KeyPasswordParams;
import norraren.app.futurepia.messenger.game.params.KeyReplyReportParams;
import norraren.app.futurepia.messenger.game.params.KeyShortcutParams;
import norraren.app.futurepia.messenger.game.params.PagedParams;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.link.LinkNavigator;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.model3.ChannelInfo;
import norraren.app.futurepia.messenger.model3.FileStats;
import norraren.app.futurepia.messenger.model3.MediaItem;
import norraren.app.futurepia.messenger.model3.Snapshot;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * The adapter calls back through ActionListener for row clicks, duration picks and the play
 * button. Refreshable's refresh2 reloads the game info.
 */
public class LegoFragment extends Fragment implements LegoAdapter.ActionListener, Refreshable {
    private static final String TAG = "LegoFragment";
    /**
     * These Bundle keys are written by the two factory methods and read in onCreate. FRAGMENT_TYPE
     * stores the enum ordinal, not its name.
     */
    private static final String FRAGMENT_TYPE = "fragment_type";
    private static final String GAME_CODE = "game_code";
    private static final String TURN = "turn";
    /**
     * Created in onCreate and set to null in onDestroy, so every use is null-checked. Handlers
     * dismiss it on a response or on failure.
     */
    private LoadingDialog progressDialog;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View noDataImage;
    private View noDataText;
    /**
     * Shown only in LEGO_DETAIL mode when the list is empty. The recycler stays visible beside it
     * in that mode.
     */
    private View noRank;
    private EndlessScrollListener scrollListener;
    /**
     * Chooses the request sent in onResume, the empty-state view, whether the own entry is moved
     * or left in place, and whether the list is cut to three rows.
     */
    private LegoType fragmentType;
    private LegoAdapter adapter;
    private String gameCode;
    /**
     * Defaults to 0 when the TURN argument is absent. setGameTurn replaces it and triggers a new
     * rank request.
     */
    private int gameTurn;
    private boolean isTurnLoaded;
    /**
     * Both listeners are optional and null-checked before use. They are set from outside through
     * the setters below.
     */
    private TurnListCallback turnListener;
    private GameInfoCallback rankListener;

    /**
     * Serves both requestAppGameInfo and requestMyGameInfo. It must be given the same GameManager
     * that sent the request, because the parsed result is read back from that manager.
     */
    private ResponseListener createGameInfoHandler(final GameManager gameManager) {

        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo(TAG, "## getAppGameInfoHandler");
                List<ChannelInfo> rankInfoList;
                ChannelInfo myRankInfo;

                try {
                    CmdParam param = gameManager.getRequest();
                    // When handleResponse reports failure, only the dialog is dismissed and the
                    // list keeps its previous contents.
                    if (param.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        ParamMap paramMap = param.getResult();

                        // A value of another type under any of these keys throws a
                        // ClassCastException, which the catch below turns into a logged connect
                        // error.
                        MediaItem gameDetail = (MediaItem) paramMap.get("game_info");
                        FileStats myBetting = (FileStats) paramMap.get("rank_info");
                        myRankInfo = (ChannelInfo) paramMap.get("my_rank");
                        rankInfoList = AppUtils.castList(paramMap.get("rank_user_list"), ChannelInfo.class);

                        // Only detail mode passes the game info to the listener.
                        if (fragmentType == LegoType.LEGO_DETAIL && rankListener != null) {
                            rankListener.onGameInfoLoaded(gameDetail);
                        }

                        // In MY_BETTING the own entry is removed from wherever it sits and put at
                        // index 0. Other modes leave a found own entry in place and only prepend
                        // it when it is missing and has a nonzero rank.
                        if (fragmentType == LegoType.MY_BETTING) {
                            moveMyRankToTop(myRankInfo, rankInfoList, true);
                        } else {
                            moveMyRankToTop(myRankInfo, rankInfoList, false);
                        }

                        if (fragmentType == LegoType.MY_BETTING) {
                            // The cut happens after the move, so the own entry stays in the three
                            // kept rows. Example: five rows with the own entry at index 3 become
                            // own, row0, row1, row2, row4, and the first three kept are own, row0,
                            // row1.
                            List<ChannelInfo> shortList = shortenList(rankInfoList, 3);
                            // shortenList returns null for an empty list, and then the untrimmed
                            // list is kept. clear() does not touch shortList, because shortenList
                            // copies the elements into its own ArrayList.
                            if (shortList != null) {
                                rankInfoList.clear();
                                rankInfoList = shortList;
                            }
                        }

                        // The adapter is null after onDestroy, so a response arriving late skips
                        // the list update.
                        if (adapter != null) {
                            adapter.setDetail(gameDetail);
                            adapter.setMyBetting(myBetting);
                            adapter.updateItems(rankInfoList, LegoAdapter.UpdateMode.UPDATE);
                        }
                        updateListVisibility();

                        // The turn list is chained only here, after the info has bound the detail
                        // header, so its duration options can be filled in.
                        if (fragmentType == LegoType.LEGO_DETAIL) {
                            requestAppGameTurnList();
                        }
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    // Also catches the NullPointerException that moveMyRankToTop throws for a null
                    // own id, so one bad entry leaves the list unchanged instead of crashing.
                    LogUtils.logConnectError(getActivity(), TAG, e, "getAppGameInfoHandler");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        };
    }

    /**
     * Second step of the play flow, reached from the confirm dialog's right button.
     */
    private ResponseListener createGameKeyHandler(final GameManager gameManager) {

        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo(TAG, "## getAppGameKeyHandler");
                PagedParams key;

                try {
                    CmdParam param = gameManager.getRequest();
                    if (param.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        key = (PagedParams) param.getResult().get("data");
                        // A key that fails validation only logs, so the user gets no feedback and
                        // no link request is sent.
                        if (isValidGameKey(key)) {
                            KeyLogParams keyLogParams = new KeyLogParams();
                            UserManager um = new UserManager();
                            // The user id comes from UserManager and the game code from this
                            // fragment. The key's own game code is used only in validation.
                            keyLogParams.setUserId(um.getKey(getContext()));
                            keyLogParams.setGameCode(gameCode);
                            keyLogParams.setGameKey(key.getGameKey());
                            requestGameLink(keyLogParams);
                        } else {
                            LogUtils.logInfo(TAG, "## invalid AppGameKey");
                        }
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), TAG, e, "getAppGameKeyHandler");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        };
    }

    /**
     * Used after the turn list in MY_BETTING_MORE and whenever a new turn is chosen. It dismisses
     * the dialog before parsing, whatever the outcome.
     */
    private ResponseListener createRankListHandler(final GameManager gameManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo(TAG, "## getAppGameRankListHandler");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ArrayList<ChannelInfo> rankList;
                try {
                    CmdParam param = gameManager.getRequest();
                    if (param.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap paramMap = param.getResult();

                        FileStats myBetting = (FileStats) paramMap.get("rank_info");
                        if (adapter != null) {
                            adapter.setMyBetting(myBetting);
                        }
                        rankList = AppUtils.castList(paramMap.get("rank_user_list"), ChannelInfo.class);
                        ChannelInfo myUserInfo = (ChannelInfo) paramMap.get("my_rank");
                        // Passing false means a found own entry is only flagged in place. It is
                        // prepended only when absent and its rank is nonzero.
                        moveMyRankToTop(myUserInfo, rankList, false);

                        if (adapter != null) {
                            adapter.updateItems(rankList, LegoAdapter.UpdateMode.UPDATE);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), TAG, e, "getAppGameRankListHandler");
                }
                // Runs after success, failure or an exception alike, so the empty-state views
                // always match whatever the adapter holds now.
                updateListVisibility();
            }
        };
    }

    /**
     * Fills the duration selector in the detail header and, in MY_BETTING_MORE, passes the turns
     * on and loads the rank list.
     */
    private ResponseListener createTurnListHandler(final GameManager gameManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                List<Snapshot> turnList;
                try {
                    CmdParam param = gameManager.getRequest();
                    if (param.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap paramMap = param.getResult();
                        turnList = AppUtils.castList(paramMap.get("turn_list"), Snapshot.class);
                        if (recyclerView != null) {
                            // findViewHolderForAdapterPosition returns null when position 0 is not
                            // laid out, for example when it has scrolled off. The options are then
                            // not set, and the instanceof check also skips rows that are not the
                            // detail header.
                            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0);
                            if (viewHolder instanceof LegoAdapter.DetailViewHolder) {
                                ((LegoAdapter.DetailViewHolder) viewHolder).setDurationOptions(turnList, gameTurn);
                            }
                        }

                        // Detail mode already got its ranks from the game info response, so only
                        // MY_BETTING_MORE chains the rank request here.
                        if (fragmentType == LegoType.MY_BETTING_MORE) {
                            if (turnListener != null) {
                                turnListener.onTurnListLoaded(turnList);
                            }
                            requestAppGameRankList();
                        }

                        // Set only after a successful parse. An exception or a failed response
                        // leaves it unchanged.
                        isTurnLoaded = true;
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), TAG, e, "getAppGameTurnListHandler");
                }

            }
        };
    }

    /**
     * Accepts a key only when it is non-null, has a non-empty game code and key string, and has a
     * nonzero timestamp. Example: a key with timestamp 0 is rejected even if both strings are
     * filled.
     */
    private boolean isValidGameKey(PagedParams key) {
        LogUtils.logInfo(TAG, "## isValidGameKey");

        if (key == null) return false;

        // This local shadows the gameCode field. It is checked only for emptiness, never compared
        // with the field.
        String gameCode = key.getGameCode();
        String keyStr = key.getGameKey();

        if (gameCode == null || gameCode.isEmpty()) return false;

        long timestamp = key.getTimestamp();
        if (timestamp == 0) return false;

        if (keyStr == null || keyStr.isEmpty()) return false;

        return true;
    }

    /**
     * A null or empty URL is ignored. startActivity throws ActivityNotFoundException when no app
     * handles ACTION_VIEW for the URI, and the caller's catch logs it.
     */
    private void launchBrowserForGame(String gameUrl) {
        LogUtils.logInfo(TAG, "## launchBroswerForGame");

        if (gameUrl == null || gameUrl.isEmpty()) return;

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(gameUrl));
        startActivity(i);
    }

    /**
     * Returns a new list holding the first min(maxSize, size) elements, or null for a null or
     * empty list or a maxSize of 0 or less. Example: two rows with maxSize 3 give both rows. Five
     * rows give the first three.
     */
    private List<ChannelInfo> shortenList(List<ChannelInfo> rankUserInfoList, int maxSize) {

        if (rankUserInfoList == null || rankUserInfoList.isEmpty()) {
            LogUtils.logInfo(TAG, "## shortenList rankUserInfoList invalid");
            return null;
        }

        if (maxSize <= 0) {
            LogUtils.logInfo(TAG, "## shortenList maxSize invalid");
            return null;
        }

        List<ChannelInfo> shortenList = new ArrayList<>();
        int listSize = rankUserInfoList.size();
        if (maxSize > listSize) {
            LogUtils.logInfo(TAG, "## shortenList maxSize is larger than listSize");
            maxSize = listSize;
        }

        for (int idx = 0; idx < maxSize; idx++) {
            shortenList.add(rankUserInfoList.get(idx));
        }

        return shortenList;
    }

    // Marks the user's own entry in the list and puts the own rank at the head of the list
    private void moveMyRankToTop(ChannelInfo myRankInfo, List<ChannelInfo> rankUserInfoList, boolean removeDuplicate) {
        // Only the first entry whose user id equals the user's own id is looked at.
        // myRankInfo.getTitle() must not be null; a null id throws here, and the response
        // handler's catch block absorbs it.
        if (myRankInfo == null || rankUserInfoList == null || rankUserInfoList.isEmpty()) {
            // With a null own entry or an empty list nothing is flagged or prepended, even when
            // the own rank is nonzero.
            LogUtils.logInfo(TAG, "## moveMyRankToTop invalid args");
            return;
        }

        // Stays at -1 when no entry matches the own id.
        int dupIdx = -1;
        for (int idx = 0; idx < rankUserInfoList.size(); idx++) {
            ChannelInfo pair = rankUserInfoList.get(idx);
            if (myRankInfo.getTitle().equals(pair.getTitle())) {
                dupIdx = idx;
                // The flag marks the row as the user's own. onRowClick reads it to open the user's
                // own profile instead of the row's.
                pair.setEnabled(true);
                break;
            }
        }

        // Four cases: not found with rank 0 changes nothing; not found with a nonzero rank
        // prepends; found with removeDuplicate removes the row and prepends; found without it
        // leaves the flagged row in place. Example: [A, B, me] with removeDuplicate gives [me, A,
        // B].
        if (dupIdx == -1) {
            if (myRankInfo.getRank() == 0) {
                return;
            }
        } else {
            if (removeDuplicate) {
                rankUserInfoList.remove(dupIdx);
            } else {
                return;
            }
        }
        // Inserting at index 0 shifts every other row down one position.
        rankUserInfoList.add(0, myRankInfo);
    }

    /**
     * The constant's ordinal is what the arguments store, so reordering the constants changes the
     * meaning of fragments created earlier.
     */
    public enum LegoType {
        LEGO_DETAIL, MY_BETTING, MY_BETTING_MORE;

        /**
         * Any ordinal with no matching constant, such as 7 or -1, falls back to LEGO_DETAIL
         * instead of throwing.
         */
        public static LegoType fromOrdinal(int ordinal) {
            for (LegoType t : values()) {
                if (t.ordinal() == ordinal) {
                    return t;
                }
            }
            return LEGO_DETAIL;
        }
    }

    /**
     * No TURN is stored, so onCreate reads gameTurn as 0 until setGameTurn or a duration pick sets
     * it.
     */
    public static LegoFragment newInstance(LegoType fragmentType, String gameCode) {
        LegoFragment fragment = new LegoFragment();
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_TYPE, fragmentType.ordinal());
        args.putString(GAME_CODE, gameCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores a starting turn, which MY_BETTING_MORE sends with its first rank request after the
     * turn list arrives.
     */
    public static LegoFragment newInstanceWithTurn(LegoType fragmentType, String gameCode, int turn) {
        LegoFragment fragment = new LegoFragment();
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_TYPE, fragmentType.ordinal());
        args.putString(GAME_CODE, gameCode);
        args.putInt(TURN, turn);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides every empty-state view and shows the recycler, then applies the rule for the current
     * mode. It uses the views without null checks, so it must run after onCreateView. Example:
     * MY_BETTING with 0 items shows the text and hides the recycler.
     */
    private void updateListVisibility() {

        LogUtils.logInfo(TAG, "## setListVisibility");

        if (adapter == null) {
            LogUtils.logInfo(TAG, "## setListVisibility legoAdapter null");
            return;
        }

        // A null item list counts as empty.
        int switchItemCount = 0;
        List<ChannelInfo> adapterItems = adapter.getItems();
        if (adapterItems != null) {
            switchItemCount = adapterItems.size();
            LogUtils.logInfo(TAG, "## setListVisibility legoAdapter count : " + switchItemCount);
        }

        noDataImage.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        noRank.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        switch (fragmentType) {
            case LEGO_DETAIL:
                if (switchItemCount <= 0) {
                    noRank.setVisibility(View.VISIBLE);
                }
                break;
            case MY_BETTING:
                if (switchItemCount <= 0) {
                    noDataText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                break;
            case MY_BETTING_MORE:
                if (switchItemCount <= 0) {
                    noDataImage.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Needs layoutManager from initRecyclerView, so it must run after it. Its callbacks only log
     * and load no pages.
     */
    private void setupScrollListener() {
        scrollListener = new EndlessScrollListener(layoutManager, 0, true) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.logDebug(TAG, "## onLoadMore()");
            }

            @Override
            public void onNotLoading(int startingPageIndex, int totalItemCount, RecyclerView view) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

    }

    /**
     * The adapter is built with fragmentType, so onCreate must have set it first. A null item
     * animator drops change animations when the whole list is replaced.
     */
    private void initRecyclerView(View rootView) {
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_lego);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(null);
        adapter = new LegoAdapter(fragmentType);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A new GameManager is created for each request and handed to its handler, so concurrent
     * requests never share a result.
     */
    private void requestAppGameInfo() {
        LogUtils.logInfo(TAG, "## appGameInfo gameCode : " + gameCode);
        KeyPasswordParams keyPasswordParams = new KeyPasswordParams();
        UserManager um = new UserManager();
        keyPasswordParams.setUserId(um.getKey(getContext()));
        keyPasswordParams.setGameCode(gameCode);
        GameManager gameManager = new GameManager();
        gameManager.requestAppGameInfo(keyPasswordParams, createGameInfoHandler(gameManager));
    }

    /**
     * Uses the same handler as requestAppGameInfo, but a different endpoint for the user's own
     * game.
     */
    private void requestMyGameInfo() {
        LogUtils.logInfo(TAG, "## appMyGameInfo");
        KeyPasswordParams keyPasswordParams = new KeyPasswordParams();
        UserManager um = new UserManager();
        keyPasswordParams.setUserId(um.getKey(getContext()));
        keyPasswordParams.setGameCode(gameCode);
        GameManager gameManager = new GameManager();
        gameManager.requestAppMyGameInfo(keyPasswordParams, createGameInfoHandler(gameManager));
    }

    /**
     * Besides the user id and game code, it sends the stored password crypto value from
     * UserManager.
     */
    private void requestAppGameKey() {
        LogUtils.logInfo(TAG, "## appGameKey");
        GameManager manager = new GameManager();
        UserManager um = new UserManager();
        KeyShortcutParams shortcutParams = new KeyShortcutParams();
        shortcutParams.setUserId(um.getKey(getContext()));
        shortcutParams.setPwCrypto(um.getPwCrypto(getContext()));
        shortcutParams.setGameCode(gameCode);
        manager.requestAppGameKey(shortcutParams, createGameKeyHandler(manager));
    }

    /**
     * A turn of 0 is only logged. The request is still sent with turn 0.
     */
    private void requestAppGameRankList() {
        LogUtils.logInfo(TAG, "## appGameRankList");
        if (gameTurn == 0) {
            LogUtils.logInfo(TAG, "## appGameRankList gameTurn 0");
        }
        EventReplyParams replyParams = new EventReplyParams();
        UserManager um = new UserManager();
        replyParams.setUserId(um.getKey(getContext()));
        replyParams.setTurn(gameTurn);
        replyParams.setGameCode(gameCode);
        GameManager manager = new GameManager();
        manager.requestAppGameRankInfo(replyParams, createRankListHandler(manager));
    }

    /**
     * Receives a key already checked by isValidGameKey. The reply goes to createGameLinkHandler,
     * which opens the URL.
     */
    private void requestGameLink(KeyLogParams gameKey) {
        LogUtils.logInfo(TAG, "## getGameLink");
        GameManager manager = new GameManager();
        gameKey.setUserId(gameKey.getUserId());
        gameKey.setGameCode(gameKey.getGameCode());
        gameKey.setGameKey(gameKey.getGameKey());
        manager.requestGameLink(gameKey, createGameLinkHandler(manager));
    }

    /**
     * Sends no turn value. What happens next depends on the mode checked in createTurnListHandler.
     */
    private void requestAppGameTurnList() {
        KeyReplyReportParams reportParams = new KeyReplyReportParams();
        UserManager um = new UserManager();
        reportParams.setUserId(um.getKey(getContext()));
        reportParams.setGameCode(gameCode);
        GameManager manager = new GameManager();
        manager.requestAppGameTurnList(reportParams, createTurnListHandler(manager));

    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    /**
     * Also sends a new rank request right away, so each call costs one network round trip.
     */
    public void setGameTurn(int gameTurn) {
        LogUtils.logInfo(TAG, "## gameTurn " + gameTurn);
        this.gameTurn = gameTurn;
        requestAppGameRankList();
    }

    /**
     * Always calls the game info endpoint, whatever the mode, so in MY_BETTING it loads the
     * general info instead of the user's own.
     */
    @Override
    public void refresh2() {
        LogUtils.logInfo(TAG, "## refresh");
        requestAppGameInfo();
    }

    public void setTurnListener(TurnListCallback listener) {
        this.turnListener = listener;
    }

    public void setRankListener(GameInfoCallback listener) {
        this.rankListener = listener;
    }

    /**
     * Receives the parsed turns in MY_BETTING_MORE only, before the rank request is sent.
     */
    public interface TurnListCallback {
        void onTurnListLoaded(List<Snapshot> snapshot);
    }

    /**
     * Receives the game detail in LEGO_DETAIL mode only.
     */
    public interface GameInfoCallback {
        void onGameInfoLoaded(MediaItem gameInfoDetail);
    }

    @Override
    public void onListEmpty() {
        LogUtils.logInfo(TAG, "## onReSelect");
    }

    @Override
    public void onRoomSelected(int roomPos) {
        LogUtils.logInfo(TAG, "## onSelect idx : " + roomPos);
    }

    /**
     * A row flagged by moveMyRankToTop opens the user's own profile, using the index from
     * UserManager parsed as an int. Other rows pass their level value as the profile index.
     */
    @Override
    public void onRowClick(ChannelInfo rankInfo) {
        LogUtils.logInfo(TAG, "## onClickProfile");

        LinkNavigator linkNavigator = new LinkNavigator();

        if (rankInfo.isEnabled()) {
            linkNavigator.openUserProfile(getContext(), Integer.parseInt(new UserManager().getUserIdx(getContext())));
        } else {
            linkNavigator.openUserProfile(getContext(), rankInfo.getLevel());
        }
    }

    /**
     * Called from the detail header's duration selector. It stores the turn and reloads the ranks.
     */
    @Override
    public void onDurationSelected(int gameTurn) {
        setGameTurn(gameTurn);
    }

    @Override
    public void onLoadStart() {
        LogUtils.logInfo(TAG, "## onSelect");
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so a missing type means LEGO_DETAIL and a missing
     * turn means 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            fragmentType = LegoType.fromOrdinal(arguments.getInt(FRAGMENT_TYPE));
            gameTurn = arguments.getInt(TURN);
            gameCode = arguments.getString(GAME_CODE);
        } else {
            fragmentType = LegoType.LEGO_DETAIL;
            gameTurn = 0;
            gameCode = "";
        }

        // Created before any view exists, so handlers can dismiss it even if a response comes back
        // before layout.
        progressDialog = new LoadingDialog(getContext());
        LogUtils.logInfo(TAG, "## onCreate fT : " + fragmentType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The empty-state views must be found before initRecyclerView, and the scroll listener
        // must be set up after it.
        View rootView = inflater.inflate(R.layout.fragment_lego, container, false);
        noDataImage = rootView.findViewById(R.id.no_data_img);
        noDataText = rootView.findViewById(R.id.no_data_txt);
        noRank = rootView.findViewById(R.id.no_rank);
        initRecyclerView(rootView);
        setupScrollListener();
        return rootView;
    }

    /**
     * Nulling the adapter is how late responses detect teardown, since every handler checks it
     * before touching the list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.releaseItems();
            adapter = null;
        }

        scrollListener = null;
        recyclerView = null;
        noDataImage = null;
        noDataText = null;

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs on every resume, so returning to the fragment reloads data for the current mode.
     */
    @Override
    public void onResume() {
        super.onResume();

        switch (fragmentType) {
            case LEGO_DETAIL:
                requestAppGameInfo();
                break;
            case MY_BETTING:
                requestMyGameInfo();
                break;
            case MY_BETTING_MORE:
                requestAppGameTurnList();
                break;
        }
    }

    @Override
    public void onLoadEnd() {
        LogUtils.logInfo(TAG, "## onUnSelect");
    }

    @Override
    public void onCountUpdated(int betUnit) {
        LogUtils.logInfo(TAG, "## onReSelect");
    }

    /**
     * The left button only closes the dialog. The right button starts the key, link and browser
     * chain.
     */
    @Override
    public void onPlayClick() {
        LogUtils.logInfo(TAG, "## onClickPlayGameButton");

        String message = getString(R.string.lego_start_game_confirm, 100);
        new ConfirmDialog(getContext(),
                message,
                ConfirmDialog.Visibility.VISIBLE,
                new ConfirmDialog.LeftClickListener() {
                    @Override
                    public void onLeftClick() {
                    }
                },
                new ConfirmDialog.RightClickListener() {
                    @Override
                    public void onRightClick() {
                        requestAppGameKey();
                    }
                }).show();
    }

    /**
     * Last step of the play flow. It dismisses the dialog first, then opens the returned URL.
     */
    private ResponseListener createGameLinkHandler(final GameManager gameManager) {

        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logInfo(TAG, "## getGameLinkHandler");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                String gameUrl;
                try {
                    CmdParam param = gameManager.getRequest();
                    if (param.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // Any non-String value throws a ClassCastException here and is logged. A
                        // null or empty URL is ignored by launchBrowserForGame.
                        gameUrl = (String) param.getResult().get("game_url");
                        launchBrowserForGame(gameUrl);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), TAG, e, "getGameLinkHandler");
                }
            }
        };
    }
}
