/*
 * Registers a fork with a direct ForkApi call as one user, then logs in a second user and opens
 * SearchActivity with a keyword that appears in the fork's subject and content. The test checks
 * that the fork section of the results holds exactly one fork. It also checks that the section's
 * more button opens ForkResultListActivity, whose own ForkListFragment loads the same single fork.
 * The server runs for the whole class, and settle runs after each test.
 */
package norraren.app.futurepia.messenger.activity.search;

import static org.junit.Assert.assertEquals;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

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
import norraren.app.futurepia.messenger.fork.api.ForkApi;
import norraren.app.futurepia.messenger.fork2.ForkListFragment;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;

/** A search whose keyword matches a fork, against the backend stand-in: the fork section, then its full result list. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ForkSearchTest {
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

	@Test
	public void aSearchMatchingAForkListsItAndItsMoreButtonListsItAgain() throws Exception {
		// The fork is registered straight through CmdRequest, without any screen, using the key of
		// the first signed-up user.
		ApiInfo api = new ApiInfo(ApiInfo.ApiType.PARK_API);
		api.setParkApi(ForkApi.API_REGISTER_FORK);
		CmdParam register = new CmdParam(api);
		register.addParam("key", signUp(server, "karla", "secret1")[1]);
		register.addParam("subject", "will the lighthouse reopen this summer");
		register.addParam("content", "the lighthouse has been closed since spring");
		register.addParam("apply_amount", "10000");
		register.addParam("hashtag", "[\"#coast\"]");
		// hashtag and unique_id are sent as JSON array strings, and unique_id is an empty array.
		register.addParam("unique_id", "[]");
		// toRequestString returns the raw JSON answer to the call. The test stops here unless that
		// answer's status is success.
		assertEquals("success", new JSONObject(new CmdRequest().toRequestString(register)).getString("status"));
		// The search runs as a different logged-in user from the fork's author.
		signUpAndLogIn(server, "lars");

		// as MainActivity opens the search with a keyword
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		open.putExtra("keyword", "lighthouse");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		View results = search.findViewById(R.id.result_layout);
		// The result layout becoming visible is what the test takes as the sign that the search
		// answer has been shown.
		await(() -> results.getVisibility() == View.VISIBLE);
		ForkListFragment forks = (ForkListFragment) search.getSupportFragmentManager().findFragmentById(R.id.search_fork_container);
		// Only one fork was registered, so the fork section must hold exactly one.
		assertEquals(1, forks.getForkCount());

		search.findViewById(R.id.go_fork_list).performClick();
		// getNextStartedActivity is read right after the click, with no wait, so the more button
		// has to start the list screen during the click itself.
		Intent more = shadowOf(search).getNextStartedActivity();
		assertEquals(ForkResultListActivity.class.getName(), more.getComponent().getClassName());
		ForkResultListActivity list = Robolectric.buildActivity(ForkResultListActivity.class, more).setup().get();
		ForkListFragment all = (ForkListFragment) list.getSupportFragmentManager().findFragmentById(R.id.fork_container);
		// The full list loads on its own after setup, so its count is waited for rather than read
		// at once.
		await(() -> all.getForkCount() == 1);
	}
}
