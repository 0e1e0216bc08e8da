/*
 * Drives FCMMessagingService.onMessageReceived with built RemoteMessages and checks which
 * notifications are posted, which activity and extras they open, and which broadcasts go out. A
 * local BackendServer on port 443 is started once for the class and stopped after it; the third
 * test signs up accounts and writes a feed through it, so the pushes carry a real user index and
 * feed index. Each push holds launch, idx, data3 (the shown text), user_idx and balance_type.
 */
package norraren.app.futurepia.messenger.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;
import norraren.app.futurepia.messenger.Accounts;
import norraren.app.futurepia.messenger.activity.setting.HistoryActivity;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FCMMessagingServiceTest {
	/**
	 * Shared by all tests of the class: created in startServer before the first test and stopped
	 * in stopServer after the last.
	 */
	private static BackendServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static RemoteMessage push(String launch, String idx, String text) {
		// The short form fixes user_idx at "77" for tests whose outcome does not depend on who
		// acted.
		return push(launch, idx, text, "77");
	}

	/** A push as the server sends it about what the user userIdx did. */
	private static RemoteMessage push(String launch, String idx, String text, String userIdx) {
		return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("launch", launch).addData("idx", idx)
				.addData("data3", text).addData("user_idx", userIdx).addData("balance_type", "PIA").build();
	}

	private List<String> broadcastActions() {
		List<String> actions = new ArrayList<>();
		// Collects actions in send order, so a test can compare the exact list of broadcasts.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	@Test
	public void aWalletPushShowsANotificationThatOpensTheHistoryAndUpdatesTheAlarmTab() {
		FCMMessagingService service = Robolectric.buildService(FCMMessagingService.class).create().get();

		// A wallet push shows one notification with the data3 text, opening HistoryActivity with a
		// coin_type extra, and also broadcasts to the alarm history tab.
		service.onMessageReceived(push("wallet", "0", "You received 5 PIA"));

		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("You received 5 PIA", shadowOf(shown.get(0)).getContentText().toString());
		Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(HistoryActivity.class.getName(), opens.getComponent().getClassName());
		assertTrue(opens.hasExtra("coin_type"));
		assertTrue(broadcastActions().contains("norraren.app.futurepia.messenger.tab.alarmhistorytab.add"));
	}

	@Test
	public void aChatPushForTheOpenRoomIsOnlyBroadcastToIt() {
		// Marks room 12 as the open room before the service is created, so the push below targets
		// it.
		new UserManager().setOnUseChatRoom(app, 12);
		FCMMessagingService service = Robolectric.buildService(FCMMessagingService.class).create().get();

		// The push's idx matches the open room, so the expected outcome is no notification and a
		// single CHAT_RECEIVED broadcast carrying idx 12.
		service.onMessageReceived(push("room", "12", "hello"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		List<String> actions = broadcastActions();
		assertEquals(List.of("norraren.app.futurepia.CHAT_RECEIVED"), actions);
		assertEquals(12, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("idx", -1));
	}

	@Test
	public void pushesAboutTheUsersOwnActionsShowNothingAndAnotherUsersActionOnHisFeedOpensItOnHisProfile() throws Exception {
		// Sets up Firebase's init provider before the sign-ups and requests of this test.
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
		// nina only signs up, her index taken from the sign-up answer; omar signs up and logs in,
		// so the stored key and user index read below are his.
		String nina = Accounts.userIdx(signUp(server, "nina", "secret1")[1]);
		signUpAndLogIn(server, "omar");
		String me = new UserManager().getUserIdx(app);
		// the user's feed, as FeedWriteService sends it
		ApiInfo writeApi = new ApiInfo(ApiInfo.ApiType.FEED_API);
		writeApi.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam write = new CmdParam(writeApi);
		write.addParam("key", new UserManager().getKey(app));
		write.addParam("content", "my garden");
		write.addParam("unique_id", "[]");
		write.addParam("hashtag", "");
		write.addIntParam("open_degree", 0);
		write.addParam("is_mine", "N");
		// Sends the write request synchronously through CmdRequest and hands the answer to
		// handleBackgroundResponse; with WHEN_SUCESS the result then holds feed_idx.
		write.handleBackgroundResponse(app, new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS);
		String feed = (String) write.getResult().get("feed_idx");
		FCMMessagingService service = Robolectric.buildService(FCMMessagingService.class).create().get();

		// Five launch types, each carrying the logged-in user's own index, none of which may
		// produce a notification.
		for (String launch : new String[] {"feed", "profile", "wallet", "exchange", "coupon"}) {
			service.onMessageReceived(push(launch, feed, "you did it", me));
		}
		service.onMessageReceived(push("feed", feed, "nina liked your feed", nina));

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until the first notification appears; exactly one is then expected, the one caused
		// by nina.
		await(() -> shadowOf(notifications).size() > 0);
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("nina liked your feed", shadowOf(shown.get(0)).getContentText().toString());
		Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(ProfileAndFootPrintActivity.class.getName(), opens.getComponent().getClassName());
		// The profile opened is the feed owner's (me), not nina's, and move_feed_num points at the
		// liked feed.
		assertEquals(me, opens.getStringExtra("people_Info"));
		assertEquals(feed, opens.getStringExtra("move_feed_num"));
		assertEquals(false, opens.getBooleanExtra("is_user_blocked", true));
	}
}
