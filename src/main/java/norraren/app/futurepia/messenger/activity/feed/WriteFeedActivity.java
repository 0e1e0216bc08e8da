/*
 * Lets a user write a new feed post or edit an existing one, in a daily form or in a mining form
 * that adds place, category, phone, note and sales hours. onCreate reads the mode, type and feed
 * from the intent into feedInfo, shows the sections for that type, wires the clicks and fills the
 * views from feedInfo; collectInputs later copies the views back into feedInfo. Saving a new post
 * writes it to the local database through DatabaseService and starts FeedWriteService. Saving an
 * edit sends it through FeedManager and waits for the server's reply. Leaving a new post unsaved
 * returns the draft feedInfo to the caller through finish.
 */
package norraren.app.futurepia.messenger.activity.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.feed.map.LocationActivity;
import norraren.app.futurepia.messenger.adapter.MarginItemDecoration;
import norraren.app.futurepia.messenger.feed.GalleryAdapter;
import norraren.app.futurepia.messenger.feed.SingleSelectCategoryAdapter;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.dialog.TimePickerBottomSheetDialog;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.model2.TokenInfo;
import norraren.app.futurepia.messenger.model.media.CategoryProvider;
import norraren.app.futurepia.messenger.dto2.ChatDetail;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomDetailList;
import norraren.app.futurepia.messenger.feed.info.ChatRoomFullInfo;
import norraren.app.futurepia.messenger.feed.info.ChatRoomKeyword;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.service.FeedWriteService;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.FeedUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.view.FPEditTextForFeed;
import norraren.app.futurepia.messenger.view.RemoveEmojiEditText;

/**
 * Serves as its own View.OnClickListener, so most buttons share onClick; the daily address row and
 * the save button have their own listeners.
 */
public class WriteFeedActivity extends AppCompatActivity implements View.OnClickListener  {

		/**
		 * These defaults hold only until initFromIntent replaces them with the feed_type and
		 * feed_mode extras.
		 */
		private FeedTypes.RewardType feedType = FeedTypes.RewardType.DAILY;
		private FeedTypes.EditMode feedMode = FeedTypes.EditMode.WRITE;
		/**
		 * Working copy of the post. It is filled from the intent or created empty, read by every
		 * bind step, and written by collectInputs, the time picker, the location result and the
		 * clear actions.
		 */
		private MessageDetail feedInfo;
		/**
		 * Becomes true only in saveAndFinish, just before finish, so the overridden finish knows
		 * not to hand back a draft.
		 */
		private boolean writeComplete = false;

		// 열람권한 <- 전체 <- 팔로잉 <- 나
		private FeedTypes.AudienceScope openScope;

		private GalleryAdapter galleryAdapter = null;
		/**
		 * Created only for the mining form, by setupCategoryList; collectInputs reads its selected
		 * index when it is present.
		 */
		private SingleSelectCategoryAdapter categoryAdapter = null;
		private TimePickerBottomSheetDialog timePicker = null;
		/**
		 * Created in onCreate and set to null in onDestroy; requestModifyFeed makes a new one if
		 * needed, and both response handlers dismiss it.
		 */
		private LoadingDialog progressDialog;

		/**
		 * Flattens the request into a ChatDetail row: media items become a JSON array of their
		 * toJson objects, and tags become a JSON array of strings with line breaks turned into
		 * <BR>. With adCheck set, every item typed "media" is rewritten to "ad" in place, so the
		 * request's own items change too. A JSONException stops the media loop and is logged, and
		 * the row is still stored with the items added so far. The tag list must not be null.
		 */
		public void saveFeedToDb (ChatRoomDetailList feedInfoLoc, boolean adCheck) {
				// DataBase에 저장
				List<ImageItem> mediaInfo = feedInfoLoc.getMediaList();
				List<String> hashTagsInfo = feedInfoLoc.getTags();

				JSONArray jMediaList = new JSONArray();
				JSONArray jTagsList = new JSONArray();

				try {
						if (mediaInfo != null) {
								for (ImageItem image : mediaInfo) {
										if (adCheck && image.getType().equals("media")) {
												// 광고 체크 시 미디어 타입을 광고로 바꾼다
												image.setType("ad");
										}
										jMediaList.put(image.toJson());
								}
						}
				} catch (JSONException e) {
						LogUtils.debug("WriteFeedActivity", e.getMessage());
				}

				for (int ii = 0; ii < hashTagsInfo.size(); ii++) {
						String hashTag = AppUtils.replaceNewLine(hashTagsInfo.get(ii), "<BR>");
						jTagsList.put(hashTag);
				}

				// The local feed id is the current time in milliseconds, turned into a string. Each
				// argument lands in the column of its slot (FeedUploadDaoImpl): reg_time_stamp,
				// content, chat_room_idx, image_info_list, hash_tag_list, latitude, longitude,
				// address, is_mine, open_degree, category_idx, place, sales_start, sales_end,
				// place_tel, place_etc.
				String feedId = String.valueOf(System.currentTimeMillis());
				// isOpenPlace is stored as the text "true" or "false" through String.valueOf.
				ChatDetail msgDto = new ChatDetail(-1, feedId, feedInfoLoc.getContent(), feedInfoLoc.getGroupIdx(), jMediaList.toString(), jTagsList.toString(),
								feedInfoLoc.getLatitude(), feedInfoLoc.getLongitude(), feedInfoLoc.getAddress(), String.valueOf(feedInfoLoc.isOpenPlace()), feedInfoLoc.getOpenType(), feedInfoLoc.getCategoryIndex(), feedInfoLoc.getPlaceName(), feedInfoLoc.getStartTime(),
								feedInfoLoc.getEndTime(), feedInfoLoc.getPlaceTel(), feedInfoLoc.getPlaceEtc());
				DatabaseService.getInstance(this).insertEmoticon(msgDto);
		}

		/**
		 * True when feedInfo's media list holds at least one item typed "media"; items of any
		 * other type, such as "ad", don't count.
		 */
		private boolean hasMediaItem () {
				if (feedInfo == null) return false;

				if (feedInfo.getMediaList() == null) return false;

				else {
						for (ImageItem mediaItem : feedInfo.getMediaList()) {
								if (mediaItem.getType().equals("media")) return true;
						}
						return false;
				}
		}

		@Override
		protected void onCreate (Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				setContentView(R.layout.activity_write_feed);

				progressDialog = new LoadingDialog(this);

				// initFromIntent may call finish when there are no extras, or when an edit has no
				// feed. The isFinishing check then stops setup, because the later steps read
				// feedInfo and the views.
				initFromIntent();
				if (isFinishing()) return;
				setupToolbar();
				// Runs before setupGallery, so the ad option depends on the media list passed in
				// the intent, not on the list setupGallery later builds from getImages.
				updateLayoutVisibility();
				setupListeners();
				bindFeedToViews();
				setupGallery();
		}

		@Override
		protected void onResume () {
				super.onResume();
		}

	@Override
		protected void onDestroy () {
				super.onDestroy();

				if (progressDialog != null) {
						progressDialog = null;
				}
				if (galleryAdapter != null) {
						galleryAdapter.clear();
						galleryAdapter = null;
				}
				if (categoryAdapter != null) {
						categoryAdapter.clear();
						categoryAdapter = null;
				}
				if (timePicker != null) {
						timePicker = null;
				}
				feedInfo = null;
		}

	/** 종료 처리 .. 작성중이던 내용은 Intent에 담아서 결과로 돌려준다 */
	@Override
	public void finish() {

		// Only an unfinished new post returns a draft: RESULT_OK with the collected feedInfo and
		// feed_write_complete false. Edits and completed posts skip this branch and keep any
		// result set earlier, such as the cancel from initFromIntent or the result from
		// saveAndFinish.
		if ((feedMode == FeedTypes.EditMode.WRITE) && (!writeComplete)) {
			// 작성 중에 종료하면 입력 내용을 feedInfo에 반영하고 결과 Intent에 담는다
			collectInputs();
			Intent resultIntent = new Intent();
			resultIntent.putExtra("feed_info",  feedInfo);
			resultIntent.putExtra("feed_write_complete", writeComplete);
			setResult(Activity.RESULT_OK, resultIntent);
		}
		super.finish();
	}

		/**
		 * Handles the location pick that the daily address row starts with request code 102.
		 * Nothing happens without data, without feedInfo, or for any result code other than
		 * RESULT_OK.
		 */
		@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data == null || this.feedInfo == null)
			return;

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
								case 102:
										double latitude = data.getDoubleExtra("latitude", -1);
										double longitude = data.getDoubleExtra("longitude", -1);
										String address = data.getStringExtra("address");

										LogUtils.debug("WriteFeedActivity", "[Nori] lat = " + latitude + ", lng = " + longitude + ", address = " + address);

										// Both coordinates must be zero or more, so a missing
										// extra, which reads back as -1, leaves the stored
										// location unchanged. On success the address label and its
										// close button are refreshed.
										if (latitude >= 0 && longitude >= 0) {
												this.feedInfo.setLatitude(String.valueOf(latitude));
												this.feedInfo.setLongitude(String.valueOf(longitude));
												this.feedInfo.setAddress(address);
												updateAddressView(true);
										}
										break;

					default:
						break;
				}
		}
	}

	/**
	 * Dispatches the shared click listener; ids not listed here are ignored. Tapping the mining
	 * address leaves the screen through finish, so an unsaved new post returns as a draft.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
			case R.id.tv_mining_address:
				finish();
				break;
			case R.id.btn_sales_start_hour:
			case R.id.btn_sales_start_min:
				showTimePicker(FeedTypes.Placement.START);
				break;
			case R.id.btn_sales_end_hour:
			case R.id.btn_sales_end_min:
				showTimePicker(FeedTypes.Placement.END);
				break;
			case R.id.tv_open_all:
				setOpenScope(FeedTypes.AudienceScope.ALL);
				break;
			case R.id.tv_open_follow:
				setOpenScope(FeedTypes.AudienceScope.FOLLOW);
				break;
			case R.id.tv_open_me:
				setOpenScope(FeedTypes.AudienceScope.ME);
				break;
			case R.id.iv_ad_check:
				toggleAdCheck();
				break;
			case R.id.btn_daily_address_close:
				showRemoveLocationDialog();
				break;
			case R.id.btn_clear_time:
				clearSalesTime();
				break;
		}
	}

	/**
	 * With no extras at all it finishes at once and leaves feedInfo null; the isFinishing check in
	 * onCreate relies on this.
	 */
	private void initFromIntent () {
				Intent it = getIntent();
				Bundle bd = it.getExtras();

				if (bd == null) {
						finish();
						return;
				}

				feedType = (FeedTypes.RewardType)getIntent().getSerializableExtra("feed_type");
				feedMode = (FeedTypes.EditMode)getIntent().getSerializableExtra("feed_mode");
		feedInfo = getIntent().getParcelableExtra("feed_info");

		// An edit needs an existing feed; without one the caller gets RESULT_CANCELED and a toast.
		// feedInfo is still replaced by an empty one below. Because the mode is MODIFY, finish
		// keeps the cancel.
		if ((feedMode == FeedTypes.EditMode.MODIFY) && (feedInfo == null)) {
			setResult(Activity.RESULT_CANCELED, new Intent());
			AppUtils.showToast(this, getString(R.string.feed_detail_no_get_idx));
			finish();
		}

		// From here on feedInfo is non-null, so a new post starts from a blank object.
		if (feedInfo == null) {
				feedInfo = new MessageDetail();
		}
	}

	private FrameLayout getAddressCloseButton () {
				return (feedType == FeedTypes.RewardType.DAILY) ?
								(FrameLayout)findViewById(R.id.btn_daily_address_close) :
								(FrameLayout)findViewById(R.id.btn_daily_address_close);
		}

	/**
	 * Picks the address label for the form type: tv_daily_address for DAILY, tv_mining_address
	 * otherwise. updateAddressView writes into it.
	 */
	private TextView getAddressTextView () {
		return (feedType == FeedTypes.RewardType.DAILY) ?
						(TextView)findViewById(R.id.tv_daily_address) :
						(TextView)findViewById(R.id.tv_mining_address);
	}

		/**
		 * With a null view it sets the window's soft input mode to always hidden instead of hiding
		 * by window token. submitFeed uses that form; searchHashTag passes the hashtag field's
		 * inner edit text.
		 */
		private void hideKeyboard (View v) {
				if (v == null) {
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				} else {
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
		}



		// 화면의 입력 값을 feedInfo에 옮긴다
		private void collectInputs () {

				// Each missing view returns early and skips every later field, so the order
				// matters: tags, content, audience, then the type-specific fields. The tags are
				// stored as a new ArrayList built from the view's list.
				if (feedInfo == null) return;

				FPEditTextForFeed hashTagsEdit = (FPEditTextForFeed)findViewById(R.id.edit_hash_tag);
				if (hashTagsEdit == null) return;
				List<String> tagsList = hashTagsEdit.getHashTags();
				feedInfo.setTags(new ArrayList<>(tagsList));

				EditText explainEdit = (EditText)findViewById(R.id.edit_explain);
				if (explainEdit == null) return;
				if (explainEdit.getText() != null) {
						String contentLoc = explainEdit.getText().toString().trim();
						feedInfo.setContentText(contentLoc);
				}
				// openScope must already be set, which bindFeedToViews does in onCreate through
				// setOpenScope. It is stored as the enum's ordinal.
				feedInfo.setOpenType(openScope.ordinal());
				if (feedType == FeedTypes.RewardType.DAILY) {
						TextView dailyAddress = (TextView)findViewById(R.id.tv_daily_address);
						if (dailyAddress == null) return;
						String addressLoc = dailyAddress.getText().toString().trim();
						feedInfo.setAddress(addressLoc);
				} else {
						TextView miningAddress = (TextView)findViewById(R.id.tv_mining_address);
						RemoveEmojiEditText miningPlace = (RemoveEmojiEditText)findViewById(R.id.edit_place);
						if (miningAddress == null || miningPlace == null) return;
						// In MODIFY, bindFeedToViews locks the mining address view, so only a new
						// post reads its text back.
						if (feedMode == FeedTypes.EditMode.WRITE) {
								String addressLoc = miningAddress.getText().toString().trim();
								feedInfo.setAddress(addressLoc);
						}
						if (miningPlace.getText() != null) {
								String placeLoc = miningPlace.getText().toString().trim();
								feedInfo.setPlaceName(placeLoc);
						}
						// The category comes from the grid's selection, which setupCategoryList
						// preselects to the feed's category or to 1.
						if (categoryAdapter != null) {
								feedInfo.setCategoryIndex(categoryAdapter.getSelectedIndex());
						}

						EditText placeTel = (EditText)findViewById(R.id.edit_place_tel);
						if (placeTel != null) {
								String placeTelNum = placeTel.getText().toString().trim();
								feedInfo.setPlaceTel(placeTelNum);
						}

						EditText placeEtc =(EditText)findViewById(R.id.edit_etc);
						if (placeEtc != null) {
								String placeEtcMsg = placeEtc.getText().toString().trim();
								feedInfo.setPlaceEtc(placeEtcMsg);
						}
				}
		}

		/**
		 * Makes a new picker on each call. The picker starts at the stored time when that time
		 * splits at ':' into two integers, e.g. "09:30" opens at 9 and 30. Otherwise the picker
		 * keeps its own starting time and any parse error is logged. The start time is read
		 * through getFooter and the end time through getHint.
		 */
		private void showTimePicker (final FeedTypes.Placement placement) {

				if (feedInfo == null) return;

				timePicker = new TimePickerBottomSheetDialog (this, placement);

				String time = (placement == FeedTypes.Placement.START) ? feedInfo.getFooter() : feedInfo.getHint();
				if (time != null && !time.trim().isEmpty()) {
						String[] hhmm = splitTime(time.trim());
						if (hhmm != null && hhmm.length == 2) {
								try {
										timePicker.setTime(Integer.valueOf(hhmm[0]), Integer.valueOf(hhmm[1]));
								} catch (Exception e) {
										LogUtils.debug("WriteFeedActivity", e.toString());
								}
						}
				}

				// On confirm, the chosen time becomes an "HH:mm" string. It updates the matching
				// pair of labels and feedInfo's start or end time.
				timePicker.setOnTimeSetListener(new TimePickerBottomSheetDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(int hour, int minute) {

								String strTime = formatTime(hour, minute);

								if (!strTime.trim().isEmpty()) {
										if (placement == FeedTypes.Placement.START) {
												setTimeViews(R.id.tv_start_time_hour, R.id.tv_start_time_min, strTime);
												feedInfo.setStartTime(strTime);
										} else {
												setTimeViews(R.id.tv_end_time_hour, R.id.tv_end_time_min, strTime);
												feedInfo.setEndTime(strTime);
										}
								}
						}
				});
				timePicker.show();
		}

		/**
		 * Fills the form from feedInfo. Going by the getters, address holds getLatitude, latitude
		 * holds getLongitude, openPlace holds getAddress and addressFromServer holds getPlaceName.
		 */
		private void bindFeedToViews() {

				if (this.feedInfo == null) return;

				String openPlace = feedInfo.getAddress();
				String addressFromServer = feedInfo.getPlaceName();
				String address = feedInfo.getLatitude();
				String latitude = feedInfo.getLongitude();

				// mining 정보
				String openPlaceTel = feedInfo.getPlaceTel();
				String openPlaceEtc = feedInfo.getPlaceEtc();

				String resultTime_start = feedInfo.getFooter();
				String resultTime_end = feedInfo.getHint();

				// hashTag
				FPEditTextForFeed hashTagEdit = findViewById(R.id.edit_hash_tag);
				List<String> tags = feedInfo.getTags();
				hashTagEdit.setHashTags(tags);

				// content
				String contentText = feedInfo.getContent();
				EditText contentEdit = (EditText) findViewById(R.id.edit_explain);
				if (contentText != null) {
						contentEdit.setText(contentText.trim());
				}

				int openType = feedInfo.getOpenType();
				// This first sets openScope. A stored open type of zero or more goes through
				// fromOrdinal; a negative one falls back to ALL.
				setOpenScope( (openType >= 0) ? FeedTypes.AudienceScope.fromOrdinal(openType) : FeedTypes.AudienceScope.ALL);

				// The address label and its close button are updated only when both coordinates
				// are non-empty.
				if (address != null && !address.isEmpty() && latitude != null && !latitude.isEmpty()) {
						updateAddressView(true);
				}

				// In the daily form the close button shows only when an address is stored.
				if (feedType == FeedTypes.RewardType.DAILY) {
						TextView addressTextView = (TextView)findViewById(R.id.tv_daily_address);
						addressTextView.setSelected(true);
						if (openPlace != null && !openPlace.isEmpty()) {
								addressTextView.setText(openPlace);
								FrameLayout addressCloseButton = (FrameLayout)(findViewById(R.id.btn_daily_address_close));
								addressCloseButton.setVisibility(View.VISIBLE);
						} else {
								FrameLayout addressCloseButton = (FrameLayout)(findViewById(R.id.btn_daily_address_close));
								addressCloseButton.setVisibility(View.GONE);
						}
				} else {
						TextView miningAddressView = (TextView) findViewById(R.id.tv_mining_address);
						// An edited mining post keeps its address read-only; if it has no address,
						// the whole mining address row is hidden.
						if (feedMode == FeedTypes.EditMode.MODIFY) {
								if (openPlace != null && !openPlace.isEmpty()) {
										miningAddressView.setText(openPlace);
										miningAddressView.setSelected(false);
										miningAddressView.setEnabled(false);
								} else {
										LinearLayout miningAddressView2 = (LinearLayout) findViewById(R.id.linear_mining_address);
										miningAddressView2.setVisibility(View.GONE);
								}
						} else {
								if (openPlace != null && !openPlace.isEmpty()) {
										miningAddressView.setText(openPlace);
										miningAddressView.setSelected(true);
										miningAddressView.setEnabled(true);
								}
						}

						if (addressFromServer != null) {
								RemoveEmojiEditText placeNameEdit = (RemoveEmojiEditText) findViewById(R.id.edit_place);
								placeNameEdit.setText(addressFromServer);
						}
						if (openPlaceTel != null) {
								EditText placeTelTitle = (EditText) findViewById(R.id.edit_place_tel);
								placeTelTitle.setText(openPlaceTel);
						}
						if (openPlaceEtc != null) {
								EditText placeEtcTitle = (EditText) findViewById(R.id.edit_etc);
								placeEtcTitle.setText(openPlaceEtc);
						}

						// Empty or malformed times reset the labels to the default text and hide
						// the clear button.
						setTimeViews(R.id.tv_start_time_hour, R.id.tv_start_time_min, resultTime_start);
						setTimeViews(R.id.tv_end_time_hour, R.id.tv_end_time_min, resultTime_end);
				}
		}

		/**
		 * Marks exactly one of the three audience labels as selected and records the scope. If any
		 * label is missing, it returns before openScope changes.
		 */
		private void setOpenScope(FeedTypes.AudienceScope scope) {

				TextView openAllScope = (TextView)findViewById(R.id.tv_open_all);
				TextView openFollowScope = (TextView)findViewById(R.id.tv_open_follow);
				TextView openMeScope = (TextView)findViewById(R.id.tv_open_me);
				if (openAllScope == null || openFollowScope == null || openMeScope == null) return;

				openScope = scope;

				switch (openScope) {
						case ALL:
								openAllScope.setSelected(true);
								openFollowScope.setSelected(false);
								openMeScope.setSelected(false);
								break;

						case FOLLOW:
								openAllScope.setSelected(false);
								openFollowScope.setSelected(true);
								openMeScope.setSelected(false);
								break;

						case ME:
								openAllScope.setSelected(false);
								openFollowScope.setSelected(false);
								openMeScope.setSelected(true);
								break;
				}
		}

		/**
		 * 	업로드할 미디어 파일이 선택된 경우 갤러리 보여주기
		 */
		private void setupGallery() {
				if (feedInfo == null) return;

				// The media list is replaced by getImages(); submitFeed and saveFeedToDb then read
				// that same list.
				feedInfo.setMediaList(feedInfo.getImages());

				RecyclerView galleryListView = (RecyclerView)findViewById(R.id.rv_gallery);
				if (feedInfo.getMediaList() != null && feedInfo.getMediaList().size() > 0) {
						galleryAdapter = new GalleryAdapter(feedInfo.getMediaList(), feedMode);
						final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
						galleryListView.setLayoutManager(layoutManager);
						galleryListView.setHasFixedSize(false);
						galleryListView.setItemAnimator(null);
						galleryListView.setAdapter(galleryAdapter);
						// The first item gets the side margin on its left and the between margin
						// on its right. The last item gets the side margin on its right, and the
						// others use the decoration's own between margin. With a single item only
						// the first-item rule applies, and with no adapter the right offset is 0.
						galleryListView.addItemDecoration(new MarginItemDecoration(0, getResources().getDimensionPixelSize(R.dimen.write_feed_gallery_between_margin), 0, 0) {
								@Override public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
										int pos = parent.getChildAdapterPosition(view);
										if (parent.getAdapter() == null) {
												rect.right = 0;
										} else if (pos == 0) {
												rect.left = getResources().getDimensionPixelSize(R.dimen.write_feed_gallery_side_margin);
												rect.right = getResources().getDimensionPixelSize(R.dimen.write_feed_gallery_between_margin);
										} else if (pos == (parent.getAdapter().getItemCount() - 1)) {
												rect.right = getResources().getDimensionPixelSize(R.dimen.write_feed_gallery_side_margin);
										} else {
												super.getItemOffsets(rect, view, parent, state);
										}
								}
						});
						galleryListView.setVisibility(View.VISIBLE);
				} else {
						galleryListView.setVisibility(View.GONE);
				}
				// Turned off so the list does not take part in nested scrolling with its parent.
				ViewCompat.setNestedScrollingEnabled(galleryListView, false);
		}

		/**
		 * Shows the small categories in a four-column single-select grid. Only the mining form
		 * calls it, and it must run before collectInputs reads the selection.
		 */
		private void setupCategoryList () {
				List<TokenInfo> categories = new CategoryProvider(this).getSmallCategories();
				final RecyclerView categoryListView = (RecyclerView)findViewById(R.id.rv_category);
				categoryAdapter = new SingleSelectCategoryAdapter();
				final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
				categoryListView.setLayoutManager(layoutManager);
				categoryListView.setHasFixedSize(false);
				categoryListView.setItemAnimator(null);
				categoryListView.setAdapter(categoryAdapter);
				categoryListView.addItemDecoration(new MarginItemDecoration(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.write_feed_category_bottom_margin)) {
						@Override public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
								// A bottom margin goes only on items that have another item four
								// places later, i.e. one directly below in the next row. With 10
								// items, position 5 gets it (5+1+4 = 10 ≤ 10) and position 6 does
								// not (11 > 10).
								rect.bottom = (parent.getChildAdapterPosition(view) + 1 + 4) <= categoryAdapter.getItemCount() ? getResources().getDimensionPixelSize(R.dimen.write_feed_category_bottom_margin) : 0;
						}
				});
				categoryAdapter.setItems(categories);
				ViewCompat.setNestedScrollingEnabled(categoryListView, false);

				if (feedInfo != null) {
						// Preselects the stored category, or index 1 when the stored value is 0 or
						// less.
						categoryAdapter.select((feedInfo.getCategoryIndex() > 0) ? feedInfo.getCategoryIndex() : 1);
				}
		}

		private void setupToolbar () {
				Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
				setSupportActionBar(toolbar);
				getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
				getSupportActionBar().setCustomView(R.layout.toolbar_layout_feed);
				getSupportActionBar().setDisplayShowCustomEnabled(true);

				View actionBarView = getSupportActionBar().getCustomView();
				ViewGroup.LayoutParams layoutParams = actionBarView.getLayoutParams();
				layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
				layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
				actionBarView.setLayoutParams(layoutParams);

				TextView titleBar = (TextView) toolbar.findViewById(R.id.title);
				// The title is the mining title for a new mining post, the daily title for any
				// other new post, and the modify title for every edit regardless of type.
				titleBar.setText(feedMode == FeedTypes.EditMode.WRITE
				 				? ((feedType == FeedTypes.RewardType.MINING) ? R.string.common_mining_feed : R.string.common_daily_feed)
				 				: R.string.homepage_modify_feed);

				toolbar.findViewById(R.id.back).setOnClickListener(this);

				findViewById(R.id.save).setOnClickListener(new DebouncedClickListener() {
						@Override public void onSafeClick(View v) {
								submitFeed();
						}
				});
		}

		/**
		 * Shows the sections for the form type and needs a non-null feedInfo. Daily shows its
		 * address row, shows the audience choice only when the group index is 0, and for a new
		 * post shows and requests the today keyword. Mining shows the address, place, category and
		 * extra-selection sections and builds the category grid. The ad option appears only for a
		 * new post with media, with a 30dp bottom margin in daily and 0 in mining.
		 */
		private void updateLayoutVisibility() {
				TextView todayKeyword = (TextView) findViewById(R.id.tv_today_keyword);
				LinearLayout miningAddress = (LinearLayout) findViewById(R.id.linear_mining_address);
				LinearLayout miningPlace = (LinearLayout) findViewById(R.id.linear_place);
				LinearLayout miningCategory = (LinearLayout) findViewById(R.id.linear_category);
				LinearLayout dailyAddress = (LinearLayout) findViewById(R.id.linear_daily_address);
				LinearLayout openSetting = (LinearLayout) findViewById(R.id.linear_open);
				LinearLayout adCheck = (LinearLayout) findViewById(R.id.linear_ad_check);
				ConstraintLayout addSelectionLayout = (ConstraintLayout) findViewById(R.id.constraint_add_selection);

				if (this.feedType == FeedTypes.RewardType.DAILY) {
						dailyAddress.setVisibility(View.VISIBLE);
						if (feedInfo.getGroupIdx() == 0) {
								openSetting.setVisibility(View.VISIBLE);
						} else {
								openSetting.setVisibility(View.GONE);
						}

						miningAddress.setVisibility(View.GONE);
						miningPlace.setVisibility(View.GONE);
						miningCategory.setVisibility(View.GONE);
						addSelectionLayout.setVisibility(View.GONE);

						if (feedMode == FeedTypes.EditMode.WRITE) {
								todayKeyword.setVisibility(View.VISIBLE);
								requestTodayKeyword();

								if (hasMediaItem()) {
										// 광고여부 추가
										adCheck.setVisibility(View.VISIBLE);
										LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adCheck.getLayoutParams();
										params.setMargins(0, 0, 0, AppUtils.dpToPx(this, 30.0F));
										adCheck.setLayoutParams(params);
								}
						} else {
								todayKeyword.setVisibility(View.GONE);
								adCheck.setVisibility(View.GONE);
						}
				} else {
						todayKeyword.setVisibility(View.GONE);
						dailyAddress.setVisibility(View.GONE);
						openSetting.setVisibility(View.GONE);
						miningAddress.setVisibility(View.VISIBLE);
						miningPlace.setVisibility(View.VISIBLE);
						miningCategory.setVisibility(View.VISIBLE);
						addSelectionLayout.setVisibility(View.VISIBLE);

						if (feedMode == FeedTypes.EditMode.WRITE && hasMediaItem()) {
								// 광고 설정
								adCheck.setVisibility(View.VISIBLE);
								LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adCheck.getLayoutParams();
								params.setMargins(0, 0, 0, 0);
								adCheck.setLayoutParams(params);
						} else {
								// When the ad option stays hidden in the mining form, the mining
								// address row is also disabled.
								miningAddress.setEnabled(false);
								adCheck.setVisibility(View.GONE);
						}

						setupCategoryList();
				}
		}

		private void setupListeners() {
				findViewById(R.id.tv_open_all).setOnClickListener(this);
				findViewById(R.id.tv_open_follow).setOnClickListener(this);
				findViewById(R.id.tv_open_me).setOnClickListener(this);
				findViewById(R.id.iv_ad_check).setOnClickListener(this);
				findViewById(R.id.btn_daily_address_close).setOnClickListener(this);
				findViewById(R.id.tv_mining_address).setOnClickListener(this);

				// Opens LocationActivity with request code 102, which onActivityResult handles.
				// The current coordinates are passed only when both are non-empty, and they must
				// parse as doubles.
				findViewById(R.id.tv_daily_address).setOnClickListener(new DebouncedClickListener() {
						@Override public void onSafeClick(View v) {
								if (feedInfo != null) {
										String latLat = feedInfo.getLatitude();
										String latLng = feedInfo.getLongitude();

										Intent intent = new Intent(WriteFeedActivity.this, LocationActivity.class);
										if (latLat != null && !latLat.isEmpty() && latLng != null && !latLng.isEmpty()) {
											intent.putExtra("latitude", Double.valueOf(latLat));
											intent.putExtra("longitude", Double.valueOf(latLng));
										}
										startActivityForResult(intent, 102);
								}
						}
				});

				findViewById(R.id.btn_sales_start_hour).setOnClickListener(this);
				findViewById(R.id.btn_sales_start_min).setOnClickListener(this);
				findViewById(R.id.btn_sales_end_hour).setOnClickListener(this);
				findViewById(R.id.btn_sales_end_min).setOnClickListener(this);
				findViewById(R.id.btn_clear_time).setOnClickListener(this);
		}

		private void showMessageDialog(String msg) {
				InfoDialog infoDialog = new InfoDialog(this, msg, null);
				infoDialog.show();
		}

		/**
		 * The icon's selected state is the ad flag that submitFeed reads and passes on to
		 * saveFeedToDb.
		 */
		private void toggleAdCheck() {
				ImageView adCheck = (ImageView) findViewById(R.id.iv_ad_check);
				if (adCheck != null) {
						adCheck.setSelected(!adCheck.isSelected());
				}
		}

		/**
		 * Copies location, place, sales-time and mining fields from the local feedInfo onto the
		 * feed the server returned after an edit, so the result handed back carries them. The
		 * start time comes from getFooter and the end time from getHint. A null target or a null
		 * feedInfo does nothing.
		 */
		private void copyFeedFields(MessageDetail targetInfo) {
				if (targetInfo == null || feedInfo == null) return;
				targetInfo.setAddressDetail(feedInfo.getAddressDetail());
				targetInfo.setLongitude(feedInfo.getLongitude());
				targetInfo.setRegionName(feedInfo.getRegionName());
				targetInfo.setCategoryName(feedInfo.getCategoryName());
				targetInfo.setLocationType(feedInfo.getLocationType());
				targetInfo.setPlaceEtc(feedInfo.getPlaceEtc());
				targetInfo.setPlaceImage(feedInfo.getPlaceImage());
				targetInfo.setPlaceUrl(feedInfo.getPlaceUrl());
				targetInfo.setRegionCode(feedInfo.getRegionCode());
				targetInfo.setStartTime(feedInfo.getFooter());
				targetInfo.setMiningPoint(feedInfo.getMiningPoint());
				targetInfo.setRewardState(feedInfo.getRewardState());
				targetInfo.setCategoryIndex(feedInfo.getCategoryIndex());
				targetInfo.setPlaceTel(feedInfo.getPlaceTel());
				targetInfo.setPlaceName(feedInfo.getPlaceName());
				targetInfo.setLatitude(feedInfo.getLatitude());
				targetInfo.setEndTime(feedInfo.getHint());
		}

		/**
		 * Order matters: writeComplete is set before finish, so the overridden finish does not
		 * replace this result with a draft. The result carries feedInfo and true. The post is then
		 * stored locally, with media typed "ad" when useAd is set, and FeedWriteService is started
		 * before the screen closes.
		 */
		private void saveAndFinish(ChatRoomDetailList feedRequest, boolean useAd) {
				writeComplete = true;
				Intent resultIntent = new Intent();
				resultIntent.putExtra("feed_info",  feedInfo);
				resultIntent.putExtra("feed_write_complete", writeComplete);
				setResult(Activity.RESULT_OK, resultIntent);
				saveFeedToDb(feedRequest, useAd);
				startService(new Intent(this, FeedWriteService.class));
				this.finish();
		}

		/**
		 * Clears both sales times in feedInfo. The null label updates reset the text to the
		 * default and hide the clear button.
		 */
		private void clearSalesTime() {
				if (this.feedInfo == null) return;
				this.feedInfo.setStartTime(null);
				this.feedInfo.setEndTime(null);

				setTimeViews(R.id.tv_start_time_hour, R.id.tv_start_time_min, null);
				setTimeViews(R.id.tv_end_time_hour, R.id.tv_end_time_min, null);
		}

		/**
		 * Asks before removing the location. The left button does nothing; only the right button
		 * clears the coordinates and address, through updateAddressView(false).
		 */
		private void showRemoveLocationDialog() {
				ConfirmDialog.LeftClickListener leftClickListener = new ConfirmDialog.LeftClickListener() {
						@Override public void onLeftClick() {}
				};

				ConfirmDialog.RightClickListener rightClickListener = new ConfirmDialog.RightClickListener() {
						@Override public void onRightClick() {
								updateAddressView(false);
						}
				};

				ConfirmDialog showRemoveDialog = new ConfirmDialog(this, getString(R.string.homepage_feed_remove_loaction), leftClickListener, rightClickListener);
				showRemoveDialog.show();
		}

		/**
		 * Collects inputs into feedInfo first, so validation reads the latest view values. Checks
		 * run in order: hashtags via FeedUtils, non-empty content, and then for mining a category
		 * of 1 or more, an address with both coordinates, and a place name. Each failing check
		 * after the hashtags shows its message and returns with nothing sent. A passing new post
		 * is stored locally; a passing edit goes to the server.
		 */
		private void submitFeed () {
				hideKeyboard(null);

				if (feedInfo == null) return;

				if (feedMode == FeedTypes.EditMode.WRITE && (feedInfo.getMediaList() == null || feedInfo.getMediaList().size() == 0)) {
						showMessageDialog(getString(R.string.gallery_need_to_selection));
				}

				collectInputs();

				List<String> hashTagsInfo = feedInfo.getTags();
				if (!FeedUtils.validateHashtags(this ,hashTagsInfo)) return;

				String contentText = feedInfo.getContent();
				if (contentText == null || contentText.trim().isEmpty()) {
						showMessageDialog(getString(R.string.homepage_write_explain_empty));
						return;
				}
				contentText = contentText.trim();

				ChatRoomFullInfo feedRequestMod = null;

				// As in bindFeedToViews, address holds the latitude string and latitude holds the
				// longitude string.
				String address = feedInfo.getLatitude();
				String latitude = feedInfo.getLongitude();
				int categoryIndex = -1;
				String dongTyeo = "";
				boolean openPlace = false;

				// The ad flag is read here, before the branches, and later passed to the local
				// save.
				boolean isUseAd = findViewById(R.id.iv_ad_check).isSelected();

				if (this.feedType == FeedTypes.RewardType.DAILY) {
						// A daily post takes its address text only when both coordinates are set;
						// openPlace stays false for daily posts.
						if (address != null && !address.isEmpty() && latitude != null && !latitude.isEmpty()) {
								dongTyeo = feedInfo.getAddress();
						} else {
								openPlace = false;
						}
				} else {
						RemoveEmojiEditText openPlaceViewName = findViewById(R.id.edit_place);
						if (openPlaceViewName == null) return;
						dongTyeo = feedInfo.getAddress();

						String openPlaceName = "";
						if (openPlaceViewName.getText() != null) {
								openPlaceName = openPlaceViewName.getText().toString();
						}

						categoryIndex = feedInfo.getCategoryIndex();
						if (categoryIndex < 1) {
								showMessageDialog(getString(R.string.homepage_write_category_empty));
								return;
						}

						if (dongTyeo == null || dongTyeo.trim().isEmpty() || address == null || address.isEmpty() || latitude == null || latitude.isEmpty()) {
								showMessageDialog(getString(R.string.homepage_write_place_empty));
								return;
						}

						if (openPlaceName.trim().isEmpty()) {
								showMessageDialog(getString(R.string.homepage_write_place_name_empty));
								return;
						}
						// openPlace is set only after every mining check above has passed.
						openPlace = true;
				}

				if (feedMode == FeedTypes.EditMode.WRITE) {
						// For a new post, tags are sent both as a JSON string with newlines turned
						// into <BR> and as the raw list; content gets the same <BR> conversion.
						final ChatRoomDetailList feedRequest = new ChatRoomDetailList();
						feedRequest.setGroupIdx(String.valueOf(feedInfo.getGroupIdx()));
						feedRequest.setUserIdx(new UserManager().getUserIdx(this));
						feedRequest.setMediaList(feedInfo.getMediaList());
						JSONArray jTagsList = new JSONArray();
						List<String> hashTagsList = feedInfo.getTags();
						for (int ii = 0; ii < hashTagsList.size(); ii++) {
								String hashTag = AppUtils.replaceNewLine(hashTagsList.get(ii), "<BR>");
								jTagsList.put(hashTag);
						}
						feedRequest.setTagsJson(jTagsList.toString());
						feedRequest.setTags(hashTagsInfo);
						feedRequest.setContent(AppUtils.replaceNewLine(contentText, "<BR>"));
						feedRequest.setOpenType(feedInfo.getOpenType());
						feedRequest.setOpenPlace(openPlace);
						// Address and coordinates are set on the request only when both
						// coordinates exist.
						if (address != null && !address.isEmpty() && latitude != null && !latitude.isEmpty()) {
								feedRequest.setAddress(dongTyeo);
								feedRequest.setLatitude(address);
								feedRequest.setLongitude(latitude);
						}
						if (feedType == FeedTypes.RewardType.MINING) {
								feedRequest.setCategoryIndex(categoryIndex);
								feedRequest.setPlaceName(feedInfo.getPlaceName());
								String resultTime_start = feedInfo.getFooter();
								String resultTime_end = feedInfo.getHint();
								// hasOpenTime starts as whether both times parse, then turns false
								// if the phone or the note is empty. Example: times "09:00" and
								// "18:00" with a phone number but an empty note give false.
								boolean hasOpenTime = isValidTimeRange(resultTime_start, resultTime_end);
								if (hasOpenTime) {
										feedRequest.setStartTime(resultTime_start);
										feedRequest.setEndTime(resultTime_end);
								}
								String openPlaceTel = feedInfo.getPlaceTel();
								if (openPlaceTel == null || openPlaceTel.isEmpty()) {
										hasOpenTime = false;
								} else {
										feedRequest.setPlaceTel(openPlaceTel);
								}
								String openPlaceEtc = feedInfo.getPlaceEtc();
								if (openPlaceEtc == null || openPlaceEtc.isEmpty()) {
										hasOpenTime = false;
								} else {
										feedRequest.setPlaceEtc(feedInfo.getPlaceEtc());
								}
								// When the time, phone or note is missing, a confirm dialog asks
								// first. Only its right button saves, and the method returns
								// without saving in the meantime.
								if (!hasOpenTime) {
										ConfirmDialog confirmDialog = new ConfirmDialog(this, R.string.homepage_write_etc_empty, ConfirmDialog.Visibility.VISIBLE, null, new ConfirmDialog.RightClickListener() {
												@Override
												public void onRightClick() {
														saveAndFinish(feedRequest, isUseAd);
												}
										});
										confirmDialog.show();
										return;
								}
						}
						saveAndFinish(feedRequest, isUseAd);
				} else {
						// An edit request carries the user index, the UserManager key as token,
						// and the feed index. It also carries the media as a JSON array of unique
						// ids only, the tags and content with <BR>, and the audience ordinal from
						// openScope.
						feedRequestMod = new ChatRoomFullInfo();
						feedRequestMod.setUserIdx(new UserManager().getUserIdx(this));
						feedRequestMod.setUserToken(new UserManager().getKey(this));
						feedRequestMod.setFeedIdx(String.valueOf(feedInfo.getFeedIdx()));
						JSONArray jMediaList = new JSONArray();
						List<ImageItem> mediaInfo = feedInfo.getMediaList();
						if (mediaInfo != null) {
								for (ImageItem item : mediaInfo) {
										jMediaList.put(item.getUniqueId());
								}
						}
						feedRequestMod.setMediaJson(jMediaList.toString());
						JSONArray jTagsList = new JSONArray();
						for (int ii = 0; ii < hashTagsInfo.size(); ii++) {
								String hashTag = AppUtils.replaceNewLine(hashTagsInfo.get(ii), "<BR>");
								jTagsList.put(hashTag);
						}
						feedRequestMod.setTagsJson(jTagsList.toString());
						feedRequestMod.setContent(AppUtils.replaceNewLine(contentText, "<BR>"));
						feedRequestMod.setOpenType(openScope.ordinal());
						boolean hasOpenTime = false;
						// A mining edit is always sent with the place marked open. Times that
						// don't parse are left off the request and also cleared from feedInfo; the
						// phone and note are sent only when non-empty. A daily edit sends
						// openPlace as false.
						if (this.feedType == FeedTypes.RewardType.MINING) {
								feedRequestMod.setCategoryIndex(categoryIndex);
								hasOpenTime = true;
								feedRequestMod.setPlaceName(feedInfo.getPlaceName());
								String resultTime_start = feedInfo.getFooter();
								String resultTime_end = feedInfo.getHint();
								if (isValidTimeRange(resultTime_start, resultTime_end)) {
										feedRequestMod.setStartTime(resultTime_start);
										feedRequestMod.setEndTime(resultTime_end);
								} else {
										feedInfo.setStartTime(null);
										feedInfo.setEndTime(null);
								}
								String openPlaceTel = feedInfo.getPlaceTel();
								if (openPlaceTel != null && !openPlaceTel.isEmpty()) {
										feedRequestMod.setPlaceTel(openPlaceTel);
								}
								String openPlaceEtc = feedInfo.getPlaceEtc();
								if (openPlaceEtc != null && !openPlaceEtc.isEmpty()) {
										feedRequestMod.setPlaceEtc(feedInfo.getPlaceEtc());
								}
						}
						// A null address is sent as an empty string.
						if (feedInfo.getAddress() != null) {
								feedRequestMod.setAddress(feedInfo.getAddress());
						} else {
								feedRequestMod.setAddress("");
						}
						feedRequestMod.setOpenPlace(hasOpenTime);
						requestModifyFeed(feedRequestMod);
				}
		}

		/**
		 * Splits on every ':'. "09:30" gives ["09", "30"], "0930" gives one part and "1:2:3" gives
		 * three; callers check the length or catch the error. Null or empty input gives null.
		 */
		private String[] splitTime(String time) {
				if (time == null || time.isEmpty()) return null;

				String[] hhmm = time.split(":");
				return hhmm;
		}

		/**
		 * One clear button serves both the start and end times, so whichever setTimeViews call
		 * runs last decides whether it shows.
		 */
		private void setClearTimeVisible(boolean visible) {
				if (visible) {
						findViewById(R.id.btn_clear_time).setVisibility(View.VISIBLE);
				} else {
						findViewById(R.id.btn_clear_time).setVisibility(View.GONE);
				}

		}
		/**
		 * Shows an "HH:mm" time as separate hour and minute labels; "09:30" shows 09 and 30 and
		 * reveals the clear button. Null, blank, or anything that doesn't split into exactly two
		 * parts shows the default text in both labels and hides the button.
		 */
		private void setTimeViews(int hourId, int minuteId, String time) {
				TextView timeHour = (TextView)(findViewById(hourId));
				TextView timeMinute = (TextView)(findViewById(minuteId));
				if (timeHour == null || timeMinute == null) return;

				if (time == null || time.trim().isEmpty()) {
						timeHour.setText(getString(R.string.homepage_write_time_default));
						timeMinute.setText(getString(R.string.homepage_write_time_default));
						setClearTimeVisible(false);
						return;
				}

				String[] hhmm = splitTime(time);
				if (hhmm == null || hhmm.length != 2) {
						timeHour.setText(getString(R.string.homepage_write_time_default));
						timeMinute.setText(getString(R.string.homepage_write_time_default));
						setClearTimeVisible(false);
						return;
				}

				timeHour.setText(hhmm[0]);
				timeMinute.setText(hhmm[1]);
				setClearTimeVisible(true);
		}

		/**
		 * With true, shows feedInfo's address and its close button, but only if the address is
		 * non-empty. With false, clears latitude, longitude and address in feedInfo as well as the
		 * label, so submitFeed then sees no location.
		 */
		private void updateAddressView(boolean hasAddress) {
				FrameLayout addressCloseBtn = getAddressCloseButton();
				TextView addressView = getAddressTextView();
				if (addressView == null || addressCloseBtn == null || this.feedInfo == null) return;

				String address = feedInfo.getAddress();
				if (hasAddress) {
						if (address == null || address.isEmpty()) return;

						addressView.setText(address);
						addressCloseBtn.setVisibility(View.VISIBLE);
				} else {
						feedInfo.setLongitude(null);
						feedInfo.setLatitude(null);
						feedInfo.setAddress(null);
						addressView.setText("");
						addressCloseBtn.setVisibility(View.GONE);
				}
		}

		/**
		 * Zero-pads both parts to two digits: 9 and 5 give "09:05", and 14 and 30 give "14:30".
		 */
		private String formatTime(int hourOfDay, int minute) {
				return String.format(Locale.getDefault(), "%02d", hourOfDay) + ":"
								+ String.format(Locale.getDefault(), "%02d", minute);
		}

		/**
		 * Builds the listener for one modify call and captures the manager, so the reply can be
		 * parsed by that manager's last request. On success the server's feed gets the local
		 * fields copied in. After the user confirms the dialog, the caller receives FEED_IDX,
		 * feed_info and the modify flag, and the screen closes. Any exception is logged after the
		 * loading dialog has already been dismissed.
		 */
		private ResponseListener createModifyHandler (final FeedManager feedManager) {
				return new ResponseListener() {
						@Override public void onResponse(JSONObject response) {
								if (progressDialog != null) {
										progressDialog.dismiss();
								}

								try {
										final CmdParam request = feedManager.getLastRequest();
										boolean success = request.handleResponse(WriteFeedActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true);
										if (success) {
												ParamMap results = request.getResult();
												// results must hold a MessageDetail under "feed" and
												// an Integer under "feed_idx"; a wrong type throws
												// and lands in the catch below.
												final MessageDetail feed = (MessageDetail) results.get("feed");
												copyFeedFields(feed);
												final int feedIdx = (int) results.get("feed_idx");

												InfoDialog dialog = new InfoDialog(WriteFeedActivity.this, R.string.homepage_write_feed_modify_complete, 1,
																new InfoDialog.ConfirmListener() {
																		@Override public void onConfirm() {
																				Intent intent = new Intent();
																				intent.putExtra("FEED_IDX", feedIdx);
																				intent.putExtra("feed_info", feed);
																				intent.putExtra("feed_is_modify_feed_check", true);
																				setResult(Activity.RESULT_OK, intent);
																				finish();
																		}
																});
												dialog.show();
										}
								} catch (Exception e) {
										LogUtils.logException(WriteFeedActivity.this, "WriteFeedActivity", e, "modifyFeedHandler");
								}
						}
				};
		}
		/**
		 * Shows the loading dialog, making a new one if onDestroy has cleared it. It then sends
		 * the edit with a fresh FeedManager whose handler reads that same manager's last request.
		 */
		private void requestModifyFeed(ChatRoomFullInfo feedRequest) {
				if(feedRequest == null) {
						return;
				}
				if(progressDialog == null) {
						progressDialog = new LoadingDialog(this);
				}
				progressDialog.show();

				FeedManager manager = new FeedManager();
				manager.modifyFeed(feedRequest, createModifyHandler(manager));
		}

		/**
		 * On success shows the returned keyword text and returns. A failed reply or any exception
		 * falls through and hides the keyword label instead.
		 */
		private ResponseListener createTodayKeywordHandler (final FeedManager feedManager) {
				return new ResponseListener() {
						@Override public void onResponse(JSONObject response) {

								if (progressDialog != null) {
										progressDialog.dismiss();
								}

								try {

										final CmdParam request = feedManager.getLastRequest();
										boolean success = request.handleResponse(WriteFeedActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true);
										if (success) {
												final String today_keyword = (String)request.getResult().get("today_keyword");
												showTodayKeyword(today_keyword);
												return;
										}
								} catch (Exception e) {
										LogUtils.logException(WriteFeedActivity.this, "WriteFeedActivity", e, "feedTodayKeywordHandler");
								}
								TextView todayKeyword = (TextView) findViewById(R.id.tv_today_keyword);
								if (todayKeyword != null) {
										todayKeyword.setVisibility(View.GONE);
								}
						}
				};
		}

		/***
		 * 오늘의 키워드 얻기
		 */
		private void requestTodayKeyword() {
				// The request's keyword field carries the value from UserManager.getKey.
				// updateLayoutVisibility calls this only for a new daily post.
				ChatRoomKeyword feedRequest = new ChatRoomKeyword();
				feedRequest.setKeyword(new UserManager().getKey(this));

				FeedManager manager = new FeedManager();
				manager.getFeedTodayKeyword(feedRequest, createTodayKeywordHandler(manager));
		}

		/**
		 * Turns each tag in the text into a bold, colored, clickable span without underline; a tag
		 * is '#' followed by characters other than space, tab, newline or '#'. For "Try
		 * #coffee#tea now" the spans cover "#coffee" and "#tea". Tapping one puts the tag, '#'
		 * included, into the hashtag field.
		 */
		private void showTodayKeyword (String _TodayKeyword) {

				TextView todayKeyword = (TextView) findViewById(R.id.tv_today_keyword);
				if (todayKeyword == null) return;

				String text = _TodayKeyword;
				if (text == null || text.isEmpty()) {
						todayKeyword.setVisibility(View.GONE);
				}
				final SpannableString spanText = new SpannableString(text);
				String pattern = "#([^ \t\n#]+)";
				Pattern p = Pattern.compile(pattern);

				Matcher matcher = p.matcher(text);
				while (matcher.find()) {
						final String tag = matcher.group(0);
						spanText.setSpan(new ClickableSpan() {
								@Override
								public void onClick(View widget) {
										searchHashTag(tag);
								}

								@Override
								public void updateDrawState(TextPaint ds) {
										super.updateDrawState(ds);
										ds.setUnderlineText(false);
								}
						}, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						spanText.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_5a33d3)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				todayKeyword.setText(spanText);
				todayKeyword.setClickable(true);
				// LinkMovementMethod is what lets taps on the ClickableSpans reach their onClick.
				todayKeyword.setMovementMethod(LinkMovementMethod.getInstance());
		}

		/**
		 * Returns true when both times are non-empty and the first two parts of each, split at
		 * ':', parse as non-negative integers; start and end are not compared with each other. A
		 * time with no ':', such as "0930", throws on the second index and returns false, as does
		 * any non-numeric part. It also returns false when feedInfo is null.
		 */
		private boolean isValidTimeRange (String resultTime_start, String resultTime_end) {
				try {
						if(feedInfo == null ||
										resultTime_start == null || resultTime_start.isEmpty() ||
										resultTime_end == null || resultTime_end.isEmpty()) return false;

						String[] hhmmStart = splitTime(resultTime_start);
						String[] hhmmEnd = splitTime(resultTime_end);
						if (hhmmStart == null || Integer.valueOf(hhmmStart[0]) < 0 || Integer.valueOf(hhmmStart[1]) < 0 ||
										hhmmEnd == null || Integer.valueOf(hhmmEnd[0]) < 0 || Integer.valueOf(hhmmEnd[1]) < 0) {
								return false;
						}

						return true;
				} catch (Exception e) {
						LogUtils.debug("WriteFeedActivity", e.toString());
						return false;
				}
		}

		/**
		 * Hides the keyboard for the hashtag field's inner edit text, then hands the tapped tag to
		 * the field.
		 */
		private void searchHashTag(String hashTag) {
				FPEditTextForFeed editHashTag = (FPEditTextForFeed) findViewById(R.id.edit_hash_tag);
				if (editHashTag != null) {
						hideKeyboard(editHashTag.getEditText());
						editHashTag.setHashTag(hashTag);
				}
		}
}
