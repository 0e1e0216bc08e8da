package norraren.app.futurepia.messenger.activity.ad;

import static norraren.app.futurepia.messenger.Accounts.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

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

	@After
	public void settleRequests() throws Exception {
		Accounts.settle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void myAdsCountAndListTheUsersAds() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Accounts.signUpAndLogIn(server, "advertiser");
		writeAd(context, "fresh bread every morning");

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

	@Test
	public void myAdsSortByViewsAndKeepThePeriodsAds() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Accounts.signUpAndLogIn(server, "bakery");
		String old = writeAd(context, "winter sale");
		// the ad opened once, as the feed screen asks for it
		ApiInfo viewApi = new ApiInfo(ApiInfo.ApiType.FEED_API);
		viewApi.setFeedApi(FeedApi.API_FEED_GET_FEED_BY_IDX);
		CmdParam view = new CmdParam(viewApi);
		view.addParam("key", new UserManager().getKey(context));
		view.addParam("feed_idx", Integer.parseInt(old));
		new CmdRequest().toRequestString(view);
		server.api().passTime(40 * 86400L);
		writeAd(context, "spring menu");

		MyAdRegisterHistoryActivity history = Robolectric.buildActivity(MyAdRegisterHistoryActivity.class, new Intent(context, MyAdRegisterHistoryActivity.class)).setup().get();
		RecyclerView list = history.findViewById(R.id.rv_lego);
		await(() -> rows(list).equals(List.of("spring menu 0")));
		((Spinner) history.findViewById(R.id.spinner_period)).setSelection(1);
		await(() -> rows(list).equals(List.of("spring menu 0", "winter sale 1")));
		((Spinner) history.findViewById(R.id.spinner_order)).setSelection(1);
		await(() -> rows(list).equals(List.of("winter sale 1", "spring menu 0")));
	}

	/** A feed written as FeedWriteService sends it; returns its feed_idx. */
	private static String writeAd(Context context, String content) throws Exception {
		ApiInfo writeApi = new ApiInfo(ApiInfo.ApiType.FEED_API);
		writeApi.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam write = new CmdParam(writeApi);
		write.addParam("key", new UserManager().getKey(context));
		write.addParam("content", content);
		write.addParam("unique_id", "[]");
		write.addParam("hashtag", "");
		write.addIntParam("open_degree", 0);
		assertTrue(write.handleBackgroundResponse(context, new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS));
		return (String) write.getResult().get("feed_idx");
	}

	/** Each row's title and view count, as the list binds them. */
	private static List<String> rows(RecyclerView list) {
		List<String> rows = new ArrayList<>();
		RecyclerView.Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(row, i);
			rows.add(((TextView) row.itemView.findViewById(R.id.title)).getText() + " " + ((TextView) row.itemView.findViewById(R.id.count)).getText());
		}
		return rows;
	}
}
