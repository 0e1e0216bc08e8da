/*
 * Checks the betting screens against a local backend: MyBettingActivity's win rates, fork list,
 * best-bet preview and game list, and the screens these open. Test data is created directly with
 * the park, feed and game helpers. Each helper sends one CmdParam request of its API type and
 * fails unless the reply's status is success. Server time is then moved forward so that deadlines
 * pass and results exist. Each test builds its screen with Robolectric, polls with await until the
 * lists fill, and lays out a RecyclerView through laidOut before reading its child rows.
 */
package norraren.app.futurepia.messenger.activity.betting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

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

import backend.BackendServer;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivityTest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.fork.ForkAdapter;
import norraren.app.futurepia.messenger.fork.api.ForkApi;
import norraren.app.futurepia.messenger.fork2.ForkListFragment;
import norraren.app.futurepia.messenger.fragments.betting.MyBestBettingFragment;
import norraren.app.futurepia.messenger.game.api2.GameApi;
import norraren.app.futurepia.messenger.model3.Snapshot;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;

/** My bets, as the Park tab's betting button opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MyBettingActivityTest {
	/**
	 * Started once before the first test of the class and stopped once after the last.
	 */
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

	/**
	 * The three helpers differ only in which API group and method they set on ApiInfo; all of them
	 * hand their parameters to send.
	 */
	private static JSONObject park(ForkApi method, Object... params) throws Exception {
		ApiInfo api = new ApiInfo(ApiInfo.ApiType.PARK_API);
		api.setParkApi(method);
		return send(api, params);
	}

	private static JSONObject feed(FeedApi method, Object... params) throws Exception {
		ApiInfo api = new ApiInfo(ApiInfo.ApiType.FEED_API);
		api.setFeedApi(method);
		return send(api, params);
	}

	private static JSONObject game(GameApi method, Object... params) throws Exception {
		ApiInfo api = new ApiInfo(ApiInfo.ApiType.GAME_API);
		api.setGameApi(method);
		return send(api, params);
	}

	private static JSONObject send(ApiInfo api, Object... params) throws Exception {
		CmdParam request = new CmdParam(api);
		// params alternate name and value, so their count must be even, since each pair reads
		// params[i + 1]. Each value is sent as its String.valueOf text, so an int like 300 is sent
		// as "300".
		for (int i = 0; i < params.length; i += 2) {
			request.addParam((String) params[i], String.valueOf(params[i + 1]));
		}
		JSONObject answer = new JSONObject(new CmdRequest().toRequestString(request));
		// The assertion message is the whole reply, so a non-success status shows exactly what the
		// server answered.
		assertEquals(answer.toString(), "success", answer.getString("status"));
		return answer;
	}

	@Test
	public void myBetsShowTheWinRatesAndTheForkBetOnOnceItEnds() throws Exception {
		// Sign-up only: the second element of the result is used as the fork writer's key, while
		// the logged-in user below is a separate account.
		String writer = signUp(server, "ida", "secret1")[1];
		int forkIdx = park(ForkApi.API_REGISTER_FORK, "key", writer, "subject", "rain on the marathon day", "content", "the marathon is in May",
				"apply_amount", 10000, "hashtag", "[\"#run\"]", "unique_id", "[]").getInt("fork_idx");
		// This account becomes the app's logged-in user. Its stored key places the bet, and its
		// bets are what the screen lists.
		signUpAndLogIn(server, "jonas");
		// the bet as BettingDialog sends it
		park(ForkApi.API_REGISTER_FORK_BET, "key", new UserManager().getKey(RuntimeEnvironment.getApplication()), "selection", "yes", "bet_amount", 300, "fork_idx", forkIdx);
		server.api().passTime(7 * 86400); // past the fork's deadline: the only side bet on wins

		MyBettingActivity bets = Robolectric.buildActivity(MyBettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyBettingActivity.class)).setup().get();
		TextView bestWin = bets.findViewById(R.id.best_win);
		TextView forkWin = bets.findViewById(R.id.fork_win);
		// Both rates fill in after requests, so they are polled until non-empty before their exact
		// text is checked.
		await(() -> bestWin.getText().length() > 0 && forkWin.getText().length() > 0);
		// No feed bets were placed, and the best-bet rate reads 0%. The single fork bet won, which
		// gives 100%.
		assertEquals("Win rate 0%", bestWin.getText().toString());
		assertEquals("Win rate 100%", forkWin.getText().toString());
		ForkListFragment forks = (ForkListFragment) bets.getSupportFragmentManager().findFragmentById(R.id.fork_container);
		assertEquals(1, forks.getForkCount());
		// the box's "No data." goes with its not-found view, hidden while the list has rows
		TextView noData = forks.getView().findViewById(R.id.notFoundSearchText);
		assertEquals("No data.", noData.getText().toString());
		assertTrue(forks.getView().findViewById(R.id.rv_fork).isShown());
		assertFalse(noData.isShown());
		assertFalse(bets.isFinishing());
	}

	@Test
	public void theBestBetsOpenFromMyBetsWithTheWinRateAndEachResult() throws Exception {
		String writer = signUp(server, "lena", "secret1")[1];
		// Two feeds by the signed-up writer. Their indices become the targets of the logged-in
		// user's bets.
		int river = FeedMenuTabActivityTest.feedWithComment(writer, "river at noon", null);
		int hill = FeedMenuTabActivityTest.feedWithComment(writer, "hill at dusk", null);
		signUpAndLogIn(server, "mats");
		Context app = RuntimeEnvironment.getApplication();
		// The logged-in account's stored key, reused for both bets and the vote.
		String key = new UserManager().getKey(app);
		// the bets as the feed row's bet control sends them, and a vote that makes the river the round's best feed
		feed(FeedApi.API_FEED_BET, "key", key, "feed_idx", river, "amount", 300, "password", new UserManager().getPwCrypto(app));
		feed(FeedApi.API_FEED_BET, "key", key, "feed_idx", hill, "amount", 200, "password", new UserManager().getPwCrypto(app));
		feed(FeedApi.API_FEED_VOTE_FEED, "key", key, "feed_idx", river);
		server.api().passTime(86400); // past the round's end

		MyBettingActivity bets = Robolectric.buildActivity(MyBettingActivity.class, new Intent(app, MyBettingActivity.class)).setup().get();
		TextView bestWin = bets.findViewById(R.id.best_win);
		MyBestBettingFragment preview = (MyBestBettingFragment) bets.getSupportFragmentManager().findFragmentById(R.id.best_container);
		// 50% follows from one won bet out of two. A preview count of 2 shows that both bets have
		// reached the best-bet preview.
		await(() -> bestWin.getText().toString().equals("Win rate 50%") && preview.getBetCount() == 2);
		bets.findViewById(R.id.go_best).performClick();
		// Only the target class of the started intent is checked here; the same intent then builds
		// BestBettingActivity.
		Intent open = nextStartedActivity(30000);
		assertEquals(BestBettingActivity.class.getName(), open.getComponent().getClassName());

		BestBettingActivity best = Robolectric.buildActivity(BestBettingActivity.class, open).setup().get();
		TextView percent = best.findViewById(R.id.txt_win_percent);
		RecyclerView results = best.findViewById(R.id.my_best_bet_container).findViewById(R.id.rv_my_best_betting);
		// This screen shows the rate as a bare number, unlike the "Win rate" text on
		// MyBettingActivity.
		await(() -> "50".equals(percent.getText().toString()) && laidOut(results).getChildCount() == 2);
		// the newest bet first: the hill lost; the river won the round, and its only bettor the whole pot
		assertEquals("Lost", ((TextView) results.getChildAt(0).findViewById(R.id.txt_betting_result)).getText().toString());
		// The second row is the river bet. It staked 300, and the pot of 300 + 200 = 500 went to
		// its only bettor at rank 1.
		assertEquals("Bet: 300 SNAC", ((TextView) results.getChildAt(1).findViewById(R.id.txt_betting_amount)).getText().toString());
		assertEquals("Won: rank 1, 500 SNAC", ((TextView) results.getChildAt(1).findViewById(R.id.txt_betting_result)).getText().toString());
	}

	@Test
	public void myBetsListTheLegoGamePlayedWhoseHistoryOpensAtItsTurn() throws Exception {
		signUpAndLogIn(server, "kurt");
		Context app = RuntimeEnvironment.getApplication();
		String key = new UserManager().getKey(app);
		// the game played as its play button asks for its key and link
		String otp = game(GameApi.API_APP_GAME_KEY, "key", key, "password", new UserManager().getPwCrypto(app), "game_code", 1)
				.getJSONObject("data").getString("otpCode");
		// The one-time code returned by the key request is passed back to get the game link. After
		// these two calls the game list is expected to hold one game.
		game(GameApi.API_GET_GAME_LINK, "key", key, "game_code", 1, "otpCode", otp);

		MyBettingActivity bets = Robolectric.buildActivity(MyBettingActivity.class, new Intent(app, MyBettingActivity.class)).setup().get();
		RecyclerView games = bets.findViewById(R.id.lego_container).findViewById(R.id.rv_lego);
		// Both the adapter count and the laid-out child count must reach 1, so the row view exists
		// before its fields are read.
		await(() -> games.getAdapter().getItemCount() == 1 && laidOut(games).getChildCount() == 1);
		View row = games.getChildAt(0);
		assertEquals("Puzzle", ((TextView) row.findViewById(R.id.game_name)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.turn)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.rank)).getText().toString());

		// The history button is expected to start MyLegoListActivity with the row's turn as the
		// int extra "turn". The default of 0 in getIntExtra would show up if that extra were
		// absent.
		row.findViewById(R.id.show_all_history).performClick();
		Intent history = nextStartedActivity(30000);
		assertEquals(MyLegoListActivity.class.getName(), history.getComponent().getClassName());
		assertEquals(1, history.getIntExtra("turn", 0));
		MyLegoListActivity lego = Robolectric.buildActivity(MyLegoListActivity.class, history).setup().get();
		Spinner turns = lego.findViewById(R.id.type_selector);
		RecyclerView ranks = lego.findViewById(R.id.my_lego_container).findViewById(R.id.rv_lego);
		// The turn spinner fills asynchronously. The ranking list holds a heading row followed by
		// one user row, hence two children.
		await(() -> turns.getSelectedItem() != null && laidOut(ranks).getChildCount() == 2);
		// The selected Snapshot's code equals the turn the intent carried.
		assertEquals(1, ((Snapshot) turns.getSelectedItem()).getCode());
		assertEquals("Round 1 Ranking", ((TextView) ranks.getChildAt(0).findViewById(R.id.rank_turn)).getText().toString());
		assertEquals("kurt", ((TextView) ranks.getChildAt(1).findViewById(R.id.user_id)).getText().toString());
		assertEquals("1", ((TextView) ranks.getChildAt(1).findViewById(R.id.rank)).getText().toString());
	}

	/**
	 * Every fork made here has the same content, amount and hashtag; only the writer and subject
	 * differ. It returns the fork_idx from the reply.
	 */
	private static int fork(String key, String subject) throws Exception {
		return park(ForkApi.API_REGISTER_FORK, "key", key, "subject", subject, "content", "who wins", "apply_amount", 10000,
				"hashtag", "[\"#cup\"]", "unique_id", "[]").getInt("fork_idx");
	}

	/**
	 * Every bet made here stakes 100 on the given side.
	 */
	private static void bet(String key, int forkIdx, String selection) throws Exception {
		park(ForkApi.API_REGISTER_FORK_BET, "key", key, "selection", selection, "bet_amount", 100, "fork_idx", forkIdx);
	}

	/** The idx of each fork the list of this screen holds. */
	private static List<Integer> forks(Activity screen) {
		// Casts the screen's rv_fork adapter to ForkAdapter. The value getKind returns for each
		// fork is what the tests compare with the fork_idx values they registered.
		ForkAdapter adapter = (ForkAdapter) ((RecyclerView) screen.findViewById(R.id.rv_fork)).getAdapter();
		List<Integer> idxs = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) idxs.add(adapter.getForkAt(i).getKind());
		return idxs;
	}

	@Test
	public void myForksOpenFromTheForkBetsPageByPageAndByTheirApproval() throws Exception {
		signUpAndLogIn(server, "nils");
		Context app = RuntimeEnvironment.getApplication();
		List<Integer> mine = new ArrayList<>();
		// Inserting each fork at index 0 leaves mine newest first, from "derby 11" down to "derby
		// 0", which is the order the full list is expected to show.
		for (int i = 0; i < 12; i++) mine.add(0, fork(new UserManager().getKey(app), "derby " + i));
		// A fork by another user that this user bets on. It is expected never to appear among
		// mine.
		bet(new UserManager().getKey(app), fork(signUp(server, "odin", "secret1")[1], "someone else's derby"), "yes");

		ForkBettingActivity bets = Robolectric.buildActivity(ForkBettingActivity.class, new Intent(app, ForkBettingActivity.class)).setup().get();
		ForkListFragment preview = (ForkListFragment) bets.getSupportFragmentManager().findFragmentById(R.id.my_fork_container);
		// The preview on ForkBettingActivity stops at five of the twelve forks.
		await(() -> preview.getForkCount() == 5);
		bets.findViewById(R.id.go_my_fork).performClick();
		MyForkListActivity list = Robolectric.buildActivity(MyForkListActivity.class, nextStartedActivity(30000)).setup().get();
		// The first page holds ten forks. Scrolling far past the end loads the remaining two,
		// after which the list should equal all twelve in mine.
		await(() -> forks(list).size() == 10);
		RecyclerView rows = list.findViewById(R.id.rv_fork);
		laidOut(rows).scrollBy(0, 100000);
		await(() -> forks(list).equals(mine));

		// the approval filter: none of his was refused, all stand approved
		Spinner approval = list.findViewById(R.id.type_selector);
		// Approval entry 2 leaves the list empty, and entry 1 shows the first page of ten, which
		// is mine.subList(0, 10).
		approval.setSelection(2);
		await(() -> forks(list).isEmpty());
		approval.setSelection(1);
		await(() -> forks(list).equals(mine.subList(0, 10)));
	}

	@Test
	public void theForksBetOnAreFilteredByTheirResult() throws Exception {
		String writer = signUp(server, "pia", "secret1")[1];
		// Two forks by the same writer; the logged-in user bets yes on both of them.
		int won = fork(writer, "sun at the regatta"), lost = fork(writer, "snow at the regatta");
		signUpAndLogIn(server, "quin");
		String key = new UserManager().getKey(RuntimeEnvironment.getApplication());
		bet(key, won, "yes");
		bet(key, lost, "yes");
		// Two more accounts bet no on the second fork. After the time jump the test expects that
		// fork among the lost ones and the first among the won ones.
		bet(signUp(server, "rolf", "secret1")[1], lost, "no");
		bet(signUp(server, "saga", "secret1")[1], lost, "no");
		server.api().passTime(8 * 86400); // a fork runs a week
		// Registered after the time jump, so this fork is still running when the list loads.
		int running = fork(writer, "wind at the regatta");
		bet(key, running, "no");

		MyParticipantForkListActivity list = Robolectric.buildActivity(MyParticipantForkListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyParticipantForkListActivity.class)).setup().get();
		await(() -> forks(list).size() == 3);
		// One won and one lost among the finished forks gives 50. The running fork does not count,
		// since including it would give 1 in 3.
		assertEquals("50", ((TextView) list.findViewById(R.id.txt_win_percent)).getText().toString());
		Spinner result = list.findViewById(R.id.type_selector);
		// Result entry 1 leaves only the won fork, entry 3 only the lost fork, and entry 2 only
		// the running fork.
		result.setSelection(1);
		await(() -> forks(list).equals(List.of(won)));
		result.setSelection(3);
		await(() -> forks(list).equals(List.of(lost)));
		result.setSelection(2);
		await(() -> forks(list).equals(List.of(running)));
	}

	/** The list laid out as on a phone screen, so its rows exist. */
	private static RecyclerView laidOut(RecyclerView list) {
		// Exact specs of 1080 by 1920 make the RecyclerView create and attach child views for its
		// visible rows, which callers then read with getChildCount and getChildAt.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list;
	}
}
