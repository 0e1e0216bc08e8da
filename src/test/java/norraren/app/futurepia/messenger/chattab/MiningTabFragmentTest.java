/*
 * Tests MiningTabFragment inside MainActivity against a BackendServer. Writers' mining posts are
 * created directly with FEED_API requests in send. A second user then opens tab 1 of the main tab
 * bar, and gps feeds device positions through Robolectric's LocationManager shadow. The list mode
 * (child fragment tagged "0") and My mining (tagged "1") are read through rows, list and shown.
 * The map mode is read through openMap and the MessageDetail tags of its markers, and the comment
 * bar of FeedMenuTabActivity through its buttons. A position is simulated only after the tab's
 * list or map exists, so it reaches the screen that is listening.
 */
package norraren.app.futurepia.messenger.chattab;

import static norraren.app.futurepia.messenger.Accounts.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.settle;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.IntStream;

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
import norraren.app.futurepia.messenger.Accounts;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.feed.FeedDetailActivity;
import norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivity;
import norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivityTest;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;

/** The main screen's mining tab, its lists and its map mode, with the device's position given by Robolectric's LocationManager, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MiningTabFragmentTest {
	/**
	 * Shared by each test of the class, from startServer to stopServer.
	 */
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

	@After
	public void settleRequests() throws Exception {
		// Called after each test, before the next one starts.
		settle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private final Context context = RuntimeEnvironment.getApplication();

	/** A request as the app's managers send it, with the session key. */
	private CmdParam send(String key, FeedApi method, String... params) throws Exception {
		// params are read in key, value pairs after the session key; an odd count throws at
		// params[i + 1].
		ApiInfo api = new ApiInfo(ApiInfo.ApiType.FEED_API);
		api.setFeedApi(method);
		CmdParam request = new CmdParam(api);
		request.addParam("key", key);
		for (int i = 0; i < params.length; i += 2) request.addParam(params[i], params[i + 1]);
		// The string from CmdRequest.toRequestString is parsed and handed to
		// handleBackgroundResponse on this thread, so the result is filled when send returns.
		request.handleBackgroundResponse(context, new JSONObject(new CmdRequest().toRequestString(request)), CmdParam.ResultTiming.WHEN_SUCESS);
		return request;
	}

	/** A mining post written as FeedWriteService sends it; returns its feed idx. */
	private int writeMiningFeed(String key, String place, double lat, double lng, int category) throws Exception {
		// Coordinates go as String.valueOf decimals ("35.1587"), with is_mine "Y", the category
		// idx, and the place as both address and place.
		CmdParam write = send(key, FeedApi.API_FEED_WRITE_FEED, "content", "mining at " + place, "unique_id", "[]", "hashtag", "",
				"open_degree", "0", "address", place, "lat", String.valueOf(lat), "lng", String.valueOf(lng), "is_mine", "Y",
				"mine_category_idx", String.valueOf(category), "place", place);
		// feed_idx comes back as a string and is parsed to an int.
		return Integer.parseInt((String) write.getResult().get("feed_idx"));
	}

	/** A fix as the device's GPS gives it. */
	public static void gps(double lat, double lng) {
		// Public and static so other tests can also move the device.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		// Both the wall-clock time and the elapsed-realtime stamp are set to now, so the location
		// is current when delivered.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** Opens the main screen on its mining tab, as the user does after log-in, and the device gets a fix. */
	private MainActivity openMiningTab(Intent mainIntent, double lat, double lng) throws Exception {
		// The location permissions are granted before the activity is built; the no-permission
		// test builds MainActivity without this step.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		((TabLayout) main.findViewById(R.id.tab_main_layout)).getTabAt(1).select();
		// Waits for the list fragment's adapter before simulating the position, so the tab already
		// exists when the location arrives.
		await(() -> list(main, 0) != null);
		gps(lat, lng);
		return main;
	}

	/** The rows that a mode of the tab shows (its list fragment is tagged with the mode). */
	private static RecyclerView rows(MainActivity main, int mode) {
		// Looks in MainActivity's fragments for the MiningTabFragment, then for its child fragment
		// tagged with the mode number; returns null until that fragment has a view.
		for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
			Fragment list = tab instanceof MiningTabFragment ? tab.getChildFragmentManager().findFragmentByTag(String.valueOf(mode)) : null;
			if (list != null && list.getView() != null) return list.getView().findViewById(R.id.feedList);
		}
		return null;
	}

	private static FeedAdapter list(MainActivity main, int mode) {
		// rows is looked up twice, so the adapter comes from the view present at that moment, or
		// null.
		return rows(main, mode) == null ? null : (FeedAdapter) rows(main, mode).getAdapter();
	}

	private static List<Integer> shown(FeedAdapter adapter) {
		List<Integer> idxs = new ArrayList<>();
		// Feed idxs in adapter order, which awaitShown compares for exact order.
		for (int i = 0; i < adapter.getItemCount(); i++) idxs.add(adapter.getItem(i).getFeedIdx());
		return idxs;
	}

	/** A tap on a tag of the horizontal category row, scrolled into view. */
	private static void clickTag(RecyclerView tags, int position) {
		// Scrolls, then measures and lays out the row at 1080x100, so the holder for the position
		// is bound before it is clicked.
		tags.scrollToPosition(position);
		tags.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		tags.layout(0, 0, 1080, 100);
		tags.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	/** Waits until the list shows the feeds given, in that order. */
	private static void awaitShown(MainActivity main, int mode, List<Integer> feeds) throws Exception {
		// List equality, so extra or reordered feeds keep the wait going.
		await(() -> list(main, mode) != null && shown(list(main, mode)).equals(feeds));
	}

	@Test
	public void theMiningTabListsTheFeedsNearestTheDeviceFirst() throws Exception {
		// signUp's second element is the session key that send puts in "key".
		String writer = Accounts.signUp(server, "mira", "secret1")[1];
		int haeundae = writeMiningFeed(writer, "Haeundae", 35.1587, 129.1604, 9);
		writeMiningFeed(writer, "City Hall", 37.5663, 126.9779, 1);

		MainActivity main = openMiningTab(Accounts.signUpAndLogIn(server, "ohan"), 35.1631, 129.1636);

		FeedAdapter list = list(main, 0);
		await(() -> list.getItemCount() > 0);
		// The device sits about 0.57 km from the Haeundae post (0.0044° north, 0.0032° east); City
		// Hall is far away in Seoul.
		assertEquals(haeundae, list.getItem(0).getFeedIdx());
		// footer2 holds the distance as a decimal string; 0.57 falls within 0.1 of 0.6, so the
		// value is in kilometres.
		assertEquals(0.6, Double.parseDouble(list.getItem(0).getFooter2()), 0.1);
		// Distances never decrease down the list; equal neighbours pass.
		for (int i = 1; i < list.getItemCount(); i++) {
			assertTrue(Double.parseDouble(list.getItem(i - 1).getFooter2()) <= Double.parseDouble(list.getItem(i).getFooter2()));
		}
	}

	@Test
	public void theCategoriesAndThemesFilterTheList() throws Exception {
		String writer = Accounts.signUp(server, "kang", "secret1")[1];
		int theater = writeMiningFeed(writer, "Arts Theater", 33.4996, 126.5312, 8);
		writeMiningFeed(writer, "Noodle Bar", 33.5000, 126.5300, 2);
		List<Integer> hot = new ArrayList<>();
		// hot.add(0, …) puts each new idx first, but only containsAll is used on it later, so the
		// order does not matter.
		for (int i = 0; i < 10; i++) hot.add(0, writeMiningFeed(writer, "Dragon Rock", 33.5166, 126.5119, 9));
		MainActivity main = openMiningTab(Accounts.signUpAndLogIn(server, "bora"), 33.5, 126.53);
		await(() -> list(main, 0).getItemCount() > 0);

		// the Culture tag (big category 3)
		RecyclerView tags = main.findViewById(R.id.rv_category);
		// Tag position 3 must leave only the theater post, written with category 8.
		clickTag(tags, 3);
		awaitShown(main, 0, Collections.singletonList(theater));

		// all tags, then the "Hot spots" theme: the places with 10 mining posts or more
		clickTag(tags, 0);
		// Tag 0 brings back more than one feed, theater among them.
		await(() -> shown(list(main, 0)).contains(theater) && shown(list(main, 0)).size() > 1);
		// Advances the main looper's clock by 2 seconds, so delayed tasks posted by the filter run
		// before the theme dialog opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		main.findViewById(R.id.tv_theme).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_hotspot).performClick();
		FeedAdapter list = list(main, 0);
		// Waits until the ten Dragon Rock posts show and every row has description2 "Y".
		await(() -> shown(list).containsAll(hot) && IntStream.range(0, list.getItemCount()).allMatch(i -> "Y".equals(list.getItem(i).getDescription2())));
	}

	/** Switches the tab to its map mode, which follows the device's next fix; returns the map once it shows markers. */
	private GoogleMap openMap(MainActivity main, double lat, double lng) throws Exception {
		// Switches to map mode and idles, then sends a new position that the map is to follow.
		main.findViewById(R.id.iv_btn_mode_change).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		gps(lat, lng);
		GoogleMap[] map = new GoogleMap[1];
		((MapView) main.findViewById(R.id.mv_mining_map)).getMapAsync(m -> map[0] = m);
		await(() -> map[0] != null && !map[0].getMarkers().isEmpty());
		return map[0];
	}

	/** The feeds the map's markers stand for. */
	private static List<MessageDetail> marked(GoogleMap map) {
		List<MessageDetail> feeds = new ArrayList<>();
		// Each marker's tag is the MessageDetail it was made for.
		for (Marker m : map.getMarkers()) feeds.add((MessageDetail) m.getTag());
		return feeds;
	}

	private static List<Integer> idxs(List<MessageDetail> feeds) {
		List<Integer> idxs = new ArrayList<>();
		for (MessageDetail feed : feeds) idxs.add(feed.getFeedIdx());
		return idxs;
	}

	@Test
	public void theMapModeShowsAMarkerPerMiningFeedWhoseInfoWindowOpensTheFeed() throws Exception {
		String writer = Accounts.signUp(server, "sora", "secret1")[1];
		int cafe = writeMiningFeed(writer, "Moon Cafe", 37.5700, 126.9820, 2);
		int museum = writeMiningFeed(writer, "Folk Museum", 37.5796, 126.9770, 9);
		MainActivity main = openMiningTab(Accounts.signUpAndLogIn(server, "dami"), 37.5710, 126.9810);

		// map mode: the map follows the device's next fix and shows the feeds around it
		GoogleMap[] map = {openMap(main, 37.5712, 126.9812)};
		// At least the café and the museum are expected around the second position.
		await(() -> map[0].getMarkers().size() >= 2);
		// The camera centres exactly on the position given after the mode switch, not on the first
		// one.
		assertEquals(new LatLng(37.5712, 126.9812), map[0].getCameraPosition().target);
		assertEquals(View.VISIBLE, main.findViewById(R.id.li_bottom_sheet_main).getVisibility());
		List<Integer> marked = new ArrayList<>();
		Marker marker = null;
		for (Marker m : map[0].getMarkers()) {
			marked.add(((MessageDetail) m.getTag()).getFeedIdx());
			if (m.getPosition().equals(new LatLng(37.5796, 126.9770))) marker = m;
		}
		// Set size equals list size, so no feed has two markers.
		assertEquals(new HashSet<>(marked).size(), marked.size());
		assertTrue(marked.containsAll(Arrays.asList(cafe, museum)));
		// The title is HTML with the category label in bold, then the place; the snippet is the
		// place alone.
		assertEquals("<b>Attraction</b><br>Folk Museum", marker.getTitle());
		assertEquals("Folk Museum", marker.getSnippet());

		// a tap on the marker opens its info window; a tap on that opens the feed
		map[0].click(marker);
		// The first tap on the marker only opens its info window.
		assertTrue(marker.isInfoWindowShown());
		map[0].clickInfoWindow(marker);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(FeedDetailActivity.class.getName(), open.getComponent().getClassName());
		// A missing extra reads as -1 and fails against the museum's idx.
		assertEquals(museum, open.getIntExtra("feed_index", -1));
	}

	@Test
	public void withoutTheLocationPermissionTheMapStillShowsTheMiningFeeds() throws Exception {
		int cafe = writeMiningFeed(Accounts.signUp(server, "lena", "secret1")[1], "Harbor Cafe", 35.0990, 129.0300, 2);
		// No permission is granted and no position is given; the tab is opened directly instead of
		// through openMiningTab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Accounts.signUpAndLogIn(server, "taeo")).setup().get();
		((TabLayout) main.findViewById(R.id.tab_main_layout)).getTabAt(1).select();
		await(() -> list(main, 0) != null);
		main.findViewById(R.id.iv_btn_mode_change).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GoogleMap[] map = new GoogleMap[1];
		((MapView) main.findViewById(R.id.mv_mining_map)).getMapAsync(m -> map[0] = m);
		// The café's marker must appear even without a device position.
		await(() -> map[0] != null && idxs(marked(map[0])).contains(cafe));
	}

	@Test
	public void theMapsFilterSheetShowsOnlyTheMarkersOfTheChosenCategoryOrHotSpots() throws Exception {
		String writer = Accounts.signUp(server, "yuna", "secret1")[1];
		int pharmacy = writeMiningFeed(writer, "Night Pharmacy", 35.8714, 128.6014, 5);
		writeMiningFeed(writer, "Soup House", 35.8720, 128.6020, 1);
		List<Integer> hot = new ArrayList<>();
		// The ten Old Gate posts share one place, which makes it a hot spot.
		for (int i = 0; i < 10; i++) hot.add(writeMiningFeed(writer, "Old Gate", 35.8690, 128.5950, 9));
		MainActivity main = openMiningTab(Accounts.signUpAndLogIn(server, "jiho"), 35.8714, 128.6014);
		GoogleMap map = openMap(main, 35.8714, 128.6014);
		View sheet = main.findViewById(R.id.li_bottom_sheet_composition_main);
		GridView categories = sheet.findViewById(R.id.gv_bottom_sheet_mining_map_category);
		View confirm = sheet.findViewById(R.id.tv_bottom_sheet_mining_map_confirm);

		// the Convenience category (big category 2)
		categories.performItemClick(null, 2, 2);
		// The item click above picks position 2 (id 2) of the grid; confirm must then leave only
		// the pharmacy's marker.
		confirm.performClick();
		await(() -> idxs(marked(map)).equals(Collections.singletonList(pharmacy)));

		// all categories at hot spots: the places with 10 mining posts or more
		categories.performItemClick(null, 0, 0);
		// Position 0 picks all categories, and the hot-spot row narrows them before the confirm.
		sheet.findViewById(R.id.li_bottom_sheet_mining_map_hotspot).performClick();
		confirm.performClick();
		// Waits until the ten Old Gate posts are marked and every marked feed has description2
		// "Y".
		await(() -> idxs(marked(map)).containsAll(hot) && marked(map).stream().allMatch(f -> "Y".equals(f.getDescription2())));
	}

	@Test
	public void theEndingSoonFilterShowsTheFeedsEndingInTheListAndOnTheMap() throws Exception {
		String writer = Accounts.signUp(server, "eun", "secret1")[1];
		int ending = writeMiningFeed(writer, "Old Mill", 35.1000, 129.0400, 2);
		// 85 × 86400 = 7,344,000 seconds; the fresh post is written after the jump, so it is 0
		// days old.
		server.api().passTime(85 * 86400); // 85 of its 90 mining days pass
		int fresh = writeMiningFeed(writer, "New Mill", 35.1001, 129.0401, 2);
		MainActivity main = openMiningTab(Accounts.signUpAndLogIn(server, "woo"), 35.1000, 129.0400);
		await(() -> shown(list(main, 0)).containsAll(Arrays.asList(ending, fresh)));

		main.findViewById(R.id.tv_theme).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_deadline).performClick();
		// The deadline theme keeps the old post and drops the fresh one.
		await(() -> shown(list(main, 0)).contains(ending) && !shown(list(main, 0)).contains(fresh));

		GoogleMap map = openMap(main, 35.1000, 129.0400);
		View sheet = main.findViewById(R.id.li_bottom_sheet_composition_main);
		// The map's deadline row and confirm must give the same split as the list.
		sheet.findViewById(R.id.li_bottom_sheet_mining_map_deadline).performClick();
		sheet.findViewById(R.id.tv_bottom_sheet_mining_map_confirm).performClick();
		await(() -> idxs(marked(map)).contains(ending) && !idxs(marked(map)).contains(fresh));
	}

	@Test
	public void aMiningReplyWithAPictureTakesPartInTheFeedWhichMyMiningListsAndCounts() throws Exception {
		String writer = Accounts.signUp(server, "hana", "secret1")[1];
		int bakery = writeMiningFeed(writer, "Corner Bakery", 36.3504, 127.3845, 1);
		// A plain reply from the writer, with parent_idx "0" and no files, so the feed has a
		// comment without a picture.
		send(writer, FeedApi.API_FEED_WRITE_REPLY, "feed_idx", String.valueOf(bakery), "content", "open at eight?", "parent_idx", "0", "unique_id", "[]");
		MainActivity main = openMiningTab(Accounts.signUpAndLogIn(server, "joon"), 36.3506, 127.3847);
		await(() -> shown(list(main, 0)).contains(bakery));

		// the row's comment button opens the feed's comment tab, whose bar offers mining
		RecyclerView rows = rows(main, 0);
		// A 4000-pixel-tall layout binds enough rows that the bakery's holder exists.
		rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 1080, 4000);
		rows.findViewHolderForAdapterPosition(shown(list(main, 0)).indexOf(bakery)).itemView.findViewById(R.id.btn_comment).performClick();
		// The intent that the comment button started is used to build FeedMenuTabActivity.
		FeedMenuTabActivity comments = Robolectric.buildActivity(FeedMenuTabActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		View bar = comments.findViewById(R.id.message_bar_layout);
		assertEquals(View.VISIBLE, bar.findViewById(R.id.btn_mining).getVisibility());

		// mining on: the bar asks the stand-in about the device's position and turns to mining
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The tap comes after 2 seconds of looper time; the device position follows the tap.
		bar.findViewById(R.id.btn_mining).performClick();
		// About 14 m from the bakery (0.0001° north and east).
		gps(36.3505, 127.3846);
		// iv_mining turns selected once mining is on.
		await(() -> bar.findViewById(R.id.iv_mining).isSelected());

		// a picture from the gallery, a line of text, send
		File picture = picture("bread.png");
		// The picture file is made first; the photo option then starts the gallery for a result.
		bar.findViewById(R.id.btn_add_file).performClick();
		bar.findViewById(R.id.option_photo).performClick();
		Intent gallery = shadowOf(comments).getNextStartedActivityForResult().intent;
		// The gallery answer carries the picture's path in the "GALLERY" string list.
		shadowOf(comments).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("GALLERY", new ArrayList<>(Arrays.asList(picture.getPath()))));
		((EditText) bar.findViewById(R.id.edit_reply_msg)).setText("warm rolls at noon");
		// The text and picture are set, and 2 seconds of looper time pass before sending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		bar.findViewById(R.id.btn_reply_send).performClick();
		// A position about 9 m from the bakery, given after the send.
		gps(36.3504, 127.3846);
		// The send ends with a ConfirmDialog showing, after which the mining button is gone.
		await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, bar.findViewById(R.id.btn_mining).getVisibility());
		// the comments: the plain one without a picture, the mining one with its own
		RecyclerView replies = comments.findViewById(R.id.rv_comment);
		// The mining comment is awaited before the two pictures are compared.
		await(() -> FeedMenuTabActivityTest.rowWith(replies, "warm rolls at noon") != null);
		assertFalse(FeedMenuTabActivityTest.rowWith(replies, "open at eight?").findViewById(R.id.iv_picture).isShown());
		assertTrue(FeedMenuTabActivityTest.rowWith(replies, "warm rolls at noon").findViewById(R.id.iv_picture).isShown());

		// back on the mining tab: My mining lists the feed and counts it
		main.findViewById(R.id.fl_btn_my_mining).performClick();
		// My mining (mode 1) lists only the bakery.
		awaitShown(main, 1, Collections.singletonList(bakery));
		// The participation count reads "1".
		await(() -> "1".equals(((TextView) main.findViewById(R.id.tv_btn_mining_participate_count)).getText().toString()));
	}

	@Test
	public void miningFarFromTheFeedsPlaceShowsThatMiningIsNotPossibleHere() throws Exception {
		String writer = Accounts.signUp(server, "mina", "secret1")[1];
		int mill = writeMiningFeed(writer, "Old Mill", 36.3504, 127.3845, 1);
		// the device is 5 km north of the mill
		MainActivity main = openMiningTab(Accounts.signUpAndLogIn(server, "tae"), 36.3954, 127.3845);
		// The mill must be listed before its comment button is used.
		await(() -> shown(list(main, 0)).contains(mill));
		RecyclerView rows = rows(main, 0);
		rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 1080, 4000);
		rows.findViewHolderForAdapterPosition(shown(list(main, 0)).indexOf(mill)).itemView.findViewById(R.id.btn_comment).performClick();
		FeedMenuTabActivity comments = Robolectric.buildActivity(FeedMenuTabActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		View bar = comments.findViewById(R.id.message_bar_layout);

		// 2 seconds of looper time pass before mining is turned on, as in the picture test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		bar.findViewById(R.id.btn_mining).performClick();
		// The device is still about 5 km from the mill.
		gps(36.3954, 127.3846);
		// The "not possible here" toast is awaited, and mining must stay off.
		await(() -> context.getString(R.string.homepage_feed_disable_mining_area).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(bar.findViewById(R.id.iv_mining).isSelected());
	}
}
