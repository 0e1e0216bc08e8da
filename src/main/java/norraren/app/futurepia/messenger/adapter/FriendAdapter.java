/*
 * Backs a sectioned friend list in which header, margin and body rows are all UserInfo objects
 * told apart by their item type, and every row inflates the same layout with the matching part
 * made visible. The items list is what the RecyclerView shows, while sourceItems holds the full
 * set that the Filter searches and that rename, favorite and remove calls keep in step. Section
 * bounds are never stored; they are found each time by scanning for the favorite header, the
 * friend header and the margin row. The favorite section runs from its header up to the margin,
 * and the friend section runs from its header to the end of the list. Most mutators send a precise
 * insert, remove or change notification so row animations stay correct, while setItems,
 * showFilteredItems and replaceItems redraw everything.
 */
package norraren.app.futurepia.messenger.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.common.Constants.FriendViewType;
import norraren.app.futurepia.messenger.model2.UserInfo;

/**
 * 친구 리스트 어댑터
 * */

public class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Chooses how applyChange treats incoming rows: UPDATE swaps the whole list for them, ADD
     * appends them after the current rows.
     */
    public enum ChangeType {
        UPDATE,
        ADD
    }

    /**
     * Rows as displayed; setItems adopts the caller's list object itself, so later edits here also
     * change that list.
     */
    private List<UserInfo> items = null;                   // set list
    /**
     * Unfiltered copy the Filter searches; stays null until setFilterSource or setFavorite fills
     * it, and the filter needs it filled first.
     */
    private List<UserInfo> sourceItems;                    // set list for filtering

    /**
     * When true, the favorite badge is hidden on every body row.
     */
    private boolean hideBadge = false;
    /**
     * Friend count last written by an expanded friend header, reused when the header is drawn
     * collapsed.
     */
    private int friendCount = 0;

    /**
     * Rows go after the existing ones, so the insert starts at the old size: 5 rows plus 3 new
     * ones notify positions 5 to 7.
     */
    private void appendItems(List<UserInfo> newItems) {
        int start = items.size();
        int count = newItems.size();

        items.addAll(newItems);

        notifyItemRangeInserted(start, count);
    }

    /**
     * Copies into the existing list object rather than adopting newItems, then redraws every row.
     */
    private void replaceItems(List<UserInfo> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void addItems(List<UserInfo> items) {
        int start = this.items.size();
        int count = items.size();

        this.items.addAll(items);

        notifyItemRangeInserted(start, count);
    }

    /**
     * Updates every row whose public key matches, not just the first, and notifies each one; rows
     * without a key are skipped, and sourceItems is updated without notification because it is not
     * on screen.
     */
    public void renameItem(String nickname, String public_key) {
        for (int i = 0; i < items.size(); i++) {
            UserInfo item = items.get(i);

            if (item.getPublicKey() != null && item.getPublicKey().equals(public_key)) {
                items.get(i).setNickname(nickname);
                notifyItemChanged(i);
            }
        }

        if (sourceItems != null) {
            for (int i = 0; i < sourceItems.size(); i++) {
                UserInfo item = sourceItems.get(i);

                if (item.getPublicKey() != null && item.getPublicKey().equals(public_key)) {
                    sourceItems.get(i).setNickname(nickname);
                }
            }
        }
    }

    /**
     * Removes the rows strictly between the favorite header and the margin, so both of those rows
     * stay, going backwards so the lower indices are still valid while removing. With the header
     * at 0 and the margin at 4, rows 3, 2 and 1 go and the range (1, 3) is reported; with no
     * margin (-1) nothing is removed.
     */
    public void clearFavoriteItems() {
        int count = 0;

        int start = getFavoriteHeaderIndex();
        int end = getMarginIndex();
        for (int i = end - 1; i > start; i--) {
            items.remove(i);
            count++;
        }

        notifyItemRangeRemoved(start + 1, count);
    }

    /**
     * Removes every row after the friend header, from the end backwards: with the header at 5 and
     * 9 rows, rows 8 to 6 go and (6, 3) is reported. Without a friend header the start is -1, so
     * the whole list is removed from position 0.
     */
    public void clearFriendItems() {
        int count = 0;

        int start = getFriendHeaderIndex();
        int end = items.size();
        for (int i = end - 1; i > start; i--) {
            items.remove(i);
            count++;
        }

        notifyItemRangeRemoved(start + 1, count);
    }

    /**
     * Returns the index of the first favorite header row, or -1 when none is present; the two
     * index lookups below follow the same rule.
     */
    public int getFavoriteHeaderIndex() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemType() == FriendViewType.MY_FAVORITE_HEADER) {
                return i;
            }
        }

        return -1;
    }

    public int getFriendHeaderIndex() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemType() == FriendViewType.MY_FRIEND_HEADER) {
                return i;
            }
        }

        return -1;
    }

    public UserInfo getItem(int index) {
        return items.get(index);
    }

    /**
     * Returns the live list, so changes made through it reach the screen only after the caller
     * notifies the adapter.
     */
    public List<UserInfo> getItems() {
        return items;
    }

    /**
     * The margin row marks where the favorite section ends.
     */
    public int getMarginIndex() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemType() == FriendViewType.MARGIN) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Only flips the header's flag and redraws its arrow; rows of the section are neither added
     * nor removed here.
     */
    public void setFavoriteExpanded(boolean expanded) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemType() == FriendViewType.MY_FAVORITE_HEADER) {
                items.get(i).setExpanded(expanded);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void setFriendExpanded(boolean expanded) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemType() == FriendViewType.MY_FRIEND_HEADER) {
                items.get(i).setExpanded(expanded);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Each call builds a new Filter. performFiltering works on a copy of sourceItems: an empty
     * query returns every row, header rows included, and any other query keeps rows whose nickname
     * contains it ignoring case, so "ab" matches "Cabin".
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();

                List<UserInfo> results = new ArrayList<>();
                List<UserInfo> subItems = new ArrayList<>();
                subItems.addAll(sourceItems);
                if (charString.isEmpty()) {
                    results = subItems;
                } else {
                    for (UserInfo item : subItems) {
                        if (item.getNickname().toLowerCase().contains(charString.toLowerCase())) {
                            results.add(item);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = results;

                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread; the cast holds because performFiltering always hands over
                // an ArrayList.
                showFilteredItems((ArrayList<UserInfo>) filterResults.values);
            }
        };
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Searches only rows before the margin, the favorite section, and removes the first match. A
     * row matches when both account and public key are equal, or, when the accounts differ, on
     * public key alone. If there is no margin, getMarginIndex returns -1 and nothing is searched.
     */
    public void removeItem(UserInfo beDeletedUser) {
        for (int i = 0; i < getMarginIndex(); i++) {
            UserInfo oldUser = items.get(i);

            if (oldUser.getAccount() != null && oldUser.getAccount().equals(beDeletedUser.getAccount())) {
                if (oldUser.getPublicKey() != null && oldUser.getPublicKey().equals(beDeletedUser.getPublicKey())) {
                    items.remove(i);
                    notifyItemRemoved(i);

                    break;
                }
            } else if (oldUser.getPublicKey() != null && oldUser.getPublicKey().equals(beDeletedUser.getPublicKey())) {
                items.remove(i);
                notifyItemRemoved(i);

                break;
            }
        }
    }

    /**
     * Uses the same match rule as removeItem across all rows and removes every match; the i--
     * makes the loop test again the row that slid into the freed index.
     */
    public void removeItemFromAll(UserInfo beDeletedUser) {
        for (int i = 0; i < items.size(); i++) {
            UserInfo oldUser = items.get(i);

            if (oldUser.getAccount() != null && oldUser.getAccount().equals(beDeletedUser.getAccount())) {
                if (oldUser.getPublicKey() != null && oldUser.getPublicKey().equals(beDeletedUser.getPublicKey())) {
                    items.remove(i);
                    notifyItemRemoved(i);
                    i--;
                }
            } else if (oldUser.getPublicKey() != null && oldUser.getPublicKey().equals(beDeletedUser.getPublicKey())) {
                items.remove(i);
                notifyItemRemoved(i);
                i--;
            }
        }

        if (sourceItems != null) {
            for (int i = 0; i < sourceItems.size(); i++) {
                UserInfo oldUser = sourceItems.get(i);

                if (oldUser.getAccount() != null && oldUser.getAccount().equals(beDeletedUser.getAccount())) {
                    if (oldUser.getPublicKey() != null && oldUser.getPublicKey().equals(beDeletedUser.getPublicKey())) {
                        sourceItems.remove(i);
                        i--;
                    }
                } else if (oldUser.getPublicKey() != null && oldUser.getPublicKey().equals(beDeletedUser.getPublicKey())) {
                    sourceItems.remove(i);
                    i--;
                }
            }
        }

        // The friend header is redrawn so its count reflects the removals.
        int friendIndex = getFriendHeaderIndex();
        notifyItemChanged(friendIndex);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast always succeeds because onCreateViewHolder creates only FriendViewHolder.
        final FriendViewHolder holder1 = (FriendViewHolder) viewHolder;

        if (position >= items.size()) {
            return;
        }

        UserInfo friend = items.get(position);

        // All four branches set all four parts, since a recycled view keeps whatever visibility
        // its previous row left.
        if (friend.getItemType() == FriendViewType.MY_FAVORITE_HEADER) {
            holder1.bodyLayout.setVisibility(View.GONE);
            holder1.favoriteHeader.setVisibility(View.VISIBLE);
            holder1.friendHeader.setVisibility(View.GONE);
            holder1.marginView.setVisibility(View.GONE);

            if (friend.isExpanded()) {
                holder1.favoriteArrow.setImageDrawable(holder1.getItemView().getResources().getDrawable(R.drawable.btn_list_up_r));
            } else {
                holder1.favoriteArrow.setImageDrawable(holder1.getItemView().getResources().getDrawable(R.drawable.btn_list_down_r));
            }
        } else if (friend.getItemType() == FriendViewType.MY_FRIEND_HEADER) {
            holder1.bodyLayout.setVisibility(View.GONE);
            holder1.favoriteHeader.setVisibility(View.GONE);
            holder1.friendHeader.setVisibility(View.VISIBLE);
            holder1.marginView.setVisibility(View.GONE);

            // The count is the number of rows after the friend header: with the header at 5 and 12
            // rows it shows 6, and that value is kept in friendCount for the collapsed state.
            int friendIndex = getFriendHeaderIndex();
            if (friend.isExpanded()) {
                holder1.friendArrow.setImageDrawable(holder1.getItemView().getResources().getDrawable(R.drawable.btn_list_up_r));
                holder1.countText.setText(friendIndex >= 0 ? String.valueOf(items.size() - 1 - friendIndex) : "0");
                friendCount = Integer.valueOf(holder1.countText.getText().toString());
            } else {
                holder1.friendArrow.setImageDrawable(holder1.getItemView().getResources().getDrawable(R.drawable.btn_list_down_r));
                holder1.countText.setText(String.valueOf(friendCount));
            }
        } else if (friend.getItemType() == FriendViewType.MARGIN) {
            holder1.bodyLayout.setVisibility(View.GONE);
            holder1.favoriteHeader.setVisibility(View.GONE);
            holder1.friendHeader.setVisibility(View.GONE);
            holder1.marginView.setVisibility(View.VISIBLE);
        } else if (friend.getItemType() == FriendViewType.BODY) {
            holder1.bodyLayout.setVisibility(View.VISIBLE);
            holder1.favoriteHeader.setVisibility(View.GONE);
            holder1.friendHeader.setVisibility(View.GONE);
            holder1.marginView.setVisibility(View.GONE);

            String picPath = friend.getProfileUrlPrefix() + friend.getProfileFileName();
            // The corner radius is the profile width dimension divided by 2.2, so 88 px gives 40
            // px, which makes the square image look round.
            int size = (int) (holder1.getItemView().getResources().getDimension(R.dimen.mypage_profile_width) / 2.2f);

            BitmapTransformation[] transformations = new BitmapTransformation[]{
                    new CenterCrop(),
                    new RoundedCorners(size)
            };

            Glide.with(holder1.getItemView())
                    .load(picPath)
                    .transform(transformations)
                    .placeholder(R.drawable.ico_myaccount)
                    .into(holder1.picture);

            holder1.nickname.setText(friend.getNickname());

            if (friend.isJoinDateVisible()) {
                holder1.joinDate.setText(friend.getJoinDate());
            }
            // The badge appears only at or after the margin index, so not inside the favorite
            // section; with no margin the index is -1 and every position passes.
            if (friend.isFavorite() && !hideBadge && holder1.getAdapterPosition() >= getMarginIndex()) {
                holder1.favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                holder1.favoriteIcon.setVisibility(View.GONE);
            }

            // A recommended user always shows the add button; anyone else shows it only when
            // registered and not yet a friend.
            if (!friend.isRecommended() && (friend.isFriend() || !friend.isRegistered())) {
                holder1.addButton.setVisibility(View.GONE);
            } else {
                holder1.addButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public class FriendViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView picture = null;
        TextView nickname = null;
        TextView joinDate = null;
        ImageView favoriteIcon = null;
        LinearLayout addButton = null;

        LinearLayout bodyLayout = null;
        LinearLayout favoriteHeader = null;
        LinearLayout friendHeader = null;

        TextView countText = null;
        ImageView favoriteArrow = null;
        ImageView friendArrow = null;
        View marginView = null;


        public FriendViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            picture = itemView.findViewById(R.id.iv_people_img);
            nickname = itemView.findViewById(R.id.tv_people_nickname);
            joinDate = itemView.findViewById(R.id.tv_people_join_date);
            favoriteIcon = itemView.findViewById(R.id.iv_favorite);
            addButton = itemView.findViewById(R.id.btn_add_recommend_people_to_my_friend);

            bodyLayout = itemView.findViewById(R.id.linear_body);
            favoriteHeader = itemView.findViewById(R.id.linear_favorite_header);
            friendHeader = itemView.findViewById(R.id.linear_friend_header);

            countText = itemView.findViewById(R.id.tv_people_num);
            favoriteArrow = itemView.findViewById(R.id.iv_favorite_select_show);
            friendArrow = itemView.findViewById(R.id.iv_friends_select_show);
            marginView = itemView.findViewById(R.id.v_margin);
        }

        public View getItemView() {
            return itemView;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;

        // Inflated without a parent, so the layout params are set explicitly to full width and
        // content height.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_friend, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        holder = new FriendViewHolder(view);

        return holder;
    }

    /**
     * Keeps the first count rows, or all of them if count exceeds the size, and sends no
     * notification, so the caller must redraw.
     */
    public void truncateItems(int count) {
        List<UserInfo> newItems = new ArrayList<>();

        for (int i = 0; i < count && i < items.size(); i++) {
            newItems.add(items.get(i));
        }

        items.clear();
        items.addAll(newItems);
    }

    /**
     * Looks only after the friend header; with no header the start is 0 and the whole list is
     * searched. Only the first match is changed.
     */
    public void setFavorite(String publicKey, boolean favorite) {
        int start = getFriendHeaderIndex() + 1;

        for (int i = start; i < items.size(); i++) {
            UserInfo item = items.get(i);

            if (item.getPublicKey() != null && item.getPublicKey().equals(publicKey)) {
                items.get(i).setFavorite(favorite);
                notifyItemChanged(i);
                break;
            }
        }

        // Seeding the filter source from the current rows keeps the flag through a later filter.
        // Both lists then hold the same UserInfo objects.
        if (sourceItems == null) {
            sourceItems = new ArrayList<>();
            sourceItems.addAll(items);
        }

        if (sourceItems != null) {
            for (int i = 0; i < sourceItems.size(); i++) {
                UserInfo item = sourceItems.get(i);

                if (item.getPublicKey() != null && item.getPublicKey().equals(publicKey)) {
                    sourceItems.get(i).setFavorite(favorite);
                    break;
                }
            }
        }
    }

    /**
     * Clears the previous list before adopting the caller's list by reference.
     */
    public void setItems(List<UserInfo> items) {
        if (this.items != null) {
            this.items.clear();
        }

        this.items = items;
        notifyDataSetChanged();
    }

    public void applyChange(List<UserInfo> newItems, ChangeType changeType) {
        if (changeType == ChangeType.UPDATE) {
            replaceItems(newItems);
        } else if (changeType == ChangeType.ADD) {
            appendItems(newItems);
        }
    }

    /**
     * Copies the entries, so later changes to the caller's list do not change what the filter
     * searches.
     */
    public void setFilterSource(List<UserInfo> newItems) {
        if (sourceItems == null) {
            sourceItems = new ArrayList<>();
        }

        sourceItems.clear();
        sourceItems.addAll(newItems);
    }

    /**
     * A null result leaves the list empty.
     */
    public void showFilteredItems(List<UserInfo> results) {
        items.clear();

        if (results != null) {
            items.addAll(results);
        }

        notifyDataSetChanged();
    }

    /**
     * Two rows count as the same entry when their ids are equal; their contents are compared with
     * equals.
     */
    public class DiffCallback extends DiffUtil.Callback {
        private final List<UserInfo> oldItems;
        private final List<UserInfo> newItems;

        public DiffCallback(List<UserInfo> oldItems, List<UserInfo> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return (oldItems.get(oldItemPosition).getId() == newItems.get(newItemPosition).getId());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Relies on UserInfo.equals to decide whether a row needs redrawing.
            return (oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition)));
        }
    }

    /**
     * The callback holds a reference to items itself, so the diff must finish before items is
     * cleared and refilled. dispatchUpdatesTo then runs after the swap, so that the notifications
     * describe data the adapter already holds.
     */
    public void updateWithDiff(List<UserInfo> newItems) {
        final DiffCallback diffCallback = new DiffCallback(items, newItems);
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);

        items.clear();
        items.addAll(newItems);

        diffResult.dispatchUpdatesTo(this);
    }
}
