/*
 * Shows one event with its threaded replies and lets the user post, like and report replies, share
 * the event and act on its button. onCreate builds the toolbar, message bar and list, reads the
 * "event_idx" extra and calls loadEvent. For an active event, loadReplies fetches the first page
 * of 20 replies, and the scroll listener asks for later pages using the last reply's end index and
 * sort order. Posting runs submitReply, then uploadReplyFile on a background thread when a file is
 * attached, then registerReply, whose handler reloads the list or inserts the new replies. Each
 * request uses a new InfoManager, and its handler reads the parsed result back from that same
 * manager; eventIdx, selectedReplyIndex, shareLink and one loadingDialog are shared across these
 * steps.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.chatroom.CreateChatRoomActivity;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivity;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomPreviewActivity;
import norraren.app.futurepia.messenger.activity.common.GalleryTabActivity;
import norraren.app.futurepia.messenger.activity.feed.ImageViewPagerActivity;
import norraren.app.futurepia.messenger.adapter.EventDetailAdapter;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.link.LinkNavigator;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomDescription;
import norraren.app.futurepia.messenger.feed.info.ReportCategory;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.password.body.ChannelRecord;
import norraren.app.futurepia.messenger.network.password.body.ContactRecord;
import norraren.app.futurepia.messenger.network.password.body.MessageRecord;
import norraren.app.futurepia.messenger.network.password.body.ProfileRecord;
import norraren.app.futurepia.messenger.network.password.body.ReadReceiptRecord;
import norraren.app.futurepia.messenger.network.password.body.StatusRecord;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatHandle;
import norraren.app.futurepia.messenger.model2.ClickableItem;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.MediaGroup;
import norraren.app.futurepia.messenger.model2.Wallet;
import norraren.app.futurepia.messenger.shortcut.WalletInfo;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.InputDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.dialog.MenuBottomSheetDialog;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.view.MessageBarLayout;

/**
 * Serves as the listener for both the reply adapter's row and button events and the message bar's
 * input events, so those views call back into the public methods below.
 */
public class EventDetailsActivity extends AppCompatActivity
		implements EventDetailAdapter.OnItemActionListener, MessageBarLayout.OnMessageBarListener {
	private static final String logTag = EventDetailsActivity.class.getName();
	/**
	 * Created in initMessageBar, shown before most requests and dismissed in their response
	 * handlers; onDestroy sets it to null, which is why the handlers check it before dismissing.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Index from the "event_idx" extra, with -1 when it is missing; sent with the event, reply
	 * list, reply and like requests.
	 */
	private int eventIdx;
	private RecyclerView replyList;
	/**
	 * Pager that calls onLoadMore near the end of the list; it is reset after a fresh first-page
	 * load and after a reply is registered so paging starts again.
	 */
	private EndlessScrollListener loadMoreListener;
	private MessageBarLayout messageBar;
	private EventDetailAdapter replyAdapter;
	/**
	 * Link appended to the share text; EVENT_SHARE and EVENT_OPTION set it from the event's
	 * address before shareEvent reads it.
	 */
	private String shareLink;
	/**
	 * Adapter position of the reply chosen for a nested reply or a report; the register handler
	 * inserts new replies at it and the report handler marks it, then sets it to -1.
	 */
	private int selectedReplyIndex;
	/**
	 * Rebuilt by showReportList on each category response; closed by its cancel row or after a
	 * successful report.
	 */
	private BottomSheetDialog reportDialog;

	@Override
	public void onMediaSelected(String path, boolean isVideo) {
		// A gallery pick from the message bar goes straight to the preview area above the input.
		showPreviewImage(path, isVideo);
	}

	@Override
	public void onEmoticonInserted(String path) {

		// A null or empty path leaves the preview as it was; otherwise the video badge is hidden
		// and the emoticon image is shown in the preview.
		if (path != null && !path.isEmpty()){
			findViewById(R.id.iv_preview_video).setVisibility(View.GONE);

			FrameLayout previewLayout = findViewById(R.id.preview_layout);
			ImageView ivPreview = findViewById(R.id.iv_preview);
			if(ivPreview != null) {
				ivPreview.setImageURI(AppUtils.getDrawableUri(path));
			}
			if(previewLayout != null) {
				previewLayout.setVisibility(View.VISIBLE);
			}
		}

	}
	@Override
	public void onMiningChanged(boolean isLongTouch) {
		//nop
	}

	@Override
	public void onReplyCleared() {
		// Resource 0 clears the preview image before the layout is hidden. The close button,
		// resetInput and every accepted activity result call this.
		FrameLayout previewLayout = findViewById(R.id.preview_layout);
		ImageView ivPreview = findViewById(R.id.iv_preview);
		if(ivPreview != null) {
			ivPreview.setImageResource(0);
		}
		if(previewLayout != null) {
			previewLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSendReply() {
		submitReply();
	}

	@Override
	public void onReplyAction(MediaGroup replyInfo, EventDetailAdapter.ReplyAction action, int position) {
		// Routes a reply row's action from the adapter; position is the adapter position of that
		// row.
		switch (action) {
			case REPLY_FILE:
				showReplyMedia(replyInfo);
				break;
			case REPLY_WRITE:
				// While a media preview is showing, tapping reply on a row does nothing, so
				// resetInput cannot hide that preview; otherwise the input is cleared and the bar
				// targets the tapped reply.
				boolean isPreviewVisible = (findViewById(R.id.preview_layout).getVisibility() == View.VISIBLE);
				if(isPreviewVisible) {
					return;
				}
				resetInput();
				selectedReplyIndex = position;
				messageBar.setReplyTarget(replyInfo, position);
				break;
			case REPLY_UP:
				likeReply(replyInfo, position);
				break;
			case REPLY_LONG_CLICK:
				// A long press opens the report menu only on other users' replies; on one's own
				// reply it does nothing.
				String loginUserId = new UserManager().getUserIdx(this);
				if(!replyInfo.getOwnerId().equals(loginUserId)) {
					messageBar.hideSoftInput();
					selectedReplyIndex = position;
					showReplyOptions(replyInfo);
				}
				break;
		}
	}

	@Override
	public void onEventButton(Wallet eventInfo, EventDetailAdapter.EventButton buttonType) {
		// Both share paths copy the event address into shareLink first, since shareEvent takes the
		// link from that field and not from a parameter.
		switch (buttonType) {
			case EVENT_PARTICIPATION:
				handleEventAction(eventInfo);
				break;
			case EVENT_SHARE:
				shareLink = eventInfo.getAddress();
				shareEvent();
				break;
			case EVENT_OPTION:
				shareLink = eventInfo.getAddress();
				showEventOptions();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// The language setting and refresh check run for every result, including cancelled ones,
		// before the result code is tested.
		AppUtils.applyLanguageSetting(this);
		AppUtils.refreshIfNeeded(this, requestCode);

		if (resultCode != RESULT_OK) {
			return;
		}

		// An accepted result first drops the current preview and reply target. The message bar
		// then takes the new media: codes 2 and 6 through the intent data, 3 as a camera picture,
		// 7 as a captured video. Any other code, such as 101 from the feed gallery, gets only the
		// clearing.
		onReplyCleared();
		messageBar.clearReplyState();

		switch (requestCode) {
			case 2:
			case 6:
				messageBar.handleActivityResult(intent, requestCode);
				break;
			case 3:
				messageBar.addCameraPicture();
				break;
			case 7:
				messageBar.addCapturedVideo();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open attachment panel; only when none is open does it leave the
		// screen.
		if (messageBar != null && messageBar.hasOpenPanel()) {
			messageBar.hideAllPanels();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views and the loading dialog are set up before the extra is read, so loadEvent and its
		// handlers find the adapter, message bar and dialog already created.
		setContentView(R.layout.activity_event_details);

		initToolbar();
		initMessageBar();
		initReplyList();
		initPreviewCloseButton();

		Intent intent = getIntent();
		// The screen counts as invalid when there is no intent or when the extra is absent, since
		// getIntExtra then returns the -1 default.
		boolean invalidExtra = (intent == null);
		if (intent != null) {
			eventIdx = intent.getIntExtra("event_idx", -1);
			if (eventIdx == -1) {
				invalidExtra = true;
			}
		}

		// An invalid start returns result code 2003 to the caller and finishes.
		if (invalidExtra) {
			setResult(2003);
			finish();
		}
		loadEvent(eventIdx);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// resetInput runs while messageBar is still set, so the keyboard, text, reply target and
		// panels are cleared before the field is set to null.
		resetInput();

		loadingDialog = null;
		replyList = null;
		loadMoreListener = null;
		shareLink = null;
		reportDialog = null;

		// The adapter's data is cleared before the reference is dropped.
		if(replyAdapter != null) {
			replyAdapter.clearData();
			replyAdapter = null;
		}

		if (messageBar != null){
			messageBar.clearReplyState();
			messageBar = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(messageBar != null) {
			messageBar.hideSoftInput();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// For codes 210 and 220, any denied entry shows a toast and returns before capture starts.
		// An empty results array passes the loop and is treated as granted.
		switch (requestCode) {
			case 210:
			case 220:
				for (int grant_result : grantResults) {
					if (grant_result != PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(this, getResources().getString(R.string.gallery_not_permission), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				break;
		}

		if (messageBar == null) {
			return;

		} else if (requestCode == 210) {
			messageBar.startCameraCapture();
		} else if(requestCode == 220) {
			messageBar.startVideoCapture();
		}
	}

	/**
	 * Closing the preview drops the attachment and the reply target but keeps the typed text,
	 * unlike resetInput, which also clears the text and panels.
	 */
	private void initPreviewCloseButton(){
		View btnClosePreview = findViewById(R.id.btn_close_preview);
		btnClosePreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReplyCleared();
				if(messageBar != null) {
					messageBar.clearReplyState();
				}
			}
		});
	}

	/**
	 * Puts the shared custom toolbar layout in the action bar, stretches it to fill the bar, sets
	 * the event title and makes the back arrow finish with RESULT_OK.
	 */
	private void initToolbar() {
		//툴바
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Without a support action bar, the custom view, title and back button are not set up.
		if(getSupportActionBar() == null) {
			return;
		}

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		View view = getSupportActionBar().getCustomView();

		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = ActionBar.LayoutParams.MATCH_PARENT;
		layoutParams.height = ActionBar.LayoutParams.MATCH_PARENT;
		view.setLayoutParams(layoutParams);

		//타이틀
		TextView tvToolbarTitle = toolbar.findViewById(R.id.title);
		tvToolbarTitle.setText(R.string.event);

		View back = toolbar.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}

	private void initReplyList() {
		replyList = findViewById(R.id.rv_event);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		replyList.setLayoutManager(layoutManager);
		replyList.setHasFixedSize(false);
		// Animations are off, so rows swap in place when the adapter changes. The pool keeps up to
		// 20 reply views, the same as the page size requested in loadReplies.
		replyList.setItemAnimator(null);

		replyAdapter = new EventDetailAdapter();
		replyAdapter.setActionListener(this);
		replyList.setAdapter(replyAdapter);
		replyList.getRecycledViewPool().setMaxRecycledViews(EventDetailAdapter.ViewType.REPLY.ordinal(), 20);

		// The listener is given the adapter's header count, so positions it reports can be turned
		// into reply indexes.
		loadMoreListener = new EndlessScrollListener(layoutManager, replyAdapter.getHeaderCount(), true) {
			@Override
			public void onNotLoading(int firstVisibleItem, int visibleItemCount, RecyclerView view) {}

			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				LogUtils.logDebug(logTag, "[Eun] onLoadMore()");
				// A total item count of 1 stops here and requests no further page.
				if(totalItemsCount == 1) {
					return;
				}

				try {
					// The last loaded reply sits at the total count minus the headers minus one.
					// For example, 21 items with 1 header gives reply index 19; its end index and
					// sort order become familyIndex and replyOrder of the next page request.
					int itemPosition = totalItemsCount - replyAdapter.getHeaderCount() - 1;
					MediaGroup lastItemInfo = replyAdapter.getReply(itemPosition);

					if(lastItemInfo != null) {
						int sortOrder = lastItemInfo.getSortOrder();
						int endIdx = lastItemInfo.getEndIndex();

						LogUtils.logDebug(logTag, "[Eun] addNextPageList page = " + page + ", replyFamily = " + endIdx + ", replyOrder = " + sortOrder);
						loadReplies(EventDetailAdapter.UpdateMode.ADD, page, endIdx, sortOrder);
					}

				} catch (Exception e) {
					// Any failure, such as a missing reply at that index, is only logged, so that
					// page is not requested.
					LogUtils.logDebug(logTag, e.toString());
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
			}
		};
		replyList.addOnScrollListener(loadMoreListener);
	}

	/**
	 * Only the first attached item decides what opens. Type "media" opens the video player with
	 * that item's width and height; any other type sends the whole list to the image pager when
	 * the first item has an origin path.
	 */
	private void showReplyMedia(MediaGroup replyInfo) {
		try {
			List<ImageItem> fileList = replyInfo.getItems();
			if (fileList == null || fileList.size() == 0) {
				return;
			}

			ImageItem firstItem = fileList.get(0);
			if (firstItem.getType().equals("media")) {
				String mediaPath = firstItem.getMedia();
				if (mediaPath != null && !mediaPath.isEmpty()) {
					AppUtils.openVideoPlayer(this, mediaPath, firstItem.getImageWidth(), firstItem.getImageHeight(), false, -1, -1);
				}
			} else {
				String originPath = firstItem.getOrigin();
				if (originPath != null && !originPath.isEmpty() && fileList.size() > 0) {
					Intent intent = new Intent(this, ImageViewPagerActivity.class);
					intent.putExtra("IMGLIST", (Serializable) fileList);
					// Integer.valueOf throws for a non-numeric user index; the catch below logs it
					// and nothing opens.
					intent.putExtra("SHOW_USER_IDX", Integer.valueOf(new UserManager().getUserIdx(this)));
					intent.putExtra("SHOW_MODE", -1);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			LogUtils.logDebug(logTag, "showMedia() : " + e.getMessage());
		}
	}

	private void showPreviewImage(String path, boolean isVideo) {
		LogUtils.logDebug(logTag, "[Eun] path = " + path);
		LogUtils.logDebug(logTag, "[Eun] isVideo = " + isVideo);

		// The preview layout is shown before loading, so the placeholder appears at once; a null
		// or empty path leaves it showing with its earlier content.
		findViewById(R.id.preview_layout).setVisibility(View.VISIBLE);
		ImageView ivPreview = findViewById(R.id.iv_preview);
		ImageView ivPreviewVideo = findViewById(R.id.iv_preview_video);

		if (path != null && !path.isEmpty()) {
			Glide.with(this)
					.load(path)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.img_loading_pic)
					.error(R.drawable.img_loading_pic)
					.centerCrop()
					.listener(new RequestListener<Drawable>() {
						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
								DataSource dataSource, boolean isFirstResource) {
							// The video badge is set only once the image is ready, so a failed
							// load never shows it.
							if (isVideo) {
								ivPreviewVideo.setVisibility(View.VISIBLE);
							} else {
								ivPreviewVideo.setVisibility(View.GONE);
							}
							// Animated GIF previews loop three times and then stop.
							if (resource instanceof GifDrawable) {
								((GifDrawable) resource).setLoopCount(3);
							}
							// Both listener methods return false, so Glide still puts the loaded
							// image or the error drawable into the view itself.
							return false;
						}

						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
								boolean isFirstResource) {
							AppUtils.showToast(EventDetailsActivity.this, getResources().getString(R.string.gallery_damaged_file));
							findViewById(R.id.iv_preview_video).setVisibility(View.GONE);
							return false;
						}
					})
					.into(ivPreview);
		}
	}

	/**
	 * Requests the event with the user key and the event index and hands the result to the
	 * adapter. An active event resets the pager, loads reply page 1 in UPDATE mode with family and
	 * order 0, and shows the message bar. An inactive event only hides the bar and loads no
	 * replies. A failed or unreadable response shows an error toast and closes the screen.
	 */
	private void loadEvent(int eventIdx) {
		if (loadingDialog != null) {
			loadingDialog.show();
		}

		ReadReceiptRecord reqData = new ReadReceiptRecord();
		reqData.setRoomId(new UserManager().getKey(this));
		reqData.setReadCount(eventIdx);

		InfoManager infoManager = new InfoManager();
		infoManager.getEvent(reqData, new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				try {
					CmdParam param = infoManager.getRequest();
					boolean isSuccess = param.handleResponse(EventDetailsActivity.this, response,
							CmdParam.ResultTiming.WHEN_SUCESS, true);
					if (isSuccess) {
						ParamMap results = param.getResult();
						// A missing "get_event" value fails at isActive, and the catch below then
						// closes the screen.
						Wallet eventInfo = (Wallet) results.get("get_event");
						replyAdapter.setEventDetail(eventInfo);

						if(eventInfo.isActive()) {
							loadMoreListener.reset();
							loadReplies(EventDetailAdapter.UpdateMode.UPDATE, 1, 0, 0);
							setMessageBarVisible(true);
						} else {
							setMessageBarVisible(false);
						}
					} else {
						AppUtils.showToast(EventDetailsActivity.this, getString(R.string.common_json_error));
						finish();
					}
				} catch (Exception e) {
					LogUtils.logConnectError(getApplicationContext(), logTag, e, "getEvent");
					AppUtils.showToast(EventDetailsActivity.this, getString(R.string.common_json_error));
					finish();
				}
			}
		});
	}

	private void setMessageBarVisible(boolean visible) {
		messageBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Also creates the loading dialog, so this must run before any request is sent. Emoticons are
	 * turned off here, and this activity receives the bar's callbacks.
	 */
	private void initMessageBar() {
		loadingDialog = new LoadingDialog(this);
		messageBar = findViewById(R.id.message_bar_layout);
		messageBar.setParentObject(this);
		messageBar.setAttachOptions(true, true, true);
		messageBar.setEmoticonEnabled(false);
		messageBar.setOnMessageBarListener(this);
	}

	/**
	 * Page size is always 20. The offset is the page number, 1 for the first page, and familyIndex
	 * and replyOrder are 0 for the first page and taken from the last loaded reply for later ones.
	 */
	private void loadReplies(EventDetailAdapter.UpdateMode mode, int offset, int familyIndex, int replyOrder) {
		StatusRecord reqData = new StatusRecord();
		reqData.setLabel(new UserManager().getKey(this));
		reqData.setCode(eventIdx);
		reqData.setOffset(offset);
		reqData.setCount(20);
		reqData.setLimit(familyIndex);
		reqData.setTotal(replyOrder);

		InfoManager infoManager = new InfoManager();
		infoManager.getEventReplyList(reqData, createReplyListHandler(infoManager, mode));
	}

	/**
	 * Passes the mode to the adapter: UPDATE for a first page after a load or a post, ADD for
	 * pages from scrolling. An unsuccessful response changes nothing and shows no message here.
	 */
	private ResponseListener createReplyListHandler(InfoManager infoManager, EventDetailAdapter.UpdateMode mode) {
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				try {
					CmdParam param = infoManager.getRequest();
					boolean isSuccess = param.handleResponse(EventDetailsActivity.this, response,
							CmdParam.ResultTiming.WHEN_SUCESS, true);

					if (isSuccess) {
						ParamMap results = param.getResult();
						List<MediaGroup> listData = AppUtils.castList(results.get("event_reply_list"), MediaGroup.class);

						LogUtils.logDebug(logTag, "[Eun] list size = " + listData.size());
						replyAdapter.setReplies(listData, mode);
					}
				} catch (Exception e) {
					LogUtils.logConnectError(getApplicationContext(), logTag, e, "getEventReplyListHandler");
				}
			}
		};
	}

	private void submitReply() {
		if (messageBar == null) {
			return;
		}

		String replyText = messageBar.getMessageText();
		// Null or whitespace-only text is rejected before any attachment is checked, so each reply
		// needs text.
		if (replyText == null || replyText.trim().isEmpty()) {
			Toast.makeText(getApplicationContext(), getString(R.string.homepage_feed_no_write_reply), Toast.LENGTH_SHORT).show();
			return;
		}

		boolean isRecomment = messageBar.getIsReComment();
		ImageItem fileItem = messageBar.getImageInfo();
		// A reply to another reply sends only text, with no file. The parent's description is
		// parsed as its index, and 0 is used when no target is set.
		if (isRecomment) {
			int referenceIndex = 0;

			MediaGroup replyInfo = messageBar.getReplyInfo();
			if (replyInfo != null) {
				String replyFamilyIdx = replyInfo.getDescription();
				referenceIndex = Integer.valueOf(replyFamilyIdx);
			}

			messageBar.hideSoftInput();
			loadingDialog.show();
			registerReply(replyText.trim(), null, referenceIndex);
			return;
		}

		// A top-level reply needs an attached file whose origin path is set; either one missing
		// shows the same toast.
		if (fileItem == null) {
			Toast.makeText(getApplicationContext(), getString(R.string.event_reply_add_no_file_error), Toast.LENGTH_SHORT).show();
			return;
		}

		String localPath = fileItem.getOrigin();
		String thumbnailPath = fileItem.getThumbnail();
		String mediaType = fileItem.getType();

		if (localPath == null || localPath.isEmpty()) {
			Toast.makeText(getApplicationContext(), getString(R.string.event_reply_add_no_file_error), Toast.LENGTH_SHORT).show();
			return;
		}

		loadingDialog.show();
		// File work and the upload request start on a new thread, away from the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Images send only their origin path. Other types send the thumbnail as the first
				// argument, which is rotated and uploaded, and the origin file as the second.
				// Top-level replies always use reference index 0.
				if(mediaType.equals("image")) {
					uploadReplyFile(localPath, null, mediaType, replyText.trim(), 0);
				} else {
					uploadReplyFile(thumbnailPath, localPath, mediaType, replyText.trim(), 0);
				}
			}
		}).start();
	}

	private void uploadReplyFile(String localPath, String thumbnailPath, String imageType, String replyText, int referenceIndex) {
		// rotateImage returns the path to upload; an empty result ends this method without sending
		// a request.
		String check_file_path = AppUtils.rotateImage(this, localPath);

		if (check_file_path.isEmpty()) {
			return;
		}

		ContactRecord data = new ContactRecord();
		data.setNickname(new UserManager().getKey(this));
		// The record carries the user key, the media type and the file path, plus the second path
		// only for non-image types.
		data.setPhone(imageType);

		boolean isImage = imageType.equals("image");
		data.setEmail(check_file_path);
		if (!isImage){
			data.setAddress(thumbnailPath);
		}

		InfoManager infoManager = new InfoManager();
		infoManager.eventReplyFileUpload(data, createFileUploadHandler(infoManager, check_file_path, replyText, referenceIndex));
	}

	/**
	 * On success the handler takes "unique_id" and deletes the uploaded file only if its path
	 * contains the app's package name, so only files in the app's own storage are removed. It then
	 * calls registerReply with that id. The loading dialog stays up through that chain until the
	 * register handler closes it; a failure here closes it at once.
	 */
	private ResponseListener createFileUploadHandler(InfoManager infoManager, String localPath, String replyText, int referenceIndex) {
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					CmdParam param = infoManager.getRequest();
					boolean isSuccess = param.handleResponse(EventDetailsActivity.this, response,
							CmdParam.ResultTiming.WHEN_SUCESS, true);
					if (!isSuccess) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						return;
					}

					ParamMap results = param.getResult();
					String uniqueId = (String) results.get("unique_id");
					if (localPath != null && localPath.contains(getPackageName())) {
						AppUtils.deleteLocalFile(localPath);
					}

					registerReply(replyText, uniqueId, referenceIndex);
				} catch (Exception e) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					LogUtils.logConnectError(getApplicationContext(), logTag, e, "getEventFileUploadHandler");
				}
			}
		};
	}

	/**
	 * Clears everything the user composed: preview, keyboard, reply target, text and open panels.
	 */
	private void resetInput() {
		onReplyCleared();
		if (messageBar != null){
			messageBar.hideSoftInput();
			messageBar.clearReplyState();
			messageBar.clearMessageText();
			messageBar.hideAllPanels();
		}
	}

	private void registerReply(String replyText, String uniqueId, int referenceIndex) {
		try {
			ProfileRecord reqData = new ProfileRecord();
			reqData.setAvatarUrl(new UserManager().getKey(this));
			reqData.setDisplayName(replyText);

			String imageList;
			// A non-empty id is wrapped in brackets and parsed as a JSON array, so "57" becomes
			// "[57]". An id that is not valid JSON throws, and the catch closes the dialog and
			// logs. With no id the list is "[]".
			if(uniqueId != null && !uniqueId.isEmpty()) {
				imageList = "[" + uniqueId + "]";
				JSONArray arr = new JSONArray(imageList);
				imageList = arr.toString();
			} else {
				imageList = "[]";
			}
			reqData.setStatusMessage(imageList);
			reqData.setAge(eventIdx);

			// The parent is read again from the message bar at send time: the target reply's
			// description when replying to a reply, otherwise "0" for a top-level reply.
			MediaGroup replyInfo = messageBar.getReplyInfo();
			boolean isRecomment = messageBar.getIsReComment();
			if (isRecomment && replyInfo != null) {
				String descr = replyInfo.getDescription();
				reqData.setBirthday(descr);
			} else {
				reqData.setBirthday("0");
			}

			InfoManager infoManager = new InfoManager();
			infoManager.registerEventReply(reqData, createRegisterReplyHandler(infoManager, referenceIndex));
		} catch (Exception e) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			LogUtils.logConnectError(getApplicationContext(), logTag, e, "registerEventReply");
		}
	}

	/**
	 * referenceIndex 0 marks a top-level reply: page 1 is reloaded and the list scrolls to
	 * position 1 if it has items. Otherwise the returned replies are inserted at
	 * selectedReplyIndex, and the first one's flags get the list size; for example three returned
	 * replies set flags to 3.
	 */
	private ResponseListener createRegisterReplyHandler(InfoManager infoManager, int referenceIndex) {
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				try {

					CmdParam param = infoManager.getRequest();
					boolean isSuccess = param.handleResponse(EventDetailsActivity.this, response,
							CmdParam.ResultTiming.WHEN_SUCESS, true);
					if (!isSuccess) {
						return;
					}

					ParamMap results = param.getResult();
					// The composed input is cleared only after the server accepts the reply, so a
					// failed post keeps the text.
					resetInput();

					if(referenceIndex == 0) {
						loadReplies(EventDetailAdapter.UpdateMode.UPDATE, 1, 0, 0);
						if(replyAdapter.getItemCount() > 0) {
							replyList.smoothScrollToPosition(1);
						}
					} else  {
						List<MediaGroup> replyList = AppUtils.castList(results.get("register_event_reply"), MediaGroup.class);
						if (replyList.size() > 0){
							MediaGroup firstReply = replyList.get(0);
							firstReply.setFlags(replyList.size());

							replyAdapter.insertFamilyReplies(selectedReplyIndex, replyList);
						}
					}

					// The pager is reset in both branches, since the reply list has changed under
					// it.
					loadMoreListener.reset();
				} catch (Exception e) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					LogUtils.logConnectError(getApplicationContext(), logTag, e, "registerEventReplyHandler");
				}
			}
		};
	}

	/**
	 * A user cannot like their own reply. A version above 0 shows the already-joined dialog
	 * instead of asking again. Otherwise a confirm dialog sends the like on its right button, and
	 * its left button does nothing.
	 */
	private void likeReply(MediaGroup replyInfo, int position) {
		String loginUserId = new UserManager().getUserIdx(this);
		String ownerId = replyInfo.getOwnerId();
		if (ownerId.equals(loginUserId)) {
			AppUtils.showToast(getApplicationContext(), getString(R.string.event_reply_is_like_error));
			return;
		}

		int version = replyInfo.getVersion();
		if (version > 0) {
			InfoDialog infoDialog = new InfoDialog(this, getString(R.string.homepage_feed_already_join), 1, null);
			infoDialog.show();
			return;
		}

		ConfirmDialog like_confirm = new ConfirmDialog(this, getString(R.string.event_reply_is_like),
				ConfirmDialog.Visibility.VISIBLE, new ConfirmDialog.LeftClickListener() {
			@Override
			public void onLeftClick() {
				//nop
			}
		}, new ConfirmDialog.RightClickListener() {
			@Override
			public void onRightClick() {
				requestReplyLike(replyInfo ,position);
			}
		});
		like_confirm.show();
	}

	private void requestReplyLike(MediaGroup replyInfo, int position) {
		// The request carries the user key, the event index as a string, the reply's description
		// and the stored value from getPwCrypto.
		ChannelRecord data = new ChannelRecord();
		data.setChannelName(new UserManager().getKey(this));
		data.setChannelId(String.valueOf(eventIdx));
		data.setChannelType(replyInfo.getDescription());
		data.setChannelUrl(new UserManager().getPwCrypto(this));

		loadingDialog.show();

		InfoManager infoManager = new InfoManager();
		infoManager.registerEventReplyUp(data, createLikeReplyHandler(infoManager, position));
	}

	private ResponseListener createLikeReplyHandler(InfoManager infoManager, int position) {
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				try {

					CmdParam param = infoManager.getRequest();
					boolean isSuccess = param.handleResponse(EventDetailsActivity.this, response,
							CmdParam.ResultTiming.WHEN_SUCESS, true);
					if (isSuccess) {
						ParamMap resultParam = param.getResult();
						// Both counts are cast from the result map; a missing or non-Integer value
						// throws, and the catch logs it without updating the row.
						int upCount = (int) resultParam.get("up");
						int myUpCount = (int) resultParam.get("my_up_count");
						replyAdapter.updateReplyCounts(upCount, myUpCount, position);

						InfoDialog infoDialog = new InfoDialog(EventDetailsActivity.this, getString(R.string.event_reply_like_success), 1, null);
						infoDialog.show();
					}
				} catch (Exception e) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					LogUtils.logConnectError(getApplicationContext(), logTag, e, "registerEventReplyHandler");
				}
			}
		};
	}

	private void showEventOptions() {
		// The option sheet holds a single share entry.
		List<ClickableItem> menuItems = new ArrayList<>();
		menuItems.add(new ClickableItem(R.drawable.ico_list_outsideshare, R.string.homepage_feed_share,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						shareEvent();
					}
				}));

		MenuBottomSheetDialog moreDialog = new MenuBottomSheetDialog(this, menuItems);
		moreDialog.show();
	}

	private void shareEvent() {
		UserManager userManager = new UserManager();
		String userNickName = userManager.getUserNickname(this);
		String userId = userManager.getUserId(this);
		String description = "";
		// The share text names the user by nickname, or by user id when the nickname is null or
		// empty. It then adds two line breaks and shareLink, and opens a chooser with no title.
		if(userNickName != null && !userNickName.isEmpty()) {
			description = getString(R.string.event_share_message, userNickName);
		}else {
			description = getString(R.string.event_share_message, userId);
		}

		StringBuilder message = new StringBuilder(description).append("\n").append("\n").append(shareLink);

		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_TEXT, message.toString());
		share.setType("text/plain");
		startActivity(Intent.createChooser(share, null));
	}

	/**
	 * Report is the only option. Mode 0 fetches the report categories for this reply; any other
	 * mode shows the already-reported dialog. The report handler sets mode to 1 after a successful
	 * report.
	 */
	private void showReplyOptions(final MediaGroup replyInfo) {
		List<ClickableItem> menuItems = new ArrayList<>();
		menuItems.add(new ClickableItem(R.drawable.ico_list_report, R.string.homepage_feed_reply_report, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int replyMode = replyInfo.getMode();
				if(replyMode == 0) {
					String activityIdx = replyInfo.getDescription();
					requestReportCategories(activityIdx);
				} else {
					InfoDialog infoDialog = new InfoDialog(EventDetailsActivity.this, getResources().getString(R.string.event_reply_already_report), 1, null);
					infoDialog.show();
				}
			}
		}));

		MenuBottomSheetDialog moreDialog = new MenuBottomSheetDialog(this, menuItems);
		moreDialog.show();
	}

	/**
	 * Asks the feed manager for report categories with the user key; targetIdx is the reply's
	 * description, carried through to the final report request.
	 */
	private void requestReportCategories(String targetIdx) {
		ChatRoomDescription data = new ChatRoomDescription();
		String loginUserId = new UserManager().getKey(this);
		data.setDescription(loginUserId);

		FeedManager descriptionManager = new FeedManager();
		descriptionManager.getFeedReportCategory(data, createReportCategoryHandler(descriptionManager, targetIdx));
	}

	private ResponseListener createReportCategoryHandler(FeedManager descriptionManager, String targetIdx) {
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				try {
					// This handler reads the request back with getLastRequest from the feed
					// manager, not getRequest.
					CmdParam param = descriptionManager.getLastRequest();
					boolean isSuccess = param.handleResponse(EventDetailsActivity.this, response,
							CmdParam.ResultTiming.WHEN_SUCESS, true);
					if (isSuccess) {
						ParamMap results = param.getResult();
						List<ReportCategory> categoryInfo = AppUtils.castList(results.get("report_category"), ReportCategory.class);
						// showReportList must run before reportDialog.show(), because it is what
						// creates the dialog.
						showReportList(categoryInfo, targetIdx);
						reportDialog.show();
					}
				} catch (Exception e) {
					LogUtils.logConnectError(getApplicationContext(), logTag, e, "getReportCategoryHandler");
				}
			}
		};
	}

	/**
	 * Builds the sheet with one 47dp row per category, each followed by a 1dp divider, and a
	 * cancel row at the end. Each row's tag holds its category code, and the click handler casts
	 * that tag back to int for the reason dialog.
	 */
	private void showReportList(List<ReportCategory> categoryList, String targetIdx) {
		reportDialog = new BottomSheetDialog(this);
		View view = getLayoutInflater().inflate(R.layout.bottom_sheet_report_list, null);
		LinearLayout reportListLayout = view.findViewById(R.id.report_list_layout);

		View underline = new View(this);
		underline.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 1)));
		underline.setBackground(getResources().getDrawable(R.drawable.a_b_underline_bg_e1e1e1));

		for (int i = 0; i < categoryList.size(); i++) {
			TextView text = new TextView(this);
			text.setText(categoryList.get(i).getName());
			text.setTag(categoryList.get(i).getCode());
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.3f);
			text.setPadding(AppUtils.dpToPx(this, 13.7f), 0, 0, 0);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 47));
			text.setLayoutParams(params);
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setTextAppearance(this, R.style.font_02);
			reportListLayout.addView(text);

			View listUnderline = new View(this);
			listUnderline.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 1)));
			listUnderline.setBackground(getResources().getDrawable(R.drawable.a_b_underline_bg_e1e1e1));

			reportListLayout.addView(listUnderline);

			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int type = (int)view.getTag();
					showReportReasonDialog(type, targetIdx);
				}
			});
		}

		TextView btnCancel = new TextView(this);
		btnCancel.setText(getResources().getText(R.string.common_cancel));
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.3f);
		btnCancel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 47)));
		btnCancel.setPadding(AppUtils.dpToPx(this, 13.7f), 0, 0, 0);
		btnCancel.setGravity(Gravity.CENTER);
		btnCancel.setTextAppearance(this, R.style.font_03);
		btnCancel.setBackgroundColor(getResources().getColor(R.color.Color_04));
		reportListLayout.addView(btnCancel);

		// Touches outside the sheet do not close it; only the cancel row or a successful report
		// does.
		reportDialog.setCanceledOnTouchOutside(false);
		reportDialog.setContentView(view);


		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reportDialog.dismiss();
			}
		});

	}

	/**
	 * The eventIdx parameter here holds the reply's target index passed down from the category
	 * list, not the eventIdx field.
	 */
	private void showReportReasonDialog(int reportType, String eventIdx) {
		InputDialog reasonDialog = new InputDialog(EventDetailsActivity.this, R.string.homepage_feed_report_reason,
				R.string.homepage_feed_report_reason, null, new InputDialog.InputListener() {
			@Override
			public void onInput(String variationName) {
				sendReplyReport(variationName, reportType, eventIdx);
			}
		});
		reasonDialog.show();
	}

	private void sendReplyReport(String reasonMessage, int reportType, String eventIdx) {
		// The report record carries the user key, the target index, the category code and the
		// reason typed into the input dialog.
		MessageRecord data = new MessageRecord();
		String loginUserId = new UserManager().getKey(this);
		data.setSender(loginUserId);
		data.setBody(eventIdx);
		data.setType(reportType);
		data.setTimestamp(reasonMessage);

		InfoManager infoManager = new InfoManager();
		infoManager.eventReplyReport(data, createReportHandler(infoManager, eventIdx));
	}

	private ResponseListener createReportHandler(InfoManager infoManager, String targetEventIdx) {
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				try {
					CmdParam param = infoManager.getRequest();
					boolean isSuccess = param.handleResponse(EventDetailsActivity.this, response,
							CmdParam.ResultTiming.WHEN_SUCESS, true);
					if (isSuccess) {
						// On success the sheet closes, and the reply at selectedReplyIndex is set
						// to mode 1 only if its description still matches the reported target, so
						// a shifted list does not mark the wrong row. The index is then reset to
						// -1.
						reportDialog.dismiss();

						MediaGroup reply = replyAdapter.getReply(selectedReplyIndex);
						String activityIdx = reply.getDescription();
						if(targetEventIdx.equals(activityIdx)) {
							reply.setMode(1);
							replyAdapter.setReplyAt(reply, selectedReplyIndex);
						}

						selectedReplyIndex = -1;
						InfoDialog infoDialog = new InfoDialog(EventDetailsActivity.this, getResources().getString(R.string.homepage_feed_report_success), 1, null);
						infoDialog.show();
					}
				} catch (Exception e) {
					LogUtils.logConnectError(getApplicationContext(), logTag, e, "eventReplyReportHandler");
				}
			}
		};
	}

	/**
	 * Builds the invite text with the user's name; the link is added only after the server returns
	 * it.
	 */
	private void shareInviteMessage() {
		String userName = new UserManager().loadUserInfo(this).getUserName();

		StringBuilder inviteMessage = new StringBuilder(getString(R.string.mypage_event_friend_list_invite_msg, userName));
		shareInviteLink(inviteMessage);
	}

	private void shareInviteLink(StringBuilder inviteMessage) {
		ChatHandle chatHandle = new ChatHandle();
		UserManager userManager = new UserManager();
		chatHandle.setKey(userManager.getKey(this));
		userManager.getInviteLink(chatHandle, createInviteLinkHandler(userManager, inviteMessage));
	}

	private ResponseListener createInviteLinkHandler(UserManager userManager, StringBuilder inviteMessage) {
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					CmdParam param = userManager.getHttpRequest();
					// This call passes false to handleResponse, where the other handlers pass
					// true, and the loading dialog is not touched.
					boolean isSuccess = param.handleResponse(EventDetailsActivity.this, response,
							CmdParam.ResultTiming.WHEN_SUCESS, false);
					if (isSuccess) {
						ParamMap results = param.getResult();
						String InviteLink = (String) results.get("invite_link");
						// A returned link is appended after a line break, and the chooser starts
						// only if some app can handle the send intent. An empty or missing link
						// shows an error toast.
						if (InviteLink != null && !InviteLink.isEmpty()) {
							inviteMessage.append("\n" + InviteLink);

							Intent sendIntent = new Intent();
							sendIntent.setAction(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, inviteMessage.toString());

							Intent shareIntent = Intent.createChooser(sendIntent, inviteMessage);
							if (sendIntent.resolveActivity(getPackageManager()) != null) {
								startActivity(shareIntent);
							}
						} else {
							Toast.makeText(getApplicationContext(), R.string.mypage_friend_list_invite_link_msg_error, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					LogUtils.logConnectError(getApplicationContext(), logTag, e, "deleteFeedScrap");
				}
			}
		};
	}

	/**
	 * Acts on the event button according to the event's memo value; a memo not listed here does
	 * nothing.
	 */
	private void handleEventAction(Wallet eventInfo) {
		switch (eventInfo.getMemo()) {
			case "feed_write": {
				// Opens the gallery for a new daily feed post, with up to 10 picks and request
				// code 101; its result only reaches the clearing step in onActivityResult.
				Intent intent = new Intent(this, GalleryTabActivity.class);
				intent.putExtra("GALLERY_NAME", getString(R.string.homepage_write_feed_all_photos));
				intent.putExtra("GALLERY_MAX_SELECT", 10);
				intent.putExtra("GALLERY_TYPE", 2);
				intent.putExtra("feed_type", FeedTypes.RewardType.DAILY);
				intent.putExtra("feed_mode", FeedTypes.EditMode.WRITE);
				intent.putExtra("chat_room_idx", 0);
				startActivityForResult(intent, 101);
				break;
			}

			case "go_supporter": {
				// Returns the memo to the calling screen as "event_type" with RESULT_OK and
				// closes, so the caller chooses where to go next.
				Intent result = new Intent();
				result.putExtra("event_type", eventInfo.getMemo());
				setResult(Activity.RESULT_OK, result);
				finish();
				break;
			}

			case "go_open_group":
				openGroupRoom(eventInfo);
				break;

			case "create_open_group":
				Intent intent = new Intent(this, CreateChatRoomActivity.class);
				startActivity(intent);
				break;

			case "wallet_snac": {
				// Opens the SNAC coin history, with the coin type wrapped in a WalletInfo extra.
				Intent intent2 = new Intent(this, HistoryActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				WalletInfo walletInfo = new WalletInfo();
				walletInfo.setCoinType(FeedTypes.CoinType.SNAC.name());
				intent2.putExtra("coin_type", walletInfo);
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent2);
				break;
			}

			// Both invite memos share the same invite-link flow.
			case "invite_friend_detail":
			case "invite_friend":
				shareInviteMessage();
				break;

			case "open_web": {
				String webSite = eventInfo.getPublicKey();
				if (webSite != null && !webSite.isEmpty()) {
					webSite = webSite.replace("https: //", "https://");
					webSite = webSite.replace("https ://", "https://");
					webSite = webSite.replace("https : //", "https://");
					webSite = webSite.replace("http: //", "http://");
					webSite = webSite.replace("http ://", "http://");
					webSite = webSite.replace("http : //", "http://");

					int position1 = webSite.indexOf("http://");
					int position2 = webSite.indexOf("https://");
					if (position1 == -1 && position2 == -1) {
						webSite = "http://" + webSite;
					}
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webSite)));
				}
				break;
			}
		}
	}

	/**
	 * The room index comes from the event's rank. Guest or joined users open the room itself with
	 * CLEAR_TOP, a waiting user opens the room preview, and any other state opens nothing.
	 */
	private void openGroupRoom(Wallet eventInfo) {
		LinkNavigator linkNavigator = new LinkNavigator();
		int status = linkNavigator.getChatRoomStatus(this, eventInfo.getRank());

		Intent intent = null;

		if(status == FeedTypes.JoinState.guest.ordinal() || status == FeedTypes.JoinState.join.ordinal()) {
			intent = new Intent(this, GroupRoomActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else if(status == FeedTypes.JoinState.wait.ordinal()) {
			intent = new Intent(this, GroupRoomPreviewActivity.class);
		}

		if(intent != null) {
			intent.putExtra("chat_room_idx", eventInfo.getRank());
			startActivity(intent);
		}
	}
}
