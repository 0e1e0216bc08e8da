/*
 * Exercises CmdParam.handleResponse, which reads a JSON answer with status, code and msg, returns
 * whether it succeeded, keeps the parsed result according to the ResultTiming passed in, and
 * reacts on the given Activity to failure codes. Code 1 clears the stored key and starts
 * IntroActivity, at once when msg is empty, or only after the confirm button of a shown dialog
 * when msg has text. Code 3 finishes the activity and code 2 leaves it open.
 */
package norraren.app.futurepia.messenger.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.IntroActivity;
import norraren.app.futurepia.messenger.api.method.ApiMethod;
import norraren.app.futurepia.messenger.api.storage.UserManager;

@RunWith(RobolectricTestRunner.class)
public class CmdParamTest {
	/**
	 * A real set-up Activity, so started intents, shown dialogs and finishing can be observed
	 * through Robolectric shadows.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Every call in these tests goes through the USER_API group; the chosen method only labels the
	 * request.
	 */
	private static CmdParam call(ApiMethod method) {
		ApiInfo api = new ApiInfo(ApiInfo.ApiType.USER_API);
		api.setUserApi(method);
		return new CmdParam(api);
	}

	/**
	 * Builds a failure answer in the shape the handler reads; callers can add extra fields, as
	 * tel_problem below.
	 */
	private static JSONObject fail(int code, String msg) throws Exception {
		return new JSONObject().put("status", "fail").put("code", code).put("msg", msg);
	}

	@Test
	public void theTimingDecidesWhichAnswersAreParsed() throws Exception {
		JSONObject success = new JSONObject().put("status", "success");

		CmdParam onSuccess = call(ApiMethod.API_CHECK_ACCOUNT);
		// WHEN_SUCESS keeps the result only on success, WHEN_FAIL only on failure, and ALL in both
		// cases; the return value reflects status alone.
		assertTrue(onSuccess.handleResponse(activity, success, CmdParam.ResultTiming.WHEN_SUCESS, false));
		assertNotNull(onSuccess.getResult());

		CmdParam failNotParsed = call(ApiMethod.API_CHECK_ACCOUNT);
		assertFalse(failNotParsed.handleResponse(activity, fail(2, "taken"), CmdParam.ResultTiming.WHEN_SUCESS, false));
		assertNull(failNotParsed.getResult());

		CmdParam successNotParsed = call(ApiMethod.API_CHECK_ACCOUNT);
		assertTrue(successNotParsed.handleResponse(activity, success, CmdParam.ResultTiming.WHEN_FAIL, false));
		assertNull(successNotParsed.getResult());

		// SignUpActivity reads tel_problem from a failed sign-up handled with ALL
		CmdParam signUp = call(ApiMethod.API_USER_REGISTER);
		assertFalse(signUp.handleResponse(activity, fail(2, "tel in use").put("tel_problem", 1), CmdParam.ResultTiming.ALL, false));
		assertEquals(1, signUp.getResult().get("tel_problem"));
	}

	@Test
	public void code1WithoutADialogDropsTheKeyAndGoesBackToTheIntro() throws Exception {
		new UserManager().setKey(activity, "old-key");

		// An empty msg means no dialog, so the key is cleared and the intro started during this
		// call.
		call(ApiMethod.API_GET_MY_FRIENDS).handleResponse(activity, fail(1, ""), CmdParam.ResultTiming.WHEN_SUCESS, true);

		assertEquals("", new UserManager().getKey(activity));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void code1WithAMessageWaitsForTheUserToConfirmTheDialog() throws Exception {
		new UserManager().setKey(activity, "old-key");

		call(ApiMethod.API_GET_MY_FRIENDS).handleResponse(activity, fail(1, "Please log in again."), CmdParam.ResultTiming.WHEN_SUCESS, true);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Until the user confirms, the old key stays stored and no activity has been started.
		assertEquals("old-key", new UserManager().getKey(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Clicking frameConfirm is what triggers the key reset and the move to IntroActivity.
		dialog.findViewById(R.id.frameConfirm).performClick();

		assertEquals("", new UserManager().getKey(activity));
		assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void code3ClosesTheScreensAndOtherCodesLeaveThemOpen() throws Exception {
		// Code 2 is checked first because once code 3 has finished the activity it can no longer
		// show that it stayed open.
		call(ApiMethod.API_GET_MY_FRIENDS).handleResponse(activity, fail(2, ""), CmdParam.ResultTiming.WHEN_SUCESS, false);
		assertFalse(activity.isFinishing());

		call(ApiMethod.API_GET_MY_FRIENDS).handleResponse(activity, fail(3, ""), CmdParam.ResultTiming.WHEN_SUCESS, false);
		assertTrue(activity.isFinishing());
	}
}
