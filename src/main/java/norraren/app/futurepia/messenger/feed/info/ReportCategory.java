package norraren.app.futurepia.messenger.feed.info;

public class ReportCategory {
    private int idx;
    private String category;
    private String name;
    private String id;
    private int code;
    private String label;
    private String title;

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }
}
