/*
 * Send states of a message, from NOT_SEND_YET through SENDING to FAIL or SUCCESS.
 */
package norraren.app.futurepia.messenger.chat;

public enum SendStatus {
    NOT_SEND_YET,
    SENDING,
    FAIL,
    SUCCESS,
}
