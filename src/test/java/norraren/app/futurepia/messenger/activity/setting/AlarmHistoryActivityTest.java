/*
 * Robolectric tests of the alarm history screen, run against a BackendServer that the class starts
 * once and that all its tests share. Each test creates its alarms through the app's own request
 * classes: a friend registration, a feed like, a room feed write followed by a multi-notification,
 * or a re-feed. It then logs in as the user who receives them, builds AlarmHistoryActivity and
 * waits for its list to reach the expected count. Finally it taps a row's shortcut button and
 * checks the extras of the activity that the tap starts. Rows are fetched through row, which lays
 * the list out first because a view holder exists only for a laid-out position.
 */
package norraren.app.futurepia.messenger.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.logIn;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static norraren.app.futurepia.messenger.Accounts.userIdx;
import static norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivityTest.createRoom;
import static norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivityTest.join;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.stream.IntStream;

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
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivityTest;
import norraren.app.futurepia.messenger.api.request.ChatReadState;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.feed.info.ChatRoomDetailFull;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.network.notify.NotificationManager2;
import norraren.app.futurepia.messenger.network.notify.body.ReqSendMultiNotification;
import norraren.app.futurepia.messenger.util.FeedTypes;

/** The alarm history screen of the More tab against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AlarmHistoryActivityTest {
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started on the standard HTTPS port, and trustForClients is called before any test sends
		// a request.
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void theProfileOfAUserWhoAddedMeOpensUnblocked() throws Exception {
		// Element 1 of the result is used as the account's key (setKey, userIdx), and element 0 is
		// what logIn takes first.
		String[] jin = signUp(server, "jin", "secret1");
		// Haru is the logged-in user whose alarms are shown; jin adds haru as a friend below with
		// jin's key and haru's user idx.
		signUpAndLogIn(server, "haru");
		ChatReadState add = new ChatReadState();
		add.setKey(jin[1]);
		add.setFriendIdx(new UserManager().getUserIdx(RuntimeEnvironment.getApplication()));
		// A one-element array so the callback lambda can flip a flag that the await condition
		// reads.
		boolean[] added = new boolean[1];
		new UserManager().registerFriendOfUser(add, response -> added[0] = true);
		await(() -> added[0]);

		AlarmHistoryActivity screen = Robolectric.buildActivity(AlarmHistoryActivity.class).setup().get();
		RecyclerView list = screen.findViewById(R.id.rv_alarm_list);
		// The adapter is set and filled asynchronously, so the test polls for both before touching
		// a row.
		await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
		// Without an exact measure and layout, findViewHolderForAdapterPosition has no holder for
		// position 0 and returns null.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_shortcuts).performClick();

		// The next activity started after the click, which is the profile screen.
		Intent profile = nextStartedActivity(30000);
		assertEquals(ProfileAndFootPrintActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(userIdx(jin[1]), profile.getStringExtra("people_Info"));
		// getBooleanExtra defaults to true here, so the assertion passes only if the screen put an
		// explicit false.
		assertFalse(profile.getBooleanExtra("is_user_blocked", true));
	}

	@Test
	public void aFeedAlarmOpensTheProfileOfTheFeedsWriterAtTheFeed() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String[] tomo = signUp(server, "tomo", "secret1");
		// Tomo's own feed, with its idx kept as "his" for the like and the later move_feed_num
		// check.
		int his = FeedMenuTabActivityTest.feedWithComment(tomo[1], "rain on the roof", null);
		signUpAndLogIn(server, "mira");
		String mira = new UserManager().getKey(app);
		// she likes his feed, as the feed detail's like button sends it
		ChatRoomDetailFull up = new ChatRoomDetailFull();
		// The like request's fields as this test fills them: owner "up", status the liker's key,
		// level the feed idx, title "0" and an empty subtitle.
		up.setOwner("up");
		up.setStatus(mira);
		up.setLevel(his);
		up.setTitle("0");
		up.setSubtitle("");
		// One flag per request: sent[0] for the like, sent[1] for the push, awaited together
		// before tomo logs in.
		boolean[] sent = new boolean[2];
		new FeedManager().updateFeedUpDown(up, response -> sent[0] = true);
		// and writes a feed in their room, which the main screen tells its members of as FeedNotificationHandler does
		int roomIdx = createRoom("Roofs", "0");
		join(tomo[1], roomIdx);
		ApiInfo writeApi = new ApiInfo(ApiInfo.ApiType.FEED_API);
		writeApi.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam write = new CmdParam(writeApi);
		write.addParam("key", mira);
		write.addParam("content", "the roof garden");
		write.addParam("unique_id", "[]");
		write.addParam("hashtag", "");
		write.addIntParam("open_degree", 0);
		write.addParam("is_mine", "N");
		write.addIntParam("chat_room_idx", roomIdx);
		// Runs the write request and stores its answer on write, so getResult can be read next;
		// feed_idx comes back as a string, hence the parse.
		write.handleBackgroundResponse(app, new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS);
		int hers = Integer.parseInt((String) write.getResult().get("feed_idx"));
		// The multi-notification as filled here: subject names the kind, timestamp carries "feed",
		// status the room idx and type the new feed's idx.
		ReqSendMultiNotification push = new ReqSendMultiNotification();
		push.setSender(mira);
		push.setContent("");
		push.setSubject("fcm_new_chat_room_feed");
		push.setTimestamp("feed");
		push.setStatus(roomIdx);
		push.setType(hers);
		new NotificationManager2().sendMultiNotification(push, response -> sent[1] = true);
		await(() -> sent[0] && sent[1]);

		// logIn starts an activity; taking it with nextStartedActivity leaves only the row clicks'
		// intents for the later calls.
		logIn(tomo[0], "tomo", "secret1");
		nextStartedActivity(30000);
		AlarmHistoryActivity screen = Robolectric.buildActivity(AlarmHistoryActivity.class).setup().get();
		RecyclerView list = screen.findViewById(R.id.rv_alarm_list);
		// Two alarms: mira's like and her room feed.
		await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

		// her room feed, the newest: her profile, at her feed
		row(list, 0).findViewById(R.id.btn_shortcuts).performClick();
		Intent profile = nextStartedActivity(30000);
		assertEquals(ProfileAndFootPrintActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(userIdx(mira), profile.getStringExtra("people_Info"));
		// The feed idx travels as a string extra, so it is compared with String.valueOf(hers).
		assertEquals(String.valueOf(hers), profile.getStringExtra("move_feed_num"));
		assertFalse(profile.getBooleanExtra("is_user_blocked", true));
		assertEquals("the opened alarm is read", View.GONE, row(list, 0).findViewById(R.id.iv_alarm_history_new).getVisibility());
		// her like: his own profile, at the feed she liked
		row(list, 1).findViewById(R.id.btn_shortcuts).performClick();
		profile = nextStartedActivity(30000);
		assertEquals(userIdx(tomo[1]), profile.getStringExtra("people_Info"));
		assertEquals(String.valueOf(his), profile.getStringExtra("move_feed_num"));
		// A default of -1 makes a missing move_feed_type fail instead of matching by chance.
		assertEquals(FeedTypes.RewardType.DAILY.ordinal(), profile.getIntExtra("move_feed_type", -1));
		// and his profile lists that feed, once
		RecyclerView feeds = Robolectric.buildActivity(ProfileAndFootPrintActivity.class, profile).setup().get().findViewById(R.id.feedList);
		// Lets the profile's pending requests finish before the list is laid out and counted.
		settle();
		FeedMenuTabActivityTest.layout(feeds);
		// Counts laid-out children that hold the feed's text; exactly 1 means the feed is listed
		// and not repeated.
		assertEquals(1, IntStream.range(0, feeds.getChildCount()).filter(i -> FeedMenuTabActivityTest.withText(feeds.getChildAt(i), "rain on the roof") != null).count());
	}

	@Test
	public void aReFeedAlarmOpensMyProfileAtTheFeedSheReFeeded() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String[] nami = signUp(server, "nami", "secret1");
		int mine = FeedMenuTabActivityTest.feedWithComment(nami[1], "tide pools", null);
		signUpAndLogIn(server, "yuki");
		// she re-feeds it, as ReFeedHandler sends it
		FeedMenuTabActivityTest.refeed(new UserManager().getKey(app), new UserManager().getPwCrypto(app), mine, "look");

		logIn(nami[0], "nami", "secret1");
		nextStartedActivity(30000);
		AlarmHistoryActivity screen = Robolectric.buildActivity(AlarmHistoryActivity.class).setup().get();
		RecyclerView list = screen.findViewById(R.id.rv_alarm_list);
		// One alarm for nami: yuki's re-feed.
		await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
		row(list, 0).findViewById(R.id.btn_shortcuts).performClick();

		// her re-feed is looked up, and my profile opens at my feed she re-feeded
		Intent profile = nextStartedActivity(30000);
		assertEquals(ProfileAndFootPrintActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(userIdx(nami[1]), profile.getStringExtra("people_Info"));
		// The extra holds nami's original feed idx, not the idx of yuki's re-feed.
		assertEquals(String.valueOf(mine), profile.getStringExtra("move_feed_num"));
	}

	/** The list's row at position, laid out as on a phone screen. */
	private static View row(RecyclerView list, int position) {
		// Exact 1080 by 1920 specs give the list a fixed size to lay its rows into before the
		// holder lookup.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}
}
