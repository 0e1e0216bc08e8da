/*
 * Signs up and logs in "wani" against a BackendServer and builds MainActivity from the intent that
 * signUpAndLogIn returns. The wallet button is then tapped twice: the first tap must show
 * li_top_sheet and fill its rv_my_wallet with at least one balance, and the second must hide the
 * sheet again. settle is called after the test, before the server stops at class end.
 */
package norraren.app.futurepia.messenger.chattab;

import static org.junit.Assert.assertEquals;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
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

/** The home tab's wallet button: the sheet with the user's balances opens under the title bar and closes again. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HomeWalletSheetTest {
	/**
	 * Shared by each test of the class, from startServer to stopServer.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@After
	public void settleRequests() throws Exception {
		settle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void theWalletButtonOpensAndClosesTheSheetOfBalances() throws Exception {
		// The Firebase provider is set up before MainActivity is built, as at process start.
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
		// signUpAndLogIn returns the intent MainActivity is started with.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "wani")).setup().get();
		View sheet = main.findViewById(R.id.li_top_sheet);
		// The sheet starts hidden, so the first tap's effect can be seen.
		assertEquals(View.GONE, sheet.getVisibility());

		main.findViewById(R.id.btn_wallet).performClick();
		assertEquals(View.VISIBLE, sheet.getVisibility());
		RecyclerView balances = sheet.findViewById(R.id.rv_my_wallet);
		// The balances arrive from the server after the tap, so the list is awaited; its adapter
		// may still be null at first.
		await(() -> balances.getAdapter() != null && balances.getAdapter().getItemCount() > 0);

		main.findViewById(R.id.btn_wallet).performClick();
		assertEquals(View.GONE, sheet.getVisibility());
	}
}
