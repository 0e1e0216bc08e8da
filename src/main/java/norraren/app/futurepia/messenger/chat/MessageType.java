/*
 * Message kinds from SYSTEM to REPLY, with ordinals in declaration order.
 */
package norraren.app.futurepia.messenger.chat;

public enum MessageType {
    SYSTEM,
    TEXT,
    IMAGE,
    MEDIA,
    EMOTICON,
    STICKER,
    REPLY,
}
