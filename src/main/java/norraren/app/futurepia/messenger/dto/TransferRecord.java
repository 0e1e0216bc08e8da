/*
 * Immutable record of a transfer between a sender and a receiver, with the amount, memo and
 * reference fixed by the constructor.
 */
package norraren.app.futurepia.messenger.dto;

public class TransferRecord {
    private String sender = null;
    private String receiver = null;
    private String amount = null;
    private String memo = null;
    private String reference = null;

    public TransferRecord(String sender, String receiver, int amount, String memo, String reference) {
        this.sender = sender;
        this.receiver = receiver;
        // The int amount is stored as decimal text, so 1500 becomes "1500" and -20 becomes "-20";
        // getAmount returns that string, not a number.
        this.amount = String.valueOf(amount);
        this.memo = memo;
        this.reference = reference;
    }

    public String getMemo() {
        return memo;
    }

    public String getSender() {
        return sender;
    }

    public String getReference() {
        return reference;
    }

    public String getAmount() {
        return amount;
    }

    public String getReceiver() {
        return receiver;
    }
}
