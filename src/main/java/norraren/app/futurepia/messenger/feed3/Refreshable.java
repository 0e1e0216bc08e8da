/*
 * Callbacks a list screen implements: refresh2 to reload, plus selection, load-state, empty-list
 * and count hooks.
 */
package norraren.app.futurepia.messenger.feed3;

public interface Refreshable {
    public void refresh2();

    public void onRoomSelected(int idx);

    public void onLoadStart();

    public void onLoadEnd();

    public void onListEmpty();

    public void onCountUpdated(int count);
}
