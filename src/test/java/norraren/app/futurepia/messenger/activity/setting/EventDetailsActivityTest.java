/*
 * Writes a reply with a picture on an event and checks that its text appears in the reply list. A
 * logged-in MainActivity is built first, and the event screen is then opened from it for event idx
 * 1. The gallery pick is simulated by answering the screen's started-for-result intent. settle
 * runs after the test so that no request is left in flight.
 */
package norraren.app.futurepia.messenger.activity.setting;

import static norraren.app.futurepia.messenger.Accounts.picture;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import androidx.recyclerview.widget.RecyclerView;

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
import norraren.app.futurepia.messenger.activity.feed.FeedMenuTabActivityTest;

/** An event's replies show the text written. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EventDetailsActivityTest {
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@After
	public void settleRequests() throws Exception {
		// Lets this test's requests finish before the next test starts.
		settle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void aReplyWrittenOnAnEventShowsItsText() throws Exception {
		// The Firebase init provider is set up before MainActivity is built.
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
		// signUpAndLogIn returns the intent that the log-in would start, and MainActivity is built
		// from it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "evie")).setup().get();
		// as the More tab's event banner opens it (AppUtils.openEventDetails), for the stand-in's one event
		EventDetailsActivity event = Robolectric.buildActivity(EventDetailsActivity.class, new Intent(main, EventDetailsActivity.class).putExtra("event_idx", 1)).setup().get();

		// a top-level reply carries a picture, picked in the gallery
		File picture = picture("party.png");
		event.findViewById(R.id.option_photo).performClick();
		// The photo button starts the gallery for a result; its intent is needed to route the
		// answer back.
		Intent gallery = shadowOf(event).getNextStartedActivityForResult().intent;
		// Answers as the gallery does: RESULT_OK with a "GALLERY" list holding the one picture's
		// path.
		shadowOf(event).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("GALLERY", new ArrayList<>(Arrays.asList(picture.getPath()))));
		((EditText) event.findViewById(R.id.edit_reply_msg)).setText("count me in");
		// Advances main-looper time by one second so delayed work runs before the send button is
		// pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		event.findViewById(R.id.btn_reply_send).performClick();
		RecyclerView replies = event.findViewById(R.id.rv_event);
		// The reply list is refreshed asynchronously, so the test polls until a row carries the
		// written text.
		await(() -> FeedMenuTabActivityTest.rowWith(replies, "count me in") != null);
	}
}
