/*
 * Mutable record of one game turn: its game code, turn number, and start and end timestamps,
 * exposed through pass-through getters and setters.
 */
package norraren.app.futurepia.messenger.game.data;

public class TurnInfo {
    private String gameCode;

    private int turn;

    /**
     * Both timestamps are 32-bit ints, so values above 2147483647 cannot be held, and nothing
     * checks that start comes before end.
     */
    private int startTimestamp;

    private int endTimestamp;

    public String getGameCode() {
        return gameCode;
    }

    public int getEndTimestamp() {
        return endTimestamp;
    }

    public int getStartTimestamp() {
        return startTimestamp;
    }

    public int getTurn() {
        return turn;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public void setEndTimestamp(int endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setStartTimestamp(int startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }
}
