/*
 * Lists members who can be invited, as rows with an avatar, a name and a checkbox, and puts a
 * section header above each run of rows that share a connection level. Members are held in the
 * adapter's own members list, which getItemCount and binding read directly. setMembers replaces
 * its contents and appendMembers adds to the end. Checked state is kept in checkedIds, keyed by
 * member code rather than by view, so it survives row recycling. User checks update that set and
 * notify an InviteMemberCheckListener, while setMemberChecked changes it from outside and redraws
 * the row.
 */
package norraren.app.futurepia.messenger.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.chatroom2.Notice;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class InviteMemberAdapter extends ListAdapter<Notice, InviteMemberAdapter.InviteMemberViewHolder> {
    private static final DiffUtil.ItemCallback<Notice> diffCallback = new DiffUtil.ItemCallback<Notice>() {
        @Override
        public boolean areItemsTheSame(Notice oldItem, Notice newItem) {
            return false;
        }

        @Override
        public boolean areContentsTheSame(Notice oldItem, Notice newItem) {
            return false;
        }
    };
    /**
     * Owned by the adapter. getItemCount returns its size, so this list decides what is shown even
     * when submitList is not called, as in appendMembers.
     */
    private List<Notice> members = new ArrayList<>();
    private InviteMemberCheckListener listener;
    /**
     * Stays null until setMembers receives a non-empty list or appendMembers adds members.
     * onBindViewHolder and setMemberChecked use it directly.
     */
    private HashSet<Integer> checkedIds;

    public InviteMemberAdapter(InviteMemberCheckListener listener) {
        super(diffCallback);
        this.listener = listener;
    }
    /**
     * Takes a raw List, so every element must be a Notice or the cast throws. Null or empty input
     * does nothing. New rows are notified from the old size; for example, 4 existing plus 2 new
     * gives positions 4 and 5.
     */
    public void appendMembers(List members){
        if( members == null || members.isEmpty())
            return;
        int currentCount = this.members.size(), newCount=members.size();
        if( checkedIds == null)
            checkedIds = new HashSet<Integer>(newCount);
        for(Object m: members) {
            this.members.add((Notice) m);
        }
        notifyItemRangeInserted(currentCount, newCount);
    }

    @Override
    public void onBindViewHolder(InviteMemberViewHolder holder, int position) {
        Notice member = members.get(position);

        // User Profile Image
        AppUtils.loadCircleImage(holder.context, holder.profileImage, member.getBody(), member.getLink(), R.drawable.ico_myaccount_rect);
        // user Name
        holder.nameView.setText(member.getTitle());
        // Header View
        boolean needHeader = true;
        // A header appears on row 0 and on any row whose level differs from the row above. For
        // example, levels friend, friend, other, other give headers at rows 0 and 2, so rows of
        // the same level must be adjacent to share one header.
        if( position != 0) {
            FeedTypes.ConnectionType prevLevel = members.get(position - 1).getLevel()
                    , thisLevel = member.getLevel();
            if (prevLevel == thisLevel)
                needHeader = false;
        }
        if( needHeader ) {
            holder.headerGroup.setVisibility(View.VISIBLE);
            // Level friend gets the following label, and every other level shares the second
            // string.
            if( member.getLevel() ==  FeedTypes.ConnectionType.friend)
                holder.headerLabel.setText(R.string.common_following); // 팔로잉
            else holder.headerLabel.setText(R.string.mypage_following_list_add_following_sub_title);
        }
        else
            holder.headerGroup.setVisibility(View.GONE);

        // CheckBox Setting
        boolean checked = checkedIds.contains(member.getCode());
        holder.checkBox.setChecked(checked);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read when the check changes, not captured at bind time, because
                // the row may have moved since. A negative value (NO_POSITION) means the row is
                // being removed or rebound, and the change is ignored.
                final int position = holder.getAdapterPosition();
                if(position<0) {
                    LogUtils.logDebug("InviteMemberAdapter", "adapter position error");
                    return;
                }

                Notice member = members.get(position);
                LogUtils.logInfo("InviteMemberAdapter", "[XYZ] onCheckedChanged "+" : position = "+position+", idx = " + member.getCode()+", isChecked = "+isChecked);
                // checkedIds is updated before the listener runs, so the listener already sees the
                // new state.
                if(isChecked){
                    checkedIds.add(member.getCode());
                }
                else {
                    checkedIds.remove(member.getCode());
                }
                if( listener != null)
                    listener.onMemberChecked(position, member, isChecked);
            }
        });
        // item setting
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row toggles the checkbox, which runs the same change
                // listener as a direct check.
                holder.checkBox.toggle();
            }
        });
    }

    @Override
    public InviteMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_invite_member, parent, false);
        return new InviteMemberViewHolder(itemView);
    }

    /**
     * members must be non-null, and each element must be a Notice. Existing checks are always
     * dropped. A non-empty list also gets a new checkedIds sized to it, while an empty list leaves
     * the cleared set, or null if no set existed yet.
     */
    public void setMembers(List members){
        this.members.clear();
        if( checkedIds != null)
            checkedIds.clear();

        if( !members.isEmpty() ) {
            for(Object m: members)
                this.members.add((Notice) m);
            checkedIds = new HashSet<Integer>( members.size());
        }
        // submitList receives the adapter's own list object.
        submitList(this.members);
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Finds the first row whose code matches friend's code, then updates checkedIds and redraws
     * only that row. A code that is not in the list changes nothing, not even checkedIds.
     */
    public void setMemberChecked(Notice friend, boolean checked){
        int position = 0;
        for( ; position<members.size(); position++)
            if(members.get(position).getCode() == friend.getCode())
                break;
        if( position < members.size() ){
            if( checked)
                checkedIds.add(friend.getCode());
            else checkedIds.remove(friend.getCode());
            notifyItemChanged(position);
        }
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class InviteMemberViewHolder extends RecyclerView.ViewHolder{
        ImageView profileImage;
        TextView nameView, headerLabel;
        AppCompatCheckBox checkBox;
        Context context;
        View itemBackground;
        Group headerGroup;

        public InviteMemberViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.iv_profile);
            nameView = itemView.findViewById(R.id.tv_user_name);
            checkBox = itemView.findViewById(R.id.cb_select);
            headerLabel = itemView.findViewById(R.id.tv_header_label);
            headerGroup = itemView.findViewById(R.id.cg_item_header);

            itemBackground = itemView.findViewById(R.id.v_item_background);

            context = itemView.getContext();
        }
    }
    /**
     * Called after checkedIds is updated, with the adapter position at the moment of the change.
     */
    public interface InviteMemberCheckListener {
        void onMemberChecked(int position, Notice member, boolean isChecked);
    }
}
