/*
 * Mutable holder pairing a session token with a sequence number and a user index; fields are set
 * and read independently with no validation, and the ints stay zero until set.
 */
package norraren.app.futurepia.messenger.game.data;

public class SessionInfo {
    private String token;

    private int seq;

    private int userIdx;

    public String getToken() {
        return token;
    }

    public int getSeq() {
        return seq;
    }

    public int getUserIdx() {
        return userIdx;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }
}
