/*
 * Drives the app from its launcher screen through sign-up, log-in, links, release checks and
 * maintenance notices. Each test builds activities with Robolectric against a backend server that
 * is started once for the class on port 443. Accounts helpers send the requests the sign-up and
 * log-in screens send. nextStartedActivity and await run the main looper until the next screen
 * starts or a condition holds. Each test starts with the content providers set up and ends with
 * settle. Tests that change the server's release or maintenance answers restore them in a finally
 * block.
 */
package norraren.app.futurepia.messenger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.logIn;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.tag;
import static norraren.app.futurepia.messenger.Accounts.userIdx;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import backend.BackendServer;
import com.google.firebase.provider.FirebaseInitProvider;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import org.json.JSONObject;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.login.HashTagInputActivity;
import norraren.app.futurepia.messenger.activity.setting.MyAccountActivity;
import norraren.app.futurepia.messenger.activity.setting.NoticeSettingActivity;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.activity.setting.VersionInfoActivity;
import norraren.app.futurepia.messenger.activity.signup.CellPhoneCertificationActivity;
import norraren.app.futurepia.messenger.activity.signup.PhoneAuthenticationActivity;
import norraren.app.futurepia.messenger.activity.signup.UserExistActivity;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.view.FPEditText;

/** The app started as its users start it: the launcher, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStartTest {
	/**
	 * This server is kept across tests, so accounts made in one test stay on it; each test signs
	 * up under its own user id.
	 */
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

	@After
	public void settleRequests() throws Exception {
		settle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void aFreshInstallGoesFromTheLauncherToPhoneCertification() throws Exception {
		// Nothing is stored at the start of a test, so the launcher is expected to go to phone
		// certification within 20 s.
		Robolectric.buildActivity(IntroActivity.class).setup();

		Intent next = nextStartedActivity(20000);

		assertNotNull("IntroActivity started no screen", next);
		assertEquals(CellPhoneCertificationActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aRegisteredAccountLogsInAndReachesTheMainScreen() throws Exception {
		String[] account = signUp(server, "hana", "secret7");
		// a feed written as FeedWriteService sends it, which the home tab's list then shows
		ApiInfo writeApi = new ApiInfo(ApiInfo.ApiType.FEED_API);
		// The write request is built by hand, with the same parameters FeedWriteService sends.
		writeApi.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam write = new CmdParam(writeApi);
		write.addParam("key", account[1]);
		write.addParam("content", "hello from hana");
		// unique_id goes as the text of an empty JSON array, and the hashtag as an empty string.
		write.addParam("unique_id", "[]");
		write.addParam("hashtag", "");
		write.addIntParam("open_degree", 0);
		write.addParam("is_mine", "N");
		// The answer string that CmdRequest gives for write is parsed and handed to
		// handleBackgroundResponse, which fills write's result; its feed_idx is compared with the
		// listed feed below.
		write.handleBackgroundResponse(RuntimeEnvironment.getApplication(), new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS);
		// Three tags are given before the log-in, so the log-in goes to MainActivity rather than
		// the tag screen that signUpAndLogIn describes for users without tags.
		tag(account[1], "tea", "film", "yoga");

		logIn(account[0], "hana", "secret7");

		Intent next = nextStartedActivity(30000);
		assertNotNull("the log-in started no screen", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// the home tab lists the feed the stand-in returned
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		RecyclerView feeds = main.findViewById(R.id.feedList);
		// The feed list fills from a network answer. The main looper is run in 100 ms steps, with
		// short sleeps for the request threads, until an item appears or 30 s pass.
		long end = System.currentTimeMillis() + 30000;
		while (feeds.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// Only the feed written above is expected in the list.
		assertEquals(1, feeds.getAdapter().getItemCount());
		MessageDetail feed = ((FeedAdapter) feeds.getAdapter()).getItem(0);
		// feed_idx arrives as a string in write's result and is parsed for comparison with the
		// item's int index.
		assertEquals(Integer.parseInt((String) write.getResult().get("feed_idx")), feed.getFeedIdx());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		// signUp's first element is the phone number that logIn stores before opening the screen;
		// the password typed here differs from the one used at sign-up.
		logIn(signUp(server, "jun", "secret8")[0], "jun", "wrong");

		TextView message = null;
		long end = System.currentTimeMillis() + 30000;
		// On each pass, the body view of the latest dialog is looked up; message stays null until
		// a dialog with that view appears or 30 s pass.
		while (message == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Dialog dialog = ShadowDialog.getLatestDialog();
			message = dialog == null ? null : (TextView) dialog.findViewById(R.id.tvBody);
			Thread.sleep(20);
		}
		assertNotNull("no message shown", message);
		assertEquals("The password is wrong.", message.getText().toString());
	}

	@Test
	public void aRestartLogsInAgainAndKeepsWhatMyAccountAndTheSettingsShow() throws Exception {
		String[] account = signUp(server, "riku", "secret7");
		tag(account[1], "chess", "rain", "ramen");
		logIn(account[0], "riku", "secret7");
		// The tags make this first log-in start MainActivity; the check also takes that start off
		// the queue before the launcher runs again.
		assertEquals(MainActivity.class.getName(), nextStartedActivity(30000).getComponent().getClassName());

		// the next start: the launcher logs in with the stored key
		Robolectric.buildActivity(IntroActivity.class).setup();
		// Reaching MainActivity again shows that the launcher skipped the phone certification that
		// a fresh install gets.
		Intent next = nextStartedActivity(30000);
		assertNotNull("IntroActivity started no screen", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MyAccountActivity myAccount = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		// The email shown is the one signUp built from the id.
		assertEquals("riku@mail.example", ((TextView) myAccount.findViewById(R.id.tv_email)).getText().toString());
		// The recommendation code is "R" followed by the user's idx, which userIdx asks the server
		// for with the account key.
		assertEquals("R" + userIdx(account[1]), ((TextView) myAccount.findViewById(R.id.tv_my_rec_code)).getText().toString());
		NoticeSettingActivity notices = Robolectric.buildActivity(NoticeSettingActivity.class).setup().get();
		// Chat notices are expected to be on for an account whose settings were never changed.
		assertTrue(((ToggleButton) notices.findViewById(R.id.tglBtn_chatting)).isChecked());
	}

	@Test
	public void aLinkThatNamesNoIndexStartsTheAppAsTheLauncherDoes() throws Exception {
		// The link's query has launch=room but no idx. With nothing stored, the launcher still
		// goes to phone certification, as in the fresh-install test.
		Robolectric.buildActivity(IntroActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("snac://open?launch=room"))).setup();

		Intent next = nextStartedActivity(20000);
		assertNotNull("IntroActivity started no screen", next);
		assertEquals(CellPhoneCertificationActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aRestartOfAUserWithNoTagsFromALinkAsksForThemThenOpensTheLinkedProfile() throws Exception {
		// The friend's idx is what the profile link names and what the opened profile screen must
		// carry.
		String friend = userIdx(signUp(server, "yuna", "secret7")[1]);
		logIn(signUp(server, "mika", "secret7")[0], "mika", "secret7");
		// The second user has no tags; the screen this log-in starts is taken off the queue
		// unchecked, so the link's start is the next one seen.
		nextStartedActivity(30000);

		// a link from a browser names no screen: the manifest's filter brings it to IntroActivity
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("snac://open?launch=profile&idx=" + friend)).addCategory(Intent.CATEGORY_BROWSABLE);
		PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
		// The custom-scheme browsable link must resolve to IntroActivity, while the same path
		// under https must match no activity at all.
		assertEquals(IntroActivity.class.getName(), packages.resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
		assertTrue(packages.queryIntentActivities(new Intent(link).setData(Uri.parse("https://messenger.example/open?launch=profile&idx=" + friend)), 0).isEmpty());
		Robolectric.buildActivity(IntroActivity.class, link).setup();
		Intent tags = nextStartedActivity(30000);
		assertEquals(HashTagInputActivity.class.getName(), tags.getComponent().getClassName());

		// the operators' recommended tags, answered after those in use, are enough on a fresh stand-in
		HashTagInputActivity screen = Robolectric.buildActivity(HashTagInputActivity.class, tags).setup().get();
		ViewGroup offered = screen.findViewById(R.id.hash_tag_input_tagview);
		// The test waits for at least three offered tags and taps the last three, counting from
		// the end. For example, with 5 children, i from 1 to 3 taps those at 4, 3 and 2.
		await(() -> offered.getChildCount() >= 3);
		for (int i = 1; i <= 3; i++) {
			offered.getChildAt(offered.getChildCount() - i).performClick();
		}
		// Confirming the chosen tags is what starts MainActivity next.
		screen.findViewById(R.id.btn_hash_tag_input_toolbar_confirm).performClick();
		Intent main = nextStartedActivity(30000);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		Robolectric.buildActivity(MainActivity.class, main).setup();
		nextStartedActivity(30000); // its permission request
		// The start right after MainActivity's own is the linked profile, whose people_Info extra
		// must be the friend's idx.
		Intent profile = nextStartedActivity(30000);
		assertEquals(ProfileAndFootPrintActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(friend, profile.getStringExtra("people_Info"));
	}

	/**
	 * Reads a screen's TextView text by id; a view of another type fails the cast.
	 */
	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aPhoneWithAnAccountIsShownTheAccountsIdAndJoinDate() throws Exception {
		String tel = signUp(server, "sora", "secret7")[0];
		CellPhoneCertificationActivity phone = Robolectric.buildActivity(CellPhoneCertificationActivity.class).setup().get();
		// The number is typed only once the country code view shows a dialing prefix in the form
		// "(+".
		await(() -> text(phone, R.id.etxt_phone_certification_country_code).contains("(+"));
		((FPEditText) phone.findViewById(R.id.etxt_phone_certification_number)).setText(tel);
		phone.findViewById(R.id.btn_request_auth).performClick();
		// Requesting the code opens a dialog; its right button goes on, and the next start is the
		// code screen with the unique_id the server issued.
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		Intent code = nextStartedActivity(30000);
		PhoneAuthenticationActivity auth = Robolectric.buildActivity(PhoneAuthenticationActivity.class, code).setup().get();
		// Each digit of the code the server holds for that unique_id is entered by tapping the key
		// view whose id is looked up by name. For example, code 4821 taps frame_num4, frame_num8,
		// frame_num2 and frame_num1.
		for (char digit : server.api().authCode(code.getStringExtra("unique_id")).toCharArray()) {
			auth.findViewById(auth.getResources().getIdentifier("frame_num" + digit, "id", auth.getPackageName())).performClick();
		}
		auth.findViewById(R.id.btn_auth).performClick();
		// An InfoDialog appears for a number that already has an account; its confirm button leads
		// to the screen listing existing accounts.
		await(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.frameConfirm).performClick();

		UserExistActivity exist = Robolectric.buildActivity(UserExistActivity.class, nextStartedActivity(30000)).setup().get();
		RecyclerView users = exist.findViewById(R.id.recycler_ex_user);
		// A RecyclerView makes no rows until it is measured and laid out; a 1080 by 1920 layout
		// lets findViewHolderForAdapterPosition(0) return the first row.
		users.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		users.layout(0, 0, 1080, 1920);
		View row = users.findViewHolderForAdapterPosition(0).itemView;
		assertEquals("sora", ((TextView) row.findViewById(R.id.user_id)).getText().toString());
		// The join date is expected to be today's, in yyyy-MM-dd form, because the account was
		// made during this test.
		assertEquals("Joined " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ((TextView) row.findViewById(R.id.reg_date)).getText().toString());
	}

	@Test
	public void aNewerReleaseIsOfferedAtTheStartAndTheVersionScreenShowsItBesideTheInstalledOne() throws Exception {
		// The server is set to report a newer release for this test only; the finally block puts
		// back the default answer, so later tests see no offer.
		server.api().release("1.0.1", "1.0.0");
		try {
			Robolectric.buildActivity(IntroActivity.class).setup();
			String offer = RuntimeEnvironment.getApplication().getString(R.string.update_dialog_msg_no_latest_version);
			// The wait ends once the latest dialog's body equals the offer string.
			await(() -> ShadowDialog.getLatestDialog() != null && offer.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvBody)).getText().toString()));
			// "later" goes on with the start
			ShadowDialog.getLatestDialog().findViewById(R.id.frameLeft).performClick();
			// After "later" is chosen, the start goes on to phone certification, as on a fresh
			// install.
			assertEquals(CellPhoneCertificationActivity.class.getName(), nextStartedActivity(20000).getComponent().getClassName());

			VersionInfoActivity version = Robolectric.buildActivity(VersionInfoActivity.class).setup().get();
			// The version screen fills its latest version from the server. That text is awaited
			// before the three texts are compared with the app's formatted strings.
			await(() -> text(version, R.id.latest_version).length() > 0);
			assertEquals(version.getString(R.string.setting_menu_main_menu_current_version, "1.0.0"), text(version, R.id.current_version));
			assertEquals(version.getString(R.string.setting_menu_main_menu_latest_version, "1.0.1"), text(version, R.id.latest_version));
			assertEquals(version.getString(R.string.setting_menu_main_menu_need_update), text(version, R.id.go_update_text));
		} finally {
			server.api().release("1.0.0", "1.0.0");
		}
	}

	@Test
	public void theOperatorsMaintenanceNoticeShowsAtTheStartAndClosesTheApp() throws Exception {
		// The maintenance text is set on the server and cleared with null in the finally block.
		server.api().inspection("The service is under maintenance until 06:00.");
		try {
			IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
			await(() -> ShadowDialog.getLatestDialog() != null && "The service is under maintenance until 06:00."
					.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvBody)).getText().toString()));
			ShadowDialog.getLatestDialog().findViewById(R.id.frameConfirm).performClick();
			// After confirm, the launcher must finish and then start no other screen within 3 s.
			await(intro::isFinishing);
			assertNull("the start went on", nextStartedActivity(3000));
		} finally {
			server.api().inspection(null);
		}
	}

	@Test
	public void aReleaseThatMustBeInstalledIsDownloadedFromItsAddressAtTheStart() throws Exception {
		server.api().release("1.0.1", "1.0.1", "https://service.example/download/messenger-1.0.1.apk");
		try {
			Robolectric.buildActivity(IntroActivity.class).setup();
			String update = RuntimeEnvironment.getApplication().getString(R.string.setting_menu_main_menu_need_update);
			// The dialog is recognized by its confirm button's text. The null check comes first
			// because a dialog without tvConfirm would give null from findViewById.
			await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm) != null
					&& update.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm)).getText().toString()));
			ShadowDialog.getLatestDialog().findViewById(R.id.frameConfirm).performClick();
			Intent download = nextStartedActivity(5000);
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			// Confirm opens the release address with ACTION_VIEW; a lang query parameter follows
			// it, so only the prefix up to "?lang=" is checked.
			assertTrue(download.getDataString(), download.getDataString().startsWith("https://service.example/download/messenger-1.0.1.apk?lang="));
		} finally {
			server.api().release("1.0.0", "1.0.0");
		}
	}
}
