/*
 * Shows a chat room's members in a RecyclerView, with header and footer rows whose presence
 * depends on the list type given to the constructor. Positions map to the members list by
 * subtracting headerCount, and getItemViewType, onCreateViewHolder and onBindViewHolder all split
 * positions at the same header and footer boundaries. Member rows show a grade label only where a
 * member's type differs from the previous member's. User actions go to MemberActionListener with
 * the adapter position, which counts the header row.
 */
package norraren.app.futurepia.messenger.chatroom.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.chatroom2.ChatMessage;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;

/**
 * 채팅방 멤버 목록 어댑터. 목록 종류에 따라 헤더/푸터 행을 둔다.
 */
public class ChatRoomMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set only in the constructor, so every holder of one adapter uses the same header, footer and
     * bind branch.
     */
    private MemberListType listType;
    private int headerCount;
    private int footerCount;
    /**
     * Count shown in the header row. It is set apart from the members list, so it can differ from
     * members.size().
     */
    private int memberCount;
    private ArrayList<ChatMessage> members = new ArrayList<>();
    private MemberActionListener listener;

    public enum MemberListType {
        normal,
        staff_list,
        member_search
    }

    public ChatRoomMemberAdapter(MemberListType listType, int memberCount, MemberActionListener listener) {
        this.memberCount = memberCount;
        this.listener = listener;
        this.listType = listType;

        // Example: staff_list with 3 members gives header 1 and footer 1, so position 0 is the
        // header, 1 to 3 are members, 4 is the footer, and getItemCount returns 5.
        if (listType == MemberListType.normal) {
            headerCount = 1;
            footerCount = 0;
        }
        else if (listType != MemberListType.member_search) {
            headerCount = 1;
            footerCount = 1;
        }
        else {
            headerCount = 0;
            footerCount = 0;
        }
    }

    /**
     * The ordinal is the view type value, used by both getItemViewType and onCreateViewHolder, so
     * the two stay in step even if the constants are reordered.
     */
    private enum RowType {
        HEADER, BODY, FOOTER
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        LinearLayout memberCountLayout;
        TextView peopleNumText;
        ImageView addButton;

        HeaderViewHolder(View view) {
            super(view);

            label = view.findViewById(R.id.tv_label);
            memberCountLayout = view.findViewById(R.id.ll_member_count);
            peopleNumText = view.findViewById(R.id.tv_people_num);
            addButton = view.findViewById(R.id.iv_add);
        }

        /**
         * Only the normal list shows the count. The other branch runs for staff_list, since
         * member_search has no header row.
         */
        void bind(int memberCount) {
            if (listType == MemberListType.normal) {
                addButton.setVisibility(View.GONE);
                memberCountLayout.setVisibility(View.VISIBLE);
                label.setText(R.string.total_member);
                peopleNumText.setText(String.valueOf(memberCount));
            }
            else {
                addButton.setVisibility(View.VISIBLE);
                memberCountLayout.setVisibility(View.GONE);
                label.setText(R.string.add_staff);
                addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onAddStaff();
                            }
                        }
                    }
                );
            }
        }
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        Group gradeGroup;
        TextView gradeText;
        View background;
        ImageView profileImage;
        Group dateGroup;
        TextView nicknameWithDate;
        TextView regDate;
        ImageView optionButton;
        ImageView authModifyButton;
        TextView nicknameWithButton;
        ImageView deleteStaffButton;

        MemberViewHolder(View view) {
            super(view);

            gradeGroup = view.findViewById(R.id.g_user_grade);
            gradeText = view.findViewById(R.id.tv_user_grade);
            background = view.findViewById(R.id.v_member_bg);
            profileImage = view.findViewById(R.id.iv_profile);
            dateGroup = view.findViewById(R.id.g_user_with_date);
            nicknameWithDate = view.findViewById(R.id.tv_nickname_with_date);
            regDate = view.findViewById(R.id.tv_reg_date);
            optionButton = view.findViewById(R.id.iv_option);
            authModifyButton = view.findViewById(R.id.btn_auth_modify);
            nicknameWithButton = view.findViewById(R.id.tv_nickname_with_button);
            deleteStaffButton = view.findViewById(R.id.btn_delete_staff);
        }

        private void bindGrade(final int position, final ChatMessage member) {
            // Index into members; with one header row, position 1 is index 0.
            int index = position - headerCount;
            // 등급이 바뀌는 첫 멤버에만 등급 표시
            boolean visibleGrade =
                listType != MemberListType.member_search
                && (index == 0 || !members.get(index - 1).getType().equals(member.getType()));

            // Example: types [manager, staff, staff, member] show a grade at indices 0, 1 and 3
            // only. A member_search list never shows one.
            if (visibleGrade) {
                gradeGroup.setVisibility(View.VISIBLE);

                int textId;
                switch (member.getType()) {
                    case manager: textId = R.string.owner; break;
                    case staff: textId = R.string.staff; break;
                    default:    textId = R.string.member;
                }
                gradeText.setText(textId);

                // Only staff rows that start their grade group in staff_list get the auth-modify
                // button. The early return skips the GONE below, which otherwise clears the button
                // on a recycled view.
                if (listType == MemberListType.staff_list && member.getType() == FeedTypes.RoomRole.staff) {
                    authModifyButton.setVisibility(View.VISIBLE);

                    authModifyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onAuthModify(position, member);
                            }
                        }
                    });

                    return;
                }
            }
            else {
                gradeGroup.setVisibility(View.GONE);
            }

            authModifyButton.setVisibility(View.GONE);
        }

        private void bindNormal(final int position, final ChatMessage member) {
            dateGroup.setVisibility(View.VISIBLE);
            nicknameWithButton.setVisibility(View.GONE);
            deleteStaffButton.setVisibility(View.GONE);

            nicknameWithDate.setText(member.getRecipient());
            // The expire time is scaled by 1000 in long arithmetic before it is formatted with the
            // reg_date label in front.
            regDate.setText(
                String.format("%s%s", itemView.getContext().getString(R.string.reg_date),
                AppUtils.formatDate("MM.dd.yyyy", member.getExpireTime() * 1000L)));

            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onMemberClick(position, member);
                    }
                }
            });

            optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onOptionClick(position, member);
                    }
                }
            });
        }

        /**
         * Same as bindNormal but with the option button hidden and no option listener.
         */
        private void bindMemberSearch(final int position, final ChatMessage member) {
            dateGroup.setVisibility(View.VISIBLE);
            nicknameWithButton.setVisibility(View.GONE);
            deleteStaffButton.setVisibility(View.GONE);
            optionButton.setVisibility(View.GONE);

            nicknameWithDate.setText(member.getRecipient());
            regDate.setText(
                String.format("%s%s", itemView.getContext().getString(R.string.reg_date),
                AppUtils.formatDate("MM.dd.yyyy", member.getExpireTime() * 1000L)));

            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onMemberClick(position, member);
                    }
                }
            });
        }

        private void bindStaffList(final int position, final ChatMessage member) {
            dateGroup.setVisibility(View.GONE);
            nicknameWithButton.setVisibility(View.VISIBLE);
            optionButton.setVisibility(View.GONE);


            nicknameWithButton.setText(member.getRecipient());
            // Only staff rows get the delete button, and it reports through onMemberClick rather
            // than a separate callback.
            if (member.getType() == FeedTypes.RoomRole.staff) {
                deleteStaffButton.setVisibility(View.VISIBLE);

                deleteStaffButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onMemberClick(position, member);
                        }
                    }
                });
            }
            else {
                deleteStaffButton.setVisibility(View.GONE);
            }
        }

        /**
         * The grade is bound first, then the profile image, then the list-type-specific views.
         * Listeners capture this position and member, so they keep them until the row is bound
         * again.
         */
        public void bind(final int position, final ChatMessage member) {
            bindGrade(position, member);

            AppUtils.loadCircleImage(
                itemView.getContext(), profileImage,
                member.getContent(), member.getSubject(), R.drawable.ico_myaccount_rect);

            if (listType == MemberListType.normal) {
                bindNormal(position, member);
            }
            else if (listType == MemberListType.member_search) {
                bindMemberSearch(position, member);
            }
            else if (listType == MemberListType.staff_list) {
                bindStaffList(position, member);
            }
        }
    }

    public class ManagerDelegateViewHolder extends RecyclerView.ViewHolder {
        TextView delegateButton;

        ManagerDelegateViewHolder(View view) {
            super(view);

            delegateButton = view.findViewById(R.id.btn_manager_delegate);
        }

        void bindDelegate() {
            delegateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onManagerDelegate();
                    }
                }
            });
        }
    }

    public int getHeaderCount() {
        return headerCount;
    }

    /**
     * Returns null for header and footer positions, so callers can pass any adapter position.
     */
    public ChatMessage getMember(int position) {
        if (position < headerCount) {
            return null;
        }

        if (position >= getItemCount() - footerCount) {
            return null;
        }

        return members.get(position - headerCount);
    }

    @Override
    public int getItemCount() {
        return headerCount + members.size() + footerCount;
    }

    @Override
    public long getItemId(int position) {
        if (position < headerCount) {
            return -1;
        }

        if (position >= getItemCount() - footerCount) {
            return -1;
        }

        return position - headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        RowType type;
        if (position < headerCount) {
            type = RowType.HEADER;
        }
        else if (position >= getItemCount() - footerCount) {
            type = RowType.FOOTER;
        }
        else {
            type = RowType.BODY;
        }

        return type.ordinal();
    }

    public ArrayList<ChatMessage> getMembers() {
        return members;
    }

    /**
     * The elements are appended into the current list, unlike replaceMembers, which adopts a copy
     * of the caller's list. A null argument throws in addAll.
     */
    public void addMembers(ArrayList<ChatMessage> members) {
        // Inserted rows start after the header and before any footer. Example: header 1 and 4
        // members, adding 2 notifies the range starting at 5 with count 2.
        if (this.members == null) {
            this.members = new ArrayList<>();
        }

        int from = this.members.size();
        this.members.addAll(members);
        notifyItemRangeInserted(headerCount + from, members.size());
    }

    public void removeMember(int messageId) {
        // Set only when the removed member is not the first and its type differs from the member
        // before it, which is the case where bindGrade showed its grade label.
        boolean hasGrade = false;
        FeedTypes.RoomRole lastType = null, type;
        int index;
        // A linear search by message id; if no member matches, index ends at size and nothing is
        // removed or notified.
        for (index = 0; index < members.size(); index++) {
            ChatMessage member = members.get(index);
            type = member.getType();
            if (member.getMessageId() == messageId) {
                if (index > 0 && lastType != member.getType()) {
                    hasGrade = true;
                }
                break;
            }
            lastType = type;
        }

        if (index < this.members.size()) {
            members.remove(index);
            // Converts the list index to an adapter position for the notify calls below.
            index += headerCount;
            // 삭제된 멤버가 등급 표시를 갖고 있었으면 다음 행을 갱신
            if (hasGrade && index < getItemCount() - footerCount && !members.isEmpty()) {
                notifyItemChanged(index + 1);
            }
            notifyItemRemoved(index);
        }
    }

    /**
     * A copy of the caller's list becomes the backing list, so the caller's list is left as it
     * is, also when it is the one returned by getMembers. When updateUI is false, the caller must
     * notify before the next layout.
     */
    public void replaceMembers(ArrayList<ChatMessage> members, boolean updateUI) {
        // The old list is cleared only when it is a different object, since clearing the argument
        // itself would empty it before the copy. Any list obtained earlier from getMembers is
        // emptied by this.
        if (this.members != null && this.members != members) {
            this.members.clear();
        }

        this.members = new ArrayList<>(members);
        if (updateUI) {
            notifyDataSetChanged();
        }
    }

    /**
     * Nothing is notified here; the header shows the new count only when it is bound again.
     */
    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts depend on onCreateViewHolder having built the holder from the view type given
        // by the same position boundaries.
        if (position < headerCount) {
            ((HeaderViewHolder) holder).bind(memberCount);
        }
        else if (position >= getItemCount() - footerCount) {
            ((ManagerDelegateViewHolder) holder).bindDelegate();
        }
        else {
            // The position is always a body position here, so getMember returns a member rather
            // than null.
            ChatMessage member = getMember(position);
            ((MemberViewHolder) holder).bind(position, member);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == RowType.HEADER.ordinal()) {
            View view = inflater.inflate(R.layout.row_chat_room_member_header, parent, false);
            holder = new HeaderViewHolder(view);
        }
        else if (viewType == RowType.FOOTER.ordinal()) {
            View view = inflater.inflate(R.layout.row_chat_room_member_footer, parent, false);
            holder = new ManagerDelegateViewHolder(view);
        }
        else {
            // Both branches inflate the same layout and build the same holder, so the list type
            // changes only how the body row is bound.
            int layoutId = R.layout.row_chat_room_member;
            if (listType == MemberListType.normal) {
                View view = inflater.inflate(layoutId, parent,false);
                holder = new MemberViewHolder(view);
            }
            else {
                View view = inflater.inflate(layoutId, parent,false);
                holder = new MemberViewHolder(view);
            }
        }

        return holder;
    }

    /**
     * Position arguments are adapter positions, including the header row, not indices into the
     * members list.
     */
    public interface MemberActionListener {
        void onAddStaff();
        void onMemberClick(int position, ChatMessage msg);
        void onOptionClick(int position, ChatMessage msg);
        void onAuthModify(int position, ChatMessage msg);
        void onManagerDelegate();
    }
}
