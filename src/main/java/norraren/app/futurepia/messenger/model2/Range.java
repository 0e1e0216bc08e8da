package norraren.app.futurepia.messenger.model2;

/**
 * One radio row: start and end are string resource ids (end 0 for a single line), inclusive is
 * the checked state.
 */
public class Range {
    private int start;
    private int end;
    private boolean inclusive;

    public Range(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public boolean isInclusive() {
        return inclusive;
    }

    public void setInclusive(boolean inclusive) {
        this.inclusive = inclusive;
    }
}
