/*
 * Drives SearchActivity and the result-list screens it opens against a BackendServer. The tests
 * cover feed search and paging, user search leading to a profile, and a re-feed found by search.
 * Accounts come from signUpAndKeepKey, which replays the SMS check and registration through
 * UserManager, or from the Accounts helpers. The key stored that way is what writeFeed reads when
 * it posts feeds straight through CmdRequest. The class-local await runs the main looper while it
 * polls, feedResults bundles the search-then-more path, and the server lives for the whole class
 * with settle after every test.
 */
package norraren.app.futurepia.messenger.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static norraren.app.futurepia.messenger.Accounts.userIdx;
import static norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivityTest.feedWithComment;
import static norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivityTest.refeed;
import static norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivityTest.pause;
import static norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivityTest.rowWith;
import static norraren.app.futurepia.messenger.activity.HomeFeedRowTest.body;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.api.request.ChatProfile;
import norraren.app.futurepia.messenger.api.request.ChatSettings;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.view.FPEditTextForFeed;

/** The search screen against the backend stand-in: the main search, then the full feed result list it opens. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SearchActivityTest {
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@After
	public void settleRequests() throws Exception {
		settle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private final Context context = RuntimeEnvironment.getApplication();

	/** Phone check and sign-up as CellPhoneCertificationActivity and SignUpActivity send them; the key is stored as LoginActivity does. */
	private void signUpAndKeepKey(String id) throws Exception {
		// Two awaited steps. The userSmsAuth answer is fed to its CmdParam to get unique_id, then
		// userRegister, using the code the server holds for that id, returns the key that is
		// stored. If either answer is missing after 30 seconds, await fails the test.
		UserManager users = new UserManager();
		ChatSettings settings = new ChatSettings();
		settings.setTelNum("0107770001");
		settings.setTelCountry("+82");
		settings.setYnFlag("Y");
		JSONObject[] answer = new JSONObject[1];
		users.userSmsAuth(settings, response -> answer[0] = response);
		// getHttpRequest is read right after userSmsAuth, so it is the CmdParam of that call.
		// handleResponse on it is what fills getResult with unique_id.
		CmdParam sms = users.getHttpRequest();
		await(() -> answer[0] != null);
		sms.handleResponse(context, answer[0], CmdParam.ResultTiming.WHEN_SUCESS, false);
		String uniqueId = (String) sms.getResult().get("unique_id");

		ChatProfile profile = new ChatProfile();
		profile.setUniqueId(uniqueId);
		// The verification code is read from the server's api() for this unique_id rather than
		// being entered by hand.
		profile.setCode(server.api().authCode(uniqueId));
		profile.setUserId(id);
		profile.setEmail(id + "@mail.example");
		profile.setPassword("secret9");
		profile.setUserTel(settings.getUserTel());
		profile.setUserTelCountry("+82");
		profile.setDevice("Android");
		profile.setUuid("uuid-" + id);
		// Cleared so the next await waits for the registration answer and does not see the SMS
		// answer still in the slot.
		answer[0] = null;
		users.userRegister(profile, response -> answer[0] = response);
		await(() -> answer[0] != null);
		// writeFeed and the other helpers read this key back through getKey.
		users.setKey(context, answer[0].getString("key"));
	}

	/** The write call FeedWriteService sends; returns the new feed's idx. */
	private int writeFeed(String content) throws Exception {
		ApiInfo writeApi = new ApiInfo(ApiInfo.ApiType.FEED_API);
		writeApi.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam write = new CmdParam(writeApi);
		// The key is read from local storage, so a key must be stored before writeFeed is called.
		write.addParam("key", new UserManager().getKey(context));
		write.addParam("content", content);
		write.addParam("unique_id", "[]");
		write.addParam("hashtag", "");
		write.addIntParam("open_degree", 0);
		write.addParam("is_mine", "N");
		// The call runs synchronously through CmdRequest. getResult is only read after
		// handleBackgroundResponse has returned true for the answer.
		assertTrue(write.handleBackgroundResponse(context, new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS));
		// feed_idx comes back as a string and is parsed. A non-numeric value would throw
		// NumberFormatException here.
		return Integer.parseInt((String) write.getResult().get("feed_idx"));
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 30000 ms. Each round runs main-looper tasks due in the next 100 ms, then
		// sleeps 20 ms of real time so answers from other threads can arrive.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// Callbacks posted to the main looper only run when it is idled here. Without this, a
			// condition set by a UI callback could never become true.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// The condition is checked once more after the deadline, so one that turns true in the
		// last round still passes.
		assertTrue("timed out", done.getAsBoolean());
	}

	@Test
	public void aSearchFindsTheFeedAndItsMoreButtonListsItInTheFeedResultScreen() throws Exception {
		signUpAndKeepKey("mina");
		writeFeed("sunrise over the harbour");
		int feedIdx = writeFeed("harbour lights at night");
		// Two of the three feeds contain the keyword, so the full list below must show exactly 2.
		writeFeed("a quiet street");

		// as MainActivity opens the search with a keyword
		Intent open = new Intent(context, SearchActivity.class);
		open.putExtra("keyword", "harbour");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		View results = search.findViewById(R.id.result_layout);
		await(() -> results.getVisibility() == View.VISIBLE);

		search.findViewById(R.id.go_daily_feed_list).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		// getNextStartedActivity gives null when the click started nothing, and this message
		// reports that case.
		assertNotNull("the feed section's button opened no screen", next);
		assertEquals(FeedResultListActivity.class.getName(), next.getComponent().getClassName());

		FeedResultListActivity list = Robolectric.buildActivity(FeedResultListActivity.class, next).setup().get();
		RecyclerView feeds = list.findViewById(R.id.feedList);
		await(() -> feeds.getAdapter() != null && feeds.getAdapter().getItemCount() == 2);
		FeedAdapter adapter = (FeedAdapter) feeds.getAdapter();
		assertTrue(adapter.containsFeed(feedIdx));
		// The list screen must stay open after loading, not finish.
		assertFalse(list.isFinishing());
	}

	@Test
	public void theFeedResultsLoadTheFeedsAfterTheFirstPageWhenScrolled() throws Exception {
		new UserManager().setKey(context, signUp(server, "kira", "secret1")[1]);
		HashSet<Integer> written = new HashSet<>();
		// Twelve matching feeds is more than the first page of 10, so two of them can only appear
		// after a further load.
		for (int i = 0; i < 12; i++) written.add(writeFeed("kite " + i));

		Intent open = new Intent(context, SearchActivity.class);
		open.putExtra("keyword", "kite");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		await(() -> search.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
		search.findViewById(R.id.go_daily_feed_list).performClick();
		FeedResultListActivity list = Robolectric.buildActivity(FeedResultListActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
		RecyclerView feeds = list.findViewById(R.id.feedList);
		// The first page holds 10 of the 12.
		await(() -> feeds.getAdapter() != null && feeds.getAdapter().getItemCount() == 10);

		// scrolled to the last feed shown, as the user does
		feeds.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		feeds.layout(0, 0, 1080, 1920);
		feeds.scrollToPosition(9);
		// scrollToPosition only takes effect on the next layout, hence the second layout call.
		// Reaching position 9, the last row shown, is what should bring in the rest.
		feeds.layout(0, 0, 1080, 1920);
		await(() -> feeds.getAdapter().getItemCount() > 10);
		HashSet<Integer> shown = new HashSet<>();
		for (int i = 0; i < feeds.getAdapter().getItemCount(); i++) shown.add(((FeedAdapter) feeds.getAdapter()).getItem(i).getFeedIdx());
		assertEquals(12, feeds.getAdapter().getItemCount());
		// There are 12 items and 12 distinct written idx values, so equal sets mean every written
		// feed appears exactly once.
		assertEquals(written, shown);
	}

	@Test
	public void aUserTappedInTheResultsOpensHisProfile() throws Exception {
		// Only the searched user's array is kept, for its idx. The searcher is a second account
		// whose key is stored.
		String[] dora = signUp(server, "dorasan", "secret1");
		new UserManager().setKey(context, signUp(server, "emil", "secret1")[1]);

		Intent open = new Intent(context, SearchActivity.class);
		open.putExtra("keyword", "dorasan");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		RecyclerView users = search.findViewById(R.id.search_user_container).findViewById(R.id.rv_people_list);
		await(() -> users.getAdapter().getItemCount() == 1);
		// Measured and laid out so findViewHolderForAdapterPosition(0) returns a holder and not
		// null.
		users.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		users.layout(0, 0, 1080, 2000);
		users.findViewHolderForAdapterPosition(0).itemView.performClick();

		Intent profile = nextStartedActivity(30000);
		assertNotNull("the tapped user opened no screen", profile);
		assertEquals(ProfileAndFootPrintActivity.class.getName(), profile.getComponent().getClassName());
		// The profile screen receives the tapped user's idx as the people_Info string extra.
		assertEquals(userIdx(dora[1]), profile.getStringExtra("people_Info"));
	}

	@Test
	public void theUserResultScreenListsTheUsersFoundAndOpensTheTappedOnesProfile() throws Exception {
		String[] nora = signUp(server, "noraneko", "secret1");
		signUp(server, "norakuro", "secret1");
		// Both earlier names contain the keyword and the searcher's does not, so the section and
		// the full list each hold 2.
		new UserManager().setKey(context, signUp(server, "finn", "secret1")[1]);
		Intent open = new Intent(context, SearchActivity.class);
		open.putExtra("keyword", "nora");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		RecyclerView found = search.findViewById(R.id.search_user_container).findViewById(R.id.rv_people_list);
		await(() -> found.getAdapter().getItemCount() == 2);

		search.findViewById(R.id.go_user_list).performClick();
		Intent next = nextStartedActivity(5000);
		assertEquals(UserResultListActivity.class.getName(), next.getComponent().getClassName());
		UserResultListActivity list = Robolectric.buildActivity(UserResultListActivity.class, next).setup().get();
		RecyclerView users = list.findViewById(R.id.user_container).findViewById(R.id.rv_people_list);
		await(() -> users.getAdapter().getItemCount() == 2);
		users.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		users.layout(0, 0, 1080, 2000);
		for (int i = 0; i < 2; i++) {
			View row = users.findViewHolderForAdapterPosition(i).itemView;
			// Rows are picked by nickname, not by position, because the test does not fix the
			// order of the two matches.
			if ("noraneko".equals(((TextView) row.findViewById(R.id.tv_people_nickname)).getText().toString())) row.performClick();
		}

		Intent profile = nextStartedActivity(30000);
		assertNotNull("the tapped user opened no screen", profile);
		assertEquals(ProfileAndFootPrintActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(userIdx(nora[1]), profile.getStringExtra("people_Info"));
		// The default given is true, so this passes only if the extra is present and false.
		assertFalse(profile.getBooleanExtra("is_user_blocked", true));
	}

	/** The full feed result list for keyword, opened from the search screen's "more" as the user does. */
	private RecyclerView feedResults(String keyword) throws Exception {
		Intent open = new Intent(context, SearchActivity.class);
		open.putExtra("keyword", keyword);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		await(() -> search.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
		search.findViewById(R.id.go_daily_feed_list).performClick();
		FeedResultListActivity list = Robolectric.buildActivity(FeedResultListActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
		RecyclerView feeds = list.findViewById(R.id.feedList);
		// Waits for exactly 2 rows, so the helper only suits keywords matching two feeds. Any
		// other count times out.
		await(() -> feeds.getAdapter() != null && feeds.getAdapter().getItemCount() == 2);
		return feeds;
	}

	@Test
	public void aReFeedFoundIsTheOriginalsAndALikeOnItGoesToTheOriginal() throws Exception {
		int original = feedWithComment(signUp(server, "mira", "secret1")[1], "lagoon boats at dawn", null);
		// olek re-feeds it with words of his own, as ReFeedHandler sends it
		signUpAndLogIn(server, "olek");
		// Besides the key, the re-feed call takes the stored getPwCrypto value of the logged-in
		// user.
		refeed(new UserManager().getKey(context), new UserManager().getPwCrypto(context), original, "lagoon colours");

		signUpAndLogIn(server, "tove");
		// Two rows match: the original feed and the re-feed, since both contain the keyword.
		RecyclerView feeds = feedResults("lagoon");
		// re-feeding his re-feed names mira, the original's writer
		pause();
		rowWith(feeds, "olek").findViewById(R.id.btn_refeed).performClick();
		// Idled so the re-feed sheet is showing before getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		pause();
		Dialog sheet = ShadowDialog.getLatestDialog();
		((FPEditTextForFeed) sheet.findViewById(R.id.edit_hash_tag)).getEditText().setText("#sea");
		((EditText) sheet.findViewById(R.id.edit_explain)).setText("look");
		sheet.findViewById(R.id.btn_re_feed).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirm text names the original feed's writer, not the user whose re-feed row was
		// tapped.
		assertEquals(context.getString(R.string.refeed_confirm_dialog_content_1, "mira"), body(confirm));
		confirm.findViewById(R.id.frameLeft).performClick();

		// a like on it goes to mira's feed: searched again, his re-feed counts my like of her feed
		pause();
		rowWith(feeds, "olek").findViewById(R.id.btn_up).performClick();
		// The up button asks for confirmation first, and frameRight answers it. The success text
		// is then awaited in whichever dialog is latest.
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		await(() -> context.getString(R.string.homepage_feed_up_success).equals(body(ShadowDialog.getLatestDialog())));
		// A new search builds a new list, so the row reflects the server's state after the like.
		RecyclerView again = feedResults("lagoon");
		pause();
		rowWith(again, "olek").findViewById(R.id.btn_up).performClick();
		assertEquals(context.getString(R.string.homepage_feed_already_join), body(ShadowDialog.getLatestDialog()));
	}
}
