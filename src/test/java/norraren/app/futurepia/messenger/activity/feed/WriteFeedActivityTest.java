/*
 * Tests WriteFeedActivity in write and modify modes, and the mining flow through LocationActivity,
 * against a BackendServer on port 443. Screens are chained as the app chains them: a MainActivity
 * button starts a gallery for a result. The test builds the next screen from that intent's
 * feed_type and feed_mode extras plus a picked picture, and passes every feed_info extra through
 * parceled. Saving starts FeedWriteService, which the test builds from the recorded service intent
 * and runs by hand. The listed feed is then read back from the home or mining FeedAdapter.
 */
package norraren.app.futurepia.messenger.activity.feed;

import static norraren.app.futurepia.messenger.Accounts.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static norraren.app.futurepia.messenger.chattab.MiningTabFragmentTest.gps;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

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

import backend.BackendServer;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.provider.FirebaseInitProvider;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.common.GalleryTabActivity;
import norraren.app.futurepia.messenger.activity.feed.map.LocationActivity;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.chattab.MiningTabFragment;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.feed3.FeedListFragment;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.service.FeedWriteService;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.view.FPEditTextForFeed;

/** A daily feed written from the home tab with text, a tag and a picture, then edited from its row's menu. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WriteFeedActivityTest {
	public static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@Before
	public void startProcess() {
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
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
	 * Returns the first adapter item of type FEED whose feed index matches, or the first FEED item
	 * at all when 0 is given. The header count is left out of the range, and null means no such
	 * item yet, which lets await poll this.
	 */
	private static MessageDetail rowFeed(RecyclerView list, int feedIdxOrZero) {
		FeedAdapter adapter = (FeedAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getItemCount() - adapter.getHeaderCount(); i++) {
			MessageDetail item = adapter.getItem(i);
			if (item.getFeedType() == FeedListFragment.FeedType.FEED && (feedIdxOrZero == 0 || item.getFeedIdx() == feedIdxOrZero)) {
				return item;
			}
		}
		return null;
	}

	private static View rowView(RecyclerView list, MessageDetail feed) {
		// Lays the list out at 1080 by 1920 so rows are bound, then matches a row by its
		// tv_content text; rows without that view are skipped.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView content = row.findViewById(R.id.tv_content);
			if (content != null && feed.getContent().equals(content.getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row shows " + feed.getContent());
	}

	/** The Intent as a device hands it on: its feed goes through a Parcel. */
	private static Intent parceled(Intent intent) {
		// Only feed_info makes the round trip. It is written, the position is reset to 0 so
		// reading starts at the beginning, and the MessageDetail read back replaces the extra.
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(intent.getParcelableExtra("feed_info"), 0);
		parcel.setDataPosition(0);
		intent.putExtra("feed_info", (MessageDetail) parcel.readParcelable(MessageDetail.class.getClassLoader()));
		// recycle returns the parcel to the pool; it must not be used afterwards.
		parcel.recycle();
		return intent;
	}

	@Test
	public void aFeedWrittenWithTextATagAndAPictureIsListedThenEditedKeepingItsPicture() throws Exception {
		// someone else's feed makes #harbour today's keyword
		ApiInfo api = new ApiInfo(ApiInfo.ApiType.FEED_API);
		api.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam other = new CmdParam(api);
		other.addParam("key", signUp(server, "nell", "secret1")[1]);
		other.addParam("content", "boats");
		other.addParam("unique_id", "[]");
		// The hashtag goes as a JSON array string; the keyword check below waits for harbour from
		// it.
		other.addParam("hashtag", "[\"#harbour\"]");
		other.addIntParam("open_degree", 0);
		other.addParam("is_mine", "N");
		other.handleBackgroundResponse(RuntimeEnvironment.getApplication(), new JSONObject(new CmdRequest().toRequestString(other)), CmdParam.ResultTiming.WHEN_SUCESS);

		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "sora")).setup().get();
		RecyclerView list = main.findViewById(R.id.feedList);
		FeedMenuTabActivityTest.pause();
		// btn_top_my starts the gallery for a result; that recorded request is kept so the
		// writer's result can later be delivered as its answer.
		main.findViewById(R.id.btn_top_my).performClick();
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(GalleryTabActivity.class.getName(), gallery.getComponent().getClassName());

		Intent write = new Intent(main, WriteFeedActivity.class)
				.putExtra("feed_type", gallery.getSerializableExtra("feed_type"))
				.putExtra("feed_mode", gallery.getSerializableExtra("feed_mode"))
				.putExtra("feed_info", picked("harbour.png"));
		WriteFeedActivity writer = Robolectric.buildActivity(WriteFeedActivity.class, parceled(write)).setup().get();
		TextView keyword = writer.findViewById(R.id.tv_today_keyword);
		// Today's keyword loads from the server, so the text is polled until it contains harbour.
		await(() -> keyword.getText().toString().contains("harbour"));

		// a mistyped tag is wiped with the field's clear button, then the tag typed
		FPEditTextForFeed tags = writer.findViewById(R.id.edit_hash_tag);
		tags.getEditText().setText("#harbuor");
		tags.findViewById(R.id.fp_clear).performClick();
		// fp_clear must empty the field; this is checked before the right tag is typed.
		assertEquals("", tags.getEditText().getText().toString());
		tags.getEditText().setText("#harbour");
		((EditText) writer.findViewById(R.id.edit_explain)).setText("first light over the water");
		writer.findViewById(R.id.save).performClick();
		// Saving finishes the writer at once; the upload happens later in FeedWriteService.
		assertTrue(writer.isFinishing());
		// The writer's result is delivered to MainActivity as the answer to the gallery request.
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, shadowOf(writer).getResultIntent());

		// Robolectric only records startService, so the service is built from that intent and one
		// command with start id 1 is run.
		Robolectric.buildService(FeedWriteService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		// rowFeed with 0 matches any feed, so this waits until some FEED item is listed.
		await(() -> rowFeed(list, 0) != null);
		MessageDetail feed = rowFeed(list, 0);
		assertEquals("first light over the water", feed.getContent());
		// The tag was typed as #harbour but is listed without the hash.
		assertEquals(Arrays.asList("harbour"), feed.getTags());
		assertEquals(1, feed.getImages().size());

		// edit from the row's menu: the text changes, the tag and the picture stay
		rowView(list, feed).findViewById(R.id.btn_option).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bottom_modify).performClick();
		Intent modify = nextStartedActivity(5000);
		WriteFeedActivity editor = Robolectric.buildActivity(WriteFeedActivity.class, parceled(modify)).setup().get();
		assertEquals("first light over the water", ((EditText) editor.findViewById(R.id.edit_explain)).getText().toString());
		((EditText) editor.findViewById(R.id.edit_explain)).setText("first light over the bay");
		editor.findViewById(R.id.save).performClick();
		// In modify mode, save first shows a dialog with frameConfirm while the editor is still
		// open.
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.frameConfirm) != null && editor.isFinishing() == false);
		ShadowDialog.getLatestDialog().findViewById(R.id.frameConfirm).performClick();
		// After confirming, the editor's result carries the changed feed.
		MessageDetail edited = shadowOf(editor).getResultIntent().getParcelableExtra("feed_info");
		assertEquals("first light over the bay", edited.getContent());
		assertEquals(Arrays.asList("harbour"), edited.getTags());
		assertEquals(1, edited.getImages().size());
		// The unique id matches the listed picture's, so the edit kept that picture instead of
		// replacing it.
		assertEquals(feed.getImages().get(0).getUniqueId(), edited.getImages().get(0).getUniqueId());
	}

	@Test
	public void openedWithoutExtrasTheScreenClosesWithoutCrashing() {
		WriteFeedActivity writer = Robolectric.buildActivity(WriteFeedActivity.class, new Intent(RuntimeEnvironment.getApplication(), WriteFeedActivity.class)).setup().get();
		// With no feed_type, feed_mode or feed_info extras, the screen finishes during setup
		// instead of throwing.
		assertTrue(writer.isFinishing());
	}

	@Test
	public void savingAMiningFeedListedWithoutAnAddressAsksForItsPlace() {
		// a mining feed as the feed list parses it when the server sends no address for it
		MessageDetail mined = new MessageDetail();
		mined.setFeedIdx(7);
		mined.setExpanded(true);
		mined.setLatitude("37.5796");
		mined.setLongitude("126.9770");
		mined.setPlaceName("Tea House");
		// Modify mode for a MINING feed that has coordinates and a place name but no address.
		Intent modify = new Intent(RuntimeEnvironment.getApplication(), WriteFeedActivity.class).putExtra("feed_type", FeedTypes.RewardType.MINING)
				.putExtra("feed_mode", FeedTypes.EditMode.MODIFY).putExtra("feed_info", mined);
		WriteFeedActivity editor = Robolectric.buildActivity(WriteFeedActivity.class, parceled(modify)).setup().get();
		((FPEditTextForFeed) editor.findViewById(R.id.edit_hash_tag)).getEditText().setText("#tea");
		((EditText) editor.findViewById(R.id.edit_explain)).setText("green tea in the garden");
		FeedMenuTabActivityTest.pause();
		editor.findViewById(R.id.save).performClick();
		// Save is refused with the place-empty message in a dialog, even though a place name is
		// set.
		assertEquals(editor.getString(R.string.homepage_write_place_empty), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvBody)).getText().toString());
	}

	/** The feed the gallery hands on with one picture picked, as it does on submit. */
	private static MessageDetail picked(String name) throws Exception {
		// Only the picture's file path and the type image are set on the ImageItem.
		File picture = picture(name);
		ImageItem item = new ImageItem();
		item.setOrigin(picture.getPath());
		item.setType("image");
		MessageDetail draft = new MessageDetail();
		draft.setMediaList(new ArrayList<>(Arrays.asList(item)));
		return draft;
	}

	/** The rows of the mining tab's list, or null before it shows. */
	private static FeedAdapter miningList(MainActivity main) {
		for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
			// The mining tab's list is its child fragment tagged 0; fragments of other tabs give
			// null.
			Fragment list = tab instanceof MiningTabFragment ? tab.getChildFragmentManager().findFragmentByTag("0") : null;
			// Null until that list fragment's view exists.
			if (list != null && list.getView() != null) return (FeedAdapter) ((RecyclerView) list.getView().findViewById(R.id.feedList)).getAdapter();
		}
		return null;
	}

	@Test
	public void aMiningFeedWrittenWithAPictureAtItsPlaceIsListedInTheMiningTab() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Location permissions are granted before MainActivity starts, so the mining flow can read
		// a position.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "yeri")).setup().get();
		FeedMenuTabActivityTest.pause();
		// The write button comes before the mining feed button, and each tap follows a pause.
		main.findViewById(R.id.btn_write_feed).performClick();
		FeedMenuTabActivityTest.pause();
		main.findViewById(R.id.btn_mining_feed).performClick();
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;

		Intent pick = new Intent(main, LocationActivity.class).putExtra("feed_type", gallery.getSerializableExtra("feed_type"))
				.putExtra("feed_mode", gallery.getSerializableExtra("feed_mode")).putExtra("feed_info", picked("tea.png"));
		LocationActivity picker = Robolectric.buildActivity(LocationActivity.class, parceled(pick)).setup().get();
		// gps sets the device position after the map screen exists, so its next step has a fix.
		gps(37.5796, 126.9770);
		FeedMenuTabActivityTest.pause();
		picker.findViewById(R.id.btn_map_write_next).performClick();
		Intent write;
		do {
			write = nextStartedActivity(30000);
		} while (write != null && (write.getAction() != null || !WriteFeedActivity.class.getName().equals(write.getComponent().getClassName())));

		// the address a device's geocoder gives for the fix (Robolectric's knows none)
		MessageDetail located = write.getParcelableExtra("feed_info");
		// The feed's thumbnail field carries the address, and the changed feed replaces the extra
		// before the writer is built.
		located.setThumbnail("12 Tea Street");
		write.putExtra("feed_info", located);

		// the place's name, a tag and a line of text, then save without the optional sales hours
		WriteFeedActivity writer = Robolectric.buildActivity(WriteFeedActivity.class, parceled(write)).setup().get();
		((FPEditTextForFeed) writer.findViewById(R.id.edit_hash_tag)).getEditText().setText("#tea");
		((EditText) writer.findViewById(R.id.edit_place)).setText("Tea House");
		((EditText) writer.findViewById(R.id.edit_explain)).setText("green tea in the garden");
		writer.findViewById(R.id.save).performClick();
		// frameRight on the dialog that save opens goes on without the sales hours.
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		assertTrue(writer.isFinishing());
		// As in the first test, the recorded service intent is run by hand to upload the feed.
		Robolectric.buildService(FeedWriteService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		await(() -> DatabaseService.getInstance(app).getLatestEmoticonInfo() == null); // uploaded, its draft gone

		// the mining tab lists it with its place and picture
		((TabLayout) main.findViewById(R.id.tab_main_layout)).getTabAt(1).select();
		await(() -> miningList(main) != null);
		// The position is given again after the list shows, at the feed's own coordinates.
		gps(37.5796, 126.9770);
		FeedAdapter list = miningList(main);
		await(() -> list.getItemCount() == 1);
		assertEquals("green tea in the garden", list.getItem(0).getContent());
		// getSender2 returns the place name that was typed into edit_place.
		assertEquals("Tea House", list.getItem(0).getSender2());
		assertEquals(1, list.getItem(0).getImages().size());
	}
}
