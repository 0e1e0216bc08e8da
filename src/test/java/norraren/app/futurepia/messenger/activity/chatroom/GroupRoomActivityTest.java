/*
 * Drives the group and 1:1 chat screens end to end under Robolectric. Most tests sign users up on
 * a locally started backend, build rooms and messages through the app's own request managers, then
 * open activities and assert on their views, the local message store and the backend's answers.
 * Each request helper sets a completion flag that await polls, so a test goes on only once that
 * response has been handled. Robolectric does not launch activities started by a click: next reads
 * the started Intent and the test builds that activity itself. One server serves the whole class,
 * and each test's teardown settles pending requests and clears the database singleton.
 */
package norraren.app.futurepia.messenger.activity.chatroom;

import static norraren.app.futurepia.messenger.Accounts.uploadPicture;
import static norraren.app.futurepia.messenger.Accounts.picture;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.logIn;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static norraren.app.futurepia.messenger.Accounts.userIdx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import java.time.Duration;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import com.google.firebase.provider.FirebaseInitProvider;
import norraren.app.futurepia.messenger.Accounts;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.common.GalleryActivity;
import norraren.app.futurepia.messenger.activity.setting.HashTagMenuActivity;
import norraren.app.futurepia.messenger.activity.setting.ManageBlockedFriendsActivity;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.api.request.ChatReadState;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.chat.adapter.ChatAdapter;
import norraren.app.futurepia.messenger.chat.parser.ChatManager;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.chat.SendStatus;
import norraren.app.futurepia.messenger.chatroom.adapter.ChatRoomMemberAdapter;
import norraren.app.futurepia.messenger.chatroom2.ChatMessage;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.chatroom2.MessageList;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.service.ChatUploadService;
import norraren.app.futurepia.messenger.service.FCMMessagingService;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.chat.request.FileInfo;
import norraren.app.futurepia.messenger.network.api.request.JoinChatRoomParams;
import norraren.app.futurepia.messenger.network.api.request.ScoredTitle;
import norraren.app.futurepia.messenger.network.api.request.LabeledValue;
import norraren.app.futurepia.messenger.network.api.request.RankedEntry;
import norraren.app.futurepia.messenger.network.message.request.AccountInfo;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.view.FPEditText;
import norraren.app.futurepia.messenger.network.api.request.ChatRoomInfoRequest;
import norraren.app.futurepia.messenger.network.api.request.CountHolder;
import norraren.app.futurepia.messenger.network.api.request.CreateChatRequest;
import norraren.app.futurepia.messenger.network.api.request.IndexedIdList;
import norraren.app.futurepia.messenger.network.api.request.MailEnvelope;
import norraren.app.futurepia.messenger.network.message.request.AccountInfo;

/** Group chat rooms opened from the main screen's chat tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GroupRoomActivityTest {
	/**
	 * Shared by every test in the class: started before the first test and stopped after the last.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Bound to 443, the standard HTTPS port.
		server = BackendServer.start(443);
		server.trustForClients();
	}

	/**
	 * Every helper passes this application as the Context for keys, storage and response handling.
	 */
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The process start as Android does it: the manifest's content providers first (Firebase's among them). */
	@Before
	public void startProcess() {
		// Robolectric builds a fresh application for each test, so Firebase's init provider is set
		// up again each time, before any activity or service of the test runs.
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
	}

	/** Each test ends once its requests are answered, and its process gets its own local database. */
	@After
	public void forgetDatabase() throws Exception {
		// settle runs before the reset, so any response still in flight is handled while the old
		// database object is still the one in place.
		settle();
		// The private static field that DatabaseService keeps its shared object in is reached by
		// reflection and set to null, so a later getInstance call has no object from this test to
		// return. The tests that switch phones mid-test call this method directly, then delete the
		// database file.
		java.lang.reflect.Field instance = DatabaseService.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A group room made as CreateChatRoomActivity sends it; returns its idx. */
	public static int createRoom(String title, String approval) throws Exception {
		// The room type, description, tags (text of a JSON array) and the logged-in user's session
		// key are fixed here, and approval is passed through. The tests that pass "1" later find
		// their joiners among the waiting users, not among the members.
		MailEnvelope room = new MailEnvelope();
		room.setApproval(approval);
		room.setRoomType("1");
		room.setDescription("about " + title);
		room.setTags("[\"books\"]");
		room.setRoomName(title);
		room.setSessionKey(new UserManager().getKey(app()));
		ChatRoomManager rooms = new ChatRoomManager();
		// A one-element array, because the lambda may only write to an effectively final variable.
		// The flag takes handleResponse's result, so a response that is not handled as a success
		// leaves it false and await keeps polling.
		final boolean[] done = new boolean[1];
		rooms.createChatRoom(room, response -> done[0] = rooms.getRequest().handleResponse(app(), response, CmdParam.ResultTiming.WHEN_SUCESS, false));
		await(() -> done[0]);
		// The new room's index is read from the result stored under "create", cast to CountHolder.
		return ((CountHolder) rooms.getRequest().getResult().get("create")).getRoomIdx();
	}

	/** Joins the room as GroupRoomPreviewActivity's join button sends it, with another user's key. */
	public static void join(String key, int roomIdx) throws Exception {
		JoinChatRoomParams params = new JoinChatRoomParams();
		// The room index travels as its decimal string, and the user is the key passed in, not the
		// logged-in user's, so another user joins without having to log in.
		params.setRoomId(String.valueOf(roomIdx));
		params.setUserId(key);
		ChatRoomManager rooms = new ChatRoomManager();
		final boolean[] done = new boolean[1];
		rooms.joinChatRoom(params, response -> done[0] = rooms.getRequest().handleResponse(app(), response, CmdParam.ResultTiming.WHEN_SUCESS, false));
		await(() -> done[0]);
	}

	/** Adds the user as a friend, as AddFriendByIdActivity's add button sends it. */
	public static void befriend(String userIdx) throws Exception {
		ChatReadState friend = new ChatReadState();
		// The friend is added for the logged-in user's key, while the friend is named by his user
		// index, not his key.
		friend.setKey(new UserManager().getKey(app()));
		friend.setFriendIdx(userIdx);
		UserManager users = new UserManager();
		final boolean[] added = new boolean[1];
		// UserManager exposes its request through getHttpRequest, where ChatRoomManager uses
		// getRequest.
		users.registerFriendOfUser(friend, response -> added[0] = users.getHttpRequest().handleResponse(app(), response, CmdParam.ResultTiming.WHEN_SUCESS, false));
		await(() -> added[0]);
	}

	/** The room's members by nickname, with their grade, as the app's member list request reads them. */
	public static java.util.Map<String, FeedTypes.RoomRole> members(int roomIdx) {
		RankedEntry page = new RankedEntry();
		page.setToken(new UserManager().getKey(app()));
		page.setChatRoomIdx(roomIdx);
		// Only the first page of up to 50 members is read, with an empty keyword and sort order,
		// so a larger room's later members would be missing.
		page.setPage(1);
		page.setLimit(50);
		page.setKeyword("");
		page.setSortOrder("");
		ChatRoomManager rooms = new ChatRoomManager();
		final boolean[] done = new boolean[1];
		rooms.getChatRoomUserList(page, response -> done[0] = rooms.getRequest().handleResponse(app(), response, CmdParam.ResultTiming.WHEN_SUCESS, false));
		// members is called inside other tests' await lambdas, which cannot throw checked
		// exceptions, so await's InterruptedException is rethrown unchecked as an AssertionError.
		try {
			await(() -> done[0]);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// A TreeMap orders the nicknames, so keySet can be compared with a Set or a sorted string.
		// Two members with the same nickname would keep only the last one.
		java.util.Map<String, FeedTypes.RoomRole> members = new java.util.TreeMap<>();
		// Each entry's getRecipient gives the nickname key and getType gives the RoomRole stored
		// with it.
		for (ChatMessage m : (java.util.List<ChatMessage>) rooms.getRequest().getResult().get("chat_room_user_list")) members.put(m.getRecipient(), m.getType());
		return members;
	}

	/** The list's row at position, made and bound as the list does it. */
	static View bound(RecyclerView list, int position) {
		RecyclerView.Adapter adapter = list.getAdapter();
		// A fresh holder is made and bound outside the list's own layout, so this works for rows
		// that are not on screen. The view is not attached to the list, and its listeners are
		// whatever the adapter set during binding.
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
		adapter.bindViewHolder(holder, position);
		return holder.itemView;
	}

	/** The member list's row showing nickname, null if none. */
	static View memberRow(RecyclerView list, String nickname) {
		// Every row is bound anew on each call, so one lookup in a list of n rows costs n binds.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			View row = bound(list, i);
			// Member rows show the nickname in one of two views, depending on the row's layout. A
			// layout without one of them returns null for it, and that case is skipped.
			for (int id : new int[] {R.id.tv_nickname_with_date, R.id.tv_nickname_with_button}) {
				TextView name = row.findViewById(id);
				if (name != null && nickname.equals(name.getText().toString())) return row;
			}
		}
		return null;
	}

	/** Taps the entry of the bottom-sheet menu on screen that reads text. */
	static void tapMenu(String text) {
		// Only the dialog shown most recently is searched, so the menu must be the last dialog
		// opened.
		android.app.Dialog menu = ShadowDialog.getLatestDialog();
		ArrayList<View> found = new ArrayList<>();
		// With FIND_VIEWS_WITH_TEXT, a text view matches when its text contains the searched text,
		// ignoring case. The first match is taken, so an entry whose label contains another
		// entry's label can be picked in its place.
		menu.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View item = found.get(0);
		while (!item.hasOnClickListeners()) item = (View) item.getParent();
		item.performClick();
	}

	/** Opens the room with the Intent the chat tab sends, once it shows its title. */
	public static GroupRoomActivity openRoom(int roomIdx, String title) throws Exception {
		// Only chat_room_idx is passed, the one extra the room reads here.
		Intent open = new Intent(app(), GroupRoomActivity.class).putExtra("chat_room_idx", roomIdx);
		// setup runs create, start, postCreate, resume and visible, so the screen is ready for
		// clicks when it is returned.
		GroupRoomActivity room = Robolectric.buildActivity(GroupRoomActivity.class, open).setup().get();
		// The title view holds the expected title only after the room's own load has been
		// answered. Waiting on it keeps later checks from racing that load.
		await(() -> title.equals(((TextView) room.findViewById(R.id.title)).getText().toString()));
		return room;
	}

	/** Opens the room, then its settings with the room's option button. */
	private ChatRoomSettingActivity openSettings(int roomIdx, String title) throws Exception {
		GroupRoomActivity room = openRoom(roomIdx, title);
		// The click only starts an Intent. next takes that Intent, and the settings screen is
		// built from it here.
		room.findViewById(R.id.option).performClick();
		ChatRoomSettingActivity settings = Robolectric.buildActivity(ChatRoomSettingActivity.class, next(ChatRoomSettingActivity.class)).setup().get();
		await(() -> title.equals(((TextView) settings.findViewById(R.id.tv_title)).getText().toString()));
		// the user's authority in the room has come (the managers' entries take clicks)
		await(() -> settings.findViewById(R.id.set_basic_info).hasOnClickListeners());
		return settings;
	}

	/** The next screen started, which must be of the class given. */
	public static Intent next(Class<?> screen) throws InterruptedException {
		// Waits up to 10 seconds for a started activity, then fails the test if none came.
		Intent intent = nextStartedActivity(10000);
		assertNotNull("no screen started", intent);
		// A component's toString reads like ComponentInfo{package/class}. The regex deletes
		// everything up to the slash, and the closing brace, leaving the full class name to
		// compare with screen.getName().
		assertEquals(screen.getName(), String.valueOf(intent.getComponent()).replaceAll(".*/|}", ""));
		return intent;
	}

	/** The message of an error dialog on screen, null if none shows. */
	public static String shownMessage() {
		// Dialogs that were dismissed stay in the shadow's list, so isShowing filters them. Only
		// dialogs with a tvBody view count, and the first one found wins.
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			android.widget.TextView body = dialog.findViewById(R.id.tvBody);
			if (dialog.isShowing() && body != null) return body.getText().toString();
		}
		return null;
	}

	/** The row at position, scrolled into view as the screen lays it out on a phone. */
	public static View row(RecyclerView list, int position) {
		// Running the main looper's clock 100 ms forward lets posted adapter updates and short
		// delayed work finish before the layout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// scrollToPosition only records the request. The exact measure and layout at 1080 by 1920
		// pixels carry it out, so a holder for the position exists afterwards. The paging tests
		// rely on this: laying the list out at its last row is what makes those screens ask for
		// their next page.
		list.scrollToPosition(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		// findViewHolderForAdapterPosition returns null for a position that was not laid out, so
		// this line needs the layout above to have brought the position on screen.
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** What the list is told of rows changed or inserted from now on, as "changed 3+2" or "inserted 3+2". */
	public static java.util.List<String> told(RecyclerView list) {
		java.util.List<String> told = new ArrayList<>();
		// Only range changes and insertions are recorded. Removals, moves and whole-list
		// notifications (onChanged) leave no entry, so a list that reloads entirely leaves the
		// result empty. For example, a header and 10 members at positions 0 to 10, followed by 2
		// more members, yield one entry, "inserted 11+2".
		list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onItemRangeChanged(int start, int count) {
				told.add("changed " + start + "+" + count);
			}

			@Override
			public void onItemRangeInserted(int start, int count) {
				told.add("inserted " + start + "+" + count);
			}
		});
		// The list is filled later by the observer, as the adapter notifies. Reading it right
		// after registration shows only what has been notified so far.
		return told;
	}

	/** A text written in the room with the writer's key, as ChatUploadService sends it. */
	public static void say(String key, int roomIdx, String text) throws Exception {
		// The message's fields go through AccountInfo's setters as they stand: the writer's key
		// via setPhone, the room index via setLevel, the text via setEmail and the kind "text" via
		// setCity. The sticker test finds the same kind words in stored rows' getSenderIcon.
		AccountInfo message = new AccountInfo();
		message.setPhone(key);
		message.setLevel(roomIdx);
		message.setEmail(text);
		message.setCity("text");
		ChatManager chat = new ChatManager();
		final boolean[] done = new boolean[1];
		// Any member's key may be passed, so messages appear from users who are not logged in on
		// this phone.
		chat.requestWrite(message, response -> done[0] = chat.getRequest().handleResponse(app(), response, CmdParam.ResultTiming.WHEN_SUCESS, false));
		await(() -> done[0]);
	}

	/** The texts of the room's chat rows, newest first, each scrolled into view as the user scrolls back through them. */
	public static java.util.List<String> chatTexts(GroupRoomActivity room) {
		// Position 0 is the newest row, so the result runs newest first.
		RecyclerView chat = room.findViewById(R.id.rv_chat);
		java.util.List<String> texts = new ArrayList<>();
		for (int i = 0; i < chat.getAdapter().getItemCount(); i++) {
			// Each row shows its text in either the other-user or the own-user view. Only visible
			// ones are added, so a row whose text is hidden, such as a sticker or a hidden
			// message, adds nothing. This is how the hiding test sees a message vanish.
			for (int id : new int[] {R.id.other_content_text, R.id.my_content_text}) {
				// Each position is scrolled into view and laid out before it is read, since a
				// RecyclerView holds holders only for rows on screen.
				TextView text = row(chat, i).findViewById(id);
				if (text.getVisibility() == View.VISIBLE) texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	/** A feed written in the room, as FeedWriteService sends it. */
	private static CmdParam writeFeed(int roomIdx, String content) throws Exception {
		ApiInfo writeApi = new ApiInfo(ApiInfo.ApiType.FEED_API);
		writeApi.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam write = new CmdParam(writeApi);
		// Besides the key, room and content, the fixed values are an empty JSON array for
		// unique_id, an empty hashtag, open_degree 0 and is_mine "N".
		write.addParam("key", new UserManager().getKey(app()));
		write.addIntParam("chat_room_idx", roomIdx);
		write.addParam("content", content);
		write.addParam("unique_id", "[]");
		write.addParam("hashtag", "");
		write.addIntParam("open_degree", 0);
		write.addParam("is_mine", "N");
		// toRequestString returns the backend's answer text. That text is parsed as JSON and
		// handed to handleBackgroundResponse on the test thread, which fills the results, among
		// them feed_idx, that callers read from the returned CmdParam.
		write.handleBackgroundResponse(app(), new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS);
		return write;
	}

	/** True once the app's local store holds the text among the room's messages. */
	private static boolean stored(int roomIdx, String text) {
		// Reads every stored row of the room (offset 0, up to Integer.MAX_VALUE rows) and compares
		// each row's getThumbnail with the text, since stored rows keep a text message's content
		// there.
		return DatabaseService.getInstance(app()).getChatInfoList(roomIdx, 0, Integer.MAX_VALUE).stream().anyMatch(m -> text.equals(m.getThumbnail()));
	}

	@Test
	public void aMessageSentToASmallerRoomWhileTheUserWasAwayShowsAfterTheStartUpSync() throws Exception {
		// Element 1 of signUp's array is the key that join and say use. signUpAndLogIn then logs a
		// second user in and returns the Intent that the main screen is built from.
		String sven = signUp(server, "sven", "secret1")[1];
		Intent main = signUpAndLogIn(server, "tove");
		// Two rooms, the second left with fewer messages than the first, so the sync below reaches
		// a room that has fewer messages than another.
		int big = createRoom("Hikes", "0");
		int small = createRoom("Maps", "0");
		join(sven, big);
		join(sven, small);
		for (int i = 0; i < 3; i++) say(sven, big, "trail " + i);
		// Building MainActivity runs its start-up sync. Once the bigger room's newest message is
		// stored, that first sync has reached it.
		Robolectric.buildActivity(MainActivity.class, main).setup();
		await(() -> stored(big, "trail 2"));

		// while the user is away a message comes to the room with fewer messages; the next start syncs it
		say(sven, small, "while away");
		// A second build of MainActivity is the user's next start.
		Robolectric.buildActivity(MainActivity.class, main).setup();
		await(() -> stored(small, "while away"));
		// chatTexts reads the rows the screen shows, so the message must reach the list and not
		// only the store.
		java.util.List<String> shown = chatTexts(openRoom(small, "Maps"));
		assertTrue(shown.toString(), shown.contains("while away"));
	}

	@Test
	public void theRoomShowsItsNewestStoredMessagesAndScrollingBackLoadsTheEarlierOnes() throws Exception {
		String wera = signUp(server, "wera", "secret1")[1];
		Intent main = signUpAndLogIn(server, "ulf");
		int roomIdx = createRoom("Tales", "0");
		int other = createRoom("Notes", "0");
		join(wera, roomIdx);
		// Each message here is written by the other user, at 25 lines numbered 0 to 24.
		for (int i = 0; i < 25; i++) {
			say(wera, roomIdx, "line " + i);
			// a message in another room between them takes no number in this one
			if (i == 12) say(new UserManager().getKey(app()), other, "aside");
		}
		Robolectric.buildActivity(MainActivity.class, main).setup();
		await(() -> stored(roomIdx, "line 24"));

		// the newest 20 stored rows, newest first
		RecyclerView chat = openRoom(roomIdx, "Tales").findViewById(R.id.rv_chat);
		assertEquals(20, chat.getAdapter().getItemCount());
		assertEquals("line 24", ((TextView) row(chat, 0).findViewById(R.id.other_content_text)).getText().toString());
		assertEquals("line 5", ((TextView) row(chat, 19).findViewById(R.id.other_content_text)).getText().toString());
		// scrolled back to the oldest shown, the earlier ones follow it
		await(() -> chat.getAdapter().getItemCount() > 20);
		assertEquals("line 4", ((TextView) row(chat, 20).findViewById(R.id.other_content_text)).getText().toString());
		// The list ends with as many rows as the store counts for the room.
		assertEquals(DatabaseService.getInstance(app()).getChatCount(roomIdx), chat.getAdapter().getItemCount());
	}

	@Test
	public void aRoomOpenedWithNothingStoredShowsItsNewestMessages() throws Exception {
		String gus = signUp(server, "gus", "secret1")[1];
		signUpAndLogIn(server, "hedy");
		int roomIdx = createRoom("Ferns", "0");
		join(gus, roomIdx);
		// No MainActivity is built here, so no start-up sync stores these 25 messages.
		for (int i = 0; i < 25; i++) say(gus, roomIdx, "leaf " + i);

		// opened straight away, before any sync has stored the room's messages
		RecyclerView chat = openRoom(roomIdx, "Ferns").findViewById(R.id.rv_chat);
		// The rows come from the room's own load, since the store holds none of them yet.
		await(() -> chat.getAdapter().getItemCount() > 0);
		// The same newest-20 window as when the messages were stored: leaf 24 at position 0, leaf
		// 5 at position 19.
		assertEquals("leaf 24", ((TextView) row(chat, 0).findViewById(R.id.other_content_text)).getText().toString());
		assertEquals("leaf 5", ((TextView) row(chat, 19).findViewById(R.id.other_content_text)).getText().toString());
	}

	@Test
	public void aLinkInAMessageShowsThePagesPreviewCard() throws Exception {
		// the linked page, on the plain http port of a host the hosts file maps to loopback
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		site.createContext("/trail.html", exchange -> {
			// The page holds only og:title and og:description meta tags, which supply the card's
			// title and text below.
			byte[] page = ("<html><head><meta property=\"og:title\" content=\"Lake trail\">"
					+ "<meta property=\"og:description\" content=\"Twelve kilometres around the lake\"></head></html>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			// The length sent matches the bytes written, so the client reads a complete body.
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		// The server stops in the finally block, so port 80 is freed even when an assertion fails,
		// and stop(0) waits for no pending exchange.
		site.start();
		try {
			String ebba = signUp(server, "ebba", "secret1")[1];
			signUpAndLogIn(server, "finn");
			int roomIdx = createRoom("Walks", "0");
			join(ebba, roomIdx);
			say(ebba, roomIdx, "map: http://service.example/trail.html");

			RecyclerView chat = openRoom(roomIdx, "Walks").findViewById(R.id.rv_chat);
			// Each call lays the newest row out again and reads the given view, since the preview
			// fills in after the row first shows.
			java.util.function.Function<Integer, String> card = id -> ((TextView) row(chat, 0).findViewById(id)).getText().toString();
			// The count is checked first because row(chat, 0) fails on an empty list.
			await(() -> chat.getAdapter().getItemCount() > 0 && "Lake trail".equals(card.apply(R.id.tv_other_linked_preview_title)));
			assertEquals("Twelve kilometres around the lake", card.apply(R.id.tv_other_linked_preview_content));
			// The card's address line shows the host alone, without the scheme or the page's path.
			assertEquals("service.example", card.apply(R.id.tv_other_linked_preview_url));
		} finally {
			site.stop(0);
		}
	}

	@Test
	public void aStickerPickedFromThePanelIsSentAsItsPictureAndKeptInTheRecentTab() throws Exception {
		String lukas = signUp(server, "lukas", "secret1")[1];
		signUpAndLogIn(server, "maja");
		int roomIdx = createRoom("Doodles", "0");
		join(lukas, roomIdx);
		GroupRoomActivity room = openRoom(roomIdx, "Doodles");
		RecyclerView chat = room.findViewById(R.id.rv_chat);
		// the room's two notices have come
		await(() -> chat.getAdapter().getItemCount() == 2);
		ViewPager sets = room.findViewById(R.id.vp_emoticon);
		// the panel's page on screen, once it has scrolled there (as a drawn frame ends the scroll)
		java.util.function.Supplier<GridView> shown = () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			sets.computeScroll();
			for (int i = 0; ; i++) if (sets.getChildAt(i).getLeft() == sets.getScrollX()) return sets.getChildAt(i).findViewById(R.id.gv_emoticon);
		};

		// the Sticker button opens the panel on the first set; the sticker tapped shows its preview, then Send sends it
		room.findViewById(R.id.add_emoticon).performClick();
		// The first sticker of the set on screen is tapped.
		shown.get().getChildAt(0).performClick();
		assertEquals(View.VISIBLE, room.findViewById(R.id.preview_emoticon_layout).getVisibility());
		room.findViewById(R.id.send).performClick();
		// Robolectric records started services without running them. The upload service is built
		// from the next started service's Intent and given one start command (flags 0, start id
		// 1), which sends the message.
		Robolectric.buildService(ChatUploadService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);

		// the stored message is a sticker without caption, its row shows the sticker's picture alone
		java.util.function.Supplier<java.util.List<String>> captions = () -> DatabaseService.getInstance(app()).getChatInfoList(roomIdx, 0, Integer.MAX_VALUE).stream()
				.filter(m -> "sticker".equals(m.getSenderIcon())).map(m -> m.getThumbnail()).toList();
		await(() -> !captions.get().isEmpty());
		// Exactly one sticker row, with an empty caption.
		assertEquals(java.util.List.of(""), captions.get());
		java.util.function.Supplier<ImageView> sticker = () -> row(chat, 0).findViewById(R.id.my_sticker_down);
		await(() -> sticker.get().getDrawable() != null);
		// The drawable is no longer the loading placeholder, so the sticker's picture has been
		// set.
		assertNotEquals(R.drawable.img_loading_pic, shadowOf(sticker.get().getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, row(chat, 0).findViewById(R.id.my_content_text).getVisibility());

		// the recent tab now holds it
		row(room.findViewById(R.id.rv_emoticon), 0).findViewById(R.id.emoticon_tab).performClick();
		assertEquals(1, shown.get().getCount());

		// a sticker whose preview is closed is dropped: the text typed then goes as a text message
		shown.get().getChildAt(0).performClick();
		room.findViewById(R.id.close_preview).performClick();
		((TextView) room.findViewById(R.id.input_chat)).setText("no sticker");
		room.findViewById(R.id.send).performClick();
		// As before, the send only starts the upload service, which is run by hand.
		Robolectric.buildService(ChatUploadService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		// Waits until a row of kind "text" is stored, so the send has been handled before the
		// sticker rows are counted again.
		await(() -> DatabaseService.getInstance(app()).getChatInfoList(roomIdx, 0, Integer.MAX_VALUE).stream().anyMatch(m -> "text".equals(m.getSenderIcon())));
		// Still one sticker row, so closing the preview dropped the sticker.
		assertEquals(java.util.List.of(""), captions.get());
	}

	@Test
	public void aMessageTheServerRefusesIsMarkedFailed() throws Exception {
		// The user is the owner and the only member of the room opened below.
		signUpAndLogIn(server, "tyra");
		int roomIdx = createRoom("Kites", "0");
		GroupRoomActivity room = openRoom(roomIdx, "Kites");
		// she has left the room on another phone, so the server refuses what this one still sends
		boolean[] left = new boolean[1];
		// The callback only marks the answer's arrival. The app's response handling is not run, so
		// the screen still open knows nothing of the leave.
		new ChatRoomManager().leaveChatRoom(new ScoredTitle(new UserManager().getKey(app()), roomIdx), response -> left[0] = true);
		await(() -> left[0]);

		((TextView) room.findViewById(R.id.input_chat)).setText("anyone?");
		room.findViewById(R.id.send).performClick();
		// The upload service is run by hand, as in the sticker test.
		Robolectric.buildService(ChatUploadService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		// getChatItemList filters the room's stored rows by send status, given as the enum's
		// ordinal.
		await(() -> !DatabaseService.getInstance(app()).getChatItemList(roomIdx, SendStatus.FAIL.ordinal()).isEmpty());
	}

	@Test
	public void aMessageTheManagerHidesStaysHiddenWhenTheRoomOpensAgainAndForItsWriterOnHisPhone() throws Exception {
		// Both elements are kept: element 0 for logging in as this user later, element 1 as his
		// key.
		String[] ivo = signUp(server, "ivo", "secret1");
		signUpAndLogIn(server, "jana");
		int roomIdx = createRoom("Moths", "0");
		join(ivo[1], roomIdx);
		// The spam is written first, so with the newest row first it ends at position 1, under the
		// later message.
		say(ivo[1], roomIdx, "buy cheap pills");
		say(ivo[1], roomIdx, "a moth at dusk");

		// the manager long-presses the message and hides it from the message menu
		GroupRoomActivity room = openRoom(roomIdx, "Moths");
		RecyclerView chat = room.findViewById(R.id.rv_chat);
		await(() -> chatTexts(room).contains("buy cheap pills"));
		// The long press goes to the other user's balloon at position 1. The message menu it opens
		// is read as the application's latest popup window.
		row(chat, 1).findViewById(R.id.other_layout).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_hidden).performClick();
		await(() -> !chatTexts(room).contains("buy cheap pills"));
		// The row stays in place at position 1 and shows the hidden marker instead of its text.
		assertEquals(View.VISIBLE, row(chat, 1).findViewById(R.id.hidden_message).getVisibility());

		// A second instance of the room, loaded anew, still leaves the text out.
		GroupRoomActivity again = openRoom(roomIdx, "Moths");
		await(() -> chatTexts(again).contains("a moth at dusk"));
		assertFalse(chatTexts(again).contains("buy cheap pills"));

		// the writer, on his own phone with nothing stored, gets the hiding with the room
		forgetDatabase();
		app().deleteDatabase("futurepia_db");
		// logIn takes signUp's element 0. A started activity within 30 seconds shows that the
		// login went through.
		logIn(ivo[0], "ivo", "secret1");
		assertNotNull(nextStartedActivity(30000));
		GroupRoomActivity his = openRoom(roomIdx, "Moths");
		RecyclerView hisChat = his.findViewById(R.id.rv_chat);
		// Both conditions are needed: the row at position 1 must exist before its marker is read.
		await(() -> hisChat.getAdapter().getItemCount() > 1 && row(hisChat, 1).findViewById(R.id.hidden_message).getVisibility() == View.VISIBLE);
		assertTrue(chatTexts(his).contains("a moth at dusk"));
		assertFalse(chatTexts(his).contains("buy cheap pills"));
	}

	@Test
	public void aStrangersNew1to1ChatOpensFromTheChatTabAndHeIsBlockedFromItsBar() throws Exception {
		// Neither user is logged in yet, and both act through their keys.
		String[] di = signUp(server, "di", "secret1");
		String cy = signUp(server, "cy", "secret1")[1];
		// cy starts the chat, as his profile's chat button sends it, and writes in it as ChatUploadService does
		ChatRoomManager rooms = new ChatRoomManager();
		// Two flags, one for the room's creation and one for the first message.
		final boolean[] done = new boolean[2];
		// The request carries the creator's key and a set with one user index, that of the other
		// user.
		rooms.createChat(new CreateChatRequest(cy, java.util.Collections.singleton(userIdx(di[1]))), response -> done[0] = rooms.getRequest().handleResponse(app(), response, CmdParam.ResultTiming.WHEN_SUCESS, false));
		await(() -> done[0]);
		// A 1:1 room's index comes from the result under "create_chat" through getChatRoomIdx,
		// unlike a group room's "create" and getRoomIdx.
		int roomIdx = ((CountHolder) rooms.getRequest().getResult().get("create_chat")).getChatRoomIdx();
		AccountInfo hello = new AccountInfo();
		hello.setPhone(cy);
		hello.setLevel(roomIdx);
		hello.setEmail("Hello");
		hello.setCity("text");
		// This callback only marks the answer's arrival.
		new ChatManager().requestWrite(hello, response -> done[1] = true);
		await(() -> done[1]);
		logIn(di[0], "di", "secret1");
		// The main screen is built from the Intent that the login started.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStartedActivity(30000)).setup().get();
		// the start-up sync has stored his message: the 1:1 chats list shows rooms with new messages
		await(() -> DatabaseService.getInstance(app()).getChatCount(roomIdx) > 0);
		((TabLayout) main.findViewById(R.id.tab_main_layout)).getTabAt(3).select();
		await(() -> main.findViewById(R.id.chatRoomList) != null);
		// Row 0 carries the tv_chat_tab switch. Tapping it changes the list, which then has more
		// than that row.
		row(main.findViewById(R.id.chatRoomList), 0).findViewById(R.id.tv_chat_tab).performClick();
		await(() -> ((RecyclerView) main.findViewById(R.id.chatRoomList)).getAdapter().getItemCount() > 1);
		// Row 1 is the first room under row 0.
		row(main.findViewById(R.id.chatRoomList), 1).performClick();
		GroupRoomActivity room = Robolectric.buildActivity(GroupRoomActivity.class, next(GroupRoomActivity.class)).setup().get();
		View bar = room.findViewById(R.id.user_menu);
		await(() -> bar.getVisibility() == View.VISIBLE);

		// Before the block, the bar's text offers blocking.
		assertEquals(app().getString(R.string.chat_user_block), ((TextView) room.findViewById(R.id.user_block_text)).getText().toString());
		// he is blocked once the room has come, as the room's answer asks his relation again
		java.util.function.BooleanSupplier loadingMembers = () -> Thread.getAllStackTraces().values().stream()
				.anyMatch(frames -> java.util.Arrays.stream(frames).anyMatch(frame -> frame.getClassName().startsWith(norraren.app.futurepia.messenger.keyboard.ChatFragment.class.getName())));
		// Waits until no thread runs that code, settles pending requests, and repeats if settling
		// started it again. The block tap then comes only after the room's answer and the relation
		// it asks for have been handled.
		do {
			await(() -> !loadingMembers.getAsBoolean());
			settle();
		} while (loadingMembers.getAsBoolean());
		room.findViewById(R.id.user_block).performClick();
		// The bar's text turning to unblock shows the block was done, and the input is then
		// disabled.
		await(() -> app().getString(R.string.chat_user_unblock).equals(((TextView) room.findViewById(R.id.user_block_text)).getText().toString()));
		assertFalse(room.findViewById(R.id.input_chat).isEnabled());
		// The blocked friends screen is built without an Intent and must list exactly the blocked
		// user.
		ManageBlockedFriendsActivity blocked = Robolectric.buildActivity(ManageBlockedFriendsActivity.class).setup().get();
		RecyclerView list = blocked.findViewById(R.id.recycler_blocked_users);
		await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
		assertEquals("cy", ((TextView) bound(list, 0).findViewById(R.id.tv_blocked_users_row_user_name)).getText().toString());
	}

	@Test
	public void theSendersUnreadOneStaysOnHisMessageUntilTheOtherMemberReadsIt() throws Exception {
		String[] bo = signUp(server, "bo", "secret1");
		signUpAndLogIn(server, "ari");
		// The logged-in user's key, used as the writer and the room's creator.
		String ari = new UserManager().getKey(app());
		// the 1:1 chat, as his profile's chat button makes it
		ChatRoomManager rooms = new ChatRoomManager();
		final boolean[] done = new boolean[1];
		rooms.createChat(new CreateChatRequest(ari, java.util.Collections.singleton(userIdx(bo[1]))), response -> done[0] = rooms.getRequest().handleResponse(app(), response, CmdParam.ResultTiming.WHEN_SUCESS, false));
		await(() -> done[0]);
		int roomIdx = ((CountHolder) rooms.getRequest().getResult().get("create_chat")).getChatRoomIdx();
		say(ari, roomIdx, "are you up?");
		// A 1:1 room shows the other user's nickname as its title.
		GroupRoomActivity room = openRoom(roomIdx, "bo");
		RecyclerView chat = room.findViewById(R.id.rv_chat);
		await(() -> chatTexts(room).contains("are you up?"));
		// Re-reads the unread count on the newest row each call, after laying the list out again.
		java.util.function.Supplier<TextView> unread = () -> row(chat, 0).findViewById(R.id.my_hit_count);
		assertEquals("1", unread.get().getText().toString());
		// beside a one-line message the 1 stays inside its row, not clipped above it
		assertTrue(unread.get().getTop() >= 0);
		// and apart from its balloon
		assertTrue(unread.get().getRight() < row(chat, 0).findViewById(R.id.my_content).getLeft());

		// a read receipt of the room comes (his own reading sends one) while she hasn't read it: the 1 stays
		FCMMessagingService push = Robolectric.buildService(FCMMessagingService.class).create().get();
		RemoteMessage talkRead = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("launch", "talk_read").addData("idx", String.valueOf(roomIdx)).build();
		push.onMessageReceived(talkRead);
		// settle lets whatever the receipt starts finish before the count is checked.
		settle();
		assertEquals(View.VISIBLE, unread.get().getVisibility());
		assertEquals("1", unread.get().getText().toString());

		// she reads it on her phone, as her chat screen marks the room's messages read up to the newest; her receipt comes
		FileInfo read = new FileInfo();
		read.setKind(roomIdx);
		read.setChecksum(1);
		read.setSize(((ChatAdapter) chat.getAdapter()).getCurrentList().get(0).getEditCount());
		read.setPath(bo[1]);
		final boolean[] marked = new boolean[1];
		new ChatManager().requestSetReadMessage(read, response -> marked[0] = true);
		await(() -> marked[0]);
		// The same receipt again. Now that the other member has read the message, the count goes.
		push.onMessageReceived(talkRead);
		await(() -> unread.get().getVisibility() == View.GONE);
	}

	@Test
	public void theManagerApprovesAppointsAndBlocksMembersFromTheRoomsSettings() throws Exception {
		String nils = signUp(server, "nils", "secret1")[1];
		String olga = signUp(server, "olga", "secret1")[1];
		Intent main = signUpAndLogIn(server, "ines");
		// Approval "1", so the two joiners below wait for the owner's approval.
		int roomIdx = createRoom("Chess", "1");
		join(nils, roomIdx);
		join(olga, roomIdx);

		// the settings' member entry opens the member list
		ChatRoomSettingActivity settings = openSettings(roomIdx, "Chess");
		settings.findViewById(R.id.show_member).performClick();
		Intent memberList = next(ChatRoomMemberListActivity.class);
		ChatRoomMemberListActivity list = Robolectric.buildActivity(ChatRoomMemberListActivity.class, memberList).setup().get();
		RecyclerView rows = list.findViewById(R.id.rv_member_list);
		await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);

		// the waiting users are approved
		list.findViewById(R.id.v_apply_for_member_bg).performClick();
		ApproveForMemberActivity approve = Robolectric.buildActivity(ApproveForMemberActivity.class, next(ApproveForMemberActivity.class)).setup().get();
		RecyclerView waiting = approve.findViewById(R.id.rv_member_list);
		// At least 2, since the list may hold rows besides the two waiting users.
		await(() -> waiting.getAdapter().getItemCount() >= 2);
		for (int i = 0; i < waiting.getAdapter().getItemCount(); i++) {
			// Only rows with a check box are ticked, so any header row is passed over.
			View check = bound(waiting, i).findViewById(R.id.check_box);
			if (check != null) check.performClick();
		}
		approve.findViewById(R.id.btn_approve).performClick();
		// The owner plus the two approved users make 3 members.
		await(() -> members(roomIdx).size() == 3);

		// nils is appointed staff and olga blocked from the member list's menu
		ChatRoomMemberListActivity again = Robolectric.buildActivity(ChatRoomMemberListActivity.class, memberList).setup().get();
		RecyclerView all = again.findViewById(R.id.rv_member_list);
		await(() -> all.getAdapter().getItemCount() >= 3);
		// The row's option button opens the bottom-sheet menu that tapMenu searches.
		memberRow(all, "nils").findViewById(R.id.iv_option).performClick();
		tapMenu(app().getString(R.string.appoint_staff));
		await(() -> members(roomIdx).get("nils") == FeedTypes.RoomRole.staff);
		// The settings screen built by openSettings is still alive and opens the staff screen.
		settings.findViewById(R.id.staff_auth).performClick();
		StaffManageActivity staff = Robolectric.buildActivity(StaffManageActivity.class, next(StaffManageActivity.class)).setup().get();
		RecyclerView staffRows = staff.findViewById(R.id.rv_member_list);
		await(() -> staffRows.getAdapter() != null && memberRow(staffRows, "nils") != null);
		// null means no error dialog is showing.
		assertEquals("the appointment's push was refused", null, shownMessage());
		// The earlier member list's adapter is still used, and its rows are bound afresh.
		memberRow(all, "olga").findViewById(R.id.iv_option).performClick();
		tapMenu(app().getString(R.string.block_member));
		// frameRight confirms the block in the dialog that the menu entry opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		await(() -> !members(roomIdx).containsKey("olga"));
	}

	@Test
	public void theMemberListLoadsTheMembersAfterItsFirstPageWhenScrolled() throws Exception {
		java.util.List<String> fans = new ArrayList<>();
		// 11 joiners plus the owner make 12 members.
		for (int i = 0; i < 11; i++) fans.add(signUp(server, "fan" + i, "secret1")[1]);
		signUpAndLogIn(server, "yara");
		int roomIdx = createRoom("Fans", "0");
		for (String fan : fans) join(fan, roomIdx);

		ChatRoomSettingActivity settings = openSettings(roomIdx, "Fans");
		settings.findViewById(R.id.show_member).performClick();
		ChatRoomMemberListActivity list = Robolectric.buildActivity(ChatRoomMemberListActivity.class, next(ChatRoomMemberListActivity.class)).setup().get();
		RecyclerView rows = list.findViewById(R.id.rv_member_list);
		ChatRoomMemberAdapter adapter = (ChatRoomMemberAdapter) rows.getAdapter();
		// The first page holds 10 members.
		await(() -> adapter.getMembers().size() == 10);
		// Laying the list out at its last row makes it ask for the next page.
		row(rows, adapter.getItemCount() - 1);
		await(() -> adapter.getMembers().size() > 10);
		// 12 members, all with distinct message ids, so the second page repeats none of the first.
		assertEquals(12, adapter.getMembers().size());
		assertEquals(12, adapter.getMembers().stream().map(ChatMessage::getMessageId).distinct().count());
	}

	@Test
	public void theMemberListsNextPageIsInsertedBelowTheHeaderAndTheFirstPage() throws Exception {
		java.util.List<String> fans = new ArrayList<>();
		for (int i = 0; i < 11; i++) fans.add(signUp(server, "cheer" + i, "secret1")[1]);
		signUpAndLogIn(server, "zeno");
		int roomIdx = createRoom("Fans", "0");
		for (String fan : fans) join(fan, roomIdx);

		ChatRoomSettingActivity settings = openSettings(roomIdx, "Fans");
		settings.findViewById(R.id.show_member).performClick();
		ChatRoomMemberListActivity list = Robolectric.buildActivity(ChatRoomMemberListActivity.class, next(ChatRoomMemberListActivity.class)).setup().get();
		RecyclerView rows = list.findViewById(R.id.rv_member_list);
		// 11 rows: the header and the first page of 10 members.
		await(() -> rows.getAdapter().getItemCount() == 11);
		// The observer is registered after the first page, so only later notifications are
		// recorded.
		java.util.List<String> told = told(rows);
		row(rows, 10);
		await(() -> rows.getAdapter().getItemCount() > 11);
		// the header and the first page's 10 members stay, the next page's 2 come below them
		assertEquals(java.util.List.of("inserted 11+2"), told);
	}

	@Test
	public void theNewOwnersListsNextPageIsInsertedBelowTheFirstPage() throws Exception {
		java.util.List<String> fans = new ArrayList<>();
		for (int i = 0; i < 11; i++) fans.add(signUp(server, "voter" + i, "secret1")[1]);
		signUpAndLogIn(server, "yuki");
		int roomIdx = createRoom("Fans", "0");
		for (String fan : fans) join(fan, roomIdx);

		// as the staff screen's delegate button opens it
		Intent open = new Intent(app(), SelectMemberListActivity.class).putExtra("chat_room_idx", roomIdx)
				.putExtra("member_select_type", SelectMemberListActivity.SelectType.delegate_manager.name());
		SelectMemberListActivity select = Robolectric.buildActivity(SelectMemberListActivity.class, open).setup().get();
		RecyclerView rows = select.findViewById(R.id.rv_member_list);
		await(() -> rows.getAdapter().getItemCount() > 0);
		int first = rows.getAdapter().getItemCount();
		java.util.List<String> told = told(rows);
		// Laying out the last row asks for the next page.
		row(rows, first - 1);
		await(() -> rows.getAdapter().getItemCount() > first);
		// One insertion, starting at the old count, of exactly the rows added. For example, if the
		// first page left 10 rows and 2 came after it, the only entry must read "inserted 10+2".
		assertEquals(java.util.List.of("inserted " + first + "+" + (rows.getAdapter().getItemCount() - first)), told);
	}

	@Test
	public void theRoomsMemberListShowsEachMembersNicknameAndPictureAndOpensHisProfile() throws Exception {
		String noor = signUp(server, "noor", "secret1")[1];
		// his picture, as the profile screen uploads it
		uploadPicture(noor, "noor.png");
		signUpAndLogIn(server, "otto");
		int roomIdx = createRoom("Knots", "0");
		join(noor, roomIdx);

		// as the managed rooms' member button opens it
		Intent open = new Intent(app(), GroupRoomMemberListActivity.class).putExtra("chat_room_idx", roomIdx)
				.putExtra("chat_room_name", "Knots").putExtra("chat_room_member_count", 2);
		ActivityController<GroupRoomMemberListActivity> controller = Robolectric.buildActivity(GroupRoomMemberListActivity.class, open).setup();
		GroupRoomMemberListActivity screen = controller.get();
		RecyclerView rows = screen.findViewById(R.id.rv_people_list);
		// Two rows, one per member, with no header.
		await(() -> rows.getAdapter().getItemCount() == 2);
		assertEquals("2", ((TextView) screen.findViewById(R.id.tv_group_room_member_num)).getText().toString());
		java.util.Map<String, View> byName = new java.util.TreeMap<>();
		// Rows are keyed by nickname in a TreeMap, so the checks do not depend on the list's
		// order.
		for (int i = 0; i < 2; i++) byName.put(((TextView) row(rows, i).findViewById(R.id.tv_people_nickname)).getText().toString(), row(rows, i));
		assertEquals("[noor, otto]", byName.keySet().toString());
		ImageView avatar = byName.get("noor").findViewById(R.id.iv_people_img);
		// ico_myaccount is the default avatar. Waiting until another drawable shows means the
		// uploaded picture has loaded.
		await(() -> avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.ico_myaccount);
		ImageView own = byName.get("otto").findViewById(R.id.iv_people_img);
		// The logged-in user has no picture, so his row keeps the default.
		assertEquals(R.drawable.ico_myaccount, shadowOf(own.getDrawable()).getCreatedFromResId());

		byName.get("noor").performClick();
		// The profile Intent carries the member's user index, as a string, under "people_Info".
		assertEquals(userIdx(noor), next(ProfileAndFootPrintActivity.class).getStringExtra("people_Info"));

		// back from his profile: the count shows again, over one list
		controller.pause().resume();
		assertEquals("2", ((TextView) screen.findViewById(R.id.tv_group_room_member_num)).getText().toString());
		settle();
		// One child in the container means the resume did not add a second list.
		assertEquals(1, ((android.view.ViewGroup) screen.findViewById(R.id.linear_container)).getChildCount());
	}

	@Test
	public void aBlockedMemberIsUnblockedFromTheRoomsBlockedListAndMayJoinAgain() throws Exception {
		String kurt = signUp(server, "kurt", "secret1")[1];
		signUpAndLogIn(server, "lena");
		int roomIdx = createRoom("Knots", "0");
		join(kurt, roomIdx);
		// blocked as the member list's menu sends it
		ChatRoomManager rooms = new ChatRoomManager();
		final boolean[] blocked = new boolean[1];
		// The request carries the room, a mutable list holding the user's index parsed to an int,
		// and the owner's key.
		rooms.registerBlockUser(new IndexedIdList(roomIdx, new ArrayList<>(java.util.List.of(Integer.parseInt(userIdx(kurt)))), new UserManager().getKey(app())),
				response -> blocked[0] = rooms.getRequest().handleResponse(app(), response, CmdParam.ResultTiming.WHEN_SUCESS, false));
		await(() -> blocked[0]);

		// the member list's "no rejoin" entry opens the blocked list: its header, then kurt
		Intent open = new Intent(app(), BlockUserActivity.class).putExtra("chat_room_idx", roomIdx);
		BlockUserActivity list = Robolectric.buildActivity(BlockUserActivity.class, open).setup().get();
		RecyclerView rows = list.findViewById(R.id.rv_block_member_list);
		// Two rows: the header and the one blocked user.
		await(() -> rows.getAdapter().getItemCount() == 2);
		// In this list the check box is a TextView labelled with the user's nickname.
		TextView kurtRow = row(rows, 1).findViewById(R.id.check_box);
		assertEquals("kurt", kurtRow.getText().toString());
		kurtRow.performClick();
		list.findViewById(R.id.btn_unblock).performClick();
		// The confirmation dialog shows after the unblock tap, and its frameConfirm is tapped.
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.frameConfirm) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.frameConfirm).performClick();
		// The screen finishes as soon as the confirmation is tapped.
		assertTrue(list.isFinishing());
		// The room was made with approval "0", so the join makes the unblocked user a member
		// again.
		join(kurt, roomIdx);
		assertTrue(members(roomIdx).containsKey("kurt"));
	}

	@Test
	public void aWaitingUserIsRefusedAndTheOtherStillWaits() throws Exception {
		String pete = signUp(server, "pete", "secret1")[1];
		String rosa = signUp(server, "rosa", "secret1")[1];
		signUpAndLogIn(server, "sara");
		// Approval "1", so both joiners wait.
		int roomIdx = createRoom("Kites", "1");
		join(pete, roomIdx);
		join(rosa, roomIdx);

		// as the member list's waiting entry opens the screen
		Intent open = new Intent(app(), ApproveForMemberActivity.class).putExtra("chat_room_idx", roomIdx);
		ApproveForMemberActivity approve = Robolectric.buildActivity(ApproveForMemberActivity.class, open).setup().get();
		RecyclerView waiting = approve.findViewById(R.id.rv_member_list);
		await(() -> waiting.getAdapter().getItemCount() == 2);
		// Only the row of the refused user is ticked.
		for (int i = 0; i < 2; i++) {
			View row = row(waiting, i);
			if ("pete".equals(((TextView) row.findViewById(R.id.tv_user_name)).getText().toString())) row.findViewById(R.id.check_box).performClick();
		}
		approve.findViewById(R.id.btn_delete).performClick();
		await(approve::isFinishing);

		// The screen is built again with the same Intent, to list who still waits.
		ApproveForMemberActivity again = Robolectric.buildActivity(ApproveForMemberActivity.class, open).setup().get();
		RecyclerView left = again.findViewById(R.id.rv_member_list);
		await(() -> left.getAdapter().getItemCount() == 1);
		assertEquals("rosa", ((TextView) row(left, 0).findViewById(R.id.tv_user_name)).getText().toString());
		// The refused user did not become a member.
		assertFalse(members(roomIdx).containsKey("pete"));
	}

	@Test
	public void theRoomsWritePermissionIsSavedFromItsSettings() throws Exception {
		signUpAndLogIn(server, "pia");
		int roomIdx = createRoom("Poems", "0");

		ChatRoomSettingActivity settings = openSettings(roomIdx, "Poems");
		settings.findViewById(R.id.write_auth).performClick();
		WriteFeedAuthActivity auth = Robolectric.buildActivity(WriteFeedAuthActivity.class, next(WriteFeedAuthActivity.class)).setup().get();
		ListView choices = auth.findViewById(R.id.lv_auth_list);
		// the room's present permission (all members) checked once it has come
		await(() -> ((android.widget.RadioButton) choices.getAdapter().getView(FeedTypes.MemberFilter.member.ordinal(), null, choices).findViewById(R.id.btn_radio)).isChecked());
		choices.getAdapter().getView(FeedTypes.MemberFilter.manager.ordinal(), null, choices).findViewById(R.id.btn_radio).performClick();
		// The save button sits in the list's last row.
		choices.getAdapter().getView(choices.getAdapter().getCount() - 1, null, choices).findViewById(R.id.btn_save).performClick();
		await(auth::isFinishing);

		ChatRoomManager rooms = new ChatRoomManager();
		final boolean[] done = new boolean[1];
		// The permission is read back from the backend with the room and key, and returned under
		// "write_feed_auth".
		rooms.getWriteFeedAuthority(new LabeledValue(roomIdx, new UserManager().getKey(app())), response -> done[0] = rooms.getRequest().handleResponse(app(), response, CmdParam.ResultTiming.WHEN_SUCESS, false));
		await(() -> done[0]);
		assertEquals(FeedTypes.MemberFilter.manager, ((MessageList) rooms.getRequest().getResult().get("write_feed_auth")).getKind());
	}

	@Test
	public void theRoomSettingsShowTheOwnersEntriesToTheOwnerAndNotToAMember() throws Exception {
		// Six entries that only the owner sees.
		int[] ownerOnly = {R.id.btn_title, R.id.iv_camera, R.id.btn_cover_image, R.id.set_basic_info, R.id.write_auth, R.id.staff_auth};
		signUpAndLogIn(server, "quinn");
		int roomIdx = createRoom("Quilts", "0");
		ChatRoomSettingActivity owners = openSettings(roomIdx, "Quilts");
		for (int id : ownerOnly) assertEquals(View.VISIBLE, owners.findViewById(id).getVisibility());

		// a member's settings, once the member's authority has come
		signUpAndLogIn(server, "jona");
		join(new UserManager().getKey(app()), roomIdx);
		openRoom(roomIdx, "Quilts").findViewById(R.id.option).performClick();
		ChatRoomSettingActivity members = Robolectric.buildActivity(ChatRoomSettingActivity.class, next(ChatRoomSettingActivity.class)).setup().get();
		await(() -> "Quilts".equals(((TextView) members.findViewById(R.id.tv_title)).getText().toString()));
		// A member's entries never get click listeners, so instead of openSettings' wait, settle
		// lets the authority answer be handled before the checks.
		settle();
		for (int id : ownerOnly) assertEquals(View.GONE, members.findViewById(id).getVisibility());
	}

	@Test
	public void aCoverPickedInTheRoomsSettingsShowsWhenTheyOpenAgainAndToAMember() throws Exception {
		signUpAndLogIn(server, "cleo");
		int roomIdx = createRoom("Dunes", "0");
		File picture = picture("dunes.png");
		// the cover menu's upload entry asks for the storage and camera on the system's screen, where they are allowed, then the gallery's picture is picked
		ChatRoomSettingActivity settings = openSettings(roomIdx, "Dunes");
		settings.findViewById(R.id.btn_cover_image).performClick();
		tapMenu(app().getString(R.string.chat_room_setting_upload_cover_image));
		// The permission request shows up as a started activity with the REQUEST_PERMISSIONS
		// action. Reading it here keeps it from being taken for the gallery below.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStartedActivity(1000).getAction());
		ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		// An array of zeros is PackageManager.PERMISSION_GRANTED for each permission asked.
		settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
		Intent gallery = next(GalleryActivity.class);
		// The result goes back under the gallery Intent's request, carrying one picture path under
		// "GALLERY".
		shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("GALLERY", new ArrayList<>(java.util.List.of(picture.getPath()))));
		ImageView cover = settings.findViewById(R.id.iv_cover);
		await(() -> cover.getDrawable() != null);

		// the owner's settings opened again, then a member's on his own phone, show the cover kept with the room
		ChatRoomSettingActivity reopened = openSettings(roomIdx, "Dunes");
		ImageView again = reopened.findViewById(R.id.iv_cover);
		await(() -> again.getDrawable() != null);
		// and its view entry loads it whole
		reopened.findViewById(R.id.btn_cover_image).performClick();
		tapMenu(app().getString(R.string.chat_room_setting_view_cover_image));
		GroupRoomPreviewActivity preview = Robolectric.buildActivity(GroupRoomPreviewActivity.class, next(GroupRoomPreviewActivity.class)).setup().get();
		View whole = preview.findViewById(R.id.profile_img_filter);
		// The filter view turning visible shows the whole picture has loaded.
		await(() -> whole.getVisibility() == View.VISIBLE);
		// across the screen's width
		assertEquals(preview.getResources().getDisplayMetrics().widthPixels, preview.findViewById(R.id.chat_room_profile_img).getWidth());
		// A fresh local store and a new user play the member's phone.
		forgetDatabase();
		app().deleteDatabase("futurepia_db");
		signUpAndLogIn(server, "dag");
		join(new UserManager().getKey(app()), roomIdx);
		openRoom(roomIdx, "Dunes").findViewById(R.id.option).performClick();
		ChatRoomSettingActivity members = Robolectric.buildActivity(ChatRoomSettingActivity.class, next(ChatRoomSettingActivity.class)).setup().get();
		ImageView theirs = members.findViewById(R.id.iv_cover);
		await(() -> theirs.getDrawable() != null);
	}

	@Test
	public void theFirstViewSettingClosesWhenItsRoomBlocksTheUser() throws Exception {
		signUpAndLogIn(server, "ada");
		int roomIdx = createRoom("Reefs", "0");
		ChatRoomSettingActivity settings = openSettings(roomIdx, "Reefs");
		// The first view screen opens from the settings and is not finishing yet.
		settings.findViewById(R.id.set_first_view).performClick();
		ChatRoomFirstViewSettingActivity firstView = Robolectric.buildActivity(ChatRoomFirstViewSettingActivity.class, next(ChatRoomFirstViewSettingActivity.class)).setup().get();
		assertFalse(firstView.isFinishing());

		// as the push service announces the block (MqttPushService.sendChatRoomBroadcast)
		firstView.sendBroadcast(new Intent("norraren.app.futurepia.CHAT_ROOM_BLOCK_MEMBER").putExtra("chat_room_idx", roomIdx).putExtra("use_refeed", -1));
		// Idling the main looper delivers the broadcast to the screen's receiver.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(firstView.isFinishing());
	}

	@Test
	public void aPictureThatReturnsAfterTheNewRoomFormWasRecreatedIsUploadedWithTheRoom() throws Exception {
		signUpAndLogIn(server, "bea");
		File picture = picture("reef.png");
		// as the chat tab's create entry opens the form; its picture asks for the storage and camera, allowed, then the gallery opens
		ActivityController<CreateChatRoomActivity> controller = Robolectric.buildActivity(CreateChatRoomActivity.class, new Intent(app(), CreateChatRoomActivity.class)).setup();
		CreateChatRoomActivity form = controller.get();
		form.findViewById(R.id.select_pic).performClick();
		// btn_bottom_gallery is the gallery entry of the picture dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_gallery).performClick();
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStartedActivity(1000).getAction());
		ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
		Intent gallery = next(GalleryActivity.class);

		// the system recreates the form while the gallery is open, and the picked picture comes back to the new one
		CreateChatRoomActivity again = controller.recreate().get();
		shadowOf(again).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("GALLERY", new ArrayList<>(java.util.List.of(picture.getPath()))));
		((FPEditText) again.findViewById(R.id.chat_room_name)).setText("Reef");
		again.findViewById(R.id.btn_next).performClick();
		// The tag screen's Intent carries the new room's index, with 0 if it is absent.
		int roomIdx = next(HashTagMenuActivity.class).getIntExtra("chat_room_idx", 0);
		ChatRoomInfoRequest info = new ChatRoomInfoRequest();
		info.setUserId(new UserManager().getKey(app()));
		info.setRoomIdx(roomIdx);
		ChatRoomManager rooms = new ChatRoomManager();
		final boolean[] done = new boolean[1];
		rooms.getChatRoomInfo(info, response -> done[0] = rooms.getRequest().handleResponse(app(), response, CmdParam.ResultTiming.WHEN_SUCESS, false));
		await(() -> done[0]);
		// A non-empty image URL in the room's info shows the picture was uploaded with the room.
		assertFalse(((ChatRoomDetails) rooms.getRequest().getResult().get("chat_room_info")).getImageUrl().isEmpty());
	}

	@Test
	public void aFriendIsInvitedFromTheMemberList() throws Exception {
		signUpAndLogIn(server, "toni");
		// The user index is read while this user is logged in, before the next sign-up switches
		// users.
		String toni = new UserManager().getUserIdx(app());
		signUpAndLogIn(server, "ulla");
		// The friend is added with the second user's key, and the room below is hers.
		befriend(toni);
		int roomIdx = createRoom("Garden", "0");

		ChatRoomSettingActivity settings = openSettings(roomIdx, "Garden");
		settings.findViewById(R.id.show_member).performClick();
		ChatRoomMemberListActivity list = Robolectric.buildActivity(ChatRoomMemberListActivity.class, next(ChatRoomMemberListActivity.class)).setup().get();
		await(() -> ((RecyclerView) list.findViewById(R.id.rv_member_list)).getAdapter().getItemCount() > 0);
		list.findViewById(R.id.add_button).performClick();
		InviteMemberListActivity invite = Robolectric.buildActivity(InviteMemberListActivity.class, next(InviteMemberListActivity.class)).setup().get();
		RecyclerView friends = invite.findViewById(R.id.rv_friend_list);
		// Exactly one friend is listed.
		await(() -> friends.getAdapter().getItemCount() == 1);
		row(friends, 0).findViewById(R.id.cb_select).performClick();
		invite.findViewById(R.id.btn_check).performClick();
		await(() -> members(roomIdx).containsKey("toni"));
		// the room's new messages stored, then the count told
		await(() -> String.format(app().getString(R.string.invited_friends), 1).equals(shownMessage()));
	}

	/** Checks the friend shown by this name in the invite screen's list, scrolling to each row (a row fills the list). */
	private static void pick(InviteMemberListActivity invite, String name) throws Exception {
		RecyclerView friends = invite.findViewById(R.id.rv_friend_list);
		await(() -> friends.getAdapter().getItemCount() > 0);
		for (int i = 0; i < friends.getAdapter().getItemCount(); i++) {
			// A row fills the list, so each friend must be scrolled to before its row can be read.
			friends.scrollToPosition(i);
			View friend = row(friends, i);
			if (name.equals(((TextView) friend.findViewById(R.id.tv_user_name)).getText().toString())) friend.findViewById(R.id.cb_select).performClick();
		}
		// at its end the list has asked for its next page, which repeats none of them
		int listed = friends.getAdapter().getItemCount();
		settle();
		assertEquals(listed, friends.getAdapter().getItemCount());
	}

	@Test
	public void aFriendInvitedIntoAOneToOneChatMakesANewChatOfAllThree() throws Exception {
		// Both friends are named by user index, which befriend takes.
		String kai = Accounts.userIdx(signUp(server, "kai", "secret1")[1]);
		String luz = Accounts.userIdx(signUp(server, "luz", "secret1")[1]);
		signUpAndLogIn(server, "moe");
		befriend(kai);
		befriend(luz);
		// the 1:1 chat, as the chat tab's new-chat button makes it
		InviteMemberListActivity newChat = Robolectric.buildActivity(InviteMemberListActivity.class).setup().get();
		pick(newChat, "kai");
		newChat.findViewById(R.id.btn_check).performClick();
		// The chat screen's Intent carries the new chat's index.
		int single = next(GroupRoomActivity.class).getIntExtra("chat_room_idx", 0);

		// the chat's settings, its members, then their add button
		openRoom(single, "kai").findViewById(R.id.option).performClick();
		ChatRoomSettingActivity settings = Robolectric.buildActivity(ChatRoomSettingActivity.class, next(ChatRoomSettingActivity.class)).setup().get();
		settings.findViewById(R.id.show_member).performClick();
		ChatRoomMemberListActivity list = Robolectric.buildActivity(ChatRoomMemberListActivity.class, next(ChatRoomMemberListActivity.class)).setup().get();
		list.findViewById(R.id.add_button).performClick();
		InviteMemberListActivity invite = Robolectric.buildActivity(InviteMemberListActivity.class, next(InviteMemberListActivity.class)).setup().get();
		pick(invite, "luz");
		invite.findViewById(R.id.btn_check).performClick();

		int chat = next(GroupRoomActivity.class).getIntExtra("chat_room_idx", 0);
		// Inviting a third user makes a different room instead of adding to the 1:1 chat.
		assertNotEquals(single, chat);
		assertEquals(java.util.Set.of("kai", "luz", "moe"), members(chat).keySet());
	}

	@Test
	public void theRoomsFeedTabListsTheFeedWrittenInTheRoom() throws Exception {
		signUpAndLogIn(server, "gina");
		int roomIdx = createRoom("Bakers", "0");
		// The write is kept for its feed_idx result.
		CmdParam write = writeFeed(roomIdx, "rye today");

		GroupRoomActivity room = openRoom(roomIdx, "Bakers");
		((TabLayout) room.findViewById(R.id.tab_layout)).getTabAt(GroupRoomActivity.Tab.FEED.ordinal()).select();

		// The feed list is looked up anew on each call, because the tab fills the container after
		// it is selected.
		java.util.function.Supplier<RecyclerView> list = () -> room.findViewById(R.id.fl_feed_container).findViewById(R.id.feedList);
		await(() -> list.get() != null && list.get().getAdapter().getItemCount() > 0);
		FeedAdapter feeds = (FeedAdapter) list.get().getAdapter();
		assertEquals(1, feeds.getItemCount());
		// feed_idx comes back as a string and is parsed before the comparison.
		assertEquals(Integer.parseInt((String) write.getResult().get("feed_idx")), feeds.getItem(0).getFeedIdx());
		assertEquals(View.VISIBLE, room.findViewById(R.id.fl_feed_container).getVisibility());
	}

	@Test
	public void aRoomIsJoinedFromItsPreview() throws Exception {
		signUpAndLogIn(server, "vera");
		int roomIdx = createRoom("Choir", "0");
		// The second user is now logged in and is not a member.
		signUpAndLogIn(server, "walt");

		// as the room lists open a room the user has not joined
		Intent open = new Intent(app(), GroupRoomPreviewActivity.class).putExtra("chat_room_idx", roomIdx);
		GroupRoomPreviewActivity preview = Robolectric.buildActivity(GroupRoomPreviewActivity.class, open).setup().get();
		await(() -> "Choir".equals(((TextView) preview.findViewById(R.id.title)).getText().toString()));
		preview.findViewById(R.id.btn_join).performClick();
		// The join dialog's frameRight is tapped first, then the confirmation dialog that follows.
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.frameConfirm) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.frameConfirm).performClick();
		assertEquals(roomIdx, next(GroupRoomActivity.class).getIntExtra("chat_room_idx", 0));
		assertTrue(members(roomIdx).containsKey("walt"));
	}

	@Test
	public void theChatTabListsTheRoomAndTheRoomOpensWithItsTabs() throws Exception {
		Intent main = signUpAndLogIn(server, "mira");
		int roomIdx = createRoom("Readers", "0");

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		((TabLayout) activity.findViewById(R.id.tab_main_layout)).getTabAt(3).select();
		await(() -> activity.findViewById(R.id.chatRoomList) != null
				&& ((RecyclerView) activity.findViewById(R.id.chatRoomList)).getAdapter().getItemCount() > 1);
		RecyclerView list = activity.findViewById(R.id.chatRoomList);
		// Two rows: the row with the tab switch and the one room.
		assertEquals(2, list.getAdapter().getItemCount());

		// the room's row opens the room: its feed and chat tabs, the chat with its messages, the session kept
		row(list, 1).performClick();
		Intent open = nextStartedActivity(5000);
		// The component's class name alone is compared, so the package in the Intent does not
		// matter.
		assertEquals(GroupRoomActivity.class.getName(), open.getComponent().getClassName());
		GroupRoomActivity room = Robolectric.buildActivity(GroupRoomActivity.class, open).setup().get();
		// the room's messages reach the local store only after chat/get_hidden_message succeeded
		await(() -> DatabaseService.getInstance(app()).getChatCount(roomIdx) > 0);
		TabLayout tabs = room.findViewById(R.id.tab_layout);
		assertEquals(2, tabs.getTabCount());
		assertEquals(GroupRoomActivity.Tab.CHAT.ordinal(), tabs.getSelectedTabPosition());
		assertEquals("Readers", ((TextView) room.findViewById(R.id.title)).getText().toString());
		// null means no error dialog is showing.
		assertEquals(null, shownMessage());
		// The session key is still held after the room opened.
		assertFalse(new UserManager().getKey(app()).isEmpty());
	}

	@Test
	public void aRoomLeftFromItsRowsMenuInTheChatTabLeavesTheList() throws Exception {
		signUpAndLogIn(server, "kaj");
		// The room is made by one user, and the second user, logged in next, joins it with his own
		// key.
		int roomIdx = createRoom("Hikers", "0");
		Intent main = signUpAndLogIn(server, "rolf");
		join(new UserManager().getKey(app()), roomIdx);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		((TabLayout) activity.findViewById(R.id.tab_main_layout)).getTabAt(3).select();
		await(() -> activity.findViewById(R.id.chatRoomList) != null
				&& ((RecyclerView) activity.findViewById(R.id.chatRoomList)).getAdapter().getItemCount() == 2);
		RecyclerView list = activity.findViewById(R.id.chatRoomList);
		// A long press on the room's row opens the menu with the leave entry.
		row(list, 1).performLongClick();
		tapMenu(app().getString(R.string.mypage_group_room_info_leave));
		// frameRight confirms the leave.
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		// the room's row goes once the server has let him leave
		await(() -> list.getAdapter().getItemCount() == 1);
		assertFalse(members(roomIdx).containsKey("rolf"));
	}

	@Test
	public void theGroupRoomListRecreatedAfterANewIntentShowsTheUserOfThatIntent() throws Exception {
		String ola = signUp(server, "ola", "secret1")[1];
		signUpAndLogIn(server, "lasse");
		// as the profile's member count opens it for the user himself, then a new intent for another user
		Intent mine = new Intent(app(), GroupRoomListActivity.class).putExtra("user_nickname", "lasse")
				.putExtra("user_idx_for_search", Integer.parseInt(new UserManager().getUserIdx(app())));
		ActivityController<GroupRoomListActivity> screen = Robolectric.buildActivity(GroupRoomListActivity.class, mine).setup();
		// newIntent delivers onNewIntent to the live screen.
		screen.newIntent(new Intent(app(), GroupRoomListActivity.class).putExtra("user_nickname", "ola")
				.putExtra("user_idx_for_search", Integer.parseInt(userIdx(ola))));
		// a rotation: Android makes the screen again with the intent it holds last
		screen.pause().stop().destroy();
		// screen.get().getIntent() returns the Intent that the destroyed screen held last, so the
		// assertion holds only if it kept the new one.
		GroupRoomListActivity again = Robolectric.buildActivity(GroupRoomListActivity.class, screen.get().getIntent()).setup().get();
		assertEquals("ola", ((TextView) again.findViewById(R.id.tv_user_nick_name)).getText().toString());
	}

	@Test
	public void aNoticeThatComesAfterTheRoomWasLeftShowsNoConnectionError() throws Exception {
		signUpAndLogIn(server, "nell");
		int roomIdx = createRoom("Potters", "0");
		// a feed written in the room, as FeedWriteService sends it, then made the room's notice, as the feed's menu sends it
		CmdParam write = writeFeed(roomIdx, "kiln tonight");
		norraren.app.futurepia.messenger.feed2.FeedManager feeds = new norraren.app.futurepia.messenger.feed2.FeedManager();
		final boolean[] noticed = new boolean[1];
		// The request carries the room, the feed's index parsed to an int, and the user's key.
		// FeedManager exposes its request through getLastRequest.
		feeds.registerNotice(new norraren.app.futurepia.messenger.feed.info.RegisterNoticeRequest(roomIdx, Integer.parseInt((String) write.getResult().get("feed_idx")), new UserManager().getKey(app())),
				response -> noticed[0] = feeds.getLastRequest().handleResponse(app(), response, CmdParam.ResultTiming.WHEN_SUCESS, false));
		await(() -> noticed[0]);

		// The controller is kept so the screen can be destroyed below.
		ActivityController<GroupRoomActivity> room = Robolectric.buildActivity(GroupRoomActivity.class, new Intent(app(), GroupRoomActivity.class).putExtra("chat_room_idx", roomIdx)).setup();
		await(() -> "Potters".equals(((TextView) room.get().findViewById(R.id.title)).getText().toString()));
		await(() -> room.get().findViewById(R.id.fl_feed_container).findViewById(R.id.notice_container).getVisibility() == View.VISIBLE); // the notice's banner
		// settle, then resetting the toasts, leaves only toasts shown after this point to count.
		settle();
		org.robolectric.shadows.ShadowToast.reset();
		// the feed tab asks for the notice again, and the user leaves the room before it comes
		synchronized (server.api()) {
			((TabLayout) room.get().findViewById(R.id.tab_layout)).getTabAt(GroupRoomActivity.Tab.FEED.ordinal()).select();
			room.get().finish();
			room.pause().stop().destroy();
		}
		// settle lets the late answer be handled after the screen was destroyed.
		settle();
		assertFalse("a connection error showed", org.robolectric.shadows.ShadowToast.showedToast(app().getString(R.string.common_connect_error)));
	}
}
