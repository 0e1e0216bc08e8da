/*
 * Shows TokenInfo entries as category rows, with an icon resolved from the symbol and the entry's
 * name as title. Selection is tracked both by each item's selected flag and by selectedPosition. A
 * tap moves the selection from the tracked entry to the tapped one, or clears it, and redraws
 * every row. The public select and getSelectedIndex use 1-based numbers, and getSelectedIndex
 * returns 0 when nothing is tracked.
 */
package norraren.app.futurepia.messenger.feed;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model2.TokenInfo;
import norraren.app.futurepia.messenger.util.AppUtils;

public class SingleSelectCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TokenInfo> items = new ArrayList<>();
    /**
     * 0-based index of the tracked selection, or -1 for none. setItems resets it to -1 without
     * changing the items' flags.
     */
    private int selectedPosition = -1;

    public SingleSelectCategoryAdapter() {
    }

    private TokenInfo getItemAt(int index) {
        if (items != null && index >= 0 && items.size() > index) {
            return items.get(index);
        }

        return null;
    }

    /**
     * Empties and drops the list. getItemCount then reports 0, and setItems can install a new list
     * afterwards.
     */
    public void clear() {
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    /**
     * Converts to 1-based: selectedPosition 2 returns 3, and -1 (nothing selected) returns 0.
     */
    public int getSelectedIndex() {
        return selectedPosition + 1;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Null is ignored. Passing the list already held skips the clear, so its contents survive.
     * selectedPosition is reset to -1 in both cases.
     */
    public void setItems(List<TokenInfo> newItems) {
        if (newItems == null) {
            return;
        }

        if (items != null && items != newItems) {
            items.clear();
        }

        items = newItems;
        selectedPosition = -1;

        notifyDataSetChanged();
    }

    /**
     * Takes a 1-based index, so select(3) marks items[2]. A value of 0 or less, or one past the
     * end, changes nothing. Only the target's flag is set here.
     */
    public void select(int index) {
        index -= 1;
        if (index < 0) {
            return;
        }

        if (items != null && items.size() > index) {
            items.get(index).setSelected(true);
            selectedPosition = index;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items != null && items.size() > position) {
            TokenInfo item = items.get(position);
            ((CategoryImageViewHolder) holder).bind(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View view = LayoutInflater.from(context).inflate(R.layout.row_feed_category, parent, false);

        return new CategoryImageViewHolder(view);
    }

    public class CategoryImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView categoryImage;
        private TextView titleText;

        CategoryImageViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_category);
            categoryImage = itemView.findViewById(R.id.iv_category);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition may be NO_POSITION (-1). getItemAt returns null for it,
                    // so the tap is ignored.
                    onItemClicked(getAdapterPosition());
                }
            });
        }

        /**
         * The icon is looked up from the symbol through AppUtils and set only when a URI is found.
         * The item's flag drives categoryImage's selected state on every bind, so a recycled
         * holder shows the right state.
         */
        private void bind(TokenInfo item) {
            Uri drawableUri = AppUtils.getDrawableUri(item.getSymbol());
            if (drawableUri != null) {
                categoryImage.setImageURI(drawableUri);
            }
            getAdapterPosition();
            titleText.setText(item.getName());
            if (item.isSelected()) {
                categoryImage.setSelected(true);
            }
            else {
                categoryImage.setSelected(false);
            }
        }

        /**
         * Flips the tapped item's flag. Turning it on clears any other selected item and makes the
         * tapped item selectedPosition; turning the selected item off resets selectedPosition to
         * -1. The list is redrawn after every tap.
         */
        private void onItemClicked(int index) {
            TokenInfo item = getItemAt(index);
            if (item == null) {
                return;
            }

            boolean selected = !item.isSelected();
            item.setSelected(selected);

            if (selected) {
                // Worked example: with entry 1 tracked, tapping entry 3 turns 3 on, clears 1 and
                // tracks 3. Tapping 3 again turns it off and resets tracking to -1.
                if (selectedPosition != index && selectedPosition >= 0
                        && items != null && items.size() > selectedPosition) {
                    items.get(selectedPosition).setSelected(false);
                }
                selectedPosition = index;
            } else if (selectedPosition == index) {
                selectedPosition = -1;
            }
            notifyDataSetChanged();
        }
    }
}
