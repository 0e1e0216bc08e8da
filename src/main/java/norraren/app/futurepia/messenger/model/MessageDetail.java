package norraren.app.futurepia.messenger.model;

public class MessageDetail {
    private String title;
    private long createdAt2;
    private String profileImg;
    private long feedRegTimestamp;
    private boolean archived;
    private long printer;
    private String userNickname;
    private int userIdx;
    private String content;
    private String fromUserId;
    private int feedIdx;
    private int turn;
    private int sequence;
    private int myBetCount;
    private int up;
    private boolean sticky;
    private int priority2;
    private int myBestCount;
    private int amount;
    private int replyCount;
    private int replies;
    private String regDate;
    private String category2;
    private String feedLink;
    private int chatRoomIdx;
    private int likeCount;
    private int commentCount;
    private int rank2;
    private int viewCount;
    private String userProfileImg;
    private int replyTotal;
    private int feedIndex;
    private String feedId;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreatedAt2(long createdAt2) {
        this.createdAt2 = createdAt2;
    }

    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }

    public void setFeedRegTimestamp(long feedRegTimestamp) {
        this.feedRegTimestamp = feedRegTimestamp;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setPrinter(long printer) {
        this.printer = printer;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setFeedIdx(int feedIdx) {
        this.feedIdx = feedIdx;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setMyBetCount(int myBetCount) {
        this.myBetCount = myBetCount;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void setPriority2(int priority2) {
        this.priority2 = priority2;
    }

    public void setMyBestCount(int myBestCount) {
        this.myBestCount = myBestCount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setReplies(int replies) {
        this.replies = replies;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public void setCategory2(String category2) {
        this.category2 = category2;
    }

    public void setFeedLink(String feedLink) {
        this.feedLink = feedLink;
    }

    public void setChatRoomIdx(int chatRoomIdx) {
        this.chatRoomIdx = chatRoomIdx;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setRank2(int rank2) {
        this.rank2 = rank2;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setUserProfileImg(String userProfileImg) {
        this.userProfileImg = userProfileImg;
    }

    public void setReplyTotal(int replyTotal) {
        this.replyTotal = replyTotal;
    }

    public int getFeedIndex() {
        return feedIndex;
    }

    public String getFeedId() {
        return feedId;
    }
}
