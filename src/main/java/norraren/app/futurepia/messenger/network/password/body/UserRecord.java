package norraren.app.futurepia.messenger.network.password.body;

/**
 * Holds a user's name with rank, score and level as ints; the ints start at 0 and none is derived
 * from another.
 */
public class UserRecord {
    private String name;
    private int rank, score, level;

    public String getName() { return name; }
    public int getRank() { return rank; }
    public int getScore() { return score; }
    public int getLevel() { return level; }

    public void setName(String v) { name = v; }
    public void setRank(int v) { rank = v; }
    public void setScore(int v) { score = v; }
    public void setLevel(int v) { level = v; }
}
