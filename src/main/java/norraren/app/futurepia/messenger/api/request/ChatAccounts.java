/*
 * Four independent string fields with a getter and a setter each; nothing links them, and each
 * stays null until its setter runs.
 */
package norraren.app.futurepia.messenger.api.request;

/**
 * The four balances of "user_block_info", kept as the strings the server sends; filled by
 * JsonParserUser for getMyAccountBlock.
 */
public class ChatAccounts {

    /**
     * Balances are kept as text, not numbers, so any arithmetic or formatting must parse them
     * first and cope with null or non-numeric values.
     */
    private String balance;
    private String savingsBalance;
    private String snacBalance;
    private String savingsSnacBalance;

    public String getBalance() {
        return balance;
    }

    public String getSavingsBalance() {
        return savingsBalance;
    }

    public String getSnacBalance() {
        return snacBalance;
    }

    public String getSavingsSnacBalance() {
        return savingsSnacBalance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setSavingsBalance(String savingsBalance) {
        this.savingsBalance = savingsBalance;
    }

    public void setSnacBalance(String snacBalance) {
        this.snacBalance = snacBalance;
    }

    public void setSavingsSnacBalance(String savingsSnacBalance) {
        this.savingsSnacBalance = savingsSnacBalance;
    }
}
