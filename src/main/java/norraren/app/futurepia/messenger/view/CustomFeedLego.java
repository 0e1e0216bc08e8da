/*
 * Shows up to three game entries from a server list inside a feed row and lets the user open a
 * game's detail screen or start the game in a browser. Construction inflates the row, binds the
 * slot views, wires the click listeners, hides the whole view, and then calls getLego to request
 * the list. The list handler copies at most three bundles into gameList, fills one slot per bundle
 * and shows that many slots. A tap on a challenge text opens a confirm dialog, whose right button
 * chains three steps: requestAppGameKey, a check of the returned key, then requestGameLink, whose
 * response URL is opened with an ACTION_VIEW intent. gameList and isDestroyed are shared by the
 * network handlers and the click listeners, and clearLegoData resets both so that later list
 * responses and taps are ignored.
 */
package norraren.app.futurepia.messenger.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.game.GameDetailActivity;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.game.manager.GameManager;
import norraren.app.futurepia.messenger.game.params.KeyLogParams;
import norraren.app.futurepia.messenger.game.params.KeyParams;
import norraren.app.futurepia.messenger.game.params.KeyShortcutParams;
import norraren.app.futurepia.messenger.game.params.PagedParams;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model3.ChannelInfo;
import norraren.app.futurepia.messenger.model3.FileStats;
import norraren.app.futurepia.messenger.model3.ItemBundle;
import norraren.app.futurepia.messenger.model3.MediaItem;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Prefs;

/**
 * A LinearLayout that wraps one inflated row_feed_lego view holding three fixed slots; slot n (1
 * to 3) shows gameList element n-1.
 */
public class CustomFeedLego extends LinearLayout {

    /**
     * Spinner started by getLego and stopped by each response handler; it is null-checked
     * everywhere because findViewById returns null if the layout has no loading_layout id.
     */
    private CustomInternalDialog loadingLayout;
    /**
     * Set only by clearLegoData; the list handler reads it so that a response arriving after
     * teardown does not touch the views.
     */
    private boolean isDestroyed = false;
    /**
     * Holds at most three bundles, copied by setLegoData, and is read by the bind methods and
     * click listeners by index; it becomes null after clearLegoData until setLegoData recreates
     * it.
     */
    private List<ItemBundle> gameList = new ArrayList<>();

    /**
     * Slot views with suffixes 1 to 3, matching gameList indexes 0 to 2; all are assigned in
     * bindViews before any other method uses them.
     */
    private LinearLayout contentLayout1 = null;
    private LinearLayout contentLayout2 = null;
    private LinearLayout contentLayout3 = null;
    private ImageView contentImage1 = null;
    private ImageView contentImage2 = null;
    private ImageView contentImage3 = null;
    private TextView title1 = null;
    private TextView title2 = null;
    private TextView title3 = null;
    private TextView explanation1 = null;
    private TextView explanation2 = null;
    private TextView explanation3 = null;
    private TextView challenge1 = null;
    private TextView challenge2 = null;
    private TextView challenge3 = null;
    private TextView rank1 = null;
    private TextView rank2 = null;
    private TextView rank3 = null;
    /**
     * Dividers after slots 1 and 2 only; setItemVisibility shows bottomLine1 when two or more
     * slots are visible and bottomLine2 only when all three are.
     */
    private View bottomLine1 = null;
    private View bottomLine2 = null;

    /**
     * The only constructor, so the view is built in code; no XML attributes are passed on to init.
     */
    public CustomFeedLego(Context context) {
        super(context);

        init(context, null);
    }

    /**
     * Order matters: bindViews must run before setClickListeners and setItemVisibility, because
     * both call methods on the slot fields without null checks. setItemVisibility(0) keeps the
     * view hidden until the list response arrives.
     */
    private void init(Context context, AttributeSet attrs) {

        //////////////////////////////////////////////////////////////////////////////
        // ## Layout 설정영역임
        View view=  LayoutInflater.from(context).inflate(R.layout.row_feed_lego, null);

        // The spinner is looked up on the inflated child, not on this layout, because the child is
        // added only later.
        this.loadingLayout = (CustomInternalDialog)view.findViewById(R.id.loading_layout);

        this.bindViews(view);

        // Inflating with a null parent drops the XML root's layout params, so full-size params are
        // set here before adding the child.
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(view);

        ////////////////////////////////////////////////////////////////////////////
        // click listener 설정
        this.setClickListeners();
        this.setItemVisibility(0);

        ////////////////////////////////////////////////////////////////////////////
        // 최초 data fetch
        this.getLego();
    }

    /**
     * First network step of the play flow, reached only from the confirm dialog's right button.
     * The game code sent is item.getTitle(), the same value the slot click passes to
     * GameDetailActivity as "game_code".
     */
    private void requestAppGameKey(MediaItem item) {
        LogUtils.logInfo("CustomFeedLego", "## appGameKey");
        GameManager manager = new GameManager();
        UserManager userManager = new UserManager();
        KeyShortcutParams keyParams = new KeyShortcutParams();
        // The key request carries the session key and the password from UserManager.
        keyParams.setUserId(userManager.getKey(this.getContext()));
        keyParams.setPwCrypto(userManager.getPwCrypto(this.getContext()));
        keyParams.setGameCode(item.getTitle());
        // The params object is handed to the handler so it can reuse the game code when building
        // the next request.
        manager.requestAppGameKey(keyParams, this.createAppGameKeyHandler(keyParams, manager));
    }

    /**
     * Builds the key response handler. It stops the spinner and reads the payload only when
     * checkResult returns true. The "data" value is cast to PagedParams and checked by
     * isValidGameKey. Only if the check passes is a KeyLogParams built from the user key, the game
     * code and the returned key data, and sent through requestGameLink. Any exception, including a
     * failed cast, is logged through logConnectError and ends the flow with no change to the view.
     */
    private ResponseListener createAppGameKeyHandler(KeyShortcutParams keyParams, GameManager manager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                LogUtils.logInfo("CustomFeedLego", "## getAppGameKeyHandler");
                if(loadingLayout != null) {
                    loadingLayout.stopLoading();
                }
                try {
                    // The result is read back through the same GameManager instance that sent the
                    // request, which is why a fresh manager is made for each request.
                    CmdParam result = manager.getRequest();
                    if (result.checkResult(getContext(), json, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        PagedParams params = (PagedParams)result.getResponseData().getValue("data");

                        if(isValidGameKey(params)) {
                            KeyLogParams logParams = new KeyLogParams();
                            UserManager userManager = new UserManager();
                            logParams.setUserId(userManager.getKey(getContext()));
                            logParams.setGameCode(keyParams.getGameCode());
                            logParams.setKeyData(params.getKeyData());
                            requestGameLink(logParams);
                        } else {
                            LogUtils.logInfo("CustomFeedLego", "## invalid AppGameKey");
                        }
                    }
                }
                catch(Exception e) {
                    LogUtils.logConnectError(getContext(), "CustomFeedLego", e, "getAppGameKeyHandler");
                }
            }
        };
    }

    /**
     * Returns true only when params is non-null, the contract address is non-empty, the key id is
     * non-zero and the key data is non-empty; failing any one check returns false. For example, a
     * response with an address and key data but keyId 0 returns false, and the game link is never
     * requested.
     */
    private boolean isValidGameKey(PagedParams params) {
        LogUtils.logInfo("CustomFeedLego","## isValidGameKey");
        if(params == null) {
            return false;
        }

        String contractAddr = params.getContractAddress();
        String keyData = params.getKeyData();

        if(contractAddr == null || contractAddr.isEmpty()) {
            return false;
        }

        int keyId = params.getKeyId();
        if(keyId == 0) {
            return false;
        }

        if(keyData == null || keyData.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Maps a slot count to visibility. 1, 2 or 3 show that many slots, the matching dividers, and
     * the view itself; 0 and any other value hide all slots and the whole view, leaving the
     * dividers as they were. Because counts above 3 would hide everything, the list handler clamps
     * the count to 3 before calling this.
     */
    private void setItemVisibility(int count) {
        if (getContext() == null) {
            return;
        }

        if (count == 0) {
            contentLayout1.setVisibility(GONE);
            contentLayout2.setVisibility(GONE);
            contentLayout3.setVisibility(GONE);
            this.setVisibility(GONE);
        } else if (count == 1) {
            contentLayout1.setVisibility(VISIBLE);
            contentLayout2.setVisibility(GONE);
            contentLayout3.setVisibility(GONE);
            bottomLine1.setVisibility(GONE);
            bottomLine2.setVisibility(GONE);
            this.setVisibility(VISIBLE);
        } else if (count == 2) {
            contentLayout1.setVisibility(VISIBLE);
            contentLayout2.setVisibility(VISIBLE);
            contentLayout3.setVisibility(GONE);
            bottomLine1.setVisibility(VISIBLE);
            bottomLine2.setVisibility(GONE);
            this.setVisibility(VISIBLE);
        } else if (count == 3) {
            contentLayout1.setVisibility(VISIBLE);
            contentLayout2.setVisibility(VISIBLE);
            contentLayout3.setVisibility(VISIBLE);
            bottomLine1.setVisibility(VISIBLE);
            bottomLine2.setVisibility(VISIBLE);
            this.setVisibility(VISIBLE);
        } else {
            contentLayout1.setVisibility(GONE);
            contentLayout2.setVisibility(GONE);
            contentLayout3.setVisibility(GONE);
            this.setVisibility(GONE);
        }
    }

    /* 최초 데이터를 view에 바인딩 */
    private void setLegoData(List<ItemBundle> bundleList) {
        if(bundleList == null || getContext() == null) {
            return;
        }

        // The list is reused when present and recreated when clearLegoData has nulled it, so
        // binding still works after a teardown.
        if(gameList != null){
            gameList.clear();
        } else {
            gameList = new ArrayList<>();
        }

        // The i <= 2 bound caps the copy at three. For example, with 5 bundles, indexes 0, 1 and 2
        // are copied and the loop stops at i = 3.
        for (int i = 0; i < bundleList.size() && i <= 2; i++) {
            gameList.add(bundleList.get(i));
        }

        // Binds only the slots that have data, so bindSecondItem and bindThirdItem never read past
        // the end of gameList; size 0 binds nothing.
        switch (gameList.size()) {
            case 3:
                bindFirstItem();
                bindSecondItem();
                bindThirdItem();
                break;
            case 2:
                bindFirstItem();
                bindSecondItem();
                break;
            case 1:
                bindFirstItem();
                break;
            default:
                break;
        }
    }

    /**
     * Public so that callers can refresh the list; the request carries only the user key, and the
     * spinner runs until the handler responds.
     */
    public void getLego() {
        LogUtils.logInfo("CustomFeedLego", "## getLego");
        if(getContext() == null) {
            return;
        }
        KeyParams params = new KeyParams();
        UserManager userManager = new UserManager();

        params.setUserId(userManager.getKey(this.getContext()));

        if(this.loadingLayout != null) {
            this.loadingLayout.startLoading();
        }

        GameManager manager = new GameManager();
        // A fresh GameManager is passed into the handler so the handler reads the result of this
        // exact request.
        manager.requestAppGameList(params, this.createGameListHandler(manager));
    }

    /**
     * Builds the list response handler. Responses are dropped when the context is gone or
     * clearLegoData has run. On success, the "game_list" value is converted to a List of
     * ItemBundle through AppUtils.castList. A non-empty list is bound and shown. A null or empty
     * list hides the view. When checkResult returns false, visibility is left as it was, so on
     * first load the view stays hidden.
     */
    private ResponseListener createGameListHandler(GameManager manager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                LogUtils.logInfo("CustomFeedLego", "## getAppGameListHandler");
                if(getContext() != null && !isDestroyed) {
                    if (loadingLayout != null) {
                        loadingLayout.stopLoading();
                    }
                    try {
                        CmdParam result = manager.getRequest();
                        if (result.checkResult(getContext(), json, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                            List<ItemBundle> gameLists = (List<ItemBundle>) AppUtils.castList(result.getResponseData().getValue("game_list"), ItemBundle.class);
                            if (gameLists != null && gameLists.size() > 0) {
                                setLegoData(gameLists);
                                // The clamp matches setLegoData's cap. For example, 5 games bind 3
                                // slots and show 3, and 2 games bind and show 2.
                                if (gameLists.size() > 3) {
                                    setItemVisibility(3);
                                } else {
                                    setItemVisibility(gameLists.size());
                                }
                            } else {
                                setItemVisibility(0);
                            }
                        }
                    } catch (Exception e) {
                        // On any exception, such as a failed cast or a binding error, the spinner
                        // is stopped and the whole row is hidden rather than left half filled.
                        LogUtils.logDebug("CustomFeedLego", "getAppGameListHandler = " + e.toString());
                        if (loadingLayout != null) {
                            loadingLayout.stopLoading();
                        }
                        setItemVisibility(0);
                    }
                }
            }
        };
    }

    /**
     * Second network step: sends the key log params built by the key handler and, through
     * createGameLinkHandler, opens the returned game URL.
     */
    private void requestGameLink(KeyLogParams params) {
        LogUtils.logInfo("CustomFeedLego","## getGameLink");
        GameManager manager = new GameManager();
        params.setUserId(params.getUserId());
        params.setGameCode(params.getGameCode());
        params.setKeyData(params.getKeyData());
        manager.requestGameLink(params, this.createGameLinkHandler(manager));
    }

    /**
     * Builds the game-link handler. It stops the spinner, and when checkResult returns true it
     * reads "game_url" as a String and passes it on. A non-String value throws a
     * ClassCastException, which is caught and logged, and no browser opens.
     */
    private ResponseListener createGameLinkHandler(GameManager manager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                LogUtils.logInfo("CustomFeedLego","## getGameLinkHandler");
                if(loadingLayout != null) {
                    loadingLayout.stopLoading();
                }
                try{
                    CmdParam result = manager.getRequest();
                    if (result.checkResult(getContext(), json, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        String gameUrl = (String)result.getResponseData().getValue("game_url");
                        launchBrowserForGame(gameUrl);
                    }
                }
                catch (Exception e) {
                    LogUtils.logConnectError(getContext(), "CustomFeedLego", e, "getGameLinkHandler");
                }
            }
        };
    }

    /**
     * Looks up every slot view by id in the inflated row. Each id must exist in row_feed_lego,
     * because setItemVisibility and setClickListeners use these fields without null checks.
     */
    private void bindViews(View view) {
        contentLayout1 = (LinearLayout) view.findViewById(R.id.linear_lego_content1);
        contentLayout2 = (LinearLayout) view.findViewById(R.id.linear_lego_content2);
        contentLayout3 = (LinearLayout) view.findViewById(R.id.linear_lego_content3);
        contentImage1 = (ImageView) view.findViewById(R.id.iv_lego_content_img1);
        contentImage2 = (ImageView) view.findViewById(R.id.iv_lego_content_img2);
        contentImage3 = (ImageView) view.findViewById(R.id.iv_lego_content_img3);
        title1 = (TextView) view.findViewById(R.id.tv_lego_title1);
        title2 = (TextView) view.findViewById(R.id.tv_lego_title2);
        title3 = (TextView) view.findViewById(R.id.tv_lego_title3);
        explanation1 = (TextView) view.findViewById(R.id.tv_lego_explanation1);
        explanation2 = (TextView) view.findViewById(R.id.tv_lego_explanation2);
        explanation3 = (TextView) view.findViewById(R.id.tv_lego_explanation3);
        challenge1 = (TextView) view.findViewById(R.id.tv_challenge1);
        challenge2 = (TextView) view.findViewById(R.id.tv_challenge2);
        challenge3 = (TextView) view.findViewById(R.id.tv_challenge3);
        rank1 = (TextView) view.findViewById(R.id.tv_rank1);
        rank2 = (TextView) view.findViewById(R.id.tv_rank2);
        rank3 = (TextView) view.findViewById(R.id.tv_rank3);
        bottomLine1 = view.findViewById(R.id.v_bottom_line1);
        bottomLine2 = view.findViewById(R.id.v_bottom_line2);
    }

    /**
     * A null or empty URL does nothing. Otherwise an ACTION_VIEW intent lets the system pick an
     * app that can open the URI.
     */
    private void launchBrowserForGame(String gameUrl){
        LogUtils.logInfo("CustomFeedLego", "## launchBroswerForGame");
        if(gameUrl != null && !gameUrl.isEmpty()){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gameUrl));
            getContext().startActivity(intent);
        }
    }

    /**
     * Teardown hook for the owner of this view. It empties and nulls gameList and sets
     * isDestroyed, so pending list responses are ignored and every click listener returns early at
     * its gameList null check. Because it acts only when gameList is non-null, a second call does
     * nothing.
     */
    public void clearLegoData() {
        if (gameList != null) {
            gameList.clear();
            gameList = null;
            isDestroyed = true;
        }
    }

    /**
     * Shows a confirm dialog whose message is lego_start_game_confirm formatted with
     * item.getSize(). The left button's handler is empty; only the right button starts
     * requestAppGameKey for the same item.
     */
    private void onClickPlayGameButton(MediaItem item) {
        LogUtils.logInfo("CustomFeedLego", "## onClickLegoPlayGameBtn");
        String alert = getContext().getString(R.string.lego_start_game_confirm, item.getSize());
        new ConfirmDialog(getContext(), alert, ConfirmDialog.Visibility.VISIBLE, new ConfirmDialog.LeftClickListener() {
            @Override
            public void onLeftClick() {
            }
        }, new ConfirmDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                requestAppGameKey(item);
            }
        }).show();
    }

    /**
     * Fills slot 1 from gameList index 0: the rank and challenge texts, the localized title and
     * first explanation line, and the image loaded from item.getLink().
     */
    private void bindFirstItem() {
        if (getContext() == null && gameList == null) {
            return;
        }

        ChannelInfo channelInfo = gameList.get(0).getDetail();
        FileStats fileStats = gameList.get(0).getInfo();
        MediaItem item = gameList.get(0).getItem();

        // The rank label shows only when rank, total and count are all positive and count equals
        // rank; the challenge text then switches to the retry string. For example, rank 2, total
        // 10 and count 2 show the rank string formatted with "10" plus the retry text. Count 1
        // with rank 2 hides the rank and shows the challenge text.
        if (channelInfo != null && fileStats != null && channelInfo.getRank() > 0 && channelInfo.getTotal() > 0 && fileStats.getCount() > 0
                && fileStats.getCount() == channelInfo.getRank()) {
            rank1.setText(getContext().getString(R.string.lego_in_feed_list_rank, String.valueOf(channelInfo.getTotal())));
            rank1.setVisibility(VISIBLE);
            challenge1.setText(getContext().getString(R.string.lego_in_feed_list_retry));
        } else {
            rank1.setVisibility(GONE);
            challenge1.setText(getContext().getString(R.string.lego_in_feed_list_challenge));
        }
        if (item != null) {
            String title, explanation, titleEn, explanationEn, imgUrl;
            title = item.getUrl();
            explanation = item.getName();
            titleEn = item.getContent();
            explanationEn = item.getThumbnail();
            imgUrl = item.getLink();
            String[] descriptionArray = null;

            // When the app language setting equals Locale.KOREA's language code, the title comes
            // from getUrl and the explanation from getName; otherwise they come from getContent
            // and getThumbnail.
            if (AppUtils.getLanguageSetting(getContext()).equals(Locale.KOREA.getLanguage())) {
                title1.setText(title);
                if (explanation != null) {
                    // Only the text before the first newline is shown, so "Line A\nLine B"
                    // displays "Line A".
                    descriptionArray = explanation.split("\n");
                    explanation1.setText(descriptionArray[0]);
                }
            } else {
                title1.setText(titleEn);
                if (explanationEn != null) {
                    descriptionArray = explanationEn.split("\n");
                    explanation1.setText(descriptionArray[0]);
                }
            }
            if (contentImage1 != null) {

                // Loads item.getLink() into slot 1 with the same drawable as placeholder and error
                // image, caches all variants on disk, cross-fades in, and applies center-crop then
                // 20dp rounded corners converted to pixels.
                com.bumptech.glide.Glide.with(getContext())
                        .load(imgUrl)
                        .placeholder(R.drawable.img_loading_pic)
                        .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop())
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(AppUtils.dpToPx(getContext(), 20.0F)))
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .error(R.drawable.img_loading_pic)
                        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                LogUtils.logInfo("CustomFeedLego", "## glide onLoadFailed");
                                // Returning false lets Glide go on to show the error drawable; the
                                // listener only logs.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource,
                                             boolean isFirstResource) {
                                LogUtils.logInfo("CustomFeedLego", "## glide onResourceReady");
                                // Animated GIFs are limited to three loops instead of repeating.
                                if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                                    ((com.bumptech.glide.load.resource.gif.GifDrawable) resource).setLoopCount(3);
                                }
                                return false;
                            }
                        })
                        .into(contentImage1);
            }
        }
    }

    /**
     * Mirrors bindFirstItem for gameList index 1 and the slot 2 views; setLegoData calls it only
     * when gameList holds two or three bundles.
     */
    private void bindSecondItem() {
        if (getContext() == null && gameList == null) {
            return;
        }

        ChannelInfo channelInfo = gameList.get(1).getDetail();
        FileStats fileStats = gameList.get(1).getInfo();
        MediaItem item = gameList.get(1).getItem();

        // Same rank rule as slot 1: rank, total and count must be positive, and count must equal
        // rank.
        if (channelInfo != null && fileStats != null && channelInfo.getRank() > 0 && channelInfo.getTotal() > 0 && fileStats.getCount() > 0
                && fileStats.getCount() == channelInfo.getRank()) {
            rank2.setText(getContext().getString(R.string.lego_in_feed_list_rank, String.valueOf(channelInfo.getTotal())));
            rank2.setVisibility(VISIBLE);
            challenge2.setText(getContext().getString(R.string.lego_in_feed_list_retry));
        } else {
            rank2.setVisibility(GONE);
            challenge2.setText(getContext().getString(R.string.lego_in_feed_list_challenge));
        }

        if (item != null) {
            String title, explanation, titleEn, explanationEn, imgUrl;
            title = item.getUrl();
            explanation = item.getName();
            titleEn = item.getContent();
            explanationEn = item.getThumbnail();
            imgUrl = item.getLink();
            String[] descriptionArray = null;

            // Same language choice as slot 1: Korean uses getUrl and getName, other languages use
            // getContent and getThumbnail.
            if (AppUtils.getLanguageSetting(getContext()).equals(Locale.KOREA.getLanguage())) {
                title2.setText(title);
                if (explanation != null) {
                    descriptionArray = explanation.split("\n");
                    explanation2.setText(descriptionArray[0]);
                }
            } else {
                title2.setText(titleEn);
                if (explanationEn != null) {
                    descriptionArray = explanationEn.split("\n");
                    explanation2.setText(descriptionArray[0]);
                }
            }

            if (contentImage2 != null) {

                com.bumptech.glide.Glide.with(getContext())
                        .load(imgUrl)
                        .placeholder(R.drawable.img_loading_pic)
                        .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop())
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(AppUtils.dpToPx(getContext(), 20.0F)))
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .error(R.drawable.img_loading_pic)
                        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                LogUtils.logInfo("CustomFeedLego", "## glide onLoadFailed");
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource,
                                             boolean isFirstResource) {
                                LogUtils.logInfo("CustomFeedLego", "## glide onResourceReady");
                                // Animated GIFs in slot 2 are also limited to three loops.
                                if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                                    ((com.bumptech.glide.load.resource.gif.GifDrawable) resource).setLoopCount(3);
                                }
                                return false;
                            }
                        })
                        .into(contentImage2);
            }
        }
    }

    /**
     * Mirrors bindFirstItem for gameList index 2 and the slot 3 views; setLegoData calls it only
     * when gameList holds three bundles.
     */
    private void bindThirdItem() {

        if (getContext() == null && gameList == null) {
            return;
        }

        ChannelInfo channelInfo = gameList.get(2).getDetail();
        FileStats fileStats = gameList.get(2).getInfo();
        MediaItem item = gameList.get(2).getItem();

        // Same rank rule as the other slots, applied to the third bundle.
        if (channelInfo != null && fileStats != null && channelInfo.getRank() > 0 && channelInfo.getTotal() > 0 && fileStats.getCount() > 0
                && fileStats.getCount() == channelInfo.getRank()) {
            rank3.setText(getContext().getString(R.string.lego_in_feed_list_rank, String.valueOf(channelInfo.getTotal())));
            rank3.setVisibility(VISIBLE);
            challenge3.setText(getContext().getString(R.string.lego_in_feed_list_retry));
        } else {
            rank3.setVisibility(GONE);
            challenge3.setText(getContext().getString(R.string.lego_in_feed_list_challenge));
        }

        if (item != null) {
            String title, explanation, titleEn, explanationEn, imgUrl;
            title = item.getUrl();
            explanation = item.getName();
            titleEn = item.getContent();
            explanationEn = item.getThumbnail();
            imgUrl = item.getLink();
            String[] descriptionArray = null;

            if (AppUtils.getLanguageSetting(getContext()).equals(Locale.KOREA.getLanguage())) {
                title3.setText(title);
                if (explanation != null) {
                    descriptionArray = explanation.split("\n");
                    explanation3.setText(descriptionArray[0]);
                }
            } else {
                title3.setText(titleEn);
                if (explanationEn != null) {
                    descriptionArray = explanationEn.split("\n");
                    explanation3.setText(descriptionArray[0]);
                }
            }

            if (contentImage3 != null) {

                com.bumptech.glide.Glide.with(getContext())
                        .load(imgUrl)
                        .placeholder(R.drawable.img_loading_pic)
                        .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop())
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(AppUtils.dpToPx(getContext(), 20.0F)))
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .error(R.drawable.img_loading_pic)
                        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                LogUtils.logInfo("CustomFeedLego", "## glide onLoadFailed");
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource,
                                             boolean isFirstResource) {
                                LogUtils.logInfo("CustomFeedLego", "## glide onResourceReady");
                                if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                                    ((com.bumptech.glide.load.resource.gif.GifDrawable) resource).setLoopCount(3);
                                }
                                return false;
                            }
                        })
                        .into(contentImage3);
            }
        }
    }

    /**
     * Wires all six listeners once, at init. Each slot layout opens GameDetailActivity with that
     * slot's game code, and each challenge text starts the confirm-then-play flow. Every listener
     * re-checks gameList at tap time, because the list can be shorter than three or nulled by
     * clearLegoData after the listeners are set.
     */
    private void setClickListeners() {
        contentLayout1.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // size <= 0 guards index 0; slots 2 and 3 use <= 1 and <= 2 for their own indexes.
                if (getContext() == null || gameList == null || gameList.size() <= 0 || gameList.get(0).getItem() == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), GameDetailActivity.class);
                // With CLEAR_TOP, if GameDetailActivity is already in the task, the activities
                // above it are finished instead of stacking another screen on top of them.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("game_code", gameList.get(0).getItem().getTitle());
                getContext().startActivity(intent);
            }
        });

        contentLayout2.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (getContext() == null || gameList == null || gameList.size() <= 1 || gameList.get(1).getItem() == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), GameDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("game_code", gameList.get(1).getItem().getTitle());
                getContext().startActivity(intent);
            }
        });

        contentLayout3.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (getContext() == null || gameList == null || gameList.size() <= 2 || gameList.get(2).getItem() == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), GameDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("game_code", gameList.get(2).getItem().getTitle());
                getContext().startActivity(intent);
            }
        });

        challenge1.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {

                if (getContext() == null || gameList == null || gameList.size() <= 0 || gameList.get(0).getItem() == null) {
                    return;
                }
                // Prefs.muted is set right after the dialog is shown, so it stays true even if the
                // user never presses the confirm button.
                onClickPlayGameButton(gameList.get(0).getItem());
                Prefs.muted = true;
            }
        });

        challenge2.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {

                if (getContext() == null || gameList == null || gameList.size() <= 1 || gameList.get(1).getItem() == null) {
                    return;
                }
                onClickPlayGameButton(gameList.get(1).getItem());
                // Same as slot 1: the muted flag is set whether or not the game is then started.
                Prefs.muted = true;
            }
        });

        challenge3.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {

                if (getContext() == null || gameList == null || gameList.size() <= 2 || gameList.get(2).getItem() == null) {
                    return;
                }
                onClickPlayGameButton(gameList.get(2).getItem());
                // Same as the other slots: the muted flag is set whether or not the game is then
                // started.
                Prefs.muted = true;
            }
        });
    }
}
