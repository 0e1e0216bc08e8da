/*
 * Mutable holder for a token's symbol, name, decimal count and a selected flag; selected starts
 * false and decimals starts 0, and decimals has a setter but no getter.
 */
package norraren.app.futurepia.messenger.model2;

public class TokenInfo {
    private int decimals;
    private String symbol;
    private String name;
    private boolean selected;

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
