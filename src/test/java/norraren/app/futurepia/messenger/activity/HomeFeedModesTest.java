/*
 * Robolectric tests that drive the home screen's feed list and My posts against a BackendServer
 * started once for the class. Each test first writes and likes feeds through the app's own request
 * classes (CmdParam, FeedManager). It then builds the activity, clicks a top button and waits with
 * await until feedsShown reports the expected count of FEED items. scrollToEnd lays the list out
 * at a fixed 1080x1920 so it reaches its last row and asks for the next page. Each test signs up
 * its own users, and settle after each test lets outstanding requests finish.
 */
package norraren.app.futurepia.messenger.activity;

import static org.junit.Assert.assertEquals;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.logIn;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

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
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivityTest;
import norraren.app.futurepia.messenger.activity.setting.MyFeedListActivity;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.feed.info.ChatRoomDetailFull;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed3.FeedListFragment;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.view.BestFeedDeadlineView;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;

/** The home tab's feed modes and My posts, each listing its feeds and loading the next page on scroll. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HomeFeedModesTest {
	/**
	 * Shared by every test in the class: started in startServer and stopped in stopServer.
	 * Accounts made by one test stay on it for the next, so each test signs up users under new
	 * names.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Listens on 443, the standard HTTPS port; trustForClients runs right after, before any
		// test sends a request.
		server = BackendServer.start(443);
		server.trustForClients();
	}

	/** The process start as Android does it: the manifest's content providers first. */
	@Before
	public void startProcess() {
		// Runs before each test, so Firebase is initialised before any activity is built.
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
	}

	@After
	public void settleRequests() throws Exception {
		// Lets the requests the last screen started finish, so their answers do not land during
		// the next test.
		settle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Feeds written as FeedWriteService sends them; returns their idx, oldest first. */
	private static List<Integer> write(String key, String text, int count) throws Exception {
		// For each of count feeds, builds a write-feed command and passes the JSON from
		// CmdRequest.toRequestString to handleBackgroundResponse. It then reads the new feed_idx
		// from the command's result. Content gets a " i" suffix, so with count 25 the last feed
		// reads "olek says 24". Every feed carries the #daily tag that the category test looks
		// for.
		List<Integer> idx = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			ApiInfo api = new ApiInfo(ApiInfo.ApiType.FEED_API);
			api.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
			CmdParam write = new CmdParam(api);
			write.addParam("key", key);
			write.addParam("content", text + " " + i);
			write.addParam("unique_id", "[]");
			write.addParam("hashtag", "[\"#daily\"]");
			write.addIntParam("open_degree", 0);
			write.addParam("is_mine", "N");
			write.handleBackgroundResponse(RuntimeEnvironment.getApplication(), new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS);
			// feed_idx comes back as a String; a non-numeric value throws NumberFormatException
			// and fails the test. Appending in write order keeps the list oldest first, so get(24)
			// is the newest of 25.
			idx.add(Integer.parseInt((String) write.getResult().get("feed_idx")));
		}
		return idx;
	}

	/**
	 * Walks adapter positions from 0 up to getItemCount minus getHeaderCount and keeps only
	 * FEED-type items. Cards such as the deadline view are not counted, so the counts the tests
	 * expect are feed counts only.
	 */
	private static List<Integer> feedsShown(RecyclerView list) {
		FeedAdapter adapter = (FeedAdapter) list.getAdapter();
		List<Integer> shown = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount() - adapter.getHeaderCount(); i++) {
			MessageDetail item = adapter.getItem(i);
			if (item.getFeedType() == FeedListFragment.FeedType.FEED) {
				shown.add(item.getFeedIdx());
			}
		}
		return shown;
	}

	private static boolean deadlineShown(RecyclerView list) {
		// A 20000-pixel-tall layout makes the list attach views for many rows at once, because
		// only laid-out rows exist as children. Returns at the first BestFeedDeadlineView found.
		// It is true only if that view is visible and its text has the "dd : dd : dd" form, e.g.
		// "03 : 14 : 59".
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof BestFeedDeadlineView) {
				TextView countdown = list.getChildAt(i).findViewById(R.id.tv_deadline);
				return list.getChildAt(i).getVisibility() == View.VISIBLE && countdown.getText().toString().matches("\\d\\d : \\d\\d : \\d\\d");
			}
		}
		return false;
	}

	/** Scrolls to the list's end, as the user does, and waits for the next page. */
	private static void scrollToEnd(RecyclerView list, int expected) throws InterruptedException {
		// scrollToPosition only takes effect on the next layout pass, so the list is measured and
		// laid out again after it. expected is the total FEED count after the new page, e.g. 20 +
		// 5 = 25.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		// Exact equality: a count larger than expected also keeps waiting rather than passing.
		await(() -> feedsShown(list).size() == expected);
	}

	/** A like sent as the feed detail's like button sends it. */
	public static void like(String key, int feedIdx) throws InterruptedException {
		// The like's fields ride on a ChatRoomDetailFull: owner "up", status the key, level the
		// feed idx, title "0". The callback stores the answer in a one-element array so the lambda
		// can set it, and await waits until it is non-null.
		ChatRoomDetailFull up = new ChatRoomDetailFull();
		up.setOwner("up");
		up.setStatus(key);
		up.setLevel(feedIdx);
		up.setTitle("0");
		up.setSubtitle("");
		JSONObject[] answer = new JSONObject[1];
		new FeedManager().updateFeedUpDown(up, response -> answer[0] = response);
		await(() -> answer[0] != null);
	}

	@Test
	public void eachHomeModeListsAndPagesItsFeeds() throws Exception {
		// signUp's result is used as index 1 for the key passed to write and like, and index 0 for
		// logIn.
		String[] mira = signUp(server, "mira", "secret1");
		List<Integer> hers = write(mira[1], "mira says", 25);
		String[] olek = signUp(server, "olek", "secret1");
		List<Integer> his = write(olek[1], "olek says", 25);
		for (int idx : hers) {
			// Olek likes all 25 of Mira's feeds and Mira likes his first 3, so 28 feeds are liked
			// in all; the BEST check below expects 28.
			like(olek[1], idx);
		}
		for (int idx : his.subList(0, 3)) {
			like(mira[1], idx);
		}
		logIn(olek[0], "olek", "secret1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStartedActivity(30000)).setup().get();
		RecyclerView list = main.findViewById(R.id.feedList);

		// FOLLOW (the start): his own feeds, newest first
		await(() -> feedsShown(list).size() == 20);
		// his.get(24) is the newest of his 25 feeds.
		assertEquals(his.get(24), feedsShown(list).get(0));
		// among them, the best-feed deadline card counts down to the round's end
		await(() -> deadlineShown(list));
		// First page of 20 plus the remaining 5.
		scrollToEnd(list, 25);

		FeedMenuTabActivityTest.pause();
		main.findViewById(R.id.btn_top_popular).performClick();
		await(() -> feedsShown(list).size() == 20);
		scrollToEnd(list, 40);
		// 50 feeds exist; a set of size 40 after two pages shows no feed was listed twice across
		// pages.
		assertEquals(40, new HashSet<>(feedsShown(list)).size());

		// RECOMMEND: others' feeds only, one page
		main.findViewById(R.id.btn_top_recommend).performClick();
		await(() -> feedsShown(list).size() == 20);
		// Every shown feed is one of Mira's, so none of Olek's own appear.
		assertTrue(hers.containsAll(feedsShown(list)));

		// BEST: the liked feeds
		main.findViewById(R.id.btn_top_best).performClick();
		await(() -> feedsShown(list).size() == 20);
		// 25 + 3 liked feeds: a first page of 20 and a second of 8.
		scrollToEnd(list, 28);
		assertTrue(feedsShown(list).containsAll(hers) && feedsShown(list).containsAll(his.subList(0, 3)));

		main.findViewById(R.id.btn_top_follow).performClick();
		// Waiting for his newest feed at the top shows the list was reloaded for FOLLOW, not left
		// as BEST.
		await(() -> feedsShown(list).size() == 20 && feedsShown(list).get(0).equals(his.get(24)));

		// My posts: his feeds, ten a page
		MyFeedListActivity mine = Robolectric.buildActivity(MyFeedListActivity.class, new Intent(main, MyFeedListActivity.class)).setup().get();
		RecyclerView myList = mine.findViewById(R.id.feedList);
		// Pages of 10 here: the first page is 10, and one scroll brings 20.
		await(() -> feedsShown(myList).size() == 10);
		scrollToEnd(myList, 20);
		// Newest first, reversed to oldest first: 20 feeds are indices 5 to 24 of his list.
		assertEquals(his.subList(5, 25), reversed(feedsShown(myList)));

		// a post deleted from its menu leaves the total one less
		TextView total = mine.findViewById(R.id.total_count);
		// The total shows all 25 even though only 20 are loaded.
		assertEquals(mine.getString(R.string.setting_menu_my_feed_count, 25), total.getText().toString());
		FeedMenuTabActivityTest.pause();
		// Menu button on the newest row, then the delete entry, then the confirm dialog's right
		// button.
		FeedMenuTabActivityTest.rowWith(myList, "olek says 24").findViewById(R.id.btn_option).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bottom_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		await(() -> mine.getString(R.string.setting_menu_my_feed_count, 24).equals(total.getText().toString()));
	}

	@Test
	public void aHomeCategoryOfATagListsTheFeedsOfThatTag() throws Exception {
		// Yuna writes 2 feeds, both tagged #daily by write; Sol follows no one, so any feed he
		// sees comes from the category.
		List<Integer> hers = write(signUp(server, "yuna", "secret1")[1], "yuna says", 2);
		String[] sol = signUp(server, "sol", "secret1");
		logIn(sol[0], "sol", "secret1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStartedActivity(30000)).setup().get();
		ViewGroup categories = main.findViewById(R.id.hashtag_list);
		// Waits for the tag area to contain a "daily" button before using it.
		await(() -> category(categories, "daily") != null);

		main.findViewById(R.id.top_btn_expand).performClick();
		FeedMenuTabActivityTest.pause();
		category(categories, "daily").performClick();

		// his own follow list has nothing; the category lists her tagged feeds, newest first
		RecyclerView list = main.findViewById(R.id.feedList);
		// The size check comes first so subList(0, 2) cannot throw on a shorter list.
		// reversed(hers) is her 2 feeds newest first.
		await(() -> feedsShown(list).size() >= 2 && feedsShown(list).subList(0, 2).equals(reversed(hers)));
	}

	/** The button of the home's tag area named tag, or null. */
	private static View category(ViewGroup categories, String tag) {
		for (int i = 0; i < categories.getChildCount(); i++) {
			if (tag.equals(((TextView) categories.getChildAt(i).findViewById(R.id.tv_hashtag)).getText().toString())) {
				return categories.getChildAt(i);
			}
		}
		return null;
	}

	private static List<Integer> reversed(List<Integer> list) {
		// Reverses a copy, so the caller's list (e.g. hers) is left in its order.
		List<Integer> out = new ArrayList<>(list);
		java.util.Collections.reverse(out);
		return out;
	}
}
