/*
 * Feeds a RecyclerView with one row per group chat room (name, member count, circular profile
 * image, tag text and creation date) and reports row taps to an optional listener. The list
 * arrives through setRooms, which must run before addRooms, updateRoom or updateRoomTag, since
 * those use it without a null check. getItemCount, however, treats a missing list as empty.
 * updateRoomTag finds a room by a key, changes its join state and goes through updateRoom so only
 * that row is redrawn.
 */
package norraren.app.futurepia.messenger.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes.JoinState;

public class GroupRoomAdapter extends RecyclerView.Adapter<GroupRoomAdapter.GroupRoomViewHolder> {

    public interface OnRoomClickListener {
        void onRoomClick(int position, ChatRoomDetails room);
    }

    /**
     * Holds the very list object given to setRooms, so addRooms appends into the caller's list.
     */
    private List<ChatRoomDetails> rooms;
    private OnRoomClickListener listener;

    public GroupRoomAdapter(OnRoomClickListener listener) {
        this.listener = listener;
    }

    public void addRooms(List<ChatRoomDetails> rooms) {
        // The old size is the first new position; e.g. 5 rooms plus 3 added notifies positions 5
        // through 7.
        int index = this.rooms.size();
        this.rooms.addAll(rooms);
        notifyItemRangeInserted(index, rooms.size());
    }

    public void updateRoom(int index, ChatRoomDetails room) {
        // The room is replaced only for an index inside the list, while the change notice below is
        // sent either way.
        if (index < rooms.size()) {
            rooms.remove(index);
            rooms.add(index, room);
        }

        notifyItemChanged(index);
    }


    public class GroupRoomViewHolder extends RecyclerView.ViewHolder {

        public GroupRoomViewHolder(final View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            hashTag = (TextView) itemView.findViewById(R.id.tv_hash_tag);
            memberCount = (TextView) itemView.findViewById(R.id.member_count);
            profileImage = (ImageView) itemView.findViewById(R.id.profile_image);
            regDate = (TextView)itemView.findViewById(R.id.tv_reg_date);
            context = itemView.getContext();
        }


        Context context;
        ImageView profileImage;
        TextView title;
        TextView hashTag;
        TextView regDate;
        TextView memberCount;
    }

    @Override
    public void onBindViewHolder(final GroupRoomViewHolder holder, final int position) {

        final ChatRoomDetails room = rooms.get(position);

        holder.title.setText(room.getRoomName());
        holder.memberCount.setText(String.valueOf(room.getMemberCount()));
        AppUtils.loadCircleImage(holder.context, holder.profileImage, room.getRoomId(), room.getImageUrl(), R.drawable.img_group_default);
        holder.hashTag.setText(room.tagsToText());
        // The long literal 1000L keeps the product in long arithmetic, so a value such as
        // 1,700,000,000 becomes 1,700,000,000,000 instead of wrapping as an int product would.
        holder.regDate.setText(AppUtils.formatDate("MM.dd.yyyy", room.getCreatedAt() * 1000L));

        // A fresh listener is set on every bind, capturing this bind's position and room, which it
        // hands back on tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRoomClick(position, room);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rooms == null ? 0 : rooms.size();
    }

    @Override
    public GroupRoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_recommed_chat_room, parent, false);
        GroupRoomViewHolder vh = new GroupRoomViewHolder(v);
        return vh;
    }

    public void setRooms(final List<ChatRoomDetails> rooms) {
        this.rooms = rooms;
        notifyDataSetChanged();
    }

    public void updateRoomTag(int roomId, JoinState joinState) {
        ChatRoomDetails room = null;
        int position;
        // Linear scan that stops at the first room whose getMaxMembers() equals roomId; with no
        // match, the loop leaves position equal to the list size.
        for (position = 0; position < rooms.size(); position++) {
            room =rooms.get(position);
            if (roomId == room.getMaxMembers()) {
                break;
            }
        }

        // An empty list leaves room null, and a scan without a match leaves position at the size,
        // so both cases return without any change.
        if (room == null || position >= rooms.size())
            return;

        room.setSenderKind(joinState);

        // Puts the same object back at its index so only that row is rebound.
        updateRoom(position, room);
    }
}
