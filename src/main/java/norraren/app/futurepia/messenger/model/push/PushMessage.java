/*
 * Holds the fields of a push message: message text, user index, launch value, idx, balance type
 * and chat room title. Every field is a String, numeric-looking ones included, so callers parse
 * them themselves; each has a getter and setter and starts null.
 */
package norraren.app.futurepia.messenger.model.push;

public class PushMessage {
    private String message;
    /**
     * userIdx and idx are kept as text, so a missing value stays null rather than becoming 0.
     */
    private String userIdx;
    private String launch;
    private String idx;
    private String balanceType;
    private String chatRoomTitle;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(String userIdx) {
        this.userIdx = userIdx;
    }

    public String getLaunch() {
        return launch;
    }

    public void setLaunch(String launch) {
        this.launch = launch;
    }

    public String getIdx() {
        return idx;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public String getBalanceType() {
        return balanceType;
    }

    public void setBalanceType(String balanceType) {
        this.balanceType = balanceType;
    }

    public String getChatRoomTitle() {
        return chatRoomTitle;
    }

    public void setChatRoomTitle(String chatRoomTitle) {
        this.chatRoomTitle = chatRoomTitle;
    }
}
