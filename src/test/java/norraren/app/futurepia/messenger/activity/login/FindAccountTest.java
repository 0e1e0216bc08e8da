/*
 * Tests FindIdActivity and FindPasswordActivity against a BackendServer on port 443. One account
 * is registered once for the class with raw HTTPS form posts, and its master key is kept in a
 * static field for the password tests. The tests cover finding the ID by e-mail, resetting the
 * password with the right master key, refusing new passwords that differ, and refusing a wrong
 * master key. Asynchronous results are polled with waitFor, which idles the main looper between
 * checks.
 */
package norraren.app.futurepia.messenger.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.view.FPEditText;

/** FindIdActivity and FindPasswordActivity against the backend stand-in (backend.BackendServer). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FindAccountTest {
	private static BackendServer server;
	/**
	 * JUnit makes a new instance for each test, so the flag is static to make registerFinder run
	 * its body only once.
	 */
	private static boolean registered;
	/**
	 * Filled by registerFinder; findPasswordSetsTheNewPasswordAndKeepsTheNewKey types it as the
	 * correct master key.
	 */
	private static String masterKey;

	@BeforeClass
	public static void startBackend() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	/** An account made as the sign-up screens make it: e-mail code, then registration; made in the first test, as TLS in startBackend can run under the previous class's Conscrypt and break TLS for the whole JVM. */
	@Before
	public void registerFinder() throws Exception {
		if (registered) {
			return;
		}
		// The server's own authCode for this unique_id replaces reading the code from an e-mail.
		String uniqueId = post("user/user_email_auth_snac", "user_email=finder@mail.example").getString("unique_id");
		String key = post("user/user_register_snac", "unique_id=" + uniqueId + "&code=" + server.api().authCode(uniqueId)
				+ "&user_id=finder&user_password=secret1&user_email=finder@mail.example").getString("key");
		// the master key, as the sign-up result screen shows it
		masterKey = post("user/get_private_keys", "key=" + key + "&user_password=secret1").getJSONObject("user_key").getString("owner");
		registered = true;
	}

	@AfterClass
	public static void stopBackend() {
		server.stop();
	}

	/**
	 * Posts a UTF-8 form body to the first server host at /api/<method>_crypto. setDoOutput makes
	 * the request a POST, and closing the output stream before reading ends the body. A status
	 * other than success fails the test, with the reply as the message.
	 */
	private static JSONObject post(String method, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://" + BackendServer.HOSTS[0] + "/api/" + method + "_crypto").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertEquals(reply.toString(), "success", reply.getString("status"));
			return reply;
		}
	}

	/**
	 * Polls at most 200 times, sleeping 50 ms each time, which comes to about ten seconds plus
	 * idle time. The final call to done turns a timeout into an assertion failure.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	/**
	 * The cast requires the view to be an FPEditText; any other view type throws
	 * ClassCastException.
	 */
	private static void type(Activity activity, int id, String text) {
		((FPEditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void findIdShowsTheIdOfTheAccountThatUsesTheEmail() throws Exception {
		final FindIdActivity activity = Robolectric.buildActivity(FindIdActivity.class).setup().get();
		type(activity, R.id.edit_find_id_email, "finder@mail.example");

		activity.findViewById(R.id.confirm).performClick();
		// The confirm click opens a dialog, and the lookup is sent only after its frameRight view
		// is clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();

		final TextView result = activity.findViewById(R.id.tv_find_id_result);
		waitFor(() -> result.getVisibility() == View.VISIBLE);
		// The expected text is the find_id_result string formatted with the account's ID.
		assertEquals(activity.getString(R.string.find_id_result, "finder"), result.getText().toString());
	}

	@Test
	public void findPasswordSetsTheNewPasswordAndKeepsTheNewKey() throws Exception {
		final FindPasswordActivity activity = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		type(activity, R.id.edit_find_password_id, "finder");
		type(activity, R.id.edit_find_password_master_key, masterKey);
		type(activity, R.id.edit_change_password, "newpass1");
		type(activity, R.id.edit_change_password_confirm, "newpass1");

		activity.findViewById(R.id.confirm).performClick();

		// Finishing the activity is taken as the sign that the reset has succeeded.
		waitFor(activity::isFinishing);
		// A non-empty stored key after the reset shows that the key returned by the server was
		// kept.
		assertFalse(new UserManager().getKey(activity).isEmpty());
	}

	@Test
	public void findPasswordWithPasswordsThatDifferSendsNothing() throws Exception {
		FindPasswordActivity activity = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		type(activity, R.id.edit_find_password_id, "finder");
		// This master key is never checked by the server, since the test expects nothing to be
		// sent.
		type(activity, R.id.edit_find_password_master_key, "owner-key");
		type(activity, R.id.edit_change_password, "newpass1");
		type(activity, R.id.edit_change_password_confirm, "newpass2");

		activity.findViewById(R.id.confirm).performClick();

		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.password_change_pw_not_equal),
				((TextView) shown.findViewById(R.id.tvBody)).getText().toString());
		// Idling runs any posted work before the test checks that the activity has not finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		assertTrue(new UserManager().getKey(activity) == null || new UserManager().getKey(activity).isEmpty());
	}

	@Test
	public void findPasswordWithAWrongMasterKeyShowsTheRefusalAndStays() throws Exception {
		FindPasswordActivity activity = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		type(activity, R.id.edit_find_password_id, "finder");
		// Appending a digit keeps the key's form but makes it wrong for this account.
		type(activity, R.id.edit_find_password_master_key, masterKey + "0");
		type(activity, R.id.edit_change_password, "newpass2");
		type(activity, R.id.edit_change_password_confirm, "newpass2");
		// Capturing the current dialog lets waitFor wait for a new one rather than accept an
		// earlier dialog.
		Dialog before = ShadowDialog.getLatestDialog();

		activity.findViewById(R.id.confirm).performClick();

		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.tvBody) != null);
		// The refusal is shown in the dialog body as this exact text.
		assertEquals("The master key does not match this account.",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvBody)).getText().toString());
		assertFalse(activity.isFinishing());
	}
}
