package norraren.app.futurepia.messenger.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.common.GalleryTabActivity;

/**
 * Extends Dialog to show the list rows and report the tapped one to the listener, along with the
 * gallery tab.
 */
public class GalleryMenuDialog extends Dialog {
    public interface ItemSelectListener {
        public void onItemSelected(int idx, GalleryTabActivity.TabType gallery);
    }

    private ItemSelectListener listener = null;
    /**
     * The dialog owns this list. After init it is never null, and setItems refills the same
     * instance, which the adapter reads directly.
     */
    private List<String> items = null;
    private ItemAdapter adapter = null;

    /**
     * Null until setGallery is called. It is passed unchanged to every onItemSelected call.
     */
    private GalleryTabActivity.TabType gallery;

    private class ItemHolder {
        public TextView title;
        public View divider;

        public ItemHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.text_item);
            divider = convertView.findViewById(R.id.v_under_line);
        }
    }

    /**
     * One adapter instance is also the click listener for every row title. It tells rows apart by
     * the position stored in each title's tag.
     */
    private class ItemAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            // Only new rows are inflated and get a holder and click listener. Recycled rows keep
            // both through the view tag.
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_gallery_list_dialog, null);
                holder = new ItemHolder(convertView);
                holder.title.setOnClickListener(this);
                convertView.setTag(holder);
            }

            holder = (ItemHolder) convertView.getTag();
            holder.title.setText(items.get(position));
            // The position is re-tagged on every bind, so a recycled row reports the index it
            // shows now, not the one it was made for.
            holder.title.setTag(position);
            // The first row hides its divider and every later row shows one. Both branches are
            // needed because rows are recycled.
            if(position == 0) holder.divider.setVisibility(View.GONE);
            else holder.divider.setVisibility(View.VISIBLE);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Dismisses first and then reports. The listener still runs even if the guarded
            // dismiss returned early.
            dismiss();
            // Unboxes the Integer tag written in getView back into the row index.
            int idx = (int) v.getTag();
            if (listener != null) {
                listener.onItemSelected(idx, gallery);
            }
        }
    }

    /**
     * Starts with an empty list, so the caller supplies rows with setItems and the tab with
     * setGallery.
     */
    public GalleryMenuDialog(Context context, ItemSelectListener listener) {
        super(context);

        init(context, null, listener);
    }

    /**
     * setItems runs before setupList, so the adapter created there already sees the list instance.
     */
    private void init(Context context, List<String> items, ItemSelectListener listener) {
        setItems(items);
        this.listener = listener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_gallery_menu);

        setupList();
        setupCancel();
    }

    private void setupList() {
        adapter = new ItemAdapter();

        ListView list = (ListView) findViewById(R.id.list);
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    private void setupCancel() {
        View btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryMenuDialog.this.dismiss();
            }
        });
    }

    @Override
    public void show() {
        Context context = getContext();
        if (!(context instanceof Activity) || !((Activity) context).isFinishing() && !isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || !isShowing()) {
                return;
            }
        }

        super.dismiss();
    }

    /**
     * Clears and then copies, so a null or empty argument leaves zero rows. For example, setItems
     * of two strings makes getCount return 2.
     */
    public void setItems(List<String> items) {
        if (this.items == null) {
            this.items = new ArrayList<String>();
        }

        this.items.clear();

        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    public void setHeight(int height) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height;
    }

    public void setGallery(GalleryTabActivity.TabType gallery)
    {
        this.gallery = gallery;
    }
}
