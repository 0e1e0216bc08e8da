/*
 * Single-method contract for anything that can be told to reload its content.
 */
package norraren.app.futurepia.messenger.view;

public interface Refreshable {
    public void refresh();
}
