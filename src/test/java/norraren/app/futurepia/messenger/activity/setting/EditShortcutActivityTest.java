/*
 * Checks the shortcut editor against a shared BackendServer. The test stores a fresh account's key
 * and builds EditShortcutActivity. It then waits for the offered grid to fill, taps one offered
 * cell and checks that the cell moves into the user's own grid. Cells are laid out through cell
 * before their view holders are read.
 */
package norraren.app.futurepia.messenger.activity.setting;

import static org.junit.Assert.assertEquals;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.signUp;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import norraren.app.futurepia.messenger.api.storage.UserManager;

/** Editing the shortcuts: the ones on offer, one tapped into the user's own. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EditShortcutActivityTest {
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

	/**
	 * Measures and lays out the grid at a fixed phone size; without this,
	 * findViewHolderForAdapterPosition returns null.
	 */
	private static View cell(RecyclerView grid, int position) {
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 1920);
		return grid.findViewHolderForAdapterPosition(position).itemView;
	}

	@Test
	public void aShortcutTappedOnOfferBecomesTheUsersOwn() throws Exception {
		// Only the key is stored, without a full log-in, which is enough for the shortcut
		// requests.
		new UserManager().setKey(RuntimeEnvironment.getApplication(), signUp(server, "suri", "secret1")[1]); // as LoginActivity keeps it
		EditShortcutActivity edit = Robolectric.buildActivity(EditShortcutActivity.class).setup().get();
		RecyclerView mine = edit.findViewById(R.id.rv_selected_list);
		RecyclerView offered = edit.findViewById(R.id.rv_unselected_list);
		// The offered list loads asynchronously and holds 28 entries for a new account.
		await(() -> offered.getAdapter().getItemCount() == 28);
		// With no shortcuts of their own yet, the user's grid is hidden.
		assertEquals(View.GONE, mine.getVisibility());

		// Position 3 of the offered grid is the "Best" shortcut, checked by its title before the
		// tap.
		View best = cell(offered, 3);
		assertEquals("Best", ((TextView) best.findViewById(R.id.title)).getText().toString());
		best.findViewById(R.id.row).performClick();

		await(() -> mine.getAdapter().getItemCount() == 1);
		// The tapped shortcut leaves the offered list: 28 − 1 = 27.
		assertEquals(27, offered.getAdapter().getItemCount());
		assertEquals("Best", ((TextView) cell(mine, 0).findViewById(R.id.title)).getText().toString());
	}
}
