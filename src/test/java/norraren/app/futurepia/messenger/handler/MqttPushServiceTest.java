/*
 * Exercises MqttPushService on push payloads of the form command|room|argument: one test runs a
 * full round trip through the broker with a second client, the others call deliverMessage directly
 * and watch the broadcasts that follow, through registered receivers or Robolectric's record of
 * sent broadcasts. Sign-up, room creation and message writes go to a BackendServer shared by the
 * class, and their answers are parsed by the app's own CmdParam. DatabaseService keeps one
 * instance per process, so closeDatabase drops it after each test; the key, the room in use and
 * user_idx live in the application context and must be set before a push is delivered.
 */
package norraren.app.futurepia.messenger.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import androidx.room.RoomDatabase;

import com.google.firebase.provider.FirebaseInitProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.valradex.client.Comms;
import org.valradex.client.ExtendedCallback;
import org.valradex.client.ClientFactory;

import backend.BackendServer;
import norraren.app.futurepia.messenger.api.request.ChatProfile;
import norraren.app.futurepia.messenger.api.request.ChatSettings;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.chat.ChatMessage;
import norraren.app.futurepia.messenger.chat.parser.ChatManager;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.api.request.CountHolder;
import norraren.app.futurepia.messenger.network.api.request.CreateChatRequest;
import norraren.app.futurepia.messenger.network.message.request.AccountInfo;
import norraren.app.futurepia.messenger.util.Prefs;

/** Push messages "cmd|room|arg" as the client library's callback hands them to the service. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MqttPushServiceTest {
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

	/** The database service is a process-wide singleton; each test gets a fresh database file. */
	@After
	public void closeDatabase() throws Exception {
		// Runs queued main-looper tasks first so none of them reaches the database after it is
		// closed.
		shadowOf(Looper.getMainLooper()).idle();
		Field instance = DatabaseService.class.getDeclaredField("instance");
		instance.setAccessible(true);
		DatabaseService db = (DatabaseService) instance.get(null);
		// Nothing to close when no test touched the database; otherwise the private fields are
		// read by reflection, the Room database is closed and the instance cleared so the next
		// getInstance builds a new one.
		if (db != null) {
			Field database = DatabaseService.class.getDeclaredField("database");
			database.setAccessible(true);
			((RoomDatabase) database.get(db)).close();
			instance.set(null, null);
		}
	}

	/** Another device's client: connected to the broker, with its acks and received pushes in queues. */
	private static Comms otherDevice(final BlockingQueue<Integer> acks, final BlockingQueue<String> pushes) throws Exception {
		// Acks of publishes and acks of subscriptions go into the same queue, so a caller polls
		// one entry per subscribe or publish it waits on; each received payload becomes a String
		// in the platform's default charset.
		Comms client = ClientFactory.createClient("tcp://mqtt.chat.example@4008", null);
		client.setCallback(new ExtendedCallback() {
			public void deliverMessage(String topic, byte[] payload, int qos, boolean retained) {
				pushes.add(new String(payload));
			}
			public void connectionLost() {
			}
			public void ackReceived(int id) {
				acks.add(id);
			}
			public void ackTimedOut(int id) {
			}
			public void subAckReceived(int id, byte[] granted) {
				acks.add(id);
			}
		});
		client.connect("push-service-test-other", true, (short) 60);
		return client;
	}

	@Test
	public void pushesForTheOpenRoomGoBothWaysThroughTheBroker() throws Exception {
		// A room number that changes between runs, so a retained message left on the topic by an
		// earlier run does not match this one; for a nanoTime ending in 12345 the room is 112345
		// and the topic MQTT_SNAC112345.
		int room = 100000 + (int) (System.nanoTime() % 100000);
		String topic = "MQTT_SNAC" + room;
		BlockingQueue<Integer> acks = new LinkedBlockingQueue<>();
		BlockingQueue<String> pushes = new LinkedBlockingQueue<>();
		Comms other = otherDevice(acks, pushes);
		other.subscribe(new String[] {topic}, new int[] {1});
		// Waits up to 5 s for the subscription's ack; null fails the test.
		assertNotNull(acks.poll(5, TimeUnit.SECONDS));
		// retained, so the service gets it as soon as its subscription stands
		other.deliverMessage(topic, ("1|" + room).getBytes(), 1, true);
		// Waits for the publish ack, so the retained message stands on the broker before the
		// service starts.
		assertNotNull(acks.poll(5, TimeUnit.SECONDS));

		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + room);
		// With this room set as the one in use, a command 1 push ends in a CHAT_RECEIVED
		// broadcast, whereas the test below that sets 0 sees the room list updated instead.
		new UserManager().setOnUseChatRoom(context, room);
		RoomInfo joined = new RoomInfo();
		joined.setRoomCode(room);
		DatabaseService.getInstance(context).insertContact(joined);
		final List<Integer> received = new ArrayList<>();
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				received.add(intent.getIntExtra("idx", 0));
			}
		}, new IntentFilter("norraren.app.futurepia.CHAT_RECEIVED"), Context.RECEIVER_NOT_EXPORTED);

		MqttPushService service = new MqttPushService(context);
		// The loop below idles the main looper for up to 10 s until the receiver has recorded a
		// broadcast.
		service.startService();
		try {
			long end = System.currentTimeMillis() + 10000;
			while (received.isEmpty() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			// Exactly one CHAT_RECEIVED broadcast, carrying this room in its idx extra.
			assertEquals(List.of(room), received);

			// a screen's command (as BlockMemberHandler sends it) reaches the room's other devices
			MqttPushService.sendPushCommandWithArg(context, 13, room, 7);
			// Command 13, the room and argument 7 are expected on the wire as 13|room|7, so for
			// room 112345 the other device must receive 13|112345|7.
			shadowOf(Looper.getMainLooper()).idle();
			String push;
			// The other device may also get other payloads on the topic, such as the retained
			// command 1 message, so any payload that differs is skipped; the loop ends on the
			// match or after 5 s with nothing.
			do {
				push = pushes.poll(5, TimeUnit.SECONDS);
			} while (push != null && !push.equals("13|" + room + "|7"));
			assertEquals("13|" + room + "|7", push);
		} finally {
			service.stopService();
			// Publishing an empty retained payload clears the topic's retained message on the
			// broker, as MQTT defines, so later runs do not receive it; the ack is awaited before
			// the client closes.
			other.deliverMessage(topic, new byte[0], 1, true);
			acks.poll(5, TimeUnit.SECONDS);
			other.close();
			other.shutdown();
		}
	}

	/**
	 * Delivers one push to a service that was never started, with user_idx set to the given value,
	 * and lists the broadcasts it sent as action:room, the room read from chat_room_idx or,
	 * failing that, MQTT_TOPIC, else 0. The record is read right after deliverMessage without
	 * idling the looper, so only broadcasts sent during the call itself are listed.
	 */
	private List<String> actionsAfterPush(String userIdx, String message) {
		Prefs.putStringPref(context, "user_idx", userIdx);
		MqttPushService service = new MqttPushService(context);
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		service.deliverMessage("MQTT_SNAC5", message.getBytes(), 2, false);
		List<String> actions = new ArrayList<>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			actions.add(i.getAction() + ":" + i.getIntExtra("chat_room_idx", i.getIntExtra("MQTT_TOPIC", 0)));
		}
		service.stopService();
		return actions;
	}

	@Test
	public void aBlockedMemberLeavesTheRoomOnlyOnTheirOwnDevice() {
		// When user_idx equals the push's argument 7, that member's device unregisters the topic
		// and then gets the block broadcast for room 5; any other user only updates the room in
		// the database; a push without an argument broadcasts nothing.
		assertEquals(List.of("norraren.app.futurepia.mqtt.topic.unregister:5", "norraren.app.futurepia.CHAT_ROOM_BLOCK_MEMBER:5"),
				actionsAfterPush("7", "13|5|7"));
		assertEquals(List.of("norraren.app.futurepia.CHAT_ROOM_UPDATE_IN_DB:5"), actionsAfterPush("8", "13|5|7"));
		assertTrue(actionsAfterPush("7", "13|5").isEmpty());
	}

	@Test
	public void aDeletedRoomLeavesTheDatabaseAndTheRoomListIsTold() {
		RoomInfo joined = new RoomInfo();
		joined.setRoomCode(5);
		DatabaseService db = DatabaseService.getInstance(context);
		db.insertContact(joined);

		// Command 12 on room 5 removes the stored room and tells the list once; getContact then
		// finds nothing.
		assertEquals(List.of("norraren.app.futurepia.CHAT_ROOM_UPDATE_IN_DB:5"), actionsAfterPush("7", "12|5"));
		assertNull(db.getContact(5));
	}

	/** Waits (the main looper idled) until HttpRequest has handed the answer to the listener. */
	private static final class Answer implements ResponseListener {
		/**
		 * Stays null until onResponse runs; an answer of null looks the same as none, so get then
		 * fails on its timeout.
		 */
		private JSONObject json;

		@Override
		public void onResponse(JSONObject response) {
			json = response;
		}

		JSONObject get() throws InterruptedException {
			long end = System.currentTimeMillis() + 30000;
			while (json == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertNotNull("no answer from the server", json);
			return json;
		}
	}

	/** Phone check then sign-up, as the sign-up screens make them; returns the new key. */
	private String signUp(String id) throws Exception {
		UserManager users = new UserManager();
		ChatSettings settings = new ChatSettings();
		// A phone number that varies per call: a nanoTime ending in 04321 gives 01084321.
		settings.setTelNum("0108" + System.nanoTime() % 100000);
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
		profile.setPassword("secret");
		profile.setUserTel(settings.getUserTel());
		profile.setUserTelCountry("+82");
		profile.setDevice("Android");
		profile.setUuid("uuid-" + id);
		Answer registerAnswer = new Answer();
		users.userRegister(profile, registerAnswer);
		CmdParam register = users.getHttpRequest();
		// The register answer is read with checkResult and ResultTiming.ALL, and the key comes
		// from that request's result.
		assertTrue(register.checkResult(context, registerAnswer.get(), CmdParam.ResultTiming.ALL, false));
		return (String) register.getResult().get("key");
	}

	/** A room of the key's user alone, as the room creation screen opens it; returns its index. */
	private int newRoom(String key) throws Exception {
		ChatRoomManager rooms = new ChatRoomManager();
		Answer createAnswer = new Answer();
		// An empty member set makes a room of the caller alone; the room idx comes from the
		// CountHolder under create_chat.
		rooms.createChat(new CreateChatRequest(key, Collections.<String>emptySet()), createAnswer);
		assertTrue(rooms.getRequest().handleResponse(context, createAnswer.get(), CmdParam.ResultTiming.WHEN_SUCESS, false));
		return ((CountHolder) rooms.getRequest().getResult().get("create_chat")).getChatRoomIdx();
	}

	@Test
	public void aNewMessagePushForARoomNotOnScreenFetchesItsMessagesAndUpdatesTheRoomList() throws Exception {
		String key = signUp("judy");
		int room = newRoom(key);
		// AccountInfo as the message write takes it: setPhone gets the key, setLevel the room idx,
		// setEmail the text and setCity the message kind.
		AccountInfo text = new AccountInfo();
		text.setPhone(key);
		text.setLevel(room);
		text.setEmail("hello");
		text.setCity("text");
		ChatManager chat = new ChatManager();
		Answer writeAnswer = new Answer();
		chat.requestWrite(text, writeAnswer);
		assertTrue(chat.getRequest().handleResponse(context, writeAnswer.get(), CmdParam.ResultTiming.WHEN_SUCESS, false));
		// A number read from the first message of the write answer, compared at the end with the
		// database's count for the room after the push.
		int written = ((ChatMessage) ((List<?>) chat.getRequest().getResult().getValue("get_msg")).get(0)).getEditCount();
		new UserManager().setKey(context, key);
		// Room 0 in use means the pushed room is not on screen, which leads to the room-list
		// update this test waits for.
		new UserManager().setOnUseChatRoom(context, 0);
		final List<Integer> updated = new ArrayList<>();
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				updated.add(intent.getIntExtra("chat_room_idx", 0));
			}
		}, new IntentFilter("norraren.app.futurepia.UPDATE_LAST_CHAT_IN_LIST"), Context.RECEIVER_NOT_EXPORTED);

		MqttPushService service = new MqttPushService(context);
		// Delivered directly, without startService, so no broker takes part.
		service.deliverMessage("MQTT_SNAC" + room, ("1|" + room).getBytes(), 2, false);
		long end = System.currentTimeMillis() + 30000;
		while (updated.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		service.stopService();

		assertEquals(List.of(room), updated);
		assertEquals(written, DatabaseService.getInstance(context).getChatCountSince(room));
	}

	@Test
	public void aRoomChangedPushStoresTheRoomAndItsMembersAndHandsTheUsersAuthorityToTheRoomScreens() throws Exception {
		// the platform starts the manifest's FirebaseInitProvider before the app; Robolectric does not
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "norraren.app.futurepia.messenger.firebaseinitprovider");
		String key = signUp("kate");
		int room = newRoom(key);
		new UserManager().setKey(context, key);
		final List<Intent> updates = new ArrayList<>();
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				updates.add(intent);
			}
		}, new IntentFilter("norraren.app.futurepia.CHAT_ROOM_UPDATE_IN_DB"), Context.RECEIVER_NOT_EXPORTED);

		MqttPushService service = new MqttPushService(context);
		service.deliverMessage("MQTT_SNAC" + room, ("11|" + room).getBytes(), 2, false);
		long end = System.currentTimeMillis() + 30000;
		// Two CHAT_ROOM_UPDATE_IN_DB broadcasts are expected; only the second is checked for the
		// room idx and the authority parcelable.
		while (updates.size() < 2 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		service.stopService();

		assertEquals(2, updates.size());
		assertEquals(room, updates.get(1).getIntExtra("chat_room_idx", 0));
		assertNotNull(updates.get(1).getParcelableExtra("chat_room_suer_authority"));
		DatabaseService db = DatabaseService.getInstance(context);
		assertEquals(room, db.getContact(room).getRoomCode());
		// The room was created with its creator alone, and one entry is stored for it under
		// getReactions.
		assertEquals(1, db.getReactions(room).size());
	}
}
