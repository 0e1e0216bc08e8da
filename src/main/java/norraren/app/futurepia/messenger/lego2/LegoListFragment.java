/*
 * Shows a list of game entries in a RecyclerView and reloads it from the server on every resume or
 * refresh; for the ranking variant it drops entries that have no detail or a zero total. The list
 * variant comes from the "fragment_type" argument written by newInstance. That variant decides
 * both the filtering and which empty-state view appears. Tapping play asks for confirmation and
 * then chains two requests: a key request whose result must pass isValidGameKey, then a link
 * request whose returned URL is opened with ACTION_VIEW. A loading dialog is shown for list
 * requests until the first successful load, and the response handlers dismiss it.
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

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.betting.MyLegoListActivity;
import norraren.app.futurepia.messenger.activity.game.GameDetailActivity;
import norraren.app.futurepia.messenger.lego.LegoListAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.game.manager.GameManager;
import norraren.app.futurepia.messenger.game.params.KeyLogParams;
import norraren.app.futurepia.messenger.game.params.KeyParams;
import norraren.app.futurepia.messenger.game.params.KeyShortcutParams;
import norraren.app.futurepia.messenger.game.params.PagedParams;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.model3.ItemBundle;
import norraren.app.futurepia.messenger.model3.ChannelInfo;
import norraren.app.futurepia.messenger.model3.MediaItem;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class LegoListFragment extends Fragment implements Refreshable, LegoListAdapter.LegoListener {
    private RecyclerView recyclerView;
    private LegoListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private LoadingDialog loadingDialog;
    private View emptyImageView, emptyTextView;
    /**
     * Set in onCreate by readListType; it must be set before onCreateView, because
     * setupRecyclerView passes it to the adapter constructor.
     */
    private ListType listType;
    /**
     * Stays false until a list response succeeds; while it is false, each list request shows the
     * loading dialog.
     */
    private boolean hasLoaded = false;
    private EndlessScrollListener scrollListener;

    /*============================= enum definition here =============================*/
    public enum ListType {
        LEGO_LIST, LEGO_MY_RANK_LIST;
        /**
         * Scans ordinals linearly; an index with no matching constant, such as 5 or -1, falls back
         * to LEGO_LIST.
         */
        public static ListType fromIndex(final int index) {
            for (final ListType channelListType : ListType.values()) {
                if (channelListType.ordinal() == index)
                    return channelListType;
            }
            return LEGO_LIST;
        }
    }

    public LegoListFragment() {
        super();
    } // end LegoListFragment()

    /**
     * Stores the ordinal, so LEGO_MY_RANK_LIST is stored as 1 and read back in onCreate by
     * readListType.
     */
    public static LegoListFragment newInstance(final LegoListFragment.ListType listType) {
        final LegoListFragment fragment = new LegoListFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", listType.ordinal());
        fragment.setArguments(bundle);
        return fragment;
    } // end newInstance(ListType)

    @Override
    public void refresh2() {
        LogUtils.logInfo("LegoListFragment", "## refresh()");
        // Once hasLoaded is true, a refresh reloads without showing the loading dialog.
        requestGameList();
    } // end refresh2()

    /*============================= requests and response handlers ==============================*/
    private void requestAppGameKey(final MediaItem mediaItem) {
        LogUtils.logInfo("LegoListFragment", "## appGameKey");
        final GameManager gameManager = new GameManager();
        final UserManager userManager = new UserManager();

        // Builds the key request from the stored user key and password crypto. The game code is
        // the item's status as text, so status 12 becomes "12".
        final KeyShortcutParams keyParams = new KeyShortcutParams();
        keyParams.setUserId(userManager.getKey(getContext()));
        keyParams.setPwCrypto(userManager.getPwCrypto(getContext()));
        keyParams.setGameCode(String.valueOf(mediaItem.getStatus()));
        // The params object is handed to the handler so that its game code can be reused for the
        // follow-up link request.
        gameManager.requestAppGameKey(keyParams, createAppGameKeyHandler(keyParams, gameManager));
    } // end requestAppGameKey(MediaItem)

    private void requestGameList() {
        LogUtils.logInfo("LegoListFragment", "## appGameList");
        // The dialog appears only before the first successful load; later reloads update the list
        // silently.
        if (hasLoaded == false) {
            if (loadingDialog != null && loadingDialog.isShowing() == false)
                loadingDialog.show();
        }

        final KeyParams keyParams = new KeyParams();
        keyParams.setUserId(new UserManager().getKey(getContext()));
        final GameManager gameManager = new GameManager();
        // The handler receives this same GameManager, because it reads the parsed result back
        // through getRequest().
        gameManager.requestAppGameList(keyParams, createGameListHandler(gameManager));
    } // end requestGameList()

    private ResponseListener createAppGameKeyHandler(final KeyShortcutParams keyParams, final GameManager gameManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(final JSONObject response) {
                LogUtils.logInfo("LegoListFragment", "## getAppGameKeyHandler");
                try {
                    final CmdParam request = gameManager.getRequest();
                    // The result map is read only when handleResponse reports success under the
                    // WHEN_SUCESS timing.
                    final boolean success = request.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (success) {
                        // If the "data" entry is of a different type, the cast throws, and the
                        // catch below dismisses the dialog.
                        final PagedParams pagedParams = (PagedParams) request.getResult().get("data");
                        if (isValidGameKey(pagedParams)) {
                            final KeyLogParams logParams = new KeyLogParams();
                            final UserManager userManager = new UserManager();

                            logParams.setUserId(userManager.getKey(getContext()));
                            // The game code comes from the original request params, not from the
                            // response.
                            logParams.setGameCode(keyParams.getGameCode());
                            logParams.setKey(pagedParams.getKey());
                            requestGameLink(logParams);
                        } else {
                            // On this path no link request is made and the chain stops here.
                            LogUtils.logInfo("LegoListFragment", "## invalid AppGameKey");
                        }
                    } else {
                        if (loadingDialog != null) loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "LegoListFragment", e, "getAppGameKeyHandler");
                    if (loadingDialog != null) loadingDialog.dismiss();
                }
            }
        };
    } // end createAppGameKeyHandler(KeyShortcutParams, GameManager)

    private ResponseListener createGameListHandler(final GameManager gameManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(final JSONObject response) {
                LogUtils.logInfo("LegoListFragment", "## getAppGameListHandler");
                // The dialog is dismissed before parsing, so every list response, whether success
                // or error, hides it.
                if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                try {
                    final CmdParam request = gameManager.getRequest();
                    final boolean success = request.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (success) {
                        final List<ItemBundle> itemBundles = AppUtils.castList(request.getResult().get("game_list"), ItemBundle.class);
                        if (listType == ListType.LEGO_MY_RANK_LIST) {
                            // Filtering happens before the adapter sees the list, so rank entries
                            // with nothing to show are never displayed.
                            removeEmptyGames(itemBundles);
                        }
                        if (adapter != null) {
                            adapter.updateItems(itemBundles, LegoListAdapter.UpdateType.UPDATE);
                        }
                        // This is set only on success, so if the first load fails, the dialog is
                        // shown again on the next request.
                        hasLoaded = true;
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "LegoListFragment", e, "getAppGameListHandler");
                }
                // Runs after both success and failure, so the empty-state views always match
                // whatever the adapter currently holds.
                updateListVisibility();
            }
        };
    } // end createGameListHandler(GameManager)

    /*============================= overrides ==============================*/
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that it exists before onResume triggers the first list request.
        loadingDialog = new LoadingDialog(getContext());
        readListType();
    } // end onCreate(Bundle)

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_lego_list, container, false);
        emptyImageView = rootView.findViewById(R.id.no_data_img);
        emptyTextView = rootView.findViewById(R.id.no_data_txt);
        // Order matters: setupScrollListener uses the layoutManager and recyclerView that
        // setupRecyclerView creates.
        setupRecyclerView(rootView);
        setupScrollListener();
        return rootView;
    } // end onCreateView(LayoutInflater, ViewGroup, Bundle)

    @Override
    public void onDestroy() {
        LogUtils.logInfo("LegoListFragment", "## onDestroy()");
        // Dismisses a dialog still showing from an in-flight request, so it does not outlive the
        // fragment.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        super.onDestroy();
    } // end onDestroy()

    @Override
    public void onPause() {
        LogUtils.logInfo("LegoListFragment", "## onPause()");
        super.onPause();
    } // end onPause()

    @Override
    public void onResume() {
        LogUtils.logInfo("LegoListFragment", "## onResume()");
        super.onResume();
        // Every resume reloads the list, for example after returning from the detail or history
        // screen.
        requestGameList();
    } // end onResume()

    @Override
    public void onLoadEnd() {
        LogUtils.logInfo("LegoListFragment", "## onUnSelect()");
    } // end onLoadEnd()

    @Override
    public void onRoomSelected(final int selectedPosition) {
        LogUtils.logInfo("LegoListFragment", "## onSelect()");
    } // end onRoomSelected(int)

    @Override
    public void onLoadStart() {
        LogUtils.logInfo("LegoListFragment", "## onSelect()");
    } // end onSelected()

    /*============================= public methods ==============================*/
    public void scrollToTop() {
        // Scrolls only when child views exist; an empty list is left alone.
        if (recyclerView != null && recyclerView.getChildCount() > 0)
            recyclerView.scrollToPosition(0);
    } // end scrollToTop()

    /*============================= private methods ==============================*/
    private void readListType() {
        final Bundle bundle = getArguments();
        // With no arguments the list is LEGO_LIST. A missing key makes getInt return 0, which is
        // also LEGO_LIST.
        listType = (bundle != null) ? ListType.fromIndex(bundle.getInt("fragment_type")) : ListType.LEGO_LIST;
    } // end readListType()

    private void setupRecyclerView(final View rootView) {
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView = rootView.findViewById(R.id.rv_lego);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        // A null item animator means the full-list replacement in updateItems redraws without
        // change animations.
        recyclerView.setItemAnimator(null);
        // Caps the recycled-view pool for view type 0 at 7 views.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 7);
        adapter = new LegoListAdapter(listType);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    } // end setupRecyclerView(View)

    private void setupScrollListener() {
        // onLoadMore only logs, so no paging happens; each request replaces the whole list
        // instead.
        scrollListener = new EndlessScrollListener(layoutManager, 0, true) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.logDebug("LegoListFragment", "## onLoadMore()");
            }

            @Override
            public void onNotLoading(final int page, final int totalItemsCount, final RecyclerView view) {
            } // end onNotLoading(int, int, RecyclerView)

            @Override
            public void onScrollStateChanged(final RecyclerView view, final int newState) {
                super.onScrollStateChanged(view, newState);
            } // end onScrollStateChanged(RecyclerView, int)
        }; // end new EndlessScrollListener
        recyclerView.addOnScrollListener(scrollListener);
    } // end setupScrollListener()

    private void requestGameLink(final KeyLogParams logParams) {
        LogUtils.logInfo("LegoListFragment", "## getGameLink");
        final GameManager gameManager = new GameManager();

        logParams.setUserId(logParams.getUserId());
        logParams.setGameCode(logParams.getGameCode());
        logParams.setKey(logParams.getKey());
        // A new GameManager is created, and the handler reads its result back through
        // getRequest().
        gameManager.requestGameLink(logParams, createGameLinkHandler(gameManager));
    } // end requestGameLink(KeyLogParams)

    private ResponseListener createGameLinkHandler(final GameManager gameManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(final JSONObject response) {
                LogUtils.logInfo("LegoListFragment", "## getGameLinkHandler");
                // Dismissed first, so the dialog closes on every link response, including failures
                // and thrown exceptions.
                if (loadingDialog != null) loadingDialog.dismiss();
                try {
                    final CmdParam request = gameManager.getRequest();
                    final boolean success = request.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (success) {
                        // A null or empty URL makes launchBrowserForGame do nothing.
                        final String gameLink = (String) request.getResult().get("game_url");
                        launchBrowserForGame(gameLink);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getActivity(), "LegoListFragment", e, "getGameLinkHandler");
                }
            }
        };
    } // end createGameLinkHandler(GameManager)

    private boolean isValidGameKey(final PagedParams pagedParams) {
        LogUtils.logInfo("LegoListFragment", "## isValidGameKey");
        // A key is valid only when the game code is non-empty, the count is non-zero and the key
        // is non-empty. For example, count 0 with key "x" returns false.
        if (pagedParams == null) return false;

        final String gameCode = pagedParams.getGameCode();
        final String key = pagedParams.getKey();

        if (gameCode == null || gameCode.isEmpty())
            return false;

        if (pagedParams.getCount() == 0)
            return false;

        if (key == null || key.isEmpty())
            return false;

        return true;
    } // end isValidGameKey(PagedParams)

    private void launchBrowserForGame(final String appKey) {
        LogUtils.logInfo("LegoListFragment", "## launchBroswerForGame");
        if (appKey != null && !appKey.isEmpty()) {
            // Hands the URL to whichever app handles ACTION_VIEW for it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appKey)));
        }
    } // end launchBrowserForGame(String)

    // keeps only games whose detail exists and has a non-zero total
    private void removeEmptyGames(final List<ItemBundle> itemBundles) {
        if (itemBundles == null || itemBundles.isEmpty()) return;
        // Uses explicit iterator removal so the list can shrink during traversal without a
        // ConcurrentModificationException. For example, with totals 3, 0 and one missing detail,
        // only the first entry is kept.
        for (final Iterator<ItemBundle> itemBundle = itemBundles.iterator(); itemBundle.hasNext(); ) {
            final ChannelInfo mediaInfo = itemBundle.next().getDetail();
            if (mediaInfo == null || (mediaInfo != null && mediaInfo.getTotal() == 0))
                itemBundle.remove();
        }
    } // end removeEmptyGames(List<ItemBundle>)

    private void updateListVisibility() {
        LogUtils.logInfo("LegoListFragment", "## setListVisibility");
        if (adapter == null) {
            LogUtils.logInfo("LegoListFragment", "## setListVisibility legoAdapter null");
            return;
        }
        final int itemCount = adapter.getItemCount();
        // Resets to the list-visible state first. The switch then hides the list only when it is
        // empty, and returns early otherwise.
        emptyImageView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        switch (listType) {
            case LEGO_LIST:
                // An empty main list shows the image placeholder, while an empty rank list shows
                // the text placeholder below.
                if (itemCount <= 0)
                    emptyImageView.setVisibility(View.VISIBLE);
                else return;
                break;
            case LEGO_MY_RANK_LIST:
                if (itemCount <= 0)
                    emptyTextView.setVisibility(View.VISIBLE);
                else return;
                break;
            default:
                return;
        }
        // Reached only through a break in one of the empty cases, where a placeholder is now
        // visible instead of the list.
        recyclerView.setVisibility(View.GONE);
    } // end updateListVisibility()

    /*============================= adapter listener ==============================*/
    @Override
    public void onPlayClick(final ItemBundle itemBundle) {
        LogUtils.logInfo("LegoListFragment", "## onClickPlayGameButton");
        final MediaItem mediaItem = itemBundle.getItem();
        // The confirmation text is formatted with the item's size value.
        final String message = getString(R.string.lego_start_game_confirm, mediaItem.getSize());

        // The left button just closes with no action; only the right button starts the
        // key-then-link request chain.
        new ConfirmDialog(getContext(), message, ConfirmDialog.Visibility.VISIBLE, new ConfirmDialog.LeftClickListener() {
            @Override
            public void onLeftClick() {
            } // end onLeftClick()
        }, new ConfirmDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                requestAppGameKey(mediaItem);
            }
        }).show();
    } // end onPlayClick(ItemBundle)

    @Override
    public void onDetailClick(final ItemBundle itemBundle) {
        final Intent intent = new Intent(getActivity(), GameDetailActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP makes an existing detail activity in the task come to the front,
        // with any activities above it finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The game code is the item's status as text, the same value used when requesting a game
        // key.
        intent.putExtra("game_code", String.valueOf(itemBundle.getItem().getStatus()));
        startActivity(intent);
    } // end onDetailClick(ItemBundle)

    @Override
    public void onHistoryClick(final ItemBundle itemBundle) {
        final Intent intent = new Intent(getActivity(), MyLegoListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("game_code", String.valueOf(itemBundle.getItem().getStatus()));
        // "turn" carries the create time from the item's info.
        intent.putExtra("turn", itemBundle.getInfo().getCreateTime());

        // Compares the app language setting with the Korean language code. Korean picks the item's
        // url field as the game name; any other language picks its content field.
        final boolean isKorean = AppUtils.getLanguageSetting(getActivity()).equals(Locale.KOREA.getLanguage());
        final MediaItem mediaItem = itemBundle.getItem();
        intent.putExtra("game_name", (isKorean) ? mediaItem.getUrl() : mediaItem.getContent());
        startActivity(intent);
    } // end onHistoryClick(ItemBundle)

    @Override
    public void onListEmpty() {
        LogUtils.logInfo("LegoListFragment", "## onReSelect()");
    } // end onListEmpty()

    @Override
    public void onCountUpdated(final int count) {
        LogUtils.logInfo("LegoListFragment", "## onReSelect() idx : " + count);
        // Any count update scrolls the list back to its first item.
        scrollToTop();
    } // end onCountUpdated(int)
}
