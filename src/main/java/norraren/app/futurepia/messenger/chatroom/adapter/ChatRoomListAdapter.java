/*
 * Keeps its own copy of the rooms and turns adapter positions into list indexes by subtracting
 * getPrefixCount, which is 1 only for MY_CHAT. The bulk updates build a new list, optionally
 * reorder it by room index and swap it in with a full redraw, while removal and selection notify
 * single rows. Header state, meaning the selected tab and the new-chat dots, lives in the adapter
 * and is redrawn by notifying position 0.
 */
package norraren.app.futurepia.messenger.chatroom.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.chatroom2.ParticipantMessage;
import norraren.app.futurepia.messenger.feed3.ChatRoomListFragment;
import norraren.app.futurepia.messenger.util.AppUtils;

/**
 * Room list of ChatRoomListFragment. A MY_CHAT list starts with one header row holding the two
 * tabs (chats, groups) and the create button; every other list type has room rows only. Positions
 * handed to and taken from the fragment are adapter positions, room indexes are getMaxMembers().
 */
public class ChatRoomListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Its ordinals index newChatFlags, which is sized from values(), so every tab has a slot.
     */
    public enum ChatListTab {
        CHAT_LIST,
        GROUP_LIST
    }

    /**
     * The ordinals are the view type ints returned by getItemViewType and compared in
     * onCreateViewHolder.
     */
    public enum ViewType {
        TAB_HEADER,
        CHAT_ROOM
    }

    /**
     * ADD keeps the current rooms ahead of the new ones; UPDATE drops them.
     */
    public enum UpdateType {
        ADD,
        UPDATE
    }

    public interface OnChatRoomClickListener {
        void onChatRoomClick(int position, ChatRoomDetails item);

        void onTabSelected(ChatListTab tab);

        void onCreateGroupClick();

        void onChatRoomLongClick(int position, ChatRoomDetails chatRoom);
    }

    /**
     * Decides whether there is a header row (MY_CHAT) and whether selection marks are shown
     * (SHARE_CHAT).
     */
    private final ChatRoomListFragment.ListType listType;
    private final OnChatRoomClickListener listener;
    /**
     * Holds room rows only; the header is not in it, so a list index is the adapter position minus
     * getPrefixCount.
     */
    private final List<ChatRoomDetails> chatRooms = new ArrayList<>();
    private ChatListTab selectedTab = ChatListTab.CHAT_LIST;
    /**
     * One new-message dot flag per tab, indexed by ordinal; both start false.
     */
    private final boolean[] newChatFlags = new boolean[ChatListTab.values().length];
    /**
     * Room index of the room marked selected; it is 0 until setSelectedChatRoom runs and is shown
     * only in SHARE_CHAT lists.
     */
    private int selectedChatRoomIdx = 0;

    public ChatRoomListAdapter(ChatRoomListFragment.ListType listType, OnChatRoomClickListener listener) {
        this.listType = listType;
        this.listener = listener;
    }

    /**
     * Number of header rows before the first room.
     */
    public int getPrefixCount() {
        return listType == ChatRoomListFragment.ListType.MY_CHAT ? 1 : 0;
    }

    public ChatListTab getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(ChatListTab tab) {
        selectedTab = tab;
        // Without a header, position 0 is a room, so it is not redrawn.
        if (getPrefixCount() > 0) {
            notifyItemChanged(0);
        }
    }

    public void setNewChatFlag(ChatListTab tab, boolean isNew) {
        newChatFlags[tab.ordinal()] = isNew;
        if (getPrefixCount() > 0) {
            notifyItemChanged(0);
        }
    }

    /**
     * Replaces (UPDATE) or extends (ADD) the rooms, ordered as the room indexes in order; rooms
     * not in order keep their relative place after the ordered ones.
     */
    public void updateChatRoomList(ViewType viewType, List<ChatRoomDetails> list, List<Integer> order, UpdateType updateType) {
        List<ChatRoomDetails> merged = new ArrayList<>();
        if (updateType == UpdateType.ADD) {
            merged.addAll(chatRooms);
        }
        // A null list counts as empty, so an UPDATE with null clears the rooms.
        if (list != null) {
            merged.addAll(list);
        }
        // Example: rooms with indexes 5, 3, 8 and order [8, 5] end up as 8, 5, 3.
        setRooms(sortByOrder(merged, order));
    }

    /**
     * Like updateChatRoomList, keeping the order of list (search results come sorted).
     */
    public void updateChatRoomListWithoutOrder(ViewType viewType, List<ChatRoomDetails> list, UpdateType updateType) {
        List<ChatRoomDetails> merged = new ArrayList<>();
        if (updateType == UpdateType.ADD) {
            merged.addAll(chatRooms);
        }
        if (list != null) {
            merged.addAll(list);
        }
        // Not sorted; an ADD simply appends after the current rooms.
        setRooms(merged);
    }

    /**
     * Puts item at the adapter position and sorts the rooms again by order.
     */
    public void updateChatRoom(int position, ChatRoomDetails item, List<Integer> order) {
        // Example: in MY_CHAT, position 3 is index 2, and position 0 (the header) gives -1 and is
        // ignored.
        int index = position - getPrefixCount();
        if (index < 0 || index >= chatRooms.size()) {
            return;
        }
        // Works on a copy because sortByOrder returns its argument when order is empty, and
        // setRooms clears chatRooms before adding; handing it chatRooms itself would empty the
        // list.
        List<ChatRoomDetails> rooms = new ArrayList<>(chatRooms);
        rooms.set(index, item);
        // The new item may have a different room index, so the list is sorted again.
        setRooms(sortByOrder(rooms, order));
    }

    public void removeChatRoom(int chatRoomIdx) {
        int position = getPositionOfChatRoom(chatRoomIdx);
        if (position < 0) {
            return;
        }
        // Maps the adapter position back to a list index; only that row is notified, so the header
        // and other rows stay bound.
        chatRooms.remove(position - getPrefixCount());
        notifyItemRemoved(position);
    }

    /**
     * Adapter position of the room, -1 if it is not listed.
     */
    public int getPositionOfChatRoom(int chatRoomIdx) {
        // Linear scan; if two rooms share an index, the first one wins.
        for (int i = 0; i < chatRooms.size(); i++) {
            if (chatRooms.get(i).getMaxMembers() == chatRoomIdx) {
                return i + getPrefixCount();
            }
        }
        return -1;
    }

    public ChatRoomDetails getChatRoom(int position) {
        int index = position - getPrefixCount();
        if (index < 0 || index >= chatRooms.size()) {
            return null;
        }
        return chatRooms.get(index);
    }

    /**
     * Marks the room chatRoomIdx as selected and redraws it and the previously selected room.
     */
    public void setSelectedChatRoom(int chatRoomIdx, int previousChatRoomIdx) {
        // Stored before the lookups so both rebinds see the new value. If a room isn't listed,
        // only the other row is redrawn.
        selectedChatRoomIdx = chatRoomIdx;
        int previous = getPositionOfChatRoom(previousChatRoomIdx);
        if (previous >= 0) {
            notifyItemChanged(previous);
        }
        int current = getPositionOfChatRoom(chatRoomIdx);
        if (current >= 0) {
            notifyItemChanged(current);
        }
    }

    private void setRooms(List<ChatRoomDetails> rooms) {
        chatRooms.clear();
        chatRooms.addAll(rooms);
        // Every bulk change redraws the whole list, header included.
        notifyDataSetChanged();
    }

    private static List<ChatRoomDetails> sortByOrder(List<ChatRoomDetails> rooms, List<Integer> order) {
        // A null or empty order returns the same list object; otherwise a new list is built.
        if (order == null || order.isEmpty()) {
            return rooms;
        }
        List<ChatRoomDetails> sorted = new ArrayList<>(rooms.size());
        List<ChatRoomDetails> rest = new ArrayList<>(rooms);
        // Each order entry takes the first remaining room with that index. Entries with no
        // matching room are skipped, and a repeated index takes the next room with that index, if
        // one is left.
        for (Integer roomIdx : order) {
            for (int i = 0; i < rest.size(); i++) {
                // The null check comes first because comparing an int with a null Integer would
                // unbox it and throw.
                if (roomIdx != null && rest.get(i).getMaxMembers() == roomIdx) {
                    // remove(i) hands back the room and takes it out of rest, so it cannot be
                    // placed twice.
                    sorted.add(rest.remove(i));
                    break;
                }
            }
        }
        // Rooms not named in order keep their relative order at the end.
        sorted.addAll(rest);
        return sorted;
    }

    @Override
    public int getItemCount() {
        return getPrefixCount() + chatRooms.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the prefix count are header rows, which means only position 0 and only
        // in MY_CHAT.
        return position < getPrefixCount() ? ViewType.TAB_HEADER.ordinal() : ViewType.CHAT_ROOM.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ViewType.TAB_HEADER.ordinal()) {
            return new TabHeaderViewHolder(inflater.inflate(R.layout.row_chat_room_list_header, parent, false));
        }
        return new ChatRoomViewHolder(inflater.inflate(R.layout.row_chat_room_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header binds from adapter state rather than from a list item.
        if (holder instanceof TabHeaderViewHolder) {
            ((TabHeaderViewHolder) holder).bind();
        } else {
            ((ChatRoomViewHolder) holder).bind(getChatRoom(position));
        }
    }

    class TabHeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView chatTab;
        private final TextView groupTab;
        private final View newChat;
        private final View newGroup;

        TabHeaderViewHolder(View itemView) {
            super(itemView);
            chatTab = itemView.findViewById(R.id.tv_chat_tab);
            groupTab = itemView.findViewById(R.id.tv_group_tab);
            newChat = itemView.findViewById(R.id.iv_new_chat);
            newGroup = itemView.findViewById(R.id.iv_new_group);
            chatTab.setOnClickListener(v -> selectTab(ChatListTab.CHAT_LIST));
            groupTab.setOnClickListener(v -> selectTab(ChatListTab.GROUP_LIST));
            itemView.findViewById(R.id.btn_create_group).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCreateGroupClick();
                }
            });
        }

        private void selectTab(ChatListTab tab) {
            // A tap on the current tab does nothing, so the listener hears only real changes.
            if (tab == selectedTab) {
                return;
            }
            // setSelectedTab notifies position 0, which rebinds this header with the new tab.
            setSelectedTab(tab);
            if (listener != null) {
                listener.onTabSelected(tab);
            }
        }

        void bind() {
            chatTab.setSelected(selectedTab == ChatListTab.CHAT_LIST);
            groupTab.setSelected(selectedTab == ChatListTab.GROUP_LIST);
            // A dot shows only for tabs flagged through setNewChatFlag.
            newChat.setVisibility(newChatFlags[ChatListTab.CHAT_LIST.ordinal()] ? View.VISIBLE : View.GONE);
            newGroup.setVisibility(newChatFlags[ChatListTab.GROUP_LIST.ordinal()] ? View.VISIBLE : View.GONE);
        }
    }

    class ChatRoomViewHolder extends RecyclerView.ViewHolder {
        private final ImageView profile;
        private final TextView title;
        private final TextView memberCount;
        private final TextView unread;
        private final View favorite;
        private final View select;

        ChatRoomViewHolder(View itemView) {
            super(itemView);
            profile = itemView.findViewById(R.id.iv_profile);
            title = itemView.findViewById(R.id.tv_title);
            memberCount = itemView.findViewById(R.id.tv_member_count);
            unread = itemView.findViewById(R.id.tv_unread);
            favorite = itemView.findViewById(R.id.iv_favorite);
            select = itemView.findViewById(R.id.iv_select);
            itemView.setOnClickListener(v -> {
                // The position is read at click time; NO_POSITION means the holder has no current
                // position, and the click is dropped.
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onChatRoomClick(position, getChatRoom(position));
                }
            });
            itemView.setOnLongClickListener(v -> {
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onChatRoomLongClick(position, getChatRoom(position));
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
        }

        void bind(ChatRoomDetails room) {
            title.setText(room.getRoomName());
            memberCount.setText(String.valueOf(room.getMemberCount()));
            // Only ParticipantMessage rooms carry an unread count; other rooms count 0, which
            // hides the badge.
            int unreadCount = room instanceof ParticipantMessage ? ((ParticipantMessage) room).getUnread() : 0;
            unread.setText(String.valueOf(unreadCount));
            unread.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
            // isMuted() carries the favorite flag
            favorite.setVisibility(room.isMuted() ? View.VISIBLE : View.GONE);
            // The check mark shows only in SHARE_CHAT lists, on the room whose index equals
            // selectedChatRoomIdx.
            select.setVisibility(listType == ChatRoomListFragment.ListType.SHARE_CHAT
                    && room.getMaxMembers() == selectedChatRoomIdx ? View.VISIBLE : View.GONE);
            AppUtils.loadCircleImage(itemView.getContext(), profile, room.getRoomId(), room.getImageUrl(), R.drawable.img_group_default);
        }
    }
}
