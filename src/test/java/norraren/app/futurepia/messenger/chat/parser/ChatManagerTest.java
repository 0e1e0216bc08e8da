/*
 * Writes chat messages through ChatManager to a BackendServer and reads them back. The test signs
 * up a user with a phone check and registration, creates a room with ChatRoomManager, writes a
 * text with requestWrite, and replies to it with requestReply using fields copied from the written
 * message. It then lists the room with requestMessage. Every request follows the same order: the
 * manager sends it with an Answer, getRequest or getHttpRequest yields its CmdParam, Answer.get
 * waits for the listener, and handleResponse or checkResult parses the JSON into the CmdParam's
 * result.
 */
package norraren.app.futurepia.messenger.chat.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;
import norraren.app.futurepia.messenger.api.request.ChatProfile;
import norraren.app.futurepia.messenger.api.request.ChatSettings;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.chat.ChatMessage;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.api.request.CountHolder;
import norraren.app.futurepia.messenger.network.api.request.CreateChatRequest;
import norraren.app.futurepia.messenger.network.message.request.AccountInfo;
import norraren.app.futurepia.messenger.network.message.request.MessageDetail;
import norraren.app.futurepia.messenger.network.message.request.ThreadInfo;

/** Chat messages written through ChatManager to the backend stand-in and read back as the screens read them. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatManagerTest {
	/**
	 * Shared by each test of the class, from startServer to stopServer.
	 */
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

	/** Waits (the main looper idled) until HttpRequest has handed the answer to the listener. */
	private static final class Answer implements ResponseListener {
		/**
		 * Stays null if the listener was called with null, which get reports apart from a missing
		 * answer.
		 */
		private JSONObject json;
		private boolean done;

		@Override
		public void onResponse(JSONObject response) {
			json = response;
			done = true;
		}

		JSONObject get() throws InterruptedException {
			// Polls for up to 30000 ms, idling the main looper and sleeping 10 ms between checks
			// so the network thread can make progress.
			long end = System.currentTimeMillis() + 30000;
			while (!done && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			// The two assertions separate a timeout from an answer that arrived as null.
			assertTrue("no answer from the server", done);
			assertNotNull("an answer HttpRequest could not read", json);
			return json;
		}
	}

	private boolean succeeds(CmdParam request, Answer answer) throws InterruptedException {
		// Parses the answer with WHEN_SUCESS timing and returns whether handleResponse accepted
		// it.
		return request.handleResponse(context, answer.get(), CmdParam.ResultTiming.WHEN_SUCESS, false);
	}

	/** Phone check then sign-up, as the sign-up screens make them; returns the new key. */
	private String signUp(String id) throws Exception {
		UserManager users = new UserManager();
		ChatSettings settings = new ChatSettings();
		// The number is "0109", the id's length and the nanosecond clock modulo 10000; for "ivan"
		// with a clock ending in 4321 it is "010944321", so it varies between sign-ups.
		settings.setTelNum("0109" + id.length() + System.nanoTime() % 10000);
		settings.setTelCountry("+82");
		settings.setYnFlag("Y");
		Answer smsAnswer = new Answer();
		users.userSmsAuth(settings, smsAnswer);
		CmdParam sms = users.getHttpRequest();
		assertTrue(succeeds(sms, smsAnswer));
		// The unique id from the phone check ties the registration below to that check.
		String uniqueId = (String) sms.getResult().get("unique_id");

		ChatProfile profile = new ChatProfile();
		profile.setUniqueId(uniqueId);
		// The server's issued code stands in for the SMS code the user would type.
		profile.setCode(server.api().authCode(uniqueId));
		profile.setUserId(id);
		profile.setEmail(id + "@mail.example");
		profile.setPassword("secret");
		profile.setUserTel(settings.getUserTel());
		profile.setUserTelCountry("+82");
		profile.setDevice("Android");
		profile.setUuid("uuid-" + id);
		Answer registerAnswer = new Answer();
		users.userRegister(profile, registerAnswer);
		CmdParam register = users.getHttpRequest();
		// Registration is parsed with checkResult and timing ALL instead of succeeds; the new
		// session key is read from its result.
		assertTrue(register.checkResult(context, registerAnswer.get(), CmdParam.ResultTiming.ALL, false));
		return (String) register.getResult().get("key");
	}

	@Test
	public void aReplyIsReadBackWithTheRepliedMessageInItsReplyFields() throws Exception {
		String key = signUp("ivan");
		ChatRoomManager rooms = new ChatRoomManager();
		Answer createAnswer = new Answer();
		// An empty member set, so only the key's owner is in the new room.
		rooms.createChat(new CreateChatRequest(key, Collections.<String>emptySet()), createAnswer);
		assertTrue(succeeds(rooms.getRequest(), createAnswer));
		// The "create_chat" entry of the result is a CountHolder carrying the new room's idx.
		int roomIdx = ((CountHolder) rooms.getRequest().getResult().get("create_chat")).getChatRoomIdx();

		AccountInfo text = new AccountInfo();
		// The write request reuses AccountInfo's fields: phone carries the key, level the room
		// idx, email the text, and city the message type "text".
		text.setPhone(key);
		text.setLevel(roomIdx);
		text.setEmail("see you at noon");
		text.setCity("text");
		ChatManager chat = new ChatManager();
		Answer writeAnswer = new Answer();
		chat.requestWrite(text, writeAnswer);
		assertTrue(succeeds(chat.getRequest(), writeAnswer));
		// The write's own answer carries the written message as the first entry of "get_msg"; it
		// supplies the fields the reply quotes.
		ChatMessage origin = (ChatMessage) ((List<?>) chat.getRequest().getResult().getValue("get_msg")).get(0);

		// as ChatUploadService sends a reply to that message
		MessageDetail reply = new MessageDetail();
		// Each field of the quoted message maps to a field read back from the reply: priority
		// (edit count) becomes position, flags (retry count) become unread count, body (text)
		// becomes extra, and subject becomes title.
		reply.setSender(key);
		reply.setId(roomIdx);
		reply.setReceiver("fine");
		reply.setPriority(origin.getEditCount());
		reply.setSubject(origin.getSenderIcon());
		reply.setFlags(origin.getRetryCount());
		reply.setKind(origin.getMessageId());
		reply.setBody(origin.getThumbnail());
		reply.setStamp("origin.png");
		reply.setSize(40);
		reply.setRetries(30);
		reply.setNote("origin.mp4");
		Answer replyAnswer = new Answer();
		chat.requestReply(reply, replyAnswer);
		assertTrue(succeeds(chat.getRequest(), replyAnswer));

		// the room's new messages, as MqttPushService and ChatFragment fetch them
		ThreadInfo since = new ThreadInfo();
		// Keyed by session key and room idx with a count of 0, as in the other fetches.
		since.setTitle(key);
		since.setLevel(roomIdx);
		since.setCount(0);
		Answer listAnswer = new Answer();
		chat.requestMessage(since, listAnswer);
		assertTrue(succeeds(chat.getRequest(), listAnswer));
		List<?> messages = (List<?>) chat.getRequest().getResult().getValue("get_msg");

		// after the room's own system messages: the text, then the reply
		assertEquals("see you at noon", ((ChatMessage) messages.get(messages.size() - 2)).getThumbnail());
		// The last message is the reply, so the text sits one before it.
		ChatMessage read = (ChatMessage) messages.get(messages.size() - 1);
		// The reply's own type is "reply" and its text "fine"; the quoted message's text, type and
		// writer ("ivan") come back in extra, title and sender.
		assertEquals("reply", read.getSenderIcon());
		assertEquals("fine", read.getThumbnail());
		assertEquals("see you at noon", read.getExtra());
		assertEquals("text", read.getTitle());
		assertEquals("ivan", read.getSender());
		assertEquals(origin.getRetryCount(), read.getUnreadCount());
		assertEquals(origin.getEditCount(), read.getPosition());
		// The stamp, size 40, retries 30 and note set on the request come back as attachment URL,
		// ranking, width and replyTo.
		assertEquals("origin.png", read.getAttachmentUrl());
		assertEquals(40, read.getRanking());
		assertEquals(30, read.getWidth());
		assertEquals("origin.mp4", read.getReplyTo());
	}
}
