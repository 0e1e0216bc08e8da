/*
 * Builds and sends wallet-service requests: each public method describes one remote operation by
 * creating an ApiInfo of the WALLET_API type and selecting one ApiMethod. It wraps that ApiInfo in
 * a new CmdParam, copies fields from its input object into named parameters, attaches the caller's
 * listener, and hands the CmdParam to a freshly created CmdRequest through execute. The methods
 * return nothing, so any response is handled by the listener attached to the CmdParam. The only
 * state is the request field, which each call replaces and getRequest exposes.
 */
package norraren.app.futurepia.messenger.wallet;

import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.network.wallet.api.ApiMethod;
import norraren.app.futurepia.messenger.dto.AccountInfo;
import norraren.app.futurepia.messenger.dto.Address2;
import norraren.app.futurepia.messenger.network.wallet.dto.ApiRequest;
import norraren.app.futurepia.messenger.dto.CheckOtpKeyRequest;
import norraren.app.futurepia.messenger.dto.ConnectionParams;
import norraren.app.futurepia.messenger.dto.ContactRecord;
import norraren.app.futurepia.messenger.dto.CredentialPair;
import norraren.app.futurepia.messenger.dto.DetailedRecord;
import norraren.app.futurepia.messenger.dto.KeyHolder;
import norraren.app.futurepia.messenger.dto.MetricsRecord;
import norraren.app.futurepia.messenger.dto.MineRequest;
import norraren.app.futurepia.messenger.dto.OrderDetails;
import norraren.app.futurepia.messenger.dto.OtpRemoveRequest;
import norraren.app.futurepia.messenger.dto.ProgressRecord;
import norraren.app.futurepia.messenger.dto.RenewalPlan;
import norraren.app.futurepia.messenger.dto.SessionToken;
import norraren.app.futurepia.messenger.dto.Token;
import norraren.app.futurepia.messenger.dto.TransferRecord;
import norraren.app.futurepia.messenger.dto.UserProfile;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * One instance holds a single request field, so two calls on the same instance leave only the
 * second CmdParam reachable through getRequest, even though both were passed to execute.
 */
public class WalletManager {

    private final static String TAG = "WalletManager";

    /**
     * Null until the first call; after that it always refers to the CmdParam built by the most
     * recent method call on this instance.
     */
    private CmdParam request = null;

    /**
     * Returns the last CmdParam built by any method of this class, or null if no method has run
     * yet; earlier requests are not kept.
     */
    public CmdParam getRequest() {
        return request;
    }

    // Account

    public void checkAccount(Token reqCheckAccount, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "checkAccount");
        if (reqCheckAccount == null) {
            LogUtils.logDebug(TAG, "reqCheckAccount is null");
        }

        // The ApiMethod is set on the ApiInfo before the ApiInfo is passed to the CmdParam
        // constructor, and every other method repeats this same step order.
        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_CHECK_ACCOUNT);
        request = new CmdParam(apiInfo);

        // The value from getValue is the only parameter this call carries, sent under the name
        // "key".
        request.addParam("key", reqCheckAccount.getValue());

        request.setListener(listener);
        // The listener is attached before execute, so the CmdParam already carries it when handed
        // to CmdRequest; a new CmdRequest object is created for every call rather than reused.
        new CmdRequest().execute(request);
    }

    // Balance

    public void getMyBalanceList(KeyHolder reqGetMyBalanceList, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "getMyBalanceList");
        if (reqGetMyBalanceList == null) {
            LogUtils.logDebug(TAG, "reqGetMyBalanceList is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_GET_MY_BALANCE_LIST);
        request = new CmdParam(apiInfo);

        // Sends only getKey as "key"; getUserInfo builds the same one-parameter shape and differs
        // only in its ApiMethod.
        request.addParam("key", reqGetMyBalanceList.getKey());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    // Transfer Log

    public void getMyTransferLog(ConnectionParams reqGetMyTransferLog, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "getMyTransferLog");
        if (reqGetMyTransferLog == null) {
            LogUtils.logDebug(TAG, "ReqGetMyTransferLog is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_GET_MY_TRANSFER_LOG);
        request = new CmdParam(apiInfo);

        // getName, getHost and getPath supply key, balance_type and in_out, all added as text
        // through addParam.
        request.addParam("key", reqGetMyTransferLog.getName());
        request.addParam("balance_type", reqGetMyTransferLog.getHost());
        request.addParam("in_out", reqGetMyTransferLog.getPath());
        // page and limit go through addNumberParam, unlike the text fields above; for example
        // getPriority 2 and getLimit 20 send page=2 and limit=20 as numbers.
        request.addNumberParam("page", reqGetMyTransferLog.getPriority());
        request.addNumberParam("limit", reqGetMyTransferLog.getLimit());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    // Transfer

    public void transfer(UserProfile reqTransfer, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "transfer");
        if (reqTransfer == null) {
            LogUtils.logDebug(TAG, "reqTransfer is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_TRANSFER);
        request = new CmdParam(apiInfo);

        // Nine getters feed nine text parameters in the order shown; getNickname supplies amount
        // and getLastName supplies user_password, so the amount is sent as a string through
        // addParam rather than addNumberParam.
        request.addParam("key", reqTransfer.getFirstName());
        request.addParam("user_password", reqTransfer.getLastName());
        request.addParam("balance_type", reqTransfer.getBirthDate());
        request.addParam("to", reqTransfer.getGender());
        request.addParam("amount", reqTransfer.getNickname());
        request.addParam("memo", reqTransfer.getBio());
        request.addParam("user_code", reqTransfer.getAvatarUrl());
        request.addParam("unique_id", reqTransfer.getWebsite());
        request.addParam("code", reqTransfer.getLocation());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Sends exactly the same nine parameters from the same getters as transfer and differs only in
     * selecting API_TRANSFER_TOKEN; a change to one mapping has to be made in both methods to keep
     * the two calls sending the same fields.
     */
    public void transferToken(UserProfile reqTransfer, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "transferToken");
        if (reqTransfer == null) {
            LogUtils.logDebug(TAG, "reqTransfer is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_TRANSFER_TOKEN);
        request = new CmdParam(apiInfo);

        request.addParam("key", reqTransfer.getFirstName());
        request.addParam("user_password", reqTransfer.getLastName());
        request.addParam("balance_type", reqTransfer.getBirthDate());
        request.addParam("to", reqTransfer.getGender());
        request.addParam("amount", reqTransfer.getNickname());
        request.addParam("memo", reqTransfer.getBio());
        request.addParam("user_code", reqTransfer.getAvatarUrl());
        request.addParam("unique_id", reqTransfer.getWebsite());
        request.addParam("code", reqTransfer.getLocation());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    // Mining

    public void mine(MineRequest reqMine, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "mine");
        if (reqMine == null) {
            LogUtils.logDebug(TAG, "reqMine is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_MINE);
        request = new CmdParam(apiInfo);

        // key, mall_type and mall_code are always added, whatever their values.
        request.addParam("key", reqMine.getKey());
        request.addParam("mall_type", reqMine.getMallType());
        request.addParam("mall_code", reqMine.getMallCode());
        // Coordinates are sent only as a pair: both must be non-null and non-empty, so lat "37.5"
        // with lng "" sends neither lat nor lng, and the request goes out without any location
        // fields.
        if (reqMine.getLat() != null && !reqMine.getLat().isEmpty() && reqMine.getLng() != null && !reqMine.getLng().isEmpty()) {
            request.addParam("lat", reqMine.getLat());
            request.addParam("lng", reqMine.getLng());
        }

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Sends getLabel as text under "key" and getProgress as a number under "coupon_idx", so only
     * two parameters reach the server.
     */
    public void mineCoupon(ProgressRecord reqMineCoupon, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "mineCoupon");
        if (reqMineCoupon == null) {
            LogUtils.logDebug(TAG, "reqMineCoupon is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_MINE_COUPON);
        request = new CmdParam(apiInfo);

        request.addParam("key", reqMineCoupon.getLabel());
        request.addNumberParam("coupon_idx", reqMineCoupon.getProgress());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    // Order

    public void order(ContactRecord reqOrder, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "order");
        if (reqOrder == null) {
            LogUtils.logDebug(TAG, "reqOrder is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_ORDER);
        request = new CmdParam(apiInfo);

        // Unlike most calls here, no "key" parameter is sent; getFirstName, getLastName, getPhone,
        // getAddress, getCity and getZipCode supply order_number, mall_code, user_id,
        // user_password, amount and mall_type.
        request.addParam("order_number", reqOrder.getFirstName());
        request.addParam("mall_code", reqOrder.getLastName());
        request.addParam("user_id", reqOrder.getPhone());
        request.addParam("user_password", reqOrder.getAddress());
        request.addParam("amount", reqOrder.getCity());
        request.addParam("mall_type", reqOrder.getZipCode());
        // item_name is always present in the request: a null from getCountry is replaced by an
        // empty string, so the parameter list has the same seven names on every call.
        if (reqOrder.getCountry() != null)
            request.addParam("item_name", reqOrder.getCountry());
        else
            request.addParam("item_name", "");

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    // Staking Service

    public void getFundInfo(RenewalPlan reqGetFundInfo, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "getFundInfo");
        if (reqGetFundInfo == null) {
            LogUtils.logDebug(TAG, "reqGetFundInfo is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_GET_FUND_INFO);
        request = new CmdParam(apiInfo);

        // getAccountId, getMonths and getAutoRenew supply key, month and term_end, all three added
        // as text through addParam.
        request.addParam("key", reqGetFundInfo.getAccountId());
        request.addParam("month", reqGetFundInfo.getMonths());
        request.addParam("term_end", reqGetFundInfo.getAutoRenew());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Same single "key" parameter as getMyBalanceList, read from a KeyHolder; only
     * API_GET_USER_INFO differs.
     */
    public void getUserInfo(KeyHolder reqGetUserInfo, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "getUserInfo");
        if (reqGetUserInfo == null) {
            LogUtils.logDebug(TAG, "reqGetUserInfo is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_GET_USER_INFO);
        request = new CmdParam(apiInfo);

        request.addParam("key", reqGetUserInfo.getKey());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Sends getToken from the SessionToken as the single "key" parameter.
     */
    public void getFundOrderAmount(SessionToken reqGetFundOrderAmount, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "getFundOrderAmount");
        if (reqGetFundOrderAmount == null) {
            LogUtils.logDebug(TAG, "reqGetFundOrderAmount is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_GET_FUND_ORDER_AMOUNT);
        request = new CmdParam(apiInfo);

        request.addParam("key", reqGetFundOrderAmount.getToken());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * getSender, getReceiver, getAmount, getMemo and getReference feed key, user_password, month,
     * amount and memo in that order; month and amount are sent as text.
     */
    public void stakingFund(TransferRecord reqStakingSignup, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "stakingFund");
        if (reqStakingSignup == null) {
            LogUtils.logDebug(TAG, "reqStakingSignup is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_STAKING_FUND);
        request = new CmdParam(apiInfo);

        request.addParam("key", reqStakingSignup.getSender());
        request.addParam("user_password", reqStakingSignup.getReceiver());
        request.addParam("month", reqStakingSignup.getAmount());
        request.addParam("amount", reqStakingSignup.getMemo());
        request.addParam("memo", reqStakingSignup.getReference());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    // Exchange

    public void registerExchange(AccountInfo reqRegisterExchange, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "registerExchange");
        if (reqRegisterExchange == null) {
            LogUtils.logDebug(TAG, "reqRegisterExchange is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_REGISTER_EXCHANGE);
        request = new CmdParam(apiInfo);

        // getId, getName, getEmail, getStatus and getToken supply key, user_password,
        // balance_from, balance_to and amount, all as text.
        request.addParam("key", reqRegisterExchange.getId());
        request.addParam("user_password", reqRegisterExchange.getName());
        request.addParam("balance_from", reqRegisterExchange.getEmail());
        request.addParam("balance_to", reqRegisterExchange.getStatus());
        request.addParam("amount", reqRegisterExchange.getToken());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * key and balance_type come from getCode and getLabel as text, while limit, page and last_idx
     * come from getSize, getLevel and getRank as numbers; for example size 10, level 1 and rank 0
     * send limit=10, page=1, last_idx=0.
     */
    public void getExchangeList(DetailedRecord reqGetExchangeList, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "getExchangeList");
        if (reqGetExchangeList == null) {
            LogUtils.logDebug(TAG, "reqGetExchangeList is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_GET_EXCHANGE_LIST);
        request = new CmdParam(apiInfo);

        request.addParam("key", reqGetExchangeList.getCode());
        request.addNumberParam("limit", reqGetExchangeList.getSize());
        request.addNumberParam("page", reqGetExchangeList.getLevel());
        request.addNumberParam("last_idx", reqGetExchangeList.getRank());
        request.addParam("balance_type", reqGetExchangeList.getLabel());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Takes no input object and adds no parameters; the request carries only the selected
     * ApiMethod and the listener.
     */
    public void getExchangeRate(HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "getExchangeRate");

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_GET_EXCHANGE_RATE);
        request = new CmdParam(apiInfo);

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    // Coin Exchange

    public void registerExchangeCoin(OrderDetails reqRegisterExchangeCoin, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "registerExchangeCoin");
        if (reqRegisterExchangeCoin == null) {
            LogUtils.logDebug(TAG, "reqRegisterExchangeCoin is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_REGISTER_EXCHANGE_COIN);
        request = new CmdParam(apiInfo);

        // This coin call names its first parameter "session_key" instead of "key"; getOrderId
        // through getNote fill session_key, user_password, amount, memo, tnc_name and tnc_email,
        // all as text.
        request.addParam("session_key", reqRegisterExchangeCoin.getOrderId());
        request.addParam("user_password", reqRegisterExchangeCoin.getBuyer());
        request.addParam("amount", reqRegisterExchangeCoin.getSeller());
        request.addParam("memo", reqRegisterExchangeCoin.getAmount());
        request.addParam("tnc_name", reqRegisterExchangeCoin.getCurrency());
        request.addParam("tnc_email", reqRegisterExchangeCoin.getNote());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    public void getExchangeCoinList(MetricsRecord reqRegisterExchange, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "setExchangeCoin");
        if (reqRegisterExchange == null) {
            LogUtils.logDebug(TAG, "reqRegisterExchange is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_GET_EXCHANGE_COIN_LIST);
        request = new CmdParam(apiInfo);

        // getName is sent as "session_key", and getHeight, getWidth and getCount supply page,
        // limit and last_idx as numbers; for example 1, 20 and 0 send page=1, limit=20,
        // last_idx=0.
        request.addParam("session_key", reqRegisterExchange.getName());
        request.addNumberParam("page", reqRegisterExchange.getHeight());
        request.addNumberParam("limit", reqRegisterExchange.getWidth());
        request.addNumberParam("last_idx", reqRegisterExchange.getCount());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Same parameterless shape as getExchangeRate, selecting API_GET_EXCHANGE_COIN_RATE instead.
     */
    public void getExchangeCoinRate(HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "getExchangeCoinRate");

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_GET_EXCHANGE_COIN_RATE);
        request = new CmdParam(apiInfo);

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    // OTP

    public void createOtpKey(CredentialPair reqCreateOTPKey, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "createOTPKey");
        if (reqCreateOTPKey == null) {
            LogUtils.logDebug(TAG, "reqCreateOTPKey is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_CREATE_OTP_KEY);
        request = new CmdParam(apiInfo);

        // Sends credentials rather than a key: getUsername as user_id and getPassword as password.
        request.addParam("user_id", reqCreateOTPKey.getUsername());
        request.addParam("password", reqCreateOTPKey.getPassword());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    public void registerOtpKey(Address2 reqRegisterOTPKey, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "registerOTPKey");
        if (reqRegisterOTPKey == null) {
            LogUtils.logDebug(TAG, "reqRegisterOTPKey is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_REGISTER_OTP_KEY);
        request = new CmdParam(apiInfo);

        // getStreet, getCity, getState and getPostalCode supply user_id, password, otp_key and
        // user_code, in that order, all as text.
        request.addParam("user_id", reqRegisterOTPKey.getStreet());
        request.addParam("password", reqRegisterOTPKey.getCity());
        request.addParam("otp_key", reqRegisterOTPKey.getState());
        request.addParam("user_code", reqRegisterOTPKey.getPostalCode());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    public void checkOtpKey(CheckOtpKeyRequest reqCheckOTPKey, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "checkOTPKey");
        if (reqCheckOTPKey == null) {
            LogUtils.logDebug(TAG, "reqCheckOTPKey is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_CHECK_OTP_KEY);
        request = new CmdParam(apiInfo);

        // Here the parameter names match the getters one to one: user_code, user_id and password.
        request.addParam("user_code", reqCheckOTPKey.getUserCode());
        request.addParam("user_id", reqCheckOTPKey.getUserId());
        request.addParam("password", reqCheckOTPKey.getPassword());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    public void checkOtpRegister(ApiRequest reqCheckOTPRegister, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "checkOTPRegister");
        if (reqCheckOTPRegister == null) {
            LogUtils.logDebug(TAG, "reqCheckOTPRegister is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_CHECK_OTP_REGISTER);
        request = new CmdParam(apiInfo);

        // Sends the same two fields as createOtpKey, user_id and password, under
        // API_CHECK_OTP_REGISTER.
        request.addParam("user_id", reqCheckOTPRegister.getUserId());
        request.addParam("password", reqCheckOTPRegister.getPassword());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    public void removeOtpKey(OtpRemoveRequest reqRemoveOTPKey, HttpRequest.ResponseListener listener) {
        LogUtils.logDebug(TAG, "removeOTPKey");
        if (reqRemoveOTPKey == null) {
            LogUtils.logDebug(TAG, "reqRemoveOTPKey is null");
        }

        ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
        apiInfo.setWalletApi(ApiMethod.API_REMOVE_OTP_KEY);
        request = new CmdParam(apiInfo);

        // This call names the password parameter "user_password", while createOtpKey,
        // registerOtpKey, checkOtpKey and checkOtpRegister all use "password"; user_code is sent
        // as the third parameter.
        request.addParam("user_id", reqRemoveOTPKey.getUserId());
        request.addParam("user_password", reqRemoveOTPKey.getUserPassword());
        request.addParam("user_code", reqRemoveOTPKey.getUserCode());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

}
