package norraren.app.futurepia.messenger.feed.info;

public class ChatRoomKeyword {
    private String userIdx;
    private String keyword;

    public void setUserIdx(String userIdx) {
        this.userIdx = userIdx;
    }

    public String getKeyword() {
        return keyword;
    }
}
