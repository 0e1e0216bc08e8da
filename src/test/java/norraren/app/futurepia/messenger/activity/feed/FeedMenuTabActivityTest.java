/*
 * Drives the feed menu tab screen end to end against a BackendServer on port 443. The public
 * static helpers build data through the app's own request classes (feedWithComment, refeed) and
 * find views by their exact text in laid-out lists (withText, rowWith). Each test first creates
 * feeds, comments, likes and re-feeds for other accounts, then logs in and taps through
 * MainActivity. It builds the FeedMenuTabActivity that was started and checks what its tabs list
 * and how their buttons change it. Taps follow pause or loaded, and settle runs after every test.
 */
package norraren.app.futurepia.messenger.activity.feed;

import static norraren.app.futurepia.messenger.activity.HomeFeedModesTest.like;
import static norraren.app.futurepia.messenger.Accounts.uploadPicture;
import static norraren.app.futurepia.messenger.Accounts.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.logIn;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static norraren.app.futurepia.messenger.Accounts.signUp;
import static norraren.app.futurepia.messenger.Accounts.signUpAndLogIn;
import static norraren.app.futurepia.messenger.Accounts.userIdx;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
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

import backend.BackendServer;
import com.google.firebase.provider.FirebaseInitProvider;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.feed.FeedMemberAdapter;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.feed.comment.FeedCommentFragment;
import norraren.app.futurepia.messenger.feed.comment.FeedMemberFragment;
import norraren.app.futurepia.messenger.feed.handler.FeedReplyHandler;
import norraren.app.futurepia.messenger.feed.info.ChatRoomDisplay;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.model2.MediaGroup;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;

/** Another user's feed opened from the home list's comment button: its comments show, a comment and a reply are written, a comment is reported; its likers and re-feeders show, open and are followed. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedMenuTabActivityTest {
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@Before
	public void startProcess() {
		// Runs before each test so Firebase is initialised in each fresh Robolectric application,
		// as the provider would be at process start.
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

	/** Waits a second before a tap, as the app's debounced buttons expect of a user. */
	public static void pause() {
		// idleFor advances the main looper's clock by one second and runs whatever becomes due in
		// that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Waits until no loading spinner shows: it holds every tap off, so a user waits for the screen's answer first. */
	public static void loaded() throws InterruptedException {
		// Every dialog Robolectric has shown is checked, so a LoadingDialog that was dismissed no
		// longer counts; await repeats the check until it holds.
		await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof LoadingDialog && dialog.isShowing()));
	}

	/** Lays a list out tall enough to hold all its rows. */
	public static void layout(View view) {
		// EXACTLY specs force 1080 by 20000 pixels, so a RecyclerView binds as many rows as fit
		// that height instead of the few a phone screen would hold.
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 20000);
	}

	/** The view under root whose text is text (its row, for a list), or null. */
	public static View withText(View root, String text) {
		// Only an exact match of the whole text counts; a TextView whose text merely contains it
		// is passed over.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		// Depth-first in child order: when the text repeats, the earliest view found is returned.
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Lays the list out first, then returns the direct child (the row) that holds a view with
	 * exactly that text, or null when no bound row shows it.
	 */
	public static View rowWith(RecyclerView list, String text) {
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (withText(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** A re-feed with the user's words, as ReFeedHandler sends it. */
	public static void refeed(String key, String pwCrypto, int feedIdx, String words) throws InterruptedException {
		// The request travels in a ChatRoomDisplay whose setters carry the re-feed's values: the
		// feed index in user id and count, pwCrypto in image url, the key in name, an empty JSON
		// list in description and the words in url.
		ChatRoomDisplay refeed = new ChatRoomDisplay();
		refeed.setUserId(feedIdx);
		refeed.setCount(feedIdx);
		refeed.setImageUrl(pwCrypto);
		refeed.setName(key);
		refeed.setDescription("[]");
		refeed.setUrl(words);
		refeed.setRank(0);
		// The callback only marks that an answer arrived; its content is not checked.
		boolean[] sent = new boolean[1];
		new FeedManager().refeed(refeed, response -> sent[0] = true);
		await(() -> sent[0]);
	}

	/** A feed and a comment on it by mira, written as FeedWriteService and the comment screen send them. */
	public static int feedWithComment(String key, String text, String comment) throws Exception {
		ApiInfo api = new ApiInfo(ApiInfo.ApiType.FEED_API);
		api.setFeedApi(FeedApi.API_FEED_WRITE_FEED);
		CmdParam write = new CmdParam(api);
		write.addParam("key", key);
		write.addParam("content", text);
		write.addParam("unique_id", "[]");
		write.addParam("hashtag", "[\"#boats\"]");
		write.addIntParam("open_degree", 0);
		write.addParam("is_mine", "N");
		// The write's answer is handled as a success without looking at the returned flag; only
		// the result's feed index is used.
		write.handleBackgroundResponse(RuntimeEnvironment.getApplication(), new JSONObject(new CmdRequest().toRequestString(write)), CmdParam.ResultTiming.WHEN_SUCESS);
		// feed_idx comes back as a String and is parsed; a missing or non-numeric value throws
		// here.
		int feedIdx = Integer.parseInt((String) write.getResult().get("feed_idx"));
		// A null comment leaves the feed without comments and skips the key change.
		if (comment != null) {
			// FeedReplyHandler writes as the stored account, so the key is set to the feed's
			// author first.
			new UserManager().setKey(RuntimeEnvironment.getApplication(), key);
			Object[] done = new Object[1];
			// A plain set-up Activity hosts the handler; only onReplyWritten is used, to tell
			// await that the comment was stored.
			new FeedReplyHandler(Robolectric.buildActivity(Activity.class).setup().get(), new FeedReplyHandler.FeedReplyListener() {
				public void onReplyWritten(List<MediaGroup> replyList, int parent) {
					done[0] = replyList;
				}

				public void onReplyDeleted(List<MediaGroup> replyList, int replyIdx, int adapterPosition) {
				}

				public void onReplyModified(List<MediaGroup> replyList, int replyIdx, int adapterPosition) {
				}

				public void onRequestFailed() {
				}
			}).writeReply(feedIdx, 0, null, comment);
			await(() -> done[0] != null);
		}
		return feedIdx;
	}

	/** The next screen of this class that the app started (the permission request at start is passed over). */
	public static Intent started(Class<?> screen) throws InterruptedException {
		// Each step calls nextStartedActivity with 5000; intents with no component and intents for
		// other screens are skipped, and the first null ends the search with an AssertionError.
		for (Intent next = nextStartedActivity(5000); next != null; next = nextStartedActivity(5000)) {
			if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		throw new AssertionError(screen.getSimpleName() + " was not started");
	}

	/** The tab fragment the screen shows in its frame. */
	private static Fragment shown(FeedMenuTabActivity menu) {
		// Runs pending main-looper work first, so a tab switch's fragment transaction is committed
		// before the fragments are read.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
			// Fragments of other tabs may still be attached; the first one that is not hidden
			// counts as the shown tab, and null is returned if all are hidden.
			if (!fragment.isHidden()) {
				return fragment;
			}
		}
		return null;
	}

	/** Lays the tab's list out three times, as a user scrolls to its end past the last page; each member shows once and the tab counts them all throughout. */
	private static void scrolledToEnd(TabLayout tabs, int tab, RecyclerView list, int members) throws InterruptedException {
		// Waits for the first page so the layouts below have rows to bind.
		await(() -> list.getAdapter().getItemCount() > 0);
		for (int i = 0; i < 3; i++) {
			layout(list);
			settle();
			// The tab label must show the total after every pass, e.g. "23" on each of the three
			// passes, not the size of one page such as 20.
			assertEquals(String.valueOf(members), ((TextView) tabs.getTabAt(tab).getCustomView().findViewById(R.id.tv_tab_text)).getText().toString());
		}
		// Counting distinct getDistance values shows that no two adapter items share one: 23
		// members, 23 distinct values and 23 items mean no row repeats across pages.
		assertEquals(members, ((FeedMemberAdapter) list.getAdapter()).getItems().stream().mapToInt(member -> member.getDistance()).distinct().count());
		assertEquals(members, list.getAdapter().getItemCount());
	}

	@Test
	public void commentsShowAndTakeACommentAReplyAndAReport() throws Exception {
		// The feed and its comment belong to another account, so the viewer below reaches them
		// only through the popular list.
		feedWithComment(signUp(server, "mira", "secret1")[1], "boats at dawn", "nice boats");
		// signUpAndLogIn returns the intent that MainActivity is built with for the new viewer.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signUpAndLogIn(server, "olek")).setup().get();
		loaded();
		pause();
		main.findViewById(R.id.btn_top_popular).performClick();
		RecyclerView feeds = main.findViewById(R.id.feedList);
		await(() -> rowWith(feeds, "boats at dawn") != null);
		// The comment button on the feed's row starts FeedMenuTabActivity; started finds that
		// intent and the screen is built from it.
		rowWith(feeds, "boats at dawn").findViewById(R.id.btn_comment).performClick();

		FeedMenuTabActivity tab = Robolectric.buildActivity(FeedMenuTabActivity.class, started(FeedMenuTabActivity.class)).setup().get();
		RecyclerView comments = tab.findViewById(R.id.rv_comment);
		await(() -> rowWith(comments, "nice boats") != null);

		// a comment of his own
		EditText message = tab.findViewById(R.id.edit_reply_msg);
		message.setText("sunny today");
		// Sending with nothing selected posts a new comment, which must then show as a row.
		tab.findViewById(R.id.btn_reply_send).performClick();
		await(() -> rowWith(comments, "sunny today") != null);

		// a reply to hers, shown in her comment's family
		rowWith(comments, "nice boats").findViewById(R.id.btn_reply).performClick();
		message.setText("thanks");
		// The send button was tapped moments ago, so a second passes before it is tapped again.
		pause();
		tab.findViewById(R.id.btn_reply_send).performClick();
		await(() -> rowWith(comments, "thanks") != null);
		// The reply's row shows its text in tv_reply_contents.
		assertEquals("thanks", ((TextView) rowWith(comments, "thanks").findViewById(R.id.tv_reply_contents)).getText().toString());

		// her comment reported: menu, category, reason
		rowWith(comments, "nice boats").findViewById(R.id.layout_main).performLongClick();
		((View) withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tab.getString(R.string.homepage_feed_reply_report)).getParent()).performClick();
		// The category dialog appears after the menu, so the latest dialog is polled until it
		// holds the Spam entry.
		await(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Spam") != null);
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Spam").performClick();
		Dialog reason = ShadowDialog.getLatestDialog();
		((EditText) reason.findViewById(R.id.editInput)).setText("advertising");
		reason.findViewById(R.id.frameRight).performClick();
		// Holds only once a new dialog with a body text view has replaced the reason dialog.
		await(() -> ShadowDialog.getLatestDialog() != reason && ShadowDialog.getLatestDialog().findViewById(R.id.tvBody) != null);
		assertEquals(tab.getString(R.string.homepage_feed_report_success), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvBody)).getText().toString());
	}

	@Test
	public void aFeedsCommentButtonOpensItsCommentsAndItsLikersAndReFeedersWhoAreFollowed() throws Exception {
		// Element 0 goes to logIn, element 1 is the key for requests.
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
		// The result's feed_idx is a String; the parsed index is what the likes and re-feeds below
		// target.
		int feedIdx = Integer.parseInt((String) write.getResult().get("feed_idx"));
		Robolectric.setupContentProvider(FirebaseInitProvider.class);
		logIn(account[0], "sora", "secret1");
		// Logging in starts MainActivity; the screen is built from that intent, with 30000 given
		// to nextStartedActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStartedActivity(30000)).setup().get();

		RecyclerView feeds = main.findViewById(R.id.feedList);
		// The author's home list must hold exactly the one feed, so after layout its row is child
		// 0.
		await(() -> feeds.getAdapter().getItemCount() == 1);
		feeds.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		feeds.layout(0, 0, 1080, 1920);
		feeds.getChildAt(0).findViewById(R.id.btn_comment).performClick();
		Intent open;
		// getNextStartedActivity consumes recorded intents in order; the loop stops at the first
		// with a component, or at null when none remain.
		do {
			open = shadowOf(main).getNextStartedActivity();
		} while (open != null && open.getComponent() == null); // past the main screen's permission requests
		assertEquals(FeedMenuTabActivity.class.getName(), open.getComponent().getClassName());

		FeedMenuTabActivity menu = Robolectric.buildActivity(FeedMenuTabActivity.class, open).setup().get();
		TabLayout tabs = menu.findViewById(R.id.tab_layout);
		assertEquals(3, tabs.getTabCount()); // comments, likes and refeeds of a daily feed
		// The comments tab is the one shown first.
		assertTrue(shown(menu) instanceof FeedCommentFragment);

		// ines, with a picture as the profile screen uploads it, jonas and 21 more, past a page of 20, each like it as its like button sends it and re-feed it as ReFeedHandler does
		String ines = signUp(server, "ines", "secret1")[1];
		String jonas = signUp(server, "jonas", "secret1")[1];
		uploadPicture(ines, "ines.png");
		List<String> members = new ArrayList<>(List.of(ines, jonas));
		// 21 more accounts make 23 members, so the member lists need a second page after the first
		// 20.
		for (int i = 1; i <= 21; i++) {
			members.add(signUp(server, "fan" + i, "secret1")[1]);
		}
		// Each member both likes and re-feeds, so both member tabs hold the same 23 accounts.
		for (String key : members) {
			like(key, feedIdx);
			refeed(key, "", feedIdx, "look");
		}

		tabs.getTabAt(1).select();
		assertTrue(shown(menu) instanceof FeedMemberFragment);
		// The list is looked up in the shown fragment's own view, since both member tabs use the
		// id rv_user_list.
		RecyclerView likers = shown(menu).getView().findViewById(R.id.rv_user_list);
		scrolledToEnd(tabs, 1, likers, 23);
		await(() -> rowWith(likers, "ines") != null && rowWith(likers, "jonas") != null);
		ImageView avatar = rowWith(likers, "ines").findViewById(R.id.iv_profile);
		// The avatar counts as loaded once its drawable is no longer created from ico_myaccount.
		await(() -> avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.ico_myaccount);
		rowWith(likers, "ines").performClick();
		// The profile screen's people_Info extra must carry the liker's userIdx.
		assertEquals(userIdx(ines), started(ProfileAndFootPrintActivity.class).getStringExtra("people_Info"));
		loaded();
		// btn_friend follows the second member; loaded waits out the request's spinner before the
		// label is read.
		rowWith(likers, "jonas").findViewById(R.id.btn_friend).performClick();
		loaded();
		// After the follow, the row's label switches to the remove-friend text.
		assertEquals(menu.getString(R.string.mypage_myprofile_friend_list_remove_friend), ((TextView) rowWith(likers, "jonas").findViewById(R.id.tv_friend)).getText().toString());

		// the re-feeders, as the server now answers them: jonas followed, ines not
		tabs.getTabAt(2).select();
		RecyclerView reFeeders = shown(menu).getView().findViewById(R.id.rv_user_list);
		scrolledToEnd(tabs, 2, reFeeders, 23);
		await(() -> rowWith(reFeeders, "ines") != null && rowWith(reFeeders, "jonas") != null);
		// The follow made in the likers tab shows here too: remove-friend for the followed member,
		// add-friend for the one with the picture.
		assertEquals(menu.getString(R.string.mypage_myprofile_friend_list_remove_friend), ((TextView) rowWith(reFeeders, "jonas").findViewById(R.id.tv_friend)).getText().toString());
		assertEquals(menu.getString(R.string.homepage_feed_follow_add_friend), ((TextView) rowWith(reFeeders, "ines").findViewById(R.id.tv_friend)).getText().toString());
		rowWith(reFeeders, "jonas").performClick();
		assertEquals(userIdx(jonas), started(ProfileAndFootPrintActivity.class).getStringExtra("people_Info"));
	}
}
