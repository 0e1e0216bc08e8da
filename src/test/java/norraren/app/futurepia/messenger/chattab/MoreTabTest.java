package norraren.app.futurepia.messenger.chattab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.AfterClass;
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
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.setting.EventDetailsActivity;
import norraren.app.futurepia.messenger.api.storage.UserManager;

/** The main screen's fourth tab, the More menu, as a logged-in user opens it. */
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

	@Test
	public void theFourthTabShowsTheMoreMenuWithItsEvents() throws Exception {
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "mora")).setup().get();

		((TabLayout) main.findViewById(R.id.tab_main_layout)).getTabAt(4).select();

		ViewPager events = main.findViewById(R.id.vp_advertising);
		await(() -> events.getAdapter() != null);
		assertEquals(1, events.getAdapter().getCount());
		events.findViewById(R.id.iv_left).performClick();
		Intent event = shadowOf(main).getNextStartedActivity();
		assertEquals(EventDetailsActivity.class.getName(), event.getComponent().getClassName());
		assertEquals(1, event.getIntExtra("event_idx", 0)); // the stand-in's one event
		TextView name = main.findViewById(R.id.tv_my_nick_name);
		await(() -> name.getText().length() > 0);
		assertEquals("mora", name.getText().toString());
	}

	@Test
	public void inviteFriendSharesTheUsersReferralCode() throws Exception {
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "yuki")).setup().get();
		// an app that shares plain text, as the device has
		ComponentName share = new ComponentName("com.example.share", "com.example.share.Share");
		IntentFilter plainText = new IntentFilter(Intent.ACTION_SEND);
		plainText.addCategory(Intent.CATEGORY_DEFAULT);
		plainText.addDataType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, plainText);

		((TabLayout) main.findViewById(R.id.tab_main_layout)).getTabAt(4).select();
		nextStartedActivity(3000);
		main.findViewById(R.id.btn_invite_friend).performClick();

		Intent chooser = nextStartedActivity(30000);
		assertNotNull("the invite shared nothing", chooser);
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("R" + new UserManager().getUserIdx(RuntimeEnvironment.getApplication())));
	}
}
