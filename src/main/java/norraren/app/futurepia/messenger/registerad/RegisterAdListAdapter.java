/*
 * Shows file entries as ad rows with a date, title and count, and passes a tapped row's entry to
 * the registered click listener. The first list given to updateAds is kept in ads and is also
 * submitted to ListAdapter, so both refer to one list object. Later UPDATE and ADD calls change
 * that list in place and then notify RecyclerView directly, and clearAds resets it.
 */
package norraren.app.futurepia.messenger.registerad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.file.FileInfo;
import norraren.app.futurepia.messenger.listener.SafeClickListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtil;

public class RegisterAdListAdapter extends ListAdapter<FileInfo, RecyclerView.ViewHolder> {

    /**
     * This holds the first list given to updateAds without copying it, and later calls mutate it.
     * That first list must therefore be modifiable. A null value means no list is held yet.
     */
    private List<FileInfo> ads = null;

    private OnAdClickListener listener = null;

    public void setOnAdClickListener(OnAdClickListener listener) {
        this.listener = listener;
    }

    /**
     * Emptying the shown rows and dropping the held list makes the next updateAds take the
     * first-list path, whatever change type it passes.
     */
    public void clearAds() {
        if (ads != null) {
            submitList(null);
            ads = null;
        }
    }

    /**
     * A null list on the first call leaves ads null, so the next call takes the first-list path
     * again. When a list is already held, a null changeType does nothing.
     */
    public void updateAds(List<FileInfo> ads, ChangeType changeType) {

        if (this.ads == null) {
            this.ads = ads;
            submitList(ads);
            notifyDataSetChanged();
        } else if (changeType == ChangeType.UPDATE) {
            replaceAds(ads);
        } else if (changeType == ChangeType.ADD) {
            appendAds(ads);
        }
    }

    @Override
    protected FileInfo getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Appends ads to the end of the current list.
     */
    private void appendAds(List<FileInfo> newAdList) {
        // This mutates the list the adapter already shows, so only the new range needs notifying.
        // For example, 10 held rows plus 5 new ones inserts positions 10 to 14.
        final int oldSize = ads.size();
        final int delta = newAdList.size();
        ads.addAll(newAdList);
        notifyItemRangeInserted(oldSize, delta);
    }

    /**
     * Replaces the current list with the given ads.
     */
    private void replaceAds(List<FileInfo> newAdList) {
        ads.clear();
        ads.addAll(newAdList);
        // ads is the same object ListAdapter already holds, and submitting a list it already has
        // changes nothing. The notifyDataSetChanged call is what rebinds every row.
        submitList(ads);
        notifyDataSetChanged();
    }

    public enum ChangeType {
        UPDATE, ADD
    }

    public interface OnAdClickListener {
        void onAdClick(FileInfo info);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        FileInfo adInfo = getItem(i);
        ((RegisterAdViewHolder) holder).bind(adInfo);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        LogUtil.d("RegisterAdListAdapter", "## onCreateViewHolder vT : " + viewType);
        View view = inflater.inflate(R.layout.row_register_ad, parent, false);
        return new RegisterAdViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public class RegisterAdViewHolder extends RecyclerView.ViewHolder {

        private TextView dateView;
        private TextView titleView;
        private TextView countView;

        RegisterAdViewHolder(View v) {
            super(v);

            dateView = v.findViewById(R.id.date);
            titleView = v.findViewById(R.id.title);
            countView = v.findViewById(R.id.count);


            v.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // NO_POSITION is returned when the row was removed or the data changed before
                    // layout. In that case the tap is dropped rather than reading a wrong item.
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    final FileInfo item = getItem(position);
                    listener.onAdClick(item);
                }
            });
        }

        /**
         * A null entry leaves the views with whatever a previous bind set. The count comes from
         * parsing the checksum as a float, so a non-numeric checksum throws NumberFormatException.
         */
        public void bind(FileInfo adInfo) {

            if (adInfo == null) {
                LogUtil.d("RegisterAdListAdapter", "## bindTo adInfo null");
                return;
            }

            // date (stored in seconds)
            dateView.setText(AppUtils.formatDateDot(adInfo.getFileSize() * 1000L));

            // title
            titleView.setText(adInfo.getTitle());

            // count
            countView.setText(AppUtils.formatCount(Float.parseFloat(adInfo.getChecksum())));
        }
    }

    public static final DiffUtil.ItemCallback<FileInfo> DIFF_CALLBACK = new DiffUtil.ItemCallback<FileInfo>() {
        @Override
        public boolean areContentsTheSame(FileInfo oldItem, FileInfo newItem) {

            // A null title or checksum on the old item throws NullPointerException here. The date
            // is not compared, because it already decides item identity.
            if (!oldItem.getTitle().equals(newItem.getTitle())) {
                return false;
            }
            if (!oldItem.getChecksum().equals(newItem.getChecksum())) {
                return false;
            }

            return true;
        }

        @Override
        public boolean areItemsTheSame(FileInfo oldItem, FileInfo newItem) {
            // Items are matched by getFileSize, the same value bind shows as the date. Two entries
            // with equal values are treated as one item, and only their title and checksum are
            // compared.
            return oldItem.getFileSize() == newItem.getFileSize();
        }
    };

    public RegisterAdListAdapter() {
        super(DIFF_CALLBACK);
    }

}
