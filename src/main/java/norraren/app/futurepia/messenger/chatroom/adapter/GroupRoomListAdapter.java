/*
 * Shows a RecyclerView list of chat rooms, each row with a title, a member count and an avatar
 * block of one to four circular images. updateList is the entry point. Its first non-null list is
 * submitted and kept as rooms, and later calls either replace that list's contents or append to
 * it, with explicit notify calls redrawing the rows. GroupRoomViewHolder binds each row, using the
 * room's own image and name for group rooms and per-speaker images and names for other rooms. Taps
 * on a row or on its member-list button go to a GroupRoomClickListener with the adapter position
 * and the room at that index in rooms.
 */
package norraren.app.futurepia.messenger.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.chatroom2.ChatMessage;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class GroupRoomListAdapter extends ListAdapter<ChatRoomDetails, RecyclerView.ViewHolder> {
    /**
     * Both checks always return false, so whenever the differ compares two lists, no item counts
     * as the same item or as unchanged.
     */
    private static final DiffUtil.ItemCallback<ChatRoomDetails> diffCallback = new DiffUtil.ItemCallback<ChatRoomDetails>(){
        @Override
        public boolean areItemsTheSame(ChatRoomDetails oldItem, ChatRoomDetails newItem) {
            return false;
        }

        @Override
        public boolean areContentsTheSame(ChatRoomDetails oldItem, ChatRoomDetails newItem) {
            return false;
        }
    };

    private GroupRoomClickListener listener;

    /**
     * Null until updateList first receives a non-null list. After that it is the same list object
     * that was handed to submitList, and replaceRooms and appendRooms change it in place.
     */
    private List<ChatRoomDetails> rooms = null;

    public GroupRoomListAdapter(GroupRoomClickListener listener) {
        super(diffCallback);
        this.listener = listener;
    }

    /**
     * Precondition: rooms is non-null, which updateList ensures by calling this only after the
     * first list. The inserted range starts at the old size; for example, 10 existing rooms plus 5
     * new ones notifies positions 10 to 14.
     */
    private void appendRooms(List<ChatRoomDetails> list){
        int currentCount = rooms.size(), newCount=list.size();
        rooms.addAll(list);
        notifyItemRangeInserted(currentCount, newCount);
    }

    @Override
    public ChatRoomDetails getItem(int position) {
        return super.getItem(position);
    }

    /**
     * The first call adopts list as rooms whatever uT is. A null list leaves rooms null, so the
     * next call is again treated as the first. Later calls act on uT, and any other value,
     * including null, changes nothing.
     */
    public void updateList(List<ChatRoomDetails> list, ListUpdateType uT){
        LogUtils.logInfo("GroupRoomListAdapter", "## setList list " + (list==null? "null" : list.size()) + ", uT : " + uT );
        if(this.rooms == null){	// for the first time
            this.rooms = list;
            submitList(rooms);
            // Redraws every row right after the first submit.
            notifyDataSetChanged();
        }
        else {
            if( uT == ListUpdateType.UPDATE ){
                replaceRooms(list);
            }
            else if( uT == ListUpdateType.ADD ){
                appendRooms(list);
            }
        }
    }

    /**
     * Public, but it needs rooms already set by an earlier updateList call. The contents are
     * swapped in place, so the list object submitted first stays the adapter's list, and
     * notifyDataSetChanged redraws all rows.
     */
    public void replaceRooms(List<ChatRoomDetails> list){
        this.rooms.clear();
        this.rooms.addAll(list);
        submitList(this.rooms);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is unchecked because onCreateViewHolder only ever creates GroupRoomViewHolder.
        ChatRoomDetails chatGroupRoom = getItem(position);
        ((GroupRoomViewHolder)holder).bind(chatGroupRoom, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent to get its layout params, but not attached, because RecyclerView
        // attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_group_room, parent, false);
        return new GroupRoomViewHolder( itemView );
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        // Only GroupRoomViewHolder instances receive recycle(). Any other holder type becomes null
        // here and is skipped.
        final GroupRoomViewHolder viewHolder
                = (GroupRoomViewHolder) (holder instanceof GroupRoomViewHolder ? holder : null);
        if (viewHolder != null) {
            viewHolder.recycle();
        }
    }

    public enum ListUpdateType {
        UPDATE,
        ADD
    }

    /**
     * Holds one row's views. The single image and the three avatar containers are mutually
     * exclusive. Each binding branch that shows avatars sets all four visibilities, so a recycled
     * row does not keep the layout of an earlier room.
     */
    public class GroupRoomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FrameLayout itemLayout;
        ImageView profileImage1;
        FrameLayout profileLayout2;
        ImageView profileImage2a, profileImage2b;
        FrameLayout profileLayout3;
        ImageView profileImage3a, profileImage3b, profileImage3c;
        FrameLayout profileLayout4;
        ImageView profileImage4a, profileImage4b, profileImage4c, profileImage4d;
        TextView titleView, memberCountView;
        FrameLayout memberListButton;
        /**
         * Context of the row view, passed to every image load.
         */
        Context context;

        GroupRoomViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            profileImage1 = itemView.findViewById(R.id.iv_profile_Image_1);
            profileLayout2 = itemView.findViewById(R.id.fl_profile_Image_2);
            profileImage2a = itemView.findViewById(R.id.iv_profile_Image_2_1);
            profileImage2b = itemView.findViewById(R.id.iv_profile_Image_2_2);
            profileLayout3 = itemView.findViewById(R.id.fl_profile_Image_3);
            profileImage3a = itemView.findViewById(R.id.iv_profile_Image_3_1);
            profileImage3b = itemView.findViewById(R.id.iv_profile_Image_3_2);
            profileImage3c = itemView.findViewById(R.id.iv_profile_Image_3_3);


            profileLayout4 = itemView.findViewById(R.id.fl_profile_Image_4);
            profileImage4a = itemView.findViewById(R.id.iv_profile_Image_4_1);
            profileImage4b = itemView.findViewById(R.id.iv_profile_Image_4_2);
            profileImage4c = itemView.findViewById(R.id.iv_profile_Image_4_3);
            profileImage4d = itemView.findViewById(R.id.iv_profile_Image_4_4);

            titleView = itemView.findViewById(R.id.title);
            memberCountView = itemView.findViewById(R.id.member_count);
            memberListButton = itemView.findViewById(R.id.linear_btn_show_member_list);
            itemLayout.setOnClickListener(this);
            memberListButton.setOnClickListener(this);

            context = itemView.getContext();
        }

        private void resetImages(){
        }

        /**
         * Chooses the avatar layout from the number of statuses. For example, three statuses show
         * profileLayout3 and load entries 0 to 2 into its images, while six statuses use the
         * four-image layout with entries 0 to 3 only.
         */
        private void bindProfileImages(List<ChatMessage> statuses){
            // statuses가 null이 아니면서 size가 1이상인 경우( 일반적인 경우 )
            // null 또는 size 0인경우 기본이미지로 출력하고 끝.
            if( statuses == null || statuses.isEmpty() ){
                profileImage1.setVisibility(View.VISIBLE);
                profileLayout2.setVisibility(View.GONE);
                profileLayout3.setVisibility(View.GONE);
                profileLayout4.setVisibility(View.GONE);
                AppUtils.loadCircleImage(context, profileImage1, "", "", R.drawable.ico_myaccount_rect);
                return;
            }

            // nSpeaker is at least 1 here because the null or empty case has already returned.
            int nSpeaker = statuses.size();
            switch (nSpeaker){
                case 1:
                    profileImage1.setVisibility(View.VISIBLE);
                    profileLayout2.setVisibility(View.GONE);
                    profileLayout3.setVisibility(View.GONE);
                    profileLayout4.setVisibility(View.GONE);
                    AppUtils.loadCircleImage(context, profileImage1, statuses.get(0).getContent(), statuses.get(0).getSubject(), R.drawable.ico_myaccount_rect);
                    break;
                case 2:
                    profileImage1.setVisibility(View.GONE);
                    profileLayout2.setVisibility(View.VISIBLE);
                    profileLayout3.setVisibility(View.GONE);
                    profileLayout4.setVisibility(View.GONE);
                    AppUtils.loadCircleImage(context, profileImage2a, statuses.get(0).getContent(), statuses.get(0).getSubject(), R.drawable.ico_myaccount_rect);
                    AppUtils.loadCircleImage(context, profileImage2b, statuses.get(1).getContent(), statuses.get(1).getSubject(), R.drawable.ico_myaccount_rect);
                    break;
                case 3:
                    profileImage1.setVisibility(View.GONE);
                    profileLayout2.setVisibility(View.GONE);
                    profileLayout3.setVisibility(View.VISIBLE);
                    profileLayout4.setVisibility(View.GONE);
                    AppUtils.loadCircleImage(context, profileImage3a, statuses.get(0).getContent(), statuses.get(0).getSubject(), R.drawable.ico_myaccount_rect);
                    AppUtils.loadCircleImage(context, profileImage3b, statuses.get(1).getContent(), statuses.get(1).getSubject(), R.drawable.ico_myaccount_rect);
                    AppUtils.loadCircleImage(context, profileImage3c, statuses.get(2).getContent(), statuses.get(2).getSubject(), R.drawable.ico_myaccount_rect);
                    break;
                default:
                    // size > 4 -> 4
                case 4:
                    profileImage1.setVisibility(View.GONE);
                    profileLayout2.setVisibility(View.GONE);
                    profileLayout3.setVisibility(View.GONE);
                    profileLayout4.setVisibility(View.VISIBLE);
                    AppUtils.loadCircleImage(context, profileImage4a, statuses.get(0).getContent(), statuses.get(0).getSubject(), R.drawable.ico_myaccount_rect);
                    AppUtils.loadCircleImage(context, profileImage4b, statuses.get(1).getContent(), statuses.get(1).getSubject(), R.drawable.ico_myaccount_rect);
                    AppUtils.loadCircleImage(context, profileImage4c, statuses.get(2).getContent(), statuses.get(2).getSubject(), R.drawable.ico_myaccount_rect);
                    AppUtils.loadCircleImage(context, profileImage4d, statuses.get(3).getContent(), statuses.get(3).getSubject(), R.drawable.ico_myaccount_rect);
                    break;
            }

        }

        /**
         * A null room only logs and returns, so the row keeps whatever a recycled holder last
         * showed. The postion argument is not read.
         */
        public void bind(ChatRoomDetails groupRoom, int postion){
            if(groupRoom == null){
                LogUtils.logDebug("GroupRoomListAdapter", "chat room data is null");
                return;
            }

            // title setting
            if( groupRoom.getRoomType() == FeedTypes.ChatMode.group ){
                profileImage1.setVisibility(View.VISIBLE);
                profileLayout2.setVisibility(View.GONE);
                profileLayout3.setVisibility(View.GONE);
                profileLayout4.setVisibility(View.GONE);
                // Group rooms show one image loaded from the room id and image URL, with the group
                // default drawable, and use the room name as the title.
                AppUtils.loadCircleImage(context, profileImage1, groupRoom.getRoomId(), groupRoom.getImageUrl(), R.drawable.img_group_default);
                titleView.setText(groupRoom.getRoomName());
            }
            else { // speaker
                // Non-group rooms get their avatars and their title from the same send-status
                // list.
                bindProfileImages(groupRoom.getSendStatuses());
                StringBuilder names = new StringBuilder();
                List<ChatMessage> cmList = groupRoom.getSendStatuses();
                // Recipients are joined with a comma and space between them and nothing after the
                // last one. For example, recipients A, B and C give A, B, C, and a null or empty
                // list gives an empty title.
                for(int i=0; cmList != null && i<cmList.size(); i++){
                    names.append(cmList.get(i).getRecipient());
                    if( i<cmList.size()-1 )
                        names.append(", ");
                }
                titleView.setText(names.toString());
           }

            // member count setting
            memberCountView.setText(""+groupRoom.getMemberCount());
        }

        void recycle() {
            resetImages();
        }

        /**
         * The row and the member-list button both use this holder as their listener, and the view
         * id decides which callback fires. getAdapterPosition returns NO_POSITION while the row is
         * being removed or the data set is being changed, and such taps are dropped. The room
         * passed on is read from rooms at that position.
         */
        @Override
        public void onClick(View v) {
            if( v.getId() == R.id.item_layout){
                int pos = getAdapterPosition();
                if( listener != null && pos != RecyclerView.NO_POSITION)
                    listener.onRoomClick( pos, rooms.get(pos));
            }
            else if( v.getId() == R.id.linear_btn_show_member_list ){
                int pos = getAdapterPosition();
                if( listener != null && pos != RecyclerView.NO_POSITION)
                    listener.onMemberListClick( pos, rooms.get(pos));
            }
        }
    }

    /**
     * Receives row taps and member-list taps with the adapter position and the room at that index.
     */
    public interface GroupRoomClickListener {
        void onRoomClick(int position, ChatRoomDetails room);
        void onMemberListClick(int position, ChatRoomDetails room);
    }
}
