package norraren.app.futurepia.messenger.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.logIn;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static norraren.app.futurepia.messenger.Accounts.userIdx;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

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
import norraren.app.futurepia.messenger.api.request.BlockUserRequest;
import norraren.app.futurepia.messenger.api.request.ChatMute;
import norraren.app.futurepia.messenger.api.request.ChatReadState;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.model2.AccountKey;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.useraddress.UserAddressManager;
import norraren.app.futurepia.messenger.useraddress.request.UserAddressInitRequest;
import norraren.app.futurepia.messenger.view.FPEditText;

/** The friend screens reached from the profile and the More tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FriendsTest {
	private static BackendServer server;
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
		call.accept(response -> done[0] = true);
		await(() -> done[0]);
	}

	/** The row at this position, laid out and bound as the list shows it. */
	private static View row(RecyclerView list, int position) {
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
			if (friend.findViewById(R.id.linear_body).getVisibility() == View.VISIBLE) {
				names.add(((TextView) friend.findViewById(R.id.tv_people_nickname)).getText().toString());
			}
		}
		return names;
	}

	private void addFriend(String key, String friendIdx) throws Exception {
		ChatReadState request = new ChatReadState();
		request.setKey(key);
		request.setFriendIdx(friendIdx);
		send(listener -> new UserManager().registerFriendOfUser(request, listener));
	}

	/** The main screen as the log-in opens it; its start-up sync stores the friends locally. */
	private void startMain(Intent main) throws Exception {
		Robolectric.buildActivity(MainActivity.class, main).setup();
		await(() -> DatabaseService.getInstance(context).getMaxMessageId() > 0);
	}

	@Test
	public void theStartUpSyncListsEachFriendByName() throws Exception {
		String[] kenta = signUp(server, "kenta", "secret1");
		String[] aiko = signUp(server, "aiko", "secret1");
		addFriend(aiko[1], userIdx(kenta[1]));
		logIn(aiko[0], "aiko", "secret1");

		startMain(nextStartedActivity(30000));

		assertEquals(Collections.singletonList("kenta"), friendNames());
	}

	@Test
	public void aUserFoundByIdIsAddedAndListedAtOnceAndAWrongIdShowsNotFound() throws Exception {
		signUp(server, "taro", "secret1");
		signUpAndLogIn(server, "hiro");
		// the friend list's add button, then "by id" in its sheet
		MyFriendAndFavoritesListActivity friends = Robolectric.buildActivity(MyFriendAndFavoritesListActivity.class).setup().get();
		friends.findViewById(R.id.btn_add_friend).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_by_id_of_add_friend_method).performClick();
		AddFriendByIdActivity screen = Robolectric.buildActivity(AddFriendByIdActivity.class, nextStartedActivity(5000)).setup().get();
		FPEditText id = screen.findViewById(R.id.edit_find_id);
		View notFound = screen.findViewById(R.id.linear_not_found);

		id.setText("nobody");
		id.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> notFound.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.btn_add_to_friend).getVisibility());

		id.setText("taro");
		id.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> notFound.getVisibility() == View.GONE);
		assertEquals("taro", ((TextView) screen.findViewById(R.id.tv_find_id_result_msg)).getText().toString());
		assertNotEquals(context.getString(R.string.common_connect_error), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.btn_add_to_friend).performClick();
		assertNotEquals(context.getString(R.string.mypage_friend_list_add_friend_by_id_input_error_msg3), ShadowToast.getTextOfLatestToast());
		await(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog);

		assertEquals(Collections.singletonList("taro"), friendNames(friends));
	}

	@Test
	public void aRecommendedFriendIsAddedAndListedByName() throws Exception {
		String[] emi = signUp(server, "emi", "secret1");
		signUpAndLogIn(server, "nao");
		// the phone book as PhoneBookSyncService uploads it
		AccountKey entry = new AccountKey();
		entry.setKey("1");
		entry.setLabel("emi");
		entry.setCompactKey(emi[0]);
		UserAddressInitRequest book = new UserAddressInitRequest();
		book.setKey(new UserManager().getKey(context));
		book.setUserAddresses(Collections.singletonList(entry));
		send(listener -> new UserAddressManager().userAddressInit(book, listener));

		RecFriendActivity screen = Robolectric.buildActivity(RecFriendActivity.class).setup().get();
		RecyclerView list = screen.findViewById(R.id.rv_people_list);
		await(() -> list.getAdapter().getItemCount() == 1);
		View recommended = row(list, 0);
		assertEquals("emi", ((TextView) recommended.findViewById(R.id.tv_people_nickname)).getText().toString());
		View add = recommended.findViewById(R.id.btn_tv_add_rec_people_to_my_friend);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();

		await(() -> DatabaseService.getInstance(context).getMaxMessageId() > 0);
		assertEquals(Collections.singletonList("emi"), friendNames());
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
		RecyclerView hidden = screen.findViewById(R.id.linear_hidden_friend_container).findViewById(R.id.rv_people_list);
		await(() -> hidden.getAdapter().getItemCount() == 1);
		row(hidden, 0).performLongClick();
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
		await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
		assertEquals("ken", ((TextView) row(list, 0).findViewById(R.id.tv_blocked_users_row_user_name)).getText().toString());
	}
}
