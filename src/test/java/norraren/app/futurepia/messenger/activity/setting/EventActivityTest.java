/*
 * Checks the event list's tab filtering against a shared BackendServer that holds a single event.
 * Tab 0 selects the "all" filter and tab 1 the in-progress filter, and the adapter's selection
 * listener shows which filter it last applied. The test advances the server clock past the event's
 * end to check that the in-progress tab empties while the "all" tab still lists the event.
 */
package norraren.app.futurepia.messenger.activity.setting;

import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.adapter.EventAdapter;
import norraren.app.futurepia.messenger.util.FeedTypes;

/** The events screen, as the More tab's event button opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EventActivityTest {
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
	public void theInProgressTabListsTheEventUntilItEnds() throws Exception {
		signUpAndLogIn(server, "elsa");
		EventActivity events = Robolectric.buildActivity(EventActivity.class, new Intent(RuntimeEnvironment.getApplication(), EventActivity.class)).setup().get();
		TabLayout tabs = events.findViewById(R.id.tab_layout);
		RecyclerView list = events.findViewById(R.id.rv_event);
		// The first tab ("all") loads asynchronously and holds the one event.
		await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

		tabs.getTabAt(1).select();
		// Waits for the adapter to switch to the in-progress filter before counting, since the
		// reload is asynchronous.
		await(() -> ((EventAdapter) list.getAdapter()).getSelectionListener() == FeedTypes.ProcessFilter.process);
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, list.getVisibility());

		// 31 × 86400 = 2,678,400 seconds, one day past the event's 30, so the event no longer
		// counts as in progress.
		server.api().passTime(31 * 86400); // the stand-in's event runs 30 days
		tabs.getTabAt(0).select();
		await(() -> ((EventAdapter) list.getAdapter()).getSelectionListener() == FeedTypes.ProcessFilter.all);
		assertEquals(1, list.getAdapter().getItemCount());
		tabs.getTabAt(1).select();
		// An empty in-progress tab shows the no-event container and hides the list as INVISIBLE,
		// not GONE.
		await(() -> events.findViewById(R.id.no_event_container).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, list.getVisibility());

		// back on the tab the list was last filled from, the event shows once
		tabs.getTabAt(0).select();
		await(() -> list.getVisibility() == View.VISIBLE);
		// Exactly one item proves that going back to tab 0 does not append the event again.
		assertEquals(1, list.getAdapter().getItemCount());
	}
}
