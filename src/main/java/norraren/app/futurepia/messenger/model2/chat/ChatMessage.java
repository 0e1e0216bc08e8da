/*
 * Declares an empty model type with no fields or methods.
 */
package norraren.app.futurepia.messenger.model2.chat;

public class ChatMessage {
}
