/*
 * Mutable label with an int index that defaults to 0.
 */
package norraren.app.futurepia.messenger.dto;

public class IndexedLabel {
     /**
      * These fields are package-private, so classes in this package can change them without going
      * through the setters.
      */
     String label;
     int index;

    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
