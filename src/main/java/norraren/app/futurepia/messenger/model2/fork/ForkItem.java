package norraren.app.futurepia.messenger.model2.fork;

import java.util.*;

public class ForkItem {
    private String totalBetAmount;
    private int forkIdx;
    private long startTimestamp;
    private String subject;
    private int totalBetCount;
    private int yesCount;
    private String proc;
    private int totalReplyCount;
    private int noCount;
    private int userIdx;
    private String content;
    private long endTimestamp;
    private String userId;
    private long regTimestamp;
    private String userNickname;
    private int applyAmount;
    private ArrayList<String> hashtags;

    public void setTotalBetAmount(String totalBetAmount) {
        this.totalBetAmount = totalBetAmount;
    }

    public void setForkIdx(int forkIdx) {
        this.forkIdx = forkIdx;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTotalBetCount(int totalBetCount) {
        this.totalBetCount = totalBetCount;
    }

    public void setYesCount(int yesCount) {
        this.yesCount = yesCount;
    }

    public void setProc(String proc) {
        this.proc = proc;
    }

    public void setTotalReplyCount(int totalReplyCount) {
        this.totalReplyCount = totalReplyCount;
    }

    public void setNoCount(int noCount) {
        this.noCount = noCount;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRegTimestamp(long regTimestamp) {
        this.regTimestamp = regTimestamp;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public void setApplyAmount(int applyAmount) {
        this.applyAmount = applyAmount;
    }

    public void setHashtags(ArrayList<String> hashtags) {
        this.hashtags = hashtags;
    }
}
