/*
 * Shows an event detail screen as one list: row 0 is a header built from a Wallet (title, date
 * range, content image, action buttons), and every later row is a MediaGroup reply. Replies are
 * kept in the replies field, which is also the list handed to submitList, and getItem subtracts
 * headerCount to turn a row position into a list index. A reply row is a top-level comment when
 * its start index is 1, otherwise a nested reply. Nested replies show or hide according to
 * expandedMap, which comment rows fill in, keyed by the shared end index. Taps are forwarded to
 * the OnItemActionListener, which must be set before any click reaches a holder, because the
 * handlers call it without a null check.
 */
package norraren.app.futurepia.messenger.adapter;

import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.link.LinkNavigator;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.MediaGroup;
import norraren.app.futurepia.messenger.model2.Wallet;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * The header is never part of the submitted list. Its row is added on top by getItemCount and
 * skipped by getItem, so every reply index is its row position minus headerCount.
 */
public class EventDetailAdapter extends ListAdapter<MediaGroup, RecyclerView.ViewHolder> {
  /**
   * Row identity is the description text, and content equality checks only the fields that reply
   * rows show and that change in place: coverUrl (comment text), status (up count) and version (up
   * selected state).
   */
  public static final DiffUtil.ItemCallback<MediaGroup> DIFF_CALLBACK = new DiffUtil.ItemCallback<MediaGroup>() {
    @Override
    public boolean areItemsTheSame(@NonNull MediaGroup oldItem, @NonNull MediaGroup newItem) {
      // Old descriptions must be non-null, because equals is called on them.
      return oldItem.getDescription().equals(newItem.getDescription());
    }

    @Override
    public boolean areContentsTheSame(@NonNull MediaGroup oldItem, @NonNull MediaGroup newItem) {
      if(!oldItem.getCoverUrl().equals(newItem.getCoverUrl())) return false;
      if(oldItem.getStatus() != newItem.getStatus()) return false;
      if(oldItem.getVersion() != newItem.getVersion()) return false;
      return true;
    }
  };
  /**
   * Stays null until setEventDetail; while it is null the header row is not bound and its button
   * clicks do nothing.
   */
  private Wallet eventDetail;
  /**
   * Changed in place by append, setReplyAt, updateReplyCounts and insertFamilyReplies. clearData
   * sets it to null.
   */
  private List<MediaGroup> replies = new ArrayList<>();
  /**
   * Offset between row positions and reply indexes. For example, row 3 is reply index 2.
   */
  private int headerCount = 1;
  private OnItemActionListener actionListener;
  /**
   * Maps String.valueOf(endIndex) to the top-level comment's isVisible flag, so that nested
   * replies sharing that end index can read their family's state.
   */
  private HashMap<String, Boolean> expandedMap = new HashMap<>();

  public enum ViewType {
    HEADER,
    REPLY
  }

  public enum ReplyAction {
    REPLY_FILE,
    REPLY_WRITE,
    REPLY_UP,
    REPLY_LONG_CLICK
  }

  public enum EventButton {
    EVENT_PARTICIPATION,
    EVENT_OPTION,
    EVENT_SHARE;
  }

  public enum UpdateMode {
    UPDATE,     // replies 전체 업데이트
    ADD         // replies 분할 받을 때
  }

  /**
   * Equality of items is decided by DIFF_CALLBACK.
   */
  public EventDetailAdapter() {
    super(DIFF_CALLBACK);
  }

  /**
   * After this call, getReply returns null, and setReplyAt, updateReplyCounts and
   * insertFamilyReplies do nothing. The next setReplies adopts the caller's list as the new
   * replies.
   */
  public void clearData() {
    if(replies != null) {
      replies.clear();
      replies = null;
    }
    if(expandedMap != null) {
      expandedMap.clear();
      expandedMap = null;
    }
  }

  /**
   * The insert range is shifted past the header. For example, with 5 replies, adding 3 gives
   * notifyItemRangeInserted(6, 3). When replies is null nothing is added.
   */
  private void appendReplies(List<MediaGroup> newReplies) {
    if(replies!=null) {
      int currentLastIndex = replies.size();
      int addedLength = newReplies.size();
      replies.addAll(newReplies);

      notifyItemRangeInserted(currentLastIndex + headerCount, addedLength);
    }
  }

  /**
   * The existing list object is refilled rather than replaced, so callers holding it see the new
   * contents. The full notifyDataSetChanged then rebinds every row, including the header, whose
   * dividers depend on the row count.
   */
  private void replaceAllReplies(List<MediaGroup> newReplies) {
    if(replies == null) {
      replies = new ArrayList<>();
    }
    replies.clear();
    replies.addAll(newReplies);
    submitList(replies);
    notifyDataSetChanged();

  }

  @Override
  public int getItemCount() {
    // For example, 4 submitted replies give 5 rows.
    return super.getItemCount() + headerCount;
  }

  @Override
  public int getItemViewType(int position) {
    // The type depends only on position 0, not on headerCount.
    ViewType viewType = position == 0 ? ViewType.HEADER : ViewType.REPLY;

    return viewType.ordinal();
  }

  public int getHeaderCount() {return headerCount;}

  /**
   * Valid only for reply rows. For position 0 it would ask for index -1.
   */
  @Override
  protected MediaGroup getItem(int position) {
    return super.getItem(position - headerCount);
  }

  /**
   * Takes a reply index, not a row position, and reads replies directly rather than the submitted
   * list.
   */
  public MediaGroup getReply(int index) {
    if(replies == null) return null;

    return replies.get(index);
  }

  /**
   * Rebinds only row 0, where the header lives.
   */
  public void setEventDetail(Wallet eventDetail) {
    this.eventDetail = eventDetail;
    notifyItemChanged(0);
  }

  public void setActionListener(OnItemActionListener listener) {
    this.actionListener = listener;
  }

  /**
   * Sends no change notification, so the row keeps its old look until something rebinds it.
   */
  public void setReplyAt(MediaGroup reply, int position) {
    if(replies != null) {
      replies.set(position, reply);
    }
  }

  /**
   * The first call, or the first call after clearData, keeps the caller's list itself as replies.
   * Later calls dispatch on the mode, and a null mode only triggers the final full refresh.
   */
  public void setReplies(List<MediaGroup> newReplies, UpdateMode updateMode) {
    if(replies == null) {
      replies = newReplies;
      submitList(replies);
    } else {
      if(updateMode == UpdateMode.UPDATE) replaceAllReplies(newReplies);
      else if(updateMode == UpdateMode.ADD) appendReplies(newReplies);
    }
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // The header is rebound only when event data exists; otherwise its views keep what they showed
    // before.
    if(position == 0) {
      if(eventDetail != null) ((HeaderViewHolder) holder).bind(eventDetail);
    } else {
      MediaGroup reply = getItem(position);
      ((ReplyViewHolder) holder).bind(reply);
    }
  }


  @Override
  public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    // Only the HEADER ordinal gets the header layout; every other type value builds a reply row.
    if (viewType == ViewType.HEADER.ordinal()) {
      holder = new HeaderViewHolder(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.row_event_detail_header, parent, false));
    } else {
      holder = new ReplyViewHolder(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.row_event_reply, parent, false));
    }
    return holder;
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    super.onViewRecycled(holder);
  }

  /**
   * The click handlers read the adapter's eventDetail field at click time, so they report the
   * latest event rather than the one last bound. The visible share button and the hidden one both
   * send EVENT_SHARE.
   */
  public class HeaderViewHolder extends RecyclerView.ViewHolder {

    private FrameLayout btnShare;
    private FrameLayout btnParticipation, btnOption, btnShareHidden;
    private TextView btnName, titleView, dateView, contentView;
    private ImageView contentImage;

    HeaderViewHolder(View view) {
      super(view);

      btnShare = (FrameLayout) view.findViewById(R.id.btn_share);
      // An alternate share button that applyButtonAction shows only when the action is "none".
      btnShareHidden = (FrameLayout) view.findViewById(R.id.btn_share_hidden_participation);
      btnParticipation = (FrameLayout) view.findViewById(R.id.btn_participation);
      btnOption = (FrameLayout) view.findViewById(R.id.btn_option);
      btnName = (TextView) view.findViewById(R.id.tv_btn_name);
      contentImage = (ImageView) view.findViewById(R.id.iv_content);
      titleView = (TextView) view.findViewById(R.id.tv_title);
      dateView = (TextView) view.findViewById(R.id.tv_date);
      contentView = (TextView) view.findViewById(R.id.tv_content);

      // Each button is wired only if its view exists in the inflated layout.
      if(btnParticipation != null) {
        btnParticipation.setOnClickListener(new DebouncedClickListener() {
          @Override
          public void onSafeClick(View v) {
            if(eventDetail != null) actionListener.onEventButton(eventDetail, EventButton.EVENT_PARTICIPATION);
          }
        });
      }

      if(btnOption!=null) {
        btnOption.setOnClickListener(new DebouncedClickListener() {
          @Override
          public void onSafeClick(View v) {
            if(eventDetail != null) actionListener.onEventButton(eventDetail, EventButton.EVENT_OPTION);
          }
        });
      }

      if(btnShare != null) {
        btnShare.setOnClickListener(new DebouncedClickListener() {
          @Override
          public void onSafeClick(View v) {
            if(eventDetail != null) actionListener.onEventButton(eventDetail, EventButton.EVENT_SHARE);
          }
        });
      }

      if(btnShareHidden != null) {
        btnShareHidden.setOnClickListener(new DebouncedClickListener() {
          @Override
          public void onSafeClick(View v) {
            if(eventDetail != null) actionListener.onEventButton(eventDetail, EventButton.EVENT_SHARE);
          }
        });
      }
    }

    /**
     * Any earlier Glide request on the view is cleared first, so a late result cannot land on it.
     * The view starts in CENTER_INSIDE for the placeholder and switches to FIT_CENTER once the
     * real image is ready.
     */
    private void loadImage(String path, ImageView imageView) {
      Glide.with(itemView.getContext()).clear(imageView);
      imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

      DrawableCrossFadeFactory crossFadeFactory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
      Glide.with(itemView.getContext()).load(path)
          .placeholder(R.drawable.img_loading_pic)
          .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .error(R.drawable.img_loading_pic)
          .listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object requestKey, Target<Drawable> target, boolean isFirstResource) {
              LogUtils.logInfo("EventDetailAdapter", "## glide onLoadFailed");
              imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
              // Returning false lets Glide go on to set the error drawable itself.
              return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
              LogUtils.logInfo("EventDetailAdapter", "## glide onResourceReady");
              // Clears the placeholder before Glide puts the loaded drawable on the view.
              imageView.setImageResource(0);
              imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

              if(resource instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) resource;
                // Animated GIFs play three times and then stop, instead of looping forever.
                gifDrawable.setLoopCount(3);
              }
              return false;
            }
          })
          .into(imageView);
    }

    /**
     * The participation button is made visible first, and each known action only changes its
     * label. Only "none" hides it and the main share button while showing the hidden share button.
     * An unknown action keeps the button visible with its previous label.
     */
    private void applyButtonAction(String action) {
      btnParticipation.setVisibility(View.VISIBLE);

      switch (action) {
        case "none":
          btnParticipation.setVisibility(View.GONE);
          btnShare.setVisibility(View.GONE);
          btnShareHidden.setVisibility(View.VISIBLE);
          break;
        case "go_open_group":
          btnName.setText(R.string.event_go_group_room);
          break;
        case "create_open_group":
          btnName.setText(R.string.mypage_event_create_group);
          break;
        case "wallet_snac":
          btnName.setText(R.string.mypage_event_coin_confirm);
          break;
        case "feed_write":
          btnName.setText(R.string.mypage_event_write_feed);
          break;
        case "invite_friend":
        case "invite_friend_detail":
          btnName.setText(R.string.mypage_event_send_invitation);
          break;
        case "open_web":
          btnName.setText(R.string.event_participant);
          break;
      }
    }

    /**
     * Uses only the first incoming image. The view is hidden when the list is empty or the origin
     * is empty. The width fills the screen minus 32dp; for example, a 1080px screen at density 3
     * gives 1080 - 96 = 984. The height keeps the image's ratio: 800x600 gives 984 * 600 / 800 =
     * 738.
     */
    private void bindContentImage(Wallet eventDetail, ImageView imageView) {
      contentImage.setVisibility(View.VISIBLE);
      imageView.setAdjustViewBounds(false);
      List<ImageItem> items = eventDetail.getIncoming();
      if (items == null || items.size() == 0 ) {
        contentImage.setVisibility(View.GONE);
        return;
      }
      ImageItem item = items.get(0);

      String domain = item.getDomain();
      String url = item.getOrigin();
      if (url == null || url.isEmpty()) {
        contentImage.setVisibility(View.GONE);
        return;
      }

      int balanceWidth = (int) AppUtils.getScreenWidth(itemView.getContext())
          - AppUtils.dpToPx(itemView.getContext(), 32);
      imageView.getLayoutParams().width = balanceWidth;
      float imageWidth = item.getImageWidth();
      float imageHeight = item.getImageHeight();
      // A zero height means the size is unknown, so the view wraps its content and
      // adjustViewBounds derives the height from the loaded drawable.
      if (imageHeight == 0) {
        imageView.getLayoutParams().height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        imageView.setAdjustViewBounds(true);
      }
      else {
        imageView.getLayoutParams().height = (int) (balanceWidth * imageHeight / imageWidth);
      }

      // The full address is the domain followed by the origin path.
      String path_img = domain + url;
      loadImage(path_img, imageView);
    }

    private void updateDividers() {
      View line1 = itemView.findViewById(R.id.view_divide_line1);
      View line2 =itemView.findViewById(R.id.view_divide_line2);
      // getItemCount includes the header row, so a count above 1 means at least one reply exists.
      int hasReplies = getItemCount() > 1 ? View.VISIBLE : View.GONE;
      line1.setVisibility(hasReplies);
      line2.setVisibility(hasReplies);
    }

    public void bind(Wallet event) {

      // applyButtonAction makes this button visible again unless the action is "none".
      btnParticipation.setVisibility(View.GONE);
      titleView.setText(event.getOwnerName());

      // Balance and locked balance hold seconds and are turned into milliseconds. The result reads
      // "start~end", each part in yyyy.MM.dd form.
      String startDate = AppUtils.formatDate("yyyy.MM.dd", event.getBalance() * 1000L) // start
        + "~" + AppUtils.formatDate("yyyy.MM.dd", event.getLockedBalance() * 1000L); // end
      dateView.setText(startDate);

      contentView.setText(event.getLabel());
      bindContentImage(event, contentImage);
      applyButtonAction(event.getMemo());
      updateDividers();
    }
  }


  /**
   * One layout serves both kinds of reply row. bind hides every section and then reveals the
   * comment block or the nested-reply block. Handlers turn the adapter position into an item
   * through getItem and report the reply index, which is the position minus headerCount.
   */
  public class ReplyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
      View.OnLongClickListener {
    private LinearLayout layoutMain;
    private ConstraintLayout layoutComment, replyLayout;
    private ImageView profileImage, pictureImage, videoImage, upImage;
    private TextView hideCommentView, nicknameView, contentsView, timeView,
                    replyContents, replyTime, writeReplyView, upCountView;
    private FrameLayout fileButton;
    private View hideLineView, underLineView;

    ReplyViewHolder(View view) {
      super(view);
      layoutMain = (LinearLayout) view.findViewById(R.id.layout_main);
      layoutComment = (ConstraintLayout) view.findViewById(R.id.layout_comment);
      profileImage = (ImageView) view.findViewById(R.id.iv_comment_profile);
      profileImage.setOnClickListener(this);
      nicknameView = (TextView) view.findViewById(R.id.tv_comment_nickname);
      nicknameView.setOnClickListener(this);
      contentsView = (TextView) view.findViewById(R.id.tv_comment_contents);
      timeView = (TextView) view.findViewById(R.id.tv_comment_time);
      writeReplyView = (TextView) view.findViewById(R.id.tv_write_reply);
      writeReplyView.setOnClickListener(this);
      upCountView = (TextView) view.findViewById(R.id.tv_up_count);
      upImage = (ImageView) view.findViewById(R.id.iv_up);
      fileButton = (FrameLayout) view.findViewById(R.id.btn_contents_file);
      fileButton.setOnClickListener(this);
      pictureImage = (ImageView) view.findViewById(R.id.iv_picture);
      videoImage = (ImageView) view.findViewById(R.id.iv_video);
      hideLineView = view.findViewById(R.id.btn_hide_line);
      hideCommentView = (TextView) view.findViewById(R.id.btn_hide_comment);
      hideCommentView.setOnClickListener(this);

      replyLayout = (ConstraintLayout) view.findViewById(R.id.layout_reply);
      replyContents = (TextView) view.findViewById(R.id.tv_reply_contents);
      replyTime = (TextView) view.findViewById(R.id.tv_reply_time);

      underLineView = view.findViewById(R.id.view_under_line);

      // The up button gets its own debounced listener rather than the shared onClick, and sends
      // REPLY_UP with the reply index.
      if (upImage != null) {
        upImage.setOnClickListener(new DebouncedClickListener() {
          @Override
          public void onSafeClick(View v) {
            int index = getAdapterPosition();
            MediaGroup reply = getItem(index);
            actionListener.onReplyAction(reply, ReplyAction.REPLY_UP, getAdapterPosition() - headerCount);
          }
        });
      }
    }

    @Override
    public void onClick(View v) {
      // The position is read at click time, so it matches the row's current place even after
      // inserts above it.
      int index = getAdapterPosition();
      MediaGroup reply = getItem(index);

      switch (v.getId()) {
        case R.id.tv_comment_nickname:
        case R.id.tv_reply_nickname:
        case R.id.iv_comment_profile:
        case R.id.iv_reply_profile:
          // The owner id must be numeric, since Integer.valueOf throws NumberFormatException
          // otherwise.
          new LinkNavigator().openUserProfile(itemView.getContext(),
              Integer.valueOf(getItem(index).getOwnerId()));
          break;
        case R.id.tv_write_reply:
          actionListener.onReplyAction(reply, ReplyAction.REPLY_WRITE, index - headerCount);
          break;
        case R.id.btn_contents_file:
          actionListener.onReplyAction(reply, ReplyAction.REPLY_FILE, index - headerCount);
          break;
        case R.id.btn_hide_comment:
          // The toggle uses the row position, not the reply index.
          toggleHidden(index);
          break;

      }
    }

    @Override
    public boolean onLongClick(View view) {
      switch (view.getId()) {
        case R.id.layout_main:
          int index = getAdapterPosition();
          MediaGroup reply = getItem(index);
          // Only the main layout reports long presses, and it receives this listener only for
          // normal comment or reply content.
          actionListener.onReplyAction(reply, ReplyAction.REPLY_LONG_CLICK, getAdapterPosition() - headerCount);
          break;
        default:
          break;
      }
      // Returning false reports the long press as not consumed.
      return false;
    }

    /**
     * Flipping isVisible switches this family between its two states. When the flag is true,
     * nested rows with the same end index stay blank and the toggle shows the count label. With
     * more than one member, rank is set to flags - 1 and rows are refreshed; for example, position
     * 3 and flags 4 set rank 3 and call notifyItemRangeChanged(3, 7). With flags of 1 or less,
     * nothing is refreshed until the next rebind.
     */
    private void toggleHidden(int position) {
      MediaGroup item = getItem(position);
      if(item == null) return;
      if(item.isVisible() ) item.setVisible(false);
      else item.setVisible(true);

      int flags = item.getFlags();
      if(flags > 1) {
        item.setRank(flags - 1);
        notifyItemRangeChanged(position, position+flags);
      }
    }

    /**
     * Works like the header loader, but also drives the video badge. A "media" type shows the
     * badge on success, other non-empty types hide it, and an empty or null type leaves it as
     * bindFirstImage set it.
     */
    private void loadImage(String path, String type, ImageView imageView) {
      Glide.with(itemView.getContext()).clear(imageView);
      imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

      DrawableCrossFadeFactory crossFadeFactory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
      Glide.with(itemView.getContext()).load(path)
          .placeholder(R.drawable.img_loading_pic)
          .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory))
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .error(R.drawable.img_loading_pic)
          .listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object requestKey, Target<Drawable> target, boolean isFirstResource) {
              LogUtils.logInfo("EventDetailAdapter", "## glide onLoadFailed");
              // A failed load never shows the video badge.
              videoImage.setVisibility(View.GONE);
              imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
              return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
              LogUtils.logInfo("EventDetailAdapter", "## glide onResourceReady");
              imageView.setImageResource(0);
              imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
              if(type!=null && !type.isEmpty()) {
                if (type.equals("media"))
                  videoImage.setVisibility(View.VISIBLE);
                else
                  videoImage.setVisibility(View.GONE);
              }

              if(resource instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) resource;
                gifDrawable.setLoopCount(3);
              }
              return false;
            }
          })
          .into(imageView);
    }

    /**
     * Uses only the first attached image and prefers the thumbnail to the origin. The file button
     * becomes visible only when one of the two addresses is non-empty; otherwise it stays hidden,
     * as bind left it. The width comes from the file button's layout width; for example, a width
     * of 300 and an 800x600 image give a height of 225.
     */
    private void bindFirstImage(MediaGroup item, ImageView imageView) {

      videoImage.setVisibility(View.GONE);
      List<ImageItem> items = item.getItems();
      if(items == null || items.size() == 0) return;
      ImageItem sub = items.get(0);

      String domain = sub.getDomain();
      String url = sub.getOrigin();
      String cropUrl = sub.getThumbnail();
      String type = sub.getType();
      int balanceWidth = fileButton.getLayoutParams().width;
      float imageWidth = sub.getImageWidth();
      float imageHeight = sub.getImageHeight();
      if (imageHeight == 0) {
        imageView.getLayoutParams().height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        imageView.setAdjustViewBounds(true);
      }
      else {
        imageView.getLayoutParams().width = balanceWidth;
        imageView.getLayoutParams().height = (int) (balanceWidth * imageHeight / imageWidth);
      }
      if(cropUrl != null && !cropUrl.isEmpty()) {
        fileButton.setVisibility(View.VISIBLE);
        loadImage(domain + cropUrl, type, imageView);
        return;
      }
      if(url != null && !url.isEmpty()) {
        fileButton.setVisibility(View.VISIBLE);
        loadImage(domain + url, type, imageView);
        return;
      }
    }

    /**
     * Shows the hide line and toggle when the next row belongs to the same family, meaning it has
     * the same end index. The check position < count-1 guarantees a next row exists. For example,
     * with count 6 and position 4, row 5 is compared.
     */
    private boolean updateHideButtons(int endIndex, int position) {
      int count = getItemCount();
      if(position < count-1 && endIndex == getItem(position+1).getEndIndex() && position < count) {
        hideLineView.setVisibility(View.VISIBLE);
        hideCommentView.setVisibility(View.VISIBLE);
        return true;
      }
      hideLineView.setVisibility(View.GONE);
      hideCommentView.setVisibility(View.GONE);
      return false;
    }

    /**
     * The underline is hidden whenever the next row shares this row's end index, so it marks the
     * last row of a family and the last row of the list. If the next item is null, the earlier
     * visibility is kept.
     */
    private void updateUnderLine(int endIndex, int position) {
      int count = getItemCount();
      if(position < count -1) {
        MediaGroup item = getItem(position+1);
        if(item == null) return;

        if(endIndex == item.getEndIndex() && position < count) {
          underLineView.setVisibility(View.GONE);
          return;
        }
      }
      underLineView.setVisibility(View.VISIBLE);
    }

    /**
     * Every optional section is hidden first, because a recycled holder may still show views from
     * another kind of row. The item's fields are read by their stored meaning here: name is the
     * profile image address, modifiedAt the nickname, coverUrl the text and ownerId the user id.
     */
    public void bind(MediaGroup item) {

      layoutComment.setVisibility(View.GONE);
      replyLayout.setVisibility(View.GONE);
      hideLineView.setVisibility(View.GONE);
      hideCommentView.setVisibility(View.GONE);

      fileButton.setVisibility(View.GONE);
      upCountView.setVisibility(View.GONE);
      upImage.setVisibility(View.GONE);
      // Boxed so that a missing expandedMap entry can be told apart from false.
      Boolean isExpanded = false;
      int endIndex = item.getEndIndex();
      String coverUrl = item.getName();
      String userToken = item.getToken();

      String userNickName = item.getModifiedAt();
      String contents = item.getCoverUrl();
      String userId = item.getOwnerId();
      long timeInMillis = item.getTimestamp();
      if(item.getStartIndex() == 1) {
        // 댓글
        layoutComment.setVisibility(View.VISIBLE);
        AppUtils.loadProfileImage(itemView.getContext(), profileImage, coverUrl, userToken);

        nicknameView.setText(userNickName);
        int totalCount = item.getTotalCount();
        // A total count of 1 marks a removed comment: the text is replaced, and both the reply
        // button and long-press are turned off.
        if(totalCount == 1) {
          // 삭제된 댓글
          contentsView.setText(R.string.homepage_feed_delete_reply);
          writeReplyView.setVisibility(View.GONE);
          layoutMain.setOnLongClickListener(null);
        } else {
          // Position 0 marks the report guide row, which gets no reply button and no long-press.
          if(item.getPosition() == 0) {
            // 신고 안내글 추가
            contentsView.setText(R.string.event_reply_report_guide);
            writeReplyView.setVisibility(View.GONE);
            layoutMain.setOnLongClickListener(null);
          } else {
            if(contents != null) { //  contents
              contentsView.setText(contents.trim());
            }

            // 작성 시간
            String timeAgo = AppUtils.getTimeAgo(itemView.getContext(), timeInMillis);
            timeView.setText(timeAgo);
            timeView.setVisibility(View.VISIBLE);
            writeReplyView.setVisibility(View.VISIBLE);

            layoutMain.setOnLongClickListener(this);

            // up
            upCountView.setVisibility(View.VISIBLE);

            upImage.setVisibility(View.VISIBLE);
            // Version 0 means not upvoted and shows the grey count; any other value shows the
            // selected icon and the accent color. The count itself is the status value.
            if (item.getVersion() == 0) {
              upImage.setSelected(false);
              upCountView.setTextColor(itemView.getResources().getColor(R.color.c_a1a7bb));
            } else {
              upImage.setSelected(true);
              upCountView.setTextColor(itemView.getResources().getColor(R.color.c_5e4abf));
            }
            upCountView.setText(String.valueOf(item.getStatus()));

            // Image
            ImageView imageView = pictureImage;
            bindFirstImage(item, imageView);
          }

        }
        // Stored before nested rows of the same family are bound, so they can read it. If they are
        // bound first, they find no entry and stay blank.
        isExpanded = item.isVisible();
        if(expandedMap != null) expandedMap.put(String.valueOf(item.getEndIndex()), isExpanded);

        // When the flag is true, the label counts the hidden replies as flags - 1; for example,
        // flags 4 shows 3.
        if(updateHideButtons(endIndex, getAdapterPosition())) {
          if (isExpanded) {
            int flags = item.getFlags();
            String msg = String.format(itemView.getContext().getString(R.string.homepage_feed_show_previous_reply), flags - 1);
            hideCommentView.setText(msg);
          } else hideCommentView.setText(itemView.getContext().getString(R.string.homepage_feed_hide_reply));
        }


      }
      else {
        // A nested row is filled only when an entry exists for its end index and that entry is
        // false. A missing entry or a true flag leaves every section hidden, so the row stays
        // empty.
        if(expandedMap != null) isExpanded = expandedMap.get(String.valueOf(item.getEndIndex()));
        if(isExpanded != null && !isExpanded) {
          // 대댓글
          replyLayout.setVisibility(View.VISIBLE);

          int totalCount = item.getTotalCount();
          if(totalCount == 1) {
            // 삭제된 댓글
            replyContents.setText(itemView.getContext().getString(R.string.homepage_feed_delete_reply));
            replyTime.setVisibility(View.GONE);
            layoutMain.setOnLongClickListener(null);
          } else {
            if(item.getPosition() == 0) {
              // 신고 안내글 추가
              replyContents.setText(R.string.event_reply_report_guide);
              replyTime.setVisibility(View.GONE);
              layoutMain.setOnLongClickListener(null);
            } else {
              // Builds the reply text from the nickname, the numeric user id and the contents. A
              // non-numeric owner id makes Integer.valueOf throw.
              replyContents.setText(new LinkNavigator().buildReplyText(itemView.getContext(), userNickName, Integer.valueOf(userId), contents));
              // 작성 시간
              String timeAgo = AppUtils.getTimeAgo(itemView.getContext(), timeInMillis);
              replyTime.setText(timeAgo);
              replyTime.setVisibility(View.VISIBLE);
              layoutMain.setOnLongClickListener(this);
            }
          }
          // LinkMovementMethod lets tappable spans in the built text respond to touches.
          replyContents.setClickable(true);
          replyContents.setMovementMethod(LinkMovementMethod.getInstance());
        }
      }

      // Runs for both kinds of row once there is at least one reply.
      if(replies.size() > 0) updateUnderLine(endIndex, getAdapterPosition());
    }
  }

  /**
   * Takes a reply index. It stores the new count (status) and the up state (version) on the list
   * item, then rebinds the shifted row; for example, index 2 refreshes row 3.
   */
  public void updateReplyCounts(int status, int version, int position) {
    if (replies != null) {
      MediaGroup reply = replies.get(position);
      reply.setStatus(status);
      reply.setVersion(version);

      notifyItemChanged(position + headerCount);
    }
  }

  /**
   * Walks backwards from index, removing entries of the target family (same end index). Smaller
   * end indexes are passed over, and the walk stops at the first larger one. It then returns the
   * first slot whose end index is smaller than the target, so the list stays in descending
   * end-index order; if no slot qualifies, the size is returned. For example, [9,7,7,5] with index
   * 2 and target 7 becomes [9,5], and the result is 1.
   */
  private int findInsertIndex(int index, int endIndex) {
    for(int i=index; i >= 0; i--) {

      int endIndexValue = replies.get(i).getEndIndex();
      if(endIndex == endIndexValue) {
        replies.remove(i);
      }
      else if(endIndex < endIndexValue) {
        break;
      }

    }

    // 인덱스 찾기
    int count = replies.size();
    for(int i=0; i < count; i++) {
      if(endIndex > replies.get(i).getEndIndex()) return i;
      if(i == count -1) return i+1;
    }
    // Reached only when the list is empty after the removals, so insertion starts at the front.
    return 0;
  }

  /**
   * The new replies replace the family named by the first one's end index. The scan goes forward
   * from index to the last row of the matching run, then findInsertIndex removes that run and
   * picks the slot. For example, [9,7,7,5] with index 1 and target 7 ends at [9,new...,5]. An
   * index at or past the size skips the scan and inserts at 0.
   */
  public void insertFamilyReplies(int index, List<MediaGroup> newReplies) {
    if(replies == null) return;

    try {
      int endIndex = newReplies.get(0).getEndIndex();
      int listSize = replies.size();

      int insertIndex = 0;
      for (int i = index; i < listSize; i++) {

        if(i == listSize - 1) {
          insertIndex = findInsertIndex(i, endIndex);
          break;
        }

        int endIndexValue = replies.get(i).getEndIndex();
        if (endIndex != endIndexValue) {
          insertIndex = findInsertIndex(i-1, endIndex);
          break;
        }

      }

      replies.addAll(insertIndex, newReplies);
      submitList(replies);
      // A full refresh follows, because the family may have changed size and position.
      notifyDataSetChanged();

    } catch (Exception e) {
      // Failures such as an empty newReplies list are only logged. Removals already made by
      // findInsertIndex stay in place.
      LogUtils.logDebug("EventDetailAdapter", "updateFamilyReply : " + e.getMessage());
    }
  }

  /**
   * Positions given to onReplyAction are reply indexes, not row positions. onEventButton receives
   * the adapter's current event.
   */
  public interface OnItemActionListener {
    void onReplyAction(MediaGroup reply, ReplyAction action, int position);
    void onEventButton(Wallet eventDetail, EventButton button);
  }
}
