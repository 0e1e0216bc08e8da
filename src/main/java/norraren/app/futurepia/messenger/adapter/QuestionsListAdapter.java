/*
 * Shows a numbered list of question entries in a RecyclerView. Each row has the entry's subtitle
 * as the question, its query text as the answer (or placeholder texts), up to three question
 * images and one answer image. setItems copies the given entries into the adapter's own list.
 * onBindViewHolder hands each entry and its 1-based number to the holder's bind, which fills the
 * texts, shows or hides the answer section from the entry's selectable flag, and sizes each image
 * to a width derived from the screen width before loading it with Glide. Tapping the question area
 * flips the selectable flag and rebinds the row. Tapping an image opens ImageViewPagerActivity at
 * that image's page.
 */
package norraren.app.futurepia.messenger.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.feed.ImageViewPagerActivity;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.SelectionSet;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class QuestionsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stays null until the first setItems call, and getItemCount reports 0 while it is null.
     */
    private ArrayList<SelectionSet> items = null;

    public QuestionsListAdapter() {

    }

    /**
     * Reads straight from the list with no bounds check. The click listeners use it to map a
     * holder's current adapter position back to its entry.
     */
    private SelectionSet getItem(int position) {
        return items.get(position);
    }

    @Override
    public QuestionsListAdapter.QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout params from the XML root, so the next line
        // sets a full-width, wrap-content size for the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_questions_list, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new QuestionsListAdapter.QuestionViewHolder(view);
    }

    /**
     * The argument must not be null, because addAll would throw. Its elements are copied into the
     * adapter's own list, so later changes to the caller's list are not shown until setItems is
     * called again.
     */
    public void setItems(ArrayList<SelectionSet> items) {

        if(this.items == null)
            this.items = new ArrayList<>();
        else
            this.items.clear();

        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Delegates to the base implementation, which returns RecyclerView.NO_ID, so rows have no
     * stable ids.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The pre-increment turns the 0-based adapter position into the 1-based number shown in
        // the row, so position 0 is displayed as question 1. Only the local copy changes.
        SelectionSet item = items.get(position);
        ((QuestionsListAdapter.QuestionViewHolder) holder).bind(item, ++position);
    }

    /**
     * Non-static inner class, so getAdapter can reach the enclosing adapter's list and notify
     * methods.
     */
    private class QuestionViewHolder extends RecyclerView.ViewHolder {

        private TextView questionListView;
        private TextView questionView;
        private TextView answerListView;
        private TextView answerStateView;
        private LinearLayout answerLayout;
        private LinearLayout questionLayout;
        private ImageView selectButton;
        private ImageView firstImageView;
        private ImageView secondImageView;
        private ImageView thirdImageView;
        private TextView questionTitleView;
        private ImageView answerImageView;

        public QuestionViewHolder(View itemView) {
            super(itemView);

            this.questionView = itemView.findViewById(R.id.tv_question);
            this.questionLayout = itemView.findViewById(R.id.linear_question);
            this.answerLayout = itemView.findViewById(R.id.layout_answer);
            this.answerStateView = itemView.findViewById(R.id.tv_answer_state);
            this.questionListView = itemView.findViewById(R.id.tv_question_list);
            this.answerListView = itemView.findViewById(R.id.tv_answer_list);
            this.selectButton = itemView.findViewById(R.id.btn_select);
            this.firstImageView = itemView.findViewById(R.id.iv_attached_img_first);
            this.secondImageView = itemView.findViewById(R.id.iv_attached_img_second);
            this.thirdImageView = itemView.findViewById(R.id.iv_attached_img_third);
            this.questionTitleView = itemView.findViewById(R.id.tv_question_title);
            this.answerImageView = itemView.findViewById(R.id.iv_answer_img);

            // bind reads the selectable flag to show or hide answerLayout, so notifyItemChanged is
            // what makes the answer section expand or collapse. selectButton is set here directly
            // because bind does not touch it.
            questionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    SelectionSet item = getAdapter().getItem(position);

                    if(item != null) {
                        boolean state = item.isSelectable();
                        item.setSelectable(!state);

                        selectButton.setSelected(!state);

                        getAdapter().notifyItemChanged(position);
                    }
                }
            });

            // Question images map to fixed pages of the names list: first image to page 0, second
            // to 1, third to 2.
            this.firstImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    SelectionSet item = getAdapter().getItem(position);
                    openImageViewer(item.getNames(), item, 0);
                }
            });

            this.secondImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    SelectionSet item = getAdapter().getItem(position);
                    openImageViewer(item.getNames(), item, 1);
                }
            });

            this.thirdImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    SelectionSet item = getAdapter().getItem(position);
                    openImageViewer(item.getNames(), item, 2);
                }
            });

            // The answer image opens the tags list, not the names list, at page 0.
            this.answerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    SelectionSet item = getAdapter().getItem(position);
                    openImageViewer(item.getTags(), item, 0);
                }
            });
        }

        /**
         * All four images are hidden first so a recycled holder does not keep the previous entry's
         * pictures. loadImage sets a view visible again only for an image that is present.
         */
        private void bind(SelectionSet item, int position) {

            firstImageView.setVisibility(View.GONE);
            secondImageView.setVisibility(View.GONE);
            thirdImageView.setVisibility(View.GONE);
            answerImageView.setVisibility(View.GONE);

            // The string resource is filled with the row number and the trimmed subtitle. For
            // position 3 and subtitle " foo ", it receives 3 and "foo".
            String question = String.format(itemView.getContext().getString(R.string.setting_menu_question_list), position, item.getSubtitle().trim());
            this.questionView.setText(question);
            this.questionListView.setText(item.getSubtitle());

            // A non-null, non-empty query counts as answered and is shown with the complete state.
            // Otherwise both views get the no-answer and waiting texts.
            if(item.getQuery() != null && !item.getQuery().isEmpty()) {
                this.answerListView.setText(item.getQuery());
                this.answerStateView.setText(itemView.getContext().getString(R.string.setting_menu_question_answer_complete));
            } else {
                this.answerListView.setText(itemView.getContext().getString(R.string.setting_menu_question_no_answer));
                this.answerStateView.setText(itemView.getContext().getString(R.string.setting_menu_question_answer_wait));
            }

            if(item.isSelectable()) {
                answerLayout.setVisibility(View.VISIBLE);
            } else {
                answerLayout.setVisibility(View.GONE);
            }

            // measure(0, 0) passes UNSPECIFIED for both dimensions, which yields the title's
            // natural width. maxWidth is the screen width minus 16dp on each side, minus 10dp,
            // minus that title width. If the screen is 1080px, dpToPx gives 48 for 16 and 30 for
            // 10, and the title is 150px, then maxWidth is 1080 - 96 - 30 - 150 = 804.
            questionTitleView.measure(0, 0);
            int titleWidth = questionTitleView.getMeasuredWidth();
            float maxWidth = AppUtils.getScreenWidth(itemView.getContext()) - (AppUtils.dpToPx(itemView.getContext(), 16) * 2) - AppUtils.dpToPx(itemView.getContext(), 10) - titleWidth;

            // The three lists are read in parallel: URL, width and height of image i sit at index
            // i. widths and heights must hold at least as many entries as there are URLs shown.
            ArrayList<String> URLs = item.getNames();
            ArrayList<Integer> widths = item.getPositions();
            ArrayList<Integer> heights = item.getEndIndices();

            // Images are taken in order, and a later one is only considered when the earlier one
            // is present. If the second URL is empty, the third image stays hidden even when its
            // URL is set.
            if(URLs != null && URLs.size() > 0 && URLs.get(0) != null && !URLs.get(0).isEmpty()) {
                float width = widths.get(0);
                float height = heights.get(0);

                setImageSize(width, height, firstImageView, (int)maxWidth);
                loadImage(item.getTitle(), URLs.get(0), null, firstImageView);

                if(URLs.size() > 1) {
                    if (URLs.get(1) != null && !URLs.get(1).isEmpty()) {
                        setImageSize(widths.get(1), heights.get(1), secondImageView, (int) maxWidth);
                        loadImage(item.getTitle(), URLs.get(1), null, secondImageView);

                        if (URLs.size() > 2) {
                            if (URLs.get(2) != null && !URLs.get(2).isEmpty()) {
                                setImageSize(widths.get(2), heights.get(2), thirdImageView, (int) maxWidth);
                                loadImage(item.getTitle(), URLs.get(2), null, thirdImageView);
                            } else {
                                thirdImageView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        secondImageView.setVisibility(View.GONE);
                        thirdImageView.setVisibility(View.GONE);
                    }
                }
            } else {
                firstImageView.setVisibility(View.GONE);
                secondImageView.setVisibility(View.GONE);
                thirdImageView.setVisibility(View.GONE);
            }

            // The answer image follows the same scheme with a different triple of lists: tags for
            // URLs, counts for widths and ids for heights. Only index 0 is used.
            URLs = item.getTags();
            widths = item.getCounts();
            heights = item.getIds();

            if(URLs != null && URLs.size() > 0 && URLs.get(0) != null && !URLs.get(0).isEmpty()) {
                setImageSize(widths.get(0), heights.get(0), answerImageView, (int) maxWidth);
                loadImage(item.getTitle(), URLs.get(0), null, answerImageView);
            } else {
                answerImageView.setVisibility(View.GONE);
            }
        }

        /**
         * Builds one ImageItem per URL, using the entry's title as the domain and the URL as the
         * origin. The viewer is opened only when the list has an element at the requested page, so
         * an empty or short list does nothing.
         */
        private void openImageViewer(ArrayList<String> URLs, SelectionSet selectionSet, int position) {
            if(URLs != null && URLs.size() > position) {
                ArrayList<ImageItem> items = new ArrayList<>();
                for(int i = 0; i < URLs.size(); i++) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.setDomain(selectionSet.getTitle());
                    imageItem.setThumbnail(null);
                    imageItem.setOrigin(URLs.get(i));
                    imageItem.setUniqueId(null);

                    items.add(imageItem);
                }

                if(items.size() > position) {
                    Intent intent = new Intent(this.itemView.getContext(), ImageViewPagerActivity.class);
                    intent.putExtra("IMGLIST", items);
                    // Extras are read by ImageViewPagerActivity under these keys. SHOW_PAGE
                    // selects the starting page from the position argument.
                    intent.putExtra("SHOW_USER_IDX", new UserManager().getUserIdx(this.itemView.getContext()));
                    intent.putExtra("SHOW_MODE", 2);
                    intent.putExtra("SHOW_PAGE", position);
                    // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                    // ImageViewPagerActivity instance in the task instead of stacking another on
                    // top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.itemView.getContext().startActivity(intent);
                }
            }

        }

        /**
         * The final URL is baseURL concatenated with either the thumbnail path, when non-empty, or
         * the origin path. Every call in this file passes a null thumbnail, so the origin branch
         * is the one taken. The view is made visible before the load so the placeholder shows.
         */
        private void loadImage(String baseURL, String originURL, String thumbnailURL, ImageView imageView) {
            imageView.setVisibility(View.VISIBLE);
            if(thumbnailURL != null && !thumbnailURL.isEmpty()) {
                // thumbnail(0.3f) requests the same image at 30% of the target size as a preview
                // while the full one loads. Disk caching keeps both the source and the decoded
                // result.
                Glide.with(this.itemView.getContext())
                        .load(baseURL + thumbnailURL)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.img_loading_pic)
                        .error(R.drawable.img_loading_pic)
                        .fitCenter()
                        .thumbnail(0.3f)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                LogUtils.logInfo("QuestionsListAdapter", "## glide onResourceReady");

                                // Animated GIFs are limited to three loops. Returning false lets
                                // Glide place the resource into the view itself.
                                if(resource instanceof GifDrawable)
                                    ((GifDrawable)resource).setLoopCount(3);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                LogUtils.logInfo("QuestionsListAdapter", "## glide onLoadFailed");
                                // Returning false lets Glide show the error drawable configured
                                // above.
                                return false;
                            }
                        })
                        .into(imageView);


            } else {
                Glide.with(this.itemView.getContext())
                        .load(baseURL + originURL)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.img_loading_pic)
                        .error(R.drawable.img_loading_pic)
                        .fitCenter()
                        .thumbnail(0.3f)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                LogUtils.logInfo("QuestionsListAdapter", "## glide onResourceReady");

                                if(resource instanceof GifDrawable)
                                    ((GifDrawable)resource).setLoopCount(3);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                LogUtils.logInfo("QuestionsListAdapter", "## glide onLoadFailed");
                                return false;
                            }
                        })
                        .into(imageView);

            }
        }

        // Scales the view to the requested width, keeping the image's aspect ratio when known
        private void setImageSize(float width, float height, ImageView imageView, int requestWidth) {
            // The layout params are changed in place. Width is always the requested width, and
            // height depends on whether the source size is known.
            imageView.getLayoutParams().width = requestWidth;

            // A zero width or height means the size is unknown. The view then wraps its content,
            // and adjustViewBounds keeps the drawable's own aspect ratio once it loads.
            if(width == 0 || height == 0) {
                imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                imageView.setAdjustViewBounds(true);
            } else {
                // Height is derived from the aspect ratio. For a 400x200 source and a requested
                // width of 800, the ratio is 2 and the height becomes 400.
                float ratio = width / height;
                int scaledHeight = (int)(requestWidth / ratio);
                imageView.getLayoutParams().height = scaledHeight;
            }
        }

        /**
         * Gives the click listeners access to the enclosing adapter for getItem and
         * notifyItemChanged.
         */
        final QuestionsListAdapter getAdapter() {
            return QuestionsListAdapter.this;
        }
    }
}
