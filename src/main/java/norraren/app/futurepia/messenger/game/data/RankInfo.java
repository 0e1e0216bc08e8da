/*
 * Mutable record of one ranking round: game code, turn number, start and end date strings,
 * participant list, totals, domain, rank, message and play count. Getters and setters pass values
 * straight through with no validation or copying.
 */
package norraren.app.futurepia.messenger.game.data;

import java.util.ArrayList;

public class RankInfo {
    private String gameCode;

    private int turn;

    private String startDate;

    private String endDate;

    /**
     * The list is stored and returned by reference, so a caller that changes the list it passed to
     * setUsers or got from getUsers changes this object's state too.
     */
    private ArrayList<String> users;

    /**
     * Held as a primitive double while its accessors use Double; reads box the value, and
     * setTotalSnac(null) throws NullPointerException when unboxing.
     */
    private double totalSnac;

    /**
     * Same boxing arrangement as totalSnac, so setTotalScore(null) also throws
     * NullPointerException.
     */
    private double totalScore;

    private String domain;

    private int rank;

    private String message;

    private int playCount;

    public String getStartDate() {
        return startDate;
    }

    public String getDomain() {
        return domain;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getGameCode() {
        return gameCode;
    }

    public int getPlayCount() {
        return playCount;
    }

    public Double getTotalSnac() {
        return totalSnac;
    }

    public int getRank() {
        return rank;
    }

    public Double getTotalScore() {
        return totalScore;
    }

    public ArrayList<String> getUsers() {
        return users;
    }

    public int getTurn() {
        return turn;
    }

    public String getMessage() {
        return message;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setTotalSnac(Double totalSnac) {
        this.totalSnac = totalSnac;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setTotalScore(Double totalScore) {
        this.totalScore = totalScore;
    }

    public void setUsers(ArrayList<String> users) {
        this.users = users;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
