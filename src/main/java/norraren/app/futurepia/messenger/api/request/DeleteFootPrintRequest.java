/*
 * Holds two strings, stored and returned unchanged.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * Values that UserManager.deleteFootPrint sends as "key" and "print_idx".
 */
public class DeleteFootPrintRequest {

    private String key;
    /**
     * The index is kept as text; it is never parsed here.
     */
    private String printIdx;

    public String getKey() {
        return key;
    }

    public String getPrintIdx() {
        return printIdx;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPrintIdx(String printIdx) {
        this.printIdx = printIdx;
    }
}
