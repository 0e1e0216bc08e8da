/*
 * Mutable pair of two strings, both null until set.
 */
package norraren.app.futurepia.messenger.dto;

public class StringPair {
     /**
      * These fields are package-private, so code in the same package can change them directly,
      * bypassing the setters.
      */
     String first;
     String second;

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setFirst(String first) {
        this.first = first;
    }
}
