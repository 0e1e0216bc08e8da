/*
 * Shows recommended users as rows with a profile picture, a name, a follow button and a close
 * button, backed by a list of UserInfo. The first updateItems copies the incoming users into a new
 * list and submits it; later calls refill or extend that same list in place and send matching
 * notify calls. Tapping the picture opens the user's profile, follow goes to a
 * RecommendClickListener, and close removes the row and then tells an OnItemRemovedListener.
 */
package norraren.app.futurepia.messenger.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.link.LinkNavigator;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

//----------------------------------------------------------------------------------------------
public class RecommendFriendAdapter extends ListAdapter<UserInfo, RecyclerView.ViewHolder>
{
    /**
     * Null until the first updateItems; after that it is the list passed to submitList, changed in
     * place.
     */
    private List<UserInfo> items = null;
    private OnItemRemovedListener listener;
    private RecommendClickListener clickListener;
    //----------------------------------------------------------------------------------------------
    public RecommendFriendAdapter()
    {
        super(DIFF_CALLBACK);
    }
    //----------------------------------------------------------------------------------------------
    private void appendItems(List<UserInfo> newItems) {
        // Only the appended range is announced: with 10 existing rows and 5 new ones, an insert of
        // 5 rows starting at 10 is reported.
        int previousCount = items.size();
        int addCount = newItems.size();

        items.addAll(newItems);

        notifyItemRangeInserted(previousCount, addCount);
    }

    private void replaceItems(List<UserInfo> newItems) {
        // The submitted list is refilled in place, and every row is redrawn.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Ignored before the first updateItems; otherwise it removes and announces only that row, so
     * the index must be in range.
     */
    public void removeItemAt(int position) {
        if (items == null)
            return;

        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    protected UserInfo getItem(int position) {
        return super.getItem(position);
    }

    public void setClickListener(RecommendClickListener listener) {
        clickListener = listener;
    }
    //----------------------------------------------------------------------------------------------
    public void updateItems(List<UserInfo> newItems, RecommendUpdateMode updateMode) {
        // A null list is ignored, even on the first call.
        if(newItems == null)
            return;

        if (items == null) {
            // The first call copies the users into a fresh ArrayList, so later in-place changes
            // never touch the caller's list.
            items = new ArrayList<>();
            items.addAll(newItems);

            submitList(items);
            notifyDataSetChanged();
        }
        else {
            // Later calls replace or append; any other mode is ignored.
            if (updateMode == RecommendUpdateMode.UPDATE) {
                replaceItems(newItems);
            }
            else if (updateMode == RecommendUpdateMode.ADD) {
                appendItems(newItems);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position)
    {
        return super.getItemViewType(position);
    }
    //----------------------------------------------------------------------------------------------
    public void setRemovedListener(OnItemRemovedListener listener) {
        this.listener = listener;
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // onCreateViewHolder creates no other kind of holder, so every row is bound here.
        if(holder instanceof RecommendViewHolder)
        {
            RecommendViewHolder recommendViewHolder = (RecommendViewHolder) holder;
            UserInfo item = getItem(position);
            recommendViewHolder.bind(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_recommend_friend, parent,false);
        RecommendViewHolder recommendViewHolder = new RecommendViewHolder(view);
        return recommendViewHolder;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the picture stops a reused row from showing the previous user's image before
        // the new one loads.
        if(holder instanceof RecommendViewHolder){
            ((RecommendViewHolder) holder).clearImage();
        }
    }
    //----------------------------------------------------------------------------------------------
    public class RecommendViewHolder extends RecyclerView.ViewHolder
    {
        private View closeButton;
        private ImageView profileImage;
        private TextView nameText;
        private TextView followButton;
        //----------------------------------------------------------------------------------------------
        RecommendViewHolder(View view) {
            super(view);
            closeButton = view.findViewById(R.id.close);
            profileImage = (ImageView) view.findViewById(R.id.profile);
            nameText = (TextView) view.findViewById(R.id.name);
            followButton = (TextView) view.findViewById(R.id.follow);
            //--------------------------------------------------------
            setupListeners();
        }
        //----------------------------------------------------------------------------------------------
        private void setupListeners() {
            // Listeners are attached once per holder and read the position on each click, so they
            // follow the row as the list changes.
            profileImage.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    int pos = getAdapterPosition();
                    UserInfo userInfo = RecommendFriendAdapter.this.getItem(pos);

                    // Nothing opens for a missing user or an empty user id; the id is passed
                    // through Integer.valueOf.
                    if(userInfo == null)
                        return;

                    String userId = userInfo.getUserId();
                    if(userId == null || userId.isEmpty())
                        return;

                    new LinkNavigator().openUserProfile(itemView.getContext(), Integer.valueOf(userId));
                }
            });

            followButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Follow is forwarded only when a click listener is set, with the user and the
                    // current position.
                    if (clickListener != null) {
                        int position = getAdapterPosition();
                        UserInfo userInfo = RecommendFriendAdapter.this.getItem(position);

                        clickListener.onFollowClick(userInfo, getAdapterPosition());
                    }
                }
            });

            closeButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    int position = getAdapterPosition();
                    // A row that is being removed or changed has no adapter position, so the tap
                    // is dropped.
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    // The row is removed before the listener runs, so the listener sees the
                    // shorter list.
                    removeItemAt(position);
                    if (listener != null) {
                        listener.onItemRemoved();
                    }
                }
            });
        }
        //----------------------------------------------------------------------------------------------
        public void bind(UserInfo item)
        {
            LogUtils.logInfo("FollowerAdapter", "## ViewHolder bindTo");
            // A null user leaves the row's views as they were.
            if(item == null)
            {
                LogUtils.logInfo("FollowerAdapter", "## bindTo recommendFriendInfo null");
                return;
            }

            // The picture loads from the profile domain and path, with the account icon drawable
            // also passed in.
            AppUtils.loadCircleImage(itemView.getContext(), profileImage, item.getProfileDomain(), item.getProfilePath(), R.drawable.ico_myaccount);
            nameText.setText(item.getNickname());
        }

        public void clearImage() {
            profileImage.setImageResource(0);
        }
    }
    //----------------------------------------------------------------------------------------------
    public static final DiffUtil.ItemCallback<UserInfo> DIFF_CALLBACK = new DiffUtil.ItemCallback<UserInfo>()
    {
        @Override
        public boolean areItemsTheSame(@NonNull UserInfo oldItem, @NonNull UserInfo newItem)
        {
            // Users are the same item when getUniqueKey matches, and have the same contents when
            // getUserId matches.
            return oldItem.getUniqueKey().equals(newItem.getUniqueKey());
        }

        @Override
        public boolean areContentsTheSame(@NonNull UserInfo oldItem, @NonNull UserInfo newItem) {
            if(!oldItem.getUserId().equals(newItem.getUserId()))
                return false;

            return true;
        }
    };
    //----------------------------------------------------------------------------------------------
    public enum RecommendUpdateMode {
        /**
         * UPDATE replaces the list and ADD appends to it; both apply only after the first
         * updateItems.
         */
        UPDATE, ADD
    }

    public interface OnItemRemovedListener {
        void onItemRemoved();
    }

    public interface RecommendClickListener {
        void onFollowClick(UserInfo user, int position);
    }

}
