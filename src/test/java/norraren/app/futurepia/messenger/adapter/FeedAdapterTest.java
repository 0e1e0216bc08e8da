/*
 * Puts FeedAdapter in a bare Activity's RecyclerView and loads four feeds, two of them written by
 * bo (user 2). It records the positions the adapter reports to onFeedAction. The test removes row
 * 0, then taps bo's option button and calls removeBlockedFeeds. layout runs after each data
 * change, so that the RecyclerView rebinds its children before rowOf searches them. The checks are
 * that the reported position is bo's position after the removal, and that only cy's feed 13
 * remains once bo's two feeds are gone.
 */
package norraren.app.futurepia.messenger.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.feed3.FeedListFragment;
import norraren.app.futurepia.messenger.model.misc.Conversation;
import norraren.app.futurepia.messenger.model2.MessageDetail;

/** The feed list's rows as FeedListFragment works them: a row's menu, then the rows it removes. */
@RunWith(RobolectricTestRunner.class)
public class FeedAdapterTest {

	/**
	 * Only the feed idx, writer idx and nickname are set; feeds 12 and 14 share writer 2, so
	 * blocking that writer affects both.
	 */
	private static MessageDetail feed(int feedIdx, int userIdx, String nickname) {
		MessageDetail feed = new MessageDetail();
		feed.setFeedIdx(feedIdx);
		feed.setUserIdx(userIdx);
		feed.setNickname(nickname);
		return feed;
	}

	private static void layout(RecyclerView list) {
		// Idles the main looper so pending adapter work runs, then measures and lays out at a
		// fixed 1080x1920 so child views exist without a real window.
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
	}

	/**
	 * Searches only attached children, and fails the test by naming the nickname when no row shows
	 * it.
	 */
	private static View rowOf(RecyclerView list, String nickname) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (nickname.equals(((TextView) row.findViewById(R.id.tv_nickname)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row shows " + nickname);
	}

	@Test
	public void afterARowIsRemovedTheMenuOfARowBelowBlocksThatRowsWriter() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		// Without an item animator, removals apply at once, so no removed row lingers among the
		// children that rowOf scans.
		list.setItemAnimator(null);
		activity.setContentView(list);
		// FeedAdapter is given null as its first argument, the POPULAR list type and the activity.
		FeedAdapter adapter = new FeedAdapter(null, FeedListFragment.ListType.POPULAR, activity);
		List<Integer> menuPositions = new ArrayList<>();
		adapter.setClickListener(new FeedAdapter.FeedClickListener() {
			@Override
			public void onFeedAction(int feedPos, MessageDetail feed, FeedAdapter.FeedVoteType action) {
				menuPositions.add(feedPos);
			}

			@Override
			public void onNoticeClick(Conversation notice) {
			}
		});
		list.setAdapter(adapter);
		List<MessageDetail> feeds = new ArrayList<>();
		feeds.add(feed(11, 1, "ana"));
		feeds.add(feed(12, 2, "bo"));
		feeds.add(feed(13, 3, "cy"));
		feeds.add(feed(14, 2, "bo"));
		adapter.setFeeds(feeds, FeedAdapter.LoadType.UPDATE);
		layout(list);

		// ana's feed deleted (removeItem after the delete dialog), then bo's row menu -> block user
		adapter.removeItem(0);
		// After the removal bo's first feed has moved from position 1 to 0, and this layout
		// rebinds the rows to match.
		layout(list);
		rowOf(list, "bo").findViewById(R.id.btn_option).performClick();
		// Called directly, as the block choice of the menu would call it; both of bo's feeds (12
		// and 14) go.
		adapter.removeBlockedFeeds();

		// 0 is bo's position after the removal; a report of 1 would mean the menu used the
		// position the row was first bound at.
		assertEquals(Integer.valueOf(0), menuPositions.get(0));
		// Four feeds, minus ana's, minus bo's two, leave one.
		assertEquals(1, adapter.getItemCount());
		assertEquals(13, adapter.getItem(0).getFeedIdx());
	}
}
