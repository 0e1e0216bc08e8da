/*
 * Mutable pair of a label and an int progress value that starts at 0.
 */
package norraren.app.futurepia.messenger.dto;

public class ProgressRecord {
    private String label;
    /**
     * No range is enforced, so any int, negative included, is stored as given.
     */
    private int progress;

    public int getProgress() {
        return progress;
    }

    public String getLabel() {
        return label;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
