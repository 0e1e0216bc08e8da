/*
 * Exercises the feed detail screen along each way it is reached: the mining strip, the popular
 * feed list, a bare feed_index extra and a feed link passed to MainActivity. All of this runs
 * against a local BackendServer shared by the class. Accounts are made with the Accounts helpers
 * or with signUpAndKeepKey, which runs the SMS check and registration through one UserManager and
 * then stores the new key, so later requests go out as that user. writeMiningFeed builds the write
 * as a CmdParam and runs it through handleBackgroundResponse, whose result then yields feed_idx.
 * The class's own await polls the main looper so posted callbacks run while the network answers
 * arrive.
 */
package norraren.app.futurepia.messenger.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import com.google.firebase.provider.FirebaseInitProvider;
import norraren.app.futurepia.messenger.Accounts;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.feed.map.PlaceMapActivity;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivityTest;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.api.request.ChatProfile;
import norraren.app.futurepia.messenger.api.request.ChatSettings;
import norraren.app.futurepia.messenger.api.request.ChatVote;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.feed.info.ChatRoomPageInfo;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.view.FeedMiningView;

/** Feeds opened in detail from the home tab, liked, commented and acted on there, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedDetailActivityTest {
	/**
	 * Created in startServer before any test and stopped in stopServer after the last one.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@Before
	public void startProcess() {
		// Run before every test, because each test builds activities that expect Firebase to be
		// initialised.
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
	}

	@After
	public void settleRequests() throws Exception {
		Accounts.settle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * A static counter, taken and then incremented on each sign-up, so every account in the class
	 * gets a distinct number. The first is "0108880000" and the next is "0108880001".
	 */
	private static int tel = 8880000;

	/** Phone check and sign-up as CellPhoneCertificationActivity and SignUpActivity send them; the key is stored as LoginActivity does. */
	private void signUpAndKeepKey(String id) throws Exception {
		UserManager users = new UserManager();
		ChatSettings settings = new ChatSettings();
		settings.setTelNum("010" + (tel++));
		settings.setTelCountry("+82");
		settings.setYnFlag("Y");
		JSONObject[] answer = new JSONObject[1];
		users.userSmsAuth(settings, response -> answer[0] = response);
		// The SMS request's CmdParam is read from the manager right after the call. It is later
		// fed the server's answer so that its result map yields unique_id.
		CmdParam sms = users.getHttpRequest();
		await(() -> answer[0] != null);
		sms.handleResponse(context, answer[0], CmdParam.ResultTiming.WHEN_SUCESS, false);
		String uniqueId = (String) sms.getResult().get("unique_id");

		ChatProfile profile = new ChatProfile();
		profile.setUniqueId(uniqueId);
		// The code is asked from the server's api for this unique_id, so registration passes
		// without an SMS being read.
		profile.setCode(server.api().authCode(uniqueId));
		profile.setUserId(id);
		profile.setEmail(id + "@mail.example");
		profile.setPassword("secret9");
		profile.setUserTel(settings.getUserTel());
		profile.setUserTelCountry("+82");
		profile.setDevice("Android");
		profile.setUuid("uuid-" + id);
		// Clearing the slot makes the next await wait for the registration answer rather than pass
		// at once on the SMS answer.
		answer[0] = null;
		users.userRegister(profile, response -> answer[0] = response);
		await(() -> answer[0] != null);
		// Storing the key here makes every later request in the test run as this new account until
		// another key is stored.
		users.setKey(context, answer[0].getString("key"));
	}

	/**
	 * Each round idles the main looper for 100 ms of looper time so posted callbacks run, then
	 * sleeps 20 ms of real time for network threads. After 30 s of real time it stops, and the
	 * final assertTrue reports "timed out" if the condition still fails.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** A mining feed written as FeedWriteService sends it (no address text where address is null). */
	private CmdParam writeMiningFeed(String content, String address, String lat, String lng) throws Exception {
		ApiInfo writeApi = new ApiInfo(ApiInfo.ApiType.FEED_API);
		writeApi.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam write = new CmdParam(writeApi);
		write.addParam("key", new UserManager().getKey(context));
		write.addParam("content", content);
		// Every feed written here has an empty JSON array for unique_id, an empty hashtag and
		// open_degree 0, so feeds differ only in content and place.
		write.addParam("unique_id", "[]");
		write.addParam("hashtag", "");
		write.addIntParam("open_degree", 0);
		write.addParam("is_mine", "Y");
		// With a null address the parameter is left out entirely rather than sent empty, and the
		// feed keeps only its lat and lng.
		if (address != null) {
			write.addParam("address", address);
		}
		write.addParam("lat", lat);
		write.addParam("lng", lng);
		// handleBackgroundResponse returns true on success; the caller reads feed_idx from the
		// result afterwards.
		assertTrue(write.handleBackgroundResponse(context, new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS));
		return write;
	}

	@Test
	public void aMiningFeedFromTheHomeStripOpensInDetailAndTakesALikeThatItsLikeTabCounts() throws Exception {
		signUpAndKeepKey("yuna");
		CmdParam write = writeMiningFeed("noodle bar by the station", "1 Station Road", "37.55", "126.97");
		// a reply in mining mode, sent from the place as the comment bar sends it
		ApiInfo replyApi = new ApiInfo(ApiInfo.ApiType.FEED_API);
		replyApi.setFeedApi(FeedApi.API_FEED_WRITE_REPLY);
		CmdParam reply = new CmdParam(replyApi);
		// feed_idx comes back in the write's result map as a String and is passed on unchanged.
		reply.addParam("feed_idx", (String) write.getResult().get("feed_idx"));
		reply.addParam("content", "mined here");
		reply.addParam("key", new UserManager().getKey(context));
		reply.addParam("parent_idx", "0");
		reply.addParam("unique_id", "[]");
		reply.addParam("lat", "37.55");
		reply.addParam("lng", "126.97");
		assertTrue(reply.handleBackgroundResponse(context, new JSONObject(new CmdRequest().toRequestString(reply)), CmdParam.ResultTiming.WHEN_SUCESS));

		// another user's home tab: the mining strip, then a tap on its feed
		signUpAndKeepKey("theo");
		// A bare Activity hosts the FeedMiningView, so the strip is checked outside the home tab,
		// and a tap on it starts the detail screen through the application.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		FeedMiningView strip = new FeedMiningView(home);
		home.setContentView(strip);
		// The strip is loaded at the feed's own coordinates, so yuna's feed is the one row it
		// finds.
		strip.loadMineFeed(37.55, 126.97);
		RecyclerView row = strip.findViewById(R.id.rv_mining);
		await(() -> row.getAdapter().getItemCount() == 1);
		// An exact measure and layout create the row's child view so that it can be clicked.
		row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		row.layout(0, 0, 1080, 600);
		row.getChildAt(0).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("the strip opened no screen", open);
		assertEquals(FeedDetailActivity.class.getName(), open.getComponent().getClassName());

		FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, open).setup().get();
		assertFalse(detail.isFinishing());
		assertEquals("yuna", ((TextView) detail.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("noodle bar by the station", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
		// The mined count of 1 comes from the single reply written in mining mode above.
		assertEquals("1", ((TextView) detail.findViewById(R.id.tv_mined_count)).getText().toString());
		// its place shows in the place row
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_address).getVisibility());

		View like = detail.findViewById(R.id.btn_like);
		assertTrue(like.isEnabled());
		assertFalse(like.isSelected());
		like.performClick();
		// A like asks for confirmation first, and frameRight accepts it; the button turns selected
		// only after the server has answered.
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		await(like::isSelected);
		assertEquals("1", ((TextView) detail.findViewById(R.id.tv_like)).getText().toString());

		// the like count opens the like tab, which counts the same likes
		FeedMenuTabActivityTest.pause();
		detail.findViewById(R.id.linear_like).performClick();
		FeedMenuTabActivity likes = Robolectric.buildActivity(FeedMenuTabActivity.class, FeedMenuTabActivityTest.started(FeedMenuTabActivity.class)).setup().get();
		TabLayout tabs = likes.findViewById(R.id.tab_layout);
		// Tab 1 is the like tab, and its count must match the single like just sent.
		assertEquals("1", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tv_tab_text)).getText().toString());
	}

	@Test
	public void aFeedWithAPositionAndNoAddressOpensItsMapFromThePlaceRow() throws Exception {
		signUpAndKeepKey("ines");
		CmdParam write = writeMiningFeed("kiosk on the pier", null, "35.1", "129.04");

		// feed_idx is a String in the write's result, so it is parsed into the int that the
		// feed_index extra carries.
		FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, new Intent(context, FeedDetailActivity.class).putExtra("feed_index", Integer.parseInt((String) write.getResult().get("feed_idx")))).setup().get();
		View place = detail.findViewById(R.id.btn_address);
		// The place row is awaited because the feed loads from the server after setup, and before
		// that the row is not visible.
		await(() -> place.getVisibility() == View.VISIBLE);
		place.performClick();
		assertEquals(PlaceMapActivity.class.getName(), Accounts.nextStartedActivity(30000).getComponent().getClassName());
	}

	/**
	 * Collects the tv_text label of each child of the cancel button's parent, in order, so the
	 * result is the sheet's menu as shown. Children that have no tv_text view are skipped.
	 */
	private static List<String> menu(Dialog sheet) {
		List<String> items = new ArrayList<>();
		ViewGroup list = (ViewGroup) ((ViewGroup) sheet.findViewById(R.id.btn_cancle).getParent());
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(R.id.tv_text);
			if (text != null) {
				items.add(text.getText().toString());
			}
		}
		return items;
	}

	@Test
	public void aDailyFeedsDetailOffersShareAndReportToOthersAndDeleteToItsWriter() throws Exception {
		String[] mira = Accounts.signUp(server, "mira", "secret1");
		int feedIdx = FeedMenuTabActivityTest.feedWithComment(mira[1], "boats at dawn", null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Accounts.signUpAndLogIn(server, "olek")).setup().get();
		FeedMenuTabActivityTest.loaded();
		FeedMenuTabActivityTest.pause();
		main.findViewById(R.id.btn_top_popular).performClick();
		RecyclerView feeds = main.findViewById(R.id.feedList);
		await(() -> FeedMenuTabActivityTest.rowWith(feeds, "boats at dawn") != null);
		FeedMenuTabActivityTest.rowWith(feeds, "boats at dawn").performClick();

		FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, FeedMenuTabActivityTest.started(FeedDetailActivity.class)).setup().get();
		// a feed with no place shows no place row
		assertEquals(View.GONE, detail.findViewById(R.id.btn_address).getVisibility());
		detail.findViewById(R.id.btn_option).performClick();
		// Another user's feed offers exactly share and report, in that order.
		assertEquals(Arrays.asList(detail.getString(R.string.homepage_feed_share), detail.getString(R.string.homepage_feed_reply_report)), menu(ShadowDialog.getLatestDialog()));
		((View) FeedMenuTabActivityTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.homepage_feed_share)).getParent()).performClick();
		Intent chooser = Accounts.nextStartedActivity(30000);
		// Starts that come before the share chooser are skipped until an ACTION_CHOOSER Intent
		// arrives, and the share Intent is its EXTRA_INTENT.
		while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
			chooser = Accounts.nextStartedActivity(30000);
		}
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text must carry the feed's path with its number, so the link leads back to
		// this feed.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/feed/" + feedIdx));
		detail.findViewById(R.id.btn_option).performClick();
		((View) FeedMenuTabActivityTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.homepage_feed_reply_report)).getParent()).performClick();
		await(() -> FeedMenuTabActivityTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Abuse") != null);
		FeedMenuTabActivityTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Abuse").performClick();
		Dialog reason = ShadowDialog.getLatestDialog();
		((EditText) reason.findViewById(R.id.editInput)).setText("rude");
		reason.findViewById(R.id.frameRight).performClick();
		// The wait needs a dialog other than the reason dialog that has a body text, which is the
		// report result the assertion reads.
		await(() -> ShadowDialog.getLatestDialog() != reason && ShadowDialog.getLatestDialog().findViewById(R.id.tvBody) != null);
		assertEquals(detail.getString(R.string.homepage_feed_report_success), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvBody)).getText().toString());

		// her own feed, opened by its number alone (as the map and notifications open it)
		Accounts.logIn(mira[0], "mira", "secret1");
		// The activity start that follows the log-in is taken off the queue, so it is not mistaken
		// for a later one.
		Accounts.nextStartedActivity(30000);
		FeedDetailActivity hers = Robolectric.buildActivity(FeedDetailActivity.class, new Intent(context, FeedDetailActivity.class).putExtra("feed_index", feedIdx)).setup().get();
		TextView content = hers.findViewById(R.id.tv_content);
		await(() -> "boats at dawn".equals(content.getText().toString()));
		hers.findViewById(R.id.btn_option).performClick();
		// The writer sees delete in place of report, after share.
		assertEquals(Arrays.asList(hers.getString(R.string.homepage_feed_share), hers.getString(R.string.homepage_feed_reply_delete)), menu(ShadowDialog.getLatestDialog()));
		((View) FeedMenuTabActivityTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), hers.getString(R.string.homepage_feed_reply_delete)).getParent()).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.frameConfirm) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.frameConfirm).performClick();
		// Deleting asks twice, first to confirm and then to acknowledge, and after the second
		// click the screen finishes.
		assertTrue(hers.isFinishing());
	}

	@Test
	public void theDetailCountsItsFeedsCommentsAndOneWrittenFromIt() throws Exception {
		FeedMenuTabActivityTest.feedWithComment(Accounts.signUp(server, "rhea", "secret1")[1], "tide pools", "crabs everywhere");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Accounts.signUpAndLogIn(server, "sven")).setup().get();
		FeedMenuTabActivityTest.loaded();
		FeedMenuTabActivityTest.pause();
		main.findViewById(R.id.btn_top_popular).performClick();
		RecyclerView feeds = main.findViewById(R.id.feedList);
		await(() -> FeedMenuTabActivityTest.rowWith(feeds, "tide pools") != null);
		FeedMenuTabActivityTest.rowWith(feeds, "tide pools").performClick();
		FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, FeedMenuTabActivityTest.started(FeedDetailActivity.class)).setup().get();
		TextView count = detail.findViewById(R.id.tv_comment);
		// One comment, the one feedWithComment wrote with the feed.
		assertEquals("1", count.getText().toString());

		// a comment written in the comment tab it opens, then back
		FeedMenuTabActivityTest.pause();
		detail.findViewById(R.id.btn_comment).performClick();
		Intent open = FeedMenuTabActivityTest.started(FeedMenuTabActivity.class);
		FeedMenuTabActivity tab = Robolectric.buildActivity(FeedMenuTabActivity.class, open).setup().get();
		RecyclerView comments = tab.findViewById(R.id.rv_comment);
		await(() -> FeedMenuTabActivityTest.rowWith(comments, "crabs everywhere") != null);
		((EditText) tab.findViewById(R.id.edit_reply_msg)).setText("and starfish");
		tab.findViewById(R.id.btn_reply_send).performClick();
		await(() -> FeedMenuTabActivityTest.rowWith(comments, "and starfish") != null);
		TabLayout tabs = tab.findViewById(R.id.tab_layout);
		assertEquals("2", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_tab_text)).getText().toString());
		tab.finish();
		// The tab's result Intent is handed back to the detail as the result for the Intent that
		// opened the tab, and the detail's count updates from it to 2.
		shadowOf(detail).receiveResult(open, Activity.RESULT_OK, shadowOf(tab).getResultIntent());
		assertEquals("2", count.getText().toString());
	}

	@Test
	public void aFeedLinkOpensItsWritersProfileAtTheFeed() throws Exception {
		String[] mira = Accounts.signUp(server, "nia", "secret1");
		int feedIdx = FeedMenuTabActivityTest.feedWithComment(mira[1], "boats at dawn", null);
		int other = FeedMenuTabActivityTest.feedWithComment(mira[1], "nets at noon", null);
		// A guestbook entry from yuki on nia's page, so her profile has something below her feeds.
		ChatVote footprint = new ChatVote();
		footprint.setKey(Accounts.signUp(server, "yuki", "secret1")[1]);
		footprint.setToUserIdx(Accounts.userIdx(mira[1]));
		footprint.setContent("Nice page");
		footprint.setSecret("N");
		boolean[] written = new boolean[1];
		new UserManager().registerFootPrint(footprint, response -> written[0] = true);
		await(() -> written[0]);
		Intent start = Accounts.signUpAndLogIn(server, "pavel");
		ChatRoomPageInfo byIdx = new ChatRoomPageInfo();
		byIdx.setPage(feedIdx);
		byIdx.setToken(new UserManager().getKey(context));
		FeedManager feedManager = new FeedManager();
		JSONObject[] answer = new JSONObject[1];
		feedManager.getFeedByIdx(byIdx, response -> answer[0] = response);
		await(() -> answer[0] != null);
		// The writer's user_idx is read from the server's copy of the feed and must match the
		// people_Info extra of the profile the link opens.
		int writer = answer[0].getJSONObject("feed").getInt("user_idx");

		// each post's link in turn opens her profile with that post once, above her guestbook
		for (String post : new String[] {"boats at dawn", "nets at noon"}) {
			int idx = post.equals("boats at dawn") ? feedIdx : other;
			// Each round builds a fresh MainActivity from a copy of pavel's start Intent with the
			// feed link's extras added, so the two rounds do not share extras.
			Robolectric.buildActivity(MainActivity.class, new Intent(start).putExtra("scheme_data", true).putExtra("launch", "feed").putExtra("idx", idx)).setup();
			Intent profile = FeedMenuTabActivityTest.started(ProfileAndFootPrintActivity.class);
			assertEquals(String.valueOf(idx), profile.getStringExtra("move_feed_num"));
			assertEquals(String.valueOf(writer), profile.getStringExtra("people_Info"));
			ProfileAndFootPrintActivity shown = Robolectric.buildActivity(ProfileAndFootPrintActivity.class, profile).setup().get();
			await(() -> ProfileAndFootPrintActivityTest.guestbook(shown).contains("Nice page"));
			// Exactly the linked post and then the guestbook entry: the writer's other post must
			// not appear on the profile opened for this one.
			assertEquals(Arrays.asList(post, "Nice page"), ProfileAndFootPrintActivityTest.guestbook(shown));
		}
	}
}
