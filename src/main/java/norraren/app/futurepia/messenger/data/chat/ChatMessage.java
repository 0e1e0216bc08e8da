/*
 * Declares no fields or methods, so instances carry no data.
 */
package norraren.app.futurepia.messenger.data.chat;

public class ChatMessage {
}
