/*
 * Shows a selectable list of contacts in a RecyclerView, one row per ContactForm with its phone,
 * name and a radio-style check image. The first updateItems call hands the caller's list to
 * ListAdapter and keeps the same list object in items. Later calls replace or append its contents
 * in place and notify directly, without running DIFF_CALLBACK. Tapping a row flips that item's
 * flag, tells the selection listener whether every item is now active, and redraws the row.
 * countSelected, areAllSelected, removeSelected and selectAll check for a null list, returning 0
 * or false or doing nothing before the first updateItems.
 */
package norraren.app.futurepia.messenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model2.ContactForm;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.view.RadioButtonImageView;

public class BlockedUsersAdapter extends ListAdapter<ContactForm, RecyclerView.ViewHolder> {
    /**
     * Null until the first updateItems. After that it is the same list object that was passed to
     * submitList, so edits made here change the data the ListAdapter reads.
     */
    private List<ContactForm> items = null;
    private OnSelectionChangedListener listener = null;

    /**
     * Items are matched by address. A matched pair counts as unchanged when the cities are equal,
     * so a change to any other field gives no row update when ListAdapter diffs.
     */
    public static final DiffUtil.ItemCallback<ContactForm> DIFF_CALLBACK = new DiffUtil.ItemCallback<ContactForm>() {
        @Override
        public boolean areItemsTheSame(ContactForm oldUser, ContactForm newUser) {
            return oldUser.getAddress().equals(newUser.getAddress());
        }

        @Override
        public boolean areContentsTheSame(ContactForm oldUser, ContactForm newUser) {
            // NOTE: if you use equals, your object must properly override Object#equals()
            // Incorrectly returning false here will result in too many animations.
            if ( !oldUser.getCity().equals(newUser.getCity()) ) return false;
            return true;
        }
    };


    /**
     * Adds to the end and announces only the new range: with 5 existing and 3 new items, positions
     * 5..7 are notified as inserted. Does nothing before the first updateItems.
     */
    private void appendItems(List<ContactForm> newItems) {
        if (this.items != null) {
            int startPos = this.items.size();
            int sign = newItems.size();
            this.items.addAll(newItems);
            notifyItemRangeInserted(startPos, sign);
        }
    }

    /**
     * Swaps the contents of the shared list in place rather than taking the new list, then redraws
     * every row.
     */
    private void replaceItems(List<ContactForm> newItems) {
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    public BlockedUsersAdapter() {
        super(DIFF_CALLBACK);
    }

    @Override
    protected ContactForm getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Counts the items whose isActive() is true. Returns 0 when no list has been set.
     */
    public int countSelected() {
        int count = 0;
        if (items != null) {
            for (ContactForm item : items) {
                if (item.isActive()) {
                    count++;
                }
            }
        }
        return count;
    }
    /**
     * Builds a bracketed, comma-terminated list of addresses from the items whose isEnabled() is
     * true. Addresses a and b give "[a,b,]" and no matches give "[]". Needs updateItems to have
     * run first.
     */
    public String getSelectedIds(){
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for(int i=0;i<items.size();i++){
            if( items.get(i).isEnabled() ){
                sb.append(items.get(i).getAddress());
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }
    /**
     * True only if every item is active. An empty list gives true, and no list at all gives false.
     */
    public boolean areAllSelected(){
        if(items != null) {
            for(ContactForm item : items) {
                if(!item.isActive())    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Removing through the iterator allows deletion during the loop. A full refresh follows
     * because the removed positions are not recorded.
     */
    public void removeSelected() {
        if (items != null) {
            Iterator<ContactForm> it = items.iterator();
            while (it.hasNext()) {
                if (it.next().isActive()) {
                    LogUtils.logInfo("BlockedUsersAdapter", "## removed ");
                    it.remove();
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Sets the enabled flag of every item to the given value, then redraws positions 0 through
     * size-1.
     */
    public void selectAll(boolean active) {
        if (items != null) {
            for (ContactForm item : items) {
                item.setEnabled(active);
            }
            notifyItemRangeChanged(0, items.size());
        }
    }



    /**
     * The first call ignores updateType and adopts the given list. Later calls replace the
     * contents on UPDATE or append on ADD, always changing that first list rather than taking a
     * new one.
     */
    public void updateItems(List<ContactForm> items, UpdateType updateType) {
        if (this.items == null) {
            this.items = items;
            submitList(this.items);
            notifyDataSetChanged();
        }
        else if (updateType == UpdateType.UPDATE) {
            replaceItems(items);
        }
        else if (updateType == UpdateType.ADD) {
            appendItems(items);
        }
    }

    public void setSelectionListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContactForm item = getItem(position);
        if (holder instanceof BlockedUserViewHolder) {
            ((BlockedUserViewHolder) holder).bind(item);
        }
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.blocked_users_row, parent, false);
        return new BlockedUserViewHolder(view);
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(boolean allSelected);
    }

    public enum UpdateType {
        UPDATE, ADD
    }

    /**
     * Row holder whose whole frame is the tap target. bind draws the check image from isActive().
     */
    public class BlockedUserViewHolder extends RecyclerView.ViewHolder {
        View frame = null;
        RadioButtonImageView checkBox = null;
        TextView userName = null;
        TextView processingDate = null;
        public BlockedUserViewHolder(View itemView) {
            super(itemView);
            frame = itemView.findViewById(R.id.frame_blocked_users_row);
            userName = itemView.findViewById(R.id.tv_blocked_users_row_user_name);
            processingDate = itemView.findViewById(R.id.tv_blocked_users_row_processing_date);
            checkBox = itemView.findViewById(R.id.radioBtn_blocked_users_selected);
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped before areAllSelected is queried, so the listener
                    // reports the state after this tap.
                    ContactForm item = adapter().getItem(getAdapterPosition());
                    item.setEnabled(!item.isActive());

                    if (listener != null) {
                        if (adapter().areAllSelected()) {
                            listener.onSelectionChanged(true);
                        }
                        else {
                            listener.onSelectionChanged(false);
                        }
                    }
                    // Rebinds only this row so that its check image shows the new state.
                    adapter().notifyItemChanged(getAdapterPosition());
                }
            });
        }
        /**
         * userName shows the phone and processingDate shows the name. The check image is
         * ico_list_radio_s when the item is active and ico_list_radio_d otherwise.
         */
        public void bind(ContactForm item) {
            userName.setText(item.getPhone());
            processingDate.setText(item.getName());
            checkBox.setImageDrawable(item.isActive() ?
                    ContextCompat.getDrawable(itemView.getContext(), R.drawable.ico_list_radio_s) : ContextCompat.getDrawable(itemView.getContext(), R.drawable.ico_list_radio_d));
        }

        /**
         * Gives the anonymous click listener a handle on the outer adapter.
         */
        final BlockedUsersAdapter adapter() {
            return BlockedUsersAdapter.this;
        }
    }
}
