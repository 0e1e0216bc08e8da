/*
 * Registers a post with an address, coordinates, a place name and a category on a local
 * BackendServer. A second logged-in account then opens FeedDetailActivity for that post and taps
 * its address. PlaceMapActivity is built from the intent that the tap tried to start. The map must
 * hold exactly one marker at the post's coordinates, titled with a category label and the place
 * name, with the camera centred on it. One server serves the whole class; it is started on port
 * 443 before the tests and stopped after them.
 */
package norraren.app.futurepia.messenger.activity.feed.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.settle;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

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
import norraren.app.futurepia.messenger.activity.feed.FeedDetailActivity;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;

/** A mining feed's place on the map, opened from the feed's detail, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PlaceMapActivityTest {
	/**
	 * Shared by every test in the class: startServer sets it and stopServer stops it.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 443 is the default HTTPS port.
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@After
	public void settleRequests() throws Exception {
		// Runs after every test, including failed ones, so the next test starts only after settle
		// has returned.
		settle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void theFeedsPlaceIsMarkedOnTheMap() throws Exception {
		// a mining post written as FeedWriteService sends it
		String writer = Accounts.signUp(server, "yeri", "secret1")[1];
		ApiInfo api = new ApiInfo(ApiInfo.ApiType.FEED_API);
		api.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam write = new CmdParam(api);
		write.addParam("key", writer);
		write.addParam("content", "the best dumplings");
		// unique_id is sent as the text of an empty JSON array.
		write.addParam("unique_id", "[]");
		write.addParam("hashtag", "");
		write.addIntParam("open_degree", 0);
		write.addParam("address", "Insadong-gil 12");
		write.addParam("lat", "37.5740");
		write.addParam("lng", "126.9849");
		write.addParam("is_mine", "Y");
		// The marker title asserted at the end carries the label belonging to this category index.
		write.addIntParam("mine_category_idx", 1);
		write.addParam("place", "Mandu House");
		// toRequestString sends the request and returns the raw answer. That answer is parsed and
		// passed to handleBackgroundResponse, after which getResult holds the new feed_idx as a
		// String.
		write.handleBackgroundResponse(context, new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS);
		int feedIdx = Integer.parseInt((String) write.getResult().get("feed_idx"));

		// another user opens it as the mining map does, then taps its address
		Accounts.signUpAndLogIn(server, "taeo");
		// Permissions are granted before any activity is built, so location checks in either
		// screen see them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class,
				new Intent(context, FeedDetailActivity.class).putExtra("feed_index", feedIdx)).setup().get();
		TextView address = detail.findViewById(R.id.tv_address);
		// The address text is filled in only once the feed's details arrive from the server, so
		// the test waits for it before tapping.
		await(() -> address.getText().toString().equals("Insadong-gil 12"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		detail.findViewById(R.id.btn_address).performClick();
		// Robolectric records the intent instead of starting the activity, so the test builds
		// PlaceMapActivity from it itself; null would mean the tap started nothing.
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertNotNull("the address opened no screen", open);

		PlaceMapActivity placeMap = Robolectric.buildActivity(PlaceMapActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) placeMap.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, map[0].getMarkers().size());
		Marker marker = map[0].getMarkers().get(0);
		assertEquals(new LatLng(37.5740, 126.9849), marker.getPosition());
		// The title carries HTML bold and line-break tags around the category label and the place
		// name.
		assertEquals("<b>Restaurant</b><br>Mandu House", marker.getTitle());
		assertEquals(new LatLng(37.5740, 126.9849), map[0].getCameraPosition().target);
	}
}
