package app.ad.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import adserver.AdServer;
import app.common.net.model.ServerResponse.HttpError;

/** Runs against the ad server stand-in (adserver.AdServer on 127.0.0.2:443, stubs/server/hosts). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AdIdManagerTest {
	private static AdServer server;

	@BeforeClass
	public static void startAdServer() throws Exception {
		server = AdServer.start("127.0.0.2", 443);
		server.trustForClients();
		server.addAd("pub-1", "media-1", "section-1", "https://cdn.adserver.example/clip.mp4");
	}

	@AfterClass
	public static void stopAdServer() {
		server.stop();
	}

	/** Runs one ad request and waits (main looper idled, at most 10 s) for its outcome. */
	private String requestAd(AdIdManager manager, Context context) throws Exception {
		final BlockingQueue<String> outcome = new LinkedBlockingQueue<>();
		manager.requestAd(context, "pub-1", "media-1", "section-1", 4, "video", new AdIdManager.ResultListener() {
			public void onResult(boolean param) {
				outcome.add("result " + param);
			}

			public void onError(HttpError error) {
				outcome.add("error " + error);
			}
		});
		for (int i = 0; i < 200 && outcome.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return outcome.poll();
	}

	@Test
	public void requestsFetchTheConfigThenTheAdGroupsThenPassTheInterval() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AdIdManager manager = new AdIdManager();
		PrefsHelper prefs = new PrefsHelper();

		// no config yet: init_info is asked and stored
		assertEquals("error " + HttpError.NONE, requestAd(manager, context));
		assertTrue(prefs.getBoolean(context, "pkg_flag"));
		assertTrue(Long.parseLong(prefs.getString(context, "conf_period")) > System.currentTimeMillis());
		assertEquals("", prefs.getString(context, "ad_group_no" + "pub-1" + "media-1" + "section-1"));

		// config valid, package targeting on and the list due since the config came: pkg_ag_list is asked
		assertEquals("error " + HttpError.NONE, requestAd(manager, context));
		assertNotEquals("", prefs.getString(context, "ad_group_no" + "pub-1" + "media-1" + "section-1"));
		assertTrue(Long.parseLong(prefs.getString(context, "pkg_target_period")) > System.currentTimeMillis());

		// both still valid: no call, the interval check (0 s from init_info) lets the ad run
		assertEquals("result true", requestAd(manager, context));
	}
}
