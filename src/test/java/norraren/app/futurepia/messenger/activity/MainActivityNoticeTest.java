/*
 * Checks that a newly signed-up user's main screen shows the operators' content in two places.
 * Once the coach mark is dismissed, a notice dialog pops up with a single row titled "Welcome",
 * and the event pager becomes visible with one page. One local BackendServer on port 443 serves
 * every test of the class. Before each test, Firebase's init provider is set up ahead of the
 * activity, and after each test any pending requests are settled.
 */
package norraren.app.futurepia.messenger.activity;

import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.dialog.CoachMarkDialog;
import norraren.app.futurepia.messenger.dialog.NoticeDialog;

/** What the main screen shows of the operators' notices and events, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainActivityNoticeTest {
	/**
	 * Shared by the whole class: it is started once before the first test and stopped once after
	 * the last.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	/** The process start as Android does it: the manifest's content providers first (Firebase's among them). */
	@Before
	public void startProcess() {
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
	}

	@After
	public void settleRequests() throws Exception {
		// Runs after every test, so anything the test left in progress is settled before the next
		// test starts or the server stops.
		settle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Scans every dialog Robolectric has recorded as shown and returns the first one of the given
	 * type that is still showing, or null if there is none. The isShowing check matters because
	 * dismissed dialogs stay in ShadowDialog's list.
	 */
	private static Dialog shown(Class<? extends Dialog> type) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(dialog) && dialog.isShowing()) return dialog;
		}
		return null;
	}

	@Test
	public void afterTheCoachMarkTheNoticePopsUpAndTheEventSheetShowsTheEvent() throws Exception {
		// signUpAndLogIn returns the intent the activity is built with, and setup() takes the
		// activity through create, start and resume.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "olga")).setup().get();

		// the new user closes the coach mark over the home tab
		await(() -> shown(CoachMarkDialog.class) != null);
		// The test expects the notice dialog to appear only after this dismissal, which is why the
		// next await comes after it.
		shown(CoachMarkDialog.class).dismiss();

		await(() -> shown(NoticeDialog.class) != null);
		RecyclerView notices = shown(NoticeDialog.class).findViewById(R.id.rv_notice);
		assertEquals(1, notices.getAdapter().getItemCount());
		// The first row is created and bound by hand through the adapter, so its title can be read
		// without laying out the list.
		RecyclerView.ViewHolder row = notices.getAdapter().onCreateViewHolder(notices, 0);
		notices.getAdapter().onBindViewHolder(row, 0);
		assertEquals("Welcome", ((TextView) row.itemView.findViewById(R.id.tv_title)).getText().toString());

		// The event area is polled rather than asserted at once, because it is expected to turn
		// visible on its own after the activity starts.
		await(() -> main.findViewById(R.id.event_root).getVisibility() == View.VISIBLE);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_event)).getAdapter().getCount());
	}
}
