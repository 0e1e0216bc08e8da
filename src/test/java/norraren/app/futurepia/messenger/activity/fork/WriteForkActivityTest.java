/*
 * Logs in an account, funds it with transfers from ten newly signed-up accounts, then fills
 * WriteForkActivity's subject, explanation and entry fee. It adds hashtags through the tag dialog
 * and submits. First a cleared tag is confirmed to check that it adds nothing, then "#derby" is
 * added. The registration is then read back with a direct fork-list request. The stored fork must
 * have the subject, the tag without its leading '#', and an empty image list.
 */
package norraren.app.futurepia.messenger.activity.fork;

import static org.junit.Assert.assertEquals;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.fork.api.ForkApi;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.network.wallet.api.ApiMethod;

/** A new fork written on its screen, as the Park tab's write button opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WriteForkActivityTest {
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

	/**
	 * Parameters come as name, value pairs. The request is sent and answered synchronously, and an
	 * answer whose status is not success fails the test with the full answer as its message.
	 */
	private static JSONObject send(ApiInfo api, String... params) throws Exception {
		CmdParam request = new CmdParam(api);
		for (int i = 0; i < params.length; i += 2) {
			request.addParam(params[i], params[i + 1]);
		}
		JSONObject answer = new JSONObject(new CmdRequest().toRequestString(request));
		assertEquals(answer.toString(), "success", answer.getString("status"));
		return answer;
	}

	@Test
	public void aNewForkTakesATagAndIsRegisteredWithItAndWithoutPictures() throws Exception {
		signUpAndLogIn(server, "hugo");
		// the entry fee is at least 10,000 and each account starts with 1,000: ten friends send theirs
		ApiInfo transfer = new ApiInfo(ApiInfo.ApiType.WALLET_API);
		transfer.setWalletApi(ApiMethod.API_TRANSFER);
		for (int i = 0; i < 10; i++) {
			// Each donor's key is element 1 of signUp's result. Ten transfers of 1000 add exactly
			// the 10,000 typed as the entry fee below.
			send(transfer, "key", signUp(server, "donor" + i, "secret1")[1], "to", "hugo", "balance_type", "PIA", "amount", "1000");
		}

		WriteForkActivity write = Robolectric.buildActivity(WriteForkActivity.class, new Intent(RuntimeEnvironment.getApplication(), WriteForkActivity.class)).setup().get();
		TextView balance = write.findViewById(R.id.tv_my_balance);
		// The balance is loaded asynchronously, so the form is filled only once it shows.
		await(() -> balance.getText().length() > 0);
		((EditText) write.findViewById(R.id.edit_subject)).setText("Who wins the derby on Saturday?");
		((EditText) write.findViewById(R.id.edit_explain)).setText("The derby is at the old stadium.");
		((EditText) write.findViewById(R.id.edit_apply_amount)).setText("10000");

		// a cleared tag field, confirmed, adds no tag
		write.findViewById(R.id.tv_add_hash_tag).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editInput)).setText("");
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		// The tag area holds one child even with no tags. Since it holds two after one tag is
		// added, with the tag at index 0, that extra child sits after the tags.
		assertEquals(1, ((ViewGroup) write.findViewById(R.id.layout_hashtags)).getChildCount());
		write.findViewById(R.id.tv_add_hash_tag).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editInput)).setText("#derby");
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		ViewGroup tags = write.findViewById(R.id.layout_hashtags);
		assertEquals(2, tags.getChildCount());
		assertEquals("#derby", ((TextView) tags.getChildAt(0).findViewById(R.id.tv_hash_tag)).getText().toString());

		write.findViewById(R.id.btn_application).performClick();
		// The application button opens a dialog whose frameRight click sends the registration. A
		// dialog with tvConfirm appearing afterwards marks that the answer has arrived.
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm) != null);

		ApiInfo list = new ApiInfo(ApiInfo.ApiType.PARK_API);
		list.setParkApi(ForkApi.API_GET_FORK_LIST);
		// The key is the one stored at login for this activity. Index 0 is taken because this is
		// the only fork the class registers.
		JSONObject fork = send(list, "key", new UserManager().getKey(write)).getJSONArray("fork_list").getJSONObject(0);
		assertEquals("Who wins the derby on Saturday?", fork.getString("subject"));
		// The tag typed as "#derby" is stored as "derby".
		assertEquals("derby", fork.getJSONArray("hashtag").getString(0));
		assertEquals(0, fork.getJSONArray("image").length());
	}
}
