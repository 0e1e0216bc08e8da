/*
 * Write-only holder of one date string and five int indices, each filled through its own setter;
 * the class declares no getters or other logic.
 */
package norraren.app.futurepia.messenger.chatroom2;

public class MandateInfo {
    /**
     * Kept as the String it is given, with no parsing or format check.
     */
    private String regDate;
    private int managerIdx;
    private int chatRoomIdx;
    private int userIdx;
    private int idx;
    private int messageIdx;

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public void setManagerIdx(int managerIdx) {
        this.managerIdx = managerIdx;
    }

    public void setChatRoomIdx(int chatRoomIdx) {
        this.chatRoomIdx = chatRoomIdx;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setMessageIdx(int messageIdx) {
        this.messageIdx = messageIdx;
    }
}
