/*
 * Drives the More tab's setting screens under Robolectric against a BackendServer started once for
 * the class on port 443, so each list or check is built from what the app actually sent. Each test
 * signs up users through signUpAs, sends any earlier request directly through the app's managers
 * as the named screen would, then builds the activity, waits with await for the answer to fill its
 * views and binds or reads the rows. The static server is shared by every test, and settle runs
 * after each test while the server is still up.
 */
package norraren.app.futurepia.messenger.activity.setting;

import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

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
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.api.request.ChatEmoji;
import norraren.app.futurepia.messenger.api.request.ChatReadState;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomTally;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.shortcut.WalletInfo;
import norraren.app.futurepia.messenger.util.Prefs;
import norraren.app.futurepia.messenger.view.FPEditText;

/** Screens of the More tab whose lists and checks the backend stand-in answers from what the app sent. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SettingScreensTest {
	/**
	 * Static and shared by every test: started before the first test and stopped after the last,
	 * so accounts made by one test stay on it for the others.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@After
	public void settleRequests() throws Exception {
		// Runs after each test and before stopServer, so requests a test leaves open can still
		// reach the server.
		settle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * The Robolectric application, used to store the key, build Intents and read resource strings.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Signs a user up and keeps his key as LoginActivity does; returns his key and his idx as his account reads. */
	private String[] signUpAs(String id) throws Exception {
		// Index 1 of signUp's answer is the login key; storing it with setKey makes every screen
		// built afterwards act as this user, so the last signUpAs call decides who the app is.
		String key = signUp(server, id, "secret1")[1];
		UserManager users = new UserManager();
		users.setKey(context, key);
		ChatEmoji ask = new ChatEmoji();
		ask.setKey(key);
		JSONObject[] answer = new JSONObject[1];
		// The callback only fills answer[0]; the test thread polls it with await instead of
		// blocking.
		users.getMyAccount(ask, response -> answer[0] = response);
		// The issued request is read back right away so its parsed result can be taken once the
		// raw JSON has come.
		CmdParam sent = users.getHttpRequest();
		await(() -> answer[0] != null);
		// handleResponse turns the raw answer into the request's result map, where user_info holds
		// a UserInfo.
		sent.handleResponse(context, answer[0], CmdParam.ResultTiming.WHEN_SUCESS, false);
		// Index 0 is the key, index 1 the idx other users' requests use to name this user.
		return new String[] {key, ((UserInfo) sent.getResult().get("user_info")).getUserIdx()};
	}

	@Test
	public void aFollowShowsInTheAlarmHistoryWithTheFollowersName() throws Exception {
		String[] ann = signUpAs("ann");
		// "ben" adds her as AddFriendByIdActivity does
		ChatReadState add = new ChatReadState();
		// ben's key only goes into the request's token, so the follow is made by ben toward ann's
		// idx while the stored key stays ann's.
		add.setToken(signUp(server, "ben", "secret1")[1]);
		add.setFriendIdx(ann[1]);
		JSONObject[] answer = new JSONObject[1];
		new UserManager().registerFriendOfUser(add, response -> answer[0] = response);
		await(() -> answer[0] != null);

		AlarmHistoryActivity history = Robolectric.buildActivity(AlarmHistoryActivity.class).setup().get();
		RecyclerView list = history.findViewById(R.id.rv_alarm_list);
		// The wait ends only at exactly one row; the holder is then created and bound by hand, so
		// the title can be read without laying the list out.
		await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
		RecyclerView.ViewHolder row = list.getAdapter().onCreateViewHolder(list, 0);
		list.getAdapter().onBindViewHolder(row, 0);

		assertEquals(context.getString(R.string.notice_list_add_me_a_following, "ben"),
				((TextView) row.itemView.findViewById(R.id.tv_alarm_title)).getText().toString());
	}

	@Test
	public void coinForAFriendGoesOnToThePasswordWithTheFriendAsReceiver() throws Exception {
		String cleo = signUpAs("cleo")[1];
		// dan signs up last, so his key is the stored one and he is the sender, while cleo's idx
		// goes in the extra as the receiver.
		signUpAs("dan");

		// as the friend's profile opens the send screen
		Intent open = new Intent(context, SendCoinToFriendActivity.class);
		open.putExtra("friend_Idx", cleo);
		SendCoinToFriendActivity send = Robolectric.buildActivity(SendCoinToFriendActivity.class, open).setup().get();
		TextView nickname = send.findViewById(R.id.tv_nickname);
		await(() -> nickname.getText().toString().equals("cleo"));
		TextView holding = send.findViewById(R.id.tv_holding_fpc);
		// Both waits make sure the friend's nickname and the holding amount have arrived before
		// the send is tapped.
		await(() -> holding.getText().length() > 0);
		((FPEditText) send.findViewById(R.id.ed_amount_of_send_coin)).setText("10");
		((FPEditText) send.findViewById(R.id.ed_amount_of_send_coin_memo)).setText("lunch");
		send.findViewById(R.id.frame_btn_send).performClick();

		// 30000 is the wait limit; null means the receiver check started no screen.
		Intent next = nextStartedActivity(30000);
		assertNotNull("the receiver check opened no screen", next);
		assertEquals(PasswordInputActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("cleo", next.getStringExtra("remittance_receive_id"));
		assertEquals("10", next.getStringExtra("remittance_send_money"));

		// in a comma-decimal language the dot groups thousands
		Prefs.putStringPref(context, "language_setting", "vi");
		((FPEditText) send.findViewById(R.id.ed_amount_of_send_coin)).setText("1.000");
		// The same send screen is reused, so only the language setting and the typed amount differ
		// from the first send.
		send.findViewById(R.id.frame_btn_send).performClick();
		assertEquals("1000", nextStartedActivity(30000).getStringExtra("remittance_send_money"));
	}

	@Test
	public void releasingAHiddenUserLeavesNoneHiddenWhenTheScreenOpensAgain() throws Exception {
		String eve = signUpAs("eve")[1];
		// eve's idx is the one hidden; finn signs up last, so his key is stored and finn is the
		// one hiding eve.
		String key = signUpAs("finn")[0];
		// hidden from a footprint list as FeedListFragment.blockUserInFootPrint does
		ChatRoomTally block = new ChatRoomTally();
		block.setName(key);
		// The name carries the key and the count the hidden user's idx, so that idx must parse as
		// an int.
		block.setCount(Integer.parseInt(eve));
		JSONObject[] answer = new JSONObject[1];
		new FeedManager().registerFeedBlockUser(block, response -> answer[0] = response);
		await(() -> answer[0] != null);

		SettingArticleInvisibleActivity screen = Robolectric.buildActivity(SettingArticleInvisibleActivity.class).setup().get();
		RecyclerView list = screen.findViewById(R.id.recycler_blocked_users);
		await(() -> list.getAdapter().getItemCount() == 1);
		screen.findViewById(R.id.linear_blocked_users_main).performClick();
		// The row is tapped to pick it before release is tapped; the list must then empty.
		screen.findViewById(R.id.blocked_users_release).performClick();
		await(() -> list.getAdapter().getItemCount() == 0);

		SettingArticleInvisibleActivity again = Robolectric.buildActivity(SettingArticleInvisibleActivity.class).setup().get();
		RecyclerView listAgain = again.findViewById(R.id.recycler_blocked_users);
		// The wait ends either when rows arrive or when linear_root is hidden, as it is when
		// nothing is listed; the assert then requires zero rows, so a block left on the server
		// fails here.
		await(() -> listAgain.getAdapter().getItemCount() > 0 || again.findViewById(R.id.linear_root).getVisibility() == View.GONE);
		assertEquals(0, listAgain.getAdapter().getItemCount());
	}

	@Test
	public void aRecommendedTagTappedInMyTagWithNoTagsYetBecomesHisTag() throws Exception {
		signUpAs("ivo");
		HashTagMenuActivity screen = Robolectric.buildActivity(HashTagMenuActivity.class).setup().get();
		ViewGroup recommended = screen.findViewById(R.id.layout_recommend_hashtags);
		await(() -> recommended.getChildCount() > 0);
		// The first recommended tag's text is kept to compare with what appears among his own
		// tags.
		String tag = ((TextView) recommended.getChildAt(0)).getText().toString();

		recommended.getChildAt(0).performClick();

		ViewGroup mine = screen.findViewById(R.id.layout_selected_hashtags);
		// The wait needs the first child to hold tv_myhashtagtext, so a first child without that
		// view does not end it.
		await(() -> mine.getChildCount() > 0 && mine.getChildAt(0).findViewById(R.id.tv_myhashtagtext) != null);
		assertEquals(tag, ((TextView) mine.getChildAt(0).findViewById(R.id.tv_myhashtagtext)).getText().toString());
	}

	@Test
	public void aSwapShowsInTheSwapHistoryWithItsWalletAddress() throws Exception {
		signUpAs("gus");
		// as the swap form opens the confirmation
		Intent open = new Intent(context, SwapApplicationActivity.class);
		open.putExtra("SWAP_ORIGINAL_AMOUNT", "10");
		open.putExtra("SWAP_TARGET_AMOUNT", "10");
		open.putExtra("ALADIN_ADDRESS", "0x5eed00aa");
		open.putExtra("ALADIN_NAME", "Gus");
		open.putExtra("ALADIN_EMAIL", "gus@mail.example");
		open.putExtra("PASSWORD", "secret1");
		SwapApplicationActivity swap = Robolectric.buildActivity(SwapApplicationActivity.class, open).setup().get();
		// Confirming sends the extras above to the server; success shows a dialog whose body is
		// the completion text.
		swap.findViewById(R.id.btn_confirm).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvBody) != null);
		assertEquals(context.getString(R.string.swap_application_complete),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvBody)).getText().toString());

		// the swap screen's history tab, the screen opened from My wallet's PIA row
		WalletInfo pia = new WalletInfo();
		pia.setEdition("PIA");
		pia.setCover("TNC");
		// PIA as edition and TNC as cover are what the swap screen is handed as MY_WALLET_INFO.
		SwapActivity screen = Robolectric.buildActivity(SwapActivity.class, new Intent(context, SwapActivity.class).putExtra("MY_WALLET_INFO", pia)).setup().get();
		((TabLayout) screen.findViewById(R.id.tl_wallet_swap_tab_layout)).getTabAt(1).select();
		RecyclerView list = screen.findViewById(R.id.rv_swap_history);
		await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
		// The view type is read from position 0 so the created holder matches that row's layout.
		RecyclerView.ViewHolder row = list.getAdapter().onCreateViewHolder(list, list.getAdapter().getItemViewType(0));
		list.getAdapter().onBindViewHolder(row, 0);

		// The address sent in the ALADIN_ADDRESS extra must come back in the history row.
		assertEquals("0x5eed00aa", ((TextView) row.itemView.findViewById(R.id.tv_address)).getText().toString());
	}

	@Test
	public void aQuestionOfTextAloneIsListedWithNoPicture() throws Exception {
		signUpAs("quinn");
		// as the service centre's contact entry opens it
		QuestionsListActivity questions = Robolectric.buildActivity(QuestionsListActivity.class,
				new Intent(context, QuestionsListActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).setup().get();
		((android.widget.EditText) questions.findViewById(R.id.edit_input_question)).setText("How do I change my nickname?");
		questions.findViewById(R.id.btn_send).performClick();
		// "Send this question?" asks for no code
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.fpeCode).isShown());
		// Tapping frameRight accepts the dialog and sends the question.
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();

		RecyclerView list = questions.findViewById(R.id.recycler_question_contents);
		await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
		RecyclerView.ViewHolder row = list.getAdapter().onCreateViewHolder(list, 0);
		list.getAdapter().onBindViewHolder(row, 0);
		assertEquals("How do I change my nickname?", ((TextView) row.itemView.findViewById(R.id.tv_question_list)).getText().toString());
		// The question was sent without a picture, so the first attachment slot stays GONE.
		assertEquals(View.GONE, row.itemView.findViewById(R.id.iv_attached_img_first).getVisibility());
		// the My Questions tab shows the list without the form
		questions.findViewById(R.id.tv_question_contents).performClick();
		assertFalse(questions.findViewById(R.id.btn_send).isShown());
	}
}
