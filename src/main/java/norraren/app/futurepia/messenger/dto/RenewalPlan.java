/*
 * Immutable renewal settings for one account. The constructor turns a PeriodLimit into a month
 * count and an auto-renew flag, and keeps both as strings.
 */
package norraren.app.futurepia.messenger.dto;

import norraren.app.futurepia.messenger.util.FeedTypes.PeriodLimit;

public class RenewalPlan {
    private String accountId = null;
    /**
     * These starting values are always replaced, since every branch of the constructor assigns
     * both months and autoRenew.
     */
    private String months = "6";
    private String autoRenew = "N";

    public RenewalPlan(String id, PeriodLimit limit) {
        this.accountId = id;

        // ONE_YEAR gives months "12" with flag "N".
        if (limit == PeriodLimit.ONE_YEAR) {
            int n = 12;
            this.months = String.valueOf(n);
            this.autoRenew = "N";
        } else if (limit == PeriodLimit.EXPIRY) {
            this.months = String.valueOf(0);
            this.autoRenew = "Y";
        } else if (limit == PeriodLimit.ALL) {
            this.months = String.valueOf(0);
            this.autoRenew = "";
        } else {
            int n = 6;
            this.months = String.valueOf(n);
            this.autoRenew = "N";
        }
    }

    public String getAccountId() {
        return accountId;
    }

    public String getMonths() {
        return months;
    }

    public String getAutoRenew() {
        return autoRenew;
    }
}
