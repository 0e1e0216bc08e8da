/*
 * Manages the park screen's three sub-tab fragments inside a host fragment's child fragment
 * manager and shows one at a time by hiding the rest. It works like MainTabManager: the keys fix
 * the positions, the best tab is built and added on construction, and the fork and lego list tabs
 * are created on first selection and kept in a key-to-fragment map. Unlike MainTabManager, it
 * records the selected position for the host to query. It also hands its game code to any
 * LegoFragment it shows.
 */
package norraren.app.futurepia.messenger.chattab;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import norraren.app.futurepia.messenger.feed3.FeedListFragment;
import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.fork2.ForkListFragment;
import norraren.app.futurepia.messenger.lego2.LegoFragment;
import norraren.app.futurepia.messenger.lego2.LegoListFragment;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ParkTabManager {
    /**
     * View id of the child container that every sub-tab is added to.
     */
    private int containerId;
    private String[] keys = null;
    private Map<String, Fragment> fragments = null;
    /**
     * Weak link to the host fragment whose child fragment manager holds the sub-tabs.
     */
    private WeakReference<Fragment> fragmentRef;
    /**
     * Passed to a LegoFragment each time showFragment returns one.
     */
    private String gameCode;

    /**
     * Builds the tab at pos and queues its add on the caller's transaction; when pos has no tab,
     * it returns null and adds nothing.
     */
    private Fragment addFragment(FragmentTransaction fragmentTransaction, int pos) {
        LogUtils.logInfo("TabParkManager", "## addFragment positino : " + pos);
        Fragment ret = null;
        if (fragmentTransaction == null) {
            LogUtils.logInfo("TabParkManager", "## addFragment fragmentTransaction null");
            return ret;
        }

        ret = createFragment(pos);
        if (ret != null) {
            fragmentTransaction.add(containerId, ret);
        }

        return ret;
    }

    private Fragment createFragment(int pos) {
        final String key = getKeyByPos(pos);

        Fragment ret = null;
        switch (key) {
            case "best":
                ret = FeedListFragment.newInstance(FeedListFragment.ListType.POP);
                fragments.put(key, ret);
                break;

            // The fork list starts in OrderType.ALL, the same order that ParkFragment's type
            // button starts on.
            case "fork":
                ret = ForkListFragment.newInstance(
                        FeedTypes.ListType.NORMAL,
                        FeedTypes.ResultFilter.all,
                        FeedTypes.ApprovalFilter.all,
                        ForkListFragment.OrderType.ALL,
                        "",
                        FeedTypes.DividerStyle.DIVIDER_VERTICAL_SPACING,
                        false
                );
                fragments.put(key, ret);
                break;

            case "lego_list":
                ret = LegoListFragment.newInstance(LegoListFragment.ListType.LEGO_LIST);
                fragments.put(key, ret);
                break;
        }

        return ret;
    }

    /**
     * Returns keys[pos] for 0 <= pos < 3 and null otherwise; 2 gives "lego_list" and -1 gives
     * null.
     */
    private String getKeyByPos(int pos) {
        String ret = null;

        if (keys == null) {
            LogUtils.logInfo("TabParkManager", "getKeyByPos invalid args");
            return ret;
        }

        if (pos < 0 || pos >= keys.length) {
            LogUtils.logInfo("TabParkManager", "getKeyByPos invalid pos : " + pos);
            return ret;
        }

        ret = keys[pos];
        return ret;
    }

    /**
     * The key order defines the positions and must match the ParkFragment.ParkTab ordinals; only
     * the best tab is built now.
     */
    private void initTabs() {
        fragments = new HashMap<>();
        String[] keys = {
                        "best",
                        "fork",
                        "lego_list"};
        this.keys = keys;

        Fragment fragment = FeedListFragment.newInstance(FeedListFragment.ListType.POP);
        fragments.put(keys[0], fragment);
    }

    private void setupView() {
        LogUtils.logInfo("TabParkManager", "## setupView");
        if (fragmentRef == null) {
            LogUtils.logInfo("TabParkManager", "## fragmentWeakReference null");
            return;
        }

        FragmentManager fragmentManager = fragmentRef.get().getChildFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (fragmentTransaction != null) {
            int idx = 0;
            Fragment fragment = null;
            fragment = getFragmentByPos(idx);
            if (fragment != null) {
                fragmentTransaction.add(containerId, fragment);
            }
            // commit() only schedules the add, so it runs later on the main thread rather than
            // before the constructor returns.
            fragmentTransaction.commit();
        }
    }

    /**
     * With a null host it returns before setting any state, and tabSelected then returns at once.
     */
    public ParkTabManager(Fragment fragment, int containerId) {
        LogUtils.logInfo("TabParkManager", "## TabParkManager");
        if (fragment == null) {
            LogUtils.logInfo("TabParkManager", "## TabParkManager fragment null");
            return;
        }

        this.fragmentRef = new WeakReference<>(fragment);
        this.containerId = containerId;

        initTabs();
        setupView();
    }

    public void clearTabs() {
        LogUtils.logDebug("TabParkManager", "## clearTab");

        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
    }

    public Fragment getFragmentByKey(String key) {
        Fragment ret = null;

        if (key == null || keys == null || fragments == null || fragments.isEmpty()) {
            LogUtils.logInfo("TabParkManager", "getFragmentByKey invalid args");
            return ret;
        }

        ret = fragments.get(key);
        return ret;
    }

    public Fragment getFragmentByPos(int pos) {
        LogUtils.logInfo("TabParkManager", "## getFragmentByPos pos : " + pos);

        String key = getKeyByPos(pos);
        return getFragmentByKey(key);
    }

    /**
     * Last position passed to tabSelected, or 0 (best) before any selection. ParkFragment uses it
     * to route refreshes and the fork filter and to decide whether the write button shows.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Queues a hide for every sub-tab already created; tabs not yet in the map are skipped.
     */
    public void hideAllFragments(FragmentTransaction fragmentTransaction) {
        LogUtils.logInfo("TabParkManager", "## hideAllFragment");
        if (fragmentTransaction == null) {
            LogUtils.logInfo("TabParkManager", "## showFragment fragmentTransaction is null");
            return;
        }

        for (int i = 0; i < keys.length; i++) {
            Fragment tmp = getFragmentByPos(i);
            if (tmp != null) {
                fragmentTransaction.hide(tmp);
            }
        }
    }

    /**
     * Reuses or creates the tab at pos within the same transaction, gives a LegoFragment the
     * current game code, and queues show. The caller hides the other tabs and commits.
     */
    public Fragment showFragment(FragmentTransaction fragmentTransaction, int pos) {
        LogUtils.logInfo("TabParkManager", "## showFragment position : " + pos);
        Fragment ret = null;

        if (fragmentTransaction == null) {
            LogUtils.logInfo("TabParkManager", "## showFragment fragmentTransaction is null");
            return ret;
        }

        ret = getFragmentByPos(pos);
        if (ret == null) {
            ret = addFragment(fragmentTransaction, pos);
        }

        if(ret instanceof LegoFragment) {
            ((LegoFragment)ret).setGameCode(gameCode);
        }

        fragmentTransaction.show(ret);

        return ret;
    }

    /**
     * Set by tabSelected before the fragment manager check, so it holds idx even when no
     * transaction runs.
     */
    private int selectedIndex = 0;

    /**
     * Hides all created sub-tabs, shows the one at idx and commits synchronously, so that tab
     * exists and is visible before it is notified.
     */
    public void tabSelected(int idx, int count) {
        LogUtils.logDebug("TabParkManager", "## tabSelected : " + idx + ", idx : " + count);
        if (fragmentRef == null) {
            LogUtils.logDebug("TabParkManager", "## fragmentWeakReference : " + idx + ", idx : " + count);
            return;
        }

        selectedIndex = idx;

        FragmentManager fragmentManager = fragmentRef.get().getChildFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        hideAllFragments(fragmentTransaction);
        Fragment fragment = showFragment(fragmentTransaction, idx);
        fragmentTransaction.setTransition(0);
        fragmentTransaction.commitNow();

        // Notified after the synchronous commit, so a Refreshable park tab gets onLoadStart once
        // it is created and shown.
        if (fragment instanceof Refreshable) {
            if (fragment instanceof HomeFragment || fragment instanceof ChatPageTab) {
                ((Refreshable) fragment).onRoomSelected(count);
            } else {
                ((Refreshable) fragment).onLoadStart();
            }
        }
    }
}
