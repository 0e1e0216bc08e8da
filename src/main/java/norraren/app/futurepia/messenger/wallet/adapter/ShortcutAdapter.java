/*
 * Shows shortcut items in a RecyclerView list whose icon set and click behaviour depend on one
 * adapter-wide mode. Items arrive through submitItems. The first call hands the list to
 * ListAdapter, and later calls either replace the held list's contents or append to it, each
 * followed by an explicit notify. Row clicks are routed by mode to the registered
 * ShortcutListener, either as a plain click or as a selection action carrying SELECTED or
 * UNSELECTED. clearItems drops the held list so the next submitItems starts over.
 */
package norraren.app.futurepia.messenger.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.shortcut.ShortcutItem;
import norraren.app.futurepia.messenger.shortcut.ShortcutManager;

public class ShortcutAdapter extends ListAdapter<ShortcutItem, RecyclerView.ViewHolder> {
    private ShortcutListener listener;
    /**
     * Read again on every bind and every click. A change affects taps at once, but rows keep the
     * icons drawn under the old mode until they are rebound.
     */
    public ShortcutMode mode;

    /**
     * The list most recently handed to submitList. Later appends and replacements change this same
     * instance, and null means nothing has been submitted yet.
     */
    private List<ShortcutItem> items;

    public enum ShortcutMode {
        NORMAL,
        EDIT_SELECTED,
        EDIT_UNSELECTED
    }

    public interface ShortcutListener {
        public void onShortcutAction(ShortcutManager.SelectionState state, ShortcutItem item);
        public void onShortcutClick(ShortcutItem item);
    }

    public class ShortcutViewHolder extends RecyclerView.ViewHolder
    {
        private View rootView;
        private ImageView iconView;
        private TextView titleView;

        public ShortcutViewHolder(View view)
        {
            super(view);

            rootView = view.findViewById(R.id.row);
            iconView = view.findViewById(R.id.icon);
            titleView = view.findViewById(R.id.title);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener registered, taps are ignored.
                    if (listener == null)
                    {
                        return;
                    }

                    // getAdapterPosition returns NO_POSITION while the holder is being removed or
                    // is not yet laid out, so each branch checks it before getItem to avoid an
                    // out-of-range lookup.
                    int adapterPosition = getAdapterPosition();
                    // NORMAL reports a plain click, while the two edit modes report a selection
                    // action whose state matches the mode. For example, EDIT_UNSELECTED sends
                    // UNSELECTED with the tapped item.
                    switch (mode)
                    {
                        case NORMAL:
                            if (adapterPosition != RecyclerView.NO_POSITION)
                            {
                                listener.onShortcutClick(getItem(adapterPosition));
                            }
                            break;
                        case EDIT_SELECTED:
                            if (adapterPosition != RecyclerView.NO_POSITION)
                            {
                                listener.onShortcutAction(ShortcutManager.SelectionState.SELECTED, getItem(adapterPosition));
                            }
                            break;
                        case EDIT_UNSELECTED:
                            if (adapterPosition != RecyclerView.NO_POSITION)
                            {
                                listener.onShortcutAction(ShortcutManager.SelectionState.UNSELECTED, getItem(adapterPosition));
                            }
                            break;
                    }
                }
            });
        }

        public void bindShortcut(ShortcutItem item)
        {
            Context context = itemView.getContext();
            String packageName = context.getPackageName();

            // Icons are looked up by resource name, so each ShortcutItem carries drawable names
            // rather than ids. The mode picks the normal, selected or dim variant.
            switch (mode)
            {
                case NORMAL:
                    iconView.setImageResource(context.getResources().getIdentifier(item.getNormalIcon(), "drawable", packageName));
                    break;
                case EDIT_SELECTED:
                    iconView.setImageResource(context.getResources().getIdentifier(item.getSelectedIcon(), "drawable", packageName));
                    break;
                case EDIT_UNSELECTED:
                    iconView.setImageResource(context.getResources().getIdentifier(item.getDimIcon(), "drawable", packageName));
                    break;
            }

            // The shortcut id also serves as the name of the string resource that supplies the row
            // title.
            titleView.setText(context.getResources().getIdentifier(item.getShortcutId(), "string", packageName));
        }
    }

    /**
     * Two items count as the same entry when their order values match, and their contents count as
     * unchanged when their normal icon names match. No other field of an item is compared.
     */
    public static final DiffUtil.ItemCallback<ShortcutItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<ShortcutItem>() {
        @Override
        public boolean areItemsTheSame(ShortcutItem oldItem, ShortcutItem newItem) {
            if (oldItem.getOrder() != newItem.getOrder())
            {
                return false;
            }

            return true;
        }

        @Override
        public boolean areContentsTheSame(ShortcutItem oldItem, ShortcutItem newItem) {
            if(!oldItem.getNormalIcon().equals(newItem.getNormalIcon()))
            {
                return false;
            }

            return true;
        }
    };

    /**
     * Private, so every instance is built with a mode through the public constructor.
     */
    private ShortcutAdapter()
    {
        super(DIFF_CALLBACK);
    }

    public ShortcutAdapter(ShortcutMode mode)
    {
        this();
        this.mode = mode;
    }

    public void setShortcutListener(ShortcutListener listener)
    {
        this.listener = listener;
    }

    public enum ChangeType
    {
        UPDATE, ADD
    }

    /**
     * On the first call, or after clearItems, the list is taken as is, whatever changeType says.
     * After that, UPDATE replaces the contents and ADD appends.
     */
    public void submitItems(List<ShortcutItem> items, ChangeType changeType)
    {
        if (this.items == null)
        {
            this.items = items;
            submitList(items);
            notifyDataSetChanged();
        }
        else if (changeType == ChangeType.UPDATE)
        {
            replaceItems(items);
        }
        else if (changeType == ChangeType.ADD)
        {
            appendItems(items);
        }
    }

    private void appendItems(List<ShortcutItem> items)
    {
        // Appends to the held list and reports the new range from the old size. For example, 4
        // held and 3 added gives notifyItemRangeInserted(4, 3). A null list adds nothing and
        // reports a range of 0.
        int old = this.items.size();
        int add = 0;

        if (items != null)
        {
            add = items.size();

            this.items.addAll(items);
        }

        notifyItemRangeInserted(old, add);
    }

    private void replaceItems(List<ShortcutItem> items)
    {
        // When the caller passes the held list itself, clearing it would wipe the incoming data,
        // so the clear and the copy are both skipped.
        if (items != this.items) this.items.clear();

        if (items != null && items != this.items)
        {
            this.items.addAll(items);
        }

        // The same list instance is resubmitted, and ListAdapter does not diff a list it already
        // holds, so the full notifyDataSetChanged is what redraws the rows.
        submitList(this.items);

        notifyDataSetChanged();
    }

    /**
     * Dropping the reference makes the next submitItems take the first-call path. A full notify is
     * sent after the held list is emptied.
     */
    public void clearItems()
    {
        if (this.items != null)
        {
            this.items.clear();
            notifyDataSetChanged();
            this.items = null;
        }
    }

    @Override
    protected ShortcutItem getItem(int position)
    {
        return super.getItem(position);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder cardItem, int position)
    {
        ShortcutItem item = getItem(position);
        // A null entry leaves the holder showing whatever it was last bound to.
        if (item == null)
        {
            return;
        }

        // onCreateViewHolder only creates ShortcutViewHolder, so this check guards a cast that
        // holds for every holder this adapter makes.
        if (cardItem instanceof ShortcutViewHolder)
        {
            ((ShortcutViewHolder)cardItem).bindShortcut(item);
        }
    }

    @Override
    public ShortcutViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated against the parent without attaching, so the row gets RecyclerView layout
        // params; RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_shortcut, parent, false);

        return new ShortcutViewHolder(view);
    }
}
