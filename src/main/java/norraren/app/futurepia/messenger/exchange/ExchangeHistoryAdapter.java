/*
 * Lists exchange history records, one row per Exchange. Each row shows a date, a coloured status,
 * amounts and unit labels that depend on the record's status and source currency. The first
 * updateItems call submits the list to ListAdapter and keeps its reference. After that, UPDATE
 * replaces its contents and ADD appends to it in place, each with the matching change
 * notification. clear drops the reference, so the next updateItems starts over with a fresh
 * submit. For waiting records the expected total is computed at bind time from the current rate
 * supplied by the optional ExchangeRateProvider.
 */
package norraren.app.futurepia.messenger.exchange;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model.exchange.Exchange;
import norraren.app.futurepia.messenger.model.exchange.ExchangeRate;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ExchangeHistoryAdapter extends ListAdapter<Exchange, RecyclerView.ViewHolder>
{
    /**
     * UPDATE replaces the whole list, ADD appends to the end of it.
     */
    public enum UpdateType {UPDATE, ADD}

    public interface ExchangeRateProvider {
        ExchangeRate getRateInfo();
    }

    public static final DiffUtil.ItemCallback<Exchange> DIFF_CALLBACK = new DiffUtil.ItemCallback<Exchange>() {
        @Override
        public boolean areItemsTheSame(Exchange oldItem, Exchange newItem) {
            // Rows are matched as the same item when their getCount values are equal.
            return oldItem.getCount() == newItem.getCount();
        }

        @Override
        public boolean areContentsTheSame(Exchange oldItem, Exchange newItem) {
            // Contents count as unchanged only when both timestamps match.
            if (oldItem.getCompletedAt() == newItem.getCompletedAt() &&
                    oldItem.getCreatedAt() == newItem.getCreatedAt())
                return true;

            return false;
        }
    };

    public ExchangeHistoryAdapter()
    {
        super(DIFF_CALLBACK);
    }

    private void appendItems(List<Exchange> addItems)
    {
        // The insert range starts at the old size. For example, 20 existing rows plus 10 new ones
        // notify an insert at position 20 with a count of 10.
        int start = items.size();
        int count = addItems.size();
        this.items.addAll(addItems);
        notifyItemRangeInserted(start, count);
    }

    private void replaceItems(List<Exchange> updateItems)
    {
        // Clearing and refilling keeps the same list object that was first submitted.
        this.items.clear();
        this.items.addAll(updateItems);
        notifyDataSetChanged();
    }

    public void clear()
    {
        // The null check lets clear run repeatedly, and lets it run before any data has arrived.
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
            // Setting items to null routes the next updateItems through the first-call branch.
            items = null;
        }
    }

    public void updateItems(List<Exchange> updateItems, UpdateType type)
    {
        if (items == null) {
            // The list passed on the first call must stay mutable, because later UPDATE and ADD
            // calls change it in place.
            this.items = updateItems;
            submitList(updateItems);
            notifyDataSetChanged();
        } else {
            // A null type changes nothing.
            if (type == UpdateType.UPDATE) replaceItems(updateItems);
            else if (type == UpdateType.ADD) appendItems(updateItems);
        }
    }

    public void setRateProvider(ExchangeRateProvider provider) { rateProvider = provider; }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos)
    {
        final Exchange item = getItem(pos);
        // Other holder types are skipped, though onCreateViewHolder only ever creates this one.
        if(holder instanceof ExchangeHistoryViewHolder) {
            ((ExchangeHistoryViewHolder)holder).bind(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        LogUtils.logInfo("ExchangeHistoryListAdapter", "## onCreateViewHolder vT : " + viewType);
        View view = inflater.inflate(R.layout.row_exchange_history, parent, false);
        return new ExchangeHistoryViewHolder(view);
    }

    public class ExchangeHistoryViewHolder extends RecyclerView.ViewHolder
    {
        private TextView dateView;
        private TextView statusView;
        private TextView piaView;
        private TextView piaAmountView;
        private TextView feeView;
        private TextView totalSnacView;
        private TextView totalSnacAmountView;
        private TextView piaUnitView;
        private TextView totalSnacUnitView;
        private DecimalFormat decimalFormat;

        public ExchangeHistoryViewHolder(View itemView)
        {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.transaction_date);
            statusView = (TextView) itemView.findViewById(R.id.transaction_status);
            piaView = (TextView) itemView.findViewById(R.id.exchange_pia);
            piaAmountView = (TextView) itemView.findViewById(R.id.exchange_pia_amount);
            feeView = (TextView) itemView.findViewById(R.id.fee_snac_amount);
            totalSnacView = (TextView) itemView.findViewById(R.id.total_snac);
            totalSnacAmountView = (TextView) itemView.findViewById(R.id.total_snac_amount);
            piaUnitView = (TextView)itemView.findViewById(R.id.exchange_pia_unit);
            totalSnacUnitView = (TextView)itemView.findViewById(R.id.total_snac_unit);
            // Groups thousands with commas and keeps up to eight fraction digits with no trailing
            // zeros. For example, 1234.5 becomes "1,234.5", and 0.123456789 rounds to
            // "0.12345679".
            decimalFormat = new DecimalFormat("#,###.########");
        }

        public void bind(Exchange item) {
            Exchange exchangeHistoryInfo = item;
            // A null record leaves the row's views as they were.
            if (exchangeHistoryInfo == null) {
                LogUtils.logInfo("ExchangeHistoryListAdapter", "## bindTo exchangeHistoryInfo null");
                return;
            }

            // Statuses other than WAITING and COMPLETED fall to default. Only the amount and fee
            // below are set for them, and the other labels keep their earlier text.
            switch (exchangeHistoryInfo.getStatus()) {
                case WAITING: {
                    // The stored time is multiplied by 1000L as a long before formatting.
                    dateView.setText(AppUtils.formatDateTimeSeconds(exchangeHistoryInfo.getCompletedAt() * 1000L));
                    statusView.setTextColor(itemView.getContext().getResources().getColor(R.color.c_f53a3a));
                    statusView.setText(itemView.getContext().getString(R.string.my_wallet_exchange_history_wating));
                    piaView.setText(itemView.getContext().getString(R.string.my_wallet_exchange_exchange_quantity_pia_request));
                    totalSnacView.setText(itemView.getContext().getString(R.string.my_wallet_exchange_total_quantity_snac_expect));
                    // Pending exchanges show the expected amount at the current rate
                    if (rateProvider != null) {
                        // The rate is read at each bind, so rebinding a row picks up the latest
                        // rate.
                        final ExchangeRate exchangeRateInfo = rateProvider.getRateInfo();
                        if (exchangeRateInfo != null) {
                            // Converting from PIA gives a SANC total. From SNAC, the conversion
                            // runs the other way and the two unit labels swap. Any other source
                            // currency leaves the total and units untouched.
                            if (Exchange.Currency.PIA.equals(exchangeHistoryInfo.getFromCurrency())) {
                                totalSnacAmountView.setText(decimalFormat.format(exchangeRateInfo.convert(
                                        ExchangeRate.Token.PIA, ExchangeRate.Token.SANC, exchangeHistoryInfo.getAmount())));
                                piaUnitView.setText(itemView.getContext().getString(R.string.my_wallet_exchange_pia));
                                totalSnacUnitView.setText(itemView.getContext().getString(R.string.my_wallet_exchange_snac));
                            } else if (Exchange.Currency.SNAC.equals(exchangeHistoryInfo.getFromCurrency())) {
                                totalSnacAmountView.setText(decimalFormat.format(exchangeRateInfo.convert(
                                        ExchangeRate.Token.SANC, ExchangeRate.Token.PIA, exchangeHistoryInfo.getAmount())));
                                piaUnitView.setText(itemView.getContext().getString(R.string.my_wallet_exchange_snac));
                                totalSnacUnitView.setText(itemView.getContext().getString(R.string.my_wallet_exchange_pia));
                            }
                        }
                    } else {
                        LogUtils.logInfo("ExchangeHistoryListAdapter", "exchangeRateInfo null");
                    }
                    break;
                }

                case COMPLETED: {
                    dateView.setText(AppUtils.formatDateTimeSeconds(exchangeHistoryInfo.getCreatedAt() * 1000L));
                    statusView.setTextColor(itemView.getContext().getResources().getColor(R.color.c_337ce0));
                    statusView.setText(itemView.getContext().getString(R.string.my_wallet_exchange_history_completion));
                    piaView.setText(itemView.getContext().getString(R.string.my_wallet_exchange_exchange_quantity_pia));
                    totalSnacView.setText(itemView.getContext().getString(R.string.my_wallet_exchange_total_quantity_snac));
                    totalSnacAmountView.setText(decimalFormat.format(exchangeHistoryInfo.getFee()));
                    // The unit labels follow the source currency, just as in the waiting case.
                    if (Exchange.Currency.PIA.equals(exchangeHistoryInfo.getFromCurrency())) {
                        piaUnitView.setText(itemView.getContext().getString(R.string.my_wallet_exchange_pia));
                        totalSnacUnitView.setText(itemView.getContext().getString(R.string.my_wallet_exchange_snac));
                    } else if (Exchange.Currency.SNAC.equals(exchangeHistoryInfo.getFromCurrency())) {
                        piaUnitView.setText(itemView.getContext().getString(R.string.my_wallet_exchange_snac));
                        totalSnacUnitView.setText(itemView.getContext().getString(R.string.my_wallet_exchange_pia));
                    }
                    break;
                }
                default:
                    break;
            }
            // These two fields are set for every status after the switch.
            piaAmountView.setText(decimalFormat.format(exchangeHistoryInfo.getAmount()));
            // The fee text is the fixed number 1000 with a leading minus, shown as "-1,000".
            feeView.setText(String.format("-%s", decimalFormat.format(1000L)));
        }
    }

    /**
     * Can stay null, in which case waiting rows show no computed total.
     */
    private ExchangeRateProvider rateProvider;
    /**
     * Null until the first updateItems call and again after clear.
     */
    private List<Exchange> items;
}
