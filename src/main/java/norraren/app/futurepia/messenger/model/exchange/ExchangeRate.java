/*
 * Builds an exchange rate from two decimal strings and converts amounts between PIA and SANC. The
 * constructor pads each rate to eight decimal places and derives both cross rates once. convert
 * reuses those rates and the same MathContext, and deducts a flat 1000 in each direction.
 */
package norraren.app.futurepia.messenger.model.exchange;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class ExchangeRate {
    private BigDecimal snacRate;
    private BigDecimal piaRate;

    private BigDecimal snacToPia;
    private BigDecimal piaToSnac;

    private MathContext mathContext;

    public enum Token {
        PIA,
        SANC
    }

    public ExchangeRate(String snacRate, String piaRate) throws Exception {
        if(snacRate == null)
            throw new Exception("invalid snacRate");

        if(piaRate == null)
            throw new Exception("invalid piaRate");

        snacRate = normalizeRate(snacRate);
        piaRate = normalizeRate(piaRate);

        this.snacRate = new BigDecimal(snacRate);
        this.piaRate = new BigDecimal(piaRate);

        // Eight significant digits, not eight decimal places, rounding toward zero. The same
        // context is used for both divisions and for every step in convert.
        mathContext = new MathContext(8, RoundingMode.DOWN);

        // Example: snacRate 2 and piaRate 4 give snacToPia 0.5 and piaToSnac 2. A zero rate makes
        // divide throw ArithmeticException.
        this.snacToPia = this.snacRate.divide(this.piaRate, mathContext);
        this.piaToSnac = this.piaRate.divide(this.snacRate, mathContext);
    }

    /***
     * 환율은 소숫점 8자리까지 표시함
     * 소숫점 부분이 자리 수가 다를 경우 자리수를 맞추어 같은 자리 수로 지정함
     */
    private String normalizeRate(String rate) {
        // Pads the fractional part with zeros up to eight digits, so "1.5" becomes "1.50000000".
        // Without a dot, ".00000000" is appended, and eight or more fractional digits are left
        // unchanged.
        int index = rate.indexOf(".");
        if(index != -1) {
            switch(rate.length() - index - 1) {
                case 1:
                    rate += "0000000";
                    break;
                case 2:
                    rate += "000000";
                    break;
                case 3:
                    rate += "00000";
                    break;
                case 4:
                    rate += "0000";
                    break;
                case 5:
                    rate += "000";
                    break;
                case 6:
                    rate += "00";
                    break;
                case 7:
                    rate += "0";
                    break;
            }
        }else    rate += ".00000000";

        return rate;
    }

    /***
     * 1000 sanc을 차감한 환전 금액 반환
     */
    public BigDecimal convert(Token from, Token to, BigDecimal amount) {
        if(from == null || to == null || amount == null) return BigDecimal.valueOf(0);

        // PIA to SANC converts first and then deducts 1000, while SANC to PIA deducts 1000 first
        // and then converts. Example with piaToSnac 2: 600 PIA gives 1200 - 1000 = 200. Same-token
        // pairs return null.
        if(from == Token.PIA && to == Token.SANC)
            return amount.multiply(piaToSnac, mathContext).subtract(BigDecimal.valueOf(1_000), mathContext);
        else if(from == Token.SANC && to == Token.PIA)
            return amount.subtract(BigDecimal.valueOf(1_000), mathContext).multiply(snacToPia, mathContext);
        else return null;
    }

    public BigDecimal getSnacToPia() { return snacToPia; }
    public BigDecimal getPiaToSnac() { return piaToSnac; }
}
