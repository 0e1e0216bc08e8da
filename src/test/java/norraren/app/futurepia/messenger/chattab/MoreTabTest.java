package norraren.app.futurepia.messenger.chattab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.provider.FirebaseInitProvider;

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
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.api.storage.UserManager;

/** The More tab of the main screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MoreTabTest {
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The process start as Android does it: the manifest's content providers first (Firebase's among them). */
	@Before
	public void startProcess() {
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
	}

	@Test
	public void theMoreTabOpensAndInvitesAFriendWithTheUsersReferralCode() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "yuki")).setup().get();
		// an app that shares plain text, as the device has
		ComponentName share = new ComponentName("com.example.share", "com.example.share.Share");
		IntentFilter plainText = new IntentFilter(Intent.ACTION_SEND);
		plainText.addCategory(Intent.CATEGORY_DEFAULT);
		plainText.addDataType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, plainText);
		nextStartedActivity(3000);

		((TabLayout) main.findViewById(R.id.tab_main_layout)).getTabAt(4).select();
		nextStartedActivity(3000);
		main.findViewById(R.id.btn_invite_friend).performClick();

		Intent chooser = nextStartedActivity(30000);
		assertNotNull("the invite shared nothing", chooser);
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		String code = "R" + new UserManager().getUserIdx(RuntimeEnvironment.getApplication());
		assertTrue(text, text.contains(code));
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
	}
}
