/*
 * Plain mutable holder for one conversation: a title, a list of Message2 entries, an unread count,
 * a position and an active flag, each behind a plain getter and setter with no checks.
 */
package norraren.app.futurepia.messenger.data.emoticon;

import java.util.List;

public class Conversation {
    private String title;

    /**
     * setMessages stores the list it is given, not a copy, so changes made to that list elsewhere
     * show through getMessages.
     */
    private List<Message2> messages;

    private int unread;
    private int position;
    private boolean active;

    public String getTitle() { return title; }
    public List<Message2> getMessages() { return messages; }
    public int getUnread() { return unread; }
    public int getPosition() { return position; }
    public boolean isActive() { return active; }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessages(List<Message2> messages) {
        this.messages = messages;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
