/*
 * Checks that a feed's detail screen sends its comment button to the comment tab. One account
 * writes a feed through the same CmdParam request the app builds. A second account fetches the
 * popular list through FeedListManager and takes its first MessageDetail, which goes into a
 * FeedDetailActivity intent. The intent started by the click must name FeedMenuTabActivity with
 * the COMMENT tab type.
 */
package norraren.app.futurepia.messenger.activity.feed;

import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import java.util.List;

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
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.feed.list.FeedListManager;
import norraren.app.futurepia.messenger.game.data.PageInfo;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.util.FeedTypes;

/** A feed from the home list opened in detail, its comment button opening the comment tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedDetailCommentsTest {
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// One server on port 443 serves every test of the class and is stopped in stopServer after
		// the last one.
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aFeedNobodyBetOnOpensItsCommentTab() throws Exception {
		// a feed written as FeedWriteService sends it
		ApiInfo writeApi = new ApiInfo(ApiInfo.ApiType.FEED_API);
		writeApi.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam write = new CmdParam(writeApi);
		// signUp returns an array whose element 1 is used as the account's key for requests.
		write.addParam("key", signUp(server, "kai", "secret1")[1]);
		write.addParam("content", "rain all week");
		write.addParam("unique_id", "[]");
		write.addParam("hashtag", "");
		write.addIntParam("open_degree", 0);
		write.addParam("is_mine", "N");
		// The request string from CmdRequest is parsed as JSON and handled as a successful answer;
		// a false result fails the test before any list is fetched.
		assertTrue(write.handleBackgroundResponse(context, new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS));

		// another user's home list, as FeedListFragment asks for the popular feeds
		String key = signUp(server, "lou", "secret1")[1];
		// The list request below is made for this second account, so the stored key must change
		// before it.
		new UserManager().setKey(context, key);
		PageInfo page = new PageInfo();
		page.setName(key);
		page.setTotal(1);
		page.setPageIndex(20);
		page.setCount(1);
		FeedListManager feeds = new FeedListManager();
		JSONObject[] answer = new JSONObject[1];
		// A lambda cannot assign a local, so the answer goes into a one-slot array that await
		// polls until it is set.
		feeds.getPopularFeed(page, response -> answer[0] = response);
		// Taken right after the call, this is the request whose answer handleResponse parses
		// below.
		CmdParam list = feeds.getCurrentRequest();
		await(() -> answer[0] != null);
		assertTrue(list.handleResponse(context, answer[0], CmdParam.ResultTiming.WHEN_SUCESS, false));
		// The parsed result keeps the feeds as a list under feed_list; element 0 is the feed that
		// gets opened.
		MessageDetail feed = (MessageDetail) ((List<?>) list.getResult().get("feed_list")).get(0);

		// a tap on the row, as FeedListFragment.openFeedDetail opens it, then on the comment button
		Intent open = new Intent(context, FeedDetailActivity.class);
		open.putExtra("adapter_feed_index", 0);
		open.putExtra("feed_info", feed);
		// setup drives the activity through create, start and resume, so its views and click
		// listeners exist before the click.
		FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, open).setup().get();
		detail.findViewById(R.id.btn_comment).performClick();

		// Robolectric records started intents instead of launching them; null means the click
		// started nothing.
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertNotNull("the comment button opened no screen", next);
		assertEquals(FeedMenuTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(FeedTypes.ActivityType.COMMENT, next.getSerializableExtra("feed_tab_type"));
	}
}
