package norraren.app.futurepia.messenger.activity.ad;

import static norraren.app.futurepia.messenger.Accounts.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import norraren.app.futurepia.messenger.Accounts;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;

/** My ads, opened from the More tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MyAdHistoryActivityTest {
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

	@Test
	public void myAdsCountAndListTheUsersAds() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Accounts.signUpAndLogIn(server, "advertiser");
		// a feed written as FeedWriteService sends it
		ApiInfo writeApi = new ApiInfo(ApiInfo.ApiType.FEED_API);
		writeApi.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam write = new CmdParam(writeApi);
		write.addParam("key", new UserManager().getKey(context));
		write.addParam("content", "fresh bread every morning");
		write.addParam("unique_id", "[]");
		write.addParam("hashtag", "");
		write.addIntParam("open_degree", 0);
		assertTrue(write.handleBackgroundResponse(context, new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS));

		MyAdHistoryActivity summary = Robolectric.buildActivity(MyAdHistoryActivity.class, new Intent(context, MyAdHistoryActivity.class)).setup().get();
		TextView registered = summary.findViewById(R.id.register_my_ad_count);
		await(() -> registered.getText().toString().equals("1"));

		summary.findViewById(R.id.status_register_view_top).performClick();
		MyAdRegisterHistoryActivity history = Robolectric.buildActivity(MyAdRegisterHistoryActivity.class, Accounts.nextStartedActivity(5000)).setup().get();
		RecyclerView list = history.findViewById(R.id.rv_lego);
		await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 2000);
		View row = list.findViewHolderForAdapterPosition(0).itemView;
		assertEquals("fresh bread every morning", ((TextView) row.findViewById(R.id.title)).getText().toString());
	}
}
