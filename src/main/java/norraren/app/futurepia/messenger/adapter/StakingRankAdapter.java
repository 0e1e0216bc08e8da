/*
 * Shows a ranked list of Message2 entries in a RecyclerView, one row per entry, with its 1-based
 * position as the rank, a grouped decimal amount, a masked ID and a period. setItems swaps in the
 * caller's list and redraws every row. onCreateViewHolder inflates a row and looks up its text
 * views once. onBindViewHolder then fills those views from the item at that position.
 */
package norraren.app.futurepia.messenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.dto.Message2;

/**
 * Staking Ranking Adapter
 *
 */
public class StakingRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * ViewHolder
     *
     */
    public static class StakingRankViewHolder extends RecyclerView.ViewHolder {
        /**
         * Rank
         */
        TextView numberText = null;
        /**
         * PIA amount
         */
        TextView piaText = null;
        /**
         * User ID
         */
        TextView idText = null;
        /**
         * Staking period
         */
        TextView periodText = null;
        /**
         * Root view
         */
        View rootView = null;

        /**
         * Constructor
         * @param viewholder Holder
         */
        StakingRankViewHolder(View viewholder) {
            super(viewholder);
            rootView = viewholder;


            LinearLayout linearLayout = (LinearLayout)viewholder.findViewById(R.id.linear_row_staking_rank);
            numberText = (TextView)viewholder.findViewById(R.id.tv_row_staking_rank_num);
            piaText = (TextView)viewholder.findViewById(R.id.tv_row_staking_rank_pia);
            idText = (TextView)viewholder.findViewById(R.id.tv_row_staking_rank_id);
            periodText = (TextView)viewholder.findViewById(R.id.tv_row_staking_rank_period);
        }
    }

    /**
     * Listener
     *
     */
    public interface StakingRankListener {

    }

    /**
     * Content
     */
    private ArrayList<Message2> items = new ArrayList<>();

    private HashMap<Message2, Boolean> checkedItems = new HashMap<>();

    private Context context = null;

    /**
     * Constructor
     * @param context Context
     * @param listener Listener
     */
    public StakingRankAdapter(Context context, StakingRankListener listener) {

        this.context = context;
    }


    /**
     * Creates ViewHolder
     * @param viewGroup Container
     * @param i Type
     * @return ViewHolder
     */
    @Override
    public StakingRankViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_staking_rank, null);
        // Inflating with a null parent leaves the row without layout parameters, so full width and
        // wrapped height are set here; otherwise the RecyclerView would apply its own defaults.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        StakingRankViewHolder holder = new StakingRankViewHolder(itemView);
        return holder;
    }

    /**
     * Sets new content
     * @param items New content
     */
    public void setItems (ArrayList<Message2> items) {
    	// The old list is emptied before the field switches to the caller's list, which is kept by
    	// reference rather than copied, so later changes the caller makes to it show through on
    	// the next redraw.
    	this.items.clear();
    	this.items = items;
        notifyDataSetChanged();
        // Any checked entries belong to the previous content, so the map is emptied whenever new
        // content arrives.
        if(checkedItems != null && checkedItems.size() > 0){
            checkedItems.clear();
        }
    }

    /**
     * Get item count
     * @return Item count
     */
    @Override
    public int getItemCount() {
        return items.size();
    }
    
    /**
     * Binds ViewHolder
     * @param viewHolder_ Holder
     * @param position Position
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder_, int position) {
        StakingRankViewHolder viewHolder = (StakingRankViewHolder)viewHolder_;

        Message2 item = items.get(position);

        // Rank comes from the row position rather than the item, so the first row shows "1" and
        // ranks follow the list order exactly.
        viewHolder.numberText.setText(String.valueOf(position + 1));
        // The pattern groups the integer part by thousands and keeps up to eight fraction digits,
        // dropping trailing zeros, so 1234567.5 becomes "1,234,567.5" and 3.0 becomes "3", using
        // the default locale's separators.
        DecimalFormat decimalFormat = new DecimalFormat("#,###.########");
        String smt = decimalFormat.format(item.getIdentifier().getAmount());


        // The formatted amount is inserted into the unit_pia resource string, so the unit text
        // comes from resources and not from code.
        String unit_rank = String.format(context.getString(R.string.unit_pia), smt);
        viewHolder.piaText.setText(unit_rank);
        // IDs longer than two characters show only their first character, the rest masked with '*';
        // shorter IDs are left blank
        String userId = item.getLabel();
        String displayId = null;
        int idLength = userId.length();
        if ( idLength > 2 ) {
            displayId = userId.substring(0, 1);
            // One '*' is appended for each character after the first, so "abcde" becomes "a****"
            // and the masked text keeps the ID's length; for IDs of length 1 or 2, displayId stays
            // null.
            for (int i = 1; i < userId.length(); i++) {
                displayId = displayId + "*";

            }
        }


        viewHolder.idText.setText(displayId);

        String unit_month;
        // The item's status value is inserted into the unit_month resource string as the staking
        // period.
        unit_month = String.format(context.getString(R.string.unit_month), item.getStatus());
        viewHolder.periodText.setText(unit_month);

    }


}
