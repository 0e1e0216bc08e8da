/*
 * Logs a user in with the shared helper and opens CheckPasswordActivity. It then types the
 * password that account was given, confirms, and expects SecurityActivity to be started. Unlike
 * the other server tests here, it has no @After step calling settle.
 */
package norraren.app.futurepia.messenger.activity.security;

import static org.junit.Assert.assertEquals;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.view.FPEditText;

/** More -> Security: the password check against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CheckPasswordActivityTest {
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

	@Test
	public void theRightPasswordOpensTheSecuritySettings() throws Exception {
		// The account gets the password secret1 here, and the input below must match it.
		signUpAndLogIn(server, "kaito");
		CheckPasswordActivity screen = Robolectric.buildActivity(CheckPasswordActivity.class).setup().get();

		((FPEditText) screen.findViewById(R.id.password_input)).setText("secret1");
		screen.findViewById(R.id.confirm).performClick();

		// The check gets its answer asynchronously, so the test waits for the started screen
		// instead of reading it right after the click.
		assertEquals(SecurityActivity.class.getName(), nextStartedActivity(30000).getComponent().getClassName());
	}
}
