/*
 * Lists saved search keywords, read from DatabaseService through getChatRooms, in a ListAdapter,
 * with an optional footer row appended after them. Rows whose enabled flag is false are keywords.
 * The one footerItem instance has enabled set to true and is drawn as the footer layout.
 * addKeyword, a keyword's delete button and a footer tap write to the database or change footer
 * state, then call updateItems. updateItems re-reads the list, appends the footer when showFooter
 * is set and the list is non-empty, and resubmits. getFilter narrows the rows by a
 * case-insensitive substring match, and SearchListener is told about keyword taps and data
 * changes.
 */
package norraren.app.futurepia.messenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.database.Converters;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.model2.TimedValue;

public class SearchKeywordAdapter extends ListAdapter<TimedValue, SearchKeywordAdapter.KeywordBaseViewHolder> implements Filterable {

    /**
     * Two items count as the same row when getCount matches. For keyword rows, contents match on
     * label and timestamp. An enabled (footer) old item matches any enabled new item.
     */
    public static final DiffUtil.ItemCallback<TimedValue> DIFF_CALLBACK = new DiffUtil.ItemCallback<TimedValue>() {

        @Override
        public boolean areItemsTheSame(TimedValue oldItem, TimedValue newItem) {
            return oldItem.getCount() == newItem.getCount();
        }

        @Override
        public boolean areContentsTheSame(@NonNull TimedValue oldItem, @NonNull TimedValue newItem) {
            if (!oldItem.isEnabled()) {
                return (oldItem.getLabel().equals(newItem.getLabel()) && oldItem.getTimestamp().equals(newItem.getTimestamp()));
            }

            if(newItem.isEnabled())
                return true;
            else
                return false;
        }
    };

    public class KeywordBaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public KeywordBaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(TimedValue keyword) {}

        @Override
        public void onClick(View view) { }
    }

    /**
     * The whole footer row is clickable. Clearing showFooter before reloading keeps updateItems
     * from appending the footer again, and it stays hidden until an empty filter query sets the
     * flag back to true.
     */
    public class FooterViewHolder extends KeywordBaseViewHolder {

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);

            //remove Footer
            showFooter = false;

            DatabaseService.getInstance(context).getChatRoomCount();

            updateItems(database.getChatRooms());

            if(listener != null )
                listener.onDataChanged();
        }

        @Override
        public void bind(TimedValue keyword) {
            super.bind(keyword);
        }
    }

    public interface SearchListener {
        public void onKeywordSelected(String keyword);
        public void onDataChanged();
    }

    /**
     * A tap on keyword_layout reports the label currently shown. A tap on delete removes the bound
     * item from the database and reloads the list.
     */
    public class KeywordViewHolder extends KeywordBaseViewHolder {

        private TextView keywordView;
        private TextView dateView;
        private View deleteView;

        public KeywordViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.findViewById(R.id.keyword_layout).setOnClickListener(this);

            keywordView = itemView.findViewById(R.id.keyword);
            dateView = itemView.findViewById(R.id.date);
            deleteView = itemView.findViewById(R.id.delete);
            deleteView.setOnClickListener(this);
        }

        @Override
        public void bind(TimedValue keyword) {
            keywordView.setText(keyword.getLabel());

            // The stored timestamp is turned into a Date by Converters and shown with the
            // two-digit month-day pattern set in the constructor.
            String dateString = dateFormat.format(Converters.toDate(keyword.getTimestamp()));
            dateView.setText(dateString);
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);

            if(view.getId() == R.id.keyword_layout) {
                if(listener != null)
                    listener.onKeywordSelected(keywordView.getText().toString());
            } else if(view.getId() == R.id.delete) {
                // NO_POSITION means the holder is no longer tied to an adapter row, for example
                // while it is being removed. Returning here avoids reading getItem with -1.
                if(getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                DatabaseService.getInstance(context).deleteChat(getItem(getAdapterPosition()));
                updateItems(database.getChatRooms());

                if(listener != null )
                    listener.onDataChanged();
            }
        }
    }

    private Context context = null;
    /**
     * The adapter's own list. The same instance is cleared, refilled and passed to submitList on
     * every update.
     */
    private List<TimedValue> items = null;
    private SearchListener listener = null;
    private TimedValue footerItem;
    private DatabaseService database;
    private SimpleDateFormat dateFormat;
    /**
     * Controls whether updateItems appends footerItem. The constructor sets it to true, and it is
     * changed by a footer tap and by filtering.
     */
    private boolean showFooter = false;

    /**
     * footerItem is marked enabled so getItemViewType gives it the footer type. Keywords are
     * loaded at once, so the list is filled as soon as the adapter is built.
     */
    public SearchKeywordAdapter(Context context) {
        super(DIFF_CALLBACK);

        this.database = DatabaseService.getInstance(context);
        this.dateFormat = new SimpleDateFormat("MM-dd");
        this.footerItem = new TimedValue();
        this.footerItem.setEnabled(true);
        this.showFooter = true;

        loadKeywords();
    }

    /**
     * Inserting at index size is an append, so the footer is always the last row.
     */
    private void addFooter(@NonNull List<TimedValue> items) {
        items.add(items.size(), this.footerItem);
    }

    /**
     * An exact, case-sensitive match against keyword rows only, skipping the footer. Returns -1
     * for a null or empty keyword or when nothing matches.
     */
    private int findKeywordIndex(String keyword) {
        if(keyword != null && !keyword.isEmpty()) {
            for (int index = 0; index < items.size(); index++) {
                final TimedValue item = items.get(index);
                if (!item.isEnabled()) {
                    if (item.getLabel().equals(keyword))
                        return index;
                }
            }
        }
        return -1;
    }

    /**
     * The footer is added only when at least one keyword exists, so an empty history shows no rows
     * at all.
     */
    private void loadKeywords() {
        this.items = this.database.getChatRooms();

        if(this.items.size() > 0)
            addFooter(this.items);

        submitList(this.items);

        // ListAdapter ignores a submitList call with the list instance it already holds, so this
        // call forces the redraw after the list is changed in place.
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs on a worker thread per the Filter contract, so the database is
        // read there. publishResults runs on the UI thread and hands the result to updateItems,
        // which appends the footer when showFooter was set to true here. The keyword "ab" matches
        // the label "Cable" because both sides are lowercased.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String keyword = charSequence.toString();
                List<TimedValue> filteredItems = new ArrayList<>();
                List<TimedValue> dbItems = SearchKeywordAdapter.this.database.getChatRooms();


                if(keyword.isEmpty()) {
                    filteredItems = dbItems;
                    SearchKeywordAdapter.this.showFooter = true;
                } else {
                    SearchKeywordAdapter.this.showFooter = false;
                    for (TimedValue item: dbItems) {
                        if(item.getLabel().toLowerCase().contains(keyword.toLowerCase()))
                            filteredItems.add(item);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredItems;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                updateItems((ArrayList<TimedValue>)filterResults.values);
                // setListener must have been called before filtering, since listener is used here
                // without a null check.
                listener.onDataChanged();
            }
        };
    }

    /**
     * The enabled flag selects the row type: footerItem gives 3, keyword rows give 2.
     */
    @Override
    public int getItemViewType(int position) {
        final TimedValue item = getItem(position);

        // 3: footer row, 2: keyword row
        if(item.isEnabled())
            return 3;
        else
            return 2;

    }

    /**
     * An existing keyword only gets a fresh timestamp through updateChat. A new one is inserted
     * with the current time, and both paths then reload the list from the database.
     */
    public void addKeyword(String keyword) {
        if(keyword != null && !keyword.isEmpty()) {
            final int index = findKeywordIndex(keyword);

            if(index >= 0) {

                TimedValue item = getItem(index);
                item.setTimestamp(new Date().getTime());
                database.updateChat(item);
            } else {
                TimedValue item = new TimedValue();
                item.setLabel(keyword);
                item.setTimestamp(new Date().getTime());
                database.insertChat(item);
            }

            updateItems(this.database.getChatRooms());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull KeywordBaseViewHolder holder, int position) {
        final TimedValue item = getItem(position);
        holder.bind(item);
    }

    @NonNull
    @Override
    public KeywordBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        KeywordBaseViewHolder baseViewHolder;

        // Any unknown view type falls back to a keyword row.
        switch (viewType) {
            case 2:
                View view2 = inflater.inflate(R.layout.row_searchitem, parent, false);
                baseViewHolder = new KeywordViewHolder(view2);
                break;
            case 3:
                View view3 = inflater.inflate(R.layout.row_searchitem_footer, parent, false);
                baseViewHolder = new FooterViewHolder(view3);
                break;
            default:
                View view1 = inflater.inflate(R.layout.row_searchitem, parent, false);
                baseViewHolder = new KeywordViewHolder(view1);
                break;
        }
        return baseViewHolder;
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * A footer is appended to the caller's list itself before its elements are copied into
     * this.items.
     */
    public void updateItems(List<TimedValue> items) {

        if (this.showFooter && items.size() > 0)
            items.add(this.footerItem);

        this.items.clear();
        this.items.addAll(items);

        submitList(this.items);

        // Needed because the same list instance is resubmitted, which ListAdapter would otherwise
        // ignore.
        notifyDataSetChanged();
    }
}
