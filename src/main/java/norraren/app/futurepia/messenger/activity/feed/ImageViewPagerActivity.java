/*
 * Shows a list of images full screen in a swipeable pager with a "current / total" counter, and
 * lets the user save the shown image to a DCIM subfolder or, in one mode, delete their own profile
 * images on the server. onCreate reads the image list and display mode from the launching intent
 * before building the views, because the adapter and counter are sized from that list. The
 * activity and its static nested adapter both read the static imageList, and the adapter appends
 * every page view it builds to pageViews. Saving downloads on a background thread and reports back
 * through the main-thread handler once the media scanner has indexed the file. Deleting shrinks
 * the list and rebuilds every page.
 */
package norraren.app.futurepia.messenger.activity.feed;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import photo.image.view.widget.PhotoImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatRoster;
import norraren.app.futurepia.messenger.api.request.ChatToken;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.receiver.BlockMemberReceiver;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ImageViewPagerActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Static so the static nested adapter can read it without a reference to the activity; set in
	 * readIntentExtras and cleared and dropped in onDestroy.
	 */
	private static List<ImageItem> imageList;
	
	/**
	 * Filled by the adapter as pages are created. Emptied when a profile image is deleted, as all
	 * pages are then rebuilt.
	 */
	private static List<PhotoImageView> pageViews;
	
	private InfoDialog messageDialog = null;
	private LoadingDialog loadingDialog = null;
	
	private ViewPager viewPager = null;
	private FrameLayout cancelButton = null;
	private FrameLayout saveButton = null;
	private FrameLayout deleteButton = null;
	private TextView nowNumView = null;
	private TextView totalNumView = null;
	
	/**
	 * Read from SHOW_MODE. Modes 0 and -1 (the default when the extra is absent) show Save and
	 * hide Delete, and 2 hides both. Mode 1 shows Delete instead of Save only when SHOW_USER_IDX
	 * equals the signed-in user's index. Any other value leaves both buttons as the layout defines
	 * them. Mode 0 also listens for chat room member blocks.
	 */
	private int showMode = -1;
	/**
	 * Page to open on, from SHOW_PAGE (0 if absent); applied in setListeners after the adapter is
	 * set.
	 */
	private int showPage = 0;
	
	private int showUserIdx;
	private BlockMemberReceiver blockReceiver;
	private int chatRoomIdx;

	// Shows the result of an image save and closes the loading dialog
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			
			if (b == null){
				if (loadingDialog != null) loadingDialog.dismiss();
			}
			
			// Only a bundle with success true shows the completion dialog; the loading dialog is
			// dismissed either way.
			boolean result = b.getBoolean("success");
			// A screen already destroyed has no window left to show the message on.
			if (result && !isDestroyed()){
				showMessageDialog(getString(R.string.image_list_copy_complete));
			}
			
			if (loadingDialog != null) loadingDialog.dismiss();
		}
	};
	
	/**
	 * Streams the response body of url into toFile in 8 KB chunks with 5 second connect and read
	 * timeouts, replacing any file already there. Returns true only if the whole copy finished;
	 * any exception deletes the partial file and returns false. An empty url returns false without
	 * a request. It is called from the worker thread started in saveCurrentImage because the
	 * network calls block.
	 */
	private synchronized boolean downloadFile(String url, String toFile){
		boolean result = false;
		
		if (url.isEmpty()) return result;
		
		try {
			URL remote = new URL(url);
			HttpURLConnection httpConn = (HttpURLConnection) remote.openConnection();

			httpConn.setConnectTimeout(5000);
			httpConn.setReadTimeout(5000);
			
			httpConn.connect();
			
			int read = 0;
			byte[] bytes = new byte[1024 * 8];
			
			InputStream is = httpConn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			
			File file = new File(toFile);
			file.delete();
			if (!file.exists()) {
				file.createNewFile();
			}
			
			FileOutputStream fos = new FileOutputStream(file);
			
			// read returns -1 at end of stream, which ends the loop.
			while ((read = bis.read(bytes)) > 0) {
				fos.write(bytes, 0, read);
			}
			
			bis.close();
			is.close();
			fos.close();
			
			httpConn.disconnect();
			
			result = true;
			
		} catch (Exception e) {
			e.printStackTrace();
			
			File file = new File(toFile);
			file.delete();
			
			result = false;
		}
		
		return result;
	}

	/**
	 * Copies the launching intent's extras into fields. It must run before initViews, which sizes
	 * the counter and adapter from imageList. chat_room_idx is read only in mode 0, so otherwise
	 * chatRoomIdx stays 0, which keeps the receiver code in onCreate and onDestroy from running.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		imageList = AppUtils.castList(intent.getSerializableExtra("IMGLIST"), ImageItem.class);
		
		showMode = intent.getIntExtra("SHOW_MODE", -1);
		
		if (showMode == 0) {
			chatRoomIdx = getIntent().getIntExtra("chat_room_idx", -1);
		}
		
		showPage = intent.getIntExtra("SHOW_PAGE", 0);
		
		showUserIdx = intent.getIntExtra("SHOW_USER_IDX", -1);
	}

	private void saveCurrentImage() {
		if (viewPager == null) return;
		// With no page views yet, nothing is shown that could be saved.
		if (viewPager.getChildCount() < 1) return;
		
		int nowIdx = viewPager.getCurrentItem();
		
		File saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/SNAC");
		
		// Guards against a current item past the end of the list.
		if (imageList != null && imageList.size() > nowIdx){
			String domain = imageList.get(nowIdx).getDomain();
			String origin = imageList.get(nowIdx).getOrigin();
			
			if (domain == null || origin == null) return;
			
			final String url = (origin.contains("http://") || origin.contains("https://") ? origin : domain + origin)
					.replace("/thumbnail", "");
			
			if (url == null) return;
			
			boolean dirResult = true;
			
			// If mkdirs returns false the folder could not be made, and nothing is saved and no
			// dialog appears.
			if (!saveDir.exists()){
				dirResult = saveDir.mkdirs();
			}
			
			if (dirResult){
				final long timestamp = System.currentTimeMillis();

				if (loadingDialog != null) loadingDialog.show();

				new Thread() {
					@Override
					public void run() {
						String toFile = saveDir + "/" + String.valueOf(timestamp) + ".jpg";

						final boolean saved = downloadFile(url , toFile);

						// Success is reported only after the media scanner finishes, so the image
						// is in the gallery when the message shows. The scan callback posts to
						// handler, which runs on the main thread where it was created.
						if (saved){
							MediaScannerConnection.scanFile(ImageViewPagerActivity.this, new String[] { toFile }, null,
									new MediaScannerConnection.OnScanCompletedListener() {
										@Override
										public void onScanCompleted(String path, Uri uri) {

											Bundle bundle = new Bundle();
											bundle.putBoolean("success", saved);

											Message msg = handler.obtainMessage();
											msg.setData(bundle);
											handler.sendMessage(msg);
										}
									});
						} else {
							// On a failed download the dialog is closed here and no message is
							// shown.
							if (loadingDialog != null) loadingDialog.dismiss();
						}
					}
				}.start();
			}
		}
	}

	/**
	 * Finds the views, sets the counter to 1 of the list size and attaches a fresh adapter. It
	 * then picks which of Save and Delete to show from showMode. The early returns skip the shared
	 * last line that hides Delete.
	 */
	private void initViews() {
		viewPager = (ViewPager)findViewById(R.id.view_pager);

		cancelButton = (FrameLayout)findViewById(R.id.btn_cancle);
		saveButton = (FrameLayout)findViewById(R.id.btn_save);
		deleteButton = (FrameLayout)findViewById(R.id.btn_delete);

		nowNumView = (TextView)findViewById(R.id.tv_show_num_now);
		totalNumView = (TextView)findViewById(R.id.tv_show_num_all);

		if (nowNumView != null) nowNumView.setText("1");
		if (imageList != null && totalNumView != null) totalNumView.setText(String.valueOf(imageList.size()));

		loadingDialog = new LoadingDialog(this);

		if (viewPager != null){
			viewPager.setAdapter(new ImagePagerAdapter());
		}
		if (showMode == 0 || showMode == -1) {
			saveButton.setVisibility(View.VISIBLE);
		} else if (showMode == 2) {
			saveButton.setVisibility(View.GONE);
		} else if (showMode == 1) {
			// getUserIdx gives a string that is parsed here, and a non-numeric value throws
			// NumberFormatException.
			int mySelfIdx = Integer.valueOf(new UserManager().getUserIdx(this));
			if (showUserIdx == mySelfIdx) {
				saveButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				return;
			} else {
				saveButton.setVisibility(View.VISIBLE);
			}
		} else {
			return;
		}
		deleteButton.setVisibility(View.GONE);

	}

	/**
	 * Asks the server to delete the profile image with this unique id, sending the stored key as
	 * the token and "profile" as the type. The callback built below handles the reply. Does
	 * nothing if the signed-in user index is negative.
	 */
	private void removeProfileImage(final int position, String uniqueId) {
		final UserManager manager = new UserManager();
		final int userIdx = Integer.valueOf(manager.getUserIdx(this));
		if (userIdx < 0) return;

		ChatToken token = new ChatToken();
		token.setToken(manager.getKey(this));
		token.setUniqueId(uniqueId);
		token.setType("profile");

		manager.removeProfileImage(token, createRemoveProfileCallback(manager, position, userIdx));
	}

	/**
	 * On a successful reply, the removal result carries the profile photo that now applies. If the
	 * only image was removed, the default image is broadcast, the stored user gets the returned
	 * path, and the viewer closes. Otherwise the item is removed, the pager is rebuilt, and the
	 * new photo's full URL is broadcast and stored. Any exception closes the loading dialog and is
	 * reported.
	 */
	private ResponseListener createRemoveProfileCallback(final UserManager manager, final int position, final int userIdx) {
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject result) {

				try {
					CmdParam cmdParam = manager.getHttpRequest();
					boolean success = cmdParam.handleResponse(ImageViewPagerActivity.this, result,
							CmdParam.ResultTiming.WHEN_SUCESS, true);

					if (success) {
						ChatRoster res = (ChatRoster)cmdParam.getResult().get("remove_profile_img");

						// Removing the last image resets the profile to the default image and closes the viewer
						if (position == 0 && imageList.size() == 1) {
							sendProfileImageBroadcast(null, true, userIdx);

							UserDetail user = manager.loadUserInfo(ImageViewPagerActivity.this);
							user.setPhotoUrl(res.getPath());
							if (user != null) {
								manager.saveUserInfo(ImageViewPagerActivity.this, user);
							}
							finish();
						} else {
							// This is computed before the removal, while the list still holds the
							// item. For 3 images and position 1, size 3 is neither equal to nor at
							// most 1, so the pager stays at index 1, which then shows the image
							// that followed the removed one.
							int nextPosition = imageList.size() == position ? position - 1 : imageList.size() <= position ? 0 : position;

							// The list holds pages in the order they were created, not by position,
							// and the rebuild below creates every page again.
							if (pageViews != null) {
								pageViews.clear();
							}

							if (imageList != null) {
								imageList.remove(position);
							}

							if (viewPager != null) {
								// Because getItemPosition returns POSITION_NONE, this makes the
								// pager destroy and recreate every page from the shortened list.
								if (viewPager.getAdapter() != null) viewPager.getAdapter().notifyDataSetChanged();
							}

							if (totalNumView != null) {
								if (imageList != null) totalNumView.setText(String.valueOf(imageList.size()));
							}

							if (viewPager != null) {
								// This compares against the pager's current child views, not the
								// list size.
								if (viewPager.getChildCount() > nextPosition) viewPager.setCurrentItem(nextPosition);
							}

							String imgUrl = res.getDomain() + res.getPath();

							sendProfileImageBroadcast(imgUrl, false, userIdx);

							UserDetail user = manager.loadUserInfo(ImageViewPagerActivity.this);
							user.setPhotoDomain(res.getDomain());
							user.setPhotoUrl(res.getPath());
							if (user != null) {
								manager.saveUserInfo(ImageViewPagerActivity.this, user);
							}
						}
					}
				} catch (Exception e) {
					if (loadingDialog != null) loadingDialog.dismiss();
					LogUtils.reportException(ImageViewPagerActivity.this, "ImageViewPagerActivity", e, "removeProfileImageHandler");
				}
			}
		};
	}

	/**
	 * Sends the same three extras under two broadcast actions. imgUrl is null when
	 * isNeedSetDefaultImage is true, from the single-image path.
	 */
	private void sendProfileImageBroadcast(String imgUrl, boolean isNeedSetDefaultImage, int userIdx) {
		Intent intent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.refreshprofileimage");
		intent.putExtra("profile_image_is_need_set_default_image", isNeedSetDefaultImage);
		intent.putExtra("profile_image_user_idx", userIdx);
		intent.putExtra("profile_image_url", imgUrl);
		sendBroadcast(intent);

		Intent intent2 = new Intent("norraren.app.futurepia.messenger.tab.myaccountinfotab.refreshuserprofileimage");
		intent2.putExtra("profile_image_is_need_set_default_image", isNeedSetDefaultImage);
		intent2.putExtra("profile_image_user_idx", userIdx);
		intent2.putExtra("profile_image_url", imgUrl);
		sendBroadcast(intent2);
	}

	/**
	 * From API 23 on, storage access needs a runtime grant, so saving waits for
	 * onRequestPermissionsResult, and the permission is requested on each save. Older versions
	 * save at once.
	 */
	private void checkPermissionAndSave() {
		if (needsRuntimePermission()) {
			requestStoringImagePermission();
		} else {
			saveCurrentImage();
		}
	}
	
	/**
	 * Wires the three buttons to onClick, keeps the counter in step with the selected page (shown
	 * 1-based), then jumps to showPage. The listener is added before the jump so that a jump to
	 * another page also updates the counter.
	 */
	private void setListeners(){
		if (cancelButton != null){
			cancelButton.setOnClickListener(this);
		}
		
		if (saveButton != null){
			saveButton.setOnClickListener(this);
		}

		if (deleteButton != null){
			deleteButton.setOnClickListener(this);
		}
		
		if (viewPager != null){
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					if (nowNumView != null){
						nowNumView.setText(String.valueOf(position + 1));
					}
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
				@Override
				public void onPageScrollStateChanged(int state) {}
			});
		}
		
		if (viewPager != null){
			viewPager.setCurrentItem(showPage);
		}
	}
	
	/**
	 * Shows msg in a one-button dialog whose confirm action is empty; a null msg shows nothing.
	 */
	private void showMessageDialog(String msg){
		if (msg == null) return;
		
		messageDialog = new InfoDialog(this, msg, 1, new InfoDialog.ConfirmListener() {
			@Override
			public void onConfirm() {}
		});
		messageDialog.show();
	}
	
	/**
	 * Request code 200 is matched in onRequestPermissionsResult.
	 */
	@TargetApi(23)
	protected void requestStoringImagePermission() {
		requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
	}


	protected boolean needsRuntimePermission() {
		// True from API 23 on, since LOLLIPOP_MR1 is API 22.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
	}

	@Override
	public void onClick(View v) {
		if (v == null) return;
		
		switch (v.getId()){
			case R.id.btn_cancle:
				finish();
				break;
			case R.id.btn_save:
				checkPermissionAndSave();
				break;
				// Deletes the shown image by its unique id; an item without one is ignored.
				case R.id.btn_delete:
					if (viewPager == null) return;

					final int nowIdx = viewPager.getCurrentItem();
					String uniqueId = null;

					if (imageList != null) {
						ImageItem item = imageList.get(nowIdx);

						if (item != null) uniqueId = item.getUniqueId();

						if (uniqueId != null) {

							removeProfileImage(nowIdx, uniqueId);
						}
					}
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fullscreen is set before setContentView so the layout is built for the whole screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_view_pager);
		
		pageViews = new ArrayList<PhotoImageView>();
		
		readIntentExtras();

		initViews();
		
		setListeners();

		// The block-member receiver is registered only for mode 0 with a positive chat room index,
		// the same condition onDestroy uses to unregister it.
		if (showMode == 0 && chatRoomIdx > 0) {
			blockReceiver = new BlockMemberReceiver(chatRoomIdx);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("norraren.app.futurepia.CHAT_ROOM_BLOCK_MEMBER");
			this.registerReceiver(blockReceiver, intentFilter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (showMode == 0 && chatRoomIdx > 0) {
			try {
				if (blockReceiver != null) {
					this.unregisterReceiver(blockReceiver);
				}
			} catch (IllegalArgumentException e) {
				// An IllegalArgumentException from unregistering is caught and only logged, so
				// teardown carries on.
				LogUtils.logException("ImageViewPagerActivity", e);
			}
		}

		// Clears the shared static lists so the next viewer starts from its own intent data.
		if (imageList != null) imageList.clear();
		imageList = null;
		
		if (pageViews != null) pageViews.clear();
		pageViews = null;
		
		messageDialog = null;
		loadingDialog = null;
		
		viewPager = null;
		cancelButton = null;
		saveButton = null;
		deleteButton = null;
		
		nowNumView = null;
		totalNumView = null;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only request 200 checks the grants: any denied result, or a null results array, shows a
		// toast instead of saving. Any other request code saves directly.
		switch (requestCode) {
		case 200:
			boolean isDenied = false;
			
			if (grantResults != null) {
				for (int p : grantResults) {
					if (p != PackageManager.PERMISSION_GRANTED) {
						isDenied = true;
						break;
					}
				}
			} else {
				isDenied = true;
			}
			
			if (isDenied) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.gallery_not_permission), Toast.LENGTH_SHORT).show();
			} else {
				saveCurrentImage();
			}
			break;
		default:
			saveCurrentImage();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hands this activity to the receiver each time it comes to the front; the receiver exists
		// only in mode 0 with a positive room index.
		if (blockReceiver != null) {
			blockReceiver.setActivity(this);
		}
	}

	/**
	 * Builds one zoomable image view per list item and loads the full-size image into it with
	 * Glide, caching on disk. Its URL rule differs from saveCurrentImage: any origin containing
	 * "http" is used alone. A page whose item lacks a domain or origin is returned without being
	 * added to the container. Because getItemPosition returns POSITION_NONE, every page counts as
	 * stale on each data change and is rebuilt.
	 */
	static class ImagePagerAdapter extends PagerAdapter {
		ViewGroup container = null;

		@Override
		public Object instantiateItem(ViewGroup parent, int position) {
			if (container == null) container = parent;

			PhotoImageView photoView = new PhotoImageView(parent.getContext());

			if (imageList != null){
				if (imageList.size() > position){
					String domain = imageList.get(position).getDomain();
					String origin = imageList.get(position).getOrigin();
					
					if (domain != null && origin != null) {
						String url = origin.contains("http") ? origin : domain + origin;
						url = url.replace("/thumbnail", "");

						Glide.with(parent.getContext())
								.load(url)
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.placeholder(R.drawable.img_loading_pic)
								.fitCenter()
								.into(photoView);

						parent.addView(photoView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

						if (pageViews == null) pageViews = new ArrayList<PhotoImageView>();
						pageViews.add(photoView);
					}
				}
			}
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup parent, int position, Object object) {
			parent.removeView((View) object);
		}

		@Override
		public int getCount() {
			if (imageList != null) return imageList.size();
			else return 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the view objects themselves, so comparing identity matches a view to its
			// page.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}
	}
}
