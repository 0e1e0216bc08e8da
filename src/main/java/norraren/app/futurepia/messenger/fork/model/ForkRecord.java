/*
 * Holds a name, code, count and note. getKey returns name, getReplyIdx returns code as a String,
 * getReportCategoryIdx returns the int count and getReportReason returns note. The extra getters
 * have no matching setters, so calling setCode with 7 makes getReplyIdx return 7 as text.
 */
package norraren.app.futurepia.messenger.fork.model;

public class ForkRecord {

    private String name;
    private String code;
    private int count;
    private String note;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }

    public String getNote() {
        return note;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getKey() {
        return name;
    }

    public String getReplyIdx() {
        return code;
    }

    public int getReportCategoryIdx() {
        return count;
    }

    public String getReportReason() {
        return note;
    }
}
