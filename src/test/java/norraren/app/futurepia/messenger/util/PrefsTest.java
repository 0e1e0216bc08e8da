/*
 * Checks that UserManager and Prefs store values in the app's preferences and read them back
 * unchanged: the hash tag list round-trips in order through getHashTags and getHashTagObjects, and
 * an empty list reads back empty. A plain string under "my_hash_tag", a long alarm index and an
 * unset user index each keep their own values.
 */
package norraren.app.futurepia.messenger.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.model2.FlaggedText;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final UserManager userManager = new UserManager();

	@Test
	public void hashTagsSavedAtSignInAreReadBackByTheTagScreensInOrder() {
		// The tags hold Hangul, a comma and quotes, so a storage format that split on commas or
		// mishandled quoting would change them on the way back.
		List<String> tags = Arrays.asList("#커피", "#a,b", "#say\"hi\"");
		userManager.setMyHashTagList(context, tags);

		assertEquals(tags, userManager.getHashTags(context));
		List<String> shown = new ArrayList<>();
		for (FlaggedText tag : userManager.getHashTagObjects(context)) shown.add(tag.getText());
		assertEquals(tags, shown);

		// a user who removes every tag
		userManager.setMyHashTagList(context, Collections.<String>emptyList());
		assertTrue(userManager.getHashTags(context).isEmpty());
	}

	@Test
	public void settingsKeepTheirValuesApartFromTheTagListAndReadEmptyWhenUnset() {
		userManager.setMyHashTagList(context, Arrays.asList("#one"));
		// Writing a string under the same name leaves the tag list intact, as the check below
		// shows, so the two are stored apart.
		Prefs.putStringPref(context, "my_hash_tag", "scalar");
		// 1L << 40 is 1099511627776; its low 32 bits are all zero, so a store that cut it to int
		// would read back 0.
		userManager.setAlarmHistoryNowIdx(context, 1L << 40);

		assertEquals(Arrays.asList("#one"), userManager.getHashTags(context));
		assertEquals("scalar", Prefs.getStringPref(context, "my_hash_tag"));
		assertEquals(1L << 40, (long) userManager.getAlarmHistoryNowIdx(context));
		// callers such as MqttPushService compare the stored user index without a null check
		assertEquals("", userManager.getUserIdx(context));
	}
}
