package norraren.app.futurepia.messenger.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Dispatches click and long click events on the items of a RecyclerView.
 */
public class ItemClickSupport
{
	private OnItemClickListener itemClickListener;
	private OnItemLongClickListener itemLongClickListener;

	private final RecyclerView recyclerView;
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Checked on each click, so setting the listener to null stops dispatch even though
			// views keep clickListener.
			if (itemClickListener != null)
			{
				RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
				// The position is passed unchecked and can be RecyclerView.NO_POSITION (-1).
				itemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
			}
		}
	};

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			if (itemLongClickListener != null)
			{
				RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
				return itemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), v);
			}
			// Returning false leaves the long click unconsumed when no listener is set.
			return false;
		}
	};

	/**
	 * Installs the click listeners on each child view as it is attached.
	 */
	private RecyclerView.OnChildAttachStateChangeListener attachStateListener = new RecyclerView.OnChildAttachStateChangeListener()
	{
		/**
		 * On child view attached to window.
		 */
		@Override
		public void onChildViewAttachedToWindow(View view)
		{
			// Only children attached after this instance exists get listeners, and only for
			// listeners already set at attach time; later setters do not reach children already
			// attached.
			if (itemClickListener != null)
			{
				view.setOnClickListener(clickListener);
			}
			if (itemLongClickListener != null)
			{
				view.setOnLongClickListener(longClickListener);
			}
		}

		/**
		 * On child view detached from window.
		 */
		@Override
		public void onChildViewDetachedFromWindow(View view)
		{
		}
	};

	/**
	 * Stores itself as a tag of the view and registers the attach listener.
	 */
	private ItemClickSupport(RecyclerView recyclerView)
	{
		this.recyclerView = recyclerView;
		// The tag makes get return this same instance, so the attach listener is registered once
		// per RecyclerView.
		recyclerView.setTag(-999, this);
		recyclerView.addOnChildAttachStateChangeListener(attachStateListener);
	}

	/**
	 * Returns the instance attached to the view, creating one if there is none.
	 */
	public static ItemClickSupport get(RecyclerView recyclerView)
	{
		ItemClickSupport support = (ItemClickSupport)recyclerView.getTag(-999);
		if (support == null) {
			support = new ItemClickSupport(recyclerView);
		}
		return support;
	}

	/**
	 * Set on item click listener.
	 */
	public ItemClickSupport setOnItemClickListener(OnItemClickListener listener)
	{
		itemClickListener = listener;
		return this;
	}

	/**
	 * Set on item long click listener.
	 */
	public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener)
	{
		itemLongClickListener = listener;
		return this;
	}

	/**
	 * Item click listener.
	 */
	public interface OnItemClickListener
	{
		/**
		 * On item click.
		 */
		void onItemClick(RecyclerView recyclerView, int position, View view);
	}

	/**
	 * Item long click listener.
	 */
	public interface OnItemLongClickListener
	{
		/**
		 * On item long click.
		 */
		boolean onItemLongClick(RecyclerView recyclerView, int position, View view);
	}

}
