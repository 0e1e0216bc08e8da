package norraren.app.futurepia.messenger.network.api.request;

/**
 * The room index, the new profile image path and the session key.
 */
public class CodedText {
    private int chatRoomIdx;
    private String profileImagePath, key;

    public CodedText(int chatRoomIdx, String profileImagePath, String key) {
        this.chatRoomIdx = chatRoomIdx;
        this.profileImagePath = profileImagePath;
        this.key = key;
    }

    public int getChatRoomIdx() { return chatRoomIdx; }
    public String getProfileImagePath() { return profileImagePath; }
    public String getKey() { return key; }
}
