/*
 * Keeps the main screen's five tab fragments in one container of an activity and shows one at a
 * time by hiding the rest. The constructor fixes the key order, then builds the tab at position 0
 * and adds it at once. Every other tab is created on its first selection and after that is reused
 * from a key-to-fragment map. A position maps to a key through the keys array and a key maps to a
 * fragment through the map, so the two must stay in step. Selection, reselection and unselection
 * pass the given count, or a load signal, to whichever tab handles it.
 */
package norraren.app.futurepia.messenger.chattab;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.util.LogUtils;

public class MainTabManager {
    /**
     * View id of the container that every tab fragment is added to; set once by the constructor.
     */
    private int containerId;
    /**
     * Tab keys in position order, so position 3 is "chat". Stays null if the constructor got a
     * null activity, and then every position lookup returns null.
     */
    private String[] keys = null;
    /**
     * Holds only the tabs created so far, by key; a key with no entry means that tab has not been
     * added to the container yet.
     */
    private Map<String, Fragment> fragments = null;
    /**
     * Held weakly so this manager does not keep the activity alive; once the activity is
     * collected, setupView and tabSelected return without doing anything.
     */
    private WeakReference<FragmentActivity> activityRef;

    /**
     * Creates the tab for pos and queues its add on the caller's transaction, so it appears only
     * when that transaction commits. If no tab matches pos, it returns null and leaves the
     * transaction untouched.
     */
    private Fragment addFragment(FragmentTransaction fragmentTransaction, int pos) {
        LogUtils.logInfo("TabContentManager", "## addFragment positino : "+pos);
        Fragment ret = null;
        if (fragmentTransaction == null) {
            LogUtils.logInfo("TabContentManager", "## addFragment fragmentTransaction null");
            return ret;
        }

        ret = createFragment(pos);
        if (ret != null) {
            fragmentTransaction.add(containerId, ret);
        }
        return ret;
    }

    /**
     * Builds a new fragment for the key at pos and records it in the map, recreating the map if
     * clearTabs dropped it. A key outside the five cases leaves the map unchanged and returns
     * null.
     */
    private Fragment createFragment(int pos) {
        final String key = getKeyByPos(pos);

        Fragment ret = null;
        if (fragments == null) {
            fragments = new HashMap<>();
        }
        switch (key) {
            case "home":
                ret = HomeFragment.newInstance();
                fragments.put(key, ret);
                break;
            case "betting":
                ret = ParkFragment.newInstance();
                fragments.put(key, ret);
                break;
            case "chat":
                ret = ChatPageTab.newInstance();
                fragments.put(key, ret);
                break;
            case "mining":
                ret = MiningTabFragment.newInstance();
                fragments.put(key, ret);
                break;
            case "setting":
                ret = MyAccountInfoFragment.newInstance();
                fragments.put(key, ret);
                break;
        }

        return ret;
    }

    /**
     * Returns keys[pos] for 0 <= pos < keys.length and null otherwise; with five keys, 4 gives
     * "setting" and 5 gives null.
     */
    private String getKeyByPos(int pos) {
        String ret = null;

        if (keys == null) {
            LogUtils.logInfo("TabContentManager", "getKeyByPos invalid args");
            return ret;
        }

        if (pos < 0 || pos >= keys.length) {
            LogUtils.logInfo("TabContentManager", "getKeyByPos invalid pos : "+pos);
            return ret;
        }

        ret = keys[pos];
        return ret;
    }

    /**
     * The array order defines the positions: home 0, mining 1, betting 2, chat 3, setting 4. Only
     * the home tab is built here; the others wait for createFragment.
     */
    private void initTabs() {
        fragments = new HashMap<>();

        String[] keys = {
                "home",
                "mining",
                "betting",
                "chat",
                "setting",
        };

        this.keys = keys;

        Fragment fragment = HomeFragment.newInstance();
        fragments.put(keys[0], fragment);
    }

    private void setupView() {
        LogUtils.logInfo("TabContentManager", "## setupView");
        if (activityRef == null) {
            LogUtils.logInfo("TabContentManager", "## fragmentActivityWeakReference null");
            return;
        }
        FragmentActivity fragmentActivity= activityRef.get();
        if (fragmentActivity == null) {
            return;
        }

        // The home tab from initTabs is the only fragment added here; later tabs are added through
        // showFragment.
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (fragmentTransaction != null) {
            int idx = 0;
            Fragment fragment = null;
            fragment = getFragmentByPos(idx);
            if (fragment != null) {
                fragmentTransaction.add(containerId, fragment);
            }
            // Committed at once, so the home tab is added before the activity hands it a link.
            fragmentTransaction.commitNow();
        }
    }

    /**
     * With a null activity it returns before setting any state, which leaves keys and the map
     * null.
     */
    public MainTabManager(FragmentActivity fragmentActivity, int containerId) {
        LogUtils.logInfo("TabContentManager", "## TabContentManager");
        if (fragmentActivity == null) {
            LogUtils.logInfo("TabContentManager", "## TabContentManager activity null");
            return;
        }

        this.activityRef = new WeakReference<>(fragmentActivity);
        this.containerId = containerId;

        initTabs();
        setupView();
    }

    /**
     * After this, every lookup returns null until a tab is created again.
     */
    public void clearTabs() {
        LogUtils.logDebug("TabContentManager", "## clearTab");
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
    }

    /**
     * Returns null for a null key, before initTabs has run, or when no tab has been created.
     * Otherwise it returns the mapped fragment, or null if that tab was never built.
     */
    public Fragment getFragmentByKey(String key) {
        Fragment ret = null;
        if (key == null || keys == null || fragments == null || fragments.isEmpty()) {
            LogUtils.logInfo("TabContentManager", "getFragmentByKey invalid args");
            return ret;
        }

        ret = fragments.get(key);

        return ret;
    }

    public Fragment getFragmentByPos(int pos) {
        LogUtils.logInfo("TabContentManager", "## getFragmentByPos pos : "+pos);
        String key = getKeyByPos(pos);
        return getFragmentByKey(key);
    }

    /**
     * Queues a hide for each tab already created; tabs not yet in the map are skipped because they
     * are not in the container.
     */
    public void hideAllFragments(FragmentTransaction fragmentTransaction) {
        LogUtils.logInfo("TabContentManager", "## hideAllFragment");
        if (fragmentTransaction == null) {
            LogUtils.logInfo("TabContentManager", "## showFragment fragmentTransaction is null");
            return;
        }

        for (int i=0; i < keys.length; i++) {
            Fragment tmp = getFragmentByPos(i);
            if (tmp != null) {
                fragmentTransaction.hide(tmp);
            }
        }
    }

    /**
     * Reuses the tab at pos if it exists, otherwise creates and adds it in the same transaction,
     * then queues show. The caller hides the other tabs and commits.
     */
    public Fragment showFragment(FragmentTransaction fragmentTransaction, int pos) {
        LogUtils.logInfo("TabContentManager", "## showFragment position : "+pos);
        Fragment ret = null;
        if (fragmentTransaction == null) {
            LogUtils.logInfo("TabContentManager", "## showFragment fragmentTransaction is null");
            return ret;
        }

        ret = getFragmentByPos(pos);
        if (ret == null) {
            ret = addFragment(fragmentTransaction, pos);
        }

        fragmentTransaction.show(ret);

        return ret;
    }

    /**
     * Handles a tap on the tab that is already selected, and ignores indexes at or past
     * keys.length. Home, chat and park tabs get the count through onCountUpdated, and any other
     * Refreshable tab gets onListEmpty. The mining tab is checked only when it is not Refreshable,
     * and is refreshed directly.
     */
    public void tabReSelected(int idx, int count) {
        LogUtils.logDebug("TabContentManager", "## tabReSelected : "+idx + ", idx : "+count);

        if (keys.length <= idx) {
            return;
        }

        Fragment fragment = getFragmentByPos(idx);
        if (fragment instanceof Refreshable) {
            if (fragment instanceof HomeFragment || fragment instanceof ChatPageTab || fragment instanceof ParkFragment) {
                ((Refreshable) fragment).onCountUpdated(count);
            } else {
                ((Refreshable) fragment).onListEmpty();
            }
        } else if (fragment instanceof MiningTabFragment) {
            ((MiningTabFragment) fragment).refreshMiningFragment();
        }
    }

    /**
     * Hides every created tab, then shows the one at idx, creating it if needed, and commits
     * synchronously. As a result the fragment exists and is shown before it is told to load. Home
     * and chat tabs get the count through onRoomSelected; any other Refreshable tab, ParkFragment
     * included, gets onLoadStart.
     */
    public void tabSelected(int idx, int count) {
        LogUtils.logDebug("TabContentManager", "## tabSelected : " + idx + ", idx : "+count);
        if (activityRef == null) {
            LogUtils.logDebug("TabContentManager", "## fragmentActivityWeakReference : " + idx + ", idx : "+count);
            return;
        }
        FragmentActivity fragmentActivity= activityRef.get();
        if (fragmentActivity == null) {
            return;
        }

        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        hideAllFragments(fragmentTransaction);
        Fragment fragment = showFragment(fragmentTransaction, idx);
        fragmentTransaction.setTransition(0);
        fragmentTransaction.commitNow();

        if (fragment instanceof Refreshable) {
            if (fragment instanceof HomeFragment || fragment instanceof ChatPageTab) {
                ((Refreshable) fragment).onRoomSelected(count);
            } else {
                ((Refreshable) fragment).onLoadStart();
            }
        }
    }

    /**
     * Sends onLoadEnd to every created Refreshable tab, not only the one at tabPos, which is just
     * logged. ParkFragment answers by hiding its write button.
     */
    public void tabUnSelected(int tabPos) {
        LogUtils.logDebug("TabContentManager", "## tabUnSelected : " + tabPos);
        for (int i=0; i < keys.length; i++) {
            Fragment fragment = getFragmentByPos(i);
            if (fragment instanceof Refreshable) {
                ((Refreshable) fragment).onLoadEnd();
            }
        }
    }
}
