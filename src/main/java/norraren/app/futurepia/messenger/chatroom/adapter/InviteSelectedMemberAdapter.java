/*
 * Shows the members already picked for an invitation as avatars with names. The adapter owns an
 * ArrayList of Notice, and addMember keeps it free of duplicate codes. removeMember drops an entry
 * by code without any callback, while tapping an item removes it and reports it to a
 * SelectedMemberRemoveListener.
 */
package norraren.app.futurepia.messenger.chatroom.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.chatroom2.Notice;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class InviteSelectedMemberAdapter extends RecyclerView.Adapter<InviteSelectedMemberAdapter.SelectedMemberViewHolder> {

    /**
     * Kept in insertion order, with at most one entry per code when members are added through
     * addMember.
     */
    private ArrayList<Notice> members = new ArrayList<>();
    private SelectedMemberRemoveListener listener;
    public interface SelectedMemberRemoveListener{
        void onMemberRemoved(int position, Notice member);
    }

    public InviteSelectedMemberAdapter(SelectedMemberRemoveListener listener) {
        this.listener = listener;
    }

    /**
     * Linear scan by code. A member whose code is already present is ignored; otherwise it is
     * appended and only the new last position is notified, so a third member notifies position 2.
     */
    public void addMember(Notice member){
        boolean isNew = true;
        for( Notice nM: members) {
            if (nM.getCode() == member.getCode()) {
                isNew = false;
                break;
            }
        }
        if( isNew ) {
            members.add(member);
            notifyItemInserted(members.size() - 1);
        }
    }

    /**
     * Matches by code, so the argument does not need to be the same object. An unknown code does
     * nothing, and no listener is called, unlike when the item is tapped.
     */
    public void removeMember(Notice member){
        // 1. find in list
        int index=0;
        for( ; index<members.size(); index++)
            if( members.get(index).getCode() == member.getCode())
                break;
        if( index >= members.size())
            return;
        // 2. remove from list
        members.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Returns the adapter's own list, not a copy. Changing it directly skips the notify calls that
     * keep the rows in step.
     */
    public List<Notice> getMembers(){
        return members;
    }


    @Override
    public void onBindViewHolder(SelectedMemberViewHolder holder, int position) {
        Notice member = members.get(position);
        // profile image View
        AppUtils.loadCircleImage(holder.itemView.getContext(), holder.profileImage, member.getBody(), member.getLink(), R.drawable.ico_myaccount_rect);
        // profile name View
        holder.nickname.setText(member.getTitle());
        // item(profile) click event setting // for removed from selected member
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because earlier removals shift the rows.
                // NO_POSITION, which is -1, is ignored.
                final int position = holder.getAdapterPosition();
                if(position < 0){
                    LogUtils.logDebug("InviteSelectedMemberAdapter", "adapter position error");
                    return;
                }

                Notice member = members.get(position);
                // update data for this user
                members.remove(position);
                notifyItemRemoved(position);
                // The listener receives the position the member held before it was removed.
                if( listener != null)
                    listener.onMemberRemoved(position,member);
            }
        });
    }

    @Override
    public SelectedMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_invite_selected_member, parent, false);
        return new SelectedMemberViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public class SelectedMemberViewHolder extends RecyclerView.ViewHolder{
        FrameLayout container;
        ImageView profileImage;
        TextView nickname;

        public SelectedMemberViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.fl_profile_container);
            profileImage = itemView.findViewById(R.id.iv_profile);
            nickname = itemView.findViewById(R.id.tv_nickname);
        }
    }
}
