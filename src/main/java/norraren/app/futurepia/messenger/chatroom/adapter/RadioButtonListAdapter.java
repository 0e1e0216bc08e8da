/*
 * Backs a list of radio buttons with one Range item per row. Each item's start and optional end
 * hold string resource ids for a label and a smaller grey second line, and its inclusive flag
 * holds the checked state. A tap on any button runs selectPosition, which leaves only the tapped
 * item flagged and redraws the list, then tells the optional listener the picked index. Because
 * checked state lives in the items rather than the views, recycled rows show the right state.
 */
package norraren.app.futurepia.messenger.chatroom.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import java.util.ArrayList;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model2.Range;
import norraren.app.futurepia.messenger.util.LogUtils;

public class RadioButtonListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Range> items;
    private OnSelectListener listener;

    public interface OnSelectListener {
        void onSelect(int index);
    }

    public RadioButtonListAdapter(Context context, ArrayList<Range> items, OnSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Flags only selPos and clears every other item; an index outside the list leaves all items
     * cleared.
     */
    public void selectPosition(int selPos) {
        for(int i = 0; i < items.size(); i++) {
            Range item = items.get(i);
            if(i == selPos) {
                item.setInclusive(true);
            } else {
                item.setInclusive(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // Only a view that is not being recycled is inflated; with a null root, the row root's
            // layout attributes have no parent to apply to.
            convertView = LayoutInflater.from(context).inflate(R.layout.row_radio_button, null);
        }

        Range item = items.get(position);
        RadioButton btnRadio = (RadioButton) convertView.findViewById(R.id.btn_radio);
        // An end above zero selects the two-line label; zero or less shows the start string alone.
        if (item.getEnd() > 0) {
            String strLabel1 = context.getString(item.getStart());
            String strLabel2 = context.getString(item.getEnd());
            SpannableString ssbRange = new SpannableString(strLabel1 + "\n" + strLabel2);
            // The spans cover the second line only: labels of 4 and 6 characters join into 11
            // characters, with the second label running from index 5 to 11.
            int nStartTwo = ssbRange.toString().indexOf(strLabel2);
            int nEndTwo = nStartTwo + strLabel2.length();
            ssbRange.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.c_666666)),
                    nStartTwo, nEndTwo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssbRange.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.radio_button_desc_font_size)),
                    nStartTwo, nEndTwo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            btnRadio.setText(ssbRange);
        } else {
            btnRadio.setText(context.getString(item.getStart()));
        }

        // Checked state is reapplied from the item on every bind, since a recycled view may still
        // show another row's state.
        btnRadio.setChecked(item.isInclusive());
        // The position tag lets the shared click handler learn which row was tapped from the view
        // itself.
        btnRadio.setTag(position);
        convertView.setTag(position);

        btnRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selPos = (Integer) v.getTag();
                LogUtils.logInfo("RadioButtonListAdapter", "[PMJ] btnRadio onclick : selPos = " + selPos + ", check = " + ((RadioButton) v).isChecked());

                // 현재 위치의 체크를 셑팅해준다.
                selectPosition(selPos);

                // The listener runs after selectPosition, so it sees the item flags already
                // updated.
                if(listener != null) {
                    listener.onSelect(selPos);
                }
            }
        });

        return convertView;
    }
}
