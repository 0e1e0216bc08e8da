/*
 * Converts the JSON body of a wallet API response into a ParamMap keyed by response field names,
 * choosing the conversion from the ApiInfo supplied at construction. parse() answers a null body
 * with null, then switches on apiInfo.getWalletApi() to one private handler per command. Each
 * handler builds a fresh ParamMap, copies selected fields into DTOs, strings or lists, and returns
 * it. apiInfo is the only shared state, so calls do not depend on each other's order. Fields read
 * with plain getters are required, and a missing or mistyped one throws JSONException out through
 * parse(); fields guarded by has/isNull are optional.
 */
package norraren.app.futurepia.messenger.wallet;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.callback2.JsonMessageParser;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.model.exchange.Exchange;
import norraren.app.futurepia.messenger.model.message.MessageRecord;
import norraren.app.futurepia.messenger.model.message2.ChatMessageDetail;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.dto.Catalog;
import norraren.app.futurepia.messenger.dto.IndexedLabel;
import norraren.app.futurepia.messenger.dto.KeyValue;
import norraren.app.futurepia.messenger.dto.Listener;
import norraren.app.futurepia.messenger.dto.Message2;
import norraren.app.futurepia.messenger.network.wallet.dto.StringList;
import norraren.app.futurepia.messenger.dto.StringPair;
import norraren.app.futurepia.messenger.dto.TaskRecord;
import norraren.app.futurepia.messenger.dto.Timestamped;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Holds no per-response state, so one instance can parse repeated responses for whatever command
 * its ApiInfo reports at each call.
 */
public class WalletJsonParser implements JsonMessageParser {
    /**
     * Log tag passed with every debug line; each handler logs only its own method name, so the log
     * shows which branch ran but no field values.
     */
    private final String TAG = "JsonParserWallet";

    /**
     * Read on every parse() call, not cached as a command value, and must be non-null by then
     * because the switch dereferences it.
     */
    private ApiInfo apiInfo;

    public WalletJsonParser(ApiInfo apiInfo) {
        this.apiInfo = apiInfo;
    }

    @Override
    public ParamMap parse(JSONObject jsonObject, CmdParam.ResultTiming resultTiming) throws JSONException {
        final String METHOD_NAME = "parseJson";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = null;

        // Checked before the switch so that no handler has to guard against a null object.
        if (jsonObject == null) {
            LogUtils.logDebug(TAG, "json data is null");
            return null;
        }

        // 지갑 관련 명령어 파싱
        switch (apiInfo.getWalletApi()) {
            // Several commands, this one among them, map to handlers that read no field and return
            // an empty map, so for them a non-null result carries no data.
            case API_TRANSFER:                      // 거래 요청
                result = parseTransfer(jsonObject);
                break;
            case API_TRANSFER_TOKEN:                // 토큰 거래 요청
                result = parseTransferToken(jsonObject);
                break;
            case API_CHECK_ACCOUNT:                 // 아이디 체크
                result = parseCheckAccount(jsonObject);
                break;
            case API_STAKING_FUND:                  // 펀드햅 스테이킹 요청
                result = parseStakingFund(jsonObject);
                break;
            case API_CHECK_STAKING:                 // 스테이킹 상태 확인
                result = parseCheckStaking(jsonObject);
                break;
            case API_GET_EXCHANGE_RATE:
                result = parseGetExchangeRate(jsonObject);
                break;
            case API_GET_FUND_INFO:                 // 펀드합 정보 및 스테이킹 현황
                result = parseGetFundInfo(jsonObject);
                break;
            case API_GET_FUND_ORDER_AMOUNT:
                result = parseGetFundOrderAmount(jsonObject);
                break;
            case API_GET_USER_INFO:                 // 사용자 정보 조회
                result = parseGetUserInfo(jsonObject);
                break;
            case API_CHECK_OTP_KEY:                 // OTP 키 던졌을때 확인하기
                result = parseCheckOTPKey(jsonObject);
                break;
            case API_CHECK_OTP_REGISTER:            // 계정에 OTP 정보 등록 확인하기
                result = parseCheckOTPRegister(jsonObject);
                break;
            case API_CREATE_OTP_KEY:                // OTP 키 발급요청
                result = parseCreateOTPKey(jsonObject);
                break;
            case API_REGISTER_EXCHANGE:             // SNAC - PIA 교환 요청
                result = parseRegisterExchange(jsonObject);
                break;
            case API_REGISTER_EXCHANGE_COIN:        // PIA - Coin 거래 요청
                result = parseRegisterExchangeCoin(jsonObject);
                break;
            case API_REGISTER_OTP_KEY:              // 지갑에 OTP 키 등록
                result = parseRegisterOTPKey(jsonObject);
                break;
            case API_REMOVE_OTP_KEY:                // 지갑에 OTP 키 제거
                result = parseRemoveOTPKey(jsonObject);
                break;
            case API_MINE:
                result = parseMine(jsonObject);
                break;
            case API_ORDER:                         // 구매 요청
                result = parseOrder(jsonObject);
                break;
            case API_PAY:                            // 지불 요청
                result = parsePaySnac(jsonObject);
                break;
            case API_MINE_COUPON:                   // 마이닝 쿠폰 정보 확인
                result = parseMineCoupon(jsonObject);
                break;
            case API_GET_EXCHANGE_LIST:             // SNAC - PIA 거래내역 확인
                result = parseGetExchangeList(jsonObject);
                break;
            case API_GET_MY_BALANCE_LIST:           // 계정 보유 자산 조회
                result = parseGetMyBalanceList(jsonObject);
                break;
            case API_GET_MY_TRANSFER_LOG:           // 계정 거래내역 조회
                result = parseGetMyTransferLog(jsonObject);
                break;
            case API_GET_EXCHANGE_COIN_RATE:        // PIA - Coin 교환금액 조회
                result = parseGetExchangeCoinRate(jsonObject);
                break;
            case API_GET_EXCHANGE_COIN_LIST:        // PIA - Coin 거래내역 조회
                result = parseGetExchangeCoinList(jsonObject);
                break;
        }
        return result;
    }

    // REGISTER_OTP_KEY
    private ParamMap parseRegisterOTPKey(JSONObject jsonObject) {
        // Ignores jsonObject and returns an empty map, so any response body for this command
        // parses without error.
        final String METHOD_NAME = "parseRegisterOTPKey";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        return result;
    }

    // REMOVE_OTP_KEY
    private ParamMap parseRemoveOTPKey(JSONObject jsonObject) {
        // Gives the same empty result as the OTP register handler; the body is not inspected.
        final String METHOD_NAME = "parseRemoveOTPKey";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        return result;
    }

    // CREATE_OTP_KEY
    private ParamMap parseCreateOTPKey(JSONObject jsonObject) throws JSONException {
        // Fills one KeyValue from the nested otp_data object, with encodedKey as the key and url
        // as the value. If otp_data exists but lacks either field, getString throws and the whole
        // parse fails.
        final String METHOD_NAME = "parseCreateOTPKey";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        KeyValue keyValue = new KeyValue();

        // Both has and isNull are checked, because has alone would let a JSON null reach
        // getJSONObject, which would throw.
        if(jsonObject.has("otp_data") && !jsonObject.isNull("otp_data")){
            JSONObject otp_data = jsonObject.getJSONObject("otp_data");
            keyValue.setKey(otp_data.getString("encodedKey"));
            keyValue.setValue(otp_data.getString("url"));
        }

        // Put outside the if so the key exists whatever the body held; readers may get a KeyValue
        // whose fields were never set.
        result.put("otp_data", keyValue);

        return result;
    }

    // CHECK_OTP_REGISTER
    private ParamMap parseCheckOTPRegister(JSONObject jsonObject) throws JSONException {
        // Both keys are always stored; the Timestamped is filled only when count is above zero and
        // otp_data is present and non-null. For example, count 0 yields count 0 plus an empty
        // Timestamped.
        final String METHOD_NAME = "parseCheckOTPRegister";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        // count is required, so a body without a numeric count throws before anything else is
        // read.
        int count =  jsonObject.getInt("count");

        Timestamped ts = new Timestamped();
        if(count > 0){
            if(jsonObject.has("otp_data") && !jsonObject.isNull("otp_data")){
                JSONObject otpData = jsonObject.getJSONObject("otp_data");
                // user_id still goes through getString, so it is a required field of otp_data even
                // though this code keeps it nowhere in the map.
                ts.noOp(otpData.getString("user_id"));
                // reg_timestamp is read as a long and must be numeric.
                ts.setTimestamp(otpData.getLong("reg_timestamp"));
                ts.setText(otpData.getString("otp_key"));
            }
        }

        result.put("count", count);
        result.put("otp_data", ts);

        return result;
    }

    // CHECK_OTP_KEY
    private ParamMap parseCheckOTPKey(JSONObject jsonObject) {
        final String METHOD_NAME = "parseCheckOTPKey";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        return result;
    }

    // GET_USER_INFO
    private ParamMap parseGetUserInfo(JSONObject jsonObject) throws JSONException {
        // user_type is required at top level and is stored as a string.
        final String METHOD_NAME = "parseGetUserInfo";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        result.put("user_type", jsonObject.getString("user_type"));

        // interest_list is optional. When it is absent or null, the key is left out of the map
        // entirely, unlike the exchange and balance handlers, which always store a list. Readers
        // must therefore handle a missing key.
        if(jsonObject.has("interest_list") && !jsonObject.isNull("interest_list")) {
            List<StringList> list = new ArrayList<>();
            JSONArray jArray = jsonObject.getJSONArray("interest_list");
            // Every element must be an object carrying all four fields; one bad element throws and
            // discards the rows already built. percent_interest is kept as text, while month and
            // user_type are ints.
            for (int i = 0; i < jArray.length(); i++) {
                StringList data = new StringList();
                JSONObject obj = jArray.getJSONObject(i);
                data.onIndex(obj.getInt("user_type"));
                data.onNumber(obj.getInt("month"));
                data.onText(obj.getString("fund_name"));
                data.onNote(obj.getString("percent_interest"));
                list.add(data);
            }
            result.put("interest_list", list);
        }

        return result;
    }

    // GET_FUND_INFO
    private ParamMap parseGetFundInfo(JSONObject jsonObject) throws JSONException {
        // sum_fund is always stored, as a string or as null when absent or JSON null, so
        // containsKey cannot tell those cases apart. fund_list is optional and is left out of the
        // map when absent.
        final String METHOD_NAME = "parseGetFundInfo";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        result.put("sum_fund", jsonObject.has("sum_fund") && !jsonObject.isNull("sum_fund") ? jsonObject.getString("sum_fund") : null);
        if(jsonObject.has("fund_list") && !jsonObject.isNull("fund_list")) {
            List<TaskRecord> list = new ArrayList<>();
            JSONArray jArray = jsonObject.getJSONArray("fund_list");
            // Each row requires all thirteen fields. The TaskRecord setter names do not follow the
            // fields: for example, idx goes to expiresAt, reg_timestamp to updatedAt and
            // end_timestamp to createdAt. Readers must use this same pairing.
            for (int i = 0; i < jArray.length(); i++) {
                TaskRecord data = new TaskRecord();
                JSONObject obj = jArray.getJSONObject(i);
                data.setExpiresAt(obj.getInt("idx"));
                data.setPlaceholderLong(obj.getInt("block_num"));
                data.setTitle(obj.getString("amount"));
                data.setPlaceholderText(obj.getString("from_id"));
                data.setPlaceholderInt(obj.getInt("user_type"));
                data.setCount(obj.getInt("month"));
                data.setScore(obj.getLong("interest"));
                data.setPriority(obj.getInt("day_diff"));
                data.setUpdatedAt(obj.getLong("reg_timestamp"));
                data.setCreatedAt(obj.getLong("end_timestamp"));
                data.setDescription(obj.getString("total"));
                data.setPlaceholderLabel(obj.getString("memo"));
                data.setPlaceholderNote(obj.getString("fund_name"));
                list.add(data);
            }
            result.put("fund_list", list);
        }

        return result;
    }

    // GET_FUND_ORDER_AMOUNT
    private ParamMap parseGetFundOrderAmount(JSONObject jsonObject) throws JSONException {
        // fund_list is optional and is left out of the result when absent; every row field except
        // block_num is required.
        final String METHOD_NAME = "parseGetFundOrderAmount";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();
        if(jsonObject.has("fund_list") && !jsonObject.isNull("fund_list")) {
            List<Message2> list = new ArrayList<>();
            JSONArray jArray = jsonObject.getJSONArray("fund_list");
            for (int i = 0; i < jArray.length(); i++) {
                Message2 data = new Message2();
                JSONObject obj = jArray.getJSONObject(i);
                // isNull is true both for an absent key and for JSON null, so such rows keep the
                // Message2 default in that slot instead of throwing.
                if(!obj.isNull("block_num")) {
                    data.setPlaceholderInt(obj.getInt("block_num"));
                }
                // amount is read as an int, so a fractional value such as 12.5 is truncated to 12
                // before it is stored.
                data.setIdentifier(obj.getInt("amount"));
                data.setLabel(obj.getString("from_id"));
                data.setPlaceholderCode(obj.getInt("user_type"));
                data.setStatus(obj.getInt("month"));
                data.setPlaceholderNote(obj.getString("memo"));
                data.setPlaceholderText(obj.getString("fund_name"));
                list.add(data);
            }
            result.put("fund_list", list);
        }

        return result;
    }

    // STAKING_FUND
    private ParamMap parseStakingFund(JSONObject jsonObject) {
        // Returns an empty map; the staking response body is not read.
        final String METHOD_NAME = "parseStakingFund";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        return result;
    }

    // CHECK_STAKING
    private ParamMap parseCheckStaking(JSONObject jsonObject) throws JSONException {
        // is_staking is required and must be numeric. Its int is wrapped in a Listener through
        // onValue, so readers of is_staking get the wrapper rather than the bare number.
        final String METHOD_NAME = "parseCheckStaking";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();
        Listener listener = new Listener();
        listener.onValue(jsonObject.getInt("is_staking"));

        result.put("is_staking", listener);
        return result;
    }

    // TRANSFER
    private ParamMap parseTransfer(JSONObject jsonObject) {
        // The transfer response body is not read; an empty map is returned.
        final String METHOD_NAME = "parseTransfer";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        return result;
    }

    // TRANSFER_TOKEN
    private ParamMap parseTransferToken(JSONObject jsonObject) {
        // The token transfer response is treated like a plain transfer: the result is empty.
        final String METHOD_NAME = "parseTransferToken";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        return result;
    }

    // CHECK_ACCOUNT
    private ParamMap parseCheckAccount(JSONObject jsonObject) {
        // Returns an empty map for the account check, whatever the body holds.
        final String METHOD_NAME = "parseCheckAccount";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        return result;
    }

    // MINE
    private ParamMap parseMine(JSONObject jsonObject) throws JSONException {
        // count and amount are both optional, and each one that is missing or null leaves its
        // IndexedLabel field at the default. The object is stored under mine even when the body
        // holds neither.
        final String METHOD_NAME = "parseMine";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        IndexedLabel mine = new IndexedLabel();

        if(jsonObject.has("count") && !jsonObject.isNull("count"))
            mine.setIndex(jsonObject.getInt("count"));

        if(jsonObject.has("amount") && !jsonObject.isNull("amount"))
            mine.setLabel(jsonObject.getString("amount"));

        result.put("mine", mine);
        return result;
    }

    // ORDER
    private ParamMap parseOrder(JSONObject jsonObject) {
        // Returns an empty map; the order response body is not read.
        final String METHOD_NAME = "parseOrder";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        return result;
    }

    // PAY_SNAC
    private ParamMap parsePaySnac(JSONObject jsonObject) {
        // Returns an empty map; the pay response body is not read.
        final String METHOD_NAME = "parsePaySnac";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        return result;
    }

    // MINE_COUPON
    private ParamMap parseMineCoupon(JSONObject jsonObject) throws JSONException {
        // amount lands in the pair's second slot and balance_type in its first, the reverse of the
        // reading order, and readers of mine_coupon must use that layout. Either field may be
        // absent, and the pair is always stored.
        final String METHOD_NAME = "parseMineCoupon";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();
        StringPair pair = new StringPair();

        if(jsonObject.has("amount") && !jsonObject.isNull("amount"))
            pair.setSecond(jsonObject.getString("amount"));
        if(jsonObject.has("balance_type") && !jsonObject.isNull("balance_type"))
            pair.setFirst(jsonObject.getString("balance_type"));

        result.put("mine_coupon", pair);
        return result;
    }

    // GET_EXCHANGE_RATE
    private ParamMap parseGetExchangeRate(JSONObject jsonObject) throws JSONException {
        // Both keys are always written, holding the string form of the field or null when it is
        // missing or JSON null.
        final String METHOD_NAME = "parseGetExchangeRate";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        result.put("snac", jsonObject.has("snac") && !jsonObject.isNull("snac") ? jsonObject.getString("snac") : null);
        result.put("pia", jsonObject.has("pia") && !jsonObject.isNull("pia") ? jsonObject.getString("pia") : null);

        return result;
    }

    // GET_EXCHANGE_COIN_RATE
    private ParamMap parseGetExchangeCoinRate(JSONObject jsonObject) throws JSONException {
        // Follows the same pattern as the exchange rate handler, with tnc in place of snac.
        final String METHOD_NAME = "parseGetExchangeCoinRate";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        result.put("pia", jsonObject.has("pia") && !jsonObject.isNull("pia") ? jsonObject.getString("pia") : null);
        result.put("tnc", jsonObject.has("tnc") && !jsonObject.isNull("tnc") ? jsonObject.getString("tnc") : null);

        return result;
    }

    // REGISTER_EXCHANGE
    private ParamMap parseRegisterExchange(JSONObject jsonObject) {
        // Returns an empty map; the exchange registration response is not read.
        final String METHOD_NAME = "parseRegisterExchange";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        return result;
    }

    // REGISTER_EXCHANGE_COIN
    private ParamMap parseRegisterExchangeCoin(JSONObject jsonObject) {
        // Returns an empty map, as the plain exchange registration does.
        final String METHOD_NAME = "parseRegisterExchangeCoin";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        return result;
    }

    // GET_EXCHANGE_LIST
    private ParamMap parseGetExchangeList(JSONObject jsonObject) throws JSONException {
        // Top-level snac and pia are copied only when their key exists, so, unlike
        // parseGetExchangeRate, those keys may be absent from the result.
        final String METHOD_NAME = "parseGetExchangeList";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        List<Exchange> list = new ArrayList<>();

        if (jsonObject.has("snac"))
            result.put("snac", jsonObject.getString("snac"));
        if (jsonObject.has("pia"))
            result.put("pia", jsonObject.getString("pia"));

        // This condition holds whenever exchange_list is present and not JSON null. A present,
        // non-null exchange_list must therefore be an array: getJSONArray throws otherwise and
        // the whole parse fails.
        if (jsonObject.has("exchange_list") && !jsonObject.isNull("exchange_list") && jsonObject.length() > 0) {
            JSONArray jArray = jsonObject.getJSONArray("exchange_list");
            for (int i = 0; i < jArray.length(); i++) {
                // Each element must be an object holding balance_to, balance_from, amount,
                // exchange_timestamp, reg_timestamp, exchange_amount, exchange_idx and
                // exchange_status; any missing one throws and aborts the list.
                JSONObject obj = jArray.getJSONObject(i);

                Exchange endData = new Exchange();

                // Only the exact strings PIA and SNAC set a currency, since the match is
                // case-sensitive against the enum names. Anything else, such as lower-case pia,
                // leaves toCurrency unset.
                String balanceTo = obj.getString("balance_to");
                // ToCurrency Setting
                if (balanceTo.equals(Exchange.Currency.PIA.name()))
                    endData.setToCurrency(Exchange.Currency.PIA);
                else if (balanceTo.equals(Exchange.Currency.SNAC.name()))
                    endData.setToCurrency(Exchange.Currency.SNAC);

                String balanceFrom = obj.getString("balance_from");
                // FromCurrency Setting
                if (balanceFrom.equals(Exchange.Currency.PIA.name()))
                    endData.setFromCurrency(Exchange.Currency.PIA);
                else if (balanceFrom.equals(Exchange.Currency.SNAC.name()))
                    endData.setFromCurrency(Exchange.Currency.SNAC);

                // amount is truncated to an int before it becomes a BigDecimal, so 12.5 gives 12,
                // while exchange_amount below is read as a double and keeps its fraction.
                endData.setAmount(new BigDecimal(obj.getInt("amount")));
                // exchange_timestamp feeds createdAt, and reg_timestamp feeds completedAt.
                endData.setCreatedAt(obj.getLong("exchange_timestamp"));
                endData.setCompletedAt(obj.getLong("reg_timestamp"));
                endData.setFee(new BigDecimal(obj.getDouble("exchange_amount")));
                endData.setCount(obj.getInt("exchange_idx"));

                // Status code 0 maps to WAITING and 1 to COMPLETED. Any other code, such as 2,
                // leaves the status unset.
                int exchangeState = obj.getInt("exchange_status");
                switch (exchangeState) {
                    case 0: // 대기
                        endData.setStatus(Exchange.Status.WAITING);
                        break;
                    case 1: // 판매 완료
                        endData.setStatus(Exchange.Status.COMPLETED);
                        break;
                }

                list.add(endData);
            }
        }
        // Stored even when exchange_list was absent, so readers always get a list, possibly empty.
        result.put("exchange_list", list);

        return result;
    }

    // GET_EXCHANGE_COIN_LIST
    private ParamMap parseGetExchangeCoinList(JSONObject jsonObject) throws JSONException {
        final String METHOD_NAME = "parseGetExchangeCoinList";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        List<Exchange> list = new ArrayList<>();

        if(jsonObject.has("exchange_list") && !jsonObject.isNull("exchange_list")) {
            JSONArray jArray = jsonObject.getJSONArray("exchange_list");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject obj = jArray.getJSONObject(i);

                Exchange endData = new Exchange();
                if(obj.has("balance_to") && !obj.isNull("balance_to")) {
                    String balanceTo = obj.getString("balance_to");
                    if (balanceTo != null)
                        endData.setToCurrency(endData.parseCurrency(balanceTo));
                }

                if(obj.has("wallet_id") && !obj.isNull("wallet_id"))
                    endData.setNote(obj.getString("wallet_id"));

                // Here amount is read as a double, so 12.5 keeps its fraction, unlike the int read
                // in parseGetExchangeList.
                if(obj.has("amount") && !obj.isNull("amount"))
                    endData.setAmount(new BigDecimal(obj.getDouble("amount")));

                if(obj.has("reg_timestamp") && !obj.isNull("reg_timestamp"))
                    endData.setCompletedAt(obj.getLong("reg_timestamp"));

                if(obj.has("exchange_amount") && !obj.isNull("exchange_amount"))
                    endData.setFee(new BigDecimal(obj.getDouble("exchange_amount")));

                if(obj.has("balance_from") && !obj.isNull("balance_from")) {
                    String balanceFrom = obj.getString("balance_from");
                    if(balanceFrom != null)
                        endData.setFromCurrency(endData.parseCurrency(balanceFrom));
                }

                if(obj.has("exchange_idx") && !obj.isNull("exchange_idx"))
                    endData.setCount(obj.getInt("exchange_idx"));

                // Uses the same mapping as the other exchange list: 0 gives WAITING, 1 gives
                // COMPLETED, and any other code leaves the status unset.
                if(obj.has("exchange_status") && !obj.isNull("exchange_status")) {
                    int exchangeState = obj.getInt("exchange_status");
                    switch (exchangeState) {
                        case 0: // 대기
                            endData.setStatus(Exchange.Status.WAITING);
                            break;
                        case 1: // 판매 완료
                            endData.setStatus(Exchange.Status.COMPLETED);
                            break;
                    }
                }

                list.add(endData);
            }
        }
        // Stored even when exchange_list was absent or null, as an empty list.
        result.put("exchange_list", list);

        return result;
    }

    // GET_MY_BALANCE_LIST
    private ParamMap parseGetMyBalanceList(JSONObject jsonObject) throws JSONException {
        final String METHOD_NAME = "parseGetMyBalanceList";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        String domain = jsonObject.has("domain") && !jsonObject.isNull("domain") ? jsonObject.getString("domain") : "";

        List<Catalog> list = new ArrayList<>();

        if(jsonObject.has("balance_list") && !jsonObject.isNull("balance_list")) {
            JSONArray jArray = jsonObject.getJSONArray("balance_list");
            for (int i = 0; i < jArray.length(); i++) {
                Catalog endData = new Catalog();
                JSONObject obj = jArray.getJSONObject(i);

                // Every row field is checked with isNull alone, which is true for both a missing
                // key and JSON null, so each field is optional. A present image value must be an
                // array of objects, or getJSONArray or getJSONObject throws.
                if(!obj.isNull("image")) {
                    ArrayList<ImageItem> images = new ArrayList<>();

                    JSONArray jArray2 = obj.getJSONArray("image");
                    for (int j = 0; j < jArray2.length(); j++) {
                        ImageItem item = new ImageItem();
                        JSONObject obj2 = jArray2.getJSONObject(j);

                        // The domain is set before the optional fields, so an image entry that has
                        // none of them still carries it.
                        item.setDomain(domain);
                        if(!obj2.isNull("unique_id"))
                            item.setUniqueId(obj2.getString("unique_id"));
                        if(!obj2.isNull("image_width"))
                            item.setImageWidth(obj2.getInt("image_width"));
                        if(!obj2.isNull("image_height"))
                            item.setImageHeight(obj2.getInt("image_height"));
                        if(!obj2.isNull("origin"))
                            item.setOrigin(obj2.getString("origin"));

                        images.add(item);
                    }

                    // Rows without images leave the Catalog items unset rather than set to an
                    // empty list.
                    endData.setItems(images);
                }

                // The Catalog setters do not follow the wallet field names: balance goes to
                // language, symbol_name to isbn, coin_name to publisher and use_staking to genre.
                // Readers of balance_list must use this pairing. All values are kept as strings,
                // including flags.
                if(!obj.isNull("saving_balance"))
                    endData.setAuthor(obj.getString("saving_balance"));

                if(!obj.isNull("coin_name"))
                    endData.setPublisher(obj.getString("coin_name"));

                if(!obj.isNull("symbol_name"))
                    endData.setIsbn(obj.getString("symbol_name"));

                if(!obj.isNull("balance"))
                    endData.setLanguage(obj.getString("balance"));

                if(!obj.isNull("token_name"))
                    endData.setEdition(obj.getString("token_name"));

                if(!obj.isNull("use_staking"))
                    endData.setGenre(obj.getString("use_staking"));

                if(!obj.isNull("use_exchange"))
                    endData.setFormat(obj.getString("use_exchange"));

                if(!obj.isNull("use_exchange_coin"))
                    endData.setPages(obj.getString("use_exchange_coin"));

                if(!obj.isNull("exchange_coin_name"))
                    endData.setCover(obj.getString("exchange_coin_name"));

                if(!obj.isNull("exchange_symbol_name"))
                    endData.setSummary(obj.getString("exchange_symbol_name"));

                list.add(endData);
            }
        }
        result.put("balance_list", list);

        return result;
    }

    // GET_MY_TRANSFER_LOG
    private ParamMap parseGetMyTransferLog(JSONObject jsonObject) throws JSONException {
        final String METHOD_NAME = "parseGetMyTransferLog";
        LogUtils.logDebug(TAG, METHOD_NAME);

        ParamMap result = new ParamMap();

        List<ChatMessageDetail> list = new ArrayList<>();

        if(jsonObject.has("transfer_list") && !jsonObject.isNull("transfer_list")) {
            JSONArray jArray = jsonObject.getJSONArray("transfer_list");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject obj = jArray.getJSONObject(i);
                ChatMessageDetail endObj = new ChatMessageDetail();

                endObj.setBlockNum(obj.getString("block_num"));
                endObj.setAmount(obj.getString("amount"));
                endObj.setRegDateTimestamp(obj.getLong("reg_date_timestamp"));
                endObj.setInOut(obj.getString("in_out"));
                endObj.setTrIdx(obj.getString("tr_idx"));
                endObj.setMemo(obj.has("memo") && !obj.isNull("memo") ? obj.getString("memo") : "");
                endObj.setBalanceType(obj.getString("balance_type"));
                endObj.setFrom(obj.getString("from"));
                endObj.setTo(obj.getString("to"));
                // message is kept as roomName, and detail_message as senderName.
                endObj.setRoomName(obj.getString("message"));
                endObj.setSenderName(obj.getString("detail_message"));

                if(obj.has("feedData") && !obj.isNull("feedData")) {
                    JSONObject feedData = obj.getJSONObject("feedData");
                    // feed_idx decides whether a feed object is built at all. Once it is present,
                    // every other feed field read below is required, and one missing field throws.
                    if(feedData.has("feed_idx") && !feedData.isNull("feed_idx")) {
                        MessageDetail parseItem = new MessageDetail();
                        // domain comes from the transfer row, not from feedData, and is optional.
                        if(obj.has("domain") && !obj.isNull("domain"))
                            parseItem.setTitle(obj.getString("domain"));
                        parseItem.setFeedIdx(feedData.getInt("feed_idx"));
                        parseItem.setTurn(feedData.getInt("turn"));
                        parseItem.setSequence(feedData.getInt("scrap_count"));
                        // content passes through AppUtils.convertHtmlToText before it is stored,
                        // so the detail holds the converted text.
                        parseItem.setContentText(AppUtils.convertHtmlToText(feedData.getString("content")));
                        parseItem.setRank2(feedData.getInt("my_bet_count"));
                        parseItem.setNickname(feedData.getString("user_nickname"));
                        parseItem.setUp(feedData.getInt("up"));
                        // Only the exact string Y sets sticky to true; y, N or any other value
                        // gives false, and a missing bet_enable throws.
                        parseItem.setSticky(feedData.getString("bet_enable").equals("Y"));
                        parseItem.setPriority2(feedData.getInt("hit_count"));
                        parseItem.setViewCount(feedData.getInt("my_best_count"));
                        parseItem.setAmount(feedData.getInt("amount"));
                        parseItem.setProfileImg(feedData.getString("user_profile_img"));
                        parseItem.setUserIdx(feedData.getInt("user_idx"));
                        parseItem.setReplyCount(feedData.getInt("my_vote_count"));
                        parseItem.setReplyTotal(feedData.getInt("reply_count"));
                        parseItem.setRegDate(feedData.getString("reg_date"));
                        parseItem.setCategory2(feedData.getString("user_id"));
                        parseItem.setFeedLink(feedData.getString("feed_link"));
                        parseItem.setChatRoomIdx(feedData.getInt("chat_room_idx"));
                        parseItem.setFeedRegTimestamp(feedData.getLong("feed_reg_timestamp"));
                        parseItem.setLikeCount(feedData.getInt("my_scrap_count"));
                        parseItem.setCommentCount(feedData.getInt("my_up_count"));
                        endObj.setFeed(parseItem);
                    }
                }
                // Follows the same rule as the feed: the fork reply is built only when reply_idx
                // is present and non-null, and then all of its fields are required.
                if(obj.has("forkReplyData") && !obj.isNull("forkReplyData")) {
                    JSONObject forkReplyData = obj.getJSONObject("forkReplyData");
                    if(forkReplyData.has("reply_idx") && !forkReplyData.isNull("reply_idx")) {
                        MessageRecord forkReply = new MessageRecord();
                        if(obj.has("domain") && !obj.isNull("domain"))
                            forkReply.setTitle(obj.getString("domain"));
                        // The MessageRecord setters do not follow the field names: for example,
                        // reply_idx goes to type, fork_idx to checksum and reply_content to url.
                        forkReply.setType(forkReplyData.getInt("reply_idx"));
                        forkReply.setChecksum(forkReplyData.getInt("fork_idx"));
                        forkReply.setHash(forkReplyData.getString("user_profile_img"));
                        forkReply.setDescription(forkReplyData.getString("fork_subject"));
                        forkReply.setSender(forkReplyData.getString("user_id"));
                        forkReply.setAuthor(forkReplyData.getString("user_nickname"));
                        forkReply.setNote(forkReplyData.getString("fork_content"));
                        forkReply.setUrl(forkReplyData.getString("reply_content"));
                        endObj.setForkReply(forkReply);
                    }
                }
                if(obj.has("forkData") && !obj.isNull("forkData")) {
                    JSONObject forkData = obj.getJSONObject("forkData");
                    if(forkData.has("fork_idx") && !forkData.isNull("fork_idx")) {
                        // Written fully qualified because the model2 MessageDetail imported above
                        // shares the simple name; this is a different class.
                        norraren.app.futurepia.messenger.model.message.MessageDetail fork =
                                new norraren.app.futurepia.messenger.model.message.MessageDetail();
                        fork.setKind(forkData.getInt("fork_idx"));
                        fork.setIcon(forkData.getString("fork_subject"));
                        fork.setHeadline(forkData.getString("fork_content"));
                        endObj.setForkData(fork);
                    }
                }
                // operation is read after the nested objects, so a row missing it throws only
                // after those objects have been parsed, and it still aborts the whole list.
                endObj.setOperation(obj.getString("operation"));
                list.add(endObj);
            }
        }
        // The key is spelled my_transger_log, and readers must use this exact spelling to find the
        // list.
        result.put("my_transger_log", list);

        return result;
    }
}
