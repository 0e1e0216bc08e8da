/*
 * Robolectric tests of the actions taken from another user's feed row in the home list, against a
 * BackendServer shared by the class. Each test writes a feed as one user, builds MainActivity for
 * a second user, and usually clicks the popular button to bring the feed into the list. It then
 * clicks views in the row and in whichever dialog ShadowDialog reports as latest. Results are
 * checked through dialog bodies, toasts, intents of started activities, lists of other activities,
 * and direct FeedManager queries. Helpers shared with FeedMenuTabActivityTest find rows by text,
 * wait for loading and read started intents.
 */
package norraren.app.futurepia.messenger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;


import java.util.ArrayDeque;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import com.google.firebase.provider.FirebaseInitProvider;
import norraren.app.futurepia.messenger.Accounts;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivity;
import norraren.app.futurepia.messenger.activity.feed.map.PlaceMapActivity;
import norraren.app.futurepia.messenger.activity.setting.MyPinListActivity;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.chattab.ParkFragment;
import norraren.app.futurepia.messenger.chattab.ParkFragmentTest;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.ReFeedDialog;
import norraren.app.futurepia.messenger.feed.info.ChatRoomCapacity;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.feed.info.ChatRoomPageInfo;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.view.BestFeedView;
import norraren.app.futurepia.messenger.view.CustomFeedLego;
import norraren.app.futurepia.messenger.view.FPEditTextForFeed;

/** Another user's feed in the home list, acted on from its row: counted, liked, reported, pinned, re-feeded and bet on. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HomeFeedRowTest {
	/**
	 * Started once in startServer and stopped in stopServer. Accounts persist across tests, so
	 * each test uses new user names.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// 443 is the standard HTTPS port; trustForClients runs before any test sends a request.
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@Before
	public void startProcess() {
		// Initialises Firebase before each test builds an activity.
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
	}

	@After
	public void settleRequests() throws Exception {
		// Lets requests left by the last screen finish before the next test starts.
		settle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Always the newest dialog shown. Tests keep an earlier reference (reason, confirm) and
	 * compare it to tell when a new dialog has appeared.
	 */
	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The words of a dialog's body, or null for a dialog with none. */
	public static String body(Dialog dialog) {
		// null means the dialog has no tvBody view. The awaits use this to tell a message dialog
		// from a menu or input dialog.
		TextView body = dialog.findViewById(R.id.tvBody);
		return body == null ? null : body.getText().toString();
	}

	private static View rowOf(RecyclerView list, int feedIdx) {
		// Called for its effect on the list before children are read; the row it returns is
		// ignored.
		rowWith(list, "");
		for (int i = 0; i < list.getChildCount(); i++) {
			// Maps each attached child to its adapter position and compares that item's feed idx.
			// Only rows currently laid out are searched.
			int position = list.getChildAdapterPosition(list.getChildAt(i));
			if (((FeedAdapter) list.getAdapter()).getItem(position).getFeedIdx() == feedIdx) {
				return list.getChildAt(i);
			}
		}
		// Fails with the idx instead of returning null, so a missing row shows which feed was
		// expected.
		throw new AssertionError("no row shows feed " + feedIdx);
	}

	@Test
	public void aFeedIsReportedPinnedAndReFeededFromItsRow() throws Exception {
		// Mira writes the feed with no comment; the returned value is its feed idx.
		int feedIdx = feedWithComment(signUp(server, "mira", "secret1")[1], "boats at dawn", null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "olek")).setup().get();
		loaded();
		pause();
		// Popular lists other users' feeds, so Mira's feed can appear for Olek.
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
		// Kept so the await below can wait for a different dialog, the result, to replace it.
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
		// The pin result is accepted either as a toast or as a dialog body with the same text.
		await(() -> main.getString(R.string.homepage_feed_scrap_success).equals(ShadowToast.getTextOfLatestToast())
				|| dialog().findViewById(R.id.tvBody) != null && main.getString(R.string.homepage_feed_scrap_success).equals(body(dialog())));
		// Built directly, without going through the settings screen. It must list exactly the one
		// pinned feed.
		MyPinListActivity pins = Robolectric.buildActivity(MyPinListActivity.class, new Intent(main, MyPinListActivity.class)).setup().get();
		RecyclerView pinned = pins.findViewById(R.id.feedList);
		await(() -> pinned.getAdapter().getItemCount() == 1);
		assertEquals(feedIdx, ((FeedAdapter) pinned.getAdapter()).getItem(0).getFeedIdx());

		// re-feed: the row's button, a tag and a word, then confirm with her name
		pause();
		rowWith(feeds, "boats at dawn").findViewById(R.id.btn_refeed).performClick();
		// Runs queued main-thread work so the re-feed sheet is showing before dialog() reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog sheet = dialog();
		((FPEditTextForFeed) sheet.findViewById(R.id.edit_hash_tag)).getEditText().setText("#sea");
		((EditText) sheet.findViewById(R.id.edit_explain)).setText("look at these");
		sheet.findViewById(R.id.btn_re_feed).performClick();
		// The confirm text is formatted with the writer's name, "mira".
		assertEquals(main.getString(R.string.refeed_confirm_dialog_content_1, "mira"), body(dialog()));
		dialog().findViewById(R.id.frameRight).performClick();
		await(() -> main.getString(R.string.refeed_complete_to_refeed).equals(ShadowToast.getTextOfLatestToast()));
		FeedAdapter list = (FeedAdapter) feeds.getAdapter();
		await(() -> {
			for (int i = 0; i < list.getItemCount(); i++) {
				// Looks for an item by Olek whose getUpvotes value equals the original feed idx.
				// The null check skips positions with no item.
				if (list.getItem(i) != null && list.getItem(i).getUpvotes() == feedIdx && "olek".equals(list.getItem(i).getNickname())) {
					// The first matching item decides: true only once its getDescription3 holds
					// the entered text.
					return "look at these".equals(list.getItem(i).getDescription3());
				}
			}
			return false;
		});

		// no bet: that is placed in the best contest's list
		assertEquals(View.GONE, rowOf(feeds, feedIdx).findViewById(R.id.edit_bet_coin).getVisibility());
		assertEquals(View.GONE, rowOf(feeds, feedIdx).findViewById(R.id.btn_bet).getVisibility());
	}

	@Test
	public void theReFeedSheetOpenWhenThePhoneTurnsClosesAndTheListStays() throws Exception {
		// Rhea writes the feed; Ilse, a second user, opens the home screen.
		feedWithComment(signUp(server, "rhea", "secret1")[1], "kites over the hill", null);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "ilse")).setup();
		loaded();
		pause();
		main.get().findViewById(R.id.btn_top_popular).performClick();
		await(() -> rowWith(main.get().findViewById(R.id.feedList), "kites over the hill") != null);
		rowWith(main.get().findViewById(R.id.feedList), "kites over the hill").findViewById(R.id.btn_refeed).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The sheet is open before the activity is recreated.
		assertNotNull(dialog().findViewById(R.id.btn_re_feed));

		main.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// Breadth-first walk of the fragment tree after recreate: pop takes from the front and
		// each fragment's children are added at the end. Every level, including nested fragments,
		// is checked for a ReFeedDialog.
		ArrayDeque<Fragment> fragments = new ArrayDeque<>(main.get().getSupportFragmentManager().getFragments());
		while (!fragments.isEmpty()) {
			Fragment fragment = fragments.pop();
			assertFalse(fragment instanceof ReFeedDialog);
			fragments.addAll(fragment.getChildFragmentManager().getFragments());
		}
		// The recreated activity still has its feed list.
		assertNotNull(main.get().findViewById(R.id.feedList));
	}

	@Test
	public void aPostUnpinnedFromMyPinsLeavesTheListAndTheTotal() throws Exception {
		// Ruth writes two feeds; Sami is the logged-in user who pins them.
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
		// Built with no intent, unlike the pin list in the first test.
		MyPinListActivity pins = Robolectric.buildActivity(MyPinListActivity.class).setup().get();
		RecyclerView pinned = pins.findViewById(R.id.feedList);
		TextView total = pins.findViewById(R.id.total_count);
		await(() -> rowWith(pinned, "frost on the reeds") != null && rowWith(pinned, "reeds by the pond") != null);
		// the list asks for the page after its last row too; its answer lands before the unpin's
		settle();
		// Total count formatted with 2, one for each pinned feed.
		assertEquals(pins.getString(R.string.setting_menu_my_feed_count, 2), total.getText().toString());

		rowWith(pinned, "frost on the reeds").findViewById(R.id.btn_option).performClick();
		// On this list the menu's pin entry removes the pin; the confirm dialog's right button
		// sends it.
		dialog().findViewById(R.id.bottom_pin).performClick();
		dialog().findViewById(R.id.frameRight).performClick();
		await(() -> dialog().findViewById(R.id.tvBody) != null && pins.getString(R.string.homepage_feed_delete_scrap_success).equals(body(dialog())));
		// The unpinned row is gone, the other stays, and the total drops from 2 to 1.
		assertEquals(null, rowWith(pinned, "frost on the reeds"));
		assertNotNull(rowWith(pinned, "reeds by the pond"));
		assertEquals(pins.getString(R.string.setting_menu_my_feed_count, 1), total.getText().toString());
	}

	@Test
	public void aRowCountsItsFeedsCommentsAndLikesAndTakesALike() throws Exception {
		// The comment "loud gulls" is written with the feed, so the row's comment count starts at
		// "1" and its likes at "0".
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
		// Kept so the await can tell the result dialog from the confirm.
		Dialog confirm = dialog();
		confirm.findViewById(R.id.frameRight).performClick();
		await(() -> dialog() != confirm && dialog().findViewById(R.id.tvBody) != null);
		assertEquals(main.getString(R.string.homepage_feed_up_success), body(dialog()));
		// The like count moves from "0" to "1" in the same row without a reload.
		assertEquals("1", ((TextView) rowOf(feeds, feedIdx).findViewById(R.id.tv_up_count)).getText().toString());
		// the stand-in holds his like on her feed
		ChatRoomPageInfo byIdx = new ChatRoomPageInfo();
		// The query's fields: page carries the feed idx, token the logged-in key.
		byIdx.setPage(feedIdx);
		byIdx.setToken(new UserManager().getKey(main));
		JSONObject[] answer = new JSONObject[1];
		new FeedManager().getFeedByIdx(byIdx, response -> answer[0] = response);
		await(() -> answer[0] != null);
		// The first entry of feed_up_list is Ivan's like.
		assertEquals("ivan", answer[0].getJSONObject("feed").getJSONArray("feed_up_list").getJSONObject(0).getString("user_nickname"));
	}

	@Test
	public void aRowsWriterOpensHisProfileAtTheFeed() throws Exception {
		// Nina writes; Otto, logged in, taps her nickname.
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
		// The profile intent carries the writer's user idx from her key under people_Info. It also
		// carries the feed idx, as a String, under move_feed_num.
		assertEquals(Accounts.userIdx(nina[1]), profile.getStringExtra("people_Info"));
		assertEquals(String.valueOf(feedIdx), profile.getStringExtra("move_feed_num"));
	}

	@Test
	public void theHomeListsLegoCardPlaysItsGame() throws Exception {
		String[] pella = signUp(server, "pella", "secret1");
		// Twenty feeds by Pella herself, who then logs in; the test waits for the lego card to
		// become visible.
		for (int i = 0; i < 20; i++) feedWithComment(pella[1], "day " + i, null);
		logIn(pella[0], "pella", "secret1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStartedActivity(30000)).setup().get();
		RecyclerView feeds = main.findViewById(R.id.feedList);
		View[] card = new View[1];
		// card[0] is assigned inside the lambda so the found view can be used after await returns.
		await(() -> (card[0] = cardOf(feeds, CustomFeedLego.class)) != null && card[0].getVisibility() == View.VISIBLE);
		pause();
		card[0].findViewById(R.id.tv_challenge1).performClick();
		// Confirm dialog after the challenge button, then the game is expected to open.
		dialog().findViewById(R.id.frameRight).performClick();
		ParkFragmentTest.assertGameOpened();
	}

	@Test
	public void aRowsLikeAndReplyCountsOpenItsLikersAndReplies() throws Exception {
		int feedIdx = feedWithComment(signUp(server, "lena", "secret1")[1], "swans in the bay", "white swans");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "karl")).setup().get();
		loaded();
		pause();
		main.findViewById(R.id.btn_top_popular).performClick();
		RecyclerView feeds = main.findViewById(R.id.feedList);
		await(() -> rowWith(feeds, "swans in the bay") != null);
		pause();
		// Tapping the like count opens FeedMenuTabActivity on the LIKE tab for this feed. The tab
		// type is read as a Serializable extra.
		rowOf(feeds, feedIdx).findViewById(R.id.tv_up_count).performClick();
		Intent likers = started(FeedMenuTabActivity.class);
		// getIntExtra defaults to 0, so a missing FEED_IDX fails the comparison.
		assertEquals(feedIdx, likers.getIntExtra("FEED_IDX", 0));
		assertEquals(FeedTypes.ActivityType.LIKE, likers.getSerializableExtra("feed_tab_type"));
		pause();
		rowOf(feeds, feedIdx).findViewById(R.id.tv_comment_count).performClick();
		assertEquals(FeedTypes.ActivityType.COMMENT, started(FeedMenuTabActivity.class).getSerializableExtra("feed_tab_type"));
	}

	@Test
	public void aMiningPostsRowOpensItsHelpPlaceAndRefusal() throws Exception {
		String[] tove = signUp(server, "tove", "secret1");
		// a mining post as FeedWriteService sends it
		ApiInfo api = new ApiInfo(ApiInfo.ApiType.FEED_API);
		api.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam write = new CmdParam(api);
		for (String[] param : new String[][] {{"key", tove[1]}, {"content", "coffee by the sea"}, {"unique_id", "[]"}, {"hashtag", ""}, {"open_degree", "0"},
				{"address", "1 Quay Road"}, {"lat", "37.5"}, {"lng", "127.0"}, {"is_mine", "Y"}, {"mine_category_idx", "1"}, {"place", "Harbour Cafe"}}) {
			write.addParam(param[0], param[1]);
		}
		write.handleBackgroundResponse(RuntimeEnvironment.getApplication(), new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS);
		int feedIdx = Integer.parseInt((String) write.getResult().get("feed_idx"));
		// The server refuses the mining post with this reason; the status view later shows it.
		server.api().judgeMining(feedIdx, "refuse", "no place on the photo");
		logIn(tove[0], "tove", "secret1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStartedActivity(30000)).setup().get();
		RecyclerView feeds = main.findViewById(R.id.feedList);
		// Tove logs in as the writer herself, so her own row shows the place name.
		await(() -> rowWith(feeds, "Harbour Cafe") != null);
		loaded();

		pause();
		rowOf(feeds, feedIdx).findViewById(R.id.btn_mining_help).performClick();
		// The string holds HTML, so both sides are compared as plain text after Html.fromHtml.
		assertEquals(Html.fromHtml(main.getString(R.string.mining_info_dialog_enable_condition)).toString(),
				((TextView) dialog().findViewById(R.id.tv_enable_condition)).getText().toString());
		dialog().findViewById(R.id.btn_close).performClick();

		pause();
		rowOf(feeds, feedIdx).findViewById(R.id.tv_place).performClick();
		// The place tap starts PlaceMapActivity with the row's MessageDetail as the feed_info
		// parcelable.
		assertEquals(feedIdx, ((MessageDetail) started(PlaceMapActivity.class).getParcelableExtra("feed_info")).getFeedIdx());

		pause();
		TextView state = rowOf(feeds, feedIdx).findViewById(R.id.tv_mining_status);
		assertEquals(main.getString(R.string.homepage_feed_refusal_of_approval), state.getText().toString());
		// The refusal status opens a dialog whose tv_contents shows the reason given to
		// judgeMining.
		state.performClick();
		assertEquals("no place on the photo", ((TextView) dialog().findViewById(R.id.tv_contents)).getText().toString());
	}

	@Test
	public void theBestListsCardOpensTheBestTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "bruno")).setup().get();
		loaded();
		pause();
		main.findViewById(R.id.btn_top_best).performClick();
		RecyclerView feeds = main.findViewById(R.id.feedList);
		View[] card = new View[1];
		await(() -> (card[0] = cardOf(feeds, BestFeedView.class)) != null);
		pause();
		// The card's click switches to the ParkFragment tab; the await waits until that fragment
		// is visible.
		card[0].performClick();
		await(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ParkFragment && f.isVisible()));
		// The main tab layout's third tab, position 2, is selected.
		assertEquals(2, ((TabLayout) main.findViewById(R.id.tab_main_layout)).getSelectedTabPosition());
	}

	/** The list's card of this kind, once laid out, or null. */
	private static View cardOf(RecyclerView list, Class<? extends View> kind) {
		// Called for its effect on the list before children are read. isInstance also matches
		// subclasses of kind, and the first match is returned.
		rowWith(list, "");
		for (int i = 0; i < list.getChildCount(); i++) {
			if (kind.isInstance(list.getChildAt(i))) return list.getChildAt(i);
		}
		return null;
	}
}
