/*
 * Checks that the main screen notifies a room's other member when a feed is written in that room.
 * One account is only signed up, and its session id is kept. A second account signs up and logs in
 * to open the main screen, creates a room that the first account joins, and writes a feed into
 * that room with the same CmdParam request the app sends. It then broadcasts the feed and room
 * indices to the main screen. Finally the test polls the first account's alarm log until an entry
 * appears, and checks the JSON inside that entry's content.
 */
package norraren.app.futurepia.messenger.activity;

import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivityTest.createRoom;
import static norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivityTest.join;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;
import com.google.firebase.provider.FirebaseInitProvider;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.network.password.body.AccountRecord;

/** The main screen tells a room's members of a feed written in the room, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NewRoomFeedNotificationTest {
	private static BackendServer server;
	/**
	 * The Robolectric application, used both to read the stored login key and as the context for
	 * handling request replies.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@Before
	public void startProcess() {
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
	}

	@After
	public void settleRequests() throws Exception {
		settle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void aNewRoomFeedsNotificationNamesItsRoomAndFeed() throws Exception {
		// Sign-up only: the second element of signUp's result serves as this member's session id,
		// both for joining the room and for reading its alarms.
		String yara = signUp(server, "yara", "secret1")[1];
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "xeno")).setup().get();
		// Created by the logged-in account. The returned index addresses the room in join, in the
		// feed request and in the broadcast.
		int roomIdx = createRoom("Hikes", "0");
		join(yara, roomIdx);
		// a feed written in the room, as FeedWriteService sends it
		ApiInfo writeApi = new ApiInfo(ApiInfo.ApiType.FEED_API);
		writeApi.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam write = new CmdParam(writeApi);
		write.addParam("key", new UserManager().getKey(context));
		write.addParam("content", "summit at dawn");
		write.addParam("unique_id", "[]");
		write.addParam("hashtag", "");
		write.addIntParam("open_degree", 0);
		write.addParam("is_mine", "N");
		write.addIntParam("chat_room_idx", roomIdx);
		// toRequestString sends the request and returns the reply text, which is parsed here.
		// handleBackgroundResponse then fills write.getResult(), where feed_idx is held as a
		// string and is parsed to an int on the next line.
		write.handleBackgroundResponse(context, new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS);
		int feedIdx = Integer.parseInt((String) write.getResult().get("feed_idx"));

		// FeedWriteService's broadcast once the feed is up; the main screen sends the notification
		main.sendBroadcast(new Intent("norraren.app.futurepia.messenger.activity.mainactivity.sendFeedNotification")
				.putExtra("FEED_IDX", feedIdx).putExtra("chat_room_idx", roomIdx));

		// the other member's alarm history, as the alarm screen asks for it
		AccountRecord page = new AccountRecord();
		// Uses the joined member's session id, so the alarms read are the ones that member
		// received rather than the writer's.
		page.setSessionId(yara);
		page.setPage("1");
		page.setCount("10");
		page.setLastAlarmIdx("0");
		// One-element arrays let the lambdas below store results that the test reads once await
		// returns.
		final JSONArray[] alarms = new JSONArray[1];
		// The outer await repeats the whole request until the log holds at least one entry, since
		// the notification may be recorded after the broadcast call has returned. The inner await
		// waits for each reply callback to fire.
		await(() -> {
			InfoManager info = new InfoManager();
			final JSONObject[] answer = new JSONObject[1];
			info.getAlarmLogList(page, response -> answer[0] = response);
			try {
				await(() -> answer[0] != null);
			} catch (InterruptedException e) {
				// The predicate cannot throw a checked exception, so an interruption of the inner
				// await is rethrown as an AssertionError, which fails the test.
				throw new AssertionError(e);
			}
			alarms[0] = answer[0].optJSONArray("alarm_log_list");
			return alarms[0] != null && alarms[0].length() > 0;
		});
		// The entry's content field is itself a JSON string. It is parsed a second time to check
		// the command, the launch target and the feed index.
		JSONObject alarm = new JSONObject(alarms[0].getJSONObject(0).getString("content"));
		assertEquals("fcm_new_chat_room_feed", alarm.getString("command"));
		assertEquals("feed", alarm.getString("launch"));
		assertEquals(feedIdx, alarm.getInt("idx"));
	}
}
