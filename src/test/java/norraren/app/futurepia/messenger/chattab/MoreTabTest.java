/*
 * Drives the More tab (tab index 4) of MainActivity under Robolectric against a BackendServer
 * started once for the class and stopped after it. Each test registers Firebase's init provider,
 * builds MainActivity from the intent signUpAndLogIn returns for a new user, selects tab 4 and
 * clicks views. Robolectric records started activities instead of launching them, so each check
 * reads back an intent's target class and extras, or the latest dialog. Intents the tab itself
 * starts are drained with nextStartedActivity before a click, so the next call returns the click's
 * own intent; settle() runs after every test.
 */
package norraren.app.futurepia.messenger.chattab;

import static norraren.app.futurepia.messenger.Accounts.uploadPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import com.google.firebase.provider.FirebaseInitProvider;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.ad.MyAdHistoryActivity;
import norraren.app.futurepia.messenger.activity.betting.MyBettingActivity;
import norraren.app.futurepia.messenger.activity.feed.ImageViewPagerActivity;
import norraren.app.futurepia.messenger.activity.security.CheckPasswordActivity;
import norraren.app.futurepia.messenger.activity.setting.AlarmHistoryActivity;
import norraren.app.futurepia.messenger.activity.setting.BlockSettingActivity;
import norraren.app.futurepia.messenger.activity.setting.CouponsActivity;
import norraren.app.futurepia.messenger.activity.setting.EventActivity;
import norraren.app.futurepia.messenger.activity.setting.EventDetailsActivity;
import norraren.app.futurepia.messenger.activity.setting.ExchangeActivity;
import norraren.app.futurepia.messenger.activity.setting.HashTagMenuActivity;
import norraren.app.futurepia.messenger.activity.setting.LanguageSettingActivity;
import norraren.app.futurepia.messenger.activity.setting.MyAccountActivity;
import norraren.app.futurepia.messenger.activity.setting.MyPinListActivity;
import norraren.app.futurepia.messenger.activity.setting.MyWalletActivity;
import norraren.app.futurepia.messenger.activity.setting.NoticeActivity;
import norraren.app.futurepia.messenger.activity.setting.NoticeSettingActivity;
import norraren.app.futurepia.messenger.activity.setting.OpenRangeActivity;
import norraren.app.futurepia.messenger.activity.setting.PasswordInputActivity;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.activity.setting.RecFriendActivity;
import norraren.app.futurepia.messenger.activity.setting.ServiceCenterActivity;
import norraren.app.futurepia.messenger.activity.setting.VersionInfoActivity;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.model2.ImageItem;

/** The main screen's fourth tab, the More menu, as a logged-in user opens it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MoreTabTest {
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 443 is the standard HTTPS port; trustForClients is called before any test builds an
		// activity.
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@After
	public void settleRequests() throws Exception {
		// Runs after every test, pass or fail, before the next test starts.
		settle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void theFourthTabShowsTheMoreMenuWithItsEvents() throws Exception {
		// Android creates manifest content providers before any activity; registering
		// FirebaseInitProvider first gives Firebase its initialization before MainActivity's
		// onCreate runs.
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
		// setup() drives create, start and resume, so the tab views exist and can be found right
		// after.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "mora")).setup().get();

		((TabLayout) main.findViewById(R.id.tab_main_layout)).getTabAt(4).select();

		ViewPager events = main.findViewById(R.id.vp_advertising);
		// The adapter is set only after the events arrive, so reading it earlier would hit null;
		// await polls until it is present.
		await(() -> events.getAdapter() != null);
		assertEquals(1, events.getAdapter().getCount());
		assertEquals("Welcome event", ((TextView) events.findViewById(R.id.tv_left)).getText().toString());
		// The click is recorded, not run; getNextStartedActivity pops the intent the activity
		// started.
		events.findViewById(R.id.iv_left).performClick();
		Intent event = shadowOf(main).getNextStartedActivity();
		assertEquals(EventDetailsActivity.class.getName(), event.getComponent().getClassName());
		// Default 0 makes a missing extra fail the check instead of passing silently.
		assertEquals(1, event.getIntExtra("event_idx", 0)); // the stand-in's one event
		TextView name = main.findViewById(R.id.tv_my_nick_name);
		// The nickname fills in after the profile loads, so the view starts empty and is polled
		// until it has text.
		await(() -> name.getText().length() > 0);
		assertEquals("mora", name.getText().toString());
	}

	@Test
	public void theAlarmIconLosesItsNewMarkOnceTheHistoryWasOpened() throws Exception {
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "alva")).setup().get();
		TabLayout tabs = main.findViewById(R.id.tab_main_layout);
		tabs.getTabAt(4).select();
		// Takes the intent selecting the tab may start, waiting with a limit of 3000, so the next
		// call sees the alarm button's intent.
		nextStartedActivity(3000);
		main.findViewById(R.id.btn_alarm_history).performClick();
		assertEquals(AlarmHistoryActivity.class.getName(), nextStartedActivity(3000).getComponent().getClassName());

		// Leaving for tab 0 and coming back makes the More tab show again after the history screen
		// was started.
		tabs.getTabAt(0).select();
		tabs.getTabAt(4).select();
		ImageView alarm = main.findViewById(R.id.iv_alarm_history);
		// getCreatedFromResId compares the resource the icon's drawable was loaded from, not its
		// pixels.
		assertEquals("the alarm icon still shows the new mark", R.drawable.ico_titlebar_alarm_s, shadowOf(alarm.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void inviteFriendSharesTheUsersReferralCode() throws Exception {
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "yuki")).setup().get();
		// an app that shares plain text, as the device has
		ComponentName share = new ComponentName("com.example.share", "com.example.share.Share");
		// ACTION_SEND with the DEFAULT category and text/plain is what a plain-text share intent
		// must match to resolve to an activity.
		IntentFilter plainText = new IntentFilter(Intent.ACTION_SEND);
		plainText.addCategory(Intent.CATEGORY_DEFAULT);
		plainText.addDataType("text/plain");
		// The shadow package manager starts empty; without this activity and its filter, no app
		// could receive the shared text.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, plainText);

		((TabLayout) main.findViewById(R.id.tab_main_layout)).getTabAt(4).select();
		// Drains the tab's own intent so the one read below comes from the invite button.
		nextStartedActivity(3000);
		main.findViewById(R.id.btn_invite_friend).performClick();

		// Waits with a larger limit than the other calls here.
		Intent chooser = nextStartedActivity(30000);
		assertNotNull("the invite shared nothing", chooser);
		// The started intent is a chooser; Intent.createChooser puts the real share intent in
		// EXTRA_INTENT, and its EXTRA_TEXT holds the message.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The text must contain R followed by the user idx UserManager stored at login, so idx 7
		// must appear as R7; the message is the whole text, shown on failure.
		assertTrue(text, text.contains("R" + new UserManager().getUserIdx(RuntimeEnvironment.getApplication())));
	}

	@Test
	public void eachEntryOfTheMoreMenuOpensItsScreenAndTransferWithoutOtpAsksForIt() throws Exception {
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "enzo")).setup().get();
		((TabLayout) main.findViewById(R.id.tab_main_layout)).getTabAt(4).select();
		nextStartedActivity(3000);
		// LinkedHashMap keeps insertion order, so the buttons are clicked in the listed order
		// every run.
		Map<Integer, Class<? extends Activity>> entries = new LinkedHashMap<>();
		entries.put(R.id.btn_my_profile, ProfileAndFootPrintActivity.class);
		entries.put(R.id.btn_my_wallet, MyWalletActivity.class);
		entries.put(R.id.btn_my_account, MyAccountActivity.class);
		entries.put(R.id.btn_security_setting, CheckPasswordActivity.class);
		entries.put(R.id.btn_privacy_disclosure_scope_setting, OpenRangeActivity.class);
		entries.put(R.id.btn_language_setting, LanguageSettingActivity.class);
		entries.put(R.id.btn_alarm_setting, NoticeSettingActivity.class);
		entries.put(R.id.btn_block_setting, BlockSettingActivity.class);
		entries.put(R.id.btn_customer_service_center, ServiceCenterActivity.class);
		entries.put(R.id.btn_version_info, VersionInfoActivity.class);
		entries.put(R.id.btn_recommend_friend, RecFriendActivity.class);
		entries.put(R.id.btn_my_pin, MyPinListActivity.class);
		entries.put(R.id.btn_my_tag, HashTagMenuActivity.class);
		entries.put(R.id.btn_random_coupons, CouponsActivity.class);
		entries.put(R.id.btn_my_betting, MyBettingActivity.class);
		entries.put(R.id.btn_my_ad, MyAdHistoryActivity.class);
		entries.put(R.id.btn_event, EventActivity.class);
		entries.put(R.id.btn_notice_matters, NoticeActivity.class);
		entries.put(R.id.btn_alarm_history, AlarmHistoryActivity.class);
		entries.put(R.id.btn_exchange, ExchangeActivity.class);
		for (Map.Entry<Integer, Class<? extends Activity>> entry : entries.entrySet()) {
			main.findViewById(entry.getKey()).performClick();
			// The activity's simple name is the failure message, so a button that started nothing
			// is named.
			Intent started = nextStartedActivity(5000);
			assertNotNull(entry.getValue().getSimpleName(), started);
			assertEquals(entry.getValue().getName(), started.getComponent().getClassName());
			// Building the started screen with its own intent checks that it creates, starts and
			// resumes from what the More tab sent.
			Robolectric.buildActivity(entry.getValue(), started).setup();
			// Drains any intent the opened screen starts itself, so it is not taken for the next
			// button's intent.
			nextStartedActivity(500);
		}

		// This user has no OTP registered, so the transfer entry opens a dialog instead of a
		// screen.
		main.findViewById(R.id.btn_transfer).performClick();
		String register = main.getString(R.string.mypage_account_otp_register_info);
		// Each step checks for null before the next, since the dialog and its body view may not
		// exist yet while polling.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvBody) != null
				&& register.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvBody)).getText().toString()));
		// frameRight is the dialog's right button; the intent it starts must target
		// PasswordInputActivity with action_type OTP.
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		Intent otp = nextStartedActivity(3000);
		assertEquals(PasswordInputActivity.class.getName(), otp.getComponent().getClassName());
		assertEquals("OTP", otp.getStringExtra("action_type"));
	}

	@Test
	public void tappingTheProfilePictureOpensItInTheViewer() throws Exception {
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "pia")).setup().get();
		// The picture is uploaded with the user's key before the tab opens, so the profile the tab
		// loads includes it.
		uploadPicture(new UserManager().getKey(main), "me.png");

		((TabLayout) main.findViewById(R.id.tab_main_layout)).getTabAt(4).select();
		nextStartedActivity(3000);
		main.findViewById(R.id.iv_my_profile_img).performClick();

		// The viewer gets its images through the IMGLIST extra; the first item's origin must end
		// in the file name and double as its unique id.
		Intent viewer = nextStartedActivity(30000);
		assertEquals(ImageViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
		ImageItem shown = ((List<ImageItem>) viewer.getSerializableExtra("IMGLIST")).get(0);
		assertTrue(shown.getOrigin(), shown.getOrigin().endsWith("me.png"));
		assertEquals(shown.getOrigin(), shown.getUniqueId());
	}

	@Test
	public void aPictureDeletedInTheViewerAfterTurningThePhoneLeavesTheCount() throws Exception {
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "lina")).setup().get();
		// Uploads three pictures one after another for the same user.
		for (String name : new String[] {"a.png", "b.png", "c.png"}) uploadPicture(new UserManager().getKey(main), name);
		((TabLayout) main.findViewById(R.id.tab_main_layout)).getTabAt(4).select();
		nextStartedActivity(3000);
		main.findViewById(R.id.iv_my_profile_img).performClick();
		Intent open = nextStartedActivity(30000);

		// swiped to the third picture, the phone turned, then that picture deleted
		ActivityController<ImageViewPagerActivity> viewer = Robolectric.buildActivity(ImageViewPagerActivity.class, open).setup();
		((ViewPager) viewer.get().findViewById(R.id.view_pager)).setCurrentItem(2);
		// recreate destroys the viewer and builds it again from its saved state, as turning the
		// phone does, with the pager left on index 2.
		viewer.recreate();
		// Deletes the picture at index 2, the third of a, b, c.
		viewer.get().findViewById(R.id.btn_delete).performClick();
		TextView total = viewer.get().findViewById(R.id.tv_show_num_all);
		// With three pictures and the third deleted, two remain, so the total reads 2 and the
		// current position label reads 2 as well.
		await(() -> "2".equals(total.getText().toString()));
		assertEquals("2", ((TextView) viewer.get().findViewById(R.id.tv_show_num_now)).getText().toString());
	}
}
