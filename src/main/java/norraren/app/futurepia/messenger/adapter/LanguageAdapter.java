/*
 * Supplies a list of language names to an AdapterView with a drop-down, such as a Spinner, showing
 * each name in a txt_lang TextView. The closed view inflates layoutResId and the drop-down list
 * inflates dropDownResId, so both layouts must contain txt_lang. A recycled convertView is reused,
 * and only its text is reset. Item ids are simply positions.
 */
package norraren.app.futurepia.messenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import norraren.app.futurepia.messenger.R;

public class LanguageAdapter extends BaseAdapter {

    private List<String> items = null;
    private int layoutResId;
    private int dropDownResId;
    private Context context = null;

    public LanguageAdapter(int layoutResId, int dropDownResId, List<String> items) {
        super();
        this.layoutResId = layoutResId;
        this.dropDownResId = dropDownResId;
        // The list is kept by reference, so later changes to it need notifyDataSetChanged before
        // they show.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(dropDownResId, parent, false);
        }
        String item = items.get(position);
        ((TextView) convertView.findViewById(R.id.txt_lang)).setText(item);
        return convertView;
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
        String item = items.get(position);
        // Stored from the parent on each call and used by the inflater below. getDropDownView uses
        // its own local context instead.
        this.context = parent.getContext();
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutResId, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txt_lang)).setText(item);
        return convertView;
    }
}
