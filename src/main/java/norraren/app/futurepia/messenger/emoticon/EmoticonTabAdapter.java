/*
 * Drives a RecyclerView row for each Conversation. Each row shows an icon derived from the tab's
 * title and a background colour that marks the active tab, and taps report the Conversation at
 * that row to a listener. The first setTabs call submits the list to ListAdapter and keeps the
 * same reference. Later calls rewrite that list in place and force a full rebind instead of
 * submitting a new list. selectTab marks exactly one tab active and rebinds every row so the
 * previously active one loses its colour.
 */
package norraren.app.futurepia.messenger.emoticon;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.data.emoticon.Conversation;
import norraren.app.futurepia.messenger.util.AppUtils;

public class EmoticonTabAdapter extends ListAdapter<Conversation, RecyclerView.ViewHolder>
{
    public static final DiffUtil.ItemCallback<Conversation> DIFF_CALLBACK = new DiffUtil.ItemCallback<Conversation>() {
        @Override
        public boolean areItemsTheSame(Conversation oldItem, Conversation newItem) {
            // Both checks always return false, so any diff treats every old row as replaced by a
            // new one.
            return false;
        }
        @Override
        public boolean areContentsTheSame(Conversation oldItem, Conversation newItem) {
            return false;
        }
    };

    public EmoticonTabAdapter()
    {
        super(DIFF_CALLBACK);
    }

    @Override
    protected Conversation getItem(int position) { return super.getItem(position); }

    public void setTabs(List<Conversation> items)
    {
        // On the first call the list is kept and submitted. If null is passed, tabs stays null and
        // the next call takes this branch again.
        if (tabs == null) {
            this.tabs = items;
            submitList(items);
        } else {
            // The list kept from the first call must be mutable, because it is cleared and
            // refilled here rather than replaced.
            tabs.clear();
            tabs.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void selectTab(int position)
    {
        if (tabs == null) return;

        // An out-of-range position leaves every tab inactive. For example, position 2 out of 4
        // tabs makes only index 2 active.
        for(int i = 0; i < tabs.size(); i++) {
            Conversation tab = tabs.get(i);
            if (i == position) tab.setActive(true); else tab.setActive(false);
        }
        // All rows are rebound, not just the two that changed, so the old active row reverts to
        // the inactive colour.
        notifyItemRangeChanged(0, getItemCount());
    }

    public void setOnTabClickListener(OnEmoticonTabClickListener listener)
    {
        this.tabClickListener = listener;
    }

    @Override
    public int getItemCount()
    {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position)
    {
        // A single view type is why onBindViewHolder can cast every holder to
        // EmoticonTabViewHolder.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        Conversation item = getItem(position);
        ((EmoticonTabViewHolder)holder).bind(item, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_emoticon_tab, parent, false);
        return new EmoticonTabViewHolder(view);
    }

    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder holder)
    {
        super.onViewRecycled(holder);
    }

    public class EmoticonTabViewHolder extends RecyclerView.ViewHolder
    {
        private    View    tabLayout;
        private    View    tabView;
        private ImageView tabImage;
        private ImageView tabHistoryImage;

        public EmoticonTabViewHolder(final View itemView)
        {
            super(itemView);
            this.tabLayout = itemView.findViewById(R.id.emoticon_tab_layout);
            this.tabView = itemView.findViewById(R.id.emoticon_tab);
            this.tabImage = (ImageView)itemView.findViewById(R.id.emoticon_tab_img);
            this.tabHistoryImage = (ImageView)itemView.findViewById(R.id.emoticon_tab_img_history);

            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that arrive while the row has no adapter position, such as during
                    // removal, are dropped.
                    if (tabClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The int returned by onTabClick is not used here.
                        final Conversation tab = getOuter().getItem(getAdapterPosition());
                        tabClickListener.onTabClick(tab);
                    }
                }
            });
        }

        /**
         * Both images are hidden first so a recycled row never keeps the previous tab's icon. Only
         * tabs whose getPosition() is 1 show an icon, and the drawable comes from getTitle().
         */
        public void bind(Conversation tab, int position)
        {
            tabImage.setVisibility(View.GONE);
            tabHistoryImage.setVisibility(View.GONE);

            if (tab.getPosition() == 1)
            {
                // A second type of 0 shows the icon in the history image slot
                if (tab.getUnread() == 0) {
                    Uri emoticonUri = AppUtils.getDrawableUri(tab.getTitle());
                    tabHistoryImage.setImageURI(emoticonUri);
                    tabHistoryImage.setVisibility(View.VISIBLE);
                } else
                {
                    Uri emoticonUri = AppUtils.getDrawableUri(tab.getTitle());
                    tabImage.setImageURI(emoticonUri);
                    tabImage.setVisibility(View.VISIBLE);
                }
            }

            // The colour is set in both branches, so a recycled row never keeps the previous tab's
            // background.
            if (tab.isActive())
            {
                tabLayout.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.c_e4e4ec));
            } else
            {
                tabLayout.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.c_f1f1f3));
            }
        }

        /**
         * Gives the click handler access to the adapter's getItem.
         */
        final private EmoticonTabAdapter getOuter() {
            return EmoticonTabAdapter.this;
        }
    }

    private List<Conversation> tabs;
    private OnEmoticonTabClickListener tabClickListener;

    public interface OnEmoticonTabClickListener
    {
        /**
         * Implementations return an int, which this adapter ignores.
         */
        int onTabClick(Conversation tab);
    }
}
