package norraren.app.futurepia.messenger.network.wallet.api;

/**
 * Wallet server calls. ApiUrlBuilder reads walletMethods by ordinal(), so the declaration order
 * must match that array entry for entry.
 */
public enum ApiMethod {
    API_TRANSFER,
    API_TRANSFER_TOKEN,
    API_CHECK_ACCOUNT,
    API_CHECK_STAKING,
    API_STAKING_FUND,
    API_GET_EXCHANGE_RATE,
    API_GET_FUND_INFO,
    API_GET_FUND_ORDER_AMOUNT,
    API_GET_USER_INFO,
    API_CHECK_OTP_KEY,
    API_CHECK_OTP_REGISTER,
    API_CREATE_OTP_KEY,
    API_REGISTER_EXCHANGE,
    API_REGISTER_EXCHANGE_COIN,
    API_REGISTER_OTP_KEY,
    API_REMOVE_OTP_KEY,
    API_MINE,
    API_ORDER,
    API_PAY,
    API_MINE_COUPON,
    API_GET_EXCHANGE_LIST,
    API_GET_MY_BALANCE_LIST,
    API_GET_MY_TRANSFER_LOG,
    API_GET_EXCHANGE_COIN_RATE,
    API_GET_EXCHANGE_COIN_LIST
}
