/*
 * Signs a user up against a BackendServer shared by the class, writes one feed through
 * CmdRequest's blocking form, then posts a comment and an answer to it through FeedReplyHandler
 * and checks the reply family the listener hands back. The key stored by signUpAndKeepKey is the
 * one the feed write reads back from UserManager, so sign-up must come first. Each asynchronous
 * step is waited on with await, which drives the Robolectric main looper until a result holder is
 * filled.
 */
package norraren.app.futurepia.messenger.feed.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import norraren.app.futurepia.messenger.api.request.ChatProfile;
import norraren.app.futurepia.messenger.api.request.ChatSettings;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.model2.MediaGroup;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;

/** Replies written as the feed's comment screen (FeedCommentFragment.postReply) writes them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedReplyHandlerTest {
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

	private final Context context = RuntimeEnvironment.getApplication();

	/** Phone check and sign-up as CellPhoneCertificationActivity and SignUpActivity send them; the key is stored as LoginActivity does. */
	private void signUpAndKeepKey(String id) throws Exception {
		// The SMS check's result supplies unique_id, and the server's authCode for that id is the
		// code the register call needs, so the two calls must run in this order.
		UserManager users = new UserManager();
		ChatSettings settings = new ChatSettings();
		settings.setTelNum("0106660001");
		settings.setTelCountry("+82");
		settings.setYnFlag("Y");
		JSONObject[] answer = new JSONObject[1];
		users.userSmsAuth(settings, response -> answer[0] = response);
		// Read right after userSmsAuth so it is the request just sent; its result is read only
		// after handleResponse has parsed the answer.
		CmdParam sms = users.getHttpRequest();
		await(() -> answer[0] != null);
		sms.handleResponse(context, answer[0], CmdParam.ResultTiming.WHEN_SUCESS, false);
		String uniqueId = (String) sms.getResult().get("unique_id");

		ChatProfile profile = new ChatProfile();
		profile.setUniqueId(uniqueId);
		profile.setCode(server.api().authCode(uniqueId));
		profile.setUserId(id);
		profile.setEmail(id + "@mail.example");
		profile.setPassword("secret9");
		profile.setUserTel(settings.getUserTel());
		profile.setUserTelCountry("+82");
		profile.setDevice("Android");
		profile.setUuid("uuid-" + id);
		// Cleared so the next await waits for the register answer; left set, that await would
		// return at once on the SMS answer.
		answer[0] = null;
		users.userRegister(profile, response -> answer[0] = response);
		await(() -> answer[0] != null);
		// Stored in the application context so a later new UserManager().getKey(context) reads it
		// back.
		users.setKey(context, answer[0].getString("key"));
	}

	/**
	 * Checks done for up to 30 s of real time; each pass runs the main-looper tasks due within the
	 * next 100 ms of looper time, then sleeps 20 ms so network threads can progress. The final
	 * assertion checks once more, so a result that lands on the last pass still passes.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * Finds a reply by its text, which the model keeps in getCoverUrl; content must be non-null,
	 * and a missing reply fails the test with AssertionError.
	 */
	private static MediaGroup replyWith(List<MediaGroup> replies, String content) {
		for (MediaGroup reply : replies) {
			if (content.equals(reply.getCoverUrl())) {
				return reply;
			}
		}
		throw new AssertionError("no reply " + content);
	}

	@Test
	public void aReplyAndAnAnswerToItComeBackInOneFamily() throws Exception {
		signUpAndKeepKey("ines");
		ApiInfo writeApi = new ApiInfo(ApiInfo.ApiType.FEED_API);
		writeApi.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam write = new CmdParam(writeApi);
		write.addParam("key", new UserManager().getKey(context));
		write.addParam("content", "which tea do you like?");
		write.addParam("unique_id", "[]");
		write.addParam("hashtag", "");
		write.addIntParam("open_degree", 0);
		write.addParam("is_mine", "N");
		assertTrue(write.handleBackgroundResponse(context, new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS));
		// feed_idx comes back as a string; a non-numeric value would throw NumberFormatException
		// here.
		int feedIdx = Integer.parseInt((String) write.getResult().get("feed_idx"));

		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// written[0] gets the reply list and written[1] the parent idx; the other callbacks do
		// nothing, so a failed request shows up as await timing out.
		Object[] written = new Object[2];
		FeedReplyHandler replies = new FeedReplyHandler(screen, new FeedReplyHandler.FeedReplyListener() {
			@Override
			public void onReplyWritten(List<MediaGroup> replyList, int parent) {
				written[0] = replyList;
				written[1] = parent;
			}

			@Override
			public void onReplyDeleted(List<MediaGroup> replyList, int replyIdx, int adapterPosition) {
			}

			@Override
			public void onReplyModified(List<MediaGroup> replyList, int replyIdx, int adapterPosition) {
			}

			@Override
			public void onRequestFailed() {
			}
		});

		// a new comment (target 0), then an answer to it (target = the comment's reply idx)
		replies.writeReply(feedIdx, 0, null, "green");
		await(() -> written[0] != null);
		@SuppressWarnings("unchecked")
		MediaGroup comment = replyWith((List<MediaGroup>) written[0], "green");
		// The comment's own reply idx is kept as a string in getDescription, and it becomes the
		// target of the answer below.
		int commentIdx = Integer.valueOf(comment.getDescription());
		written[0] = null;
		replies.writeReply(feedIdx, commentIdx, null, "oolong");
		await(() -> written[0] != null);

		@SuppressWarnings("unchecked")
		List<MediaGroup> list = (List<MediaGroup>) written[0];
		// The list holds the whole family: the comment plus its answer.
		assertEquals(2, list.size());
		MediaGroup answer = replyWith(list, "oolong");
		// The answer points back to its comment in both getCount and getEndIndex.
		assertEquals(commentIdx, answer.getCount());
		assertEquals(commentIdx, answer.getEndIndex());
		// FeedReplyAdapter shows depth 1 as a comment, deeper ones as its answers
		assertEquals(1, comment.getStartIndex());
		assertEquals(2, answer.getStartIndex());
		// The parent reported to the listener is the target passed to writeReply; written[1] is a
		// boxed Integer, so assertEquals compares it as an object.
		assertEquals(commentIdx, written[1]);
	}
}
