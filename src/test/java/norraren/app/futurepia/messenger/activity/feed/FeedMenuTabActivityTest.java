package norraren.app.futurepia.messenger.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.logIn;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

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
import com.google.firebase.provider.FirebaseInitProvider;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.feed.comment.FeedCommentFragment;
import norraren.app.futurepia.messenger.feed.comment.FeedMemberFragment;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;

/** A feed's comment and like tabs, opened from the comment button of its row on the home tab. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedMenuTabActivityTest {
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

	/** The tab fragment the screen shows in its frame. */
	private static Fragment shown(FeedMenuTabActivity menu) {
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
			if (!fragment.isHidden()) {
				return fragment;
			}
		}
		return null;
	}

	@Test
	public void aFeedsCommentButtonOpensItsCommentsAndTheLikeTabItsLikes() throws Exception {
		String[] account = signUp(server, "sora", "secret1");
		// a feed written as FeedWriteService sends it
		ApiInfo writeApi = new ApiInfo(ApiInfo.ApiType.FEED_API);
		writeApi.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam write = new CmdParam(writeApi);
		write.addParam("key", account[1]);
		write.addParam("content", "first light over the river");
		write.addParam("unique_id", "[]");
		write.addParam("hashtag", "");
		write.addIntParam("open_degree", 0);
		write.addParam("is_mine", "N");
		write.handleBackgroundResponse(RuntimeEnvironment.getApplication(), new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS);
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
		logIn(account[0], "sora", "secret1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStartedActivity(30000)).setup().get();

		RecyclerView feeds = main.findViewById(R.id.feedList);
		await(() -> feeds.getAdapter().getItemCount() == 1);
		feeds.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		feeds.layout(0, 0, 1080, 1920);
		feeds.getChildAt(0).findViewById(R.id.btn_comment).performClick();
		Intent open;
		do {
			open = shadowOf(main).getNextStartedActivity();
		} while (open != null && open.getComponent() == null); // past the main screen's permission requests
		assertEquals(FeedMenuTabActivity.class.getName(), open.getComponent().getClassName());

		FeedMenuTabActivity menu = Robolectric.buildActivity(FeedMenuTabActivity.class, open).setup().get();
		TabLayout tabs = menu.findViewById(R.id.tab_layout);
		assertEquals(3, tabs.getTabCount()); // comments, likes and refeeds of a daily feed
		assertTrue(shown(menu) instanceof FeedCommentFragment);

		tabs.getTabAt(1).select();
		assertTrue(shown(menu) instanceof FeedMemberFragment);
	}
}
