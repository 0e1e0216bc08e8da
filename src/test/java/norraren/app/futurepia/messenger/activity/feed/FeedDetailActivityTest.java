package norraren.app.futurepia.messenger.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.api.request.ChatProfile;
import norraren.app.futurepia.messenger.api.request.ChatSettings;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.view.FeedMiningView;

/** A mining feed opened from the home tab's mining strip, then liked on its detail screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedDetailActivityTest {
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

	private final Context context = RuntimeEnvironment.getApplication();
	private static int tel = 8880000;

	/** Phone check and sign-up as CellPhoneCertificationActivity and SignUpActivity send them; the key is stored as LoginActivity does. */
	private void signUpAndKeepKey(String id) throws Exception {
		UserManager users = new UserManager();
		ChatSettings settings = new ChatSettings();
		settings.setTelNum("010" + (tel++));
		settings.setTelCountry("+82");
		settings.setYnFlag("Y");
		JSONObject[] answer = new JSONObject[1];
		users.userSmsAuth(settings, response -> answer[0] = response);
		CmdParam sms = users.getHttpRequest();
		await(() -> answer[0] != null);
		sms.handleResponse(context, answer[0], CmdParam.ResultTiming.WHEN_SUCESS, false);
		String uniqueId = (String) sms.getResult().get("unique_id");

		ChatProfile profile = new ChatProfile();
		profile.setUniqueId(uniqueId);
		profile.setCode(server.api().authCode(uniqueId));
		profile.setUserId(id);
		profile.setEmail(id + "@mail.example");
		profile.setPassword("secret9");
		profile.setUserTel(settings.getUserTel());
		profile.setUserTelCountry("+82");
		profile.setDevice("Android");
		profile.setUuid("uuid-" + id);
		answer[0] = null;
		users.userRegister(profile, response -> answer[0] = response);
		await(() -> answer[0] != null);
		users.setKey(context, answer[0].getString("key"));
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	@Test
	public void aMiningFeedFromTheHomeStripOpensInDetailAndTakesALike() throws Exception {
		// a mining feed written as FeedWriteService sends it
		signUpAndKeepKey("yuna");
		ApiInfo writeApi = new ApiInfo(ApiInfo.ApiType.FEED_API);
		writeApi.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam write = new CmdParam(writeApi);
		write.addParam("key", new UserManager().getKey(context));
		write.addParam("content", "noodle bar by the station");
		write.addParam("unique_id", "[]");
		write.addParam("hashtag", "");
		write.addIntParam("open_degree", 0);
		write.addParam("is_mine", "Y");
		write.addParam("lat", "37.55");
		write.addParam("lng", "126.97");
		assertTrue(write.handleBackgroundResponse(context, new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS));

		// another user's home tab: the mining strip, then a tap on its feed
		signUpAndKeepKey("theo");
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		FeedMiningView strip = new FeedMiningView(home);
		home.setContentView(strip);
		strip.loadMineFeed(37.55, 126.97);
		RecyclerView row = strip.findViewById(R.id.rv_mining);
		await(() -> row.getAdapter().getItemCount() == 1);
		row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		row.layout(0, 0, 1080, 600);
		row.getChildAt(0).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("the strip opened no screen", open);
		assertEquals(FeedDetailActivity.class.getName(), open.getComponent().getClassName());

		FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, open).setup().get();
		assertFalse(detail.isFinishing());
		assertEquals("yuna", ((TextView) detail.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("noodle bar by the station", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());

		View like = detail.findViewById(R.id.btn_like);
		assertTrue(like.isEnabled());
		assertFalse(like.isSelected());
		like.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		await(like::isSelected);
	}
}
