/*
 * Builds chat API calls. Each public method makes an ApiInfo of type CHAT_API with one
 * ApiOperation, wraps it in a new CmdParam, copies getters of its request object into fixed
 * parameter names, attaches the listener and hands the CmdParam to a fresh CmdRequest. The
 * CmdParam built last stays in request, so getRequest reflects only the most recent call on this
 * instance. Values are passed unchanged, with two exceptions: requestSetReadMessage orders a
 * message range, and requestWrite picks the endpoint and attaches files by message type.
 */
package norraren.app.futurepia.messenger.chat.parser;

import android.view.animation.AnimationUtils;

import norraren.app.futurepia.messenger.net.HttpRequest.ResponseListener;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.chat.parser.operation.ApiOperation;
import norraren.app.futurepia.messenger.network.message.request.AccountInfo;
import norraren.app.futurepia.messenger.network.message.request.ContactCard;
import norraren.app.futurepia.messenger.network.chat.request.FileInfo;
import norraren.app.futurepia.messenger.network.message.request.GetMessageListRequest;
import norraren.app.futurepia.messenger.network.message.request.GroupInfo;
import norraren.app.futurepia.messenger.network.message.request.MessageDetail;
import norraren.app.futurepia.messenger.network.message.request.NonReadMessageRequest;
import norraren.app.futurepia.messenger.network.message.request.ProfileSummary;
import norraren.app.futurepia.messenger.network.message.request.ThreadInfo;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ChatManager {
	/**
	 * Replaced by every request method before execute runs; null until the first call.
	 */
	private CmdParam request = null;
	
	/**
	 * Returns the CmdParam of the latest call, with its parameters and listener, or null if no
	 * request has been made yet.
	 */
	public CmdParam getRequest() {
		return request;
	}

	public void requestHiddenMessage(ProfileSummary requestData, ResponseListener listener) {
		LogUtils.logDebug("ChatManager", "## getHiddenMessage");
		
		// The null check only logs, and the getters below still run on requestData, so callers
		// must pass a non-null object; the same holds for every method here.
		if(requestData == null)
			LogUtils.logDebug("ChatManager", "## reqGetHiddenMessage is null");
		
		ApiInfo info = new ApiInfo(ApiInfo.ApiType.CHAT_API);
		info.setChatApi(ApiOperation.API_GET_HIDDEN_MESSAGE);
		this.request = new CmdParam(info);
		this.request.addParam("key", requestData.getLabel());
		this.request.addParam("chat_room_idx", requestData.getCode());
		this.request.addParam("hidden_idx", requestData.getSize());
		// The listener travels inside the CmdParam handed to execute, so it has to be set before
		// that call.
		this.request.setListener(listener);
		
		// A new CmdRequest is made per call; this class neither stores nor reuses it.
		CmdRequest req = new CmdRequest();
		req.execute(this.request);
	}

	public void requestMessage(ThreadInfo requestData, ResponseListener listener) {
		LogUtils.logDebug("ChatManager", "getMessage");
		
		if(requestData == null)
			LogUtils.logDebug("ChatManager", "reqGetMessage is null");
		
		ApiInfo info = new ApiInfo(ApiInfo.ApiType.CHAT_API);
		info.setChatApi(ApiOperation.API_GET_MESSAGE);
		this.request = new CmdParam(info);
		this.request.addParam("key", requestData.getTitle());
		this.request.addParam("chat_room_idx", requestData.getLevel());
		this.request.addParam("last_message_idx", requestData.getCount());
		this.request.setListener(listener);
		
		CmdRequest req = new CmdRequest();
		req.execute(this.request);
	}
	
	public void requestMessageList(GetMessageListRequest requestData, ResponseListener listener){
		LogUtils.logDebug("ChatManager", "getMessage");
		// Logs the same text as requestMessage, so log lines alone do not tell the two calls
		// apart.
		if(requestData == null)
			LogUtils.logDebug("ChatManager", "reqGetMessage is null");
		
		ApiInfo info = new ApiInfo(ApiInfo.ApiType.CHAT_API);
		info.setChatApi(ApiOperation.API_GET_MESSAGE_LIST);
		this.request = new CmdParam(info);
		this.request.addParam("key", requestData.getKey());
		this.request.addParam("idx", requestData.getIdx());
		this.request.setListener(listener);
		
		CmdRequest req = new CmdRequest();
		req.execute(this.request);
	}
	
	public void requestNonReadMessage(NonReadMessageRequest requestData, ResponseListener listener) {
		LogUtils.logDebug("ChatManager", "getNonReadMessage");
		
		if(requestData == null)
			LogUtils.logDebug("ChatManager", "reqGetNonReadMessage is null");
		
		ApiInfo info = new ApiInfo(ApiInfo.ApiType.CHAT_API);
		info.setChatApi(ApiOperation.API_GET_NON_READ_MESSAGE);
		this.request = new CmdParam(info);
		this.request.addParam("chat_room_idx", requestData.getChatRoomIdx());
		this.request.addParam("key", requestData.getKey());
		this.request.setListener(listener);
		
		CmdRequest req = new CmdRequest();
		req.execute(this.request);
	}

	public void requestRelay(ContactCard requestData, ResponseListener listener) {
		LogUtils.logDebug("ChatManager", "relay");
		
		if(requestData == null)
			LogUtils.logDebug("ChatManager", "reqRelay is null");
		
		ApiInfo info = new ApiInfo(ApiInfo.ApiType.CHAT_API);
		info.setChatApi(ApiOperation.API_RELAY);
		this.request = new CmdParam(info);
		// ContactCard getters are sent as they stand: name as key, id as chat_room_idx, address as
		// message_type and email as message.
		this.request.addParam("key", requestData.getName());
		this.request.addParam("chat_room_idx", requestData.getId());
		this.request.addParam("message_type", requestData.getAddress());
		this.request.addParam("message", requestData.getEmail());
		this.request.setListener(listener);
		
		CmdRequest req = new CmdRequest();
		req.execute(this.request);
	}
	
	public void requestReply(MessageDetail requestData, ResponseListener listener) {
		LogUtils.logDebug("ChatManager", "## reply");
		
		if(requestData == null)
			LogUtils.logDebug("ChatManager", "## reqReply is null");
		
		ApiInfo info = new ApiInfo(ApiInfo.ApiType.CHAT_API);
		info.setChatApi(ApiOperation.API_REPLY);
		this.request = new CmdParam(info);
		// Sends twelve parameters: the new message plus a snapshot of the original message being
		// replied to, each taken from one MessageDetail getter.
		this.request.addParam("key", requestData.getSender());
		this.request.addParam("chat_room_idx", requestData.getId());
		this.request.addParam("message", requestData.getReceiver());
		this.request.addParam("origin_message_idx", requestData.getPriority());
		this.request.addParam("origin_message_type", requestData.getSubject());
		this.request.addParam("origin_user_idx", requestData.getFlags());
		this.request.addParam("origin_user_nickname", requestData.getKind());
		this.request.addParam("origin_message", requestData.getBody());
		this.request.addParam("origin_chat_image", requestData.getStamp());
		this.request.addParam("origin_image_width", requestData.getSize());
		this.request.addParam("origin_image_height", requestData.getRetries());
		this.request.addParam("origin_chat_media_file", requestData.getNote());
		this.request.setListener(listener);
		
		CmdRequest req = new CmdRequest();
		req.execute(this.request);
	}
	
	public void requestSetHiddenMessage(GroupInfo requestData, ResponseListener listener) {
		LogUtils.logDebug("ChatManager", "## setHiddenMessage");
		
		if(requestData == null)
			LogUtils.logDebug("ChatManager", "## reqSetHiddenMessage is null");
		
		ApiInfo info = new ApiInfo(ApiInfo.ApiType.CHAT_API);
		info.setChatApi(ApiOperation.API_SET_HIDDEN_MESSAGE);
		this.request = new CmdParam(info);
		this.request.addParam("key", requestData.getTitle());
		this.request.addParam("chat_room_idx", requestData.getLevel());
		this.request.addParam("message_idx", requestData.getCount());
		this.request.setListener(listener);
		
		CmdRequest req = new CmdRequest();
		req.execute(this.request);
	}
	
	public void requestSetReadMessage(FileInfo requestData, ResponseListener listener) {
		LogUtils.logDebug("ChatManager", "## setReadMessage");
		
		if(requestData == null)
			LogUtils.logDebug("ChatManager", "## setReadMessage reqSetReadMessage is null");
		
		ApiInfo info = new ApiInfo(ApiInfo.ApiType.CHAT_API);
		info.setChatApi(ApiOperation.API_SET_READ_MESSAGE);
		this.request = new CmdParam(info);
		// chat_room_idx comes from getKind, and key from getPath is added after the range.
		this.request.addParam("chat_room_idx", requestData.getKind());
		
		// Logged before branching, so the raw start (getChecksum) and last (getSize) values appear
		// even when the branch below swaps them.
		LogUtils.logInfo("ChatManager", "## setReadMessage startMsgIdx : " + requestData.getChecksum() + ", lastMsgIdx : " + requestData.getSize());
		
		// The range is sent in ascending order; without a start index only the last one is sent.
		if(requestData.getChecksum() > 0) {
			LogUtils.logInfo("ChatManager", "## setReadMessage start #1");
			// The smaller value becomes start_message_idx. For example, checksum 40 and size 25
			// give start 25 and last 40, while checksum 10 and size 25 give start 10 and last 25.
			// Equal values take the else branch and send the same index twice.
			if(requestData.getChecksum() > requestData.getSize()) {
				LogUtils.logInfo("ChatManager", "## setReadMessage start #1-2");
				this.request.addParam("start_message_idx", requestData.getSize());
				this.request.addParam("last_message_idx", requestData.getChecksum());
			} else {
				LogUtils.logInfo("ChatManager", "## setReadMessage start #1-1");
				this.request.addParam("start_message_idx", requestData.getChecksum());
				this.request.addParam("last_message_idx", requestData.getSize());
			}
		} else {
			// A checksum of 0 or below sends getSize for both ends; size 25 gives the range 25 to
			// 25.
			LogUtils.logInfo("ChatManager", "## setReadMessage start #2");
			this.request.addParam("start_message_idx", requestData.getSize());
			this.request.addParam("last_message_idx", requestData.getSize());
		}
		
		this.request.addParam("key", requestData.getPath());
		this.request.setListener(listener);
		
		CmdRequest req = new CmdRequest();
		req.execute(this.request);
	}
	
	public void requestWrite(AccountInfo requestData, ResponseListener listener) {
		LogUtils.logInfo("ChatManager", "write");
		
		// requestData must be non-null here too; this check only logs.
		if(requestData == null)
			LogUtils.logInfo("ChatManager", "reqWrite is null");
		
		ApiInfo info = new ApiInfo(ApiInfo.ApiType.CHAT_API);
		// getCity is dereferenced here, so it must be non-null. "media" and "image" go to
		// API_WRITE_FILE, and any other type goes to API_WRITE.
		info.setChatApi((requestData.getCity().equals("media") || requestData.getCity().equals("image")) ?
				ApiOperation.API_WRITE_FILE : ApiOperation.API_WRITE);
		this.request = new CmdParam(info);
		this.request.addParam("message", requestData.getEmail());
		this.request.addParam("chat_room_idx", requestData.getLevel());
		this.request.addParam("key", requestData.getPhone());
		// message_type carries getCity unchanged, so the server sees the same type string that
		// chose the endpoint.
		this.request.addParam("message_type", requestData.getCity());
		
		if("image".equals(requestData.getCity())) {
			// An image gets a file part only when getCountry holds a non-empty path; otherwise the
			// file endpoint is called with no file part.
			if(requestData.getCountry() != null && !requestData.getCountry().isEmpty()) {
				String ext = AppUtils.getFileExtension(requestData.getCountry());
				// The uploaded name is AnimationUtils.currentAnimationTimeMillis(), a dot, and the
				// extension AppUtils takes from the path; 123456 and jpg give 123456.jpg. The
				// third argument is the path from getCountry.
				this.request.addFileParam("chat_upload_file" , AnimationUtils.currentAnimationTimeMillis() + "." + ext, requestData.getCountry());
			}
		} else if("media".equals(requestData.getCity())) {
			// Media can attach two parts: chat_upload_file from getCountry and chat_media_file
			// from getNickname, each only when its path is non-empty.
			if(requestData.getCountry() != null && !requestData.getCountry().isEmpty()) {
				String ext = AppUtils.getFileExtension(requestData.getCountry());
				this.request.addFileParam("chat_upload_file" , AnimationUtils.currentAnimationTimeMillis() + "." + ext, requestData.getCountry());
			}

			if(requestData.getNickname() != null && !requestData.getNickname().isEmpty()) {
				String ext = AppUtils.getFileExtension(requestData.getNickname());
				// The clock is read again here, so the two names may carry the same millisecond
				// value; the parts stay distinct by their part names.
				this.request.addFileParam("chat_media_file", AnimationUtils.currentAnimationTimeMillis() + "." + ext, requestData.getNickname());
			}
		} else {
			// Sticker messages add only sticker_id from getToken; any other type sends just the
			// four base parameters.
			if("sticker".equals(requestData.getCity())) {
				this.request.addParam("sticker_id", requestData.getToken());
			}
		}
		
		this.request.setListener(listener);
		
		CmdRequest req = new CmdRequest();
		req.execute(this.request);
	}
}
