/*
 * Signs users up and runs the managers' requests against a BackendServer shared by the class:
 * login with right and wrong passwords, adding and listing a friend, opening a room and writing a
 * text and an image message to it, and writing a feed then finding it in the popular list.
 * Asynchronous requests are awaited through Answer and parsed by the request's own handleResponse;
 * the feed write goes through CmdRequest's blocking toRequestString and handleBackgroundResponse
 * instead. signUp draws its phone number from a static counter, so every account made in one run
 * has its own number.
 */
package norraren.app.futurepia.messenger.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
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
import norraren.app.futurepia.messenger.api.request.ChatDraft;
import norraren.app.futurepia.messenger.api.request.ChatFeed;
import norraren.app.futurepia.messenger.api.request.ChatProfile;
import norraren.app.futurepia.messenger.api.request.ChatReadState;
import norraren.app.futurepia.messenger.api.request.ChatSettings;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.chat.ChatMessage;
import norraren.app.futurepia.messenger.chat.parser.ChatManager;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.chatroom2.ParticipantMessage;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.feed.list.FeedListManager;
import norraren.app.futurepia.messenger.game.data.PageInfo;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.network.api.request.CountHolder;
import norraren.app.futurepia.messenger.network.api.request.CreateChatRequest;
import norraren.app.futurepia.messenger.network.api.request.TitleHolder;
import norraren.app.futurepia.messenger.network.message.request.AccountInfo;

/**
 * The managers' calls as the screens make them, over HttpRequest (encrypted forms) to the backend
 * stand-in on the app's host names (stubs/server/hosts), each answer read by handleResponse.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BackendJobsTest {
	private static BackendServer server;
	/**
	 * Next phone suffix, shared by all tests of the run and raised once per sign-up, so the first
	 * number is 0101000 and the next 0101001.
	 */
	private static int tel = 1000;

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
		private JSONObject json;
		/**
		 * Set by onResponse even when the response is null, which lets get tell no answer apart
		 * from an answer that could not be read.
		 */
		private boolean done;

		@Override
		public void onResponse(JSONObject response) {
			json = response;
			done = true;
		}

		/**
		 * Polls for up to 30 s, idling the main looper and sleeping 10 ms per pass; it fails with
		 * one message when no answer came and another when the answer passed in was null.
		 */
		JSONObject get() throws InterruptedException {
			long end = System.currentTimeMillis() + 30000;
			while (!done && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertTrue("no answer from the server", done);
			assertNotNull("an answer HttpRequest could not read", json);
			return json;
		}
	}

	/** Phone check then sign-up, as CellPhoneCertificationActivity and SignUpActivity make them; returns the new key. */
	private String signUp(UserManager users, String id, String password) throws Exception {
		// Takes the caller's UserManager, so right after it returns users.getHttpRequest() is
		// still the register request and its user_info can be read.
		ChatSettings settings = new ChatSettings();
		settings.setTelNum("010" + (tel++));
		settings.setTelCountry("+82");
		settings.setYnFlag("Y");
		Answer smsAnswer = new Answer();
		users.userSmsAuth(settings, smsAnswer);
		CmdParam sms = users.getHttpRequest();
		assertTrue(sms.handleResponse(context, smsAnswer.get(), CmdParam.ResultTiming.WHEN_SUCESS, false));
		String uniqueId = (String) sms.getResult().get("unique_id");

		ChatProfile profile = new ChatProfile();
		profile.setUniqueId(uniqueId);
		profile.setCode(server.api().authCode(uniqueId));
		profile.setUserId(id);
		profile.setEmail(id + "@mail.example");
		profile.setPassword(password);
		profile.setUserTel(settings.getUserTel());
		profile.setUserTelCountry("+82");
		profile.setDevice("Android");
		profile.setUuid("uuid-" + id);
		Answer registerAnswer = new Answer();
		users.userRegister(profile, registerAnswer);
		CmdParam register = users.getHttpRequest();
		// Register is read with checkResult and ResultTiming.ALL; the user id in user_info must be
		// the id signed up with.
		assertTrue(register.checkResult(context, registerAnswer.get(), CmdParam.ResultTiming.ALL, false));
		assertEquals(id, ((UserDetail) register.getResult().get("user_info")).getUserId());
		return (String) register.getResult().get("key");
	}

	/** As LoginActivity.attemptLogin fills the request. */
	private CmdParam logIn(UserManager users, String id, String password, Answer answer) {
		ChatFeed login = new ChatFeed();
		login.setUserId(id);
		login.setPassword(password);
		// Phone and country are read through UserManager from the context, and the Android id
		// repeats the uuid given at sign-up.
		login.setUserTel(users.getUserTel(context));
		login.setUserTelCountry(users.getUserTelCountry(context));
		login.setDeviceType("Android");
		login.setAndroidId("uuid-" + id);
		users.loginProcess(login, answer);
		// Returns the login request so the caller can parse the answer with it.
		return users.getHttpRequest();
	}

	@Test
	public void signUpThenLogInGetTheAccountAndAFreshKey() throws Exception {
		UserManager users = new UserManager();
		String signUpKey = signUp(users, "alice", "secret1");

		Answer answer = new Answer();
		CmdParam login = logIn(users, "alice", "secret1", answer);

		assertTrue(login.handleResponse(context, answer.get(), CmdParam.ResultTiming.WHEN_SUCESS, false));
		// A login answer carries webuser 0, the account, and a key that differs from the sign-up
		// key.
		assertEquals("0", login.getResult().get("webuser"));
		assertEquals("alice", ((UserDetail) login.getResult().get("user_info")).getUserId());
		String key = (String) login.getResult().get("key");
		assertFalse(key.isEmpty());
		assertFalse(key.equals(signUpKey));
	}

	@Test
	public void logInWithAWrongPasswordGetsFailWithTheServersMessage() throws Exception {
		UserManager users = new UserManager();
		signUp(users, "bob", "secret2");

		Answer answer = new Answer();
		CmdParam login = logIn(users, "bob", "wrong", answer);
		JSONObject json = answer.get();

		// The raw answer's status is fail; handleResponse returns false for it and getMessage
		// gives the server's text.
		assertEquals("fail", json.getString("status"));
		assertFalse(login.handleResponse(context, json, CmdParam.ResultTiming.WHEN_SUCESS, false));
		assertEquals("The password is wrong.", login.getMessage(json));
	}

	@Test
	public void anAddedFriendIsInTheFriendList() throws Exception {
		UserManager users = new UserManager();
		String friendKey = signUp(users, "carol", "secret3");
		// Read before the second signUp replaces the request UserManager holds.
		String friendIdx = ((UserDetail) users.getHttpRequest().getResult().get("user_info")).getUserIdx();
		String key = signUp(users, "dave", "secret4");

		// as AddFriendByIdActivity: key and friend idx, no reward flag
		ChatReadState add = new ChatReadState();
		add.setToken(key);
		add.setFriendIdx(friendIdx);
		// Adding the friend must parse as success before the list is asked for.
		Answer addAnswer = new Answer();
		users.registerFriendOfUser(add, addAnswer);
		assertTrue(users.getHttpRequest().handleResponse(context, addAnswer.get(), CmdParam.ResultTiming.WHEN_SUCESS, false));

		ChatDraft list = new ChatDraft();
		// The friend list needs only the key.
		list.setToken(key);
		Answer listAnswer = new Answer();
		users.getMyFriends(list, listAnswer);
		CmdParam friends = users.getHttpRequest();

		assertTrue(friends.handleResponse(context, listAnswer.get(), CmdParam.ResultTiming.WHEN_SUCESS, false));
		List<?> userList = (List<?>) friends.getResult().get("user_list");
		// Exactly one friend, whose nickname is the id carol signed up with.
		assertEquals(1, userList.size());
		assertEquals(friendIdx, ((UserInfo) userList.get(0)).getUserIdx());
		assertEquals("carol", ((UserInfo) userList.get(0)).getNickname());
	}

	@Test
	public void aChatOpenedWithAUserIsInTheRoomListAndTakesAMessage() throws Exception {
		UserManager users = new UserManager();
		signUp(users, "erin", "secret5");
		String otherIdx = ((UserDetail) users.getHttpRequest().getResult().get("user_info")).getUserIdx();
		String key = signUp(users, "frank", "secret6");

		ChatRoomManager rooms = new ChatRoomManager();
		Answer createAnswer = new Answer();
		// A room with erin as its one invited member.
		rooms.createChat(new CreateChatRequest(key, Collections.singleton(otherIdx)), createAnswer);
		assertTrue(rooms.getRequest().handleResponse(context, createAnswer.get(), CmdParam.ResultTiming.WHEN_SUCESS, false));
		int roomIdx = ((CountHolder) rooms.getRequest().getResult().get("create_chat")).getChatRoomIdx();

		// the room list, as ChatRoomListFragment asks for it
		TitleHolder holder = new TitleHolder();
		// TitleHolder.setUserId carries the key here.
		holder.setUserId(key);
		Answer listAnswer = new Answer();
		rooms.getMyChatRoomList(holder, listAnswer);
		CmdParam list = rooms.getRequest();
		assertTrue(list.handleResponse(context, listAnswer.get(), CmdParam.ResultTiming.WHEN_SUCESS, false));
		List<?> myRooms = (List<?>) list.getResult().getValue("my_chat_room");
		// frank's room list holds just this room.
		assertEquals(1, myRooms.size());
		assertEquals(roomIdx, ((ParticipantMessage) myRooms.get(0)).getChatRoomIdx());

		// a text message, as ChatUploadService sends it
		AccountInfo message = new AccountInfo();
		// AccountInfo for a text message: setPhone gets the key, setLevel the room idx, setEmail
		// the text and setCity the kind text.
		message.setPhone(key);
		message.setLevel(roomIdx);
		message.setEmail("hello");
		message.setCity("text");
		ChatManager chat = new ChatManager();
		Answer writeAnswer = new Answer();
		chat.requestWrite(message, writeAnswer);
		CmdParam write = chat.getRequest();
		assertTrue(write.handleResponse(context, writeAnswer.get(), CmdParam.ResultTiming.WHEN_SUCESS, false));
		List<?> written = (List<?>) write.getResult().getValue("get_msg");
		// The written message comes back with its text in getThumbnail and its room in
		// getPriority.
		assertEquals("hello", ((ChatMessage) written.get(0)).getThumbnail());
		assertEquals(roomIdx, ((ChatMessage) written.get(0)).getPriority());
	}

	@Test
	public void anImageMessageGoesUpAsMultipartWithItsFile() throws Exception {
		UserManager users = new UserManager();
		String key = signUp(users, "heidi", "secret8");
		ChatRoomManager rooms = new ChatRoomManager();
		Answer createAnswer = new Answer();
		// An empty member set gives a room of heidi alone.
		rooms.createChat(new CreateChatRequest(key, Collections.<String>emptySet()), createAnswer);
		assertTrue(rooms.getRequest().handleResponse(context, createAnswer.get(), CmdParam.ResultTiming.WHEN_SUCESS, false));
		int roomIdx = ((CountHolder) rooms.getRequest().getResult().get("create_chat")).getChatRoomIdx();
		File image = File.createTempFile("photo", ".gif");
		// A few bytes written to a temporary .gif file; they are compared byte for byte with the
		// download below.
		byte[] bytes = {'G', 'I', 'F', '8', '9', 'a', 0, (byte) 0xff};
		Files.write(image.toPath(), bytes);

		// as ChatUploadService sends a GIF
		AccountInfo message = new AccountInfo();
		message.setPhone(key);
		message.setLevel(roomIdx);
		message.setEmail("");
		message.setCity("image");
		// setCity image and the file's path in setCountry make requestWrite upload the file as
		// multipart.
		message.setCountry(image.getPath());
		ChatManager chat = new ChatManager();
		Answer writeAnswer = new Answer();
		chat.requestWrite(message, writeAnswer);
		CmdParam write = chat.getRequest();

		// A true result means the upload answer parsed as success; the message is the first
		// get_msg entry.
		assertTrue(write.handleResponse(context, writeAnswer.get(), CmdParam.ResultTiming.WHEN_SUCESS, false));
		ChatMessage sent = (ChatMessage) ((List<?>) write.getResult().getValue("get_msg")).get(0);
		// The stored file's URL is getUuid followed by getText; reading it back must give exactly
		// the uploaded bytes.
		try (InputStream in = new URL(sent.getUuid() + sent.getText()).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}

	@Test
	public void aWrittenFeedIsInThePopularFeedList() throws Exception {
		UserManager users = new UserManager();
		String key = signUp(users, "grace", "secret7");

		// the write call FeedWriteService sends, through CmdRequest's blocking form
		ApiInfo writeApi = new ApiInfo(ApiInfo.ApiType.FEED_API);
		writeApi.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam write = new CmdParam(writeApi);
		write.addParam("key", key);
		write.addParam("content", "first feed");
		write.addParam("unique_id", "[]");
		write.addParam("hashtag", "");
		write.addIntParam("open_degree", 0);
		write.addParam("is_mine", "N");
		// toRequestString blocks until the answer body comes back as a string, which is parsed
		// into JSON for handleBackgroundResponse.
		String written = new CmdRequest().toRequestString(write);
		assertTrue(write.handleBackgroundResponse(context, new JSONObject(written), CmdParam.ResultTiming.WHEN_SUCESS));
		// feed_idx comes back as a string and is parsed to compare with the list entry.
		int feedIdx = Integer.parseInt((String) write.getResult().get("feed_idx"));

		// as FeedListFragment.requestFeedList asks for the popular list
		PageInfo page = new PageInfo();
		page.setName(key);
		// The list request's PageInfo: setName takes the key, with total 1, page index 20 and
		// count 1 as the screen sets them.
		page.setTotal(1);
		page.setPageIndex(20);
		page.setCount(1);
		FeedListManager feeds = new FeedListManager();
		Answer answer = new Answer();
		feeds.getPopularFeed(page, answer);
		CmdParam list = feeds.getCurrentRequest();

		assertTrue(list.handleResponse(context, answer.get(), CmdParam.ResultTiming.WHEN_SUCESS, false));
		List<?> feedList = (List<?>) list.getResult().get("feed_list");
		// The list holds one feed, the one just written.
		assertEquals(1, feedList.size());
		assertEquals(feedIdx, ((MessageDetail) feedList.get(0)).getFeedIdx());
	}
}
