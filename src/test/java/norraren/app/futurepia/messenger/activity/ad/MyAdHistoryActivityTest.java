/*
 * Checks the user's ad history screens against a local backend, and in the first test also a
 * separate ad server. An ad is a feed with an uploaded picture and video, created in writeAd
 * through the same CmdParam requests the app sends. The first test plays the ad from the feed
 * detail screen until the player's duration thread ends. It then expects counts of 1 on the
 * summary screen and the ad's title in the history list. The second test moves server time forward
 * between two ads and checks how the period and order spinners change the titles and view counts
 * listed.
 */
package norraren.app.futurepia.messenger.activity.ad;

import static norraren.app.futurepia.messenger.Accounts.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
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
import org.robolectric.util.ReflectionHelpers;

import adserver.AdServer;
import backend.BackendServer;
import norraren.app.futurepia.messenger.Accounts;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.VideoplayerActivity;
import norraren.app.futurepia.messenger.activity.feed.FeedDetailActivity;
import norraren.app.futurepia.messenger.activity.feed.WriteFeedActivityTest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;

/** My ads, opened from the More tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MyAdHistoryActivityTest {
	/**
	 * One backend for the whole class, started before the first test and stopped after the last.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	/**
	 * Set only by the test that needs an ad server. Teardown settles pending requests first and
	 * then stops this server only if it was set, so tests that never start one leave it null.
	 */
	private AdServer ads;

	@After
	public void settleRequests() throws Exception {
		Accounts.settle();
		if (ads != null) ads.stop();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void myAdsCountTheUsersAdsAndTheirViewsAndListThem() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Accounts.signUpAndLogIn(server, "advertiser");
		String ad = writeAd(context, "fresh bread every morning");
		// Uses a second loopback address because the backend already listens on port 443, and two
		// servers can share a port only on different addresses.
		ads = AdServer.start("127.0.0.2", 443);
		ads.trustForClients();
		ads.addAd("YOUR_SITE_ID", "YOUR_ZONE_ID", "YOUR_AD_ID", "https://cdn.adserver.example/clip.mp4");

		// the feed opened in detail by its index (as the mining map opens one) and its ad video tapped: the ad server's ad plays first
		FeedDetailActivity feed = Robolectric.buildActivity(FeedDetailActivity.class, new Intent(context, FeedDetailActivity.class).putExtra("feed_index", Integer.parseInt(ad))).setup().get();
		ViewPager pages = feed.findViewById(R.id.vp_feed_contents);
		// The pager's adapter is set only once the feed has loaded, so the test waits for it
		// before laying the pager out.
		await(() -> pages.getAdapter() != null);
		// Measuring and laying out at 1080 by 1080 makes the pager create its page views, so the
		// image view exists and can receive the click.
		pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
		pages.layout(0, 0, 1080, 1080);
		pages.findViewById(R.id.iv_image).performClick();
		// The player is built from the intent the image click started, as taken from
		// Accounts.nextStartedActivity.
		VideoplayerActivity player = Robolectric.buildActivity(VideoplayerActivity.class, Accounts.nextStartedActivity(5000)).setup().get();
		ViewGroup holder = player.findViewById(R.id.ad_player_place_holder);
		// The ad's views appear only once the ad has loaded. The wait checks both the placeholder
		// and its first child before the first grandchild is cast to VideoView.
		await(() -> holder.getChildCount() > 0 && ((ViewGroup) holder.getChildAt(0)).getChildCount() > 0);
		VideoView video = (VideoView) ((ViewGroup) holder.getChildAt(0)).getChildAt(0);
		// the ad starts and plays 10 seconds: the player's timer reports the view and ends
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		video.seekTo(10000);
		// The private timer thread is read by reflection. Once it has terminated, settle lets the
		// request it sent finish before the summary screen is opened.
		Thread timer = ReflectionHelpers.getField(player, "adDurationThread");
		await(() -> timer.getState() == Thread.State.TERMINATED);
		Accounts.settle();

		MyAdHistoryActivity summary = Robolectric.buildActivity(MyAdHistoryActivity.class, new Intent(context, MyAdHistoryActivity.class)).setup().get();
		TextView registered = summary.findViewById(R.id.register_my_ad_count);
		// The registered count fills in after a request, so it is polled. The total count is then
		// read a single time.
		await(() -> registered.getText().toString().equals("1"));
		assertEquals("1", ((TextView) summary.findViewById(R.id.total_my_ad_count)).getText().toString());

		summary.findViewById(R.id.status_register_view_top).performClick();
		MyAdRegisterHistoryActivity history = Robolectric.buildActivity(MyAdRegisterHistoryActivity.class, Accounts.nextStartedActivity(5000)).setup().get();
		RecyclerView list = history.findViewById(R.id.rv_lego);
		await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
		// Laying the list out makes the RecyclerView bind its first row, so
		// findViewHolderForAdapterPosition(0) returns a holder instead of null.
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
		// The reply is ignored. Sending the request is enough to count one view for the first ad,
		// as the "winter sale 1" row later shows.
		new CmdRequest().toRequestString(view);
		// Moves the server clock forward 40 days (86400 seconds per day), so the first ad is that
		// much older than the second.
		server.api().passTime(40 * 86400L);
		writeAd(context, "spring menu");

		MyAdRegisterHistoryActivity history = Robolectric.buildActivity(MyAdRegisterHistoryActivity.class, new Intent(context, MyAdRegisterHistoryActivity.class)).setup().get();
		RecyclerView list = history.findViewById(R.id.rv_lego);
		// With the screen's starting period, only the ad written after the 40-day jump is listed,
		// showing 0 views.
		await(() -> rows(list).equals(List.of("spring menu 0")));
		((Spinner) history.findViewById(R.id.spinner_period)).setSelection(1);
		// Period entry 1 reaches back far enough to add the older ad with its 1 view, while the
		// newer ad stays on top.
		await(() -> rows(list).equals(List.of("spring menu 0", "winter sale 1")));
		((Spinner) history.findViewById(R.id.spinner_order)).setSelection(1);
		// Order entry 1 puts the ad with more views first, so the row order flips.
		await(() -> rows(list).equals(List.of("winter sale 1", "spring menu 0")));
	}

	/** A feed with an ad video, uploaded and written as FeedWriteService sends them; returns its feed_idx. */
	private static String writeAd(Context context, String content) throws Exception {
		// Both files go into the cache directory under fixed names, so each call overwrites the
		// files written by the previous call.
		File picture = new File(context.getCacheDir(), "ad.png"), video = new File(context.getCacheDir(), "ad.mp4");
		Files.write(picture.toPath(), Base64.decode(WriteFeedActivityTest.PNG, Base64.DEFAULT));
		Files.write(video.toPath(), new byte[] {0, 0, 0, 24});
		ApiInfo uploadApi = new ApiInfo(ApiInfo.ApiType.FEED_API);
		uploadApi.setFeedApi(FeedApi.API_FEED_FILE_UPLOAD);
		CmdParam upload = new CmdParam(uploadApi);
		upload.addParam("key", new UserManager().getKey(context));
		upload.addFileParam("feed_upload_file", "ad.png", picture.getPath());
		upload.addParam("type", "ad");
		upload.addFileParam("feed_media_file", "ad.mp4", video.getPath());
		// The true result of handleBackgroundResponse is asserted. After that, getResult holds the
		// upload's unique_id and media_file_idx, which the write request needs.
		assertTrue(upload.handleBackgroundResponse(context, new JSONObject(new CmdRequest().toRequestString(upload)), CmdParam.ResultTiming.WHEN_SUCESS));
		ApiInfo writeApi = new ApiInfo(ApiInfo.ApiType.FEED_API);
		writeApi.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam write = new CmdParam(writeApi);
		write.addParam("key", new UserManager().getKey(context));
		write.addParam("content", content);
		// Each id is wrapped in a one-element JSON array, the form the write request takes for
		// these fields.
		write.addParam("unique_id", new JSONArray(List.of(upload.getResult().get("unique_id"))).toString());
		write.addParam("media_file_idx", new JSONArray(List.of(upload.getResult().get("media_file_idx"))).toString());
		write.addParam("hashtag", "");
		write.addIntParam("open_degree", 0);
		assertTrue(write.handleBackgroundResponse(context, new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS));
		// feed_idx comes back as a string, and callers parse it wherever they need an int.
		return (String) write.getResult().get("feed_idx");
	}

	/** Each row's title and view count, as the list binds them. */
	private static List<String> rows(RecyclerView list) {
		List<String> rows = new ArrayList<>();
		RecyclerView.Adapter adapter = list.getAdapter();
		// The adapter null check ends the loop at once while the list is not yet set up. The
		// resulting empty list simply fails the await's comparison until the data arrives.
		for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
			// Rows are created and bound straight through the adapter, so the list needs no
			// layout. Each row becomes "title count", for example "winter sale 1".
			RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(row, i);
			rows.add(((TextView) row.itemView.findViewById(R.id.title)).getText() + " " + ((TextView) row.itemView.findViewById(R.id.count)).getText());
		}
		return rows;
	}
}
