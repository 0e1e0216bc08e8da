/*
 * Each setter overwrites one field with no checks, so unset ints read as 0 and unset references as
 * null, and the lists are kept as the very objects passed in.
 */
package norraren.app.futurepia.messenger.network.message.request;

import java.util.List;

import norraren.app.futurepia.messenger.chat.ChatRoomAction;

/**
 * A parsed system message of a room: the action, the acting user (offset, cursor), the users
 * concerned (idList, tagList), and for invites the room (version, title) and its link.
 */
public class ConversationDetail {
    private int count, limit, offset, version;
    private ChatRoomAction owner;
    private String cursor, title, inviteLink;
    private List<Integer> idList;
    private List<String> tagList;
    private boolean active;

    public int getCount() { return count; }
    public int getLimit() { return limit; }
    public ChatRoomAction getOwner() { return owner; }
    public int getOffset() { return offset; }
    public String getCursor() { return cursor; }
    public List<Integer> getIdList() { return idList; }
    public List<String> getTagList() { return tagList; }
    public boolean isActive() { return active; }
    public int getVersion() { return version; }
    public String getTitle() { return title; }

    public void setCount(int v) { count = v; }
    public void setLimit(int v) { limit = v; }
    public void setOwner(ChatRoomAction v) { owner = v; }
    public void setOffset(int v) { offset = v; }
    public void setCursor(String v) { cursor = v; }
    /**
     * Stores the caller's list itself, not a copy, so changes made to it afterwards show through
     * getIdList; setTagList behaves the same way.
     */
    public void setIdList(List<Integer> v) { idList = v; }
    public void setTagList(List<String> v) { tagList = v; }
    /**
     * setAccepted is the only writer of active, which isActive reads back.
     */
    public void setAccepted(boolean v) { active = v; }
    public void setVersion(int v) { version = v; }
    public void setTitle(String v) { title = v; }
    /**
     * markPending stores its argument in inviteLink and touches no other field.
     */
    public void markPending(String v) { inviteLink = v; }
}
