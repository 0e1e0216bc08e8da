/*
 * Pairs a count with a keyword. getKey also returns keyword and getForkIdx also returns count, so
 * setCount(9) makes getForkIdx return 9.
 */
package norraren.app.futurepia.messenger.fork.model;

public class KeywordCount {

    private int count;
    private String keyword;

    public int getCount() {
        return count;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKey() {
        return keyword;
    }

    public int getForkIdx() {
        return count;
    }
}
