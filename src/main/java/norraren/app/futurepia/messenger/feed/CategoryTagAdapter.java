/*
 * Shows a list of TokenInfo entries as tags, each row displaying the item's symbol and copying its
 * selected flag onto both the row layout and the text. Taps are not handled here: each holder only
 * passes its adapter position to the OnCategoryClickListener, and flags change only when
 * toggleSelection runs, which rewrites them and redraws every row. The entry at index 0 excludes
 * all others, and after toggling any later entry at least one entry from index 1 onward stays
 * selected.
 */
package norraren.app.futurepia.messenger.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model2.TokenInfo;

public class CategoryTagAdapter extends RecyclerView.Adapter<CategoryTagAdapter.CategoryTagViewHolder> {
    /**
     * Holds the very list passed to setItems rather than a copy, so changes made through that list
     * or through getItems show up on the next redraw.
     */
    private ArrayList<TokenInfo> items = null;
    private OnCategoryClickListener listener = null;

    public interface OnCategoryClickListener {
        void onCategoryClick(int index);
    }

    public CategoryTagAdapter(OnCategoryClickListener listener) {
        items = new ArrayList<>();
        this.listener = listener;
    }

    public ArrayList<TokenInfo> getItems() {
        return items;
    }

    /**
     * Returns null for an index at or past the end, and bind skips a null item.
     */
    public TokenInfo getItem(int index) {
        if (items == null || items.size() <= index) {
            return null;
        }
        return items.get(index);
    }
    @Override
    public void onBindViewHolder(CategoryTagViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public CategoryTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View view = LayoutInflater.from(context).inflate(R.layout.row_feed_category_tag, parent, false);

        return new CategoryTagViewHolder(view);
    }

    /**
     * Null is ignored and the current items stay. Otherwise the given list becomes the backing
     * list and every row is rebound.
     */
    public void setItems(ArrayList<TokenInfo> newItems) {
        if (newItems == null) {
            return;
        }

        if (items != null) {
            items.clear();
        }

        items = newItems;

        notifyDataSetChanged();
    }

    /**
     * Worked example with [0, A, B] and only 0 selected: toggling 1 turns A on and 0 off. Toggling
     * 1 again turns A off, finds nothing selected from index 1 on, and turns A back on, so the
     * last chosen tag cannot be cleared this way. Toggling 0 selects it and clears every other
     * entry.
     */
    public void toggleSelection(int index) {
        if (items != null && items.size() > 0) {
            if (index == 0) { // allIndex
                items.get(0).setSelected(true);
                for( int i = 1; i < items.size(); ++i) {
                    items.get(i).setSelected(false);
                }
            }
            else {

                if (items.get(index).isSelected()) {
                    items.get(index).setSelected(false);
                }
                else {
                    items.get(index).setSelected(true);
                }

                // Counting starts at 1, so the entry at 0 never counts toward keeping one
                // selection.
                int selectedCount = 0;
                for( int i = 1; i < items.size(); ++i) {
                    if (items.get(i).isSelected()) {
                        selectedCount++;
                    }
                }
                if (selectedCount < 1) {
                    items.get(index).setSelected(true);
                }

                items.get(0).setSelected(false);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CategoryTagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout categoryLayout;
        private TextView categoryText;

        CategoryTagViewHolder(View itemView) {
            super(itemView);

            categoryLayout = itemView.findViewById(R.id.linear_category);
            categoryText = itemView.findViewById(R.id.tv_category);

            itemView.setOnClickListener(this);
        }

        private void bind(TokenInfo item) {
            if (item == null) {
                return;
            }

            boolean isSelected = item.isSelected();

            categoryLayout.setSelected(isSelected);
            categoryText.setSelected(isSelected);

            categoryText.setText(item.getSymbol());
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            // This can be RecyclerView.NO_POSITION (-1) while the holder is detached or awaiting
            // layout, and that value is passed on unchanged.
            int index = getAdapterPosition();

            if (listener != null) {
                listener.onCategoryClick(index);
            }
        }
    }
}
