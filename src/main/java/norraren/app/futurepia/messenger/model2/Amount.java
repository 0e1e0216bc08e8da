package norraren.app.futurepia.messenger.model2;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * A coin amount kept exactly as the decimal text it was built from.
 */
public class Amount {
    private BigDecimal amount;

    public Amount(String value) {
        this.amount = new BigDecimal(value);
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Grouped integer part and up to eight fraction digits, e.g. 1234.5 gives "1,234.5".
     */
    public String formatFraction() {
        return new DecimalFormat("#,###.########").format(amount);
    }
}
