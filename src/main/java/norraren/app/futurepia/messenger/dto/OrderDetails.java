/*
 * Mutable order description whose six fields (order id, buyer, seller, amount, currency, note) are
 * all strings that start null. Each setter replaces one field, with no validation and no
 * cross-checks between fields.
 */
package norraren.app.futurepia.messenger.dto;

public class OrderDetails {
    private String orderId;
    private String buyer;
    private String seller;
    /**
     * The amount is text, so it keeps whatever formatting the caller gives, such as "10.50".
     * Nothing here parses it or checks it against the currency, and any arithmetic must convert it
     * first.
     */
    private String amount;
    private String currency;
    private String note;

    public String getSeller() {
        return seller;
    }

    public String getAmount() {
        return amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getNote() {
        return note;
    }

    public String getCurrency() {
        return currency;
    }

    public String getBuyer() {
        return buyer;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setBuyer(String buyer) {
        this.buyer = buyer;
    }
}
