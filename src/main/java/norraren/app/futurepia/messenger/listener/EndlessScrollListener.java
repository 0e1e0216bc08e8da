package norraren.app.futurepia.messenger.listener;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Endless scroll listener.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener
{

	/*
	* The minimum amount of items to have below your current scroll position
	* before loading more.
	*/
	private int visibleThreshold = 1;
	/*
	* The current offset index of data you have loaded
	*/
	private int currentPage = 1;
	/*
	 * The total number of items in the dataset after the last load
	 */
	private int previousTotalItemCount = 0;
	/*
	 * True if we are still waiting for the last set of data to load.
	 */
	private boolean loading = true;
	/*
	 * Sets the starting page index
	 */
	private int startingPageIndex = 1;
	/*
	 * Sets the first item count
	 */
	private int startingItemCount = 0;
	/*
	 * Sets if Layout Manager is in reverse order
	 */
	private boolean reverseLayout = false;

	RecyclerView.LayoutManager layoutManager;

	public EndlessScrollListener(LinearLayoutManager layoutManager)
	{
		this.layoutManager = layoutManager;
	}

	public EndlessScrollListener(LinearLayoutManager layoutManager, int startingItemCount)
	{
		this.layoutManager = layoutManager;
		this.startingItemCount = startingItemCount;
		// Seeding the previous count with the starting count means items already present do not
		// end the initial loading state; only growth beyond them does.
		this.previousTotalItemCount = startingItemCount;
	}

	public EndlessScrollListener(LinearLayoutManager layoutManager, int startingItemCount, boolean reverseLayout)
	{
		this.layoutManager = layoutManager;
		this.startingItemCount = startingItemCount;
		this.previousTotalItemCount = startingItemCount;
		this.reverseLayout = reverseLayout;
	}

	public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

	/**
	 * Returns the largest entry, seeded from the first so negative entries work; e.g. {-1, 3, 7}
	 * gives 7. An empty array gives 0.
	 */
	public int findMax(int[] lastVisibleItemPositions)
	{
		int max = 0;
		for (int i = 0; i < lastVisibleItemPositions.length; i++)
		{
			if (i == 0)
			{
				max = lastVisibleItemPositions[i];
			}
			else if (lastVisibleItemPositions[i] > max)
			{
				max = lastVisibleItemPositions[i];
			}
		}
		return max;
	}

	/*
	 * Resets the paging state to its initial values.
	 */
	public void reset()
	{
		this.currentPage = this.startingPageIndex;
		this.previousTotalItemCount = this.startingItemCount;
		this.loading = true;
	}

	// This happens many times a second during a scroll, so be wary of the code you place here.
	// We are given a few useful parameters to help us work out if we need to load some more data,
	// but first we check if we are waiting for the previous load to finish.
	@Override
	public void onScrolled(RecyclerView view, int dx, int dy)
	{
		int firstVisibleItemPosition = 0;
		int lastVisibleItemPosition = 0;
		int totalItemCount = this.layoutManager.getItemCount();

		// StaggeredGridLayoutManager
		if (layoutManager instanceof StaggeredGridLayoutManager) {
			int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
			// get maximum element within the list
			lastVisibleItemPosition = findMax(lastVisibleItemPositions);
		}
		// GridLayoutManager
		else if (layoutManager instanceof GridLayoutManager) {
			// This branch is reached only because the grid check comes before the linear one, as
			// GridLayoutManager extends LinearLayoutManager.
			lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
		}
		// LinearLayoutManager
		else if (layoutManager instanceof LinearLayoutManager) {
			firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
			lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
		}

		// If the total item count is zero and the previous isn't, assume the
		// list is invalidated and should be reset back to initial state
		if (totalItemCount < this.previousTotalItemCount) {
			this.currentPage = this.startingPageIndex;
			this.previousTotalItemCount = totalItemCount;
			// A list that shrinks but is not empty keeps its loading flag as it was.
			if (totalItemCount == 0) { this.loading = true; }
		}
		// If it’s still loading, we check to see if the dataset count has
		// changed, if so we conclude it has finished loading and update the current page
		// number and total item count.
		if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
			previousTotalItemCount = totalItemCount;
		}

		int countPos = totalItemCount;

		if (reverseLayout)
		{
			// Lowers the target by one; e.g. with 20 items and threshold 1, a load starts at last
			// position 18 instead of 19.
			countPos = totalItemCount - 1;
		}
		// If it isn’t currently loading, we check to see if we have breached
		// the visibleThreshold and need to reload more data.
		// If we do need to reload some more data, we execute onLoadMore to fetch the data.
		if (!loading && (lastVisibleItemPosition + visibleThreshold) >= countPos)
		{
			// Incremented before the call, so with a start index of 1 the first load asks for page
			// 2.
			currentPage++;
			onLoadMore(currentPage, totalItemCount, view);
			// Further loads stay blocked until the item count rises above previousTotalItemCount,
			// which a shrink or reset lowers first.
			loading = true;
		}
		else if (firstVisibleItemPosition == 0)
		{
			// Called on every scroll event that starts no load while position 0 is first visible.
			onNotLoading(currentPage, totalItemCount, view);
		}
	}


	/*
	 * Called when no load is started and the first visible position is 0
	 * (always the case for grid layout managers). Does nothing unless a subclass overrides it.
	 */
	public void onNotLoading(int currentPage, int totalItemCount, RecyclerView view)
	{
	}
}
