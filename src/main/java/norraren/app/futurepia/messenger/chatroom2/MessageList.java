/*
 * Groups chat messages under one member-filter kind.
 */
package norraren.app.futurepia.messenger.chatroom2;

import java.util.ArrayList;

import norraren.app.futurepia.messenger.util.FeedTypes;

public class MessageList {
    private FeedTypes.MemberFilter kind;
    /**
     * Starts as an empty list. getMessages returns this same list, so a caller adding to it
     * changes this object, and setMessages swaps in the caller's list without copying it.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();

    public FeedTypes.MemberFilter getKind() {
        return kind;
    }

    public ArrayList<ChatMessage> getMessages() {
        return messages;
    }

    public void setKind(FeedTypes.MemberFilter kind) {
        this.kind = kind;
    }

    public void setMessages(ArrayList<ChatMessage> messages) {
        this.messages = messages;
    }
}
