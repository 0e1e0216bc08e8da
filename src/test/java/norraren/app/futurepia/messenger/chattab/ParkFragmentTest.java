/*
 * Tests MainActivity's Park tab (index 2) and its best, fork and lego sub-tabs against a
 * BackendServer shared by the class. Tests seed data as one user through send, which posts a
 * CmdParam via CmdRequest and requires status success; then openParkTab logs in another new user
 * and selects the tab. list waits for the visible child fragment holding a RecyclerView id, and
 * laidOut measures a list to 1080 by 5000 so its rows exist before they are read or clicked. The
 * fork filter test moves the server's clock forward, and the date check in the lego rank test
 * allows for that shift.
 */
package norraren.app.futurepia.messenger.chattab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static org.robolectric.Shadows.shadowOf;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static norraren.app.futurepia.messenger.activity.HomeFeedRowTest.body;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import com.google.firebase.provider.FirebaseInitProvider;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivityTest;
import norraren.app.futurepia.messenger.activity.fork.ForkDetailActivity;
import norraren.app.futurepia.messenger.activity.game.GameDetailActivity;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.fork.ForkAdapter;
import norraren.app.futurepia.messenger.fork.api.ForkApi;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;

/** The main screen's tab 2 (Park) against the backend stand-in: its best, fork and lego sub-tabs. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ParkFragmentTest {
	/**
	 * Shared by every test and helper; the static helpers such as openParkTab read it directly.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once before all tests on the HTTPS port; trustForClients is called before any
		// request is sent.
		server = BackendServer.start(443);
		server.trustForClients();
	}

	/** The process start as Android does it: the manifest's content providers first (Firebase's among them). */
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

	/** Sends one request as the app's managers do and returns the server's answer. */
	static JSONObject send(ApiInfo api, String... params) throws Exception {
		// Params are flattened name, value pairs: ("key", "k1", "feed_idx", "5") adds two params.
		// An odd count makes params[i + 1] run past the array and throw.
		CmdParam request = new CmdParam(api);
		for (int i = 0; i < params.length; i += 2) {
			request.addParam(params[i], params[i + 1]);
		}
		// The server's reply is parsed as one JSON object.
		JSONObject answer = new JSONObject(new CmdRequest().toRequestString(request));
		// Any status other than success fails the test, with the whole answer as the message.
		assertEquals(answer.toString(), "success", answer.getString("status"));
		return answer;
	}

	/** A fork as WriteForkActivity registers it; returns its idx. */
	static int registerFork(String key, String subject) throws Exception {
		// PARK_API with the register call; the fixed content, amount 10000, hashtag array and
		// empty unique_id array are the same for every fork registered here.
		ApiInfo api = new ApiInfo(ApiInfo.ApiType.PARK_API);
		api.setParkApi(ForkApi.API_REGISTER_FORK);
		return (Integer) send(api, "key", key, "subject", subject, "content", "which side wins the match", "apply_amount", "10000",
				"hashtag", "[\"#match\"]", "unique_id", "[]").getInt("fork_idx");
	}

	@Test
	public void theParkTabListsTheBestFeedsTheForksAndTheGames() throws Exception {
		// Index 1 of signUp's result is used as the writing user's key.
		String key = signUp(server, "dora", "secret1")[1];
		ApiInfo write = new ApiInfo(ApiInfo.ApiType.FEED_API);
		write.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		String feedIdx = send(write, "key", key, "content", "a contest photo", "unique_id", "[]", "hashtag", "", "open_degree", "0", "is_mine", "N")
				.getString("feed_idx");
		ApiInfo vote = new ApiInfo(ApiInfo.ApiType.FEED_API);
		vote.setFeedApi(FeedApi.API_FEED_VOTE_FEED);
		send(vote, "key", key, "feed_idx", feedIdx);
		// Registered after the feed, so both the best list and the fork list have something to
		// show.
		int forkIdx = registerFork(key, "the final match of the season");

		// A second new user opens the tab, so the lists are read as someone other than their
		// writer sees them.
		ParkFragment park = openParkTab("emil");
		RecyclerView best = list(park, R.id.feedList);
		await(() -> best.getAdapter().getItemCount() > 0);
		// The voted feed must be the first row of the best list.
		assertEquals(Integer.parseInt(feedIdx), ((FeedAdapter) best.getAdapter()).getItem(0).getFeedIdx());

		// Switches to the fork sub-tab; list then waits for the child fragment that shows rv_fork.
		park.getView().findViewById(R.id.btn_fork).performClick();
		RecyclerView forks = list(park, R.id.rv_fork);
		await(() -> forks.getAdapter().getItemCount() > 0);
		// getKind of the fork row holds the idx registerFork returned.
		assertEquals(forkIdx, ((ForkAdapter) forks.getAdapter()).getForkAt(0).getKind());
		// the write button stands above the peek of the main screen's event sheet
		View fab = park.getView().findViewById(R.id.fab_write_fork);
		// Compares screen positions: the FAB's top plus its height must be at or above the sheet's
		// top, and a height above 0 shows it was laid out.
		int[] fabAt = new int[2], sheetAt = new int[2];
		fab.getLocationOnScreen(fabAt);
		park.getActivity().findViewById(R.id.event_bottom_sheet).getLocationOnScreen(sheetAt);
		assertTrue(fab.getHeight() > 0 && fabAt[1] + fab.getHeight() <= sheetAt[1]);
		// Rows exist only after layout, so the list is laid out before its first child is clicked.
		laidOut(forks).getChildAt(0).performClick();
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ForkDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(forkIdx, detail.getIntExtra("fork_idx", -1));

		// The lego sub-tab must list exactly one game and show its list.
		park.getView().findViewById(R.id.btn_lego).performClick();
		RecyclerView games = list(park, R.id.rv_lego);
		await(() -> games.getAdapter().getItemCount() == 1);
		assertEquals(View.VISIBLE, games.getVisibility());
	}

	@Test
	public void theForkListsSecondPageHoldsTheForksAfterTheFirst() throws Exception {
		String key = signUp(server, "gustav", "secret1")[1];
		// Twelve forks, stored in reverse, so forkIdx[0] is the last one registered; the list is
		// expected newest first. i = 0 lands at index 11, i = 11 at index 0.
		int[] forkIdx = new int[12];
		for (int i = 0; i < forkIdx.length; i++) {
			forkIdx[forkIdx.length - 1 - i] = registerFork(key, "match day " + i);
		}
		ParkFragment park = openParkTab("hanna");
		park.getView().findViewById(R.id.btn_fork).performClick();
		RecyclerView forks = list(park, R.id.rv_fork);
		// The first page holds 10 forks.
		await(() -> forks.getAdapter().getItemCount() == 10);
		// Scrolling far past the end reaches the last row, which loads the next page.
		laidOut(forks).scrollBy(0, 100000);
		await(() -> forks.getAdapter().getItemCount() > 10);
		// All 12 must appear in order: 10 from the first page, then 2 from the second.
		for (int i = 0; i < forkIdx.length; i++) {
			assertEquals(forkIdx[i], ((ForkAdapter) forks.getAdapter()).getForkAt(i).getKind());
		}
	}

	@Test
	public void theForkFilterListsTheRunningForksThenTheEndedOnesWithTheirResult() throws Exception {
		String key = signUp(server, "ivar", "secret1")[1];
		int ended = registerFork(key, "the cup final of last season");
		ApiInfo bet = new ApiInfo(ApiInfo.ApiType.PARK_API);
		bet.setParkApi(ForkApi.API_REGISTER_FORK_BET);
		// Another user bets yes on the first fork, so its result row later counts one yes.
		send(bet, "key", signUp(server, "jakob", "secret1")[1], "selection", "yes", "bet_amount", "300", "fork_idx", String.valueOf(ended));
		// 8 * 86400 seconds moves the server clock 8 days ahead, so the first fork ends before the
		// second is registered.
		server.api().passTime(8 * 86400); // a fork runs a week
		int running = registerFork(key, "the cup final of this season");

		ParkFragment park = openParkTab("jorun");
		park.getView().findViewById(R.id.btn_fork).performClick();
		RecyclerView forks = list(park, R.id.rv_fork);
		// Unfiltered, the list holds both forks.
		await(() -> forkIdxs(forks).containsAll(List.of(ended, running)));
		View filter = park.getView().findViewById(R.id.btn_select_fork_type);
		// Each click steps the filter: first only running forks, then only ended ones.
		filter.performClick();
		await(() -> forkIdxs(forks).contains(running) && !forkIdxs(forks).contains(ended));
		filter.performClick();
		await(() -> forkIdxs(forks).contains(ended) && !forkIdxs(forks).contains(running));
		View row = laidOut(forks).getChildAt(0);
		// An ended fork's subject is prefixed with [Result] and one or more spaces.
		assertTrue(((TextView) row.findViewById(R.id.tv_subject)).getText().toString().matches("\\[Result\\] +the cup final of last season"));
		// Yes counts jakob's single bet; nobody bet no.
		assertEquals("Yes 1", ((TextView) row.findViewById(R.id.tv_yes_cnt)).getText().toString());
		assertEquals("No 0", ((TextView) row.findViewById(R.id.tv_no_cnt)).getText().toString());
	}

	@Test
	public void aLegoGameOpensFromItsDetail() throws Exception {
		// legoRow returns the single game's row; its detail button starts GameDetailActivity.
		legoRow("fiona").findViewById(R.id.show_detail).performClick();
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());

		GameDetailActivity game = Robolectric.buildActivity(GameDetailActivity.class, detail).setup().get();
		// The detail screen must accept the intent the row sent and stay open.
		assertFalse(game.isFinishing());
		RecyclerView rows = game.findViewById(R.id.rv_lego);
		// Waits for data and laid-out rows, since the row's play button is clicked next.
		await(() -> rows.getAdapter().getItemCount() > 0 && laidOut(rows).getChildCount() > 0);
		rows.getChildAt(0).findViewById(R.id.play).performClick();
		// frameRight is the dialog's confirm button; confirming opens the game.
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		assertGameOpened();
	}

	@Test
	public void aLegoGameIsPlayedFromItsListRow() throws Exception {
		// The same play flow as from the detail screen, started from the list row itself.
		legoRow("gerd").findViewById(R.id.play).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		assertGameOpened();
	}

	@Test
	public void aLegoRankRowShowsWhenItsPlayerLastPlayed() throws Exception {
		// Plays first, so a rank row for this user exists when the detail opens.
		View game = legoRow("hedda");
		game.findViewById(R.id.play).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		assertGameOpened();
		game.findViewById(R.id.show_detail).performClick();
		GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, nextStartedActivity(5000)).setup().get();
		RecyclerView rows = detail.findViewById(R.id.rv_lego);
		// the detail row, the ranks' title, then a row a player
		await(() -> rows.getAdapter().getItemCount() > 2 && laidOut(rows).getChildCount() > 2);
		// Position 2 is the first player row, after the detail row and the ranks' title.
		String date = ((TextView) rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.date)).getText().toString();
		// played just now, by the stand-in's clock (a week ahead once the fork filter's test ran)
		long shown = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").parse(date).getTime();
		// The bound is 10 days in milliseconds (10 * 86400000), wide enough for the 8-day clock
		// shift the fork filter test can leave on the server.
		assertTrue(date, Math.abs(shown - System.currentTimeMillis()) < 10 * 86400000L);
	}

	/** The row of the lego sub-tab's one game, as a new user sees it. */
	private static View legoRow(String id) throws Exception {
		// Each call logs in a new user, so the row is the one a new user sees.
		ParkFragment park = openParkTab(id);
		park.getView().findViewById(R.id.btn_lego).performClick();
		RecyclerView games = laidOut(list(park, R.id.rv_lego));
		// Polls until exactly one row is laid out, since layout must be redone each time the data
		// changes.
		await(() -> laidOut(games).getChildCount() == 1);
		return games.getChildAt(0);
	}

	/** Waits for the browser the game's link opens. */
	public static void assertGameOpened() throws InterruptedException {
		// Intents other than ACTION_VIEW are skipped; the loop ends at the first view intent or at
		// null, when nothing else was started in time.
		Intent browser;
		do {
			browser = nextStartedActivity(30000);
		} while (browser != null && !Intent.ACTION_VIEW.equals(browser.getAction()));
		assertNotNull("no game opened", browser);
		// The view intent must open the game's address with an otp query parameter.
		assertTrue(browser.getDataString(), browser.getDataString().startsWith("https://messenger-api.example/game/1?otp="));
	}

	@Test
	public void aFeedInTheBestListIsVotedForOnceAndBetOn() throws Exception {
		String key = signUp(server, "lena", "secret1")[1];
		ApiInfo write = new ApiInfo(ApiInfo.ApiType.FEED_API);
		write.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		ApiInfo vote = new ApiInfo(ApiInfo.ApiType.FEED_API);
		vote.setFeedApi(FeedApi.API_FEED_VOTE_FEED);
		// Two entries by the same writer, each voted by that writer.
		int[] entries = new int[2];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = Integer.parseInt(send(write, "key", key, "content", "entry " + i, "unique_id", "[]", "hashtag", "", "open_degree", "0", "is_mine", "N")
					.getString("feed_idx"));
			send(vote, "key", key, "feed_idx", String.valueOf(entries[i])); // its writer's vote enters it in the contest
		}
		int feedIdx = entries[0];

		ParkFragment park = openParkTab("mats");
		RecyclerView best = list(park, R.id.feedList);
		await(() -> rowOf(best, feedIdx) != null);
		FeedMenuTabActivityTest.pause();
		// The first vote on the entry shows the first-vote toast, formatted with 0.
		rowOf(best, feedIdx).findViewById(R.id.btn_vote).performClick();
		await(() -> park.getString(R.string.first_vote_complete, 0).equals(ShadowToast.getTextOfLatestToast()));
		FeedMenuTabActivityTest.pause();
		// A second vote on the same entry is refused with the already-voted dialog instead of a
		// toast.
		rowOf(best, feedIdx).findViewById(R.id.btn_vote).performClick();
		assertEquals(park.getString(R.string.best_already_vote), body(ShadowDialog.getLatestDialog()));

		// Closes that dialog before the bets start.
		ShadowDialog.getLatestDialog().findViewById(R.id.frameConfirm).performClick();

		// the bets: an amount typed into each entry's row, then confirm with its writer's name
		int[] amounts = {650, 120};
		// Each entry's view holder is kept to rebind later as if the list reused it.
		RecyclerView.ViewHolder[] typedInto = new RecyclerView.ViewHolder[2];
		for (int i = 0; i < entries.length; i++) {
			FeedMenuTabActivityTest.pause();
			typedInto[i] = best.getChildViewHolder(rowOf(best, entries[i]));
			((EditText) typedInto[i].itemView.findViewById(R.id.edit_bet_coin)).setText(String.valueOf(amounts[i]));
			typedInto[i].itemView.findViewById(R.id.btn_bet).performClick();
			Dialog confirm = ShadowDialog.getLatestDialog();
			// The confirm text is formatted with the writer's name and the amount, for example
			// lena and 650.
			assertEquals(String.format(park.getString(R.string.best_check_betting), "lena", amounts[i]), body(confirm));
			confirm.findViewById(R.id.frameRight).performClick();
			// Waits for a dialog other than the confirm one, with a body, before checking that the
			// bet completed.
			await(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().findViewById(R.id.tvBody) != null);
			assertEquals(park.getString(R.string.bet_complete), body(ShadowDialog.getLatestDialog()));
		}
		// a row the list reuses for the other entry, as scrolling does, shows that entry's field, empty after its bet, and its Bet asks for an amount
		FeedAdapter adapter = (FeedAdapter) best.getAdapter();
		for (int i = 0; i < entries.length; i++) {
			// Swaps holders: the holder typed into for entry 1 is bound to entry 0 and the other
			// way round, and each field must then be empty.
			RecyclerView.ViewHolder reused = typedInto[1 - i];
			adapter.bindViewHolder(reused, best.getChildAdapterPosition(rowOf(best, entries[i])));
			assertEquals("", ((EditText) reused.itemView.findViewById(R.id.edit_bet_coin)).getText().toString());
		}
		FeedMenuTabActivityTest.pause();
		// The first holder is now bound to the second entry, whose field is empty; Bet shows the
		// best_low_betting_balance message.
		typedInto[0].itemView.findViewById(R.id.btn_bet).performClick();
		assertEquals(park.getString(R.string.best_low_betting_balance), body(ShadowDialog.getLatestDialog()));
	}

	/** The row of the list that shows this feed, or null. */
	private static View rowOf(RecyclerView list, int feedIdx) {
		// Lays the list out first so children exist before they are searched.
		laidOut(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Skips children with no adapter position, -1, such as rows being removed.
			int position = list.getChildAdapterPosition(list.getChildAt(i));
			if (position >= 0 && ((FeedAdapter) list.getAdapter()).getItem(position).getFeedIdx() == feedIdx) return list.getChildAt(i);
		}
		return null;
	}

	/** Logs a new user in and selects the main screen's tab 2, as the user taps it. */
	private static ParkFragment openParkTab(String id) throws Exception {
		// A new user per call, logged in through the shared server.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, id)).setup().get();
		((TabLayout) main.findViewById(R.id.tab_main_layout)).getTabAt(2).select();
		// The fragment is added after the tab is selected, so it is polled until present;
		// findFirst below then finds it.
		await(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ParkFragment));
		return (ParkFragment) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ParkFragment).findFirst().get();
	}

	/** The idx of each fork the list holds. */
	private static List<Integer> forkIdxs(RecyclerView forks) {
		ForkAdapter adapter = (ForkAdapter) forks.getAdapter();
		List<Integer> idxs = new ArrayList<>();
		// getKind holds each fork's idx, as in the tests above.
		for (int i = 0; i < adapter.getItemCount(); i++) idxs.add(adapter.getForkAt(i).getKind());
		return idxs;
	}

	/** The list laid out as on a phone screen, so its rows exist. */
	private static RecyclerView laidOut(RecyclerView list) {
		// EXACTLY specs fix the size at 1080 by 5000; the tall height lets several rows be created
		// at once.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 5000);
		return list;
	}

	/** The list with this id in the park sub-tab that shows. */
	private static RecyclerView list(ParkFragment park, int id) throws InterruptedException {
		// An array holds the match because a lambda cannot assign a local variable.
		Fragment[] shown = new Fragment[1];
		// Only a visible child fragment whose view contains the id counts, so the list comes from
		// the sub-tab now showing.
		await(() -> (shown[0] = park.getChildFragmentManager().getFragments().stream()
				.filter(f -> f.isVisible() && f.getView().findViewById(id) != null).findFirst().orElse(null)) != null);
		return shown[0].getView().findViewById(id);
	}
}
