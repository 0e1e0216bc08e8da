/*
 * Shows feed members in a RecyclerView, each row with a profile image, a name and a follow or
 * unfollow button. The adapter keeps its own items list, which counts rows, binds them and serves
 * clicks. setData replaces that list and also hands it to submitList with the diff callback, while
 * addData and updateFollowState change it in place and notify directly. Clicks look up the item at
 * the holder's current position and go to the listener given at construction.
 */
package norraren.app.futurepia.messenger.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.model.media.Criteria;
import norraren.app.futurepia.messenger.model.media.RecentCriteria;
import norraren.app.futurepia.messenger.model.media.SavedCriteria;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class FeedMemberAdapter extends ListAdapter<Criteria, FeedMemberAdapter.FeedMemberViewHolder> {
    /**
     * Backing list for getItemCount, onBindViewHolder and the click handlers, so rows follow this
     * list rather than ListAdapter's current list.
     */
    private List<Criteria> items = new ArrayList<>();
    /**
     * May be null; both click handlers check it before calling.
     */
    private FeedMemberAdapter.FeedMemberListener listener;

    public FeedMemberAdapter(FeedMemberAdapter.FeedMemberListener listener) {
        super(new DiffUtil.ItemCallback<Criteria>() {
            // Items match only when both are of the same kind and share the same idx.
            @Override
            public boolean areItemsTheSame(@NonNull Criteria oldItem, @NonNull Criteria newItem) {
                if (oldItem instanceof RecentCriteria && newItem instanceof RecentCriteria) {
                    LogUtils.logInfo("FeedMemberAdapter", "areItemsTheSame : FeedUpInfo : return = " + (((RecentCriteria) oldItem).getIdx() == ((RecentCriteria) newItem).getIdx()));
                    return ((RecentCriteria) oldItem).getIdx() == ((RecentCriteria) newItem).getIdx();
                } else if (oldItem instanceof SavedCriteria && newItem instanceof SavedCriteria) {
                    LogUtils.logInfo("FeedMemberAdapter", "areItemsTheSame : RefeedInfo : return = " + (((SavedCriteria) oldItem).getIdx() == ((SavedCriteria) newItem).getIdx()));
                    return ((SavedCriteria) oldItem).getIdx() == ((SavedCriteria) newItem).getIdx();
                } else {
                    LogUtils.logInfo("FeedMemberAdapter", "areItemsTheSame :  return false ");
                    return false;
                }
            }

            @Override
            public boolean areContentsTheSame(@NonNull Criteria oldItem, @NonNull Criteria newItem) {
                // Content equality is left to Criteria.matches, so a row with the same kind and
                // idx is rebound only when matches returns false.
                boolean isSame = oldItem.matches(newItem);

                LogUtils.logInfo("FeedMemberAdapter", "areContentsTheSame :  return " + isSame);
                return isSame;
            }
        });
        this.listener = listener;
    }

    /**
     * Appends without submitList and notifies only the new range: with 10 items and 5 new ones,
     * positions 10 to 14 are reported inserted. Null or empty input does nothing.
     */
    public void addData(List<? extends Criteria> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }

        // Read before addAll so it is the first inserted position.
        int startPos = items.size();
        items.addAll(datas);
        LogUtils.logInfo("FeedMemberAdapter", "addData : " + items.size());
        notifyItemRangeInserted(startPos, datas.size());
    }

    /**
     * Sets the follow flag on every item whose user idx string equals userIdx, then rebinds all
     * rows so each button shows the new state, even when nothing matched.
     */
    public void updateFollowState(int userIdx, boolean isFollow) {
        if (items == null)
            return;

        for (Criteria item : items) {
            if (String.valueOf(userIdx).equals(item.getUserIdx())) {
                item.setFollow(isFollow);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns 0 when empty; otherwise the last item is read as RecentCriteria when it is one, else
     * as SavedCriteria.
     */
    public int getLastItemIdx() {
        LogUtils.logInfo("FeedMemberAdapter", "getLastItemIdx  : mUserInfoList " + ((items == null) ? "is null" : items.size()));
        if (items == null || items.isEmpty()) {
            return 0;
        } else {
            Criteria item = items.get(items.size() - 1);
            if (item instanceof RecentCriteria) {
                return ((RecentCriteria) item).getIdx();
            } else {
                return ((SavedCriteria) item).getIdx();
            }
        }
    }

    /**
     * Returns the live backing list, so changes made through it reach the rows without any
     * notification.
     */
    public List<Criteria> getItems() {
        return items;
    }

    public int indexOfItem(int userIdx) {
        if (items == null)
            return -1;

        int index;
        for (index = 0; index < items.size(); index++) {
            if (String.valueOf(userIdx).equals(items.get(index).getUserIdx())) {
                break;
            }
        }

        // index equals size when the loop found no match: items with user idx 5 and 9, searched
        // for 7, leave index 2 and give -1; an empty list leaves index 0, equal to size 0.
        if (items.isEmpty() || items.size() == index)
            return -1;

        return index;
    }

    @Override
    public int getItemCount() {
        // Counts the adapter's own list, so items appended by addData are counted even though
        // submitList is not called there.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FeedMemberViewHolder viewHolder, int position) {
        Criteria userPreview = items.get(position);
        Context context = viewHolder.itemView.getContext();
        AppUtils.loadProfileImage(context, viewHolder.profileView, userPreview.getProfileImageKey(), userPreview.getProfileImageUrl());

        viewHolder.nameView.setText(userPreview.getName());

        UserManager userManager = new UserManager();
        // The idx from UserManager is compared as a string with the row's user idx; a match hides
        // the button.
        if (userManager.getUserIdx(context).equals(String.valueOf(userPreview.getUserIdx()))) {
            viewHolder.friendButton.setVisibility(View.GONE);
        } else {
            if (userPreview.isFollow()) {
                // Visibility is set in both branches because holders are recycled, and a holder
                // last bound to a hidden-button row would otherwise stay hidden.
                viewHolder.friendButton.setVisibility(View.VISIBLE);
                viewHolder.friendButton.setSelected(false);
                viewHolder.friendText.setText(context.getString(R.string.mypage_myprofile_friend_list_remove_friend));
                viewHolder.friendText.setTextColor(context.getResources().getColor(R.color.c_666666));
            } else {
                viewHolder.friendButton.setVisibility(View.VISIBLE);
                // Not followed: selected state with add-friend text and a different color.
                viewHolder.friendButton.setSelected(true);
                viewHolder.friendText.setText(context.getString(R.string.homepage_feed_follow_add_friend));
                viewHolder.friendText.setTextColor(context.getResources().getColor(R.color.Color_99));
            }
        }
    }

    @NonNull
    @Override
    public FeedMemberAdapter.FeedMemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false so RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.row_feed_member, parent, false);

        return new FeedMemberAdapter.FeedMemberViewHolder(view);
    }

    /**
     * Refills the same list object, then passes it to submitList and also forces a full rebind.
     * datas must not be null, since ArrayList.addAll throws on null.
     */
    public void setData(List<? extends Criteria> datas) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        items.addAll(datas);
        LogUtils.logInfo("FeedMemberAdapter", "setData : " + ((items == null) ? "is null" : items.size()));

        submitList(items);
        notifyDataSetChanged();
    }

    /**
     * Inner rather than static, so the handlers read the adapter's items and listener.
     */
    class FeedMemberViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView profileView;
        FrameLayout friendButton;
        TextView friendText;

        FeedMemberViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name);
            profileView = itemView.findViewById(R.id.iv_profile);
            friendButton = itemView.findViewById(R.id.btn_friend);
            friendText = itemView.findViewById(R.id.tv_friend);

            friendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at click time; NO_POSITION means the holder is not bound to
                    // a row, and returning avoids an out-of-range get.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION)
                        return;
                    Criteria item = items.get(pos);

                    if (listener != null) {
                        // Followed items raise unfollow, others follow; the flag itself is changed
                        // only through updateFollowState.
                        if (item.isFollow()) {
                            listener.onUnfollowClick(pos, item, v);
                        } else {
                            listener.onFollowClick(pos, item, v);
                        }
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION)
                        return;
                    Criteria item = items.get(pos);

                    if (listener != null) {
                        listener.onItemClick(pos, item, v);
                    }
                }
            });
        }
    }

    /**
     * Each callback gets the adapter position, the item at it and the clicked view.
     */
    public interface FeedMemberListener {
        void onItemClick(int position, Criteria item, View v);
        void onFollowClick(int position, Criteria item, View v);
        void onUnfollowClick(int position, Criteria item, View v);
    }
}
