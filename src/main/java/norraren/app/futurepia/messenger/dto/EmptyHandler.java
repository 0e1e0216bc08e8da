/*
 * Callback methods for text, numbers, notes and indices, each with an empty body.
 */
package norraren.app.futurepia.messenger.dto;

public class EmptyHandler {
    public void onText(String str) {}

    public void onNumber(int i) {}

    public void onNote(String note) {}

    public void onIndex(int index) {}
}
