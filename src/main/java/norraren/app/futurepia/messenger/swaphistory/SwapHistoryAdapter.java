/*
 * Lists a wallet's coin swap records in a RecyclerView, each row showing the completion time,
 * status, amount, fee, currencies, note and the wallet address. submitExchanges feeds the list: it
 * replaces the list for UPDATE or appends for ADD. After clear, the list is null and the next
 * non-null list is adopted directly. Rows are bound by position through getExchange, which returns
 * null past the end.
 */
package norraren.app.futurepia.messenger.swaphistory;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model.exchange.Exchange;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class SwapHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Becomes null after clear, and getItemCount then reports 0.
     */
    private List<Exchange> exchanges = new ArrayList<>();
    /**
     * Shared by every row in the address title, and read at bind time, so set it before binding.
     */
    private String address;

    public enum UpdateMode {
        UPDATE, ADD
    }

    public class SwapHistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView addressTitleText;
        private TextView addressText;
        private TextView timestampText;
        private TextView stateText;
        private TextView amountText;
        private TextView balanceFromText;
        private TextView exchangeAmountText;
        private TextView balanceToText;
        private DecimalFormat decimalFormat;

        @SuppressLint("SetTextI18n")
        SwapHistoryViewHolder(View view) {
            super(view);

            addressTitleText = view.findViewById(R.id.tv_address_title);
            addressText = view.findViewById(R.id.tv_address);
            timestampText = view.findViewById(R.id.tv_reg_timestamp);
            stateText = view.findViewById(R.id.tv_state);
            amountText = view.findViewById(R.id.tv_amount);
            balanceFromText = view.findViewById(R.id.tv_balance_from_unit);
            exchangeAmountText = view.findViewById(R.id.tv_exchange_amount);
            balanceToText = view.findViewById(R.id.tv_balance_to_unit);
            // Groups thousands and keeps up to eight decimals, for example 1234.5 gives "1,234.5".
            decimalFormat = new DecimalFormat("#,###.########");
        }

        @SuppressLint("SetTextI18n")
        public void bind(Exchange exchange) {
            // A null exchange leaves the recycled row showing its previous contents.
            if (exchange == null) {
                LogUtils.logInfo("ProfileAndFootPrintActivity", "## bindTo exchangeHistoryInfo null");
                return ;
            }
            addressTitleText.setVisibility(View.INVISIBLE);

            // completedAt is in seconds and the formatter takes milliseconds, so 1 becomes 1000.
            timestampText.setText(AppUtils.formatDateTimeSeconds(exchange.getCompletedAt() * 1000L)); //Timestamp to Millisecond

            // Waiting gets one color and label, and any other status gets the complete label; with
            // no status the field is hidden.
            if (exchange.getStatus() != null) {
                if (exchange.getStatus() == Exchange.Status.WAITING) {
                    stateText.setTextColor(itemView.getContext().getResources().getColor(R.color.c_f53a3a));
                    stateText.setText(itemView.getContext().getString(R.string.my_wallet_exchange_history_wating));
                }
                else {
                    stateText.setTextColor(itemView.getContext().getResources().getColor(R.color.c_337ce0));
                    stateText.setText(itemView.getContext().getString(R.string.my_coin_swap_complete));
                }
                stateText.setVisibility(View.VISIBLE);
            } else {
                stateText.setVisibility(View.GONE);
            }

            amountText.setText(decimalFormat.format(exchange.getAmount()));

            // Currency labels are set only when present, so a missing currency keeps whatever text
            // the recycled view had.
            if (exchange.getFromCurrency() != null) {
                balanceFromText.setText(exchange.getFromCurrency().name());
            }

            exchangeAmountText.setText(decimalFormat.format(exchange.getFee()));

            if (exchange.getToCurrency() != null) {
                balanceToText.setText(exchange.getToCurrency().name());
            }

            // Replaces a null address with an empty string so String.format does not insert the
            // text "null".
            if (address == null) {
                address = "";
            }

            String tempString = String.format(itemView.getContext().getString(R.string.my_wallet_swap_address), address).trim();
            addressTitleText.setText(tempString);
            addressTitleText.setVisibility(View.VISIBLE);

            // The note is shown in the address field, and when it is null the old text stays.
            if (exchange.getNote() != null) {
                addressText.setText(exchange.getNote());
            }
        }
    }

    /**
     * Reads the start position before adding: with 10 rows and 5 new ones, positions 10 to 14 are
     * reported.
     */
    private void appendExchanges(List<Exchange> newExchanges) {
        if (exchanges != null) {
            int startPos = exchanges.size();
            int itemCount = newExchanges.size();
            exchanges.addAll(newExchanges);
            notifyItemRangeInserted(startPos, itemCount);
        }
    }

    private void replaceExchanges(List<Exchange> newExchanges) {
        if (exchanges != null) {
            exchanges.clear();
            exchanges.addAll(newExchanges);
            notifyDataSetChanged();
        }
    }

    /**
     * Drops the list entirely instead of only emptying it, and does not notify the view.
     */
    public void clear() {
        if (this.exchanges != null) {
            this.exchanges.clear();
            this.exchanges = null;
        }
    }

    public Exchange getExchange(int position) {
        // Positions at or past the end give null, which bind handles by returning early.
        if (exchanges != null && exchanges.size() > position) {
            return exchanges.get(position);
        }
        return null;
    }

    public void submitExchanges(List<Exchange> newExchanges, UpdateMode mode) {
        if (newExchanges == null) {
            return;
        }
        // With no list, the given one is taken by reference whatever the mode, and all rows are
        // redrawn.
        if (exchanges == null) {
            exchanges = newExchanges;
            notifyDataSetChanged();
            return;
        }
        if (mode == UpdateMode.UPDATE) {
            replaceExchanges(newExchanges);
        } else if (mode == UpdateMode.ADD) {
            appendExchanges(newExchanges);
        }
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public int getItemCount() {
        return exchanges == null ? 0 : exchanges.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Exchange exchange = getExchange(position);
        // Only swap rows are bound, since onCreateViewHolder creates no other holder type.
        if (holder instanceof SwapHistoryViewHolder) {
            ((SwapHistoryViewHolder) holder).bind(exchange);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_swap_history, null);
        SwapHistoryViewHolder holder = new SwapHistoryViewHolder(view);
        return holder;
    }
}
