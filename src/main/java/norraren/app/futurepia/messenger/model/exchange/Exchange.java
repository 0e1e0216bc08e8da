/*
 * Mutable record of one currency exchange: source and target Currency, a Status, a BigDecimal fee
 * and amount, a count, creation and completion times, and a note. Fields are filled one by one
 * through setters. parseCurrency turns a name into a Currency through the nested enum's lenient
 * lookup.
 */
package norraren.app.futurepia.messenger.model.exchange;

import java.math.BigDecimal;

public class Exchange {
    private Currency fromCurrency;
    private Currency toCurrency;

    private Status status;
    private BigDecimal fee;
    private BigDecimal amount;
    private int count;

    private long createdAt, completedAt;
    private String note;

    public BigDecimal getAmount() { return amount; }
    public Currency getFromCurrency() { return fromCurrency; }
    public Currency getToCurrency() { return toCurrency; }
    public BigDecimal getFee() { return fee; }
    public int getCount() { return count; }
    public Status getStatus() { return status; }
    public long getCreatedAt() { return createdAt; }
    public long getCompletedAt() { return completedAt; }
    /**
     * Delegates to Currency.fromName, so an unknown or null name yields SNAC rather than an error.
     */
    public Currency parseCurrency(String currency) { return Currency.fromName(currency); }
    public String getNote() { return note; }

    public void setAmount(BigDecimal amount) { this.amount = amount; }
    public void setFromCurrency(Currency fromCurrency) { this.fromCurrency = fromCurrency; }
    public void setToCurrency(Currency toCurrency) { this.toCurrency = toCurrency; }
    public void setFee(BigDecimal fee) { this.fee = fee; }
    public void setCount(int count) { this.count = count; }
    public void setStatus(Status status) { this.status = status; }
    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }
    public void setCompletedAt(long completedAt) { this.completedAt = completedAt; }
    public void setNote(String note) { this.note = note; }


    public enum Currency {
        SNAC,
        PIA,
        TNC;
        /**
         * Matches names case-insensitively, so "pia" gives PIA. A null or unmatched string falls
         * through to SNAC, because equalsIgnoreCase returns false for null.
         */
        public static Currency fromName(String currency) {
            for(Currency c1 : Currency.values()) {
                if(c1.name().equalsIgnoreCase(currency))
                    return c1;
            }
            return Currency.SNAC;
        }
    }

    public enum Status {
        WAITING,
        COMPLETED
    }
}
