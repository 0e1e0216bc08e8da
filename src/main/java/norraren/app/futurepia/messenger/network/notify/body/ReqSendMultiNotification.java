package norraren.app.futurepia.messenger.network.notify.body;

/**
 * A push to several users. The chat-message names map onto it: sender is the key, subject the
 * code, content the message, timestamp the launch target, status the room index and type the idx.
 */
public class ReqSendMultiNotification {
    private String key, code, msg, launch;
    private int chatRoomIdx, idx, staffUserIdx;

    public String getKey() { return key; }
    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public int getChatRoomIdx() { return chatRoomIdx; }
    public String getLaunch() { return launch; }
    public int getIdx() { return idx; }
    public int getStaffUserIdx() { return staffUserIdx; }

    public void setSender(String v) { key = v; }
    public void setSubject(String v) { code = v; }
    public void setContent(String v) { msg = v; }
    public void setTimestamp(String v) { launch = v; }
    public void setStatus(int v) { chatRoomIdx = v; }
    public void setType(int v) { idx = v; }
    public void setStaffUserIdx(int v) { staffUserIdx = v; }
}
