package norraren.app.futurepia.messenger.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static norraren.app.futurepia.messenger.Accounts.userIdx;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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
import norraren.app.futurepia.messenger.api.request.ChatReadState;
import norraren.app.futurepia.messenger.api.storage.UserManager;

/** The alarm history screen of the More tab against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AlarmHistoryActivityTest {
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
	public void theProfileOfAUserWhoAddedMeOpensUnblocked() throws Exception {
		String[] jin = signUp(server, "jin", "secret1");
		signUpAndLogIn(server, "haru");
		ChatReadState add = new ChatReadState();
		add.setKey(jin[1]);
		add.setFriendIdx(new UserManager().getUserIdx(RuntimeEnvironment.getApplication()));
		boolean[] added = new boolean[1];
		new UserManager().registerFriendOfUser(add, response -> added[0] = true);
		await(() -> added[0]);

		AlarmHistoryActivity screen = Robolectric.buildActivity(AlarmHistoryActivity.class).setup().get();
		RecyclerView list = screen.findViewById(R.id.rv_alarm_list);
		await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_shortcuts).performClick();

		Intent profile = nextStartedActivity(30000);
		assertEquals(ProfileAndFootPrintActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(userIdx(jin[1]), profile.getStringExtra("people_Info"));
		assertFalse(profile.getBooleanExtra("is_user_blocked", true));
	}
}
