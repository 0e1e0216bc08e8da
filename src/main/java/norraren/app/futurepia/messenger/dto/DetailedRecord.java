/*
 * Mutable record that pairs a code and a label with three int values: size, level and rank. The
 * ints default to 0 and the strings to null, so the getters alone cannot tell an unfilled record
 * from one set to zero.
 */
package norraren.app.futurepia.messenger.dto;

public class DetailedRecord {
    private String code;
    private int size;
    private int level;
    /**
     * Rank has no range check; negative values are stored as given.
     */
    private int rank;
    private String label;

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

    public int getRank() {
        return rank;
    }

    public int getSize() {
        return size;
    }

    public int getLevel() {
        return level;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
