/*
 * Lists notices as expandable rows showing a title, a date, a today marker, a linkified body and
 * an optional image. updateNotices and addNotices replace or extend the list, and bind reads each
 * MessageInfo, whose read flag decides whether the body is open. Tapping a title flips that flag
 * on the stored MessageInfo and rebinds the row, so the open state lives in the data rather than
 * the view. The image URL is built from the recipient and content fields and loaded with Glide.
 */
package norraren.app.futurepia.messenger.adapter;

import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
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

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.link.LinkNavigator;
import norraren.app.futurepia.messenger.model2.MessageInfo;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class NoticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Created empty, so getItemCount works before any update. An UPDATE can replace it with the
	 * caller's own list object.
	 */
	private ArrayList<MessageInfo> notices;

	public enum UpdateType {
		UPDATE,
		ADD,
	}

	public NoticeAdapter() {
		notices = new ArrayList<>();
	}

	public MessageInfo getNotice(int position) {
		return notices.get(position);
	}

	/**
	 * UPDATE empties the current list in place unless it is newNotices itself, then keeps newNotices itself without copying, so
	 * later edits to the caller's list show up here. ADD appends and announces only the new range.
	 * Any other type, including null, changes nothing.
	 */
	public void updateNotices(ArrayList<MessageInfo> newNotices, UpdateType type) {
		// If an earlier UPDATE stored a null list, this test fails on the next call, which then
		// stores newNotices whatever the type.
		if(notices != null) {
			if(type == UpdateType.UPDATE) {
				if(notices != newNotices) notices.clear();
			} else {
				if(type == UpdateType.ADD) {
					addNotices(newNotices);
				}
				return;
			}
		}
		notices = newNotices;
		notifyDataSetChanged();
	}

	public void addNotices(ArrayList<MessageInfo> newNotices) {
		// Example: with 5 notices held and 3 new, the new rows take positions 5 to 7, and
		// notifyItemRangeInserted gets start 5 and count 3; end is a count, not an end index.
		int start = notices.size();
		int end = newNotices.size();
		notices.addAll(newNotices);
		notifyItemRangeInserted(start, end);
	}

	@Override
	public int getItemCount() {
		return notices.size();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Inflated without a parent, so the root params from the layout file are dropped. The
		// explicit params restore full width and a height that fits the content.
		View view = inflater.inflate(R.layout.row_notice, null);
		RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		NoticeViewHolder viewHolder = new NoticeViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		MessageInfo MessageInfo = notices.get(position);
		((NoticeViewHolder)holder).bind(MessageInfo, position);
	}

	private class NoticeViewHolder extends RecyclerView.ViewHolder {
		ConstraintLayout titleLayout;
		LinearLayout bodyLayout;
		TextView titleView;
		TextView dateView;
		TextView bodyView;
		ImageView newIcon;
		ImageView toggleIcon;
		ImageView imageView;

		public NoticeViewHolder(View itemView) {
			super(itemView);
			itemView.getContext();
			titleLayout = itemView.findViewById(R.id.layout_notice_title);
			bodyLayout = itemView.findViewById(R.id.layout_notice_body);
			titleView = itemView.findViewById(R.id.tv_notice_title);
			dateView = itemView.findViewById(R.id.tv_notice_date);
			bodyView = itemView.findViewById(R.id.tv_notice_body);
			bodyView.setClickable(true);
			// Without this movement method the links produced in bind would show but not respond
			// to taps.
			bodyView.setMovementMethod(LinkMovementMethod.getInstance());

			newIcon = itemView.findViewById(R.id.img_new);
			toggleIcon = itemView.findViewById(R.id.btn_select);
			imageView = itemView.findViewById(R.id.iv_img);

			titleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = getAdapterPosition();
					// NO_POSITION comes back while the row is being removed or its position is
					// pending, so the tap is ignored then.
					if(pos == RecyclerView.NO_POSITION) return;
					MessageInfo notice = outerAdapter().getNotice(pos);
					if(notice != null) {
						// The read flag doubles as the open state: notifyItemChanged rebinds the
						// row, and bind then shows or hides the body from it.
						notice.setRead(!notice.isRead()); //invert
						outerAdapter().notifyItemChanged(pos);
					}
				}
			});
		}

		private void bind(MessageInfo MessageInfo, int position) {
			titleView.setText(MessageInfo.getTitle());
			// The timestamp is in seconds, and multiplying by 1000 gives milliseconds. Both dates
			// use the same pattern, so the new icon shows for a notice dated on today's calendar
			// day, not one from within the last 24 hours.
			String dateString = AppUtils.formatDate("yyyy.MM.dd", MessageInfo.getTimestamp() * 1000L);
			String today  = AppUtils.formatDate("yyyy.MM.dd", System.currentTimeMillis());
			dateView.setText(dateString);
			if (dateString.equals(today)) newIcon.setVisibility(View.VISIBLE);
			else newIcon.setVisibility(View.GONE);
			// The body text comes from the sender field and is run through
			// LinkNavigator.linkifyUrls; a null or empty sender clears the text so a recycled row
			// shows nothing old.
			if (MessageInfo.getSender() != null && !MessageInfo.getSender().isEmpty()) {
				bodyView.setText(new LinkNavigator().linkifyUrls(itemView.getContext(), MessageInfo.getSender()));
			} else {
				bodyView.setText("");
			}
			// Open rows show the body with the close icon; closed rows take the body out of the
			// layout with GONE.
			if(MessageInfo.isRead()) {
				bodyLayout.setVisibility(View.VISIBLE);
				toggleIcon.setImageResource(R.drawable.ico_list_viewclose_color);
			} else {
				bodyLayout.setVisibility(View.GONE);
				toggleIcon.setImageResource(R.drawable.ico_list_viewmore);
			}

			loadImage(MessageInfo);
		}

		void loadImage(final MessageInfo notice) {
			if (notice == null) {
				imageView.setVisibility(View.GONE);
				LogUtils.logDebug("NoticeAdapter", "## setImage noticeInfo null");
				return;
			}
			// The URL is the recipient followed by the content, joined with no separator. If
			// either part is null or empty, the image is hidden and nothing is loaded.
			String domain = notice.getRecipient();
			String origin = notice.getContent();
			if (domain  == null || domain.isEmpty()) {
				imageView.setVisibility(View.GONE);
				LogUtils.logDebug("NoticeAdapter", "## setImage domain invalid");
				return;
			}
			if (origin == null || origin.isEmpty()) {
				imageView.setVisibility(View.GONE);
				LogUtils.logDebug("NoticeAdapter", "## setImage origin invalid");
				return;
			}
			LogUtils.logDebug("NoticeAdapter", "## setImage img : " + domain + origin);
			imageView.setVisibility(View.VISIBLE);
			// With cross-fade enabled, the earlier drawable fades out while the new one fades in.
			final DrawableCrossFadeFactory crossFadeFactory = new DrawableCrossFadeFactory.Builder()
					.setCrossFadeEnabled(true)
					.build();
			// thumbnail(0.3f) first shows a copy at 30% of full size while the full image loads; a
			// failed load shows the loading picture.
			Glide.with(itemView.getContext()).load(domain + origin).transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory)).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.img_loading_pic).fitCenter().thumbnail(0.3f).listener(new RequestListener<Drawable>() {
				@Override
				public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					LogUtils.logInfo("NoticeAdapter","## glide onResourceReady");
					// An animated GIF plays three times and then stops. Returning false lets Glide
					// still set the drawable into imageView.
					if(drawable instanceof GifDrawable){
						((GifDrawable)drawable).setLoopCount(3);
					}
					return false;
				}
				@Override
				public boolean onLoadFailed(GlideException q, Object model, Target<Drawable> target, boolean isFirstResource) {
					LogUtils.logInfo("NoticeAdapter","## glide onLoadFailed");
					return false;
				}
			}).into(imageView);
		}

		/**
		 * Gives the title click handler the enclosing adapter, so it can read the notice and send
		 * the change notice.
		 */
		final NoticeAdapter outerAdapter() {
			return NoticeAdapter.this;
		}
	}
}
