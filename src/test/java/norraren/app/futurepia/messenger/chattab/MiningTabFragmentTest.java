package norraren.app.futurepia.messenger.chattab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static norraren.app.futurepia.messenger.Accounts.await;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.provider.FirebaseInitProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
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

import backend.BackendServer;
import norraren.app.futurepia.messenger.Accounts;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.feed.FeedDetailActivity;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;

/** The main screen's mining tab, its lists and its map mode, with the device's position given by Robolectric's LocationManager, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MiningTabFragmentTest {
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	/** The process start as Android does it: the manifest's content providers first (Firebase's among them). */
	@Before
	public void startProcess() {
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private final Context context = RuntimeEnvironment.getApplication();

	/** A request as the app's managers send it, with the session key. */
	private CmdParam send(String key, FeedApi method, String... params) throws Exception {
		ApiInfo api = new ApiInfo(ApiInfo.ApiType.FEED_API);
		api.setFeedApi(method);
		CmdParam request = new CmdParam(api);
		request.addParam("key", key);
		for (int i = 0; i < params.length; i += 2) request.addParam(params[i], params[i + 1]);
		request.handleBackgroundResponse(context, new JSONObject(new CmdRequest().toRequestString(request)), CmdParam.ResultTiming.WHEN_SUCESS);
		return request;
	}

	/** A mining post written as FeedWriteService sends it; returns its feed idx. */
	private int writeMiningFeed(String key, String place, double lat, double lng, int category) throws Exception {
		CmdParam write = send(key, FeedApi.API_FEED_WRITE_FEED, "content", "mining at " + place, "unique_id", "[]", "hashtag", "",
				"open_degree", "0", "address", place, "lat", String.valueOf(lat), "lng", String.valueOf(lng), "is_mine", "Y",
				"mine_category_idx", String.valueOf(category), "place", place);
		return Integer.parseInt((String) write.getResult().get("feed_idx"));
	}

	/** A fix as the device's GPS gives it. */
	private void gps(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** Opens the main screen on its mining tab, as the user does after log-in, and the device gets a fix. */
	private MainActivity openMiningTab(Intent mainIntent, double lat, double lng) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		((TabLayout) main.findViewById(R.id.tab_main_layout)).getTabAt(1).select();
		await(() -> list(main, 0) != null);
		gps(lat, lng);
		return main;
	}

	/** The list that a mode of the tab shows (its list fragment is tagged with the mode). */
	private static FeedAdapter list(MainActivity main, int mode) {
		for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
			Fragment list = tab instanceof MiningTabFragment ? tab.getChildFragmentManager().findFragmentByTag(String.valueOf(mode)) : null;
			if (list != null && list.getView() != null) return (FeedAdapter) ((RecyclerView) list.getView().findViewById(R.id.feedList)).getAdapter();
		}
		return null;
	}

	private static List<Integer> shown(FeedAdapter adapter) {
		List<Integer> idxs = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) idxs.add(adapter.getItem(i).getFeedIdx());
		return idxs;
	}

	/** A tap on a tag of the horizontal category row, scrolled into view. */
	private static void clickTag(RecyclerView tags, int position) {
		tags.scrollToPosition(position);
		tags.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		tags.layout(0, 0, 1080, 100);
		tags.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	/** Waits until the list shows the feeds given, in that order. */
	private static void awaitShown(MainActivity main, int mode, List<Integer> feeds) throws Exception {
		await(() -> list(main, mode) != null && shown(list(main, mode)).equals(feeds));
	}

	@Test
	public void theMiningTabListsTheFeedsNearestTheDeviceFirst() throws Exception {
		String writer = Accounts.signUp(server, "mira", "secret1")[1];
		int haeundae = writeMiningFeed(writer, "Haeundae", 35.1587, 129.1604, 9);
		writeMiningFeed(writer, "City Hall", 37.5663, 126.9779, 1);

		MainActivity main = openMiningTab(Accounts.signUpAndLogIn(server, "ohan"), 35.1631, 129.1636);

		FeedAdapter list = list(main, 0);
		await(() -> list.getItemCount() > 0);
		assertEquals(haeundae, list.getItem(0).getFeedIdx());
		assertEquals(0.6, Double.parseDouble(list.getItem(0).getFooter2()), 0.1);
		for (int i = 1; i < list.getItemCount(); i++) {
			assertTrue(Double.parseDouble(list.getItem(i - 1).getFooter2()) <= Double.parseDouble(list.getItem(i).getFooter2()));
		}
	}

	@Test
	public void theCategoriesThemesAndMyMiningFilterTheList() throws Exception {
		String writer = Accounts.signUp(server, "kang", "secret1")[1];
		int theater = writeMiningFeed(writer, "Arts Theater", 33.4996, 126.5312, 8);
		int noodles = writeMiningFeed(writer, "Noodle Bar", 33.5000, 126.5300, 2);
		List<Integer> hot = new ArrayList<>();
		for (int i = 0; i < 10; i++) hot.add(0, writeMiningFeed(writer, "Dragon Rock", 33.5166, 126.5119, 9));
		String[] viewer = Accounts.signUp(server, "bora", "secret1");
		send(viewer[1], FeedApi.API_FEED_UP_DOWN, "up_down", "up", "feed_idx", String.valueOf(noodles));
		Accounts.logIn(viewer[0], "bora", "secret1");
		MainActivity main = openMiningTab(Accounts.nextStartedActivity(30000), 33.5, 126.53);
		await(() -> list(main, 0).getItemCount() > 0);

		// the Culture tag (big category 3)
		RecyclerView tags = main.findViewById(R.id.rv_category);
		clickTag(tags, 3);
		awaitShown(main, 0, Collections.singletonList(theater));

		// all tags, then the "Hot spots" theme: the places with 10 mining posts or more
		clickTag(tags, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		main.findViewById(R.id.tv_theme).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_hotspot).performClick();
		awaitShown(main, 0, hot);
		assertEquals("Y", list(main, 0).getItem(0).getDescription2());

		// "All themes" again, then My mining: the feeds the user took part in
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		main.findViewById(R.id.tv_theme).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_all).performClick();
		main.findViewById(R.id.fl_btn_my_mining).performClick();
		awaitShown(main, 1, Collections.singletonList(noodles));
	}

	@Test
	public void theMapModeShowsAMarkerPerMiningFeedWhoseInfoWindowOpensTheFeed() throws Exception {
		String writer = Accounts.signUp(server, "sora", "secret1")[1];
		int cafe = writeMiningFeed(writer, "Moon Cafe", 37.5700, 126.9820, 2);
		int museum = writeMiningFeed(writer, "Folk Museum", 37.5796, 126.9770, 9);
		MainActivity main = openMiningTab(Accounts.signUpAndLogIn(server, "dami"), 37.5710, 126.9810);

		// map mode: the map follows the device's next fix and shows the feeds around it
		main.findViewById(R.id.iv_btn_mode_change).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		gps(37.5712, 126.9812);
		GoogleMap[] map = new GoogleMap[1];
		((MapView) main.findViewById(R.id.mv_mining_map)).getMapAsync(m -> map[0] = m);
		await(() -> map[0] != null && map[0].getMarkers().size() >= 2);
		assertEquals(new LatLng(37.5712, 126.9812), map[0].getCameraPosition().target);
		assertEquals(View.VISIBLE, main.findViewById(R.id.li_bottom_sheet_main).getVisibility());
		List<Integer> marked = new ArrayList<>();
		Marker marker = null;
		for (Marker m : map[0].getMarkers()) {
			marked.add(((MessageDetail) m.getTag()).getFeedIdx());
			if (m.getPosition().equals(new LatLng(37.5796, 126.9770))) marker = m;
		}
		assertEquals(new HashSet<>(marked).size(), marked.size());
		assertTrue(marked.containsAll(Arrays.asList(cafe, museum)));
		assertEquals("<b>Attraction</b><br>Folk Museum", marker.getTitle());
		assertEquals("Folk Museum", marker.getSnippet());

		// a tap on the marker opens its info window; a tap on that opens the feed
		map[0].click(marker);
		assertTrue(marker.isInfoWindowShown());
		map[0].clickInfoWindow(marker);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(FeedDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(museum, open.getIntExtra("feed_index", -1));
	}
}
