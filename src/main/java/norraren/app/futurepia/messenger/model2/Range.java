package norraren.app.futurepia.messenger.model2;

public class Range {
    private boolean inclusive;
    private int end;
    private String start;

    public boolean isInclusive() {
        return inclusive;
    }

    public void setInclusive(boolean inclusive) {
        this.inclusive = inclusive;
    }

    public int getEnd() {
        return end;
    }

    public String getStart() {
        return start;
    }
}
