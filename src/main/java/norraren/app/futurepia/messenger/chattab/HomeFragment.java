/*
 * Builds the home tab: a toolbar with wallet and search buttons, a collapsing app bar holding a
 * row of feed tabs, an expandable hashtag panel, and a child FeedListFragment in
 * feedListContainer. onCreateView sets these up in a fixed order: coach mark, notice and contest
 * checks, then toolbar, app bar, pull-to-refresh, the initial FOLLOW feed, tab state, and finally
 * the fixed menu buttons and the categories loaded from the server. Two fields are shared by the
 * tab and panel handlers: tabSelectionStates, which marks the highlighted tab, and feedType, which
 * is the list type last sent to the child, so repeat clicks on the current tab do nothing. Network
 * calls go through manager objects with ResponseListener callbacks; each callback reads the
 * manager's last CmdParam to check the result before it touches the UI. Pulling to refresh
 * broadcasts a feed update, stops the spinner through a delayed handler message and reloads the
 * panel buttons.
 */
package norraren.app.futurepia.messenger.chattab;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.BetResultPopupActivity;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.search.SearchActivity;
import norraren.app.futurepia.messenger.swaphistory.MyWalletAdapter;
import norraren.app.futurepia.messenger.dialog.CoachMarkDialog;
import norraren.app.futurepia.messenger.dialog.NoticeDialog;
import norraren.app.futurepia.messenger.feed3.FeedListFragment;
import norraren.app.futurepia.messenger.feed3.OnDialogResultListener;
import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.link.LinkNavigator;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.model2.AccountSetting;
import norraren.app.futurepia.messenger.model2.Cart;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.NoticeAlertItem;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.model.misc.Conversation;
import norraren.app.futurepia.messenger.shortcut.WalletInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomTag;
import norraren.app.futurepia.messenger.feed.info.ContestResultRequest;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.password.body.TokenRecord;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatPin;
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.dto.Catalog;
import norraren.app.futurepia.messenger.dto.KeyHolder;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Prefs;
import norraren.app.futurepia.messenger.view.CustomFlowLayout;
import norraren.app.futurepia.messenger.view.CustomFrameLayout;

/**
 * Dialog results and refresh requests arrive here and are passed to the child feed list or used to
 * undim the feed; the room, load and count callbacks mostly recolour the status bar and open a
 * feed's detail.
 */
public class HomeFragment extends Fragment implements OnDialogResultListener, Refreshable, norraren.app.futurepia.messenger.view.Refreshable {
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Assigned in onCreateView and set back to null in onDestroy. Most helpers return early when
     * it is null, so a network or click callback that lands after destroy changes nothing.
     */
    private View rootView = null;

    /**
     * Holds one flag per FeedFilter; setupTopBar fills every key before any click can arrive.
     * selectTopMenu and resetTopMenuColors unbox entries with booleanValue(), so they need those
     * keys to exist, and after selectTopMenu at most one of MY, FOLLOW, RECOMMEND, BEST and
     * POPULAR is true.
     */
    private Map<FeedTypes.FeedFilter, Boolean> tabSelectionStates = new HashMap<>();

    /**
     * Last list type passed to changeFeedList or changeFeedWithEvent. It starts as FOLLOW to match
     * the child that showFollowFeed installs, and the click handlers compare against it so they do
     * not reload the list already shown.
     */
    private FeedListFragment.ListType feedType = FeedListFragment.ListType.FOLLOW;

    /**
     * True only while the app bar is fully expanded (vertical offset 0). The app bar listener
     * writes it and the scroll listener in setupRefresh reads it.
     */
    private boolean refreshEnabled = true;

    /**
     * Sets no arguments bundle; all state is built in onCreateView.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    /**
     * A single layout manager kept for the whole fragment object. setupWalletList attaches it to
     * the wallet RecyclerView, and walletScrollListener scrolls it.
     */
    final LinearLayoutManager walletLayoutManager = new LinearLayoutManager(getContext());

    /**
     * showBalanceList resets this listener for page 1. onLoadMore only logs and scrolls the shared
     * layout manager to position totalItemsCount; it starts no request, and onNotLoading does
     * nothing.
     */
    EndlessScrollListener walletScrollListener = new EndlessScrollListener(walletLayoutManager) {
        @Override
        public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
            LogUtils.logDebug("HomePageTap", "onLoadMore page : " + page + ", totalItemsCount : " + totalItemsCount);
            walletLayoutManager.scrollToPosition(totalItemsCount);
        }
        @Override
        public void onNotLoading(int page, int totalItemsCount, RecyclerView view) {
        }
    };

    /**
     * Any message stops the swipe spinner. refresh2 posts what=0 with a 1000 ms delay, and
     * onDestroy removes pending what=0 messages. Returning false hands the message on to the
     * Handler's own no-op handleMessage.
     */
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);

            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.tab_home_page, container, false);

        // When a coach mark dialog is returned, the notice and contest checks wait until it is
        // dismissed, so their popups do not open on top of it. A null return means nothing was
        // shown here.
        Dialog dialog = AppUtils.showCoachMarkDialog(rootView.getContext(), CoachMarkDialog.mainKey);
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showNoticeIfNeeded();
                    checkContestCycle();
                }
            });
        }
        try {
            // When the mainKey preference is true, the same two checks run right away. Any
            // exception from the preference read or the checks is only logged, so view setup
            // carries on.
            if (Prefs.getBooleanPref(rootView.getContext(), CoachMarkDialog.mainKey)) {
                showNoticeIfNeeded();
                checkContestCycle();
            }
        } catch (Exception e) {
            LogUtils.logDebug("HomePageTap", e.toString());
        }

        // Must be assigned before setupAppBar and setupRefresh, because both dereference it
        // without a null check.
        swipeRefreshLayout = rootView.findViewById(R.id.swipeContainer);

        setupToolbar(rootView);

        setupAppBar(rootView);

        setupRefresh();

        // The transaction is only committed here and runs later, so the child fragment cannot be
        // found by ID until the fragment manager executes it.
        showFollowFeed();

        // Fills tabSelectionStates with FOLLOW selected and highlights the FOLLOW label. This
        // matches feedType and the child that was just installed.
        setupTopBar(rootView);

        // Clears the hashtag panel and adds the five fixed buttons. loadExhibitCategories then
        // appends server categories after them once its response arrives.
        loadTopMenus();

        loadExhibitCategories();

        return rootView;
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            refreshHandler.removeMessages(0);
        }

        toolbar = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        LogUtils.logInfo("HomePageTap", "## onResume()");

        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                if (resultCode == 2003) {
                    AppUtils.showDebugToast(getContext().getApplicationContext(), getString(R.string.common_unknown_error) + requestCode);
                }
                break;
        }
    }

    @Override
    public void refresh2() {
        if (getContext() != null) {
            Intent intent = new Intent("norraren.app.futurepia.messenger.fragment.feedListUpdate");

            String feedListTypeName = currentFeedListType();

            if (feedListTypeName != null) {
                intent.putExtra("feed_list_type", feedListTypeName);
            }

            getContext().sendBroadcast(intent);
        }

        Message msg = Message.obtain();
        msg.what = 0;
        // Removing first restarts the timer, so two pulls 400 ms apart stop the spinner 1000 ms
        // after the second pull, not after the first. The spinner stops on this timer whether or
        // not the feed has finished loading.
        refreshHandler.removeMessages(0);
        refreshHandler.sendMessageDelayed(msg, 1000);

        // Rebuilds the panel: the fixed five buttons come back at once, and the categories come
        // back only when their response arrives.
        loadTopMenus();
        loadExhibitCategories();
    }

    @Override
    public void onListEmpty() {

    }

    @Override
    public void onRoomSelected(int idx) {
        LogUtils.logDebug("HomePageTap", "onSelect idx : " + idx);

        if (!isAdded()) {
            LogUtils.logDebug("HomePageTap", "onSelect : This is not attached");
            return;
        }

        // On API 21 and later, the system bar background flag must be set for setStatusBarColor to
        // take effect.
        if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.Color_99));
        }

        if (idx > 0) {
            openFeedDetail(idx);
        }
    }

    @Override
    public void onLoadStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getContext().getResources().getColor(R.color.Color_99));
        }
    }

    @Override
    public void onLoadEnd() {
        if (!isAdded()) {
            LogUtils.logDebug("HomePageTap", "Home reselect : This is not attached");
            return;
        }

        if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.Color_99));
        }
    }

    private void openFeedDetail(int feedIdx) {
        LogUtils.logInfo("HomePageTap", "## goFeedDetailWebLink feedIdx : " + feedIdx);

        // Opens the feed through LinkNavigator with the DAILY reward type; the second argument is
        // always passed as -1.
        new LinkNavigator().openFeed(getContext(), -1, feedIdx, FeedTypes.RewardType.DAILY);
    }

    @Override
    public void onCountUpdated(int idx) {
        // Does nothing while detached. Otherwise it scrolls the child list to the top, but only if
        // the container holds an added FeedListFragment.
        LogUtils.logDebug("HomePageTap", "onReSelect idx : " + idx);

        if (!isAdded()) {
            LogUtils.logDebug("HomePageTap", "onReSelect : This is not attached ");
            return;
        }

        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.feedListContainer);
        if (fragment instanceof FeedListFragment)
            if (fragment.isAdded())
                ((FeedListFragment) fragment).scrollToTop();

        // 맨 위로 스크롤 한다.
        if (rootView != null) {
            // The app bar is expanded with animation so the top of the list and the tabs both
            // show. It is skipped once rootView has been cleared.
            AppBarLayout appBar = this.rootView.findViewById(R.id.app_bar_layout);
            appBar.setExpanded(true,true);
        }

        // As in onRoomSelected, only a positive idx opens the detail screen.
        if (idx > 0) {
            openFeedDetail(idx);
        }
    }

    /**
     * Switches the panel between GONE and VISIBLE and dims the feed while it is open. A panel that
     * is INVISIBLE is left as it is, and nothing changes if the view is missing.
     */
    public void toggleHashtagArea() {
        if (rootView == null)
            return;

        View hashtagArea = rootView.findViewById(R.id.hashtag_area);
        if (hashtagArea == null)
            return;

        if (hashtagArea.getVisibility() == View.GONE) {
            hashtagArea.setVisibility(View.VISIBLE);
            setFeedDimmed(true);
        }
        else if (hashtagArea.getVisibility() == View.VISIBLE) {
            hashtagArea.setVisibility(View.GONE);
            setFeedDimmed(false);
        }
    }

    /**
     * When dimming, it blocks touches on the feed container, dims it by 0.5, and hides
     * MainActivity's feed button and event panel. When undimming, it reverses all of that and also
     * forces the hashtag panel to GONE, so undimming from any caller closes the panel too.
     */
    public void setFeedDimmed(boolean dimmed) {
        if (rootView == null)
            return;

        if (dimmed) {
            ViewGroup feedListContainer = (ViewGroup) rootView.findViewById(R.id.feedListContainer);
            // The dim and touch block apply only when the container is a CustomFrameLayout; any
            // other ViewGroup is left alone.
            if (feedListContainer instanceof CustomFrameLayout) {
                CustomFrameLayout frame = (CustomFrameLayout) feedListContainer;
                frame.setTouchDisable(true);
                frame.dim(0.5f);
            }

            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.setFeedButtonVisible(false);
                mainActivity.setEventPanelHidden(true);
            }
        } else {
            ViewGroup feedListContainer = (ViewGroup) rootView.findViewById(R.id.feedListContainer);
            if (feedListContainer instanceof CustomFrameLayout) {
                CustomFrameLayout frame = (CustomFrameLayout) feedListContainer;
                frame.setTouchDisable(false);
                frame.clearDim();
            }

            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.setFeedButtonVisible(true);
                mainActivity.setEventPanelHidden(false);
            }

            rootView.findViewById(R.id.hashtag_area).setVisibility(View.GONE);
        }
    }

    // OnDialogResultListener //////////////////////////////////////////////////////////////////////

    @Override
    public void onResult(FeedTypes.RewardType rewardType, FeedTypes.EditMode editMode, int sender) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            LogUtils.logInfo("HomePageTap", "## writeFeed fragmentManager null");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentById(R.id.feedListContainer);
        if (fragment instanceof FeedListFragment) {
            ((FeedListFragment) fragment).onResult(rewardType, editMode, sender);
        }
    }

    @Override
    public void refresh() {
        setFeedDimmed(false);

        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setEventPanelHidden(false);
        }
    }

    // private /////////////////////////////////////////////////////////////////////////////////////

    private void selectTopMenu(FeedTypes.FeedFilter data) {

        int sdkInt = Build.VERSION.SDK_INT;

        if (rootView == null)
            return;

        TextView txtMy = (TextView) rootView.findViewById(R.id.txt_top_my);
        TextView txtFollow = (TextView) rootView.findViewById(R.id.txt_top_follow);
        TextView txtRecommend = (TextView) rootView.findViewById(R.id.txt_top_recommend);
        TextView txtBest = (TextView) rootView.findViewById(R.id.txt_top_best);
        TextView txtPopular = (TextView) rootView.findViewById(R.id.txt_top_popular);

        // The filters are matched by comparing ordinals. Any filter outside these five, HASHTAG
        // included, falls to the final else and returns with nothing changed.
        if (data.ordinal() == FeedTypes.FeedFilter.MY.ordinal()) {

            if (tabSelectionStates.get(FeedTypes.FeedFilter.MY).booleanValue())
                return;

            // The SDK check only chooses how the MY colour is looked up; both paths read the same
            // colour resource.
            txtMy.setTextColor(sdkInt > 23 ? ContextCompat.getColor(getActivity(), R.color.c_242329) : getResources().getColor(R.color.c_242329));
            txtFollow.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_797979));
            txtRecommend.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_797979));
            txtBest.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_797979));
            txtPopular.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_797979));

            txtMy.setTextAppearance(getActivity(), R.style.font_03);
            txtFollow.setTextAppearance(getActivity(), R.style.font_01);
            txtRecommend.setTextAppearance(getActivity(), R.style.font_01);
            txtBest.setTextAppearance(getActivity(), R.style.font_01);
            txtPopular.setTextAppearance(getActivity(), R.style.font_01);

            tabSelectionStates.put(FeedTypes.FeedFilter.MY, Boolean.TRUE);
            tabSelectionStates.put(FeedTypes.FeedFilter.FOLLOW, Boolean.FALSE);
            tabSelectionStates.put(FeedTypes.FeedFilter.RECOMMEND, Boolean.FALSE);
            tabSelectionStates.put(FeedTypes.FeedFilter.BEST, Boolean.FALSE);
            tabSelectionStates.put(FeedTypes.FeedFilter.POPULAR, Boolean.FALSE);

        } else if (data.ordinal() == FeedTypes.FeedFilter.FOLLOW.ordinal()) {
            if (tabSelectionStates.get(FeedTypes.FeedFilter.FOLLOW).booleanValue())
                return;

            txtMy.setTextColor(sdkInt > 23 ? ContextCompat.getColor(getActivity(), R.color.c_797979) : getResources().getColor(R.color.c_797979));
            txtFollow.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_242329));
            txtRecommend.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_797979));
            txtBest.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_797979));
            txtPopular.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_797979));

            txtFollow.setTextAppearance(getActivity(), R.style.font_03);
            txtMy.setTextAppearance(getActivity(), R.style.font_01);
            txtRecommend.setTextAppearance(getActivity(), R.style.font_01);
            txtBest.setTextAppearance(getActivity(), R.style.font_01);
            txtPopular.setTextAppearance(getActivity(), R.style.font_01);

            tabSelectionStates.put(FeedTypes.FeedFilter.MY, Boolean.FALSE);
            tabSelectionStates.put(FeedTypes.FeedFilter.FOLLOW, Boolean.TRUE);
            tabSelectionStates.put(FeedTypes.FeedFilter.RECOMMEND, Boolean.FALSE);
            tabSelectionStates.put(FeedTypes.FeedFilter.BEST, Boolean.FALSE);
            tabSelectionStates.put(FeedTypes.FeedFilter.POPULAR, Boolean.FALSE);

        } else if (data.ordinal() == FeedTypes.FeedFilter.RECOMMEND.ordinal()) {
            if (tabSelectionStates.get(FeedTypes.FeedFilter.RECOMMEND).booleanValue())
                return;

            txtMy.setTextColor(sdkInt > 23 ? ContextCompat.getColor(getActivity(), R.color.c_797979) : getResources().getColor(R.color.c_797979));
            txtFollow.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_797979));
            txtRecommend.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_242329));
            txtBest.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_797979));
            txtPopular.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_797979));

            txtRecommend.setTextAppearance(getActivity(), R.style.font_03);
            txtMy.setTextAppearance(getActivity(), R.style.font_01);
            txtFollow.setTextAppearance(getActivity(), R.style.font_01);
            txtBest.setTextAppearance(getActivity(), R.style.font_01);
            txtPopular.setTextAppearance(getActivity(), R.style.font_01);

            tabSelectionStates.put(FeedTypes.FeedFilter.MY, Boolean.FALSE);
            tabSelectionStates.put(FeedTypes.FeedFilter.FOLLOW, Boolean.FALSE);
            tabSelectionStates.put(FeedTypes.FeedFilter.RECOMMEND, Boolean.TRUE);
            tabSelectionStates.put(FeedTypes.FeedFilter.BEST, Boolean.FALSE);
            tabSelectionStates.put(FeedTypes.FeedFilter.POPULAR, Boolean.FALSE);

        } else if (data.ordinal() == FeedTypes.FeedFilter.BEST.ordinal()) {
            if (tabSelectionStates.get(FeedTypes.FeedFilter.BEST).booleanValue())
                return;

            txtMy.setTextColor(sdkInt > 23 ? ContextCompat.getColor(getActivity(), R.color.c_797979) : getResources().getColor(R.color.c_797979));
            txtFollow.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_797979));
            txtRecommend.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_797979));
            txtBest.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_242329));
            txtPopular.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_797979));

            txtBest.setTextAppearance(getActivity(), R.style.font_03);
            txtMy.setTextAppearance(getActivity(), R.style.font_01);
            txtFollow.setTextAppearance(getActivity(), R.style.font_01);
            txtRecommend.setTextAppearance(getActivity(), R.style.font_01);
            txtPopular.setTextAppearance(getActivity(), R.style.font_01);

            tabSelectionStates.put(FeedTypes.FeedFilter.MY, Boolean.FALSE);
            tabSelectionStates.put(FeedTypes.FeedFilter.FOLLOW, Boolean.FALSE);
            tabSelectionStates.put(FeedTypes.FeedFilter.RECOMMEND, Boolean.FALSE);
            tabSelectionStates.put(FeedTypes.FeedFilter.BEST, Boolean.TRUE);
            tabSelectionStates.put(FeedTypes.FeedFilter.POPULAR, Boolean.FALSE);

        } else if (data.ordinal() == FeedTypes.FeedFilter.POPULAR.ordinal()) {
            if (tabSelectionStates.get(FeedTypes.FeedFilter.POPULAR).booleanValue())
                return;

            txtMy.setTextColor(sdkInt > 23 ? ContextCompat.getColor(getActivity(), R.color.c_797979) : getResources().getColor(R.color.c_797979));
            txtFollow.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_797979));
            txtRecommend.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_797979));
            txtBest.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_797979));
            txtPopular.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_242329));

            txtPopular.setTextAppearance(getActivity(), R.style.font_03);
            txtMy.setTextAppearance(getActivity(), R.style.font_01);
            txtFollow.setTextAppearance(getActivity(), R.style.font_01);
            txtRecommend.setTextAppearance(getActivity(), R.style.font_01);
            txtBest.setTextAppearance(getActivity(), R.style.font_01);

            tabSelectionStates.put(FeedTypes.FeedFilter.MY, Boolean.FALSE);
            tabSelectionStates.put(FeedTypes.FeedFilter.FOLLOW, Boolean.FALSE);
            tabSelectionStates.put(FeedTypes.FeedFilter.RECOMMEND, Boolean.FALSE);
            tabSelectionStates.put(FeedTypes.FeedFilter.BEST, Boolean.FALSE);
            tabSelectionStates.put(FeedTypes.FeedFilter.POPULAR, Boolean.TRUE);
        } else {
            return;
        }

        // Reached only after one of the five branches has run; selecting a tab always clears the
        // HASHTAG flag.
        tabSelectionStates.put(FeedTypes.FeedFilter.HASHTAG, Boolean.FALSE);
    }

    /**
     * Used before showing an exhibit category: greys all five labels with font_01 and clears every
     * flag, HASHTAG included. When the MY flag is true, it returns before changing anything.
     */
    private void resetTopMenuColors() {
        if (rootView == null)
            return;

        TextView txtMy = (TextView) rootView.findViewById(R.id.txt_top_my);
        TextView txtFollow = (TextView) rootView.findViewById(R.id.txt_top_follow);
        TextView txtRecommend = (TextView) rootView.findViewById(R.id.txt_top_recommend);
        TextView txtBest = (TextView) rootView.findViewById(R.id.txt_top_best);
        TextView txtPopular = (TextView) rootView.findViewById(R.id.txt_top_popular);

        if (tabSelectionStates.get(FeedTypes.FeedFilter.MY).booleanValue()) {
            return;
        }

        txtMy.setTextColor(Build.VERSION.SDK_INT > 23 ? ContextCompat.getColor(getActivity(), R.color.c_797979) : getResources().getColor(R.color.c_797979));
        txtFollow.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_797979));
        txtRecommend.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_797979));
        txtBest.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_797979));
        txtPopular.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_797979));

        txtMy.setTextAppearance(getActivity(), R.style.font_01);
        txtFollow.setTextAppearance(getActivity(), R.style.font_01);
        txtRecommend.setTextAppearance(getActivity(), R.style.font_01);
        txtBest.setTextAppearance(getActivity(), R.style.font_01);
        txtPopular.setTextAppearance(getActivity(), R.style.font_01);

        tabSelectionStates.put(FeedTypes.FeedFilter.MY, Boolean.FALSE);
        tabSelectionStates.put(FeedTypes.FeedFilter.FOLLOW, Boolean.FALSE);
        tabSelectionStates.put(FeedTypes.FeedFilter.RECOMMEND, Boolean.FALSE);
        tabSelectionStates.put(FeedTypes.FeedFilter.BEST, Boolean.FALSE);
        tabSelectionStates.put(FeedTypes.FeedFilter.POPULAR, Boolean.FALSE);
        tabSelectionStates.put(FeedTypes.FeedFilter.HASHTAG, Boolean.FALSE);
    }

    /**
     * Closes the panel through toggleHashtagArea, so the feed is undimmed too. If the panel is not
     * visible, nothing happens.
     */
    private void hideHashtagArea() {
        if (rootView == null)
            return;

        View hashtagArea = rootView.findViewById(R.id.hashtag_area);
        if (hashtagArea != null) {
            if (hashtagArea.getVisibility() == View.VISIBLE) {
                toggleHashtagArea();
            }
        }
    }

    /**
     * Returns the child list's type name, or null when the container holds no FeedListFragment,
     * for example before the initial transaction has run.
     */
    private String currentFeedListType() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.feedListContainer);
        if (fragment instanceof FeedListFragment) {
            return ((FeedListFragment) fragment).getListTypeName();
        }

        return null;
    }

    /**
     * Passes the new type to the child list. A NumberFormatException thrown inside the child is
     * logged and does not stop the method. feedType is updated even when no child was found.
     */
    private void changeFeedList(FeedListFragment.ListType listType) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            LogUtils.logInfo("HomePageTap", "## setChangeFeedList fragmentManager null");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentById(R.id.feedListContainer);
        if (fragment instanceof FeedListFragment) {
            try {
                ((FeedListFragment) fragment).setListType(listType);
            } catch (NumberFormatException e) {
                LogUtils.logInfo("HomePageTap", "## setChangeFeedList - NumberFormatException of eventIdx");
            }
        }

        feedType = listType;
    }

    /**
     * Same as changeFeedList, but it also hands the selected category's Conversation to the child
     * together with the list type.
     */
    private void changeFeedWithEvent(FeedListFragment.ListType listType, Conversation eventFeed) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            LogUtils.logInfo("HomePageTap", "## setChangeFeedList fragmentManager null");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentById(R.id.feedListContainer);
        if (fragment instanceof FeedListFragment) {
            try {
                ((FeedListFragment) fragment).setListTypeAndNotice(listType, eventFeed);
            } catch (NumberFormatException e) {
                LogUtils.logInfo("HomePageTap", "## setChangeFeedList - NumberFormatException of eventIdx");
            }
        }

        feedType = listType;
    }

    /**
     * replace() swaps out whatever child is in the container, so a re-created view starts with a
     * fresh FOLLOW list using the FOLLOW category.
     */
    private void showFollowFeed() {
        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        tx.replace(R.id.feedListContainer, FeedListFragment.newOrderInstance(FeedListFragment.ListType.FOLLOW, FeedListFragment.FeedCategory.FOLLOW));
        tx.commit();
    }

    /**
     * One leading '#' is removed, so "#tag" is sent as "tag". A null keyword leaves the extra out,
     * and finish_flag is always sent.
     */
    private void openSearch(String keyword, boolean isBlockSearch) {
        Intent intent = new Intent(getContext(), SearchActivity.class);

        if (keyword != null) {
            if (keyword.startsWith("#"))
                keyword = keyword.substring(1);

            intent.putExtra("keyword", keyword);
        }

        intent.putExtra("finish_flag", isBlockSearch);

        startActivity(intent);
    }

    /**
     * Watches the app bar's offset, so pull-to-refresh is only turned on while the bar is fully
     * open.
     */
    private void setupAppBar(View view) {
        AppBarLayout appBar = view.findViewById(R.id.app_bar_layout);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (rootView == null)
                    return;

                // 앱바가 완전히 펼쳐졌을 때만 새로 고침 가능
                refreshEnabled = verticalOffset == 0;
                // Any offset other than 0, even a 1 px collapse, turns refresh off.
                swipeRefreshLayout.setEnabled(refreshEnabled);
            }
        });
    }

    /**
     * Registers refresh2 as the pull handler and adds a tree-wide scroll listener. Because that
     * listener fires on any scroll in the view tree, it has the last word on whether refresh is
     * enabled.
     */
    private void setupRefresh() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh2();
            }
        });

        swipeRefreshLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // 최상위에 있을 경우만 새로 고침 가능
                if (Prefs.firstLaunch && refreshEnabled)
                    swipeRefreshLayout.setEnabled(true);
                else
                    swipeRefreshLayout.setEnabled(false);
            }
        });
    }

    /**
     * The parameter shadows the rootView field. Inside the wallet click listener, rootView means
     * this inflated view, while the search-label listener reaches the field explicitly through
     * HomeFragment.this.
     */
    private void setupToolbar(final View rootView) {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        AppCompatActivity activity = (AppCompatActivity) (getActivity());

        // With no activity attached, the toolbar is stored but no action bar or button listeners
        // are set.
        if (activity == null) return;

        activity.setSupportActionBar(toolbar);

        if (activity.getSupportActionBar() == null) return;
        // Replaces the default title with the custom home layout. Its layout params are then
        // widened to MATCH_PARENT and reapplied so the custom view spans the full bar.
        activity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        activity.getSupportActionBar().setCustomView(R.layout.toolbar_layout_main_home);

        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        activity.getSupportActionBar().setElevation(0);

        View rootLayout = activity.getSupportActionBar().getCustomView();
        rootLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        rootLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rootLayout.setLayoutParams(rootLayout.getLayoutParams());

        // A debounced tap broadcasts an update for the MAIN list type with the back-scroll flag
        // set, then expands the app bar. The broadcast is sent only while a context exists.
        toolbar.findViewById(R.id.iv_pop_content_label).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (getContext() != null) {
                    Intent intent = new Intent("norraren.app.futurepia.messenger.fragment.feedListUpdate");
                    intent.putExtra("feed_list_type", FeedListFragment.ListType.MAIN.name());
                    intent.putExtra("is_list_back_scroll", true);
                    getContext().sendBroadcast(intent);

                    AppBarLayout appBar = HomeFragment.this.rootView.findViewById(R.id.app_bar_layout);
                    appBar.setExpanded(true);
                }
            }
        });

        // Toggles the wallet top sheet, a view found from the window's root view rather than from
        // this fragment's layout. Tapping the sheet itself hides it right away, without the
        // collapse animation.
        toolbar.findViewById(R.id.btn_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout topSheetLayout = rootView.getRootView().findViewById(R.id.li_top_sheet);
                topSheetLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        topSheetLayout.setVisibility(View.GONE);
                    }
                });
                LinearLayout body = topSheetLayout.findViewById(R.id.li_top_sheet_body);
                if(topSheetLayout.getVisibility() == View.GONE ) {
                    topSheetLayout.setVisibility(View.VISIBLE);

                    if (getContext() != null) {
                        // A wallet view is inflated on every open, but it is only added when the
                        // body is empty, so the first open adds it and later opens reuse it.
                        View walletView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.top_sheet_my_wallet, body, false);
                        if (body.getChildCount() < 1)
                            body.addView(walletView);

                        // The order matters: expand the body, attach the shared layout manager and
                        // scroll listener, then request page 1. The response replaces the
                        // adapter's items and scrolls to the top.
                        expandWallet(body);
                        setupWalletList(body);
                        loadBalanceList(body, 1);
                    }
                }
                else {
                    // The sheet is hidden first and then the body's collapse animation is started.
                    topSheetLayout.setVisibility(View.GONE);
                    collapseWallet(body);
                }
            }
        });

        // Opens search with no keyword, and finish_flag is false.
        toolbar.findViewById(R.id.btn_search).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                openSearch(null, false);
            }
        });
    }

    /**
     * Uses a yyyy-MM-dd string for today. If it matches the stored notice date, notices are
     * fetched only when the "don't show today" flag is off. On a new day, the flag and date are
     * cleared first and notices are always fetched.
     */
    private void showNoticeIfNeeded() {
        String dateFormat = "yyyy-MM-dd";
        String currentDate = AppUtils.getCurrentTimeFormatted(dateFormat);
        boolean isReset = currentDate.equals(new UserManager().getNoticeAlertDate(getContext()));

        if(isReset){
            if (!new UserManager().isNoticeAlertNoShowOnlyToday(getContext())) {
                checkNotices();
            }
        }
        else {
            UserManager userManager = new UserManager();
            userManager.setNoticeAlertNoShowOnlyToday(getContext(), false);
            userManager.setNoticeAlertDate(getContext(), "");

            checkNotices();
        }
    }

    /**
     * Clears the panel only when hashtag_list is a CustomFlowLayout. The type keys "my", "follow",
     * "rec", "best" and "popular" each pick a matching branch in addHashtagButton.
     */
    private void loadTopMenus() {

        if (rootView != null) {
            ViewGroup hashtagList = (ViewGroup) rootView.findViewById(R.id.hashtag_list);
            if (hashtagList instanceof CustomFlowLayout) {
                ((CustomFlowLayout) hashtagList).removeAllViews();
            }
        }

        addHashtagButton(getString(R.string.main_top_menu_my), "my", null);
        addHashtagButton(getString(R.string.main_top_menu_follow), "follow", null);
        addHashtagButton(getString(R.string.main_top_menu_suggested), "rec", null);
        addHashtagButton(getString(R.string.main_top_menu_best), "best", null);
        addHashtagButton(getString(R.string.main_top_menu_popular), "popular", null);
    }

    /**
     * The request carries only the user's key; page is passed only to the response handler, which
     * uses it to choose between replacing and appending items.
     */
    private void loadBalanceList(final View view, final int page) {
        UserManager userManager = new UserManager();
        KeyHolder params = new KeyHolder(userManager.getKey(getContext()));

        final WalletManager walletManager = new WalletManager();
        walletManager.getMyBalanceList(params, createBalanceHandler(walletManager, page, view));
    }

    /**
     * Turns each non-null Catalog in balance_list into a WalletInfo and then shows the list. A
     * null list still shows an empty list, which clears the adapter on page 1. A failed result
     * check shows nothing, and exceptions are logged.
     */
    private ResponseListener createBalanceHandler(final WalletManager walletManager, final int page, final View view) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam request = walletManager.getRequest();

                    if (request.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        CmdParam result = request;

                        ArrayList<Catalog> list = AppUtils.castList(result.getResult().get("balance_list"), Catalog.class);

                        ArrayList<WalletInfo> walletList = new ArrayList<>();

                        if (list != null) {
                            for(int i = 0; i < list.size(); i++) {
                                WalletInfo wallet = new WalletInfo();
                                Catalog catalog = list.get(i);

                                if(catalog != null) {
                                    // The first catalog item becomes the image; an empty or null
                                    // item list leaves the image null.
                                    if (catalog.getItems() != null && catalog.getItems().size() > 0)
                                        wallet.setImage(catalog.getItems().get(0));
                                    else
                                        wallet.setImage(null);

                                    wallet.setPublisher(catalog.getPublisher());
                                    wallet.setIsbn(catalog.getIsbn());
                                    wallet.setLanguage(catalog.getLanguage());
                                    wallet.setAuthor(catalog.getAuthor());
                                    wallet.setGenre(catalog.getGenre());
                                    wallet.setFormat(catalog.getFormat());
                                    wallet.setPages(catalog.getPages());
                                    wallet.setEdition(catalog.getEdition());
                                    // Cover and summary are copied only when getPages()
                                    // upper-cased equals "Y", so "y" qualifies and a null value
                                    // does not.
                                    if (catalog.getPages() != null && catalog.getPages().toUpperCase().equals("Y")) {
                                        wallet.setCover(catalog.getCover());
                                        wallet.setSummary(catalog.getSummary());
                                    }

                                    walletList.add(wallet);
                                }
                            }
                        }

                        showBalanceList(view, walletList, page);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), "HomePageTap", e, "getMyBalanceListHandler");
                }
            }
        };
    }

    /**
     * Called on each open of the wallet sheet. It attaches the shared walletLayoutManager and adds
     * walletScrollListener to the list again.
     */
    private void setupWalletList(final View view) {
        RecyclerView recyclerView = view.findViewById(R.id.rv_my_wallet);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(walletLayoutManager);
        recyclerView.addOnScrollListener(walletScrollListener);
    }

    /**
     * Creates the adapter on the first call with an item click handler that does nothing. Page 1
     * replaces all items, resets the endless scroll listener and scrolls to position 0; any other
     * page appends.
     */
    private void showBalanceList(final View view, ArrayList<WalletInfo> balanceList, int page) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_my_wallet);
        MyWalletAdapter walletAdapter;

        if (recyclerView.getAdapter() == null) {
            walletAdapter = new MyWalletAdapter(view.getContext(), new MyWalletAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, WalletInfo mWallet) {

                }
            });

            recyclerView.setAdapter(walletAdapter);
        } else {
            walletAdapter = (MyWalletAdapter) recyclerView.getAdapter();
        }

        if (page == 1) { // 목록 처음으로 보여지게
            walletAdapter.setItems(balanceList);
            if (walletScrollListener != null)
                walletScrollListener.reset();
            if (recyclerView.getLayoutManager() != null)
                recyclerView.getLayoutManager().scrollToPosition(0);
        }
        else {
            walletAdapter.appendItems(balanceList);
        }
    }

    private void expandWallet(final View view) {
        // Measures at the parent's exact width with unbounded height to find the natural height,
        // so the parent must already be laid out with a real width.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        // The view starts at 1 px and grows toward targetHeight over 100 ms.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At each frame, height is targetHeight × t; for example, 300 px at t = 0.5 gives
                // 150 px. At t == 1 it switches to WRAP_CONTENT, so items loaded later can still
                // resize it.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(100);
        view.startAnimation(a);
    }

    /**
     * Shrinks from the last measured height: for example, 300 px at t = 0.25 gives 300 − 75 = 225
     * px. At the end it sets the view to GONE instead of 0 px; the layout height keeps the last
     * frame's value.
     */
    private void collapseWallet(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                }else{
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(100);
        view.startAnimation(a);
    }

    /**
     * Registers this fragment as the feed container's clear-dim listener and sets the starting tab
     * state: FOLLOW true, every other filter false. Without the map entries, selectTopMenu would
     * fail when it unboxes them.
     */
    private void setupTopBar(final View view) {
        CustomFrameLayout feedContainer = view.findViewById(R.id.feedListContainer);
        feedContainer.setClearDimListener(this);

        tabSelectionStates.put(FeedTypes.FeedFilter.MY, Boolean.FALSE);
        tabSelectionStates.put(FeedTypes.FeedFilter.FOLLOW, Boolean.TRUE);
        tabSelectionStates.put(FeedTypes.FeedFilter.RECOMMEND, Boolean.FALSE);
        tabSelectionStates.put(FeedTypes.FeedFilter.BEST, Boolean.FALSE);
        tabSelectionStates.put(FeedTypes.FeedFilter.POPULAR, Boolean.FALSE);
        tabSelectionStates.put(FeedTypes.FeedFilter.HASHTAG, Boolean.FALSE);

        int sdkInt = Build.VERSION.SDK_INT;

        TextView txtFollow = (TextView) view.findViewById(R.id.txt_top_follow);
        txtFollow.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_242329));
        txtFollow.setTextAppearance(getActivity(), R.style.font_03);

        view.findViewById(R.id.top_btn_expand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHashtagArea();
            }
        });

        // 나의 글쓰기 Click
        view.findViewById(R.id.btn_top_my)
                .setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // Closes the panel first, so the feed is undimmed before the write request
                        // is forwarded to the child list.
                        hideHashtagArea();

                        onResult(FeedTypes.RewardType.DAILY, FeedTypes.EditMode.WRITE, 0);
                    }
                });

        UserManager userManager = new UserManager();
        UserDetail userDetail = userManager.loadUserInfo(getContext());

        String imagePath = userDetail.getPhotoUrl();

        ImageView txtTopMyDefault = view.findViewById(R.id.iv_top_my_default);
        ImageView imgMyBgVew = view.findViewById(R.id.iv_top_my_bg);
        LinearLayout viewMyBg = view.findViewById(R.id.li_top_my_bg);
        ImageView imgMyView = view.findViewById(R.id.iv_top_my);
        ImageView imgMyViewPlus = view.findViewById(R.id.iv_top_my_plus);

        // With no profile photo path, only the default icon is shown; the background, photo and
        // plus views are hidden.
        if (imagePath == null || imagePath.isEmpty()) {
            imgMyBgVew.setVisibility(View.GONE);
            viewMyBg.setVisibility(View.GONE);
            imgMyView.setVisibility(View.GONE);
            imgMyViewPlus.setVisibility(View.GONE);
            txtTopMyDefault.setVisibility(View.VISIBLE);
        } else {

            txtTopMyDefault.setVisibility(View.GONE);
            imgMyBgVew.setVisibility(View.VISIBLE);
            viewMyBg.setVisibility(View.VISIBLE);
            imgMyView.setVisibility(View.VISIBLE);
            imgMyViewPlus.setVisibility(View.VISIBLE);

            // The image is center-cropped first and then circle-cropped, so any photo fills a
            // round avatar.
            BitmapTransformation[] circle = {new CenterCrop(), new CircleCrop()};

            if (getContext() != null) {
                // The URL is the user's image base URL joined directly to the photo path, with no
                // separator added.
                Glide.with(getContext())
                        .load(userDetail.getImageBaseUrl() + imagePath)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                txtTopMyDefault.setVisibility(View.VISIBLE);
                                imgMyBgVew.setVisibility(View.GONE);
                                viewMyBg.setVisibility(View.GONE);
                                imgMyView.setVisibility(View.GONE);
                                imgMyViewPlus.setVisibility(View.GONE);
                                // Returning true tells Glide the failure is handled, so no error
                                // drawable is set; the views switch back to the default icon
                                // instead.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide place the loaded image into imgMyView
                                // as usual.
                                return false;
                            }
                        })
                        .transform(circle).into(imgMyView);
            }
        }

        // 팔로우 글보기 Click
        view.findViewById(R.id.btn_top_follow)
                .setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        hideHashtagArea();

                        // Reselecting the current type only closes the panel. Otherwise the tab
                        // highlight is changed before the child list is switched.
                        if (feedType != FeedListFragment.ListType.FOLLOW) {

                            selectTopMenu(FeedTypes.FeedFilter.FOLLOW);
                            changeFeedList(FeedListFragment.ListType.FOLLOW);
                        }
                    }
                });

        // 추천 글보기 Click
        view.findViewById(R.id.btn_top_recommend)
                .setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        hideHashtagArea();

                        // As with the follow tab, the list is switched only when feedType differs.
                        if (feedType != FeedListFragment.ListType.RECOMMEND) {
                            selectTopMenu(FeedTypes.FeedFilter.RECOMMEND);

                            changeFeedList(FeedListFragment.ListType.RECOMMEND);
                        }
                    }
                });

        // 베스트 글보기 Click
        view.findViewById(R.id.btn_top_best)
                .setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        hideHashtagArea();

                        // As with the follow tab, the list is switched only when feedType differs.
                        if (feedType != FeedListFragment.ListType.BEST) {
                            selectTopMenu(FeedTypes.FeedFilter.BEST);

                            changeFeedList(FeedListFragment.ListType.BEST);
                        }
                    }
                });

        // 대중의 연인 글보기 Click
        view.findViewById(R.id.btn_top_popular)
                .setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        hideHashtagArea();

                        // As with the follow tab, the list is switched only when feedType differs.
                        if (feedType != FeedListFragment.ListType.POPULAR) {
                            selectTopMenu(FeedTypes.FeedFilter.POPULAR);

                            changeFeedList(FeedListFragment.ListType.POPULAR);
                        }
                    }
                });
    }

    /**
     * The button is inflated with no parent, so its layout params are set by hand below; the lint
     * suppression covers that.
     */
    @SuppressLint("InflateParams")
    private void addHashtagButton(String data, String type, Conversation feed) {
        // data is the label text and type selects the click action. feed is used only for
        // "hashtag" and "event" buttons. A null label or type adds no button.
        if (data == null)
            return;

        String hashTagName = data;
        final String hashTagType = type;

        if (hashTagName == null || hashTagType == null)
            return;

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ConstraintLayout button = (ConstraintLayout) vi.inflate(R.layout.view_fp_top_main_feed_tag_btn, null);

        TextView tvHashtag = button.findViewById(R.id.tv_hashtag);
        tvHashtag.setText(hashTagName);

        View.OnClickListener onClickListener;
        // A category click greys every tab, toggles the panel (closing it, since the click came
        // from inside the open panel), and shows the EXHIBIT_CATEGORY list for this feed.
        if (hashTagType.equals("hashtag") || hashTagType.equals("event")) {
            // Hashtag
            onClickListener = new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    resetTopMenuColors();
                    toggleHashtagArea();
                    changeFeedWithEvent(FeedListFragment.ListType.EXHIBIT_CATEGORY, feed);
                }
            };
        }
        else if (hashTagType.equals("my")) {
            // My
            onClickListener = new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Forwards the same write request as the top bar's write button, then toggles
                    // the panel closed.
                    onResult(FeedTypes.RewardType.DAILY, FeedTypes.EditMode.WRITE, 0);
                    toggleHashtagArea();
                }
            };
        }
        else if (hashTagType.equals("follow")) {
            // Follow
            onClickListener = new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The list is reloaded only if it is not already FOLLOW, but the panel is
                    // always toggled and the tab highlight refreshed. selectTopMenu returns early
                    // if FOLLOW is already marked.
                    if (feedType != FeedListFragment.ListType.FOLLOW) {
                        changeFeedList(FeedListFragment.ListType.FOLLOW);
                    }

                    toggleHashtagArea();
                    selectTopMenu(FeedTypes.FeedFilter.FOLLOW);
                }
            };
        }
        else if (hashTagType.equals("rec")) {
            // Recommend
            onClickListener = new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Same pattern as the follow button, for RECOMMEND.
                    if (feedType != FeedListFragment.ListType.RECOMMEND) {
                        changeFeedList(FeedListFragment.ListType.RECOMMEND);
                    }

                    toggleHashtagArea();
                    selectTopMenu(FeedTypes.FeedFilter.RECOMMEND);
                }
            };
        }
        else if (hashTagType.equals("best")) {
            // Best
            onClickListener = new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Same pattern as the follow button, for BEST.
                    if (feedType != FeedListFragment.ListType.BEST) {
                        changeFeedList(FeedListFragment.ListType.BEST);
                    }

                    toggleHashtagArea();
                    selectTopMenu(FeedTypes.FeedFilter.BEST);
                }
            };
        }
        else if (hashTagType.equals("popular")) {
            // Popular
            onClickListener = new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Same pattern as the follow button, for POPULAR.
                    if (feedType != FeedListFragment.ListType.POPULAR) {
                        changeFeedList(FeedListFragment.ListType.POPULAR);
                    }

                    toggleHashtagArea();
                    selectTopMenu(FeedTypes.FeedFilter.POPULAR);
                }
            };
        }
        else
            return;

        button.setOnClickListener(onClickListener);

        CustomFlowLayout.FlowLayoutParams params = new CustomFlowLayout.FlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The margins are 6 dp on the left and 6.3 dp below, converted to pixels for the current
        // display.
        params.leftMargin = AppUtils.dpToPx(getContext(), 6);
        params.bottomMargin = AppUtils.dpToPx(getContext(), 6.3f);

        button.setLayoutParams(params);

        // The button is added only while the view exists and hashtag_list is a CustomFlowLayout.
        if (rootView != null) {
            ViewGroup hashtagList = (ViewGroup) rootView.findViewById(R.id.hashtag_list);
            if (hashtagList instanceof CustomFlowLayout) {
                ((CustomFlowLayout) hashtagList).addView(button);
            }
        }
    }

    public void expandAppBar() {
        // Expands the app bar with its default animation.
        AppBarLayout appBar = this.rootView.findViewById(R.id.app_bar_layout);
        if (appBar != null) {
            appBar.setExpanded(true);
        }
    }

    /**
     * Asks the server for the current contest cycle. The turn to check is the value itself when
     * the setting is enabled, or value − 1 otherwise; for example, a value of "12" that is
     * disabled gives 11. A result is fetched only when that turn is higher than the stored
     * last_show_turn_no.
     */
    private void checkContestCycle() {
        ChatRoomTag tag = new ChatRoomTag();
        UserManager userManager = new UserManager();
        tag.setTag(userManager.getKey(getContext()));

        final FeedManager feedManager = new FeedManager();
        feedManager.getCurrentContestCycle(tag, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                CmdParam cmdParam;

                try {
                    cmdParam = feedManager.getLastRequest();

                    if (cmdParam.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        AccountSetting value = (AccountSetting) cmdParam.getResult().get("cur_contest_cycle");

                        // A missing setting or value ends the check quietly. A value that is not a
                        // number makes parseInt throw, which the catch turns into a debug toast.
                        if (value == null || value.getValue() == null)
                            return;

                        int contestTurn = 0;
                        if (value.isEnabled())
                            contestTurn = Integer.parseInt(value.getValue());
                        else
                            contestTurn = Integer.parseInt(value.getValue()) - 1;

                        if (Prefs.getIntPref(getContext(), "last_show_turn_no") < contestTurn) {
                            loadContestResult(contestTurn);
                        }
                    }
                } catch (Exception e) {
                    AppUtils.showDebugToast(getContext(), "2131886318\ngetCurrentContestCycleHandler\n" + e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the result for one turn and shows it only inside a one-day window. The window starts
     * at createdAt (seconds × 1000) and ends at the same clock time one calendar day later, with
     * both ends excluded.
     */
    public void loadContestResult(int turn) {
        UserManager userManager = new UserManager();
        final ContestResultRequest info = new ContestResultRequest(userManager.getKey(getContext()), String.valueOf(turn));
        final FeedManager feedManager = new FeedManager();
        feedManager.getContestResult(info, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                CmdParam cmdParam = feedManager.getLastRequest();

                try {
                    if (cmdParam.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, false)) {

                        Cart cart = (Cart) cmdParam.getResult().get("contest_result");

                        long currentTime = System.currentTimeMillis();
                        // createdAt is in seconds; for example, T seconds becomes T × 1000 ms. The
                        // Calendar adds one day instead of a fixed 86,400,000 ms.
                        long showTimeStart = cart.getCreatedAt() * 1000L;

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(showTimeStart);
                        calendar.add(Calendar.DAY_OF_MONTH, 1);

                        LogUtils.logInfo("HomePageTap", "period showing bet result : " +
                                AppUtils.formatDate("yyyy-MM-dd hh:mm:ss", showTimeStart) + "/" +
                                AppUtils.formatDate("yyyy-MM-dd hh:mm:ss", calendar.getTimeInMillis()));

                        if (currentTime > showTimeStart && currentTime < calendar.getTimeInMillis()) {
                            // 팝업을 보여준다
                            showBetResult(turn, cart);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a missing contest_result, is caught and shown as a
                    // debug toast.
                    AppUtils.showDebugToast(getContext(), "2131886318\ngetContestResult\n" + e.getMessage());
                }
            }
        });
    }

    /**
     * Starts the popup only while the fragment is RESUMED; a result that arrives in any other
     * state is dropped, not queued. The cart and turn travel inside a nested Bundle stored under
     * "bundle".
     */
    public void showBetResult(int turn, Cart cart) {
        if(getLifecycle().getCurrentState() == Lifecycle.State.RESUMED){
                Intent intent = new Intent(getContext(), BetResultPopupActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("contest_result", cart);
                bundle.putInt("contest_turn",turn);
                intent.putExtra("bundle",bundle);
                startActivity(intent);
        }
    }

    /**
     * Requests the notice list with the user's key and device type "Android".
     */
    private void checkNotices() {
        ChatPin params = new ChatPin();
        params.setToken(new UserManager().getKey(getContext()));
        params.setDeviceType("Android");

        final InfoManager infoManager = new InfoManager();
        infoManager.getNoticeAlert(params, createNoticeHandler(infoManager));
    }

    /**
     * The dialog is shown from the finally block whenever the cast list is non-empty and a context
     * exists. A failed check or an exception leaves the list null, so no dialog opens.
     */
    private ResponseListener createNoticeHandler(final InfoManager infoManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                List<NoticeAlertItem> noticeList = null;

                try {
                    CmdParam request = infoManager.getRequest();

                    if (request.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        noticeList = AppUtils.castList(request.getResult().get("notice_list"), NoticeAlertItem.class);
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), "HomePageTap", e, "getNoticeAlertHandler");
                } finally {
                    if (noticeList != null && noticeList.size() > 0) {
                        if (getContext() == null) {
                            return;
                        }

                        NoticeDialog noticeDialog = new NoticeDialog(getContext(), new NoticeDialog.OnNoticeCloseListener() {
                            @Override
                            public void onClose() {
                                UserManager userManager = new UserManager();
                                // Closing the dialog sets the no-show flag and stores today's
                                // date, so showNoticeIfNeeded skips fetching for the rest of that
                                // day.
                                userManager.setNoticeAlertNoShowOnlyToday(getContext(), true);
                                userManager.setNoticeAlertDate(getContext(), AppUtils.getCurrentTimeFormatted("yyyy-MM-dd"));
                            }
                        });

                        noticeDialog.showNotices(noticeList);
                        noticeDialog.show();
                    }
                }
            }
        };
    }

    /**
     * Each category whose first member has a non-null origin becomes a panel button, labelled with
     * getPreview() and typed by getOwner(). Its owner string must be "hashtag" or "event" to open
     * the category view; one of the fixed keys gets that key's action, and any other string adds
     * nothing.
     */
    private void loadExhibitCategories() {
        UserManager userManager = new UserManager();

        TokenRecord tokenRecord = new TokenRecord();
        tokenRecord.setToken(userManager.getKey(getContext()));

        final InfoManager infoManager = new InfoManager();
        infoManager.getExhibitCategory(tokenRecord, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam request = infoManager.getRequest();

                    if (request.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        List<Conversation> categories = (List<Conversation>) request.getResult().get("exhibit_category");

                        if (categories == null)
                            return;

                        for (int i = 0; i< categories.size(); i++) {
                            Conversation feed = categories.get(i);

                            // A category with no members makes get(0) throw. The catch logs it,
                            // and the categories after it in the loop are not added.
                            ImageItem img = feed.getMembers().get(0);

                            if (img.getOrigin() == null) {
                                continue;
                            }

                            HomeFragment.this.addHashtagButton(feed.getPreview(), feed.getOwner(), feed);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), "HomePageTap", e, "getRealTimeHashTagHandler");
                }
            }
        });

    }
}
