/*
 * Checks how ProfileAndFootPrintActivity shows another user when its Intent marks him as blocked,
 * using Robolectric against a local BackendServer. bora signs up and logs in only so her user
 * index can be read from UserManager. dami then logs in and is the viewer. The test waits for the
 * header to fill in, checks the nickname, the follower count and the Block label, then confirms
 * blocking in the dialog. The server lives for the whole class, and settle runs after each test so
 * pending requests finish first.
 */
package norraren.app.futurepia.messenger.activity.setting;

import static org.junit.Assert.assertEquals;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.logIn;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;

import android.content.Intent;
import android.widget.TextView;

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
import norraren.app.futurepia.messenger.api.storage.UserManager;

/** Another user's profile opened as a blocked one, as the room member list opens it: the private header with his counts, from which he is blocked. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PrivateProfileTest {
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@After
	public void settleRequests() throws Exception {
		// Waits for outstanding requests, so callbacks from this test don't arrive during the next
		// one.
		settle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void aBlockedUsersProfileShowsThePrivateHeader() throws Exception {
		String[] bora = signUp(server, "bora", "secret1");
		logIn(bora[0], "bora", "secret1");
		nextStartedActivity(30000);
		// Read after bora's login has finished, so it is her index; dami's login below then makes
		// dami the viewer.
		String boraIdx = new UserManager().getUserIdx(RuntimeEnvironment.getApplication());
		signUpAndLogIn(server, "dami");

		Intent open = new Intent(RuntimeEnvironment.getApplication(), ProfileAndFootPrintActivity.class)
				.putExtra("people_Info", boraIdx).putExtra("is_user_blocked", true);
		ProfileAndFootPrintActivity profile = Robolectric.buildActivity(ProfileAndFootPrintActivity.class, open).setup().get();
		TextView following = profile.findViewById(R.id.tv_following_num);
		// The header fills in after its request returns; a non-empty following count marks it as
		// loaded before the other fields are read.
		await(() -> following.getText().length() > 0);
		assertEquals("bora", ((TextView) profile.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("0", ((TextView) profile.findViewById(R.id.tv_follower_num)).getText().toString());
		TextView block = profile.findViewById(R.id.tv_block_user);
		await(() -> profile.findViewById(R.id.btn_block_user).isEnabled());
		assertEquals("Block", block.getText().toString());

		profile.findViewById(R.id.btn_block_user).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		await(() -> "Unblock".equals(block.getText().toString()));
	}
}
