/*
 * Mutable task entry with a title, description, count, priority, score and three long timestamps.
 * Each setter stores its argument as given. No field is derived from another, and no order between
 * createdAt, updatedAt and expiresAt is enforced.
 */
package norraren.app.futurepia.messenger.dto;

public class TaskRecord {
    private String title;
    private String description;
    private int count;
    /**
     * The three timestamps default to 0 until set; the code fixes no unit for them, so the code
     * that writes them and the code that reads them must agree on one.
     */
    private long createdAt;
    /**
     * Score is a double that defaults to 0.0, so fractional values are kept, though arithmetic on
     * many scores can carry floating-point rounding.
     */
    private double score;
    private long updatedAt;
    private long expiresAt;
    /**
     * Priority is a plain int with no range check.
     */
    private int priority;

    public String getTitle() {
        return title;
    }

    public int getPriority() {
        return priority;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public double getScore() {
        return score;
    }

    public int getCount() {
        return count;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getDescription() {
        return description;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public void setPlaceholderLong(long l) {}

    public void setPriority(int value) {
        this.priority = value;
    }

    public void setCreatedAt(long value) {
        this.createdAt = value;
    }

    public void setPlaceholderText(String str) {}

    public void setPlaceholderNote(String note) {}

    public void setExpiresAt(long value) {
        this.expiresAt = value;
    }

    public void setScore(double value) {
        this.score = value;
    }

    public void setPlaceholderLabel(String label) {}

    public void setCount(int value) {
        this.count = value;
    }

    public void setUpdatedAt(long value) {
        this.updatedAt = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setPlaceholderInt(int i) {}
}
