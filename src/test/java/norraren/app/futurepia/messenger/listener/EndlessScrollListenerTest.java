/*
 * Puts a RecyclerView of 100 px rows in a 500 px-high list inside a Robolectric activity, adds an
 * EndlessScrollListener whose onLoadMore records each page number asked for, and scrolls it by
 * hand. Rows.show sets the row count and lays the list out at once, so each step's layout is done
 * before the next scroll; the tests check that a page is asked for once per end reached and that
 * reset starts the count over.
 */
package norraren.app.futurepia.messenger.listener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {
	private RecyclerView list;
	private Rows rows;
	private LinearLayoutManager layoutManager;
	private final List<Integer> pagesAsked = new ArrayList<>();
	private EndlessScrollListener scrollListener;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		layoutManager = new LinearLayoutManager(activity);
		rows = new Rows();
		list = new RecyclerView(activity);
		list.setLayoutManager(layoutManager);
		list.setAdapter(rows);
		activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
		// as a list screen sets it up: each page asked for is loaded by the screen
		scrollListener = new EndlessScrollListener(layoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				pagesAsked.add(page);
			}
		};
		list.addOnScrollListener(scrollListener);
		// Twenty rows stand for the first page, so the first end reached asks for page 2.
		rows.show(20);
	}

	@Test
	public void reachingTheEndAsksForTheNextPageOnceUntilItArrives() {
		scrollToEnd();
		scrollToEnd();
		// The second scroll to the same end asks for nothing, since no new rows came in.
		assertEquals(List.of(2), pagesAsked);

		rows.show(40);
		scrollToEnd();
		assertEquals(List.of(2, 3), pagesAsked);
	}

	@Test
	public void aRefreshedListStartsPagingFromTheSecondPageAgain() {
		scrollToEnd();
		rows.show(40);
		scrollToEnd();

		// pull to refresh: the screen clears the list, resets the listener and loads page 1
		rows.show(0);
		scrollListener.reset();
		rows.show(20);
		scrollToEnd();
		// Pages 2 and 3 before the refresh, then 2 again after reset with a fresh 20 rows.
		assertEquals(List.of(2, 3, 2), pagesAsked);
	}

	private void scrollToEnd() {
		// Jumps to the last row and then scrolls 50 px further down, laying the list out after
		// each step.
		list.scrollToPosition(rows.getItemCount() - 1);
		layout();
		list.scrollBy(0, 50);
		layout();
	}

	private void layout() {
		shadowOf(Looper.getMainLooper()).idle();
		// Measured and laid out at exactly 300 by 500 px so the layout manager has visible
		// positions to report to the listener.
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 300, 500);
	}

	private class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private int count;

		void show(int count) {
			this.count = count;
			notifyDataSetChanged();
			layout();
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			TextView row = new TextView(parent.getContext());
			row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
			return new RecyclerView.ViewHolder(row) {
			};
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			((TextView) holder.itemView).setText("row " + position);
		}

		@Override
		public int getItemCount() {
			return count;
		}
	}
}
