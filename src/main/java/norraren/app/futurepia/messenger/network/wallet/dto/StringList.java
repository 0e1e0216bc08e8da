package norraren.app.futurepia.messenger.network.wallet.dto;

/**
 * One entry of interest_list: user type, months, fund name and interest rate.
 */
public class StringList {
    private int userType, month;
    private String fundName, percentInterest;

    public void onIndex(int v) { userType = v; }
    public void onNumber(int v) { month = v; }
    public void onText(String v) { fundName = v; }
    public void onNote(String v) { percentInterest = v; }

    public int getMonth() { return month; }
    public String getFundName() { return fundName; }
    public String getPercentInterest() { return percentInterest; }
}
