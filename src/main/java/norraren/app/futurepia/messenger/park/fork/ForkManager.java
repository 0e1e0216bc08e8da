/*
 * Turns fork-related model objects into Park API calls. Each public method picks one ForkApi
 * endpoint, wraps it in an ApiInfo of type PARK_API and builds a CmdParam from that ApiInfo. It
 * then adds the model's key plus fields specific to the endpoint, attaches the caller's
 * ResponseListener and passes the CmdParam to a new CmdRequest through execute. The only state
 * shared between methods is the request field, which each call replaces, so getRequest reports
 * whichever call ran last. Apart from getRequest, results reach the caller only through the
 * listener.
 */
package norraren.app.futurepia.messenger.park.fork;

import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.fork.api.ForkApi;
import norraren.app.futurepia.messenger.fork.model.ForkFeedQuery;
import norraren.app.futurepia.messenger.fork.model.ForkHashtagQuery;
import norraren.app.futurepia.messenger.fork.model.ForkKeywordQuery;
import norraren.app.futurepia.messenger.fork.model.ForkListFilter;
import norraren.app.futurepia.messenger.fork.model.ForkListQuery;
import norraren.app.futurepia.messenger.fork.model.ForkPageQuery;
import norraren.app.futurepia.messenger.fork.model.ForkProfile;
import norraren.app.futurepia.messenger.fork.model.ForkRecord;
import norraren.app.futurepia.messenger.fork.model.ForkSearchFilter;
import norraren.app.futurepia.messenger.fork.model.ForkSearchQuery;
import norraren.app.futurepia.messenger.fork.model.ForkTitleQuery;
import norraren.app.futurepia.messenger.fork.model.ForkUserInfo;
import norraren.app.futurepia.messenger.fork.model.KeywordCount;
import norraren.app.futurepia.messenger.util.LogUtils;

// Builds Park API requests for forks and hands them to CmdRequest; the last one built is kept.
public class ForkManager {
    /**
     * Holds the CmdParam from the latest call and is null until any request method has run. After
     * getForkList and then getForkByIdx, only the getForkByIdx request is kept here.
     */
    private CmdParam request = null;

    /**
     * Uploads the file at fileInfo's path under the form field fork_upload_file, sent together
     * with the key.
     */
    public void forkFileUpload(ForkUserInfo fileInfo, ResponseListener listener) {
        LogUtils.logDebug("ParkManager", "forkFileUpload");
        if (fileInfo == null)
            LogUtils.logDebug("ParkManager", "reqForkUploadFile is null");

        ApiInfo api = new ApiInfo(ApiInfo.ApiType.PARK_API);
        api.setParkApi(ForkApi.API_FORK_FILE_UPLOAD);
        request = new CmdParam(api);

        request.addParam("key", fileInfo.getKey());
        // The path is passed twice, lowercased as the first argument and unchanged as the second,
        // so its original casing still reaches the CmdParam. For example, /Pics/A.PNG goes in as
        // /pics/a.png and as /Pics/A.PNG.
        request.addFileParam("fork_upload_file", fileInfo.getFilePath().toLowerCase(), fileInfo.getFilePath());
        LogUtils.logDebug("ParkManager", "forkFileUpload file = " + fileInfo.getFilePath());
        // The listener is set on the CmdParam before execute, so the request already carries it
        // when it is handed to CmdRequest; every other method keeps the same order.
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Reports one reply, taking the key, the reply index, a report category and a free-text reason
     * from the record.
     */
    public void forkReplyReport(ForkRecord record, ResponseListener listener) {
        LogUtils.logDebug("ParkManager", "forkReplyReport");
        ApiInfo api = new ApiInfo(ApiInfo.ApiType.PARK_API);
        api.setParkApi(ForkApi.API_FORK_REPLY_REPORT);
        request = new CmdParam(api);

        request.addParam("key", record.getKey());
        request.addParam("reply_idx", record.getReplyIdx());
        // Only the category goes through addIntParam here; reply_idx and report_reason are added
        // as plain params.
        request.addIntParam("report_category_idx", record.getReportCategoryIdx());
        request.addParam("report_reason", record.getReportReason());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Returns the same CmdParam object that the most recent call handed to CmdRequest, or null if
     * no request has been built yet.
     */
    public CmdParam getRequest() {
        return request;
    }

    /**
     * Requests a page of bet results filtered by the query's bet_result value.
     */
    public void getForkBetResult(ForkListQuery query, ResponseListener listener) {
        LogUtils.logDebug("ParkManager", "getForkBetResult");
        if (query == null)
            LogUtils.logDebug("ParkManager", "reqGetForkBetResult is null");

        ApiInfo api = new ApiInfo(ApiInfo.ApiType.PARK_API);
        api.setParkApi(ForkApi.API_GET_FORK_BET_RESULT);
        request = new CmdParam(api);

        request.addParam("key", query.getKey());
        // page, limit and last_idx travel as int params, the same trio that getForkList and
        // getMyForkList send, so those three lists page the same way.
        request.addIntParam("page", query.getPage());
        request.addIntParam("limit", query.getLimit());
        request.addIntParam("last_idx", query.getLastIdx());
        request.addParam("bet_result", query.getBetResult());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Fetches a single fork by fork_idx, reading both the key and the index from a KeywordCount.
     */
    public void getForkByIdx(KeywordCount count, ResponseListener listener) {
        LogUtils.logDebug("ParkManager", "getForkByIdx");
        if (count == null)
            LogUtils.logDebug("ParkManager", "reqGetForkByIdx is null");

        ApiInfo api = new ApiInfo(ApiInfo.ApiType.PARK_API);
        api.setParkApi(ForkApi.API_GET_FORK_BY_IDX);
        request = new CmdParam(api);

        request.addParam("key", count.getKey());
        request.addIntParam("fork_idx", count.getForkIdx());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Lists forks filtered by the query's proc value, paged with page, limit and last_idx.
     */
    public void getForkList(ForkPageQuery query, ResponseListener listener) {
        LogUtils.logDebug("ParkManager", "getForkList");
        if (query == null)
            LogUtils.logDebug("ParkManager", "reqGetForkList is null");

        ApiInfo api = new ApiInfo(ApiInfo.ApiType.PARK_API);
        api.setParkApi(ForkApi.API_GET_FORK_LIST);
        request = new CmdParam(api);

        request.addParam("key", query.getKey());
        request.addIntParam("page", query.getPage());
        request.addIntParam("limit", query.getLimit());
        request.addIntParam("last_idx", query.getLastIdx());
        request.addParam("proc", query.getProc());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Lists replies on one fork, with paging by page and limit and with reply_family and
     * reply_order sent as int params.
     */
    public void getForkReplyList(ForkSearchQuery query, ResponseListener listener) {
        LogUtils.logDebug("ParkManager", "getForkReplyList");
        if (query == null)
            LogUtils.logDebug("ParkManager", "reqGetForkReplyList is null");

        ApiInfo api = new ApiInfo(ApiInfo.ApiType.PARK_API);
        api.setParkApi(ForkApi.API_GET_FORK_REPLY_LIST);
        request = new CmdParam(api);

        request.addParam("key", query.getKey());
        request.addIntParam("fork_idx", query.getForkIdx());
        request.addIntParam("page", query.getPage());
        request.addIntParam("limit", query.getLimit());
        request.addIntParam("reply_family", query.getReplyFamily());
        request.addIntParam("reply_order", query.getReplyOrder());
        // selection is optional: when it is null the param is left out entirely, while an empty
        // string is still sent.
        if (query.getSelection() != null)
            request.addParam("selection", query.getSelection());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Fetches the replies of a single reply_family within the fork given by fork_idx, with no
     * paging params.
     */
    public void getForkReplyListByFamily(ForkFeedQuery query, ResponseListener listener) {
        LogUtils.logDebug("ParkManager", "getForkReplyListByFamily");
        if (query == null)
            LogUtils.logDebug("ParkManager", "reqGetForkReplyListByFamily is null");

        ApiInfo api = new ApiInfo(ApiInfo.ApiType.PARK_API);
        api.setParkApi(ForkApi.API_GET_FORK_REPLY_LIST_BY_FAMILY);
        request = new CmdParam(api);

        request.addParam("key", query.getKey());
        request.addIntParam("fork_idx", query.getForkIdx());
        request.addIntParam("reply_family", query.getReplyFamily());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Takes the same ForkPageQuery type as getForkList but sends only the key, so page, limit,
     * last_idx and proc on the query have no effect on this call.
     */
    public void getMainForkList(ForkPageQuery query, ResponseListener listener) {
        LogUtils.logDebug("ParkManager", "getMainForkList");
        if (query == null)
            LogUtils.logDebug("ParkManager", "reqGetForkList is null");

        ApiInfo api = new ApiInfo(ApiInfo.ApiType.PARK_API);
        api.setParkApi(ForkApi.API_GET_MAIN_FORK_LIST);
        request = new CmdParam(api);

        request.addParam("key", query.getKey());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }


    /**
     * Lists the caller's own forks, paged like getForkList but filtered by approve instead of
     * proc.
     */
    public void getMyForkList(ForkHashtagQuery query, ResponseListener listener) {
        LogUtils.logDebug("ParkManager", "getMyForkList");
        if (query == null)
            LogUtils.logDebug("ParkManager", "reqGetForkReplyList is null");

        ApiInfo api = new ApiInfo(ApiInfo.ApiType.PARK_API);
        api.setParkApi(ForkApi.API_GET_MY_FORK_LIST);
        request = new CmdParam(api);

        request.addParam("key", query.getKey());
        request.addIntParam("page", query.getPage());
        request.addIntParam("limit", query.getLimit());
        request.addIntParam("last_idx", query.getLastIdx());
        request.addParam("approve", query.getApprove());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Replaces the content of the reply identified by reply_idx; reply_idx is sent as an int here,
     * whereas forkReplyReport sends it as a plain param.
     */
    public void modifyForkReply(ForkTitleQuery query, ResponseListener listener) {
        LogUtils.logDebug("ParkManager", "modifyForkReply");
        if (query == null)
            LogUtils.logDebug("ParkManager", "reqModifyForkReply is null");

        ApiInfo api = new ApiInfo(ApiInfo.ApiType.PARK_API);
        api.setParkApi(ForkApi.API_MODIFY_FORK_REPLY);
        request = new CmdParam(api);

        request.addParam("key", query.getKey());
        request.addIntParam("reply_idx", query.getReplyIdx());
        request.addParam("content", query.getContent());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Registers a new fork with subject, content, apply_amount, hashtag, password and unique_id,
     * followed by up to two optional link params.
     */
    public void registerFork(ForkProfile profile, ResponseListener listener) {
        LogUtils.logDebug("ParkManager", "registerFork");
        if (profile == null)
            LogUtils.logDebug("ParkManager", "reqRegisterFork is null");

        ApiInfo api = new ApiInfo(ApiInfo.ApiType.PARK_API);
        api.setParkApi(ForkApi.API_REGISTER_FORK);
        request = new CmdParam(api);

        request.addParam("key", profile.getKey());
        request.addParam("subject", profile.getSubject());
        request.addParam("content", profile.getContent());
        request.addParam("apply_amount", profile.getApplyAmount());
        request.addParam("hashtag", profile.getHashtag());
        request.addParam("password", profile.getPassword());
        request.addParam("unique_id", profile.getUniqueId());

        // Each link is added only when it is non-null and non-empty, so both null and "" leave the
        // field out. The local link variable is reused for the second check. With only the first
        // link set, the request carries fork_link_first and no fork_link_second.
        String link = profile.getForkLinkFirst();
        if (link != null && !link.isEmpty()) {
            request.addParam("fork_link_first", profile.getForkLinkFirst());
        }

        link = profile.getForkLinkSecond();
        if (link != null && !link.isEmpty()) {
            request.addParam("fork_link_second", profile.getForkLinkSecond());
        }

        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Places a bet on one fork: selection and bet_amount go as plain params, fork_idx as an int,
     * and the password is included.
     */
    public void registerForkBet(ForkListFilter filter, ResponseListener listener) {
        LogUtils.logDebug("ParkManager", "registerForkBet");
        if (filter == null)
            LogUtils.logDebug("ParkManager", "reqRegisterForkBet is null");

        ApiInfo api = new ApiInfo(ApiInfo.ApiType.PARK_API);
        api.setParkApi(ForkApi.API_REGISTER_FORK_BET);
        request = new CmdParam(api);

        request.addParam("key", filter.getKey());
        request.addParam("selection", filter.getSelection());
        request.addParam("bet_amount", filter.getBetAmount());
        request.addIntParam("fork_idx", filter.getForkIdx());
        request.addParam("password", filter.getPassword());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Posts a reply on the fork given by fork_idx; parent_idx is sent as an int along with the
     * content and selection.
     */
    public void registerForkReply(ForkSearchFilter filter, ResponseListener listener) {
        LogUtils.logDebug("ParkManager", "registerForkReply");
        if (filter == null)
            LogUtils.logDebug("ParkManager", "reqRegisterForkReply is null");

        ApiInfo api = new ApiInfo(ApiInfo.ApiType.PARK_API);
        api.setParkApi(ForkApi.API_REGISTER_FORK_REPLY);
        request = new CmdParam(api);

        request.addParam("key", filter.getKey());
        request.addParam("content", filter.getContent());
        request.addParam("selection", filter.getSelection());
        request.addIntParam("fork_idx", filter.getForkIdx());
        request.addIntParam("parent_idx", filter.getParentIdx());
        request.setListener(listener);
        new CmdRequest().execute(request);
    }

    /**
     * Registers an up on one reply, naming both the fork_idx and the reply_idx as ints and sending
     * the password with them.
     */
    public void registerForkReplyUp(ForkKeywordQuery query, ResponseListener listener) {
        LogUtils.logDebug("ParkManager", "registerForkReplyUp");
        if (query == null)
            LogUtils.logDebug("ParkManager", "reqRegisterForkReplyUp is null");

        ApiInfo api = new ApiInfo(ApiInfo.ApiType.PARK_API);
        api.setParkApi(ForkApi.API_REGISTER_FORK_REPLY_UP);
        request = new CmdParam(api);

        request.addParam("key", query.getKey());
        request.addIntParam("fork_idx", query.getForkIdx());
        request.addIntParam("reply_idx", query.getReplyIdx());
        request.addParam("password", query.getPassword());

        request.setListener(listener);
        new CmdRequest().execute(request);
    }
}
