/*
 * Mutable holder of a chat view's width, height, index, mode, max count, offset, unread count and
 * a FeedTypes.StatusFilter setting. Each field has a plain getter and setter with no validation,
 * so any int, negative or zero, is kept as given, and settings may be null.
 */
package norraren.app.futurepia.messenger.model2;

import norraren.app.futurepia.messenger.util.FeedTypes;

public class ChatState {
    private int width;
    /**
     * settings is the only reference field; it starts null, and getSettings returns the same
     * object last passed to setSettings.
     */
    private FeedTypes.StatusFilter settings;
    private int index;
    private int height;
    private int mode;
    private int maxCount;
    private int offset;
    private int unreadCount;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public FeedTypes.StatusFilter getSettings() {
        return settings;
    }

    public void setSettings(FeedTypes.StatusFilter settings) {
        this.settings = settings;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
