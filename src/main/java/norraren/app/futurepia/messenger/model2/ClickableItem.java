package norraren.app.futurepia.messenger.model2;

public class ClickableItem {
    private int index;
    private String count;
    private String clickListener;

    public int getIndex() {
        return index;
    }

    public String getCount() {
        return count;
    }

    public String getClickListener() {
        return clickListener;
    }
}
