/*
 * Follows the daily-feed path from the main screen's write button to the gallery tab screen,
 * against a local BackendServer that lives for the whole class. The test reuses
 * GalleryActivityTest's MediaStore provider with one photo in it. It signs in, opens and uses the
 * write menu, and takes the gallery Intent that MainActivity started. It then builds
 * GalleryTabActivity from that Intent, grants the storage and camera permissions through the
 * permission callback, and checks the three tabs and the photo tab's grid.
 */
package norraren.app.futurepia.messenger.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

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
import com.google.firebase.provider.FirebaseInitProvider;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;

/** Writing a daily feed from the main screen's write button: the menu, then the gallery with its photo, video and camera tabs. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GalleryTabActivityTest {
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
	public void theWriteButtonsDailyFeedOpensTheGalleryWithItsThreeTabs() throws Exception {
		// Clearing comes before photo so that the provider holds exactly one image, park.png.
		GalleryActivityTest.emptyMediaStore();
		GalleryActivityTest.photo("park.png");
		// FirebaseInitProvider is set up before MainActivity is built so that Firebase is
		// initialised when the main screen starts.
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "gina")).setup().get();

		// The first click opens the write menu and the second picks the daily feed, which both
		// hides the menu and starts the gallery.
		main.findViewById(R.id.btn_write_feed).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_daily_feed).getVisibility());
		// A second of main-looper time runs the work the first click posted before the second
		// click arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		main.findViewById(R.id.btn_daily_feed).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.layout_daily_feed).getVisibility());
		assertTrue(main.findViewById(R.id.btn_write_feed).isShown()); // to write the next one
		Intent open;
		do {
			open = shadowOf(main).getNextStartedActivity();
		} while (open != null && open.getComponent() == null); // past the main screen's permission requests
		assertEquals(GalleryTabActivity.class.getName(), open.getComponent().getClassName());

		GalleryTabActivity gallery = Robolectric.buildActivity(GalleryTabActivity.class, open).setup().get();
		String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		gallery.onRequestPermissionsResult(200, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		// Idling the main looper runs the work posted by the permission callback, so the tabs and
		// their pages exist before they are checked.
		shadowOf(Looper.getMainLooper()).idle();

		TabLayout tabs = gallery.findViewById(R.id.tab_layout);
		assertEquals(3, tabs.getTabCount());
		// The first tab's label text starts with two spaces, and the assertion includes them.
		assertEquals("  Photo", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
		RecyclerView photos = gallery.findViewById(R.id.picture_container).findViewById(R.id.rv_gallery);
		// The adapter may not be set yet when polling starts, so it is null-checked before
		// counting. One row means park.png, the only photo in the provider.
		await(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 1);
	}
}
