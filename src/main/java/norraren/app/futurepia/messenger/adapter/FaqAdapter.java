/*
 * Shows a list of FAQ entries whose answers open and close in place. Each SelectionSet holds its
 * own open state in its selectable flag. onBindViewHolder reads that flag to show or hide the
 * answer and choose the arrow icon, and a tap on the question flips the flag and rebinds that one
 * row. The adapter holds the caller's list directly, so the open state lives in the model objects
 * and survives rebinding.
 */
package norraren.app.futurepia.messenger.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model2.SelectionSet;

public class FaqAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private List<SelectionSet> faqs;

    public FaqAdapter(List<SelectionSet> faqs) {
        this.faqs = faqs;
    }


    private SelectionSet getFaq(int position) {
        return faqs.get(position);
    }


    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating without a parent drops the root layout parameters from the row XML, so full
        // width and wrap-content height are set by hand on the next line.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_faq_list, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new FaqViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return faqs.size();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectionSet faq = faqs.get(position);

        FaqViewHolder faqViewHolder = (FaqViewHolder) holder;
        // The underline follows the separate expanded flag, not the selectable flag that drives
        // the answer below.
        if (faq.isExpanded()) {
            faqViewHolder.underLine.setVisibility(View.VISIBLE);
        }
        faqViewHolder.questionText.setText(faq.getSubtitle());
        // The answer is hidden first; the selectable check below then decides its final
        // visibility.
        faqViewHolder.answerLayout.setVisibility(View.GONE);
        faqViewHolder.answerText.setText(faq.getQuery());

        // The selectable flag is the open state: true shows the answer with the close icon, and
        // false hides it with the more icon.
        if (faq.isSelectable()) {
            faqViewHolder.answerLayout.setVisibility(View.VISIBLE);
            faqViewHolder.expandButton.setImageResource(R.drawable.ico_list_viewclose_color);
        } else {
            faqViewHolder.answerLayout.setVisibility(View.GONE);
            faqViewHolder.expandButton.setImageResource(R.drawable.ico_list_viewmore);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
    private class FaqViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout questionLayout;
        private LinearLayout answerLayout;
        private TextView questionText;
        private TextView answerText;
        private ImageView expandButton;
        private View underLine;


        public FaqViewHolder(View itemView) {
            super(itemView);

            questionLayout = (LinearLayout) itemView.findViewById(R.id.linear_question);
            answerLayout = (LinearLayout) itemView.findViewById(R.id.linear_answer);
            questionText = (TextView) itemView.findViewById(R.id.tv_question);
            answerText = (TextView) itemView.findViewById(R.id.tv_answer);
            expandButton = (ImageView) itemView.findViewById(R.id.btn_show_expand);
            underLine = itemView.findViewById(R.id.view_under_line);

            // Tapping the question toggles the answer
            questionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so the toggle acts on the row shown now
                    // even if other rows have moved since the holder was created.
                    SelectionSet faq = getOuterAdapter().getFaq(getAdapterPosition());
                    if (faq != null) {
                        faq.setSelectable(!faq.isSelectable());

                        // Rebinding only this row applies the flipped flag through
                        // onBindViewHolder without redrawing the rest of the list.
                        getOuterAdapter().notifyItemChanged(getAdapterPosition());
                    }
                }
            });
        }

        final FaqAdapter getOuterAdapter() { return FaqAdapter.this; }
    }
}
