/*
 * Creates a fork and one reply on a local BackendServer with direct park requests from one
 * account. A second logged-in account then opens ForkDetailActivity on that fork and works through
 * its list. The test checks the existing reply, sends a new reply from the input field, likes a
 * comment through a dialog and bets yes through the bet dialog. Rows are read by position: child 0
 * is the header and later children are the comments in order. Each server change is awaited by
 * polling, because answers arrive asynchronously.
 */
package norraren.app.futurepia.messenger.activity.fork;

import static org.junit.Assert.assertEquals;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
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
import norraren.app.futurepia.messenger.fork.api.ForkApi;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;

/** A fork opened as the fork list opens it, against the backend stand-in: its comments, a new comment, a like and a bet. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ForkDetailActivityTest {
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@After
	public void settleRequests() throws Exception {
		settle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** One park request as ForkManager sends it; returns the server's answer. */
	private static JSONObject park(ForkApi method, Object... params) throws Exception {
		ApiInfo api = new ApiInfo(ApiInfo.ApiType.PARK_API);
		api.setParkApi(method);
		CmdParam request = new CmdParam(api);
		for (int i = 0; i < params.length; i += 2) {
			request.addParam((String) params[i], String.valueOf(params[i + 1]));
		}
		JSONObject answer = new JSONObject(new CmdRequest().toRequestString(request));
		assertEquals(answer.toString(), "success", answer.getString("status"));
		return answer;
	}

	/** The detail list laid out as on a phone screen, so its rows exist. */
	private static RecyclerView laidOut(ForkDetailActivity detail) {
		RecyclerView list = detail.findViewById(R.id.rv_fork_detail_list);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 5000);
		return list;
	}

	@Test
	public void aForkOpensWithItsCommentsAndTakesACommentALikeAndABet() throws Exception {
		String key = signUp(server, "fritz", "secret1")[1];
		// apply_amount is 10000, and the hashtags are sent as the text of a JSON array.
		int forkIdx = park(ForkApi.API_REGISTER_FORK, "key", key, "subject", "who wins the cup final", "content", "the final is on sunday",
				"apply_amount", 10000, "hashtag", "[\"#cup\"]", "unique_id", "[]").getInt("fork_idx");
		park(ForkApi.API_REGISTER_FORK_REPLY, "key", key, "fork_idx", forkIdx, "parent_idx", 0, "content", "the home side, surely");

		// The detail screen is driven by a different account from the fork's author.
		signUpAndLogIn(server, "greta");
		// as ForkListFragment.goForkDetail opens it
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ForkDetailActivity.class);
		open.putExtra("fork_idx", forkIdx);
		open.putExtra("fork_adapter_idx", 0);
		ForkDetailActivity detail = Robolectric.buildActivity(ForkDetailActivity.class, open).setup().get();
		RecyclerView list = detail.findViewById(R.id.rv_fork_detail_list);
		// Two items are the header plus the single reply registered above, which is why the reply
		// is read from child 1.
		await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
		assertEquals("the home side, surely", ((TextView) laidOut(detail).getChildAt(1).findViewById(R.id.tv_fork_comment)).getText().toString());

		((EditText) detail.findViewById(R.id.edit_reply_msg)).setText("the visitors in extra time");
		detail.findViewById(R.id.btn_reply_send).performClick();
		// The new reply is appended, so the count becomes 3 and its text is read from child 2.
		await(() -> list.getAdapter().getItemCount() == 3);
		assertEquals("the visitors in extra time", ((TextView) laidOut(detail).getChildAt(2).findViewById(R.id.tv_fork_comment)).getText().toString());

		laidOut(detail).getChildAt(1).findViewById(R.id.iv_fork_comment_like).performClick();
		// Tapping like opens a dialog, and the like is only sent once the dialog's frameRight view
		// is clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		// The count is read from a fresh layout, because the row is rebound after the server
		// answers.
		await(() -> "1".equals(((TextView) laidOut(detail).getChildAt(1).findViewById(R.id.tv_fork_comment_like_cnt)).getText().toString()));

		View header = laidOut(detail).getChildAt(0);
		// The yes and no choices are visible to an account that has not yet bet on this fork.
		assertEquals(View.VISIBLE, header.findViewById(R.id.li_fork_yes_or_no).getVisibility());
		header.findViewById(R.id.tv_fork_yes).performClick();
		// The bet dialog fills its amount only after its data arrives, so the test waits before
		// clicking li_right.
		await(() -> !((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_amount)).getText().toString().isEmpty());
		ShadowDialog.getLatestDialog().findViewById(R.id.li_right).performClick();
		await(() -> laidOut(detail).getChildAt(0).findViewById(R.id.li_fork_my_bet).getVisibility() == View.VISIBLE);
		// After the bet, the header shows li_fork_my_bet with an amount of 100.
		assertEquals("100", ((TextView) laidOut(detail).getChildAt(0).findViewById(R.id.tv_fork_my_bet)).getText().toString());
	}
}
