/*
 * Checks the video player screen as AppUtils.openVideoPlayer starts it from another activity.
 * Given a URL, the PlayerView's ExoPlayer holds that URI as its current item and is set to play
 * when ready. Given null, a dialog shows the no-data text, and confirming it finishes the screen.
 * Each test tears its screen down through pause, stop and destroy.
 */
package norraren.app.futurepia.messenger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class VideoplayerActivityTest {
	/** Opens the player as the feed does and returns the started screen. */
	private static ActivityController<VideoplayerActivity> open(String videoUrl) {
		// A bare Activity acts as the caller. Robolectric captures the intent openVideoPlayer
		// starts from it instead of launching it, and open then builds the real player screen from
		// that intent.
		Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
		AppUtils.openVideoPlayer(feed, videoUrl, 1080, 1920, false, 5, -1);
		Intent started = shadowOf(feed).getNextStartedActivity();
		return Robolectric.buildActivity(VideoplayerActivity.class, started).setup();
	}

	@Test
	public void theVideoStartsPlayingInThePlayerView() {
		ActivityController<VideoplayerActivity> screen = open("https://cdn.messenger-api.example/files/clip.mp4");

		Player player = ((PlayerView) screen.get().findViewById(R.id.pv_video_player)).getPlayer();
		assertEquals(Uri.parse("https://cdn.messenger-api.example/files/clip.mp4"), player.getCurrentMediaItem().localConfiguration.uri);
		assertTrue(player.getPlayWhenReady());
		// Tearing the screen down after the assertion takes the player activity through its full
		// stop and destroy.
		screen.pause().stop().destroy();
	}

	@Test
	public void withoutAVideoTheScreenSaysSoAndClosesOnConfirm() {
		ActivityController<VideoplayerActivity> screen = open(null);

		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals(screen.get().getString(R.string.video_player_no_data), ((TextView) shown.findViewById(R.id.tvBody)).getText().toString());
		shown.findViewById(R.id.frameConfirm).performClick();
		// The confirm click's effect may be posted to the main looper, so pending tasks are run
		// before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
	}
}
