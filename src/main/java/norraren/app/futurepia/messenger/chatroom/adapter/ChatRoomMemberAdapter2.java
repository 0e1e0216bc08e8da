/*
 * Feeds a RecyclerView with a list of ChatMessage rows, with one header row in front only in
 * block-member mode, and tracks which rows the user has checked. The ListMode given to the
 * constructor decides the header and which row layout and view holder each body row gets, so
 * onCreateViewHolder and onBindViewHolder must make the same choice. Selection is kept in a
 * SparseArray keyed by adapter position, so list indexes are shifted by headerCount whenever
 * message ids are turned into keys. Callers load rows with setMembers or addMembers and can
 * preselect rows with setSelectedIds or updateSelection. They read the results back through
 * getSelectedMembers and getSearchSelectedMembers, while row buttons report to the
 * MemberActionListener.
 */
package norraren.app.futurepia.messenger.chatroom.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.chatroom2.ChatMessage;
import norraren.app.futurepia.messenger.chatroom2.PendingMessage;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ChatRoomMemberAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ChatRoomMemberAdapter";

    /**
     * Backing rows; the body row at adapter position p is members.get(p - headerCount).
     */
    private ArrayList<ChatMessage> members = new ArrayList<>();
    /**
     * Number shown in the header; it comes from the constructor and is replaced by the list size
     * in setMembers only in block-member mode, while addMembers leaves it unchanged.
     */
    private int memberCount;
    /**
     * Is 1 in check_list_for_block_member mode and 0 otherwise; every conversion between position
     * and list index subtracts or adds it.
     */
    private int headerCount;
    /**
     * Count of trailing rows served by DelegateViewHolder; the constructor sets it to 0.
     */
    private int footerCount;
    private MemberActionListener listener;
    private ListMode listMode;
    /**
     * Checked rows keyed by adapter position with the header included, so with a header the first
     * member's key is 1, not 0; because SparseArray keeps its keys sorted, reads come out in row
     * order.
     */
    private SparseArray<ChatMessage> selectedMembers = new SparseArray<>();

    /**
     * Filled only in check_search_list mode: it holds members the user unchecked there, and each
     * one moves back to selectedMembers when it is checked again.
     */
    private SparseArray<ChatMessage> searchSelectedMembers = new SparseArray<>();


    /**
     * The ordinal is the int view type handed to RecyclerView, and onCreateViewHolder compares
     * against the same ordinals.
     */
    private enum ViewType {
        HEADER,
        BODY,
        FOOTER
    }

    /**
     * Picks the body row layout and holder, whether a header is shown, and how checkbox changes
     * update the selection.
     */
    public enum ListMode{
        check_list,
        radio_list,
        check_list_for_member_join,
        check_list_for_block_member,
        check_search_list
    }

    public interface MemberActionListener {
        void onDelegateClick();
        void onAddBlockMember();
        void onMemberClick(int position, ChatMessage member);
    }

    public ChatRoomMemberAdapter2(ListMode listMode, int memberCount, MemberActionListener listener) {
        this.memberCount = memberCount;
        this.listener = listener;
        this.listMode = listMode;

        if(listMode == ListMode.check_list_for_block_member){
            this.headerCount = 1;       // 차단 멤버 목록에만 header 사용
        }
        this.footerCount = 0;

    }

    public void addMembers(ArrayList<? extends ChatMessage> members, boolean notify) {
        if (this.members == null)
            this.members = new ArrayList<>();

        // A null list leaves the data unchanged and sends no notification.
        if (members == null)
            return;

        // The old size is taken before addAll so the insert notice starts after the existing rows:
        // with a header and 3 members, adding 2 notifies positions 4 and 5.
        int count = this.members.size();
        this.members.addAll(members);
        if(notify)
            notifyItemRangeInserted(headerCount + count, members.size());
    }

    /**
     * append 목록의 멤버를 선택한 형태로, remove 목록의 멤버를 선택 해제한 형태로 출력한다.
     */
    public void updateSelection(ArrayList<ChatMessage> append, ArrayList<ChatMessage> remove){
        // Each entry is matched to a member by message id with a linear scan, so the cost grows
        // with the input size times the list size; only the first matching member is marked, and
        // ids that are not in the list are ignored.
        boolean isUpdate = false;
        if(append != null && !append.isEmpty() ){
            LogUtils.logInfo(TAG, "addSelectList : " + append.size());
            for(ChatMessage message : append) {
                for(int index = 0; index < members.size(); index++){
                    ChatMessage member = members.get(index);
                    if(member.getMessageId() == message.getMessageId()){
                        // The key is shifted by headerCount to match the adapter positions that
                        // the view holders read.
                        selectedMembers.put(index + headerCount, member);
                        break;
                    }
                }
            }
            isUpdate = true;
        }

        if(remove != null && !remove.isEmpty()){
            LogUtils.logInfo(TAG, "addSelectList : " + remove.size());
            for(ChatMessage message : remove){
                for(int index = 0; index < members.size(); index++){
                    ChatMessage member = members.get(index);
                    if(member.getMessageId() == message.getMessageId()){
                        selectedMembers.remove(index + headerCount);
                        break;
                    }
                }
            }
            isUpdate = true;
        }

        // Uses a full refresh because the changed positions may be scattered across the list.
        if(isUpdate)
            notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: block-member mode with 5 members gives 1 + 5 + 0 = 6 rows.
        return members.size() + headerCount + footerCount;
    }

    @Override
    public long getItemId(int position) {
        if(position < headerCount) {
            return RecyclerView.NO_ID;
        }

        if(position >= getItemCount() - footerCount) {
            return RecyclerView.NO_ID;
        }

        // Ids are list indexes, not message ids, so they shift when rows are inserted before them;
        // header and footer rows get NO_ID.
        return position - headerCount;
    }

    @Override
    public int getItemViewType(int position) {

        ViewType type;
        // Positions before headerCount are the header, the last footerCount positions are the
        // footer, and everything in between is a member.
        if(position < headerCount) {
            type = ViewType.HEADER;
        } else if(position >= getItemCount() - footerCount) {
            type = ViewType.FOOTER;
        } else {
            type = ViewType.BODY;
        }
        return type.ordinal();
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public ChatMessage getItem(int position) {
        if(position < headerCount) {
            return null;
        }

        // Header and footer positions return null instead of indexing past the list.
        if(position >= getItemCount() - footerCount)
            return null;

        return members.get(position - headerCount);
    }

    public ArrayList<ChatMessage> getMembers(){
        // Returns the live list, so a caller that changes it must also notify the adapter.
        return members;
    }

    public ArrayList<ChatMessage> getSelectedMembers(){
        ArrayList<ChatMessage> messages = new ArrayList<>();

        // valueAt walks keys in ascending order, so the result follows row order rather than the
        // order in which rows were checked.
        for(int i = 0; i<selectedMembers.size(); i++)
            messages.add(selectedMembers.valueAt(i));

        return messages;
    }

    public ArrayList<ChatMessage> getSearchSelectedMembers(){
        ArrayList<ChatMessage> messages = new ArrayList<>();

        // searchSelectedMembers is only written in check_search_list mode, so other modes return
        // an empty list without reading it.
        if(listMode != ListMode.check_search_list)
            return messages;

        for(int i = 0; i<searchSelectedMembers.size(); i++)
            messages.add(searchSelectedMembers.valueAt(i));

        return messages;
    }

    public void setMembers(ArrayList<? extends ChatMessage> members, boolean notify) {
        // Skipping the clear when the same list object is passed back keeps the copy below from
        // reading a list that was just emptied.
        if(this.members != null && this.members != members)
            this.members.clear();
        // Positions from the old list would point at unrelated rows, so both selections are
        // dropped.
        selectedMembers.clear();
        searchSelectedMembers.clear();
        // Copies into a new list so later changes to the caller's list do not alter the adapter's
        // rows.
        this.members = new ArrayList<ChatMessage>(members);

        // Keeps the header count in step with the blocked list.
        if(listMode == ListMode.check_list_for_block_member)
            this.memberCount = members.size();

        if(notify)
            notifyDataSetChanged();
    }

    public void setSelectedIds(ArrayList<Integer> selectedIds){

        // Null or empty input returns before the refresh and leaves the current selection as it
        // is.
        if(selectedIds == null || selectedIds.isEmpty())
            return;

        // Adds to any existing selection rather than replacing it; each id marks the first member
        // whose message id equals it.
        for(int selectedId : selectedIds){
            for(int index = 0; index< members.size(); index++){
                ChatMessage message = members.get(index);
                if(message.getMessageId() == selectedId){
                    selectedMembers.put(index + headerCount, message);
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }



    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder casts rely on onCreateViewHolder having built the matching holder type for
        // this position and mode.
        if(position < headerCount) {
            ((HeaderViewHolder) holder).bind(memberCount);
        } else if(position >= getItemCount() - footerCount) {
            ((DelegateViewHolder)holder).bind();
        } else {
            ChatMessage member = getItem(position);
            if(listMode == ListMode.check_list_for_member_join){ // 체널에 참여하고자 하는 멤버
                ((ApproveViewHolder)holder).bind(position, member);
            } else if(listMode == ListMode.check_list_for_block_member){ // 차단된 멤버
                // In block-member mode only PendingMessage rows are bound, since the block row
                // shows its queued time.
                if(member instanceof PendingMessage)
                    ((BlockMemberViewHolder)holder).bind(position, (PendingMessage)member);
            } else { // 일반적인 멤버
                ((MemberCheckViewHolder)holder).bind(position, member);
            }
        }
    }

    @androidx.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        // Header and footer layouts are the same in every mode; only body rows vary with listMode.
        if(viewType == ViewType.HEADER.ordinal()) {
            View view = inflater.inflate(R.layout.row_chat_room_block_member_header, parent, false);
            holder = new HeaderViewHolder(view);
        }
        else if(viewType == ViewType.FOOTER.ordinal()) {
            View view = inflater.inflate(R.layout.row_chat_room_member_footer, parent, false);
            holder = new DelegateViewHolder(view);
        }
        else {
            if(listMode == ListMode.check_list_for_member_join) {
                View view = inflater.inflate(R.layout.row_approve_for_member, parent, false);
                holder = new ApproveViewHolder(view);
            } else if(listMode == ListMode.check_list_for_block_member){
                View view = inflater.inflate(R.layout.row_checkbox_member_with_date, parent, false);
                holder = new BlockMemberViewHolder(view);
            }
            else {
                View view = inflater.inflate(R.layout.row_checkbox_member, parent, false);
                holder = new MemberCheckViewHolder(view);
            }
        }
        return holder;
    }



    /**
     * 목록의 header
     * 멤버 수와 추가 버튼 출력
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder{
        TextView countView;
        ImageView addButton;
        Group noDataGroup;
        HeaderViewHolder(View itemView){
            super(itemView);
            countView = (TextView)itemView.findViewById(R.id.tv_people_num);
            addButton = (ImageView)itemView.findViewById(R.id.iv_add_block_member);
            noDataGroup = (Group)itemView.findViewById(R.id.g_no_data);
            // Stays hidden until bind decides from the current list size.
            noDataGroup.setVisibility(View.GONE);
        }

        void bind(int memberCount){
            // Shows the empty-state group when no members are loaded.
            noDataGroup.setVisibility(members.size() > 0 ? View.GONE : View.VISIBLE);

            // Uses the count passed in rather than members.size(), so after addMembers the number
            // can differ from the rows shown.
            countView.setText(String.valueOf(memberCount));
            // The listener is read at click time, so with a null listener the button does nothing.
            addButton.setOnClickListener(v ->{
                if(listener != null)
                    listener.onAddBlockMember();
            });
        }
    }

    /**
     * 멤버 위임 버튼 관리
     */
    public class DelegateViewHolder extends RecyclerView.ViewHolder {
        TextView delegateButton;
        DelegateViewHolder(View itemView) {
            super(itemView);
            delegateButton = (TextView)itemView.findViewById(R.id.btn_manager_delegate);
        }

        void bind() {
            // Forwards footer taps to onDelegateClick and does nothing when no listener is set.
            delegateButton.setOnClickListener(v -> {
                if(listener != null)
                    listener.onDelegateClick();
            });
        }
    }

    /**
     * checkbox로 멤버 표시
     */
    public class MemberCheckViewHolder extends RecyclerView.ViewHolder {
        AppCompatCheckBox checkBox;
        MemberCheckViewHolder(View itemView)  {
            super(itemView);
            checkBox = (AppCompatCheckBox)itemView.findViewById(R.id.check_box);
        }

        /**
         * position is the adapter position at bind time and is captured by the listeners below, so
         * they key the selection the same way setSelectedIds and updateSelection do.
         */
        void bind(final int position, ChatMessage member) {
            LogUtils.logInfo(TAG, "[PMJ] bindTo : type = " + listMode.name() + "["+position+"] = " + (selectedMembers.get(position) != null) +
                    ", id = " + member.getSender());

            checkBox.setText(member.getRecipient());
            // 재사용된 view의 이전 listener가 다른 position의 선택을 바꾸지 않도록 해제
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(selectedMembers.get(position) != null);
            // Only check_list, radio_list and check_search_list reach this holder, and each mode
            // updates the selection in its own way.
            if(listMode == ListMode.check_list) {
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        LogUtils.logInfo(TAG, "SelectMemberViewHolder : onCheckedChanged [" + position + "] =" + isChecked);
                        // Unchecking removes the key, and checking again adds it back.
                        if (isChecked)
                            selectedMembers.append(position, member);
                        else
                            selectedMembers.remove(position);
                    }
                });
            } else if(listMode == ListMode.radio_list) {
                // Radio mode uses a click listener, which fires only on user taps, and reads the
                // checked state that the tap produced.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isChecked = ((CheckBox)v).isChecked();

                        LogUtils.logInfo(TAG, "[PMJ] SelectMemberViewHolder : onClick [" + position + "] =" + isChecked);
                        // Clearing first leaves at most one selected row, and the full refresh
                        // rebinds the other rows as unchecked: if row 2 was selected and row 5 is
                        // tapped, only row 5 stays checked; tapping a checked row leaves nothing
                        // selected.
                        selectedMembers.clear();
                        if (isChecked)
                            selectedMembers.append(position, member);
                        else
                            selectedMembers.remove(position);

                        notifyDataSetChanged();
                    }
                });
            } else if(listMode == ListMode.check_search_list){
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        LogUtils.logInfo(TAG, "SelectMemberViewHolder : onCheckedChanged [" + position + "] =" + isChecked);
                        // Checking moves the member into selectedMembers and out of
                        // searchSelectedMembers, and unchecking does the reverse, so after each
                        // change a position is in at most one of the two sets.
                        if (isChecked) {
                            selectedMembers.append(position, member);

                            searchSelectedMembers.remove(position);
                        } else {
                            selectedMembers.remove(position);
                            searchSelectedMembers.append(position, member);
                        }
                    }
                });
            }


        }

    }

    /**
     * checkbox와 처리 날자 출력
     */
    public class BlockMemberViewHolder extends RecyclerView.ViewHolder {
        AppCompatCheckBox checkBox;
        TextView dateView;
        BlockMemberViewHolder(View itemView)  {
            super(itemView);

            checkBox = (AppCompatCheckBox)itemView.findViewById(R.id.check_box);
            dateView = (TextView)itemView.findViewById(R.id.tv_date);
        }

        void bind(final int position, PendingMessage member) {
            LogUtils.logInfo(TAG, "[PMJ] bindTo : type = " + listMode.name() + "["+position+"] = " + (selectedMembers.get(position) != null) +
                    ", id = " + member.getSender());

            checkBox.setText(member.getRecipient());
            // 재사용된 view의 이전 listener가 다른 position의 선택을 바꾸지 않도록 해제
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(selectedMembers.get(position) != null);

            // The queued time is multiplied by 1000L in long arithmetic, so a value of 3,000,000
            // becomes 3,000,000,000 without passing the int limit of 2,147,483,647.
            String processingDate = itemView.getContext().getString(R.string.setting_menu_block_setting_blocked_users_processing_date) + " : " + AppUtils.formatDate("MM.dd.yyyy", member.getQueuedAt() * 1000L);
            dateView.setText(processingDate);
            // This listener is attached after setChecked, so restoring the saved state does not
            // write back into selectedMembers.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LogUtils.logInfo(TAG, "SelectBlockMemberViewHolder : onCheckedChanged [" + position + "] =" + isChecked);
                    if (isChecked)
                        selectedMembers.append(position, member);
                    else
                        selectedMembers.remove(position);
                }
            });


            // A tap anywhere on the row toggles the box, which fires the checked listener above,
            // so tapping the row and tapping the box update the selection the same way.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.logInfo(TAG, "SelectBlockMemberViewHolder : setOnClickListener [" + position + "] =" + checkBox.isChecked());

                    checkBox.toggle();
                }
            });

        }


    }

    /**
     * 멤버 참여 요청 목록에 사용
     * 이름, 날짜와 checkbox 출력
     */
    public class ApproveViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        AppCompatCheckBox checkBox;
        TextView dateView;
        ApproveViewHolder(View itemView)  {
            super(itemView);

            checkBox = (AppCompatCheckBox)itemView.findViewById(R.id.check_box);
            nameView = (TextView)itemView.findViewById(R.id.tv_user_name);
            dateView = (TextView)itemView.findViewById(R.id.tv_date);
        }

        void bind(final int position, ChatMessage member) {
            LogUtils.logInfo(TAG, "[PMJ] bindTo : type = " + listMode.name() + "["+position+"] = " + (selectedMembers.get(position) != null) +
                    ", id = " + member.getSender());

            nameView.setText(member.getRecipient());
            // Shows the expire time as MM.dd.yyyy after the same long multiplication by 1000 used
            // for block rows.
            dateView.setText(AppUtils.formatDate("MM.dd.yyyy", member.getExpireTime() * 1000L));
            // 재사용된 view의 이전 listener가 다른 position의 선택을 바꾸지 않도록 해제
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(selectedMembers.get(position) != null);
            // Follows the same add-or-remove-by-position rule as check_list mode in
            // MemberCheckViewHolder.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LogUtils.logInfo(TAG, "SelectMemberViewHolder : onCheckedChanged [" + position + "] =" + isChecked);
                    if (isChecked)
                        selectedMembers.append(position, member);
                    else
                        selectedMembers.remove(position);
                }
            });

            // Only a tap on the name reports the member; the position passed equals the list index
            // here because this mode has no header.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onMemberClick(position, member);
                }
            });

        }
    }
}
