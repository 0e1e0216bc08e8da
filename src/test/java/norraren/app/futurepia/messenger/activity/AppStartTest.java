package norraren.app.futurepia.messenger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;
import com.google.firebase.provider.FirebaseInitProvider;
import norraren.app.futurepia.messenger.api.request.ChatProfile;
import norraren.app.futurepia.messenger.api.request.ChatSettings;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import org.json.JSONObject;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.login.LoginActivity;
import norraren.app.futurepia.messenger.activity.signup.CellPhoneCertificationActivity;
import norraren.app.futurepia.messenger.view.FPEditText;

/** The app started as its users start it: the launcher, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStartTest {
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

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper, its delayed posts and the app's network threads until a screen starts. */
	static Intent nextStartedActivity(long timeoutMillis) throws InterruptedException {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Intent next = app.getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	@Test
	public void aFreshInstallGoesFromTheLauncherToPhoneCertification() throws Exception {
		Robolectric.buildActivity(IntroActivity.class).setup();

		Intent next = nextStartedActivity(20000);

		assertNotNull("IntroActivity started no screen", next);
		assertEquals(CellPhoneCertificationActivity.class.getName(), next.getComponent().getClassName());
	}

	private static int tel = 5550000;

	/** The phone check and the sign-up, as CellPhoneCertificationActivity and SignUpActivity send them. */
	static String[] signUp(String id, String password) throws Exception {
		UserManager users = new UserManager();
		ChatSettings settings = new ChatSettings();
		settings.setTelNum("010" + (tel++));
		settings.setTelCountry("+82");
		settings.setYnFlag("Y");
		final JSONObject[] answer = new JSONObject[1];
		users.userSmsAuth(settings, response -> answer[0] = response);
		CmdParam sms = users.getHttpRequest();
		await(answer);
		sms.handleResponse(RuntimeEnvironment.getApplication(), answer[0], CmdParam.ResultTiming.WHEN_SUCESS, false);
		String uniqueId = (String) sms.getResult().get("unique_id");

		ChatProfile profile = new ChatProfile();
		profile.setUniqueId(uniqueId);
		profile.setCode(server.api().authCode(uniqueId));
		profile.setUserId(id);
		profile.setEmail(id + "@mail.example");
		profile.setPassword(password);
		profile.setUserTel(settings.getUserTel());
		profile.setUserTelCountry("+82");
		profile.setDevice("Android");
		profile.setUuid("uuid-" + id);
		answer[0] = null;
		users.userRegister(profile, response -> answer[0] = response);
		await(answer);
		assertEquals("success", answer[0].getString("status"));
		return new String[] {settings.getUserTel(), answer[0].getString("key")};
	}

	private static void await(JSONObject[] answer) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (answer[0] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("no answer from the server", answer[0]);
	}

	/** Types the id and password into the log-in screen and taps its button, as the user does. */
	static LoginActivity logIn(String tel, String id, String password) {
		// what PhoneAuthenticationActivity stores before it opens the log-in screen
		new UserManager().setUserTel(RuntimeEnvironment.getApplication(), tel);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((FPEditText) login.findViewById(R.id.edit_id)).setText(id);
		((FPEditText) login.findViewById(R.id.edit_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void aRegisteredAccountLogsInAndReachesTheMainScreen() throws Exception {
		String[] account = signUp("hana", "secret7");
		// a feed written as FeedWriteService sends it, which the home tab's list then shows
		ApiInfo writeApi = new ApiInfo(ApiInfo.ApiType.FEED_API);
		writeApi.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam write = new CmdParam(writeApi);
		write.addParam("key", account[1]);
		write.addParam("content", "hello from hana");
		write.addParam("unique_id", "[]");
		write.addParam("hashtag", "");
		write.addIntParam("open_degree", 0);
		write.addParam("is_mine", "N");
		write.handleBackgroundResponse(RuntimeEnvironment.getApplication(), new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS);

		logIn(account[0], "hana", "secret7");

		Intent next = nextStartedActivity(30000);
		assertNotNull("the log-in started no screen", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// the home tab lists the feed the stand-in returned
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		RecyclerView feeds = main.findViewById(R.id.feedList);
		long end = System.currentTimeMillis() + 30000;
		while (feeds.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertEquals(1, feeds.getAdapter().getItemCount());
		MessageDetail feed = ((FeedAdapter) feeds.getAdapter()).getItem(0);
		assertEquals(Integer.parseInt((String) write.getResult().get("feed_idx")), feed.getFeedIdx());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		logIn(signUp("jun", "secret8")[0], "jun", "wrong");

		TextView message = null;
		long end = System.currentTimeMillis() + 30000;
		while (message == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Dialog dialog = ShadowDialog.getLatestDialog();
			message = dialog == null ? null : (TextView) dialog.findViewById(R.id.tvBody);
			Thread.sleep(20);
		}
		assertNotNull("no message shown", message);
		assertEquals("The password is wrong.", message.getText().toString());
	}
}
