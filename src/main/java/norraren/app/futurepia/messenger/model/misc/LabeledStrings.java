/*
 * Groups three strings that are read back through getters.
 */
package norraren.app.futurepia.messenger.model.misc;

public class LabeledStrings {

    String first;
    String second;
    String third;


    /**
     * Takes four strings but keeps only the first three; fourth is not stored.
     */
    public LabeledStrings(final String first, final String second, final String third, final String fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public String getThird() {
        return third;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }



}
