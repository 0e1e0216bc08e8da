package norraren.app.futurepia.messenger.network.wallet.request;

import norraren.app.futurepia.messenger.dto.Token;

/**
 * The session key for the account check; checkAccount takes it as a Token.
 */
public class AccountCheckRequest extends Token {
    public AccountCheckRequest(String key) {
        super(key);
    }
}
