/*
 * Feeds a Spinner with Counter entries, each shown as a level plus a start and end date in
 * "yyyy.MM.dd" form, using one format string for both the closed view and the dropdown rows. The
 * two layout ids are supplied by the caller. Rows reuse convertView when the Spinner hands one
 * back and are inflated only when it is null. Items are held in an untyped List, so
 * getDropDownView checks each entry's type while getView casts it directly.
 */
package norraren.app.futurepia.messenger.adapter.contest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model2.Counter;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ContestCycleSpinnerAdapter extends BaseAdapter {

    private int itemLayoutId;
    private int dropDownLayoutId;
    private List items;

    public ContestCycleSpinnerAdapter(int itemLayoutId, int dropDownLayoutId, List items) {
        this.itemLayoutId = itemLayoutId;
        this.dropDownLayoutId = dropDownLayoutId;
        this.items = items;
    }


    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(dropDownLayoutId, parent, false);
        }

        if(items.get(position) instanceof Counter){
            Counter betResult = (Counter) items.get(position);

            // count and total are treated as seconds and multiplied by 1000L to get milliseconds;
            // the long literal makes the product long, so 1600000000 becomes 1600000000000 without
            // int overflow.
            String str = String.format(context.getString(R.string.contest_cycle_spinner),
                    String.valueOf(betResult.getLevel()),
                    AppUtils.formatDate("yyyy.MM.dd", betResult.getCount() * 1000L),
                    AppUtils.formatDate("yyyy.MM.dd", betResult.getTotal() * 1000L));
            ((TextView)convertView.findViewById(R.id.txt_turn_info)).setText(str);
        }else{
            // For a non-Counter entry, nothing is written, so the row keeps whatever text its
            // reused or freshly inflated view already holds.
            LogUtils.logDebug("ContestCycleSpinnerAdapter", "data isn't instance of betResult");
        }

        return convertView;
    }


    @Override
    public Object getItem(int position) {
        return items.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever entries are inserted or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed view needs every entry to be a Counter, because the cast here has no type
        // check.
        Counter betResult = (Counter) items.get(position);
        Context context = parent.getContext();

        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(itemLayoutId, parent, false);
        }

        String str = String.format(context.getString(R.string.contest_cycle_spinner),
                String.valueOf(betResult.getLevel()),
                AppUtils.formatDate("yyyy.MM.dd", betResult.getCount() * 1000L),
                AppUtils.formatDate("yyyy.MM.dd", betResult.getTotal() * 1000L));
        ((TextView)convertView.findViewById(R.id.txt_turn_info)).setText(str);

        return convertView;
    }
}
