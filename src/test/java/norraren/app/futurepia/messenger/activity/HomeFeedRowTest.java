package norraren.app.futurepia.messenger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.logIn;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivityTest.feedWithComment;
import static norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivityTest.loaded;
import static norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivityTest.rowWith;
import static norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivityTest.withText;
import static norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivityTest.pause;
import static norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivityTest.started;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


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
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import com.google.firebase.provider.FirebaseInitProvider;
import norraren.app.futurepia.messenger.Accounts;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.setting.MyPinListActivity;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.chattab.ParkFragmentTest;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomCapacity;
import norraren.app.futurepia.messenger.feed.info.ChatRoomPageInfo;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.view.CustomFeedLego;
import norraren.app.futurepia.messenger.view.FPEditTextForFeed;

/** Another user's feed in the home list, acted on from its row: counted, liked, reported, pinned, re-feeded and bet on. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HomeFeedRowTest {
	private static BackendServer server;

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

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static String body(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.tvBody)).getText().toString();
	}

	private static View rowOf(RecyclerView list, int feedIdx) {
		rowWith(list, "");
		for (int i = 0; i < list.getChildCount(); i++) {
			int position = list.getChildAdapterPosition(list.getChildAt(i));
			if (((FeedAdapter) list.getAdapter()).getItem(position).getFeedIdx() == feedIdx) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows feed " + feedIdx);
	}

	@Test
	public void aFeedIsReportedPinnedReFeededAndBetOnFromItsRow() throws Exception {
		int feedIdx = feedWithComment(signUp(server, "mira", "secret1")[1], "boats at dawn", null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "olek")).setup().get();
		loaded();
		pause();
		main.findViewById(R.id.btn_top_popular).performClick();
		RecyclerView feeds = main.findViewById(R.id.feedList);
		await(() -> rowWith(feeds, "boats at dawn") != null);

		// report: the menu, a category, a reason
		rowWith(feeds, "boats at dawn").findViewById(R.id.btn_option).performClick();
		dialog().findViewById(R.id.bottom_report).performClick();
		await(() -> withText(dialog().getWindow().getDecorView(), "Spam") != null);
		// the categories stand one under another, down to Cancel
		assertTrue(withText(dialog().getWindow().getDecorView(), main.getString(R.string.common_cancel)).getWidth() > 0);
		withText(dialog().getWindow().getDecorView(), "Spam").performClick();
		Dialog reason = dialog();
		((EditText) reason.findViewById(R.id.editInput)).setText("advertising");
		reason.findViewById(R.id.frameRight).performClick();
		await(() -> dialog() != reason && dialog().findViewById(R.id.tvBody) != null);
		assertEquals(main.getString(R.string.homepage_feed_report_success), body(dialog()));

		// pin: the menu, then confirm; My pins lists it
		pause();
		rowWith(feeds, "boats at dawn").findViewById(R.id.btn_option).performClick();
		dialog().findViewById(R.id.bottom_pin).performClick();
		dialog().findViewById(R.id.frameRight).performClick();
		await(() -> main.getString(R.string.homepage_feed_scrap_success).equals(ShadowToast.getTextOfLatestToast())
				|| dialog().findViewById(R.id.tvBody) != null && main.getString(R.string.homepage_feed_scrap_success).equals(body(dialog())));
		MyPinListActivity pins = Robolectric.buildActivity(MyPinListActivity.class, new Intent(main, MyPinListActivity.class)).setup().get();
		RecyclerView pinned = pins.findViewById(R.id.feedList);
		await(() -> pinned.getAdapter().getItemCount() == 1);
		assertEquals(feedIdx, ((FeedAdapter) pinned.getAdapter()).getItem(0).getFeedIdx());

		// re-feed: the row's button, a tag and a word, then confirm with her name
		pause();
		rowWith(feeds, "boats at dawn").findViewById(R.id.btn_refeed).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog sheet = dialog();
		((FPEditTextForFeed) sheet.findViewById(R.id.edit_hash_tag)).getEditText().setText("#sea");
		((EditText) sheet.findViewById(R.id.edit_explain)).setText("look at these");
		sheet.findViewById(R.id.btn_re_feed).performClick();
		assertEquals(main.getString(R.string.refeed_confirm_dialog_content_1, "mira"), body(dialog()));
		dialog().findViewById(R.id.frameRight).performClick();
		await(() -> main.getString(R.string.refeed_complete_to_refeed).equals(ShadowToast.getTextOfLatestToast()));
		FeedAdapter list = (FeedAdapter) feeds.getAdapter();
		await(() -> {
			for (int i = 0; i < list.getItemCount(); i++) {
				if (list.getItem(i) != null && list.getItem(i).getUpvotes() == feedIdx && "olek".equals(list.getItem(i).getNickname())) {
					return "look at these".equals(list.getItem(i).getDescription3());
				}
			}
			return false;
		});

		// bet: an amount typed into the row, then confirm with her name
		pause();
		View row = rowOf(feeds, feedIdx);
		((EditText) row.findViewById(R.id.edit_bet_coin)).setText("500");
		row.findViewById(R.id.btn_bet).performClick();
		assertEquals(String.format(main.getString(R.string.best_check_betting), "mira", 500), body(dialog()));
		Dialog confirm = dialog();
		confirm.findViewById(R.id.frameRight).performClick();
		await(() -> dialog() != confirm && dialog().findViewById(R.id.tvBody) != null);
		assertEquals(main.getString(R.string.bet_complete), body(dialog()));
	}

	@Test
	public void aPostUnpinnedFromMyPinsLeavesTheListAndTheTotal() throws Exception {
		String ruth = signUp(server, "ruth", "secret1")[1];
		int[] feeds = {feedWithComment(ruth, "reeds by the pond", null), feedWithComment(ruth, "frost on the reeds", null)};
		signUpAndLogIn(server, "sami");
		for (int feedIdx : feeds) {
			// as the row's pin sends it
			ChatRoomCapacity pin = new ChatRoomCapacity();
			pin.setName(new UserManager().getKey(RuntimeEnvironment.getApplication()));
			pin.setCount(feedIdx);
			JSONObject[] answer = new JSONObject[1];
			new FeedManager().insertFeedScrap(pin, response -> answer[0] = response);
			await(() -> answer[0] != null);
		}
		MyPinListActivity pins = Robolectric.buildActivity(MyPinListActivity.class).setup().get();
		RecyclerView pinned = pins.findViewById(R.id.feedList);
		TextView total = pins.findViewById(R.id.total_count);
		await(() -> rowWith(pinned, "frost on the reeds") != null && rowWith(pinned, "reeds by the pond") != null);
		loaded();
		assertEquals(pins.getString(R.string.setting_menu_my_feed_count, 2), total.getText().toString());

		rowWith(pinned, "frost on the reeds").findViewById(R.id.btn_option).performClick();
		dialog().findViewById(R.id.bottom_pin).performClick();
		dialog().findViewById(R.id.frameRight).performClick();
		await(() -> dialog().findViewById(R.id.tvBody) != null && pins.getString(R.string.homepage_feed_delete_scrap_success).equals(body(dialog())));
		assertEquals(null, rowWith(pinned, "frost on the reeds"));
		assertNotNull(rowWith(pinned, "reeds by the pond"));
		assertEquals(pins.getString(R.string.setting_menu_my_feed_count, 1), total.getText().toString());
	}

	@Test
	public void aRowCountsItsFeedsCommentsAndLikesAndTakesALike() throws Exception {
		int feedIdx = feedWithComment(signUp(server, "vera", "secret1")[1], "gulls on the pier", "loud gulls");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "ivan")).setup().get();
		loaded();
		pause();
		main.findViewById(R.id.btn_top_popular).performClick();
		RecyclerView feeds = main.findViewById(R.id.feedList);
		await(() -> rowWith(feeds, "gulls on the pier") != null);
		assertEquals("1", ((TextView) rowOf(feeds, feedIdx).findViewById(R.id.tv_comment_count)).getText().toString());
		assertEquals("0", ((TextView) rowOf(feeds, feedIdx).findViewById(R.id.tv_up_count)).getText().toString());

		pause();
		rowOf(feeds, feedIdx).findViewById(R.id.btn_up).performClick();
		Dialog confirm = dialog();
		confirm.findViewById(R.id.frameRight).performClick();
		await(() -> dialog() != confirm && dialog().findViewById(R.id.tvBody) != null);
		assertEquals(main.getString(R.string.homepage_feed_up_success), body(dialog()));
		assertEquals("1", ((TextView) rowOf(feeds, feedIdx).findViewById(R.id.tv_up_count)).getText().toString());
		// the stand-in holds his like on her feed
		ChatRoomPageInfo byIdx = new ChatRoomPageInfo();
		byIdx.setPage(feedIdx);
		byIdx.setToken(new UserManager().getKey(main));
		JSONObject[] answer = new JSONObject[1];
		new FeedManager().getFeedByIdx(byIdx, response -> answer[0] = response);
		await(() -> answer[0] != null);
		assertEquals("ivan", answer[0].getJSONObject("feed").getJSONArray("feed_up_list").getJSONObject(0).getString("user_nickname"));
	}

	@Test
	public void aRowsWriterOpensHisProfileAtTheFeed() throws Exception {
		String[] nina = signUp(server, "nina", "secret1");
		int feedIdx = feedWithComment(nina[1], "kites on the hill", null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "otto")).setup().get();
		loaded();
		pause();
		main.findViewById(R.id.btn_top_popular).performClick();
		RecyclerView feeds = main.findViewById(R.id.feedList);
		await(() -> rowWith(feeds, "kites on the hill") != null);
		pause();
		rowOf(feeds, feedIdx).findViewById(R.id.tv_nickname).performClick();
		Intent profile = started(ProfileAndFootPrintActivity.class);
		assertEquals(Accounts.userIdx(nina[1]), profile.getStringExtra("people_Info"));
		assertEquals(String.valueOf(feedIdx), profile.getStringExtra("move_feed_num"));
	}

	@Test
	public void theHomeListsLegoCardPlaysItsGame() throws Exception {
		String[] pella = signUp(server, "pella", "secret1");
		for (int i = 0; i < 20; i++) feedWithComment(pella[1], "day " + i, null);
		logIn(pella[0], "pella", "secret1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStartedActivity(30000)).setup().get();
		RecyclerView feeds = main.findViewById(R.id.feedList);
		View[] card = new View[1];
		await(() -> (card[0] = legoCard(feeds)) != null && card[0].getVisibility() == View.VISIBLE);
		pause();
		card[0].findViewById(R.id.tv_challenge1).performClick();
		dialog().findViewById(R.id.frameRight).performClick();
		ParkFragmentTest.assertGameOpened();
	}

	/** The list's card of lego games, once laid out, or null. */
	private static View legoCard(RecyclerView list) {
		rowWith(list, "");
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof CustomFeedLego) return list.getChildAt(i);
		}
		return null;
	}
}
