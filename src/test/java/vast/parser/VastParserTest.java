/*
 * Starts an AdServer once for the class, asks it for video ads over HTTPS as the video ad view
 * builds the request, and checks what VastParser makes of each answer. A section with an ad in
 * stock yields its media file and tracking events; a section without one yields an error address
 * and no media.
 */
package vast.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.InputStream;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import adserver.AdServer;
import adsdk.network.model.AdResponse;
import app.ad.request.AdRequestBuilder;
import app.ad.request.ServerConfig;

/** Runs against the ad server stand-in (adserver.AdServer on 127.0.0.2:443, stubs/server/hosts). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VastParserTest {
	private static AdServer server;

	@BeforeClass
	public static void startAdServer() throws Exception {
		server = AdServer.start("127.0.0.2", 443);
		// Must run before any request, or URL.openStream would reject the certificate the server
		// generated for itself.
		server.trustForClients();
		// Only the in-stock section gets an ad, so a request for empty-section is answered with
		// the no-ad document.
		server.addAd("vast-pub", "vast-media", "in-stock", "https://cdn.adserver.example/clip.mp4");
	}

	@AfterClass
	public static void stopAdServer() {
		server.stop();
	}

	/** Asks movie.adsvc as the video ad view does and parses the answer. */
	private AdResponse requestVideoAd(String section) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Of all the query's fields only publisher, media and section are set; together they form
		// the key AdServer looks up when it answers a video request.
		String url = ServerConfig.getInstance().getMovieUrl(context) + new AdRequestBuilder(context)
				.buildVideoQuery("", "", "", "", "", "", "", "vast-pub", "vast-media", section, "", "", "", "", "");
		VastParser parser = new VastParser();
		try (InputStream in = new URL(url).openStream()) {
			// parse has to report success for both answers, the one without an ad included.
			assertTrue(parser.parse(context, in));
		}
		return parser.getResult();
	}

	@Test
	public void anAdInStockGivesItsMediaFile() throws Exception {
		AdResponse response = requestVideoAd("in-stock");

		assertEquals("https://cdn.adserver.example/clip.mp4", response.getFirstMediaUrl());
		// Three trackings match the start, complete and skip events in the document served for an
		// ad in stock; the count is read from toString.
		assertTrue(response.toString().contains("trackings=3"));
	}

	@Test
	public void theNoAdAnswerParsesToAnErrorWithoutMedia() throws Exception {
		AdResponse response = requestVideoAd("empty-section");

		assertNull(response.getFirstMediaUrl());
		// The no-ad document holds nothing but its Error element, whose address shows up in
		// toString.
		assertTrue(response.toString().contains("error=https://"));
	}
}
