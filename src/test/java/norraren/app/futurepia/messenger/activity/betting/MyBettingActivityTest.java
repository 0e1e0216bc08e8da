package norraren.app.futurepia.messenger.activity.betting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;

import android.content.Intent;
import android.widget.TextView;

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
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.fork.api.ForkApi;
import norraren.app.futurepia.messenger.fork2.ForkListFragment;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;

/** My bets, as the Park tab's betting button opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MyBettingActivityTest {
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static JSONObject park(ForkApi method, Object... params) throws Exception {
		ApiInfo api = new ApiInfo(ApiInfo.ApiType.PARK_API);
		api.setParkApi(method);
		CmdParam request = new CmdParam(api);
		for (int i = 0; i < params.length; i += 2) {
			request.addParam((String) params[i], String.valueOf(params[i + 1]));
		}
		JSONObject answer = new JSONObject(new CmdRequest().toRequestString(request));
		assertEquals(answer.toString(), "success", answer.getString("status"));
		return answer;
	}

	@Test
	public void myBetsShowTheWinRatesAndTheForkBetOn() throws Exception {
		String writer = signUp(server, "ida", "secret1")[1];
		int forkIdx = park(ForkApi.API_REGISTER_FORK, "key", writer, "subject", "rain on the marathon day", "content", "the marathon is in May",
				"apply_amount", 10000, "hashtag", "[\"#run\"]", "unique_id", "[]").getInt("fork_idx");
		signUpAndLogIn(server, "jonas");
		// the bet as BettingDialog sends it
		park(ForkApi.API_REGISTER_FORK_BET, "key", new UserManager().getKey(RuntimeEnvironment.getApplication()), "selection", "yes", "bet_amount", 300, "fork_idx", forkIdx);

		MyBettingActivity bets = Robolectric.buildActivity(MyBettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyBettingActivity.class)).setup().get();
		TextView bestWin = bets.findViewById(R.id.best_win);
		TextView forkWin = bets.findViewById(R.id.fork_win);
		await(() -> bestWin.getText().length() > 0 && forkWin.getText().length() > 0);
		assertEquals("Win rate 0%", bestWin.getText().toString());
		assertEquals("Win rate 0%", forkWin.getText().toString());
		assertEquals(1, ((ForkListFragment) bets.getSupportFragmentManager().findFragmentById(R.id.fork_container)).getForkCount());
		assertFalse(bets.isFinishing());
	}
}
