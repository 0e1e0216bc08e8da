package norraren.app.futurepia.messenger.network.api.request;

import norraren.app.futurepia.messenger.chatroom2.MentionNotificationSettings;

/**
 * The staff permissions of one room. The flags are copied from the authority object when the
 * request is built, so later changes to that object are not sent.
 */
public class ChatFlags {
    private String key;
    private int chatRoomIdx;
    private boolean chatRoomManage, feedDeleteManage, userOffManage, walletManage, userApproveManage;

    public ChatFlags(int chatRoomIdx, MentionNotificationSettings authority, String key) {
        this.chatRoomIdx = chatRoomIdx;
        this.key = key;
        // the getters StaffAuthSettingActivity binds its switches with; declining members is user_off
        chatRoomManage = authority.isChatRoomManage();
        feedDeleteManage = authority.isFeedDelete();
        userOffManage = authority.isDeclineMember();
        // the staff-authority parser keeps wallet_manage in the mention flag
        walletManage = authority.isMentionAlert();
        userApproveManage = authority.isUserApprove();
    }

    public String getKey() { return key; }
    public int getChatRoomIdx() { return chatRoomIdx; }
    public boolean isChatRoomManage() { return chatRoomManage; }
    public boolean isFeedDeleteManage() { return feedDeleteManage; }
    public boolean isUserOffManage() { return userOffManage; }
    public boolean isWalletManage() { return walletManage; }
    public boolean isUserApproveManage() { return userApproveManage; }
}
