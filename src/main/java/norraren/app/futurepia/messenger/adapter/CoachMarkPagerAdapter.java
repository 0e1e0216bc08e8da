/*
 * Pages through coach-mark images in a ViewPager, one page per icon. setImages stores parallel
 * lists of drawable resource ids for icons and backgrounds and triggers a refresh. instantiateItem
 * inflates a page, fills its two image views for that position and adds it to the container. It
 * returns the view itself as the page key, so isViewFromObject and destroyItem work by identity on
 * that view.
 */
package norraren.app.futurepia.messenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.util.LogUtils;

public class CoachMarkPagerAdapter extends PagerAdapter {
    private Context context = null;
    private List<Integer> icons = null;
    private List<Integer> backgrounds = null;
    public CoachMarkPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // There are no pages until setImages has accepted a pair of lists.
        if (this.icons == null) {
            return 0;
        }
        return this.icons.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LogUtils.logInfo("CoachMarkPagerAdapter", "## instantiateItem");
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.row_coach_mark, container, false);
        CoachMarkViewHolder holder = new CoachMarkViewHolder(view);
        // backgrounds is read at the same position as icons, so it must hold at least as many
        // entries as icons.
        holder.bindImages(this.icons.get(position), this.backgrounds.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == ((View)object);
    }

    public void setImages(List<Integer> icons, List<Integer> backgrounds) {
        // Null or empty lists are ignored, and the previously set images stay in place.
        if (icons != null && !icons.isEmpty() && backgrounds != null && !backgrounds.isEmpty()) {
            this.icons = icons;
            this.backgrounds = backgrounds;
            notifyDataSetChanged();
        }
    }

    public class CoachMarkViewHolder {
        private ImageView backgroundView = null;
        private ImageView iconView = null;
        public CoachMarkViewHolder(View itemView) {
            backgroundView = itemView.findViewById(R.id.iv_coach_mark_bg);
            iconView = itemView.findViewById(R.id.iv_coach_mark);
        }
        public void bindImages(int imageId, int bgId) {
            // With no context, both image views are left unset.
            if (context != null) {
                backgroundView.setImageResource(bgId);
                iconView.setImageResource(imageId);
            }
        }
    }
}
