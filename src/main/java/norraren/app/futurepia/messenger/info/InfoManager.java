/*
 * Sends info requests. Each method other than getRequest builds an ApiInfo of type INFO_API and
 * selects one ApiInfoType endpoint. It then wraps that in a new CmdParam, copies named values from
 * the passed record (if there is one) into it as string, int or file parameters, attaches the
 * caller's listener and runs a newly made CmdRequest on it. No method returns an answer; the
 * listener carried by the CmdParam is the only link back to the caller. The only shared state is
 * the request field, which each send overwrites and getRequest reads.
 */
package norraren.app.futurepia.messenger.info;

import norraren.app.futurepia.messenger.net.HttpRequest.ResponseListener;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.api.request.ChatPin;
import norraren.app.futurepia.messenger.network.info.type.ApiInfoType;
import norraren.app.futurepia.messenger.network.password.body.AccountRecord;
import norraren.app.futurepia.messenger.network.password.body.AlarmListRequest;
import norraren.app.futurepia.messenger.network.password.body.AlarmRecord;
import norraren.app.futurepia.messenger.network.password.body.ChannelRecord;
import norraren.app.futurepia.messenger.network.password.body.ContactRecord;
import norraren.app.futurepia.messenger.network.password.body.DeleteShortcutRequest;
import norraren.app.futurepia.messenger.network.password.body.GroupRecord;
import norraren.app.futurepia.messenger.network.password.body.LocaleRecord;
import norraren.app.futurepia.messenger.network.password.body.MessageRecord;
import norraren.app.futurepia.messenger.network.password.body.NoticeListRequest;
import norraren.app.futurepia.messenger.network.password.body.PairRecord;
import norraren.app.futurepia.messenger.network.password.body.PasswordCheckRequest;
import norraren.app.futurepia.messenger.network.password.body.ProfileRecord;
import norraren.app.futurepia.messenger.network.password.body.PublicKeyRecord;
import norraren.app.futurepia.messenger.network.password.body.ReadReceiptRecord;
import norraren.app.futurepia.messenger.network.password.body.RegisterShortcutRequest;
import norraren.app.futurepia.messenger.network.password.body.SessionRecord;
import norraren.app.futurepia.messenger.network.password.body.StatusRecord;
import norraren.app.futurepia.messenger.network.password.body.TokenRecord;
import norraren.app.futurepia.messenger.network.password.body.UserRecord;
import norraren.app.futurepia.messenger.util.LogUtils;

public class InfoManager {

    /**
     * The most recent CmdParam built by this instance. It is null until the first send, then
     * replaced at the start of each send before that call's parameters are added. A caller reading
     * it after two sends in a row sees only the second.
     */
    private CmdParam request = null;

    /*
     * 비밀번호 확인
     */
    public void checkPassword(PasswordCheckRequest req, ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "checkPassowrd");

        // Every sending method in this class passes INFO_API here; only the ApiInfoType set next
        // differs between calls, and it picks the endpoint.
        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_CHECK_PASSWORD);

        // The CmdParam is built from the already configured ApiInfo, so the endpoint must be set
        // on apii before this line. The new CmdParam goes into the field at once, replacing the
        // previous call's request.
        request = new CmdParam(apii);

        request.addParam("key", req.getKey());
        request.addParam("user_password", req.getPassword());
        // The listener is attached after all parameters are added and before execute; every
        // sending method here keeps this order.
        request.setListener(listener);

        final CmdRequest task = new CmdRequest();

        // A new CmdRequest is made for each call and given the CmdParam. The method itself returns
        // nothing.
        task.execute(request);
    }

    /*
     * 리워드 정보 확인
     */
    public void checkRewardInfo(ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "checkRewardInfo");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_CHECK_REWARD_INFO);

        request = new CmdParam(apii);

        // No parameters are added, so the endpoint alone defines the request, as in getAppVersion
        // and getTelCountry.
        request.setListener(listener);

        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     * 단축번호 삭제
     */
    public void deleteShortcut(DeleteShortcutRequest req, ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "deleteShortcut");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_DELETE_SHORTCUT);

        request = new CmdParam(apii);

        // deleteShortcut and registerShortcut send the same two fields, key and shortcut, and
        // differ only in the ApiInfoType set above.
        request.addParam("key", req.getKey());
        request.addParam("shortcut", req.getShortcut());
        request.setListener(listener);
        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     * 전시회 댓글 첨부파일 업로드
     */
    public void eventReplyFileUpload(ContactRecord req, ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "eventReplyFileUpload");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_EVENT_REPLY_FILE_UPLOAD);

        request = new CmdParam(apii);

        // The extension is whatever follows the last dot of the getEmail value, and that same
        // value is later passed to addFileParam as the file argument. For "/photos/cat.JPG" the
        // extension is "JPG", with case kept. With no dot, lastIndexOf gives -1, so substring(0)
        // keeps the whole string. A null value throws NullPointerException here.
        String extention = req.getEmail();
        extention = extention.substring(extention.lastIndexOf(".") + 1);

        // key comes from getNickname and type from getPhone; the type string also decides whether
        // a second file is attached below.
        request.addParam("key", req.getNickname());
        String media = req.getPhone();
        request.addParam("type", media);

        // The upload name is the current millisecond count plus the extension. For example, a
        // count of 1000 with "JPG" gives "1000.JPG".
        request.addFileParam("reply_upload_file",System.currentTimeMillis()+"."+extention, req.getEmail());
        // Only the exact, case-sensitive type "media" adds getAddress as a second file named with
        // .mp4. The type must be non-null because equals is called on it. currentTimeMillis is
        // read again, so this file's number may differ from the first file's.
        if (media.equals("media")) {
            request.addFileParam("reply_media_file", System.currentTimeMillis() + ".mp4", req.getAddress());
        }
        LogUtils.logDebug("InfoManager", "[Mira] image = " + req.getEmail() + ", media = " + req.getAddress() + ", extention = " + extention);

        request.setListener(listener);
        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     * 전시회 댓글 신고 등록
     */
    public void eventReplyReport(MessageRecord req, ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "eventReplyReport");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_EVENT_REPLY_REPORT);

        request = new CmdParam(apii);

        // MessageRecord getters carry the report: sender as key, body as reply_idx, type as the
        // int report_category_idx, and timestamp as the report_reason text.
        request.addParam("key", req.getSender());
        request.addParam("reply_idx", req.getBody());
        request.addIntParam("report_category_idx", req.getType());
        request.addParam("report_reason", req.getTimestamp());

        request.setListener(listener);
        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     *  최신 이벤트 알람 로그 리스트 조회
     */
    public void getAlarmList(AlarmListRequest req, ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "getAlarmList");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_GET_ALARM_LIST);

        request = new CmdParam(apii);

        // Only key and log_idx are sent; unlike getAlarmLogList, this call has no page or limit.
        request.addParam("key", req.getKey());
        request.addParam("log_idx", req.getLogIdx());
        request.setListener(listener);

        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     *  이벤트 알람 로그 리스트 조회
     */
    public void getAlarmLogList(AccountRecord req, ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "getAlarmLogList");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_GET_ALARM_LOG_LIST);

        request = new CmdParam(apii);

        // The paging values come from AccountRecord getters and go out through addParam: nickname
        // as page, contact email as limit and contact phone as last_idx.
        request.addParam("key", req.getUserId());
        request.addParam("page", req.getNickname());
        request.addParam("limit", req.getContactEmail());
        request.addParam("last_idx", req.getContactPhone());
        request.setListener(listener);

        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     * 앱 버젼 조회
     */
    public void getAppVersion(ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "getAppVersion");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_GET_APP_VERSION);

        request = new CmdParam(apii);

        request.setListener(listener);

        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     * CmdParam Return
     */
    public CmdParam getRequest() {
        // Returns the CmdParam of the latest send on this instance, or null if none has run.
        // Requests are replaced, not queued, so earlier ones cannot be reached through this
        // method.
        return request;
    }

    /*
     * 전시회 정보 조회
     */
    public void getEvent(ReadReceiptRecord req, ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "registerQuestion");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_GET_EVENT);

        request = new CmdParam(apii);

        request.addParam("key", req.getRoomId());
        request.addIntParam("event_idx", req.getReadCount());
        request.setListener(listener);

        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     * 전시회 리스트 조회
     */
    public void getEventList(AlarmRecord req, ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "registerQuestion");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_GET_EVENT_LIST);

        request = new CmdParam(apii);

        // proc is sent as text from getMessage. page and limit are ints from getPriority and
        // getInterval, unlike getNotice, which adds page and limit through addParam.
        request.addParam("key", req.getLabel());
        request.addParam("proc", req.getMessage());
        request.addIntParam("page", req.getPriority());
        request.addIntParam("limit", req.getInterval());
        request.setListener(listener);

        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     * 전시회 댓글 리스트 조회
     */
    public void getEventReplyList(StatusRecord req, ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "getEventReplyList");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_GET_EVENT_REPLY_LIST);

        request = new CmdParam(apii);
        // Six fields go out: key as text and five ints. The record's getLimit feeds reply_family,
        // while the limit field takes getCount, page takes getOffset and reply_order takes
        // getTotal.
        request.addParam("key", req.getLabel());
        request.addIntParam("event_idx", req.getCode());
        request.addIntParam("page", req.getOffset());
        request.addIntParam("limit", req.getCount());
        request.addIntParam("reply_family", req.getLimit());
        request.addIntParam("reply_order", req.getTotal());
        request.setListener(listener);

        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     * 전시회 카테고리 조회
     */
    public void getExhibitCategory(TokenRecord req, ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "getExhibitCategory");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_GET_EXHIBIT_CATEGORY);

        request = new CmdParam(apii);

        // Only the key is sent, read from getToken; getFaq and getMyQuestion follow the same
        // single-key pattern with their own records.
        request.addParam("key", req.getToken());
        request.setListener(listener);

        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     * FAQ 조회
     */
    public void getFaq(SessionRecord req, ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "getFAQ");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_GET_FAQ);

        request = new CmdParam(apii);

        request.addParam("key", req.getSessionId());
        request.setListener(listener);

        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     * 내가 작성한 질문 조회
     */
    public void getMyQuestion(LocaleRecord req, ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "getMyQuestion");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_GET_MY_QUESTION);

        request = new CmdParam(apii);

        request.addParam("key", req.getLocale());
        request.setListener(listener);

        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     * 공지사항 리스트 조회
     */
    public void getNotice(NoticeListRequest req, ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "getNotice");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_GET_NOTICE_LIST);

        request = new CmdParam(apii);

        request.addParam("key", req.getKey());
        // page and limit are added with addParam rather than addIntParam, as in getAlarmLogList.
        request.addParam("page", req.getPage());
        request.addParam("limit", req.getLimit());
        request.setListener(listener);

        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     * 공지 알림 조회
     */
    public void getNoticeAlert(ChatPin req, ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "getNoticeAlert");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_GET_NOTICE_ALERT);

        request = new CmdParam(apii);

        request.addParam("key", req.getKey());
        request.addParam("device", req.getDevice());
        request.setListener(listener);

        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     * 랜덤 쿠폰 조회
     */
    public void getRandomCoupon(UserRecord req, ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "getRandomCoupon");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_GET_RANDOM_COUPON);

        request = new CmdParam(apii);

        // key is text from getName; page, limit and last_idx go out as ints from getLevel,
        // getScore and getRank.
        request.addParam("key", req.getName());
        request.addIntParam("page", req.getLevel());
        request.addIntParam("limit", req.getScore());
        request.addIntParam("last_idx", req.getRank());
        request.setListener(listener);

        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     * 단축번호 조회
     */
    public void getShortcut(PublicKeyRecord req, ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "getShortCut");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_GET_SHORTCUT);

        request = new CmdParam(apii);

        request.addParam("key", req.getKey());
        request.setListener(listener);

        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     * 국가 전화번호 목록 조회
     */
    public void getTelCountry(ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "userRegister");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_GET_TEL_COUNTRY);

        request = new CmdParam(apii);

        request.setListener(listener);

        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     * 문의 파일 업로드
     */
    public void questionFileUpload(PairRecord req, ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "questionFileUpload");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_QUESTION_FILE_UPLOAD);

        request = new CmdParam(apii);

        // The two file arguments are getRight lowercased and getRight unchanged; for "/Docs/Q.PNG"
        // they are "/docs/q.png" and "/Docs/Q.PNG". eventReplyFileUpload instead passes a
        // generated millisecond name in that slot. A null getRight throws NullPointerException at
        // toLowerCase.
        request.addParam("key", req.getLeft());
        request.addFileParam("question_file_upload", req.getRight().toLowerCase(), req.getRight());
        request.setListener(listener);

        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     * 전시회 댓글 등록
     */
    public void registerEventReply(ProfileRecord req, ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "registerEventReply");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_REGISTER_EVENT_REPLY);

        request = new CmdParam(apii);

        // The reply fields come from ProfileRecord getters: key from getAvatarUrl, content from
        // getDisplayName, unique_id from getStatusMessage, event_idx as an int from getAge and
        // parent_idx as text from getBirthday.
        request.addParam("key", req.getAvatarUrl());
        request.addParam("content", req.getDisplayName());
        request.addParam("unique_id", req.getStatusMessage());
        request.addIntParam("event_idx", req.getAge());
        request.addParam("parent_idx", req.getBirthday());
        request.setListener(listener);

        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     * 전시회 댓글 UP 등록
     */
    public void registerEventReplyUp(ChannelRecord req, ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "registerEventReplyUp");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_REGISTER_EVENT_REPLY_UP);

        request = new CmdParam(apii);

        // All four values, including password from getChannelUrl, go out as text through addParam.
        // event_idx is a string here, although getEvent and registerEventReply send it as an int.
        request.addParam("key", req.getChannelName());
        request.addParam("event_idx", req.getChannelId());
        request.addParam("reply_idx", req.getChannelType());
        request.addParam("password", req.getChannelUrl());
        request.setListener(listener);

        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     * 문의 하기
     */
    public void registerQuestion(GroupRecord req, ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "registerQuestion");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_REGISTER_QUESTION);

        request = new CmdParam(apii);

        // Field names are sent exactly as written: this call uses uniqueId, while
        // registerEventReply uses unique_id.
        request.addParam("key", req.getGroupName());
        request.addParam("content", req.getGroupId());
        request.addParam("uniqueId", req.getGroupType());
        request.setListener(listener);

        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }

    /*
     * 단축번호 등록
     */
    public void registerShortcut(RegisterShortcutRequest req, ResponseListener listener) {
        LogUtils.logDebug("InfoManager", "registerShortcut");

        ApiInfo apii = new ApiInfo(ApiInfo.ApiType.INFO_API);

        apii.setInfoApi(ApiInfoType.API_INFO_REGISTER_SHORTCUT);

        request = new CmdParam(apii);

        request.addParam("key", req.getKey());
        request.addParam("shortcut", req.getShortcut());
        request.setListener(listener);

        final CmdRequest task = new CmdRequest();

        task.execute(request);
    }
}
