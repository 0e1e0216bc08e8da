/*
 * Shows people to share a chat with in a RecyclerView, as section title rows, an empty-state row
 * and person rows, using each UserInfo's view type to choose the layout and binding. The list is
 * kept in the items field, which the first setItems call also hands to ListAdapter, and later
 * calls copy into that same list. Tapping a person row flips that user's selected flag and the id
 * set, updates any second row for the same user, then passes the selected ids to the listener. A
 * listener must be set before taps have any effect.
 */
package norraren.app.futurepia.messenger.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model2.UserInfo;

public class ShareChatPeopleAdapter extends ListAdapter<UserInfo, RecyclerView.ViewHolder> {

    /**
     * Used only by the following-section title; setting it does not redraw anything, so set it
     * before the rows are bound.
     */
    private int followingCount = 0;

    private OnSelectionChangedListener listener;
    /**
     * Makes initSelection run once per adapter, on the first tap.
     */
    private boolean selectionInitialized = false;
    /**
     * Ids of the selected users; this same set object is passed to the listener on each change.
     */
    private Set<String> selectedIds;

    /**
     * Null until setItems is first called, and the add and toggle methods need it to be set by
     * then.
     */
    private List<UserInfo> items;

    public ShareChatPeopleAdapter() {
        super(DIFF_CALLBACK);
        selectedIds = new HashSet<>();
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(Set<String> selectedIds);
    }

    public class NoDataViewHolder extends RecyclerView.ViewHolder {
        public NoDataViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;

        public TitleViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.title);
        }

        /**
         * View types other than -1, -2 and -3 leave the title text as it was.
         */
        public void bind(UserInfo userInfo) {

            // -1: my profile title, -2: favorites title, -3: following title
            switch (userInfo.getViewType()) {
                case -1:
                    titleText.setText(itemView.getResources().getString(R.string.mypage_myinfo_tab_my_profile));
                    break;
                case -2:
                    titleText.setText(itemView.getResources().getString(R.string.mypage_friend_list_favorites));
                    break;
                case -3:
                    titleText.setText(itemView.getResources().getString(R.string.chat_share_number_of_following, followingCount));
                    break;
            }
        }
    }

    public class ChatPeopleViewHolder extends RecyclerView.ViewHolder {

        private ImageView profileImage;
        private TextView nameText;
        private ImageView selectIcon;

        public ChatPeopleViewHolder(View itemView) {
            super(itemView);

            profileImage = itemView.findViewById(R.id.profile_img);
            nameText = itemView.findViewById(R.id.user_name);
            selectIcon = itemView.findViewById(R.id.select);

            setupClickListener();
        }

        private void setupClickListener() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // While no listener is set, taps change nothing. A row being removed reports
                    // NO_POSITION and is skipped.
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        UserInfo userInfo = ShareChatPeopleAdapter.this.getItem(position);
                        toggleSelection(userInfo);
                        listener.onSelectionChanged(selectedIds);
                    }
                }
            });
        }

        public void bind(UserInfo userInfo) {

            // The corner radius is a bit under half the profile width, so a 44px width gives
            // (int)(44 / 2.2) = 20px.
            int imageRadious = (int) (itemView.getContext().getResources().getDimension(R.dimen.mypage_profile_width) / 2.2F);

            // Crop comes before rounding, so the image is first filled to the view's shape and
            // then its corners are cut.
            BitmapTransformation[] images = new BitmapTransformation[2];
            images[0] = new CenterCrop();
            images[1] = new RoundedCorners(imageRadious);

            Glide.with(itemView.getContext())
                    .load(userInfo.getBaseUrl() + userInfo.getProfileImagePath())
                    .transform(images)
                    .placeholder(R.drawable.ico_myaccount)
                    .into(profileImage);

            // Falls back to the user name when no nickname is set.
            if (userInfo.getNickname() != null) {
                nameText.setText(userInfo.getNickname());
            } else {
                nameText.setText(userInfo.getUserName());
            }

            if (userInfo.isSelected()) {
                selectIcon.setVisibility(View.VISIBLE);
            } else {
                selectIcon.setVisibility(View.GONE);
            }
        }
    }

    private void addSelectedId(String id) {
        selectedIds.add(id);
    }

    private void removeSelectedId(String id) {
        selectedIds.remove(id);
    }

    /**
     * Flips the first row equal to userInfo (by UserInfo.equals) and records or drops its id.
     * Example: the same user at positions 3 and 8, both unselected: row 3 becomes selected, its id
     * is added, and then row 8 is flipped to selected as well.
     */
    private void toggleSelection(UserInfo userInfo) {
        initSelection();

        // If the user is not found, the first block is skipped and no id changes.
        int firstIndex = items.indexOf(userInfo);
        if (firstIndex != -1) {
            UserInfo firstItem = getItem(firstIndex);
            if (firstItem.isSelected()) {
                firstItem.setSelected(false);
                removeSelectedId(firstItem.getUserIdx());
            } else {
                firstItem.setSelected(true);
                addSelectedId(firstItem.getUserIdx());
            }
            notifyItemChanged(firstIndex);
        }

        int lastIndex = items.lastIndexOf(userInfo);

        // Stops when the user appears only once or not at all.
        if (firstIndex == lastIndex || lastIndex == -1) {
            return;
        }

        // The second copy's flag is flipped on its own, and its id is not added or removed again
        // because the first copy has already done that.
        UserInfo lastItem = getItem(lastIndex);
        if (lastItem.isSelected()) {
            lastItem.setSelected(false);
        } else {
            lastItem.setSelected(true);
        }

        notifyItemChanged(lastIndex);
    }

    /**
     * Both checks always return false, so when a new list is submitted, every row counts as a
     * different item.
     */
    public static final DiffUtil.ItemCallback<UserInfo> DIFF_CALLBACK = new DiffUtil.ItemCallback<UserInfo>() {
        @Override
        public boolean areItemsTheSame(UserInfo oldItem, UserInfo newItem) {
            return false;
        }

        @Override
        public boolean areContentsTheSame(UserInfo oldItem, UserInfo newItem) {
            return false;
        }
    };

    /**
     * Marks every item present at the first tap as selectable. Items added later are not marked,
     * because the flag stops it from running again.
     */
    private void initSelection() {
        if (selectionInitialized) {
            return;
        }
        for (UserInfo item : items) {
            item.setSelectable(true);
        }

        selectionInitialized = true;
    }

    public boolean addItem(UserInfo item) {
        if (item == null) {
            return false;
        }

        // items must already be set by setItems, or this call fails.
        boolean result = items.add(item);
        if (result) {
            // tells adapter to refresh list.
            notifyItemInserted(getItemCount() - 1);
        }
        return result;
    }

    public boolean addItems(List<UserInfo> itemList) {
        if (itemList == null || itemList.isEmpty()) {
            return false;
        }
        // The start position is read before the add, so with 6 rows and 3 new ones the range
        // reported is positions 6 to 8.
        int startPos = getItemCount();
        int itemCount = itemList.size();
        boolean result = items.addAll(itemList);
        if (result) {
            notifyItemRangeInserted(startPos, itemCount);
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item: -1 to -3 are titles, -4 is the empty state, and any other
        // value is a person.
        return getItem(position).getViewType();
    }

    @Override
    protected UserInfo getItem(int position) {
        return super.getItem(position);
    }

    public void setFollowingCount(int count) {
        followingCount = count;
    }

    public void setListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The first call keeps the given list and submits it. Later calls copy the contents into that
     * kept list instead of submitting again.
     */
    public void setItems(List<UserInfo> items) {
        if (this.items == null) {
            this.items = items;
            submitList(items);
        } else if (this.items != items) {
            this.items.clear();
            this.items.addAll(items);
        }
        // Redraws every row whichever branch ran.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UserInfo userInfo = getItem(position);

        // -4: no data, -1/-2/-3: section titles, anything else: a person
        switch (userInfo.getViewType()) {
            // The empty-state row has no data to bind.
            case -4:
                break;

            case -1:
            case -2:
            case -3:
                ((TitleViewHolder)holder).bind(userInfo);
                break;

            default:
                ((ChatPeopleViewHolder)holder).bind(userInfo);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Must match the cases in onBindViewHolder, because the holder is cast there by view type.
        switch (viewType) {
            case -4: {
                View view = layoutInflater.inflate(R.layout.row_share_chat_people_no_data, parent, false);
                holder = new NoDataViewHolder(view);
                break;
            }

            case -1:
            case -2:
            case -3: {
                View view = layoutInflater.inflate(R.layout.row_share_chat_people_title, parent, false);
                holder = new TitleViewHolder(view);
                break;
            }

            default: {
                View view = layoutInflater.inflate(R.layout.row_share_chat_people, parent, false);
                holder = new ChatPeopleViewHolder(view);
                break;
            }
        }
        return holder;
    }
}
