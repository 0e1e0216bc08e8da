/*
 * Shows hashtags as selectable chips, optionally preceded by one add-button row, and counts how
 * many tags are flagged as selected. headerCount is 1 when the add button shows and 0 otherwise,
 * and every position-to-tag mapping subtracts it. The mode picks the add-button layout and the
 * chip styling, and RECOMMEND starts with the header hidden. selectedCount is kept by setTags,
 * addTag, setSelectedCount and the chip click handler, which refuses to unflag the last selected
 * tag.
 */
package norraren.app.futurepia.messenger.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model2.FlaggedText;
import norraren.app.futurepia.messenger.util.AppUtils;

public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private enum TagViewType {
        ADD,
        TAG
    }

    public enum TagMode {
        RECOMMEND,
        SETTING,
        RECOMMEND_PREVIEW
    }

    public interface TagListener {
        void onAddClicked();
        void onTagSelected(int position, FlaggedText tag);
    }

    private ArrayList<FlaggedText> tags = new ArrayList<>();
    private TagListener listener;
    private TagMode mode;
    /**
     * A value of 1 puts the add-button row at position 0; a value of 0 makes tags start at
     * position 0.
     */
    private int headerCount = 1;
    /**
     * Running count of flagged tags, read by the click handler to block deselecting the last one.
     */
    private int selectedCount = 0;

    public FlaggedText getTagAt(int position) {
        // Header positions have no tag; with headerCount 1, position 3 maps to tags index 2.
        if (position < headerCount) {
            return null;
        } else {
            return tags.get(position - headerCount);
        }
    }

    public TagAdapter(TagListener listener, TagMode mode) {
        if (mode == TagMode.RECOMMEND) {
            this.headerCount = 0;
        }
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return tags.size() + headerCount;
    }

    @Override
    public long getItemId(int position) {
        // The header gets -1 and each tag its list index, so tag ids do not shift when the header
        // is toggled.
        return position < headerCount ? -1 : position - headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // View types are the enum ordinals, which onCreateViewHolder compares against.
        return position < headerCount ? TagViewType.ADD.ordinal() : TagViewType.TAG.ordinal();
    }

    public ArrayList<FlaggedText> getTags() {
        return tags;
    }

    /**
     * Builds a new list on each call holding the flagged tags in list order.
     */
    public List<FlaggedText> getSelectedTags() {
        List<FlaggedText> selectedTags = new ArrayList<>();
        for(FlaggedText tag : tags) {
            if (tag.isFlagged()) {
                selectedTags.add(tag);
            }
        }
        return selectedTags;
    }

    public void addTag(String tagText) {
        if (tags == null) {
            tags = new ArrayList<>();
        }

        FlaggedText tag;

        // Searches for a tag with the same text so a repeat is moved to the front rather than
        // duplicated.
        int tagIndex = -1;
        for(int i=0; i < tags.size(); i++) {
            if (tags.get(i).getText().equals(tagText)) {
                tagIndex = i;
                break;
            }
        }

        if (tagIndex == -1) {
            tag = new FlaggedText();
            tag.setText(tagText);
        } else {
            tag = tags.remove(tagIndex);
        }

        tag.setFlagged(true);
        // New and repeated tags alike go to the front of the list, just after the add button when
        // it is shown.
        tags.add(0, tag);
        selectedCount++;
        notifyDataSetChanged();
    }

    public void setTags(ArrayList<FlaggedText> tags) {
        // The old list is emptied before the reference is replaced, so any other holder of that
        // list sees it empty.
        if (this.tags != null) {
            this.tags.clear();
        }
        this.tags = tags;
        for(FlaggedText tag : tags) {
            // SETTING starts with every tag unflagged; other modes flag each tag and add to the
            // count's current value, which is not reset here.
            if(mode == TagMode.SETTING) {
                tag.setFlagged(false);
            } else {
                tag.setFlagged(true);
                selectedCount++;
            }
        }
        notifyDataSetChanged();
    }
    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public void setShowAddButton(boolean visible) {
        // Toggling the header shifts every tag position by one, so the whole list is redrawn.
        this.headerCount = visible ? 1 : 0;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows only receive the add handler; tag rows are bound through getTagAt.
        if (position < headerCount) {
            ((AddTagViewHolder) holder).addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClicked();
                    }
                }
            });
        } else {
            FlaggedText tag = getTagAt(position);
            ((HashTagViewHolder) holder).bind(position, tag);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder viewHolder;
        View view;
        if (viewType == TagViewType.ADD.ordinal()) {
            // SETTING uses its own add-button layout, and the other modes share one.
            view = layoutInflater.inflate(mode == TagMode.SETTING
                    ? R.layout.row_tag_setting_add_tag
                    : R.layout.row_tag_recommend_add_tag, parent, false);
            viewHolder = new AddTagViewHolder(view);
        } else {
            view = layoutInflater.inflate(R.layout.row_tag_recommend_hash_tag, parent, false);
            viewHolder = new HashTagViewHolder(view);
        }
        return viewHolder;
    }

    public class AddTagViewHolder extends RecyclerView.ViewHolder {
        View addButton;

        AddTagViewHolder(View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.btn_add_tag);
        }
    }

    public class HashTagViewHolder extends RecyclerView.ViewHolder {
        TextView tagText;
        Context context;
        HashTagViewHolder(View v) {
            super(v);
            tagText = (TextView) v.findViewById(R.id.tv_hash_tag);
            context = v.getContext();
        }

        void bind(final int position, final FlaggedText tag) {

            tagText.setText(getTagAt(position).getText());

            // SETTING gives every chip the same colour and background, RECOMMEND_PREVIEW sets only
            // a background, and RECOMMEND colours and selects by the flag.
            if(mode == TagMode.SETTING) {
                tagText.setTextColor(context.getResources().getColor(R.color.Color_01));
                tagText.setBackground(context.getResources().getDrawable(R.drawable.selector_chat_room_setting_hash_tag_bg));
            } else if(mode == TagMode.RECOMMEND_PREVIEW) {
                if(position >= headerCount) {
                    tagText.setBackgroundResource(R.drawable.selector_tag_recommend_group_room_hash_tag_bg);
                }
            } else {
                // Both branches set colour and selection explicitly, so a recycled view keeps
                // nothing from its previous tag.
                if(tag.isFlagged()) {
                    tagText.setTextColor(context.getResources().getColor(android.R.color.white));
                    tagText.setSelected(true);
                } else {
                    tagText.setTextColor(context.getResources().getColor(R.color.Color_11));
                    tagText.setSelected(false);
                }
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the tap does nothing; with one, a flagged tag while the
                    // count is 1 is the last selection, so it stays flagged and a toast is shown.
                    if (listener != null) {
                        // 1개 이상은 선택 되어야한다.
                        if (tag.isFlagged() && selectedCount == 1) {
                            AppUtils.showToast(context, context.getString(R.string.tag_recommend_chat_room_min_tag_selection));
                            return;
                        }

                        // The flag flips first, so the check below reads the new state; unflagging
                        // takes the count from, e.g., 3 to 2.
                        tag.toggleFlagged();

                        // Redraws only this chip, at the position captured when it was bound.
                        notifyItemChanged(position);

                        if (tag.isFlagged()) {
                            selectedCount++;
                        } else {
                            selectedCount--;
                        }

                        // The listener is called last, once the flag and count hold their new
                        // values.
                        listener.onTagSelected(position, tag);
                    }
                }
            });
        }


    }
}
