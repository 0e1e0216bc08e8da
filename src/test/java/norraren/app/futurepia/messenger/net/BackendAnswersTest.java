/*
 * Runs event replies and room pushes through InfoManager, ChatRoomManager and NotificationManager2
 * against a BackendServer shared by the class, with users made by the Accounts helpers. Every
 * request goes through call, which sends it, waits for the answer, lets the request's own
 * handleResponse parse it and returns one value from the parsed result. The event test checks
 * reply depth, and the push test checks that a member's alarm history lists the feed push with its
 * fields.
 */
package norraren.app.futurepia.messenger.net;

import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;
import norraren.app.futurepia.messenger.api.request.ChatEmoji;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.model.misc.KeyRecord;
import norraren.app.futurepia.messenger.model2.MediaGroup;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.network.api.request.CountHolder;
import norraren.app.futurepia.messenger.network.api.request.CreateChatRequest;
import norraren.app.futurepia.messenger.network.notify.NotificationManager2;
import norraren.app.futurepia.messenger.network.notify.body.ReqSendMultiNotification;
import norraren.app.futurepia.messenger.network.password.body.AccountRecord;
import norraren.app.futurepia.messenger.network.password.body.ProfileRecord;

/**
 * Jobs run through the managers and handlers their screens call, against the backend stand-in:
 * each answer read by the app's own parser.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BackendAnswersTest {
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private final Context context = RuntimeEnvironment.getApplication();

	/** The write call FeedWriteService sends; returns the new feed's idx. */
	private int writeFeed(String key, String content) throws Exception {
		ApiInfo api = new ApiInfo(ApiInfo.ApiType.FEED_API);
		api.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam write = new CmdParam(api);
		write.addParam("key", key);
		write.addParam("content", content);
		write.addParam("unique_id", "[]");
		write.addParam("hashtag", "");
		write.addIntParam("open_degree", 0);
		write.addParam("is_mine", "N");
		assertTrue(write.handleBackgroundResponse(context, new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS));
		return Integer.parseInt((String) write.getResult().get("feed_idx"));
	}

	/** Sends one request through the given call and returns what the app's parser read under key (null if the app reads it as failed). */
	private <T> T call(Consumer<ResponseListener> send, Supplier<CmdParam> request, String key) throws Exception {
		JSONObject[] answer = new JSONObject[1];
		send.accept(response -> answer[0] = response);
		// The request must be fetched after send has run, so it is the one just made.
		CmdParam sent = request.get();
		await(() -> answer[0] != null);
		// A failed parse yields null rather than an exception; a null key asks only for success
		// and yields Boolean.TRUE.
		if (!sent.handleResponse(context, answer[0], CmdParam.ResultTiming.WHEN_SUCESS, false)) return null;
		// The unchecked cast means a wrong T shows up as ClassCastException where the caller uses
		// the value.
		@SuppressWarnings("unchecked")
		T value = key == null ? (T) Boolean.TRUE : (T) sent.getResult().getValue(key);
		return value;
	}

	/** Signs a user up and keeps his key as LoginActivity does; returns his key and his idx as his account reads. */
	private String[] signUpAs(String id) throws Exception {
		// signUp returns an array whose second element is the key.
		String key = signUp(server, id, "secret1")[1];
		UserManager users = new UserManager();
		users.setKey(context, key);
		ChatEmoji ask = new ChatEmoji();
		ask.setKey(key);
		JSONObject[] answer = new JSONObject[1];
		users.getMyAccount(ask, response -> answer[0] = response);
		CmdParam sent = users.getHttpRequest();
		await(() -> answer[0] != null);
		sent.handleResponse(context, answer[0], CmdParam.ResultTiming.WHEN_SUCESS, false);
		// Index 0 holds the key and index 1 the user idx as a string, the form later calls pass it
		// in.
		return new String[] {key, ((UserInfo) sent.getResult().get("user_info")).getUserIdx()};
	}

	@Test
	public void aReplyToTheEventIsAFirstLevelCommentAndAnAnswerToItIsNot() throws Exception {
		String key = signUp(server, "cora", "secret1")[1];
		List<MediaGroup> replies = eventReply(key, "count me in", "");
		// The first reply's getDescription is its idx, passed as the parent so the second reply
		// answers it.
		List<MediaGroup> withAnswer = eventReply(key, "me too", replies.get(0).getDescription());

		// EventDetailAdapter binds depth 1 as a comment and any other depth as an answer to one
		assertEquals(1, replies.get(0).getStartIndex());
		// In the second list the first reply keeps depth 1 and every other reply has depth 2; with
		// reply A and reply B answering A, A gives 1 and B gives 2.
		for (MediaGroup reply : withAnswer) assertEquals(reply.getDescription().equals(replies.get(0).getDescription()) ? 1 : 2, reply.getStartIndex());
	}

	/** A reply as EventDetailsActivity registers it; returns the event's replies. */
	private List<MediaGroup> eventReply(String key, String content, String parent) throws Exception {
		ProfileRecord reply = new ProfileRecord();
		// ProfileRecord's fields as the reply request uses them: setAvatarUrl carries the key,
		// setDisplayName the text and setBirthday the parent idx, empty for a first-level reply.
		reply.setAvatarUrl(key);
		reply.setDisplayName(content);
		reply.setStatusMessage("");
		reply.setAge(1);
		reply.setBirthday(parent);
		InfoManager info = new InfoManager();
		return call(listener -> info.registerEventReply(reply, listener), info::getRequest, "register_event_reply");
	}

	@Test
	public void roomPushesAreTakenAndAFeedPushReachesTheOtherMembersAlarmHistory() throws Exception {
		String[] hugo = signUpAs("hugo");
		String key = signUpAs("iris")[0];
		ChatRoomManager rooms = new ChatRoomManager();
		// A room made by iris with hugo as its one invited member.
		CountHolder created = call(listener -> rooms.createChat(new CreateChatRequest(key, Collections.singleton(hugo[1])), listener), rooms::getRequest, "create_chat");
		int room = created.getChatRoomIdx();

		// as StaffManageHandler tells a new staff member, then as FeedNotificationHandler tells the room of a new feed
		assertEquals(Boolean.TRUE, push(key, "appoint_staff", "room", room, room, Integer.parseInt(hugo[1])));
		assertEquals(Boolean.TRUE, push(key, "fcm_new_chat_room_feed", "feed", room, 321, 0));

		// hugo's alarm history, as AlarmHistoryActivity loads it
		AccountRecord ask = new AccountRecord();
		ask.setSessionId(hugo[0]);
		ask.setPage("1");
		ask.setCount("20");
		ask.setLastAlarmIdx("0");
		InfoManager info = new InfoManager();
		List<KeyRecord> alarms = call(listener -> info.getAlarmLogList(ask, listener), info::getRequest, "alarm_log_list");
		// Only the feed push lands in hugo's history: its code, its launch kind feed and the idx
		// 321 come back as name, note and count.
		assertEquals(1, alarms.size());
		assertEquals("fcm_new_chat_room_feed", alarms.get(0).getName());
		assertEquals("feed", alarms.get(0).getNote());
		assertEquals(321, alarms.get(0).getCount());
	}

	private Boolean push(String key, String code, String launch, int room, int idx, int staff) throws Exception {
		// The arguments map to setSubject for the code, setTimestamp for the launch kind,
		// setStatus for the room, setType for the idx and setStaffUserIdx for the staff member;
		// the staff push names hugo, the feed push names feed 321 and staff 0.
		ReqSendMultiNotification push = new ReqSendMultiNotification();
		push.setSender(key);
		push.setContent("");
		push.setSubject(code);
		push.setTimestamp(launch);
		push.setStatus(room);
		push.setType(idx);
		push.setStaffUserIdx(staff);
		NotificationManager2 notifications = new NotificationManager2();
		// getCall is read by call after sendMultiNotification runs; the null key means only
		// success is returned.
		return call(listener -> notifications.sendMultiNotification(push, listener), notifications::getCall, null);
	}
}
