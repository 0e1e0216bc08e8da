package norraren.app.futurepia.messenger.model;

public class FriendInfo {
    private String nickname;
    private boolean expanded;
    private boolean favorite;
    private String publicKey;
    private int viewType;
    private String account;
    private String profileUrlPrefix;
    private String profileFileName;
    private boolean joinDateVisible;
    private String joinDate;
    private boolean recommended;
    private boolean friend;
    private boolean registered;
    private String id;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public int getViewType() {
        return viewType;
    }

    public String getAccount() {
        return account;
    }

    public String getProfileUrlPrefix() {
        return profileUrlPrefix;
    }

    public String getProfileFileName() {
        return profileFileName;
    }

    public boolean isJoinDateVisible() {
        return joinDateVisible;
    }

    public String getJoinDate() {
        return joinDate;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public boolean isFriend() {
        return friend;
    }

    public boolean isRegistered() {
        return registered;
    }

    public String getId() {
        return id;
    }
}
