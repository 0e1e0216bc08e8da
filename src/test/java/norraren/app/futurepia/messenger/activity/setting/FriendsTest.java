/*
 * Friend screens tested against a shared BackendServer: the friend list, add by id,
 * recommendations, favourites, blocking, hiding, the home feed's recommendation card, the 1:1 chat
 * bar and the invite. Before each test the FirebaseInitProvider is set up and the DatabaseService
 * singleton is cleared, and after each test settle waits for pending answers. Set-up requests go
 * through send, which waits for each answer. startMain builds MainActivity and waits until its
 * start-up sync writes to the local database. friendNames and favouriteNames read the names a
 * laid-out list shows, and row lays the list out on a very tall screen so that every position has
 * a holder.
 */
package norraren.app.futurepia.messenger.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.logIn;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static norraren.app.futurepia.messenger.Accounts.userIdx;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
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
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivity;
import norraren.app.futurepia.messenger.adapter.FriendAdapter;
import norraren.app.futurepia.messenger.api.request.BlockUserRequest;
import norraren.app.futurepia.messenger.api.request.ChatMute;
import norraren.app.futurepia.messenger.api.request.ChatReadState;
import norraren.app.futurepia.messenger.api.request.ModifyNicknameRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.model2.AccountKey;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.useraddress.UserAddressManager;
import norraren.app.futurepia.messenger.useraddress.request.UserAddressInitRequest;
import norraren.app.futurepia.messenger.view.CustomFeedRecommendFriend;
import norraren.app.futurepia.messenger.view.FPEditText;

/** The friend screens reached from the profile and the More tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FriendsTest {
	private static BackendServer server;
	/**
	 * The application context, used for preferences, strings, the package manager and the
	 * database.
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

	/** Each test's process gets its own local database. */
	@Before
	public void startProcess() throws Exception {
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
		// Clearing the static instance field makes the next DatabaseService.getInstance build a
		// new database for this test.
		Field instance = DatabaseService.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** The test's answers come in before the next test starts: a late one would tie the database to this test's process. */
	@After
	public void settleRequests() throws Exception {
		settle();
	}

	/** Sends one of the app's requests and waits for its answer. */
	private static void send(Consumer<HttpRequest.ResponseListener> call) throws Exception {
		boolean[] done = new boolean[1];
		// The request's listener only flips the flag; the answer itself is not inspected.
		call.accept(response -> done[0] = true);
		await(() -> done[0]);
	}

	/** The row at this position, laid out and bound as the list shows it. */
	private static View row(RecyclerView list, int position) {
		// A 20000-pixel height lays out many rows at once, so positions far down the list still
		// get view holders.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The names the friend list screen shows, as MyAccountInfoFragment's profile opens it. */
	private List<String> friendNames() throws Exception {
		return friendNames(Robolectric.buildActivity(MyFriendAndFavoritesListActivity.class).setup().get());
	}

	/** The names an open friend list screen shows. */
	private static List<String> friendNames(MyFriendAndFavoritesListActivity screen) {
		RecyclerView list = screen.findViewById(R.id.rv_people_list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			View friend = row(list, i);
			// Only rows whose body is visible count as names; header rows and folded friends are
			// skipped.
			if (friend.findViewById(R.id.linear_body).getVisibility() == View.VISIBLE) {
				names.add(((TextView) friend.findViewById(R.id.tv_people_nickname)).getText().toString());
			}
		}
		return names;
	}

	/** The names the screen shows above its friends' header: its favourites. */
	private static List<String> favouriteNames(MyFriendAndFavoritesListActivity screen) {
		RecyclerView list = screen.findViewById(R.id.rv_people_list);
		List<String> names = friendNames(screen);
		// Friends are the items after the friend header: with 4 items and the header at 1, 4 − 1 −
		// 1 = 2 friends. Removing those from the end of 3 visible names leaves 1 favourite.
		int friends = list.getAdapter().getItemCount() - ((FriendAdapter) list.getAdapter()).getFriendHeaderIndex() - 1;
		return names.subList(0, names.size() - friends);
	}

	private void addFriend(String key, String friendIdx) throws Exception {
		ChatReadState request = new ChatReadState();
		request.setKey(key);
		request.setFriendIdx(friendIdx);
		// Registers friendIdx as a friend of the account with this key.
		send(listener -> new UserManager().registerFriendOfUser(request, listener));
	}

	/** The main screen as the log-in opens it; its start-up sync stores the friends locally. */
	private void startMain(Intent main) throws Exception {
		Robolectric.buildActivity(MainActivity.class, main).setup();
		// A maximum message id above 0 is taken as the sign that the start-up sync has written to
		// the local database.
		await(() -> DatabaseService.getInstance(context).getMaxMessageId() > 0);
	}

	@Test
	public void theStartUpSyncListsEachFriendByName() throws Exception {
		String[] kenta = signUp(server, "kenta", "secret1");
		// his nickname, as his settings send it, differs from his id
		ModifyNicknameRequest nickname = new ModifyNicknameRequest();
		nickname.setKey(kenta[1]);
		nickname.setUserNickname("Ken");
		send(listener -> new UserManager().modifyMyNickname(nickname, listener));
		String[] aiko = signUp(server, "aiko", "secret1");
		addFriend(aiko[1], userIdx(kenta[1]));
		// Aiko logs in after the friendship exists, so her start-up sync is what brings Kenta in.
		logIn(aiko[0], "aiko", "secret1");

		startMain(nextStartedActivity(30000));

		// The list shows Kenta's nickname "Ken", not his sign-up name.
		assertEquals(Collections.singletonList("Ken"), friendNames());
	}

	@Test
	public void aUserFoundByIdIsAddedAndListedAtOnceAndAWrongIdShowsNotFound() throws Exception {
		signUp(server, "taro", "secret1");
		signUpAndLogIn(server, "hiro");
		// the friend list's add button, then "by id" in its sheet
		MyFriendAndFavoritesListActivity friends = Robolectric.buildActivity(MyFriendAndFavoritesListActivity.class).setup().get();
		friends.findViewById(R.id.btn_add_friend).performClick();
		// The add button opens a sheet as the latest dialog; its by-id button starts
		// AddFriendByIdActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_by_id_of_add_friend_method).performClick();
		AddFriendByIdActivity screen = Robolectric.buildActivity(AddFriendByIdActivity.class, nextStartedActivity(5000)).setup().get();
		FPEditText id = screen.findViewById(R.id.edit_find_id);
		View notFound = screen.findViewById(R.id.linear_not_found);

		id.setText("nobody");
		// The search runs on the keyboard's search action, not on text change.
		id.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> notFound.getVisibility() == View.VISIBLE);
		// With no match, the add button is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.btn_add_to_friend).getVisibility());

		id.setText("taro");
		id.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> notFound.getVisibility() == View.GONE);
		assertEquals("taro", ((TextView) screen.findViewById(R.id.tv_find_id_result_msg)).getText().toString());
		// No connection-error toast means the search request was answered.
		assertNotEquals(context.getString(R.string.common_connect_error), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.btn_add_to_friend).performClick();
		assertNotEquals(context.getString(R.string.mypage_friend_list_add_friend_by_id_input_error_msg3), ShadowToast.getTextOfLatestToast());
		await(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog);

		// The friend list screen opened before the add is updated in place.
		assertEquals(Collections.singletonList("taro"), friendNames(friends));
	}

	/** The user's phone book holding one entry, as PhoneBookSyncService uploads it. */
	private void phoneBook(String name, String tel) throws Exception {
		AccountKey entry = new AccountKey();
		// A single entry: key "1", the name as label and the phone number as the compact key.
		entry.setKey("1");
		entry.setLabel(name);
		entry.setCompactKey(tel);
		UserAddressInitRequest book = new UserAddressInitRequest();
		book.setKey(new UserManager().getKey(context));
		book.setUserAddresses(Collections.singletonList(entry));
		send(listener -> new UserAddressManager().userAddressInit(book, listener));
	}

	@Test
	public void aRecommendedFriendIsAddedAndListedByName() throws Exception {
		String[] emi = signUp(server, "emi", "secret1");
		signUpAndLogIn(server, "nao");
		// signUp's element 0 serves as emi's phone number, so the phone book upload matches her
		// for recommendation.
		phoneBook("emi", emi[0]);

		RecFriendActivity screen = Robolectric.buildActivity(RecFriendActivity.class).setup().get();
		RecyclerView list = screen.findViewById(R.id.rv_people_list);
		await(() -> list.getAdapter().getItemCount() == 1);
		View recommended = row(list, 0);
		assertEquals("emi", ((TextView) recommended.findViewById(R.id.tv_people_nickname)).getText().toString());
		View add = recommended.findViewById(R.id.btn_tv_add_rec_people_to_my_friend);
		assertEquals(View.VISIBLE, add.getVisibility());
		// The add button is visible only for someone not yet a friend.
		add.performClick();

		await(() -> DatabaseService.getInstance(context).getMaxMessageId() > 0);
		assertEquals(Collections.singletonList("emi"), friendNames());
	}

	@Test
	public void theFriendsHeaderCountsTheListedFriendsAndFoldsThem() throws Exception {
		String[] yuki = signUp(server, "yuki", "secret1");
		for (String name : new String[] {"aoi", "ren", "tomo"}) {
			// Each new user's idx is added as one of yuki's friends before she logs in.
			addFriend(yuki[1], userIdx(signUp(server, name, "secret1")[1]));
		}
		logIn(yuki[0], "yuki", "secret1");
		startMain(nextStartedActivity(30000));
		MyFriendAndFavoritesListActivity screen = Robolectric.buildActivity(MyFriendAndFavoritesListActivity.class).setup().get();
		RecyclerView list = screen.findViewById(R.id.rv_people_list);
		assertEquals(3, friendNames(screen).size());
		View header = row(list, ((FriendAdapter) list.getAdapter()).getFriendHeaderIndex());
		assertEquals("3", ((TextView) header.findViewById(R.id.tv_people_num)).getText().toString());
		// Up arrow while the friends are shown.
		assertEquals(R.drawable.btn_list_up_r, shadowOf(((ImageView) header.findViewById(R.id.iv_friends_select_show)).getDrawable()).getCreatedFromResId());

		// the header folds the friends away and keeps their count
		header.performClick();
		// After folding, no friend row has a visible body, so no names are read.
		assertEquals(Collections.emptyList(), friendNames(screen));
		header = row(list, ((FriendAdapter) list.getAdapter()).getFriendHeaderIndex());
		assertEquals("3", ((TextView) header.findViewById(R.id.tv_people_num)).getText().toString());
		// The header keeps the count 3 and switches to the down arrow.
		assertEquals(R.drawable.btn_list_down_r, shadowOf(((ImageView) header.findViewById(R.id.iv_friends_select_show)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aFriendMadeAFavouriteFromItsSheetIsListedAmongTheFavourites() throws Exception {
		String[] kaito = signUp(server, "kaito", "secret1");
		String[] mio = signUp(server, "mio", "secret1");
		addFriend(mio[1], userIdx(kaito[1]));
		logIn(mio[0], "mio", "secret1");
		startMain(nextStartedActivity(30000));
		MyFriendAndFavoritesListActivity screen = Robolectric.buildActivity(MyFriendAndFavoritesListActivity.class).setup().get();
		RecyclerView list = screen.findViewById(R.id.rv_people_list);
		assertEquals(Collections.emptyList(), favouriteNames(screen));

		// The last row is the only friend; a long press opens its bottom sheet.
		row(list, list.getAdapter().getItemCount() - 1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_friend_bottom_add_favorites).performClick();

		await(() -> favouriteNames(screen).equals(Collections.singletonList("kaito")));
		// A newly built screen lists kaito among the favourites too, so the change is stored, not
		// only shown.
		assertEquals(Collections.singletonList("kaito"), favouriteNames(Robolectric.buildActivity(MyFriendAndFavoritesListActivity.class).setup().get()));
	}

	@Test
	public void aFriendBlockedFromItsSheetLeavesTheListAtOnce() throws Exception {
		String[] riku = signUp(server, "riku", "secret1");
		String[] shun = signUp(server, "shun", "secret1");
		addFriend(shun[1], userIdx(riku[1]));
		logIn(shun[0], "shun", "secret1");
		startMain(nextStartedActivity(30000));
		MyFriendAndFavoritesListActivity screen = Robolectric.buildActivity(MyFriendAndFavoritesListActivity.class).setup().get();
		RecyclerView list = screen.findViewById(R.id.rv_people_list);
		assertEquals(Collections.singletonList("riku"), friendNames(screen));

		row(list, list.getAdapter().getItemCount() - 1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_friend_bottom_block).performClick();
		// Polls because blocking is answered asynchronously before the row goes.
		await(() -> friendNames(screen).isEmpty());
	}

	@Test
	public void aFriendFollowedFromTheHomeFeedsRecommendedCardIsListedByName() throws Exception {
		String[] rin = signUp(server, "rin", "secret1");
		Intent start = signUpAndLogIn(server, "sho");
		phoneBook("rin", rin[0]);
		// eight feeds of his own, as FeedWriteService sends them: the home list shows its recommended-friend card after them
		for (int i = 0; i < 8; i++) {
			ApiInfo api = new ApiInfo(ApiInfo.ApiType.FEED_API);
			api.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
			CmdParam write = new CmdParam(api);
			write.addParam("key", new UserManager().getKey(context));
			write.addParam("content", "day " + i);
			write.addParam("unique_id", "[]");
			write.addParam("hashtag", "");
			write.addIntParam("open_degree", 0);
			write.addParam("is_mine", "N");
			write.handleBackgroundResponse(context, new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS);
		}

		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		RecyclerView feeds = main.findViewById(R.id.feedList);
		// More than nine items: the eight feeds plus at least the card.
		await(() -> feeds.getAdapter() != null && feeds.getAdapter().getItemCount() > 9);
		View card = row(feeds, 0);
		// Walks the rows from the top until one is the recommended-friend card.
		for (int i = 1; !(card instanceof CustomFeedRecommendFriend); i++) {
			card = row(feeds, i);
		}
		RecyclerView people = card.findViewById(R.id.rv_recommend_friend);
		// Rin, matched through the phone book, is the card's one recommendation.
		await(() -> people.getAdapter().getItemCount() == 1);
		row(people, 0).findViewById(R.id.follow).performClick();
		// the server took the follow: he leaves the card
		await(() -> people.getAdapter().getItemCount() == 0);
		assertNotEquals(context.getString(R.string.common_connect_error), ShadowToast.getTextOfLatestToast());

		await(() -> DatabaseService.getInstance(context).getMaxMessageId() > 0);
		assertEquals(Collections.singletonList("rin"), friendNames());
	}

	@Test
	public void aStrangerIsAddedFromTheBarOfA1to1ChatAndListedByName() throws Exception {
		String bo = userIdx(signUp(server, "bo", "secret1")[1]);
		signUpAndLogIn(server, "al");
		// his profile's chat button, as the user opens his profile from the search or a feed
		Intent intent = new Intent(context, ProfileAndFootPrintActivity.class).putExtra("people_Info", bo).putExtra("is_user_blocked", false);
		ProfileAndFootPrintActivity profile = Robolectric.buildActivity(ProfileAndFootPrintActivity.class, intent).setup().get();
		View chat = profile.findViewById(R.id.btn_chat_with_friend);
		// The chat button is enabled only once the profile has loaded.
		await(chat::isEnabled);
		chat.performClick();
		GroupRoomActivity room = Robolectric.buildActivity(GroupRoomActivity.class, nextStartedActivity(30000)).setup().get();
		// the room's chat comes once the room has loaded, with the bar for someone not a friend
		await(() -> room.findViewById(R.id.user_menu) != null && room.findViewById(R.id.user_menu).getVisibility() == View.VISIBLE);

		room.findViewById(R.id.user_add).performClick();
		// After the add, the not-a-friend bar hides.
		await(() -> room.findViewById(R.id.user_menu).getVisibility() == View.GONE);
		assertEquals(Collections.singletonList("bo"), friendNames());
	}

	@Test
	public void aFriendUnhiddenFromTheHiddenListIsListedByNameAgain() throws Exception {
		String kenji = userIdx(signUp(server, "kenji", "secret1")[1]);
		signUpAndLogIn(server, "yui");
		String key = new UserManager().getKey(context);
		addFriend(key, kenji);
		// hidden as the friend list's "hide" sends it
		ChatMute hide = new ChatMute();
		hide.setKey(key);
		hide.setTargetId(kenji);
		send(listener -> new UserManager().registerHiddenUser(hide, listener));

		ManageHiddenFriendsActivity screen = Robolectric.buildActivity(ManageHiddenFriendsActivity.class).setup().get();
		// The hidden list's RecyclerView is looked up inside its own container, since the screen
		// reuses the rv_people_list id.
		RecyclerView hidden = screen.findViewById(R.id.linear_hidden_friend_container).findViewById(R.id.rv_people_list);
		await(() -> hidden.getAdapter().getItemCount() == 1);
		row(hidden, 0).performLongClick();
		// Unhiding from the long-press sheet returns kenji to the friend list.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_hide_user_bottom_unhide).performClick();

		await(() -> DatabaseService.getInstance(context).getMaxMessageId() > 0);
		assertEquals(Collections.singletonList("kenji"), friendNames());
	}

	@Test
	public void theBlockedListShowsItsUsers() throws Exception {
		String[] ken = signUp(server, "ken", "secret1");
		signUpAndLogIn(server, "mari");
		BlockUserRequest block = new BlockUserRequest();
		block.setKey(new UserManager().getKey(context));
		block.setBlockUserIdx(userIdx(ken[1]));
		send(listener -> new UserManager().registerBlockUser(block, listener));

		ManageBlockedFriendsActivity screen = Robolectric.buildActivity(ManageBlockedFriendsActivity.class).setup().get();
		RecyclerView list = screen.findViewById(R.id.recycler_blocked_users);
		// The adapter is set after the blocked list loads, so both are awaited.
		await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
		assertEquals("ken", ((TextView) row(list, 0).findViewById(R.id.tv_blocked_users_row_user_name)).getText().toString());
	}

	/** Lets the device share plain text, as it has an app for that; returns the text of the invite the tap shares. */
	private String sharedInvite(View invite) throws Exception {
		// Registers an activity that accepts ACTION_SEND of text/plain, so the share chooser has a
		// target.
		ComponentName share = new ComponentName("com.example.share", "com.example.share.Share");
		IntentFilter plainText = new IntentFilter(Intent.ACTION_SEND);
		plainText.addCategory(Intent.CATEGORY_DEFAULT);
		plainText.addDataType("text/plain");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(share);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(share, plainText);
		invite.performClick();
		Intent chooser = nextStartedActivity(30000);
		// The chooser wraps the share intent in EXTRA_INTENT; its EXTRA_TEXT is the invite.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void theRecommendationScreensInviteNamesTheUserByNickname() throws Exception {
		signUpAndLogIn(server, "sora");
		RecFriendActivity screen = Robolectric.buildActivity(RecFriendActivity.class).setup().get();

		String text = sharedInvite(screen.findViewById(R.id.btn_invite_friend));
		// Formatted with an empty code, the message serves as a prefix: the invite must start with
		// the nickname part.
		assertTrue(text, text.startsWith(context.getString(R.string.mypage_friend_list_invite_friend_msg, "sora", "")));
	}

	@Test
	public void theFriendListsInviteSharesTheNicknameTheReferralCodeAndTheLink() throws Exception {
		signUpAndLogIn(server, "hina");
		MyFriendAndFavoritesListActivity friends = Robolectric.buildActivity(MyFriendAndFavoritesListActivity.class).setup().get();
		friends.findViewById(R.id.btn_add_friend).performClick();

		String text = sharedInvite(ShadowDialog.getLatestDialog().findViewById(R.id.btn_invite_of_add_friend_method));
		// The referral code is "R" followed by the user idx; an idx of 12 gives "R12".
		String code = "R" + new UserManager().getUserIdx(context);
		// After the message with nickname and code comes a new line that starts a link.
		assertTrue(text, text.startsWith(context.getString(R.string.mypage_friend_list_invite_friend_msg, "hina", code) + "\nhttps://"));
	}
}
