/*
 * Holds a label, a count, an optional timestamp and an enabled flag that starts false.
 */
package norraren.app.futurepia.messenger.model2;

public class TimedValue {

  private String label;
  private int count;
  /**
   * Boxed Long, so it is null until set. Unboxing getTimestamp into a long before then throws
   * NullPointerException.
   */
  private Long timestamp;
  private boolean enabled = false;

  public Long getTimestamp() {
    return timestamp;
  }

  public int getCount() {
    return count;
  }

  public String getLabel() {
    return label;
  }

  public boolean isEnabled() {
    return enabled;
  }

  // Setters
  public void setTimestamp(Long timestamp) {
    this.timestamp = timestamp;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setLabel(String label) {
    this.label = label;
  }
}
