/*
 * Exercises the PIN lock without a server. The tests cover a stored PIN checked on
 * PinUnlockActivity, a fingerprint unlock through Robolectric's biometric shadows, and a PIN set
 * on PinSetNumberActivity that brings up PinUnlockActivity when the app returns from the
 * background. State passes through UserManager: each test writes it before building a screen and
 * reads it after the screen finishes.
 */
package norraren.app.futurepia.messenger.activity.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.api.storage.UserManager;

@RunWith(RobolectricTestRunner.class)
public class PinUnlockActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Clicks the views in the order given, as a user tapping PIN digits.
	 */
	private static void tap(Activity activity, int... frames) {
		for (int frame : frames) {
			activity.findViewById(frame).performClick();
		}
	}

	@Test
	public void aWrongPinIsRefusedAndTheStoredPinUnlocks() {
		UserManager user = new UserManager();
		user.setPinNumber(app, "1234");
		// A stored PIN plus the check-needed flag is the state PinUnlockActivity starts from. A
		// correct entry must clear the flag.
		user.setPinCheckNeed(app, true);
		PinUnlockActivity activity = Robolectric.buildActivity(PinUnlockActivity.class).setup().get();

		tap(activity, R.id.frame_num1, R.id.frame_num2, R.id.frame_num3, R.id.frame_num5);
		// After four wrong digits, 500 ms of looper time passes so posted mismatch handling runs.
		// The guide text then shows the mismatch, and the first dot is no longer selected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.security_pin_mismatch2),
				((TextView) activity.findViewById(R.id.tv_pin_setting_guide)).getText().toString());
		assertFalse(activity.findViewById(R.id.image_pin1).isSelected());

		tap(activity, R.id.frame_num1, R.id.frame_num2, R.id.frame_num3, R.id.frame_num4);
		// The right PIN finishes the screen during the taps, with no looper idling, and clears the
		// check-needed flag.
		assertTrue(activity.isFinishing());
		assertFalse(user.isPinCheckNeed(app));
	}

	@Test
	public void anAcceptedFingerprintUnlocks() {
		ShadowBiometricManager sensor = Shadow.extract(app.getSystemService(BiometricManager.class));
		sensor.setCanAuthenticate(true); // an enrolled fingerprint sensor
		// The sensor reporting it can authenticate, the permission, a stored PIN and the
		// fingerprint flag are all set before the screen is built.
		shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC);
		new UserManager().setPinNumber(app, "1234");
		new UserManager().setFingerprintUse(app, true);

		PinUnlockActivity activity = Robolectric.buildActivity(PinUnlockActivity.class).setup().get();
		// Idled so the prompt the screen requests is in place, and the screen is still open,
		// before it is answered.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		// The prompt session is answered as a success, and idling afterwards lets the screen
		// handle that result and finish.
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPinSetOnItsScreenLocksTheAppWhenItComesBackFromTheBackground() {
		// the process start: the manifest's providers (androidx.startup's, like a process, runs once a test JVM)
		Robolectric.setupContentProvider(InitializationProvider.class);
		ActivityController<PinSetNumberActivity> screen = Robolectric.buildActivity(PinSetNumberActivity.class).setup();
		tap(screen.get(), R.id.frame_num1, R.id.frame_num2, R.id.frame_num3, R.id.frame_num4);
		// The same four digits are entered twice, as entry and then confirmation, before the
		// stored PIN is checked.
		tap(screen.get(), R.id.frame_num1, R.id.frame_num2, R.id.frame_num3, R.id.frame_num4);
		assertEquals("1234", new UserManager().getPinNumber(app));

		screen.pause().stop(); // the app goes to the background
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A second of looper time in the background must start no screen. The lock only appears on
		// return.
		assertNull(shadowOf(app).getNextStartedActivity());
		screen.restart().start().resume(); // and comes back

		// Read from the application's shadow, not the screen's, to find the lock screen started on
		// return.
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertNotNull("no lock screen", lock);
		assertEquals(PinUnlockActivity.class.getName(), lock.getComponent().getClassName());
		PinUnlockActivity unlock = Robolectric.buildActivity(PinUnlockActivity.class, lock).setup().get();
		tap(unlock, R.id.frame_num1, R.id.frame_num2, R.id.frame_num3, R.id.frame_num4);
		assertTrue(unlock.isFinishing());
		// Unlocking from the background lock clears the check-needed flag, just as on a directly
		// built unlock screen.
		assertFalse(new UserManager().isPinCheckNeed(app));
	}
}
