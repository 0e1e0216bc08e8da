/*
 * Holds one key, value, label, hint and level as plain mutable fields.
 */
package norraren.app.futurepia.messenger.model2;

public class ItemData {
  /**
   * Fields have package access, so other classes in this package can read and write them without
   * the accessors. Strings start null and level starts at 0.
   */
  String key;
  String value;
  String label;
  String hint;
  int level;

  // Getters
  public int getLevel() {
    return level;
  }

  public String getValue() {
    return value;
  }

  public String getLabel() {
    return label;
  }

  public String getKey() {
    return key;
  }

  public String getHint() {
    return hint;
  }

  // Setters
  public void setLevel(int level) {
    this.level = level;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setHint(String hint) {
    this.hint = hint;
  }
}
