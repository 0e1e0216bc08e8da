/*
 * Lists people in rows with avatar, nickname, optional join date, favorite mark and add button,
 * led by one header row only for the sign-up recommended friend source. setSourceType sets
 * headerCount to 1 for that source and 0 otherwise, and each conversion between adapter position
 * and list index adds or subtracts it. items holds what is displayed, while filteredItems is a
 * snapshot that the nickname filter searches and selectItems restores from; applySelection,
 * updateFlags and updateStatus fill it from items. A tap on the add button sends the person and
 * source to an ItemIntListener.
 */
package norraren.app.futurepia.messenger.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.setting.RecFriendActivity;
import norraren.app.futurepia.messenger.listener.ItemIntListener;
import norraren.app.futurepia.messenger.model2.UserInfo;

public class RecommendedFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private enum ViewType{HEADER, PEOPLE}

    public enum UpdateType{UPDATE, ADD}

    /**
     * Stays null until setItems runs, so the other methods that read it need setItems first.
     */
    private List<UserInfo> items;
    private List<UserInfo> filteredItems;
    /**
     * headerCount is 1 with the header row and 0 without; source is the raw value given to
     * setSourceType and is compared against the sign-up recommended friend ordinal.
     */
    private int headerCount = 0, source;
    private ItemIntListener listener = null;
    /**
     * When true, favorite icons stay hidden even for favorite people; nothing in this class sets
     * it.
     */
    private boolean suppressFavorite = false;
    private ArrayList<PeopleViewHolder> viewHolders = new ArrayList<>();

    /**
     * The listener is taken from the context only when that context implements ItemIntListener;
     * setListener can replace it later.
     */
    public RecommendedFriendAdapter(Context context) {

        if(context instanceof ItemIntListener)
            listener = (ItemIntListener)context;
    }

    private void appendItems(List<UserInfo> newItems){

        // The insert position counts the header row: with 10 people and a header, 5 new people are
        // reported as inserted starting at adapter position 11.
        final int startIndex = items.size() + headerCount;
        final int count = newItems.size();

        items.addAll(newItems);
        notifyItemRangeInserted(startIndex, count);

    }

    private void replaceItems(List<UserInfo> newItems){

        items.clear();
        items.addAll(newItems);

        notifyDataSetChanged();
    }

    /**
     * Only the first person with that username is renamed, and its row is redrawn at the list
     * index plus headerCount. The matching entry in filteredItems is renamed too but not redrawn,
     * since that list is not displayed.
     */
    public void updateNickname(String nickname, String username){
        int i,j;
        for(i= 0; i<items.size(); i++){
            if(items.get(i).getUsername().equals(username)){
                items.get(i).setNickname(nickname);
                notifyItemChanged(i + headerCount);
                break;
            }
        }

        if(filteredItems !=null) {
            for (j = 0; j < filteredItems.size(); j++) {
                if (filteredItems.get(j).getUsername().equals(username)) {
                    filteredItems.get(j).setNickname(nickname);
                    break;
                }
            }
        }
    }

    public UserInfo getItem(int position){
        // Turns an adapter position into a list index; with a header, position 0 gives -1 and
        // returns null, while position 3 gives the third person. Positions past the end and
        // negative positions such as -1 also return null.
        position = position - headerCount;

        if(items.size() > 0 && position >= 0 && items.size()>position) return items.get(position);
        return null;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Searches the filteredItems snapshot, not the displayed list, so each query
                // starts again from the full set; an empty query returns a copy of the whole
                // snapshot. Matching is a case-insensitive substring test on the nickname: the
                // query "an" keeps "Ann" and "Dan". filteredItems must be non-null by this point.
                String charString = charSequence.toString();
                List<UserInfo> filtered=new ArrayList<>();
                List<UserInfo> temp=new ArrayList<>();
                temp.addAll(filteredItems);
                if (charString.isEmpty()) {
                    filtered = temp;
                } else {
                    for (UserInfo item : temp) {
                        if (item.getNickname().toLowerCase().contains(charString.toLowerCase())) {
                            filtered.add(item);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The result replaces the displayed items, while filteredItems stays unchanged for
                // the next search.
                setFilteredItems((ArrayList<UserInfo>) filterResults.values);
            }
        };
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header when headerCount is 1.
        return items.size() + headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        ViewType type = ViewType.PEOPLE;

        // Checks source rather than headerCount; both are set by setSourceType, which therefore
        // has to run before the list is shown.
        if(position == 0 && source == RecFriendActivity.FriendSource.FROM_MARK_SIGN_UP_RECOMMENDED_FRIEND.ordinal())
            type = ViewType.HEADER;

        return type.ordinal();
    }
    /**
     * Although two branches test the status message, each removes only on an equal non-null
     * username, so the net effect is removing the first person whose username equals item's. The
     * same person is also removed from filteredItems, with no redraw.
     */
    public void removeItem(UserInfo item){
        int i,j;

        for(i=0; i<items.size(); i++){
            UserInfo result = items.get(i);
            if(result.getStatusMessage() != null && result.getStatusMessage().equals(item.getStatusMessage())){
                if(result.getUsername() != null && result.getUsername().equals(item.getUsername())){
                    items.remove(i);
                    notifyDataSetChanged();
                    break;
                }
            }
            else if(result.getUsername() != null && result.getUsername().equals(item.getUsername())){
                items.remove(i);
                notifyDataSetChanged();
                break;
            }
        }

        if(filteredItems !=null) {
            for (j = 0; j < filteredItems.size(); j++) {
                UserInfo result = filteredItems.get(j);
                if (result.getStatusMessage() != null && result.getStatusMessage().equals(item.getStatusMessage())) {
                    if (result.getUsername() != null && result.getUsername().equals(item.getUsername())) {
                        filteredItems.remove(j);
                        break;
                    }
                } else if (result.getUsername() != null && result.getUsername().equals(item.getUsername())) {
                    filteredItems.remove(j);
                    break;
                }

            }
        }
    }

    /*
     * DiffUtil
     */
    private void applyDiff(List<UserInfo> newList) {
        // The diff is computed before items is cleared, because the callback reads this.items
        // itself as the old list; clearing first would make the old list empty.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new FriendDiffCallback(this.items, newList));
        items.clear();
        items.addAll(newList);
        // DiffUtil reports positions from 0 while the header shifts every row by one, so with the
        // header the whole list is redrawn instead of dispatching the diff.
        if(source ==  RecFriendActivity.FriendSource.FROM_MARK_SIGN_UP_RECOMMENDED_FRIEND.ordinal()) notifyDataSetChanged();
        else{
            diffResult.dispatchUpdatesTo(this);
        }
    }

    public static class FriendDiffCallback extends DiffUtil.Callback{
        private final List<UserInfo> oldList, newList;

        public FriendDiffCallback(List<UserInfo> oldList, List<UserInfo> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }
        // size of the new list
        @Override
        public int getNewListSize() {
            return newList.size();
        }

        // size of the old list
        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Contents count as the same when UserInfo.equals says so; DiffUtil only asks this for
            // pairs already matched by areItemsTheSame.
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Two entries are the same person when their item ids are equal, which lets DiffUtil
            // report moves and changes instead of a removal plus an insertion.
            return oldList.get(oldItemPosition).getItemId() == newList.get(newItemPosition).getItemId();
        }

    }
    /*
     * END OF : DiffUtil
     */

    public  void clearItems(){
        // Empties the list through the diff path, so without a header the removals are dispatched
        // one by one.
        applyDiff(new ArrayList<>());
  }

    public void removeItemsById(List<String> usernames){
        List<UserInfo> newList = new ArrayList<>();
        newList.addAll(items);

        for(int i=0; i<newList.size(); i++){
            UserInfo item = newList.get(i);
            if(item.getUsername() != null && usernames.contains(item.getUsername())){
                newList.remove(i);
                // Steps back so the element that slid into slot i is checked too; removing a and b
                // from [a, b, c], a goes at 0, i returns to 0, then b is removed there as well.
                i--;
            }
        }

        applyDiff(newList);
    }

    /**
     * Keeps the first count people, or all of them if there are fewer; a count of 0 or less
     * empties the list. No change notification is sent here.
     */
    public void truncateItems(int count){

        List<UserInfo> result = new ArrayList<>();

        for(int i =0; i<count; i++){
            if(i >= items.size()) break;
            result.add(items.get(i));
        }

        items.clear();
        items.addAll(result);
    }

    /**
     * Restores the full filteredItems snapshot as the displayed list, dropping any name filter,
     * and marks as selected exactly those people whose username is in the list. filteredItems must
     * already be set, for example by applySelection.
     */
    public void selectItems(ArrayList<String> usernames){
        items.clear();
        items.addAll(filteredItems);

        for (UserInfo item : items) {
            item.setSelected(false);
        }

        if(usernames != null)
            for (UserInfo item : items) {
                String username = item.getUsername();
                for(String value : usernames){
                    if (username.equals(value)) item.setSelected(true);
                }
            }

        notifyDataSetChanged();
    }

    /**
     * Marks selection on the current items the same way selectItems does, then stores items as the
     * new filteredItems snapshot. Rows are not redrawn here.
     */
    public void applySelection(ArrayList<String> usernames){
        for(UserInfo item : items) item.setSelected(false);

        if(usernames != null)
            for (UserInfo item : items) {
                String username = item.getUsername();
                for(String value : usernames){
                    if (username.equals(value)) item.setSelected(true);
                }
            }

        if(filteredItems == null) filteredItems = new ArrayList<>();
        filteredItems.clear();
        filteredItems.addAll(items);
    }


    /**
     * headerCount has to match source before RecyclerView asks for counts or view types.
     */
    public void setSourceType(int value){
        this.source = value;

        if(value == RecFriendActivity.FriendSource.FROM_MARK_SIGN_UP_RECOMMENDED_FRIEND.ordinal())
            headerCount = 1;
        else
            headerCount = 0;
    }
    public void setListener(ItemIntListener listener){ this.listener = listener; }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof HeaderViewHolder)
            ((HeaderViewHolder) holder).updateHeader();
        else{
            PeopleViewHolder peopleHolder = (PeopleViewHolder)holder;

            final UserInfo item = getItem(position);
            // The avatar URL is the image host followed directly by the image path.
            String url = item.getImageHost()+item.getImagePath();


            // The corner radius is the profile width divided by 2.2; a 44 px width gives 20, a
            // nearly round crop.
            int radius = (int)(holder.itemView.getResources().getDimension(R.dimen.mypage_profile_width)/2.2f);
            BitmapTransformation[] transformations = {new CenterCrop(), new RoundedCorners(radius)};
            // CenterCrop runs before RoundedCorners, so the square-cropped image is what gets
            // rounded; the placeholder shows while loading.
            Glide.with(holder.itemView).load(url)
                    .transform(transformations)
                    .placeholder(R.drawable.ico_myaccount).into(peopleHolder.avatar);

            peopleHolder.nickname.setText(item.getNickname());

            // The text has to be cleared in the else branch, because recycled rows keep the
            // previous person's join date.
            if(item.isJoinDateVisible()) peopleHolder.joinDate.setText(item.getJoinDate());
            else peopleHolder.joinDate.setText("");

            if (item.isFavorite() && !suppressFavorite) {
                peopleHolder.favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                peopleHolder.favoriteIcon.setVisibility(View.GONE);
            }

            // The add button is hidden for a non-friend who is already requested or not followed;
            // it shows for friends and for non-friends who are followed and not yet requested.
            if(!item.isFriend() && (item.isRequested() || !item.isFollowing())){
                peopleHolder.addButton.setVisibility(View.GONE);
            }
            else{
                peopleHolder.addButton.setVisibility(View.VISIBLE);
            }

            if(source == RecFriendActivity.FriendSource.FROM_MARK_SIGN_UP_RECOMMENDED_FRIEND.ordinal())
                peopleHolder.underline.setVisibility(View.GONE);
            else
                peopleHolder.underline.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if(viewType == ViewType.HEADER.ordinal()){
            // No layout parameters are set on the header view, unlike people rows.
            view = inflater.inflate(R.layout.row_recommended_friend_header, null);
            return new HeaderViewHolder(view);
        }

        view = inflater.inflate(R.layout.row_people, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        PeopleViewHolder holder = new PeopleViewHolder(view);

        viewHolders.add(holder);

        return holder;
    }

    /**
     * Whether or not a list existed before, the adapter ends up holding the passed list itself, so
     * the caller's list and items are the same object afterwards.
     */
    public void setItems(List<UserInfo> newItems) {

        if(items == null) {
            items = newItems;
        }
        else {
            items.clear();
            items.addAll(newItems);
        }

        items = newItems;

        notifyDataSetChanged();
    }

    /**
     * UPDATE replaces everything and redraws all rows; ADD appends with an insert notification.
     */
    public void updateItems(List<UserInfo> newItems, UpdateType type) {
        if( type == UpdateType.UPDATE)
            replaceItems(newItems);
        else if(type == UpdateType.ADD)
            appendItems(newItems);
    }

    /**
     * Only the first person with the username changes. If filteredItems was never set, it is first
     * filled from items and then holds the same UserInfo objects, so the enabled change made above
     * is already visible there; only the favorite flag is set in the second loop.
     */
    public void updateFlags(String username, boolean isFavorite, boolean enabled) {

        int i=0;
        for(i= 0; i<items.size(); i++){
            if(items.get(i).getUsername().equals(username)){
                items.get(i).setFavorite(isFavorite);
                items.get(i).setEnabled(enabled);
                notifyItemChanged(i + headerCount);
                break;
            }
        }
        if(filteredItems == null) {
            filteredItems =new ArrayList<>();
            filteredItems.addAll(items);
        }
        if(filteredItems !=null){
            for(i= 0; i<filteredItems.size(); i++){
                if(filteredItems.get(i).getUsername().equals(username)){
                    filteredItems.get(i).setFavorite(isFavorite);
                    break;
                }
            }
        }
    }

    public void updateStatus(String username, boolean unfollow){

        // Unfollowing clears the favorite flag and following sets it; either way the person is
        // enabled again.
        boolean isFavorite = !unfollow;
        int i=0;
        for(i= 0; i<items.size(); i++){
            if(items.get(i).getUsername().equals(username)){
                items.get(i).setFavorite(isFavorite);
                items.get(i).setEnabled(true);
                notifyItemChanged(i + headerCount);
                break;
            }
        }
        if(filteredItems == null) {
            filteredItems =new ArrayList<>();
            filteredItems.addAll(items);
        }
        if(filteredItems !=null){
            for(i= 0; i<filteredItems.size(); i++){
                if(filteredItems.get(i).getUsername().equals(username)){
                    filteredItems.get(i).setFavorite(isFavorite);
                    break;
                }
            }
        }
    }

    /**
     * A null list leaves the display empty.
     */
    public void setFilteredItems(List<UserInfo> newItems){
        items.clear();

        if(newItems != null){
            items.addAll(newItems);
        }

        notifyDataSetChanged();
    }

    public class PeopleViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar = null, favoriteIcon = null;
        TextView nickname = null, joinDate = null, addButton = null;
        View underline;

        public PeopleViewHolder(View itemView) {
            super(itemView);

            avatar = (ImageView)itemView.findViewById(R.id.iv_people_img);
            nickname = (TextView)itemView.findViewById(R.id.tv_people_nickname);
            joinDate = (TextView)itemView.findViewById(R.id.tv_people_join_date);
            favoriteIcon = (ImageView)itemView.findViewById(R.id.iv_favorite);
            addButton = (TextView)itemView.findViewById(R.id.btn_tv_add_rec_people_to_my_friend);
            underline = itemView.findViewById(R.id.view_under_line);

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives -1 while the row is being removed or not yet laid
                    // out; getItem then returns null and the tap is ignored.
                    UserInfo item = getItem(getAdapterPosition());

                    if(item == null) return;
                    if(listener == null) return;

                    // Reports the tapped person together with the current source value.
                    listener.onItemInt(item, source);
                }
            });
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder{
        TextView countView, rewardView;
        LinearLayout emptyLayout;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            countView = (TextView)itemView.findViewById(R.id.tv_recommend_friend_num);
            rewardView = (TextView)itemView.findViewById(R.id.tv_recommend_reward);
            emptyLayout = (LinearLayout)itemView.findViewById(R.id.layout_no_data);

            // The layout's reward text is used as a format string filled with 500, and the same
            // number as text is then styled.
            String rewardText = rewardView.getText().toString();
            String amountText = "500";

            String finalText = String.format(rewardText, 500);
            SpannableString spannable = new SpannableString(finalText);

            applySpan(spannable, amountText, R.color.c_7760ea, R.dimen.recommended_friend_amount_font_size);
            // Styles the first occurrence of the common_snac string with the same color but the
            // unit font size.
            applySpan(spannable, itemView.getResources().getString(R.string.common_snac), R.color.c_7760ea, R.dimen.recommended_friend_unit_font_size);

            rewardView.setText(spannable);
        }

        private void updateHeader(){
            emptyLayout.setVisibility(View.GONE);

            // Equals items.size(), the number of listed people.
            int recFriendCount = getItemCount() - headerCount;

            if(recFriendCount > 0)
                countView.setText(String.valueOf(recFriendCount));
            else {
                // With zero people the count shows 0 and the empty-state layout appears.
                countView.setText(String.valueOf(recFriendCount));
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }

        private void applySpan(SpannableString spannable, String targetText, int colorResId, int sizeResId){
            // Only the first occurrence is styled: in "Earn 500 points" the target "500" starts at
            // 5, so the spans cover 5 to 8. Absent text gives -1 and no span.
            int start = spannable.toString().indexOf(targetText);

            if(start > -1){
                spannable.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(colorResId)),
                        start, start + targetText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new AbsoluteSizeSpan(itemView.getResources().getDimensionPixelSize(sizeResId)),
                        start, start + targetText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new StyleSpan(Typeface.BOLD),
                        start, start + targetText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
