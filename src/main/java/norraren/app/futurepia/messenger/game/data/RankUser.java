/*
 * Mutable record of one player's standing in a game: score, game code, nickname, domain, profile
 * image, last play time and a list of rank strings, with pass-through getters and setters.
 */
package norraren.app.futurepia.messenger.game.data;

import java.util.ArrayList;

public class RankUser {
    private double totalScore;

    private String gameCode;

    private String nickname;

    private String domain;

    private String profileImg;

    /**
     * Stored as a double rather than a date type, and no conversion happens here, so the unit is
     * whatever the caller stored.
     */
    private double lastPlayDate;

    /**
     * The same list reference is stored and returned, so outside edits to that list show through
     * this object.
     */
    private ArrayList<String> rankList;

    public String getProfileImg() {
        return profileImg;
    }

    public String getDomain() {
        return domain;
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getNickname() {
        return nickname;
    }

    public double getLastPlayDate() {
        return lastPlayDate;
    }

    public double getTotalScore() {
        return totalScore;
    }

    public ArrayList<String> getRankList() {
        return rankList;
    }

    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setLastPlayDate(double lastPlayDate) {
        this.lastPlayDate = lastPlayDate;
    }

    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }

    public void setRankList(ArrayList<String> rankList) {
        this.rankList = rankList;
    }
}
