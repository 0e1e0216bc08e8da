/*
 * Keeps one fragment per tab key in a cache and swaps them inside a container view as tabs are
 * selected. The key list maps positions to the keys "comment", "like" and "re_feed", and each
 * fragment is built from the feed item the first time its tab is selected. selectTab opens one
 * transaction that hides every cached fragment, shows or creates the chosen one and commits, and
 * Refreshable fragments are told when they are hidden or shown. The activity is held weakly, so
 * selections after it is gone do nothing.
 */
package norraren.app.futurepia.messenger.activity.feed.tab;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.feed.comment.FeedCommentFragment;
import norraren.app.futurepia.messenger.feed.comment.FeedMemberFragment;
import norraren.app.futurepia.messenger.feed.comment.FeedMemberListener;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class TabFeedManager {
    /**
     * Maps key to fragment; entries appear only when createFragment builds one, so an unknown key
     * never gets an entry.
     */
    private Map<String, Fragment> fragments = null;
    private WeakReference<FragmentActivity> activityRef;
    private int containerId;
    /**
     * Starts at -1 so that a first selection of position 0 is not skipped as a repeat.
     */
    private int currentPosition;
    private List<String> keys = null;
    private MessageDetail feedInfo;
    private FeedMemberListener callback;

    /**
     * A null activity makes the constructor return early, leaving the cache, keys and feed item
     * unset; selectTab then returns at once and getFragmentCount reports 0.
     */
    public TabFeedManager(FragmentActivity activity, int containerId, MessageDetail feedInfo, List<String> keys, FeedTypes.ActivityType type, FeedMemberListener callback ) {
        if( activity == null ) {
            LogUtils.logInfo("TabFeedManager", "## TabContentManager activity null");
            return;
        }
        activityRef = new WeakReference<>(activity);

        this.containerId = containerId;
        this.currentPosition = -1;

        this.callback = callback;

        fragments = new HashMap<>();
        this.keys = keys;
        this.feedInfo = feedInfo;
    }

    /**
     * Creates the fragment for the position and adds it to the container within the caller's
     * transaction; a null result adds nothing.
     */
    private Fragment addFragment(FragmentTransaction fragmentTransaction, int position) {
        LogUtils.logInfo("TabFeedManager", "## addFragment positino : " + position);
        if( fragmentTransaction == null ) {
            LogUtils.logInfo("TabFeedManager", "## addFragment fragmentTransaction null");
            return null;
        }

        Fragment fragment = createFragment(position);
        if( fragment != null ) {
            fragmentTransaction.add(containerId, fragment);
        }
        return fragment;
    }

    /**
     * Empties the cache only; fragments already added to the container stay there, and the next
     * show of a position creates and adds a new instance.
     */
    public void clearFragments() {
        fragments.clear();
    }


    /**
     * Returns null when there is no feed item, when the position is outside keys, or for a key
     * other than the three handled. The comment tab gets FeedCommentFragment, while like and
     * re_feed share FeedMemberFragment with the matching activity type.
     */
    private Fragment createFragment(int position) {
        if( feedInfo == null ) {
            return null;
        }
        Fragment fragment = null;
        String key = getKeyByPos(position);
        if( fragments == null ) {
            return fragment;
        }
        if( key == null ) {
            return fragment;
        }

        LogUtils.logInfo("TabFeedManager", "## createFragment key : " + key);
        switch (key) {
            case "comment": {
                fragment =
                        FeedCommentFragment.newInstance(feedInfo, feedInfo.getFeedIdx(), callback);
                fragments.put(key, fragment);
                break;
            }
            case "like": {
                fragment =
                        FeedMemberFragment.newInstance(FeedTypes.ActivityType.LIKE, feedInfo.getFeedIdx(), feedInfo, callback);
                fragments.put(key, fragment);
                break;
            }
            case "re_feed": {
                fragment =
                        FeedMemberFragment.newInstance(FeedTypes.ActivityType.RE_FEED, feedInfo.getFeedIdx(), feedInfo, callback);
                fragments.put(key, fragment);
                break;
            }
            default:
                break;

        }

        return fragment;
    }

    private Fragment getFragmentByKey(String key) {
        // An empty cache yields null, which makes showFragment create the fragment on first use.
        if( key == null || keys == null || fragments == null || fragments.isEmpty() ) {
            LogUtils.logInfo("TabFeedManager", "getFragmentByKey invalid args");
            return null;
        }

        Fragment fragment = fragments.get(key);
        return fragment;
    }

    private Fragment getFragmentByPos(int pos) {
        LogUtils.logInfo("TabFeedManager", "## getFragmentByPos pos : " + pos);
        return getFragmentByKey(getKeyByPos(pos));
    }

    /**
     * Positions outside 0..size-1 give null instead of throwing, e.g. with keys ["comment",
     * "like"], pos 2 returns null.
     */
    private String getKeyByPos(int pos) {
        String key = null;
        if( keys == null ) {
            LogUtils.logInfo("TabFeedManager", "getKeyByPos invalid args");
            return key;
        }

        if( pos < 0 || pos >= keys.size() ) {
            LogUtils.logInfo("TabFeedManager", "getKeyByPos invalid pos : " + pos);
            return key;
        }

        key = keys.get(pos);

        return key;
    }

    private void hideAllFragments(FragmentTransaction fragmentTransaction) {
        LogUtils.logInfo("TabFeedManager", "## hideAllFragment");
        if( fragmentTransaction == null ) {
            LogUtils.logInfo("TabFeedManager", "## showFragment fragmentTransaction is null");
            return;
        }

        // Only cached fragments are hidden; positions never shown are skipped.
        for( int i = 0 ; i < keys.size() ; ++i ) {
            Fragment fragment = getFragmentByPos(i);
            if( fragment == null ) {
                continue;
            }
            fragmentTransaction.hide(fragment);

            if (fragment instanceof Refreshable)
                ((Refreshable) fragment).onLoadEnd();
        }
    }

    private void showFragment(FragmentTransaction fragmentTransaction, int position) {
        LogUtils.logInfo("TabFeedManager", "## showFragment position : " + position );
        if( fragmentTransaction == null ) {
            LogUtils.logInfo("TabFeedManager", "## showFragment fragmentTransaction is null");
        }

        // Reuses the cached fragment or creates and adds one in the same transaction, then shows
        // it.
        Fragment fragment = getFragmentByPos(position);
        if (fragment == null) {
            fragment = addFragment(fragmentTransaction, position);
        }

        if (fragment != null) {
            fragmentTransaction.show(fragment);

            if (fragment instanceof Refreshable)
                ((Refreshable) fragment).onLoadStart();
        }


    }

    /**
     * Selecting the current position again does nothing. The position is recorded before the
     * activity check, so it changes even when no transaction runs.
     */
    public void selectTab(int position) {
        if( currentPosition == position ) {
            return;
        }
        currentPosition = position;

        if( activityRef == null ) {
            return;
        }

        FragmentActivity activity = activityRef.get();
        if( activity != null ) {
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            hideAllFragments(fragmentTransaction);

            showFragment(fragmentTransaction, position);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);

            fragmentTransaction.commit();

        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Unlike getKeyByPos, the index is not range-checked, so it must lie within keys; a key whose
     * fragment was never created returns null.
     */
    public Fragment getFragment(int index){
        if( keys == null ) {
            return null;
        }
        String key = keys.get(index);
        return fragments.get(key);
    }

    /**
     * Counts created fragments, not tabs, so it is 0 before any selection.
     */
    public int getFragmentCount() {
        if(fragments == null)
            return 0;
        return fragments.size();
    }
}
