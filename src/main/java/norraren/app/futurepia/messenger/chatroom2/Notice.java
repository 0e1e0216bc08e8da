/*
 * Holds a notice with a title, body, code, link and a connection-type level. The level is set from
 * a String but read back as an enum.
 */
package norraren.app.futurepia.messenger.chatroom2;

import norraren.app.futurepia.messenger.util.FeedTypes;

public class Notice {

    private String title;
    private String body;
    private int code;
    private FeedTypes.ConnectionType level;
    private String link;
    public String getBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }

    public FeedTypes.ConnectionType getLevel() {
        return level;
    }

    public int getCode() {
        return code;
    }

    public String getLink() {
        return link;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * valueOf needs an exact ConnectionType constant name; an unknown name throws
     * IllegalArgumentException and null throws NullPointerException.
     */
    public void setLevel(String level) {
        this.level = FeedTypes.ConnectionType.valueOf(level);
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * No setter is declared for these two, so they stay 0 unless some code outside this class
     * assigns them.
     */
    private int type;
    private int userIdx;

    public int getType() {
        return type;
    }

    public int getUserIdx() {
        return userIdx;
    }
}
