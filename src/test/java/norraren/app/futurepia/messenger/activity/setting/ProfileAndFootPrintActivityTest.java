/*
 * Exercises ProfileAndFootPrintActivity under Robolectric against a BackendServer started once for
 * the class on port 443. Each test signs users up on the server and sets up state through the
 * app's own UserManager requests, such as footprints, follows and nickname changes. It then logs
 * one user in and opens the profile, either directly with open or by clicking through the friend
 * list, the follower list or a feed's detail. Because requests answer asynchronously, each test
 * waits for loaded state by polling views. Firebase is initialised before each test; after it,
 * pending requests are settled and the DatabaseService singleton is cleared.
 */
package norraren.app.futurepia.messenger.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.logIn;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.registerOtp;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static norraren.app.futurepia.messenger.Accounts.userIdx;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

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
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivity;
import norraren.app.futurepia.messenger.activity.feed.FeedDetailActivity;
import norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivityTest;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.api.request.ChatReadState;
import norraren.app.futurepia.messenger.api.request.ChatTimestamps;
import norraren.app.futurepia.messenger.api.request.ChatVote;
import norraren.app.futurepia.messenger.api.request.ModifyNicknameRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;

/** A user's profile page: its header with the counts and actions, and its guestbook of footprints, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProfileAndFootPrintActivityTest {
	private static BackendServer server;
	/**
	 * The application that all Intents, views and UserManager reads in these tests use.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void startProcess() {
		// Runs Firebase's init provider for the fresh application each test gets, before any
		// activity is built.
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
	}

	/** Each test ends once its requests are answered, and its process gets its own local database. */
	@After
	public void forgetDatabase() throws Exception {
		settle();
		// Clears the static instance field by reflection, so the next test's getInstance builds a
		// new DatabaseService rather than returning this test's one.
		Field instance = DatabaseService.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Sends one of the app's requests and waits for its answer. */
	private static void send(Consumer<HttpRequest.ResponseListener> call) throws Exception {
		// A one-element array because the lambda may only capture effectively final locals; the
		// response's content is ignored, and only its arrival ends the wait.
		boolean[] done = new boolean[1];
		// The caller passes the request in, for example listener -> new
		// UserManager().registerFootPrint(footprint, listener), and this listener is handed to it.
		call.accept(response -> done[0] = true);
		await(() -> done[0]);
	}

	/** Opens the profile with the Intent the friend list sends for a user who is not blocked. */
	private ProfileAndFootPrintActivity open(String peopleIdx) {
		// is_user_blocked is false here, unlike the blocked opening in PrivateProfileTest.
		Intent intent = new Intent(context, ProfileAndFootPrintActivity.class)
				.putExtra("people_Info", peopleIdx).putExtra("is_user_blocked", false);
		return Robolectric.buildActivity(ProfileAndFootPrintActivity.class, intent).setup().get();
	}

	/** The texts of the guestbook's footprints (below a linked post, if any), as its rows show them. */
	public static List<String> guestbook(ProfileAndFootPrintActivity profile) {
		RecyclerView list = profile.findViewById(R.id.feedList);
		// Measuring and laying out at 1080 by 20000 pixels makes the RecyclerView bind child views
		// for the rows these tests use; without a layout pass getChildCount would stay 0.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView content = list.getChildAt(i).findViewById(R.id.tv_content);
			// Rows with no tv_content view are skipped; in the first test this keeps the "more"
			// row out of the count of 3.
			if (content != null) {
				texts.add(content.getText().toString());
			}
		}
		return texts;
	}

	/** How many of the owner's footprints the stand-in lists to another user. */
	private int footprintsSeenBy(String key, String ownerIdx) throws Exception {
		// Builds the footprint-list request as the viewer whose key is given, for the owner's
		// index parsed to an int, with a count of 4.
		ChatTimestamps request = new ChatTimestamps();
		request.setKey(key);
		request.setUserIdx(Integer.parseInt(ownerIdx));
		request.setCount(4L);
		UserManager users = new UserManager();
		JSONObject[] answer = new JSONObject[1];
		users.getFootPrintList(request, response -> answer[0] = response);
		await(() -> answer[0] != null);
		// handleResponse with WHEN_SUCESS timing parses the raw answer into getResult, and the
		// size of its foot_print_list is the count returned.
		users.getHttpRequest().handleResponse(context, answer[0], CmdParam.ResultTiming.WHEN_SUCESS, false);
		return ((List<?>) users.getHttpRequest().getResult().get("foot_print_list")).size();
	}

	/** The friend list's row that shows this nickname, null if none. */
	private static View friendRow(MyFriendAndFavoritesListActivity friends, String nickname) {
		// Lays the list out the same way as guestbook, then returns the first row whose
		// tv_people_nickname text equals the nickname; each row is assumed to have that view.
		RecyclerView list = friends.findViewById(R.id.rv_people_list);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (nickname.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_people_nickname)).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(ProfileAndFootPrintActivity profile, int id) {
		return ((TextView) profile.findViewById(id)).getText().toString();
	}

	@Test
	public void aFriendsProfileOpensFromTheFriendListWithItsCountsAndGuestbook() throws Exception {
		String[] kenta = signUp(server, "kenta", "secret1");
		// logIn takes element 0 of what signUp returns, while element 1 serves as the request key
		// and, through userIdx, gives the user's index.
		String kentaIdx = userIdx(kenta[1]);
		String[] yuki = signUp(server, "yuki", "secret1");
		// yuki writes four public footprints (secret N), Nice page 1 to 4, so kenta's total is 4
		// and page 4 is the newest.
		for (int i = 1; i <= 4; i++) {
			ChatVote footprint = new ChatVote();
			footprint.setKey(yuki[1]);
			footprint.setToUserIdx(kentaIdx);
			footprint.setContent("Nice page " + i);
			footprint.setSecret("N");
			send(listener -> new UserManager().registerFootPrint(footprint, listener));
		}
		String[] aiko = signUp(server, "aiko", "secret1");
		ChatReadState follow = new ChatReadState();
		follow.setKey(aiko[1]);
		follow.setFriendIdx(kentaIdx);
		// aiko follows kenta, which makes his follower count 1 and puts him in her friend list.
		send(listener -> new UserManager().registerFriendOfUser(follow, listener));
		logIn(aiko[0], "aiko", "secret1");
		Robolectric.buildActivity(MainActivity.class, nextStartedActivity(30000)).setup();
		// Waits until MainActivity's loading has stored at least one message locally, before the
		// friend list is opened.
		await(() -> DatabaseService.getInstance(context).getMaxMessageId() > 0);

		MyFriendAndFavoritesListActivity friends = Robolectric.buildActivity(MyFriendAndFavoritesListActivity.class).setup().get();
		// Drops the intents started so far, so the next one taken is the profile that the row
		// click opens.
		shadowOf((android.app.Application) context).clearNextStartedActivities();
		friendRow(friends, "kenta").performClick();
		Intent opened = nextStartedActivity(30000);
		assertEquals(ProfileAndFootPrintActivity.class.getName(), opened.getComponent().getClassName());

		ProfileAndFootPrintActivity profile = Robolectric.buildActivity(ProfileAndFootPrintActivity.class, opened).setup().get();
		// The total reads 4 while only 3 rows show, because the guestbook pages three at a time.
		await(() -> text(profile, R.id.tv_footprint_total_count).equals("4") && guestbook(profile).size() == 3);
		assertEquals("kenta", text(profile, R.id.tv_nickname));
		assertEquals("1", text(profile, R.id.tv_follower_num));
		// aiko's opening is the one visit counted.
		assertEquals("1", text(profile, R.id.tv_visit_total_count));
		assertEquals(Arrays.asList("Nice page 4", "Nice page 3", "Nice page 2"), guestbook(profile));

		// the guestbook shows three at a time; its "more" row brings the rest in its place
		RecyclerView footprints = profile.findViewById(R.id.feedList);
		footprints.getChildAt(footprints.getChildCount() - 1).performClick();
		await(() -> guestbook(profile).size() == 4);
		assertEquals(Arrays.asList("Nice page 4", "Nice page 3", "Nice page 2", "Nice page 1"), guestbook(profile));
		// The "more" row is gone, so the adapter holds exactly the four footprints.
		assertEquals(4, footprints.getAdapter().getItemCount());

		// a footprint of her own: the guestbook starts again from its newest
		((EditText) profile.findViewById(R.id.etxt_foot_print_content)).setText("Hello Kenta");
		// Writing reloads the first page, so the new footprint leads and Nice page 2 and 1 fall
		// outside the three shown.
		profile.findViewById(R.id.btn_write_foot_print).performClick();
		await(() -> guestbook(profile).equals(Arrays.asList("Hello Kenta", "Nice page 4", "Nice page 3")));
	}

	@Test
	public void aFootprintIsWrittenEditedInPlaceAndDeleted() throws Exception {
		String[] mina = signUp(server, "mina", "secret1");
		String minaIdx = userIdx(mina[1]);
		String[] sae = signUp(server, "sae", "secret1");
		ChatVote saes = new ChatVote();
		saes.setKey(sae[1]);
		saes.setToUserIdx(minaIdx);
		saes.setContent("Hi from Sae");
		saes.setSecret("N");
		// Sae's public footprint is in place before jun logs in and opens Mina's profile.
		send(listener -> new UserManager().registerFootPrint(saes, listener));
		signUpAndLogIn(server, "jun");
		ProfileAndFootPrintActivity profile = open(minaIdx);
		View write = profile.findViewById(R.id.btn_write_foot_print);
		// Waiting for the write button to be enabled lets the profile finish loading before
		// anything is written.
		await(() -> write.isEnabled());

		// a secret footprint, which only Mina and its writer see
		profile.findViewById(R.id.iv_foot_print_writer_set_visibility).performClick();
		((EditText) profile.findViewById(R.id.etxt_foot_print_content)).setText("Hello Mina");
		write.performClick();
		// Jun's footprint is the newest and leads; the total becomes 2.
		await(() -> guestbook(profile).size() == 2);
		assertEquals(Arrays.asList("Hello Mina", "Hi from Sae"), guestbook(profile));
		assertEquals("2", text(profile, R.id.tv_footprint_total_count));

		RecyclerView list = profile.findViewById(R.id.feedList);
		// Clicking the nickname on his own row opens the edit dialog, and frameRight confirms the
		// new text typed into editInput.
		list.getChildAt(0).findViewById(R.id.tv_nickname).performClick();
		EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.editInput);
		input.setText("Hello again");
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		await(() -> guestbook(profile).get(0).equals("Hello again"));
		// The edit replaces the row in place, so the count stays 2 and the order holds.
		assertEquals(2, guestbook(profile).size());
		// Sae sees only one of Mina's footprints, her own, since Jun's secret one is hidden from
		// her.
		assertEquals(1, footprintsSeenBy(sae[1], minaIdx));

		// Jun may delete only his own footprint, not Sae's
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.btn_delete).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.btn_delete).getVisibility());
		list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
		// frameRight confirms the delete dialog; the row goes and the total falls to 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		await(() -> guestbook(profile).equals(Arrays.asList("Hi from Sae")));
		assertEquals("1", text(profile, R.id.tv_footprint_total_count));
		// Mina herself now gets 1 entry from the server, Sae's.
		assertEquals(1, footprintsSeenBy(mina[1], minaIdx));
		((EditText) profile.findViewById(R.id.etxt_foot_print_content)).setText("Bye Mina");
		// A second footprint from Jun, so that Mina later sees rows from two writers.
		write.performClick();
		await(() -> guestbook(profile).size() == 2);

		// Mina, the owner, may delete each footprint on her profile
		logIn(mina[0], "mina", "secret1");
		// Logging Mina in starts an activity whose Intent is taken off the queue; she then opens
		// her own page.
		nextStartedActivity(30000);
		ProfileAndFootPrintActivity own = open(minaIdx);
		await(() -> guestbook(own).equals(Arrays.asList("Bye Mina", "Hi from Sae")));
		RecyclerView ownList = own.findViewById(R.id.feedList);
		assertEquals(View.VISIBLE, ownList.getChildAt(0).findViewById(R.id.btn_delete).getVisibility());
		assertEquals(View.VISIBLE, ownList.getChildAt(1).findViewById(R.id.btn_delete).getVisibility());
	}

	@Test
	public void theFollowerListShowsEachFollowerOnceAndItsNextPageAddsNone() throws Exception {
		String lenaIdx = userIdx(signUp(server, "lena", "secret1")[1]);
		signUpAndLogIn(server, "mats");
		ChatReadState follow = new ChatReadState();
		follow.setKey(new UserManager().getKey(context));
		follow.setFriendIdx(lenaIdx);
		// mats, now logged in, follows lena with his stored key, so she has exactly one follower.
		send(listener -> new UserManager().registerFriendOfUser(follow, listener));
		ProfileAndFootPrintActivity profile = open(lenaIdx);
		await(() -> text(profile, R.id.tv_follower_num).equals("1"));

		shadowOf((android.app.Application) context).clearNextStartedActivities();
		profile.findViewById(R.id.frame_follower).performClick();
		// Tapping the follower count starts FollowerListActivity, which is built from that Intent
		// so that the list runs in this test.
		FollowerListActivity followers = Robolectric.buildActivity(FollowerListActivity.class, nextStartedActivity(10000)).setup().get();
		RecyclerView list = followers.findViewById(R.id.rv_people_list);
		// After the first page the list holds one follower, mats.
		await(() -> list.getAdapter().getItemCount() == 1);
		// laid out on the phone, the list's end shows and it asks for page 2, which adds no one
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		// Lets the page-2 request answer before counting; the list must still hold one row, with
		// no duplicate of mats.
		settle();
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals("mats", ((TextView) list.getChildAt(0).findViewById(R.id.tv_people_nickname)).getText().toString());
	}

	@Test
	public void theFollowerListKeepsTheViewersOwnIdStored() throws Exception {
		String hugoIdx = userIdx(signUp(server, "hugo", "secret1")[1]);
		signUpAndLogIn(server, "ilse");
		ChatReadState follow = new ChatReadState();
		follow.setKey(new UserManager().getKey(context));
		follow.setFriendIdx(hugoIdx);
		send(listener -> new UserManager().registerFriendOfUser(follow, listener));
		ProfileAndFootPrintActivity profile = open(hugoIdx);
		await(() -> text(profile, R.id.tv_follower_num).equals("1"));

		shadowOf((android.app.Application) context).clearNextStartedActivities();
		profile.findViewById(R.id.frame_follower).performClick();
		FollowerListActivity followers = Robolectric.buildActivity(FollowerListActivity.class, nextStartedActivity(10000)).setup().get();
		RecyclerView list = followers.findViewById(R.id.rv_people_list);
		await(() -> list.getAdapter().getItemCount() == 1);
		// Waits for the list's requests to finish, so the stored user id is checked after anything
		// they might store.
		settle();
		// The viewer's stored id must still be ilse, not hugo, whose follower list was shown.
		assertEquals("ilse", new UserManager().getUserId(context));
	}

	@Test
	public void blockingFromTheHeaderNamesTheUser() throws Exception {
		String[] sora = signUp(server, "sora", "secret1");
		// her nickname changed as ChangeChatNameActivity sends it
		ModifyNicknameRequest nickname = new ModifyNicknameRequest();
		nickname.setKey(sora[1]);
		nickname.setNickname("Sky Runner");
		// Sora's nickname becomes Sky Runner while her id stays sora; the confirm dialog names her
		// by nickname, then id in parentheses.
		send(listener -> new UserManager().modifyMyNickname(nickname, listener));
		signUpAndLogIn(server, "riku");
		ProfileAndFootPrintActivity profile = open(userIdx(sora[1]));
		View block = profile.findViewById(R.id.btn_block_user);
		await(block::isEnabled);

		block.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Block Sky Runner (sora)?", ((TextView) confirm.findViewById(R.id.tvBody)).getText().toString());
		confirm.findViewById(R.id.frameRight).performClick();
		await(() -> "Unblock".equals(text(profile, R.id.tv_block_user)));
	}

	@Test
	public void onlyTheUsersOwnProfileOffersChangePhoto() throws Exception {
		String[] nami = signUp(server, "nami", "secret1");
		signUpAndLogIn(server, "kaito");
		// kaito's own index, read after his login, opens his own profile.
		ProfileAndFootPrintActivity own = open(new UserManager().getUserIdx(context));
		await(() -> own.findViewById(R.id.btn_profile_pic).getVisibility() == View.VISIBLE);
		ProfileAndFootPrintActivity other = open(userIdx(nami[1]));
		await(() -> "nami".equals(text(other, R.id.tv_nickname)));
		// On nami's profile the change-photo button stays GONE once her nickname has loaded.
		assertEquals(View.GONE, other.findViewById(R.id.btn_profile_pic).getVisibility());
	}

	@Test
	public void theHeaderFollowsTheUserAndOpensTheChatAndTheCoinTransfer() throws Exception {
		String[] hana = signUp(server, "hana", "secret1");
		String hanaIdx = userIdx(hana[1]);
		signUpAndLogIn(server, "taichi");
		registerOtp();
		ProfileAndFootPrintActivity profile = open(hanaIdx);
		View follow = profile.findViewById(R.id.btn_select_follow);
		await(follow::isEnabled);
		// a stranger's toolbar offers neither Change Name nor the bookmark until he follows
		View toolbar = profile.findViewById(R.id.toolbar);
		assertEquals(View.GONE, toolbar.findViewById(R.id.btn_edit_name).getVisibility());
		assertEquals(View.GONE, toolbar.findViewById(R.id.btn_bookmark).getVisibility());

		follow.performClick();
		// The follow tap brings up an InfoDialog; frameConfirm closes it, after which the follower
		// count reads 1.
		await(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.frameConfirm).performClick();
		await(() -> text(profile, R.id.tv_follower_num).equals("1"));
		// Once hana is followed, the toolbar gains Change Name and the bookmark, and the coin
		// transfer button shows.
		assertEquals(View.VISIBLE, toolbar.findViewById(R.id.btn_edit_name).getVisibility());
		assertEquals(View.VISIBLE, toolbar.findViewById(R.id.btn_bookmark).getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_send_coin_to_my_friend).getVisibility());
		// the friend list shows the followed user by name
		assertNotNull(friendRow(Robolectric.buildActivity(MyFriendAndFavoritesListActivity.class).setup().get(), "hana"));

		shadowOf((android.app.Application) context).clearNextStartedActivities();
		profile.findViewById(R.id.btn_chat_with_friend).performClick();
		Intent chat = nextStartedActivity(30000);
		assertEquals(GroupRoomActivity.class.getName(), chat.getComponent().getClassName());
		// The chat Intent opens GroupRoomActivity with a chat_room_idx extra.
		assertTrue(chat.hasExtra("chat_room_idx"));

		profile.findViewById(R.id.btn_send_coin_to_my_friend).performClick();
		Intent coin = nextStartedActivity(30000);
		assertEquals(SendCoinToFriendActivity.class.getName(), coin.getComponent().getClassName());
		// The coin transfer Intent carries hana's index as friend_Idx.
		assertEquals(hanaIdx, coin.getStringExtra("friend_Idx"));
	}

	@Test
	public void aFeedWritersProfileOpensFromTheFeedsDetail() throws Exception {
		String[] emma = signUp(server, "emma", "secret1");
		// a feed written as FeedWriteService sends it
		ApiInfo api = new ApiInfo(ApiInfo.ApiType.FEED_API);
		api.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam write = new CmdParam(api);
		write.addParam("key", emma[1]);
		write.addParam("content", "a walk by the river");
		write.addParam("unique_id", "[]");
		write.addParam("hashtag", "");
		write.addIntParam("open_degree", 0);
		write.addParam("is_mine", "N");
		// toRequestString gives the request's JSON text, which is parsed and handed to
		// handleBackgroundResponse with WHEN_SUCESS timing.
		write.handleBackgroundResponse(context, new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS);
		Intent start = signUpAndLogIn(server, "leo");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		FeedMenuTabActivityTest.loaded();
		// The recommend tab is expected to list emma's feed first, since the test clicks position
		// 0.
		main.findViewById(R.id.btn_top_recommend).performClick();
		RecyclerView feeds = main.findViewById(R.id.feedList);
		await(() -> ((FeedAdapter) feeds.getAdapter()).hasItems());
		// The layout pass creates the view holder for position 0 so that its item can be clicked.
		feeds.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		feeds.layout(0, 0, 1080, 20000);
		shadowOf((android.app.Application) context).clearNextStartedActivities();
		feeds.findViewHolderForAdapterPosition(0).itemView.performClick();
		FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, nextStartedActivity(30000)).setup().get();

		// The writer's picture in the detail opens her profile.
		detail.findViewById(R.id.iv_profile).performClick();
		Intent opened = nextStartedActivity(30000);
		assertEquals(ProfileAndFootPrintActivity.class.getName(), opened.getComponent().getClassName());
		ProfileAndFootPrintActivity profile = Robolectric.buildActivity(ProfileAndFootPrintActivity.class, opened).setup().get();
		await(() -> "emma".equals(text(profile, R.id.tv_nickname)));
		// leo, another user, sees the friend menu on emma's profile.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.linear_friend_menu).getVisibility());
	}
}
