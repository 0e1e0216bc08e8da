package norraren.app.futurepia.messenger.chattab;

import static org.junit.Assert.assertEquals;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;
import com.google.firebase.provider.FirebaseInitProvider;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.setting.EventDetailsActivity;

/** The main screen's tabs as a logged-in user opens them: the More menu, the home tab's wallet sheet. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainTabsTest {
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
	public void theWalletButtonOpensAndClosesTheSheetOfBalances() throws Exception {
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "wani")).setup().get();
		View sheet = main.findViewById(R.id.li_top_sheet);
		assertEquals(View.GONE, sheet.getVisibility());

		main.findViewById(R.id.btn_wallet).performClick();
		assertEquals(View.VISIBLE, sheet.getVisibility());
		RecyclerView balances = sheet.findViewById(R.id.rv_my_wallet);
		await(() -> balances.getAdapter() != null && balances.getAdapter().getItemCount() > 0);

		main.findViewById(R.id.btn_wallet).performClick();
		assertEquals(View.GONE, sheet.getVisibility());
	}
}
