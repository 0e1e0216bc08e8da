/*
 * Turns lists of string keys into ShortcutItem objects and keeps two lists of them, selected and
 * unselected. Four static tables, shared by every instance, supply each key's three icon names and
 * its shortcut id. initKeys records the full key set once. setSelectedShortcuts builds items for
 * the given keys, while setUnselectedShortcuts builds items for every recorded key not in the
 * given list, so it depends on initKeys being called first. Both lists start null, and clearAll
 * returns them to null.
 */
package norraren.app.futurepia.messenger.shortcut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import norraren.app.futurepia.messenger.util.LogUtils;

public class ShortcutManager {

    private static final String TAG = "ShortcutManager";

    public enum SelectionState {
        SELECTED,
        UNSELECTED
    }

    //key, normal icon 매핑 테이블
    private static Map<String, String> normalIcons = new HashMap<String, String>() {
        {
            // The selected, dimmed and id tables below use these same 28 keys, so a key added here
            // must be added to all four tables. Otherwise createShortcut leaves the missing fields
            // null.
            put("invite_friend", "ico_mp_invite");
            put("privacy_boundary", "ico_mp_public");
            put("random_coupon", "ico_mp_randomcoupon");
            put("best_feed", "ico_mp_best");
            put("fork", "ico_mp_fork");
            put("game", "ico_mp_game");
            put("pia_link", "ico_mp_pialink");
            put("event", "ico_mp_event");
            put("notice", "ico_mp_notice");
            put("cs", "ico_mp_customer");
            put("security", "ico_mp_security");
            put("my_account", "ico_mp_myprofile");
            put("setting_block", "ico_mp_blocked");
            put("setting_tag", "ico_mp_tag");
            put("setting_language", "ico_mp_language");
            put("setting_alarm", "ico_mp_alarm");
            put("version", "ico_mp_version");
            put("help", "ico_mp_help");
            put("qna", "ico_mp_inquire");
            put("my_coupon", "ico_mp_mycoupon");
            put("my_pin", "ico_mp_pin");
            put("my_betting", "ico_mp_betting");
            put("my_ad", "ico_mp_ad");
            put("my_question", "ico_mp_myinquiry");
            put("copy_recommand", "ico_mp_codecopy");
            put("game_code01", "ico_mp_fruitpang");
            put("game_code02", "ico_mp_flower");
            put("icon_shop", "ico_mp_iconshop");
        }
    };

    //key, selected icon 매핑 테이블
    private static Map<String, String> selectedIcons = new HashMap<String, String>() {
        {
            // Each selected icon name is the normal name with _s appended; for example, fork maps
            // to ico_mp_fork_s.
            put("invite_friend", "ico_mp_invite_s");
            put("privacy_boundary", "ico_mp_public_s");
            put("random_coupon", "ico_mp_randomcoupon_s");
            put("best_feed", "ico_mp_best_s");
            put("fork", "ico_mp_fork_s");
            put("game", "ico_mp_game_s");
            put("pia_link", "ico_mp_pialink_s");
            put("event", "ico_mp_event_s");
            put("notice", "ico_mp_notice_s");
            put("cs", "ico_mp_customer_s");
            put("security", "ico_mp_security_s");
            put("my_account", "ico_mp_myprofile_s");
            put("setting_block", "ico_mp_blocked_s");
            put("setting_tag", "ico_mp_tag_s");
            put("setting_language", "ico_mp_language_s");
            put("setting_alarm", "ico_mp_alarm_s");
            put("version", "ico_mp_version_s");
            put("help", "ico_mp_help_s");
            put("qna", "ico_mp_inquire_s");
            put("my_coupon", "ico_mp_mycoupon_s");
            put("my_pin", "ico_mp_pin_s");
            put("my_betting", "ico_mp_betting_s");
            put("my_ad", "ico_mp_ad_s");
            put("my_question", "ico_mp_myinquiry_s");
            put("copy_recommand", "ico_mp_codecopy_s");
            put("game_code01", "ico_mp_fruitpang_s");
            put("game_code02", "ico_mp_flower_s");
            put("icon_shop", "ico_mp_iconshop_s");
        }
    };

    //key, dim 처리된 icon 매핑 테이블
    private static Map<String, String> dimIcons = new HashMap<String, String>() {
        {
            // Each dimmed icon name is the normal name with _d appended; for example, fork maps to
            // ico_mp_fork_d.
            put("invite_friend", "ico_mp_invite_d");
            put("privacy_boundary", "ico_mp_public_d");
            put("random_coupon", "ico_mp_randomcoupon_d");
            put("best_feed", "ico_mp_best_d");
            put("fork", "ico_mp_fork_d");
            put("game", "ico_mp_game_d");
            put("pia_link", "ico_mp_pialink_d");
            put("event", "ico_mp_event_d");
            put("notice", "ico_mp_notice_d");
            put("cs", "ico_mp_customer_d");
            put("security", "ico_mp_security_d");
            put("my_account", "ico_mp_myprofile_d");
            put("setting_block", "ico_mp_blocked_d");
            put("setting_tag", "ico_mp_tag_d");
            put("setting_language", "ico_mp_language_d");
            put("setting_alarm", "ico_mp_alarm_d");
            put("version", "ico_mp_version_d");
            put("help", "ico_mp_help_d");
            put("qna", "ico_mp_inquire_d");
            put("my_coupon", "ico_mp_mycoupon_d");
            put("my_pin", "ico_mp_pin_d");
            put("my_betting", "ico_mp_betting_d");
            put("my_ad", "ico_mp_ad_d");
            put("my_question", "ico_mp_myinquiry_d");
            put("copy_recommand", "ico_mp_codecopy_d");
            put("game_code01", "ico_mp_fruitpang_d");
            put("game_code02", "ico_mp_flower_d");
            put("icon_shop", "ico_mp_iconshop_d");
        }
    };

    //shortcut_id 매핑 테이블
    private static Map<String, String> shortcutIds = new HashMap<String, String>() {
        {
            // Each shortcut id is the key with shortcut_ in front; for example, fork gives
            // shortcut_fork.
            put("invite_friend", "shortcut_invite_friend");
            put("privacy_boundary", "shortcut_privacy_boundary");
            put("random_coupon", "shortcut_random_coupon");
            put("best_feed", "shortcut_best_feed");
            put("fork", "shortcut_fork");
            put("game", "shortcut_game");
            put("pia_link", "shortcut_pia_link");
            put("event", "shortcut_event");
            put("notice", "shortcut_notice");
            put("cs", "shortcut_cs");
            put("security", "shortcut_security");
            put("my_account", "shortcut_my_account");
            put("setting_block", "shortcut_setting_block");
            put("setting_tag", "shortcut_setting_tag");
            put("setting_language", "shortcut_setting_language");
            put("setting_alarm", "shortcut_setting_alarm");
            put("version", "shortcut_version");
            put("help", "shortcut_help");
            put("qna", "shortcut_qna");
            put("my_coupon", "shortcut_my_coupon");
            put("my_pin", "shortcut_my_pin");
            put("my_betting", "shortcut_my_betting");
            put("my_ad", "shortcut_my_ad");
            put("my_question", "shortcut_my_question");
            put("copy_recommand", "shortcut_copy_recommand");
            put("game_code01", "shortcut_game_code01");
            put("game_code02", "shortcut_game_code02");
            put("icon_shop", "shortcut_icon_shop");
        }
    };

    //선택된 shortcut 리스트
    private List<ShortcutItem> selectedShortcuts;
    //선택되지 않은 shortcut 리스트
    private List<ShortcutItem> unselectedShortcuts;

    //전체 shortcut key 목록
    private List<String> allKeys = null;

    /**
     * Becomes true only when initKeys receives a non-empty list, and from then on it blocks
     * allKeys from being replaced.
     */
    private boolean initialized = false;


    public ShortcutManager() {
        initialized = false;
    }

    /**
     * Builds an item by looking the key up in all four static tables. HashMap.get returns null for
     * an absent key, so an unknown key yields an item whose key is set but whose icons and id are
     * null. For example, fork gives ico_mp_fork, ico_mp_fork_s, ico_mp_fork_d and shortcut_fork.
     */
    private ShortcutItem createShortcut(String key) {

        ShortcutItem shortcut = new ShortcutItem();

        shortcut.setKey(key);
        shortcut.setNormalIcon(normalIcons.get(key));
        shortcut.setSelectedIcon(selectedIcons.get(key));
        shortcut.setDimIcon(dimIcons.get(key));
        shortcut.setShortcutId(shortcutIds.get(key));

        return shortcut;
    }


    private List<ShortcutItem> createShortcuts(List<String> keys) {

        // Null or empty input returns null rather than an empty list, so both list getters can
        // return null and callers must check for it.
        if (keys == null || keys.size() == 0) {

            LogUtils.logInfo(TAG, "## getSelectedList list is empty");
            return null;
        }

        List<ShortcutItem> shortcutItems = new ArrayList<ShortcutItem>();

        // Keeps the input order with one item per entry, so duplicate keys produce duplicate
        // items.
        for (int i = 0; i < keys.size(); i++) {
            shortcutItems.add(createShortcut(keys.get(i)));
        }

        return shortcutItems;
    }

    /**
     * Empties each list object before dropping it, so a list a caller got earlier from a getter is
     * emptied in the caller's hands too. allKeys and initialized are left as they are, so the
     * recorded key set survives.
     */
    public void clearAll() {

        if (selectedShortcuts != null) {
            selectedShortcuts.clear();
            selectedShortcuts = null;
        }

        if (unselectedShortcuts != null) {
            unselectedShortcuts.clear();
            unselectedShortcuts = null;
        }
    }

    public List<ShortcutItem> getSelectedShortcuts() {
        return selectedShortcuts;
    }


    public List<ShortcutItem> getUnselectedShortcuts() {
        return unselectedShortcuts;
    }

    /**
     * Replaces the selected list with fresh items in the given order, and null or empty input sets
     * it to null. The unselected list is not touched, so callers recompute it separately with the
     * same keys.
     */
    public void setSelectedShortcuts(List<String> list) {
        selectedShortcuts = createShortcuts(list);
    }

    /**
     * 전체 key 중 주어진 key를 제외한 나머지로 선택되지 않은 shortcut 리스트를 만든다.
     */
    public void setUnselectedShortcuts(List<String> list) {

        // Needs initKeys to have run with a non-empty list first; otherwise it logs and returns,
        // leaving any earlier unselected list in place.
        if (allKeys == null || allKeys.isEmpty()) {

            LogUtils.logInfo(TAG, "## getSelectedList keySetList is empty");
            return;
        }

        // Copies allKeys first because allKeys is the very list passed to initKeys, and the
        // removeAll below must not change it.
        List<String> keySetList = new ArrayList<>();
        keySetList.addAll(allKeys);
        // Removes every occurrence of each given key, and ArrayList.removeAll throws
        // NullPointerException for a null list. For example, allKeys [fork, game, event] minus
        // [game] gives [fork, event], keeping allKeys order.
        keySetList.removeAll(list);

        // If the given keys cover all of allKeys, the remainder is empty and the unselected list
        // becomes null.
        unselectedShortcuts = createShortcuts(keySetList);
    }

    /**
     * 전체 key 목록은 처음 한 번만 설정된다.
     */
    public void initKeys(List<String> list) {

        // Null or empty input is ignored without setting initialized, so a later non-empty call
        // can still record the keys.
        if (list == null || list.isEmpty()) {
            LogUtils.logInfo(TAG, "## createHashMap list empty");
            return;
        }

        if (initialized == true) {
            return;
        }

        // Stores a reference to the caller's list, not a copy, so later changes to that list
        // change the key set that setUnselectedShortcuts sees.
        allKeys = list;
        initialized = true;
    }
}
