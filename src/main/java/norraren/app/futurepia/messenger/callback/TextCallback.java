/*
 * Single-method callback that receives a piece of text.
 */
package norraren.app.futurepia.messenger.callback;

public interface TextCallback {
    void onText(String text);
}
