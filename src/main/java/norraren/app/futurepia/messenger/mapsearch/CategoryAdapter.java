/*
 * Supplies a grid or list of category buttons, building one SubCategory for each name in the
 * big_category_type array and storing the drawable id found at the same index of btn_category
 * through setIndex. Entry 0 starts selected and is mutually exclusive with all other entries.
 * toggleCategory updates the selection flags and refreshes the view, and getView draws each entry
 * as a label with its icon above it and its selected state applied.
 */
package norraren.app.futurepia.messenger.mapsearch;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model.media.SubCategory;

public class CategoryAdapter extends BaseAdapter {

    /**
     * With a null context the list stays empty and getView returns null.
     */
    Context context = null;
    ArrayList<SubCategory> categories = null;

    public CategoryAdapter(Context context) {
        this.categories = new ArrayList<>();

        if (context != null) {
            this.context = context;

            String[] categoryNames = this.context.getResources().getStringArray(R.array.big_category_type);
            if (categoryNames.length > 0) {
                for (int i = 0; i < categoryNames.length; i++) {
                    // If btn_category has fewer entries than the name array, getResourceId returns
                    // the default 0 for the missing indexes.
                    TypedArray icons = this.context.getResources().obtainTypedArray(R.array.btn_category);
                    int typeDrawable = icons.getResourceId(i, 0);
                    SubCategory category = new SubCategory();
                    category.setIndex(typeDrawable);
                    category.setName(categoryNames[i]);
                    // Only entry 0 starts selected.
                    if (i == 0) {
                        category.setSelected(true);
                    }
                    else
                        category.setSelected(false);
                    categories.add(category);
                }
            }
        }
    }

    @Override
    public SubCategory getItem(int position) {
        // This guards only against an empty list; a position outside the range still throws from
        // ArrayList.get.
        if (this.categories != null && this.categories.size() > 0)
            return this.categories.get(position);
        return null;
    }

    // Position 0 selects all and clears the rest; other positions toggle, keeping at least one selected
    public void toggleCategory(int position) {
        if (this.categories != null && this.categories.size() > 0) {
            if (position != 0) {
                // Example with entries [0, A, B] and only A selected: toggling A clears it, the
                // count over positions 1 and up comes out 0, so A is set again. The last selected
                // non-zero entry cannot be turned off this way.
                if (this.categories.get(position).isSelected())
                    this.categories.get(position).setSelected(false);
                else
                    this.categories.get(position).setSelected(true);
                int count = 0;
                for (int i = 1; i < this.categories.size(); i ++) {
                    if (this.categories.get(i).isSelected())
                        count += 1;
                }
                if (count < 1) {
                    this.categories.get(position).setSelected(true);
                }

                // Any toggle on a non-zero position clears entry 0, so entry 0 and the others are
                // never selected together.
                this.categories.get(0).setSelected(false);
            }
            else {
                this.categories.get(0).setSelected(true);
                for (int i = 1; i < this.categories.size(); i ++)
                    this.categories.get(i).setSelected(false);
            }
        }

        // The notification is sent even when the list is empty.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (this.categories != null && this.categories.size() > 0)
            return this.categories.size();
        else
            return 0;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (context == null)
            return null;

        // A recycled row is reused when one is given; otherwise the layout is inflated without a
        // parent.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.view_mining_category, null);
        }

        if (this.categories != null && this.categories.size() > 0) {
            TextView category = v.findViewById(R.id.tv_mining_category);
            category.setText(this.categories.get(position).getName());
            // getIndex holds the drawable resource id set in the constructor, and it is drawn
            // above the label.
            category.setCompoundDrawablesWithIntrinsicBounds(
                    null, context.getResources().getDrawable(this.categories.get(position).getIndex()), null, null);
            // Puts the view in the selected state, which state-list resources on the view respond
            // to.
            category.setSelected(this.categories.get(position).isSelected());
        }
        return v;
    }
}
