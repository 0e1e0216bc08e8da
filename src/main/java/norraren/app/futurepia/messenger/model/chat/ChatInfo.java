/*
 * Empty class declaring no fields or methods; instances hold no data.
 */
package norraren.app.futurepia.messenger.model.chat;

public class ChatInfo {
}
