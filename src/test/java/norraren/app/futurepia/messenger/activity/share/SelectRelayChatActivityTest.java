/*
 * Drives SelectRelayChatActivity under Robolectric against a BackendServer that is started once
 * for the class and stopped after it. The test signs up sam and then rita, has rita befriend sam,
 * and creates and opens a room titled "Lunch". It then opens the relay screen twice with the same
 * text extras. The first pass picks the room on the rooms tab and confirms. The second picks sam
 * on the people tab and confirms. Each pass is checked twice: by the GroupRoomActivity intent that
 * the confirm starts, and by reading the target room's messages back through ChatManager in texts.
 */
package norraren.app.futurepia.messenger.activity.share;

import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivityTest.befriend;
import static norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivityTest.createRoom;
import static norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivityTest.members;
import static norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivityTest.next;
import static norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivityTest.openRoom;
import static norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;
import com.google.firebase.provider.FirebaseInitProvider;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivity;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.chat.ChatMessage;
import norraren.app.futurepia.messenger.chat.parser.ChatManager;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.message.request.ThreadInfo;

/** A chat message relayed, as a room's message menu sends it, to a room and to a friend. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SelectRelayChatActivityTest {
	/**
	 * Shared by each test of the class: created in startServer before any test runs and stopped in
	 * stopServer after the last one.
	 */
	private static BackendServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 443 is the default HTTPS port.
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@Before
	public void startProcess() {
		// Sets up the Firebase provider before each test, as Android does at process start, so it
		// is in place before any activity is built.
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The texts of the room's messages, read as ChatFragment fetches them. */
	private List<String> texts(int roomIdx) throws Exception {
		// The fetch is keyed by the session key read from UserManager, the room idx and a count of
		// 0, the same fields ChatFragment fills.
		ThreadInfo since = new ThreadInfo();
		since.setTitle(new UserManager().getKey(context));
		since.setLevel(roomIdx);
		since.setCount(0);
		ChatManager chat = new ChatManager();
		// A one-element array, because the lambda can only write to an effectively final holder;
		// done turns true only when handleResponse reports success, so a failed fetch leaves await
		// waiting.
		final boolean[] done = new boolean[1];
		chat.requestMessage(since, response -> done[0] = chat.getRequest().handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, false));
		await(() -> done[0]);
		List<String> texts = new ArrayList<>();
		// Each entry of "get_msg" is cast to ChatMessage, and its thumbnail is the message text
		// the assertions look for.
		for (Object m : (List<?>) chat.getRequest().getResult().getValue("get_msg")) texts.add(((ChatMessage) m).getThumbnail());
		return texts;
	}

	/** The relay screen as a message's relay menu entry opens it. */
	private SelectRelayChatActivity openRelay() {
		// The extras say what is relayed: a "text" message with its body, and chat_relay_idx 1.
		Intent relay = new Intent(context, SelectRelayChatActivity.class)
				.putExtra("message_type", "text").putExtra("message", "see you at noon").putExtra("chat_relay_idx", 1);
		// setup() runs create, start and resume, so the tabs and lists exist when the method
		// returns.
		return Robolectric.buildActivity(SelectRelayChatActivity.class, relay).setup().get();
	}

	@Test
	public void aMessageIsRelayedToARoomAndToAFriend() throws Exception {
		// sam's user idx is read right after his own log-in and before rita's, so that befriend is
		// given sam's idx.
		signUpAndLogIn(server, "sam");
		String samIdx = new UserManager().getUserIdx(context);
		signUpAndLogIn(server, "rita");
		befriend(samIdx);
		int roomIdx = createRoom("Lunch", "0");
		openRoom(roomIdx, "Lunch");

		// to a room: the rooms tab, the room's row, the confirm button
		SelectRelayChatActivity relay = openRelay();
		((TabLayout) relay.findViewById(R.id.tab_layout)).getTabAt(1).select();
		// The tab selected just above is index 1, the rooms tab; rita has one room, so the list
		// settles at one row.
		RecyclerView rooms = relay.findViewById(R.id.chatRoomList);
		await(() -> rooms.getAdapter().getItemCount() == 1);
		row(rooms, 0).performClick();
		relay.findViewById(R.id.confirm).performClick();
		// A missing extra reads as the default 0, which fails the comparison with the created
		// room's idx.
		assertEquals(roomIdx, next(GroupRoomActivity.class).getIntExtra("chat_room_idx", 0));
		assertTrue(texts(roomIdx).contains("see you at noon"));

		// to a friend: his row on the people tab, the confirm button; a chat with him holds the message
		SelectRelayChatActivity toPeople = openRelay();
		// A fresh relay screen opens on its default tab, which is the people list used here.
		RecyclerView people = toPeople.findViewById(R.id.rv_people);
		// Six rows are expected, with the friends' header at position 4 showing a count of 1 and
		// sam at position 5.
		await(() -> people.getAdapter().getItemCount() == 6);
		assertEquals(context.getString(R.string.chat_share_number_of_following, 1), ((TextView) row(people, 4).findViewById(R.id.title)).getText().toString());
		// the list: the user himself, his favourites (none), his friends under their titled count; scrolled to the last
		people.scrollToPosition(5);
		await(() -> findPerson(people, "sam") == 5);
		// findPerson is asked again rather than using 5 directly, so the click goes to the view
		// currently showing sam.
		row(people, findPerson(people, "sam")).performClick();
		toPeople.findViewById(R.id.confirm).performClick();
		// A relay to a person opens a chat whose idx is new, so it is read from the started
		// intent; members(chatIdx) must then include sam.
		int chatIdx = next(GroupRoomActivity.class).getIntExtra("chat_room_idx", 0);
		assertTrue(members(chatIdx).containsKey("sam"));
		assertTrue(texts(chatIdx).contains("see you at noon"));
	}

	/** The adapter position of the person listed as nickname, -1 if none. */
	private static int findPerson(RecyclerView people, String nickname) {
		// Only views currently attached are searched, not the adapter's data, so off-screen people
		// are not found.
		for (int i = 0; i < people.getChildCount(); i++) {
			TextView name = people.getChildAt(i).findViewById(R.id.user_name);
			// Rows without a user_name view, such as the header, are skipped by the null check;
			// the match is turned back into an adapter position.
			if (name != null && nickname.equals(name.getText().toString())) return people.getChildAdapterPosition(people.getChildAt(i));
		}
		return -1;
	}
}
