/*
 * Drives the tag-based room lists under Robolectric against a local BackendServer, which is
 * started once before the class and stopped after it. Each test signs up one account and uses it
 * to create open rooms through ChatRoomManager. It then stores a second account's key with
 * UserManager, so the screen under test loads as a user who did not create the rooms. Screens are
 * built from Intents shaped like the ones the app's other screens send. Assertions poll with await
 * until the RecyclerView adapters fill from the server's answers, and settle runs after every test
 * so no request is still pending when the next one starts.
 */
package norraren.app.futurepia.messenger.activity.chatroom;

import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static org.junit.Assert.assertEquals;
import static norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivityTest.rowWith;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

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
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.model2.FlaggedText;
import norraren.app.futurepia.messenger.network.api.request.MailEnvelope;

/** Rooms found by the tags the user picks, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TagRecommendActivityTest {
	/**
	 * Shared by all tests in the class: startServer creates it before the first test and
	 * stopServer stops it after the last.
	 */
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

	private final Context context = RuntimeEnvironment.getApplication();

	/** An open room made as CreateChatRoomActivity sends it, with the hashtag screen's JSON list of tags. */
	private void createRoom(String key, String title, String tags) throws InterruptedException {
		// The description repeats the title, and the type and approval fields are the same fixed
		// strings for every room this helper makes, so rooms differ only in title and tags.
		MailEnvelope room = new MailEnvelope();
		room.setSessionKey(key);
		room.setRoomName(title);
		room.setDescription(title);
		room.setRoomType("1");
		room.setApproval("0");
		room.setTags(tags);
		// A one-element array lets the callback lambda store the response. await polls until it is
		// set, so createRoom returns only after the server answered, and rooms made in a loop are
		// created in call order.
		JSONObject[] answer = new JSONObject[1];
		new ChatRoomManager().createChatRoom(room, response -> answer[0] = response);
		await(() -> answer[0] != null);
	}

	@Test
	public void aPickedTagListsTheRoomsThatCarryIt() throws Exception {
		// Element 1 of signUp's result is the session key that createRoom and setKey take.
		String key = signUp(server, "mona", "secret1")[1];
		createRoom(key, "Book club", "[\"books\",\"tea\"]");
		createRoom(key, "Runners", "[\"running\"]");
		// Storing the second account's key after the rooms exist makes the screen's requests go
		// out as ned, not as the rooms' creator.
		new UserManager().setKey(context, signUp(server, "ned", "secret1")[1]);

		// as RecommendPreviewActivity opens it when a tag is tapped
		ArrayList<FlaggedText> tags = new ArrayList<>();
		tags.add(new FlaggedText("books"));
		Intent open = new Intent(context, TagRecommendActivity.class);
		open.putParcelableArrayListExtra("hash_tag", tags);
		TagRecommendActivity screen = Robolectric.buildActivity(TagRecommendActivity.class, open).setup().get();
		RecyclerView rooms = screen.findViewById(R.id.rv_chat_room);

		await(() -> rooms.getAdapter().getItemCount() > 0);
		// Waiting for any row first and only then asserting exactly one row means a late second
		// row would still fail: Book club carries "books", and Runners does not.
		assertEquals(1, rooms.getAdapter().getItemCount());
	}

	@Test
	public void aTagsNextPageOfRoomsIsInsertedBelowTheFirst() throws Exception {
		String key = signUp(server, "rita", "secret1")[1];
		// Eleven rooms with the same tag: ten fill the first page the screen loads, and the
		// eleventh can only arrive with a next page.
		for (int i = 0; i < 11; i++) createRoom(key, "Kite club " + i, "[\"kites\"]");
		new UserManager().setKey(context, signUp(server, "sami", "secret1")[1]);

		ArrayList<FlaggedText> tags = new ArrayList<>();
		tags.add(new FlaggedText("kites"));
		Intent open = new Intent(context, TagRecommendActivity.class);
		open.putParcelableArrayListExtra("hash_tag", tags);
		TagRecommendActivity screen = Robolectric.buildActivity(TagRecommendActivity.class, open).setup().get();
		RecyclerView rooms = screen.findViewById(R.id.rv_chat_room);
		await(() -> rooms.getAdapter().getItemCount() == 10);
		// told is taken after the first page is in and before the scroll, so it gathers only what
		// the adapter reports afterwards. The assertion expects that single insertion entry and
		// nothing more, so a full list refresh would fail it.
		java.util.List<String> told = GroupRoomActivityTest.told(rooms);
		// Bringing row 9, the last of the first ten, into view is what this test relies on to make
		// the screen ask for the next page.
		GroupRoomActivityTest.row(rooms, 9);
		await(() -> rooms.getAdapter().getItemCount() > 10);
		assertEquals(java.util.List.of("inserted 10+1"), told);
	}

	@Test
	public void thePreviewsMoreButtonListsTheOpenRooms() throws Exception {
		String key = signUp(server, "opal", "secret1")[1];
		// Four rooms share one tag, created oldest first in this order, so Chess nights is the
		// oldest and Poker the newest.
		for (String title : new String[] {"Chess nights", "Go club", "Bridge", "Poker"}) createRoom(key, title, "[\"chess\"]");
		new UserManager().setKey(context, signUp(server, "piet", "secret1")[1]);

		// as the chat tab opens the preview, whose "more" opens the full list
		RecommendPreviewActivity preview = Robolectric.buildActivity(RecommendPreviewActivity.class, new Intent(context, RecommendPreviewActivity.class)).setup().get();
		// the preview shows the three newest; the full list the fourth as well
		await(() -> rowWith(preview.findViewById(R.id.rv_recommend_list), "Go club") != null);
		assertEquals(3, ((RecyclerView) preview.findViewById(R.id.rv_recommend_list)).getAdapter().getItemCount());
		preview.findViewById(R.id.btn_recommend_more).performClick();
		// The Intent the more button started is taken from the preview and used unchanged to build
		// the full list screen, so its extras come from the preview itself.
		Intent more = shadowOf(preview).getNextStartedActivity();
		RecommendChatRoomActivity screen = Robolectric.buildActivity(RecommendChatRoomActivity.class, more).setup().get();
		RecyclerView rooms = screen.findViewById(R.id.rv_recommend_list);
		// Chess nights, the oldest of the four, is the one room the three-row preview leaves out,
		// so finding it proves the full list reaches past the preview.
		await(() -> rowWith(rooms, "Chess nights") != null);
	}
}
