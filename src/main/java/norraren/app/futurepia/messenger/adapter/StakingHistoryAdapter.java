/*
 * Shows staking history records in a ListAdapter, one row per TaskRecord, with either a month
 * count or an expired label, a date range and the principal, interest and total amounts. The first
 * submitItems call adopts the caller's list and submits it. Later calls change that same list in
 * place, replacing its contents for UPDATE or appending for ADD, and report the change with
 * explicit notify calls. clear empties and drops the list, so the next submitItems starts over as
 * a first call.
 */
package norraren.app.futurepia.messenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.dto.TaskRecord;
import norraren.app.futurepia.messenger.util.AppUtils;

public class StakingHistoryAdapter extends ListAdapter<TaskRecord, RecyclerView.ViewHolder> {
    /**
     * Rows are identified by expiresAt, and their contents compare equal when both updatedAt and
     * createdAt match.
     */
    public static final DiffUtil.ItemCallback<TaskRecord> DIFF_CALLBACK = new DiffUtil.ItemCallback<TaskRecord>() {
        @Override
        public boolean areItemsTheSame(@NonNull TaskRecord oldItem, @NonNull TaskRecord newItem) {
            return oldItem.getExpiresAt() == newItem.getExpiresAt();
        }

        @Override
        public boolean areContentsTheSame(@NonNull TaskRecord oldItem, @NonNull TaskRecord newItem) {
            return oldItem.getUpdatedAt() == newItem.getUpdatedAt() && oldItem.getCreatedAt() == newItem.getCreatedAt();
        }
    };

    private List<TaskRecord> items;

    public enum UpdateType {
        UPDATE,
        ADD
    }

    public StakingHistoryAdapter() {
        super(DIFF_CALLBACK);
    }

    /**
     * The inserted range starts at the old size. With 20 rows present and 10 new ones, rows 20 to
     * 29 are reported inserted.
     */
    private void appendItems(List<TaskRecord> items) {
        final int start = this.items.size();
        final int size = items.size();

        this.items.addAll(items);

        notifyItemRangeInserted(start, size);
    }

    private void replaceItems(List<TaskRecord> items) {
        this.items.clear();
        this.items.addAll(items);

        // The row count may change with the replace, so the whole data set is reported changed.
        notifyDataSetChanged();
    }

    /**
     * Setting items to null sends the next submitItems into its first branch, which submits a
     * fresh list.
     */
    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
            items = null;
        }
    }

    public void submitItems(List<TaskRecord> items, UpdateType type) {
        if (this.items == null) {
            // The caller's list instance is kept, so the later replace and append calls change the
            // list the caller passed in.
            this.items = items;

            submitList(this.items);
            notifyDataSetChanged();
        } else if (type == UpdateType.UPDATE) {
            replaceItems(items);
        } else if (type == UpdateType.ADD) {
            appendItems(items);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final TaskRecord item = getItem(position);
        // Rows without a record are left unbound.
        if (item == null) return;

        if (viewHolder instanceof StakingViewHolder) {
            StakingViewHolder holder = (StakingViewHolder)viewHolder;
            holder.bind(item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_staking, parent, false);
        return new StakingViewHolder(view);
    }

    public class StakingViewHolder extends RecyclerView.ViewHolder {
        private TextView monthView;
        private TextView dateView;
        private TextView interestAmountView;
        private TextView piaAmountView;
        private TextView expiredAmountView;

        public StakingViewHolder(@NonNull View itemView) {
            super(itemView);

            monthView = itemView.findViewById(R.id.month);
            dateView = itemView.findViewById(R.id.date);
            piaAmountView = itemView.findViewById(R.id.pia_amount);
            interestAmountView = itemView.findViewById(R.id.interest_amount);
            expiredAmountView = itemView.findViewById(R.id.expired_total_amount);
        }

        public void bind(TaskRecord item) {
            final Context context = itemView.getContext();
            final NumberFormat f = NumberFormat.getInstance();

            // A positive priority marks a record shown with the expired label. Otherwise the count
            // is shown as a number of months.
            if (item.getPriority() > 0) {
                monthView.setText(context.getString(R.string.staking_history_expired));
            } else {
                monthView.setText(context.getString(R.string.unit_month, item.getCount()));
            }

            // Both times are multiplied by 1000 before formatting, as seconds to milliseconds.
            // updatedAt is the first argument of the date string and createdAt the second.
            dateView.setText(context.getString(R.string.staking_history_date, AppUtils.formatDateDot(item.getUpdatedAt() * 1000L), AppUtils.formatDateDot(item.getCreatedAt() * 1000L)));

            // Title and description must hold decimal number strings, since the BigDecimal
            // constructor throws NumberFormatException otherwise.
            final BigDecimal piaAmount = new BigDecimal(item.getTitle());
            final BigDecimal expiredAmount = new BigDecimal(item.getDescription());

            piaAmountView.setText(context.getString(R.string.staking_history_pia_amount, piaAmount));
            // The second interest value is the total minus the principal. A principal of 100 and a
            // total of 105.5 give 5.5. f uses the default locale, so with US rules 1234.5 is shown
            // as 1,234.5, while the principal on the line above is passed unformatted.
            interestAmountView.setText(context.getString(R.string.staking_history_interest_amount, f.format(item.getScore()), f.format(expiredAmount.subtract(piaAmount))));
            expiredAmountView.setText(f.format(expiredAmount));
        }
    }
}
