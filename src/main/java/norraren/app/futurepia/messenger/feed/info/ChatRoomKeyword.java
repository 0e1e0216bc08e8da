/*
 * Mutable single-string holder for a keyword, which reads back as null until set.
 */
package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomKeyword {
    private String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
