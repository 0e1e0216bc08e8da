/*
 * Supplies grid cells, one image per Message2. The image is loaded from a drawable URI derived
 * from the message's sender value, and the message text is reported to a click listener when a
 * cell is tapped. setEmoticons must be called before the grid queries the adapter, because
 * getCount and getItem read the list directly and it starts out null.
 */
package norraren.app.futurepia.messenger.emoticon;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.data.emoticon.Message2;
import norraren.app.futurepia.messenger.util.AppUtils;

public class EmoticonSetAdapter extends BaseAdapter
{
    public EmoticonSetAdapter(Context context)
    {
        super();
        this.context = context;
    }

    public void setEmoticons(List<Message2> emoticons)
    {
        this.emoticons = emoticons;
        // Notifying lets a grid that already shows this adapter redraw with the new list.
        notifyDataSetChanged();
    }

    public void setOnEmoticonClickListener(OnEmoticonClickListener listener)
    {
        this.clickListener = listener;
    }

    @Override
    public int getCount()
    {
        return emoticons.size();
    }

    @Override
    public Object getItem(int position)
    {
        return emoticons.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every cell reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup viewGroup)
    {
        if (convertview == null) {
            // The holder is stored in the view's tag, so recycled views skip the findViewById
            // lookup.
            convertview = LayoutInflater.from(context).inflate(R.layout.row_emoticon_set, null);
            EmoticonSetHolder holder = new EmoticonSetHolder();
            holder.icon = (ImageView)convertview.findViewById(R.id.emoticon);
            convertview.setTag(holder);
        }

        // Registered on every call so a recycled view reports its current position
        convertview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is looked up when the tap happens, so it reflects the list held at that
                // moment.
                final Message2 item = (Message2)getItem(position);
                if (clickListener != null) {
                    clickListener.onEmoticonClick(item.getText());
                }
            }
        });

        Message2 item = (Message2)getItem(position);
        // For a null entry the image is not set, and a recycled view keeps whatever icon it showed
        // before.
        if (item != null) {
            EmoticonSetHolder holder = (EmoticonSetHolder)convertview.getTag();
            Uri emoticonUri = AppUtils.getDrawableUri(item.getSender());
            holder.icon.setImageURI(emoticonUri);
        }
        return convertview;
    }

    static class EmoticonSetHolder
    {
        ImageView icon;
    }

    private Context context;
    private List<Message2> emoticons;
    private OnEmoticonClickListener clickListener;

    public interface OnEmoticonClickListener
    {
        public void onEmoticonClick(String emoticon);
    }
}
