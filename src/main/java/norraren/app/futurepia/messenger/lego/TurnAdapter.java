/*
 * Adapts a list of Snapshot turns for an AdapterView that also shows a drop-down list, using one
 * layout for the collapsed view and another for drop-down rows. getView and getDropDownView both
 * reuse convertView when they are given one, or else inflate their layout. Each fills
 * R.id.txt_turn_info with the turn's code and two dates formatted from the getDuration and
 * getTimestamp seconds. The list is held by reference and read on every call, and each position
 * serves as both the item index and its id.
 */
package norraren.app.futurepia.messenger.lego;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model3.Snapshot;
import norraren.app.futurepia.messenger.util.AppUtils;

public class TurnAdapter extends BaseAdapter
{
    /**
     * Kept by reference; getCount, getItem and both view methods index into it directly, so
     * positions must be within 0 to size()-1.
     */
    private List<Snapshot> turns;

    private int itemLayoutRes;

    private int dropDownLayoutRes;

    /**
     * Both layouts must contain a TextView with id txt_turn_info, because each view method casts
     * that view and fills it.
     */
    public TurnAdapter(int itemLayoutRes, int dropDownLayoutRes, List<Snapshot> turns)
    {
        this.itemLayoutRes = itemLayoutRes;
        this.dropDownLayoutRes = dropDownLayoutRes;
        this.turns = turns;
    }

    @Override
    public int getCount() {
        return turns.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        Context context = parent.getContext();

        View dropDownView;
        // A recycled view already has the drop-down layout, so only its text is replaced.
        if(convertView != null) {
            dropDownView = convertView;
        } else {
            dropDownView = LayoutInflater.from(context).inflate(dropDownLayoutRes, parent, false);
        }

        final Snapshot turn = turns.get(position);

        ((TextView)dropDownView.findViewById(R.id.txt_turn_info))
                .setText(context.getString(R.string.lego_turn,
                        turn.getCode(), AppUtils.formatDateDash(turn.getDuration() * 1000L), AppUtils.formatDateDash(turn.getTimestamp() * 1000L)));

        return dropDownView;
    }

    @Override
    public Object getItem(int position) {
        return turns.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // getDuration() and getTimestamp() are multiplied by the long 1000L, so large values do not wrap as in int
        // arithmetic.
        final Snapshot turn = turns.get(position);

        Context context = parent.getContext();

        View itemView;
        // A recycled view already has the item layout, so only its text is set again below.
        if(convertView != null) {
            itemView = convertView;
        } else {
            itemView = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
        }

        ((TextView)itemView.findViewById(R.id.txt_turn_info))
                .setText(context.getString(R.string.lego_turn,
                        turn.getCode(), AppUtils.formatDateDash(turn.getDuration() * 1000L), AppUtils.formatDateDash(turn.getTimestamp() * 1000L)));

        return itemView;
    }

}
