/*
 * Signs accounts up on a BackendServer bound to port 443, logs them in through the shared Accounts
 * helpers, and then builds the More-tab screens under Robolectric to check what they show after
 * the log-in. One server runs for the whole class and is stopped after the last test, and settle
 * runs after every test. Each test first waits for the screen the log-in starts and only then
 * builds the screens it checks, so those screens are created after the log-in has moved on.
 */
package norraren.app.futurepia.messenger.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.logIn;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.tag;
import static norraren.app.futurepia.messenger.Accounts.userIdx;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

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
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.setting.HashTagMenuActivity;
import norraren.app.futurepia.messenger.activity.setting.MyAccountActivity;
import norraren.app.futurepia.messenger.activity.setting.NoticeSettingActivity;
import norraren.app.futurepia.messenger.activity.setting.OpenRangeActivity;
import norraren.app.futurepia.messenger.api.request.BetNotificationRequest;
import norraren.app.futurepia.messenger.api.request.ModifyProfileOpenRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;

/** What the log-in keeps of the account answer, as the screens behind the More tab show it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LogInAccountTest {
	/**
	 * Shared by every test in the class: set in startServer and stopped in stopServer.
	 */
	private static BackendServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		// trustForClients runs once, before any test sends a request to the server.
		server.trustForClients();
	}

	@After
	public void settleRequests() throws Exception {
		// JUnit runs this after each test, passed or failed, so work left by one test is settled
		// before the next one starts.
		settle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void theLogInKeepsTheUsersIdxAndMyAccountShowsTheEmailAndReferralCode() throws Exception {
		// signUp returns an array: element 0 is what logIn takes and element 1 is what userIdx and
		// tag take. The other tests use the same split.
		String[] account = signUp(server, "sora", "secret1");
		String idx = userIdx(account[1]);
		// Three tags are given before the log-in. In the next test an account with no tags is sent
		// to HashTagInputActivity instead of MainActivity.
		tag(account[1], "sea", "surf", "sand");

		logIn(account[0], "sora", "secret1");
		assertEquals("norraren.app.futurepia.messenger.activity.MainActivity", nextStartedActivity(30000).getComponent().getClassName());

		// The idx the server reports for the account must equal the one UserManager holds locally
		// once the log-in is done.
		assertEquals(idx, new UserManager().getUserIdx(context));
		MyAccountActivity screen = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		assertEquals("sora@mail.example", ((TextView) screen.findViewById(R.id.tv_email)).getText().toString());
		// The referral code is the letter R followed by the user's idx, so an idx of 57 shows as
		// R57.
		assertEquals("R" + idx, ((TextView) screen.findViewById(R.id.tv_my_rec_code)).getText().toString());
	}

	@Test
	public void aUserWithNoTagsChoosesThemAfterTheLogInThenReachesTheMainScreenAndMyTagShowsThem() throws Exception {
		logIn(signUp(server, "lena", "secret1")[0], "lena", "secret1");
		Intent next = nextStartedActivity(30000);
		// An account signed up without tags lands on the tag input screen, not on MainActivity.
		assertEquals(HashTagInputActivity.class.getName(), next.getComponent().getClassName());

		// Built from the started intent, so the screen gets the extras the log-in put on it.
		HashTagInputActivity screen = Robolectric.buildActivity(HashTagInputActivity.class, next).setup().get();
		ViewGroup recommended = screen.findViewById(R.id.hash_tag_input_tagview);
		// The recommended tags arrive asynchronously. The test waits for at least three child
		// views before it clicks the first three.
		await(() -> recommended.getChildCount() >= 3);
		for (int i = 0; i < 3; i++) {
			recommended.getChildAt(i).performClick();
		}
		screen.findViewById(R.id.btn_hash_tag_input_toolbar_confirm).performClick();
		assertEquals(MainActivity.class.getName(), nextStartedActivity(30000).getComponent().getClassName());

		// A new HashTagMenuActivity is built, so matching tags show that the choice outlived the
		// input screen.
		ViewGroup mine = Robolectric.buildActivity(HashTagMenuActivity.class).setup().get().findViewById(R.id.layout_selected_hashtags);
		for (int i = 0; i < 3; i++) {
			// Order is checked too: the i-th recommended tag clicked must be the i-th selected tag
			// shown.
			assertEquals(((TextView) recommended.getChildAt(i)).getText().toString(), ((TextView) mine.getChildAt(i).findViewById(R.id.tv_myhashtagtext)).getText().toString());
		}
	}

	@Test
	public void theNotificationAndPrivacySettingsShowTheFlagsTheAccountCarries() throws Exception {
		String[] account = signUp(server, "ryo", "secret1");
		UserManager users = new UserManager();
		// One slot per asynchronous request. Each callback sets its own slot, and the test waits
		// on that slot before the next step.
		boolean[] done = new boolean[2];
		BetNotificationRequest bet = new BetNotificationRequest();
		bet.setKey(account[1]);
		// Only the bet notification is switched to N. The chat notification keeps the account's
		// default, which the checks below expect to be on.
		bet.setStatus("N");
		users.modifyUserBetNotification(bet, response -> done[0] = true);
		await(() -> done[0]);
		ModifyProfileOpenRequest profile = new ModifyProfileOpenRequest();
		profile.setKey(account[1]);
		profile.setStatus("N");
		users.modifyUserProfileOpen(profile, response -> done[1] = true);
		// Both changes are confirmed before the log-in, so the log-in sees the account with both
		// flags already changed.
		await(() -> done[1]);

		logIn(account[0], "ryo", "secret1");
		// The started intent is not checked. The call only waits until the log-in has moved on to
		// its next screen.
		nextStartedActivity(30000);

		NoticeSettingActivity notices = Robolectric.buildActivity(NoticeSettingActivity.class).setup().get();
		// Betting and profile disclosure were set to N and must show unchecked. Chatting and ID
		// search were left alone and must show checked.
		assertFalse(((ToggleButton) notices.findViewById(R.id.tglBtn_betting)).isChecked());
		assertTrue(((ToggleButton) notices.findViewById(R.id.tglBtn_chatting)).isChecked());
		OpenRangeActivity privacy = Robolectric.buildActivity(OpenRangeActivity.class).setup().get();
		assertFalse(((ToggleButton) privacy.findViewById(R.id.tglBtn_open_range_disclose_my_profile)).isChecked());
		assertTrue(((ToggleButton) privacy.findViewById(R.id.tglBtn_open_range_allow_ID_search)).isChecked());
	}
}
