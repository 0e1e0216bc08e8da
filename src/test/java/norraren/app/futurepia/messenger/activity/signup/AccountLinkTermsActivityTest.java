/*
 * Links a web account to the app's log-in against a BackendServer. The web account is created
 * directly on the server. The phone check then runs through UserManager.userSmsAuth, and the
 * unique id, the server's auth code and the country are stored as the phone screen would store
 * them. logIn with that phone and the web credentials must then start AccountLinkTermsActivity.
 * Agreeing there leads to HashTagInputActivity. A freshly built MyAccountActivity must show the
 * web email and the referral code "R" plus the user idx. The stored values must be in place before
 * logIn, which is why they come first.
 */
package norraren.app.futurepia.messenger.activity.signup;

import static org.junit.Assert.assertEquals;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.logIn;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.userIdx;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.login.HashTagInputActivity;
import norraren.app.futurepia.messenger.activity.setting.MyAccountActivity;
import norraren.app.futurepia.messenger.api.request.ChatSettings;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.network.CmdParam;

/** A web site's account logged into from the app: its terms screen links it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountLinkTermsActivityTest {
	private static BackendServer server;
	private final Context context = RuntimeEnvironment.getApplication();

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
	public void aWebAccountIsLinkedAndMyAccountShowsItsEmailAndReferralCode() throws Exception {
		// Creates the web account (id, password, email) on the server, with no app sign-up behind
		// it.
		server.api().webSignUp("yuna", "secret1", "yuna@mail.example");
		// the phone check, and what PhoneAuthenticationActivity stores once the code matches
		UserManager users = new UserManager();
		// The phone number goes in without its country code; "+82" is set separately, and
		// getUserTel later gives the form that logIn uses.
		ChatSettings phone = new ChatSettings();
		phone.setTelNum("0106660001");
		phone.setTelCountry("+82");
		phone.setYnFlag("Y");
		JSONObject[] answer = new JSONObject[1];
		// The listener only keeps the JSON; parsing happens afterwards on the test thread, once
		// await sees it.
		users.userSmsAuth(phone, response -> answer[0] = response);
		// The CmdParam is taken right after userSmsAuth, before any other UserManager request
		// could replace it.
		CmdParam sms = users.getHttpRequest();
		await(() -> answer[0] != null);
		// The boolean result is not checked; the unique id is read from the parsed result just
		// after.
		sms.handleResponse(context, answer[0], CmdParam.ResultTiming.WHEN_SUCESS, false);
		String uniqueId = (String) sms.getResult().get("unique_id");
		users.setUniqueId(context, uniqueId);
		// authCode asks the server for the code it issued for this unique id, as if the user had
		// typed the SMS code.
		users.setCode(context, server.api().authCode(uniqueId));
		users.setUserTelCountry(context, "+82");

		logIn(phone.getUserTel(), "yuna", "secret1");
		// Waits up to 30000 ms for the next activity the log-in starts.
		Intent terms = nextStartedActivity(30000);
		assertEquals(AccountLinkTermsActivity.class.getName(), terms.getComponent().getClassName());
		AccountLinkTermsActivity screen = Robolectric.buildActivity(AccountLinkTermsActivity.class, terms).setup().get();
		// The agreement box is ticked before confirm is pressed, so the confirm goes through.
		screen.findViewById(R.id.chk_agreement).performClick();
		screen.findViewById(R.id.btn_agreement_confirm).performClick();

		// a web account with no tags chooses them first
		assertEquals(HashTagInputActivity.class.getName(), nextStartedActivity(30000).getComponent().getClassName());
		MyAccountActivity myAccount = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		assertEquals("yuna@mail.example", ((TextView) myAccount.findViewById(R.id.tv_email)).getText().toString());
		// The referral code is "R" followed by the user idx of the stored key; for user idx 42 it
		// reads "R42".
		assertEquals("R" + userIdx(users.getKey(context)), ((TextView) myAccount.findViewById(R.id.tv_my_rec_code)).getText().toString());
	}
}
