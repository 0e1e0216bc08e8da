/*
 * Lists contest results from Product entries in a RecyclerView, with quantity as rank, product
 * name as user ID, rating as reward and stock as vote count. The list is supplied at construction
 * or through setItems, and a listener is registered through setListener. A tap on a row passes the
 * row's current position and item to that listener.
 */
package norraren.app.futurepia.messenger.adapter.contest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model2.Product;

public class ContestResultAdapter extends RecyclerView.Adapter<ContestResultAdapter.ContestResultViewHolder> {

    private List<Product> items;
    private ContestResultListener listener;


    public static class ContestResultViewHolder extends RecyclerView.ViewHolder {
        TextView rankText;
        TextView userIdText;
        TextView rewardText;
        TextView voteCountText ;
        View rootView ;


        public ContestResultViewHolder(View itemView) {
            super(itemView);

            rankText = (TextView)itemView.findViewById(R.id.txt_rank);
            userIdText = (TextView)itemView.findViewById(R.id.txt_user_id);
            rewardText = (TextView)itemView.findViewById(R.id.txt_reward_amount);
            voteCountText = (TextView)itemView.findViewById(R.id.txt_vote_user_count);

            rootView = itemView;
        }
    }


    public interface ContestResultListener {

        void onItemClick(View v, int pos, Product item);
    }


    public ContestResultAdapter(List<Product> items) {
        // The list is kept by reference, so it must not be null, since getItemCount calls size on
        // it.
        this.items = items;
    }


    @Override
    public void onBindViewHolder(ContestResultViewHolder holder, int position) {
        final Product item = items.get(position);
        final ContestResultViewHolder viewHolder = holder;

        holder.rankText.setText(String.valueOf(item.getQuantity()));
        holder.userIdText.setText(item.getProductName());
        holder.rewardText.setText(String.valueOf(item.getRating()));
        holder.voteCountText.setText(String.valueOf(item.getStock()));

        // Holders are recycled, so each bind attaches a fresh click handler that replaces the one
        // set for the row's previous item.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind time, so it
                // follows moves; setListener must have been called before any tap, since listener
                // is used without a null check.
                int adapterPos = viewHolder.getAdapterPosition();
                listener.onItemClick(v, adapterPos, items.get(adapterPos));
            }
        });
    }
    
    
    @Override
    public ContestResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_contest_result, parent, false);
        return new ContestResultViewHolder(view);
    }


    public void setItems (List<Product> items) {
        // Replacing the reference without diffing means every row is redrawn, even when only one
        // entry changed.
        this.items = items;
        notifyDataSetChanged();
    }


    public void setListener(ContestResultListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
    
    
}
