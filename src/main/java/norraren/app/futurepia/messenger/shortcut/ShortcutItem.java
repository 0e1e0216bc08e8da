/*
 * Describes one shortcut: its lookup key, the resource names of its normal, selected and dimmed
 * icons, and a shortcut id. ShortcutManager.createShortcut fills these from its static tables, and
 * the class is Serializable so an item can go through Java serialization.
 */
package norraren.app.futurepia.messenger.shortcut;

import java.io.Serializable;

public class ShortcutItem implements Serializable {

    private String key;                 //unique key
    private String normalIcon;          //일반 아이콘 이름
    private String selectedIcon;        //선택 됐을 때 보여줄 아이콘 이름
    private String dimIcon;             //dim 처리된 아이콘 이름
    private String shortcutId;          //shortcutId

    private int order;

    public ShortcutItem() {

    }

    public String getNormalIcon() {
        return normalIcon;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    public String getDimIcon() {
        return dimIcon;
    }

    public int getOrder() {
        return order;
    }

    public String getKey() {
        return key;
    }

    public String getShortcutId() {
        return shortcutId;
    }

    public void setNormalIcon(String normalIcon) {
        this.normalIcon = normalIcon;
    }

    public void setSelectedIcon(String selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public void setDimIcon(String dimIcon) {
        this.dimIcon = dimIcon;
    }

    /**
     * ShortcutManager matches this key against its key lists. An unknown key still gets stored,
     * but its icon and id fields stay null.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setShortcutId(String shortcutId) {
        this.shortcutId = shortcutId;
    }
}
