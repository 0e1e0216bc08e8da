/*
 * Write-only holder of an int kind, a headline and an icon string; no getters are declared.
 */
package norraren.app.futurepia.messenger.model.fork;

public class ForkItem {
    private int kind;
    private String headline;
    private String icon;

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
