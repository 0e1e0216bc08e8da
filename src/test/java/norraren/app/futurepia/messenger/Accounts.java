package norraren.app.futurepia.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import backend.BackendServer;
import norraren.app.futurepia.messenger.activity.feed.WriteFeedActivityTest;
import norraren.app.futurepia.messenger.activity.login.LoginActivity;
import norraren.app.futurepia.messenger.api.request.ProfileImageUploadRequest;
import norraren.app.futurepia.messenger.api.request.ChatEmoji;
import norraren.app.futurepia.messenger.api.request.ChatMembers;
import norraren.app.futurepia.messenger.api.request.ChatProfile;
import norraren.app.futurepia.messenger.api.request.ChatSettings;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dto.Address2;
import norraren.app.futurepia.messenger.dto.CredentialPair;
import norraren.app.futurepia.messenger.dto.KeyValue;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.view.FPEditText;
import norraren.app.futurepia.messenger.wallet.WalletManager;

/** Test helper: accounts signed up and logged in as the app's own screens do it, against the backend stand-in. */
public final class Accounts {
	private static int tel = 5550000;

	private Accounts() {
	}

	/** The phone check and the sign-up, as CellPhoneCertificationActivity and SignUpActivity send them; returns {tel, key}. */
	public static String[] signUp(BackendServer server, String id, String password) throws Exception {
		UserManager users = new UserManager();
		ChatSettings settings = new ChatSettings();
		settings.setTelNum("010" + (tel++));
		settings.setTelCountry("+82");
		settings.setYnFlag("Y");
		final JSONObject[] answer = new JSONObject[1];
		users.userSmsAuth(settings, response -> answer[0] = response);
		CmdParam sms = users.getHttpRequest();
		await(() -> answer[0] != null);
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
		await(() -> answer[0] != null);
		assertEquals("success", answer[0].getString("status"));
		return new String[] {settings.getUserTel(), answer[0].getString("key")};
	}

	/** The user's idx, as the server answers get_my_account for this key. */
	public static String userIdx(String key) throws Exception {
		UserManager users = new UserManager();
		ChatEmoji request = new ChatEmoji();
		request.setKey(key);
		final JSONObject[] answer = new JSONObject[1];
		users.getMyAccount(request, response -> answer[0] = response);
		await(() -> answer[0] != null);
		users.getHttpRequest().handleResponse(RuntimeEnvironment.getApplication(), answer[0], CmdParam.ResultTiming.WHEN_SUCESS, false);
		return ((UserInfo) users.getHttpRequest().getResult().get("user_info")).getUserIdx();
	}

	/** Gives the user these tags, as My tag saves them. */
	public static void tag(String key, String... tags) throws Exception {
		ChatMembers request = new ChatMembers();
		request.setKey(key);
		request.setHashTags(Arrays.asList(tags));
		final JSONObject[] answer = new JSONObject[1];
		new UserManager().setMyHashTag(request, response -> answer[0] = response);
		await(() -> answer[0] != null);
		assertEquals("success", answer[0].getString("status"));
	}

	/** A 1x1 picture in the app's cache, as the gallery hands one on. */
	public static File picture(String name) throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(picture.toPath(), Base64.decode(WriteFeedActivityTest.PNG, Base64.DEFAULT));
		return picture;
	}

	/** Gives the user a profile picture of this file name, as the profile screen uploads it. */
	public static void uploadPicture(String key, String name) throws Exception {
		ProfileImageUploadRequest upload = new ProfileImageUploadRequest();
		upload.setKey(key);
		upload.setFilePath(picture(name).getPath());
		final JSONObject[] answer = new JSONObject[1];
		new UserManager().registerProfileImage(upload, response -> answer[0] = response);
		await(() -> answer[0] != null);
	}

	/** Registers an OTP key for the logged-in user as OTPCertificationActivity does: the key create_otp_key issues, with the code an authenticator shows for it; returns the key. */
	public static String registerOtp() throws Exception {
		UserManager users = new UserManager();
		CredentialPair credentials = new CredentialPair();
		credentials.setUsername(users.getUserId(RuntimeEnvironment.getApplication()));
		credentials.setPassword(users.getPwCrypto(RuntimeEnvironment.getApplication()));
		WalletManager wallet = new WalletManager();
		final JSONObject[] answer = new JSONObject[1];
		wallet.createOtpKey(credentials, response -> answer[0] = response);
		await(() -> answer[0] != null);
		wallet.getRequest().handleResponse(RuntimeEnvironment.getApplication(), answer[0], CmdParam.ResultTiming.WHEN_SUCESS, false);
		String key = ((KeyValue) wallet.getRequest().getResult().get("otp_data")).getKey();
		Address2 otpKey = new Address2();
		otpKey.setStreet(credentials.getUsername());
		otpKey.setCity(credentials.getPassword());
		otpKey.setState(key);
		otpKey.setPostalCode(otp(key));
		answer[0] = null;
		new WalletManager().registerOtpKey(otpKey, response -> answer[0] = response);
		await(() -> answer[0] != null);
		assertEquals("success", answer[0].getString("status"));
		return key;
	}

	/** The code an authenticator app shows now for the base32 key (RFC 6238: HMAC-SHA1, 30 s steps, 6 digits). */
	public static String otp(String key) throws Exception {
		byte[] secret = new byte[key.length() * 5 / 8];
		for (int i = 0; i < secret.length * 8; i++) {
			if (("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(key.charAt(i / 5)) >> (4 - i % 5) & 1) == 1) {
				secret[i / 8] |= (byte) (0x80 >> (i % 8));
			}
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secret, "HmacSHA1"));
		byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30000).array());
		return String.format("%06d", (ByteBuffer.wrap(hash, hash[hash.length - 1] & 15, 4).getInt() & 0x7fffffff) % 1000000);
	}

	/** Types the id and password into the log-in screen and taps its button, as the user does. */
	public static LoginActivity logIn(String tel, String id, String password) {
		// what PhoneAuthenticationActivity stores before it opens the log-in screen
		new UserManager().setUserTel(RuntimeEnvironment.getApplication(), tel);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((FPEditText) login.findViewById(R.id.edit_id)).setText(id);
		((FPEditText) login.findViewById(R.id.edit_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** Signs a new user up and logs him in through the log-in screen; returns the Intent the log-in starts (the tag screen's, as he has no tags yet, with the main screen's flags). */
	public static Intent signUpAndLogIn(BackendServer server, String id) throws Exception {
		String[] account = signUp(server, id, "secret1");
		logIn(account[0], id, "secret1");
		Intent main = nextStartedActivity(30000);
		assertNotNull("the log-in started no screen", main);
		return main;
	}

	/** Runs the main looper, its delayed posts and the app's network threads until a screen starts. */
	public static Intent nextStartedActivity(long timeoutMillis) throws InterruptedException {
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

	/** Runs the main looper until none of the app's requests is on its way, so that no answer of one test lands in the next. */
	public static void settle() throws InterruptedException {
		BooleanSupplier quiet = () -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> starting(thread.getKey(), thread.getValue())
				|| Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().equals(HttpRequest.class.getName())));
		boolean[] settled = new boolean[1];
		await(() -> {
			if (!settled[0] && quiet.getAsBoolean()) {
				shadowOf(Looper.getMainLooper()).idle();
				settled[0] = quiet.getAsBoolean();
			}
			return settled[0];
		});
	}

	/** A thread just started, not yet in its task (a request's thread shows no request frame yet); the JVM's own threads show no frames at all. */
	private static boolean starting(Thread thread, StackTraceElement[] frames) {
		ThreadGroup group = thread.getThreadGroup();
		return group != null && !"system".equals(group.getName()) && Arrays.stream(frames).allMatch(frame -> frame.getClassName().equals(Thread.class.getName()));
	}

	/** Runs the main looper and the app's network threads until done holds (30 s at most). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
