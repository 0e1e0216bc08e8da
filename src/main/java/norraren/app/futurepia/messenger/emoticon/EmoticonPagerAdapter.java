/*
 * Shows one ViewPager page per Conversation in the list passed to the constructor. Each page
 * inflates a layout, and an EmoticonPageHolder either fills its grid through an EmoticonSetAdapter
 * or shows an empty-text view when the conversation has no messages. A tap on a grid item goes
 * from the EmoticonSetAdapter to the page holder and then to the one listener stored on this pager
 * adapter. The holder reads that field at click time, so the listener can be set after pages
 * already exist.
 */
package norraren.app.futurepia.messenger.emoticon;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.data.emoticon.Conversation;
import norraren.app.futurepia.messenger.data.emoticon.Message2;

public class EmoticonPagerAdapter extends PagerAdapter
{
    public EmoticonPagerAdapter(List<Conversation> tabs)
    {
        super();
        // The list is kept by reference, and getCount and instantiateItem read it on every call.
        this.tabs = tabs;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View)object);
    }

    @Override
    public int getCount()
    {
        // A null list gives zero pages instead of failing.
        return tabs != null ? tabs.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        final LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view = inflater.inflate(R.layout.row_emoticon, container, false);
        EmoticonPageHolder holder = new EmoticonPageHolder(view);
        holder.bind(tabs.get(position));
        // The inflated view is both added to the container and returned as the page key.
        // isViewFromObject and destroyItem rely on getting that same object back.
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Pages are made again on notifyDataSetChanged, so a set reloaded from the database shows.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Reference comparison is enough because the key returned by instantiateItem is the page
        // view itself.
        return view == (View) object;
    }

    public void setOnEmoticonSelectedListener(OnEmoticonSelectedListener listener)
    {
        this.listener = listener;
    }

    /**
     * An inner, non-static class, so the click handler can reach the pager adapter's listener
     * field.
     */
    public class EmoticonPageHolder implements EmoticonSetAdapter.OnEmoticonClickListener
    {
        public EmoticonPageHolder(View view)
        {
            emptyView = (TextView)view.findViewById(R.id.tv_no_data);
            grid = (GridView)view.findViewById(R.id.gv_emoticon);
            adapter = new EmoticonSetAdapter(view.getContext());
            adapter.setOnEmoticonClickListener(this);
        }

        @Override
        public void onEmoticonClick(String emoticon)
        {
            // With no listener set, taps are ignored.
            if (listener != null) {
                listener.onEmoticonSelected(emoticon);
            }
        }

        public void bind(Conversation conversation)
        {
            final List<Message2> emoticons = conversation.getMessages();
            adapter.setEmoticons(emoticons);

            // The grid gets the adapter only when there is at least one message. Otherwise the
            // grid is hidden and the empty-text view is shown in its place.
            if (adapter.getCount() > 0) {
                grid.setAdapter(adapter);
                grid.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                grid.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        private TextView emptyView;
        private GridView grid;
        private EmoticonSetAdapter adapter;
    }

    private OnEmoticonSelectedListener listener;
    public interface OnEmoticonSelectedListener {
        public void onEmoticonSelected(String emoticon);
    }

    private List<Conversation> tabs;
}
