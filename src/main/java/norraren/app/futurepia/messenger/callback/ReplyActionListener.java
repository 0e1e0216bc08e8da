/*
 * Callback for reply results: text at a list position, error messages, and reply-count changes.
 */
package norraren.app.futurepia.messenger.callback;

public interface ReplyActionListener {
    void onReplyText(String text, int position);
    void onReplyError(String error);
    void onReplyCountChanged(int count, int position);
}
